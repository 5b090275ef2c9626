/*
 * Serves report instances over HTTP as JSON. A client can list them, fetch one by name, download
 * or view its rendered output, delete it, read the schema, and start actions on it. Each handler
 * is thin: it turns request parameters into filters through the common report helper, and lets
 * ReportInstanceControllerHelper do the lookup, authorization and rendering. Resource assemblers
 * then turn the resulting DTOs into responses. Every GET handler first calls checkLangType, which
 * logs the session's locale. Actions run as tasks and answer 202 with the task id, so the task
 * handler is given this controller's class once injection is done.
 */
package com.melrotra.dp.xsb.api.endeavour.report.reportinstance.controller;

import com.melrotra.dp.xsb.api.commons.base.BaseController;
import com.melrotra.dp.xsb.api.commons.base.Embed;
import com.melrotra.dp.xsb.api.commons.base.Sorters;
import com.melrotra.dp.xsb.api.commons.task.TaskHandler;
import com.melrotra.dp.xsb.api.endeavour.report.commons.helper.ReportCommonHelper;
import com.melrotra.dp.xsb.api.endeavour.report.commons.resource.ReportActionResource;
import com.melrotra.dp.xsb.api.endeavour.report.commons.resource.ReportDataContentResourceAssembler;
import com.melrotra.dp.xsb.api.endeavour.report.commons.schema.ReportDataSchemaResourceAssembler;
import com.melrotra.dp.xsb.api.endeavour.report.reportinstance.resource.ReportInstanceResource;
import com.melrotra.dp.xsb.api.endeavour.report.reportinstance.resource.ReportInstanceResourceAssembler;
import com.melrotra.dp.xsb.api.endeavour.report.reportinstance.resource.ReportInstancesResource;
import com.melrotra.dp.xsb.api.endeavour.report.reportinstance.resource.ReportInstancesResourceAssembler;
import com.melrotra.dp.xsb.api.endeavour.report.reportinstance.schema.ActionSchemaResourceAssembler;
import com.melrotra.dp.xsb.api.endeavour.report.reportinstance.schema.ReportInstanceSchemaResource;
import com.melrotra.dp.xsb.api.endeavour.report.reportinstance.schema.ReportInstanceSchemaResourceAssembler;
import com.melrotra.dp.xsb.commons.XSBFilterWithOp;
import com.melrotra.dp.xsb.commons.context.support.EnumResourceBundleMessageSource;
import com.melrotra.dp.xsb.persistence.dto.ReportInstanceDTO;
import com.melrotra.dp.xsb.service.commons.security.SecurityHelper;

import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.annotation.PostConstruct;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.ResponseStatus;

/**
 * No class-level path is set, so each handler path is matched as written. Every response is
 * declared as UTF-8 JSON, yet the download and view handlers pass the raw servlet response to the
 * helper instead.
 */
@Controller
@RequestMapping(produces = "application/json;charset=UTF-8")
public class ReportInstanceController extends BaseController {
	private final static Logger logger = LoggerFactory.getLogger(ReportInstanceController.class);
	
	/**
	 * Does the lookup, permission checks and rendering behind every endpoint; this controller only
	 * adapts parameters and results.
	 */
	@Autowired
	private ReportInstanceControllerHelper reportInstanceControllerHelper;
	
	@Autowired
	private ReportInstancesResourceAssembler reportInstancesResourceAssembler;
	
	@Autowired
	private ReportInstanceResourceAssembler reportInstanceResourceAssembler;
	
	@Autowired
	private ReportCommonHelper reportCommonHelper;
	
	@Autowired
	private TaskHandler taskHandler;
	
	/**
	 * Supplies the session data that checkLangType logs. It can be swapped through
	 * setSecurityHelper, and checkLangType still works when it is null.
	 */
	@Autowired
	private SecurityHelper securityHelper;
	
	@Autowired
	@Qualifier("logMessageResource")
	private EnumResourceBundleMessageSource logMessageResource;
	
	@Autowired
	private ReportInstanceSchemaResourceAssembler reportInstanceSchemaResourceAssembler;
	
	@Autowired
	private ReportDataContentResourceAssembler reportDataContentResourceAssembler;
	
