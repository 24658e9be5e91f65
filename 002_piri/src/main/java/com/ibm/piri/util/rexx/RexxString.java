/*
 * Holds one mutable string and offers REXX-style string functions as instance methods over it.
 * Most methods pass the held value to the static Rexx method of the same name, at the argument
 * position that method expects, and return its result unchanged; IncorrectCallException also
 * passes straight back. A few overloads instead compute the result here with standard Java calls,
 * among them the one-argument insert and overlay, reverse, the no-argument strip and translate,
 * and words. Only set changes the held value, and every other method returns a new result, so the
 * methods can be called in any order.
 */
package com.ibm.piri.util.rexx;

import java.util.StringTokenizer;

/**
 * A simple wrapper for REXX String functions for inline string operations
  */
public class RexxString {
	/**
	 * The value that every method reads; the no-argument constructor makes it empty, and only the
	 * other constructor or set replaces it. It is never checked for null, so a null here makes the
	 * local methods such as overlay, reverse, strip and words throw NullPointerException.
	 */
	private String rexxString;

	public RexxString() {
		this.rexxString = "";
	}

	/**
	 * Stores the reference as given; no copy is needed because String is immutable.
	 */
	public RexxString(String rexxString) {
		this.rexxString = rexxString;
	}

	public void set(String s) {
		rexxString = s;
	}

	public String get() {
		return rexxString;
	}

	/**
	 * The held string goes second, after information, following the REXX ABBREV(information, info)
	 * order in which it is the candidate abbreviation; swapping the arguments would test the
	 * reverse relation.
	 */
	public boolean abbrev(String information) throws IncorrectCallException {
		return Rexx.abbrev(information, rexxString);
	}

	public boolean abbrev(String information, int length)
			throws IncorrectCallException {
		return Rexx.abbrev(information, rexxString, length);
	}

	public String b2x() throws IncorrectCallException {
		return Rexx.b2x(rexxString);
	}

	public String center(int length) throws IncorrectCallException {
		return Rexx.center(rexxString, length);
	}

	/**
	 * British-spelling alias that makes exactly the same call as center.
	 */
	public String centre(int length) throws IncorrectCallException {
		return Rexx.center(rexxString, length);
	}

	public String center(int length, String pad) throws IncorrectCallException {
		return Rexx.center(rexxString, length, pad);
	}

	public String centre(int length, String pad) throws IncorrectCallException {
		return Rexx.center(rexxString, length, pad);
	}

	/**
	 * The held string is the haystack in the middle, matching the REXX CHANGESTR(needle, haystack,
	 * newneedle) order.
	 */
	public String changestr(String needle, String newNeedle) {
		return Rexx.changestr(needle, rexxString, newNeedle);
	}

	public int compare(String string2) throws IncorrectCallException {
		return Rexx.compare(rexxString, string2);
	}

	public int compare(String string2, String pad) throws IncorrectCallException {
		return Rexx.compare(rexxString, string2, pad);
	}

	public int countstr(String needle) {
		return Rexx.countstr(needle, rexxString);
	}

	public String[] datatype() {
		return Rexx.datatype(rexxString);
	}

	public boolean datatype(char type) throws IncorrectCallException {
		return Rexx.datatype(rexxString, type);
	}

	/**
	 * The held string is the middle argument, the date value converted between the two formats
	 * named by the char codes; InvalidDateException can also propagate.
	 */
	public String date(char sortedOrBaseFormat, char dateFormat)
			throws IncorrectCallException, InvalidDateException {
		return Rexx.date(sortedOrBaseFormat, rexxString, dateFormat);
	}

	public String delstr(int n) throws IncorrectCallException {
		return Rexx.delstr(rexxString, n);
	}

	public String delstr(int n, int length) throws IncorrectCallException {
		return Rexx.delstr(rexxString, n, length);
	}

	public String delword(int n) throws IncorrectCallException {
		return Rexx.delword(rexxString, n);
	}

	public String delword(int n, int length) throws IncorrectCallException {
		return Rexx.delword(rexxString, n, length);
	}

	public int find(String phrase) throws IncorrectCallException {
		return Rexx.find(rexxString, phrase);
	}

	public int index(String needle) throws IncorrectCallException {
		return Rexx.index(rexxString, needle);
	}

	public int index(String needle, int start) throws IncorrectCallException {
		return Rexx.index(rexxString, needle, start);
	}

	/**
	 * Prepends newString with no padding and no position, as at position 0: for example, held
	 * "abc" and newString "XY" give "XYabc".
	 */
	public String insert(String newString) {
		return (newString + rexxString);
	}

	public String insert(String newString, int n) throws IncorrectCallException {
		return Rexx.insert(newString, rexxString, n);
	}

	public String insert(String newString, int n, int length)
			throws IncorrectCallException {
		return Rexx.insert(newString, rexxString, n, length);
	}

	public String insert(String newString, int n, int length, String pad)
			throws IncorrectCallException {
		return Rexx.insert(newString, rexxString, n, length, pad);
	}

	public String justify(int length) throws IncorrectCallException {
		return Rexx.justify(rexxString, length);
	}

	public String justify(int length, String pad) throws IncorrectCallException {
		return Rexx.justify(rexxString, length, pad);
	}

	/**
	 * lastpos, pos and wordpos put the search argument before the held string, while index and
	 * find pass the held string first; keep each order as written.
	 */
	public int lastpos(String needle) throws IncorrectCallException {
		return Rexx.lastpos(needle, rexxString);
	}

	public int lastpos(String needle, int start) throws IncorrectCallException {
		return Rexx.lastpos(needle, rexxString, start);
	}

	public String left(int length) throws IncorrectCallException {
		return Rexx.left(rexxString, length);
	}

