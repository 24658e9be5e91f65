package com.ibm.piri.util.security;

import com.ibm.piri.util.Base64;
import com.ibm.piri.util.GenericUtils;

import java.io.UnsupportedEncodingException;
import java.security.AlgorithmConstraints;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Arrays;
import java.util.Properties;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.SecretKey;
import javax.crypto.spec.PBEParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * A utility class that provides several cryptographic services including
 * ciphering, computing secure digests and MDCs, and sign and verify signatures
 * to secure message headers and payloads, files, objects, etc.
 *
 * The Crypto class can be configured through a set of tags provided in a
 * Properties object passed into any of the cryptographic services' functions.
 * The supported tags are:
 *
 *   com.ibm.piri.security.protocol
 *      - The SSL protocol to use.
 *        Default is TLSv1.2.
 *   com.ibm.piri.security.trust.self.signed.certificates
 *      - Trust a self-signed certificate.
 *        Default is false/off.
 *   com.ibm.piri.security.cipher.transformation
 *      - The cipher transformation to use for private/secret key algorithm.
 *        Default is RSA.
 *   com.ibm.piri.security.cipher.provider
 *      - The cryptographic service provider.
 *        Default is IBMJCE.
 *   com.ibm.piri.security.cleartext.encoding
 *      - The character encoding scheme to use, i.e. ASCII, UTF8, UTF16.
 *        Default is Java's default encoding.
 *   com.ibm.piri.security.debug
 *      -Enable or disable debugging to stdout.
 *        Default is false/off.
 *
 */
public class Crypto {
  //_____________________________________________________________________________

  /**
   * Constructor is private, only static usage
   */
  private Crypto() {
    // do nothing
  } // end Crypto()

  //_____________________________________________________________________________

  /**
   * Property to indicate the SSL protocol to use
   */
  public static final String SECURITY_PROTOCOL = "com.ibm.piri.security.protocol";

  //_____________________________________________________________________________

  /**
   * Property to indicate to trust a self-signed certificate
   */
  public static final String TRUST_SELF_SIGNED_CERTIFICATES = "com.ibm.piri.security.trust.self.signed.certificates";

  //_____________________________________________________________________________

  /**
   * Property to indicate the cipher transformation to use for private/secret
   * key algorithm
   */
  public static final String CIPHER_TRANSFORMATION = "com.ibm.piri.security.cipher.transformation";

  //_____________________________________________________________________________

  /**
   * Property to indicate the cryptographic service provider
   */
  public static final String CIPHER_PROVIDER = "com.ibm.piri.security.cipher.provider";

  //_____________________________________________________________________________

  /**
   * Property to indicate to enable debugging output to stdout
   */
  public static final String DEBUG = "com.ibm.piri.security.debug";

  //_____________________________________________________________________________

  /**
   * Property to indicate the character encoding scheme, i.e. ASCII, UTF8, UTF16
   */
  public static final String CLEARTEXT_ENCODING = "com.ibm.piri.security.cleartext.encoding";

  //_____________________________________________________________________________

  /**
   * The default SSL protocol used
   */
  public static final String DEFAULT_SECURITY_PROTOCOL = "TLSv1.2";

  //_____________________________________________________________________________

  /**
   * The default indicator to trust a self-signed certificate
   */
  public static final String DEFAULT_TRUST_SELF_SIGNED_CERTIFICATES = "false"; // off

  //_____________________________________________________________________________

  /**
   * The default cipher transformation used for private/secret key algorithm
   */
  public static final String DEFAULT_CIPHER_TRANSFORMATION = "RSA";

  //_____________________________________________________________________________

  /**
   * The default cryptographic service provider
   */
  public static final String DEFAULT_CIPHER_PROVIDER = "IBMJCE";

  //_____________________________________________________________________________

  /**
   * The default indicator to enable debugging output to stdout
   */
  public static final String DEFAULT_DEBUG = "false"; // disabled

  //_____________________________________________________________________________

  /**
   * The build version
   */
   protected static final String VERSION = "1.3.2.0"; // $NON-NLS-1$

  //_____________________________________________________________________________

  /**
   * Create the SSL context using the default security properties
   *
   * @return SSLContext configured with default security properties
   * @throws CryptoException the creation of the SSL context failed
   * @see #getSSLContext(KeyStoreFile, KeyStoreFile, Properties)
   */
  public static SSLContext getSSLContext() throws CryptoException {
    // With no stores and no properties, the context uses the default protocol, the IBMJSSE2
    // managers and the installed default trust and key managers.
    return getSSLContext(null, null, null);
  } // end getSSLContext()

  //_____________________________________________________________________________

  /**
   * Create the SSL context using the trust store file specified and default
   * security properties
   *
   * @param trustStoreFile
   *            the trust store wrapper that contains the name of the trust store
   *            file and the password for it
   * @return SSLContext configured with the specified trust store file and
   *             default security properties
   * @throws CryptoException the creation of the SSL context failed
   * @see #getSSLContext(KeyStoreFile, KeyStoreFile, Properties)
   */
  public static SSLContext getSSLContext(KeyStoreFile trustStoreFile) throws CryptoException {
    // A null key store means no client certificate is offered, which is enough when the server
    // does not ask for mutual authentication.
    return getSSLContext(trustStoreFile, null, null);
  } // end getSSLContext()

  //_____________________________________________________________________________

  /**
   * Create the SSL context using the trust store file and key store file
   * specified and default security properties
   *
   * @param trustStoreFile
   *            the trust store wrapper that contains the name of the trust store
   *            file and the password for it
   * @param keyStoreFile
   *            the key store wrapper that contains the name of the key store file
   *            and the password for it
   * @return SSLContext configured with the specified trust store and key store
   *             files and default security properties
   * @throws CryptoException the creation of the SSL context failed
   * @see #getSSLContext(KeyStoreFile, KeyStoreFile, Properties)
   */
  public static SSLContext getSSLContext(KeyStoreFile trustStoreFile, KeyStoreFile keyStoreFile) throws CryptoException {
    return getSSLContext(trustStoreFile, keyStoreFile, null);
  } // end getSSLContext()

  //_____________________________________________________________________________

