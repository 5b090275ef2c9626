/*
 * Mutable holder for index configuration: a service id plus a list of entries, each with a URI,
 * string parameters and field selectors. The setters store the given lists by reference, not
 * copies.
 */
package com.melrotra.dp.xsb.index.impl;

import com.melrotra.dp.xsb.lucene.FieldSelector;

import java.util.List;

public class CatalogIndexConfig {
	/**
	 * One configured index source; every property stays null until its setter runs.
	 */
	public static class IndexEntry {
		private String uri;
		private List<String> params;
		private List<FieldSelector> mapping;
		
		
		public String getUri() {
			return uri;
		}
		public List<String> getParams() {
			return params;
		}
		public List<FieldSelector> getMapping() {
			return mapping;
		}
		public void setUri(String uri) {
			this.uri = uri;
		}
		public void setParams(List<String> params) {
			this.params = params;
		}
		public void setMapping(List<FieldSelector> mapping) {
			this.mapping = mapping;
		}
	}
	private String serviceId;
	private List<IndexEntry> index;
	
	public String getServiceId() {
		return serviceId;
	}
	public List<IndexEntry> getIndex() {
		return index;
	}
	public void setServiceId(String serviceId) {
		this.serviceId = serviceId;
	}
	public void setIndex(List<IndexEntry> index) {
		this.index = index;
	}
}
