package com.ibm.piri.util.rexx;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;

class RexxTest {

	private static void bad(Executable... calls) {
		for (Executable call : calls)
			assertThrows(IncorrectCallException.class, call);
	}

	@Test
	void functionsTheToolsRestOn() {
		assertEquals(6, Rexx.wordpos("michael keaton", "nobody in the world knows michael keaton"));
		assertEquals(7, Rexx.wordpos("keaton", "nobody in the world knows Mr keaton", 2));
		assertEquals(2, Rexx.wordpos("a  b", " x a   b"));
		assertEquals(0, Rexx.wordpos("jim carrey", "jim kerry ate french toast"));
		assertTrue(Rexx.abbrev("authentication", "auth", 1));
		assertFalse(Rexx.abbrev("PRINT", "Pri"));
		assertFalse(Rexx.abbrev("Pri", "Print", 2));
		assertEquals("Bzzzere I am BzzzBzzz", Rexx.changestr("H", "Here I am HH", "Bzzz"));
		assertEquals("ba", Rexx.changestr("aa", "aaa", "b"));
		assertEquals("abc", Rexx.changestr("", "abc", "x"));
		assertEquals(3, Rexx.index("abcabc", "c"));
		assertEquals(6, Rexx.index("abcabc", "c", 4));
		bad(() -> Rexx.wordpos("a", "a", 0), () -> Rexx.abbrev("a", "a", -1), () -> Rexx.changestr(null, "a", "b"));
		assertThrows(RuntimeException.class, () -> Rexx.index("a", "a", 0));
	}

	@Test
	void paddingAndJustification() {
		assertEquals("e sky is b", Rexx.center("The sky is blue", 10));
		assertEquals("*ab**", Rexx.center("ab", 5, "*"));
		assertEquals("Just cor", Rexx.left("Just correct", 8));
		assertEquals("ab...", Rexx.left("ab", 5, "."));
		assertEquals("rrect", Rexx.right("Just correct", 5));
		assertEquals("...ab", Rexx.right("ab", 5, "."));
		assertEquals("JAVA   IS   FUN", Rexx.justify("JAVA IS FUN", 15));
		assertEquals("a++b+++c++d", Rexx.justify("a b c d", 11, "+"));
		assertEquals("abcde", Rexx.justify("abcdef", 5));
		assertEquals("xxx", Rexx.justify("", 3, "x"));
		bad(() -> Rexx.center("a", -1), () -> Rexx.center("a", 3, "**"), () -> Rexx.left("a", 3, ""),
				() -> Rexx.right("a", -1), () -> Rexx.justify("a", -1), () -> Rexx.justify("a b", 3, null));
	}

	@Test
	void wordsSeparatedByAnyBlanks() {
		String s = " a  bb   ccc dd";
		assertEquals(4, Rexx.words(s));
		assertEquals("ccc", Rexx.word(s, 3));
		assertEquals("", Rexx.word(s, 5));
		assertEquals("bb   ccc", Rexx.subword(s, 2, 2));
		assertEquals("ccc dd", Rexx.subword(s, 3));
		assertEquals("b", Rexx.word("a b  ", 2));
		assertEquals("the  time", Rexx.subword("Now is the  time  ", 3));
		assertEquals(10, Rexx.wordindex(s, 3));
		assertEquals(3, Rexx.wordlength(" abc ", 1));
		assertEquals(0, Rexx.wordindex(s, 5));
		assertEquals(" a  dd", Rexx.delword(s, 2, 2));
		assertEquals(" a  ", Rexx.delword(s, 2));
		bad(() -> Rexx.word(s, 0), () -> Rexx.subword(s, 1, -1), () -> Rexx.delword(s, 0), () -> Rexx.wordindex(s, 0));
	}

	@Test
	void searching() {
		assertEquals(4, Rexx.pos("b", "abcb", 3));
		assertEquals(0, Rexx.pos("b", "abcb", 5));
		assertEquals(5, Rexx.lastpos("abcd", "xxxaabcda"));
		assertEquals(0, Rexx.lastpos("abcd", "xxxaabcda", 3));
		assertEquals(4, Rexx.verify("ABCDABC", "ABC"));
		assertEquals(0, Rexx.verify("AABC", "ABC"));
		assertEquals(3, Rexx.verify("AABDC", "ABCD", 'M', 3));
		assertEquals(0, Rexx.verify("XYZ", "AB", 'm'));
		assertEquals(2, Rexx.find("J. Paul Getty", "Paul Getty"));
		bad(() -> Rexx.lastpos("a", "a", 0));
		assertThrows(RuntimeException.class, () -> Rexx.pos("a", "a", 0));
		assertThrows(RuntimeException.class, () -> Rexx.verify("a", "a", 'X'));
	}

	@Test
	void conversion() {
		assertEquals("C1", Rexx.b2x("1100 0001"));
		assertEquals("7", Rexx.b2x("111"));
		assertEquals("10100101", Rexx.x2b("a 5"));
		assertEquals("2A", Rexx.d2x(42));
		assertEquals("0", Rexx.d2x(0));
		assertEquals("10", Rexx.d2x(16));
		assertEquals("00FF", Rexx.d2x(255, 4));
		assertEquals("8E000000", Rexx.d2x(-1912602624, 8));
		assertEquals(212, Rexx.x2d("D4"));
		assertEquals(212, Rexx.x2d("D 4"));
		assertEquals(-256, Rexx.x2d("FFFFFF00", 8));
		assertEquals(-256, Rexx.x2d("FF 00", 4));
		assertEquals(127, Rexx.x2d("7F", 2));
		assertEquals("ABC", Rexx.translate("abc"));
		assertEquals("xycxyc", Rexx.translate("abcabc", "xy", "ab"));
		assertEquals("x*cx*c", Rexx.translate("abcabc", "x", "ab", "*"));
		bad(() -> Rexx.b2x("102"), () -> Rexx.x2b("G"), () -> Rexx.d2x(-1), () -> Rexx.d2x(1, -1),
				() -> Rexx.x2d("F", -1), () -> Rexx.translate("a", "b", "c", "xx"));
	}

