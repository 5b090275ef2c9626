/*
 * Turns job-session list, stats and trend requests into JobsessionSearchCriteria, runs them
 * through the session DAO, and copies the resulting DTOs into JobsessionResource and TaskResource
 * objects for the API layer. It also applies retention and expiration changes and deletes
 * sessions, checking each action through the injected Authorize. createJobsessionSearchCriteria is
 * the hub: it records the language first, then runs the filter processors in a fixed order, some
 * of which read values an earlier step stored. Later steps can overwrite earlier ones, as the
 * period filter does after the range filter. The class keeps no per-request state in fields, only
 * the injected DAOs, the translator and the authorizer.
 */
package com.melrotra.dp.xsb.api.endeavour.jobsession.resource;

import com.melrotra.dp.xsb.log.retriever.vadp.VadpLogLocation;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.melrotra.dp.xsb.api.commons.base.JsonFilters;
import com.melrotra.dp.xsb.api.commons.base.Sorter;
import com.melrotra.dp.xsb.api.commons.base.Sorters;
import com.melrotra.dp.xsb.api.commons.filter.JsonFilterWithOp;
import com.melrotra.dp.xsb.api.commons.resource.TranslationKeys;
import com.melrotra.dp.xsb.api.endeavour.jobsession.domain.JobsessionRetentionInfo;
import com.melrotra.dp.xsb.api.endeavour.jobsession.domain.ListOption;
import com.melrotra.dp.xsb.api.endeavour.alert.rbac.Authorize;
import com.melrotra.dp.xsb.api.endeavour.policy.rbac.Permission;
import com.melrotra.dp.xsb.api.endeavour.alert.rbac.Utility;
import com.melrotra.dp.xsb.commons.XSBFilterOperator;
import com.melrotra.dp.xsb.commons.policy.XSBStatus;
import com.melrotra.dp.xsb.commons.translation.Translator;
import com.melrotra.dp.xsb.commons.utility.StringUtils;
import com.melrotra.dp.xsb.job.JobAction;
import com.melrotra.dp.xsb.persistence.dao.EndeavourJobDAO;
import com.melrotra.dp.xsb.persistence.dao.EndeavourPolicyDAO;
import com.melrotra.dp.xsb.persistence.dao.JobsessionDAO;
import com.melrotra.dp.xsb.persistence.dao.LogMessageDAO;
import com.melrotra.dp.xsb.persistence.dao.XSBRecordDoesNotExistException;
import com.melrotra.dp.xsb.persistence.dto.EndeavourJobDTO;
import com.melrotra.dp.xsb.persistence.dto.EndeavourPolicyDTO;
import com.melrotra.dp.xsb.persistence.dto.JobsessionDTO;
import com.melrotra.dp.xsb.persistence.dto.JobsessionSearchCriteria;
import com.melrotra.dp.xsb.persistence.dto.JobsessionStatsDTO;
import com.melrotra.dp.xsb.persistence.dto.JobsessionStatus;
import com.melrotra.dp.xsb.persistence.dto.LogMessageDTO;
import com.melrotra.dp.xsb.persistence.dto.LogMessageLangType;
import com.melrotra.dp.xsb.persistence.dto.LogMessageQueryCriteria;
import com.melrotra.dp.xsb.persistence.dto.SearchResultPage;
import com.melrotra.dp.xsb.persistence.dto.SortCriteria;
import com.melrotra.dp.xsb.service.commons.security.SecurityHelper;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.util.FileSystemUtils;

/**
 * Spring singleton shared by all requests, so every method works only on its arguments and on the
 * injected collaborators.
 */
@Component
public final class Converter {
	
	private static final Logger logger = LoggerFactory
			.getLogger(Converter.class);

	/**
	 * Request parameter key read by getLangType through processParam.
	 */
	private static final String LANGTYPE = "langType";

	/**
	 * Filter property names looked up in ListOption filters; JOBNAME and SERVICEID are also
	 * compared against sort properties in createSortCriteria.
	 */
	private static final String JOBID = "jobId";

	private static final String JOBNAME = "jobName";

	private static final String TYPE = "type";

	private static final String SERVICEID = "serviceId";

	private static final String SESSIONID = "sessionId";

	private static final String SUBTYPE = "subType";

	private static final String SUBPOLICYTYPE = "subPolicyType";

	private static final String STATUS = "status";

	private static final String POLICYID = "policyId";

	private static final String RESOURCEID = "resourceId";

	private static final String START = "start";

	private static final String END = "end";

	/**
	 * An endTimeRange filter takes precedence over range/rangeUnit in processRangeFilter; the
	 * latter pair is read only when this one is absent.
	 */
	private static final String ENDTIMERANGE = "endTimeRange";

	private static final String PERIOD = "period";

	private static final String PERIODUNIT = "periodunit";

	private static final String SEGMENT = "segment";

	private static final String SEGMENTUNIT = "segmentunit";

	private static final String INCREMENT = "increment";

	private static final String INCREMENTUNIT = "incrementunit";

	private static final String RANGE = "range";

	/**
	 * Both spellings of the range unit key are accepted; the camel-case one is tried first.
	 */
	private static final String RANGEUNIT = "rangeUnit";

	private static final String RANGEUNITL = "rangeunit";

	private static final String UNIT_MINUTE = "minute";

	private static final String UNIT_HOUR = "hour";

	private static final String UNIT_DAY = "day";

	private static final String EXPIRESAT = "expiresAt";

	private static final String EXPIRATIONTIME = "expirationTime";

	private static final String EXPIRED = "expired";

	private static final String HASCATALOG = "hasCatalog";

	private static final String HASCONDENSED = "hasCondensed";

	private static final String RERUNNABLE = "rerunnable";

	private static final String RERUN = "rerun";

	/**
	 * Retention unit values are compared case-insensitively in updateJobSessions.
	 */
	private static final String RETENTIONUNIT_DAY = "day";

	private static final String RETENTIONUNIT_COUNT = "count";

	/**
	 * Wildcard markers: a job-name filter containing * or ? switches the search to pattern
	 * matching, and a bare *, ? or *.* becomes an empty pattern.
	 */
	private static final String SIGN_STAR = "*";

	private static final String SIGN_STAR_DOT_STAR = "*.*";

	private static final String SIGN_QUESTION = "?";

	private static final String ANS_TRUE = "true";

	/**
	 * Prefixes passed to getMessageNamesByLangType, which appends * to form the log-message name
	 * pattern for each filter kind.
	 */
	private static final String RESOURCES_STATUS = "API_RESOURCES_STATUS_";

	private static final String RESOURCES_SUBTYPE = "API_RESOURCES_SUBTYPE_";

	private static final String RESOURCES_SUBPOLICYTYPE = "API_RESOURCES_SUBPOLICYTYPE_";
	
	/**
	 * Sub-policy types for which supportsResourceProgress returns false.
	 */
	private static final String REPLICATION = "REPLICATION";
	
	private static final String SPPOFFLOAD = "SPPOFFLOAD";
	
	private static final String SPPARCHIVE = "SPPARCHIVE";

	/**
	 * Hour ranges with preset trend segment and increment sizes in processRangeFilter; any other
	 * hour value uses the range itself for all three.
	 */
	private static final Integer RANGE_4 = 4;

	private static final Integer RANGE_12 = 12;

	private static final Integer RANGE_24 = 24;

	private static final Integer RANGE_48 = 48;

	private static final Integer RANGE_72 = 72;

	/**
	 * Source of sessions for reads, searches, stats, updates and deletes.
	 */
	@Autowired
	private JobsessionDAO sessionDAO;

	@Autowired
	private EndeavourPolicyDAO enPolDAO;

	@Autowired
	private Authorize authorize;

	@Autowired
	private EndeavourJobDAO enJobDAO;

	@Autowired
	private LogMessageDAO logMessageDAO;

	@Autowired
	private Translator translator;

	/**
	 * Loads the session before checking READ, so the check is made against the loaded DTO rather
	 * than only its ID; a non-numeric sessionId fails in Long.valueOf first.
	 */
	public JobsessionDTO getJobsessionDTO(String sessionId) {
		JobsessionDTO jobsessionDTO = sessionDAO.getJobsession(Long.valueOf(sessionId));
		authorize.assertJobSession(jobsessionDTO, Permission.READ) ;
		return jobsessionDTO ;
	}

	/**
	 * Appends to the caller's list the IDs of jobs the caller may not READ; entries are added,
	 * never removed, so calling twice with the same list repeats IDs.
	 */
	public void setUnauthorizedJobsFilter(List<String> exList){
			
			List<EndeavourJobDTO> jobs = enJobDAO.listAll();
			for(EndeavourJobDTO job: jobs){
				if(!authorize.byJob(job.getId(), Permission.READ))
					exList.add(job.getId().toString());
			}

		}

	/**
	 * Same as setUnauthorizedJobsFilter but for policies, adding Long IDs; one authorization check
	 * is made per stored policy.
	 */
	public void setUnauthorizedPoliciesFilter(List<Long> exList){
			
		List<EndeavourPolicyDTO> policies = enPolDAO.listAll();
		for(EndeavourPolicyDTO policy: policies){
			if(!authorize.byPolicy(policy.getId(), Permission.READ))
				exList.add(policy.getId());
		}

	}

