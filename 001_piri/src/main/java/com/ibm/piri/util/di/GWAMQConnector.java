package com.ibm.piri.util.di;

import com.ibm.di.connector.Connector;
import com.ibm.di.entry.Entry;
import com.ibm.di.exceptions.MissingConfigurationException;
import com.ibm.di.exceptions.UnsupportedOperation;
import com.ibm.di.server.ALState;
import com.ibm.di.server.ConnectorMode;
import com.ibm.gwa.mq.SecurityExit;
import com.ibm.mq.MQException;
import com.ibm.mq.MQGetMessageOptions;
import com.ibm.mq.MQMessage;
import com.ibm.mq.MQPutMessageOptions;
import com.ibm.mq.MQQueue;
import com.ibm.mq.MQQueueManager;
import com.ibm.mq.constants.MQConstants;
import com.ibm.piri.util.security.Crypto;
import com.ibm.piri.util.security.KeyStoreFile;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Hashtable;
import java.util.Properties;

import javax.net.ssl.SSLContext;

/**
 * This is an IBM GWA connector for WebSphere MQ (MQ). This connector can be
 * used as an AddOnly connector or an Iterator connector in an LDIF keyword
 * profile.
 * <p>
 * This connector can be used to put entries to a specified MQ queue
 * (AddOnly mode) or read messages from (or browse messages through) a 
 * specified MQ queue (Iterator mode).</p>
 * <p>
 * In AddOnly mode, each MQ message put in the MQ queue is an entry, which
 * is formatted (write portion) by a keyword profile parser. In Iterator 
 * mode, the MQ messages in the MQ queue are read by this connector one at a
 * time and are parsed (read portion) by a keyword profile parser if one is
 * configured. If no parser is configured, entries containing message text
 * and completion and reason codes are generated and returned to the target
 * collaborators.</p>
 *
 * <h3>Connector Modes and Parser</h3>
 * <p>
 * A keyword profile parser is required for AddOnly connectors. For Iterator
 * connectors, a keyword profile parser is optional. If a parser is present
 * an Entry object is created for each message read from the MQ queue. If
 * no parser is configured, an Entry object with attributes for message text
 * and the completion and reason codes is created for each message read from
 * the MQ queue.</p>
 *
 * <h3>Connector Configuration</h3>
 * <p>
 * The connector properties file for the MQ connector contains three sections
 * separated by blank lines. The first section specifies the connector class
 * name as well as the input and output keyword profiles (if applicable); the
 * second section specifies the MQ queue manager properties and the third
 * section specifies the general properties for the connector. A sample
 * MQ connector properties file is listed below</p>
 *
 * <blockquote><pre style="font-size: 9pt;">
 *    com.ibm.piri.util.di.GWAMQConnector
 *    testAddProfile
 *
 *    mqChannel      = IDI.CHANNEL
 *    mqHostName     = localhost
 *    mqPortNumber   = 24042
 *    mqQManager     = QMGR
 *    mqQName        = IDI.TEST.QUEUE
 *    mqUserID       = admin
 *    mqUserPassword = password
 *    mqSslEnabled   = true
 *
 *    debugMode        = false
 *    verboseOutput    = true
 *    mqUseGWASecurityExit =
 *    mqEnableMQExceptionLog =
 *    mqSslCipherSuite = SSL_RSA_WITH_RC4_128_SHA
 *    mqSslExtraParmsFile = ssl.properties
 *    mqMessageCharacterSet =
 * </pre></blockquote>
 *
 * <h3>MQ Queue Manager Configuration</h3>
 * <p>
 * The MQ queue manager configuration contains the following properties:</p>
 *
 * <blockquote>
 * <dl>
 * <dt>
 * <code>mqChannel</code></dt>
 * <dd>This is the channel name for the MQ connections. This property is
 * mandatory.</dd>
 * </dl>
 *
 * <dl>
 * <dt>
 * <code>mqHostName</code></dt>
 * <dd>This is the host name of the MQ server. If not specified, this
 * property defaults to "localhost".</dd>
 * </dl>
 *
 * <dl>
 * <dt>
 * <code>mqPortNumber</code></dt>
 * <dd>This is the port number for the MQ queue manager listener.
 * If not specified, this property defaults to <code>1414</code>.</dd>
 * </dl>
 *
 * <dl>
 * <dt>
 * <code>mqQManager</code></dt>
 * <dd>This is the name of the queue manager to which the connector connects.
 * This property is mandatory.</dd>
 * </dl>
 *
 * <dl>
 * <dt>
 * <code>mqQName</code></dt>
 * <dd>This is the name of the queue from which messages will be retrieved
 * in the Iterator mode or to which messages will be sent in the AddOnly mode.
 * This property is mandatory.</dd>
 * </dl>
 *
 * <dl>
 * <dt>
 * <code>mqUserID</code></dt>
 * <dd>This is the user ID for the MQ queue manager and queue authentication.
 * This property is optional.</dd>
 * </dl>
 *
 * <dl>
 * <dt>
 * <code>mqUserPassword</code></dt>
 * <dd>This is the user password for the MQ queue manager and queue
 * authentication. This property is optional. If not specified, MQCSP
 * authentication will not be used.</dd>
 * </dl>
 *
 * <dl>
 * <dt>
 * <code>mqSslEnabled</code></dt>
 * <dd>This is a boolean property used to specify indicating whether
 * send/receive MQ messages over SSL.</dd>
 * </dl>
 *
 * <dl>
 * <dt>
 * <code>mqSslCipherSuite</code></dt>
 * <dd>This is the SSL cipher suite to be used for communication with the
 * MQ queue manager. This property is optional; the value "none" means that
 * no cipher suite is set.</dd>
 * </dl>
 *
 * <dl>
 * <dt>
 * <code>mqSslExtraParmsFile</code></dt>
 * <dd>This is the name of a properties file containing extra SSL
 * configuration properties, as specified in the exhibit below; the specified
 * file is a map/props file containing various SSL parameters, such as
 * trust store and key store (please see below for a sample of SSL properties
 * file).
 *
 * <blockquote><pre style="font-size: 9pt;">
 * # Extra SSL parameters
 * # ----------
 * # These parameters are included in an SSL parameters file and are used
 * # to configure GWA for MQ SSL communication with an MQ Queue Manager.
 * # All parameters are optional, except when needed to suit your deployment.
 * #
 * # ----------
 * # Fips
 * # ----------
 * # If fips required is set to true the queue manager must support the
 * # cipher suites required by the fips attribute.
 * mq.ssl.fips.required = false
 * #
 * # ----------
 * # Peer name
 * # ----------
 * # Optionally set the mq.ssl.peer.name value to match the
 * # distinguished name to be received from the MQ Queue Manager.
 * mq.ssl.peer.name = mq.example.com
 * #
 * # ----------
 * # Trust self-signed SSL certificates
 * # ----------
 * # Set this parameter to tell the Java runtime to always trust
 * # self-signed certificates for SSL authentication to the server's
 * # certificate, as opposed to requiring that certificate to be found
 * # in a trust store (see below).
 * # Warning: This option should be used in a test environment only!
 * mq.ssl.trust.self.signed.certs = false
 * 
 * # ------------------------------------------
 * # Truststore
 * # ------------------------------------------
 * #Optional
 * #Location of truststore file
 * mq.ssl.truststore.file = mqTrust.jks
 * # Truststore password
 * mq.ssl.truststore.password = passw0rd
 * # Truststore Type or type of KeyStore database
 * mq.ssl.truststore.type = JKS
 * # Truststore provider
 * mq.ssl.truststore.provider = IBMJCE
 * #Key Management Algorithm used by key and trust managers
 * mq.ssl.truststore.key.management.algorithm = IBMX509
 * #Key Management Provider
 * mq.ssl.truststore.key.management.provider = IBMJSSE2
 * 
 * # ------------------------------------------
 * # Keystore
 * # ------------------------------------------
 * #Optional.  At runtime the below property may not be set.
 * #Truststore location is typically how you configure a client to talk to another server.
 * #If there is a need for the server to authenticate the client it
 * #will request the client to send a certificate which typically resides
 * #in a keystore.
 * #Location of keystore file
 * mq.ssl.keystore.file = mqKey.jks
 * # Keystore password
 * mq.ssl.keystore.password = passw0rd
 * # Keystore Type or type of database
 * mq.ssl.keystore.type = JKS
 * # Keystore provider
 * mq.ssl.keystore.provider = IBMJCE
 * #Key Management Algorithm used by key and trust managers
 * mq.ssl.keystore.key.management.algorithm = IBMX509
 * #Key Management Provider
 * mq.ssl.keystore.key.management.provider = IBMJSSE2
 * </pre></blockquote>
 * </dd>
 * </dl>
 *
 * <dl>
 * <dt>
 * <code>mqMessageCharacterSet</code></dt>
 * <dd>This is the character set identifier to be used for the MQ messages.
 * This property is optional; if not specified, the message character set
 * will default to the queue manager's default character set identifier 
 * (CMQC.MQCCSI_Q_MGR).</dd>
 * </dl>
 *
 * <dl>
 * <dt>
 * <code>mqUseGWASecurityExit</code></dt>
 * <dd>This is a boolean property used to specify indicating whether to use
 * the GWA MQ security exit (GWA Exits jar is required on the classpath).</dd>
 * </dl>
 *
 * <dl>
 * <dt>
 * <code>mqEnableMQExceptionLog</code></dt>
 * <dd>This is a boolean property used to enable logging of MQ exceptions into
 * a TDI log.</dd>
 * </dl>
 *
 * </blockquote>
 *
 * <h3>AddOnly Connector Configuration</h3>
 * <p>
 * The AddOnly connector configuration contains the following properties:</p>
 *
 * <blockquote>
 * <dl>
 * <dt>
 * <code>mqPersistentMessages</code></dt>
 * <dd>This is a boolean property used to specify whether to send MQ messages
 * as persistent messages (MQC.MQPER_PERSISTENT) to the MQ queue or as
 * non-persistent messages. This property is optional; if not specified, all 
 * MQ messages will be sent to the queue as persistent messages.</dd>
 * </dl>
 *
 * <dl>
 * <dt>
 * <code>mqNewMessageIds</code></dt>
 * <dd>This is a boolean property used to specify whether new message IDs
 * should be generated for the MQ messages put to the queue. This property
 * is optional; if not specified, no new message IDs are generated.</dd>
 * </dl>
 * 
 * <dl>
 * <dt>
 * <code>mqNewCorrelationIds</code></dt>
 * <dd>This is a boolean property used to specify whether new correlation
 * IDs should be generated for the MQ messages put to the queue. This property
 * is optional; if not specified, no new correlation IDs are generated.</dd>
 * </dl>
 *
 * <dl>
 * <dt>
 * <code>mqLogicalOrder</code></dt>
 * <dd>This is a boolean property used to specify whether messages are
 * put to the MQ queue in logical order. This property is optional; if not
 * specified, logical order is not used.</dd>
 * </dl>
 *
 * <dl>
 * <dt>
 * <code>mqExpiryTime</code></dt>
 * <dd>This is an integer property used to specify the messages expiry time
 * in minutes. This property is optional; if not specified, all MQ messages
 * put into the queue from this connector will have unlimited expiration.</dd>
 * </dl>
 *
 * </blockquote>
 *
 * <h3>Iterator Connector Configuration</h3>
 * <p>
 * The Iterator connector configuration contains the following properties:</p>
 *
 * <blockquote>
 * <dl>
 * <dt>
 * <code>mqTimeout</code></dt>
 * <dd>This is an integer property used to specify the time to wait for MQ
 * messages in seconds. It is only used if the <code>mqWaitForMessages</code>
 * property is on. This property is optional; if not specified, this connector
 * will wait for MQ message with no time-out.</dd>
 * </dl>
 *
 * <dl>
 * <dt>
 * <code>mqWaitInterval</code></dt>
 * <dd>This is an integer property used to specify the time interval to wait
 * between two checks for MQ messages in seconds. It is only used if
 * the <code>mqWaitForMessages</code> property is on. If not specified,
 * this property defaults to five seconds.</dd>
 * </dl>
 *
 * <dl>
 * <dt>
 * <code>mqConsumeMessages</code></dt>
 * <dd>This is a boolean property used to specify whether the connector should
 * browse or consume MQ messages. This property is optional; if not specified,
 * arriving MQ messages will be browsed.</dd>
 * </dl>
 *
 * <dl>
 * <dt>
 * <code>mqWaitForMessages</code></dt>
 * <dd>This is a boolean property used to specify whether the connector should
 * wait for MQ messages if none are available in the MQ queue. This property
 * is optional; if not specified, this connector will wait for MQ 
 * messages.</dd>
 * </dl>
 *
 * <dl>
 * <dt>
 * <code>mqUseSyncPointCtrl</code></dt>
 * <dd>This is a boolean property used to specify whether MQ message will be
 * under syncpoint control. This property is optional; if not specified, MQ 
 * messages will not be under syncpoint control.</dd>
 * </dl>
 *
 * </blockquote>
 *
 * <h3>TDI Entry Structure</h3>
 * <p>
 * This connector uses text-based structures for TDI entries.</p>
 * <p>
 * For an AddOnly connector, the entries in the configured profile and the
 * MQ messages follow the text-based structure below:</p>
 *
 * <blockquote><pre style="font-size: 9pt;">
 *    &lt;keyword&gt;=&lt;value&gt;, &lt;keyword&gt;=&lt;value&gt;, &lt;keyword&gt;=&lt;value&gt;
 * </pre></blockquote>
 *
 * <p>
 * For an Iterator connector, the entries in the configured profile follow the
 * text-based structure below; if no parser is configured, then the entries to
 * be generated by this connector follow the structure below as well. The MQ
 * messages follow the text-based structure below:</p>
 *
 * <blockquote><pre style="font-size: 9pt;">
 *    completionCode=&lt;value&gt;, reasonCode=&lt;value&gt;, message=&lt;MQ message&gt;
 * </pre></blockquote>
 */


