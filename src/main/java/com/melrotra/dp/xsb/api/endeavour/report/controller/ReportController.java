/*
 * Serves the report REST API as a Spring MVC controller. It lists reports and categories,
 * describes the report engine, creates, reads, updates and deletes reports, starts asynchronous
 * report runs, and exposes parameters, cascading parameter values and schemas. Each handler loads
 * data through ReportCommonHelper or ReportControllerHelper and hands it to a resource assembler,
 * which builds the JSON body. Create, update and delete are refused unless a parent report is
 * involved, and each refusal logs a localized message before it throws. The session's user locale
 * is read on most GET requests and overwritten from the report's language type when a single
 * report is fetched.
 */
package com.melrotra.dp.xsb.api.endeavour.report.controller;

import com.mangofactory.swagger.annotations.ApiIgnore;
import com.melrotra.dp.xsb.api.commons.base.BaseController;
import com.melrotra.dp.xsb.api.commons.base.BaseResourceSupport;
import com.melrotra.dp.xsb.api.commons.base.Embed;
import com.melrotra.dp.xsb.api.commons.base.Sorters;
import com.melrotra.dp.xsb.api.commons.exception.ExceptionMessageTranslator;
import com.melrotra.dp.xsb.api.commons.task.TaskHandler;
import com.melrotra.dp.xsb.api.endeavour.report.commons.ReportCommonConstants;
import com.melrotra.dp.xsb.api.endeavour.report.commons.action.FileDownloader;
import com.melrotra.dp.xsb.api.endeavour.report.commons.exception.XSBInvalidActionException;
import com.melrotra.dp.xsb.api.endeavour.report.commons.exception.XSBParentReportNotExistException;
import com.melrotra.dp.xsb.api.endeavour.report.commons.exception.XSBReportInvalidDeleteParentException;
import com.melrotra.dp.xsb.api.endeavour.report.commons.exception.XSBReportInvalidUpdateParentException;
import com.melrotra.dp.xsb.api.endeavour.report.commons.exception.XSBReportParameterNotExistException;
import com.melrotra.dp.xsb.api.endeavour.report.commons.helper.ReportCommonHelper;
import com.melrotra.dp.xsb.api.endeavour.report.commons.resource.ReportActionResource;
import com.melrotra.dp.xsb.api.endeavour.report.commons.resource.ReportActionResourceAssembler;
import com.melrotra.dp.xsb.api.endeavour.report.domain.ReportDO;
import com.melrotra.dp.xsb.api.endeavour.report.messages.LogMessages;
import com.melrotra.dp.xsb.api.endeavour.report.resource.NameValuesResource;
import com.melrotra.dp.xsb.api.endeavour.report.resource.NameValuesResourceAssembler;
import com.melrotra.dp.xsb.api.endeavour.report.resource.ReportEngineResource;
import com.melrotra.dp.xsb.api.endeavour.report.resource.ReportEngineResourceAssembler;
import com.melrotra.dp.xsb.api.endeavour.report.resource.parameter.ReportCascadingParameterResource;
import com.melrotra.dp.xsb.api.endeavour.report.resource.parameter.ReportCascadingParameterResourceAssembler;
import com.melrotra.dp.xsb.api.endeavour.report.resource.parameter.ReportParameterResource;
import com.melrotra.dp.xsb.api.endeavour.report.resource.parameter.ReportParameterResourceAssembler;
import com.melrotra.dp.xsb.api.endeavour.report.resource.parameter.ReportParametersResource;
import com.melrotra.dp.xsb.api.endeavour.report.resource.parameter.ReportParametersResourceAssembler;
import com.melrotra.dp.xsb.api.endeavour.report.resource.report.ReportCategoriesResource;
import com.melrotra.dp.xsb.api.endeavour.report.resource.report.ReportCategoriesResourceAssembler;
import com.melrotra.dp.xsb.api.endeavour.report.resource.report.ReportCategoryResource;
import com.melrotra.dp.xsb.api.endeavour.report.resource.report.ReportCategoryResourceAssembler;
import com.melrotra.dp.xsb.api.endeavour.report.resource.report.ReportResource;
import com.melrotra.dp.xsb.api.endeavour.report.resource.report.ReportResourceAssembler;
import com.melrotra.dp.xsb.api.endeavour.report.resource.report.ReportsResource;
import com.melrotra.dp.xsb.api.endeavour.report.resource.report.ReportsResourceAssembler;
import com.melrotra.dp.xsb.api.endeavour.report.schema.ActionSchemaResourceAssembler;
import com.melrotra.dp.xsb.api.endeavour.report.schema.ReportSchemaResource;
import com.melrotra.dp.xsb.api.endeavour.report.schema.ReportSchemaResourceAssembler;
import com.melrotra.dp.xsb.commons.XSBFilterWithOp;
import com.melrotra.dp.xsb.commons.context.support.EnumResourceBundleMessageSource;
import com.melrotra.dp.xsb.commons.io.XSBExportFileType;
import com.melrotra.dp.xsb.commons.translation.Translator;
import com.melrotra.dp.xsb.reports.dto.ReportDetail;
import com.melrotra.dp.xsb.reports.dto.ReportParameter;
import com.melrotra.dp.xsb.service.commons.security.SecurityHelper;
import com.melrotra.dp.xsb.service.reports.ReportTaskType;
import com.wordnik.swagger.annotations.Api;
import com.wordnik.swagger.annotations.ApiOperation;

