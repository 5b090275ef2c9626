/*
 * Spring component that claims the single "policy" resource type and builds its API path from a
 * resource id.
 */
package com.melrotra.dp.xsb.api.endeavour.policy.domain;

import com.melrotra.dp.xsb.service.commons.security.SecurityResourceHandler;

import java.util.Collections;
import java.util.Set;

import org.springframework.stereotype.Component;

@Component
public class SecurityResourceHandlerImpl implements SecurityResourceHandler{

	public Set<String> getSupportedTypes() {
		return Collections.singleton("policy");
	}

	public String getLatestResourcePath(String rbacPath) {
		// Null for any input path.
		return null;
	}

	/**
	 * Ignores type, so id "42" yields "api/endeavour/policy/42".
	 */
	public String getUrlPathForResource(String type, String id) {
		return String.format("api/endeavour/policy/%s", id);
	}

}
