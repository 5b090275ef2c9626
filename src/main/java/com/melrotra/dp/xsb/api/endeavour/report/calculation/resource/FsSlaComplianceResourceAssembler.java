/*
 * Converts computed SLA compliance results into the filesystem-oriented response model by walking
 * the result tree from the top down. Each SLA becomes an SlaResource, and its sub-policies,
 * filesystems, last-protection times and compliance flags are each built by a private toResource
 * overload chosen by argument type. The injected status assembler supplies the sub-policy status
 * text. Nested parts that are null or empty are skipped, so the target objects keep whatever they
 * hold by default.
 */
package com.melrotra.dp.xsb.api.endeavour.report.calculation.resource;

import com.melrotra.dp.xsb.service.reports.calculation.domain.SlaComplianceResults;

import java.time.Instant;
import java.util.List;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class FsSlaComplianceResourceAssembler {

    /**
     * Spring sets this field when it creates the bean, and the sub-policy conversion reads it, so
     * an instance made with new outside Spring has no status assembler.
     */
    @Autowired
    private SlaComplianceResourceSubPolicyStatusAssembler subPolicyStatusAssembler;

    /**
     * A null results object or a null SLA list still produces a new, empty resource rather than
     * null, so callers get an object for every input.
     */
    public FsSlaComplianceResource toResource(SlaComplianceResults results) {

        FsSlaComplianceResource resource = new FsSlaComplianceResource();

        if (results != null && results.getSlas() != null) {
            // The stream keeps the source order of SLAs, and the Sla overload converts each one; a
            // null element would fail there because its getters are called without a check.
            List<FsSlaComplianceResource.SlaResource> slas = results.getSlas().stream()
                    .map(this::toResource)
                    .collect(Collectors.toList());
            resource.setSlas(slas);
        }

        return resource;

    }

    /**
     * The id and name are copied unchanged, and the sub-policy and resource parts are set only
     * when present.
     */
    private FsSlaComplianceResource.SlaResource toResource(SlaComplianceResults.Sla sla) {

    	FsSlaComplianceResource.SlaResource resource = new FsSlaComplianceResource.SlaResource();

        resource.setId(sla.getId());
        resource.setName(sla.getName());

        if (sla.getSubPolicies() != null) {
            resource.setSubPolicies(toResource(sla.getSubPolicies()));
        }

        // With a null resource list the target's filesystem list is left as the new SlaResource
        // built it, so it is never replaced with null.
        if (sla.getResources() != null) {
            List<FsSlaComplianceResource.SlaResource.FsResource> fileystems = sla.getResources().stream()
                    .map(this::toResource)
                    .collect(Collectors.toList());
            resource.setFilesystems(fileystems);
        }

        return resource;

    }

    /**
     * The four sub-policy kinds are optional values handled one by one; an absent kind never
     * reaches its setter, so that slot stays at its default.
     */
    private FsSlaComplianceResource.SlaResource.SubPoliciesResource toResource(SlaComplianceResults.Sla.SubPolicies subPolicies) {

    	FsSlaComplianceResource.SlaResource.SubPoliciesResource resource = new FsSlaComplianceResource.SlaResource.SubPoliciesResource();

        subPolicies.getBackup().map(this::toResource).ifPresent(resource::setBackup);
        subPolicies.getOffload().map(this::toResource).ifPresent(resource::setOffload);
        subPolicies.getArchive().map(this::toResource).ifPresent(resource::setArchive);
        subPolicies.getReplication().map(this::toResource).ifPresent(resource::setReplication);

        return resource;

    }

    private FsSlaComplianceResource.SlaResource.SubPoliciesResource.SubPolicyResource toResource(SlaComplianceResults.Sla.SubPolicies.SubPolicy subPolicy) {

    	FsSlaComplianceResource.SlaResource.SubPoliciesResource.SubPolicyResource resource = new FsSlaComplianceResource.SlaResource.SubPoliciesResource.SubPolicyResource();

        // Status text comes from the shared assembler: "ACTIVE", "DISABLED", "UNKNOWN" for any
        // other constant, or null when the status is null.
        resource.setStatus(subPolicyStatusAssembler.toString(subPolicy.getStatus()));
        resource.setFrequency(subPolicy.getFrequency());
        // The schedule is sent as its constant name, so a sub-policy with a null schedule throws
        // NullPointerException here.
        resource.setSchedule(subPolicy.getSchedule().name());
        resource.setRpo(subPolicy.getRpo());
        resource.setComplianceDeadline(subPolicy.getComplianceDeadline());

        return resource;

    }

    private FsSlaComplianceResource.SlaResource.FsResource toResource(SlaComplianceResults.Sla.Resource fs) {

    	FsSlaComplianceResource.SlaResource.FsResource resource = new FsSlaComplianceResource.SlaResource.FsResource();

        resource.setName(fs.getName());
        resource.setPk(fs.getPk());
        // The source type field is stored as the filesystem type, and no parent name is copied for
        // filesystems.
        resource.setFsType(fs.getType());

        if (fs.getLastProtection() != null) {
            resource.setLastProtection(toResource(fs.getLastProtection()));
        }

        if (fs.getCompliance() != null) {
            resource.setCompliance(toResource(fs.getCompliance()));
        }

        return resource;

    }

    /**
     * Each present protection Instant becomes milliseconds since the epoch, and a missing one
     * becomes null; for example, 1970-01-01T00:00:01Z maps to 1000.
     */
    private FsSlaComplianceResource.SlaResource.FsResource.LastProtectionResource toResource(SlaComplianceResults.Sla.Resource.LastProtection lastProtection) {

    	FsSlaComplianceResource.SlaResource.FsResource.LastProtectionResource resource = new FsSlaComplianceResource.SlaResource.FsResource.LastProtectionResource();
        resource.setBackup(lastProtection.getBackup()
                .map(Instant::toEpochMilli)
                .orElse(null));
        resource.setOffload(lastProtection.getOffload()
                .map(Instant::toEpochMilli)
                .orElse(null));
        resource.setArchive(lastProtection.getArchive()
                .map(Instant::toEpochMilli)
                .orElse(null));
        resource.setReplication(lastProtection.getReplication()
                .map(Instant::toEpochMilli)
                .orElse(null));

        return resource;

    }

    private FsSlaComplianceResource.SlaResource.FsResource.ComplianceResource toResource(SlaComplianceResults.Sla.Resource.Compliance compliance) {

    	FsSlaComplianceResource.SlaResource.FsResource.ComplianceResource resource = new FsSlaComplianceResource.SlaResource.FsResource.ComplianceResource();

        // The four compliance flags are copied exactly as the source returns them, with no
        // recalculation here.
        resource.setBackup(compliance.isBackup());
        resource.setOffload(compliance.isOffload());
        resource.setArchive(compliance.isArchive());
        resource.setReplication(compliance.isReplication());

        return resource;

    }

}
