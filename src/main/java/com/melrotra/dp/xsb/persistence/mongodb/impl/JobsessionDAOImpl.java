/*
 * Stores, queries and summarises job-session records in one MongoDB collection named after myDTO.
 * The code treats the record with taskId 0 as the session itself and records with taskId of 1 or
 * more as its tasks, all sharing one sessionId. Searches go through nativeQueryBuilder, whose
 * helpers each write conditions into one shared filter Document and record countable criteria in a
 * QueryCriteria. A helper that runs later replaces any key an earlier one wrote. Matches are
 * re-read by _id and passed through convertJobsessionPolicySpec, and stats and trends are tallied
 * in memory into buckets that prepareStatsInfo or prepareTrendsInfo must build first, because
 * those calls also set the end-time range and job-only flag the filter reads.
 */
package com.melrotra.dp.xsb.persistence.mongodb.impl;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.MongoCursor;
import com.melrotra.dp.xsb.commons.XSBException;
import com.melrotra.dp.xsb.commons.policy.XSBStatus;
import com.melrotra.dp.xsb.commons.utility.TimeConversionUtil;
import com.melrotra.dp.xsb.persistence.dao.JobsessionDAO;
import com.melrotra.dp.xsb.persistence.dao.XSBDAOException;
import com.melrotra.dp.xsb.persistence.dao.XSBRecordDoesNotExistException;
import com.melrotra.dp.xsb.persistence.dto.AggregationDTO;
import com.melrotra.dp.xsb.persistence.dto.DTOType;
import com.melrotra.dp.xsb.persistence.dto.EndeavourPolicyDTO;
import com.melrotra.dp.xsb.persistence.dto.JobsessionDTO;
import com.melrotra.dp.xsb.persistence.dto.JobsessionSearchCriteria;
import com.melrotra.dp.xsb.persistence.dto.JobsessionStatsDTO;
import com.melrotra.dp.xsb.persistence.dto.JobsessionStatus;
import com.melrotra.dp.xsb.persistence.dto.JobsessionTrendDTO;
import com.melrotra.dp.xsb.persistence.dto.JobsessionTrendInfo;
import com.melrotra.dp.xsb.persistence.dto.SearchResultPage;
import com.melrotra.dp.xsb.persistence.dto.SortCriteria;
import com.melrotra.dp.xsb.persistence.mongodb.BsonMapper;
import com.melrotra.dp.xsb.persistence.mongodb.messages.LogMessages;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Pattern;

import org.bson.Document;
import org.bson.types.ObjectId;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.MessageSource;
import org.springframework.data.domain.Sort;
import org.springframework.data.mongodb.core.FindAndModifyOptions;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.data.mongodb.core.query.Update;
import org.springframework.stereotype.Repository;

/**
 * Repository bean that builds native BSON filters for searches and Spring Query objects for
 * single-record reads, updates and deletes, all against the collection named by myDTO.
 */
