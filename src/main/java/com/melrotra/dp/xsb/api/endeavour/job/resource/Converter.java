/*
 * Builds job search criteria from REST list options, converts job and job-session records for the
 * API, and runs job operations after permission checks. Listing jobs reads the request filters
 * twice: the first pass picks the policy ids that scope the search (by application type and
 * subtype), and the second narrows by name, status, type, run time and other fields. For each job
 * returned, the displayed status is recomputed from its session counts, and any change is written
 * back before the page is cut in memory. Deletion, trigger cleanup, next-fire-time refresh and
 * last-session updates all write through the job DAO or the job manager. The job manager is
 * fetched from the factory on each call.
 */
package com.melrotra.dp.xsb.api.endeavour.job.resource;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.melrotra.dp.xsb.api.commons.base.Sorter;
import com.melrotra.dp.xsb.api.commons.base.Sorters;
import com.melrotra.dp.xsb.api.endeavour.job.controller.JobController;
import com.melrotra.dp.xsb.api.endeavour.job.domain.JobDoesNotExistException;
import com.melrotra.dp.xsb.api.endeavour.job.domain.JobInvalidQueryStartRangeException;
import com.melrotra.dp.xsb.api.endeavour.job.domain.JobNameAlreadyExistException;
import com.melrotra.dp.xsb.api.endeavour.job.domain.JobNotAllowToDeleteSystemJobException;
import com.melrotra.dp.xsb.api.endeavour.job.domain.Jobsession;
import com.melrotra.dp.xsb.api.endeavour.job.domain.ListJobOption;
import com.melrotra.dp.xsb.api.endeavour.jobsession.resource.PolicySnapshot;
import com.melrotra.dp.xsb.api.endeavour.job.domain.Stats;
import com.melrotra.dp.xsb.api.endeavour.job.rbac.Authorize;
import com.melrotra.dp.xsb.api.endeavour.policy.rbac.Permission;
import com.melrotra.dp.xsb.api.endeavour.job.rbac.Utility;
import com.melrotra.dp.xsb.commons.SessionIdentifier;
import com.melrotra.dp.xsb.commons.XSBFilterOperator;
import com.melrotra.dp.xsb.commons.XSBFilterWithOp;
import com.melrotra.dp.xsb.commons.XSBFilters;
import com.melrotra.dp.xsb.commons.policy.XSBStatus;
import com.melrotra.dp.xsb.commons.utility.StringUtils;
import com.melrotra.dp.xsb.job.domain.Job;
import com.melrotra.dp.xsb.persistence.dao.EndeavourJobDAO;
import com.melrotra.dp.xsb.persistence.dao.EndeavourPolicyDAO;
import com.melrotra.dp.xsb.persistence.dao.EndeavourTriggerJobDAO;
import com.melrotra.dp.xsb.persistence.dao.JobsessionDAO;
import com.melrotra.dp.xsb.persistence.dao.LogMessageDAO;
import com.melrotra.dp.xsb.persistence.dto.EndeavourJobDTO;
import com.melrotra.dp.xsb.persistence.dto.EndeavourJobSearchCriteria;
import com.melrotra.dp.xsb.persistence.dto.EndeavourPolicyDTO;
import com.melrotra.dp.xsb.persistence.dto.EndeavourPolicySearchCriteria;
import com.melrotra.dp.xsb.persistence.dto.EndeavourTriggerInfo;
import com.melrotra.dp.xsb.persistence.dto.JobsessionDTO;
import com.melrotra.dp.xsb.persistence.dto.JobsessionSearchCriteria;
import com.melrotra.dp.xsb.persistence.dto.JobsessionStatus;
import com.melrotra.dp.xsb.persistence.dto.LogMessageDTO;
import com.melrotra.dp.xsb.persistence.dto.LogMessageLangType;
import com.melrotra.dp.xsb.persistence.dto.LogMessageQueryCriteria;
import com.melrotra.dp.xsb.persistence.dto.SearchResultPage;
import com.melrotra.dp.xsb.persistence.dto.SortCriteria;
import com.melrotra.dp.xsb.restclient.util.HttpUtil;
import com.melrotra.dp.xsb.service.authentication.AuthService;
import com.melrotra.dp.xsb.service.commons.security.SecurityHelper;
import com.melrotra.dp.xsb.service.jobmanager.EndeavourJobManager;
import com.melrotra.dp.xsb.service.jobmanager.EndeavourJobManagerFactory;
import com.melrotra.dp.xsb.service.jobmanager.JobCensus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Component;
import org.springframework.web.client.RestOperations;

@Component
public class Converter {
	/**
	 * The {0} is a URI template variable that restTemplate.exchange fills from its trailing
	 * argument, so the JSON query object ends up inside the square brackets of the filter
	 * parameter.
	 */
	private static final String FIRETIME_ENDPOINT = "firetime?filter=[{0}]";
	/**
	 * The %s is filled with the job id; for job 42 this gives {"property":"jobId","value":"42"}.
	 */
	private static final String FIRETIME_QUERY = "{\"property\":\"jobId\",\"value\":\"%s\"}";
	
	/**
	 * These three patterns each match everything when used alone, so processWildcardString turns
	 * them into an empty pattern instead of building a regex.
	 */
	private static final String SIGN_STAR = "*";
	private static final String SIGN_STAR_DOT_STAR = "*.*";
	private static final String SIGN_QUESTION = "?";
	/**
	 * These are filter property names that the first filter pass in toJobDTOs uses to choose which
	 * policies scope the job search.
	 */
	private static final String JOB_APPLICATION_TYPE = "applicationType";
	private static final String JOB_SUB_TYPE = "subType";

	/**
	 * These are prefixes of log message names; getMessageNamesByLangType searches for prefix plus
	 * "*" to map localized status, subtype and job type values back to stored names.
	 */
	private static final String RESOURCES_STATUS="API_RESOURCES_STATUS_";
	private static final String RESOURCES_SUBTYPE="API_RESOURCES_SUBTYPE_";
	private static final String RESOURCES_JOBTYPE="API_RESOURCES_JOBTYPE_";

	@Autowired
	private EndeavourPolicyDAO policyDAO;

	@Autowired
	private EndeavourJobDAO jobDAO;

	@Autowired
	private JobsessionDAO sessionDAO;

	@Autowired
	private LogMessageDAO logMessageDAO;  
	
	@Autowired
	private SecurityHelper securityHelper;

	/**
	 * getJobManService asks this factory for its service on every call, so no job manager
	 * reference is cached here.
	 */
	@Autowired
	private EndeavourJobManagerFactory jobmanFactory;

	/**
	 * This is used only to query the firetime endpoint in getNextFireTime and getNextFireTimeInfo.
	 */
	@Autowired
	private RestOperations restTemplate;
	
