/*
 * Serves the job session REST API as a Spring MVC controller: listing and paging sessions,
 * day-window statistics, history and trends, per-job active, pending, history and live views,
 * session and task detail, the sessions that overlap a given one, lifecycle actions, retention and
 * expiry updates, and deletion. Most GET handlers pack the filter, sort, skip and count request
 * values into a ListOption and pass it to a resource assembler, which runs the query and builds
 * the JSON body. After injection, init builds statusNameMap once from the properties map, and the
 * listing, detail and task handlers then pass it to their assemblers so statuses can be shown
 * under display names. Action and retention handlers go through the converter or the job manager
 * service, then read the session again to build the response. Missing-record errors from storage
 * are rethrown as jobsession exceptions, usually with the session id as parameter.
 */
package com.melrotra.dp.xsb.api.endeavour.jobsession.controller;

import com.melrotra.dp.xsb.log.retriever.storage.StorageLogLocation;
import com.melrotra.dp.xsb.log.retriever.vadp.VadpLogLocation;
import com.mangofactory.swagger.annotations.ApiIgnore;
import com.melrotra.dp.xsb.api.commons.base.BaseController;
import com.melrotra.dp.xsb.api.commons.base.CommonPropertyEditor;
import com.melrotra.dp.xsb.api.commons.base.Embed;
import com.melrotra.dp.xsb.api.commons.base.JsonFilters;
import com.melrotra.dp.xsb.api.commons.base.Sorters;
import com.melrotra.dp.xsb.api.commons.filter.JsonFilterWithOp;
import com.melrotra.dp.xsb.api.endeavour.jobsession.domain.JobsessionCustomActionException;
import com.melrotra.dp.xsb.api.endeavour.jobsession.domain.JobsessionDoesNotExistException;
import com.melrotra.dp.xsb.api.endeavour.jobsession.domain.JobsessionExecutorDoesNotExistException;
import com.melrotra.dp.xsb.api.endeavour.jobsession.domain.JobsessionInvalidQueryStartRangeException;
import com.melrotra.dp.xsb.api.endeavour.jobsession.domain.JobsessionNotRerunnableException;
import com.melrotra.dp.xsb.api.endeavour.jobsession.domain.JobsessionRetentionInfo;
import com.melrotra.dp.xsb.api.endeavour.jobsession.domain.JobsessionTaskDoesNotExistException;
import com.melrotra.dp.xsb.api.endeavour.jobsession.domain.ListOption;
import com.melrotra.dp.xsb.api.endeavour.policy.rbac.Permission;
import com.melrotra.dp.xsb.api.endeavour.jobsession.resource.ActionSchemaAssembler;
import com.melrotra.dp.xsb.api.endeavour.jobsession.resource.ActionSchemaResource;
import com.melrotra.dp.xsb.api.endeavour.jobsession.resource.Converter;
import com.melrotra.dp.xsb.api.endeavour.jobsession.resource.JobsessionResource;
import com.melrotra.dp.xsb.api.endeavour.jobsession.resource.JobsessionResourceAssembler;
import com.melrotra.dp.xsb.api.endeavour.jobsession.resource.JobsessionStatisticsResource;
import com.melrotra.dp.xsb.api.endeavour.jobsession.resource.JobsessionStatisticsResourceAssembler;
import com.melrotra.dp.xsb.api.endeavour.jobsession.resource.JobsessionStatsResource;
import com.melrotra.dp.xsb.api.endeavour.jobsession.resource.JobsessionStatsSummaryJobResourceAssembler;
import com.melrotra.dp.xsb.api.endeavour.jobsession.resource.JobsessionStatsSummaryResourceAssembler;
import com.melrotra.dp.xsb.api.endeavour.jobsession.resource.JobsessionsAggregateResource;
import com.melrotra.dp.xsb.api.endeavour.jobsession.resource.JobsessionsAggregateResourceAssembler;
import com.melrotra.dp.xsb.api.endeavour.jobsession.resource.JobsessionsResource;
import com.melrotra.dp.xsb.api.endeavour.jobsession.resource.JobsessionsResourceAssembler;
import com.melrotra.dp.xsb.api.endeavour.jobsession.resource.JobsessionsTrendResource;
import com.melrotra.dp.xsb.api.endeavour.jobsession.resource.JobsessionsTrendResourceAssembler;
import com.melrotra.dp.xsb.api.endeavour.jobsession.resource.TaskResource;
import com.melrotra.dp.xsb.api.endeavour.jobsession.resource.TaskResourceAssembler;
import com.melrotra.dp.xsb.api.endeavour.jobsession.resource.TasksResource;
import com.melrotra.dp.xsb.api.endeavour.jobsession.resource.TasksResourceAssembler;
import com.melrotra.dp.xsb.commons.XSBException;
import com.melrotra.dp.xsb.commons.policy.XSBJobExecutorDoesNotExistExcpetion;
import com.melrotra.dp.xsb.commons.policy.XSBJobNotRerunnableException;
import com.melrotra.dp.xsb.persistence.dao.XSBRecordDoesNotExistException;
import com.melrotra.dp.xsb.persistence.dto.JobsessionDTO;
import com.melrotra.dp.xsb.persistence.dto.JobsessionSearchCriteria;
import com.melrotra.dp.xsb.service.commons.security.SecurityHelper;
import com.melrotra.dp.xsb.service.jobmanager.EndeavourJobManager;
import com.melrotra.dp.xsb.service.jobmanager.EndeavourJobManagerFactory;
import com.wordnik.swagger.annotations.Api;
import com.wordnik.swagger.annotations.ApiOperation;
import com.wordnik.swagger.annotations.ApiParam;

import java.nio.file.Path;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.annotation.PostConstruct;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Controller;
import org.springframework.util.FileSystemUtils;
import org.springframework.web.bind.WebDataBinder;
import org.springframework.web.bind.annotation.InitBinder;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.ResponseStatus;

/**
 * Every mapping produces UTF-8 JSON. getSkipCount and getDataCount are not declared in this class,
 * so the calls to them resolve to the inherited BaseController.
 */
@Controller
@RequestMapping(produces = {"application/json;charset=UTF-8"})
@Api(value = JobsessionController.Documentation.TITLE)
public class JobsessionController extends BaseController {
    private static final Logger logger = LoggerFactory.getLogger(JobsessionController.class);

    // Public path fragments that the request mappings combine with variables; for example STATS +
    // "/{days}" maps "/stats/{days}", and STATSPERJOB + "/{jobId}" maps "/stats/jobid/{jobId}".
    public final static String STATS = "/stats";
    public final static String STATSPERJOB = "/stats/jobid";
    public final static String HISTORY = "/history";
    public final static String TRENDS = "/trends";
    public final static String TASK = "/task";
    public final static String STATISTICS = "/statistics";
    // Has no leading slash because getTaskStatistics places it between two slashes, giving
    // "/statistics/{jobsessionId}/taskid/{taskId}".
    public final static String TASKID = "taskid";
    public final static String AGGREGATE = "aggregate";
    public final static String ACTIVEPERJOB = "/active/jobid";
    public final static String PENDINGPERJOB = "/pending/jobid";
    public final static String HISTORYPERJOB = "/history/jobid";
    public final static String LIVEPERJOB = "/live/jobid";

