/*
 * SSL variant of the accept loop: it builds the server socket from the JVM's default SSL server
 * socket factory and applies the client-authentication mode. It then starts the console and serves
 * each accepted socket with a handshake listener and a connection thread. A failure creating the
 * socket is reported and the thread ends without accepting.
 */
package com.ibm.piri.tool.blackhole;

import java.io.IOException;

import javax.net.ssl.HandshakeCompletedListener;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLServerSocketFactory;
import javax.net.ssl.SSLSocket;

class BlackHoleSSLListener
  extends Thread
{
  public BlackHoleSSLListener( int serverPort, boolean wantClientAuth, boolean needClientAuth )
  {
    this.serverPort = serverPort;
    this.wantClientAuth = wantClientAuth;
    this.needClientAuth = needClientAuth;
  }
  
  public void run()
  {
    boolean ok = false;
    try
    {
      // Create the socket for this server..
      //
      SSLServerSocketFactory ssf = (SSLServerSocketFactory)SSLServerSocketFactory.getDefault();
      // At most one auth mode is applied, with want taking precedence over need; with neither flag
      // set, no setter is called.
      serverSocket = (SSLServerSocket)ssf.createServerSocket( serverPort );
      
      // Set up client authenticated mode just in case, if required..
      //
      if ( wantClientAuth )
        serverSocket.setWantClientAuth( wantClientAuth );
      else if ( needClientAuth )
        serverSocket.setNeedClientAuth( needClientAuth );
      ok = true;
    }
    catch ( IOException ioe )
    {
      BlackHoleTools.displayStdErr( "Unable to initialize server port: "+ioe.getMessage() );
    }
    
    if ( ok )
    {
      BlackHoleTools.displayStdOut( "Accepting connections over SSL..\n" );
      BlackHoleConsole bhc = new BlackHoleConsole();
      bhc.start();
            
      // Start accepting client connections..
      //
      while ( true )
      {
        try
        {
          SSLSocket socket = (SSLSocket)serverSocket.accept();
          
          // Add a listener which will get notified when
          // the handshake completes..
          //
          HandshakeCompletedListener hcl = new BlackHoleSSLHandshakeListener();
          // The listener is registered before the connection thread starts reading, because the
          // handshake runs on the socket's first I/O and the listener must already be in place
          // when it completes. Each socket gets a fresh listener with its own text buffer.
          socket.addHandshakeCompletedListener( hcl );
          
          // Pass the socket off to a worker thread for processing..
          //
          new BlackHoleConnection( socket ).start();
        }
        catch ( SSLException ssle )
        {
          // SSLException extends IOException and must be caught first. An SSL failure on accept
          // stops the console and ends the loop, while other I/O errors are reported and accepting
          // continues.
          BlackHoleTools.displayStdErr( "SSL error: "+ssle.getMessage() );
          bhc.close();
          break;
        }
        catch ( IOException ioe )
        {
          BlackHoleTools.displayStdErr( "Network I/O error: "+ioe.getMessage() );
        }
      }
    }
  }
  
  // Member variables..
  //
  private SSLServerSocket serverSocket = null;
  private int serverPort;
  private boolean needClientAuth;
  private boolean wantClientAuth;
}
