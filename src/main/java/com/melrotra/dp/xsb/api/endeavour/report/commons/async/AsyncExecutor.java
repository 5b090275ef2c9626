/*
 * Runs report tasks on a CustomThreadPoolExecutor and keeps each FutureTask in a map by task id,
 * so callers can later poll, cancel, fetch a result or drop it. init needs setName to have been
 * called first. init builds the pool and, when the name is "reportInstance" or "reportdata" with a
 * non-negative retention day, starts a CleanupTask at a time parsed from the schedule property.
 * Every lookup goes through the shared ConcurrentHashMap, and an unknown id is logged and raised
 * as XSBAsyncTaskNotExistException. Entries leave the map only through remove.
 */
package com.melrotra.dp.xsb.api.endeavour.report.commons.async;

import com.melrotra.dp.xsb.api.endeavour.report.commons.exception.XSBAsyncTaskNotExistException;
import com.melrotra.dp.xsb.api.endeavour.report.commons.helper.ReportCommonHelper;
import com.melrotra.dp.xsb.api.endeavour.report.commons.messages.LogMessages;
import com.melrotra.dp.xsb.commons.context.support.EnumResourceBundleMessageSource;
import com.melrotra.dp.xsb.service.commons.security.AuthorizationLib;

import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.FutureTask;

import javax.annotation.PostConstruct;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;

public class AsyncExecutor {
    
    /**
     * Chooses which cleanup init starts; if it is still null when init runs, name.equals throws a
     * NullPointerException.
     */
    private String name;
    
    @Autowired
    @Value("#{reportsProps.reportInstanceRetentionDay}")
    private int reportInstanceRetentionDay;
    
    @Autowired
    @Value("#{reportsProps.reportInstanceRetentionDay}")
    private int reportDataRetentionDay;
    
    @Autowired
    @Value("#{reportsProps.schedule}")
    private String schedule;
    
    private ExecutorService taskExecutor;
    /**
     * Task registry keyed by id; the concurrent map lets request threads submit, look up and
     * remove at the same time, and the same map is handed to the CleanupTask.
     */
    private Map<String, FutureTask<Object>> taskMap = new ConcurrentHashMap<String, FutureTask<Object>>();
    private FutureTask<Object> cleanupTask;
    
    private static final Logger logger = LoggerFactory.getLogger(AsyncExecutor.class);
    
    @Autowired
    @Qualifier("logMessageResource")
    private EnumResourceBundleMessageSource commonLogMessageResource;
    
    @Autowired
    private ReportCommonHelper reportCommonHelper; 
    
    @Autowired
    private AuthorizationLib authorizationLib;
    
    /**
     * The fallback run time is 01:59, used when the schedule is missing or invalid; the fallback
     * retention is 7 days, used when the retention day is negative.
     */
    private static final int DEFAULT_CLEANUP_HOUR = 1;
    private static final int DEFAULT_CLEANUP_MINUTE = 59;
    private static final int DEFAULT_RETENTION_DAY = 7;
    private static final int MAX_HOUR = 23;
    private static final int MAX_MINUTE = 59;

    
    @PostConstruct
    public void init() {
        // Built here rather than at field initialisation because injected fields such as
        // authorizationLib are only set once @PostConstruct runs.
        taskExecutor = new CustomThreadPoolExecutor(authorizationLib);
        
        // A negative retention day turns cleanup off for this executor, since scheduleCleanup is
        // then never called.
        if (name.equals("reportInstance") && reportInstanceRetentionDay >= 0) {
            logger.info(commonLogMessageResource.getMessage(Locale.US, LogMessages.CLEANUP_EXECUTOR, new Object[] {name, reportInstanceRetentionDay, schedule}));
            scheduleCleanup(reportInstanceRetentionDay);
        }
        
        if (name.equals("reportdata") && reportDataRetentionDay >= 0) {
            logger.info(commonLogMessageResource.getMessage(Locale.US, LogMessages.CLEANUP_EXECUTOR, new Object[] {name, reportDataRetentionDay, schedule}));
            scheduleCleanup(reportDataRetentionDay);
        }
    }
    
    public void submitTask(String taskid, FutureTask<Object> futureTask) {
        taskExecutor.submit(futureTask);
        // Storing under an id that is already present replaces the earlier entry, which can then
        // no longer be reached here even though it keeps running.
        taskMap.put(taskid, futureTask);
    }
    
    /**
     * Also true for a task that was cancelled or that failed with an exception.
     */
    public boolean isDone(String taskId) {
        FutureTask<Object> futureTask = taskMap.get(taskId);
        
        if (futureTask != null) {
            return futureTask.isDone();
        } else {
			logger.error(commonLogMessageResource.getMessage(Locale.US, LogMessages.XSBAsyncTaskNotExistException, new Object[] {taskId}));
			throw new XSBAsyncTaskNotExistException(taskId);
        }
    }
    