import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.annotation.PostConstruct;
import javax.servlet.http.HttpServletRequest;
import javax.validation.Valid;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;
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
 * Every handler produces UTF-8 JSON, and the mappings are relative to the controller's root, which
 * is also the base used for the Location header and the task URLs.
 */
@Controller
@RequestMapping(produces = "application/json;charset=UTF-8")
@Api(value = ReportController.Documentation.TITLE)
public class ReportController extends com.melrotra.dp.xsb.api.commons.base.BaseController
{

    private static final Logger logger = LoggerFactory.getLogger(ReportController.class);

    @Autowired
    private ReportsResourceAssembler reportsResourceAssembler;
    @Autowired
    private ReportResourceAssembler reportResourceAssembler;
    @Autowired
    private ReportParametersResourceAssembler reportParametersResourceAssembler;
    @Autowired
    private ReportParameterResourceAssembler reportParameterResourceAssembler;
    @Autowired
    private ReportCascadingParameterResourceAssembler reportCascadingParameterResourceAssembler;
    @Autowired
    private ReportEngineResourceAssembler reportEngineResourceAssembler;
    @Autowired
    private ReportCategoriesResourceAssembler reportCategoriesResourceAssembler;
    @Autowired
    private ReportCategoryResourceAssembler reportCategoryResourceAssembler;
    @Autowired
    private NameValuesResourceAssembler nameValuesResourceAssembler;
    @Autowired
    private ReportActionResourceAssembler reportActionResourceAssembler;
    /**
     * Does the report-specific work: listing reports and categories, copying request bodies into
     * ReportDetail, and create, update and delete.
     */
    @Autowired
    private ReportControllerHelper reportControllerHelper;
    /**
     * Shared lookups: loading a ReportDetail by id string or number, turning filter strings into
     * XSBFilterWithOp values, finding parameters, and starting the asynchronous run task.
     */
    @Autowired
    private ReportCommonHelper reportCommonHelper;
    /**
     * Receives this controller's class so it can build task URLs, both at startup and again on
     * each run request.
     */
    @Autowired
    private TaskHandler taskHandler;
    @Autowired
    private SecurityHelper securityHelper;
    @Autowired
    private FileDownloader fileDownloader;
    @Autowired
    private Translator translator;

    /**
     * The qualifier picks the named bean that holds the localized log texts written just before
     * each error is thrown.
     */
    @Autowired
    @Qualifier("logMessageResource")
    private EnumResourceBundleMessageSource logMessageResource;

    @Autowired
    private ReportSchemaResourceAssembler reportSchemaResourceAssembler;

    @Autowired
    private ActionSchemaResourceAssembler actionSchemaResourceAssembler;

    /**
     * Holds message keys used as Swagger descriptions. TITLE is a bare key, while each Operations
     * value wraps its key in a marker, so the two forms are resolved differently. Operations is
     * private, but the annotations in this class can still read it because nested members are
     * visible to the outer class.
     */
    public static final class Documentation {
        public static final String TITLE = "API_DOCUMENTATION_OPERATIONS_REPORT_TITLE";

