/*
 * Holds a service identifier and its index entries, with plain getters and setters that do no
 * checking, so any field that is never set stays null.
 */
package com.melrotra.dp.xsb.api.endeavour.search.domain;

import com.melrotra.dp.xsb.lucene.FieldSelector;

import java.util.List;

public class CatalogIndexConfig {

	private String serviceId;
	private List<IndexEntry> index;
	
	/**
	 * One entry pairs a URI with its string parameters and the field selectors that form its
	 * mapping.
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
