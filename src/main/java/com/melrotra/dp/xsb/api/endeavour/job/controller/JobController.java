/*
 * Serves the job REST API: listing, statistics, bulk hold and release, create, read, per-job
 * actions, update, delete, trigger links, action schema and status. Each handler turns request
 * parameters into a ListJobOption or DTO and passes the work to Converter or to the job manager
 * from the factory. It then builds the JSON body with one of the resource assemblers. Low-level
 * XSB exceptions are rethrown as job-specific API exceptions. The shared statusNameMap is filled
 * once by init from the injected properties and is passed to every converter and assembler call.
 * The limitOneJobPerPolicy flag adds a locked one-job-per-policy check to createJob.
 */
package com.melrotra.dp.xsb.api.endeavour.job.controller;

import static org.springframework.hateoas.server.mvc.WebMvcLinkBuilder.linkTo;
import static org.springframework.web.bind.annotation.RequestMethod.OPTIONS;

import com.melrotra.dp.xsb.serviceprovider.common.audit.logger.http.HttpAuditLogger;
import com.melrotra.dp.xsb.serviceprovider.common.audit.logger.http.Operation;
import com.mangofactory.swagger.annotations.ApiIgnore;
import com.melrotra.dp.xsb.api.commons.base.BaseController;
import com.melrotra.dp.xsb.api.commons.base.Embed;
import com.melrotra.dp.xsb.api.commons.base.Sorters;
import com.melrotra.dp.xsb.api.endeavour.job.domain.JobAlreadyExistException;
import com.melrotra.dp.xsb.api.endeavour.job.domain.JobAlreadyRunningException;
import com.melrotra.dp.xsb.api.endeavour.job.domain.JobControlResult;
import com.melrotra.dp.xsb.api.endeavour.job.domain.JobDoesNotExistException;
import com.melrotra.dp.xsb.api.endeavour.job.domain.JobExecutorAccessException;
import com.melrotra.dp.xsb.api.endeavour.job.domain.JobNameAlreadyExistException;
import com.melrotra.dp.xsb.api.endeavour.job.domain.JobNoJobsessionCancellableException;
import com.melrotra.dp.xsb.api.endeavour.job.domain.JobNoJobsessionResumableException;
import com.melrotra.dp.xsb.api.endeavour.job.domain.JobNoJobsessionRunningException;
import com.melrotra.dp.xsb.api.endeavour.job.domain.JobNotAllJobsessionsCancelledException;
import com.melrotra.dp.xsb.api.endeavour.job.domain.JobNotAllJobsessionsResumedException;
import com.melrotra.dp.xsb.api.endeavour.job.domain.JobNotAllJobsessionsStoppedException;
import com.melrotra.dp.xsb.api.endeavour.job.domain.JobNotAllowToDeleteInRunningJobExeception;
import com.melrotra.dp.xsb.api.endeavour.job.domain.JobNotAllowToStartInPendingStateException;
import com.melrotra.dp.xsb.api.endeavour.job.domain.JobNotAllowToStartInSuspendedStateException;
import com.melrotra.dp.xsb.api.endeavour.job.domain.JobNotRerunnableException;
import com.melrotra.dp.xsb.api.endeavour.job.domain.ListJobOption;
import com.melrotra.dp.xsb.api.endeavour.job.logging.Messages.Keys;
import com.melrotra.dp.xsb.api.endeavour.job.rbac.Authorize;
import com.melrotra.dp.xsb.api.endeavour.job.resource.ActionSchemaAssembler;
import com.melrotra.dp.xsb.api.endeavour.job.resource.ActionSchemaResource;
import com.melrotra.dp.xsb.api.endeavour.job.resource.Converter;
import com.melrotra.dp.xsb.api.endeavour.job.resource.JobControlResultResource;
import com.melrotra.dp.xsb.api.endeavour.job.resource.JobControlResultResourceAssembler;
import com.melrotra.dp.xsb.api.endeavour.job.resource.JobResource;
import com.melrotra.dp.xsb.api.endeavour.job.resource.JobResourceAssembler;
import com.melrotra.dp.xsb.api.endeavour.job.resource.JobStatsAssembler;
import com.melrotra.dp.xsb.api.endeavour.job.resource.JobStatsResource;
import com.melrotra.dp.xsb.api.endeavour.job.resource.JobStatusAssembler;
import com.melrotra.dp.xsb.api.endeavour.job.resource.JobStatusResource;
import com.melrotra.dp.xsb.api.endeavour.job.resource.JobsResource;
import com.melrotra.dp.xsb.api.endeavour.job.resource.JobsResourceAssembler;
import com.melrotra.dp.xsb.api.endeavour.job.resource.TriggersResource;
import com.melrotra.dp.xsb.api.endeavour.job.resource.TriggersResourceAssembler;
import com.melrotra.dp.xsb.commons.SessionIdentifier;
import com.melrotra.dp.xsb.commons.XSBException;
import com.melrotra.dp.xsb.commons.XSBExecutorAccessException;
import com.melrotra.dp.xsb.commons.XSBFilterWithOp;
import com.melrotra.dp.xsb.commons.XSBFilters;
import com.melrotra.dp.xsb.commons.policy.XSBJobAlreadyRunningExeception;
import com.melrotra.dp.xsb.commons.policy.XSBJobNotAllowToDeleteInRunningJobExeception;
import com.melrotra.dp.xsb.commons.policy.XSBJobNotAllowToStartInPendingStateException;
import com.melrotra.dp.xsb.commons.policy.XSBJobNotRerunnableException;
import com.melrotra.dp.xsb.commons.policy.XSBStatus;
import com.melrotra.dp.xsb.job.domain.Job;
import com.melrotra.dp.xsb.persistence.dao.EndeavourTriggerJobDAO;
import com.melrotra.dp.xsb.persistence.dao.ScheduleDAO;
import com.melrotra.dp.xsb.persistence.dao.XSBDuplicateRecordException;
import com.melrotra.dp.xsb.persistence.dao.XSBRecordAlreadyExistException;
import com.melrotra.dp.xsb.persistence.dao.XSBRecordDoesNotExistException;
import com.melrotra.dp.xsb.persistence.dto.EndeavourJobDTO;
import com.melrotra.dp.xsb.persistence.dto.EndeavourTriggerInfo;
import com.melrotra.dp.xsb.persistence.dto.EndeavourTriggerJobDTO;
import com.melrotra.dp.xsb.persistence.dto.JobStatistics;
import com.melrotra.dp.xsb.persistence.dto.ScheduleDTO;
import com.melrotra.dp.xsb.persistence.dto.SearchResultPage;
import com.melrotra.dp.xsb.service.authentication.AuthService;
import com.melrotra.dp.xsb.service.commons.security.SecurityHelper;
import com.melrotra.dp.xsb.service.jobmanager.EndeavourJobManager;
import com.melrotra.dp.xsb.service.jobmanager.EndeavourJobManagerFactory;
import com.wordnik.swagger.annotations.Api;
import com.wordnik.swagger.annotations.ApiOperation;
import com.wordnik.swagger.annotations.ApiParam;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import javax.annotation.PostConstruct;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.ResponseStatus;

