package com.ibm.piri.util.security;

/**
 * A trust or key store wrapper used with the Crypto class and TLS/SSL protocol
 */
public class KeyStoreFile {
  //_____________________________________________________________________________

  /**
   * Constructor
   * @param name the name of the key store file
   * @param password the password for accessing the key store file
   * @throws KeyUtilsException if either the key store file name or password is missing
   * @see #KeyStoreFile(String, String, String, String)
   */
  public KeyStoreFile(String name, String password) throws KeyUtilsException {
    // Type falls back to "JKS" and provider to "IBMJCE".
    this(name, password, null, null);
  } // end KeyStoreFile()

  //_____________________________________________________________________________

  /**
   * Constructor
   * @param name the name of the key store file
   * @param password the password for accessing the key store file
   * @param type the key store type or format, i.e. JKS, PKCS12
   * @throws KeyUtilsException if either the key store file name or password is missing
   * @see #KeyStoreFile(String, String, String, String)
   */
  public KeyStoreFile(String name, String password, String type) throws KeyUtilsException {
    this(name, password, type, null);
  } // end KeyStoreFile()

  //_____________________________________________________________________________

  /**
   * Constructor
   * @param name the name of the key store file
   * @param password the password for accessing the key store file
   * @param type the key store type or format, i.e. JKS, PKCS12
   * @param provider the algorithm and jsse provider to use, i.e. IBMJSSE2
   * @throws KeyUtilsException if either the key store file name or password is missing
   */
  public KeyStoreFile(String name, String password, String type, String provider) throws KeyUtilsException {
    // Both name and password must be non-null. Empty strings are accepted here and fail only when
    // the store is opened.
    if (name != null && password != null) {
      this.name = name;
      this.password = password;
      // A null or blank type keeps "JKS" and a blank provider keeps "IBMJCE". A non-blank value is
      // stored untrimmed.
      if (type != null && !type.trim().equals("")) this.type = type; //$NON-NLS-1$
      if (provider != null && !provider.trim().equals("")) this.provider = provider; //$NON-NLS-1$
    } else {
      throw new KeyUtilsException("No key store name or password specified"); //$NON-NLS-1$
    } // end if ( name != null && password != null )
  } // end KeyStoreFile()

  //_____________________________________________________________________________

  /**
   * Gets the key store file name
   * @return String
   */
  public String getName() { return name; }
  private String name = null;

  //_____________________________________________________________________________

  /**
   * Gets the key store password
   * @return String
   */
  public String getPassword() { return password; }
  private String password = null;

  //_____________________________________________________________________________

  /**
   * Gets the JSSE algorithm provider
   * @return String
   */
  public String getProvider() { return provider; }
  private String provider = "IBMJCE"; //$NON-NLS-1$

  //_____________________________________________________________________________

  /**
   * Gets the key store type, i.e. JKS, PKCS12
   * @return String
   */
  public String getType() { return type; }
  private String type = "JKS"; //$NON-NLS-1$

  //_____________________________________________________________________________

  /**
   * Gets a string representation of this KeyStoreFile instance.  Note that it
   * does not contain the key store password.
   * @return String the name, type, and provider
   */
  public String toString() {
    // The password is left out because getSSLContext prints this string in its debug output.
    return new StringBuilder().append("{ file=").append(name)
      .append("; type=").append(type).append("; provider=")
      .append(provider).append(" }").toString(); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
  } // end toString()

  //_____________________________________________________________________________

  /**
   * Gets a clone of this KeyStoreFile instance.
   */
  public Object clone() {
    try {
      // The fields already passed the constructor's checks, so the exception branch is not reached
      // through this call.
      return new KeyStoreFile(getName(), getPassword(), getType(), getProvider());
    } catch(KeyUtilsException kue) {
      // do nothing, should not occur
      return null;
    } // end try/catch
  } // end clone()

  //_____________________________________________________________________________
} // end class KeyStoreFile
//_______________________________________________________________________________
