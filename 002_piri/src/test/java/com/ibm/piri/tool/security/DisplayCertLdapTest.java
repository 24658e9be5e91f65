/*
 * Checks that DisplayCert, given an LDAP URL naming a user entry on the embedded test server,
 * prints the certificate stored in that entry. The run must exit 0, and its output must carry the
 * entry's subject and a SHA-256 fingerprint computed here from the server's certificate.
 */
package com.ibm.piri.tool.security;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.piri.ChildJvm;
import com.ibm.piri.LdapServer;
import java.security.MessageDigest;
import java.util.HexFormat;
import org.junit.jupiter.api.Test;

class DisplayCertLdapTest {

	@Test
	void printsCertificateStoredInEntry() throws Exception {
		try (LdapServer ldap = new LdapServer()) {
			ChildJvm run = ChildJvm.run("com.ibm.piri.tool.security.DisplayCert", ldap.url("uid=user1," + LdapServer.PEOPLE, ""));
			assertEquals(0, run.exitCode, run.err);
			byte[] sha256 = MessageDigest.getInstance("SHA-256").digest(ldap.certificate.getEncoded());
			// The expected fingerprint is lowercase hex pairs joined by colons, which is what
			// HexFormat.ofDelimiter(":") gives by default.
			assertTrue(run.out.contains("Cert(0) Fingerprint (SHA256): " + HexFormat.ofDelimiter(":").formatHex(sha256)), run.out);
			assertTrue(run.out.contains("Cert(0) Subject: CN=localhost"), run.out);
		}
	}
}
