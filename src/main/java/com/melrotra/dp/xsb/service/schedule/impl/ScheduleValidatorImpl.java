/*
 * Rejects SUBHOURLY schedules whose frequency is below 5 by throwing
 * ScheduleFrequencyBelowMinimumException; every other type passes at any frequency.
 */
package com.melrotra.dp.xsb.service.schedule.impl;

import com.melrotra.dp.xsb.persistence.dto.ScheduleDTO;
import com.melrotra.dp.xsb.service.schedule.exception.ScheduleFrequencyBelowMinimumException;
import com.melrotra.dp.xsb.service.schedule.validation.AbstractScheduleValidator;

import org.springframework.stereotype.Component;

@Component
public class ScheduleValidatorImpl extends AbstractScheduleValidator {

	@Override
	public void validate(ScheduleDTO.ScheduleType type, int frequency) {
		if(isBelowMinimumFrequency(type, frequency)) {
			throw ScheduleFrequencyBelowMinimumException.withSchedule(type, frequency);
		}
	}

	private boolean isBelowMinimumFrequency(ScheduleDTO.ScheduleType type, int frequency) {
		// For example, SUBHOURLY with 4 fails and with 5 passes.
		return type.equals(ScheduleDTO.ScheduleType.SUBHOURLY) && frequency < 5;
	}

}
