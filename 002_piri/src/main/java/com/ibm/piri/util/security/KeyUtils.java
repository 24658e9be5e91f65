package com.ibm.piri.util.security;

import com.ibm.gsk.ikeyman.basic.CMSKeyDatabase;
import com.ibm.gsk.ikeyman.basic.CertificateItem;
import com.ibm.gsk.ikeyman.basic.EncryptedPrivateKeyInfoItem;
import com.ibm.gsk.ikeyman.basic.KMSystem;
import com.ibm.gsk.ikeyman.basic.KeyItem;
import com.ibm.gsk.ikeyman.basic.PrivateKeyInfoItem;
import com.ibm.piri.util.Base64;
import com.ibm.piri.util.GenericUtils;
import com.ibm.piri.util.security.cert.CertificateContainer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.MissingResourceException;
import java.util.Properties;
import java.util.Vector;

import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;

/**
 * Assortment of key utilities for reading key stores and CMS key databases,
 * loading certificates and keys, and encoding them.
 */
public class KeyUtils {

	/**
	 * @param TRUST_MANAGEMENT_ALGORITHM
	 *             The key for storing/retrieving the value that identifies the
	 *             trusted certificates algorithm.
	 */
	public static final String TRUST_MANAGEMENT_ALGORITHM = "com.ibm.piri.security.trust.management.algorithm";

	/**
	 * @param TRUST_MANAGEMENT_PROVIDER
	 *             The key for storing/retrieving the value that identifies the
	 *             trusted certificates provider.
	 */
	public static final String TRUST_MANAGEMENT_PROVIDER = "com.ibm.piri.security.trust.management.provider";

	/**
	 * @param KEY_MANAGEMENT_ALGORITHM
	 *             The key for storing/retrieving the value that identifies the
	 *             algorithm for key management.
	 */
	public static final String KEY_MANAGEMENT_ALGORITHM = "com.ibm.piri.security.key.management.algorithm";

	/**
	 * @param KEY_MANAGEMENT_PROVIDER
	 *             The key for storing/retrieving the value that identifies the
	 *             the provider for key management.
	 */
	public static final String KEY_MANAGEMENT_PROVIDER = "com.ibm.piri.security.key.management.provider";

	/**
	 * @param KEY_FACTORY_ALGORITHM
	 *             The key for storing/retrieving the value that identifies the
	 *             key factory algorithm.
	 */
	public static final String KEY_FACTORY_ALGORITHM = "com.ibm.piri.security.key.factory.algorithm";

	/**
	 * @param KEY_FACTORY_PROVIDER
	 *             The key for storing/retrieving the value that identifies the
	 *             provider for key factory.
	 */
	public static final String KEY_FACTORY_PROVIDER = "com.ibm.piri.security.key.factory.provider";

	/**
	 * @param DEFAULT_TRUST_MANAGEMENT_ALGORITHM
	 *             The default "trusted certificate" algorithm.
	 */
	public static final String DEFAULT_TRUST_MANAGEMENT_ALGORITHM = "IBMX509";

	/**
	 * @param DEFAULT_TRUST_MANAGEMENT_PROVIDER
	 *             The default "trusted certificate" provider.
	 */
	public static final String DEFAULT_TRUST_MANAGEMENT_PROVIDER = "IBMJSSE2";

	/**
	 * @param DEFAULT_KEY_MANAGEMENT_ALGORITHM
	 *             The default key management algorithm.
	 */
	public static final String DEFAULT_KEY_MANAGEMENT_ALGORITHM = "IBMX509";

	/**
	 * @param DEFAULT_KEY_MANAGEMENT_PROVIDER
	 *             The default key management provider.
	 */
	public static final String DEFAULT_KEY_MANAGEMENT_PROVIDER = "IBMJSSE2";

	/**
	 * @param DEFAULT_KEY_STORE_TYPE
	 *             The default key store type.
	 */
	public static final String DEFAULT_KEY_STORE_TYPE = "JKS";

	/**
	 * @param DEFAULT_KEY_STORE_PROVIDER
	 *             The default key store provider.
	 */
	public static final String DEFAULT_KEY_STORE_PROVIDER = "IBMJCE";

	/**
	 * @param DEFAULT_KEY_FACTORY_ALGORITHM
	 *             The default key factory algorithm to use.
	 */
	public static final String DEFAULT_KEY_FACTORY_ALGORITHM = "RSA";

	/**
	 * @param DEFAULT_KEY_FACTORY_PROVIDER
	 *             The default key factory provider to use.
	 */
	public static final String DEFAULT_KEY_FACTORY_PROVIDER = "IBMJCE";

	/**
	 * @param KEY_STORE_TYPE_CMS
	 *             The CMS key store type.
	 */
	public static final String KEY_STORE_TYPE_CMS = "CMS";

	/**
	 * @param KEY_STORE_TYPE_KDB
	 *             The KDB key database type.
	 */
	public static final String KEY_STORE_TYPE_KDB = "KDB";

	/**
	 * @param KEY_STORE_TYPE_JKS
	 *             The JKS key store type.
	 */
	public static final String KEY_STORE_TYPE_JKS = "JKS";

	/**
	 * @param KEY_STORE_TYPE_PKCS12
	 *             The PKCS12 key store type.
	 */
	public static final String KEY_STORE_TYPE_PKCS12 = "PKCS12";

	/**
	 * Prevents instantiation; all methods are static.
	 */
	private KeyUtils() {
	}

	/**
	 * Reads a keystore file and returns a KeyStore object.
	 * 
	 * @param ksf KeyStoreFile containing the keystore name, type, & password.
	 * @return KeyStore The loaded keystore object.
	 * @throws KeyUtilsException Errors loading keystore.
	 */
	public static KeyStore getKeyStore(KeyStoreFile ksf) throws KeyUtilsException {
		return getKeyStore(ksf, null, null);
	}

	/**
	 * Reads a keystore file and returns a KeyStore object.
	 * 
	 * @param ksf KeyStoreFile containing the keystore name, type, & password.
	 * @return KeyStore The loaded keystore object.
	 * @throws KeyUtilsException Errors loading keystore.
	 */
	public static KeyStore getKeyStore(KeyStoreFile ksf, String keyAlias) throws KeyUtilsException {
		return getKeyStore(ksf, keyAlias, null);
	}

