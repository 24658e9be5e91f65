package com.ibm.piri.util.security.cert;

/**
 * <p>Signals a failure while verifying a certificate.</p>
 */
public class CertificateVerificationException
extends Exception {

  /**
   * <p>Creates exception without a reason message.
   * </p>
   */
  public CertificateVerificationException() {
    super();
  }

  /**
   * <p>Creates exception with a specific reason message.
   * </p>
   * @param msg the reason message.
   */
  public CertificateVerificationException(
      final String msg ) {
    super( msg );
  }

  /**
   * <p>Creates exception with a specific reason message and a
   * <code>Throwable</code> instance that caused the exception
   * to be thrown.
   * </p>
   * @param msg the reason message.
   * @param cause the exception that caused this exception to be thrown.
   */
  public CertificateVerificationException(
      final String msg,
      final Throwable cause ) {
    // Keeping the cause lets getCause() and the stack trace show the underlying failure.
    super( msg, cause );
  }

  /**
   * <p>Creates exception with a specific exception that caused this exception to be thrown.
   * </p>
   * @param cause the exception that caused this exception to be thrown.
   */
  public CertificateVerificationException(
      final Throwable cause ) {
    super( cause );
  }

  /**
   * A fixed serialVersionUID keeps serialized instances readable across builds as long as the
   * fields stay the same.
   */
  private final static long serialVersionUID = 1L;

}
