package com.ibm.piri.tool.security;

import com.ibm.piri.util.GenericUtils;
import com.ibm.piri.util.security.Crypto;
import com.ibm.piri.util.security.KeyStoreFile;
import com.ibm.piri.util.security.KeyUtils;
import com.ibm.piri.util.security.KeyUtilsException;
import com.ibm.piri.util.security.cert.CertificateFormatter;
import com.ibm.piri.util.security.cert.CertificateFormatterFactory;

import java.security.cert.Certificate;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * Command-line tool that opens a secure socket to a server and prints its certificates
 */
public class SecureSocketClient {

  protected static final String VERSION = "1.3.0.5";

  private static final String CLASS_NAME = SecureSocketClient.class.getName();

  private static final String EYECATCHER = CLASS_NAME + ": ";

  private SecureSocketClient() {
    // do nothing
  }

  // securesocketclient options
  /********************************************************************************
   * -h server: remote server name - required
   * -p port : remote server port - required
   * -r protocol: Secure protocol - optional [default = TLSv1.2]
   * -t: trust self-signed certificate - optional [default = false]
   * -ts truststore: path & file name of truststore - optional
   * -tp | -tsp truststorePW: truststore password - required if '-ts' is given
   * -tt | -tst truststoreType: truststore type - optional [default = 'JKS']
   * -ks keystore: path & file name of keystore - optional
   * -kp | -ksp keystorePW: keystore password - required if '-ks' is given
   * -kt | -kst keystoreType: keystore type - optional [default = 'JKS']
   * -s: save the certificates
   * -v: verbose mode; prints protocol, cipher suite, session id and session values
   * -d [debug]: debug option; sets javax.net.debug (If specified with no value, it
   * defaults to "ssl,record,defaultctx,sslctx,keygen,session,handshake".) and
   * turns on verbose mode
   * -f format: ldif | xml | json
   * -x prefix: extended line information prefix [default = '| ']
   * -l delimiter: separator string [default = ' * ']
   * -out | -show: status: certificate information formatted in 1 line/cert
   * (host:port *subjectDN *STATE)
   *                 status+cert: certificate information formatted in 1 line/cert
   * (host:port *subjectDN *STATE *cert-in-BASE64)
   *                 vp: non-verbose formatter output
   *                 all+sign: all certificate info including signature
   *                 all+cert: all certificate info including certificates
   *                 all+all: all certificate info including signature and certificates
   * -i fingerprint_hash_algorithm: hash algorithm used for certificate fingerprints
   *
   * @param args
   */
  public static void main(String[] args) throws Exception {
    String protocol = "TLSv1.2";
    String server = null;
    int port = -1;
    boolean trustSelfSignedCerts = false;
    String prefix = "| ", delimiter = " * ";
    String debugString = "ssl,record,defaultctx,sslctx,keygen,session,handshake";
    String trustStoreFile = null;
    String trustStoreFilePwd = null;
    String trustStoreFileType = "JKS";
    String keyStoreFile = null;
    String keyStoreFilePwd = null;
    String keyStoreFileType = "JKS";
    String outputFormat = null;
    Map<String, Object> outputParms = new HashMap<String, Object>();
    boolean statusOutput = false, statusOutputCertDisplay = false, verbose = false, debug = false;

    // get input arguments
    for (int i = 0; i < args.length; i++) {
      // "?" and "-?" print usage and exit immediately, even when other arguments are valid.
      if (args[i].matches("^(\\?|-\\?)$")) {
        printUsage();
        System.exit(1);
      } else if (args[i].equals("-h")) {
        // Each value option advances i past its value; if the option is the last argument, the
        // value is silently missing and the default or null stays.
        if (++i < args.length) {
          server = args[i];
        }
      } else if (args[i].equals("-p")) {
        if (++i < args.length) {
          // A non-numeric port maps to -1 here and exits with code 2; a missing value leaves -1,
          // which the check after the loop reports through the usage text instead.
          port = GenericUtils.string2Integer(args[i], -1);

          if (port < 0) {
            System.err.println("Invalid port number: " + args[i]);
            System.exit(2);
          }
        }
      } else if (args[i].equals("-r")) {
        if (++i < args.length) {
          protocol = args[i];
        }
      } else if (args[i].equals("-ts")) {
        if (++i < args.length) {
          trustStoreFile = args[i];
        }
      } else if (args[i].equals("-tp") || args[i].equals("-tsp")) {
        if (++i < args.length) {
          trustStoreFilePwd = args[i];
        }
      } else if (args[i].equals("-tt") || args[i].equals("-tst")) {
        if (++i < args.length) {
          trustStoreFileType = args[i];
        }
      } else if (args[i].equals("-ks")) {
        if (++i < args.length) {
          keyStoreFile = args[i];
        }
      } else if (args[i].equals("-kp") || args[i].equals("-ksp")) {
        if (++i < args.length) {
          keyStoreFilePwd = args[i];
        }
      } else if (args[i].equals("-kt") || args[i].equals("-kst")) {
        if (++i < args.length) {
          keyStoreFileType = args[i];
        }
      } else if (args[i].equals("-t")) {
        trustSelfSignedCerts = true;
      } else if (args[i].equals("-f")) {
        if (++i < args.length) {
          outputFormat = args[i];
        }
      } else if (args[i].equals("-s")) {
        // Output options only fill formatter parameters here; they take effect only in the
        // formatter branch, not with "-out status".
        outputParms.put("com.ibm.piri.certificate.formatter.output.save.certificates", "true");
      } else if (args[i].equals("-v")) {
        verbose = true;
      } else if (args[i].equals("-x")) {
        if (++i < args.length) {
          // The prefix is kept locally for the verbose session lines and is also passed to the
          // formatter.
          prefix = args[i];
          outputParms.put("com.ibm.piri.certificate.formatter.output.line.prefix", prefix);
        }
      } else if (args[i].equals("-l")) {
        if (++i < args.length) {
          // The delimiter is used only by the status output; the formatter never receives it.
          delimiter = args[i];
        }
      } else if (args[i].equals("-d")) {
        // The debug level is optional: the next argument is taken as its value only if it does not
        // start with "-", so "-d -v" keeps the default string and still reads "-v" as its own
        // option.
        if (((i + 1) < args.length) && !(args[i + 1].startsWith("-"))) {
          debugString = args[++i];
        }
        debug = true;
        verbose = true;
      } else if (args[i].equals("-i")) {
        if (++i < args.length) {
          outputParms.put("com.ibm.piri.certificate.formatter.output.fingerprint.hash.algorithm", args[i]);
        }
      } else if (args[i].equals("-out") || args[i].equals("-show")) {
        if (++i < args.length) {
          // Unrecognised "-out" values are ignored, and each recognised one only adds settings, so
          // repeated "-out" options accumulate.
          if (args[i].equalsIgnoreCase("status")) {
            statusOutput = true;
          } else if (args[i].equalsIgnoreCase("status+cert")) {
            statusOutput = true;
            statusOutputCertDisplay = true;
          } else if (args[i].equalsIgnoreCase("vp")) {
            outputParms.put("com.ibm.piri.certificate.formatter.output.verbose", "false");
          } else if (args[i].equalsIgnoreCase("all+sign")) {
            outputParms.put("com.ibm.piri.certificate.formatter.output.show.signature", "true");
          } else if (args[i].equalsIgnoreCase("all+cert")) {
            outputParms.put("com.ibm.piri.certificate.formatter.output.show.certificates", "true");
          } else if (args[i].equalsIgnoreCase("all+all")) {
            // "all+all" sets the same two keys as "all+sign" plus "all+cert".
            outputParms.put("com.ibm.piri.certificate.formatter.output.show.signature", "true");
            outputParms.put("com.ibm.piri.certificate.formatter.output.show.certificates", "true");
          }
        }
      }
    }

    // Port -1 is the "not given" marker; a store file also requires its password, while its type
    // falls back to "JKS".
    if ((server == null) ||
        (port == -1) ||
        ((trustStoreFile != null) && (trustStoreFilePwd == null)) ||
        ((keyStoreFile != null) && (keyStoreFilePwd == null))) {
      printUsage();
      System.exit(1);
    }
    outputParms.put("com.ibm.piri.certificate.formatter.server", server);
    // do secure socket connection to server

    SSLSocket socket = null;

    if (debug) {
      System.out.println(EYECATCHER + "(0) Setting javax.net.debug flags to " + debugString);
      // Set before any SSL context or socket is created below, so the JSSE debug output covers
      // context setup and the handshake.
      System.setProperty("javax.net.debug", debugString);
    }

    try {
      SSLContext ctx = null;
      KeyStoreFile trustStore = null;
      KeyStoreFile keyStore = null;

      if (trustStoreFile != null) {
        trustStore = new KeyStoreFile(trustStoreFile, trustStoreFilePwd, trustStoreFileType);
      }

      if (keyStoreFile != null) {
        keyStore = new KeyStoreFile(keyStoreFile, keyStoreFilePwd, keyStoreFileType);
      }

      Properties secSocketCtl = new Properties();

      // Setup properties that provide configuration controls for
      // setting up the ssl context for this tool.
      secSocketCtl.setProperty("com.ibm.piri.security.debug", debug + "");
      secSocketCtl.setProperty("com.ibm.piri.security.protocol", protocol);
      secSocketCtl.setProperty("com.ibm.piri.security.trust.self.signed.certificates", trustSelfSignedCerts + "");
      if (debug) {
        System.out.println(EYECATCHER + secSocketCtl);
        System.out.println(EYECATCHER + "(1) Creating " + protocol + " context..");
      }
      // Trust and key stores may be null here when "-ts" or "-ks" was not given.
      ctx = Crypto.getSSLContext(trustStore, keyStore, secSocketCtl);

      // Creating socket
      if (debug) {
        System.out.println(EYECATCHER + "(2) Creating secure socket factory: " + server + ":" + port);
      }
      SSLSocketFactory factory = ctx.getSocketFactory();
      socket = (SSLSocket) factory.createSocket(server, port);

      // Start handshake
      if (debug) {
        System.out.println(EYECATCHER + "(3) Starting handshake..");
      }

      // The explicit handshake makes connection and certificate failures surface here, before the
      // session is read.
      socket.startHandshake();

      // Get secure session and certificate
      if (debug) {
        System.out.println(EYECATCHER + "(4) Establishing secure session..");
      }
      SSLSession session = socket.getSession();

      if (debug) {
        System.out.println(EYECATCHER + "(5.a) Secure session established; displaying certificates..\n ");
      }
      if (verbose) {
        System.out.println(prefix + " Protocol: " + session.getProtocol());
        System.out.println(prefix + " Cipher suite: " + session.getCipherSuite());
        System.out.println(prefix + " Session-ID: " + GenericUtils.getHexString(session.getId(), ""));

        // Session values are listed only when the session holds any.
        if (session.getValueNames().length > 0) {
          String[] values = session.getValueNames();
          for (int i = 0; i < values.length; i++) {
            System.out.println(prefix + " " + values[i] + ": " + session.getValue(values[i]));
          }
        }
        System.out.println();
      }
      // The peer chain is returned in the order the server sent it, and each entry is printed in
      // that order.
      Certificate[] certs = session.getPeerCertificates();

      if (statusOutput) {
        X509Certificate x509Cert = null;
        for (int i = 0; i < certs.length; i++) {
          // The cast assumes every peer certificate is X.509, as TLS servers send.
          x509Cert = (X509Certificate) certs[i];
          System.out.print(server + ":" + port);
          System.out.print(delimiter);
          // Print the subject's principal name.

          System.out.print(x509Cert.getSubjectX500Principal().getName());
          System.out.print(delimiter);

          // Validity is checked against the current time: "expired" means past notAfter, "invalid"
          // means before notBefore. Other certificate errors are not caught here.
          try {
            x509Cert.checkValidity();
            System.out.print("not-expired");
          } catch (CertificateExpiredException cee) {
            System.out.print("expired");
          } catch (CertificateNotYetValidException cnyve) {
            System.out.print("invalid");
          }

          if (statusOutputCertDisplay) {
            System.out.print(delimiter);
            try {
              String b64Cert = KeyUtils.base64Encode(x509Cert);
              System.out.print(b64Cert);
            } catch (KeyUtilsException kue) {
              System.out.print("error: " + kue.getMessage());
            }
          }
          System.out.println();
        }
      } else {
        // format the certificates with the selected formatter
        CertificateFormatter output = null;
        // Any format other than xml, ldif or json, and no "-f", falls back to type 5.
        int formatType = 5;
        if (outputFormat != null) {
          if (outputFormat.equalsIgnoreCase("xml")) {
            formatType = 1;
          } else if (outputFormat.equalsIgnoreCase("ldif")) {
            formatType = 0;
          } else if (outputFormat.equalsIgnoreCase("json")) {
            formatType = 4;
          }
        }

        // obtain the formatter w/ output params
        if (debug) {
          System.out.println();
          System.out.println(EYECATCHER + "(5.b) Output parameters: " + outputParms);
        }
        // The server name was added to outputParms after argument parsing, so the formatter always
        // receives it.
        output = CertificateFormatterFactory.getFormatter(formatType, outputParms);

        System.out.println(output.format(certs));
      } // end if (statusOutput)

      if (debug) {
        System.out.println();
        System.out.println(EYECATCHER + "(6) Closing secure socket..");
      }
      // On success the socket is closed here; on failure the catch block closes it if it was
      // created.
      socket.close();

      if (debug) {
        System.out.println(EYECATCHER + "(7) Done..");
      }

    } catch (Exception e) {
      // Failures are printed but not reflected in the exit status, which stays 0.
      e.printStackTrace(System.err);
      if (socket != null) {
        socket.close();
      }
    }
  }

  private static void printUsage() {
    System.err.println("Version: " + VERSION + "\n");
    System.err.print("Usage: java " + CLASS_NAME + " [?|-?] ");
    System.err.print("-h SERVER -p PORT [-r PROTOCOL] [[-ts TRUSTSTORE] ");
    System.err.print("-tp TRUSTSTOREPWD [-tt TRUSTSTORETYPE]] [[-ks KEYSTORE ");
    System.err.print("-kp KEYSTOREPWD [-kt KEYSTORETYPE]] [-t] [-s] [-v] ");
    System.err.print("[-d [DEBUG]] [-f FORMAT] [-x PREFIX] [-l DELIMITER] ");
    System.err.print("[-i FINGERPRINT_HASH_ALGORITHM] [-f FORMAT] [-x PREFIX] ");
    System.err.print("[-l DELIMITER] [-out|-show status|status+cert|vp|");
    System.err.println("all+sign|all+cert|all+all]");
  }

}
