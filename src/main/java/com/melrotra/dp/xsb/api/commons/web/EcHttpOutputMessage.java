package com.melrotra.dp.xsb.api.commons.web;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpOutputMessage;

/**
 * Extended HttpOutputMessage
 * 
 * This class holds HttpHeaders and writes the body into an in-memory stream.
 *
 */
public class EcHttpOutputMessage implements HttpOutputMessage {
	
	/**
	 * Null until setHttpHeaders is called. EcJsonMessageConverter.writeTo reads the content type
	 * from these headers, so set them first.
	 */
	private HttpHeaders httpHeaders;
	
	/**
	 * Body stays in memory. getBody always returns this same stream, so repeated writes append.
	 */
	private OutputStream osStream = new ByteArrayOutputStream();
	
	/**
	 * Constructor
	 */
	public EcHttpOutputMessage() {
		
	}
	
	/**
	 * Set HTTP Headers
	 * @param httpHeaders HTTP Headers
	 */
	public void setHttpHeaders(HttpHeaders httpHeaders) {
		this.httpHeaders = httpHeaders;
	}
	
	@Override
	public HttpHeaders getHeaders() {
		return httpHeaders;
	}

	@Override
	public OutputStream getBody() throws IOException {
		return osStream;
	}

}
