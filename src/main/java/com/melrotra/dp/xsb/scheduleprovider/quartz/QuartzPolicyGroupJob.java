/*
 * Quartz job that, when fired, reads the trigger id stored under TARGET_ID in its job data map,
 * lets the CustomTriggerListener veto the run, and then starts each job linked to that trigger
 * through EndeavourJobManager. The trigger-job DAO, the job manager and the listener come in
 * through setters and must all be set before execute runs, since none of them is checked for null.
 */
package com.melrotra.dp.xsb.scheduleprovider.quartz;

import com.melrotra.dp.xsb.commons.XSBFlags;
import com.melrotra.dp.xsb.persistence.dao.EndeavourTriggerJobDAO;
import com.melrotra.dp.xsb.persistence.dao.PolicyDAO;
import com.melrotra.dp.xsb.persistence.dto.EndeavourTriggerJobDTO;
import com.melrotra.dp.xsb.service.jobmanager.EndeavourJobManager;

import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.quartz.Job;
import org.quartz.JobDataMap;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Actual job implementation of quartz.<br>
 * This class is responsible for execution of job<br>
 */
public class QuartzPolicyGroupJob implements Job {

  /* slf4j Logger */
  private static Logger logger = LoggerFactory.getLogger(QuartzPolicyGroupJob.class);

  /**
   * Public flag constants taken from XSBFlags; execute reads neither them nor the FLAGS entry.
   */
  public static Long TRIGGER_MONGO_FLAGS = XSBFlags.TRIGGER_FLAGS_MONGO;

  public static Long TRIGGER_INTERNAL_FLAGS = XSBFlags.TRIGGER_FLAGS_INTERNAL;

  public static final String JOB_DATAMAP_TARGET_ID_KEY = "TARGET_ID";
  public static final String JOB_DATAMAP_FLAGS_KEY = "FLAGS";

  public QuartzPolicyGroupJob() {}

  private PolicyDAO policyDAO;

  private EndeavourTriggerJobDAO endeavourTriggerJobDAO;

  private EndeavourJobManager endeavourJobManager;

  private CustomTriggerListener customTriggerListener;

  public void setPolicyDAO(PolicyDAO policyDAO) {
    this.policyDAO = policyDAO;
  }

  public void setEndeavourTriggerJobDAO(EndeavourTriggerJobDAO endeavourTriggerJobDAO) {
    this.endeavourTriggerJobDAO = endeavourTriggerJobDAO;
  }

  public void setEndeavourJobManager(EndeavourJobManager endeavourJobManager) {
    this.endeavourJobManager = endeavourJobManager;
  }

  /**
	 * Reads the trigger id from the job data map and, unless the trigger
	 * listener vetoes it, starts every job linked to that trigger.
	 * 
	 * @param context
	 * @throws JobExecutionException
	 */
  @Override
  public void execute(JobExecutionContext context) throws JobExecutionException {

    JobDataMap jobDataMap = context.getJobDetail().getJobDataMap();
    // The entry must be a String; otherwise the cast throws ClassCastException before the listener
    // is consulted.
    String targetID = (String) jobDataMap.get(JOB_DATAMAP_TARGET_ID_KEY);

    logger.info("QUARTZ JOB EXECUTE targetID " + targetID);
    // A veto ends the run without starting any job.
    if (customTriggerListener.vetoTrigger(targetID)) return;
    executeEndeavourJob(targetID);

  }

  private void executeEndeavourJob(String trigeerId) {
    // Linked jobs are looked up by the same id the listener was asked about.
    List < EndeavourTriggerJobDTO > jobDTOs = this.endeavourTriggerJobDAO.listJobsForTrigger(trigeerId);
    Map < String, Object > params = new Hashtable < String, Object > ();

    for (EndeavourTriggerJobDTO jobDTO: jobDTOs) {
      try {
        // Hashtable rejects null values, so the trigger info is added only when present.
        if (jobDTO.getTriggerInfo() != null) {
          params.put("TRIGGER", jobDTO.getTriggerInfo());
        }
        // Each job is started on its own; an exception from one is logged and the loop goes on
        // with the rest.
        endeavourJobManager.start(jobDTO.getJobId(), params);
      } catch (Exception e) {
        logger.info("endeavourJobManager job id = [" + jobDTO.getJobId() + "] failed: " + e.getMessage());
      }
    }
  }

  public CustomTriggerListener getCustomTriggerListener() {
    return customTriggerListener;
  }

  public void setCustomTriggerListener(CustomTriggerListener customTriggerListener) {
    this.customTriggerListener = customTriggerListener;
  }
}