@Controller
@RequestMapping(produces = MediaType.APPLICATION_JSON_VALUE + ";charset=UTF-8")
@Api(value = JobController.Documentation.TITLE)
public class JobController extends BaseController {

	/**
	 * Query parameter name read by getJobs; its value is copied into the list option to hide jobs
	 * marked for deletion.
	 */
	private static final String EXCLUDE_MARK_DELETED = "excludeMarkDeleted";
	/**
	 * Query parameter name read by deleteJob to choose between marking a job for deletion and
	 * deleting it outright.
	 */
	private static final String MARKFORDELETION2 = "markfordeletion";
	private static final Logger logger = LoggerFactory.getLogger(JobController.class);

	/**
	 * Action names compared with equals, so matching is case-sensitive: "Start" is not "start".
	 */
	private static final String START = "start";
	private static final String STOP = "stop";
	private static final String PAUSE = "pause";
	private static final String CANCEL = "cancel";
	private static final String RESUME = "resume";
	private static final String HOLD = "hold";
	private static final String RELEASE = "release";
	private static final String EXPIREALL = "expireall";
	private static final String EXPIRESAT = "expiresAt";
	private static final String LANGTYPE = "langType";

	/**
	 * Public path segments, so other code can build the same URLs this controller maps.
	 */
	public static final String STATS_ENDPOINT = "stats";
	public static final String CONTROL_ENDPOINT = "control";
	public static final String STATUS = "status";
    public static final String STATUS_DISPLAYNAME = "displayname";

	/**
	 * getService is called on each request rather than cached, so every handler uses whatever
	 * manager the factory returns at that moment.
	 */
	@Autowired
	private EndeavourJobManagerFactory jobmanFactory;

	@Autowired
	private EndeavourTriggerJobDAO triggerDAO;

	@Autowired
	private Converter converter;
	
	/**
	 * Monitor for createJob when limitOneJobPerPolicy is set. It makes the policy count check and
	 * the add one step within this controller instance, so two concurrent creates for the same
	 * policy cannot both see a count of zero.
	 */
	private Object lockOneJobPerPolicy = new Object();

	@Autowired
	private JobsResourceAssembler jobsResourceAssembler;

	@Autowired
	private JobResourceAssembler jobDetailResourceAssembler;
	
	@Autowired
	private TriggersResourceAssembler triggersResourceAssembler;

	@Autowired
	private JobStatsAssembler jobStatsAssembler;

	@Autowired
	private SecurityHelper securityHelper;

	@Autowired
	private ScheduleDAO scheduleDAO;

	@Autowired
	private ActionSchemaAssembler actionSchemaAssembler;
	
    @Autowired
    private JobStatusAssembler jobStatusAssembler;

	@Autowired
	private Authorize authorize;

	@Autowired
	private AuthService authService;

	@Autowired
	private HttpAuditLogger httpAuditLogger;

	/**
	 * Defaults to false; only the setter changes it, and only createJob reads it.
	 */
	private boolean limitOneJobPerPolicy;

	/**
	 * Injected through setProperties and read only by init, so it must be set before the
	 * PostConstruct call for display names to load.
	 */
	private Map<String, Object> properties;
    /**
     * Upper-cased status name to display name, filled by init. An empty map is still passed on
     * when no properties were set.
     */
    private Map<String, String> statusNameMap = new HashMap<String, String>();

	/**
	 * Fills statusNameMap from every property whose key contains "displayname". The text after
	 * that word and one separator character becomes the upper-cased status name, and the property
	 * value becomes the display name.
	 */
	@PostConstruct
	public void init() {
		if (properties != null) {
			String name="";
			int index = 0;
			try {
				Iterator<Entry<String, Object>> iter = properties.entrySet().iterator();
				while (iter!=null && iter.hasNext()) {
					Entry<String, Object> me = iter.next();
					// Example: key "status.displayname.held" gives index 7, substring(7 + 11 + 1 =
					// 19) gives "held", and "HELD" maps to the value. The assignment to index
					// happens inside the condition, so every key is tested.
					if (me!=null && (index=me.getKey().indexOf(STATUS_DISPLAYNAME))>=0) {
						name=me.getKey().substring(index+STATUS_DISPLAYNAME.length()+1);
						statusNameMap.put(name.toUpperCase(), (String)me.getValue());
					}
				}
			} catch (Exception e) {
				logger.info("Failure to initialize job status names");
			}
		}
	}
	
	
	/**
	 * Lists jobs. The optional filter string is deserialized into filter operations, and a null
	 * filter yields XSBFilters over a null array. Sort, embed, paging counts and the exclude flag
	 * go into one ListJobOption, which both the converter and the assembler receive.
	 */
	@ApiOperation(value = Documentation.Operations.FIND_ALL)
	@RequestMapping(method = RequestMethod.GET, value = "/", produces = MediaType.APPLICATION_JSON_VALUE + ";charset=UTF-8")
	public HttpEntity<JobsResource> getJobs(@RequestParam(value = "filter", required = false) String filters, 
			@RequestParam(value = "sort", required = false) Sorters sort,
			@RequestParam(value = "embed", required = false) Embed embed,
			@RequestParam(value = EXCLUDE_MARK_DELETED, defaultValue = "false", required = false) Boolean excludeMarkedDeleted,
			@RequestParam(required = false) Map<String, Object> params) {
		ListJobOption option = new ListJobOption();
		// Only logs the session locale at debug level; its return value is not used.
		checkLangType();
		XSBFilterWithOp[] op = null;
		if (filters != null) {
			op = XSBFilterWithOp.deSerialize(filters);
		}
		option.setFilters(new XSBFilters(op));
		option.setSorters(sort);
		option.setEmbed(embed);
		// Skip and data counts come from the generic params map through the base controller
		// helpers.
		option.setSkipCount(getSkipCount(params));
		option.setDataCount(getDataCount(params));
		option.setExcludeMarkedForDeletion(excludeMarkedDeleted);
		// getLangType may write a langType query value back into the session locale before the
		// converter reads it.
		SearchResultPage<EndeavourJobDTO> jobs = converter.toJobDTOs(option, statusNameMap, getLangType(securityHelper, params));
		JobsResource resource = jobsResourceAssembler.toResource(jobs, option, params, statusNameMap);
		return new ResponseEntity<JobsResource>(resource, HttpStatus.OK);
	}

