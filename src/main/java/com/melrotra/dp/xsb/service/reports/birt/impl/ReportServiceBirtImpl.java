/*
 * Spring service, one new instance per lookup, that manages BIRT reports. It stores report
 * definitions and generated instances through the DAOs, builds report documents, renders them to
 * HTML, PDF, Word or Excel, and supplies report parameters. Most methods first pick a locale from
 * several sources: an explicit five-character lang type such as "EN_US", the lang type held in the
 * session through SecurityHelper, the inherited user locale, and finally Locale.US. Several
 * methods write the chosen locale back to the session through updateLangType, so later calls in
 * the same session read it as the session lang type. The bundled BirtReport list is searched
 * before the database by getReportProperties and getExportDataFilters.
 */
package com.melrotra.dp.xsb.service.reports.birt.impl;

import com.melrotra.dp.xsb.catalog.catalogprovider.CatalogFactory;
import com.melrotra.dp.xsb.commons.XSBFilterWithOp;
import com.melrotra.dp.xsb.commons.XSBSorter;
import com.melrotra.dp.xsb.persistence.dao.LogMessageDAO;
import com.melrotra.dp.xsb.persistence.dao.ReportDAO;
import com.melrotra.dp.xsb.persistence.dao.ReportInstanceDAO;
import com.melrotra.dp.xsb.persistence.dto.LogMessageDTO;
import com.melrotra.dp.xsb.persistence.dto.ReportDTO;
import com.melrotra.dp.xsb.persistence.dto.ReportInstanceDTO;
import com.melrotra.dp.xsb.reports.create.CreateReport;
import com.melrotra.dp.xsb.reports.dto.BirtReport;
import com.melrotra.dp.xsb.reports.dto.ParameterGroup;
import com.melrotra.dp.xsb.reports.dto.RenderOutput;
import com.melrotra.dp.xsb.reports.dto.ReportCategoryDir;
import com.melrotra.dp.xsb.reports.dto.ReportDataExportRequest;
import com.melrotra.dp.xsb.reports.dto.ReportDetail;
import com.melrotra.dp.xsb.reports.dto.ReportDisplayDir;
import com.melrotra.dp.xsb.reports.dto.ReportFile;
import com.melrotra.dp.xsb.reports.dto.ReportParameter;
import com.melrotra.dp.xsb.reports.helper.ReportHelper;
import com.melrotra.dp.xsb.reports.render.RenderReport;
import com.melrotra.dp.xsb.service.authentication.AuthService;
import com.melrotra.dp.xsb.service.commons.ExceptionTranslator;
import com.melrotra.dp.xsb.service.commons.XSBBaseServiceImpl;
import com.melrotra.dp.xsb.service.commons.security.AuthorizationLib;
import com.melrotra.dp.xsb.service.commons.security.SecurityHelper;
import com.melrotra.dp.xsb.service.reports.ReportProperties;
import com.melrotra.dp.xsb.service.reports.ReportsService;
import com.melrotra.dp.xsb.sessionmanager.SessionManager;

import java.io.File;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.eclipse.birt.report.model.api.IResourceLocator;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * The Class ReportServiceBirtImpl.
 */
@Component("reportsService")
@Scope("prototype")
public class ReportServiceBirtImpl extends XSBBaseServiceImpl implements ReportsService {
	/**
	 * Parameter value key stripped in getReportParameters; the string contains the literal double
	 * quotes, so the matched key is the quoted text, not the bare (All).
	 */
	public static final String ALL = "\"(All)\"";
	private ReportDAO reportDAO;
	private ReportInstanceDAO reportInstanceDAO;
	private LogMessageDAO logMessageDAO;
	private CatalogFactory catalogFactory;
	private CreateReport createReport;
	private RenderReport renderReportHTML;
	private RenderReport renderReportPDF;
	private RenderReport renderReportExcel;
	private ReportHelper reportHelper;
	private RenderReport renderReportWord;
	/**
	 * Bundled reports searched by getReportBundle; empty until setReports replaces the list
	 * reference.
	 */
	private List<BirtReport> reports = new ArrayList<BirtReport>();
	
	/**
	 * Filled from the reports.exportDirectory property and returned unchanged by
	 * getDefaultExportPath.
	 */
	@Autowired
    @Value("${reports.exportDirectory}")
    private String exportDirectory;

	private static final Logger logger = LoggerFactory.getLogger(ReportServiceBirtImpl.class);

	/**
	 * Instantiates a new report service birt impl.
	 * 
	 * @param sessionManager
	 *            the session manager
	 * @param excTranslator
	 *            the exc translator
	 */
	public ReportServiceBirtImpl(SessionManager sessionManager, 
			ExceptionTranslator excTranslator) {
		// Hands both collaborators to the inherited initialize; setter and field injection happen
		// after construction.
		initialize(sessionManager, excTranslator);
	}

