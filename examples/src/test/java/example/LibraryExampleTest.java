/*
 * Runs LibraryExample.main with standard output redirected into a buffer, then checks the captured
 * text for one expected fragment from each part of the example.
 */
package example;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import org.junit.jupiter.api.Test;

class LibraryExampleTest {

	@Test
	void runsAndPrintsEachPart() throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buffer, true));
		try {
			LibraryExample.main(new String[0]);
		} finally {
			// Restored in finally so that a throwing main still leaves System.out as it was for
			// later tests.
			System.setOut(out);
		}
		String printed = buffer.toString();
		for (String part : new String[] { "Crypto.decrypt: Piri Reis", "Crypto.verify: true", "BEGIN CERTIFICATE",
				"IBMPassword: [", "Rexx.center: [***map***]", "RexxDate: Thursday 29 Feb 2024",
				"Rexx queue: first, second, third", " first line, " })
			assertTrue(printed.contains(part), part + " missing from:\n" + printed);
	}
}
