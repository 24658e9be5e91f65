/*
 * Renders X.509 certificates as XML. The array overload writes an XML declaration and a
 * certificates root element, and puts an index comment before each certificate element it gets
 * from the single-certificate overload. A certificate element carries type, version and serial
 * attributes and child elements for issuer, subject with alternative names, validity, signature,
 * encoded certificate, public key, fingerprints, basic constraints and key usages. Only the
 * distinguished names and textual alternative names pass through xmlEscape. The constructor reads
 * the fingerprint algorithm list, and every call reuses the two calendar fields.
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

class CertificateFormatterForXML extends CertificateFormatter {

  /**
   * <p>Creates an implementation of the <code>CertificateFormatter</code>
   * that formats <code>X.509</code> certificates as <code>XML</code> format.
   * </p>
   * @param parameters additional formatting options.
   */
  protected CertificateFormatterForXML( final Map<String,Object> parameters ) {

    super( parameters );

    // Reads an optional space-separated list of digest names that replaces the SHA256 default. A
    // non-String value is converted with toString, and each name yields its own fingerprint
    // element.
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
   * <p>Formats an array of certificates as an <code>XML</code> string.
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

    sw.write(  "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"  );
    sw.write(  "<certificates>\n"  );

    // A null or empty array still yields the declaration and an empty certificates root.
    if ( certs != null && certs.length > 0 )
      for ( int i = 0 ; i < certs.length ; ++i ) {
        sw.write(  "<!-- Certificate: "  );
        sw.write(  String.valueOf( i )  );
        sw.write(  " -->\n"  );
        // The single-certificate output ends at its closing tag with no newline, so the newline is
        // added here.
        sw.write(  format( certs[ i ] )  );
        sw.write(  "\n"  );
      }

    sw.write(  "</certificates>"  );

    return sw.toString();
  }

  /**
   * <p>Formats a certificates as an <code>XML</code> string.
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

    sw.write(  "<certificate"  );
    sw.write(  " type=\""  );
    sw.write(  x509Cert.getType()  );
    sw.write(  "\""  );
    sw.write(  " version=\""  );
    sw.write(  String.valueOf( x509Cert.getVersion() )  );
    sw.write(  "\""  );
    sw.write(  " serial=\""  );
    sw.write(  GenericUtils.getHexString(
        x509Cert.getSerialNumber().toByteArray(), ""  )  );
    sw.write(  "\">\n"  );

    sw.write(  "<issuer"  );
    sw.write(  " dn=\""  );
    sw.write(  GenericUtils.xmlEscape(
        x509Cert.getIssuerX500Principal().getName() )  );
    sw.write(  "\""  );
    sw.write(  " />\n"  );

    // The subject tag is left open so that it can either self-close or take an alternative-names
    // child, depending on what follows.
    sw.write(  "<subject"  );
    sw.write(  " dn=\""  );
    sw.write(  GenericUtils.xmlEscape(
        x509Cert.getSubjectX500Principal().getName() )  );
    sw.write(  "\""  );

    try {
      final Collection<List<?>> subjectAltNames = x509Cert.getSubjectAlternativeNames();

      // With alternative names, the subject element is opened, filled and closed explicitly.
      // Without them, or when the extension cannot be parsed, it is self-closed, so the element is
      // balanced on every path.
      if ( subjectAltNames != null && subjectAltNames.size() > 0 ) {
        sw.write(  ">\n<alternative-names>\n"  );

        Object altName = null;

        for ( final Iterator<List<?>> n = subjectAltNames.iterator() ; n.hasNext() ; ) {
          sw.write(  "<dn"  );
          // Each entry is a two-element list of name type and value. Index 1 is a String for
          // textual name types, otherwise a DER byte array, which is written as base64 and marked
          // with an encoding attribute.
          altName = n.next().get( 1 );
          if ( altName instanceof String ) {
            sw.write(  ">"  );
            sw.write(  GenericUtils.xmlEscape( (String)altName )  );
          }
          else {
            sw.write(  " encoding=\"base64\">"  );
            sw.write(  Base64.encode( (byte[]) altName, false)  );
          }
          sw.write(  "</dn>\n"  );
        }
        sw.write(  "</alternative-names>\n"  );
        sw.write(  "</subject>"  );
      }
      else
        sw.write(  " />"  );

    }
    catch ( final CertificateParsingException cpe ) {
      sw.write(  " />"  );
    }
    sw.write(  "\n"  );

    notBefore.setTime( x509Cert.getNotBefore() );
    notAfter.setTime( x509Cert.getNotAfter() );
    // The status attribute value is completed inside each branch of the validity check. Every
    // branch closes the element before an optional comment carries the exception message.
    sw.write(  "<validity"  );
      sw.write(  " from=\""  );
      sw.write(  GenericUtils.getISO8601( notBefore  )  );
      sw.write(  "\""  );
      sw.write(  " to=\""  );
      sw.write(  GenericUtils.getISO8601( notAfter  )  );
      sw.write(  "\""  );
      sw.write(  " status=\""  );
    try {
      x509Cert.checkValidity();
      sw.write(  "not-expired\" />"  );
    }
    catch ( final CertificateExpiredException cee ) {
      sw.write(  "expired\" /> "  );
      sw.write(  "<!-- "  );
      sw.write(  cee.getMessage()  );
      sw.write(  " -->"  );
    }
    catch ( final CertificateNotYetValidException cnyve ) {
      sw.write(  "invalid\" /> "  );
      sw.write(  "<!-- "  );
      sw.write(  cnyve.getMessage()  );
      sw.write(  " -->"  );
    }
    sw.write(  "\n"  );

    final byte[] signature = x509Cert.getSignature();

    sw.write(  "<signature"  );
    sw.write(  " length=\""  );
    // The length attribute is in bits. For example, a 256-byte signature gives 2048.
    sw.write(  String.valueOf( signature.length * 8 )  );
    sw.write(  "\""  );
    sw.write(  ">\n"  );

    final String sigAlgOid = x509Cert.getSigAlgOID();
    sw.write(  "<algorithm"  );
    sw.write(  " oid=\""  );
    sw.write(  sigAlgOid  );
    sw.write(  "\""  );
    sw.write(  " name=\""  );
    sw.write(  CertificateFormatterFactory.getSignatureAlgorithmName( sigAlgOid )  );
    sw.write(  "\""  );
    sw.write(  " />\n"  );

    sw.write(  "<value"  );
    sw.write(  " encoding=\"base64\""  );
    sw.write(  ">"  );
    sw.write(  Base64.encode( signature, false )  );
    sw.write(  "</value>\n"  );
    sw.write(  "</signature>\n"  );

    // The start tag is opened before the try so that both branches can finish it. On failure, the
    // element contains only an XML comment with the reason.
    sw.write(  "<tbscertificate"  );
    try {
      final String b64Cert = KeyUtils.base64Encode( x509Cert );
      sw.write(  " encoding=\"base64\">"  );
      sw.write(  b64Cert  );
    }
    catch ( final KeyUtilsException kue ) {
      sw.write(  ">"  );
      sw.write(  "<!-- "  );
      sw.write(  "Unable to encode certificate: "  );
      sw.write(  kue.getMessage()  );
      sw.write(  " -->"  );
    }
    sw.write(  "</tbscertificate>\n"  );

    sw.write(  "<public-key"  );
    sw.write(  " algorithm=\""  );
    sw.write(  x509Cert.getPublicKey().getAlgorithm()  );
    sw.write(  "\""  );
    sw.write(  " format=\""  );
    sw.write(  x509Cert.getPublicKey().getFormat()  );
    sw.write(  "\""  );
    sw.write(  ">\n"  );
    // The modulus element appears only when the key reports the RSA algorithm, which is the only
    // guard on the RSAKey cast.
    if ( x509Cert.getPublicKey().getAlgorithm().equalsIgnoreCase( "RSA" ) ) {
      sw.write(  "<modulus>"  );
      sw.write(  GenericUtils.getHexString(
          ((RSAKey)x509Cert.getPublicKey()).getModulus().toByteArray(), ""  )  );
      sw.write(  "</modulus>\n"  );
    }
    // As with the encoded certificate, the value element is closed after the try whether or not
    // encoding succeeded.
    sw.write(  "<value"  );
    try {
      final String b64Key = KeyUtils.base64Encode( x509Cert.getPublicKey() );
      sw.write(  " encoding=\"base64\">"  );
      sw.write(  b64Key  );
    }
    catch ( final KeyUtilsException kue ) {
      sw.write(  ">"  );
      sw.write(  "<!-- "  );
      sw.write(  "Unable to encode public key: "  );
      sw.write(  kue.getMessage()  );
      sw.write(  " -->"  );
    }
    sw.write(  "</value>\n"  );
    sw.write(  "</public-key>\n"  );

    sw.write(  "<fingerprints>\n"  );

    byte[] digest = null;
    String fingerPrint = null;
    // one fingerprint element per space-separated hash algorithm
    final String[] fpHashAlg = fingerprintHashAlgorithms.split( " " );
    // The digest covers the full DER encoding. A failed digest or encoding produces a comment in
    // place of the fingerprint element, so the fingerprints element is always closed.
    for ( final String element : fpHashAlg ) {
      try {
        digest = Crypto.digest( element, x509Cert.getEncoded() );
        fingerPrint = GenericUtils.getHexString( digest, "" );
        sw.write(  "<fingerprint digest=\""  );
        sw.write(  element  );
        sw.write(  "\""  );
        sw.write(  " value=\""  );
        sw.write(  fingerPrint  );
        sw.write(  "\""  );
        sw.write(  " />\n"  );
      }
      catch ( final CryptoException ce ) {
        sw.write(  "<!-- "  );
        sw.write(  "Unable to calculate "  );
        sw.write(  element  );
        sw.write(  " fingerprint: "  );
        sw.write(  ce.getMessage()  );
        sw.write(  " -->"  );
        sw.write(  "\n"  );
      }
      catch ( final CertificateEncodingException cee ) {
        sw.write(  "<!-- "  );
        sw.write(  "Unable to encode certificate: "  );
        sw.write(  cee.getMessage()  );
        sw.write(  " -->"  );
        sw.write(  "\n"  );
      }
    }
    // No newline follows here. Each optional section below starts with its own "\n".
    sw.write(  "</fingerprints>"  );

    // getBasicConstraints returns -1 for non-CA certificates. Otherwise it returns the path length
    // constraint, which is Integer.MAX_VALUE when unlimited.
    final int x509BC = x509Cert.getBasicConstraints();
    if ( x509BC != -1 ) {

      sw.write(  "\n<basic-constraints"  );
      sw.write(  " subject=\""  );
      sw.write(  "CA"  );
      sw.write(  "\""  );
      sw.write(  " path-length=\""  );
      sw.write(  String.valueOf( x509BC )  );
      sw.write(  "\""  );
      sw.write(  " />"  );
    }

    boolean[] keyUsage = x509Cert.getKeyUsage();
    final boolean hasKeyUsageFlags =  keyUsage != null && keyUsage.length > 0;

    List<String> extKeyUsage = null;
    try {
      extKeyUsage = x509Cert.getExtendedKeyUsage();
    }
    catch ( final CertificateParsingException cpe ) {}
    final boolean hasKeyExtendedUsageFlags = extKeyUsage != null && extKeyUsage.size() > 0;

    // The key-usages element is written only when at least one of the two sources has entries.
    // Extended usages are nested in their own extended element, each with its resolved name and
    // OID.
    if ( hasKeyUsageFlags || hasKeyExtendedUsageFlags ) {

      sw.write(  "\n<key-usages>\n"  );

      // The array index is the key-usage bit position, and the factory turns it into a type name.
      // Only set bits produce a usage element.
      if ( hasKeyUsageFlags )
        for ( int u = 0 ; u < keyUsage.length ; ++u )
          if ( keyUsage[ u ] ) {
            sw.write(  "<usage"  );
            sw.write(  " type=\""  );
            sw.write(  CertificateFormatterFactory.getKeyUsageName( u )  );
            sw.write(  "\""  );
            sw.write(  " />\n"  );
          }

      if ( hasKeyExtendedUsageFlags ) {

        sw.write(  "<extended>\n"  );

        String extKeyUsageOid = null;
        int u = 0;
        for ( final int n = extKeyUsage.size() ; u < n ; ++u ) {
          extKeyUsageOid = extKeyUsage.get( u );
          sw.write(  "<usage"  );
          sw.write(  " type=\""  );
          sw.write(  CertificateFormatterFactory
                .getExtendedKeyUsageName( extKeyUsageOid )  );
          sw.write(  "\""  );
          sw.write(  " oid=\""  );
          sw.write(  extKeyUsageOid );
          sw.write(  "\""  );
          sw.write(  " />\n"  );
        }

        sw.write(  "</extended>\n"  );
      }

      sw.write(  "</key-usages>\n"  );

    }

    // The closing tag is written without a newline. The array overload supplies the separator.
    sw.write(  "</certificate>"  );

    return sw.toString();
  }

  /**
   * Scratch calendars used only to convert the validity dates to ISO 8601 strings.
   */
  private GregorianCalendar notBefore = new GregorianCalendar();
  private GregorianCalendar notAfter  = new GregorianCalendar();

  private String fingerprintHashAlgorithms = "SHA256";

}
