/*
 * Runs the LocateClass tool through ChildJvm and checks how it exits and what it prints. Output is
 * compared line by line in argument order. The jar URL pattern accepts any path and version of the
 * xercesImpl jar, while a platform class must come from the jrt: module image. With no argument
 * the tool exits 1 with usage on stderr and prints nothing on stdout.
 */
package com.ibm.piri.tool;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.piri.ChildJvm;
import org.junit.jupiter.api.Test;

class LocateClassTest {

	/** Each name is looked up on its own: a found one prints its URL, an unknown one "not found.". */
	@Test
	void printsJarUrlOrNotFound() throws Exception {
		ChildJvm run = ChildJvm.run("com.ibm.piri.tool.LocateClass", "org.apache.xerces.parsers.SAXParser",
				"no.such.Clazz", "java.lang.String");
		assertEquals(0, run.exitCode, run.err);
		// \R matches any line break, so these checks hold whether the tool ends its lines with \n
		// or \r\n.
		String[] lines = run.out.split("\\R");
		assertTrue(lines[0].matches("org\\.apache\\.xerces\\.parsers\\.SAXParser is jar:file:.*/xercesImpl-[^/]*\\.jar"
				+ "!/org/apache/xerces/parsers/SAXParser\\.class"), lines[0]);
		assertEquals("no.such.Clazz is not found.", lines[1]);
		assertEquals("java.lang.String is jrt:/java.base/java/lang/String.class", lines[2]);
	}

	@Test
	void noArgumentExits1WithUsage() throws Exception {
		ChildJvm run = ChildJvm.run("com.ibm.piri.tool.LocateClass");
		assertEquals(1, run.exitCode);
		assertEquals("", run.out);
		assertTrue(run.err.startsWith("Usage: java com.ibm.piri.tool.LocateClass CLASSNAME"), run.err);
	}
}
