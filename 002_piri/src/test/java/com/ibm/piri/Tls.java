/*
 * Shared TLS fixtures for tests. dir() runs keytool once per JVM under the class lock and fills a
 * temporary directory with stores and certificate files, and path() resolves names inside it.
 * Server starts BlackHole in a child JVM with those stores as its system key and trust stores. A
 * shutdown hook empties and removes the directory at exit. assertJson is a small recursive checker
 * that moves one shared cursor through the text.
 */
package com.ibm.piri;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Keys made once per test run with keytool (all PKCS12, password PW), and BlackHole servers
 * started as child processes. server.p12 (CN=localhost, also as server.pem/.der), trust.p12 (the
 * server certificate), client.p12 (CN=client,O=Test), servertrust.p12 (the client certificate),
 * db.kdb (the key database stand-in: alpha, a CA, and zeta signed by alpha), old.p12 (old: expired,
 * CN=Smith\, John, also as old.der; new: valid from 2099, alternative name "j.smith"@example.com).
 */
public final class Tls {

	public static final String PW = "changeit";
	private static File dir;

	private Tls() {
	}

	public static synchronized File dir() throws Exception {
		if (dir == null) {
			File d = Files.createTempDirectory("piri-keys").toFile();
			// listFiles is not recursive, which is enough because keytool writes only plain files
			// into this directory.
			Runtime.getRuntime().addShutdownHook(new Thread(() -> {
				for (File f : d.listFiles()) {
					f.delete();
				}
				d.delete();
			}));
			keytool(d, "-genkeypair", "-keyalg", "RSA", "-alias", "server", "-dname", "CN=localhost",
					"-ext", "san=dns:localhost,ip:127.0.0.1", "-keystore", "server.p12");
			keytool(d, "-exportcert", "-alias", "server", "-keystore", "server.p12", "-file", "server.der");
			keytool(d, "-exportcert", "-rfc", "-alias", "server", "-keystore", "server.p12", "-file", "server.pem");
			keytool(d, "-importcert", "-noprompt", "-alias", "server", "-file", "server.der", "-keystore", "trust.p12");
			keytool(d, "-genkeypair", "-keyalg", "RSA", "-alias", "client", "-dname", "CN=client,O=Test",
					"-keystore", "client.p12");
			keytool(d, "-exportcert", "-alias", "client", "-keystore", "client.p12", "-file", "client.der");
			keytool(d, "-importcert", "-noprompt", "-alias", "client", "-file", "client.der", "-keystore", "servertrust.p12");
			// alpha gets basic constraints and key usages for signing certificates, so zeta's
			// request can then be signed with alpha's key.
			keytool(d, "-genkeypair", "-keyalg", "RSA", "-alias", "alpha", "-dname", "CN=alpha", "-ext", "bc:c",
					"-ext", "ku=keyCertSign,cRLSign", "-keystore", "db.kdb");
			keytool(d, "-genkeypair", "-keyalg", "RSA", "-alias", "zeta", "-dname", "CN=zeta", "-keystore", "db.kdb");
			keytool(d, "-certreq", "-alias", "zeta", "-keystore", "db.kdb", "-file", "zeta.csr");
			keytool(d, "-gencert", "-alias", "alpha", "-keystore", "db.kdb", "-infile", "zeta.csr", "-outfile",
					"zeta.cer", "-ext", "ku=digitalSignature", "-ext", "eku=serverAuth");
			// The signed certificate is imported back under zeta's alias, replacing its
			// self-signed certificate with one signed by alpha.
			keytool(d, "-importcert", "-alias", "zeta", "-keystore", "db.kdb", "-file", "zeta.cer");
			// A one-day validity starting in 2000 makes old expired; new starts in 2099, so it is
			// not yet valid.
			keytool(d, "-genkeypair", "-keyalg", "RSA", "-alias", "old", "-dname", "CN=Smith\\, John",
					"-startdate", "2000/01/01", "-validity", "1", "-keystore", "old.p12");
			keytool(d, "-exportcert", "-alias", "old", "-keystore", "old.p12", "-file", "old.der");
			keytool(d, "-genkeypair", "-keyalg", "RSA", "-alias", "new", "-dname", "CN=new",
					"-startdate", "2099/01/01", "-ext", "san=email:\"j.smith\"@example.com", "-keystore", "old.p12");
			// dir is set only after every keytool step has passed, so a failed run leaves it null
			// and the next call starts over.
			dir = d;
		}
		return dir;
	}

	public static String path(String name) throws Exception {
		return new File(dir(), name).getPath();
	}

	private static void keytool(File d, String... args) throws Exception {
		List<String> command = new ArrayList<>();
		command.add(new File(System.getProperty("java.home"), "bin/keytool").getPath());
		command.addAll(Arrays.asList(args));
		// Every command gets PKCS12 and PW appended, so db.kdb is also a PKCS12 store with the
		// same password.
		command.addAll(List.of("-storetype", "PKCS12", "-storepass", PW));
		Process p = new ProcessBuilder(command).directory(d).redirectErrorStream(true).start();
		String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		// A non-zero keytool exit fails the calling test, with the full command and its output in
		// the message.
		assertEquals(0, p.waitFor(), command + ": " + out);
	}

