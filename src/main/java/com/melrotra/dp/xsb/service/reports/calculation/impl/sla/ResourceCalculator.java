/*
 * Turns each resource protected by an SLA into a report Resource. The identifying fields are
 * copied first, then LastProtectionCalculator finds the newest protections and
 * ComplianceCalculator checks them against the SLA. The output list keeps the order of
 * sla.protectedResources() and is empty when the SLA protects nothing.
 */
package com.melrotra.dp.xsb.service.reports.calculation.impl.sla;

import com.melrotra.dp.xsb.service.protection.domain.ProtectedResource;
import com.melrotra.dp.xsb.service.protection.domain.sla.Sla;
import com.melrotra.dp.xsb.service.reports.calculation.domain.SlaComplianceResults;

import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class ResourceCalculator {
    private final LastProtectionCalculator lastProtectionCalculator;
    private final ComplianceCalculator complianceCalculator;

    @Autowired
    public ResourceCalculator(
            LastProtectionCalculator lastProtectionCalculator,
            ComplianceCalculator complianceCalculator) {
        this.lastProtectionCalculator = Objects.requireNonNull(
                lastProtectionCalculator);
        this.complianceCalculator = Objects.requireNonNull(
                complianceCalculator);
    }

    /**
     * Builds a new Resource for every protected resource; the same Sla is passed to each
     * conversion so compliance is judged against its sub-policies.
     */
    public List<SlaComplianceResults.Sla.Resource> calculate(Sla sla) {
        return sla.protectedResources().stream()
                .map(protectedResource -> toResource(sla, protectedResource))
                .collect(Collectors.toList());
    }

    private SlaComplianceResults.Sla.Resource toResource(
            Sla sla,
            ProtectedResource protectedResource) {
        SlaComplianceResults.Sla.Resource result = new SlaComplianceResults.Sla.Resource();

        result.setName(protectedResource.name());
        result.setPk(protectedResource.primaryKey());
        // server() must return non-null here, or this throws NullPointerException.
        result.setParentName(protectedResource.server().name());
        result.setType(protectedResource.type().name());

        // Computed first because compliance is derived from it; the same object is then stored on
        // the result, so both fields describe the same protection instants.
        SlaComplianceResults.Sla.Resource.LastProtection lastProtection =
                lastProtectionCalculator.calculate(protectedResource);
        SlaComplianceResults.Sla.Resource.Compliance compliance =
                complianceCalculator.calculate(sla, lastProtection);

        result.setCompliance(compliance);
        result.setLastProtection(lastProtection);
        return result;
    }
}
