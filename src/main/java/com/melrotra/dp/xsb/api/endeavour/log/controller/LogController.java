/*
 * Serves REST endpoints for job, access and audit log records: it creates entries, reads single
 * records or filtered pages, deletes a job session's logs and streams downloads. Most handlers
 * take a LogService from the factory and bind it to the caller's session id before any call on it.
 * Filter strings are deserialized into XSBFilterWithOp arrays, and the injected LogRetriever turns
 * them into LogQueryCriteria. Audit queries are first narrowed to the users the caller may see,
 * and a null criteria there means an empty result rather than an error. Diagnostic downloads build
 * a context and hand a ZipLogBundleWriter over the response stream to a collector task. They block
 * until that task completes, close the stream and only then set the status.
 */
package com.melrotra.dp.xsb.api.endeavour.log.controller;

import com.melrotra.dp.xsb.log.collect.LogCollectionTask;
import com.melrotra.dp.xsb.log.collect.audit.strategy.AuditCollectionStrategy;
import com.melrotra.dp.xsb.log.collect.audit.strategy.AuditCollectionStrategyFactory;
import com.melrotra.dp.xsb.log.collect.bundle.zip.ZipLogBundleWriter;
import com.melrotra.dp.xsb.log.collect.event.DoNothingPublishableEventStream;
import com.melrotra.dp.xsb.log.collect.job.JobContext;
import com.melrotra.dp.xsb.log.collect.job.JobLogCollector;
import com.melrotra.dp.xsb.log.collect.job.JobLogCollectorFactory;
import com.melrotra.dp.xsb.log.collect.system.SystemContext;
import com.melrotra.dp.xsb.log.collect.system.SystemLogCollector;
import com.melrotra.dp.xsb.log.collect.system.SystemLogCollectorFactory;
import com.mangofactory.swagger.annotations.ApiIgnore;
import com.melrotra.dp.xsb.api.commons.base.BaseController;
import com.melrotra.dp.xsb.api.commons.base.Sorters;
import com.melrotra.dp.xsb.api.commons.file.FileMediaType;
import com.melrotra.dp.xsb.api.commons.file.XSBFileTypeNotSupportedException;
import com.melrotra.dp.xsb.api.endeavour.log.domain.AuditLogCollector;
import com.melrotra.dp.xsb.api.endeavour.log.domain.Log;
import com.melrotra.dp.xsb.api.endeavour.log.domain.LogCollectionException;
import com.melrotra.dp.xsb.api.endeavour.log.domain.LogDownloader;
import com.melrotra.dp.xsb.api.endeavour.log.domain.LogMissingNameOrTypeOrCategoryException;
import com.melrotra.dp.xsb.api.endeavour.log.domain.LogRbac;
import com.melrotra.dp.xsb.api.endeavour.log.domain.LogRecordDoesNotExistException;
import com.melrotra.dp.xsb.api.endeavour.log.resource.AuditLogDetailResource;
import com.melrotra.dp.xsb.api.endeavour.log.resource.AuditLogDetailResourceAssembler;
import com.melrotra.dp.xsb.api.endeavour.log.resource.AuditLogResource;
import com.melrotra.dp.xsb.api.endeavour.log.resource.AuditLogResourceAssembler;
import com.melrotra.dp.xsb.api.endeavour.log.resource.LogDetailResource;
import com.melrotra.dp.xsb.api.endeavour.log.resource.LogDetailResourceAssembler;
import com.melrotra.dp.xsb.api.endeavour.log.resource.LogsResource;
import com.melrotra.dp.xsb.api.endeavour.log.resource.LogsResourceAssembler;
import com.melrotra.dp.xsb.commons.UserContext;
import com.melrotra.dp.xsb.commons.XSBFilterWithOp;
import com.melrotra.dp.xsb.commons.XSBFilters;
import com.melrotra.dp.xsb.commons.translation.Translator;
import com.melrotra.dp.xsb.persistence.dao.JobsessionDAO;
import com.melrotra.dp.xsb.persistence.dao.XSBRecordDoesNotExistException;
import com.melrotra.dp.xsb.persistence.dto.JobsessionDTO;
import com.melrotra.dp.xsb.persistence.dto.LogDTO;
import com.melrotra.dp.xsb.persistence.dto.LogQueryCriteria;
import com.melrotra.dp.xsb.service.commons.security.SecurityHelper;
import com.melrotra.dp.xsb.service.log.LogService;
import com.melrotra.dp.xsb.service.log.LogServiceFactory;
import com.wordnik.swagger.annotations.Api;
import com.wordnik.swagger.annotations.ApiOperation;
import com.wordnik.swagger.annotations.ApiResponse;
import com.wordnik.swagger.annotations.ApiResponses;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.ResponseStatus;

/**
 * Spring MVC controller; each handler below maps a path under this controller's base mapping and,
 * except the OPTIONS handler and the permission probe, works through a session-bound LogService.
 */
@Controller
@Api("API_DOCUMENTATION_OPERATIONS_LOG_TITLE")
public class LogController extends BaseController {