	@Autowired
	private Authorize authorize;
	
	/**
	 * This supplies the temporary native admin session that markJobForDeletion passes to the job
	 * manager, and it deletes that session afterwards.
	 */
	@Autowired
	private AuthService authService;

	@Autowired
	private EndeavourTriggerJobDAO triggerDAO;

	/**
	 * Orders jobs by the status sort index that toJobDTOs assigns (A active, P pending, S idle, X
	 * held), ignoring case, so ascending order lists active, then pending, idle and held.
	 */
	public class StatusComparatorASC implements Comparator<EndeavourJobDTO> {

		@Override
		public int compare(EndeavourJobDTO j1, EndeavourJobDTO j2) {
			return j1.getStatusSortIndex().compareToIgnoreCase(j2.getStatusSortIndex());
		}

	}

	/**
	 * Swaps the operands of the ascending comparison, so held jobs come first and active jobs
	 * last.
	 */
	public class StatusComparatorDES implements Comparator<EndeavourJobDTO> {
		@Override
		public int compare(EndeavourJobDTO j1, EndeavourJobDTO j2) {
			return j2.getStatusSortIndex().compareToIgnoreCase(j1.getStatusSortIndex());
		}

	}

	/**
	 * Checks run in this order: system jobs are rejected before any permission check, then DELETE
	 * is asserted on the DTO. Jobs 1001 and 1002 then return with nothing changed and keep their
	 * triggers. For all other jobs, the job is marked as deleted first, and its triggers are
	 * removed only if marking does not throw.
	 */
	public void processJobDeletion(EndeavourJobDTO jobDTO) {
		if (jobDTO.isSystemJob()) {
			throw new JobNotAllowToDeleteSystemJobException();
		}
		authorize.assertJob(jobDTO, Permission.DELETE);
		
		if (jobDTO.getId()==1001 || jobDTO.getId()==1002) {
			return;
		}		
		markJobForDeletion(jobDTO);
		deleteTriggers(jobDTO); //when delete job, delete the associated triggers
	}
	
	/**
	 * The job manager's updateJob receives both the caller's session id and a freshly created
	 * native admin session id. The finally block deletes the admin session even when updateJob
	 * throws.
	 */
	private void markJobForDeletion(EndeavourJobDTO dto) {
		String adminSessionId = null;
		SessionIdentifier adminSession = authService.loginAsNativeAdminUser();
		adminSessionId = adminSession.getID();
		
		// A job that is already logically deleted is reported as nonexistent, so deleting it a
		// second time fails.
		if (dto.isLogicalDelete()) {
			throw new JobDoesNotExistException();
		}

		try {
			// change job status to logical delete and change job name to _<timestamp in millis>_deleted_<old job name>
			long now = new Date().getTime();
			// This changes the caller's DTO in place: a job named nightly deleted at 12345 ms is
			// renamed to _12345_deleted_nightly and stays that way after the method returns.
			dto.setName("_" + now + "_deleted_" + dto.getName());
			dto.setLogicalDelete(true);

			// update job
			getJobManService().updateJob(dto, securityHelper.getSessionId(), adminSessionId, WebMvcLinkBuilder.linkTo(JobController.class).toUri().toString());

		}
		finally {
			authService.deleteSession(adminSession);
		}
	}
	
	/**
	 * Removes each trigger found for the job one at a time, keyed by trigger id and job id as
	 * strings; if the job has no triggers, nothing happens.
	 */
	private void deleteTriggers(EndeavourJobDTO dto) {
		String jobId = String.valueOf(dto.getId());
		List<String> triggerIds = triggerDAO.getTriggersForJob(jobId);
		for (String triggerId: triggerIds) {
			triggerDAO.delete(triggerId, jobId);
		}
	}

	/**
	 * Fills the DTO from the request job and its policy. The policy is read using the parsed
	 * policy id, so a non-numeric id throws NumberFormatException before anything policy-related
	 * is copied. The job name, and the id when present, are set first.
	 */
	public void updateEndeavourJob(Job job, EndeavourJobDTO jobDTO, boolean createJob) {
		jobDTO.setJobName(job.getName());
		if ( job.getId() != null )
			jobDTO.setId(Long.parseLong(job.getId()));
		// copy policy spec related information
		final EndeavourPolicyDTO policy = policyDAO.read(Long.parseLong(job.getPolicyId()));

		// Creating a job against a maintenance policy is refused with a name-exists error. The
		// system-job flag is copied from the policy only on create, so an update keeps the flag
		// the DTO already has.
		if (createJob && policy.isMaintenancePolicy()) {
			throw new JobNameAlreadyExistException();
		} else {
			if (createJob) {
				jobDTO.setIsSystemJob(policy.isSystemPolicy());
			}
		}

		jobDTO.setPolicyId(job.getPolicyId());
		jobDTO.setType(policy.getType());
		jobDTO.setSubType(policy.getSubType());
		jobDTO.setServiceId(policy.getServiceId());
		jobDTO.setPolicyName(policy.getName());
		jobDTO.setComment(job.getDescription());
	}

	public EndeavourJobManager getJobManService() {
		return jobmanFactory.getService();
	}

	/**
	 * The job is fetched before READ is asserted, so an unreadable job makes assertJob throw
	 * instead of being returned.
	 */
	public EndeavourJobDTO toJob(String jobId) {
		
		final EndeavourJobDTO retVal;
		
		retVal = getJobManService().getJobById(Long.parseLong(jobId));
		
		authorize.assertJob(retVal, Permission.READ);

		return retVal;
	}

	/**
	 * Requires DELETE, as processJobDeletion does. Jobs 1001 and 1002 keep their record but still lose
	 * their triggers.
	 */
	public void deleteJob(EndeavourJobDTO retVal) {
		Long jobId = retVal.getId();
		if (retVal.isSystemJob()) {
			throw new JobNotAllowToDeleteSystemJobException();
		}
		// Permission here is checked by job id rather than by the DTO that processJobDeletion
		// passes. This path removes the record through deleteJobById instead of renaming it.
		authorize.assertJob(jobId, Permission.DELETE);
		if (retVal.getId()!=1001 && retVal.getId()!=1002) {
			getJobManService().deleteJobById(jobId, securityHelper.getSessionId(), WebMvcLinkBuilder.linkTo(JobController.class).toUri().toString());
		}
		deleteTriggers(retVal);
	}

	/**
	 * Loads the job through the job manager and hands it to deleteJob, which makes the system-job
	 * and DELETE checks.
	 */
	public void deleteJob(String jobId) {
		EndeavourJobDTO retVal = getJobManService().getJobById(Long.parseLong(jobId));
		deleteJob(retVal);		
	}
	