	/**
	 * Reads a keystore file and returns a KeyStore object.
	 * 
	 * @param ksf KeyStoreFile containing the keystore name, type, & password.
	 * @return KeyStore The loaded keystore object.
	 * @throws KeyUtilsException Errors loading keystore.
	 */
	public static KeyStore getKeyStore(KeyStoreFile ksf, String keyAlias, Properties keyProps)
			throws KeyUtilsException {
		// Rejects a null keystore file up front; every other path dereferences ksf without a
		// check.
		if (ksf == null) {
			throw new KeyUtilsException(EYECATCHER + "No keystore file specified");
		}

		KeyStore keyStore = null;
		boolean debug = false;

		// Debug output is driven by the supplied properties only when they are non-empty; a null
		// or empty Properties falls back to the system property of the same name. The value must
		// equal "true", ignoring case, to enable it.
		if (keyProps != null && keyProps.size() > 0) {
			debug = keyProps.getProperty("com.ibm.piri.security.debug", "false").equalsIgnoreCase("true");
		} else {
			debug = System.getProperty("com.ibm.piri.security.debug", "false").equalsIgnoreCase("true");
		}

		try {
			// CMS and KDB are matched case-insensitively, so "cms" or "Kdb" also take the
			// conversion path. Any other type string is handed to KeyStore.getInstance as is.
			if (ksf.getType().equalsIgnoreCase(KEY_STORE_TYPE_CMS) // CMS key database
					|| ksf.getType().equalsIgnoreCase(KEY_STORE_TYPE_KDB)) { // KDB key database
				if (debug) {
					GenericUtils
							.displayStdOut(EYECATCHER + "Converting " + "CMS key database to a KeyStore object");
				}

				// The KDB key/certificate are copied into an in-memory JKS keystore.

				keyStore = KeyStore.getInstance(KEY_STORE_TYPE_JKS, ksf.getProvider());
				// Loading with a null stream creates an empty in-memory keystore; this call is
				// required before any setCertificateEntry or setKeyEntry, which otherwise throw
				// KeyStoreException. The same password later protects the copied key entry.
				keyStore.load(null, ksf.getPassword().toCharArray());

				// Adds the certificate to keystore
				CertificateContainer cc = getCertificateFromCMSKdb(ksf, keyAlias);

				if (debug) {
					GenericUtils.displayStdOut(EYECATCHER + "Storing " + "the extracted certificate to JKS KeyStore");
				}

				// Entry names get a "_cert" suffix. When the container has no alias the name is
				// "default_cert". For example, a label "server" gives "server_cert".
				keyStore.setCertificateEntry((cc.getAlias() != null ? (cc.getAlias() + "_cert") : "default_cert"),
						cc.getFirstCertificate());

				// Add the keyEntry to keystore
				keyStore.setKeyEntry((keyAlias != null ? (keyAlias + "_key") : "default_key"),
						getPrivateKeyFromCMSKdb(ksf, keyAlias), ksf.getPassword().toCharArray(),
						getCertificateChainFromCMSKdb(ksf, keyAlias).getAllCertificates());

				if (debug) {
					GenericUtils.displayStdOut(EYECATCHER + "Returning JKS " + "KeyStore");
				}
			} else { // Regular keystore
				if (debug) {
					GenericUtils.displayStdOut(
							EYECATCHER + "Creating a " + "KeyStore object: type=" + ksf.getType() + "; " + "provider="
									+ ksf.getProvider());
				}

				// A provider name that is not installed makes getInstance throw, and the catch
				// below wraps that in a KeyUtilsException.
				keyStore = KeyStore.getInstance(ksf.getType(), ksf.getProvider());

				if (debug) {
					GenericUtils.displayStdOut(EYECATCHER + "Loading the " + "keystore file: " + ksf.toString());
				}

				String fileName = ksf.getName();
				File keyFile = null;

				if (fileName.startsWith("file://")) {
					try {
						keyFile = new File(new URI(fileName));
					} catch (URISyntaxException use) {
						// This exception is thrown inside the outer try. It is caught there and
						// rewrapped, so callers see only a KeyUtilsException carrying this
						// message.
						throw new CryptoException("Unable to read the keystore file '" + fileName + "': " + use.getMessage());
					}
				} else {
					keyFile = new File(fileName);
				}
				try (FileInputStream in = new FileInputStream(keyFile)) {
					keyStore.load(in, ksf.getPassword().toCharArray());
				}
			}
		} catch (Exception e) {
			// Every failure is reported as a KeyUtilsException with the cause's message, including
			// unchecked ones such as a null type or password.
			throw new KeyUtilsException(e.getMessage(), e);
		}
		return keyStore;
	}

	/**
	 * Reads a certificate from a keystore and returns the certificate.
	 * 
	 * @param ksf       KeyStoreFile containing the keystore name, type, & password.
	 * @param certAlias The certificate alias.
	 * @return CertificateContainer A container of X509Certificates.
	 * @throws KeyUtilsException Errors loading certificates.
	 */
	public static CertificateContainer getCertificate(KeyStoreFile ksf, String certAlias) throws KeyUtilsException {
		if (ksf == null) {
			throw new KeyUtilsException(EYECATCHER + "No keystore file specified");
		}

		// CMS/KDB databases are read directly rather than through getKeyStore. The converted
		// keystore renames entries with "_cert" and "_key" suffixes, so the caller's alias would
		// not match there.
		if (ksf.getType().equalsIgnoreCase(KEY_STORE_TYPE_CMS) // CMS key database
				|| ksf.getType().equalsIgnoreCase(KEY_STORE_TYPE_KDB)) { // KDB key database
			return getCertificateFromCMSKdb(ksf, certAlias);
		}
		// getKeyStore is called without an alias or properties, so debug output follows the system
		// property only.
		return getCertificate(getKeyStore(ksf), certAlias);
	}

	/**
	 * Reads a certificate from a keystore and returns the certificate.
	 * 
	 * @param ks        Keystore object.
	 * @param certAlias Certificate alias name.
	 * @return CertificateContainer A container of X509Certificates.
	 * @throws KeyUtilsException Errors loading certificates.
	 */
	public static CertificateContainer getCertificate(KeyStore ks, String certAlias) throws KeyUtilsException {
		if (ks == null) {
			throw new KeyUtilsException(EYECATCHER + "No keystore specified");
		}
		// A null alias is rejected here. The CMS path, by contrast, treats null as "use the
		// default key item".
		if (certAlias == null) {
			throw new KeyUtilsException(EYECATCHER + "No certificate alias specified");
		}

		Certificate cert = null;
		try {
			cert = ks.getCertificate(certAlias);
		} catch (KeyStoreException kse) {
			throw new KeyUtilsException(kse.getMessage(), kse);
		}

		if (cert == null) {
			throw new KeyUtilsException(EYECATCHER + "No certificate found with alias '" + certAlias + "'");
		} else {
			// The container is labelled with the requested alias and holds only the entry's own
			// certificate, not its chain.
			CertificateContainer cc = new CertificateContainer(certAlias); // one cert chain
			cc.addCertificate(cert);
			return cc;
		}
	}

