package com.ibm.piri.util.ldap;

/**
 * Holds information regarding how to handle an attribute value. Attribute value controls hold
 * the following pieces of information:
 * 
 * <ul>
 * <li>Character set used to convert attribute values not received as Java String objects
 * (defaults to UTF-8 if none is specified).</li>
 * <li>Flag values indicating how to determine whether attribute values are to be
 * Base64-encoded.</li>
 * </ul>
 * 
 * @see GenericLdapUtils
 */
public class AttributeValueControls implements Cloneable {

	/**
	 * Creates an AttributeValueControls object with the default character set (UTF-8)
	 * and a value of zero (0) for flags.
	 * 
	 * @see AttributeValueControls#setCharSet(String)
	 */
	public AttributeValueControls() {
	}
	
	/**
	 * Creates an AttributeValueControls object with specified character set and specified
	 * flag values for Base64-encoding controls. If a null or empty character set
	 * is supplied, the default character set (UTF-8) is used.
	 * 
	 * @param charSet Character set to convert attribute values not received as Java String
	 * objects into a String. If null or an empty string is specified, the default UTF-8
	 * character set is used.
	 * @param flags Flag values used by <code>GenericLdapUtils.createAttributeValue()</code>
	 * to decide which values are to be Base64-encoded. The flag values can be bit OR'd
	 * to specify multiple values. The flags and their meanings are:
	 * 
	 * <ul>
	 * <li><code>0x04</code>: Base64-encode the attribute value if it is not LDIF safe.</li>
	 * <li><code>0x08</code>: Always Base64-encode the attribute value.</li>
	 * </ul>
	 * 
	 * @see GenericLdapUtils
	 */
	public AttributeValueControls(String charSet, int flags) {

		// A blank or whitespace-only name is ignored, so the field keeps its UTF-8 default rather
		// than becoming empty.
		if (charSet != null && !charSet.trim().equals("")) {
			this.charSet = charSet;
		}

		// Flags are stored without checking, so bits other than 0x04 and 0x08 are kept as given.
		this.flags = flags;
	}
	
	/**
	 * Sets the flags used to determine whether an attribute value is to be Base64-encoded.
	 *  
	 * @param flags Flags used to determine whether an attribute value is to be
	 * Base64-encoded.
	 */
	public void setFlags(int flags) {
		this.flags = flags;
	}
	
	/**
	 * Sets the character set to convert attribute values not received as Java String
	 * objects into a String using the specified character set.
	 * 
	 * @param charSet Character set to convert attribute values not received as a Java
	 * String object into a Java String. If null or an empty string is specified, the
	 * current setting is kept.
	 */
	public void setCharSet(String charSet) {

		// A null or blank argument leaves the current character set unchanged, so this cannot undo
		// dispose().
		if (charSet != null && !charSet.trim().equals("")) {
			this.charSet = charSet;
		} 
	}
	
	/**
	 * Gets the flags used to determine whether an attribute value is to be Base64-encoded.
	 * 
	 * @return The flags used to determine whether an attribute value is to be Base64-encoded.
	 */
	public int getFlags() {
		return flags;
	}
	
	/**
	 * Gets the character set to convert attribute values not received as Java String
	 * objects into a String using the specified character set.
	 * 
	 * @return The character set to convert attribute values not received as Java String
	 * objects into a String. The default value is UTF-8; it is null after
	 * <code>dispose()</code> has been called.
	 */
	public String getCharSet() {
		return charSet;
	}
	
	/**
	 * Releases resources used by this AttributeValueControl object. The character set is
	 * set to null, but the flags are not reset to zero.
	 */
	public void dispose() {
		// After this call getCharSet() returns null, and callers passing it on get the platform
		// default charset instead of UTF-8.
		charSet = null;
	}
	
	/**
	 * Creates a copy of this object with the same attribute value flags and character set
	 * 
	 * @see java.lang.Object#clone()
	 */
	@Override
	public Object clone() {
		// The copy goes through the constructor, so a disposed object (null character set) is
		// cloned with UTF-8 rather than null.
		return new AttributeValueControls(charSet, flags);
	}
	
	/**
	 * Returns an String representation of this AttributeValueControls object.
	 * 
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		
		StringBuffer sb = new StringBuffer();
		
		sb.append("{ charset=").append(charSet).append("; flags=0x");
		
		// Only the low byte is shown, so a flags value of 0x10C prints as 0x0c.
		String xd = Integer.toHexString(0x000000FF & flags);
		
		// A single hex digit is padded so that a value such as 8 prints as 0x08.
		if (xd.length() == 1) {
			/* Pad code to two digits */
			sb.append("0");
		}
		
		sb.append(xd);
		
		sb.append(" }");
		
		return sb.toString();
	}

	/** The character set to use for attributes not received as a Java String */
	private String charSet = "UTF-8";
	/** The flags to use for determining whether to convert attribute values to Base64 */
	private int flags = 0;
}
