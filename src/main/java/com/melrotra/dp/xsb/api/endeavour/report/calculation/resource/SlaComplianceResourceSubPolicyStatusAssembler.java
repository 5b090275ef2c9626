/*
 * Turns a sub-policy Status into the text sent in compliance reports: null stays null, ACTIVE and
 * DISABLED map to their names, and any other constant maps to "UNKNOWN".
 */
package com.melrotra.dp.xsb.api.endeavour.report.calculation.resource;

import com.melrotra.dp.xsb.service.protection.domain.sla.subpolicy.Status;

import org.springframework.stereotype.Component;

@Component
public class SlaComplianceResourceSubPolicyStatusAssembler {

    public String toString(Status status) {

        if (status == null) {
            return null;
        }

        switch (status) {
            case ACTIVE:
                return "ACTIVE";
            case DISABLED:
                return "DISABLED";
            // Any constant other than the two listed collapses to "UNKNOWN".
            default:
                return "UNKNOWN";
        }

    }

}