	private AuthService authService;
	private AuthorizationLib authorizationLib;
	
	/**
	 * Field-injected, with a setter for manual wiring; every session read and write in this class
	 * checks it for null first.
	 */
	@Autowired
	private SecurityHelper securityHelper;

	/**
	 * JSON array describing a single sort on the size property in descending order.
	 */
	public static final String FILE_SIZE_SORTER_FORMAT = "[{\"property\":\"size\",\"direction\":\"DESC\"}]";
	
	/**
	 * Sets the log message dao.
	 * 
	 * @param logMessageDAO
	 *            the new log message dao
	 */
	@Autowired
	public void setLogMessageDAO(LogMessageDAO logMessageDAO) {
		this.logMessageDAO = logMessageDAO;
	}

	/**
	 * Sets the creates the report.
	 * 
	 * @param createReport
	 *            the new creates the report
	 */
	@Autowired
	public void setCreateReport(CreateReport createReport) {
		this.createReport = createReport;
	}

	/**
	 * Gets the security helper.
	 * 
	 * @return the security helper
	 */
	public SecurityHelper getSecurityHelper() {
		return securityHelper;
	}

	/**
	 * Sets the security helper.
	 * 
	 * @param securityHelper
	 *            the new security helper
	 */
	public void setSecurityHelper(SecurityHelper securityHelper) {
		this.securityHelper = securityHelper;
	}

	/**
	 * Sets the render report html.
	 * 
	 * @param renderReport
	 *            the new render report html
	 */
	@Autowired
	@Qualifier("renderReportHTML")
	public void setRenderReportHTML(RenderReport renderReport) {
		this.renderReportHTML = renderReport;
	}


	/**
	 * Sets the render report pdf.
	 * 
	 * @param renderReport
	 *            the new render report pdf
	 */
	@Autowired
	@Qualifier("renderReportPDF")
	public void setRenderReportPDF(RenderReport renderReport) {
		this.renderReportPDF = renderReport;
	}

	/**
	 * Sets the render report word.
	 * 
	 * @param renderReport
	 *            the new render report word
	 */
	@Autowired
	@Qualifier("renderReportWord")
	public void setRenderReportWord(RenderReport renderReport) {
		this.renderReportWord = renderReport;
	}

	/**
	 * Sets the render report excel.
	 * 
	 * @param renderReport
	 *            the new render report excel
	 */
	@Autowired
	@Qualifier("renderReportExcel")
	public void setRenderReportExcel(RenderReport renderReport) {
		this.renderReportExcel = renderReport;
	}

	/**
	 * Sets the report helper.
	 * 
	 * @param reportHelper
	 *            the new report helper
	 */
	@Autowired
	public void setReportHelper(ReportHelper reportHelper) {
		this.reportHelper = reportHelper;
	}

	/**
	 * Sets the report dao.
	 * 
	 * @param reportDAO
	 *            the new report dao
	 */
	@Autowired
	public void setReportDAO(ReportDAO reportDAO) {
		this.reportDAO = reportDAO;
	}

	/**
	 * Sets the report instance dao.
	 * 
	 * @param reportInstanceDAO
	 *            the new report instance dao
	 */
	@Autowired
	public void setReportInstanceDAO(ReportInstanceDAO reportInstanceDAO) {
		this.reportInstanceDAO = reportInstanceDAO;
	}

	/**
	 * Sets the catalog factory.
	 * 
	 * @param catalogFactory
	 *            the new catalog factory
	 */
	@Autowired
	public void setCatalogFactory(CatalogFactory catalogFactory) {
		this.catalogFactory = catalogFactory;
	}

	/**
	 * Sets the auth service.
	 * 
	 * @param authService
	 *            the new auth service
	 */
	@Autowired
	public void setAuthService(AuthService authService) {
		this.authService = authService;
	}

	/**
	 * Sets the authorization lib.
	 * 
	 * @param authorizationLib
	 *            the new authorization lib
	 */
	@Autowired
	public void setAuthorizationLib(AuthorizationLib authorizationLib) {
		this.authorizationLib = authorizationLib;
	}
	
	/**
	 * Gets the locale from lang type.
	 * 
	 * @param langType the lang type
	 * @return the locale from lang type
	 */
	public Locale getLocaleFromLangType(String langType) {
		// Only strings of exactly five characters produce a locale: characters 0-1 are the
		// language, index 2 is skipped as the separator, and the rest is the country. For example
		// "EN_US" gives language "en" and country "US", since Locale stores the country
		// upper-cased. "en", "en_US_x" or null all give null.
		if (langType == null) return null;
		Locale locale = null;
		try {
			if (langType.length() == 5) {
				String language = langType.substring(0,2);
				String country = langType.substring(3);
				locale = new Locale(language.toLowerCase(), country.toLowerCase());
			}
		} catch (Exception e) {
		}
		return locale;
	}

