/*
 * Stores, searches, updates and deletes notification documents in a MongoDB collection, on top of
 * the generic DBEntityDAOImpl base; alerts are the same documents with the ALERT subtype. Searches
 * pass through nativeQueryBuilder, where each addCriteriaFor helper adds one field's filter to a
 * shared Document, and through nativeSortBuilder. executeNativeQuery then counts the matches,
 * narrows them to unacknowledged ones, pages them and reads each hit again by _id. create either
 * folds a repeat into the newest unacknowledged match or inserts a new document with an id, first
 * and last times, an expiry and a count, then writes the message to the system log and the
 * SppAlerts logger. Log output goes through logMessage, which sets an MDC key around each
 * localized message.
 */
package com.melrotra.dp.xsb.persistence.mongodb.impl;

import com.mongodb.client.MongoCollection;
import com.mongodb.client.MongoCursor;
import com.melrotra.dp.xsb.commons.XSBLogMarker;
import com.melrotra.dp.xsb.commons.XSBMessageType;
import com.melrotra.dp.xsb.commons.XSBSubtype;
import com.melrotra.dp.xsb.persistence.dao.NotificationDAO;
import com.melrotra.dp.xsb.persistence.dao.XSBDAOException;
import com.melrotra.dp.xsb.persistence.dto.AggregationDTO;
import com.melrotra.dp.xsb.persistence.dto.AlertDTO;
import com.melrotra.dp.xsb.persistence.dto.AlertSearchCriteria;
import com.melrotra.dp.xsb.persistence.dto.DTOType;
import com.melrotra.dp.xsb.persistence.dto.NotificationDTO;
import com.melrotra.dp.xsb.persistence.dto.NotificationSearchCriteria;
import com.melrotra.dp.xsb.persistence.dto.PreferenceDTO;
import com.melrotra.dp.xsb.persistence.dto.SortCriteria;
import com.melrotra.dp.xsb.persistence.mongodb.messages.LogMessages;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

import org.bson.Document;
import org.bson.conversions.Bson;
import org.bson.types.ObjectId;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.MDC;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.MessageSource;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.data.mongodb.core.query.Update;
import org.springframework.stereotype.Repository;

/**
 * Must be taken from the Spring context, because most methods call messageResource or
 * preferenceDao and only injection sets them.
 */
@Repository
public class NotificationDAOImpl extends DBEntityDAOImpl<NotificationDTO> implements NotificationDAO {

    private static final Logger logger = LoggerFactory.getLogger(NotificationDAOImpl.class);

    /**
     * Separate named logger. writeAlertToLogs sends each newly created notification message to it,
     * at a level chosen from the notification's type.
     */
    private static final Logger sppAlertLogger = LoggerFactory.getLogger("SppAlerts");

    /**
     * Document field names used in queries and updates. The time filters and
     * updateNotificationInfo use epoch-millisecond longs for notificationTime, first and last,
     * while expiresAt is written as a Date.
     */
    private static final String NOTIFICATION_TIME = "notificationTime";
    private static final String NOTIFICATION_EXPIRESAT = "expiresAt";
    private static final String NOTIFICATION_EXPIRED = "expired";
    private static final String NOTIFICATION_ACKNOWLEDGED = "acknowledged";
    private static final String NOTIFICATION_FIRST = "first";
    private static final String NOTIFICATION_LAST = "last";
    private static final String NOTIFICATION_TYPE = "type";
    private static final String NOTIFICATION_SUBTYPE = "subType";
    private static final String NOTIFICATION_NAME = "name";
    private static final String NOTIFICATION_CATEGORY = "category";
    private static final String NOTIFICATION_DATASOURCE = "dataSource";
    private static final String NOTIFICATION_MESSAGE = "message";
    private static final String NOTIFICATION_MESSAGEPARAMS = "messageParams";
    private static final String NOTIFICATION_MESSAGELANGTYPE = "messageLangType";
    private static final String NOTIFICATION_STATUS = "status";
    private static final String NOTIFICATION_JOBID = "jobId";
    private static final String NOTIFICATION_POLICYID = "policyId";
    private static final String NOTIFICATION_JOBSESSIONID = "jobsessionId";
    private static final String NOTIFICATION_STORAGEID = "storageId";
    private static final String NOTIFICATION_SERVERID = "serverId";
    private static final String NOTIFICATION_THRESHOLD = "threshold";
    private static final String NOTIFICATION_THRESHOLD_WARNING = "thresholdWarning";
    private static final String NOTIFICATION_THRESHOLD_ERROR = "thresholdError";
    private static final String NOTIFICATION_LEVEL = "level";
    private static final String NOTIFICATION_REQUESTS = "requests";
    private static final String NOTIFICATION_RETENTION = "retention";
    private static final String NOTIFICATION_COUNT = "count";
    /**
     * entityId holds the numeric Long id that create assigns, and _id below is the MongoDB
     * ObjectId. The Long overloads look up by entityId and the String or Object ones by _id.
     */
    private static final String NOTIFICATION_ID = "entityId";

    private static final String NOTIFICATION_UUID = "_id";

    /**
     * updateNotificationX and updateNotifications reject an update DTO that carries fewer changed
     * fields than this.
     */
    private static final int MINIMUM_UPDATE_CRITERIA = 1;

    /**
     * Default retention in days. create uses it in place of a null or zero retention, and the
     * expiry arithmetic falls back to it when the retention is not positive.
     */
    private static final Long EXPIREDAYS = 180L;

    /**
     * Preference key that getAlertInSystemLogMessages reads to decide whether create also writes
     * the alert to the system log.
     */
    private final static String PREF_LOGGING_ALERT_IN_SYSTEM_LOG_MESSAGE = "pref.logging.alertInSystemLogMessage";
    private static final String COMMAND_LOGGER = "logger --id  {0} [SPPAlert] {1} {2}";

    /**
     * These labels are passed only into the pattern debug messages and do not change the query.
     */
    private static final String CASE_SENSITIVE = "CASE_SENSITIVE";
    private static final String CASE_INSENSITIVE = "CASE_INSENSITIVE";
    /**
     * Shown in the debug message in place of an empty pattern, which adds no filter.
     */
    private static final String PATTERN_STAR = "*";

    /**
     * Injected from the mongodb.notificationRetention property, kept as text and exposed through
     * the accessors below.
     */
    @Autowired
    @Value("${mongodb.notificationRetention}")
    private String notificationRetention;

    /**
     * Used only to read the system-log preference.
     */
    @Autowired
    private PreferenceDAOImpl preferenceDao;

    /**
     * Resolves every log and exception message code, always with the locale below.
     */
    @Autowired
    private MessageSource messageResource;

    /**
     * Locale for those messages; the constructor sets it to US.
     */
    private Locale locale;

    /**
     * myDTO, inherited from the base class, tags each thrown XSBDAOException. Through name() it
     * also names the collection that the native queries, finds and counts here open.
     */
    public NotificationDAOImpl() {
        super();
        locale = Locale.US;
        myDTO = DTOType.NOTIFICATION;
    }

    public String getNotificationRetention() {
        return notificationRetention;
    }

    public void setNotificationRetention(String notificationRetention) {
        this.notificationRetention = notificationRetention;
    }

    /**
     * Walks three nested values and returns false when the preference, its value or the inner
     * value is null. A present inner value is cast straight to boolean.
     */
    private boolean getAlertInSystemLogMessages() {

        PreferenceDTO pref = preferenceDao.readByNameKey(PREF_LOGGING_ALERT_IN_SYSTEM_LOG_MESSAGE);
        if (pref != null && pref.getValue() != null && pref.getValue().getValue() != null) {
            return (boolean) pref.getValue().getValue();
        }
        return false;
    }

