package com.melrotra.dp.xsb.service.protection.domain.sla.subpolicy;

/** Whether a sub-policy runs: ACTIVE when it has a schedule, DISABLED when it has none. */
public enum Status {
    ACTIVE, DISABLED
}
