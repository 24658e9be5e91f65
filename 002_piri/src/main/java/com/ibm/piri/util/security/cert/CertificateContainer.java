package com.ibm.piri.util.security.cert;

import java.security.cert.Certificate;
import java.util.Vector;

/**
 * This class is utilized for storage of a set (or chain) of X.509 certificates
 * and an optional alias associated with them. The certificates are kept in a
 * synchronized Vector in the order they were added.
 */
public class CertificateContainer {
    /**
     * Constructs a new CertificateContainer with no alias and no certificates.
     */
    public CertificateContainer() {
    } // END CertificateContainer constructor

    /**
     * Constructs a new CertificateContainer with the specified alias and no certificates.
     * @param alias  Optional alias utilized for X.509 certificate maintainted in this Container
     */
    public CertificateContainer(String alias) {
        // The alias is stored as given and may be null.
        this.alias = alias;
    } // END CertificateContainer constructor ({@link String})

    /**
     * Obtains the alias for X.509 certificates contained in CertificateContainer.
     * @return Alias for X.509 certificates contained in CertificateContainer.
     */
    public String getAlias() {
        return this.alias;
    } // END getAlias method

    /**
     * Returns the number of certificates stored in this CertificateContainer.
     * @return number of certificates stored in this CertificateContainer.
     */
    public int size() {
        return this.certs.size();
    } // END size

    /**
     * Returns all certificates maintained by CertificateContainer.
     * @return Array of the stored certificates, empty if none are stored.
     */
    public Certificate[] getAllCertificates() {
        // Sizing the array from the Vector lets toArray fill it in place; an empty container
        // yields a zero-length array.
        Certificate[] c = new Certificate[this.certs.size()];

        this.certs.toArray(c);

        return c;

    } // END getAllCertificates method

    /**
     * Returns a certificate stored in the syncronized Vector at the specified location
     * @param index  Location of certificate in Vector
     * @return Certificate stored at specific location in Vector.
     */
    public Certificate getCertificateAt(int index) {
        // Vector.get throws ArrayIndexOutOfBoundsException for an index below 0 or at or past
        // size().
        return this.certs.get(index);
    } // END getCertificateAt method

    /**
     * Returns the header certificate from a chain maintanined by CertificateContainer.
     * @return First stored Certificate object; an exception is thrown if no certificate is stored.
     */
    public Certificate getFirstCertificate() {
        // Throws ArrayIndexOutOfBoundsException when the container is empty.
        return this.certs.get(0);
    } // END getFirstCertificate method

    /**
     * Removes all certificates held by CertificateContainer.
     */
    public void clear() {
        this.certs.removeAllElements();
    } // END clear method

    /**
     * Dispose any resources held by CertificateContainer.
     */
    public void dispose() {
        // After dispose the certs field is null, so any later call other than getAlias throws
        // NullPointerException.
        this.alias = null;
        this.clear();
        this.certs = null;
    } // END dispose method

    /**
     * Adds an X.509 certificate to the CertificateContainer.
     * @param certificate  X.509 certificate added to the CertificateContainer.
     * @see java.security.cert.Certificate
     */
    public void addCertificate(Certificate certificate) {

        // Null certificates are dropped without notice, so size() counts only non-null entries.
        if (certificate != null)
            this.certs.add(certificate);
    } // END addCertificate method

    private String  alias = null;
    private Vector<Certificate> certs = new Vector<Certificate>();
} // END CertificateContainer class