  /**
   * Create the SSL context using the trust store file and key store file
   * specified and the security properties provided.
   *
   * If a trust store file is provided, the presented certificate is checked
   * against the issuing certificates found in the trust store.  If the trust
   * store file is null and self-signed certificates are to be trusted, a
   * presented self-signed certificate is accepted and any other chain is checked
   * by the default trust management; otherwise the default trust management
   * is used.
   *
   * If a key store file is provided, the private and public keys found in it
   * will be used to authenticate the user/client to a server as required.  A
   * key store file does not need to be provided if mutual (client) authentication
   * is not being used.  For mutual authentication, one or more keys must exist
   * in the specified key store file.
   *
   * @param trustStoreFile
   *            the trust store wrapper that contains the name of the trust store
   *            file and the password for it
   * @param keyStoreFile
   *            the key store wrapper that contains the name of the key store file
   *            and the password for it, can be <code>null</code> if mutual (client)
   *            authentication is disabled
   * @param sslProps
   *            the security properties to use
   * @return SSLContext configured with the specified trust store and key store
   *             files, and security properties
   * @throws CryptoException the creation of the SSL context failed
   */
  public static SSLContext getSSLContext(KeyStoreFile trustStoreFile, KeyStoreFile keyStoreFile, Properties sslProps)
    throws CryptoException {
    // The millisecond timestamp tags every debug line of one call so its lines can be grouped. Two
    // calls within the same millisecond share a tag.
    String id = new StringBuilder().append("[").append(System.currentTimeMillis()).append("] ").toString(); // $NON-NLS-1$ // $NON-NLS-2$

    // Set-up SSL context.  The SSLContext class is used as a factory for
    // creating SSL socket factories.  SSL providers with their names,
    // algorithms (trust and key management), and the self-signed certificates
    // flag will be used in the following priority:
    // (a) explicitly specified via the Properties instance,
    // (b) default defined in this class.

    // Generate the default values for the properties
    String protocol = DEFAULT_SECURITY_PROTOCOL;
    // These defaults name IBM JSSE algorithms and providers. If the running JVM has no provider by
    // that name, getInstance throws, and the call fails with CryptoException.
    String trustMgmtAlgorithm = "IBMX509"; //$NON-NLS-1$
    String trustMgmtProvider = "IBMJSSE2"; //$NON-NLS-1$
    String keyMgmtAlgorithm = "IBMX509"; //$NON-NLS-1$
    String keyMgmtProvider = "IBMJSSE2"; //$NON-NLS-1$
    // Evaluates to false, so with no properties a self-signed certificate gets no special
    // treatment.
    boolean isTrustSelfSignedCerts = DEFAULT_TRUST_SELF_SIGNED_CERTIFICATES.equalsIgnoreCase("true"); //$NON-NLS-1$
    boolean debug = DEFAULT_DEBUG.equalsIgnoreCase("true"); //$NON-NLS-1$

    // If the Properties object is specified and contains values
    // for the providers, algorithms, etc., use them instead of the defaults.
    if (sslProps != null && sslProps.size() > 0) {
      // Only reached for a non-empty Properties, so an empty one behaves like null. Any key that
      // is missing falls back to the same default the null case uses.
      protocol = sslProps.getProperty(SECURITY_PROTOCOL, DEFAULT_SECURITY_PROTOCOL);
      trustMgmtAlgorithm = sslProps.getProperty("com.ibm.piri.security.trust.management.algorithm", "IBMX509"); //$NON-NLS-1$ //$NON-NLS-2$
      trustMgmtProvider = sslProps.getProperty("com.ibm.piri.security.trust.management.provider", "IBMJSSE2"); //$NON-NLS-1$ //$NON-NLS-2$
      keyMgmtAlgorithm = sslProps.getProperty("com.ibm.piri.security.key.management.algorithm", "IBMX509"); //$NON-NLS-1$ //$NON-NLS-2$
      keyMgmtProvider = sslProps.getProperty("com.ibm.piri.security.key.management.provider", "IBMJSSE2"); //$NON-NLS-1$ //$NON-NLS-2$
      String sw = sslProps.getProperty(TRUST_SELF_SIGNED_CERTIFICATES, DEFAULT_TRUST_SELF_SIGNED_CERTIFICATES);
      // Only "true" or "on", in any case, turn the switch on. Any other value, such as "yes" or
      // "1", leaves it off.
      isTrustSelfSignedCerts = sw.equalsIgnoreCase("true") || sw.equalsIgnoreCase("on"); //$NON-NLS-1$ //$NON-NLS-2$
      sw = sslProps.getProperty(DEBUG, DEFAULT_DEBUG);
      debug = sw.equalsIgnoreCase("true") || sw.equalsIgnoreCase("on"); //$NON-NLS-1$ //$NON-NLS-2$
    } // end if ( sslProps != null && ...

    // Every failure below is rethrown as CryptoException with the original as its cause. That
    // includes an unknown protocol, a missing provider, an unreadable store and a wrong password.
    try {
      // Display the properties if requested
      if (debug) {
        // Display all of the properties that are in effect
        GenericUtils.displayStdOut(new StringBuilder().append(EYECATCHER).append(id).append(">> Creating ") //$NON-NLS-1$
          .append(protocol).append(" context using:").toString()); //$NON-NLS-1$
        GenericUtils.displayStdOut(new StringBuilder().append(EYECATCHER).append(id) //
          .append("   TrustManager(algorithm=").append(trustMgmtAlgorithm) //$NON-NLS-1$
          .append(", provider=").append(trustMgmtProvider) //$NON-NLS-1$
          .append(", trust-self-signed=").append(isTrustSelfSignedCerts).append(")").toString()); //$NON-NLS-1$ //$NON-NLS-2$
        GenericUtils.displayStdOut(new StringBuilder().append(EYECATCHER).append(id) //
          .append("   KeyManager(algorithm=").append(keyMgmtAlgorithm) //$NON-NLS-1$
          .append(", provider=").append(keyMgmtProvider).append(")").toString()); //$NON-NLS-1$
      } // end if ( debug )

      // The context is created before any store is opened, so an unknown protocol name fails
      // without touching the store files.
      SSLContext ctx = SSLContext.getInstance(protocol);

      // A null array left here makes ctx.init fall back to the installed provider's default
      // managers for that role.
      TrustManager[] trustManagers = null;
      KeyManager[]   keyManagers   = null;

      // A store whose name is null counts as not given. In that case the self-signed flag decides
      // the trust managers.
      if (trustStoreFile != null && trustStoreFile.getName() != null) {
        // Setup the trust managers for this SSL context.
        if (debug) {
          GenericUtils.displayStdOut(new StringBuilder().append(EYECATCHER).append(id)
            .append("   Constructing a KeyStore object for trust store").toString()); //$NON-NLS-1$

          // Display just which trust store and type is being used
          GenericUtils.displayStdOut(new StringBuilder().append(EYECATCHER).append(id).append("      ")
            .append(trustStoreFile).toString()); //$NON-NLS-1$
        } // end if ( debug )

        // Open the trust store file and recover the contents as a KeyStore
        // object.  If this fails an exception will be thrown.
        KeyStore trustStore = KeyUtils.getKeyStore(trustStoreFile, null, sslProps);

        // Use a factory that knows how to deal with the trust store file
        // and set its contents into it.
        if (debug) {
          GenericUtils.displayStdOut(new StringBuilder().append(EYECATCHER).append(id)
            .append("   Creating a trust manager factory").toString()); //$NON-NLS-1$
        }

        TrustManagerFactory tmf = TrustManagerFactory
          .getInstance(trustMgmtAlgorithm, trustMgmtProvider);
        // Only the certificates in this trust store become trust anchors. The JVM default trust
        // store is not consulted, and the self-signed flag has no effect in this branch.
        tmf.init(trustStore);
        trustManagers = tmf.getTrustManagers();
      } else { // if trust store file is not specified
        // If a trust store file is not specified, self-signed certificates are
        // accepted without a trust store only when they are to be trusted.
        if (debug) {
          GenericUtils.displayStdOut(new StringBuilder().append(EYECATCHER).append(id)
            .append("   No truststore file specified; checking ").append("self-signed certificate trust flag")
            .toString()); //$NON-NLS-1$
        } // end if ( debug )

        if (isTrustSelfSignedCerts) {
          if (debug) {
            GenericUtils.displayStdOut(new StringBuilder().append(EYECATCHER).append(id)
              .append("   Creating a custom trust manager factory to ").append("trust self-signed certificates")
              .toString()); //$NON-NLS-1$
          } // end if ( debug )

          // Trust a chain of one self-signed certificate (issued by its own subject and
          // verified with its own key); any other chain goes to the default trust management
          TrustManagerFactory defaults = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
          // A null KeyStore makes the factory load the JVM's default trust material. Chains that
          // are not self-signed are judged against it.
          defaults.init((KeyStore) null);
          // Uses the first manager the default algorithm returns and casts it. If that manager is
          // not an X509TrustManager, the ClassCastException surfaces as CryptoException.
          final X509TrustManager defaultTm = (X509TrustManager) defaults.getTrustManagers()[0];
          X509TrustManager tm = new X509TrustManager() {
            public X509Certificate[] getAcceptedIssuers() {
              return null;
            }

            public void checkClientTrusted(X509Certificate[] certs, String authType)
              throws CertificateException {
              // Returning normally means the chain is accepted. Anything other than a lone
              // self-signed certificate must pass the default check, which throws
              // CertificateException on rejection.
              if (!isSelfSigned(certs)) defaultTm.checkClientTrusted(certs, authType);
            }

            public void checkServerTrusted(X509Certificate[] certs, String authType)
              throws CertificateException {
              if (!isSelfSigned(certs)) defaultTm.checkServerTrusted(certs, authType);
            }

            // A chain counts as self-signed only when it holds exactly one certificate whose
            // issuer equals its subject and whose signature verifies with its own public key. A
            // null or longer chain, or any GeneralSecurityException from verify, yields false, and
            // the chain goes to the default check.
            private boolean isSelfSigned(X509Certificate[] certs) {
              try {
                if (certs == null || certs.length != 1
                  || !certs[0].getIssuerX500Principal().equals(certs[0].getSubjectX500Principal())) return false;
                certs[0].verify(certs[0].getPublicKey());
                return true;
              } catch (GeneralSecurityException e) {
                return false;
              }
            }
          }; // end inline implementation of X509TrustManager
          // This manager is the only one given to the context. The default managers are reached
          // only through defaultTm.
          trustManagers = new TrustManager[1];
          trustManagers[0] = tm;
        } else { // if self-signed certificates are not to be trusted
          // trustManagers stays null here, so the context uses the default trust managers alone.
          if (debug) {
            GenericUtils.displayStdOut(new StringBuilder().append(EYECATCHER).append(id)
              .append("   Self-signed certificates will not be trusted").toString()); //$NON-NLS-1$
          } // end if ( debug )

          // Does no addition trust management on top of the defaults
        } // end if ( isTrustSelfSignedCerts )
      } // end if ( trustStoreFile != null )

      // Setup the key manager for this SSL context.   This is needed to support
      // the use-case of mutual authentication.
      if (keyStoreFile != null && keyStoreFile.getName() != null) {
        // Setup the key manager for this SSL context if this application
        // has key pairs to authenticate against the server.
        if (debug) {
          GenericUtils.displayStdOut(new StringBuilder().append(EYECATCHER).append(id)
            .append("   Constructing a KeyStore object for key store:").toString()); //$NON-NLS-1$

          // Display just which key store and type is being used
          GenericUtils.displayStdOut(new StringBuilder().append(EYECATCHER).append(id).append("      ")
            .append(keyStoreFile).toString()); //$NON-NLS-1$
        } // end if ( debug )

        // Open the key store file and recover the contents as a KeyStore
        // object.  If this fails an exception will be thrown.
        KeyStore keyStore = KeyUtils.getKeyStore(keyStoreFile, null, sslProps);

        if (debug) {
          GenericUtils.displayStdOut(new StringBuilder().append(EYECATCHER).append(id)
            .append("   Creating a key manager factory").toString()); //$NON-NLS-1$
        } // end if ( debug )

        // Use a factory that knows how to deal with the key store file and
        // set its contents into it.
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(keyMgmtAlgorithm, keyMgmtProvider);
        // The store password is also used to recover each private key. A key protected by a
        // different password cannot be recovered, and init fails. The KeyStoreFile constructor
        // guarantees the password is not null.
        kmf.init(keyStore, keyStoreFile.getPassword().toCharArray());
        keyManagers = kmf.getKeyManagers();
      } // end if ( keyStoreFile != null )

      if (debug) {
        GenericUtils.displayStdOut(new StringBuilder().append(EYECATCHER).append(id)
          .append(">> Initializing secure random numbers").toString()); //$NON-NLS-1$
      } // end if ( debug )

      // Drawing one value forces the generator to seed itself now. The seeding cost therefore
      // falls on context creation rather than on the first handshake.
      SecureRandom secureRandom = new SecureRandom();
      secureRandom.nextInt();

      if (debug) {
        GenericUtils.displayStdOut(new StringBuilder().append(EYECATCHER).append(id)
          .append(">> Initializing secure socket protocol").toString()); //$NON-NLS-1$
      } // end if ( debug )

      // Now initialize the protocol through this SSL context
      ctx.init(keyManagers, trustManagers, secureRandom);

      // getSupportedSSLParameters lists everything the context can support, not only what a new
      // socket enables by default. The constraints may print as null.
      if (debug) {
        // Display the supported cipher suites, protocols and algorithm
        // constraints of this SSL context.
        SSLParameters sslParms = ctx.getSupportedSSLParameters();
        String[] ciphers = sslParms.getCipherSuites();
        String[] protocols = sslParms.getProtocols();
        AlgorithmConstraints ac = sslParms.getAlgorithmConstraints();

        GenericUtils.displayStdOut(new StringBuilder().append(EYECATCHER).append(id)
          .append("   SSLContext.getSSLContext: cipherSuites=").append(Arrays.deepToString(ciphers)).toString()); //$NON-NLS-1$
        GenericUtils.displayStdOut(new StringBuilder().append(EYECATCHER).append(id)
          .append("   SSLContext.getSSLContext: protocols=").append(Arrays.deepToString(protocols)).toString()); //$NON-NLS-1$
        GenericUtils.displayStdOut(new StringBuilder().append(EYECATCHER).append(id)
          .append("   SSLContext.getSSLContext: algorithmConstraints=") //$NON-NLS-1$
          .append(ac).toString());

        GenericUtils.displayStdOut(new StringBuilder().append(EYECATCHER).append(id).append(">> Done").toString()); //$NON-NLS-1$
      } // end if ( debug )

      return ctx;
    } catch (Exception e) {
      // The message may be null when the cause has none. The cause itself is always kept.
      throw new CryptoException(e.getMessage(), e);
    } // end try/catch
  } // end getSSLContext()

