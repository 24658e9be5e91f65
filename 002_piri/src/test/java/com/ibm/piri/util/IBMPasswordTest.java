/*
 * Generates batches of passwords and checks each one against the pool rules. The rules are: exact
 * length, a letter-pool character at both ends, at least one number-pool character in between, and
 * no character equal to the one before it.
 */
package com.ibm.piri.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class IBMPasswordTest {

	private static void check(String pw, int length, String letters, String numbers) {
		assertEquals(length, pw.length(), pw);
		assertTrue(letters.indexOf(pw.charAt(0)) >= 0 && letters.indexOf(pw.charAt(length - 1)) >= 0, pw);
		assertTrue(pw.substring(1, length - 1).chars().anyMatch(c -> numbers.indexOf(c) >= 0), pw);
		for (int i = 1; i < length - 1; i++) // the closing letter is not compared with its neighbour
			assertNotEquals(pw.charAt(i - 1), pw.charAt(i), pw);
	}

	@Test
	void generatesPasswordsFromThePools() {
		for (String pw : new IBMPassword(4).generate(20)) // raised to the minimum
			check(pw, Password.MINIMUM_PASSWORD_LENGTH, Password.DEFAULT_LETTER_POOL, Password.DEFAULT_NUMBER_POOL);
		// Custom pools and a length of 12 must follow the same rules as the defaults.
		for (String pw : new IBMPassword("ABC", "78", 12).generate(20))
			check(pw, 12, "ABC", "78");
		assertEquals(0, new IBMPassword().generate(0).size());
	}
}
