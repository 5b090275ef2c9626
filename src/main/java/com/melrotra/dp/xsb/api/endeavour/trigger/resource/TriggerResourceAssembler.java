/*
 * Turns a stored schedule into the trigger resource returned by the API. The three lookup
 * overloads read a Schedule through TriggerProvider and hand it to toResource(Schedule, String).
 * That method copies the DTO's fields, builds the schedule property object and asks TriggerRbac
 * for the rbac path and for permission-dependent links. A non-null jobId changes only the self
 * link, and edit, delete and hold or release links appear only when the caller holds the matching
 * permission.
 */
package com.melrotra.dp.xsb.api.endeavour.trigger.resource;

import com.melrotra.dp.xsb.api.commons.base.BaseResourceLinks;
import com.melrotra.dp.xsb.api.commons.util.LinkHash;
import com.melrotra.dp.xsb.api.endeavour.trigger.controller.TriggerController;
import com.melrotra.dp.xsb.api.endeavour.trigger.domain.Schedule;
import com.melrotra.dp.xsb.api.endeavour.trigger.domain.TriggerProvider;
import com.melrotra.dp.xsb.api.endeavour.trigger.domain.TriggerRbac;
import com.melrotra.dp.xsb.api.endeavour.trigger.domain.schedule.ScheduleTriggerProperty;
import com.melrotra.dp.xsb.persistence.dto.ScheduleDTO;

import java.util.Calendar;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;
import org.springframework.stereotype.Component;
import org.springframework.web.servlet.support.ServletUriComponentsBuilder;

@Component
public class TriggerResourceAssembler {

	/**
	 * Compared with the DTO's schedule id, not the trigger id; a schedule with this id gets no
	 * update or delete link, though hold or release may still appear.
	 */
	private final long RUN_NOW_ID = 9999L;

	@Autowired
	private TriggerProvider triggerProvider;

	@Autowired
	private TriggerRbac rbac;

	public void setTriggerProvider(TriggerProvider triggerProvider) {
		this.triggerProvider = triggerProvider;
	}

	public TriggerResource toResource(Long triggerId) {
		// Only this overload checks trigger.view, and it does so before the read.
		rbac.assertPermission(triggerId.toString(), "trigger.view");
		Schedule schedule = triggerProvider.read(triggerId, null);
		return toResource(schedule, null);
	}

	public TriggerResource toResource(String triggerName) {
		Schedule schedule = triggerProvider.read(triggerName, null);
		return toResource(schedule, null);
	}

	public TriggerResource toResource(Long triggerId, String jobId) {
		Schedule schedule = triggerProvider.read(triggerId, jobId);
		return toResource(schedule, jobId);
	}

	public TriggerResource toResource(Schedule schedule, String jobId) {
		TriggerResource resource = new TriggerResource();
		// The schedule and its DTO id must be non-null; the id's decimal string serves both as the
		// resource id and as the rbac key.
		String triggerId = Long.toString(schedule.getSchedule().getId().longValue());
		resource.setTriggerId(triggerId);
		resource.setName(schedule.getSchedule().getName());
		resource.setType(schedule.getType().name());
		resource.setCategory(schedule.getSchedule().getCategory());
		resource.setSysObj(schedule.getSchedule().getSysObj());
		resource.setTriggerInfo(schedule.getTrigger());
		resource.setProperties(createScheduleTriggerProperty(schedule.getSchedule()));
		resource.setOnHold(schedule.getSchedule().getOnHold());
		resource.setrbacPath(rbac.getRbacPath(triggerId));
		resource.setLinks(createLinks(schedule, jobId));
		return resource;
	}

	private Object createLinks(Schedule schedule, String jobId) {
		ScheduleDTO dto = schedule.getSchedule();
		String triggerId = Long.toString(dto.getId().longValue());
		Long scheduleId = dto.getScheduleId();

		BaseResourceLinks links = new BaseResourceLinks();

		Link self = null;
		// With a job id, self is the full current request URL, query string included, which needs
		// a request bound to the current thread. Without one, self is the controller base path
		// followed by the trigger id.
		if (jobId != null) {
			String path = ServletUriComponentsBuilder.fromCurrentRequest().build().toUriString();
			self = Link.of(path, "self");
		} else {
			self = WebMvcLinkBuilder.linkTo(TriggerController.class).slash(triggerId).withSelfRel();
		}

		links.setSelf(self);
		links.setUp(WebMvcLinkBuilder.linkTo(TriggerController.class).withRel("up"));

		// The long constant is boxed, so equals compares values: schedule id 9999 skips both
		// links.
		if (!scheduleId.equals(RUN_NOW_ID)) {
			if (rbac.hasPermission(triggerId, "trigger.edit")) {
				links.setEdit(WebMvcLinkBuilder.linkTo(TriggerController.class).slash(triggerId).withRel("update"));
			}

			if (rbac.hasPermission(triggerId, "trigger.delete")) {
				links.setDelete(WebMvcLinkBuilder.linkTo(TriggerController.class).slash(triggerId).withRel("delete"));
			}
		}

		LinkHash linkHash = new LinkHash(links);
		// Checked apart from the run-now rule, so it applies to every trigger. An on-hold trigger
		// offers release and any other trigger offers hold, both as an action= query on the
		// trigger URL.
		if (rbac.hasPermission(triggerId, "trigger.edit")) {
			String url = WebMvcLinkBuilder.linkTo(TriggerController.class).slash(triggerId).toString();
			if (dto.getOnHold()) {
				linkHash.add("release").withRelatedHref(url + "?action=release");
			} else {
				linkHash.add("hold").withRelatedHref(url + "?action=hold");
			}
		}
		return linkHash;
	}

	private ScheduleTriggerProperty createScheduleTriggerProperty(ScheduleDTO scheduleDTO) {
		ScheduleTriggerProperty properties = new ScheduleTriggerProperty();

		// One calendar, in the JVM's default zone, serves both dates. After these steps it holds
		// the deactivate date if set, else the activate date, else the current time, and the
		// time-of-day check below reads whichever that is.
		Calendar calendar = Calendar.getInstance();
		if (null != scheduleDTO.getActivateDate()) {
			calendar.setTime(scheduleDTO.getActivateDate());
			properties.setActivateDate(calendar.getTimeInMillis());
		}

		if (null != scheduleDTO.getDeactivateDate()) {
			calendar.setTime(scheduleDTO.getDeactivateDate());
			properties.setDeactivateDate(calendar.getTimeInMillis());
		}

		properties.setTimezone(scheduleDTO.getTimeZone());
		properties.setFrequency(scheduleDTO.getFrequency());

		// time of day is only reported when it differs from the calendar's time
		if(Integer.valueOf(calendar.get(Calendar.HOUR_OF_DAY)) != scheduleDTO.getTodHour() ||
		   Integer.valueOf(calendar.get(Calendar.MINUTE)) != scheduleDTO.getTodMinute() ||
		   Integer.valueOf(calendar.get(Calendar.SECOND)) != scheduleDTO.getTodSecond()) {
		   	// All three parts are copied together, so the property carries a full time of day or
		   	// none.
		   	properties.setTodHour(scheduleDTO.getTodHour());
			properties.setTodMinute(scheduleDTO.getTodMinute());
			properties.setTodSecond(scheduleDTO.getTodSecond());					
		}

		// The type is the enum constant's name.
		properties.setType(scheduleDTO.getScheduleType().name());
		properties.setDomList(scheduleDTO.getDomList());
		properties.setDowList(scheduleDTO.getDowList());

		return properties;

	}
}
