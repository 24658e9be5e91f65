// Stand-in for the directory integrator's log: each message goes to standard output.
package com.ibm.di.server;

public class Log {

	public void loginfo(String msg) {
		System.out.println(msg);
	}
}
