package com.ibm.piri.util.ldap;

/**
 * JndiProperty defines constants which can be used in the environment of a
 * Context or DirContext when setting properties to be used in obtaining a Context.
 * Using these constants helps prevent programming errors caused by misspelled
 * property names.
 *
 * @see GenericLdapUtils
 */
public class JndiProperty {

	/**
	 * Property used to treat the named LDAP attributes as having a binary syntax.
	 * A single LDAP attribute name or a list of attribute names separated by one
	 * or more spaces can be used as the property value.
	 * <br><br>
	 * GenericLdapUtils reads this system property only when the system property
	 * <code>com.ibm.piri.util.ldap.attributes.binary</code> is not set.
	 *
	 * @see GenericLdapUtils#LDAP_ATTRIBUTES_BINARY
	 */
	public static final String LDAP_ATTRIBUTES_BINARY =
	    "java.naming.ldap.attributes.binary";

	/** Property for the request controls to use when connecting to the LDAP server. */
	public static final String LDAP_CONTROL_CONNECT =
		"java.naming.ldap.control.connect";

	/** LDAP Delete Old RDN property */
	public static final String LDAP_DELETERDN =
		"java.naming.ldap.deleteRDN";
	
	/**
	 * LDAP types only property; prevents transfer of attribute values when
	 * doing searches for both attributes and attribute values.
	 * Valid values are "true" or "false".
	 */
	public static final String LDAP_TYPESONLY =
		"java.naming.ldap.typesOnly";
	
	/** Java property for LDAP Version */
	public static final String LDAP_VERSION = "java.naming.ldap.version";
	
	/** LDAP Deref Aliases property */
	public static final String LDAP_DEREFALIASES =
		"java.naming.ldap.derefAliases";
	
	/** LDAP Referral Separator property */
	public static final String LDAP_REF_SEPARATOR =
		"java.naming.ldap.ref.separator";
	
	/** LDAP Referral Limit property (number of referral hops to follow) */
	public static final String LDAP_REFERRAL_LIMIT =
		"java.naming.ldap.referral.limit";
	
	/** LDAP Referral Bind property */
	public static final String LDAP_REFERRAL_BIND =
		"java.naming.ldap.referral.bind";

	/**
	 * LDAP factory socket property, naming the socket factory class used to create
	 * connections, for example SSL encrypted socket connections.
	 */
	public static final String LDAP_FACTORY_SOCKET =
		"java.naming.ldap.factory.socket";

	/** SSL keyring property */
	public static final String SECURITY_SSL_KEYRING =
	    "java.naming.security.ssl.keyring";

	/** SSL authentication property */
	public static final String SECURITY_SSL_AUTHENTICATION =
	    "java.naming.security.ssl.authentication";

	/** SSL ciphers property */
	public static final String SECURITY_SSL_CIPHERS =
	    "java.naming.security.ssl.ciphers";

	/** LDAP authorization identity (used for proxied authorization) */
	public static final String AUTHORIZATION_IDENTITY =
	    "java.naming.authorization.identity";
	
	/** SASL property */
	public static final String SECURITY_SASL = "java.naming.security.sasl";

	/** SASL mode property */
	public static final String SECURITY_SASL_MODE = "java.naming.sasl.mode";

	/** SASL authorization id property */
	public static final String SECURITY_SASL_AUTHORIZATIONID =
		"java.naming.security.sasl.authorizationId";

	/** Authentication realm (domain) for SASL authentication */
	public static final String SECURITY_SASL_REALM =
		"java.naming.security.sasl.realm";

	/**
	 * SASL callback handler
	 *
	 * @see javax.security.auth.callback.CallbackHandler
	 */
	public static final String SECURITY_SASL_CALLBACK =
		"java.naming.security.sasl.callback";

	/**
	 * SASL quality of protection preference list. Valid values are "auth", "auth-int",
	 * and "auth-conf", comma delimited. See "javax.security.sasl.qop" in the Javadoc
	 * for "javax.security.sasl".
	 */
	public static final String SECURITY_SASL_QOP =
		"javax.security.sasl.qop";

	/**
	 * SASL cipher strength preference list. Valid values are "high", "medium", and
	 * "low", comma delimited. See "javax.security.sasl.strength" in the Javadoc for
	 * "javax.security.sasl".
	 */
	public static final String SECURITY_SASL_STRENGTH =
		"javax.security.sasl.strength";

	/** Maximum receive buffer size to use for SASL communication with the LDAP server. */
	public static final String SECURITY_SASL_MAXBUFFER =
		"javax.security.sasl.maxbuffer";

	/** SASL server authentication preference. Valid values are "true" and "false". */
	public static final String SECURITY_SASL_SERVER_AUTHENTICATION =
		"javax.security.sasl.server.authentication";

