package com.ibm.piri.util.security.cert;

import com.ibm.piri.util.security.CryptoException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Factory implementor for producing a type of certificate formatter.
 * The factory is a utility class and cannot be instantiated.
 */
public class CertificateFormatterFactory {

    private CertificateFormatterFactory() {
    } // END default constructor

    /**
     * Produces a certificate formatter for the specified format type.
     * @param format  Format type for applicable certificate formatter.
     * @return Certificate formatting class for the given type of format.
     * @throws CryptoException Improper format type value specified.
     */
    public static CertificateFormatter getFormatter(int format)
    throws CryptoException {
        return getFormatter(format, null);
    } // END getFormatter method

    /**
     * Produces a certificate formatter for the specified format type.
     * @param format   Format type for applicable certificate formatter:
     *                 0 (LDIF), 1 (XML), 4 (JSON) or 5 (default).
     * @param parameters Parameters utilized for formatting the data
     * @return Certificate formatting class for the given type of format.
     * @throws CryptoException Improper format type value specified.
     */
    public static CertificateFormatter getFormatter(int format, Map<String, Object> parameters)
    throws CryptoException {
        // Only 0, 1, 4 and 5 are accepted; for example, 2 or 3 throw even though they fall between
        // valid codes.
        if (format != 0 && format != 1 &&
            format != 4 && format != 5)
        {
            throw new CryptoException("Invalid format specified");
        }

        if (format == 0) {
            // A null parameters map is accepted; the base constructor skips copying it.
            return new CertificateFormatterForLDIF(parameters);
        } else if (format == 1) {
            return new CertificateFormatterForXML(parameters);
        } else if (format == 4) {
            return new CertificateFormatterForJSON(parameters);
        } else {
            // default format (5)
            return new DefaultCertificateFormatter(parameters);
        } // END if
    } // END getFormatter method


    // ---------------------------------------------------------------
    static protected String getKeyUsageName(int index) {
        // Indexes follow the bit order of the X.509 keyUsage extension, so index 5 maps to
        // keyCertSign. Out-of-range indexes return null.
        if (index >= 0 && index < CertificateFormatterFactory.keyUsageList.size()) {
            return CertificateFormatterFactory.keyUsageList.get(index);
        } else {
            return null;
        } // END if
    } // END getKeyUsageName method

    static protected String getExtendedKeyUsageName(String oid) {
        // An OID with no entry is returned unchanged, so callers always get printable text for a
        // non-null OID.
        if (oid != null) {
            if (CertificateFormatterFactory.extendedKeyUsageMap.containsKey(oid)) {
                return CertificateFormatterFactory.extendedKeyUsageMap.get(oid);
            } else {
                return oid;
            } // END if
        } else {
            return null;
        } // END if
    } // END getExtendedKeyUsageName method


    static protected String getSignatureAlgorithmName(String oid) {
        // Like the extended key usage lookup, this falls back to the raw OID string for unmapped
        // algorithms.
        if (oid != null) {
            if (CertificateFormatterFactory.signatureAlgorithms.containsKey(oid)) {
                return CertificateFormatterFactory.signatureAlgorithms.get(oid);
            } else {
                return oid;
            } // END if
        } else {
            return null;
        } // END if
    } // END getSignatureAlgorithmName method

    // ---------------------------------------------------------------
    static private List<String> keyUsageList = new ArrayList<String>();
    static private Map<String, String> extendedKeyUsageMap    = new HashMap<String, String>();
    static private Map<String, String> signatureAlgorithms    = new HashMap<String, String>();

