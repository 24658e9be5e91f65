// Stand-in for the MQ classes' exception: completion and reason codes; each one made is written
// to the static log writer unless that is null.
package com.ibm.mq;

import java.io.IOException;
import java.io.OutputStreamWriter;

public class MQException extends Exception {

	private static final long serialVersionUID = 1L;

	public static final int MQRC_NO_MSG_AVAILABLE = 2033;

	public static OutputStreamWriter log = new OutputStreamWriter(System.err);

	public int completionCode;
	public int reasonCode;
	public Object exceptionSource;

	public MQException(int completionCode, int reasonCode, Object source) {
		super("MQ call failed: completion code " + completionCode + ", reason " + reasonCode);
		this.completionCode = completionCode;
		this.reasonCode = reasonCode;
		this.exceptionSource = source;
		if (log != null) {
			try {
				log.write(getMessage() + System.lineSeparator());
				log.flush();
			} catch (IOException e) {
				// the exception itself still reports the failure
			}
		}
	}
}
