package com.ibm.piri.util.rexx;

/**
 * An unchecked exception that's thrown when a date-related error occurs when parsing a date.
 */
public class InvalidDateException extends RuntimeException {



	private static final long serialVersionUID = 1L;

	/**
	 * Unchecked, so date methods can declare it without forcing callers to catch it.
	 */
	public InvalidDateException(String msg) {
	      super(msg);
	   }
}
