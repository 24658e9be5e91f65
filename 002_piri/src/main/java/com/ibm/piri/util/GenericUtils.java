/*
 * Static helpers for text conversion and checks used across the package: hex dumps of bytes, date
 * and ISO 8601 formatting, removal of line breaks, timestamped console output, fixed-width text
 * splitting, XML and JSON escaping and byte-level "safe" tests, and lenient number parsing with
 * defaults. No method keeps state; each call builds its own formatters and buffers. Overloads with
 * fewer arguments pass null, "UTF-8" or true to the fullest form, so only that form holds the
 * logic.
 */
package com.ibm.piri.util;

import com.ibm.piri.util.rexx.Rexx;

import java.io.CharArrayWriter;
import java.io.IOException;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.text.DateFormat;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Properties;
import java.util.StringTokenizer;

public class GenericUtils {

	/**
	 * Every member is static, so the class is never instantiated.
	 */
	private GenericUtils() {
	}

	/**
	 * Byte values that the isXmlSafe and isJsonSafe scans compare against; they are ASCII control
	 * and punctuation codes.
	 */
	public static final byte ASCII_NUL           = 0;
	public static final byte ASCII_CR            = 13;
	public static final byte ASCII_LF            = 10;
	public static final char NEWLINE             = '\n';
	public static final byte ASCII_TAB           = 9;
	public static final byte ASCII_US            = 31;
	public static final byte ASCII_SPACE         = 32;
	public static final byte ASCII_QUOTE         = 34;
	public static final byte ASCII_SOLIDUS       = 47;
	public static final byte ASCII_COLON         = 58;
	public static final byte ASCII_LT            = 60;
	public static final byte ASCII_REVERSE_SOLIDUS = 92;
	public static final byte ASCII_DEL           = 127;

	public static String getTimestamp(final String dtFormat) {
		return getCurrentTimestamp(dtFormat);
	}

	/**
	 * Passing a null zone leaves the formatter on the JVM default time zone.
	 */
	public static String getCurrentTimestamp(final String format) {
		return getCurrentTimestamp(format, null);
	}

	/**
	 * Renders each byte as two lowercase hex digits, with the delimiter between bytes but not
	 * after the last one; a null or empty array gives "" and a null delimiter means none. Example:
	 * {10, -1} with ":" gives "0a:ff".
	 */
	public static String getHexString(final byte[] b, final String del) {
		final StringBuffer sb = new StringBuffer();
		final String delim = del == null ? "" : del;

		if(b != null && b.length > 0) {
			for(int i = 0, n = b.length - 1; i <= n; i++) {
				// Masking with 0xFF turns a negative byte into 0..255 before conversion; without
				// it, -1 would print as "ffffffff".
				final String xd = Integer.toHexString(0xFF & b[i]);
				if(xd.length() == 1)
					sb.append("0");
				sb.append(xd);
				if(i != n) sb.append(delim);
			}
		}

		return(sb.toString());
	}

	public static String getHexChar(final byte b) {
		return(GenericUtils.getHexString(new byte[]{b}, null));
	}

	public static String getCurrentTimestamp(final String format, final String timeZone) {
		return(formatDate(new java.util.Date(), format, timeZone));
	}
	public static String formatDate(final java.util.Date date, final String format) {
		return(formatDate(date, format, null));
	}
	/**
	 * An unknown zone ID is not rejected: TimeZone.getTimeZone falls back to GMT.
	 */
	public static String formatDate(final java.util.Date date, final String format, final String timeZone) {
		final SimpleDateFormat sdf = new SimpleDateFormat(format);
		if(timeZone != null) {
			sdf.setTimeZone(java.util.TimeZone.getTimeZone(timeZone));
		}
		return(sdf.format(date));
	}

	/**
	 * Reparses a date string from one pattern into another; note the order is input pattern,
	 * output pattern, then the value. Text that does not match the input pattern gives null
	 * instead of an exception.
	 */
	public static String formatDate(final String dateFormatIn, final String dateFormatOut, final String date) {
		final SimpleDateFormat sdfIn = new SimpleDateFormat(dateFormatIn);
		final SimpleDateFormat sdfOut = new SimpleDateFormat(dateFormatOut);
		try {
			return(sdfOut.format(sdfIn.parse(date)));
		}
		catch(final java.text.ParseException pex) {
			return(null);
		}
	}

