/*
 * Search result body that exposes one collection's elements under a key named after the searched
 * type, alongside the collection's links, page and total.
 */
package com.melrotra.dp.xsb.api.netapp.resource;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.melrotra.dp.xsb.api.commons.base.BaseResourcesSupport;
import com.melrotra.dp.xsb.api.commons.base.CollectionResource;
import com.melrotra.dp.xsb.commons.annotations.ECDefaultVisibility;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@ECDefaultVisibility
public class NodeSearchResource extends BaseResourcesSupport{

	private  Map<String, List<?>> elements;
	
	/**
	 * Copies paging data from the given collection and stores its element list as the only map
	 * entry.
	 */
	public NodeSearchResource(String type,CollectionResource<?> cr){
	

		this.setLinks(cr.getLinks());
		this.setPage(cr.getPage());
		this.setTotal(cr.getTotal());
		elements = new HashMap<String,List<?>>();
		elements.put(type,cr.getElements());
	}

	/**
	 * Flattens the map into top-level JSON properties, so the list appears under a key such as
	 * "volumes".
	 */
	@JsonAnyGetter
	public  Map<String, List<?>> getElements() {
		return this.elements;
	}
	
}
