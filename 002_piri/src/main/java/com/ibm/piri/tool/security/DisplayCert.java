package com.ibm.piri.tool.security;

import com.ibm.piri.util.ldap.InvalidLdapUrlExtensionException;
import com.ibm.piri.util.ldap.LdapUrl;
import com.ibm.piri.util.security.KeyUtils;
import com.ibm.piri.util.security.KeyUtilsException;
import com.ibm.piri.util.security.cert.CertificateFormatter;
import com.ibm.piri.util.security.cert.CertificateFormatterFactory;

import java.io.UnsupportedEncodingException;
import java.net.URISyntaxException;
import java.security.cert.Certificate;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.naming.NamingException;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;

/**
 * Formats an X509Certificate.
 */
public class DisplayCert 
{
	/** Release. */
	protected static final String VERSION = "1.3.0.0";

///////////////////
// Constants
///////////////////
	
	/** Eyecatcher. */
	private static final String EYECATCHER = "# DisplayCert: ";
		
	
//////////////////////////	
// Fields
//////////////////////////	
	
	private static boolean debug = false;
	private static boolean verbose = false;
	/**
	 * Set only by -s in main; when true, the LDAP connection is made over TLS whatever the URL
	 * scheme.
	 */
	private static boolean isLdapSSL = false;
		
	/** Prevents instantiation. */
	private DisplayCert() {}