    @ApiOperation(value = Documentation.Operations.FIND_ALL_STATISTICS)
    @RequestMapping(method = RequestMethod.GET, value = "/" + STATS_ENDPOINT)
	public HttpEntity<JobStatsResource> getStats() {
		checkLangType();
		JobStatsResource resource = jobStatsAssembler.toResource(converter.getJobStats());
		return new ResponseEntity<JobStatsResource>(resource, HttpStatus.OK);
	}

	/**
	 * Applies hold or release to every job in the page the converter returns for the filter.
	 * Per-job failures are collected in a JobControlResult rather than ending the request.
	 */
	@ApiOperation(value = Documentation.Operations.CONTROL_ALL)
	@RequestMapping(method = RequestMethod.POST, value = "/" + CONTROL_ENDPOINT)
	@ResponseBody
	public HttpEntity<JobControlResultResource> controlJobs(
			@ApiParam(allowableValues = HOLD + ", " + RELEASE) @RequestParam(value = "action") String action,
			@RequestParam(value = "filter", required = false) String filters,
			@RequestParam(required = false) Map<String, Object> params
	) {
		XSBFilterWithOp[] op = null;
		if (filters != null) {
			op = XSBFilterWithOp.deSerialize(filters);
		}
		ListJobOption option = new ListJobOption();
		option.setFilters(new XSBFilters(op));
		// Both counts are zero here; the jobs acted on are exactly those in the page the converter
		// returns for this option.
		option.setSkipCount(0);
		option.setDataCount(0);
		JobControlResult result = new JobControlResult();
		// Any action other than hold or release gets 405 with no body. The result created above is
		// replaced in both valid branches.
		if (HOLD.equals(action)) {
			result = holdJobs(option);
		} else if (RELEASE.equals(action)) {
			result = releaseJobs(option);
		} else {
			return new ResponseEntity(HttpStatus.METHOD_NOT_ALLOWED);
		}
		JobControlResultResource resource = jobControlAssembler.toResource(result, action);
		return new ResponseEntity<JobControlResultResource>(resource, HttpStatus.OK);
	}

	/**
	 * Order matters: policy-update authorization first, then the DTO is filled with the current
	 * user and tenant, input fields are copied with the new-job flag, and the job is added. Only
	 * then are trigger rows written, since they need the generated job id. Finally the job is
	 * reloaded and returned as 201 with a Location header.
	 */
	@ApiOperation(value = Documentation.Operations.CREATE)
	@RequestMapping(method = RequestMethod.POST, value = "/")
	public HttpEntity<JobResource> createJob(@RequestBody Job input) {
		converter.assertPolicyUpdateAuthorized(input);
		EndeavourJobManager jobmanService = jobmanFactory.getService();
		EndeavourJobDTO jobDTO = new EndeavourJobDTO();
		jobDTO.setRunUserCtx(securityHelper.getCurrentUser());
		jobDTO.setTenantId(securityHelper.getSessionData().getTenantId());
		converter.updateEndeavourJob(input, jobDTO, true);
		Long jobid = null;
		// With the limit on, the existing-job query and the add run under one lock. Otherwise the
		// add runs directly with the same exception mapping.
		if (limitOneJobPerPolicy) {
			synchronized(lockOneJobPerPolicy) {
				ListJobOption option = new ListJobOption();
				XSBFilterWithOp f = new XSBFilterWithOp("policyId", null, input.getPolicyId());
				option.setFilters(new XSBFilters(new XSBFilterWithOp[] {f}));
				// A job counts as existing if any job matches this policyId. The check passes a
				// null status map, since only the total is read.
				if (converter.toJobDTOs(option, null, getLangType(securityHelper, null)).getTotal()>0) {
					JobAlreadyExistException ex = new JobAlreadyExistException();
					ex.setParams(new Object[] { input.getPolicyId() });
					throw ex;
				}
				try {
					// The controller's base URI is handed to the job manager along with the
					// caller's session id.
					jobid = jobmanService.addJob(jobDTO, securityHelper.getSessionId(), 
																linkTo(JobController.class).toUri().toString());
				} catch (XSBRecordAlreadyExistException|XSBDuplicateRecordException e) {
					JobNameAlreadyExistException ex = new JobNameAlreadyExistException(e.getMessage(), e);
					throw ex;
				} catch (XSBExecutorAccessException e) {
					JobExecutorAccessException ex = new JobExecutorAccessException(e.getMessage(), e);
					throw ex;
				} catch(XSBException e) {
					throw e;
				}
			}
		} else {
			try {
				jobid = jobmanService.addJob(jobDTO, securityHelper.getSessionId(), 
															linkTo(JobController.class).toUri().toString());
			} catch (XSBRecordAlreadyExistException|XSBDuplicateRecordException e) {
				JobNameAlreadyExistException ex = new JobNameAlreadyExistException(e.getMessage(), e);
				throw ex;
			} catch (XSBExecutorAccessException e) {
				JobExecutorAccessException ex = new JobExecutorAccessException(e.getMessage(), e);
				throw ex;
			} catch (XSBException e) {
				throw e;
			}
		}
		// triggerData takes precedence over triggerIds. When both are null no trigger rows are
		// created and next fire times are not recomputed.
		if (input.getTriggerData()!=null) {
			List<String> triggerIds = new ArrayList<String>();
			for (EndeavourTriggerInfo triggerInfo: input.getTriggerData()) {
				String category=null;
				// A missing schedule is not an error: its XSBException is dropped and the row is
				// stored with a null category. A non-numeric id throws NumberFormatException from
				// Long.valueOf, which this catch does not handle.
				try {
					ScheduleDTO s=scheduleDAO.read(Long.valueOf(triggerInfo.getTriggerId()));
					category=s.getCategory();
				} catch (XSBException e) {}
				EndeavourTriggerJobDTO triggerDTO = new EndeavourTriggerJobDTO();
				triggerDTO.setJobId(jobid.toString());
				triggerDTO.setTriggerId(triggerInfo.getTriggerId());
				triggerDTO.setTriggerInfo(triggerInfo.getTriggerInfo());
				triggerDTO.setCategory(category);
				triggerDAO.create(triggerDTO);
				triggerIds.add(triggerInfo.getTriggerId());
			}
			// The collected ids and the input trigger infos are passed together so the converter
			// can compute next fire times for the new job.
			converter.updateNextFireTime(jobid.toString(), triggerIds, input.getTriggerData());
		} else if (input.getTriggerIds()!=null) {
			List<EndeavourTriggerInfo> triggers = new ArrayList<EndeavourTriggerInfo>();
			for (String triggerId: input.getTriggerIds()) {
				String category=null;
				try {
					ScheduleDTO s=scheduleDAO.read(Long.valueOf(triggerId));
					category=s.getCategory();
				} catch (XSBException e) {}
				EndeavourTriggerJobDTO triggerDTO = new EndeavourTriggerJobDTO();
				triggerDTO.setJobId(jobid.toString());
				triggerDTO.setTriggerId(triggerId);
				triggerDTO.setCategory(category);
				triggerDAO.create(triggerDTO);
				// Plain trigger ids carry no extra trigger info, so the info part is null.
				EndeavourTriggerInfo trigger = new EndeavourTriggerInfo(triggerId, null);
				triggers.add(trigger);
			}
			converter.updateNextFireTime(jobid.toString(), input.getTriggerIds(), triggers);
		}
		// Reloaded from the manager so the response shows the stored job, including fields set
		// during the add.
		JobResource resource = jobDetailResourceAssembler.toResource(jobmanService.getJobById(jobid), 
				new ListJobOption(), statusNameMap, authorize);
		HttpHeaders headers = new HttpHeaders();
		// Location is the controller base URI followed by the new id.
		headers.setLocation(linkTo(JobController.class).slash(jobid).toUri());
   		// The audit entry is written only after every step above has succeeded, using the name
   		// from the reloaded job.
   		httpAuditLogger.logByKeyWithParameters(Operation.CREATE, Keys.CREATE_SUCCESS, new Object[]{resource.getName()});
		return new ResponseEntity<JobResource>(resource, headers, HttpStatus.CREATED);
   }

