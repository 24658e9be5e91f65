package com.ibm.piri.util.security.cert;

import com.ibm.piri.util.Base64;
import com.ibm.piri.util.GenericUtils;
import com.ibm.piri.util.security.Crypto;
import com.ibm.piri.util.security.CryptoException;
import com.ibm.piri.util.security.KeyUtils;
import com.ibm.piri.util.security.KeyUtilsException;

import java.io.StringWriter;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.CertificateParsingException;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAKey;
import java.util.Collection;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Renders an X.509 Certificate or certificate chain into JSON format. By default, a SHA256
 * fingerprint of each certificate is presented with the base64 encoded certificate.
 */
class CertificateFormatterForJSON extends CertificateFormatter {

    /**
     * Creates a certificate formatter for JSON.
     */
    protected CertificateFormatterForJSON(Map<String, Object> parameters) {
        // The base class copies the parameters first, so the hasParameter check below sees them.
        super(parameters);

        // The parameter value replaces the SHA256 default. Any non-String value is turned into
        // text with toString.
        if (hasParameter(Parameter.OUTPUT_FINGERPRINT_HASH_ALGORITHM)) {
            Object o = getParameter(Parameter.OUTPUT_FINGERPRINT_HASH_ALGORITHM);
            if (o instanceof String) {
                this.fingerprintHashAlgorithms = (String)o;
            } else {
                this.fingerprintHashAlgorithms = o.toString();
            } // END if
        } // END if
    } // END CertificateFormatterForJSON (<init>) method

    /**
     * Produces a formatted string containing the attributes of X.509 certificate chain.
     * The objects making up the chain should be in incresing order, the first in the array
     * is the header certificate of the chain.
     * @param certs  X.509 certificates ready for formatting.
     * @throws CryptoException A certificate is missing or not an X.509 certificate.
     */
    public String format(Certificate[] certs)
    throws CryptoException {
        StringWriter sw = new StringWriter();
        sw.write("{ \"certificate\": [\n");

        // A null or empty array still produces a valid JSON object with an empty certificate
        // array.
        if (certs != null && certs.length > 0) {
            final int j = certs.length - 1;
            for (int i=0; i < certs.length; i++) {
                sw.write(this.format(certs[i]));
                // A comma goes after every element except the last; j is the last index.
                if (i < j)
                    sw.write(",");
                sw.write("\n");
            } // END for
        } // END if

        sw.write("] }");

        return sw.toString();
    } // END format certificate chain method

