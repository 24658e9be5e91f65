// Stand-in for the maker's CMS key database library (see CMSKeyDatabase): no native library is needed.
package com.ibm.gsk.ikeyman.basic;

public class KMSystem {

	private KMSystem() {
	}

	public static void init() {
	}

	public static boolean isJNIEnabled() {
		return true;
	}
}
