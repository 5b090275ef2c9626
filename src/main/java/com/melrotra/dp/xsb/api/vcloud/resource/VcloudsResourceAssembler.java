package com.melrotra.dp.xsb.api.vcloud.resource;

import com.melrotra.dp.xsb.api.vcloud.domain.Vcloud;
import com.melrotra.dp.xsb.api.vcloud.domain.VcloudRegistar;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Class that assembles the VcloudRegistar object to a json with hateoas
 */
public class VcloudsResourceAssembler {
	/**
	 * VcloudResourceAssembler object
	 */
	private VcloudResourceAssembler vcloudResourceAssembler;

	/**
	 * VcloudResourceAssembler setter
	 * 
	 * @param vcloudResourceAssembler
	 *            the vcloudResourceAssembler to set
	 */
	public void setVcloudResourceAssembler(VcloudResourceAssembler vcloudResourceAssembler) {
		this.vcloudResourceAssembler = vcloudResourceAssembler;
	}

	/**
	 * Create VcloudsResource
	 * 
	 * @param vcloudRegistar
	 *            VcloudRegistar object to build the Vcloud Set from
	 * @return VcloudsResource representation as json with hateoas links
	 */
	public VcloudsResource toResource(VcloudRegistar vcloudRegistar) {
		VcloudsResource vcloudsResource = new VcloudsResource();
		// vcloudRegistar must not be null. An empty registrar yields an empty "vclouds" array that
		// still carries the self link.
		List<Vcloud> vclouds = vcloudRegistar.listAll();
		Set<VcloudResource> vcloudResources = new HashSet<VcloudResource>();

		// The result is a HashSet, so the output order need not follow the registrar's list order.
		// Resources that compare equal under VcloudResource's equals are kept once.
		for (Vcloud vcloud : vclouds) {
			// setVcloudResourceAssembler must have been called first, or this throws a
			// NullPointerException as soon as the list is non-empty.
			vcloudResources.add(vcloudResourceAssembler.toResource(vcloud));
		}
		
		vcloudsResource.setVclouds(vcloudResources);

		VcloudsResourceLinks links = new VcloudsResourceLinks();
		links.buildLinks();
		vcloudsResource.setLinks(links);
		return vcloudsResource;
	}
}
