/*
 * Sends form fields and files as one multipart/form-data POST over HttpURLConnection and returns
 * the raw response bytes. The single-file overload wraps the file as a part named "file" of type
 * application/octet-stream. Fields are written before files, each part starts with the random
 * boundary, and the body ends with the closing boundary. I/O errors propagate to the caller, and
 * the connection is disconnected in every case.
 */
package com.dorravex.OAConnect.Util;

import com.dorravex.OAConnect.Model.circle.FormFile;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.UUID;

/** Multipart POST of files; returns the response body, or null on a status other than 200. */
public class HttpUploadUtil {

	private static final String CRLF = "\r\n";

	public static byte[] upload(String url, Map<String, String> params, File file) throws IOException {
		return upload(url, params, new FormFile[]{new FormFile(file, "file", "application/octet-stream")});
	}

	public static byte[] upload(String url, Map<String, String> params, FormFile[] files) throws IOException {
		// The random 32-hex-digit tail makes it unlikely that the boundary appears inside a file's
		// bytes.
		String boundary = "----" + UUID.randomUUID().toString().replace("-", "");
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(30000);
			conn.setReadTimeout(30000);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Connection", "Keep-Alive");
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			DataOutputStream out = new DataOutputStream(conn.getOutputStream());
			if (params != null) {
				for (Map.Entry<String, String> e : params.entrySet()) {
					// Field values are sent as UTF-8 text with no Content-Type of their own.
					out.write(("--" + boundary + CRLF + "Content-Disposition: form-data; name=\"" + e.getKey() + "\"" + CRLF + CRLF
							+ e.getValue() + CRLF).getBytes("UTF-8"));
				}
			}
			for (FormFile f : files) {
				out.write(("--" + boundary + CRLF + "Content-Disposition: form-data; name=\"" + f.getParameterName()
						+ "\"; filename=\"" + f.getFilname() + "\"" + CRLF + "Content-Type: " + f.getContentType() + CRLF + CRLF)
						.getBytes("UTF-8"));
				InputStream in = new FileInputStream(f.getFile());
				try {
					copy(in, out);
				} finally {
					in.close();
				}
				// The CRLF after the file bytes belongs to the part, so the next boundary starts
				// on its own line.
				out.write(CRLF.getBytes("UTF-8"));
			}
			out.write(("--" + boundary + "--" + CRLF).getBytes("UTF-8"));
			out.flush();
			out.close();
			// Only 200 counts as success; any other status, 201 included, returns null without
			// reading the body.
			if (conn.getResponseCode() != 200) return null;
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			InputStream in = conn.getInputStream();
			try {
				copy(in, body);
			} finally {
				in.close();
			}
			return body.toByteArray();
		} finally {
			conn.disconnect();
		}
	}

	private static void copy(InputStream in, java.io.OutputStream out) throws IOException {
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
	}
}