	/**
	 * Metod to obtain the users certificate from an LDAP server.
	 * 
	 * @param ctx       DirContext
	 * @param base      The search base
	 * @param filter    The search filter
	 * @param attrId    The attribute ID for the desired attribute with this
	 *                  information, e.g. "usercertificate;binary".
	 * @return X509Certificate[] list of certificates.
	 * @throws KeyUtilsException Errors loading certificates.
	 */
	public static X509Certificate[] getX509Certificate(DirContext ctx, String base, String filter, String attrId)
			throws KeyUtilsException {
		// attrId alone may be null; it defaults to the binary userCertificate attribute below.
		if (ctx == null || base == null || filter == null) {
			throw new KeyUtilsException(EYECATCHER + "No directory context, search base, or filter specified");
		}

		// The ";binary" option asks the directory to return the value as raw DER bytes rather than
		// a string.
		String ucAttrId = (attrId == null) ? "usercertificate;binary" : attrId;

		try {
			String[] retAttrs = { ucAttrId };
			SearchControls sc = new SearchControls();
			sc.setSearchScope(SearchControls.SUBTREE_SCOPE); // search the whole subtree below the base
			sc.setReturningAttributes(retAttrs); // retrieve only the certificates

			NamingEnumeration<SearchResult> ne = null; // contains the search results
			boolean failed = true;
			byte[] buffer = null;
			Attribute certAttr = null;

			ne = ctx.search(base, filter, sc);
			// Only the first search result is used. Any further entries matched by the filter are
			// ignored.
			if (ne != null && ne.hasMore()) {
				SearchResult sr = ne.next();
				if (sr != null) {
					Attributes attrs = sr.getAttributes();
					// An entry without the requested attribute, or with an empty one, leaves
					// failed set to true.
					if (attrs != null && attrs.size() > 0) { // there were matches
						certAttr = attrs.get(ucAttrId);
						if (certAttr != null && certAttr.size() > 0) {
							failed = false;
						}
					}
				}
			}

			// The enumeration is closed before parsing, so certAttr values must not depend on an
			// open enumeration. Errors while closing are ignored so that they cannot hide the real
			// outcome.
			if (ne != null) {
				try {
					ne.close();
				} catch (NamingException nex) {
				}
			}
			if (failed) {
				throw new KeyUtilsException(EYECATCHER + "Unable to obtain certificate for '" + filter + "'");
			}
			CertificateFactory cf = CertificateFactory.getInstance("X.509");

			Object attrValue = null;
			// One certificate is produced per attribute value. An entry that holds several
			// userCertificate values yields an array of the same length, in attribute order.
			int n = certAttr.size();
			X509Certificate[] certs = new X509Certificate[n];
			for (int ix = 0; ix < n; ix++) {
				attrValue = certAttr.get(ix);
				if (attrValue instanceof byte[]) {
					buffer = (byte[]) attrValue;
				} else if (attrValue instanceof String) {
					// String values are converted with the platform default charset. This works
					// for PEM text but not for arbitrary binary content.
					buffer = ((String) attrValue).getBytes();
				} else {
					buffer = attrValue.toString().getBytes();
				}

				// A value that is not an X.509 certificate makes generateCertificate throw
				// CertificateException. That fails the whole call; no partial array is returned.
				certs[ix] = (X509Certificate) cf.generateCertificate(new ByteArrayInputStream(buffer));
			}
			return certs;
		} catch (CertificateException ce) {
			throw new KeyUtilsException(ce.getMessage(), ce);
		} catch (NamingException nex) {
			throw new KeyUtilsException(nex.getMessage(), nex);
		}
	}

	/**
	 * Loads a digital certificate (in DER or PEM format) from a file and returns an
	 * X509Certificate object.
	 * 
	 * @param file The name of the file containing the certificate.
	 * @return X509Certificate The loaded certificate.
	 * @throws KeyUtilsException Errors loading certificates.
	 */
	public static X509Certificate getX509Certificate(String file) throws KeyUtilsException {
		if (file == null) {
			throw new KeyUtilsException(EYECATCHER + "No certificate file specified");
		}

		X509Certificate cert = null;
		InputStream is = null;

		try {
			File certFile = null;
			if (file.startsWith("file://")) {
				certFile = new File(new URI(file));
			} else {
				certFile = new File(file);
			}
			is = new FileInputStream(certFile);
			CertificateFactory cf = CertificateFactory.getInstance("X.509");
			// Only the first certificate in the file is read. Any further certificates in a PEM
			// bundle are ignored.
			cert = (X509Certificate) cf.generateCertificate(is);
		} catch (Exception e) {
			throw new KeyUtilsException(e.getMessage(), e);
		} finally {
			// The stream is closed in finally, on success and on error alike. A close failure is
			// ignored because the certificate has already been read or the real error is being
			// thrown.
			if (is != null) {
				try {
					is.close();
				} catch (IOException ioe) {
				}
			}
		}
		return cert;
	}

	/**
	 * Extracts the keys for a given certificate alias from the specified keystore.
	 * 
	 * @param ksf       KeyStoreFile containing the keystore name, type, & password.
	 * @param certAlias The certificate alias name.
	 * @return KeyPair The public & private key for the certificate alias.
	 * @throws KeyUtilsException Errors loading keys.
	 */
	public static KeyPair getKeys(KeyStoreFile ksf, String certAlias) throws KeyUtilsException {
		return getKeys(ksf, null, certAlias);
	}

	/**
	 * Extracts the keys for a given certificate alias from the specified keystore.
	 * 
	 * @param ksf       KeyStoreFile containing the keystore name, type, & password.
	 * @param keyPsw    Password for the key (if the same is different than the
	 *                  keystore password).
	 * @param certAlias The certificate alias name.
	 * @return KeyPair The public & private key for the certificate alias.
	 * @throws KeyUtilsException Errors loading keys.
	 */
	public static KeyPair getKeys(KeyStoreFile ksf, String keyPsw, String certAlias) throws KeyUtilsException {
		if (ksf == null) {
			throw new KeyUtilsException(EYECATCHER + "No keystore file specified");
		}

		if (ksf.getType().equalsIgnoreCase(KEY_STORE_TYPE_CMS) // CMS key database
				|| ksf.getType().equalsIgnoreCase(KEY_STORE_TYPE_KDB)) { // KDB key database
			return getKeysFromCMSKdb(ksf, certAlias);
		}
		// When no key password is given, the keystore password is used for the key as well.
		// CMS/KDB databases have a single password, so keyPsw is not used on that path.
		return getKeys(getKeyStore(ksf), keyPsw == null ? ksf.getPassword() : keyPsw, certAlias); // Regular keystore
	}

	/**
	 * Extracts the keys for a given certificate alias from the specified keystore.
	 * 
	 * @param ks        Keystore containing the key store.
	 * @param keyPsw    Password for the key (if the same is different than the
	 *                  keystore password).
	 * @param certAlias The certificate alias name.
	 * @return KeyPair The public & private key for the certificate alias.
	 * @throws KeyUtilsException Errors loading keys.
	 */
	public static KeyPair getKeys(KeyStore ks, String keyPsw, String certAlias) throws KeyUtilsException {
		if (ks == null) {
			throw new KeyUtilsException(EYECATCHER + "No keystore specified");
		}
		if (certAlias == null) {
			throw new KeyUtilsException(EYECATCHER + "No certificate alias specified");
		}
		if (keyPsw == null) {
			throw new KeyUtilsException(EYECATCHER + "No private key password specified");
		}

		try {
			PrivateKey pk = null;
			// This check always holds after the null test above.
			if (keyPsw != null) {
				// getKey returns null for an unknown alias. A non-private key entry makes the cast
				// throw, and the catch wraps that into KeyUtilsException.
				pk = (PrivateKey) ks.getKey(certAlias, keyPsw.toCharArray());
			}
			CertificateContainer cc = getCertificate(ks, certAlias);
			// The public key comes from the certificate stored under the same alias. A missing
			// certificate fails the call even if the private key exists.
			return new KeyPair(cc.getFirstCertificate().getPublicKey(), pk);
		} catch (Exception e) {
			throw new KeyUtilsException(e.getMessage(), e);
		}
	}

	/**
	 * Get a CMS key database from the supplied file.
	 *
	 * @param ksf The key database file.
	 * @return A handle to the CMSKeyDatabase if successful.
	 * @throws KeyUtilsException Errors loading keys.
	 */
	public static CMSKeyDatabase getCMSKeyDb(KeyStoreFile ksf) throws KeyUtilsException {
		return getCMSKeyDatabase(ksf);
	}

