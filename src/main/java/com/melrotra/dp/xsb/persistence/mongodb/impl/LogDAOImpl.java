/*
 * Reads and writes job-log and access-log records in two MongoDB collections, chosen by DTOType.
 * Query criteria become either a raw BSON Document (the native path, used when useNative is true)
 * or a Spring Data Query; matching documents are paged, sorted and mapped into LogDTO objects.
 * create routes a record to a collection by its content and stamps job logs with an expiry date
 * based on a retention in days. A shared atomic lock flag makes creates and deletes on the
 * access-log collection warn and skip instead of writing, while reads continue.
 */
package com.melrotra.dp.xsb.persistence.mongodb.impl;

import com.mongodb.client.DistinctIterable;
import com.mongodb.client.FindIterable;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.MongoCursor;
import com.melrotra.dp.xsb.commons.XSBCategory;
import com.melrotra.dp.xsb.commons.XSBLogMarker;
import com.melrotra.dp.xsb.commons.XSBMessageType;
import com.melrotra.dp.xsb.persistence.dao.LogDAO;
import com.melrotra.dp.xsb.persistence.dao.XSBDAOException;
import com.melrotra.dp.xsb.persistence.dto.DTOType;
import com.melrotra.dp.xsb.persistence.dto.JobsessionTaskDTO;
import com.melrotra.dp.xsb.persistence.dto.LogDTO;
import com.melrotra.dp.xsb.persistence.dto.LogQueryCriteria;
import com.melrotra.dp.xsb.persistence.dto.SortCriteria;
import com.melrotra.dp.xsb.persistence.mongodb.BsonMapper;
import com.melrotra.dp.xsb.persistence.mongodb.messages.LogMessages;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Pattern;

import org.bson.Document;
import org.bson.conversions.Bson;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.MDC;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.MessageSource;
import org.springframework.data.domain.Sort;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.stereotype.Repository;

@Repository
public class LogDAOImpl extends DBEntityDAOImpl<LogDTO> implements LogDAO  {
	
	/**
	 * Index key pattern passed as a hint by queryJobLogs; an index with these keys in this order
	 * must exist on the job-log collection, or MongoDB rejects the hinted find and the error is
	 * rethrown as an XSBDAOException.
	 */
	private static final Document JOB_LOG_QUERY_INDEX_NAME = 
			new Document().append("type", 1).append("jobsessionId", 1).append("level", 1)
						  .append("logClass", 1).append("logTime", 1).append("entityId", 1);
	private static final Logger logger = LoggerFactory.getLogger(LogDAOImpl.class);
	private static final String LOG_TIME = "logTime";
	private static final String LOG_ID = "entityId";
	private static final String LOG_NAME = "name";
	private static final String LOG_CLASS = "logClass";
	private static final String LOG_TYPE = "type";
	private static final String LOG_TYPE_ACCESS = "ACCESS";
	private static final String LOG_LEVEL = "level";
	private static final String LOG_OPERATION = "operation";
	private static final String LOG_DESCRIPTION = "description";
	private static final String LOG_USER = "user";
	private static final String LOG_USERID = "userId";
	private static final String MOD_NAME = "modName";
	private static final String JOB_ID = "jobId";
	private static final String TASK_ID = "jobsessionTaskId";
	private static final String THREAD_ID = "threadId";
	private static final String POLICY_ID = "policyId";
	private static final String SESSION_ID = "sessionId";
	private static final String JOBSESSION_ID = "jobsessionId";
	private static final String RESOURCE_ID = "resourceId";
	private static final String DETAIL = "detail";
	private static final String MESSAGE = "message";
	private static final String MESSAGEID = "messageId";
	private static final String MESSAGENAME = "messageName";
	private static final String MESSAGELANGTYPE = "messageLangType";
	private static final String PROPERTIES = "properties";
	private static final String CATEGORY = "category";
	private static final Long EXPIREDAYS = 180L;
	private static final String CASE_SENSITIVE = "CASE_SENSITIVE";
	private static final String CASE_INSENSITIVE = "CASE_INSENSITIVE";
	private static final String PATTERN_STAR = "*";
	
	/**
	 * Selects the raw-Document builders over the Spring Query builders in getQueryResultsCountX
	 * and executeQueryX; the two paths filter on different sets of criteria.
	 */
	private boolean useNative = true;
	/**
	 * Shared across threads without extra synchronisation; set and cleared by lockAccessLog and
	 * unlockAccessLog, and read before every access-log create or delete.
	 */
	private final AtomicBoolean isAccessLogLocked = new AtomicBoolean(false);
	
	/**
	 * Number of days a job log is kept, held as text and parsed by create with Long.valueOf, so a
	 * non-numeric value throws NumberFormatException there.
	 */
	@Autowired
	@Value("${mongodb.jobLogRetention}")
	private String jobLogRetention;
	
	@Autowired
	private MessageSource messageResource;
	
	/**
	 * Fixed locale used for every message-source lookup in this class.
	 */
	private Locale locale = Locale.US;
	
	public LogDAOImpl() {
		// do nothing
	}

	/**
	 * Maps a raw collection document field by field into a LogDTO without a second database read;
	 * the job, access and message fields are all copied, and any that the document lacks come from
	 * the getter helpers.
	 */
	public static class LogQueryMapper implements BsonMapper<LogDTO> {

		@Override
		public LogDTO mapObject(Document dbObj) {
			
			LogDTO x = new LogDTO();
			
			x.setUUID(getStringValue(dbObj, "_id"));
			x.setId(getLongValue(dbObj, LOG_ID));
			x.setType(getStringValue(dbObj, LOG_TYPE));
			x.setLogName(getStringValue(dbObj, LOG_NAME));
			x.setLogTime(getDateValue(dbObj, LOG_TIME));
			x.setModName(getStringValue(dbObj, MOD_NAME));
			x.setJobsessionId(getLongValue(dbObj, JOBSESSION_ID));
			x.setJobId(getLongValue(dbObj, JOB_ID));
			// The task id uses the non-null getter variant, unlike the other long fields.
			x.setJobsessionTaskId(getNonNullLongValue(dbObj, TASK_ID));
			x.setResourceId(getStringValue(dbObj, RESOURCE_ID));
			x.setSessionId(getStringValue(dbObj, SESSION_ID));
			x.setThreadId(getStringValue(dbObj, THREAD_ID));
			x.setPolicyId(getStringValue(dbObj, POLICY_ID));
			x.setDetail(getStringValue(dbObj, DETAIL));
			x.setMessage(getStringValue(dbObj, MESSAGE));
			
			x.setMessageId(getStringValue(dbObj, MESSAGEID));
			x.setMessageName(getStringValue(dbObj, MESSAGENAME));
			x.setMessageLangType(getStringValue(dbObj, MESSAGELANGTYPE));
			x.setProperties(getStringValue(dbObj, PROPERTIES));
			x.setCategory(getStringValue(dbObj, CATEGORY));
			x.setLogLevel(getIntValue(dbObj, LOG_LEVEL));
			x.setLogClass(getStringValue(dbObj, LOG_CLASS));
			
			// Access Log
			x.setOperation(getStringValue(dbObj, LOG_OPERATION));
			x.setDescription(getStringValue(dbObj, LOG_DESCRIPTION));
			x.setUser(getStringValue(dbObj, LOG_USER));
			x.setUserId(getLongValue(dbObj, LOG_USERID));
			
			return x;
		}
		
	}
	
	/**
	 * Switches the query path used by later count and query calls; the bean's default is true.
	 */
	public void setUseNative(boolean useNative) {
		this.useNative = useNative;
	}
	