@Repository
public class JobsessionDAOImpl extends DBEntityDAOImpl<JobsessionDTO> implements
		JobsessionDAO {

	private static final Logger logger = LoggerFactory
			.getLogger(JobsessionDAOImpl.class);

	/**
	 * Field names inside stored job-session documents, shared by the mapper, the filter builders
	 * and the update specs, so renaming a stored field means changing it only here.
	 */
	private static final String JOB_ID = "entityId";
	private static final String JOB_TYPE = "type";
	private static final String JOB_SUBTYPE = "subType";
	private static final String JOB_SUBPOLICYTYPE = "subPolicyType";
	private static final String JOB_SERVICEID = "serviceId";
	private static final String JOB_NAME = "name";
	private static final String JOB_STATUS = "status";
	private static final String JOB_NEXTACTION = "nextAction";
	private static final String INDEX_STATUS = "index";
	private static final String JOB_JOBID = "jobId";
	private static final String JOB_TASKID = "taskId";
	private static final String JOB_JOBNAME = "jobName";
	private static final String JOB_START = "start";
	private static final String JOB_END = "end";
	/**
	 * The same digits as JOB_MAX_TIME as text; it is only passed as a debug log argument when the
	 * unstarted or uncompleted exclusions are applied.
	 */
	private static final String JOB_MAX_TIME_STR = "9223372036854000000";
	private static final String JOB_UPDATE = "upd";
	private static final String JOB_RETENTION = "retention";
	private static final String JOB_SESSIONID = "sessionId";
	private static final String JOB_MESSAGE = "message";
	private static final String JOB_DESCRIPTION = "description";
	private static final String JOB_RESULTS = "results";
	private static final String JOB_RESOURCEID = "resourceId";
	private static final String JOB_TRACKINGID = "trackingId";
	private static final String JOB_PROPERTIES = "properties";
	private static final String JOB_TASKCOUNT = "taskCount";
	private static final String JOB_INDEXSTATUS = "status";
	private static final String JOB_RETENTIONUNIT = "retentionUnit";
	private static final String JOB_RETENTIONUNIT_DAY = "day";
	private static final String JOB_EXPIRED = "expired";
	private static final String JOB_NOT_EXPIRED_BY_USER = "notExpiredByUser";
	private static final String JOB_HASCATALOG = "hasCatalog";
	private static final String JOB_HASCONDENSED = "hasCondensed";
	private static final String JOB_RERUN = "rerun";
	private static final String JOB_USERUPDATE = "userUpdate";
	private static final String JOB_EXPIRESAT = "expiresAt";
	private static final String JOB_EXPIRATIONTIME = "expirationTime";
	private static final String JOB_TREND = "TREND";
	/**
	 * Dotted path into the embedded policySnapshot document, so policy filters match the entityId
	 * stored inside the snapshot, not a top-level field.
	 */
	private static final String JOB_POLICYID = "policySnapshot.entityId";
	private static final String DAY = "day";
	private static final String HOUR = "hour";
	private static final String MINUTE = "minute";
	private static final String CASE_SENSITIVE = "CASE_SENSITIVE";
	private static final String CASE_INSENSITIVE = "CASE_INSENSITIVE";
	private static final String PATTERN_STAR = "*";

	/**
	 * Exclusive upper bound used with $lt on start and end in addCriteriaForJobStartEndTime and in
	 * addCriteriaForEndTimeRange when only a lower bound is given.
	 */
	private static final Long JOB_MAX_TIME = Long.valueOf(9223372036854000000L);
	private static final int MINIMUM_QUERY_CRITERIA = 1;
	private static final int MINIMUM_UPDATE_CRITERIA = 1;

	/**
	 * Number of attempts create makes to insert a record under a freshly generated ObjectId-based
	 * session id before a last attempt is made outside the retry loop.
	 */
	private static final int MAXIMUM_RETRY_COUNT = 10;

	/**
	 * Resolves every debug message from a LogMessages key name plus arguments, always with the
	 * fixed US locale below.
	 */
	@Autowired
	private MessageSource messageResource;
	
	private Locale locale = Locale.US;

	/**
	 * Returns the raw value under key cast to a map, or null when the field is absent; a stored
	 * value that is not a Map fails the cast with ClassCastException.
	 */
	protected static Map<String, Object> getJobsessionPropertyValue(
			Document dbObj, String key) {
		Object v = dbObj.get(key);
		if (v == null)
			return null;
		return (Map<String, Object>) v;
	}

	/**
	 * A utility class that maps JobsessionDTO
	 */
	public static class JobsessionMapper implements
			BsonMapper<JobsessionDTO> {
		/**
		 * Copies fields one by one from a raw document into a new DTO, turning _id into the UUID
		 * string. policySnapshot, taskCount, taskKey and sessionKey are not read here, so a DTO
		 * built by this mapper leaves them unset.
		 */
		@Override
		public JobsessionDTO mapObject(Document dbObj) {
			JobsessionDTO x = new JobsessionDTO();
			x.setUUID(getStringValue(dbObj, "_id"));
			x.setId(getLongValue(dbObj, JobsessionDAOImpl.JOB_ID));
			x.setType(getStringValue(dbObj, JobsessionDAOImpl.JOB_TYPE));
			x.setName(getStringValue(dbObj, JobsessionDAOImpl.JOB_NAME));
			x.setServiceId(getStringValue(dbObj,
					JobsessionDAOImpl.JOB_SERVICEID));
			x.setJobId(getStringValue(dbObj, JobsessionDAOImpl.JOB_JOBID));
			x.setTaskId(getLongValue(dbObj, JobsessionDAOImpl.JOB_TASKID));
			x.setJobName(getStringValue(dbObj, JobsessionDAOImpl.JOB_JOBNAME));
			x.setStart(getLongValue(dbObj, JobsessionDAOImpl.JOB_START));
			x.setEnd(getLongValue(dbObj, JobsessionDAOImpl.JOB_END));
			x.setUpdate(getLongValue(dbObj, JobsessionDAOImpl.JOB_UPDATE));
			x.setMessage(getStringValue(dbObj, JobsessionDAOImpl.JOB_MESSAGE));
			x.setDescription(getStringValue(dbObj,
					JobsessionDAOImpl.JOB_DESCRIPTION));
			x.setStatus(getStringValue(dbObj, JobsessionDAOImpl.JOB_STATUS));
			x.setNextAction(getStringValue(dbObj,
					JobsessionDAOImpl.JOB_NEXTACTION));
			x.setIndexStatus(getStringValue(dbObj,
					JobsessionDAOImpl.INDEX_STATUS));
			x.setResults(getStringValue(dbObj, JobsessionDAOImpl.JOB_RESULTS));
			x.setSessionId(getLongValue(dbObj, JobsessionDAOImpl.JOB_SESSIONID));
			x.setResourceId(getStringValue(dbObj,
					JobsessionDAOImpl.JOB_RESOURCEID));
			x.setTrackingId(getStringValue(dbObj,
					JobsessionDAOImpl.JOB_TRACKINGID));
			x.setRetention(getLongValue(dbObj, JobsessionDAOImpl.JOB_RETENTION));
			x.setRetentionUnit(getStringValue(dbObj,
					JobsessionDAOImpl.JOB_RETENTIONUNIT));
			x.setExpiresAt(getLongValue(dbObj, JobsessionDAOImpl.JOB_EXPIRESAT));
			x.setExpirationTime(getLongValue(dbObj,
					JobsessionDAOImpl.JOB_EXPIRATIONTIME));
			x.setExpired(getBooleanValue(dbObj, JobsessionDAOImpl.JOB_EXPIRED));
			x.setHasCatalog(getBooleanValue(dbObj,
					JobsessionDAOImpl.JOB_HASCATALOG));
			x.setHasCondensed(getBooleanValue(dbObj,
					JobsessionDAOImpl.JOB_HASCONDENSED));
			x.setUserUpdate(getBooleanValue(dbObj,
					JobsessionDAOImpl.JOB_USERUPDATE));
			// properties comes back as the stored embedded map itself, not as a typed object.
			x.setProperties(getJobsessionPropertyValue(dbObj,
					JobsessionDAOImpl.JOB_PROPERTIES));
			return x;
		}
	}

	/**
	 * myDTO selects the collection: every mongoOps call in this class passes myDTO.name() as the
	 * collection name.
	 */
	public JobsessionDAOImpl() {
		this.myDTO = DTOType.JOBSESSION;
	}

	/**
	 * Builds the filter by calling each helper in a fixed order on one Document. Document.put
	 * replaces an existing key, so order decides which condition wins when two helpers touch the
	 * same field: addCriteriaForJob rewrites the jobId written by addCriteriaForJobTask, and
	 * addCriteriaForJobExpired can replace an expiresAt range. qC gets a count only from helpers
	 * that call incCriteriaCount.
	 */
	private Document nativeQueryBuilder(JobsessionSearchCriteria sC,
			QueryCriteria qC) {
		Document q = new Document();
		addCriteriaForUUID(sC, q, qC);
		addCriteriaForJobTask(sC, q, qC);
		addCriteriaForType(sC, q, qC);
		addCriteriaForProperties(sC, q, qC);
		addCriteriaForJob(sC, q, qC);
		addCriteriaForJobStatus(sC, q, qC);
		addCriteriaForJobNextAction(sC, q, qC);
		addCriteriaForJobTracking(sC, q, qC);
		addCriteriaForJobResource(sC, q, qC);
		addCriteriaForServiceId(sC, q, qC);
		addCriteriaForIndexStatus(sC, q, qC);
		addCriteriaForPolicyId(sC, q, qC);
		// The four time helpers share the start and end keys. With exclUncompleted set and an
		// end-time range of [1000, 2000], the range replaces the (0, JOB_MAX_TIME) end condition,
		// and a jobEndLaterThan date then replaces the range, because each later put overwrites
		// end.
		addCriteriaForJobStartEndTime(sC, q);
		addCriteriaForEndTimeRange(sC, q);
		addCriteriaForJobTime(sC, q);
		addCriteriaForJobEndTime(sC, q);
		addCriteriaForJobExpirationTime(sC, q);
		addCriteriaForJobExpiresAt(sC, q);
		// Runs after addCriteriaForJobExpiresAt, so hasNotBeenExpiredByUser replaces any expiresAt
		// range with a null match.
		addCriteriaForJobExpired(sC, q);
		addCriteriaForJobHasCatalog(sC, q);
		addCriteriaForJobHasCondensed(sC, q);
		addCriteriaForJobRerunnable(sC, q);
		return q;
	}

	/**
	 * Each map key is used directly as a document field name, so dotted keys reach into embedded
	 * documents. One value gives an equality match and several give $in. The count goes up once
	 * per non-empty key, so two property keys already give delete(sC) a count of 2.
	 */
	private void addCriteriaForProperties(JobsessionSearchCriteria sC,
			Document q, QueryCriteria qC) {
		Map<String, List<String>> propertiesMap = sC.getPropertyList();
		// Keys with a null or empty value list add nothing and are skipped.
		for (String key : propertiesMap.keySet()) {
			List<String> sList = propertiesMap.get(key);
			int n = sList == null ? 0 : sList.size();
			if (n > 0) {
				if (n > 1)
					q.put(key, new Document("$in", sList));
				else
					q.put(key, sList.get(0));
				// Only the first value is recorded as the queried value, even when the filter uses
				// $in over several.
				qC.incCriteriaCount();
				qC.setQueriedName(key);
				qC.setQueriedValue(sList.get(0));
			}
		}
	}

	/**
	 * Adds inclusion filters for type, subType and subPolicyType and exclusion filters for type
	 * and subType. Each inclusion counts as one criterion and each exclusion counts as none. One
	 * value gives equality and several give $in.
	 */
	private void addCriteriaForType(JobsessionSearchCriteria sC, Document q,
			QueryCriteria qC) {
		List<String> tList = sC.getTypes();
		List<String> sList = sC.getSubTypes();
		List<String> extList = sC.getExcludeTypes();
		List<String> exsList = sC.getExcludeSubTypes();
		List<String> spList = sC.getSubPolicyTypes();
		int n = 0;
		// n is reused across the three inclusion lists, so each list is measured again before its
		// own block.
		n = tList == null ? 0 : tList.size();
		if (n > 0) {
			if (n > 1)
				q.put(JobsessionDAOImpl.JOB_TYPE, new Document("$in", tList));
			else
				q.put(JobsessionDAOImpl.JOB_TYPE, tList.get(0));
			logger.debug(messageResource.getMessage(
					LogMessages.MONGO_QUERY_BUILDER_JOB_TYPE.name(), 
					new Object[] { tList.toString() }, 
					locale));
			qC.incCriteriaCount();
			qC.setQueriedName(JobsessionDAOImpl.JOB_TYPE);
			qC.setQueriedValue(tList.get(0));
		}
		n = sList == null ? 0 : sList.size();
		if (n > 0) {
			if (n > 1)
				q.put(JobsessionDAOImpl.JOB_SUBTYPE,
						new Document("$in", sList));
			else
				q.put(JobsessionDAOImpl.JOB_SUBTYPE, sList.get(0));
			logger.debug(messageResource.getMessage(
					LogMessages.MONGO_QUERY_BUILDER_JOB_SUBTYPE.name(), 
					new Object[] { sList.toString() }, 
					locale));
			qC.incCriteriaCount();
			qC.setQueriedName(JobsessionDAOImpl.JOB_SUBTYPE);
			qC.setQueriedValue(sList.get(0));
		}
		// An exclusion replaces the inclusion on the same key: types [A] with excludeTypes [B]
		// leaves only type: {$nin: [B]} in the filter, and the earlier count of 1 for type remains
		// in qC.
		if (extList.size() > 0) {
			q.put(JobsessionDAOImpl.JOB_TYPE, new Document("$nin", extList));
			logger.debug(
					messageResource.getMessage(
							LogMessages.MONGO_QUERY_BUILDER_JOB_EXCLUDE_TYPE.name(), 
							new Object[] { extList.toString() }, 
							locale));
		}
		if (exsList.size() > 0) {
			q.put(JobsessionDAOImpl.JOB_SUBTYPE, new Document("$nin", exsList));
			logger.debug(messageResource.getMessage(
					LogMessages.MONGO_QUERY_BUILDER_JOB_EXCLUDE_SUBTYPE.name(), 
					new Object[] { exsList.toString() }, 
					locale));
		}
		// subPolicyType has an inclusion list only; getRerunnableJobsessions and its siblings set
		// it to narrow reruns to one sub policy type.
		n = spList == null ? 0 : spList.size();
		if (n > 0) {
			if (n > 1)
				q.put(JobsessionDAOImpl.JOB_SUBPOLICYTYPE, new Document("$in",
						spList));
			else
				q.put(JobsessionDAOImpl.JOB_SUBPOLICYTYPE, spList.get(0));
			logger.debug(messageResource.getMessage(
					LogMessages.MONGO_QUERY_BUILDER_JOB_SUBPOLICYTYPE.name(), 
					new Object[] { spList.toString() }, 
					locale));
			qC.incCriteriaCount();
			qC.setQueriedName(JobsessionDAOImpl.JOB_SUBPOLICYTYPE);
			qC.setQueriedValue(spList.get(0));
		}
	}

	/**
	 * Filters on session ids, job ids and task ids, then applies the jobOnly and taskOnly flags to
	 * taskId. Session and task lists each count one criterion.
	 */
	private void addCriteriaForJobTask(JobsessionSearchCriteria sC,
			Document q, QueryCriteria qC) {
		List<Long> jList = sC.getJobSessions();
		List<String> bList = sC.getJobs();
		List<Long> tList = sC.getTasks();
		boolean taskOnly = sC.isTaskOnly();
		boolean jobOnly = sC.isJobOnly();
		int n = jList == null ? 0 : jList.size();
		if (n > 0) {
			if (n > 1)
				q.put(JobsessionDAOImpl.JOB_SESSIONID, new Document("$in", jList));
			else
				q.put(JobsessionDAOImpl.JOB_SESSIONID, jList.get(0));
			qC.incCriteriaCount();
			qC.setQueriedName(JobsessionDAOImpl.JOB_SESSIONID);
			qC.setQueriedValue(jList.get(0));
			logger.debug(messageResource.getMessage(
					LogMessages.MONGO_QUERY_BUILDER_JOB_SESSIONID.name(), 
					new Object[] { jList.toString() }, 
					locale));
		}
		// The job id list here records its name and value in qC without counting;
		// addCriteriaForJob runs later, writes the same key again and adds the count.
		int b = bList == null ? 0 : bList.size();
		if (b > 0) {
			if (b > 1)
				q.put(JobsessionDAOImpl.JOB_JOBID, new Document("$in", bList));
			else
				q.put(JobsessionDAOImpl.JOB_JOBID, bList.get(0));
			qC.setQueriedName(JobsessionDAOImpl.JOB_JOBID);
			qC.setQueriedValue(bList.get(0));
			logger.debug(messageResource.getMessage(
					LogMessages.MONGO_QUERY_BUILDER_JOB_JOBID.name(), 
					new Object[] { bList.toString() }, 
					locale));
		}
		int t = tList == null ? 0 : tList.size();
		if (t > 0) {
			if (t > 1)
				q.put(JobsessionDAOImpl.JOB_TASKID, new Document("$in", tList));
			else
				q.put(JobsessionDAOImpl.JOB_TASKID, tList.get(0));
			qC.incCriteriaCount();
			qC.setQueriedName(JobsessionDAOImpl.JOB_TASKID);
			qC.setQueriedValue(tList.get(0));
			logger.debug(messageResource.getMessage(
					LogMessages.MONGO_QUERY_BUILDER_JOB_TASKID.name(), 
					new Object[] { tList.toString() }, 
					locale));
		}

		// jobOnly replaces any task filter written above: tasks [3] with jobOnly ends as taskId 0,
		// so only session records match.
		if (jobOnly) {
			q.put(JobsessionDAOImpl.JOB_TASKID, Long.valueOf(0L));
		}
		// taskOnly applies only when no task ids were given, matching every record with taskId of
		// 1 or more; an explicit task list already limits the result to those tasks.
		if ((taskOnly) && (t < 1))
			q.put(JobsessionDAOImpl.JOB_TASKID, new Document("$gte", 1));
	}

	/**
	 * Matches one record by its ObjectId and counts as one criterion.
	 */
	private void addCriteriaForUUID(JobsessionSearchCriteria sC, Document q,
			QueryCriteria qC) {
		String id = sC.getUUID();
		if (id != null) {
			// new ObjectId throws IllegalArgumentException when the string is not a 24-character
			// hex id, so a malformed UUID fails the whole filter build.
			q.put("_id", new ObjectId(id));
			qC.incCriteriaCount();
			qC.setQueriedName("_id");
			qC.setQueriedValue(id);
			logger.debug(messageResource.getMessage(
					LogMessages.MONGO_QUERY_BUILDER_OBJECT_ID.name(), 
					new Object[] { id }, 
					locale));
		}
	}

	/**
	 * Turns the two optional Date bounds into inclusive epoch-millisecond bounds on start. With
	 * both set, one sub-document holds both: dates at 1000 ms and 5000 ms give start: {$gte: 1000,
	 * $lte: 5000}.
	 */
	private void addCriteriaForJobTime(JobsessionSearchCriteria sC, Document q) {
		Date jobTimeGreaterThan = sC.getJobLaterThan();
		Date jobTimeLessThan = sC.getJobEarlierThan();
		if ((jobTimeGreaterThan != null) && (jobTimeLessThan != null)) {
			q.put(JobsessionDAOImpl.JOB_START,
					new Document("$gte", jobTimeGreaterThan.getTime()).append(
							"$lte", jobTimeLessThan.getTime()));
			logger.debug(messageResource.getMessage(
					LogMessages.MONGO_QUERY_BUILDER_DATE_JOB_GTE_LTE.name(), 
					new Object[] { jobTimeGreaterThan, jobTimeLessThan }, 
					locale));
		} else if (jobTimeGreaterThan != null) {
			q.put(JobsessionDAOImpl.JOB_START,
					new Document("$gte", jobTimeGreaterThan.getTime()));
			logger.debug(messageResource.getMessage(
					LogMessages.MONGO_QUERY_BUILDER_DATE_JOB_GTE.name(), 
					new Object[] { jobTimeGreaterThan }, 
					locale));
		} else if (jobTimeLessThan != null) {
			q.put(JobsessionDAOImpl.JOB_START,
					new Document("$lte", jobTimeLessThan.getTime()));
			logger.debug(messageResource.getMessage(
					LogMessages.MONGO_QUERY_BUILDER_DATE_JOB_LTE.name(), 
					new Object[] { jobTimeLessThan }, 
					locale));
		}
	}

	/**
	 * Same inclusive bound logic as addCriteriaForJobTime, applied to end; it runs after
	 * addCriteriaForEndTimeRange, so a date bound replaces an end-time range.
	 */
	private void addCriteriaForJobEndTime(JobsessionSearchCriteria sC,
			Document q) {
		Date jobEndTimeGreaterThan = sC.getJobEndLaterThan();
		Date jobEndTimeLessThan = sC.getJobEndEarlierThan();
		if ((jobEndTimeGreaterThan != null) && (jobEndTimeLessThan != null)) {
			q.put(JobsessionDAOImpl.JOB_END,
					new Document("$gte", jobEndTimeGreaterThan.getTime())
							.append("$lte", jobEndTimeLessThan.getTime()));
			logger.debug(messageResource.getMessage(
					LogMessages.MONGO_QUERY_BUILDER_DATE_JOBEND_GTE_LTE.name(), 
					new Object[] { jobEndTimeGreaterThan, jobEndTimeLessThan }, 
					locale));
		} else if (jobEndTimeGreaterThan != null) {
			q.put(JobsessionDAOImpl.JOB_END,
					new Document("$gte", jobEndTimeGreaterThan.getTime()));
			logger.debug(messageResource.getMessage(
					LogMessages.MONGO_QUERY_BUILDER_DATE_JOBEND_GTE.name(), 
					new Object[] { jobEndTimeGreaterThan }, 
					locale));
		} else if (jobEndTimeLessThan != null) {
			q.put(JobsessionDAOImpl.JOB_END,
					new Document("$lte", jobEndTimeLessThan.getTime()));
			logger.debug(messageResource.getMessage(
					LogMessages.MONGO_QUERY_BUILDER_DATE_JOBEND_LTE.name(), 
					new Object[] { jobEndTimeLessThan }, 
					locale));
		}
	}

	/**
	 * Inclusive bounds on expiresAt; the Long values are used as given, with no Date conversion.
	 */
	private void addCriteriaForJobExpiresAt(JobsessionSearchCriteria sC,
			Document q) {
		Long jobExpirationTimeGreaterThan = sC.getExpireLaterThan();
		Long jobExpirationTimeLessThan = sC.getExpireEarlierThan();
		if ((jobExpirationTimeGreaterThan != null)
				&& (jobExpirationTimeLessThan != null)) {
			q.put(JobsessionDAOImpl.JOB_EXPIRESAT,
					new Document("$gte", jobExpirationTimeGreaterThan).append(
							"$lte", jobExpirationTimeLessThan));
			logger.debug(messageResource.getMessage(
					LogMessages.MONGO_QUERY_BUILDER_JOB_EXPIRESAT_GTE_LTE.name(), 
					new Object[] { jobExpirationTimeGreaterThan, jobExpirationTimeLessThan }, 
					locale));
		} else if (jobExpirationTimeGreaterThan != null) {
			q.put(JobsessionDAOImpl.JOB_EXPIRESAT,
					new Document("$gte", jobExpirationTimeGreaterThan));
			logger.debug(messageResource.getMessage(
					LogMessages.MONGO_QUERY_BUILDER_JOB_EXPIRESAT_GTE.name(), 
					new Object[] { jobExpirationTimeGreaterThan }, 
					locale));
		} else if (jobExpirationTimeLessThan != null) {
			q.put(JobsessionDAOImpl.JOB_EXPIRESAT,
					new Document("$lte", jobExpirationTimeLessThan));
			logger.debug(messageResource.getMessage(
					LogMessages.MONGO_QUERY_BUILDER_JOB_EXPIRESAT_LTE.name(), 
					new Object[] { jobExpirationTimeLessThan }, 
					locale));
		}
	}

	/**
	 * Inclusive bounds on expirationTime, built the same way as the expiresAt bounds above.
	 */
	private void addCriteriaForJobExpirationTime(JobsessionSearchCriteria sC,
			Document q) {
		Long jobExpirationTimeGreaterThan = sC.getExpirationTimeLaterThan();
		Long jobExpirationTimeLessThan = sC.getExpirationTimeEarlierThan();
		if ((jobExpirationTimeGreaterThan != null)
				&& (jobExpirationTimeLessThan != null)) {
			q.put(JobsessionDAOImpl.JOB_EXPIRATIONTIME,
					new Document("$gte", jobExpirationTimeGreaterThan).append(
							"$lte", jobExpirationTimeLessThan));
			logger.debug(messageResource.getMessage(
					LogMessages.MONGO_QUERY_BUILDER_JOB_EXPIRATION_GTE_LTE.name(), 
					new Object[] { jobExpirationTimeGreaterThan, jobExpirationTimeLessThan }, 
					locale));
		} else if (jobExpirationTimeGreaterThan != null) {
			q.put(JobsessionDAOImpl.JOB_EXPIRATIONTIME,
					new Document("$gte", jobExpirationTimeGreaterThan));
			logger.debug(messageResource.getMessage(
					LogMessages.MONGO_QUERY_BUILDER_JOB_EXPIRATION_GTE.name(), 
					new Object[] { jobExpirationTimeGreaterThan }, 
					locale));
		} else if (jobExpirationTimeLessThan != null) {
			q.put(JobsessionDAOImpl.JOB_EXPIRATIONTIME,
					new Document("$lte", jobExpirationTimeLessThan));
			logger.debug(messageResource.getMessage(
					LogMessages.MONGO_QUERY_BUILDER_JOB_EXPIRATION_LTE.name(), 
					new Object[] { jobExpirationTimeLessThan }, 
					locale));
		}
	}

	/**
	 * Applies the expiry flags. Unlike most helpers it logs even when no condition is added, and
	 * it adds nothing to qC.
	 */
	private void addCriteriaForJobExpired(JobsessionSearchCriteria sC,
			Document q) {
		Boolean includeExpired = sC.isIncludeExpired();
		Boolean onlyExpired = sC.isOnlyExpired();
		Boolean hasNotBeenExpiredByUser = sC.hasNotBeenExpiredByUser();
		// A null value matches documents where expiresAt is null or missing, and replaces any
		// expiresAt range set earlier.
		if (hasNotBeenExpiredByUser) {
			q.put(JobsessionDAOImpl.JOB_EXPIRESAT, null);
		}
		logger.debug(messageResource.getMessage(
				LogMessages.MONGO_QUERY_BUILDER_JOB_HAS_NOT_EXPIRED_BY_USER.name(), 
				new Object[] { hasNotBeenExpiredByUser.toString() }, 
				locale));
		// When expired records are excluded, onlyExpired picks records with expired true;
		// otherwise $ne true keeps records where expired is false or missing. includeExpired true
		// skips both, whatever onlyExpired says.
		if (!includeExpired) {
			if (onlyExpired) {
				q.put(JobsessionDAOImpl.JOB_EXPIRED, Boolean.valueOf(true));
			} else {
				q.put(JobsessionDAOImpl.JOB_EXPIRED, new Document("$ne",
						Boolean.valueOf(true)));
			}
		}
		logger.debug(messageResource.getMessage(
				LogMessages.MONGO_QUERY_BUILDER_JOB_EXPIRED.name(), 
				new Object[] { includeExpired.toString(), onlyExpired.toString() }, 
				locale));
	}

	/**
	 * Same three-way logic for hasCatalog: the default case uses $ne false, so records without the
	 * field still match.
	 */
	private void addCriteriaForJobHasCatalog(JobsessionSearchCriteria sC,
			Document q) {
		Boolean includeNoCatalog = sC.isIncludeNoCatalog();
		Boolean onlyNoCatalog = sC.isOnlyNoCatalog();
		// onlyNoCatalog is read only when includeNoCatalog is false.
		if (!includeNoCatalog) {
			if (onlyNoCatalog) {
				q.put(JobsessionDAOImpl.JOB_HASCATALOG, Boolean.valueOf(false));
			} else {
				q.put(JobsessionDAOImpl.JOB_HASCATALOG, new Document("$ne",
						Boolean.valueOf(false)));
			}
		}
		logger.debug(messageResource.getMessage(
				LogMessages.MONGO_QUERY_BUILDER_JOB_HASCATALOG.name(), 
				new Object[] { includeNoCatalog.toString(), onlyNoCatalog.toString() }, 
				locale));
	}

	/**
	 * Condensed filter: onlyUncondensed wins if both flags are set, and $ne true also matches
	 * records with no hasCondensed field.
	 */
	private void addCriteriaForJobHasCondensed(JobsessionSearchCriteria sC,
			Document q) {
		Boolean onlyUncondensed = sC.isOnlyUncondensed();
		Boolean onlyCondensed = sC.isOnlyCondensed();
		if (onlyUncondensed) {
			q.put(JobsessionDAOImpl.JOB_HASCONDENSED, new Document("$ne",
					Boolean.valueOf(true)));
		} else if (onlyCondensed) {
			q.put(JobsessionDAOImpl.JOB_HASCONDENSED, Boolean.valueOf(true));
		}
		logger.debug(messageResource.getMessage(
				LogMessages.MONGO_QUERY_BUILDER_JOB_HASCONDENSED.name(), 
				new Object[] { onlyCondensed.toString(), onlyUncondensed.toString() }, 
				locale));
	}

	/**
	 * Rerun filter in three cases: onlyRerunnable forces rerun true; otherwise, unless
	 * not-rerunnable records are included, onlyNotRerunnable picks rerun false and the default
	 * drops only records where rerun is false.
	 */
	private void addCriteriaForJobRerunnable(JobsessionSearchCriteria sC,
			Document q) {
		Boolean onlyRerunnable = sC.isOnlyRerunnable();
		Boolean includeNotRerunnable = sC.isIncludeNotRerunnable();
		Boolean onlyNotRerunnable = sC.isOnlyNotRerunnable();
		// The onlyRerunnable check comes first, so it overrides both other flags.
		if (onlyRerunnable) {
			q.put(JobsessionDAOImpl.JOB_RERUN, Boolean.valueOf(true));
		} else if (!includeNotRerunnable) {
			if (onlyNotRerunnable) {
				q.put(JobsessionDAOImpl.JOB_RERUN, Boolean.valueOf(false));
			} else {
				q.put(JobsessionDAOImpl.JOB_RERUN, new Document("$ne",
						Boolean.valueOf(false)));
			}
		}
		logger.debug(messageResource.getMessage(
				LogMessages.MONGO_QUERY_BUILDER_JOB_RERUN.name(), 
				new Object[] { onlyRerunnable.toString(), includeNotRerunnable.toString(), onlyNotRerunnable.toString() }, 
				locale));
	}

	/**
	 * Limits start and end to values strictly between 0 and JOB_MAX_TIME, which drops records
	 * whose start or end holds 0 or a value at or above that bound.
	 */
	private void addCriteriaForJobStartEndTime(JobsessionSearchCriteria sC,
			Document q) {
		// The start condition can still be replaced by addCriteriaForJobTime, which runs later and
		// writes the same key.
		if (sC.isExclUnstarted()) {
			q.put(JobsessionDAOImpl.JOB_START,
					new Document("$gt", Long.valueOf(0L)).append("$lt",
							JobsessionDAOImpl.JOB_MAX_TIME));
			logger.debug(messageResource.getMessage(
					LogMessages.MONGO_QUERY_BUILDER_DATE_JOB_GTE_LTE.name(), 
					new Object[] { "0", JobsessionDAOImpl.JOB_MAX_TIME_STR }, 
					locale));
		}
		// The end condition can be replaced by addCriteriaForEndTimeRange or
		// addCriteriaForJobEndTime, both of which run later.
		if (sC.isExclUncompleted()) {
			q.put(JobsessionDAOImpl.JOB_END,
					new Document("$gt", Long.valueOf(0L)).append("$lt",
							JobsessionDAOImpl.JOB_MAX_TIME));
			logger.debug(messageResource.getMessage(
					LogMessages.MONGO_QUERY_BUILDER_DATE_JOBEND_GTE_LTE.name(), 
					new Object[] { "0", JobsessionDAOImpl.JOB_MAX_TIME_STR }, 
					locale));
		}
	}

	/**
	 * Turns the criteria's end-time list into exclusive bounds on end: [1000, 2000] gives end >
	 * 1000 and < 2000, and [1000] alone gives end > 1000 and < JOB_MAX_TIME. Elements after the
	 * second are ignored, and the stats and trend preparers fill this list.
	 */
	private void addCriteriaForEndTimeRange(JobsessionSearchCriteria sC,
			Document q) {
		List<Long> etrList = sC.getEndTimeRangeList();
		int n = etrList.size();
		if (n > 0) {
			// The list is read without a null check, unlike the other criteria lists, so the
			// criteria must return a list here.
			if (n > 1)
				q.put(JobsessionDAOImpl.JOB_END,
						new Document("$gt", etrList.get(0)).append("$lt",
								etrList.get(1)));
			else
				q.put(JobsessionDAOImpl.JOB_END,
						new Document("$gt", etrList.get(0)).append("$lt",
								JobsessionDAOImpl.JOB_MAX_TIME));
			// The list elements themselves become the message arguments, so a one-element list
			// supplies a single argument.
			logger.debug(messageResource.getMessage(
					LogMessages.MONGO_QUERY_BUILDER_DATE_JOBEND_GTE_LTE.name(), 
					etrList.toArray(new Object[etrList.size()]), 
					locale));
		}
	}

	/**
	 * Matches the index field against one or several statuses and counts one criterion.
	 */
	private void addCriteriaForIndexStatus(JobsessionSearchCriteria sC,
			Document q, QueryCriteria qC) {
		List<String> sList = sC.getIndexStatuses();
		int n = sList == null ? 0 : sList.size();
		if (n > 0) {
			if (n > 1)
				q.put(JobsessionDAOImpl.INDEX_STATUS, new Document("$in", sList));
			else
				q.put(JobsessionDAOImpl.INDEX_STATUS, sList.get(0));
			qC.incCriteriaCount();
			qC.setQueriedName(JobsessionDAOImpl.INDEX_STATUS);
			qC.setQueriedValue(sList.get(0));
			logger.debug(messageResource.getMessage(
					LogMessages.MONGO_QUERY_BUILDER_INDEX_STATUS.name(), 
					new Object[] { sList.toString() }, 
					locale));
		}
	}

	/**
	 * Matches serviceId against one or several ids and counts one criterion.
	 */
	private void addCriteriaForServiceId(JobsessionSearchCriteria sC,
			Document q, QueryCriteria qC) {
		List<String> sList = sC.getServiceIds();
		int n = sList == null ? 0 : sList.size();
		if (n > 0) {
			if (n > 1)
				q.put(JobsessionDAOImpl.JOB_SERVICEID, new Document("$in",
						sList));
			else
				q.put(JobsessionDAOImpl.JOB_SERVICEID, sList.get(0));
			qC.incCriteriaCount();
			qC.setQueriedName(JobsessionDAOImpl.JOB_SERVICEID);
			qC.setQueriedValue(sList.get(0));
			logger.debug(messageResource.getMessage(
					LogMessages.MONGO_QUERY_BUILDER_JOB_SERVICEID.name(), 
					new Object[] { sList.toString() }, 
					locale));
		}
	}

	/**
	 * Policies are matched on the policy snapshot's entity id. An exclusion is combined with an
	 * inclusion, using $ne for one value and $nin for several.
	 */
	private void addCriteriaForPolicyId(JobsessionSearchCriteria sC,
			Document q, QueryCriteria qC) {
		List<Long> pList = sC.getPolicies();
		List<Long> exList = sC.getExcludePolicies();
		int n = pList == null ? 0 : pList.size();
		if (n > 0) {
			if (n > 1)
				q.put(JobsessionDAOImpl.JOB_POLICYID, new Document("$in", pList));
			else
				q.put(JobsessionDAOImpl.JOB_POLICYID, pList.get(0));
			qC.incCriteriaCount();
			qC.setQueriedName(JobsessionDAOImpl.JOB_POLICYID);
			qC.setQueriedValue(pList.get(0));
			logger.debug(messageResource.getMessage(
					LogMessages.MONGO_QUERY_BUILDER_JOB_POLICYID.name(), 
					new Object[] { pList.toString() }, 
					locale));
		}
		int ex = exList == null ? 0 : exList.size();
		if (ex > 0) {
			// Worked case: exclude [5] with policies [1, 2] gives {$ne: 5, $in: [1, 2]}, which
			// replaces the plain $in put above; the inclusion's count of 1 stays in qC.
			Document pc = ex > 1 ? new Document("$nin", exList) : new Document("$ne", exList.get(0));
			if (n > 0)
				pc.put("$in", pList);
			q.put(JobsessionDAOImpl.JOB_POLICYID, pc);
			logger.debug(messageResource.getMessage(
					LogMessages.MONGO_QUERY_BUILDER_JOB_EXCLUDE_POLICYID.name(), 
					new Object[] { exList.toString() }, 
					locale));
		}
	}

	/**
	 * Job id inclusion and exclusion, then name matching, where a pattern takes precedence over an
	 * exact phrase, which takes precedence over name lists. Name lists are read only when neither
	 * a pattern nor a phrase is set.
	 */
	private void addCriteriaForJob(JobsessionSearchCriteria sC, Document q,
			QueryCriteria qC) {
		List<String> sList = sC.getJobs();
		List<String> exList = sC.getExcludeJobs();
		int n = sList == null ? 0 : sList.size();
		if (n > 0) {
			if (n > 1)
				q.put(JobsessionDAOImpl.JOB_JOBID, new Document("$in", sList));
			else
				q.put(JobsessionDAOImpl.JOB_JOBID, sList.get(0));
			qC.incCriteriaCount();
			qC.setQueriedName(JobsessionDAOImpl.JOB_JOBID);
			qC.setQueriedValue(sList.get(0));
			logger.debug(messageResource.getMessage(
					LogMessages.MONGO_QUERY_BUILDER_JOB_JOBID.name(), 
					new Object[] { sList.toString() }, 
					locale));
		}
		// Job exclusions always use $nin, even for a single id.
		int ex = exList == null ? 0 : exList.size();
		if (ex > 0) {
			// With both lists the condition is {$nin: excluded, $in: included} on one key,
			// replacing the inclusion put above.
			Document jc = new Document("$nin", exList);
			if (n > 0)
				jc.put("$in", sList);
			q.put(JobsessionDAOImpl.JOB_JOBID, jc);
			logger.debug(messageResource.getMessage(
					LogMessages.MONGO_QUERY_BUILDER_JOB_EXCLUDE_JOBID.name(), 
					new Object[] { exList.toString() }, 
					locale));
		}
		// isExclusion changes the filter only for an exact phrase; for a pattern it selects which
		// log message is written.
		String ph = sC.getExactPhrase();
		String p = sC.getMatchesPattern();
		boolean exclusion = sC.isExclusion();
		// Pattern matching: o starts as 0 and gets 2, the value of Pattern.CASE_INSENSITIVE, when
		// the search is not case-sensitive.
		if (p != null) {
			int o = 0;
			String caseSensitive = CASE_SENSITIVE;
			if (!sC.isSensitive()) {
				o |= 2;
				caseSensitive = CASE_INSENSITIVE;
			}
			String pat = PATTERN_STAR;
			// An empty pattern adds no filter and no count; only the log shows the placeholder
			// star.
			if (!p.isEmpty()) {
				String plc = sC.isSensitive() ? p : p.toLowerCase();
				Pattern compiledPattern = Pattern.compile(plc, o);
				pat = compiledPattern.pattern();
				// A java.util.regex.Pattern value is stored by the driver as a BSON regular
				// expression, so jobName is matched by regex rather than equality.
				q.put(JobsessionDAOImpl.JOB_JOBNAME, compiledPattern);
				qC.incCriteriaCount();
				qC.setQueriedName(JobsessionDAOImpl.JOB_JOBNAME);
				qC.setQueriedValue(compiledPattern);
			}
			if (exclusion) {
				logger.debug(messageResource.getMessage(
						LogMessages.MONGO_QUERY_BUILDER_NAME_PATTERN_EXCLUSION.name(), 
						new Object[] { pat, o, caseSensitive }, 
						locale));
			} else {
				logger.debug(messageResource.getMessage(
						LogMessages.MONGO_QUERY_BUILDER_NAME_PATTERN.name(), 
						new Object[] { pat, o, caseSensitive }, 
						locale));
			}
		} else if (ph != null) {
			// Case sensitivity does not change the exact-phrase filter: both branches put the
			// phrase for a match or $ne for an exclusion, and both count one criterion.
			if (sC.isSensitive()) {
				if (exclusion) {
					q.put(JobsessionDAOImpl.JOB_JOBNAME, new Document("$ne", ph));
					logger.debug(messageResource.getMessage(
							LogMessages.MONGO_QUERY_BUILDER_NAME_EXACT_PHRASE_EXCLUSION.name(), 
							new Object[] { ph }, 
							locale));
				} else {
					q.put(JobsessionDAOImpl.JOB_JOBNAME, ph);
					logger.debug(messageResource.getMessage(
							LogMessages.MONGO_QUERY_BUILDER_NAME_EXACT_PHRASE.name(), 
							new Object[] { ph }, 
							locale));
				}
				qC.incCriteriaCount();
				qC.setQueriedName(JobsessionDAOImpl.JOB_JOBNAME);
				qC.setQueriedValue(ph);
			} else {
				if (exclusion) {
					q.put(JobsessionDAOImpl.JOB_JOBNAME, new Document("$ne", ph));
					logger.debug(messageResource.getMessage(
							LogMessages.MONGO_QUERY_BUILDER_NAME_EXACT_PHRASE_EXCLUSION.name(), 
							new Object[] { ph }, 
							locale));
				} else {
					q.put(JobsessionDAOImpl.JOB_JOBNAME, ph);
					logger.debug(messageResource.getMessage(
							LogMessages.MONGO_QUERY_BUILDER_NAME_EXACT_PHRASE.name(), 
							new Object[] { ph }, 
							locale));
				}
				qC.incCriteriaCount();
				qC.setQueriedName(JobsessionDAOImpl.JOB_JOBNAME);
				qC.setQueriedValue(ph);
			}
		} else {
			// Name lists apply only without a pattern or phrase. An include list counts one
			// criterion; an exclude list replaces the include condition on jobName and counts
			// nothing.
			List<String> nameList = sC.getJobNames();
			n = nameList == null ? 0 : nameList.size();
			if (n > 0) {
				if (n > 1)
					q.put(JobsessionDAOImpl.JOB_JOBNAME, new Document("$in",
							nameList));
				else
					q.put(JobsessionDAOImpl.JOB_JOBNAME, nameList.get(0));
				qC.incCriteriaCount();
				qC.setQueriedName(JobsessionDAOImpl.JOB_JOBNAME);
				qC.setQueriedValue(nameList.get(0));
				logger.debug(messageResource.getMessage(
						LogMessages.MONGO_QUERY_BUILDER_JOB_JOBNAME.name(), 
						new Object[] { nameList.toString() }, 
						locale));
			}
			// A single excluded name uses $ne and several use $nin.
			nameList = sC.getExcludeJobNames();
			n = nameList == null ? 0 : nameList.size();
			if (n > 0) {
				if (n > 1)
					q.put(JobsessionDAOImpl.JOB_JOBNAME, new Document("$nin",
							nameList));
				else
					q.put(JobsessionDAOImpl.JOB_JOBNAME, new Document("$ne",
							nameList.get(0)));
				logger.debug(messageResource.getMessage(
						LogMessages.MONGO_QUERY_BUILDER_JOB_JOBNAME_EXCLUSION.name(), 
						new Object[] { nameList.toString() }, 
						locale));
			}
		}
	}

	/**
	 * Status exclusions are built first and inclusions second, so when both lists are given the
	 * inclusion replaces the exclusion on the status key. Only the inclusion counts a criterion.
	 */
	private void addCriteriaForJobStatus(JobsessionSearchCriteria sC,
			Document q, QueryCriteria qC) {
		List<String> sList = sC.getJobStatuses();
		List<String> exList = sC.getExcludeJobStatuses();
		int e = exList == null ? 0 : exList.size();
		if (e > 0) {
			// Adds the double-L spelling next to a single-L alias and appends it to the criteria's
			// own list, so the criteria keeps the added name afterwards. Exclude [CANCELED]
			// becomes two names and switches the filter from $ne to $nin.
			if (exList.contains("CANCELED")) {
				exList.add(XSBStatus.CANCELLED.name());
				e = exList.size();
			}
			if (exList.contains("CANCELING")) {
				exList.add(XSBStatus.CANCELLING.name());
				e = exList.size();
			}
			if (e > 1)
				q.put(JobsessionDAOImpl.JOB_STATUS, new Document("$nin", exList));
			else
				q.put(JobsessionDAOImpl.JOB_STATUS, new Document("$ne", exList
						.get(0)));
			logger.debug(messageResource.getMessage(
					LogMessages.MONGO_QUERY_BUILDER_JOB_STATUS_EXCLUSION.name(), 
					new Object[] { exList.toString() }, 
					locale));
		}
		int n = sList == null ? 0 : sList.size();
		if (n > 0) {
			if (sList.contains("CANCELED")) {
				sList.add(XSBStatus.CANCELLED.name());
				n = sList.size();
			}
			if (sList.contains("CANCELING")) {
				sList.add(XSBStatus.CANCELLING.name());
				n = sList.size();
			}
			// n is recomputed after the alias additions, so [CANCELED] alone turns into an $in
			// over two names.
			if (n > 1)
				q.put(JobsessionDAOImpl.JOB_STATUS, new Document("$in", sList));
			else
				q.put(JobsessionDAOImpl.JOB_STATUS, sList.get(0));
			qC.incCriteriaCount();
			qC.setQueriedName(JobsessionDAOImpl.JOB_STATUS);
			qC.setQueriedValue(sList.get(0));
			logger.debug(messageResource.getMessage(
					LogMessages.MONGO_QUERY_BUILDER_JOB_STATUS.name(), 
					new Object[] { sList.toString() }, 
					locale));
		}
	}

	/**
	 * Matches nextAction against one or several values and counts one criterion.
	 */
	private void addCriteriaForJobNextAction(JobsessionSearchCriteria sC,
			Document q, QueryCriteria qC) {
		List<String> sList = sC.getNextActions();
		int n = sList == null ? 0 : sList.size();
		if (n > 0) {
			if (n > 1)
				q.put(JobsessionDAOImpl.JOB_NEXTACTION, new Document("$in",
						sList));
			else
				q.put(JobsessionDAOImpl.JOB_NEXTACTION, sList.get(0));
			qC.incCriteriaCount();
			qC.setQueriedName(JobsessionDAOImpl.JOB_NEXTACTION);
			qC.setQueriedValue(sList.get(0));
			logger.debug(messageResource.getMessage(
					LogMessages.MONGO_QUERY_BUILDER_JOB_NEXTACTION.name(), 
					new Object[] { sList.toString() }, 
					locale));
		}
	}

	/**
	 * Matches trackingId against one or several values and counts one criterion.
	 */
	private void addCriteriaForJobTracking(JobsessionSearchCriteria sC,
			Document q, QueryCriteria qC) {
		List<String> tList = sC.getTrackings();
		int n = tList == null ? 0 : tList.size();
		if (n > 0) {
			if (n > 1)
				q.put(JobsessionDAOImpl.JOB_TRACKINGID,
						new Document("$in", tList));
			else
				q.put(JobsessionDAOImpl.JOB_TRACKINGID, tList.get(0));
			qC.incCriteriaCount();
			qC.setQueriedName(JobsessionDAOImpl.JOB_TRACKINGID);
			qC.setQueriedValue(tList.get(0));
			logger.debug(messageResource.getMessage(
					LogMessages.MONGO_QUERY_BUILDER_JOB_TRACKINGID.name(), 
					new Object[] { tList.toString() }, 
					locale));
		}
	}

	/**
	 * Matches resourceId against one or several values and counts one criterion.
	 */
	private void addCriteriaForJobResource(JobsessionSearchCriteria sC,
			Document q, QueryCriteria qC) {
		List<String> rList = sC.getResources();
		int n = rList == null ? 0 : rList.size();
		if (n > 0) {
			if (n > 1)
				q.put(JobsessionDAOImpl.JOB_RESOURCEID, new Document("$in",
						rList));
			else
				q.put(JobsessionDAOImpl.JOB_RESOURCEID, rList.get(0));
			qC.incCriteriaCount();
			qC.setQueriedName(JobsessionDAOImpl.JOB_RESOURCEID);
			qC.setQueriedValue(rList.get(0));
			logger.debug(messageResource.getMessage(
					LogMessages.MONGO_QUERY_BUILDER_JOB_RESOURCEID.name(), 
					new Object[] { rList.toString() }, 
					locale));
		}
	}

	/**
	 * Builds the sort document in list order; Document keeps insertion order, so the first
	 * SortCriteria is the primary sort key. No criteria gives an empty document.
	 */
	private Document nativeSortBuilder(JobsessionSearchCriteria sC) {
		Document s = new Document();
		List<SortCriteria> scList = sC.getSortCriteria();
		SortCriteria criteria = null;
		int n = scList == null ? 0 : scList.size();
		if (n > 0)
			for (int i = 0; i < n; i++) {
				criteria = scList.get(i);
				String fieldName = criteria.getFieldName();
				// 1 sorts ascending and -1 descending, as MongoDB sort specs expect.
				s.put(fieldName, criteria.isSortAscending().booleanValue() ? 1
						: -1);
			}
		return s;
	}

	/**
	 * Fills the policy snapshot's spec map from its JSON string when only the string is present. A
	 * null jobsession or snapshot is ignored, and a parse failure is caught and leaves spec null.
	 */
	public void convertJobsessionPolicySpec(JobsessionDTO jobsession) {
		if (jobsession != null) {
			EndeavourPolicyDTO policy = jobsession.getPolicySnapshot();
			// The spec is parsed only when it is not already set, so calling this again on the
			// same DTO does nothing.
			if ((policy != null) && (policy.getSpec() == null)
					&& (policy.getSpecStr() != null)) {
				ObjectMapper mapper = new ObjectMapper();
				try {
					TypeReference<Map<String, Object>> mapTypeRef = new TypeReference<Map<String, Object>>() {
					};
					Map<String, Object> map = mapper.readValue(
							policy.getSpecStr(), mapTypeRef);
					policy.setSpec(map);
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * Same spec parsing as convertJobsessionPolicySpec, applied to each element of the list with a
	 * new ObjectMapper each time.
	 */
	public void convertJobsessionsPolicySpec(List<JobsessionDTO> jobsessions) {
		if (jobsessions.size() > 0)
			for (JobsessionDTO jobsession : jobsessions) {
				EndeavourPolicyDTO policy = jobsession.getPolicySnapshot();
				if ((policy != null) && (policy.getSpec() == null)
						&& (policy.getSpecStr() != null)) {
					ObjectMapper mapper = new ObjectMapper();
					try {
						TypeReference<Map<String, Object>> mapTypeRef = new TypeReference<Map<String, Object>>() {
						};
						Map<String, Object> map = mapper.readValue(
								policy.getSpecStr(), mapTypeRef);
						policy.setSpec(map);
					} catch (Exception e) {
					}
				}
			}
	}

	/**
	 * Runs a Spring Query mapped straight to JobsessionDTO, parses policy specs, and wraps any
	 * failure in an XSBDAOException tagged with the collection type.
	 */
	protected List<JobsessionDTO> executeQuery(Query query) {
		logger.debug(messageResource.getMessage(
				LogMessages.MONGO_EXECUTE_QUERY.name(), 
				new Object[] { myDTO.name() }, 
				locale));
		try {
			List<JobsessionDTO> xList = mongoOps.find(query, JobsessionDTO.class,
					myDTO.name());
			convertJobsessionsPolicySpec(xList);
			return xList;
		} catch (Exception e) {
			XSBDAOException x = new XSBDAOException(e.toString(), e);
			x.setType(myDTO);
			throw x;
		}
	}

	/**
	 * Returns the first match or null; null passes through convertJobsessionPolicySpec unchanged,
	 * so callers must handle a missing record themselves.
	 */
	protected JobsessionDTO executeQueryOne(Query query) {
		logger.debug(messageResource.getMessage(
				LogMessages.MONGO_EXECUTE_QUERY.name(), 
				new Object[] { myDTO.name() }, 
				locale));
		try {
			JobsessionDTO j = mongoOps.findOne(query,
					JobsessionDTO.class, myDTO.name());
			convertJobsessionPolicySpec(j);
			return j;
		} catch (Exception e) {
			XSBDAOException x = new XSBDAOException(e.toString(), e);
			x.setType(myDTO);
			throw x;
		}
	}

	/**
	 * Column names are looked up by the collection name held in myDTO.
	 */
	public List<String> getColumnNames() {
		return super.getColumnNames(myDTO.name());
	}

	/**
	 * Atomically adds 1 to taskCount on the session record (taskId 0) and returns the new value,
	 * so a taskCount of 3 makes the next task id 4.
	 */
	public Long getNextTaskId(Long sessionId) {
		// The Integer 0 still matches a stored long 0, because MongoDB compares numbers by value
		// across numeric types.
		Query q = Query.query(Criteria.where("sessionId").is(sessionId)
				.and(JobsessionDAOImpl.JOB_TASKID).is(Integer.valueOf(0)));
		Update u = new Update().inc(JobsessionDAOImpl.JOB_TASKCOUNT, 1);
		// upsert creates the session record when none matches, with sessionId and taskId from the
		// equality filter and taskCount 1; returnNew makes the call return that incremented value.
		FindAndModifyOptions o = new FindAndModifyOptions().returnNew(true)
				.upsert(true);
		JobsessionDTO x = mongoOps.findAndModify(q, u, o, JobsessionDTO.class,
				myDTO.name());
		return x.getTaskCount();
	}

	/**
	 * Sets sessionId on one record found by its ObjectId string. An XSBDAOException passes through
	 * unchanged and any other runtime exception is wrapped with the collection type.
	 */
	private void updateSessionId(Object id, Long sessionId) {
		Query q = Query.query(Criteria.where("_id").is(new ObjectId((String) id)));
		Update u = new Update();
		u.set(JobsessionDAOImpl.JOB_SESSIONID, sessionId);
		try {
			mongoOps.updateFirst(q, u, myDTO.name());
			return;
		} catch (XSBDAOException e) {
			throw e;
		} catch (RuntimeException e) {
			XSBDAOException x = new XSBDAOException(e.toString(), e);
			x.setType(myDTO);
			throw x;
		}
	}

	/**
	 * Inserts a new record. A record with a sessionId becomes a task of that session, allocating
	 * the next task id when none is given; a record without one becomes a new session with task 0
	 * and an id generated here. It returns what createWithObjectId returns, which addJobsession
	 * passes to read.
	 */
	@Override
	public Object create(JobsessionDTO domainObj) {
		Long taskId = domainObj.getTaskId();
		Long sessionId = domainObj.getSessionId();
		// entityId is always stored as 0 for job sessions.
		domainObj.setId(Long.valueOf(0L));
		if (sessionId != null) {
			if (taskId == null) {
				taskId = getNextTaskId(sessionId);
			}
			domainObj.setTaskId(taskId);
			domainObj.setTaskKey(taskId);
		} else {
			// A new session starts with task id, task key and task count all at 0; getNextTaskId
			// later increments that count.
			domainObj.setTaskId(Long.valueOf(0L));
			domainObj.setTaskKey(Long.valueOf(0L));
			domainObj.setTaskCount(Long.valueOf(0L));
		}
		com.melrotra.dp.xsb.persistence.dto.EndeavourPolicyDTO policy = domainObj
				.getPolicySnapshot();
		// When the spec string exists, the parsed map is cleared so that only the string is
		// stored; convertJobsessionPolicySpec rebuilds the map on read.
		if ((policy != null) && (policy.getSpecStr() != null))
			policy.setSpec(null);
		// Generated-id path: each attempt creates a new ObjectId, derives the session id from it
		// and uses its hex form as the UUID, so a failed insert is retried with different values.
		if (sessionId == null) {
			int count = 0;
			while (count < MAXIMUM_RETRY_COUNT) {
				try {
					ObjectId o = new ObjectId();
					String u = o.toString();
					// Session id = ObjectId timestamp in millis plus its last byte
					Long c = new BigInteger(u.substring(u.length() - 2), 16)
							.longValue() ;
					Long t = TimeConversionUtil.convertToMillis(o
							.getTimestamp());
					// Worked case: if the ObjectId hex ends in 1f, c is 31 and the session id is
					// the timestamp in milliseconds plus 31.
					Long sId = Long.valueOf(t.longValue() + c.longValue());
					domainObj.setSessionKey(sId);
					domainObj.setSessionId(sId);
					domainObj.setTaskKey(domainObj.getTaskId());
					domainObj.setUUID(u);
					// Returns on the first successful insert; an exception only increments the
					// counter and logs the retry.
					return createWithObjectId(domainObj);
				} catch (Exception e) {
					count++;
					logger.info("Create jobsession record: Retry: " + count);
				}
			}
		} else {
			domainObj.setSessionKey(sessionId);
		}
		// Reached with the last generated values after every retry has failed, or directly when a
		// sessionId was given; an exception here is not caught and reaches the caller.
		return createWithObjectId(domainObj);
	}

	/**
	 * Reads one record by its _id value.
	 */
	@Override
	public JobsessionDTO read(Object id) {
		return readByDocumentId(id, "_id");
	}

	/**
	 * Reads one record by name through the base class.
	 */
	@Override
	public JobsessionDTO readByName(String name) {
		return readByDocumentName(name);
	}

	/**
	 * Deletes one record by its _id value.
	 */
	public void delete(Object id) {
		deleteByDocumentId(id, "_id");
	}

	/**
	 * Deletes records by name through the base class.
	 */
	public void deleteByName(String name) {
		deleteByDocumentName(name);
	}

	/**
	 * Returns every record in the collection through the base class.
	 */
	public List<JobsessionDTO> listAll() {
		return listAllDocuments();
	}

	/**
	 * Counts matches for the same filter a search would use; the QueryCriteria is thrown away
	 * because counting needs no single criterion.
	 */
	public long getSearchResultsCount(JobsessionSearchCriteria searchCriteria) {
		long resultCount = 0;
		Document q = nativeQueryBuilder(searchCriteria, new QueryCriteria());
		resultCount = nativeCount(q);
		logger.debug(messageResource.getMessage(
				LogMessages.MONGO_QUERY_MATCHED_COUNT.name(), 
				new Object[] { resultCount }, 
				locale));
		return resultCount;
	}

	/**
	 * Deletes by exactly one recorded criterion. The delete uses only the last field name that
	 * the builders recorded in qC, with its whole condition from the built filter document, so a
	 * type list [A, B] deletes records of type A and B. Time ranges, flags and exclusions
	 * never increment the count, so they are not applied here.
	 */
	public long delete(JobsessionSearchCriteria sC) {
		long deletedCount = 0L;
		QueryCriteria qC = new QueryCriteria();
		Document nq = nativeQueryBuilder(sC, qC);
		// Worked case: jobs [j1] alone counts 1, because addCriteriaForJobTask records the name
		// without counting and addCriteriaForJob counts it, so the delete runs; statuses plus
		// types counts 2 and is rejected.
		int criCount = qC.getCriteriaCount();
		if (criCount != 1) {
			throw new XSBDAOException(
					messageResource.getMessage(
							LogMessages.MONGO_SELECTION_CRITERIA.name(), 
							new Object[] { criCount, 1 }, 
							locale), 
					myDTO);
		}
		logger.debug(messageResource.getMessage(
				LogMessages.MONGO_EXECUTE_DELETE.name(), 
				new Object[] { myDTO.name() }, 
				locale));
		String field = qC.getQueriedName();
		Object id = qC.getQueriedValue();
		// With a count of 1 the queried name and value are normally set; if either is null nothing
		// is deleted and 0 is returned.
		if ((id != null) && (field != null)) {
			logger.debug(messageResource.getMessage(
					LogMessages.MONGO_DELETE_CRITERIA.name(), 
					new Object[] { field, id }, 
					locale));
			// The condition comes from the built filter when present, so a compiled name pattern
			// deletes by regex; the raw recorded value is used only when the filter has no such
			// key.
			Query q = Query.query(Criteria.where(field).is(nq.containsKey(field) ? nq.get(field) : id));
			deletedCount = deleteByDocumentQuery(q);
		}
		logger.debug(messageResource.getMessage(
				LogMessages.MONGO_DELETE_COUNT.name(), 
				new Object[] { deletedCount }, 
				locale));
		return deletedCount;
	}

	/**
	 * Stamps upd with the current time before the base class writes the whole DTO.
	 */
	@Override
	public void update(JobsessionDTO domainObj) {
		domainObj.setUpdate(new Date().getTime());
		updateWithAutoInsert(domainObj);
	}

	/**
	 * Turns each entry of the DTO's update map into a $set on the field named by its enum key; an
	 * empty map gives an empty Update.
	 */
	private Update getUpdateSpec(JobsessionDTO update) {
		Update u = new Update();
		Iterator<Map.Entry<JobsessionDTO.JobsessionUpdatableField, Object>> iter = update
				.getUpdates().entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<JobsessionDTO.JobsessionUpdatableField, Object> me = iter.next();
			u.set(me.getKey().getFieldName(), me.getValue());
		}
		return u;
	}

	/**
	 * Returns one page of matches: skip and limit come from start and count, rows are re-read by
	 * _id, and the total counts the whole filter without paging.
	 */
	protected SearchResultPage<JobsessionDTO> executeNativeQuery(Document query,
			Document orderBy, int start, int count) {
		logger.debug(messageResource.getMessage(
				LogMessages.MONGO_EXECUTE_QUERY.name(), 
				new Object[] { myDTO.name() }, 
				locale));
		// A negative start is skipped as 0, but the page is still built with the start value as
		// given.
		int sk = 0;
		if (start > 0) {
			sk = start;
		}
		MongoCursor<Document> cursor = null;
		try {
			MongoCollection<Document> collection = mongoOps.getCollection(myDTO.name());
			// A count below 1 means no limit: start 20 with count 0 returns every match after the
			// first 20, while count 10 returns up to 10.
			if (count < 1) {
				if (orderBy != null)
					cursor = collection.find(query).sort(orderBy).skip(sk).cursor();
				else {
					cursor = collection.find(query).skip(sk).cursor();
				}
			} else if (orderBy != null) {
				cursor = collection.find(query).sort(orderBy).skip(sk)
						.limit(count).cursor();
			} else {
				cursor = collection.find(query).skip(sk)
						.limit(count).cursor();
			}
			List<JobsessionDTO> xList = new ArrayList<JobsessionDTO>();
			while (cursor.hasNext()) {
				// Each row is loaded again through read(_id) rather than mapped from the cursor
				// document, costing one more lookup per row.
				JobsessionDTO j = read(cursor.next().get("_id"));
				convertJobsessionPolicySpec(j);
				xList.add(j);
			}
			// The long count is cast to int for the page total.
			int total = (int) collection.countDocuments(query);
			return new SearchResultPage<JobsessionDTO>(total, start, xList);
		} catch (Exception e) {
			XSBDAOException x = new XSBDAOException(e.toString(), e);
			x.setType(myDTO);
			throw x;
		} finally {
			if (cursor != null)
				cursor.close();
		}
	}

	/**
	 * Counts every record in the collection, sessions and tasks alike, with no filter.
	 */
	public long getTotalJobsessionCount() {
		MongoCollection<Document> collection = mongoOps.getCollection(myDTO.name());
		long totalCount = collection.countDocuments();
		logger.debug(messageResource.getMessage(
				LogMessages.MONGO_QUERY_TOTAL_COUNT.name(), 
				new Object[] { totalCount }, 
				locale));
		return totalCount;
	}

	/**
	 * Stamps upd, inserts through create, and returns the stored record read back by the id create
	 * returns.
	 */
	public JobsessionDTO addJobsession(JobsessionDTO jobsessionDTO) {
		jobsessionDTO.setUpdate(new Date().getTime());
		return read(create(jobsessionDTO));
	}

	/**
	 * Looks up one task of a session through getJobsessionTask.
	 */
	public JobsessionDTO getJobsession(Long sessionId, Long taskId) {
		return getJobsessionTask(sessionId, taskId);
	}

	/**
	 * Task 0 selects the session record itself.
	 */
	public JobsessionDTO getJobsession(Long sessionId) {
		return getJobsessionTask(sessionId, Long.valueOf(0L));
	}

	/**
	 * Finds the record with this sessionId and taskId. Driver errors are wrapped, and a missing
	 * record raises XSBRecordDoesNotExistException outside the try, so it reaches the caller
	 * unwrapped.
	 */
	public JobsessionDTO getJobsessionTask(Long sessionId, Long taskId) {
		Query q = Query.query(Criteria.where("sessionId").is(sessionId)
				.and(JobsessionDAOImpl.JOB_TASKID).is(taskId));
		JobsessionDTO domainObj = null;
		try {
			domainObj = mongoOps.findOne(q, eClass,
					myDTO.name());
			convertJobsessionPolicySpec(domainObj);
		} catch (Exception e) {
			XSBDAOException x = new XSBDAOException(e.toString(), e);
			x.setType(myDTO);
			throw x;
		}
		if (domainObj == null) {
			throw new XSBRecordDoesNotExistException(myDTO);
		}
		return domainObj;
	}

	/**
	 * Deletes every record with this sessionId, the session and all its tasks; a null id deletes
	 * nothing and logs a count of 0.
	 */
	public void deleteJobsession(Long sessionId) {
		Long deletedCount = Long.valueOf(0L);
		if (sessionId != null) {
			logger.debug(messageResource.getMessage(
					LogMessages.MONGO_DELETE_JOB_SESSION.name(), 
					new Object[] { sessionId }, 
					locale));
			Query q = Query.query(Criteria.where(JobsessionDAOImpl.JOB_SESSIONID)
					.is(sessionId));
			deletedCount = deleteByDocumentQuery(q);
		}
		logger.debug(messageResource.getMessage(
				LogMessages.MONGO_DELETE_COUNT.name(), 
				new Object[] { deletedCount }, 
				locale));
	}

	/**
	 * Deletes the one record matching both ids; if either id is null, nothing is deleted.
	 */
	public void deleteJobsession(Long sessionId, Long taskId) {
		Long deletedCount = Long.valueOf(0L);
		if (sessionId != null && taskId != null) {
			logger.debug(messageResource.getMessage(
					LogMessages.MONGO_DELETE_JOB_SESSION_TASK.name(), 
					new Object[] { sessionId, taskId }, 
					locale));
			Query q = Query.query(Criteria.where(JobsessionDAOImpl.JOB_SESSIONID)
					.is(sessionId).and(JobsessionDAOImpl.JOB_TASKID).is(taskId));
			deletedCount = deleteByDocumentQuery(q);
		}
		logger.debug(messageResource.getMessage(
				LogMessages.MONGO_DELETE_COUNT.name(), 
				new Object[] { deletedCount }, 
				locale));
	}

	/**
	 * Applies the DTO's update map as $set plus a fresh upd time, then returns the record read
	 * back. With no updates it only reads the record.
	 */
	public JobsessionDTO updateJobsession(Long sessionId, Long taskId,
			JobsessionDTO update) {
		int c = update == null ? 0 : update.getUpdates().size();
		if (c < 1) {
			return getJobsessionTask(sessionId, taskId);
		}
		Update u = getUpdateSpec(update);
		u.set(JobsessionDAOImpl.JOB_UPDATE, Long.valueOf(new Date().getTime()));
		logger.debug(messageResource.getMessage(
				LogMessages.MONGO_UPDATE_JOB_SESSION.name(), 
				new Object[] { 
						JobsessionDAOImpl.JOB_SESSIONID, 
						sessionId, 
						JobsessionDAOImpl.JOB_TASKID, 
						taskId != null ? taskId : "0", 
						update.getUpdates() }, 
				locale));
		Query q;
		// A null taskId drops the taskId condition, so the update matches every record of the
		// session, tasks included, while the read-back below returns task 0.
		if (taskId != null) {
			q = Query.query(Criteria.where(JobsessionDAOImpl.JOB_SESSIONID).is(sessionId)
					.and(JobsessionDAOImpl.JOB_TASKID).is(taskId));
		} else {
			q = Query.query(Criteria.where(JobsessionDAOImpl.JOB_SESSIONID).is(sessionId));
		}
		updateDocumentByQuery(q, u);

		return getJobsessionTask(sessionId, taskId != null ? taskId : Long.valueOf(0L));
	}

	/**
	 * Updates session records (taskId 0) found by job id, session id or both, and then recomputes
	 * expiration times when the update carries a retention value.
	 */
	public void updateJobsession(String jobId, Long sessionId, JobsessionDTO update) {
		int c = update == null ? 0 : update.getUpdates().size();
		if (c < 1) {
			return;
		}
		Update u = getUpdateSpec(update);
		u.set(JobsessionDAOImpl.JOB_UPDATE, Long.valueOf(new Date().getTime()));
		Query q = null;
		logger.debug(messageResource.getMessage(
				LogMessages.MONGO_UPDATE_JOB_SESSION.name(), 
				new Object[] { 
						JobsessionDAOImpl.JOB_JOBID, 
						jobId, 
						JobsessionDAOImpl.JOB_SESSIONID, 
						sessionId, 
						update.getUpdates() }, 
				locale));
		// With neither id, q stays null and no update is made.
		if (jobId != null) {
			if (sessionId != null)
				q = Query.query(Criteria.where("jobId").is(jobId)
						.and("sessionId").is(sessionId)
						.and("taskId").is(Long.valueOf(0L)));
			else
				q = Query.query(Criteria.where(JobsessionDAOImpl.JOB_JOBID).is(jobId)
						.and(JobsessionDAOImpl.JOB_TASKID).is(Long.valueOf(0L)));
		} else if (sessionId != null) {
			q = Query.query(Criteria.where(JobsessionDAOImpl.JOB_SESSIONID).is(sessionId)
					.and(JobsessionDAOImpl.JOB_TASKID).is(Long.valueOf(0L)));
		}
		if (q != null) {
			updateDocumentByQuery(q, u);
		}
		// The records are fetched after the update above, so they already hold the new values.
		if (update.getRetention() != null) {
			List<JobsessionDTO> sList = mongoOps.find(q, JobsessionDTO.class,
					myDTO.name());
			for (JobsessionDTO s : sList)
				try {
					// Only records with no expirationTime, or whose retentionUnit is day in any
					// case, are recomputed.
					if ((s.getExpirationTime() == null)
							|| (s.getRetentionUnit().equalsIgnoreCase("day"))) {
						s.setUpdate(new Date().getTime());
						// Expiration is start plus retention days in milliseconds: start 1,000,000
						// with retention 7 gives 1,000,000 + 7 × 86,400,000 = 605,800,000. Without
						// a start, sessionId is the base instead.
						if (s.getStart() != null)
							s.setExpirationTime(Long.valueOf(s.getStart()
									.longValue()
									+ update.getRetention()
											.longValue()
									* Long.valueOf(86400000L).longValue()));
						else {
							s.setExpirationTime(Long.valueOf(s.getSessionId()
									.longValue()
									+ update.getRetention()
											.longValue()
									* Long.valueOf(86400000L).longValue()));
						}
						updateWithoutAutoInsert(s);
					}
				} catch (Exception e) {
					XSBDAOException x = new XSBDAOException(e.toString(), e);
					x.setType(myDTO);
					throw x;
				}
		}
	}

	/**
	 * Updates the session records (taskId 0) of a job with the update map and a fresh upd; an
	 * empty or null update does nothing.
	 */
	public void updateJobsession(String jobId, JobsessionDTO update) {
		int c = update == null ? 0 : update.getUpdates().size();
		if (c >= 1) {
			Update u = getUpdateSpec(update);
			u.set(JobsessionDAOImpl.JOB_UPDATE,
					Long.valueOf(new Date().getTime()));
			logger.debug(messageResource.getMessage(
					LogMessages.MONGO_UPDATE_JOB_SESSION_JOB.name(), 
					new Object[] { 
							JobsessionDAOImpl.JOB_JOBID, 
							jobId, 
							update.getUpdates() }, 
					locale));
			Query q = Query.query(Criteria.where(JobsessionDAOImpl.JOB_JOBID).is(jobId)
					.and(JobsessionDAOImpl.JOB_TASKID).is(Long.valueOf(0L)));
			updateDocumentByQuery(q, u);
		}
	}

	/**
	 * Marks unfinished work as aborted in two passes, job status first and index status second;
	 * each pass catches and logs its own failure, so the second still runs if the first fails.
	 */
	public void abortAll() {
		abortAllUnfinishedAndUpdateJobStatus();
		abortAllUnfinishedAndUpdateIndexStatus();
	}

	/**
	 * Records in STOPPING or CANCELLING become ABORTED with a results text and end set to now;
	 * records in RUNNING or WAITING get the same fields plus nextAction RESTART.
	 */
	private void abortAllUnfinishedAndUpdateJobStatus() {
		try {
			Update u = new Update();
			u.set(JobsessionDAOImpl.JOB_STATUS, XSBStatus.ABORTED.name());
			u.set(JobsessionDAOImpl.JOB_RESULTS, "Server was restarted");
			u.set(JobsessionDAOImpl.JOB_END, Long.valueOf(new Date().getTime()));

			// This first update is applied before nextAction is added to u, so the stopping and
			// cancelling records keep their nextAction.
			Query q = Query.query(Criteria.where(JobsessionDAOImpl.JOB_STATUS).in(Arrays
					.asList(new String[] { XSBStatus.STOPPING.name(),
							XSBStatus.CANCELLING.name() })));
			updateDocumentByQuery(q, u);

			// Adding to the same Update object carries status, results and end into the second
			// update as well.
			u.set(JobsessionDAOImpl.JOB_NEXTACTION, XSBStatus.RESTART.name());

			Query q2 = Query.query(Criteria.where(JobsessionDAOImpl.JOB_STATUS).in(Arrays
					.asList(new String[] { XSBStatus.RUNNING.name(),
							XSBStatus.WAITING.name() })));
			updateDocumentByQuery(q2, u);
		} catch (Exception e) {
			logger.info("Failed to update job status to ABORTED.", e);
		}
	}

	/**
	 * Sets the index field to ABORTED for records whose index status is RUNNING, WAITING, STOPPING
	 * or CANCELLING, leaving job status untouched.
	 */
	private void abortAllUnfinishedAndUpdateIndexStatus() {
		try {
			Update u = new Update().set(JobsessionDAOImpl.INDEX_STATUS, XSBStatus.ABORTED.name());
			Query q = Query.query(Criteria.where(JobsessionDAOImpl.INDEX_STATUS).in(Arrays
					.asList(new String[] { XSBStatus.RUNNING.name(), XSBStatus.WAITING.name(),
							XSBStatus.STOPPING.name(), XSBStatus.CANCELLING.name() })));
			updateDocumentByQuery(q, u);
		} catch (Exception e) {
			logger.info("Failed to update index status to ABORTED.", e);
		}
	}

	/**
	 * For the given task (when taskId is above 0) and then for the session record, replaces a
	 * Long.MAX_VALUE start or end with the current time and stamps upd. Records with neither value
	 * at Long.MAX_VALUE are not written.
	 */
	public void abortJobsession(Long sessionId, Long taskId) {
		if (taskId > 0) {
			JobsessionDTO js = getJobsessionTask(sessionId, taskId);
			if (js != null) {
				Update u = new Update();
				// Worked case: a task with start 1000 and end Long.MAX_VALUE gets only end and upd
				// set to now; start stays 1000.
				if ((js.getStart().equals(Long.MAX_VALUE))
						|| (js.getEnd().equals(Long.MAX_VALUE))) {
					if (js.getStart().equals(Long.MAX_VALUE)) {
						u.set(JobsessionDAOImpl.JOB_START, Long.valueOf(new Date()
								.getTime()));
					}
					if (js.getEnd().equals(Long.MAX_VALUE)) {
						u.set(JobsessionDAOImpl.JOB_END, Long.valueOf(new Date()
								.getTime()));
					}
					u.set(JobsessionDAOImpl.JOB_UPDATE, Long.valueOf(new Date()
							.getTime()));

					Query q = Query.query(Criteria.where(JobsessionDAOImpl.JOB_SESSIONID)
							.is(sessionId).and(JobsessionDAOImpl.JOB_TASKID).is(taskId));
					updateDocumentByQuery(q, u);
				}
			}
		}
		// The session record is checked whatever taskId was, and getJobsessionTask throws if it
		// does not exist.
		JobsessionDTO js = getJobsessionTask(sessionId, Long.valueOf(0L));
		if (js != null) {
			Update u = new Update();
			if ((js.getStart().equals(Long.MAX_VALUE))
					|| (js.getEnd().equals(Long.MAX_VALUE))) {
				u.set(JobsessionDAOImpl.JOB_UPDATE, Long
						.valueOf(new Date().getTime()));
				if (js.getStart().equals(Long.MAX_VALUE)) {
					u.set(JobsessionDAOImpl.JOB_START, Long.valueOf(new Date().getTime()));
				}
				if (js.getEnd().equals(Long.MAX_VALUE)) {
					u.set(JobsessionDAOImpl.JOB_END, Long.valueOf(new Date().getTime()));
				}
				u.set(JobsessionDAOImpl.JOB_UPDATE, Long.valueOf(new Date().getTime()));

				// The Integer 0 matches the stored long 0, because MongoDB compares numbers by
				// value.
				Query q = Query.query(Criteria.where(JobsessionDAOImpl.JOB_SESSIONID).is(sessionId)
						.and(JobsessionDAOImpl.JOB_TASKID).is(Integer.valueOf(0)));
				updateDocumentByQuery(q, u);
			}
		}
	}

	/**
	 * Runs a paged, sorted search from one criteria object; skip, limit and total follow
	 * executeNativeQuery.
	 */
	public SearchResultPage<JobsessionDTO> searchJobsessions(JobsessionSearchCriteria searchCriteria) {
		Document q = nativeQueryBuilder(searchCriteria, new QueryCriteria());
		Document s = nativeSortBuilder(searchCriteria);
		return executeNativeQuery(q, s, searchCriteria.getStartIndex(),
				searchCriteria.getRequestCount());
	}

	/**
	 * taskOnly true returns the first task record (taskId above 0) with this resource id; false
	 * returns its session record. No match gives null.
	 */
	public JobsessionDTO getJobsessionByResourceId(String resourceId,
			Boolean taskOnly) {
		Query q;
		if (taskOnly.booleanValue())
			q = Query.query(Criteria.where(JobsessionDAOImpl.JOB_RESOURCEID)
					.is(resourceId).and(JobsessionDAOImpl.JOB_TASKID).gt(Long.valueOf(0L)));
		else {
			q = Query.query(Criteria.where(JobsessionDAOImpl.JOB_RESOURCEID)
					.is(resourceId).and(JobsessionDAOImpl.JOB_TASKID).is(Long.valueOf(0L)));
		}

		return executeQueryOne(q);
	}

	/**
	 * Same lookup by tracking id: a task record when taskOnly is true, the session record
	 * otherwise, or null when none matches.
	 */
	public JobsessionDTO getJobsessionByTrackingId(String trackingId,
			Boolean taskOnly) {
		Query q;
		if (taskOnly.booleanValue())
			q = Query.query(Criteria.where(JobsessionDAOImpl.JOB_TRACKINGID)
					.is(trackingId).and(JobsessionDAOImpl.JOB_TASKID).gt(Long.valueOf(0L)));
		else {
			q = Query.query(Criteria.where(JobsessionDAOImpl.JOB_TRACKINGID)
					.is(trackingId).and(JobsessionDAOImpl.JOB_TASKID).is(Long.valueOf(0L)));
		}

		return executeQueryOne(q);
	}

	/**
	 * Returns every task of a session, excluding the session record, in ascending task id order.
	 */
	public List<JobsessionDTO> getTasks(Long jobsessionId) {
		Query q = Query.query(Criteria.where(JobsessionDAOImpl.JOB_SESSIONID)
				.is(jobsessionId).and(JobsessionDAOImpl.JOB_TASKID).gt(Long.valueOf(0L)));
		q.with(Sort.by(Sort.Direction.ASC, new String[] { JobsessionDAOImpl.JOB_TASKID }));
		return executeQuery(q);
	}

	/**
	 * Tallies one session record (taskId 0 or below) into a per-job-name stats entry, creating the
	 * entry on first sight. Task records are ignored.
	 */
	public void updateJobsessionStatsByJob(JobsessionDTO job,
			Map<String, JobsessionStatsDTO> pList) {
		if (job.getTaskId() <= 0L) {
			String jobName = job.getJobName();
			String type = job.getType();
			String status = job.getStatus();
			String jobId = job.getJobId();

			boolean found = false;
			JobsessionStatsDTO stats = null;

			// The lookup scans all entries for a key equal to jobName instead of calling get, and
			// keeps the first match.
			for (Map.Entry<String, JobsessionStatsDTO> me : pList.entrySet()) {
				if (!found && me != null && me.getKey().equals(jobName)) {
					found = true;
					stats = me.getValue();
				}
			}
			if (!found) {
				stats = new JobsessionStatsDTO();
				stats.setName(jobName);
				stats.setType(type);
				// The stats id is parsed from the jobId string, so a non-numeric jobId throws
				// NumberFormatException.
				stats.setId(Long.valueOf(jobId).longValue());
			}

			// Statuses not listed here, including CANCELLED and CANCELLING, are counted as other;
			// every record also adds 1 to runs.
			if (status.equals(XSBStatus.PENDING.name())) {
				stats.setPending(stats.getPending() + 1L);
			} else if (status.equals(XSBStatus.WAITING.name())) {
				stats.setWaiting(stats.getWaiting() + 1L);
			} else if (status.equals(XSBStatus.RUNNING.name())) {
				stats.setRunning(stats.getRunning() + 1L);
			} else if (status.equals(XSBStatus.STOPPED.name())) {
				stats.setStopped(stats.getStopped() + 1L);
			} else if (status.equals(XSBStatus.ABORTED.name())) {
				stats.setAborted(stats.getAborted() + 1L);
			} else if (status.equals(XSBStatus.FAILED.name())) {
				stats.setFailed(stats.getFailed() + 1L);
			} else if (status.equals(XSBStatus.PARTIAL.name())) {
				stats.setPartial(stats.getPartial() + 1L);
			} else if (status.equals(XSBStatus.COMPLETED.name())) {
				stats.setCompleted(stats.getCompleted() + 1L);
			} else {
				stats.setOther(stats.getOther() + 1L);
			}
			stats.setRuns(stats.getRuns() + 1L);

			if (!found) {
				pList.put(jobName, stats);
			}
		}
	}

	/**
	 * Sets the time window for getStats on both the criteria and the stats DTO, and switches the
	 * criteria to session records only.
	 */
	public void prepareStatsInfo(JobsessionSearchCriteria sC,
			JobsessionStatsDTO stats) {
		Integer statsDays = sC.getStatsDays();
		// setJobOnly makes addCriteriaForJobTask force taskId 0 in the filter built afterwards.
		sC.setJobOnly();
		if (statsDays != null) {
			// A day count below 1 is raised to 1, so the window always covers at least today.
			if (statsDays < 1)
				statsDays = Integer.valueOf(1);
			Date startDate = new Date();
			long end = startDate.getTime();
			long start = 0L;
			Long startTime = Long.valueOf(end);
			stats.setEnd(startTime.longValue());
			// Steps back one day at a time from now and takes local midnight of each day, keeping
			// the earliest: statsDays 3 at 15:00 on day D ends with start at midnight of D-2 and
			// end at now.
			for (int i = 0; i < statsDays.intValue(); i++) {
				startDate = new Date(startTime.longValue());
				int day = startDate.getDate();
				int month = startDate.getMonth();
				int year = startDate.getYear() + 1900;
				Calendar cal = new GregorianCalendar(year, month, day);

				SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
				dateFormat.format(cal.getTime());

				// start below 1 means not set yet, so the first midnight found is taken.
				if ((start > cal.getTimeInMillis()) || (start < 1L)) {
					start = cal.getTimeInMillis();
				}
				stats.setStart(start);

				startTime = Long.valueOf(startTime.longValue() - 86400000L);
			}
			// The window becomes the end-time range, so only sessions whose end falls strictly
			// between start and now are counted.
			List<Long> rList = new ArrayList<Long>();
			rList.add(Long.valueOf(start));
			rList.add(Long.valueOf(end));
			sC.setEndTimeRangeList(rList);
		} else {
			// Without a day count, an existing range is used. Two elements set both stats bounds.
			List<Long> rangeList = sC.getEndTimeRangeList();
			if ((rangeList != null) && (rangeList.size() > 0)) {
				if (rangeList.size() > 1) {
					stats.setStart(rangeList.get(0).longValue());
					stats.setEnd(rangeList.get(1).longValue());
				} else {
					// One element sets the stats start and appends now to the criteria's own list,
					// so the filter's upper bound becomes now; the stats end is not set in this
					// branch.
					stats.setStart(rangeList.get(0).longValue());
					Date endDate = new Date();
					Long end = Long.valueOf(endDate.getTime());
					rangeList.add(end);
				}
			} else {
				// With no range at all, the window is the last 24 hours ending now.
				List<Long> rList = new ArrayList<Long>();
				Date endDate = new Date();
				Long end = Long.valueOf(endDate.getTime());
				Long start = Long.valueOf(end.longValue() - 86400000L);
				rList.add(start);
				rList.add(end);
				sC.setEndTimeRangeList(rList);
				stats.setStart(start.longValue());
				stats.setEnd(end.longValue());
			}
		}
	}

	/**
	 * Counts matching session records by status into one stats object. Unless includeAll is set,
	 * prepareStatsInfo runs first, because it adds the time window and job-only flag to the
	 * criteria the filter is built from.
	 */
	public JobsessionStatsDTO getStats(JobsessionSearchCriteria searchCriteria) {
		logger.debug(messageResource.getMessage(
				LogMessages.MONGO_QUERY_STATISTICS.name(), 
				new Object[] { myDTO.name() }, 
				locale));
		JobsessionStatsDTO stats = new JobsessionStatsDTO();
		// With includeAll the filter has no time window and no job-only restriction, though
		// updateJobsessionStats still skips task records.
		if (!searchCriteria.isIncludeAll()) {
			prepareStatsInfo(searchCriteria, stats);
		}
		Document q = nativeQueryBuilder(searchCriteria, new QueryCriteria());
		// The filter's text form is kept on the result so callers can see which filter produced
		// the counts.
		stats.setFilter(q.toString());

		MongoCursor<Document> cursor = null;
		try {
			MongoCollection<Document> collection = mongoOps.getCollection(myDTO.name());
			cursor = collection.find(q).cursor();
			while (cursor.hasNext()) {
				JobsessionDTO x = read(cursor.next().get("_id"));
				convertJobsessionPolicySpec(x);
				updateJobsessionStats(x, stats);
			}
			return stats;
		} catch (Exception e) {
			XSBDAOException x = new XSBDAOException(e.toString(), e);
			x.setType(myDTO);
			throw x;
		} finally {
			if (cursor != null)
				cursor.close();
		}
	}

	/**
	 * Groups matching session records by job name into one stats entry each. Paging uses skip and
	 * limit without a sort, so the page follows the collection's unspecified order.
	 */
	public List<JobsessionStatsDTO> getJobStats(
			JobsessionSearchCriteria searchCriteria) {
		logger.debug(messageResource.getMessage(
				LogMessages.MONGO_QUERY_JOB_STATISTICS.name(), 
				new Object[] { myDTO.name() }, 
				locale));
		Document q = nativeQueryBuilder(searchCriteria, new QueryCriteria());
		int start = searchCriteria.getStartIndex();
		int count = searchCriteria.getRequestCount();
		int sk = 0;
		if (start > 0) {
			sk = start;
		}
		JobsessionStatsDTO stats = new JobsessionStatsDTO();
		stats.setFilter(q.toString());

		MongoCursor<Document> cursor = null;
		try {
			MongoCollection<Document> collection = mongoOps.getCollection(myDTO.name());
			// A request count below 1 reads every match after the skip.
			if (count < 1) {
				cursor = collection.find(q).skip(sk).cursor();
			} else {
				cursor = collection.find(q).skip(sk).limit(count).cursor();
			}

			// TreeMap keys keep the result sorted by job name.
			Map<String, JobsessionStatsDTO> js = new TreeMap<String, JobsessionStatsDTO>();

			while (cursor.hasNext()) {
				JobsessionDTO x = read(cursor.next().get("_id"));
				convertJobsessionPolicySpec(x);
				updateJobsessionStatsByJob(x, js);
			}

			List<JobsessionStatsDTO> sList = new ArrayList<JobsessionStatsDTO>();
			Iterator<Map.Entry<String, JobsessionStatsDTO>> iter = js
					.entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry<String, JobsessionStatsDTO> me = iter.next();
				if (me != null) {
					JobsessionStatsDTO s = me.getValue();
					// total is the number of distinct job names: records for jobs A, A and B give
					// two entries, each with total 2.
					s.setTotal((long) js.size());
					sList.add(me.getValue());
				}
			}
			return sList;
		} catch (Exception e) {
			XSBDAOException x = new XSBDAOException(e.toString(), e);
			x.setType(myDTO);
			throw x;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}
	
	/**
	 * Tallies one session record into a per-job-name trend: every run adds to totalCount,
	 * completed, failed and other finished runs update the matching bucket in the trend's stats
	 * list, and running or pending runs only add to totalCount.
	 */
	public void updateJobsessionTrendByJob(JobsessionDTO job,
			Map<String, JobsessionTrendDTO> pList) {
		if (job.getTaskId() <= 0L) {
			EndeavourPolicyDTO policySnapshot = job.getPolicySnapshot();
			String jobName = job.getJobName();
			// The trend type comes from the policy snapshot, not from the record's own type field.
			String type = policySnapshot.getType();
			String status = job.getStatus();
			String jobId = job.getJobId();

			boolean found = false;
			JobsessionTrendDTO s = null;

			for (Map.Entry<String, JobsessionTrendDTO> me : pList.entrySet()) {
				if (!found && me != null && me.getKey().equals(jobName)) {
					found = true;
					s = me.getValue();
				}
			}
			if (!found) {
				s = new JobsessionTrendDTO();
				s.setName(jobName);
				s.setType(type);
				s.setId(Long.valueOf(jobId).longValue());
			}
			
			// totalCount includes running and pending runs, so the average run time below divides
			// by runs that have not finished.
			s.setTotalCount(s.getTotalCount() + 1L);
			// Worked case: runs completed, failed, completed give successful count 2 of 3 finished
			// runs, so successPercent is 100 × 2 / 3 = 66 with integer division; the percent is
			// recomputed only on completed runs.
			if (status.equals(XSBStatus.COMPLETED.name())) {
				for (JobsessionTrendInfo t : s.getStats()) {
					if (t.getType().equalsIgnoreCase("successful")) {
						s.setTotalCountExcludeRunning(s
								.getTotalCountExcludeRunning() + 1L);
						t.setCount(t.getCount() + 1L);
						if ((job.getEnd() < t.getFirst())
								|| (t.getFirst() < 1L))
							t.setFirst(job.getEnd());
						if (job.getEnd() > t.getLast())
							t.setLast(job.getEnd());
						// Run time is end minus start, added to a running total that the average
						// divides by totalCount.
						s.setTotalRunTime(s.getTotalRunTime() + job.getEnd() - job.getStart());
						s.setAverageRunTime(s.getTotalRunTime() / s.getTotalCount());
						Integer percent = Integer.valueOf((int) (100L
								* t.getCount() / s
								.getTotalCountExcludeRunning()));
						s.setSuccessPercent(percent.intValue());
						break;
					}
				}
			} else if (status.equals(XSBStatus.FAILED.name())) {
				// Failed runs update only the failed bucket's count and first and last end times;
				// no run time is added.
				for (JobsessionTrendInfo t : s.getStats()) {
					if (t.getType().equalsIgnoreCase("failed")) {
						s.setTotalCountExcludeRunning(s
								.getTotalCountExcludeRunning() + 1L);
						t.setCount(t.getCount() + 1L);
						if ((job.getEnd() < t.getFirst())
								|| (t.getFirst() < 1L))
							t.setFirst(job.getEnd());
						if (job.getEnd() > t.getLast())
							t.setLast(job.getEnd());
						break;
					}
				}
			} else if ((status.equals(XSBStatus.RUNNING.name()))
					|| (status.equals(XSBStatus.PENDING.name()))) {
				//do nothing
			} else {
				// Any finished status other than COMPLETED and FAILED is counted in the warning
				// bucket.
				for (JobsessionTrendInfo t : s.getStats()) {
					if (t.getType().equalsIgnoreCase("warning")) {
						s.setTotalCountExcludeRunning(s
								.getTotalCountExcludeRunning() + 1L);
						t.setCount(t.getCount() + 1L);
						if ((job.getEnd() < t.getFirst())
								|| (t.getFirst() < 1L))
							t.setFirst(job.getEnd());
						if (job.getEnd() > t.getLast())
							t.setLast(job.getEnd());
						break;
					}
				}
			}
			
			// New trends are stored under the job name only after they have been tallied.
			if (!found) {
				pList.put(jobName, s);
			}
		}
	}

	/**
	 * Adds one session record's status to a single shared stats object; name, type and id are
	 * overwritten by each record, so the last record tallied sets them.
	 */
	public void updateJobsessionStats(JobsessionDTO job,
			JobsessionStatsDTO stats) {
		if (job.getTaskId() <= 0L) {
			// The id is parsed from the jobId string, so a non-numeric jobId throws
			// NumberFormatException.
			stats.setName(job.getJobName());
			stats.setType(job.getType());
			stats.setId(Long.valueOf(job.getJobId()).longValue());

			String status = job.getStatus();
			if (status.equals(XSBStatus.PENDING.name())) {
				stats.setPending(stats.getPending() + 1L);
			} else if (status.equals(XSBStatus.WAITING.name())) {
				stats.setWaiting(stats.getWaiting() + 1L);
			} else if (status.equals(XSBStatus.RUNNING.name())) {
				stats.setRunning(stats.getRunning() + 1L);
			} else if (status.equals(XSBStatus.CANCELLED.name())) {
				stats.setCancelled(stats.getCancelled() + 1L);
			} else if (status.equals(XSBStatus.CANCELLING.name())) {
				stats.setCancelling(stats.getCancelling() + 1L);
			} else if (status.equals(XSBStatus.STOPPED.name())) {
				stats.setStopped(stats.getStopped() + 1L);
			} else if (status.equals(XSBStatus.ABORTED.name())) {
				stats.setAborted(stats.getAborted() + 1L);
			} else if (status.equals(XSBStatus.FAILED.name())) {
				stats.setFailed(stats.getFailed() + 1L);
			} else if (status.equals(XSBStatus.PARTIAL.name())) {
				stats.setPartial(stats.getPartial() + 1L);
			} else if (status.equals(XSBStatus.COMPLETED.name())) {
				stats.setCompleted(stats.getCompleted() + 1L);
			} else {
				stats.setOther(stats.getOther() + 1L);
			}
			stats.setRuns(stats.getRuns() + 1L);
			stats.setTotal(stats.getTotal());
		}
	}

	/**
	 * Fills the trend map with empty time buckets and sets the end-time range on the criteria to
	 * match; getJobTrends must call this before building its filter. It also restricts the search
	 * to session records.
	 */
	public void prepareTrendsInfo(JobsessionSearchCriteria sC,
			Map<String, JobsessionTrendDTO> trends) {
		Integer trendDays = sC.getTrendDays();
		sC.setJobOnly();
		if (trendDays != null) {
			// A day count below 1 is raised to 1.
			if (trendDays < 1)
				trendDays = Integer.valueOf(1);
			Date startDate = new Date();
			long end = startDate.getTime();
			long start = 0L;
			Long startTime = Long.valueOf(end);
			// Builds one bucket per calendar day going back from today: trendDays 2 at 10:00 on
			// day D gives buckets at local midnight of D-1 and D, named yyyyMMddHHmm.
			for (int i = 0; i < trendDays.intValue(); i++) {
				startDate = new Date(startTime.longValue());
				int day = startDate.getDate();
				int month = startDate.getMonth();
				int year = startDate.getYear() + 1900;
				Calendar cal = new GregorianCalendar(year, month, day, 0, 0);

				SimpleDateFormat dateFormat = new SimpleDateFormat(
						"yyyyMMddHHmm");
				dateFormat.format(cal.getTime());

				start = cal.getTimeInMillis();

				JobsessionTrendDTO trend = new JobsessionTrendDTO();
				trend.setName(dateFormat.format(cal.getTime()));
				trend.setType(JOB_TREND);
				trend.setId(cal.getTimeInMillis());
				trend.setStart(cal.getTimeInMillis());
				// Each day bucket runs from midnight to 86,399,999 ms later, the last millisecond
				// of that day.
				trend.setEnd(trend.getStart() + 86399999L);

				trends.put(dateFormat.format(cal.getTime()), trend);

				startTime = Long.valueOf(startTime.longValue() - 86400000L);
			}
			// start holds the earliest midnight, so the range runs from that midnight to now.
			List<Long> rList = new ArrayList<Long>();
			rList.add(Long.valueOf(start));
			rList.add(Long.valueOf(end));
			sC.setEndTimeRangeList(rList);
		} else {
			// Without a day count the window comes from the range list or from period and
			// periodUnit, and buckets come from segment and increment.
			Integer period = sC.getPeriod();
			Integer segment = sC.getSegment();
			Integer increment = sC.getIncrement();
			String periodUnit = sC.getPeriodUnit();
			String segmentUnit = sC.getSegmentUnit();
			String incrementUnit = sC.getIncrementUnit();
			long start = 0L;
			long end = 0L;

			// A missing period unit defaults to hours; units are matched ignoring case, and any
			// unit other than day or minute counts as hours.
			if (periodUnit == null) {
				periodUnit = "hour";
			}
			List<Long> rangeList = sC.getEndTimeRangeList();
			// Two range elements set start and end directly.
			if ((rangeList != null) && (rangeList.size() > 0)) {
				if (rangeList.size() > 1) {
					start = rangeList.get(0).longValue();
					end = rangeList.get(1).longValue();
				} else {
					// One element with a period gives end = start + period × unit: start 0 with
					// period 2 in hours gives end 7,200,000. The end is appended to the criteria's
					// own list.
					start = rangeList.get(0).longValue();
					if (period != null) {
						try {
							if (periodUnit.compareToIgnoreCase("day") == 0) {
								end = start + period.intValue() * 86400000L;
							} else if (periodUnit.compareToIgnoreCase("minute") == 0) {
								end = start + period.intValue() * 60000L;
							} else {
								end = start + period.intValue() * 3600000L;
							}
							rangeList.add(Long.valueOf(end));
						} catch (Exception e) {}
					} else {
						Date endDate = new Date();
						end = endDate.getTime();
						rangeList.add(Long.valueOf(end));
					}
				}
			} else if (period != null) {
				// A period without a range counts back from now: period 30 in minutes gives [now -
				// 1,800,000, now].
				List<Long> rList = new ArrayList<Long>();
				Date endDate = new Date();
				end = endDate.getTime();
				try {
					if (periodUnit.compareToIgnoreCase("day") == 0) {
						start = end - period.intValue() * 86400000L;
					} else if (periodUnit.compareToIgnoreCase("minute") == 0) {
						start = end - period.intValue() * 60000L;
					} else {
						start = end - period.intValue() * 3600000L;
					}
				} catch (Exception e) {
				}
				rList.add(Long.valueOf(start));
				rList.add(Long.valueOf(end));
				sC.setEndTimeRangeList(rList);
			} else {
				// With no range and no period, the window is the last 24 hours, split into
				// 30-minute increments.
				List<Long> rList = new ArrayList<Long>();
				Date endDate = new Date();
				end = endDate.getTime();
				start = end - 86400000L;
				// These defaults overwrite whatever increment and unit the criteria held.
				incrementUnit = "minute";
				increment = Integer.valueOf(30);
				rList.add(Long.valueOf(start));
				rList.add(Long.valueOf(end));
				sC.setEndTimeRangeList(rList);
			}
			// Segment length in milliseconds: here hour and day are matched case-sensitively, and
			// any other unit means minutes. Without both segment and unit, one segment spans the
			// whole window.
			int segments = 0;
			if ((segmentUnit != null) && (segment != null)) {
				if (segmentUnit.compareTo("hour") == 0) {
					segments = segment.intValue() * 3600000;
				} else if (segmentUnit.compareTo("day") == 0) {
					segments = segment.intValue() * 86400000;
				} else {
					segments = segment.intValue() * 60000;
				}
			} else {
				segments = (int) (end - start);
			}
			// Increment length in milliseconds, chosen the same way; without an increment it
			// equals the segment, and without that the whole window.
			int increments = 0;
			if ((incrementUnit != null) && (increment != null)) {
				if (incrementUnit.compareTo("hour") == 0) {
					increments = increment.intValue() * 3600000;
				} else if (incrementUnit.compareTo("day") == 0) {
					increments = increment.intValue() * 86400000;
				} else {
					increments = increment.intValue() * 60000;
				}
			} else if (segments > 0) {
				// Worked default: a 24-hour window with 30-minute increments gives 1,800,000 ms
				// increments and one segment of 86,400,000 ms, so prepareTrendsPeriods makes 48
				// buckets, all in segment 1.
				increments = segments;
			} else {
				increments = (int) (end - start);
			}
			// Bucket generation below uses the start, end and lengths worked out here.
			prepareTrendsPeriods(start, end, segments, increments, trends);
		}
	}

	/**
	 * Splits [start, end) into buckets of increments milliseconds and numbers them by segment and
	 * by position within the segment. Nothing is added when start is not before end or when
	 * increments is below 1.
	 */
	public void prepareTrendsPeriods(long start, long end, long segments,
			long increments, Map<String, JobsessionTrendDTO> trends) {
		if ((start >= end) || (increments < 1L)) {
			return;
		}
		int num = 0;
		// Integer division drops a trailing partial interval: a 100-minute span with 30-minute
		// increments makes 3 buckets, and the last 10 minutes get none.
		num = (int) ((end - start) / increments);

		Long startTime = Long.valueOf(start);

		int day = 0;
		int month = 0;
		int year = 0;
		int hour = 0;
		int minute = 0;

		long segment = 1L;
		long counter = 0L;

		int numIncrementsPerSegment = 1;
		// Worked case: a 3-hour span with 1-hour increments and 2-hour segments makes 3 buckets,
		// numbered segment 1 increment 1, segment 1 increment 2, and segment 2 increment 1.
		if ((segments > 0L) && (increments > 0L) && (segments >= increments)) {
			numIncrementsPerSegment = (int) (segments / increments);
		}
		for (int i = 0; i < num; i++) {
			Date startDate = new Date(startTime.longValue());
			day = startDate.getDate();
			month = startDate.getMonth();
			year = startDate.getYear() + 1900;
			hour = startDate.getHours();
			minute = startDate.getMinutes();
			// The calendar is built from local date fields down to the minute, so each bucket
			// start drops seconds and milliseconds.
			Calendar cal = new GregorianCalendar(year, month, day, hour, minute);

			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmm");
			dateFormat.format(cal.getTime());
			counter += 1L;

			JobsessionTrendDTO trend = new JobsessionTrendDTO();
			trend.setName(dateFormat.format(cal.getTime()));
			trend.setType(JOB_TREND);
			trend.setId(cal.getTimeInMillis());
			trend.setStart(cal.getTimeInMillis());
			// A bucket covers start through start + increments - 1, so neighbouring buckets share
			// no millisecond.
			trend.setEnd(trend.getStart() + increments - 1L);
			trend.setSegmentNum(segment);
			trend.setIncrementNum(counter);

			trends.put(dateFormat.format(cal.getTime()), trend);

			// The next start is the truncated start plus one increment, so each later bucket also
			// begins on a whole minute.
			startTime = Long.valueOf(cal.getTimeInMillis());
			startTime = Long.valueOf(startTime.longValue() + increments);
			// After numIncrementsPerSegment buckets the segment number goes up and the counter
			// restarts.
			if (counter >= numIncrementsPerSegment) {
				segment += 1L;
				counter = 0L;
			}
		}
	}

	/**
	 * Adds one session record to the first bucket, in map order, whose inclusive start and end
	 * contain the record's end time. A record whose end falls in no bucket is not counted, and
	 * task records are skipped.
	 */
	public void updateJobsessionTrend(JobsessionDTO job,
			Map<String, JobsessionTrendDTO> pList) {
		if (job.getTaskId() <= 0L) {

			boolean found = false;
			JobsessionTrendDTO s = null;

			String status = job.getStatus();
			// found stops later buckets from being updated, though the loop still walks every
			// entry.
			for (Map.Entry<String, JobsessionTrendDTO> me : pList.entrySet()) {
				if (!found && me != null) {
					JobsessionTrendDTO dto = me.getValue();
					// Bucket bounds are inclusive at both ends, matching the start + length - 1
					// ends set when the buckets were built.
					if (job.getEnd() >= dto.getStart()
							&& job.getEnd() <= dto.getEnd()) {
						found = true;
						s = me.getValue();
						s.setTotalCount(s.getTotalCount() + 1L);
						if (status.equals(XSBStatus.COMPLETED.name())) {
							for (JobsessionTrendInfo t : s.getStats()) {
								if (t.getType().equalsIgnoreCase("successful")) {
									s.setTotalCountExcludeRunning(s
											.getTotalCountExcludeRunning() + 1L);
									t.setCount(t.getCount() + 1L);
									if ((job.getEnd() < t.getFirst())
											|| (t.getFirst() < 1L))
										t.setFirst(job.getEnd());
									if (job.getEnd() > t.getLast())
										t.setLast(job.getEnd());
									// The percent is a float rounded to two decimals with HALF_UP:
									// 1 successful run of 3 finished runs gives 33.333 and is
									// stored as 33.33.
									float percent = 100.0F * t.getCount()
											/ s.getTotalCountExcludeRunning();
									BigDecimal value = new BigDecimal(percent);
									value = value.setScale(2,
											RoundingMode.HALF_UP);
									s.setSuccessPercent(value.floatValue());
									break;
								}
							}
							s.setTotalRunTime(s.getTotalRunTime() + job.getEnd() - job.getStart());
							// Unlike the per-job trend, the average here divides by finished runs
							// only, and it is recomputed on each completed run.
							s.setAverageRunTime(s.getTotalRunTime() / s.getTotalCountExcludeRunning());
						} else if (status.equals(XSBStatus.FAILED.name())) {
							for (JobsessionTrendInfo t : s.getStats()) {
								if (t.getType().equalsIgnoreCase("failed")) {
									s.setTotalCountExcludeRunning(s
											.getTotalCountExcludeRunning() + 1L);
									t.setCount(t.getCount() + 1L);
									if ((job.getEnd() < t.getFirst())
											|| (t.getFirst() < 1L))
										t.setFirst(job.getEnd());
									if (job.getEnd() > t.getLast())
										t.setLast(job.getEnd());
									break;
								}
							}
						} else if ((status.equals(XSBStatus.RUNNING.name()))
								|| (status.equals(XSBStatus.PENDING.name()))) {
							//do nothing
						} else {
							for (JobsessionTrendInfo t : s.getStats()) {
								if (t.getType().equalsIgnoreCase("warning")) {
									s.setTotalCountExcludeRunning(s
											.getTotalCountExcludeRunning() + 1L);
									t.setCount(t.getCount() + 1L);
									if ((job.getEnd() < t.getFirst())
											|| (t.getFirst() < 1L))
										t.setFirst(job.getEnd());
									if (job.getEnd() > t.getLast())
										t.setLast(job.getEnd());
									break;
								}
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Builds trend buckets, scans matching session records into them, and then stamps every bucket
	 * with the overall from, to and bucket count.
	 */
	public List<JobsessionTrendDTO> getJobTrends(
			JobsessionSearchCriteria searchCriteria) {
		logger.debug(messageResource.getMessage(
				LogMessages.MONGO_QUERY_TRENDS.name(), 
				new Object[] { myDTO.name() }, 
				locale));
		Map<String, JobsessionTrendDTO> t = new TreeMap<String, JobsessionTrendDTO>();

		// This must run before the filter is built, because it sets the end-time range and
		// job-only flag the filter uses.
		prepareTrendsInfo(searchCriteria, t);

		// The filter is built from the criteria as prepareTrendsInfo left it.
		Document q = nativeQueryBuilder(searchCriteria, new QueryCriteria());

		MongoCursor<Document> cursor = null;
		try {
			MongoCollection<Document> collection = mongoOps.getCollection(myDTO.name());
			cursor = collection.find(q).cursor();
			while (cursor.hasNext()) {
				JobsessionDTO x = read(cursor.next().get("_id"));
				convertJobsessionPolicySpec(x);
				updateJobsessionTrend(x, t);
			}
			// from becomes the smallest bucket start and to the largest bucket end over all
			// buckets, with 0 meaning not set yet.
			long totalTrends = 0L;
			long from = 0L;
			long to = 0L;
			Iterator<Map.Entry<String, JobsessionTrendDTO>> it = t.entrySet()
					.iterator();
			while (it.hasNext()) {
				Map.Entry<String, JobsessionTrendDTO> me = it.next();
				if (me != null) {
					JobsessionTrendDTO s = me.getValue();
					totalTrends += 1L;
					if ((from > s.getStart()) || (from < 1L)) {
						from = s.getStart();
					}
					// The continue skips buckets that do not raise to, so to only ever grows.
					if ((to >= s.getEnd()) && (to >= 1L))
						continue;
					to = s.getEnd();
				}
			}
			// Every returned bucket carries the same from, to and total, and the TreeMap key order
			// keeps buckets in name order.
			List<JobsessionTrendDTO> tList = new ArrayList<JobsessionTrendDTO>();
			Iterator<Map.Entry<String, JobsessionTrendDTO>> iter = t
					.entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry<String, JobsessionTrendDTO> me = iter.next();
				if (me != null) {
					JobsessionTrendDTO s = me.getValue();
					s.setFrom(from);
					s.setTo(to);
					s.setTotal(totalTrends);
					tList.add(me.getValue());
				}
			}
			return tList;
		} catch (Exception e) {
			XSBDAOException x = new XSBDAOException(e.toString(), e);
			x.setType(myDTO);
			throw x;
		} finally {
			if (cursor != null)
				cursor.close();
		}
	}

	/**
	 * True only when every character is an ASCII digit 0 to 9, so signs, spaces and decimal points
	 * return false; null returns false.
	 */
	public boolean isNumber(String text) {
		if (text == null)
			return false;
		for (int i = 0; i < text.length(); i++)
			if ((text.charAt(i) > '9') || (text.charAt(i) < '0'))
				return false;
		return true;
	}

	/**
	 * Serializes any object to JSON with Jackson and wraps a failure in XSBException with the
	 * cause attached.
	 */
	@Override
	public String serializetoJSONString(Object o) {
		try {
			ObjectMapper mapper = new ObjectMapper();
			return mapper.writeValueAsString(o);
		} catch (Exception e) {

			throw new XSBException("", e);
		}
	}

	/**
	 * Passes the aggregation arguments through with this collection's type.
	 */
	public AggregationDTO aggregate(String filter, String group, String op, 
			String sort, Long skipCount, Long recordCount) {
		return runAggregation(myDTO, 
				filter, group, op, sort, skipCount, recordCount);
	}

	/**
	 * Returns all session records (taskId 0) of one job in ascending sessionId order.
	 */
	public List<JobsessionDTO> getAllJobsessions(String jobId) {
		Query q = Query.query(Criteria.where(JobsessionDAOImpl.JOB_JOBID).is(jobId)
				.and(JobsessionDAOImpl.JOB_TASKID).is(Long.valueOf(0L)));
		q.with(Sort.by(Sort.Direction.ASC, new String[] { JobsessionDAOImpl.JOB_SESSIONID }));
		return executeQuery(q);
	}

	/**
	 * Runs a filter with optional sort, skip and limit, and loads each match again by _id with its
	 * policy spec parsed.
	 */
	protected List<JobsessionDTO> runNativeQueryX(Document query,
			Document orderBy, Integer start, Integer count) {
		int sk = 0;
		// A negative start is skipped as 0.
		if (start > 0) {
			sk = start;
		}
		MongoCursor<Document> cursor = null;
		try {
			MongoCollection<Document> collection = mongoOps.getCollection(myDTO.name());
			// A count of 0 passed to limit means no limit in the MongoDB driver, which the
			// two-argument and one-argument overloads rely on.
			if (orderBy != null)
				cursor = collection.find(query).sort(orderBy).skip(sk)
						.limit(count).cursor();
			else {
				cursor = collection.find(query).skip(sk)
						.limit(count).cursor();
			}
			List<JobsessionDTO> xList = new ArrayList<JobsessionDTO>();
			while (cursor.hasNext()) {
				JobsessionDTO j = read(cursor.next().get("_id"));
				convertJobsessionPolicySpec(j);
				xList.add(j);
			}
			return xList;
		} catch (Exception e) {
			XSBDAOException x = new XSBDAOException(e.toString(), e);
			x.setType(myDTO);
			throw x;
		} finally {
			if (cursor != null)
				cursor.close();
		}
	}

	/**
	 * Passes start and count straight through to runNativeQueryX.
	 */
	protected List<JobsessionDTO> runNativeQuery(Document query,
			Document orderBy, Integer start, Integer count) {
		return runNativeQueryX(query, orderBy, start, count);
	}

	/**
	 * Returns every match in the given order, using 0 for both skip and limit.
	 */
	protected List<JobsessionDTO> runNativeQuery(Document query,
			Document orderBy) {
		return runNativeQueryX(query, orderBy, 0, 0);
	}

	/**
	 * Returns every match with no sort and no paging.
	 */
	protected List<JobsessionDTO> runNativeQuery(Document query) {
		return runNativeQueryX(query, null, 0, 0);
	}

	/**
	 * Counts documents matching the filter and returns the count cast to int; the cursor opened
	 * first is closed in the finally block.
	 */
	protected Integer runNativeQueryCount(Document query) {
		MongoCursor<Document> cursor = null;
		try {
			MongoCollection<Document> collection = mongoOps.getCollection(myDTO.name());
			cursor = collection.find(query).cursor();
			return Integer.valueOf((int) collection.countDocuments(query));
		} catch (Exception e) {
			XSBDAOException x = new XSBDAOException(e.toString(), e);
			x.setType(myDTO);
			throw x;
		} finally {
			if (cursor != null)
				cursor.close();
		}
	}

	/**
	 * Single sort key, sessionId ascending, so older sessions come first.
	 */
	private List<SortCriteria> sortJobsessionIdAscending() {
		List<SortCriteria> sortCriteria = new ArrayList<SortCriteria>();
		SortCriteria js = new SortCriteria(JobsessionDAOImpl.JOB_SESSIONID,
				SortCriteria.SortOrderType.ASCENDING);
		sortCriteria.add(js);
		return sortCriteria;
	}

	/**
	 * Single sort key, sessionId descending, so newer sessions come first.
	 */
	private List<SortCriteria> sortJobsessionIdDescending() {
		List<SortCriteria> sortCriteria = new ArrayList<SortCriteria>();
		SortCriteria js = new SortCriteria(JobsessionDAOImpl.JOB_SESSIONID,
				SortCriteria.SortOrderType.DESCENDING);
		sortCriteria.add(js);
		return sortCriteria;
	}

	/**
	 * Builds criteria for the session records of the given jobs, with an optional status list and
	 * sort; null for either leaves that setting unchanged.
	 */
	public JobsessionSearchCriteria getJobsessionSearchCriteria(
			List<String> jobIds, List<String> jobStatuses,
			List<SortCriteria> sortBy) {
		JobsessionSearchCriteria sc = new JobsessionSearchCriteria();
		// setJobOnly forces taskId 0 once the filter is built.
		sc.setJobOnly();
		sc.setJobs(jobIds);
		if (jobStatuses != null) {
			sc.setJobStatuses(jobStatuses);
		}
		if (sortBy != null) {
			sc.setSortCriteria(sortBy);
		}
		return sc;
	}

	/**
	 * Returns the most recently started session record of a job, or null when there is none.
	 */
	public JobsessionDTO getLastJobsession(String jobId) {
		List<String> jobIds = Arrays.asList(new String[] { jobId });
		JobsessionSearchCriteria sc = new JobsessionSearchCriteria();
		sc.setJobOnly();
		sc.setJobs(jobIds);

		sc.setExclUncompleted(false);
		// Excluding unstarted records keeps start strictly between 0 and JOB_MAX_TIME, so sorting
		// by start descending with a limit of 1 picks the latest real start.
		sc.setExclUnstarted(true);

		List<SortCriteria> sortCriteria = new ArrayList<SortCriteria>();
		SortCriteria js = new SortCriteria(JobsessionDAOImpl.JOB_START,
				SortCriteria.SortOrderType.DESCENDING);
		sortCriteria.add(js);
		sc.setSortCriteria(sortCriteria);

		JobsessionDTO jobsession = null;
		// Skip 0 and limit 1 return at most one record.
		List<JobsessionDTO> sessionList = runNativeQueryX(
				nativeQueryBuilder(sc, new QueryCriteria()),
				nativeSortBuilder(sc), Integer.valueOf(0), Integer.valueOf(1));
		if ((sessionList != null) && (sessionList.size() > 0)) {
			jobsession = sessionList.get(0);
		}
		return jobsession;
	}

	/**
	 * Lists a job's session records whose status is in the live set, oldest session first; the
	 * matching Num method counts the same filter without sorting.
	 */
	public List<JobsessionDTO> getLiveJobsessions(String jobId) {
		JobsessionSearchCriteria sc = getJobsessionSearchCriteria(
				Arrays.asList(new String[] { jobId }),
				new JobsessionStatus().getLiveStatuses(),
				sortJobsessionIdAscending());

		return runNativeQuery(nativeQueryBuilder(sc, new QueryCriteria()),
				nativeSortBuilder(sc));
	}

	/**
	 * Counts a job's session records whose status is in the live set.
	 */
	public Integer getLiveJobsessionsNum(String jobId) {
		JobsessionSearchCriteria sc = getJobsessionSearchCriteria(
				Arrays.asList(new String[] { jobId }),
				new JobsessionStatus().getLiveStatuses(), null);

		return runNativeQueryCount(nativeQueryBuilder(sc, 
				new QueryCriteria()));
	}

	/**
	 * Lists a job's session records whose status is in the active set, oldest session first.
	 */
	public List<JobsessionDTO> getActiveJobsessions(String jobId) {
		JobsessionSearchCriteria sc = getJobsessionSearchCriteria(
				Arrays.asList(new String[] { jobId }),
				new JobsessionStatus().getActiveStatuses(),
				sortJobsessionIdAscending());

		return runNativeQuery(nativeQueryBuilder(sc, new QueryCriteria()),
				nativeSortBuilder(sc));
	}

	public Integer getActiveJobsessionsNum(String jobId) {
		JobsessionSearchCriteria sc = getJobsessionSearchCriteria(
				Arrays.asList(new String[] { jobId }),
				new JobsessionStatus().getActiveStatuses(), null);

		return runNativeQueryCount(nativeQueryBuilder(sc, 
				new QueryCriteria()));
	}

	/**
	 * Lists a job's session records whose status is in the pending set, oldest session first.
	 */
	public List<JobsessionDTO> getPendingJobsessions(String jobId) {
		JobsessionSearchCriteria sc = getJobsessionSearchCriteria(
				Arrays.asList(new String[] { jobId }),
				new JobsessionStatus().getPendingStatuses(),
				sortJobsessionIdAscending());
		return runNativeQuery(nativeQueryBuilder(sc, new QueryCriteria()),
				nativeSortBuilder(sc));
	}

	public Integer getPendingJobsessionsNum(String jobId) {
		JobsessionSearchCriteria sc = getJobsessionSearchCriteria(
				Arrays.asList(new String[] { jobId }),
				new JobsessionStatus().getPendingStatuses(), null);

		return runNativeQueryCount(nativeQueryBuilder(sc, 
				new QueryCriteria()));
	}

	/**
	 * Lists a job's session records whose status is in the idle set, oldest session first.
	 */
	public List<JobsessionDTO> getIdleJobsessions(String jobId) {
		JobsessionSearchCriteria sc = getJobsessionSearchCriteria(
				Arrays.asList(new String[] { jobId }),
				new JobsessionStatus().getIdleStatuses(),
				sortJobsessionIdAscending());
		return runNativeQuery(nativeQueryBuilder(sc, new QueryCriteria()),
				nativeSortBuilder(sc));
	}

	public Integer getIdleJobsessionsNum(String jobId) {
		JobsessionSearchCriteria sc = getJobsessionSearchCriteria(
				Arrays.asList(new String[] { jobId }),
				new JobsessionStatus().getIdleStatuses(), null);
		return runNativeQueryCount(nativeQueryBuilder(sc, 
				new QueryCriteria()));
	}

	/**
	 * History is the idle list under another name.
	 */
	public List<JobsessionDTO> getHistoryJobsessions(String jobId) {
		return getIdleJobsessions(jobId);
	}

	public Integer getHistoryJobsessionsNum(String jobId) {
		return getIdleJobsessionsNum(jobId);
	}

	/**
	 * Fills a status summary with the last session and eight counts, running one find and eight
	 * count queries against the collection.
	 */
	public JobsessionStatus getJobsessionStatus(String jobId) {
		JobsessionStatus s = new JobsessionStatus();
		s.setLastJobsession(getLastJobsession(jobId));
		s.setLiveJobsessions(getLiveJobsessionsNum(jobId));
		s.setActiveJobsessions(getActiveJobsessionsNum(jobId));
		s.setPendingJobsessions(getPendingJobsessionsNum(jobId));
		s.setIdleJobsessions(getIdleJobsessionsNum(jobId));
		s.setStoppableJobsessions(getStoppableJobsessionsNum(jobId));
		s.setResumableJobsessions(getResumableJobsessionsNum(jobId));
		s.setCancelableJobsessions(getCancelableJobsessionsNum(jobId));
		s.setRerunnableJobsessions(getRerunnableJobsessionsNum(jobId, null));
		return s;
	}

	/**
	 * Returns the session records (taskId 0) that carry this service id, with policy specs parsed;
	 * failures are wrapped with the collection type.
	 */
	public List<JobsessionDTO> getJobsessionsByServiceId(String serviceId) {
		try {
			Query q = Query.query(Criteria
					.where(JobsessionDAOImpl.JOB_SERVICEID).is(serviceId)
					.and(JobsessionDAOImpl.JOB_TASKID).is(Long.valueOf(0L)));

			List<JobsessionDTO> jobsessions = mongoOps.find(q, JobsessionDTO.class,
					myDTO.name());
			convertJobsessionsPolicySpec(jobsessions);
			return jobsessions;
		} catch (Exception e) {
			XSBDAOException x = new XSBDAOException(e.toString(), e);
			x.setType(myDTO);
			throw x;
		}
	}

	/**
	 * Returns every match for the criteria with no sort and no paging; the criteria's start index
	 * and request count are not applied.
	 */
	public List<JobsessionDTO> getJobsessions(JobsessionSearchCriteria sC) {
		return runNativeQuery(nativeQueryBuilder(sC, 
				new QueryCriteria()));
	}

	/**
	 * Lists a job's session records whose status is in the stoppable set, oldest session first.
	 */
	public List<JobsessionDTO> getStoppableJobsessions(String jobId) {
		JobsessionSearchCriteria sc = getJobsessionSearchCriteria(
				Arrays.asList(new String[] { jobId }),
				new JobsessionStatus().getStoppableStatuses(),
				sortJobsessionIdAscending());
		return runNativeQuery(nativeQueryBuilder(sc, new QueryCriteria()),
				nativeSortBuilder(sc));
	}

	public Integer getStoppableJobsessionsNum(String jobId) {
		JobsessionSearchCriteria sc = getJobsessionSearchCriteria(
				Arrays.asList(new String[] { jobId }),
				new JobsessionStatus().getStoppableStatuses(), null);
		return runNativeQueryCount(nativeQueryBuilder(sc, 
				new QueryCriteria()));
	}

	/**
	 * Lists a job's session records whose status is in the resumable set, oldest session first.
	 */
	public List<JobsessionDTO> getResumableJobsessions(String jobId) {
		JobsessionSearchCriteria sc = getJobsessionSearchCriteria(
				Arrays.asList(new String[] { jobId }),
				new JobsessionStatus().getResumableStatuses(),
				sortJobsessionIdAscending());
		return runNativeQuery(nativeQueryBuilder(sc, new QueryCriteria()),
				nativeSortBuilder(sc));
	}

	public Integer getResumableJobsessionsNum(String jobId) {
		JobsessionSearchCriteria sc = getJobsessionSearchCriteria(
				Arrays.asList(new String[] { jobId }),
				new JobsessionStatus().getResumableStatuses(), null);
		return runNativeQueryCount(nativeQueryBuilder(sc, 
				new QueryCriteria()));
	}

	/**
	 * Lists a job's session records whose status is in the cancelable set, oldest session first.
	 */
	public List<JobsessionDTO> getCancelableJobsessions(String jobId) {
		JobsessionSearchCriteria sc = getJobsessionSearchCriteria(
				Arrays.asList(new String[] { jobId }),
				new JobsessionStatus().getCancelableStatuses(),
				sortJobsessionIdAscending());
		return runNativeQuery(nativeQueryBuilder(sc, new QueryCriteria()),
				nativeSortBuilder(sc));
	}

	public Integer getCancelableJobsessionsNum(String jobId) {
		JobsessionSearchCriteria sc = getJobsessionSearchCriteria(
				Arrays.asList(new String[] { jobId }),
				new JobsessionStatus().getCancelableStatuses(), null);
		return runNativeQueryCount(nativeQueryBuilder(sc, 
				new QueryCriteria()));
	}

	/**
	 * Lists a job's session records with rerun true, newest session first, optionally narrowed to
	 * one sub policy type.
	 */
	public List<JobsessionDTO> getRerunnableJobsessions(String jobId,
			String subPolicyType) {
		JobsessionSearchCriteria sc = getJobsessionSearchCriteria(
				Arrays.asList(new String[] { jobId }), null,
				sortJobsessionIdDescending());
		// onlyRerunnable makes addCriteriaForJobRerunnable require rerun true, overriding its
		// other flags.
		sc.setOnlyRerunnable(true);

		List<String> types = new ArrayList<String>();
		if (subPolicyType != null) {
			types.add(subPolicyType);
			sc.setSubPolicyTypes(types);
		}

		return runNativeQuery(nativeQueryBuilder(sc, new QueryCriteria()),
				nativeSortBuilder(sc));
	}

	/**
	 * Counts the same rerunnable session records as getRerunnableJobsessions; the sort set on the
	 * criteria is not used for counting.
	 */
	public Integer getRerunnableJobsessionsNum(String jobId,
			String subPolicyType) {
		JobsessionSearchCriteria sc = getJobsessionSearchCriteria(
				Arrays.asList(new String[] { jobId }), null,
				sortJobsessionIdDescending());
		sc.setOnlyRerunnable(true);

		List<String> types = new ArrayList<String>();
		if (subPolicyType != null) {
			types.add(subPolicyType);
			sc.setSubPolicyTypes(types);
		}

		return runNativeQueryCount(nativeQueryBuilder(sc, 
				new QueryCriteria()));
	}

	/**
	 * Clears the rerun flag on every rerunnable session record of a job, optionally only for one
	 * sub policy type.
	 */
	public void resetRerunnableJobsessions(String jobId, String subPolicyType) {
		JobsessionSearchCriteria sc = getJobsessionSearchCriteria(
				Arrays.asList(new String[] { jobId }), null,
				sortJobsessionIdDescending());
		sc.setOnlyRerunnable(true);

		List<String> types = new ArrayList<String>();
		if (subPolicyType != null) {
			types.add(subPolicyType);
			sc.setSubPolicyTypes(types);
		}

		// No sort is needed because every match is updated.
		List<JobsessionDTO> jobsessions = runNativeQuery(
				nativeQueryBuilder(sc, new QueryCriteria()), null);
		// Each record gets its own update DTO carrying rerun false, applied through
		// updateJobsession to the session record (task 0).
		for (JobsessionDTO jobsession : jobsessions) {
			JobsessionDTO update = new JobsessionDTO();
			update.updateRerun(false);
			// A failed update is caught and ignored, so the remaining records are still processed.
			try {
				updateJobsession(jobsession.getSessionId(), Long.valueOf(0L),
						update);
			} catch (Exception e) {
			}
		}
	}
}
