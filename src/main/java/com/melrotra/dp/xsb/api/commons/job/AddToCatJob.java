/*
 * Registers, renames, removes and catalogs nodes as sources inside policies held by a REST
 * service, using JSON templates read from files named after the node's runtime class. Each
 * operation first searches for the policy matching the sysObj and serviceId of a policy-header
 * file. It then fetches the full policy through its self link, edits its spec.source array, and
 * PUTs the header object back carrying the edited spec. When no policy matches, addNode builds one
 * from the header and a default spec and creates a job bound to a schedule trigger. catalogNodes
 * collects the jobs of several nodes and starts them with one combined source list.
 */
package com.melrotra.dp.xsb.api.commons.job;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.melrotra.dp.xsb.commons.LogUtil;
import com.melrotra.dp.xsb.commons.XSBException;
import com.melrotra.dp.xsb.commons.policy.XSBStatus;
import com.melrotra.dp.xsb.persistence.dao.SiteDAO;
import com.melrotra.dp.xsb.persistence.dto.SiteDTO;
import com.melrotra.dp.xsb.restclient.filter.FilterOperator;
import com.melrotra.dp.xsb.restclient.filter.FilterWithOp;
import com.melrotra.dp.xsb.restclient.util.HttpUtil;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Map;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.RestClientException;
import org.springframework.web.client.RestOperations;
import org.springframework.web.client.RestTemplate;

/**
 * Holds only static members and constants, so no state is kept between calls; each method builds
 * its own ObjectMapper.
 */
public class AddToCatJob {

	private static final String POLICY_URL = "http://localhost:8082/api/endeavour/policy";
	private static final String JOB_URL = "http://localhost:8082/api/endeavour/job/";
	/**
	 * Only a first job with this exact name and a HELD status is released by addNode.
	 */
	private static final String APP_JOB_NAME = "Application Server Inventory";
	/**
	 * Relative path, so java.io.File resolves it against the process working directory.
	 */
	private static final String REPOSITORY_ECX_USR = "repository/usr/";
	private static final String SYS_OBJ = "sysObj";
	private static final Logger logger = LoggerFactory.getLogger(AddToCatJob.class);
	
