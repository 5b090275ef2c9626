/*
 * Builds a single "related" link to a netapp through the NetappController mapping. The constructor
 * first turns the query options into a request string and then appends it to the link. Only the
 * "time" option is carried over. When no netapp id is given, the netapp link stays null.
 */
package com.melrotra.dp.xsb.api.netapp.resource;

import com.melrotra.dp.xsb.api.commons.base.BaseQueryOptions;
import com.melrotra.dp.xsb.api.commons.base.BaseResourceLinks;
import com.melrotra.dp.xsb.api.netapp.controller.NetappController;

import java.util.Map;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;

public class NetappBaseResourceLinks extends BaseResourceLinks {
	
	private Link netapp;
	
	public NetappBaseResourceLinks(String netappId, BaseQueryOptions queryOptions) {
		String requestParams = getCatalogRelatedRequestParams(queryOptions);
		
		WebMvcLinkBuilder controllerLink = WebMvcLinkBuilder.linkTo(NetappController.class);
		// Without an id no link is built, so getNetapp returns null.
		if (netappId != null) {
			// The request string is added as one more path element after the id, for example
			// "n1/?time=5".
			Link netappLink = controllerLink.slash(netappId).slash(requestParams).withRel("related");        	
        	setNetapp(netappLink);
		}
	}
	
	protected String getCatalogRelatedRequestParams(BaseQueryOptions queryOptions) {
    	// This always starts with "?", so null options or options without "time" yield just "?".
    	// For example, {time=5, name=x} gives "?time=5". Map keys are unique, so at most one pair
    	// is appended.
    	String requestParams = "?";
    	if (queryOptions != null) {
	    	Map<String, Object> params = queryOptions.getNonPaginationParams();
	    	for (Map.Entry<String, Object> entry: params.entrySet()) {
	    		if (entry.getKey().equals("time")) {
	    			requestParams += entry.getKey() + "=" + entry.getValue();
	    		}
	    	}
    	}
    	return requestParams;
    }  
	
	public Link getNetapp() {
		return netapp;
	}

	public void setNetapp(Link netapp) {
		this.netapp = netapp;
	}
}
