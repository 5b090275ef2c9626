/*
 * Wraps a REST API on local port 8082 for policies, jobs, job sessions and search indexes, acting
 * for a given user. Each public method that calls the API logs in through AuthService, builds a
 * request carrying that session id, rewrites https links to http, sends its calls, and deletes the
 * session in a finally block so it is released even when a call fails. Policy specs fetched here
 * feed StorageWorkFlowHelperFactory, whose helpers report subpolicies and storage workflows.
 * Static helpers walk a protection policy's included sources, following link hrefs between
 * resources, to find whether any of them resolves to a virtual server.
 */
package com.melrotra.dp.xsb.serviceprovider.commons.policy;

import com.melrotra.dp.xsb.commons.LogUtil;
import com.melrotra.dp.xsb.commons.SessionIdentifier;
import com.melrotra.dp.xsb.commons.UserContext;
import com.melrotra.dp.xsb.commons.XSBException;
import com.melrotra.dp.xsb.job.JobsessionContext;
import com.melrotra.dp.xsb.persistence.dto.EndeavourPolicyDTO;
import com.melrotra.dp.xsb.restclient.CustomRestTemplate;
import com.melrotra.dp.xsb.restclient.util.HttpUtil;
import com.melrotra.dp.xsb.service.authentication.AuthService;
import com.melrotra.dp.xsb.serviceprovider.commons.exception.InvalidPolicyDefinitionException;
import com.melrotra.dp.xsb.serviceprovider.commons.exception.URLCreationFailedException;
import com.melrotra.dp.xsb.serviceprovider.commons.policy.factory.StorageWorkFlowHelperFactory;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.web.client.RestTemplate;

public class PolicyUtilsImpl implements PolicyUtils {

	private static Logger logger = LoggerFactory.getLogger(PolicyUtilsImpl.class);

	/**
	 * Base URL for job resources. It is passed to workflow helpers as the platform URL, and
	 * deleteJob appends a job id straight after the trailing slash.
	 */
	private static final String JOBURL = "http://localhost:8082/api/endeavour/job/";

	/**
	 * Injected by Spring; setAuthService lets it be wired by hand when there is no container.
	 */
	@Autowired
	private AuthService authService;
	@Autowired
	private StorageWorkFlowHelperFactory storageWorkflowPolicyHelperFactory;

	@Override
	public boolean isPolicyMajorVersion(Policies.Policy policy, int atLeastVersion) {
		if (policy == null || policy.getVersion() == null)
			return false;
		String ver = policy.getVersion();
		int majorVersion;
		try {
			majorVersion = Integer.parseInt(ver.trim().split("\\.")[0]);
		} catch (NumberFormatException e) {
			logger.warn("isPolicyMajorVersion failed for " + ver + ". e=" + e);
			return false;
		}
		if (majorVersion < atLeastVersion) {
			return false;
		}
		return true;

	}

	@Override
	public List<Policies.Policy> getAllPolicies(String serviceId, UserContext userId) {
		List<Policies.Policy> policies = getDeletedPolicies(serviceId, userId);
		policies.addAll(getPolicies(serviceId, userId, false));
		return policies;
	}

	@Override
	public List<Policies.Policy> getDeletedPolicies(String serviceId, UserContext userId) {
		return getPolicies(serviceId, userId, true);
	}

	@Override
	public List<Map<String, Object>> getSWFSubpolicies(Policies.Policy policy, UserContext userId) {
		SessionIdentifier sessionId = authService.loginAsUser(userId);
		try {
			PolicyJobInfo jobInfo = new PolicyJobInfo();
			jobInfo.setPlatformURL(JOBURL);
			jobInfo.setSessionId(sessionId.getID());
			Map<String, Object> policySpec = getPolicySpec(policy, sessionId, policy.isLogicalDelete());
			StorageWorkFlowHelper swfHelper = storageWorkflowPolicyHelperFactory
					.getStorageWorkflowHelper(policySpec, jobInfo);
			return (List<Map<String, Object>>) swfHelper.getSubpolicies();
		} finally {
			authService.deleteSession(sessionId);
		}
	}

	
	@Override
	public List<Map<String, Object>> getSWFSubpolicies(Policies.Policy policy, UserContext userId,boolean isLogicalDelete) {
		SessionIdentifier sessionId = authService.loginAsUser(userId);
		try {
			PolicyJobInfo jobInfo = new PolicyJobInfo();
			jobInfo.setPlatformURL(JOBURL);
			jobInfo.setSessionId(sessionId.getID());
			Map<String, Object> policySpec = getPolicySpec(policy, sessionId,isLogicalDelete);
			StorageWorkFlowHelper swfHelper = storageWorkflowPolicyHelperFactory
					.getStorageWorkflowHelper(policySpec, jobInfo);
			return (List<Map<String, Object>>) swfHelper.getSubpolicies();
		} finally {
			authService.deleteSession(sessionId);
		}
	}