	/**
	 * Reads a CMS key database file and returns a CMS key database object.
	 *
	 * @param ksf The key database file.
	 * @return A handle to the CMSKeyDatabase if successful.
	 * @throws KeyUtilsException Errors loading keys.
	 */
	public static CMSKeyDatabase getCMSKeyDatabase(KeyStoreFile ksf) throws KeyUtilsException {
		if (ksf == null) {
			throw new KeyUtilsException(EYECATCHER + "No CMS key database file specified");
		}

		// Only CMS and KDB types, ignoring case, may open the native database.
		if (!ksf.getType().equalsIgnoreCase(KEY_STORE_TYPE_CMS) // must be a CMS/KDB keystore
				&& !ksf.getType().equalsIgnoreCase(KEY_STORE_TYPE_KDB)) {
			throw new KeyUtilsException(EYECATCHER + "Unsupported keystore/database type: " + ksf.getType());
		}

		try {
			// Initializes the IKeyman runtime environment.
			KMSystem.init();
		} catch (MissingResourceException mre) {
			throw new KeyUtilsException(EYECATCHER + "Error message resource file is not loaded: " + mre.getMessage(),
					mre);
		}

		// CMS access needs the native GSK library. Failing here gives a clear message instead of
		// an obscure error from the database constructor.
		if (!KMSystem.isJNIEnabled()) {
			throw new KeyUtilsException(
					EYECATCHER + "Shared GSK JNI library is not loaded; check environment settings");
		}

		// The returned database is open, and the caller owns it and must close it. The
		// KeyStoreFile-based helpers in this class close it in finally.
		return new CMSKeyDatabase(ksf.getName(), ksf.getPassword());
	}

	/**
	 * Reads the certificate of the default key item from a CMS key database.
	 *
	 * @param kdbFile     The CMS key database file.
	 * @param kdbPassword Password for key database access.
	 * @return CertificateContainer A container of X509Certificates.
	 * @throws KeyUtilsException Errors loading certificates.
	 */
	public static CertificateContainer getCertificateFromCMSKdb(String kdbFile, String kdbPassword)
			throws KeyUtilsException {
		// The String overloads always build a CMS-typed KeyStoreFile, so a ".kdb" file is opened
		// the same way.
		return getCertificateFromCMSKdb(new KeyStoreFile(kdbFile, kdbPassword, KEY_STORE_TYPE_CMS), null);
	}

	/**
	 * Reads a certificate from a CMS key database.
	 *
	 * @param kdbFile     The CMS key database file.
	 * @param kdbPassword Password for key database access.
	 * @param keyLabel    The label associated with the certificate in the CMS
	 *                    database.
	 * @return CertificateContainer A container of X509Certificates.
	 * @throws KeyUtilsException Errors loading certificates.
	 */
	public static CertificateContainer getCertificateFromCMSKdb(String kdbFile, String kdbPassword, String keyLabel)
			throws KeyUtilsException {
		return getCertificateFromCMSKdb(new KeyStoreFile(kdbFile, kdbPassword, KEY_STORE_TYPE_CMS), keyLabel);
	}

	/**
	 * Reads the certificate of the default key item from a CMS key database.
	 *
	 * @param ksf The CMS key database keystore.
	 * @return CertificateContainer A container of X509Certificates.
	 * @throws KeyUtilsException Errors loading certificates.
	 */
	public static CertificateContainer getCertificateFromCMSKdb(KeyStoreFile ksf) throws KeyUtilsException {
		return getCertificateFromCMSKdb(ksf, null);
	}

	/**
	 * Reads a certificate from a CMS key database.
	 *
	 * @param ksf      The CMS key database keystore.
	 * @param keyLabel The label associated with the certificate in the CMS
	 *                 database.
	 * @return CertificateContainer A container of X509Certificates.
	 * @throws KeyUtilsException Errors loading certificates.
	 */
	public static CertificateContainer getCertificateFromCMSKdb(KeyStoreFile ksf, String keyLabel)
			throws KeyUtilsException {
		if (ksf == null) {
			throw new KeyUtilsException(EYECATCHER + "No CMS key database file specified");
		}

		CMSKeyDatabase kdb = null;
		try {
			// The database is opened and closed within this call; the certificate is converted
			// into X509 objects first, so it stays usable after close.
			kdb = getCMSKeyDatabase(ksf);
			return getCertificateFromCMSKdb(kdb, keyLabel);
		} catch (Exception e) {
			throw new KeyUtilsException(e.getMessage(), e);
		} finally {
			if (kdb != null) {
				kdb.close();
				kdb = null;
			}

		}
	}

	/**
	 * Get a certificate for a specific label from a CMS key DB.
	 *
	 * @param kdb      A CMS key database object.
	 * @param keyLabel The label associated with the certificate in the CMS
	 *                 database.
	 * @return CertificateContainer A container of X509Certificates.
	 * @throws KeyUtilsException Errors loading certificates.
	 */
	public static CertificateContainer getCertificateFromCMSKdb(CMSKeyDatabase kdb, String keyLabel)
			throws KeyUtilsException {
		if (kdb == null) {
			throw new KeyUtilsException(EYECATCHER + "No CMS key database specified");
		}

		try {
			KeyItem keyItem = null;
			// A null label selects the database's default key item. A non-null label must match
			// exactly through getKeyItemByLabel.
			if (keyLabel == null) {
				keyItem = kdb.getDefaultKeyItem();
			} else {
				keyItem = kdb.getKeyItemByLabel(keyLabel);
			}

			if (keyItem == null) {
				// With a null label this message reads "label 'null'", meaning the database has no
				// default item.
				throw new KeyUtilsException(EYECATCHER + "No certificate found with the label '" + keyLabel + "'");
			}
			return getCertificateFromCMSKdb(keyItem);

		} catch (Exception e) {
			throw new KeyUtilsException(e.getMessage(), e);
		}
	}

	/**
	 * Get the certificate of a key item from a CMS key DB.
	 *
	 * @param keyItem A key item of a CMS key database.
	 * @return CertificateContainer A container of X509Certificates.
	 * @throws KeyUtilsException Errors loading certificates.
	 */
	public static CertificateContainer getCertificateFromCMSKdb(KeyItem keyItem) throws KeyUtilsException {
		if (keyItem == null) {
			throw new KeyUtilsException(EYECATCHER + "No key database item specified");
		}

		try {
			// Assumes that the first element is the user certificate.
			CertificateItem certItem = (CertificateItem) keyItem.getCertificateChain().elementAt(0);
			if (certItem == null) {
				throw new KeyUtilsException(EYECATCHER + "No certificate found in the specified key item");
			}

			// The container takes the item's own label, which for a default lookup is the default
			// item's real label rather than null.
			CertificateContainer cc = new CertificateContainer(keyItem.getKeyLabel()); // one cert chain

			cc.addCertificate(certificateItemToX509(certItem));
			return cc;
		} catch (Exception e) {
			throw new KeyUtilsException(e.getMessage(), e);
		}
	}

	// Converts a CMS certificate (CertificateItem object) to an X509 Certificate
	// object.
	public static Certificate certificateItemToX509(CertificateItem certItem) throws KeyUtilsException {
		if (certItem == null) {
			throw new KeyUtilsException(EYECATCHER + "No certification item specified");
		}

		try {
			// "X509" is used here while other places use "X.509"; the standard providers register
			// both names.
			CertificateFactory cf = CertificateFactory.getInstance("X509");
			ByteArrayInputStream bis = new ByteArrayInputStream(certItem.getEncoded());
			Certificate cert = cf.generateCertificate(bis);
			bis.close();
			return cert;
		} catch (Exception e) {
			throw new KeyUtilsException(e.getMessage(), e);
		}
	}

