/*
 * Moves catalog jobs off the shared default catalog trigger (sysObj CAT_HLO) onto a trigger whose
 * sysObj matches the job's subtype: storage, application or hypervisor. A global-config flag gates
 * the work so it runs once. The upgrade logs in as the native admin, waits for the trigger API
 * bundle, then looks up the default trigger over REST. For each catalog job it swaps that
 * trigger's id for a subtype trigger, which it finds by sysObj or creates from a sched.json spec
 * file. JobUpdater writes the new id list back through the job API, which is awaited only once,
 * before the first write.
 */
package com.melrotra.dp.xsb.autoupdate.step.job;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.melrotra.dp.xsb.autoupdate.Utils;
import com.melrotra.dp.xsb.autoupdate.step.AbstractAutoUpdateStep;
import com.melrotra.dp.xsb.commons.SessionIdentifier;
import com.melrotra.dp.xsb.persistence.dao.EndeavourJobDAO;
import com.melrotra.dp.xsb.persistence.dao.ProductConfigDAO;
import com.melrotra.dp.xsb.persistence.dto.EndeavourJobDTO;
import com.melrotra.dp.xsb.persistence.dto.GlobalConfigDTO;
import com.melrotra.dp.xsb.restclient.RestClient;
import com.melrotra.dp.xsb.restclient.filter.FilterOperator;
import com.melrotra.dp.xsb.restclient.filter.FilterWithOp;
import com.melrotra.dp.xsb.restclient.util.HttpUtil;
import com.melrotra.dp.xsb.service.authentication.AuthService;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpMethod;
import org.springframework.stereotype.Component;
import org.springframework.web.client.RestClientException;
import org.springframework.web.client.RestTemplate;

@Component
public class EndeavourJob1014Updater extends AbstractAutoUpdateStep {
    private static final Logger logger = LoggerFactory.getLogger(EndeavourJob1014Updater.class);

    private static final String JOB_SUBTYPE_STORAGE = "storage";
    private static final String JOB_SUBTYPE_APPLICATION = "application";
    private static final String JOB_SUBTYPE_HYPERVISOR = "hypervisor";

    /**
     * sysObj of the default catalog trigger. The three SYS_OBJ_* values below are the per-subtype
     * replacements chosen by getSysObj.
     */
    private static final String DEFAULT_CATALOG_SCHED_SYS_OBJ = "CAT_HLO";
    private static final String SYS_OBJ_STORAGE = "CAT_HLO_CSL";
    private static final String SYS_OBJ_APPLICATION = "CAT_HLO_CAL";
    private static final String SYS_OBJ_HYPERVISOR = "CAT_HLO_CHL";

    private static final String REPOSITORY_ECX_USR = "repository/usr/";

    /**
     * The same trigger endpoint serves both the filtered GET lookup in getCatalogTriggerNode and
     * the POST in createCatalogTrigger.
     */
    private static final String SCHED_URL =   "http://localhost:8082/api/endeavour/trigger";

    private static final String SYS_OBJ = "sysObj";

    /**
     * The job class name is joined with one of the three catalog class names to form the
     * sched.json file name read by createCatalogTrigger.
     */
    private static final String CLASS_NAME_ADDTOCATJOB = "com.melrotra.dp.xsb.api.commons.job.AddToCatJob";
    private static final String CLASS_NAME_STORAGE = "com.melrotra.dp.xsb.serviceprovider.common.storage.factory.CatalogerImpl$CatNode";
    private static final String CLASS_NAME_APPLICATION = "com.melrotra.dp.xsb.serviceprovider.common.application.domain.ApplicationServer";
    private static final String CLASS_NAME_HYPERVISOR = "com.melrotra.dp.xsb.serviceprovider.common.hypervisor.HypervisorCommon";

    @Autowired
    private ProductConfigDAO productConfigDAO;
    @Autowired
    private AuthService authService;
    @Autowired
    private EndeavourJobDAO endeavourJobDAO;
    @Autowired
    private RestTemplate restTemplate;
    @Autowired
    private RestClient restClient;
    @Autowired
    private JobUpdater jobUpdater;

    /*
     * Update triggerIds for a job of type catalog.
     *
     * If the default catalog trigger is scheduled for a job, create or get a trigger with the sysObj
     * matching the job's sub type and use it instead.
     */
    @Override
    public void executeStep() {
        upgradeJobsWithCatalogSchedules();
    }

    private void upgradeJobsWithCatalogSchedules() {
        logger.info("Checking if Endeavour jobs need to update catalog schedules...");

        // The GlobalConfigDTO read here is the one written back at the end, so the flag change
        // travels with the rest of the config.
        GlobalConfigDTO globalConfig = productConfigDAO.getGlobalConfig();

        if (globalConfig.jobsUpgradedCatalogSchedules()) {
            logger.info("Endeavour jobs are already updated the catalog schedules");
        } else {
            logger.info("Check and update schedules for catalog jobs");
            setCatalogScheduleForJobs();
            globalConfig.setJobsUpgradedCatalogSchedules(true);
        }

        // Runs in both branches. The flag is set whenever setCatalogScheduleForJobs returns
        // normally, including its early return when no default trigger exists. An exception skips
        // both the flag and this write, so the step runs again next time.
        productConfigDAO.updateGlobalConfig(globalConfig);
    }

