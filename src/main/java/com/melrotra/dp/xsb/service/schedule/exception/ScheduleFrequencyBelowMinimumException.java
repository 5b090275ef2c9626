/*
 * Carries the schedule type and frequency of a rejected schedule as plain fields, so a handler can
 * report both values. The withSchedule factory builds an instance through the no-argument
 * constructor and then sets both fields. The message-based constructors leave type null and
 * frequency zero unless the setters are called.
 */
package com.melrotra.dp.xsb.service.schedule.exception;

import com.melrotra.dp.xsb.persistence.dto.ScheduleDTO;

public class ScheduleFrequencyBelowMinimumException extends InvalidScheduleException {

    private static final long serialVersionUID = 2644643857094920618L;


    /**
     * No message or cause is set here; the type and frequency are kept only in the fields.
     */
    public static ScheduleFrequencyBelowMinimumException withSchedule(final ScheduleDTO.ScheduleType type, final int frequency) {

        final ScheduleFrequencyBelowMinimumException e = new ScheduleFrequencyBelowMinimumException();
        e.setType(type);
        e.setFrequency(frequency);

        return e;

    }


    private ScheduleDTO.ScheduleType type;
    private int frequency;


    public ScheduleFrequencyBelowMinimumException() {
        super();
    }

    public ScheduleFrequencyBelowMinimumException(String message, Throwable cause) {
        super(message, cause);
    }

    public ScheduleFrequencyBelowMinimumException(String message) {
        super(message);
    }


    public ScheduleDTO.ScheduleType getType() {
        return type;
    }

    public void setType(ScheduleDTO.ScheduleType type) {
        this.type = type;
    }

    public int getFrequency() {
        return frequency;
    }

    public void setFrequency(int frequency) {
        this.frequency = frequency;
    }

}
