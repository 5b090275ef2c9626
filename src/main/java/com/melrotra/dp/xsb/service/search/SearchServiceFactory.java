/*
 * Declares the factory type for SearchService instances through the generic XSBServiceFactory
 * contract.
 */
package com.melrotra.dp.xsb.service.search;

import com.melrotra.dp.xsb.service.commons.XSBServiceFactory;

public interface SearchServiceFactory extends XSBServiceFactory<SearchService>{
}
