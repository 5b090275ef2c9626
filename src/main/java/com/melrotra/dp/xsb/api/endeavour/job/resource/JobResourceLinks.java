/*
 * Builds the hypermedia links for one job resource. buildLinks reads an EndeavourJobDTO, asks
 * Authorize for update and execute rights, and returns a LinkHash of named links. Most of these
 * links are also stored on this object through its setters. Navigation and query links to sibling
 * endpoints come from createOtherLink, which swaps the last path segment of the job collection
 * URL. Action links come from appendAction or inline formatting, which add ?action= and,
 * optionally, &actionname= to the job URL. Which action links appear depends on execute
 * permission, the job status string, session counts and the job's serialized action list.
 */
package com.melrotra.dp.xsb.api.endeavour.job.resource;

import com.melrotra.dp.xsb.api.commons.base.BaseResourceLinks;
import com.melrotra.dp.xsb.api.commons.resource.TranslationKeys.Common;
import com.melrotra.dp.xsb.api.commons.util.LinkHash;
import com.melrotra.dp.xsb.api.commons.util.LinkUtility;
import com.melrotra.dp.xsb.api.commons.util.PolicySpecUtility;
import com.melrotra.dp.xsb.api.endeavour.job.controller.JobController;
import com.melrotra.dp.xsb.api.endeavour.job.rbac.Authorize;
import com.melrotra.dp.xsb.api.endeavour.policy.rbac.Permission;
import com.melrotra.dp.xsb.commons.XSBStatus;
import com.melrotra.dp.xsb.commons.translation.Translatable;
import com.melrotra.dp.xsb.commons.translation.Translator;
import com.melrotra.dp.xsb.job.JobAction;
import com.melrotra.dp.xsb.job.JobActionDeserializer;
import com.melrotra.dp.xsb.persistence.dto.EndeavourJobDTO;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;

public class JobResourceLinks extends BaseResourceLinks {

	private static final Logger logger = LoggerFactory.getLogger(JobResourceLinks.class);
	private static final String POLICY_ENDPOINT = "policy";
	private static final String TRIGGER_ENDPOINT = "trigger";
	private static final String SESSION_ENDPOINT = "jobsession";
	private static final String LOG_JOB_ENDPOINT = "log/job";
	private static final String FIRETIME_ENDPOINT = "firetime";
	/**
	 * Query templates take three arguments in order: the base URL ending in '/', the endpoint name
	 * and the id. The filter is a JSON array placed in the query string unencoded, and its string
	 * values are matched on the id.
	 */
	private static final String OTHER_QUERY_URI = "%s%s?filter=[{\"property\":\"jobId\",\"value\":\"%s\"}]";
	private static final String SESSION_QUERY_URI = "%s%s?filter=[{\"property\":\"jobsessionId\",\"value\":\"%s\"}]";
	/**
	 * Differs from the filter templates: the job id becomes a path segment, e.g. base "a/",
	 * endpoint "jobsession", id "5" gives "a/jobsession/stats/jobid/5".
	 */
	private static final String STATS_QUERY_URI = "%s%s/stats/jobid/%s";
	private static final String ACTIVE_QUERY_URI = "%s%s?filter=[{\"property\":\"status\",\"op\":\"=\",\"value\":\"active\"},{\"property\":\"jobId\",\"op\":\"=\",\"value\":\"%s\"}]";
	private static final String PENDING_QUERY_URI = "%s%s?filter=[{\"property\":\"status\",\"op\":\"=\",\"value\":\"pending\"},{\"property\":\"jobId\",\"op\":\"=\",\"value\":\"%s\"}]";
	private static final String HISTORY_QUERY_URI = "%s%s?filter=[{\"property\":\"status\",\"op\":\"=\",\"value\":\"history\"},{\"property\":\"jobId\",\"op\":\"=\",\"value\":\"%s\"}]";
	private static final String LIVE_QUERY_URI = "%s%s?filter=[{\"property\":\"status\",\"op\":\"=\",\"value\":\"live\"},{\"property\":\"jobId\",\"op\":\"=\",\"value\":\"%s\"}]";
	private static final String RERUNNABLE_QUERY_URI = "%s%s?filter=[{\"property\":\"rerunnable\",\"op\":\"=\",\"value\":true},{\"property\":\"jobId\",\"op\":\"=\",\"value\":\"%s\"}]";
	/**
	 * Base plus endpoint plus id as a path, e.g. "a/" + "policy" + "7" gives "a/policy/7".
	 */
	private static final String OTHER_URI = "%s%s/%s";
	private static final String ACTION_URI = "%s?action=%s";
	private static final String ACTION_START = "start";
	private static final String ACTION_PAUSE = "pause";
	private static final String ACTION_RESUME = "resume";
	/**
	 * The halt link built from this constant sends action=hold, and it is stored in the LinkHash
	 * under the key "pause Schedule".
	 */
	private static final String ACTION_HALT = "hold";
	private static final String ACTION_RELEASE = "release";
	private final static String MARK_FOR_DELETION = "markfordeletion";


