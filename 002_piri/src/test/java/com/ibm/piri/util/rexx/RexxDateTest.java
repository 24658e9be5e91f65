package com.ibm.piri.util.rexx;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;

class RexxDateTest {

	@Test
	void convertsBetweenEachFormat() {
		String[] out = { "B730803", "D319", "E15/11/01", "MNovember", "N15 Nov 2001", "O01/11/15", "S20011115",
				"U11/15/01", "WThursday" };
		for (String o : out)
			assertEquals(o.substring(1), Rexx.date(o.charAt(0), "15 Nov 2001", 'N'));
		String[] in = { "B730803", "E15/11/01", "O01/11/15", "U11/15/01", "I2001-11-15", "S20011115" };
		for (String i : in)
			assertEquals("20011115", Rexx.date('S', i.substring(1), i.charAt(0)), i);
		assertEquals(730803, new RexxDate(15, 11, 1, 'e').getBase());
		assertEquals(319, new RexxDate(2001, 11, 15, 'I').getDayOfYear());
		RexxDate d = new RexxDate(60, 'D'); // day 60 of the current year
		assertEquals(d.isLeap() ? 2 : 3, d.getMonth());
		d.setYear(2004);
		d.setMonth(2);
		d.setDay(29);
		assertEquals("Sunday", d.getWeekDay());
	}

	@Test
	void leapYearsNamesAndBaseDays() {
		assertTrue(new RexxDate(2000, 1, 1, 'S').isLeap());
		assertFalse(new RexxDate(1900, 1, 1, 'S').isLeap());
		assertTrue(new RexxDate(2024, 1, 1, 'S').isLeap());
		assertFalse(new RexxDate(2023, 1, 1, 'S').isLeap());
		assertEquals("29 Feb 2000", Rexx.date('N', "02/29/00", 'U'));
		assertEquals("19991231", Rexx.date('S', "12/31/99", 'U'));
		assertEquals(2000, new RexxDate(2, 29, 0).getYear());
		RexxDate d = new RexxDate(730119, 'B');
		assertEquals("Saturday January 1 2000", d.getWeekDay() + " " + d.getMonthName() + " " + d.getDay() + " " + d.getYear());
		d.setBase(730484); // a December 31
		assertEquals("31 12 2000", d.getDay() + " " + d.getMonth() + " " + d.getYear());
		assertEquals("Tuesday", Rexx.date('W', "19010101", 'S'));
		assertEquals("Saturday", Rexx.date('W', "19041231", 'S'));
		assertEquals("730484", Rexx.date('B', "20001231", 'S'));
		assertEquals("20001231", Rexx.date('S', "730484", 'B'));
		assertEquals("20205", Rexx.date('S', "400", 'B'));
		// Gregorian century rule and whole days since 0001-01-01 (day 0), across the whole range
		String[] days = { "00010101 0 Monday", "12000229 437984 Tuesday", "19000301 693654 Thursday",
				"20000229 730178 Tuesday", "24000229 876275 Tuesday", "99991231 3652058 Friday" };
		for (String day : days) {
			String[] f = day.split(" ");
			assertEquals(f[1], Rexx.date('B', f[0], 'S'), day);
			assertEquals(f[2], Rexx.date('W', f[0], 'S'), day);
			assertEquals(f[0], String.format("%08d", Integer.parseInt(Rexx.date('S', f[1], 'B'))), day);
		}
		assertEquals("23990530", Rexx.date('S', "876000", 'B'));
		assertTrue(new RexxDate(2400, 1, 1, 'S').isLeap());
		assertFalse(new RexxDate(500, 1, 1, 'S').isLeap());
	}

	@Test
	void invalidDatesThrow() {
		Executable[] calls = { () -> new RexxDate("20230229", 'S'), () -> new RexxDate("20241301", 'S'),
				() -> new RexxDate("2024011", 'S'), () -> new RexxDate("1 JA 2024", 'N'), () -> new RexxDate("010102", 'U'),
				() -> new RexxDate("01/01/02", 'X'), () -> new RexxDate(2, 30, 24), () -> new RexxDate(1, 1, 100),
				() -> new RexxDate(-1, 'B'), () -> new RexxDate(367, 'D'), () -> Rexx.date('S', null, 'S'),
				() -> new RexxDate("05000229", 'S'), () -> new RexxDate("19000229", 'S'), () -> new RexxDate("21000229", 'S') };
		for (Executable call : calls)
			assertThrows(InvalidDateException.class, call);
		assertThrows(IncorrectCallException.class, () -> Rexx.date('X', "20000101", 'S'));
	}
}
