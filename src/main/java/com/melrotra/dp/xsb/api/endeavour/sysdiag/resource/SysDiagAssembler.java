package com.melrotra.dp.xsb.api.endeavour.sysdiag.resource;

import com.melrotra.dp.xsb.api.commons.base.BaseAssembler;
import com.melrotra.dp.xsb.api.commons.base.BaseResourceLinks;

import java.util.Map;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;
import org.springframework.stereotype.Component;

/**
 * Builds one named diagnostic resource with a self link and an up link under parentLinkBuilder.
 */
@Component
public class SysDiagAssembler extends BaseAssembler {

	public SysDiagResource toResource(String resourceName, WebMvcLinkBuilder parentLinkBuilder,
			Map<String, Object> params, Object properties) {
		// ResourceAssembler sets name, links, params using
		// 1) create object
		SysDiagResource resource = new SysDiagResource();
		// 2) set name
		resource.setName(resourceName);
		//    optionally set property details
		if (null != properties) {
			// Null properties leave the resource's properties unset, which is how entries built
			// from a plain name list arrive.
			resource.setProperties(properties);
		}
		// 3) create links
		resource.setLinks(new ResourceLinks(resourceName, parentLinkBuilder, params));

		return resource;
	}

	// Create hypermedia links
	static class ResourceLinks extends BaseResourceLinks {
		ResourceLinks(String resourceName, 
				WebMvcLinkBuilder parentLinkBuilder, 
				Map<String, Object> params) {

			// parentLinkBuilder must be non-null. Self is the parent path plus /resourceName, and
			// up is the parent link itself.
			setSelf(createSelfLink(resourceName, parentLinkBuilder));
			setUp(createUpLink(parentLinkBuilder));
		}

		/**
		 * Up link
		 * @return Link to parent
		 */
		private Link createUpLink(WebMvcLinkBuilder parentLinkBuilder) {
			return parentLinkBuilder.withRel("up");
		}

		/**
		 * Self link
		 * @return Link to self
		 */
		private Link createSelfLink(String resourceName, WebMvcLinkBuilder parentLinkBuilder) {
			return parentLinkBuilder.slash(resourceName).withSelfRel();
		}
	}
}
