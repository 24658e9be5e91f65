package com.ibm.piri.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class Base64Test {

	/** false gives one line, true lines of 76; decode reads both and skips the line breaks. */
	@Test
	void encodesOneLineOrWrappedAndDecodesBoth() {
		byte[] data = new byte[100];
		for (int i = 0; i < data.length; i++) {
			data[i] = (byte) (i * 7);
		}
		String line = Base64.encode(data, false);
		String wrapped = Base64.encode(data, true);
		// 100 bytes make 34 groups of 3 (the last one short), and each group becomes 4 characters:
		// 34 × 4 = 136.
		assertEquals(136, line.length());
		assertEquals(line.substring(0, 76) + "\r\n" + line.substring(76), wrapped);
		assertArrayEquals(data, Base64.decode(line));
		// decode also accepts bare \n line breaks.
		assertArrayEquals(data, Base64.decode(wrapped.replace("\r\n", "\n")));
	}
}
