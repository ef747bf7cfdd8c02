/*
 * Parses the whole file in the constructor into section → key → value maps that keep file order.
 * Lines before the first section are ignored, and a repeated section or key replaces the earlier
 * one.
 */
package com.fennolor.filemanage;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * 读*.ini文件：各[section]下的key=value，注释行跳过
 */
public class IniReader {
	private Map<String, Map<String, String>> sections = new LinkedHashMap<String, Map<String, String>>();

	public IniReader(String path) throws IOException {
		BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(path), "UTF-8"));
		try {
			Map<String, String> values = null;
			String line;
			while ((line = in.readLine()) != null) {
				line = line.trim();
				int eq = line.indexOf('=');
				if (line.startsWith("[") && line.endsWith("]")) {
					values = new LinkedHashMap<String, String>();
					sections.put(line.substring(1, line.length() - 1), values);
				} else if (values != null && eq > 0 && !line.startsWith(";") && !line.startsWith("#")) {
					// Split at the first '=' with no trimming around it, so "a = b" yields key "a
					// " and value " b".
					values.put(line.substring(0, eq), line.substring(eq + 1));
				}
			}
		} finally {
			in.close();
		}
	}

	public Set<String> sectionKeys() {
		return sections.keySet();
	}

	public Map<String, String> getValues(String section) {
		// Null for an unknown section; otherwise the stored map itself.
		return sections.get(section);
	}
}
