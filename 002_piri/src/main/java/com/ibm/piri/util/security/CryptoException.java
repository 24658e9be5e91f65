package com.ibm.piri.util.security;

/**
 * The Exception that indicates a problem with a cryptographic operation
 */
public class CryptoException extends Exception {
  //_____________________________________________________________________________

  /** serialVersionUID */
  private static final 
    long serialVersionUID = 1L;

  //_____________________________________________________________________________

  /**
   * Constructor
   * @param msg the error message
   */
  public CryptoException(String msg) {
    // Without a cause; getCause() returns null.
    super(msg);
  }

  //_____________________________________________________________________________

  /**
   * Constructor
   * @param msg the error message
   * @param cause the root cause of the exception
   */
  public CryptoException(String msg, Throwable cause) {
    // Keeps the underlying failure as the cause so its stack trace prints along with this one.
    super(msg, cause);
  }
} // end class CryptoException
//_______________________________________________________________________________
