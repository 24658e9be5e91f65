/*
 * Runs the Search tool through ChildJvm against an LdapServer that accepts one connection at a
 * time, checking exit codes that follow LDAP result codes and the LDIF, DSML and JSON output. The
 * search helper always supplies host and port, and dns extracts the dn: lines so entry order can
 * be compared. Cases cover attribute selection, scopes, hex dumps, size limits, server-side sort
 * and paging, simple binds, and LDAPS and StartTLS configured through a properties file that names
 * a socket factory and a trust store.
 */
package com.ibm.piri.tool.ldap;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.piri.ChildJvm;
import com.ibm.piri.LdapServer;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SearchTest {

	static LdapServer ldap;
	static final String PEOPLE = LdapServer.PEOPLE;
	static final String PERSONS = "(objectclass=inetOrgPerson)";

	@BeforeAll
	static void start() throws Exception {
		// one connection at a time, so a run that opens a second one fails
		ldap = new LdapServer(1);
	}

	@AfterAll
	static void stop() {
		ldap.close();
	}

	static ChildJvm search(String... args) throws Exception {
		// Host and port come first, so tests add only search options; the usage and LDAPS cases
		// call ChildJvm directly to choose these themselves.
		List<String> all = new ArrayList<>(List.of("-h", "127.0.0.1", "-p", String.valueOf(ldap.port)));
		all.addAll(List.of(args));
		return ChildJvm.run("com.ibm.piri.tool.ldap.Search", all.toArray(new String[0]));
	}

	/** The DNs in LDIF output, in order. */
	static List<String> dns(String out) {
		List<String> dns = new ArrayList<>();
		// (?m) lets ^ and $ match at each line, so every dn: line is collected in output order.
		Matcher m = Pattern.compile("(?m)^dn: (.*)$").matcher(out);
		while (m.find()) {
			dns.add(m.group(1));
		}
		return dns;
	}

	static String uid(int n) {
		return "uid=user" + n + "," + PEOPLE;
	}

	@Test
	void subtreeSearchPrintsLdif() throws Exception {
		ChildJvm run = search("-b", PEOPLE, "-f", PERSONS);
		assertEquals(0, run.exitCode, run.err);
		assertEquals(4, dns(run.out).size(), run.out);
		// The entry block must start with its dn line followed directly by objectClass, separated
		// by a bare \n.
		assertTrue(run.out.contains("dn: " + uid(1) + "\nobjectClass: inetOrgPerson\n"), run.out);
		// In LDIF a double colon marks a base64 value, used here for cn and for the binary
		// certificate attribute.
		assertTrue(run.out.contains("cn:: SsO8cmdlbiBNw7xsbGVy"), run.out);
		assertTrue(run.out.contains("userCertificate;binary:: "), run.out);
	}

	@Test
	void dsmlAndJsonForms() throws Exception {
		ChildJvm dsml = search("-b", PEOPLE, "-f", "(uid=user3)", "-r", "dsml", "-a", "cn");
		assertEquals(0, dsml.exitCode, dsml.err);
		// A base64 value is tagged encoding="base64" in DSML and carries a {base64} prefix inside
		// the JSON string.
		assertEquals("<entry dn=\"" + uid(3) + "\">\n<attr name=\"cn\">\n"
				+ "<value encoding=\"base64\">SsO8cmdlbiBNw7xsbGVy</value>\n</attr></entry>", dsml.out.trim());
		ChildJvm json = search("-b", PEOPLE, "-f", "(uid=user3)", "-r", "json", "-a", "cn");
		assertEquals(0, json.exitCode, json.err);
		assertEquals("{ \"dn\": \"" + uid(3) + "\",\n\"attribute\": [\n"
				+ "{ \"name\": \"cn\", \"value\": [ \"{base64}SsO8cmdlbiBNw7xsbGVy\" ] }]\n}", json.out.trim());
	}

	@Test
	void attributesScopesAndHex() throws Exception {
		ChildJvm attrs = search("-b", PEOPLE, "-f", "(uid=user1)", "-a", "cn", "mail");
		assertEquals(List.of("cn: Ann Young", "dn: " + uid(1), "mail: ann@example.com"),
				attrs.out.trim().lines().sorted().toList());
		// One-level scope under the suffix returns only PEOPLE; base scope returns the suffix
		// entry itself.
		assertEquals(List.of(PEOPLE), dns(search("-b", "dc=example,dc=com", "-s", "one", "-f", "(objectclass=*)").out));
		assertEquals(List.of("dc=example,dc=com"), dns(search("-b", "dc=example,dc=com", "-s", "base", "-f", "(objectclass=*)").out));
		ChildJvm hex = search("-b", uid(1), "-s", "base", "-f", "(objectclass=*)", "-x", "-a", "sn");
		// -x follows each value with a comment line giving its bytes as dash-separated hex.
		assertTrue(hex.out.contains("sn: Young\n# sn: 59-6f-75-6e-67"), hex.out);
	}

	@Test
	void sizeLimitSortAndPaging() throws Exception {
		ChildJvm limited = search("-b", PEOPLE, "-f", PERSONS, "-z", "2", "-a", "sn");
		// A size limit of 2 returns two entries, then exits 4, the LDAP sizeLimitExceeded code.
		assertEquals(4, limited.exitCode, limited.err);
		assertEquals(2, dns(limited.out).size(), limited.out);
		ChildJvm sorted = search("-b", PEOPLE, "-f", PERSONS, "-o", "sn", "-a", "sn");
		assertEquals(0, sorted.exitCode, sorted.err);
		// -o sn has the server sort by surname, which for these entries yields user2, user4,
		// user3, user1.
		assertEquals(List.of(uid(2), uid(4), uid(3), uid(1)), dns(sorted.out));
		ChildJvm paged = search("-b", PEOPLE, "-f", PERSONS, "-q", "2", "-a", "sn", "-v");
		assertEquals(0, paged.exitCode, paged.err);
		// -q 2 pages two entries at a time and verbose output lists the paged results control;
		// pages may come back in any order, so the DNs are sorted before comparing.
		assertTrue(paged.out.contains("Request controls: 1.2.840.113556.1.4.319"), paged.out);
		assertEquals(List.of(uid(1), uid(2), uid(3), uid(4)), dns(paged.out).stream().sorted().toList());
		// the sort control goes with every page
		ChildJvm sortedPages = search("-b", PEOPLE, "-f", PERSONS, "-o", "sn", "-a", "sn", "-q", "2");
		assertEquals(0, sortedPages.exitCode, sortedPages.err);
		assertEquals(List.of(uid(2), uid(4), uid(3), uid(1)), dns(sortedPages.out));
	}

	@Test
	void bindAndErrorsGiveLdapResultCodes() throws Exception {
		ChildJvm bound = search("-b", PEOPLE, "-f", "(uid=user2)", "-D", uid(1), "-w", "secret1", "-a", "sn", "-v");
		assertEquals(0, bound.exitCode, bound.err);
		assertTrue(bound.out.contains("Bind DN: " + uid(1)), bound.out);
		assertTrue(bound.out.contains("Overall Search Time"), bound.out);
		assertEquals(List.of(uid(2)), dns(bound.out));
		// A wrong password gives 49, invalidCredentials; a base that does not exist gives 32,
		// noSuchObject.
		assertEquals(49, search("-b", PEOPLE, "-f", PERSONS, "-D", uid(1), "-w", "wrong").exitCode);
		assertEquals(32, search("-b", "ou=nobody,dc=example,dc=com", "-f", PERSONS).exitCode);
		ChildJvm usage = ChildJvm.run("com.ibm.piri.tool.ldap.Search", "-b", PEOPLE, "-f", PERSONS);
		// Without -h and -p the tool prints usage to stderr and exits 255.
		assertEquals(255, usage.exitCode);
		assertTrue(usage.err.startsWith("Usage: java com.ibm.piri.tool.ldap.Search"), usage.err);
	}

	@Test
	void ldapsAndStartTlsWithPropsFile(@TempDir File dir) throws Exception {
		File props = new File(dir, "search.properties");
		// Backslashes become slashes because a properties file treats a backslash as an escape;
		// the same file serves both the LDAPS and the StartTLS runs.
		Files.writeString(props.toPath(), "java.naming.ldap.factory.socket=com.ibm.piri.util.security.PiriSSLSocketFactory\n"
				+ "com.ibm.piri.tool.ldap.search.trust.store.file=" + ldap.trustStore.getPath().replace('\\', '/') + "\n"
				+ "com.ibm.piri.tool.ldap.search.trust.store.password=" + LdapServer.PASSWORD + "\n"
				+ "com.ibm.piri.tool.ldap.search.trust.store.type=PKCS12\n");
		// -Z connects over LDAPS to the server's separate TLS port, so this run bypasses search(),
		// which would add the plain port.
		ChildJvm ldaps = ChildJvm.run("com.ibm.piri.tool.ldap.Search", "-Z", "-h", "127.0.0.1", "-p",
				String.valueOf(ldap.ldapsPort), "-0", "10", "-i", props.getPath(), "-b", PEOPLE, "-f", "(uid=user4)", "-a", "sn");
		assertEquals(0, ldaps.exitCode, ldaps.err);
		assertEquals("dn: " + uid(4) + "\nsn: Baker", ldaps.out.trim());
		// With -YY and -g the tool negotiates TLS on the plain port; verbose output must show the
		// negotiation and stderr must not report it failing.
		ChildJvm tls = search("-YY", "-g", "-0", "10", "-i", props.getPath(), "-b", PEOPLE, "-f", "(uid=user4)", "-a", "sn", "-v");
		assertEquals(0, tls.exitCode, tls.err);
		assertTrue(tls.out.contains("Initiating TLS negotiation"), tls.out);
		assertFalse(tls.err.contains("TLS negotiation failed"), tls.err);
		assertEquals(List.of(uid(4)), dns(tls.out));
		// the bind goes over the StartTLS connection, and the search is sorted and paged
		ChildJvm bound = search("-YY", "-g", "-0", "10", "-i", props.getPath(), "-b", PEOPLE, "-f", PERSONS,
				"-D", uid(1), "-w", "secret1", "-o", "sn", "-a", "sn", "-q", "2");
		assertEquals(0, bound.exitCode, bound.err);
		assertEquals(List.of(uid(2), uid(4), uid(3), uid(1)), dns(bound.out));
	}
}
