/*
 * Turns each SLA that the protection service finds for one protection source into a report entry.
 * The public calculate asks the service for a view scoped to that source, maps each SLA through
 * the private calculate, and stores the list in a new result. Each entry copies the SLA's id and
 * name, then hands the sub-policy settings to SubPolicyCalculator and the per-resource last
 * protection and compliance to ResourceCalculator. Between calls it keeps no state beyond the
 * three injected collaborators.
 */
package com.melrotra.dp.xsb.service.reports.calculation.impl.sla;

import com.melrotra.dp.xsb.service.protection.domain.sla.Sla;
import com.melrotra.dp.xsb.service.protection.domain.source.ProtectionSource;
import com.melrotra.dp.xsb.service.protection.service.ProtectionService;
import com.melrotra.dp.xsb.service.reports.calculation.domain.SlaComplianceResults;

import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class SlaComplianceCalculator {
    private final ProtectionService service;
    private final SubPolicyCalculator subPolicyCalculator;
    private final ResourceCalculator resourceCalculator;

    @Autowired
    public SlaComplianceCalculator(
            ProtectionService service,
            SubPolicyCalculator subPolicyCalculator,
            ResourceCalculator resourceCalculator) {
        this.service = Objects.requireNonNull(service);
        this.subPolicyCalculator = Objects.requireNonNull(subPolicyCalculator);
        this.resourceCalculator = Objects.requireNonNull(resourceCalculator);
    }

    /**
     * Builds a new result on each call from every SLA of the source. No SLAs gives an empty list,
     * never null.
     */
    public SlaComplianceResults calculate(ProtectionSource protectionSource) {
        SlaComplianceResults result = new SlaComplianceResults();
        // Entries keep the order that findAllSlas returns. An exception on any SLA propagates out,
        // so no partial result is returned.
        List<SlaComplianceResults.Sla> slas = service.sourced(protectionSource)
                .findAllSlas().stream()
                .map(this::calculate)
                .collect(Collectors.toList());
        result.setSlas(slas);
        return result;
    }

    /**
     * Overloads the public calculate by parameter type, so this::calculate above resolves to this
     * method taking one SLA.
     */
    private SlaComplianceResults.Sla calculate(Sla sla) {
        SlaComplianceResults.Sla result = new SlaComplianceResults.Sla();

        result.setId(sla.id());
        result.setName(sla.name());
        // Sub-policy settings and per-resource verdicts are both read from this same SLA's
        // specification.
        result.setSubPolicies(subPolicyCalculator.calculate(
                sla.specification().subPolicies()));
        result.setResources(resourceCalculator.calculate(sla));

        return result;
    }
}