        private static final class Operations
        {
            public static final String FIND_ALL="<$key:API_DOCUMENTATION_OPERATIONS_REPORT_FIND_ALL$>";
            public static final String FIND_ENGINE="<$key:API_DOCUMENTATION_OPERATIONS_REPORT_FIND_ENGINE$>";
            public static final String FIND_CATEGORIES="<$key:API_DOCUMENTATION_OPERATIONS_REPORT_FIND_CATEGORIES$>";
            public static final String FIND_CATEGORY_BY_ID="<$key:API_DOCUMENTATION_OPERATIONS_REPORT_FIND_CATEGORY_BY_ID$>";
            public static final String CREATE="<$key:API_DOCUMENTATION_OPERATIONS_REPORT_CREATE$>";
            public static final String FIND_BY_ID="<$key:API_DOCUMENTATION_OPERATIONS_REPORT_FIND_BY_ID$>";
            public static final String PERFORM_ACTION_ON="<$key:API_DOCUMENTATION_OPERATIONS_REPORT_PERFORM_ACTION_ON$>";
            public static final String UPDATE_BY_ID="<$key:API_DOCUMENTATION_OPERATIONS_REPORT_UPDATE_BY_ID$>";
            public static final String DELETE_BY_ID="<$key:API_DOCUMENTATION_OPERATIONS_REPORT_DELETE_BY_ID$>";
            public static final String FIND_ALL_PARAMETERS_BY_ID="<$key:API_DOCUMENTATION_OPERATIONS_REPORT_FIND_ALL_PARAMETERS_BY_ID$>";
            public static final String FIND_PARAMETER_BY_ID_AND_PARAMETER_ID="<$key:API_DOCUMENTATION_OPERATIONS_REPORT_FIND_PARAMETER_BY_ID_AND_PARAMETER_ID$>";
            public static final String FIND_ALL_CASCADING_PARAMETER_VALUES_BY_ID_AND_PARAMETER_ID="<$key:API_DOCUMENTATION_OPERATIONS_REPORT_FIND_ALL_CASCADING_PARAMETER_VALUES_BY_ID_AND_PARAMETER_ID$>";
        }
    }

    /**
     * Runs once after injection, so the task URLs exist before any request arrives. The run
     * handler repeats the call per request to get the request's host.
     */
    @PostConstruct
    public void setRootUrl() {
        this.taskHandler.setUrls(ReportController.class);
    }

    @ApiOperation(value = Documentation.Operations.FIND_ALL)
    @RequestMapping(method = RequestMethod.GET, value = "/")
    public HttpEntity<ReportsResource> getReports(@RequestParam(value = "filterType", required = false) String filterType,
                                                  @RequestParam(value = "filter", required = false) String filter,
                                                  @RequestParam(value = "sort", required = false) Sorters sort,
                                                  @RequestParam(value = "embed", required = false) Embed embed,
                                                  @RequestParam(value = "pageStartIndex", required = false, defaultValue = "0") String pageStart,
                                                  @RequestParam(value = "pageSize", required = false, defaultValue = "25") String pageSize,
                                                  Locale locale) {
        // The returned language is ignored here, so this call only logs the session's locale.
        this.checkLangType();
        // Parses the raw filter type and filter text. The helper then returns every report
        // unfiltered, and the assembler applies these filters along with sorting, paging and
        // embedding.
        XSBFilterWithOp[] xsbFilterWithOps = reportCommonHelper.convert(filterType, filter);
        List<ReportDetail> reportDetails = reportControllerHelper.getReports();
        ReportsResource resource = null;
            // Paging values arrive as strings and default to "0" and "25", so a request with
            // neither gets the first 25 matches. The raw filterType is passed next to the
            // converted filters.
            resource = reportsResourceAssembler.toResource(reportDetails,
                    filterType, xsbFilterWithOps, sort,
                    pageStart, pageSize, embed, locale);
        return new ResponseEntity<ReportsResource>(resource, HttpStatus.OK);
    }

    @ApiOperation(value = Documentation.Operations.FIND_ENGINE)
    @RequestMapping(method = RequestMethod.GET, value = "/engine")
    public HttpEntity<ReportEngineResource> getReportEngine(Locale locale) {
        this.checkLangType();
        ReportEngineResource resource = reportEngineResourceAssembler.toResource(locale);
        return new ResponseEntity<ReportEngineResource>(resource, HttpStatus.OK);
    }

