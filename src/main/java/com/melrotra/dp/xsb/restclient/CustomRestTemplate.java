package com.melrotra.dp.xsb.restclient;

import org.springframework.http.client.ClientHttpRequestFactory;
import org.springframework.web.client.RestTemplate;

/**
 * The RestTemplate that the REST clients of the back end use.
 */
public class CustomRestTemplate extends RestTemplate {

	public CustomRestTemplate() {
		super();
	}

	public CustomRestTemplate(ClientHttpRequestFactory requestFactory) {
		super(requestFactory);
	}
}