	/**
	 * Copies a session DTO into the resource, then rewrites status and results through
	 * statusNameMap and fills translated display names. The mapping runs before the translation
	 * keys are built, so the display names use the mapped status, not the raw one.
	 */
	public void updateJobsessionResource(JobsessionDTO session,
			JobsessionResource resource, Map<String, String> statusNameMap,
			String langType) {
		resource.setSessionId(session.getSessionId().toString());

		// Start, end and duration values at or above Long.MAX_VALUE - 100000 are not copied,
		// leaving the resource field as it was.
		if (session.getStart() != null
				&& session.getStart() < Long.MAX_VALUE - 100000) {
			resource.setStart(session.getStart());
		}
		if (session.getEnd() != null
				&& session.getEnd() < Long.MAX_VALUE - 100000) {
			resource.setEnd(session.getEnd());
		}
		resource.setStatus(session.getStatus());
		if (session.getDuration() != null
				&& session.getDuration() < Long.MAX_VALUE - 100000) {
			resource.setDuration(session.getDuration());
		} else if (XSBStatus.RUNNING.name().equals(resource.getStatus())
				&& resource.getStart() != null
				&& resource.getStart() < Long.MAX_VALUE-100000){
			Date now = new Date();
			long duration = now.getTime()- resource.getStart();
			if(duration>=0)
				resource.setDuration(duration);
		} else {
			// Any other session without a usable stored duration is shown with a null duration,
			// even if start and end are both set.
			resource.setDuration(null);
		}

		resource.setJobName(session.getJobName());
		resource.setJobId(session.getJobId());
		resource.setType(session.getType());
		resource.setSubType(session.getSubType());
		resource.setSubPolicyType(session.getSubPolicyType());
		resource.setServiceId(session.getServiceId());
		resource.setDisplayName(session.getDisplayName());
		resource.setIndexStatus(session.getIndexStatus());
		resource.setResults(session.getResults());
		resource.setDescription(session.getDescription());
		resource.setProperties(session.getProperties());
		// Writes the rerun flag into the session's properties map, defaulting to false when the
		// context properties have no entry; skipped unless both maps exist.
		if(session.getProperties()!=null && session.getContextProperties()!=null){
			Boolean hasJobAlreadyRerun = (Boolean)session.getContextProperties().get("hasJobAlreadyRerun");
			if(hasJobAlreadyRerun!=null){
				session.getProperties().put("hasJobAlreadyRerun", hasJobAlreadyRerun);
			}else{
				session.getProperties().put("hasJobAlreadyRerun", false);
			}
		}
		resource.setLastUpdate(session.getUpdate());
		resource.setNumTasks(session.getTaskCount());
		resource.setPreviousLastTask(session.getLastTask());
		resource.setPercent(session.getPercent());
		resource.setExpiresAt(session.getExpiresAt());
		resource.setExpirationTime(session.getExpirationTime());
		resource.setRetention(session.getRetention());
		resource.setRetentionUnit(session.getRetentionUnit());
		resource.setExpired(session.isExpired());
		resource.setHasCatalog(session.hasCatalog());
		resource.setHasCondensed(session.hasCondensed());
		resource.setWormProtected(session.isWormProtected());
		resource.setRerunnable(session.isRerunnable());
		resource.setUserUpdate(session.isUserUpdate());
		resource.setActions(toActionResources(session.getActions()));
		resource.setStatistics(session.getStatistics());
		resource.setSupportsResourceProgress(supportsResourceProgress(resource.getSubPolicyType()));
		
		String status = resource.getStatus();
		if (status != null) {
			// Only statuses found in the map are replaced; an unmapped status keeps its raw value.
			if (statusNameMap.get(status) != null)
				resource.setStatus(statusNameMap.get(status));
		}
		Object results = resource.getResults();
		if (results != null) {
			// Results are matched by their toString form, so any result object whose text is a map
			// key is replaced by the mapped string.
			if (statusNameMap.get(results.toString()) != null)
				resource.setResults(statusNameMap.get(results.toString()));
		}

		// policy snapshot
		EndeavourPolicyDTO enpDTO = session.getPolicySnapshot();
		if (enpDTO != null) {
			PolicySnapshot snapshot = new PolicySnapshot();
			// Snapshot ID is stringified, so a snapshot with a null ID fails here before any other
			// field is copied.
			snapshot.setId(enpDTO.getId().toString());
			snapshot.setName(enpDTO.getName());
			snapshot.setType(enpDTO.getType());
			snapshot.setSubType(enpDTO.getSubType());
			snapshot.setServiceId(enpDTO.getServiceId());
			snapshot.setDescription(enpDTO.getComment());
			snapshot.setVersion(enpDTO.getVersion());
			snapshot.setScript(enpDTO.getScript());

			try {
				// A ready spec map is preferred; otherwise the JSON string is parsed into a Map. A
				// parse failure leaves spec unset but the snapshot is still attached.
				if(enpDTO.getSpec()!=null){
					snapshot.setSpec(enpDTO.getSpec());
				}else if(enpDTO.getSpecStr()!=null){
					snapshot.setSpec(new ObjectMapper().readValue(enpDTO.getSpecStr(), Map.class));
				}
			} catch (Exception e) {
					e.printStackTrace();
			}

			resource.setPolicySnapshot(snapshot);
		}
		// Status display name is translated without langType, unlike the type, subtype and
		// sub-policy-type names below, which use the requested language.
		resource.setStatusDisplayName( 
				translator.translateByKey(TranslationKeys.policyStatus(resource.getStatus())));

		if( resource.getType()!=null){
			resource.setTypeDisplayName(
					translator.translateByKeyAndLocale(TranslationKeys.policyType(resource.getType()),langType));
		}

		if( resource.getSubType() != null){
			resource.setSubTypeDisplayName(
					translator.translateByKeyAndLocale(TranslationKeys.policySubType(resource.getSubType()),langType ));
		}

		if( resource.getSubPolicyType() != null){
			resource.setSubPolicyTypeDisplayName( 
					translator.translateByKeyAndLocale(TranslationKeys.policySubPolicyType(resource.getSubPolicyType()),langType));
		}
	}
	
	/**
	 * True for null and for every sub-policy type except the three in REPLICATION, SPPOFFLOAD and
	 * SPPARCHIVE, e.g. "SPPOFFLOAD" gives false.
	 */
	private Boolean supportsResourceProgress(String subPolicyType) {
		if(subPolicyType==null || 
				(!subPolicyType.equals(REPLICATION) && 
				 !subPolicyType.equals(SPPOFFLOAD) && 
				 !subPolicyType.equals(SPPARCHIVE))) 
			return true;
		else 
			return false;
	}

	/**
	 * Job-level stats; a jobId filter in the option wins over the path jobId, and each chosen job
	 * is checked for READ. With neither, the stats search is not narrowed by job.
	 */
	public JobsessionStatsDTO getStatsByJob(ListOption option, String jobId) {
		JobsessionSearchCriteria sC = new JobsessionSearchCriteria();
		sC.setJobOnly();

		if (option.getFilterValue(JOBID) != null) {
			String job = option.getFilterValue(JOBID);
			authorize.assertJob(Long.parseLong(job), Permission.READ);
			// Arrays.asList gives a fixed-size single-element list, so later code must not add to
			// the job list.
			sC.setJobs(Arrays.asList(job));
		} else if (jobId != null) {
			authorize.assertJob(Long.parseLong(jobId), Permission.READ);
			sC.setJobs(Arrays.asList(jobId));
		}

		sC.setJobOnly();
		return sessionDAO.getStats(sC);
	}

	/**
	 * Searches one session after a READ check; with a taskId it switches to a task-only search for
	 * that task inside the session, otherwise it returns the job-level row.
	 */
	public SearchResultPage<JobsessionDTO> getJobSessionStats(
			String jobsessionId, String taskId) {

		authorize.assertJobSession(Long.parseLong(jobsessionId), Permission.READ);

		JobsessionSearchCriteria sC = new JobsessionSearchCriteria();
		List<Long> jL = new ArrayList<Long>();
		List<Long> tL = new ArrayList<Long>();
		jL.add(Long.valueOf(jobsessionId));
		sC.setJobSessions(jL);

		if (taskId != null) {
			sC.setTaskOnly();
			tL.add(Long.valueOf(taskId));
			sC.setTasks(tL);
		} else {
			sC.setJobOnly();
		}

		return sessionDAO.searchJobsessions(sC);
	}

	/**
	 * Job-level lookup of one session; an empty page raises XSBRecordDoesNotExistException,
	 * otherwise the first row of the page is returned.
	 */
	public JobsessionDTO findJobSessionById(String jobsessionId) {
		authorize.assertJobSession(Long.parseLong(jobsessionId), Permission.READ);
		JobsessionSearchCriteria sC = new JobsessionSearchCriteria();
		List<Long> jL = new ArrayList<Long>();
		List<Long> tL = new ArrayList<Long>();
		jL.add(Long.valueOf(jobsessionId));
		sC.setJobSessions(jL);
		sC.setJobOnly();
		SearchResultPage<JobsessionDTO> r = sessionDAO.searchJobsessions(sC);
		
		List<JobsessionDTO> j = r.getCurrentPage();
		if(j.size()<1) 
			throw new XSBRecordDoesNotExistException();
		
		return j.get(0);
	}
	
	public void jobSessionAction() {
		
	}
	

