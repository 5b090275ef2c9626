/*
 * Job-package subtype of JobStatistics that adds no members.
 */
package com.melrotra.dp.xsb.job;

import com.melrotra.dp.xsb.persistence.dto.JobStatistics;

public class JobStats
  extends JobStatistics
{}