	@Override
	public Map<String, String> getSWFs(Policies.Policy policy, UserContext userId, boolean isLogicalDelete) {

		SessionIdentifier sessionId = authService.loginAsUser(userId);
		try {
			PolicyJobInfo jobInfo = new PolicyJobInfo();
			jobInfo.setPlatformURL(JOBURL);
			jobInfo.setSessionId(sessionId.getID());
			Map<String, Object> policySpec = getPolicySpec(policy, sessionId, isLogicalDelete);
			StorageWorkFlowHelper swfHelper = storageWorkflowPolicyHelperFactory
					.getStorageWorkflowHelper(policySpec, jobInfo);
			return swfHelper.getStorageWorkFlows();
		} finally {
			authService.deleteSession(sessionId);
		}
	}

	@Override
	public void purgePolicy(Policies.Policy policy, UserContext userId) {
		SessionIdentifier sessionId = authService.loginAsUser(userId);
		try {
			HttpEntity<Object> request = HttpUtil.getHttpRequestWithHeaders(sessionId.getID());
			String uriString = policy.getSelfHref() + "?action=purge";
			uriString = HttpUtil.replaceHttpsWithHttp(uriString);
			URI uri = getUriFromUriString(uriString);
			new CustomRestTemplate().exchange(uri, HttpMethod.POST, request, Object.class);
		} finally {
			authService.deleteSession(sessionId);
		}
	}

	@Override
	public Set<String> getJobSessionIds(String policyId, UserContext userId) {
		Set<String> jobSessionIds = new HashSet<String>();
		List<JobSessions.JobSession> jobSessions = getJobSessionsWithFilter("policyId", policyId, userId);
		for (JobSessions.JobSession jobSession : jobSessions) {
			if (jobSession.isExpired())
				jobSessionIds.add(jobSession.getSessionId());
		}
		return jobSessionIds;
	}

	@Override
	public Set<String> getJobIds(String policyId, UserContext userId) {
		Set<String> jobIds = new HashSet<String>();
		List<JobSessions.JobSession> jobSessions = getJobSessionsWithFilter("policyId", policyId, userId);
		logger.info("Job session for policy " + policyId + " is " + jobSessions.size());
		for (JobSessions.JobSession jobSession : jobSessions) {
			jobIds.add(jobSession.getJobId());
		}
		return jobIds;
	}

	/**
	 * method for deleting list of job sessions
	 */
	@Override
	public void deleteJobSessions(final Set<String> sessionIds, UserContext userId) {

		// Returns before login, so an empty request never creates an auth session.
		if ((sessionIds == null) || (sessionIds.isEmpty()))
			return;
		// Logs the whole set as a single string inside a one-element list, not a count.
		logger.info("Number of Demand job Sessions trying to delete :: " + Arrays.asList(new String[] { sessionIds.toString() }));
		SessionIdentifier sessionIdToLogin = authService.loginAsUser(userId);
		try {

			// Each id is handled on its own: a failure is logged and the loop moves on to the next
			// id.
			for (String sessionIdToDelete : sessionIds) {
				try {
					HttpEntity<Object> request = HttpUtil.getHttpRequestWithHeaders(sessionIdToLogin.getID());

					String uriString = "http://localhost:8082/api/endeavour/jobsession/" + sessionIdToDelete;
					uriString = HttpUtil.replaceHttpsWithHttp(uriString);
					URI uri = getUriFromUriString(uriString);
					// The job session is deleted before its search index. If this call throws, the
					// index deletion for that id is skipped.
					new CustomRestTemplate().exchange(uri, HttpMethod.DELETE, request, Object.class);

					// get and delete any search index for the job session being
					// deleted
					uriString = getSearchIndexDeletionUrl(sessionIdToDelete);
					logger.info("search index cleanup url:" + uriString);
					uriString = HttpUtil.replaceHttpsWithHttp(uriString);
					uri = getUriFromUriString(uriString);
					new CustomRestTemplate().exchange(uri, HttpMethod.DELETE, request, Object.class);
				} catch (Exception e) {
					logger.info("Session id " + sessionIdToDelete + " cannot be deleted " + e.getMessage());
				}
			}
		} finally {
			authService.deleteSession(sessionIdToLogin);
		}
	}

