/*
 * Plain-socket accept loop: it binds a ServerSocket on the given port and, only if that succeeds,
 * starts the console thread and hands each accepted socket to its own connection thread. A bind
 * failure is reported and the thread simply ends.
 */
package com.ibm.piri.tool.blackhole;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;

class BlackHoleListener
  extends Thread
{
  public BlackHoleListener( int serverPort )
  {
    this.serverPort = serverPort;
  }
  
  public void run()
  {
    boolean ok = false;
    try
    {
      serverSocket = new ServerSocket( serverPort );
      ok = true;
    }
    catch ( IOException ioe )
    {
      BlackHoleTools.displayStdErr( "Unable to initialize server port: "+ioe.getMessage() );
    }
    
    if ( ok )
    {
      BlackHoleTools.displayStdOut( "Accepting connections.." );
      BlackHoleConsole bhc = new BlackHoleConsole();
      bhc.start();
      
      // Start accepting client connections..
      //
      while ( true )
      {
        try
        {
          Socket socket = serverSocket.accept();
          
          // Pass the socket off to a worker thread for processing..
          //
          new BlackHoleConnection( socket ).start();
        }
        catch ( SocketException se )
        {
          // SocketException is a subclass of IOException, so it must be caught first. It ends the
          // loop and stops the console, while any other I/O error is reported and accepting
          // continues.
          BlackHoleTools.displayStdErr( "Socket error: "+se.getMessage() );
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
  private ServerSocket serverSocket = null;
  private int serverPort;
}
