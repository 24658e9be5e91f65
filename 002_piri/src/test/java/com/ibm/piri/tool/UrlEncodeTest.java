/*
 * Runs UrlEncode through ChildJvm: the first argument names the charset, and the remaining words
 * are joined with a space and form-encoded, so "a" and "b&c" become "a+b%26c", the space turning
 * into + and the ampersand into %26.
 */
package com.ibm.piri.tool;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.piri.ChildJvm;
import org.junit.jupiter.api.Test;

class UrlEncodeTest {

	@Test
	void encodesTextInCharset() throws Exception {
		ChildJvm run = ChildJvm.run("com.ibm.piri.tool.UrlEncode", "UTF-8", "a", "b&c");
		assertEquals("a+b%26c", run.out.trim(), run.err);
		assertEquals(0, run.exitCode);
	}

	/** An unknown charset throws out of main; fewer than two arguments print usage; both exit 1. */
	@Test
	void failsOnBadCharsetOrMissingText() throws Exception {
		ChildJvm bad = ChildJvm.run("com.ibm.piri.tool.UrlEncode", "NO-SUCH-CHARSET", "a");
		assertEquals(1, bad.exitCode);
		assertTrue(bad.err.contains("java.io.UnsupportedEncodingException: NO-SUCH-CHARSET"), bad.err);
		assertEquals("", bad.out);
		ChildJvm usage = ChildJvm.run("com.ibm.piri.tool.UrlEncode", "UTF-8");
		assertEquals(1, usage.exitCode);
		assertTrue(usage.err.startsWith("Usage: java com.ibm.piri.tool.UrlEncode CHARSET TEXT"), usage.err);
	}
}