	/**
	 * Reads the certificate chain of the default key item from a CMS key
	 * database. The first certificate retrieved from the chain is the user
	 * certificate.
	 *
	 * @param kdbFile     CMS key database file.
	 * @param kdbPassword Password for key database access.
	 * @return CertificateContainer A container of X509Certificates.
	 * @throws KeyUtilsException Errors loading certificates.
	 */
	public static CertificateContainer getCertificateChainFromCMSKdb(String kdbFile, String kdbPassword)
			throws KeyUtilsException {
		return getCertificateChainFromCMSKdb(new KeyStoreFile(kdbFile, kdbPassword, KEY_STORE_TYPE_CMS), null);
	}

	/**
	 * Reads the certificate chain from a CMS key database. Assumes that the user
	 * certificate has the label specified in the alias. The first certificate
	 * retrieved from the chain is the user certificate.
	 *
	 * @param kdbFile     CMS key database file.
	 * @param kdbPassword Password for key database access.
	 * @param keyLabel    The label associated with the certificate in the CMS
	 *                    database.
	 * @return CertificateContainer A container of X509Certificates.
	 * @throws KeyUtilsException Errors loading certificates.
	 */
	public static CertificateContainer getCertificateChainFromCMSKdb(String kdbFile, String kdbPassword,
			String keyLabel) throws KeyUtilsException {
		return getCertificateChainFromCMSKdb(new KeyStoreFile(kdbFile, kdbPassword, KEY_STORE_TYPE_CMS), keyLabel);
	}

	/**
	 * Reads the default certificate chain from a CMS key database.
	 *
	 * @param ksf The CMS key database keystore.
	 * @return CertificateContainer A container of X509Certificates.
	 * @throws KeyUtilsException Errors loading certificates.
	 */
	public static CertificateContainer getCertificateChainFromCMSKdb(KeyStoreFile ksf) throws KeyUtilsException {
		return getCertificateChainFromCMSKdb(ksf, null);
	}

	/**
	 * Reads the certificate chain from a CMS key database.
	 *
	 * @param ksf      The CMS key database keystore.
	 * @param keyLabel The label associated with the certificate in the CMS
	 *                 database.
	 * @return CertificateContainer A container of X509Certificates.
	 * @throws KeyUtilsException Errors loading certificates.
	 */
	public static CertificateContainer getCertificateChainFromCMSKdb(KeyStoreFile ksf, String keyLabel)
			throws KeyUtilsException {
		// Unlike the other overloads, a null ksf is not checked here. getCMSKeyDatabase rejects
		// it, and the message is then rewrapped by the catch.
		CMSKeyDatabase kdb = null;
		try {
			kdb = getCMSKeyDatabase(ksf);
			return getCertificateChainFromCMSKdb(kdb, keyLabel);
		} catch (Exception e) {
			throw new KeyUtilsException(e.getMessage(), e);
		} finally {
			if (kdb != null) {
				kdb.close();
			}

		}
	}

	/**
	 * Get the certificate chain of the default key item from a CMS key DB.
	 *
	 * @param kdb A CMS key database object.
	 * @return CertificateContainer A container of X509Certificates.
	 * @throws KeyUtilsException Errors loading certificates.
	 */
	public static CertificateContainer getCertificateChainFromCMSKdb(CMSKeyDatabase kdb) throws KeyUtilsException {
		return getCertificateChainFromCMSKdb(kdb, null);
	}

	/**
	 * Get the certificate chain for a specific label from a CMS key DB.
	 *
	 * @param kdb      A CMS key database object.
	 * @param keyLabel The label associated with the certificate in the CMS
	 *                 database.
	 * @return CertificateContainer A container of X509Certificates.
	 * @throws KeyUtilsException Errors loading certificates.
	 */
	public static CertificateContainer getCertificateChainFromCMSKdb(CMSKeyDatabase kdb, String keyLabel)
			throws KeyUtilsException {
		if (kdb == null) {
			throw new KeyUtilsException(EYECATCHER + "No CMS key database specified");
		}

		try {
			KeyItem keyItem = null;
			if (keyLabel == null) {
				keyItem = kdb.getDefaultKeyItem();
			} else {
				keyItem = kdb.getKeyItemByLabel(keyLabel);
			}

			if (keyItem == null) {
				throw new KeyUtilsException(EYECATCHER + "No certificate found with the label '" + keyLabel + "'");
			}

			@SuppressWarnings("rawtypes")
			Vector certChain = keyItem.getCertificateChain();
			if (certChain == null) {
				throw new KeyUtilsException(EYECATCHER + "No certificate chain found with the label '" + keyLabel + "'");
			}

			CertificateContainer cc = new CertificateContainer(keyItem.getKeyLabel()); // one cert chain
			// Every chain element is converted in order, so the result keeps the database order
			// with the user certificate first. An empty chain gives an empty container, not an
			// error.
			int n = certChain.size();

			for (int ix = 0; ix < n; ix++) {
				// Assumes that each element in the chain is an X.509 certificate.
				cc.addCertificate(certificateItemToX509((CertificateItem) certChain.elementAt(ix)));
			}
			return cc;
		} catch (Exception e) {
			throw new KeyUtilsException(e.getMessage(), e);
		}
	}

	/**
	 * Gets the private key of the default key item from a CMS key database,
	 * using the default key factory algorithm and provider.
	 * <p>
	 * 
	 * @param kdbFile     CMS key database file.
	 * @param kdbPassword Password for key database access.
	 * @return PrivateKey The private key.
	 * @throws KeyUtilsException Errors loading keys.
	 */
	public static PrivateKey getPrivateKeyFromCMSKdb(String kdbFile, String kdbPassword) throws KeyUtilsException {
		return getPrivateKeyFromCMSKdb(new KeyStoreFile(kdbFile, kdbPassword, KEY_STORE_TYPE_CMS), null);
	}

	/**
	 * Gets the CMS key database's private key for the given label, using the
	 * default key factory algorithm and provider.
	 * <p/>
	 * 
	 * @param kdbFile     CMS key database file.
	 * @param kdbPassword Password for key database access.
	 * @param keyLabel    The label associated with the certificate in the CMS
	 *                    database.
	 * @return PrivateKey The private key.
	 * @throws KeyUtilsException Errors loading keys.
	 */
	public static PrivateKey getPrivateKeyFromCMSKdb(String kdbFile, String kdbPassword, String keyLabel)
			throws KeyUtilsException {
		return getPrivateKeyFromCMSKdb(new KeyStoreFile(kdbFile, kdbPassword, KEY_STORE_TYPE_CMS), keyLabel);
	}

	/**
	 * Gets the CMS key database's private key for the given label. The algorithm
	 * specified by the property {@link #KEY_FACTORY_ALGORITHM} is used to generate
	 * the private key. The property {@link #KEY_FACTORY_PROVIDER} specifies the
	 * provider to be used.
	 * <p/>
	 * 
	 * @param kdbFile     CMS key database file.
	 * @param kdbPassword Password for key database access.
	 * @param keyLabel    The label associated with the certificate in the CMS
	 *                    database.
	 * @param keyProps    Properties specifying the key factory algorithm and
	 *                    provider:
	 *                    <ul>
	 *                    <li>KEY_FACTORY_ALGORITHM = the algorithm to be used to
	 *                    recreate the private key (must agree with how the key
	 *                    was generated).
	 *                    <li>KEY_FACTORY_PROVIDER = the provider used to create
	 *                    the key.
	 *                    </ul>
	 *                    The defaults are "RSA" & "IBMJCE" respectively.
	 * @return PrivateKey The private key.
	 * @throws KeyUtilsException Errors loading keys.
	 */
	public static PrivateKey getPrivateKeyFromCMSKdb(String kdbFile, String kdbPassword, String keyLabel,
			Properties keyProps) throws KeyUtilsException {
		return getPrivateKeyFromCMSKdb(new KeyStoreFile(kdbFile, kdbPassword, KEY_STORE_TYPE_CMS), keyLabel, keyProps);
	}

