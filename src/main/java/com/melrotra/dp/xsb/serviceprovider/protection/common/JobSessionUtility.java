/*
 * Queries the job sessions of one or more jobs through JobsessionDAO and selects them by catalog
 * presence and by expiration time compared with the current clock. Every query starts from
 * getJobsessionsForJob, which turns a null DAO result into an empty list, so the stream pipelines
 * never see a null list; the multi-job variants first flatten the sessions of all non-null job
 * ids. Each method reads System.currentTimeMillis once, so every session in one call is compared
 * with the same instant, and a session with null expiration time never counts as expired or as not
 * yet expired.
 */
package com.melrotra.dp.xsb.serviceprovider.protection.common;

import com.melrotra.dp.xsb.persistence.dao.JobsessionDAO;
import com.melrotra.dp.xsb.persistence.dto.JobsessionDTO;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component
@Scope(value = "prototype")
public class JobSessionUtility {

    @Autowired
    public JobsessionDAO jobsessionDAO;

    private static final Logger logger = LoggerFactory
            .getLogger(JobSessionUtility.class);

    /**
     * Returns the immutable shared empty list when the DAO yields null, so callers must not add to
     * the result.
     */
    public List<JobsessionDTO> getJobsessionsForJob(String jobId) {
        List<JobsessionDTO> jobsessions = jobsessionDAO.getAllJobsessions(jobId);
        if (jobsessions == null) {
            return Collections.EMPTY_LIST;
        }
        return jobsessions;
    }

    /**
     * Keeps non-null sessions for which hasCatalog is true, without regard to expiration time.
     */
    public List<JobsessionDTO> getJobsessionsHasCatalog(String jobId) {
        List<JobsessionDTO> jobsessions = getJobsessionsForJob(jobId);
        List<JobsessionDTO> hasCatalogJobSessions = jobsessions.stream().filter(s -> s != null).filter(s -> s.hasCatalog()).collect(Collectors.toList());
        if (hasCatalogJobSessions == null) {
            return Collections.EMPTY_LIST;
        }
        return hasCatalogJobSessions;
    }

    /**
     * Keeps non-null sessions whose expiration time lies before now, with no catalog condition;
     * e.g. expiration 1000 is kept at now 2000 and dropped at now 900.
     */
    public List<JobsessionDTO> getJobsessionDTOsExpiredWhichHasCatalog(String jobId) {
        List<JobsessionDTO> jobsessions = getJobsessionsForJob(jobId);

        long timeExpired = System.currentTimeMillis();
        List<JobsessionDTO> hasCatalogJobSessions = jobsessions.stream().filter(s -> s != null).filter(s -> ((s.getExpirationTime() != null) && (s.getExpirationTime() < timeExpired))).collect(Collectors.toList());
        if (hasCatalogJobSessions == null) {
            return Collections.EMPTY_LIST;
        }
        return hasCatalogJobSessions;
    }

    /**
     * This overload requires hasCatalog as well as a past expiration time; no match yields a new
     * zero-length array.
     */
    public Long[] getJobsessionsExpiredWhichHasCatalog(Set<String> jobIds) {

        List<JobsessionDTO> jobsessions = jobIds.stream().filter(j -> j != null).flatMap(j -> getJobsessionsForJob(j).stream()).collect(Collectors.toList());
        long timeExpired = System.currentTimeMillis();
        Long[] sessionIds = jobsessions.stream().filter(s -> s != null)
                .filter(s -> s.hasCatalog())
                .filter(s -> ((s.getExpirationTime() != null) && (s.getExpirationTime() < timeExpired)))
                .map(s -> s.getSessionId()).toArray(Long[]::new);
        if (sessionIds == null || sessionIds.length == 0) {
            return new Long[0];
        }
        return sessionIds;
    }

    /**
     * Selects on expiration time alone and returns the matching session ids.
     */
    public Long[] getJobsessionsExpiredWhichHasCatalog(String jobId) {
        List<JobsessionDTO> jobsessions = getJobsessionsForJob(jobId);

        long timeExpired = System.currentTimeMillis();
        Long[] hasCatalogJobSessions = jobsessions.stream().filter(s -> s != null).filter(s -> ((s.getExpirationTime() != null) && (s.getExpirationTime() < timeExpired))).map(s -> s.getSessionId()).toArray(Long[]::new);
        if (hasCatalogJobSessions == null || hasCatalogJobSessions.length == 0) {
            return new Long[0];
        }
        return hasCatalogJobSessions;
    }

    /**
     * Only the first expired session in DAO order supplies the values; the map holds keys
     * "policyName" and "serviceId", or is empty when no session has expired.
     */
    public Map<String, String> getPolicyNameServiceIdExpired(String jobId) {
        List<JobsessionDTO> hasCatalogJobSessions = getJobsessionDTOsExpiredWhichHasCatalog(jobId);
        if (hasCatalogJobSessions == null || hasCatalogJobSessions.size() == 0) {
            return new HashMap<>();
        }
        Map<String, String> policyNameServiceIdMap = new HashMap<>();
        for (JobsessionDTO jobSession : hasCatalogJobSessions) {
            policyNameServiceIdMap.put("policyName", jobSession.getPolicySnapshot().getName());
            policyNameServiceIdMap.put("serviceId", jobSession.getServiceId());
            break;
        }

        return policyNameServiceIdMap;
    }

