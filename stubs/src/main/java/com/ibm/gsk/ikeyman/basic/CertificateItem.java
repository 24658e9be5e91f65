// Stand-in for the maker's CMS key database certificate (see CMSKeyDatabase).
package com.ibm.gsk.ikeyman.basic;

public class CertificateItem {

	private final byte[] der;

	CertificateItem(byte[] der) {
		this.der = der;
	}

	public byte[] getEncoded() {
		return der.clone();
	}
}