	public static String getISO8601TimeOffset(long zoneOffset) {
		// The sign is taken from the whole offset, so -30 minutes prints as "-00:30". Both fields
		// are printed without a sign.
		final MessageFormat iso8601Offset = new MessageFormat("{2}{0,number,00}:{1,number,00}");

		zoneOffset /= 60000;        //convert to minutes

		// Example: -5400000 ms is -90 minutes, so hourOffset is -1 and minuteOffset -30; both are
		// printed as positive numbers with the sign "-", giving "-01:30".
		final int hourOffset = (int)(zoneOffset / 60);
		int minuteOffset = (int)(zoneOffset % 60);

		if(minuteOffset < 0)
			minuteOffset = -minuteOffset;

		return(iso8601Offset.format(new Object[]{new Integer(Math.abs(hourOffset)), new Integer(minuteOffset),
				zoneOffset < 0 ? "-" : "+"}));
	}

	/**
	 * Builds local date and time with milliseconds in the calendar's own zone, followed by its
	 * offset, such as "+05:30".
	 */
	public static String getISO8601(final Calendar cal) {
		final MessageFormat iso8601 = new MessageFormat("{0,time}{1}");
		final DateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
		df.setTimeZone(cal.getTimeZone());
		iso8601.setFormat(0, df);

		// The offset adds DST, so a zone at +01:00 in summer time reports "+02:00".
		final long tzOffset = cal.get(Calendar.ZONE_OFFSET) + cal.get(Calendar.DST_OFFSET);
		return(iso8601.format(new Object[]{cal.getTime(), getISO8601TimeOffset(tzOffset)}));
	}

	/**
	 * Removes every '\n' and then every '\r' from the text instead of replacing them with spaces,
	 * so "a\r\nb" becomes "ab". StringTokenizer skips empty tokens, so runs of breaks leave
	 * nothing behind.
	 */
	public static String join(final String s) {
		if(s == null) return(null);

		final CharArrayWriter caw = new CharArrayWriter();
		StringTokenizer st = new StringTokenizer(s, "\n");
		try {
			while(st.hasMoreTokens()) {
				caw.write(st.nextToken());
			}

			st = new StringTokenizer(caw.toString(), "\r");
			caw.reset();
			while(st.hasMoreTokens()) {
				caw.write(st.nextToken());
			}
		}
		catch(final IOException ioe) {}

		return(caw.toString());
	}

	public static void displayStdErr(final Object msg) {
		displayStd(System.err, msg, true);
	}

	public static void displayStdErr(final Object msg, final boolean displayTimestamp) {
		displayStd(System.err, msg, displayTimestamp);
	}

	public static void displayStdOut(final Object msg) {
		displayStd(System.out, msg, true);
	}

	public static void displayStdOut(final Object msg, final boolean displayTimestamp) {
		displayStd(System.out, msg, displayTimestamp);
	}

	public static void displayStd(final PrintStream ps, final Object msg) {
		displayStd(ps, msg, true);
	}

	/**
	 * A null message prints nothing. With timestamps on, each line gets its own "yyyyMMdd.HH:mm:ss
	 * " prefix, and each line takes a fresh clock reading.
	 */
	public static void displayStd(final PrintStream ps, final Object msg,
			final boolean displayTimestamp) {
		if(msg != null) {
			String strMsg;
			if(msg instanceof String) {
				strMsg = (String)msg;
			}
			else
				strMsg = msg.toString();

			if(displayTimestamp) {
				// Splitting with StringTokenizer drops empty lines, so "a\n\nb" prints two lines;
				// without timestamps the text prints unchanged.
				final StringTokenizer st = new StringTokenizer(strMsg, "\n");
				final StringBuffer sb = new StringBuffer();
				while(st.hasMoreTokens()) {
					sb.append(GenericUtils.getCurrentTimestamp("yyyyMMdd.HH:mm:ss")).append(" ").append(st.nextToken()).append("\n");
				}
				ps.print(sb.toString());
			}
			else
				ps.println(strMsg);
		}
	}

	/**
	 * Cuts at exact character counts, not at word boundaries.
	 */
	public static String wrapText(final String text, final int len) {
		return (splitBySize(text, len));
	}

