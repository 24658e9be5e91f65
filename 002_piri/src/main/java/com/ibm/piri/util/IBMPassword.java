/*
 * Generates random passwords from two character pools using SecureRandom. The first and last
 * characters come from the letter pool, one position comes from the number pool, and every other
 * position comes from both pools together. Each character except the last is redrawn until it
 * differs from the one before it. The digit position is drawn in init or setPasswordLength and
 * then reused by each generate call.
 */
package com.ibm.piri.util;

import java.util.Random;
import java.util.Vector;

public class IBMPassword implements Password {
	private String letterPool;

	private String numberPool;

	private String alphaPool;

	/**
	 * These three lengths hold the last valid index of each pool, one less than its size, because
	 * getRandomNumber treats its maximum as inclusive.
	 */
	private int letterPoolLen;

	private int numberPoolLen;

	private int alphaPoolLen;

	private int passwordLength;

	/**
	 * Index of the number-pool character, between 1 and passwordLength - 2, so it never takes the
	 * first or last position.
	 */
	private int posOfNumericDigit;

	/**
	 * Buffer reused across calls; generate resets it after each password.
	 */
	private java.io.CharArrayWriter password;

	private String sPassword;

	private Random randomNumber;

	public IBMPassword() {
		init(null, null, DEFAULT_PASSWORD_LENGTH);
	}

	public IBMPassword(int passwordLength) {
		init(null, null, passwordLength);
	}

	public IBMPassword(String letterPool, String numberPool, int passwordLength) {
		init(letterPool, numberPool, passwordLength);
	}

	/**
	 * Trace for length 8 with posOfNumericDigit 3: index 0 is a letter, indexes 1 and 2 come from
	 * the mixed pool, index 3 is a digit, indexes 4 to 6 come from the mixed pool, and index 7 is
	 * a letter.
	 */
	@Override
	public String generate() {
		sPassword = "";
		try {
			String currChar = getPasswordCharacter("", letterPool, letterPoolLen);
			password.write(currChar);

			int p = 1;

			while (p < posOfNumericDigit) {
				currChar = getPasswordCharacter(currChar, alphaPool, alphaPoolLen);
				password.write(currChar);
				++p;
			}

			currChar = getPasswordCharacter(currChar, numberPool, numberPoolLen);
			password.write(currChar);
			++p;

			while (p < passwordLength - 1) {
				currChar = getPasswordCharacter(currChar, alphaPool, alphaPoolLen);
				password.write(currChar);
				++p;
			}

			// Passing "" means the final letter is not checked against the character before it.
			password.write(getPasswordCharacter("", letterPool, letterPoolLen));
			sPassword = password.toString();
			password.reset();
		} catch (java.io.IOException e) {
		}

		return (sPassword);
	}

	@Override
	public Vector<String> generate(int numOfPassword) {
		Vector<String> v = new Vector<String>(numOfPassword);

		if (numOfPassword >= 1) {
			for (int i = 1; i <= numOfPassword; i++) {
				v.add(generate());
			}
			return (v);
		}

		return (v);
	}

	@Override
	public void setPasswordLength(int passwordLength) {
		this.passwordLength = passwordLength;
		posOfNumericDigit = getRandomNumber(1, passwordLength - 2);
	}

	private void init(String letterPool, String numberPool, int passwordLength) {
		this.letterPool = (letterPool != null ? letterPool : DEFAULT_LETTER_POOL);
		this.numberPool = (numberPool != null ? numberPool : DEFAULT_NUMBER_POOL);
		this.alphaPool = this.letterPool + this.numberPool;
		// Lengths below the minimum are raised to it, so new IBMPassword(4) still yields
		// 8-character passwords.
		this.passwordLength = (passwordLength >= MINIMUM_PASSWORD_LENGTH ? passwordLength : MINIMUM_PASSWORD_LENGTH);
		this.password = new java.io.CharArrayWriter();

		letterPoolLen = this.letterPool.length() - 1;
		numberPoolLen = this.numberPool.length() - 1;
		alphaPoolLen = this.alphaPool.length() - 1;
		randomNumber = new java.security.SecureRandom();
		posOfNumericDigit = getRandomNumber(1, this.passwordLength - 2);
	}

	/**
	 * Draws |nextInt| modulo (maxX + 1) and redraws until the value lies in [minX, maxX]. A
	 * negative draw, which Math.abs gives for Integer.MIN_VALUE, is below any minX of 0 or more
	 * and is also redrawn.
	 */
	private int getRandomNumber(int minX, int maxX) {
		int tempMaxX = maxX + 1;
		int nextRandom = Math.abs(randomNumber.nextInt()) % tempMaxX;

		while (nextRandom < minX || nextRandom > maxX)
			nextRandom = Math.abs(randomNumber.nextInt()) % tempMaxX;

		return nextRandom;
	}

	/**
	 * Repeats the draw until the picked character differs from cc; with cc "" the first draw is
	 * always accepted.
	 */
	private String getPasswordCharacter(String cc, String pool, int poolLen) {
		String currChar = cc;
		String prevChar;

		do {
			prevChar = currChar;
			int pos = getRandomNumber(0, poolLen);
			currChar = pool.substring(pos, pos + 1);
		} while (prevChar.equals(currChar));

		return currChar;
	}
}