    /**
     * Optional request parameter naming the session id used for diagnostic collection;
     * findSessionId falls back to the caller's own session id when it is absent.
     */
    private static final String DIAGNOSTIC_SESSION_ID_QUERY_PARAM_KEY = "esessionid";
    /**
     * Optional request parameter whose value findLanguage normalizes, so that "en-us" becomes
     * "EN_US"; the session's user locale is used when it is absent.
     */
    private static final String LOG_DOWNLOAD_PARAMS_LOCALE_KEY = "locale";
    private static final Logger logger = LoggerFactory.getLogger(LogController.class);
    private static final String LOGTYPE_AUDIT = "audit";
    private static final String LOGTYPE_SYSTEM = "system";
    /**
     * Keys written into the params map by the job diagnostic download so that later steps read the
     * job window from it.
     */
    private static final String STARTTIME = "startTime";
    private static final String ENDTIME = "endTime";
    /**
     * Read from filter entries in getJobNameFromFilter and from request params in downloadJobLogs,
     * and rewritten in params during the job diagnostic download.
     */
    private static final String JOBSESSIONID = "jobsessionId";
    private static final String JOBNAME = "jobName";
    /**
     * Message key looked up for the job zip file name prefix; the key itself becomes the file name
     * prefix when the lookup returns null.
     */
    private static final String JOBLOGNAMEPREFIX = "JOB_LOG_DOWNLOAD_FILENAME_PREFIX";
    /**
     * Maps request bodies to LogDTO and LogDTO back to detail resources for the job and access
     * endpoints.
     */
    @Autowired
    private LogDetailResourceAssembler logDetailResourceAssembler;

    @Autowired
    private LogsResourceAssembler logsResourceAssembler;

    @Autowired
    private AuditLogResourceAssembler auditLogResourceAssembler;

    @Autowired
    private AuditLogDetailResourceAssembler auditLogDetailResourceAssembler;

    @Autowired
    private LogServiceFactory logSvcFactory;

    @Autowired
    private SecurityHelper securityHelper;

    /**
     * Permission checks either by area and action ("system"/"audit" with "log.view") or per job
     * session with a LogRbac.Permission.
     */
    @Autowired
    private LogRbac logRbac;

    /**
     * May be null; getJobNameFromFilter then skips the job-name lookup instead of failing.
     */
    @Autowired
    private JobsessionDAO jobsessionDAO;
    /**
     * Builds LogQueryCriteria from filters, sort and params, and restricts audit filters to the
     * users the caller may see.
     */
    @Autowired
    private LogRetriever helper;

    @Autowired
    private Translator translator;

    /**
     * The collector factories receive an event stream at creation; the download handlers pass a
     * do-nothing stream, so no collection events are published.
     */
    @Autowired
    private SystemLogCollectorFactory systemLogCollectorFactory;

    @Autowired
    private JobLogCollectorFactory jobLogCollectorFactory;

    /**
     * Yields the CSV or ZIP writing strategy for audit downloads in a given language.
     */
    @Autowired
    private AuditCollectionStrategyFactory auditStrategies;

    /**
     * Accessor pair for the job session DAO that getJobNameFromFilter and the job diagnostic
     * download read.
     */
    public JobsessionDAO getSessionDAO() {
        return jobsessionDAO;
    }

    public void setSessionDAO(JobsessionDAO jobsessionDAO) {
        this.jobsessionDAO = jobsessionDAO;
    }

    public LogController() {
    }

    /**
     * Replaces the factory that supplies a LogService to the handlers.
     */
    public void setLogServiceFactory(LogServiceFactory logSvcFactory) {
        this.logSvcFactory = logSvcFactory;
    }

    /**
     * POST 
     *
     */
    @ApiIgnore
    @RequestMapping(method = RequestMethod.POST, value = "/job")
    public HttpEntity<LogDetailResource> addJobLog(@RequestBody Log log) {
        // The service is tied to the caller's session before it is used to store or read anything.
        LogService logService = logSvcFactory.getService();
        logService.setSessionIdentifier(securityHelper.getSessionId());

        // Id and UUID from the request body are cleared and the log time is set on the server, so
        // that the stored record's identity and timestamp never come from the client.
        LogDTO logDTO = logDetailResourceAssembler.toDTO(log);
        logDTO.setId(null);
        logDTO.setUUID(null);
        logDTO.setLogTime(new Date());

        // Checked after mapping, so a field that the assembler leaves null is rejected even if the
        // body sent something for it.
        if (logDTO.getName() == null || logDTO.getType() == null || logDTO.getCategory() == null) {
            throw new LogMissingNameOrTypeOrCategoryException();
        } else {
            // The record is re-read by the returned id so that the response, and the UUID in the
            // Location path, reflect what was stored.
            Object id = logService.addJobLog(logDTO);
            logDTO = logService.getJobLog(id);
            String path = "job" + "/" + logDTO.getUUID();

            // and build the HTTP headers
            HttpHeaders headers = new HttpHeaders();
            // Location becomes the controller's base URI plus "job/<uuid>"; the body carries the
            // stored record with status 201.
            headers.setLocation(WebMvcLinkBuilder.linkTo(LogController.class).slash(path).toUri());

            // return the HTTP entity
            return new ResponseEntity<LogDetailResource>(logDetailResourceAssembler.toResource(logDTO), headers, HttpStatus.CREATED);
        }
    }

