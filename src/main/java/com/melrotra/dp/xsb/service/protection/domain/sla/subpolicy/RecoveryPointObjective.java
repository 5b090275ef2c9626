package com.melrotra.dp.xsb.service.protection.domain.sla.subpolicy;

import com.melrotra.dp.xsb.persistence.dto.ScheduleDTO.ScheduleType;

import java.time.Duration;
import java.time.Instant;

/**
 * How old the newest protection may be: one period of the sub-policy's schedule (its frequency
 * times the schedule's unit), counted back from the time of the calculation. A sub-policy without
 * a schedule has an objective of 0, so only a protection made at that time meets it.
 */
public class RecoveryPointObjective {
    private final long millis;
    private final Instant deadline;

    public RecoveryPointObjective(ScheduleType schedule, long frequency, Instant now) {
        this.millis = unit(schedule).multipliedBy(frequency).toMillis();
        this.deadline = now.minusMillis(millis);
    }

    private static Duration unit(ScheduleType schedule) {
        switch (schedule) {
            case SUBHOURLY:
                return Duration.ofMinutes(1);
            case HOURLY:
                return Duration.ofHours(1);
            case DAILY:
                return Duration.ofDays(1);
            case WEEKLY:
                return Duration.ofDays(7);
            case MONTHLY:
                return Duration.ofDays(31);
            case YEARLY:
                return Duration.ofDays(366);
            default:
                return Duration.ZERO;
        }
    }

    public Long inMillis() {
        return millis;
    }

    /** The oldest time the newest protection may have. */
    public Instant deadline() {
        return deadline;
    }

    /** Whether a protection made at that time meets the objective; none (null) does not. */
    public Boolean deadlineMetBy(Instant protection) {
        return protection != null && !protection.isBefore(deadline);
    }
}
