/*
 * Spring-managed helper that reads the installed license and copies generated report files into
 * the report-instance store. For a version of "1.1", updateReportInstances walks each category,
 * display directory and file returned by the reports service. For each file it builds a
 * ReportInstanceDTO holding the derived name, path, last-modified time and full byte content. It
 * then updates the stored record with the same name, or creates one if none exists. File reading
 * goes through getFileContent, whose failures surface as this package's report-document
 * exceptions.
 */
package com.melrotra.dp.xsb.api.endeavour.update.controller;

import com.melrotra.dp.xsb.api.endeavour.update.exception.XSBReportDocFileIOException;
import com.melrotra.dp.xsb.api.endeavour.update.exception.XSBReportDocumentNotExistException;
import com.melrotra.dp.xsb.persistence.dao.ReportInstanceDAO;
import com.melrotra.dp.xsb.persistence.dao.XSBRecordDoesNotExistException;
import com.melrotra.dp.xsb.persistence.dto.ReportInstanceDTO;
import com.melrotra.dp.xsb.reports.dto.ReportCategoryDir;
import com.melrotra.dp.xsb.reports.dto.ReportDisplayDir;
import com.melrotra.dp.xsb.reports.dto.ReportFile;
import com.melrotra.dp.xsb.service.license.ECXLicenseContent;
import com.melrotra.dp.xsb.service.license.LicenseClient;
import com.melrotra.dp.xsb.service.reports.ReportsService;
import com.melrotra.dp.xsb.service.reports.ReportsServiceFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.io.IOUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class UpdateControllerHelper {



	/**
	 * Compared with the "version" entry of the input map; any other value makes
	 * updateReportInstances do nothing.
	 */
	public static final String ECX_VERSION_1_1 = "1.1";
	
	/**
	 * Filled by the autowired setter below, not by field injection, and stays null until Spring
	 * calls it.
	 */
	private ReportsServiceFactory reportsServiceFactory = null;
	
	@Autowired
	private LicenseClient licenseClient;
	
	@Autowired
	private ReportInstanceDAO reportInstanceDAO;
	
	
	public ReportsServiceFactory getReportsServiceFactory() {
		return reportsServiceFactory;
	}

	/**
	 * Spring injects the factory here; updateReportInstances asks it for a fresh service on every
	 * call.
	 */
	@Autowired
	public void setReportsServiceFactory(
			ReportsServiceFactory reportsServiceFactory) {
		this.reportsServiceFactory = reportsServiceFactory;
	}

	public LicenseClient getLicenseClient() {
		return licenseClient;
	}

	public void setLicenseClient(LicenseClient licenseClient) {
		this.licenseClient = licenseClient;
	}


	/**
	 * Calls installLicense before getLicense, and the read depends on that order.
	 */
	public ECXLicenseContent getLicenseContent() {
		licenseClient.installLicense();
		return licenseClient.getLicense();				
	}
	
	
	public void updateReportInstances(Map<String, Object> inputMap, Locale locale) {
		
		ReportsService reportsService = reportsServiceFactory.getService();
		// inputMap must hold a "version" entry or this throws NullPointerException; a value that
		// is not the string "1.1" never matches.
		if (inputMap.get("version").equals(ECX_VERSION_1_1)) {
			//upgrade report instances
			
			List<ReportCategoryDir> reportCategoryDirs = reportsService.getGeneratedReports(null, null, null);
			for (ReportCategoryDir reportCategoryDir : reportCategoryDirs) {
				for (ReportDisplayDir reportDisplayDir : reportCategoryDir.getReportDisplayDir()) {
					String reportDisplayName = reportDisplayDir.getName();
					for (ReportFile reportFile : reportDisplayDir.getReportFiles()) {
						
						// The whole file is read into memory here; a missing or unreadable file
						// throws out of this method and ends the loop.
						ReportInstanceDTO reportInstanceDTO = ReportInstanceDTO.getInstance(reportFile.getFileName(), 
								reportCategoryDir.getCategoryName(), 
								getReportName(reportFile), 
								getReportName(reportFile), 
								reportFile.getFilePath(),
								new Date(new File(reportFile.getFilePath()).lastModified()),
								getFileContent(reportFile.getFilePath(), reportCategoryDir.getCategoryName()));
						
						// Upsert by name: an existing record's id and UUID are copied onto the new
						// DTO so update overwrites that record, and XSBRecordDoesNotExistException
						// from readByName leads to a create instead.
						try {
							ReportInstanceDTO oreportInstanceDTO = 
									reportInstanceDAO.readByName(reportInstanceDTO.getName());
							reportInstanceDTO.setId(oreportInstanceDTO.getId());
							reportInstanceDTO.setUUID(oreportInstanceDTO.getUUID());
							reportInstanceDAO.update(reportInstanceDTO);
						} catch(XSBRecordDoesNotExistException xsbe) {
							reportInstanceDAO.create(reportInstanceDTO);
							
						} 
					}
				}
			}
			
		}
	}
	
	/**
	 * Drops the last two underscore-separated parts, e.g. "Audit_Summary_123_456.pdf" becomes
	 * "Audit_Summary_123" then "Audit_Summary"; with fewer than two underscores lastIndexOf
	 * returns -1 and substring throws StringIndexOutOfBoundsException.
	 */
	private String getReportName(ReportFile reportFile) {
		String fileName = reportFile.getFileName();
		int index = fileName.lastIndexOf('_');
		fileName = fileName.substring(0, index);
		index = fileName.lastIndexOf('_');
		return fileName.substring(0, index);
	}
	

	/**
	 * Load the report doc with the location rptDoc and category
	 * @param rptDoc
	 * @param category
	 */
	public byte[] getFileContent(String rptDoc, String category) {
		byte[] fileData;
		// try-with-resources closes the stream whether reading succeeds or throws.
		try (FileInputStream inputStream = new FileInputStream(rptDoc)) {
			fileData = IOUtils.toByteArray(inputStream);
		} catch (FileNotFoundException e) {
			// A missing file gives a not-exist exception carrying path and category; any other IO
			// failure below carries only the path.
			throw new XSBReportDocumentNotExistException(rptDoc, category);
			
		} catch (IOException e) {
			throw new XSBReportDocFileIOException(rptDoc);
		}
		return fileData;
	}
}
