/*
 * Builds one shared SSL socket factory that wraps the factory of the SSLContext returned by
 * Crypto.getSSLContext, and forwards every socket and cipher-suite call to it. Both getDefault
 * overloads go through the synchronized getInstance. getInstance runs init to fill the static
 * delegate and only then creates the wrapper. If init throws, the stack trace goes to standard
 * error and callers receive null instead of a factory.
 */
package com.ibm.piri.util.security;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.Properties;

import javax.net.SocketFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

/**
 * This class provides a single shared SSLSocketFactory that delegates to the socket factory
 * of the SSLContext obtained from {@link Crypto#getSSLContext(KeyStoreFile, KeyStoreFile, Properties)}.
 *
 * Only the key stores and properties passed on the first successful call to getDefault() are used;
 * later calls return the same instance.
 */
public class PiriSSLSocketFactory extends SSLSocketFactory {

    /**
     * Being static, this hides SSLSocketFactory.getDefault rather than overriding it, so only
     * calls made through this class name reach it.
     */
    public static SocketFactory getDefault()
    {
        return getInstance(null, null, null);
    }

    public static SocketFactory getDefault(KeyStoreFile trustKeyStoreFile, KeyStoreFile identityKeyStoreFile, Properties sslProperties)
    {
        return getInstance(trustKeyStoreFile, identityKeyStoreFile, sslProperties);
    }

    public Socket createSocket()
    throws IOException
    {
        // Every delegating method repeats this check and reports a missing delegate as a
        // NullPointerException with a message, rather than failing inside the call.
        if (mySslSocketFactory == null)
        {
            throw new NullPointerException("Initialization error: unable to create SSLSocketFactory");
        }
        return mySslSocketFactory.createSocket();
    }

    public Socket createSocket(String host, int port)
    throws IOException, UnknownHostException
    {
        if (mySslSocketFactory == null)
        {
            throw new NullPointerException("Initialization error: unable to create SSLSocketFactory");
        }
        return mySslSocketFactory.createSocket(host, port);
    }

    public Socket createSocket(Socket socket, String host, int port, boolean autoClose)
    throws IOException
    {
        if (mySslSocketFactory == null)
        {
            throw new NullPointerException("Initialization error: unable to create SSLSocketFactory");
        }
        return mySslSocketFactory.createSocket(socket, host, port, autoClose);
    }

    public Socket createSocket(InetAddress host, int port)
    throws IOException
    {
        if (mySslSocketFactory == null)
        {
            throw new NullPointerException("Initialization error: unable to create SSLSocketFactory");
        }
        return mySslSocketFactory.createSocket(host, port);
    }

    public Socket createSocket(String host, int port, InetAddress localHost, int localPort)
    throws IOException, UnknownHostException
    {
        if (mySslSocketFactory == null)
        {
            throw new NullPointerException("Initialization error: unable to create SSLSocketFactory");
        }
        return mySslSocketFactory.createSocket(host, port, localHost, localPort);
    }

    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort)
    throws IOException
    {
        if (mySslSocketFactory == null)
        {
            throw new NullPointerException("Initialization error: unable to create SSLSocketFactory");
        }
        return mySslSocketFactory.createSocket(address, port, localAddress, localPort);
    }

    public String[] getDefaultCipherSuites()
    {
        if (mySslSocketFactory == null)
        {
            throw new NullPointerException("Initialization error: unable to create SSLSocketFactory");
        }
        return mySslSocketFactory.getDefaultCipherSuites();
    }

    public String[] getSupportedCipherSuites()
    {
        if (mySslSocketFactory == null)
        {
            throw new NullPointerException("Initialization error: unable to create SSLSocketFactory");
        }
        return mySslSocketFactory.getSupportedCipherSuites();
    }

    private PiriSSLSocketFactory()
    {
    }

    /**
     * Synchronizing on the class stops two concurrent first callers from both running init. While
     * pssf is null, each call retries init with its own arguments, so after a failure the next
     * caller's key stores take effect.
     */
    private synchronized static PiriSSLSocketFactory getInstance(KeyStoreFile trustKeyStoreFile, KeyStoreFile identityKeyStoreFile, Properties sslProperties) {
        if (pssf == null) {
            try {
                init(trustKeyStoreFile, identityKeyStoreFile, sslProperties);
                // The wrapper is created only after init returns, so a CryptoException or other
                // exception from init leaves pssf null and getInstance returns null.
                pssf = new PiriSSLSocketFactory();
            } catch (Exception e) {
                e.printStackTrace(System.err);
            }
        }
        return pssf;
    }

    private static void init(KeyStoreFile trustKeyStoreFile, KeyStoreFile identityKeyStoreFile, Properties sslProperties)
    throws com.ibm.piri.util.security.CryptoException {
        SSLContext ctx = Crypto.getSSLContext(trustKeyStoreFile, identityKeyStoreFile, sslProperties);
        // The delegate is static and is replaced on every successful init, and init only runs
        // while pssf is null.
        mySslSocketFactory = ctx.getSocketFactory();
    }

    /**
     * Stays null until init succeeds; it is the single instance that both getDefault overloads
     * return from then on.
     */
    private static PiriSSLSocketFactory pssf = null;
    /**
     * Shared by every method of the single instance; all socket creation and cipher-suite queries
     * go through it.
     */
    private static SSLSocketFactory mySslSocketFactory = null;

}