    /**
     * Produces a formatted string containing the attributes of X.509 certificate.
     * @param cert  X.509 certificate ready for formatting.
     * @throws CryptoException No certificate or no X.509 certificate specified.
     */
    public String format(Certificate cert)
    throws CryptoException {
        if (cert == null)
            throw new CryptoException("No certificate specified");

        // The type string is compared without regard to case before the cast, so the cast below
        // cannot fail for a well-behaved Certificate.
        if (!cert.getType().equalsIgnoreCase("X.509"))
            throw new CryptoException("No X.509 certificate specified");

        X509Certificate x509Cert = (X509Certificate)cert;
        StringWriter sw = new StringWriter();

        sw.write("{\n");

        sw.write("\"type\": \"");
        sw.write(x509Cert.getType());
        sw.write("\",\n");

        sw.write("\"version\": \"");
        sw.write("" + x509Cert.getVersion());
        sw.write("\",\n");

        sw.write("\"serial\": \"");
        // BigInteger.toByteArray may start with a leading 0x00 sign byte, so a serial such as 0x80
        // prints as "0080".
        sw.write(GenericUtils.getHexString(x509Cert.getSerialNumber().toByteArray(), ""));
        sw.write("\",\n");

        sw.write("\"issuer\": {\n");
        sw.write("\"dn\": \"");
        sw.write(GenericUtils.jsonEscape(x509Cert.getIssuerX500Principal().getName()));
        sw.write("\"\n},\n");

        sw.write("\"subject\": {\n");
        sw.write("\"dn\": \"");
        sw.write(GenericUtils.jsonEscape(x509Cert.getSubjectX500Principal().getName()));
        sw.write("\"");

        try {
            Collection<List<?>> subjectAltNames = x509Cert.getSubjectAlternativeNames();
            // The comma is written only when alt names follow, so the subject object stays valid
            // JSON either way.
            if (subjectAltNames != null && subjectAltNames.size() > 0) {
                sw.write(",\n");
                sw.write("\"alternativeName\": [ ");

                Object altName = null;

                for (Iterator<List<?>> n=subjectAltNames.iterator(); n.hasNext();) {
                    // Each entry is a list of [type Integer, value]. The value is a String for
                    // textual name types and DER bytes otherwise, which are emitted with a
                    // {base64} prefix.
                    altName = n.next().get(1);

                    // Emit this alt name
                    sw.write("\"");

                    if (altName instanceof String) {
                        sw.write(GenericUtils.jsonEscape((String)altName));
                    } else {
                        sw.write("{base64}");
                        sw.write(Base64.encode((byte[])altName, false));
                    } // END if

                    sw.write("\"");

                    // Write separater for next alt name
                    if (n.hasNext())
                        sw.write(", ");
                } // END for

                sw.write(" ]");
            } // END if
        } catch (CertificateParsingException e) {
            // Do nothing
        } // END try
        // If the alt names fail to parse, that part is skipped and the subject object holds only
        // the DN.
        sw.write("\n},\n");

        // These calendars are shared fields, so concurrent format calls on one instance can mix up
        // their dates.
        notBefore.setTime(x509Cert.getNotBefore());
        notAfter.setTime(x509Cert.getNotAfter());

        sw.write("\"validity\": {\n");
        sw.write("\"from\": \"");
        sw.write(GenericUtils.getISO8601(notBefore));
        sw.write("\",\n");
        sw.write("\"to\": \"");
        sw.write(GenericUtils.getISO8601(notAfter));

        sw.write("\",\n\"status\": \"");
        try {
            // Checked against the current time. A certificate whose start date is in the future is
            // reported as "invalid", not as expired.
            x509Cert.checkValidity();
            sw.write("not-expired");
        } catch (CertificateExpiredException cee) {
            sw.write("expired");
        } catch (CertificateNotYetValidException cnyve) {
            sw.write("invalid");
        } // END try

        sw.write("\"\n},\n");

        // ----------------------------------------------------------------------
        // Emit signature algorithm information
        // ----------------------------------------------------------------------
        sw.write("\"signature\": {\n");

        final String sigAlgOid = x509Cert.getSigAlgOID(); 

        sw.write("\"algorithm\": {\n"); 
        sw.write("\"name\": \""); 
        // For an unmapped algorithm, the name falls back to the OID, so the name and oid fields
        // are then the same.
        sw.write(CertificateFormatterFactory.getSignatureAlgorithmName(sigAlgOid)); 
        sw.write("\",\n"); 
        sw.write("\"oid\": \""); 
        sw.write(sigAlgOid); 
        sw.write("\"\n},\n"); 

        byte[] signature = x509Cert.getSignature();
        sw.write("\"length\": \"");
        // The length is in bits; for example, a 256-byte signature is reported as "2048".
        sw.write("" + (signature.length * 8));
        sw.write("\",\n");

        sw.write("\"value\": \"{base64}");
        sw.write(Base64.encode(signature, false));
        sw.write("\"\n");

        sw.write("},\n");

        // ----------------------------------------------------------------------
        // Emit base64 encoded certificate
        // ----------------------------------------------------------------------
        sw.write("\"tbsCertificate\": \"");
        try {
            // An encoding failure is written into the field value with an {error} prefix, so the
            // output stays well-formed.
            String b64Cert = KeyUtils.base64Encode(x509Cert);
            sw.write("{base64}");
            sw.write(b64Cert);
        } catch (KeyUtilsException kue) {
            sw.write("{error}Unable to encode certificate: ");
            sw.write(kue.getMessage());
        } // END try
        sw.write("\",\n");

        sw.write("\"publicKey\": {\n");
        sw.write("\"algorithm\": \"");
        sw.write(x509Cert.getPublicKey().getAlgorithm());      // e.g. RSA
        sw.write("\",\n");
        sw.write("\"format\": \"");
        sw.write(x509Cert.getPublicKey().getFormat());         // e.g. X.509
        sw.write("\",\n");
        // Only RSA keys get a modulus field; for other algorithms the field is left out.
        if (x509Cert.getPublicKey().getAlgorithm().equalsIgnoreCase("RSA")) {
            sw.write("\"modulus\": \"");
            sw.write(GenericUtils.getHexString(((RSAKey)x509Cert.getPublicKey()).getModulus().toByteArray(), ""));
            sw.write("\",\n");
        } // END if

        sw.write("\"value\": \"");
        try {
            String b64Key = KeyUtils.base64Encode(x509Cert.getPublicKey());
            sw.write("{base64}");
            sw.write(b64Key);
        } catch (KeyUtilsException kue) {
            sw.write("{error}Unable to encode public key: ");
            sw.write(kue.getMessage());
        } // END try
        sw.write("\"\n},\n");


        // ----------------------------------------------------------------------
        // Emit fingerprint of certificate
        // ----------------------------------------------------------------------
        // List all fingerprints utilized
        sw.write("\"fingerprint\": [\n");

        String fingerPrint = null;
        // Algorithms are separated by single spaces. A doubled space makes an empty name, which
        // produces an {error} entry instead of a fingerprint.
        String[] fingerprintHashAlgorithm = this.fingerprintHashAlgorithms.split(" ");
        final int j = fingerprintHashAlgorithm.length - 1;

        for (int i=0; i < fingerprintHashAlgorithm.length; i++) {
            sw.write("{ \"digest\": \"");
            sw.write(fingerprintHashAlgorithm[i]);
            sw.write("\", \"value\": \"");

            try {
                // The fingerprint is the digest of the full DER encoding of the certificate,
                // printed as hex with no separator.
                fingerPrint = GenericUtils.getHexString(Crypto.digest(fingerprintHashAlgorithm[i], x509Cert.getEncoded()), "");

                sw.write(fingerPrint);
            } catch (CryptoException ce) {
                sw.write("{error}Unable to calculate ");
                sw.write(fingerprintHashAlgorithm[i]);
                sw.write(" fingerprint: ");
                sw.write(ce.getMessage());
            } catch (CertificateEncodingException cee) {
                sw.write("{error}Unable to encode certificate: ");
                sw.write(cee.getMessage());
            } // END try

            sw.write("\" }");

            // Emit a delimiter if there are more algorithms
            if (i < j)
                sw.write(",");
            sw.write("\n");
        } // END for

        sw.write("]");

        // ----------------------------------------------------------------------
        // Emit basic constraints information
        // ----------------------------------------------------------------------
        int x509BC = x509Cert.getBasicConstraints();
        // getBasicConstraints returns -1 for a certificate that is not a CA; otherwise it returns
        // the path length, which is Integer.MAX_VALUE when unlimited.
        if (x509BC != -1) {
            sw.write(",\n\"basicConstraints\": {\n");
            sw.write("\"subject\": \"CA\",\n\"pathLength\": \"");
            sw.write("" + x509BC);
            sw.write("\"\n}");
        } // END if

        // ----------------------------------------------------------------------
        // Emit key usage information
        // ----------------------------------------------------------------------
        boolean[] keyUsage = x509Cert.getKeyUsage();
        // The whole keyUsage object is left out when neither flag set is present.
        boolean hasKeyUsageFlags = keyUsage != null && keyUsage.length > 0;

        List<String> extKeyUsage = null;
        try {
            extKeyUsage = x509Cert.getExtendedKeyUsage();
        } catch (CertificateParsingException e) {
            // do nothing
        } // END try
        boolean hasKeyExtendedUsageFlags = extKeyUsage != null && extKeyUsage.size() > 0;

        if (hasKeyUsageFlags || hasKeyExtendedUsageFlags) {
            sw.write(",\n\"keyUsage\": {\n");

            if (hasKeyUsageFlags) {
                sw.write("\"type\": [ ");
                boolean flag = true;

                for (int u=0; u < keyUsage.length; u++) {
                    if (keyUsage[u]) {
                        if (flag) {
                            flag = false;
                        } else {
                            sw.write(", ");
                        } // END if

                        sw.write("\"");
                        // Bits past index 8 would print the text "null", since getKeyUsageName
                        // returns null out of range.
                        sw.write(CertificateFormatterFactory.getKeyUsageName(u));
                        sw.write("\"");
                    } // END if
                } // END for
                sw.write(" ]");
            } // END if

            if (hasKeyExtendedUsageFlags) {
                sw.write((hasKeyUsageFlags ? ",\n" : "") + "\"extended\": [\n");
                String extKeyUsageOid = null;
                boolean flag = true;

                for (int u=0, n=extKeyUsage.size(); u < n; u++) {
                    extKeyUsageOid = extKeyUsage.get(u);

                    if (flag) {
                        flag = false;
                    } else {
                        sw.write(", ");
                    } // END if
                    sw.write("{ \"type\": \"");
                    sw.write(CertificateFormatterFactory.getExtendedKeyUsageName(extKeyUsageOid));
                    sw.write("\", \"oid\": \"");
                    sw.write(extKeyUsageOid);
                    sw.write("\" }");
                } // END for

                sw.write("\n]");
            } // END if

            sw.write("\n}");
        } // END if


        sw.write("\n}");

        return sw.toString();
    } // END format certificate method

    /**
     * Disposes any resources held by this class, which makes
     * it eligible for GC. A disposed class cannot be reused again!
     */
    public void dispose() {
        // After this call the calendars and parameters are null, so format throws
        // NullPointerException.
        super.dispose();
        if (this.notBefore != null) {
            this.notBefore.clear();
            this.notBefore = null;
        } // END if

        if (this.notAfter != null) {
            this.notAfter.clear();
            this.notAfter = null;
        } // END if
    } // END dispose method

    // Calendars reused for formatting the validity dates
    private GregorianCalendar notBefore = new GregorianCalendar();
    private GregorianCalendar notAfter  = new GregorianCalendar();

    /**
     * This default applies when the OUTPUT_FINGERPRINT_HASH_ALGORITHM parameter is absent.
     */
    private String fingerprintHashAlgorithms = "SHA256";
} // END CertificateFormatterForJSON class
