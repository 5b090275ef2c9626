/*
 * Holds a versions response as a contents list of single-object wrappers. Subclasses fix T so
 * Jackson can bind it, and unknown JSON fields are ignored.
 */
package com.melrotra.dp.xsb.netappprovider.catalog.type;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class NetappCatalogObjectVersionsWrapper<T> {

	/**
	 * Stays null when the response has no contents field, so check it before iterating.
	 */
	private List<NetappCatalogObjectWrapper<T>> contents;

	/**
	 * @return the contents
	 */
	public List<NetappCatalogObjectWrapper<T>> getContents() {
		return contents;
	}

	/**
	 * @param contents
	 *            the contents to set
	 */
	public void setContents(List<NetappCatalogObjectWrapper<T>> contents) {
		this.contents = contents;
	}
}
