package com.ibm.piri.util.ldap;

/**
 * Represents an attribute value and specifies flags indicating if the attribute value is
 * Base64-encoded and if the attribute value is supposed to be a binary value.
 * 
 * @see GenericLdapUtils
 */
public class AttributeValue {

	/** The attribute value */
	private String attrValue;
	
	/** Flag indicating whether the attribute value is Base64-encoded */
	private boolean base64Flag;
	
	/** Flag indicating whether the attribute value is supposed to be a binary value */
	private boolean binaryFlag;
	
	/**
	 * Creates an AttributeValue object 
	 * 
	 * @param attrValue The attribute value
	 * @param base64Flag Flag indicating whether the attribute value is Base64-encoded
	 * @param binaryFlag Flag indicating whether the attribute value is supposed to be a
	 * binary value
	 */
	public AttributeValue(String attrValue, boolean base64Flag, boolean binaryFlag) {
		
		// The value is stored as given; when the Base64 flag is set it holds the encoded text, not
		// the original data.
		this.attrValue = attrValue;
		this.base64Flag = base64Flag;
		this.binaryFlag = binaryFlag;
	}
	
	/**
	 * Gets the attribute value
	 * 
	 * @return The attribute value
	 */
	public String getValue() {
		return attrValue;
	}
	
	/**
	 * Determines whether the attribute value is Base64-encoded
	 * 
	 * @return <code>true</code> if the attribute value is Base64-encoded, <code>false</code>
	 * otherwise.
	 */
	public boolean isBase64Encoded() {
		// True means callers must Base64-decode getValue() to recover the original bytes.
		return base64Flag;
	}
	
	/**
	 * Determines whether the attribute value is supposed to be a binary value
	 * 
	 * @return <code>true</code> if the attribute value is supposed to be a binary value,
	 * <code>false</code> otherwise.
	 */
	public boolean isBinary() {
		// This records whether the attribute type was classed as binary, even when the value
		// itself was not Base64-encoded.
		return binaryFlag;
	}
}