	@Override
	public List<JobSessions.JobSession> getJobSessions(final String jobId, UserContext userId) {
		// Rejected here because the filter builder's String.replace would throw
		// NullPointerException on a null value.
		if (jobId == null)
			throw new XSBException("Invalid argument jobId null");

		return getJobSessionsWithFilter("jobId", jobId, userId);
	}

	/**
	 * Pages through the job session list using one login for all pages. The first URL comes from
	 * getJobSessionsUrl, and later URLs come from each page's next-page href.
	 */
	private List<JobSessions.JobSession> getJobSessionsWithFilter(String property, String value, UserContext userId) {
		String jobSessionUrl = null;

		jobSessionUrl = getJobSessionsUrl(property, value);

		SessionIdentifier sessionId = authService.loginAsUser(userId);
		List<JobSessions.JobSession> allJobSessions = new ArrayList<JobSessions.JobSession>();
		try {
			boolean moreData = false;
			HttpEntity<Object> request = HttpUtil.getHttpRequestWithHeaders(sessionId.getID());
			do {
				// Applied on every pass because next-page hrefs come from the server and may use
				// https.
				jobSessionUrl = HttpUtil.replaceHttpsWithHttp(jobSessionUrl);

				URI uri = getUriFromUriString(jobSessionUrl);
				ResponseEntity<JobSessions> response = new CustomRestTemplate().exchange(uri, HttpMethod.GET, request,
						JobSessions.class);
				JobSessions jobSessions = response.getBody();
				List<JobSessions.JobSession> sessions = jobSessions.getSessions();
				if (sessions != null && sessions.size() > 0)
					allJobSessions.addAll(sessions);

				jobSessionUrl = jobSessions.getNextPageHRef();
				// Stops on an empty page even if the server reports a next page. For example, 450
				// matching sessions at page size 200 take three requests of 200, 200 and 50,
				// provided the first two pages report a next page.
				moreData = (sessions == null || sessions.size() == 0 ? false : jobSessions.doesHaveNextPage());
			} while (moreData);
		} finally {
			authService.deleteSession(sessionId);
		}
		return allJobSessions;
	}

	/**
	 * validates if URI is correct or not and throws an exception if invalid URI
	 * 
	 * @param uriString
	 * @return
	 */
	private static URI getUriFromUriString(String uriString) {
		URI uri = null;
		try {
			uri = new URI(uriString);
		} catch (URISyntaxException e) {
			throw new URLCreationFailedException("URL creation failed", e);
		}
		return uri;
	}

