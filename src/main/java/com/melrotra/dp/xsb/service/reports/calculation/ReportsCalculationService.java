/*
 * Declares the three report entry points, each producing SLA compliance results for virtual
 * machines, databases or file systems.
 */
package com.melrotra.dp.xsb.service.reports.calculation;

import com.melrotra.dp.xsb.service.reports.calculation.domain.SlaComplianceResults;

public interface ReportsCalculationService {
    SlaComplianceResults calculateAllVmCompliance();

    SlaComplianceResults calculateAllDbCompliance();

    SlaComplianceResults calculateAllFsCompliance();
}
