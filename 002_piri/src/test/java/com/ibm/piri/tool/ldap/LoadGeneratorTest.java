/*
 * Runs LoadGenerator through ChildJvm against an LdapServer started for the class and reads the
 * counts from its text report. Each run gets a temp file of LDAP URL records and small thread and
 * interval settings. Tests cover search load with entry totals and a record limit, bind load where
 * a URL extension carries the password, and retries against a port with no listener while the
 * report goes to a file.
 */
package com.ibm.piri.tool.ldap;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.piri.ChildJvm;
import com.ibm.piri.LdapServer;
import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LoadGeneratorTest {

	static LdapServer ldap;

	@TempDir
	static File dir;

	@BeforeAll
	static void start() throws Exception {
		ldap = new LdapServer();
	}

	@AfterAll
	static void stop() {
		ldap.close();
	}

	/** Runs the load over the records with small thread counts and poll interval; returns the report. */
	static String load(List<String> records, String... options) throws Exception {
		File input = File.createTempFile("urls", ".txt", dir);
		Files.write(input.toPath(), records);
		// Extra options come after these defaults, so a test can repeat one of them, as the
		// three-connection case does with -n 1.
		List<String> args = new ArrayList<>(List.of("-i", input.getPath(), "-n", "2", "-l", "50"));
		args.addAll(List.of(options));
		ChildJvm run = ChildJvm.run("com.ibm.piri.tool.ldap.LoadGenerator", args.toArray(new String[0]));
		// A failing run stops the test with the tool's stderr.
		assertEquals(0, run.exitCode, run.err);
		return run.out;
	}

	/** The counts of the report's "label : n" lines, in order. */
	static List<String> counts(String report, String label) {
		List<String> counts = new ArrayList<>();
		// Only spaces may stand between the label and the colon, so "Total" does not match the
		// "Total Returned" line; (?m) makes $ match at each line end so every such line is found.
		Matcher m = Pattern.compile("(?m)" + label + " *: (\\S+)$").matcher(report);
		while (m.find()) {
			counts.add(m.group(1));
		}
		return counts;
	}

	static String user(int n, String password) {
		// Subtree search for userN whose bindpassword extension supplies the password the auth run
		// binds with.
		return ldap.url(LdapServer.PEOPLE, "??sub?(uid=user" + n + ")?bindpassword=" + password);
	}

	@Test
	void searchLoadCountsRecordsAndEntries() throws Exception {
		List<String> records = List.of(ldap.url(LdapServer.PEOPLE, "??sub?(objectclass=inetOrgPerson)"),
				ldap.url(LdapServer.PEOPLE, "?cn?sub?(uid=user1)"),
				ldap.url("uid=user2," + LdapServer.PEOPLE, "?cn?base"),
				// critical paged results extension: two pages of two
				ldap.url(LdapServer.PEOPLE, "?sn?sub?(objectclass=inetOrgPerson)?!1.2.840.113556.1.4.319=2"));
		String report = load(records);
		assertEquals(List.of("4"), counts(report, "Total"), report);
		assertEquals(List.of("4"), counts(report, "Successful"), report);
		// Ten entries: four from the objectclass search, one each from the uid and base searches,
		// and four from the paged search.
		assertEquals(List.of("10"), counts(report, "Total Returned"), report);
		String limited = load(records, "-m", "2");
		assertEquals(List.of("2"), counts(limited, "Total"), limited);
		// With -m 2 only the first two records run, giving 4 + 1 = 5 entries.
		assertEquals(List.of("5"), counts(limited, "Total Returned"), limited);
	}

	@Test
	void authenticationLoadCountsRightAndWrongPasswords() throws Exception {
		String uid1 = "uid=user1," + LdapServer.PEOPLE;
		// the last record has no bindpassword extension, so its operation fails either way
		List<String> records = List.of(user(1, "secret1"), user(2, "secret2"), user(3, "wrong"),
				ldap.url(LdapServer.PEOPLE, "??sub?(uid=user4)"));
		String report = load(records, "-r", "auth");
		// Operations, then authentications
		assertEquals(List.of("2", "2"), counts(report, "Successful"), report);
		// Without -ice the wrong password fails the whole operation and is not counted as an
		// authentication, so both failed operations are the user3 and password-less user4 records.
		assertEquals(List.of("2", "0"), counts(report, "Failed"), report);
		String ignored = load(records, "-r", "auth", "-ice");
		// -ice turns the wrong password into a successful operation with a failed authentication,
		// leaving only the user4 record as a failed operation.
		assertEquals(List.of("3", "2"), counts(ignored, "Successful"), ignored);
		assertEquals(List.of("1", "1"), counts(ignored, "Failed"), ignored);
		// a base-scope URL whose base is the entry itself binds as the base
		String base = load(List.of(ldap.url(uid1, "??base?(objectclass=*)?bindpassword=secret1"),
				ldap.url(uid1, "??base?(objectclass=*)?bindpassword=wrong")), "-r", "auth");
		assertEquals(List.of("1", "1"), counts(base, "Successful"), base);
		assertEquals(List.of("1", "0"), counts(base, "Failed"), base);
		// each search connection is closed before the bind, so three connections at a time serve four in a row
		try (LdapServer three = new LdapServer(3)) {
			String serial = load(Collections.nCopies(4, three.url(LdapServer.PEOPLE, "??sub?(uid=user1)?bindpassword=secret1")),
					"-r", "auth", "-n", "1");
			assertEquals(List.of("4", "4"), counts(serial, "Successful"), serial);
		}
	}

	@Test
	void missingServerIsRetriedThenFailedAndReportGoesToFile() throws Exception {
		// The port is bound and released, so nothing listens on it.
		int closed;
		try (ServerSocket s = new ServerSocket(0)) {
			closed = s.getLocalPort();
		}
		File out = new File(dir, "report.txt");
		String stdout = load(List.of("ldap://127.0.0.1:" + closed + "/" + LdapServer.PEOPLE + "??sub?(uid=user1)",
				ldap.url(LdapServer.PEOPLE, "??sub?(uid=user1)")), "-o", out.getPath(), "-v");
		// -o sends the report to the file, leaving stdout empty.
		assertEquals("", stdout);
		String report = Files.readString(out.toPath());
		// Splitting yields one more piece than there are matches, so three verbose mentions of the
		// closed server's URI show repeated attempts before the record fails.
		assertEquals(3, report.split("uri=ldap://127.0.0.1:" + closed).length - 1, report);
		assertEquals(List.of("2"), counts(report, "Total"), report);
		assertEquals(List.of("1"), counts(report, "Successful"), report);
		assertEquals(List.of("1"), counts(report, "Failed"), report);
		assertTrue(report.contains("CommunicationException"), report);
	}
}