	/**
	 * Builds a paged list URL with a one-term equality filter. For property "policyId" and value
	 * "1005", the filter [{"property":"policyId","op":"=","value":"1005"}] is form-encoded and
	 * appended as the filter parameter. The value is inserted into the JSON as given.
	 */
	String getJobSessionsUrl(String property, String value) {
		String jobSessionUrl = "http://localhost:8082/api/endeavour/jobsession";
		jobSessionUrl = jobSessionUrl + "?pageSize=" + 200;
		String filterValue = "[{\"property\":\"PROPERTY_NAME\",\"op\":\"=\",\"value\":\"PROPERTY_VALUE\"}]";
		filterValue = filterValue.replace("PROPERTY_NAME", property);
		filterValue = filterValue.replace("PROPERTY_VALUE", value);
		try {
			filterValue = URLEncoder.encode(filterValue, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new XSBException("Failed to encode filter parameter", e);
		}
		jobSessionUrl = jobSessionUrl + "&filter=" + filterValue;
		return jobSessionUrl;
	}

	private String getSearchIndexDeletionUrl(String sessionId) {
		// The session id replaces an unquoted placeholder, so it lands in the JSON as a bare
		// number compared against the catalogTime property.
		String searchIndexDeletionUrl = "http://localhost:8082/api/endeavour/search" + "?" + "filter=";
		String filterValue = "[{\"property\":\"catalogTime\",\"op\":\"=\",\"value\":JOB_SESSION_ID_PARAM_VALUE}]";
		filterValue = filterValue.replace("JOB_SESSION_ID_PARAM_VALUE", sessionId);
		try {
			filterValue = URLEncoder.encode(filterValue, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new XSBException("Failed to encode filter parameter", e);
		}
		searchIndexDeletionUrl = searchIndexDeletionUrl + filterValue;
		return searchIndexDeletionUrl;
	}

	@Override
	public JobSessions.JobSession getJobSession(String href, UserContext userId) {

		SessionIdentifier sessionId = authService.loginAsUser(userId);
		try {
			HttpEntity<Object> request = HttpUtil.getHttpRequestWithHeaders(sessionId.getID());
			String uriString = HttpUtil.replaceHttpsWithHttp(href);
			URI uri = getUriFromUriString(uriString);
			ResponseEntity<JobSessions.JobSession> response = new CustomRestTemplate().exchange(uri, HttpMethod.GET, request,
					JobSessions.JobSession.class);
			return response.getBody();
		} finally {
			authService.deleteSession(sessionId);
		}
	}

	@Override
	public JobSessions.JobSession resumeJobSession(String href, UserContext userId) {
		SessionIdentifier sessionId = authService.loginAsUser(userId);
		try {

			HttpEntity<Object> request = HttpUtil.getHttpRequestWithHeaders(sessionId.getID());
			String uriString = HttpUtil.replaceHttpsWithHttp(href);
			uriString = HttpUtil.replaceHttpsWithHttp(uriString);
			URI uri = getUriFromUriString(uriString);
			ResponseEntity<JobSessions.JobSession> response = new CustomRestTemplate().exchange(uri, HttpMethod.POST, request,
					JobSessions.JobSession.class);
			return response.getBody();

		} finally {
			authService.deleteSession(sessionId);
		}
	}

	@Override
	public ResumePolicyHelper getResumePolicyHelper(String policyType, Set<String> resumeActions, UserContext userId) {
		// Passes this instance, so the helper makes its REST calls through these methods.
		return new ResumePolicyHelperImpl(this, policyType, resumeActions, userId);
	}

	/**
	 * Strips the deleted-name prefix. For example, "_42_deleted_Gold Policy" gives "Gold Policy".
	 * The whole string must match, and the name part allows only word characters and whitespace,
	 * so a name with a hyphen is returned unchanged.
	 */
	public static String getPolicyNameFromDeletedName(String deletedName) {
		String DELETED_POLICY_PATTERN = "_\\d+_deleted_([\\w\\s]+)";
		Pattern pattern = Pattern.compile(DELETED_POLICY_PATTERN);
		Matcher matcher = pattern.matcher(deletedName);
		if (matcher.matches())
			return matcher.group(1);
		return deletedName;
	}

	/**
	 * Fetches every policy and keeps those whose service id matches, ignoring case. With
	 * deletePolicies set, it requests the logically deleted list and flags each kept policy as
	 * deleted for later spec lookups.
	 */
	private List<Policies.Policy> getPolicies(String serviceId, UserContext userId, boolean deletePolicies) {
		SessionIdentifier sessionId = authService.loginAsUser(userId);
		try {
			HttpEntity<Object> request = HttpUtil.getHttpRequestWithHeaders(sessionId.getID());
			String uriString = deletePolicies ? "http://localhost:8082/api/endeavour/policy?logicalDelete=true"
					: "http://localhost:8082/api/endeavour/policy";
			uriString = HttpUtil.replaceHttpsWithHttp(uriString);
			URI uri = getUriFromUriString(uriString);
			ResponseEntity<Policies> response = new CustomRestTemplate().exchange(uri, HttpMethod.GET, request,
					Policies.class);

			List<Policies.Policy> policiesToReturn = new ArrayList<>();
			for (Policies.Policy policy : response.getBody().getPolicies()) {
				if (policy.getServiceId().equalsIgnoreCase(serviceId)) {
					if (deletePolicies) {
						policy.setLogicalDelete(true);
					}
					policiesToReturn.add(policy);
				}
			}
			return policiesToReturn;
		} finally {
			authService.deleteSession(sessionId);
		}
	}

	@Override
	public void deletePolicy(String policyId, UserContext userId) {
		logger.info("Deleting policy with policy ID :" + policyId);
		SessionIdentifier sessionId = authService.loginAsUser(userId);
		try {

			HttpEntity<Object> request = HttpUtil.getHttpRequestWithHeaders(sessionId.getID());
			String uriString = HttpUtil.replaceHttpsWithHttp("http://localhost:8082/api/endeavour/policy/" + policyId);
			URI uri = getUriFromUriString(uriString);
			// delete
			new CustomRestTemplate().exchange(uri, HttpMethod.DELETE, request, Policies.Policy.class);

		} catch (Exception e) {
			logger.info("unable to delete policy " + policyId + " reason " + e);
		} finally {
			authService.deleteSession(sessionId);
		}
	}

	@Override
	public void deleteJob(String jobId, UserContext userId) {
		logger.info("deleting job with job ID : " + jobId);
		SessionIdentifier sessionId = authService.loginAsUser(userId);
		try {

			HttpEntity<Object> request = HttpUtil.getHttpRequestWithHeaders(sessionId.getID());
			String uriString = HttpUtil.replaceHttpsWithHttp(JOBURL + jobId);
			URI uri = getUriFromUriString(uriString);
			RestTemplate restTemplat = new RestTemplate();
			// delete
			restTemplat.exchange(uri, HttpMethod.DELETE, request, Jobs.Job.class);

		} catch (Exception e) {
			logger.info("Deletion of job not successfully or is already deleted reason ::" + e);
		} finally {
			authService.deleteSession(sessionId);
		}
	}

	/**
	 * The caller owns the session, and this method neither creates nor deletes it. It returns only
	 * the "spec" entry of the policy resource body.
	 */
	private Map<String, Object> getPolicySpec(Policies.Policy policy, SessionIdentifier sessionId, boolean isLogicalDelete) {
		HttpEntity<Object> request = HttpUtil.getHttpRequestWithHeaders(sessionId.getID());
		String uriString = HttpUtil.replaceHttpsWithHttp(policy.getSelfHref());
		if (policy != null)
			logger.info("Getting policy spec fro policy :::" + policy.getName());
		// The parameter is added with "?", so the self href is expected to carry no query string
		// of its own.
		if (isLogicalDelete) {
			try {
				uriString += "?logicalDelete=" + URLEncoder.encode(Boolean.TRUE.toString(), "UTF-8");
			} catch (UnsupportedEncodingException e) {
			}
		}
		URI uri = getUriFromUriString(uriString);
		RestTemplate restTemplate = new RestTemplate();
		ResponseEntity<Map> response = restTemplate.exchange(uri, HttpMethod.GET, request, Map.class);
		return (Map<String, Object>) response.getBody().get("spec");
	}

	public void setAuthService(AuthService authService) {
		this.authService = authService;
	}

	/**
	 * Reads spec.option.maxtasks. For example, {"option":{"maxtasks":4}} gives 4. A null spec, or
	 * a missing option or maxtasks, gives 0. A maxtasks value that is not an Integer raises
	 * ClassCastException.
	 */
	public static int getMaxThreads(Map<String, Object> policySpec) {

		if (policySpec == null) {
			policySpec = new HashMap<String, Object>();
		}
		Map<String, Object> policyOptions = (Map<String, Object>) policySpec.get("option");
		Object maxTasksObj = (policyOptions != null ? policyOptions.get("maxtasks") : null);
		if (maxTasksObj != null) {
			return (Integer) maxTasksObj;
		}
		return 0;
	}

	/**
	 * The sessionId here is an already open auth session id, sent as the request header. Only a
	 * policy snapshot of type "protection" is examined, and a blank or missing type yields false.
	 */
	static boolean doesProtectionPolicyContainVirtualServer(JobsessionContext jobContext, final String sessionId) {
		if (sessionId == null)
			return false;
		try {
			EndeavourPolicyDTO policy;
			policy = jobContext.getPolicySnapshot();
			String type = (isNonEmptyString(policy.getType()) ? policy.getType() : "");
			if (!type.equals("protection")) {
				return false;
			}
			List<Object> sourceObjs;
			sourceObjs = (List<Object>) policy.getSpec().get("source");
			if ((sourceObjs == null) || (sourceObjs.size() == 0)) {
				return false;
			}
			PolicySelection selection;
			for (Object sourceObj : sourceObjs) {
				selection = getSourceSelection(sourceObj);
				Map<String, Object> serverMap = null;
				// getSourceSelection never leaves include null, so unboxing it here cannot throw.
				if (!selection.isInclude()) {
					// skip to next selection to examine
					continue;
				}
				String href = selection.getHref();
				// resourceType is "" rather than null when missing, so the switch falls to default
				// instead of throwing. appserver is checked directly. volume follows its
				// "appserver" link and database its "server" link. applicationinstance checks the
				// "servers" list. databasegroup first follows "primaryInstance" and then checks
				// that instance's servers list.
				switch (selection.getResourceType()) {
				case "appserver":
					serverMap = getBody(href, sessionId);
					if (isVirtualServer(serverMap))
						return true;
					break;
				case "volume":
					serverMap = getAppSrvFromLink(href, "appserver", sessionId);
					if (isVirtualServer(serverMap))
						return true;
					break;
				case "database":
					serverMap = getAppSrvFromLink(href, "server", sessionId);
					if (isVirtualServer(serverMap))
						return true;
					break;
				case "applicationinstance":
					if (doesServersLinkContainVirtualApplicationServer(href, sessionId))
						return true;
					break;
				case "databasegroup":
					String linkHref = getLinkHref("primaryInstance", getBody(href, sessionId));
					if (linkHref == null)
						break;
					if (doesServersLinkContainVirtualApplicationServer(linkHref, sessionId))
						return true;
					break;
				default:
					break;
				}
			}
		} catch (Exception e) {
			LogUtil.jobLogWarn(logger, "doesProtectionPolicyContainVirtualServer failed.", e);
		}
		return false;
	}

	/**
	 * Normalises one source entry. A missing or non-string href or resourceType becomes "", and a
	 * non-Boolean include becomes false. An entry that is not a Map throws, which the caller turns
	 * into a false result.
	 */
	private static PolicySelection getSourceSelection(Object sourceObj) {
		if (!(sourceObj instanceof Map)) {
			throw new InvalidPolicyDefinitionException("Invalid policy, sources");
		}
		Map<?, ?> source = (Map<?, ?>) sourceObj;
		PolicySelection selection = new PolicySelection();
		selection.setHref((isNonEmptyString(source.get("href")) ? (String) source.get("href") : ""));
		selection.setResourceType(
				(isNonEmptyString(source.get("resourceType")) ? (String) source.get("resourceType") : ""));
		selection.setInclude((source.get("include") instanceof Boolean ? (boolean) source.get("include") : false));
		return selection;
	}

	
	/**
	 * Reads the "appservers" entry of the servers-link body. It counts only if it is an ArrayList;
	 * any other value is treated as an empty list.
	 */
	private static boolean doesServersLinkContainVirtualApplicationServer(String href, final String sessionId) {
		Map<String, Object> appSrvLinks = getAppSrvFromLink(href, "servers", sessionId);
		ArrayList<Map<String, Object>> appServers = (appSrvLinks.get("appservers") instanceof ArrayList
				? (ArrayList<Map<String, Object>>) appSrvLinks.get("appservers")
				: new ArrayList<Map<String, Object>>());
		for (Map<String, Object> appServer : appServers) {
			if (isVirtualServer(appServer))
				return true;
		}
		return false;
	}

	/**
	 * Makes two GETs: one for the resource and one for the target of its named link. A missing
	 * link yields an empty map, which isVirtualServer rejects.
	 */
	private static Map<String, Object> getAppSrvFromLink(String href, String linkName, final String sessionId) {
		String linkHref = getLinkHref(linkName, getBody(href, sessionId));
		if (linkHref == null) {
			return new HashMap<String, Object>();
		}
		return getBody(linkHref, sessionId);
	}

	/**
	 * Resolves body.links.<linkName>.href. It returns null when links or the named link is not a
	 * map, or when the href is missing or blank.
	 */
	private static String getLinkHref(String linkName, Map<String, Object> body) {
		if (!(body.get("links") instanceof Map)) {
			return null;
		}
		Map<String, Object> links = (Map<String, Object>) body.get("links");
		Map<String, Object> link = (links.get(linkName) instanceof Map ? (Map<String, Object>) links.get(linkName)
				: null);
		return ((link != null && isNonEmptyString(link.get("href"))) ? (String) link.get("href") : null);
	}

	private static Map<String, Object> getBody(String href, final String sessionId) {
		HttpEntity<Object> request = HttpUtil.getHttpRequestWithHeaders(sessionId);
		String uriString = HttpUtil.replaceHttpsWithHttp(href);
		ResponseEntity<Map> response = new CustomRestTemplate().exchange(getUriFromUriString(uriString), HttpMethod.GET,
				request, Map.class);
		@SuppressWarnings("unchecked")
		Map<String, Object> body = response.getBody();
		// A null body fails instanceof and is replaced by an empty map, so callers can call get on
		// the result without a null check.
		if (!(body instanceof Map)) {
			return new HashMap<String, Object>();
		}
		return body;
	}

	/**
	 * A null map fails the instanceof test, so it counts as not virtual. Only the exact string
	 * "virtual" matches.
	 */
	private static boolean isVirtualServer(Map<String, Object> map) {
		return (map instanceof Map && (map.get("serverType") instanceof String)
				&& map.get("serverType").equals("virtual"));
	}

	private static boolean isNonEmptyString(Object o) {
		return (o instanceof String) && !((String) o).trim().isEmpty();
	}
	/**
	 * Holds one parsed source entry of a protection policy for the virtual-server walk.
	 */
	private static class PolicySelection {
		private String href;
		private String resourceType;
		private Boolean include;

		public PolicySelection() {
			super();
		}

		public String getHref() {
			return href;
		}

		public void setHref(String href) {
			this.href = href;
		}

		public String getResourceType() {
			return resourceType;
		}

		public void setResourceType(String resourceType) {
			this.resourceType = resourceType;
		}

		public Boolean isInclude() {
			return include;
		}

		public void setInclude(Boolean include) {
			this.include = include;
		}


	}
	@Override
	public List<String> getAllJobIds(UserContext userId) {
		logger.info("GET all  jobs");
		SessionIdentifier sessionId = authService.loginAsUser(userId);
		try {

			HttpEntity<Object> request = HttpUtil.getHttpRequestWithHeaders(sessionId.getID());
			String uriString = HttpUtil.replaceHttpsWithHttp("http://localhost:8082/api/endeavour/job");
			URI uri = getUriFromUriString(uriString);

			// get
			CustomRestTemplate restTemplat = new CustomRestTemplate();
			ResponseEntity<Jobs> response = restTemplat.exchange(uri, HttpMethod.GET, request, Jobs.class);
			Jobs jobs = response.getBody();
			List<Jobs.Job> jobList = jobs.getJobs();
			return jobList.stream().filter(j -> (j != null)).map(j -> j.getId()).collect(Collectors.toList());
		} catch (Exception e) {
			logger.info("Unable to get all the jobs reason ::"+e);
			// On any failure it returns the immutable shared empty list, so callers must not add
			// to the result.
			return Collections.EMPTY_LIST;
		} finally {
			authService.deleteSession(sessionId);
		}
	}

}
