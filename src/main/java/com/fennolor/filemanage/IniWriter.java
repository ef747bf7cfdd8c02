/*
 * Writes every section and entry in the maps' iteration order, as UTF-8 with \n line ends, all
 * inside the constructor.
 */
package com.fennolor.filemanage;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Map;

/**
 * 写*.ini文件：[section]行，其后为key=value行。值为注释标记(; 或 #)的项写成注释行：标记+注释
 */
public class IniWriter {
	public IniWriter(String path, Map<String, Map<String, String>> sections) throws IOException {
		Writer out = new OutputStreamWriter(new FileOutputStream(path), "UTF-8");
		try {
			for (Map.Entry<String, Map<String, String>> section : sections.entrySet()) {
				out.write("[" + section.getKey() + "]\n");
				for (Map.Entry<String, String> entry : section.getValue().entrySet()) {
					// A ";" or "#" value becomes the line ";key" or "#key", which IniReader skips,
					// so such entries do not come back on reading.
					if (";".equals(entry.getValue()) || "#".equals(entry.getValue())) {
						out.write(entry.getValue() + entry.getKey() + "\n");
					} else {
						out.write(entry.getKey() + "=" + entry.getValue() + "\n");
					}
				}
			}
		} finally {
			out.close();
		}
	}
}
