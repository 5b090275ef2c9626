package com.melrotra.dp.xsb.serviceprovider.recovery.common.context;

import java.util.Map;

/**
 * A repository of job objects by key that is saved as a map of their context forms.
 */
public interface ContextMapRepository<C extends ContextObject<T>, T> {

	Map<String, T> getObjectMap(Map<String, C> contextMap);

	Map<String, C> getContextMap();
}
