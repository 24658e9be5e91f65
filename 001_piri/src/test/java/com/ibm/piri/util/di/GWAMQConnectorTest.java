/*
 * Exercises GWAMQConnector through the steps its host takes: a connector built by class name from
 * name/value settings, initialize in a numeric mode, then putEntry or getNextEntry. In these tests
 * mode 4 writes messages and mode 0 reads them. A test writes with one connector and reads with
 * another, and the two meet only through the queue name, so each test uses its own name. The
 * private fields qMgr and mqMessage are read through reflection to check the connection table and
 * the last message read. stdout captures console output for the host's main and for exception
 * logging.
 */
package com.ibm.piri.util.di;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.di.entry.Entry;
import com.ibm.di.exceptions.MissingConfigurationException;
import com.ibm.di.exceptions.UnsupportedOperation;
import com.ibm.di.server.ConnectorMode;
import com.ibm.gwa.mq.SecurityExit;
import com.ibm.mq.MQException;
import com.ibm.mq.MQMessage;
import com.ibm.mq.MQQueueManager;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.ConnectorHost;
import standin.KeywordParser;

/** Drives the connector as the host does: settings and parser handed over, then initialize in a mode. */
class GWAMQConnectorTest {

	/**
	 * A lambda target that may throw checked exceptions, which Runnable cannot, so stdout can wrap
	 * connector calls directly.
	 */
	interface Call {
		void run() throws Exception;
	}

	/** Settings for the queue, not waiting for messages, with more name/value pairs. */
	private static Properties settings(String queue, String... more) {
		// Every test starts from these four settings; mqWaitForMessages false makes getNextEntry
		// return null at once on an empty queue instead of blocking.
		Properties s = new Properties();
		s.setProperty("mqQManager", "QM");
		s.setProperty("mqChannel", "CH");
		s.setProperty("mqQName", queue);
		s.setProperty("mqWaitForMessages", "false");
		// more holds alternating names and values, so its length must be even; an odd length ends
		// in ArrayIndexOutOfBoundsException on the last name.
		for (int i = 0; i < more.length; i += 2) {
			s.setProperty(more[i], more[i + 1]);
		}
		return s;
	}

	private static GWAMQConnector connector(Properties s) throws Exception {
		return (GWAMQConnector) ConnectorHost.connector(GWAMQConnector.class.getName(), s);
	}

	private static GWAMQConnector open(int mode, Properties s) throws Exception {
		GWAMQConnector c = connector(s);
		// The mode number given to initialize decides whether the connector writes or reads.
		c.initialize(new ConnectorMode(mode));
		return c;
	}

	private static void put(GWAMQConnector c, String... entries) throws Exception {
		KeywordParser p = new KeywordParser();
		for (String e : entries) {
			// Each string becomes one entry and one message, put in the order given, so a later
			// reader sees them in that order.
			p.initParser(e, null);
			c.putEntry(p.readEntry());
		}
	}

	private static List<String> read(GWAMQConnector c) throws Exception {
		List<String> entries = new ArrayList<>();
		// Loops until getNextEntry returns null, which with waiting off means the queue is
		// drained; the entries' toString text is kept for comparison.
		for (Entry e; (e = c.getNextEntry()) != null;) {
			entries.add(e.toString());
		}
		return entries;
	}

	private static MQQueueManager qMgr(GWAMQConnector c) throws Exception {
		// qMgr is private, so reflection reads it; in passive mode it stays null.
		Field f = GWAMQConnector.class.getDeclaredField("qMgr");
		f.setAccessible(true);
		return (MQQueueManager) f.get(c);
	}

	private static MQMessage message(GWAMQConnector c) throws Exception {
		// mqMessage holds the message from the latest getNextEntry, so its expiry and persistence
		// can be checked after each read.
		Field f = GWAMQConnector.class.getDeclaredField("mqMessage");
		f.setAccessible(true);
		return (MQMessage) f.get(c);
	}

	private static Hashtable<String, Object> props(GWAMQConnector c) throws Exception {
		// The queue manager's properties table holds the channel, host, port, credentials and SSL
		// values the connector handed over.
		return qMgr(c).properties;
	}

	private static String stdout(Call call) throws Exception {
		PrintStream saved = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// System.out is swapped for a UTF-8 buffer and restored in finally, even when call throws,
		// so later tests print to the real console again.
		System.setOut(new PrintStream(out, true, "UTF-8"));
		try {
			call.run();
		} finally {
			System.setOut(saved);
		}
		return out.toString("UTF-8");
	}

