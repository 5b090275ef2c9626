package com.melrotra.dp.xsb.reports.helper.birt.impl;

import com.melrotra.dp.xsb.commons.context.EnumMessageSource;
import com.melrotra.dp.xsb.persistence.dao.ReportDAO;
import com.melrotra.dp.xsb.persistence.dto.ReportDTO;
import com.melrotra.dp.xsb.reports.common.XSBReportEngineFactory;
import com.melrotra.dp.xsb.reports.common.exception.XSBReportException;
import com.melrotra.dp.xsb.reports.dto.BirtReport;
import com.melrotra.dp.xsb.reports.dto.ParameterGroup;
import com.melrotra.dp.xsb.reports.dto.ReportCategoryDir;
import com.melrotra.dp.xsb.reports.dto.ReportDetail;
import com.melrotra.dp.xsb.reports.dto.ReportDisplayDir;
import com.melrotra.dp.xsb.reports.dto.ReportFile;
import com.melrotra.dp.xsb.reports.dto.ReportParameter;
import com.melrotra.dp.xsb.reports.helper.ReportHelper;
import com.melrotra.dp.xsb.reports.helper.XSBReportDeleteGeneratedReportByCategoryException;
import com.melrotra.dp.xsb.reports.helper.XSBReportDeleteGeneratedReportByTypeException;
import com.melrotra.dp.xsb.reports.helper.XSBReportDeleteGeneratedReportException;
import com.melrotra.dp.xsb.reports.helper.XSBReportGetChildParameterException;
import com.melrotra.dp.xsb.reports.helper.XSBReportGetGeneratedReportException;
import com.melrotra.dp.xsb.reports.helper.XSBReportGetReportsException;
import com.melrotra.dp.xsb.reports.helper.XSBReportParameterException;
import com.melrotra.dp.xsb.reports.helper.birt.impl.messages.LogMessages;
import com.melrotra.dp.xsb.reports.helper.birt.impl.messages.Messages;
import com.melrotra.dp.xsb.service.commons.security.SecurityHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.eclipse.birt.core.exception.BirtException;
import org.eclipse.birt.data.engine.core.DataException;
import org.eclipse.birt.report.engine.api.EngineException;
import org.eclipse.birt.report.engine.api.IDataExtractionTask;
import org.eclipse.birt.report.engine.api.IDataIterator;
import org.eclipse.birt.report.engine.api.IExtractionResults;
import org.eclipse.birt.report.engine.api.IReportDocument;
import org.eclipse.birt.report.engine.api.IReportEngine;
import org.eclipse.birt.report.model.api.ReportDesignHandle;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;

/**
 * Helper class for retrieving Report information from BIRT.
 */
public class ReportHelperBirtImpl implements ReportHelper {

	/**
	 * Class-wide logger; every failure is logged here before being rethrown wrapped in a report
	 * exception.
	 */
	private static final Logger logger = LoggerFactory.getLogger(ReportHelperBirtImpl.class);
	private EnumMessageSource messages;
	
	// ReportEngineFactory we are going to use to create BIRT reports
    private XSBReportEngineFactory engineFactory;
    
    /**
     * Root directory of reports available for end user
     */
    @Autowired
    @Value("${reports.adhocDesignHome}")
    private String reportsAdhocDesignHome;
    
    /**
     * Directory of generated reports
     */
    @Autowired
    @Value("${reports.adhocDocsDirectory}")
    private String reportsAdhocDocsDirectory;
    
    
    /**
     * DAO for report information.
     */
    @Autowired
    @Qualifier("reportDAO")
    private ReportDAO reportDAO;
    
    
    @Autowired
    private SecurityHelper securityHelper;
    
    /**
     * correspond to report list for a specific type
     */
	private List<BirtReport> reports = new ArrayList<BirtReport>();
    
	/**
	 * @param messages the messages to set
	 */
	public void setMessages(EnumMessageSource messages) {
		this.messages = messages;
	}
	
	/**
	 * Constructor for ReportHelperBirtImpl.
	 * @param factory XSBReportEngineFactory
	 */
	public ReportHelperBirtImpl( XSBReportEngineFactory factory) {		
		// The engine factory is fixed at construction; parameter lookups and extractData all
		// create engines from it.
		super();
		// put in the factory for render
		this.engineFactory = factory;	
		
	}	

	
	public SecurityHelper getSecurityHelper() {
		return securityHelper;
	}

	public void setSecurityHelper(SecurityHelper securityHelper) {
		this.securityHelper = securityHelper;
	}


	/**
     * 
     * @return List of all the reports
	 */
	