	@Autowired
	private ReportDataSchemaResourceAssembler reportDataSchemaResourceAssembler;
	
	@Autowired
	private ActionSchemaResourceAssembler actionSchemaResourceAssembler;
	
	/**
	 * Runs once after all fields are injected, so taskHandler is configured with this controller
	 * class before any request reaches reportDataAction.
	 */
	@PostConstruct
	public void setRootUrl() {
		this.taskHandler.setUrls(ReportInstanceController.class);
	}

	
	@RequestMapping(method = { RequestMethod.GET }, value = "/")
	public HttpEntity<ReportInstancesResource> getReportInstances(
			@RequestParam(value = "filterType", required = false) String filterType,
			@RequestParam(value = "filter", required = false) String filter,
			@RequestParam(value = "sort", required = false) Sorters sort,
			@RequestParam(value = "embed", required = false) Embed embed,
			@RequestParam(value = "pageStartIndex", required = false, defaultValue = "0") String pageStart,
			@RequestParam(value = "pageSize", required = false, defaultValue = "25") String pageSize,
			Locale locale) {
		
		this.checkLangType();
		// Parses the raw filterType/filter pair once, so the query and the assembled resource see
		// the same filter array.
		XSBFilterWithOp[] xsbFilterWithOps = reportCommonHelper.convert(filterType, filter);
		// pageStart and pageSize arrive as strings that default to 0 and 25. The helper parses
		// them and may fetch several batches to fill a page, after dropping instances the caller
		// cannot read.
		List<ReportInstanceDTO> reportInstanceDTOs= reportInstanceControllerHelper.getReportInstances(filterType, xsbFilterWithOps, sort, pageStart, pageSize);
        ReportInstancesResource resource = reportInstancesResourceAssembler.toResource(reportInstanceDTOs, filterType, xsbFilterWithOps, sort, pageStart, pageSize, embed, locale);
        return new ResponseEntity<ReportInstancesResource>(resource, HttpStatus.OK);
	}
	
	@RequestMapping(method = { RequestMethod.GET }, value = "/{reportInstanceStr}")
	public HttpEntity<ReportInstanceResource> getReportInstance(@PathVariable String reportInstanceStr,
			@RequestParam(value = "embed", required = false) Embed embed,
			Locale locale) {
		
		this.checkLangType();
		// Throws when the name is unknown or the caller lacks READ, so a missing or forbidden
		// instance gives an error, never a null resource.
		ReportInstanceDTO reportInstanceDTO = reportInstanceControllerHelper.getReportInstance(reportInstanceStr, locale);
        ReportInstanceResource resource = reportInstanceResourceAssembler.toResource(reportInstanceDTO, locale);
        // Embedding runs only when the client named at least one embed; an absent or empty embed
        // returns the plain resource.
        if(embed != null && embed.size() > 0){
        	reportInstanceResourceAssembler.embedResource(resource, embed, reportInstanceDTO);
        }
        return new ResponseEntity<ReportInstanceResource>(resource, HttpStatus.OK);
	}
	
	/**
	 * Returns void and hands the servlet response to the helper, which writes the rendered file
	 * into it.
	 */
	@RequestMapping(method = { RequestMethod.GET }, value = "/{reportInstanceStr}/download/{format}")
	public void reportDownload(@PathVariable String reportInstanceStr,
			@PathVariable String format,
			HttpServletResponse response,
			Locale locale) {
		
		this.checkLangType();
		reportInstanceControllerHelper.download(reportInstanceStr, format, response, locale);
	}
	
	/**
	 * Only the html format is accepted here. The helper rejects any other format before it reads
	 * the instance.
	 */
	@RequestMapping(method = { RequestMethod.GET }, value = "/{reportInstanceStr}/view/{format}")
	public void reportViewHtml(@PathVariable String reportInstanceStr,
			@PathVariable String format,
			HttpServletResponse response,
			Locale locale) {
		
		this.checkLangType();
		reportInstanceControllerHelper.view(reportInstanceStr, format, response, locale);
	}