    // Keys that actionJob writes into the request params for start and rerun, so the job manager
    // is told to rerun a particular earlier session rather than start the job fresh.
    private static final String JOBSESSION = "jobsession";
    private static final String ACTION = "action";
    private static final String SUBACTION = "subaction";
    // Action names accepted by actionJob. start, rerun and expirecatalog are compared without
    // regard to case; resume, stop, pause, cancel, expire and expireall must match exactly, and
    // any other value is sent to the job manager as a custom action.
    private static final String START = "start";
    private static final String STOP = "stop";
    private static final String PAUSE = "pause";
    private static final String CANCEL = "cancel";
    private static final String RERUN = "rerun";
    private static final String RESUME = "resume";
    private static final String EXPIRE = "expire";
    private static final String EXPIREALL = "expireall";
    private static final String EXPIRECATALOG = "expirecatalog";
    // Query parameter that holds an expiry time in epoch milliseconds, as a string, for the expire
    // and expireall actions.
    private static final String EXPIRESAT = "expiresAt";
    // Marker that init looks for in property keys; the text after it, less one separator
    // character, becomes the status name.
    public static final String STATUS_DISPLAYNAME = "displayname";

    // The fourteen statuses that a session may have and still count as concurrent. They go into
    // one "status =" filter whose value is this whole list.
    private static final String[] CONCURRENT_STATUSES = new String[] {
            "COMPLETED",
            "RUNNING",
            "FAILED",
            "PARTIAL",
            "PENDING",
            "WAITING",
            "CANCELLING",
            "PAUSED",
            "PAUSING",
            "STOPPED",
            "STOPPING",
            "SUSPENDED",
            "SUSPENDING",
            "UNKNOWN"
        };

    // Supplies the EndeavourJobManager through getService(), which is fetched again on each
    // action. It carries out resume, stop, cancel, start, custom actions and job lookup.
    @Autowired
    private EndeavourJobManagerFactory jobmanFactory;
    // Each assembler turns query inputs into one response resource type and does the data access
    // for it; this one builds paged session lists for the root, per-job and concurrent endpoints.
    @Autowired
    private JobsessionsResourceAssembler sessionsResourceAssembler;
    @Autowired
    private JobsessionResourceAssembler jobsessionResourceAssembler;
    // The same summary assembler serves both statistics and history; a boolean argument chooses
    // the variant.
    @Autowired
    private JobsessionStatsSummaryResourceAssembler jobsessionStatsSummaryResourceAssembler;
    @Autowired
    private JobsessionStatsSummaryJobResourceAssembler jobsessionStatsSummaryJobResourceAssembler;
    @Autowired
    private JobsessionStatisticsResourceAssembler jobsessionStatisticsResourceAssembler;
    @Autowired
    private JobsessionsTrendResourceAssembler jobsessionsTrendResourceAssembler;
    @Autowired
    private TasksResourceAssembler tasksResourceAssembler;
    @Autowired
    private TaskResourceAssembler taskResourceAssembler;
    @Autowired
    private JobsessionsAggregateResourceAssembler jobsessionsAggregateResourceAssembler;
    @Autowired
    private ActionSchemaAssembler actionSchemaAssembler;
    // Performs permission checks, builds search criteria from filters, and reads, updates, expires
    // and deletes sessions on behalf of the action and retention handlers.
    @Autowired
    private Converter converter;
    // Gives access to the current user's session data (locale) and user name, and is handed to
    // several assemblers and criteria builders.
    @Autowired
    private SecurityHelper securityHelper;
    // Not autowired; it must be supplied through setProperties before init runs. While it is null,
    // statusNameMap stays empty.
    private Map<String, Object> properties;

    // Maps upper-case status names to display names. It is written only in init, and the handlers
    // pass it to their assemblers.
    private Map<String, String> statusNameMap = new HashMap<String, String>();

    public SecurityHelper getSecurityHelper() {
        return securityHelper;
    }

    // Replaces the injected helper; every later call, including checkLangType, updateLangType and
    // the assembler calls, uses the new instance.
    public void setSecurityHelper(SecurityHelper securityHelper) {
        this.securityHelper = securityHelper;
    }

    /**
     * creates a map used to substitute job statuses with display names from the configured properties.
     */
    @PostConstruct
    public void init() {
        // With no properties configured, init does nothing and statuses are left without display
        // names.
        if (properties != null) {
            String name = "";
            int index = 0;
            try {
                // An exception on any entry ends the whole loop, but entries already placed in the
                // map stay there.
                Iterator<Map.Entry<String, Object>> iter = properties.entrySet().iterator();
                while (iter.hasNext()) {
                    Map.Entry<String, Object> me = iter.next();
                    if (me != null) {
                        // indexOf finds the marker anywhere in the key, not only at its start, and
                        // a key with no marker yields -1 and is skipped.
                        if ((index = me.getKey().indexOf(STATUS_DISPLAYNAME)) >= 0) {
                            // Skips the marker and one separator. For the key
                            // "status.displayname.failed", index is 7, and 7 + 11 + 1 = 19 gives
                            // "failed".
                            name = me.getKey().substring(index + STATUS_DISPLAYNAME.length() + 1);
                            // The name is upper-cased, so "failed" and "FAILED" share one slot and
                            // the later entry in iteration order wins. The value is cast to
                            // String, so a non-string value throws and reaches the catch below.
                            statusNameMap.put(name.toUpperCase(), (String) me.getValue());
                        }
                    }
                }
            } catch (Exception e) {
                // Startup continues; any display names not loaded fall back to whatever the
                // assemblers do without them.
                logger.info("Failure to initialize job status names");
            }
        }
    }

    /**
     * GET /. Provides a REST API to retrieve job sessions
     */
    @ApiOperation(value = Documentation.Operations.FIND_ALL)
    @RequestMapping(method = RequestMethod.GET, value = {"/"})
    public HttpEntity<JobsessionsResource> getJobsessions(@RequestParam(value = "filter", required = false) JsonFilters filters,
            @RequestParam(value = "sort", required = false) Sorters sorters,
            @SuppressWarnings("deprecation") @RequestParam(required = false) Map<String, Object> params,
            Locale locale) {
        this.checkLangType();
        // Filters, sorters and the paging window travel to the assembler together in this option
        // object.
        ListOption option = new ListOption();
        option.setFilters(filters);
        option.setSorters(sorters);
        // Paging values come from the raw params through the inherited BaseController helpers;
        // skip counts from 0.
        option.setSkipCount(getSkipCount(params));
        option.setDataCount(getDataCount(params));

        // Store the request locale in the session as LANGUAGE_COUNTRY
        if (locale != null) {
            // Stored as LANGUAGE_COUNTRY. Locale en-US gives "EN_US", while a locale with no
            // country gives "EN_", because getCountry returns an empty string.
            this.updateLangType(locale.getLanguage().toUpperCase() + "_" + locale.getCountry().toUpperCase());
        }

        // The assembler runs the paged query; the resource's total is the full number of matching
        // records, not the size of the page.
        JobsessionsResource resource = sessionsResourceAssembler.toResource(option, params, statusNameMap, locale, securityHelper);

        // If skip starts at or past the total number of records, throw an error.
        // skip count starts at 0
        if (resource.getTotal() > 0 && resource.getTotal() <= option.getSkipCount()) {
            throw new JobsessionInvalidQueryStartRangeException();
        }

        return new ResponseEntity<JobsessionsResource>(resource, HttpStatus.OK);
    }

