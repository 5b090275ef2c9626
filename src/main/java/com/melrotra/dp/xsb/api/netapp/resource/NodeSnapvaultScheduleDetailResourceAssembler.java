/*
 * Builds schedule detail resources for one snapvault relationship, and creates, modifies and
 * deletes that relationship's snapshot schedules through NetappQuery. Reads ask the snapvault
 * detail assembler for the relationship's system path, fetch every schedule on that path and match
 * one by primary key. Writes first fetch the relationship status. They then branch on whether its
 * state is "source" to choose the primary or the secondary schedule call. The id-based methods
 * finish in the string-based toResource, while the schedule list assembler uses the link-builder
 * overload so it can share prebuilt link prefixes.
 */
package com.melrotra.dp.xsb.api.netapp.resource;

import com.melrotra.dp.xsb.api.netapp.domain.NetappQuery;
import com.melrotra.dp.xsb.api.netapp.domain.NetappSnapvaultScheduleDoesNotExistException;
import com.melrotra.dp.xsb.netappprovider.exception.NetappInvalidOutputException;
import com.melrotra.dp.xsb.netappprovider.type.NetappSnapvaultSnapshotScheduleInfo;
import com.melrotra.dp.xsb.netappprovider.type.NetappSnapvaultStatusInfo;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;
import org.springframework.stereotype.Component;

@Component
public class NodeSnapvaultScheduleDetailResourceAssembler {

	@Autowired
	private NetappQuery netappQuery;
	
	@Autowired
	private NodeSnapvaultDetailResourceAssembler nodeSnapvaultDetailResourceAssembler;

	/**
	 * Fetches all schedules on the relationship's system path and keeps the one whose primary key
	 * equals scheduleId. No match, including an empty array, throws
	 * NetappSnapvaultScheduleDoesNotExistException. scheduleId must be non-null because equals is
	 * called on it.
	 */
	public NodeSnapvaultScheduleDetailResource toResource(String netappId, String snapvaultId, String scheduleId) {
		String systemPath=nodeSnapvaultDetailResourceAssembler.getSnapvaultSystemPath(netappId, snapvaultId, true);
		NetappSnapvaultSnapshotScheduleInfo[] schedules=netappQuery.getSnapvaultSchedules(netappId, systemPath);
		
		NetappSnapvaultSnapshotScheduleInfo matchedSchedule=null;
		// The loop never breaks, so if two schedules share a primary key the last one in the array
		// is returned.
		for(NetappSnapvaultSnapshotScheduleInfo schedule: schedules) {
			if(scheduleId.equals(schedule.getPrimaryKey())) {
				matchedSchedule=schedule;
			}
		}
		
		if(matchedSchedule==null) {
			throw new NetappSnapvaultScheduleDoesNotExistException(scheduleId);
		}
		
		return toResource(netappId, snapvaultId, matchedSchedule);
	}
	
	/**
	 * Overload used per element of a collection: the netapp, snapvault and schedule-collection
	 * builders arrive prebuilt, and only this schedule's primary key is appended for the self,
	 * edit and delete links.
	 */
	public NodeSnapvaultScheduleDetailResource toResource(WebMvcLinkBuilder netappIdLink, WebMvcLinkBuilder snapvaultUuidLink, WebMvcLinkBuilder scheduleLink, NetappSnapvaultSnapshotScheduleInfo schedule) {
		NodeSnapvaultScheduleDetailResource resource=new NodeSnapvaultScheduleDetailResource(schedule);
		// The id must be set before buildLinks, because resource.getId() becomes the last path
		// segment of the links.
		resource.setId(schedule.getPrimaryKey());
		
		NodeSnapvaultScheduleDetailResourceLinks links=new NodeSnapvaultScheduleDetailResourceLinks();
		links.buildLinks(netappIdLink, snapvaultUuidLink, scheduleLink, resource.getId());
		resource.setLinks(links);
		
		return resource;
	}
	
	/**
	 * Same result as the builder overload, but the whole link path is built from netappId and
	 * snapvaultId, so each call starts again from the controller base.
	 */
	public NodeSnapvaultScheduleDetailResource toResource(String netappId, String snapvaultId, NetappSnapvaultSnapshotScheduleInfo schedule) {
		NodeSnapvaultScheduleDetailResource resource=new NodeSnapvaultScheduleDetailResource(schedule);
		resource.setId(schedule.getPrimaryKey());
		
		NodeSnapvaultScheduleDetailResourceLinks links=new NodeSnapvaultScheduleDetailResourceLinks();
		links.buildLinks(netappId, snapvaultId, resource.getId());
		resource.setLinks(links);
		
		return resource;
	}
	
