/*
 * Builds the hypermedia links for one volume snapshot, each path rooted at NetappController's
 * mapping. Both build methods make four links: self, up to the volume's snapshot list, and two
 * links with rel related that point at the netapp and at the volume. Those two related links are
 * told apart only by the field that holds them. The catalog variant appends the request parameters
 * after every one of those paths.
 */
package com.melrotra.dp.xsb.api.netapp.resource;

import com.melrotra.dp.xsb.api.commons.base.BaseResourceLinks;
import com.melrotra.dp.xsb.api.netapp.controller.NetappController;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;

public class NodeVolumeSnapshotResourceLinks extends BaseResourceLinks {
	private Link netapp;
	private Link volume;

	private static final String VOLUME = "volume";
	private static final String SNAPSHOT = "snapshot";

	public Link getNetapp() {
		return netapp;
	}

	public void setNetapp(Link netapp) {
		this.netapp = netapp;
	}

	public Link getVolume() {
		return volume;
	}

	public void setVolume(Link volume) {
		this.volume = volume;
	}

	/**
	 * For ids n1, v2 and s3 this gives self .../n1/volume/v2/snapshot/s3 and up
	 * .../n1/volume/v2/snapshot. It is package-private, so only callers in this package can use
	 * it.
	 */
	void buildLinks(String id, String volumeId, String snapshotId) {
		WebMvcLinkBuilder controllerLink = WebMvcLinkBuilder.linkTo(NetappController.class);

		Link self = controllerLink.slash(id).slash(VOLUME).slash(volumeId).slash(SNAPSHOT).slash(snapshotId).withSelfRel();
		Link up = controllerLink.slash(id).slash(VOLUME).slash(volumeId).slash(SNAPSHOT).withRel("up");
		Link netapp = controllerLink.slash(id).withRel("related");
		Link volume = controllerLink.slash(id).slash(VOLUME).slash(volumeId).withRel("related");

		setSelf(self);
		setUp(up);
		setNetapp(netapp);
		setVolume(volume);
	}

	public void buildCatalogLinks(String id, String volumeId, String snapshotId, String requestParams) {
		WebMvcLinkBuilder controllerLink = WebMvcLinkBuilder.linkTo(NetappController.class);

		Link self = controllerLink.slash(id).slash(VOLUME).slash(volumeId).slash(SNAPSHOT).slash(snapshotId).slash(requestParams)
				.withSelfRel();
		Link up = controllerLink.slash(id).slash(VOLUME).slash(volumeId).slash(SNAPSHOT).slash(requestParams).withRel("up");
		Link netapp = controllerLink.slash(id).slash(requestParams).withRel("related");
		Link volume = controllerLink.slash(id).slash(VOLUME).slash(volumeId).slash(requestParams).withRel("related");

		setSelf(self);
		setUp(up);
		setNetapp(netapp);
		setVolume(volume);
	}
}
