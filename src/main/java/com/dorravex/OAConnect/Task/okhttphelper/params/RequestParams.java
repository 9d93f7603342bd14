/*
 * Holds the named files for OkHttpTask's multipart body. Insertion order sets the order of the
 * parts, and reusing a name replaces its earlier file; put is the same as addFile.
 */
package com.dorravex.OAConnect.Task.okhttphelper.params;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

/** The file parts of a multipart upload. */
public class RequestParams {

	private final Map<String, File> files = new LinkedHashMap<String, File>();

	public void addFile(String name, File file) {
		files.put(name, file);
	}

	public void put(String name, File file) {
		addFile(name, file);
	}

	public Map<String, File> getFiles() {
		return files;
	}
}
