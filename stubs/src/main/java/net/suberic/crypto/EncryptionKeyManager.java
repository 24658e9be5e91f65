// Stand-in for the net.suberic.crypto key manager: private and public key stores (PKCS12 or JKS).
package net.suberic.crypto;

import java.io.IOException;
import java.io.InputStream;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public class EncryptionKeyManager {

	private KeyStore privateStore;
	private KeyStore publicStore;

	public void loadPrivateKeystore(InputStream in, char[] password)
			throws KeyStoreException, NoSuchAlgorithmException, CertificateException, IOException {
		privateStore = load(in, password);
	}

	public Set<String> privateKeyAliases() throws KeyStoreException {
		Set<String> aliases = new LinkedHashSet<>();
		for (String alias : Collections.list(privateStore.aliases())) {
			if (privateStore.isKeyEntry(alias)) aliases.add(alias);
		}
		return aliases;
	}

	/** The private key, carrying its certificate for the signature. */
	public Key getPrivateKey(String alias, char[] password)
			throws KeyStoreException, NoSuchAlgorithmException, UnrecoverableKeyException {
		Key key = privateStore.getKey(alias, password);
		return key == null ? null : new CertifiedKey(key, (X509Certificate) privateStore.getCertificate(alias));
	}

	public void loadPublicKeystore(InputStream in, char[] password)
			throws KeyStoreException, NoSuchAlgorithmException, CertificateException, IOException {
		publicStore = load(in, password);
	}

	public Set<String> publicKeyAliases() throws KeyStoreException {
		return new LinkedHashSet<>(Collections.list(publicStore.aliases()));
	}

	/** The public key of the certificate under alias, carrying that certificate. */
	public Key getPublicKey(String alias) throws KeyStoreException {
		X509Certificate cert = (X509Certificate) publicStore.getCertificate(alias);
		return cert == null ? null : new CertifiedKey(cert.getPublicKey(), cert);
	}

	// PKCS12 key stores read JKS files too (keystore.type.compat)
	private static KeyStore load(InputStream in, char[] password)
			throws KeyStoreException, NoSuchAlgorithmException, CertificateException, IOException {
		try (in) {
			KeyStore store = KeyStore.getInstance("PKCS12");
			store.load(in, password);
			return store;
		}
	}

	/** A key with the certificate that goes with it. */
	static final class CertifiedKey implements Key {

		private static final long serialVersionUID = 1L;

		final Key key;
		final X509Certificate certificate;

		CertifiedKey(Key key, X509Certificate certificate) {
			this.key = key;
			this.certificate = certificate;
		}

		public String getAlgorithm() {
			return key.getAlgorithm();
		}

		public String getFormat() {
			return key.getFormat();
		}

		public byte[] getEncoded() {
			return key.getEncoded();
		}
	}
}
