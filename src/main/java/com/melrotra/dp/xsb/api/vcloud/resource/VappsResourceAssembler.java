/*
 * Lists the vApps of one VDC through the VcloudProvider and maps each one with the injected
 * VappResourceAssembler. The results are wrapped in a VappsResource whose links are built from the
 * vcloud and VDC ids.
 */
package com.melrotra.dp.xsb.api.vcloud.resource;

import com.melrotra.dp.xsb.vcloudprovider.VcloudProvider;
import com.melrotra.dp.xsb.vcloudprovider.type.VCDVapp;
import com.vmware.vcloud.sdk.VcloudClient;

import java.util.HashSet;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;

public class VappsResourceAssembler {
	
	@Autowired
	private VcloudProvider vcloudProvider;
	
	/**
	 * Set through the setter, not autowired; toResource needs it set first.
	 */
	private VappResourceAssembler vappResourceAssembler;
	
	public void setVappResourceAssembler(VappResourceAssembler assembler) {
		this.vappResourceAssembler = assembler;
	}

	public VappsResource toResource(VcloudClient vclient, String vcloudId, String vdcId) {
		final VappsResource resource = new VappsResource();
		Set<VCDVapp> vapps = vcloudProvider.getVapps(vclient,vdcId);
		// Entries collapse by VappResource's equals and hashCode and lose their order; an empty
		// provider set gives an empty vapps set.
		Set<VappResource>  vappResources = new HashSet<VappResource>();
		for (VCDVapp vapp : vapps) {
			vappResources.add(vappResourceAssembler.toResource(vclient, vapp, vcloudId, vdcId));
		}
		resource.setVapps(vappResources);
		VappsResourceLinks links = new VappsResourceLinks();
		links.buildLinks(vcloudId, vdcId);
		resource.setLinks(links);
		
		return resource;
	}
}