    private void setCatalogScheduleForJobs() {
        logger.info("Updating Endeavour job schedules");

        // Every REST call below passes this session id, and the finally block deletes the session
        // on every exit path.
        SessionIdentifier sessionIdentifier = authService.loginAsNativeAdminUser();
        String sessionId = sessionIdentifier.getID();
        // The job bundle is awaited lazily, at the first job that really changes. A run with
        // nothing to update never waits for it.
        boolean waitedJobBundle = false;
        ObjectMapper om = new ObjectMapper();
        try {
            // Must come before any trigger lookup or creation, since those call the trigger API
            // directly.
            waitForTriggerBundle(sessionId);

            JsonNode defaultTrigger = getDefaultCatalogTrigger(sessionId, om);
            if (defaultTrigger == null) {
                logger.info("Default Catalog Trigger doesn't exit");
                return;
            }
            // A non-null default trigger always has an "id", because getCatalogTriggerNode returns
            // null when the first trigger lacks one.
            String defaultCatalogTriggerId = defaultTrigger.get("id").asText();
            logger.debug("Default Catalog TriggerId: " + defaultCatalogTriggerId);

            // New trigger, if needed, need to be created first, job update requires bundle to be ready.
            List<EndeavourJobDTO> jobList = endeavourJobDAO.listAll();
            for (EndeavourJobDTO job : jobList) {
                // Only check catalog jobs
                if (!"catalog".equals(job.getType())) {
                    continue;
                }

                logger.debug("Check Catalog job " + job.getId());

                List<String> triggerIds = job.getTriggerIds();
                List<String> newTriggerIds = new ArrayList<String>();
                boolean needUpdate = false;
                // Rebuilds the id list in order. For a hypervisor job with [A, D, B], where D is
                // the default id, the result is [A, X, B], X being the CAT_HLO_CHL trigger. A job
                // whose subtype has no sysObj keeps D.
                for (String triggerId : triggerIds) {
                    // Only the ids of the default catalog trigger are replaced; other ids are kept as they are.
                    if (triggerId.equals(defaultCatalogTriggerId) && getSysObj(job.getSubType()) != null) {
                        // get new trigger, catalog trigger with specified sysObj.
                        String newTriggerId = getOrCreateNewTrigger(sessionId, job.getSubType(), om, defaultTrigger);
                        // A null here means the subtype trigger could be neither found nor
                        // created. Clearing needUpdate and breaking leaves the stored job
                        // unchanged, even if an earlier default id in the same list was already
                        // mapped.
                        if (newTriggerId == null) {
                            logger.error("Failed to create new trigger for job " + job.getName() + "; old triggerId: " + triggerId);
                            // abort from udpating this job.
                            needUpdate = false;
                            break;
                        }
                        logger.info("newTriggerId for job " + job.getName() + ": " + newTriggerId);
                        newTriggerIds.add(newTriggerId);
                        needUpdate = true;
                    } else {
                        newTriggerIds.add(triggerId);
                    }
                }

                if (needUpdate) {
                    // Runs once per run, before the first jobUpdater.update call, because the job
                    // write goes through the job API.
                    if (!waitedJobBundle) {
                        // wait for the first time when a job needs to update
                        waitForJobBundle(sessionId);
                        waitedJobBundle = true;
                    }
                    logger.info("Need to update triggers for job " + job.getName());
                    jobUpdater.update(sessionId, job, om, newTriggerIds);
                }
            }
        } finally {
            // Runs after the early return and after any exception from the waits or lookups.
            authService.deleteSession(sessionId);
        }
    }

    private JsonNode getDefaultCatalogTrigger(String sessionId, ObjectMapper om) {
        return getCatalogTriggerNode(sessionId, DEFAULT_CATALOG_SCHED_SYS_OBJ, om);
    }

    /**
     * Looks up by sysObj before creating. A later job of the same subtype reuses a trigger the
     * lookup returns instead of creating another. A failed lookup also yields null, which leads to
     * a create attempt.
     */
    private String getOrCreateNewTrigger(String sessionId, String jobSubType, ObjectMapper om, JsonNode defaultTrigger) {
        String sysObj = getSysObj(jobSubType);
        String triggerId = getCatalogTriggerId(sessionId, sysObj, om);
        if (triggerId == null) {
            triggerId = createCatalogTrigger(sessionId, jobSubType, om, defaultTrigger);
        }
        return triggerId;
    }

