/*
 * Response body for one snapvault's schedule list, holding a CollectionResource of schedule detail
 * resources. NodeSnapvaultSchedulesResourceNameMixIn gives the collection's elements the JSON name
 * "schedules".
 */
package com.melrotra.dp.xsb.api.netapp.resource;

import com.fasterxml.jackson.annotation.JsonUnwrapped;
import com.melrotra.dp.xsb.api.commons.base.CollectionResource;
import com.melrotra.dp.xsb.commons.annotations.ECDefaultVisibility;
import com.melrotra.dp.xsb.commons.annotations.ECMixIn;
import com.melrotra.dp.xsb.netappprovider.type.NetappSnapvaultSnapshotScheduleInfo;

@ECDefaultVisibility
@ECMixIn(classes = { CollectionResource.class, NodeSnapvaultSchedulesResourceNameMixIn.class,
		NetappSnapvaultSnapshotScheduleInfo.class, NodeDTOIgnoreMixIn.class })
public class NodeSnapvaultSchedulesResource {
	// Jackson writes the collection's own properties directly into this object instead of nesting
	// them under a "schedules" key.
	@JsonUnwrapped
	private CollectionResource<NodeSnapvaultScheduleDetailResource> schedules;

	public CollectionResource<NodeSnapvaultScheduleDetailResource> getSchedules() {
		return schedules;
	}

	public void setSchedules(CollectionResource<NodeSnapvaultScheduleDetailResource> schedules) {
		this.schedules = schedules;
	}
}