	/**
	 * An empty authorized-policy list returns an empty page without querying, so callers with no
	 * readable policies never reach the DAO.
	 */
	public SearchResultPage<JobsessionDTO> getJobsessions(ListOption option,
			String langType) {
		JobsessionSearchCriteria searchCriteria = createJobsessionSearchCriteriaJob(
				option, langType);
		if (isEmptyOfPolicies(searchCriteria)) {
			return emptySearchResultPage();
		}
		return sessionDAO.searchJobsessions(searchCriteria);
	}

	/**
	 * Tasks of one session, using only sorting and paging from the option; no other filters apply.
	 */
	public SearchResultPage<JobsessionDTO> getJobsessionsTasks(
			ListOption option, JobsessionDTO jobsession) {
		JobsessionSearchCriteria sc = createJobsessionSearchCriteriaTask(option,
				Arrays.asList(jobsession.getSessionId()));
		return sessionDAO.searchJobsessions(sc);
	}

	/**
	 * Starts from the full filter set, then replaces the statuses with those of the StatusType and
	 * the job list with jobId, so status or jobId filters in the option are overwritten.
	 */
	public SearchResultPage<JobsessionDTO> getJobsessions(ListOption option,
			String jobId, StatusType type, String langType) {
		JobsessionSearchCriteria searchCriteria = createJobsessionSearchCriteriaJob(
				option, langType);
		if (isEmptyOfPolicies(searchCriteria)) {
			return emptySearchResultPage();
		}
		searchCriteria.setJobStatuses(Arrays.asList(type
				.getJobSessionStatuses()));
		searchCriteria.setJobs(Arrays.asList(jobId));
		searchCriteria.setJobOnly();
		return sessionDAO.searchJobsessions(searchCriteria);
	}

	private SearchResultPage<JobsessionDTO> emptySearchResultPage() {
		return new SearchResultPage<JobsessionDTO>(0, 0,
				new ArrayList<JobsessionDTO>());
	}

	/**
	 * True when the policy list is null or empty; processPolicyIdFilter fills it from authorized
	 * policies, so empty means nothing the caller may read.
	 */
	private boolean isEmptyOfPolicies(JobsessionSearchCriteria searchCriteria) {
		if (searchCriteria.getPolicies() != null
				&& !searchCriteria.getPolicies().isEmpty()) {
			return false;
		}
		return true;
	}

	/**
	 * Builds one TaskResource per row of the current page only; other pages of the search are not
	 * fetched.
	 */
	public List<TaskResource> toTaskResources(
			SearchResultPage<JobsessionDTO> page,
			Map<String, String> statusNameMap, Locale locale) {

		List<JobsessionDTO> tasks = page.getCurrentPage();
		List<TaskResource> resources = new ArrayList<TaskResource>(tasks.size());

		for (JobsessionDTO task : tasks) {
			TaskResource resource = new TaskResource();
			resource.setSessionId(task.getSessionId().toString());
			updateTaskResource(task, resource, statusNameMap, locale);
			resources.add(resource);
		}
		return resources;
	}

	public List<TaskResource> toTaskResources(ListOption option,
			JobsessionDTO jobsession, Map<String, String> statusNameMap,
			Locale locale) {
		SearchResultPage<JobsessionDTO> page = getJobsessionsTasks(option,
				jobsession);
		return toTaskResources(page, statusNameMap, locale);
	}

	/**
	 * Fetches a single task by session and task ID; unlike getJobsessionDTO, no permission check
	 * is made here.
	 */
	public TaskResource toTaskResource(String sessionId, Long taskId,
			Map<String, String> statusNameMap, Locale locale) {
		JobsessionDTO task = sessionDAO.getJobsession(Long.valueOf(sessionId),
				taskId);
		TaskResource resource = new TaskResource();
		resource.setSessionId(sessionId);
		updateTaskResource(task, resource, statusNameMap, locale);
		return resource;
	}

	/**
	 * Same copy and status mapping as updateJobsessionResource, but with a third duration rule: a
	 * non-running task with both start and end gets end minus start, e.g. 1000 to 4000 gives 3000.
	 */
	private void updateTaskResource(JobsessionDTO task, TaskResource resource,
			Map<String, String> statusNameMap, Locale locale) {
		resource.setType(task.getType());
		resource.setSessionId(task.getSessionId().toString());
		// Start and end here use a Long.MAX_VALUE - 10000 cutoff, while the duration checks below
		// use Long.MAX_VALUE - 100000.
		if (task.getStart() != null
				&& task.getStart().compareTo(Long.MAX_VALUE - 10000) < 0) {
			resource.setStart(task.getStart());
		}
		if (task.getEnd() != null
				&& task.getEnd().compareTo(Long.MAX_VALUE - 10000) < 0) {
			resource.setEnd(task.getEnd());
		}
		resource.setStatus(task.getStatus());
		if (task.getTaskId() != null) {
			resource.setTaskId(task.getTaskId().toString());
		}
		if (task.getDuration() != null
				&& task.getDuration() < Long.MAX_VALUE - 100000) {
			resource.setDuration(task.getDuration());
		} else if (XSBStatus.RUNNING.name().equals(resource.getStatus())
				&& resource.getStart() != null
				&& resource.getStart() < Long.MAX_VALUE-100000){
			Date now = new Date();
			long duration = now.getTime()- resource.getStart();
			if(duration >=0)
				resource.setDuration(duration);
		} else {
			if( (resource.getStart() != null) &&
				(resource.getStart() < Long.MAX_VALUE-100000) &&
				(resource.getEnd() != null) &&
				(resource.getEnd() < Long.MAX_VALUE-100000) ){
				long duration = resource.getEnd() - resource.getStart();
				if (duration >= 0)
					resource.setDuration(duration);
			}else{
				resource.setDuration(null);
			}
		}

		// The task message is translated as a key with the locale's string form, e.g. "en_US", as
		// the language.
		resource.setMessage(translator.translateByKeyAndLocale(task.getMessage(), locale.toString()));
		resource.setProperties(task.getProperties());
		resource.setResults(task.getResults());
		String status = resource.getStatus();
		if (status != null) {
			if (statusNameMap.get(status) != null)
				resource.setStatus(statusNameMap.get(status));
		}
		Object results = resource.getResults();
		if (results != null) {
			if (statusNameMap.get(results.toString()) != null)
				resource.setResults(statusNameMap.get(results.toString()));
		}
		resource.setDescription(task.getDescription());
		resource.setLastUpdate(task.getUpdate());
		resource.setPercent(task.getPercent());
	}

	/**
	 * Task search for the given sessions: started tasks only, uncompleted ones included. A null
	 * option leaves sorting and paging unset.
	 */
	private JobsessionSearchCriteria createJobsessionSearchCriteriaTask(
			ListOption option, List<Long> jobsessions) {

		JobsessionSearchCriteria sc = new JobsessionSearchCriteria();
		sc.setTaskOnly();
		sc.setExclUncompleted(false);
		sc.setExclUnstarted(true);

		sc.setJobSessions(jobsessions);

		if (null != option) {
			List<SortCriteria> sortCriteriaList = createSortCriteria(option);
			if (null != sortCriteriaList) {
				sc.setSortCriteria(sortCriteriaList);
			}

			sc.setStartIndex(option.getSkipCount());
			sc.setRequestCount(option.getDataCount());

		}

		return sc;
	}

	// Maps names given in a non-English language to their message names or English messages
	private List<String> getMessageNamesByLangType(String prefix,
			List<String> names, String langType) {
		List<String> xList = new ArrayList<String>();

		if (names == null || names.size() < 1 || prefix == null
				|| langType == null) {
			return xList;
		}

		if (langType.equalsIgnoreCase(LogMessageLangType.EN_US.name())) {
			return xList;
		}

		List<String> newList = new ArrayList<String>();

		List<String> nameList = new ArrayList<String>();
		LogMessageQueryCriteria crit = new LogMessageQueryCriteria();
		// One query with the target language, matching each requested value either as a message
		// name, kept as is, or as translated message text, whose name is collected for the second
		// query.
		crit.setMatchesPattern(prefix + SIGN_STAR);

		try {
			crit.setLangType(langType);
			List<LogMessageDTO> messages = logMessageDAO
					.queryLogMessages(crit);
			for (LogMessageDTO message : messages) {
				if (names.contains(message.getName())) {
					newList.add(message.getName());
				} else if (names.contains(message.getMessage())) {
					nameList.add(message.getName());
				}

			}
		} catch (Exception e) {
			// do nothing
		}

		// Second query in English turns each collected name into its English message text, so a
		// localized label ends up as the English text for that message.
		if (nameList.size() > 0) {
			try {
				crit.setLangType(LogMessageLangType.EN_US.name());
				List<LogMessageDTO> messages = logMessageDAO
						.queryLogMessages(crit);
				for (LogMessageDTO message : messages) {
					if (nameList.contains(message.getName())) {
						newList.add(message.getMessage());
					}

				}
			} catch (Exception e) {
				// do nothing
			}
		}

		return newList;

	}

