package com.ibm.piri.util.security;

/**
 * The Exception that indicates a problem with managing a key pair, key store,
 * trust store, or cryptographic operation
 */
public class KeyUtilsException extends Exception {
  //_____________________________________________________________________________

  /** serialVersionUID */
  private static final 
    long serialVersionUID = 1L;

//_____________________________________________________________________________

  /**
   * Constructor
   */
  public KeyUtilsException() {
  }
  
  //_____________________________________________________________________________

  /**
   * Constructor
   * @param msg the error message
   */
  public KeyUtilsException(String msg) {
    super(msg);
  }

  //_____________________________________________________________________________

  /**
   * Constructor
   * @param msg the error message
   * @param cause the root cause of the exception
   */
  public KeyUtilsException(String msg, Throwable cause) {
    // The message and the root cause are both kept, so the cause's stack trace stays available.
    super(msg, cause);
  }

  //_____________________________________________________________________________

  /**
   * Constructor
   * @param cause the root cause of the exception
   */
  public KeyUtilsException(Throwable cause) {
    // With only a cause, getMessage returns the cause's toString(), or null when the cause is
    // null.
    super(cause);
  }
} // end class KeyUtilsException
//_______________________________________________________________________________
