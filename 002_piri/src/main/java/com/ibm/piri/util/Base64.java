package com.ibm.piri.util;

/**
 * Base64 encoding and decoding (RFC 2045), handed to java.util.Base64.
 */
public class Base64 {

	/**
	 * Only static methods; no instances.
	 */
	private Base64() {
	}

	/**
	 * Encodes bytes as Base64.
	 *
	 * @param data      The bytes to encode.
	 * @param splitLines true for MIME output split into lines of 76 characters, false for one line.
	 * @return String The Base64 text.
	 */
	public static String encode(byte[] data, boolean splitLines) {
		// The MIME encoder separates lines with CRLF and adds no line break after the last line.
		return (splitLines ? java.util.Base64.getMimeEncoder() : java.util.Base64.getEncoder()).encodeToString(data);
	}

	/**
	 * Decodes Base64 text; line breaks and other characters outside the alphabet are skipped.
	 *
	 * @param data The Base64 text.
	 * @return byte[] The decoded bytes.
	 */
	public static byte[] decode(String data) {
		return java.util.Base64.getMimeDecoder().decode(data);
	}
}
