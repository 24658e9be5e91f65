package com.ibm.piri.util.rexx;

/**
 * An unchecked exception that's thrown when an input parameter fails validation.
 */
public class IncorrectCallException extends RuntimeException {

	
	private static final long serialVersionUID = 1L;

	/**
	 * Unchecked, so callers are not forced to catch validation failures.
	 */
	public IncorrectCallException(String msg) {
	      super(msg);
	   }
}
