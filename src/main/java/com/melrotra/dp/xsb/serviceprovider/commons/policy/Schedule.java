/*
 * Registers a job's schedule as a trigger with a REST job service, links that trigger to the job,
 * and later removes both. setSchedule must first be given a non-empty property map, which fills
 * the shared schedule map used as the trigger body. createAndAssociateTriggerWithJob then finds or
 * creates the trigger by name and posts the policy data to the job's trigger URL.
 * removeAndDisAssociateTriggerFromJob finds the job's matching internal triggers, then deletes
 * each association and the trigger itself. Each request builds a new CustomRestTemplate with
 * headers carrying the session id.
 */
package com.melrotra.dp.xsb.serviceprovider.commons.policy;

import com.melrotra.dp.xsb.commons.XSBCategory;
import com.melrotra.dp.xsb.restclient.CustomRestTemplate;
import com.melrotra.dp.xsb.restclient.util.HttpUtil;
import com.melrotra.dp.xsb.restclient.RestClientPostException;
import com.melrotra.dp.xsb.restclient.RestClientResourceNotFoundException;
import com.melrotra.dp.xsb.serviceprovider.commons.exception.ScheduleInfoNotAvailable;
import com.melrotra.dp.xsb.serviceprovider.commons.exception.URLCreationFailedException;

import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONObject;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.client.HttpClientErrorException;

public abstract class Schedule {
	public static final String      ECX_JOBURL =  "http://localhost:8082/api/endeavour/job/";
	private static final String 	JM_TRIGGER_STR = "/trigger/";
	private static final String	TRIGGERS = "triggers";
	private String 					scheduleId;
	private String 					scheduleName;
	private String 					jobId;
	/**
	 * Stays empty until setSchedule receives a non-empty map, and createAndAssociateTriggerWithJob
	 * refuses to run while it is empty.
	 */
	private Map<String, Object>	schedule = new HashMap<>();
	private String sessionId =  null ;
	


	public Schedule(final String sessionId,String jobId,String schedId, String subSchedName){  
		this.sessionId = sessionId ;
		this.scheduleId = schedId ;
		this.jobId = jobId ;
		this.scheduleName = subSchedName ;
	}
	
	public abstract void createSchedule();
	public abstract void deleteSchedule();
	public abstract void updateSchedule();
	
	public void setSchedule(Map<String, Object> sched) {
		getSchedule(sched);
	}
	
	/**
	 * Composite trigger name, e.g. jobId "j1" and scheduleId "s2" give "j1__s2". It is stored as
	 * the trigger's name and later used to match the job's triggers.
	 */
	String getScheduleId() {
		return jobId + "__" + scheduleId;
	}

	public String getScheduleName() {
		return scheduleName;
	}

	/**
	 * Fills rather than returns. A null or empty map leaves the body unchanged, and repeated calls
	 * overwrite the same five keys.
	 */
	private void getSchedule(Map<String, Object> sched) {
		if (sched == null || sched.isEmpty()) { return; }
		schedule.put("properties", sched);
		schedule.put("subpolicyName", getScheduleName() );
		schedule.put("type", "schedule");
		schedule.put("name", getScheduleId());
		schedule.put("category", XSBCategory.INTERNAL.name());
	}
	
	private String getendeavourURL() {
		try{
			//	get the first part of the base URL
			URL url = new URL(ECX_JOBURL);
			//	drop the last context part, leave the server name and port
			URL newUrl = new URL(url.getProtocol(), url.getHost(), url.getPort(), "");
			return newUrl.toString();

		}catch(MalformedURLException mue){
			throw new URLCreationFailedException("Failed to create the URL", mue);
		}
	}

	//	Generate the URL to the Trigger resource
	private URI getTriggerControllerURL(String triggerId) {
		try {
			// An empty triggerId gives the collection URL ending in "/trigger/", which lists and
			// creates triggers; a real id gives that one trigger's URL.
			final String resourceUrl = new StringBuilder().append(getendeavourURL()).append("/api/endeavour/trigger").append("/")
					.append(triggerId).toString();
			return new URI(HttpUtil.replaceHttpsWithHttp(resourceUrl));
		} catch (URISyntaxException e) {
			throw new URLCreationFailedException(e.getMessage());
		}
	}

	//	Generate the URL to the Job Trigger resource
	private URI getJobControllerTriggerURL(String triggerId, String jobId) {
		try {
			final String resourceUrl = new StringBuilder().append(getendeavourURL()).append("/api/endeavour/job").append("/")
					.append(jobId).append(JM_TRIGGER_STR).append(triggerId).toString() ;
			return new URI(HttpUtil.replaceHttpsWithHttp(resourceUrl));
		} catch (URISyntaxException e) {
			throw new URLCreationFailedException(e.getMessage());
		}
	}

	//	Get the list of triggers from Endeavour.  
	@SuppressWarnings("unchecked")
	private List<?> getTriggersFromController() {
		HttpEntity<Object> request = HttpUtil.getHttpRequestWithHeaders(sessionId); 
		ResponseEntity<? extends Object> 	responseEntity = new CustomRestTemplate().exchange(getTriggerControllerURL(""), HttpMethod.GET, request, Map.class);
		// The body is read as a map whose "triggers" entry holds the list of trigger maps.
		Map<?,?> response = (Map<?,?>) responseEntity.getBody();
		return (List<?>) response.get(TRIGGERS) ;
	}

