/*
 * Starts two local TLS servers once for the class, one plain and one run with -nca, and runs
 * SecureSocketClient against them with different trust and key stores. Both servers are shared by
 * every test and must exit 0 after the last one. Results are read from the client's stdout and
 * stderr and, for client authentication, from a line the server reports.
 */
package com.ibm.piri.tool.security;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.piri.ChildJvm;
import com.ibm.piri.Tls;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SecureSocketClientTest {

	@TempDir
	static File serverDir;
	/**
	 * Set in startServers before any test runs, and read by the tests for their ports.
	 */
	static Tls.Server ssl;
	static Tls.Server needClientAuth;

	@BeforeAll
	static void startServers() throws Exception {
		ssl = new Tls.Server(serverDir, "-ssl");
		needClientAuth = new Tls.Server(serverDir, "-ssl", "-nca");
	}

	@AfterAll
	static void stopServers() throws Exception {
		assertEquals(0, ssl.exit());
		assertEquals(0, needClientAuth.exit());
	}

	/** Runs SecureSocketClient in dir against localhost and port; it must end with 0. */
	private static ChildJvm run(File dir, int port, String... args) throws Exception {
		// Host and port go first so each test adds only its own options. The list is copied
		// because List.of returns an immutable list.
		List<String> all = new ArrayList<>(List.of("-h", "localhost", "-p", String.valueOf(port)));
		all.addAll(Arrays.asList(args));
		ChildJvm run = ChildJvm.run(dir, "", List.of(), "com.ibm.piri.tool.security.SecureSocketClient",
				all.toArray(new String[0]));
		assertEquals(0, run.exitCode, run.err);
		return run;
	}

	@Test
	void trustsSelfSignedServerAndShowsItsCertificate() throws Exception {
		// With -t and no trust store, the handshake with the self-signed server still succeeds,
		// and the text report starts with the certificate's type line.
		String out = run(Tls.dir(), ssl.port, "-t").out;
		assertTrue(out.startsWith("| Cert(0) Type: X.509\n"), out);
		assertTrue(out.contains("| Cert(0) Subject: CN=localhost\n"), out);
	}

	@Test
	void trustStoreWithServerCertificatePrintsStatus() throws Exception {
		ChildJvm run = run(Tls.dir(), ssl.port, "-ts", "trust.p12", "-tp", Tls.PW, "-tt", "PKCS12", "-out", "status");
		assertEquals("localhost:" + ssl.port + " * CN=localhost * not-expired", run.out.trim(), run.err);
	}

	@Test
	void trustStoreWithoutServerCertificateFailsHandshake() throws Exception {
		// With servertrust.p12 as trust store the handshake fails. The run helper's check shows
		// the client still exits 0, printing nothing to stdout and the exception to stderr.
		ChildJvm run = run(Tls.dir(), ssl.port, "-ts", "servertrust.p12", "-tp", Tls.PW, "-tt", "PKCS12");
		assertEquals("", run.out);
		assertTrue(run.err.startsWith("javax.net.ssl.SSLHandshakeException"), run.err);
	}

	@Test
	void presentsClientCertificate() throws Exception {
		ChildJvm run = run(Tls.dir(), needClientAuth.port, "-t", "-ks", "client.p12", "-kp", Tls.PW, "-kt", "PKCS12", "-f", "json");
		Tls.assertJson(run.out.trim());
		// Waits for the -nca server to report the client's subject as authenticated, which shows
		// that the certificate from client.p12 was presented.
		needClientAuth.waitFor("client [CN=client, O=Test] is authenticated..");
	}

	@Test
	void savesServerCertificate(@TempDir File dir) throws Exception {
		// -s saves the server certificate in the working directory as <host>_cert<index>.der. The
		// saved bytes must equal server.der.
		run(dir, ssl.port, "-t", "-s");
		assertArrayEquals(Files.readAllBytes(Tls.dir().toPath().resolve("server.der")),
				Files.readAllBytes(dir.toPath().resolve("localhost_cert0.der")));
	}

	@Test
	void missingPortEndsWithUsage() throws Exception {
		// Called without the helper because a run without -p must end with exit code 1 and print
		// the usage text.
		ChildJvm run = ChildJvm.run("com.ibm.piri.tool.security.SecureSocketClient", "-h", "localhost", "-t");
		assertEquals(1, run.exitCode);
		assertTrue(run.err.contains("Usage: java com.ibm.piri.tool.security.SecureSocketClient"), run.err);
	}
}
