/*
 * Holds one schedule as read by TriggerProvider: its type, the stored ScheduleDTO, and the
 * trigger-job record found for a job id.
 */
package com.melrotra.dp.xsb.api.endeavour.trigger.domain;

import com.melrotra.dp.xsb.persistence.dto.EndeavourTriggerJobDTO;
import com.melrotra.dp.xsb.persistence.dto.ScheduleDTO;

/**
 * A schedule trigger: the stored schedule and, when read for a job, the trigger-job record.
 */
public class Schedule {

	private Trigger.TriggerType type;
	private ScheduleDTO schedule;
	/**
	 * Stays null when TriggerProvider reads without a job id or finds no trigger-job record.
	 */
	private EndeavourTriggerJobDTO trigger;

	public Trigger.TriggerType getType() {
		return type;
	}

	public void setType(Trigger.TriggerType type) {
		this.type = type;
	}

	public ScheduleDTO getSchedule() {
		return schedule;
	}

	public void setSchedule(ScheduleDTO schedule) {
		this.schedule = schedule;
	}

	public EndeavourTriggerJobDTO getTrigger() {
		return trigger;
	}

	public void setTrigger(EndeavourTriggerJobDTO trigger) {
		this.trigger = trigger;
	}
}
