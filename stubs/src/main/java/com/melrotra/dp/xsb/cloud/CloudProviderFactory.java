package com.melrotra.dp.xsb.cloud;

import java.util.Map;

import org.springframework.stereotype.Component;

/**
 * Stands in for the cloud provider library's factory, which does not ship with this back end: it knows no cloud
 * provider type, so asking for one fails.
 */
@Component
public class CloudProviderFactory {

	public CloudProvider getCloudProvider(String type, String access, String secret, Map<String, String> options) {
		throw new IllegalArgumentException("No cloud provider of type " + type);
	}
}
