/*
 * Deletes audit log entries older than a fixed retention period: purgeAuditLogs computes a cutoff
 * date from the current time, wraps it in a LogQueryCriteria and hands it to the DAO, logging
 * instead of throwing on failure.
 */
package com.melrotra.dp.xsb.serviceprovider.maintenance;

import com.melrotra.dp.xsb.persistence.dao.LogDAO;
import com.melrotra.dp.xsb.persistence.dto.LogQueryCriteria;

import java.util.Calendar;
import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EcxAuditLogMaintenance {
    private static final Logger logger = LoggerFactory.getLogger(EcxAuditLogMaintenance.class);

    private int retentionInDays;
    private LogDAO logDao;

    public EcxAuditLogMaintenance(int retentionInDays, LogDAO logDao) {
        this.retentionInDays = retentionInDays;
        this.logDao = logDao;
    }

    public void purgeAuditLogs() {
        // Find the date before which logs should be purged
        Calendar now = Calendar.getInstance();
        // Moves back by whole calendar days from the current local time, so with retentionInDays
        // 30 the cutoff is the same time of day 30 days ago; zero makes the cutoff now.
        now.add(Calendar.DAY_OF_MONTH, -retentionInDays);
        Date condenseDate = now.getTime();

        LogQueryCriteria query = new LogQueryCriteria();
        query.setLogEarlierThan(condenseDate);

        // Perform condensing operation
        try {
            logDao.deleteAccessLog(query);
        } catch (Exception e) {

            logger.error("Error occurred while deleting audit log entry during maintenance", e);
        }
    }
}
