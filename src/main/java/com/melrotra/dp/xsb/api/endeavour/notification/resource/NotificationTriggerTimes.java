/*
 * Resource carrying a set of Long trigger times on top of the base resource support; the set
 * starts empty, and the setter stores the given set by reference.
 */
package com.melrotra.dp.xsb.api.endeavour.notification.resource;

import com.melrotra.dp.xsb.api.commons.base.BaseResourceSupport;

import java.util.HashSet;
import java.util.Set;

public class NotificationTriggerTimes extends BaseResourceSupport {
	private Set<Long> triggerTimes = new HashSet<Long>();

	public Set<Long> getTriggerTimes() {
		return triggerTimes;
	}

	public void setTriggerTimes(Set<Long> triggerTimes) {
		this.triggerTimes = triggerTimes;
	}
}
