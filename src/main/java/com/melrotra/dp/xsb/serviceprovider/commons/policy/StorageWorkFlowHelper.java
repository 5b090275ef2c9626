/*
 * Loads an SLA policy's storage workflows and fetches each workflow's sub-policy definitions over
 * REST. It answers lookups on those definitions, creates, links and deletes a job's schedule
 * triggers, and folds protection task results into per-sub-policy statistics.
 * extractStorageWorkflows must run first: it fills subPolicies, swfSubPolicies and swfTriggers,
 * and from them triggerMap and triggerSubPolicies, which the lookups below read. Sub-policy names
 * are rewritten to "name(workflowId)" while loading, so later lookups by name expect that form.
 * Trigger calls build URLs from the job's platform URL and send the job's session id, or an admin
 * session id on removal.
 */
package com.melrotra.dp.xsb.serviceprovider.commons.policy;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.melrotra.dp.xsb.commons.XSBCategory;
import com.melrotra.dp.xsb.commons.XSBException;
import com.melrotra.dp.xsb.commons.context.EnumMessageSource;
import com.melrotra.dp.xsb.commons.env.XSBEnv;
import com.melrotra.dp.xsb.commons.policy.XSBStatus;
import com.melrotra.dp.xsb.persistence.dto.SubPolicyStatistics;
import com.melrotra.dp.xsb.persistence.dto.SubPolicyStatus;
import com.melrotra.dp.xsb.restclient.CustomRestTemplate;
import com.melrotra.dp.xsb.restclient.util.HttpUtil;
import com.melrotra.dp.xsb.restclient.util.UrlConversionException;
import com.melrotra.dp.xsb.service.commons.security.SecurityHelper;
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
import java.util.Map.Entry;
import java.util.Set;

import javax.annotation.PostConstruct;

import net.sf.json.JSONObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.HttpStatusCodeException;

public class StorageWorkFlowHelper {

	private static final Logger logger = LoggerFactory.getLogger(StorageWorkFlowHelper.class);

	/**
	 * Path segment between the job id and the trigger id in job trigger URLs.
	 */
	private static final String JM_TRIGGER_STR = "/trigger/";
	/**
	 * Key of the trigger list in trigger controller and job trigger responses.
	 */
	private static final String TRIGGERS = "triggers";
	/**
	 * Key of the last run entry in a job controller response.
	 */
	private static final String LASTRUN = "lastrun";
	/**
	 * The policy definition; its "storageworkflow" and "option" entries are read at load, and its
	 * "source" entry by getSourceSelections.
	 */
	private final Map<String, Object> spec;
	/**
	 * Workflow id to the "rpo" value of that workflow's own option map, possibly null; getSchedule
	 * uses it as trigger properties and writes activateDate into it.
	 */
	private Map<String, Object> swfTriggers = new HashMap<String, Object>();
	private final PolicyJobInfo jobInfo;
	/**
	 * Entries of the spec's "storageworkflow" list, each read as a map with id, name, href and
	 * trigger; stays null when spec is null.
	 */
	private List<?> storageWorkflows;
	/**
	 * Root workflow id to the ids of the workflows grouped with it, filled once by
	 * createTriggerMapForStorageWorkFlows.
	 */
	private Map<String, Set<String>> triggerMap = new HashMap<String, Set<String>>();
	/**
	 * Policy-level options, copied into each sub-policy's option map during load; empty when the
	 * spec has no "option".
	 */
	private Map<String, Object> policyOpt = new HashMap<String, Object>();

	/**
	 * Workflow id to the sub-policy list fetched for it; once non-empty it stops a second fetch.
	 */
	private Map<String, List<?>> swfSubPolicies = new HashMap<String, List<?>>();
	/**
	 * Root workflow id to the sub-policies of all workflows in its triggerMap set.
	 */
	private Map<String, List<?>> triggerSubPolicies = new HashMap<String, List<?>>();
	/**
	 * All fetched sub-policies flattened in workflow order; the name-based lookups below scan it
	 * and return the first match.
	 */
	private List<Object> subPolicies = new ArrayList<Object>();

	@Autowired
	private EnumMessageSource messageSource;

	@Autowired
	private SecurityHelper securityHelper;

	/**
	 * Session used for the sub-policy fetches; taken from jobInfo, else from securityHelper at
	 * load.
	 */
	private String sessionId = null;
	/**
	 * Parses HTTP error bodies to pull out a description.
	 */
	private ObjectMapper om;

	/**
	 * Only stores its inputs; nothing is loaded until extractStorageWorkflows runs, which needs
	 * messageSource and, without a jobInfo session, securityHelper.
	 */
	public StorageWorkFlowHelper(Map<String, Object> spec, PolicyJobInfo jobInfo) {
		this.spec = spec;
		this.jobInfo = jobInfo;
		if(jobInfo != null)
			sessionId = jobInfo.getSessionId();
		om = new ObjectMapper();
	}

	/**
	 * Lets a caller that builds the helper with new supply the message source used for load and
	 * URL errors.
	 */
	public void setMessages(EnumMessageSource msgRes) {
		messageSource = msgRes;
	}

	@PostConstruct
	void extractStorageWorkflows() {

		if (spec != null) {
			Object objPolicies = spec.get("storageworkflow");

			if (!(objPolicies instanceof List<?>)) {
				String message = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.ERROR_INVALID_POLICY_DEFN);
				throw new InvalidPolicyDefinitionException(message);
			}

			storageWorkflows = (List<?>) objPolicies;
			// A missing "option" becomes an empty map so updateSubpolicies can iterate it.
			policyOpt = (Map<String, Object>) spec.get("option");
			if (policyOpt == null) {
				policyOpt = new HashMap<String, Object>();
			}
		}

