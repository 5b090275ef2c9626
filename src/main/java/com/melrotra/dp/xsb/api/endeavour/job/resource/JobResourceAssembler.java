/*
 * Turns a persisted job record into the JobResource returned by the job API. toResource takes the
 * job's latest session, either from the record or through the Converter, and uses it to fill
 * last-run status and duration. It then copies plain fields, fills trigger data from the record or
 * from the trigger DAO, and derives a display status with a sort letter. It finishes by adding
 * links and translated display names. Optional embeds pull triggers from TriggersResourceAssembler
 * and the policy from a remote GET built from the JobController base link, and each call builds a
 * fresh resource.
 */
package com.melrotra.dp.xsb.api.endeavour.job.resource;

import com.melrotra.dp.xsb.api.commons.resource.TranslationKeys;
import com.melrotra.dp.xsb.api.commons.util.LinkHash;
import com.melrotra.dp.xsb.api.endeavour.job.controller.JobController;
import com.melrotra.dp.xsb.api.endeavour.job.domain.Jobsession;
import com.melrotra.dp.xsb.api.endeavour.job.domain.ListJobOption;
import com.melrotra.dp.xsb.api.endeavour.job.rbac.Authorize;
import com.melrotra.dp.xsb.commons.XSBStatus;
import com.melrotra.dp.xsb.commons.translation.Translator;
import com.melrotra.dp.xsb.persistence.dao.EndeavourTriggerJobDAO;
import com.melrotra.dp.xsb.persistence.dto.EndeavourJobDTO;
import com.melrotra.dp.xsb.persistence.dto.EndeavourTriggerInfo;
import com.melrotra.dp.xsb.persistence.dto.JobsessionDTO;
import com.melrotra.dp.xsb.restclient.util.HttpUtil;
import com.melrotra.dp.xsb.service.commons.security.SecurityHelper;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.stereotype.Component;
import org.springframework.web.client.RestOperations;

/**
 * Spring singleton whose toResource methods run once per job, as in JobsResourceAssembler's page
 * loop.
 */
@Component
public class JobResourceAssembler {

    /**
     * Endpoint used in getting a remote policy resource.
     */
    private static final String POLICY_ENDPOINT = "policy";

    /**
     * Endpoint used in getting a remote jobsession.
     */
    private static final String SESSION_ENDPOINT = "jobsession";

    /**
     * Consulted only when the caller asks to embed triggers.
     */
    @Autowired
    private TriggersResourceAssembler triggerAssembler;

    /**
     * Fallback source for trigger info and trigger IDs when the job record carries none.
     */
    @Autowired
    private EndeavourTriggerJobDAO triggerDAO;

    /**
     * Supplies the last session when the record lacks one, converts session DTOs, and receives any
     * trigger data loaded from the DAO.
     */
    @Autowired
    private Converter converter;

    /**
     * Provides the session ID placed in the headers of remote policy and jobsession requests.
     */
    @Autowired
    private SecurityHelper securityHelper;

    /**
     * Performs the GET in getRemoteResource; errors it throws reach the caller unchanged.
     */
    @Autowired
    private RestOperations restTemplate;

    /**
     * Used for next-fire-time entries, for links, and for the four display-name fields set at the
     * end of toResource.
     */
    @Autowired
    private Translator translator;

    /**
     * Equivalent to the five-argument form with a null jobSessionId, which is only handed on to
     * link building.
     */
    @SuppressWarnings("unchecked")
    public JobResource toResource(EndeavourJobDTO job, ListJobOption option, Map<String, String> statusNameMap, Authorize authorize) {
        return this.toResource(job, option, statusNameMap, authorize, null);
    }

