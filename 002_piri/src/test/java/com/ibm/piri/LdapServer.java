/*
 * Wraps an UnboundID in-memory directory as an AutoCloseable test fixture. Each instance loads the
 * shared key material, builds one SSL helper for both listeners, imports the LDIF, adds the
 * certificate, and then starts listening, after which the two assigned ports are read. keys() is
 * static and synchronized, so every server in one JVM shares one temporary directory and keytool
 * succeeds at most once. Callers build URLs with url() and must call close() to stop the
 * listeners.
 */
package com.ibm.piri;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;
import com.unboundid.ldap.sdk.Modification;
import com.unboundid.ldap.sdk.ModificationType;
import com.unboundid.util.ssl.KeyStoreKeyManager;
import com.unboundid.util.ssl.SSLUtil;
import com.unboundid.util.ssl.TrustAllTrustManager;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.cert.X509Certificate;

/**
 * The directory the LDAP tests run against: an in-memory server on 127.0.0.1 loaded from
 * ldap/example.ldif, with a plain listener that offers StartTLS and an LDAPS listener, both with a
 * key store made by keytool once per JVM. uid=user1 gets the key store's certificate as its
 * userCertificate;binary.
 */
public final class LdapServer implements AutoCloseable {

	public static final String PEOPLE = "ou=people,dc=example,dc=com";
	public static final String PASSWORD = "changeit";

	/**
	 * Set by keys() under the class lock and never cleared; it stays null until a server has been
	 * built successfully.
	 */
	private static Path keys;

	public final int port;
	public final int ldapsPort;
	public final File trustStore;
	public final X509Certificate certificate;
	private final InMemoryDirectoryServer server;

	public LdapServer() throws Exception {
		this(0);
	}

	/** A server that takes at most maxConnections connections at a time (0: no limit). */
	public LdapServer(int maxConnections) throws Exception {
		File keyStore = keys().resolve("server.p12").toFile();
		// The trust store file is only exposed for clients; the server itself never reads it.
		trustStore = keys().resolve("trust.p12").toFile();
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(keyStore)) {
			ks.load(in, PASSWORD.toCharArray());
		}
		// The alias ldap matches the one given to keytool, and the same certificate is published
		// on user1 below.
		certificate = (X509Certificate) ks.getCertificate("ldap");

		// The key manager presents the ldap key, and the trust-all manager accepts any client
		// certificate the listeners receive.
		SSLUtil ssl = new SSLUtil(new KeyStoreKeyManager(keyStore, PASSWORD.toCharArray(), "PKCS12", "ldap"),
				new TrustAllTrustManager());
		InetAddress local = InetAddress.getByName("127.0.0.1");
		InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig("dc=example,dc=com");
		// Port 0 lets the system pick free ports. The plain listener gets a client socket factory,
		// which it uses for StartTLS, and the LDAPS listener gets a server socket factory.
		config.setListenerConfigs(
				InMemoryListenerConfig.createLDAPConfig("ldap", local, 0, ssl.createSSLSocketFactory()),
				InMemoryListenerConfig.createLDAPSConfig("ldaps", local, 0, ssl.createSSLServerSocketFactory(), null));
		config.setMaxConnections(maxConnections);
		server = new InMemoryDirectoryServer(config);
		// true clears the base before the import. The LDIF must resolve to a plain file URI,
		// because new File(URI) rejects an entry inside a jar.
		server.importFromLDIF(true, new File(getClass().getResource("/ldap/example.ldif").toURI()));
		// The DER bytes of this run's certificate can only be added after the import.
		server.modify("uid=user1," + PEOPLE,
				new Modification(ModificationType.ADD, "userCertificate;binary", certificate.getEncoded()));
		server.startListening();
		// Only once listening has started do the port-0 listeners have real ports to report.
		port = server.getListenPort("ldap");
		ldapsPort = server.getListenPort("ldaps");
	}

	/** The server's LDAP URL for dn and the query part after it ("" for none). */
	public String url(String dn, String query) {
		return "ldap://127.0.0.1:" + port + "/" + dn + query;
	}

	@Override
	public void close() {
		// true also closes any client connections that are still open.
		server.shutDown(true);
	}

	/** Makes server.p12 (key pair for 127.0.0.1) and trust.p12 (its certificate) once. */
	private static synchronized Path keys() throws Exception {
		if (keys == null) {
			Path dir = Files.createTempDirectory("ldap-keys");
			// deleteOnExit removes files in reverse order of registration; the directory is
			// registered before its files, so the files are deleted first and the directory is
			// empty when its turn comes.
			dir.toFile().deleteOnExit();
			File keyStore = dir.resolve("server.p12").toFile();
			Process keytool = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/keytool").getPath(),
					"-genkeypair", "-alias", "ldap", "-keyalg", "RSA", "-keysize", "2048", "-validity", "2",
					"-dname", "CN=localhost", "-ext", "san=ip:127.0.0.1,dns:localhost", "-storetype", "PKCS12",
					"-keystore", keyStore.getPath(), "-storepass", PASSWORD, "-keypass", PASSWORD)
					.redirectErrorStream(true).start();
			// Output is drained before waitFor so keytool cannot block on a full pipe, and the
			// text explains a non-zero exit.
			String out = new String(keytool.getInputStream().readAllBytes());
			if (keytool.waitFor() != 0) {
				throw new IllegalStateException("keytool: " + out);
			}
			KeyStore ks = KeyStore.getInstance("PKCS12");
			try (InputStream in = new FileInputStream(keyStore)) {
				ks.load(in, PASSWORD.toCharArray());
			}
			KeyStore ts = KeyStore.getInstance("PKCS12");
			// load(null, null) creates an empty store, which then receives only the certificate,
			// without the private key.
			ts.load(null, null);
			ts.setCertificateEntry("ldap", ks.getCertificate("ldap"));
			File trust = dir.resolve("trust.p12").toFile();
			try (OutputStream out2 = new FileOutputStream(trust)) {
				ts.store(out2, PASSWORD.toCharArray());
			}
			keyStore.deleteOnExit();
			trust.deleteOnExit();
			// keys is assigned last, so a failure part way leaves it null and the next call starts
			// again in a fresh directory.
			keys = dir;
		}
		return keys;
	}
}
