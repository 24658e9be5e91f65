// Stand-in for the maker's CMS key database item (see CMSKeyDatabase).
package com.ibm.gsk.ikeyman.basic;

import java.util.Vector;

public class KeyItem {

	private final String label;
	private final Vector<CertificateItem> chain;
	private final EncryptedPrivateKeyInfoItem privateKey;

	KeyItem(String label, Vector<CertificateItem> chain, EncryptedPrivateKeyInfoItem privateKey) {
		this.label = label;
		this.chain = chain;
		this.privateKey = privateKey;
	}

	public String getKeyLabel() {
		return label;
	}

	/** The item's own certificate first. */
	public Vector<CertificateItem> getCertificateChain() {
		return chain;
	}

	/** null for a certificate-only item. */
	public EncryptedPrivateKeyInfoItem getEncryptedPrivateKeyInfoItem() {
		return privateKey;
	}
}
