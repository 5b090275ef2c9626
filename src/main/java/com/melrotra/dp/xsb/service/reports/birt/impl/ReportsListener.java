/*
 * Registers report bundles in the database as they are bound and logs them as they are unbound.
 * bind casts the incoming service to BirtReport and looks up an existing record by report name. It
 * then either creates a new record or updates the found one under the same id, and writes the
 * resulting id back onto the report. unbind only logs the display name and the id that bind set.
 * The DAO must be set before bind is called.
 */
package com.melrotra.dp.xsb.service.reports.birt.impl;

import com.melrotra.dp.xsb.persistence.dao.ReportDAO;
import com.melrotra.dp.xsb.persistence.dto.ReportDTO;
import com.melrotra.dp.xsb.reports.dto.BirtReport;
import com.melrotra.dp.xsb.service.commons.security.AuthorizationLib;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ReportsListener {

    private AuthorizationLib authorizationLib;
    
	private ReportDAO reportDAO;
	private static final Logger logger = LoggerFactory.getLogger(ReportsListener.class);
	
	private static String UNBIND_MSG = "Unbind Report Bundle: %s (id = %s)";
	private static String BIND_MSG = "Bind Report Bundle: %s (id = %s)";

	public void bind(Object service, Map properties) throws Exception {
		BirtReport report = (BirtReport) service;
        Long registeredId = register(report);
        
        // Storing the id on the report is what lets unbind log it later.
        report.setId(registeredId);
        
        logger.info(String.format(BIND_MSG, report.getDisplayName(), registeredId));
	}

    public void unbind(Object service, Map properties) throws Exception {
    	if (null==service)
    		return;
    	
        BirtReport	report = (BirtReport) service;
        logger.info(String.format(UNBIND_MSG, report.getDisplayName(), report.getId()));
    }
	
    /**
     * Any exception here, including a NullPointerException when no DTO is found, returns null,
     * which register treats as no existing record.
     */
    private Long getIdByName(BirtReport report) {
        try {
            ReportDTO dto = reportDAO.getByName(report.getName());
            return dto.getId();
        } catch (Exception e) {
        	return null;
        }
    } 	
    
	private ReportDTO createDTOFromBirtReport(BirtReport report) {
		ReportDTO reportDTO = new ReportDTO();
		reportDTO.setDescription(report.getDescription());
		reportDTO.setDisplayName(report.getDisplayName());
		reportDTO.setCategory(report.getCategory());
		reportDTO.setName(report.getName());
		// Only these fields are fixed: bundle is always true, while the exportable flag and design
		// doc name are left null.
		reportDTO.setIsBundle(true);
		reportDTO.setIsExportable(null);
		reportDTO.setDesignDocName(null);
		reportDTO.setType(report.getType());
		
		return reportDTO;
	}
	
    private Long register(BirtReport report) {

        ReportDTO reportDTO = createDTOFromBirtReport(report);
        Long registeredId = getIdByName(report);
        
        if (null == registeredId) {
            logger.info(" Create report record . " + report.getDisplayName());
            
            registeredId = reportDAO.create(reportDTO);
        } else {
            logger.info(" Update existing report record . " + report.getDisplayName());
            
            // Carrying over the id found by name makes the update apply to that record instead of
            // adding a duplicate.
            reportDTO.setId(registeredId);
            reportDAO.update(reportDTO);
        }
        
        return registeredId;
    }

	public ReportDAO getReportDAO() {
		return reportDAO;
	}

	public void setReportDAO(ReportDAO reportDAO) {
		this.reportDAO = reportDAO;
	}

	public AuthorizationLib getAuthorizationLib() {
		return authorizationLib;
	}

	public void setAuthorizationLib(AuthorizationLib authorizationLib) {
		this.authorizationLib = authorizationLib;
	}    
}