	/**
	 * Returned whenever filtering leaves no readable policy, so the job DAO is never queried in
	 * that case.
	 */
	private SearchResultPage<EndeavourJobDTO> emptySearchResultPage() {
		return new SearchResultPage<EndeavourJobDTO>(
				0,
				0,
				new ArrayList<EndeavourJobDTO>());		
	}
	
	/**
	 * Leaves a null or empty pattern unchanged. Otherwise the pattern is trimmed: "  *  " becomes
	 * "*" and is cleared to "", while "db?" is converted by StringUtils.wildcardToRegex, which is
	 * told whether the pattern is an exclusion.
	 */
	private void processWildcardString(EndeavourJobSearchCriteria criteria) {
		String wildcardString = criteria.getMatchesPattern();
		if (null == wildcardString) return;
		if (wildcardString.length() == 0) return;
		
		String wc = wildcardString.trim();
		
		if (wc.equals(SIGN_STAR) || wc.equals(SIGN_QUESTION) || wc.equals(SIGN_STAR_DOT_STAR)) {
			criteria.setMatchesPattern("");
		} else {
			criteria.setMatchesPattern(StringUtils.wildcardToRegex(wc, criteria.isExclusion()));
		}
	}
	
	/**
	 * Expire all sessions associated with the given jobId.
	 * @param jobId
	 * @param expirationTime in an absolute time value
	 * @return the number of sessions expired
	 */
	public int expireAllJobsessions(String jobId, Long expirationTime) {
		
		// Expiring sessions requires UPDATE on the job; this throws before any session is read.
		authorize.assertJob(Long.parseLong(jobId), Permission.UPDATE);
		
		List<JobsessionDTO> sessions = null;
		
		// Any failure while searching is swallowed, leaving sessions null, so the method returns 0
		// instead of throwing.
		try {
			JobsessionSearchCriteria sc = new JobsessionSearchCriteria();
			// Running sessions are included and unstarted ones excluded, and sessions a user has
			// already expired are left out, so each call expires only the sessions still live.
			sc.setJobOnly();
			sc.setExclUncompleted(false); // if not used active session will not be in result.
			sc.setExclUnstarted(true);
			List<String> jobs = new ArrayList<String>();
			jobs.add(jobId);
			sc.setJobs(jobs);
			sc.setIncludeNoCatalog(false);
			sc.setOnlyNoCatalog(false);
			sc.setHasNotBeenExpiredByUser(true); // exclude completed and expired sessions.
			
			sessions = sessionDAO.getJobsessions(sc);
		} catch (Exception e) {			
		}
		
		int count = 0;
		if (sessions != null) {
			// A single update object carries the same absolute time in both expiration fields and
			// is reused for every session.
			JobsessionDTO update = new JobsessionDTO();
			update.updateExpiresAt(expirationTime);
			update.updateExpirationTime(expirationTime);
			for (JobsessionDTO s : sessions) {
				try {
					// Only successful updates are counted; a failing session is skipped silently,
					// so three sessions with one failure return 2.
					sessionDAO.updateJobsession(s.getSessionId(), 0L, update);
					count++;
				} catch (Exception e) {
				}
			}
		}
		return count;
	}