	@ApiOperation(value = Documentation.Operations.FIND_BY_ID)
	@RequestMapping(method = RequestMethod.GET, value = "/{jobId}")
	public HttpEntity<JobResource> getJob(@PathVariable String jobId, @RequestParam(value = "embed", required = false) Embed embed) {
		checkLangType();
		ListJobOption option = new ListJobOption();
		option.setEmbed(embed);
		try {
			JobResource resource=toJobResource(jobId, option);
			return new ResponseEntity<JobResource>(resource, HttpStatus.OK);
		} catch (XSBRecordDoesNotExistException e) {
			JobDoesNotExistException ex = new JobDoesNotExistException();
			ex.setParams(new String[]{jobId});
			throw ex;
		}
	}
	
	/**
	 * Loads the DTO through the converter and assembles it with the shared status names and
	 * authorizer.
	 */
	private JobResource toJobResource(String jobId, ListJobOption option) { 
		return jobDetailResourceAssembler.toResource(converter.toJob(jobId), option, statusNameMap, authorize);
	}

	@ApiOperation(value = Documentation.Operations.PERFORM_ACTION_ON)
	@RequestMapping(method = RequestMethod.POST, value = "/{jobId}")
	public HttpEntity<JobResource> actionJob(
			@ApiParam(allowableValues = START + ", " + STOP + ", " + PAUSE + ", " + RESUME + ", " + CANCEL + ", " + HOLD + ", " + RELEASE + ", " + EXPIREALL) 
			@RequestParam(value = "action") String action,
			@RequestParam(required = false) Map<String, Object> params,
			@RequestBody(required = false) Map<String, Object> requests,
			@PathVariable String jobId) {
		// Stays empty unless start succeeds, which adds the triggers, policy and last-run embeds.
		Embed embed = new Embed();
		// Set only by start, so the other actions pass null to the assembler.
		Long jobSessionId = null;
		if (START.equals(action)) {
			// Pause has no separate path; it takes the same stop branch as stop.
			jobSessionId = startJob(params, requests, jobId, embed);
		} else if (STOP.equals(action) || PAUSE.equals(action)) {
			// pause is handled the same as stop
			stopJob(jobId);
		} else if (RESUME.equals(action)) {
			resumeJob(jobId);
		} else if (CANCEL.equals(action)) {
			// The requester's name is added to params before merging, so a request-body key with
			// the same name would override it.
			params.put("request_username", securityHelper.getCurrentUserName());
			cancelJob(jobId, params, requests);
		} else if (HOLD.equals(action)) {
			// Manual hold and release pass false, so they act as user-level holds rather than
			// system holds.
			holdJob(jobId, false);
		} else if (RELEASE.equals(action)) {
			releaseJob(jobId, false);
		} else if (EXPIREALL.equals(action)) {
			try {
				// Defaults to the current time in epoch milliseconds. An expiresAt value that is
				// not a parseable String is dropped silently and the current time is kept.
				Long expirationTime=new Date().getTime();
				if (params!=null && params.get(EXPIRESAT)!=null) {
					try {
						expirationTime= Long.parseLong((String) params.get(EXPIRESAT));
					} catch (Exception e) {}
				}
				// The formatted date is only for the log lines and uses the JVM default time zone.
				// DateFormat.format accepts the Long as milliseconds.
				DateFormat dateFormat = new SimpleDateFormat("EEE d MMM yyyy HH:mm:ss z");
				String dateStr=dateFormat.format(expirationTime);
				logger.info("Expiring all job sessions from job "+jobId+" with expiration time later than "+
							expirationTime+" ("+dateStr+")");
				// Returns how many sessions were expired; the count is only logged.
				int count=converter.expireAllJobsessions(jobId, expirationTime);
				logger.info("Total "+count+" job sessions were set to expired at time "+expirationTime+" ("+dateStr+")");
			} catch (XSBRecordDoesNotExistException e) {
				JobDoesNotExistException ex = new JobDoesNotExistException();
				ex.setParams(new String[]{jobId});
				throw ex;
			} catch (XSBException e) {
				throw e;
			}
		}
		ListJobOption option = new ListJobOption();
		option.setEmbed(embed);
		try {
			JobResource resource=toJobResource(jobId, option, jobSessionId);
			return new ResponseEntity<JobResource>(resource, HttpStatus.OK);
		} catch (XSBRecordDoesNotExistException e) {
			JobDoesNotExistException ex = new JobDoesNotExistException();
			ex.setParams(new String[]{jobId});
			throw ex;
		}
		
	}
	