    /**
     * GET /stats. Provides a REST API to retrieve job statistics
     */
    @ApiOperation(value = Documentation.Operations.FIND_STATISTICS)
    @RequestMapping(method = RequestMethod.GET, value = {STATS})
    public ResponseEntity<JobsessionStatsResource> getStats(@RequestParam(value = "filter", required = false) JsonFilters filters,
            @RequestParam(required = false) Map<String, Object> params,
            Locale locale) {
        this.checkLangType();
        ListOption option = new ListOption();
        option.setFilters(filters);
        // With no filter, statistics default to a one-day window and empty criteria. Once any
        // filter is given, days becomes null and the window comes only from the criteria the
        // converter builds.
        String days = "1";
        JobsessionSearchCriteria sC = new JobsessionSearchCriteria();
        if (filters != null) {
            days = null;
            // The criteria are built from the filter option, the current user through
            // securityHelper, and the raw params.
            sC = converter.createJobsessionSearchCriteriaStats(option, securityHelper, params);
        }
        // The boolean true here, against false in getHistory, is the only difference between the
        // two calls; the list of authorized policies is fetched on every request.
        JobsessionStatsResource resource = jobsessionStatsSummaryResourceAssembler.toResource(sC, params, locale, days, true,
                converter.getAuthorizedPolicies());
        return new ResponseEntity<JobsessionStatsResource>(resource, HttpStatus.OK);
    }

    /**
     * GET /history. Provides a REST API to retrieve job history
     */
    @ApiOperation(value = Documentation.Operations.FIND_HISTORY)
    @RequestMapping(method = RequestMethod.GET, value = {HISTORY})
    public ResponseEntity<JobsessionStatsResource> getHistory(@RequestParam(value = "filter", required = false) JsonFilters filters,
            @RequestParam(required = false) Map<String, Object> params,
            Locale locale) {
        this.checkLangType();
        ListOption option = new ListOption();
        option.setFilters(filters);
        // Follows the same rule as getStats: one day by default, and criteria built from filters
        // once any are given.
        String days = "1";
        JobsessionSearchCriteria sC = new JobsessionSearchCriteria();
        if (filters != null) {
            days = null;
            sC = converter.createJobsessionSearchCriteriaStats(option, securityHelper, params);
        }
        JobsessionStatsResource resource = jobsessionStatsSummaryResourceAssembler.toResource(sC, params, locale, days, false,
                converter.getAuthorizedPolicies());
        return new ResponseEntity<JobsessionStatsResource>(resource, HttpStatus.OK);
    }

    /**
     * GET /stats/{days}. Provides a REST API to retrieve job statistics for specific days
     */
    @ApiOperation(value = Documentation.Operations.FIND_STATISTICS_BY_DAYS)
    @RequestMapping(method = RequestMethod.GET, value = {STATS+"/{days}"})
    public ResponseEntity<JobsessionStatsResource> getRangeStats(@PathVariable String days,
            @RequestParam(value = "filter", required = false) JsonFilters filters,
            @RequestParam(required = false) Map<String, Object> params,
            Locale locale) {
        this.checkLangType();
        ListOption option = new ListOption();
        option.setFilters(filters);
        // Unlike getStats, no criteria are built from filters here; the days path value is passed
        // through as a string, without parsing.
        JobsessionSearchCriteria sC = new JobsessionSearchCriteria();
        JobsessionStatsResource resource = jobsessionStatsSummaryResourceAssembler.toResource(sC, params, locale, days, true,
                converter.getAuthorizedPolicies());
        return new ResponseEntity<JobsessionStatsResource>(resource, HttpStatus.OK);
    }

    /**
     * GET /history/{days}. Provides a REST API to retrieve job history for specific days
     */
    @ApiOperation(value = Documentation.Operations.FIND_HISTORY_BY_DAYS)
    @RequestMapping(method = RequestMethod.GET, value = {HISTORY+"/{days}"})
    public ResponseEntity<JobsessionStatsResource> getRangeHistory(@PathVariable String days,
            @RequestParam(value = "filter", required = false) JsonFilters filters,
            @RequestParam(required = false) Map<String, Object> params,
            Locale locale) {
        this.checkLangType();
        ListOption option = new ListOption();
        option.setFilters(filters);
        JobsessionSearchCriteria sC = new JobsessionSearchCriteria();
        JobsessionStatsResource resource = jobsessionStatsSummaryResourceAssembler.toResource(sC, params, locale, days, false,
                converter.getAuthorizedPolicies());
        return new ResponseEntity<JobsessionStatsResource>(resource, HttpStatus.OK);
    }

    /**
     * GET /stats/jobid/{jobId}. Provides a REST API to retrieve job statistics for a specific job
     */
    @ApiOperation(value = Documentation.Operations.FIND_STATISTICS_BY_JOB_ID)
    @RequestMapping(method = RequestMethod.GET, value = {STATSPERJOB + "/{jobId}"})
    public ResponseEntity<JobsessionStatsResource> getJobStats(@PathVariable String jobId,
            @RequestParam(value = "filter", required = false) JsonFilters filters,
            @RequestParam(required = false) Map<String, Object> params,
            Locale locale) {
        this.checkLangType();
        ListOption option = new ListOption();
        option.setFilters(filters);
        // Per-job statistics use their own assembler, which gets the filter option and the job id
        // from the path.
        JobsessionStatsResource resource = jobsessionStatsSummaryJobResourceAssembler.toResource(option, params, locale, jobId);
        return new ResponseEntity<JobsessionStatsResource>(resource, HttpStatus.OK);
    }

    /**
    * GET /statistics/{jobsessionId}. Provides a REST API to retrieve statistics for a specific job session
    */
    @ApiOperation(value = Documentation.Operations.FIND_JOB_STATISTICS_BY_ID)
    @RequestMapping(method = RequestMethod.GET, value = {STATISTICS + "/{jobsessionId}"})
    public ResponseEntity<JobsessionStatisticsResource> getJobStatistics(@PathVariable String jobsessionId,
            @RequestParam(value = "filter", required = false) JsonFilters filters,
            @RequestParam(required = false) Map<String, Object> params,
            Locale locale) {
        this.checkLangType();
        ListOption option = new ListOption();
        option.setFilters(filters);
        JobsessionStatisticsResource resource = null;
        try {
            // A null task id asks for statistics on the whole session. A missing record becomes
            // JobsessionDoesNotExistException, keeping the storage message and cause.
            resource = jobsessionStatisticsResourceAssembler.toResource(option, params, locale, jobsessionId, null);
        } catch (XSBRecordDoesNotExistException e) {
            JobsessionDoesNotExistException ex = new JobsessionDoesNotExistException(e.getMessage(), e);
            throw ex;
        }
        return new ResponseEntity<JobsessionStatisticsResource>(resource, HttpStatus.OK);
    }

