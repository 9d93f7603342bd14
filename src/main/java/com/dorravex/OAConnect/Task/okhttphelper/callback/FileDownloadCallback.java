/*
 * Saves a response body to a fixed file and returns its absolute path. Missing parent folders are
 * created first. The target is written in place and overwritten if present, so a failed transfer
 * leaves a partial file there.
 */
package com.dorravex.OAConnect.Task.okhttphelper.callback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Response;

/** Streams the response body into a file; the result is the file's absolute path. */
public abstract class FileDownloadCallback extends ResponseCallback<String> {

	private final File target;

	public FileDownloadCallback(File target) {
		this.target = target;
	}

	@Override
	public String parse(Response response) throws IOException {
		if (target.getParentFile() != null) target.getParentFile().mkdirs();
		InputStream in = response.body().byteStream();
		OutputStream out = new FileOutputStream(target);
		try {
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) != -1) out.write(buf, 0, n);
		} finally {
			out.close();
			in.close();
		}
		return target.getAbsolutePath();
	}
}