	/**
	 * Language is stored first because the status, subtype and sub-policy-type steps read it back
	 * from the criteria to map localized labels.
	 */
	private JobsessionSearchCriteria createJobsessionSearchCriteria(
			ListOption option, String langType) {
		JobsessionSearchCriteria sc = new JobsessionSearchCriteria();
		if (langType != null) {
			sc.setLangType(langType);
		}
		sc.setJobOnly();
		sc.setExclUncompleted(false);
		sc.setExclUnstarted(true);

		// Shared between the name and id steps; only the job-id step adds to it.
		List<String> jobIdList = new ArrayList<String>();

		// Job-name filter
		processJobNameFilter(option, sc, jobIdList);

		// Job-id filter
		processJobIdFilter(option, sc, jobIdList);

		// Session-id filter
		processSessionIdFilter(option, sc);

		// Status filter
		processStatusFilter(option, sc);

		// serviceId
		processFilterWithOption(option, sc, SERVICEID, SERVICEID);

		// type
		processFilterWithOption(option, sc, TYPE, TYPE);

		// subType
		processSubTypeFilter(option, sc);

		// Always leaves a policy list: either the requested IDs the caller may READ, or all
		// authorized ones, which getJobsessions uses to short-circuit.
		processPolicyIdFilter(option, sc);
		processResourceIdFilter(option, sc);

		// For Trend Api's
		// 1.endTimeRanage
		// 2.range, rangeUnit(rangeunit)
		// 3.period, periodunit

		// Endtime & Range Filter
		processRangeFilter(option, sc);

		// Period Filter
		processTrendFilter(option, sc);

		// Start
		processJobTimeFilter(option, sc);

		// End
		processJobEndTimeFilter(option, sc);
		
		//customized settings
		processExpirationFilter(option, sc);
		processCatalogFilter(option, sc);
		processHasCondensedFilter(option, sc);
		processRerunFilter(option, sc);
		processSubPolicyTypeFilter(option, sc);

		// Sort Filter
		List<SortCriteria> sortCriteriaList = createSortCriteria(option);
		if (null != sortCriteriaList) {
			sc.setSortCriteria(sortCriteriaList);
		}

		// Paging
		sc.setStartIndex(option.getSkipCount());
		sc.setRequestCount(option.getDataCount());

		// Wildcard search on job name
		JobsessionSearchCriteria criteria = sc;
		// Only a single-name filter is treated as a pattern; with two or more names wildcards are
		// matched literally. Exclusion reads the exclude list, otherwise the include list.
		if (sc.isExclusion()) {
			List<String> names = sc.getExcludeJobNames();
			if (names != null && names.size() == 1) {
				String pattern = names.get(0);
				if (pattern.contains(SIGN_STAR)
						|| pattern.contains(SIGN_QUESTION)) {
					// The raw pattern is set on sc before copying, so the copy starts with it and
					// only the copy is converted to a regex. If duplicate fails, sc is returned
					// with the raw, unconverted pattern.
					sc.setMatchesPattern(pattern);
					try {
						criteria = sc.duplicate();
						processWildcardString(criteria);
					} catch (CloneNotSupportedException e) {
						// do nothing
					}
				}
			}
		} else {
			List<String> names = sc.getJobNames();
			if (names != null && names.size() == 1) {
				String pattern = names.get(0);
				if (pattern.contains(SIGN_STAR)
						|| pattern.contains(SIGN_QUESTION)) {
					sc.setMatchesPattern(pattern);
					try {
						criteria = sc.duplicate();
						processWildcardString(criteria);
					} catch (CloneNotSupportedException e) {
						// do nothing
					}
				}
			}
		}
		
		return criteria;
	}

	/**
	 * Both trend and stats builders take the language from the session or the langType parameter,
	 * see getLangType.
	 */
	public JobsessionSearchCriteria createJobsessionSearchCriteriaTrends(
			ListOption option, SecurityHelper securityHelper,
			Map<String, Object> params) {
		return createJobsessionSearchCriteria(option,
				getLangType(securityHelper, params));
	}

	public JobsessionSearchCriteria createJobsessionSearchCriteriaStats(
			ListOption option, SecurityHelper securityHelper,
			Map<String, Object> params) {
		return createJobsessionSearchCriteria(option,
				getLangType(securityHelper, params));
	}

	/**
	 * Job-level criteria builder used by list and bulk-update paths.
	 */
	private JobsessionSearchCriteria createJobsessionSearchCriteriaJob(
			ListOption option, String langType) {
		return createJobsessionSearchCriteria(option, langType);
	}

	// Converts the wildcard pattern into a regex; *, ? and *.* match everything
	private void processWildcardString(JobsessionSearchCriteria criteria) {
		// Null, empty and bare * / ? / *.* patterns are handled before conversion; the exclusion
		// flag is passed so the regex can express a negated match.
		String wildcardString = criteria.getMatchesPattern();

		if (null == wildcardString) {
			return;
		}

		if (wildcardString.length() == 0) {
			return;
		}

		// Trimming happens after the empty check, so "  " passes it and becomes a regex of an
		// empty string.
		String wc = wildcardString.trim();
		if (wc.equals(SIGN_STAR) || wc.equals(SIGN_QUESTION)
				|| wc.equals(SIGN_STAR_DOT_STAR)) {
			criteria.setMatchesPattern("");
		} else {
			criteria.setMatchesPattern(StringUtils.wildcardToRegex(wc,
					criteria.isExclusion()));
		}
	}

	/**
	 * Stores the requested names as given, wildcards included; createJobsessionSearchCriteria
	 * later decides whether one of them is a pattern.
	 */
	private void processJobNameFilter(ListOption option,
			JobsessionSearchCriteria sc, List<String> jobIds) {
		if (option.getFilters() == null)
			return;

		JsonFilterWithOp jobNameFilter = option.getFilters()
				.getFilter(JOBNAME);
		if (jobNameFilter != null) {
			List<String> jobNames = new ArrayList<String>();
			List<String> jobs = null;
			if (jobNameFilter.valueIsList()) {
				jobs = jobNameFilter.getValueList();
			} else {
				jobs = Arrays.asList(jobNameFilter.getValue());
			}

			if (jobs != null && jobs.size() > 0) {
				for (String job : jobs) {
					jobNames.add(job);
				}
			}
			sc.setJobNames(jobNames);
		}
	}

	/**
	 * Sets jobs only when at least one ID is present, so an absent filter leaves the criteria's
	 * own job list untouched.
	 */
	private void processJobIdFilter(ListOption option,
			JobsessionSearchCriteria sc, List<String> jobIds) {
		if (option.getFilters() == null)
			return;

		List<String> jobIdList = null;
		JsonFilterWithOp jobIdFilter = option.getFilters().getFilter(JOBID);
		if (jobIdFilter != null) {
			if (jobIdFilter.valueIsList()) {
				jobIdList = jobIdFilter.getValueList();
			} else {
				jobIdList = Arrays.asList(jobIdFilter.getValue());
			}
		}

		if (jobIds.size() > 0 || (jobIdList != null && jobIdList.size() > 0)) {
			if (jobIdList != null && jobIdList.size() > 0) {
				for (String jobId : jobIdList) {
					jobIds.add(jobId);
				}
			}
			sc.setJobs(jobIds);
		}
	}

	/**
	 * Values that are not valid longs are dropped one by one; if all fail, an empty session list
	 * is still set, e.g. ["12","x"] gives [12].
	 */
	private void processSessionIdFilter(ListOption option,
			JobsessionSearchCriteria sc) {
		if (option.getFilters() == null)
			return;

		JsonFilterWithOp sessionIdFilter = option.getFilters()
				.getFilter(SESSIONID);
		List<String> sessions = null;

		if (sessionIdFilter != null) {
			if (sessionIdFilter.valueIsList()) {
				sessions = sessionIdFilter.getValueList();
			} else {
				List<String> sList = new ArrayList<String>();
				sList.add(sessionIdFilter.getValue());
				sessions = sList;
			}
			if (sessions != null && sessions.size() > 0) {
				List<Long> sessionList = new ArrayList<Long>();
				for (String s : sessions) {
					try {
						sessionList.add(Long.parseLong(s));
					} catch (Exception e) {
						// do nothing here
					}
				}
				sc.setJobSessions(sessionList);
			}
		}
	}

