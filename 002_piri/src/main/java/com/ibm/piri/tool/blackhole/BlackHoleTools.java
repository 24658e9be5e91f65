/*
 * Static helpers shared by the server threads: each message is split on newlines, and every line
 * is written with a timestamp to stdout, stderr or the log file. The class lock serializes these
 * writers so that lines from concurrent connections do not interleave.
 */
package com.ibm.piri.tool.blackhole;

import com.ibm.piri.util.GenericUtils;
import com.ibm.piri.util.Log;

import java.io.IOException;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.StringTokenizer;

class BlackHoleTools
{
  // Class (static) variables..
  //
  public static final int    DEFAULT_PORT        = 8080;
  public static final String PROGRAM_NAME        = "BlackHole";
  public static final String PROGRAM_VERSION     = "1.3";
  public static final String HTTP_STATUS_HEADER  = "HTTP/1.0 200 OK";
  public static final String MIME_VERSION        = "1.0";
  private static final String LOG_FILENAME       = "blackhole_server.log";
  private static Log          logFile            = null;
  private static boolean      logEnabled         = true;
  

  // Static initializer..
  //
  static
  {
    // Runs on class initialization, that is, the first call to a method here; reading compile-time
    // constants such as DEFAULT_PORT is inlined and does not trigger it. If opening or writing the
    // log fails, logging is switched off for the rest of the run.
    displayStdOut( PROGRAM_NAME + " started.." );
    try
    {
      logFile = new Log( LOG_FILENAME, false );
      logFile.write( GenericUtils.getCurrentTimestamp("yyyyMMdd.HH:mm:ss")+
                     " "+PROGRAM_NAME+" started..\n"+
                     GenericUtils.getCurrentTimestamp("yyyyMMdd.HH:mm:ss") );
    }
    catch ( IOException le ) { logEnabled = false; }
  }
  
  protected static synchronized void writeToLog( String logMessage )
  {
    // The logEnabled check keeps a null logFile from being used after a failed open.
    if ( logEnabled == false || logMessage == null )
      return;
    // StringTokenizer skips empty tokens, so "a\n\nb" becomes two timestamped entries and blank
    // lines vanish.
    StringTokenizer st = new StringTokenizer( logMessage, "\n" );
    while ( st.hasMoreTokens() )
    {
      logFile.write( GenericUtils.getCurrentTimestamp("yyyyMMdd.HH:mm:ss")+
                     " "+st.nextToken() );
    }
  }
  
  protected static synchronized void displayStdErr( String msg )
  {
    displayStd( System.err, msg );
  }
  
  protected static synchronized void displayStdOut( String msg )
  {
    displayStd( System.out, msg );
  }
  
  protected static synchronized void displayStd( PrintStream ps, String msg )
  {
    if ( msg == null )
      return;
    StringTokenizer st = new StringTokenizer( msg, "\n" );
    while ( st.hasMoreTokens() )
    {
      ps.print( GenericUtils.getCurrentTimestamp("yyyyMMdd.HH:mm:ss")+" " );
      ps.println( st.nextToken() );
    }
  }
  
  protected static String getLocalHost()
  {
    try
    {
      return InetAddress.getLocalHost().getHostAddress();
    }
    catch ( UnknownHostException e )
    {
      return "N/A";
    }
  }
}
