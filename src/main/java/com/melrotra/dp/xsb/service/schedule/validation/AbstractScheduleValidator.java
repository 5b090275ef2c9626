/*
 * Converts a schedule type given as text into a ScheduleType constant and hands it to the typed
 * validate, so subclasses only implement the enum overload.
 */
package com.melrotra.dp.xsb.service.schedule.validation;

import com.melrotra.dp.xsb.persistence.dto.ScheduleDTO;
import com.melrotra.dp.xsb.service.schedule.exception.UnknownScheduleTypeException;

import java.util.Objects;

public abstract class AbstractScheduleValidator implements ScheduleValidator {

    @Override
    public void validate(String type, int frequency) {

        // A null type fails here with NullPointerException, outside the try, so it is not turned
        // into UnknownScheduleTypeException.
        Objects.requireNonNull(type);

        try {
            validate(ScheduleDTO.ScheduleType.valueOf(type), frequency);
        } catch (NullPointerException | IllegalArgumentException e) {
            UnknownScheduleTypeException unknownTypeException = new UnknownScheduleTypeException();
            unknownTypeException.setParams(new Object[]{type});
            throw unknownTypeException;
        }

    }

}