	/**
	 * The first loop over the filters collects only subtype and application type values to pick
	 * the scoping policy ids. The second loop reparses every filter to build the job criteria.
	 * After that, wildcard name handling, the search, the per-job status recomputation and
	 * in-memory paging follow in that order.
	 */
	public SearchResultPage<EndeavourJobDTO> toJobDTOs(ListJobOption option, Map<String, String>statusNameMap, String langType) {
				
		EndeavourJobSearchCriteria sc = new EndeavourJobSearchCriteria();
		List <String> appTypeList = new ArrayList<String>();
		List <String> subTypeList = new ArrayList<String>();
		XSBFilters filters = option.getFilters();
				
		if (filters !=null && filters.getFilters() !=null) {
			for (XSBFilterWithOp f : filters.getFilters()) {
				String name = f.getProperty();
				Object value = f.getValue();

				// A filter with no property or no value is ignored in both passes.
				if (name == null || f.getValue() == null) continue;
				
				List <String> xList = new ArrayList<String>();
				List <String> exList = new ArrayList<String>();
								
				// For IN, list values are turned into strings, and a single string is split on
				// commas with surrounding spaces dropped, so "a , b,c" gives a, b and c.
				if (f.getOp() != null && f.getOp().equalsIgnoreCase(XSBFilterOperator.IN.toString())) {
	 				if ( value instanceof ArrayList) {
	 					ArrayList<Object> vList = (ArrayList<Object>) value; 
	 					for (Object o : vList) {
	 						xList.add(o.toString());
	 					}
	 				}
	 				else {
						String sList = f.getValue().toString();
						if (sList.contains(",")) {
							List<String> items = Arrays.asList(sList.split("\\s*,\\s*"));
	 						for (String s : items) xList.add(s);
	 					}
	 					else xList.add(sList);
	 				}
				}
				else if (f.getOp() != null && f.getOp().equalsIgnoreCase(XSBFilterOperator.NOT_IN.toString())) {
	 				if ( value instanceof ArrayList) {
	 					ArrayList<Object> vList = (ArrayList<Object>) value; 
	 					for (Object o : vList) {
	 						exList.add(o.toString());
	 					}
	 				}
	 				else {
						String sList = f.getValue().toString();
						if (sList.contains(",")) {
							List<String> items = Arrays.asList(sList.split("\\s*,\\s*"));
	 						for (String s : items) exList.add(s);
	 					}
	 					else exList.add(sList);
	 				}
				}
				else if (f.getOp() != null && f.getOp().equalsIgnoreCase(XSBFilterOperator.NOT_EQUAL.toString())) {
					String sList = f.getValue().toString();
 					exList.add(sList);
				}
				else {
					String sList = f.getValue().toString();
 					xList.add(sList);
				}
				
			// Subtype values are first mapped to message names for the request language. If that
			// gives nothing (always the case for English), the raw values are used as given.
			if (name.equals(JOB_SUB_TYPE)) {
					List<String> subTypes = getMessageNamesByLangType(RESOURCES_SUBTYPE, xList, langType);
					if (subTypes != null && subTypes.size() > 0) {
						for (int i = 0; i < subTypes.size(); i++) {
							subTypeList.add(subTypes.get(i));
						}	
					}
					else {
						for (int i = 0; i < xList.size(); i++) {
							subTypeList.add(xList.get(i));
						}	
					}
				}
	 			else if (name.equals(JOB_APPLICATION_TYPE)) {
					for (int i = 0; i < xList.size(); i++) {
						appTypeList.add(xList.get(i));
					}
				}
			}
		}
		
		List <String> psIds = new ArrayList<String>();
		
		// With no subtype or application type filter, scoping falls back to the policy ids
		// Utility.getPolicyIds returns for the current authorizer.
		if (appTypeList.size() > 0 || subTypeList.size() > 0) {
			EndeavourPolicySearchCriteria scp = new EndeavourPolicySearchCriteria(); 
			scp.setAppTypeList(appTypeList);
			scp.setSubTypeList(subTypeList);
			
			psIds = Utility.getPolicyIdsWithSearchCriteria(authorize, policyDAO, scp);
		}
		else {
			psIds = Utility.getPolicyIds(authorize, policyDAO);
		}
		
		if (psIds.isEmpty()) return emptySearchResultPage();
		

		sc.setPolicyIds(psIds);
		
		// The flag becomes true only for a NOT_IN or NOT_EQUAL filter on name, and it stays true
		// for every later filter in this pass.
		boolean exclusion = false;	
		
		filters = option.getFilters();
		if (filters !=null && filters.getFilters() !=null) {
		for (XSBFilterWithOp f : filters.getFilters()) {
			String name = f.getProperty();
			String op = f.getOp();
			Object value = f.getValue();
			
			if (name == null || f.getValue() == null) continue;
			
			List <String> xList = new ArrayList<String>();
			List <String> exList = new ArrayList<String>();
			
			if (f.getOp() != null && f.getOp().equalsIgnoreCase(XSBFilterOperator.IN.toString())) {
				if ( value instanceof ArrayList) {
					ArrayList<Object> vList = (ArrayList<Object>) value; 
					for (Object o : vList) {
						xList.add(o.toString());
				}
				}
				else {
					String sList = f.getValue().toString();
					if (sList.contains(",")) {
						List<String> items = Arrays.asList(sList.split("\\s*,\\s*"));
						for (String s : items) xList.add(s);
					}
					else xList.add(sList);
				}
			}
			else if (f.getOp() != null && f.getOp().equalsIgnoreCase(XSBFilterOperator.NOT_IN.toString())) {
				if ( value instanceof ArrayList) {
					ArrayList<Object> vList = (ArrayList<Object>) value; 
					for (Object o : vList) {
						exList.add(o.toString());
				}
				}
				else {
					String sList = f.getValue().toString();
					if (sList.contains(",")) {
						List<String> items = Arrays.asList(sList.split("\\s*,\\s*"));
						for (String s : items) exList.add(s);
					}
					else exList.add(sList);
				}
				if (name.equals("name")) exclusion = true;
			}
			else if (f.getOp() != null && f.getOp().equalsIgnoreCase(XSBFilterOperator.NOT_EQUAL.toString())) {
				String sList = f.getValue().toString();
				exList.add(sList);
				if (name.equals("name")) exclusion = true;
			}
			else {
				String sList = f.getValue().toString();
 				xList.add(sList);
			}

			// Each requested policy id is kept only if it parses and byPolicy grants READ, so for
			// ["7","x"] with 7 readable the search uses ["7"]. This list replaces the first pass's
			// ids, and if no id survives the result is an empty page.
			if (name.equals("policyId")) {
				List<String> pList = new ArrayList<String>();
				int xSize = xList.size();
				for ( int id = 0; id < xSize; id++) {
					try {
					if (authorize.byPolicy(Long.parseLong(xList.get(id)), Permission.READ)) {
						pList.add(xList.get(id));	
					}
					} catch ( Exception e ) {continue;}
				}
				if (pList.size() < 1) return emptySearchResultPage();
				
				sc.setPolicyIds( pList );
			}
			if (name.equals("policyName")) sc.setPolicyNames( xList );
			// The included names, excluded names and current exclusion flag are set together, so
			// the last name filter in the list decides all three.
			if (name.equals("name")){
				sc.setJobNames(xList);
				sc.setExcludeJobNames(exList);
				sc.setExclusion(exclusion);
			}
			if (name.equals("status")) sc.setStatus(xList);
			if (name.equals("type")) sc.setTypes( xList );
			if (name.equals(JOB_SUB_TYPE)) {
				sc.setSubTypes( xList );
			}
			if (name.equals("serviceId")) sc.setServiceIds(xList);
			if (name.equals("lastSessionStatus")) sc.setLastSessionStatus( xList);
			// The value must be a String of epoch milliseconds. For "1000", LESS_THAN and
			// LARGER_THAN both use 999, while LESS_OR_EQUAL and LARGER_OR_EQUAL use 1000. A
			// non-String or non-numeric value throws inside the try and the filter is dropped.
			if (name.equals("lastRunTime") && op != null) {
				try {
					if (op.equalsIgnoreCase(XSBFilterOperator.LESS_THAN.toString())) sc.setLastRunEarlierThan(new Date(Long.valueOf((String) value) - 1));
					else if (op.equalsIgnoreCase(XSBFilterOperator.LESS_OR_EQUAL.toString())) sc.setLastRunEarlierThan(new Date(Long.valueOf((String) value)));
					else if (op.equalsIgnoreCase(XSBFilterOperator.LARGER_THAN.toString())) sc.setLastRunLaterThan(new Date(Long.valueOf((String) value) - 1));
					else if (op.equalsIgnoreCase(XSBFilterOperator.LARGER_OR_EQUAL.toString())) sc.setLastRunLaterThan(new Date(Long.valueOf((String) value)));
				} catch (Exception e) {}
			}
			// Case-sensitive matching is switched on only by the value "yes" in any case; any
			// other value leaves the criteria's default unchanged.
			if (name.equals("caseSensitive")) { 
				String cs = f.getValue().toString();
				if (cs != null && cs.equalsIgnoreCase("yes")) sc.setCaseSensitive(true);
			}
		}
		}
		
		// Localized status, subtype and type values are mapped back to stored names. An empty
		// mapping (for English, or when nothing matches) keeps the values as filtered.
		List<String> statuses = getMessageNamesByLangType(RESOURCES_STATUS, sc.getStatus(), langType);
		if (statuses != null && statuses.size() > 0) sc.setStatus(statuses);
		
		List<String> subTypes = getMessageNamesByLangType(RESOURCES_SUBTYPE, sc.getSubTypes(), langType);
		if (subTypes != null && subTypes.size() > 0) sc.setSubTypes(subTypes);
		
		List<String> jobTypes = getMessageNamesByLangType(RESOURCES_JOBTYPE, sc.getTypes(), langType);
		if (jobTypes != null && jobTypes.size() > 0) sc.setTypes(jobTypes);
		
		// API sort properties are renamed to stored field names (for example, name sorts on jobKey
		// and serviceId on displayName); unknown names pass through unchanged, and checkIfAsc
		// picks the direction.
		Sorters sorters = option.getSorters();
		if (sorters != null) {
			List<SortCriteria> sortCriteria = new ArrayList<SortCriteria>();
			for (Sorter s: sorters.getSorters()) {
				String name = s.getProperty();
				if (name != null) {
					String fieldName = name;
					if (name.equalsIgnoreCase("name")) fieldName = "jobKey";
					else if (name.equalsIgnoreCase("nextFireTime")) fieldName = "nextRun";
					else if (name.equalsIgnoreCase("lastRunTime")) fieldName = "lastRun";
					else if (name.equalsIgnoreCase("lastRunStatus")) fieldName = "lastSessionStatus";
					else if (name.equalsIgnoreCase("lastRunDuration")) fieldName = "lastSessionDuration";
					else if (name.equalsIgnoreCase("serviceId")) fieldName = "displayName";
					SortCriteria js = new SortCriteria(fieldName,
							s.checkIfAsc() ? SortCriteria.SortOrderType.ASCENDING
							
									: SortCriteria.SortOrderType.DESCENDING);
					sortCriteria.add(js);
				}
			}
			sc.setSortCriteria(sortCriteria);
		}
		
		// Name matching applies only when exactly one name (or excluded name) was given. A value
		// with * or ? is stored raw on sc, and the regex is built on a duplicate, which becomes
		// the criteria actually searched. If duplicating fails, the raw pattern on sc is searched.
		// Without wildcards the name becomes an exact phrase on sc.
		EndeavourJobSearchCriteria criteria = sc;
		if (sc.isExclusion()) {
			List<String> jobNames = sc.getExcludeJobNames();
			if (jobNames.size() == 1) {
				String pattern = jobNames.get(0);
				if (pattern.contains(SIGN_STAR) || pattern.contains(SIGN_QUESTION)) {
					sc.setMatchesPattern(pattern);
					try {
						criteria = sc.duplicate();
						processWildcardString(criteria);	
					} catch (CloneNotSupportedException e) {}
				}
				else {
					sc.setExactPhrase(pattern);
					
				}
			}
		}
		else {
			List<String> jobNames = sc.getJobNames();
			if (jobNames.size() == 1) {
				String pattern = jobNames.get(0);
				if (pattern.contains(SIGN_STAR) || pattern.contains(SIGN_QUESTION)) {
					sc.setMatchesPattern(pattern);
					try {
						criteria = sc.duplicate();
						processWildcardString(criteria);	
					} catch (CloneNotSupportedException e) {}
				}
				else {
					sc.setExactPhrase(pattern);
					
				}
			}
		}

		// This is set on criteria rather than sc, so it reaches whichever object is actually
		// searched.
		if (option.getExcludeMarkedForDeletion()) {
			criteria.setExcludeMarkForDeletion(true);			
		}
		
		String currentStatus = null;
		// Each job on the page costs one extra session-status query. This happens before paging,
		// so every job the search returns is checked, not only those on the page sent back.
		SearchResultPage<EndeavourJobDTO> jobs = jobDAO.search(criteria);
		for (EndeavourJobDTO j: jobs.getCurrentPage()) {
			currentStatus = j.getLastSessionStatus();
			JobsessionStatus js = sessionDAO.getJobsessionStatus(j.getId().toString());
			j.setActiveJobsessions(js.getActiveJobsessions());
			j.setPendingJobsessions(js.getPendingJobsessions());
			j.setIdleJobsessions(js.getIdleJobsessions());
			j.setStoppableJobsessions(js.getStoppableJobsessions());
			j.setResumableJobsessions(js.getResumableJobsessions());
			j.setCancelableJobsessions(js.getCancelableJobsessions());
			j.setRerunnableJobsessions(js.getRerunnableJobsessions());
			String originalStatus = j.getStatus();
			/*
			 * Job status priority are:
			 * 1. If job is suspended
			 * 2. If job has active session, show job status as active
			 * 3. If job has pending session, show job status as pending
			 * 4. All the other case, show job status as idle.
			 */
			
			if (j.getStatus() != null && (j.getStatus().equalsIgnoreCase(XSBStatus.SUSPENDED.name()) || j.getStatus().equalsIgnoreCase(XSBStatus.HELD.name()))) {
				j.setStatus(XSBStatus.HELD.name());
				j.setStatusSortIndex("X");
			} else if (js.getActiveJobsessions() > 0) {
				j.setStatus("ACTIVE");
				j.setStatusSortIndex("A");
			} else if (js.getPendingJobsessions() > 0) {
				j.setStatus("PENDING");
				j.setStatusSortIndex("P");
			} else {
				j.setStatus("IDLE");
				j.setStatusSortIndex("S");
			}
			
			JobsessionDTO lastSession = js.getLastJobsession();
			String lastSessionStatus = null;
			if (lastSession != null) lastSessionStatus = lastSession.getStatus();
			
			boolean updateStatus = false;
			EndeavourJobDTO upd = new EndeavourJobDTO();
			// When the newest session's status differs from the stored one and the job is now
			// idle, that session is stored as the last session, with run context, properties and
			// policy snapshot cleared first. A busy job keeps the status read at the top of the
			// loop, but the row is still marked for writing.
			if (lastSessionStatus != null && !lastSessionStatus.equals(j.getLastSessionStatus()) ) {
				if ( j.getStatus().equals("IDLE")) {
					upd.updateLastSessionStatus(lastSessionStatus);
					j.setLastSessionStatus(lastSessionStatus);
					
					lastSession.setRunUserCtx(null);
					lastSession.setContextProperties(null);
					lastSession.setPolicySnapshot(null);
					upd.updateLastJobsession(lastSession);
					j.setLastJobsesion(lastSession);
				}
				else j.setLastSessionStatus(currentStatus);
				updateStatus = true;
			}
				
			// The recomputed status is persisted only when it differs from what the search
			// returned.
			if (!j.getStatus().equals(originalStatus)) {
			   upd.updateStatus(j.getStatus());
			   updateStatus = true;
			}
			
			// Only the fields set on upd are written. A failed write is ignored, so the response
			// still shows the recomputed values.
			if (updateStatus) {
				try {
					jobDAO.update(j.getId(), upd);
				} catch (Exception e) {}
			}
				
		}
		// The search result is paged here in memory, using the option's skip and data counts.
		List<EndeavourJobDTO> fullJobList = jobs.getCurrentPage();
		jobs.setCurrentPage ( getPageFromList(fullJobList, option.getSkipCount(), option.getDataCount()) );
		return jobs;
	}

	
	/**
	 * Maps values to message names whose name starts with the prefix. A value equal to a message
	 * name is kept as that name. A value equal to a message's localized text is resolved to that
	 * message's name, and then, through a second query, to its English text. Null or empty input,
	 * a missing prefix or language, or English gives an empty list, and query errors are
	 * swallowed, so the result may be partial.
	 */
	private List<String> getMessageNamesByLangType(String prefix, List<String> names, String langType) {
		
		List<String> xList = new ArrayList<>();
		
		// No status supplied should get full status result set
		if (names == null || names.size() < 1 || prefix == null || langType == null) return xList;
		
		// Assume English retrieval already returns name as English
		if (langType.equalsIgnoreCase(LogMessageLangType.EN_US.name())) return xList;
		
		List<String> newList = new ArrayList<String>();
		List<String> nameList = new ArrayList<>();
		
		LogMessageQueryCriteria crit = new LogMessageQueryCriteria();
		crit.setMatchesPattern(prefix + "*");
				
		try {

			crit.setLangType(langType);
			List<LogMessageDTO> messages = logMessageDAO.queryLogMessages(crit);
			for (LogMessageDTO message : messages) {
				if (names.contains(message.getName())) {
					newList.add(message.getName());	
					continue;
				}
				if (names.contains(message.getMessage())) {
					nameList.add(message.getName());
				}
			}
			
		} catch (Exception e) { }

		// get translated results based on English name or message name (possibly from different language) for any left
		if ( nameList.size() > 0) {
			try {
				crit.setLangType(LogMessageLangType.EN_US.name());
				List<LogMessageDTO> messages = logMessageDAO.queryLogMessages(crit);
				for (LogMessageDTO message : messages) {
					if (nameList.contains(message.getName())) newList.add(message.getMessage());
				}
			} catch (Exception e) { }
		}

		return newList;
	}

