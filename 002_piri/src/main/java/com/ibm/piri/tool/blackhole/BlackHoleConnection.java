package com.ibm.piri.tool.blackhole;

import com.ibm.piri.util.GenericUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;

/**
 * Worker thread for one accepted socket. It reads the request until a blank line, logs it, and
 * replies with a header-only text/plain response.
 */
class BlackHoleConnection
  extends Thread
{
  
  public BlackHoleConnection( Socket socket )
  {
    // Setting this thread as a daemon, so that it does not keep
    // the JVM running once the User code ends!
    //
    this.setDaemon( true );
    
    this.socket = socket;
  }
  
  public void run()
  {
    // The client address is recorded before any I/O, so it is still reported if the read fails.
    connectionInfo.append( "\nConnection from [" );
    connectionInfo.append( socket.getInetAddress().getHostAddress() );
    connectionInfo.append( ':' );
    connectionInfo.append( socket.getPort() );
    connectionInfo.append( ']' );
    
    try
    {
      // Get the input and output streams..
      //
      networkInput =
        new BufferedReader( new InputStreamReader(socket.getInputStream()) );
      networkOutput = socket.getOutputStream();
      
      int c;
      int prevChar = 0;
      StringBuffer requestBuffer = new StringBuffer();
      boolean crlfFlag = false;
      
      // Reading also stops once nothing more is buffered after a character, so a request split
      // across packets is logged only up to the first pause.
      while ( (c = networkInput.read()) != -1 )
      {
        // In theory, HTTP requests are suppose to end with <CR><LF>,<CR><LF>
        // So, as soon as we get this, we'll stop reading..
        //
        if ( prevChar == CR && c == LF )
        {
          // A second CRLF with only CRs in between ends the header. The final LF is not appended,
          // so "GET /\r\n\r\n" is stored as "GET /\r\n\r".
          if ( crlfFlag )
            break;
          crlfFlag = true;
          requestBuffer.append( (char)c );
        }
        else
        {
          // A CR between two line ends must not reset the flag, or the CR LF CR LF sequence would
          // never be detected.
          if ( c != CR )
            crlfFlag = false;
          requestBuffer.append( (char)c );
        }
        prevChar = c;
        if ( !networkInput.ready() )
          break;
      }
      
      BlackHoleTools.writeToLog( "Request: "+requestBuffer.toString()+"\n" );
      
      connectionInfo.append( "\nRequest: " );
      connectionInfo.append( requestBuffer.toString() );
      connectionInfo.append( "\n" );
      // The hex dump comes from the platform default encoding, so non-ASCII bytes depend on the
      // JVM charset.
      connectionInfo.append( GenericUtils.getHexString(requestBuffer.toString().getBytes(),"-") );
      
      // Build the HTTP response header..
      //
      serverResponse.append( BlackHoleTools.HTTP_STATUS_HEADER );
      serverResponse.append( CRLF );
      serverResponse.append( "Server: " );
      serverResponse.append( BlackHoleTools.PROGRAM_NAME ).append( '/' );
      serverResponse.append( BlackHoleTools.PROGRAM_VERSION ).append( CRLF );
      serverResponse.append( "Date: " );
      serverResponse.append( GenericUtils.getCurrentTimestamp("EEE, dd MMM yyyy HH:mm:ss z") );
      serverResponse.append( CRLF );
      serverResponse.append( "Accept-Ranges: bytes" ).append( CRLF );
      serverResponse.append( "MIME-version: " );
      serverResponse.append( BlackHoleTools.MIME_VERSION ).append( CRLF );
  
      // Write the response header..
      //
      serverResponse.append( "Content-Type: text/plain" ).append( CRLF );
      // The last header already ends with CRLF, so this adds one blank line plus an extra CRLF. No
      // body and no Content-Length are sent.
      serverResponse.append( CRLF ).append( CRLF );
      networkOutput.write( serverResponse.toString().getBytes() );
    }
    catch ( IOException ioe )
    {
      connectionInfo.append( "\nNetwork I/O error: "+ioe.getMessage() );
    }
    
    // Cleanup..
    //
    try
    {
      // If getting a stream failed above, these fields are still null.
      if ( networkInput != null )
        networkInput.close();
      if ( networkOutput != null )
        networkOutput.close();
      socket.close();
    }
    catch ( IOException ioe ) {}
    
    // All output for the connection is printed at once at the end, so lines from concurrent
    // connections do not interleave.
    BlackHoleTools.displayStdOut( connectionInfo.toString() );
  }
  
  // Static variables..
  //
  private static final char   CR   = '\r';
  private static final char   LF   = '\n';
  private static final String CRLF = CR + "" + LF;
  
  // Member variables..
  //
  private StringBuffer   connectionInfo = new StringBuffer();
  private StringBuffer   serverResponse = new StringBuffer();
  private Socket         socket;
  private BufferedReader networkInput;
  private OutputStream   networkOutput;
}
