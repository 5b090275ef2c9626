/*
 * Migrates stored data for jobs, job sessions, constants, log messages, preferences and policies
 * through upgrade(), which calls a fixed sequence of private steps. Most job steps share one
 * pattern: read the global config, run a pass over every job or session if that step's flag is
 * unset, then set the flag and write the config back, so each pass runs once per stored config.
 * The other steps run on every call. They read files under repository/, the host's network
 * interfaces, or stored policies and reports. Loaded message and preference files are renamed to
 * .bak. The steps share nothing but the injected DAOs and the global config record, which each
 * guarded step re-reads.
 */
package com.melrotra.dp.xsb.autoupdate;

import com.melrotra.dp.xsb.service.jobcatalogbridge.JobSessionUpdater;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.melrotra.dp.xsb.persistence.dao.ConstantDAO;
import com.melrotra.dp.xsb.persistence.dao.EndeavourJobDAO;
import com.melrotra.dp.xsb.persistence.dao.EndeavourPolicyDAO;
import com.melrotra.dp.xsb.persistence.dao.JobsessionDAO;
import com.melrotra.dp.xsb.persistence.dao.LogMessageDAO;
import com.melrotra.dp.xsb.persistence.dao.PreferenceDAO;
import com.melrotra.dp.xsb.persistence.dao.ProductConfigDAO;
import com.melrotra.dp.xsb.persistence.dao.ReportDAO;
import com.melrotra.dp.xsb.persistence.dao.XSBRecordDoesNotExistException;
import com.melrotra.dp.xsb.persistence.dto.ConstantDTO;
import com.melrotra.dp.xsb.persistence.dto.ConstantName;
import com.melrotra.dp.xsb.persistence.dto.ConstantType;
import com.melrotra.dp.xsb.persistence.dto.EndeavourJobDTO;
import com.melrotra.dp.xsb.persistence.dto.EndeavourPolicyDTO;
import com.melrotra.dp.xsb.persistence.dto.GlobalConfigDTO;
import com.melrotra.dp.xsb.persistence.dto.JobsessionDTO;
import com.melrotra.dp.xsb.persistence.dto.JobsessionSearchCriteria;
import com.melrotra.dp.xsb.persistence.dto.LogMessageDTO;
import com.melrotra.dp.xsb.persistence.dto.LogMessageLangType;
import com.melrotra.dp.xsb.persistence.dto.LogMessageQueryCriteria;
import com.melrotra.dp.xsb.persistence.dto.PolicyType;
import com.melrotra.dp.xsb.persistence.dto.PreferenceDTO;
import com.melrotra.dp.xsb.persistence.dto.PreferenceInfo;
import com.melrotra.dp.xsb.persistence.dto.PreferenceOptionValue;
import com.melrotra.dp.xsb.persistence.dto.PreferenceValue;
import com.melrotra.dp.xsb.persistence.dto.ReportDTO;
import com.melrotra.dp.xsb.persistence.dto.SearchResultPage;
import com.melrotra.dp.xsb.persistence.dto.SortCriteria;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Spring bean whose DAOs and session updater are injected; it keeps no mutable state of its own,
 * and every step reads and writes through those collaborators directly.
 */
@Component
public class EndeavourJobUpgrade {

  private static final Logger LOG = LoggerFactory.getLogger(EndeavourJobUpgrade.class);

  /**
   * Fallback category and subtype keys given to a new preference whose file entry omits them; like
   * any category or subtype key, they are also looked up as message names for display text.
   */
  private static final String PREF_CATEGORY_GENERAL = "pref.category.general";
  private static final String PREF_SUBTYPE_MISC = "pref.subtype.misc";

  /**
   * Prefixes passed to getMessageNames to build the type and unit lookup maps; PREF_TYPE ends with
   * a dot, so only names inside that namespace match its wildcard.
   */
  private static final String PREF_TYPE = "pref.type.";
  private static final String PREF_UNIT = "pref.unit";
  /**
   * Name key of the server-address preference, which handlePreference and upgradeEcxServerIp treat
   * specially.
   */
  private static final String PREF_ECX_SERVERIP = "pref.system.configuration.ecxserverip";

  /**
   * Field names handed to ensureIndex and ensureUniqueIndex on the message and preference stores.
   */
  private static final String INDEX_MESSAGEID = "messageId";
  private static final String INDEX_NAME = "name";
  private static final String INDEX_NAMEKEY = "nameKey";
  private static final String INDEX_CATEGORY = "category";
  private static final String INDEX_TYPE = "type";
  private static final String INDEX_SUBTYPE = "subtype";
  private static final String INDEX_UIOPTION = "uiOption";

  /**
   * Type keys, as resolved through typeMap, that select numeric range clamping or option-list
   * building in processPrefValue; they are compared ignoring case.
   */
  private static final String PREF_TYPE_INTEGER = "pref.type.integer";
  private static final String PREF_TYPE_LONG = "pref.type.long";
  private static final String PREF_TYPE_FLOAT = "pref.type.float";
  private static final String PREF_TYPE_DOUBLE = "pref.type.double";
  private static final String PREF_TYPE_LIST = "pref.type.list";
  /**
   * Category written onto the message whose name equals each loaded preference's name key.
   */
  private static final String PREFERENCE = "preference";

  /**
   * Delimiters and required start of a message id placed at the front of a message value.
   */
  private static final String LEFT_BRACKET = "<";
  private static final String RIGHT_BRACKET = ">";
  private static final String MESSAGEID_PREFIX = "<CTG";
  /**
   * Keys read from a report policy's spec JSON: the source list, then each source's href and id.
   */
  private static final String SOURCE = "source";
  private static final String HREF = "href";
  private static final String ID = "id";
  private static final String NAME = "name";
  /**
   * Lower-case tokens tested against a report's category (DPXREPORT) or lower-cased name (the
   * others) to decide that its job is held; IBM and ACCELERATE only count when both occur.
   */
  private static final String DPXREPORT = "dpxcompliance";
  private static final String NIMBLEREPORT = "nimble";

  private static final String DELLEMCREPORT = "dellemc";

  private static final String IBM = "ibm";
  private static final String ACCELERATE = "accelerate";
  /**
   * Status written to hold a job; a job whose status already equals it, ignoring case, is only
   * logged.
   */
  private static final String HELD="HELD";

  /**
   * Substring of a policy's service id that marks it as a report policy.
   */
  private static final String REPORTSERVICE = "serviceprovider.report";

  /**
   * Subtype and name identifying the script policy whose job is held.
   */
  private static final String SCRIPT = "script";
  private static final String AWSSCRIPTJOB = "Update AWS Certificate";

  /**
   * Service id, old display name and new display name for the inventory-job rename; the
   * Object-typed pair is only used as the receiver of equals, so their static type has no effect.
   */
  private static final String  NETAPP_ONTAP_STORAGE_INVENTORY_DISPLAY_NAME = "NetApp ONTAP Storage Inventory";
  private static final Object NETAPP_ONTAP_STORAGE_INVENTORY_SERVICE_ID = "com.melrotra.dp.xsb.serviceprovider.catalog.netapp";
  private static final Object NETAPP_ONTAP_STORAGE_INVENTORY_OLD_DISPLAY_NAME = "NetApp ONTAP Inventory";
  

  /**
   * Injected DAOs; every step goes through them, so the persistence layer must be available before
   * upgrade is called.
   */
  @Autowired
  private ProductConfigDAO productConfigDAO;

  @Autowired
  private ConstantDAO constantDAO;

  @Autowired
  private LogMessageDAO logMessageDAO;

  @Autowired
  private PreferenceDAO preferenceDAO;

  @Autowired
  private EndeavourJobDAO endeavourJobDAO;

  @Autowired
  private EndeavourPolicyDAO endeavourPolicyDAO;

  @Autowired
  private JobsessionDAO jobsessionDAO;

  /**
   * Delegate that performs the retention and catalog pass in setHasCatalogFlagAndRetentionForJobs.
   */
  @Autowired
  private JobSessionUpdater jobSessionUpdater;

  @Autowired
  private ReportDAO reportDAO;

  /**
   * Accessors for the session updater; the setter replaces the injected instance that the
   * retention pass will use.
   */
  public JobSessionUpdater getJobSessionUpdater() {
    return jobSessionUpdater;
  }

  public void setJobSessionUpdater(JobSessionUpdater jobSessionUpdater) {
    this.jobSessionUpdater = jobSessionUpdater;
  }

  /**
   * Gives every job whose runAsUser is null, zero or negative the id 1000, and keeps the value of
   * any other job. Each job is written back whether it changed or not. An exception from update is
   * not caught here, so it ends the pass and leaves the guarding flag unset.
   */
  private void setUserIdForJobs() {
    LOG.info("Upgrading Endeavour jobs to add runAsUser id");
    for (EndeavourJobDTO job : endeavourJobDAO.listAll()) {
      Long runAsUser = job.getRunAsUser();
      if (runAsUser == null || runAsUser <= 0L) {
        job.setRunAsUser((long) 1000);
      }
      endeavourJobDAO.update(job);
    }
  }