	/**
	 * Template paths come from the node's runtime class name; for a class a.b.Foo the header is
	 * repository/usr/a.b.Foo.policyheader.json. The schedule file named after both this class and
	 * the node class is preferred, with the one named after this class alone as fallback.
	 */
	public static void addNode(NodeId nodeId, RestTemplate restTemplate, String sessionId, SiteDAO siteDAO, Boolean startCatalog) {
		
		String className = nodeId.getClass().getName();
		String SOURCE_TEMPLATE_JSON_PATH = REPOSITORY_ECX_USR + className + ".sourcetemplate.json";
		String POLICY_HEADER_JSON_PATH = REPOSITORY_ECX_USR + className + ".policyheader.json";
		String DEFAULT_SPEC_JSON_PATH = REPOSITORY_ECX_USR + className + ".defaultspec.json";
		String SPECIFIC_SCHED_JSON_PATH = REPOSITORY_ECX_USR + AddToCatJob.class.getName() + "." + className + ".sched.json";
		String SCHED_JSON_PATH = REPOSITORY_ECX_USR + AddToCatJob.class.getName() + ".sched.json";
		File policyHeaderFile = new File(POLICY_HEADER_JSON_PATH);
		File sourceTemplateFile = new File(SOURCE_TEMPLATE_JSON_PATH);
		File specFile = new File(DEFAULT_SPEC_JSON_PATH);
		File schedFile = new File(SPECIFIC_SCHED_JSON_PATH);
		if(!schedFile.exists()) {
			schedFile = new File(SCHED_JSON_PATH);
		}
		// The site name may come from the node itself or from a DAO lookup.
		addNode(restTemplate, sessionId, nodeId, getSiteName(nodeId, siteDAO), 
    			policyHeaderFile, specFile, sourceTemplateFile, schedFile,startCatalog);
	}
	/**
	 * Any exception, including unreadable templates and REST errors, is rethrown as
	 * AddToCatJobException, with the policy id and name in the message when a policy was already
	 * fetched. Only a failure while starting the catalog is logged as a warning instead.
	 */
	public static void addNode(RestOperations restTemplate, String sessionId, NodeId nodeId,
			String siteName, File policyHeaderFile, File specFile, File sourceTemplateFile, File schedFile, Boolean startCatalog){

		// Declared outside the try so the catch block can report which policy it held.
		JsonNode node = null;
		
		try {
			ObjectMapper om = new ObjectMapper();
			// Lets template files contain raw control characters inside JSON strings.
			om.configure(JsonParser.Feature.ALLOW_UNQUOTED_CONTROL_CHARS, true);
			
			// Find correct policy for this service
			JsonNode policyHeader = om.readTree(policyHeaderFile);
			
			//Get policy with sysObj and serviceId from policyHeader
			node = om.valueToTree(restTemplate.exchange(
					policyUri(policyHeader), 
					HttpMethod.GET, headersWith(sessionId), Map.class).getBody());
			
			// Built before branching because both the new-policy and existing-policy paths append
			// this same source.
			JsonNode jsonNode = createSourceNode(om, nodeId, siteName, sourceTemplateFile); 
			
			JsonNode jobJson = null;
			boolean removeHold = false;
			// A total of zero means no policy exists yet for this sysObj and serviceId.
			if (node.get("total").asInt() == 0) {
				// Add new policy
				JsonNode newPolicy = policyHeader;
				((ObjectNode) newPolicy).set("spec", om.readTree(specFile));
				// If it is an APP asset, then add the type to spec and root of
				// policy file
				if (nodeId instanceof AppId) {
					((ObjectNode) newPolicy.path("spec")).put("applicationtype", ((AppId) nodeId).getType());
					((ObjectNode) newPolicy).put("applicationType", ((AppId) nodeId).getType());
					
				}
				((ArrayNode) newPolicy.path("spec").path("source")).add(jsonNode);
				// The POST response is the created policy; its id feeds the job and its links.jobs
				// href is read next.
				JsonNode policy = om.valueToTree(restTemplate.exchange(POLICY_URL, HttpMethod.POST,
						HttpUtil.getHttpRequestWithHeaders(newPolicy.toString(), sessionId), Map.class).getBody());
				// The job is named after the header's name field.
				createJobWithSched(restTemplate, sessionId, policyHeader.path("name").asText(), policy, schedFile);
				
				// Jobs of the new policy are read through the policy's own jobs link.
				jobJson = om.valueToTree(restTemplate.exchange(
						new URI(policy.path("links").path("jobs").path("href").asText()), HttpMethod.GET, headersWith(sessionId),
						Map.class).getBody());
			} else {
				// Append node to policy
				node = om.valueToTree(restTemplate.exchange(
						node.path("policies").path(0).path("links").path("self").path("href").asText(), HttpMethod.GET,
						headersWith(sessionId), Map.class).getBody());

				// Reading from the full policy fetched by its self link, not from the search
				// result.
				JsonNode sources = node.path("spec").path("source");
				
				// A policy that exists but has no sources yet is the only case that sets
				// removeHold.
				logger.info("Number of currently registered application servers: " + sources.size());
				
				if (sources.size() == 0) {
					removeHold = true;
				}

				// add to inventory the source only if it is not already
				// registered
				if (sources.isArray()) {
					// Sources are matched by comparing each id field to getNodeId().
					boolean isSourceAbsent = true;
					for (JsonNode src : sources) {
						if (src.path("id").asText().equals(nodeId.getNodeId())) {
							isSourceAbsent = false;
							break;
						}
					}

					// A source already present causes no PUT, but the jobs are still fetched so
					// cataloging can proceed.
					if (isSourceAbsent) {
						// The header object itself becomes the PUT body; the spec is deep-copied
						// so the appended source does not change the fetched policy node.
						JsonNode nodeUpdate = policyHeader;
						((ObjectNode) nodeUpdate).set("spec", node.path("spec").deepCopy());
						if(nodeId instanceof AppId){
						   ((ObjectNode) nodeUpdate.path("spec")).put("applicationtype", ((AppId) nodeId).getType());
					    }
						((ArrayNode) nodeUpdate.path("spec").path("source")).add(jsonNode);
						// The update goes to the base policy URL plus "/" plus the fetched
						// policy's id.
						restTemplate.exchange(POLICY_URL + "/" + node.path("id").asText(), HttpMethod.PUT,
								HttpUtil.getHttpRequestWithHeaders(nodeUpdate.toString(), sessionId), Map.class);
					}
				}
				jobJson = om.valueToTree(restTemplate.exchange(
						new URI(node.path("links").path("jobs").path("href").asText()), HttpMethod.GET, headersWith(sessionId),
						Map.class).getBody());
			}
			
			//Release the inventory job if it is HELD and this is the first registered source
			if(removeHold && jobJson.path("jobs").size() > 0) { 
					// Only the first job returned for the policy is inspected.
					JsonNode job = jobJson.path("jobs").get(0);
					if (job.path("name").asText().equals(APP_JOB_NAME) && job.path("status").asText().equals("HELD")) {
						//First remove HOLD
						restTemplate.exchange(JOB_URL + job.get("id").asText() + "?action=release", HttpMethod.POST,
							HttpUtil.getHttpRequestWithHeaders(sessionId), Map.class);
						
						// Jobs are fetched again after the release so the status passed to
						// startCatalog reflects it.
						jobJson = om.valueToTree(restTemplate.exchange(
								new URI(node.path("links").path("jobs").path("href").asText()), HttpMethod.GET, headersWith(sessionId),
								Map.class).getBody());
						logger.info("Releasing " + APP_JOB_NAME + " job while registering application " + jsonNode.path("name").asText());
					}
			}
			((ObjectNode)jobJson).set("sourceNode", jsonNode);
			
			// A catalog failure does not undo the registration already done above.
			if (startCatalog) {
				try {
					startCatalog(restTemplate, jobJson, sessionId);
				} catch (Exception e) {
					LogUtil.jobLogWarn(logger, e.getMessage(), e);
				}
			}
		} catch (Exception e) {
			// Produces text such as "<id> <name>" in the failure message, or nothing if no policy
			// was fetched.
			StringBuilder data = new StringBuilder();
			if (node != null) {
				data.append(node.path("id")).append(" ").append(node.path("name"));
			}
			throw new AddToCatJobException("Adding node to catalog job " + data.toString() + " failed, e="
					+  e.getMessage(), e);
		}
	}
	private static JsonNode startCatalog(RestOperations restTemplate,
			JsonNode jobJson, String sessionId) {
		return startCatalog(restTemplate, Arrays.asList(jobJson), sessionId);
	}
	/**
	 * Builds one body {"source":[...]} from every job's sourceNode and POSTs it once. For two
	 * inputs, the body holds both sources and goes to the start href found last, checking each
	 * input's first job in order.
	 */
	private static JsonNode startCatalog(RestOperations restTemplate,
			Collection<JsonNode> jobsJson, String sessionId) {
		// Returns null without any REST call for a null or empty collection.
		if (jobsJson == null || jobsJson.isEmpty()) {
			return null;
		}
		
		Collection<JsonNode> sources = jobsJson.stream().map(json -> json.path("sourceNode")).collect(Collectors.toList());
		JsonNode customSourceNode = buildCustomSourceNode(sources);
		String startLink = null;
		for (JsonNode jobJson : jobsJson) {
			// Every input must have at least one job, otherwise the whole start is refused.
			if (((ArrayNode) jobJson.path("jobs")).size() == 0) {
				throw new AddToCatJobException("No jobs found for the given policy (startCatalog)");
			}
			JsonNode job = jobJson.path("jobs").get(0);
			String jobStatus = job.path("status").asText();
			// A later job's start link overwrites an earlier one, so the last non-null link is
			// used.
			if (job.get("links").get("start") != null) {
				startLink = job.get("links").get("start").get("href").asText();
			}
			// Any HELD job aborts the start before anything is posted.
			if (XSBStatus.HELD.name().equals(jobStatus)) {
				throw new AddToCatJobException("Unable to catalog "
						+ jobJson.path("sourceNode").get("name").asText()
						+ ", as " + job.get("name").asText() + " is in "
						+ XSBStatus.HELD + " state");
			}
		}
		ResponseEntity<JsonNode> response = restTemplate.exchange(
				startLink, HttpMethod.POST,
				HttpUtil.getHttpRequestWithHeaders(customSourceNode.toString(), sessionId),
				JsonNode.class);
		return response.getBody();
	}
	/**
	 * Keeps the sources in input order under a single "source" array.
	 */
	private static JsonNode buildCustomSourceNode(Collection<JsonNode> sources) {
		ObjectMapper om = new ObjectMapper();
		ObjectNode node = om.createObjectNode();
		node.putArray("source");
		for (JsonNode source : sources) {
			((ArrayNode)node.path("source")).add(source);
		}
		return node;
	}
	/**
	 * Wraps the plain ids and names in a local NodeId and delegates to the main addNode with the
	 * given site name and files.
	 */
	public static void addNode(RestOperations restTemplate, String sessionId, String nodeId,
			String nodeName, String siteId, String siteName, File policyHeaderFile, File specFile, File sourceTemplateFile,File schedFile,
			String policyUrl, String jobUrl, String schedUrl, Boolean startCatalog){
		// Value holder that returns exactly the constructor arguments.
		class IbmFcm implements NodeId {
			
			private String nodeId;
			private String nodeName;
			private String siteId;
			private String siteName;
	
			public IbmFcm(String nodeId, String nodeName, String siteId,
					String siteName) {
				super();
				this.nodeId = nodeId;
				this.nodeName = nodeName;
				this.siteId = siteId;
				this.siteName = siteName;
			}
	
			public String getName() {
				return nodeName;
			}
	
			public String getNodeId() {
				return nodeId;
			}
	
			public String getSiteId() {
				return siteId;
			}
	
			@Override
			public String getSiteName() {
				return siteName;
			}
	
		}
		
		addNode(restTemplate, sessionId, new IbmFcm(nodeId,nodeName,siteId, siteName), siteName, 
    			policyHeaderFile, specFile, sourceTemplateFile, schedFile,startCatalog);
	}

	
	/**
	 * Only the policy-header template is needed to find the policy to edit.
	 */
	public static void removeNode(NodeId nodeId, RestTemplate restTemplate, String sessionId) {
		
		String className = nodeId.getClass().getName();
		String POLICY_HEADER_JSON_PATH = REPOSITORY_ECX_USR + className + ".policyheader.json";
		File policyHeaderFile = new File(POLICY_HEADER_JSON_PATH);
		removeNode(restTemplate, sessionId, nodeId.getNodeId(), policyHeaderFile);
	}
	/**
	 * Returns without any change for the sentinel session id, when no policy matches, or when no
	 * source has this id. Exceptions are logged at info level and never rethrown.
	 */
	public static void removeNode(RestOperations restTemplate, String sessionId, String nodeId, File policyHeaderFile){

		try {
			if (sessionId.equals("_SKIP_TESTING_")) {
				return;
			}
			ObjectMapper om = new ObjectMapper();
			// Find correct policy for this service
			JsonNode policyHeader = om.readTree(policyHeaderFile);
			//Get policy with sysObj and serviceId from policyHeader
			JsonNode node = om.valueToTree(restTemplate.exchange(
					policyUri(policyHeader), 
					HttpMethod.GET, headersWith(sessionId), Map.class).getBody());
			if (node.get("total").asInt() == 0) {
				return;
			}

			// delete source from policy
			node = om.valueToTree(restTemplate.exchange(
					node.path("policies").path(0).path("links").path("self").path("href").asText(), HttpMethod.GET,
					headersWith(sessionId), Map.class).getBody());

			// i tracks the position of src in the fetched array, so remove(i) drops the same
			// element from the deep copy; a match at the third source gives i = 2.
			int i = 0;
			JsonNode sources = node.path("spec").path("source");
			if (sources.isArray()) {
				for (JsonNode src : sources) {

					if (src.path("id").asText().equals(nodeId)) {

						JsonNode nodeUpdate = policyHeader;
						((ObjectNode) nodeUpdate).set("spec", node.path("spec").deepCopy());
						((ArrayNode) nodeUpdate.path("spec").path("source")).remove(i);
						restTemplate.exchange(POLICY_URL + "/" + node.path("id").asText(), HttpMethod.PUT,
								HttpUtil.getHttpRequestWithHeaders(nodeUpdate.toString(), sessionId), Map.class);
						// Stops after the first match, so only one source with this id is removed.
						return;
					}
					i++;
				}
			}

		} catch (Exception e) {
			logger.info("Removing node from inventory job has failed e:{0}" + e.getMessage());
		}
	}
	
