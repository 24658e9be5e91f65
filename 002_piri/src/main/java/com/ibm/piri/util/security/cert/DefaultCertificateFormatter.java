/*
 * Renders X.509 certificates as line-oriented text in which every line starts with a configurable
 * prefix, and can also write each certificate to disk in DER form. The constructor reads optional
 * parameters once and stores them in fields. Those fields then steer the private format method,
 * which both public overloads call. The array overload passes each entry's position as the index,
 * and the single overload passes an empty index. Two calendar fields are reused by every format
 * call to render validity dates, so one instance carries mutable state between calls, and dispose
 * must come after the last format call.
 */
package com.ibm.piri.util.security.cert;

import com.ibm.piri.util.GenericUtils;
import com.ibm.piri.util.security.Crypto;
import com.ibm.piri.util.security.CryptoException;
import com.ibm.piri.util.security.KeyUtils;
import com.ibm.piri.util.security.KeyUtilsException;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.StringWriter;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.CertificateParsingException;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAKey;
import java.util.ArrayList;
import java.util.Collection;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * The DefaultCertificateFormatter formats certificates.
 * 
 */
class DefaultCertificateFormatter extends CertificateFormatter {
	/**
	 * Instantiate a new <code>DefaultCertificateFormatter</code> object.
	 * 
	 * @param parameters
	 *            Map containing optional formatter parameters.  Parameters are
	 *            name-value pairs.
	 */
	protected DefaultCertificateFormatter(Map<String, Object> parameters) {
		super(parameters);
		
		// Each boolean option changes only when its value is a String. "true" in any letter case
		// enables it, any other string disables it, and a non-string value leaves the field
		// default untouched.
		if (hasParameter("com.ibm.piri.certificate.formatter.output.verbose")) {
			Object o = getParameter("com.ibm.piri.certificate.formatter.output.verbose");
			if (o instanceof String)
				verbose = ((String) o).equalsIgnoreCase("true");
		}

		// Unlike the boolean options, the prefix is cast without a type check, and it is used as
		// given, including an empty string.
		if (hasParameter("com.ibm.piri.certificate.formatter.output.line.prefix"))
			prefix = (String) getParameter("com.ibm.piri.certificate.formatter.output.line.prefix");

		if (hasParameter("com.ibm.piri.certificate.formatter.output.show.signature")) {
			Object o = getParameter("com.ibm.piri.certificate.formatter.output.show.signature");
			if (o instanceof String)
				showCertificateSignature = ((String) o)
						.equalsIgnoreCase("true");
		}

		if (hasParameter("com.ibm.piri.certificate.formatter.output.show.certificates")) {
			Object o = getParameter("com.ibm.piri.certificate.formatter.output.show.certificates");
			if (o instanceof String)
				showCertificates = ((String) o).equalsIgnoreCase("true");
		}

		if (hasParameter("com.ibm.piri.certificate.formatter.output.save.certificates")) {
			Object o = getParameter("com.ibm.piri.certificate.formatter.output.save.certificates");
			if (o instanceof String)
				saveCertificates = ((String) o).equalsIgnoreCase("true");
		}
		
		// A blank or whitespace-only server name is reset to null, so saved files then get no
		// server prefix in their names.
		if (hasParameter("com.ibm.piri.certificate.formatter.server")) {
			Object o = getParameter("com.ibm.piri.certificate.formatter.server");
			if (o instanceof String) {
				server = (String)o;
				if (server.trim().equals(""))
					server = null;
			}
		}
		
		// Non-string values are converted with toString. The value is read later as a
		// space-separated list of digest names, each producing its own fingerprint line.
		if (hasParameter("com.ibm.piri.certificate.formatter.output.fingerprint.hash.algorithm")) {
			Object o = getParameter("com.ibm.piri.certificate.formatter.output.fingerprint.hash.algorithm");
			if (o instanceof String)
				fingerprintHashAlgorithms = (String)o;
			else
				fingerprintHashAlgorithms = o.toString();
		}
	}