	/**
	 * Builds a flat filter Document whose keys are ANDed by MongoDB; each helper writes its own
	 * keys, and a later put on the same key replaces the earlier value. Category, name, thread,
	 * policy and job filters exist only in the Query path, so the native path ignores them.
	 */
	private Document nativeQueryBuilder(LogQueryCriteria logC) {
		
		Document q = new Document();
		
		// Add criteria for log type
		addCriteriaForLogType(logC, q);
		
		// Add criteria for jobsession and task id
		addCriteriaForJobTask(logC, q);
		
		// Add criteria for user list and exact phrase or pattern
		addCriteriaForUser(logC, q);
		
		// Add criteria for log time
		addCriteriaForLogTime(logC, q);
		
		// Add criteria for description list and exact phrase or pattern
		addCriteriaForDescription(logC, q);
		
		// Add criteria for the resource id
		addCriteriaForResourceId(logC, q);
		
		// Add criteria for the log debug level
		addCriteriaForLogDebugLevel(logC, q);
		
		// Add criteria for the log class
		addCriteriaForLogClass(logC, q);
		
		return q;
	}
	
	/**
	 * An empty or null type list adds no filter; one type becomes an equality match on its enum
	 * name, more become $in, e.g. [JOB, ACCESS] gives {type: {$in: ["JOB", "ACCESS"]}}.
	 */
	private void addCriteriaForLogType(LogQueryCriteria logC, Document q) {
		List<String> tList = new ArrayList<String>();
		List<XSBMessageType> nList = logC.getTypes();
		int n = (nList == null) ? 0 : nList.size();
		if (n > 0) {
			if (n > 1) {
				for (int i = 0; i < n; i++) {
					tList.add(nList.get(i).name());
				}
				q.put(LOG_TYPE, new Document("$in", tList));
			}
			else {
				q.put(LOG_TYPE, nList.get(0).name());
			}
			logDebug(logger,
					messageResource,
					LogMessages.MONGO_QUERY_BUILDER_LOG_TYPE_LIST.name(),
					new Object[] {tList.toString()},
					locale, logC.getLogLevel());
		}
	}
	
	/**
	 * Filters only when the key's jobsession id is positive; the task id is added only if also
	 * positive, so key (42, 0) gives {jobsessionId: 42} and key (42, 7) adds jobsessionTaskId: 7.
	 */
	private void addCriteriaForJobTask(LogQueryCriteria logC, Document q) {
		JobsessionTaskDTO.JobsessionTaskKey jobsessionTask = logC.getJobsessionTask();
		if (jobsessionTask != null && jobsessionTask.getJobsessionId() > 0) {
			q.put(JOBSESSION_ID, jobsessionTask.getJobsessionId());
			if (jobsessionTask.getTaskId() > 0) {
				q.put(TASK_ID, jobsessionTask.getTaskId());
			}
			logDebug(logger,
					messageResource,
					LogMessages.MONGO_QUERY_BUILDER_JOBSESSION_TASK_ID.name(),
					new Object[] { jobsessionTask.toString() },
					locale, logC.getLogLevel());
		}
	}
	
	/**
	 * Applies the user-id list first, then exactly one text filter on the user name: a pattern
	 * wins over an exact phrase, which wins over the include and exclude lists.
	 */
	private void addCriteriaForUser(LogQueryCriteria logC, Document q) {
		// A single id is matched directly, several through $in on userId.
		List<Long> uidList = logC.getUserIdList();
		int n = (uidList == null) ? 0 : uidList.size();
		if (n > 0) {
			if (n > 1) {
				q.put(LOG_USERID, new Document("$in", uidList));
			}
			else {
				q.put(LOG_USERID, uidList.get(0));
			}
			logDebug(logger,
					messageResource,
					LogMessages.MONGO_QUERY_BUILDER_LOG_USERID_LIST.name(),
					new Object[] {uidList.toString()},
					locale, logC.getLogLevel());
		}
		// The case flag read below is the same one addCriteriaForDescription uses, so both text
		// filters share one sensitivity setting.
		String ph = logC.getExactPhrase();
		String p = logC.getMatchesPattern();
		boolean exclusion = logC.isExclusion();
		// The pattern compiles with CASE_INSENSITIVE unless case sensitivity is requested, in
		// which case the flags are 0; the driver encodes a java.util.regex.Pattern value as a BSON
		// regular expression.
		if (p != null) {
			int o = Pattern.CASE_INSENSITIVE;
			String caseSensitive = CASE_INSENSITIVE;
			if (logC.isCaseSensitive()) {
				o = 0;
				caseSensitive = CASE_SENSITIVE;
			}
			String pat = PATTERN_STAR;
			// An empty pattern puts no filter on the user field and is logged as "*"; a malformed
			// pattern throws PatternSyntaxException from Pattern.compile.
			if (!p.isEmpty()) {
				Pattern xP = Pattern.compile(p, o);
				pat = xP.pattern();
				q.put(LOG_USER, xP);
			}
			if (exclusion) {
				logger.debug(messageResource.getMessage(
						LogMessages.MONGO_QUERY_BUILDER_NAME_PATTERN_EXCLUSION.name(),
						new Object[] {pat, o, caseSensitive},
						locale));
			} else {
				logger.debug(messageResource.getMessage(
						LogMessages.MONGO_QUERY_BUILDER_NAME_PATTERN.name(),
						new Object[] {pat, o, caseSensitive},
						locale));
			}
		}
		else if (ph != null) {
			// With exclusion set, the phrase becomes {user: {$ne: phrase}}; otherwise it is an
			// exact equality match.
			if (exclusion) {
				q.put(LOG_USER, new Document("$ne", ph));
				logger.debug(messageResource.getMessage(
						LogMessages.MONGO_QUERY_BUILDER_NAME_EXACT_PHRASE_EXCLUSION.name(),
						new Object[] {ph},
						locale));
			} else {
				q.put(LOG_USER, ph);
				logger.debug(messageResource.getMessage(
						LogMessages.MONGO_QUERY_BUILDER_NAME_EXACT_PHRASE.name(),
						new Object[] {ph},
						locale));
			}
		}
		else {
			// Reached only when neither pattern nor phrase is set; one name is matched directly
			// and several through $in.
			List<String> userList = logC.getUserList();
			n = (userList == null) ? 0 : userList.size();
			if (n > 0) {
				if (n > 1) {
					q.put(LOG_USER, new Document("$in", userList));
				} else {
					q.put(LOG_USER, userList.get(0));
				}
				logger.debug(messageResource.getMessage(
						LogMessages.MONGO_QUERY_BUILDER_LOG_USER_LIST.name(),
						new Object[] {userList.toString()},
						locale));
			}
			// One excluded name uses $ne and several use $nin, written to the same user key.
			List<String> excludeUserList = logC.getExcludeUserList();
			n = (excludeUserList == null) ? 0 : excludeUserList.size();
			if (n > 0) {
				if (n > 1) {
					q.put(LOG_USER, new Document("$nin", excludeUserList));
				} else {
					q.put(LOG_USER, new Document("$ne", excludeUserList.get(0)));
				}
				logger.debug(messageResource.getMessage(
						LogMessages.MONGO_QUERY_BUILDER_LOG_USER_EXCLUSION.name(),
						new Object[] {excludeUserList.toString()},
						locale));
			}
		}
	}
	
