/*
 * Spring Batch item reader that pulls each record from a ChunkExecutor, found by the configured
 * executor id, and returns whatever that executor's next() yields. Spring Batch treats a null
 * return as the end of input, so the executor decides when the step stops reading. Failures take
 * the same path as in the processor: they are logged, the job-session MDC entry is set to null,
 * and they are rethrown wrapped in an Exception.
 */
package com.melrotra.dp.xsb.service.jobmanager.sb;

import com.melrotra.dp.xsb.commons.LogUtil;
import com.melrotra.dp.xsb.commons.XSBLogMarker;
import com.melrotra.dp.xsb.job.executor.ChunkExecutor;
import com.melrotra.dp.xsb.service.jobmanager.messages.LogMessages;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.MDC;
import org.springframework.batch.item.ItemReader;
import org.springframework.batch.item.NonTransientResourceException;
import org.springframework.batch.item.ParseException;
import org.springframework.batch.item.UnexpectedInputException;

/**
 * reader : called for batch step
 * It reads a single data record in each call, the chunk size defines how many calls should be done.
 */
public class BasicReader implements ItemReader<Object> {
    static private final Logger logger = LoggerFactory.getLogger(BasicReader.class);
    /**
     * Looked up in ExecutorContainer on every read, so changing it between reads switches which
     * executor supplies records.
     */
    private String executorId;

    @Override
    public Object read() throws Exception, UnexpectedInputException, ParseException, NonTransientResourceException {
        try {
            final ChunkExecutor executor = (ChunkExecutor) ExecutorContainer.getExecutor(getExecutorId());
            // A null from next() ends the step's input, and a non-null value becomes the next item
            // handed on to processing.
            return executor.next();
        } catch (Throwable ex) {
            String messsage = "";
            if (ex.getLocalizedMessage() != null) {
                messsage = ex.getLocalizedMessage();
                LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null, LogMessages.FAILED_EXECUTE_TASK, new Object[] { messsage });
            } else if (ex.getMessage() != null) {
                messsage = ex.getMessage();
                LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null, LogMessages.FAILED_EXECUTE_TASK, new Object[] { messsage });
            } else {
                LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null, LogMessages.CAUSED_BY_REASON, new Object[] { ex.toString() });
            }
            Exception e = new Exception(messsage, ex);
            // MDC is held per thread, so setting this entry to null before rethrowing affects
            // later log lines on the reader's thread.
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
