// Stand-in for the MQ classes' message: its descriptor fields and its text, written and read in
// the character set named by characterSet (0, the queue manager's, is UTF-8 here).
package com.ibm.mq;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

public class MQMessage {

	public int characterSet = 0;
	public int expiry = -1;
	public int persistence = 2;
	public String format = "        ";
	public byte[] messageId = new byte[24];
	public byte[] correlationId = new byte[24];

	private ByteArrayOutputStream data = new ByteArrayOutputStream();
	private BufferedReader reader;
	/** where this message stands on its queue; set when put */
	long sequence;

	public void clearMessage() throws IOException {
		data.reset();
		reader = null;
	}

	public void writeString(String text) throws IOException {
		data.write(text.getBytes(charset()));
	}

	/** The next line of the text, or null at its end. */
	public String readLine() throws IOException {
		if (reader == null) {
			reader = new BufferedReader(new InputStreamReader(new ByteArrayInputStream(data.toByteArray()), charset()));
		}
		return reader.readLine();
	}

	/** Copies the descriptor and the text of another message into this one. */
	void copyFrom(MQMessage other) {
		characterSet = other.characterSet;
		expiry = other.expiry;
		persistence = other.persistence;
		format = other.format;
		messageId = other.messageId.clone();
		correlationId = other.correlationId.clone();
		sequence = other.sequence;
		data = new ByteArrayOutputStream();
		data.writeBytes(other.data.toByteArray());
		reader = null;
	}

	private Charset charset() {
		switch (characterSet) {
		case 0:
		case 1208:
			return StandardCharsets.UTF_8;
		case 819:
			return StandardCharsets.ISO_8859_1;
		case 1200:
			return StandardCharsets.UTF_16;
		default:
			return Charset.forName(String.format("Cp%03d", characterSet));
		}
	}
}
