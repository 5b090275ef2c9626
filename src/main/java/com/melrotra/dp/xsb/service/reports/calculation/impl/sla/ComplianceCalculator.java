/*
 * Works out a resource's compliance flag for each kind the SLA defines a sub-policy for, by
 * testing whether the newest protection of that kind meets that sub-policy's recovery point
 * objective deadline. The four kinds follow the same pattern, so adding a kind means another block
 * here plus matching fields in LastProtection and Compliance.
 */
package com.melrotra.dp.xsb.service.reports.calculation.impl.sla;

import com.melrotra.dp.xsb.service.protection.domain.sla.Sla;
import com.melrotra.dp.xsb.service.protection.domain.sla.Specification;
import com.melrotra.dp.xsb.service.protection.domain.sla.subpolicy.SubPolicy;
import com.melrotra.dp.xsb.service.reports.calculation.domain.SlaComplianceResults;

import org.springframework.stereotype.Component;

@Component
public class ComplianceCalculator {
    public SlaComplianceResults.Sla.Resource.Compliance calculate(
            Sla sla, SlaComplianceResults.Sla.Resource.LastProtection lastProtection) {
        SlaComplianceResults.Sla.Resource.Compliance compliance =
                new SlaComplianceResults.Sla.Resource.Compliance();
        // sla.specification() must be non-null; each sub-policy accessor below returns an
        // Optional, so a kind the SLA lacks skips its block and leaves that flag null.
        Specification specification = sla.specification();
        // The newest backup instant, or null when the resource has none, is passed to
        // deadlineMetBy; its answer becomes the backup flag, and a null answer leaves the flag
        // unset because Optional.map turns null into empty.
        specification.backupSubPolicy()
                .map(SubPolicy::recoveryPointObjective)
                .map(recoveryPointObjective -> recoveryPointObjective.deadlineMetBy(
                        lastProtection.getBackup().orElse(null)))
                .ifPresent(compliance::setBackup);
        specification.replicationSubPolicy()
                .map(SubPolicy::recoveryPointObjective)
                .map(recoveryPointObjective -> recoveryPointObjective.deadlineMetBy(
                        lastProtection.getReplication().orElse(null)))
                .ifPresent(compliance::setReplication);
        specification.offloadSubPolicy()
                .map(SubPolicy::recoveryPointObjective)
                .map(recoveryPointObjective -> recoveryPointObjective.deadlineMetBy(
                        lastProtection.getOffload().orElse(null)))
                .ifPresent(compliance::setOffload);
        specification.archiveSubPolicy()
                .map(SubPolicy::recoveryPointObjective)
                .map(recoveryPointObjective -> recoveryPointObjective.deadlineMetBy(
                        lastProtection.getArchive().orElse(null)))
                .ifPresent(compliance::setArchive);
        return compliance;
    }
}
