/*
 * Exercises the Log file writer. It covers creation under a missing directory, writing strings and
 * objects with and without a timestamp, reopening to append or to overwrite, and refusing paths it
 * cannot write.
 */
package com.ibm.piri.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LogTest {

	@TempDir
	File dir;

	@Test
	void writesLinesAppendsAndOverwrites() throws Exception {
		File file = new File(dir, "logs/test.log"); // the missing directory is made
		Log log = new Log(file.getPath());
		// write returns false for this text. The empty line between one and two is not written, so
		// the file starts with exactly those two lines.
		assertFalse(log.write("one\n\ntwo"));
		log.setTimestampFormat("yyyyMMdd.HH:mm:ss");
		log.write(42);
		log.close();
		List<String> lines = Files.readAllLines(file.toPath());
		assertEquals(List.of("one", "two"), lines.subList(0, 2));
		// Once a timestamp format is set, each line is prefixed with the formatted time and a
		// space, for example 8 digits, a dot, then hh:mm:ss.
		assertTrue(lines.get(2).matches("\\d{8}\\.\\d\\d:\\d\\d:\\d\\d 42"), lines.get(2));

		log = new Log(file, true);
		log.write("appended");
		log.close();
		assertEquals("appended", Files.readAllLines(file.toPath()).get(3));
		log = new Log("file://" + file.getAbsolutePath());
		log.write("new");
		log.close();
		assertEquals(List.of("new"), Files.readAllLines(file.toPath()));
	}

	@Test
	void refusesALogItCannotWrite() throws Exception {
		File plain = new File(dir, "plain");
		assertTrue(plain.createNewFile());
		assertThrows(IOException.class, () -> new Log(new File(plain, "sub/test.log")));
		assertThrows(IOException.class, () -> new Log(" "));
		File readOnly = new File(dir, "ro");
		assertTrue(readOnly.mkdir() && readOnly.setWritable(false));
		if (!readOnly.canWrite()) // root may write anywhere
			assertThrows(IOException.class, () -> new Log(new File(readOnly, "test.log")));
	}
}
