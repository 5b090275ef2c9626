/*
 * Reads a policy spec whose "subpolicy" entry is a list of sub-policy maps, and answers lookups by
 * sub-policy name by wrapping each map in a fresh LifeCycleSubPolicyHelper on every call. It also
 * drives a REST trigger and job controller, authenticated with the job's session id, whose base
 * URL comes from the job info's platform URL. Through it the helper creates named triggers, links
 * them to jobs and deletes them. Through a ProtectionCatalogProviderContext it records each task's
 * run status at start and stop, and folds the stored task records into per-sub-policy statistics.
 * extractPolicies must run before any sub-policy lookup, since those lookups iterate the
 * subPolicies field.
 */
package com.melrotra.dp.xsb.serviceprovider.commons.policy;

import com.melrotra.dp.xsb.catalog.catalogmanager.FilterCriteria;
import com.melrotra.dp.xsb.commons.XSBCategory;
import com.melrotra.dp.xsb.commons.context.EnumMessageSource;
import com.melrotra.dp.xsb.commons.env.XSBEnv;
import com.melrotra.dp.xsb.commons.policy.XSBStatus;
import com.melrotra.dp.xsb.job.TaskContext;
import com.melrotra.dp.xsb.persistence.dto.SubPolicyStatistics;
import com.melrotra.dp.xsb.persistence.dto.SubPolicyStatus;
import com.melrotra.dp.xsb.restclient.CustomRestTemplate;
import com.melrotra.dp.xsb.restclient.util.HttpUtil;
import com.melrotra.dp.xsb.serviceprovider.commons.exception.InvalidPolicyDefinitionException;
import com.melrotra.dp.xsb.restclient.RestClientPostException;
import com.melrotra.dp.xsb.restclient.RestClientResourceNotFoundException;
import com.melrotra.dp.xsb.serviceprovider.commons.exception.URLCreationFailedException;
import com.melrotra.dp.xsb.serviceprovider.commons.messages.LogMessages;
import com.melrotra.dp.xsb.serviceprovider.commons.type.ProtectionTaskInfo;

import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.sf.json.JSONObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.client.HttpClientErrorException;

public class LifeCyclePolicyHelper {
	private static final Logger logger = LoggerFactory.getLogger(LifeCyclePolicyHelper.class);
	
	/**
	 * Path segment placed between the job id and the trigger id in job-trigger URLs.
	 */
	private static final String JM_TRIGGER_STR = "/trigger/";
	private static final String ID = "id";
	private static final String TRIGGERS = "triggers";
	/**
	 * Key of the last-run entry in the job controller's job response; read by getLastRunJobInfo.
	 */
	private static final String LASTRUN = "lastrun";
	
	/**
	 * Policy spec map; "subpolicy" is parsed by extractPolicies and "source" is read by
	 * getSourceSelections().
	 */
	private final Map <String, Object> spec;
	/**
	 * Raw sub-policy list set by extractPolicies; every element is later cast to Map<String,
	 * Object>.
	 */
	private List<?> subPolicies;	
	/**
	 * Supplies the platform URL, the session id sent with every REST call, and the policy name
	 * used in generated trigger names.
	 */
	private final PolicyJobInfo jobInfo;
	/**
	 * Used for localized error messages and handed to every LifeCycleSubPolicyHelper built here;
	 * it must be set, by injection or setMessages, before extractPolicies can report a bad spec.
	 */
	@Autowired
	private EnumMessageSource messageSource;
	
	/**
	 * Constructor for the class.
	 * @param spec - the policy spec.
	 * @param jobInfo - The job info necessary for job execution
	 */
	public LifeCyclePolicyHelper(Map <String, Object> spec, PolicyJobInfo jobInfo) {
		// Nothing is parsed here; callers must call extractPolicies before using the sub-policy
		// lookups.
		this.spec = spec;
		this.jobInfo = jobInfo;
	}
	
	/**
	 * Sets the messages for usage by the helper.
	 * @param msgRes
	 */
	public void setMessages(EnumMessageSource msgRes){
		this.messageSource = msgRes;
	}

