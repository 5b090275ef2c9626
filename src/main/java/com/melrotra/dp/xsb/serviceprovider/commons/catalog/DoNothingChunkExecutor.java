/*
 * Supplies a ChunkExecutor whose lifecycle hooks do nothing and whose next, process and consume
 * all return null, for jobs that need an executor but no chunk work.
 */
package com.melrotra.dp.xsb.serviceprovider.commons.catalog;

import com.melrotra.dp.xsb.commons.policy.XSBStatus;
import com.melrotra.dp.xsb.job.JobTaskParameters;
import com.melrotra.dp.xsb.job.TaskContext;
import com.melrotra.dp.xsb.job.executor.ChunkExecutor;

import java.util.List;

/**
 * An implementation of ChunkExecutor that does nothing.
 */
public class DoNothingChunkExecutor implements ChunkExecutor {

	public void beforeExecution(TaskContext context) {	}

    @Override
    public void afterExecution(XSBStatus status) { }


    @Override
    public Object next() {return null;  }

    @Override
    public Object process(Object item) { return null;  }

    @Override
    public List<JobTaskParameters> consume(Object item) {   return null;  }


}