    /**
     * Fills the resource in a fixed order: session fields first, then copied fields and triggers,
     * then status, then links and translations, which read the status, type and sub-type already
     * set. statusNameMap maps status enum names to display values and must be non-null, since it
     * is read without a check.
     */
    @SuppressWarnings("unchecked")
    public JobResource toResource(EndeavourJobDTO job, ListJobOption option, Map<String, String> statusNameMap, Authorize authorize, Long jobSessionId) {
        String jobId = job.getId().toString();
        JobResource resource = new JobResource();
        JobsessionDTO sessionDTO = job.getLastJobsession();
        boolean isIdle = false;
        String status;
        Jobsession session = null;

        // A session already on the record is converted directly; otherwise the Converter looks up
        // the job's last session, which may still come back null.
        if (sessionDTO == null)
            session = converter.getLastJobsession(jobId);
        else
            session = converter.toJobsession(sessionDTO);

        // Embeds are opt-in, so the trigger lookup runs only when requested.
        if (option.hasEmbed("triggers")) {
            resource.setTriggers(triggerAssembler.toSetResource(jobId));
        }

        if (option.hasEmbed("policy")) {
            // Synchronous HTTP call per job, so embedding policy on a listing makes one request
            // for every job on the page.
            resource.setPolicy(this.getPolicyResource(job.getPolicyId()));
        }

        if (session != null) {

            status = session.getStatus();

            // A session in any of these five end states counts as idle; any other status,
            // including null, leaves isIdle false and takes the else branch.
            if (XSBStatus.COMPLETED.name().equals(status) || XSBStatus.FAILED.name().equals(status)
                    || XSBStatus.CANCELLED.name().equals(status) || XSBStatus.ABORTED.name().equals(status)
                    || XSBStatus.PARTIAL.name().equals(status))
                isIdle = true;

            if (isIdle) {
                // The raw status is stored first so it survives when statusNameMap has no entry: a
                // FAILED session with no mapping keeps FAILED, while a mapped one is overwritten
                // just below.
                resource.setLastSessionStatus(status);

                if (status != null && statusNameMap.get(status) != null) {
                    status = statusNameMap.get(status);
                    resource.setLastSessionStatus(status);
                }

                // A session duration is copied only when present and below this bound.
                if (session.getDuration() != null && session.getDuration().compareTo(Long.valueOf(9223372036854765807L)) < 0) {
                    resource.setLastSessionDuration(session.getDuration());
                } else if ((XSBStatus.RUNNING.name().equals(session.getStatus())) && (session.getStart() != null) && (session.getStart() < Long.MAX_VALUE - 100000)) {
                    Date now = new Date();
                    long duration = now.getTime() - session.getStart();
                    if (duration >= 0) {
                        resource.setLastSessionDuration(duration);
                    }
                } else {
                    resource.setLastSessionDuration(null);
                }
            } else {
                // For a session not in an end state, status and duration come from the job record
                // instead of the session, and the record's last-run time is set here; the check
                // further down may replace it.
                resource.setLastSessionStatus(job.getLastSessionStatus());

                if (job.getLastSessionDuration() != null && job.getLastSessionDuration().compareTo(Long.valueOf(9223372036854765807L)) < 0)
                    resource.setLastSessionDuration(job.getLastSessionDuration());
                else
                    resource.setLastSessionDuration(null);

                resource.setLastRunTime(job.getLastRun());
            }

            // The session object is attached in both branches.
            resource.setLastrun(session);
        } else {
            // Without any session no last-session status is set and the duration is null.
            resource.setLastSessionDuration(null);
        }

        // Plain copies from the record; the job ID is stored as a string.
        resource.setJobId(job.getId().toString());
        resource.setName(job.getName());
        resource.setPolicyId(job.getPolicyId());
        resource.setPolicyName(job.getPolicyName());
        resource.setType(job.getType());
        resource.setSubType(job.getSubType());
        resource.setServiceId(job.getServiceId());
        resource.setDisplayName(job.getDisplayName());
        resource.setTenantId(job.getTenantId());

        List<EndeavourTriggerInfo> triggers = job.getTriggers();
        List<String> triggerIds = job.getTriggerIds();

        boolean updateTriggers = false;
        // Triggers on the record win; a null or empty list falls back to the DAO.
        if (triggers != null && triggers.size() > 0) {
            resource.setTriggerData(triggers);
        } else {
            try {
                // A DAO failure is swallowed, leaving triggers as it was (null or empty), and that
                // value is still stored.
                triggers = triggerDAO.getTriggerInfoForJob(job.getId().toString());
            } catch (@SuppressWarnings("unused") Exception e) {
            }

            resource.setTriggerData(triggers);
            updateTriggers = true;
        }

        // Trigger IDs follow the same rule on their own, so one list can come from the record and
        // the other from the DAO.
        if (triggerIds != null && triggerIds.size() > 0) {
            resource.setTriggerIds(triggerIds);
        } else {
            try {
                triggerIds = triggerDAO.getTriggersForJob(job.getId().toString());
            } catch (@SuppressWarnings("unused") Exception e) {
            }

            resource.setTriggerIds(triggerIds);
            updateTriggers = true;
        }

        // If either list had to be loaded, both lists go to the Converter under the job ID, even
        // when a lookup failed and left one null or empty.
        if (updateTriggers) {
            converter.updateTriggers(job.getId().toString(), triggerIds, triggers);
        }

        resource.setDescription(job.getComment());
        // NextFireTimeInfo is an inner class, so each entry needs an enclosing JobResource, and a
        // throwaway instance fills that role. The record's list must be non-null because stream()
        // is called on it directly.
        List<JobResource.NextFireTimeInfo> nextFireTimeInfos = job.getNextFireTimeInfoList().stream().map(nextFireTimeInfo -> new JobResource().new NextFireTimeInfo(nextFireTimeInfo, translator)).collect(Collectors.toList());
        resource.setNextFireTimes(nextFireTimeInfos);
        resource.setStatistics(job.getStatistics());
        resource.setActiveJobsessions(job.getActiveJobsessions());
        resource.setPendingJobsessions(job.getPendingJobsessions());
        resource.setIdleJobsessions(job.getIdleJobsessions());
        resource.setStoppableJobsessions(job.getStoppableJobsessions());
        resource.setResumableJobsessions(job.getResumableJobsessions());
        resource.setCancelableJobsessions(job.getCancelableJobsessions());
        resource.setRerunnableJobsessions(job.getRerunnableJobsessions());
        // Precedence is SUSPENDED or HELD, then active sessions, then pending, then idle. A held
        // job with 3 active sessions still lands here with sort index X, while a job with 2 active
        // and 1 pending gets ACTIVE and A.
        if ((job.getStatus() != null) && ((job.getStatus().equals(XSBStatus.SUSPENDED.name())) || (job.getStatus().equals(XSBStatus.HELD.name())))) {
            String statusName = statusNameMap.get(job.getStatus());
            // An unmapped SUSPENDED status is reported as HELD, because the fallback here is the
            // HELD name in both cases.
            if (statusName != null)
                resource.setStatus(statusName);
            else
                resource.setStatus(XSBStatus.HELD.name());
            // The letters X, A, P and S give the four status groups a fixed ordering key.
            resource.setStatusSortIndex("X");
        } else if (job.getActiveJobsessions() > 0) {
            String statusName = statusNameMap.get(XSBStatus.ACTIVE.name());
            if (statusName != null)
                resource.setStatus(statusName);
            else
                resource.setStatus(XSBStatus.ACTIVE.name());
            resource.setStatusSortIndex("A");
        } else if (job.getPendingJobsessions() > 0) {
            String statusName = statusNameMap.get(XSBStatus.PENDING.name());
            if (statusName != null)
                resource.setStatus(statusName);
            else
                resource.setStatus(XSBStatus.PENDING.name());
            resource.setStatusSortIndex("P");
        } else {
            String statusName = statusNameMap.get(XSBStatus.IDLE.name());
            if (statusName != null)
                resource.setStatus(statusName);
            else
                resource.setStatus(XSBStatus.IDLE.name());
            resource.setStatusSortIndex("S");
        }

        // A zero or out-of-range value leaves any last-run time set earlier untouched; a valid
        // value replaces it.
        if ((job.getLastRun() != null) && (job.getLastRun() != 0) && (job.getLastRun().compareTo(Long.valueOf(9223372036854765807L)) < 0)) {
            resource.setLastRunTime(job.getLastRun());
        }

        // An absent or out-of-range next run clears the next fire time.
        if ((job.getNextRun() != null) && (job.getNextRun().compareTo(Long.valueOf(9223372036854765807L)) < 0)) {
            resource.setNextFireTime(job.getNextRun());
        } else {
            resource.setNextFireTime(null);
        }

        // Create and add links to this resource
        JobResourceLinks links = new JobResourceLinks();
        // Links receive the resolved session's ID when a session was found, plus the caller's
        // jobSessionId.
        LinkHash linkHash = links.buildLinks(job, resource, session == null ? null : session.getSessionId(), authorize, translator, jobSessionId);
        resource.setLinks(linkHash);
        // Keys are built from the fields as already set, so a status replaced by statusNameMap is
        // translated from its mapped value, not the enum name.
        resource.setStatusDisplayName(translator.translateByKey(TranslationKeys.policyStatus(resource.getStatus())));
        resource.setSubTypeDisplayName(translator.translateByKey(TranslationKeys.policySubType(resource.getSubType())));
        resource.setTypeDisplayName(translator.translateByKey(TranslationKeys.policyType(resource.getType())));
        resource.setLastSessionStatusDisplayName(translator.translateByKey(TranslationKeys.policyStatus(resource.getLastSessionStatus())));

        return resource;
    }

