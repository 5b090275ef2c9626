package com.melrotra.dp.xsb.api.endeavour.job.resource;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.melrotra.dp.xsb.api.commons.base.BaseResourceSupport;

import java.util.Set;

/**
 * The triggers of one job, each as the trigger endpoint returned it.
 */
public class TriggersResource extends BaseResourceSupport {

    @JsonProperty("triggers")
    private Set<Object> triggers;

    public Set<Object> getTriggers() {
        return triggers;
    }

    public void setTriggers(Set<Object> triggers) {
        this.triggers = triggers;
    }
}
