package com.ibm.piri.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.UnsupportedEncodingException;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Properties;
import java.util.TimeZone;
import org.junit.jupiter.api.Test;

class GenericUtilsTest {

	@Test
	void hexStrings() {
		assertEquals("ff:0a:00", GenericUtils.getHexString(new byte[] { -1, 10, 0 }, ":"));
		assertEquals("0102", GenericUtils.getHexString(new byte[] { 1, 2 }, null));
		assertEquals("", GenericUtils.getHexString(null, ":"));
	}

	@Test
	void iso8601WithOffsets() {
		Calendar cal = new GregorianCalendar(TimeZone.getTimeZone("Asia/Kolkata"));
		cal.setTimeInMillis(0);
		assertEquals("1970-01-01T05:30:00.000+05:30", GenericUtils.getISO8601(cal));
		cal = new GregorianCalendar(TimeZone.getTimeZone("America/St_Johns"));
		cal.setTimeInMillis(0);
		assertEquals("1969-12-31T20:30:00.000-03:30", GenericUtils.getISO8601(cal));
		cal = new GregorianCalendar(TimeZone.getTimeZone("America/New_York"));
		cal.setTimeInMillis(1720000000000L); // in summer time
		assertEquals("2024-07-03T05:46:40.000-04:00", GenericUtils.getISO8601(cal));
	}

	@Test
	void splitBySize() {
		assertEquals("ab\ncd\ne\n", GenericUtils.splitBySize("abcde", 2));
		assertEquals("", GenericUtils.splitBySize("", 2));
		assertNull(GenericUtils.splitBySize(null, 2));
	}

	@Test
	void escapingAndSafetyChecks() throws Exception {
		assertEquals("&lt;a href=&apos;x&apos;&gt;&amp;&quot;&lt;/a&gt;", GenericUtils.xmlEscape("<a href='x'>&\"</a>"));
		assertEquals("say \\\"hi\\\" \\\\ <\\/b> a/b\\t\\n\\u0001\\u2028é",
				GenericUtils.jsonEscape("say \"hi\" \\ </b> a/b\t\n\u0001\u2028é"));
		assertTrue(GenericUtils.isXmlSafe("a\tb\r\né"));
		assertFalse(GenericUtils.isXmlSafe("a\u0001"));
		assertFalse(GenericUtils.isXmlSafe(new byte[] { 127 }));
		assertTrue(GenericUtils.isXmlSafe("é", "ISO-8859-1"));
		assertTrue(GenericUtils.isJsonSafe("plain text"));
		for (String unsafe : new String[] { "a\"b", "a/b", "a\\b", "a\nb" })
			assertFalse(GenericUtils.isJsonSafe(unsafe), unsafe);
		assertThrows(UnsupportedEncodingException.class, () -> GenericUtils.isXmlSafe("x", "no-such-charset"));
	}

	@Test
	void getPropertyLooksInPropsThenSystemThenDefault() {
		Properties props = new Properties();
		props.setProperty("piri.a", "props");
		System.setProperty("piri.a", "system");
		System.setProperty("piri.b", "system");
		try {
			assertEquals("props", GenericUtils.getProperty(props, "piri.a", "default", true));
			assertEquals("system", GenericUtils.getProperty(props, "piri.b", "default", true));
			assertEquals("default", GenericUtils.getProperty(props, "piri.b", "default", false));
			assertEquals("system", GenericUtils.getProperty(null, "piri.b", "default", true));
			assertEquals("default", GenericUtils.getProperty(props, "piri.c", "default", true));
		} finally {
			System.clearProperty("piri.a");
			System.clearProperty("piri.b");
		}
	}
}
