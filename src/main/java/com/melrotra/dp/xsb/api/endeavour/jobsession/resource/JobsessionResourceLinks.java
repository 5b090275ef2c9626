/*
 * Builds the HAL links returned with a job session. They cover navigation to the session itself,
 * its parent collection, its job, tasks, statistics, logs and time-overlapping sessions, plus
 * action links that appear only when the session's status, flags or stored action list allow them.
 * createLinks derives most URLs from the controller's base link, either by adding path segments or
 * by swapping the last path segment through createOtherLink and createBaseLink. The append helpers
 * then add a query string (a filter, an action, a security id). The Link fields and their
 * accessors are separate from createLinks, which writes only into the LinkHash it returns.
 */
package com.melrotra.dp.xsb.api.endeavour.jobsession.resource;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.melrotra.dp.xsb.api.commons.base.BaseResourceLinks;
import com.melrotra.dp.xsb.api.commons.filter.Filter;
import com.melrotra.dp.xsb.api.commons.resource.TranslationKeys;
import com.melrotra.dp.xsb.api.commons.util.LinkHash;
import com.melrotra.dp.xsb.api.commons.util.LinkUtility;
import com.melrotra.dp.xsb.api.commons.util.PolicySpecUtility;
import com.melrotra.dp.xsb.api.endeavour.jobsession.controller.JobsessionController;
import com.melrotra.dp.xsb.commons.XSBException;
import com.melrotra.dp.xsb.commons.policy.XSBStatus;
import com.melrotra.dp.xsb.commons.translation.Translatable;
import com.melrotra.dp.xsb.commons.translation.Translator;
import com.melrotra.dp.xsb.job.JobAction;
import com.melrotra.dp.xsb.job.JobActionDeserializer;
import com.melrotra.dp.xsb.persistence.dao.EndeavourJobDAO;
import com.melrotra.dp.xsb.persistence.dto.EndeavourJobDTO;
import com.melrotra.dp.xsb.persistence.dto.JobsessionDTO;

import java.net.URLEncoder;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;
import org.springframework.web.util.UriComponentsBuilder;

/**
 * Jobsession resource links.
 */
@JsonInclude(value = JsonInclude.Include.NON_NULL)
public class JobsessionResourceLinks extends BaseResourceLinks {

	private static final Logger logger = LoggerFactory
			.getLogger(JobsessionResourceLinks.class);

	/**
	 * Keys under which createLinks stores links in the LinkHash, as opposed to the URL path
	 * segments declared below.
	 */
	private static final String LOG_LINK = "log";
	private static final String RERUN_LINK = "rerun";
	private static final String STATISTICS_LINK = "statistics";
	private static final String TASKS_LINK = "tasks";
	private static final String JOB2 = "job";

	// constants for links/urls
	private static final String JOB_ENDPOINT = "job";

	/**
	 * Path segments that replace the last segment of the collection URL; multi-segment values such
	 * as "job/download/csv" reach deeper paths.
	 */
	private static final String DOWNLOAD_CSV_ENDPOINT = "job/download/csv";
	private static final String DOWNLOAD_DIAGNOSTICS_ENDPOINT = "job/download/diagnostics";
	private static final String TASK_ENDPOINT = "task";
	private static final String STATISTICS_ENDPOINT = "jobsession/statistics";
	private static final String LOG_ENDPOINT = "log";
	private static final String JOBSESSION_ENDPOINT = "jobsession";
	private static final String ACTION_RERUN = "rerun";
	private static final String ACTION_EXPIRE = "expire";
	private static final String ACTION_CANCEL = "cancel";
	private static final String ACTION_EXPIREALL = "expireall";
	private static final String ACTION_EXPIRESAT = "expiresat";
	/**
	 * Action query templates take the base href, the action, and then an action name or
	 * sub-action.
	 */
	private static final String ACTION_URI = "%s?action=%s";
	private static final String CUSTOM_ACTION_URI = "%s?action=%s&actionname=%s";
	private static final String CUSTOM_SUBACTION_URI = "%s?action=%s&subaction=%s";
	/**
	 * JSON filter template whose first placeholder is compared against a session's start and whose
	 * second is compared against its end. Only sessions in the listed statuses match.
	 */
	private static final String CONCURRENT_JOBS_URI = "[{\"property\":\"start\",\"op\":\"<=\",\"value\":%s},{\"property\":\"end\",\"op\":\">=\",\"value\":%s},{\"property\":\"status\",\"op\":\"=\",\"value\":[\"COMPLETED\",\"RUNNING\",\"FAILED\",\"PARTIAL\",\"PENDING\",\"WAITING\",\"CANCELLING\",\"PAUSED\",\"PAUSING\",\"STOPPED\",\"STOPPING\",\"SUSPENDED\",\"SUSPENDING\",\"UNKNOWN\"]}]";
	/**
	 * FILTER is joined by plain concatenation, while FILTER_PATTERN is a placeholder expanded by
	 * UriComponentsBuilder.
	 */
	private static final String FILTER = "?filter=";
	public static final String UTF8 = "UTF-8";
	private static final String FILTER_PATTERN = "?filter={0}";