public class GWAMQConnector extends Connector
{


   private static final String connectorName = "IBM GWA WebSphere MQ Connector";

   /** Passive mode */
   private static final boolean DEFAULT_PASSIVE_MODE = false;
   /** Verbosity mode */
   private static final boolean DEFAULT_VERBOSE = false;

   // queue manager:
   private static final String DEFAULT_MQ_HOST = "localhost";
   private static final int DEFAULT_MQ_PORT = 1414;
   private static final boolean DEFAULT_ENABLE_GWA_SECURITY_EXIT = false;
   private static final boolean DEFAULT_ENABLE_MQEXCEPTION_LOGGING = false;

   // AddOnly connector:
   private static final boolean DEFAULT_ENABLE_MESSAGE_PERSISTENCE = true;
   private static final boolean DEFAULT_GENERATE_NEW_MESSAGE_ID = false;
   private static final boolean DEFAULT_GENERATE_NEW_CORRELATION_ID = false;
   private static final boolean DEFAULT_ENABLE_LOGICAL_ORDER = false;
   private static final boolean DEFAULT_ENABLE_SYNCPOINT_CONTROL = false;

   // Iterator connector:
   private static final boolean DEFAULT_WAIT_FOR_MESSAGES = true;
   private static final boolean DEFAULT_BROWSE_MESSAGES = true;
   private static final boolean DEFAULT_ENABLE_MESSAGE_EXPIRY = false;

   /** SSL support */
   private static final boolean DEFAULT_SSL_ENABLED = false;
   private static final boolean DEFAULT_SSL_TRUST_SELFSIGNED_CERTS = false;
   private static final String DEFAULT_SSL_CIPHER_SUITE = "";
   private static final String DEFAULT_SSL_PEER_NAME = "";
   private static final String DEFAULT_SSL_FIPS_REQUIRED = "false";
   private static final String DEFAULT_SSL_KEYSTORE_TYPE = "JKS";
   private static final String DEFAULT_SSL_KEYSTORE_PROVIDER = "IBMJCE";
   private static final String DEFAULT_SSL_KEY_MANAGEMENT_ALGORITHM = "IBMX509";
   private static final String DEFAULT_SSL_KEY_MANAGEMENT_PROVIDER = "IBMJSSE2";

   private static final long DEFAULT_WAIT_INTERVAL = 5000; // five seconds
   private static final int DEFAULT_TIMEOUT = 0; // no timeout
   private static final int DEFAULT_MESSAGE_EXPIRY = -1;

