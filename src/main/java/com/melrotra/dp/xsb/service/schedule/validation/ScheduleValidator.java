/*
 * Checks a schedule's type and frequency, with the type given either as text or as a ScheduleType.
 */
package com.melrotra.dp.xsb.service.schedule.validation;

import com.melrotra.dp.xsb.persistence.dto.ScheduleDTO;

public interface ScheduleValidator {

    void validate(String type, int frequency);

    void validate(ScheduleDTO.ScheduleType type, int frequency);

}