    /**
     * Returns false once the task has finished; otherwise cancel(true) also interrupts the worker
     * thread if the task is running.
     */
    public boolean cancel(String taskId) {
        FutureTask<Object> futureTask = getFutureTask(taskId);
        
        if (futureTask.isDone()) {
            return false;
        } else if (futureTask.isCancelled()) {
            return true;
        } else {
            return futureTask.cancel(true);
        }
    }
    
    public boolean isCancelled(String taskId) {
        FutureTask<Object> futureTask = getFutureTask(taskId);
        return futureTask.isCancelled();
    }
    
    /**
     * Never blocks; null means not finished, failed, interrupted or a real null result, and
     * callers cannot tell these apart.
     */
    public Object getAsyncResult(String taskId) {
        FutureTask<Object> futureTask = getFutureTask(taskId);
        if (futureTask.isDone()) {
            try {
                return futureTask.get();
            } catch (InterruptedException e) {
                return null;
            } catch (ExecutionException e) {
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * Blocks until the task completes; a cancelled task makes get throw CancellationException,
     * which is not caught here and reaches the caller.
     */
    public Object getSyncResult(String taskId) {
        FutureTask<Object> futureTask = getFutureTask(taskId);
        try {
            return futureTask.get();
        } catch (InterruptedException e) {
            return null;
        } catch (ExecutionException e) {
            return null;
        }
    }

    public FutureTask<Object> getFutureTask(String taskId) {
        FutureTask<Object> futureTask = taskMap.get(taskId);
        if (futureTask != null) {
            return futureTask;
        } else {
			logger.error(commonLogMessageResource.getMessage(Locale.US, LogMessages.XSBAsyncTaskNotExistException, new Object[] {taskId}));
			throw new XSBAsyncTaskNotExistException(taskId);
        }
    }
    
    /**
     * An unknown id is a no-op; until this is called, finished tasks and their results stay in the
     * map.
     */
    public void remove(String taskId) {
        taskMap.remove(taskId);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
    
    /**
     * Example: "3:30" runs at 03:30, while "24:00", "3:x" or "3" fall back to 01:59 and log
     * INVALID_SCHEDULE.
     */
    private void scheduleCleanup(int retentionDay) {
        int hour = DEFAULT_CLEANUP_HOUR;
        int minute = DEFAULT_CLEANUP_MINUTE;
        
        if (schedule != null) {
            String[] parts = schedule.split(":");
            if (parts.length != 2) {
                logger.info(commonLogMessageResource.getMessage(Locale.US, LogMessages.INVALID_SCHEDULE, new Object[] {schedule, DEFAULT_CLEANUP_HOUR, DEFAULT_CLEANUP_MINUTE}));
            } else {
                try {
                    int readHour = Integer.parseInt(parts[0]);
                    int readMinute = Integer.parseInt(parts[1]);
                    if (readHour < 0 || readHour > MAX_HOUR || readMinute < 0 || readMinute > MAX_MINUTE) {
                        logger.info(commonLogMessageResource.getMessage(Locale.US, LogMessages.INVALID_SCHEDULE, new Object[] {schedule, DEFAULT_CLEANUP_HOUR, DEFAULT_CLEANUP_MINUTE}));
                    } else {
                        hour = readHour;
                        minute = readMinute;
                    }
                } catch (Exception e) {
                    logger.info(commonLogMessageResource.getMessage(Locale.US, LogMessages.INVALID_SCHEDULE, new Object[] {schedule, DEFAULT_CLEANUP_HOUR, DEFAULT_CLEANUP_MINUTE}));
                }
            }
        } else {
            logger.info(commonLogMessageResource.getMessage(Locale.US, LogMessages.INVALID_SCHEDULE, new Object[] {schedule, DEFAULT_CLEANUP_HOUR, DEFAULT_CLEANUP_MINUTE}));
        }
        
        if (retentionDay < 0) {
            retentionDay = DEFAULT_RETENTION_DAY;
            logger.info(commonLogMessageResource.getMessage(Locale.US, LogMessages.INVALID_RETENTION_DAY, new Object[] {retentionDay}));
        }
        
        // Submitted directly and never put in taskMap, so cancel and remove cannot reach it by id;
        // it holds one pool thread for the life of the executor.
        cleanupTask = new CleanupTask(name, taskMap, reportCommonHelper, retentionDay, hour, minute, Locale.US);
        taskExecutor.submit(cleanupTask);
    }
}