	void extractPolicies() {
		// With a null spec nothing happens and subPolicies stays unset.
		if (spec != null) {
			Object objPolicies = spec.get("subpolicy");
			// A missing "subpolicy" entry, or one of any type other than List, is rejected; for
			// example {"subpolicy": {...}} throws InvalidPolicyDefinitionException with the
			// localized invalid-definition message.
			if (!(objPolicies instanceof List)) {
				String message = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.ERROR_INVALID_POLICY_DEFN);
				throw new InvalidPolicyDefinitionException(message);
			}
			// The cast keeps the spec's own list object, so later changes through either reference
			// are seen by both.
			this.subPolicies = (List<?>) objPolicies;
		}
	}
	
	/**
	 * Maps each sub-policy name to its type in list order; with duplicate names the later type
	 * wins but the key keeps its first position.
	 */
	public Map<String, String> getSubPolicies() {
		Map<String, String> sp = new LinkedHashMap<String, String>();
		for (Object subPolicyObject : subPolicies) {
			LifeCycleSubPolicyHelper helper = new LifeCycleSubPolicyHelper((Map<String, Object>) subPolicyObject, messageSource);
			sp.put(helper.getName(), helper.getType());
		}
		return sp; 
	}
	
	/**
	 * Keyed by label in a HashMap, so the order is unspecified and a repeated label keeps only the
	 * last type.
	 */
	public Map<String, String> getSubPolicyLabels() {
		Map<String, String> sp = new HashMap<String, String>();
		for (Object subPolicyObject : subPolicies) {
			LifeCycleSubPolicyHelper helper = new LifeCycleSubPolicyHelper((Map<String, Object>) subPolicyObject, messageSource);
			sp.put(helper.getLabel(), helper.getType());
		}
		return sp; 
	}
	
	/**
	 * Stops at the first sub-policy that reports a schedule; an empty list gives false.
	 */
	public boolean hasSchedule() {
		boolean hasSched = false;
		for (Object subPolicyObject : subPolicies) {
			LifeCycleSubPolicyHelper sp = new LifeCycleSubPolicyHelper((Map<String, Object>) subPolicyObject, messageSource);
			if (sp.hasSchedule()) {
				hasSched = true;
				break;
			}
		}
		return hasSched;
	}

	/**
	 * Like the other name lookups below, this scans the list and acts on the first sub-policy
	 * whose name matches, returning null when none does.
	 */
	public String getParentSubPolicyName(String subPolicyName) {
		for (Object subPolicyObject : subPolicies) {
			LifeCycleSubPolicyHelper sp = new LifeCycleSubPolicyHelper((Map<String, Object>) subPolicyObject, messageSource);
			if (sp.getName().equals(subPolicyName)) {
				return sp.getParentPolicyName();
			}
		}
		return null;
	}
	
	public String getSubPolicyId(String subPolicyName) {
		for (Object subPolicyObject : subPolicies) {
			LifeCycleSubPolicyHelper sp = new LifeCycleSubPolicyHelper((Map<String, Object>) subPolicyObject, messageSource);
			if (sp.getName().equals(subPolicyName)) {
				return sp.getSubPolicyId();
			}
		}
		return null;
	}
	
	/**
	 * Returns the stored map itself, so changes made by the caller go straight into the spec.
	 */
	public Map<String, Object> getSubPolicyByName(String name) {
		for (Object subPolicyObject : subPolicies) {
			LifeCycleSubPolicyHelper sp = new LifeCycleSubPolicyHelper((Map<String, Object>) subPolicyObject, messageSource);
			if (sp.getName().equals(name)) {
				return (Map<String, Object>) subPolicyObject;
			}
		}
		return null;
	}
	
	public String getSubPolicyType(String subPolicyName) {
		for (Object subPolicyObject : subPolicies) {
			LifeCycleSubPolicyHelper sp = new LifeCycleSubPolicyHelper((Map<String, Object>) subPolicyObject, messageSource);
			if (sp.getName().equals(subPolicyName)) {
				return sp.getType();
			}
		}
		return null;
	}
	
	public String getSubPolicySubType(String subPolicyName) {
		for (Object subPolicyObject : subPolicies) {
			LifeCycleSubPolicyHelper sp = new LifeCycleSubPolicyHelper((Map<String, Object>) subPolicyObject, messageSource);
			if (sp.getName().equals(subPolicyName)) {
				return sp.getSubType();
			}
		}
		return null;
	}
	
	/**
	 * The returned object is the one createTrigger and createAndAssociateTriggerWithJob later cast
	 * to a Map and change in place.
	 */
	public Object getSchedule(String subPolicyName) {
		for (Object subPolicyObject : subPolicies) {
			LifeCycleSubPolicyHelper sp = new LifeCycleSubPolicyHelper((Map<String, Object>) subPolicyObject, messageSource);
			if (sp.getName().equals(subPolicyName)) {
				return sp.getSchedule();
			}
		}
		return null;
	}
	
	private String getendeavourURL() {
		try {
			URL url1 = new URL(jobInfo.getPlatformURL());
			// Without an explicit port getPort() is -1 and the rebuilt URL prints with no port;
			// the empty file drops path and query.
			URL url2 = new URL(url1.getProtocol(), url1.getHost(), url1.getPort(), "");
			return url2.toString();
		} catch (MalformedURLException mue) {
			// A malformed platform URL becomes URLCreationFailedException with the localized
			// message and the original exception as cause.
			String message = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.ERROR_URL_CREATION);
			throw new URLCreationFailedException(message, mue);
		}
	}
	
	/**
	 * Builds the trigger controller URL for the given trigger id.
	 * @param triggerId - trigger id, empty for the trigger collection.
	 * @return - the trigger controller URI.
	 */
	private URI getTriggerControllerURL(String triggerId) {
		try {
			// An empty id yields the collection URL with a trailing slash,
			// ".../api/endeavour/trigger/"; any syntax error surfaces as
			// URLCreationFailedException carrying its message.
			String uri = getendeavourURL() + "/api/endeavour/trigger" + "/" + triggerId;
			return new URI(HttpUtil.replaceHttpsWithHttp(uri));
		} catch (URISyntaxException e) {
			throw new URLCreationFailedException(e.getMessage());
		}
	}

	/**
	 * Builds the URL of a trigger associated with a job.
	 * @param triggerId - trigger id, empty for all triggers of the job.
	 * @param jobId - job id.
	 * @return - the job trigger URI.
	 */
	private URI getJobControllerTriggerURL(String triggerId, String jobId) {
		try {
			// For jobId "42" and an empty triggerId this gives base +
			// "/api/endeavour/job/42/trigger/", the list of that job's triggers.
			String uri = getendeavourURL() + "/api/endeavour/job" + "/" + jobId + JM_TRIGGER_STR + triggerId;
			return new URI(HttpUtil.replaceHttpsWithHttp(uri));
		} catch (URISyntaxException e) {
			throw new URLCreationFailedException(e.getMessage());
		}
	}

	/**
	 * Builds the job controller URL for the given job id.
	 * @param jobId - job id.
	 * @return - the job URI.
	 */
	private URI getJobControllerURL(String jobId) {
		try {
			String uri = getendeavourURL() + "/api/endeavour/job" + "/" + jobId;
			return new URI(HttpUtil.replaceHttpsWithHttp(uri));
		} catch (URISyntaxException e) {
			throw new URLCreationFailedException(e.getMessage());
		}
	}
	
	/**
	 * Fetches every trigger from the trigger collection and returns the body's "triggers" list,
	 * which is null when that key is absent.
	 */
	private List<?> getTriggersFromController() {
		HttpEntity<Object> request = HttpUtil.getHttpRequestWithHeaders(jobInfo.getSessionId());
		CustomRestTemplate restTemplate = new CustomRestTemplate();
		ResponseEntity<? extends Object> responseEntity = restTemplate.exchange(getTriggerControllerURL(""), HttpMethod.GET, request, Map.class);
		Map<?, ?> response = (Map<?, ?>)responseEntity.getBody();
		return (List<?>) response.get(TRIGGERS);		
	}
	
	/**
	 * Fetches the triggers associated with the job and keeps only those whose "category" equals
	 * the INTERNAL name; entries with no category are dropped.
	 */
	public List<?> getJobTriggers(String jobId) {
		URI jobTriggerURI = getJobControllerTriggerURL("", jobId);
		HttpEntity<Object> request = HttpUtil.getHttpRequestWithHeaders(jobInfo.getSessionId());
		CustomRestTemplate restTemplate = new CustomRestTemplate();
		ResponseEntity<? extends Object> responseEntity = restTemplate.exchange(jobTriggerURI, HttpMethod.GET, request, Object.class);
		Map<?, ?> response = (Map<?, ?>)responseEntity.getBody();
		List<?> triggers = (List<?>)response.get(TRIGGERS);
		// A new list is always returned, empty when the job has no internal triggers.
		List<Object> internalTriggers = new ArrayList<Object>();
		for (Object trigger : triggers) {
			String category = (String)((Map<?, ?>) trigger).get("category");
			if (category != null && category.equals(XSBCategory.INTERNAL.name())) {
				internalTriggers.add(trigger);
			}
		}
		return internalTriggers;
	}
	
	/**
	 * Searches only the job's internal triggers and returns the raw trigger map whose "id" equals
	 * triggerId, or null.
	 */
	public Object getJobTriggerInfo(String triggerId, String jobId) {
		List<?> triggers = getJobTriggers(jobId);
		for (Object trigger : triggers) {
			String id = (String)((Map<?, ?>) trigger).get(ID);
			if (id.equals(triggerId)) {
				return trigger;
			}
		}
		return null;
	}
	
	/**
	 * Builds a name-to-id map of all controller triggers; when two triggers share a name, the
	 * later id overwrites the earlier.
	 */
	private Map<String, String> getTriggers() {
		List<?> triggers = getTriggersFromController();
		Map<String, String> triggerMap = new HashMap<String, String>();
		for(Object trigger : triggers) {
			String name = (String)((Map<?, ?>) trigger).get("name");
			String id = (String)((Map<?, ?>) trigger).get(ID);
			triggerMap.put(name, id);
		}
		return triggerMap;
	}
	
	/**
	 * Looks for the trigger under the generated name; for policy "Gold" and sub-policy "snap1" the
	 * key is "Gold__snap1".
	 */
	public String getTriggerId(String subPolicyName) {
		Map<String, String> triggers = getTriggers();
		if (triggers.containsKey(generateScheduleName(subPolicyName))) {
			return triggers.get(generateScheduleName(subPolicyName));
		}
		return null;
	}
	
	/**
	 * The schedule's current "name" decides reuse: when a controller trigger already has that
	 * name, its id is returned and nothing is posted.
	 */
	public String createTrigger(String subPolicyName) {
		Object schedule = getSchedule(subPolicyName);
		Map<String, String> triggers = getTriggers();
		// The schedule must be non-null, so callers check getSchedule first, as
		// createAndAssociateTriggerWithJob does.
		String triggerName = (String)(((Map<?, ?>) schedule).get("name"));
		if (triggers.containsKey(triggerName)) { 
			//A trigger with the same name exists. Re-use it by associating this with the job
			System.out.println("Trigger already exists :" + triggerName);
			return triggers.get(triggerName);
		} else {
			((Map<String, Object>)schedule).put("name", generateScheduleName(subPolicyName));
			((Map<String, Object>)schedule).put("category", XSBCategory.INTERNAL.name());
			((Map<String, Object>)schedule).get("properties");
			// The body is the schedule map after it has been renamed to the generated name and
			// given the INTERNAL category; these changes stay in the spec.
			HttpEntity<Object> entity = HttpUtil.getHttpRequestWithHeaders(schedule, jobInfo.getSessionId());
			URI targetURI = getTriggerControllerURL("");
			try {
				CustomRestTemplate restTemplate = new CustomRestTemplate();
				// The response body is read into the schedule's own class, and its "id" is the id
				// of the new trigger.
				ResponseEntity<? extends Object> responseEntity = restTemplate.postForEntity(targetURI, entity, schedule.getClass());
				Map<?, ?> responseBody = (Map<?, ?>) responseEntity.getBody();
				return (String)responseBody.get("id");
			} catch(HttpClientErrorException e) {
				// A 404 becomes RestClientResourceNotFoundException; any other client error
				// becomes RestClientPostException carrying the target URI.
				if (e.getStatusCode() == HttpStatus.NOT_FOUND) {
					throw new RestClientResourceNotFoundException(e.getMessage());
				}
				throw new RestClientPostException(e.getMessage(), e, targetURI.toString());
			}
		}
	}
	
	/**
	 * Posts the metadata to the job-trigger link; the response is not read.
	 */
	private void createJobTriggerAssociation(URI jobAssocLink, Object metadata) {
        HttpEntity<Object> entity = HttpUtil.getHttpRequestWithHeaders(metadata,jobInfo.getSessionId());
        CustomRestTemplate restTemplate = new CustomRestTemplate();
        restTemplate.postForEntity(jobAssocLink, entity, metadata.getClass());
	}
	
	/**
	 * Joins the job's policy name and the sub-policy name with a double underscore, e.g. "Gold"
	 * and "snap1" give "Gold__snap1".
	 */
	String generateScheduleName(String subPolicyName) {
		return jobInfo.getPolicyName() + "__" + subPolicyName;
	}

	/**
	 * Creates a trigger for this job based on the sub-policy schedule
	 * @param subPolicyName
	 * @param jobId - job if of the job for association with trigger
	 */
	public void createAndAssociateTriggerWithJob(String subPolicyName, String jobId) {
		// Sub-policies without a schedule are skipped entirely.
		Object sched = getSchedule(subPolicyName);
		if (sched != null) {
			((Map<String, Object>) sched).put("name", generateScheduleName(subPolicyName));
			// The schedule was renamed to the generated name first, so createTrigger reuses a
			// trigger this policy and sub-policy created earlier instead of posting a second one.
			String triggerId = createTrigger(subPolicyName);
			URI jobTriggerURI = getJobControllerTriggerURL(triggerId, jobId);
			// The association body records which sub-policy the trigger runs, for example
			// {"subpolicyName":"snap1","subpolicyType":"SNAPSHOT"}, and is posted to
			// job/{jobId}/trigger/{triggerId}.
			JSONObject policyData = new JSONObject();
			policyData.put("subpolicyName", subPolicyName);
			policyData.put("subpolicyType", getSubPolicyType(subPolicyName));
			createJobTriggerAssociation(jobTriggerURI, policyData);
		}
	}

	/**
	 * Sends DELETE to the given URI with the session headers; the response is ignored.
	 */
	private void removeTrigger(URI jobAssocLink) {
        HttpEntity<Object> entity = HttpUtil.getHttpRequestWithHeaders(jobInfo.getSessionId());
        CustomRestTemplate restTemplate = new CustomRestTemplate();
        restTemplate.exchange(jobAssocLink, HttpMethod.DELETE, entity, Object.class);
	}

	/**
	 * Removes the trigger corresponding to the ID.
	 * @param triggerId - trigger id to be removed from the controller.
	 */
	public void removeTrigger(String triggerId) {
		// Deletes the trigger itself from the trigger collection, not just a job's link to it.
		removeTrigger(getTriggerControllerURL(triggerId));
	}

	/**
	 * Removes the association of the trigger from the job
	 * @param subPolicyName 
	 */
	public void removeAndDisAssociateTriggerFromJob(String subPolicyName, String jobId) {
		// Each internal trigger on the job is handled in turn: first its link to the job is
		// deleted, then the trigger itself.
		List<?> jobTriggers = getJobTriggers(jobId);
		if (jobTriggers != null) {
			for (Object trigger : jobTriggers) {
				String triggerId = (String) ((Map<?, ?>)trigger).get(ID);
				removeTrigger(getJobControllerTriggerURL(triggerId, jobId));
				removeTrigger(triggerId);
				}
			}
	}
	
	public List<Object> getSourceSelections() {
		// The policy-level "source" entry, cast to a list; null when absent.
		return (List<Object>) spec.get("source");
	}
	
	/**
	 * Fetches the job from the job controller and returns the body's "lastrun" value as is.
	 */
	public Object getLastRunJobInfo(String jobId) {
		URI jobTriggerURI = getJobControllerURL(jobId);
		HttpEntity<Object> request = HttpUtil.getHttpRequestWithHeaders(jobInfo.getSessionId());
		CustomRestTemplate restTemplate = new CustomRestTemplate();
		ResponseEntity<? extends Object> responseEntity = restTemplate.exchange(jobTriggerURI, HttpMethod.GET, request, Object.class);
		Map<?, ?> response = (Map<?, ?>)responseEntity.getBody();
		return response.get(LASTRUN);		
	}
	
	/**
	 * False only when the job has no internal triggers and at least one sub-policy has a schedule;
	 * for example, a job with one internal trigger gives true, as does a policy with no schedules
	 * at all.
	 */
	public boolean isJobProgrammedEarlier(String jobId) {
		List<?> jobTriggers = getJobTriggers(jobId);
		if (jobTriggers.size() > 0) return true;
		if (!hasSchedule()) return true;
		return false;
	}

	public Map<String, Object> getOptions(String subPolicyName) {
		for (Object subPolicyObject : subPolicies) {
			LifeCycleSubPolicyHelper sp = new LifeCycleSubPolicyHelper((Map<String, Object>) subPolicyObject, messageSource);
			if (sp.getName().equals(subPolicyName)) {
				// Returns the first matching sub-policy's options cast to a map, or null when no
				// name matches.
				return (Map<String, Object>) sp.getOptions();
			}
		}
		return null;
	}

	public Object getOption(String subPolicyName, String optionName) {
		for (Object subPolicyObject : subPolicies) {
			LifeCycleSubPolicyHelper sp = new LifeCycleSubPolicyHelper((Map<String, Object>) subPolicyObject, messageSource);
			if (sp.getName().equals(subPolicyName)) {
				// Delegates the option lookup to the first matching sub-policy; null when none
				// matches.
				return sp.getOption(optionName);
			}
		}
		return null;
	}

	public Map<String, Object> getSourceSelections(String subPolicyName) {
		for (Object subPolicyObject : subPolicies) {
			LifeCycleSubPolicyHelper sp = new LifeCycleSubPolicyHelper((Map<String, Object>) subPolicyObject, messageSource);
			if (sp.getName().equals(subPolicyName)) {
				// The source of the first sub-policy with this name, cast to a map.
				return (Map<String, Object>) sp.getSource();
			}
		}
		return null;
	}
	
	public List<Object> getNotification(String subPolicyName) {
		// The "notification" option of the named sub-policy, cast to a list.
		return (List<Object>) getOption(subPolicyName, "notification");
	}
	
	public List<String> getSnapshotPolicies() {
		List<String> snapshotPolicies = new ArrayList<String>();
		for (Object subPolicyObject : subPolicies) {
			LifeCycleSubPolicyHelper sp = new LifeCycleSubPolicyHelper((Map<String, Object>) subPolicyObject, messageSource);
			// Collects names whose type is exactly "SNAPSHOT", in list order.
			if (sp.getType().equals("SNAPSHOT")) {
				snapshotPolicies.add(sp.getName());
			}
		}
		return snapshotPolicies;
	}
	
	public List<String> getVmCopyPolicies() {
		List<String> snapshotPolicies = new ArrayList<String>();
		for (Object subPolicyObject : subPolicies) {
			LifeCycleSubPolicyHelper sp = new LifeCycleSubPolicyHelper((Map<String, Object>) subPolicyObject, messageSource);
			// Same scan as getSnapshotPolicies but for the type "VMCOPY".
			if (sp.getType().equals("VMCOPY")) {
				snapshotPolicies.add(sp.getName());
			}
		}
		return snapshotPolicies;
	}	
	