	@Test
	void hostPutsEntriesAndPrintsWhatItReads() throws Exception {
		// The host's main reads settings from the properties file, puts each remaining argument as
		// an entry and prints every entry it then reads, one per line.
		String out = stdout(() -> ConnectorHost.main(
			new String[] { "../stubs/mqconnector.properties", "cn=Ann, sn=Lee", "cn=Bob, sn=Ray" }));
		assertEquals("cn=Ann, sn=Lee" + System.lineSeparator() + "cn=Bob, sn=Ray" + System.lineSeparator(), out);
	}

	@Test
	void requiredParserModeAndQueueSettings() throws Exception {
		GWAMQConnector noParser = connector(settings("REQ"));
		// Without a parser, initialize in the writing mode fails; a reader without a parser is
		// accepted, as the next test shows.
		noParser.setParser(null);
		assertThrows(MissingConfigurationException.class, () -> noParser.initialize(new ConnectorMode(4)));
		// Removing any one of these three settings fails initialize; only absence counts, since a
		// blank queue manager name is still accepted.
		for (String name : List.of("mqQManager", "mqChannel", "mqQName")) {
			Properties s = settings("REQ");
			s.remove(name);
			assertThrows(MissingConfigurationException.class, () -> open(4, s), name);
		}
		// Mode 2 is refused even with every setting present.
		assertThrows(MissingConfigurationException.class, () -> open(2, settings("REQ")));
		// present but blank is accepted
		open(4, settings("REQ", "mqQManager", ""));
	}

	@Test
	void iteratorWithoutParserReportsCodesAndMessage() throws Exception {
		put(open(4, settings("NP")), "cn=Ann, sn=Lee");
		GWAMQConnector c = connector(settings("NP"));
		c.setParser(null);
		// A reader with no parser returns each message wrapped with its completion and reason
		// codes and the raw text, instead of a parsed entry.
		c.initialize(new ConnectorMode(0));
		assertEquals(List.of("completionCode=0, reasonCode=0, message=cn=Ann, sn=Lee"), read(c));
	}

	@Test
	void browsingKeepsMessagesConsumingRemovesThem() throws Exception {
		put(open(4, settings("BR")), "n=1", "n=2", "n=3");
		// A default reader browses: it sees all three messages and leaves them on the queue for
		// the next reader.
		assertEquals(3, read(open(0, settings("BR"))).size());

		GWAMQConnector browser = open(0, settings("BR"));
		assertEquals("n=1", browser.getNextEntry().toString());
		// On a browsing reader, consumeCurrentMessage removes the message just browsed and returns
		// it, so the same reader then sees only n=2 and n=3.
		assertEquals("n=1", browser.consumeCurrentMessage().toString());
		assertEquals(List.of("n=2", "n=3"), read(browser));

		// any value but "false" consumes
		GWAMQConnector consumer = open(0, settings("BR", "mqConsumeMessages", "yes"));
		// A consuming reader and a writer both refuse consumeCurrentMessage with
		// UnsupportedOperation.
		assertThrows(UnsupportedOperation.class, consumer::consumeCurrentMessage);
		assertThrows(UnsupportedOperation.class, open(4, settings("BR"))::consumeCurrentMessage);
		// The consumer removes n=2 and n=3 as it reads them, which leaves nothing for a new
		// browser.
		assertEquals(List.of("n=2", "n=3"), read(consumer));
		assertEquals(List.of(), read(open(0, settings("BR"))));
	}