  /**
   * Fills in the service id on jobs that lack one. The id is derived from the job's type and
   * subtype through EndeavourPolicyUpgrade.getServiceId, and the same id is stamped on the job's
   * sessions.
   */
  private void setServiceIdForJobs() {
    LOG.info("Upgrading Endeavour jobs to add service id");
    for (EndeavourJobDTO job : endeavourJobDAO.getJobsByServiceId(null)) {
      String serviceId = job.getServiceId();
      // Jobs that already carry a non-empty service id are skipped, so repeating the pass leaves
      // them untouched.
      if (serviceId != null && !serviceId.isEmpty()) {
        continue;
      }
      LOG.info(
          "Adding service id for job " + job.getId() + " and its associated job sessions...");
      serviceId = EndeavourPolicyUpgrade.getServiceId(job.getType(), job.getSubType());
      // Partial session DTO whose only set field is the service id; updateJobsession is keyed by
      // the job id string rather than a session id, and it runs before the job itself is updated.
      JobsessionDTO jobsession = new JobsessionDTO();
      jobsession.updateServiceId(serviceId);
      jobsessionDAO.updateJobsession(job.getId().toString(), jobsession);
      job.setServiceId(serviceId);
      endeavourJobDAO.update(job);
    }
  }

  /**
   * Runs setUserIdForJobs at most once per stored config. The config is written back on both
   * paths, but the flag only becomes true after the pass returns, so a pass that throws leaves the
   * flag unset and is retried on the next upgrade.
   */
  private void upgradeJobsWithRunAsUserId() {
    LOG.info("Checking if Endeavour jobs need to be upgraded to contain runAsUser id...");
    GlobalConfigDTO globalConfig = productConfigDAO.getGlobalConfig();
    if (globalConfig.jobsUpgradedWithUserId()) {
      LOG.info("Endeavour jobs are already upgraded to contain runAsUser id");
    } else {
      setUserIdForJobs();
      globalConfig.setJobsUpgradedWithUserId(true);
    }
    productConfigDAO.updateGlobalConfig(globalConfig);
  }

  /**
   * Same run-once pattern as upgradeJobsWithRunAsUserId, guarded by the service-id flag.
   */
  private void upgradeJobsWithServiceId() {
    LOG.info("Checking if Endeavour jobs need to be upgraded to contain service id...");
    GlobalConfigDTO globalConfig = productConfigDAO.getGlobalConfig();
    if (globalConfig.jobsUpgradedWithServiceId()) {
      LOG.info("Endeavour jobs are already upgraded to contain serviceId");
    } else {
      setServiceIdForJobs();
      globalConfig.setJobsUpgradedWithServiceId(true);
    }
    productConfigDAO.updateGlobalConfig(globalConfig);
  }

  /**
   * Two passes. The first stores a duration on every job session. The second finds each job's most
   * recent started session and stores its start, status, duration and a trimmed copy of the
   * session on the job. When a job has no such session, the job gets default values instead.
   */
  private void setLastJobsessionInfoForJobs() {
    LOG.info("Upgrading job session duration");
    for (JobsessionDTO session : jobsessionDAO.listAll()) {
      // Each session is handled in its own try, so a bad record, such as one with a null start or
      // end, is only logged and the rest are still processed.
      try {
        Long duration = Long.MAX_VALUE;
        Long start = session.getStart();
        Long end = session.getEnd();
        // A duration is computed only when both timestamps are below the cutoff; otherwise it
        // stays Long.MAX_VALUE. Example: start 1000 and end 4000 give 3000, while start 5000 and
        // end 4000 give -1000, which is raised to 0.
        if (start.compareTo(Long.valueOf(9223372036854765807L)) < 0
            && end.compareTo(Long.valueOf(9223372036854765807L)) < 0) {
          duration = end - start;
          if (duration < 0L)
            duration = 0L;
        }

        JobsessionDTO upd = new JobsessionDTO();
        upd.updateDuration(duration);

        jobsessionDAO.updateJobsession(session.getSessionId(), 0L, upd);
      } catch (Exception e) {
        LOG.info("Fail to update job session duration for job session " + session.getSessionId());
      }
    }

    LOG.info("Upgrading Endeavour jobs last job session information");
    List<EndeavourJobDTO> jobs = endeavourJobDAO.listAll();
    for (EndeavourJobDTO job : jobs) {

      JobsessionDTO session = null;
      // Criteria for the latest started session of one job: job sessions only, unstarted ones
      // excluded, uncompleted ones kept, sorted by start descending and limited to one result.
      JobsessionSearchCriteria sc = new JobsessionSearchCriteria();
      sc.setJobOnly();
      sc.setExclUncompleted(false);
      sc.setExclUnstarted(true);

      List<String> jobList = Arrays.asList(new String[] { job.getId().toString() });
      sc.setJobs(jobList);
      SortCriteria sortc = new SortCriteria("start", SortCriteria.SortOrderType.DESCENDING);
      sc.setSortCriteria(Arrays.asList(new SortCriteria[] { sortc }));
      sc.setRequestCount(1);

      try {
        Long duration = Long.MAX_VALUE;
        // Defaults kept when the job has no matching session: status ABORTED and duration
        // Long.MAX_VALUE.
        String status = "ABORTED";
        SearchResultPage<JobsessionDTO> results = jobsessionDAO.searchJobsessions(sc);
        if (!results.getCurrentPage().isEmpty()) {
          List<JobsessionDTO> jobsessions = results.getCurrentPage();
          session = jobsessions.get(0);
          LOG.info("Found last job session " + session.getSessionId() + " for job " + job.getId());
          Long start = session.getStart();
          Long end = session.getEnd();
          status = session.getStatus();
          if (start.compareTo(Long.valueOf(9223372036854765807L)) < 0
              && end.compareTo(Long.valueOf(9223372036854765807L)) < 0) {
            duration = end - start;
            if (duration < 0L)
              duration = 0L;
          }

          EndeavourJobDTO update = new EndeavourJobDTO();
          update.updateLastRun(start);
          update.updateLastSessionStatus(status);
          update.updateLastSessionDuration(duration);
          // These fields are cleared on the session object before it is passed to
          // updateLastJobsession, so they are not part of what the job stores as its last session.
          session.setRunUserCtx(null);
          session.setContextProperties(null);
          session.setPolicySnapshot(null);
          update.updateLastJobsession(session);

          endeavourJobDAO.update(job.getId(), update);
        } else {
          // Without a session, lastRun is left as it was and the stored last session is set to
          // null.
          LOG.info("Does not find last job session for job " + job.getId());
          EndeavourJobDTO update = new EndeavourJobDTO();
          update.updateLastSessionStatus(status);
          update.updateLastSessionDuration(duration);
          update.updateLastJobsession(null);

          endeavourJobDAO.update(job.getId(), update);
        }
      } catch (Exception e) {
        LOG.info("Fail to update last job session information for job " + job.getId());
      }
    }
  }

  /**
   * Run-once guard for the last-session pass, using the last-jobsession-duration flag; as with the
   * other guards, a pass that throws leaves the flag unset.
   */
  private void upgradeJobsWithLastJobsession() {
    LOG.info("Checking if Endeavour jobs need to be upgraded to contain last job session status information...");
    GlobalConfigDTO globalConfig = productConfigDAO.getGlobalConfig();
    if (globalConfig.jobsUpgradedWithLastJobsessionDuration()) {
      LOG.info("Endeavour jobs are already upgraded to contain last job session status information");
    } else {
      setLastJobsessionInfoForJobs();
      globalConfig.setJobsUpgradedWithLastJobsessionDuration(true);
    }
    productConfigDAO.updateGlobalConfig(globalConfig);
  }

  /**
   * Sets each named job's key to its name in lower case, so "Nightly Backup" becomes "nightly
   * backup". A second pass gives every session of every listed job a key built from the session's
   * own job name. Jobs with a null name are skipped in the first pass only. A session with a null
   * job name throws inside its try and is just logged.
   */
  private void setJobKeyInfoForJobs() {
    LOG.info("Upgrading Endeavour jobs key information");

    List<EndeavourJobDTO> jobList = endeavourJobDAO.listAll();
    for (EndeavourJobDTO job : jobList) {
      if (job.getName() != null) {
        try {
          EndeavourJobDTO update = new EndeavourJobDTO();
          update.updateJobKey(job.getName().toLowerCase());
          endeavourJobDAO.update(job.getId(), update);
        } catch (Exception e) {
          LOG.info("Fail to update job key for job " + job.getName());
        }
      }
    }

    LOG.info("Upgrading job sessions job key");
    // Sessions are fetched per job with the job id string, reusing the job list read for the first
    // pass.
    for (EndeavourJobDTO job : jobList) {
      List<JobsessionDTO> sessionList = jobsessionDAO.getAllJobsessions(job.getId().toString());
      for (JobsessionDTO session : sessionList) {
        try {
          JobsessionDTO upd = new JobsessionDTO();
          upd.updateJobKey(session.getJobName().toLowerCase());
          jobsessionDAO.updateJobsession(session.getSessionId(), 0L, upd);
        } catch (Exception e) {
          LOG.info("Fail to update job key for job session " + session.getSessionId());
        }
      }
    }
  }