	/**
	 * Mirrors the user-name logic for the description field: pattern first, then exact phrase,
	 * then the include and exclude lists.
	 */
	private void addCriteriaForDescription(LogQueryCriteria logC, Document q) {
		String ph = logC.getExactPhraseDesc();
		String p = logC.getMatchesPatternDesc();
		boolean exclusion = logC.isExclusionDesc();
		// Case sensitivity comes from the criteria's shared isCaseSensitive flag; an empty pattern
		// adds no filter and logs "*".
		if (p != null) {
			int o = Pattern.CASE_INSENSITIVE;
			String caseSensitive = CASE_INSENSITIVE;
			if (logC.isCaseSensitive()) {
				o = 0;
				caseSensitive = CASE_SENSITIVE;
			}
			String pat = PATTERN_STAR;
			if (!p.isEmpty()) {
				Pattern xP = Pattern.compile(p, o);
				pat = xP.pattern();
				q.put(LOG_DESCRIPTION, xP);
			}
			if (exclusion) {
				logger.debug(messageResource.getMessage(
						LogMessages.MONGO_QUERY_BUILDER_DESCRIPTION_PATTERN_EXCLUSION.name(),
						new Object[] {pat, o, caseSensitive},
						locale));
			} else {
				logger.debug(messageResource.getMessage(
						LogMessages.MONGO_QUERY_BUILDER_DESCRIPTION_PATTERN.name(),
						new Object[] {pat, o, caseSensitive},
						locale));
			}
		}
		else if (ph != null) {
			if (exclusion) {
				q.put(LOG_DESCRIPTION, new Document("$ne", ph));
				logger.debug(messageResource.getMessage(
						LogMessages.MONGO_QUERY_BUILDER_DESCRIPTION_EXACT_PHRASE_EXCLUSION.name(),
						new Object[] {ph},
						locale));
			} else {
				q.put(LOG_DESCRIPTION, ph);
				logger.debug(messageResource.getMessage(
						LogMessages.MONGO_QUERY_BUILDER_DESCRIPTION_EXACT_PHRASE.name(),
						new Object[] {ph},
						locale));
			}
		}
		else {
			// One description is matched directly and several through $in; an exclusion list below
			// writes the same description key with $ne or $nin.
			List<String> descList = logC.getDescList();
			int n = (descList == null) ? 0 : descList.size();
			if (n > 0) {
				if (n > 1) {
					q.put(LOG_DESCRIPTION, new Document("$in", descList));
				} else {
					q.put(LOG_DESCRIPTION, descList.get(0));
				}
				logger.debug(messageResource.getMessage(
						LogMessages.MONGO_QUERY_BUILDER_LOG_DESCRIPTION_LIST.name(),
						new Object[] {descList.toString()},
						locale));
			}
			List<String> excludeDescList = logC.getExcludeDescList();
			n = (excludeDescList == null) ? 0 : excludeDescList.size();
			if (n > 0) {
				if (n > 1) {
					q.put(LOG_DESCRIPTION, new Document("$nin", excludeDescList));
				} else {
					q.put(LOG_DESCRIPTION, new Document("$ne", excludeDescList.get(0)));
				}
				logger.debug(messageResource.getMessage(
						LogMessages.MONGO_QUERY_BUILDER_LOG_DESCRIPTION_EXCLUSION.name(),
						new Object[] {excludeDescList.toString()},
						locale));
			}
		}
	}
	
	/**
	 * Both bounds are inclusive here ($gte and $lte), e.g. later-than 10:00 and earlier-than 11:00
	 * keeps records stamped exactly 10:00 or 11:00; either bound may be given alone.
	 */
	private void addCriteriaForLogTime(LogQueryCriteria logC, Document q) {
		Date logTimeGreaterThan = logC.getLogLaterThan();
		Date logTimeLessThan = logC.getLogEarlierThan();
		
		if (logTimeGreaterThan != null && logTimeLessThan != null) {
			q.put(LOG_TIME, new Document("$gte", logTimeGreaterThan).append("$lte", logTimeLessThan));
			logDebug(logger,
					messageResource,
					LogMessages.MONGO_QUERY_BUILDER_LOG_TIME_GTE_LTE.name(),
					new Object[] { logTimeGreaterThan, logTimeLessThan },
					locale, logC.getLogLevel());
		} else if (logTimeGreaterThan != null) {
			q.put(LOG_TIME, new Document("$gte", logTimeGreaterThan));
			logDebug(logger,
					messageResource,
					LogMessages.MONGO_QUERY_BUILDER_LOG_TIME_GTE.name(),
					new Object[] { logTimeGreaterThan },
					locale, logC.getLogLevel());
		} else if (logTimeLessThan != null) {
			q.put(LOG_TIME, new Document("$lte", logTimeLessThan));
			logDebug(logger,
					messageResource,
					LogMessages.MONGO_QUERY_BUILDER_LOG_TIME_LTE.name(),
					new Object[] { logTimeLessThan },
					locale, logC.getLogLevel());
		}
	}
	
	/**
	 * One resource id is matched directly and several through $in.
	 */
	private void addCriteriaForResourceId(LogQueryCriteria logC, Document q) {
		List<String> rList = new ArrayList<>();
		List<String> nList = logC.getResources();
		int n = (nList == null) ? 0 : nList.size();
		if (n > 0) {
			if (n > 1) {
				for (int i = 0; i < n; i++) {
					rList.add(nList.get(i));
				}
				q.put(RESOURCE_ID, new Document("$in", rList));
			} else {
				q.put(RESOURCE_ID, nList.get(0));
			}
			// Logged at info level through logInfo, so it is not gated by the criteria's log level
			// like the other builders.
			logInfo(logger,
					messageResource,
					LogMessages.MONGO_QUERY_BUILDER_LOG_RESOURCE_ID_LIST.name(),
					new Object[] { rList.toString() },
					locale);
		}
	}
	
	/**
	 * A null debug level adds no filter; otherwise only records whose level is at or below it
	 * match, e.g. debug level 2 keeps level 2 and lower.
	 */
	private void addCriteriaForLogDebugLevel(LogQueryCriteria logC, Document q) {
		Integer debugLevel = logC.getDebugLevel();
		if (debugLevel != null) {
			q.put(LOG_LEVEL, new Document("$lte", debugLevel));
			logDebug(logger,
					messageResource,
					LogMessages.MONGO_QUERY_BUILDER_LOG_LEVEL_LTE.name(),
					new Object[] { debugLevel },
					locale, logC.getLogLevel());
		}
	}
	
	/**
	 * One log class is matched directly and several through $in.
	 */
	private void addCriteriaForLogClass(LogQueryCriteria logC, Document q) {
		List<String> cList = new ArrayList<String>();
		List<String> nList = logC.getLogClasses();
		int n = (nList == null) ? 0 : nList.size();
		if (n > 0) {
			if (n > 1) {
				for (int i = 0; i < n; i++) {
					cList.add(nList.get(i));
				}
				q.put(LOG_CLASS, new Document("$in", cList));
			}
			else {
				q.put(LOG_CLASS, nList.get(0));
			}
			logDebug(logger,
					messageResource,
					LogMessages.MONGO_QUERY_BUILDER_CLASS_LIST.name(),
					new Object[] {nList.toString()},
					locale, logC.getLogLevel());
		}
	}
	


