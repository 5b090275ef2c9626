/*
 * Keeps a registry from resource type string to the one handler serving it, filled by bind and
 * emptied by unbind as handler services come and go. ResourcePathUpdaterFactoryImpl passes this
 * shared listener to every updater it builds, and lookups by type go through getResourceHandler.
 */
package com.melrotra.dp.xsb.service.commons.security;

import com.melrotra.dp.xsb.commons.XSBException;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class SecurityResourceListener {

	private final static Logger logger = LoggerFactory.getLogger(SecurityResourceListener.class);

	private Map<String, SecurityResourceHandler> securityResourceHandlers = new HashMap<>();

	/**
	 * Registers the handler under each type it reports. A type already owned by another handler
	 * throws XSBException, and the mappings made earlier in the loop remain.
	 */
	public void bind(Object service, Map properties) throws Exception {
		SecurityResourceHandler handler = (SecurityResourceHandler) service;
		for (String type: handler.getSupportedTypes()) {
			logger.info(String.format("Adding security resource handler (%s) for type (%s)", handler, type));
			SecurityResourceHandler prevHandler = securityResourceHandlers.get(type);
			if (prevHandler != null) {
				throw new XSBException(String.format("Found a previous handler (%s) for type (%s), current handler (%s)",
						prevHandler, type, handler));
			}
			securityResourceHandlers.put(type, handler);
		}
	}

	public void unbind(Object service, Map properties) throws Exception {
		if( null == service ) {
			return;
		}
		SecurityResourceHandler handler = (SecurityResourceHandler) service;
		logger.info(String.format("Removing security resource handler (%s)", handler));
		// a handler is registered once per supported type, so drop every mapping to it
		securityResourceHandlers.values().removeAll(Collections.singleton(handler));
	}

	/**
	 * Returns null for a type that no bound handler supports.
	 */
	public SecurityResourceHandler getResourceHandler(String type){
		return securityResourceHandlers.get(type);
	}
}
