/*
 * Pins down static helpers in GenericLdapUtils. Scope names convert to and from the JNDI
 * SearchControls constants. isLdifSafe decides when createAttributeValue falls back to Base64. A
 * fixed table maps exact NamingException class names to LDAP v3 result codes.
 */
package com.ibm.piri.util.ldap;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;
import javax.naming.directory.SearchControls;
import javax.naming.ldap.LdapReferralException;
import org.junit.jupiter.api.Test;

/** The rules the LDAP tools rest on (LDAP URLs: LdapUrlTest): scopes, LDIF safety and result codes. */
class LdapRulesTest {

	@Test
	void scopeConversions() {
		// Matching ignores case, so SUB is accepted, but only the short names are known. "subtree"
		// and null both give -1.
		assertEquals(SearchControls.SUBTREE_SCOPE, GenericLdapUtils.rfcScopeToJndiScope("SUB"));
		assertEquals(-1, GenericLdapUtils.rfcScopeToJndiScope("subtree"));
		assertEquals(-1, GenericLdapUtils.rfcScopeToJndiScope(null));
		assertEquals("one", GenericLdapUtils.jndiScopeToRfcString(SearchControls.ONELEVEL_SCOPE));
		// 3 is outside the three JNDI scope constants (0, 1, 2), so both reverse conversions
		// return null.
		assertNull(GenericLdapUtils.jndiScopeToRfcString(3));
		assertEquals("baseObject", GenericLdapUtils.jndiScopeToString(SearchControls.OBJECT_SCOPE));
		assertNull(GenericLdapUtils.jndiScopeToString(-1));
	}

	@Test
	void ldifSafetyDecidesBase64() throws Exception {
		// A value is unsafe if it has a leading space, colon or "<", a trailing space, a CR, LF or
		// NUL anywhere, or a non-ASCII character. The same punctuation in the middle is allowed.
		for (String unsafe : new String[] {" a", "a ", ":a", "<a", "a\nb", "a\rb", "a\0b", "\u00e9"}) {
			assertFalse(GenericLdapUtils.isLdifSafe(unsafe), unsafe);
		}
		assertTrue(GenericLdapUtils.isLdifSafe("a:b <c>"));
		assertTrue(GenericLdapUtils.isLdifSafe(new byte[0]));
		assertFalse(GenericLdapUtils.isLdifSafe((Object) null));
		assertThrows(InvalidEncodingException.class, () -> GenericLdapUtils.isLdifSafe("a", "no-such-charset"));

		// The last argument changes the outcome. With 4, only the unsafe " a" is Base64-encoded.
		// With 8, even the safe "a" is encoded. With 0, " a" is kept as it is.
		assertFalse(GenericLdapUtils.createAttributeValue("cn", "a b", "UTF-8", 4).isBase64Encoded());
		assertEquals("IGE=", GenericLdapUtils.createAttributeValue("cn", " a", "UTF-8", 4).getValue());
		assertEquals("YQ==", GenericLdapUtils.createAttributeValue("cn", "a", "UTF-8", 8).getValue());
		assertEquals(" a", GenericLdapUtils.createAttributeValue("cn", " a", "UTF-8", 0).getValue());
		// The ;BINARY option on the attribute name marks the value binary and Base64-encodes it,
		// even with a null charset.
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
		// The table is unmodifiable, so no caller can add or change codes.
		assertThrows(UnsupportedOperationException.class, () -> codes.put("x", "1"));
	}
}
