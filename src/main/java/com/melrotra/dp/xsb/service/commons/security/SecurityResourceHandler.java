/*
 * Contract for handlers: a set of supported type strings, under each of which
 * SecurityResourceListener registers the handler, plus two string-to-string path lookups.
 */
package com.melrotra.dp.xsb.service.commons.security;

import java.util.Set;

public interface SecurityResourceHandler {

	Set<String> getSupportedTypes();
	String getLatestResourcePath(String resourcePath);
	String getUrlPathForResource(String resourceName, String resourceFQN);
}
