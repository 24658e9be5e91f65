// Stand-in for the maker's directory integration server's remote entry point, bound as "SessionFactory".
package com.ibm.di.api.remote;

import com.ibm.di.api.DIException;
import java.rmi.Remote;
import java.rmi.RemoteException;

public interface SessionFactory extends Remote {

	Session createSession() throws RemoteException, DIException;
}