   /** property names */
   // SSL
   private static final String PROP_NAME_MQ_SSL_PEER_NAME = "mq.ssl.peer.name";
   private static final String PROP_NAME_MQ_SSL_TRUST_SELFSIGNED_CERTS = "mq.ssl.trust.self.signed.certs";
   private static final String PROP_NAME_MQ_SSL_FIPS_REQUIRED = "mq.ssl.fips.required";
   private static final String PROP_NAME_MQ_SSL_TRUSTSTORE_TYPE = "mq.ssl.truststore.type";
   private static final String PROP_NAME_MQ_SSL_TRUSTSTORE_PROVIDER = "mq.ssl.truststore.provider";
   private static final String PROP_NAME_MQ_SSL_TRUSTSTORE_FILE = "mq.ssl.truststore.file";
   private static final String PROP_NAME_MQ_SSL_TRUSTSTORE_PASSWORD = "mq.ssl.truststore.password";
   private static final String PROP_NAME_MQ_SSL_TRUSTSTORE_KMGMT_ALGORITHM = "mq.ssl.truststore.key.management.algorithm";
   private static final String PROP_NAME_MQ_SSL_TRUSTSTORE_KMGMT_PROVIDER = "mq.ssl.truststore.key.management.provider";
   private static final String PROP_NAME_MQ_SSL_KEYSTORE_TYPE = "mq.ssl.keystore.type";
   private static final String PROP_NAME_MQ_SSL_KEYSTORE_PROVIDER ="mq.ssl.keystore.provider";
   private static final String PROP_NAME_MQ_SSL_KEYSTORE_FILE = "mq.ssl.keystore.file";
   private static final String PROP_NAME_MQ_SSL_KEYSTORE_PASSWORD = "mq.ssl.keystore.password";
   private static final String PROP_NAME_MQ_SSL_KEYSTORE_KMGMT_ALGORITHM = "mq.ssl.keystore.key.management.algorithm";
   private static final String PROP_NAME_MQ_SSL_KEYSTORE_KMGMT_PROVIDER = "mq.ssl.keystore.key.management.provider";


   /**
    * Creates a new instance of GWAMQConnector
    */
   public GWAMQConnector()
   {
      setName( connectorName );
      setModes( new String[]{"AddOnly","Iterator"} );
   }


