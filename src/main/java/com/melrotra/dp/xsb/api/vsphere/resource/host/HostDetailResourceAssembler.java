/*
 * Builds the detailed view of one host. It fetches the host by hostId when none is passed and
 * copies its fields into a HostDetailResource. It then adds the product version from the host
 * config, the vSphere id, an rbac path and a HostResourceLinks set.
 */
package com.melrotra.dp.xsb.api.vsphere.resource.host;

import com.melrotra.dp.xsb.api.commons.base.BaseQueryOptions;
import com.melrotra.dp.xsb.api.vsphere.domain.VsphereRbac;
import com.melrotra.dp.xsb.restclient.util.ResourceUtility;
import com.melrotra.dp.xsb.vsphereprovider.type.VsphereClient;
import com.melrotra.dp.xsb.vsphereprovider.type.VsphereHost;

import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;

public class HostDetailResourceAssembler {

	@Autowired
	private VsphereRbac rbac;

	public HostDetailResource toResource(VsphereClient vClient, String hostId, String vsphereId, BaseQueryOptions queryOptions, VsphereHost vsphereHost) {

		if(vsphereHost == null) {
			vsphereHost = vClient.getVsphereProvider().getHostById(vClient, hostId);
		}

		HostDetailResource resource = ResourceUtility.buildResourceFromDomainObject(vsphereHost, HostDetailResource.class);

		// Get Vsphere product version
		if (vsphereHost.getConfig() != null) {
			Map<String, Object> product = (Map<String, Object>) vsphereHost.getConfig().get("product");
			resource.setConfigProductVersion((String) product.get("version"));
		}

		resource.setVsphereId(vsphereId);

		// The rbac path is computed only when the copied fields left it null or empty.
		if (resource.getRbacPath() == null || resource.getRbacPath().isEmpty()) {
			resource.setRbacPath(this.rbac.toRbacPath(vsphereHost, vsphereId, vClient));
		}

		HostResourceLinks links = new HostResourceLinks(vsphereId, queryOptions);
		// Links use the hostId argument and the host's own datacenter id.
		links.buildLinks(vsphereId, vsphereHost.getDatacenterId(), hostId, queryOptions);

		resource.setLinks(links);

		return resource;
	}

}