		extractWorkflowSubPolicies();
		if (storageWorkflows != null) {
			createTriggerMapForStorageWorkFlows();
		}
	}

	
	/**
	 * Fetches each workflow's definition by its href and takes spec.subpolicy as its sub-policies;
	 * the first failed fetch throws through handleExceptionGettingSwf and stops the load. Each
	 * list is renamed and merged with the policy options in place, then recorded per workflow and
	 * in the flat list, and the workflow's rpo option is kept for scheduling. Runs only while
	 * swfSubPolicies is empty, so a repeated call after a successful load adds nothing.
	 */
	@SuppressWarnings("unchecked")
	private void extractWorkflowSubPolicies() {

		if (swfSubPolicies.size() == 0) {
			// The job's session comes first; the security helper's is the fallback.
			if(sessionId == null)
				sessionId = securityHelper.getSessionId();
			if (storageWorkflows != null) {
				for (Object swf : storageWorkflows) {
					String id = (String) ((Map) swf).get("id");
					Map<?, ?> swfMetadata = null;
					try {
						swfMetadata = getSubPoliciesForwf((Map<String, Object>) swf);
					} catch (Exception e) {
						handleExceptionGettingSwf(e, id);
					}

					if (swfMetadata != null) {
						Map<String, Object> spec = (Map<String, Object>) swfMetadata.get("spec");
						List<Object> swfSPs = (List<Object>) spec.get("subpolicy");
						// Names are rewritten before the list is stored, so every later name
						// lookup sees the suffixed form.
						updateSubpolicies(id, swfSPs);
						swfSubPolicies.put(id, swfSPs);
						subPolicies.addAll(swfSPs);
						Map<String, Object> option = (Map<String, Object>) spec.get("option");
						if (option == null) {
							option = new HashMap<String, Object>();
						}
						// A workflow without options still gets an entry, with a null rpo, so
						// getSchedule returns null for it.
						swfTriggers.put(id, option.get("rpo"));
					}
				}
			}

		}
	}

	/**
	 * Always throws an XSBException wrapping the cause; for HTTP status errors the message is the
	 * server's description when the body carries one.
	 */
	private void handleExceptionGettingSwf(Exception e, String id) {

		logger.info("Failed to get the subpolicy info for SLA policy " + id + ": " + e.toString());
		String message;

		if (e instanceof HttpStatusCodeException) {
			message = getErrorMessageFromResponse((HttpStatusCodeException) e, id);
		} else {
			message = "Failed to get the subpolicy info for SLA policy " + id;
		}

		throw new XSBException(message, e);
	}

	/**
	 * Reads the error body as JSON and returns its "description" field. A body that is empty, not
	 * JSON, not an object or lacks the field ends in the swallowed exception or the null check,
	 * giving the generic message.
	 */
	@SuppressWarnings("unchecked")
	private String getErrorMessageFromResponse(HttpStatusCodeException httpException, String id) {

		try {
			String response = httpException.getResponseBodyAsString();
			logger.info("Resonse body when getting SLA policy " + id + ": " + response);
			Map<String, String> body = (Map<String, String>) om.readValue(response, Map.class);
			String description = body.get("description");

			if (description != null)
				return description;
		} catch (Exception e) {
		}

		return "Failed to get the subpolicy info for SLA policy " + id;
	}

	/**
	 * Mutates the fetched maps in place. For workflow id "w1", a sub-policy "Daily" becomes
	 * "Daily(w1)", and a non-empty source name "Hourly" becomes "Hourly(w1)", so parent references
	 * still equal the renamed parents within the same workflow. Policy-level options overwrite
	 * same-key entries in the option map found under the sub-policy's spec.
	 */
	@SuppressWarnings("unchecked")
	private void updateSubpolicies(String id, List<?> swfSPs) {

		for (Object sp : swfSPs) {

			String name = (String) ((Map<String, Object>) sp).get("name");
			name = name + "(" + id + ")";
			((Map<String, Object>) sp).put("name", name);

			Map<String, Object> spec = (Map<String, Object>) ((Map<String, Object>) sp).get("spec");
			if (spec == null) {
				spec = new HashMap<String, Object>();
			}

			Map<String, Object> option = (Map<String, Object>) spec.get("option");
			if (option == null) {
				option = new HashMap<String, Object>();
			}

			for (Entry<String, Object> entry : policyOpt.entrySet()) {
				option.put(entry.getKey(), entry.getValue());
			}

			Map<String, Object> source = (Map<String, Object>) spec.get("source");
			if (source == null) {
				source = new HashMap<String, Object>();
			}

			String parentSubpolicyName = (String) source.get("name");
			// An empty or absent source name marks a sub-policy with no parent and is left
			// unchanged.
			if (parentSubpolicyName != null && !(parentSubpolicyName.isEmpty())) {
				parentSubpolicyName = parentSubpolicyName + "(" + id + ")";
				source.put("name", parentSubpolicyName);
			}
		}
	}

	/**
	 * Returns the rpo object stored at load; null for an unknown id or for a workflow without that
	 * option.
	 */
	public Object getRPOforStorageWorkflow(String swfID) {

		return swfTriggers.get(swfID);
	}

	/**
	 * Linear scan of the workflow list by id; null when no entry matches.
	 */
	public String getStorageWorkFlowName(String swfID) {

		for (Object swf : storageWorkflows) {
			String id = (String) ((Map<String, Object>) swf).get("id");
			if (id.equals(swfID)) {
				return (String) ((Map<String, Object>) swf).get("name");
			}
		}

		return null;
	}

	/**
	 * Reverse of getStorageWorkFlowName: the first workflow whose name equals swfName gives its
	 * id.
	 */
	public String getStorageWorkFlowID(String swfName) {

		for (Object swf : storageWorkflows) {
			String name = (String) ((Map<String, Object>) swf).get("name");
			if (name.equals(swfName)) {
				return (String) ((Map<String, Object>) swf).get("id");
			}
		}

		return null;
	}

	/**
	 * The href is rewritten to a localhost URL, then getURLfromHref swaps https for http before a
	 * GET with session headers, and the body is returned as a map. Conversion failures surface as
	 * URLCreationFailedException, HTTP errors as the rest template's exceptions.
	 */
	private Map<?, ?> getSubPoliciesForwf(Map<String, Object> swf) {

		try {
			String href = (String) swf.get("href");
			String localhostHref = HttpUtil.convertToLocalhostUrl(href).toString();
			HttpEntity<Object> request = HttpUtil.getHttpRequestWithHeaders(sessionId);
			return generateResponseBody(localhostHref, request);
		} catch (UrlConversionException e) {
			throw new URLCreationFailedException(e.getMessage());
		}
	}

	/**
	 * Only a syntax failure is translated here; the scheme change itself is done by HttpUtil.
	 */
	private static URI getURLfromHref(String href) {
		try {
			return new URI(HttpUtil.replaceHttpsWithHttp(href));
		} catch (URISyntaxException e) {
			throw new URLCreationFailedException(e.getMessage());
		}
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private static Map<?, ?> generateResponseBody(String href, HttpEntity<Object> request) {

		return (Map<?, ?>) generateResponse(href, request).getBody();
	}

	/**
	 * A new CustomRestTemplate is created per call; the body type is Object, so a JSON object
	 * arrives as a map that generateResponseBody casts.
	 */
	private static ResponseEntity<? extends Object> generateResponse(String href, HttpEntity<Object> request) {

		return new CustomRestTemplate().exchange(getURLfromHref(href), HttpMethod.GET, request, Object.class);
	}

	/**
	 * Builds a fresh list from the per-workflow lists; its order follows the HashMap, unlike
	 * getSubPoliciesList, which keeps workflow order.
	 */
	public List<?> getSubpolicies() {

		List<Object> sps = new ArrayList<Object>();
		for (Entry<String, List<?>> entry : swfSubPolicies.entrySet()) {
			sps.addAll(entry.getValue());
		}
		return sps;
	}

	/**
	 * Returns the grouped map itself, so a caller's changes show up in this helper.
	 */
	public Map<String, List<?>> getSubpoliciesGrouped() {
		return triggerSubPolicies;
	}

	/**
	 * Returns the raw workflow map for an id, or null.
	 */
	Object getStoreWorkflow(String wid) {

		for (Object swf : storageWorkflows) {
			String id = (String) ((Map<String, Object>) swf).get("id");
			if (id.equals(wid)) {
				return swf;
			}
		}
		return null;
	}
	
	/**
	 * Groups workflows by the workflow that starts them. A workflow whose trigger names another
	 * workflow joins that workflow's set, keyed by the last path segment of the reference; the
	 * others key their own set. Example: A has no reference and B's trigger.storageworkflow ends
	 * in "/A"; A gives {A}, then B adds A and B, leaving A -> {A, B}, so triggerSubPolicies[A]
	 * holds the sub-policies of A and B in HashSet order. Runs once, while triggerMap is empty.
	 */
	@SuppressWarnings("unchecked")
	void createTriggerMapForStorageWorkFlows(){
		if (triggerMap.size() == 0) {
			for (Object swf : storageWorkflows) {
				Object trigger = ((Map<String, Object>) swf).get("trigger");
				String swfID = (String) ((Map<String, Object>) trigger).get("storageworkflow");
				String id = (String) ((Map<String, Object>) swf).get("id");
				if (swfSubPolicies.get(id) == null)
					continue;

				if (swfID != null && !(swfID.isEmpty())) {

					// Reduces a reference such as ".../storageworkflow/A" to "A"; a value without
					// a slash is kept whole, since lastIndexOf gives -1.
					swfID = swfID.substring(swfID.lastIndexOf("/") + 1);
					Set<String> ids = triggerMap.get(swfID);
					if (ids == null) {
						ids = new HashSet<String>();
					}
					// The referenced workflow is added too, so its own sub-policies are included
					// even when it comes later in the list.
					ids.add(swfID);
					ids.add(id);
					triggerMap.put(swfID, ids);
				} else {
					Set<String> ids = triggerMap.get(id);
					if (ids == null) {
						ids = new HashSet<String>();
					}
					ids.add(id);
					triggerMap.put(id, ids);
				}
			}

			// Runs after all sets are complete so each group gathers every member.
			for (Entry<String, Set<String>> entry : triggerMap.entrySet()) {
				List<Object> sPs = new ArrayList<Object>();
				for (String spEntry : entry.getValue()) {
					sPs.addAll(swfSubPolicies.get(spEntry));
				}
				triggerSubPolicies.put(entry.getKey(), sPs);
			}
		}		
	}

	/**
	 * Null for an id that is not a root in triggerMap.
	 */
	public List<?> getAssociatedSubPoliciesForTrigger(String swfID) {
		return triggerSubPolicies.get(swfID);
	}

	/**
	 * Keeps only grouped sub-policies whose spec.source.primarysource is true; absent or false is
	 * excluded, and an unknown id gives an empty list.
	 */
	public List<Object> getRootSubPoliciesForTrigger(String swfID) {		
		List<Object> sps = new ArrayList<Object>();
		List<?> tsps = triggerSubPolicies.get(swfID);
		if (tsps != null) {
			for (Object tsp : tsps) {
				Map<String, Object> spec = (Map<String, Object>) ((Map<String, Object>) tsp).get("spec");
				Map<String, Object> source = (Map<String, Object>) spec.get("source");
				Boolean primary = (Boolean) source.get("primarysource");
				if (primary != null && primary)
					sps.add(tsp);
			}
		}
		return sps;
	}

	/**
	 * Reads trigger.activateDate of the matching workflow, accepting a Long or a numeric string;
	 * an empty string or an absent value gives null. Example: "1500" gives 1500L. A non-numeric
	 * string throws NumberFormatException.
	 */
	public Long getSWFActivationDate(String swfId) {

		for (Object swf : storageWorkflows) {
			String id = (String) ((Map<String, Object>) swf).get("id");
			if (id.equals(swfId)) {
				Object trigger = ((Map<String, Object>) swf).get("trigger");
				Object actDate = ((Map<String, Object>) trigger).get("activateDate");
				if (actDate != null) {
					if (actDate instanceof String) {
						if (((String) actDate).isEmpty()) 
							return null;
						return Long.parseLong((String) actDate);
					} else {
						return (Long) actDate;
					}												
				}
			}
		}

		return null;
	}

	/**
	 * Returns the map built at load, not a copy.
	 */
	public Map<String, Set<String>> getTriggerStorageWorkflowMap() {
		return triggerMap;
	}

	/**
	 * Names each root workflow from triggerMap, that is each workflow that starts a group;
	 * workflows grouped under another are not listed.
	 */
	@SuppressWarnings("unchecked")
	public Map<String, String> getEligibleSWFs() {
		Map<String, String> wnameMap = new HashMap<String, String>();
		Set<String> wfsIds = triggerMap.keySet();

		for (String wfid : wfsIds) {
			Object swf = getStoreWorkflow(wfid);
			wnameMap.put(wfid, (String) ((Map<String, Object>) swf).get("name"));
		}

		return wnameMap;
	}

	/**
	 * Id to name for all workflows in spec order, kept by the LinkedHashMap; a repeated id keeps
	 * its first position with the later name.
	 */
	@SuppressWarnings("unchecked")
	public Map<String, String> getStorageWorkFlows() {

		Map<String, String> sp = new LinkedHashMap<String, String>();
		for (Object swf : storageWorkflows) {
			String id = (String) ((Map<String, Object>) swf).get("id");
			String name = (String) ((Map<String, Object>) swf).get("name");
			sp.put(id, name);
		}
		return sp;
	}

	/**
	 * Returns the flat list itself, in workflow order.
	 */
	public List<Object> getSubPoliciesList() {
		return subPolicies;
	}
	
	/**
	 * Name to type for every sub-policy in load order; each entry is read through a new
	 * LifeCycleSubPolicyHelper, as in the lookups that follow.
	 */
	@SuppressWarnings("unchecked")
	public Map<String, String> getSubPolicies() {

		Map<String, String> sp = new LinkedHashMap<String, String>();
		for (Object subPolicyObject : subPolicies) {
			LifeCycleSubPolicyHelper helper = new LifeCycleSubPolicyHelper((Map<String, Object>) subPolicyObject,
					messageSource);
			sp.put(helper.getName(), helper.getType());
		}
		return sp;
	}

	/**
	 * Label to type; sub-policies that share a label collapse into the last one read.
	 */
	@SuppressWarnings("unchecked")
	public Map<String, String> getSubPolicyLabels() {

		Map<String, String> sp = new HashMap<String, String>();
		for (Object subPolicyObject : subPolicies) {
			LifeCycleSubPolicyHelper helper = new LifeCycleSubPolicyHelper((Map<String, Object>) subPolicyObject,
					messageSource);
			sp.put(helper.getLabel(), helper.getType());
		}
		return sp;
	}

	/**
	 * True as soon as one sub-policy reports a schedule; false for an empty list.
	 */
	@SuppressWarnings("unchecked")
	public boolean hasSchedule() {

		boolean hasSched = false;
		for (Object subPolicyObject : subPolicies) {
			LifeCycleSubPolicyHelper sp = new LifeCycleSubPolicyHelper((Map<String, Object>) subPolicyObject,
					messageSource);
			if (sp.hasSchedule()) {
				hasSched = true;
				break;
			}
		}

		return hasSched;
	}


	/**
	 * Expects the suffixed name, such as "Daily(w1)"; the parent name is what
	 * LifeCycleSubPolicyHelper reports for the first match.
	 */
	@SuppressWarnings("unchecked")
	public String getParentSubPolicyName(String subPolicyName) {
		for (Object subPolicyObject : subPolicies) {
			LifeCycleSubPolicyHelper sp = new LifeCycleSubPolicyHelper((Map<String, Object>) subPolicyObject,
					messageSource);
			if (sp.getName().equals(subPolicyName)) {
				return sp.getParentPolicyName();
			}
		}
		return null;
	}

	/**
	 * Two scans: first the parent name, then the type of the sub-policy with that name; null when
	 * either step finds nothing.
	 */
	@SuppressWarnings("unchecked")
	public String getParentSubPolicyType(String subPolicyName) {
		String parent = getParentSubPolicyName(subPolicyName);

		for (Object subPolicyObject : subPolicies) {
			LifeCycleSubPolicyHelper sp = new LifeCycleSubPolicyHelper((Map<String, Object>) subPolicyObject,
					messageSource);
			if (sp.getName().equals(parent)) {
				return sp.getType();
			}
		}

		return null;
	}

	/**
	 * Returns the stored map itself, so edits change the loaded definition.
	 */
	@SuppressWarnings("unchecked")
	public Map<String, Object> getSubPolicyByName(String name) {

		for (Object subPolicyObject : subPolicies) {
			LifeCycleSubPolicyHelper sp = new LifeCycleSubPolicyHelper((Map<String, Object>) subPolicyObject, messageSource);
			if (sp.getName().equals(name)) {
				return (Map<String, Object>) subPolicyObject;
			}
		}
		return null;
	}

	/**
	 * Matches on the id reported by LifeCycleSubPolicyHelper rather than on the name.
	 */
	@SuppressWarnings("unchecked")
	public Map<String, Object> getSubPolicyById(String id) {

		for (Object subPolicyObject : subPolicies) {
			LifeCycleSubPolicyHelper sp = new LifeCycleSubPolicyHelper((Map<String, Object>) subPolicyObject,
					messageSource);
			if (sp.getSubPolicyId().equals(id)) {
				return (Map<String, Object>) subPolicyObject;
			}
		}
		return null;
	}

	
	@SuppressWarnings("unchecked")
	public Object getSubPolicySchedule(String name) {
		for (Object subPolicyObject : subPolicies) {
			LifeCycleSubPolicyHelper sp = new LifeCycleSubPolicyHelper((Map<String, Object>) subPolicyObject,
					messageSource);
			if (sp.getName().equals(name)) {
				return sp.getSchedule();
			}
		}

		return null;
	}
	
	/**
	 * Returns LifeCycleSubPolicyHelper's getSubpolicyName for the first sub-policy whose getName
	 * equals name.
	 */
	@SuppressWarnings("unchecked")
	public String getSubPolicyName2(String name) {
		for (Object subPolicyObject : subPolicies) {
			LifeCycleSubPolicyHelper sp = new LifeCycleSubPolicyHelper((Map<String, Object>) subPolicyObject,
					messageSource);
			if (sp.getName().equals(name)) {
				return sp.getSubpolicyName();
			}
		}

		return null;
	}

	@SuppressWarnings("unchecked")
	public String getSubPolicyType(String subPolicyName) {

		for (Object subPolicyObject : subPolicies) {
			LifeCycleSubPolicyHelper sp = new LifeCycleSubPolicyHelper((Map<String, Object>) subPolicyObject,
					messageSource);
			if (sp.getName().equals(subPolicyName)) {
				return sp.getType();
			}
		}

		return null;
	}

	/**
	 * Copy source as reported by the helper for the first name match; null when none matches.
	 */
	@SuppressWarnings("unchecked")
	public String getSubPolicySource(String subPolicyName) {

		for (Object subPolicyObject : subPolicies) {
			LifeCycleSubPolicyHelper sp = new LifeCycleSubPolicyHelper((Map<String, Object>) subPolicyObject,
					messageSource);
			if (sp.getName().equals(subPolicyName)) {
				return sp.getCopySource();
			}
		}

		return null;
	}
	

	@SuppressWarnings("unchecked")
	public String getSubPolicySubType(String subPolicyName) {
		for (Object subPolicyObject : subPolicies) {
			LifeCycleSubPolicyHelper sp = new LifeCycleSubPolicyHelper((Map<String, Object>) subPolicyObject, messageSource);
			if (sp.getName().equals(subPolicyName)) {
				return sp.getSubType();
			}
		}

		return null;
	}

	@SuppressWarnings("unchecked")
	public String getSubPolicyId(String subPolicyName) {

		for (Object subPolicyObject : subPolicies) {
			LifeCycleSubPolicyHelper sp = new LifeCycleSubPolicyHelper((Map<String, Object>) subPolicyObject,
					messageSource);
			if (sp.getName().equals(subPolicyName)) {
				return sp.getSubPolicyId();
			}
		}

		return null;
	}
	
	/**
	 * Builds a trigger definition only when the workflow has an rpo map and a positive activation
	 * date; otherwise returns null. The rpo map itself receives activateDate, so repeated calls
	 * rewrite the same stored object. For job "J1" and workflow "W2" the result is {properties:
	 * rpo, type: "schedule", name: "J1__W2", category: INTERNAL}; getTriggerId and createTrigger
	 * look for that name, and getJobTriggers keeps that category.
	 */
	@SuppressWarnings({"unchecked"})
	public Object getSchedule(String swfID, String jobId) {
		
		Object properties = getRPOforStorageWorkflow(swfID);
		
		if (properties != null) {
			Long actDate = getSWFActivationDate(swfID);
			if (actDate != null && actDate > 0) {
				((Map<String, Object>)properties).put("activateDate", actDate);
				JSONObject schedule = new JSONObject();
				schedule.put("properties", properties);
				schedule.put("type", "schedule");
				((Map<String, Object>)schedule).put("name", generateScheduleName(swfID, jobId));
				((Map<String, Object>)schedule).put("category", XSBCategory.INTERNAL.name());
				return schedule;
			}
		}

		return null;

	}

	private String getendeavourURL() {
		try {
			URL url1 = new URL(jobInfo.getPlatformURL());
			URL url2 = new URL(url1.getProtocol(), url1.getHost(), url1.getPort(), "");

			return url2.toString();
		} catch (MalformedURLException mue) {
			String message = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.ERROR_URL_CREATION);
			throw new URLCreationFailedException(message, mue);
		}
	}

	/**
	 * An empty id gives the collection URL ".../api/endeavour/trigger/", used to list and to
	 * create triggers.
	 */
	private URI getTriggerControllerURL(String triggerId) {
		try {
			String uri = new StringBuilder().append(getendeavourURL()).append("/api/endeavour/trigger")
					.append("/").append(triggerId).toString();
			return new URI(HttpUtil.replaceHttpsWithHttp(uri));
		} catch (URISyntaxException e) {
			throw new URLCreationFailedException(e.getMessage());
		}
	}

	/**
	 * Gives ".../api/endeavour/job/{jobId}/trigger/{triggerId}"; an empty triggerId lists the
	 * job's triggers.
	 */
	private URI getJobControllerTriggerURL(String triggerId, String jobId) {
		try {
			String uri = new StringBuilder().append(getendeavourURL()).append("/api/endeavour/job").append("/")
					.append(jobId).append(JM_TRIGGER_STR).append(triggerId).toString();
			return new URI(HttpUtil.replaceHttpsWithHttp(uri));
		} catch (URISyntaxException e) {
			throw new URLCreationFailedException(e.getMessage());
		}
	}

	/**
	 * Job resource URL, read by getLastRunJobInfo.
	 */
	private URI getJobControllerURL(String jobId) {
		try {
			String uri = new StringBuilder().append(getendeavourURL()).append("/api/endeavour/job").append("/")
					.append(jobId).toString();
			return new URI(HttpUtil.replaceHttpsWithHttp(uri));
		} catch (URISyntaxException e) {
			throw new URLCreationFailedException(e.getMessage());
		}
	}
	
	/**
	 * Lists every trigger the controller returns, not only this job's, using the job session.
	 */
	private List<?> getTriggersFromController() {
		HttpEntity<Object> request = HttpUtil.getHttpRequestWithHeaders(jobInfo.getSessionId());
		ResponseEntity<? extends Object> responseEntity = new CustomRestTemplate().exchange(
				getTriggerControllerURL(""), HttpMethod.GET, request, Map.class);
		
		Map response = (Map) responseEntity.getBody();
		return (List<?>) response.get(TRIGGERS);
	}

	/**
	 * Returns only the job's triggers whose category is INTERNAL, the category getSchedule
	 * assigns; triggers without a category are dropped. The response is expected to contain a
	 * triggers list.
	 */
	public List<?> getJobTriggers(String jobId) {
		URI jobTriggerURI = getJobControllerTriggerURL("", jobId);
		HttpEntity<Object> request = HttpUtil.getHttpRequestWithHeaders(jobInfo.getSessionId());
		ResponseEntity<? extends Object> responseEntity = new CustomRestTemplate().exchange(
				jobTriggerURI, HttpMethod.GET, request, Object.class);
		
		Map response = (Map) responseEntity.getBody();
		List<?> triggers = (List<?>) response.get(TRIGGERS);
		List<Object> internalTriggers = new ArrayList<Object>();

		for (Object trigger : triggers) {
			String category = (String) ((Map<String, Object>) trigger).get("category");
			if (category != null) {
				if (category.equals(XSBCategory.INTERNAL.name())) {
					internalTriggers.add(trigger);
				}
			}
		}

		return internalTriggers;
	}

	/**
	 * Fetches the job's internal triggers again on each call and returns the one with this id, or
	 * null.
	 */
	public Object getJobTriggerInfo(String triggerId, String jobId) {

		List<?> triggers = getJobTriggers(jobId);
		for (Object trigger : triggers) {
			String id = (String) ((Map<String, Object>) trigger).get("id");
			if (id.equals(triggerId)) {
				return trigger;
			}
		}
		return null;
	}

	/**
	 * Name to id over all triggers; with duplicate names the last one read wins.
	 */
	private Map<String, String> getTriggers() {
		List<?> triggers = getTriggersFromController();
		Map<String, String> maptriggers = new HashMap<String, String>();
		for (Object trigger : triggers) {
			String name = (String) ((Map<String, Object>) trigger).get("name");
			String id = (String) ((Map<String, Object>) trigger).get("id");
			maptriggers.put(name, id);
		}

		return maptriggers;
	}

	/**
	 * Looks up the trigger named "jobId__name" as built by generateScheduleName; null when absent.
	 */
	public String getTriggerId(String subPolicyName, String jobId) {
		Map<String, String> triggers = getTriggers();
		if (triggers.containsKey(generateScheduleName(subPolicyName, jobId))) {
			return triggers.get(generateScheduleName(subPolicyName, jobId));
		}

		return null;
	}

	/**
	 * Needs a non-null schedule from getSchedule, so callers check that first, as
	 * createAndAssociateTriggerWithJob does. An existing trigger with the schedule's name is
	 * reused, so repeated calls return the same id instead of posting again. Otherwise the
	 * schedule is posted and the new id is read from the response body. A 404 becomes
	 * RestClientResourceNotFoundException and other client errors RestClientPostException carrying
	 * the target URL; other failures propagate unchanged.
	 */
	public String createTrigger(String subPolicyName, String jobId) {
		Object schedule = getSchedule(subPolicyName, jobId);
		Map<String, String> triggers = getTriggers();
		String triggerName = (String) ((Map<String, Object>) schedule).get("name");
		if (triggers.containsKey(triggerName)) {
			System.out.println("Trigger already exists :" + triggerName);
			return triggers.get(triggerName);
		}

		HttpEntity<Object> entity = HttpUtil.getHttpRequestWithHeaders(schedule, jobInfo.getSessionId());
		URI targetURI = getTriggerControllerURL("");
		try {
			ResponseEntity<? extends Object> responseEntity = new CustomRestTemplate().postForEntity(
					targetURI, entity, schedule.getClass());
			
			Map<?, ?> responseBody = (Map<?, ?>) responseEntity.getBody();
			return (String) responseBody.get("id");
		} catch (HttpClientErrorException e) {
			if (e.getStatusCode() == HttpStatus.NOT_FOUND) {
				throw new RestClientResourceNotFoundException(e.getMessage());
			} else {
				throw new RestClientPostException(e.getMessage(), e, targetURI.toString());
			}
		}
	}

	/**
	 * Posts the metadata to the job's trigger URL; errors propagate from the rest template.
	 */
	private void createJobTriggerAssociation(URI jobAssocLink, Object metadata) {
		HttpEntity<Object> entity = HttpUtil.getHttpRequestWithHeaders(metadata, jobInfo.getSessionId());
		new CustomRestTemplate().postForEntity(jobAssocLink, entity, metadata.getClass());
	}

	/**
	 * Trigger names join the job and the workflow with a double underscore; job "J1" and workflow
	 * "W2" give "J1__W2", one name per pair.
	 */
	String generateScheduleName(String wfID, String jobId) {
		return jobId + "__" + wfID;
	}

	/**
	 * Does nothing for a workflow without a schedule. Otherwise the trigger is created or reused,
	 * then linked to the job with the workflow id and name as payload; creation has to come first
	 * because the link URL contains the trigger id.
	 */
	@SuppressWarnings("unchecked")
	public void createAndAssociateTriggerWithJob(String wfID, String jobId) {

		Object sched = getSchedule(wfID, jobId);
		if (sched != null) {
			String triggerId = createTrigger(wfID, jobId);
			URI jobTriggerURI = getJobControllerTriggerURL(triggerId, jobId);

			JSONObject policyData = new JSONObject();
			policyData.put("storageworkflowid", wfID);
			policyData.put("storageworkflowname", getStorageWorkFlowName(wfID));

			createJobTriggerAssociation(jobTriggerURI, policyData);
		}
	}

	/**
	 * Remove a trigger based on its targeturi
	 * 
	 * @param jobAssocLink
	 */
	private void removeTrigger(URI jobAssocLink, String adminSessionId) {
		// A given admin session takes precedence over the job's session.
		HttpEntity<Object> entity = HttpUtil
				.getHttpRequestWithHeaders(adminSessionId != null ? adminSessionId : jobInfo.getSessionId());
		new CustomRestTemplate().exchange(jobAssocLink, HttpMethod.DELETE, entity, Object.class);
	}

	/**
	 * Remove a trigger based on its id
	 * 
	 * @param triggerId
	 * @param adminSessionId
	 */
	public void removeTrigger(String triggerId, String adminSessionId) {
		removeTrigger(getTriggerControllerURL(triggerId), adminSessionId);
	}

	/**
	 * Disassociate the job's internal triggers from the job and remove them
	 * 
	 * @param jobId
	 */
	public void removeAndDisAssociateTriggerFromJob(String jobId, String adminSessionId) {
		// Only INTERNAL triggers are listed, so triggers of other categories on the job stay
		// untouched.
		List<?> jobTriggers = getJobTriggers(jobId);
		if (jobTriggers != null) {
			for (Object trigger : jobTriggers) {
				String triggerId = (String) ((Map<String, Object>) trigger).get("id");
				// remove the trigger from job as well as the trigger
				removeTrigger(getJobControllerTriggerURL(triggerId, jobId), adminSessionId);
				// The job association is deleted before the trigger itself.
				removeTrigger(triggerId, adminSessionId);
			}
		}
	}

	/**
	 * Returns the spec's "source" entry as a list; the spec must be non-null here.
	 */
	@SuppressWarnings("unchecked")
	public List<Object> getSourceSelections() {
		return (List<Object>) spec.get("source");
	}

	/**
	 * Reads the "lastrun" entry of the job resource; null when the job has none.
	 */
	@SuppressWarnings("unchecked")
	public Object getLastRunJobInfo(String jobId) {
		URI jobTriggerURI = getJobControllerURL(jobId);
		HttpEntity<Object> request = HttpUtil.getHttpRequestWithHeaders(jobInfo.getSessionId());
		ResponseEntity<? extends Object> responseEntity = new CustomRestTemplate().exchange(
				jobTriggerURI, HttpMethod.GET, request, Object.class);
		
		Map response = (Map) responseEntity.getBody();
		return response.get(LASTRUN);
	}

	/**
	 * True when the job already has an internal trigger, or when no sub-policy has a schedule and
	 * so nothing needs programming; false only for scheduled sub-policies with no internal trigger
	 * yet. Queries the job's triggers over REST on each call.
	 */
	@SuppressWarnings("unchecked")
	public boolean isJobProgrammedEarlier(String jobId) {
		List<?> jobTriggers = getJobTriggers(jobId);
		if (jobTriggers.size() > 0) {
			return true;
		}

		if (!hasSchedule()) {
			return true;
		}

		return false;
	}

	/**
	 * Option map of the first sub-policy with this name, as the helper reads it; null if none
	 * matches.
	 */
	@SuppressWarnings("unchecked")
	public Map<String, Object> getOptions(String subPolicyName) {
		for (Object subPolicyObject : subPolicies) {
			LifeCycleSubPolicyHelper sp = new LifeCycleSubPolicyHelper((Map<String, Object>) subPolicyObject,
					messageSource);
			if (sp.getName().equals(subPolicyName)) {
				return (Map<String, Object>) sp.getOptions();
			}
		}

		return null;
	}

	@SuppressWarnings("unchecked")
	public Map<String, Object> getSubPolicyObject(String subPolicyName) {

		for (Object subPolicyObject : subPolicies) {
			LifeCycleSubPolicyHelper sp = new LifeCycleSubPolicyHelper((Map<String, Object>) subPolicyObject,
					messageSource);
			if (sp.getName().equals(subPolicyName)) {
				return (Map<String, Object>) subPolicyObject;
			}
		}
		return null;
	}

	/**
	 * A single option of the first matching sub-policy; getNotification and
	 * isIncrementalFlashCopyEnabled build on it.
	 */
	@SuppressWarnings("unchecked")
	public Object getOption(String subPolicyName, String optionName) {
		for (Object subPolicyObject : subPolicies) {
			LifeCycleSubPolicyHelper sp = new LifeCycleSubPolicyHelper((Map<String, Object>) subPolicyObject,
					messageSource);
			if (sp.getName().equals(subPolicyName)) {
				return sp.getOption(optionName);
			}
		}

		return null;
	}

	/**
	 * Overload of getSourceSelections(): this one returns one sub-policy's source map instead of
	 * the policy's source list.
	 */
	@SuppressWarnings("unchecked")
	public Map<String, Object> getSourceSelections(String subPolicyName) {
		for (Object subPolicyObject : subPolicies) {
			LifeCycleSubPolicyHelper sp = new LifeCycleSubPolicyHelper((Map<String, Object>) subPolicyObject,
					messageSource);
			if (sp.getName().equals(subPolicyName)) {
				return (Map<String, Object>) sp.getSource();
			}
		}
		return null;
	}

	@SuppressWarnings("unchecked")
	public List<Object> getNotification(String subPolicyName) {
		return (List<Object>) getOption(subPolicyName, "notification");
	}

	/**
	 * Names of sub-policies typed "SNAPSHOT"; getVmCopyPolicies does the same for "VMCOPY".
	 */
	@SuppressWarnings("unchecked")
	public List<String> getSnapshotPolicies() {

		List<String> snapshotPolicies = new ArrayList<String>();

		for (Object subPolicyObject : subPolicies) {
			LifeCycleSubPolicyHelper sp = new LifeCycleSubPolicyHelper((Map<String, Object>) subPolicyObject,
					messageSource);
			if (sp.getType().equals("SNAPSHOT")) {
				snapshotPolicies.add(sp.getName());
			}
		}

		return snapshotPolicies;
	}

	@SuppressWarnings("unchecked")
	public List<String> getVmCopyPolicies() {

		List<String> snapshotPolicies = new ArrayList<String>();

		for (Object subPolicyObject : subPolicies) {
			LifeCycleSubPolicyHelper sp = new LifeCycleSubPolicyHelper((Map<String, Object>) subPolicyObject,
					messageSource);
			if (sp.getType().equals("VMCOPY")) {
				snapshotPolicies.add(sp.getName());
			}
		}

		return snapshotPolicies;
	}

	/**
	 * Direct children only: sub-policies whose source name equals subPolicyName, mapped to their
	 * types. Both sides carry the workflow suffix after load, so "Daily(w1)" finds "Hourly(w1)"
	 * only within w1.
	 */
	@SuppressWarnings("unchecked")
	public Map<String, String> getChildren(String subPolicyName) {

		Map<String, String> children = new HashMap<String, String>();

		for (Object subPolicyObject : subPolicies) {
			LifeCycleSubPolicyHelper sp = new LifeCycleSubPolicyHelper((Map<String, Object>) subPolicyObject,
					messageSource);
			Map<String, Object> src = (Map<String, Object>) sp.getSource();
			String pName = (String) src.get("name");
			if (pName != null && pName.equals(subPolicyName)) {
				children.put(sp.getName(), sp.getType());
			}
		}

		return children;
	}

	/**
	 * The fcdestination list of a sub-policy with this name whose destination is present; null
	 * otherwise. The next four methods read incrfcdestination, target, option and resource in the
	 * same way.
	 */
	@SuppressWarnings("unchecked")
	public List<Object> getFlashCopyDestination(String subPolicyName) {

		for (Object subPolicyObject : subPolicies) {
			LifeCycleSubPolicyHelper sp = new LifeCycleSubPolicyHelper((Map<String, Object>) subPolicyObject,
					messageSource);
			if (sp.getName().equals(subPolicyName)) {
				Map<String, Object> destination = sp.getDestination();
				if (destination != null)
					return (List<Object>) destination.get("fcdestination");
			}
		}

		return null;
	}

	@SuppressWarnings("unchecked")
	public List<Object> getIncrementalFlashCopyDestination(String subPolicyName) {

		for (Object subPolicyObject : subPolicies) {
			LifeCycleSubPolicyHelper sp = new LifeCycleSubPolicyHelper((Map<String, Object>) subPolicyObject,
					messageSource);
			if (sp.getName().equals(subPolicyName)) {
				Map<String, Object> destination = sp.getDestination();
				if (destination != null)
					return (List<Object>) destination.get("incrfcdestination");
			}
		}

		return null;
	}

	/**
	 * An absent option reads as false; a present value must be a Boolean.
	 */
	public boolean isIncrementalFlashCopyEnabled(String subPolicyName) {

		Object obj =  getOption(subPolicyName, "enableincrflashcopy");
		if (obj == null) {
			return new Boolean(false);
		} else {
			return (Boolean) obj;
		}
	}

	@SuppressWarnings("unchecked")
	public Map<String, Object> getDestinationTarget(String subPolicyName) {
		for (Object subPolicyObject : subPolicies) {
			LifeCycleSubPolicyHelper sp = new LifeCycleSubPolicyHelper((Map<String, Object>) subPolicyObject,
					messageSource);
			if (sp.getName().equals(subPolicyName)) {
				Map<String, Object> destination = sp.getDestination();
				if (destination != null)
					return (Map<String, Object>) destination.get("target");
			}
		}

		return null;
	}

	@SuppressWarnings("unchecked")
	public Map<String, Object> getDestinationOptions(String subPolicyName) {

		for (Object subPolicyObject : subPolicies) {
			LifeCycleSubPolicyHelper sp = new LifeCycleSubPolicyHelper((Map<String, Object>) subPolicyObject,
					messageSource);
			if (sp.getName().equals(subPolicyName)) {
				Map<String, Object> destination = sp.getDestination();
				if (destination != null)
					return (Map<String, Object>) destination.get("option");
			}
		}

		return null;
	}

	@SuppressWarnings("unchecked")
	public List<Object> getDestinationResources(String subPolicyName) {

		for (Object subPolicyObject : subPolicies) {
			LifeCycleSubPolicyHelper sp = new LifeCycleSubPolicyHelper((Map<String, Object>) subPolicyObject,
					messageSource);
			if (sp.getName().equals(subPolicyName)) {
				Map<String, Object> destination = sp.getDestination();
				if (destination != null)
					return (List<Object>) destination.get("resource");
			}
		}

		return null;
	}

	/**
	 * Returns true whenever a sub-policy with this name exists and false otherwise; no option is
	 * consulted.
	 */
	@SuppressWarnings("unchecked")
	public boolean isRunAfterParent(String subPolicyName) {

		for (Object subPolicyObject : subPolicies) {
			LifeCycleSubPolicyHelper sp = new LifeCycleSubPolicyHelper((Map<String, Object>) subPolicyObject,
					messageSource);
			if (sp.getName().equals(subPolicyName)) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Label of the first sub-policy with this name, null if none; the statistics show it in place
	 * of the name.
	 */
	@SuppressWarnings("unchecked")
	public String getSubPolicyLabel(String subPolicyName) {

		for (Object subPolicyObject : subPolicies) {
			LifeCycleSubPolicyHelper sp = new LifeCycleSubPolicyHelper((Map<String, Object>) subPolicyObject,
					messageSource);
			if (sp.getName().equals(subPolicyName)) {
				return sp.getLabel();
			}
		}
		return null;
	}

	/**
	 * Reverse of getSubPolicyLabel, scanning in load order. When a sub-policy without a label is
	 * reached before any match, the label is returned unchanged as the name; the result is null
	 * only when every sub-policy has a label and none matches.
	 */
	@SuppressWarnings("unchecked")
	public String getSubPolicyName(String label) {
		for (Object subPolicyObject : subPolicies) {
			LifeCycleSubPolicyHelper sp = new LifeCycleSubPolicyHelper((Map<String, Object>) subPolicyObject,
					messageSource);
			if (sp.getLabel() != null) {
				if (sp.getLabel().equals(label))
					return sp.getName();
			} else {
				return label;
			}
		}

		return null;
	}

	/**
	 * This gets subpolicy statistics for the given subpolicy and ProtectionTaskInfo.
	 *
	 * @param subPolicyName  the subpolicy name
	 * @param tasks  the protection tasks of the subpolicy
	 *
	 * @return SubpolicyStatistics
	 **/
	@SuppressWarnings("unchecked")
	private SubPolicyStatistics getSubPolicyStats(String subPolicyName, List<ProtectionTaskInfo> tasks) {
		// Needs a non-empty task list: type, subtype and parent name come from the first task.
		SubPolicyStatistics sp = new SubPolicyStatistics();
		sp.setName(subPolicyName);

		// The label, when present, replaces the shown name.
		String subPolicyLabel = getSubPolicyLabel(subPolicyName);
		if (subPolicyLabel != null) {
			sp.setName(subPolicyLabel);
		}

		sp.setType(tasks.get(0).getSubPolicyType());
		sp.setSubType(tasks.get(0).getSubPolicySubType());
		SubPolicyStatistics.Source source = new SubPolicyStatistics.Source();
		source.setName(tasks.get(0).getParentSubPolicyName());
		if (source.getName() != null) {
			String parentSubPolicyLabel = getSubPolicyLabel(source.getName());
			if (parentSubPolicyLabel != null) {
				source.setName(parentSubPolicyLabel);
			}
		}

		// No parent name marks the root sub-policy of the chain.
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
		// Set when any task with a status lacks a last successful run time.
		boolean noLastsuccess = false;

		// Tasks without a policy status are skipped entirely, so they count as neither success nor
		// failure, which steers the result toward PARTIAL. PARTIAL and STOPPED statuses are
		// recognised but not counted.
		for (ProtectionTaskInfo tI : tasks) {
			if (tI.getPolicyStatus() != null) {
				if (tI.getPolicyStatus().getCurrentStatus().equals(XSBStatus.COMPLETED.name()))
					success++;
				else if (tI.getPolicyStatus().getCurrentStatus().equals(XSBStatus.FAILED.name()))
					failed++;
				else if (tI.getPolicyStatus().getCurrentStatus().equals(XSBStatus.PARTIAL.name())
						|| tI.getPolicyStatus().getCurrentStatus().equals(XSBStatus.STOPPED.name())
						|| tI.getPolicyStatus().getCurrentStatus().equals(XSBStatus.RUNNING.name())) {
					if (tI.getPolicyStatus().getCurrentStatus().equals(XSBStatus.RUNNING.name()))
						running++;
				}

				if (tI.getPolicyStatus().getLastSuccessfulRunTime() != null) {
					lastSuccessFulRunTime.add(tI.getPolicyStatus().getLastSuccessfulRunTime());
				} else {
					noLastsuccess = true;
				}

				// Keeps the latest last run time across tasks; zero means none was seen.
				if (tI.getPolicyStatus().getLastRunTime() != null && tI.getPolicyStatus().getLastRunTime() > lastRunTime)
					lastRunTime = tI.getPolicyStatus().getLastRunTime();

				// Error messages are joined with "|", for example "e1|e2".
				if (tI.getPolicyStatus().getLastErrorMessage() != null
						&& tI.getPolicyStatus().getLastErrorMessage().length() > 0) {
					if (lastErrorMessage.length() > 0) {
						lastErrorMessage.append("|");
					}
					lastErrorMessage.append(tI.getPolicyStatus().getLastErrorMessage());
				}

				// SNAPSHOT sums the protected volume counts of all tasks; other types count
				// distinct source volumes within each task and add those counts across tasks.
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

		if (lastRunTime > 0) {
			policyStatus.setLastRunTime(lastRunTime);
		}

		// If any task lacked a success time, none is reported; otherwise the times are sorted
		// ascending.
		if (lastSuccessFulRunTime.size() > 0) {
			if (noLastsuccess) {
				lastSuccessFulRunTime.clear();
			} else {
				Collections.sort(lastSuccessFulRunTime);
			}
		}

		// Precedence: any RUNNING task wins; then all COMPLETED gives COMPLETED with the latest
		// success time; all FAILED gives FAILED, and anything else PARTIAL, both with the earliest
		// success time. Example: statuses COMPLETED, COMPLETED, FAILED with success times 300,
		// 100, 200 give success 2 and failed 1, so PARTIAL with 100.
		if (running > 0) {
			policyStatus.setCurrentStatus(XSBStatus.RUNNING.name());
		} else if (tasks.size() == success) {
			policyStatus.setCurrentStatus(XSBStatus.COMPLETED.name());
			if (lastSuccessFulRunTime.size() > 0)
				policyStatus.setLastSuccessfulRunTime(lastSuccessFulRunTime.get(lastSuccessFulRunTime.size() - 1));
		} else if (tasks.size() == failed) {
			policyStatus.setCurrentStatus(XSBStatus.FAILED.name());
			if (lastSuccessFulRunTime.size() > 0)
				policyStatus.setLastSuccessfulRunTime(lastSuccessFulRunTime.get(0));
		} else {
			policyStatus.setCurrentStatus(XSBStatus.PARTIAL.name());
			if (lastSuccessFulRunTime.size() > 0)
				policyStatus.setLastSuccessfulRunTime(lastSuccessFulRunTime.get(0));
		}

		// An empty string rather than null when no task reported an error.
		if (lastErrorMessage.length() > 0) {
			policyStatus.setLastErrorMessage(lastErrorMessage.toString());
		} else {
			policyStatus.setLastErrorMessage("");
		}

		sp.setStatus(policyStatus);
		SubPolicyStatus.Stats stats = new SubPolicyStatus.Stats();
		// Zero counts stay unset in the stats.
		if (protectedVolumes > 0) {
			stats.setProtectedVolumes(protectedVolumes);
		}

		if (replicatedVolumes > 0) {
			stats.setReplicatedVolumes(replicatedVolumes);
		}

		sp.getStatus().setStats(stats);

		return sp;
	}

	/**
	 * Builds WAITING statistics for all sub-policies when no task information
	 * is available.
	 *
	 */
	@SuppressWarnings("unchecked")
	private List<SubPolicyStatistics> getEmptyPolicyStatistics() {
		List<SubPolicyStatistics> subPolicyStatistics = new ArrayList<>();
		for (Object subPolicyObject : subPolicies) {
			LifeCycleSubPolicyHelper sp = new LifeCycleSubPolicyHelper((Map<String, Object>) subPolicyObject, messageSource);
			SubPolicyStatistics spStat = new SubPolicyStatistics();
			spStat.setName(sp.getName());
			// Name, label and parent follow the same rules as getSubPolicyStats, but are read from
			// the loaded definitions instead of from tasks.
			String subPolicyLabel = getSubPolicyLabel(sp.getName());
			if (subPolicyLabel != null) {
				spStat.setName(subPolicyLabel);
			}
			spStat.setType(sp.getType());
			spStat.setSubType(sp.getSubType());
			SubPolicyStatistics.Source source = new SubPolicyStatistics.Source();
			source.setName(sp.getParentPolicyName());
			if (source.getName() != null) {
				String parentSubPolicyLabel = getSubPolicyLabel(source.getName());
				if (parentSubPolicyLabel != null) {
					source.setName(parentSubPolicyLabel);
				}
			}

			if (source.getName() == null || source.getName().length() == 0) {
				source.setPrimarysource(true);
			} else {
				source.setPrimarysource(false);
			}

			SubPolicyStatistics.Spec spec = new SubPolicyStatistics.Spec();
			spec.setSource(source);
			spStat.setSpec(spec);

			// No run data exists, so only the WAITING status is set, without stats.
			SubPolicyStatus policyStatus = new SubPolicyStatus();
			policyStatus.setCurrentStatus(XSBStatus.WAITING.name());
			spStat.setStatus(policyStatus);
			subPolicyStatistics.add(spStat);
		}

		return subPolicyStatistics;
	}

	/**
	 * Groups the job's protection tasks by sub-policy name and builds one statistics entry per
	 * group, in HashMap order. When the catalog returns nothing, or no group was built, every
	 * loaded sub-policy is reported as WAITING. Any exception is logged and whatever was collected
	 * so far is returned, possibly an empty list.
	 */
	@SuppressWarnings("unchecked")
	public List<SubPolicyStatistics> getSubPolicyStatistics(String jobId, ProtectionCatalogProviderContext catalogContext) {
		List<SubPolicyStatistics> subPolicyStatistics = new ArrayList<>();

		try {
			List<ProtectionTaskInfo> protectionTaskInfos = catalogContext.getProtectionTaskInstances(jobId, null, null,
					null, false);
			if (protectionTaskInfos != null) {
				// This local map shadows the field of the same name and holds tasks, not
				// definitions.
				Map<String, List<ProtectionTaskInfo>> subPolicies = new HashMap<String, List<ProtectionTaskInfo>>();
				for (ProtectionTaskInfo taskInfo : protectionTaskInfos) {
					List<ProtectionTaskInfo> pList = subPolicies.get(taskInfo.getSubPolicyName());
					if (pList == null) {
						pList = new ArrayList<ProtectionTaskInfo>();
					}
					pList.add(taskInfo);
					subPolicies.put(taskInfo.getSubPolicyName(), pList);
				}

				for (Entry<String, List<ProtectionTaskInfo>> task : subPolicies.entrySet()) {
					subPolicyStatistics.add(getSubPolicyStats(task.getKey(), task.getValue()));
				}
			}

			// Also reached with a null task list, so a job that has never run still shows all its
			// sub-policies.
			if (subPolicyStatistics.size() == 0) {
				subPolicyStatistics.addAll(getEmptyPolicyStatistics());
			}
		} catch (Exception e) {
			logger.error("Failed to get the policy statistics:" + e.getMessage());
		}

		return subPolicyStatistics;
	}
}