    /**
     * POST 
     *
     */
    @ApiIgnore
    @RequestMapping(method = RequestMethod.POST, value = "/access")
    public HttpEntity<LogDetailResource> addAccessLog(@RequestBody Log log) {
        LogService logService = logSvcFactory.getService();
        logService.setSessionIdentifier(securityHelper.getSessionId());

        // Same flow as addJobLog but against the access log store, with Location ending in
        // "access/<uuid>".
        LogDTO logDTO = logDetailResourceAssembler.toDTO(log);
        logDTO.setId(null);
        logDTO.setUUID(null);
        logDTO.setLogTime(new Date());

        if (logDTO.getName() == null || logDTO.getType() == null || logDTO.getCategory() == null) {
            throw new LogMissingNameOrTypeOrCategoryException();
        } else {
            Object id = logService.addAccessLog(logDTO);
            logDTO = logService.getAccessLog(id);
            String path = "access" + "/" + logDTO.getUUID();

            // and build the HTTP headers
            HttpHeaders headers = new HttpHeaders();
            headers.setLocation(WebMvcLinkBuilder.linkTo(LogController.class).slash(path).toUri());

            // return the HTTP entity
            return new ResponseEntity<LogDetailResource>(logDetailResourceAssembler.toResource(logDTO), headers, HttpStatus.CREATED);
        }
    }

    /**
     * GET 
     *
     */
    @ApiIgnore
    @RequestMapping(method = RequestMethod.GET, value = "/job/{logId}")
    public HttpEntity<LogDetailResource> getJobLog(@PathVariable String logId) {
        LogService logService = logSvcFactory.getService();
        logService.setSessionIdentifier(securityHelper.getSessionId());

        // A missing record is rethrown as LogRecordDoesNotExistException carrying the requested id
        // as its message parameter.
        try {
            LogDTO logDTO = logService.getJobLog(logId);
            return new ResponseEntity<LogDetailResource>(logDetailResourceAssembler.toResource(logDTO), HttpStatus.OK);
        } catch (XSBRecordDoesNotExistException e) {
            LogRecordDoesNotExistException ex = new LogRecordDoesNotExistException(null, e);
            ex.setParams(new String[] { logId });
            throw ex;
        }
    }

    /**
     * GET 
     *
     */
    @ApiIgnore
    @RequestMapping(method = RequestMethod.GET, value = "/access/{logId}")
    public HttpEntity<LogDetailResource> getAccessLog(@PathVariable String logId) {
        LogService logService = logSvcFactory.getService();
        logService.setSessionIdentifier(securityHelper.getSessionId());

        // Same lookup and not-found translation as getJobLog, against the access log store.
        try {
            LogDTO logDTO = logService.getAccessLog(logId);
            return new ResponseEntity<LogDetailResource>(logDetailResourceAssembler.toResource(logDTO), HttpStatus.OK);
        } catch (XSBRecordDoesNotExistException e) {
            LogRecordDoesNotExistException ex = new LogRecordDoesNotExistException(null, e);
            ex.setParams(new String[] { logId });
            throw ex;
        }
    }

    /**
     * GET 
     *
     */
    @ApiOperation(value = Documentation.Operations.FIND_ALL_JOB_LOGS, notes = Documentation.Operations.Notes.FIND_ALL_JOB_LOGS)
    @ApiResponses(value = {
            @ApiResponse(code = 200, message = Documentation.Operations.Responses.OK, response = LogsResource.class),
            @ApiResponse(code = 401, message = Documentation.Operations.Responses.UNAUTHORIZED) })
    @RequestMapping(method = RequestMethod.GET, value = "/job")
    public HttpEntity<LogsResource> getJobLogs(
            @RequestHeader HttpHeaders headers,
            @RequestParam(value = "filter", required = false) String filters,
            @RequestParam(value = "sort", required = false) Sorters sort,
            @ApiIgnore @RequestParam(required = false) Map<String, Object> params) {

        LogService logService = logSvcFactory.getService();
        logService.setSessionIdentifier(securityHelper.getSessionId());

        // An absent filter yields a null array, which is still wrapped in XSBFilters so the
        // retriever always gets a filters object.
        XSBFilterWithOp[] filterList = null;
        if (filters != null) {
            filterList = XSBFilterWithOp.deSerialize(filters);
        }
        // The user's locale from the session data is handed to the retriever as the language for
        // the criteria.
        String langType = securityHelper.getSessionData().getUserLocale();
        // The boolean pair is true,false here and in the other job-log paths, and false,true in
        // the access and audit paths; the same pair is passed to the assembler.
        LogQueryCriteria logQueryCriteria = helper.getLogQueryCriteria(new XSBFilters(filterList),
                sort, params, true, false, langType);
        LogsResource logResource = logsResourceAssembler.toResource(logService, logQueryCriteria, true, false, params);

        return new ResponseEntity<LogsResource>(logResource, HttpStatus.OK);
    }

