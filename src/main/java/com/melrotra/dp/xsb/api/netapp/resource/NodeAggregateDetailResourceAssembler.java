/*
 * Spring component that builds detail resources. It either looks up an aggregate by netapp id and
 * UUID through NetappQuery, or takes one that is already loaded. It then copies the aggregate's
 * fields into the inherited summary fields, marks the result as not a summary, and attaches the
 * per-aggregate links.
 */
package com.melrotra.dp.xsb.api.netapp.resource;

import com.melrotra.dp.xsb.api.netapp.domain.NetappQuery;
import com.melrotra.dp.xsb.netappprovider.type.NetappAggregate;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class NodeAggregateDetailResourceAssembler {
	@Autowired
	private NetappQuery netappQuery;

    /**
     * This fetches the aggregate and hands it to the overload below. Whatever the lookup returns
     * is passed on unchecked.
     */
    public NodeAggregateDetailResource toResource(String netappId, String aggreUUId) {
    	NetappAggregate aggr = netappQuery.getAggregateByUUID(netappId,aggreUUId);

    	return toResource(netappId, aggr);
    }

    /**
     * aggr must be non-null, because its UUID is read right away.
     */
    public NodeAggregateDetailResource toResource(String netappId, NetappAggregate aggr) {
    	NodeAggregateDetailResource resource = new NodeAggregateDetailResource(aggr);
        
        // Both id and uuid get the aggregate UUID.
        resource.setId(aggr.getUuid());
        resource.setUuid(aggr.getUuid());
        resource.setName(aggr.getName());
        resource.setAggregateType(aggr.getAggregateType());
        resource.setState(aggr.getState());
        resource.setSizeAvailable(aggr.getSizeAvailable());
        resource.setVolumeCount(aggr.getVolumeCount());
        resource.setSizeTotal(aggr.getSizeTotal());
        resource.setSizeUsed(aggr.getSizeUsed());
        resource.setSizePercentageUsed(aggr.getSizePercentageUsed());
        resource.setFilesTotal(aggr.getFilesTotal());
        resource.setFilesUsed(aggr.getFilesUsed());
        resource.setRaidStatus(aggr.getRaidStatus());
        resource.setChecksumStyle(aggr.getChecksumStyle());
        resource.setBlockType(aggr.getBlockType());
        resource.setMirrorStatus(aggr.getMirrorStatus());
        resource.setOwnerName(aggr.getOwnerName());
        resource.setHasLocalRoot(aggr.getHasLocalRoot());
        resource.setDiskCount(aggr.getDiskCount());
        resource.setNetappId(netappId);
        // The summary field defaults to TRUE, so this false is what marks the resource as a detail
        // view.
        resource.setSummary(false);

        NodeAggregateResourceLinks links = new NodeAggregateResourceLinks();
        // Through the override above, resource.getUuid() reads the wrapped aggregate's UUID.
        links.buildLinks(netappId, resource.getUuid());
        resource.setLinks(links);

        return resource;
    }
}