	/**
	 * Document keeps insertion order, which MongoDB uses as sort-key priority, so each field is
	 * sorted in the order the criteria list gives it.
	 */
	private Document nativeSortBuilder(LogQueryCriteria logC) {
		Document s = new Document();
		
		List<SortCriteria> logList = logC.getSortCriteria();
		SortCriteria criteria = null;
		int n = (logList == null) ? 0 : logList.size();
		// Sorting on logTime also adds entityId in the same direction as a tie-breaker for records
		// with equal timestamps; the equalsIgnoreCase check matches "logtime" too, though the key
		// written first is the caller's spelling.
		if (n > 0) {
			for (int i = 0; i < n; i++) {
				criteria = logList.get(i);
				s.put(criteria.getFieldName(), (criteria.isSortAscending()) ? 1 : -1);
				if (criteria.getFieldName().equalsIgnoreCase(LOG_TIME)) {
					s.put(LOG_ID, (criteria.isSortAscending()) ? 1 : -1);	
				}
			}
		} else {
			// With no sort criteria, job logs default to oldest first and access logs to newest
			// first, both by time then entityId; if neither flag is set the sort Document stays
			// empty and results come in natural order.
			if (logC.isJobLog()) {
				s.put(LOG_TIME, 1);
				s.put(LOG_ID, 1);
			}
			else if (logC.isAccessLog()) {
				s.put(LOG_TIME, -1);
				s.put(LOG_ID, -1);
			}				
		}
		
		return s;
	}

	/**
	 * Only the first sort criterion is applied on the Query path; with none, results sort by
	 * logTime ascending with no tie-breaker.
	 */
	private void sortBuilder(LogQueryCriteria logC, Query q) {
		
		// Sort by the first supplied criterion or by log time ascending by default
		List<SortCriteria> logList = logC.getSortCriteria();
		SortCriteria criteria = null;
		int n = (logList == null) ? 0 : logList.size();
		if (n > 0) {
			criteria = logList.get(0);
			q.with(Sort.by((criteria.isSortAscending()) ? Sort.Direction.ASC : Sort.Direction.DESC, 
					criteria.getFieldName()));
		} else {
			q.with(Sort.by(Sort.Direction.ASC, LOG_TIME));
		}
		
	}
	
	/**
	 * Each helper adds criteria on distinct keys, since Spring's Query.addCriteria rejects a
	 * second criterion for a key already present; sorting is attached last.
	 */
	private Query queryBuilder(LogQueryCriteria logC) {
		
		Query q = new Query();
		
		// Add criteria for log category
		addCriteriaForLogCategory(logC, q);
		
		// Add criteria for log type
		addCriteriaForLogType(logC, q);
		
		// Add criteria for jobsession and task id
		addCriteriaForJobTask(logC, q);	
		
		// Add criteria for log time
		addCriteriaForLogTime(logC, q);
		
		// Add criteria for log name
		addCriteriaForLogName(logC, q);
		
		// Add criteria for thread id
		addCriteriaForThread(logC, q);
		
		// Add criteria for policy id
		addCriteriaForPolicy(logC, q);
		
		sortBuilder(logC, q);
		
		return q;
	}
	
	/**
	 * One name is matched with is and several with in; the debug message carries only the count of
	 * names.
	 */
	private void addCriteriaForLogName(LogQueryCriteria logC, Query q) {
		List<String> logNames = logC.getNames();
		int nName = (logNames == null) ? 0 : logNames.size();
		
		if (nName > 0) {
			if (nName > 1) {
				List<String> nList = new ArrayList<>();
				for (int i = 0; i < nName; i++) {
					nList.add(logNames.get(i));
				}
				q.addCriteria(Criteria.where(LOG_NAME).in(nList));
			}
			else {
				q.addCriteria(Criteria.where(LOG_NAME).is(logNames.get(0)));
			}
			logDebug(logger, 
					messageResource,
					LogMessages.MONGO_QUERY_BUILDER_LOG_NAME_LIST.name(),
					new Object[] {nName},
					locale, logC.getLogLevel());
		}
	}
	
	/**
	 * Categories are matched by enum name, one with is and several with in.
	 */
	private void addCriteriaForLogCategory(LogQueryCriteria logC, Query q) {
		List<XSBCategory> logCategories = logC.getCategories();
		int nCategory = (logCategories == null) ? 0 : logCategories.size();
		
		if (nCategory > 0) {
			if (nCategory > 1) {
				List<String> tList = new ArrayList<>();
				for (int i = 0; i < nCategory; i++) {
					tList.add(logCategories.get(i).name());
				}
				q.addCriteria(Criteria.where(CATEGORY).in(tList));
			}
			else {
				q.addCriteria(Criteria.where(CATEGORY).is(logCategories.get(0).name()));
			}
			logDebug(logger, 
					messageResource,
					LogMessages.MONGO_QUERY_BUILDER_CATEGORY_LIST.name(),
					new Object[] {nCategory},
					locale, logC.getLogLevel());
		}
	}	
	
	/**
	 * One thread id is matched with is and several with in.
	 */
	private void addCriteriaForThread(LogQueryCriteria logC, Query q) {
		List<String> threads = logC.getThreads();
		int nThread = (threads == null) ? 0 : threads.size();
		
		if (nThread > 0) {
			if (nThread > 1) {
				List<String> nList = new ArrayList<>();
				for (int i = 0; i < nThread; i++) {
					nList.add(threads.get(i));
				}
				q.addCriteria(Criteria.where(THREAD_ID).in(nList));
			}
			else {
				q.addCriteria(Criteria.where(THREAD_ID).is(threads.get(0)));
			}
			logDebug(logger, 
					messageResource,
					LogMessages.MONGO_QUERY_BUILDER_THREAD_LIST.name(),
					new Object[] {nThread},
					locale, logC.getLogLevel());
		}
	}	
		
	/**
	 * One policy id is matched with is and several with in.
	 */
	private void addCriteriaForPolicy(LogQueryCriteria logC, Query q) {
		List<String> policies = logC.getPolicies();
		int nPolicy = (policies == null) ? 0 : policies.size();
		
		if (nPolicy > 0) {
			if (nPolicy > 1) {
				List<String> nList = new ArrayList<>();
				for (int i = 0; i < nPolicy; i++) {
					nList.add(policies.get(i));
				}
				q.addCriteria(Criteria.where(POLICY_ID).in(nList));
			}
			else {
				q.addCriteria(Criteria.where(POLICY_ID).is(policies.get(0)));
			}
			logDebug(logger, 
					messageResource,
					LogMessages.MONGO_QUERY_BUILDER_POLICY_LIST.name(),
					new Object[] {nPolicy},
					locale, logC.getLogLevel());
		}
	}	
	
	/**
	 * Types are matched by enum name, one with is and several with in.
	 */
	private void addCriteriaForLogType(LogQueryCriteria logC, Query q) {
		List<XSBMessageType> logTypes = logC.getTypes();
		int nType = (logTypes == null) ? 0 : logTypes.size();
		
		if (nType > 0) {
			if (nType > 1) {
				List<String> tList = new ArrayList<>();
				for (int i = 0; i < nType; i++) {
					tList.add(logTypes.get(i).name());
				}
				q.addCriteria(Criteria.where(LOG_TYPE).in(tList));
			}
			else {
				q.addCriteria(Criteria.where(LOG_TYPE).is(logTypes.get(0).name()));
			}
			logDebug(logger, 
					messageResource,
					LogMessages.MONGO_QUERY_BUILDER_LOG_TYPE_LIST.name(),
					new Object[] {logTypes.toString()},
					locale, logC.getLogLevel());
		}
	}
	
