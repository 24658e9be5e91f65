package com.ibm.piri.util.rexx;

/**
 * <p>This class contains internal constants shared by the <code>RexxString</code>, <code>RexxDate</code>
 * and <code>RexxNumber</code> classes. 
 * Using constants in general makes code more readable and encapsulates many of the implementation-specific
 * decisions made by developers.</p>
 */
class Constants {
	// Prevent creating instances of this class as it only contains static values
	private Constants() {}

	// Alphabetical constants
	protected static final String ALPHA_4BIT = "0000 0001 0010 0011 0100 0101 0110 0111 1000 1001 1010 1011 1100 1101 1110 1111";
	/**
	 * Verify sets list the characters a valid binary string may contain; the trailing blank lets
	 * grouped digits such as "0101 1100" pass.
	 */
	protected static final String ALPHA_2BIT_VERIFY = "01 ";
	protected static final String ALPHA_HEX = "0123456789ABCDEF";  
	/**
	 * Same idea for hexadecimal: uppercase digits plus a blank separator, so input is expected to
	 * be uppercased before checking.
	 */
	protected static final String ALPHA_HEX_VERIFY = "ABCDEF0123456789 ";  
	protected static final String ALPHA_IDENTIFIER_VERIFY = "_$ABCDEFGHIJKLMNOPQRSTUVWXYZ";
	protected static final String ALPHA_LOWERCASE = "abcdefghijklmnopqrstuvwxyz";
	protected static final String ALPHA_UPPERCASE = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
	protected static final String ALPHA_UPPERCASE_WITH_DIGITS = ALPHA_UPPERCASE + "0123456789";
	protected static final String ALPHA_BOTHCASES = ALPHA_LOWERCASE + ALPHA_UPPERCASE;
	/**
	 * Option strings are single-letter codes; a caller checks an option by looking it up in the
	 * matching string.
	 */
	protected static final String DATATYPE_OPTIONS = "ABLMNUVWX";
	protected static final String DATEFORMAT_OPTIONS = "BDEMNOSUW";
	protected static final String TIMEFORMAT_OPTIONS = "CHLMNSRE";
	protected static final String STRIP_OPTIONS = "LTB";

	// General constants
	protected static final String DEFAULT_TIME_FORMAT = "HH:mm:ss";
	protected static final String DIGIT_0 = "0";
	protected static final String BLANK_STRING = " "; 
	/**
	 * Deque and Node store BLANK_STRING, not this, in place of a null item.
	 */
	protected static final String EMPTY_STRING = ""; 
	protected static final String NUM = "NUM";
	protected static final String CHAR = "CHAR";
	protected static final String INT = "int";
	protected static final String LONG = "long";
	protected static final String FLOAT = "float";
	protected static final String DOUBLE = "double";
}