	/**
	 * Same as the two-argument overload, but also passes the new session id so the assembler can
	 * include it.
	 */
	private JobResource toJobResource(String jobId, ListJobOption option, Long jobSessionId) { 
		return jobDetailResourceAssembler.toResource(converter.toJob(jobId), option, statusNameMap, authorize, jobSessionId);
	}
	
	/**
	 * Merges query and body parameters, then rejects a job whose status is SUSPENDED or HELD,
	 * ignoring case. It then starts the job through the converter. Embeds are added only after a
	 * successful start, since any exception leaves before them.
	 */
	private Long startJob(Map<String, Object> params, Map<String, Object> requests, String jobId, Embed embed){
		Long jobSessionId=null;
		try {
			Map<String, Object> p= getJobParameters(params, requests);
			EndeavourJobDTO job = converter.toJob(jobId);
			if ( job.getStatus() != null && (job.getStatus().equalsIgnoreCase(XSBStatus.SUSPENDED.name()) ||
					job.getStatus().equalsIgnoreCase(XSBStatus.HELD.name()))){
				JobNotAllowToStartInSuspendedStateException ex = new JobNotAllowToStartInSuspendedStateException();
				throw ex;
			}
			jobSessionId = converter.startJob(jobId, p);
		
		} catch (XSBRecordDoesNotExistException e) {
			throw new JobDoesNotExistException(e.getMessage(), e);
		} catch (XSBJobAlreadyRunningExeception e) {
			throw new JobAlreadyRunningException(e.getMessage(), e);
		} catch (XSBJobNotAllowToStartInPendingStateException e) {
			throw new JobNotAllowToStartInPendingStateException(e.getMessage(), e);
		} catch (XSBJobNotRerunnableException e) {
			throw new JobNotRerunnableException(e.getMessage(), e);
		} catch (XSBException e) {
			throw e;
		}
		embed.add("triggers");
		embed.add("policy");
		embed.add("lastrun");
		return jobSessionId;
	} 
	
	/**
	 * A missing record here means no session was running. Any other XSB error is reported as not
	 * all sessions stopping.
	 */
	private void stopJob(String jobId){
		try {
			converter.stopJob(jobId);
			
		} catch (XSBRecordDoesNotExistException e) {
			throw new JobNoJobsessionRunningException(e.getMessage(), e);
		} catch (XSBException e) {
			throw new JobNotAllJobsessionsStoppedException(e.getMessage(), e);
		}
	} 
	
	/**
	 * Same mapping pattern as stopJob: a missing record means nothing can be resumed, and other
	 * XSB errors mean a partial resume.
	 */
	private void resumeJob(String jobId) {
		try {
			converter.resumeJob(jobId);
		} catch (XSBRecordDoesNotExistException e) {
			throw new JobNoJobsessionResumableException(e.getMessage(), e);
		} catch (XSBException e) {
			throw new JobNotAllJobsessionsResumedException(e.getMessage(), e);
		}
	} 
	
	/**
	 * The merged parameters, including the requester's name added by actionJob, are passed on to
	 * the cancel.
	 */
	private void cancelJob(String jobId, Map<String, Object> params, Map<String, Object> requests) {
		try {
			converter.cancelJob(jobId, getJobParameters(params, requests));
		} catch (XSBRecordDoesNotExistException e) {
			throw new JobNoJobsessionCancellableException(e.getMessage(), e);
		} catch (XSBException e) {
			throw new JobNotAllJobsessionsCancelledException(e.getMessage(), e);
		}
	} 
	
	/**
	 * Holds the job through the converter unless it is already SUSPENDED or HELD; in that case it
	 * returns normally without doing anything. A null status counts as holdable. systemHold is
	 * true for bulk control and false for a single-job action.
	 */
	private void holdJob(String jobId, boolean systemHold) {
		try {
			EndeavourJobDTO job = converter.toJob(jobId);
			// Suspended and/or held job cannot be held again
			if ( ( job.getStatus() == null ) || 
					!( job.getStatus().equalsIgnoreCase(XSBStatus.SUSPENDED.name()) || 
							job.getStatus().equalsIgnoreCase(XSBStatus.HELD.name()) ) ) {
				converter.haltJob(jobId, systemHold);
			}
		} catch (XSBRecordDoesNotExistException e) {
			throw new JobDoesNotExistException(e.getMessage(), e);
		} catch (XSBExecutorAccessException e) {
			throw new JobExecutorAccessException(e.getMessage(), e);
		} catch (XSBException e) {
			throw e;
		}
	} 
	
	/**
	 * Puts a system hold on each job in the filtered page. A job whose hold throws XSBException is
	 * recorded as failed and the loop goes on. A job skipped because it was already held returns
	 * normally and is recorded as successful.
	 */
	private JobControlResult holdJobs(ListJobOption option) {
		JobControlResult result = new JobControlResult();
		SearchResultPage<EndeavourJobDTO> jobs = converter.toJobDTOs(option, statusNameMap, getLangType(securityHelper, null));
		for (EndeavourJobDTO job: jobs.getCurrentPage()) {
			try {
				holdJob(job.getId().toString(), true);	
				result.addSuccessfulJobId(job.getId());
			} catch (XSBException e) {
				result.addFailedJobId(job.getId());
			}
		}
		return result;
	} 
	