    static {
        // The order of these entries is significant: the list position must match the key usage
        // bit number.
        CertificateFormatterFactory.keyUsageList.add("digitalSignature");      // (0)
        CertificateFormatterFactory.keyUsageList.add("nonRepudiation");        // (1)
        CertificateFormatterFactory.keyUsageList.add("keyEncipherment");       // (2)
        CertificateFormatterFactory.keyUsageList.add("dataEncipherment");      // (3)
        CertificateFormatterFactory.keyUsageList.add("keyAgreement");          // (4)
        CertificateFormatterFactory.keyUsageList.add("keyCertSign");           // (5)
        CertificateFormatterFactory.keyUsageList.add("cRLSign");               // (6)
        CertificateFormatterFactory.keyUsageList.add("encipherOnly");          // (7)
        CertificateFormatterFactory.keyUsageList.add("decipherOnly");          // (8)

        CertificateFormatterFactory.extendedKeyUsageMap.put("1.3.6.1.5.5.7.3.1", "serverAuth"                 );
        CertificateFormatterFactory.extendedKeyUsageMap.put("1.3.6.1.5.5.7.3.2", "clientAuth"                 );
        CertificateFormatterFactory.extendedKeyUsageMap.put("1.3.6.1.5.5.7.3.3", "codeSigning"                );
        CertificateFormatterFactory.extendedKeyUsageMap.put("1.3.6.1.5.5.7.3.4", "emailProtection"            );
        CertificateFormatterFactory.extendedKeyUsageMap.put("1.3.6.1.5.5.7.3.5", "ipsecEndSystem"             );
        CertificateFormatterFactory.extendedKeyUsageMap.put("1.3.6.1.5.5.7.3.6", "ipsecTunnel"                );
        CertificateFormatterFactory.extendedKeyUsageMap.put("1.3.6.1.5.5.7.3.7", "ipsecUser"                  );
        CertificateFormatterFactory.extendedKeyUsageMap.put("1.3.6.1.5.5.7.3.8", "timeStamping"               );
        CertificateFormatterFactory.extendedKeyUsageMap.put("1.3.6.1.5.5.7.3.9", "ocspSigning"                );
        // These keys are dotted-decimal OID strings compared exactly, so a lookup matches only the
        // same text form.
        CertificateFormatterFactory.extendedKeyUsageMap.put("1.3.6.1.4.1.311.10.3.4", "efsCertificate"        );
        CertificateFormatterFactory.extendedKeyUsageMap.put("1.3.6.1.4.1.311.10.3.4.1", "efsRecoveryCertificate");
        CertificateFormatterFactory.extendedKeyUsageMap.put("1.3.6.1.4.1.311.10.3.3", "unknownKeyUsage"       );

        // Vendor-specific extended key usages
        CertificateFormatterFactory.extendedKeyUsageMap.put("2.16.840.1.113733.1.8.1", "netscapeServerGatedCrypto"); 
        // Two different OIDs map to the same name, so names in this map are not unique and cannot
        // be reversed into OIDs.
        CertificateFormatterFactory.extendedKeyUsageMap.put("2.16.840.1.113730.4.1",   "unknownKeyUsage"          ); 
 
        // OID to signature algorithm name mapping
        CertificateFormatterFactory.signatureAlgorithms.put("1.2.840.113549.1.1.1", "rsaEncryption");
        // Lookups fall back to the raw OID, so adding an entry here changes only the name printed,
        // not whether output is produced.
        CertificateFormatterFactory.signatureAlgorithms.put("1.2.840.113549.1.1.2", "md2WithRSAEncryption");
        CertificateFormatterFactory.signatureAlgorithms.put("1.2.840.113549.1.1.3", "md4withRSAEncryption");
        CertificateFormatterFactory.signatureAlgorithms.put("1.2.840.113549.1.1.4", "md5WithRSAEncryption");
        CertificateFormatterFactory.signatureAlgorithms.put("1.2.840.113549.1.1.5", "sha1WithRSAEncryption");
        CertificateFormatterFactory.signatureAlgorithms.put("1.2.840.113549.1.1.6", "rsaOAEPEncryptionSET");
        CertificateFormatterFactory.signatureAlgorithms.put("1.2.840.113549.1.1.7", "id-RSAES-OAEP");
        CertificateFormatterFactory.signatureAlgorithms.put("1.2.840.113549.1.1.8", "id-mgf1");
        CertificateFormatterFactory.signatureAlgorithms.put("1.2.840.113549.1.1.9", "id-pSpecified");
        CertificateFormatterFactory.signatureAlgorithms.put("1.2.840.113549.1.1.10", "rsassa-pss");
        CertificateFormatterFactory.signatureAlgorithms.put("1.2.840.113549.1.1.11", "sha256WithRSAEncryption");
        CertificateFormatterFactory.signatureAlgorithms.put("1.2.840.113549.1.1.12", "sha384WithRSAEncryption");
        CertificateFormatterFactory.signatureAlgorithms.put("1.2.840.113549.1.1.13", "sha512WithRSAEncryption");
        CertificateFormatterFactory.signatureAlgorithms.put("1.2.840.113549.1.1.14", "sha224WithRSAEncryption");
    } // end static
} // END CertificateFormatterFactory class
