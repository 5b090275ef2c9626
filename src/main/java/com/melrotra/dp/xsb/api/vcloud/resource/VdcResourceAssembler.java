package com.melrotra.dp.xsb.api.vcloud.resource;

import com.melrotra.dp.xsb.vcloudprovider.type.VCDVdc;
import com.vmware.vcloud.sdk.VcloudClient;

/**
 * Class that transilates the Vdc object to a json with hateoas
 */
public class VdcResourceAssembler {

	private static final String URN_VCLOUD = "urn:vcloud:";

	/**
	 * Create VdcResource
	 * 
	 * @param vdc
	 *            Vdc object containing details of a vdc object
	 * @return VdcResource representation as json with hateoas links
	 */
	public VdcResource toResource(VcloudClient vcloudClient, VCDVdc vdc, String vcloudId, String orgId) {
		// Builds only from the vdc already fetched by the caller. No provider call is made here.
		VdcResource vdcResource = new VdcResource();
		vdcResource.setAllocationModel(vdc.getAllocationModel());
		vdcResource.setComputeCapacity(vdc.getComputeCapacity());
		vdcResource.setDescription(vdc.getDescription());
		vdcResource.setIsEnabled(vdc.isIsEnabled());
		vdcResource.setName(vdc.getName());
		vdcResource.setNetworkQuota(vdc.getNetworkQuota());
		vdcResource.setNicQuota(vdc.getNicQuota());
		vdcResource.setStatus(vdc.getStatus());
		vdcResource.setStorageCapacity(vdc.getStorageCapacity());
		// Must be set before getVdcId is read below to build the uri.
		vdcResource.setVdcId(vdc.getVdcId());
		vdcResource.setVmQuota(vdc.getVmQuota());

		String id = vdcResource.getVdcId();
		// Same derivation as the detail assembler: "urn:vcloud:vdc:42" becomes "vdc/42". A null id
		// throws.
		String uri = id.replace(URN_VCLOUD, "").replace(':', '/');

		VdcResourceLinks links = new VdcResourceLinks();
		// The orgId comes from the caller, so every vdc listed under one org links back to that
		// org.
		links.buildLinks(uri, vcloudId, orgId);

		vdcResource.setLinks(links);
		return vdcResource;
	}
}