	/**
	 * The jobsession and task ids are combined into one criteria chain because both keys belong to
	 * the same addCriteria call; a task id of 0 or less leaves only the jobsession match.
	 */
	private void addCriteriaForJobTask(LogQueryCriteria logC, Query q) {
		
		JobsessionTaskDTO.JobsessionTaskKey jobsessionTask = logC.getJobsessionTask();
		if (jobsessionTask != null && jobsessionTask.getJobsessionId() > 0) {
			if (jobsessionTask.getTaskId() > 0) {
				q.addCriteria(Criteria.where(JOBSESSION_ID).is(jobsessionTask.getJobsessionId())
						.and(TASK_ID).is(jobsessionTask.getTaskId()));
			} else {
				q.addCriteria(Criteria.where(JOBSESSION_ID).is(jobsessionTask.getJobsessionId()));
			}
			logDebug(logger, 
					messageResource,
					LogMessages.MONGO_QUERY_BUILDER_JOB_TASK_ID.name(),
					new Object[] { jobsessionTask.toString() },
					locale, logC.getLogLevel());
		}
		
		// The job-id filter is independent of the jobsession key above, so both can apply
		// together.
		List<Long> jList = logC.getJobs();
		int n = (jList == null) ? 0 : jList.size();
		if (n > 0) {
			if (n > 1) {
				q.addCriteria(Criteria.where(JOB_ID).in(jList));
			}
			else {
				q.addCriteria(Criteria.where(JOB_ID).is(jList.get(0)));
			}
			logDebug(logger,
					messageResource,
					LogMessages.MONGO_QUERY_BUILDER_EVENT_JOB.name(),
					new Object[] {jList.toString()},
					locale, logC.getLogLevel());
		}
		
	}

	/**
	 * Unlike the native builder, both bounds here are exclusive (gt and lt), so a record stamped
	 * exactly at a bound is not matched.
	 */
	private void addCriteriaForLogTime(LogQueryCriteria logC, Query q) {
		
		Date logTimeLessThan = logC.getLogEarlierThan();
		Date logTimeGreaterThan = logC.getLogLaterThan();
		
		if (logTimeGreaterThan != null && logTimeLessThan != null) {
			logDebug(logger, 
					messageResource,
					LogMessages.MONGO_QUERY_BUILDER_LOG_TIME_GTE_LTE.name(),
					new Object[] {logTimeGreaterThan, logTimeLessThan}, 
					locale, logC.getLogLevel());
			// Chaining lt and gt on one where keeps both bounds under a single logTime key, which
			// Query needs.
			q.addCriteria(Criteria.where(LOG_TIME).lt(logTimeLessThan).gt(logTimeGreaterThan));
		} else if (logTimeGreaterThan != null) {
			logDebug(logger, 
					messageResource,
					LogMessages.MONGO_QUERY_BUILDER_LOG_TIME_GTE.name(),
					new Object[] {logTimeGreaterThan}, 
					locale, logC.getLogLevel());
			q.addCriteria(Criteria.where(LOG_TIME).gt(logTimeGreaterThan));
		} else if (logTimeLessThan != null) {
			logDebug(logger, 
					messageResource,
					LogMessages.MONGO_QUERY_BUILDER_LOG_TIME_LTE.name(),
					new Object[] {logTimeLessThan}, 
					locale, logC.getLogLevel());
			q.addCriteria(Criteria.where(LOG_TIME).lt(logTimeLessThan));
		}
	
	}

	/**
	 * A null collection falls back to the DAO's default collection myDTO; driver failures are
	 * wrapped in an XSBDAOException tagged with the collection.
	 */
	protected List<LogDTO> executeQuery(DTOType col, Query query) {
		if (col == null) {
			col = myDTO;
		}
		logDebug(logger,
				messageResource,
				LogMessages.MONGO_EXECUTE_QUERY.name(),
				new Object[] { col.name() },
				locale);
		try {
			return mongoOps.find(query, LogDTO.class, col.name());
		} catch (Exception e) {
			XSBDAOException x = new XSBDAOException(e.toString(), e);
			x.setType(col);
			throw x;
		}
	}
	
	/**
	 * Runs the paged native query without an index hint.
	 */
	protected List<LogDTO> executeNativeQuery(DTOType col, Bson query, Bson orderBy, int start, int max) {
		return executeNativeQueryWithHint(col, query, orderBy, start, max, null);
	}

	/**
	 * Runs the find only to collect _id values, then loads each full record through readX, so a
	 * page of n results costs one count, one find and n reads.
	 */
	private List<LogDTO> executeNativeQueryWithHint(DTOType col, Bson query, Bson orderBy, int start, int max, Bson hint) {
		if (col == null) {
			col = myDTO;
		}
		logDebug(logger,
				messageResource,
				LogMessages.MONGO_EXECUTE_QUERY.name(),
				new Object[] { col.name() },
				locale);
		// The total is counted before the find and stamped on every returned DTO, so callers can
		// show paging even though only one page is fetched.
		Long total = nativeCount(col, query);
		int sk = 0;
		if (start > 0) {
			sk = start;
		}
		// Page numbers are 1-based and derived from the offset, e.g. start 50 with max 25 gives
		// page 3; with max 0 or less the page stays null and no limit is applied.
		Integer page = null;
		if (max > 0) {
			page = (start / max) + 1;
		}
		MongoCursor<Document> cursor = null;
		FindIterable<Document> it = null;
		try {
			MongoCollection<Document> collection = mongoOps.getCollection(col.name());
			if (max > 0) {
				it = collection.find(query).sort(orderBy).skip(sk).limit(max);
			} else {
				it = collection.find(query).sort(orderBy).skip(sk);
			}

			if (hint != null) {
				it = it.hint(hint);
			}
			
			// The cursor is closed in the finally block whether or not mapping succeeds.
			cursor = it.cursor();
			List<LogDTO> xList = new ArrayList<>();

			while (cursor.hasNext()) {
				// Each hit is reloaded by its _id from the same collection.
				LogDTO dto = readX(col, cursor.next().get("_id"));
				dto.setPage(page);
				dto.setTotal(total);
				xList.add(dto);
			}
			return xList;
		} catch (Exception e) {
			XSBDAOException x = new XSBDAOException(e.toString(), e);
			x.setType(col);
			throw x;
		} finally {
			if (cursor != null)
				cursor.close();
		}
	}
	
	
	/**
	 * Returns each distinct value of key among matching documents, decoded as String, in the order
	 * the driver yields them.
	 */
	protected List<String> executeNativeQueryDistinct(DTOType col, Bson query, String key) {
		if (col == null) {
			col = myDTO;
		}
		logDebug(logger,
				messageResource,
				LogMessages.MONGO_EXECUTE_QUERY.name(),
				new Object[] { col.name() },
				locale);
		try {
			List<String> userList = new ArrayList<String>();
			MongoCollection<Document> collection = mongoOps.getCollection(col.name());
			DistinctIterable<String> users = collection.distinct(key, query, String.class);		
			
			for(String user : users) {
				userList.add(user);
			}
			return userList;
		} catch (Exception e) {
			XSBDAOException x = new XSBDAOException(e.toString(), e);
			x.setType(col);
			throw x;
		}
	}
	
	/**
	 * Uses the default collection's name.
	 */
	public List<String> getColumnNames() {
		return getColumnNames(myDTO.name());
	}
	
	/**
	 * Counts with whichever builder useNative selects, so the same criteria can count differently
	 * on the two paths.
	 */
	public long getQueryResultsCountX(DTOType col, LogQueryCriteria queryCriteria) {
		long resultCount = 0;
		
		if (useNative) {
			Document q = nativeQueryBuilder(queryCriteria); 
			resultCount = nativeCount(col, q);
		} else {
			Query q = queryBuilder(queryCriteria);
			resultCount = count(col, q);
		}
	
		logDebug(logger,
				messageResource,
				LogMessages.MONGO_QUERY_MATCHED_COUNT.name(),
				new Object[] { resultCount },
				locale,
				queryCriteria.getLogLevel());
		
		return resultCount;
	}