    /*
     * Native method to build a complex multi-value query
     *
     * @param sC - SearchCriteria
     *
     * @return Mongo Native Query
     */
    private Document nativeQueryBuilder(NotificationSearchCriteria sC, QueryCriteria qC) {

        // Each helper writes into q under its own field key, so a later put on the same key
        // replaces an earlier one. The helpers that take qC also record a queried field name and
        // value there, so the last helper with a match decides what qC holds. With no criteria set
        // and both include flags true, q stays empty and matches every document.
        Document q = new Document();

        addCriteriaForNotificationExpired(sC, q);
        addCriteriaForNotificationAcknowledged(sC, q);
        addCriteriaForNotificationName(sC, q, qC);
        addCriteriaForNotificationTime(sC, q);
        addCriteriaForFirstNotificationTime(sC, q);
        addCriteriaForLastNotificationTime(sC, q);
        addCriteriaForNotificationCategory(sC, q, qC);
        addCriteriaForNotificationType(sC, q, qC);
        addCriteriaForNotificationSubType(sC, q, qC);
        addCriteriaForNotificationDataSource(sC, q, qC);
        addCriteriaForNotificationMessage(sC, q);
        addCriteriaForNotificationJob(sC, q);
        addCriteriaForNotificationPolicy(sC, q);
        addCriteriaForNotificationStorage(sC, q);
        addCriteriaForNotificationServer(sC, q);
        addCriteriaForID(sC, q);
        addCriteriaForUUID(sC, qC);

        return q;
    }

    /**
     * Both flags are unboxed, so the criteria must return non-null values. includeExpired true
     * adds no filter. Otherwise onlyExpired chooses between expired equal to true and expired not
     * equal to true.
     */
    private void addCriteriaForNotificationExpired(NotificationSearchCriteria sC, Document q) {
        Boolean includeExpired = sC.isIncludeExpired();
        Boolean onlyExpired = sC.isOnlyExpired();
        if (!includeExpired) { // not all notifications are requested, so filter on the expired flag
            if (onlyExpired) { // are only EXPIRED Notifications needed?
                q.put(NOTIFICATION_EXPIRED, true); // set the filter to only return expired notifications
            } else { // the above is false too so only NON-expired notifications are needed
                // $ne true rather than false, so documents that have no expired field still count
                // as not expired.
                q.put(NOTIFICATION_EXPIRED, new Document("$ne", true));
            }
        } // otherwise return ALL expired and NON-expired notifications (no filter on expired)
        logger.debug(messageResource.getMessage(LogMessages.MONGO_QUERY_BUILDER_NOTIFICATION_EXPIRED.name(),
                new Object[] { includeExpired.toString(), onlyExpired.toString() }, locale));
    }

    /**
     * Same three-way choice as the expired filter, applied to acknowledged. executeNativeQuery
     * later replaces this key with $ne true, so the listing methods return only unacknowledged
     * hits, while getSearchResultsCount keeps whatever is set here.
     */
    private void addCriteriaForNotificationAcknowledged(NotificationSearchCriteria sC, Document q) {
        Boolean includeAcknowledged = sC.isIncludeAcknowledged();
        Boolean onlyAcknowledged = sC.isOnlyAcknowledged();
        if (!includeAcknowledged) { // not all notifications are requested, so filter on the acknowledged flag
            if (onlyAcknowledged) { // are only ACKNOWLEDGED Notifications needed?
                q.put(NOTIFICATION_ACKNOWLEDGED, true);
            } else { // the above is false too so only NON-acknowledged notifications are needed
                q.put(NOTIFICATION_ACKNOWLEDGED, new Document("$ne", true));
            }
        } // otherwise return ALL acknowledged and NON-acknowledged notifications (no filter on acknowledged)
        logger.debug(messageResource.getMessage(LogMessages.MONGO_QUERY_BUILDER_NOTIFICATION_ACKNOWLEDGED.name(),
                new Object[] { includeAcknowledged.toString(), onlyAcknowledged.toString() }, locale));
    }

    /**
     * Picks one message filter in priority order: a non-null pattern first, then an exact phrase,
     * then the include and exclude lists. The lists are read only when both the pattern and the
     * phrase are null.
     */
    private void addCriteriaForNotificationMessage(NotificationSearchCriteria sC, Document q) {
        String ph = sC.getExactPhrase();
        String p = sC.getMatchesPattern();
        boolean exclusion = sC.isExclusion();
        /* check for a pattern */
        if (p != null) {
            int o = 0;
            String caseSensitive = CASE_SENSITIVE;
            // Flag bits for Pattern.compile: 0 when case-sensitive, Pattern.CASE_INSENSITIVE
            // otherwise. The number also appears in the debug message.
            if (!sC.isCaseSensitive()) {
                o = o | Pattern.CASE_INSENSITIVE;
                caseSensitive = CASE_INSENSITIVE;
            }
            String pat = PATTERN_STAR;
            // An empty pattern adds no message filter and is logged as *, so every message
            // matches. A non-empty one is compiled, which throws PatternSyntaxException on bad
            // syntax, and the Pattern object itself is stored so the driver sends it as a
            // regular-expression match.
            if (!p.isEmpty()) {
                Pattern xP = Pattern.compile(p, o);
                pat = xP.pattern();
                q.put(NOTIFICATION_MESSAGE, xP);
            } // empty pattern string means get all
            if (exclusion) {
                logger.debug(messageResource.getMessage(LogMessages.MONGO_QUERY_BUILDER_MESSAGE_PATTERN_EXCLUSION.name(),
                        new Object[] { pat, o, caseSensitive }, locale));
            } else {
                logger.debug(messageResource.getMessage(LogMessages.MONGO_QUERY_BUILDER_MESSAGE_PATTERN.name(),
                        new Object[] { pat, o, caseSensitive }, locale));
            }
        }

        else if (ph != null) {
            // An exact phrase is a whole-field equality, or $ne when exclusion is set; it is not a
            // substring search.
            if (exclusion) {
                q.put(NOTIFICATION_MESSAGE, new Document("$ne", ph));
                logger.debug(messageResource.getMessage(LogMessages.MONGO_QUERY_BUILDER_MESSAGE_EXACT_PHRASE_EXCLUSION.name(),
                        new Object[] { ph }, locale));
            } else {
                q.put(NOTIFICATION_MESSAGE, ph);
                logger.debug(messageResource.getMessage(LogMessages.MONGO_QUERY_BUILDER_MESSAGE_EXACT_PHRASE.name(),
                        new Object[] { ph }, locale));
            }
        } else { /* check for an inclusive list of message(s) */
            List<String> msgList = sC.getMessages();
            // A null list counts as empty. One value is matched by plain equality and several with
            // $in; for example ["a"] gives message: "a" and ["a","b"] gives message: {$in:
            // ["a","b"]}.
            int n = (msgList == null) ? 0 : msgList.size();
            if (n > 0) {
                if (n > 1)
                    q.put(NOTIFICATION_MESSAGE, new Document("$in", msgList));
                else
                    q.put(NOTIFICATION_MESSAGE, msgList.get(0));
                logger.debug(messageResource.getMessage(LogMessages.MONGO_QUERY_BUILDER_NOTIFICATION_MESSAGE_LIST.name(),
                        new Object[] { msgList.toString() }, locale));
            }
            /* check for an exclusive list of message(s) */
            List<String> excludeMsgList = sC.getExcludeMessages();
            // The exclude list writes the same message key, so when both lists are non-empty only
            // the exclusion survives in the query: $ne for one value, $nin for several.
            n = (excludeMsgList == null) ? 0 : excludeMsgList.size();
            if (n > 0) {
                if (n > 1)
                    q.put(NOTIFICATION_MESSAGE, new Document("$nin", excludeMsgList));
                else
                    q.put(NOTIFICATION_MESSAGE, new Document("$ne", excludeMsgList.get(0)));
                logger.debug(messageResource.getMessage(LogMessages.MONGO_QUERY_BUILDER_NOTIFICATION_MESSAGE_EXCLUSION.name(),
                        new Object[] { excludeMsgList.toString() }, locale));
            }
        }

    }

