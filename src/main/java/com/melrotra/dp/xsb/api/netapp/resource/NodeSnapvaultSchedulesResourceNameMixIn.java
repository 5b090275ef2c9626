/*
 * Jackson mix-in that serializes the collection's getElements list under the name "schedules".
 */
package com.melrotra.dp.xsb.api.netapp.resource;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public interface NodeSnapvaultSchedulesResourceNameMixIn {
	@JsonProperty("schedules")
	List<NodeSnapvaultScheduleDetailResource> getElements();
}