  //_____________________________________________________________________________

  /**
   * Encrypt the specified cleartext using the public key contained in the
   * key store file under the specified certificate alias.  The cipher used
   * is RSA, RSAES or PKCS v1.5, and is provided by the <i>IBMJCE</i> library.
   *
   * @param clearText
   *            the text to encrypt
   * @param ksf
   *            the KeyStoreFile used to recover the certificate
   *            containing the public key
   * @param certAlias
   *            the certificate alias in the key store file to use for obtaining
   *            the public key
   * @return a <i>Base64</i> encoded string of the encrypted input using the
   *             public key
   * @throws CryptoException the encryption failed
   * @throws KeyUtilsException the public key could not be retrieved from the
   *             key store file
   * @see #encrypt(String, Key)
   */
  public static String encrypt(String clearText, KeyStoreFile ksf, String certAlias)
    throws CryptoException, KeyUtilsException {
    // A null Properties selects the default "RSA" transformation and IBMJCE provider.
    return encrypt(clearText, ksf, certAlias, null);
  } // end encrypt()

  //_____________________________________________________________________________

  /**
   * Encrypt the specified cleartext using the public key contained in the
   * key store file under the specified certificate alias.  The cipher is RSA,
   * RSAES or PKCS v1.5, and is provided by the <i>IBMJCE</i> library by default.
   *
   * @param clearText
   *            the text to encrypt
   * @param ksf
   *            the KeyStoreFile used to recover the certificate
   *            containing the public key
   * @param certAlias
   *            the certificate alias in the key store file to use for obtaining
   *            the public key
   * @param cipherProps
   *            the cipher and encoding properties to use
   * @return a <i>Base64</i> encoded string of the encrypted input using the
   *             public key
   * @throws CryptoException the encryption failed
   * @throws KeyUtilsException the public key could not be retrieved from the
   *             key store file
   * @see #encrypt(String, Key, Properties)
   */
  public static String encrypt(String clearText, KeyStoreFile ksf, String certAlias, Properties cipherProps)
    throws CryptoException, KeyUtilsException {

    // A null cleartext returns null before the key store is read, so a bad store or alias goes
    // unnoticed in that case.
    if (clearText == null)
      return null;

    // Only the public half of the recovered pair is used. A null pair is reported as
    // CryptoException rather than KeyUtilsException.
    KeyPair kp = KeyUtils.getKeys(ksf, certAlias);
    if (kp == null)
      throw new CryptoException("Unable to recover public key"); //$NON-NLS-1$

    return encrypt(clearText, kp.getPublic(), cipherProps);
  } // end encrypt()

