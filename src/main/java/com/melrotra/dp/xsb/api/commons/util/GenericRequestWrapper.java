/*
 * Buffers a servlet request body in memory so that filters and handlers can read it more than
 * once. The constructor drains the wrapped stream, and getInputStream and getReader then read the
 * buffer from its current position.
 */
package com.melrotra.dp.xsb.api.commons.util;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import javax.servlet.ReadListener;
import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

import org.springframework.util.StreamUtils;

/**
 * Reads the request body once and serves it from memory, so that it can be read again after
 * {@link #resetInputStream()}.
 */
public class GenericRequestWrapper extends HttpServletRequestWrapper {

	private final byte[] body;
	private ByteArrayInputStream bodyStream;

	public GenericRequestWrapper(HttpServletRequest request) throws IOException {
		super(request);
		// Reads the whole original stream here, which uses up the wrapped request's own stream and
		// keeps the full body in memory.
		this.body = StreamUtils.copyToByteArray(request.getInputStream());
		this.bodyStream = new ByteArrayInputStream(body);
	}

	/**
	 * Starts the body over from its first byte.
	 */
	public void resetInputStream() {
		bodyStream = new ByteArrayInputStream(body);
	}

	@Override
	public ServletInputStream getInputStream() {
		// Streams returned before the next reset share this ByteArrayInputStream, so reading one
		// advances the others. A reset affects only streams obtained after it.
		final ByteArrayInputStream in = bodyStream;
		return new ServletInputStream() {
			@Override
			public int read() {
				return in.read();
			}

			@Override
			public boolean isFinished() {
				// available() counts unread bytes, so an empty body reports finished at once.
				return in.available() == 0;
			}

			@Override
			public boolean isReady() {
				return true;
			}

			@Override
			public void setReadListener(ReadListener readListener) {
				throw new UnsupportedOperationException();
			}
		};
	}

	@Override
	public BufferedReader getReader() {
		String encoding = getCharacterEncoding();
		// With no declared encoding the bytes are decoded as ISO-8859-1. An unknown encoding name
		// makes Charset.forName throw.
		Charset charset = encoding != null ? Charset.forName(encoding) : StandardCharsets.ISO_8859_1;
		return new BufferedReader(new InputStreamReader(getInputStream(), charset));
	}
}