	/**
	 * A non-null reportLocale is returned unchanged. Otherwise the session lang type is parsed.
	 * The result is null when there is no helper or session data, when the lang type does not
	 * parse, or when the helper throws, which is swallowed. printInfo only controls the debug line
	 * in the session branch.
	 */
	public Locale getReportLocale(Locale reportLocale, boolean printInfo) {
		Locale locale = null;
		String langType = null;
		String sessionId = null;
		
		if (reportLocale == null) {
			try {
				if (securityHelper != null && securityHelper.getSessionData() != null) {
					langType = securityHelper.getSessionData().getUserLocale();
					sessionId = securityHelper.getSessionId();
					Locale loc = getLocaleFromLangType(langType);
					if (loc != null) locale = loc;
				}
			} catch (Exception e) {
			}
			if (printInfo) logger.debug("report: sessionid="+sessionId+", langtype="+langType);
		} else {
			locale = reportLocale;
			logger.debug("report: reportlocale="+locale.getLanguage()+"_"+locale.getCountry());
		}
		return locale;
	}
	

	/**
	 * Returns the raw session lang type string without parsing; null when there is no helper or
	 * session data, or when the helper throws.
	 */
	public String getLangType() {
		String langType = null;
		try {
			if (securityHelper != null && securityHelper.getSessionData() != null) {
				langType = securityHelper.getSessionData().getUserLocale();
			}
		} catch (Exception e) {
		}
		return langType;
	}
	
	/**
	 * Creates the report document.
	 * 
	 * @param reportDetail
	 *            the report detail
	 * @param sessionId
	 *            the session id
	 * @return the string
	 */
	public String createReportDocument(ReportDetail reportDetail,
			String sessionId) {
		
		// Base locale is the user locale, or Locale.US when that is null; it is used whenever the
		// report-specific choice below yields null.
		Locale locale = getUserLocale();
		if (locale == null) locale = Locale.US;
		Locale lc = null;
		
		String langType = reportDetail.getLangType();
		// A non-null detail lang type takes priority and the session is not consulted. If that
		// lang type does not parse (for example "en"), lc is null and the base locale wins.
		// Without a lang type, the detail's report locale is used, or else the session locale.
		if (langType != null) {
			lc = getLocaleFromLangType(langType);
		} else {
			lc = getReportLocale(reportDetail.getReportLocale(), true);
		}
		if (lc == null) lc = locale;
		// Stores the chosen locale in the session as "LL_CC", for example fr/CA becomes "FR_CA",
		// which parses again later. A locale with no country yields "FR_", which
		// getLocaleFromLangType rejects on a later read.
		updateLangType(lc.getLanguage().toUpperCase()
				+ "_" + lc.getCountry().toUpperCase());
		logger.info("createreportdocument: userlocale="+locale.getLanguage()+"_"+locale.getCountry()+", reportlocale="+lc.getLanguage()+"_"+lc.getCountry());

		// The resolved locale, not the user locale, is what the document is created with.
		return createReport.create(lc, reportDetail, sessionId);
	}
	
	/* (non-Javadoc)
	 * @see com.melrotra.dp.xsb.service.reports.ReportsService#deleteReport(java.lang.Long)
	 */
	public void deleteReport(Long id) {
		// An unknown id returns without deleting anything. The name is taken from the row read
		// before deletion, and then every instance whose reportName equals it is removed with
		// filter type "all".
		ReportDTO reportDTO = reportDAO.read(id);
		if (null == reportDTO)
			return;
		reportDAO.delete(id);
		String name = reportDTO.getReportName();
		XSBFilterWithOp filter = new XSBFilterWithOp("reportName", "=", name);
		deleteReportInstance("all", new XSBFilterWithOp[] {filter});
	}

	/**
	 * Render report.
	 * 
	 * @param renderType
	 *            the render type
	 * @param reportDocumentInputStream
	 *            the report document input stream
	 * @param locator
	 *            the locator
	 * @param imageURLBase
	 *            the image url base
	 * @return the render output
	 */
	private RenderOutput renderReport(String renderType,
			InputStream reportDocumentInputStream, IResourceLocator locator,
			String imageURLBase, Locale instanceLocale) {
		// Locale precedence is the instance locale, then the session locale, then the user locale,
		// then Locale.US. The render type is matched case-insensitively against HTML, PDF, WORD
		// and EXCEL; any other value returns null.
		RenderOutput renderOutput = null;
		Locale locale = getUserLocale();
		if (locale == null) locale = Locale.US;
		Locale lc = getReportLocale(null, true);
		if (lc == null) lc = locale;
		if (instanceLocale != null) lc = instanceLocale;
		logger.info("renderreportdocument-A: userlocale="+locale.getLanguage()+"_"+locale.getCountry()+", reportlocale="+lc.getLanguage()+"_"+lc.getCountry());

		// This overload passes the resource locator through to the renderer so that report
		// resources can be resolved.
		if (renderType.equalsIgnoreCase("HTML")) {
			renderOutput = renderReportHTML.render(lc,
					reportDocumentInputStream, imageURLBase, locator);
		} else if (renderType.equalsIgnoreCase("PDF")) {
			renderOutput = renderReportPDF.render(lc,
					reportDocumentInputStream, imageURLBase, locator);
		} else if (renderType.equalsIgnoreCase("WORD")) {
			renderOutput = renderReportWord.render(lc,
					reportDocumentInputStream, imageURLBase, locator);
		} else if (renderType.equalsIgnoreCase("EXCEL")) {
			renderOutput = renderReportExcel.render(lc,
					reportDocumentInputStream, imageURLBase, locator);
		}
		return renderOutput;
	}