	/**
	 * endTimeRange values are parsed as epoch longs and passed on in order; a non-numeric value
	 * throws NumberFormatException out of the builder.
	 */
	private void processRangeFilter(ListOption option,
			JobsessionSearchCriteria sc) {
		if (option.getFilters() == null)
			return;

		JsonFilterWithOp rangeFilter = option.getFilters()
				.getFilter(ENDTIMERANGE);

		if (rangeFilter != null) {
			List<Long> rangeList = new ArrayList<Long>();
			if (rangeFilter.valueIsList()) {
				List<String> valueList = rangeFilter.getValueList();
				for (String value : valueList) {
					rangeList.add(Long.parseLong(value));
				}
			} else {
				rangeList.add(Long.parseLong(rangeFilter.getValue()));
			}
			sc.setEndTimeRangeList(rangeList);
		} else {
			// range & rangeUnit/rangeunit filters
			String unit = UNIT_HOUR;
			rangeFilter = option.getFilters().getFilter(RANGE);
			if (rangeFilter != null) {
				List<Long> rangeList = new ArrayList<Long>();
				JsonFilterWithOp rangeUnitFilter = option.getFilters()
						.getFilter(RANGEUNIT);
				if (rangeUnitFilter != null) {
					unit = rangeUnitFilter.getValue();
				} else {
					// Consider when rangeunit instead of rangeUnit
					rangeUnitFilter = option.getFilters().getFilter(RANGEUNITL);
					if (rangeUnitFilter != null) {
						unit = rangeUnitFilter.getValue();
					}
				}

				if (unit == null) {
					unit = UNIT_HOUR;
				}

				// Only "day" changes the multiplier; every other unit uses 3600000 per step. For
				// range=3, unit=day the window is 259200000 ms, i.e. [now-259200000, now].
				Integer rangeValue = Integer.parseInt(rangeFilter.getValue());
				Long range = 0L;
				if (unit.compareToIgnoreCase(UNIT_DAY) == 0) {
					range = 24 * 3600000L * rangeValue;
				} else {
					range = 3600000L * rangeValue;
				}

				Long now = (new Date()).getTime();
				rangeList.add(now - range);
				rangeList.add(now);
				sc.setEndTimeRangeList(rangeList);

				// Predefined trend segments for common hour ranges
				if (unit.compareToIgnoreCase(UNIT_HOUR) == 0) {
					if (rangeValue == RANGE_4) {
						sc.setPeriod(RANGE_4);
						sc.setPeriodUnit(UNIT_HOUR);
						sc.setSegment(30);
						sc.setSegmentUnit(UNIT_MINUTE);
						sc.setIncrement(5);
						sc.setIncrementUnit(UNIT_MINUTE);
					} else if (rangeValue == RANGE_12) {
						sc.setPeriod(RANGE_12);
						sc.setPeriodUnit(UNIT_HOUR);
						sc.setSegment(2);
						sc.setSegmentUnit(UNIT_HOUR);
						sc.setIncrement(20);
						sc.setIncrementUnit(UNIT_MINUTE);
					} else if (rangeValue == RANGE_24) {
						sc.setPeriod(RANGE_24);
						sc.setPeriodUnit(UNIT_HOUR);
						sc.setSegment(3);
						sc.setSegmentUnit(UNIT_HOUR);
						sc.setIncrement(30);
						sc.setIncrementUnit(UNIT_MINUTE);
					} else if (rangeValue == RANGE_48) {
						sc.setPeriod(RANGE_48);
						sc.setPeriodUnit(UNIT_HOUR);
						sc.setSegment(6);
						sc.setSegmentUnit(UNIT_HOUR);
						sc.setIncrement(1);
						sc.setIncrementUnit(UNIT_HOUR);
					} else if (rangeValue == RANGE_72) {
						sc.setPeriod(RANGE_72);
						sc.setPeriodUnit(UNIT_HOUR);
						sc.setSegment(12);
						sc.setSegmentUnit(UNIT_HOUR);
						sc.setIncrement(2);
						sc.setIncrementUnit(UNIT_HOUR);
					} else {
						sc.setPeriod(rangeValue);
						sc.setPeriodUnit(UNIT_HOUR);
						sc.setSegment(rangeValue);
						sc.setSegmentUnit(UNIT_HOUR);
						sc.setIncrement(rangeValue);
						sc.setIncrementUnit(UNIT_HOUR);
					}
				} else {
					sc.setPeriod(rangeValue);
					sc.setPeriodUnit(unit);
					sc.setSegment(rangeValue);
					sc.setSegmentUnit(unit);
					sc.setIncrement(rangeValue);
					sc.setIncrementUnit(unit);
				}
			}
		}
	}

	/**
	 * Each part is applied only when its value is above zero, so period=0 or a missing filter
	 * keeps what processRangeFilter set. Units default to hour, hour and minute, e.g. period=6
	 * with no unit gives 6 hours.
	 */
	private void processTrendFilter(ListOption option,
			JobsessionSearchCriteria sc) {
		if (option.getFilters() == null)
			return;

		JsonFilterWithOp unitFilter = null;

		int period = 0;
		String periodUnit = UNIT_HOUR;
		JsonFilterWithOp filter = option.getFilters().getFilter(PERIOD);
		if (filter != null) {
			// Non-numeric period, segment or increment values throw NumberFormatException; there
			// is no catch here.
			period = Integer.parseInt(filter.getValue());
			unitFilter = option.getFilters().getFilter(PERIODUNIT);
			if (unitFilter != null) {
				periodUnit = unitFilter.getValue();
			}
		}

		int segment = 0;
		String segmentUnit = UNIT_HOUR;
		filter = option.getFilters().getFilter(SEGMENT);
		if (filter != null) {
			segment = Integer.parseInt(filter.getValue());
			unitFilter = option.getFilters().getFilter(SEGMENTUNIT);
			if (unitFilter != null) {
				segmentUnit = unitFilter.getValue();
			}
		}

		int increment = 0;
		String incrementUnit = UNIT_MINUTE;
		filter = option.getFilters().getFilter(INCREMENT);
		if (filter != null) {
			increment = Integer.parseInt(filter.getValue());
			unitFilter = option.getFilters().getFilter(INCREMENTUNIT);
			// incrementUnit
			if (unitFilter != null) {
				incrementUnit = unitFilter.getValue();
			}
		}

		if (period > 0) {
			sc.setPeriod(period);
			sc.setPeriodUnit(periodUnit);
		}
		if (segment > 0) {
			sc.setSegment(segment);
			sc.setSegmentUnit(segmentUnit);
		}
		if (increment > 0) {
			sc.setIncrement(increment);
			sc.setIncrementUnit(incrementUnit);
		}
	}

	/**
	 * Status names go through StatusType.translate, so "live" expands to its group of statuses and
	 * unknown names are uppercased. Raw values are used only when translation yields nothing, as
	 * with an empty list.
	 */
	private void processStatusFilter(ListOption option,
			JobsessionSearchCriteria sc) {
		if (option.getFilters() == null)
			return;

		JsonFilterWithOp statusFilter = option.getFilters().getFilter(STATUS);
		if (statusFilter != null) {
			List<String> statusList = null;
			if (statusFilter.valueIsList()) {
				statusList = StatusType.translate(statusFilter.getValueList());
			} else {
				statusList = StatusType.translate(statusFilter.getValue());
			}

			if (statusList != null && statusList.size() > 0) {
				sc.setJobStatuses(statusList);
			} else {
				if (statusFilter.valueIsList()) {
					sc.setJobStatuses(statusFilter.getValueList());
				} else {
					List<String> sList = new ArrayList<String>();
					sList.add(statusFilter.getValue());
					sc.setJobStatuses(sList);
				}
			}

			// Localized status labels are then mapped to message names or English text; a
			// non-empty mapping replaces the list.
			List<String> statuses = getMessageNamesByLangType(RESOURCES_STATUS,
					sc.getJobStatuses(), sc.getLangType());
			if (statuses != null && statuses.size() > 0) {
				sc.setJobStatuses(statuses);
			}
		}
	}

	/**
	 * Generic filter stored under filterKey in the criteria's property list, single values wrapped
	 * in a one-element list; used for serviceId and type.
	 */
	private void processFilterWithOption(ListOption option,
			JobsessionSearchCriteria sc, String filterPattern, String filterKey) {
		if (option.getFilters() == null)
			return;

		JsonFilterWithOp filterWithOp = option.getFilters().getFilter(
				filterPattern);
		if (filterWithOp != null) {
			List<String> sList = null;
			if (filterWithOp.valueIsList()) {
				sList = filterWithOp.getValueList();
			} else {
				sList = new ArrayList<String>();
				sList.add(filterWithOp.getValue());
			}
			sc.addToPropertyList(filterKey, sList);
		}
	}

	/**
	 * A NOT_IN operator makes the values exclusions; any other operator, including none, makes
	 * them inclusions.
	 */
	private void processSubTypeFilter(ListOption option,
			JobsessionSearchCriteria sc) {
		if (option.getFilters() == null)
			return;

		JsonFilterWithOp subTypeFilter = option.getFilters().getFilter(SUBTYPE);
		if (subTypeFilter == null) {
			return;
		}

		if (XSBFilterOperator.NOT_IN.equalsName(subTypeFilter.getOp())) {
			processNotInSubTypeFilter(subTypeFilter, sc);
		} else {
			processInSubTypeFilter(subTypeFilter, sc);
		}
	}

	private void processNotInSubTypeFilter(JsonFilterWithOp subTypeFilter,
			JobsessionSearchCriteria sc) {
		if (subTypeFilter.valueIsList()) {
			sc.setExcludeSubTypes(subTypeFilter.getValueList());
		} else {
			List<String> sList = new ArrayList<String>();
			sList.add(subTypeFilter.getValue());
			sc.setExcludeSubTypes(sList);
		}

		List<String> types = getMessageNamesByLangType(RESOURCES_SUBTYPE,
				sc.getExcludeSubTypes(), sc.getLangType());
		if (types != null && types.size() > 0) {
			sc.setExcludeSubTypes(types);
		}

	}

	private void processInSubTypeFilter(JsonFilterWithOp subTypeFilter,
			JobsessionSearchCriteria sc) {
		if (subTypeFilter.valueIsList()) {
			sc.setSubTypes(subTypeFilter.getValueList());
		} else {
			List<String> sList = new ArrayList<String>();
			sList.add(subTypeFilter.getValue());
			sc.setSubTypes(sList);
		}

		List<String> types = getMessageNamesByLangType(RESOURCES_SUBTYPE,
				sc.getSubTypes(), sc.getLangType());
		if (types != null && types.size() > 0) {
			sc.setSubTypes(types);
		}
	}

