/*
 * Declares chunk-work hooks that take a TaskContext at the start, pass untyped items in between,
 * turn a chunk into JobTaskParameters, and take an XSBStatus at the end.
 */
package com.melrotra.dp.xsb.job.executor;

import com.melrotra.dp.xsb.commons.policy.XSBStatus;
import com.melrotra.dp.xsb.job.JobTaskParameters;
import com.melrotra.dp.xsb.job.TaskContext;

import java.util.List;

public interface ChunkExecutor {

	public void beforeExecution(TaskContext taskContext);

	public Object next();

	public Object process(Object input);

	public List<JobTaskParameters> consume(Object chunkInput);

	public void afterExecution(XSBStatus status);
}
