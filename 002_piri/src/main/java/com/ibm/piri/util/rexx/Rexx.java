package com.ibm.piri.util.rexx;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;
import java.util.StringTokenizer;

/**
* Rexx is a class which provides some functions which emulate their REXX-like counterparts.  
* This class has no REXX construction dependence.
*
*/
public class Rexx {

/**
 * Checks if "info" is an abbreviation of "information", using all characters of
 * "info", returning a boolean value.
 *<p>
 * <pre>
 *   Example:
 *
 *   <samp>Rexx.abbrev("Print","Pri")</samp> -&gt; true
 *   <samp>Rexx.abbrev("PRINT","Pri")</samp> -&gt; false
 *   <samp>Rexx.abbrev("PRINT","Pi")</samp>  -&gt; false
 *</pre>
 *
 * @param information the first string to verify
 * @param info        the string to verify with
 *
 * @return boolean value true if info is an abbreviation of information
 *
 * @throws IncorrectCallException if information parameters are null.
 *
 */
public static boolean abbrev(String information, String info) {
	return abbrev(information, info, info.length());
}


/**
 * Checks if the String "info" is an abbreviation of "information", comparing the first "n"
 * characters of both, returning a boolean value.
 *<p>
 * <pre>
 *   Example:
 *
 *   <samp>Rexx.abbrev("Print","Pri",3)</samp>  -&gt; true
 *   <samp>Rexx.abbrev("PRINT","PRO",2)</samp>  -&gt; true
 *   <samp>Rexx.abbrev("Print","Pri",2)</samp>  -&gt; true
 *   <samp>Rexx.abbrev("PRINT","pro",2)</samp>  -&gt; false
 *   <samp>Rexx.abbrev("prIT","PRINT",2)</samp> -&gt; false
 *</pre>
 *
 * @param information the first string to verify
 * @param info        the string to verify with
 * @param n           the string length to verify
 *
 * @return boolean value true if info is an abbreviation of information
 *
 * @throws IncorrectCallException if information parameters are null, n is less than zero.
 *
 */
public static boolean abbrev(String information, String info, int n) {

	if (information == null || info == null)
		throw new IncorrectCallException("Information parameters cannot be null.");

	if (n < 0)
		throw new IncorrectCallException("Length [n] must be a positive integer number or zero.");

	if (info.length() > information.length())
		return false;

	if (n > info.length())
		return false;

	if (information.equals(info))
		return true;

	String tempInfo = info.substring(0, n);

	if (tempInfo.equals(information.substring(0, n)))
		return true;

	return false;
}


/**
 * Returns the absolute value of "number", returning an int data type.
 * This is just the Math.abs method but included to match REXX's.
 *<p>
 * <pre>
 *   Example:
 *
 *   <samp>number = Rexx.d2x(Rexx.abs(value));</samp>
 *</pre>
 *
 * @param  number	A signed integer
 *
 * @return Math.abs(number)
 *
 */
public static int abs(int number) {
	return Math.abs(number);
}


/** 
 * signed long integer
 * @param number
 *
 * @return Math.abs(number)
 */
public static long abs(long number) {
	return Math.abs(number);
}


/**
 * signed float
 * @param number floating point number
 *
 * @return Math.abs(number)
 */
public static float abs(float number) {
	return Math.abs(number);
}


/**
 * signed double
 * @param number number floating point number
 *
 * @return Math.abs(number)
 */
public static double abs(double number) {
	return Math.abs(number);
}


/**
 * Returns a String value containing the hexadecimal character equivalent of "binaryString".
 *<p>
 * <pre>
 *   Example:
 *   
 *   <samp>Rexx.b2x("1100 0001");</samp> -&gt; "C1"
 *   <samp>Rexx.b2x("11000001");</samp>  -&gt; "C1"
 *</pre>
 *
 * @param  binaryString binary hexadecimal number
 *
 * @return the hexadecimal character equivalent of "binaryString"
 *
 * @throws IncorrectCallException if binaryString is null
 * @throws IncorrectCallException if binaryString is an invalid binary number 
 *
 */
public static String b2x(String binaryString) {

	if (binaryString == null)
		throw new IncorrectCallException("Binary number [binaryString] cannot be null.");

	if (binaryString.length()==0)
		return "";

	if (!Rexx.datatype(binaryString, 'B'))
		throw new IncorrectCallException("Invalid binary number [binaryString] specified.");

	binaryString = Rexx.space(binaryString, 0);

	String bits  = "0000 0001 0010 0011 0100 0101 0110 0111 1000 1001 1010 1011 1100 1101 1110 1111";
	StringBuffer alpha = new StringBuffer("0123456789ABCDEF");
	int zeroes = binaryString.length() % 4;

	if (zeroes != 0)
		binaryString = Rexx.copies("0", (4 - zeroes)) + binaryString;

	StringBuffer hex = new StringBuffer();

	for (int pos=0, bLen=binaryString.length(); pos < bLen; pos+=4) 
		hex.append(alpha.charAt(bits.indexOf(binaryString.substring(pos, pos+4))/5));
	
	return hex.toString();
}


/**
 *	Sound a tone (by printing the unicode character 'BEL' \u0007(7)) 
 *  this function does not accept exact frequency or prescribed frequency 
 *
 */
public static void beep() {
	System.out.print("\u0007");
}


/** 
 * Returns a string of length "len" with "string" centered in it, with a pad 
 * character on either side.  If "len" is less than the length of string, the 
 * output string is truncated on both sides.
 *<p>
 * <pre>
 *   Example:
 *
 *   <samp>Rexx.center("The sky is blue",10);</samp> -&gt; "e sky is b"
 *</pre> 
 * 
 * If either parameter is an empty string or zero length, then 
 * this method will return an empty string.
 * 
 * @param string		non-null string
 * @param len    	 	integer string length non-negative
 * 
 * @return the string "string" centered to the length "len"
 * 
 * @throws IncorrectCallException	len is negative, string is null
 * 
 * @see Rexx#centre(String, int)
 */
public static String center(String string, int len) {
	return center(string, len, " ");
}


/** 
 * An alias for center(String string, int len)
 * 
 * @param string		non-null string
 * @param len			integer string length
 * 
 * @return the string "string" centered to the length "len"
 * 
 * @throws IncorrectCallException	len is negative, string is null
 * 
 * @see Rexx#center(String, int)
 */
public static String centre(String string, int len) {
	return center(string, len, " ");
}


/** 
 * Returns a string of length "len" with "string" centered in it, with a pad character 
 * on either side.  If "len" is less than the length of string, the output string is
 * truncated on both sides.
 *<p>
 * <pre>
 *   Example:
 *
 *   <samp>Rexx.center("The sky is blue", 10, "+");</samp> -&gt; "e sky is b" 
 *   
 *   <samp>Rexx.center("The sky is blue", 12, "+");</samp> -&gt; "he sky is bl"
 *   
 *   <samp>Rexx.center("TheSkyIs8Blue",15, "+");</samp>    -&gt; "+TheSkyIs8Blue+"
 *   
 *   <samp>Rexx.center("TheSkyIs16Blue",11, "+");</samp>   -&gt; "eSkyIs16Blu"
 *</pre>
 * 
 * If either parameter is an empty string or zero length, then this method
 * will return an empty string.
 * 
 * @param string string parameter cannot be null
 * @param len    integer string length non-negative
 * @param pad    pad byte cannot be null nor larger than one byte
 * 
 * @return the string "string" centered to the length "len"
 * 
 * @throws IncorrectCallException	len is negative, string is null, pad char is larger than one byte
 * 
 * @see Rexx#centre(String, int)
 */
public static String center(String string, int len, String pad) {

	if (string == null)
		throw new IncorrectCallException("String cannot be null.");

	if (len < 0)
		throw new IncorrectCallException("Length must be zero or a positive integer number.");

	if ((pad == null) || (pad.length() != 1))
		throw new IncorrectCallException("Pad cannot be null or longer than one character.");

	int strLen  = string.length();

	if ((strLen == 0) || (len == 0))
		return "";

	if (strLen == len)
		return string;

	if (len < strLen) {
		int midLoc = strLen/2;
		StringBuffer tempString = new StringBuffer(string.substring(midLoc, midLoc+1));

		if (len == 1)
			return tempString.toString();

		boolean leftFlag = true;
		int p = 0;

		for (int i=0, n=(len - 1); i < n; i++) {

			if (leftFlag) {
				p++;
				tempString.insert(0, string.substring((midLoc-p), (midLoc-p)+1));
				leftFlag = false;
			} else {
				tempString.append(string.substring((midLoc+p), (midLoc+p) + 1));
				string = string + " ";
				leftFlag = true;
			}
		}
		return tempString.toString();
	} else {
		StringBuffer tempString = new StringBuffer(string);
		boolean leftFlag = false;

		for (int i=1, n=len-strLen; i <= n; i++) {

			if (leftFlag) {
				tempString.insert(0, pad);
				leftFlag = false;
			} else {
				tempString.append(pad);
				leftFlag = true;
			}
		}
		return tempString.toString();
	}
}


/** 
 * An alias for center(String string, int len, String pad)
 * 
 * @param string	the string to be processed
 * @param len 		the integer string length
 * @param pad 		the character that will be added to either side
 * 
 * @return the string "string" centered to the length "len"
 * 
 * @throws IncorrectCallException	len is negative, string is null, pad char is larger than one byte
 * 
 * @see Rexx#center(String, int, String)
 */
public static String centre(String string, int len, String pad) {
	return center(string, len, pad);
}


/** 
 * Every non-overlapping occurrence of "needle" in "hayStack" is replaced by "newNeedle".  
 * The resulting string is then returned.
 *<p>
 * <pre>
 *   Example:
 *
 *   <samp>Rexx.changestr("H", "Here I am again", "B");</samp> -&gt; "Bere I am again"
 *   
 *   <samp>Rexx.changestr("", "Here I am again", "B");</samp> -&gt; "Here I am again"
 *   
 *   <samp>Rexx.changestr("H", "Here I am again", "a");</samp> -&gt; "aere I am again"
 *   
 *   <samp>Rexx.changestr("H", "Here I am HHHHHHH", "B");</samp> -&gt; "Bere I am BBBBBBB"
 *   
 *   <samp>Rexx.changestr("H", "Here I am HHHHHHH", "Bzzz");</samp> -&gt; "Bzzzere I am BzzzBzzzBzzzBzzzBzzzBzzzBzzz"
 *   
 *   <samp>Rexx.changestr("~", "Here I am again", "B");</samp>  -&gt; "Here I am again"
 *   
 *   <samp>Rexx.changestr("I am", "Here I am again ~ I am again", "If I were");</samp>  
 *          -&gt; "Here If I were again ~ If I were again"
 *</pre>
 *   
 *
 * @param needle     the string to find
 * @param hayStack   the string to to be processed
 * @param newNeedle  the string to replace needle
 *
 * @return the changed (or unchanged) string
 *
 * @throws IncorrectCallException either arguments are null
 *
 */
public static String changestr(String needle, String hayStack, String newNeedle) {

	if ((needle == null) || (hayStack == null) || (newNeedle == null))
		throw new IncorrectCallException("needle, hayStack, and newNeedle cannot be null.");

	int hsLen = hayStack.length();
	int ndLen = needle.length();

	if ((ndLen == 0) || (hsLen == 0) || (ndLen > hsLen))
		return hayStack;

	if (hayStack.indexOf(needle) == -1)
		return hayStack;

	StringBuffer tempString = new StringBuffer();

	int sPos  = 0; /* begin search from position 0, the first byte in hayStack */
	int cPos;

	while ((cPos = hayStack.indexOf(needle, sPos)) != -1) {
		tempString.append(hayStack.substring(sPos, sPos+(cPos-sPos)));
		tempString.append(newNeedle);
		sPos = cPos + ndLen; /* next search begins with byte after needle */
	}

	tempString.append(hayStack.substring(sPos));

	return tempString.toString();
}


/** 
 * Returns 0 if string1 and string2 are identical.  Otherwise, returns the position of the
 * first character in which they differ.
 *<p>
 * <pre>
 *   Example:
 *
 *   <samp>Rexx.compare("abc","abcd")</samp>  -&gt; 4
 *   <samp>Rexx.compare("ABCDE","abcd")</samp> -&gt; 1
 *   <samp>Rexx.compare("abcde","abcd")</samp> -&gt; 5
 *   <samp>Rexx.compare("abcde","abcde")</samp> -&gt; 0
 *</pre> 
 *  "string1" and "string2" are names used to reference the strings.
 *  The strings could either be variables or constant string objects such as
 *  ("abc","abcd")
 *  
 *  @param string1	the string to be compared
 *  @param string2	the string against which to be compared
 *  
 *  @return 0 if string1 and string2 are identical.  Otherwise, returns the
 *  position of the first character in which they differ.
 * 
 */
public static int compare(String string1, String string2) {
	return compare(string1, string2, " ");
}


/** 
 * Returns 0 if string1 and string2 are identical.  Otherwise, returns the position 
 * of the first character in which they differ.  The shorter string is padded on
 * the right with the pad character.
 *
 * @param string1	the string to be compared
 * @param string2	the string against which to be compared
 * @param pad		the padding used
 * 
 * @return 0 if string1 and string2 are identical.  Otherwise, returns the
 *               position of the first character in which they differ.
 * @throws IncorrectCallException	either string1 or string2 is null or if pad is null or two long
 */
public static int compare(String string1, String string2, String pad) {

	if ((string1 == null) || (string2 == null)) 
		throw new IncorrectCallException("String parameters cannot be null.");
	
	if ((pad == null) || (pad.length() != 1))
		throw new IncorrectCallException("Pad cannot be null or longer than one character.");

	int strLen1 = string1.length();
	int strLen2 = string2.length();

	if (strLen2 < strLen1)
		string2 = Rexx.left(string2, strLen1, pad);
	else
		if (strLen1 < strLen2)
			string1 = Rexx.left(string1, strLen2, pad);

	if (string1.equals(string2))
		return 0;

	// both strings now have the same length
	for (int i=0; i < string1.length(); i++) {
		if (string1.charAt(i) != string2.charAt(i))
			return (i + 1);
	}

	return 0;
}


/** 
 * Returns n copies of string
 *
 * @param string		non-null string to be copied
 * @param n				# of copies, non-negative integer      
 * 
 * @return a string containing n copies of "string" concatenated together
 * 
 * @throws IncorrectCallException if n is negative, string is null
 */
public static String copies(String string, int n) {

	if (string == null)
		throw new IncorrectCallException("Number of concatenations [n] must be zero or a positive integer number.");

	if (n < 0)
		throw new IncorrectCallException("Number of concatenations [n] must be zero or a positive integer number.");

	if (string.length()==0)
		return "";

	StringBuffer tempString = new StringBuffer();

	for (int i=0; i < n; i++)
		tempString.append(string);

	return tempString.toString();
}


/** 
 * Returns the number of non-overlapping times "needle" occurs in "hayStack".
 * Number cannot be negative.
 *<p>
 * <pre>
 *   Example:
 *
 *   <samp>Rexx.countstr("xyz","xyzzyZZXXYxyzxxxyxyxxzzyy")</samp>  -&gt; 2
 *   <samp>Rexx.countstr("xy","xxYYZZyxxxyzxxxxxxy")</samp>        -&gt; 2
 *   <samp>Rexx.countstr("s","saaaaxxxsxxx")</samp>                -&gt; 2
 *   <samp>Rexx.countstr("xxxxxx","xxxxxxxxxxxxx")</samp>          -&gt; 2
 *   <samp>Rexx.countstr("s", "saaaaxxxsxxx")</samp>               -&gt; 2
 *   <samp>Rexx.countstr("ABCDE", "XXXX")</samp>                   -&gt; 0
 *</pre> 
 *
 * @param needle    the string to find
 * @param haystack  the string to to be processed, cannot be null
 *  
 *  @return the number of times "needle" occurs in "hayStack".
 * 
 *  @throws IncorrectCallException if either string is null
 */
public static int countstr(String needle, String haystack) {

	if ((needle == null) || (haystack == null))
		throw new IncorrectCallException("Needle and haystack cannot be null.");

	int hsLen = haystack.length();
	int ndLen = needle.length();

	if ((ndLen == 0) || (hsLen ==0) || (ndLen > hsLen))
		return 0;

	int sPos;

	if ((sPos = haystack.indexOf(needle)) == -1)
		return 0;

	int count = 0;

	while (sPos != -1) {
		count++;
		sPos = haystack.indexOf(needle, (sPos + ndLen));
	}

	return count;
}


/** 
 * Returns the hexadecimal equivalent of "decimal" as a String.
 * Only the smallest number of characters that can represent the integer
 * are returned.  There is no sign character in the result.
 *<p>
 * <pre>
 *   Example:
 *   <samp>Rexx.d2x(15)</samp> -&gt; "F"
 *   <samp>Rexx.d2x(255)</samp> -&gt; "FF"
 *   <samp>Rexx.d2x(254)</samp>  -&gt; "FE"
 *   <samp>Rexx.d2x(42)</samp>   -&gt; "2A"
 *</pre> 
 *
 * @param decimal	the decimal number to be converted
 * 
 * @return the hexadecimal equivalent of "decimal" as a String
 * 
 * @throws IncorrectCallException if decimal is negative
 * 
 * @see Rexx#d2x(long, int)
 */
public static String d2x(long decimal) {

	if (decimal < 0)
		throw new IncorrectCallException("Decimal number [dec] must be positive.");

	StringBuffer alpha = new StringBuffer("0123456789ABCDEF");
	StringBuffer hex   = new StringBuffer();

	while (decimal > 1) {
		hex.insert(0, alpha.charAt((int)(decimal % 16)));
		decimal = decimal / 16;
	}

	if (decimal == 0 && hex.length() > 0)
		return hex.toString();

	return hex.insert(0, alpha.charAt((int)decimal)).toString();
}


/** 
 * Returns the hexadecimal equivalent of "decimal" as a String of length "n".
 * Negative numbers are returned in two's complement form.
 *<p>
 * <pre>
 *   Example:
 *
 *   <samp>Rexx.d2x(15, 1)</samp> -&gt; "F"
 *   <samp>Rexx.d2x(255, 2)</samp> -&gt; "FF"
 *   <samp>Rexx.d2x(255, 4)</samp> -&gt; "00FF"
 *   <samp>Rexx.d2x(-1912602624, 8)</samp> -&gt; "8E000000"
 *   <samp>Rexx.d2x(-1, 2)</samp> -&gt; "FF"
 *</pre> 
 * 
 * @param decimal	the decimal number to be converted
 * @param n			length of the resulting string
 * 
 * @return the hexadecimal equivalent of "decimal" as a String
 * 
 * @throws IncorrectCallException  if n is negative
 * 
 * @see Rexx#d2x(long)
 */
public static String d2x(long decimal, int n) {

	if (n < 0)
		throw new IncorrectCallException("Length [n] must be greater than or equal to 0.");

	if (n == 0)
		return "";

	String hex = d2x(Math.abs(decimal));

	if (decimal >= 0)
		return Rexx.right(hex, n, "0");

	decimal = Math.abs(decimal);

	long maxFF = 0;

	int j=hex.length();

	for (int i=0; i < j; i++)
		maxFF += Math.pow(16, i);

	return Rexx.right(d2x(((15 * maxFF) ^ decimal) + (long)1), n, "F");
}


/** 
 * Determines which numeric data type, if any, a String can be parsed as.
 *<p>
 * <pre>
 *   Example:
 *
 *   <samp>String[] result = Rexx.datatype("4");</samp>
 * 
 *          results -&gt; String[0]="NUM"; String[1]="int";
 * 
 *</pre> 
 * 
 * @param string 	string to be tested
 *  
 * @return a string array whose first element is "NUM" or "CHAR" and whose second
 *         element is "int", "long", "float", "double" or "" respectively
 */
public static String[] datatype(String string) {

	try {
		Integer.parseInt(string, 10);
		String[] s = { "NUM", "int" };
		return s;
	}
	catch (Exception e) {}
	
	try {
		Long.parseLong(string, 10);
		String[] s = { "NUM", "long" };
		return s;
	}
	catch (Exception e) {}

	try {
		// Float.parseFloat takes nearly every decimal, rounding it to about seven digits (0.123456789)
		// or past its range (1e300), so a number is a float only where it reads back as the double does
		if (Float.toString(Float.parseFloat(string)).equals(Double.toString(Double.parseDouble(string)))) {
			String[] s = { "NUM", "float" };
			return s;
		}
	}
	catch (Exception e) {}
	
	try {
		Double.parseDouble(string);
		String[] s = { "NUM", "double" };
		return s;
	}
	catch (Exception e) {}
	
	String[] s = { "CHAR", "" };
	return s;
}

	
/** 
 * Checking of data type
 * 
 * @param string	the string to be checked
 * @param type		the type that the string is to be checked against
 *  
 * @return true or false depending on whether the string is of the type    
 * 
 * @throws IncorrectCallException if string is null
 * @throws RuntimeException if type is unknown
 */
public static boolean datatype(String string, char type) {
	// will be compared against char else flag an error
	if (string == null)
		throw new IncorrectCallException("String cannot be null.");

	type = Character.toUpperCase(type);
	String validTypes = "ABLMNSUWX";
	int typePos;

	if ((typePos = validTypes.indexOf(type)) == -1)
		throw new RuntimeException("Invalid data type descriptor [type] specified.");

	int strLen = string.length();

	switch (typePos) {
		case 0: // 'A'
				if (strLen == 0)
					return false;
				return (Rexx.verify(string.toUpperCase(), "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789") == 0);
		case 1: // 'B'
				if (strLen == 0)
					return false;
				return (Rexx.verify(string, "01 ") == 0);
		case 2: // 'L'
				if (strLen == 0)
					return false;
				return (Rexx.verify(string, "abcdefghijklmnopqrstuvwxyz") == 0);
		case 3: // 'M'
				if (strLen == 0)
					return false;
				return (Rexx.verify(string, "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ") == 0);
		case 4: // 'N'
				if (strLen == 0)
					return false;
				return datatype(string)[0].equals("NUM");
		case 5: // 'S'
				if (strLen == 0)
					return false;
				
				if (Rexx.pos(string.substring(0,1).toUpperCase(), "_$ABCDEFGHIJKLMNOPQRSTUVWXYZ") == 0)
					return false;
		
				return (Rexx.verify((string.substring(1)).toUpperCase(), "ABCDEFGHIJKLMNOPQRSTUVWXYZ_$0123456789") == 0);
		case 6: // 'U'
				if (strLen == 0)
					return false;
				return (Rexx.verify(string, "ABCDEFGHIJKLMNOPQRSTUVWXYZ") == 0);
		case 8: // 'X'
				if (strLen == 0)
					return true;
				return (Rexx.verify(string.toUpperCase(), "ABCDEF0123456789 ") == 0);
		default: // 'W': check for whole number input
				try {
					@SuppressWarnings("unused")
					int number = Integer.parseInt(string, 10);
				}
				catch (Exception e) {
					return false;
				}
				return true;
	}
}


/** 
 * Returns the current date in the format d MMM yyyy.
 * 
 * @return Day of month, abbreviation name of month, year
 */
public static String date() {
	SimpleDateFormat df = new SimpleDateFormat("d MMM yyyy");
	return df.format(new Date());
}


/** 
 * Returns the current date.  The character dateFormat controls the format of the 
 * returned value.
 *<p>
 * <pre>
 *   Example:
 *
 *   <samp>Rexx.date('S');</samp> -&gt; "20000215"
 * 
 *</pre> 
 * 
 * @param dateFormat 	character controlling the format of the date
 * 						"B" -- Base date (number of days)
 * 						"D" -- Day of the year
 * 						"E" -- European date as in 15/02/00
 * 						"M" -- Full month name
 * 						"N" -- Normal date as in 15 Feb 2000
 * 						"O" -- Ordered date as in 00/02/15
 * 						"S" -- Standard date as in 20000215
 * 						"U" -- USA date as in 02/15/00
 * 						"W" -- Full weekday name
 *  
 * @return the date in the format specified
 * 
 * @throws InvalidDateException if it does not fit the formats and date validation
 * @throws IncorrectCallException if date format descriptor specified is invalid
 * 
 * @see Rexx#date(char, String, char)
 */
public static String date(char dateFormat) {
	return formatDate(dateFormat, " ", ' ', false);
}


/** 
 * Converts the date (given in the default format for the date function) to a
 * valid date and returns it in the format specified.
 *<p>
 * <pre>
 *   Example:
 *
 *   <samp>Rexx.date('O','15 Nov 2001','N');</samp> -&gt; "01/11/15"
 * 
 *</pre> 
 *
 * @param targetDateFormat 	return the date in this format (as in date())
 * @param inputDate 		the date to be given in current format
 * @param dateFormat 		the format the date is in (only REXX-ed valid ones)
 *
 * @return the input date in the format specified
 *
 * @throws InvalidDateException if it does not fit the formats and date validation
 * @throws IncorrectCallException if date format descriptor specified is invalid
 *
 * @see Rexx#date(char)
 */
public static String date(char targetDateFormat, String inputDate, char dateFormat) {

	return formatDate(targetDateFormat, inputDate, dateFormat, true);
}


/**
 * A private method which the date() methods use to do their work.
 *
 * @param targetDateFormat 	return the date in this format (as in date())
 * @param inputDate 		the date to be given in current format
 * @param dateFormat 		the format the date is in (only REXX-ed valid ones)
 * @param normalDateFlag 	if true, then we convert the date, if false, just get current
 *
 * @return the input date in the format specified
 *
 * @throws InvalidDateException if it does not fit the formats and date validation
 * @throws IncorrectCallException if date format descriptor specified is invalid
 *
 */
private static String formatDate(char targetDateFormat, String inputDate, char dateFormat, 
								 boolean normalDateFlag) {

	if (inputDate == null)
		throw new InvalidDateException("Input date cannot be null");

	int vfPos;

	if ((vfPos = "BDEMNOSUW".indexOf(Character.toUpperCase(targetDateFormat))) == -1)
		throw new IncorrectCallException("Invalid date format descriptor specified");

	RexxDate targetDate;

	if (normalDateFlag) 
		targetDate = new RexxDate(inputDate, dateFormat);
	else
		targetDate = new RexxDate();

	int targetDD     = targetDate.getDay();
	int targetMM     = targetDate.getMonth();
	int targetYY     = targetDate.getYear();
	int targetBaseDD = targetDate.getBase();

	switch (vfPos) {
		case 0: // 'B':
				return String.valueOf(targetBaseDD);
		case 1: // 'D':
				return String.valueOf(targetDate.getDayOfYear());
		case 2: // 'E':
				return (String.valueOf(Rexx.right(String.valueOf(targetDD), 2, "0"))
						+ "/" + String.valueOf(Rexx.right(String.valueOf(targetMM), 2, "0")) 
						+ "/" + String.valueOf(Rexx.right(String.valueOf(targetYY), 2, "0")));
		case 3: // 'M':
				return targetDate.getMonthName();
		case 4: // 'N':
				// the normalDateFlag is a boolean flag checking whether the date needs to be
				// normalized as in the other date() calls
				if (!normalDateFlag)
					return Rexx.date();

				return (String.valueOf(targetDD) + " " + targetDate.getMonthName().substring(0, 3)
						+ " " + targetYY);
		case 5: // 'O':
				return (String.valueOf(Rexx.right(String.valueOf(targetYY), 2, "0"))
						+ "/" + String.valueOf(Rexx.right(String.valueOf(targetMM), 2, "0"))
						+ "/" + String.valueOf(Rexx.right(String.valueOf(targetDD), 2, "0")));
		case 6: // 'S':
				return (String.valueOf(targetYY)
						+ String.valueOf(Rexx.right(String.valueOf(targetMM), 2, "0"))
						+ String.valueOf(Rexx.right(String.valueOf(targetDD), 2, "0")));
		case 7: // 'U':
				return (String.valueOf(Rexx.right(String.valueOf(targetMM), 2, "0"))
						+ "/" + String.valueOf(Rexx.right(String.valueOf(targetDD), 2, "0"))
						+ "/" + String.valueOf(Rexx.right(String.valueOf(targetYY), 2, "0")));
		default: // 'W':
				return targetDate.getWeekDay();
	}
}


/** 
 * Returns "string" minus everything starting at character position "n".
 * If "n" is greater than the length of "string", the original string is returned.
 *<p>
 * <pre>
 *   Example:
 *
 *   <samp>Rexx.delstr("Robert Jones-Jensen",11)</samp> -&gt;
 * "Robert Jon"
 *</pre> 
 * "n" is not counted from zero; the deleted string always begins with 
 * character n-1 if "n" is a positive integer number.
 *
 * @param string	the string to be processed
 * @param n    		the starting position
 * 
 * @return the changed string
 * 
 * @throws IncorrectCallException if n is negative or 0
 * 
 * @see Rexx#delstr(String, int, int)
 */
public static String delstr(String string, int n) throws IncorrectCallException {

	return delstr(string, n, string.length());
}


/** 
 * Returns "string" minus the portion starting at character position "n" and
 * continuing for "length" characters.  If the portion extends beyond the end of
 * "string", everything from "n" to the end of the string is removed.  If "length"
 * is 0, or if "n" is greater than the length of "string", the original string is returned.
 *<p>
 * <pre>
 *   Example:
 *
 *   <samp>Rexx.delstr("Robert Jones-Jensen",11,5)</samp> -&gt;
 * "Robert Jonnsen"
 *</pre> 
 * "n" is not counted from zero; the deleted string always begins with 
 * character n-1 if "n" is a positive integer number.
 *
 * @param string	the string to be processed
 * @param n    		the starting position
 * @param len    	the string length
 * 
 * @return the changed string
 * 
 * @throws IncorrectCallException if n is negative or 0; length is negative
 * 
 * @see Rexx#delstr(String, int)
 */
public static String delstr(String string, int n, int len) throws IncorrectCallException {

	if (n <= 0)
		throw new IncorrectCallException("Position must be a positive integer number");

	if (len < 0)
		throw new IncorrectCallException("Length must be 0 or a positive integer number");

	int sLen = string.length();

	if ((string == null) || (sLen == 0) || n > sLen || len == 0)
		return string;

	if ((len >= sLen) || ((n+len)>sLen))
		return string.substring(0, n-1);

	if (n == 1) 
		return string.substring(n+len-1);

	return string.substring(0, n-1) + string.substring(n+len-1);
}


/** 
 * Deletes the words of "string" starting at the "n"th word and returns the new string
 *<p>
 * <pre>
 *   Example:
 *
 *   <samp>Rexx.delword("MASSACHUSETTS STATE",2)</samp> -&gt;
 *   "MASSACHUSETTS "
 *</pre> 
 *
 * @param string	the string to be processed
 * @param n    		the position
 * 
 * @return the changed string
 * 
 * @throws IncorrectCallException if n is 0 or negative
 * 
 * @see Rexx#delword(String, int, int)
 */
public static String delword(String string, int n) throws IncorrectCallException {

	return delword(string, n, Rexx.words(string));
}


/** 
 * Deletes the "n"th to n+length-1 words in "string" and returns the new string
 *
 * @param string	the string to be processed
 * @param n    		the position
 * @param len    	the word length
 * 
 * @return the changed string
 * 
 * @throws IncorrectCallException if n is negative or 0; length is negative
 * 
 * @see Rexx#delword(String, int)
 */
public static String delword(String string, int n, int len) throws IncorrectCallException {

	if (n <= 0)
		throw new IncorrectCallException("Position must be a positive integer number");

	if (len < 0)
		throw new IncorrectCallException("Length must be 0 or a positive integer number");

	if ((string == null) || (string.length()==0))
		return "";

	if (len == 0)
		return string;

	StringTokenizer str = new StringTokenizer(string);

	int w = str.countTokens();

	if (n > w)
		return string;

	int fPos = Rexx.wordindex(string, n);

	if ((n+len-1) >= w)
		return Rexx.delstr(string, fPos);

	int lPos = Rexx.wordindex(string, (n+len));

	return Rexx.delstr(string, fPos, (lPos - fPos));
}


/**
 * Returns the word number where "phrase" starts in "string".  This is calling
 * wordpos(). If the phrase is not found 0 is returned.
 *<p>
 * <pre>
 *   Example:
 *
 *   <samp>Rexx.find("J. Paul Getty", "Paul Getty");</samp> -&gt; 2
 *
 *   <samp>Rexx.find("J. Paul Getty", "Joe Get"); </samp> -&gt; 0
 *</pre> 
 *
 * @param string    the string to search in
 * @param phrase    the phrase to find in the string
 *
 * @return the word number where "phrase" starts in "string"
 *
 * @throws IncorrectCallException if the start position is invalid
 *
 */
public static int find(String string, String phrase) throws IncorrectCallException {

	return Rexx.wordpos(phrase, string);
}


/** 
 * This method emulates the INDEX funciton in REXX.
 * 
 * @param haystack		the string to find in
 * @param needle		the string to be found
 * 
 * @return the index of needle in haystack
 * 
 * @throws RuntimeException if needle or haystack is null
 * 
 * @see Rexx#pos(String, String, int)
 */
public static int index(String haystack, String needle) throws IncorrectCallException {
	return pos(needle, haystack, 1);
}


/** 
 * This method emulates the INDEX funciton in REXX.
 * 
 * @param haystack		the string to find in
 * @param needle		the string to be found
 * @param start			the index to start the search at
 * 
 * @return the index of needle in haystack
 * 
 * @throws RuntimeException if needle or haystack is null, start <= 0
 * 
 * @see Rexx#pos(String, String, int)
 */
public static int index(String haystack, String needle, int start) throws IncorrectCallException {
	return pos(needle, haystack, start);
}


/** 
 * This method "inserts" one string into another.
 * 
 * @param newString		the resulting string
 * @param target		the string to inserted into		
 * 
 * @return the combined string
 */
public static String insert(String newString, String target) {
	return newString + target;
}


/** 
 * Inserts "newString" into "target" after the "n" character and returns the 
 * resulting string.  If "n" is greater than the length of "target", the string 
 * is padded out using the pad byte up to "n".  If "newString" or "target" is an
 * empty string, an empty string is returned.
 * 
 * @param newString	the string containing the "new" thing	
 * @param target    the string into which newString is inserted
 * @param n    		the starting position
 * 
 * @return the combined string
 * 
 * @throws IncorrectCallException if n is negative
 * 
 * @see Rexx#insert(String, String, int, int)
 * @see Rexx#insert(String, String, int, int, String)
 */
public static String insert(String newString, String target, int n) throws IncorrectCallException {

	return insert(newString, target, n, newString.length(), " ");
}


/** 
 * Inserts "newString" into "target" after the "n" character and returns the 
 * resulting string.
 * 
 * @param newString	the string containing the "new" thing	
 * @param target    the string into which newString is inserted
 * @param n    		the starting position
 * @param len    	the length of newString used
 * 
 * @return the combined string
 * 
 * @throws IncorrectCallException if n or length is negative
 * 
 * @see Rexx#insert(String, String, int)
 * @see Rexx#insert(String, String, int, int, String)
 */
public static String insert(String newString, String target, int n, int len) throws IncorrectCallException {

	return insert(newString, target, n, len, " ");
}


/** 
 * Inserts "newString" into "target" after the "n" character and returns the 
 * resulting string.  "newString" is truncated or padded to "len" characters.
 * 
 * @param newString	the string containing the "new" thing	
 * @param target    the string into which newString is inserted
 * @param n    		the starting position
 * @param len    	the length of newString used
 * @param pad    	the char to fill in
 * 
 * @return the combined string
 * 
 * @throws IncorrectCallException if n or length is negative, pad is null or larger than one byte
 * 
 * @see Rexx#insert(String, String, int)
 * @see Rexx#insert(String, String, int, int)
 */
public static String insert(String newString, String target, int n, int len, String pad) throws IncorrectCallException {

	if ((pad == null) || (pad.length() != 1))
		throw new IncorrectCallException("Pad cannot be null or longer than one byte");

	if (n < 0)
		throw new IncorrectCallException("Starting position [start] must be a positive integer number");

	if (len < 0)
		throw new IncorrectCallException("Length must be 0 or a positive integer number");

	int nLen = newString.length();
	int tLen = target.length();

	if ((nLen == 0) || (tLen == 0))
		return "";

	if (len == 0) {
		if (n > tLen)
			return substr(target, 1, n, pad);

		return target;
	}

	newString = substr(newString, 1, len, pad);

	if (n == 0)
		return newString + target;

	if (n <= tLen)
		return target.substring(0, n) + newString + target.substring(n);

	return (substr(target, 1, n, pad) + newString);
}


/** 
 * Returns "string" with its words spread out to fill length "len", with a blank
 * pad character.  If "string" is longer than "len" it is truncated first.
 *<p>
 * <pre>
 *   Example:
 *
 *   <samp>Rexx.justify("Java", 11);</samp> -&gt; "Java       "
 * 
 *   <samp>Rexx.justify("Java", 8);</samp> -&gt; "Java    "
 * 
 *   <samp>Rexx.justify("JAVA LANGUAGE", 13);</samp> -&gt; "JAVA LANGUAGE"
 * 
 *   <samp>Rexx.justify("a", 6);</samp> -&gt; "a     "
 * 
 *   <samp>Rexx.justify("abcdef", 5);</samp> -&gt; "abcde"
 *</pre> 
 * 
 * @param string	the string to be processed
 * @param len		the length to adjust the string to
 * 
 * @return the input string justified to the given length
 * 
 * @throws IncorrectCallException if length is negative
 * 
 * @see Rexx#justify(String, int, String)
 */
public static String justify(String string, int len) throws IncorrectCallException {

	return justify(string, len, " ");
}


/** 
 * Returns "string" with its words spread out to fill length "len", using "pad"
 * between the words.  If "string" is longer than "len" it is truncated first.
 *<p>
 * <pre>
 *   Example:
 *
 *   <samp>Rexx.justify("abcdef", 5, " ");</samp> -&gt; "abcde"
 *</pre> 
 * 
 * @param string	the string to be processed
 * @param len 		the length to adjust the string to
 * @param pad 		the char that will be filled in
 * 
 * @return the input string justified to the given length
 * 
 * @throws IncorrectCallException if length is negative
 * 
 * @see Rexx#justify(String, int)
 */
public static String justify(String string, int len, String pad) throws IncorrectCallException {

	if (len < 0)
		throw new IncorrectCallException("Length must be 0 or a positive integer number");

	if ((pad == null) || (pad.length() != 1))
		throw new IncorrectCallException("Pad cannot be null or longer than one byte");

	if (len == 0)
		return "";

	if ((string == null) || (string.length() == 0))
		return (pad.equals(" ") ? "" : Rexx.copies(pad, len));

	string  = strip(substr(space(string,1), 1, len, " "));

	StringTokenizer tokens = new StringTokenizer(string);
	int numWords = tokens.countTokens();

	if (numWords == 1)
		return Rexx.substr(string, 1, len, pad);

	int numGaps = numWords - 1;
	int numBlanksNeeded = len - string.length();
	StringBuffer [] gap = new StringBuffer[numGaps];

	for (int i=0; i < numGaps; i++)
		gap[i] = new StringBuffer();

	StringBuffer unitBlanks = new StringBuffer(copies(pad, ((numBlanksNeeded/numGaps)+1)));
	
	int numRemainingBlanks        = numBlanksNeeded % numGaps;

	if (numRemainingBlanks > 0) {
		int middleGap = numGaps/2;
		int n;
		int m;

		if (((numGaps%2)!=0) && ((numRemainingBlanks%2)!=0)) {
			n = 0;
			m = 2;
		} else {
			n = -1;
			m = 1; 
		 }
	 
		if (((numGaps%2)==0) && ((numRemainingBlanks%2)==0)) {
			middleGap--;
		}
	 
		while (numRemainingBlanks > 0) {
			int ndx 		= (middleGap + n);
			gap[ndx].append(pad);

			if (n >= 0)
				n += m;

			n *= -1;
			numRemainingBlanks--;
		}
	}

	int ndx = 0;

	StringBuffer tempString = new StringBuffer();

	while (tokens.hasMoreTokens()) {
		tempString.append(tokens.nextToken());

		if (ndx < numGaps) {
			tempString.append(unitBlanks);
			tempString.append(gap[ndx]);
		}

		ndx++;
	}

	return tempString.toString();
}


/** 
 * Returns the position of the last occurrence of "needle" in "haystack" starting at
 * the last character in "haystack."
 *<p>
 * <pre>
 *   Example:
 *
 *   <samp>Rexx.lastpos("abcd", "xxxaabcda");</samp> -&gt; 5
 *   <samp>Rexx.lastpos("abcd", "xxxaabcdxxxxxxa");</samp> -&gt; 5
 *</pre> 
 * 
 * @param needle	the string to find
 * @param haystack	the string to be found in
 * 
 * @return the position (index) of the last occurrence in the haystack,
 *          index starts from 1
 * 
 * @throws IncorrectCallException if start <= 0
 * 
 * @see Rexx#lastpos(String, String, int)
 */
public static int lastpos(String needle, String haystack) throws IncorrectCallException {

	return lastpos(needle, haystack, haystack.length());
}


/** 
 * Returns the position of the last occurrence of "needle" in "haystack" searching
 * backwards from position "start".  If "start" is greater than the length of "haystack"
 * then the last position is used.  If either "haystack" or "needle" has zero length,
 * 0 is returned.
 *<p>
 * <pre>
 *   Example:
 *
 *   <samp>Rexx.lastpos("abcd", "xxxaabcda", 3)</samp> -&gt; 0
 *
 *   <samp>Rexx.lastpos("abcd", "xxxaabcdxxxxxxa", 16)</samp> -&gt; 5
 *</pre> 
 * 
 * @param needle		the string to find
 * @param haystack		the string to be found in
 * @param start 		the location to start the search at
 * 
 * @return the position (index) of the last occurrence in the haystack starting
 *                at "start".
 * 
 * @throws IncorrectCallException if start <= 0
 * 
 * @see Rexx#lastpos(String, String)
 */
public static int lastpos(String needle, String haystack, int start) throws IncorrectCallException {

	if (start <= 0)
		throw new IncorrectCallException("Starting position [start] must be a positive integer number");

	int hLen = haystack.length();

	if ((needle.length() == 0) || hLen == 0)
		return 0;

	if ((start > hLen) || (start < 1))
		start = hLen;

	for (int i=(start-1); i >= 0; i--) {
		if (haystack.startsWith(needle, i))
			return (i+1);
	}

	return 0;
}


/** 
 * This returns the left portion of the string, padded if necessary.
 *<p>
 * <pre>
 *   Example:
 *
 *   <samp>Rexx.left("Just correct", 8);</samp> -&gt; "Just cor"
 *   <samp>Rexx.left("The quick brown fox jumps over the lazy dog",10);</samp> -&gt; "The quick "
 *</pre> 
 * 
 * @param string	the original string
 * @param len		the scalar expression determining the number of bytes of the string
 *                  to be returned
 * 
 * @return a string of length len containing the left-most len bytes of the argument "string"
 * 
 * @throws IncorrectCallException if length is negative
 * 
 * @see Rexx#left(String, int, String)
 */
public static String left(String string, int len) throws IncorrectCallException {

	return substr(string, 1, len, " ");
}


/** 
 * This returns the left portion of the string, padded using pad character if necessart.
 * @param string	the original string
 * @param len		the scalar expression determining the number of bytes of the string
 *                  to be returned
 * @param pad		the char that will be filled in if the string is shorter than len
 * 
 * @return a string of length len containing the left-most len bytes of the argument "string"
 * 
 * @throws IncorrectCallException if length is negative, pad is null or longer than one byte
 * 
 * @see Rexx#left(String, int)
 */
public static String left(String string, int len, String pad) throws IncorrectCallException {

	return substr(string, 1, len, pad);
}


/** 
 * Gets an integer array of numbers and then compares them one by one to return max
 * 
 * @param number	The array of integers
 * 
 * @return the maximum number within the array
 * 
 * @throws IncorrectCallException if the array is of zero length
 */
public static int max(int[] number) throws IncorrectCallException {

	if (number.length == 0)
		throw new IncorrectCallException("Length of array [number] cannot be 0.");

	int maxNumber = number[0];

	try {
		for (int i=1; i<number.length; i++) 
			maxNumber = (number[i] > maxNumber) ? number[i] : maxNumber;
	}
	catch (Exception e) {
		return maxNumber;
	}

	return maxNumber;
}


/** 
 * Gets array of numbers and then compares them one by one to return minimum.
 * 
 * @param number	The array of integers
 * 
 * @return the minimum number within the array
 * 
 * @throws IncorrectCallException if the array is of zero length
 */
public static int min(int[] number) throws IncorrectCallException {

	if (number.length == 0)
		throw new IncorrectCallException("Length of array [number] cannot be 0.");

	int minNumber = number[0];

	try {
		for (int i=1; i<number.length; i++) 
			minNumber = (number[i] < minNumber) ? number[i] : minNumber;
	}
	catch (Exception e) {
		return minNumber;
	}

	return minNumber;
}


/** 
 * Returns variation of the method that was passed a start character of 1 and the default padChar.
 *  
 * @param newString	String containing the "new" stuff to be inserted
 * @param target	String into which the new string is inserted        
 * 
 * @see Rexx#overlay(String, String, int, int, String)
 */

public static String overlay(String newString, String target) {

	if (newString.length() >= target.length()) 
		return newString;

	return newString + target.substring(newString.length());
}


/** 
 * Returns variation of the method that was passed a default padChar.
 *  
 * @param newString	String containing the "new" stuff to be inserted
 * @param target	String into which the new string is inserted
 * @param n			starting position        
 * 
 * @see Rexx#overlay(String, String, int, int, String)
 */
public static String overlay(String newString, String target, int n) throws IncorrectCallException {
	if (n == 1) {
		return (overlay(newString, target));
	}
	return (overlay(newString, target, n, newString.length(), " "));
}


/** 
 * Returns variation of the method that was passed a default padChar.
 *  
 * @param newString	String containing the "new" stuff to be inserted
 * @param target	String into which the new string is inserted
 * @param n			starting position
 * @param len		length in number of chars
 * 
 * @see Rexx#overlay(String, String, int, int, String)
 */
public static String overlay(String newString, String target, int n, int len) throws IncorrectCallException {
	return (overlay(newString, target, n, len, " "));
}


/** 
 * Overlays "newString" over "target" and returns the new string.  The overlay 
 * begins with character "n" of "target", and includes as many characters of 
 * "newString" as possible, up to and including character "n"+"length"-1.
 * 
 * @param newString	String containing the "new" stuff to be inserted
 * @param target	String into which the new string is inserted
 * @param n			starting position
 * @param len		length in number of chars
 * @param pad		the char to pad the string, in the case the 
 * 					length of newString is less than len
 * 
 * @return a string containing the overlayed string between n and len
 * 
 * @throws IncorrectCallException	n <=0 or len < 0
 * 								pad is null or 2+ chars long
 * 
 * @see Rexx#overlay(String, String, int)
 * @see Rexx#overlay(String, String, int, int)
 */

public static String overlay(String newString, String target, int n, int len, String pad) throws IncorrectCallException {
	if ((pad == null) || (pad.length() != 1))
		throw new IncorrectCallException("Pad cannot be null or longer than one byte");

	if (n <= 0)
		throw new IncorrectCallException("Position must be a positive integer number");

	if (len < 0)
		throw new IncorrectCallException("Length must be 0 or a positive integer number");

	// an empty newString only pads the target up to position n-1

	if ((newString.length() == 0) || (newString == null)) {
		if ((n-1) > target.length()) 
			return Rexx.substr(target, 1, (n-1), pad);

		return target;
	}

	newString = substr(newString, 1, len, pad);

	if (((n+len) > target.length())) 
		return (Rexx.substr(target, 1, n-1, pad) + newString);

	return (target.substring(0, n-1) + newString + target.substring(n+len-1));
}


/** 
 * Returns the position of the first character of "needle" in "haystack".
 *
 * @param needle		the string to be found
 * @param haystack		the string to find in
 * 
 * @return the index of needle in haystack
 * 
 * @throws RuntimeException if needle or haystack is null
 * 
 * @see Rexx#pos(String, String, int)
 */
public static int pos(String needle, String haystack) {
	return pos(needle, haystack, 1);
}


/**
* Java's indexOf is used to find the index of needle within 'haystack'. The returned 
* value is by java's standard indexed at 0, to match the behaviour of REXX, the index is
* added to one, so that the index is one relative
*
* @param needle    the string to be found in haystack
* @param haystack  the string to find needle in
* @param start     the position to start the search at
*                         
* @return the index of needle in haystack if one relative
*          0, if not found
*          or '0', if haystack or needle is of 0 len
*
* @throws RuntimeException if haystack or needle is null, or if start <= 0
*/
public static int pos(String needle, String haystack, int start) {
	
	if ((haystack == null) || (needle == null))
		throw new RuntimeException("Needle or haystack cannot be null.");
	
	if (start <= 0)
		throw new RuntimeException("Starting position [start] must be a positive integer number.");
	
	int hsLen = haystack.length();
	
	if ((needle.length() == 0) || hsLen == 0)
		// if haystack or needle <= 0
		return 0;
	
	if (start > hsLen)
		return 0;
	
	// since REXX strings are index 1-relative, and Java is index 0 relative,
	// start is decreased by 1
	start--;
	
	return (haystack.indexOf(needle, start) + 1);
}


/** 
 * Pulls the item at the tail of the stack.  If the stack is empty, a line
 * is read from standard input and returned.
 *<p>
 * <pre>
 *   Example:
 *
 *   <samp>Rexx.queue("Oops, I forgot to init");</samp>
 *   <samp>String res = (String) Rexx.pull();</samp> -&gt; "Oops, I forgot to init"
 * 
 *</pre> 
 * 
 * @return the item at the tail of the stack, or what was typed on the keyboard
 */
public static Object pull() throws IOException {

	if (numberOfStackItems == 0)
		return readLine();
	
	Object popTail = stackTail.item;
	stackTail = stackTail.prevNode;
	numberOfStackItems--;

	if (stackTail == null)
		stackHead = null;

	return popTail;
}


/**
 * This is a private function which reads in a String from the keyboard.
 * It's used by the stack manipulating commands to get input.
 *
 * @return a String object read in by the keyboard
 *
 */
private static Object readLine() throws IOException {

	// one reader per standard input: a new reader each time would lose the lines the last one read ahead
	if (stdinReader == null || stdin != System.in) {
		stdin = System.in;
		stdinReader = new BufferedReader(new InputStreamReader(stdin));
	}
	
	return stdinReader.readLine();
}


/**
 * Pushes an Object on the tail of the stack, so that it is pulled next.
 * A null item is replaced by a blank.
 *
 * @param item		the Object to be put in the stack
 * 
 * @see Rexx#queue(Object)
 */
public static void push(Object item) {

	if (item == null)
		item = " ";

	Node newNode = new Node(item);
	numberOfStackItems++;

	if (stackHead == null) {
		stackHead = newNode;
		stackTail = newNode;
	} else {
		stackTail.nextNode = newNode;
		newNode.prevNode = stackTail;
		stackTail = newNode;
	}
}  


/** 
 * Puts an Object on the head of the stack, so that it is pulled after the
 * items already in the stack.  A null item is replaced by a blank.
 *
 * @param item		the Object to be put in the stack
 * 
 * @see Rexx#push(Object)
 */
public static void queue(Object item) {

	if (item == null)
		item = " ";

	Node newNode = new Node(item);
	numberOfStackItems++;

	if (stackHead == null) {
		stackHead = newNode;
		stackTail = newNode;
	} else {
		stackHead.prevNode = newNode;
		newNode.nextNode   = stackHead;
		stackHead = newNode;
	}
}


/** 
 * Returns the number of lines the program believes are on the stack.
 *
 * @return the number of lines queued
 *
 */
public static int queued() {
	return numberOfStackItems;
}


/** 
 * Returns a pseudo-random whole number between 0 and 999 inclusive.
 *
 * @return a whole positive number between 0 and 999 inclusive.
 *
 * @see Rexx#random(int, int, long)
 */
public static int random() throws IncorrectCallException {
	return random(0, 999);
}


/** 
 * Returns a pseudo-random whole number between minX and 999 inclusive.
 *
 * @return a whole positive number between minX and 999 inclusive.

 * @throws IncorrectCallException if minX is negative or greater than 999
 *
 * @see Rexx#random(int, int, long)
 */
public static int random(int minX) throws IncorrectCallException {
	return random(minX, 999);
}


/** 
 * Returns a pseudo-random whole number between minX and maxX inclusive.
 *
 * @return a whole positive number between minX and maxX inclusive.

 * @throws IncorrectCallException if minX or maxX is negative, maxX is less than minX
 *                                or the range exceeds 100000
 *
 * @see Rexx#random(int, int, long)
 */
public static int random(int minX, int maxX) throws IncorrectCallException {
	if (minX < 0)
		throw new IncorrectCallException("Minimum range [minX] must be 0 or a positive integer number.");

	if (maxX < 0)
		throw new IncorrectCallException("Maximum range [maxX] must be 0 or a positive integer number.");
		
	if (maxX < minX)
		throw new IncorrectCallException("Maximum range [maxX] must be greater than minimum range [minX].");

	if ((maxX - minX) > 100000)
		throw new IncorrectCallException("Difference between maximum and minimum ranges cannot exceed 100000.");
		
	int nextRandom;
	int tempMaxX = maxX + 1;
		
	// wants a minimum value of minX, and a maxX value of maxX inclusive
	while ((nextRandom = Math.abs(randomNumber.nextInt())%tempMaxX) < minX || 
		nextRandom > maxX)
		;

	return nextRandom;
}


/** 
 * Seeds the random generator with "seed", in order to provide a repeatable
 * sequence of random values, and returns a whole number between minX and maxX inclusive.
 *
 * @return a whole positive number between minX and maxX inclusive.

 * @throws IncorrectCallException if seed is negative
 *
 * @see Rexx#random(int, int)
 */
public static int random(int minX, int maxX, long seed) throws IncorrectCallException {
	if (seed < 0)
		throw new IncorrectCallException("Seed must be 0 or a positive integer number.");

	randomNumber.setSeed(seed);

	return random(minX, maxX);
}


/** 
 * Returns a string containing the same characters as "string" but in the reverse order.
 *   
 * @param string the string to be processed
 *    
 * @return the string in reverse order
 */
public static String reverse(String string) {
	StringBuffer tempString = new StringBuffer(string);
	return tempString.reverse().toString();
}


/** 
 * Returns ("string" with length adjusted to "len") "string" with right justification.
 *<p>
 * <pre>
 *   Example:
 *
 *   <samp>Rexx.right("Just correct", 8);</samp> -&gt; " correct"
 *
 *   <samp>Rexx.right("The quick brown fox jumps over the lazy dog",10);</samp> -&gt; "e lazy dog"
 *</pre> 
 * 
 * @param string the string to be processed
 * @param len    the length to adjust the string to for justification
 * 
 * @return the string right-justified
 * 
 * @throws IncorrectCallException if length is negative
 * 
 * @see Rexx#right(String, int, String)
 */
public static String right(String string, int len) throws IncorrectCallException {

	return right(string, len, " ");
}


/** 
 * Returns ("string" with length adjusted to "len") "string" with right justification.
 *<p>
 * <pre>
 *   Example:
 *
 *   <samp>Rexx.right("Just correct", 5, "*");</samp> -&gt; "rrect"
 *
 *   <samp>Rexx.right("The quick brown fox jumps over the lazy dog",5,"Q");</samp> -&gt; "y dog"
 *
 *   <samp>Rexx.right("The quick brown fox jumps over the lazy dog",12,"*");</samp> -&gt;
 *          "the lazy dog"
 *</pre> 
 * 
 * @param string		the string to be processed
 * @param len 			the length to adjust the string to for justification
 * @param pad			the char to pad the string with, if len is greater
 * 						than the length of the string
 * 
 * @return the string right-justified
 * 
 * @throws IncorrectCallException if length is negative, pad is null or longer than one byte
 * 
 * @see Rexx#right(String, int)
 */
public static String right(String string, int len, String pad) throws IncorrectCallException {

	if ((pad == null) || (pad.length() != 1))
		throw new IncorrectCallException("Pad cannot be null or longer than one byte");

	if (len < 0)
		throw new IncorrectCallException("Length must be 0 or a positive integer number");

	int sLen = string.length();

	if ((len != 0) && (sLen != 0)) {
		if (len > sLen) 
			return (Rexx.copies(pad, (len-sLen)) + string);

		return string.substring(sLen - len);
	} else
		return "";
}


/** 
 * Prints the string representation of the Object to System.out, and returns.
 * 
 * @param expression	the Object to be prints
 */
public static void say(Object expression) {
	System.out.println(expression);
}


/** 
 * Determines whether the rounded value of the real number "number" is positive, zero, or
 * negative, and the return value is int, rather than a string.
 * 
 * @param number a float
 * 
 * @return -1 if the real number is negative; 0 if it is zero; or 1 if it is positive
 */
public static int sign(float number) {
	return sign((double) number);
}


/** 
 * Determines whether the rounded value of the real number "number" is positive, zero, or
 * negative, and the return value is int, rather than a string.
 * 
 * @param number a double
 * 
 * @return -1 if the real number is negative; 0 if it is zero; or 1 if it is positive
 */
public static int sign(double number) {
	double n = Math.round(number);

	if (n == 0)
		return 0;

	return ((n<0) ? -1 : 1);
}


/** 
 * Returns "string" with a single blank between each word.
 *<p>
 * <pre>
 *   <samp>Rexx.space("A      sentence with\nnon-uniform   spacing.");</samp> -&gt;
 *                            "A sentence with non-uniform spacing."
 *
 *   <samp>Rexx.space(" Hello   it is a beautiful     day out \n\t\t");</samp> -&gt;
 *                            "Hello it is a beautiful day out"
 *</pre> 
 * 
 * @param string		the string to process
 * 
 * @return the input string with uniform spacing, pad byte = " ", n = 1
 * 
 * @throws RuntimeException if string is null
 * 
 * @see Rexx#space(String, int)
 * @see Rexx#space(String, int, String)
 */
public static String space(String string) {

	return space(string, 1, " ");
}


/** 
 * Returns "string" with "n" blanks between each word.
 *<p>
 * <pre>
 *   <samp>Rexx.space("A      sentence with\nnon-uniform   spacing.", 2);</samp> -&gt;
 *          "A  sentence  with  non-uniform  spacing."
 *   <samp>Rexx.space(" Hello   it is a beautiful     day out \n\t\t", 2);</samp> -&gt;
 *          "Hello  it  is  a  beautiful  day  out"
 *</pre> 
 * 
 * @param string 	the string to process
 * @param n    		the # of blanks between each word
 * 
 * @return the input string with colum formatting
 * 
 * @throws RuntimeException if string is null, n is negative
 * 
 * @see Rexx#space(String)
 * @see Rexx#space(String, int, String)
 */
public static String space(String string, int n) {

	return space(string, n, " ");
}


/** 
 * Returns "string" with "n" pads between each word.
 *<p>
 * <pre>
 *   <samp>Rexx.space("A      sentence with\nnon-uniform   spacing.", 3, "+");</samp> -&gt;
 *             "A+++sentence+++with+++non-uniform+++spacing."
 *</pre> 
 * 
 * @param string 	the string to process
 * @param n 		the # of blanks between each word
 * @param pad 		the char that will be filled in
 * 
 * @return the input string with colum formatting
 * 
 * @throws RuntimeException if string is null, n is negative or pad is of bad size
 * 
 * @see Rexx#space(String)
 * @see Rexx#space(String, int)
 */
public static String space(String string, int n, String pad) {

	if (string == null)
		throw new RuntimeException("String cannot be null.");

	if ((pad == null) || (pad.length() != 1))
		throw new RuntimeException("Pad cannot be null or longer than one character.");

	if (n < 0)
		throw new RuntimeException("Number of blanks [n] must be 0 or a positive integer number.");

	StringTokenizer str = new StringTokenizer(string);

	int wS = str.countTokens();

	if (wS == 0) 
		return "";

	if (wS == 1)
		return string.trim();

	if (n > 0)
		pad = copies(pad, n);

	StringBuffer tempString = new StringBuffer();

	while (str.hasMoreTokens()) {
		tempString.append(str.nextToken());

		if (n > 0 && str.hasMoreTokens())
			tempString.append(pad);
	}

	return tempString.toString();
}


/** 
 * Returns "string" with blanks stripped from the front and back of "string".
 *<p>
 * <pre>
 *   Example:
 *
 *   <samp>Rexx.strip(" HELLO ");</samp> -&gt; "HELLO"
 *</pre> 
 * 
 * @param string	the string to be processed
 * 
 * @return the left and right stripped string
 * 
 * @see Rexx#strip(String, char, String)
 */
public static String strip(String string) {

	return string.trim();
}


/** 
 * Returns "string" with blanks on the left and/or right ('leading', 'trailing', 'both') 
 * stripped.
 *<p>
 * <pre>
 *   Example:
 *
 *   <samp>Rexx.strip("   Better Watch Out   ", 'L');</samp> -&gt; "Better Watch Out   ".
 *   
 *   <samp>Rexx.strip("   Better Watch Out   ", 'T');</samp> -&gt; "   Better Watch Out".
 *   
 *   <samp>Rexx.strip("   Because it's Yorkie Time! ");</samp> -&gt; "Because it's Yorkie Time!"
 *   
 *   <samp>Rexx.strip("###~###");</samp>    -&gt; "###~###"
 *   
 *   <samp>Rexx.strip("###~###", 'l');</samp>  -&gt; "###~###"
 *
 *   <samp>Rexx.strip("###~###", 'b');</samp>  -&gt; "###~###"
 *   
 *   <samp>Rexx.strip("###~###", 't');</samp>  -&gt; "###~###"
 *</pre> 
 * 
 * @param string	the string to be processed
 * @param option	to allow (L)eading (T)railing or (B)oth excess charachters
 * 
 * @return the stripped string
 * 
 * @throws IncorrectCallException if option is invalid
 * 
 * @see Rexx#strip(String)
 */
public static String strip(String string, char option) throws IncorrectCallException {

	return strip(string, option, " ");
}


/** 
 * Returns "string" with the character "ch" on the left and/or right ('leading', 'trailing', 'both') 
 * stripped.
 *<p>
 * <pre>
 *   Example:
 *
 *   <samp>Rexx.strip("###~###", 'l', "#");</samp>    -&gt; "~###"
 *   
 *   <samp>Rexx.strip("###~###", 't', "#");</samp>    -&gt; "###~"
 *   
 *   <samp>Rexx.strip("   Because it's Yorkie Time! ");</samp> -&gt; "Because it's Yorkie Time!"
 *   
 *</pre> 
 * 
 * @param string 	the string to be processed
 * @param option   	to allow (L)eading (T)railing or (B)oth excess charachters
 * @param ch    	the char that is to be removed
 * 
 * @return the stripped string of a characte given
 * 
 * @throws IncorrectCallException if ch is null or 2+ in length, use of weird option
 * 
 * @see Rexx#strip(String)
 */
public static String strip(String string, char option, String ch) throws IncorrectCallException {

	if ((ch == null) || (ch.length() != 1))
		throw new IncorrectCallException("Character to be removed [ch] cannot be null or longer than one byte.");

	String validOptions = "LTB";

	option = Character.toUpperCase(option);

	int vPos;

	if ((vPos = validOptions.indexOf(option)) == -1)
		throw new IncorrectCallException("Invalid strip format descriptor [option] specified.");

	if ((string == null) || (string.length() ==0))
		return "";

	if ((vPos == 2) && ch.equals(" "))
		return string.trim();

	int begC = 0;

	switch (vPos) {
		case 0: // 'L':
				int n = string.length();
				begC = n;

				for (int i=0; i < n; i++) {
					if (!string.substring(i, i+1).equals(ch)) {
						begC = i;
						break;
					}
				}

				return string.substring(begC);

		case 1: // 'T':
				begC = -1;

				for (int i=(string.length()-1); i >= 0; i--) {
					if (!string.substring(i, i+1).equals(ch)) {
							begC = i;
						break;
					}
				}

				return string.substring(0, (begC+1));
		default: // 'B':
				return strip(strip(string, 'L', ch), 'T', ch);
	}
}


/** 
 * Returns the substring of "string" that begins at the "n"th character.
 * If "n" is greater than the length of "string", then an empty
 * string is returned.
 *<p>
 * <pre>
 *   Example:
 *
 *   <samp>Rexx.substr("3335551234", 4)</samp> -&gt; "5551234"
 *
 *   <samp>Rexx.substr("3335551234", 10)</samp> -&gt; "4"
 *</pre> 
 * "n" is not counted from zero; the new string always begins with character n-1 if
 * "n" is a positive integer number.
 * 
 * @param string the string to be processed
 * @param n 	 the starting location
 * 
 * @return a sub string of the original
 * 
 * @throws IncorrectCallException if n is negative or 0
 * 
 * @see Rexx#substr(String, int, int)
 * @see Rexx#substr(String, int, int, String)
 */
public static String substr(String string, int n) throws IncorrectCallException {

	if (n <= 0)
		throw new IncorrectCallException("Position must be a positive integer number");

	int sLen = string.length();

	if ((string == null) || (sLen == 0) || (n > sLen)) 
		return "";

	return string.substring(n-1); 
}


/** 
 * Returns the substring of "string" that begins at the "n"th character, and is of length
 * "length", padded with blanks if necessary.
 *<p>
 * <pre>
 *   Example:
 *
 *   <samp>Rexx.substr("Robert Jones-Jensen",11,5)</samp> -&gt;
 *   "es-Je"
 *</pre> 
 * "n" is not counted from zero; the new string always begins with character n-1 if
 * "n" is a positive integer number.
 * 
 * @param string 	the string to be processed
 * @param n 		the starting location
 * @param len    	the length to which the string is processed
 * 
 * @return a sub string of the original
 * 
 * @throws IncorrectCallException if n is negative or 0; length is negative
 * 
 * @see Rexx#substr(String, int)
 * @see Rexx#substr(String, int, int, String)
 */
public static String substr(String string, int n, int len) throws IncorrectCallException {

	return substr(string, n, len, " ");
}


/** 
 * Returns the substring of "string" that begins at the "n"th character, and is of length
 * "length", padded with "pad" if necessary.
 *<p>
 * <pre>
 *   Example:
 *
 *   <samp>Rexx.substr("Robert Jones-Jensen",11,30,"*")</samp> -&gt;
 *   "es-Jensen*********************"
 *
 *   <samp>Rexx.substr("Robert Jones-Jensen",19,10)</samp> -&gt;
 *   "n         "
 *</pre> 
 * "n" is not counted from zero; the new string always begins with character n-1 if
 * "n" is a positive integer number.
 * 
 * @param string the string to be processed
 * @param n 	 the starting location
 * @param len 	 the length to which the string is processed
 * @param pad 	 the char that will be filled in
 * 
 * @return a sub string of the original
 * 
 * @throws IncorrectCallException if n is negative or 0; length is negative or bad pad
 * 
 * @see Rexx#substr(String, int, int)
 * @see Rexx#substr(String, int)
 */
public static String substr(String string, int n, int len, String pad) throws IncorrectCallException {

	if (string == null)
		throw new IncorrectCallException("String cannot be null.");

	if (n <= 0)
		throw new IncorrectCallException("Position must be a positive integer number");

	if (len < 0)
		throw new IncorrectCallException("Length [len] must be zero or a positive integer number.");

	if ((pad == null) || (pad.length() !=1))
		throw new IncorrectCallException("Pad cannot be null or longer than one byte");

	if (len == 0)
		return "";

	int sLen = string.length();

	if (n > sLen) {
		if (len != 0)
			return Rexx.copies(pad, len);

		return "";
	}

	// REXX positions are 1-relative, Java indexes are 0-relative
	n--;

	if ((n+len) > sLen)
		return (string.substring(n, sLen) + Rexx.copies(pad, (n+len)-sLen));

	return string.substring(n, n+len);
}


/** 
 * Returns the words of "string" starting at the "n"th word.
 *<p>
 * <pre>
 *   Example:
 *
 *   <samp>Rexx.subword("WILL ROGERS",1)</samp> -&gt; "WILL ROGERS"
 *</pre> 
 * 
 * @param string	the string to be processed
 * @param n			the word specified
 * 
 * @return the words from string starting at the one specified
 * 
 * @throws IncorrectCallException if n is negative or 0
 * 
 * @see Rexx#subword(String, int, int)
 */
public static String subword(String string, int n) throws IncorrectCallException {

	return (Rexx.subword(string, n, Rexx.words(string)));
}


/** 
 * Returns the "n"th to (n+length-1)th words in "string".
 *<p>
 * <pre>
 *   Ecample:
 *
 *   <samp>Rexx.subword("WILL ROGERS", 2, 2)</samp> -&gt; "ROGERS"
 *   
 *   <samp>Rexx.subword("WILL ROGERS", 5, 2)</samp> -&gt; "" 
 *   
 *   <samp>Rexx.subword("WILL ROGERS", 2, 5)</samp> -&gt; "ROGERS"
 *   
 *   <samp>Rexx.subword("WILL ROGERS", 1)</samp>    -&gt; "WILL ROGERS"
 *</pre> 
 * 
 * @param string	the string to be processed
 * @param n 		the word specified
 * @param len 		the # words to take from the original
 * 
 * @return the word specified from string
 * 
 * @throws IncorrectCallException if n is negative or 0; length is negative
 * 
 * @see Rexx#subword(String, int)
 */
public static String subword(String string, int n, int len) throws IncorrectCallException {

	if (n <= 0)
		throw new IncorrectCallException("Position must be a positive integer number");

	if (len < 0)
		throw new IncorrectCallException("Length must be 0 or a positive integer number");

	if ((string == null) || (string.length()==0) || (len == 0))
		return "";

	StringTokenizer str = new StringTokenizer(string);

	int w = str.countTokens();

	if (n > w)
		return "";

	if (w == 1)
		return string.trim();

	int fPos = Rexx.wordindex(string, n) - 1;

	if ((len+n-1) >= w) 
		return string.substring(fPos).trim();

	int lPos = Rexx.wordindex(string, (n+len)) - 1;

	return string.substring(fPos, lPos).trim();
}

/** 
 * Rreturns the current time in hours, minutes and seconds.
 *    
 * @return the current time in hours, minutes and seconds
 *
 * @see Rexx#time(char)
 */
public static String time() {
	SimpleDateFormat df = new SimpleDateFormat("HH:mm:ss");
	return df.format(new Date());
}


/** 
 * Returns a character string representing the current time in the format specified.
 *<p>
 * <pre>
 *   Example:
 *
 *   <samp>String time = Rexx.time('C');</samp> -&gt; "3:04pm"
 *   <samp>Rexx.time('H');</samp>               -&gt; the hour of the day
 *   <samp>Rexx.time('L');</samp>               -&gt; "07:46:43.459"
 *   <samp>Rexx.time('N');</samp>               -&gt; "07:46:43"
 *</pre>  
 * 
 * @param option 	character specifying the time format to be returned
 *                  'C' (civil), 'H' (hours), 'L' (long), 'M' (minutes), 
 *                  'N' (normal), 'S' (seconds), 'R' (reset), 'E' (elapsed)
 * 
 * @return formatted time of the day
 * 
 * @throws IncorrectCallException if data format descriptor specified is invalid
 */
public static String time(char option) throws IncorrectCallException {

	int vPos;

	if ((vPos = "CHLMNSRE".indexOf(Character.toUpperCase(option))) == -1)
		throw new IncorrectCallException("Invalid time format descriptor specified");

	//Starts the stopwatch and resets or reports the elapsed time accordingly
	if (vPos == 7 || vPos == 6){
		if (!timeReset) {
			timeReset = true;
			timeElapsed = System.currentTimeMillis();
			return "0";
		} 

		if (vPos == 7)
			return String.valueOf(System.currentTimeMillis()-timeElapsed);

		String tElapsed = String.valueOf((System.currentTimeMillis()-timeElapsed));
		timeElapsed     = System.currentTimeMillis();
		return tElapsed;
	}

	switch (vPos) {
		case 0: // 'C':
				SimpleDateFormat dfr = new SimpleDateFormat("h:mma");
				return dfr.format(new Date()).toLowerCase();
		case 1: // 'H':
				dfr = new SimpleDateFormat("HH");
				return dfr.format(new Date());
		case 2: // 'L':
				dfr = new SimpleDateFormat("HH:mm:ss.SSS");
				return dfr.format(new Date());
		case 3: // 'M':
				Calendar curr_Date = Calendar.getInstance();
				return String.valueOf(curr_Date.get(Calendar.HOUR_OF_DAY)*60
									  + curr_Date.get(Calendar.MINUTE));
		case 4: // 'N':
				return Rexx.time();
		default: //case 5 'S':
				curr_Date = Calendar.getInstance();
				return String.valueOf(curr_Date.get(Calendar.HOUR_OF_DAY) *60*60
									  + curr_Date.get(Calendar.MINUTE)*60
									  + curr_Date.get(Calendar.SECOND));
	}
}


/** 
 * Returns "string" translated to upper case.
 *<p>
 * <pre>
 *   Example:
 *
 *   <samp>Rexx.translate("translate:sub3")</samp> -&gt; "TRANSLATE:SUB3"
 *</pre> 
 * 
 * @param string	the string to be translated
 * 
 * @return the string in an upper case
 */
public static String translate(String string) {

	return string.toUpperCase();
}


/** 
 * This form of translate is not supported; it always returns an empty string.
 * 
 * @param string	the string to be translated
 * @param tableo 	the translation table
 * 
 * @return an empty string
 * 
 * @see Rexx#translate(String, String, String)
 * @see Rexx#translate(String, String, String, String)
 **/
public static String translate(String string, String tableo) {
  	return "";
}


/** 
 * Every character in "string" that is found in "tablei" is translated into
 * the character at the same position in "tableo."  Characters in "string"
 * that are not in "tablei" are not translated.
 * 
 * @param string 	the string to be translated
 * @param tableo 	the table to be translated to
 * @param tablei 	the table being translated
 * 
 * @return the translated string
 *
 * @throws IncorrectCallException if the pad is invalid
 *
 * @see Rexx#translate(String, String)
 * @see Rexx#translate(String, String, String, String)
 */
public static String translate(String string, String tableo, String tablei) throws IncorrectCallException {

	return translate(string, tableo, tablei, " ");
}


/** 
 * Every character in "string" that is found in "tablei" is translated into
 * the character at the same position in "tableo."  Characters in "string"
 * that are not in "tablei" are not translated.  "tableo" is padded with "pad"
 * to the length of "tablei".
 * 
 * @param string 	the string to be translated
 * @param tableo 	the table to be translated to
 * @param tablei 	the table being translated
 * @param pad 		the char that will be filled in
 * 
 * @return the translated string
 * @throws IncorrectCallException if pad is null or longer than one byte
 *
 * @see Rexx#translate(String, String)
 * @see Rexx#translate(String, String, String)
 */
public static String translate(String string, String tableo, String tablei, String pad) throws IncorrectCallException {

	if ((pad == null) || (pad.length() != 1))
		throw new IncorrectCallException("Pad cannot be null or longer than one byte");

	if  ((string == null) || (string.length() == 0))
		return "";

	if ((tablei == null) || (tablei.length() == 0))
		return string;

	if ((tableo != null) && (tableo.length() != 0))
		tableo = Rexx.substr(tableo, 1, tablei.length(), pad);
	else
		tableo = copies(pad, tablei.length());
    
	StringBuffer tempString = new StringBuffer();
    
	for (int i=0; i <= (string.length()-1); i++) {
		String c = string.substring(i, i+1);
		int cPos;

		if ((cPos = tablei.indexOf(c)) == -1)
	  		tempString.append(c);
		else
	  		tempString.append(tableo.substring(cPos, cPos+1));
	}

	return tempString.toString();
}


/** 
 * The integer part of "number", that is, with 0 decimal places, is returned.
 * <p>
 * <pre>
 *   Example:
 *
 *   <samp>Rexx.trunc("12.3");</samp> -&gt; "12",
 *
 *   <samp>Rexx.trunc("127.09782",3);</samp> -&gt; "127.097",
 *
 *   <samp>Rexx.trunc("127.1",2);</samp> -&gt; "127.10".
 *</pre>
 * 
 * @param number 	the number to trunc
 * 
 * @return the trunc'd number
 * 
 * @throws IncorrectCallException number is an invalid number
 * 
 * @see Rexx#trunc(String, int)
 **/
public static String trunc(String number) throws IncorrectCallException {

	return trunc(number, 0);
}


/** 
 * "number" truncated to "n" decimal places is returned.
 * If "number" has fewer than "n" decimal places, zeros are added to the right
 * of the value to provide "n" decimal places in the result.
 * <p>
 * <pre>
 *   Example:
 *
 *   <samp>Rexx.trunc("12.3");</samp> -&gt; "12",
 *
 *   <samp>Rexx.trunc("127.09782",3);</samp> -&gt; "127.097",
 *
 *   <samp>Rexx.trunc("127.1",2);</samp> -&gt; "127.10".
 *</pre>
 * 
 * @param number 	the number to trunc
 * @param n 		# of decimal places to keep
 *
 * @return the trunc'd number
 * 
 * @throws IncorrectCallException number is an invalid number, n is negative
 * 
 * @see Rexx#trunc(String)
 **/
public static String trunc(String number, int n) throws IncorrectCallException {
	if (n < 0)
		throw new IncorrectCallException("Number of decimal places [n] must be 0 or a positive integer number");

	String[] dT = Rexx.datatype(number);

	if (!dT[0].equals("NUM"))
		throw new IncorrectCallException("Invalid number specified");

	if (dT[1].equals("int") || dT[1].equals("long")) { 

		if (n > 0) 
			return new String(number + "." + Rexx.copies("0", n));

		return new String(number);
	}
	String sNumber = "";

	if (dT[1].equals("float")) {
		float sFloat = 0;

		try {
			sFloat = new Float(number).floatValue();
		}
		catch (Exception e) {}

		sNumber = convertExponentToString(sFloat);
	} else {
		double sDouble = 0;

		try {
			sDouble = new Double(number).doubleValue();
		}
		catch (Exception e) {}
	
		sNumber = convertExponentToString(sDouble);
	}

	int dPos = sNumber.indexOf('.');

	if (n == 0) {
		if (dPos == -1)
			return sNumber;

		return sNumber.substring(0, dPos);
	}

	if (dPos == -1) 
		return sNumber + "." + Rexx.copies("0", n);

	// fewer decimal places than required: pad with zeros
	if ((sNumber.length() - (dPos+1)) < n)
		return Rexx.substr(sNumber, 1, dPos + 1 + n, "0");

	return sNumber.substring(0, dPos + 1 + n);
}


/** 
 * Changes the float value "number" so that it does not use exponential notation,
 * and returns the resulting string.
 * 
 * @param number 	the number to be converted
 * 
 * @return the number without exponential notation
 *
 * @see Rexx#convertExponentToString(double)
 */
private static String convertExponentToString(float number) throws IncorrectCallException {

	// through its decimal form, so 127.1f stays 127.1 rather than widening to 127.09999...
	return convertExponentToString(Double.parseDouble(Float.toString(number)));
}


/** 
 * Changes the double value "number" so that it does not use exponential notation,
 * and returns the resulting string.
 * 
 * @param number 	the number to be converted
 * 
 * @return the number without exponential notation
 *
 * @see Rexx#convertExponentToString(float)
 */

private static String convertExponentToString(double number) throws IncorrectCallException {

	Double d = new Double(number + 0.0);
	String dS = d.toString().toUpperCase();
	String sg = "+";
	int exp = 0;
	int ePos;

	if ((ePos = dS.indexOf('E')) == -1)
		return dS;

	// the sign goes before the digits and their leading zeros, e.g. -1.0E-5 is -0.000010
	if (number < 0)
		return "-" + convertExponentToString(-number);

	try {
		// Double.toString writes a positive exponent with no sign, e.g. "1.5E10"
		sg = (dS.charAt(ePos+1) == '-') ? "-" : "+";
		exp = Math.abs(Integer.parseInt(dS.substring(ePos+1)));
	}
	catch (Exception e) {}

	int dPos;

	if ((dPos = dS.indexOf('.')) == -1) {
		if (sg.equals("+"))
			return dS.substring(0, ePos) + Rexx.copies("0", exp);
		return ("0." + Rexx.copies("0", (exp - ePos)) + dS.substring(0, ePos));
	}

	// more decimals than the exponent leave a decimal point, e.g. 1.23456789E7 is 12345678.9
	if (sg.equals("+") && (exp < (ePos-dPos-1)))
		return Rexx.insert(".", Rexx.delstr(dS.substring(0, ePos), dPos+1, 1), dPos+exp);

	if (sg.equals("+"))
		return ((Rexx.delstr(dS.substring(0, ePos), dPos+1, 1)) 
			+ Rexx.copies("0", (exp - (ePos-dPos-1))));

	return ("0." + Rexx.copies("0", (exp - dPos)) + (Rexx.delstr(dS.substring(0, ePos), dPos + 1, 1)));
}


/** 
 * Returns 0 if all characters in "string" are found in "reference".
 * Otherwise "verify" returns the position of the first character in
 * "string" that is not in "reference."  Typically, your program might
 * check for valid entries in a data field.
 *<p>
 * <pre>
 *   Example:
 *
 *   <samp>Rexx.verify("AAABC" , "ABC");</samp> -&gt; 0
 *   <samp>Rexx.verify("AAAABC", "ABC");</samp> -&gt; 0
 *   <samp>Rexx.verify("ABBC" , "ABC");</samp>  -&gt; 0
 *   <samp>Rexx.verify("ADEF"   , "ABCDEFG");</samp> -&gt; 0
 *   <samp>Rexx.verify("ABCDABC" , "ABC");</samp> -&gt; 4
 *</pre>
 *   
 * @param string 	the string to be compared
 * @param reference the referencing string
 * 
 * @return the position (index) of the position where the reference is not equal
 * 
 * @see Rexx#verify(String, String, char)
 * @see Rexx#verify(String, String, char, int)
 */
public static int verify(String string, String reference) {

	return verify(string, reference, 'N', 1);
}


/** 
 * Returns 0 if all characters in "string" are found in "reference".
 * However, if 'N' is used, then "verify" returns
 * the position of the first character in "string" that is not in 
 * "reference."  Typically, your program might check for valid entries in a
 * data field.
 *<p>
 * <pre>
 *   Example:
 *
 *   <samp>Rexx.verify("AAABC" , "ABC", 'N');</samp>  -&gt; 0
 *   <samp>Rexx.verify("AAABCE", "ABC", 'N');</samp>  -&gt; 6
 *   <samp>Rexx.verify("ABBC" , "ABCD", 'N');</samp>     -&gt; 0
 *</pre>
 *   
 * @param string 	the string to be compared
 * @param reference the referencing string
 * @param option 	the option can be
 * 					'M' -- Match, meaning that the first character in
 * 							"string" that is found in "reference" is returned.
 * 					'N' -- No match, meaning that the first character in
 * 							"string" that is not found in "reference" is 
 * 							returned.
 * 							
 * @return the position (index) of the position where the reference is not equal
 * 
 * @see Rexx#verify(String, String)
 * @see Rexx#verify(String, String, char, int)
 * 
 */
public static int verify(String string, String reference, char option) {

	return verify(string, reference, option, 1);
}


/** 
 * Returns 0 if all characters in "string" are found in "reference".
 * However, if 'N' specified, then "verify" returns
 * the position of the first character in "string" that is not in 
 * "reference."  Typically, your program might check for valid entries in a
 * data field.
 *<p>
 * <pre>
 *   Example:
 *
 *   <samp>Rexx.verify("ABBDC" , "ABCD", 'M');</samp> -&gt; 1
 *   <samp>Rexx.verify("AABDC"  , "ABCD", 'M', 3);</samp> -&gt; 3
 *   <samp>Rexx.verify("ADXYZ"   , "ABCD", 'N', 3);</samp> -&gt; 3
 *   <samp>Rexx.verify("AAABCE" , "ABC", 'N', 2);</samp> -&gt; 6
 *   <samp>Rexx.verify("AAABCE" , "ABC", 'N');</samp> -&gt; 6
 *   <samp>Rexx.verify("ABBC" , "ABCD", 'N');</samp> -&gt; 0
 *</pre>
 *   
 * @param string 	the string to be compared
 * @param reference the referencing string
 * @param option 	the option can be
 * 					'M' -- Match, meaning that the first character in
 * 							"string" that is found in "reference" is returned.
 * 					'N' -- No match, meaning that the first character in
 * 							"string" that is not found in "reference" is 
 * 							returned.
 * @param start 	the location to start the search from
 * 							
 * @return the position (index) of the position where the reference is not equal
 * 
 * @throws RuntimeException if a string is null, start is not positive or the option is invalid
 * 
 * @see Rexx#verify(String, String)
 * @see Rexx#verify(String, String, char)
 * 
 */
public static int verify(String string, String reference, char option, int start) {

	if ((string == null) || (reference == null))
		throw new RuntimeException("String or reference string cannot be null");

	if (start <= 0)
		throw new RuntimeException("Starting position [start] must be a positive integer number");

	option = Character.toUpperCase(option);

	if (option != 'N' && option != 'M') 
		throw new RuntimeException("Invalid option specified");

	int strLen = string.length();

	if ((strLen == 0) || (start > strLen))
		return 0;

	int refLen = reference.length();

	if (refLen == 0)
		return option == 'M' ? 0 : start;

	if (string.equals(reference))
		return option == 'M' ? start : 0;

	start--;
    
	for (int i=start; i <= (strLen - 1); i++) {
		int charPos = reference.indexOf(string.substring(i, i+1));

		if ((charPos == -1) && option=='N')
			return (i + 1);

		if ((charPos != -1) && option=='M')
			return (i + 1);
	}

	return 0;
}


/** 
 * Return subword(string, n, 1), the "n"th word of "string".
 * 
 * @param string		the string to be processed
 * @param n				the word number
 * 
 * @return the "n"th word of the string
 */
public static String word(String string, int n) throws IncorrectCallException {

	return (Rexx.subword(string, n, 1));
}


/** 
 * Return 0 if the nth word does not exist in the string string. Otherwise, return
 * the position (index) of the first byte of the word location n.
 * 
 * @param string		the string to be processed
 * @param n				the word location to be queried
 * 
 * @return 0 if the nth word does not exist in the string string.
 * 
 * @throws IncorrectCallException if n is negative or 0
 */
public static int wordindex(String string, int n) throws IncorrectCallException {

	if (n <= 0)
		throw new IncorrectCallException("Location of the word [n] must be a positive integer number");

	if ((string == null) || (string.length() == 0))
		return 0;

	StringTokenizer str = new StringTokenizer(string);

	int wCnt = str.countTokens();

	if (n > wCnt)
		return 0;

	int ndx = 0;
	String word = "";

	// words may be separated by several blanks, so each one is found after the one before
	for (int i=1; i <= n; i++) {
		ndx += word.length();
		word = str.nextToken();
		ndx = string.indexOf(word, ndx);
	}

	ndx++;

	return ndx;
}


/** 
 * Return 0 if nth word does not exist, otherwise
 * returns length of word location n
 *
 * @throws IncorrectCallException if n is negative or 0
 * 
 * @param string		The string to be processed
 * @param n				The word number
 * 
 * @return the int length of the location n in string. 
 */
public static int wordlength(String string, int n) throws IncorrectCallException {

	if (n <= 0)
		throw new IncorrectCallException("Location of the word [n] must be a positive integer number");

	if ((string == null) || (string.length() == 0))
		return 0;

	StringTokenizer str = new StringTokenizer(string);

	int wCnt = str.countTokens();

	if (n > wCnt)
		return 0;

	if (wCnt == 1) 
		return (str.nextToken()).length();

	for (int i=1; i <= (n-1); i++)
		str.nextToken();

	return (str.nextToken()).length();
}


/** 
 * Returns the word number where "phrase" starts in "string"
 * <p>
 * <pre>
 *   Example:
 *
 *   <samp>Rexx.wordpos("michael keaton", "nobody in the world knows michael keaton");</samp> -&gt; 6
 *   <samp>Rexx.wordpos("jim carrey", "jim kerry ate french toast on tuesdays");</samp> -&gt; 0
 *</pre>
 *   
 * @param phrase 	the "substring" that is to be found in original string
 * @param string	the original string
 * 
 * @throws IncorrectCallException if the start position is invalid
 * 
 * @return the word number where "phrase" starts in "string"
 */
public static int wordpos(String phrase, String string) throws IncorrectCallException {

	return wordpos(phrase, string, 1);
}


/** 
 * Returns the word number of the word in "string" where "phrase" 
 * begins, searching from the starting word location "start."
 * <p>
 * The search phrase is checked a word at a time at each location. 
 * If found, the word number is returned, otherwise 0 is returned.
 * <p>
 * <pre>
 *   Example:
 *
 *   <samp>Rexx.wordpos("keaton", "nobody in the world knows Mr keaton", 2);</samp> --&gt; 7
 *   <samp>Rexx.wordpos("michael keaton", "nobody in the world knows michael keaton", 10);</samp> -&gt; 0
 *</pre>
 *   
 * @param phrase 	the "substring" that is to be found in original string
 * @param string	the original string
 * @param start		the starting location
 * 
 * @throws IncorrectCallException if start is negative or zero
 * 
 * @return the word number of the word in "string" where "phrase" starts
 */
public static int wordpos(String phrase, String string, int start) throws IncorrectCallException {
	
	if (start <= 0)
		throw new IncorrectCallException("Starting position [start] must be a positive integer number");

	if ((phrase == null) || (phrase.length() == 0) || (string == null) || (string.length() == 0))
		return 0;

	phrase = space(phrase, 1);
	string = space(string, 1);
    
	if (phrase.length() > string.length())
		return 0;

	if (string.indexOf(phrase) == -1)
		return 0;
    
	StringTokenizer str = new StringTokenizer(string);
    
	int w = str.countTokens();
    
	if (start > w)
		return 0;
    
	for (int i=1; i <= (start-1); i++) {
		if (str.hasMoreTokens())
			str.nextToken();
	}

	if (str.hasMoreTokens()) {
		int wCnt = start;
		StringBuffer sb = new StringBuffer(" ");

		while (str.hasMoreTokens()) {
			sb.append(str.nextToken() + " ");

			// wCnt is the phrase's last word here; step back to its first word
			if (sb.indexOf(" " + phrase + " ") != -1)
				return wCnt - Rexx.words(phrase) + 1;

			wCnt++;
		}

		return 0;
	}
		
	return 0;
}


/** 
 * Returns the number of words in the string "string"
 * <p>
 * <pre>
 *   Example:
 *
 *   <samp>Rexx.words("do be do be do");</samp> -&gt; 5
 *   <samp>Rexx.words("The quick brown fox ");</samp> -&gt; 4
 *</pre>
 *   
 * @param string	the original string
 *   
 * @return words(string), the number of words
 */
public static int words(String string) {

	StringTokenizer str = new StringTokenizer(string);
	return str.countTokens();
}


/** 
 * Returns the binary string equivalent of the hexadecimal string 
 * 'hexString'.
 * <p>
 * <pre>
 *   Example:
 *
 *   <samp>Rexx.x2b("C1");</samp> -&gt; "11000001"
 *</pre>
 *   
 * @param hexString 	the string which is to be converted
 *
 * @return x2b("C1"), binary string equivalent
 *
 * @throws IncorrectCallException if hexString is an invalid hexadecimal number 
 */
public static String x2b(String hexString) throws IncorrectCallException {

	if (!Rexx.datatype(hexString, 'X'))
		throw new IncorrectCallException("Invalid hexadecimal number specified");

	if (hexString.length()==0)
		return "";

	hexString = (Rexx.space(hexString, 0)).toUpperCase();

	String bits  = "0000 0001 0010 0011 0100 0101 0110 0111 1000 1001 1010 1011 1100 1101 1110 1111";
	String alpha = "0123456789ABCDEF";

	StringBuffer bin = new StringBuffer();
	int h_Len = hexString.length()-1;

	for (int i=0;i<=h_Len; i++) {
		int ndx = alpha.indexOf(hexString.substring(i, i+1)) * 5;
		bin.append(bits.substring(ndx, ndx+4));
	}
    
	return bin.toString();
}


/** 
 * Returns the decimal equivalent of the hexadecimal string 
 * 'hexString'.
 *<p>
 * <pre>
 *   Example:
 *
 *   <samp>Rexx.x2d("D4");</samp> -&gt; 212
 *</pre>
 *        
 * @param hexString		the value to be converted
 * 
 * @return the decimal equivalent of the original
 * 
 * @throws IncorrectCallException if hexString is an invalid hexadecimal number
 */
public static long x2d(String hexString) throws IncorrectCallException {

	if (!Rexx.datatype(hexString, 'X'))
		throw new IncorrectCallException("Invalid hexadecimal number specified");

	if (hexString.length()==0)
		return 0L;

	hexString = (Rexx.space(hexString, 0)).toUpperCase();

	long dec  = 0;
	int h_Len = hexString.length()-1;
	String alpha = "0123456789ABCDEF";

	for (int i=0; i <= h_Len; i++) 
		dec += (Math.pow(16, (h_Len - i))) * alpha.indexOf(hexString.substring(i, i+1));

	return dec;
}


/** 
 * Returns the decimal equivalent of the hexadecimal string 
 * 'hexString', interpreted as a signed number of "n" hexadecimal digits.
 *<p>
 * <pre>
 *   Example:
 *
 *   <samp>Rexx.x2d("FF", 2);</samp> -&gt; -1
 *
 *   <samp>Rexx.x2d("FFFFFF00", 8);</samp> -&gt; -256
 *</pre>
 *        
 * @param hexString 	the value to be converted
 * @param n 			the number of hexadecimal digits
 * 
 * @return the decimal equivalent of the original
 * 
 * @throws IncorrectCallException if hexString is an invalid hexadecimal number; n is negative
 */
public static long x2d(String hexString, int n) throws IncorrectCallException {

	if (!Rexx.datatype(hexString, 'X'))
		throw new IncorrectCallException("Invalid hexadecimal number specified");

	if (n < 0)
		throw new IncorrectCallException("Length must be 0 or a positive integer number");

	if (hexString.length()==0 || n == 0)
		return 0L;

	hexString = Rexx.right((Rexx.space(hexString, 0)).toUpperCase(), n, "0");

	long dec = x2d(hexString);
	long high_Bit = (long)(8 * Math.pow(16, n - 1));

	// this line below is catching negative number representation
	if ((dec & high_Bit) == high_Bit) {
		long maxFF = 0;
		int j=hexString.length();

		for (int i=0; i < j; i++)
			maxFF += Math.pow(16, i);

		return (((dec ^ (15 * maxFF)) + 1L) * -1L);
	} 

	return dec;
}


// used with time elapsed function
private static boolean timeReset = false;
private static long timeElapsed = 0;

// the stack used by queue, push and pull
private static Node stackHead    = null;
private static Node stackTail    = null;
private static int  numberOfStackItems = 0;

// standard input as pull last read it, and the reader kept over it
private static InputStream    stdin       = null;
private static BufferedReader stdinReader = null;

private static Random randomNumber = new Random();
  
}