	/**
	 * This handler does not call checkLangType. The helper requires READ and then DELETE before
	 * removing the instance, and success answers 200 with an empty body.
	 */
	@RequestMapping(method = { RequestMethod.DELETE }, value = "/{reportInstanceStr}")
	@ResponseStatus(HttpStatus.OK)
	@ResponseBody
	public void deleteReportInstance(@PathVariable String reportInstanceStr, Locale locale) {
		reportInstanceControllerHelper.deleteReportInstance(reportInstanceStr, locale);
	}
	
	/**
	 * Spring prefers this literal path over the /{reportInstanceStr} pattern, so a GET on /schema
	 * returns the schema instead of looking up an instance named schema.
	 */
	@RequestMapping(method = {RequestMethod.GET}, value = "/schema")
	public HttpEntity<ReportInstanceSchemaResource> getReportSchema(HttpServletRequest request, Locale locale) {
		
		this.checkLangType();
		ReportInstanceSchemaResource resource = reportInstanceSchemaResourceAssembler.toResource(locale);
		return new ResponseEntity<ReportInstanceSchemaResource>(resource, HttpStatus.OK);
	}
	

	/**
	 * A POST on an instance starts the action named in the query string; the JSON body map carries
	 * that action's input.
	 */
	@RequestMapping(method = { RequestMethod.POST }, value = "/{reportInstanceStr}")
	public HttpEntity<ReportActionResource> reportDataAction(@RequestBody Map<String, Object> inputMap,
			@PathVariable String reportInstanceStr,
			@RequestParam(value = "action", required = true) String action,
			@RequestParam(value = "filterType", required = false) String filterType,
			@RequestParam(value = "filter", required = false) String filter,
			@RequestParam(value = "pageStartIndex", required = false, defaultValue = "0") String pageStart,
			@RequestParam(value = "pageSize", required = false, defaultValue = "" + Integer.MAX_VALUE) String pageSize,
			HttpServletResponse response,
			Locale locale) {
		
		// Here pageSize defaults to Integer.MAX_VALUE rather than 25. Unless the client limits it,
		// the largest int is passed on as the page size.
		XSBFilterWithOp[] xsbFilterWithOps = reportCommonHelper.convert(filterType, filter);
		String taskId = reportInstanceControllerHelper.actionHandler(reportInstanceStr, inputMap, action, filterType, xsbFilterWithOps, pageStart, pageSize, response, locale);
		ReportActionResource resource =  reportCommonHelper.reportActionResourceAssembler(ReportInstanceController.class, "reportInstance", taskId);
		// 202 Accepted tells the client the work continues as a task; the resource built from
		// taskId is how the client follows it.
		return new ResponseEntity<ReportActionResource>(resource, HttpStatus.ACCEPTED);
	}
	
	
	/**
	 * Reads the user's locale and the session id for a debug log line and returns the locale. The
	 * handlers above discard the returned value.
	 */
	public String checkLangType() {
		String langType = null;
		String sessionId = null;
		// Any failure while reading session data is swallowed, so this never stops a request; both
		// values are then logged as null.
		try {
			if ((this.securityHelper != null) && (this.securityHelper.getSessionData()) != null) {
				langType = this.securityHelper.getSessionData().getUserLocale();
				sessionId = this.securityHelper.getSessionId();
			}
		} catch (Exception ex) {
		}
		logger.debug("reportinstanceapi: sessionid=" + sessionId + ", langtype=" + langType);
		return langType;
	}
	
	public SecurityHelper getSecurityHelper () {
		return this.securityHelper;
	}
	
	public void setSecurityHelper(SecurityHelper  value) {
		this.securityHelper = value;
	}
	
	/**
	 * Answers OPTIONS on every path with an empty 200. Access-Control-Expose-Headers lets browser
	 * scripts read the Location header of responses.
	 */
	@RequestMapping(value = "/**", method = RequestMethod.OPTIONS)
	public HttpEntity handleOptionsRequest() {
		HttpHeaders headers = new HttpHeaders();
		headers.add("Access", "GET, HEAD, POST, PUT, OPTIONS");
		headers.add("Access-Control-Expose-Headers", "Location");
		return new ResponseEntity(headers, HttpStatus.OK);
	}

}