   /**
    * Initialize the connector. This will be called each time the connector is
    * used to initiate action within a collaborator.
    *
    * @param  userObj  An object containing information used to initialize
    *                  the connector. It can be any type. An implementation can
    *                  do as it sees fit with it. There are special cases where
    *                  it is sent. For example, if a ForEach statement is used
    *                  in the data interchange, the next iteration index number
    *                  is sent. It is also possible that it will contain state
    *                  information used to restore a connector to a known state.
    *                  This will be implementation dependent.
    *
    * @exception  Exception if there are errors during initialization.
    */
   public void initialize( Object userObj ) throws Exception
   {
      // mode 4 is AddOnly, mode 0 is Iterator
      connectorMode = 4;

      if( (userObj != null) && (userObj instanceof ConnectorMode) ) {
         connectorMode = ((ConnectorMode) userObj).getMode();
      }

      if( hasConfigValue("passiveMode") ) {
         passiveMode = getParam("passiveMode").equalsIgnoreCase("true");
      }

      if( hasConfigValue("verboseOutput") ) {
         verbose = getParam("verboseOutput").equalsIgnoreCase("true");
      }

      // Only modes 4 (AddOnly) and 0 (Iterator) are supported. Every other mode fails before any
      // configuration is read.
      if( connectorMode != 4
          && connectorMode != 0 ) {
         throw new MissingConfigurationException( "GWAMQConnector", "Invalid connector mode" );
      }
      // AddOnly needs a parser because putEntry writes every entry through it. An Iterator can
      // work without a parser and builds its own entries instead.
      if( connectorMode == 4 && !hasParser() ) {
         throw new MissingConfigurationException( "GWAMQConnector", "No parser specified" );
      }

      // read mq Queue Manager Name:  
      mqQManager = getParam( "mqQManager");
      // getParam returning null means the property is absent, which is fatal. A present but blank
      // value is accepted here.
      if( mqQManager == null ) {
         throw new MissingConfigurationException( "GWAMQConnector", "mqQManager" );
      }

      // read mq channel:
      String mqChannel = getParam( "mqChannel" );
      if( mqChannel == null ) {
         throw new MissingConfigurationException( "GWAMQConnector", "mqChannel" );
      }

      // read queue name:
      mqQName = getParam( "mqQName" );
      if( mqQName == null ) {
         throw new MissingConfigurationException( "GWAMQConnector", "mqQName" );
      }

      // read mq Host Name (optional):
      String mqHostName = DEFAULT_MQ_HOST;
      if( hasConfigValue( "mqHostName" ) ) {
         mqHostName = getParam( "mqHostName" );
         // A blank host name falls back to "localhost", the same as when the property is missing.
         if( mqHostName.trim().equals("") ) {
            mqHostName = DEFAULT_MQ_HOST;
         }
      }

      // read mq Port Number (optional):
      int mqPortNumber = DEFAULT_MQ_PORT;
      if( hasConfigValue("mqPortNumber") ) {
         try {
            mqPortNumber = Integer.parseInt( getParam("mqPortNumber"), 10 );
            // Negative ports and non-numeric values fall back to 1414. A port of 0 or a value
            // above 65535 is passed through unchanged.
            mqPortNumber = (mqPortNumber<0 ? DEFAULT_MQ_PORT : mqPortNumber);
         }
         catch( NumberFormatException nfe ) {
            mqPortNumber = DEFAULT_MQ_PORT;
         }
      }

      // read optional user name:
      String mqUserID = "";
      String mqUserPassword = "";
      // Blank user IDs and passwords are kept as empty strings. Later code treats an empty string
      // as "not set".
      if( hasConfigValue("mqUserID") && !getParam("mqUserID").trim().equals("") ) {
         mqUserID = getParam("mqUserID");
      }
      // read optional password:
      if( hasConfigValue("mqUserPassword") && !getParam("mqUserPassword").trim().equals("") ) {
         mqUserPassword = getParam("mqUserPassword");
      }

      // read if SSL is enabled or not:
      boolean isSslEnabled = DEFAULT_SSL_ENABLED;
      if( hasConfigValue("mqSslEnabled") ) {
         isSslEnabled = ( getParam("mqSslEnabled").equalsIgnoreCase("true") );
      }

      KeyStoreFile trustStore = null;
      KeyStoreFile keyStore = null;
      // secSocketCtl collects the settings passed to Crypto.getSSLContext. Each entry is set only
      // when its store or option is in use.
      Properties secSocketCtl = new Properties();
      secSocketCtl.setProperty( "com.ibm.piri.security.debug", ""+debugMode() );
      String sslCipherSuite = DEFAULT_SSL_CIPHER_SUITE;
      String sslPeerName = DEFAULT_SSL_PEER_NAME;
      String isSslFipsRequired = DEFAULT_SSL_FIPS_REQUIRED;
      boolean useKeyStore = false;
      String sslKeyStoreType = DEFAULT_SSL_KEYSTORE_TYPE;
      String sslKeyStoreProvider = DEFAULT_SSL_KEYSTORE_PROVIDER;
      String sslKeyStoreKeyMgmtAlgorithm = DEFAULT_SSL_KEY_MANAGEMENT_ALGORITHM;
      String sslKeyStoreKeyMgmtProvider = DEFAULT_SSL_KEY_MANAGEMENT_PROVIDER;
      String sslKeyStoreFile = "";
      String sslKeyStorePassword = "";
      boolean useTrustStore = false;
      boolean isTrustSelfSignedCerts = DEFAULT_SSL_TRUST_SELFSIGNED_CERTS;
      String sslTrustStoreType = DEFAULT_SSL_KEYSTORE_TYPE;
      String sslTrustStoreProvider = DEFAULT_SSL_KEYSTORE_PROVIDER;
      String sslTrustStoreKeyMgmtAlgorithm = DEFAULT_SSL_KEY_MANAGEMENT_ALGORITHM;
      String sslTrustStoreKeyMgmtProvider = DEFAULT_SSL_KEY_MANAGEMENT_PROVIDER;
      String sslTrustStoreFile = "";
      String sslTrustStorePassword = "";
      if( isSslEnabled ) {
         // SSL is enabled:
         if( hasConfigValue("mqSslCipherSuite") ) {
            // get cipher suite:
            sslCipherSuite = getParam("mqSslCipherSuite");
            if( !sslCipherSuite.trim().equals("") ) {
               // The keyword "none" is turned into an empty string, and an empty suite means no
               // cipher suite property is set on the connection.
               if( sslCipherSuite.equalsIgnoreCase("none") ) {
                  sslCipherSuite = "";
               }
               else {
                  // strip off anything from the first '=' on:
                  int eqsPos;
                  // Only the text before the first '=' is kept, so a cipher suite written with a
                  // trailing "=..." annotation still yields just the suite name.
                  if( (eqsPos = sslCipherSuite.indexOf("=")) != -1 ) {
                     sslCipherSuite = sslCipherSuite.substring(0,eqsPos).trim();
                  }
               }
            }
         }

         if( hasConfigValue("mqSslExtraParmsFile") ) {
            // get extra parms
            //
            // check if the file name is blank:
            String parmFile = getParam("mqSslExtraParmsFile").trim();
            if( parmFile.equals("") ) {
               // no file provided, use defaults
               if( debugMode()   ) logmsg( "Empty/blank SSL parameter file specified" );
            }
            else {
               // load extra parms file:
               if( verbose  ) logmsg( "Loading SSL parameters from file '"+parmFile+"'" );

               Properties sslProps = new Properties();
               // A missing or unreadable parameter file makes initialize fail with an IOException.
               // It does not quietly fall back to the defaults.
               try( FileInputStream parmIn = new FileInputStream(parmFile) ) {
                  sslProps.load( parmIn );
               }
               if( debugMode()   ) logmsg( "SSL parameters loaded: "+sslProps.keySet() );

               if( sslProps.containsKey(PROP_NAME_MQ_SSL_FIPS_REQUIRED) ) {
                  isSslFipsRequired = sslProps.getProperty(PROP_NAME_MQ_SSL_FIPS_REQUIRED);
                  // Any FIPS value other than "true" or "false", ignoring case, is replaced by the
                  // default "false".
                  if(     !(isSslFipsRequired.equalsIgnoreCase("true")
                             || isSslFipsRequired.equalsIgnoreCase("false")) ) {
                     isSslFipsRequired = DEFAULT_SSL_FIPS_REQUIRED;
                  }
               }
               if( sslProps.containsKey(PROP_NAME_MQ_SSL_TRUST_SELFSIGNED_CERTS) ) {
                  isTrustSelfSignedCerts = sslProps.getProperty(PROP_NAME_MQ_SSL_TRUST_SELFSIGNED_CERTS).equalsIgnoreCase("true");
               }
               // The self-signed trust flag is recorded in the socket properties even when the key
               // is absent, in which case it holds the default false.
               secSocketCtl.setProperty( "com.ibm.piri.security.trust.self.signed.certificates"
                                       , ""+isTrustSelfSignedCerts );

               if( sslProps.containsKey(PROP_NAME_MQ_SSL_PEER_NAME) ) {
                  sslPeerName = sslProps.getProperty(PROP_NAME_MQ_SSL_PEER_NAME);
               }

               // create trust store object (if any or if needed):
               if( sslProps.containsKey(PROP_NAME_MQ_SSL_TRUSTSTORE_FILE)
                   && sslProps.containsKey(PROP_NAME_MQ_SSL_TRUSTSTORE_PASSWORD) ) {

                  sslTrustStoreType = sslProps.getProperty( PROP_NAME_MQ_SSL_TRUSTSTORE_TYPE,
                                                            DEFAULT_SSL_KEYSTORE_TYPE );

                  if( sslTrustStoreType.equalsIgnoreCase("JKS")
                      || sslTrustStoreType.equalsIgnoreCase("PKCS12")
                      || sslTrustStoreType.equalsIgnoreCase("KDB") ) {

                     sslTrustStoreFile = sslProps.getProperty(PROP_NAME_MQ_SSL_TRUSTSTORE_FILE);
                     sslTrustStorePassword = sslProps.getProperty(PROP_NAME_MQ_SSL_TRUSTSTORE_PASSWORD);
                     if( sslProps.containsKey(PROP_NAME_MQ_SSL_TRUSTSTORE_PROVIDER) ) {
                        sslTrustStoreProvider = sslProps.getProperty(PROP_NAME_MQ_SSL_TRUSTSTORE_PROVIDER);
                     }
                     if( sslProps.containsKey(PROP_NAME_MQ_SSL_TRUSTSTORE_KMGMT_ALGORITHM) ) {
                        sslTrustStoreKeyMgmtAlgorithm = sslProps.getProperty(PROP_NAME_MQ_SSL_TRUSTSTORE_KMGMT_ALGORITHM);
                     }
                     if( sslProps.containsKey(PROP_NAME_MQ_SSL_TRUSTSTORE_KMGMT_PROVIDER) ) {
                        sslTrustStoreKeyMgmtProvider = sslProps.getProperty(PROP_NAME_MQ_SSL_TRUSTSTORE_KMGMT_PROVIDER);
                     }

                     trustStore = new KeyStoreFile( sslTrustStoreFile
                                                  , sslTrustStorePassword
                                                  , sslTrustStoreType
                                                  , sslTrustStoreProvider );
                     if( debugMode()   ) logmsg( "Trust store file defined: "+trustStore );

                     // now set configuration properties in the connector:
                     secSocketCtl.setProperty( "com.ibm.piri.security.trust.management.algorithm"
                                             , sslTrustStoreKeyMgmtAlgorithm );
                     secSocketCtl.setProperty( "com.ibm.piri.security.trust.management.provider"
                                             , sslTrustStoreKeyMgmtProvider );

                     useTrustStore = true;
                  }
               }
               else {
                  if( debugMode()   ) logmsg( "No trust store file defined" );
               }

               // create key store object (if any or if needed):
               if( sslProps.containsKey(PROP_NAME_MQ_SSL_KEYSTORE_FILE)
                   && sslProps.containsKey(PROP_NAME_MQ_SSL_KEYSTORE_PASSWORD) ) {

                  sslKeyStoreType = sslProps.getProperty( PROP_NAME_MQ_SSL_KEYSTORE_TYPE,
                                                          DEFAULT_SSL_KEYSTORE_TYPE );

                  if( sslKeyStoreType.equalsIgnoreCase("JKS")
                      || sslKeyStoreType.equalsIgnoreCase("PKCS12")
                      || sslKeyStoreType.equalsIgnoreCase("KDB") ) {

                     sslKeyStoreFile = sslProps.getProperty(PROP_NAME_MQ_SSL_KEYSTORE_FILE);
                     sslKeyStorePassword = sslProps.getProperty(PROP_NAME_MQ_SSL_KEYSTORE_PASSWORD);
                     if( sslProps.containsKey(PROP_NAME_MQ_SSL_KEYSTORE_PROVIDER) ) {
                        sslKeyStoreProvider = sslProps.getProperty(PROP_NAME_MQ_SSL_KEYSTORE_PROVIDER);
                     }
                     if( sslProps.containsKey(PROP_NAME_MQ_SSL_KEYSTORE_KMGMT_ALGORITHM) ) {
                        sslKeyStoreKeyMgmtAlgorithm = sslProps.getProperty(PROP_NAME_MQ_SSL_KEYSTORE_KMGMT_ALGORITHM);
                     }
                     if( sslProps.containsKey(PROP_NAME_MQ_SSL_KEYSTORE_KMGMT_PROVIDER) ) {
                        sslKeyStoreKeyMgmtProvider = sslProps.getProperty(PROP_NAME_MQ_SSL_KEYSTORE_KMGMT_PROVIDER);
                     }

                     keyStore = new KeyStoreFile( sslKeyStoreFile
                                                , sslKeyStorePassword
                                                , sslKeyStoreType
                                                , sslKeyStoreProvider );
                     if( debugMode()   ) logmsg( "Key store file defined: "+keyStore );

                     // now set configuration properties in the connector:
                     secSocketCtl.setProperty( "com.ibm.piri.security.key.management.algorithm"
                                             , sslKeyStoreKeyMgmtAlgorithm );
                     secSocketCtl.setProperty( "com.ibm.piri.security.key.management.provider"
                                             , sslKeyStoreKeyMgmtProvider );

                     useKeyStore = true;
                  }
               }
               else {
                  if( debugMode()   ) logmsg( "No key store file defined" );
               }
            }

         }
         else {
            if( debugMode()   ) logmsg( "No SSL parameter file specified" );
         }
      } // end if SSL enabled

      if( hasConfigValue("mqMessageCharacterSet") ) {
         // read the custom character set:
         String characterSet = getParam("mqMessageCharacterSet");
         // Blank and "default" both leave the message character set unchanged.
         if( !(characterSet.trim().equals("")
               || characterSet.equalsIgnoreCase("default")) ) {

            // set custom character set:
            // strip off anything from the first '=' on:
            int eqsPos = characterSet.indexOf("=");
            // With no '=' present, the whole trimmed string is parsed. A value such as
            // "1208=UTF-8" keeps only "1208".
            if( eqsPos == -1 ) {
               eqsPos = characterSet.length();
            }
            try {
               // A parse failure keeps whatever characterSet mqMessage already had, which is the
               // queue manager default unless it was changed before.
               mqMessage.characterSet = Integer.parseInt(characterSet.substring(0,eqsPos).trim());
            } catch( NumberFormatException nfe ) {
               // bad character set specified, just use the default ..
               logmsg( "Invalid character set specified: " + characterSet );
               logmsg( "MQC.MQCCSI_Q_MGR will be used as default character set identifier" );
            }
         }
      }

      // read use GWA security exit (optional)
      boolean useGWASecurityExit = DEFAULT_ENABLE_GWA_SECURITY_EXIT;
      if( hasConfigValue("mqUseGWASecurityExit") ) {
         useGWASecurityExit = ( getParam("mqUseGWASecurityExit").equalsIgnoreCase("true") );
      }

      // read enable MQException logging (optional)
      boolean enableMQException = DEFAULT_ENABLE_MQEXCEPTION_LOGGING;
      if( hasConfigValue("mqEnableMQExceptionLog") ) {
         enableMQException = ( getParam("mqEnableMQExceptionLog").equalsIgnoreCase("true") );
      }

      boolean isPersistentMessages = DEFAULT_ENABLE_MESSAGE_PERSISTENCE;
      boolean isNewMessageId = DEFAULT_GENERATE_NEW_MESSAGE_ID;
      boolean isNewCorrelationId = DEFAULT_GENERATE_NEW_CORRELATION_ID;
      boolean isValidMessageExpirySpecified = DEFAULT_ENABLE_MESSAGE_EXPIRY;
      boolean isLogicalOrder = DEFAULT_ENABLE_LOGICAL_ORDER;
      boolean useSyncpointCtrl = DEFAULT_ENABLE_SYNCPOINT_CONTROL;
      if( connectorMode == 4 ) {
         // AddOnly connector:
         // read message expiry (optional)
         if( hasConfigValue("mqExpiryTime") ) {
            try {
               messageExpiry = Integer.parseInt( getParam("mqExpiryTime"), 10 );
               // Only expiry values of 1 minute or more are applied. 0 means unlimited without a
               // warning, and negative values log a warning and also leave expiry unlimited.
               if( isValidMessageExpirySpecified = (messageExpiry >= 1) ) {
                  // expiry time is received in minutes.
                  // Since 1 minute = 600 expiry "tenths of second",
                  // we calculate the expiry value as follows:
                  messageExpiry *= 600;     // expiry time in "tenths of second"

                  // set the expiry property in the MQ message:
                  mqMessage.expiry = messageExpiry;
               }
               else {
                  if( messageExpiry != 0 ) {
                     logmsg("Invalid message expiry time: "+messageExpiry
                            +" - using CMQC.MQCIH_UNLIMITED_EXPIRATION");
                  }
               }
            } catch( NumberFormatException nfe ) {
               logmsg("Invalid message expiry time: "+getParam("mqExpiryTime")
                      +" - using CMQC.MQCIH_UNLIMITED_EXPIRATION");
            }
         }

         // read optional flags:

         if( hasConfigValue("mqPersistentMessages") ) {
            isPersistentMessages = ( getParam("mqPersistentMessages").equalsIgnoreCase("true") );
         }
         if( hasConfigValue("mqNewMessageIds") ) {
            isNewMessageId = ( getParam("mqNewMessageIds").equalsIgnoreCase("true") );
         }
         if( hasConfigValue("mqNewCorrelationIds") ) {
            isNewCorrelationId = ( getParam("mqNewCorrelationIds").equalsIgnoreCase("true") );
         }
         if( hasConfigValue("mqLogicalOrder") ) {
            isLogicalOrder = ( getParam("mqLogicalOrder").equalsIgnoreCase("true") );
         }

      }
      else {
         // Iterator connector:

         // read timeout:
         if( hasConfigValue("mqTimeout") ) {
            try {
               timeOut = Integer.parseInt( getParam("mqTimeout"), 10 );
               if( timeOut < 0 ) {
                  timeOut = DEFAULT_TIMEOUT;
               }
               else {
                  // Seconds are converted to milliseconds, for example 30 becomes 30000. Negative
                  // values and non-numbers fall back to 0, which means no timeout.
                  timeOut *= 1000;  // timeOut in milliseconds
               }
            } catch( NumberFormatException nfe ) {
               timeOut = DEFAULT_TIMEOUT;
            }
         }

         // read wait interval:
         if( hasConfigValue("mqWaitInterval") ) {
            try {
               waitInterval = Integer.parseInt( getParam("mqWaitInterval"), 10 );
               // Zero and negative intervals fall back to the default of 5000 ms. A positive value
               // is given in seconds, for example 3 becomes 3000 ms.
               if( waitInterval <= 0L ) {
                  waitInterval = DEFAULT_WAIT_INTERVAL;
               }
               else {
                  // multiply by 1000 to convert to milliseconds
                  waitInterval *= 1000;
               }
            } catch( NumberFormatException nfe ) {
               waitInterval = DEFAULT_WAIT_INTERVAL;
            }
         }

         // read optional flags:
         if( hasConfigValue("mqConsumeMessages") ) {
            // The property asks whether to consume, but the field records browsing. Only the exact
            // value "false" (ignoring case) keeps browsing on, and any other value switches to
            // consuming.
            browseMessages = getParam("mqConsumeMessages").equalsIgnoreCase("false");
         }

         if( hasConfigValue("mqWaitForMessages") ) {
            waitForMessages = getParam("mqWaitForMessages").equalsIgnoreCase("true");
         }

         if( hasConfigValue("mqUseSyncPointCtrl") ) {
            useSyncpointCtrl = getParam("mqUseSyncPointCtrl").equalsIgnoreCase("true");
         }

      }

      // print out custom configuration:
      if( verbose ) {
         logmsg( " " );
         logmsg( "GWAMQConnector Version ................... "+getVersion() );
         logmsg( "Passive Mode ............................. "+passiveMode );

         logmsg( "MQ Server ................................ "+mqHostName );
         logmsg( "MQ Port Number ........................... "+mqPortNumber );
         logmsg( "MQ Queue Manager ......................... "+mqQManager );
         logmsg( "MQ Channel ............................... "+mqChannel );
         logmsg( "MQ Queue Name ............................ "+mqQName );

         if( !mqUserID.equals("") ) {
            logmsg( "MQ User ID ............................... "+mqUserID );
         }
         if( !mqUserPassword.equals("") ) {
            logmsg( "MQ User Password ......................... ********" );
         }

         logmsg( "Send/Receive messages over SSL ........... "+isSslEnabled );

         if( isSslEnabled ) {
            logmsg( "SSL Cipher Suite ......................... "+sslCipherSuite );
            logmsg( "SSL FIPS Required ........................ "+isSslFipsRequired );
            logmsg( "Always Trust Server Certificate .......... "+isTrustSelfSignedCerts );
            if( !sslPeerName.equals("") ) {
               logmsg( "SSL Peer Name ............................ "+sslPeerName );
            }
            if( useTrustStore ) {
               logmsg( "SSL TrustStore Type ...................... "+sslTrustStoreType );
               logmsg( "SSL TrustStore Provider .................. "+sslTrustStoreProvider );
               logmsg( "SSL TrustStore Key Management Algorithm .. "+sslTrustStoreKeyMgmtAlgorithm );
               logmsg( "SSL TrustStore Key Management Provider ... "+sslTrustStoreKeyMgmtProvider );
               logmsg( "SSL TrustStore File ...................... "+sslTrustStoreFile );
            }
            else {
               logmsg( "SSL TrustStore File ...................... JVM default" );
            }

            if( useKeyStore ) {
               logmsg( "SSL KeyStore Type ........................ "+sslKeyStoreType );
               logmsg( "SSL KeyStore Provider .................... "+sslKeyStoreProvider );
               logmsg( "SSL KeyStore Key Management Algorithm .... "+sslKeyStoreKeyMgmtAlgorithm );
               logmsg( "SSL KeyStore Key Management Provider ..... "+sslKeyStoreKeyMgmtProvider );
               logmsg( "SSL KeyStore File ........................ "+sslKeyStoreFile );
            }
            else {
               logmsg( "SSL KeyStore File ........................ JVM default" );
            }
         }

         logmsg( "Message Character Set Identifier ......... "+mqMessage.characterSet );

         if( connectorMode == 4 ) {
            // AddOnly connector:
            logmsg( "Send Persistent Messages ................. "+isPersistentMessages );
            logmsg( "Send Messages with New Message IDs ....... "+isNewMessageId );
            logmsg( "Send Messages with New Correlation IDs ... "+isNewCorrelationId );
            logmsg( "Send Messages/Segments in Logical Order .. "+isLogicalOrder );
            logmsg( "Send Messages with Expiry Time ........... "+isValidMessageExpirySpecified
                    +(isValidMessageExpirySpecified?" ["+(messageExpiry/600)+" minute(s)]":"") );

         }
         else {
            // Iterator connector:
            logmsg( "Browse Messages .......................... "+browseMessages );
            logmsg( "Get Messages Under Syncpoint Control ..... "+useSyncpointCtrl );
            logmsg( "Wait for Messages ........................ "+waitForMessages );
            if( waitForMessages ) {
               logmsg( "Wait Interval ............................ "+waitInterval+" ms" );
            }
            logmsg( "Timeout .................................. "+timeOut+" ms" );
         }

         logmsg( "Use GWA Security Exit .................... "+useGWASecurityExit );
         logmsg( "Enable MQException Logging ............... "+enableMQException );
         logmsg( " " );
      }

      // Passive mode reads and logs all configuration but never connects. Every later operation
      // then returns null or does nothing.
      if( !passiveMode ) {
         // not passive, so connect to the queue manager and set all things up:

         // create queue manager properties object:
         Hashtable<java.lang.String, java.lang.Object> mqProps = new Hashtable<java.lang.String, java.lang.Object>();

         mqProps.put( MQConstants.CHANNEL_PROPERTY, mqChannel );
         mqProps.put( MQConstants.HOST_NAME_PROPERTY, mqHostName );
         mqProps.put( MQConstants.PORT_PROPERTY, new Integer( mqPortNumber ) );

         // user ID and password are passed only when set;
         // MQCSP authentication is used when a password has been set:
         boolean useMQCSPAuth = false;
         if( useMQCSPAuth = !mqUserID.equals("") ) {
            mqProps.put( MQConstants.USER_ID_PROPERTY, mqUserID );
         }
         if( useMQCSPAuth = !mqUserPassword.equals("") ) {
            mqProps.put( MQConstants.PASSWORD_PROPERTY, mqUserPassword );
         }

         mqProps.put( "Use MQCSP authentication", useMQCSPAuth );
         mqProps.put( MQConstants.TRANSPORT_PROPERTY, MQConstants.TRANSPORT_MQSERIES );  //MQSeries

         if( isSslEnabled ) {

            // initialize secure socket factory and parameters:
            if( useTrustStore || useKeyStore || isTrustSelfSignedCerts ) {

               if( debugMode()   ) logmsg( "Creating SSL context.." );
               if( debugMode()   ) logmsg( "Using trust store file: "+trustStore );
               if( debugMode()   ) logmsg( "Using key store file: "+keyStore );
               if( debugMode()   ) logmsg( "Using secure socket properties: "+secSocketCtl );
               // trustStore or keyStore may be null here, when only one store or only self-signed
               // trust was configured. secSocketCtl carries the debug flag, the self-signed trust
               // flag and the key management settings collected while reading the parameter file.
               SSLContext ctx = Crypto.getSSLContext(trustStore, keyStore, secSocketCtl);

               if( debugMode()   ) logmsg( "Setting MQ SSL socket factory.." );
               mqProps.put( MQConstants.SSL_SOCKET_FACTORY_PROPERTY, ctx.getSocketFactory() );
            }

            if( !sslCipherSuite.equals("") ) {
               // set mq ssl cipher suite
               if( debugMode()   ) logmsg( "Setting MQ SSL cipher suite property.." );
               mqProps.put( MQConstants.SSL_CIPHER_SUITE_PROPERTY, sslCipherSuite );
            }
            if( !sslPeerName.equals("") ) {
               // set mq ssl peer name
               if( debugMode()   ) logmsg( "Setting MQ SSL peer name property.." );
               mqProps.put( MQConstants.SSL_PEER_NAME_PROPERTY, sslPeerName );
            }
            // Boolean.valueOf yields true only for "true", ignoring case. The FIPS value was
            // already limited above to "true" or "false", with any other value replaced by the
            // default.
            mqProps.put( MQConstants.SSL_FIPS_REQUIRED_PROPERTY, Boolean.valueOf(isSslFipsRequired) );
         }

         if( useGWASecurityExit ) {
            // set GWAMQSecurityExit:
            mqProps.put( "channelSecurityExit", new SecurityExit() );
         }

         // MQException.log is static. The setting chosen here therefore applies to MQ exceptions
         // raised by every connector instance in the same JVM, and the last initialize call wins.
         if( enableMQException ) {
            // enable MQException logging via the GWA Logging API:
            MQException.log = new MQException2TDILog( getLog() );
         }
         else {
            MQException.log = null;
         }

         // mqMessage is reused across calls and across reconnect. It is cleared here so that no
         // bytes remain from an earlier session.
         if( mqMessage != null ) {
            // clear MQ Message:
            if( verbose  ) logmsg( "Clearing MQ message buffer" );
            try {
               mqMessage.clearMessage();
            }
            catch( IOException ioe ) {
               // ignored
            }
         }

         // now connect to queue manager:
         if( verbose  ) logmsg( "Connecting to the queue manager '"+mqQManager
                                +"' on '"+mqHostName+":"+mqPortNumber+"'.." );

         // The stack traces of connect or open failures go through this writer into the TDI log.
         // The writer is closed on every path out of the queue-open block.
         PrintWriter idiLog = new PrintWriter( new MQException2TDILog( getLog() ) );

         try {
            // All connection settings are carried in mqProps, which is built above: channel, host,
            // port, credentials, transport, SSL and the security exit. Connection failures are
            // written to the TDI log before the exception is rethrown.
            qMgr = new MQQueueManager( mqQManager, mqProps );
         }
         catch( MQException mqex ) {
            // The cause is printed separately because MQ connection failures often wrap the
            // underlying socket or SSL exception, which carries the real reason.
            mqex.printStackTrace( idiLog );
            if( mqex.getCause() != null ) {
               mqex.getCause().printStackTrace( idiLog );
            }

            idiLog.close();

            throw( mqex );
         }

         int mqOpenOpts;

         if( connectorMode == 4 ) {
            // AddOnly connector
            mqOpenOpts = MQConstants.MQOO_OUTPUT;
            if( verbose  ) logmsg( "MQ open options: MQOO_OUTPUT" );

         }
         else {
            // Iterator connector
            mqOpenOpts = MQConstants.MQOO_INPUT_SHARED;
            if( verbose  ) logmsg( "MQ open options: MQOO_INPUT_SHARED" );

            // MQOO_BROWSE is required on the open; without it the BROWSE_FIRST and BROWSE_NEXT
            // gets would fail. MQOO_INPUT_SHARED stays set so that consumeCurrentMessage can still
            // remove messages.
            if( browseMessages ) {
               // browse messages:
               mqOpenOpts |= MQConstants.MQOO_BROWSE;
               if( verbose  ) logmsg( "MQ open options: MQOO_BROWSE" );
            }
         }

         // finish with MQOO_FAIL_IF_QUIESCING:
         mqOpenOpts |= MQConstants.MQOO_FAIL_IF_QUIESCING;
         if( verbose  ) logmsg( "MQ open options: MQOO_FAIL_IF_QUIESCING" );

         // now, open the queue:
         if( verbose  ) logmsg( "Opening the queue '"+mqQName+"'.." );

         // AddOnly connector (MQOO_OUTPUT) or Iterator connector (other options):
         try {
            // The queue manager name is passed as the object queue manager. The queue is therefore
            // resolved on the connected queue manager, and the open options decide put versus
            // get/browse.
            queue = qMgr.accessQueue( mqQName, mqOpenOpts, mqQManager, null, null );
         }
         catch( MQException mqex ) {
            if( verbose  ) logmsg( "Exception caught when opening queue '"+mqQName+"':" );

            // log the exception:
            mqex.printStackTrace( idiLog );
            if( mqex.getCause() != null ) {
               mqex.getCause().printStackTrace( idiLog );
            }

            // close the idiLog:
            idiLog.close();

            // throw the MQ exception:
            throw( mqex );
         }
         finally {
            // close the idiLog:
            idiLog.close();
            idiLog = null;
         }

         // initialize message and message options:
         if( verbose )   logmsg( "Setting queue and message options.." );

         if( connectorMode == 0 ) {
            // iterator mode; the options are set anew so a reconnect browses from the first message:
            initialBrowsing = true;
            if( waitForMessages ) {
               // set wait option
               mqGetMsgOpts.options = MQConstants.MQGMO_WAIT;
               // The cast is safe for normal values. waitInterval is an interval in milliseconds,
               // for example 5000 for the default of five seconds.
               mqGetMsgOpts.waitInterval = (int) waitInterval;
            }
            else {
               mqGetMsgOpts.options = MQConstants.MQGMO_NO_WAIT;
            }

            mqGetMsgOpts.options |= MQConstants.MQGMO_FAIL_IF_QUIESCING;

            // remember the options without browse/syncpoint flags, used to move the browse cursor later:
            saveMqGetMsgOpts = mqGetMsgOpts.options;

            // Browsing takes precedence. When mqConsumeMessages is false, the syncpoint setting is
            // not applied to the get options at all.
            if( browseMessages ) {
               // browse messages:
               mqGetMsgOpts.options |= MQConstants.MQGMO_BROWSE_FIRST;
            }
            else if( useSyncpointCtrl ) {
               // set message syncpoint:
               mqGetMsgOpts.options |= MQConstants.MQGMO_SYNCPOINT;
            }
            else {
               // set no-syncpoint:
               mqGetMsgOpts.options |= MQConstants.MQGMO_NO_SYNCPOINT;
            }

         }
         else {
            // addonly mode:
            mqPutMsgOpts.options |= MQConstants.MQPMO_FAIL_IF_QUIESCING;

            // Persistence is set only when enabled. When disabled, the MQMessage keeps its own
            // default persistence instead of being forced to non-persistent.
            if( isPersistentMessages ) {
               // set message persistence:
               mqMessage.persistence = MQConstants.MQPER_PERSISTENT;
            }

            if( isNewMessageId ) {
               // set new message identifier:
               mqPutMsgOpts.options |= MQConstants.MQPMO_NEW_MSG_ID;
            }

            if( isNewCorrelationId ) {
               // set new correlation identifier:
               mqPutMsgOpts.options |= MQConstants.MQPMO_NEW_CORREL_ID;
            }

            if( isLogicalOrder ) {
               // set new logical order:
               mqPutMsgOpts.options |= MQConstants.MQPMO_LOGICAL_ORDER;
            }
         }

         // set message format:
         mqMessage.format = MQConstants.MQFMT_STRING;
      }
      else {
         // passive call:
         logmsg( "Running in passive mode; no MQ connection has been established" );

         if( connectorMode == 4 ) {
            logmsg( "No message will actually be sent to the specified queue" );
         }
         else if( connectorMode == 0 ) {
            logmsg( "No message will be actually retrieved from the specified queue" );
         }

         logmsg( " " );
      }
   }


