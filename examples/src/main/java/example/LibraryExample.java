package example;

import com.ibm.piri.util.IBMPassword;
import com.ibm.piri.util.Log;
import com.ibm.piri.util.rexx.Rexx;
import com.ibm.piri.util.rexx.RexxDate;
import com.ibm.piri.util.rexx.RexxString;
import com.ibm.piri.util.security.Crypto;
import com.ibm.piri.util.security.KeyStoreFile;
import com.ibm.piri.util.security.KeyUtils;

import java.io.File;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.cert.X509Certificate;

/** A short tour of the library: Crypto, KeyUtils, IBMPassword, Rexx and Log, each with input it makes itself. */
public class LibraryExample {

	public static void main(String[] args) throws Exception {
		File dir = Files.createTempDirectory("piri-example").toFile();

		// Crypto: a PKCS12 key store with one RSA key pair, made with the JDK's keytool
		File p12 = new File(dir, "example.p12");
		Process keytool = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/keytool").getPath(),
				"-genkeypair", "-alias", "example", "-keyalg", "RSA", "-keysize", "2048", "-dname", "CN=example",
				"-validity", "1", "-storetype", "PKCS12", "-keystore", p12.getPath(), "-storepass", "changeit")
				.redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
		if (keytool.waitFor() != 0)
			throw new IllegalStateException("keytool failed");
		KeyStoreFile ksf = new KeyStoreFile(p12.getPath(), "changeit", "PKCS12"); // default provider IBMJCE
		String secret = Crypto.encrypt("Piri Reis", ksf, "example");
		System.out.println("Crypto.encrypt: " + secret.substring(0, 32) + "...");
		System.out.println("Crypto.decrypt: " + Crypto.decrypt(secret, ksf, "example"));
		KeyPair keys = KeyUtils.getKeys(ksf, "example");
		byte[] signature = Crypto.sign("SHA256withRSA", keys.getPrivate(), "Piri Reis");
		System.out.println("Crypto.verify: " + Crypto.verify("SHA256withRSA", keys.getPublic(), "Piri Reis", signature));

		// KeyUtils: the store's certificate, in PEM
		X509Certificate cert = (X509Certificate) KeyUtils.getCertificate(ksf, "example").getFirstCertificate();
		System.out.println("KeyUtils.getCertificate: " + cert.getSubjectX500Principal());
		String pem = KeyUtils.convertToPEM(cert);
		System.out.println(pem.substring(0, pem.indexOf('\n')) + " (" + pem.split("\n").length + " lines)");

		// IBMPassword: three passwords of the default length
		System.out.println("IBMPassword: " + new IBMPassword().generate(3));

		// Rexx: a few functions, a RexxString, a RexxDate conversion and the queue
		System.out.println("Rexx.center: [" + Rexx.center("map", 9, "*") + "] Rexx.wordpos: "
				+ Rexx.wordpos("of the", "a map of the world") + " Rexx.d2x(255): " + Rexx.d2x(255));
		RexxString words = new RexxString("  charts  of the   seas ");
		System.out.println("RexxString.space: [" + words.space() + "] words: " + words.words());
		RexxDate date = new RexxDate("2024-02-29", 'I');
		System.out.println("RexxDate: " + date.getWeekDay() + " " + Rexx.date('N', "20240229", 'S')
				+ ", base " + date.getBase());
		Rexx.queue("second");
		Rexx.queue("third");
		Rexx.push("first");
		System.out.println("Rexx queue: " + Rexx.pull() + ", " + Rexx.pull() + ", " + Rexx.pull());

		// Log: a file whose lines carry a timestamp
		File logFile = new File(dir, "example.log");
		Log log = new Log(logFile.getPath());
		log.setTimestampFormat("yyyyMMdd.HH:mm:ss");
		log.write("first line\nsecond line");
		log.close();
		System.out.println("Log: " + Files.readAllLines(logFile.toPath()));

		for (File f : dir.listFiles())
			f.delete();
		dir.delete();
	}
}
