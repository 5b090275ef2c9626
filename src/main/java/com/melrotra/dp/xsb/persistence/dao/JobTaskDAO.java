/*
 * Declares job task queries over GenericDAO keyed by the composite JobTaskDTO.JobTaskKey:
 * existence checks paired with single-task fetches by tracking id and by tracking name, plus a
 * listing by status.
 */
package com.melrotra.dp.xsb.persistence.dao;

import com.melrotra.dp.xsb.commons.policy.XSBStatus;
import com.melrotra.dp.xsb.persistence.dto.JobTaskDTO;

import java.util.List;

public interface JobTaskDAO extends GenericDAO<JobTaskDTO.JobTaskKey, JobTaskDTO> {

  boolean containsTrackingId(String trackingId);

  JobTaskDTO getJobTaskByTrackingId(String trackingId);

  boolean containsTrackingName(String trackingName);

  JobTaskDTO getJobTaskByTrackingName(String trackingName);

  List<JobTaskDTO> listJobTaskByStatus(XSBStatus status);
}