	/**
	 * Render report.
	 * 
	 * @param renderType
	 *            the render type
	 * @param reportDocumentInputStream
	 *            the report document input stream
	 * @param imageURLBase
	 *            the image url base
	 * @return the render output
	 */
	private RenderOutput renderReport(String renderType,
			InputStream reportDocumentInputStream,
			String imageURLBase, Locale instanceLocale) {
		// Same locale precedence and type dispatch as the locator overload, but the renderers are
		// called without a resource locator.
		RenderOutput renderOutput = null;
		Locale locale = getUserLocale();
		if (locale == null) locale = Locale.US;
		Locale lc = getReportLocale(null, true);
		if (lc == null) lc = locale;
		if (instanceLocale != null) lc = instanceLocale;
		logger.info("renderreportdocument-B: userlocale="+locale.getLanguage()+"_"+locale.getCountry()+", reportlocale="+lc.getLanguage()+"_"+lc.getCountry());
		
		if (renderType.equalsIgnoreCase("HTML")) {
			renderOutput = renderReportHTML.render(lc,
					reportDocumentInputStream, imageURLBase);
		} else if (renderType.equalsIgnoreCase("PDF")) {
			renderOutput = renderReportPDF.render(lc,
					reportDocumentInputStream, imageURLBase);
		} else if (renderType.equalsIgnoreCase("WORD")) {
			renderOutput = renderReportWord.render(lc,
					reportDocumentInputStream, imageURLBase);
		} else if (renderType.equalsIgnoreCase("EXCEL")) {
			renderOutput = renderReportExcel.render(lc,
					reportDocumentInputStream, imageURLBase);
		}
		return renderOutput;
	}

	/* (non-Javadoc)
	 * @see com.melrotra.dp.xsb.service.reports.ReportsService#renderReport(java.lang.String, com.melrotra.dp.xsb.persistence.dto.ReportInstanceDTO, java.lang.String)
	 */
	public RenderOutput renderReport(String renderType,
			ReportInstanceDTO reportInstanceDTO, String imageURLBase) {
		// Only a lang type that parses becomes the instance locale. Otherwise it stays null and
		// the session or user locale is used when rendering.
		InputStream reportInstanceInputStream = null;
		
		Locale instanceLocale = null;
		String langType = reportInstanceDTO.getLangType();
		if (langType != null) {
			Locale loc = getLocaleFromLangType(langType);
			if (loc != null) instanceLocale = loc;
		}

		try {

			// The stream must stay open until the renderer returns, so it is closed only in the
			// finally block below, even when rendering throws.
			reportInstanceInputStream = getReportInstanceContentsInputStream(reportInstanceDTO);

			IResourceLocator resourceLocator = getResourceLocator(reportInstanceDTO);

			// The locator overload is chosen only when the parent report resolves to a BirtReport
			// with a locator; otherwise the plain overload renders the same stream.
			if (null != resourceLocator)
				return renderReport(renderType, reportInstanceInputStream,
						resourceLocator, imageURLBase, instanceLocale);
			else
				return renderReport(renderType, reportInstanceInputStream,
						imageURLBase, instanceLocale);
		} finally {
			try {
				if (null != reportInstanceInputStream)
					reportInstanceInputStream.close();
			} catch (Exception e) {
				// A failure while closing is logged and swallowed, so it never replaces the render
				// result or the render exception.
				logger.warn("Error closing inputstream: " + e.getMessage());
			}

		}
	}

	/**
	 * Gets the resource locator.
	 * 
	 * @param reportInstanceDTO
	 *            the report instance dto
	 * @return the resource locator
	 */
	private IResourceLocator getResourceLocator(
			ReportInstanceDTO reportInstanceDTO) {
		// Returns null at the first missing link: no parent id, no report detail for that id, or a
		// detail without a BirtReport.
		Long reportInstanceParentId = reportInstanceDTO.getParentReportId();
		if (null == reportInstanceParentId)
			return null;
		ReportDetail reportDetail = getReport(reportInstanceParentId);
		if (null == reportDetail)
			return null;
		BirtReport report = reportDetail.getReport();
		if (null == report)
			return null;
		return report.getResourceLocator();
	}