    @ApiOperation(value = Documentation.Operations.FIND_CATEGORIES)
    @RequestMapping(method = RequestMethod.GET, value = "/categories")
    public HttpEntity<ReportCategoriesResource> getReportCategories(@RequestParam(value = "sort", required = false) Sorters sort,
                                                                    @RequestParam(value = "pageStartIndex", required = false, defaultValue = "0") String pageStart,
                                                                    @RequestParam(value = "pageSize", required = false, defaultValue = "25") String pageSize,
                                                                    Locale locale) {
        this.checkLangType();
        // Each category returned by the helper is completed in place by makeResource before the
        // list assembler sorts and pages the whole list.
        List<ReportCategoryResource> reportCategoriesResource = reportControllerHelper.getCategories();
        for (ReportCategoryResource resource : reportCategoriesResource) {
            reportCategoryResourceAssembler.makeResource(resource);
        }

        ReportCategoriesResource resource = reportCategoriesResourceAssembler.toResource(reportCategoriesResource, sort, pageStart, pageSize);
        return new ResponseEntity<ReportCategoriesResource>(resource, HttpStatus.OK);
    }

    /**
     * This overload shares its Java name with the list handler but maps a single category path,
     * and it completes only that one resource.
     */
    @ApiOperation(value = Documentation.Operations.FIND_CATEGORY_BY_ID)
    @RequestMapping(method = RequestMethod.GET, value = "/categories/{categoryStr}")
    public HttpEntity<ReportCategoryResource> getReportCategories(@PathVariable String categoryStr,
                                                                  Locale locale) {
        this.checkLangType();
        ReportCategoryResource resource = reportControllerHelper.getCategory(categoryStr);
        reportCategoryResourceAssembler.makeResource(resource);
        return new ResponseEntity<ReportCategoryResource>(resource, HttpStatus.OK);
    }

    @ApiOperation(value = Documentation.Operations.CREATE)
    @RequestMapping(method = RequestMethod.POST, value = "/")
    public HttpEntity<ReportResource> createReport(@Valid @RequestBody ReportDO reportDO,
                                                   Locale locale) {
        // A new report must derive from a parent. The id is checked before the parent is looked
        // up, and an empty string stands in for the missing id in both the log text and the
        // exception.
        if(reportDO.getParentId() == null) {
            logger.error(logMessageResource.getMessage(locale, LogMessages.XSBParentReportNotExistException, new Object[]{""}));
            throw new XSBParentReportNotExistException("");
        }
        // The parent's detail is loaded and then overlaid with the request body in CREATE mode, so
        // fields the body leaves out keep the parent's values in the new report.
        ReportDetail reportDetail = reportCommonHelper.getReportDetail(reportDO.getParentId(), locale);
        reportControllerHelper.convertForCreateUpdate(reportDetail,
                reportDO, ReportControllerHelper.CONVERT_TYPE.CREATE, locale);
        // Create the report
        Long id = reportControllerHelper.createReport(reportDetail);
        // Reload the newly created report
        reportDetail = reportCommonHelper.getReportDetail(id, locale);
        ReportResource resource = reportResourceAssembler
                .toResource(reportDetail, true, locale);
        HttpHeaders headers = new HttpHeaders();
        // The Location is the controller root plus the new id. For example, id 42 gives the root
        // URL followed by "/42", and the response status is 201.
        headers.setLocation(WebMvcLinkBuilder.linkTo(com.melrotra.dp.xsb.api.endeavour.report.controller.ReportController.class).slash(id).toUri());
        return new ResponseEntity<ReportResource>(resource, headers, HttpStatus.CREATED);
    }

    @ApiOperation(value = Documentation.Operations.FIND_BY_ID)
    @RequestMapping(method = RequestMethod.GET, value = "/{reportIdStr}")
    public HttpEntity<ReportResource> getReport(@PathVariable String reportIdStr,
                                                @RequestParam(value = "embed", required = false) Embed embed,
                                                Locale locale) {
        this.checkLangType();
        // The report is looked up from the path string as given. The language sync below runs only
        // when the lookup returns a report.
        ReportDetail reportDetail = reportCommonHelper.getReportDetail(reportIdStr, locale);
        if(reportDetail!=null){
            // Copies the report's language type into the session, so later calls to checkLangType
            // in the same session report this language.
            this.updateLangType(reportDetail.getLangType());
        }
        ReportResource resource = reportResourceAssembler
                .toResource(reportDetail, embed, true, locale);
        return new ResponseEntity<ReportResource>(resource, HttpStatus.OK);
    }

