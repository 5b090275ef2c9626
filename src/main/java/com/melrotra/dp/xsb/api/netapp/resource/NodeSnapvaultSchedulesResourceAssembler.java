/*
 * Builds the schedule list for one snapvault. It fetches all schedules on the relationship's
 * system path and turns each into a detail resource using shared link builders. It then adds
 * collection links and rewrites the sort properties. Finally it passes the resources, links and
 * query options to ResourceUtility.buildCollectionResource.
 */
package com.melrotra.dp.xsb.api.netapp.resource;

import com.melrotra.dp.xsb.api.commons.base.BaseQueryOptions;
import com.melrotra.dp.xsb.api.commons.base.Sorter;
import com.melrotra.dp.xsb.api.commons.util.ResourceUtility;
import com.melrotra.dp.xsb.api.netapp.controller.NetappController;
import com.melrotra.dp.xsb.api.netapp.domain.NetappQuery;
import com.melrotra.dp.xsb.netappprovider.type.NetappSnapvaultSnapshotScheduleInfo;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;
import org.springframework.stereotype.Component;

@Component
public class NodeSnapvaultSchedulesResourceAssembler {
	@Autowired
	private NetappQuery netappQuery;
	
	@Autowired
	private NodeSnapvaultDetailResourceAssembler nodeSnapvaultDetailResourceAssembler;
	
	@Autowired
	private NodeSnapvaultScheduleDetailResourceAssembler nodeSnapvaultScheduleDetailResourceAssembler;
	
	public NodeSnapvaultSchedulesResource toResource(String netappId, String snapvaultId, BaseQueryOptions queryOptions) {
		String systemPath=nodeSnapvaultDetailResourceAssembler.getSnapvaultSystemPath(netappId, snapvaultId, true);
		NetappSnapvaultSnapshotScheduleInfo[] schedules=netappQuery.getSnapvaultSchedules(netappId, systemPath);
		
		// Builders are made once here and reused for every schedule, so each detail resource only
		// appends its own primary key.
		WebMvcLinkBuilder controllerLink=WebMvcLinkBuilder.linkTo(NetappController.class);
		WebMvcLinkBuilder netappIdLink=controllerLink.slash(netappId);
		WebMvcLinkBuilder snapvaultLink=netappIdLink.slash("snapvault");
		WebMvcLinkBuilder snapvaultUuidLink=snapvaultLink.slash(snapvaultId);
		WebMvcLinkBuilder scheduleLink=snapvaultUuidLink.slash("schedule");
		
		List<NodeSnapvaultScheduleDetailResource> resources=new ArrayList<NodeSnapvaultScheduleDetailResource>();
		for(NetappSnapvaultSnapshotScheduleInfo schedule: schedules) {
			NodeSnapvaultScheduleDetailResource resource=nodeSnapvaultScheduleDetailResourceAssembler.toResource(netappIdLink, snapvaultUuidLink, scheduleLink, schedule);
			resources.add(resource);
		}
		
		NodeSnapvaultSchedulesResourceLinks links=new NodeSnapvaultSchedulesResourceLinks();
		links.buildLinks(netappId, snapvaultId);
		
		// Sort properties other than id, in any letter case, get a "schedule." prefix; for example
		// "name" becomes "schedule.name". The change is made on the caller's Sorter objects.
		if(queryOptions.getSorters()!=null) {
			for(Sorter sortItem: queryOptions.getSorters().getSorters()) {
				if(!"id".equalsIgnoreCase(sortItem.getProperty())) {
					sortItem.setProperty("schedule."+sortItem.getProperty());
				}
			}
		}
		
		NodeSnapvaultSchedulesResource resource=new NodeSnapvaultSchedulesResource();
		resource.setSchedules(
				ResourceUtility.buildCollectionResource(
						resources, 
						links,
						queryOptions, 
						NetappController.class));
		
		return resource;
	}
}