	/**
	 * Same policy source processPolicyIdFilter uses when no policyId filter is given.
	 */
	public List<Long> getAuthorizedPolicies(){
		return Utility.getPolicyIds(authorize, enPolDAO);
	}

	private void processResourceIdFilter(ListOption option,
			JobsessionSearchCriteria sc) {
		if (option.getFilters() == null)
			return;

		JsonFilterWithOp resourceIdFilter = option.getFilters().getFilter(
				RESOURCEID);
		if (resourceIdFilter != null) {
			if (resourceIdFilter.valueIsList()) {
				sc.setResources(resourceIdFilter.getValueList());
			} else {
				List<String> resList = new ArrayList<String>();
				resList.add(resourceIdFilter.getValue());
				sc.setResources(resList);
			}
		}
	}

	private void processSubPolicyTypeFilter(ListOption option,
			JobsessionSearchCriteria sc) {
		if (option.getFilters() == null)
			return;

		JsonFilterWithOp subPolicyTypeFilter = option.getFilters().getFilter(SUBPOLICYTYPE);
		if (subPolicyTypeFilter != null) {
			if (subPolicyTypeFilter.valueIsList()) {
				sc.setSubPolicyTypes(subPolicyTypeFilter.getValueList());
			} else {
				List<String> spList = new ArrayList<String>();
				spList.add(subPolicyTypeFilter.getValue());
				sc.setSubPolicyTypes(spList);
			}

		 List<String> types = getMessageNamesByLangType(RESOURCES_SUBPOLICYTYPE,
						sc.getSubPolicyTypes(), sc.getLangType());
			if (types != null && types.size() > 0) {
				sc.setSubPolicyTypes(types);
			}
		}
	}

	/**
	 * A policyId filter keeps only IDs that pass READ, so an unauthorized ID is silently left out
	 * and may leave the list empty. A non-numeric ID throws NumberFormatException.
	 */
	private void processPolicyIdFilter(ListOption option,
			JobsessionSearchCriteria sc) {
		if (option.getFilters() == null) {
			sc.setPolicies(Utility.getPolicyIds(authorize, enPolDAO));
			return;
		}

		JsonFilterWithOp policyIdFilter = option.getFilters().getFilter(POLICYID);
		if (policyIdFilter != null) {
			List<Long> xList = new ArrayList<Long>();
			if (policyIdFilter.valueIsList()) {
				List<String> policyList = policyIdFilter.getValueList();
				for (String policyId : policyList) {
					Long policyLong = Long.parseLong(policyId);
					if(authorize.byPolicy(policyLong, Permission.READ))
						xList.add(policyLong);
				}
			} else {
				Long policyLong = Long.parseLong(policyIdFilter.getValue());
				if(authorize.byPolicy(policyLong, Permission.READ))
					xList.add(policyLong);
			}
			sc.setPolicies(xList);
		} else {
			sc.setPolicies(Utility.getPolicyIds(authorize, enPolDAO));
		}

	}

	/**
	 * Walks every filter rather than one lookup, so two expiresAt filters such as > 100 and < 200
	 * both apply and form a range. Strict operators shift by one: < 200 becomes earlier-than 199,
	 * > 100 becomes later-than 101.
	 */
	private void processExpirationFilter(ListOption option,
			JobsessionSearchCriteria sc) {
		if (option.getFilters() == null)
			return;

		JsonFilters filters = option.getFilters();
		if (filters != null && filters.getFilters() != null) {
			for (com.melrotra.dp.xsb.api.commons.filter.JsonFilterWithOp f : filters
					.getFilters()) {
				String name = f.getProperty();
				String op = f.getOp();
				Object value = f.getValue();
				// Filters with another operator are ignored; a non-String value or a non-numeric
				// string is skipped by the catch.
				if (name != null && op != null && value != null) {
					if (name.equals(EXPIRESAT)) {
						try {
							if (op.equalsIgnoreCase(XSBFilterOperator.LESS_THAN.toString())) {
								sc.setExpireEarlierThan(Long
										.valueOf((String) value) - 1);
							} else if (op
									.equalsIgnoreCase(XSBFilterOperator.LESS_OR_EQUAL
											.toString())) {
								sc.setExpireEarlierThan(Long
										.valueOf((String) value));
							} else if (op
									.equalsIgnoreCase(XSBFilterOperator.LARGER_THAN
											.toString())) {
								sc.setExpireLaterThan(Long
										.valueOf((String) value) + 1);
							} else if (op
									.equalsIgnoreCase(XSBFilterOperator.LARGER_OR_EQUAL
											.toString())) {
								sc.setExpireLaterThan(Long
										.valueOf((String) value));
							}
						} catch (Exception e) {
							// do nothing here
						}
					}
					else if(name.equals(EXPIRATIONTIME)){
						try {
							if (op.equalsIgnoreCase(XSBFilterOperator.LESS_THAN
									.toString())) {
								sc.setExpirationTimeEarlierThan(Long
										.valueOf((String) value) - 1);
							} else if (op
									.equalsIgnoreCase(XSBFilterOperator.LESS_OR_EQUAL
											.toString())) {
								sc.setExpirationTimeEarlierThan(Long
										.valueOf((String) value));
							} else if (op
									.equalsIgnoreCase(XSBFilterOperator.LARGER_THAN
											.toString())) {
								sc.setExpirationTimeLaterThan(Long
										.valueOf((String) value) + 1);
							} else if (op
									.equalsIgnoreCase(XSBFilterOperator.LARGER_OR_EQUAL
											.toString())) {
								sc.setExpirationTimeLaterThan(Long
										.valueOf((String) value));
							}
						} catch (Exception e) {
							// do nothing here
						}
					}
				}
			}
		}
		
		JsonFilterWithOp f = option.getFilters().getFilter(EXPIRED);
		
		// When the filter is present, expired sessions are included by default; "true" (any case)
		// selects only expired, and any other value turns both flags off.
		if( f!= null ){
			String name = f.getProperty();
			Object value = f.getValue();
			
			sc.setIncludeExpired(true);
			sc.setOnlyExpired(false);

			if(name!=null && value !=null){
				String expired = value.toString();
				if(expired!=null){
					if(expired.equalsIgnoreCase(ANS_TRUE)){
						sc.setIncludeExpired(false);
						sc.setOnlyExpired(true);
					}else{
						sc.setIncludeExpired(false);
						sc.setOnlyExpired(false);
					}
				}
			}
		}

	}

	/**
	 * Start-time bounds are applied as Dates with the same one-millisecond shift for strict
	 * operators, e.g. start > 5000 becomes later-than 5001.
	 */
	private void processJobTimeFilter(ListOption option,
			JobsessionSearchCriteria sc) {
		if (option.getFilters() == null)
			return;

		JsonFilters filters = option.getFilters();
		if (filters != null && filters.getFilters() != null) {
			for (com.melrotra.dp.xsb.api.commons.filter.JsonFilterWithOp f : filters
					.getFilters()) {
				String name = f.getProperty();
				String op = f.getOp();
				Object value = f.getValue();
				if (name != null && name.equals(START) && op != null
						&& value != null) {
					try {
						if (op.equalsIgnoreCase(XSBFilterOperator.LESS_THAN
								.toString())) {
							sc.setJobEarlierThan(new Date(Long
									.valueOf((String) value) - 1));
						} else if (op
								.equalsIgnoreCase(XSBFilterOperator.LESS_OR_EQUAL
										.toString())) {
							sc.setJobEarlierThan(new Date(Long
									.valueOf((String) value)));
						} else if (op
								.equalsIgnoreCase(XSBFilterOperator.LARGER_THAN
										.toString())) {
							sc.setJobLaterThan(new Date(Long
									.valueOf((String) value) + 1));
						} else if (op
								.equalsIgnoreCase(XSBFilterOperator.LARGER_OR_EQUAL
										.toString())) {
							sc.setJobLaterThan(new Date(Long
									.valueOf((String) value)));
						}
					} catch (Exception e) {
						// do nothing here
					}
				}
			}
		}
	}

	/**
	 * Same as processJobTimeFilter but for the end filter, setting the job-end bounds.
	 */
	private void processJobEndTimeFilter(ListOption option,
			JobsessionSearchCriteria sc) {
		if (option.getFilters() == null)
			return;

		JsonFilters filters = option.getFilters();
		if (filters != null && filters.getFilters() != null) {
			for (com.melrotra.dp.xsb.api.commons.filter.JsonFilterWithOp f : filters
					.getFilters()) {
				String name = f.getProperty();
				String op = f.getOp();
				Object value = f.getValue();
				if (name != null && name.equals(END) && op != null
						&& value != null) {
					try {
						if (op.equalsIgnoreCase(XSBFilterOperator.LESS_THAN
								.toString())) {
							sc.setJobEndEarlierThan(new Date(Long
									.valueOf((String) value) - 1));
						} else if (op
								.equalsIgnoreCase(XSBFilterOperator.LESS_OR_EQUAL
										.toString())) {
							sc.setJobEndEarlierThan(new Date(Long
									.valueOf((String) value)));
						} else if (op
								.equalsIgnoreCase(XSBFilterOperator.LARGER_THAN
										.toString())) {
							sc.setJobEndLaterThan(new Date(Long
									.valueOf((String) value) + 1));
						} else if (op
								.equalsIgnoreCase(XSBFilterOperator.LARGER_OR_EQUAL
										.toString())) {
							sc.setJobEndLaterThan(new Date(Long
									.valueOf((String) value)));
						}
					} catch (Exception e) {
						// do nothing here
					}
				}
			}
		}
	}
	
