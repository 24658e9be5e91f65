package com.ibm.piri;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;

class CopyrightTest {

	/** Runs Copyright from the module's jar (this test runs in the package phase), as its users do. */
	@Test
	void printsManifestVersionsAndCopyright() throws Exception {
		File classes = new File("target/classes").getCanonicalFile();
		List<String> cp = new ArrayList<>();
		for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
			// Canonical files are compared so that a relative or differently spelled class path
			// entry still matches target/classes; every other entry is kept in its place.
			boolean isClasses = new File(entry).getCanonicalFile().equals(classes);
			cp.add(isClasses ? new File("target/001_piri-2.8.4.1.jar").getAbsolutePath() : entry);
		}
		assertTrue(cp.contains(new File("target/001_piri-2.8.4.1.jar").getAbsolutePath()), cp.toString());
		Process p = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
				"-Djava.security.properties=" + System.getProperty("java.security.properties"),
				"-cp", String.join(File.pathSeparator, cp), "com.ibm.piri.Copyright").redirectErrorStream(true).start();
		// Stderr is merged in and the whole output is read before waitFor, so a full pipe cannot
		// stall the child; the text also serves as each assertion's failure message.
		String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		assertEquals(0, p.waitFor(), out);
		assertTrue(out.contains("Specification Version: 2.8.4.1\nImplementation Version: 2.8.4.1\n"), out);
		assertTrue(out.contains("Package: Project Piri Reis v2.8.4.1 (com.ibm.piri)\n"
				+ "(C) Copyright IBM Corporation 1997-2019. All Rights Reserved.\n"), out);
	}
}