    /**
     * Takes no Document, so the id never becomes part of the query built here. It only raises qC's
     * criteria count and records _id with the given string as the queried name and value.
     */
    private void addCriteriaForUUID(NotificationSearchCriteria sC, QueryCriteria qC) {
        String id = sC.getUUID();
        if (id != null) {
            logDebug(logger, messageResource, LogMessages.MONGO_QUERY_BUILDER_OBJECT_ID.name(), new Object[] { id }, locale,
                    sC.getLogLevel());
            qC.incCriteriaCount();
            qC.setQueriedName(NOTIFICATION_UUID);
            qC.setQueriedValue(id);
        }
    }

    /**
     * Each string is converted to an ObjectId before any filter is set, so a string that is not a
     * valid hex ObjectId throws IllegalArgumentException and nothing is added. One id becomes an
     * equality on _id and several an $in.
     */
    private void addCriteriaForID(NotificationSearchCriteria sC, Document q) {
        List<String> idList = sC.getIdList();
        List<ObjectId> ids = new ArrayList<ObjectId>();
        int n = (idList == null) ? 0 : idList.size();
        if (n > 0) {
            for (String id : idList)
                ids.add(new ObjectId(id));
            if (n > 1)
                q.put("_id", new Document("$in", ids));
            else
                q.put("_id", ids.get(0));
            logDebug(logger, messageResource, LogMessages.MONGO_QUERY_BUILDER_NOTIFICATION_ID.name(),
                    new Object[] { idList.toString() }, locale, sC.getLogLevel());
        }
    }

    /**
     * Builds a range on notificationTime from two optional bounds, both inclusive and compared as
     * epoch milliseconds. For example, later-than t1 and earlier-than t2 give {$gte: t1.getTime(),
     * $lte: t2.getTime()}; a single bound gives a one-sided range, and no bound adds nothing.
     */
    private void addCriteriaForNotificationTime(NotificationSearchCriteria sC, Document q) {
        Date notificationTimeGreaterThan = sC.getNotificationLaterThan(); // $gte argument
        Date notificationTimeLessThan = sC.getNotificationEarlierThan(); // $lte argument

        if ((notificationTimeGreaterThan != null) && (notificationTimeLessThan != null)) {
            q.put(NOTIFICATION_TIME,
                    new Document("$gte", notificationTimeGreaterThan.getTime()).append("$lte", notificationTimeLessThan.getTime()));
            logDebug(logger, messageResource, LogMessages.MONGO_QUERY_BUILDER_DATE_NOTIFICATION_GTE_LTE.name(),
                    new Object[] { notificationTimeGreaterThan, notificationTimeLessThan }, locale, sC.getLogLevel());
        } else if (notificationTimeGreaterThan != null) {
            q.put(NOTIFICATION_TIME, new Document("$gte", notificationTimeGreaterThan.getTime()));
            logDebug(logger, messageResource, LogMessages.MONGO_QUERY_BUILDER_DATE_NOTIFICATION_GTE.name(),
                    new Object[] { notificationTimeGreaterThan }, locale, sC.getLogLevel());
        } else if (notificationTimeLessThan != null) {
            q.put(NOTIFICATION_TIME, new Document("$lte", notificationTimeLessThan.getTime()));
            logDebug(logger, messageResource, LogMessages.MONGO_QUERY_BUILDER_DATE_NOTIFICATION_LTE.name(),
                    new Object[] { notificationTimeLessThan }, locale, sC.getLogLevel());
        }
    }

    /**
     * Same bound logic as addCriteriaForNotificationTime, applied to the first field, which create
     * sets from the initial notification time.
     */
    private void addCriteriaForFirstNotificationTime(NotificationSearchCriteria sC, Document q) {
        Date notificationTimeGreaterThan = sC.getNotificationFirstLaterThan(); // $gte argument
        Date notificationTimeLessThan = sC.getNotificationFirstEarlierThan(); // $lte argument

        if ((notificationTimeGreaterThan != null) && (notificationTimeLessThan != null)) {
            q.put(NOTIFICATION_FIRST,
                    new Document("$gte", notificationTimeGreaterThan.getTime()).append("$lte", notificationTimeLessThan.getTime()));
            logDebug(logger, messageResource, LogMessages.MONGO_QUERY_BUILDER_DATE_NOTIFICATION_FIRST_GTE_LTE.name(),
                    new Object[] { notificationTimeGreaterThan, notificationTimeLessThan }, locale, sC.getLogLevel());
        } else if (notificationTimeGreaterThan != null) {
            q.put(NOTIFICATION_FIRST, new Document("$gte", notificationTimeGreaterThan.getTime()));
            logDebug(logger, messageResource, LogMessages.MONGO_QUERY_BUILDER_DATE_NOTIFICATION_FIRST_GTE.name(),
                    new Object[] { notificationTimeGreaterThan }, locale, sC.getLogLevel());
        } else if (notificationTimeLessThan != null) {
            q.put(NOTIFICATION_FIRST, new Document("$lte", notificationTimeLessThan.getTime()));
            logDebug(logger, messageResource, LogMessages.MONGO_QUERY_BUILDER_DATE_NOTIFICATION_FIRST_LTE.name(),
                    new Object[] { notificationTimeLessThan }, locale, sC.getLogLevel());
        }
    }

    /**
     * Same bound logic again, on the last field, which create sets and each repeat through
     * updateNotificationInfo moves forward.
     */
    private void addCriteriaForLastNotificationTime(NotificationSearchCriteria sC, Document q) {
        Date notificationTimeGreaterThan = sC.getNotificationLastLaterThan(); // $gte argument
        Date notificationTimeLessThan = sC.getNotificationLastEarlierThan(); // $lte argument

        if ((notificationTimeGreaterThan != null) && (notificationTimeLessThan != null)) {
            q.put(NOTIFICATION_LAST,
                    new Document("$gte", notificationTimeGreaterThan.getTime()).append("$lte", notificationTimeLessThan.getTime()));
            logDebug(logger, messageResource, LogMessages.MONGO_QUERY_BUILDER_DATE_NOTIFICATION_LAST_GTE_LTE.name(),
                    new Object[] { notificationTimeGreaterThan, notificationTimeLessThan }, locale, sC.getLogLevel());
        } else if (notificationTimeGreaterThan != null) {
            q.put(NOTIFICATION_LAST, new Document("$gte", notificationTimeGreaterThan.getTime()));
            logDebug(logger, messageResource, LogMessages.MONGO_QUERY_BUILDER_DATE_NOTIFICATION_LAST_GTE.name(),
                    new Object[] { notificationTimeGreaterThan }, locale, sC.getLogLevel());
        } else if (notificationTimeLessThan != null) {
            q.put(NOTIFICATION_LAST, new Document("$lte", notificationTimeLessThan.getTime()));
            logDebug(logger, messageResource, LogMessages.MONGO_QUERY_BUILDER_DATE_NOTIFICATION_LAST_LTE.name(),
                    new Object[] { notificationTimeLessThan }, locale, sC.getLogLevel());
        }
    }

    /**
     * Matches one name by equality or several with $in, and also records name and the first list
     * value in qC.
     */
    private void addCriteriaForNotificationName(NotificationSearchCriteria sC, Document q, QueryCriteria qC) {
        List<String> cList = sC.getNames();
        int n = (cList == null) ? 0 : cList.size();
        if (n > 0) {
            if (n > 1)
                q.put(NOTIFICATION_NAME, new Document("$in", cList));
            else
                q.put(NOTIFICATION_NAME, cList.get(0));
            logDebug(logger, messageResource, LogMessages.MONGO_QUERY_BUILDER_NOTIFICATION_NAME.name(),
                    new Object[] { cList.toString() }, locale, sC.getLogLevel());
            qC.incCriteriaCount();
            qC.setQueriedName(NOTIFICATION_NAME);
            qC.setQueriedValue(cList.get(0));
        }
    }

    /**
     * Same shape as the name filter, applied to category.
     */
    private void addCriteriaForNotificationCategory(NotificationSearchCriteria sC, Document q, QueryCriteria qC) {
        List<String> cList = sC.getCategories();
        int n = (cList == null) ? 0 : cList.size();
        if (n > 0) {
            if (n > 1)
                q.put(NOTIFICATION_CATEGORY, new Document("$in", cList));
            else
                q.put(NOTIFICATION_CATEGORY, cList.get(0));
            logDebug(logger, messageResource, LogMessages.MONGO_QUERY_BUILDER_NOTIFICATION_CATEGORY.name(),
                    new Object[] { cList.toString() }, locale, sC.getLogLevel());
            qC.incCriteriaCount();
            qC.setQueriedName(NOTIFICATION_CATEGORY);
            qC.setQueriedValue(cList.get(0));
        }
    }

