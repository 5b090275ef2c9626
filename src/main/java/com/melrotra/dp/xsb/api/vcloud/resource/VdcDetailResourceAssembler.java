package com.melrotra.dp.xsb.api.vcloud.resource;

import com.melrotra.dp.xsb.vcloudprovider.VcloudProvider;
import com.melrotra.dp.xsb.vcloudprovider.type.VCDVdc;
import com.vmware.vcloud.sdk.VcloudClient;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * Class that assembles the Vdc object to a json with hateoas
 */
public class VdcDetailResourceAssembler {

	/**
	 * Field injection only works when Spring creates this assembler; constructing it with new
	 * leaves the provider null.
	 */
	@Autowired
	private VcloudProvider vcloudProvider;

	private static final String URN_VCLOUD = "urn:vcloud:";

	/**
	 * Create VdcResource for a single vdc
	 * 
	 * @param vcloudClient
	 *            client used to fetch the vdc
	 * @param vcloudId
	 *            Vcloud Id of the vcloud object
	 * @param vdcId
	 *            Id of the vdc to fetch
	 * @return VdcResource representation as json with hateoas links
	 */
	public VdcResource toResource(VcloudClient vcloudClient, String vcloudId, String vdcId) {
		VCDVdc vcdObject = vcloudProvider.getVdc(vcloudClient, vdcId);
		// The org id comes from the fetched vdc, not from the request, and it drives the "up" and
		// "org" links.
		String orgId = vcdObject.getOrgId();

		VdcResource vdcDetailResource = new VdcResource();
		vdcDetailResource.setAllocationModel(vcdObject.getAllocationModel());
		vdcDetailResource.setComputeCapacity(vcdObject.getComputeCapacity());
		vdcDetailResource.setDescription(vcdObject.getDescription());
		vdcDetailResource.setIsEnabled(vcdObject.isIsEnabled());
		vdcDetailResource.setName(vcdObject.getName());
		vdcDetailResource.setNetworkQuota(vcdObject.getNetworkQuota());
		vdcDetailResource.setNicQuota(vcdObject.getNicQuota());
		vdcDetailResource.setStatus(vcdObject.getStatus());
		vdcDetailResource.setStorageCapacity(vcdObject.getStorageCapacity());
		vdcDetailResource.setVdcId(vcdObject.getVdcId());
		vdcDetailResource.setVmQuota(vcdObject.getVmQuota());

		String id = vdcDetailResource.getVdcId();
		// Turns the vdc urn into a path fragment, e.g. "urn:vcloud:vdc:42" becomes "vdc/42". An id
		// without the prefix only has its colons turned into slashes, and a null id throws.
		String uri = id.replace(URN_VCLOUD, "").replace(':', '/');

		VdcResourceLinks links = new VdcResourceLinks();
		links.buildLinks(uri, vcloudId, orgId);

		vdcDetailResource.setLinks(links);
		return vdcDetailResource;
	}
}
