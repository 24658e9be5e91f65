package com.ibm.piri.tool.blackhole;

import java.security.cert.X509Certificate;

import javax.net.ssl.HandshakeCompletedEvent;
import javax.net.ssl.HandshakeCompletedListener;
import javax.net.ssl.SSLPeerUnverifiedException;

/**
 * Created once per SSL socket, so the buffer holds the text for only one handshake.
 */
class BlackHoleSSLHandshakeListener
  implements HandshakeCompletedListener
{
    
  public BlackHoleSSLHandshakeListener()
  {}
  
  public void handshakeCompleted( HandshakeCompletedEvent event )
  {
    // The text continues in either branch below to form "client [DN] is authenticated.." or
    // "client is not authenticated.".
    connectionInfo.append( " \nSSL handshake complete and client ");
    try
    {
      // If the client provided an X.509 Certificate, then get the name
      // of the client and print it out..
      //
      X509Certificate cert = (X509Certificate)event.getPeerCertificates()[0];
      String peer = cert.getSubjectDN().getName();
      connectionInfo.append( '[' );
      connectionInfo.append( peer );
      connectionInfo.append( "] is authenticated.."  );
    }
    catch ( SSLPeerUnverifiedException pue )
    {
      connectionInfo.append( "is not authenticated." );
    }
    
    // Display the info..
    //
    BlackHoleTools.displayStdOut( connectionInfo.toString() );
    BlackHoleTools.writeToLog( connectionInfo.toString() );
  }
  
  // Member variables..
  //
  private StringBuffer connectionInfo = new StringBuffer();
}
