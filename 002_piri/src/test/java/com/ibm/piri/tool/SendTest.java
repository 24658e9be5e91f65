/*
 * Tests the Send mail tool end to end: each test runs it through ChildJvm against a GreenMail SMTP
 * server on a fresh loopback port, then reads back the one message that server received. Key
 * stores made once with the JDK keytool, plus a properties file naming them, let tests check
 * S/MIME signing with the PKCS12 key and encryption to the JKS key, undoing both with Bouncy
 * Castle. Helpers unwrap multipart bodies and normalise text for comparison. Exit codes are
 * checked for missing input, missing keys, help and a blank recipient.
 */
package com.ibm.piri.tool;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.List;

import javax.mail.BodyPart;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.cms.jcajce.JceKeyTransEnvelopedRecipient;
import org.bouncycastle.cms.jcajce.JceKeyTransRecipientId;
import org.bouncycastle.mail.smime.SMIMEEnveloped;
import org.bouncycastle.mail.smime.SMIMESigned;
import org.bouncycastle.mail.smime.SMIMEUtil;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.ibm.piri.ChildJvm;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

class SendTest {

	/**
	 * X-Mailer value the tool sets unless a -r header gives its own.
	 */
	private static final String MAILER = "Project Piri Reis Java File/Message Sender";
	/**
	 * Recipient, sender and mail host options shared by most tests; send adds the SMTP port
	 * separately as a system property.
	 */
	private static final String[] ADDRESSES = { "-t", "bob@example.com", "-f", "alice@example.com", "-m", "127.0.0.1" };

	/**
	 * Static so the files made in keys() outlive every test; keytool writes the stores here and
	 * every run of the tool is given this directory, so the relative file names in send.properties
	 * point at them.
	 */
	@TempDir
	static Path dir;
	/**
	 * Path of send.properties as a string, passed with -p.
	 */
	private static String props;
	private GreenMail smtp;
	/**
	 * Port chosen just before GreenMail starts; send passes it to the tool as mail.smtp.port.
	 */
	private int port;

	@BeforeAll
	static void keys() throws Exception {
		keytool("alice", "PKCS12", "alice.p12");
		keytool("bob", "JKS", "bob.jks");
		// Recipient key entries are prefixed by the recipient's name and domain joined with dots,
		// which ties that recipient to bob.jks; mail.sender supplies the from address when -f is
		// absent.
		props = Files.writeString(dir.resolve("send.properties"), String.join("\n", "mail.sender=carol@example.com",
				"mail.sender.smime.prv.key.file=alice.p12", "mail.sender.smime.prv.key.psw=secret",
				"bob.example.com.mail.recipient.smime.pub.key.file=bob.jks",
				"bob.example.com.mail.recipient.smime.pub.key.psw=secret")).toString();
	}

