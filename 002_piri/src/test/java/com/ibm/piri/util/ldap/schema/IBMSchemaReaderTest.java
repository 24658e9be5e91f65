/*
 * Runs the schema reader against the embedded LDAP server for the object class person and checks
 * the XML file it writes. The file must use four-space indentation and list the class's attribute
 * definitions with their OIDs, syntax names and syntax OIDs.
 */
package com.ibm.piri.util.ldap.schema;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.piri.ChildJvm;
import com.ibm.piri.LdapServer;
import java.io.File;
import java.nio.file.Files;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class IBMSchemaReaderTest {

	@Test
	void writesAttributeDefinitionsOfPerson(@TempDir File dir) throws Exception {
		File xml = new File(dir, "person.xml");
		// The server is closed by try-with-resources before the file is read, so the file must be
		// complete when the tool exits.
		try (LdapServer ldap = new LdapServer()) {
			ChildJvm run = ChildJvm.run("com.ibm.piri.util.ldap.schema.IBMSchemaReader",
					"ldap://127.0.0.1:" + ldap.port, "", "person", xml.getPath());
			assertEquals(0, run.exitCode, run.err);
		}
		String out = Files.readString(xml.toPath());
		assertTrue(out.startsWith("<schema>\n    <objectclass name=\"person\">\n        <attribute name=\"sn\">\n"), out);
		assertTrue(out.contains("<oid>2.5.4.3</oid>"), out);
		assertTrue(out.contains("<attribute name=\"description\">\n            <syntax>Directory String</syntax>\n"
				+ "            <syntax-oid>1.3.6.1.4.1.1466.115.121.1.15</syntax-oid>\n"), out);
		assertTrue(out.endsWith("    </objectclass>\n</schema>\n"), out);
	}
}