	private static final String RELATED_JOBSESSIONS = "relatedSession";
	private static final String CONCURRENTJOBS = "concurrentjobs";
	/**
	 * Starts with "&", so it may only follow an href that already carries a query string.
	 */
	private static final String SECURITY_URI = "%s&esessionid=%s";

	/**
	 * createLinks never sets these fields; they change only through the setters, and NON_NULL
	 * drops any unset ones when Jackson serializes this object.
	 */
	private Link job;
	private Link tasks;
	private Link concurrentjobs;
	private Link jobstatistics;
	private Link taskstatistics;
	private Link stop;
	private Link cancel;
	private Link rerun;
	private Link resume;
	private Link log;
	private Link csv;
	private Link expiresat;

	/**
	 * Creates HAL links for the JobsessionDTO.
	 * 
	 * @param session
	 *            the jobsessionDTO
	 * @param securityId
	 *            - securityId
	 * @return HAL hash linking to the DTO
	 */
	public LinkHash createLinks(JobsessionDTO session, String securityId,
			Translator translator, EndeavourJobDAO jobDAO) {

		LinkHash linkHash = new LinkHash();

		// self
		Link self = WebMvcLinkBuilder
				.linkTo(JobsessionController.class).slash(session.getSessionId())
				.withSelfRel();
		linkHash.add("self", self);

		Link up = WebMvcLinkBuilder.linkTo(JobsessionController.class)
				.withRel("up");
		linkHash.add("up", up);

		// createOtherLink swaps the collection segment for "job/<jobId>", so a hypothetical
		// ".../jobsession" becomes ".../job/7".
		Link jobLink = createOtherLink(up, JOB_ENDPOINT, session.getJobId(),
				"related");
		linkHash.add(JOB2, jobLink);
		
		Link tasksLink = WebMvcLinkBuilder.linkTo(JobsessionController.class)
				.slash(session.getSessionId()).slash(TASK_ENDPOINT)
				.withRel("related");
		linkHash.add(TASKS_LINK, tasksLink);

		// Concurrent links
		Link concurrentJobsLink = createBaseLink(up, JOBSESSION_ENDPOINT,
				"related");
		// Selects sessions whose start is at or before this session's end and whose end is at or
		// after its start, meaning they overlap in time.
		linkHash.add(CONCURRENTJOBS, appendStartEndTimeFilter(
				concurrentJobsLink, session.getStart(), session.getEnd()));

		// Because the endpoint already contains "jobsession/statistics", ".../jobsession" becomes
		// ".../jobsession/statistics/<sessionId>".
		Link jobStatisticsLink = createOtherLink(up, STATISTICS_ENDPOINT,
				session.getSessionId().toString(), "related");

		linkHash.add(STATISTICS_LINK, jobStatisticsLink);

		// Stored under its own key but with the same URL and "self" rel as the self link.
		linkHash.add(RELATED_JOBSESSIONS, populateRelatedJobSessionLink(session));

		// Each stored action becomes a link keyed by its name, with an href of
		// "<self>?action=<type in lower case>&actionname=<name>" plus its parameters, unless the
		// action carries a custom URL.
		if (session.getActions() != null) {

			List<JobAction> actionList = JobActionDeserializer
					.toJobActionList(session.getActions());
			Link baseAction = WebMvcLinkBuilder
					.linkTo(JobsessionController.class)
					.slash(session.getSessionId())
					.withRel("action");

			for (JobAction act : actionList) {
				Link actionLink = appendAction(baseAction, act, act
						.getActionType().name().toLowerCase(), act.getName(),
						null, act.getParameters(), act, translator);
				// appendAction has already titled the link from the action itself; this sets the
				// title again only when a title key exists.
				if (act.getTitleTranslationKey() != null) {
					actionLink = actionLink.withTitle(translator.translate(act));
				}
				linkHash.add(act.getName(), actionLink);
			}
		}

		if (session.isRerunnable()) {
			Link rerunLink = WebMvcLinkBuilder
					.linkTo(JobsessionController.class)
					.slash(session.getSessionId())
					.withRel("action")
					.withTitle(translator.translate(TranslationKeys.Common.Api.Actions.RERUN));
			// A null action name with sub-action "rerun" selects CUSTOM_SUBACTION_URI, giving
			// "<self>?action=rerun&subaction=rerun". The title set above is then replaced by
			// appendAction's translation of the same key.
			linkHash.add(RERUN_LINK, appendAction(rerunLink, null,
					ACTION_RERUN, null, ACTION_RERUN, null, TranslationKeys.Common.Api.Actions.RERUN, translator));
		}
		// Cancel is offered only for the statuses accepted by cancelable, and its href is
		// "<self>?action=cancel".
		if (cancelable(session.getStatus())) {
			Link stopLink = WebMvcLinkBuilder
					.linkTo(JobsessionController.class)
					.slash(session.getSessionId())
					.withRel("action")
					.withTitle(translator.translate(TranslationKeys.Common.Api.Actions.CANCEL));
			String stop = appendAction(stopLink, null,
					ACTION_CANCEL, null, null, null, TranslationKeys.Common.Api.Actions.CANCEL, translator).getHref();
			// A schema URL is attached only when the job definition's cancel action takes
			// parameters. It is built by adding the job id and "schema?actionname=cancel" to the
			// job session controller's base.
			if(hasCancelParams(jobDAO, session.getJobId())){
				Link schemaLink = WebMvcLinkBuilder
						.linkTo(JobsessionController.class)
						.slash(session.getJobId())
						.slash("schema?actionname=cancel")
						.withRel("action");
				String schema = schemaLink.getHref();
				// The cancel entry is built through LinkHash's fluent add rather than as a Link,
				// which lets it carry the extra schema attribute.
				linkHash.add("cancel").with("rel", "action").withTitle(translator.translate(TranslationKeys.Common.Api.Actions.CANCEL)).withHref(stop).with("schema", schema);
			} else{
				linkHash.add("cancel").with("rel", "action").withTitle(translator.translate(TranslationKeys.Common.Api.Actions.CANCEL)).withHref(stop);
			}
		}
		// Yields ".../log/job", which is then filtered by jobsessionId.
		Link logLink = createOtherLink(up, LOG_ENDPOINT, JOB_ENDPOINT,
				"related");
		logLink = appendLogFilter(logLink, session.getSessionId().toString());
		linkHash.add(LOG_LINK, logLink);
		Link csvLink = createOtherLink(up, LOG_ENDPOINT,
				DOWNLOAD_CSV_ENDPOINT, "related");
		// The security id must be appended after the filter, because SECURITY_URI relies on the
		// "?" that the filter introduces.
		csvLink = appendSecurityId(appendLogFilter(csvLink, session
				.getSessionId().toString()), securityId);
		linkHash.add("csv", csvLink);
		Link diagnosticsLink = createOtherLink(up, LOG_ENDPOINT,
				DOWNLOAD_DIAGNOSTICS_ENDPOINT, "related");
		diagnosticsLink = appendSecurityId(appendLogFilter(diagnosticsLink,
				session.getSessionId().toString()), securityId);
		linkHash.add("diagnostics", diagnosticsLink);
		// Expiry links need a catalog and no WORM protection. The expiresat link is the session
		// collection filtered to this sessionId. Expire-all, below, needs only the absence of WORM
		// protection.
		if (session.hasCatalog() && !session.isWormProtected()) {
			Link expiresAtLink = createBaseLink(up, JOBSESSION_ENDPOINT,
					"related");
			expiresAtLink = appendExpiresAtFilter(expiresAtLink, session
					.getSessionId().toString());
			linkHash.add(ACTION_EXPIRESAT, expiresAtLink);
			Link expireBaseAction = WebMvcLinkBuilder
					.linkTo(JobsessionController.class)
					.slash(session.getSessionId())
					.withRel("action")
					.withTitle(translator.translate(TranslationKeys.Common.Api.Actions.EXPIRE));
			Link expireLink = appendExpireAction(expireBaseAction,
					ACTION_EXPIRE).withTitle(translator.translate(TranslationKeys.Common.Api.Actions.EXPIRE));
			linkHash.add(ACTION_EXPIRE, expireLink);
		}
		if (!session.isWormProtected()) {
			Link expireAllLink = appendExpireAction(
					WebMvcLinkBuilder.linkTo(JobsessionController.class)
							.slash(session.getSessionId())
							.withRel("action"),
					ACTION_EXPIREALL).withTitle(translator.translate(TranslationKeys.Common.Api.Actions.EXPIREALL));
			linkHash.add(ACTION_EXPIREALL, expireAllLink);
		}

		return linkHash;
	}
	
	
	/**
	 * Reads the job by its numeric id, and the first action named "cancel" decides the result:
	 * true only when its parameters are non-empty. No such action, null actions, or any exception
	 * (an unparseable id, a failed read, an action without a name) gives false, and any exception
	 * is logged at info level.
	 */
	private boolean hasCancelParams(EndeavourJobDAO jobDAO, String jobId) {
		try {
			EndeavourJobDTO job = jobDAO.read(Long.valueOf(jobId));
			if (job.getActions() != null) {
				List<JobAction> actionList = JobActionDeserializer
						.toJobActionList(job.getActions());
				if (actionList != null) {
					for (JobAction action : actionList) {
						if ((action.getName().equals(ACTION_CANCEL))) {
							if (action.getParameters() != null && !action.getParameters().isEmpty()) {
								return true;
							} else {
								return false;
							}
						}
					}
				}
			}
		} catch (Exception e) {
			logger.info("Failed to get action information for " + jobId
					+ ": " + e.toString());
		}
		return false;
	}

