/*
 * Runs a scheduled sweep that removes old tasks from the TaskStore and logs how many it removed. A
 * task is removed either because it finished long enough ago or because it never finished and is
 * too old. The sweep reads the full task list once, judges each task by its stored start and
 * completion times, and deletes it by id. Log text comes from the message source, using the log
 * locale set by the environment.
 */
package com.melrotra.dp.xsb.api.endeavour.task.controller;

import com.melrotra.dp.xsb.api.endeavour.task.domain.Task;
import com.melrotra.dp.xsb.api.endeavour.task.domain.TaskStore;
import com.melrotra.dp.xsb.api.endeavour.task.messages.LogMessages;
import com.melrotra.dp.xsb.commons.context.EnumMessageSource;
import com.melrotra.dp.xsb.commons.env.XSBEnv;

import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Component;

@Component
public class AsyncWorker {

    private static final Logger logger = LoggerFactory.getLogger(AsyncWorker.class);

    @Autowired
    TaskStore taskStore;

    @Autowired
    private EnumMessageSource logMessages;

    private static final Locale LOCALE = XSBEnv.getLogLocale();

    public AsyncWorker() {
    }

    /**
     * The first run is one second after startup, then every 86,400,000 ms, which is one day.
     */
    @Scheduled(initialDelay = 1000, fixedRate = 1 * 24 * 60 * 60 * 1000)
    public void purgeTasks() {

        List<Task> tasks = taskStore.listAll();
        int countDone = 0;
        int countStale = 0;
        // Times are compared as epoch milliseconds, so stored time strings must parse as longs; a
        // non-numeric one throws NumberFormatException and ends the run before anything is logged.
        Long now = new Date().getTime();

        for (Task task : tasks) {
            String initialTime = task.getInitialTime();
            String completeTime = task.getCompleteTime();
            // completed tasks are kept for one hour, unfinished ones for seven days
            if (completeTime != null && (now - Long.parseLong(completeTime)) > 3600000L) {
                taskStore.delete(task.getId());
                countDone++;
            } else if (completeTime == null && (initialTime == null || (now - Long.parseLong(initialTime)) > 604800000L)) {
                taskStore.delete(task.getId());
                countStale++;
            }
        }

        if (countDone > 0) {
            logger.info(logMessages.getMessage(LOCALE, LogMessages.TA_TASK_PURGED_DONE, new Object[]{countDone}));
        }

        if (countStale > 0) {
            logger.info(logMessages.getMessage(LOCALE, LogMessages.TA_TASK_PURGED_STALE, new Object[]{countStale}));
        }

    }

}
