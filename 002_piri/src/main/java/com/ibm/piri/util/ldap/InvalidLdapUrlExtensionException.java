package com.ibm.piri.util.ldap;

/**
 * This exception is thrown to indicate an invalid LDAP URL extension.
 *
 */
public class InvalidLdapUrlExtensionException extends Exception {

	/**
	 * Exception is Serializable; keep this ID fixed so that previously serialized instances still
	 * deserialize.
	 */
	private static final long serialVersionUID = 2761597418207214805L;
	
	/**
	 * Constructs an <code>InvalidLdapUrlExtensionException</code>
	 * with no detail message.
	 */
	public InvalidLdapUrlExtensionException() {
		super();
	}

	/**
	 * Constructs an <code>InvalidLdapUrlExtensionException</code>
	 * with the specified detail message.
	 *
	 * @param   message   the detail message.
	 */
	public InvalidLdapUrlExtensionException(String message) {
		super(message);
	}
	
	/**
	 * Constructs an <code>InvalidLdapUrlExtensionException</code> with the specified cause.
	 *
	 * @param  cause the cause (which is saved for later retrieval by the
	 *         {@link Throwable#getCause()} method).  (A <tt>null</tt> value is
	 *         permitted, and indicates that the cause is nonexistent or
	 *         unknown.)
	 */
	public InvalidLdapUrlExtensionException(Throwable cause) {
		// Through Exception(Throwable), the message becomes the cause's toString(), or null when
		// the cause is null.
		super(cause);
	}
    
	/**
	 * Constructs an <code>InvalidLdapUrlExtensionException</code> with the specified detail
	 * message and cause.
	 *
	 * <p> Note that the detail message associated with <code>cause</code> is
	 * <i>not</i> automatically incorporated into this exception's detail
	 * message.
	 *
	 * @param  message
	 *         The detail message (which is saved for later retrieval
	 *         by the {@link Throwable#getMessage()} method)
	 *
	 * @param  cause
	 *         The cause (which is saved for later retrieval by the
	 *         {@link Throwable#getCause()} method).  (A <tt>null</tt> value
	 *         is permitted, and indicates that the cause is nonexistent or
	 *         unknown.)
	 */
	public InvalidLdapUrlExtensionException(String message, Throwable cause) {
		// The message is used as given and the cause is kept separately, so the cause text must be
		// added to the message explicitly if it is wanted there.
		super(message, cause);
	}
}
