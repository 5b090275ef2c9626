/*
 * Does the work behind the report instance endpoints. Instances are read by name through a
 * ReportsService obtained from the factory on each call, and permissions are checked through
 * Authorize. Output is rendered through ReportCommonHelper and sent through FileDownloader.
 * getReportInstance is the shared lookup: it fails for unknown names and for callers without READ,
 * and delete, download and view call it before adding their own checks. Listing pages through the
 * service repeatedly, skipping unreadable instances until the requested count is filled, while
 * actions and retention cleanup are passed on to ReportCommonHelper.
 */
package com.melrotra.dp.xsb.api.endeavour.report.reportinstance.controller;

import com.melrotra.dp.xsb.api.commons.base.Sorters;
import com.melrotra.dp.xsb.api.commons.exception.ExceptionMessageTranslator;
import com.melrotra.dp.xsb.api.endeavour.report.commons.ReportMediaType;
import com.melrotra.dp.xsb.api.endeavour.report.commons.action.FileDownloader;
import com.melrotra.dp.xsb.api.endeavour.report.commons.exception.XSBInvalidDownloadTypeException;
import com.melrotra.dp.xsb.api.endeavour.report.commons.exception.XSBInvalidViewTypeException;
import com.melrotra.dp.xsb.api.endeavour.report.commons.exception.XSBReportInstanceNotExistException;
import com.melrotra.dp.xsb.api.endeavour.report.commons.helper.ReportCommonHelper;
import com.melrotra.dp.xsb.api.endeavour.report.commons.rbac.Authorize;
import com.melrotra.dp.xsb.api.endeavour.report.commons.rbac.Permission;
import com.melrotra.dp.xsb.api.endeavour.report.reportinstance.messages.LogMessages;
import com.melrotra.dp.xsb.commons.XSBFilterWithOp;
import com.melrotra.dp.xsb.commons.XSBSorter;
import com.melrotra.dp.xsb.commons.context.support.EnumResourceBundleMessageSource;
import com.melrotra.dp.xsb.commons.translation.Translator;
import com.melrotra.dp.xsb.persistence.dto.ReportInstanceDTO;
import com.melrotra.dp.xsb.reports.dto.RenderOutput;
import com.melrotra.dp.xsb.service.commons.XSBAuthorizationException;
import com.melrotra.dp.xsb.service.commons.security.SecurityHelper;
import com.melrotra.dp.xsb.service.reports.ReportsService;
import com.melrotra.dp.xsb.service.reports.ReportsServiceFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;
import org.springframework.stereotype.Component;

@Component
public class ReportInstanceControllerHelper {
	/**
	 * Set through the autowired setter below; every method calls getService on it when it needs
	 * the reports service.
	 */
	private ReportsServiceFactory reportsServiceFactory = null;
	
	@Autowired
	private ReportCommonHelper reportCommonHelper;
	
	@Autowired
	private FileDownloader fileDownloader;
	
	@Autowired
	@Qualifier("logMessageResource")
	private EnumResourceBundleMessageSource logMessageResource;
	
	/**
	 * Number of days handed to the cleanup task, read from the reportsProps bean's
	 * reportInstanceRetentionDay property through a SpEL expression.
	 */
	@Autowired
	@Value("#{reportsProps.reportInstanceRetentionDay}")
	private int reportInstanceRetentionDay;
	
	@Autowired
	private Authorize authorize;
	
	@Autowired
	private SecurityHelper securityHelper;
	
	@Autowired
	private Translator translator;
	
	
	private static final Logger logger = LoggerFactory.getLogger(ReportInstanceControllerHelper.class);

	/**
	 * @return the reportsServiceFactory
	 */
	public ReportsServiceFactory getReportsServiceFactory() {
		return reportsServiceFactory;
	}

	/**
	 * @param reportsServiceFactory the reportsServiceFactory to set
	 */
	@Autowired
	public void setReportsServiceFactory(ReportsServiceFactory reportsServiceFactory) {
		this.reportsServiceFactory = reportsServiceFactory;
	}

	
	