  //_____________________________________________________________________________

  /**
   * Encrypt the specified cleartext using the supplied public key.
   * The cipher is RSA, RSAES or PKCS v1.5, and is provided by <i>IBMJCE</i>.
   *
   * @param clearText
   *            the text to encrypt
   * @param publicKey
   *            the public key
   * @return a <i>Base64</i> encoded string of the encrypted input using the
   *             public key
   * @throws CryptoException the encryption failed
   * @see #encrypt(String, Key, Properties)
   */
  public static String encrypt(String clearText, Key publicKey) throws CryptoException {
    return encrypt(clearText, publicKey, null);
  } // end encrypt()

  //_____________________________________________________________________________

  /**
   * Encrypt the specified cleartext using the supplied public key.
   * The cipher is RSA, RSAES or PKCS v1.5, and is provided by <i>IBMJCE</i> by default
   * @param clearText
   *            the text to encrypt
   * @param publicKey
   *            the public key
   * @param cipherProps
   *            the cipher and encoding properties to use
   * @return a <i>Base64</i> encoded string of the encrypted input using the
   *             public key
   * @throws CryptoException the encryption failed
   * @see #cipher(int, byte[], Key, Properties)
   */
  public static String encrypt(String clearText, Key publicKey, Properties cipherProps) throws CryptoException {
    // Null in gives null out. An empty string is still encrypted as zero bytes.
    if (clearText == null)
      return clearText;

    // Determine the character encoding of the cleartext.  Normally,
    // the encoding scheme is ASCII, UTF8, UTF16, etc.
    byte[] c = null;
    try {
      if (cipherProps != null) {
        // containsKey looks only at the table itself, while getProperty also searches defaults. An
        // encoding set only as a Properties default is therefore ignored, and the platform
        // encoding is used.
        if (cipherProps.containsKey(CLEARTEXT_ENCODING))
          c = clearText.getBytes(cipherProps.getProperty(CLEARTEXT_ENCODING));
        else  // Use the default encoding
          c = clearText.getBytes();
      } else {
        c = clearText.getBytes();
      } // end if ( cipherProps != null )
      // The ciphertext is returned as Base64 text. decrypt decodes the same form, and it must be
      // given the same CLEARTEXT_ENCODING.
      return Base64.encode( cipher(Cipher.ENCRYPT_MODE, c, publicKey, cipherProps), false);
    } catch (Exception e) {
      throw new CryptoException(e.getMessage(), e);
    }
  } // end encrypt()

  //_____________________________________________________________________________

  /**
   * Decrypt the specified ciphertext using the private key
   * supplied in the key store file and obtained using the specified
   * certificate alias.  The cipher used is RSA, RSAES or PKCS
   * v1.5, and is provided by the IBMJCE library.
   *
   * @param cipherText
   *            a <i>Base64</i> encoded string of RSA-encrypted text
   * @param ksf
   *            the KeyStoreFile used to obtain the private key for decrypting
   *            the text
   * @param certAlias
   *            the certificate alias in the key store file to use for obtaining
   *            the private key
   * @return a plain-text String
   * @throws CryptoException the decryption failed
   * @throws KeyUtilsException the private key could not be retrieved from the
   *             key store file
   * @see #decrypt(String, KeyStoreFile, String, String)
   */
  public static String decrypt(String cipherText, KeyStoreFile ksf, String certAlias)
    throws CryptoException, KeyUtilsException {
    // Passes a null key password to KeyUtils.getKeys and null properties, so the default
    // transformation and platform encoding apply.
    return decrypt(cipherText, ksf, null, certAlias, null);
  } // end decrypt()

