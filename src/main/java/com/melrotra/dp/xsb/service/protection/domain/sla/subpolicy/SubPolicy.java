/*
 * Reads one sub-policy map into a type, a schedule type, a frequency and a RecoveryPointObjective,
 * all fixed at construction. The schedule comes from the entry's own trigger when it has one, and
 * otherwise from the SLA-wide trigger passed in. The uppercased type decides which isX() predicate
 * is true, by membership in the fixed name lists. status() depends only on whether a schedule type
 * was recognised.
 */
package com.melrotra.dp.xsb.service.protection.domain.sla.subpolicy;

import com.melrotra.dp.xsb.persistence.dto.ScheduleDTO.ScheduleType;

import java.time.Instant;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * One entry of an SLA policy's "subpolicy" list: its "type" says what it makes (SNAPSHOT or VMCOPY a
 * backup, MIRROR or REPLICATION a replica, OFFLOAD or SP an offload, VAULT an archive), its
 * schedule is its own "trigger" or else the SLA's ("option"."rpo"), a trigger's properties
 * ({"type": "DAILY", "frequency": 1, ...}).
 */
public class SubPolicy {
    private static final List<String> BACKUP = Arrays.asList("SNAPSHOT", "VMCOPY");
    private static final List<String> REPLICATION = Arrays.asList("MIRROR", "REPLICATION");
    private static final List<String> OFFLOAD = Arrays.asList("OFFLOAD", "SP");
    private static final List<String> ARCHIVE = Arrays.asList("VAULT");

    private final String type;
    private final ScheduleType schedule;
    private final Long frequency;
    private final RecoveryPointObjective recoveryPointObjective;

    public SubPolicy(Map<String, Object> subPolicy, Object slaTrigger, Instant now) {
        // A "trigger" key that is missing or null falls back to the SLA's trigger, which may
        // itself be null.
        Object trigger = subPolicy.get("trigger") != null ? subPolicy.get("trigger") : slaTrigger;
        // A trigger that is not a map counts as no schedule: the schedule becomes UNKNOWN, so
        // status() gives DISABLED.
        Map<?, ?> properties = trigger instanceof Map ? (Map<?, ?>) trigger : null;
        // A missing type becomes "NULL" here, which is in none of the lists, so every isX()
        // returns false.
        this.type = String.valueOf(subPolicy.get("type")).toUpperCase();
        this.schedule = properties == null ? ScheduleType.UNKNOWN : scheduleType(properties.get("type"));
        // Only a Number is read; a frequency given as text, such as "1", leaves this null.
        this.frequency = properties != null && properties.get("frequency") instanceof Number
                ? ((Number) properties.get("frequency")).longValue() : null;
        this.recoveryPointObjective = new RecoveryPointObjective(schedule, frequency == null ? 0 : frequency, now);
    }

    /**
     * The match is case-insensitive on the constant names; a type that matches no name gives
     * UNKNOWN.
     */
    private static ScheduleType scheduleType(Object type) {
        for (ScheduleType scheduleType : ScheduleType.values()) {
            if (scheduleType.name().equalsIgnoreCase(String.valueOf(type))) {
                return scheduleType;
            }
        }
        return ScheduleType.UNKNOWN;
    }

    public boolean isBackup() {
        return BACKUP.contains(type);
    }

    public boolean isReplication() {
        return REPLICATION.contains(type);
    }

    public boolean isOffload() {
        return OFFLOAD.contains(type);
    }

    public boolean isArchive() {
        return ARCHIVE.contains(type);
    }

    public Status status() {
        return schedule == ScheduleType.UNKNOWN ? Status.DISABLED : Status.ACTIVE;
    }

    public ScheduleType schedule() {
        return schedule;
    }

    public Long frequency() {
        return frequency;
    }

    public RecoveryPointObjective recoveryPointObjective() {
        return recoveryPointObjective;
    }
}
