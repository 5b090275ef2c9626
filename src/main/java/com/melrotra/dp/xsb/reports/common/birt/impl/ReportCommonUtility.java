package com.melrotra.dp.xsb.reports.common.birt.impl;

import com.melrotra.dp.xsb.persistence.dao.ReportDAO;
import com.melrotra.dp.xsb.persistence.dto.ReportDTO;
import com.melrotra.dp.xsb.reports.dto.BirtReport;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.Assert;

/**
 * Static helpers that classify persisted report records and look up configured BIRT reports.
 * Record checks return false for a null record or a null flag. Lookups skip any report that fails
 * isValid, which requires metadata, resource locator and type to be set and the id to be
 * non-negative.
 */
public class ReportCommonUtility {

	private ReportCommonUtility() {
		
	}
	
	private static final Logger logger = LoggerFactory.getLogger(ReportCommonUtility.class);
	

	public static boolean isParentReport(ReportDTO reportDTO) {
		if (null == reportDTO){
			return false;
		}
		// A record with no parent id counts as a parent report.
		if (reportDTO.getParentReportId() == null) {
			return true;
		}
		return false;
	}
	
	public static boolean isExportable(ReportDTO reportDTO) {
		if (null == reportDTO){
			return false;
		}
		if(reportDTO.getIsExportable() != null){
			return reportDTO.getIsExportable();
		}	
		return false;
	}
	
	public static boolean isBundle(ReportDTO reportDTO) {
		if (null == reportDTO){
			return false;
		}
		if(reportDTO.getIsBundle() != null){
			return reportDTO.getIsBundle();
		}	
		return false;
	}
	
	/**
	 * Only checks whether the id appears in the list, without the validity check that
	 * findReportById applies.
	 */
	public static boolean isBundle(Long id, List<BirtReport> reports) {
		if (id == null){
			return false;
		}
		for (BirtReport report : reports) {
			if (report.getId().equals(id)) {
				return true;
			}
		}
		return false;
	}
	
	public static boolean isParentABundle(ReportDTO reportDTO, ReportDAO reportDAO) {
		if (null == reportDTO){
			return false;
		}
		Long id = reportDTO.getParentReportId();
		// The parent is read through the DAO; if it returns null, isBundle yields false.
		ReportDTO parentDTO = reportDAO.read(id);
		return isBundle (parentDTO);
	}	
	
	public static BirtReport findReportById (Long id, List<BirtReport> reports) {
		for (BirtReport report : reports) {
			// A matching but invalid report is skipped in favour of later entries with the same
			// id.
			if (report.getId().equals(id) && ReportCommonUtility.isValid(report)) {
				return report;
			}
		}
		return null;
	}
	
	public static BirtReport findReportByName (String name, List<BirtReport> reports) {
		for (BirtReport report : reports) {
			if (report.getName().equals(name) && ReportCommonUtility.isValid(report)) {
				return report;
			}
		}
		return null;
	}	
	
	public static boolean isActiveAndValid (Long id, List<BirtReport> reports){
		BirtReport birtReport = findReportById (id,reports);
		return ( (birtReport != null) && ReportCommonUtility.isValid(birtReport)); 
		
	}
	
	

	// Ensure bundle has been fully initialized and configured
	public static boolean isValid (BirtReport birtReport) {
		try {
			Assert.notNull(birtReport.getCategory(), "Category is null");
			Assert.notNull(birtReport.getName(), "Name is null");
			Assert.notNull(birtReport.getCategoryDisplayName(), "Category Display Name is null");
			Assert.notNull(birtReport.getId(), "Id is null");
			Assert.notNull(birtReport.getResourceLocator(), "ResourceLocator is null");
			Assert.notNull(birtReport.getType(), "Type is null");
			// Runs after the null checks, so unboxing the id cannot fail here; an id of -1 fails
			// with "Id is invalid".
			Assert.isTrue(birtReport.getId() >= 0, "Id is invalid");
		} catch (Exception e) {
			logger.error(String.format("ReportBundle invalid (%s | %s) : %s", birtReport.getName(), birtReport.getId(), e.getMessage()));
			return false;
		}
		return true;
	}
}
