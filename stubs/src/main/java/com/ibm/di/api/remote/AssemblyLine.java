// Stand-in for the maker's remote handle on an assembly line of a directory integration server.
package com.ibm.di.api.remote;

import com.ibm.di.api.DIException;
import java.rmi.Remote;
import java.rmi.RemoteException;

public interface AssemblyLine extends Remote {

	String getName() throws RemoteException, DIException;

	boolean isActive() throws RemoteException, DIException;

	void stop() throws RemoteException, DIException;
}
