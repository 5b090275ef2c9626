/*
 * Makes a POST body readable more than once. The first call to getReader or
 * getBodyWithoutConsumingInputStream drains the underlying input stream into a byte array. Later
 * calls to either method build new text from that array. getInputStream still passes through to
 * the wrapped request, so reading it directly bypasses the cache.
 */
package com.melrotra.dp.xsb.api.commons.audit.context;

import com.melrotra.dp.xsb.service.commons.SessionData;
import com.melrotra.dp.xsb.service.commons.security.AuthorizationLib;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.Optional;

import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServletRequest;

/**
 * Caches the request body so it can be read again through getReader.
 * This can be a little expensive from a performance point-of-view.
 * Pay attention to this implementation is only safe by means of a
 * one-thread-per-request model.
 */
public class ResettableAuditHttpRequest extends AuditHttpRequest {

	/**
	 * Stays null until the first body read, and then holds the complete body for the life of the
	 * request.
	 */
	private byte[] rawData = null;
	
	private static final int INITIAL_BUFFER_SIZE = 1024;

	public ResettableAuditHttpRequest(HttpServletRequest request, SessionData session, Optional<AuthorizationLib> authorizationLib, AuditOperations operations) {
		super(request, session, authorizationLib, operations);
	}

	/**
	 * Not cached: it returns the underlying stream, which is empty once getBytes has drained it.
	 */
	public ServletInputStream getInputStream() throws IOException {
		return getRequest().getInputStream();
	}

	private void initializeRawDataIfNotSet()  throws IOException {
		if (rawData == null) {
			rawData = getBytes();
		}
	}

	public BufferedReader getReader() throws IOException {
		initializeRawDataIfNotSet();
		// Each call gives a fresh reader positioned at the start of the cached body, decoded with
		// the platform default charset.
		return new BufferedReader(new StringReader(new String(rawData)));
	}

	public String getBodyWithoutConsumingInputStream() throws IOException {
		initializeRawDataIfNotSet();
		return new String(rawData);
	}

	private byte[] getBytes() throws IOException {
		// An unknown length (-1) or a small body still starts with a 1024-byte buffer; larger
		// declared lengths presize it to avoid growth.
		int initialSize = getHttpRequest().getContentLength();
		if (initialSize < INITIAL_BUFFER_SIZE) initialSize = INITIAL_BUFFER_SIZE;
		ByteArrayOutputStream baos = new ByteArrayOutputStream(initialSize);
		byte[] buf = new byte[1024];
		InputStream is = getHttpRequest().getInputStream();
		if (is == null) {
			throw new IOException("Servlet input stream is null");
		}
		int len = 0;

		// The loop stops only when read returns -1 at end of stream; zero-length reads are
		// skipped.
		while (len >= 0) {
			len = is.read(buf);
			if (len > 0) {
				baos.write(buf, 0, len);
			}
		}

		return baos.toByteArray();
	}


}