	/**
	 * Acts only on SUSPENDED or HELD jobs. With onlySystemHold true, only jobs flagged as
	 * system-held are released. Next fire times are recomputed for any suspended or held job, even
	 * when the release was skipped, and a failure there is dropped.
	 */
	private void releaseJob(String jobId, boolean onlySystemHold) {
		try {
			EndeavourJobDTO job = converter.toJob(jobId);
			// Only suspended and/or held jobs can be released
			if ( ( job.getStatus() != null ) &&				
					( job.getStatus().equalsIgnoreCase(XSBStatus.SUSPENDED.name()) || 
							job.getStatus().equalsIgnoreCase(XSBStatus.HELD.name()) ) ) {
				// Example: bulk release of a user-held job: status HELD, isSystemHold false,
				// onlySystemHold true. The release is skipped, the job stays held, and releaseJobs
				// still counts it as successful.
				if (!onlySystemHold || job.isSystemHold()) {
					converter.releaseJob(jobId, onlySystemHold);
				}
				try {
				    converter.updateNextFireTime(jobId, null, null);
				}  catch(Exception e) {}
			}
		} catch (XSBRecordDoesNotExistException e) {
			throw new JobDoesNotExistException(e.getMessage(), e);
		} catch ( XSBExecutorAccessException e ) {
			throw new JobExecutorAccessException(e.getMessage(), e);
		} catch ( XSBException e ) {
			throw e;
		} 
	} 

	/**
	 * Bulk counterpart of holdJobs. It releases only system holds, so jobs held by a user are left
	 * as they are.
	 */
	private JobControlResult releaseJobs(ListJobOption option) {
		JobControlResult result = new JobControlResult();
		SearchResultPage<EndeavourJobDTO> jobs = converter.toJobDTOs(option, statusNameMap, getLangType(securityHelper, null));
		for (EndeavourJobDTO job: jobs.getCurrentPage()) {
			try {
				releaseJob(job.getId().toString(), true);
				result.addSuccessfulJobId(job.getId());
			} catch (XSBException e) {
				result.addFailedJobId(job.getId());
			}
		}
		return result;
	} 
	
	@ApiOperation(value = Documentation.Operations.UPDATE_BY_ID)
	@RequestMapping(method = RequestMethod.PUT, value = "/{jobId}")
	public HttpEntity<JobResource> updateJob(@RequestBody Job job, @PathVariable String jobId) {
		EndeavourJobManager jobmanService = jobmanFactory.getService();
		String adminSessionId=null;
		// The admin login happens before the try, so the finally below deletes its session on
		// success, on failed authorization and on any mapped error.
		SessionIdentifier adminSession=authService.loginAsNativeAdminUser();
		adminSessionId = adminSession.getID();
		try {
			converter.assertJobUpdateAuthorized(jobId);
			EndeavourJobDTO existingJob = jobmanService.getJobById(Long.parseLong(jobId));
			// The path id overrides any id in the body before the fields are copied.
			job.setId(jobId);
			// Set run user and context to user who is updating the job
			existingJob.setRunAsUser(null);
			// The run user is cleared and the run context set to the caller, so the job then runs
			// as whoever last updated it.
			existingJob.setRunUserCtx(securityHelper.getCurrentUser());
			converter.updateEndeavourJob(job, existingJob, false);
			jobmanService.updateJob(existingJob, securityHelper.getSessionId(), adminSessionId, 
												   linkTo(JobController.class).toUri().toString());
		} catch (XSBRecordDoesNotExistException e) {
			JobDoesNotExistException ex = new JobDoesNotExistException(e.getMessage(), e);
			throw ex;
		} catch (XSBExecutorAccessException e) {
			JobExecutorAccessException ex = new JobExecutorAccessException(e.getMessage(), e);
			throw ex;
		} catch (XSBException e) {
			throw e;
		} finally {
			authService.deleteSession(adminSessionId);
		}
		// Trigger diff. Example: old [1, 2, 3], new [2, 4]: 2 is found and removed from the old
		// list, 4 gets a new row, and the remaining old ids 1 and 3 are deleted. The returned list
		// must be mutable, since ids are removed from it.
		List<String> oldTriggerIds=triggerDAO.getScheduleTriggersForJob(jobId);
		List<String> newTriggerIds = job.getTriggerIds();
		// A missing triggerIds field counts as an empty list, so every existing trigger link for
		// the job is removed.
		if (newTriggerIds==null) {
			newTriggerIds=Collections.emptyList();
		}
		List<EndeavourTriggerInfo> triggers = new ArrayList<EndeavourTriggerInfo>();
		for (String newTriggerId: newTriggerIds) {
			if (oldTriggerIds.contains(newTriggerId))  {
				// Ignore this new trigger id since it's in DB already
				oldTriggerIds.remove(newTriggerId);
			} else {
				String category=null;
				try {
					ScheduleDTO s=scheduleDAO.read(Long.valueOf(newTriggerId));
					category=s.getCategory();
				} catch (XSBException e) {}
				EndeavourTriggerJobDTO triggerDTO = new EndeavourTriggerJobDTO();
				triggerDTO.setJobId(jobId);
				triggerDTO.setTriggerId(newTriggerId);
				triggerDTO.setCategory(category);
				triggerDAO.create(triggerDTO);
				EndeavourTriggerInfo trigger = new EndeavourTriggerInfo(newTriggerId, null);
				triggers.add(trigger);
			}
		}
		// all left in oldTriggerIds should be deleted
		for (String oldTriggerId: oldTriggerIds) {
			triggerDAO.delete(oldTriggerId, jobId);
		}
		// newTriggerIds holds both kept and added ids, while triggers holds infos only for the
		// added ones, with null info.
		converter.updateNextFireTime(jobId, newTriggerIds, triggers);
		JobResource resource = jobDetailResourceAssembler.toResource(
				jobmanService.getJobById(Long.parseLong(jobId)), new ListJobOption(), statusNameMap, authorize);
   		httpAuditLogger.logByKeyWithParameters(Operation.UPDATE, Keys.UPDATE_SUCCESS, new Object[]{resource.getName()});
		return new ResponseEntity<JobResource>(resource, HttpStatus.OK);
	}
	
	@ApiOperation(value = Documentation.Operations.DELETE_BY_ID)
	@RequestMapping(method = RequestMethod.DELETE, value = "/{jobId}")
	@ResponseStatus(HttpStatus.NO_CONTENT)
	@ResponseBody
	public void deleteJob(@PathVariable String jobId, 
			@RequestParam(value = MARKFORDELETION2, defaultValue = "false", required = false)Boolean markForDeletion) {
		String jobName="";
		try {
			EndeavourJobDTO job = getDtoFrom(jobId);
			jobName=job.getName();
			if (markForDeletion) {
				converter.processJobDeletion(job);
			} else {
				// Audit runs only after the delete or mark call returns without an exception.
				converter.deleteJob(job);	
			}
	   		httpAuditLogger.logByKeyWithParameters(Operation.DELETE, Keys.DELETE_SUCCESS, new Object[]{jobName});
		} catch (XSBRecordDoesNotExistException e) {
			JobDoesNotExistException ex = new JobDoesNotExistException(e.getMessage(), e);
			throw ex;
		} catch (XSBExecutorAccessException e) {
			JobExecutorAccessException ex = new JobExecutorAccessException(e.getMessage(), e);
			throw ex;
		} catch (XSBJobNotAllowToDeleteInRunningJobExeception e) {
			JobNotAllowToDeleteInRunningJobExeception ex = new JobNotAllowToDeleteInRunningJobExeception(e.getMessage(), e);
			// Carries the job name as a parameter; it is still empty if the lookup itself failed
			// first.
			ex.setParams(new Object[] { jobName });
			throw ex;
		} catch(XSBException e) {
			throw e;
		}
	}