   /**
    * Terminate the connector. This will be called as necessary at the end of
    * usage by the data interchange. It should free any resources used. It will
    * not be called until it is actually going to be destroyed.
    */
   @Override
   public void terminate()
   {
      // Resources are released in order: message buffer, then queue, then queue manager, because a
      // queue must be closed before its manager disconnects. Each step logs its error and
      // continues, so one failure does not block the rest.
      if( !passiveMode ) {
         if( mqMessage != null ) {
            if( verbose  ) logmsg( "Clearing MQ message buffer" );
            try {
               mqMessage.clearMessage();
            }
            catch( IOException ioe ) {
               // print out the exception:
               logmsg( ioe.getMessage() );
            }
         }

         if( queue != null ) {
            if( verbose  ) logmsg( "Closing the queue '"+mqQName+"'" );
            try {
               queue.close();
            }
            catch( MQException mqe ) {
               // print out the exception:
               logmsg( mqe.getMessage() );
            }
         }

         if( qMgr != null ) {
            if( verbose  ) logmsg( "Disconnecting from the queue manager '"+mqQManager+"'" );
            try {
               qMgr.disconnect();
            }
            catch( MQException mqe ) {
               // print out the exception:
               logmsg( mqe.getMessage() );
            }
         }
      }

      // call superclass terminator
      try {
         // The superclass terminate is always called, even in passive mode, and its exceptions are
         // swallowed so that termination never throws.
         super.terminate();
      }
      catch( Exception e ) {
         // exceptions are ignored during termination
      }
   }