	/**
	 * A page size of 0 returns the whole list. Otherwise skipCount is rounded down to a page
	 * boundary: skip 25 with size 10 gives rows 20 to 30, capped at the list size. A list of 15
	 * then gives from 20 beyond to 15 and throws with params 20 and 15, while from equal to to
	 * returns an empty page.
	 */
	private List<EndeavourJobDTO> getPageFromList(List<EndeavourJobDTO> fullList, int skipCount, int pageSize) {
		if (pageSize == 0) {
			return fullList;
		}

		int page = skipCount / pageSize;
		int from = Math.max(0, page * pageSize);
		int to = Math.min(fullList.size() , (page + 1) * pageSize);

		if (from > to) {
			final JobInvalidQueryStartRangeException ex = new JobInvalidQueryStartRangeException();
			ex.setParams(new Object[] { from, fullList.size()});
			throw ex;
		}

		return fullList.subList(from, to);
	}
	
	/**
	 * When no fire time is found, Long.MAX_VALUE is stored so the job has a value for next run.
	 */
	public void updateNextFireTime(String jobId) {
		Long nextRun = getNextFireTime(jobId);
		EndeavourJobDTO updateJobDTO = new EndeavourJobDTO();
		if (nextRun == null) {
			nextRun = Long.MAX_VALUE;
		}
		updateJobDTO.updateNextRun(nextRun);
		jobDAO.update(Long.parseLong(jobId), updateJobDTO);
	}
	
