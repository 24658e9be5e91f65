// Stand-in for the directory integrator's exception for an operation a connector does not offer.
package com.ibm.di.exceptions;

public class UnsupportedOperation extends Exception {

	private static final long serialVersionUID = 1L;

	public UnsupportedOperation(String msg) {
		super(msg);
	}
}