	private void processCatalogFilter(ListOption option,
			JobsessionSearchCriteria sc){
		if (option.getFilters() == null)
			return;
		
		JsonFilterWithOp f = option.getFilters().getFilter(HASCATALOG);

		// When the filter is present but its value is null, sessions without a catalog are
		// included; "true" clears both flags, any other value selects only sessions without a
		// catalog.
		if( f!= null ){
			String name = f.getProperty();
			Object value = f.getValue();

			sc.setIncludeNoCatalog(true);
			sc.setOnlyNoCatalog(false);
			
			if(name!=null && value !=null){
				String hasCatalog = value.toString();
				if(hasCatalog!=null){
					if(hasCatalog.equalsIgnoreCase(ANS_TRUE)){
						sc.setIncludeNoCatalog(false);
						sc.setOnlyNoCatalog(false);
					}else{//hasCatalog==false
						sc.setIncludeNoCatalog(false);
						sc.setOnlyNoCatalog(true);
					}
				}
			}
		}
	}
	
	private void processHasCondensedFilter(ListOption option,
			JobsessionSearchCriteria sc) {
		if (option.getFilters() == null)
			return;
		
		JsonFilterWithOp f = option.getFilters().getFilter(HASCONDENSED);

		// Both flags are cleared first, then "true" selects only condensed and any other value
		// only uncondensed; a null value keeps both off.
		if( f!= null ){
			String name = f.getProperty();
			Object value = f.getValue();

			sc.setOnlyUncondensed(false);
			sc.setOnlyCondensed(false);
			
			if(name!=null && value !=null){
				String hasCondensed = value.toString();
				if(hasCondensed!=null){
					if(hasCondensed.equalsIgnoreCase(ANS_TRUE)){
						sc.setOnlyCondensed(true);
					}else{//hasCondensed==false
						sc.setOnlyUncondensed(true);
					}
				}
			}
		}
	}
	
	private void processRerunFilter(ListOption option,
			JobsessionSearchCriteria sc) {
		if (option.getFilters() == null)
			return;
		
		// rerunnable is preferred; rerun is read only when rerunnable is absent.
		JsonFilterWithOp f = option.getFilters().getFilter(RERUNNABLE);
		if (f == null) {
			f = option.getFilters().getFilter(RERUN);
		}
		
		if( f!= null ){
			String name = f.getProperty();
			Object value = f.getValue();

			// A present filter with a null value leaves not-rerunnable sessions included and no
			// restriction; "true" selects only rerunnable, any other value only not-rerunnable.
			sc.setOnlyRerunnable(false);
			
			sc.setIncludeNotRerunnable(true);
			sc.setOnlyNotRerunnable(false);
			
			if(name!=null && value !=null){
				String rerunnable = value.toString();
				if(rerunnable!=null){
					if(rerunnable.equalsIgnoreCase(ANS_TRUE)){
						sc.setOnlyRerunnable(true);
						
						sc.setIncludeNotRerunnable(false);
						sc.setOnlyNotRerunnable(false);
					}else{//rerunnable==false
						sc.setOnlyRerunnable(false);
						
						sc.setIncludeNotRerunnable(false);
						sc.setOnlyNotRerunnable(true);
					}
				}
			}
		}
	}

	/**
	 * Checks READ by ID before loading, the reverse order of getJobsessionDTO.
	 */
	public JobsessionDTO getJobSession(Long sessionId) {
		authorize.assertJobSession(sessionId.longValue(), Permission.READ);
		return sessionDAO.getJobsession(sessionId);
	}

	/**
	 * Builds a sparse update holding only the fields given, with expiration time copied from
	 * expiresAt, and sends it for the session after an UPDATE check. Retention and retention unit
	 * are not applied on this single-session path.
	 */
	public JobsessionDTO updateJobSession(String sessionId,
			JobsessionRetentionInfo jobsession) {
		long id = Long.parseLong(sessionId);
		authorize.assertJobSession(id, Permission.UPDATE);
		JobsessionDTO update, result;
		update = new JobsessionDTO();
		if (jobsession.getExpiresAt() != null) {
			update.updateExpiresAt(jobsession.getExpiresAt());
			update.updateExpirationTime(update.getExpiresAt());
		}

		if (jobsession.getExpired() != null) {
			update.updateExpired(jobsession.getExpired());
		}

		if (jobsession.getHasCatalog() != null) {
			update.updateHasCatalog(jobsession.getHasCatalog());
		}

		if (jobsession.getHasCondensed() != null) {
			update.updateHasCondensed(jobsession.getHasCondensed());
		}

		result = sessionDAO.updateJobsession(id, 0L, update);
		
		return result;
	}

	/**
	 * Bulk update for sessions matched by job or session filters; requests without filters, or
	 * without job or session IDs, raise XSBRecordDoesNotExistException before any update.
	 */
	public void updateJobSessions(ListOption option, JobsessionRetentionInfo jobsession) {
		if (option.getFilters() == null)
			throw new XSBRecordDoesNotExistException();
		
		JobsessionSearchCriteria sc = createJobsessionSearchCriteriaJob(option, null);
		
		if(sc.getJobs().size()<1 && sc.getJobSessions().size()<1)
			throw new XSBRecordDoesNotExistException();
		
		// Every matched job and session ID is checked for UPDATE before any session is loaded.
		if(sc.getJobs().size()>0) 
			for(String jid: sc.getJobs()) 
				authorize.assertJob(Long.parseLong(jid), Permission.UPDATE);
		
		if(sc.getJobSessions().size()>0) 
			for(Long sid:sc.getJobSessions()) 
				authorize.assertJobSession(sid, Permission.UPDATE);
		
		List<JobsessionDTO> sessions = sessionDAO.getJobsessions(sc);
		if(sessions.size()<1) throw new XSBRecordDoesNotExistException();
		for(JobsessionDTO s: sessions){
			JobsessionDTO update = new JobsessionDTO();
			// An explicit expiresAt is applied only when session IDs were filtered; a job-only
			// request ignores it.
			if (jobsession.getExpiresAt() != null && sc.getJobSessions().size()>0) {
				update.updateExpiresAt(jobsession.getExpiresAt());
				update.updateExpirationTime(update.getExpiresAt());
			}
			
			if (jobsession.getExpired() != null) {
				update.updateExpired(jobsession.getExpired());
			}
			
			if (jobsession.getHasCatalog() != null) {
				update.updateHasCatalog(jobsession.getHasCatalog());
			}
			
			if (jobsession.getHasCondensed() != null) {
				update.updateHasCondensed(jobsession.getHasCondensed());
			}
			
			// Day retention recomputes expiry from the session start, e.g. retention 7 gives start
			// + 604800000 ms. With count retention and no expiresAt, the expiration time is set to
			// null.
			if (jobsession.getRetention() != null) {
				if (jobsession.getRetentionUnit() != null) {
					if (jobsession.getRetentionUnit().equalsIgnoreCase(RETENTIONUNIT_DAY)) {
						update.updateRetention(jobsession.getRetention());
						update.updateRetentionUnit(jobsession.getRetentionUnit());
						update.updateExpiresAt(s.getStart()+jobsession.getRetention()*86400000L);
						update.updateExpirationTime(update.getExpiresAt());
					}else{ // requires RETENTIONUNIT_COUNT
						update.updateRetention(jobsession.getRetention());
						update.updateRetentionUnit(jobsession.getRetentionUnit());
						if(jobsession.getRetentionUnit().equalsIgnoreCase(RETENTIONUNIT_COUNT) && 
								jobsession.getExpiresAt()==null){
							update.updateExpirationTime(null);
						}
					}
				} else {
					if (s.getRetentionUnit().equalsIgnoreCase(RETENTIONUNIT_DAY)) {
						update.updateRetention(jobsession.getRetention());
						update.updateExpiresAt(s.getStart()+jobsession.getRetention()*86400000L);
						update.updateExpirationTime(update.getExpiresAt());
					}else{ //RETENTIONUNIT_COUNT
						update.updateRetention(jobsession.getRetention());
						if(s.getRetentionUnit().equalsIgnoreCase(RETENTIONUNIT_COUNT) && 
								s.getExpiresAt()==null){
							update.updateExpirationTime(null);
						}
					}
				}
			} else {
				// A unit change alone reuses the stored retention, e.g. switching to day with
				// stored retention 3 gives start + 259200000 ms.
				if (jobsession.getRetentionUnit() != null) {
					if (jobsession.getRetentionUnit().equalsIgnoreCase(RETENTIONUNIT_DAY)) {
						update.updateRetentionUnit(jobsession.getRetentionUnit());
						update.updateExpiresAt(s.getStart()+s.getRetention()*86400000L);
						update.updateExpirationTime(update.getExpiresAt());
					}else{ // requires RETENTIONUNIT_COUNT
						update.updateRetentionUnit(jobsession.getRetentionUnit());
						if(jobsession.getRetentionUnit().equalsIgnoreCase(RETENTIONUNIT_COUNT) &&
								s.getExpiresAt()==null){
							update.updateExpirationTime(null);
						}
					}
				}
			}
			
			// Each session is updated in its own DAO call; a failure stops the loop, leaving
			// sessions before it already updated.
			sessionDAO.updateJobsession(s.getSessionId(), 0L, update);
		}
	}

