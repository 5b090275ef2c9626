/*
 * Builds the summary of job session stats from up to two queries. The first DAO query covers
 * finished jobs within the requested number of days, and an optional second query covers jobs
 * still in progress. addStats sums both results into one resource and derives the grand totals and
 * success percent from the accumulated counts, so those totals cover both queries. The reported
 * time bounds are those of the first query.
 */
package com.melrotra.dp.xsb.api.endeavour.jobsession.resource;

import com.melrotra.dp.xsb.api.commons.util.LinkUtility;
import com.melrotra.dp.xsb.api.endeavour.jobsession.controller.JobsessionController;
import com.melrotra.dp.xsb.commons.policy.XSBStatus;
import com.melrotra.dp.xsb.persistence.dao.JobsessionDAO;
import com.melrotra.dp.xsb.persistence.dto.JobsessionSearchCriteria;
import com.melrotra.dp.xsb.persistence.dto.JobsessionStatsDTO;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.hateoas.server.LinkBuilder;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;
import org.springframework.stereotype.Component;

@Component
public class JobsessionStatsSummaryResourceAssembler {

  @Autowired
  private JobsessionDAO sessionDAO;

  /**
   * Builds the summary of job session stats over the given number of days, optionally adding
   * the jobs that are currently running, pending or cancelling.
   */
  public JobsessionStatsResource toResource(JobsessionSearchCriteria searchCriteria,
      Map<String, Object> params, Locale locale, String statsDays, boolean includeRunningJobs,
      List<Long> policyIds) {

    // query jobs only, excluding those still in progress

    JobsessionSearchCriteria sC = searchCriteria;

    // A caller-supplied criteria object is modified in place below (days, job-only, excluded
    // statuses); only a null one is replaced by a fresh instance.
    if (sC == null) {
      sC = new JobsessionSearchCriteria();
    }
    if (statsDays == null) {
      sC.setStatsDays(null);
    } else {
      // A non-numeric statsDays makes Integer.valueOf throw NumberFormatException.
      sC.setStatsDays(Integer.valueOf(statsDays));
    }
    sC.setJobOnly();

    // These three statuses are left out of the first query, and the optional second query asks for
    // exactly these three.
    List<String> exList = new ArrayList<String>();
    exList.add(XSBStatus.RUNNING.name());
    exList.add(XSBStatus.PENDING.name());
    exList.add(XSBStatus.CANCELLING.name());
    sC.setExcludeJobStatuses(exList);

    JobsessionStatsDTO s = sessionDAO.getStats(sC);

    JobsessionStatsResource sum = new JobsessionStatsResource();

    addStats(sum, s);

    // These values are captured now because the second addStats overwrites start and end with the
    // values from the in-progress query.
    Long start = sum.getStart();
    Long end = sum.getEnd();

    if (includeRunningJobs) {
      // add the jobs currently running, pending or cancelling

      List<String> sList = new ArrayList<String>();

      sList.add(XSBStatus.RUNNING.name());
      sList.add(XSBStatus.PENDING.name());
      sList.add(XSBStatus.CANCELLING.name());

      // The second query carries neither statsDays nor the caller's criteria; it is narrowed by
      // policy only when policyIds is non-empty.
      JobsessionSearchCriteria sc2 = new JobsessionSearchCriteria();
      sc2.setJobStatuses(sList);
      if (policyIds != null && policyIds.size() > 0) {
        sc2.setPolicies(policyIds);
      }
      sc2.setJobOnly();
      sc2.setIncludeAll(true);

      JobsessionStatsDTO s2 = sessionDAO.getStats(sc2);

      addStats(sum, s2);
    }


    // no policies: return an empty resource
    if (policyIds != null && policyIds.isEmpty()) {
      // An empty policy list discards every count and total, while a null list keeps them. In both
      // cases start, end and links are still set below.
      sum = new JobsessionStatsResource();
    }

    // keep start and end of the first query
    sum.setStart(start);
    sum.setEnd(end);

    LinkBuilder parentBuilder = WebMvcLinkBuilder.linkTo(JobsessionController.class);
    LinkBuilder linkBuilder = parentBuilder.slash("/stats").slash(statsDays);
    sum.setLinks(LinkUtility.createResourceLinks(parentBuilder, linkBuilder, params));

    return sum;
  }

  /**
   * Adds each count of s onto sum, overwrites start and end with those of s, then recomputes the
   * grand totals from the accumulated counts. For example, totalRuns 10, completed 6, failed 2,
   * running 1, pending 0 and cancelling 0 give successful 6, failed 2, running 1 and warning 10 -
   * 6 - 2 - 1 = 1.
   */
  public void addStats(JobsessionStatsResource sum, JobsessionStatsDTO s) {

    sum.setTotalRuns(sum.getTotalRuns() + s.getRuns());
    sum.setWaitingCount(sum.getWaitingCount() + s.getWaiting());
    sum.setRunningCount(sum.getRunningCount() + s.getRunning());
    sum.setPendingCount(sum.getPendingCount() + s.getPending());
    sum.setCancelledCount(sum.getCancelledCount() + s.getCancelled());
    sum.setCancellingCount(sum.getCancellingCount() + s.getCancelling());
    sum.setStoppedCount(sum.getStoppedCount() + s.getStopped());
    sum.setAbortedCount(sum.getAbortedCount() + s.getAborted());
    sum.setFailedCount(sum.getFailedCount() + s.getFailed());
    sum.setPartialCount(sum.getPartialCount() + s.getPartial());
    sum.setCompletedCount(sum.getCompletedCount() + s.getCompleted());
    sum.setOtherCount(sum.getOtherCount() + s.getOther());
    sum.setStart(s.getStart());
    sum.setEnd(s.getEnd());

    // grand totals

    sum.setSuccessful(sum.getCompletedCount());
    sum.setRunning(sum.getRunningCount() + sum.getPendingCount() + sum.getCancellingCount());

    sum.setFailed(sum.getFailedCount());

    sum.setWarning(sum.getTotalRuns() - sum.getSuccessful() - sum.getFailed() - sum.getRunning());
    float percent = 0.0F;
    // The denominator subtracts only the running count, not pending or cancelling. With the
    // numbers above it is 10 - 1 = 9, so percent is 600 / 9 ≈ 66.67. A denominator of zero or less
    // leaves percent at 0.
    if (sum.getTotalRuns() - sum.getRunningCount() > 0) {
      percent = 100.0F * sum.getSuccessful() / (sum.getTotalRuns() - sum.getRunningCount());
    }

    // BigDecimal rounds the float to two decimals with HALF_UP, and converting back to float keeps
    // the nearest float to that value.
    BigDecimal value = new BigDecimal(percent);
    value = value.setScale(2, RoundingMode.HALF_UP);
    sum.setSuccessPercent(value.floatValue());
  }

}