    /**
    * GET /statistics/{jobsessionId}/taskid/{taskId}. Provides a REST API to retrieve statistics for a specific job session and task
    */
    @ApiOperation(value = Documentation.Operations.FIND_JOB_STATISTICS_BY_ID_AND_TASK_ID)
    @RequestMapping(method = RequestMethod.GET, value = {STATISTICS + "/{jobsessionId}/" + TASKID + "/{taskId}"})
    public ResponseEntity<JobsessionStatisticsResource> getTaskStatistics(@PathVariable String jobsessionId, @PathVariable String taskId,
            @RequestParam(value = "filter", required = false) JsonFilters filters,
            @RequestParam(required = false) Map<String, Object> params,
            Locale locale) {
        this.checkLangType();
        ListOption option = new ListOption();
        option.setFilters(filters);
        JobsessionStatisticsResource resource = null;
        try {
            // Any missing record here, whether the session or the task, is reported as
            // JobsessionTaskDoesNotExistException.
            resource = jobsessionStatisticsResourceAssembler.toResource(option, params, locale, jobsessionId, taskId);
        } catch (XSBRecordDoesNotExistException e) {
            JobsessionTaskDoesNotExistException ex = new JobsessionTaskDoesNotExistException(e.getMessage(), e);
            throw ex;
        }
        return new ResponseEntity<JobsessionStatisticsResource>(resource, HttpStatus.OK);
    }

    /**
     * GET /trends. Provides a REST API to retrieve job session trends
     */
    @ApiOperation(value = Documentation.Operations.FIND_JOB_TRENDS)
    @RequestMapping(method = RequestMethod.GET, value = {TRENDS})
    public ResponseEntity<JobsessionsTrendResource> getJobTrend(@RequestParam(value = "filter", required = false) JsonFilters filters,
            @RequestParam(required = false) Map<String, Object> params,
            Locale locale) {
        this.checkLangType();
        ListOption option = new ListOption();
        option.setFilters(filters);
        // Same default as getStats, one day with empty criteria, but the criteria come from the
        // trends builder of the converter once filters are given.
        String days = "1";
        JobsessionSearchCriteria sC = new JobsessionSearchCriteria();
        if (filters != null) {
            days = null;
            sC = converter.createJobsessionSearchCriteriaTrends(option, securityHelper, params);
        }
        JobsessionsTrendResource resource = jobsessionsTrendResourceAssembler.toResource(sC, params, locale, days);
        return new ResponseEntity<JobsessionsTrendResource>(resource, HttpStatus.OK);
    }

    /**
     * GET /trends/{days}. Provides a REST API to retrieve job session trends for specific days
     */
    @ApiOperation(value = Documentation.Operations.FIND_JOB_TRENDS_BY_DAYS)
    @RequestMapping(method = RequestMethod.GET, value = {TRENDS+"/{days}"})
    public ResponseEntity<JobsessionsTrendResource> getJobTrends(@PathVariable String days,
            @RequestParam(value = "filter", required = false) JsonFilters filters,
            @RequestParam(required = false) Map<String, Object> params,
            Locale locale) {
        this.checkLangType();
        ListOption option = new ListOption();
        option.setFilters(filters);
        JobsessionSearchCriteria sC = new JobsessionSearchCriteria();
        // The days path value goes to the trend assembler as given, with empty criteria.
        JobsessionsTrendResource resource = jobsessionsTrendResourceAssembler.toResource(sC, params, locale, days);
        return new ResponseEntity<JobsessionsTrendResource>(resource, HttpStatus.OK);
    }

    /**
     * GET /active/jobid/{jobId}. Provides a REST API to retrieve active job sessions of a job
     */
    @ApiOperation(value = Documentation.Operations.FIND_ALL_ACTIVE)
    @RequestMapping(method = RequestMethod.GET, value = {ACTIVEPERJOB+"/{jobId}"})
    public ResponseEntity<JobsessionsResource> getActiveJobsessions(@PathVariable String jobId,
            @SuppressWarnings("deprecation") @RequestParam(required = false) Map<String, Object> params,
            Locale locale) {
        this.checkLangType();
        // The per-job session endpoints take no filter or sort, only paging; the four of them
        // differ only in the StatusType passed below.
        ListOption option = new ListOption();
        option.setSkipCount(getSkipCount(params));
        option.setDataCount(getDataCount(params));

        JobsessionsResource resource = sessionsResourceAssembler.toResourceStatus(option, params, statusNameMap, locale, jobId,
                Converter.StatusType.ACTIVE, securityHelper);
        return new ResponseEntity<JobsessionsResource>(resource, HttpStatus.OK);
    }

    /**
     * GET /pending/jobid/{jobId}. Provides a REST API to retrieve pending job sessions of a job
     */
    @ApiOperation(value = Documentation.Operations.FIND_ALL_PENDING_BY_JOB_ID)
    @RequestMapping(method = RequestMethod.GET, value = {PENDINGPERJOB+"/{jobId}"})
    public ResponseEntity<JobsessionsResource> getPendingJobsessions(@PathVariable String jobId,
            @SuppressWarnings("deprecation") @RequestParam(required = false) Map<String, Object> params,
            Locale locale) {
        this.checkLangType();
        ListOption option = new ListOption();
        option.setSkipCount(getSkipCount(params));
        option.setDataCount(getDataCount(params));

        JobsessionsResource resource = sessionsResourceAssembler.toResourceStatus(option, params, statusNameMap, locale, jobId,
                Converter.StatusType.PENDING, securityHelper);
        return new ResponseEntity<JobsessionsResource>(resource, HttpStatus.OK);
    }

    // GET /history/jobid/{jobId}. Lists the finished sessions of one job by asking the assembler
    // for StatusType.IDLE, with paging from params.
    @ApiOperation(value = Documentation.Operations.FIND_HISTORY_BY_JOB_ID)
    @RequestMapping(method = RequestMethod.GET, value = {HISTORYPERJOB+"/{jobId}"})
    public ResponseEntity<JobsessionsResource> getHistoryJobsessions(@PathVariable String jobId,
            @SuppressWarnings("deprecation") @RequestParam(required = false) Map<String, Object> params,
            Locale locale) {
        this.checkLangType();
        ListOption option = new ListOption();
        option.setSkipCount(getSkipCount(params));
        option.setDataCount(getDataCount(params));

        // History for a job maps to the IDLE status type, not to a separate history type.
        JobsessionsResource resource = sessionsResourceAssembler.toResourceStatus(option, params, statusNameMap, locale, jobId,
                Converter.StatusType.IDLE, securityHelper);
        return new ResponseEntity<JobsessionsResource>(resource, HttpStatus.OK);
    }

    /**
     * GET /live/jobid/{jobId}. Provides a REST API to retrieve live job sessions of a job
     */
    @ApiOperation(value = Documentation.Operations.FIND_ALL_LIVE_BY_JOB_ID)
    @RequestMapping(method = RequestMethod.GET, value = {LIVEPERJOB+"/{jobId}"})
    public ResponseEntity<JobsessionsResource> getLiveJobsessions(@PathVariable String jobId,
            @SuppressWarnings("deprecation") @RequestParam(required = false) Map<String, Object> params,
            Locale locale) {
        this.checkLangType();
        ListOption option = new ListOption();
        option.setSkipCount(getSkipCount(params));
        option.setDataCount(getDataCount(params));

        JobsessionsResource resource = sessionsResourceAssembler.toResourceStatus(option, params, statusNameMap, locale, jobId,
                Converter.StatusType.LIVE, securityHelper);
        return new ResponseEntity<JobsessionsResource>(resource, HttpStatus.OK);
    }