	/**
	 * Sets every cataloged session of the given session's job to expire at expirationTime.
	 * Sessions already expired by a user are skipped. A failure while looking up the session,
	 * checking the policy or searching is logged and rethrown, and then nothing is updated.
	 */
	public void expireAllJobsessions(String sessionId, Long expirationTime) {
		List<JobsessionDTO> sessions = null;
		// SimpleDateFormat uses the JVM's default locale and time zone; dateStr is only used in
		// log lines.
		DateFormat dateFormat = new SimpleDateFormat("EEE d MMM yyyy HH:mm:ss z");
	    String dateStr = dateFormat.format(expirationTime);
		try {
			JobsessionDTO session = getJobSession(Long.valueOf(sessionId));
			String jobId = session.getJobId();
			logger.info("Expiring all job sessions from job " + session.getJobName() + "(" + jobId
					+ ") with expiration time later than " + expirationTime + " (" + dateStr + ")");

			// A session without a policy snapshot is checked against policy ID 0.
			Long policyId = (long) 0;
			EndeavourPolicyDTO policySnapshot = session.getPolicySnapshot();
			if (policySnapshot != null) {
				policyId = policySnapshot.getId();
			}

			authorize.assertPolicy(policyId, Permission.UPDATE);

			JobsessionSearchCriteria sc = new JobsessionSearchCriteria();
			sc.setJobOnly();
			sc.setExclUncompleted(false);
			sc.setExclUnstarted(true);

			List<String> jobs = new ArrayList<String>();
			jobs.add(jobId);

			sc.setJobs(jobs);

			// exclude sessions without catalog and sessions already expired by a user
			sc.setIncludeNoCatalog(false);
			sc.setOnlyNoCatalog(false);
			sc.setHasNotBeenExpiredByUser(true);

			sessions = sessionDAO.getJobsessions(sc);
		}

		catch (Exception e) {
			logger.error("Failed to expire job sessions for job session " + sessionId, e);
			if (e instanceof RuntimeException) {
				throw (RuntimeException) e;
			}
			throw new RuntimeException(e);
		}
		if (sessions != null) {
			JobsessionRetentionInfo jobsession = new JobsessionRetentionInfo();
			jobsession.setExpiresAt(expirationTime);
			int count = 0;
			// Each session update runs its own UPDATE check; a failure for one session is
			// swallowed, not counted, and the loop goes on.
			for (JobsessionDTO s : sessions) {
				try {
					updateJobSession(s.getSessionId().toString(), jobsession);
					logger.info("Expiring job session " + s.getSessionId() + " at time " + expirationTime + " ("+dateStr+ ")");
					count ++;
				} catch (Exception e) {
				}
			}
			logger.info("Total " + count + " job sessions were set to expired at time " + expirationTime + " ("+dateStr+ ")");
		}
	}	
	
	/**
	 * The session record is deleted first, then the local VADP log directory for that session ID
	 * is removed recursively; the log line is written whatever deleteRecursively returns.
	 */
	public void deleteJobSession(String sessionId) {
		long id = Long.parseLong(sessionId);
		authorize.assertJobSession(id, Permission.UPDATE);
		sessionDAO.deleteJobsession(id);
		
		//also remove VADP logs from local file system
				
		Path logFilePath = Paths.get(VadpLogLocation.getDefaultLocation(id));
		FileSystemUtils.deleteRecursively(logFilePath.toFile());
		
		logger.info("Removed VADP logs from local file sysetm for job session " + id);
	}

	
	/**
	 * Boolean form of the check that assertPermission makes through assertJobSession.
	 */
	public boolean hasPermissions(long sessionId, Permission permission){
		return authorize.byJobSession(sessionId, permission) ;
	}

	public void assertPermission(long sessionId, Permission permission){
		authorize.assertJobSession(sessionId, permission);
	}
	
	/**
	 * Starts from the session's stored locale; a langType parameter overrides it, is uppercased
	 * and written back to the session, so later calls in that session get it without the
	 * parameter.
	 */
	public String getLangType(SecurityHelper securityHelper,
			Map<String, Object> params) {
		String langType = null;

		if (securityHelper != null && securityHelper.getSessionData() != null) {
			langType = securityHelper.getSessionData().getUserLocale();
		}

		String lang = processParam(params, LANGTYPE);

		if (lang != null) {
			langType = lang.toUpperCase();
			if (securityHelper != null && securityHelper.getSessionData() != null) {
				securityHelper.getSessionData().setUserLocale(langType);
			}
		}

		return langType;
	}

	/**
	 * Returns null for a null map or key, or a missing key; a non-String value throws
	 * ClassCastException.
	 */
	public String processParam(Map<String, Object> params, String key) {
		if (params == null || key == null) {
			return null;
		}
		return params.containsKey(key) ? (String) params.get(key) : null;
	}

	/**
	 * Returns null when there are no sorters so callers keep the criteria's default order. Sort
	 * properties with no DTO field mapping are dropped, and jobName and serviceId sort by jobKey
	 * and displayName.
	 */
	private List<SortCriteria> createSortCriteria(ListOption option) {
		Sorters sorters = option.getSorters();
		if (sorters != null) {
			List<SortCriteria> sortCriteria = new ArrayList<SortCriteria>();
			for (Sorter s : sorters.getSorters()) {
				String name = ListOption.getDTOFieldName(s.getProperty());
				if (name != null) {
					String fieldName = name;
					if (name.equalsIgnoreCase(JOBNAME)) {
						fieldName = "jobKey";
					} else if (name.equalsIgnoreCase(SERVICEID)) {
						fieldName = "displayName";
					}

					SortCriteria js = new SortCriteria(
							fieldName,
							s.checkIfAsc() ? SortCriteria.SortOrderType.ASCENDING
									: SortCriteria.SortOrderType.DESCENDING);
					sortCriteria.add(js);
				}
			}
			return sortCriteria;
		}
		return null;
	}

	/**
	 * Named groups of job-session statuses used by status filters and by the jobId/StatusType
	 * list.
	 */
	public static enum StatusType {
		LIVE {
			@Override
			String[] getJobSessionStatuses() {
				return JobsessionStatus.LIVE;
			}
		},
		PENDING {
			@Override
			String[] getJobSessionStatuses() {
				return JobsessionStatus.PENDING;
			}
		},
		IDLE {
			@Override
			String[] getJobSessionStatuses() {
				return JobsessionStatus.IDLE;
			}
		},
		HISTORY {
			@Override
			String[] getJobSessionStatuses() {
				return JobsessionStatus.IDLE;
			}
		},
		ACTIVE {
			@Override
			String[] getJobSessionStatuses() {
				return JobsessionStatus.ACTIVE;
			}
		};

		abstract String[] getJobSessionStatuses();

		/**
		 * Matches the enum name case-insensitively and returns its status array as a list; any
		 * other name comes back uppercased as a single status, e.g. "failed" gives ["FAILED"].
		 */
		public static List<String> translate(String name) {
			for (StatusType type : StatusType.values()) {
				if (type.name().equalsIgnoreCase(name)) {
					return Arrays.asList(type.getJobSessionStatuses());
				}
			}
			return Arrays.asList(name.toUpperCase());
		}

		/**
		 * Expands each entry and concatenates the results, so an empty input yields an empty list.
		 */
		public static List<String> translate(List<String> stats) {
			List<String> retVal = new ArrayList<String>();
			for (String stat : stats) {
				retVal.addAll(translate(stat));
			}
			return retVal;
		}
	}
	
	/**
	 * Null actions give an empty list, never null; otherwise JobActionsParser turns the raw value
	 * into JobActions, each mapped by toActionResource.
	 */
	private List<ActionResource> toActionResources(Object actions){
	
		if(actions == null) return new ArrayList<ActionResource>();
		
		JobActionsParser parser = new JobActionsParser();
		return parser.parse(actions).stream()
		.map(this::toActionResource)
		.collect(Collectors.toList());
	}
	
	private ActionResource toActionResource(JobAction action){
		ActionResource resource = new ActionResource();
		resource.setActionType(action.getActionType()) ;
		resource.setName(action.getName()) ;
		resource.setParameters(action.getParameters());
		resource.setSchemaURL(action.getSchemaURL());
		// Action titles are translated by key without a language, like the status display name.
		resource.setTitle(translator.translateByKey(action.getTranslationKey()));
		return resource ;
	}

	/**
	 * Accessors for the injected collaborators; sessionDAO and translator have no accessor here.
	 */
	public Authorize getAuthorize() {
		return authorize;
	}

	public void setAuthorize(Authorize authorize) {
		this.authorize = authorize;
	}

	public EndeavourPolicyDAO getEnPolDAO() {
		return enPolDAO;
	}

	public void setEnPolDAO(EndeavourPolicyDAO enPolDAO) {
		this.enPolDAO = enPolDAO;
	}

	public EndeavourJobDAO getEnJobDAO() {
		return enJobDAO;
	}

	public void setEnJobDAO(EndeavourJobDAO enJobDAO) {
		this.enJobDAO = enJobDAO;
	}

	public LogMessageDAO getLogMessageDAO() {
		return logMessageDAO;
	}

	public void setLogMessageDAO(LogMessageDAO logMessageDAO) {
		this.logMessageDAO = logMessageDAO;
	}


	
}