	/**
	 * Main program.
	 * @param args Program parameters.
	 * @throws Exception When a cryptographic problem occurs.
	 */
	public static void main(String[] args) throws Exception
	{
		
		//////////////////
		// Input
		//////////////////
		
		// Local fields..
		if (args.length < 1) {printUsage(); System.exit(1);}
		// Stays null unless -f gives a value; null selects the default format code further down.
		String outputFormat = null;
		// Property names mapped to values; these are handed unchanged to the formatter factory to
		// tune what it prints.
		Map<String, Object> outputParms = new HashMap<String, Object>();
		boolean statusOutput = false;
		// Used only together with statusOutput, to add the Base64 certificate to each status line.
		boolean statusOutputCertDisplay = false;
		
		// Index 0 holds the certificate path or URL, so option parsing starts at 1.
		for (int i = 1; i < args.length; i++)
		{
			if (args[i].matches("^(\\?|-\\?|-h)$"))
			{
				printUsage();
				System.exit(1);
			}
			else if ("-s".equals(args[i])) {isLdapSSL = true;}
			else if ("-v".equals(args[i])) {verbose = true;}
			else if ("-d".equals(args[i])) 
			{
				debug = true;
				System.setProperty("com.ibm.piri.security.debug", "true");
			}
			else if ("-f".equals(args[i])) {i++; if (i < args.length) {outputFormat = args[i];}}
			else if ("-p".equals(args[i])) {i++; if (i < args.length) {outputParms.put("com.ibm.piri.certificate.formatter.output.fingerprint.hash.algorithm", args[i]);}}
			else if (args[i].matches("^(-out|-show)$")) {i++; if (i < args.length) 
			{
				// Values are matched without regard to case. An unrecognised value is skipped
				// silently, and a later -out or -show can add to earlier ones.
				if (args[i].equalsIgnoreCase("status")) {statusOutput = true;}
				else if (args[i].equalsIgnoreCase("status+cert")) {statusOutput = true; statusOutputCertDisplay = true;}
				else if (args[i].equalsIgnoreCase("vp")) {outputParms.put("com.ibm.piri.certificate.formatter.output.verbose", "false");}
				else if (args[i].equalsIgnoreCase("all+sign")) {outputParms.put("com.ibm.piri.certificate.formatter.output.show.signature", "true");}
				else if (args[i].equalsIgnoreCase("all+cert")) {outputParms.put("com.ibm.piri.certificate.formatter.output.show.certificates", "true");}
				else if (args[i].equalsIgnoreCase("all+all")) 
				{
					// all+all is the same as giving both all+sign and all+cert.
					outputParms.put("com.ibm.piri.certificate.formatter.output.show.signature", "true");
					outputParms.put("com.ibm.piri.certificate.formatter.output.show.certificates", "true");
				}
			}}
		}
		
		
		/////////////////////////
		// Read the certificates..
		/////////////////////////
		
		Certificate[] certs = null;
		// The match is case-sensitive, so an upper-case scheme is read as a file path.
		if (args[0].matches("^ldaps?://.*"))
		{
			// Get from LDAP..
			certs = getCertificatesFromLdap(args[0]);
		}
		else
		{
			// From FS..
			if (verbose) {System.out.println((new StringBuilder(EYECATCHER)).append("Reading '").append(args[0]).append("'..").toString());}
			// A file path always yields an array of one certificate.
			certs = new Certificate[1];
			certs[0] = KeyUtils.getX509Certificate(args[0]);
		}

		// A failed LDAP read returns null and this ends the run with no output; a found entry with
		// no certificates also prints nothing.
		if (certs != null && certs.length > 0)
		{
			if (statusOutput)
			{
				// Simple status output..
				X509Certificate x509Cert = null;
				for (int i = 0; i < certs.length; i++)
				{
					// Every entry is cast to X509Certificate, because the status line needs the
					// subject and the validity dates.
					x509Cert = (X509Certificate)certs[i];
					
					// Input path
					System.out.print(args[0]);
					// Fields are separated by " * ", giving lines such as "cert.pem * CN=host *
					// not-expired".
					System.out.print(" * ");
					
					// Distinguished Name
					System.out.print(x509Cert.getSubjectX500Principal().getName());
					System.out.print(" * ");
					
					// Dates
					try
					{
						// Checks against the current time; a date not yet reached prints "invalid"
						// and a date already past prints "expired".
						x509Cert.checkValidity();
						System.out.print("not-expired");
					}
					catch (CertificateExpiredException cee) {System.out.print("expired");}
					catch (CertificateNotYetValidException cnyve) {System.out.print("invalid");}
					
					if (statusOutputCertDisplay)
					{
						System.out.print(" * ");
						// Base64..
						try
						{
							String b64Cert = KeyUtils.base64Encode(x509Cert);
							System.out.print(b64Cert);
						}
						catch (KeyUtilsException kue)
						{
							// An encoding failure is printed in place of the Base64 field, so the
							// line is still completed and the loop goes on.
							System.out.print((new StringBuilder("error: ")).append(kue.getMessage()).toString());
						}
					}
					System.out.println();
				}
			}
			else
			{
				// Formatted output..
				CertificateFormatter output = null;
				// Code 5 is used when -f is absent or names an unknown format.
				int of = 5;
				
				// Overwrite with user preference: 1 = XML, 0 = LDIF, 4 = JSON
				if (outputFormat != null)
				{
					if (outputFormat.equalsIgnoreCase("xml")) {of = 1;}
					else if (outputFormat.equalsIgnoreCase("ldif")) {of = 0;}
					else if (outputFormat.equalsIgnoreCase("json")) {of = 4;}
				}
				
				if (debug) {System.out.println((new StringBuilder(EYECATCHER)).append("outputParms=").append(outputParms).toString());}
				// The factory maps the numeric code and parameters to a formatter, which formats
				// all certificates in one call.
				output = CertificateFormatterFactory.getFormatter(of, outputParms);
				System.out.println(output.format(certs));
			}
		}
		
	}
	