	public long getQueryJobLogResultsCount(LogQueryCriteria queryCriteria) {
		return getQueryResultsCountX(DTOType.JOBLOG, queryCriteria);
	}

	public long getQueryAccessLogResultsCount(LogQueryCriteria queryCriteria) {
		return getQueryResultsCountX(DTOType.ACCESSLOG, queryCriteria);
	}

	/**
	 * Returns one chunk starting at startPos, sized by the criteria's chunk size, with sort from
	 * the matching builder.
	 */
	public List<LogDTO> executeQueryX(DTOType col, LogQueryCriteria queryCriteria, long startPos) {

		List<LogDTO> xList = null;
		if (useNative) {
			Document q = nativeQueryBuilder(queryCriteria);
			Document s = nativeSortBuilder(queryCriteria);
			// The cast keeps only the low 32 bits, so startPos must fit in an int.
			xList = executeNativeQuery(col, q, s, (int) startPos, queryCriteria.getChunkSize());
		} else {
			// Negative offsets are clamped to 0 on the Query path.
			long sk = 0;
			if (startPos > 0) {
				sk = startPos;
			}
			Query q = queryBuilder(queryCriteria);
			q.skip((int) sk);
			q.limit(queryCriteria.getChunkSize());
			xList = executeQuery(col, q);
		}
			
		logDebug(logger,
				messageResource,
				LogMessages.MONGO_QUERY_MATCHED_COUNT.name(),
				new Object[] { xList.size() },
				locale,
				queryCriteria.getLogLevel());
		
		return xList;
	}

	public List<LogDTO> executeQueryJobLog(LogQueryCriteria queryCriteria, long startPos) {
		return executeQueryX(DTOType.JOBLOG, queryCriteria, startPos);
	}

	public List<LogDTO> executeQueryAccessLog(LogQueryCriteria queryCriteria, long startPos) {
		return executeQueryX(DTOType.ACCESSLOG, queryCriteria, startPos);
	}
	
	/**
	 * Decides the target collection from the DTO's content, fills defaults and then inserts; it
	 * returns null without writing when the record is neither kind or when an access log is
	 * blocked by the lock.
	 */
	@Override
	public Object create(LogDTO domainObj) {
		
		DTOType col = null;
		
		// A missing id draws the next job-log sequence value when the record belongs to a
		// jobsession, otherwise it becomes 0.
		Long kID = domainObj.getId();
		if (kID == null) {
			if (domainObj.getJobsessionId() != null && domainObj.getJobsessionId() > 0) {
				kID = getNextId(DTOType.JOBLOG);
				domainObj.setId(kID);
			} else {
				domainObj.setId(0L);
			}
		}	
		
		// A non-empty operation marks an access log and takes precedence over a jobsession id; a
		// missing type defaults to ACCESS and a missing name to ACCESS-<id>.
		if (domainObj.getOperation() != null && (domainObj.getOperation().length() > 0)) {
			if (domainObj.getType() == null) {
				domainObj.setType(LOG_TYPE_ACCESS);
			}
			if (domainObj.getName() == null) {
				domainObj.setName(LOG_TYPE_ACCESS + "-" + kID);
			}
			col = DTOType.ACCESSLOG;
		} else if (domainObj.getJobsessionId() != null && domainObj.getJobsessionId() > 0) {
			// Records with a positive jobsession id and no operation are job logs and get an
			// expiry date.
			col = DTOType.JOBLOG;
			// Retention defaults to 180 days; a configured value replaces it and is raised to at
			// least 1 day.
			Long retention = EXPIREDAYS;
			String defaultRetention = getJobLogRetention();
			if (defaultRetention != null) {
				retention = Long.valueOf(defaultRetention);
				if (retention < 1) {
					retention = 1L;
				}
			}
			Date now = new Date();
	
			// Days are turned into milliseconds, e.g. 30 days is 30 × 86,400,000 = 2,592,000,000
			// ms after now.
			long expiresAt = (now.getTime() + ((24 * 60 * 60 * 1000L) * retention));
			
			// A positive retention on the DTO overrides the configured one; otherwise the
			// configured value is written back to the DTO.
			if (domainObj.getRetention() > 0) {
				expiresAt = now.getTime() + ((24 * 60 * 60 * 1000L) * domainObj.getRetention());
			} else {
				domainObj.setRetention(retention);
			}
			Date expireDate = new Date(expiresAt);
			domainObj.setExpiresAt(expireDate);
		}

		
		// The check order means an untyped record is reported before the lock is considered.
		if (col == null) {
			logger.warn("Log message was not access or job log message..."
					+ "skipping creation of log message [message: "
					+ domainObj.getMessageName() + ", from: " + domainObj.getModName()
					+ ", log class: " + domainObj.getLogClass() + "].");
			return null;
		} else if (col.equals(DTOType.ACCESSLOG) && isAccessLogLocked()) {
			logger.warn("Cannot create access log document while the access log collection is locked...skipping.");
			return null;
		}
		return createWithObjectId(col, domainObj);
	}

	/**
	 * Log records are never updated in place; this always throws.
	 */
	@Override
	public void update(LogDTO domainObj) {
		throw new XSBDAOException("Not supported on updating the specific log", myDTO);
	}
	
	/**
	 * Looks up a single record by its MongoDB _id in the given collection.
	 */
	public LogDTO readX(DTOType col, Object id) {
		return readByDocumentId(col, id, "_id");
	}
	
	@Override
	public LogDTO read(Object id) {
		return readX(myDTO, id);
	}
	
	@Override
	public LogDTO readByName(String name) {
		throw new XSBDAOException("Not supported on reading the specific log name ", myDTO);
	}
	
	/**
	 * A delete against the access-log collection is skipped while it is locked; job-log deletes
	 * are not affected.
	 */
	public void deleteX(DTOType col, Object id) {
		
		if (col.equals(DTOType.ACCESSLOG) && isAccessLogLocked()) {
			logger.warn("Cannot delete access log document while the access log collection is locked...skipping.");
			return;
		}
		deleteByDocumentId(col, id, "_id");
	}
	
	public void delete(Object id) {
		deleteX(myDTO, id);
	}
	
	public void deleteByName(String name) {
		throw new XSBDAOException("Not supported on deleting the specific log name ", myDTO);
	}
	
	/**
	 * Returns every document in the collection, with no paging.
	 */
	public List<LogDTO> listAllX(DTOType col) {
		return listAllDocuments(col);
	}
	
	public List<LogDTO> listAll() {
		return listAllX(myDTO);
	}
	
	public List<LogDTO> listAllJobLogs() {
		return listAllX(DTOType.JOBLOG);
	}
	
	public List<LogDTO> listAllAccessLogs() {
		return listAllX(DTOType.ACCESSLOG);
	}
	
	/**
	 * Builds criteria holding only the user ids and marks them as access-log criteria, then
	 * returns the distinct user names of matching access logs.
	 */
	public List<String> listAccessLogUsers(List<Long> userIds) {
		LogQueryCriteria qC = new LogQueryCriteria();
		qC.setAccessLog(true);
		qC.setJobLog(false);
		qC.setUserIdList(userIds);
		
		Document q = nativeQueryBuilder(qC); 
		return executeNativeQueryDistinct(DTOType.ACCESSLOG, q, "user");
	}
	
