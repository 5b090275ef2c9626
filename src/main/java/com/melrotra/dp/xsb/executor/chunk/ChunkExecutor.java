package com.melrotra.dp.xsb.executor.chunk;

import com.melrotra.dp.xsb.commons.policy.JobParameters;
import com.melrotra.dp.xsb.commons.policy.JobTaskContext;
import com.melrotra.dp.xsb.commons.policy.XSBStatus;

import java.util.List;

/**
 * This plug-in provides the logic to allow custom chunk level operations to be defined.
 * This operation sets up the input parameters for the particular job chunk, iterates through and
 * retrieves each record for the set, processes and consumes each record, and finally
 * handles the post-chunk operations.
 *
 */
public interface ChunkExecutor {

    /**
     * Function that is called before execution of the Chunk for setup.
     */
    public abstract void beforeExecution(JobParameters jobParams,
            JobTaskContext context);

    /**
     * This function returns the next chunk record (retrieve one at a time)
     *
     */
    public abstract Object next();

    /**
     * This function processes a chunk record.
     */
    public abstract Object process(Object chunkRecord);

    /**
     * This function performs any relevant operations on the chunkRecord.
     *
     * @return list of job parameters resulting from the record
     */
    public abstract List<JobParameters> consume(Object chunkRecord);

    /**
     * Called once the chunk's records have been handled, with the job parameters and the status
     * reported for the run. It is the counterpart of beforeExecution, so anything set up there
     * should be released here.
     */
    public abstract void afterExecution(JobParameters jobParams, XSBStatus remoteStatus);
}
