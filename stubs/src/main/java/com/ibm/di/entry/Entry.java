// Stand-in for the directory integrator's entry: named attributes in the order they were set.
package com.ibm.di.entry;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.StringJoiner;

public class Entry {

	private final Map<String, Object> attributes = new LinkedHashMap<>();

	public void setAttribute(String name, Object value) {
		attributes.put(name, value);
	}

	/** The entry as "keyword=value, keyword=value". */
	@Override
	public String toString() {
		StringJoiner text = new StringJoiner(", ");
		attributes.forEach((name, value) -> text.add(name + "=" + value));
		return text.toString();
	}
}
