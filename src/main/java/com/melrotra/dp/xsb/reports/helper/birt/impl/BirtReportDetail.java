/*
 * Builds ReportDetail entries from three sources: .rptdesign files found in a directory,
 * BirtReport objects already in memory, and ReportDTO records read through a ReportDAO. Each
 * parameter or group lookup creates a fresh BirtReportParameters, sets its locale and messages,
 * and then queries it. Design files take their category and display name from the prompt text of
 * parameters named report_category and report_displayname. DAO records are routed through
 * ReportCommonUtility by parent and bundle status, and ad hoc ones are relabelled from reports
 * properties files. An entry without a category or display name becomes null and is left out of
 * every list.
 */
package com.melrotra.dp.xsb.reports.helper.birt.impl;

import com.melrotra.dp.xsb.commons.context.EnumMessageSource;
import com.melrotra.dp.xsb.persistence.dao.ReportDAO;
import com.melrotra.dp.xsb.persistence.dto.ReportDTO;
import com.melrotra.dp.xsb.reports.common.XSBReportEngineFactory;
import com.melrotra.dp.xsb.reports.common.birt.impl.ReportCommonUtility;
import com.melrotra.dp.xsb.reports.dto.BirtReport;
import com.melrotra.dp.xsb.reports.dto.ParameterGroup;
import com.melrotra.dp.xsb.reports.dto.ReportDetail;
import com.melrotra.dp.xsb.reports.dto.ReportParameter;
import com.melrotra.dp.xsb.reports.helper.birt.impl.messages.LogMessages;

import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