    /**
     * GET /{sessionId}. Provides a REST API to retrieve a job session detail
     */
    @ApiOperation(value = Documentation.Operations.FIND_BY_ID)
    @RequestMapping(method = RequestMethod.GET, value = {"/{sessionId}"})
    public HttpEntity<JobsessionResource> getJobsession(@PathVariable String sessionId,
            @RequestParam(value = "embed", required = false) Embed embed,
            @SuppressWarnings("deprecation") @RequestParam(required = false) Map<String, Object> params,
            Locale locale) {
        this.checkLangType();
        // The embed value is passed as given, and may be null, to choose what related data goes
        // into the single-session resource.
        JobsessionResource resource = jobsessionResourceAssembler.toResource(sessionId, embed, params, statusNameMap, locale, securityHelper);
        return new ResponseEntity<JobsessionResource>(resource, HttpStatus.OK);
    }

    /**
     * POST /{sessionId}. Provides a REST API to perform actions against a job session
     */
    @ApiOperation(value = Documentation.Operations.PERFORM_ACTION_ON_BY_ID)
    @RequestMapping(method = RequestMethod.POST, value = {"/{sessionId}"})
    public HttpEntity<JobsessionResource> actionJob(@ApiParam(allowableValues = "resume, stop, pause, cancel, start, rerun, expire, expireall, expirecatalog") @RequestParam String action,
            @SuppressWarnings("deprecation") @RequestParam(required = false) Map<String, Object> params,
            @RequestBody(required = false) Map<String, Object> requests,
            @PathVariable String sessionId,
            Locale locale) {
        // The EXECUTE permission check runs before any action. A non-numeric session id throws
        // NumberFormatException from parseLong before the check is reached.
        try {
            converter.assertPermission(Long.parseLong(sessionId), Permission.EXECUTE);
        } catch (XSBRecordDoesNotExistException e) {
            JobsessionDoesNotExistException ex = new JobsessionDoesNotExistException();
            ex.setParams(new String[] {sessionId});
            throw ex;
        } catch (Exception e) {
            throw e;
        }

        // Branch order sets precedence. Because resume is matched with equals, "Resume" skips this
        // branch and every other one and ends up at customAction.
        if (RESUME.equals(action)) {
            jobmanFactory.getService().resume(Long.valueOf(sessionId), params);
        } else if (STOP.equals(action) || PAUSE.equals(action)) {
            // Stop and pause both go to the service's stop call, with the same params.
            jobmanFactory.getService().stop(Long.valueOf(sessionId), params);
        } else if (CANCEL.equals(action)) {
            // Set requesting user into properties
            params.put("request_username", securityHelper.getCurrentUserName());
            // request_username is put into params before the merge, so it reaches cancel unless
            // the request body carries the same key, which then overwrites it.
            jobmanFactory.getService().cancel(Long.valueOf(sessionId), getJobParameters(params, requests));
        } else if ((START.compareToIgnoreCase(action)) == 0 || (RERUN.compareToIgnoreCase(action) == 0)) {
            try {
                // The session is loaded only to find its job id, because the job manager starts
                // jobs by job id, not by session id.
                JobsessionDTO jobsession = converter.getJobSession(Long.valueOf(sessionId));
                String jobId = jobsession.getJobId();
                // These three params tell the job manager that this start reruns the given
                // session; start is then called with the job id.
                params.put(ACTION, START);
                params.put(SUBACTION, RERUN);
                params.put(JOBSESSION, sessionId);
                jobmanFactory.getService().start(jobId, params);
            } catch (XSBRecordDoesNotExistException e) {
                JobsessionDoesNotExistException ex = new JobsessionDoesNotExistException();
                ex.setParams(new String[] {sessionId});
                throw ex;
            } catch (XSBJobNotRerunnableException e) {
                JobsessionNotRerunnableException ex = new JobsessionNotRerunnableException();
                ex.setParams(new String[] {sessionId});
                throw ex;
            } catch (Exception e) {
                throw e;
            }
        } else if (EXPIRE.equals(action)) {
            try {

                JobsessionRetentionInfo jobsession = new JobsessionRetentionInfo();

                // Expiry defaults to the current time in milliseconds, which expires the session
                // at once.
                Long expirationTime = new Date().getTime();
                if (params != null && params.get(EXPIRESAT) != null) {
                    try {
                        // The value must be a String holding a decimal long. A value like "abc",
                        // or a value that is not a String, throws inside this try, so the current
                        // time is kept without any error.
                        expirationTime = Long.parseLong((String)params.get(EXPIRESAT));
                    } catch (Exception e) {
                        // do nothing
                    }
                }
                // Only expiresAt is set on the retention info; its other fields are left unset
                // when it is handed to updateJobSession.
                jobsession.setExpiresAt(expirationTime);

                // Used only for the log line. SimpleDateFormat is created per call and uses the
                // JVM's default locale and time zone, and DateFormat.format accepts the Long as
                // epoch milliseconds.
                DateFormat dateFormat = new SimpleDateFormat("EEE d MMM yyyy HH:mm:ss z");
                String dateStr = dateFormat.format(expirationTime);
                logger.info("Expiring job session " + sessionId + " at time " + jobsession.getExpiresAt() + " (" + dateStr + ")");

                // Writes the expiry into the session's retention data; a missing session comes
                // back below as the not-found error.
                converter.updateJobSession(sessionId, jobsession);
            } catch (XSBRecordDoesNotExistException e) {
                JobsessionDoesNotExistException ex = new JobsessionDoesNotExistException();
                ex.setParams(new String[] {sessionId});
                throw ex;
            } catch (XSBException e) {
                throw e;
            }
        } else if (EXPIREALL.equals(action)) {
            try {
                // Uses the same now-by-default parsing of expiresAt as the single expire branch
                // above.
                Long expirationTime = new Date().getTime();
                if (params != null && params.get(EXPIRESAT) != null) {
                    try {
                        expirationTime = Long.parseLong((String)params.get(EXPIRESAT));
                    } catch (Exception e) {
                        // do nothing
                    }
                }
                // The converter takes the session id and the expiry time and applies the expiry
                // more broadly than the single-session update above.
                converter.expireAllJobsessions(sessionId, expirationTime);
            } catch (XSBRecordDoesNotExistException e) {
                JobsessionDoesNotExistException ex = new JobsessionDoesNotExistException();
                ex.setParams(new String[] {sessionId});
                throw ex;
            } catch (XSBException e) {
                throw e;
            }
        } else if (EXPIRECATALOG.equalsIgnoreCase(action)) {
            try {
                // Marks the catalog as gone and the session as condensed.
                JobsessionRetentionInfo jobsession = new JobsessionRetentionInfo();
                jobsession.setHasCatalog(false);
                jobsession.setHasCondensed(true);
                converter.updateJobSession(sessionId, jobsession);
                // Logs are removed only after the update succeeds. If the update throws, the local
                // log directories are left in place.
                removeExpiredLogs(sessionId);
            } catch (XSBRecordDoesNotExistException e) {
                JobsessionDoesNotExistException ex = new JobsessionDoesNotExistException();
                ex.setParams(new String[] {sessionId});
                throw ex;
            } catch (XSBException e) {
                throw e;
            }
        } else {
            try {
                // Any unrecognised action name is passed to the job manager as a custom action,
                // along with the numeric session id and params.
                jobmanFactory.getService().customAction(action,Long.valueOf(sessionId),params);
            } catch (XSBRecordDoesNotExistException e) {
                JobsessionDoesNotExistException ex = new JobsessionDoesNotExistException();
                ex.setParams(new String[] {sessionId});
                throw ex;
            } catch (XSBJobExecutorDoesNotExistExcpetion e) {
                JobsessionExecutorDoesNotExistException ex = new JobsessionExecutorDoesNotExistException();
                ex.setParams(new String[] {sessionId});
                throw ex;
            } catch (Exception e) {
                JobsessionCustomActionException ex = new JobsessionCustomActionException();
                ex.setParams(new String[] {sessionId});
                throw ex;
            }
        }

        // The session is read again after the action, without embed, so the response shows the
        // state after the change.
        JobsessionResource resource = jobsessionResourceAssembler.toResource(sessionId, null, params, statusNameMap, locale, securityHelper);
        return new ResponseEntity<JobsessionResource>(resource, HttpStatus.OK);
    }

