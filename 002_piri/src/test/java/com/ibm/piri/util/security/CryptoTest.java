package com.ibm.piri.util.security;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.piri.Tls;
import java.io.File;
import java.io.IOException;
import java.security.KeyPair;
import java.util.Properties;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLSocket;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CryptoTest {

	@TempDir
	static File serverDir;
	static Tls.Server server;

	@BeforeAll
	static void startServer() throws Exception {
		server = new Tls.Server(serverDir, "-ssl");
	}

	@AfterAll
	static void stopServer() throws Exception {
		server.exit();
	}

	private static KeyStoreFile client() throws Exception {
		return new KeyStoreFile(Tls.path("client.p12"), Tls.PW, "PKCS12");
	}

	@Test
	void encryptsAndDecryptsWithKeyStoreKeys() throws Exception {
		String cipherText = Crypto.encrypt("Piri Reis map, 1513", client(), "client");
		assertNotEquals("Piri Reis map, 1513", cipherText);
		assertEquals("Piri Reis map, 1513", Crypto.decrypt(cipherText, client(), "client"));
	}

	@Test
	void signsAndVerifies() throws Exception {
		KeyPair keys = KeyUtils.getKeys(client(), "client");
		byte[] signature = Crypto.sign("SHA256withRSA", keys.getPrivate(), "message");
		assertTrue(Crypto.verify("SHA256withRSA", keys.getPublic(), "message", signature));
		assertFalse(Crypto.verify("SHA256withRSA", keys.getPublic(), "messages", signature));
	}

	@Test
	void sslContextFromTrustStoreHandshakesWithBlackHole() throws Exception {
		SSLContext ctx = Crypto.getSSLContext(new KeyStoreFile(Tls.path("trust.p12"), Tls.PW, "PKCS12"));
		try (SSLSocket socket = (SSLSocket) ctx.getSocketFactory().createSocket("localhost", server.port)) {
			socket.startHandshake();
			assertEquals("CN=localhost", socket.getSession().getPeerPrincipal().getName());
		}
	}

	@Test
	void trustComesFromTheStoreTheSelfSignedFlagOrTheDefaults() throws Exception {
		Properties trustAll = new Properties();
		trustAll.setProperty(Crypto.TRUST_SELF_SIGNED_CERTIFICATES, "on");
		Properties noSuchProvider = new Properties();
		noSuchProvider.setProperty(KeyUtils.TRUST_MANAGEMENT_PROVIDER, "NoSuchProvider");
		KeyStoreFile trust = new KeyStoreFile(Tls.path("trust.p12"), Tls.PW, "PKCS12");
		handshake(Crypto.getSSLContext(null, null, trustAll), server.port);
		// zeta's chain is signed by alpha, so the self-signed flag does not trust it
		KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
		kmf.init(KeyUtils.getKeyStore(new KeyStoreFile(Tls.path("db.kdb"), Tls.PW, "KDB"), "zeta"), Tls.PW.toCharArray());
		SSLContext zeta = SSLContext.getInstance("TLSv1.2");
		zeta.init(kmf.getKeyManagers(), null, null);
		try (SSLServerSocket signed = (SSLServerSocket) zeta.getServerSocketFactory().createServerSocket(0)) {
			new Thread(() -> {
				try (SSLSocket socket = (SSLSocket) signed.accept()) {
					socket.startHandshake();
				} catch (IOException expected) {
					// the client refuses the chain
				}
			}).start();
			assertThrows(IOException.class, () -> handshake(Crypto.getSSLContext(null, null, trustAll), signed.getLocalPort()));
		}
		assertThrows(IOException.class, () -> handshake(Crypto.getSSLContext(), server.port));
		assertThrows(CryptoException.class, () -> Crypto.getSSLContext(trust, null, noSuchProvider));
		assertThrows(CryptoException.class, () -> Crypto.getSSLContext(new KeyStoreFile("none.p12", Tls.PW)));
	}

	private static void handshake(SSLContext ctx, int port) throws IOException {
		try (SSLSocket socket = (SSLSocket) ctx.getSocketFactory().createSocket("localhost", port)) {
			socket.startHandshake();
		}
	}

	@Test
	void cipherPropertiesChooseTransformationProviderAndEncoding() throws Exception {
		KeyPair keys = KeyUtils.getKeys(client(), "client");
		Properties props = new Properties();
		props.setProperty(Crypto.CIPHER_TRANSFORMATION, "RSA/ECB/OAEPWithSHA-256AndMGF1Padding");
		props.setProperty(Crypto.CIPHER_PROVIDER, "SunJCE");
		props.setProperty(Crypto.CLEARTEXT_ENCODING, "UTF-16");
		String cipherText = Crypto.encrypt("çay \u00e7", keys.getPublic(), props);
		assertEquals("çay \u00e7", Crypto.decrypt(cipherText, keys.getPrivate(), props));
		assertThrows(CryptoException.class, () -> Crypto.decrypt(cipherText, keys.getPrivate()));
		props.setProperty(Crypto.CIPHER_PROVIDER, "NoSuchProvider");
		assertThrows(CryptoException.class, () -> Crypto.encrypt("x", keys.getPublic(), props));
		assertEquals(null, Crypto.encrypt(null, keys.getPublic()));
		assertThrows(KeyUtilsException.class, () -> Crypto.encrypt("x", client(), "nobody"));
	}
}
