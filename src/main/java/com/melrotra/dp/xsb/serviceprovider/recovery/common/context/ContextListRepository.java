package com.melrotra.dp.xsb.serviceprovider.recovery.common.context;

import java.util.List;

/**
 * A repository of job objects in order that is saved as a list of their context forms.
 */
public interface ContextListRepository<C extends ContextObject<T>, T> {

	List<T> getObjectList(List<C> contextList);

	List<C> getContextList();
}