	/**
	 * Gets the private key of the default key item from a CMS key database,
	 * using the default key factory algorithm and provider.
	 * 
	 * <p>
	 * 
	 * @param ksf The CMS key database keystore.
	 * @return PrivateKey The private key.
	 * @throws KeyUtilsException Errors loading keys.
	 */
	public static PrivateKey getPrivateKeyFromCMSKdb(KeyStoreFile ksf) throws KeyUtilsException {
		return getPrivateKeyFromCMSKdb(ksf, null, null);
	}

	/**
	 * Gets the CMS key database's private key for the given label, using the
	 * default key factory algorithm and provider.
	 * 
	 * <p>
	 * 
	 * @param ksf      The CMS key database keystore.
	 * @param keyLabel The label associated with the certificate in the CMS
	 *                 database.
	 * @return PrivateKey The private key.
	 * @throws KeyUtilsException Errors loading keys.
	 */
	public static PrivateKey getPrivateKeyFromCMSKdb(KeyStoreFile ksf, String keyLabel) throws KeyUtilsException {
		return getPrivateKeyFromCMSKdb(ksf, keyLabel, null);
	}

	/**
	 * Gets the CMS key database's private key for the given label. The algorithm
	 * specified by the property {@link #KEY_FACTORY_ALGORITHM} is used to generate
	 * the private key. The property {@link #KEY_FACTORY_PROVIDER} specifies the
	 * provider to be used.
	 * <p/>
	 * 
	 * @param ksf      The CMS key database keystore.
	 * 
	 * @param keyLabel The label associated with the certificate in the CMS
	 *                 database.
	 * @param keyProps Properties specifying the key factory algorithm and provider:
	 *                 <ul>
	 *                 <li>KEY_FACTORY_ALGORITHM = the algorithm to be used to
	 *                 recreate the private key (must agree with how the key was
	 *                 generated).
	 *                 <li>KEY_FACTORY_PROVIDER = the provider used to create the
	 *                 key.
	 *                 </ul>
	 *                 The defaults are "RSA" & "IBMJCE" respectively.
	 * @return PrivateKey The private key.
	 * @throws KeyUtilsException Errors loading certificates.
	 */
	public static PrivateKey getPrivateKeyFromCMSKdb(KeyStoreFile ksf, String keyLabel, Properties keyProps)
			throws KeyUtilsException {
		CMSKeyDatabase kdb = null;
		try {
			kdb = getCMSKeyDatabase(ksf);
			return getPrivateKeyFromCMSKdb(kdb, keyLabel, keyProps);
		} catch (Exception e) {
			throw new KeyUtilsException(e.getMessage(), e);
		} finally {
			if (kdb != null) {
				kdb.close();
			}

		}
	}

	/**
	 * Get the private key of the default key item from a CMS key DB.
	 *
	 * @param kdb A CMS key database object.
	 * @return PrivateKey The private key.
	 * @throws KeyUtilsException Errors loading keys.
	 */
	public static PrivateKey getPrivateKeyFromCMSKdb(CMSKeyDatabase kdb) throws KeyUtilsException {
		return getPrivateKeyFromCMSKdb(kdb, null, null);
	}

	/**
	 * Get the private key for a specific label from a CMS key DB.
	 *
	 * @param kdb      A CMS key database object.
	 * @param keyLabel The label associated with the certificate in the CMS
	 *                 database.
	 * @return PrivateKey The private key.
	 * @throws KeyUtilsException Errors loading keys.
	 */
	public static PrivateKey getPrivateKeyFromCMSKdb(CMSKeyDatabase kdb, String keyLabel) throws KeyUtilsException {
		return getPrivateKeyFromCMSKdb(kdb, keyLabel, null);
	}

	/**
	 * Gets the CMS key database's private key for the given label. The algorithm
	 * specified by the property {@link #KEY_FACTORY_ALGORITHM} is used to generate
	 * the private key. The property {@link #KEY_FACTORY_PROVIDER} specifies the
	 * provider to be used.
	 * <p/>
	 * 
	 * @param kdb      A CMS key database object.
	 * @param keyLabel The label associated with the certificate in the CMS
	 *                 database.
	 * @param keyProps Properties specifying the key factory algorithm and provider:
	 *                 <ul>
	 *                 <li>KEY_FACTORY_ALGORITHM = the algorithm to be used to
	 *                 recreate the private key (must agree with how the key was
	 *                 generated).
	 *                 <li>KEY_FACTORY_PROVIDER = the provider used to create the
	 *                 key.
	 *                 </ul>
	 *                 The defaults are "RSA" & "IBMJCE" respectively.
	 * @return PrivateKey The private key.
	 * @throws KeyUtilsException Errors loading keys.
	 */
	public static PrivateKey getPrivateKeyFromCMSKdb(CMSKeyDatabase kdb, String keyLabel, Properties keyProps)
			throws KeyUtilsException {
		if (kdb == null) {
			throw new KeyUtilsException(EYECATCHER + "No CMS key database specified");
		}

		try {
			KeyItem keyItem = null;
			if (keyLabel == null) {
				keyItem = kdb.getDefaultKeyItem();
			} else {
				keyItem = kdb.getKeyItemByLabel(keyLabel);
			}

			if (keyItem == null) {
				throw new KeyUtilsException(EYECATCHER + "No private key found with the label '" + keyLabel + "'");
			}

			EncryptedPrivateKeyInfoItem encPrivateKey = keyItem.getEncryptedPrivateKeyInfoItem();
			if (encPrivateKey == null) {
				throw new KeyUtilsException(EYECATCHER + "Unable to extract private key associated with the label '"
						+ keyLabel + "'");
			}
			// Decryption uses the database password held by kdb, so no separate key password is
			// needed.
			PrivateKeyInfoItem pkii = kdb.decryptPrivateKey(encPrivateKey);

			ByteArrayInputStream bis = new ByteArrayInputStream(pkii.getEncoded());
			// This sizing depends on ByteArrayInputStream.available returning all remaining bytes,
			// so one read copies the whole encoding.
			byte[] encodedKey = new byte[bis.available()];
			bis.read(encodedKey);
			bis.close();

			String algorithm = DEFAULT_KEY_FACTORY_ALGORITHM;
			String provider = DEFAULT_KEY_FACTORY_PROVIDER;
			// Each property falls back to its own default independently. Setting only the
			// algorithm keeps "IBMJCE" as the provider.
			if (keyProps != null) {
				algorithm = keyProps.getProperty(KeyUtils.KEY_FACTORY_ALGORITHM, DEFAULT_KEY_FACTORY_ALGORITHM);
				provider = keyProps.getProperty(KeyUtils.KEY_FACTORY_PROVIDER, DEFAULT_KEY_FACTORY_PROVIDER);
			}

			// Decrypted CMS keys are PKCS#8 PrivateKeyInfo. The algorithm must match the key type;
			// an RSA factory fails on an EC key, for example.
			final PKCS8EncodedKeySpec kspec = new PKCS8EncodedKeySpec(encodedKey);

			return KeyFactory.getInstance(algorithm, provider).generatePrivate(kspec);
		} catch (Exception e) {
			throw new KeyUtilsException(e.getMessage(), e);
		}
	}