	@Test
	void stripSubstrInsertOverlay() {
		assertEquals("a b", Rexx.strip("  a b  "));
		assertEquals("a   ", Rexx.strip("  a   ", 'L'));
		assertEquals("~###", Rexx.strip("###~###", 'l', "#"));
		assertEquals("###~", Rexx.strip("###~###", 't', "#"));
		assertEquals("~", Rexx.strip("###~###", 'B', "#"));
		assertEquals("es-Je", Rexx.substr("Robert Jones-Jensen", 11, 5));
		assertEquals("bc..", Rexx.substr("abc", 2, 4, "."));
		assertEquals("", Rexx.substr("abc", 5));
		assertEquals("aXYbc", Rexx.insert("XY", "abc", 1));
		assertEquals("abc  XY", Rexx.insert("XY", "abc", 5));
		assertEquals("aXY**bc", Rexx.insert("XY", "abc", 1, 4, "*"));
		assertEquals("abXYef", Rexx.overlay("XY", "abcdef", 3));
		assertEquals("abXY*f", Rexx.overlay("XY", "abcdef", 3, 3, "*"));
		assertEquals("abc XY", Rexx.overlay("XY", "abc", 5));
		bad(() -> Rexx.strip("a", 'X'), () -> Rexx.strip("a", 'L', "ab"), () -> Rexx.substr("a", 0),
				() -> Rexx.substr("a", 1, -1), () -> Rexx.insert("a", "b", -1), () -> Rexx.insert("a", "b", 1, 1, ""),
				() -> Rexx.overlay("a", "b", 0), () -> Rexx.overlay("a", "b", 1, -1));
	}

	@Test
	void copiesReverseSpaceTruncDatatype() {
		assertEquals("ababab", Rexx.copies("ab", 3));
		assertEquals("cba", Rexx.reverse("abc"));
		assertEquals("a++b", Rexx.space(" a \n b ", 2, "+"));
		assertEquals("abc", Rexx.space("a b c", 0));
		assertEquals("12.00", Rexx.trunc("12", 2));
		assertEquals("127.097", Rexx.trunc("127.09782", 3));
		assertEquals("127.10", Rexx.trunc("127.1", 2));
		assertEquals("12", Rexx.trunc("12.75"));
		assertEquals("2500000000.0", Rexx.trunc("2.5E9", 1));
		assertEquals("0.000010", Rexx.trunc("1.0E-5", 6));
		assertEquals("-0.000010", Rexx.trunc("-1.0E-5", 6));
		assertEquals("12345678.9", Rexx.trunc("12345678.95", 1));
		assertEquals("0.12345678", Rexx.trunc("0.123456789", 8));
		assertArrayEquals(new String[] { "NUM", "int" }, Rexx.datatype("4"));
		assertArrayEquals(new String[] { "NUM", "long" }, Rexx.datatype("99999999999"));
		assertArrayEquals(new String[] { "CHAR", "" }, Rexx.datatype("x"));
		assertTrue(Rexx.datatype("0110 1", 'B'));
		assertTrue(Rexx.datatype("_a1$", 's'));
		assertFalse(Rexx.datatype("1a", 'S'));
		assertFalse(Rexx.datatype("1.2", 'W'));
		assertTrue(Rexx.datatype("a f", 'X'));
		bad(() -> Rexx.copies("a", -1), () -> Rexx.trunc("x"), () -> Rexx.trunc("1", -1));
		assertThrows(RuntimeException.class, () -> Rexx.space("a", -1));
		assertThrows(RuntimeException.class, () -> Rexx.datatype("a", 'Q'));
	}

	@Test
	void rexxStringWrapsTheSameFunctions() {
		RexxString s = new RexxString("Pri");
		assertTrue(s.abbrev("Print"));
		assertEquals("XPri", s.insert("X"));
		assertEquals("XYi", s.overlay("XY"));
		assertEquals("PRI", s.translate());
		RexxString t = new RexxString(" a  bb ");
		assertEquals(2, t.words());
		assertEquals(5, t.wordindex(2));
		assertEquals(2, t.wordpos("bb"));
		assertEquals(5, t.index("b"));
		assertEquals("20011115", new RexxString("15 Nov 2001").date('S', 'N'));
		bad(() -> t.center(-1), () -> t.substr(1, 2, "--"));
	}

	@Test
	void queueAndDeque() throws Exception {
		Rexx.queue("second");
		Rexx.queue("third");
		Rexx.push("first");
		assertEquals(3, Rexx.queued());
		assertEquals("first", Rexx.pull());
		assertEquals("second", Rexx.pull());
		assertEquals("third", Rexx.pull());
		InputStream in = System.in;
		System.setIn(new ByteArrayInputStream("typed\nmore\n".getBytes()));
		try {
			assertEquals("typed", Rexx.pull()); // an empty queue reads standard input
			assertEquals("more", Rexx.pull());
		} finally {
			System.setIn(in);
		}

		Deque d = new Deque();
		d.pushTail("b");
		d.pushHead("a");
		d.pushTail(null);
		assertEquals(3, d.countItems());
		assertEquals("a", d.peekHead());
		assertEquals(" ", d.pullTail());
		assertEquals("b", d.pullTail());
		assertEquals("a", d.pullTail());
		assertNull(d.pullHead());
		assertNull(d.peekTail());
		d.pushHead("c");
		assertEquals("c", d.pullTail());
	}
}
