// Stand-in for the directory integrator's connector base class: the settings and the parser a
// server hands a connector, its log and its messages (to standard output).
package com.ibm.di.connector;

import com.ibm.di.entry.Entry;
import com.ibm.di.server.Log;

import java.io.IOException;
import java.io.Writer;
import java.util.Properties;

import standin.KeywordParser;

public abstract class Connector {

	private String name;
	private String[] modes;
	private final Properties config = new Properties();
	private KeywordParser parser;
	private final Log log = new Log();

	public abstract void initialize(Object userObj) throws Exception;

	public abstract Entry getNextEntry() throws Exception;

	public abstract void putEntry(Entry entry) throws Exception;

	public void setName(String name) {
		this.name = name;
	}

	public void setModes(String[] modes) {
		this.modes = modes;
	}

	/** The host's part: one connector setting. */
	public void setParam(String name, String value) {
		config.setProperty(name, value);
	}

	/** A setting is there even when its value is blank. */
	public boolean hasConfigValue(String name) {
		return config.getProperty(name) != null;
	}

	/** The setting's value, or null when it is not there. */
	public String getParam(String name) {
		return config.getProperty(name);
	}

	public boolean debugMode() {
		return "true".equalsIgnoreCase(getParam("debugMode"));
	}

	public void logmsg(String msg) {
		System.out.println(name + ": " + msg);
	}

	/** The host's part: the parser this connector reads and writes entries with. */
	public void setParser(KeywordParser parser) {
		this.parser = parser;
	}

	public boolean hasParser() {
		return parser != null;
	}

	/** Readies the parser to read entries from the text in, or to write them to out. */
	public void initParser(String in, Writer out) throws IOException {
		parser.initParser(in, out);
	}

	public KeywordParser getParser() {
		return parser;
	}

	public Log getLog() {
		return log;
	}

	public void terminate() {
		// the base class holds nothing that needs freeing
	}
}