	/**
	 * Extracts the keys of the default key item from a CMS key database. The
	 * first element of the certificate chain is used as the user certificate.
	 * <p>
	 * The default key factory algorithm and provider are used to generate the
	 * private key.
	 * </p>
	 * <p/>
	 * 
	 * @param kdbFile     CMS key database file.
	 * @param kdbPassword Password for key database access.
	 * @return Keypair containing the private & public key.
	 * @throws KeyUtilsException Errors loading keys.
	 */
	public static KeyPair getKeysFromCMSKdb(String kdbFile, String kdbPassword) throws KeyUtilsException {
		return getKeysFromCMSKdb(new KeyStoreFile(kdbFile, kdbPassword, KEY_STORE_TYPE_CMS), null, null);
	}

	/**
	 * Extracts the keys for a given certificate label from a CMS key database. The
	 * first element of the certificate chain is used as the user certificate.
	 * <p>
	 * The default key factory algorithm and provider are used to generate the
	 * private key.
	 * </p>
	 * <p/>
	 * 
	 * @param kdbFile     CMS key database file.
	 * @param kdbPassword Password for key database access.
	 * @param keyLabel    The label associated with the certificate in the CMS
	 *                    database.
	 * @return Keypair containing the private & public key.
	 * @throws KeyUtilsException Errors loading keys.
	 */
	public static KeyPair getKeysFromCMSKdb(String kdbFile, String kdbPassword, String keyLabel)
			throws KeyUtilsException {
		return getKeysFromCMSKdb(new KeyStoreFile(kdbFile, kdbPassword, KEY_STORE_TYPE_CMS), keyLabel, null);
	}

	/**
	 * Extracts the keys for a given certificate label from a CMS key database. The
	 * first element of the certificate chain is used as the user certificate.
	 * <p>
	 * The algorithm specified by the property {@link #KEY_FACTORY_ALGORITHM} is
	 * used to generate the private key. The property {@link #KEY_FACTORY_PROVIDER}
	 * specifies the provider to be used.
	 * </p>
	 * <p/>
	 * 
	 * @param kdbFile     CMS key database file.
	 * @param kdbPassword Password for key database access.
	 * @param keyLabel    The label associated with the certificate in the CMS
	 *                    database.
	 * @param keyProps    Properties specifying the key factory algorithm and
	 *                    provider:
	 *                    <ul>
	 *                    <li>KEY_FACTORY_ALGORITHM = the algorithm to be used to
	 *                    recreate the private key (must agree with how the key
	 *                    was generated).
	 *                    <li>KEY_FACTORY_PROVIDER = the provider used to create
	 *                    the key.
	 *                    </ul>
	 *                    The defaults are "RSA" & "IBMJCE" respectively.
	 * @return Keypair containing the private & public key.
	 * @throws KeyUtilsException Errors loading keys.
	 */
	public static KeyPair getKeysFromCMSKdb(String kdbFile, String kdbPassword, String keyLabel, Properties keyProps)
			throws KeyUtilsException {
		return getKeysFromCMSKdb(new KeyStoreFile(kdbFile, kdbPassword, KEY_STORE_TYPE_CMS), keyLabel, keyProps);
	}

	/**
	 * Extracts the keys of the default key item from a CMS key database. The
	 * first element of the certificate chain is used as the user certificate.
	 * <p>
	 * The default key factory algorithm and provider are used to generate the
	 * private key.
	 * </p>
	 * <p>
	 * 
	 * @param ksf The CMS key database keystore.
	 * @return Keypair containing the private & public key.
	 * @throws KeyUtilsException Errors loading keys.
	 */
	public static KeyPair getKeysFromCMSKdb(KeyStoreFile ksf) throws KeyUtilsException {
		return getKeysFromCMSKdb(ksf, null, null);
	}

	/**
	 * Extracts the keys for a given certificate label from a CMS key database. The
	 * first element of the certificate chain is used as the user certificate.
	 * <p>
	 * The default key factory algorithm and provider are used to generate the
	 * private key.
	 * </p>
	 * <p>
	 * 
	 * @param ksf      The CMS key database keystore.
	 * @param keyLabel The label associated with the certificate in the CMS
	 *                 database.
	 * @return Keypair containing the private & public key.
	 * @throws KeyUtilsException Errors loading keys.
	 */
	public static KeyPair getKeysFromCMSKdb(KeyStoreFile ksf, String keyLabel) throws KeyUtilsException {
		return getKeysFromCMSKdb(ksf, keyLabel, null);
	}

	/**
	 * Extracts the keys for a given certificate label from a CMS key database. The
	 * first element of the certificate chain is used as the user certificate.
	 * <p>
	 * The algorithm specified by the property {@link #KEY_FACTORY_ALGORITHM} is
	 * used to generate the private key. The property {@link #KEY_FACTORY_PROVIDER}
	 * specifies the provider to be used.
	 * </p>
	 * <p/>
	 * 
	 * @param ksf      The CMS key database keystore.
	 * 
	 * @param keyLabel The label associated with the certificate in the CMS
	 *                 database.
	 * @param keyProps Properties specifying the key factory algorithm and provider:
	 *                 <ul>
	 *                 <li>KEY_FACTORY_ALGORITHM = the algorithm to be used to
	 *                 recreate the private key (must agree with how the key was
	 *                 generated).
	 *                 <li>KEY_FACTORY_PROVIDER = the provider used to create the
	 *                 key.
	 *                 </ul>
	 *                 The defaults are "RSA" & "IBMJCE" respectively.
	 * @return KeyPair The public & private key for the label.
	 * @throws KeyUtilsException Errors loading keys.
	 */
	public static KeyPair getKeysFromCMSKdb(KeyStoreFile ksf, String keyLabel, Properties keyProps)
			throws KeyUtilsException {
		CMSKeyDatabase kdb = null;
		try {
			kdb = getCMSKeyDatabase(ksf);
			return getKeysFromCMSKdb(kdb, keyLabel, keyProps);
		} catch (Exception e) {
			throw new KeyUtilsException(e.getMessage(), e);
		} finally {
			if (kdb != null) {
				kdb.close();
			}

		}
	}

	/**
	 * Extracts the keys of the default key item from a CMS key database. The
	 * first element of the certificate chain is used as the user certificate.
	 * <p>
	 * The default key factory algorithm and provider are used to generate the
	 * private key.
	 * </p>
	 * <p>
	 * 
	 * @param kdb CMS key database object.
	 * @return KeyPair The public & private key for the label.
	 * @throws KeyUtilsException Errors loading keys.
	 */
	public static KeyPair getKeysFromCMSKdb(CMSKeyDatabase kdb) throws KeyUtilsException {
		return getKeysFromCMSKdb(kdb, null, null);
	}

	/**
	 * Extracts the keys for a given certificate label from a CMS key database. The
	 * first element of the certificate chain is used as the user certificate.
	 * <p>
	 * The default key factory algorithm and provider are used to generate the
	 * private key.
	 * </p>
	 * <p>
	 * 
	 * @param kdb      CMS key database object.
	 * @param keyLabel The label associated with the certificate in the CMS
	 *                 database.
	 * @return KeyPair The public & private key for the label.
	 * @throws KeyUtilsException Errors loading keys.
	 */
	public static KeyPair getKeysFromCMSKdb(CMSKeyDatabase kdb, String keyLabel) throws KeyUtilsException {
		return getKeysFromCMSKdb(kdb, keyLabel, null);
	}