	// helper functions for report instance
	public void deleteReportInstance(String reportInstanceStr, Locale locale) {
		// Loading first gives a not-found error for unknown names and applies the READ check. It
		// also keeps the DTO, whose id is still needed after the instance is gone.
		ReportInstanceDTO reportInstanceDTO = getReportInstance(reportInstanceStr, locale);
		if(!authorize.byInstance(reportInstanceDTO, Permission.DELETE)){
			throw new XSBAuthorizationException();
		}
		this.reportsServiceFactory.getService().deleteReportInstanceByName(reportInstanceStr);
		// Ownership permissions are removed only after the deletion call returns, so a delete that
		// throws leaves them in place.
		authorize.deleteInstanceOwnershipPermissions(reportInstanceDTO.getId());
	}
	
	public void download(String reportInstanceStr, String format, HttpServletResponse response, Locale locale) {
		// The format path segment is mapped to a media type. Anything that is not a download type
		// is logged and rejected before the instance is read.
		ReportMediaType reportMediaType = ReportMediaType.getMediaType(format);
		
		if (!ReportMediaType.isDownloadMediaType(reportMediaType)) {
			logger.error(logMessageResource.getMessage(locale, LogMessages.XSBInvalidDownloadTypeException,
					new Object[] { format }));
			throw new XSBInvalidDownloadTypeException(reportMediaType.name());
		}
		
		ReportInstanceDTO reportInstanceDTO = getReportInstance(reportInstanceStr, locale);
		if(!authorize.byInstance(reportInstanceDTO, Permission.READ)){
			throw new XSBAuthorizationException();
		}
		String fileName = null;
		
		// The report's display name is used over the instance name when present. Each run of
		// whitespace becomes one underscore, so "Monthly  Sales Q1" is sent as "Monthly_Sales_Q1".
		String displayName = reportInstanceDTO.getName();
		if (reportInstanceDTO.getReportDisplayName() != null) {
			displayName = reportInstanceDTO.getReportDisplayName();
		}
		
		// Builds a link from the current request to this controller plus /download/image, and
		// passes it to the renderer along with the instance.
		String urlString = WebMvcLinkBuilder.linkTo(ReportInstanceController.class).slash("download").slash("image").toString();
		RenderOutput renderOutput = reportCommonHelper.render(reportMediaType, reportInstanceDTO, urlString);
		// HTML is sent from the render result itself. Other formats are sent from the file the
		// renderer wrote, whose name renderOutput reports.
		if (reportMediaType == ReportMediaType.HTML_TYPE) {
			fileDownloader.downloadHtml(displayName.replaceAll("\\s+", "_"), renderOutput, response, false, locale);
		} else {
			fileName = renderOutput.getRenderOutputFileName();
			fileDownloader.download(displayName.replaceAll("\\s+", "_"), fileName, reportMediaType, response, false, locale);
		}
		
	}
	
	public void view(String reportInstanceStr, String format, HttpServletResponse response, Locale locale) {
		ReportMediaType reportMediaType = ReportMediaType.getMediaType(format);
		// Viewing supports only HTML; any other format is logged and rejected before the lookup.
		if (reportMediaType != ReportMediaType.HTML_TYPE) {
			logger.error(logMessageResource.getMessage(locale, LogMessages.XSBInvalidViewTypeException,
					new Object[] { format }));
			throw new XSBInvalidViewTypeException(reportMediaType.name());
		}
		
		ReportInstanceDTO reportInstanceDTO = getReportInstance(reportInstanceStr, locale);
		if(!authorize.byInstance(reportInstanceDTO, Permission.READ)){
			throw new XSBAuthorizationException();
		}
		
		String urlString = WebMvcLinkBuilder.linkTo(ReportInstanceController.class).slash("download").slash("image").toString();
		RenderOutput renderOutput = reportCommonHelper.render(reportMediaType, reportInstanceDTO, urlString);
		// Unlike download, this uses the plain instance name with no whitespace replacement, and
		// passes true where download passes false.
		fileDownloader.downloadHtml(reportInstanceDTO.getName(), renderOutput, response, true, locale);
	}
	
