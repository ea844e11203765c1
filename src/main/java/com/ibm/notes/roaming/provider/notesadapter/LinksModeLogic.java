/*
 * Declares an empty class with no fields, methods or constructors.
 */
package com.ibm.notes.roaming.provider.notesadapter;

public class LinksModeLogic {
}