	/**
	 * Reads certificates from the LDAP server(s).
	 * @param ldapCertPath An LDAP URL.
	 * @return The certificates.
	 * @throws UnsupportedEncodingException When the URL encoding is not supported.
	 * @throws InvalidLdapUrlExtensionException When a user-defined URL extension fails.
	 * @throws URISyntaxException When the URL syntax is invalid.
	 */
	private static Certificate[] getCertificatesFromLdap(String ldapCertPath) throws UnsupportedEncodingException, InvalidLdapUrlExtensionException, URISyntaxException
	{
		// Parse the LDAP URL..
		LdapUrl ldapUrl = new LdapUrl(ldapCertPath);
		if (debug) {System.out.println((new StringBuilder(EYECATCHER)).append("getCertificatesFromLdap: ldapUrl=").append(ldapUrl).toString());}
		// A URL that only names a server cannot locate an entry, so it is rejected before
		// connecting.
		if (!ldapUrl.isDnSpecified()) {throw new URISyntaxException(ldapCertPath, "No DN specified");}
		// Read the certs..
		Certificate[] certs = null;
		DirContext ctx = null;
		Properties ldapProps = new Properties();
		// JNDI URL..
		String jndiLdapUrl = (new StringBuilder(ldapUrl.getScheme())).append("://").append(ldapUrl.getAuthority()).toString();
		// The entry named here is read through the connection, which is built from only the scheme
		// and authority.
		String dn = ldapUrl.getDn();
		// Matches any object class, so the search finds the named entry whatever its type.
		String filter = "(objectclass=*)";
		String attrId = null;
		// Attribute ID..
		if (ldapUrl.hasAttributes())
		{
			// Try the one specified by the user..
			List<String> attrs = ldapUrl.getAttributes();
			// Only the first attribute named in the URL is read; any others are ignored.
			attrId = attrs.get(0);
		}
		else attrId = "usercertificate;binary";
		if (debug) {System.out.println((new StringBuilder(EYECATCHER)).append("getCertificatesFromLdap: certificateAttribute: ").append(attrId).toString());}
		if (DisplayCert.verbose || DisplayCert.debug) {System.out.println((new StringBuilder(EYECATCHER)).append("getCertificatesFromLdap: Connecting ").append(jndiLdapUrl).toString());}
		// Uses the JDK's built-in LDAP provider for JNDI.
		ldapProps.setProperty("java.naming.factory.initial", "com.sun.jndi.ldap.LdapCtxFactory");
		ldapProps.setProperty("java.naming.provider.url", jndiLdapUrl);
		ldapProps.setProperty("java.naming.factory.url.pkgs", "com.sun.jndi.url");
		// Referrals are followed, and the next line keeps aliases from being dereferenced.
		ldapProps.setProperty("java.naming.referral", "follow");
        ldapProps.setProperty("java.naming.ldap.derefAliases", "never");
        ldapProps.setProperty("java.naming.ldap.referral.bind", "true");
		// TLS is set through the standard SSL socket factory, so the JVM's default trust settings
		// decide whether the server certificate is accepted.
		if (isLdapSSL) {
			ldapProps.setProperty("java.naming.security.protocol", "tls");
			ldapProps.setProperty("java.naming.ldap.factory.socket", "javax.net.ssl.SSLSocketFactory");
		}
		try
		{
			ctx = new InitialDirContext(ldapProps);
			
			// Read the cert(s)..
			if (DisplayCert.verbose || DisplayCert.debug) {System.out.println((new StringBuilder(EYECATCHER)).append("getCertificatesFromLdap: Searching ").append(dn).toString());}
			// Naming and key errors are caught below and printed to standard error, leaving certs
			// null.
			certs = KeyUtils.getX509Certificate(ctx, dn, filter, attrId);
		} 
		catch (NamingException ne) {ne.printStackTrace(System.err);}
		catch (KeyUtilsException kue) {kue.printStackTrace(System.err);}
		finally
		{
			// The context is closed in the finally block, so the connection is released after a
			// failed search too; close errors are ignored.
			if (ctx != null) {if (DisplayCert.verbose || DisplayCert.debug) {System.out.println((new StringBuilder(EYECATCHER)).append("getCertificatesFromLdap: Disconnecting '").append(jndiLdapUrl).append("'..").toString());}
				try {ctx.close(); ctx = null;}
				catch (NamingException ne) {}
			}
		}
		// Null when the connection or the read failed, which main treats as nothing to print.
		return certs;
	}

	/** Print usage. */
	private static void printUsage()
	{
		System.err.println((new StringBuilder("Version: ")).append(VERSION).append("\n").toString());
		System.err.println("Usage: java com.ibm.piri.tool.security.DisplayCert CERTPATH [?|-?|-h] [-s] [-v] [-d] [-f FORMAT]" +
				" [-p FINGERPRINT_HASH_ALGORITHM] [-out|-show status" +
				"|status+cert|vp|all+sign|all+cert|all+all]");
	}
}