import org.eclipse.birt.report.engine.api.EngineException;
import org.eclipse.birt.report.model.api.ReportDesignHandle;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BirtReportDetail {

	
	private static final Logger logger = LoggerFactory.getLogger(BirtReportDetail.class);	
	/**
	 * These three parts build the property file names tried by getReportProperties, for example
	 * reports_en_US.properties.
	 */
	private static final String REPORTS_PROPERTY = "reports";
	private static final String REPORTS_PROPERTY_EXT = ".properties";
	private static final String UNDERSCORE = "_";
	
	/**
	 * Matches on the file-name suffix alone and ignores the directory. The match is
	 * case-sensitive, so "a.RPTDESIGN" is rejected.
	 */
	static class FileListFilter implements FilenameFilter {
		private String extension;

		public FileListFilter(String extension) {
			this.extension = extension;
		}

		public boolean accept(File dir, String fileName) {
			return fileName.endsWith(extension);
		}

	}

	private BirtReportDetail() {

	}

	/**
	 * File.listFiles returns null when the path is not a readable directory, so callers must check
	 * for null, as the directory-scanning getReports does.
	 */
	public static File[] getReportsFromRepository(String repositoryLocation) {
		
		File dir = new File(repositoryLocation);
		FileListFilter fileListFilter = new FileListFilter(".rptdesign");
		return dir.listFiles(fileListFilter);
	}

	/**
	 * The flag is passed through unchanged: true asks BirtReportParameters for the cascading
	 * parameter list, false for the plain one. Locale and messages are set before the query so
	 * that prompts and log text use them.
	 */
	public static List<ReportParameter> getReportParameter(ReportDesignHandle reportResource, boolean cascading,
			XSBReportEngineFactory engineFactory, EnumMessageSource messages, Locale locale, String sessionId)
			throws  EngineException, IOException {

		BirtReportParameters birtReportParameters =  new BirtReportParameters(engineFactory);
		birtReportParameters.setLocale(locale);
		birtReportParameters.setMessages(messages);
		if (cascading)
			return birtReportParameters.getReportParameters(reportResource, true, sessionId);
		else
			return birtReportParameters.getReportParameters(reportResource, false, sessionId);
	}

	/**
	 * Same as the handle variant, but it works from a design file path and declares no
	 * IOException.
	 */
	public static List<ReportParameter> getReportParameter(String reportDesignFilePath, boolean cascading,
			XSBReportEngineFactory engineFactory, EnumMessageSource messages, Locale locale, String sessionId)
			throws EngineException {

		BirtReportParameters birtReportParameters =  new BirtReportParameters(engineFactory);
		birtReportParameters.setLocale(locale);
		birtReportParameters.setMessages(messages);
		if (cascading)
			return birtReportParameters.getReportParameters(reportDesignFilePath, true, sessionId);
		else
			return birtReportParameters.getReportParameters(reportDesignFilePath, false, sessionId);
	}

	/**
	 * Without a cascading flag, this delegates to the two-argument getReportParameters of
	 * BirtReportParameters.
	 */
	public static List<ReportParameter> getReportParameter(ReportDesignHandle reportResource,
			XSBReportEngineFactory engineFactory, EnumMessageSource messages, Locale locale, String sessionId)
			throws EngineException, IOException {

		BirtReportParameters birtReportParameters =  new BirtReportParameters(engineFactory);
		birtReportParameters.setLocale(locale);
		birtReportParameters.setMessages(messages);
		return birtReportParameters.getReportParameters(reportResource, sessionId);
	}

	public static List<ReportParameter> getReportParameter(String reportDesignFilePath,
			XSBReportEngineFactory engineFactory, EnumMessageSource messages, Locale locale, String sessionId)
			throws EngineException {

		BirtReportParameters birtReportParameters =  new BirtReportParameters(engineFactory);
		birtReportParameters.setLocale(locale);
		birtReportParameters.setMessages(messages);
		return birtReportParameters.getReportParameters(reportDesignFilePath, sessionId);
	}

	/**
	 * Returns parameter groups rather than a flat parameter list, built the same way as the
	 * overloads above.
	 */
	public static List<ParameterGroup> getParameterGroups(ReportDesignHandle reportResource,
			XSBReportEngineFactory engineFactory, EnumMessageSource messages, Locale locale, String sessionId)
			throws EngineException, IOException {

		BirtReportParameters birtReportParameters =  new BirtReportParameters(engineFactory);
		birtReportParameters.setLocale(locale);
		birtReportParameters.setMessages(messages);
		return birtReportParameters.getParameterGroups(reportResource, sessionId);
	}
	
	public static List<ParameterGroup> getParameterGroups(String reportDesignFilePath,
			XSBReportEngineFactory engineFactory, EnumMessageSource messages, Locale locale, String sessionId)
			throws EngineException {

		BirtReportParameters birtReportParameters =  new BirtReportParameters(engineFactory);
		birtReportParameters.setLocale(locale);
		birtReportParameters.setMessages(messages);
		return birtReportParameters.getParameterGroups(reportDesignFilePath, sessionId);
	}

	/**
	 * Returns the prompt text of the first parameter named exactly report_category whose prompt is
	 * non-empty. For [report_category with "", report_category with "Sales"] the empty one is
	 * skipped and "Sales" is returned. Null means the design file is not listed.
	 */
	private static String getReportCategory(List<ReportParameter> parameters) {

		for (ReportParameter parameter : parameters) {

			if (parameter.getName().equals("report_category")
					&& parameter.getPromptText().length() > 0) {
				return parameter.getPromptText();
			}
		}
		return null;
	}

	/**
	 * Same search as getReportCategory, but for the parameter named report_displayname. A null
	 * result also excludes the file.
	 */
	private static String getReportDisplayName(List<ReportParameter> parameters) {

		for (ReportParameter parameter : parameters) {

			if (parameter.getName().equals("report_displayname")
					&& parameter.getPromptText().length() > 0) {
				return parameter.getPromptText();
			}
		}
		return null;
	}

	/**
	 * Reads the help text of report_category independently of its prompt text, so a matching
	 * parameter with an empty prompt can still supply a description.
	 */
	private static String getReportCategoryDescription(List<ReportParameter> parameters) {

		for (ReportParameter parameter : parameters) {

			if (parameter.getName().equals("report_category")
					&& parameter.getHelpText().length() > 0) {
				return parameter.getHelpText();
			}
		}
		return null;
	}

	/**
	 * Help text of report_displayname, used as the report description. Null leaves the description
	 * unset.
	 */
	private static String getReportDescription(List<ReportParameter> parameters) {

		for (ReportParameter parameter : parameters) {

			if (parameter.getName().equals("report_displayname")
					&& parameter.getHelpText().length() > 0) {
				return parameter.getHelpText();
			}
		}
		return null;
	}
	
	/**
	 * Converts every record from reportDAO.listAll against the given BirtReport list and drops
	 * null results. The DAO order is kept and no sorting is done.
	 */
	public static List<ReportDetail> getReports(String reportsAdhocDesignHome,List<BirtReport> reports, ReportDAO reportDAO,EnumMessageSource messages, Locale locale) {
		List<ReportDTO> reportDTOList = reportDAO.listAll();
		List<ReportDetail> retVal = new ArrayList<ReportDetail>();
		ReportDetail reportDetail = null;
		for(ReportDTO reportDTO : reportDTOList) {
			reportDetail = convertToReportDetail(reportDTO, reportsAdhocDesignHome,reports, reportDAO,messages, locale);
			if(reportDetail!= null)
				retVal.add(reportDetail);
		}
		return retVal;
	}
	
	/**
	 * Chooses a converter. A parent bundle must be active in reports and is built from its
	 * BirtReport alone. A parent that is not a bundle, and any other record, is built from the ad
	 * hoc design home. A child of a bundle needs an active parent and combines the parent
	 * BirtReport with the child record.
	 */
	public static ReportDetail convertToReportDetail(ReportDTO reportDTO, String reportsAdhocDesignHome,List<BirtReport> reports, ReportDAO reportDAO, 
			EnumMessageSource messages, Locale locale) {
		
		ReportDetail reportDetail = null;
		
		if(ReportCommonUtility.isParentReport(reportDTO)) {
			if(ReportCommonUtility.isBundle(reportDTO)) {
				//search parent report in active reports(only then report is valid) 
				if(!ReportCommonUtility.isActiveAndValid(reportDTO.getId(), reports)) {
					return null;
				}
				reportDetail = convertToReportDetail(ReportCommonUtility.findReportById(reportDTO.getId(),reports), 
								messages, locale);
			} else {
				reportDetail = convertToReportDetail(reportsAdhocDesignHome, reportDTO, 
						reportDAO, messages, locale);
			}
		} else if(ReportCommonUtility.isParentABundle(reportDTO, reportDAO)) {
			//search parent report in active reports(only then report is valid) 
			if(!ReportCommonUtility.isActiveAndValid(reportDTO.getParentReportId(), reports)) {
				return null;
			}
			
			reportDetail = convertToReportDetail(ReportCommonUtility.findReportById(reportDTO.getParentReportId(),reports), 
							reportsAdhocDesignHome, reportDTO, 
					reportDAO, messages, locale);
		} else {
			reportDetail = convertToReportDetail(reportsAdhocDesignHome, reportDTO, 
					reportDAO, messages, locale);
		}
		// Stores the record on every route, including the bundle route, whose converter sees only
		// the BirtReport.
		if (reportDetail != null)
			reportDetail.setReportDTO(reportDTO);
		return reportDetail;
	}
	
	/**
	 * Converts in-memory reports in list order and drops any without a category or display name.
	 */
	public static List<ReportDetail> getReports(List<BirtReport> reports,EnumMessageSource messages, Locale locale) {

		List<ReportDetail> reportDetailList = new ArrayList<ReportDetail>();

		for (BirtReport report : reports) {

			ReportDetail reportDetail = convertToReportDetail(report, messages, locale);

			if (reportDetail != null)
				reportDetailList.add(reportDetail);
		}

		return reportDetailList;
	}

	/**
	 * Scans a directory for design files and returns the qualifying ones sorted by display name.
	 * This is the only listing that sorts.
	 */
	public static List<ReportDetail> getReports(String reportsRepository, XSBReportEngineFactory engineFactory,
			EnumMessageSource messages, Locale locale, String sessionId) throws EngineException {

		List<ReportDetail> reports = new ArrayList<ReportDetail>();
		File[] reportFiles = getReportsFromRepository(reportsRepository);
		
		// A missing or unreadable directory is logged and yields an empty list instead of an
		// exception.
		if(reportFiles==null) { 
			logger.info(messages.getMessage(locale, LogMessages.LOG_REPORTSHELPER_REPORT_NO_REPORT_DESIGN_FILES));
			return reports;
		}
		
		for (final File reportFile : reportFiles) {

			// Any failure on one file is logged and that file is skipped, so one unreadable design
			// does not stop the others from being listed.
			try {

				ReportDetail reportDetail = convertToReportDetail(reportFile, engineFactory,
													messages, locale, sessionId);

				if (reportDetail != null) {
					
					reports.add(reportDetail);
				}
			} catch (Exception e) {
				//Instead of stopping the process ignore it
				//report it may be corrupted or something else.
				//rather than aborting the process from discovering other report
				logger.error("Failed to get the report detail for :"+ reportFile.getPath());
				logger.error(e.toString());
			}
		}
		
		// Only entries that passed the display-name check reach this sort.
		Collections.sort(reports, comparator);
		return reports;
	}
	
	/**
	 * Uses String.compareTo, which is case-sensitive by code point, so "Zeta" sorts before
	 * "alpha".
	 */
	private static Comparator<ReportDetail> comparator = new Comparator<ReportDetail>() {
		   public int compare(ReportDetail report1, ReportDetail report2) {
			      return (report1.getReportDisplayName()).
					      compareTo(report2.getReportDisplayName());
			   }
		};
	
	
	/**
	 * Looks up one record by id and converts it the same way as the listing. The language type is
	 * set again afterwards because the bundle route's converter does not copy it.
	 */
	public static ReportDetail getReport(String reportsAdhocDesignHome,List<BirtReport> reports, ReportDAO reportDAO, long id,
			EnumMessageSource messages, Locale locale) throws EngineException {
		// Get the report DTO
		ReportDTO reportDTO = reportDAO.read(id);
		ReportDetail reportDetail = convertToReportDetail(reportDTO, reportsAdhocDesignHome,reports, reportDAO,messages, locale);
		if (reportDetail != null)
			reportDetail.setLangType(reportDTO.getLangType());
		
		return reportDetail;

	}

	/**
	 * The report data is cast to ReportDesignHandle, so any other data type throws
	 * ClassCastException. The child parameter is resolved from the values already chosen in
	 * parentParam.
	 */
	public static ReportParameter getChildParameter(BirtReport report, List<ReportParameter> parentParam,
			XSBReportEngineFactory engineFactory, EnumMessageSource messages, Locale locale, String sessionId)
			throws EngineException, IOException {
		
		BirtReportParameters birtReportParameters =  new BirtReportParameters(engineFactory);
		birtReportParameters.setLocale(locale);
		birtReportParameters.setMessages(messages);
		return birtReportParameters.getChildParameters(((ReportDesignHandle)report.getData()),parentParam, sessionId);
	}

	/**
	 * Same child lookup, but it works from a design file path instead of a loaded handle.
	 */
	public static ReportParameter getChildParameter(String reportDesignFile, List<ReportParameter> parentParam,
			XSBReportEngineFactory engineFactory, EnumMessageSource messages, Locale locale, String sessionId)
			throws EngineException {
		
		BirtReportParameters birtReportParameters =  new BirtReportParameters(engineFactory);
		birtReportParameters.setLocale(locale);
		birtReportParameters.setMessages(messages);
		return birtReportParameters.getChildParameters(reportDesignFile,parentParam, sessionId);
	}
	
	
	/**
	 * Loads the reports properties from the given reports folder, trying
	 * reports_language_country.properties first, then reports_LANGUAGE_COUNTRY.properties
	 * and then reports.properties. If none is found an empty property list is returned.
	 * @param reportsFolder
	 * @return property list of report display name and category.
	 */
	private static Properties getReportProperties(String reportsFolder, EnumMessageSource messages, Locale locale) {

		Properties prop = new Properties();
		FileInputStream fi = null;
		try {

			// First attempt uses the locale as given. For en_US this is
			// reportsFolder/reports_en_US.properties; for a locale without a country the name ends
			// in "_" before the extension.
			String propFile = reportsFolder + File.separator + REPORTS_PROPERTY+UNDERSCORE+locale.getLanguage()+UNDERSCORE+locale.getCountry()+REPORTS_PROPERTY_EXT;

			if (new File(propFile).exists()) {
					fi = new FileInputStream(propFile);
					prop.load(new InputStreamReader(fi, "UTF-8"));
			} else {
				//if reports_en_US.properties not found then try with upper case language and country (EN_US)
				propFile = reportsFolder + File.separator + REPORTS_PROPERTY+UNDERSCORE+locale.getLanguage().toUpperCase()+UNDERSCORE+locale.getCountry().toUpperCase()+REPORTS_PROPERTY_EXT;
				
				// Second attempt upper-cases both parts, so en_US becomes
				// reports_EN_US.properties.
				if (new File(propFile).exists()) {
					fi = new FileInputStream(propFile);
					prop.load(new InputStreamReader(fi, "UTF-8"));
				} else {
					//search default if above not found
				propFile = reportsFolder + File.separator + REPORTS_PROPERTY + REPORTS_PROPERTY_EXT;
				// Last fallback is the plain reports.properties. The info log below fires only
				// when none of the three files exists and names the last path tried.
				if (new File(propFile).exists()) {
					fi = new FileInputStream(propFile);
					prop.load(new InputStreamReader(fi, "UTF-8"));
					} else {
						logger.info(messages.getMessage(locale,LogMessages.LOG_REPORTSHELPER_REPORT_GET_PROPERTIES,propFile));
					}
				}
			}

			
		} catch (Exception e) {

			// Any failure while opening or reading is logged, and prop is returned as it stands,
			// so callers may get an empty or partly loaded list.
			logger.error(messages.getMessage(locale,LogMessages.LOG_REPORTSHELPER_REPORT_GET_PROPERTIES,reportsFolder));

		} finally {
			// Closing the FileInputStream releases the file handle for whichever branch opened it.
			// A close failure is only logged at debug level.
			try {
				if (fi != null)
					fi.close();
			} catch (IOException e) {
				//ignore it 
				logger.debug("Failed to close the reports properties file");
			}
		}

		return prop;
	}

	/**
	 * The non-cascading parameters are read first to find category and display name. A file
	 * without either returns null before the second, cascading parameter query, so that query runs
	 * only for files that will be listed.
	 */
	private static ReportDetail convertToReportDetail(File report, XSBReportEngineFactory engineFactory,
			EnumMessageSource messages, Locale locale, String sessionId) throws EngineException {

		ReportDetail reportDetail = new ReportDetail();
		reportDetail.setReportDesignDocument(report.getPath());

		List<ReportParameter> parameters = getReportParameter(report.getPath(), false, engineFactory, messages,
				locale, sessionId);

		reportDetail.setReportParameters(parameters);

		String reportCategory = getReportCategory(parameters);
		if (reportCategory == null) {
			logger.info(messages.getMessage(locale,LogMessages.LOG_REPORTSHELPER_REPORT_MISSING_REPORT_CAT),
					report.getPath());
			return null;
		}
		reportDetail.setReportCategory(reportCategory);

		String reportDisplayName = getReportDisplayName(parameters);
		if (reportDisplayName == null) {
			logger.info(messages.getMessage(locale,LogMessages.LOG_REPORTSHELPER_REPORT_MISSING_REPORT_DISPLAYNAME),
					report.getPath());
			return null;
		}
		reportDetail.setReportDisplayName(reportDisplayName);
	
		// Both descriptions are optional. Null leaves the field at whatever ReportDetail holds by
		// default.
		String description = getReportCategoryDescription(parameters);
		if (description != null)
			reportDetail.setReportCategoryDescription(description);
		
		description = getReportDescription(parameters);
		if (description != null)
			reportDetail.setReportDescription(description);

		// Cascading parameters
		List<ReportParameter> cascadingParameters = getReportParameter(report.getPath(), true, engineFactory, messages,
				locale, sessionId);

		// Cascading parameters are kept separately from the plain list read at the start.
		reportDetail.setReportCascadingParameters(cascadingParameters);

		return reportDetail;

	}
	
	/**
	 * Builds an entry from an in-memory BirtReport. Category and display name are required, and
	 * everything else is copied when present.
	 */
	private static ReportDetail convertToReportDetail(BirtReport report, EnumMessageSource messages,
			Locale locale) {

		ReportDetail reportDetail = new ReportDetail();

		reportDetail.setId(report.getId());
		reportDetail.setReport(report);

		String reportCategory = report.getCategory();
		if (reportCategory == null) {
			logger.info(messages.getMessage(locale,LogMessages.LOG_REPORTSHELPER_REPORT_MISSING_REPORT_CAT),
					report.getName());
			return null;
		}
		reportDetail.setReportCategory(reportCategory);

		String reportDisplayName = report.getDisplayName();
		if (reportDisplayName == null) {
			logger.info(messages.getMessage(locale,LogMessages.LOG_REPORTSHELPER_REPORT_MISSING_REPORT_DISPLAYNAME),
					report.getName());
			return null;
		}
		reportDetail.setReportDisplayName(reportDisplayName);
		reportDetail.setReportName(report.getName());

		String reportDescription = report.getDescription();
		if (reportDescription != null) {

			reportDetail.setReportDescription(reportDescription);
		}

		String reportComment = report.getDescription();
		if (reportComment != null) {

			reportDetail.setReportComment(reportComment);
		}

		// The creation time is taken from the clock at conversion, not from the report.
		Date reportCreationTime = new Date();
		if (reportCreationTime != null) {

			reportDetail.setReportCreationTime(reportCreationTime);
		}

		// Display name and description are written again with the same getter values, while
		// category display name and help URL are copied as they are, null included.
		reportDetail.setReportDisplayName(report.getDisplayName());
		reportDetail.setReportCategoryDisplayName(report.getCategoryDisplayName());
		reportDetail.setReportDescription(report.getDescription());
		reportDetail.setHelpURL(report.getHelpURL());

		return reportDetail;

	}

	/**
	 * Builds an ad hoc entry from a DAO record. Its design document is looked up under
	 * reportsAdhocDesignHome.
	 */
	private static ReportDetail convertToReportDetail(String reportsAdhocDesignHome, ReportDTO reportDTO,
			ReportDAO reportDAO, EnumMessageSource messages, Locale locale) {

		ReportDetail reportDetail = new ReportDetail();
		ReportDTO parentDTO = null;

		reportDetail.setId(reportDTO.getId());
		reportDetail.setReportDTO(reportDTO);
		reportDetail.setReportProperties(reportDTO.getProperties());

		// A parent is read only when the record names one. The parent id is stored even if that
		// read returns null.
		if (reportDTO.getParentReportId() != null) {
			parentDTO = reportDAO.read(reportDTO.getParentReportId());
			reportDetail.setReportParentId(reportDTO.getParentReportId());
		}
		
		// A child with a readable parent points at the parent's design document, so it renders
		// with the parent's design. Otherwise the record's own design document is used.
		if (parentDTO != null) {
			reportDetail.setReportDesignDocument(reportsAdhocDesignHome
					+ File.separatorChar + parentDTO.getDesignDocName());
			reportDetail.setReportParentName(parentDTO.getName());
			
		} else  {
			reportDetail.setReportDesignDocument(reportsAdhocDesignHome
					+ File.separatorChar + reportDTO.getDesignDocName());
		}
		
		// The fields set above are discarded when category or display name is missing, because
		// null is returned.
		String reportCategory = reportDTO.getCategory();
		if (reportCategory == null) {
			logger.info(messages.getMessage(locale,LogMessages.LOG_REPORTSHELPER_REPORT_MISSING_REPORT_CAT),
					reportDTO.getDesignDocName());
			return null;
		}
		reportDetail.setReportCategory(reportCategory);

		String reportDisplayName = reportDTO.getDisplayName();
		if (reportDisplayName == null) {
			logger.info(messages.getMessage(locale,LogMessages.LOG_REPORTSHELPER_REPORT_MISSING_REPORT_DISPLAYNAME),
					reportDTO.getDesignDocName());
			return null;
		}
		reportDetail.setReportDisplayName(reportDisplayName);
		reportDetail.setReportName(reportDTO.getReportName());
		reportDetail.setLangType(reportDTO.getLangType());

		String reportDescription = reportDTO.getDescription();
		if (reportDescription != null) {

			reportDetail.setReportDescription(reportDescription);
			reportDetail.setReportDescriptionName(reportDescription);
		}

		String reportComment = reportDTO.getComment();
		if (reportComment != null) {
			reportDetail.setReportComment(reportComment);
		}

		Date reportCreationTime = reportDTO.getCreationTime();
		if (reportCreationTime != null) {
			reportDetail.setReportCreationTime(reportCreationTime);
		}

		// The properties are reread from disk on every call, so listing n records reads the files
		// n times. An empty result leaves all labels unchanged.
		Properties prop = getReportProperties(reportsAdhocDesignHome, messages, locale);
		if(!prop.isEmpty()) {

			String key;
			// Raw values act as lookup keys. For a display name of sales.summary with the entry
			// sales.summary=Sales Summary, the shown name becomes "Sales Summary". A matching
			// category sets only the category display name and keeps the raw category.
			key = reportDetail.getReportDisplayName();
			if(prop.containsKey(key))
				reportDetail.setReportDisplayName(prop.getProperty(key));
			
			key = reportDetail.getReportCategory();
			if(prop.containsKey(key))
				reportDetail.setReportCategoryDisplayName(prop.getProperty(key));
			key = reportDetail.getReportDescription();
			if(key !=null && prop.containsKey(reportDescription))
				reportDetail.setReportDescription(prop.getProperty(reportDescription));
		}
		return reportDetail;

	}

	/**
	 * Builds a child of a bundle. Identity, category, description and comment come from the child
	 * record, while the report object, parent id, parent name and category display name come from
	 * the parent. A null parent yields null.
	 */
	private static ReportDetail convertToReportDetail(BirtReport parentReport, String reportsAdhocDesignHome,
			ReportDTO reportDTO, ReportDAO reportDAO, EnumMessageSource messages, Locale locale) {

		if(parentReport==null) {
			logger.info("Missing report resource");
			return null;
		}
		
		ReportDetail reportDetail = new ReportDetail();

		reportDetail.setId(reportDTO.getId());
		reportDetail.setReportProperties(reportDTO.getProperties());
		reportDetail.setReportParentId(parentReport.getId());
		reportDetail.setReportParentName(parentReport.getName());
		reportDetail.setReport(parentReport);		
		// The language type is copied here, unlike in the bundle route's converter, so getReport's
		// second assignment changes nothing on this route.
		reportDetail.setLangType(reportDTO.getLangType());

		String reportCategory = reportDTO.getCategory();
		if (reportCategory == null) {
			logger.info(messages.getMessage(locale,LogMessages.LOG_REPORTSHELPER_REPORT_MISSING_REPORT_CAT),
					reportDTO.getDesignDocName());
			return null;
		}
		reportDetail.setReportCategory(reportCategory);
		reportDetail.setReportCategoryDisplayName(parentReport.getCategoryDisplayName());

		String reportDisplayName = reportDTO.getDisplayName();
		if (reportDisplayName == null) {
			logger.info(messages.getMessage(locale,LogMessages.LOG_REPORTSHELPER_REPORT_MISSING_REPORT_DISPLAYNAME),
					reportDTO.getDesignDocName());
			return null;
		}
		reportDetail.setReportDisplayName(reportDisplayName);
		reportDetail.setReportName(reportDTO.getReportName());

		String reportDescription = reportDTO.getDescription();
		if (reportDescription != null) {

			reportDetail.setReportDescription(reportDescription);
			reportDetail.setReportDescriptionName(reportDescription);
		}

		String reportComment = reportDTO.getComment();
		if (reportComment != null) {
			reportDetail.setReportComment(reportComment);
		}

		Date reportCreationTime = reportDTO.getCreationTime();
		if (reportCreationTime != null) {
			reportDetail.setReportCreationTime(reportCreationTime);
		}

		// The parent's display name replaces the child's. The child must still have a display
		// name, because the check above returns null without it.
		reportDetail.setReportDisplayName(parentReport.getDisplayName());

		return reportDetail;

	}

}
