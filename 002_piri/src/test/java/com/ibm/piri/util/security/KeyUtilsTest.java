package com.ibm.piri.util.security;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.piri.Tls;
import com.ibm.piri.util.security.cert.CertificateContainer;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Base64;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class KeyUtilsTest {

	private static String subject(Certificate cert) {
		return ((X509Certificate) cert).getSubjectX500Principal().getName();
	}

	/** Fails unless the private key signs what the public key verifies. */
	private static void assertPair(PublicKey publicKey, PrivateKey privateKey) throws Exception {
		assertTrue(Crypto.verify("SHA256withRSA", publicKey, "m", Crypto.sign("SHA256withRSA", privateKey, "m")));
	}

	@Test
	void readsKeyStoresCertificatesAndKeyPairs(@TempDir File dir) throws Exception {
		KeyStoreFile pkcs12 = new KeyStoreFile(Tls.path("server.p12"), Tls.PW, "PKCS12");
		KeyStore jks = KeyStore.getInstance("JKS");
		jks.load(null, null);
		jks.setKeyEntry("server", KeyUtils.getKeys(pkcs12, "server").getPrivate(), Tls.PW.toCharArray(),
				KeyUtils.getKeyStore(pkcs12).getCertificateChain("server"));
		File jksFile = new File(dir, "server.jks");
		try (FileOutputStream out = new FileOutputStream(jksFile)) {
			jks.store(out, Tls.PW.toCharArray());
		}
		for (KeyStoreFile ksf : new KeyStoreFile[] { pkcs12, new KeyStoreFile("file://" + jksFile.getAbsolutePath(), Tls.PW) }) {
			CertificateContainer cc = KeyUtils.getCertificate(ksf, "server");
			assertEquals("server", cc.getAlias());
			assertEquals("CN=localhost", subject(cc.getFirstCertificate()));
			KeyPair keys = KeyUtils.getKeys(ksf, "server");
			assertPair(keys.getPublic(), keys.getPrivate());
		}
		assertEquals(KeyUtils.getX509Certificate(Tls.path("server.pem")), KeyUtils.getX509Certificate(Tls.path("server.der")));
		assertThrows(KeyUtilsException.class, () -> KeyUtils.getCertificate(pkcs12, "nobody"));
		assertThrows(KeyUtilsException.class, () -> KeyUtils.getKeys(new KeyStoreFile(Tls.path("server.p12"), "wrong", "PKCS12"), "server"));
	}

	@Test
	void writesPemForms() throws Exception {
		KeyPair keys = KeyUtils.getKeys(new KeyStoreFile(Tls.path("server.p12"), Tls.PW, "PKCS12"), "server");
		X509Certificate cert = KeyUtils.getX509Certificate(Tls.path("server.der"));
		String pem = KeyUtils.convertToPEM(cert);
		assertEquals(cert, CertificateFactory.getInstance("X.509").generateCertificate(
				new ByteArrayInputStream(pem.getBytes(StandardCharsets.US_ASCII))));
		String key = KeyUtils.convertToPEM(keys.getPrivate());
		assertTrue(key.startsWith("-----BEGIN PRIVATE KEY-----\n") && key.endsWith("\n-----END PRIVATE KEY-----"), key);
		for (String line : key.split("\n")) {
			assertTrue(line.length() <= 76, line);
		}
		assertEquals(KeyUtils.base64Encode(keys.getPrivate()), key.replaceAll("-----[A-Z ]+-----|\n", ""));
		assertTrue(KeyUtils.convertToPEM(keys.getPublic()).startsWith("-----BEGIN PUBLIC KEY-----\n"));
		assertEquals("-----BEGIN KEY-----\n-----END KEY-----", KeyUtils.convertToPEM((PublicKey) null));
		assertEquals(Base64.getEncoder().encodeToString(cert.getEncoded()), KeyUtils.base64Encode(cert));
	}

	@Test
	void readsKeyDatabase() throws Exception {
		KeyStoreFile kdb = new KeyStoreFile(Tls.path("db.kdb"), Tls.PW, "KDB");
		CertificateContainer cert = KeyUtils.getCertificateFromCMSKdb(kdb);
		assertEquals("alpha", cert.getAlias());
		assertEquals("CN=alpha", subject(cert.getFirstCertificate()));
		CertificateContainer chain = KeyUtils.getCertificateChainFromCMSKdb(kdb, "zeta");
		assertEquals(2, chain.size());
		assertEquals("CN=zeta", subject(chain.getCertificateAt(0)));
		assertEquals("CN=alpha", subject(chain.getCertificateAt(1)));
		assertPair(chain.getFirstCertificate().getPublicKey(), KeyUtils.getPrivateKeyFromCMSKdb(kdb, "zeta"));
		KeyPair keys = KeyUtils.getKeys(kdb, "zeta");
		assertPair(keys.getPublic(), keys.getPrivate());
		assertThrows(KeyUtilsException.class, () -> KeyUtils.getCertificateFromCMSKdb(kdb, "nobody"));
		assertThrows(KeyUtilsException.class, () -> KeyUtils.getCMSKeyDatabase(new KeyStoreFile("db.kdb", Tls.PW)));
	}

	@Test
	void keyDatabaseBecomesInMemoryKeyStore() throws Exception {
		KeyStoreFile kdb = new KeyStoreFile(Tls.path("db.kdb"), Tls.PW, "KDB");
		KeyStore byDefault = KeyUtils.getKeyStore(kdb);
		assertTrue(byDefault.isCertificateEntry("alpha_cert"));
		assertTrue(byDefault.isKeyEntry("default_key"));
		assertEquals(2, byDefault.size());

		KeyStore zeta = KeyUtils.getKeyStore(kdb, "zeta");
		assertEquals("CN=zeta", subject(zeta.getCertificate("zeta_cert")));
		Certificate[] chain = zeta.getCertificateChain("zeta_key");
		assertEquals(2, chain.length);
		assertPair(chain[0].getPublicKey(), (PrivateKey) zeta.getKey("zeta_key", Tls.PW.toCharArray()));
	}
}