	@Test
	void waitingEndsAtTimeoutOrWithAMessagePutMeanwhile() throws Exception {
		long start = System.currentTimeMillis();
		// With waiting off, an empty queue returns null at once; 1000 ms is a loose upper bound.
		assertNull(open(0, settings("WT")).getNextEntry());
		assertTrue(System.currentTimeMillis() - start < 1000);

		// With mqTimeout 1 and mqWaitInterval 1, an empty read blocks for at least 1000 ms before
		// it returns null.
		GWAMQConnector waiter = open(0, settings("WT", "mqWaitForMessages", "true", "mqTimeout", "1", "mqWaitInterval", "1"));
		start = System.currentTimeMillis();
		assertNull(waiter.getNextEntry());
		assertTrue(System.currentTimeMillis() - start >= 1000);

		GWAMQConnector adder = open(4, settings("WT"));
		// A message put 300 ms into the waiter's one-second timeout ends the wait with that
		// message rather than null.
		Thread late = new Thread(() -> {
			try {
				Thread.sleep(300);
				put(adder, "n=late");
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
		late.start();
		assertEquals("n=late", waiter.getNextEntry().toString());
		late.join();
	}

	@Test
	void passiveModeConnectsToNothingAndSendsNothing() throws Exception {
		// With passiveMode true, the writer never connects: qMgr stays null and the put sends
		// nothing.
		GWAMQConnector passive = open(4, settings("PM", "passiveMode", "true"));
		put(passive, "n=1");
		assertNull(qMgr(passive));
		// The flag matches regardless of case, and a passive reader returns null.
		assertNull(open(0, settings("PM", "passiveMode", "TRUE")).getNextEntry());
		// A normal reader finds the queue empty, which shows the passive put sent nothing.
		assertEquals(List.of(), read(open(0, settings("PM"))));
		passive.terminate();
	}

	@Test
	void connectionSettingsDefaultsCredentialsAndExit() throws Exception {
		// A blank host name falls back to localhost and a negative port to 1414; no credentials or
		// exit are set, and MQCSP authentication is off.
		Hashtable<String, Object> p = props(open(4, settings("CN", "mqHostName", " ", "mqPortNumber", "-5")));
		assertEquals("CH", p.get("channel"));
		assertEquals("localhost", p.get("hostname"));
		assertEquals(1414, p.get("port"));
		assertEquals("MQSeries", p.get("transport"));
		assertFalse(p.containsKey("userID") || p.containsKey("password") || p.containsKey("channelSecurityExit"));
		assertEquals(false, p.get("Use MQCSP authentication"));

		// A non-numeric port also falls back to 1414. A user ID and password are both passed on
		// and turn MQCSP authentication on, and mqUseGWASecurityExit installs a SecurityExit
		// instance.
		p = props(open(4, settings("CN", "mqHostName", "mq.example.com", "mqPortNumber", "x", "mqUserID", "admin",
			"mqUserPassword", "pw", "mqUseGWASecurityExit", "true")));
		assertEquals("mq.example.com", p.get("hostname"));
		assertEquals(1414, p.get("port"));
		assertEquals("admin", p.get("userID"));
		assertEquals("pw", p.get("password"));
		assertEquals(true, p.get("Use MQCSP authentication"));
		assertTrue(p.get("channelSecurityExit") instanceof SecurityExit);
		// Unlike negatives and non-numbers, zero is kept as the port.
		assertEquals(0, props(open(4, settings("CN", "mqPortNumber", "0"))).get("port"));
	}

	@Test
	void sslSettingsFileGivesTheQueueManagerACryptoSocketFactory(@TempDir Path dir) throws Exception {
		Path jks = dir.resolve("mq.jks");
		// keytool writes a JKS store with one key pair; its certificate is later both the client's
		// trust anchor and the test server's identity.
		Process keytool = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString(),
			"-genkeypair", "-alias", "mq", "-keyalg", "RSA", "-dname", "CN=mq.example.com", "-validity", "2",
			"-keystore", jks.toString(), "-storetype", "JKS", "-storepass", "passw0rd", "-keypass", "passw0rd")
			.inheritIO().start();
		assertEquals(0, keytool.waitFor());
		Path parms = dir.resolve("ssl.properties");
		// The store path is written with forward slashes only. The fips value "maybe" is not true,
		// so it comes out as false.
		Files.write(parms, List.of("mq.ssl.truststore.file = " + jks.toString().replace('\\', '/'),
			"mq.ssl.truststore.password = passw0rd", "mq.ssl.peer.name = CN=mq.example.com",
			"mq.ssl.fips.required = maybe"));

		// Only the part of mqSslCipherSuite before '=' is used as the suite name.
		Hashtable<String, Object> p = props(open(4, settings("SSL", "mqSslEnabled", "true",
			"mqSslExtraParmsFile", parms.toString(), "mqSslCipherSuite", "TLS_RSA_WITH_AES_128_CBC_SHA = TLS 1.2")));
		assertEquals("TLS_RSA_WITH_AES_128_CBC_SHA", p.get("SSL Cipher Suite"));
		assertEquals("CN=mq.example.com", p.get("SSL Peer Name"));
		assertEquals(false, p.get("SSL Fips Required"));

		// the factory trusts the store's certificate: a handshake with a server holding its key succeeds
		KeyStore ks = KeyStore.getInstance("JKS");
		ks.load(new FileInputStream(jks.toFile()), "passw0rd".toCharArray());
		KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
		kmf.init(ks, "passw0rd".toCharArray());
		SSLContext server = SSLContext.getInstance("TLS");
		// The server presents the same store's key, so the handshake from the connector's socket
		// factory succeeds only if that factory trusts this certificate; otherwise startHandshake
		// throws and the test fails.
		server.init(kmf.getKeyManagers(), null, null);
		try (SSLServerSocket ss = (SSLServerSocket) server.getServerSocketFactory()
			.createServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
			Thread accept = new Thread(() -> {
				try (SSLSocket s = (SSLSocket) ss.accept()) {
					s.startHandshake();
				} catch (IOException e) {
					// the client side reports the failure
				}
			});
			accept.start();
			try (SSLSocket s = (SSLSocket) ((SSLSocketFactory) p.get("SSL Socket Factory"))
				.createSocket("127.0.0.1", ss.getLocalPort())) {
				s.startHandshake();
			}
			// join waits for the server side to finish its handshake before the server socket
			// closes.
			accept.join();
		}

		// "none", no parameter file, or SSL off: no suite, no factory
		p = props(open(4, settings("SSL", "mqSslEnabled", "true", "mqSslCipherSuite", "none")));
		assertFalse(p.containsKey("SSL Cipher Suite") || p.containsKey("SSL Socket Factory"));
		// Without mqSslEnabled, the cipher suite and the parameter file are both ignored.
		p = props(open(4, settings("SSL", "mqSslCipherSuite", "TLS_RSA_WITH_AES_128_CBC_SHA",
			"mqSslExtraParmsFile", parms.toString())));
		assertFalse(p.containsKey("SSL Cipher Suite") || p.containsKey("SSL Fips Required"));
		// a parameter file that cannot be read fails the start
		assertThrows(IOException.class, () -> open(4, settings("SSL", "mqSslEnabled", "true",
			"mqSslExtraParmsFile", dir.resolve("missing").toString())));
	}

	@Test
	void mqExceptionsGoToTheTdiLogOnlyWhenEnabled() throws Exception {
		// With logging on, reading the empty queue prints the exception with reason 2033 to
		// stdout; with logging off, nothing about it is printed.
		assertTrue(stdout(() -> open(0, settings("LOG", "mqEnableMQExceptionLog", "true")).getNextEntry())
			.contains("reason 2033"));
		assertFalse(stdout(() -> open(0, settings("LOG")).getNextEntry()).contains("2033"));
	}

	@Test
	void reconnectReopensInTheSameMode() throws Exception {
		GWAMQConnector adder = open(4, settings("RC"));
		put(adder, "n=1");
		// reconnect keeps the connector's mode, so the writer can go on putting.
		adder.reconnect();
		put(adder, "n=2");
		assertEquals(4, adder.getConnectorMode());

		GWAMQConnector browser = open(0, settings("RC"));
		assertEquals("n=1", browser.getNextEntry().toString());
		// After a browser reconnects it browses from the head again, so n=1 is seen a second time,
		// followed by n=2.
		browser.reconnect();
		assertEquals(0, browser.getConnectorMode());
		assertEquals(List.of("n=1", "n=2"), read(browser));

		// after terminate the queue is closed; reasons other than 2033 are thrown on
		browser.terminate();
		// The thrown exception carries the queue manager's reason in its public reasonCode field.
		assertEquals(2019, assertThrows(MQException.class, browser::getNextEntry).reasonCode);
	}

	@Test
	void expiryInMinutesAndPersistenceGoWithTheMessages() throws Exception {
		// mqExpiryTime is given in minutes and stored at 600 per minute, so 2 becomes an expiry of
		// 1200.
		put(open(4, settings("EX", "mqExpiryTime", "2")), "n=1");
		// A negative expiry becomes -1, and persistence changes from 1 to 2 when
		// mqPersistentMessages is false.
		put(open(4, settings("EX", "mqExpiryTime", "-3", "mqPersistentMessages", "false")), "n=2");
		GWAMQConnector reader = open(0, settings("EX"));
		reader.getNextEntry();
		// message() shows the message just read, so each check applies to the getNextEntry before
		// it.
		assertEquals(1200, message(reader).expiry);
		assertEquals(1, message(reader).persistence);
		reader.getNextEntry();
		assertEquals(-1, message(reader).expiry);
		assertEquals(2, message(reader).persistence);
	}

	@Test
	void messageCharacterSetFromSettingOrSetter() throws Exception {
		// Only the number before '=' is taken, so this writer uses character set 37.
		GWAMQConnector adder = open(4, settings("CS", "mqMessageCharacterSet", "37=EBCDIC"));
		put(adder, "cn=Zoë");
		// Setting 0 leaves the current value, 37, in place; a non-zero value replaces it for later
		// puts.
		adder.setMessageCharacterSet(0);
		assertEquals(37, adder.getMessageCharacterSet());
		adder.setMessageCharacterSet(819);
		put(adder, "cn=Åsa");

		// The reader reports the character set of each message as it reads it, and both texts come
		// back intact through their own sets.
		GWAMQConnector reader = open(0, settings("CS"));
		assertEquals("cn=Zoë", reader.getNextEntry().toString());
		assertEquals(37, reader.getMessageCharacterSet());
		assertEquals("cn=Åsa", reader.getNextEntry().toString());
		assertEquals(819, reader.getMessageCharacterSet());
		// blank, "default" and a non-number keep the queue manager's character set
		for (String value : List.of(" ", "default", "utf8")) {
			// Each of these values leaves the character set at 0.
			assertEquals(0, open(4, settings("CS", "mqMessageCharacterSet", value)).getMessageCharacterSet());
		}
	}
}
