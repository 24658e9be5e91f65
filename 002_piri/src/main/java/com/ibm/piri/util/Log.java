package com.ibm.piri.util;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.URISyntaxException;
import java.text.SimpleDateFormat;
import java.util.StringTokenizer;

/**
 * <P>
 * <CODE>Log</CODE> is a simple logging facility used in PIRI.
 * </P>
 * <P>
 * The logging facility supports an optional timestamp.
 * </P>
 * <PRE>
 * Log <code> = new </code>Log<code>("ADSLogFile.log");</code>
 * 
 * String <code>logTimestampFormat = </code>"yyyyMMdd.HH:mm:ss";
 * <code>logger.setTimestampFormat(logTimestampFormat);</code>
 * <code>logger.write("Test log file");</code>
 * <code>logger.close();</code>
 * </PRE>
 */
public class Log {
	/**
	 * <P>
	 * Initialize the <CODE>Log</CODE> object with the specified log file name.
	 * An existing log file is overwritten.
	 * </P>
	 * 
	 * @param fileName The name of the log file to open.
	 * @exception IOException Error accessing the log.
	 */
	public Log(String fileName) throws IOException {
		this(fileName, false);
	}

	/**
	 * <P>
	 * Initialize the <CODE>Log</CODE> object with the specified log file name.
	 * </P>
	 * 
	 * @param fileName The name of the log file to open.
	 * @param append If <code>true</code>, then data will be appended to the end of the file.
	 * @exception IOException Error accessing the log.
	 */
	public Log(String fileName, boolean append) throws IOException {
		if (fileName != null && !fileName.trim().equals("")) {
			File f = null;
			if (fileName.startsWith("file://")) {
				try {
					f = new File(new java.net.URI(fileName));
				} catch (URISyntaxException use) {
					throw new IOException(use.getMessage());
				}
			}
			else
				f = new File(fileName);

			initialize(f, append);
		}
		else
			throw new IOException("No log file name specified");
	}

	/**
	 * <P>
	 * Initialize the <CODE>Log</CODE> object with the specified log file name.
	 * An existing log file is overwritten.
	 * </P>
	 * 
	 * @param file A <code>File</code> object representing the file.
	 * @exception IOException Error accessing the log.
	 */
	public Log(File file) throws IOException {
		initialize(file, false);
	}

	/**
	 * <P>
	 * Initialize the <CODE>Log</CODE> object with the specified log file name.
	 * </P>
	 * 
	 * @param file A <code>File</code> object representing the file.
	 * @param append If <code>true</code>, then data will be appended to the end of the file.
	 * @exception IOException Error accessing the log.
	 */
	public Log(File file, boolean append) throws IOException {
		initialize(file, append);
	}

	/**
	 * <P>
	 * Write a message to the log. The message <STRONG>may</STRONG> contains
	 * multiple lines.
	 * </P>
	 * 
	 * @param object A string to write to the log.
	 * @return This routine returns false if no error occurs. Otherwise, it
	 *         returns true.
	 */
	public synchronized boolean write(final Object object) {
		String s = null;

		// The object must be non-null; its string form is split on '\n' and empty lines are
		// skipped.
		if (object instanceof String)
			s = (String) object;
		else
			s = object.toString();

		final StringTokenizer st = new StringTokenizer(s, "\n");
		while (st.hasMoreTokens()) {
			if (timestampFormat != null) {
				logFile.print(timestampFormat.format(new java.util.Date()) + " ");
			}

			logFile.print(st.nextToken() + "\n");
		}

		logFile.flush();

		// The return value is true when the writer has met an error, so false means success.
		return (logFile.checkError());
	}

	/** 
	 * <P>
	 * Close the current log.
     * </P>
	*/
	public void close() {
		if (logFile != null) {
			logFile.flush();
			logFile.close();

			// Clearing the writer makes a second close harmless. Setting closed stops finalize
			// from closing again.
			logFile = null;
		}

		logFileName = null;
		logCreationTime = null;
		closed = true;
	}

	/**
	 * <P>
	 * Set the timestamp associated with each line in the log. If
	 * <code>tsFormat</code> is <code>null</code>, then the timestamp is not
	 * displayed. The default timestamp is empty.
	 * </P>
	 * 
	 * @param tsFormat The timestamp format.
	 * @see java.text.SimpleDateFormat
	 */
	public void setTimestampFormat(final String tsFormat) {
		// An invalid pattern disables timestamps instead of throwing.
		if(tsFormat != null) {
			try {
				timestampFormat = new java.text.SimpleDateFormat(tsFormat);
			}
			catch(final IllegalArgumentException iae) {
				timestampFormat = null;
			}
		}
		else timestampFormat = null;
	}

	/**
	 * <P>
	 * Get the name of the log file currently in use.
	 * </P>
	 * 
	 * @return A string containing the name of the current log file.
	 */
	public String getLogFileName() {
		return (logFileName);
	}

	/**
	 * <P>
	 * Get the date/time of the current log file creation.
	 * </P>
	 * 
	 * @return A string with the current log file's creation date and time or
	 *         <code>null</code> if no log file is in use.
	 * @see java.text.SimpleDateFormat
	 */
	public String getLogCreationTime() {
		return (logCreationTime);
	}

	/**
	 * <P>
	 * Display information tracked for this object.
	 * </P>
	 */
	@Override
	public String toString() {
		return ("{ Log: " + logFileName + "; created on " + logCreationTime + "}");
	}

	@Override
	public void finalize() {
		try {
			super.finalize();
		} catch (Throwable e) {
		}

		if (!closed) {
			GenericUtils.displayStdOut(EYECATCHER + "[GC] Log file was "
					+ "not closed; closing");
			close();
		}
	}

	private void initialize(File file, boolean append) throws IOException {
		if (file == null)
			throw new IOException("No log file name specified");

		// Missing parent directories are created. An existing parent that cannot be written to is
		// rejected before the file is opened.
		if (file.getParent() != null) {
			final File directory = new File(file.getParent());

			if (directory != null) {
				if (directory.exists()) {
					if (!directory.canWrite())
						throw new IOException("Unable to write to log file: '"
								+ file.getName() + "'");
				} else {
					if (!directory.mkdirs() || !directory.exists()) {
						throw new IOException(
								"Unable to create logging directory: '"
										+ directory + "'");
					}
				}
			}
		}

		logFileName = file.getName();

		if (file.exists()) {
			if (!file.canWrite()) {
				throw new IOException("Unable to write to log file: '"
						+ logFileName + "'");
			}
		}

		// Autoflush is on, and write also flushes explicitly after each message.
		logFile = new java.io.PrintWriter(new FileWriter(file.getAbsolutePath(), append), true);
		logCreationTime = GenericUtils.getCurrentTimestamp("MM/dd/yyyy, hh:mm:ss");
	}

	// -- instance variables --
	private PrintWriter logFile = null;

	private String logFileName = null;

	private boolean closed = false;

	private String logCreationTime = null;

	private String EYECATCHER = "com.ibm.piri.util.Log: ";

	private SimpleDateFormat timestampFormat = null;
}