	/**
	 * Calls the firetime endpoint twice, once for the earliest time and once for the per-trigger
	 * list. Trigger ids and triggers are replaced only when they are non-null, so passing null
	 * keeps the stored ones.
	 */
	public void updateNextFireTime(String jobId, List<String> triggerIds, List<EndeavourTriggerInfo> triggers) {
		Long nextRun = getNextFireTime(jobId);
		EndeavourJobDTO updateJobDTO = new EndeavourJobDTO();
		if (nextRun == null) {
			nextRun = Long.MAX_VALUE;
		}
		updateJobDTO.updateNextRun(nextRun);
		updateJobDTO.updatenextFireTimeInfoList(getNextFireTimeInfo(jobId));
		if ( triggerIds != null) {
			updateJobDTO.updateTriggerIds(triggerIds);
		}
		if ( triggers != null) {
			updateJobDTO.updateTriggers(triggers);
		}    		
		jobDAO.update(Long.parseLong(jobId), updateJobDTO);
	}
	
	/**
	 * Changes the caller's session object by clearing run context, properties and policy snapshot
	 * before storing it as the job's last session. Any exception, including a non-numeric job id,
	 * is swallowed.
	 */
	public void updateLastJobsession(String jobId, JobsessionDTO jobsession) {

		try {

			EndeavourJobDTO update = new EndeavourJobDTO();
			jobsession.setRunUserCtx(null);
			jobsession.setContextProperties(null);
			jobsession.setPolicySnapshot(null);
			update.updateLastJobsession(jobsession);

			boolean isIdle = false;
			String status = jobsession.getStatus();
			// Only these five statuses count as finished; for them, the duration and status are
			// copied onto the job as well.
			if ( XSBStatus.COMPLETED.name().equals( status ) ||
				 XSBStatus.FAILED.name().equals( status ) ||		
					XSBStatus.CANCELLED.name().equals( status ) ||
					XSBStatus.ABORTED.name().equals( status ) ||
					XSBStatus.PARTIAL.name().equals( status )) {
				isIdle = true;
			}
			
			if ( isIdle ) {
				
				// A duration is stored only when it is below the fixed ceiling constant.
				if ( jobsession.getDuration() != null && jobsession.getDuration().compareTo(9223372036854675807l) < 0) 
					update.updateLastSessionDuration(jobsession.getDuration());
				else if ( XSBStatus.RUNNING.name().equals( jobsession.getStatus() ) && jobsession.getStart() != null && jobsession.getStart() < 9223372036854675807l) {
					Date now = new Date();
					long duration = now.getTime() - jobsession.getStart();
					if (duration >= 0) {
						jobsession.setDuration(duration);
						update.updateLastSessionDuration(jobsession.getDuration());
					}
				}
				
				if ( jobsession.getStatus() != null ) {
					update.updateLastSessionStatus(jobsession.getStatus());
				}
				
			}
				
			jobDAO.update(Long.parseLong(jobId), update);
			
		} catch (Exception e) {
		}

	}
	
	/**
	 * Replaces the job's trigger ids and trigger list together; a failed update is swallowed
	 * without notice.
	 */
	public void updateTriggers(String jobId, List<String> triggerIds, List<EndeavourTriggerInfo> triggers) {
		
		try {

			EndeavourJobDTO update = new EndeavourJobDTO();
			update.updateTriggerIds(triggerIds);
			update.updateTriggers(triggers);
			jobDAO.update(Long.parseLong(jobId), update);
			
		} catch (Exception e) {
		}

	}
	
