/*
 * Declares a Spring component, typed to SearchService through the generic XSBServiceFactoryImpl
 * base, whose only own behaviour is reporting a fixed bean id from getBeanID.
 */
package com.melrotra.dp.xsb.service.search.mongo;

import com.melrotra.dp.xsb.service.commons.XSBServiceFactoryImpl;
import com.melrotra.dp.xsb.service.search.SearchService;
import com.melrotra.dp.xsb.service.search.SearchServiceFactory;

import org.springframework.stereotype.Component;

/**
 * SearchServiceFactoryImpl
 * 
 */
@Component
public class SearchServiceFactoryImpl extends XSBServiceFactoryImpl<SearchService> 
						implements SearchServiceFactory {
	/** Bean id of the search service. */
	private static final String SEARCH_SERVICE_BEANID = "searchService";

	/**
	 * @see com.melrotra.dp.xsb.service.commons.XSBServiceFactoryImpl#getBeanID()
	 */
	public String getBeanID() {
		// The id is a static constant, so every call returns the same string whatever the instance
		// state.
		return SearchServiceFactoryImpl.SEARCH_SERVICE_BEANID;
	}

}