  //_____________________________________________________________________________

  /**
   * Decrypt the specified ciphertext using the private key obtained
   * with the specified private key password and using the alias in the key
   * store file if specified.  The cipher used is RSA, RSAES or PKCS v1.5, and
   * is provided by the IBMJCE library.
   *
   * @param cipherText
   *            a <i>Base64</i> encoded string of RSA-encrypted text
   * @param ksf
   *            the KeyStoreFile used to obtain the private key for decrypting
   *            the text
   * @param keyPsw
   *            the private key password
   * @param certAlias
   *            the certificate alias in the key store file to use for obtaining
   *            the private key
   * @return a plain-text String
   * @throws CryptoException the decryption failed
   * @throws KeyUtilsException the private key could not be retrieved from the
   *             key store file
   * @see #decrypt(String, KeyStoreFile, String, String, Properties)
   */
  public static String decrypt(String cipherText, KeyStoreFile ksf, String keyPsw, String certAlias)
    throws CryptoException, KeyUtilsException {
    return decrypt(cipherText, ksf, keyPsw, certAlias, null);
  } // end decrypt()

  //_____________________________________________________________________________

  /**
   * Decrypt the specified ciphertext using the private key obtained
   * with the specified private key password.  The cipher used is RSA, RSAES or
   * PKCS v1.5, and is provided by the IBMJCE library by default.
   *
   * @param cipherText
   *            a <i>Base64</i> encoded string of RSA-encrypted text
   * @param ksf
   *            the KeyStoreFile used to obtain the private key for decrypting
   *            the text
   * @param keyPsw
   *            the private key password
   * @param certAlias
   *            the certificate alias in the key store file to use for obtaining
   *            the private key
   * @param cipherProps
   *            the cipher and encoding properties to use
   * @return a plain-text String
   * @throws CryptoException the decryption failed
   * @throws KeyUtilsException the private key could not be retrieved from the
   *             key store file
   * @see #decrypt(String, Key, Properties)
   */
  public static String decrypt(String cipherText, KeyStoreFile ksf, String keyPsw, String certAlias,
    Properties cipherProps) throws CryptoException, KeyUtilsException {

    if (cipherText == null)
      return cipherText;

    // The key password and alias go to KeyUtils.getKeys unchanged. A null result, for either half,
    // becomes CryptoException.
    KeyPair kp = KeyUtils.getKeys(ksf, keyPsw, certAlias);
    if (kp == null)
      throw new CryptoException("Unable to recover public or private key"); //$NON-NLS-1$

    return decrypt(cipherText, kp.getPrivate(), cipherProps);
  } // end decrypt()

  //_____________________________________________________________________________

  /**
   * Decrypt the specified ciphertext.  The cipher used is
   * RSA, RSAES or PKCS v1.5, and is provided by the IBMJCE library.
   *
   * @param cipherText
   *            a <i>Base64</i> encoded string of RSA-encrypted text
   * @param privateKey
   *            the private key
   * @return a plain-text String
   * @throws CryptoException the decryption failed
   * @see #decrypt(String, Key, Properties)
   */
  public static String decrypt(String cipherText, Key privateKey) throws CryptoException {
    return decrypt(cipherText, privateKey, null);
  } // end decrypt()

  //_____________________________________________________________________________

  /**
   * Decrypt the specified ciphertext.
   *
   * @param cipherText
   *            a <i>Base64</i> encoded string of RSA-encrypted text
   * @param privateKey
   *            the private key
   * @param cipherProps
   *            the cipher and encoding properties to use
   * @return a plain-text String
   * @throws CryptoException the decryption failed
   * @see #cipher(int, byte[], Key, Properties)
   */
  public static String decrypt(String cipherText, Key privateKey, Properties cipherProps) throws CryptoException {
    if (cipherText == null)
      return cipherText;

    try {
      // Any decoding or padding failure, including text that is not Base64 and a mismatched key,
      // is rethrown as CryptoException.
      byte[] p = cipher(Cipher.DECRYPT_MODE, Base64.decode(cipherText), privateKey, cipherProps);
      // Decode the cleartext with the same character encoding used to encrypt it
      if (cipherProps != null && cipherProps.containsKey(CLEARTEXT_ENCODING))
        return new String(p, cipherProps.getProperty(CLEARTEXT_ENCODING));
      // Must match the encoding used by encrypt. For example, "é" encrypted as UTF-8 gives two
      // bytes, and decoding them as ISO-8859-1 yields two different characters.
      return new String(p);
    } catch (Exception e) {
      throw new CryptoException(e.getMessage(), e);
    }
  } // end decrypt()

  //_____________________________________________________________________________

  /**
   * Cipher the specified cleartext or ciphertext using the
   * supplied private or public key.  The cipher used is RSA, RSAES or PKCS
   * v1.5, and is provided by the <i>IBMJCE</i> library by default.
   *
   * @param opMode
   *            the encryption operation mode (encrypt or decrypt)
   * @param data
   *            the text to perform the cryptographic operation on
   * @param key
   *            the private or public key
   * @param cipherProps
   *            the cipher and encoding properties to use
   * @return the encrypted or decrypt input
   * @throws CryptoException the encrypt or decrypt operation failed
   * @see #encrypt(String, Key)
   * @see #decrypt(String, Key)
   */
  public static byte[] cipher(int opMode, byte[] data, Key key, Properties cipherProps)
    throws CryptoException {

    // The null-data check runs before the key check, so null data with a null key returns null
    // without error.
    if (data == null) return data;
    if (key == null) throw new CryptoException("No key specified"); //$NON-NLS-1$

    try {
      // Determine which cipher transformation to use
      String transformation, provider;
      // With null properties both defaults apply. Otherwise each key falls back on its own, so a
      // caller may override only the provider. An uninstalled provider name fails and is wrapped.
      transformation = DEFAULT_CIPHER_TRANSFORMATION;
      provider = DEFAULT_CIPHER_PROVIDER;
      if (cipherProps != null) {
        transformation = cipherProps.getProperty(CIPHER_TRANSFORMATION,
          DEFAULT_CIPHER_TRANSFORMATION);
        provider = cipherProps.getProperty(CIPHER_PROVIDER,
          DEFAULT_CIPHER_PROVIDER);
      } // end if ( cipherProps != null )

      // Perform the actual encryption or decryption of the data using the key.
      Cipher c = Cipher.getInstance(transformation, provider);
      c.init(opMode, key);
      // The whole input goes through one doFinal with no chunking. With the default PKCS #1 v1.5
      // padding, a 2048-bit key accepts at most 256 - 11 = 245 bytes, and longer input fails.
      byte[] outputData = c.doFinal(data);
      c = null;  // clean-up
      return outputData;
    } catch (Exception e) {
      throw new CryptoException(e.getMessage(), e);
    }
  } // end cipher()