	public static boolean isXmlSafe(final Object o) throws UnsupportedEncodingException {
		return(isXmlSafe(o, "UTF-8"));
	}
	/**
	 * A byte array is tested as it is; any other object is tested through its String form encoded
	 * with the given charset, and a null or blank charset means UTF-8. A null object counts as
	 * safe.
	 */
	public static boolean isXmlSafe(final Object o, final String charSet) throws UnsupportedEncodingException {
		if(o != null) {
			if(o instanceof byte [])
				return(isXmlSafe((byte [])o));
			else {
				String s;
				if(o instanceof String)
					s = (String)o;
				else
					s = o.toString();

				return(isXmlSafe(s.getBytes(charSet != null && ! "".equals(charSet.trim()) ? charSet : "UTF-8")));
			}
		}
		return(true);
	}

	/**
	 * Rejects control bytes 0 through 31 other than tab, LF and CR, and rejects DEL. Java bytes
	 * are signed, so bytes 0x80 and above are negative and pass this test.
	 */
	public static boolean isXmlSafe(final byte [] b) {
		if(b != null) {
			for(int i = 0; i < b.length; i++) {
				if(b[i] >= ASCII_NUL && b[i] <= ASCII_US) {
					if(b[i] != ASCII_TAB && b[i] != ASCII_LF && b[i] != ASCII_CR)
						return(false);
				}
				else if(b[i] == ASCII_DEL)
					return(false);
			}

			return(true);
		}

		return(true);
	}

	public static boolean isJsonSafe(final Object o) throws UnsupportedEncodingException {
		return(isJsonSafe(o, "UTF-8"));
	}
	public static boolean isJsonSafe(final Object o, final String charSet) throws UnsupportedEncodingException {
		if(o != null) {
			if(o instanceof byte [])
				return(isJsonSafe((byte [])o));
			else {
				String s;
				if(o instanceof String)
					s = (String)o;
				else
					s = o.toString();

				return(isJsonSafe(s.getBytes(charSet != null && ! "".equals(charSet.trim()) ? charSet : "UTF-8")));
			}
		}
		return(true);
	}

	public static boolean isJsonSafe(final byte [] b) {
		if(b != null) {
			for(int i = 0; i < b.length; i++) {
				// Because bytes are signed, every byte 0x80 or above is below ASCII_SPACE here, so
				// any non-ASCII character in UTF-8 makes the result false, along with controls,
				// '"', '/' and '\'.
				if(b[i] < ASCII_SPACE || b[i] == ASCII_QUOTE || b[i] == ASCII_SOLIDUS || b[i] == ASCII_REVERSE_SOLIDUS)
					return(false);
			}

			return(true);
		}

		return(true);
	}

	/**
	 * A null argument returns null.
	 */
	public static String xmlEscape(String text) {
		if(text != null) {
			// '&' first so the entities added below are not escaped again
			text = Rexx.changestr("&", text, "&amp;");
			text = Rexx.changestr("<", text, "&lt;");
			text = Rexx.changestr(">", text, "&gt;");
			text = Rexx.changestr("\'", text, "&apos;");
			text = Rexx.changestr("\"", text, "&quot;");
			return(text);
		}
		return(null);
	}

	public static String jsonEscape(final String text) {
		if(text != null && text.length() > 0) {
			final int textLen = text.length();
			final StringBuilder sb = new StringBuilder(textLen + 4);
			char currentC = 0, previousC;

			for(int i = 0; i < textLen; i++) {
				previousC = currentC;
				currentC = text.charAt(i);
				switch(currentC) {
				case '"':
				case '\\':
					sb.append('\\').append(currentC);
					break;
				case '/':
					// Only a '/' that follows '<' is escaped, so "</" becomes "<\/" and other
					// slashes stay as they are.
					if(previousC == '<') sb.append('\\');
					sb.append(currentC);
					break;
				case '\b':
					sb.append("\\b");
					break;
				case '\t':
					sb.append("\\t");
					break;
				case '\n':
					sb.append("\\n");
					break;
				case '\f':
					sb.append("\\f");
					break;
				case '\r':
					sb.append("\\r");
					break;
				default:
					// Escaped ranges are the remaining controls below space, U+0080 to U+009F and
					// U+2000 to U+20FF; these ranges include the line and paragraph separators
					// U+2028 and U+2029.
					if (currentC < ' ' || (currentC >= '\u0080' && currentC < '\u00a0')
							|| (currentC >= '\u2000' && currentC < '\u2100')) {
						sb.append("\\u");
						final String hexString = Integer.toHexString(currentC).toUpperCase();
						sb.append("0000", 0, 4 - hexString.length());
						sb.append(hexString);
					} else {
						sb.append(currentC);
					}
				}
			}
			return(sb.toString());
		}

		return(text);
	}

