/*
 * Maps an SLA's sub-policies into the report's SubPolicies, one slot per kind, copying status,
 * schedule, frequency and the recovery point objective as milliseconds. An empty list leaves all
 * four slots empty, and a sub-policy that is none of the four kinds is ignored.
 */
package com.melrotra.dp.xsb.service.reports.calculation.impl.sla;

import com.melrotra.dp.xsb.service.protection.domain.sla.subpolicy.RecoveryPointObjective;
import com.melrotra.dp.xsb.service.protection.domain.sla.subpolicy.SubPolicy;
import com.melrotra.dp.xsb.service.reports.calculation.domain.SlaComplianceResults;

import java.util.List;

import org.springframework.stereotype.Component;

@Component
public class SubPolicyCalculator {
    public SlaComplianceResults.Sla.SubPolicies calculate(
            List<? extends SubPolicy> subPolicies) {
        SlaComplianceResults.Sla.SubPolicies result =
                new SlaComplianceResults.Sla.SubPolicies();

        // Later entries overwrite a slot, so with two sub-policies of the same kind the last one
        // wins; the else-if chain means a sub-policy flagged as several kinds fills only the first
        // of backup, replication, offload, archive.
        for (SubPolicy subPolicy : subPolicies) {
            SlaComplianceResults.Sla.SubPolicies.SubPolicy subPolicyInfo =
                    findSubPolicyInformation(subPolicy);

            // differentiate between different subPolicies of the SLA
            if (subPolicy.isBackup()) {
                result.setBackup(subPolicyInfo);
            } else if (subPolicy.isReplication()) {
                result.setReplication(subPolicyInfo);
            } else if (subPolicy.isOffload()) {
                result.setOffload(subPolicyInfo);
            } else if (subPolicy.isArchive()) {
                result.setArchive(subPolicyInfo);
            }
        }

        return result;
    }

    private SlaComplianceResults.Sla.SubPolicies.SubPolicy findSubPolicyInformation(
            SubPolicy subPolicy) {
        SlaComplianceResults.Sla.SubPolicies.SubPolicy result =
                new SlaComplianceResults.Sla.SubPolicies.SubPolicy();
        // recoveryPointObjective() must be non-null, since both its length and its deadline are
        // read from it.
        RecoveryPointObjective recoveryPointObjective =
                subPolicy.recoveryPointObjective();

        result.setStatus(subPolicy.status());
        result.setSchedule(subPolicy.schedule());
        result.setFrequency(subPolicy.frequency());
        // rpo is the objective's length in milliseconds, while the deadline below is an absolute
        // point in time as epoch milliseconds, so an Instant one second after the epoch becomes
        // 1000.
        result.setRpo(recoveryPointObjective.inMillis());
        result.setComplianceDeadline(
                subPolicy.recoveryPointObjective().deadline().toEpochMilli());

        return result;
    }
}