	/* (non-Javadoc)
	 * @see com.melrotra.dp.xsb.service.reports.ReportsService#getReportInstanceContentsInputStream(com.melrotra.dp.xsb.persistence.dto.ReportInstanceDTO)
	 */
	@Override
	public InputStream getReportInstanceContentsInputStream(
			ReportInstanceDTO reportInstanceDTO) {
		// The caller owns the returned stream and must close it; renderReport does so in its
		// finally block.
		return reportInstanceDAO.getInputStream(reportInstanceDTO);
	}

	/* (non-Javadoc)
	 * @see com.melrotra.dp.xsb.service.reports.ReportsService#getReports()
	 */
	public List<ReportDetail> getReports() {
		// The session locale overrides the user locale; when both are null, null is passed to the
		// helper.
		Locale locale = getUserLocale();
		Locale lc = getReportLocale(null, true);
		if (lc != null) locale = lc;
		List<ReportDetail> reports = reportHelper.getReports(locale);
		for (ReportDetail report: reports) {
			// The category name defaults to the display name. It is then replaced by the message
			// "report.category.<trimmed category>", always read under the fixed "EN_US" key
			// whatever locale was chosen. Any exception, such as from a null category, keeps the
			// display name.
			report.setReportCategoryName(report.getReportCategoryDisplayName());
			try {
				String messageName="report.category."+report.getReportCategory().trim();
				LogMessageDTO dto = logMessageDAO.readByName("EN_US", messageName);
				report.setReportCategoryName(dto.getMessage());
			} catch (Exception e) {
				// ignore
			}
		}
		return reports;
	}

	/* (non-Javadoc)
	 * @see com.melrotra.dp.xsb.service.reports.ReportsService#getReport(long)
	 */
	public ReportDetail getReport(long id) {
		// Same locale rule as getReports: the session locale overrides the user locale.
		Locale locale = getUserLocale();
		Locale lc = getReportLocale(null, true);
		if (lc != null) locale = lc;
		return reportHelper.getReport(locale, id);
	}

	/* (non-Javadoc)
	 * @see com.melrotra.dp.xsb.service.reports.ReportsService#getChildParameters(com.melrotra.dp.xsb.reports.dto.ReportDetail, java.util.List, java.lang.String)
	 */
	public ReportParameter getChildParameters(ReportDetail reportDetail,
			List<ReportParameter> parentParameters, String sessionId) {
		// Base locale is the detail lang type, then the user locale, then Locale.US; the session
		// locale replaces it when present.
		Locale locale = getLocaleFromLangType(reportDetail.getLangType());
		if (locale == null) locale = getUserLocale();
		if (locale == null) locale = Locale.US;
		Locale lc = getReportLocale(null, false);
		if (lc == null) lc = locale;
		if (lc != null && lc.getLanguage() != locale.getLanguage() &&
				lc.getLanguage() == Locale.US.getLanguage()) {
			lc = locale;
		}
		// Records the final locale in the session so that later parameter and render calls in the
		// same session use it.
		updateLangType(lc.getLanguage().toUpperCase()
				+ "_" + lc.getCountry().toUpperCase());
		
		// A bundled BirtReport is used when present; otherwise the report design document is used.
		if (reportDetail.getReport() != null)
			return reportHelper.getChildParameters(lc, reportDetail
					.getReport(), parentParameters, sessionId);
		return reportHelper.getChildParameters(lc, reportDetail
				.getReportDesignDocument(), parentParameters, sessionId);
	}

	/* (non-Javadoc)
	 * @see com.melrotra.dp.xsb.service.reports.ReportsService#getGeneratedReports(java.lang.String, java.util.Date, java.util.Date)
	 */
	public List<ReportCategoryDir> getGeneratedReports(String categoryName,
			Date from, Date to) {
		// Same locale rule as getReports.
		Locale locale = getUserLocale();
		Locale lc = getReportLocale(null, true);
		if (lc != null) locale = lc;
		return reportHelper.getGeneratedReports(locale, categoryName, from, to);
	}

	/* (non-Javadoc)
	 * @see com.melrotra.dp.xsb.service.reports.ReportsService#deleteGeneratedReport(com.melrotra.dp.xsb.reports.dto.ReportFile)
	 */
	public boolean deleteGeneratedReport(ReportFile reportFile) {
		// This and the other two directory deletions pass the user locale directly and ignore any
		// session lang type.
		return reportHelper.deleteGeneratedReport(getUserLocale(), reportFile);
	}

	/* (non-Javadoc)
	 * @see com.melrotra.dp.xsb.service.reports.ReportsService#deleteDisplayReportDir(com.melrotra.dp.xsb.reports.dto.ReportDisplayDir)
	 */
	public boolean deleteDisplayReportDir(ReportDisplayDir displayDir) {
		return reportHelper.deleteDisplayReportDir(getUserLocale(), displayDir);
	}

