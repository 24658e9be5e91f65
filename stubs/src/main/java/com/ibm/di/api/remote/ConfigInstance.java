// Stand-in for the maker's remote handle on a configuration running in a directory integration server.
package com.ibm.di.api.remote;

import com.ibm.di.api.DIException;
import java.rmi.Remote;
import java.rmi.RemoteException;

public interface ConfigInstance extends Remote {

	String getConfigId() throws RemoteException, DIException;

	AssemblyLine[] getAssemblyLines() throws RemoteException, DIException;
}