	public List<ReportDetail> getReports(Locale locale) {
		// Reads design files under reportsAdhocDesignHome, combining them with DAO data and the
		// shared report list.
		return BirtReportDetail.getReports(reportsAdhocDesignHome,reports,reportDAO,messages, locale);
    }

	
	/**
	 * Get Report Detail by Id
	 * @param id report id
	 * @return Report Detail
	 */
	public ReportDetail getReport(Locale locale, long id) {
		try {
			return BirtReportDetail.getReport(reportsAdhocDesignHome,reports,reportDAO,id,messages, locale);
		} catch (EngineException e) {
			String message = messages.getMessage(locale, Messages.MSG_REPORTSHELPER_ERROR_GET_REPORTS);
			logger.error(message);
        	throw new XSBReportGetReportsException(message, e);
		}
	}

	/**
	 * Get the Detail of Parameter for specific birt rpt file 
	 * @param report the birt report
	 * @param parentParameters the parent parameters
	 * @param sessionID the ID of session 
	 * @return Parameter list 
	 */
	public ReportParameter getChildParameters(Locale locale, BirtReport report, List<ReportParameter> parentParameters, String sessionID) {
		// Parameter text uses the resolved locale, but any error message below is built with the
		// caller's locale.
		Locale lc = getReportParameterLocale(locale);
		try {
			return BirtReportDetail.getChildParameter(report,parentParameters, engineFactory,
				   this.messages,  lc,  sessionID); 		
		} catch(Exception e) {			
			String message = messages.getMessage(locale, Messages.MSG_REPORTSHELPER_ERROR_READ_PARAMETER);
			logger.error(message);
        	throw new XSBReportGetChildParameterException(message, e);
        }
	}
	

	
	/**
	 * Get the Detail of Parameter for specific birt rpt file 
	 * @param reportDesignDocumentPath Path of input report file 
	 * @param parentParameters the parent parameters
	 * @param sessionID the ID of session 
	 * @return Parameters list 
	 */
	public ReportParameter getChildParameters(Locale locale, String reportDesignDocumentPath, List<ReportParameter> parentParameters, String sessionID) {
		Locale lc = getReportParameterLocale(locale);
		try {
			return BirtReportDetail.getChildParameter(reportDesignDocumentPath, parentParameters, engineFactory,
					  messages,  lc, sessionID);
		} catch(Exception e) {
			String message = messages.getMessage(locale, Messages.MSG_REPORTSHELPER_ERROR_READ_PARAMETER);
			logger.error(message);
        	throw new XSBReportGetChildParameterException(message, e);
        }
	}
	
	/**
	 * Get List of generated reports 
	 * @param categoryName Name of Category
	 * @param from Beginning date
	 * @param to End date
	 * @return List of reports
	 */
	public List<ReportCategoryDir> getGeneratedReports(Locale locale, String categoryName, Date from, Date to) {
    	// A fresh BirtReportFile is built and configured on each call, so no per-call locale stays
    	// on this instance.
    	BirtReportFile birtReportFile = new BirtReportFile(reportDAO, reportsAdhocDocsDirectory);
    	birtReportFile.setLocale(locale);
    	birtReportFile.setMessages(messages);
    	birtReportFile.setReportsAdhocDesignHome(reportsAdhocDesignHome);   	
    	try {    		
    		return birtReportFile.getGeneratedReports(categoryName, from, to);
    	} catch(EngineException e) {
    		String message = messages.getMessage(locale, Messages.MSG_REPORTSHELPER_ERROR_READ_REPORT_FILES);
    		logger.error(message);
        	throw new XSBReportGetGeneratedReportException(message, e);
    	}
    }
    
    /**
     * Deletes a report file that is in the given directory
     * @param reportFile report file to delete
     * @return true/false
     */
    public boolean deleteGeneratedReport(Locale locale, ReportFile reportFile) {
    	BirtReportFile birtReportFile = new BirtReportFile(reportDAO, reportsAdhocDocsDirectory);
    	birtReportFile.setLocale(locale);
    	birtReportFile.setMessages(messages);
    	birtReportFile.setReportsAdhocDesignHome(reportsAdhocDesignHome);
    	try {
    		return birtReportFile.deleteGeneratedReport(reportFile);
    	} catch (EngineException e) {
    		String message = messages.getMessage(locale, Messages.MSG_REPORTSHELPER_ERROR_DELETE_GENERATED_REPORT);
    		logger.error(message);
        	throw new XSBReportDeleteGeneratedReportException(message, e);
    	}
    }
    
    
    /**
     * Deletes all generated reports of a specific display type
     * @param displayDir report to display directory
     * @return true/false
     */
    public boolean deleteDisplayReportDir(Locale locale, ReportDisplayDir displayDir) {
    	BirtReportFile birtReportFile = new BirtReportFile(reportDAO, reportsAdhocDocsDirectory);
    	birtReportFile.setLocale(locale);
    	birtReportFile.setMessages(messages);
    	birtReportFile.setReportsAdhocDesignHome(reportsAdhocDesignHome);
    	try {
    		return birtReportFile.deleteDisplayReportDir(displayDir);
    	} catch (EngineException e) {
    		String message = messages.getMessage(locale, Messages.MSG_REPORTSHELPER_ERROR_DELETE_GENERATED_REPORT_BY_TYPE);
    		logger.error(message);
        	throw new XSBReportDeleteGeneratedReportByTypeException(message, e);
    	}
    }
    