	/**
	 * Used by appendAction when an action name is given; it holds the same format string that
	 * buildLinks writes inline for parameterized actions.
	 */
	private static final String CUSTOM_ACTION_URI = "%s?action=%s&actionname=%s";
	/**
	 * Matched by substring against the service id, while the type constant below must match
	 * exactly; see isMaintenancePolicy.
	 */
	private static final String MAINTENANCE_SERVICEID = "serviceprovider.maintenance";
	private static final String MAINTENANCE_SERVICETYPE = "maintenance";
	
	/**
	 * Set only when buildLinks receives a non-null jobSessionId; otherwise it keeps any earlier
	 * value.
	 */
	private Link jobsession;

	public Link getJobsession() {
		return jobsession;
	}

	public void setJobsession(Link jobsession) {
		this.jobsession = jobsession;
	}

	private Link policy;

	public Link getPolicy() {
		return policy;
	}

	public void setPolicy(Link policy) {
		this.policy = policy;
	}

	private Link policydelete;

	public Link getPolicydelete() {
		return policydelete;
	}

	public void setPolicydelete(Link policydelete) {
		this.policydelete = policydelete;
	}
	/**
	 * Holds the mark-for-deletion link, which buildLinks also adds to the LinkHash under the key
	 * "markfordeletion" with rel "delete".
	 */
	private Link markdelete;

	
	private Link policyedit;

	public Link getPolicyedit() {
		return policyedit;
	}

	public void setPolicyedit(Link policyedit) {
		this.policyedit = policyedit;
	}

	private Link triggers;

	public Link getTriggers() {
		return triggers;
	}

	public void setTriggers(Link triggers) {
		this.triggers = triggers;
	}

	private Link jobsessions;

	public Link getJobsessions() {
		return jobsessions;
	}

	public void setJobsessions(Link jobsessions) {
		this.jobsessions = jobsessions;
	}

	private Link activejobsessions;

	public Link getActiveJobsessions() {

		return this.activejobsessions;
	}

	public void setActiveJobsessions(Link jobsessions) {
		this.activejobsessions = jobsessions;
	}
	
	private Link pendingjobsessions;

	public Link getPendingJobsessions() {

		return this.pendingjobsessions;
	}

	public void setPendingJobsessions(Link jobsessions) {
		this.pendingjobsessions = jobsessions;
	}
	
	
	private Link historicaljobsessions;
	
	public Link getHistoricalJobsessions() {
		return this.historicaljobsessions;
	}
	
	public void setHistoricalJobsessions(Link historicalJobsessions) {
		this.historicaljobsessions = historicalJobsessions;
	}
	
	private Link livejobsessions;

	public Link getLiveJobsessions() {

		return this.livejobsessions;
	}

	public void setLiveJobsessions(Link jobsessions) {
		this.livejobsessions = jobsessions;
	}
	
	
	private Link rerunnablejobsessions;

	public Link getRerunnablejobsessions() {
		return rerunnablejobsessions;
	}

	public void setRerunnablejobsessions(Link rerunnablejobsessions) {
		this.rerunnablejobsessions = rerunnablejobsessions;
	}