	public String left(int length, String pad) throws IncorrectCallException {
		return Rexx.left(rexxString, length, pad);
	}

	/**
	 * Replaces the leading characters. With held "abcdef", "XY" gives "XY" + "cdef" = "XYcdef". A
	 * newString of length 6 or more is returned whole, because there is no tail left to keep.
	 */
	public String overlay(String newString) {
		if (newString.length() >= rexxString.length())
			return newString;
		else
			return (newString + rexxString.substring(newString.length()));
	}

	public String overlay(String newString, int n) throws IncorrectCallException {
		return Rexx.overlay(newString, rexxString, n);
	}

	public String overlay(String newString, int n, int length)
			throws IncorrectCallException {
		return Rexx.overlay(newString, rexxString, n, length);
	}

	public String overlay(String newString, int n, int length, String pad)
			throws IncorrectCallException {
		return Rexx.overlay(newString, rexxString, n, length, pad);
	}

	public int pos(String needle) throws IncorrectCallException {
		return Rexx.pos(needle, rexxString);
	}

	public int pos(String needle, int start) throws IncorrectCallException {
		return Rexx.pos(needle, rexxString, start);
	}

	/**
	 * Copies the string into a StringBuffer, because String has no reverse; StringBuffer.reverse
	 * works in place and returns the same buffer, so the reassignment changes nothing.
	 */
	public String reverse() {
		StringBuffer temp_String = new StringBuffer(rexxString);
		// reverse it...
		temp_String = temp_String.reverse();
		return temp_String.toString();
	}

	public String right(int length) throws IncorrectCallException {
		return Rexx.right(rexxString, length);
	}

	public String right(int length, String pad) throws IncorrectCallException {
		return Rexx.right(rexxString, length, pad);
	}

	public String space() throws IncorrectCallException {
		return Rexx.space(rexxString);
	}

	public String space(int n) throws IncorrectCallException {
		return Rexx.space(rexxString, n);
	}

	public String space(int n, String pad) throws IncorrectCallException {
		return Rexx.space(rexxString, n, pad);
	}

	/**
	 * String.trim removes every leading and trailing character with a code up to U+0020, so
	 * control characters go as well as blanks.
	 */
	public String strip() {
		return rexxString.trim();
	}

	public String strip(char option) throws IncorrectCallException {
		return Rexx.strip(rexxString, option);
	}

	public String strip(char option, String ch) throws IncorrectCallException {
		return Rexx.strip(rexxString, option, ch);
	}

	public String substr(int n) throws IncorrectCallException {
		return Rexx.substr(rexxString, n);
	}

	public String substr(int n, int length) throws IncorrectCallException {
		return Rexx.substr(rexxString, n, length);
	}

	public String substr(int n, int length, String pad)
			throws IncorrectCallException {
		return Rexx.substr(rexxString, n, length, pad);
	}

	public String subword(int n) throws IncorrectCallException {
		return Rexx.subword(rexxString, n);
	}

	public String subword(int n, int length) throws IncorrectCallException {
		return Rexx.subword(rexxString, n, length);
	}

	/**
	 * String.toUpperCase uses the default locale, so the result can depend on the platform locale.
	 */
	public String translate() {
		return rexxString.toUpperCase();
	}

	public String translate(String tableo) {
		// not implemented; always returns an empty string
		return "";
	}

	public String translate(String tableo, String tablei)
			throws IncorrectCallException {
		return Rexx.translate(rexxString, tableo, tablei);
	}

	public String translate(String tableo, String tablei, String pad)
			throws IncorrectCallException {
		return Rexx.translate(rexxString, tableo, tablei, pad);
	}

	/**
	 * Passes 0 decimal places, the REXX TRUNC default.
	 */
	public String trunc() throws IncorrectCallException {
		return Rexx.trunc(rexxString, 0);
	}

	public String trunc(int n) throws IncorrectCallException {
		return Rexx.trunc(rexxString, n);
	}

	public int verify(String reference) throws IncorrectCallException {
		return Rexx.verify(rexxString, reference);
	}

	public int verify(String reference, char option)
			throws IncorrectCallException {
		return Rexx.verify(rexxString, reference, option);
	}

	public int verify(String reference, char option, int start)
			throws IncorrectCallException {
		return Rexx.verify(rexxString, reference, option, start);
	}

	public String word(int n) throws IncorrectCallException {
		return Rexx.word(rexxString, n);
	}

	public int wordindex(int n) throws IncorrectCallException {
		return Rexx.wordindex(rexxString, n);
	}

	public int wordlength(int n) throws IncorrectCallException {
		return Rexx.wordlength(rexxString, n);
	}

	public int wordpos(String phrase) throws IncorrectCallException {
		return Rexx.wordpos(phrase, rexxString);
	}

	public int wordpos(String phrase, int start) throws IncorrectCallException {
		return Rexx.wordpos(phrase, rexxString, start);
	}

	/**
	 * Counts tokens split on the StringTokenizer default delimiters: space, tab, newline, carriage
	 * return and form feed. Runs of delimiters count as one separator, so " a  b\tc " gives 3 and
	 * an empty string gives 0.
	 */
	public int words() {
		StringTokenizer str = new StringTokenizer(rexxString);
		return str.countTokens();
	}

	public String x2b() throws IncorrectCallException {
		return Rexx.x2b(rexxString);
	}

	/**
	 * Returns a long, so the hex value passed to Rexx.x2d can go beyond the int range.
	 */
	public long x2d() throws IncorrectCallException {
		return Rexx.x2d(rexxString);
	}

	/**
	 * n is passed through unchanged; in REXX X2D it is the number of hex digits read as a signed
	 * value.
	 */
	public long x2d(int n) throws IncorrectCallException {
		return Rexx.x2d(rexxString, n);
	}
}