    /**
     * GET 
     *
     */
    @ApiIgnore
    @RequestMapping(method = RequestMethod.GET, value = "/job/download/{format}")
    public void downloadJobLogs(
            @RequestParam(value = "filter", required = false) String filters,
            @RequestParam(value = "sort", required = false) Sorters sort,
            @RequestParam(required = false) Map<String, Object> params,
            @PathVariable String format,
            Locale locale,
            HttpServletResponse response) {

        LogService logService = logSvcFactory.getService();
        logService.setSessionIdentifier(securityHelper.getSessionId());

        XSBFilterWithOp[] filterList = null;
        if (filters != null) {
            filterList = XSBFilterWithOp.deSerialize(filters);
        }

        String langType = securityHelper.getSessionData().getUserLocale();
        // Unlike getJobLogs, the criteria also get the job name resolved from a jobsessionId
        // filter, which is null when no such filter exists or the lookup fails.
        LogQueryCriteria logQueryCriteria = helper.getLogQueryCriteriaByJobName(new XSBFilters(filterList),
                sort, params, true, false, getJobNameFromFilter(filterList), langType);
        // include debug-level entries in the downloaded file
        logQueryCriteria.setDebugLevel(1);

        // get logs
        LogDownloader downloader = new LogDownloader(logService, logQueryCriteria, locale, langType, translator);

        // The file name is derived from the jobsessionId request parameter, which is read as a
        // String.
        String filename = downloader.createFilename((String) params.get(JOBSESSIONID));

        // start the download
        downloader.download(format, filename, response, true);
    }

    /*
     * Get the Job Name from the filters
     */
    private String getJobNameFromFilter(XSBFilterWithOp[] filterList) {
        // No filters means no job session and therefore no job name.
        if (filterList == null) {
            return null;
        }
        String jobName = null;
        String jobsessionIdStr = null;
        Long jobsessionId = null;
        // Every entry is scanned, so if jobsessionId appears more than once the last non-null
        // value wins; the value must be a String or the cast fails.
        for (XSBFilterWithOp f : filterList) {
            Object value = f.getValue();
            if (f.getProperty() != null && f.getValue() != null && f.getProperty().equals(JOBSESSIONID)) {
                jobsessionIdStr = (String) value;
            } // end if

        } // end for

        // The filter value is parsed and looked up; for "1234" the session with id 1234 is fetched
        // and its job name returned. A non-numeric value or any failure during the lookup leaves
        // the result null.
        if (jobsessionDAO != null && jobsessionIdStr != null) {
            try {
                jobsessionId = Long.parseLong(jobsessionIdStr);
                JobsessionDTO session = jobsessionDAO.getJobsession(jobsessionId);
                jobName = session.getJobName();
            } catch (Exception ex) {
                // eat below exception

            }

        }

        return jobName;
    }

    /**
     * GET 
     *
     */
    @ApiIgnore
    @RequestMapping(method = RequestMethod.GET, value = "/access")
    public HttpEntity<LogsResource> getAccessLogs(
            @RequestParam(value = "filter", required = false) String filters,
            @RequestParam(value = "sort", required = false) Sorters sort,
            @RequestParam(required = false) Map<String, Object> params) {

        LogService logService = logSvcFactory.getService();
        logService.setSessionIdentifier(securityHelper.getSessionId());

        XSBFilterWithOp[] filterList = null;
        if (filters != null) {
            filterList = XSBFilterWithOp.deSerialize(filters);
        }
        // Access logs are queried with the access flag pair and no language, and the filters go to
        // the retriever as given.
        LogQueryCriteria logQueryCriteria = helper.getLogQueryCriteria(new XSBFilters(filterList),
                sort,
                params,
                false,
                true,
                null);
        LogsResource logResource = logsResourceAssembler.toResource(logService, logQueryCriteria, false, true, params);

        return new ResponseEntity<LogsResource>(logResource, HttpStatus.OK);
    }

    /**
     * GET 
     *
     */
    @ApiIgnore
    @RequestMapping(method = RequestMethod.GET, value = "/audit/download/{format}")
    public void downloadAccessLogs(
            @RequestParam(value = "filter", required = false) String filters,
            @RequestParam(value = "sort", required = false) Sorters sort,
            @RequestParam(required = false) Map<String, Object> params,
            @PathVariable String format,
            Locale locale,
            HttpServletResponse response) {
        // Permission on audit log viewing is checked before any criteria are built or data is
        // read.
        logRbac.assertPermission("audit", "log.view");

        LogService logService = logSvcFactory.getService();
        // Binds the session and builds restricted audit criteria; a null result means the caller
        // has nothing visible, and an empty file is written.
        LogQueryCriteria logQueryCriteria = criteria(filters, sort, params, logService);
        String language = securityHelper.getSessionData().getUserLocale();
        // The {format} path segment selects the media type used both for the strategy and for the
        // empty file.
        FileMediaType mediaType = FileMediaType.getMediaType(format);

        AuditLogCollector collector = new AuditLogCollector(locale, language, logService);
        if (logQueryCriteria != null) {
            // The strategy is chosen only when there is data, so an unsupported format throws here
            // but not on the empty path.
            AuditCollectionStrategy strategy = strategy(mediaType, language);
            collector.collect(mediaType, response, strategy, logQueryCriteria);
        } else {
            collector.collectEmpty(mediaType, response);
        }
    }

    /**
     * Shared by the audit download; a null filter string selects role-based default filters
     * instead of parsed ones.
     */
    private LogQueryCriteria criteria(String filters, Sorters sort, Map<String, Object> params, LogService logService) {
        UserContext currentUser = securityHelper.getCurrentUser();
        String sessionId = securityHelper.getSessionId();
        logService.setSessionIdentifier(sessionId);

        LogQueryCriteria logQueryCriteria = null;
        if (filters != null) {
            logQueryCriteria = this.generateAuditLogLogQueryCriteria(filters, sort, params, sessionId, currentUser);
        } else {
            logQueryCriteria = this.generateAuditLogLogQueryCriteria(null, sort, params, sessionId, currentUser);
        }
        return logQueryCriteria;
    }

