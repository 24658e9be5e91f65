// Stand-in for the maker's CMS key database (.kdb): its real format is not rebuilt. A key database
// is kept in a PKCS12 file opened with the database password; labels are the aliases, the default
// item is the first key entry in alias order, and a private key is recovered only by decryptPrivateKey.
package com.ibm.gsk.ikeyman.basic;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.Key;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

public class CMSKeyDatabase {

	private final KeyStore store;
	private final char[] password;

	public CMSKeyDatabase(String file, String password) {
		this.password = password.toCharArray();
		try (InputStream in = new FileInputStream(file)) {
			store = KeyStore.getInstance("PKCS12");
			store.load(in, this.password);
		} catch (Exception e) {
			throw new IllegalArgumentException("Cannot open key database " + file + ": " + e.getMessage(), e);
		}
	}

	public KeyItem getDefaultKeyItem() throws Exception {
		List<String> aliases = Collections.list(store.aliases());
		Collections.sort(aliases);
		for (String alias : aliases) {
			if (store.isKeyEntry(alias)) {
				return getKeyItemByLabel(alias);
			}
		}
		return null;
	}

	public KeyItem getKeyItemByLabel(String label) throws Exception {
		if (!store.containsAlias(label)) {
			return null;
		}
		Certificate[] chain = store.isKeyEntry(label) ? store.getCertificateChain(label)
				: new Certificate[] { store.getCertificate(label) };
		Vector<CertificateItem> items = new Vector<>();
		for (Certificate cert : chain) {
			items.add(new CertificateItem(cert.getEncoded()));
		}
		return new KeyItem(label, items, store.isKeyEntry(label) ? new EncryptedPrivateKeyInfoItem(label) : null);
	}

	public PrivateKeyInfoItem decryptPrivateKey(EncryptedPrivateKeyInfoItem item) throws Exception {
		Key key = store.getKey(item.getLabel(), password);
		return new PrivateKeyInfoItem(key.getEncoded());
	}

	public void close() {
	}
}
