// Stand-in for the directory integrator's exception for a missing or invalid connector setting.
package com.ibm.di.exceptions;

public class MissingConfigurationException extends Exception {

	private static final long serialVersionUID = 1L;

	public MissingConfigurationException(String component, String setting) {
		super(component + ": " + setting);
	}
}