	/**
	 * Compares against the enum names, so a null or unknown status yields false.
	 */
	private boolean cancelable(String status) {
		if (XSBStatus.RUNNING.name().equals(status)
				|| XSBStatus.SUSPENDED.name().equals(status)
				|| XSBStatus.STOPPED.name().equals(status)
				|| XSBStatus.WAITING.name().equals(status)) {
			return true;
		}
		return false;
	}

	private Link populateRelatedJobSessionLink(JobsessionDTO session) {

		Link self = WebMvcLinkBuilder
				.linkTo(JobsessionController.class).slash(session.getSessionId())
				.withSelfRel();
		return self;
	}

	private Link createOtherLink(Link thisLink, String endpoint, String id,
			String rel) {

		String href = thisLink.getHref();

		String newhref;
		newhref = href.substring(0, href.lastIndexOf('/') + 1) + endpoint + "/"
				+ id;
		return Link.of(newhref, rel);
	}

	/**
	 * Same segment swap as createOtherLink, without a trailing id.
	 */
	private Link createBaseLink(Link thisLink, String endpoint, String rel) {

		String href = thisLink.getHref();

		String newhref;
		newhref = href.substring(0, href.lastIndexOf('/') + 1) + endpoint;
		return Link.of(newhref, rel);
	}