   /**
    * Reset the character set identifier used in MQ messages.
    *
    * @param characterSet The character set identifier to be used in all MQ 
    *                     messages until reset to a different value.
    */
   public void setMessageCharacterSet( int characterSet )
   {
      // Values of 0 or below are ignored, as are all calls in passive mode, so the current
      // character set is kept.
      if( !passiveMode && characterSet > 0 ) {
         mqMessage.characterSet = characterSet;
      }
   }


   /**
    * Retrieve the current character set identifier used for MQ messages.
    *
    * @return The current character set identifier used for MQ messages.
    */
   public int getMessageCharacterSet()
   {
      return mqMessage.characterSet;
   }


   /**
    * Get the next entry set from an external source.
    *
    * @return  A valid entry set or null if no more entries.
    *
    * @exception  Exception if there are errors during processing.
    */
   public Entry getNextEntry() throws Exception
   {
      // In passive mode no queue is open (queue and qMgr stay null), so every MQ call is skipped.
      if( !passiveMode ) {
         // not passive mode:
         boolean flipFlop = true;
         long time = System.currentTimeMillis();

         // The loop ends only by returning an entry, returning null (after a timeout or when
         // waitForMessages is off), or throwing an exception.
         while( true ) {
            try {
               // initialize message:
               // get msg
               mqMessage.clearMessage();
               // must create a new msgId for the next MQ message
               mqMessage.correlationId = MQConstants.MQCI_NONE;
               mqMessage.messageId = MQConstants.MQMI_NONE;

               // get mq message
               queue.get( mqMessage, mqGetMsgOpts );

               // read mq message string:
               String message = readMqMessage(mqMessage);

               // This runs only after a message has actually arrived. A MQRC_NO_MSG_AVAILABLE
               // exception leaves BROWSE_FIRST in place, so the next attempt still starts from the
               // head of the queue.
               if( browseMessages && initialBrowsing ) {
                  // continue browsing with the next message:
                  initialBrowsing = false;
                  // The first successful browse used MQGMO_BROWSE_FIRST. Every later get must use
                  // MQGMO_BROWSE_NEXT, built from the saved options, so the cursor moves forward
                  // instead of returning the same first message again.
                  mqGetMsgOpts.options = saveMqGetMsgOpts | MQConstants.MQGMO_BROWSE_NEXT;
               }

               if( hasParser() ) {
                  // keyword profile is configured:
                  initParser( message, null );
                  return( getParser().readEntry() );
               }
               else {
                  // no keyword profile, so return IDI generated entry:
                  Entry entry = new Entry();
                  entry.setAttribute( "completionCode", new Integer(0) );
                  entry.setAttribute( "reasonCode", new Integer(0) );
                  entry.setAttribute( "message", message );
                  return entry;
               }
            }
            catch( MQException mqe ) {
               // Only "no message available" is treated as a normal wait condition. Any other MQ
               // reason code is rethrown to the caller as a new MQException with the same
               // completion code, reason code and source.
               if( mqe.reasonCode == MQException.MQRC_NO_MSG_AVAILABLE ) {
                  if( waitForMessages ) {
                     // flipFlop alternates between two passes. One pass sleeps for waitInterval.
                     // The next checks the elapsed time against timeOut. This gives a timeout
                     // check on every second empty get.
                     if( flipFlop ) {
                        if( debugMode()   ) logmsg( "Snoozing for "+waitInterval+" ms.." );
                        // Both values are in milliseconds at this point. For example,
                        // mqWaitInterval=5 and mqTimeout=30 give 5000 <= 30000, so the thread
                        // sleeps.
                        if( waitInterval <= timeOut ) {
                           // sleep only if the interval fits within the timeout:
                           Thread.sleep( waitInterval );
                        }
                        flipFlop = false;
                     }
                     else {
                        // A timeOut of 0 means no limit, so the loop only returns null on timeout
                        // when timeOut is nonzero. The elapsed time is measured from the start of
                        // this getNextEntry call, not from the last empty get.
                        if( ((System.currentTimeMillis()-time)>timeOut) && (timeOut != 0) ) {
                           // return null
                           if( debugMode()   ) logmsg( "Timed out in "+timeOut+" ms; exiting.." );
                           return null;
                        }
                        flipFlop = true;
                     }
                  }
                  else {
                     // no wait for messages - return null
                     if( verbose  ) logmsg( "No message available and wait-for-messages is off; exiting.." );
                     // When waitForMessages is off, the get used MQGMO_NO_WAIT. An empty queue
                     // therefore ends the iteration at once with null.
                     return null;
                  }
               }
               else {
                  // mq error:
                  if( verbose  ) logmsg( "An unexpected exception caught: "+mqe.getMessage() );
                  throw new MQException( mqe.completionCode, mqe.reasonCode, mqe.exceptionSource );
               }
            }
         } // end while
      }
      else {
         // in passive mode, so return null:
         if( debugMode()   ) logmsg( "Running in passive mode; no entry returned" );
         return null;
      }
   }