	/**
	 * Combines two EQUAL filters on the header's sysObj and serviceId, serializes them with
	 * FilterWithOp.toString and URL-encodes the text as UTF-8 for the filter query parameter.
	 */
	private static URI policyUri(JsonNode policyHeader) throws URISyntaxException, UnsupportedEncodingException {
		FilterWithOp[] fwo = {new FilterWithOp(SYS_OBJ, FilterOperator.EQUAL.toString(), policyHeader.get(SYS_OBJ).asText()), 
        		new FilterWithOp("serviceId", FilterOperator.EQUAL.toString(), policyHeader.get("serviceId").asText())};
		return new URI(POLICY_URL + "?filter=" + URLEncoder.encode(FilterWithOp.toString(fwo),"UTF-8"));
	}
	/**
	 * Reuses the first trigger whose sysObj matches the schedule file, or creates one from that
	 * file, then POSTs a job linking the policy id to the trigger id. Only client errors from the
	 * job POST become AddToCatJobException; other failures propagate unchanged.
	 */
	private static void createJobWithSched(RestOperations restTemplate, String sessionId, String defaultJobName, JsonNode policy, File schedFile) throws IOException,
			JsonProcessingException, RestClientException, URISyntaxException {
		
		String JOB_URL = "http://localhost:8082/api/endeavour/job";
		String SCHED_URL = "http://localhost:8082/api/endeavour/trigger";
		
		ObjectMapper om = new ObjectMapper();
		JsonNode defaultSched = om.readTree(schedFile);
        FilterWithOp[] fwo = {new FilterWithOp(SYS_OBJ, FilterOperator.EQUAL.toString(), defaultSched.get(SYS_OBJ).asText())};
		JsonNode sched = om.valueToTree(restTemplate.exchange(
				new URI(SCHED_URL + "?filter=" + URLEncoder.encode(FilterWithOp.toString(fwo),"UTF-8")), 
				HttpMethod.GET, headersWith(sessionId), Map.class).getBody());			
		// Without a match the schedule file content is POSTed as a new trigger, and the response
		// is used as the trigger.
		if (sched.get("total").asInt() == 0) {
			sched = om.valueToTree(restTemplate.exchange(SCHED_URL,
					HttpMethod.POST, HttpUtil.getHttpRequestWithHeaders(defaultSched.toString(), sessionId), Map.class)
					.getBody());
		} else {
			// Otherwise the first match is fetched through its self link so its id is read from
			// the full trigger.
			sched = om.valueToTree(restTemplate.exchange(
								sched.path("triggers").path(0).path("links").path("self").path("href").asText(), HttpMethod.GET,
								headersWith(sessionId), Map.class).getBody());
		}

		try {
				// Job body shape: {"name":..., "policyId":..., "triggerIds":[triggerId]}.
				JsonNode job = om.createObjectNode().put("name", defaultJobName).put("policyId", policy.get("id").asText())
						.set("triggerIds", om.createArrayNode().add(sched.get("id").asText()));
				restTemplate.exchange(JOB_URL, HttpMethod.POST,
						HttpUtil.getHttpRequestWithHeaders(job.toString(), sessionId), Map.class);			
		} catch (HttpClientErrorException e) {
			throw new AddToCatJobException("Job rc=" + e.getMessage());
		}
	}
	
