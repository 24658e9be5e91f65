// Stand-in for the maker's CMS key database private key, recovered (see CMSKeyDatabase).
package com.ibm.gsk.ikeyman.basic;

public class PrivateKeyInfoItem {

	private final byte[] pkcs8;

	PrivateKeyInfoItem(byte[] pkcs8) {
		this.pkcs8 = pkcs8;
	}

	/** PKCS#8 encoding. */
	public byte[] getEncoded() {
		return pkcs8.clone();
	}
}