	/**
	 * The endpoint address comes from the JobController link with https switched to http, cut
	 * after its last slash. A link ending in /api/job gives a base ending /api/, which gets
	 * endeavour/ added before the firetime endpoint. The caller's session id travels in the
	 * request headers.
	 */
	private Long getNextFireTime(String jobId) {
		String up = WebMvcLinkBuilder.linkTo(JobController.class).withRel("up").getHref();
		
		up = HttpUtil.replaceHttpsWithHttp(up);

		String query = String.format(FIRETIME_QUERY, jobId);
		
		String remoteUri = up.substring(0, up.lastIndexOf('/') + 1);
		if (remoteUri.endsWith("/api/")) {
			remoteUri += "endeavour/";
		}
		remoteUri += FIRETIME_ENDPOINT;

		HttpEntity<Object> request = HttpUtil.getHttpRequestWithHeaders(securityHelper.getSessionId());
		ResponseEntity<Map> response = restTemplate.exchange(remoteUri, HttpMethod.GET, request, Map.class, query);
		
		Map remote = response.getBody();
		List firetimes = (List) remote.get("firetimes");
		// Returns the smallest datetime among entries that have one, using 0 as "none yet":
		// datetimes 500 and 300 give 300. A non-empty list where no entry has a datetime returns
		// 0, and an empty list returns null.
		if (!firetimes.isEmpty()) {
			int n = firetimes.size();
			Long earliest = 0L;
			for (int i=0; i<n; i++) {
				Map firetime = (Map) firetimes.get(i);
				if (firetime.containsKey("datetime")) {
					Long datetime = Long.parseLong(firetime.get("datetime").toString());
					if (earliest == 0 || earliest > datetime) {
						earliest = datetime; 
					}
				}
			}
			return earliest;
		}
		else {
			return null;
		}
	}
	
	/**
	 * Returns one entry per firetime with its datetime, the trigger's subpolicyName as its type,
	 * and the trigger's name. Entries missing these keys are still added, with those fields unset,
	 * and an empty firetime list gives an empty list.
	 */
	private List<EndeavourJobDTO.NextFireTimeInfo> getNextFireTimeInfo(String jobId) {
		String up = WebMvcLinkBuilder.linkTo(JobController.class).withRel("up").getHref();
		
		up = HttpUtil.replaceHttpsWithHttp(up);

		String query = String.format(FIRETIME_QUERY, jobId);
		
		String remoteUri = up.substring(0, up.lastIndexOf('/') + 1);
		if (remoteUri.endsWith("/api/")) {
			remoteUri += "endeavour/";
		}
		remoteUri += FIRETIME_ENDPOINT;

		HttpEntity<Object> request = HttpUtil.getHttpRequestWithHeaders(securityHelper.getSessionId());
		ResponseEntity<Map> response = restTemplate.exchange(remoteUri, HttpMethod.GET, request, Map.class, query);
		
		Map remote = response.getBody();
		List firetimes = (List) remote.get("firetimes");
		List<EndeavourJobDTO.NextFireTimeInfo> nextFireTimeInfoList = new ArrayList<EndeavourJobDTO.NextFireTimeInfo>();
		if (!firetimes.isEmpty()) {
			int n = firetimes.size();
			Long earliest = 0L;
			for (int i=0; i<n; i++) {
				EndeavourJobDTO dto = new EndeavourJobDTO();
				// NextFireTimeInfo is an inner class, so each instance needs an enclosing
				// EndeavourJobDTO, and a new one is created for every entry.
				EndeavourJobDTO.NextFireTimeInfo nextFireTimeInfo = dto.new NextFireTimeInfo();
				Map firetime = (Map) firetimes.get(i);
				if (firetime.containsKey("datetime")) {
					Long datetime = Long.parseLong(firetime.get("datetime").toString());
					nextFireTimeInfo.setNextFireTime(datetime);
				}
				if (firetime.containsKey("trigger")) {
					HashMap<String, Object> triggerPropertyToValue = (HashMap<String, Object>) firetime.get("trigger");
					String triggerType = (String)triggerPropertyToValue.get("subpolicyName");
					String triggerName = (String)triggerPropertyToValue.get("name");
					nextFireTimeInfo.setType(triggerType);
					nextFireTimeInfo.setName(triggerName);
				}
				nextFireTimeInfoList.add(nextFireTimeInfo);
			}
			return nextFireTimeInfoList;
		}
		else {
			return nextFireTimeInfoList;
		}
	}

	/**
	 * Asks for a single completed, started session of the job, newest start first, and returns
	 * null when there is none.
	 */
	public Jobsession getLastJobsession(String jobId) {
		final JobsessionSearchCriteria sc = new JobsessionSearchCriteria();
		sc.setJobOnly();
		sc.setExclUncompleted(true);
		sc.setExclUnstarted(true);
		sc.setJobs(Arrays.asList(jobId));
		SortCriteria sortc = new SortCriteria("start", SortCriteria.SortOrderType.DESCENDING);
		sc.setSortCriteria(Arrays.asList(sortc));
		sc.setRequestCount(1);
		
		final SearchResultPage<JobsessionDTO> results = sessionDAO.searchJobsessions(sc);
		
		return results.getCurrentPage().isEmpty()? null: toJobsession(results.getCurrentPage().get(0));

	}
	
	/**
	 * The same lookup as getLastJobsession, limited to sessions whose status is in the given list.
	 */
	public Jobsession getLastJobsessionWithStatus(String jobId, List<String> status) {
		final JobsessionSearchCriteria sc = new JobsessionSearchCriteria();
		sc.setJobOnly();
		sc.setJobStatuses(status);
		sc.setExclUncompleted(true);
		sc.setExclUnstarted(true);
		sc.setJobs(Arrays.asList(jobId));
		SortCriteria sortc = new SortCriteria("start", SortCriteria.SortOrderType.DESCENDING);
		sc.setSortCriteria(Arrays.asList(sortc));
		sc.setRequestCount(1);

		final SearchResultPage<JobsessionDTO> results = sessionDAO.searchJobsessions(sc);
		
		return results.getCurrentPage().isEmpty()? null: toJobsession(results.getCurrentPage().get(0));

	}
	
	/**
	 * The total is the sum of the active, pending and idle counts from a single census.
	 */
	public Stats getJobStats() {
		EndeavourJobManager service = jobmanFactory.getService();
		
	    JobCensus census = service.getJobCensus();
	    
	    long activeCount = census.getActiveJobs().size();
	    long pendingCount = census.getPendingJobs().size();
	    long idleCount = census.getIdleJobs().size();
	    
		return new Stats(activeCount, pendingCount, idleCount, activeCount + pendingCount + idleCount);
	}
	