    @ApiOperation(value = Documentation.Operations.PERFORM_ACTION_ON)
    @RequestMapping(method = RequestMethod.POST, value = "/{reportIdStr}")
    public HttpEntity<ReportActionResource> reportAction(@RequestBody Map<String, Object> inputMap,
                                                         @PathVariable String reportIdStr,
                                                         @RequestParam(value = "action", required = true) String action,
                                                         Locale locale) {

        // The match ignores case, so "run" and "RUN" both start a run. Any other value is logged
        // with the action and the word "report", then rejected.
        if(action.equalsIgnoreCase("run")) {
            // 202 Accepted is returned because the run goes on in the background, and the body
            // identifies the task rather than holding a result.
            return new ResponseEntity<ReportActionResource>(createRunResource(action, reportIdStr, inputMap, locale), HttpStatus.ACCEPTED);
        } else {
            logger.error(logMessageResource.getMessage(locale, LogMessages.XSBInvalidActionException, new Object[]{action, "report"}));
            throw new XSBInvalidActionException(action, "report");
        }
    }

    private ReportActionResource createRunResource(String action, String reportIdStr,
                                          Map<String, Object> inputMap, Locale locale) {
        // Reads the output format, the store and export flags and the export path from the body.
        // The two flags together select which ReportTaskType the task runs as.
        XSBExportFileType type = ReportCommonHelper.readFormatParamFromRequest(inputMap);
        ReportTaskType taskType = ReportTaskType.getReportRunTaskType(ReportCommonHelper
                .isStoreOption(inputMap), ReportCommonHelper.isExportOption(inputMap));
        String exportPath = ReportCommonHelper.getExportPath(inputMap);
        // The task API's address is taken from this request: outside a request it has no host.
        this.taskHandler.setUrls(ReportController.class);

        // The body's "paramValues" entry is passed on as the parameter map, and if the body has no
        // such key, null is passed instead. The current session id and a translator wrapped for
        // error messages go with the request.
        String taskId = reportCommonHelper.asyncTask(reportIdStr,
                (Map<String, Object>) inputMap.get("paramValues"), ReportController.class,
                securityHelper.getSessionId(),  taskType, type, null,
                null, null, null,
                ExceptionMessageTranslator.from(translator), exportPath, locale);
        // The response is built from the action name and the returned task id, both of which the
        // caller needs in order to follow the run.
        return reportActionResourceAssembler.toResource(ReportController.class, action, taskId);
    }

    @ApiOperation(value = Documentation.Operations.UPDATE_BY_ID)
    @RequestMapping(method = RequestMethod.PUT, value = "/{reportIdStr}")
    public HttpEntity<ReportResource> updateReport(@RequestBody ReportDO reportDO,
                                                   @PathVariable String reportIdStr,
                                                   Locale locale) {

        ReportDetail reportDetail = reportCommonHelper.getReportDetail(reportIdStr, locale);
        // Only reports that have a parent may be changed. A report without a parent id is refused,
        // and the id string is logged and used in the exception.
        if(reportDetail.getReportParentId() == null) {
            logger.error(logMessageResource.getMessage(locale, LogMessages.XSBReportInvalidUpdateParentException, new Object[]{reportIdStr}));
            throw new XSBReportInvalidUpdateParentException(reportIdStr);
        }

        // The body is merged onto the stored detail in UPDATE mode before saving. The result is
        // then reloaded by its numeric id so the response shows what was stored.
        reportControllerHelper.convertForCreateUpdate(reportDetail,
                reportDO, ReportControllerHelper.CONVERT_TYPE.UPDATE, locale);
        reportControllerHelper.updateReport(reportDetail);
        reportDetail = reportCommonHelper.getReportDetail(reportDetail.getId(), locale, false);
        ReportResource resource = reportResourceAssembler.toResource(reportDetail, true, locale);
        return new ResponseEntity<ReportResource>(resource, HttpStatus.OK);
    }

