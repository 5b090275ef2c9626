/*
 * Runs a purge described by one JobParameters and returns a list of JobParameters.
 */
package com.melrotra.dp.xsb.executor.purge;

import com.melrotra.dp.xsb.commons.policy.JobParameters;

import java.util.List;

public interface PurgeExecutor {

	public List<JobParameters> purge(JobParameters jobPolicy);
}