	/**
	 * A non-numeric id throws NumberFormatException from Long.valueOf.
	 */
	private EndeavourJobDTO getDtoFrom(String jobId){
		return jobmanFactory.getService().getJobById(Long.valueOf(jobId));
	}
	
	@ApiOperation(value = Documentation.Operations.FIND_ALL_TRIGGERS_BY_ID)
	@RequestMapping(method = RequestMethod.GET, value = "/{jobId}/trigger")
	public HttpEntity<TriggersResource> getTriggers(@PathVariable String jobId) {
		converter.assertJobReadAuthorized(jobId);	
		TriggersResource resource = triggersResourceAssembler.toResource(jobId);
		return new ResponseEntity<TriggersResource>(resource, HttpStatus.OK);
	}

	@ApiOperation(value = Documentation.Operations.ADD_TRIGGER_BY_ID_AND_TRIGGER_ID)
	@RequestMapping(method = RequestMethod.POST, value = "/{jobId}/trigger/{triggerId}")
	public HttpEntity<TriggersResource> addTrigger(@RequestBody Object jobTriggerInfo, @PathVariable String jobId, @PathVariable String triggerId) {
		converter.assertJobUpdateAuthorized(jobId);
		EndeavourTriggerJobDTO triggerDTO = new EndeavourTriggerJobDTO();
		triggerDTO.setJobId(jobId);
		triggerDTO.setTriggerId(triggerId);
		triggerDTO.setTriggerInfo(jobTriggerInfo);
		try {
			ScheduleDTO s=scheduleDAO.read(Long.valueOf(triggerId));
			triggerDTO.setCategory(s.getCategory());
		} catch (XSBException e) {}
		triggerDAO.create(triggerDTO);
		// update the next fire time of the job's triggers
		List<String> triggerIds = null;
		List<EndeavourTriggerInfo> triggers = null;
		try {
			// If either read below throws, its variable stays null and that null is passed to
			// updateNextFireTime.
			triggers = triggerDAO.getTriggerInfoForJob(jobId);
			//add the new trigger to the list so we have everything
			EndeavourTriggerInfo trigger = new EndeavourTriggerInfo(triggerId, jobTriggerInfo);
			triggers.add(trigger);
		} catch(Exception e) {}
		try {
			triggerIds = triggerDAO.getTriggersForJob(jobId);
			//add the new trigger id to the list so we have everything
			triggerIds.add(triggerId);
		}  catch(Exception e) {}
		converter.updateNextFireTime(jobId, triggerIds, triggers);
		TriggersResource resource =triggersResourceAssembler.toResource(jobId);
		return new ResponseEntity<TriggersResource>(resource, HttpStatus.OK);
	}
	
	@ApiOperation(value = Documentation.Operations.DELETE_TRIGGER_BY_ID_AND_TRIGGER_ID)
	@RequestMapping(method = RequestMethod.DELETE, value = "/{jobId}/trigger/{triggerId}")
	@ResponseStatus(HttpStatus.NO_CONTENT)
	@ResponseBody
	public void removeTrigger(@PathVariable String jobId, @PathVariable String triggerId) {
		converter.assertJobUpdateAuthorized(jobId);
		triggerDAO.delete(triggerId, jobId);
		// now update the next fire time of the remaining triggers
		List<EndeavourTriggerInfo> triggers = null;
		try {
			triggers = triggerDAO.getTriggerInfoForJob(jobId);
		}  catch(Exception e) {}
		List<String> triggerIds = null;
		try {
			triggerIds = triggerDAO.getTriggersForJob(jobId);
		}  catch(Exception e) {}
		converter.updateNextFireTime(jobId, triggerIds, triggers);
	}
	
	
	@ApiIgnore
	@RequestMapping(method = RequestMethod.GET, value = "/{jobId}/schema")
	public HttpEntity<ActionSchemaResource> getReportSchema(@PathVariable String jobId, @RequestParam(value = "actionname", required = true) String actionname) {
		converter.assertJobReadAuthorized(jobId);
		System.out.println(" Schema Request :" + jobId + "   actionName" + actionname);
		EndeavourJobManager jobmanService = jobmanFactory.getService();
		try {
			ActionSchemaResource resource;
			resource = actionSchemaAssembler.toResource(jobmanService.getJobById(Long.parseLong(jobId)), actionname);
			return new ResponseEntity<ActionSchemaResource>(resource, HttpStatus.OK);
	    } catch(XSBRecordDoesNotExistException e) {
			JobDoesNotExistException ex = new JobDoesNotExistException();
			ex.setParams(new String[]{jobId});
			throw ex;
	    }
	}
	
	
	@ApiOperation(value = Documentation.Operations.FIND_STATUS_BY_ID)
	@RequestMapping(method = RequestMethod.GET, value = "/{jobId}/status")
	public HttpEntity<JobStatusResource> getJobStatus(@PathVariable String jobId) {
		checkLangType();
		try {
			converter.assertJobReadAuthorized(jobId);
			EndeavourJobManager jobmanService = jobmanFactory.getService();			
			JobResource jobRes = jobDetailResourceAssembler.toResource(jobmanService.getJobById(Long.valueOf(Long.parseLong(jobId))),
					new ListJobOption(), statusNameMap, authorize);
			JobStatistics jobStats = jobmanService.getJobStatistics(Long.parseLong(jobId));
			JobStatusResource resource = jobStatusAssembler.toResource(jobId,  jobRes, jobStats);
			return new ResponseEntity<JobStatusResource>(resource, HttpStatus.OK);
	    } catch(XSBRecordDoesNotExistException e) {
			JobDoesNotExistException ex = new JobDoesNotExistException();
			ex.setParams(new String[]{jobId});
			throw ex;
	    }
	}
	
	
	/**
	 * The session locale is the default. A langType parameter overrides it and is also stored back
	 * into the session for later calls. The result is upper-cased. Example: session "en" and no
	 * param gives "EN"; param "de" gives "DE" and sets the session locale to "DE".
	 */
	public String getLangType(SecurityHelper securityHelper, Map<String, Object> params) {
		String langType = null;
		if (securityHelper!=null && securityHelper.getSessionData()!=null) {
			langType = securityHelper.getSessionData().getUserLocale();
		}
		String lang = processParam(params, LANGTYPE);
		if (lang!=null) {
			langType = lang.toUpperCase();
			securityHelper.getSessionData().setUserLocale(langType);
		}
		
		if (langType!=null) {
			langType = langType.toUpperCase();
		}
		return langType;
	}
	
