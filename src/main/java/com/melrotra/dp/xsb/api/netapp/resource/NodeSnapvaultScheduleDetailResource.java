package com.melrotra.dp.xsb.api.netapp.resource;

import com.fasterxml.jackson.annotation.JsonUnwrapped;
import com.melrotra.dp.xsb.api.commons.base.BaseResourceSupport;
import com.melrotra.dp.xsb.netappprovider.type.NetappSnapvaultSnapshotScheduleInfo;

/**
 * One snapshot schedule of a snapvault relation; the schedule's own properties are written at the
 * top level of the resource.
 */
public class NodeSnapvaultScheduleDetailResource extends BaseResourceSupport {

	private String id;

	@JsonUnwrapped
	private NetappSnapvaultSnapshotScheduleInfo schedule;

	public NodeSnapvaultScheduleDetailResource(NetappSnapvaultSnapshotScheduleInfo schedule) {
		this.schedule = schedule;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public NetappSnapvaultSnapshotScheduleInfo getSchedule() {
		return schedule;
	}

	public void setSchedule(NetappSnapvaultSnapshotScheduleInfo schedule) {
		this.schedule = schedule;
	}
}
