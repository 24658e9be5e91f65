// Stand-in for the directory integrator server's part in running a connector: it reads a
// connector properties file (class name and profile; blank line; MQ settings; blank line; general
// settings), puts one entry for each "keyword=value, ..." argument through the connector in
// AddOnly mode, then reads the same queue through a second one in Iterator mode (not waiting for
// messages) and prints each entry it reads.
package standin;

import com.ibm.di.connector.Connector;
import com.ibm.di.entry.Entry;
import com.ibm.di.server.ConnectorMode;

import java.io.StringReader;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.Properties;

public class ConnectorHost {

	public static void main(String[] args) throws Exception {
		List<String> lines = Files.readAllLines(Paths.get(args[0]));
		String className = lines.get(0).trim();
		int blank = 0;
		while (!lines.get(blank).trim().isEmpty()) {
			blank++;
		}
		Properties settings = new Properties();
		settings.load(new StringReader(String.join("\n", lines.subList(blank, lines.size()))));

		Connector adder = connector(className, settings);
		adder.initialize(new ConnectorMode(4));
		KeywordParser parser = new KeywordParser();
		for (int i = 1; i < args.length; i++) {
			parser.initParser(args[i], null);
			adder.putEntry(parser.readEntry());
		}

		settings.setProperty("mqWaitForMessages", "false");
		Connector iterator = connector(className, settings);
		iterator.initialize(new ConnectorMode(0));
		for (Entry entry; (entry = iterator.getNextEntry()) != null;) {
			System.out.println(entry);
		}
		iterator.terminate();
		adder.terminate();
	}

	/** A connector of the class, given the settings and a parser, as a server hands them over. */
	public static Connector connector(String className, Properties settings) throws Exception {
		Connector connector = (Connector) Class.forName(className).getDeclaredConstructor().newInstance();
		for (String name : settings.stringPropertyNames()) {
			connector.setParam(name, settings.getProperty(name));
		}
		connector.setParser(new KeywordParser());
		return connector;
	}
}