    /**
     * Same shape, applied to the type field.
     */
    private void addCriteriaForNotificationType(NotificationSearchCriteria sC, Document q, QueryCriteria qC) {
        List<String> tList = sC.getTypes();
        int n = (tList == null) ? 0 : tList.size();
        if (n > 0) {
            if (n > 1)
                q.put(NOTIFICATION_TYPE, new Document("$in", tList));
            else
                q.put(NOTIFICATION_TYPE, tList.get(0));
            logDebug(logger, messageResource, LogMessages.MONGO_QUERY_BUILDER_NOTIFICATION_TYPE.name(),
                    new Object[] { tList.toString() }, locale, sC.getLogLevel());
            qC.incCriteriaCount();
            qC.setQueriedName(NOTIFICATION_TYPE);
            qC.setQueriedValue(tList.get(0));
        }
    }

    /**
     * Filters on subType; the alert methods set this list to the ALERT subtype so that they see
     * only alerts.
     */
    private void addCriteriaForNotificationSubType(NotificationSearchCriteria sC, Document q, QueryCriteria qC) {
        List<String> tList = sC.getSubTypes();
        int n = (tList == null) ? 0 : tList.size();
        if (n > 0) {
            if (n > 1)
                q.put(NOTIFICATION_SUBTYPE, new Document("$in", tList));
            else
                q.put(NOTIFICATION_SUBTYPE, tList.get(0));
            logDebug(logger, messageResource, LogMessages.MONGO_QUERY_BUILDER_NOTIFICATION_TYPE.name(),
                    new Object[] { tList.toString() }, locale, sC.getLogLevel());
            qC.incCriteriaCount();
            qC.setQueriedName(NOTIFICATION_TYPE);
            qC.setQueriedValue(tList.get(0));
        }
    }

    /**
     * Same shape, applied to dataSource.
     */
    private void addCriteriaForNotificationDataSource(NotificationSearchCriteria sC, Document q, QueryCriteria qC) {
        List<String> cList = sC.getSources();
        int n = (cList == null) ? 0 : cList.size();
        if (n > 0) {
            if (n > 1)
                q.put(NOTIFICATION_DATASOURCE, new Document("$in", cList));
            else
                q.put(NOTIFICATION_DATASOURCE, cList.get(0));
            logDebug(logger, messageResource, LogMessages.MONGO_QUERY_BUILDER_NOTIFICATION_DATASOURCE.name(),
                    new Object[] { cList.toString() }, locale, sC.getLogLevel());
            qC.incCriteriaCount();
            qC.setQueriedName(NOTIFICATION_DATASOURCE);
            qC.setQueriedValue(cList.get(0));
        }
    }

    /**
     * The include list gives an equality or $in on jobId. The exclude list then reuses the same
     * key, so when both are given only the exclusion applies.
     */
    private void addCriteriaForNotificationJob(NotificationSearchCriteria sC, Document q) {
        // "include" values
        List<String> jobList = sC.getJobs();
        int n = (jobList == null) ? 0 : jobList.size();
        if (n > 0) {
            if (n > 1)
                q.put(NOTIFICATION_JOBID, new Document("$in", jobList));
            else
                q.put(NOTIFICATION_JOBID, jobList.get(0));
            logger.debug(messageResource.getMessage(LogMessages.MONGO_QUERY_BUILDER_NOTIFICATION_JOBID.name(),
                    new Object[] { jobList.toString() }, locale));
        }
        // "exclude" values
        List<String> excludeJobList = sC.getExcludeJobs();
        n = (excludeJobList == null) ? 0 : excludeJobList.size();
        if (n > 0) {
            if (n > 1)
                q.put(NOTIFICATION_JOBID, new Document("$nin", excludeJobList));
            else
                q.put(NOTIFICATION_JOBID, new Document("$ne", excludeJobList.get(0)));
            logger.debug(messageResource.getMessage(LogMessages.MONGO_QUERY_BUILDER_NOTIFICATION_JOBID_EXCLUSION.name(),
                    new Object[] { excludeJobList.toString() }, locale));
        }
    }

    /**
     * Same include-then-exclude logic as the job filter, applied to policyId with Long values.
     */
    private void addCriteriaForNotificationPolicy(NotificationSearchCriteria sC, Document q) {
        // "include" values
        List<Long> policyList = sC.getPolicies();
        int n = (policyList == null) ? 0 : policyList.size();
        if (n > 0) {
            if (n > 1)
                q.put(NOTIFICATION_POLICYID, new Document("$in", policyList));
            else
                q.put(NOTIFICATION_POLICYID, policyList.get(0));
            logger.debug(messageResource.getMessage(LogMessages.MONGO_QUERY_BUILDER_NOTIFICATION_POLICYID.name(),
                    new Object[] { policyList.toString() }, locale));
        }
        // "exclude" values
        List<Long> excludePolicyList = sC.getExcludePolicies();
        int ex = (excludePolicyList == null) ? 0 : excludePolicyList.size();
        if (ex > 0) {
            if (ex > 1)
                q.put(NOTIFICATION_POLICYID, new Document("$nin", excludePolicyList));
            else
                q.put(NOTIFICATION_POLICYID, new Document("$ne", excludePolicyList.get(0)));
            logger.debug(messageResource.getMessage(LogMessages.MONGO_QUERY_BUILDER_NOTIFICATION_POLICYID_EXCLUSION.name(),
                    new Object[] { excludePolicyList.toString() }, locale));
        }
    }

    /**
     * Same include-then-exclude logic, on storageId; an exclude list overrides an include list.
     */
    private void addCriteriaForNotificationStorage(NotificationSearchCriteria sC, Document q) {
        // "include" values
        List<String> storageList = sC.getStorages();
        int n = (storageList == null) ? 0 : storageList.size();
        if (n > 0) {
            if (n > 1)
                q.put(NOTIFICATION_STORAGEID, new Document("$in", storageList));
            else
                q.put(NOTIFICATION_STORAGEID, storageList.get(0));
            logger.debug(messageResource.getMessage(LogMessages.MONGO_QUERY_BUILDER_NOTIFICATION_STORAGEID.name(),
                    new Object[] { storageList.toString() }, locale));
        }
        // "exclude" values
        List<String> excludeStorageList = sC.getExcludeStorages();
        n = (excludeStorageList == null) ? 0 : excludeStorageList.size();
        if (n > 0) {
            if (n > 1)
                q.put(NOTIFICATION_STORAGEID, new Document("$nin", excludeStorageList));
            else
                q.put(NOTIFICATION_STORAGEID, new Document("$ne", excludeStorageList.get(0)));
            logger.debug(messageResource.getMessage(LogMessages.MONGO_QUERY_BUILDER_NOTIFICATION_STORAGEID_EXCLUSION.name(),
                    new Object[] { excludeStorageList.toString() }, locale));
        }
    }

    /**
     * Same include-then-exclude logic, on serverId; an exclude list overrides an include list.
     */
    private void addCriteriaForNotificationServer(NotificationSearchCriteria sC, Document q) {
        // "include" values
        List<String> serverList = sC.getServers();
        int n = (serverList == null) ? 0 : serverList.size();
        if (n > 0) {
            if (n > 1)
                q.put(NOTIFICATION_SERVERID, new Document("$in", serverList));
            else
                q.put(NOTIFICATION_SERVERID, serverList.get(0));
            logger.debug(messageResource.getMessage(LogMessages.MONGO_QUERY_BUILDER_NOTIFICATION_SERVERID.name(),
                    new Object[] { serverList.toString() }, locale));
        }
        // "exclude" values
        List<String> excludeServerList = sC.getExcludeServers();
        n = (excludeServerList == null) ? 0 : excludeServerList.size();
        if (n > 0) {
            if (n > 1)
                q.put(NOTIFICATION_SERVERID, new Document("$nin", excludeServerList));
            else
                q.put(NOTIFICATION_SERVERID, new Document("$ne", excludeServerList.get(0)));
            logger.debug(messageResource.getMessage(LogMessages.MONGO_QUERY_BUILDER_NOTIFICATION_SERVERID_EXCLUSION.name(),
                    new Object[] { excludeServerList.toString() }, locale));
        }
    }