  //_____________________________________________________________________________

  /**
   * Compute a secure digest using the specified algorithm and
   * content, i.e. SHA-1, SHA-224, SHA-256, SHA-384, SHA-512.
   *
   * This function is useful for computing Message Digest Codes (MDCs) from
   * a clear text message, i.e. passwords, and encoding them to be placed in
   * message payloads or headers.
   *
   * @param algorithm
   *            the algorithm to be used when computing the message digest
   * @param message
   *            the ASCII clear text to associated with the digest
   * @return a securely hashed byte array
   * @throws CryptoException the message digest could not be computed
   * @see #digest(String, byte[])
   */
  public static byte[] digest(String algorithm, String message) throws CryptoException {
    // A null encoding means the platform default charset.
    return digest(algorithm, message, null);
  } // end digest()

  //_____________________________________________________________________________

  /**
   * Compute a secure digest using the specified algorithm and
   * content, i.e. SHA-1, SHA-224, SHA-256, SHA-384, SHA-512.
   *
   * This function is useful for computing Message Digest Codes (MDCs) from
   * a clear text message, i.e. passwords, and encoding them to be placed in
   * message payloads or headers.
   *
   * @param algorithm
   *            the algorithm to be used when computing the message digest
   * @param message
   *            the ASCII clear text to associated with the digest
   * @param encoding
   *            the character encoding scheme to use when converting the message
   *            into a byte array, can be <code>null</code> to use the default
   * @return a securely hashed byte array
   * @throws CryptoException the message digest could not be computed
   * @see #digest(String, byte[])
   */
  public static byte[] digest(String algorithm, String message, String encoding) throws CryptoException {
    if (algorithm == null)
      throw new CryptoException("No algorithm specified");
    if (message == null)
      throw new CryptoException("No message specified"); //$NON-NLS-1$

    try {
      // With a null encoding, the platform default charset is used. The same text can therefore
      // produce different digests on different platforms once it contains non-ASCII characters.
      return digest(algorithm, encoding == null ? message.getBytes() : message.getBytes(encoding));
    } catch (UnsupportedEncodingException uee) {
      throw new CryptoException(uee.getMessage(), uee);
    } // end try/catch
  } // end digest()

  //_____________________________________________________________________________

  /**
   * Compute a secure digest using the specified algorithm and
   * content.
   *
   * @param algorithm
   *            the algorithm to be used when computing the message digest
   * @param message
   *            the ASCII clear text to associated with the digest
   * @return a securely hashed byte array
   * @throws CryptoException the message digest could not be computed
   * @see #digest(String, String)
   */
  public static byte[] digest(String algorithm, byte[] message) throws CryptoException {
    if (algorithm == null)
      throw new CryptoException("No algorithm specified"); //$NON-NLS-1$
    if (message == null)
      throw new CryptoException("No message specified"); //$NON-NLS-1$

    MessageDigest md = null;
    try {
      // The highest-priority provider for the algorithm is used. CIPHER_PROVIDER does not apply to
      // digests.
      md = MessageDigest.getInstance(algorithm);
    } catch (NoSuchAlgorithmException nsa) {
      throw new CryptoException(nsa.getMessage(), nsa);
    }
    byte[] output = md.digest(message);
    md.reset();
    md = null;  // help garbage collection
    return output;
  } // end digest()

  //_____________________________________________________________________________

  /**
   * Compute a secure keyed-hash using the specified algorithm and
   * content and a symmetric secret key.  The algorithm parameter value can be
   * one of the following.  Refer to javax.crypto.Mac for the supported HMAC
   * algorithms.
   * <ul>
   * <li> HmacSHA224, HmacSHA256, HmacSHA384, HmacSHA512
   * <li> PBEWithHmacSHA224, PBEWithHmacSHA256, PBEWithHmacSHA384, PBEWithHmacSHA512
   * <li> HmacPBESHA224, HmacPBESHA256, HmacPBESHA384, HmacPBESHA512
   * </ul>
   *
   * This function is useful for computing Message Authentication Codes (MACs)
   * to authenticate or attest the message with a clear text message, i.e.
   * passwords, and encoding them to be placed in message payloads or headers.
   *
   * @param algorithm
   *            the algorithm to be used when computing the hash
   * @param message
   *            the ASCII clear text to associated with the digest
   * @param secretKey
   *            the ASCII key to be used when generating the signing key
   * @return a securely hashed byte array
   * @throws CryptoException the message authentication code could not be computed
   * @see #secureDigest(String, byte[], byte[])
   */
  public static byte[] secureDigest(String algorithm, String message, String secretKey)
    throws CryptoException {
    // A null encoding means both message and key use the platform default charset.
    return secureDigest(algorithm, message, secretKey, null);
  } // end secureDigest()

  //_____________________________________________________________________________

  /**
   * Compute a secure keyed-hash using the specified algorithm and
   * content and a symmetric secret key.  The algorithm parameter value can be
   * one of the following.  Refer to javax.crypto.Mac for the supported HMAC
   * algorithms.
   * <ul>
   * <li> HmacSHA224, HmacSHA256, HmacSHA384, HmacSHA512
   * <li> PBEWithHmacSHA224, PBEWithHmacSHA256, PBEWithHmacSHA384, PBEWithHmacSHA512
   * <li> HmacPBESHA224, HmacPBESHA256, HmacPBESHA384, HmacPBESHA512
   * </ul>
   *
   * This function is useful for computing Message Authentication Codes (MACs)
   * to authenticate or attest the message with a clear text message, i.e.
   * passwords, and encoding them to be placed in message payloads or headers.
   *
   * @param algorithm
   *            the algorithm to be used when computing the hash
   * @param message
   *            the ASCII clear text to associated with the digest
   * @param secretKey
   *            the ASCII key to be used when generating the signing key
   * @param encoding
   *            the character encoding scheme to use when converting the message
   *            into a byte array, can be <code>null</code> to use the default
   * @return a securely hashed byte array
   * @throws CryptoException the message authentication code could not be computed
   * @see #secureDigest(String, byte[], byte[])
   */
  public static byte[] secureDigest(String algorithm, String message, String secretKey, String encoding) 
    throws CryptoException {
    if (algorithm == null) throw new CryptoException("No algorithm specified"); //$NON-NLS-1$
    if (message == null) throw new CryptoException("No message specified"); //$NON-NLS-1$
    if (secretKey == null) throw new CryptoException("No key specified"); //$NON-NLS-1$
    
    try {
      // The one encoding converts both message and key. Changing it changes the MAC of any
      // non-ASCII message or key.
      return secureDigest(algorithm,
        encoding == null ? message.getBytes() : message.getBytes(encoding),
          encoding == null ? secretKey.getBytes() : secretKey.getBytes(encoding));
    } catch (UnsupportedEncodingException uee) {
      throw new CryptoException(uee.getMessage(), uee);
    } // end try/catch
  } // end secureDigest()