	/**
	 * Extracts the keys for a given certificate label from a CMS key database. The
	 * first element of the certificate chain is used as the user certificate.
	 * <p>
	 * The algorithm specified by the property {@link #KEY_FACTORY_ALGORITHM} is
	 * used to generate the private key. The property {@link #KEY_FACTORY_PROVIDER}
	 * specifies the provider to be used.
	 * </p>
	 * <p/>
	 * 
	 * @param kdb      CMS key database object (CMSKeyDatabase).
	 * @param keyLabel The label associated with the certificate in the CMS
	 *                 database.
	 * @param keyProps Properties specifying the key factory algorithm and provider:
	 *                 <ul>
	 *                 <li>KEY_FACTORY_ALGORITHM = the algorithm to be used to
	 *                 recreate the private key (must agree with how the key was
	 *                 generated).
	 *                 <li>KEY_FACTORY_PROVIDER = the provider used to create the
	 *                 key.
	 *                 </ul>
	 *                 The defaults are "RSA" & "IBMJCE" respectively.
	 * @return KeyPair The public & private key for the label; the private key is
	 *         null if the item has none.
	 * @throws KeyUtilsException Errors loading keys.
	 */
	public static KeyPair getKeysFromCMSKdb(CMSKeyDatabase kdb, String keyLabel, Properties keyProps)
			throws KeyUtilsException {
		if (kdb == null) {
			throw new KeyUtilsException(EYECATCHER + "No CMS key database specified");
		}

		try {
			KeyItem keyItem = null;
			if (keyLabel == null) {
				keyItem = kdb.getDefaultKeyItem();
			} else {
				keyItem = kdb.getKeyItemByLabel(keyLabel);
			}

			if (keyItem == null) {
				throw new KeyUtilsException(EYECATCHER + "No key found with the label '" + keyLabel + "'");
			}

			// Assumes that the first element is the user certificate.
			CertificateItem certItem = (CertificateItem) keyItem.getCertificateChain().elementAt(0);
			if (certItem == null) {
				throw new KeyUtilsException(EYECATCHER + "No certificate found with the label '" + keyLabel + "'");
			}

			CertificateFactory cf = CertificateFactory.getInstance("X509");
			ByteArrayInputStream bis = new ByteArrayInputStream(certItem.getEncoded());
			PublicKey pubKey = ((X509Certificate) cf.generateCertificate(bis)).getPublicKey();
			bis.close();

			EncryptedPrivateKeyInfoItem encPrivateKey = keyItem.getEncryptedPrivateKeyInfoItem();
			PrivateKey privKey = null;
			// Unlike getPrivateKeyFromCMSKdb, a missing private key is not an error. The pair is
			// returned with a null private key, which suits certificate-only items.
			if (encPrivateKey != null) {
				PrivateKeyInfoItem pkii = kdb.decryptPrivateKey(encPrivateKey);

				bis = new ByteArrayInputStream(pkii.getEncoded());
				byte[] enckey = new byte[bis.available()];
				bis.read(enckey);
				bis.close();

				String algorithm = DEFAULT_KEY_FACTORY_ALGORITHM;
				String provider = DEFAULT_KEY_FACTORY_PROVIDER;
				if (keyProps != null) {
					algorithm = keyProps.getProperty(KeyUtils.KEY_FACTORY_ALGORITHM, DEFAULT_KEY_FACTORY_ALGORITHM);
					provider = keyProps.getProperty(KeyUtils.KEY_FACTORY_PROVIDER, DEFAULT_KEY_FACTORY_PROVIDER);
				}

				// Create the private key based on the given algorithm and provider
				final PKCS8EncodedKeySpec keyspec = new PKCS8EncodedKeySpec(enckey);
				KeyFactory keyFactory = KeyFactory.getInstance(algorithm, provider);
				privKey = keyFactory.generatePrivate(keyspec);
			}
			return new KeyPair(pubKey, privKey);
		} catch (Exception e) {
			throw new KeyUtilsException(e.getMessage(), e);
		}
	}

	/**
	 * Returns a Base64-encoded version of a certificate. This is the binary DER
	 * certificate data (e.g. as the X509Certificate.getEncoded method will
	 * provide), not the certificate class data.
	 * 
	 * @param cert The certificate to return as a Base64 string.
	 * @return String The certificate as a Base64 string.
	 * @throws KeyUtilsException Errors encoding the certificate.
	 */
	public static String base64Encode(X509Certificate cert) throws KeyUtilsException {
		if (cert == null) {
			throw new KeyUtilsException("No certificate specified");
		}

		try {
			// The Base64 flag is passed as false in both encoders; line splitting for PEM is done
			// separately by convertToPEM.
			return Base64.encode(cert.getEncoded(), false);
		} catch (CertificateEncodingException cee) {
			throw new KeyUtilsException(cee.getMessage(), cee);
		}
	}

	/**
	 * Returns a Base64-encoded version of a Key (private or public).
	 * 
	 * @param key The key to return as a Base64 string.
	 * @return String The key as a Base64 string.
	 * @throws KeyUtilsException Errors encoding the key.
	 */
	public static String base64Encode(Key key) throws KeyUtilsException {
		if (key == null) {
			throw new KeyUtilsException("No key specified");
		}

		// Key.getEncoded returns null for keys that have no encoding, which this check reports as
		// an error.
		byte[] b = key.getEncoded();
		if (b == null) {
			throw new KeyUtilsException("Key does not support encoding");
		}

		return Base64.encode(b, false);
	}

	/**
	 * Converts an X.509 certificate into PEM format.
	 * 
	 * @param cert The certificate to convert
	 * @return The converted certificate as a String
	 * @throws KeyUtilsException Errors encoding the certificate.
	 */
	public static String convertToPEM(X509Certificate cert) throws KeyUtilsException {
		// A null certificate yields only the BEGIN and END lines with no body; no exception is
		// thrown.
		StringBuffer sb = new StringBuffer("-----BEGIN CERTIFICATE-----\n");
		if (cert != null) {
			// The body is split at 76 characters per line. For example, a 1,000-character Base64
			// string becomes 14 lines: 13 full lines and one of 12 characters.
			sb.append(GenericUtils.splitBySize(base64Encode(cert), 76));
		}
		sb.append("-----END CERTIFICATE-----");
		return sb.toString();
	}

	/**
	 * Converts a key (private or public) into PEM format.
	 * 
	 * @param key The Key to convert
	 * @return The converted key as a String
	 * @throws KeyUtilsException Errors encoding the key.
	 */
	public static String convertToPEM(Key key) throws KeyUtilsException {
		StringBuffer sb = new StringBuffer("-----BEGIN");
		// The header depends on the runtime key type. A key that is neither private nor public,
		// such as a secret key, gets a plain "KEY" label.
		if (key instanceof PrivateKey) {
			sb.append(" PRIVATE");
		} else if (key instanceof PublicKey) {
			sb.append(" PUBLIC");
		}

		sb.append(" KEY-----\n");
		// A null key gives "-----BEGIN KEY-----" followed by "-----END KEY-----" and no body. The
		// body is the key's standard encoding, usually PKCS#8 for private keys and X.509
		// SubjectPublicKeyInfo for public keys.
		if (key != null) {
			sb.append(GenericUtils.splitBySize(base64Encode(key), 76));
		}

		sb.append("-----END");
		if (key instanceof PrivateKey) {
			sb.append(" PRIVATE");
		} else if (key instanceof PublicKey) {
			sb.append(" PUBLIC");
		}

		sb.append(" KEY-----");
		return sb.toString();
	}

	/**
	 * Internal eyecatcher used in the exception messages.
	 */
	private static String EYECATCHER = "com.ibm.piri.util.security.KeyUtils: ";
}
