/*
 * Builds a NodeIGroupDetailResource for an igroup. It can fetch the igroup by URL-encoded name
 * through NetappQuery, or take an already loaded NetappIGroup. It copies the igroup fields and
 * builds links keyed by the URL-encoded primary key.
 */
package com.melrotra.dp.xsb.api.netapp.resource;

import com.melrotra.dp.xsb.api.netapp.domain.NetappQuery;
import com.melrotra.dp.xsb.netappprovider.type.NetappIGroup;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class NodeIGroupDetailResourceAssembler {

	@Autowired
	private NetappQuery netappQuery;

	public NodeIGroupDetailResourceAssembler() {
	}

	/**
	 * igroupName arrives URL-encoded and is decoded as UTF-8 before the lookup. For example,
	 * "my%20group" is looked up as "my group".
	 */
	public NodeIGroupDetailResource toResource(String netappId, String vserverId, String igroupName) {
		String igroupNameDecoded = null;
		try {
			igroupNameDecoded = URLDecoder.decode(igroupName, "UTF-8");
		} catch (final UnsupportedEncodingException e) {
		}
		NetappIGroup igroup = netappQuery.getIGroup(netappId, vserverId, igroupNameDecoded);
		return toResource(netappId, vserverId, igroup);
	}

	/**
	 * The link path uses the vserverId argument, but the resource's vserverId field comes from the
	 * igroup itself. These can differ, for example when the argument is null.
	 */
	public NodeIGroupDetailResource toResource(String netappId, String vserverId, NetappIGroup igroup) {

		NodeIGroupDetailResource resource = new NodeIGroupDetailResource();

		resource.setPk(igroup.getPrimaryKey());
		resource.setName(igroup.getName());
		resource.setOwningVfiler(igroup.getVserver());
		resource.setNetappId(netappId);
		resource.setVserverId(igroup.getVserver());
		resource.setGroupType(igroup.getiGroupType());
		resource.setOsType(igroup.getiGroupOsType());

		NodeIGroupResourceLinks links = new NodeIGroupResourceLinks();

		String igroupNameDecoded = null;
		try {
			// The links use the encoded primary key, not the display name, to identify the igroup.
			igroupNameDecoded = URLEncoder.encode(igroup.getPrimaryKey(), "UTF-8");
		} catch (final UnsupportedEncodingException e) {
		}
		// The encoded primary key is passed as the name segment, so NodeIGroupResourceLinks
		// receives a value that is already escaped.
		links.buildLinks(netappId, vserverId, igroupNameDecoded);

		resource.setLinks(links);
		return resource;
	}
}
