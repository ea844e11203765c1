package com.ibm.notes.roaming.provider.operations;

/**
 * An exception to indicate that a source file is invalid
 * for the import operation. 
 *   
 */
public class InvalidSourceFileException extends Exception 
{
   static final long serialVersionUID = 123456789L;
	private String fileName;
	
	/**
	 * Construct an invalid source file exception
	 * @param fileName name of the invalid file
	 */
	public InvalidSourceFileException(String fileName) {
		// No message goes to the superclass. getMessage builds the text from fileName on every
		// call, so a null name ends the message with "null".
		this.fileName = fileName;
	}
	
	/**
	 * Get the exception message
	 * @return the message naming the invalid file
	 */
	public String getMessage() {
		return "File is not a notes DB " + fileName;
	}
}