  //_____________________________________________________________________________

  /**
   * Compute a secure keyed-hash using the specified algorithm and
   * content and a symmetric secret key.  The algorithm parameter value can be
   * one of the following.  Refer to javax.crypto.Mac for the supported HMAC
   * algorithms.
   * <ul>
   * <li> HmacSHA224, HmacSHA256, HmacSHA384, HmacSHA512
   * <li> PBEWithHmacSHA224, PBEWithHmacSHA256, PBEWithHmacSHA384, PBEWithHmacSHA512
   * <li> HmacPBESHA224, HmacPBESHA256, HmacPBESHA384, HmacPBESHA512
   * </ul>
   *
   * This function is useful for computing Message Authentication Codes (MACs)
   * to authenticate or attest the message with a clear text message, i.e.
   * passwords, and encoding them to be placed in message payloads or headers.
   *
   * @param algorithm
   *            the algorithm to be used when computing the hash
   * @param message
   *            the ASCII clear text to associated with the digest
   * @param secretKey
   *            the ASCII key to be used when generating the signing key
   * @return a securely hashed byte array
   * @throws CryptoException the message authentication code could not be computed
   */
  public static byte[] secureDigest(String algorithm, byte[] message, byte[] secretKey)
    throws CryptoException {

    if (algorithm == null) throw new CryptoException("No algorithm specified"); //$NON-NLS-1$
    if (message == null) throw new CryptoException("No message specified"); //$NON-NLS-1$
    if (secretKey == null) throw new CryptoException("No key specified"); //$NON-NLS-1$

    // Display debugging message to stdout if requested
    boolean debug = System.getProperty(DEBUG, DEFAULT_DEBUG).equalsIgnoreCase("true"); //$NON-NLS-1$
    String id = new StringBuilder().append("[").append(System.currentTimeMillis()).append("] ").toString(); // $NON-NLS-1$ // $NON-NLS-2$
    
    // This debug switch comes from the JVM system property, not from a Properties argument. Only
    // "true", in any case, enables it here; "on" does not.
    if (debug) {
      GenericUtils.displayStdOut(new StringBuilder().append(EYECATCHER).append(id)
        .append(">> Creating MAC instance for ").append(algorithm).toString()); //$NON-NLS-1$
    } // end if ( debug )

    // Obtain a MAC object for the specified algorithm
    Mac mac = null;
    try {
      // The highest-priority provider for the MAC algorithm is used. An unknown name becomes
      // CryptoException.
      mac = Mac.getInstance(algorithm);
    } catch (NoSuchAlgorithmException nsa) {
      throw new CryptoException(nsa.getMessage(), nsa);
    }

    // Special processing for PBE signing keys
    AlgorithmParameterSpec apc = null;
    // The prefix match ignores case, so "hmacpbesha256" takes this branch, while "HmacSHA256" does
    // not and leaves apc null.
    if (algorithm.matches("(?i:^PBEWithHmac.*|^HmacPBE.*)")) { //$NON-NLS-1$

      // The salt is the fully qualified class name, 33 ASCII bytes or 264 bits, with 250
      // iterations. Equal inputs therefore always give equal MACs. Renaming or moving this class
      // changes every PBE-based MAC it produces.
      if (debug) {
        GenericUtils.displayStdOut(new StringBuilder().append(EYECATCHER).append(id)
          .append(">> Creating PKCS #5 salt").toString()); //$NON-NLS-1$
      } // end if ( debug )

      // Per PKCS#5a2, the salt should be at least 64 bits long.  The
      // name of this class is used as the salt text.
      apc = new PBEParameterSpec(Crypto.class.getName().getBytes(), 250);
    } // end if ( algorithm is PKCS specific )

    // An empty secretKey makes the SecretKeySpec constructor below throw IllegalArgumentException.
    // That exception is not wrapped in CryptoException.
    if (debug) {
      GenericUtils.displayStdOut(new StringBuilder().append(EYECATCHER).append(id).append(">> Creating a secret key").toString()); //$NON-NLS-1$
    } // end if ( debug )

    // Generate the signing key given the secret key and HMAC algorithm to use
    SecretKey signingKey = new SecretKeySpec(secretKey, algorithm);

    if (debug) {
      GenericUtils.displayStdOut(new StringBuilder().append(EYECATCHER).append(id)
        .append(">> Initializing HMAC signing key").toString()); //$NON-NLS-1$
    } // end if ( debug )

    try {
      // For plain HMAC algorithms apc is null, and init ignores it. For the PBE names it carries
      // the salt and iteration count.
      mac.init(signingKey, apc);
    } catch (InvalidKeyException ike) {
      throw new CryptoException(ike.getMessage(), ike);
    } catch (InvalidAlgorithmParameterException iape) {
      throw new CryptoException(iape.getMessage(), iape);
    }

    if (debug) {
      GenericUtils.displayStdOut(new StringBuilder().append(EYECATCHER).append(id)
        .append(">> Computing and finalizing HMAC").toString()); //$NON-NLS-1$
    } // end if ( debug )

    byte[] hmac = mac.doFinal(message);
    mac.reset();

    // Clean-up to help garbage collection
    mac = null; signingKey = null;

    return hmac;
  } // end secureDigest()

  //_____________________________________________________________________________

  /**
   * Verify the signature using the specified algorithm and
   * public key and the signature and the clear text message that was originally
   * computed with a private key from the public-private keypair.  The algorithm
   * parameter value can be one of the following.
   * <ul>
   * <li> SHA224withRSA
   * <li> SHA256withRSA
   * <li> SHA384withRSA
   * <li> SHA512withRSA
   * </ul>
   *
   * @param algorithm
   *            the algorithm to be used to sign the message signature message
   * @param publicKey
   *            the public key to use for verifying the signature
   * @param message
   *            the ASCII clear text to associated with the signature
   * @param signature
   *            the signature to verify
   * @return <code>true</code> if the signature verification was successful
   * @throws CryptoException the signature verification failed
   * @see #sign(String, PrivateKey, String)
   */
  public static boolean verify(String algorithm, PublicKey publicKey, String message, byte[] signature)
    throws CryptoException {
    // A null encoding means the platform default charset, which must match the one used by sign.
    return verify(algorithm, publicKey, message, null, signature);
  } // end verify()

  //_____________________________________________________________________________