	/* (non-Javadoc)
	 * @see com.melrotra.dp.xsb.service.reports.ReportsService#deleteCategoryReportDir(com.melrotra.dp.xsb.reports.dto.ReportCategoryDir)
	 */
	public boolean deleteCategoryReportDir(ReportCategoryDir categoryDir) {
		return reportHelper.deleteCategoryReportDir(getUserLocale(),
				categoryDir);
	}

	/* (non-Javadoc)
	 * @see com.melrotra.dp.xsb.service.reports.ReportsService#getReportParameters(com.melrotra.dp.xsb.reports.dto.ReportDetail, java.lang.String)
	 */
	public List<ReportParameter> getReportParameters(ReportDetail reportDetail,
			String sessionId) {
		List<ReportParameter> params = null;
		// The locale is chosen in this order: the detail's lang type, then the session lang type,
		// then the user locale, then Locale.US.
		Locale loc = getLocaleFromLangType(reportDetail.getLangType());
		// An unparsable session lang type such as "en" makes loc null here, so the user locale is
		// tried at the next check.
		if (loc == null) {
			String langType = getLangType();
			if (langType == null) {
				loc = getUserLocale();
			} else {
				loc = getLocaleFromLangType(langType);
			}
		}
		if (loc == null) loc = getUserLocale();
		if (loc == null) loc = Locale.US;
		logger.debug("Report parameters langtype="+loc.getLanguage().toUpperCase()
				+ "_" + loc.getCountry().toUpperCase());

		// Stores the chosen locale in the session before the parameters are fetched.
		updateLangType(loc.getLanguage().toUpperCase()
				+ "_" + loc.getCountry().toUpperCase());
		if (reportDetail.getReport() != null)	{
			params = reportHelper.getReportParameters(loc, reportDetail
					.getReport(), sessionId);
		} else {
			params =  reportHelper.getReportParameters(loc, reportDetail
					.getReportDesignDocument(), sessionId);
		}
		// Removes the "(All)" entry from each parameter's value map; each parameter is expected to
		// have a non-null map. The entry is removed only when it maps to a non-null label.
		if (params != null) {
			for (ReportParameter param: params) {
				Map<Object,String> values = param.getValues();
				if (values.get(ALL) != null) {
					values.remove(ALL);
				}
			}
		}
		return params;
	}
	
	/* (non-Javadoc)
	 * @see com.melrotra.dp.xsb.service.reports.ReportsService#getReportParameterGroups(com.melrotra.dp.xsb.reports.dto.ReportDetail, java.lang.String)
	 */
	public List<ParameterGroup> getReportParameterGroups(ReportDetail reportDetail,
			String sessionId) {
		// Writes the detail's raw lang type to the session. A null value throws inside
		// updateLangType and is swallowed there, leaving the session unchanged. The groups
		// themselves are always fetched with the user locale.
		updateLangType(reportDetail.getLangType());
		if (reportDetail.getReport() != null)
			return reportHelper.getParameterGroups(getUserLocale(), reportDetail
					.getReport(), sessionId);
		return reportHelper.getParameterGroups(getUserLocale(), reportDetail
				.getReportDesignDocument(), sessionId);
	}

	/* (non-Javadoc)
	 * @see com.melrotra.dp.xsb.service.reports.ReportsService#createReport(com.melrotra.dp.xsb.reports.dto.ReportDetail)
	 */
	public Long createReport(ReportDetail reportDetail) {

		// The id is cleared so the DAO stores a new row; the lang type is stamped from the session
		// and may be null.
		ReportDTO reportDTO = reportDetail.convertToDTO();
		reportDTO.setId(null);
		reportDTO.setLangType(getLangType());
		return reportDAO.create(reportDTO);
	}

	/* (non-Javadoc)
	 * @see com.melrotra.dp.xsb.service.reports.ReportsService#updateReport(com.melrotra.dp.xsb.reports.dto.ReportDetail)
	 */
	public void updateReport(ReportDetail reportDetail) {
		// Stamps the session lang type onto the detail itself before it is converted and saved, so
		// the caller's object is changed too.
		reportDetail.setLangType(getLangType());
		reportDAO.update(reportDetail.convertToDTO());
	}

	/* (non-Javadoc)
	 * @see com.melrotra.dp.xsb.service.reports.ReportsService#cleanupTask(int)
	 */
	public void cleanupTask(int retentionDay) {
		// Passes the retention period, counted in days, to the helper unchanged.
		reportHelper.cleanupTask(getUserLocale(), retentionDay); 
	}