	/**
	 * On state "source" this writes the relationship's source volume into the caller's schedule
	 * object and calls the primary set operation. Any other state, null included, uses the
	 * destination volume and the secondary set. A null result is reported as
	 * NetappInvalidOutputException rather than as a missing schedule.
	 */
	public NodeSnapvaultScheduleDetailResource createResource(String netappId, String snapvaultId, NetappSnapvaultSnapshotScheduleInfo schedule) {
		NetappSnapvaultStatusInfo snapvault=nodeSnapvaultDetailResourceAssembler.getSnapvault(netappId, snapvaultId);
		NetappSnapvaultSnapshotScheduleInfo scheduleGet=null;
		
		// The literal comes first, so a null state does not throw and falls into the secondary
		// branch.
		if("source".equals(snapvault.getState())) {
			schedule.setVolumeName(snapvault.getSourceVolume());
			scheduleGet=netappQuery.snapvaultPrimarySetSnapshotSchedule(netappId, schedule);
		}
		else {
			schedule.setVolumeName(snapvault.getDestinationVolume());
			scheduleGet=netappQuery.snapvaultSecondarySetSnapshotSchedule(netappId, schedule);
		}
		
		if(scheduleGet==null) {
			throw new NetappInvalidOutputException();
		}
		
		return toResource(netappId, snapvaultId, scheduleGet);
	}
	
	/**
	 * Finds the existing schedule by source or destination path, depending on state, instead of
	 * through getSnapvaultSystemPath. It copies that schedule's volume and schedule names into
	 * scheduleSet, replacing whatever the caller sent, then calls the matching set operation. Both
	 * no match and a null result from the set leave scheduleGet null and throw does-not-exist.
	 */
	public NodeSnapvaultScheduleDetailResource modifyResource(String netappId, String snapvaultId, String scheduleId, NetappSnapvaultSnapshotScheduleInfo scheduleSet) {
		NetappSnapvaultStatusInfo snapvault=nodeSnapvaultDetailResourceAssembler.getSnapvault(netappId, snapvaultId);
		NetappSnapvaultSnapshotScheduleInfo scheduleGet=null;
		
		String volumePath;
		if("source".equals(snapvault.getState())) {
			volumePath=snapvault.getSourcePath();
		}
		else {
			volumePath=snapvault.getDestinationPath();
		}
		
		NetappSnapvaultSnapshotScheduleInfo[] schedules=netappQuery.getSnapvaultSchedules(netappId, volumePath);
		
		for(NetappSnapvaultSnapshotScheduleInfo schedule: schedules) {
			if(!scheduleId.equals(schedule.getPrimaryKey())) {
				continue;
			}
			
			scheduleSet.setVolumeName(schedule.getVolumeName());
			scheduleSet.setScheduleName(schedule.getScheduleName());
			if("source".equals(snapvault.getState())) {
				scheduleGet=netappQuery.snapvaultPrimarySetSnapshotSchedule(netappId, scheduleSet);
			}
			else {
				scheduleGet=netappQuery.snapvaultSecondarySetSnapshotSchedule(netappId, scheduleSet);
			}
			
			// Stops at the first schedule with this primary key, so here the first match wins,
			// unlike the lookup in toResource.
			break;
		}
		
		if(scheduleGet==null) {
			throw new NetappSnapvaultScheduleDoesNotExistException(scheduleId);
		}
		
		return toResource(netappId, snapvaultId, scheduleGet);	
	}
	
	/**
	 * Uses the same path lookup as modifyResource and deletes by the matched schedule's own volume
	 * and schedule names. If no schedule matches, the method returns without deleting anything and
	 * without throwing.
	 */
	public void deleteResource(String netappId, String snapvaultId, String scheduleId) {
		NetappSnapvaultStatusInfo snapvault=nodeSnapvaultDetailResourceAssembler.getSnapvault(netappId, snapvaultId);
		
		String volumePath;
		if("source".equals(snapvault.getState())) {
			volumePath=snapvault.getSourcePath();
		}
		else {
			volumePath=snapvault.getDestinationPath();
		}
		
		NetappSnapvaultSnapshotScheduleInfo[] schedules=netappQuery.getSnapvaultSchedules(netappId, volumePath);
		
		for(NetappSnapvaultSnapshotScheduleInfo schedule: schedules) {
			if(!scheduleId.equals(schedule.getPrimaryKey())) {
				continue;
			}
			
			if("source".equals(snapvault.getState())) {
				netappQuery.snapvaultPrimaryDeleteSnapshotSchedule(netappId, schedule.getVolumeName(), schedule.getScheduleName());
			}
			else {
				netappQuery.snapvaultSecondaryDeleteSnapshotSchedule(netappId, schedule.getVolumeName(), schedule.getScheduleName());
			}
			
			break;
		}
	}
}
