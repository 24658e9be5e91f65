// Stand-in for the directory integrator's connector mode that a server hands to initialize.
package com.ibm.di.server;

public class ConnectorMode {

	private final int mode;

	public ConnectorMode(int mode) {
		this.mode = mode;
	}

	public int getMode() {
		return mode;
	}
}