    @ApiOperation(value = Documentation.Operations.DELETE_BY_ID)
    @RequestMapping(method = RequestMethod.DELETE, value = "/{reportIdStr}")
    @ResponseStatus(HttpStatus.NO_CONTENT)
    @ResponseBody
    public void deleteReport(@PathVariable String reportIdStr,
                             Locale locale) {
        // The id is parsed before any lookup, so a non-numeric value such as "abc" fails with
        // NumberFormatException before the report is read.
        long reportId = Long.parseLong(reportIdStr);
        ReportDetail reportDetail = reportCommonHelper.getReportDetail(reportIdStr, locale);
        // Deletion follows the same rule as update: a report with no parent id is refused. A
        // successful delete returns 204 with no body.
        if(reportDetail.getReportParentId() == null) {
            logger.error(logMessageResource.getMessage(locale, LogMessages.XSBReportInvalidDeleteParentException, new Object[]{reportIdStr}));
            throw new XSBReportInvalidDeleteParentException(reportIdStr);
        }
        reportControllerHelper.deleteReport(reportId);
    }

    @ApiOperation(value = Documentation.Operations.FIND_ALL_PARAMETERS_BY_ID)
    @RequestMapping(method = RequestMethod.GET, value = "/{reportIdStr}/parameter")
    public HttpEntity<ReportParametersResource> getReportParameters(@PathVariable String reportIdStr, Locale locale) {

        // The assembler loads the report's parameters itself from the id string, so this handler
        // does no lookup of its own.
        ReportParametersResource resource = reportParametersResourceAssembler
                .toResource(reportIdStr, locale);
        return new ResponseEntity<ReportParametersResource>(resource, HttpStatus.OK);
    }

    @ApiOperation(value = Documentation.Operations.FIND_PARAMETER_BY_ID_AND_PARAMETER_ID)
    @RequestMapping(method = RequestMethod.GET, value = "/{reportIdStr}/parameter/{parameterStr}")
    public HttpEntity<BaseResourceSupport> getReportParameter(@PathVariable String reportIdStr,
                                                              @PathVariable String parameterStr,
                                                              Locale locale) {
        ReportDetail reportDetail = reportCommonHelper.getReportDetail(reportIdStr, locale);
        // A derived report reads its parameters from its parent, which is reloaded by number. The
        // assemblers below still receive the requested id, not the parent's.
        if(reportDetail.getReportParentId() != null) {
            reportDetail = reportCommonHelper.getReportDetail(reportDetail.getReportParentId(), locale, false);
        }
        // A group name can be read from the path segment only for the cascading form. When there
        // is one, the request is answered from the report's cascading parameters, narrowed to that
        // group and parameter.
        String groupName = ReportCommonConstants.getGroupNameFromInput(parameterStr);
        if(groupName != null) {
            String cascadingParameter = ReportCommonConstants.getCascadingParameterNameFromInput(parameterStr);
            List<ReportParameter> cascadingParameters =
                    reportCommonHelper.filterCascadingParameter(reportCommonHelper.getAllParameters(reportDetail));
            ReportCascadingParameterResource resource = reportCascadingParameterResourceAssembler.toResource(
                    reportIdStr, cascadingParameters, groupName, cascadingParameter, locale);
            return new ResponseEntity<BaseResourceSupport>(resource, HttpStatus.OK);
        }
        // Otherwise a plain parameter lookup is done. A miss falls through to the error below,
        // which reports both the parameter string and the report id.
        ReportParameter parameterFound = reportCommonHelper.findReportParameter(reportDetail, parameterStr);
        if(parameterFound != null) {
            ReportParameterResource resource = reportParameterResourceAssembler.toResource(reportIdStr, parameterFound);
            return new ResponseEntity<BaseResourceSupport>(resource, HttpStatus.OK);
        }

        logger.error(logMessageResource.getMessage(locale, LogMessages.XSBReportParameterNotExistException,
                new Object[]{parameterStr, reportIdStr }));
        throw new XSBReportParameterNotExistException(parameterStr, reportIdStr);
    }