    /**
     * Only CSV and ZIP have strategies; any other media type throws
     * XSBFileTypeNotSupportedException.
     */
    private AuditCollectionStrategy strategy(FileMediaType type, String langType) {
        if (type.equals(FileMediaType.CSV_TYPE)) {
            return auditStrategies.csv(langType);
        } else if (type.equals(FileMediaType.ZIP_TYPE)) {
            return auditStrategies.zip(langType);
        }
        throw new XSBFileTypeNotSupportedException();
    }

    /**
     * GET 
     *
     */
    @ApiIgnore
    @RequestMapping(method = RequestMethod.GET, value = "/audit")
    public ResponseEntity<AuditLogResource> getAuditLog(
            @RequestParam(value = "filter", required = false) String filters,
            @RequestParam(value = "sort", required = false) Sorters sort,
            @RequestParam(required = false) Map<String, Object> params,
            HttpServletResponse response) {

        // Same criteria building as the audit download, but the result is rendered as a paged
        // resource using the user's current locale.
        logRbac.assertPermission("audit", "log.view");
        LogQueryCriteria logQueryCriteria = null;
        AuditLogResource auditLogResource = null;
        LogService logService = logSvcFactory.getService();
        String sessionId = securityHelper.getSessionId();
        String locale = securityHelper.getCurrentUserLocale();
        logService.setSessionIdentifier(sessionId);
        UserContext currentUser = securityHelper.getCurrentUser();

        if (filters != null) {
            logQueryCriteria = this.generateAuditLogLogQueryCriteria(filters, sort, params, sessionId, currentUser);
        } else {
            logQueryCriteria = this.generateAuditLogLogQueryCriteria(null, sort, params, sessionId, currentUser);
        }

        // A null criteria still answers 200, with an empty resource rather than an error.
        if (logQueryCriteria != null) {
            auditLogResource = auditLogResourceAssembler.toResource(logService, logQueryCriteria, locale, params);
        } else {
            auditLogResource = auditLogResourceAssembler.toEmptyResource();
        }

        return new ResponseEntity<AuditLogResource>(auditLogResource, HttpStatus.OK);
    }

    /**
     * GET 
     *
     */
    @ApiIgnore
    @RequestMapping(method = RequestMethod.GET, value = "/audit/{auditLogId}")
    public HttpEntity<AuditLogDetailResource> getAuditLogById(@PathVariable String auditLogId) {
        logRbac.assertPermission("audit", "log.view");
        LogService logService = logSvcFactory.getService();
        logService.setSessionIdentifier(securityHelper.getSessionId());

        try {
            // Audit records are read through the access log lookup and rendered with the audit
            // detail assembler.
            LogDTO logDTO = logService.getAccessLog(auditLogId);
            return new ResponseEntity<AuditLogDetailResource>(auditLogDetailResourceAssembler.toResource(logDTO), HttpStatus.OK);
        } catch (XSBRecordDoesNotExistException e) {
            LogRecordDoesNotExistException ex = new LogRecordDoesNotExistException(null, e);
            ex.setParams(new String[] { auditLogId });
            throw ex;
        }
    }

    /**
     * GET 
     *
     */

    @ApiIgnore
    @RequestMapping(method = RequestMethod.GET, value = "/download/diagnostics", params = { "viewcheck" })
    public HttpEntity<JSONObject> downloadLogsPermissionCheck() {
        // Reports both view permissions as booleans without throwing; the "viewcheck" parameter
        // routes requests here instead of to the diagnostics download on the same path.
        JSONObject response = new JSONObject();

        response.put("system", logRbac.hasPermission("system", "log.view"));
        response.put("audit", logRbac.hasPermission("audit", "log.view"));

        return new ResponseEntity<JSONObject>(response, HttpStatus.OK);
    }

