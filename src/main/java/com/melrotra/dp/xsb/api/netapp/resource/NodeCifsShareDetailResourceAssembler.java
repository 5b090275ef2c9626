/*
 * Turns NetApp CIFS shares into detail resources with links. When given only identifiers or a
 * create or modify request, it first fetches, creates or modifies the share through NetappQuery.
 * Every public method ends in the share-object toResource. That method wraps the share and
 * attaches links built from the netapp, vserver and volume ids.
 */
package com.melrotra.dp.xsb.api.netapp.resource;

import com.melrotra.dp.xsb.api.netapp.domain.NetappQuery;
import com.melrotra.dp.xsb.netappprovider.type.NetappCifsShare;
import com.melrotra.dp.xsb.netappprovider.type.NetappCifsShareCreate;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/*
 * Assemble a full resource for display
 */
@Component
public class NodeCifsShareDetailResourceAssembler {


	@Autowired
	private NetappQuery netappQuery;

	/**
	 * Links use the share's name as their last path segment. A null vserverId or volumeId drops
	 * that level from every link path.
	 */
	public NodeCifsShareDetailResource toResource(String netappId, String vserverId, String volumeId, NetappCifsShare cifsShare){

		NodeCifsShareDetailResource result = new NodeCifsShareDetailResource(cifsShare);

		NodeCifsShareDetailResourceLinks detailLinks = new NodeCifsShareDetailResourceLinks();
		detailLinks.buildLinks(netappId, vserverId, volumeId, cifsShare.getName());
		result.setLinks(detailLinks);
		return result;
	}

	public NodeCifsShareDetailResource toResource(String netappId, String vserverId, String volumeId, String cifsShareName)
	{
		NetappCifsShare cifsShare = netappQuery.getCifsShare(netappId, vserverId, volumeId, cifsShareName);
		return toResource(netappId, vserverId,  volumeId, cifsShare);
	}

	public NodeCifsShareDetailResource createResource(String netappId, String vserverId, NetappCifsShareCreate cifsShare)
	{
		NetappCifsShare createdCifsShare = netappQuery.createCifsShare(netappId, vserverId, cifsShare);
		// The volume id is passed as null, so the returned links run from the vserver straight to
		// cifsshare.
		return toResource(netappId, vserverId, null, createdCifsShare);
	}

	public NodeCifsShareDetailResource createResource(String netappId, String vserverId, String volumeId, NetappCifsShareCreate cifsShare)
	{
		NetappCifsShare createdCifsShare = netappQuery.createCifsShare(netappId, vserverId, volumeId, cifsShare);
		// Null is passed for the volume here too, so, as in the overload above, the links have no
		// volume segment even though volumeId was used to create the share.
		return toResource(netappId, vserverId, null, createdCifsShare);
	}

	public NodeCifsShareDetailResource modifyResource(String netappId, String vserverId, String volumeId, String shareName, NetappCifsShareCreate modifyCifsShare)
	{
		// The caller's share name is written into the request before the query call, so the
		// request always names the share given in the arguments.
		modifyCifsShare.setShareName(shareName);
		NetappCifsShare modifiedCifsShare = netappQuery.modifyCifsShare(netappId, vserverId, volumeId,  modifyCifsShare);
		return toResource(netappId, vserverId, volumeId, modifiedCifsShare);
	}

}
