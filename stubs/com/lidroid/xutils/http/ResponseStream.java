// Stand-in for the xUtils HTTP client: the body of a synchronous answer (HttpUtils.sendSync).
package com.lidroid.xutils.http;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Serves a fixed status and body; readString decodes the whole body as UTF-8, whatever has already
 * been read.
 */
public class ResponseStream extends InputStream {

	private final int statusCode;
	private final byte[] body;
	private final ByteArrayInputStream in;

	public ResponseStream(int statusCode, byte[] body) {
		this.statusCode = statusCode;
		this.body = body;
		this.in = new ByteArrayInputStream(body);
	}

	public int getStatusCode() {
		return statusCode;
	}

	public String readString() {
		return new String(body, StandardCharsets.UTF_8);
	}

	@Override
	public int read() {
		return in.read();
	}

	@Override
	public int read(byte[] b, int off, int len) {
		return in.read(b, off, len);
	}
}
