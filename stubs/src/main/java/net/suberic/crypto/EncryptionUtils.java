// Stand-in for the net.suberic.crypto S/MIME utilities: signs and encrypts messages with BouncyCastle.
package net.suberic.crypto;

import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.PrivateKey;
import java.util.Collections;
import java.util.Enumeration;

import javax.mail.Header;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.bouncycastle.cms.CMSAlgorithm;
import org.bouncycastle.cms.CMSException;
import org.bouncycastle.cms.jcajce.JceCMSContentEncryptorBuilder;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoGeneratorBuilder;
import org.bouncycastle.cms.jcajce.JceKeyTransRecipientInfoGenerator;
import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.mail.smime.SMIMEEnvelopedGenerator;
import org.bouncycastle.mail.smime.SMIMEException;
import org.bouncycastle.mail.smime.SMIMESignedGenerator;
import org.bouncycastle.operator.OperatorCreationException;

public class EncryptionUtils {

	public EncryptionKeyManager createKeyManager() {
		return new EncryptionKeyManager();
	}

	/** A multipart/signed message of message, signed with a key from EncryptionKeyManager.getPrivateKey. */
	public MimeMessage signMessage(Session session, MimeMessage message, Key key)
			throws MessagingException, GeneralSecurityException {
		EncryptionKeyManager.CertifiedKey signer = (EncryptionKeyManager.CertifiedKey) key;
		String algorithm = signer.getAlgorithm();
		SMIMESignedGenerator generator = new SMIMESignedGenerator();
		try {
			generator.addSignerInfoGenerator(new JcaSimpleSignerInfoGeneratorBuilder().build(
					"SHA256with" + ("EC".equals(algorithm) ? "ECDSA" : algorithm), (PrivateKey) signer.key,
					signer.certificate));
			generator.addCertificates(new JcaCertStore(Collections.singletonList(signer.certificate)));
			MimeMultipart signed = generator.generate(message);
			return withContent(session, message, signed, signed.getContentType());
		} catch (OperatorCreationException | SMIMEException e) {
			throw new MessagingException("unable to sign: " + e.getMessage(), e);
		}
	}

	/** An application/pkcs7-mime message of message, for a key from EncryptionKeyManager.getPublicKey. */
	public MimeMessage encryptMessage(Session session, MimeMessage message, Key key)
			throws MessagingException, GeneralSecurityException {
		SMIMEEnvelopedGenerator generator = new SMIMEEnvelopedGenerator();
		generator.addRecipientInfoGenerator(
				new JceKeyTransRecipientInfoGenerator(((EncryptionKeyManager.CertifiedKey) key).certificate));
		try {
			MimeBodyPart enveloped = generator.generate(message,
					new JceCMSContentEncryptorBuilder(CMSAlgorithm.AES128_CBC).build());
			return withContent(session, message, enveloped.getContent(), enveloped.getContentType());
		} catch (CMSException | SMIMEException | java.io.IOException e) {
			throw new MessagingException("unable to encrypt: " + e.getMessage(), e);
		}
	}

	// a new message with the headers of message, less its Content-* ones, and the given content
	private static MimeMessage withContent(Session session, MimeMessage message, Object content, String type)
			throws MessagingException {
		MimeMessage result = new MimeMessage(session);
		for (Enumeration<Header> e = message.getAllHeaders(); e.hasMoreElements();) {
			Header header = e.nextElement();
			if (!header.getName().toLowerCase().startsWith("content-")) result.addHeader(header.getName(), header.getValue());
		}
		result.setContent(content, type);
		return result;
	}
}