	/**
	 * SASL policy for mechanisms that implement forward secrecy between sessions.
	 * Valid values are "true" and "false".
	 */
	public static final String SECURITY_SASL_POLICY_FORWARD =
		"javax.security.sasl.policy.forward";

	/**
	 * SASL policy for mechanisms that pass client credentials. Valid values are
	 * "true" and "false".
	 */
	public static final String SECURITY_SASL_POLICY_CREDENTIALS =
		"javax.security.sasl.policy.credentials";

	/** 
	 * SASL policy excluding mechanisms susceptible to simple plain passive attacks.
	 * Valid values are "true" and "false".
	 */
	public static final String SECURITY_SASL_POLICY_NOPLAINTEXT =
		"javax.security.sasl.policy.noplaintext";

	/**
	 * SASL policy excluding mechanisms susceptible to active (non-dictionary) attacks.
	 * Valid values are "true" and "false".
	 */
	public static final String SECURITY_SASL_POLICY_NOACTIVE =
		"javax.security.sasl.policy.noactive";

	/**
	 * SASL policy excluding mechanisms susceptible to passive dictionary attacks.
	 * Valid values are "true" and "false".
	 */
	public static final String SECURITY_SASL_POLICY_NODICTIONARY =
		"javax.security.sasl.policy.nodictionary";

	/**
	 * SASL policy excluding mechanisms that accept anonymous login. Valid values are
	 * "true" and "false".
	 */
	public static final String SECURITY_SASL_POLICY_NOANONYMOUS =
		"javax.security.sasl.policy.noanonymous";
	
	/**
	 * Sun property for connect timeout property used for creating a socket
	 * connection to the server (does not include any LDAP bind time). The value
	 * string must be an integer representing the number of milliseconds.
	 */
	public static final String SUN_LDAP_CONNECT_TIMEOUT =
		"com.sun.jndi.ldap.connect.timeout";

	/** Sun connect pooling flag property */
	public static final String SUN_LDAP_CONNECT_POOL =
		"com.sun.jndi.ldap.connect.pool";

	/** Sun connection pooling authentication value property */
	public static final String SUN_LDAP_CONNECT_POOL_AUTHENTICATION =
		"com.sun.jndi.ldap.connect.pool.authentication";

	/** Sun connection pool debugging property */
	public static final String SUN_LDAP_CONNECT_POOL_DEBUG =
		"com.sun.jndi.ldap.connect.pool.debug";

	/** Sun connection pooling pool size initialization property */
	public static final String SUN_LDAP_CONNECT_POOL_INITSIZE =
		"com.sun.jndi.ldap.connect.pool.initsize";

	/** Sun connection pooling pool maximum size property */
	public static final String SUN_LDAP_CONNECT_POOL_MAXSIZE =
		"com.sun.jndi.ldap.connect.pool.maxsize";

	/** Sun connection pooling preferred size property */
	public static final String SUN_LDAP_CONNECT_POOL_PREFSIZE =
		"com.sun.jndi.ldap.connect.pool.prefsize";

	/** Sun connection pooling protocol property */
	public static final String SUN_LDAP_CONNECT_POOL_PROTOCOL =
		"com.sun.jndi.ldap.connect.pool.protocol";

	/** Sun BER tracing property (the value is the output stream tracing is sent to) */
	public static final String SUN_LDAP_TRACE_BER =
		"com.sun.jndi.ldap.trace.ber";

	/** Sun "com.sun.jndi.ldap.netscape.schemaBugs" property */
	public static final String SUN_LDAP_NETSCAPE_SCHEMABUGS =
		"com.sun.jndi.ldap.netscape.schemaBugs";
	
	/*----------------------------------------------------------------------*/
	/*- Special Piri Property Values ---------------------------------------*/
	/*----------------------------------------------------------------------*/
	
	/** Class name of the Piri SSL socket factory */
	public static final String PIRI_SSL_SOCKET_FACTORY =
	"com.ibm.piri.util.security.PiriSSLSocketFactory";
	
	/*----------------------------------------------------------------------*/
	/*- Special Sun Special Property Values --------------------------------*/
	/*----------------------------------------------------------------------*/
	
	/** Class name of the JSSE SSL socket factory */
	public static final String SUN_SSL_SOCKET_FACTORY =
	"javax.net.ssl.SSLSocketFactory";
	
	/** Typical Sun LDAP context factory class */
	public static final String SUN_LDAP_CONTEXT_FACTORY =
		"com.sun.jndi.ldap.LdapCtxFactory";

	/** Typical Sun URL context package prefix */
	public static final String SUN_URL_PKG_PREFIX =
		"com.sun.jndi.url";
}
