package com.ibm.piri.util.ldap;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.List;
import java.util.Map;
import javax.naming.NamingException;
import javax.naming.directory.BasicAttribute;
import javax.naming.directory.BasicAttributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.ModificationItem;
import javax.naming.directory.SearchResult;
import org.junit.jupiter.api.Test;

/** The LDAP result formatters on a search result with a non-ASCII and a binary value. */
class NamingObjectFormatterTest {

	static final Map<String, Object> BASE = Map.of(NamingObjectFormatter.SEARCH_BASE, "ou=people,dc=example,dc=com");

	/** A result with a relative name only, so the formatters append the search base. */
	static SearchResult result(String attrId, Object value) {
		return new SearchResult("uid=user3", null, new BasicAttributes(attrId, value, true));
	}

	static final byte[] DER = {0x30, (byte) 0x82, 0x00, 0x01};

	@Test
	void ldifEncodesBinaryAndNonAsciiValuesInBase64() throws NamingException {
		SearchResult both = result("cn", "J\u00fcrgen");
		both.getAttributes().put("userCertificate;binary", DER);
		String ldif = GenericLdapUtils.formatNamingObject(both, 0, BASE);
		List<String> lines = ldif.lines().toList();
		assertEquals("dn: uid=user3,ou=people,dc=example,dc=com", lines.get(0));
		assertEquals(List.of("cn:: SsO8cmdlbg==", "userCertificate;binary:: MIIAAQ=="), lines.subList(1, 3).stream().sorted().toList());
		assertEquals("dn: uid=user3\n# dn: 75-69-64-3d-75-73-65-72-33\ncn: Young\n# cn: 59-6f-75-6e-67", GenericLdapUtils.formatNamingObject(result("cn", "Young"), 0,
				Map.of(NamingObjectFormatter.FLAGS, NamingObjectFormatter.HEXADECIMAL_OUTPUT)));
		BasicAttributes withDn = new BasicAttributes("dn", "uid=a", true);
		withDn.put("objectclass", "top");
		assertEquals("dn: uid=a\nobjectclass: top", NamingObjectFormatterFactory.getFormatter(0, BASE).format(withDn));
	}

	@Test
	void dsmlEncodesOnlyBinaryAndXmlUnsafeValues() throws NamingException {
		assertEquals("<entry dn=\"uid=user3,ou=people,dc=example,dc=com\">\n<attr name=\"cn\">\n<value>J\u00fcrgen &amp; Co</value>\n</attr></entry>\n",
				GenericLdapUtils.formatNamingObject(result("cn", "J\u00fcrgen & Co"), 2, BASE));
		assertEquals("<entry dn=\"uid=user3\">\n<attr name=\"userCertificate;binary\">\n<value encoding=\"base64\">MIIAAQ==</value>\n</attr></entry>\n",
				GenericLdapUtils.formatNamingObject(result("userCertificate;binary", DER), 2));
		assertEquals("<entry dn=\"uid=user3\">\n<attr name=\"description\">\n<value encoding=\"base64\">YQFi</value>\n</attr></entry>\n",
				GenericLdapUtils.formatNamingObject(result("description", "a\u0001b"), 2));
	}

	@Test
	void jsonMarksBase64ValuesAndIsNotAFormatOfFormatNamingObject() throws NamingException {
		SearchResult both = result("cn", "J\u00fcrgen \"J\"");
		both.getAttributes().put("userCertificate;binary", DER);
		String json = NamingObjectFormatterFactory.getFormatter(4, BASE).format(both);
		String head = "{ \"dn\": \"uid=user3,ou=people,dc=example,dc=com\",\n\"attribute\": [\n";
		assertEquals(head, json.substring(0, head.length()));
		assertEquals("]\n}", json.substring(json.length() - 3));
		assertEquals(List.of("{ \"name\": \"cn\", \"value\": [ \"J\u00fcrgen \\\"J\\\"\" ] }",
				"{ \"name\": \"userCertificate;binary\", \"value\": [ \"{base64}MIIAAQ==\" ] }"),
				List.of(json.substring(head.length(), json.length() - 3).split(",\n")).stream().sorted().toList());
		assertThrows(NamingException.class, () -> GenericLdapUtils.formatNamingObject(both, 4));
	}

	@Test
	void jsonListAndModificationForms() throws NamingException {
		NamingObjectFormatter json = NamingObjectFormatterFactory.getFormatter(4, BASE);
		assertEquals("{ \"entry\": [\n{ \"name\": \"cn\", \"value\": [ \"a\" ] }\n]\n\n\n}",
				json.format(new BasicAttributes("cn", "a", true).getAll()));
		// an attribute with no values, here enumerated last, writes nothing and no comma
		BasicAttributes withEmpty = new BasicAttributes("sn", "a", true);
		withEmpty.put(new BasicAttribute("cn"));
		assertEquals("{ \"name\": \"sn\", \"value\": [ \"a\" ] }", json.format(withEmpty));
		ModificationItem[] items = { new ModificationItem(DirContext.ADD_ATTRIBUTE, new BasicAttribute("mail", "x@y")),
				new ModificationItem(DirContext.REPLACE_ATTRIBUTE, new BasicAttribute("sn", "Z")),
				new ModificationItem(DirContext.REMOVE_ATTRIBUTE, new BasicAttribute("cn")) };
		assertEquals("\"modification\": [ { \"name\": \"mail\", \"operation\": \"add\", \"value\": [ \"x@y\" ] },\n"
				+ "{ \"name\": \"sn\", \"operation\": \"replace\", \"value\": [ \"Z\" ] },\n"
				+ "{ \"name\": \"cn\", \"operation\": \"delete\", \"value\": [ ] }\n]", json.format(items));
	}
}