    @ApiOperation(value = Documentation.Operations.FIND_ALL_CASCADING_PARAMETER_VALUES_BY_ID_AND_PARAMETER_ID)
    @RequestMapping(method = RequestMethod.GET, value = "/{reportIdStr}/parameter/{parameterStr}/values")
    public HttpEntity<NameValuesResource> getReportCascadingParameterValues(@PathVariable String reportIdStr,
                                                                            @PathVariable String parameterStr,
                                                                            @RequestParam(value = "id", required = false) String id,
                                                                            Locale locale) {
        NameValuesResource resource = null;

        ReportDetail reportDetail = reportCommonHelper.getReportDetail(reportIdStr, locale);
        // The optional id query value goes to the assembler unchanged together with the loaded
        // report. The assembler builds the name and value list for the cascading parameter.
        resource = nameValuesResourceAssembler.toResource(reportIdStr, reportDetail, parameterStr, id,  locale);
        return new ResponseEntity<NameValuesResource>(resource, HttpStatus.OK);
    }

    /**
     * Hidden from the Swagger docs. Action "run", in any case, returns the input schema for a run,
     * built from the report and its parameter list, while a missing or different action returns
     * the report's own schema.
     */
    @ApiIgnore
    @RequestMapping(method = RequestMethod.GET, value = "/{reportIdStr}/schema")
    public HttpEntity<ReportSchemaResource> getReportSchema(@PathVariable String reportIdStr,
                                                            @RequestParam(value = "action", required = false) String action,
                                                            HttpServletRequest request, Locale locale) {
        ReportSchemaResource resource = null;
        ReportDetail reportDetail = reportCommonHelper.getReportDetail(reportIdStr, locale);
        // The null check comes first because action is optional, and calling equalsIgnoreCase on a
        // missing value would throw.
        if(null != action && action.equalsIgnoreCase("run")) {
            resource = actionSchemaResourceAssembler.toResource(reportDetail,
                    reportParametersResourceAssembler.toResource(reportIdStr, locale).getReportParameters(), locale);
        }
        else {
            resource = reportSchemaResourceAssembler.toResource(reportDetail, locale);
        }

        return new ResponseEntity<ReportSchemaResource>(resource, HttpStatus.OK);
    }

  /**
   * Returns the user locale stored in the session, or null when there is no helper or session
   * data. Any exception is caught, so this never fails a request. Either way it logs the session
   * id and language at debug level.
   */
  public String checkLangType() {
     String langType = null;
     String sessionId = null;
     try {
        if ((securityHelper != null) && (securityHelper.getSessionData() != null)) {
           langType = securityHelper.getSessionData().getUserLocale();
           sessionId = securityHelper.getSessionId();
        }
     } catch (Exception ex) {

     }
     logger.debug("reportapi: sessionid=" + sessionId + ", langtype=" + langType);
     return langType;
  }

  public SecurityHelper getSecurityHelper() {
     return securityHelper;
  }

  /**
   * Replaces the injected helper. Both language methods treat a null helper as having no session.
   */
  public void setSecurityHelper(SecurityHelper securityHelper) {
     this.securityHelper = securityHelper;
  }

  /**
   * Writes the language into the session only when the language, the helper and the session data
   * are all present. Exceptions are caught here too, and the debug line is written even when
   * nothing was written, with a null session id in that case.
   */
  public void updateLangType(String langType) {
     String sessionId = null;
     try {
        if ((langType!= null) && (securityHelper != null) && (securityHelper.getSessionData() != null)) {
           securityHelper.getSessionData().setUserLocale(langType);
           sessionId = securityHelper.getSessionId();
        }
     } catch (Exception ex) {

     }
     logger.debug("reportapi: sessionid=" + sessionId + ", updated langtype=" + langType);
  }

    /**
     * Answers OPTIONS for every path under the controller. It lists the allowed methods and
     * exposes the Location header, so browser scripts on other origins can read the URL returned
     * by create.
     */
    @ApiIgnore
    @RequestMapping(value = "/**", method = RequestMethod.OPTIONS)
    public HttpEntity handleOptionsRequest() {
        HttpHeaders headers = new HttpHeaders();
        headers.add("Access", "GET, HEAD, POST, PUT, OPTIONS");
        headers.add("Access-Control-Expose-Headers", "Location");
        return new ResponseEntity<Object>(headers, HttpStatus.OK);
    }
}