	/* (non-Javadoc)
	 * @see com.melrotra.dp.xsb.service.reports.ReportsService#extractData(java.lang.String
	 * , java.lang.String)
	 */
	@Override
	public List<Object> extractData(String resultSetName,
			String rptDoc) {
		// The helper receives its arguments in the opposite order from this method: the document
		// first, then the result set name.
		return reportHelper.extractData(getUserLocale(), rptDoc, resultSetName);
	}

	/** The df. */
	private static DateFormat df = new SimpleDateFormat("MM-dd-yyyy_HH-mm-ss");

	/**
	 * Creates the report instance.
	 * 
	 * @param reportDetail
	 *            the report detail
	 * @param rptDoc
	 *            the rpt doc
	 * @return the report instance dto
	 */
	public ReportInstanceDTO createReportInstance(ReportDetail reportDetail,
			String rptDoc) {
		// The file's last-modified time drives both the instance name and the stored timestamp.
		// File.lastModified returns 0 for a missing file, which gives the epoch.
		File file = new File(rptDoc);
		String langType = null;
		// The detail lang type wins and, when it parses, also sets the detail's report locale.
		// Otherwise the session lang type is stored, possibly null.
		if (reportDetail.getLangType() != null) {
			langType = reportDetail.getLangType();
			Locale loc = getLocaleFromLangType(reportDetail.getLangType());
			if (loc != null) reportDetail.setReportLocale(loc);
		} else {
			langType = getLangType();
		}
		String reportInstanceName = createReportInstanceName(reportDetail, file);
		ReportInstanceDTO reportInstanceDTO = createReportInstanceDTO(
				reportDetail, reportInstanceName, file);

		reportInstanceDTO.setLangType(langType);
		// The DAO receives both the metadata and the document file; the name and DTO are built
		// first because both read the file's time.
		reportInstanceDAO.create(reportInstanceDTO, file);
		return reportInstanceDTO;
	}

	/**
	 * Creates the report instance dto.
	 * 
	 * @param reportDetail
	 *            the report detail
	 * @param reportInstanceName
	 *            the report instance name
	 * @param rptdoc
	 *            the rptdoc
	 * @return the report instance dto
	 */
	private static ReportInstanceDTO createReportInstanceDTO(
			ReportDetail reportDetail, String reportInstanceName, File rptdoc) {
		// The display name falls back to the report name when the display name is null.
		ReportInstanceDTO reportInstanceDTO = ReportInstanceDTO.getInstance(
				reportInstanceName, reportDetail.getReportCategory(),
				reportDetail.getReportName(), reportDetail
						.getReportDisplayName() != null ? reportDetail
						.getReportDisplayName() : reportDetail.getReportName(),
				new Date(rptdoc.lastModified()), null);
		reportInstanceDTO.setCategoryDisplayName(reportDetail
				.getReportCategoryDisplayName());
		// Instances of a derived report point to the parent report id; otherwise they point to the
		// report's own id. getResourceLocator follows this id later.
		if (reportDetail.getReportParentId() != null) {
			reportInstanceDTO.setParentReportId(reportDetail
					.getReportParentId());
		} else {
			reportInstanceDTO.setParentReportId(reportDetail.getId());
		}
		return reportInstanceDTO;
	}

	/**
	 * Creates the report instance name.
	 * 
	 * @param reportDetail
	 *            the report detail
	 * @param rptdoc
	 *            the rptdoc
	 * @return the string
	 */
	private static String createReportInstanceName(
			ReportDetail reportDetail, File rptdoc) {
		// SimpleDateFormat is not thread-safe and df is static, so it is shared by every prototype
		// instance; formatting is therefore serialized on it. The name is the report name, an
		// underscore, and the modification time as month-day-year_hour-minute-second. A null
		// report name yields the prefix "null".
		synchronized (df) {
			String reportInstanceName = reportDetail.getReportName() + "_"
					+ df.format(new Date(rptdoc.lastModified()));
			if ((null == reportDetail.getReportParentId())
					&& (null != reportDetail.getReportName()))
				reportInstanceName = reportDetail.getReportName() + "_"
						+ df.format(new Date(rptdoc.lastModified()));
			return reportInstanceName;
		}
	}

	/* (non-Javadoc)
	 * @see com.melrotra.dp.xsb.service.reports.ReportsService#listReportInstance(java.lang.String, com.melrotra.dp.xsb.commons.XSBFilterWithOp[], com.melrotra.dp.xsb.commons.XSBSorter[], java.lang.String, java.lang.String)
	 */
	public List<ReportInstanceDTO> listReportInstance(String filterType,
			XSBFilterWithOp[] filterWithOps, XSBSorter[] sorters,
			String pageStart, String pageSize) {
		// Paging values are passed to the DAO as strings without parsing.
		return reportInstanceDAO.list(filterType, filterWithOps, sorters,
				pageStart, pageSize);
	}

