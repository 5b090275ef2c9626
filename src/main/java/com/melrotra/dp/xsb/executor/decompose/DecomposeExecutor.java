package com.melrotra.dp.xsb.executor.decompose;

import com.melrotra.dp.xsb.commons.policy.JobParameters;

import java.util.List;

/**
 * The DecomposeExecutor interface is used to specify an individual decompose executor which takes <code/> JobParameters </code> and 
 * breaks it to smaller jobs
 */
public interface DecomposeExecutor {

    /**
     * Splits the parent job parameters into smaller jobs, one entry per job.
     */
    List<JobParameters> decompose(JobParameters parentJobParameter);

}
