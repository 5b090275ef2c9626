/*
 * Turns logging events taken from the queue into LogDTO records, stores each one through LogDAO
 * inside the circuit breaker, and forwards some of them to job log listeners. receiveQueueMessage
 * passes on only LoggingEventVO content; handleLogStatusMessage copies the timestamp, logger name,
 * level, thread and MDC properties onto the DTO, decodes up to twenty typed parameters, then
 * settles the type, category and id before it persists and publishes. Only events whose logger
 * name starts with the service or executor package prefix are published, and that check is cached
 * per logger name in a synchronized map shared by all calls. Publishing walks the listeners while
 * holding a lock on the listener collection.
 */
package com.melrotra.dp.xsb.service.log.impl;

import ch.qos.logback.classic.spi.LoggingEventVO;

import com.melrotra.dp.xsb.commons.CircuitBreaker;
import com.melrotra.dp.xsb.commons.LogUtil;
import com.melrotra.dp.xsb.commons.XSBCategory;
import com.melrotra.dp.xsb.commons.XSBLogMarker;
import com.melrotra.dp.xsb.commons.policy.JobLogListener;
import com.melrotra.dp.xsb.persistence.dao.LogDAO;
import com.melrotra.dp.xsb.persistence.dao.LogMessageDAO;
import com.melrotra.dp.xsb.persistence.dto.LogDTO;
import com.melrotra.dp.xsb.queuemanager.QueueMessage;
import com.melrotra.dp.xsb.queuemanager.QueueMessageListener;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class LogQueueListener implements QueueMessageListener
{
    /**
     * Package prefixes matched with startsWith in isServiceLayerMessage; a logger under either one
     * counts as service layer and is published to listeners.
     */
    private static final String MOD_SERVICE = "com.melrotra.dp.xsb.service.";
    private static final String MOD_JOB_EXECUTOR = "com.melrotra.dp.xsb.executor.";
    /**
     * Compared case-insensitively with the LOGSOURCE property; events whose source is JOB keep
     * their MDC sequence number as id instead of drawing a new one from LogUtil.
     */
    private final static String SOURCE_JOB = "JOB";
    /**
     * Type tags read from the PARAMT_n properties and matched case-insensitively in
     * checkParameter; any other tag keeps the value as a plain string.
     */
    private final static String STRING = "STRING";
    private final static String LONG = "LONG";
    private final static String INTEGER = "INTEGER";
    private final static String FLOAT = "FLOAT";
    private final static String DOUBLE = "DOUBLE";
    /**
     * Fallback id source for job-session events whose sequence number ends up 0; getAndIncrement
     * hands out 0 first, then 1, 2 and so on.
     */
    AtomicLong incCount = new AtomicLong();
    /**
     * Starts as an empty list because the setter below is optional, so Spring does not call it
     * when no JobLogListener beans exist, and publishing then simply finds nobody to notify.
     */
    private Collection<JobLogListener> jobLogListeners = new ArrayList<>();
    private LogDAO logDAO;
    private LogMessageDAO logMessageDAO;
    private CircuitBreaker circuitBreaker;
    /**
     * Cache from logger name to its service-layer flag, filled on first sight of each name and
     * never cleared, so it grows with the number of distinct logger names.
     */
    private Map<String, Boolean> modMessageType = Collections.synchronizedMap(new HashMap<String, Boolean>());

    @Autowired(required = false)
    public void setJobLogListeners(Collection<JobLogListener> jobLogListeners) {
        this.jobLogListeners = jobLogListeners;
    }

    @Autowired
    public void setLogDAO(LogDAO logDAO) {
        this.logDAO = logDAO;
    }

    @Autowired
    public void setLogMessageDAO(LogMessageDAO logMessageDAO){
        this.logMessageDAO = logMessageDAO;
    }

    @Autowired
    public void setCircuitBreaker(CircuitBreaker breaker) {
        this.circuitBreaker = breaker;
    }

    /* (non-Javadoc)
    * @see com.melrotra.dp.xsb.queuemanager.QueueMessageListener#getMessageName()
    */
    @Override
    public String getMessageName() {
        return "#";
    }

    /* (non-Javadoc)
     * @see com.melrotra.dp.xsb.queuemanager.QueueMessageListener#getMessageID()
     */
    @Override
    public String getMessageID() {
        return "#";
    }

    /* (non-Javadoc)
     * @see com.melrotra.dp.xsb.queuemanager.QueueMessageListener#receiveQueueMessage(com.melrotra.dp.xsb.queuemanager.QueueMessage)
     */
    @Override
    public void receiveQueueMessage(QueueMessage msg) {
        /* Check for log status message instance */
        Object qContent = msg.getContent();
        // Any other queue content is ignored without error.
        if (qContent instanceof LoggingEventVO) {
            handleLogStatusMessage((LoggingEventVO) qContent);
        }
    }

    /* (non-Javadoc)
     * @see com.melrotra.dp.xsb.queuemanager.QueueMessageListener#getMessageType()
     */
    @Override
    public String getMessageType() {
        return QueueMessage.QueueMessageType.QUEUE_MSG_LOG.name();
    }

    /**
     * Returns null when the key is absent; non-numeric text makes parseLong throw, and that
     * exception is not caught anywhere in handleLogStatusMessage. Callers check for a non-null
     * value first, so a key mapped to null is never parsed.
     */
    private Long getLongValueFromPropertyMap(Map<String, String> keyMap, String key) {
        if(keyMap.containsKey(key)) {
            return Long.parseLong(keyMap.get(key));
        }

        return null;
    }

    private Integer getIntValueFromPropertyMap(Map<String, String> keyMap, String key) {
        if(keyMap.containsKey(key)) {
            return Integer.parseInt(keyMap.get(key));
        }

        return null;
    }

    /**
     * Handle new log events
     */
    private void handleLogStatusMessage(LoggingEventVO msg) {
        LogDTO logDTO = new LogDTO();
        // Stays 0 unless the MDC carries SEQNUM, and a 0 here later selects the incCount fallback
        // id.
        Long seqNum = 0L;
        String logSource = null;

        logDTO.setLogTime(new Date(msg.getTimeStamp()));
        logDTO.setModName(msg.getLoggerName());
        logDTO.setType(msg.getLevel().toString());
        logDTO.setThreadId(msg.getThreadName());
        Map<String, String> propertyMap = msg.getMDCPropertyMap();

        if (propertyMap != null) {
            if (propertyMap.get(XSBLogMarker.JOBSESSIONID.name()) != null) {
                logDTO.setJobsessionId(getLongValueFromPropertyMap(propertyMap, XSBLogMarker.JOBSESSIONID.name()));
            }
            if (propertyMap.get(XSBLogMarker.TASKID.name()) != null) {
                // Only positive task ids are kept: TASKID "17" stores 17, while "0" or "-3" stores
                // null.
                if (getLongValueFromPropertyMap(propertyMap, XSBLogMarker.TASKID.name()) > 0) {
                    logDTO.setJobsessionTaskId(getLongValueFromPropertyMap(propertyMap, XSBLogMarker.TASKID.name()));
                } else {
                    logDTO.setJobsessionTaskId(null);
                }
            }
            if (propertyMap.get(XSBLogMarker.JOBID.name()) != null) {
                logDTO.setJobId(getLongValueFromPropertyMap(propertyMap, XSBLogMarker.JOBID.name()));
            }

            if (propertyMap.get(XSBLogMarker.POLICYID.name()) != null) {
                logDTO.setPolicyId(propertyMap.get(XSBLogMarker.POLICYID.name()));
            }

            if (propertyMap.get(XSBLogMarker.LOGCLASS.name()) != null) {
                logDTO.setLogClass(propertyMap.get(XSBLogMarker.LOGCLASS.name()));
            }

            if (propertyMap.get(XSBLogMarker.LOGLEVEL.name()) != null) {
                logDTO.setLogLevel(getIntValueFromPropertyMap(propertyMap, XSBLogMarker.LOGLEVEL.name()));
            }
            if (propertyMap.get(XSBLogMarker.SEQNUM.name()) != null) {
                seqNum = getLongValueFromPropertyMap(propertyMap, XSBLogMarker.SEQNUM.name());
            }
            String msgName = propertyMap.get(XSBLogMarker.CUSTOM_MESSAGE_NAME.name());
            if (msgName != null) {
                logDTO.setName(msgName);
            }

            //EVENT
            logDTO.setEvent(propertyMap.get(XSBLogMarker.EVENT.name()));

            //Message Language
            if (propertyMap.get(XSBLogMarker.MESSAGELANG.name()) != null) {
                logDTO.setMessageLangType(propertyMap.get(XSBLogMarker.MESSAGELANG.name()));
            }

            //Message Name
            if (propertyMap.get(XSBLogMarker.MESSAGENAME.name()) != null) {
                logDTO.setMessageName(propertyMap.get(XSBLogMarker.MESSAGENAME.name()));
            }

            //Message Source
            if (propertyMap.get(XSBLogMarker.SOURCE.name()) != null) {
                logDTO.setSource(propertyMap.get(XSBLogMarker.SOURCE.name()));
            }

            //ResourceId
            if (propertyMap.get(XSBLogMarker.RESOURCEID.name()) != null) {
                logDTO.setResourceId(propertyMap.get(XSBLogMarker.RESOURCEID.name()));
            }


            // Parameters are only collected when an MDC map exists; without one the DTO's message
            // parameters are never set here.
            List<Object> params = new ArrayList<Object>();
            checkParameters(propertyMap, params);

            logDTO.setMessageParams(params);

        }

        /* Level */
        logDTO.setType(msg.getLevel().toString());

        if (propertyMap != null) {
            if (propertyMap.get(XSBLogMarker.LOGTYPE.name()) != null) {
                logDTO.setType(propertyMap.get(XSBLogMarker.LOGTYPE.name()));
            }
            if (propertyMap.get(XSBLogMarker.LOGSOURCE.name()) != null) {
                // Used only for choosing the id below, not stored on the DTO.
                logSource = propertyMap.get(XSBLogMarker.LOGSOURCE.name());
            }
        }

        logDTO.setMessage(msg.getFormattedMessage());

        String modName = logDTO.getModName();
        boolean publishToListeners = true;
        // Service-layer loggers get the SERVICE category and are published; every other logger
        // gets NONSERVICE and is stored but not published.
        if (isServiceLayerMessage(modName)) {
            logDTO.setLogCategory(XSBCategory.SERVICE.name()); publishToListeners = true;
        }else {
            logDTO.setLogCategory(XSBCategory.NONSERVICE.name());
            /**
             * Do not publish service layer logs from other classes to listeners
             */
            publishToListeners = false;
        }

        // Log ID uniqueness
        if(logDTO.getJobsessionId() != null && logDTO.getJobsessionId() > 0) {
            // Ids are only assigned when the job session id is positive. Unless the source is JOB,
            // the MDC sequence number is replaced by the next value from LogUtil. Example: source
            // JOB with SEQNUM "42" gives id 42; source JOB without SEQNUM leaves 0 and takes the
            // next incCount value.
            if(logSource == null || !logSource.equalsIgnoreCase(SOURCE_JOB)) {
                seqNum = (long)LogUtil.incrLogSequence().intValue();
            }
            if(seqNum == 0){
                logDTO.setId(incCount.getAndIncrement());
            }else {
                logDTO.setId(seqNum);
            }
        }

        /* Insert to database */
        try {
            // Final copy so the anonymous Runnable can capture the DTO.
            final LogDTO ldto = logDTO;
            // Any exception from the breaker or the insert is swallowed, so listeners are still
            // alerted when storage fails.
            circuitBreaker.execute(new Runnable() {
                public void run() {
                    logDAO.create(ldto);
                }
            });
        }catch(Exception e){
        }
        if(publishToListeners) {
            /* Alert log listeners */
            publishToListeners(logDTO);
        }
    }


    /**
     * Converts one parameter string by its type tag and appends it. When parsing fails, or the tag
     * is null so equalsIgnoreCase throws, the exception is caught and nothing is added, which
     * moves later parameters forward. Example: PARAM_1 "abc" tagged LONG and PARAM_2 "5" tagged
     * STRING give the list ["5"].
     */
    private void checkParameter(List<Object> params, String value, String type) {
        try {
            if (type.equalsIgnoreCase(STRING)) {
                params.add(value);
            } else if (type.equalsIgnoreCase(LONG)) {
                params.add((Object) Long.parseLong(value));
            } else if (type.equalsIgnoreCase(INTEGER)) {
                params.add((Object) Integer.parseInt(value));
            } else if (type.equalsIgnoreCase(FLOAT)) {
                params.add((Object) Float.parseFloat(value));
            } else if (type.equalsIgnoreCase(DOUBLE)) {
                params.add((Object) Double.parseDouble(value));
            } else {
                params.add(value);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Reads PARAM_1 through PARAM_20 in order, each with its PARAMT_n tag, and stops at the first
     * missing value. Example: PARAM_1, PARAM_2 and PARAM_4 set yields only two entries, since
     * PARAM_3 ends the scan.
     */
    private void checkParameters(Map<String, String> propertyMap, List<Object> params) {
        if (propertyMap.get(XSBLogMarker.PARAM_1.name()) == null) {
            return;
        }
        checkParameter(params, propertyMap.get(XSBLogMarker.PARAM_1.name()), propertyMap.get(XSBLogMarker.PARAMT_1.name()));

        if (propertyMap.get(XSBLogMarker.PARAM_2.name()) == null) {
            return;
        }
        checkParameter(params, propertyMap.get(XSBLogMarker.PARAM_2.name()), propertyMap.get(XSBLogMarker.PARAMT_2.name()));

        if (propertyMap.get(XSBLogMarker.PARAM_3.name()) == null) {
            return;
        }
        checkParameter(params, propertyMap.get(XSBLogMarker.PARAM_3.name()), propertyMap.get(XSBLogMarker.PARAMT_3.name()));

        if (propertyMap.get(XSBLogMarker.PARAM_4.name()) == null) {
            return;
        }
        checkParameter(params, propertyMap.get(XSBLogMarker.PARAM_4.name()), propertyMap.get(XSBLogMarker.PARAMT_4.name()));

        if (propertyMap.get(XSBLogMarker.PARAM_5.name()) == null) {
            return;
        }
        checkParameter(params, propertyMap.get(XSBLogMarker.PARAM_5.name()), propertyMap.get(XSBLogMarker.PARAMT_5.name()));

        if (propertyMap.get(XSBLogMarker.PARAM_6.name()) == null) {
            return;
        }
        checkParameter(params, propertyMap.get(XSBLogMarker.PARAM_6.name()), propertyMap.get(XSBLogMarker.PARAMT_6.name()));

        if (propertyMap.get(XSBLogMarker.PARAM_7.name()) == null) {
            return;
        }
        checkParameter(params, propertyMap.get(XSBLogMarker.PARAM_7.name()), propertyMap.get(XSBLogMarker.PARAMT_7.name()));

        if (propertyMap.get(XSBLogMarker.PARAM_8.name()) == null) {
            return;
        }
        checkParameter(params, propertyMap.get(XSBLogMarker.PARAM_8.name()), propertyMap.get(XSBLogMarker.PARAMT_8.name()));

        if (propertyMap.get(XSBLogMarker.PARAM_9.name()) == null) {
            return;
        }
        checkParameter(params, propertyMap.get(XSBLogMarker.PARAM_9.name()), propertyMap.get(XSBLogMarker.PARAMT_9.name()));

        if (propertyMap.get(XSBLogMarker.PARAM_10.name()) == null) {
            return;
        }
        checkParameter(params, propertyMap.get(XSBLogMarker.PARAM_10.name()), propertyMap.get(XSBLogMarker.PARAMT_10.name()));

        if (propertyMap.get(XSBLogMarker.PARAM_11.name()) == null) {
            return;
        }
        checkParameter(params, propertyMap.get(XSBLogMarker.PARAM_11.name()), propertyMap.get(XSBLogMarker.PARAMT_11.name()));

        if (propertyMap.get(XSBLogMarker.PARAM_12.name()) == null) {
            return;
        }
        checkParameter(params, propertyMap.get(XSBLogMarker.PARAM_12.name()), propertyMap.get(XSBLogMarker.PARAMT_12.name()));

        if (propertyMap.get(XSBLogMarker.PARAM_13.name()) == null) {
            return;
        }
        checkParameter(params, propertyMap.get(XSBLogMarker.PARAM_13.name()), propertyMap.get(XSBLogMarker.PARAMT_13.name()));

        if (propertyMap.get(XSBLogMarker.PARAM_14.name()) == null) {
            return;
        }
        checkParameter(params, propertyMap.get(XSBLogMarker.PARAM_14.name()), propertyMap.get(XSBLogMarker.PARAMT_14.name()));

        if (propertyMap.get(XSBLogMarker.PARAM_15.name()) == null) {
            return;
        }
        checkParameter(params, propertyMap.get(XSBLogMarker.PARAM_15.name()), propertyMap.get(XSBLogMarker.PARAMT_15.name()));

        if (propertyMap.get(XSBLogMarker.PARAM_16.name()) == null) {
            return;
        }
        checkParameter(params, propertyMap.get(XSBLogMarker.PARAM_16.name()), propertyMap.get(XSBLogMarker.PARAMT_16.name()));

        if (propertyMap.get(XSBLogMarker.PARAM_17.name()) == null) {
            return;
        }
        checkParameter(params, propertyMap.get(XSBLogMarker.PARAM_17.name()), propertyMap.get(XSBLogMarker.PARAMT_17.name()));

        if (propertyMap.get(XSBLogMarker.PARAM_18.name()) == null) {
            return;
        }
        checkParameter(params, propertyMap.get(XSBLogMarker.PARAM_18.name()), propertyMap.get(XSBLogMarker.PARAMT_18.name()));

        if (propertyMap.get(XSBLogMarker.PARAM_19.name()) == null) {
            return;
        }
        checkParameter(params, propertyMap.get(XSBLogMarker.PARAM_19.name()), propertyMap.get(XSBLogMarker.PARAMT_19.name()));

        if (propertyMap.get(XSBLogMarker.PARAM_20.name()) == null) {
            return;
        }
        checkParameter(params, propertyMap.get(XSBLogMarker.PARAM_20.name()), propertyMap.get(XSBLogMarker.PARAMT_20.name()));

    }

    /**
     * Publish log events to listeners
     */
    private void publishToListeners(LogDTO logDTO) {
        // Holds the collection's lock for the whole loop; events without a job id return before
        // any listener is checked.
        synchronized (jobLogListeners) {
            if (logDTO.getJobId() == null) {
                return;
            }
            Iterator<JobLogListener> iterator = jobLogListeners.iterator();
            while (iterator.hasNext()) {
                // Each listener gets its own try, so a listener that throws does not stop the rest
                // from being notified.
                try {
                    JobLogListener service = iterator.next();
                    Set<Long> jobID = service.getJobIDList();
                    // A listener only receives events for job ids in its own set; a null set means
                    // it gets none.
                    if (jobID != null && jobID.contains(logDTO.getJobId())) {
                        service.onJobLogMessage(logDTO);
                    }
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Whether the logger name belongs to the service or job executor packages; results are cached.
     */
    private boolean isServiceLayerMessage(String msgSrc){
        // A null logger name counts as non-service and is not cached.
        if(msgSrc == null){ return false; }

        // containsKey and put are separate calls, so two threads may both compute the same name,
        // but both store the same result.
        if(modMessageType.containsKey(msgSrc)){
            //Already computed
            return modMessageType.get(msgSrc);
        }else{
            //Compute and put in cache
            if(msgSrc.startsWith(MOD_SERVICE) || msgSrc.startsWith(MOD_JOB_EXECUTOR)){
                modMessageType.put(msgSrc, true);
            }else{
                modMessageType.put(msgSrc, false);
            }
        }

        // Reads back the value just stored, so a first-seen name and a cached name return the same
        // flag.
        return modMessageType.get(msgSrc);
    }

}