   /**
    * Consume the current MQ message. This method returns the entry for the
    * current message and consumes it from the MQ queue. This method can 
    * be called only when in iterator mode
    * and only in "browse messages" mode ("mqConsumeMessages = false").
    *
    * @return  A valid entry set or null if no more entries.
    *
    * @exception  Exception if there are errors during processing.
    */
   public Entry consumeCurrentMessage() throws Exception
   {
      if( !passiveMode ) {
         // not passive mode:
         if( connectorMode != 0 ) {
            // not in iterator mode:
            throw new UnsupportedOperation(
               "consumeCurrentMessage() can be called only in Iterator mode" );
         }
         if( !browseMessages ) {
            // not in browse mode:
            throw new UnsupportedOperation(
               "consumeCurrentMessage() can be called only in browse-only mode" );
         }

         // clear browse option:
         mqGetMsgOpts.options = MQConstants.MQGMO_MSG_UNDER_CURSOR;

         // get current MQ message without resetting the cursor:
         queue.get( mqMessage, mqGetMsgOpts );

         // read mq message string:
         String message = readMqMessage(mqMessage);

         // reset browse option:
         mqGetMsgOpts.options = saveMqGetMsgOpts | MQConstants.MQGMO_BROWSE_NEXT;

         // return entry:
         if( hasParser() ) {
            // keyword profile is configured:
            initParser( message, null );
            return( getParser().readEntry() );
         }
         else {
            // no keyword profile, so return IDI generated entry:
            Entry entry = new Entry();
            entry.setAttribute( "completionCode", new Integer(0) );
            entry.setAttribute( "reasonCode", new Integer(0) );
            entry.setAttribute( "message", message );
            return entry;
         }
      }
      else {
         // in passive mode, so return null:
         if( debugMode()   ) logmsg( "Running in passive mode; no entry consumed" );
         return null;
      }
   }