	@BeforeEach
	void startServer() throws Exception {
		// Binding port 0 lets the OS pick a free port, and the socket is closed at once so
		// GreenMail can bind that port.
		try (ServerSocket free = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
			port = free.getLocalPort();
		}
		smtp = new GreenMail(new ServerSetup(port, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
		smtp.start();
	}

	@AfterEach
	void stopServer() {
		smtp.stop();
	}

	@Test
	void sendsMessageWithSubjectAndMailer() throws Exception {
		// The -x words are joined with a space into the body, which arrives as the first part of a
		// multipart message.
		MimeMessage m = received(send("", ADDRESSES, "-s", "Weekly report", "-x", "hello", "world"));
		assertEquals("Weekly report", m.getSubject().trim());
		assertEquals("alice@example.com", m.getFrom()[0].toString());
		assertEquals("hello world", text(part(m, 0)));
		assertEquals(MAILER, m.getHeader("X-Mailer", null));
	}

	@Test
	void attachesOrIncludesFile() throws Exception {
		String file = Files.writeString(dir.resolve("notes.txt"), "line one\nline two\n").toString();
		MimeMessage m = received(send("", ADDRESSES, "-l", file));
		// Without -s, the subject is the attached file's path.
		assertEquals(file, m.getSubject());
		assertEquals("notes.txt", part(m, 1).getFileName());
		assertEquals("line one\nline two", text(part(m, 1)));

		// Purging lets received() once more demand exactly one message.
		smtp.purgeEmailFromAllMailboxes();
		// With -i the file is included inline: the part is plain text and has no file name.
		m = received(send("", ADDRESSES, "-i", "-l", file));
		assertNull(part(m, 1).getFileName());
		assertTrue(part(m, 1).isMimeType("text/plain"));
		assertEquals("line one\nline two", text(part(m, 1)));
	}

	@Test
	void setsHeader() throws Exception {
		assertEquals("42", received(send("", ADDRESSES, "-x", "hi", "-r", "X-Ticket=42")).getHeader("X-Ticket", null));
	}

	@Test
	void promptsForRecipientAndTakesSenderFromProps() throws Exception {
		// Without -t the tool writes the "To: " prompt to stdout and reads the recipient from
		// stdin; the from address comes from the properties because -f is absent.
		ChildJvm run = send("bob@example.com\n", new String[] { "-p", props, "-m", "127.0.0.1", "-x", "hi" });
		MimeMessage m = received(run);
		assertEquals("To: ", run.out);
		assertEquals("bob@example.com", m.getAllRecipients()[0].toString());
		assertEquals("carol@example.com", m.getFrom()[0].toString());
	}

	@Test
	void missingFileOrMessageExits() throws Exception {
		// A missing file given with -l exits 28; a run with only a subject and no body text or
		// file exits 20.
		assertEquals(28, send("", ADDRESSES, "-l", "missing.txt", "-x", "hi").exitCode);
		assertEquals(20, send("", ADDRESSES, "-s", "subject").exitCode);
	}

	@Test
	void signs() throws Exception {
		MimeMessage m = received(send("", ADDRESSES, "-p", props, "-g", "-x", "signed", "text"));
		assertTrue(m.isMimeType("multipart/signed"), m.getContentType());
		assertEquals("signed text", text(verified((MimeMultipart) m.getContent())));
		// Without -p no private key is configured, so -g exits 3.
		assertEquals(3, send("", ADDRESSES, "-g", "-x", "hi").exitCode);
	}

	@Test
	void encryptsAndSignsThenEncrypts() throws Exception {
		MimeMessage m = received(send("", ADDRESSES, "-p", props, "-e", "-x", "secret", "text"));
		assertTrue(m.isMimeType("application/pkcs7-mime"), m.getContentType());
		assertEquals("secret text", text(part(decrypted(m), 0)));

		smtp.purgeEmailFromAllMailboxes();
		// With both -g and -e the message is signed first and then encrypted, so decryption yields
		// the signed multipart.
		MimeBodyPart signed = decrypted(received(send("", ADDRESSES, "-p", props, "-g", "-e", "-x", "both")));
		assertEquals("both", text(verified((MimeMultipart) signed.getContent())));

		// A recipient with no public key entry in the properties makes -e exit 4.
		assertEquals(4, send("", new String[] { "-t", "eve@example.com", "-p", props }, "-e", "-x", "hi").exitCode);
	}

	@Test
	void gathersOptionWordsUntilTheNextOption() throws Exception {
		// Each option takes the words up to the next option: the two -x groups join into one body,
		// and the later -t address is the first recipient.
		MimeMessage m = received(send("", new String[] { "-x", "hello", "-s", "Weekly", "report", "-t", "eve@example.com",
				"-f", "alice@example.com", "-t", "bob@example.com", "-x", "world", "-m", "127.0.0.1" }));
		assertEquals("Weekly report", m.getSubject().trim());
		assertEquals("hello world", text(part(m, 0)));
		assertEquals("bob@example.com", m.getAllRecipients()[0].toString());
	}

	@Test
	void keepsOnlyNameValuePairsLastWins() throws Exception {
		// -r keeps only NAME=VALUE words: one with a second "=" or an empty value is dropped, a
		// repeated name keeps its last value, and X-Mailer given here replaces the tool's own.
		MimeMessage m = received(send("", ADDRESSES, "-x", "hi", "-r", "X-Ticket=41", "A=B=C", "D=", "X-Mailer=mine",
				"X-Ticket=42"));
		assertEquals("42", m.getHeader("X-Ticket", null));
		assertEquals("mine", m.getHeader("X-Mailer", null));
		assertNull(m.getHeader("A"));
		assertNull(m.getHeader("D"));
	}

	@Test
	void helpAndBlankRecipientExit() throws Exception {
		// -h exits 1 even after a complete set of options; an empty line at the To: prompt exits
		// 2.
		assertEquals(1, send("", ADDRESSES, "-x", "hi", "-h").exitCode);
		assertEquals(2, send("\n", new String[] { "-f", "alice@example.com" }, "-x", "hi").exitCode);
	}

	/**
	 * Joins the fixed and extra arguments, then runs Send with the given stdin text, the temp
	 * directory and the SMTP port as a JVM system property.
	 */
	private ChildJvm send(String stdin, String[] first, String... rest) throws Exception {
		List<String> args = new java.util.ArrayList<>(List.of(first));
		args.addAll(List.of(rest));
		return ChildJvm.run(dir.toFile(), stdin, List.of("-Dmail.smtp.port=" + port), "com.ibm.piri.tool.Send",
				args.toArray(new String[0]));
	}

	private MimeMessage received(ChildJvm run) throws Exception {
		// A non-zero exit fails with the tool's stderr; exactly one message must have arrived,
		// which is why tests that send twice purge in between.
		assertEquals(0, run.exitCode, run.err);
		assertEquals(1, smtp.getReceivedMessages().length);
		return smtp.getReceivedMessages()[0];
	}

	private static BodyPart part(javax.mail.Part message, int index) throws Exception {
		return ((MimeMultipart) message.getContent()).getBodyPart(index);
	}

	private static String text(BodyPart part) throws Exception {
		// Removing carriage returns and trimming keeps CRLF line ends and trailing newlines out of
		// the comparisons.
		return ((String) part.getContent()).replace("\r", "").trim();
	}

	/** The signed content's first part, after each signature verified with alice's certificate. */
	private static BodyPart verified(MimeMultipart multipart) throws Exception {
		SMIMESigned signed = new SMIMESigned(multipart);
		X509Certificate alice = (X509Certificate) store("alice.p12").getCertificate("alice");
		for (SignerInformation signer : signed.getSignerInfos().getSigners()) {
			assertTrue(signer.verify(new JcaSimpleSignerInfoVerifierBuilder().build(alice)));
		}
		// The loop alone would pass with no signers at all, so the count must also be one.
		assertEquals(1, signed.getSignerInfos().size());
		return part(signed.getContent(), 0);
	}

	/** The content bob's private key decrypts. */
	private static MimeBodyPart decrypted(MimeMessage message) throws Exception {
		KeyStore bob = store("bob.jks");
		SMIMEEnveloped enveloped = new SMIMEEnveloped(message);
		// Selects the recipient info matching the certificate under the bob alias, then decrypts
		// it with the private key stored under that alias.
		byte[] content = enveloped.getRecipientInfos()
				.get(new JceKeyTransRecipientId((X509Certificate) bob.getCertificate("bob")))
				.getContent(new JceKeyTransEnvelopedRecipient((PrivateKey) bob.getKey("bob", "secret".toCharArray())));
		return SMIMEUtil.toMimeBodyPart(content);
	}

	private static KeyStore store(String name) throws Exception {
		// Every store and key shares one test password; KeyStore.getInstance(File, char[]) detects
		// the store type from the file itself.
		return KeyStore.getInstance(new File(dir.toFile(), name), "secret".toCharArray());
	}

	private static void keytool(String alias, String type, String file) throws Exception {
		// Uses the keytool of the JVM running the tests to make an RSA key pair with a self-signed
		// certificate under the alias, in the given store type, inside the temp directory; its
		// output, with stderr merged in, is shown if it exits non-zero.
		Process p = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "keytool").toString(), "-genkeypair",
				"-alias", alias, "-keyalg", "RSA", "-dname", "CN=" + alias, "-storetype", type, "-keystore", file,
				"-storepass", "secret", "-keypass", "secret").directory(dir.toFile()).redirectErrorStream(true).start();
		String out = new String(p.getInputStream().readAllBytes());
		assertEquals(0, p.waitFor(), out);
	}
}
