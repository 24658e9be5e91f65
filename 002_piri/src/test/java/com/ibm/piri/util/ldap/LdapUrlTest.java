/*
 * Checks LdapUrl. Its main prints the parts of built-in sample URLs. The constructor splits and
 * decodes host, DN, attributes, scope, filter and extensions, and fills defaults for what is
 * absent. Malformed URLs or extensions raise exceptions with fixed messages.
 */
package com.ibm.piri.util.ldap;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.piri.ChildJvm;
import java.net.URISyntaxException;
import java.util.List;
import javax.naming.directory.SearchControls;
import org.junit.jupiter.api.Test;

class LdapUrlTest {

	@Test
	void mainPrintsEverySampleUrlsParts() throws Exception {
		ChildJvm run = ChildJvm.run("com.ibm.piri.util.ldap.LdapUrl");
		assertEquals(0, run.exitCode, run.err);
		// Splitting on each "LDAPURL n -> {" header and subtracting one counts the printed
		// samples, which must be 13.
		assertEquals(13, run.out.split("LDAPURL \\d+ -> \\{", -1).length - 1, run.out);
		assertTrue(run.out.contains("LDAPURL 3 -> { scheme=ldap; host=host.com; host-specified=true; port=6666; "
				+ "port-specified=true; authority=host.com:6666; dn=o=University of Michigan,c=US; dn-specified=true; "
				+ "scope=sub; jndi-scope=2; filter=(cn=Babs Jensen); filter-specified=true; attributes=[]; extensions={} }"),
				run.out);
		assertTrue(run.out.contains("LDAPURL 2 -> ATTR -> postalAddress\n"), run.out);
		assertTrue(run.out.contains("LDAPURL 6 -> bind={ extension-type=bindname; extension-value=cn=Manager,o=Foo; "
				+ "extension-critical=false }"), run.out);
	}

	/** Sections are split on raw "?" and "," before decoding, which keeps "+"; "!" marks a critical extension; defaults fill gaps. */
	@Test
	void splitsSectionsBeforeDecodingAndFillsDefaults() throws Exception {
		LdapUrl url = new LdapUrl("ldap:///o=A%3f?cn,mail%2cx?ONE?(cn=a%3fb+1)?!x-ext,bindname=cn=M%2co=F,!%21bare");
		assertEquals("127.0.0.1", url.getHost());
		assertFalse(url.isHostSpecified());
		assertEquals(389, url.getPort());
		assertEquals("127.0.0.1", url.getAuthority());
		assertEquals("o=A?", url.getDn());
		assertEquals(List.of("cn", "mail,x"), url.getAttributes());
		assertEquals(SearchControls.ONELEVEL_SCOPE, url.getScope());
		assertEquals("(cn=a?b+1)", url.getFilter());
		assertTrue(url.getExtension("x-ext").isCritical());
		assertNull(url.getExtension("x-ext").getExtensionValue());
		assertEquals("cn=M,o=F", url.getExtension("bindname").getExtensionValue());
		assertFalse(url.getExtension("bindname").isCritical());
		assertTrue(url.getExtension("!bare").isCritical());

		// The ldaps scheme still reports port 389 here. An unknown scope falls back to base
		// object. An absent filter reads as (objectclass=*) while isFilterSpecified stays false.
		LdapUrl bad = new LdapUrl("ldaps://h?a?nonsense");
		assertEquals(SearchControls.OBJECT_SCOPE, bad.getScope());
		assertEquals(389, bad.getPort());
		assertEquals("(objectclass=*)", bad.getFilter());
		assertFalse(bad.isFilterSpecified());
		assertFalse(bad.isDnSpecified());
	}

	@Test
	void rejectsBadUrlsAndExtensions() {
		// null and an unescaped space fail as URI syntax. An extension with an empty type, or one
		// that is only "!", raises the extension exception with its own message.
		assertThrows(URISyntaxException.class, () -> new LdapUrl(null));
		assertThrows(URISyntaxException.class, () -> new LdapUrl("ldap://h/a b"));
		InvalidLdapUrlExtensionException noType = assertThrows(InvalidLdapUrlExtensionException.class,
				() -> new LdapUrl("ldap:///??sub??=x"));
		assertEquals("Invalid extension syntax; see RFC 4516", noType.getMessage());
		assertEquals("Empty or null extension specified",
				assertThrows(InvalidLdapUrlExtensionException.class, () -> new LdapUrl("ldap:///??sub??!")).getMessage());
	}
}
