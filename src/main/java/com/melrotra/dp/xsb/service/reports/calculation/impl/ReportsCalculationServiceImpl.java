/*
 * Serves the three compliance reports by handing the matching protection source, for virtual
 * machines, databases or file systems, to one shared SlaComplianceCalculator. The calculator does
 * all the work; this class only picks the source, and its only state is the four injected
 * dependencies.
 */
package com.melrotra.dp.xsb.service.reports.calculation.impl;

import com.melrotra.dp.xsb.service.protection.application.DatabaseProtectionSource;
import com.melrotra.dp.xsb.service.protection.application.FileSystemProtectionSource;
import com.melrotra.dp.xsb.service.protection.hypervisor.VirtualMachineProtectionSource;
import com.melrotra.dp.xsb.service.reports.calculation.ReportsCalculationService;
import com.melrotra.dp.xsb.service.reports.calculation.domain.SlaComplianceResults;
import com.melrotra.dp.xsb.service.reports.calculation.impl.sla.SlaComplianceCalculator;

import java.util.Objects;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ReportsCalculationServiceImpl implements ReportsCalculationService {
    /**
     * The one calculator reused for all three resource kinds; only the source argument differs
     * between the report methods.
     */
    private final SlaComplianceCalculator slaComplianceCalculator;
    private final VirtualMachineProtectionSource vmSource;
    private final DatabaseProtectionSource dbSource;
    private final FileSystemProtectionSource fsSource;

    /**
     * Each dependency is checked at construction, so a missing one fails with NullPointerException
     * when the bean is created rather than on the first report request.
     */
    @Autowired
    public ReportsCalculationServiceImpl(
            SlaComplianceCalculator slaComplianceCalculator,
            VirtualMachineProtectionSource vmSource,
            DatabaseProtectionSource dbSource,
            FileSystemProtectionSource fsSource) {
        this.slaComplianceCalculator = Objects.requireNonNull(
                slaComplianceCalculator);
        this.vmSource = Objects.requireNonNull(vmSource);
        this.dbSource = Objects.requireNonNull(dbSource);
        this.fsSource = Objects.requireNonNull(fsSource);
    }

    @Override
    public SlaComplianceResults calculateAllVmCompliance() {
        return slaComplianceCalculator.calculate(vmSource);
    }

    @Override
    public SlaComplianceResults calculateAllDbCompliance() {
        return slaComplianceCalculator.calculate(dbSource);
    }

    @Override
    public SlaComplianceResults calculateAllFsCompliance() {
        return slaComplianceCalculator.calculate(fsSource);
    }
}
