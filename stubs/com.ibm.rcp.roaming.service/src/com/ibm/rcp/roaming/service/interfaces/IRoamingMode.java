/*
 * Stand-in for the client's roaming framework (not the real product).
 */
package com.ibm.rcp.roaming.service.interfaces;

public interface IRoamingMode {
}
