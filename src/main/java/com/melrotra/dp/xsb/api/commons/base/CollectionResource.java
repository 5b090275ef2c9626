package com.melrotra.dp.xsb.api.commons.base;

import java.util.List;

/**
 * One page of resources with the total count, the page number and the paging links. Subclasses
 * and mix-ins rename "elements" to the collection's own key.
 */
public class CollectionResource<T> extends BaseResourcesSupport {

	private List<T> elements;

	public List<T> getElements() {
		return elements;
	}

	public void setElements(List<T> elements) {
		this.elements = elements;
	}
}
