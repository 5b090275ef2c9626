/*
 * Holds a catalog listing as a children list of single-object wrappers. Concrete subclasses fix T,
 * and unknown JSON fields are ignored.
 */
package com.melrotra.dp.xsb.netappprovider.catalog.type;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class NetappCatalogObjectsWrapper<T> {

	/**
	 * Stays null when the response carries no children field, so check it before iterating.
	 */
	private List<NetappCatalogObjectWrapper<T>> children;

	/**
	 * @return the children
	 */
	public List<NetappCatalogObjectWrapper<T>> getChildren() {
		return children;
	}

	/**
	 * @param children
	 *            the children to set
	 */
	public void setChildren(List<NetappCatalogObjectWrapper<T>> children) {
		this.children = children;
	}
}
