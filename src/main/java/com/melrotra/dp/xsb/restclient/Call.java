/*
 * Sends one HTTP request through the RestTemplate it is given. The URL is fixed at construction,
 * headers and the body are set by chained calls, and execute sends them with the chosen method and
 * response type.
 */
package com.melrotra.dp.xsb.restclient;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.web.client.RestTemplate;

/**
 * One request of a RestClient to a full URL: headers and a body are added, then it is executed.
 */
public class Call {

	private final RestTemplate restTemplate;
	private final String url;
	private final HttpHeaders headers = new HttpHeaders();
	private Object requestBody;

	/**
	 * Package-private, so callers get a Call from RestClient.callWithUrl. Content type starts as
	 * JSON, and header() appends values, so adding Content-Type again gives two values instead of
	 * replacing it.
	 */
	Call(RestTemplate restTemplate, String url) {
		this.restTemplate = restTemplate;
		this.url = url;
		headers.setContentType(MediaType.APPLICATION_JSON);
	}

	public Call header(String name, String value) {
		headers.add(name, value);
		return this;
	}

	public Call requestBody(Object requestBody) {
		this.requestBody = requestBody;
		return this;
	}

	public String getUrl() {
		return url;
	}

	/**
	 * Builds a fresh HttpEntity from the current body and headers each time, so the same Call can
	 * be executed again.
	 */
	public <T> ResponseEntity<T> execute(HttpMethod method, Class<T> responseType) {
		return restTemplate.exchange(url, method, new HttpEntity<Object>(requestBody, headers), responseType);
	}
}