    // Merges query params and body into a new map; neither input is changed. Body entries are
    // copied second and win on duplicate keys, so params {a:1} and body {a:2} give {a:2}. Either
    // map may be null.
    @SuppressWarnings("deprecation")
    private Map<String, Object> getJobParameters(Map<String, Object> params, Map<String, Object> requests) {
        Map<String, Object> p = new HashMap<>();
        if (params != null) {
            Iterator<Map.Entry<String, Object>> iter = params.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<String, Object> me = iter.next();
                p.put(me.getKey(), me.getValue());
            }
        }
        if (requests != null) {
            Iterator<Map.Entry<String, Object>> iter = requests.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<String, Object> me = iter.next();
                p.put(me.getKey(), me.getValue());
            }
        }
        return p;
    }

    // Deletes the VADP log directory first, then the storage log directory. Both are derived from
    // the numeric session id.
    private void removeExpiredLogs(String sessionId) {
        this.removeVadpLogsForJobSession(sessionId);
        this.removeStorageLogsForJobSession(sessionId);
    }

    // The directory comes from VadpLogLocation for the parsed id. deleteRecursively returns false
    // when nothing is there, and the info line is written whether or not a directory existed.
    private void removeVadpLogsForJobSession(String id) {
        long jobSessionId = Long.parseLong(id);
        Path logFilePath = VadpLogLocation.defaultDirectory(jobSessionId);
        FileSystemUtils.deleteRecursively(logFilePath.toFile());
        logger.info("Removed VADP logs from local file sysetm for job session " + id + " [directory: " + logFilePath + "]");
    }

    // Same as the VADP removal, but the directory comes from StorageLogLocation.
    private void removeStorageLogsForJobSession(String id) {
        long jobSessionId = Long.parseLong(id);
        Path logFilePath = StorageLogLocation.defaultDirectory(jobSessionId);
        FileSystemUtils.deleteRecursively(logFilePath.toFile());
        logger.info("Removed storage logs from local file sysetm for job session " + id + " [directory: " + logFilePath + "]");
    }

    /**
     * Returns the value stored under key in params as a String, or null.
     */
    public String processParam(@SuppressWarnings("deprecation") Map<String, Object> params, String key) {
        // A null map or key gives null. A key present with a null value also gives null, and a
        // value that is not a String throws ClassCastException on the cast.
        if (params == null || key == null) {
            return null;
        }
        return params.containsKey(key) ? (String) params.get(key) : null;
    }

    /**
     * POST /aggregate. Provides a REST API to get job sessions aggregates
     */
    @ApiOperation(value = Documentation.Operations.AGGREGATE)
    @RequestMapping(method = RequestMethod.POST, value = {"/aggregate"})
    public HttpEntity<JobsessionsAggregateResource> aggregate(@RequestBody Map<String, Object> request,
                                                              @SuppressWarnings("deprecation") @RequestParam(required = false) Map<String, Object> params,
                                                              Locale locale) {

        logger.info("POST jobsession aggregation");

        // The assembler reads the aggregation request from the body; a null result is answered
        // with 400 and an empty body.
        JobsessionsAggregateResource resource = jobsessionsAggregateResourceAssembler.toResource(params, request, locale);
        if (resource == null) {
            return new ResponseEntity<JobsessionsAggregateResource>(HttpStatus.BAD_REQUEST);
        }

        return new ResponseEntity<JobsessionsAggregateResource>(resource, HttpStatus.OK);
    }


    /**
     * GET /{sessionId}/task. Provides a REST API to retrieve a tasks associated with jobsession
     */
    @ApiOperation(value = Documentation.Operations.FIND_TASKS_BY_ID)
    @RequestMapping(method = RequestMethod.GET, value = {"/{sessionId}"+TASK})
    public HttpEntity<TasksResource> getTasks(@PathVariable String sessionId,
            @RequestParam(value = "filter", required = false) JsonFilters filters,
            @RequestParam(value = "sort", required = false) Sorters sorters,
            @SuppressWarnings("deprecation") @RequestParam(required = false) Map<String, Object> params,
            Locale locale) {
        this.checkLangType();
        ListOption option = new ListOption();
        option.setFilters(filters);
        option.setSorters(sorters);
        option.setSkipCount(getSkipCount(params));
        option.setDataCount(getDataCount(params));

        // The session id from the path scopes the task query; filters, sorters and paging apply
        // within that session.
        TasksResource resource = tasksResourceAssembler.toResource(option, sessionId, params, statusNameMap, locale);
        return new ResponseEntity<TasksResource>(resource, HttpStatus.OK);

    }

    /**
     * GET /{sessionId}/task/{taskId}. Provides a REST API to retrieve a task detail
     */
    @ApiOperation(value = Documentation.Operations.FIND_TASK_BY_ID_AND_TASK_ID)
    @RequestMapping(method = RequestMethod.GET, value = {"/{sessionId}"+TASK+"/{taskId}"})
    public HttpEntity<TaskResource> getTask(@PathVariable String sessionId,
            @SuppressWarnings("deprecation") @RequestParam(required = false) Map<String, Object> params,
            @PathVariable String taskId,
            Locale locale) {
        this.checkLangType();

        // taskId must be numeric; otherwise Long.valueOf throws NumberFormatException before the
        // assembler runs.
        TaskResource resource = taskResourceAssembler.toResource(sessionId, Long.valueOf(taskId), statusNameMap, locale);
        return new ResponseEntity<TaskResource>(resource, HttpStatus.OK);
    }


    /**
     * GET /{jobId}/schema. Returns the schema of the named action of a job.
     */
    @ApiIgnore
    @RequestMapping(method = RequestMethod.GET, value = {"/{jobId}/schema"})
    public HttpEntity<ActionSchemaResource> getReportSchema(@PathVariable String jobId,
                                                            @RequestParam(value = "actionname", required = true) String actionname) {
        System.out.println(" Schema Request :" + jobId + "   actionName" + actionname);
        // The path variable here is a job id, not a session id. The job is looked up through the
        // job manager, and the assembler builds the schema of the named action from it.
        EndeavourJobManager jobmanService = jobmanFactory.getService();
        try {
            ActionSchemaResource resource = actionSchemaAssembler.toResource(jobmanService.getJobById(Long.parseLong(jobId)), actionname);
            return new ResponseEntity<ActionSchemaResource>(resource, HttpStatus.OK);
        } catch (XSBRecordDoesNotExistException e) {
            // A missing job is reported with the session not-found error, with the job id as its
            // parameter.
            JobsessionDoesNotExistException ex = new JobsessionDoesNotExistException();
            ex.setParams(new String[] {
                    jobId
                });
            throw ex;
        }

    }


    /**
     * DELETE /{sessionId}. Provides a REST API to delete a job session
     */
    @ApiOperation(value = Documentation.Operations.DELETE_BY_ID)
    @RequestMapping(method = RequestMethod.DELETE, value = {"/{sessionId}"})
    @ResponseStatus(HttpStatus.NO_CONTENT)
    @ResponseBody
    public void unregisterDpx(@PathVariable String sessionId) {
        logger.info("Deleting job session " + sessionId );
        try {
            // On success the response is 204 with no body; a missing session becomes the not-found
            // error with the id as parameter.
            converter.deleteJobSession(sessionId);
        } catch (XSBRecordDoesNotExistException e) {
            JobsessionDoesNotExistException ex = new JobsessionDoesNotExistException();
            ex.setParams(new String[] {sessionId});
            throw ex;
        }
    }


    /**
     * PUT /{sessionId}. Provides a REST API to update the retention of a job session
     */
    @ApiOperation(value = Documentation.Operations.UPDATE_BY_ID)
    @RequestMapping(method = RequestMethod.PUT, value = {"/{sessionId}"})
    public HttpEntity<JobsessionResource> updateJobsession(@RequestBody JobsessionRetentionInfo jobsession,
                                                            @PathVariable String sessionId,
                                                            @RequestParam(value="embed", required=false) Embed embed,
                                                            @SuppressWarnings("deprecation") @RequestParam(required=false) Map<String, Object> params,
                                                            Locale locale) {

        try {
            // Applies the retention fields from the body, then reads the session again so the
            // response shows the stored result.
            converter.updateJobSession(sessionId, jobsession);
            JobsessionResource resource = jobsessionResourceAssembler.toResource(sessionId, null, params, statusNameMap, locale, securityHelper);
            return new ResponseEntity<JobsessionResource>(resource, HttpStatus.OK);
        } catch (XSBRecordDoesNotExistException e) {
            JobsessionDoesNotExistException ex = new JobsessionDoesNotExistException();
            ex.setParams(new String[] {sessionId});
            throw ex;
        } catch (XSBException e) {
            throw e;
        }
    }

    /**
     * POST /. Provides a REST API to update the retention of the job sessions matching the filter
     */
    @ApiOperation(value = Documentation.Operations.UPDATE_RETENTION)
    @RequestMapping(method = RequestMethod.POST, value = {"/"})
    @ResponseStatus(HttpStatus.NO_CONTENT)
    @ResponseBody
    public void updateJobsessionRetention(@RequestBody JobsessionRetentionInfo jobsession,
            @RequestParam(value= "filter", required=false) JsonFilters filters,
            Locale locale) {

        // The same retention info is applied to every session that matches the filters; null
        // filters are passed to the converter as they are.
        ListOption option = new ListOption();
        option.setFilters(filters);

        try {
            converter.updateJobSessions(option, jobsession);
        } catch (XSBRecordDoesNotExistException e) {
            JobsessionDoesNotExistException ex = new JobsessionDoesNotExistException();
            // The exception gets the filter list as its parameter only when filters were sent;
            // otherwise it has no parameters.
            if (filters != null && filters.getFilters() != null) {
                ex.setParams(new String[] {filters.getFilters().toString()});
            }
            throw ex;
        } catch (XSBException e) {
            // Any other storage error is reported as JobsessionCustomActionException, with the
            // same filter parameter rule.
            JobsessionCustomActionException ex = new JobsessionCustomActionException();
            if (filters != null && filters.getFilters() != null) {
                ex.setParams(new String[] {filters.getFilters().toString()});
            }
            throw ex;
        }

    }


    /**
     * try to get the session user locale
     */
    public String checkLangType() {
        // Returns the locale stored in the user's session data, or null when there is no helper,
        // no session data, or the lookup throws; failures never reach the request.
        String langType = null;
        try {
            if (securityHelper != null && securityHelper.getSessionData() != null) {
                langType = securityHelper.getSessionData().getUserLocale();
            }
        }catch (Exception e) {
            // do nothing...
        }
        return langType;
    }

    /**
     * GET /{jobSessionId}/concurrent. Provides a REST API to retrieve the job sessions that overlap in time with a job session
     */
    @RequestMapping(method = RequestMethod.GET, value = {"/{jobSessionId}/concurrent"})
    public HttpEntity<JobsessionsResource> getConcurrentJobSessions(@PathVariable String jobSessionId,
            @RequestParam(value = "filter", required = false) JsonFilters filters,
            @RequestParam(value = "sort", required = false) Sorters sorters,
            @SuppressWarnings("deprecation") @RequestParam(required = false) Map<String, Object> params,
            Locale locale) {

        this.checkLangType();
        try {
            // The reference session supplies the time window; either bound may be null, and the
            // filter builder then leaves that side open.
            JobsessionDTO jobSession = converter.findJobSessionById(jobSessionId);
            Long start = jobSession.getStart();
            Long end = jobSession.getEnd();

            // Builds the overlap and status filters, then appends the caller's own filters after
            // them.
            JsonFilters concurrentFilters = concurrentJobSessionsFilters(filters, start, end);

            ListOption option = new ListOption();
            option.setFilters(concurrentFilters);
            option.setSorters(sorters);
            option.setSkipCount(getSkipCount(params));
            option.setDataCount(getDataCount(params));

            // Store the request locale in the session as LANGUAGE_COUNTRY
            if ( locale != null ) {
                this.updateLangType( locale.getLanguage().toUpperCase() + "_" + locale.getCountry().toUpperCase());
            }

            JobsessionsResource resource = sessionsResourceAssembler.toResource( option, params, statusNameMap, locale, securityHelper);

            // if skip starts at or past the total number of records, throw an error
            // skip count starts at 0
            if (resource.getTotal() > 0 && resource.getTotal() <= option.getSkipCount()) {
                throw new JobsessionInvalidQueryStartRangeException();
            }

            return new ResponseEntity<JobsessionsResource>(resource, HttpStatus.OK);
        } catch (XSBRecordDoesNotExistException e) {
            // Only a missing reference session is translated here; the skip-range exception above
            // is of another type and passes straight through.
            throw new JobsessionDoesNotExistException(e.getMessage(), e);
        }
    }

    // Two sessions overlap when the other's start is at or before this end and the other's end is
    // at or after this start. For this session 100..200, a session 150..300 matches, because 150
    // <= 200 and 300 >= 100, while 250..300 does not, because 250 > 200.
    private static JsonFilters concurrentJobSessionsFilters(JsonFilters filters, Long start, Long end) {
        List<JsonFilterWithOp> concurrentFilterList = new ArrayList<JsonFilterWithOp>();

        // A null end adds no start bound, so every session ending at or after this start
        // qualifies.
        if (end != null) {
            concurrentFilterList.add(new JsonFilterWithOp("start", "<=", String.valueOf(end)));
        }
        if (start != null) {
            concurrentFilterList.add(new JsonFilterWithOp("end", ">=", String.valueOf(start)));
        }

        // The status filter is always added, with the whole status list as a single value.
        concurrentFilterList.add(new JsonFilterWithOp("status", "=", Arrays.asList(CONCURRENT_STATUSES)));

        if (filters != null) {
            JsonFilterWithOp[] existingFilters = filters.getFilters();
            if (existingFilters != null && existingFilters.length > 0) {
                // Caller filters are added last, after the overlap and status filters, not in
                // place of them.
                concurrentFilterList.addAll(Arrays.asList(existingFilters));
            }
        }

        return new JsonFilters(concurrentFilterList.toArray(new JsonFilterWithOp[0]));
    }


    @ApiIgnore
    @RequestMapping(value = "/**", method = RequestMethod.OPTIONS)
    public HttpEntity handleOptionsRequest() {
        HttpHeaders headers = new HttpHeaders();
        headers.add("Allow", "GET, HEAD, POST, PUT, OPTIONS");
        return new ResponseEntity<Void>(headers, HttpStatus.OK);
    }

    /**
     * Register custom JsonFilters Property Editor
     *
     */
    @InitBinder
    public void initBinders(WebDataBinder binder) {
        // Lets Spring convert the "filter" request string into JsonFilters through
        // CommonPropertyEditor when binding handler arguments.
        binder.registerCustomEditor(JsonFilters.class, new CommonPropertyEditor(JsonFilters.class));
    }


    public Map<String, Object> getProperties() {
        return properties;
    }

    // Must be called before init runs; a later call does not rebuild statusNameMap.
    public void setProperties(Map<String, Object> properties) {
        this.properties = properties;
    }

    /**
     * Associate session userlocale with the langtype
     *
     * @param langType
     */
    public void updateLangType( String langType) {
        // Writes the locale string into the user's session data when there is one; errors are
        // ignored, and the debug line is logged in every case.
        try {
            if (securityHelper != null && securityHelper.getSessionData() != null) {
                securityHelper.getSessionData().setUserLocale(langType);
            }
        }catch (Exception e) {
            // do nothing...
        }
        logger.debug("reportapi: " + "langtype=" + langType);
    }

    // TITLE is the value of the @Api annotation, and each Operations constant is an @ApiOperation
    // value wrapped as a "<$key:...$>" message key.
    public static final class Documentation {
        public static final String TITLE = "API_DOCUMENTATION_OPERATIONS_JOB_SESSION_TITLE";

        /**
         * Private, but the outer class can still read its constants in its annotations, because
         * nested members are visible within the enclosing class.
         */
        private static final class Operations {
            public static final String FIND_ALL = "<$key:API_DOCUMENTATION_OPERATIONS_JOB_SESSION_FIND_ALL$>";
            public static final String FIND_STATISTICS = "<$key:API_DOCUMENTATION_OPERATIONS_JOB_SESSION_FIND_STATISTICS$>";
            public static final String FIND_HISTORY = "<$key:API_DOCUMENTATION_OPERATIONS_JOB_SESSION_FIND_HISTORY$>";
            public static final String FIND_STATISTICS_BY_DAYS = "<$key:API_DOCUMENTATION_OPERATIONS_JOB_SESSION_FIND_STATISTICS_BY_DAYS$>";
            public static final String FIND_HISTORY_BY_DAYS = "<$key:API_DOCUMENTATION_OPERATIONS_JOB_SESSION_FIND_HISTORY_BY_DAYS$>";
            public static final String FIND_STATISTICS_BY_JOB_ID = "<$key:API_DOCUMENTATION_OPERATIONS_JOB_SESSION_FIND_STATISTICS_BY_JOB_ID$>";
            public static final String FIND_JOB_STATISTICS_BY_ID = "<$key:API_DOCUMENTATION_OPERATIONS_JOB_SESSION_FIND_JOB_STATISTICS_BY_ID$>";
            public static final String FIND_JOB_STATISTICS_BY_ID_AND_TASK_ID = "<$key:API_DOCUMENTATION_OPERATIONS_JOB_SESSION_FIND_JOB_STATISTICS_BY_ID_AND_TASK_ID$>";
            public static final String FIND_JOB_TRENDS = "<$key:API_DOCUMENTATION_OPERATIONS_JOB_SESSION_FIND_JOB_TRENDS$>";
            public static final String FIND_JOB_TRENDS_BY_DAYS = "<$key:API_DOCUMENTATION_OPERATIONS_JOB_SESSION_FIND_JOB_TRENDS_BY_DAYS$>";
            public static final String FIND_ALL_ACTIVE = "<$key:API_DOCUMENTATION_OPERATIONS_JOB_SESSION_FIND_ALL_ACTIVE$>";
            public static final String FIND_ALL_PENDING_BY_JOB_ID = "<$key:API_DOCUMENTATION_OPERATIONS_JOB_SESSION_FIND_ALL_PENDING_BY_JOB_ID$>";
            public static final String FIND_HISTORY_BY_JOB_ID = "<$key:API_DOCUMENTATION_OPERATIONS_JOB_SESSION_FIND_HISTORY_BY_JOB_ID$>";
            public static final String FIND_ALL_LIVE_BY_JOB_ID = "<$key:API_DOCUMENTATION_OPERATIONS_JOB_SESSION_FIND_ALL_LIVE_BY_JOB_ID$>";
            public static final String FIND_BY_ID = "<$key:API_DOCUMENTATION_OPERATIONS_JOB_SESSION_FIND_BY_ID$>";
            public static final String PERFORM_ACTION_ON_BY_ID = "<$key:API_DOCUMENTATION_OPERATIONS_JOB_SESSION_PERFORM_ACTION_ON_BY_ID$>";
            public static final String AGGREGATE = "<$key:API_DOCUMENTATION_OPERATIONS_JOB_SESSION_AGGREGATE$>";
            public static final String FIND_TASKS_BY_ID = "<$key:API_DOCUMENTATION_OPERATIONS_JOB_SESSION_FIND_TASKS_BY_ID$>";
            public static final String FIND_TASK_BY_ID_AND_TASK_ID = "<$key:API_DOCUMENTATION_OPERATIONS_JOB_SESSION_FIND_TASK_BY_ID_AND_TASK_ID$>";
            public static final String DELETE_BY_ID = "<$key:API_DOCUMENTATION_OPERATIONS_JOB_SESSION_DELETE_BY_ID$>";
            public static final String UPDATE_BY_ID = "<$key:API_DOCUMENTATION_OPERATIONS_JOB_SESSION_UPDATE_BY_ID$>";
            public static final String UPDATE_RETENTION = "<$key:API_DOCUMENTATION_OPERATIONS_JOB_SESSION_UPDATE_RETENTION$>";
        }
    }
}
