/*
 * Resource holding a set of Long trigger times; the set starts empty, and the setter stores the
 * caller's set reference directly.
 */
package com.melrotra.dp.xsb.api.endeavour.event.resource;

import com.melrotra.dp.xsb.api.commons.base.BaseResourceSupport;

import java.util.HashSet;
import java.util.Set;

public class EventTriggerTimes extends BaseResourceSupport {

	private Set<Long> triggerTimes = new HashSet<Long>();
	
	public EventTriggerTimes() {
	}

	public Set<Long> getTriggerTimes() {
		return triggerTimes;
	}

	public void setTriggerTimes(Set<Long> triggerTimes) {
		this.triggerTimes = triggerTimes;
	}

}
