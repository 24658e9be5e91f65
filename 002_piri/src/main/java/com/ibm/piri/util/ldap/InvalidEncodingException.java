package com.ibm.piri.util.ldap;

import javax.naming.NamingException;

/**
 * InvalidEncodingException indicates that the attribute value supplied
 * could not be encoded properly. A reason detailing why the value could not
 * be properly encoded may be provided in the exception message.
 *
 */
public class InvalidEncodingException extends NamingException {
  
	/**
	 * Serializable through NamingException; changing this ID breaks deserialization of instances
	 * stored earlier.
	 */
	private static final long serialVersionUID = 1L;
	
	/**
	 * Create a new InvalidEncodingException without an explanation.
	 */
	public InvalidEncodingException() {
		super();
	}
	
	/**
	 * Create a new InvalidEncodingException with an explanation as to
	 * why the submitted value could not be properly encoded.
	 *
	 * @param  explanation Additional detail about this exception. May be null.
	 */
	public InvalidEncodingException(String explanation) {
		// The explanation becomes the NamingException message, and it may be null.
		super(explanation);
	}
}