	/**
	 * Reads the template, reserializes it to compact JSON text, replaces every occurrence of each
	 * placeholder, then parses the result back into a tree.
	 */
	private static JsonNode createSourceNode(ObjectMapper om, NodeId nodeId, String siteName, File sourceTemplateFile)
			throws IOException, JsonProcessingException {
		
		String SOURCE_TEMPLATE_NODE_ID_REPLACE_STR = "_NODE_ID_";
		String SOURCE_TEMPLATE_NODE_NAME_REPLACE_STR = "_NODE_NAME_";
		String SOURCE_TEMPLATE_SITE_ID_REPLACE_STR = "_SITE_ID_";
		String SOURCE_TEMPLATE_SITE_NAME_REPLACE_STR = "_SITE_NAME_";
		

		// Parsing first means a malformed template fails here, before any substitution.
		String src = om.readTree(sourceTemplateFile).toString();
		src = src.replaceAll(SOURCE_TEMPLATE_NODE_ID_REPLACE_STR, nodeId.getNodeId());
		src = src.replaceAll(SOURCE_TEMPLATE_NODE_NAME_REPLACE_STR, nodeId.getName());
		src = src.replaceAll(SOURCE_TEMPLATE_SITE_ID_REPLACE_STR, nodeId.getSiteId());
		src = src.replaceAll(SOURCE_TEMPLATE_SITE_NAME_REPLACE_STR, siteName);
		return om.readTree(src);
	}
	/**
	 * Prefers the node's own site name and falls back to a DAO read keyed by the site id parsed as
	 * a long; a non-numeric id throws NumberFormatException.
	 */
	private static String getSiteName(NodeId nodeId, SiteDAO siteDAO) {
		if(nodeId.getSiteName() != null) {
			return nodeId.getSiteName();
		}
		
		// Read site directly from DAO
		SiteDTO site = siteDAO.read(Long.parseLong(nodeId.getSiteId()));
		return site.getSiteName();
	}
	public static JsonNode catalogNodes(Collection<NodeId> nodeIds,
			String sessionId) {
		return catalogNodes(nodeIds, sessionId, null);
	}
	/**
	 * Supplies extra fields for a node's source object; each entry is set on the source and
	 * replaces any field with the same key.
	 */
	public static interface SourceNodeCallback {
		Map<String,Object> getMap(NodeId nodeId);
	}
	/**
	 * Nodes whose policy search returns a total of zero are skipped, and if none remain
	 * startCatalog returns null. The site name comes straight from the node with no DAO lookup.
	 * AddToCatJobException is marked as translated and rethrown, and anything else is wrapped in
	 * XSBException.
	 */
	public static JsonNode catalogNodes(Collection<NodeId> nodeIds,
			String sessionId, SourceNodeCallback callback) {
		try {
			Collection<JsonNode> jobs = new ArrayList<JsonNode>();
			RestTemplate restTemplate = new RestTemplate();
			ObjectMapper mapper = new ObjectMapper();
			for (NodeId nodeId : nodeIds) {
				File policyHeaderFile = policyHeaderFile(nodeId);
				File sourceTemplateFile = sourceTemplateFile(nodeId);
				
				JsonNode policyHeader = mapper.readTree(policyHeaderFile);
				JsonNode policy = mapper.valueToTree(findPolicy(restTemplate, sessionId, policyHeader));
				if (policy == null) {
					throw new XSBException("Policy missing for give NodeId: "
							+ nodeId.getName());
				}
				if (policy.get("total").asInt() > 0) {
					// Jobs are read through the search result's first policy, not a separately
					// fetched policy.
					JsonNode job = mapper.valueToTree(findJobs(restTemplate, sessionId, policy));
					JsonNode sourceNode = createSourceNode(mapper, nodeId, nodeId.getSiteName(), sourceTemplateFile);
					if (callback != null) {
						ObjectNode objectNode = (ObjectNode) sourceNode;
						Map<String,Object> map = callback.getMap(nodeId);
						for (Map.Entry<String,Object> entry : map.entrySet()) {
							String field = entry.getKey();
							// convertValue turns each map value into a JSON node before it is set
							// on the source.
							JsonNode value = mapper.convertValue(entry.getValue(), JsonNode.class);
							objectNode.set(field, value);
						}
					}
					((ObjectNode) job).set("sourceNode", sourceNode);
					jobs.add(job);
				}
			}
			return startCatalog(restTemplate, jobs, sessionId);
		} catch (AddToCatJobException exc) {
			exc.setExcTranslationDone(true);
			throw exc;
		} catch (Exception exc) {
			throw new XSBException("Failed to start catalog of individual node", exc);
		}
	}
	private static Map<?, ?> findPolicy(RestTemplate restTemplate, 
			String sessionId, JsonNode policyHeader) throws URISyntaxException, UnsupportedEncodingException {
		URI policyUri = policyUri(policyHeader);
		return restTemplate.exchange(policyUri, HttpMethod.GET, 
				headersWith(sessionId),Map.class).getBody();
	}
	