	private Link stats;

	public Link getFiretimes() {
		return firetimes;
	}

	public void setFiretimes(Link firetimes) {
		this.firetimes = firetimes;
	}

	private Link firetimes;

	private Link lastrun;
	private Link lastrunlog;
	private Link start;
	private Link pause;
	private Link resume;
	private Link cancel;
	private Link halt;
	private Link release;

	/**
	 * Adds links in a fixed order: navigation, permission-gated edit and delete, session queries,
	 * then action links, status, maintenance cancel and optional session links. Each call reuses
	 * the same setters, so links from an earlier call stay on the fields when a later call skips
	 * them. job and authorize must be non-null, and job.getPolicyId() must parse as a Long, or
	 * Long.valueOf throws. resource, lastSessionId and jobSessionId may be null.
	 */
	public LinkHash buildLinks(EndeavourJobDTO job, JobResource resource,String lastSessionId, Authorize authorize,Translator translator, Long jobSessionId) {
		String jobId = job.getId().toString();
		LinkHash linkHash = new LinkHash();
		// unique reference to self
		Link self = WebMvcLinkBuilder.linkTo(JobController.class).slash(jobId).withSelfRel();
		// Every link is both assigned to a field and put in linkHash, so callers can use either
		// the typed getters or the map.
		this.setSelf(self);
		linkHash.add("self", self);
		// reference to collection resource
		Link up = WebMvcLinkBuilder.linkTo(JobController.class).withRel("up");
		this.setUp(up);
		linkHash.add("up", up);
		// update
		boolean hasEditPermission = false;
		// Any exception from the permission check, including a non-numeric id, is swallowed and
		// leaves hasEditPermission false. The delete and policy edit links are then left out.
		try { 
			hasEditPermission = authorize.byJob(Long.valueOf(jobId), Permission.UPDATE);
		} catch (Exception e) {}
		if (!job.isSystemJob() && hasEditPermission) {
			Link delete = WebMvcLinkBuilder.linkTo(JobController.class).slash(jobId).withRel("delete");
			this.setDelete(delete);
			linkHash.add("delete", delete);
			
			// Mark-for-deletion needs a non-null status and a service id outside the fixed list in
			// isNotDeletableServiceId. A job with a null service id therefore still gets it.
			if ((job.getStatus() != null)  && !isNotDeletableServiceId(job)) {
				// Builds the same job URL as the delete link with markfordeletion=true appended as
				// an encoded query parameter, e.g. ".../job/5?markfordeletion=true".
				String markdelurl= WebMvcLinkBuilder.linkTo(JobController.class).slash(jobId).toUriComponentsBuilder().queryParam(MARK_FOR_DELETION, true).build().encode().toUriString();
				Link markdel = Link.of(markdelurl, "delete");
				this.setMarkDelete(markdel);
				String title = translator.translate(Common.Api.Actions.DELETE);
				linkHash.add(MARK_FOR_DELETION).withTitle(title).with("rel", "delete").withHref(markdelurl);
			}
			
	
			
			// The policy id is used as a path segment under the policy endpoint, a sibling of the
			// job collection, with rel "update" or "delete".
			Link policyedit = createOtherLink(OTHER_URI, up, POLICY_ENDPOINT, job.getPolicyId(),"update");
			this.setPolicyedit(policyedit);
			linkHash.add("policyedit", policyedit);
			Link policydelete = createOtherLink(OTHER_URI, up, POLICY_ENDPOINT, job.getPolicyId(),"delete");
			this.setPolicydelete(policydelete);
			linkHash.add("policydelete", policydelete);
		}
		// Unlike delete, the edit link is added for every job, outside the system-job and
		// permission check.
		Link edit = WebMvcLinkBuilder.linkTo(JobController.class).slash(jobId).withRel("update");
		this.setEdit(edit);
		linkHash.add("edit", edit);
		// related Policy
		Link policy = createOtherLink(OTHER_URI, up, POLICY_ENDPOINT, job.getPolicyId(),"related");
		this.setPolicy(policy);
		linkHash.add("policy", policy);
		// related triggers
		Link triggers = WebMvcLinkBuilder.linkTo(JobController.class).slash(jobId).slash(TRIGGER_ENDPOINT)
				.withRel("related");
		this.setTriggers(triggers);
		linkHash.add("triggers", triggers);

		// jobsessions filtered on this job
		Link jobsessions = createOtherLink(OTHER_QUERY_URI , up, SESSION_ENDPOINT, jobId,"related");
		this.setJobsessions(jobsessions);
		linkHash.add("jobsessions", jobsessions);
		
		// Each status-filtered query points at the same jobsession endpoint and differs only in
		// the template's status or rerunnable condition combined with jobId.
		Link activeJobsessions = createOtherLink(ACTIVE_QUERY_URI, up, SESSION_ENDPOINT, jobId, "related");
		this.setActiveJobsessions(activeJobsessions);
		linkHash.add("activejobsessions", activeJobsessions);
		
		Link pendingJobsessions = createOtherLink(PENDING_QUERY_URI, up, SESSION_ENDPOINT, jobId, "related");
		this.setPendingJobsessions(pendingJobsessions);
		linkHash.add("pendingjobsessions", pendingJobsessions);
		
		Link historyJobsessions = createOtherLink(HISTORY_QUERY_URI, up, SESSION_ENDPOINT, jobId, "related");
		this.setHistoricalJobsessions(historyJobsessions);
		linkHash.add("historicaljobsessions", historyJobsessions);
		
		
		Link liveJobsessions = createOtherLink(LIVE_QUERY_URI, up, SESSION_ENDPOINT, jobId, "related");
		this.setLiveJobsessions(liveJobsessions);
		linkHash.add("livejobsessions", liveJobsessions);
		Link rerunnableJobsessions = createOtherLink(RERUNNABLE_QUERY_URI, up, SESSION_ENDPOINT, jobId,"related");
		this.setRerunnablejobsessions(rerunnableJobsessions);
		linkHash.add("rerunnablejobsessions", rerunnableJobsessions);
		// run statistics
		Link stats = createOtherLink(STATS_QUERY_URI, up, SESSION_ENDPOINT, jobId,"related");
		this.setStats(stats);
		linkHash.add("stats", stats);
		// related firetimes
		Link firetimes = createOtherLink(OTHER_QUERY_URI, up, FIRETIME_ENDPOINT, jobId,"related");
		this.setFiretimes(firetimes);
		linkHash.add("firetimes", firetimes);
		
		// start/halt/resume/cancel reference to this job
		
		boolean okToStart = false; 
		boolean okToRelease = false; 
		
		// Start and release both begin as the execute permission on the job's policy. The status
		// check below then keeps at most one of them.
		if(authorize.byPolicy(job.getServiceId(), Long.valueOf(job.getPolicyId()), Permission.EXECUTE)) {  
			okToStart = true; 
			okToRelease = true; 
		}
		
		// The status is compared case-insensitively with the enum names. A suspended or held job
		// can only be released, and any other status, including null, can only be started.
		// Example: execute granted and status "held" gives okToStart false and okToRelease true.
		if(job != null && job.getStatus() !=  null && (job.getStatus().equalsIgnoreCase(XSBStatus.SUSPENDED.name()) 
				|| job.getStatus().equalsIgnoreCase(XSBStatus.HELD.name()))) { 
			okToStart = false; 
		}
		else { 
			okToRelease = false; 
		}
		
	    if(job.getActions() != null) { 
	    	// The stored actions string is turned into JobAction objects. Each one becomes at most
	    	// one link keyed by its name, and cancel is handled separately at the end of the loop
	    	// body.
	    	List<JobAction> actionList = JobActionDeserializer.toJobActionList(job.getActions());
	    	 Link baseAction = WebMvcLinkBuilder.linkTo(JobController.class).slash(job.getId()).withRel("action"); 
	    	 for(JobAction act : actionList) { 
	    		 boolean okToAddLink = true; 
	    		 // Actions with a non-empty parameter map take this branch. Their links carry a
	    		 // "schema" attribute, so the client can fetch the parameter schema first.
	    		 if(act.getParameters() != null && !act.getParameters().isEmpty()) { 
	    			 //start is only enable with execute permission 
	    			 if(act.getName().equals(ACTION_START)) { 
	    				 if(!authorize.byPolicy(job.getServiceId(), Long.valueOf(job.getPolicyId()), Permission.EXECUTE)) {  
		    					okToAddLink = false;
	    				 } 
	    				 // The same status rule as okToStart, repeated here because this branch
	    				 // does not consult okToStart.
	    				 if(job.getStatus() != null && (job.getStatus().equalsIgnoreCase(XSBStatus.SUSPENDED.name()) || job.getStatus().equalsIgnoreCase(XSBStatus.HELD.name()))) {
	    					 okToAddLink = false; 
	    				 }
	    			 }
	    			 // Only start can be vetoed in this branch. Every other parameterized action
	    			 // except cancel passes okToAddLink unchanged.
	    			 if(okToAddLink && !act.getName().equals("cancel")) { 
		    			 // The title falls back to the raw action name when there is no
		    			 // translation key. Start always gets the common START translation.
		    			 String title = (act.getTitleTranslationKey() != null ? translator.translate(act) : act.getName());
		    			 if(act.getName().equalsIgnoreCase(ACTION_START)) { 
		    				 title = translator.translate(Common.Api.Actions.START);
		    			 }
		    			 if(act.isCustomURLPresent()) {
		     				// A custom URL is read from the CUSTOM_ACTION_URL parameter. Its link
		     				// gets rel "custom" and no schema attribute.
		     				String customhref = (String) act.getParameters().get("CUSTOM_ACTION_URL");
		     				if(act.isCustomLocalHostURL()) {
		     					// For local-host custom URLs, the stored persistent URL is
		     					// rewritten against the incoming request URL of JobController.
		     					String baseurl = PolicySpecUtility.getIncomingURLFromController(JobController.class);
		     					customhref = PolicySpecUtility.searchReplacePersistentURL(customhref, baseurl);
		     				}
		    				 linkHash.add(act.getName()).with("rel", "custom").withTitle(title).withHref(customhref);
		    			 }
		    			 else { 
		    				 // The href is the job URL with the lowercased action type and the
		    				 // action name, e.g. ".../job/5?action=start&actionname=start". The
		    				 // schema link is ".../job/5/schema?actionname=start".
		    				 linkHash.add(act.getName()).with("rel", "action").withTitle(title).withHref(String.format("%s?action=%s&actionname=%s", baseAction.getHref(),act.getActionType().name().toLowerCase(),act.getName())).with("schema",
			    					  WebMvcLinkBuilder.linkTo(JobController.class).slash(job.getId()).slash("schema?actionname="+act.getName()).toString());
		    			 }
	    			 }
	    		 }
	    		 else { 
	    			 
	    			 // Actions with no parameters or an empty map take this branch. Here start
	    			 // depends on the precomputed okToStart instead of a fresh permission check.
	    			 if(!act.getName().equals("cancel")) { 
	    				 if(act.getName().equals(ACTION_START)) {
	    					 if(okToStart) {
	    						 linkHash.add(act.getName(), appendAction(baseAction, act.getActionType().name().toLowerCase(), act.getName(), act, translator));
	    					     	
	    					 }
	    				 }
	    				 else {
	    					 // isCustomURLPresent is trusted to mean getParameters() holds
	    					 // CUSTOM_ACTION_URL, even though this branch was chosen for actions
	    					 // without parameters.
	    					 if(act.isCustomURLPresent()) { 
			     				String customhref = (String) act.getParameters().get("CUSTOM_ACTION_URL");
			     				if(act.isCustomLocalHostURL()) {
			     					String baseurl = PolicySpecUtility.getIncomingURLFromController(JobController.class);
			     					customhref = PolicySpecUtility.searchReplacePersistentURL(customhref, baseurl);
			     				}
		    					String title = (act.getTitleTranslationKey() != null ? translator.translate(act) : act.getName());
			    					linkHash.add(act.getName()).with("rel", "custom").withTitle(title).withHref(customhref);
		    					 
		     				}
	    					 else { 
	    						 linkHash.add(act.getName(), appendAction(baseAction,act.getActionType().name().toLowerCase(), act.getName(), act, translator));
	    						 
	    					 }
	    				 }
	    			 }
	    		 }
	    		 // Cancel is decided after either branch has run. It needs execute permission, a
	    		 // job status outside suspended, held and aborted, a resource status other than
	    		 // IDLE, and at least one cancelable session.
	    		 if(act.getName().equals("cancel")) { 
	    			okToAddLink = true; 
	    			if(!authorize.byPolicy(job.getServiceId(), Long.valueOf(job.getPolicyId()), Permission.EXECUTE)) {  
	    					okToAddLink = false;
	    			} 
	    		 
	    			 if(job.getStatus() != null && (job.getStatus().equalsIgnoreCase(XSBStatus.SUSPENDED.name()) || job.getStatus().equalsIgnoreCase(XSBStatus.HELD.name()) || job.getStatus().equalsIgnoreCase(XSBStatus.ABORTED.name()))) { 
	    				 okToAddLink = false; 
	    			 }
	    			 // A null resource or a null resource status skips the IDLE check, so cancel
	    			 // can still be offered.
	    			 if(resource != null && resource.getStatus() != null) { 
		    			 if(resource.getStatus().equalsIgnoreCase(XSBStatus.IDLE.name())) { 
		    				 okToAddLink = false;
		    			 }
	    			 }
	    			 
	    			
	    			 // A cancelable session count of zero hides cancel even when every other check
	    			 // passes.
	    			 if(okToAddLink && job.getCancelableJobsessions() > 0) {
	    				String title = translator.translate(Common.Api.Actions.CANCEL);
		    			 // As with other actions, the schema attribute is added only when cancel
		    			 // has parameters.
		    			 if(act.getParameters() != null && !act.getParameters().isEmpty()) {
		    				 linkHash.add(act.getName()).with("rel", "action").withTitle(title).withHref(String.format("%s?action=%s&actionname=%s", baseAction.getHref(),act.getActionType().name().toLowerCase(),act.getName())).with("schema",
			    					  WebMvcLinkBuilder.linkTo(JobController.class).slash(job.getId()).slash("schema?actionname="+act.getName()).toString());
		    			 }
		    			 else { 
		    				 linkHash.add(act.getName()).with("rel", "action").withTitle(title).withHref(String.format("%s?action=%s&actionname=%s", baseAction.getHref(),act.getActionType().name().toLowerCase(),act.getName()));
		    			 }
	    				 
	    			 }
	    		 }
	    	 }
		}
		else { 
			/*default to start*/
			if(okToStart) { 
				// Without a stored action list, the only action link this loop would otherwise
				// provide, start, is added directly with the plain ACTION_URI form and no
				// actionname.
				Link start = WebMvcLinkBuilder.linkTo(JobController.class).slash(jobId).withRel("action").withTitle(translator.translate(Common.Api.Actions.START));
				setStart(appendAction(start, ACTION_START, null, Common.Api.Actions.START, translator));
				linkHash.add("start", appendAction(start, ACTION_START, null, Common.Api.Actions.START, translator));
			}
		}
		
		if(okToStart) { 
			// Halt, pause and resume are offered only when start is allowed, so a suspended or
			// held job never gets them here.
			Link halt = WebMvcLinkBuilder.linkTo(JobController.class).slash(jobId).withRel("action").withTitle(translator.translate(Common.Api.Actions.HALT));
			setHalt(appendAction(halt, ACTION_HALT, null, Common.Api.Actions.HALT, translator));
			// appendAction is called twice with the same arguments, once for the field and once
			// for the map. Both calls produce equal links.
			linkHash.add("pause Schedule", appendAction(halt, ACTION_HALT, null, Common.Api.Actions.HALT, translator));
			// Pause needs at least one stoppable session and is only stored through setPause.
			if (job.getStoppableJobsessions() > 0) {
				Link pause = WebMvcLinkBuilder.linkTo(JobController.class).slash(jobId).withRel("action")
						.withTitle(translator.translate(Common.Api.Actions.PAUSE));
				setPause(appendAction(pause, ACTION_PAUSE, null, Common.Api.Actions.PAUSE, translator));
				
			}
			// Resume needs at least one resumable session and goes to both the field and the map.
			if (job.getResumableJobsessions() > 0) {
				Link resume = WebMvcLinkBuilder.linkTo(JobController.class).slash(jobId).withRel("action")
						.withTitle(translator.translate(Common.Api.Actions.RESUME));
				setResume(appendAction(resume, ACTION_RESUME, null, Common.Api.Actions.RESUME, translator));
				linkHash.add("resume", appendAction(resume, ACTION_RESUME, null, Common.Api.Actions.RESUME, translator));
	
			}
		}
		// Release exists only for suspended or held jobs with execute permission, as decided
		// above, under the key "release Schedule".
		if(okToRelease) { 
			Link release = WebMvcLinkBuilder.linkTo(JobController.class).slash(jobId).withRel("action").withTitle(translator.translate(Common.Api.Actions.RELEASE));
			setRelease(appendAction(release, ACTION_RELEASE, null, Common.Api.Actions.RELEASE, translator));
			linkHash.add("release Schedule", appendAction(release, ACTION_RELEASE, null, Common.Api.Actions.RELEASE, translator));
		}
	
		//status
		Link status = WebMvcLinkBuilder.linkTo(JobController.class).slash(jobId).slash("status").withRel("related");
		linkHash.add("status", status);
		
		
		// cancel link for maintenance jobs
		
		if (isMaintenancePolicy(job.getType(), job.getServiceId())) {
			// Maintenance jobs get a cancel link by service id or type even without a cancel entry
			// in their action list. The action name "cancel" is hard-coded.
			Link baseAction = WebMvcLinkBuilder.linkTo(JobController.class).slash(job.getId())
					.withRel("action");
			boolean okToAddLink = true;
			
			// Same permission and status rules as the action-list cancel, but the resource IDLE
			// check is not applied here.
			if(!authorize.byPolicy(job.getServiceId(), Long.valueOf(job.getPolicyId()), Permission.EXECUTE)) {  
				okToAddLink = false;
			}
			if (job.getStatus() != null && (job.getStatus().equalsIgnoreCase(XSBStatus.SUSPENDED.name()) || job.getStatus().equalsIgnoreCase(XSBStatus.HELD.name()) || job.getStatus().equalsIgnoreCase(XSBStatus.ABORTED.name()))) {
				okToAddLink = false;
			}
			if(okToAddLink && job.getCancelableJobsessions() > 0 ) {

				linkHash.add("cancel").with("rel", "action").withTitle(translator.translate(Common.Api.Actions.CANCEL)).withHref(
						String.format("%s?action=%s&actionname=%s", baseAction.getHref(), "cancel", "cancel"));
			}
		}
		if (lastSessionId != null) {
			// last jobsession if available
			Link lastrun = createOtherLink(OTHER_URI, up, SESSION_ENDPOINT, lastSessionId,"related");
			this.setLastrun(lastrun);
			linkHash.add("lastrun", lastrun);

			// The last run log is a query on the log/job endpoint filtered by jobsessionId, not a
			// path under the session.
			Link lastrunlog = createOtherLink(SESSION_QUERY_URI, up, LOG_JOB_ENDPOINT, lastSessionId,"related");
			this.setLastrunLog(lastrunlog);
			linkHash.add("lastrunlog", lastrunlog);
		}
		
		//link to the specific job session record 
		if(jobSessionId !=null) {
		// jobSessionId is turned into a string and used as a path segment under the jobsession
		// endpoint.
		Link jobsession = createOtherLink(OTHER_URI, up, SESSION_ENDPOINT, String.valueOf(jobSessionId),"related");
		this.setJobsession(jobsession);
		linkHash.add("jobsession", jobsession);
		}
		
		return linkHash;
	}

