package com.melrotra.dp.xsb.serviceprovider.recovery.common;

import com.melrotra.dp.xsb.commons.SessionIdentifier;
import com.melrotra.dp.xsb.commons.context.EnumMessageSource;
import com.melrotra.dp.xsb.serviceprovider.recovery.netapp.Util;

import java.util.HashMap;
import java.util.Map;

/**
 * The recovery catalog objects one step has read, by address: each is read from the catalog API once
 * in the step's session.
 */
public class CatalogCache {

	private final SessionIdentifier sessionId;
	private final EnumMessageSource messageSource;
	private final Map<String, Object> objects = new HashMap<String, Object>();

	public CatalogCache(SessionIdentifier sessionId, EnumMessageSource messageSource) {
		this.sessionId = sessionId;
		this.messageSource = messageSource;
	}

	public <T> T getCatalogObject(String href, Class<T> type) {
		String key = type.getName() + " " + href;
		Object object = objects.get(key);
		if (object == null) {
			object = Util.getRestObject(sessionId, href, type, messageSource);
			objects.put(key, object);
		}
		return type.cast(object);
	}
}
