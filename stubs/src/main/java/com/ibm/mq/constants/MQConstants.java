// Stand-in for the MQ classes' constants: the ones the project uses, with the values MQ documents.
package com.ibm.mq.constants;

/**
 * The MQ classes' MQConstants is an interface a class may implement to inherit the names; this
 * stub is a final class, usable only by qualified name or static import.
 */
public final class MQConstants {

	private MQConstants() {
	}

	// connection properties
	public static final String CHANNEL_PROPERTY = "channel";
	public static final String HOST_NAME_PROPERTY = "hostname";
	public static final String PORT_PROPERTY = "port";
	public static final String USER_ID_PROPERTY = "userID";
	public static final String PASSWORD_PROPERTY = "password";
	public static final String TRANSPORT_PROPERTY = "transport";
	public static final String TRANSPORT_MQSERIES = "MQSeries";
	public static final String SSL_SOCKET_FACTORY_PROPERTY = "SSL Socket Factory";
	public static final String SSL_CIPHER_SUITE_PROPERTY = "SSL Cipher Suite";
	public static final String SSL_PEER_NAME_PROPERTY = "SSL Peer Name";
	public static final String SSL_FIPS_REQUIRED_PROPERTY = "SSL Fips Required";

	// open options
	public static final int MQOO_INPUT_SHARED = 2;
	public static final int MQOO_BROWSE = 8;
	public static final int MQOO_OUTPUT = 16;
	public static final int MQOO_FAIL_IF_QUIESCING = 8192;

	// get message options
	public static final int MQGMO_NO_WAIT = 0;
	public static final int MQGMO_WAIT = 1;
	public static final int MQGMO_SYNCPOINT = 2;
	public static final int MQGMO_NO_SYNCPOINT = 4;
	public static final int MQGMO_BROWSE_FIRST = 16;
	public static final int MQGMO_BROWSE_NEXT = 32;
	public static final int MQGMO_MSG_UNDER_CURSOR = 256;
	public static final int MQGMO_FAIL_IF_QUIESCING = 8192;

	// put message options
	public static final int MQPMO_NEW_MSG_ID = 64;
	public static final int MQPMO_NEW_CORREL_ID = 128;
	public static final int MQPMO_FAIL_IF_QUIESCING = 8192;
	public static final int MQPMO_LOGICAL_ORDER = 32768;

	// message descriptor values
	public static final int MQPER_PERSISTENT = 1;
	public static final String MQFMT_STRING = "MQSTR   ";
	public static final byte[] MQMI_NONE = new byte[24];
	public static final byte[] MQCI_NONE = new byte[24];
}
