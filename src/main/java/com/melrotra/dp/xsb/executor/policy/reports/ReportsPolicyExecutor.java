/*
 * Turns one report-policy job into one child job per report definition stored for that policy.
 * decompose reads the policy and its definitions through PolicyDAO and logs the start. For each
 * definition it builds new JobParameters from the incoming ones and sets the report id and name, a
 * per-report instance id, the runReports task and BIRT executor type, and the policy's render and
 * notification options. If there are no definitions, it returns an empty list.
 */
package com.melrotra.dp.xsb.executor.policy.reports;

import com.melrotra.dp.xsb.commons.ResourceProperties;
import com.melrotra.dp.xsb.commons.context.EnumMessageSource;
import com.melrotra.dp.xsb.commons.env.XSBEnv;
import com.melrotra.dp.xsb.commons.policy.JobParameters;
import com.melrotra.dp.xsb.executor.decompose.DecomposeExecutor;
import com.melrotra.dp.xsb.executor.policy.reports.messages.LogMessages;
import com.melrotra.dp.xsb.persistence.dao.PolicyDAO;
import com.melrotra.dp.xsb.persistence.dto.JobTaskDTO;
import com.melrotra.dp.xsb.persistence.dto.PolicyDTO;
import com.melrotra.dp.xsb.persistence.dto.PolicyDefinition;
import com.melrotra.dp.xsb.persistence.dto.ReportDTO;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@SuppressWarnings("unchecked")
@Component
public class ReportsPolicyExecutor implements DecomposeExecutor {

  private static final Logger logger = LoggerFactory.getLogger(ReportsPolicyExecutor.class);

  @Autowired
  private EnumMessageSource messageSource;

  @Autowired
  private PolicyDAO policyDAO;

  /**
   * The first placeholder takes the parent instance id and the second the report id. %d needs the
   * report id to be an integral number, or String.format throws.
   */
  private static final String REPORTS_LOGICID_FMT = "%s.reports%d";
  private static final String RUNREPORTS_JOB = "runReports";
  private static final String REPORT_EXECUTOR_TYPE = "BIRT";

  @Override
  public List<JobParameters> decompose(JobParameters sbParams) {
    PolicyDTO policy = policyDAO.read(sbParams.getPolicyId());
    List<PolicyDefinition> defs = policyDAO.listDefinitions(sbParams.getPolicyId());
    // A null definition list is counted as zero, so it takes the same early return as an empty
    // one.
    int num = (defs == null) ? 0 : defs.size();

    // When there is nothing to run, it returns without logging or creating jobs.
    if (num == 0) {
      return Collections.<JobParameters>emptyList();
    }

    logger.info(messageSource.getMessage(
        XSBEnv.getLogLocale(),
        LogMessages.START_RESOLUTION,
        new Object[] { sbParams.getJobId().toString(), sbParams.getTaskId().toString(), policy.getPolicyName() }));

    List<JobParameters> nextJobs = new ArrayList<JobParameters>(num);
    for (PolicyDefinition reportDef : defs) {

      JobParameters jp = new JobParameters(sbParams);
      // Each definition's payload must be a ReportDTO, or the cast throws ClassCastException.
      ReportDTO reportDTO = (ReportDTO) reportDef.getDefinition();
      String reportName = reportDTO.getReportName();

      logger.info(messageSource.getMessage(
          XSBEnv.getLogLocale(),
          LogMessages.ADD_REPORTS,
          new Object[] { reportName, policy.getPolicyName() }));

      // For example, instance "job7" and report id 3 give "job7.reports3", which keeps sibling
      // child jobs distinct.
      String logicID = String.format(REPORTS_LOGICID_FMT, sbParams.getInstanceId(), reportDTO.getReportId());

      jp.setParameter("Report", reportDTO.getReportId());
      jp.setParameter("ReportName", reportName);
      jp.setInstanceId(logicID);
      jp.setTaskName(RUNREPORTS_JOB);
      jp.setTaskType(JobTaskDTO.JobTaskType.RUNREPORT.name());
      jp.setExecutorType(REPORT_EXECUTOR_TYPE);
      jp.setParameter("PolicyID", policy.getPolicyId());
      jp.setParameter("PolicyDefinitionID", reportDef.getDefinitionId());
      
      // The policy's JSON properties are parsed again for every definition, so every child job
      // gets the same render and notification settings.
      ResourceProperties resProperties = ResourceProperties.deserializeFromJSONString(policy.getProperties());
      Map<String, Boolean> renderOptions = (Map<String, Boolean>) resProperties.getProperty("render_options");
      jp.setParameter("RenderOptions", renderOptions);
      
      Map<String, Object> emailOptions = (Map<String, Object>) resProperties.getProperty("notify_options");
      // The send_email and email_addresses entries are passed through unchanged as the SendEmail
      // and EmailAddresses parameters.
      Boolean sendEmail = (Boolean) emailOptions.get("send_email");
      jp.setParameter("SendEmail", sendEmail);
      String emailAddresses = (String) emailOptions.get("email_addresses");
      jp.setParameter("EmailAddresses", emailAddresses);
      

      nextJobs.add(jp);
    }

    return nextJobs;
  }
}
