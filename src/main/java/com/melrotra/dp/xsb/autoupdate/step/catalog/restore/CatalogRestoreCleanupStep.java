/*
 * Runs a catalog restore clean-up driven by a configuration that CatalogRestoreCleanupService
 * reads and later deletes. When the configuration exists and asks for it, each job session with
 * sub-type "openshift" or "k8s" and sub-policy type SNAPSHOT is expired by writing the current
 * time through JobsessionDAO. The configuration is then deleted whether or not expiry was
 * requested, so a given configuration is acted on once. Read and delete failures are logged and
 * swallowed, while runtime exceptions from expiry propagate to the caller.
 */
package com.melrotra.dp.xsb.autoupdate.step.catalog.restore;

import com.melrotra.dp.xsb.catalog.restore.service.cleanup.CatalogRestoreCleanupConfiguration;
import com.melrotra.dp.xsb.catalog.restore.service.cleanup.CatalogRestoreCleanupService;
import com.melrotra.dp.xsb.catalog.restore.service.cleanup.FailedToDeleteConfigurationException;
import com.melrotra.dp.xsb.catalog.restore.service.cleanup.FailedToReadConfigurationException;
import com.melrotra.dp.xsb.autoupdate.step.AbstractAutoUpdateStep;
import com.melrotra.dp.xsb.persistence.dao.JobsessionDAO;
import com.melrotra.dp.xsb.persistence.dto.JobsessionDTO;

import java.util.Date;
import java.util.Objects;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class CatalogRestoreCleanupStep extends AbstractAutoUpdateStep {

    private static final Logger logger = LoggerFactory.getLogger(CatalogRestoreCleanupStep.class);

    private static final String SUB_TYPE_OPENSHIFT = "openshift";
    private static final String SUB_TYPE_K8S = "k8s";

    private static final String SUB_POLICY_TYPE_SNAPSHOT = "SNAPSHOT";

    private final CatalogRestoreCleanupService service;

    private final JobsessionDAO jobSessionDao;

    @Autowired
    public CatalogRestoreCleanupStep(CatalogRestoreCleanupService service, JobsessionDAO jobSessionDao) {

        // Dependencies are checked at construction, so a missing bean fails when the step is
        // created rather than when it runs.
        this.service = Objects.requireNonNull(service);
        this.jobSessionDao = Objects.requireNonNull(jobSessionDao);
    }

    @Override
    protected void executeStep() {

        try {
            // An empty Optional means there is no configuration, and the step does nothing.
            Optional<CatalogRestoreCleanupConfiguration> config = service.readConfiguration();

            if (config.isPresent()) {
                boolean expireInPlaceContainerSnapshots = config.get().isExpireInPlaceContainerSnapshots();
                if (expireInPlaceContainerSnapshots) {
                    expireInPlaceContainerSnapshots();
                } else {
                    logger.info("Not configured to expire in-place container snapshots...skipping step.");
                }
                // Reached only if expiry did not throw; after a failed expiry the configuration
                // stays and is seen again on the next run.
                service.deleteConfiguration();
                logger.info("Catalog restore clean-up configuration file was successfully deleted.");
            } else {
                logger.info("Catalog restore clean-up configuration does not exist...skipping catalog restore clean-up step.");
            }
        } catch (FailedToDeleteConfigurationException e) {
            logger.info("Failed to delete catalog restore clean-up configuration file." , e);
        } catch (FailedToReadConfigurationException e) {
            logger.info("Failed to read catalog restore clean-up configuration file.", e);
        }
    }

    private void expireInPlaceContainerSnapshots() {
        try {
            logger.info("Configured to expire in-place container snapshots. Starting...");
            jobSessionDao.listAll().stream().
                    filter(CatalogRestoreCleanupStep::isInPlaceContainerSnapshot).
                    forEach(this::expire);
            logger.info("Completed expiration of in-place container snapshots.");
        } catch (Exception e) {
            logger.error("Failed to expire in-place container snapshots.");
            throw e;
        }
    }

    private static boolean isInPlaceContainerSnapshot(JobsessionDTO jobSession) {
        String subType = jobSession.getSubType();
        String subPolicyType = jobSession.getSubPolicyType();
        // The null checks come first because equalsIgnoreCase is called on these values. Both
        // comparisons ignore case, so "K8S" with "Snapshot" qualifies.
        return subType != null
                && isContainerSubType(subType)
                && subPolicyType != null
                && subPolicyType.equalsIgnoreCase(SUB_POLICY_TYPE_SNAPSHOT);
    }

    private static boolean isContainerSubType(String subType) {
        return subType.equalsIgnoreCase(SUB_TYPE_OPENSHIFT)
                || subType.equalsIgnoreCase(SUB_TYPE_K8S);
    }

    private void expire(JobsessionDTO jobSession) {
        logger.info("Expiring job session \"" + jobSession.getDisplayName() + "\"...");
        // The expiry is the current time in epoch milliseconds.
        Long expirationTime = new Date().getTime();
        long id = jobSession.getSessionId();
        // The expiry fields are set on a new JobsessionDTO, not on the listed session, and that
        // DTO is what is passed to updateJobsession.
        JobsessionDTO update = new JobsessionDTO();
        update.updateExpiresAt(expirationTime);
        // expirationTime is copied from expiresAt, so both hold the same timestamp.
        update.updateExpirationTime(update.getExpiresAt());
        jobSessionDao.updateJobsession(id, 0L, update);
        logger.info("Successfully expired job session \"" + jobSession.getDisplayName() + "\".");
    }
}
