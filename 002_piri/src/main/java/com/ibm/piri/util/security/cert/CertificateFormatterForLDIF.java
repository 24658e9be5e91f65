/*
 * Renders X.509 certificates as LDIF-style text, one entry per certificate. Each entry opens with
 * a "dn:" line holding the subject name, then attribute lines for alternative names, serial,
 * issuer, validity, signature, public key, encoded certificate, fingerprints, basic constraints
 * and key usages. The array overload writes a "# Certificate: N" comment before each entry and
 * hands each certificate to the single-certificate overload. The constructor reads the list of
 * fingerprint algorithms once. Every call reuses the two calendar fields, and after dispose nulls
 * them, format fails with a NullPointerException.
 */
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

class CertificateFormatterForLDIF extends CertificateFormatter {

  /**
   * <p>Creates an implementation of the <code>CertificateFormatter</code>
   * that formats <code>X.509</code> certificates as <code>LDIF</code> format.
   * </p>
   * @param parameters additional formatting options.
   */
  protected CertificateFormatterForLDIF( final Map<String,Object> parameters ) {
    super( parameters );

    // Reads an optional space-separated list of digest names that replaces the SHA256 default. A
    // non-String value is converted with toString, so "SHA256 SHA1" yields two fingerprint lines
    // per certificate.
    if ( hasParameter(
        "com.ibm.piri.certificate.formatter.output.fingerprint.hash.algorithm" ) ) {
      final Object o =
        getParameter(
            "com.ibm.piri.certificate.formatter.output.fingerprint.hash.algorithm" );
      if ( o instanceof String )
        fingerprintHashAlgorithms = (String) o ;
      else
        fingerprintHashAlgorithms = o.toString();
    }
  }

  /**
   * <p>Formats an array of certificates as an <code>LDIF</code> string.
   * </p>
   * @param certs an array of X.509 certificates
   * @return the formatted string
   * @throws CryptoException if there is an error extracting the
   * information from the certificates.
   */
  @Override
  public String format( final Certificate[] certs )
  throws CryptoException {

    final StringWriter sw = new StringWriter();

    // A null or empty array yields an empty string rather than an exception.
    if ( certs != null && certs.length > 0 ) {

      for ( int i = 0 ; i < certs.length ; ++i ) {
        // The blank-line separator goes only between entries, so the result has no trailing blank
        // line.
        if ( i > 0 )
          sw.write(  "\n\n"  );

        sw.write(  "# Certificate: "  );
        sw.write(  String.valueOf( i )  );
        sw.write(  "\n"  );

        sw.write(  format( certs[ i ] )  );

      }
    }

    return sw.toString();
  }

