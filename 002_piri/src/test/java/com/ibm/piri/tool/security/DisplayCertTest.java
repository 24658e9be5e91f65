/*
 * Runs DisplayCert on certificate files in the test TLS directory and checks each output form: the
 * default text lines prefixed "| Cert(0)", XML, LDIF, JSON, the one-line status report and a full
 * dump with chosen fingerprint digests. Every run except the missing-file one goes through the run
 * helper, which requires exit code 0. The missing-file test calls ChildJvm directly because it
 * expects exit code 1.
 */
package com.ibm.piri.tool.security;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.piri.ChildJvm;
import com.ibm.piri.Tls;
import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.HexFormat;
import java.util.List;
import javax.xml.parsers.DocumentBuilderFactory;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;

class DisplayCertTest {

	/**
	 * Runs the tool in Tls.dir() with empty standard input, so bare names such as server.der
	 * resolve there. Any exit code other than 0 fails the test and shows the child's stderr.
	 */
	private static ChildJvm run(String... args) throws Exception {
		ChildJvm run = ChildJvm.run(Tls.dir(), "", List.of(), "com.ibm.piri.tool.security.DisplayCert", args);
		assertEquals(0, run.exitCode, run.err);
		return run;
	}

	@Test
	void showsPemCertificateAsText() throws Exception {
		String out = run("server.pem").out;
		assertTrue(out.contains("| Cert(0) Issuer: CN=localhost\n"), out);
		assertTrue(out.contains("| Cert(0) Validity Period: "), out);
		assertTrue(out.contains("| Cert(0) Signature Algorithm: sha256WithRSAEncryption [1.2.840.113549.1.1.11]\n"), out);
		assertTrue(out.contains("| Cert(0) Fingerprint (SHA256): "), out);
	}

	@Test
	void showsDerCertificateAsXmlLdifAndJson() throws Exception {
		Document xml = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new ByteArrayInputStream(run("server.der", "-f", "xml").out.getBytes(StandardCharsets.UTF_8)));
		assertEquals("CN=localhost", xml.getElementsByTagName("issuer").item(0).getAttributes().getNamedItem("dn").getNodeValue());
		assertTrue(run("server.der", "-f", "ldif").out.startsWith("# Certificate: 0\ndn: CN=localhost\n"));
		String json = run("server.der", "-f", "json").out.trim();
		Tls.assertJson(json);
		assertTrue(json.contains("\"status\": \"not-expired\""), json);
	}

	@Test
	void printsStatusLinesAndAllDetails() throws Exception {
		byte[] der = Files.readAllBytes(Tls.dir().toPath().resolve("server.der"));
		// The status form is "<source> * <subject DN> * <expiry status>". The second case shows
		// that a comma inside a DN value stays escaped with a backslash.
		assertEquals("server.der * CN=localhost * not-expired", run("server.der", "-out", "status").out.trim());
		assertEquals("old.der * CN=Smith\\, John * expired", run("old.der", "-out", "status").out.trim());
		// Adding +cert appends a fourth field, the Base64 of the DER bytes, so decoding fields[3]
		// must give back the file's exact contents.
		String[] fields = run("server.der", "-out", "status+cert").out.trim().split(" \\* ");
		assertArrayEquals(der, Base64.getDecoder().decode(fields[3]));

		// -p takes digest names separated by spaces, and each name yields its own fingerprint
		// line. The loop checks those lines against digests computed here over the same DER bytes.
		String out = run("server.der", "-out", "all+all", "-p", "SHA-256 SHA-1").out;
		assertTrue(out.contains("| Cert(0) Signature Length: 2048\n"), out);
		assertTrue(out.contains("-----BEGIN CERTIFICATE-----\n") && out.contains("-----BEGIN PUBLIC KEY-----\n"), out);
		for (String algorithm : new String[] { "SHA-256", "SHA-1" }) {
			String hex = HexFormat.ofDelimiter(":").formatHex(MessageDigest.getInstance(algorithm).digest(der));
			assertTrue(out.contains("| Cert(0) Fingerprint (" + algorithm + "): " + hex + "\n"), out);
		}
	}

	@Test
	void missingFileEndsWithTheError() throws Exception {
		ChildJvm run = ChildJvm.run(Tls.dir(), "", List.of(), "com.ibm.piri.tool.security.DisplayCert", "missing.der");
		assertEquals(1, run.exitCode);
		assertTrue(run.err.contains("KeyUtilsException: missing.der (No such file or directory)"), run.err);
	}
}
