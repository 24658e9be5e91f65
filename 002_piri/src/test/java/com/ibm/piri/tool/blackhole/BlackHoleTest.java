/*
 * Starts the BlackHole server through the Tls.Server helper in a temp directory and talks to it
 * over raw sockets. One test sends a plain HTTP/1.0 request, checks the fixed 200 reply, and reads
 * the server log after the server has exited. The other starts the server with TLS and required
 * client authentication and expects a client that holds only a trust store to get no 200 reply.
 */
package com.ibm.piri.tool.blackhole;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.piri.Tls;
import com.ibm.piri.util.security.Crypto;
import com.ibm.piri.util.security.KeyStoreFile;
import java.io.File;
import java.io.IOException;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class BlackHoleTest {

	/**
	 * Sends a minimal HTTP/1.0 GET and reads until the server closes the connection;
	 * try-with-resources closes the socket whether or not the read succeeds.
	 */
	static String get(Socket socket) throws IOException {
		try (socket) {
			socket.getOutputStream().write("GET /piri HTTP/1.0\r\nHost: localhost\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
			socket.getOutputStream().flush();
			return new String(socket.getInputStream().readAllBytes(), StandardCharsets.US_ASCII);
		}
	}

	@Test
	void answersLogsAndEndsOnExit(@TempDir File dir) throws Exception {
		try (Tls.Server server = new Tls.Server(dir)) {
			String response = get(new Socket("127.0.0.1", server.port));
			assertTrue(response.startsWith("HTTP/1.0 200 OK\r\n"), response);
			assertTrue(response.contains("\r\nServer: BlackHole/1.3\r\n"), response);
			// Waiting until the request is logged before exit keeps the later log check from
			// racing the server.
			server.waitFor("Request: GET /piri HTTP/1.0");
			assertEquals(0, server.exit());
		}
		String log = Files.readString(dir.toPath().resolve("blackhole_server.log"));
		assertTrue(log.contains(" Request: GET /piri HTTP/1.0"), log);
		assertTrue(log.contains(" BlackHole stopped.."), log);
	}

	@Test
	void sslWithNeededClientAuthRefusesClientWithoutCertificate(@TempDir File dir) throws Exception {
		KeyStoreFile trust = new KeyStoreFile(Tls.path("trust.p12"), Tls.PW, "PKCS12");
		try (Tls.Server server = new Tls.Server(dir, "-ssl", "-nca")) {
			String response;
			try {
				// A TLS handshake may fail in createSocket or only at the first write or read, so
				// any IOException becomes the text checked below.
				response = get(Crypto.getSSLContext(trust).getSocketFactory().createSocket("localhost", server.port));
			} catch (IOException e) {
				response = e.toString();
			}
			assertFalse(response.contains("200 OK"), response);
			assertFalse(server.waitFor("Network I/O error").contains("is authenticated"));
		}
	}
}
