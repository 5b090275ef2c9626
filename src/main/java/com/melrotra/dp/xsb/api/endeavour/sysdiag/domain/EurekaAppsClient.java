/*
 * Sends one GET for the application registry to a host and port taken from configuration, asking
 * for JSON, and returns the raw response body as an unparsed string.
 */
package com.melrotra.dp.xsb.api.endeavour.sysdiag.domain;

import java.util.Collections;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.stereotype.Component;
import org.springframework.web.client.RestTemplate;

/**
 * Reads the registered applications (eapps) from the Eureka server's REST API as JSON.
 */
@Component
public class EurekaAppsClient {

	@Autowired
	private RestTemplate restTemplate;

	@Value("${eureka.server}")
	private String server;

	@Value("${eureka.port}")
	private String port;

	public String getEappsInfo() {
		HttpHeaders headers = new HttpHeaders();
		headers.setAccept(Collections.singletonList(MediaType.APPLICATION_JSON));
		// Server and port are joined into the URL exactly as configured, with no checks, and a
		// response with no body makes this return null.
		return restTemplate.exchange("http://" + server + ":" + port + "/eureka/apps", HttpMethod.GET,
				new HttpEntity<Void>(headers), String.class).getBody();
	}
}