	/** Asserts that text is one JSON value of objects, arrays and strings. */
	public static void assertJson(String text) {
		// A one-element array serves as a cursor that value and space advance across recursive
		// calls. Numbers, true, false and null are rejected.
		int[] i = { 0 };
		value(text, i);
		// After the value, only whitespace may remain before the end of the text.
		assertEquals(text.length(), space(text, i), "text after the JSON value");
	}

	private static void value(String s, int[] i) {
		// The first non-space character decides the kind of value, and the cursor moves past it.
		char c = s.charAt(space(s, i));
		i[0]++;
		if (c == '"') {
			while (s.charAt(i[0]) != '"') {
				// A backslash skips two characters, so an escaped quote does not end the string.
				// Text that ends inside a string throws StringIndexOutOfBoundsException rather
				// than failing an assertion.
				i[0] += s.charAt(i[0]) == '\\' ? 2 : 1;
			}
			i[0]++;
			return;
		}
		assertTrue(c == '{' || c == '[', "unexpected '" + c + "' at " + i[0] + " in " + s);
		char end = c == '{' ? '}' : ']';
		// An empty object or array is closed at once, before any key is required.
		if (s.charAt(space(s, i)) == end) {
			i[0]++;
			return;
		}
		// next is the character right after each value; a comma loops again, and anything else
		// ends the loop. In ["a", {}], the comma after "a" loops, and the ']' after {} ends it.
		for (char next = ','; next == ','; next = s.charAt(i[0]++)) {
			if (c == '{') {
				assertEquals('"', s.charAt(space(s, i)), "key at " + i[0] + " in " + s);
				value(s, i);
				assertEquals(':', s.charAt(space(s, i)), "colon at " + i[0] + " in " + s);
				i[0]++;
			}
			value(s, i);
			space(s, i);
		}
		// The character just consumed after the last value must be the matching closer.
		assertEquals(end, s.charAt(i[0] - 1), "end at " + i[0] + " in " + s);
	}

	/**
	 * Stops at the end of the text, so a caller's charAt on the returned index fails only there.
	 */
	private static int space(String s, int[] i) {
		while (i[0] < s.length() && Character.isWhitespace(s.charAt(i[0]))) {
			i[0]++;
		}
		return i[0];
	}

	/** A BlackHole run in its own working directory on a free port; its output is collected. */
	public static final class Server implements AutoCloseable {

		public final int port;
		private final Process process;
		private final StringBuffer output = new StringBuffer();

		/** Starts BlackHole with flags; with -ssl its key store is server.p12 and its trust store servertrust.p12. */
		public Server(File workDir, String... flags) throws Exception {
			// The port is free when this probe socket closes; it is then handed to BlackHole with
			// -p.
			try (ServerSocket free = new ServerSocket(0)) {
				port = free.getLocalPort();
			}
			List<String> args = new ArrayList<>(List.of("-p", String.valueOf(port)));
			args.addAll(Arrays.asList(flags));
			List<String> options = List.of("-Djavax.net.ssl.keyStore=" + path("server.p12"),
					"-Djavax.net.ssl.keyStorePassword=" + PW, "-Djavax.net.ssl.keyStoreType=PKCS12",
					"-Djavax.net.ssl.trustStore=" + path("servertrust.p12"),
					"-Djavax.net.ssl.trustStorePassword=" + PW, "-Djavax.net.ssl.trustStoreType=PKCS12");
			// The child runs with the key store server.p12 and the trust store servertrust.p12, so
			// a client presenting client.p12 can be verified.
			process = ChildJvm.start(workDir, options, "com.ibm.piri.tool.blackhole.BlackHole",
					args.toArray(new String[0]));
			collect(process.getInputStream());
			collect(process.getErrorStream());
			// The constructor returns only after the server reports that it is listening, so tests
			// never connect too early.
			waitFor("Accepting connections");
		}

		private void collect(InputStream in) {
			Thread t = new Thread(() -> {
				byte[] b = new byte[4096];
				try {
					for (int n; (n = in.read(b)) > 0;) {
						output.append(new String(b, 0, n, StandardCharsets.UTF_8));
					}
				} catch (IOException ignored) {
					// the server ended
				}
			});
			// Daemon readers do not keep the JVM alive. They append to a StringBuffer because
			// waitFor reads it from the test thread.
			t.setDaemon(true);
			t.start();
		}

		/** Waits until the server's output holds text and returns that output. */
		public String waitFor(String text) throws InterruptedException {
			// Polls every 100 ms, up to 300 times, so it waits about 30 seconds before the
			// assertion fails with all output so far.
			for (int i = 0; i < 300 && output.indexOf(text) < 0; i++) {
				Thread.sleep(100);
			}
			assertTrue(output.indexOf(text) >= 0, "no '" + text + "' in: " + output);
			return output.toString();
		}

		/** Types exit on the server's console and returns its exit status. */
		public int exit() throws Exception {
			OutputStream in = process.getOutputStream();
			// The console command is written to the child's stdin and flushed at once, so the
			// server reads it without waiting for more input.
			in.write("exit\n".getBytes(StandardCharsets.UTF_8));
			in.flush();
			assertTrue(process.waitFor(30, TimeUnit.SECONDS), "BlackHole did not end: " + output);
			return process.exitValue();
		}

		@Override
		public void close() {
			// Kills the child even if exit was never called or did not end it.
			process.destroyForcibly();
		}
	}
}
