/*
 * Jackson mix-in that renames the getElements property to the JSON key tasks.
 */
package com.melrotra.dp.xsb.api.endeavour.task.resource;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public interface TasksResourceNameMixIn {

    @JsonProperty("tasks")
    public List<TaskResource> getElements();
}