  /**
   * Run-once guard for setJobKeyInfoForJobs, using the job-key flag.
   */
  private void upgradeJobsWithJobKey() {
    LOG.info("Checking if Endeavour jobs need to be upgraded to contain job key information...");
    GlobalConfigDTO globalConfig = productConfigDAO.getGlobalConfig();
    if (globalConfig.jobsUpgradedWithJobKey()) {
      LOG.info("Endeavour jobs are already upgraded to contain job key information");
    } else {
      setJobKeyInfoForJobs();
      globalConfig.setJobsUpgradedWithJobKey(true);
    }
    productConfigDAO.updateGlobalConfig(globalConfig);
  }

  /**
   * Re-applies the lower-case key only to jobs whose key is still null. Existing keys are left
   * untouched, even ones that no longer match the job name. Sessions are not visited.
   */
  private void setMaintenanceJobKeyInfoForJobs() {
    LOG.info("Upgrading Endeavour job key information");

    List<EndeavourJobDTO> jobList = endeavourJobDAO.listAll();
    for (EndeavourJobDTO job : jobList) {
      LOG.info(".......checking job name:" + job.getName() + ",key=" + job.getJobKey());
      if (job.getJobKey() == null && job.getName() != null) {
        try {
          LOG.info(".......update job key for job " + job.getName());
          EndeavourJobDTO update = new EndeavourJobDTO();
          update.updateJobKey(job.getName().toLowerCase());
          endeavourJobDAO.update(job.getId(), update);
        } catch (Exception e) {
          LOG.info("Fail to update job key for job " + job.getName());
        }
      }
    }

  }

  /**
   * Run-once guard for the maintenance key pass, under its own flag, separate from the job-key
   * flag.
   */
  private void upgradeJobsWithMaintenanceJobKey() {
    LOG.info("Checking if Endeavour jobs need to upgrade maintenance job key information...");
    GlobalConfigDTO globalConfig = productConfigDAO.getGlobalConfig();
    if (globalConfig.jobsUpgradedWithMaintenanceJobKey()) {
      LOG.info("Endeavour jobs are already upgraded the maintenance job key information");
    } else {
      setMaintenanceJobKeyInfoForJobs();
      globalConfig.setJobsUpgradedWithMaintenanceJobKey(true);
    }
    productConfigDAO.updateGlobalConfig(globalConfig);
  }

  /**
   * Looks up a display name for each job that has a service id, using the policy-type JSON file.
   * The path is relative to the process working directory. The name is written to the job and,
   * keyed by job id, to its sessions. Nothing happens when the file is absent.
   */
  private void setDisplayNameForJobs() {
    LOG.info("Updating Endeavour job display name");
    String policyTypesJsonPath = "repository/ecx-usr/com.melrotra.dp.xsb.api.endeavour.policy.policytype.json";
    File f = new File(policyTypesJsonPath);
    if (f.exists()) {
      PolicyType[] policyTypeFromJson = new PolicyType[0];
      List<PolicyType> policyTypes = new ArrayList<PolicyType>();
      ObjectMapper mapper = new ObjectMapper();
      // Parse errors are only printed; the list then stays empty, and the loop below gives every
      // job with a service id an empty display name.
      try {
        policyTypeFromJson = mapper.readValue(f, PolicyType[].class);
        for (PolicyType policyType : policyTypeFromJson)
          policyTypes.add(policyType);
      } catch (JsonParseException e) {
        e.printStackTrace();
      } catch (JsonMappingException e) {
        e.printStackTrace();
      } catch (IOException e) {
        e.printStackTrace();
      }
      List<EndeavourJobDTO> jobList = endeavourJobDAO.listAll();
      for (EndeavourJobDTO job : jobList) {
        if (job.getServiceId() != null) {
          String serviceId = job.getServiceId();
          String displayName = "";
          // The service id is compared with each policy type's name ignoring case; the first match
          // wins, and no match leaves the display name empty.
          for (PolicyType policyType : policyTypes) {
            if (serviceId.equalsIgnoreCase(policyType.getName())) {
              displayName = policyType.getDisplayName();
              break;
            }
          }
          // Failures of either update are swallowed per job so the remaining jobs are still
          // processed.
          try {
            EndeavourJobDTO update = new EndeavourJobDTO();
            update.updateDisplayName(displayName);
            endeavourJobDAO.update(job.getId(), update);
            JobsessionDTO jobsession = new JobsessionDTO();
            jobsession.updateDisplayName(displayName);
            jobsessionDAO.updateJobsession(job.getId().toString(), jobsession);
          } catch (Exception e) {
            // ignore
          }
        }
      }
    }
  }

  /**
   * Run-once guard for the display-name pass, using the display-name flag.
   */
  private void upgradeJobsWithDisplayName() {
    LOG.info("Checking if Endeavour jobs need to update display name...");
    GlobalConfigDTO globalConfig = productConfigDAO.getGlobalConfig();
    if (globalConfig.jobsUpgradedWithDisplayName()) {
      LOG.info("Endeavour jobs are already updated the display name");
    } else {
      setDisplayNameForJobs();
      globalConfig.setJobsUpgradedWithDisplayName(true);
    }
    productConfigDAO.updateGlobalConfig(globalConfig);
  }

  /**
   * Upserts one constant of type JOB and name DISPLAYNAME, whose numeric id comes from the policy
   * type. If a constant with that id can be read, its UUID is reused in the upsert; if the read
   * fails, the UUID stays null. A non-numeric id throws in both blocks: silently in the first,
   * with a log in the second.
   */
  private void insertJobDisplayNameConstant(String id, String name, String value,
      String description) {
    String uuid = null;
    try {
      ConstantDTO dto = constantDAO.read(Long.valueOf(id));
      uuid = dto.getUUID();
    } catch (Exception e) {

    }
    try {
      ConstantDTO dto = new ConstantDTO();
      dto.setUUID(uuid);
      dto.setId(Long.valueOf(id));
      dto.setType(ConstantType.JOB.toString());
      dto.setName(ConstantName.DISPLAYNAME.toString());
      dto.setConstantName(name);
      dto.setValue(value);
      dto.setComment(description);
      constantDAO.upsert(dto);
    } catch (Exception e) {
      LOG.info("Fail to update job display name for " + name);
      e.printStackTrace();
    }
  }

  /**
   * Writes a display-name constant for each policy type in the same JSON file that
   * setDisplayNameForJobs reads. No config flag guards it, so every upgrade upserts the constants
   * again. A missing or unparsable file writes nothing.
   */
  private void upgradePolicyTypes() {
    LOG.info("Updating policy types...");
    String policyTypesJsonPath = "repository/ecx-usr/com.melrotra.dp.xsb.api.endeavour.policy.policytype.json";
    File f = new File(policyTypesJsonPath);
    if (f.exists()) {
      PolicyType[] policyTypeFromJson = new PolicyType[0];
      List<PolicyType> policyTypes = new ArrayList<PolicyType>();
      ObjectMapper mapper = new ObjectMapper();
      try {
        policyTypeFromJson = mapper.readValue(f, PolicyType[].class);
        for (PolicyType policyType : policyTypeFromJson)
          policyTypes.add(policyType);
      } catch (JsonParseException e) {
        e.printStackTrace();
      } catch (JsonMappingException e) {
        e.printStackTrace();
      } catch (IOException e) {
        e.printStackTrace();
      }
      for (PolicyType policyType : policyTypes) {
        insertJobDisplayNameConstant(policyType.getId(), policyType.getName(),
            policyType.getDisplayName(), policyType.getDescription());
      }
    }
  }

  /**
   * Second run-once pass of setDisplayNameForJobs under a separate flag, so a config that already
   * has the first display-name flag set still gets one more pass.
   */
  private void upgradeJobsWithAutoGeneratedJobDisplayName() {
    LOG.info("Checking if Endeavour auto generated jobs need to update display name...");
    GlobalConfigDTO globalConfig = productConfigDAO.getGlobalConfig();
    if (globalConfig.jobsUpgradedWithAutoGeneratedJobDisplayName()) {
      LOG.info("Endeavour auto generated jobs are already updated the display name");
    } else {
      setDisplayNameForJobs();
      globalConfig.setJobsUpgradedWithAutoGeneratedJobDisplayName(true);
    }
    productConfigDAO.updateGlobalConfig(globalConfig);
  }

  /**
   * Collects the ids of system policies as strings. Every job whose policy id is in that list gets
   * isSystemJob true, and every other job gets false. Per-job update failures are ignored.
   */
  private void setSystemJobFlag() {
    LOG.info("Upgrading System Job flag");

    List<String> idList = new ArrayList<String>();
    List<EndeavourPolicyDTO> policyList = endeavourPolicyDAO.listAll();
    for (EndeavourPolicyDTO policy : policyList) {
      if (policy.isSystemPolicy()) {
        idList.add(policy.getId().toString());
      }
    }
    List<EndeavourJobDTO> jobList = endeavourJobDAO.listAll();
    for (EndeavourJobDTO job : jobList) {
      boolean isSystemJob = false;
      // List.contains compares with equals, so the job's policy id must exactly equal the string
      // form of a system policy's id.
      if (idList.contains(job.getPolicyId()))
        isSystemJob = true;
      try {
        EndeavourJobDTO update = new EndeavourJobDTO();
        update.updateIsSystemJob(isSystemJob);
        endeavourJobDAO.update(job.getId(), update);
      } catch (Exception e) {
        // ignore
      }
    }
  }

