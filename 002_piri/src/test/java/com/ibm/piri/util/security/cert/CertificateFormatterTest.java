package com.ibm.piri.util.security.cert;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.piri.Tls;
import com.ibm.piri.util.security.CryptoException;
import com.ibm.piri.util.security.KeyStoreFile;
import com.ibm.piri.util.security.KeyUtils;
import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.util.Map;
import javax.xml.parsers.DocumentBuilderFactory;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;

class CertificateFormatterTest {

	private static String format(int type, Certificate... certs) throws Exception {
		return CertificateFormatterFactory.getFormatter(type).format(certs);
	}

	/** zeta (key usage and extended key usage), alpha (CA with key usage), server (neither). */
	private static Certificate[] chainAndPlain() throws Exception {
		Certificate[] chain = KeyUtils.getCertificateChainFromCMSKdb(new KeyStoreFile(Tls.path("db.kdb"), Tls.PW, "KDB"), "zeta")
				.getAllCertificates();
		return new Certificate[] { chain[0], chain[1], KeyUtils.getX509Certificate(Tls.path("server.der")) };
	}

	/** old: expired, CN=Smith\, John; new: not yet valid, with a quoted e-mail alternative name. */
	private static Certificate[] outOfDate() throws Exception {
		KeyStore ks = KeyUtils.getKeyStore(new KeyStoreFile(Tls.path("old.p12"), Tls.PW, "PKCS12"));
		return new Certificate[] { ks.getCertificate("old"), ks.getCertificate("new") };
	}

	@Test
	void jsonIsValidWithAndWithoutExtensionsAndEscapedNames() throws Exception {
		String json = format(4, chainAndPlain());
		Tls.assertJson(json);
		assertTrue(json.contains("\"type\": [ \"digitalSignature\" ],\n\"extended\": [\n{ \"type\": \"serverAuth\", \"oid\": \"1.3.6.1.5.5.7.3.1\" }"), json);
		assertTrue(json.contains("\"basicConstraints\": {\n\"subject\": \"CA\",\n\"pathLength\": \"2147483647\""), json);
		String old = format(4, outOfDate());
		Tls.assertJson(old);
		assertTrue(old.contains("\"dn\": \"CN=Smith\\\\, John\""), old);
		assertTrue(old.contains("\"alternativeName\": [ \"\\\"j.smith\\\"@example.com\" ]"), old);
		assertTrue(old.contains("\"status\": \"expired\"") && old.contains("\"status\": \"invalid\""), old);
	}

	@Test
	void xmlParsesAndNamesUsages() throws Exception {
		Document xml = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(
				format(1, chainAndPlain()).getBytes(StandardCharsets.UTF_8)));
		assertEquals(3, xml.getElementsByTagName("certificate").getLength());
		assertEquals(4, xml.getElementsByTagName("usage").getLength());
		assertEquals(1, xml.getElementsByTagName("basic-constraints").getLength());
		String old = format(1, outOfDate());
		assertTrue(old.contains("status=\"expired\" /> <!-- NotAfter: ") && old.contains("status=\"invalid\" /> <!-- NotBefore: "), old);
	}

	@Test
	void ldifAndTextListUsagesAndStatus() throws Exception {
		String ldif = format(0, chainAndPlain());
		assertTrue(ldif.contains("\nkeyUsage: digitalSignature\nextendedKeyUsage: serverAuth {1.3.6.1.5.5.7.3.1}\n\n# Certificate: 1\n"), ldif);
		assertTrue(ldif.contains("\nbasicConstraintsSubject: CA\nbasicConstraintsPathLength: 2147483647\nkeyUsage: keyCertSign\nkeyUsage: cRLSign\n\n"), ldif);
		assertTrue(format(0, outOfDate()).contains("\nvalidityStatus: expired\n# NotAfter: "));
		String text = format(5, chainAndPlain());
		assertTrue(text.contains("| Cert(0) Key Usage: [digitalSignature, serverAuth]\n"), text);
		assertTrue(text.contains("| Cert(1) Basic Constraints Subject: CA [pathLength=2147483647]\n"), text);
		assertTrue(text.contains("\n\n| Cert(2) Type: X.509\n"), text);
		String old = format(5, outOfDate());
		assertTrue(old.contains("| Cert(0) Validity Status: Expired [NotAfter: ") && old.contains("| Cert(1) Validity Status: Invalid [NotBefore: "), old);
	}

	@Test
	void parametersAndFormatCodes() throws Exception {
		Certificate cert = KeyUtils.getX509Certificate(Tls.path("server.der"));
		Map<String, Object> params = Map.of(CertificateFormatter.Parameter.OUTPUT_FINGERPRINT_HASH_ALGORITHM, "NOPE",
				CertificateFormatter.Parameter.OUTPUT_VERBOSE, "false", CertificateFormatter.Parameter.OUTPUT_LINE_PREFIX, ">");
		assertTrue(CertificateFormatterFactory.getFormatter(4, params).format(cert).contains("\"value\": \"{error}Unable to calculate NOPE fingerprint: "));
		String text = CertificateFormatterFactory.getFormatter(5, params).format(cert);
		assertTrue(text.startsWith("> Cert() Issuer: CN=localhost\n") && text.endsWith("[1.2.840.113549.1.1.11]"), text);
		assertThrows(CryptoException.class, () -> CertificateFormatterFactory.getFormatter(2));
	}
}