    /**
     * Deletes all generated reports of a specific category.
     * @param categoryDir category directory
     * @return true/false
     */
    public boolean deleteCategoryReportDir(Locale locale, ReportCategoryDir categoryDir) {
    	BirtReportFile birtReportFile = new BirtReportFile(reportDAO, reportsAdhocDocsDirectory);
    	birtReportFile.setLocale(locale);
    	birtReportFile.setMessages(messages);
    	birtReportFile.setReportsAdhocDesignHome(reportsAdhocDesignHome);
    	try {
    		return birtReportFile.deleteCategoryReportDir(categoryDir);
    	} catch (EngineException e) {
    		String message = messages.getMessage(locale, Messages.MSG_REPORTSHELPER_ERROR_DELETE_GENERATED_REPORT_BY_CATEGORY);
    		logger.error(message);
        	throw new XSBReportDeleteGeneratedReportByCategoryException(message, e);
    	}
    }
    
    
    /**
     * Only five-character values are parsed: "en_US" gives language "en" and country "US" (Locale
     * uppercases the country). The separator at index 2 is not checked. Null, any other length or
     * a parse failure yields null.
     */
    public Locale getLocaleFromLangType(String langType) {
    	if (langType == null) {
    		return null;
    	}
    	
    	Locale locale = null;    	
    	try {
    		// Characters 0-1 are the language and everything from index 3 is the country.
    		if (langType.length() == 5) {
	    		String language = langType.substring(0, 2);
	    		String country = langType.substring(3);
	    		locale = new Locale(language.toLowerCase(), country.toLowerCase());
    		}
    	} catch (Exception e) {}
    	
    	return locale;
    }
    
    /**
     * Returns the session user's locale, or null when there is no security helper, no session
     * data, an unparseable value or any exception while reading it.
     */
    public Locale getReportLocale() {    	
    	Locale locale = null;
    	
    	String langType = null;
    	try {
    		if (this.securityHelper != null && this.securityHelper.getSessionData() != null) {
    			langType = this.securityHelper.getSessionData().getUserLocale();
    			Locale loc = getLocaleFromLangType(langType);
    			if (loc != null) {
    				locale = loc;
    			}
    		}
    	} catch (Exception ex) {}
    	
    	return locale;
    }
    
    /**
     * Resolution order is the session locale, then the caller's locale, then Locale.US. The result
     * is never null.
     */
    public Locale getReportParameterLocale(Locale locale) {
    	if (locale == null) {
    		locale = Locale.US;
    	}
    	
    	Locale lc = getReportLocale();
    	if (lc == null) {
    		lc = locale;
    	}
    	// An English session locale gives way to a caller locale of another language. A session of
    	// "en_US" with a French caller yields French. A session of "de_DE" with a French caller
    	// stays German.
    	if (lc != null && lc.getLanguage() != locale.getLanguage() 
    			&& lc.getLanguage() == Locale.US.getLanguage()) {
    		lc = locale;
    	}
    	
    	return lc;
    }

	/**
	 * Get the Parameter of specific birt rpt file 
	 * @param report the birt report
	 * @param sessionID the ID of session 
	 * @return Parameters list 
	 */
	public List<ReportParameter> getReportParameter(Locale locale, BirtReport report, boolean cascading, String sessionID) {
		// Errors are rethrown as XSBReportParameterException, with the cause kept.
		Locale lc = getReportParameterLocale(locale); 
		try {
			// report.getData() must hold a ReportDesignHandle, or the cast fails and is reported
			// as a parameter-read error.
			return BirtReportDetail.getReportParameter((ReportDesignHandle) report.getData(), cascading, engineFactory,messages, lc, sessionID);
		} catch(Exception e) {			
			String message = messages.getMessage(locale, Messages.MSG_REPORTSHELPER_ERROR_READ_PARAMETER);
			logger.error(message);
        	throw new XSBReportParameterException(message, e);
        }

	}

