/*
 * Builds the list view of one host by copying its name, id, comment and address by hand. It takes
 * the product version from the config's product map, then adds a caller-supplied rbac path and the
 * host's links.
 */
package com.melrotra.dp.xsb.api.vsphere.resource.host;

import com.melrotra.dp.xsb.api.commons.base.BaseQueryOptions;
import com.melrotra.dp.xsb.vsphereprovider.type.VsphereHost;

import java.util.Map;

public class HostResourceAssembler {

	public HostResource toResource(VsphereHost vsphereHost, String vsphereId, BaseQueryOptions queryOptions, String rbacPath) {
		HostResource resource = new HostResource();
		resource.setName(vsphereHost.getName());
		resource.setHostId(vsphereHost.getId());
		resource.setComment(vsphereHost.getComment());
		resource.setHostAddress(vsphereHost.getHostAddress());
		// Get VMWare product version
		if (vsphereHost.getConfig() != null) {
			Map<String, Object> product = (Map<String, Object>) vsphereHost.getConfig().get("product");
			resource.setConfigProductVersion((String) product.get("version"));
		}

		// Links use the id just copied from the host, together with the host's own datacenter id.
		String id = resource.getHostId();
		resource.setVsphereId(vsphereId);
		resource.setRbacPath(rbacPath);

		HostResourceLinks links = new HostResourceLinks(vsphereId, queryOptions);
		links.buildLinks(vsphereId, vsphereHost.getDatacenterId(), id, queryOptions);
		resource.setLinks(links);

		return resource;
	}

}
