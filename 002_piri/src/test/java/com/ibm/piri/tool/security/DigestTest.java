/*
 * Runs the Digest tool through ChildJvm and compares its output exactly: the digest or HMAC in
 * base64 on one line, followed with -x by the same bytes as dash-separated hex. Options take the
 * words up to the next option. Usage errors exit 1 with the usage line on stderr and nothing on
 * stdout.
 */
package com.ibm.piri.tool.security;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.piri.ChildJvm;
import org.junit.jupiter.api.Test;

class DigestTest {

	private static final String DIGEST = "com.ibm.piri.tool.security.Digest";
	/**
	 * Tests look for this usage line anywhere in stderr.
	 */
	private static final String USAGE = "Usage: " + DIGEST + " -a ALGORITHM -t TEXT [-k KEY] [-x] [-v]";

	@Test
	void digestsAndHmacsTextInBase64AndHex() throws Exception {
		ChildJvm sha = ChildJvm.run(DIGEST, "-a", "SHA-256", "-t", "abc", "-x");
		assertEquals(0, sha.exitCode, sha.err);
		// Base64 comes first, then the hex form, each line ending in \n.
		assertEquals("ungWv48Bz+pBQUDeXa4iI7ADYaOWF3qctBD/YfIAFa0=\nba-78-16-bf-8f-01-cf-ea-41-41-40-de-5d-ae-22-23-"
				+ "b0-03-61-a3-96-17-7a-9c-b4-10-ff-61-f2-00-15-ad\n", sha.out);
		ChildJvm hmac = ChildJvm.run(DIGEST, "-a", "HmacSHA256", "-k", "key", "-t", "The", "quick", "brown", "fox",
				"jumps", "over", "the", "lazy", "dog", "-x");
		assertEquals(0, hmac.exitCode, hmac.err);
		// Only the hex line is compared, with its dashes removed; the nine text words joined by
		// spaces form the HMAC input.
		assertEquals("f7bc83f430538424b13298e6aa6fb143ef4d59a14946175997479dbc2d1a3cd8",
				hmac.out.split("\n")[1].replace("-", ""));
		ChildJvm noText = ChildJvm.run(DIGEST, "-a", "SHA-256", "-x");
		assertEquals(1, noText.exitCode);
		assertEquals("", noText.out);
		assertTrue(noText.err.contains(USAGE), noText.err);
	}

	/** Key and text words are joined with one space up to the next option; -v lines come before the digest. */
	@Test
	void joinsKeyAndTextWordsAndPrintsVerboseLines() throws Exception {
		ChildJvm run = ChildJvm.run(DIGEST, "-k", "my", "key", "-v", "-t", "x", "y", "-a", "HmacSHA256");
		assertEquals(0, run.exitCode, run.err);
		// Text "x y" is 3 characters and key "my key" 6; a SHA-256 HMAC is 32 bytes, which base64
		// writes as 11 groups of four, or 44 characters.
		assertEquals(DIGEST + ": text-length=3\n" + DIGEST + ": key-length=6\n" + DIGEST + ": digest-length=32\n"
				+ DIGEST + ": encoded-digest-length=44\ns0WaWkwaTmDj85NL16BojrR+ZeAAW1x8rN2nlQxi3bc=\n", run.out);
	}

	/** -k with no key words, and help anywhere (even inside the text), print usage; an unknown algorithm fails. */
	@Test
	void usageAndAlgorithmErrorsExit1() throws Exception {
		// The first case gives -k no words before -t; the second puts -h after the text words.
		for (String[] args : new String[][] {{"-a", "SHA-256", "-k", "-t", "abc"}, {"-a", "SHA-256", "-t", "a", "-h"}}) {
			ChildJvm run = ChildJvm.run(DIGEST, args);
			assertEquals(1, run.exitCode, String.join(" ", args));
			assertTrue(run.err.contains(USAGE) && run.out.isEmpty(), run.err);
		}
		ChildJvm bad = ChildJvm.run(DIGEST, "-a", "NoSuchAlgo", "-t", "abc");
		assertEquals(1, bad.exitCode);
		assertTrue(bad.err.contains("CryptoException: NoSuchAlgo MessageDigest not available"), bad.err);
	}
}