	/**
	 * Returns a <code>String</code> representation of an array of
	 * <code>Certificate</code>.
	 * 
	 * @param certs
	 *            An array of <code>Certificate</code> to format
	 */
	@Override
	public String format(Certificate[] certs) throws CryptoException {
		StringWriter sw = new StringWriter();
		// A null or empty array yields the empty string rather than an error.
		if (certs != null && certs.length > 0) {
			int n = certs.length - 1;
			for (int i = 0; i < certs.length; i++) {
				// The position becomes the index, so three certificates are labelled Cert(0),
				// Cert(1) and Cert(2), and if saving is on they are written as cert0.der,
				// cert1.der and cert2.der. The blank-line separator is written only between
				// entries, never after the last one.
				sw.write(format(certs[i], i + ""));
				if (i != n)
					sw.write("\n\n");
			}
		}
		return sw.toString();
	}

	/**
	 * Returns a <code>String</code> representation of a
	 * <code>Certificate</code>.
	 * 
	 * @param cert
	 *            <code>Certificate</code> to format
	 */
	@Override
	public String format(Certificate cert) throws CryptoException {
		// With the empty index and the default prefix, every line starts with "| Cert() ", and a
		// saved file is named cert.der.
		return format(cert, "");
	}

	// Note: The passed index should match the index specified in format(Certificate[])
	private String format(Certificate cert, String index)
			throws CryptoException {
		if (cert == null)
			throw new CryptoException("No certificate specified");
		// The type is compared case-insensitively before the cast below, so only X.509
		// certificates reach the formatting steps.
		if (!cert.getType().equalsIgnoreCase("X.509"))
			throw new CryptoException("No X.509 certificate specified");

		// For example, prefix "|" and index "1" give "| Cert(1) " in front of every output line.
		String certPrefix = prefix + " Cert(" + ((index != null) ? index : "")
				+ ") ";
		X509Certificate x509Cert = (X509Certificate) cert;
		StringWriter sw = new StringWriter();

		if (verbose) {
			sw.write(certPrefix);
			sw.write("Type: ");
			sw.write(x509Cert.getType());
			sw.write("\n");

			sw.write(certPrefix);
			sw.write("Version: ");
			sw.write(x509Cert.getVersion() + "");
			sw.write("\n");

			sw.write(certPrefix);
			sw.write("Serial: ");
			sw.write(GenericUtils.getHexString(x509Cert.getSerialNumber()
					.toByteArray(), ""));
			sw.write("\n");

			sw.write(certPrefix);
			sw.write("Subject: ");
			sw.write(x509Cert.getSubjectX500Principal().getName());
			sw.write("\n");
			
			// get the subjectAltNames
			try {
				// Each entry is a list whose element 1 holds the name, either as a String or as
				// DER-encoded bytes. Bytes are shown as colon-separated hex. If the extension
				// cannot be parsed, the line is silently left out.
				Collection<List<?>> subjectAltNames = x509Cert
						.getSubjectAlternativeNames();
				if (subjectAltNames != null && subjectAltNames.size() > 0) {
					List<String> altNames = new Vector<String>();
					Object altName = null;
					Iterator<List<?>> n = subjectAltNames.iterator();
					while (n.hasNext()) {
						altName = n.next().get(1);
						if (altName instanceof String)
							altNames.add((String) altName);
						else
							altNames.add(GenericUtils.getHexString(
									(byte[]) altName, ":"));
					}
					sw.write(certPrefix);
					sw.write("Alternative Names: ");
					sw.write(altNames.toString());
					sw.write("\n");
				}
			} catch (CertificateParsingException cpe) {
				// NOOP
			}
		}

		sw.write(certPrefix);
		sw.write("Issuer: ");
		sw.write(x509Cert.getIssuerX500Principal().getName());
		sw.write("\n");

		// The shared calendars are overwritten on every call, so their previous contents do not
		// matter here.
		notBefore.setTime(x509Cert.getNotBefore());
		notAfter.setTime(x509Cert.getNotAfter());

		sw.write(certPrefix);
		sw.write("Validity Period: ");
		sw.write(GenericUtils.getISO8601(notBefore));
		sw.write(" => ");
		sw.write(GenericUtils.getISO8601(notAfter));
		sw.write("\n");
		
		sw.write(certPrefix);
		sw.write("Validity Status: ");
		// checkValidity compares against the current time. An expired certificate and a
		// not-yet-valid one are reported differently, and the exception message is kept in
		// brackets.
		try {
			x509Cert.checkValidity();
			sw.write("Not expired");
		} catch (CertificateExpiredException cee) {
			sw.write("Expired [" + cee.getMessage() + "]");
		} catch (CertificateNotYetValidException cnyve) {
			sw.write("Invalid [" + cnyve.getMessage() + "]");

		}
		
		String sigAlgOid = x509Cert.getSigAlgOID();
		// This newline ends the validity status line, which was written without one.
		sw.write("\n");
		sw.write(certPrefix);
		sw.write("Signature Algorithm: ");
		sw.write(CertificateFormatterFactory.getSignatureAlgorithmName(sigAlgOid));
		sw.write(" [");
		sw.write(sigAlgOid);
		sw.write("]");
		
		// When not verbose, the output ends with the signature algorithm line and has no trailing
		// newline.
		if (verbose) {
			sw.write("\n");
			if (showCertificateSignature) {
				byte[] signature = x509Cert.getSignature();
				sw.write(certPrefix);
				sw.write("Signature Length: ");
				// The length is reported in bits, so a 256-byte signature shows as 2048.
				sw.write((signature.length * 8) + "");
				sw.write("\n");

				sw.write(certPrefix);
				sw.write("Signature ");
				sw.write(GenericUtils.getHexString(signature, ":"));
				sw.write("\n");
			}

			// Calculate the requested digest fingerprints
			String fingerPrint = null;
			// For example, "SHA256 SHA1" yields two fingerprint lines over the DER encoding. A
			// digest or encoding failure writes an error text in place of that fingerprint, and
			// the loop continues with the next name.
			String[] fingerprintHashAlgorithmArr = fingerprintHashAlgorithms.split(" ");
			for (String fingerprintHashAlgorithm : fingerprintHashAlgorithmArr) {
				sw.write(certPrefix);
				try {
					fingerPrint = GenericUtils.getHexString(Crypto.digest(
							fingerprintHashAlgorithm, x509Cert.getEncoded()),
							":");
					sw.write("Fingerprint (");
					sw.write(fingerprintHashAlgorithm);
					sw.write("): ");
					sw.write(fingerPrint);
				} catch (CryptoException ce) {
					sw.write("Unable to calculate ");
					sw.write(fingerprintHashAlgorithm);
					sw.write(" fingerprint: ");
					sw.write(ce.getMessage());
				} catch (CertificateEncodingException cee) {
					sw.write("Unable to encode certificate: ");
					sw.write(cee.getMessage());
				}
				sw.write("\n");
			}

			// getBasicConstraints returns -1 for a non-CA certificate; otherwise it returns the
			// path length constraint.
			int x509BC = x509Cert.getBasicConstraints();
			if (x509BC != -1) {
				sw.write(certPrefix);
				sw.write("Basic Constraints Subject: CA [pathLength=");
				sw.write(x509BC + "");
				sw.write("]\n");
			}

			List<String> allKeyUsages = new ArrayList<String>();

			// boolean[] : KeyUsages
			boolean[] keyUsage = x509Cert.getKeyUsage();
			if (keyUsage != null && keyUsage.length > 0) {
				// The array index is the KeyUsage bit position, which the factory maps to a
				// display name.
				for (int u = 0; u < keyUsage.length; u++) {
					if (keyUsage[u] == true) {
						allKeyUsages.add(CertificateFormatterFactory
								.getKeyUsageName(u));
					}
				}
			}

			// List<String> : ExtendedKeyUsages
			List<String> extKeyUsage = null;
			try {
				// A parse failure is treated like an absent extension, so only the plain key
				// usages are shown.
				extKeyUsage = x509Cert.getExtendedKeyUsage();
			} catch (CertificateParsingException cpe) {
				// NOOP
			}
			// Extended usages are appended after the key usages, so both appear in one bracketed
			// list.
			if (extKeyUsage != null && extKeyUsage.size() > 0) {
				for (int u = 0, n = extKeyUsage.size(); u < n; u++) {
					allKeyUsages.add(CertificateFormatterFactory
							.getExtendedKeyUsageName(extKeyUsage.get(u)));
				}
			}

			// Display the combined key usages
			if (allKeyUsages.size() > 0) {
				sw.write(certPrefix);
				sw.write("Key Usage: ");
				sw.write(allKeyUsages.toString());
				sw.write("\n");
			}

			sw.write(certPrefix);
			sw.write("Public Key Format/Algorithm: ");
			// This line gets its terminating newline only when showCertificates is on.
			sw.write(x509Cert.getPublicKey().getFormat());
			sw.write("/");
			sw.write(x509Cert.getPublicKey().getAlgorithm());

			if (showCertificates) {
				sw.write("\n");
				if (x509Cert.getPublicKey().getAlgorithm().equalsIgnoreCase(
						"RSA")) {
					sw.write(certPrefix);
					sw.write("Public Key Modulus: ");
					// BigInteger.toByteArray can add a leading zero sign byte, so the hex may
					// start with "00:".
					sw.write(GenericUtils.getHexString(
							((RSAKey) x509Cert.getPublicKey()).getModulus()
									.toByteArray(), ":"));
					sw.write("\n");
				}

				try {
					// The certificate PEM and then the public key PEM are written, separated by a
					// blank line. Each failure writes a message and lets the rest of the output
					// continue.
					sw.write(KeyUtils.convertToPEM(x509Cert));
				} catch (KeyUtilsException kue) {
					sw.write("\n");
					sw.write(certPrefix);
					sw.write(" Unable to encode certificate: ");
					sw.write(kue.getMessage());
				}
				sw.write("\n\n");
				try {
					sw.write(KeyUtils.convertToPEM(x509Cert.getPublicKey()));
				} catch (KeyUtilsException kue) {
					sw.write("\n");
					sw.write(certPrefix);
					sw.write(" Unable to encode public key: ");
					sw.write(kue.getMessage());
				}
			}
		}

		// Saving does not depend on verbose. With server "host" and index "0", the file
		// host_cert0.der is written relative to the working directory. Write and encoding failures
		// are ignored and leave no trace in the returned text.
		if (saveCertificates) {
			// Save the certificate in DER format, named after index and server
			String derCertFileName = "cert" + index + ".der";
			if (server != null)
				derCertFileName = server + "_" + derCertFileName;
			try (FileOutputStream fos = new FileOutputStream(derCertFileName)) {
				fos.write(x509Cert.getEncoded());
				fos.flush();
			} catch (IOException ioe) {
			} catch (CertificateEncodingException cee) {
			}
		}

		return sw.toString();
	}

	/**
	 * Perform any clean up.
	 */
	@Override
	public void dispose() {
		// The null checks let dispose be called more than once.
		if (notBefore!=null) {
			notBefore.clear();
			notBefore = null;
		}
		if (notAfter!=null) {
			notAfter.clear();
			notAfter = null;
		}
	}

	// Instance variables
	private GregorianCalendar notBefore = new GregorianCalendar();
	private GregorianCalendar notAfter = new GregorianCalendar();
	/**
	 * Defaults: verbose output, prefix "|", no signature, PEM or saving, and a single SHA256
	 * fingerprint.
	 */
	private boolean verbose = true;
	private String prefix = "|";
	private boolean showCertificateSignature = false;
	private boolean showCertificates = false;
	private boolean saveCertificates = false;
	private String server = null;
	private String fingerprintHashAlgorithms = "SHA256";
}
