package com.ibm.piri.tool.blackhole;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

class BlackHoleConsole
  extends Thread
{
  
  /**
   * Reads console lines until "exit", case-insensitive, is typed.
   */
  public void run()
  {
    BufferedReader in = new BufferedReader( new InputStreamReader(System.in) );
    
    while ( flag == true )
    {
      try
      {
        // Read the input, and if the user tries to exit
        // then just summarize, then gracefully terminate the JVM..
        //
        kbdInput = in.readLine();
        // readLine returns null at end of stdin, for example when input is redirected. No command
        // can come any more, so the console ends and the server runs on until killed.
        if ( kbdInput == null )
          break;
        if ( kbdInput.equalsIgnoreCase("exit") )
        {
          close();
          System.exit( 0 );
        }
      }
      catch ( IOException ioe )
      {
        BlackHoleTools.displayStdErr( "Console I/O error: "+ioe.getMessage() );
      }
    }
  }
  
  /**
   * Use this method to let Client code gracefully shutdown this
   * callback server.
   */
  protected synchronized void close()
  {
    BlackHoleTools.displayStdOut( "BlackHole stopped.." );
    BlackHoleTools.writeToLog( "BlackHole stopped.." );
    flag = false;
  }
  
  protected BlackHoleConsole() {}
  
  // Member variables..
  //
  private String kbdInput;
  private boolean flag = true;
}