	private static Map<?, ?> findJobs(RestTemplate restTemplate, 
			String sessionId, JsonNode node) throws URISyntaxException {
		URI jobsUri = jobsLink(node);
		return restTemplate.exchange(jobsUri, HttpMethod.GET, 
				headersWith(sessionId),Map.class).getBody();
	}
	/**
	 * Takes the jobs href of the first policy in a search result.
	 */
	private static URI jobsLink( JsonNode node) throws URISyntaxException {
		return new URI(node.path("policies").path(0).path("links").path("jobs").path("href").asText());
	}

	/**
	 * Request entity carrying only the session headers and no body.
	 */
	private static HttpEntity<Object> headersWith(String sessionId) {
		return HttpUtil.getHttpRequestWithHeaders(sessionId);
	}
	private static File sourceTemplateFile(NodeId nodeId) {
		return new File(REPOSITORY_ECX_USR + className(nodeId) + ".sourcetemplate.json");
	}
	private static File policyHeaderFile(NodeId nodeId) {
		return new File(REPOSITORY_ECX_USR + className(nodeId) + ".policyheader.json");
	}
	private static String className(NodeId nodeId) {
		return nodeId.getClass().getName();
	}
	/**
	 * Single-node form of catalogNodes without a callback.
	 */
	public static JsonNode catalogNode(NodeId nodeId, String sessionId) {
		return catalogNodes(Arrays.asList(nodeId), sessionId);
	}
	public static JsonNode catalogNode(NodeId nodeId,
			String sessionId, SourceNodeCallback callback) {
		return catalogNodes(Arrays.asList(nodeId), sessionId, callback);
	}
	/**
	 * Finds the source with the node's id, removes it from a copy of the spec, sets its name and
	 * any metadata.name, then appends it. The renamed source therefore moves to the end of the
	 * list. Failures are logged at info level and not rethrown.
	 */
	public static void updateNodeName(NodeId nodeId, String name, String sessionId) {
		
		String className = nodeId.getClass().getName();
		String POLICY_HEADER_JSON_PATH = REPOSITORY_ECX_USR + className + ".policyheader.json";
		File policyHeaderFile = new File(POLICY_HEADER_JSON_PATH);
		
		try {
			RestTemplate restTemplate = new RestTemplate();
			ObjectMapper om = new ObjectMapper();
			// Find correct policy for this service
			JsonNode policyHeader = om.readTree(policyHeaderFile);
			//Get policy with sysObj and serviceId from policyHeader
			JsonNode node = om.valueToTree(restTemplate.exchange(
					policyUri(policyHeader), 
					HttpMethod.GET, headersWith(sessionId), Map.class).getBody());
			if (node.get("total").asInt() == 0) {
				return;
			}

			// replace source in policy            
			node = om.valueToTree(restTemplate.exchange(
					node.path("policies").path(0).path("links").path("self").path("href").asText(), HttpMethod.GET,
					headersWith(sessionId), Map.class).getBody());

			int i = 0;
			JsonNode sources = node.path("spec").path("source");
			if (sources.isArray()) {
				for (JsonNode src : sources) {

					if (src.path("id").asText().equals(nodeId.getNodeId())) {
						//delete
						JsonNode nodeUpdate = policyHeader;
						((ObjectNode) nodeUpdate).set("spec", node.path("spec").deepCopy());
						((ArrayNode) nodeUpdate.path("spec").path("source")).remove(i);
						//Find node from jsonNode and replace either name or metadata: name: with new value. 
						((ObjectNode) src).put("name", name);
						// findPath searches the source and its nested objects; only a top-level
						// metadata object is then edited.
						if (!(src.findPath("metadata")).isMissingNode()) {
							JsonNode metadata = src.path("metadata");
							((ObjectNode) metadata).put("name", name);
							((ObjectNode) src).set("metadata", metadata);
						}

						//add
						((ArrayNode) nodeUpdate.path("spec").path("source")).add(src);
						restTemplate.exchange(POLICY_URL + "/" + node.path("id").asText(), HttpMethod.PUT,
								HttpUtil.getHttpRequestWithHeaders(nodeUpdate.toString(), sessionId), Map.class);
						return;
					}
					i++;
				}
			}
		} catch (Exception e) {
			logger.info("Updating node in inventory job has failed e:{0}" + e.getMessage());
		}
	}	
}
