/*
 * Converts computed SLA compliance results into the virtual machine report model, following the
 * same top-down path as the filesystem assembler. Each SLA becomes an SlaResource whose
 * sub-policies and VMs are built by private toResource overloads chosen by argument type. A VM's
 * parent name and type become its hypervisor name and type. Status text comes from the injected
 * shared status assembler. Any nested part that is null is skipped, so the empty defaults from
 * VmSlaComplianceResource stay in place.
 */
package com.melrotra.dp.xsb.api.endeavour.report.calculation.resource;

import com.melrotra.dp.xsb.service.reports.calculation.domain.SlaComplianceResults;

import java.time.Instant;
import java.util.List;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class VmSlaComplianceResourceAssembler {

    /**
     * Spring sets this field on bean creation, and every sub-policy conversion calls it, so the
     * assembler works only as a Spring-managed bean.
     */
    @Autowired
    private SlaComplianceResourceSubPolicyStatusAssembler subPolicyStatusAssembler;

    /**
     * Null results or a null SLA list return a resource whose SLA list is still the initial empty
     * ArrayList, which serializes as [].
     */
    public VmSlaComplianceResource toResource(SlaComplianceResults results) {

    	VmSlaComplianceResource resource = new VmSlaComplianceResource();

        if (results != null && results.getSlas() != null) {
            List<VmSlaComplianceResource.SlaResource> slas = results.getSlas().stream()
                    .map(this::toResource)
                    .collect(Collectors.toList());
            resource.setSlas(slas);
        }

        return resource;

    }

    /**
     * The sla argument must be non-null, since getId is called on it without a check.
     */
    private VmSlaComplianceResource.SlaResource toResource(SlaComplianceResults.Sla sla) {

    	VmSlaComplianceResource.SlaResource resource = new VmSlaComplianceResource.SlaResource();

        resource.setId(sla.getId());
        resource.setName(sla.getName());

        // When sub-policies are absent, the default empty SubPoliciesResource remains and
        // serializes as {}.
        if (sla.getSubPolicies() != null) {
            resource.setSubPolicies(toResource(sla.getSubPolicies()));
        }

        // A new list replaces the default one here, keeping the source order; with no resources
        // the default empty list stays in place.
        if (sla.getResources() != null) {
            List<VmSlaComplianceResource.SlaResource.VmResource> vms = sla.getResources().stream()
                    .map(this::toResource)
                    .collect(Collectors.toList());
            resource.setVms(vms);
        }

        return resource;

    }

    private VmSlaComplianceResource.SlaResource.SubPoliciesResource toResource(SlaComplianceResults.Sla.SubPolicies subPolicies) {

    	VmSlaComplianceResource.SlaResource.SubPoliciesResource resource = new VmSlaComplianceResource.SlaResource.SubPoliciesResource();

        // Each sub-policy kind that is present is converted and set, and absent kinds stay null,
        // which NON_NULL then leaves out of the JSON.
        subPolicies.getBackup().map(this::toResource).ifPresent(resource::setBackup);
        subPolicies.getOffload().map(this::toResource).ifPresent(resource::setOffload);
        subPolicies.getArchive().map(this::toResource).ifPresent(resource::setArchive);
        subPolicies.getReplication().map(this::toResource).ifPresent(resource::setReplication);

        return resource;

    }

    private VmSlaComplianceResource.SlaResource.SubPoliciesResource.SubPolicyResource toResource(SlaComplianceResults.Sla.SubPolicies.SubPolicy subPolicy) {

    	VmSlaComplianceResource.SlaResource.SubPoliciesResource.SubPolicyResource resource = new VmSlaComplianceResource.SlaResource.SubPoliciesResource.SubPolicyResource();

        // Maps to "ACTIVE", "DISABLED", "UNKNOWN" or null through the shared status assembler.
        resource.setStatus(subPolicyStatusAssembler.toString(subPolicy.getStatus()));
        resource.setFrequency(subPolicy.getFrequency());
        // name() is called on the schedule without a check, so a sub-policy with no schedule
        // throws NullPointerException during assembly.
        resource.setSchedule(subPolicy.getSchedule().name());
        resource.setRpo(subPolicy.getRpo());
        resource.setComplianceDeadline(subPolicy.getComplianceDeadline());

        return resource;

    }

    private VmSlaComplianceResource.SlaResource.VmResource toResource(SlaComplianceResults.Sla.Resource vm) {

    	VmSlaComplianceResource.SlaResource.VmResource resource = new VmSlaComplianceResource.SlaResource.VmResource();

        resource.setName(vm.getName());
        resource.setPk(vm.getPk());
        // The source parent name is taken as the hypervisor name, and the source type as the
        // hypervisor type.
        resource.setHypervisorName(vm.getParentName());
        resource.setHypervisorType(vm.getType());

        // Both nested objects are replaced only when the source has them; otherwise the VM keeps
        // its empty defaults, which serialize as {}.
        if (vm.getLastProtection() != null) {
            resource.setLastProtection(toResource(vm.getLastProtection()));
        }

        if (vm.getCompliance() != null) {
            resource.setCompliance(toResource(vm.getCompliance()));
        }

        return resource;

    }

    /**
     * Each present Instant becomes epoch milliseconds, and an absent one becomes null, which the
     * NON_NULL rule then omits; for example, 1970-01-01T00:00:02.5Z maps to 2500.
     */
    private VmSlaComplianceResource.SlaResource.VmResource.LastProtectionResource toResource(SlaComplianceResults.Sla.Resource.LastProtection lastProtection) {

    	VmSlaComplianceResource.SlaResource.VmResource.LastProtectionResource resource = new VmSlaComplianceResource.SlaResource.VmResource.LastProtectionResource();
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

    private VmSlaComplianceResource.SlaResource.VmResource.ComplianceResource toResource(SlaComplianceResults.Sla.Resource.Compliance compliance) {

    	VmSlaComplianceResource.SlaResource.VmResource.ComplianceResource resource = new VmSlaComplianceResource.SlaResource.VmResource.ComplianceResource();

        // The four flags are copied exactly as the source returns them, including any nulls, with
        // no recalculation here.
        resource.setBackup(compliance.isBackup());
        resource.setOffload(compliance.isOffload());
        resource.setArchive(compliance.isArchive());
        resource.setReplication(compliance.isReplication());

        return resource;

    }

}
