package com.melrotra.dp.xsb.api.resourcemgmt.controller;

import com.melrotra.dp.xsb.api.resourcemgmt.resource.ResourcesResource;
import com.melrotra.dp.xsb.api.resourcemgmt.resource.ResourcesResourceAssembler;
import com.melrotra.dp.xsb.restclient.RestClient;
import com.melrotra.dp.xsb.service.commons.security.AuthorizationLib;

import javax.annotation.PostConstruct;
import javax.annotation.Resource;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;

/**
 * This class provides the REST endpoints for the {@link ResourceController API}. The
 * controller enhances each response entry with related HATEOAS links.
 */
@Controller
public class ResourceController {
	
	@Autowired
	private ResourcesResourceAssembler resourcesResourceAssembler;

	@Autowired
	private AuthorizationLib authorizationLib;
	
	@Resource
	private RestClient resourceRestClient;
	
	@PostConstruct
	public void initialize() {
		// Runs once after injection, so the client is set up from this controller class before any
		// request is served through it.
		resourceRestClient.setUrls(ResourceController.class);
	}
	
	/**
	 * The GET endpoint.
	 * 
	 * @return response containing a list of resource providers
	 */
	@RequestMapping(method = RequestMethod.GET, value = "/")
	public HttpEntity<ResourcesResource> getResources() {
		// No request input is read. The list is rebuilt on each call from a fixed set of provider
		// names.
		resourceRestClient.setUrls(ResourceController.class);
		ResourcesResource resource = resourcesResourceAssembler.toResource();
		return new ResponseEntity<>(resource, HttpStatus.OK);
	}

    /**
     * Create a response containing the list of allowed HTTP methods
     * for the URI called with OPTIONS
     *
     * @return response carrying the Allow header
     */
    @RequestMapping(value = "/**", method = RequestMethod.OPTIONS)
    public HttpEntity handleOptionsRequest() {
        HttpHeaders headers = new HttpHeaders();
        headers.add(HttpHeaders.ALLOW, "GET, HEAD, POST, PUT, OPTIONS");
        return new ResponseEntity<>(headers, HttpStatus.OK);
    }
}