	/**
	 * Deletes by one criterion only, in priority order: the jobsession key, then the job list,
	 * then the time range; returns the number of documents removed.
	 */
	public long deleteX(DTOType col, LogQueryCriteria queryCriteria) {
		
		String field = "";
		long deletedCount = 0;
		
		Query q = null;
		
		if (col == null) {
			col = myDTO;
		}
		
		// A null collection has already fallen back to myDTO before this lock check.
		if (col.equals(DTOType.ACCESSLOG) && isAccessLogLocked()) {
			logger.warn("Cannot delete access log document while the access log collection is locked...skipping.");
			return 0;
		}
		
		JobsessionTaskDTO.JobsessionTaskKey jobsessionTask = queryCriteria.getJobsessionTask();
		List<Long> jList = queryCriteria.getJobs();
		int numJobs = (jList == null) ? 0 : jList.size();
		Date logTimeLessThan = queryCriteria.getLogEarlierThan();
		Date logTimeGreaterThan = queryCriteria.getLogLaterThan();
	
		// Nothing to delete without any criteria
		if (jobsessionTask == null && logTimeLessThan == null && logTimeGreaterThan == null && numJobs < 1) {
			// With none of the four criteria set, nothing is deleted and 0 is returned.
			return deletedCount;
		}
		
		// A key with a non-positive jobsession id leaves q null, so nothing is deleted and the job
		// list and times are not consulted.
		if (jobsessionTask != null) {
			if (jobsessionTask.getJobsessionId() > 0) {
				Document jt = new Document();
				jt.put(JOBSESSION_ID, jobsessionTask.getJobsessionId());
				
				if (jobsessionTask.getTaskId() > 0) {
					
					jt.put(TASK_ID, jobsessionTask.getTaskId());	
					q = Query.query(Criteria.where(JOBSESSION_ID).is(jobsessionTask.getJobsessionId()).and(TASK_ID).is(jobsessionTask.getTaskId()));	
					
				} else {
					
					q = Query.query(Criteria.where(JOBSESSION_ID).is(jobsessionTask.getJobsessionId()));
					
				}
				logDebug(logger,
						messageResource,
						LogMessages.MONGO_QUERY_BUILDER_JOB_TASK_ID.name(),
						new Object[] { jobsessionTask.toString() },
						locale, queryCriteria.getLogLevel());
			}
		} else if (numJobs > 0) {
			if (numJobs > 0) {
				if (numJobs > 1) {
					q = Query.query(Criteria.where(JOB_ID).in(jList));
				}
				else {
					q = Query.query(Criteria.where(JOB_ID).is(jList.get(0)));
				}
				logDebug(logger,
						messageResource,
						LogMessages.MONGO_QUERY_BUILDER_EVENT_JOB.name(),
						new Object[] {jList.toString()},
						locale, queryCriteria.getLogLevel());
			}
		} else {
			
			// Time bounds are exclusive here, as on the Query read path.
			field = LOG_TIME;
			if (logTimeGreaterThan != null && logTimeLessThan != null) {
				logDebug(logger,
						messageResource,
						LogMessages.MONGO_QUERY_BUILDER_LOG_TIME_GTE_LTE.name(),
						new Object[] { logTimeGreaterThan, logTimeLessThan },
						locale, queryCriteria.getLogLevel());					
				q = Query.query(Criteria.where(field).lt(logTimeLessThan).gt(logTimeGreaterThan));
			} else if (logTimeGreaterThan != null) {
				logDebug(logger,
						messageResource,
						LogMessages.MONGO_QUERY_BUILDER_LOG_TIME_GTE.name(),
						new Object[] { logTimeGreaterThan },
						locale, queryCriteria.getLogLevel());	
				q = Query.query(Criteria.where(field).gt(logTimeGreaterThan));	
			} else if (logTimeLessThan != null) {
				logDebug(logger,
						messageResource,
						LogMessages.MONGO_QUERY_BUILDER_LOG_TIME_LTE.name(),
						new Object[] { logTimeLessThan },
						locale, queryCriteria.getLogLevel());	
				q = Query.query(Criteria.where(field).lt(logTimeLessThan));	
			}
		}
		
		// Only a built query reaches the delete call; otherwise the count stays 0.
		if (q != null) {
			deletedCount = deleteByDocumentQuery(col, q);
		}
		
		logDebug(logger,
				messageResource,
				LogMessages.MONGO_DELETE_COUNT.name(),
				new Object[] { deletedCount },
				locale, queryCriteria.getLogLevel());
		return deletedCount;
	}

	public long deleteJobLog(LogQueryCriteria queryCriteria) {
		return deleteX(DTOType.JOBLOG, queryCriteria);
	}

	public long deleteAccessLog(LogQueryCriteria queryCriteria) {
		return deleteX(DTOType.ACCESSLOG, queryCriteria);
	}

	/**
	 * Deletes every job log of one jobsession without checking any lock.
	 */
	public long deleteJobLogs(Long jobsessionId) {
		
		Query q = Query.query(Criteria.where(JOBSESSION_ID).is(jobsessionId));
		
		return deleteByDocumentQuery(DTOType.JOBLOG, q);
	}
	
	public long deleteEarlierJobLogs(Long timeStamp) {
		
		Query q = Query.query(Criteria.where(JOBSESSION_ID).lt(timeStamp));
		
		return deleteByDocumentQuery(DTOType.JOBLOG, q);
	}

	/**
	 * Unlike the job-log variant, this respects the access-log lock and returns 0 while it is set.
	 */
	public long deleteAccessLogs(Long jobsessionId) {
		
		if (isAccessLogLocked()) {
			logger.warn("Cannot delete access log document while the access log collection is locked...skipping.");
			return 0;
		}
		
		Query q = Query.query(Criteria.where(JOBSESSION_ID).is(jobsessionId));
		
		return deleteByDocumentQuery(DTOType.ACCESSLOG, q);
	}

	/**
	 * Counts every document in the collection, with no filter; a null collection falls back to
	 * myDTO.
	 */
	public long getTotalLogCountX(DTOType col) {
		
		if (col == null) {
			col = myDTO;
		}
		
		MongoCollection<Document> collection = mongoOps.getCollection(col.name());
		
		long totalCount = collection.countDocuments();
		
		logDebug(logger,
				messageResource,
				LogMessages.MONGO_QUERY_TOTAL_COUNT.name(),
				new Object[] { totalCount },
				locale);

		return totalCount;
	}

	public long getTotalJobLogCount() {
		return getTotalLogCountX(DTOType.JOBLOG);
	}

	public long getTotalAccessLogCount() {
		return getTotalLogCountX(DTOType.ACCESSLOG);
	}

	public Object addJobLog(LogDTO logDTO) {
		return create(logDTO);
	}

	/**
	 * Refuses while the lock is set, even for a record that create would route to the job-log
	 * collection.
	 */
	public Object addAccessLog(LogDTO logDTO) {
		if (isAccessLogLocked()) {
			logger.warn("Cannot create access log document while the access log collection is locked...skipping.");
			return null;
		}
		return create(logDTO);
	}

	/**
	 * Maps each found document directly with LogQueryMapper instead of reloading by _id, and sets
	 * no page or total; start and count are unboxed, so neither may be null.
	 */
	protected List<LogDTO> executeNativeQuery(DTOType col, Document query, Document orderBy, Integer start, Integer count) {
		
		if (col == null) {
			col = myDTO;
		}
		
		logDebug(logger,
				messageResource,
				LogMessages.MONGO_EXECUTE_QUERY.name(),
				new Object[] { col.name() },
				locale);
	
		// A negative or zero start means no skip.
		int sk = 0;
		if (start > 0) {
			sk = start;
		}
		BsonMapper<LogDTO> mapper = new LogQueryMapper();
		MongoCursor<Document> cursor = null;
		try {
			MongoCollection<Document> collection = mongoOps.getCollection(col.name());
			// limit(count) with count 0 returns all matches from the offset on, as MongoDB treats
			// a zero limit as none.
			cursor = collection.find(query).sort(orderBy).skip(sk).limit(count).cursor();
				
			List<LogDTO> xList = new ArrayList<>();
			
			while (cursor.hasNext()) {
				xList.add( mapper.mapObject(cursor.next()) );
			}
		
			return xList;
			} catch (Exception e) {
				XSBDAOException x = new XSBDAOException(e.toString(), e);
				x.setType(col);
				throw x;
			} finally {
				if (cursor != null) 
					cursor.close();
			}
	}
	
