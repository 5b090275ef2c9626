package com.melrotra.dp.xsb.api.resourcemgmt.resource;

import com.melrotra.dp.xsb.restclient.RestClient;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * The client through which the resource management API links to each provider's API under /api;
 * ResourceController sets its root URL from its own address when it starts. It is no autowire
 * candidate, so it does not compete with the shared RestClient: its users take it by name.
 */
@Configuration
public class ResourceMgmtConfig {

	@Bean(autowireCandidate = false)
	public RestClient resourceRestClient() {
		RestClient restClient = new RestClient();
		restClient.setEntryPoint("/api");
		return restClient;
	}
}
