// Stand-in for the xUtils HTTP client: real HTTP over java.net.HttpURLConnection (so the
// standard http.proxyHost/http.proxyPort apply), run one at a time in the order sent on one
// background thread; send() reports on the main looper, an I/O error or an answer outside
// 2xx reaching onFailure. An I/O error is retried up to the configured retry count; the cache
// expiry is only kept.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.ResponseStream;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import org.apache.http.Header;
import org.apache.http.HttpEntity;

public class HttpUtils {

	private static final int TIMEOUT_MILLIS = 15000;

	/**
	 * Requests run one after another on this single thread, while xUtils runs several at once in a
	 * thread pool.
	 */
	private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "HttpUtils");
			t.setDaemon(true);
			return t;
		}
	});

	private int retryCount = 0;
	/**
	 * This value is only stored, because this stub caches nothing. xUtils serves cached GET
	 * answers for this long.
	 */
	private long currentHttpCacheExpiry;

	public HttpUtils configRequestRetryCount(int count) {
		this.retryCount = count;
		return this;
	}

	public HttpUtils configCurrentHttpCacheExpiry(long expiry) {
		this.currentHttpCacheExpiry = expiry;
		return this;
	}

	/**
	 * Nothing is returned here, while xUtils returns a handler that can cancel the request. This
	 * stub also never calls onStart.
	 */
	public <T> void send(final HttpMethod method, final String url, final RequestParams params,
			final RequestCallBack<T> callBack) {
		final Handler main = new Handler(Looper.getMainLooper());
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				try {
					final Answer answer = execute(method, url, params, main, callBack);
					main.post(new Runnable() {
						@Override
						@SuppressWarnings("unchecked")
						public void run() {
							long length = answer.body.length;
							// Progress is reported once, with the full length, after the whole
							// body has been read. xUtils reports progress while it reads.
							callBack.onLoading(length, length, false);
							callBack.onSuccess(new ResponseInfo<T>((T) answer.text()));
						}
					});
				} catch (final HttpException e) {
					main.post(new Runnable() {
						@Override
						public void run() {
							callBack.onFailure(e, e.getMessage());
						}
					});
				}
			}
		});
	}

	public ResponseStream sendSync(HttpMethod method, String url, RequestParams params) throws HttpException {
		Answer answer = execute(method, url, params, null, null);
		return new ResponseStream(answer.status, answer.body);
	}

	private Answer execute(HttpMethod method, String url, RequestParams params, Handler main,
			RequestCallBack<?> callBack) throws HttpException {
		if (params == null) {
			params = new RequestParams();
		}
		IOException last = null;
		for (int attempt = 0; attempt <= retryCount; attempt++) {
			try {
				return once(method, url, params, main, callBack);
			} catch (IOException e) {
				last = e;
			}
		}
		throw new HttpException(String.valueOf(last), last);
	}

	private Answer once(HttpMethod method, String url, RequestParams params, final Handler main,
			final RequestCallBack<?> callBack) throws IOException, HttpException {
		HttpURLConnection conn = (HttpURLConnection) new URL(withQuery(url, params.getQueryStringParams()))
				.openConnection();
		try {
			conn.setConnectTimeout(TIMEOUT_MILLIS);
			conn.setReadTimeout(TIMEOUT_MILLIS);
			conn.setUseCaches(false);
			conn.setRequestMethod(method.name());
			for (String[] h : params.getHeaders()) {
				conn.addRequestProperty(h[0], h[1]);
			}
			byte[] body = null;
			String contentType = params.getContentType();
			if (method != HttpMethod.GET) {
				HttpEntity entity = params.getBodyEntity();
				if (entity != null) {
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					entity.writeTo(out);
					body = out.toByteArray();
					Header type = entity.getContentType();
					if (contentType == null && type != null) {
						contentType = type.getValue();
					}
				} else if (!params.getBodyParams().isEmpty()) {
					body = encode(params.getBodyParams()).getBytes(StandardCharsets.UTF_8);
					if (contentType == null) {
						contentType = "application/x-www-form-urlencoded; charset=UTF-8";
					}
				}
			}
			if (contentType != null) {
				conn.setRequestProperty("Content-Type", contentType);
			}
			if (body != null) {
				conn.setDoOutput(true);
				conn.setFixedLengthStreamingMode(body.length);
				OutputStream out = conn.getOutputStream();
				out.write(body);
				out.close();
				if (callBack != null) {
					final long length = body.length;
					main.post(new Runnable() {
						@Override
						public void run() {
							callBack.onLoading(length, length, true);
						}
					});
				}
			}
			int status = conn.getResponseCode();
			boolean ok = status >= 200 && status < 300;
			byte[] answer = readAll(ok ? conn.getInputStream() : conn.getErrorStream());
			if (!ok) {
				String reason = conn.getResponseMessage();
				throw new HttpException(status + (reason == null ? "" : " " + reason));
			}
			return new Answer(status, answer);
		} finally {
			conn.disconnect();
		}
	}

	private static String withQuery(String url, List<String[]> query) throws UnsupportedEncodingException {
		if (query.isEmpty()) {
			return url;
		}
		return url + (url.indexOf('?') < 0 ? "?" : "&") + encode(query);
	}

	private static String encode(List<String[]> pairs) throws UnsupportedEncodingException {
		StringBuilder sb = new StringBuilder();
		for (String[] p : pairs) {
			if (sb.length() > 0) {
				sb.append('&');
			}
			sb.append(URLEncoder.encode(p[0], "UTF-8")).append('=')
					.append(URLEncoder.encode(p[1] == null ? "" : p[1], "UTF-8"));
		}
		return sb.toString();
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		if (in == null) {
			return out.toByteArray();
		}
		try {
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
		} finally {
			in.close();
		}
		return out.toByteArray();
	}

	private static final class Answer {
		final int status;
		final byte[] body;

		Answer(int status, byte[] body) {
			this.status = status;
			this.body = body;
		}

		String text() {
			return new String(body, StandardCharsets.UTF_8);
		}
	}
}
