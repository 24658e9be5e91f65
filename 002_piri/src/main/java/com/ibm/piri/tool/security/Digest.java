/*
 * Builds a message digest from command-line options and prints it. The options give the algorithm,
 * the text and an optional key, and text or key may span several arguments, which are joined with
 * single spaces. When a key is given the keyed digest is used, otherwise the plain one. The result
 * is printed in Base64, optionally followed by hex, and verbose mode first prints the input and
 * output lengths.
 */
package com.ibm.piri.tool.security;

import com.ibm.piri.util.Base64;
import com.ibm.piri.util.GenericUtils;
import com.ibm.piri.util.rexx.Rexx;
import com.ibm.piri.util.security.Crypto;
import com.ibm.piri.util.security.CryptoException;

/**
 * Prints the digest in Base64 and optionally in hex.
 */
public class Digest 
{
	/** Release. */
	protected static final String VERSION = "1.2.1.0";

	private static final String CLASS_NAME = Digest.class.getName();
	/**
	 * Prefix for each verbose line, so it can be told apart from the bare digest printed last.
	 */
	private static final String EYECATCHER = new StringBuilder(CLASS_NAME).append(": ").toString();
	
	/**
	 * Main program.
	 * @param args Program options: -a ALGORITHM -t TEXT [-k KEY] [-x] [-v] [-d].
	 * @throws CryptoException When a cryptographic problem occurs.
	 */
	public static void main(String[] args) throws CryptoException
	{
		
		/////////////
		// Inputs
		/////////////
		
		if (args.length < 1) {printUsage(); System.exit(1);}

		// Local fields..
		String algorithm = null;
		// Key and text are built word by word, because a value such as a phrase arrives as several
		// separate arguments.
		StringBuffer key = new StringBuffer();
		StringBuffer text = new StringBuffer();
		boolean displayHex = false;
		boolean keyedHashing = false;
		// These flags pick which buffer takes an argument that is not an option. Every option
		// resets them, so only words directly after -k or -t are collected.
		boolean keyFlag = false;
		boolean textFlag = false;
		boolean verbose = false;
					
		// Compared against the next argument to decide whether a joining space is needed; the help
		// forms are not listed, so a space is still added before them.
		final String options = "-a -t -k -x -v -d";
		
		// Read the parms..
		for (int i = 0; i < args.length; i++)
		{
			// Any help form prints usage and exits at once, before later arguments are read.
			if (args[i].matches("^(\\?|-\\?|-h)$"))
			{
				printUsage();
				System.exit(1);
			}
			else if (args[i].equals("-a")) {i++; if (i < args.length) {algorithm = args[i]; keyFlag = false; textFlag = false;}}
			else if (args[i].equals("-x")) {displayHex = true; keyFlag = false; textFlag = false;}
			else if (args[i].equals("-v")) {verbose = true; keyFlag = false; textFlag = false;}
			else if (args[i].equals("-d")) {System.setProperty("com.ibm.piri.security.debug", "true"); keyFlag = false; textFlag = false;}
			else if (args[i].equals("-k")) {keyedHashing = true; keyFlag = true; textFlag = false;}
			else if (args[i].equals("-t")) {keyFlag = false; textFlag = true;}
			else 
			{
				// For "-t hello world -a MD5", -t sets textFlag, "hello" gets a space because
				// "world" is not an option, and "world" gets none because "-a" is, so the text is
				// "hello world".
				if (keyFlag) 
				{
					key.append(args[i]);
					if (((i + 1) < args.length) && (Rexx.wordpos(args[i + 1], options) == 0)) {key.append(' ');}
				}
				else if (textFlag) 
				{
					text.append(args[i]);
					if (((i + 1) < args.length) && (Rexx.wordpos(args[i + 1], options) == 0)) {text.append(' ');}
				}
			}
		}

		// The key is required only when -k was given. A -k or -a with nothing usable after it
		// leaves its value empty, and usage is printed.
		if ((algorithm == null) || 
			(keyedHashing && (key.length() == 0)) || 
			(text.length() == 0))
		{
			printUsage();
			System.exit(1);
		}

        ////////////////////////
		// Generate the hash..
		////////////////////////
			        
		byte[] b = null;

        // Only the keyed path receives the key text; both return the raw digest bytes.
        if (keyedHashing) {b = Crypto.secureDigest(algorithm, text.toString(), key.toString());}
        else {b = Crypto.digest(algorithm, text.toString());}

        ////////////////
		// Output
        //////////////////		
        
        if (verbose)
        {
            System.out.println( (new StringBuilder(EYECATCHER)).append("text-length=").append(text.length()).toString());
           	if (keyedHashing) {System.out.println((new StringBuilder(EYECATCHER)).append("key-length=").append(key.length()).toString());}
        	System.out.println((new StringBuilder(EYECATCHER)).append("digest-length=").append(b.length).toString());
        }
        
        // Output..
        String encodedDigest = Base64.encode(b, false);
        // Printed before the digest so the digest stays the last line of verbose output.
        if (verbose) {System.out.println((new StringBuilder(EYECATCHER)).append("encoded-digest-length=").append(encodedDigest.length()).toString());}
		System.out.println(encodedDigest);
		// The hex form uses the same bytes as the Base64 line, with bytes separated by '-'.
		if (displayHex) {System.out.println(GenericUtils.getHexString(b, "-"));}
	}
	
	/** Print usage. */
	private static void printUsage()
	{
		// Usage goes to standard error, so standard output carries only results.
		System.err.println((new StringBuilder("Version: ")).append(VERSION).append("\n").toString());
		System.err.println((new StringBuilder("Usage: ")).append(CLASS_NAME).append(" -a ALGORITHM ").append("-t TEXT [-k KEY] [-x] [-v]").toString());
	}
	
	
	/** Prevents instantiation. */
	private Digest() {;}
}
