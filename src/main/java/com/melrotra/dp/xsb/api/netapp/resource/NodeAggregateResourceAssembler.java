/*
 * Spring component that turns one NetappAggregate into a summary resource. The collection
 * assembler calls it once for each aggregate.
 */
package com.melrotra.dp.xsb.api.netapp.resource;

import com.melrotra.dp.xsb.api.netapp.domain.NetappQuery;
import com.melrotra.dp.xsb.netappprovider.type.NetappAggregate;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class NodeAggregateResourceAssembler {
	@Autowired
	private NetappQuery netappQuery;

    /**
     * aggr must be non-null. summary is not set here, so it keeps its TRUE default.
     */
    public NodeAggregateResource toResource(String netappId, NetappAggregate aggr) {
        NodeAggregateResource resource = new NodeAggregateResource();
        
        // id and uuid both take the aggregate UUID, the same as in the detail assembler.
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
        // The netapp id is the caller's argument, so it matches the links built below.
        resource.setNetappId(netappId);

        NodeAggregateResourceLinks links = new NodeAggregateResourceLinks();
        // The links use the UUID just copied, which keeps self and action paths in line with the
        // id field.
        links.buildLinks(netappId, resource.getUuid());
        resource.setLinks(links);

        return resource;
    }
}
