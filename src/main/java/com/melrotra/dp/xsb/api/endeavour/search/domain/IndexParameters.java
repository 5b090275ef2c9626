/*
 * Holds a catalog URI and the field selectors to index from it, set through the no-argument
 * constructor and setters; both stay null until set.
 */
package com.melrotra.dp.xsb.api.endeavour.search.domain;

import com.melrotra.dp.xsb.lucene.FieldSelector;

import java.util.List;

public class IndexParameters {

	private String catalogUri;
	private List<FieldSelector> fields;
	
	public IndexParameters(){
	}
	
	public String getCatalogUri() {
		return catalogUri;
	}

	public void setCatalogUri(String catalogUri) {
		this.catalogUri = catalogUri;
	}

	public List<FieldSelector> getFields() {
		return fields;
	}

	public void setFields(List<FieldSelector> fields) {
		this.fields = fields;
	}

}