	public List<ReportInstanceDTO> getReportInstances(String filterType,
			XSBFilterWithOp[] xsbFilterWithOps, 
			Sorters sorters, String pageStart, String pageSize) {
		XSBSorter[] xsbSorters = Sorters.convertToXSBSorter(sorters);
		// Null pageStart and pageSize fall back to 0 and 50. The controller always supplies
		// values, and non-numeric input throws NumberFormatException.
		int skip = 0;
		if(pageStart != null){
			skip = Integer.parseInt(pageStart);
		}
		int count = 50;
		if(pageSize != null){
			count = Integer.parseInt(pageSize);
		}
		int numObtained = 0;
		List<ReportInstanceDTO> instances = new ArrayList<ReportInstanceDTO>();
		ReportsService reportsService = this.reportsServiceFactory.getService();
		// Each pass asks the service for pageSize rows from pageStart and keeps only the readable
		// ones. If the page is still short, pageStart advances by the batch size. Example: count
		// 25, with a first batch of 25 of which 5 are unreadable, keeps 20, so the next pass
		// starts at 25.
		while(true){
			List<ReportInstanceDTO> currList = reportsService.listReportInstance(filterType, xsbFilterWithOps, xsbSorters, pageStart, pageSize);
			for(ReportInstanceDTO instance : currList){
				if(!authorize.byInstance(instance, Permission.READ)){
					continue;
				}
				instances.add(instance);
				++numObtained;
				// Leaves the batch as soon as the requested count has been kept.
				if(count >= 0 && numObtained >= count){
					break;
				}
			}
			// A batch smaller than count means no more rows, so the loop ends. A count of zero or
			// below also ends after the first batch.
			if(count > 0 && numObtained < count && currList.size() >= count) {
				skip += currList.size();
				pageStart = String.valueOf(skip);
			}
			else{
				break;
			}
		}
		return instances;
	}

	public ReportInstanceDTO getReportInstance(String reportInstanceStr, Locale locale){
		ReportsService service = this.reportsServiceFactory.getService();
		ReportInstanceDTO reportInstanceDTO = service.readReportInstanceByName(reportInstanceStr);
		// A null from the service becomes a not-found exception naming the requested instance.
		if (null == reportInstanceDTO) {
			throw new XSBReportInstanceNotExistException(reportInstanceStr);
		}
		// Since READ is checked here, every caller of this method has read access confirmed before
		// doing anything else.
		if(!authorize.byInstance(reportInstanceDTO, Permission.READ)){
			throw new XSBAuthorizationException();
		}
		return reportInstanceDTO;
	}

	public void cleanup(Locale locale) {
		// Passes the configured retention days to the common helper's cleanup task.
		reportCommonHelper.reportInstanceCleanupTask(reportInstanceRetentionDay, locale);
	}


	
	
	// helper function for action
	public String actionHandler(String reportInstanceStr, 
			Map<String, Object> inputMap, 
			String action,
			String filterType,
			XSBFilterWithOp[] xsbFilterWithOps,
			String pageStart,
			String pageSize,
			HttpServletResponse response, Locale locale) {
		
		ReportsService service = this.reportsServiceFactory.getService();
		// Reads the instance directly rather than through getReportInstance, then requires READ
		// before starting the action.
		ReportInstanceDTO reportInstanceDTO = service.readReportInstanceByName(reportInstanceStr);
		if(!authorize.byInstance(reportInstanceDTO, Permission.READ)){
			throw new XSBAuthorizationException();
		}
		
		// The common helper starts the action as a task tied to this controller, the caller's
		// session id and an exception translator built from the injected Translator. It returns
		// the task id that the controller reports to the client.
		return reportCommonHelper.actionHandler(ReportInstanceController.class, reportInstanceStr, inputMap, action, filterType, xsbFilterWithOps, pageStart, pageSize, securityHelper.getSessionId(), ExceptionMessageTranslator.from(translator), response, locale);
		
	}
	
}