  /**
   * Run-once guard for the system-job flag pass.
   */
  private void checkAndSetSystemJobFlag() {
    LOG.info("Checking if jobs need to update System Job flag...");
    GlobalConfigDTO globalConfig = productConfigDAO.getGlobalConfig();
    if (globalConfig.jobsUpgradedWithSystemJobFlag()) {
      LOG.info("Jobs are already updated the System Job flag");
    } else {
      setSystemJobFlag();
      globalConfig.setJobsUpgradedWithSystemJobFlag(true);
    }
    productConfigDAO.updateGlobalConfig(globalConfig);
  }

  /**
   * Replaces the inventory job's old display name with the new one. It runs on every upgrade
   * without a flag. After the first rename no job has the old name, so later runs change nothing.
   */
  private void upgradeNetAppOntapInventoryDisplayName() {

    LOG.info("Checking for updates to NetApp ONTAP Inventory display name updates...");
    for (EndeavourJobDTO job : endeavourJobDAO.listAll()) {
      if (netappOntapInventoryDisplayNameNeedsToBeUpdated(job)) {
        EndeavourJobDTO update = new EndeavourJobDTO();
        update.updateDisplayName(NETAPP_ONTAP_STORAGE_INVENTORY_DISPLAY_NAME);
        endeavourJobDAO.update(job.getId(), update);
        LOG.info("Updated NetApp ONTAP Inventory job (ID: " + job.getId()
            + ") with new display name of \"" + update.getDisplayName() + "\"");
      }
    }
    LOG.info("Completed check for updates to NetApp ONTAP Inventory display name updates");
  }

  /**
   * True only when both the service id and the current display name equal the constants exactly;
   * the constants are the receivers, so a null field on the job yields false.
   */
  private boolean netappOntapInventoryDisplayNameNeedsToBeUpdated(EndeavourJobDTO job) {
    return (NETAPP_ONTAP_STORAGE_INVENTORY_SERVICE_ID.equals(job.getServiceId())
        && NETAPP_ONTAP_STORAGE_INVENTORY_OLD_DISPLAY_NAME.equals(job.getDisplayName()));
  }

  /**
   * Loads every message bundle named like base_lang_COUNTRY.properties from the messages directory
   * into the store. Each bundle is then renamed to .bak, so the next upgrade does not load it
   * again. A missing directory makes this a no-op.
   */
  private void upgradeLogMessages() {
    String srcDir = "repository/ecx-usr/messages";
    String suffix = ".bak";
    String validfile = ".properties";

    File src = new File(srcDir);
    if (!src.exists() || !src.isDirectory()) {
      return;
    }
    String[] files = src.list();
    for (String file : files) {
      if (file.endsWith(validfile)) {
        // Make sure the file name is in format XXX_yy_ZZ.properties
        if (countUnderscore(file) < 2)
          continue;
        // Example: for messages_en_US.properties the country slice is "_US", which becomes "US".
        // The remainder messages_en yields "_en" and then "en", so the language passed on is
        // "en_US".
        String country = file.substring(file.lastIndexOf("_"), file.lastIndexOf("."));
        if (country != null)
          country = country.replace("_", "");
        String sub = file.substring(0, file.lastIndexOf("_"));
        String lang = sub.substring(sub.lastIndexOf("_"));
        if (lang != null)
          lang = lang.replace("_", "");
        // The file is renamed even when updateLogMessagesFromFile rejected its language, so an
        // unsupported bundle is also moved aside.
        updateLogMessagesFromFile(srcDir + "/" + file, file, lang + "_" + country);
        try {
          File oldFile = new File(srcDir + "/" + file);
          File bakFile = new File(srcDir + "/" + file + suffix);
          // An older .bak is deleted first because File.renameTo's behaviour toward an existing
          // target depends on the platform.
          if (bakFile.exists()) {
            bakFile.delete();
          }
          oldFile.renameTo(bakFile);
        } catch (Exception e) {
        }
      }
    }
  }

  /**
   * Counts '_' characters; for example, messages_en_US.properties gives 2, the minimum the callers
   * accept.
   */
  private int countUnderscore(String s) {
    int count = 0;

    char c = '_';

    for (int i = 0; i < s.length(); i++) {
      if (s.charAt(i) == c) {
        count++;
      }
    }
    return count;
  }