	/**
	 * Uses the hinted paged path, so each result carries page and total values.
	 */
	public List<LogDTO> queryJobLogs(LogQueryCriteria queryCriteria) {
		
		// Sets the job-log flag on the caller's criteria object, which also selects the
		// oldest-first default sort.
		queryCriteria.setJobLog(true);
		Document q = nativeQueryBuilder(queryCriteria); 
		Document s = nativeSortBuilder(queryCriteria);
		return executeNativeQueryWithHint(DTOType.JOBLOG, q, s, queryCriteria.getStartIndex(), 
				queryCriteria.getRequestCount(), JOB_LOG_QUERY_INDEX_NAME);
	}
	
	/**
	 * Clearing the job-log flag matters because nativeSortBuilder checks it before the access-log
	 * flag; with both set the default sort would be oldest first.
	 */
	public List<LogDTO> queryAccessLogs(LogQueryCriteria queryCriteria) {
		
		queryCriteria.setAccessLog(true);
		queryCriteria.setJobLog(false);
		Document q = nativeQueryBuilder(queryCriteria); 
		Document s = nativeSortBuilder(queryCriteria);
		return executeNativeQuery(DTOType.ACCESSLOG, q, s, queryCriteria.getStartIndex(), queryCriteria.getRequestCount());
	}

	/**
	 * Reads a job log by its _id string.
	 */
	public LogDTO getJobLog(String uuId) {
		return readX(DTOType.JOBLOG, uuId);
	}

	public LogDTO getAccessLog(String uuId) {
		return readX(DTOType.ACCESSLOG, uuId);
	}

	public LogDTO getJobLog(Object id) {
		return readX(DTOType.JOBLOG, id);
	}

	public LogDTO getAccessLog(Object id) {
		return readX(DTOType.ACCESSLOG, id);
	}

	/**
	 * Deletes a job log by _id; no lock applies to job logs.
	 */
	public void deleteJobLog(String uuId) {
		deleteX(DTOType.JOBLOG, uuId);
	}

	public void deleteAccessLog(String uuId) {
		deleteX(DTOType.ACCESSLOG, uuId);
	}

	public void deleteJobLog(Object id) {
		deleteX(DTOType.JOBLOG, id);
	}

	public void deleteAccessLog(Object id) {
		deleteX(DTOType.ACCESSLOG, id);
	}

	/**
	 * Lists every category enum name in declaration order.
	 */
	public List<String> listLogCategories() {
		List<String> xList = new ArrayList<String>();
		for (XSBCategory x : XSBCategory.values()) {
			xList.add(x.name());
		}
		return xList;
	}

	public List<String> listLogTypes() {
		List<String> xList = new ArrayList<String>();
		for (XSBMessageType x : XSBMessageType.values()) {
			xList.add(x.name());
		}
		return xList;
	}
	
	/**
	 * Names are lowercased, e.g. a LOGTIME constant is listed as "logtime".
	 */
	public List<String> listLogSortFields() {
		List<String> xList = new ArrayList<String>();
		for (LogQueryCriteria.SortableField x : LogQueryCriteria.SortableField.values()) {
			xList.add(x.name().toLowerCase());
		}
		return xList;
	}
	
	/**
	 * Logs a localized message from the message source at debug when logLevel is above 0 and at
	 * info otherwise, tagging the log context with the message code for the call's duration.
	 */
	public void logMessage(Logger logger, MessageSource mR, String code, Object [] args, Locale userLocale, Exception e,
			int logLevel) {
		
		// The message code is placed in the MDC before logging so appenders can read it from the
		// current thread's context.
		MDC.put(XSBLogMarker.CUSTOM_MESSAGE_NAME.name(), code);
		String message = mR.getMessage(code, args, userLocale);
 		
 		if (e != null) {
			// The exception, when given, is passed to the logger so its stack trace is written
			// with the message.
			if (logLevel > 0) {
				logger.debug(message, e);
			} else {
				logger.info(message, e);
			}	
		} else {
			if (logLevel > 0) {
				logger.debug(message);
			} else {
				logger.info(message);
			}
		}
 		
 		// The MDC entry is reset to an empty string rather than removed, so the key stays in the
 		// thread's context.
 		MDC.put(XSBLogMarker.CUSTOM_MESSAGE_NAME.name(), "");
 	}

	/**
	 * Always logs at info level.
	 */
	public void logInfo(Logger logger, MessageSource mR, String code, Object [] args, Locale userLocale) {
		logMessage(logger, mR, code, args, userLocale, null, 0);
	}

	/**
	 * Always logs at debug level.
	 */
	public void logDebug(Logger logger, MessageSource mR, String code, Object [] args, Locale userLocale) {
		logMessage(logger, mR, code, args, userLocale, null, 1);
	}
	
	/**
	 * Level follows the caller's value: above 0 logs at debug, 0 or below at info.
	 */
	public void logDebug(Logger logger, MessageSource mR, String code, Object [] args, Locale userLocale, int logLevel) {
		logMessage(logger, mR, code, args, userLocale, null, logLevel);
	}

	/**
	 * Returns the raw configured text; create parses it as days.
	 */
	public String getJobLogRetention() {
		return jobLogRetention;
	}
	
	public void setJobLogRetention(String jobLogRetention) {
		this.jobLogRetention = jobLogRetention;
	}

	public String getAccessLogRetention() {
		return jobLogRetention;
	}

	public void setAccessLogRetention(String jobLogRetention) {
		this.jobLogRetention = jobLogRetention;	
	}

	/**
	 * Deletes job logs that have no logClass field at all; documents with the field present, even
	 * null, are kept.
	 */
	public void removeNonViewableJobLogs() {
		DTOType col = DTOType.JOBLOG;
		Query query = Query.query(Criteria.where(LOG_CLASS).exists(false));
		deleteWhere(col, query);
	}


	/**
	 * Runs the server's compact command on the JOBLOG collection and treats any reply whose ok is
	 * missing or not 1 as a failure, throwing with the full reply as JSON.
	 */
	public void compactJobLogs() {
		
		DTOType col = DTOType.JOBLOG;
		Document result = runCommand(col, "{ compact: 'JOBLOG' }");
		Number ok = result.get("ok", Number.class);
		// Reading ok as a Number accepts both integer and double replies, since servers may return
		// 1 or 1.0.
		if (ok == null || ok.intValue() != 1) {
			XSBDAOException x = new XSBDAOException("Failed while running compact command: " + result.toJson());
			x.setType(col);
			throw x;
		}
	}
	
	/**
	 * While set, access-log creates and deletes log a warning and are skipped; reads and job-log
	 * writes continue.
	 */
	public void lockAccessLog() {
		isAccessLogLocked.set(true);
	}

	public void unlockAccessLog() {
		isAccessLogLocked.set(false);
	}
	
	/**
	 * Reads the shared flag atomically, so a lock set on one thread is seen by calls on any other.
	 */
	private boolean isAccessLogLocked() {
		return isAccessLogLocked.get();
	}
}
