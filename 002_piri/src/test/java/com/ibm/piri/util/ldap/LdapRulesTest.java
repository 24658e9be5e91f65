package com.ibm.piri.util.ldap;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;
import javax.naming.directory.SearchControls;
import javax.naming.ldap.LdapReferralException;
import org.junit.jupiter.api.Test;

/** The rules the LDAP tools rest on: LDAP URLs, scopes, LDIF safety and result codes. */
class LdapRulesTest {

	@Test
	void ldapUrlPartsAreDecodedAndDefaulted() throws Exception {
		LdapUrl full = new LdapUrl("ldap://h.example:6666/o=A%20B,c=US?mail,uid?one?(cn=a%3fb)?!bindname=cn=M%2co=F,x-y");
		assertEquals("h.example:6666", full.getAuthority());
		assertEquals("o=A B,c=US", full.getDn());
		assertEquals(List.of("mail", "uid"), full.getAttributes());
		assertEquals(SearchControls.ONELEVEL_SCOPE, full.getScope());
		assertEquals("(cn=a?b)", full.getFilter());
		LdapUrlExtension bind = full.getExtension("bindname");
		assertEquals("cn=M,o=F", bind.getExtensionValue());
		assertTrue(bind.isCritical());
		assertNull(full.getExtension("x-y").getExtensionValue());
		assertFalse(full.getExtension("x-y").isCritical());

		LdapUrl bare = new LdapUrl("ldaps:///??nonsense");
		assertEquals("ldaps", bare.getScheme());
		assertEquals("127.0.0.1", bare.getHost());
		assertEquals(389, bare.getPort());
		assertEquals("", bare.getDn());
		assertFalse(bare.isPortSpecified() || bare.isHostSpecified() || bare.isFilterSpecified());
		assertEquals(SearchControls.OBJECT_SCOPE, bare.getScope());
		assertEquals("(objectclass=*)", bare.getFilter());

		assertThrows(InvalidLdapUrlExtensionException.class, () -> new LdapUrl("ldap:///??sub??!"));
		assertThrows(InvalidLdapUrlExtensionException.class, () -> new LdapUrlExtension("=value"));
	}

	@Test
	void scopeConversions() {
		assertEquals(SearchControls.SUBTREE_SCOPE, GenericLdapUtils.rfcScopeToJndiScope("SUB"));
		assertEquals(-1, GenericLdapUtils.rfcScopeToJndiScope("subtree"));
		assertEquals(-1, GenericLdapUtils.rfcScopeToJndiScope(null));
		assertEquals("one", GenericLdapUtils.jndiScopeToRfcString(SearchControls.ONELEVEL_SCOPE));
		assertNull(GenericLdapUtils.jndiScopeToRfcString(3));
		assertEquals("baseObject", GenericLdapUtils.jndiScopeToString(SearchControls.OBJECT_SCOPE));
		assertNull(GenericLdapUtils.jndiScopeToString(-1));
	}

	@Test
	void ldifSafetyDecidesBase64() throws Exception {
		for (String unsafe : new String[] {" a", "a ", ":a", "<a", "a\nb", "a\rb", "a\0b", "\u00e9"}) {
			assertFalse(GenericLdapUtils.isLdifSafe(unsafe), unsafe);
		}
		assertTrue(GenericLdapUtils.isLdifSafe("a:b <c>"));
		assertTrue(GenericLdapUtils.isLdifSafe(new byte[0]));
		assertFalse(GenericLdapUtils.isLdifSafe((Object) null));
		assertThrows(InvalidEncodingException.class, () -> GenericLdapUtils.isLdifSafe("a", "no-such-charset"));

		assertFalse(GenericLdapUtils.createAttributeValue("cn", "a b", "UTF-8", 4).isBase64Encoded());
		assertEquals("IGE=", GenericLdapUtils.createAttributeValue("cn", " a", "UTF-8", 4).getValue());
		assertEquals("YQ==", GenericLdapUtils.createAttributeValue("cn", "a", "UTF-8", 8).getValue());
		assertEquals(" a", GenericLdapUtils.createAttributeValue("cn", " a", "UTF-8", 0).getValue());
		AttributeValue binary = GenericLdapUtils.createAttributeValue("jpegPhoto;BINARY", new byte[] {1}, null, 0);
		assertTrue(binary.isBase64Encoded() && binary.isBinary());
		assertEquals("AQ==", binary.getValue());
		assertNull(GenericLdapUtils.createAttributeValue("cn", null));
	}

	@Test
	void namingExceptionsMapToLdapResultCodes() {
		Map<String, String> codes = GenericLdapUtils.LDAP_V3_RETURN_CODE;
		assertEquals("2", codes.get(javax.naming.CommunicationException.class.getName()));
		assertEquals("3", codes.get(javax.naming.TimeLimitExceededException.class.getName()));
		assertEquals("53", codes.get(javax.naming.OperationNotSupportedException.class.getName()));
		assertEquals("80", codes.get(javax.naming.NoInitialContextException.class.getName()));
		// Only exact class names map; a subclass falls to the caller's "other" (80).
		assertNull(codes.get(LdapReferralException.class.getName()));
		assertThrows(UnsupportedOperationException.class, () -> codes.put("x", "1"));
	}
}