	/* (non-Javadoc)
	 * @see com.melrotra.dp.xsb.service.reports.ReportsService#deleteReportInstance(java.lang.String, com.melrotra.dp.xsb.commons.XSBFilterWithOp[])
	 */
	public void deleteReportInstance(String filterType,
			XSBFilterWithOp[] filterWithOps) {
		// deleteReport calls this with filter type "all" and a single equality filter on
		// reportName.
		reportInstanceDAO.delete(filterType, filterWithOps);
	}

	/* (non-Javadoc)
	 * @see com.melrotra.dp.xsb.service.reports.ReportsService#readReportInstanceByName(java.lang.String)
	 */
	@Override
	public ReportInstanceDTO readReportInstanceByName(String name) {
		return reportInstanceDAO.readByName(name);
	}

	/* (non-Javadoc)
	 * @see com.melrotra.dp.xsb.service.reports.ReportsService#deleteReportInstanceByName(java.lang.String)
	 */
	public void deleteReportInstanceByName(String name) {
		reportInstanceDAO.deleteByName(name);
	}

	/* (non-Javadoc)
	 * @see com.melrotra.dp.xsb.service.reports.ReportsService#readReportInstanceContents(com.melrotra.dp.xsb.persistence.dto.ReportInstanceDTO)
	 */
	public byte[] readReportInstanceContents(ReportInstanceDTO reportInstanceDTO) {
		return reportInstanceDAO.getContents(reportInstanceDTO);
	}


	/**
	 * Gets the report properties.
	 * 
	 * @param reportName the report name
	 * @return the report properties
	 */
	public ReportProperties getReportProperties(String reportName) {
		// A bundled report matched by case-insensitive name takes priority. Otherwise the stored
		// report is read by name, and a null isExportable flag counts as false.
		BirtReport birtReport = getReportBundle(reportName, this.reports);
		if (birtReport == null) {
			ReportDTO reportDTO = reportDAO.getByName(reportName);
			return new ReportProperties(reportDTO.getIsExportable() != null ? reportDTO
					.getIsExportable() : false);
		}

		return new ReportProperties(birtReport.isExportable());
	}

	public String getDefaultExportPath() {
		return this.exportDirectory;
	}

	/**
	 * Sets the reports.
	 * 
	 * @param reports
	 *            the new reports
	 */
	public void setReports(List<BirtReport> reports) {
		// Replaces the list reference; getBundledReports returns that same list, so changes
		// through either are shared.
		this.reports = reports;
	}

	/**
	 * Gets the bundled reports.
	 * 
	 * @return the bundled reports
	 */
	public List<BirtReport> getBundledReports() {
		return this.reports;
	}

	/**
	 * Gets the report bundle.
	 * 
	 * @param name the name
	 * @param reports the reports
	 * @return the report bundle
	 */
	public static BirtReport getReportBundle(String name,
			List<BirtReport> reports) {
		// Linear scan that returns the first report whose name matches case-insensitively, or null
		// when none does.
		for (BirtReport report : reports) {
			if (report.getName().equalsIgnoreCase(name)) {
				return report;
			}
		}
		return null;
	}

	/**
	 * Gets the report bundle.
	 * 
	 * @param id the id
	 * @param reports the reports
	 * @return the report bundle
	 */
	public static BirtReport getReportBundle(Long id, List<BirtReport> reports) {
		// Linear scan used by getExportDataFilters; returns the first match or null.
		for (BirtReport report : reports) {
			if (report.getId() == id) {
				return report;
			}
		}
		return null;
	}

	/**
	 * Upper-cases the value and stores it as the session lang type; does nothing without a helper
	 * or session data. A null argument throws inside the try and is swallowed, but the debug line
	 * is still written.
	 */
	public void updateLangType(String langType) {
		String sessionId = null;
		try {
			if (securityHelper != null && securityHelper.getSessionData() != null) {
				securityHelper.getSessionData().setUserLocale(langType.toUpperCase());
				sessionId = securityHelper.getSessionId();
			}
		} catch (Exception e) {
			
		}
		logger.debug("reportservice: sessionid="+sessionId+", updated langtype="+langType);
	}

	public List<ReportDataExportRequest> getExportDataFilters(String name,
			ReportDetail reportDetail) {
		// Looks up the bundled report by parent id, or by the report's own id when there is no
		// parent. This matches how createReportInstanceDTO sets the parent id.
		Long parentId = reportDetail.getReportParentId();
		if (parentId == null)
			parentId = reportDetail.getId();
		BirtReport birtReport = getReportBundle(parentId, this.reports);
		// A report with no bundled entry has no export filters, so an empty list is returned
		// rather than null.
		if (birtReport == null) {
			return new ArrayList<ReportDataExportRequest>();
		}

		// This service and its logger are handed to the helper along with the bundle, the name and
		// the detail.
		return ExportDataHelper.getBundleExportDataFilters(birtReport, name,
				reportDetail, this, logger);
		
	}

}