	/**
	 * Get the Parameter for specific birt rpt file 
	 * @param reportDesignDocumentPath Path of input report file 
	 * @param sessionID the ID of session 
	 * @return Parameters list 
	 */
	public List<ReportParameter> getReportParameter(Locale locale, String reportDesignDocumentPath,boolean cascading, String sessionID) {
		Locale lc = getReportParameterLocale(locale);
		try {
			return BirtReportDetail.getReportParameter(reportDesignDocumentPath,cascading, engineFactory,
					  messages,  lc, sessionID);
		} catch(Exception e) {
			String message = messages.getMessage(locale, Messages.MSG_REPORTSHELPER_ERROR_READ_PARAMETER);
			logger.error(message);
        	throw new XSBReportParameterException(message, e);
        }
	}
	
	
	/**
	 * Get the Parameter of specific birt rpt file 
	 * @param report the birt report
	 * @param sessionID the ID of session 
	 * @return Parameters list 
	 */
	public List<ReportParameter> getReportParameters(Locale locale, BirtReport report, String sessionID) {
		Locale lc = getReportParameterLocale(locale); 
		try {
			return BirtReportDetail.getReportParameter((ReportDesignHandle) report.getData(), engineFactory,messages, lc, sessionID);
		} catch(Exception e) {			
			String message = messages.getMessage(locale, Messages.MSG_REPORTSHELPER_ERROR_READ_PARAMETER);
			logger.error(message);
        	throw new XSBReportParameterException(message, e);
        }

	}

	/**
	 * Get the Parameter for specific birt rpt file 
	 * @param reportDesignDocumentPath Path of input report file 
	 * @param sessionID the ID of session 
	 * @return Parameters list 
	 */
	public List<ReportParameter> getReportParameters(Locale locale, String reportDesignDocumentPath, String sessionID) {
		Locale lc = getReportParameterLocale(locale);
		try {
			return BirtReportDetail.getReportParameter(reportDesignDocumentPath, engineFactory,
					  messages,  lc, sessionID);
		} catch(Exception e) {
			String message = messages.getMessage(locale, Messages.MSG_REPORTSHELPER_ERROR_READ_PARAMETER);
			logger.error(message);
        	throw new XSBReportParameterException(message, e);
        }
	}


	/**
	 * Get the parameter group for specific birt rpt file 
	 * @param report the birt report
	 * @param sessionID the ID of session 
	 * @return List of ParameterGroup
	 */
	public List<ParameterGroup> getParameterGroups(Locale locale, BirtReport report, String sessionID) {
		Locale lc = getReportParameterLocale(locale);
		try {
			return BirtReportDetail.getParameterGroups((ReportDesignHandle) report.getData(), engineFactory,messages, lc, sessionID);
		} catch(Exception e) {
			String message = messages.getMessage(locale, Messages.MSG_REPORTSHELPER_ERROR_READ_PARAMETER);
			logger.error(message);
        	throw new XSBReportParameterException(message, e);
        }
	}


	/**
	 * Get the parameter group for specific birt rpt file 
	 * @param reportDesignDocumentPath Path of input report file 
	 * @param sessionID the ID of session
	 * @return List of ParameterGroup
	 */
	public List<ParameterGroup> getParameterGroups(Locale locale, String reportDesignDocumentPath, String sessionID) {
		Locale lc = getReportParameterLocale(locale);
		try {
			return BirtReportDetail.getParameterGroups(reportDesignDocumentPath, engineFactory,
					  messages,  lc, sessionID); 
		} catch(Exception e) {
			String message = messages.getMessage(locale, Messages.MSG_REPORTSHELPER_ERROR_READ_PARAMETER);
			logger.error(message);
        	throw new XSBReportParameterException(message, e);
        }
	}

	public ReportDTO getReport(Long reportId) {
		// Cast assumes the DAO returns a ReportDTO for this id.
		return reportDAO.read(reportId);
	}

	/**
	 * Generated reports are purged first. If that throws, the output directory below is not swept.
	 */
	public void cleanupTask(Locale locale, int retentionDay) {
		deleteGeneratedReports(locale, retentionDay);
		
		// Files under <design home>/output are aged by last-modified time, separate from the
		// generated-report purge.
		String dir = this.reportsAdhocDesignHome + File.separator + "output";
		File file = new File(dir);
		if (file.exists() && file.isDirectory()) {
			// A single "now" is taken here so every file in the tree is measured against the same
			// instant.
			deleteGeneratedFilesFromReportPolicy(file, retentionDay, new Date(), locale);
		}
	}
	