  /**
   * Verify the signature using the specified algorithm and
   * public key and the signature and the clear text message that was originally
   * computed with a private key from the public-private keypair.  The algorithm
   * parameter value can be one of the following.
   * <ul>
   * <li> SHA224withRSA
   * <li> SHA256withRSA
   * <li> SHA384withRSA
   * <li> SHA512withRSA
   * </ul>
   *
   * @param algorithm
   *            the algorithm to be used to sign the message
   * @param publicKey
   *            the public key to use for verifying the signature
   * @param message
   *            the ASCII clear text to associated with the signature
   * @param encoding
   *            the character encoding scheme to use when converting the message
   *            into a byte array, can be <code>null</code> to use the default
   * @param signature
   *            the signature to verify
   * @return <code>true</code> if the signature verification was successful
   * @throws CryptoException the signature verification failed
   * @see #sign(String, PrivateKey, String, String)
   */
  public static boolean verify(String algorithm, PublicKey publicKey, String message, String encoding,
    byte[] signature) throws CryptoException {
    // Only the message is checked here because getBytes needs it. The byte overload checks the
    // other arguments.
    if (message == null)
      throw new CryptoException("No message specified"); //$NON-NLS-1$

    try {
      // The encoding must match the one used when signing, or a valid signature of non-ASCII text
      // fails to verify.
      return verify(algorithm, publicKey, encoding == null ? message.getBytes() : message.getBytes(encoding), signature);
    } catch (UnsupportedEncodingException uee) {
      throw new CryptoException(uee.getMessage(), uee);
    } // end try/catch
  } // end verify()

  //_____________________________________________________________________________

  /**
   * Verify the signature using the specified algorithm and
   * public key and the signature and the clear text message that was originally
   * computed with a private key from the public-private keypair.
   *
   * @param algorithm
   *            the algorithm to be used to sign the message
   * @param publicKey
   *            the public key to use for verifying the signature
   * @param message
   *            the ASCII clear text to associated with the signature
   * @param signature
   *            the signature to verify
   * @return <code>true</code> if the signature verification was successful
   * @throws CryptoException the signature verification failed
   * @see #sign(String, PrivateKey, byte[])
   */
  public static boolean verify(String algorithm, PublicKey publicKey, byte[] message, byte[] signature)
    throws CryptoException {

    if (algorithm == null)
      throw new CryptoException("No algorithm specified"); //$NON-NLS-1$
    if (publicKey == null)
      throw new CryptoException("No public key specified"); //$NON-NLS-1$
    if (message == null)
      throw new CryptoException("No message specified"); //$NON-NLS-1$
    if (signature == null)
      throw new CryptoException("No signature specified"); //$NON-NLS-1$

    try {
      // The highest-priority provider for the algorithm is used. CIPHER_PROVIDER does not apply to
      // signatures.
      Signature sig = Signature.getInstance(algorithm);
      sig.initVerify(publicKey);
      sig.update(message);
      // A well-formed signature that does not match returns false. Signature bytes that cannot be
      // parsed throw instead, and surface as CryptoException.
      return sig.verify(signature);
    } catch (Exception e) {
      throw new CryptoException(e.getMessage(), e);
    }
  } // end verify()

  //_____________________________________________________________________________

  /**
   * Sign the supplied clear text using the specified algorithm
   * and private key.  The algorithm parameter value can be one of the following.
   * <ul>
   * <li> SHA224withRSA
   * <li> SHA256withRSA
   * <li> SHA384withRSA
   * <li> SHA512withRSA
   * </ul>
   *
   * @param algorithm
   *            the algorithm to be used to sign the message
   * @param privateKey
   *            the private key to use for signing
   * @param message
   *            the ASCII clear text to sign
   * @return the byte array representing the signed text
   * @throws CryptoException the signature verification failed
   * @see #verify(String, PublicKey, String, byte[])
   */
  public static byte[] sign(String algorithm, PrivateKey privateKey, String message)
    throws CryptoException {
    // A null encoding means the platform default charset.
    return sign(algorithm, privateKey, message, null);
  } // end sign()

  //_____________________________________________________________________________

  /**
   * Sign the supplied clear text using the specified algorithm
   * and private key.  The algorithm parameter value can be one of the following.
   * <ul>
   * <li> SHA224withRSA
   * <li> SHA256withRSA
   * <li> SHA384withRSA
   * <li> SHA512withRSA
   * </ul>
   *
   * @param algorithm
   *            the algorithm to be used to sign the message
   * @param privateKey
   *            the private key to use for signing
   * @param message
   *            the ASCII clear text to sign
   * @param encoding
   *            the character encoding scheme to use when converting the message
   *            into a byte array, can be <code>null</code> to use the default
   * @return the byte array representing the signed text
   * @throws CryptoException the signature verification failed
   * @see #verify(String, PublicKey, String, byte[])
   */
  public static byte[] sign(String algorithm, PrivateKey privateKey, String message, String encoding) throws CryptoException {
    if (message == null) throw new CryptoException("No message specified"); //$NON-NLS-1$

    try {
      return sign(algorithm, privateKey, encoding == null ? message.getBytes() : message.getBytes(encoding));
    } catch (UnsupportedEncodingException uee) {
      throw new CryptoException(uee.getMessage(), uee);
    } // end try/catch
  } // end sign()

  //_____________________________________________________________________________

  /**
   * Sign the supplied clear text using the specified algorithm
   * and private key.
   *
   * @param algorithm
   *            the algorithm to be used to sign the message
   * @param privateKey
   *            the private key to use for signing
   * @param message
   *            the ASCII clear text to sign
   * @return the byte array representing the signed text
   * @throws CryptoException the signature verification failed
   * @see #verify(String, PublicKey, String, byte[])
   */
  public static byte[] sign(String algorithm, PrivateKey privateKey, byte[] message) throws CryptoException {
    if (algorithm == null) throw new CryptoException("No algorithm specified"); //$NON-NLS-1$
    if (privateKey == null) throw new CryptoException("No private key specified"); //$NON-NLS-1$
    if (message == null) throw new CryptoException("No message specified"); //$NON-NLS-1$

    try {
      Signature signature = Signature.getInstance(algorithm);
      signature.initSign(privateKey);
      signature.update(message);
      // The output length depends on the key, not the message. For example, a 2048-bit RSA key
      // always yields 256 bytes.
      return signature.sign();
    } catch (Exception e) {
      throw new CryptoException(e.getMessage(), e);
    }
  } // end sign()

  //_____________________________________________________________________________

  /**
   * eye catcher for trace and log files
   */
  private static String EYECATCHER = "com.ibm.piri.util.security.Crypto: " ; //$NON-NLS-1$

  //_____________________________________________________________________________
} // end class Crypto
//_______________________________________________________________________________