	/**
	 * Serializes a one-element Filter array to JSON, URL-encodes it and expands it into
	 * "?filter={0}". The href is assumed to have no query yet, and any failure is wrapped in
	 * XSBException.
	 */
	private Link appendLogFilter(Link thisLink, String id) {

		Filter filter = new Filter("jobsessionId", id);

		String href = thisLink.getHref();
		String rel = thisLink.getRel().toString();

		try {
			String filterString = new ObjectMapper()
					.writeValueAsString(new Filter[] { filter });
			String encodedFilterString = URLEncoder.encode(filterString, UTF8);
			String newhref = UriComponentsBuilder
					.fromUriString(href + FILTER_PATTERN)
					.buildAndExpand(encodedFilterString).toString();

			return Link.of(newhref, rel);

		} catch (Exception e) {
			throw new XSBException("Failed to create filter parameter", e);
		}
	}

	/**
	 * Same steps as appendLogFilter, but it filters on the "sessionId" property.
	 */
	private Link appendExpiresAtFilter(Link thisLink, String id) {

		Filter filter = new Filter("sessionId", id);

		String href = thisLink.getHref();
		String rel = thisLink.getRel().toString();

		try {
			String filterString = new ObjectMapper()
					.writeValueAsString(new Filter[] { filter });
			String encodedFilterString = URLEncoder.encode(filterString, UTF8);
			String newhref = UriComponentsBuilder
					.fromUriString(href + FILTER_PATTERN)
					.buildAndExpand(encodedFilterString).toString();

			return Link.of(newhref, rel);
		} catch (Exception e) {
			throw new XSBException("Failed to create filter parameter", e);
		}
	}

	/**
	 * Appends only "?action=<action>" and keeps the rel; no parameters or title are added.
	 */
	private Link appendExpireAction(Link thisLink, String action) {

		String href = thisLink.getHref();
		String rel = thisLink.getRel().toString();

		String newhref = String.format(ACTION_URI, href, action);
		return Link.of(newhref, rel);
	}