    /**
     * Retrieves the remote policy resource represented by the given identifier.
     *
     * @param policyId
     *            the ID of the policy resource
     * @return Retrieved policy resource
     */
    private Object getPolicyResource(String policyId) {
        return this.getRemoteResource(POLICY_ENDPOINT, policyId);
    }

    /**
     * Creates a URI by replacing the last path segment of thisLink with endpoint/id.
     *
     * @param thisLink
     *            the jobs resource link
     * @param endpoint
     *            the remote resource endpoint
     * @param id
     *            the remote resource ID
     * @return the URI of the remote resource
     */
    private String createRemoteUri(String thisLink, String endpoint, String id) {
        // Example: thisLink /api/endeavour/job, endpoint policy and id 7 give
        // /api/endeavour/policy/7. With no slash, lastIndexOf returns -1, the whole link is
        // dropped and only endpoint/id remains.
        return thisLink.substring(0, thisLink.lastIndexOf('/') + 1) + endpoint + "/" + id;
    }

    /**
     * Retrieves the remote Jobsession resource represented by the given identifier.
     *
     * @param sessionId
     *            the session ID corresponding to the Jobsession Resource
     * @return Retrieved Jobsession Resource
     */
    public Object getJobsessionResource(String sessionId) {
        // Public entry point; the session ID is not checked and goes into the URI as given.
        return this.getRemoteResource(SESSION_ENDPOINT, sessionId);
    }

    /**
     * Retrieve a remote object.
     *
     * @param endpoint
     *            the endpoint to send the request
     * @param id
     *            the ID of the remote resource to be retrieved
     * @return the Resource object pertaining to a remote entity represented by the given ID
     */
    private Object getRemoteResource(String endpoint, String id) {
        // The base is JobController's own link, so remote resources resolve as siblings of the job
        // endpoint on the same host.
        String up = WebMvcLinkBuilder.linkTo(JobController.class).withRel("up").getHref();
        // HttpUtil switches the scheme from https to http before the URI is built.
        up = HttpUtil.replaceHttpsWithHttp(up);

        String remoteUri = this.createRemoteUri(up, endpoint, id);
        // The caller's session ID from SecurityHelper goes into the request headers.
        HttpEntity<Object> request = HttpUtil.getHttpRequestWithHeaders(this.securityHelper.getSessionId());

        // The response body comes back as an untyped Object, and exceptions from the exchange call
        // propagate.
        return this.restTemplate.exchange(remoteUri, HttpMethod.GET, request, Object.class).getBody();
    }
}