	/**
	 * Integer codes naming output formats; nothing in this class reads them.
	 */
	public static final class Format {
		private Format () {}

		public static final int LDIF        = 0;
		public static final int XML         = 1;
		public static final int DSML        = 2;
		public static final int HTML        = 3;
		public static final int JSON        = 4;
		public static final int TEXT        = 5;
		public static final int CSV         = 6;
	}

	/**
	 * Reports whether Integer.parseInt accepts the text; null, blank, or a value outside the int
	 * range such as "2147483648" gives false.
	 */
	public static boolean isInteger(final String string) {
		if(string != null) {
			try {
				Integer.parseInt(string);
				return(true);
			}
			catch(final NumberFormatException nfe) {
				return(false);
			}
		}
		return(false);
	}

	public static boolean isLong(final String string) {
		if(string != null) {
			try {
				Long.parseLong(string);
				return(true);
			}
			catch(final NumberFormatException nfe) {
				return(false);
			}
		}
		return(false);
	}

	/**
	 * Float.parseFloat also accepts forms such as "NaN", "Infinity", "1e3" and a trailing 'f' or
	 * 'd', and it trims surrounding whitespace, so those count as floats.
	 */
	public static boolean isFloat(final String string) {
		if(string != null) {
			try {
				Float.parseFloat(string);
				return(true);
			}
			catch(final NumberFormatException nfe) {
				return(false);
			}
		}
		return(false);
	}

	public static boolean isDouble(final String string) {
		if(string != null) {
			try {
				Double.parseDouble(string);
				return(true);
			}
			catch(final NumberFormatException nfe) {
				return(false);
			}
		}
		return(false);
	}

	public static int string2Integer(final String string, final int defaultValue) {
		return(string2Integer(string, 10, defaultValue));
	}

	/**
	 * Parses in the given radix, so ("ff", 16, 0) gives 255; a "0x" prefix, an out-of-range value
	 * or null gives the default.
	 */
	public static int string2Integer(final String string, final int radix, final int defaultValue) {
		if(string != null) {
			try {
				return(Integer.parseInt(string, radix));
			}
			catch(final NumberFormatException nfe) {
				return(defaultValue);
			}
		}
		return(defaultValue);
	}


	public static long string2Long(final String string, final long defaultValue) {
		return(string2Long(string, 10, defaultValue));
	}

	public static long string2Long(final String string, final int radix, final long defaultValue) {
		if(string != null) {
			try {
				return(Long.parseLong(string, radix));
			}
			catch(final NumberFormatException nfe) {
				return(defaultValue);
			}
		}

		return(defaultValue);
	}

	public static double string2Double(final String string, final double defaultValue) {
		if(string != null) {
			try {
				return(Double.parseDouble(string));
			}
			catch(final NumberFormatException nfe) {
				return(defaultValue);
			}
		}
		return(defaultValue);
	}

	public static float string2Float(final String string, final float defaultValue) {
		if(string != null) {
			try {
				return(Float.parseFloat(string));
			}
			catch(final NumberFormatException nfe) {
				return(defaultValue);
			}
		}
		return(defaultValue);
	}

	public static String getProperty(final Properties props, final String propName,
			final String defaultValue, final boolean checkSystemProps) {
		String propValue = defaultValue;

		// Without a usable name the default is returned; without a properties object, system
		// properties are consulted if asked.
		if(props == null || propName == null || propName.trim().equals("")) {
			if(checkSystemProps && propName != null && !propName.trim().equals("")) {
				propValue = System.getProperty(propName, defaultValue);
			}
		}
		else {
			// When the properties hold the key, system properties are not consulted even if
			// checkSystemProps is true.
			if(props.containsKey(propName)) {
				propValue = props.getProperty(propName, defaultValue);
			}
			else if(checkSystemProps) {
				propValue = System.getProperty(propName, defaultValue);
			}
		}

		return(propValue);
	}

	/**
	 * Appends a newline after every chunk, including the last. Example: ("abcdefg", 3) gives
	 * "abc\ndef\ng\n"; "" gives "" and null gives null.
	 */
	public static String splitBySize(final String text, final int size) {
		if(text != null) {
			final StringBuilder sb = new StringBuilder();
			for(int start = 0; start < text.length(); start += size) {
				sb.append(text.substring(start, Math.min(text.length(), start + size))).append(NEWLINE);
			}
			return(sb.toString());
		}

		return(null);
	}

}