    @ApiIgnore
    @RequestMapping(method = RequestMethod.GET, value = "/download/diagnostics")
    public void downloadLogsFromLogCollect(@RequestParam(required = false) Map<String, Object> params,
            Locale locale,
            HttpServletResponse response) {
    	
    	// Only callers who may view system logs can collect diagnostics.
    	logRbac.assertPermission("system", "log.view");
    	
        LogService logService = logSvcFactory.getService();
        logService.setSessionIdentifier(securityHelper.getSessionId());

        ServletOutputStream outputStream = null;

        try {

            // get logs
            String zippedLogsFileName = "log_" + System.currentTimeMillis();

            String destArchivedFileName = zippedLogsFileName + "." + FileMediaType.ZIP_TYPE;
            // Headers are set before the output stream is taken, since they must be in place
            // before the body is committed.
            response.setHeader("Content-Type", FileMediaType.ZIP_TYPE + ";charset=UTF-8");
            if (FileMediaType.isDownloadMediaType(FileMediaType.ZIP_TYPE)) {
                response.setHeader("Content-Disposition", "attachment; filename=" + destArchivedFileName);
                response.setHeader("Access-Control-Expose-Headers", "Content-Disposition");
            }

            outputStream = response.getOutputStream();

            // Collection failures are only logged, so a partial archive is still closed and the
            // status set to OK; the outer catch handles failures in header or stream setup and
            // rethrows them as LogCollectionException.
            try {

                String sessionId = findSessionId(params);
                String language = findLanguage(params);

                // Each collection gets a random UUID as its id, along with the session id from
                // "esessionid" or the caller, and the language from "locale" or the session.
                SystemContext context = new SystemContext(UUID.randomUUID().toString(), sessionId, language);
                ZipLogBundleWriter writer = new ZipLogBundleWriter(outputStream);
                SystemLogCollector logCollector = systemLogCollectorFactory.create(new DoNothingPublishableEventStream());
                LogCollectionTask task = logCollector.createCollection(context, writer);
                // start() then waitUntilComplete() keeps the stream open until the task has
                // written everything; closing earlier would cut the archive short.
                task.start();
                task.waitUntilComplete();

            } catch (Exception ex) {
                logger.error(ex.getMessage());
            }

        } catch (Exception e) {
            logger.error(e.getMessage());
            throw new LogCollectionException(e.getMessage(), e);
        } finally {
            // The stream is closed on every path, and a close failure is logged rather than
            // allowed to mask the original outcome.
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    logger.error(e.getMessage());
                }
            }

        }

        // Set after the stream is closed.
        response.setStatus(HttpStatus.OK.value());
    }

    private String findSessionId(Map<String, Object> params) {
        // Expects a non-null map; a present value must be a String.
        if (params.containsKey(DIAGNOSTIC_SESSION_ID_QUERY_PARAM_KEY)) {
            return (String) params.get(DIAGNOSTIC_SESSION_ID_QUERY_PARAM_KEY);
        }
        return securityHelper.getSessionId();
    }

    /**
     * GET
     *
     */

    @ApiIgnore
    @RequestMapping(method = RequestMethod.GET, value = "/job/download/diagnostics")
    public void downloadJobDiagnosticLogsFromLogCollect(
            @RequestHeader HttpHeaders headers,
            @RequestParam(value = "filter", required = false) String filters,
            @RequestParam(value = "sort", required = false) Sorters sort,
            @RequestParam(required = false) Map<String, Object> params,
            Locale locale,
            HttpServletResponse response) {

        LogService logService = logSvcFactory.getService();
        logService.setSessionIdentifier(securityHelper.getSessionId());

        XSBFilterWithOp[] filterList = null;
        if (filters != null) {
            filterList = XSBFilterWithOp.deSerialize(filters);
        }

        ServletOutputStream outputStream = null;
        String jobName = null;
        // Filled from the job session when one is resolved, and stay null otherwise.
        Long start = null, end = null;

        String jobSessionId = null;
        // Default prefix passed to the job context; it is replaced only when the message lookup
        // finds a value.
        String jobLogPrefix = "jobLog";
        String langType = findLanguage(params);
        // Stays empty when no job session resolves, and the Content-Disposition is then built from
        // an empty name.
        String destArchivedFileName = "";
        response.setHeader("Content-Type", FileMediaType.getContentTypeString(FileMediaType.ZIP_TYPE) + ";charset=UTF-8");
        List<Long> sList = new ArrayList();
        // A missing params map is replaced so that the puts below have a map to write to.
        if (params == null) {
            params = new HashMap<String, Object>();

        }
        LogQueryCriteria logQueryCriteria = helper.getLogQueryCriteriaByJobName(new XSBFilters(filterList), sort,
                params, true, false, getJobNameFromFilter(filterList), langType);
        // With a job session in the criteria, READ permission on that session is required;
        // otherwise system log viewing is required.
        if (logQueryCriteria != null && logQueryCriteria.getJobsessionTask() != null && logQueryCriteria.getJobsessionTask().getJobsessionId() != null) {
            logRbac.assertJobsessionPermission(logQueryCriteria.getJobsessionTask().getJobsessionId(), LogRbac.Permission.READ);
        } else {
            logRbac.assertPermission("system", "log.view");
        }
        try {

            // The session id found by the criteria is written into params as a String, replacing
            // any jobsessionId given in the request.
            if (logQueryCriteria.getJobsessionTask() != null && logQueryCriteria.getJobsessionTask().getJobsessionId() != null) {
                params.put(JOBSESSIONID, logQueryCriteria.getJobsessionTask().getJobsessionId().toString());
            }

            String jobLogZipPrefix = logService.getLogMessageRes(langType, JOBLOGNAMEPREFIX);

            // A found prefix is used both for the file name and for the collector; the UTF-8
            // encode and decode gives back the same text for well-formed strings. When nothing is
            // found, the file name uses the key constant and the collector keeps "jobLog".
            if (jobLogZipPrefix != null) {
                byte[] utf8 = jobLogZipPrefix.getBytes(Charset.forName("UTF-8"));
                jobLogPrefix = new String(utf8, Charset.forName("UTF-8"));
            } else {
                jobLogZipPrefix = JOBLOGNAMEPREFIX;
            }

            if (params != null) {
                jobSessionId = (String) params.get(JOBSESSIONID);
                if (jobSessionId != null) {
                    // A non-numeric id throws here and reaches the outer catch, which turns it
                    // into LogCollectionException.
                    JobsessionDTO session = jobsessionDAO.getJobsession(Long.parseLong(jobSessionId));
                    if (session != null) {
                        // Job name and start and end times are stored in params for the rest of
                        // the request.
                        params.put(JOBNAME, session.getJobName());
                        params.put(STARTTIME, session.getStart());
                        params.put(ENDTIME, session.getEnd());
                        jobName = session.getJobName();
                        start = session.getStart();
                        end = session.getEnd();

                        // jobsessionId in params is replaced by a one-element List<Long>, so later
                        // readers of params see a list, not the String read above.
                        sList.add(Long.parseLong(jobSessionId));

                        params.put(JOBSESSIONID, sList);

                        // Runs of whitespace become underscores: with prefix P, job "Nightly
                        // Backup" and session 42, the name is "P_Nightly_Backup_42" plus "." and
                        // the ZIP type.
                        String pathJobName = session.getJobName().replaceAll("\\s+", "_");

                        String zippedLogsFileName = jobLogZipPrefix + "_" + pathJobName + "_" + jobSessionId;
                        destArchivedFileName = zippedLogsFileName + "." + FileMediaType.ZIP_TYPE;
                        // A file with that name, relative to the working directory, is deleted if
                        // it exists.
                        File logFile = new File(destArchivedFileName);
                        if (logFile.exists()) {
                            logFile.delete();
                        }
                    }
                }

            }
            if (FileMediaType.isDownloadMediaType(FileMediaType.ZIP_TYPE)) {
                // The disposition value is built by LogDownloader from the archive name computed
                // above.
                response.setHeader("Content-Disposition", LogDownloader.createContentDisposition(destArchivedFileName));
                response.setHeader("Access-Control-Expose-Headers", "Content-Disposition");
            }

            outputStream = response.getOutputStream();

            try {

                String sessionId = findSessionId(params);
                String language = findLanguage(params);

                // The job context carries the DAO, both session ids, the job name, the start and
                // end times and the prefix, so the collector can locate and label the job's logs.
                JobContext context = new JobContext(UUID.randomUUID().toString(), jobsessionDAO, sessionId, language, jobSessionId, jobName, start, end, jobLogPrefix);
                JobLogCollector collector = jobLogCollectorFactory.create(new DoNothingPublishableEventStream());
                ZipLogBundleWriter writer = new ZipLogBundleWriter(outputStream);
                LogCollectionTask task = collector.createCollection(context, writer);
                task.start();
                task.waitUntilComplete();

            } catch (Exception ex) {
                // Logged with the stack trace; as in the system download, the response is still
                // closed with status OK.
                logger.error(ex.getMessage(), ex);
            }
        } catch (Exception e) {
            // Failures before collection starts, such as a bad session id or a stream error, reach
            // the client as LogCollectionException.
            LogCollectionException ex = new LogCollectionException(e.getMessage(), e);
            logger.error(e.getMessage());
            throw ex;
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    logger.error(e.getMessage());
                }
            }

        }

        response.setStatus(HttpStatus.OK.value());
    }

    private String findLanguage(Map<String, Object> params) {
        // Normalizes to upper case with underscores, e.g. "pt-br" becomes "PT_BR"; a non-String
        // value fails the cast.
        if (params.containsKey(LOG_DOWNLOAD_PARAMS_LOCALE_KEY)) {
            String locale = (String) params.get(LOG_DOWNLOAD_PARAMS_LOCALE_KEY);
            return locale.replaceAll("-", "_").toUpperCase();
        }
        return securityHelper.getSessionData().getUserLocale();
    }

    /**
     * GET
     *
     */
    @ApiIgnore
    @RequestMapping(method = RequestMethod.GET, value = "/message/{language}/{messageName}")
    public HttpEntity<String> getMessage(@PathVariable String language, @PathVariable String messageName,
            @RequestParam(required = false) Map<String, Object> params) {
        LogService logService = logSvcFactory.getService();
        logService.setSessionIdentifier(securityHelper.getSessionId());

        String message = null;
        try {
            // Upper-casing lets "en_us" and "EN_US" select the same message resources.
            if (language != null) {
                language = language.toUpperCase();
            }
            if (messageName != null) {
                message = logService.getLogMessageRes(language, messageName);
            }
        } catch (Exception e) {
            // There is a chance the messageName can not be found. Ignore it here.
        }
        // An unknown message name still answers 200, with a null body.
        return new ResponseEntity<String>(message, HttpStatus.OK);
    }

    /**
     * DELETE
     *
     */
    @ApiIgnore
    @RequestMapping(method = RequestMethod.DELETE, value = "/job/jobsession/{jobsessionId}")
    @ResponseStatus(value = HttpStatus.OK)
    @ResponseBody
    public void deleteJobLog(@PathVariable String jobsessionId) {
        LogService logService = logSvcFactory.getService();
        logService.setSessionIdentifier(securityHelper.getSessionId());

        // Ids that are null or contain any non-digit do nothing and still answer 200.
        if (jobsessionId != null && isNumber(jobsessionId)) {
            // UPDATE permission on the job session is required before its logs are deleted.
            logRbac.assertJobsessionPermission(Long.valueOf(jobsessionId), LogRbac.Permission.UPDATE);
            logService.deleteJobLogs(Long.valueOf(jobsessionId));
        }
    }

    /**
     * DELETE 
     *
     */
    @ApiIgnore
    @RequestMapping(method = RequestMethod.DELETE, value = "/access/jobsession/{jobsessionId}")
    @ResponseStatus(value = HttpStatus.OK)
    @ResponseBody
    public void deleteAccessLog(@PathVariable String jobsessionId) {
        LogService logService = logSvcFactory.getService();
        logService.setSessionIdentifier(securityHelper.getSessionId());
        // Same numeric guard as deleteJobLog, deleting the access logs tied to the job session.
        if (jobsessionId != null && isNumber(jobsessionId)) {
            logService.deleteAccessLogs(Long.valueOf(jobsessionId));
        }
    }

    /* OPTIONS */
    @ApiIgnore
    @RequestMapping(value = "/**", method = RequestMethod.OPTIONS)
    public HttpEntity handleOptionsRequest() {
        // Answers OPTIONS for every path under this controller with the same fixed Allow list.
        HttpHeaders headers = new HttpHeaders();
        headers.add("Allow", "GET, HEAD, POST, OPTIONS");
        return new ResponseEntity<Void>(headers, HttpStatus.OK);
    }


    /**
     * Checks if given string is a number or not
     *
     */
    public boolean isNumber(String text) {
        // Accepts only ASCII digits, so a sign, decimal point or space returns false; an empty
        // string returns true because the loop never runs. A long run of digits passes here yet
        // can exceed the range of Long.
        if (text == null) {
            return false;
        }

        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) > '9' || text.charAt(i) < '0') {
                return false;
            }
        }
        return true;
    }

    /**
     * A null result means there is nothing the caller may see, and callers turn it into an empty
     * resource or file.
     */
    private LogQueryCriteria generateAuditLogLogQueryCriteria(String filters, Sorters sort, Map<String, Object> params, String sessionId, UserContext currentUser) {
        LogQueryCriteria logQueryCriteria = null;
        if (filters != null) {
            XSBFilterWithOp[] filterList = XSBFilterWithOp.deSerialize(filters);
            // Parsed filters are narrowed to the users the caller may see; when the retriever
            // returns null, no criteria are built.
            XSBFilters modifiedXSBFilters = helper.restrictFiltersToAccessibleUsers(currentUser,
                    sessionId, new XSBFilters(filterList));
            if (modifiedXSBFilters != null) {
                logQueryCriteria = helper.getLogQueryCriteria(modifiedXSBFilters, sort, params, false, true, null);
            }
        } else { // filters == null
            // Without filters, defaults depend on the caller's role and may also be null.
            XSBFilters defaultFilters = this.generateDefaultAuditLogFilters(sessionId, currentUser);
            if (defaultFilters != null) {
                logQueryCriteria = helper.getLogQueryCriteria(defaultFilters, sort, params, false, true, null);
            }
        }
        return logQueryCriteria;
    }

    /**
     * Native admin users get the admin default filters; other users get defaults built from their
     * session and user context.
     */
    private XSBFilters generateDefaultAuditLogFilters(String sessionId, UserContext currentUser) {
        XSBFilters defaultFilters = null;
        if (securityHelper.isNativeAdminUser()) {
            defaultFilters = helper.processAuditWithNoFiltersForAdmin();
        } else {
            defaultFilters = helper.processAuditWithNoFilters(sessionId, currentUser);
        }

        return defaultFilters;
    }

    /**
     * Constants referenced from Swagger annotations; annotation values must be compile-time
     * constants, which these concatenations of literals are.
     */
    public static class Documentation {
        public static final String TITLE = "API_DOCUMENTATION_OPERATIONS_LOG_TITLE";

        public static class Operations {
            public static final String FIND_ALL_JOB_LOGS = "<$key:" +
                    "API_DOCUMENTATION_OPERATIONS_LOG_FIND_ALL_JOB_LOGS$>";

            public static class Notes {
                /**
                 * The params hold HTML fragments that show a filter example on jobsessionId for
                 * the job-log listing.
                 */
                public static final String FIND_ALL_JOB_LOGS = "<$key:" +
                        "API_DOCUMENTATION_OPERATIONS_NOTES_LOG_FIND_ALL_JOB_LOGS, params: ['<br /><br />', '<br /><br />" +
                        "&nbsp;&nbsp;&nbsp;&nbsp;<code>filter=[{\"property\":\"jobsessionId\",\"value\":\"&lt;job_session_id&gt;\"}]</code><br /><br />', '<br /><br />" +
                        "&nbsp;&nbsp;&nbsp;&nbsp;<code>filter=%5B%7B%22property%22%3A%22jobsessionId%22%2C%22value%22%3A%22&lt;job_session_id&gt;%22%7D%5D</code>']$>";
            }

            public static class Responses {
                public static final String OK = "<$key:" +
                        "API_DOCUMENTATION_OPERATIONS_RESPONSE_LOG_OK$>";
                /**
                 * The parameter names the session header that an unauthorized response refers to.
                 */
                public static final String UNAUTHORIZED = "<$key:" +
                        "API_DOCUMENTATION_OPERATIONS_RESPONSE_LOG_UNAUTHORIZED, params: ['<code>X-Endeavour-Sessionid</code>']$>";
            }
        }
    }

}
