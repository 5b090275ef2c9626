/*
 * Declares job lookups on top of GenericDAO over Long and JobDTO: queries by name, status and a
 * start-time range, plus per-job listings of tasks.
 */
package com.melrotra.dp.xsb.persistence.dao;

import com.melrotra.dp.xsb.commons.policy.XSBStatus;
import com.melrotra.dp.xsb.persistence.dto.JobDTO;
import com.melrotra.dp.xsb.persistence.dto.JobTaskDTO;
import com.melrotra.dp.xsb.persistence.dto.JobTaskViewDTO;

import java.util.Date;
import java.util.List;

public interface JobDAO extends GenericDAO<Long, JobDTO> {

	List<JobDTO> readJobListByName(String jobName);

	void deleteJobListByName(String jobName);

  List<JobDTO> listJobByStatus(XSBStatus status);
  
  List<JobDTO> listJobByStartTime(Date fromDate, Date toDate);

  /**
   * Returns JobTaskViewDTO rows, while listJobTask returns JobTaskDTO entries for the same job id.
   */
  List<JobTaskViewDTO> listJobTaskViews(Long jobId);
  
  List<JobTaskDTO> listJobTask(Long jobId);
}
