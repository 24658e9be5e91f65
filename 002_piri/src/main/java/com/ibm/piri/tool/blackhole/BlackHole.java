package com.ibm.piri.tool.blackhole;

import com.ibm.piri.util.GenericUtils;

/**
 * Command-line entry point: parses options, prints the chosen settings, then hands off to a plain
 * or SSL listener thread that keeps the JVM alive.
 */
public class BlackHole
{
  /**
   * BlackHole main entry point. Server will either accept connections on
   * the port number provided on the command line, or it will use DEFAULT_PORT.
   * If SSL is requested, then the default SSL server socket factory is used
   * to create the server socket; else, a normal ServerSocket will be used.
   * 
   * @param args args
   */
  public static void main( String[] args )
  {
    // Assigning default port number..
    //
    int serverPort = BlackHoleTools.DEFAULT_PORT;
    
    // By default, SSL is not used..
    //
    boolean sslEnabled = false;
    // At most one of these two ends up true: whichever of -wca or -nca comes first wins, and the
    // later one only prints a conflict message.
    boolean needClientAuth = false;
    boolean wantClientAuth = false;
    
    // Process the arguments. These take the following format:
    //
    // java com.ibm.piri.tool.blackhole.BlackHole [-p] [PORT] [-h|?] [-ssl] [-wca|nca]
    //
    // where: -p    - The following number represents the port
    //        -ssl  - Use SSL
    //        -wca  - Prefer client authentication.
    //        -nca  - Require client authentication.
    //        -h|?  - Display this syntax..
    //
    for ( int i=0; i<args.length; i++ )
    {
      // Help is checked before the other options, so a help flag anywhere in the arguments exits
      // with status 1 without starting the server.
      if ( "-h".equals(args[i])   ||
           "?".equals(args[i]) )
      {
        System.err.print( "Usage: java com.ibm.piri.tool.blackhole.BlackHole " );
        System.err.println( "[-h|?] [-p PORT] [-ssl] [-wca] [-nca]" );
        System.exit( 1 );
      }
      // This starts a new if chain, so a help argument that does not exit would still fall through
      // to the checks below.
      if ( "-p".equals(args[i]) )
      {
        // The port value is read from the next argument. A trailing -p with nothing after it
        // leaves the current port unchanged.
        i++;
        if ( i<args.length )
        {
          // A non-numeric value falls back to DEFAULT_PORT, and a negative value is reset to it
          // just below. Values above 65535 are not rejected here.
          serverPort = GenericUtils.string2Integer( args[i], BlackHoleTools.DEFAULT_PORT );
          if ( serverPort < 0 )
            serverPort = BlackHoleTools.DEFAULT_PORT;
        }
      }
      // Use SSL?
      //
      else if ( "-ssl".equals(args[i]) )
      {
        sslEnabled = true;
      }
      // Prefer client authentication?
      //
      else if ( "-wca".equals(args[i]) )
      {
        if ( needClientAuth )
          BlackHoleTools.displayStdOut( "The -wca option conflicts with the -nca option." );
        else
          wantClientAuth = true;
      }
      // Require client authentication?
      //
      else if ( "-nca".equals(args[i]) )
      {
        if ( wantClientAuth )
          BlackHoleTools.displayStdOut( "The -nca option conflicts with the -wca option." );
        else
          needClientAuth = true;
      }
    }
    
    // If here, then get the host name or IP address where this
    // program is running!
    //
    BlackHoleTools.displayStdOut( "Local host: "+BlackHoleTools.getLocalHost() );
    BlackHoleTools.displayStdOut( "Server port: "+serverPort );
    // The client-auth messages are printed only with -ssl. Without it, -wca and -nca are accepted
    // but have no effect.
    if ( sslEnabled )
    {
      BlackHoleTools.displayStdOut ( "SSL enabled.." );
      if ( wantClientAuth )
        BlackHoleTools.displayStdOut( "Clients should try to authenticate themselves.." );
      else if ( needClientAuth )
        BlackHoleTools.displayStdOut( "Clients must authenticate themselves.." );
    }
    BlackHoleTools.displayStdOut( "Type 'exit' to end BlackHole.\n" );
    // main returns right after starting the listener. The process keeps running because the
    // listener thread is not a daemon.
    if ( sslEnabled )
      new BlackHoleSSLListener( serverPort, wantClientAuth, needClientAuth ).start();
    else
      new BlackHoleListener( serverPort ).start();
  }
}
