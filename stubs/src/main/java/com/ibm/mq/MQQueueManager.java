// Stand-in for the MQ classes' queue manager: it works in this process, every connection to the
// same name sees the same named queues, and it keeps the connection properties it was given.
package com.ibm.mq;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class MQQueueManager {

	private static final Map<String, Map<String, List<MQMessage>>> MANAGERS = new HashMap<>();

	/** the connection properties: channel, host name, port, SSL socket factory, cipher suite, ... */
	public final Hashtable<String, Object> properties;

	private final Map<String, List<MQMessage>> queues;
	private boolean connected = true;

	public MQQueueManager(String name, Hashtable<String, Object> properties) throws MQException {
		// The properties are only kept; unlike MQ, a bad host or channel never fails this
		// constructor.
		this.properties = properties;
		synchronized (MANAGERS) {
			queues = MANAGERS.computeIfAbsent(name, n -> new HashMap<>());
		}
	}

	public MQQueue accessQueue(String name, int openOptions, String qManager, String dynamicName, String altUser)
		throws MQException {
		if (!connected) {
			throw new MQException(2, 2018, this); // MQRC_HCONN_ERROR
		}
		synchronized (queues) {
			return new MQQueue(queues.computeIfAbsent(name, n -> new LinkedList<>()), openOptions);
		}
	}

	public void commit() throws MQException {
		// puts and gets take effect at once here, so none waits for a commit
	}

	public void disconnect() throws MQException {
		connected = false;
	}
}
