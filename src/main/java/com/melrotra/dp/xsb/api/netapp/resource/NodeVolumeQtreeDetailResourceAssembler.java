/*
 * Turns a qtree into its API resource. The first toResource looks the qtree up by netapp, volume
 * and name through NetappQuery and passes it to the second. The second copies the qtree's fields
 * and adds the links. The list assembler calls the second overload directly for each qtree it has
 * already fetched.
 */
package com.melrotra.dp.xsb.api.netapp.resource;

import com.melrotra.dp.xsb.api.commons.base.BaseResourceLinks;
import com.melrotra.dp.xsb.api.netapp.controller.NetappController;
import com.melrotra.dp.xsb.api.netapp.domain.NetappQuery;
import com.melrotra.dp.xsb.netappprovider.type.NetappQTree;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;
import org.springframework.stereotype.Component;

/**
 * Builds the resource of one qtree, with links to itself and up to its volume.
 */
@Component
public class NodeVolumeQtreeDetailResourceAssembler {

	private static final String VOLUME = "volume";
	private static final String QTREE = "qtree";

	@Autowired
	private NetappQuery netappQuery;

	/**
	 * The looked-up qtree is passed on without a check. A null result makes the next overload
	 * throw NullPointerException at its first field read.
	 */
	public NodeVolumeQtreeDetailResource toResource(String netappId, String volumeId, String qtreeName) {
		return toResource(netappId, volumeId, netappQuery.getQtree(netappId, volumeId, qtreeName));
	}

	public NodeVolumeQtreeDetailResource toResource(String netappId, String volumeId, NetappQTree qtree) {
		NodeVolumeQtreeDetailResource resource = new NodeVolumeQtreeDetailResource();
		resource.setName(qtree.getName());
		resource.setVolume(qtree.getVolume());
		resource.setVserver(qtree.getVserver());
		resource.setSecurityStyle(qtree.getSecurityStyle());
		resource.setStatus(qtree.getStatus());
		resource.setOplocks(qtree.getOplocks());
		resource.setQtreeId(qtree.getQtreeId());
		resource.setNetappId(netappId);
		resource.setVolumeId(volumeId);

		// For netapp 3, volume 9 and qtree q1, self is .../3/volume/9/qtree/q1 and up is
		// .../3/volume/9/qtree, which is the qtree list path.
		WebMvcLinkBuilder volumeLink = WebMvcLinkBuilder.linkTo(NetappController.class).slash(netappId).slash(VOLUME).slash(volumeId);
		BaseResourceLinks links = new BaseResourceLinks();
		links.setSelf(volumeLink.slash(QTREE).slash(qtree.getName()).withSelfRel());
		links.setUp(volumeLink.slash(QTREE).withRel("up"));
		resource.setLinks(links);
		return resource;
	}
}