  /**
   * <p>Formats a certificates as an <code>LDIF</code> string.
   * </p>
   * @param cert an X.509 certificate
   * @return the formatted string
   * @throws CryptoException if there is an error extracting the
   * information from the certificate.
   */
  @Override
  public String format( final Certificate cert )
  throws CryptoException {

    // Null and non-X.509 certificates are rejected. The type check is case-insensitive and must
    // come before the cast below.
    if ( cert == null )
      throw new CryptoException( "No certificate specified" );

    if ( !(cert.getType().equalsIgnoreCase(  "X.509"  )) )
      throw new CryptoException( "No X.509 certificate specified" );

    final X509Certificate x509Cert = (X509Certificate) cert;
    final StringWriter sw = new StringWriter();

    sw.write(  "dn: "  );
    sw.write(  x509Cert.getSubjectX500Principal()
        .getName()  );
    sw.write(  "\n"  );

    // If the alternative-name extension cannot be parsed, the exception is swallowed and only the
    // alternativeName lines are left out. The rest of the entry is still written.
    try {
      final Collection<List<?>> subjectAltNames = x509Cert.getSubjectAlternativeNames();

      if ( subjectAltNames != null && subjectAltNames.size() > 0 ) {

        Object altName = null;

        for ( final Iterator<List<?>> n = subjectAltNames.iterator() ; n.hasNext() ; ) {
          // Each entry is a two-element list of name type and value. Index 1 is the value: a
          // String for textual name types, otherwise a DER byte array. The byte form is written
          // after ": ", which makes the LDIF base64 marker "alternativeName::".
          altName = n.next().get( 1 );
          sw.write(  "alternativeName:"  );
          if ( altName instanceof String ) {
            sw.write(  " "  );
            sw.write(  (String)altName  );
          }
          else {
            sw.write(  ": "  );
            sw.write(  Base64.encode( (byte[]) altName, false)  );
          }
          sw.write(  "\n"  );
        }

      }
    }
    catch ( final CertificateParsingException cpe ) {}


    sw.write(  "type: "  );
    sw.write(  x509Cert.getType()  );

    sw.write(  "\nversion: "  );
    sw.write(  String.valueOf( x509Cert.getVersion() )  );
    sw.write(  "\n"  );

    sw.write(  "serial: "  );
    // The serial comes from the BigInteger two's-complement bytes, so a leading zero byte is kept
    // when the top bit is set. For example, serial 255 becomes the two bytes 0x00 0xFF.
    sw.write(  GenericUtils.getHexString(
        x509Cert.getSerialNumber().toByteArray(), ""  )  );
    sw.write(  "\n"  );

    sw.write(  "issuerDn: "  );
    sw.write(  x509Cert.getIssuerX500Principal().getName()  );
    sw.write(  "\n"  );

    // Both calendars are instance fields shared by every format call on this object, so each call
    // overwrites the previous dates.
    notBefore.setTime( x509Cert.getNotBefore() );
    notAfter.setTime( x509Cert.getNotAfter() );
    sw.write(  "validityFrom: "  );
    sw.write(  GenericUtils.getISO8601( notBefore  )  );
    sw.write(  "\nvalidityTo: "  );
    sw.write(  GenericUtils.getISO8601( notAfter  )  );
    sw.write(  "\n"  );

    sw.write(  "validityStatus: "  );
    // Validity is checked against the current time. On failure, the status word is followed by a
    // "#" comment line carrying the exception message, and the newline after the try ends
    // whichever line was last written.
    try {
      x509Cert.checkValidity();
      sw.write(  "not-expired"  );
    }
    catch ( final CertificateExpiredException cee ) {
      sw.write(  "expired\n"  );
      sw.write(  "# "  );
      sw.write(  cee.getMessage()  );
    }
    catch ( final CertificateNotYetValidException cnyve ) {
      sw.write(  "invalid\n"  );
      sw.write(  "# "  );
      sw.write(  cnyve.getMessage()  );
    }
    sw.write(  "\n"  );

    final String sigAlgOid = x509Cert.getSigAlgOID();
    sw.write(  "signatureAlgorithm: "  );
    sw.write(  CertificateFormatterFactory.getSignatureAlgorithmName( sigAlgOid )  );
    sw.write(  "\n"  );
    sw.write(  "signatureAlgorithmOID: "  );
    sw.write(  sigAlgOid  );
    sw.write(  "\n"  );

    final byte[] signature = x509Cert.getSignature();

    sw.write(  "signatureLength: "  );
    // The length is reported in bits. For example, a 256-byte RSA signature gives 2048.
    sw.write(  String.valueOf( signature.length * 8 )  );
    sw.write(  "\n"  );
    sw.write(  "signature:: "  );
    sw.write(  Base64.encode( signature, false )  );
    sw.write(  "\n"  );

    sw.write(  "publicKeyAlgorithm: "  );
    sw.write(  x509Cert.getPublicKey().getAlgorithm()  );
    sw.write(  "\n"  );
    sw.write(  "publicKeyFormat: "  );
    sw.write(  x509Cert.getPublicKey().getFormat()  );
    sw.write(  "\n"  );

    // The RSAKey cast is guarded only by the algorithm name reported by the key.
    if ( x509Cert.getPublicKey().getAlgorithm().equalsIgnoreCase( "RSA" ) ) {
      sw.write(  "publicKeyModulus: "  );
      sw.write(  GenericUtils.getHexString(
          ((RSAKey)x509Cert.getPublicKey()).getModulus().toByteArray(), ""  )  );
      sw.write(  "\n"  );
    }

    // An encoding failure becomes an LDIF comment line instead of aborting the whole entry; the
    // same applies to the certificate encoding below.
    try {
      final String b64Key = KeyUtils.base64Encode( x509Cert.getPublicKey() );
      sw.write(  "publicKey:: "  );
      sw.write(  b64Key  );
    }
    catch ( final KeyUtilsException kue ) {
      sw.write(  "# "  );
      sw.write(  "publicKey: Unable to encode public key: "  );
      sw.write(  kue.getMessage()  );
    }
    sw.write(  "\n"  );

    try {
      final String b64Cert = KeyUtils.base64Encode( x509Cert );
      sw.write(  "tbsCertificate:: "  );
      sw.write(  b64Cert  );
    }
    catch ( final KeyUtilsException kue ) {
      sw.write(  "# "  );
      sw.write(  "tbsCertificate: Unable to encode certificate: "  );
      sw.write(  kue.getMessage()  );
    }
    sw.write(  "\n"  );


    byte[] digest = null;
    String fingerPrint = null;
    // one fingerprint line per space-separated hash algorithm
    final String[] fpHashAlg = fingerprintHashAlgorithms.split( " " );
    // lastI puts a newline between fingerprint lines but not after the last one. Each later
    // section starts with its own "\n", so the entry never ends with a newline.
    final int lastI = fpHashAlg.length - 1;
    for ( int i=0 ; i < fpHashAlg.length ; ++i ) {
      try {
        // The digest covers the full DER encoding of the certificate, not only the TBS part. A
        // failed digest or encoding turns that algorithm's line into a comment and does not stop
        // the loop.
        digest = Crypto.digest( fpHashAlg[ i ], x509Cert.getEncoded() );
        fingerPrint = GenericUtils.getHexString( digest, "" );
        sw.write(  "fingerPrint: {"  );
        sw.write(  fpHashAlg[ i ]  );
        sw.write(  "}"  );
        sw.write(  fingerPrint  );
      }
      catch ( final CryptoException ce ) {
        sw.write(  "# fingerPrint: Unable to calculate "  );
        sw.write(  fpHashAlg[ i ]  );
        sw.write(  " fingerprint: "  );
        sw.write(  ce.getMessage()  );
      }
      catch ( final CertificateEncodingException cee ) {
        sw.write(  "# fingerPrint: Unable to encode certificate: "  );
        sw.write(  cee.getMessage()  );
      }
      if ( i < lastI )
        sw.write(  "\n"  );
    }

    // getBasicConstraints returns -1 for non-CA certificates. Otherwise it returns the path length
    // constraint, which is Integer.MAX_VALUE when no limit is set.
    final int x509BC = x509Cert.getBasicConstraints();
    if ( x509BC != -1 ) {

      sw.write(  "\nbasicConstraintsSubject: "  );
      sw.write(  "CA"  );
      sw.write(  "\n"  );
      sw.write(  "basicConstraintsPathLength: "  );
      sw.write(  String.valueOf( x509BC )  );

    }

    boolean[] keyUsage = x509Cert.getKeyUsage();
    final boolean hasKeyUsageFlags =  keyUsage != null && keyUsage.length > 0;

    List<String> extKeyUsage = null;
    try {
      extKeyUsage = x509Cert.getExtendedKeyUsage();
    }
    catch ( final CertificateParsingException cpe ) {}
    final boolean hasKeyExtendedUsageFlags = extKeyUsage != null && extKeyUsage.size() > 0;

    if ( hasKeyUsageFlags || hasKeyExtendedUsageFlags ) {



      // The array index is the key-usage bit position, and the factory turns it into a name. Only
      // set bits produce a line.
      if ( hasKeyUsageFlags )
        for ( int u = 0 ; u < keyUsage.length ; ++u )
          if ( keyUsage[ u ] ) {
            sw.write(  "\nkeyUsage: "  );
            sw.write(  CertificateFormatterFactory.getKeyUsageName( u )  );
          }

      // An extended-key-usage extension that fails to parse was treated as absent above. Each OID
      // is written after its resolved name, in braces.
      if ( hasKeyExtendedUsageFlags ) {

        String extKeyUsageOid = null;
        int u = 0;
        for ( final int n = extKeyUsage.size() ; u < n ; ++u ) {
          extKeyUsageOid = extKeyUsage.get( u );
          sw.write(  "\nextendedKeyUsage:"  );
          sw.write(  " "  );
          sw.write(  CertificateFormatterFactory
                .getExtendedKeyUsageName( extKeyUsageOid )  );
          sw.write(  " {"  );
          sw.write(  extKeyUsageOid );
          sw.write(  "}"  );

        }

      }

    }

    return sw.toString();
  }


  /**
   * Clears and releases both calendars. Because the fields become null, any later format call on
   * this instance throws on setTime.
   */
  @Override
  public void dispose() {

    if ( notBefore != null ) {
      notBefore.clear();
      notBefore = null;
    }

    if ( notAfter != null ) {
      notAfter.clear();
      notAfter = null;
    }

  }

  /**
   * Scratch calendars used only to convert the validity dates to ISO 8601 strings.
   */
  private GregorianCalendar notBefore = new GregorianCalendar();
  private GregorianCalendar notAfter  = new GregorianCalendar();

  private String fingerprintHashAlgorithms = "SHA256";
}