/**
 * Each sub-policy can source its requirements from a parent sub-policy as 
 * defined in the policy. An implementation requires the ability to 
 * identify the list of sub-policy that requires this parent sub-policy to 
 * complete execution prior to initiating the current sub-policy. This method
 * provide the ability to get a list of sub-policy and the corresponding
 * source name.
 * @param subPolicyName
 */
	public Map<String, String> getChildren(String subPolicyName) {
		Map<String, String> children = new HashMap<String, String>();
		for (Object subPolicyObject : subPolicies) {
			LifeCycleSubPolicyHelper sp = new LifeCycleSubPolicyHelper((Map<String, Object>) subPolicyObject, messageSource);
			// A sub-policy counts as a child when its source "name" equals the given name; one
			// whose source has no name is skipped.
			Map<String, Object> src = (Map<String, Object>) sp.getSource();
			String pName = (String) src.get("name");
			if (pName != null && pName.equals(subPolicyName)) {
				// Children are keyed by name, so the result maps each child name to its type.
				children.put(sp.getName(), sp.getType()); 
			}
		}
		return children;
	}
	
	public Map<String, Object> getDestinationTarget(String subPolicyName) {
		for (Object subPolicyObject : subPolicies) {
			LifeCycleSubPolicyHelper sp = new LifeCycleSubPolicyHelper((Map<String, Object>) subPolicyObject, messageSource);
			if (sp.getName().equals(subPolicyName)) {
				Map<String, Object> destination = sp.getDestination();
				// A matching sub-policy without a destination does not end the scan, so a later
				// one with the same name may still answer.
				if (destination != null) {
					return (Map<String, Object>) destination.get("target");
				}
			}
		}
		return null;
	}
	
	public List<Object> getDestinationResources(String subPolicyName) {
		for (Object subPolicyObject : subPolicies) {
			LifeCycleSubPolicyHelper sp = new LifeCycleSubPolicyHelper((Map<String, Object>) subPolicyObject, messageSource);
			if (sp.getName().equals(subPolicyName)) {
				Map<String, Object> destination = sp.getDestination();
				if (destination != null) {
					// Returns the destination's "resource" list of the first matching sub-policy
					// that has a destination.
					return (List<Object>) destination.get("resource");
				}
			}
		}
		return null;
	}

	/**
	 * This method starts the tasks by logging information about the task into the protection catalog api
	 * @param taskContext
	 */
	@SuppressWarnings("unchecked")
	public void startTask(TaskContext taskContext, String primaryKey) {
		try {
			// The sub-policy name comes from the task parameters and the catalog provider from the
			// job session's "catalogProvider" property.
			String subPolicyName = (String) taskContext.getParameters().getParameter("subpolicyName");
			ProtectionCatalogProviderContext catalogProvider = (ProtectionCatalogProviderContext) taskContext.getJobsessionContext().getProperty("catalogProvider");
			ProtectionTaskInfo protectionTaskInfo = catalogProvider.getLatestProtectionTaskInstance(taskContext.getJobsessionContext().getJobId(), subPolicyName, null, primaryKey);
			// A stored record that has no primary key is deleted for this job and sub-policy and
			// replaced by a fresh record below.
			if (protectionTaskInfo != null && protectionTaskInfo.getPrimaryKey() == null) {
				catalogProvider.deleteProtectionTaskInstance(taskContext.getJobsessionContext().getJobId(), subPolicyName);
				protectionTaskInfo = null;
			}
			if (protectionTaskInfo == null) {
				// A new record takes policy id and name from the session's policy snapshot,
				// sub-policy type and subtype from the task parameters, and the parent from the
				// session's JOB_HELPER.
				protectionTaskInfo = new ProtectionTaskInfo();
				protectionTaskInfo.setPolicyId(taskContext.getJobsessionContext().getPolicySnapshot().getId());
				protectionTaskInfo.setPolicyName(taskContext.getJobsessionContext().getPolicySnapshot().getName());
				protectionTaskInfo.setSubPolicyName(subPolicyName);
				protectionTaskInfo.setSubPolicyType((String) taskContext.getParameters().getParameter("subpolicyType"));
				protectionTaskInfo.setSubPolicySubType((String) taskContext.getParameters().getParameter("subpolicySubType"));
				ProtectionJobHelper jobHelper = (ProtectionJobHelper) taskContext.getJobsessionContext().getProperty("JOB_HELPER");
				protectionTaskInfo.setParentSubPolicyName(jobHelper.getParentSubPolicyName(protectionTaskInfo.getSubPolicyName()));
				protectionTaskInfo.setParentSubPolicyType(jobHelper.getSubPolicyType(protectionTaskInfo.getParentSubPolicyName()));
				protectionTaskInfo.setJobId(taskContext.getJobsessionContext().getJobId());
				protectionTaskInfo.setPrimaryKey(primaryKey);
			}
			// Whether found or new, the record is marked RUNNING with the current time as its run
			// start and an empty error message.
			SubPolicyStatus policyStatus = protectionTaskInfo.getPolicyStatus();
			if (policyStatus == null) {
				policyStatus = new SubPolicyStatus();
				protectionTaskInfo.setPolicyStatus(policyStatus);
			}
			policyStatus.setCurrentRunTime(System.currentTimeMillis());
			policyStatus.setCurrentStatus(XSBStatus.RUNNING.name());
			policyStatus.setLastErrorMessage("");
			// The filter string is the toString of a one-entry list; "property" and "op" hold
			// their own quotes so they print quoted, while the key value prints as given.
			List<Object> filter = new ArrayList<>();
			Map<String, Object> obj = new HashMap<>();
			obj.put("property", "\"pk\"");
			obj.put("value", primaryKey);
			obj.put("op", "\"=\"");
			filter.add(obj);
			// Records matching the key are removed from base and version collections before the
			// updated record is saved, so the saved copy replaces them.
			catalogProvider.delete(new ProtectionTaskInfo(), filter.toString(), FilterCriteria.CollectionCriteria.BASEANDVERSION.name());
			catalogProvider.persistProviderObjects(null, null, new ProtectionTaskInfo[] { protectionTaskInfo });
		} catch (Exception e) {
			// Every failure here is only logged, so starting the task never fails because of
			// catalog bookkeeping.
			logger.error("Failed to update the statistics during end of task:"+e.getMessage());
		}
	}

	/**
	 * This method stops the tasks by logging information about the task into the protection catalog api
	 */
	public void stopTask(TaskContext taskContext, XSBStatus currentStatus, String errorMessage, String privateKey) {
		try {
			String subPolicyName = (String) taskContext.getParameters().getParameter("subpolicyName");
			ProtectionCatalogProviderContext catalogProvider = (ProtectionCatalogProviderContext) taskContext.getJobsessionContext().getProperty("catalogProvider");
			// Looks up the record for this job, sub-policy and key; when none is stored, nothing
			// is updated.
			ProtectionTaskInfo protectionTaskInfo = catalogProvider.getLatestProtectionTaskInstance(taskContext.getJobsessionContext().getJobId(), subPolicyName, null, privateKey);
			if (protectionTaskInfo != null) {
				SubPolicyStatus policyStatus = protectionTaskInfo.getPolicyStatus();
				// The start time moves into last run time and is cleared; when no run is in
				// progress the previous last run time is kept.
				if (policyStatus.getCurrentRunTime() != null) {
					policyStatus.setLastRunTime(policyStatus.getCurrentRunTime());
					policyStatus.setCurrentRunTime(null);
				}
				// For example start 1000 and COMPLETED give last run 1000 and last successful
				// 1000; on other outcomes a non-null error message is stored and the last
				// successful time is left as it was.
				if (XSBStatus.COMPLETED.equals(currentStatus)) {
					policyStatus.setLastSuccessfulRunTime(policyStatus.getLastRunTime());
				}
				else if(errorMessage!=null){
					policyStatus.setLastErrorMessage(errorMessage);
				}
				policyStatus.setCurrentStatus(currentStatus.name());
				// The stored instance is removed by its primary key before the updated one
				// is persisted. Any failure is only logged, so the task's own outcome is
				// unaffected.
				List<Object> filter = new ArrayList<>();
				Map<String, Object> obj = new HashMap<>();
				obj.put("property", "\"pk\"");
				obj.put("value", privateKey);
				obj.put("op", "\"=\"");
				filter.add(obj);
				catalogProvider.delete(new ProtectionTaskInfo(), filter.toString(), FilterCriteria.CollectionCriteria.BASEANDVERSION.name());
				catalogProvider.persistProviderObjects(null, null, new ProtectionTaskInfo[] { protectionTaskInfo });
			}
		} catch (Exception e) {
			logger.error("Failed to update the statistics during end of task:"+e.getMessage());
		}
		
	}
	
	/**
	 * tasks must be non-empty: type, subtype and parent are taken from the first task, and the
	 * name is replaced by the sub-policy's label when one exists.
	 */
	private SubPolicyStatistics getSubPolicyStats(String subPolicyName, List<ProtectionTaskInfo> tasks) {
		SubPolicyStatistics sp = new SubPolicyStatistics();
		sp.setName(subPolicyName);
		String subPolicyLabel = getSubPolicyLabel(subPolicyName);
		if (subPolicyLabel != null) sp.setName(subPolicyLabel);
		sp.setType(tasks.get(0).getSubPolicyType());
		sp.setSubType(tasks.get(0).getSubPolicySubType());
		SubPolicyStatistics.Source source = new SubPolicyStatistics.Source();
		source.setName(tasks.get(0).getParentSubPolicyName());
		if (source.getName() != null) {
			String parentSubPolicyLabel = getSubPolicyLabel(source.getName());
			if (parentSubPolicyLabel != null) source.setName(parentSubPolicyLabel);
		}
		// A missing or empty parent name marks this sub-policy as reading from the primary source.
		if (source.getName() == null || source.getName().length() == 0) {
			source.setPrimarysource(true);
		} else {
			source.setPrimarysource(false);
		}
		SubPolicyStatistics.Spec spec = new SubPolicyStatistics.Spec();
		spec.setSource(source);
		sp.setSpec(spec);
		int failed = 0;
		int success = 0;
		int running = 0;
		long lastRunTime = 0;
		int protectedVolumes = 0;
		int replicatedVolumes = 0;
		StringBuilder lastErrorMessage = new StringBuilder();
		List<Long> lastSuccessFulRunTime = new ArrayList<Long>();
		boolean noLastsuccess = false;
		// Tasks with no status are skipped but still count in tasks.size(); PARTIAL and STOPPED
		// tasks raise no counter.
		for (ProtectionTaskInfo tI: tasks) {
			if (tI.getPolicyStatus()!=null) {
				if (tI.getPolicyStatus().getCurrentStatus().equals(XSBStatus.COMPLETED.name())) {
					success++;
				} else if (tI.getPolicyStatus().getCurrentStatus().equals(XSBStatus.FAILED.name())) {
					failed++;
				} else if (tI.getPolicyStatus().getCurrentStatus().equals(XSBStatus.PARTIAL.name())) {
					//do nothing
				} else if (tI.getPolicyStatus().getCurrentStatus().equals(XSBStatus.STOPPED.name())) {
					//do nothing for stopped jobs
				} else if (tI.getPolicyStatus().getCurrentStatus().equals(XSBStatus.RUNNING.name())) {
					running++;
				}
				// Every last successful time is collected; a single task without one sets
				// noLastsuccess.
				if (tI.getPolicyStatus().getLastSuccessfulRunTime() != null) {
					lastSuccessFulRunTime.add(tI.getPolicyStatus().getLastSuccessfulRunTime());
				} else {
					noLastsuccess = true;
				}
				if (tI.getPolicyStatus().getLastRunTime() != null && tI.getPolicyStatus().getLastRunTime() > lastRunTime) {
					lastRunTime = tI.getPolicyStatus().getLastRunTime();
				}
				// Non-empty error messages are joined with "|", so "a" and "b" become "a|b".
				if (tI.getPolicyStatus().getLastErrorMessage() != null && tI.getPolicyStatus().getLastErrorMessage().length() > 0) {
					if (lastErrorMessage.length() > 0) lastErrorMessage.append("|");
					lastErrorMessage.append(tI.getPolicyStatus().getLastErrorMessage());
				}
				// SNAPSHOT sub-policies add up protected volume counts; others count distinct
				// source volume keys within each task and add those counts, so a volume seen in
				// two tasks counts twice.
				if (sp.getType().equals("SNAPSHOT")) {
					if (tI.getProtectedVolumes() != null) {
						protectedVolumes += tI.getProtectedVolumes().size();
					}
				} else {
					if (tI.getReplicatedSnapshots() != null) {
						List<ProtectionTaskInfo.ReplicatedSnapshot> repSnaps = tI.getReplicatedSnapshots();
						Set<String> replicatedVols = new HashSet<String>();
						for (ProtectionTaskInfo.ReplicatedSnapshot snap : repSnaps) {
							replicatedVols.add(snap.getSourceVolume().getVolumePk());
						}
						replicatedVolumes += replicatedVols.size();
					}
				}
			}
		}
		SubPolicyStatus policyStatus = new SubPolicyStatus();
		if (lastRunTime > 0) policyStatus.setLastRunTime(lastRunTime);
		// If any task lacks a last successful time none is reported; otherwise the times are
		// sorted ascending.
		if (lastSuccessFulRunTime.size() > 0) {
			if (noLastsuccess) {
				lastSuccessFulRunTime.clear();
			} else {
				Collections.sort(lastSuccessFulRunTime);
			}
		}
		// RUNNING wins whenever any task runs; otherwise all COMPLETED gives COMPLETED with the
		// latest time, all FAILED gives FAILED with the earliest, and anything else is PARTIAL
		// with the earliest. Example: COMPLETED at 100, COMPLETED at 300, FAILED with earlier
		// success 50 sort to [50,100,300] and give PARTIAL with 50.
		if (running > 0) policyStatus.setCurrentStatus(XSBStatus.RUNNING.name());
		else if (tasks.size() == success) {
			policyStatus.setCurrentStatus(XSBStatus.COMPLETED.name());
			if (lastSuccessFulRunTime.size() > 0) policyStatus.setLastSuccessfulRunTime(lastSuccessFulRunTime.get(lastSuccessFulRunTime.size()-1));
		}
		else if (tasks.size() == failed) {
			policyStatus.setCurrentStatus(XSBStatus.FAILED.name());
			if (lastSuccessFulRunTime.size() > 0) policyStatus.setLastSuccessfulRunTime(lastSuccessFulRunTime.get(0));
		}
		else {
			policyStatus.setCurrentStatus(XSBStatus.PARTIAL.name());
			if (lastSuccessFulRunTime.size() > 0) policyStatus.setLastSuccessfulRunTime(lastSuccessFulRunTime.get(0));
		}
		if (lastErrorMessage.length() > 0) {
			policyStatus.setLastErrorMessage(lastErrorMessage.toString());
		} else {
			policyStatus.setLastErrorMessage("");
		}
		sp.setStatus(policyStatus);
		SubPolicyStatus.Stats stats = new SubPolicyStatus.Stats();
		// Zero counts are left unset rather than stored as 0.
		if (protectedVolumes > 0) stats.setProtectedVolumes(protectedVolumes);
		if (replicatedVolumes > 0) stats.setReplicatedVolumes(replicatedVolumes);
		sp.getStatus().setStats(stats);
		return sp;
	}
	
	/**
	 * Builds one WAITING entry per configured sub-policy, with the same label and source rules as
	 * getSubPolicyStats but no run data, for jobs with no stored task records.
	 */
	private List<SubPolicyStatistics> getEmptyPolicyStatistics() {
		List<SubPolicyStatistics> subPolicyStatistics = new ArrayList<SubPolicyStatistics>();
		for (Object subPolicyObject : subPolicies) {
			LifeCycleSubPolicyHelper sp = new LifeCycleSubPolicyHelper((Map<String, Object>) subPolicyObject, messageSource);
			SubPolicyStatistics spStat = new SubPolicyStatistics();
			spStat.setName(sp.getName());
			String subPolicyLabel = getSubPolicyLabel(sp.getName());
			if (subPolicyLabel != null) spStat.setName(subPolicyLabel);
			spStat.setType(sp.getType());
			spStat.setSubType(sp.getSubType());
			SubPolicyStatistics.Source source = new SubPolicyStatistics.Source();
			source.setName(sp.getParentPolicyName());
			if (source.getName() != null) {
				String parentSubPolicyLabel = getSubPolicyLabel(source.getName());
				if (parentSubPolicyLabel != null) source.setName(parentSubPolicyLabel);
			}
			if (source.getName() == null || source.getName().length() == 0) {
				source.setPrimarysource(true);
			} else {
				source.setPrimarysource(false);
			}
			SubPolicyStatistics.Spec spec = new SubPolicyStatistics.Spec();
			spec.setSource(source);
			spStat.setSpec(spec);
			SubPolicyStatus policyStatus = new SubPolicyStatus();
			policyStatus.setCurrentStatus(XSBStatus.WAITING.name());
			spStat.setStatus(policyStatus);
			subPolicyStatistics.add(spStat);
		}
		return subPolicyStatistics;
	}
	
	public List<SubPolicyStatistics> getSubPolicyStatistics(String jobId, ProtectionCatalogProviderContext catalogContext) {
		List<SubPolicyStatistics> subPolicyStatistics = new ArrayList<SubPolicyStatistics>();
		try {
			// Reads every stored task record for the job, with no sub-policy or key filter.
			List<ProtectionTaskInfo> protectionTaskInfos = catalogContext.getProtectionTaskInstances(jobId, null, null, null, false);
			if (protectionTaskInfos != null) {
				//iterate through them and get a list of sub-policies
				Map<String, List<ProtectionTaskInfo>> subPolicies = new HashMap<String, List<ProtectionTaskInfo>>();
				for (ProtectionTaskInfo taskInfo : protectionTaskInfos) {
					List<ProtectionTaskInfo> pList = subPolicies.get(taskInfo.getSubPolicyName());
					if (pList == null) pList = new ArrayList<ProtectionTaskInfo>();
					pList.add(taskInfo);
					subPolicies.put(taskInfo.getSubPolicyName(), pList);
				}
				// Grouping is a HashMap, so the order of the returned statistics is unspecified.
				for(Map.Entry<String, List<ProtectionTaskInfo>> task : subPolicies.entrySet()) {
					subPolicyStatistics.add(getSubPolicyStats(task.getKey(), task.getValue()));
				}
			}
			// When nothing was stored (a null or empty result), the configured sub-policies are
			// reported as WAITING.
			if (subPolicyStatistics.size() == 0) {
				subPolicyStatistics.addAll(getEmptyPolicyStatistics());
			}
		} catch (Exception e) {
			// Failures are only logged; the caller gets whatever was built before the error,
			// without the WAITING fallback.
			logger.error("Failed to get the policy statistics:"+e.getMessage());
		}
		return subPolicyStatistics;
	}

	public boolean isRunAfterParent(String subPolicyName) {
		for (Object subPolicyObject : subPolicies) {
			LifeCycleSubPolicyHelper sp = new LifeCycleSubPolicyHelper((Map<String, Object>) subPolicyObject, messageSource);
			if (sp.getName().equals(subPolicyName)) {
				return sp.isRunAfterParent();
			}
		}
		// An unknown sub-policy name gives false.
		return false;
	}	
	
	public String getSubPolicyLabel(String subPolicyName) {
		for (Object subPolicyObject : subPolicies) {
			LifeCycleSubPolicyHelper sp = new LifeCycleSubPolicyHelper((Map<String, Object>) subPolicyObject, messageSource);
			if (sp.getName().equals(subPolicyName)) {
				return sp.getLabel();
			}
		}
		// Null when no sub-policy has this name.
		return null;
	}

	/**
	 * Reverse lookup from label to name; on reaching a sub-policy with no label the scan stops and
	 * returns the given label unchanged.
	 */
	public String getSubPolicyName(String label) {
		for (Object subPolicyObject : subPolicies) {
			LifeCycleSubPolicyHelper sp = new LifeCycleSubPolicyHelper((Map<String, Object>) subPolicyObject, messageSource);
			if (sp.getLabel() != null) {
				if (sp.getLabel().equals(label)) return sp.getName();
			} else {
				return label;
			}
		}
		return null;
	}
}
