/*
 * Wraps one HTTP call on a shared OkHttpClient. The builder collects the url, headers, file params
 * and progress callbacks. enqueue turns them into a GET, or into a multipart POST when params are
 * set, and hands the response to a ResponseCallback, whose parse produces the result. Upload bytes
 * are counted by wrapping the request body's sink, and download bytes by wrapping the response
 * body's source.
 */
package com.dorravex.OAConnect.Task.okhttphelper;

import com.dorravex.OAConnect.Task.okhttphelper.callback.ResponseCallback;
import com.dorravex.OAConnect.Task.okhttphelper.params.RequestParams;
import com.dorravex.OAConnect.Task.okhttphelper.progress.ProgressCallback;

import java.io.File;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSink;
import okio.BufferedSource;
import okio.ForwardingSink;
import okio.ForwardingSource;
import okio.Okio;

/** One upload (multipart POST of the params' files) or download (GET), asynchronous, with byte progress. */
public class OkHttpTask {

	/**
	 * One client serves every task, so they share its connection pool; each timeout is 30 seconds.
	 */
	private static final OkHttpClient CLIENT = new OkHttpClient.Builder().connectTimeout(30, TimeUnit.SECONDS)
			.readTimeout(30, TimeUnit.SECONDS).writeTimeout(30, TimeUnit.SECONDS).build();

	private final String url;
	private final RequestParams params;
	private final Map<String, String> headers;
	private final ProgressCallback uploadProgress;
	private final ProgressCallback downloadProgress;
	/**
	 * Volatile because cancel may run on a different thread from the one that called enqueue.
	 */
	private volatile Call call;

	public static class OkHttpTaskBuilder {
		private String url;
		private RequestParams params;
		private final Map<String, String> headers = new LinkedHashMap<String, String>();
		private ProgressCallback uploadProgress;
		private ProgressCallback downloadProgress;

		public OkHttpTaskBuilder url(String url) {
			this.url = url;
			return this;
		}

		public OkHttpTaskBuilder params(RequestParams params) {
			this.params = params;
			return this;
		}

		public OkHttpTaskBuilder header(String name, String value) {
			// A null value is stored as an empty string; a repeated name replaces the earlier
			// value but keeps its first position.
			headers.put(name, value == null ? "" : value);
			return this;
		}

		public OkHttpTaskBuilder uploadProgress(ProgressCallback callback) {
			this.uploadProgress = callback;
			return this;
		}

		public OkHttpTaskBuilder progressCallback(ProgressCallback callback) {
			return uploadProgress(callback);
		}

		public OkHttpTaskBuilder downloadProgress(ProgressCallback callback) {
			this.downloadProgress = callback;
			return this;
		}

		public OkHttpTask build() {
			return new OkHttpTask(this);
		}
	}

	private OkHttpTask(OkHttpTaskBuilder b) {
		url = b.url;
		params = b.params;
		// The builder's own map is used without copying, so headers added to the builder after
		// build still reach this task's later requests.
		headers = b.headers;
		uploadProgress = b.uploadProgress;
		downloadProgress = b.downloadProgress;
	}

	private Request buildRequest() {
		Request.Builder builder = new Request.Builder().url(url);
		for (Map.Entry<String, String> h : headers.entrySet()) builder.header(h.getKey(), h.getValue());
		if (params != null) {
			// Any params make this a POST, even with no files; OkHttp's MultipartBody throws when
			// built with no parts, so params must hold at least one file.
			MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
			for (Map.Entry<String, File> f : params.getFiles().entrySet()) {
				body.addFormDataPart(f.getKey(), f.getValue().getName(),
						RequestBody.create(MediaType.parse("application/octet-stream"), f.getValue()));
			}
			builder.post(new CountingRequestBody(body.build(), uploadProgress));
		}
		return builder.build();
	}

	/** Asynchronous: the callback runs on the OkHttp thread. */
	public <T> void enqueue(final ResponseCallback<T> callback) {
		// Each enqueue creates a new Call and overwrites the field, so cancel reaches only the
		// latest call.
		call = CLIENT.newCall(buildRequest());
		call.enqueue(new Callback() {
			@Override
			public void onFailure(Call c, IOException e) {
				callback.onFailure(e);
			}

			@Override
			public void onResponse(Call c, Response response) {
				try {
					if (!response.isSuccessful()) {
						callback.onFailure(new IOException("HTTP " + response.code()));
						return;
					}
					if (downloadProgress != null) {
						// The body is swapped before parse, so parse's reads pass through the
						// counting source.
						response = response.newBuilder().body(new CountingResponseBody(response.body(), downloadProgress)).build();
					}
					callback.onSuccess(callback.parse(response));
				} catch (IOException e) {
					callback.onFailure(e);
				} finally {
					// Closing here frees the connection whether parse read the whole body, threw,
					// or was skipped for a non-2xx code.
					response.close();
				}
			}
		});
	}

	public <T> void execute(ResponseCallback<T> callback) {
		enqueue(callback);
	}

	public void cancel() {
		if (call != null) call.cancel();
	}

	private static class CountingRequestBody extends RequestBody {
		private final RequestBody delegate;
		private final ProgressCallback progress;

		CountingRequestBody(RequestBody delegate, ProgressCallback progress) {
			this.delegate = delegate;
			this.progress = progress;
		}

		@Override
		public MediaType contentType() {
			return delegate.contentType();
		}

		@Override
		public long contentLength() throws IOException {
			return delegate.contentLength();
		}

		@Override
		public void writeTo(BufferedSink sink) throws IOException {
			final long total = contentLength();
			// The counting sink sits under a buffer, so the multipart body's many small writes
			// reach it in chunks; written restarts at zero on each writeTo call.
			BufferedSink counting = Okio.buffer(new ForwardingSink(sink) {
				long written;

				@Override
				public void write(Buffer source, long byteCount) throws IOException {
					super.write(source, byteCount);
					written += byteCount;
					if (progress != null) progress.onProgress(written, total);
				}
			});
			delegate.writeTo(counting);
			// Without the flush, the last buffered bytes would stay in counting, never reach the
			// real sink, and the final progress would fall short of total.
			counting.flush();
		}
	}

	private static class CountingResponseBody extends ResponseBody {
		private final ResponseBody delegate;
		private final BufferedSource source;

		CountingResponseBody(final ResponseBody delegate, final ProgressCallback progress) {
			this.delegate = delegate;
			this.source = Okio.buffer(new ForwardingSource(delegate.source()) {
				long read;

				@Override
				public long read(Buffer sink, long byteCount) throws IOException {
					long n = super.read(sink, byteCount);
					// read returns -1 at end of stream, which is not added, so the last callback
					// repeats the full count; totalBytes is -1 when the server sent no length.
					if (n > 0) read += n;
					progress.onProgress(read, delegate.contentLength());
					return n;
				}
			});
		}

		@Override
		public MediaType contentType() {
			return delegate.contentType();
		}

		@Override
		public long contentLength() {
			return delegate.contentLength();
		}

		@Override
		public BufferedSource source() {
			return source;
		}
	}
}
