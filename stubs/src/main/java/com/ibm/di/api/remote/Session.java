// Stand-in for the maker's remote session with a directory integration server.
package com.ibm.di.api.remote;

import com.ibm.di.api.DIException;
import java.rmi.Remote;
import java.rmi.RemoteException;

public interface Session extends Remote {

	ConfigInstance[] getConfigInstances() throws RemoteException, DIException;
}
