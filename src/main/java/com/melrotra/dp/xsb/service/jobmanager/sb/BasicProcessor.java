/*
 * Spring Batch item processor that passes each record to a ChunkExecutor, looked up by the
 * configured executor id, and returns that executor's result as the processed item. Any failure is
 * logged and the job-session MDC entry is set to null. The failure is then rethrown wrapped in a
 * plain Exception that keeps the original as its cause.
 */
package com.melrotra.dp.xsb.service.jobmanager.sb;

import com.melrotra.dp.xsb.commons.LogUtil;
import com.melrotra.dp.xsb.commons.XSBLogMarker;
import com.melrotra.dp.xsb.job.executor.ChunkExecutor;
import com.melrotra.dp.xsb.service.jobmanager.messages.LogMessages;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.MDC;
import org.springframework.batch.item.ItemProcessor;

/**
 * processor: called for batch step
 * It processes a single data record in each call, the chunk size defines how many calls should be done.
 */
public class BasicProcessor implements ItemProcessor<Object, Object> {
    static private final Logger logger = LoggerFactory.getLogger(BasicProcessor.class);
    /**
     * Key given to ExecutorContainer on every call, so the executor is looked up again for each
     * item rather than cached.
     */
    private String executorId;

    @Override
    public Object process(final Object source) throws Exception {
        try {
            final ChunkExecutor executor = (ChunkExecutor) ExecutorContainer.getExecutor(getExecutorId());
            return executor.process(source);
        } catch (Throwable ex) {
            String messsage = "";
            if (ex.getLocalizedMessage() != null) {
                messsage = ex.getLocalizedMessage();
                LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null, LogMessages.FAILED_EXECUTE_TASK, new Object[] { messsage });
            } else if (ex.getMessage() != null) {
                messsage = ex.getMessage();
                LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null, LogMessages.FAILED_EXECUTE_TASK, new Object[] { messsage });
            } else {
                // When the failure has no message, the log falls back to its toString and the
                // wrapped Exception carries an empty message.
                LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null, LogMessages.CAUSED_BY_REASON, new Object[] { ex.toString() });
            }
            Exception e = new Exception(messsage, ex);
            MDC.put(XSBLogMarker.JOBSESSIONID.name(), null);
            throw e;
        }
    }

    public String getExecutorId() {
        return executorId;
    }

    public void setExecutorId(String executorId) {
        this.executorId = executorId;
    }
}