   /**
    * Send a data model entry to the target collaborator.
    * 
    * @param  entry  The data model entry to be sent to the target
    *                collaborator.
    * 
    * @exception  Exception if there are errors during processing.
    */
   public void putEntry( Entry entry ) throws Exception
   {
      if( !passiveMode ) {
         // in not passive mode:
         StringWriter sw = new StringWriter();
         // The parser writes the entry into sw. It must be closed before the buffer is read so
         // that all formatted text has been flushed into the string.
         initParser( null, sw );
         getParser().writeEntry( entry );
         getParser().closeParser();

         sw.close();
         // The text is encoded using mqMessage.characterSet, either the configured character set
         // or the queue manager default.
         mqMessage.writeString(sw.toString());
         sw = null;

         // put mq Message:
         queue.put( mqMessage, mqPutMsgOpts );
         // Each put is committed on its own, so every entry becomes visible on the queue as soon
         // as putEntry returns.
         qMgr.commit();

         // clear mq Message:
         mqMessage.clearMessage();
      }
      else {
         // in passive mode, do not send anything:
         if( debugMode()   ) logmsg( "Running in passive mode; no entry sent" );
      }
   }


   /**
    * Return a boolean indicating whether this connector supports checkpoint
    * restart.
    *
    * @param  mode  The connector mode.
    *
    * @return Always true.
    */
   public boolean isCheckpointRestartEnabled( int mode )
   {
      // Restart support is reported as available, but no position is saved.
      // getCheckpointInformation returns an empty entry and prepareForRestart does nothing.
      return true;
   }


   /**
    * Gets information about the connector that is to be saved during a
    * checkpoint.
    *
    * @return  An empty entry object; no connector information is recorded.
    *
    * @exception  Exception if an error occurs during checkpoint processing.
    */
   public Entry getCheckpointInformation() throws Exception
   {
      return new Entry();
   }


   /**
    * Prepares the connector for a checkpoint restart. Nothing is done.
    *
    * @param  state   The AssemblyLine state.
    * @param  entry   An entry created by one of the other connectors, or null.
    * @param  count   Not used.
    *
    * @exception  Exception if an error occurs during checkpoint processing.
    */
   public void prepareForRestart( ALState state, Entry entry, int count )
      throws Exception
   {
   }


   /**
    * Reopens the connection to the MQ queue manager.
    *
    * @exception  Exception  If a failure occurs while reopening the connection.
    */
   public void reconnect() throws Exception
   {
      // close and re-open the connection to the queue manager:
      terminate();
      // The same mode is passed back so that initialize re-reads the configuration and reopens the
      // queue in the mode used before.
      initialize( new ConnectorMode(connectorMode) );
   }


   /**
    * Returns the connector mode. If the connector mode was not properly
    * initialized the connector mode will be returned as AddOnly (4).
    *
    * @return  The connector mode.
    */
   public int getConnectorMode()
   {
      return connectorMode;
   }


   /**
    * Returns the version number of the connector.
    *
    * @return  The version number of the connector.
    */
   public String getVersion()
   {
      return "1.9.5.0.2018-01-06";
   }

   /**
    * Helper method which reads the content of the MQ Message buffer and appends
    * all the strings in it to a StringBuffer.
    *
    * @param mqm The MQ Message object.
    *
    * @return The entire content of the MQ message appended to a StringBuffer.
    *         If an io exception occurs during reading, then any chunks read
    *         until the exception occurs will be added to the buffer.
    */
   private String readMqMessage(MQMessage mqm)
   {
       StringBuffer sb = new StringBuffer();

       if ( mqm != null ) {
           try {
               String line;
               // Reading stops at the first empty line or at the end of the data. The lines are
               // joined without separators, so a body "a\nb" yields "ab".
               while( (line = mqm.readLine()) != null ) {
                   if( !"".equals(line) ) {
                       sb.append(line);
                   } else {
                       break;
                   }
               }
           }
           catch( IOException ioe ) {
               // keep what has been read so far
           }
       }

       return sb.toString();
   }

   // private instance fields

   private boolean passiveMode = DEFAULT_PASSIVE_MODE;

   private boolean verbose = DEFAULT_VERBOSE;

   /** browsing indicator */
   private boolean initialBrowsing = true;

   /** The connector mode: 4 (AddOnly) or 0 (Iterator).
    * The default is 4, the AddOnly mode. */
   private int connectorMode = 4;

   /** The queue manager used with this connector: */
   private String mqQManager;
   /** The name of the queue that this iterator interrogates: */
   private String mqQName;

   private boolean waitForMessages = DEFAULT_WAIT_FOR_MESSAGES;
   /** The period of time in milliseconds to wait before checking on the queue,
    * when waitForMessages is on. The default of 5000 is five seconds. */
   private long waitInterval = DEFAULT_WAIT_INTERVAL;

   /** The period of time in milliseconds to wait total before giving up: */
   private int timeOut = DEFAULT_TIMEOUT;

   /** Used in AddOnly connectors after the value of mqExpiryTime is parsed. */
   private int messageExpiry = DEFAULT_MESSAGE_EXPIRY;

   /** GWAMQConnector iterator options: */
   private boolean browseMessages = DEFAULT_BROWSE_MESSAGES;


   // MQ queue manager:
   private MQQueueManager qMgr = null;
   private MQQueue queue = null;

   // MQ message and message options:
   private MQMessage mqMessage = new MQMessage();
   private MQPutMessageOptions mqPutMsgOpts = new MQPutMessageOptions();
   private MQGetMessageOptions mqGetMsgOpts = new MQGetMessageOptions();

   // get message options without the browse/syncpoint flags, used to move the browse cursor
   private int saveMqGetMsgOpts = -1;

} // end class GWAMQConnector