  /**
   * Upserts each non-blank property of one bundle as a message in the store for its language. The
   * language is upper-cased and must name a LogMessageLangType constant, otherwise the file is
   * skipped. Existing messages are merged: a key ending in _DETAIL or _detail replaces only the
   * detail, and any other key replaces only the message text. A leading message id replaces the
   * stored id.
   */
  private void updateLogMessagesFromFile(String filePath, String fileName, String langType) {
    InputStream input = null;
    boolean supportedLangType = true;
    boolean isDetail = false;
    String detailUC = "_DETAIL";
    String detailLC = "_detail";

    Properties prop = new Properties();

    if (langType != null)
      langType = langType.toUpperCase();
    try {
      // valueOf throws for an unknown name, and that exception serves as the support check;
      // "EN_US" passes because LogMessageLangType has that constant.
      LogMessageLangType.valueOf(langType);
    } catch (Exception e) {
      LOG.info("Language type " + langType + " not supported");
      supportedLangType = false;
    }
    if (!supportedLangType)
      return;

    LOG.info("Updating messages from file: " + fileName);

    try {
      // Make sure the unique and regular index are all setup
      logMessageDAO.ensureUniqueIndex(langType, INDEX_NAME);
      logMessageDAO.ensureIndex(langType, INDEX_MESSAGEID);
      logMessageDAO.ensureIndex(langType, INDEX_CATEGORY);

      // Load the properties file
      input = new FileInputStream(filePath);
      // The bundle is read as UTF-8 through a Reader, so text is not limited to the ISO 8859-1
      // decoding that Properties.load applies to a raw stream.
      prop.load(new InputStreamReader(input, "UTF-8"));

      Enumeration<?> e = prop.propertyNames();

      while (e.hasMoreElements()) {
        String name = (String) e.nextElement();
        String value = prop.getProperty(name);

        // Blank names and blank values are skipped, so a property cannot clear a stored message.
        if (name == null || name.trim().length() <= 0 || value == null
            || value.trim().length() <= 0)
          continue;

        name = name.trim();
        String key = null;
        String messageId = null;
        // isDetail is declared outside the loop, so it is reset for each property.
        isDetail = false;

        // a name ending with "_DETAIL" or "_detail" holds the detail of the message
        if (name.endsWith(detailUC)) {
          key = name.substring(0, name.lastIndexOf(detailUC));
          isDetail = true;
        } else if (name.endsWith(detailLC)) {
          key = name.substring(0, name.lastIndexOf(detailLC));
          isDetail = true;
        } else {
          key = name;
        }
        LogMessageDTO dto = null;
        // Read current message
        if (key != null) {
          try {
            // A missing message leaves dto null, and the new message is built from this property
            // alone.
            dto = logMessageDAO.readByName(langType, key);
          } catch (Exception ex) {
            // didn't find one
            LOG.info(ex.toString());
          }
        }

        // Parse the message Id if available
        value = value.trim();
        // Example: "<CTG00123> Disk is full" starts with '<', is longer than 8 characters, and has
        // '>' at index 9, a span of 9, which is at least 6. The bracketed part starts with <CTG,
        // so the id becomes CTG00123 and the value becomes " Disk is full", trimmed when stored.
        // Values without such a prefix are kept whole, and messageId stays null.
        int indLeft = value.indexOf(LEFT_BRACKET);
        if (value.indexOf(LEFT_BRACKET) == 0 && value.length() > 8) {
          int indRight = value.indexOf(RIGHT_BRACKET);
          if ((indRight - indLeft) >= 6) {
            String subStr = value.substring(indLeft, indRight + 1);
            subStr = subStr.trim();
            if (subStr.startsWith(MESSAGEID_PREFIX)) {
              // Fetch messageId
              int left = subStr.indexOf(LEFT_BRACKET);
              int right = subStr.indexOf(RIGHT_BRACKET);
              messageId = subStr.substring(left + 1, right);
              // Remove the messageId from value
              value = value.substring(indRight + 1);
            }
          }
        }

        // Save the message
        if (key != null) {
          try {
            LogMessageDTO msg = new LogMessageDTO();
            msg.setName(key);
            // Stored fields are copied first so the property overrides only the one field it
            // carries; a _DETAIL entry, for example, keeps the existing message text and id.
            if (dto != null) {
              if (dto.getMessageId() != null) {
                msg.setMessageId(dto.getMessageId());
              }
              if (dto.getMessage() != null) {
                msg.setMessage(dto.getMessage());
              }
              if (dto.getDetail() != null) {
                msg.setDetail(dto.getDetail());
              }
            }
            if (isDetail) {
              // use newly replaced value
              msg.setDetail(value.trim());
            } else {
              msg.setMessage(value.trim());
            }
            if (messageId != null)
              msg.setMessageId(messageId.trim());
            msg.setLangType(LogMessageLangType.valueOf(langType));

            // Errors are logged per property so one bad entry does not stop the rest of the file.
            logMessageDAO.upsert(msg);
          } catch (Exception ex) {
            LOG.info(ex.toString());
          }
        }
      }

    } catch (IOException ex) {
      ex.printStackTrace();
    } finally {
      if (input != null) {
        try {
          input.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    }
  }

  /**
   * Reads one JSON array of PreferenceInfo and adds or updates a stored preference for each valid
   * entry. It returns the count passed in plus the number of valid entries. existDTOs holds the
   * stored preferences by name key, and each matched entry is removed from it, so after all files
   * only unmatched preferences remain. typeMap and unitMap turn display texts into message keys.
   */
  private Long updatePreferencesFromFile(String filePath, String fileName, Long count,
      Map<String, PreferenceDTO> existDTOs, Map<String, String> typeMap,
      Map<String, String> unitMap) {
    LOG.info("Updating preferences from file: " + fileName);

    // Names, categories, formats and options are always translated from the EN_US message store.
    String langType = LogMessageLangType.EN_US.name();

    // Check if file exits
    File f = new File(filePath);
    PreferenceInfo[] prefArray = null;
    long counter = count.longValue();
    if (f.exists()) {
      // Read preference files
      ObjectMapper mapper = new ObjectMapper();
      // A file that cannot be parsed is only logged and contributes nothing; the caller still
      // renames it.
      try {
        prefArray = mapper.readValue(f, PreferenceInfo[].class);
      } catch (JsonParseException e) {
        LOG.info("Failed to read preferences from file " + fileName + ": " + e.toString());
      } catch (JsonMappingException e) {
        LOG.info("Failed to read preferences from file " + fileName + ": " + e.toString());
      } catch (IOException e) {
        LOG.info("Failed to read preferences from file " + fileName + ": " + e.toString());
      }

      if (prefArray != null) {
        String name = null;
        for (PreferenceInfo p : prefArray) {
          // Entries missing a name, type or default value are skipped and not counted, and a
          // stored preference with that name is not removed from existDTOs.
          if (p.getName() == null || p.getType() == null || p.getDefaultValue() == null) {
            LOG.info("Invalid preference informatoin: name=" + p.getName() + ",type=" + p.getType()
                + ",defaultValue=" + p.getDefaultValue());
            continue;
          }

          counter++;

          // Read existing preference
          name = p.getName().trim();

          String nameKey = name;
          boolean existing = false;
          // Names are trimmed before lookup; removal from existDTOs marks the stored preference as
          // still named by a file.
          PreferenceDTO pref = existDTOs.get(nameKey);

          if (pref == null) {
            pref = new PreferenceDTO();
          } else {
            existing = true;
            existDTOs.remove(nameKey);

            // An existing preference without a value object gets an empty one, because
            // handleExistingPreference writes into it.
            if (pref.getValue() == null)
              pref.setValue(new PreferenceValue());
          }

          // handlePreference runs first, so a server-address default it fills in is the one the
          // later handlers copy into the value.
          handlePreference(pref, p, langType, nameKey, typeMap, unitMap);
          if (existing) {
            handleExistingPreference(pref, p, langType, nameKey, typeMap, unitMap);

            // Update the pref value
            try {
              LOG.info("Update prefrerence " + pref.getNameKey() + " with default value: "
                  + pref.getValue().getDefaultValue().toString());
              // Save failures are logged per preference, but the counter has already been
              // incremented, so the returned count includes entries that failed to save.
              preferenceDAO.update(pref);
            } catch (Exception ex) {
              LOG.error("Failed to update " + pref.getNameKey() + ": " + ex.toString());
            }

          } else {
            handleNewPreference(pref, p, langType, nameKey, typeMap, unitMap);

            // Add new pref value
            try {
              LOG.info("Add prefrerence " + pref.getNameKey() + " with default value: "
                  + pref.getValue().getDefaultValue().toString());
              preferenceDAO.add(pref);
            } catch (Exception ex) {
              LOG.error("Failed to update " + pref.getNameKey() + ": " + ex.toString());
            }
          }

          // Update the message category
          try {
            // The message named after the preference key is tagged with the preference category
            // whether or not the save succeeded.
            logMessageDAO.setMessageCategory(langType, pref.getNameKey(), PREFERENCE);
          } catch (Exception ex) {
            LOG.info("Failed to update message category to preference:" + ex.toString());
          }
        }
      }
    }
    return counter;
  }

  /**
   * Overlays a file entry onto a stored preference. Each optional field is copied only when the
   * entry sets it, so unset fields keep their stored values. isArray is the exception and falls
   * back to false. The name key itself is not changed here.
   */
  private void handleExistingPreference(PreferenceDTO pref, PreferenceInfo p, String langType,
      String nameKey, Map<String, String> typeMap, Map<String, String> unitMap) {
    PreferenceValue prefValue = pref.getValue();

    String typeKey = null;
    if (p.isUiOption() != null) {
      pref.setUiOption(p.isUiOption());
    }

    setPrefName(pref, langType, nameKey);

    if (p.getCategory() != null) {
      setPrefCategory(pref, langType, p.getCategory());
    }

    if (p.getSubtype() != null) {
      setPrefSubtype(pref, langType, p.getSubtype());
    }

    if (p.getFormat() != null) {
      setPrefFormat(pref.getValue(), langType, p.getFormat());
    }

    // Map preference type
    if (p.getType() != null) {
      typeKey = setPrefType(pref, langType, p.getType(), typeMap);
    }

    if (p.getUnit() != null) {
      setPrefUnit(pref.getValue(), p.getUnit(), unitMap);
    }

    // Unlike the fields below, a missing isArray resets the stored flag to false.
    if (p.isArray() != null)
      prefValue.setIsArray(p.isArray());
    else {
      prefValue.setIsArray(Boolean.valueOf(false));
    }
    if (p.getValue() != null)
      prefValue.setValue(p.getValue());
    if (p.getDefaultValue() != null)
      prefValue.setDefaultValue(p.getDefaultValue());
    if (p.isRequired() != null)
      prefValue.setRequired(p.isRequired());
    if (p.isReadOnly() != null)
      prefValue.setReadOnly(p.isReadOnly());
    if (p.getMinimum() != null)
      prefValue.setMinimum(p.getMinimum());
    if (p.getMaximum() != null)
      prefValue.setMaximum(p.getMaximum());

    if (p.getVersion() != null)
      pref.setVersion(p.getVersion());

    // Clamping and option building run last, after the file's default, minimum and maximum are in
    // place.
    processPrefValue(prefValue, p, langType, typeKey);
  }

  /**
   * Fills a fresh preference from the entry. It supplies general category, misc subtype, required
   * false and readOnly false when the entry has none. Value, default, minimum, maximum and version
   * are copied even when null. The category and subtype defaults are also written back onto the
   * PreferenceInfo.
   */
  private void handleNewPreference(PreferenceDTO pref, PreferenceInfo p, String langType,
      String nameKey, Map<String, String> typeMap, Map<String, String> unitMap) {

    PreferenceValue prefValue = pref.getValue();

    String typeKey = null;

    pref.setId(null);

    if (p.isUiOption() != null)
      pref.setUiOption(p.isUiOption());

    // Only a new preference gets its name key set; that key is what the unique index and
    // deleteByNameKey use.
    pref.setNameKey(nameKey);
    setPrefName(pref, langType, nameKey);

    if (p.getCategory() == null)
      p.setCategory(PREF_CATEGORY_GENERAL);
    setPrefCategory(pref, langType, p.getCategory());

    if (p.getSubtype() == null)
      p.setSubtype(PREF_SUBTYPE_MISC);
    setPrefSubtype(pref, langType, p.getSubtype());

    if (p.getFormat() != null) {
      setPrefFormat(pref.getValue(), langType, p.getFormat());
    }

    if (p.getType() != null) {
      typeKey = setPrefType(pref, langType, p.getType(), typeMap);
    }

    if (p.getUnit() != null)
      setPrefUnit(pref.getValue(), p.getUnit(), unitMap);
    if (p.isArray() != null)
      prefValue.setIsArray(p.isArray());
    else {
      prefValue.setIsArray(Boolean.valueOf(false));
    }
    prefValue.setValue(p.getValue());
    prefValue.setDefaultValue(p.getDefaultValue());
    if (p.isRequired() != null)
      prefValue.setRequired(p.isRequired());
    else {
      prefValue.setRequired(Boolean.valueOf(false));
    }
    if (p.isReadOnly() != null)
      prefValue.setReadOnly(p.isReadOnly());
    else {
      prefValue.setReadOnly(Boolean.valueOf(false));
    }
    prefValue.setMinimum(p.getMinimum());
    prefValue.setMaximum(p.getMaximum());
    pref.setVersion(p.getVersion());

    processPrefValue(prefValue, p, langType, typeKey);
  }

  /**
   * Affects only the server-address preference. When its name matches ignoring case and its
   * default is an empty string, the default is replaced by the local host's address. A lookup
   * failure is printed and the empty default stays. The default is cast to String, so it must be
   * one for this preference.
   */
  private void handlePreference(PreferenceDTO pref, PreferenceInfo p, String langType,
      String nameKey, Map<String, String> typeMap, Map<String, String> unitMap) {
    if (nameKey.compareToIgnoreCase(PREF_ECX_SERVERIP) == 0 && p.getDefaultValue() != null) {
      String val = (String) p.getDefaultValue();
      if (val.length() < 1) {
        // Use the address of the local host
        try {
          InetAddress inetAddress = InetAddress.getLocalHost();
          if (inetAddress != null && inetAddress.getHostAddress() != null) {
            p.setDefaultValue(inetAddress.getHostAddress());
          }
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    }
  }

  /**
   * The name is the name key unchanged; no message lookup is made for it.
   */
  private void setPrefName(PreferenceDTO pref, String langType, String nameKey) {
    pref.setName(nameKey);
  }

  /**
   * Stores the trimmed category as its key and as provisional display text. The display text is
   * then replaced by the EN_US message of that name when one can be read. For example,
   * pref.category.general shows its translation if that message exists, else the key itself.
   */
  private void setPrefCategory(PreferenceDTO pref, String langType, String category) {
    category = category.trim();
    pref.setCategoryKey(category);
    pref.setCategory(category);
    try {
      LogMessageDTO msg = logMessageDAO.readByName(langType, category);
      pref.setCategory(msg.getMessage().trim());
    } catch (Exception ex) {
      LOG.info("Failed to read category " + category);
    }
  }

  /**
   * Same key-then-translation scheme as setPrefCategory, applied to the subtype.
   */
  private void setPrefSubtype(PreferenceDTO pref, String langType, String subtype) {
    subtype = subtype.trim();
    pref.setSubtypeKey(subtype);
    pref.setSubtype(subtype);
    try {
      LogMessageDTO msg = logMessageDAO.readByName(langType, subtype);
      pref.setSubtype(msg.getMessage().trim());
    } catch (Exception ex) {
      LOG.info("Failed to read subtype " + subtype);
    }
  }

  /**
   * Same scheme again, applied to the value's format on the PreferenceValue.
   */
  private void setPrefFormat(PreferenceValue prefValue, String langType, String format) {
    // Get name for format
    format = format.trim();
    prefValue.setFormatKey(format);
    prefValue.setFormat(format);
    try {
      LogMessageDTO msg = logMessageDAO.readByName(langType, format);
      prefValue.setFormat(msg.getMessage().trim());
    } catch (Exception ex) {
      LOG.info("Failed to read format " + format);
    }
  }

  /**
   * Records the trimmed type as text on the preference and its value, with the key defaulting to
   * the same text. typeMap maps English display text to message names. If the file says Integer
   * and a message pref.type.integer has the text Integer, the key becomes pref.type.integer and is
   * returned. An unknown type returns null, which turns off range and list handling in
   * processPrefValue.
   */
  private String setPrefType(PreferenceDTO pref, String langType, String type,
      Map<String, String> typeMap) {
    // Get key for type
    type = type.trim();
    pref.setPrefType(type);
    pref.setPrefTypeKey(type);
    pref.getValue().setType(type);
    pref.getValue().setTypeKey(type);
    try {
      String key = typeMap.get(type);
      if (key == null)
        return null;
      pref.setPrefTypeKey(key);
      pref.getValue().setTypeKey(key);
      return key;
    } catch (Exception ex) {
      LOG.info("Failed to get preference type " + type);
    }
    return null;
  }

  /**
   * Same lookup as setPrefType, applied to units, without a return value; an unknown unit keeps
   * its text as its key.
   */
  private void setPrefUnit(PreferenceValue prefValue, String unit, Map<String, String> unitMap) {
    // Get key for unit
    unit = unit.trim();
    prefValue.setUnit(unit);
    prefValue.setUnitKey(unit);
    try {
      String key = unitMap.get(unit);
      if (key != null) {
        prefValue.setUnitKey(key);
      }
    } catch (Exception ex) {
    }
  }

  /**
   * For numeric type keys, clamps the default into the minimum-to-maximum range; for the list
   * type, rebuilds the option list with translated names. Numbers are compared as doubles parsed
   * from toString. An integer minimum of 1 with default 0 yields default 1, storing the minimum
   * object itself; default 20 with maximum 10 yields 10. A value that does not parse throws
   * NumberFormatException, which nothing in this class catches.
   */
  private void processPrefValue(PreferenceValue prefValue, PreferenceInfo p, String langType,
      String typeKey) {
    String defStr = null;
    String minStr = null;
    String maxStr = null;
    Object defaultValue = prefValue.getDefaultValue();
    if (defaultValue != null) {
      defStr = defaultValue.toString();
    }
    Object minValue = prefValue.getMinimum();
    if (minValue != null) {
      minStr = minValue.toString();
    }
    Object maxValue = prefValue.getMaximum();
    if (maxValue != null) {
      maxStr = maxValue.toString();
    }

    if (typeKey != null) {
      if (typeKey.compareToIgnoreCase(PREF_TYPE_INTEGER) == 0
          || typeKey.compareToIgnoreCase(PREF_TYPE_LONG) == 0
          || typeKey.compareToIgnoreCase(PREF_TYPE_FLOAT) == 0
          || typeKey.compareToIgnoreCase(PREF_TYPE_DOUBLE) == 0) {
        // Keep the default value within the minimum and maximum
        if (minStr != null) {
          Double minVal = Double.valueOf(minStr);
          if (defStr != null) {
            Double defVal = Double.valueOf(defStr);
            if (defVal < minVal)
              prefValue.setDefaultValue(minValue);
          }
        }
        if (maxStr != null) {
          Double maxVal = Double.valueOf(maxStr);
          if (defStr != null) {
            Double defVal = Double.valueOf(defStr);
            if (defVal > maxVal)
              prefValue.setDefaultValue(maxValue);
          }
        }
      } else if (typeKey.equalsIgnoreCase(PREF_TYPE_LIST)) {
        // Build the list of options with translated names
        List<PreferenceOptionValue> values = p.getValues();
        if (values != null) {
          List<PreferenceOptionValue> options = new ArrayList<PreferenceOptionValue>();
          for (PreferenceOptionValue value : values) {
            PreferenceOptionValue prefOptionValue = new PreferenceOptionValue();
            // Set the option information
            String optStr = value.getOption().trim();
            prefOptionValue.setOption(optStr);
            prefOptionValue.setOptionName(optStr);

            boolean setValueNameAsOptionName = false;
            // Translate the option name
            try {
              LogMessageDTO msg = logMessageDAO.readByName(langType, "pref.option." + optStr);
              prefOptionValue.setOptionName(msg.getMessage().trim());
            } catch (Exception e) {
              setValueNameAsOptionName = true;
            }
            String name = value.getName().trim();
            prefOptionValue.setNameKey(name);
            prefOptionValue.setName(name);

            // Translate the value
            try {
              LogMessageDTO msg = logMessageDAO.readByName(langType, name);
              String trimmedMsg = msg.getMessage().trim();
              prefOptionValue.setName(trimmedMsg);
              if (setValueNameAsOptionName) {
                prefOptionValue.setOptionName(trimmedMsg);
              }

            } catch (Exception e) {
            }
            options.add(prefOptionValue);
          }
          // A null or empty source list leaves the stored options as they were.
          if (!options.isEmpty())
            prefValue.setValues(options);
        }
      }
    }

  }

  /**
   * Fills xMap from English message text to message name for each EN_US message whose name matches
   * the prefix plus a wildcard. Repeated names are skipped, and when two names share a text, the
   * later one wins. A query error leaves the map as filled so far, possibly empty; every type or
   * unit lookup against an empty map returns null.
   */
  private void getMessageNames(String prefix, Map<String, String> xMap) {
    if (prefix == null)
      return;

    List<String> names = new ArrayList<String>();
    LogMessageQueryCriteria crit = new LogMessageQueryCriteria();
    crit.setMatchesPattern(prefix + "*");
    try {
      crit.setLangType(LogMessageLangType.EN_US.name());
      List<LogMessageDTO> messages = logMessageDAO.queryLogMessages(crit);
      for (LogMessageDTO message : messages) {
        if (!names.contains(message.getName())) {
          names.add(message.getName());
          xMap.put(message.getMessage().trim(), message.getName().trim());
        }
      }
    } catch (Exception e) {

    }
  }

  /**
   * Rebuilds the preference store from the JSON files in the preferences directory. It ensures
   * indexes, updates or adds each listed preference, and renames each processed file to .bak.
   * Because of the rename, a later upgrade with no new files processes none, so num stays 0 and
   * nothing is deleted.
   */
  private void upgradePreferences() {
    String srcDir = "repository/ecx-usr/preferences";
    String suffix = ".bak";
    String validfile = ".json";
    Long count = 0L;
    Integer num = 0;

    Map<String, String> typeMap = new HashMap<String, String>();
    Map<String, String> unitMap = new HashMap<String, String>();
    // The lookup maps are read from the message store, so they include the pref.type and pref.unit
    // messages that upgradeLogMessages loaded earlier in upgrade().
    getMessageNames(PREF_TYPE, typeMap);
    getMessageNames(PREF_UNIT, unitMap);

    File src = new File(srcDir);
    if (src.exists() && src.isDirectory()) {

      // Create index
      preferenceDAO.ensureUniqueIndex(INDEX_NAMEKEY);
      preferenceDAO.ensureIndex(INDEX_NAME);
      preferenceDAO.ensureIndex(INDEX_CATEGORY);
      preferenceDAO.ensureIndex(INDEX_TYPE);
      preferenceDAO.ensureIndex(INDEX_SUBTYPE);
      preferenceDAO.ensureIndex(INDEX_UIOPTION);

      String[] files = src.list();

      // get all existing preferences
      Map<String, PreferenceDTO> existDTOs = new HashMap<String, PreferenceDTO>();
      // The map is filled whenever the directory lists any entry, not only .json files. Whatever
      // is still in it after the loop is deleted at the end, if any .json file was processed.
      if (files.length > 0) {
        List<PreferenceDTO> dtos = preferenceDAO.listAll();
        if (dtos != null) {
          for (PreferenceDTO dto : dtos) {
            existDTOs.put(dto.getNameKey(), dto);
          }
        }
      }

      // Update preference information from files
      for (String file : files) {
        if (file.endsWith(validfile)) {
          // num counts processed files and count the valid entries across them, for the summary
          // log at the end.
          num = num + 1;
          count = updatePreferencesFromFile(srcDir + "/" + file, file, count, existDTOs, typeMap,
              unitMap);

          // Rename file
          try {
            File oldFile = new File(srcDir + "/" + file);
            File bakFile = new File(srcDir + "/" + file + suffix);
            if (bakFile.exists()) {
              bakFile.delete();
            }
            LOG.info("Rename preference file " + srcDir + "/" + file + " to " + file + suffix);
            oldFile.renameTo(bakFile);
          } catch (Exception ex) {
            LOG.info("Failed to rename preference file " + srcDir + "/" + file + ": "
                + ex.getMessage());
          }
        }
      }

      // When at least one .json file was processed during this run, every stored preference that
      // was not named in one is deleted here. Matched entries were already removed from existDTOs
      // by updatePreferencesFromFile, so only the leftovers remain in the map.
      if (existDTOs.size() > 0 && num > 0) {
        // remove the non existing preferences
        for (PreferenceDTO dto : existDTOs.values()) {
          preferenceDAO.deleteByNameKey(dto.getNameKey());
        }
      }
    }

    LOG.info("Total " + num + " preference files, " + count + " preferences.");
  }

  /**
   * Resets hasCatalog to false on every session of every job, logging per-session failures. In
   * upgrade() this runs before the retention pass, so on a first upgrade the flags are cleared
   * before jobSessionUpdater runs.
   */
  private void setHasCatalogForJobs() {
    LOG.info("Upgrading job sessions HasCatalog flag");

    List<EndeavourJobDTO> jobList = endeavourJobDAO.listAll();
    for (EndeavourJobDTO job : jobList) {
      List<JobsessionDTO> sessionList = jobsessionDAO.getAllJobsessions(job.getId().toString());
      for (JobsessionDTO session : sessionList) {
        try {
          JobsessionDTO upd = new JobsessionDTO();
          upd.updateHasCatalog(false);
          jobsessionDAO.updateJobsession(session.getSessionId(), 0L, upd);
        } catch (Exception e) {
          LOG.info("Fail to update HasCatalog flag for job session " + session.getSessionId());
        }
      }
    }
  }

  /**
   * Run-once guard for the hasCatalog reset, using its own flag.
   */
  private void upgradeJobsWithHasCatalog() {
    LOG.info("Checking if jobs need to be upgraded to have HasCatalog flag information...");
    GlobalConfigDTO globalConfig = productConfigDAO.getGlobalConfig();
    if (globalConfig.jobsUpgradedWithHasCatalog()) {
      LOG.info("Jobs are already upgraded to have HasCatalog flag information");
    } else {
      setHasCatalogForJobs();
      globalConfig.setJobsUpgradedWithHasCatalog(true);
    }
    productConfigDAO.updateGlobalConfig(globalConfig);
  }

  private void setHasCatalogFlagAndRetentionForJobs() {
    LOG.info("Upgrading job sessions retention information");
    jobSessionUpdater.updateJobSessionCatalogInfo();
  }

  /**
   * Run-once guard for the delegated retention pass, with a flag separate from the plain
   * hasCatalog reset.
   */
  private void upgradeJobsWithHasCatalogFlagAndRetention() {
    LOG.info("Checking if job sessions need to be upgraded to have retentoin information...");
    GlobalConfigDTO globalConfig = productConfigDAO.getGlobalConfig();
    if (globalConfig.jobsUpgradedWithHasCatalogFlagAndRetention()) {
      LOG.info("Job sessions are already upgraded to have retention information");
    } else {
      setHasCatalogFlagAndRetentionForJobs();
      globalConfig.setJobsUpgradedWithHasCatalogFlagAndRetention(true);
    }
    productConfigDAO.updateGlobalConfig(globalConfig);
  }

  /**
   * Refreshes the server-address preference from the host's current IPv4 addresses on every
   * upgrade. The addresses become the selectable options, one of them becomes the default, and a
   * configured value that is no longer present is cleared. Nothing changes when the preference is
   * missing or no usable address is found, and any error during the refresh is swallowed.
   */
  private void upgradeEcxServerIp() {
    PreferenceDTO ipPref = null;
    try {
      ipPref = preferenceDAO.readByNameKey(PREF_ECX_SERVERIP);
    } catch (XSBRecordDoesNotExistException e) {
      LOG.info("Caught XSBRecordDoesNotExistException: " + PREF_ECX_SERVERIP);
    }
    if (ipPref != null) {
      try {
        Set<String> localIps = new HashSet<>();

        Enumeration<NetworkInterface> netIntIter = NetworkInterface.getNetworkInterfaces();
        while (netIntIter.hasMoreElements()) {
          NetworkInterface netInt = netIntIter.nextElement();
          // Interfaces whose names start with the listed prefixes are skipped, as are loopback and
          // down interfaces; only non-link-local IPv4 addresses of the rest are kept.
          if (netInt.getName().startsWith("cni") || netInt.getName().startsWith("flannel")
              || netInt.getName().startsWith("veth") || netInt.getName().startsWith("docker")
              || netInt.isLoopback() || !netInt.isUp()) {
            continue;
          }
          Enumeration<InetAddress> addrIter = netInt.getInetAddresses();
          while (addrIter.hasMoreElements()) {
            InetAddress addr = addrIter.nextElement();
            if (addr.isLinkLocalAddress() || !(addr instanceof Inet4Address)) {
              continue;
            }
            localIps.add(addr.getHostAddress());
          }
        }

        if (!localIps.isEmpty()) {
          PreferenceValue ipPrefValue = ipPref.getValue();
          String configedIP = null;
          try {
            // A non-String value makes the cast fail; configedIP then stays null and the stored
            // value is kept as it is.
            configedIP = (String) ipPrefValue.getValue();
          } catch (Exception e) {
            // cast exception - configedIP remains null
          }

          PreferenceDTO update = new PreferenceDTO();
          // The default is whichever address the HashSet yields first, so with several addresses
          // the choice follows hash order, not interface order.
          String firstVal = localIps.iterator().next();
          ipPrefValue.setDefaultValue(firstVal);
          if (configedIP != null && !configedIP.isEmpty()) {
            if (!localIps.contains(configedIP)) {
              /*
               * Previously configured IP no longer exists; clear the value so that the default
               * is used instead
               */
              ipPrefValue.setValue(null);
            }
          }

          List<PreferenceOptionValue> values = new ArrayList<>();
          for (String localIp : localIps) {
            PreferenceOptionValue optVal = new PreferenceOptionValue();
            optVal.setOption(localIp);
            optVal.setOptionName(localIp);
            values.add(optVal);
          }
          // Each option uses the address as both option and display name, and this list replaces
          // any earlier one.
          ipPrefValue.setValues(values);

          update.updateValue(ipPrefValue);
          // Only the value part is sent, through the name-key update.
          preferenceDAO.update(PREF_ECX_SERVERIP, update);
        }
      } catch (Exception e) {
        // ignore
      }
    }
  }

  /**
   * Loads one report bundle as UTF-8 into the caller's Properties and collapses doubled single
   * quotes in each non-blank value, so it''s becomes it's. It applies the same language check as
   * updateLogMessagesFromFile, and an unsupported language leaves prop untouched. Read errors are
   * printed, leaving whatever was loaded.
   */
  private void updateReportMessagesFromFile(String filePath, String fileName, String langType,
      Properties prop) {
    InputStream input = null;
    boolean supportedLangType = true;
    if (langType != null)
      langType = langType.toUpperCase();
    try {
      LogMessageLangType.valueOf(langType);
    } catch (Exception e) {
      LOG.info("Language type " + langType + " not supported");
      supportedLangType = false;
    }
    if (!supportedLangType)
      return;

    LOG.info("Updating report properties from file " + fileName);

    try {
      // Load the properties file
      input = new FileInputStream(filePath);
      prop.load(new InputStreamReader(input, "UTF-8"));

      Enumeration<?> e = prop.propertyNames();
      while (e.hasMoreElements()) {
        String name = (String) e.nextElement();
        String value = prop.getProperty(name);

        if (name == null || name.trim().length() <= 0 || value == null
            || value.trim().length() <= 0)
          continue;
        byte[] utf8 = value.getBytes("UTF-8");
        String newStr = new String(utf8, "UTF-8");
        String newValue = newStr.replace("''", "'");
        prop.setProperty(name, newValue);
      }
    } catch (IOException ex) {
      ex.printStackTrace();
    } finally {
      if (input != null) {
        try {
          input.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    }
  }

  /**
   * Logs, then delegates the holding of jobs tied to deprecated policies and reports.
   */
  private void deprecateJobs() {
    LOG.info("Holding deprecated jobs...");
    holdDeprecatedJobs();
  }

  /**
   * Walks all policies and sets status HELD on the job that shares a policy's name in two cases.
   * The first is the AWSSCRIPTJOB script policy. The second is a report policy whose spec
   * references a report matched by the report tokens. Jobs already HELD, ignoring case, are only
   * logged. Failures inside the try blocks are swallowed, so processing moves on.
   */
  private void holdDeprecatedJobs() {
    List<EndeavourPolicyDTO> policyList = endeavourPolicyDAO.listAll();
    String awsPolicyName = null;
    for (EndeavourPolicyDTO policy : policyList) {
      // Subtype and name are compared ignoring case with SCRIPT and AWSSCRIPTJOB, and the job is
      // then read by the policy's name, so job and policy must share that name.
      if (policy.getSubType().compareToIgnoreCase(SCRIPT) == 0
          && policy.getName().compareToIgnoreCase(AWSSCRIPTJOB) == 0) {

        try {
          String jobName = policy.getName();
          awsPolicyName = jobName;

          EndeavourJobDTO job = endeavourJobDAO.readByName(jobName);
          if (job != null) {
            if (job.getStatus().compareToIgnoreCase(HELD) != 0) {
              try {
                EndeavourJobDTO update = new EndeavourJobDTO();
                update.updateStatus(HELD);
                // Set status to HELD
                LOG.info("Holding AWS job (" + jobName + ") schedule");
                endeavourJobDAO.update(job.getId(), update);
              } catch (Exception e) {
                // ignore
              }
            } else {
              LOG.info("AWS job (" + jobName + ") status: HELD " );
            }      
          }
        } catch (Exception e) {
        }

      }

      // A policy counts as a report policy when its service id contains REPORTSERVICE; its spec
      // string is parsed as a JSON map to reach the report ids.
      if (policy.getServiceId().contains(REPORTSERVICE)) {

        String jobName = policy.getName();
        if (policy.getSpecStr() != null) {
          try {
            Map<String, Object> spec =
                (Map<String, Object>) new ObjectMapper().readValue(policy.getSpecStr(), Map.class);
            // Expected spec shape is a source list whose entries carry href and id, e.g. an entry
            // with id "42" leads to reportDAO.read(42); entries missing either key are passed
            // over.
            List<Object> sources = (List<Object>) spec.get(SOURCE);
            if (sources != null) {
              for (Object source : sources) {
                Map<String, Object> s = (Map<String, Object>) source;
                if (s != null && s.get(HREF) != null) {
                  String href = (String) s.get(HREF);
                  String id = (String) s.get(ID);
                  if (href != null && id != null) {
                    try {
                      ReportDTO report = reportDAO.read(Long.parseLong(id));
                      // A derived report is judged by its parent: when parentReportId is set, the
                      // parent's category and name are tested instead.
                      if (report.getParentReportId() != null) {
                        // Use the parent report
                        report = reportDAO.read(report.getParentReportId());
                      }
                      // Matches when the category equals DPXREPORT ignoring case, or the
                      // lower-cased name contains NIMBLEREPORT or DELLEMCREPORT, or it contains
                      // both IBM and ACCELERATE.
                      if (report.getCategory().compareToIgnoreCase(DPXREPORT) == 0 || report.getName().toLowerCase().contains(NIMBLEREPORT) ||
                          (report.getName().toLowerCase().contains(IBM) && report.getName().toLowerCase().contains(ACCELERATE)) || report.getName().toLowerCase().contains(DELLEMCREPORT)) {
                        EndeavourJobDTO job = endeavourJobDAO.readByName(jobName);
                        if (job.getStatus().compareToIgnoreCase(HELD) != 0) {
                          try {
                            EndeavourJobDTO update = new EndeavourJobDTO();
                            update.updateStatus(HELD);
                            // Set status to HELD
                            LOG.info("Holding report job (" + jobName + ") schedule");
                            // These branches only choose the log text; the update below is the
                            // same for every match.
                            if (report.getCategory().compareToIgnoreCase(DPXREPORT) == 0)
                              LOG.info("Holding DPX report job (" + jobName + ") schedule");
                            else if (report.getName().toLowerCase().contains(NIMBLEREPORT))
                              LOG.info("Holding HPE Nimber report job (" + jobName + ") schedule");
                            else if(report.getName().toLowerCase().contains(DELLEMCREPORT))
                              LOG.info("Holding DellEMC Unity report job (" + jobName + ") schedule");
                            else if(report.getName().compareToIgnoreCase(AWSSCRIPTJOB) == 0)
                              LOG.info("Holding AWS job (" + jobName + ") schedule");
                            endeavourJobDAO.update(job.getId(), update);

                          } catch (Exception e) {
                            // ignore
                          }
                        } else {
                          if (report.getCategory().compareToIgnoreCase(DPXREPORT) == 0) {
                            LOG.info("DPX Report job (" + jobName + ") status: HELD " );
                          } else if(report.getName().toLowerCase().contains(NIMBLEREPORT)){
                            LOG.info("HPE Nimber report job (" + jobName + ") status: HELD " );
                          } else if(report.getName().toLowerCase().contains(DELLEMCREPORT)){
                            LOG.info("DellEMC Unity report job (" + jobName + ") status: HELD " );
                          } else if(report.getName().compareToIgnoreCase(AWSSCRIPTJOB) == 0) {
                            LOG.info("AWS job (" + jobName + ") status: HELD " );
                          }
                        }

                        break; // stop once a deprecated report job was handled
                      }

                    } catch (Exception e) {
                      // Report or job could not be read, try the next source
                    }
                  }
                }
              }
            }
          } catch (Exception e) {

          }
        }
      }

    }

  }

  private void convertReportPropertyFiles() {
    String srcDir = "repository/reports";
    String suffix = ".converted";
    String validfile = ".properties";

    Properties prop = new Properties();

    File src = new File(srcDir);
    if (!src.exists() || !src.isDirectory()) {
      return;
    }
    String[] files = src.list();
    for (String file : files) {
      if (file.endsWith(validfile)) {
        // Make sure the file name is in format XXX_yy_ZZ.properties
        if (countUnderscore(file) < 2)
          continue;
        // Same file-name split as upgradeLogMessages; for example, report_fr_FR.properties gives
        // fr_FR.
        String country = file.substring(file.lastIndexOf("_"), file.lastIndexOf("."));
        if (country != null)
          country = country.replace("_", "");
        String sub = file.substring(0, file.lastIndexOf("_"));
        String lang = sub.substring(sub.lastIndexOf("_"));
        if (lang != null)
          lang = lang.replace("_", "");

        // Load the file and convert it to a different file
        updateReportMessagesFromFile(srcDir + "/" + file, file, lang + "_" + country, prop);

        // Write its content to a new file
        try {
          File reportFile = new File(srcDir + "/" + file + suffix);
          if (reportFile.exists()) {
            reportFile.delete();
          }
          LOG.info("Convert report properties to file " + file + suffix);
          // The stream is closed before the rename, so the content is written out before the file
          // is moved.
          FileOutputStream f = new FileOutputStream(reportFile);
          prop.store(f, null);
          f.close();

          // delete old file, rename new file
          File oldFile = new File(srcDir + "/" + file + suffix);
          File newFile = new File(srcDir + "/" + file);
          if (newFile.exists()) {
            newFile.delete();
          }
          oldFile.renameTo(newFile);

        } catch (Exception e) {
        }
      }
    }
  }

  /**
   * Runs all steps in a fixed order. Service ids are filled before the display-name passes, which
   * match on them, and job keys before the maintenance key pass. The hasCatalog reset precedes the
   * retention pass, and messages precede preferences, whose lookups and translations read them.
   * Preferences precede the server-address refresh, which reads that preference. An exception not
   * caught inside a step ends the sequence.
   */
  public void upgrade() {
    upgradeJobsWithRunAsUserId();
    upgradeJobsWithServiceId();
    upgradeJobsWithLastJobsession();
    upgradeJobsWithJobKey();
    upgradeJobsWithMaintenanceJobKey();
    upgradeJobsWithDisplayName();
    upgradeJobsWithAutoGeneratedJobDisplayName();
    upgradeNetAppOntapInventoryDisplayName();
    upgradeJobsWithHasCatalog();
    upgradeJobsWithHasCatalogFlagAndRetention();
    upgradePolicyTypes();
    upgradeLogMessages();
    upgradePreferences();
    upgradeEcxServerIp();
    checkAndSetSystemJobFlag();
    deprecateJobs();

  }
}
