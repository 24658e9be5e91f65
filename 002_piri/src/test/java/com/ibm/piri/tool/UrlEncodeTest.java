package com.ibm.piri.tool;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.ibm.piri.ChildJvm;
import org.junit.jupiter.api.Test;

class UrlEncodeTest {

	@Test
	void encodesTextInCharset() throws Exception {
		ChildJvm run = ChildJvm.run("com.ibm.piri.tool.UrlEncode", "UTF-8", "a", "b&c");
		assertEquals("a+b%26c", run.out.trim(), run.err);
		assertEquals(0, run.exitCode);
	}
}