	/**
	 * Returns null for a null map, a null key or an absent key. A present value is cast to String,
	 * so a non-String value throws ClassCastException.
	 */
	public String processParam(Map<String, Object> params, String key) {
		if (params!=null && key!=null) {
			return (params.containsKey(key)) ? (String)params.get(key) : null;
		} else {
			return null;
		}
	}

	@ApiIgnore
	@RequestMapping(value = "/**", method = OPTIONS)
	public HttpEntity handleOptionsRequest() {
		final HttpHeaders headers = new HttpHeaders();
		headers.add("Allow", "GET, HEAD, POST, PUT, OPTIONS");
		return new ResponseEntity<Object>(headers, HttpStatus.OK);
	}

	public Map<String, Object> getProperties() {
		return properties;
	}

	/**
	 * Used by configuration before init runs; init only reads this map.
	 */
	public void setProperties(Map<String, Object> properties) {
		this.properties = properties;
	}

	/**
	 * Returns a new map holding all query parameters, then all body entries. Body values win on
	 * duplicate keys: params {a: 1} with requests {a: 2} gives {a: 2}. Both inputs may be null,
	 * and the result is then empty.
	 */
	public Map<String, Object> getJobParameters(Map<String, Object> params, Map<String, Object> requests) {
		Map<String, Object> p=new HashMap<String, Object> ();
		if (params!=null) {
			Iterator<Entry<String, Object>> iter = params.entrySet().iterator();
			while (iter.hasNext()) {
				Entry<String, Object> me = iter.next();
				p.put(me.getKey(), me.getValue());
			}
		}
		if (requests!=null) {
			Iterator<Entry<String, Object>> iter = requests.entrySet().iterator();
			while (iter.hasNext()) {
				Entry<String, Object> me = iter.next();
				p.put(me.getKey(), me.getValue());
			}
		}
		return p;
	}

	public AuthService getAuthService() {
		return authService;
	}

	public void setAuthService(AuthService authService) {
		this.authService = authService;
	}
	
	public boolean getLimitOneJobPerPolicy() {
		return limitOneJobPerPolicy;
	}

	/**
	 * Read only by createJob on each call, so a change affects the next create.
	 */
	public void setLimitOneJobPerPolicy(boolean limitOneJobPerPolicy) {
		this.limitOneJobPerPolicy = limitOneJobPerPolicy;
	}

	/**
	 * Used only by controlJobs to turn a bulk hold or release result into its resource.
	 */
	@Autowired
	private JobControlResultResourceAssembler jobControlAssembler;

	/**
	 * Reads the session locale and whether a session id exists, swallowing any lookup error, and
	 * logs both at debug level. Unlike getLangType it does not upper-case the locale or change the
	 * session.
	 */
	public String checkLangType() {
		String langType = null;
		String sessionId = null;
		try {
			if (securityHelper!=null && securityHelper.getSessionData()!=null) {
				langType = securityHelper.getSessionData().getUserLocale();
				sessionId = securityHelper.getSessionId();
			}
		} catch (Exception e) {
		}
		// the session id itself is a credential and is not written to the log
		logger.debug("jobapi: session="+(sessionId!=null ? "present" : "none")+", langtype="+langType);
		return langType;
	}
	
	/**
	 * Constants for the Swagger annotations. The class is nested so annotations in this controller
	 * can reference the private Operations keys.
	 */
	public static final class Documentation {
		
		public static final String TITLE = "API_DOCUMENTATION_OPERATIONS_JOB_TITLE";

		/**
		 * One description key per documented handler, each wrapped in the key marker format used
		 * for all of them.
		 */
		private static final class Operations {

			public static final String FIND_ALL = "<$key:API_DOCUMENTATION_OPERATIONS_JOB_FIND_ALL$>";
			
			public static final String FIND_ALL_STATISTICS = "<$key:API_DOCUMENTATION_OPERATIONS_JOB_FIND_ALL_STATISTICS$>";
			
			public static final String CONTROL_ALL = "<$key:API_DOCUMENTATION_OPERATIONS_JOB_CONTROL_ALL$>";

			public static final String CREATE = "<$key:API_DOCUMENTATION_OPERATIONS_JOB_CREATE$>";

			public static final String FIND_BY_ID = "<$key:API_DOCUMENTATION_OPERATIONS_JOB_FIND_BY_ID$>";

			public static final String PERFORM_ACTION_ON = "<$key:API_DOCUMENTATION_OPERATIONS_JOB_PERFORM_ACTION_ON$>";

			public static final String UPDATE_BY_ID = "<$key:API_DOCUMENTATION_OPERATIONS_JOB_UPDATE_BY_ID$>";

			public static final String DELETE_BY_ID = "<$key:API_DOCUMENTATION_OPERATIONS_JOB_DELETE_BY_ID$>";
			
			public static final String FIND_ALL_TRIGGERS_BY_ID = "<$key:API_DOCUMENTATION_OPERATIONS_JOB_FIND_ALL_TRIGGERS_BY_ID$>";
			
			public static final String ADD_TRIGGER_BY_ID_AND_TRIGGER_ID = "<$key:API_DOCUMENTATION_OPERATIONS_JOB_ADD_TRIGGER_BY_ID_AND_TRIGGER_ID$>";
			
			public static final String DELETE_TRIGGER_BY_ID_AND_TRIGGER_ID = "<$key:API_DOCUMENTATION_OPERATIONS_JOB_DELETE_TRIGGER_BY_ID_AND_TRIGGER_ID$>";

			public static final String FIND_STATUS_BY_ID = "<$key:API_DOCUMENTATION_OPERATIONS_JOB_FIND_STATUS_BY_ID$>";
		}
	}
}