	/**
	 * Returns false when either argument is null, even if the other would match. Example:
	 * serviceId "x.serviceprovider.maintenance.y" with any non-null type returns true.
	 */
	public boolean isMaintenancePolicy(final String type, final String serviceId) {
		if (type == null || serviceId == null) {
			return false;
		}
		if (serviceId.contains(MAINTENANCE_SERVICEID) || type.equals(MAINTENANCE_SERVICETYPE)) {
			return true;
		}
		return false;
	}

	/**
	 * Exact, case-sensitive match against four service ids. Only these suppress the
	 * mark-for-deletion link.
	 */
	private boolean isNotDeletableServiceId(EndeavourJobDTO job) {
		String serviceId = job.getServiceId();
		if(serviceId == null) {
			return false;
		}
		switch(serviceId) {
			case "com.melrotra.dp.xsb.serviceprovider.maintenance":
			case "serviceprovider.catalog.application":
			case "serviceprovider.catalog.hypervisor":
			case "serviceprovider.catalog.storage":
			return true;
		default:
			return false;
		}

	}
	
	/**
	 * Keeps the rel of thisLink and replaces its title with the translation of title. Example:
	 * href ".../job/5", action "hold", no actionName gives ".../job/5?action=hold".
	 */
	private Link appendAction(Link thisLink, String action, String actionName,  Translatable title, Translator translator) {
		String href = thisLink.getHref();
		String rel = thisLink.getRel().toString();
		String newhref;
		if (actionName == null) {
			newhref = String.format(ACTION_URI, href, action);
		} else {
			newhref = String.format(CUSTOM_ACTION_URI, href, action, actionName);
		}
		return Link.of(newhref, rel).withTitle(translator.translate(title));
	}