    /**
     * Native method to build multi-value sort specification
     *
     * @param sC - SearchCriteria
     *
     * @return Mongo native sort specification
     */
    private Document nativeSortBuilder(NotificationSearchCriteria sC) {

        // Fields are put in list order, and Document keeps insertion order, so the first
        // SortCriteria is the primary key. A repeated field name keeps its first position but
        // takes the last direction given.
        Document s = new Document();
        List<SortCriteria> scList = sC.getSortCriteria();
        SortCriteria criteria = null;
        int n = (scList == null) ? 0 : scList.size();
        if (n > 0) {
            for (int i = 0; i < n; i++) {
                criteria = scList.get(i);
                String fieldName = criteria.getFieldName();
                s.put(fieldName, criteria.isSortAscending() ? 1 : -1);
            }
        } else { // By default will ALWAYS sort with {notificationTime:1} asc
            s.put(NOTIFICATION_TIME, 1); // oldest items at top of page
            // entityId gives a set order among notifications that share the same time.
            s.put(NOTIFICATION_ID, 1);
        }
        return s;
    }

    /**
     * Spring Data path that works with a Query object rather than a native Document. Any driver or
     * mapping error is rethrown as XSBDAOException tagged with this DTO type.
     */
    protected List<NotificationDTO> executeQuery(Query query) {
        logDebug(logger, messageResource, LogMessages.MONGO_EXECUTE_QUERY.name(), new Object[] { myDTO.name() }, locale);
        try {
            return mongoOps.find(query, NotificationDTO.class, myDTO.name());
        } catch (Exception e) {
            XSBDAOException x = new XSBDAOException(e.toString(), e);
            x.setType(myDTO);
            throw x;
        }
    }

