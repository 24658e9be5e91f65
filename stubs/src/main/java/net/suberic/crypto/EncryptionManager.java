// Stand-in for the net.suberic.crypto library's entry point: hands out its S/MIME utilities.
package net.suberic.crypto;

import java.security.NoSuchProviderException;

public class EncryptionManager {

	public static final String SMIME = "S/MIME";

	public static EncryptionUtils getEncryptionUtils(String type) throws NoSuchProviderException {
		if (!SMIME.equals(type)) {
			throw new NoSuchProviderException("no encryption utilities for " + type);
		}
		return new EncryptionUtils();
	}
}
