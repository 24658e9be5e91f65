// Stand-in for the directory integrator's keyword profile parser: it reads and writes an entry
// as one line of text, "keyword=value, keyword=value".
package standin;

import com.ibm.di.entry.Entry;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.io.Writer;

public class KeywordParser {

	private BufferedReader in;
	private Writer out;

	public void initParser(String input, Writer output) {
		in = input == null ? null : new BufferedReader(new StringReader(input));
		out = output;
	}

	/** The next line's entry, or null when the text is used up. */
	public Entry readEntry() throws IOException {
		String line = in.readLine();
		if (line == null) {
			return null;
		}
		Entry entry = new Entry();
		for (String pair : line.split(",")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				entry.setAttribute(pair.substring(0, eq).trim(), pair.substring(eq + 1).trim());
			}
		}
		return entry;
	}

	public void writeEntry(Entry entry) throws IOException {
		out.write(entry.toString());
	}

	public void closeParser() throws IOException {
		if (out != null) {
			out.flush();
		}
	}
}
