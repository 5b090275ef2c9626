/*
 * Builds a NotificationTriggerTimes resource around a newly created HashSet, set through the
 * setter so that it replaces the resource's initial set; the service, id and time range parameters
 * are not read in the body.
 */
package com.melrotra.dp.xsb.api.endeavour.notification.resource;

import com.melrotra.dp.xsb.service.notification.NotificationService;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;

public class NotificationTriggerTimesAssembler {
	public NotificationTriggerTimes toResource(
			NotificationService notificationService, Long notificationId,
			Date startTime, Date endTime) {

		NotificationTriggerTimes notificationTriggerTimes = new NotificationTriggerTimes();

		Set<Long> triggerTimes = new HashSet<>();
		for (Long trigger : triggerTimes)
			triggerTimes.add(trigger);

		notificationTriggerTimes.setTriggerTimes(triggerTimes);

		return notificationTriggerTimes;
	}

}