	/**
	 * Walks the tree depth-first. Subdirectories left empty after their own sweep are removed, but
	 * the starting directory itself is kept. A null listing (an I/O error) skips that directory.
	 */
	private void deleteGeneratedFilesFromReportPolicy(File directory, int retentionDay, Date now, Locale locale) {
		File[] files = directory.listFiles();
		
		if (files != null && files.length > 0) {				
			// for each file from directory:output
			for (File file : files) {
				if (file.isDirectory()) {
					deleteGeneratedFilesFromReportPolicy(file, retentionDay, now, locale);
					
					// Checked after recursing, so a directory emptied by this pass is removed in
					// the same pass.
					if (file.list().length == 0) {
						file.delete();
					}
				} else {
					Date lastMod = new Date(file.lastModified());
					
					Calendar retentionEndDate = Calendar.getInstance();
					retentionEndDate.setTime(lastMod);
					
					Calendar toDay = Calendar.getInstance();
					toDay.setTime(now);
					
					// last modification date + retention days
					retentionEndDate.add(Calendar.DATE, retentionDay);
					
					if (toDay.after(retentionEndDate)) {
						// A failed delete is only logged; the sweep carries on with the remaining
						// files.
						if (!file.delete()) {
							logger.error(messages.getMessage(locale, LogMessages.LOG_REPORTSHELPER_FAIL_DELETE_FILE, new Object [] {file.getAbsolutePath() }));
						} 
					}
				}
			}
		}
	}
	
	/**
	 * Purges generated reports older than retentionDay through BirtReportFile. Engine errors are
	 * rethrown as XSBReportDeleteGeneratedReportException.
	 */
	private void deleteGeneratedReports(Locale locale, int retentionDay) {
		BirtReportFile birtReportFile = new BirtReportFile(reportDAO, reportsAdhocDocsDirectory);
		birtReportFile.setLocale(locale);
		birtReportFile.setMessages(messages);
		birtReportFile.setReportsAdhocDesignHome(reportsAdhocDesignHome);
		
		try {
			birtReportFile.deleteGeneratedReports(retentionDay);
		} catch (EngineException e) {
    		String message = messages.getMessage(locale, Messages.MSG_REPORTSHELPER_ERROR_DELETE_GENERATED_REPORT);
    		logger.error(message);
        	throw new XSBReportDeleteGeneratedReportException(message, e);
		}
	}

	/**
	 * Opens the report document at rptdoc and returns the first column of every row in the named
	 * result set, in row order. Returns an empty list when there are no results or no iterator.
	 */
	public List<Object> extractData(Locale locale, String rptdoc, String resultSetName) {
		// extract report data
		IReportEngine engine = engineFactory.createReportEngine();
		
		IReportDocument iReportDocument = null;
		try {
			iReportDocument = engine.openReportDocument(rptdoc);
		} catch (EngineException e) {
			engine.destroy();
			throw new XSBReportException("extractData()", e);
		}
		
		IDataExtractionTask iDataExtract = 	engine.createDataExtractionTask(iReportDocument);
		// The result set must be selected before extract(), or the wrong data set would be read.
		iDataExtract.selectResultSet(resultSetName);
		
		IExtractionResults iExtractResults = null;
		try {
			iExtractResults = iDataExtract.extract();
		} catch (EngineException e) {
			releaseExtraction(engine, iReportDocument, iDataExtract, null);
			throw new XSBReportException("extractData()", e);
		}
		
		IDataIterator iData = null;
		List<Object> data = new ArrayList<Object>();
		
		try {
			if(iExtractResults != null) {
				// Only the first result iterator is read; any further ones are ignored.
				iData = iExtractResults.nextResultIterator();
				if(iData != null) {
					while (iData.next()) {
						try {
							// Column index 0 only; other columns of each row are not collected.
							data.add(iData.getValue(0));
						} catch (DataException e) {
							throw new XSBReportException ("extractData", e);
						}
					}
				}
			}
		} catch (EngineException e) {
			throw new XSBReportException("extractData()", e);
		} catch (BirtException e) {
			throw new XSBReportException("extractData()", e);
		} finally {
			// The iterator, task and document are closed and the engine destroyed on every path.
			releaseExtraction(engine, iReportDocument, iDataExtract, iData);
		}

		return data;
	}

	private void releaseExtraction(IReportEngine engine, IReportDocument document, IDataExtractionTask task, IDataIterator iterator) {
		if (iterator != null) {
			iterator.close();
		}
		if (task != null) {
			task.close();
		}
		if (document != null) {
			document.close();
		}
		engine.destroy();
	}

	public void setReports(List<BirtReport> reports) {
		this.reports = reports;
	}
}
