/*
 * Wraps each step of a job in a chunk executor, chosen by the step executor type from the task
 * context of the job's task executor. beforeStep needs the "idExecutor" key that the job listener
 * puts in the job context; without it the step runs with no chunk executor. The chunk executor is
 * stored in ExecutorContainer under a fresh random key kept in the step context. afterStep uses
 * that key to run the post-execution hook and remove the entry.
 */
package com.melrotra.dp.xsb.service.jobmanager.listener;

import com.melrotra.dp.xsb.commons.LogUtil;
import com.melrotra.dp.xsb.job.TaskContext;
import com.melrotra.dp.xsb.job.executor.ChunkExecutor;
import com.melrotra.dp.xsb.job.executor.ChunkExecutorFactory;
import com.melrotra.dp.xsb.job.executor.TaskExecutor;
import com.melrotra.dp.xsb.service.jobmanager.sb.ExecutorContainer;
import com.melrotra.dp.xsb.service.jobmanager.sb.ExecutorKeyAlreadyUsedException;
import com.melrotra.dp.xsb.service.jobmanager.sb.JobmanUtil;

import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.batch.core.ExitStatus;
import org.springframework.batch.core.StepExecution;
import org.springframework.batch.core.StepExecutionListener;
import org.springframework.batch.item.ExecutionContext;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class BasicSBStepListener implements StepExecutionListener {
	private static final Logger logger = LoggerFactory.getLogger(BasicSBStepListener.class);
	private ChunkExecutorFactory chunkExecutorFactory;
	
	/**
	 * @return the chunkExecutorFactory
	 */
	public ChunkExecutorFactory getChunkExecutorFactory() {
		return chunkExecutorFactory;
	}

	/**
	 * @param chunkExecutorFactory the chunkExecutorFactory to set
	 */
	@Autowired
	public void setChunkExecutorFactory(ChunkExecutorFactory chunkExecutorFactory) {
		this.chunkExecutorFactory = chunkExecutorFactory;
	}

	public void beforeStep(StepExecution stepExecution) {
		ExecutionContext jobExecutionContext = stepExecution.getJobExecution().getExecutionContext();
		ExecutionContext stepExecutionContext = stepExecution.getExecutionContext();
		
		if (jobExecutionContext.containsKey("idExecutor")) {
			String executorId = jobExecutionContext.getString("idExecutor");
			
			@SuppressWarnings("unchecked")
			TaskExecutor taskExecutor = (TaskExecutor) ExecutorContainer.getExecutor(executorId);
			TaskContext taskContext = taskExecutor.getTaskContext(); 
			String stepExecutorType = taskContext.getStepExecutorType();
			ChunkExecutor executor = chunkExecutorFactory.getChunkExecutor(stepExecutorType);
			
			// A failing pre-execution hook is only logged. The executor is still stored and the
			// step goes on.
			try {
				executor.beforeExecution(taskContext);
			} catch (Exception e) {
				String message = "An error occurred before step execution: " + e.toString();
				LogUtil.jobLogError(logger, message);
				logger.error(message, e);
			}
			
			// Retry with a new random id until an unused key is found
			while (true) {
				try {
					String stepExecutorId = UUID.randomUUID().toString();
					ExecutorContainer.storeExecutor(stepExecutorId, executor);
					// The step context has its own "idExecutor" entry, separate from the job
					// context's entry of the same name.
					stepExecutionContext.put("idExecutor", stepExecutorId);
					break;
				}
				catch (ExecutorKeyAlreadyUsedException e) {
				}
			}
		}
	}
	
	public ExitStatus afterStep(StepExecution stepExecution) {
		ExecutionContext stepExecutionContext = stepExecution.getExecutionContext();
		
		if (stepExecutionContext.containsKey("idExecutor")) {
			String executorID = stepExecutionContext.getString("idExecutor");
			@SuppressWarnings("unchecked")
			ChunkExecutor executor = (ChunkExecutor) ExecutorContainer.getExecutor(executorID);
			
			// Exceptions from the hook are caught, so the removal below still runs after a failing
			// hook.
			try {
				executor.afterExecution(JobmanUtil.toXsbStatus(stepExecution));
			} catch (Exception e) {
				String message = "An error occurred after step execution: " + e.toString();
				LogUtil.jobLogError(logger, message);
				logger.error(message, e);
			}

			ExecutorContainer.removeExecutor(executorID);
			stepExecutionContext.remove("idExecutor");
		}
		
		// The step's existing exit status is returned as is, so this listener leaves the step's
		// outcome unchanged.
		return stepExecution.getExitStatus();
	}
}
