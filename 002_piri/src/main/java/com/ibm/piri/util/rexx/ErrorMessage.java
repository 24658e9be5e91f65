package com.ibm.piri.util.rexx;

import java.util.HashMap;
import java.util.Map;

/**
 * <p>Class <code>ErrorMessage</code> defines internal errors used by
 * the <code>RexxString</code> and <code>RexxNumber</code> classes. Error message templates are kept in
 * a map object and can be retrieved using the error message ID. Substitution
 * values replace special tokens denoted by "&amp;&lt;number&gt;" in the message, 
 * for example "&amp;1".</p>
 */

class ErrorMessage {
	
	// Prevent creating instances of this class as it only contains static values
	private ErrorMessage() {}
	
	/**
	 * Templates are keyed by ID; "&1" in a template is replaced by the first substitution value.
	 */
	protected static Map<String, String> error = new HashMap<String, String>();
	
	// Constants for generic error messages
	protected static final String INVALID_BINARY_NUMBER = "Invalid binary number specified";
	protected static final String INVALID_HEX_NUMBER = "Invalid hexadecimal number specified";
	protected static final String INVALID_NUMBER = "Invalid number specified";
	protected static final String INVALID_LENGTH = "Length must be 0 or a positive integer number";
	protected static final String INVALID_ARRAY_LENGTH = "Array length must be greater than zero";
	protected static final String INVALID_POSITION = "Position must be a positive integer number";
	protected static final String INVALID_PAD = "Pad cannot be null or longer than one byte";
	protected static final String INVALID_CHAR = "Character cannot be null or longer than one byte";
	protected static final String INVALID_OPTION = "Invalid option specified";
	
	// Constants for other error messages
	protected static final String INVALID_DATE_1 = "Input date cannot be null";
	protected static final String INVALID_DATE_OPTION = "Invalid date format descriptor specified";
	protected static final String INVALID_TIME_OPTION = "Invalid time format descriptor specified";
	protected static final String INVALID_DATATYPE_OPTION = "Invalid data type descriptor specified";
	protected static final String INVALID_DECIMAL_POINTS = "Number of decimal places [n] must be 0 or a positive integer number";
	protected static final String INVALID_STRING_1 = "String or reference string cannot be null";
	protected static final String INVALID_STARTING_POS = "Starting position [start] must be a positive integer number";
	protected static final String INVALID_WORD_LOC = "Location of the word [n] must be a positive integer number"; 
	
	static {
		error.put( "0001", "Invalid &1 specified" );
		error.put( "0002", "&1 must be a positive integer" );
		error.put( "0003", "&1 must be zero or a positive integer" );
		error.put( "0006", "&1 must be greater than zero" );
		error.put( "0004", "&1 cannot be null" );
		error.put( "0005", "&1 cannot be null or longer than a single character" );
	}
}
