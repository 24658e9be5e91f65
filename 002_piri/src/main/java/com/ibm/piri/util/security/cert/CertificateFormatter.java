package com.ibm.piri.util.security.cert;

import com.ibm.piri.util.security.CryptoException;

import java.security.cert.Certificate;
import java.util.Hashtable;
import java.util.Map;

/**
 * Abstract interface for rendering a X.509 certificate or chain of X.509 certificate.
 * The format is specific to the concrete implementation of this abstract
 * base class. This class is extensible to developers wishing to add specialized formatting to their
 * deliverables.
 * <p/>
 * Formatting parameters are passed as a map to the constructor, usually via
 * {@link CertificateFormatterFactory#getFormatter(int, Map)}. The parameter keys are
 * defined in the {@link Parameter} class.
 * Here is an example:
 * <li/><code>
 * Map&lt;String, Object&gt; parms = new HashMap&lt;String, Object&gt;();
 * parms.put(CertificateFormatter.Parameter.OUTPUT_FINGERPRINT_HASH_ALGORITHM, "SHA-1 MD5");
 *
 * CertificateFormatter cp = CertificateFormatterFactory.getFormatter(format, parms);
 * System.out.println(cp.format(x509Cert));
 * </code>
 */
public abstract class CertificateFormatter {
    /**
     * These key constants are the map keys read through hasParameter and getParameter; subclasses
     * interpret the values.
     */
    public static final class Parameter {

        /**
         * Parameter specifies an optional value to identify the source of this information.
         */
        public static final String SERVER                           = "com.ibm.piri.certificate.formatter.server";

        /**
         * Parameter specifies whether to print key certificate values.
         */
        public static final String OUTPUT_VERBOSE                   = "com.ibm.piri.certificate.formatter.output.verbose";

        /**
         * Parameter specifies a prefix for output lines.
         */
        public static final String OUTPUT_LINE_PREFIX               = "com.ibm.piri.certificate.formatter.output.line.prefix";

        /**
         * Parameter specifies the hash algorithms utilized to produce the fingerprint for X.509 certificate,
         * delimited by spaces. Any Java supported digest algorithm may be used.
         */
        public static final String OUTPUT_FINGERPRINT_HASH_ALGORITHM = "com.ibm.piri.certificate.formatter.output.fingerprint.hash.algorithm";

        /**
         * Parameter specifies whether to display the certificate signature value.
         */
        public static final String OUTPUT_SHOW_SIGNATURE            = "com.ibm.piri.certificate.formatter.output.show.signature";

        /**
         * Parameter specifies the certificates to show in a X.509 chain.
         */
        public static final String OUTPUT_SHOW_CERTIFICATES         = "com.ibm.piri.certificate.formatter.output.show.certificates";

        /**
         * Parameter flag to save certificat(s) to file in current directory.
         */
        public static final String OUTPUT_SAVE_CERTIFICATES         = "com.ibm.piri.certificate.formatter.output.save.certificates";

        private Parameter() {
        } // END default constructor
    } // END Parameter class


    /**
     * Default constructor creates a CertificateFormatter with default formatting attributes.
     */
    public CertificateFormatter() {
    } // END CertificateFormatter constructor

    /**
     * Constructor creates a CertificateFormatter with custom formatting attributes.
     */
    public CertificateFormatter(Map<String, Object> parameters) {
        // The entries are copied, so later changes to the caller's map do not reach this
        // formatter. Hashtable rejects null keys and values, so such entries make putAll throw
        // NullPointerException.
        if (parameters != null && parameters.size() > 0)
            this.formatParameters.putAll(parameters);
    } // END CertificateFormatter constructor

    /**
     * Produces a formatted string containing the attributes of X.509 certificate chain.
     * The objects making up the chain should be in incresing order, the first in the array
     * is the header certificate of the chain.
     * @param certs  X.509 certificates ready for formatting.
     * @throws CryptoException General exceptions related Cryptographic operations.
 *                         The cause of the exception is stored by chaining exception.
     */
    public abstract String format(Certificate[] certs)
    throws CryptoException;

    /**
     * Produces a formatted string containing the attributes of X.509 certificate.
     * @param cert  X.509 certificate ready for formatting.
     * @throws CryptoException General exceptions related Cryptographic operations.
 *                         The cause of the exception is stored by chaining exception.
     */
    public abstract String format(Certificate cert)
    throws CryptoException;

    /**
     * Disposes any resources held by this class, which makes
     * it eligible for GC. A disposed class cannot be reused again!
     */
    public void dispose() {
        // The map is set to null here, so hasParameter and getParameter throw NullPointerException
        // on a disposed formatter.
        if (this.formatParameters != null) {
            this.formatParameters.clear();
            this.formatParameters = null;
        } // END if
    } // END dispose method

    /**
     * Verifies whether a parameter with the specified name has been set.
     * @param parmName  The name of parameter to check.
     * @return True if the parameter exists; false otherwise or if the name is <code>null</code>.
     */
    public boolean hasParameter(String parmName) {
        if (parmName != null) {
            // The name check comes first because Hashtable.containsKey throws on a null key.
            return this.formatParameters.containsKey(parmName);
        } else {
            return false;
        } // END if
    } // END hasParameter method

    /**
     * Gets the object value of a given parameter.
     * @param parmName  The name of parameter for which to get the object value.
     * @return Specified parameter object or <code>null</code> if non-existent.
     */
    public Object getParameter(String parmName) {
        // The containsKey check is redundant with Hashtable semantics, but the null check avoids a
        // NullPointerException.
        if (parmName != null && this.formatParameters.containsKey(parmName)) {
            return this.formatParameters.get(parmName);
        } else {
            return null;
        } // END if
    } // END getParameter method

    /**
     * Gets all parameters held by this formatter. The key values
     * are the ones defined in the Parameter class.
     * @return Map containing all parameters and their values.
     */
    public Map<String, Object> getParameters() {
        // This returns the live internal map rather than a copy; changes the caller makes alter
        // this formatter's parameters. It is null after dispose.
        return this.formatParameters;
    } // END getParameters method

    /**
     * A Hashtable is used, so null keys and values are not allowed, and each access is
     * synchronized.
     */
    private Map<String, Object> formatParameters = new Hashtable<String, Object>();

} // END CertificateFormatter class
