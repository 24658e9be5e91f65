package com.ibm.piri.util;

import java.util.Vector;

public interface Password {
	/**
	 * The default length equals the minimum, so the no-argument constructor produces the shortest
	 * allowed password.
	 */
	public int DEFAULT_PASSWORD_LENGTH = 8;

	public int MINIMUM_PASSWORD_LENGTH = 8;

	/**
	 * The letter pool supplies the first and last characters. Letters and numbers together form
	 * the pool for the inner positions.
	 */
	public String DEFAULT_LETTER_POOL = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";

	public String DEFAULT_NUMBER_POOL = "0123456789";

	/**
	 * <P>
	 * Generate a single password.
	 * </P>
	 * 
	 * @return A string containing the generated password.
	 */
	public String generate();

	/**
	 * <P>
	 * Generate one or more passwords.
	 * </P>
	 * 
	 * @param numOfPassword The number of passwords to generate.
	 * @return A <code>Vector</code> containing the generated passwords.
	 */
	public Vector<String> generate(int numOfPassword);

	/**
	 * <P>
	 * Set the length of the password(s) to generate.
	 * </P>
	 * 
	 * @param passwordLength The password's length.
	 */
	public void setPasswordLength(int passwordLength);
}