    /**
     * Execute a specific UNIT Q using the NATIVE Java Driver
     *
     * @param query
     * @param orderBy
     *
     * @return list of query hits from entity instance
     */
    protected List<NotificationDTO> executeNativeQuery(Document query, Bson orderBy, int start, int max) {
        // Counts and paging are worked out before the cursor opens and are then copied onto every
        // returned DTO.
        logDebug(logger, messageResource, LogMessages.MONGO_EXECUTE_QUERY.name(), new Object[] { myDTO.name() }, locale);
        // A negative start is treated as 0. A positive max gives a 1-based page number by integer
        // division: start 45 with max 20 gives 45/20+1 = 3. A max of 0 or less leaves page null
        // and applies no limit.
        int sk = 0;
        if (start > 0)
            sk = start;
        Integer page = null;
        if (max > 0)
            page = start / max + 1;
        // total counts every match of the caller's filter, before the unacknowledged narrowing.
        Long total = nativeCount(query);
        query.put("acknowledged", new Document("$ne", true)); // remove acknowledged notifications
        // The put above also changes the caller's Document and replaces any acknowledged filter it
        // held. unacknowledged counts the matches after that change, and the cursor below uses the
        // same narrowed filter.
        Long unacknowledged = nativeCount(query);
        MongoCursor<Document> cursor = null;
        try {
            MongoCollection<Document> collection = mongoOps.getCollection(myDTO.name());
            // Sorting is applied only when orderBy is given; deleteNotifications and the first
            // pass of updateNotifications pass null.
            if (orderBy != null) {
                if (max > 0)
                    cursor = collection.find(query).sort(orderBy).skip(sk).limit(max).cursor();
                else
                    cursor = collection.find(query).sort(orderBy).skip(sk).cursor();
            } else {
                if (max > 0)
                    cursor = collection.find(query).skip(sk).limit(max).cursor();
                else
                    cursor = collection.find(query).skip(sk).cursor();
            }
            List<NotificationDTO> xList = new ArrayList<NotificationDTO>();
            while (cursor.hasNext()) {
                // Each hit is read again by _id through read(Object), so the DTO is built by the
                // base-class mapping at the cost of one extra lookup per document.
                NotificationDTO dto = read(cursor.next().get("_id"));
                dto.setTotal(total);
                dto.setUnacknowledged(unacknowledged);
                dto.setPage(page);
                xList.add(dto);
            }
            return xList;
        } catch (Exception e) {
            // Any failure, including one while reading a hit, is rethrown as XSBDAOException
            // tagged with this DTO type.
            XSBDAOException x = new XSBDAOException(e.toString(), e);
            x.setType(myDTO);
            throw x;
        } finally {
            // The cursor is closed on both the normal and the exception path.
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public List<String> getColumnNames() {
        return super.getColumnNames(myDTO.name());
    }

    /**
     * Folds a repeat occurrence into an existing notification. It increments count by one, copies
     * each non-null field of dto, sets acknowledged back to false, and sets notificationTime and
     * last to dto's time, leaving first as stored. id must be a String holding a hex ObjectId,
     * because it is cast and then converted.
     */
    private void updateNotificationInfo(Object id, NotificationDTO dto) {

        Query q = Query.query(Criteria.where(NOTIFICATION_UUID).is(new ObjectId((String) id)));
        Update u = new Update().inc(NOTIFICATION_COUNT, 1);

        if (dto.getMessage() != null)
            u.set(NOTIFICATION_MESSAGE, dto.getMessage());
        if (dto.getMessageParams() != null)
            u.set(NOTIFICATION_MESSAGEPARAMS, dto.getMessageParams());
        if (dto.getMessageLangType() != null)
            u.set(NOTIFICATION_MESSAGELANGTYPE, dto.getMessageLangType());
        if (dto.getThreshold() != null)
            u.set(NOTIFICATION_THRESHOLD, dto.getThreshold());
        if (dto.getThresholdWarning() != null)
            u.set(NOTIFICATION_THRESHOLD_WARNING, dto.getThresholdWarning());
        if (dto.getThresholdError() != null)
            u.set(NOTIFICATION_THRESHOLD_ERROR, dto.getThresholdError());
        if (dto.getLevel() != null)
            u.set(NOTIFICATION_LEVEL, dto.getLevel());
        if (dto.getStatus() != null)
            u.set(NOTIFICATION_STATUS, dto.getStatus());
        if (dto.getJobId() != null)
            u.set(NOTIFICATION_JOBID, dto.getJobId());
        if (dto.getPolicyId() != null)
            u.set(NOTIFICATION_POLICYID, dto.getPolicyId());
        if (dto.getJobsessionId() != null)
            u.set(NOTIFICATION_JOBSESSIONID, dto.getJobsessionId());
        if (dto.getStorageId() != null)
            u.set(NOTIFICATION_STORAGEID, dto.getStorageId());
        if (dto.getServerId() != null)
            u.set(NOTIFICATION_SERVERID, dto.getServerId());
        if (dto.isExpired() != null)
            u.set(NOTIFICATION_EXPIRED, dto.isExpired());

        // Fills in the current time when dto has none, which also writes it back into the caller's
        // DTO.
        if (dto.getNotificationTime() == null)
            dto.setNotificationTime(new Date());

        u.set(NOTIFICATION_ACKNOWLEDGED, false); // a new notification must reset the acknowledged flag
        u.set(NOTIFICATION_TIME, dto.getNotificationTime().getTime());
        u.set(NOTIFICATION_LAST, dto.getNotificationTime().getTime());

        if (dto.getRequests() != null)
            u.set(NOTIFICATION_REQUESTS, dto.getRequests());

        if (dto.getNotificationTime() == null)
            dto.setNotificationTime(new Date());

        Date now = new Date();
        // Expiry counts from now, not from the notification time. 1000*60*60*24 = 86,400,000 ms
        // per day is computed in int and widened when multiplied by the Long day count, so 180
        // days gives 15,552,000,000 ms.
        long expiresAt = now.getTime() + 1000 * 60 * 60 * 24 * EXPIREDAYS;

        // A positive retention is stored and replaces the default expiry. A null, zero or negative
        // one keeps the 180-day expiry and leaves the stored retention unchanged.
        if (dto.getRetention() != null && dto.getRetention() > 0) {
            u.set(NOTIFICATION_RETENTION, dto.getRetention());
            expiresAt = now.getTime() + 1000 * 60 * 60 * 24 * dto.getRetention();
        }
        u.set(NOTIFICATION_EXPIRESAT, new Date(expiresAt));

        // Applies the update to the first document that matches the _id.
        updateFirstDocumentByQuery(q, u);

    }

    /**
     * Looks for an earlier notification with the same category, type, subType, name and data
     * source; a null field in dto leaves its list empty, so that field adds no filter. Sorting
     * entityId descending with a page size of 1 returns at most the newest match, and
     * executeNativeQuery's acknowledged filter limits the result to unacknowledged documents.
     */
    private List<NotificationDTO> checkNotificationExist(NotificationDTO dto) {

        NotificationSearchCriteria sC = new NotificationSearchCriteria();

        List<String> cList = new ArrayList<String>();
        List<String> tList = new ArrayList<String>();
        List<String> stList = new ArrayList<String>();
        List<String> nList = new ArrayList<String>();
        List<String> dList = new ArrayList<String>();
        List<SortCriteria> sList = new ArrayList<SortCriteria>();

        if (dto.getCategory() != null)
            cList.add(dto.getCategory());
        if (dto.getType() != null)
            tList.add(dto.getType());
        if (dto.getSubType() != null)
            stList.add(dto.getSubType());
        if (dto.getName() != null)
            nList.add(dto.getName());
        if (dto.getDataSource() != null)
            dList.add(dto.getDataSource());

        SortCriteria o = new SortCriteria(NOTIFICATION_ID, SortCriteria.SortOrderType.DESCENDING);
        sList.add(o);

        sC.setSortCriteria(sList);
        sC.setCategories(cList);
        sC.setTypes(tList);
        sC.setSubTypes(stList);
        sC.setNames(nList);
        sC.setSources(dList);
        sC.setStartIndex(0);
        sC.setRequestCount(1);

        // A fresh QueryCriteria is passed because nativeQueryBuilder requires one; its contents
        // are not read afterwards.
        return this.executeNativeQuery(nativeQueryBuilder(sC, new QueryCriteria()), nativeSortBuilder(sC), 0, 1);

    }

    /**
     * Does nothing unless the message is set and the preference is on. In that case it starts the
     * external logger command with one text argument built from type, data source and message.
     * Runtime.exec does not wait for the process, and a failure to start it is printed to standard
     * error and otherwise ignored.
     */
    public void writeAlertToSyslogMessages(NotificationDTO dto) {
        if (dto.getMessage() != null && getAlertInSystemLogMessages()) {
            String text;
            try {
                text = MessageFormat.format("{0} [SPPAlert] {1} {2}", new Object[] { dto.getType(), dto.getDataSource(), dto.getMessage() });

                // the alert text is one argument after "--", so it is never read as logger options
                Runtime.getRuntime().exec(new String[] { "logger", "--id", "--", text });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Deduplication runs only when checkUnique is true and the DTO also reports isUnique. The
     * duplicate path returns the existing entity id. The insert path assigns an id, times, expiry
     * and count, stores the document, and then writes to both logs.
     */
    public Long create(NotificationDTO domainObj, boolean checkUnique) {

        // Missing or zero retention becomes 180 days before either path uses it.
        if (domainObj.getRetention() == null || domainObj.getRetention() == 0)
            domainObj.setRetention(EXPIREDAYS);

        // check to see if this event is unique
        // if "unique" key exists and is true
        // 1 - if there is already an unack notification
        // 2 - update this notification (increment count)
        // 3 - Otherwise create a new Notification

        if (checkUnique && domainObj.isUnique()) {
            List<NotificationDTO> nList = checkNotificationExist(domainObj);

            if (nList.size() > 0) {
                NotificationDTO n = nList.get(0);
                updateNotificationInfo(n.getUUID(), domainObj);
                // Returns the existing entity id. Nothing is inserted and no log output is written
                // for a repeat.
                return n.getId();
            }
        }

        // generate entity id
        Long kID = domainObj.getId();
        // A caller-supplied id is kept; otherwise the id comes from getNextId and is written back
        // into the DTO.
        if (kID == null) {
            kID = getNextId();
            domainObj.setId(kID);
        }

        if (domainObj.getNotificationTime() == null)
            domainObj.setNotificationTime(new Date());

        // first and last start out equal, as the epoch milliseconds of the notification time;
        // later repeats move only last.
        domainObj.setFirst(domainObj.getNotificationTime().getTime());
        domainObj.setLast(domainObj.getFirst());

        // make a copy of the original message and params
        if (domainObj.getMessage() != null)
            domainObj.setInitialMessage(new String(domainObj.getMessage()));

        // The params are copied into a new list, so later additions to or removals from the DTO's
        // list leave the initial copy's entries unchanged.
        if (domainObj.getMessageParams() != null)
            domainObj.setInitMessageParams(new ArrayList<Object>(domainObj.getMessageParams()));

        Date now = new Date();
        // Same expiry rule as updateNotificationInfo, using the retention normalized above. For
        // example, 30 days gives now + 2,592,000,000 ms.
        long expiresAt = now.getTime() + 1000 * 60 * 60 * 24 * EXPIREDAYS;

        if (domainObj.getRetention() != null && domainObj.getRetention() > 0) {
            expiresAt = now.getTime() + 1000 * 60 * 60 * 24 * domainObj.getRetention();
        }

        domainObj.setExpiresAt(new Date(expiresAt));
        // A new notification starts at one occurrence; updateNotificationInfo counts up from here.
        domainObj.setCount(1L);

        // Logging comes after the insert, so if createWithLongId throws, neither log is written.
        Long id = createWithLongId(domainObj);

        writeAlertToSyslogMessages(domainObj);
        writeAlertToLogs(domainObj);
        return id;
    }

    /**
     * The level comes from the DTO's type: ERROR logs at error, WARN at warn, and any other or
     * null type at info. A null message logs nothing.
     */
    private void writeAlertToLogs(NotificationDTO domainObj) {
        String message = domainObj.getMessage();
        if (message != null) {
            if (hasLevel(domainObj, XSBMessageType.ERROR)) {
                sppAlertLogger.error(message);
            } else if (hasLevel(domainObj, XSBMessageType.WARN)) {
                sppAlertLogger.warn(message);
            } else {
                sppAlertLogger.info(message);
            }
        }
    }

    /**
     * A null type matches no level. It is compared with the enum constant's name, so the match
     * is case-sensitive.
     */
    private static boolean hasLevel(NotificationDTO domainObj, XSBMessageType level) {
        return level.name().equals(domainObj.getType());
    }

    /**
     * Alert overload that always checks uniqueness.
     */
    public Long create(AlertDTO domainObj) {
        return create(domainObj, true);
    }

    /**
     * Looks up by MongoDB _id; executeNativeQuery uses it to rebuild each hit.
     */
    @Override
    public NotificationDTO read(Object id) {
        return super.readByDocumentId(id, NOTIFICATION_UUID);
    }

    /**
     * This Long overload looks up by the numeric entityId instead.
     */
    public NotificationDTO read(Long id) {
        return super.readByDocumentId(id, NOTIFICATION_ID);
    }

    public NotificationDTO getNotification(String id) {
        return super.readByDocumentId(id, NOTIFICATION_UUID);
    }

    /**
     * Chooses the field from the runtime type: a Long means entityId, and any other value means
     * _id.
     */
    public NotificationDTO getNotification(Object id) {
        if (id instanceof Long)
            return super.readByDocumentId(id, NOTIFICATION_ID);
        else {
            return super.readByDocumentId(id, NOTIFICATION_UUID);
        }
    }

    @Override
    public NotificationDTO readByName(String name) {
        return super.readByDocumentName(name);
    }

    /**
     * Deletes by _id, so the caller passes the ObjectId form and not the Long entity id.
     */
    public void delete(Object id) {
        super.deleteByDocumentId(id, NOTIFICATION_UUID);
    }

    public void deleteByName(String name) {
        super.deleteByDocumentName(name);
    }

    public List<NotificationDTO> listAll() {
        return super.listAllDocuments();
    }

    /**
     * Counts with the caller's filter as built, without the unacknowledged narrowing that
     * executeNativeQuery adds, so the result can be larger than the number of rows the search
     * methods return.
     */
    public long getSearchResultsCount(NotificationSearchCriteria searchCriteria) {

        Document q = nativeQueryBuilder(searchCriteria, new QueryCriteria());

        long resultCount = nativeCount(q);

        logDebug(logger, messageResource, LogMessages.MONGO_QUERY_MATCHED_COUNT.name(), new Object[] { resultCount },
                locale, searchCriteria.getLogLevel());
        return resultCount;
    }


    /**
     * Counts every document in the collection, with no filter on expired or acknowledged.
     */
    public long getNotificationCount() {
        MongoCollection<Document> collection = mongoOps.getCollection(myDTO.name());
        long count = collection.countDocuments();
        logDebug(logger, messageResource, LogMessages.MONGO_QUERY_TOTAL_COUNT.name(), new Object[] { count }, locale);
        return count;
    }

    /**
     * Matches expired equal to false exactly, so documents without an expired field are not
     * counted, unlike the $ne true used in searches. The type, subtype and source counts below
     * follow the same rule.
     */
    public long getNotificationCategoryCount(String category) {
        Query q = Query.query(Criteria.where(NOTIFICATION_CATEGORY).is(category).and(NOTIFICATION_EXPIRED).is(false));
        long count = super.count(q);
        logDebug(logger, messageResource, LogMessages.MONGO_QUERY_TOTAL_CATEGORY_COUNT.name(), new Object[] { count, category },
                locale);
        return count;
    }

    public long getNotificationTypeCount(String type) {
        Query q = Query.query(Criteria.where(NOTIFICATION_TYPE).is(type).and(NOTIFICATION_EXPIRED).is(false));
        long count = super.count(q);
        logDebug(logger, messageResource, LogMessages.MONGO_QUERY_TOTAL_TYPE_COUNT.name(), new Object[] { count, type }, locale);
        return count;
    }

    public long getNotificationSubTypeCount(String subType) {
        Query q = Query.query(Criteria.where(NOTIFICATION_SUBTYPE).is(subType).and(NOTIFICATION_EXPIRED).is(false));
        long count = super.count(q);
        logDebug(logger, messageResource, LogMessages.MONGO_QUERY_TOTAL_SUBTYPE_COUNT.name(), new Object[] { count, subType },
                locale);
        return count;
    }

    public long getNotificationSourceCount(String source) {
        Query q = Query.query(Criteria.where(NOTIFICATION_DATASOURCE).is(source).and(NOTIFICATION_EXPIRED).is(false));
        long count = super.count(q);
        logDebug(logger, messageResource, LogMessages.MONGO_QUERY_TOTAL_DATASOURCE_COUNT.name(), new Object[] { count, source },
                locale);
        return count;
    }

    /**
     * Deletes only the page that executeNativeQuery returns. The start index and request count
     * bound the batch, and acknowledged notifications are never selected. A failed delete is
     * skipped and not counted.
     */
    public long deleteNotifications(NotificationSearchCriteria sC) {

        long deletedCount = 0L;

        logDebug(logger, messageResource, LogMessages.MONGO_EXECUTE_DELETE.name(), new Object[] { myDTO.name() }, locale,
                sC.getLogLevel());

        Document q = nativeQueryBuilder(sC, new QueryCriteria());
        List<NotificationDTO> dtos = executeNativeQuery(q, null, sC.getStartIndex(), sC.getRequestCount());
        for (NotificationDTO dto : dtos) {
            try {
                this.deleteByDocumentId(dto.getNotificationUUID(), NOTIFICATION_UUID);
                deletedCount++;
            } catch (Exception e) {
                // ignored
            }
        }
        logDebug(logger, messageResource, LogMessages.MONGO_DELETE_COUNT.name(), new Object[] { deletedCount }, locale,
                sC.getLogLevel());
        return deletedCount;
    }

    @Override
    public void update(NotificationDTO domainObj) {
        this.updateWithAutoInsert(domainObj);
    }

    /**
     * Turns each entry of the DTO's update map into a $set on the field name its enum key
     * supplies.
     */
    private Update getUpdateSpec(NotificationDTO update) {
        Update u = new Update();
        Iterator<Map.Entry<NotificationDTO.NotificationUpdatableField, Object>> iter = update.getUpdates().entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<NotificationDTO.NotificationUpdatableField, Object> me = iter.next();
            u.set(me.getKey().getFieldName(), me.getValue());
        }
        return u;
    }

    /**
     * Rejects a null update, or one with no entries, before touching the database. A Long id
     * updates by entityId; any other value is turned into an ObjectId from its toString, so it
     * must be a valid hex id. The document is then read again by the same field and returned.
     */
    public NotificationDTO updateNotificationX(Object notificationId, NotificationDTO update) {

        int c = (update == null) ? 0 : update.getUpdates().size();
        if (c < MINIMUM_UPDATE_CRITERIA) {
            throw new XSBDAOException(messageResource.getMessage(LogMessages.MONGO_UPDATE_MIN_FIELD.name(),
                    new Object[] { c, MINIMUM_UPDATE_CRITERIA }, locale), myDTO);
        }

        Update u = getUpdateSpec(update);

        logDebug(logger, messageResource, LogMessages.MONGO_EXECUTE_UPDATE.name(), new Object[] { myDTO.name() }, locale);

        String field = NOTIFICATION_ID;
        if (notificationId instanceof Long) {
            field = NOTIFICATION_ID;
            Query q = Query.query(Criteria.where(field).is((Long) notificationId));
            this.updateDocumentByQuery(q, u);
        } else {
            field = NOTIFICATION_UUID;
            ObjectId objId = new ObjectId(notificationId.toString());
            Query q = Query.query(Criteria.where(field).is(objId));
            this.updateDocumentByQuery(q, u);
        }

        logDebug(logger, messageResource, LogMessages.MONGO_UPDATE_CRITERIA.name(),
                new Object[] { field, notificationId, update.getUpdates() }, locale);

        return super.readByDocumentId(notificationId, field);
    }

    public NotificationDTO updateNotification(Long notificationId, NotificationDTO update) {
        return updateNotificationX(notificationId, update);
    }

    public NotificationDTO updateNotification(String notificationId, NotificationDTO update) {
        return updateNotificationX(notificationId, update);
    }

    /**
     * Runs in two passes. The first fetches one unsorted page and sets each hit by _id, skipping
     * failures; the second runs the query again with sorting and returns that page.
     */
    public List<NotificationDTO> updateNotifications(NotificationSearchCriteria sC, NotificationDTO update) {

        int c = (update == null) ? 0 : update.getUpdates().size();
        if (c < MINIMUM_UPDATE_CRITERIA) {
            throw new XSBDAOException(messageResource.getMessage(LogMessages.MONGO_UPDATE_MIN_FIELD.name(),
                    new Object[] { c, MINIMUM_UPDATE_CRITERIA }, locale), myDTO);
        }

        logDebug(logger, messageResource, LogMessages.MONGO_EXECUTE_UPDATE.name(), new Object[] { myDTO.name() }, locale);

        Update u = getUpdateSpec(update);

        Document q = nativeQueryBuilder(sC, new QueryCriteria());

        // This call adds acknowledged $ne true to q, so the second query below also excludes
        // acknowledged notifications. An update that sets acknowledged to true therefore drops
        // those rows from the returned list.
        List<NotificationDTO> dtos = executeNativeQuery(q, null, sC.getStartIndex(), sC.getRequestCount());
        for (NotificationDTO dto : dtos) {
            try {
                ObjectId objId = new ObjectId(dto.getUUID());

                Query qry = Query.query(Criteria.where(NOTIFICATION_UUID).is(objId));
                this.updateDocumentByQuery(qry, u);
            } catch (Exception e) {
                // ignored
            }
        }

        Document s = nativeSortBuilder(sC);

        return executeNativeQuery(q, s, sC.getStartIndex(), sC.getRequestCount());
    }


    /**
     * Main search path: build the filter and the sort, then page with the criteria's start index
     * and request count.
     */
    public List<NotificationDTO> searchNotifications(NotificationSearchCriteria searchCriteria) {

        Document q = nativeQueryBuilder(searchCriteria, new QueryCriteria());
        Document s = nativeSortBuilder(searchCriteria);

        return executeNativeQuery(q, s, searchCriteria.getStartIndex(), searchCriteria.getRequestCount());
    }


    /**
     * Deletes by _id; the Long overload below deletes by entityId.
     */
    public void deleteNotification(String id) {
        super.deleteByDocumentId(id, NOTIFICATION_UUID);
    }


    public void deleteNotification(Long id) {
        super.deleteByDocumentId(id, NOTIFICATION_ID);
    }


    /**
     * Always checks uniqueness and returns the Long entity id as an Object.
     */
    public Object addNotification(NotificationDTO domainObj) {
        return create(domainObj, true);
    }


    /**
     * Returns each SortableField constant name in lower case, with any underscores kept.
     */
    public List<String> listNotificationSortFields() {
        List<String> xList = new ArrayList<String>();
        for (NotificationSearchCriteria.SortableField x : NotificationSearchCriteria.SortableField.values()) {
            xList.add(x.name().toLowerCase());
        }
        return xList;
    }


    /**
     * Same lower-case listing for the updatable field enum.
     */
    public List<String> listNotificationUpdateFields() {
        List<String> xList = new ArrayList<String>();
        for (NotificationDTO.NotificationUpdatableField x : NotificationDTO.NotificationUpdatableField.values()) {
            xList.add(x.name().toLowerCase());
        }
        return xList;
    }


    public List<NotificationDTO> listNotifications() {
        return super.listAllDocuments();
    }


    /**
     * Passes the raw filter, group, operation and sort strings, with the skip and record counts,
     * to the base aggregation for this collection.
     */
    public AggregationDTO aggregate(String filter, String group, String op, String sort,
            Long skipCount, Long recordCount) {
        return runAggregation(myDTO, filter, group, op, sort, skipCount, recordCount);
    }


    /**
     * Puts the message code into the MDC under CUSTOM_MESSAGE_NAME for the duration of the log
     * call. A logLevel above 0 logs at debug and 0 or below at info, so a search whose criteria
     * log level is 0 writes its query-builder messages at info.
     */
    public void logMessage(Logger logger, MessageSource mR, String code, Object[] args, Locale userLocale, Exception e,
            int logLevel) {
        MDC.put(XSBLogMarker.CUSTOM_MESSAGE_NAME.name(), code);
        String message = mR.getMessage(code, args, userLocale);
        if (e != null) {
            if (logLevel > 0)
                logger.debug(message, e);
            else
                logger.info(message, e);
        } else {
            if (logLevel > 0)
                logger.debug(message);
            else
                logger.info(message);
        }
        // Sets the MDC entry to an empty string rather than removing it, so the key stays present
        // on this thread.
        MDC.put(XSBLogMarker.CUSTOM_MESSAGE_NAME.name(), "");
    }


    public void logInfo(Logger logger, MessageSource mR, String code, Object[] args, Locale userLocale) {
        logMessage(logger, mR, code, args, userLocale, null, 0);
    }


    /**
     * Always passes level 1, so the message is always logged at debug.
     */
    public void logDebug(Logger logger, MessageSource mR, String code, Object[] args, Locale userLocale) {
        logMessage(logger, mR, code, args, userLocale, null, 1);
    }


    /**
     * The level comes from the caller, usually the search criteria's log level.
     */
    public void logDebug(Logger logger, MessageSource mR, String code, Object[] args, Locale userLocale, int logLevel) {
        logMessage(logger, mR, code, args, userLocale, null, logLevel);
    }

    /**********************************************************************
     * ALERT Functions
     **********************************************************************/


    public AlertDTO addAlert(AlertDTO alertDTO) {
        // Sets the ALERT subtype before create, then reads the document back by the returned
        // entity id and casts it to AlertDTO.
        alertDTO.setSubType(XSBSubtype.ALERT.toString());
        return (AlertDTO) this.read(this.create(alertDTO, true));
    }


    public AlertDTO addAlert(AlertDTO alertDTO, boolean checkUnique) {
        // Same as above, but the caller decides whether a matching unacknowledged alert is reused.
        alertDTO.setSubType(XSBSubtype.ALERT.toString());
        return (AlertDTO) this.read(this.create(alertDTO, checkUnique));
    }


    public AlertDTO getAlert(Long alertId) {
        return (AlertDTO) this.read(alertId);
    }


    public AlertDTO getAlert(String alertId) {
        // Looks up by _id, so alertId must be the ObjectId string.
        return (AlertDTO) super.readByDocumentId(alertId, NOTIFICATION_UUID);
    }


    public List<AlertDTO> listAlerts() {
        // A fresh criteria object with only the ALERT subtype set. Paging and the expired and
        // acknowledged handling come from the criteria's defaults and from executeNativeQuery.
        NotificationSearchCriteria sC = new NotificationSearchCriteria();
        List<String> types = new ArrayList<String>();
        types.add(XSBSubtype.ALERT.toString());
        sC.setSubTypes(types);
        List<AlertDTO> xList = new ArrayList<AlertDTO>();
        for (NotificationDTO dto : this.searchNotifications(sC)) {
            xList.add((AlertDTO) dto);
        }
        return xList;
    }


    public long getAlertSearchResultsCount(AlertSearchCriteria sC) {
        // Overwrites any subtypes in the caller's criteria with ALERT, which also changes the
        // caller's object for later use.
        List<String> types = new ArrayList<String>();
        types.add(XSBSubtype.ALERT.toString());
        sC.setSubTypes(types);
        return this.getSearchResultsCount(sC);
    }


    public List<AlertDTO> searchAlerts(AlertSearchCriteria sC) {
        // Same subtype override as the count above, then each search hit is cast to AlertDTO.
        List<String> types = new ArrayList<String>();
        types.add(XSBSubtype.ALERT.toString());
        sC.setSubTypes(types);
        List<AlertDTO> xList = new ArrayList<AlertDTO>();
        for (NotificationDTO dto : this.searchNotifications(sC)) {
            xList.add((AlertDTO) dto);
        }
        return xList;
    }


    public AlertDTO updateAlert(Long alertId, AlertDTO update) {
        return (AlertDTO) this.updateNotification(alertId, update);
    }


    public AlertDTO updateAlert(String alertId, AlertDTO update) {
        return (AlertDTO) this.updateNotification(alertId, update);
    }


    /**
     * Each result of the two-pass update is cast to AlertDTO in turn.
     */
    public List<AlertDTO> updateAlerts(AlertSearchCriteria searchCriteria, AlertDTO update) {
        List<AlertDTO> xList = new ArrayList<AlertDTO>();
        for (NotificationDTO dto : this.updateNotifications(searchCriteria, update)) {
            xList.add((AlertDTO) dto);
        }
        return xList;
    }


    public void deleteAlert(Long alertId) {
        this.deleteNotification(alertId);
    }


    public void deleteAlert(String alertId) {
        this.deleteNotification(alertId);
    }


    public long deleteAlerts(AlertSearchCriteria searchCriteria) {
        return this.deleteNotifications(searchCriteria);
    }

    /**
     * The single-argument create always checks uniqueness and returns the Long id as an Object.
     */
    @Override
    public Object create(NotificationDTO domainObj) {
        return this.create(domainObj, true);
    }

}
