/*
 * Runs the three XML tools, CountTag, ReadXML and Transform, on small documents written to a
 * per-test temporary directory or passed as standard input, and checks their output and exit
 * codes. CountTag uses 1 for usage, 2 for a missing file, 3 for a parse error and 4 for a SAX
 * driver it cannot load. ReadXML also exits 3 on a parse error. Transform exits 1 both for usage
 * and when its stylesheet cannot be compiled.
 */
package com.ibm.piri.tool.xml;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.piri.ChildJvm;
import java.io.File;
import java.nio.file.Files;
import java.util.List;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class XmlToolsTest {

	private static final String COUNT = "com.ibm.piri.tool.xml.CountTag";
	private static final String READ = "com.ibm.piri.tool.xml.ReadXML";
	private static final String TRANSFORM = "com.ibm.piri.tool.xml.Transform";
	/**
	 * Two of the three elements spell item in different cases. A count of 2 therefore shows that
	 * tag matching ignores case and skips <other>.
	 */
	private static final String LIST = "<?xml version=\"1.0\"?>\n<list>\n<Item id=\"1\">one</Item>\n<ITEM>two</ITEM>\n"
			+ "<other>three</other>\n</list>\n";

	@TempDir
	File dir;

	/**
	 * Writes text under name in the temporary directory and returns the path, ready to pass as a
	 * command-line argument.
	 */
	private String file(String name, String text) throws Exception {
		File f = new File(dir, name);
		Files.writeString(f.toPath(), text);
		return f.getPath();
	}

	@Test
	void countTagCountsTagFromFileOrStdin() throws Exception {
		ChildJvm fromFile = ChildJvm.run(COUNT, "-f", file("list.xml", LIST), "-t", "item");
		assertEquals(0, fromFile.exitCode, fromFile.err);
		assertEquals("2\n", fromFile.out);
		// With no -f, LIST is given as standard input, and the mixed-case tag still counts both
		// item elements.
		ChildJvm fromStdin = ChildJvm.run(null, LIST, List.of(), COUNT, "-t", "iTeM");
		assertEquals(0, fromStdin.exitCode, fromStdin.err);
		assertEquals("2\n", fromStdin.out);
		ChildJvm missing = ChildJvm.run(COUNT, "-f", new File(dir, "none.xml").getPath(), "-t", "item");
		assertEquals(2, missing.exitCode);
		assertTrue(missing.err.contains("CountTag: File '" + new File(dir, "none.xml").getPath() + "' not found."));
		// The unclosed elements make the parser fail at end of input. The location [2, 1] is the
		// line after the trailing newline.
		ChildJvm bad = ChildJvm.run(COUNT, "-f", file("bad.xml", "<list><item>\n"), "-t", "item");
		assertEquals(3, bad.exitCode);
		assertTrue(bad.err.contains("CountTag: XML document structures must start and end within the same entity."
				+ " Location [2, 1]"), bad.err);
	}

	@Test
	void readXmlCountsTagsAndEchoesWithVerbose() throws Exception {
		String xml = file("a.xml", "<a x=\"1\" y=\"2\">t<b>u</b></a>");
		ChildJvm plain = ChildJvm.run(READ, "-f", xml);
		assertEquals(0, plain.exitCode, plain.err);
		assertEquals("ReadXML: 2 tag(s) counted.\n", plain.out);
		ChildJvm verbose = ChildJvm.run(READ, "-v", "-f", xml);
		assertEquals(0, verbose.exitCode, verbose.err);
		// The expected echo shows attributes run together without a space and each tag on its own
		// line. The text collected from both elements, "tu", is printed before </b>.
		assertEquals("<a x=\"1\"y=\"2\">\n<b>\ntu\n</b>\n\n\n</a>\n\nReadXML: 2 tag(s) counted.\n", verbose.out);
	}

	/** Applies src/test/resources/modules.xsl, the stylesheet the README's example uses. */
	@Test
	void transformAppliesStylesheetToOutputFile() throws Exception {
		String pom = file("pom.xml", "<project xmlns=\"http://maven.apache.org/POM/4.0.0\"><modules><module>a</module>"
				+ "<module>b</module></modules></project>");
		File out = new File(dir, "out.txt");
		// -i is the input, -x the stylesheet and -o the output file. With -v the tool ends by
		// reporting the file it created.
		ChildJvm run = ChildJvm.run(TRANSFORM, "-v", "-i", pom, "-x", "src/test/resources/modules.xsl", "-o", out.getPath());
		assertEquals(0, run.exitCode, run.err);
		assertEquals("a\nb\n", Files.readString(out.toPath()));
		assertTrue(run.out.endsWith("Transform: Created " + out.getPath() + "\n"), run.out);
	}

	/** CountTag: no tag or empty stdin is usage (1); a SAX driver that cannot be had is an XML error (4). */
	@Test
	void countTagUsageAndDriverErrors() throws Exception {
		// Without -t the run is a usage error even though the file exists, and without -f and with
		// no stdin text it is the same.
		assertEquals(1, ChildJvm.run(COUNT, "-f", file("list.xml", LIST)).exitCode);
		assertEquals(1, ChildJvm.run(COUNT, "-t", "item").exitCode);
		// -x names the SAX driver class. One that cannot be loaded gives exit 4, not a parse
		// error.
		ChildJvm driver = ChildJvm.run(null, LIST, List.of(), COUNT, "-x", "no.such.Driver", "-t", "item");
		assertEquals(4, driver.exitCode);
		assertTrue(driver.err.contains("CountTag: SAX2 driver class no.such.Driver not found"), driver.err);
	}

	/**
	 * ReadXML on stdin: a tag may go on over lines; -e adds each text's hex under -v; a parse error
	 * exits 3 with its location.
	 */
	@Test
	void readXmlHexDumpAndParseError() throws Exception {
		ChildJvm lines = ChildJvm.run(null, "<a\nx=\"1\"><b/></a>\n", List.of(), READ);
		assertEquals("ReadXML: 2 tag(s) counted.\n", lines.out, lines.err);
		ChildJvm hex = ChildJvm.run(null, "<a>t<b>u</b></a>", List.of(), READ, "-v", "-e");
		assertEquals(0, hex.exitCode, hex.err);
		assertTrue(hex.out.startsWith("<a>\n<b>\ntu\n74-75\n</b>\n"), hex.out);
		ChildJvm bad = ChildJvm.run(null, "<a><b></a>", List.of(), READ);
		assertEquals(3, bad.exitCode);
		// Only the line of the location is fixed here; the column is left open.
		assertTrue(bad.err.contains("ReadXML: ") && bad.err.contains("Location [1, "), bad.err);
	}

	/** Transform: a missing file option is usage (1); a broken stylesheet fails out of main. */
	@Test
	void transformUsageAndBadStylesheet() throws Exception {
		ChildJvm usage = ChildJvm.run(TRANSFORM, "-i", "in.xml", "-x", "s.xsl");
		assertEquals(1, usage.exitCode);
		assertTrue(usage.err.startsWith("Usage: java com.ibm.piri.tool.Transform"), usage.err);
		File out = new File(dir, "out.xml");
		// "<nope" is not well-formed, so building the transformer fails, and the exception reaches
		// stderr with exit code 1.
		ChildJvm bad = ChildJvm.run(TRANSFORM, "-i", file("list.xml", LIST), "-x", file("bad.xsl", "<nope"), "-o",
				out.getPath());
		assertEquals(1, bad.exitCode);
		assertTrue(bad.err.contains("TransformerConfigurationException"), bad.err);
	}
}
