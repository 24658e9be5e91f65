// Stand-in for the maker's CMS key database private key, still locked (see CMSKeyDatabase).
package com.ibm.gsk.ikeyman.basic;

public class EncryptedPrivateKeyInfoItem {

	private final String label;

	EncryptedPrivateKeyInfoItem(String label) {
		this.label = label;
	}

	String getLabel() {
		return label;
	}
}