    /**
     * Collects ids of sessions that have no catalog and whose expiration time has passed; a null
     * serviceId matches every session with a non-null service id, otherwise the match ignores
     * case.
     */
    public List<Long> getExpiredJobSession(String serviceId, Set<String> jobIds) {
        List<JobsessionDTO> jobsessions = jobIds.stream().filter(j -> j != null).flatMap(j -> getJobsessionsForJob(j).stream()).collect(Collectors.toList());
        long timeExpired = System.currentTimeMillis();
        List<Long> sessionIds = jobsessions.stream().filter(s -> (s != null) && (s.getServiceId() != null))
                .filter(s -> (serviceId == null) || s.getServiceId().equalsIgnoreCase(serviceId))
                .filter(s -> !s.hasCatalog())
                .filter(s -> ((s.getExpirationTime() != null) && (s.getExpirationTime() < timeExpired)))
                .map(s -> s.getSessionId()).collect(Collectors.toList());
        if (sessionIds == null || sessionIds.size() == 0) {
            return Collections.EMPTY_LIST;
        }
        return sessionIds;
    }

    /**
     * Function check if all the sessions of the jobs are past the catalog
     * expiration time or not.
     *
     * @param serviceId service to restrict the check to, or null for all
     * @param jobIds
     */
    public boolean doesAllSessionQualifyExipration(String serviceId, Set<String> jobIds) {
        List<JobsessionDTO> jobsessions = jobIds.stream().filter(j -> j != null).flatMap(j -> getJobsessionsForJob(j).stream()).collect(Collectors.toList());
        long timeExpired = System.currentTimeMillis();
        // The method returns true exactly when no session has an expiration time still in the
        // future; sessions with null expiration are ignored, and a job set with no sessions yields
        // true. Example: expirations 500 and null at now 1000 give true; adding 1500 gives false.
        Long anyNonReachedExpirationSession = Long.MAX_VALUE;
        if (serviceId != null) {
            anyNonReachedExpirationSession = jobsessions.stream().filter(s -> s != null)
                    .filter(s
                            -> (s.getExpirationTime() != null)
                            && (timeExpired < s.getExpirationTime())
                            && (s.getServiceId().equalsIgnoreCase(serviceId))
                    )
                    .map(s -> s.getSessionId()).findAny().orElse(null);

        } else {
            anyNonReachedExpirationSession = jobsessions.stream().filter(s -> s != null)
                    .filter(s
                            -> (s.getExpirationTime() != null)
                            && (timeExpired < s.getExpirationTime())
                    )
                    .map(s -> s.getSessionId()).findAny().orElse(null);
        }
        // The log names only the first job id the set iterates to.
        if (jobIds != null && jobIds.iterator().hasNext()) {
            logger.info("Any non reached expiration job session " + anyNonReachedExpirationSession + " for jobId " + jobIds.iterator().next());
        }
        if (anyNonReachedExpirationSession != null) {
            return false;
        }
        return true;
    }

    /**
     * Returns true when no session of these jobs still has a catalog; expiration time is not
     * consulted.
     */
    public boolean areAllSessionExpiredFromCatalog(Set<String> jobIds) {
        List<JobsessionDTO> jobsessions = jobIds.stream().filter(j -> j != null).flatMap(j -> getJobsessionsForJob(j).stream()).collect(Collectors.toList());
        Long anyNotExpiredSession = jobsessions.stream().filter(s -> s != null).filter(s -> s.hasCatalog()).map(s -> s.getSessionId()).findAny().orElse(null);
        if (anyNotExpiredSession != null) {
            return false;
        }
        return true;
    }

    /**
     * An unknown session id gives false here and in isJobSessionAlreadyExpired, so the two are not
     * complements; for an existing session exactly one of them is true.
     */
    public boolean hasCatalogForJobSession(Long sessionId) {
        JobsessionDTO jobSession = jobsessionDAO.getJobsession(sessionId);
        if (jobSession != null && jobSession.hasCatalog()) {
            return true;
        }
        return false;
    }

    public boolean isJobSessionAlreadyExpired(Long sessionId) {
        JobsessionDTO jobSession = jobsessionDAO.getJobsession(sessionId);
        if (jobSession != null && !(jobSession.hasCatalog())) {
            return true;
        }
        return false;
    }

    /**
     * Considers every session regardless of catalog and returns the ids whose expiration time
     * precedes now.
     */
    public List<Long> getAllExpiryReachedJobSession(Set<String> jobIds) {
        List<JobsessionDTO> jobsessions = jobIds.stream().filter(j -> j != null).flatMap(j -> getJobsessionsForJob(j).stream()).collect(Collectors.toList());
        long timeExpired = System.currentTimeMillis();
        List<Long> sessionIds = jobsessions.stream()
                .filter(s -> ((s.getExpirationTime() != null) && (s.getExpirationTime() < timeExpired)))
                .map(s -> s.getSessionId()).collect(Collectors.toList());
        if (sessionIds == null || sessionIds.size() == 0) {
            return Collections.EMPTY_LIST;
        }
        return sessionIds;
    }

    /**
     * Same selection as getAllExpiryReachedJobSession, restricted to one job.
     */
    public List<Long> getAllExpiryReachedJobSessionForJob(String jobId) {
        List<JobsessionDTO> jobsessions = getJobsessionsForJob(jobId);
        long timeExpired = System.currentTimeMillis();
        List<Long> sessionIds = jobsessions.stream()
                .filter(s -> ((s.getExpirationTime() != null) && (s.getExpirationTime() < timeExpired)))
                .map(s -> s.getSessionId()).collect(Collectors.toList());
        if (sessionIds == null || sessionIds.size() == 0) {
            return Collections.EMPTY_LIST;
        }
        return sessionIds;
    }
}
