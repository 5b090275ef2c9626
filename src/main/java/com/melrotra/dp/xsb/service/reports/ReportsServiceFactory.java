/*
 * Specializes the generic service factory to ReportsService and adds an update call that takes a
 * list of report DTOs.
 */
package com.melrotra.dp.xsb.service.reports;

import com.melrotra.dp.xsb.persistence.dto.ReportDTO;
import com.melrotra.dp.xsb.service.commons.XSBServiceFactory;

import java.util.List;

public interface ReportsServiceFactory extends XSBServiceFactory<ReportsService> {
    void update(List<ReportDTO> reports);
}
