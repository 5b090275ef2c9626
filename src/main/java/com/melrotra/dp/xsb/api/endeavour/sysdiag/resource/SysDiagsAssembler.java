package com.melrotra.dp.xsb.api.endeavour.sysdiag.resource;

import com.melrotra.dp.xsb.api.commons.base.BaseAssembler;
import com.melrotra.dp.xsb.api.commons.base.BaseResourceLinks;
import com.melrotra.dp.xsb.api.endeavour.sysdiag.domain.SysDiagProvider;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;
import org.springframework.web.util.UriComponentsBuilder;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * provider and sysDiagAssembler must be set before either toResource is called. Both variants
 * dereference sysDiagAssembler, and the list variant also uses provider for the session id.
 */
@Component
public class SysDiagsAssembler extends BaseAssembler{

	private SysDiagProvider provider;
	private SysDiagAssembler sysDiagAssembler;
	
	public SysDiagProvider getProvider() {
		return provider;
	}
	
	@Autowired
	public void setProvider(SysDiagProvider provider) {
		this.provider = provider;
	}
	
	// Turn a map of named properties into a resource collection
	public SysDiagsResource toResource(WebMvcLinkBuilder parentLinkBuilder, 
			Map<String, Object> params,
			Map<String, Object> propertyMap) {
		
		// ResourceCollectionAssembler sets hypermedia links, collection, params using
		// 1) create object
		SysDiagsResource resource = new SysDiagsResource();
		
		// 2) create links
		SysDiagLinks links = new SysDiagLinks(createSelfLink(parentLinkBuilder, params));
		
		// create embedded object collection
		List<SysDiagResource> sysDiagList = new ArrayList<SysDiagResource>();
		
		// Children follow the map's iteration order. Each key becomes a child name and its value
		// that child's properties.
		for (Map.Entry<String, Object> entry : propertyMap.entrySet())
		{
			String resourceName = entry.getKey();
			Object value = entry.getValue();
			
			sysDiagList.add(sysDiagAssembler.toResource(
					resourceName,
		    		parentLinkBuilder,
					params,
					value));

		}
		
		// 3) add collection
		resource.setResources(sysDiagList);
		
		// 4) add links
		resource.setLinks(links);
		
		return resource;
	}
	
	// Turn a list of strings into a resource collection
	public SysDiagsResource toResource(WebMvcLinkBuilder parentLinkBuilder, 
			Map<String, Object> params, 
			List<String> propertyList) {
		
		// ResourceCollectionAssembler sets hypermedia links, collection, params using
		// 1) create object
		SysDiagsResource resource = new SysDiagsResource();
		
		// 2) create links
		SysDiagLinks links = new SysDiagLinks(createSelfLink(parentLinkBuilder, params));
		
		// add our own extensions
		links.setTimeWebsocket(createWebsocketLink(parentLinkBuilder));
		
		// create embedded object collection
		List<SysDiagResource> sysDiagList = new ArrayList<SysDiagResource>();
		
		// Children built here carry no properties. Only this variant adds the time websocket link.
		for (String prop : propertyList)
		{
		    sysDiagList.add(sysDiagAssembler.toResource(
		    		prop,
		    		parentLinkBuilder,
					params,
					null));
		}
		
		// 3) add collection
		resource.setResources(sysDiagList);
		
		// 4) add links
		resource.setLinks(links);
		
		return resource;
	}

	/*
	 * Create a links object for hmedia. It might be worthwhile to create a
	 * utility class / superclass that enumerates defined rel types to the extent
	 * that we need to consult. rel="service.name" may be unique enough.
	 */
	static class SysDiagLinks extends BaseResourceLinks {

		/**
		 * Only the list-based toResource sets this, so it stays null otherwise.
		 */
		private Link timeWebsocket;

		SysDiagLinks(
				Link link) {
			setSelf(link);
		}

		Link getTimeWebsocket() {
			return timeWebsocket;
		}

		void setTimeWebsocket(Link link) {
			timeWebsocket = link;
		}
	}

	// [TODO] Create one of these elsewhere and re-use
	private Link createWebsocketLink(
			WebMvcLinkBuilder parentLinkBuilder) {
				
		// Consider using ServletUriComponentsBuilder, which is geared
		// around the current request
		UriComponentsBuilder uriBuilder = UriComponentsBuilder.newInstance();
		
		URI self = parentLinkBuilder.toUri();
		
		uriBuilder.host(self.getHost());
		uriBuilder.path(self.getPath() + "/sockets/time");
		uriBuilder.queryParam("esessionid", provider.getSecurityHelper().getSessionId());
		
		// URI.getPort returns -1 when no port is given, and the scheme's default port is then left
		// implied.
		if (self.getPort() >= 0) {
			uriBuilder.port(self.getPort());
		}
		
		// The parent URI must be absolute, since a relative one has a null scheme. Any scheme
		// other than https, http included, maps to ws.
		if (self.getScheme().equalsIgnoreCase("https")) {
			uriBuilder.scheme("wss");
		} else {
			uriBuilder.scheme("ws");
		}

		// Encoding after build percent-encodes the path and the session id value in the query.
		return Link.of(uriBuilder.build().encode().toUriString(), "websocket");
	}
	
	/**
	 * Create self link
	 * @param parentLinkBuilder
	 * @param params
	 * @return
	 */
	private Link createSelfLink(
			WebMvcLinkBuilder parentLinkBuilder,
			Map<String, Object> params) {
		
		return createParamsLink(parentLinkBuilder.toUri(), "self", params);
		
	}

	public SysDiagAssembler getSysDiagAssembler() {
		return sysDiagAssembler;
	}

	@Autowired
	public void setSysDiagAssembler(SysDiagAssembler sysDiagAssembler) {
		this.sysDiagAssembler = sysDiagAssembler;
	}
}