	//	Get the list of internal triggers of this schedule associated with this Job
	@SuppressWarnings("unchecked")
	private List<?> getJobTriggers () {
		URI jobTriggerURI = getJobControllerTriggerURL("", jobId);
		HttpEntity<Object> request = HttpUtil.getHttpRequestWithHeaders(sessionId);
		ResponseEntity<? extends Object> 	responseEntity = new CustomRestTemplate().exchange(jobTriggerURI, HttpMethod.GET, request, Object.class);
		Map<?,?> response = (Map<?,?>) responseEntity.getBody();
		List<?>  triggers = (List<?>) response.get(TRIGGERS) ;
		List<Object> internalTriggers = new ArrayList<>();
		// Keeps only entries whose category is INTERNAL and whose name equals getScheduleId(), so
		// triggers of other schedules on the same job are left alone.
		for (Object trigger : triggers) {
			String category = (String) ((Map<?,?>) trigger).get("category");
			if (category != null && category.equals(XSBCategory.INTERNAL.name())) {
				String name = (String) ((Map<?,?>) trigger).get("name");
				if (getScheduleId().equals(name)) {
					internalTriggers.add(trigger);
				}
			}
		}
		return internalTriggers;
	}

	//	Get the map of trigger names to trigger Ids from Endeavour
	private Map<String, String> getTriggers() {
		List<?> triggers = getTriggersFromController();
		Map<String, String> maptriggers = new HashMap<>();
		// If two triggers share a name, the id of the later one in the list wins.
		for (Object trigger : triggers) {
			String name = (String) ((Map<?,?>) trigger).get("name");
			String id = (String) ((Map<?,?>) trigger).get("id");	
			maptriggers.put(name, id);
		}
		return maptriggers;
	}

	//	Create a trigger if one does not exist, and return the trigger Id
	private String createTrigger() {
		
		Map<String, String> triggers = getTriggers();
		String triggerName = (String) schedule.get("name");
		// The lookup by name means a second call reuses the existing trigger id instead of posting
		// a duplicate.
		if(triggers.containsKey(triggerName)) {
			System.out.println("Trigger already exists :" + triggerName);
			return triggers.get(triggerName);
		}
		HttpEntity<Map<String, Object>> entity = HttpUtil.getHttpRequestWithHeaders(schedule, sessionId);
		URI targetURI = getTriggerControllerURL(""); 
		try {
			// The schedule map is the request body, and the response is read back as a map whose
			// "id" is the new trigger's id.
			ResponseEntity<? extends Object> 	responseEntity = new CustomRestTemplate().postForEntity(targetURI, entity, schedule.getClass());
			Map<?,?> responseBody = (Map<?,?>) responseEntity.getBody();
			return (String) responseBody.get("id");
		}catch (HttpClientErrorException e) {
			// A 404 becomes RestClientResourceNotFoundException. Any other client error becomes
			// RestClientPostException carrying the target URI.
			if (e.getStatusCode() == HttpStatus.NOT_FOUND)
				throw new RestClientResourceNotFoundException(e.getMessage());
			else
				throw new RestClientPostException(e.getMessage(), e, targetURI.toString());
		}
	}

	//	Associate a trigger with a job.
	private void createJobTriggerAssociation(URI jobAssocLink, Object metadata){
		HttpEntity<Object> entity = HttpUtil.getHttpRequestWithHeaders(metadata, sessionId);
		new CustomRestTemplate().postForEntity(jobAssocLink, entity, metadata.getClass());
	}

	//	Delete the trigger resource at the given link
	private void removeTrigger(URI jobAssocLink){
		HttpEntity<Object> entity = HttpUtil.getHttpRequestWithHeaders(sessionId);
		new CustomRestTemplate().exchange(jobAssocLink, HttpMethod.DELETE, entity, Object.class);
	}
	
	private void removeTrigger(String triggerId){
		removeTrigger(getTriggerControllerURL(triggerId));
	}
	
	//	Create a trigger, then associate the trigger Id with the job.
	protected void createAndAssociateTriggerWithJob(final JSONObject policyData) {
		// Requires setSchedule to have been called with a non-empty map. Otherwise no trigger name
		// or body exists.
		if (schedule.size() == 0) { throw new ScheduleInfoNotAvailable("Missing Sched Object"); }
		String triggerId = createTrigger();
		// The trigger must exist before this step, because its id forms part of the association
		// URL. The policy data is the association's body.
		URI jobTriggerURI = getJobControllerTriggerURL(triggerId, jobId);
		createJobTriggerAssociation(jobTriggerURI, policyData);
	}


	/**
	 * Undoes createAndAssociateTriggerWithJob for this job and schedule only, using the same
	 * jobId__scheduleId name match.
	 */
	protected void removeAndDisAssociateTriggerFromJob() {
		List<?> triggers = getJobTriggers();
		if (triggers == null) { return; }
		// Each association is deleted before its trigger, so the job is never left pointing at a
		// trigger that no longer exists.
		for (Object trigger : triggers) {
			//	Extract trigger ID from the job/trigger
			String triggerId = (String) ((Map<?,?>) trigger).get("id");
			//	remove trigger from the Job
			removeTrigger(getJobControllerTriggerURL(triggerId, jobId));
			//	remove the trigger itself
			removeTrigger(triggerId);			
		}
		
	}

}
