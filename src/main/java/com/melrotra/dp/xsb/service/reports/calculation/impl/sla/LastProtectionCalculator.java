/*
 * Collects, for one protected resource, the timestamp of its newest backup, replication, offload
 * and archive into a LastProtection. A kind with no record leaves its field null, which
 * ComplianceCalculator then passes on as a null instant.
 */
package com.melrotra.dp.xsb.service.reports.calculation.impl.sla;

import com.melrotra.dp.xsb.service.protection.domain.ProtectedResource;
import com.melrotra.dp.xsb.service.reports.calculation.domain.SlaComplianceResults;

import org.springframework.stereotype.Component;

@Component
public class LastProtectionCalculator {
    public SlaComplianceResults.Sla.Resource.LastProtection calculate(
            ProtectedResource resource) {
        SlaComplianceResults.Sla.Resource.LastProtection result =
                new SlaComplianceResults.Sla.Resource.LastProtection();
        // newest() yields an Optional, so setBackup runs only when at least one backup exists.
        resource.findBackups().newest().ifPresent(
                backup -> result.setBackup(backup.timestamp()));
        resource.findReplications().newest().ifPresent(
                replication -> result.setReplication(replication.timestamp()));
        resource.findOffloads().newest().ifPresent(
                offload -> result.setOffload(offload.timestamp()));
        resource.findArchives().newest().ifPresent(
                archive -> result.setArchive(archive.timestamp()));
        return result;
    }
}