	/**
	 * Cuts the href after its last '/', which keeps the trailing slash, and formats the result
	 * with endpoint and id, e.g. "a/b/job" gives "a/b/" and then "a/b/jobsession/9". Callers pass
	 * the collection link, so the result is a sibling of the job endpoint.
	 */
	private Link createOtherLink(String format, Link thisLink, String endpoint, String id, String rel) {
		String href = thisLink.getHref();
		String newhref = String.format(format, href.substring(0, href.lastIndexOf('/') + 1), endpoint, id);
		return LinkUtility.createLink(newhref, rel);
	}

	public Link getLastrun() {

		return this.lastrun;
	}

	public void setLastrun(Link lastrun) {
		this.lastrun = lastrun;

	}

	public Link getLastrunLog() {

		return this.lastrunlog;
	}

	public void setLastrunLog(Link lastrunlog) {
		this.lastrunlog = lastrunlog;

	}

	public Link getStart() {
		return this.start;
	}

	public void setStart(Link start) {
		this.start = start;
	}

	public Link getPause() {
		return this.pause;
	}

	public void setPause(Link pause) {
		this.pause = pause;
	}

	public Link getHalt() {
		return this.halt;
	}

	public void setHalt(Link halt) {
		this.halt = halt;
	}

	public Link getRelease() {
		return this.release;
	}

	public void setRelease(Link release) {
		this.release = release;
	}

	public Link getStats() {
		return this.stats;
	}

	public void setStats(Link stats) {
		this.stats = stats;
	}

	public Link getResume() {
		return this.resume;
	}

	public void setResume(Link resume) {
		this.resume = resume;
	}

	public Link getCancel() {
		return cancel;
	}

	public void setCancel(Link cancel) {
		this.cancel = cancel;
	}
	
	/**
	 * Reads and writes the same field as getActiveJobsessions and setActiveJobsessions, under a
	 * differently cased name.
	 */
	public Link getActivejobsessions() {
		return activejobsessions;
	}

	public void setActivejobsessions(Link activejobsessions) {
		this.activejobsessions = activejobsessions;
	}

	public void setMarkDelete(Link mark) {
		this.markdelete = mark;

	}

	public Link getMarkDelete() {
		return this.markdelete;
	}


}