    private String createCatalogTrigger(String sessionId, String jobSubType, ObjectMapper om, JsonNode defaultTrigger) {
        // The path is relative to the working directory. For example, for "hypervisor" it becomes
        // repository/usr/com.melrotra.dp.xsb.api.commons.job.AddToCatJob.com.melrotra.dp.xsb.serviceprovider.common.hypervisor.HypervisorCommon.sched.json.
        final String SPECIFIC_SCHED_JSON_PATH = REPOSITORY_ECX_USR + CLASS_NAME_ADDTOCATJOB + "." + getCatalogClassName(jobSubType) + ".sched.json";

        File schedFile = new File(SPECIFIC_SCHED_JSON_PATH);
        if (!schedFile.exists()) {
            logger.error("Schedule json file " + SPECIFIC_SCHED_JSON_PATH + "doesn't exist.");
            return null;
        }

        try {
            // Parses the spec from disk on every create; a parse error is caught below and returns
            // null.
            JsonNode schedSpec = om.readTree(schedFile);

            // Copy the default catalog trigger's properties, if any, into the new trigger spec.
            if (defaultTrigger.get("properties") != null) {
                ((ObjectNode)schedSpec).set("properties", defaultTrigger.get("properties"));
            }

            // POSTs the spec, carrying the default trigger's properties, and reads the new
            // trigger's id from the response body.
            JsonNode sched = om.valueToTree(restTemplate.exchange(SCHED_URL, HttpMethod.POST,
                    HttpUtil.getHttpRequestWithHeaders(schedSpec.toString(), sessionId),
                    Map.class).getBody());
            return sched.get("id").asText();
        } catch (IOException|RestClientException|IllegalArgumentException e) {
            logger.error("Failed to create trigger with spec " + SPECIFIC_SCHED_JSON_PATH, e);
        }

        // Reached after a caught exception; the caller treats null as a failed create and skips
        // the job.
        return null;
    }

    /**
     * Returns null for any other subtype, as getSysObj does; the caller checks getSysObj first.
     */
    private String getCatalogClassName(String jobSubType) {
        switch (jobSubType) {
        case JOB_SUBTYPE_STORAGE:
            return CLASS_NAME_STORAGE;
        case JOB_SUBTYPE_APPLICATION:
            return CLASS_NAME_APPLICATION;
        case JOB_SUBTYPE_HYPERVISOR:
            return CLASS_NAME_HYPERVISOR;
        default:
            break;
        }

        return null;
    }

    private String getSysObj(String jobSubType) {
        switch (jobSubType) {
        case JOB_SUBTYPE_STORAGE:
            return SYS_OBJ_STORAGE;
        case JOB_SUBTYPE_APPLICATION:
            return SYS_OBJ_APPLICATION;
        case JOB_SUBTYPE_HYPERVISOR:
            return SYS_OBJ_HYPERVISOR;
        default:
            break;
        }
        return null;
    }

    /**
     * Extracts the id of the first trigger matching sysObj, or null when none is found or the
     * lookup fails.
     */
    private String getCatalogTriggerId(String sessionId, String sysObj, ObjectMapper om) {
        JsonNode sched = getCatalogTriggerNode(sessionId, sysObj, om);
        if (sched == null) {
            return null;
        }

        return sched.get("id").asText();
    }

    private JsonNode getCatalogTriggerNode(String sessionId, String sysObj, ObjectMapper om) {
        // filter with sysObj; the first matching trigger is used.
        FilterWithOp[] fwo = new FilterWithOp[]{new FilterWithOp(SYS_OBJ, FilterOperator.EQUAL.toString(), sysObj)};
        try {
            // The encoded filter is sent as the filter query parameter, and the Map response is
            // turned into a JsonNode tree for inspection.
            JsonNode sched = om.valueToTree(restTemplate.exchange(new URI(SCHED_URL + "?filter=" + URLEncoder.encode(FilterWithOp.toString(fwo), "UTF-8")),
                HttpMethod.GET, HttpUtil.getHttpRequestWithHeaders(sessionId), Map.class).getBody());
            logger.debug("getCatalogTriggerNode: Triggers: " + sched.toString());
            // path() yields a missing node rather than null when "triggers" or its first element
            // is absent, so get("id") returns null instead of throwing.
            if (sched.get("total").asInt() == 0 || sched.path("triggers").path(0).get("id") == null) {
                logger.debug("Trigger id: not found");
                return null;
            }

            logger.debug("Trigger id: " + sched.path("triggers").path(0).get("id").asText());
            return sched.path("triggers").path(0);
        } catch (RestClientException|IllegalArgumentException|UnsupportedEncodingException| URISyntaxException e) {
            logger.error("Failed to get catalog trigger with sysObj " + sysObj, e);
        }

        // Reached only after a caught exception, so a failed lookup looks the same as "not found"
        // to callers.
        return null;
    }

    /**
     * Called once, at the start of setCatalogScheduleForJobs, before any trigger lookup.
     */
    private void waitForTriggerBundle(String sessionId) {
        Utils.waitForAPIBundle("trigger", "Trigger", "endeavour/trigger", 60, 10000, restClient, sessionId, logger);
    }

    private void waitForJobBundle(String sessionId) {
        Utils.waitForAPIBundle("job", "Job", "endeavour/job", 60, 10000, restClient, sessionId, logger);
    }
}
