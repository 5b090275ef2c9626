package com.melrotra.dp.xsb.api.vcloud.resource;

import com.melrotra.dp.xsb.vcloudprovider.VcloudProvider;
import com.melrotra.dp.xsb.vcloudprovider.type.VCDVdc;
import com.vmware.vcloud.sdk.VcloudClient;

import java.util.HashSet;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * Class that assembles the Vdc objects to a json with hateoas
 */
public class VdcsResourceAssembler {

	/**
	 * Injected by Spring. An instance created with new has a null provider and fails on the first
	 * call.
	 */
	@Autowired
	private VcloudProvider vcloudProvider;
	/**
	 * VdcResourceAssembler object
	 */
	private VdcResourceAssembler vdcResourceAssembler;

	/**
	 * VdcResourceAssembler setter
	 * 
	 * @param vdcResourceAssembler
	 *            the vdcResourceAssembler to set
	 */
	public void setVdcResourceAssembler(VdcResourceAssembler vdcResourceAssembler) {
		this.vdcResourceAssembler = vdcResourceAssembler;
	}

	/**
	 * Create VdcsResource
	 * 
	 * @param vcloudClient
	 *            client used to fetch the vdcs
	 * @param vcloudId
	 *            Vcloud Id of the vcloud object
	 * @param orgId
	 *            Org Id whose vdcs are listed
	 * @return VdcsResource representation as json with hateoas links
	 */
	public VdcsResource toResource(VcloudClient vcloudClient, String vcloudId, String orgId) {
		VdcsResource vdcsResource = new VdcsResource();
		// The vdcs are fetched for the given org through the same client the caller supplied.
		Set<VCDVdc> vdcs = vcloudProvider.getVdcs(vcloudClient, orgId);
		Set<VdcResource> vdcResources = new HashSet<VdcResource>();

		for (VCDVdc vdc : vdcs) {
			// setVdcResourceAssembler must have been called first. Every vdc gets the caller's
			// orgId for its links, and the HashSet drops equal resources and does not keep the
			// provider's order.
			vdcResources.add(vdcResourceAssembler.toResource(vcloudClient, vdc, vcloudId, orgId));
		}
		
		vdcsResource.setVdcs(vdcResources);

		// The collection links depend only on vcloudId and orgId, so an empty org still gets self
		// and up links.
		VdcsResourceLinks links = new VdcsResourceLinks();
		links.buildLinks(vcloudId, orgId);
		vdcsResource.setLinks(links);
		return vdcsResource;
	}
}