	/**
	 * Template choice: with neither an action name nor a sub-action, ACTION_URI is used. With only
	 * an action name, CUSTOM_ACTION_URI is used. Whenever a sub-action is given,
	 * CUSTOM_SUBACTION_URI is used and any action name is dropped.
	 */
	private Link appendAction(Link thisLink, JobAction act, String action,
			String actionName, String subAction,
			Map<String, Object> params, Translatable title, Translator translator) {
		String href = thisLink.getHref();
		String rel = thisLink.getRel().toString();

		String newhref;
		if (actionName == null) {
			if (subAction == null) {
				newhref = String.format(ACTION_URI, href, action);
			} else {
				newhref = String.format(CUSTOM_SUBACTION_URI, href, action,
						subAction);
			}
		} else {
			if (subAction == null) {
				newhref = String.format(CUSTOM_ACTION_URI, href, action,
						actionName);
			} else {
				newhref = String.format(CUSTOM_SUBACTION_URI, href, action,
						subAction);
			}
		}
		// An action with a custom URL bypasses the computed href and the parameters, returning the
		// CUSTOM_ACTION_URL parameter with rel "custom".
		if (act != null) {
			if (act.isCustomURLPresent()) {
				String customhref = (String) act.getParameters().get(
						"CUSTOM_ACTION_URL");
				// For local-host custom URLs, the persistent URL inside the stored href is
				// replaced with the controller's incoming URL.
				if (act.isCustomLocalHostURL()) {
					String baseurl = PolicySpecUtility
							.getIncomingURLFromController(JobsessionController.class);
					customhref = PolicySpecUtility.searchReplacePersistentURL(
							customhref, baseurl);
				}
				return LinkUtility.createLink(customhref, "custom").withTitle(translator.translate(title));
			}
		}
		// Otherwise the parameters are attached through createParamsLink, and the title is
		// translated from the Translatable passed in (the action itself or a translation key).
		return LinkUtility.createParamsLink(newhref, rel, params).withTitle(translator.translate(title));
	}

	/**
	 * Missing bounds default to the current time, and the result always gets rel "related". The
	 * filter is built with String.format and concatenated after FILTER, not built with
	 * ObjectMapper.
	 */
	private Link appendStartEndTimeFilter(Link thisLink, Long start, Long end) {

		String href = thisLink.getHref();
		Link link = null;

		Date now = new Date();
		if (start == null) {
			start = now.getTime();
		}
		if (end == null) {
			end = now.getTime();
		}

		String filterString;
		String uri;

		try {
			// The end goes into the first placeholder (the start comparison) and the start into
			// the second. For start=1000 and end=5000 the filter becomes start<=5000 and
			// end>=1000.
			filterString = String.format(CONCURRENT_JOBS_URI, end.toString(),
					start.toString());
			uri = href + FILTER + URLEncoder.encode(filterString, UTF8);

			link = Link.of(uri, "related");
		} catch (Exception e) {
			throw new XSBException("Failed to create filter parameter", e);
		}

		return link;
	}

	private Link appendSecurityId(Link thisLink, String securityId) {
		String href = thisLink.getHref();
		String rel = thisLink.getRel().toString();
		// Inserts securityId unescaped; a null id appears as the text "null".
		String newhref = String.format(SECURITY_URI, href, securityId);
		return Link.of(newhref, rel);
	}

	public Link getJob() {
		return job;
	}

	public void setJob(Link job) {
		this.job = job;
	}

	public Link getTasks() {
		return tasks;
	}

	public void setTasks(Link tasks) {
		this.tasks = tasks;
	}

	public Link getConcurrentjobs() {
		return concurrentjobs;
	}

	public void setConcurrentjobs(Link concurrentjobs) {
		this.concurrentjobs = concurrentjobs;
	}

	public Link getJobstatistics() {
		return jobstatistics;
	}

	public void setJobstatistics(Link jobstatistics) {
		this.jobstatistics = jobstatistics;
	}

	public Link getTaskstatistics() {
		return taskstatistics;
	}

	public void setTaskstatistics(Link taskstatistics) {
		this.taskstatistics = taskstatistics;
	}

	public Link getStop() {
		return stop;
	}

	public void setStop(Link stop) {
		this.stop = stop;
	}

	public Link getCancel() {
		return cancel;
	}

	public void setCancel(Link cancel) {
		this.cancel = cancel;
	}

	public Link getRerun() {
		return rerun;
	}

	public void setRerun(Link rerun) {
		this.rerun = rerun;
	}

	public Link getResume() {
		return resume;
	}

	public void setResume(Link resume) {
		this.resume = resume;
	}

	public Link getLog() {
		return log;
	}

	public void setLog(Link log) {
		this.log = log;
	}

	public Link getCSV() {
		return csv;
	}

	public void setCSV(Link csv) {
		this.csv = csv;
	}

	public Link getExpiresAt() {
		return expiresat;
	}

	public void setExpiresAt(Link expiresAt) {
		this.expiresat = expiresAt;
	}

}