	/**
	 * Start and end are copied only when below the ceiling constant. A stored duration below its
	 * own constant is used as is. For a running session, duration is computed from the start:
	 * start 1000 and now 4000 give 3000, and a negative result leaves it unset. In any other case
	 * the duration is null.
	 */
	public Jobsession toJobsession(JobsessionDTO dto) {
		Jobsession js = new Jobsession();
		if (dto.getEnd() != null && dto.getEnd().compareTo(9223372036854765807l) < 0)
		js.setEnd(dto.getEnd());
		js.setJobName(dto.getJobName());
		js.setLastUpdate(dto.getUpdate());
		js.setNumTasks(dto.getTaskCount());
		js.setPreviousLastTask(dto.getLastTask());
		js.setPercent(dto.getPercent());
		js.setProperties(dto.getProperties());
		js.setResults(dto.getResults());
		js.setSessionId(dto.getSessionId().toString());
		if (dto.getStart() != null && dto.getStart().compareTo(9223372036854765807l) < 0)
		js.setStart(dto.getStart());
		js.setStatus(dto.getStatus());
		if ( dto.getDuration() != null && dto.getDuration() <9223372036854675807l) {
			js.setDuration(dto.getDuration());
			}
		else if ( XSBStatus.RUNNING.name().equals( dto.getStatus() ) && js.getStart() != null && js.getStart() < 9223372036854675807l) {
			Date now = new Date();
			long duration = now.getTime() - js.getStart();
			if (duration >= 0) {
				js.setDuration(duration);
			}
		}
		else
		js.setDuration(null);
		js.setSubType(dto.getSubType());
		js.setType(dto.getType());
		js.setServiceId(dto.getServiceId());
		
		// The snapshot's spec comes from its map, or else is parsed from its JSON string with
		// Jackson. A parse failure is printed and leaves the spec unset while the other snapshot
		// fields are still copied.
		EndeavourPolicyDTO ps = dto.getPolicySnapshot();
		if (ps != null) {
			PolicySnapshot policy = new PolicySnapshot();
			policy.setId(ps.getId().toString());
			policy.setName(ps.getName());
			try {
				if ( ps.getSpec() != null ) policy.setSpec(ps.getSpec());
				else if (ps.getSpecStr() != null )policy.setSpec((Map<String, Object>) new ObjectMapper().readValue(ps.getSpecStr(), Map.class));
			} catch (Exception e) {
				e.printStackTrace();
			}
			policy.setSubType(ps.getSpecType());
			policy.setType(ps.getType());
			policy.setServiceId(ps.getServiceId());
			policy.setVersion(ps.getVersion());
			policy.setDescription(ps.getComment());
			js.setPolicySnapshot(policy);
		}		
		
		return js;
	}
	
	
	/**
	 * Every control operation from here to cancelJob asserts EXECUTE on the parsed job id before
	 * delegating to the job manager, so a non-numeric id fails with NumberFormatException.
	 */
	public Long startJob(String jobId, Map<String, Object> p) {
		authorize.assertJob(Long.parseLong(jobId), Permission.EXECUTE);

		return this.getJobManService().start(jobId, p);
	}
	
	public void stopJob(String jobId) {
		authorize.assertJob(Long.parseLong(jobId), Permission.EXECUTE);

		 this.getJobManService().stopJob(jobId);
	}

	
	public void resumeJob(String jobId) {
		authorize.assertJob(Long.parseLong(jobId), Permission.EXECUTE);
		this.getJobManService().resumeJob(jobId);
	}
	
	public void haltJob(String jobId, boolean systemHold) {
		authorize.assertJob(Long.parseLong(jobId), Permission.EXECUTE);
		this.getJobManService().haltJob(jobId, systemHold);
	}
	
	public void releaseJob(String jobId, boolean systemHold) {
		authorize.assertJob(Long.parseLong(jobId), Permission.EXECUTE);
		this.getJobManService().releaseJob(jobId, systemHold);
	}
	
	public void cancelJob(String jobId,  Map<String, Object> p) {
		authorize.assertJob(Long.parseLong(jobId), Permission.EXECUTE);
		this.getJobManService().cancelJob(jobId, p);
	}
	
	/**
	 * Returns the READ decision as a boolean, whereas assertJobReadAuthorized throws when READ is
	 * denied.
	 */
	public boolean isJobReadAuthorized(String jobId) {
		return authorize.byJob(Long.parseLong(jobId), Permission.READ);
	}
	
	
	public void assertJobReadAuthorized(String jobId) {
		authorize.assertJob(Long.parseLong(jobId), Permission.READ);
		
	}
	
	public boolean isJobUpdateAuthorized(String jobId) {
		return authorize.byJob(Long.parseLong(jobId), Permission.UPDATE);
	}
	
	
	public void assertJobUpdateAuthorized(String jobId) {
		authorize.assertJob(Long.parseLong(jobId), Permission.UPDATE);
		
	}
	
	/**
	 * Authorization here is based on the input job's service id and parsed policy id rather than
	 * on a job id.
	 */
	public void assertPolicyUpdateAuthorized(Job input) {
		authorize.assertPolicy(input.getServiceId(), Long.parseLong(input.getPolicyId()), Permission.UPDATE);
		
	}
	
	/**
	 * These accessors let collaborators be set directly instead of by field injection.
	 */
	public Authorize getAuthorize() {
		return authorize;
	}

	public void setAuthorize(Authorize authorize) {
		this.authorize = authorize;
	}
	
	public void setPolicyDAO(EndeavourPolicyDAO policyDAO) {
		this.policyDAO = policyDAO;
	}

	public void setJobDAO(EndeavourJobDAO jobDAO) {
		this.jobDAO = jobDAO;
	}

	public void setSessionDAO(JobsessionDAO sessionDAO) {
		this.sessionDAO = sessionDAO;
	}
	
	public LogMessageDAO getLogMessageDAO() {
		return logMessageDAO;
	}

	public void setLogMessageDAO(LogMessageDAO logMessageDAO) {
		this.logMessageDAO = logMessageDAO;
	}

	public void setSecurityHelper(SecurityHelper securityHelper) {
		this.securityHelper = securityHelper;
	}

	public void setJobmanFactory(EndeavourJobManagerFactory jobmanFactory) {
		this.jobmanFactory = jobmanFactory;
	}

	public void setRestTemplate(RestOperations restTemplate) {
		this.restTemplate = restTemplate;
	}

	public AuthService getAuthService() {
		return authService;
	}

	public void setAuthService(AuthService authService) {
		this.authService = authService;
	}

	public EndeavourTriggerJobDAO getTriggerDAO() {
		return triggerDAO;
	}

	public void setTriggerDAO(EndeavourTriggerJobDAO triggerDAO) {
		this.triggerDAO = triggerDAO;
	}
}
