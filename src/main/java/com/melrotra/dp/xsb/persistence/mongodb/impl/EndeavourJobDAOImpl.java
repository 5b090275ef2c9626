/*
 * Builds and runs MongoDB queries for job records stored in a collection named after
 * DTOType.ENDEAVOURJOB. nativeQueryBuilder turns a search criteria object into a native filter
 * document through a chain of helpers, each adding the filter for one group of fields. The counted
 * helpers also record, in a shared QueryCriteria, how many criteria were set and the last field
 * and value. search pairs that filter with a sort document from nativeSortBuilder and pages the
 * result in executeNativeQuery, while delete reuses the same builder but requires exactly one
 * counted criterion. Single-record reads, writes and deletes go through inherited DBEntityDAOImpl
 * helpers keyed on entityId or name, and create and update fill in the lower-case jobKey first.
 */
package com.melrotra.dp.xsb.persistence.mongodb.impl;

import com.mongodb.BasicDBObject;
import com.mongodb.QueryOperators;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.MongoCursor;
import com.melrotra.dp.xsb.commons.policy.XSBStatus;
import com.melrotra.dp.xsb.persistence.dao.EndeavourJobDAO;
import com.melrotra.dp.xsb.persistence.dao.XSBDAOException;
import com.melrotra.dp.xsb.persistence.dto.DTOType;
import com.melrotra.dp.xsb.persistence.dto.EndeavourJobDTO;
import com.melrotra.dp.xsb.persistence.dto.EndeavourJobSearchCriteria;
import com.melrotra.dp.xsb.persistence.dto.SearchResultPage;
import com.melrotra.dp.xsb.persistence.dto.SortCriteria;
import com.melrotra.dp.xsb.persistence.mongodb.BsonMapper;
import com.melrotra.dp.xsb.persistence.mongodb.messages.LogMessages;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

import org.bson.Document;
import org.bson.conversions.Bson;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.MessageSource;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.data.mongodb.core.query.Update;
import org.springframework.stereotype.Repository;

/**
 * Job DAO implementation with MongoDB as backend.
 */
@Repository
public class EndeavourJobDAOImpl extends DBEntityDAOImpl<EndeavourJobDTO> implements EndeavourJobDAO {

    private static final Logger logger = LoggerFactory.getLogger(EndeavourJobDAOImpl.class);
    
    /**
     * Field names in the stored job documents; the query builders, the mapper and delete all
     * address documents through these constants.
     */
    private static final String JOB_TYPE            = "type";
    private static final String JOB_SUBTYPE         = "subType";
    private static final String JOB_NAME            = "name";
    /**
     * Holds the lower-cased job name, set by create and update, so a case-insensitive exact-phrase
     * search can match it by plain equality instead of a regex.
     */
    private static final String JOB_KEY             = "jobKey";
    private static final String JOB_SERVICEID       = "serviceId";
    private static final String JOB_POLICYID        = "policyId";
    private static final String JOB_POLICYNAME      = "policyName";
    private static final String JOB_LASTRUN         = "lastRun";
    private static final String JOB_NEXTRUN         = "nextRun";
    private static final String JOB_STATUS          = "status";
    private static final String JOB_LASTSESSIONSTATUS   = "lastSessionStatus";
    private static final String JOB_LASTSESSIONDURATION = "lastSessionDuration";
    /**
     * These two labels only feed the pattern log messages; they do not change the query.
     */
    private static final String CASE_SENSITIVE      = "CASE_SENSITIVE";
    private static final String CASE_INSENSITIVE    = "CASE_INSENSITIVE";
    /**
     * Shown in the pattern log message when the match pattern is empty and no name filter is
     * added.
     */
    private static final String PATTERN_STAR        = "*";

    /**
     * delete requires the counted criteria to equal this exactly, so zero, or two or more, counted
     * criteria make it throw.
     */
    private static final int MINIMUM_QUERY_CRITERIA  = 1;
    /**
     * update(Long, EndeavourJobDTO) writes only when the DTO carries at least this many field
     * updates.
     */
    private static final int MINIMUM_UPDATE_CRITERIA = 1;

    /**
     * Resolves LogMessages keys to log and exception text; every lookup uses the fixed US locale
     * below.
     */
    @Autowired private MessageSource messageResource;

    private Locale locale = Locale.US;
    
    /**
     * A mapper to convert raw document returned by MongoDB to an endeavour job.
     */
    public static class EndeavourJobMapper implements BsonMapper<EndeavourJobDTO> {

        /**
         * Copies each known field of a raw document into a new DTO. lastRun, nextRun and
         * lastSessionDuration are cast straight to Long, so they must be stored as 64-bit integers
         * or be absent, in which case they stay null; an Int32 value would throw
         * ClassCastException.
         */
        @Override
        public EndeavourJobDTO mapObject(Document dbObj) {
            EndeavourJobDTO x = new EndeavourJobDTO();
            x.setUUID(DBEntityDAOImpl.getStringValue(dbObj, "_id"));
            x.setId(DBEntityDAOImpl.getLongValue(dbObj, "entityId"));
            x.setType(DBEntityDAOImpl.getStringValue(dbObj, JOB_TYPE));
            x.setSubType(DBEntityDAOImpl.getStringValue(dbObj, JOB_SUBTYPE));
            x.setServiceId(DBEntityDAOImpl.getStringValue(dbObj, JOB_SERVICEID));
            x.setName(DBEntityDAOImpl.getStringValue(dbObj, JOB_NAME));
            x.setStatus(DBEntityDAOImpl.getStringValue(dbObj, JOB_STATUS));
            x.setLastSessionStatus(DBEntityDAOImpl.getStringValue(dbObj, JOB_LASTSESSIONSTATUS));
            x.setPolicyName(DBEntityDAOImpl.getStringValue(dbObj, JOB_POLICYNAME));
            x.setPolicyId(DBEntityDAOImpl.getStringValue(dbObj, JOB_POLICYID));
            x.setLastRun((Long)dbObj.get(JOB_LASTRUN));
            x.setNextRun((Long)dbObj.get(JOB_NEXTRUN));
            x.setLastSessionDuration((Long)dbObj.get(JOB_LASTSESSIONDURATION));
            
            return x;
        }        
    }
    
    /**
     * The DTO type's name is the collection name used by every query in this class and by
     * getColumnNames.
     */
    public EndeavourJobDAOImpl() {
        myDTO = DTOType.ENDEAVOURJOB;
    }

    public List<String> getColumnNames() {
        return getColumnNames(myDTO.name());
    }

    /**
     * Constructs native MongoDB query based on the search criteria
     * 
     * @param sC search parameters
     * @param qC collects the count of the specified search criteria
     * @return native query document
     */
    private Document nativeQueryBuilder(EndeavourJobSearchCriteria sC, QueryCriteria qC) {

        // The helpers run in this order, and the order matters where two write the same key:
        // addCriteriaForJobIdLimit runs after addCriteriaForJob, so an id range replaces an
        // entityId filter built from the id list. The id range, last-run and next-run filters, the
        // name exclusions and the mark-deleted filter never add to the count. Top-level keys in
        // the document are combined as an implicit AND by MongoDB.
        Document q = new Document();
        addCriteriaForType(sC, q, qC);
        addCriteriaForStatus(sC, q, qC);
        addCriteriaForLastSessionStatus(sC, q, qC);
        addCriteriaForJob(sC, q, qC);
        addCriteriaForJobIdLimit(sC, q);
        addCriteriaForServiceId(sC, q, qC);
        addCriteriaForPolicy(sC, q, qC);
        addCriteriaForLastRun(sC, q);
        addCriteriaForNextRun(sC, q);
        addCriteriaForUUID(sC, q, qC);
        addCriteriaMarkDeleted(sC, q, qC);
        return q;
    }

    /**
     * Add specific search criteria for job types and subtypes.
     * 
     * @param sC search criteria
     * @param q native query document
     * @param qC criteria count
     */
    private void addCriteriaForType(EndeavourJobSearchCriteria sC, Document q, QueryCriteria qC) {
        List<String> tList = sC.getTypes();
        List<String> sList = sC.getSubTypes();

        int n = 0;
        n = ((tList == null) ? 0 : tList.size());
        // One value becomes a plain equality and two or more become $in; a null or empty list adds
        // nothing. For types ["A","B"] the filter is type: {$in: ["A","B"]} and qC records type
        // with value "A".
        if (n > 0) {
            if (n > 1) {
                q.put(JOB_TYPE, new BasicDBObject(QueryOperators.IN, tList));
            } else {
                q.put(JOB_TYPE, tList.get(0));
            }
            logger.debug(messageResource.getMessage(LogMessages.MONGO_QUERY_BUILDER_JOB_TYPE.name(), new Object[] {
                tList.toString()
            }, locale));
            // Type and subtype each count once, so giving both leaves a count of 2; qC then holds
            // subType as the queried field because it is recorded last.
            qC.incCriteriaCount();
            qC.setQueriedName(JOB_TYPE);
            qC.setQueriedValue(tList.get(0));
        }
        n = (sList == null) ? 0 : sList.size();
        if (n > 0) {
            if (n > 1) {
                q.put(JOB_SUBTYPE, new BasicDBObject(QueryOperators.IN, sList));
            } else {
                q.put(JOB_SUBTYPE, sList.get(0));
            }
            logger.debug(messageResource.getMessage(LogMessages.MONGO_QUERY_BUILDER_JOB_SUBTYPE.name(), new Object[] {
                sList.toString()
            }, locale));
            qC.incCriteriaCount();
            qC.setQueriedName(JOB_SUBTYPE);
            qC.setQueriedValue(sList.get(0));
        }
    }

    /**
     * Add specific search criteria for job status.
     * 
     * @param sC search criteria
     * @param q native query document
     * @param qC criteria count
     */
    private void addCriteriaForStatus(EndeavourJobSearchCriteria sC, Document q, QueryCriteria qC) {
        List<String> sList = sC.getStatus();

        int n = 0;
        n = ((sList == null) ? 0 : sList.size());
        if (n > 0) {
            // The match is widened by appending XSBStatus.CANCELLED.name() to the same list object
            // that getStatus returned. With ["CANCELED"] the list becomes
            // ["CANCELED","CANCELLED"], n rises to 2 and the filter switches from equality to $in.
            if (sList.contains("CANCELED")) { // for query canonicalization.
                sList.add(XSBStatus.CANCELLED.name());
                n = sList.size();
            }
            // Both widenings can apply, so ["CANCELED","CANCELING"] grows to four entries.
            if (sList.contains("CANCELING")) { // for query canonicalization.
                sList.add(XSBStatus.CANCELLING.name());
                n = sList.size();
            }
            if (n > 1) {
                q.put(JOB_STATUS, new BasicDBObject(QueryOperators.IN, sList));
            } else {
                q.put(JOB_STATUS, sList.get(0));
            }
            logger.debug(messageResource.getMessage(LogMessages.MONGO_QUERY_BUILDER_JOB_STATUS.name(), new Object[] {
                sList.toString()
            }, locale));
            qC.incCriteriaCount();
            qC.setQueriedName(JOB_STATUS);
            // Only the first entry is kept as the queried value; delete reads the full $in
            // condition back from the query document.
            qC.setQueriedValue(sList.get(0));
        }
    }

    /**
     * Add specific search criteria for job last session status.
     * 
     * @param sC search criteria
     * @param q native query document
     * @param qC criteria count
     */
    private void addCriteriaForLastSessionStatus(EndeavourJobSearchCriteria sC, Document q, QueryCriteria qC) {
        // Mirrors addCriteriaForStatus for lastSessionStatus, including the CANCELED and CANCELING
        // widening of the returned list.
        List<String> sList = sC.getLastSessionStatus();

        int n = 0;
        n = ((sList == null) ? 0 : sList.size());
        if (n > 0) {
            if (sList.contains("CANCELED")) { // for query canonicalization.
                sList.add(XSBStatus.CANCELLED.name());
                n = sList.size();
            }
            if (sList.contains("CANCELING")) { // for query canonicalization.
                sList.add(XSBStatus.CANCELLING.name());
                n = sList.size();
            }
            if (n > 1) {
                q.put(JOB_LASTSESSIONSTATUS, new BasicDBObject(QueryOperators.IN, sList));
            } else {
                q.put(JOB_LASTSESSIONSTATUS, sList.get(0));
            }
            logger.debug(messageResource.getMessage(LogMessages.MONGO_QUERY_BUILDER_JOB_LASTSESSION_STATUS.name(),
                    new Object[] {
                        sList.toString()
                    },
                    locale));
            // Counts as one criterion, so giving both status and last-session status leaves a
            // count of 2.
            qC.incCriteriaCount();
            qC.setQueriedName(JOB_LASTSESSIONSTATUS);
            qC.setQueriedValue(sList.get(0));
        }
    }

    /**
     * Add specific search criteria for marked for deletion.
     * 
     * @param sc search criteria
     * @param q native query document
     * @param qc criteria count
     */
    private void addCriteriaMarkDeleted(EndeavourJobSearchCriteria sc, Document q, QueryCriteria qc) {

        // Matches only documents whose flags value has bit 0 clear, using $bitsAllClear with mask
        // 1. This filter never counts in qC, so it cannot be the single criterion that delete
        // requires.
        if (sc.isExcludeMarkForDeletion()) {
            q.put("flags", new BasicDBObject("$bitsAllClear", 1L));
        }

    }

    /**
     * Add specific search criteria for job ids, names and name string match. Note that name pattern has the highest precedence among the three followed by
     * exact phrase followed by names list.
     *
     * @param sC search criteria
     * @param q native query document
     * @param qC Search Criteria.
     */
    private void addCriteriaForJob(EndeavourJobSearchCriteria sC, Document q, QueryCriteria qC) {

        List<Long> idList = sC.getJobIds();

        int n = 0;
        n = ((idList == null) ? 0 : idList.size());
        // Job ids filter on entityId, with equality or $in like the other list helpers.
        if (n > 0) {
            if (n > 1) {
                q.put("entityId", new BasicDBObject(QueryOperators.IN, idList));
            } else {
                q.put("entityId", idList.get(0));
            }
            qC.incCriteriaCount();
            qC.setQueriedName("entityId");
            qC.setQueriedValue(idList.get(0));
            logger.debug(messageResource.getMessage(LogMessages.MONGO_QUERY_BUILDER_JOB_JOBID.name(), new Object[] {
                idList.toString()
            }, locale));
        }

        String ph = sC.getExactPhrase();
        String p = sC.getMatchesPattern();
        boolean exclusion = sC.isExclusion();
        // A non-null match pattern wins over an exact phrase, which wins over the name lists. Only
        // one branch runs, so the name lists are ignored whenever a pattern or a phrase is set,
        // even an empty pattern.
        if (p != null) {
            int o = 0;
            String caseSensitive = CASE_SENSITIVE;
            // The driver encodes Pattern.CASE_INSENSITIVE as the regex i option when the Pattern
            // is stored in the filter.
            if (!sC.isCaseSensitive()) {
                o |= Pattern.CASE_INSENSITIVE;
                caseSensitive = CASE_INSENSITIVE;
            }
            String pat = PATTERN_STAR;
            // An empty pattern adds no name filter and no count; pat stays "*" only so the log
            // message shows something.
            if (!p.isEmpty()) {
                // The pattern text is compiled as given. The case-insensitive flag
                // is added only when isCaseSensitive() is false.
                String plc = p;
                Pattern xP = Pattern.compile(plc, o);
                pat = xP.pattern();
                // A Pattern value becomes a BSON regex, so a name matches when the regex finds a
                // match anywhere in it unless the pattern is anchored with ^ and $.
                q.put(JOB_NAME, xP);
                qC.incCriteriaCount();
                qC.setQueriedName(JOB_NAME);
                qC.setQueriedValue(xP);
            }
            if (exclusion) {
                logger.debug(messageResource.getMessage(LogMessages.MONGO_QUERY_BUILDER_NAME_PATTERN_EXCLUSION.name(), new Object[] {
                    pat, o, caseSensitive
                }, locale));
            } else {
                logger.debug(messageResource.getMessage(LogMessages.MONGO_QUERY_BUILDER_NAME_PATTERN.name(), new Object[] {
                    pat, o, caseSensitive
                }, locale));
            }
        } else if (ph != null) {
            // Case-sensitive phrases compare against name. Case-insensitive ones lower-case the
            // phrase and compare against jobKey, which create and update keep as the lower-cased
            // name. For "Daily Run" the filter is jobKey: "daily run", or jobKey: {$ne: "daily
            // run"} when exclusion is set.
            if (sC.isCaseSensitive()) {
                if (exclusion) {
                    // $ne also matches documents that have no name field at all.
                    q.put(JOB_NAME, new BasicDBObject(QueryOperators.NE, ph));
                    logger.debug(messageResource.getMessage(LogMessages.MONGO_QUERY_BUILDER_NAME_EXACT_PHRASE_EXCLUSION.name(), new Object[] {
                        ph
                    }, locale));
                } else {
                    q.put(JOB_NAME, ph);
                    logger.debug(messageResource.getMessage(LogMessages.MONGO_QUERY_BUILDER_NAME_EXACT_PHRASE.name(), new Object[] { ph }, locale));
                }
                // Included and excluded phrases both count once, so delete can run on either; for
                // the excluded case delete builds its own $ne.
                qC.incCriteriaCount();
                qC.setQueriedName(JOB_NAME);
                qC.setQueriedValue(ph);
            } else {
                String phlc = ph.toLowerCase();
                if (exclusion) {
                    q.put(JOB_KEY, new BasicDBObject(QueryOperators.NE, phlc));
                    logger.debug(messageResource.getMessage(LogMessages.MONGO_QUERY_BUILDER_NAME_EXACT_PHRASE_EXCLUSION.name(), new Object[] {
                        phlc
                    }, locale));
                } else {
                    q.put(JOB_KEY, phlc);
                    logger.debug(messageResource.getMessage(LogMessages.MONGO_QUERY_BUILDER_NAME_EXACT_PHRASE.name(), new Object[] {
                        phlc
                    }, locale));
                }
                qC.incCriteriaCount();
                qC.setQueriedName(JOB_KEY);
                qC.setQueriedValue(phlc);
            }
        } else {
            // Reached only when there is neither a pattern nor a phrase; included names count
            // toward qC and excluded names do not.
            List<String> nameList = sC.getJobNames();
            n = ((nameList == null) ? 0 : nameList.size());
            if (n > 0) {
                if (n > 1) {
                    q.put(JOB_NAME, new BasicDBObject(QueryOperators.IN, nameList));
                } else {
                    q.put(JOB_NAME, nameList.get(0));
                }
                qC.incCriteriaCount();
                qC.setQueriedName(JOB_NAME);
                qC.setQueriedValue(nameList.get(0));
                logger.debug(messageResource.getMessage(LogMessages.MONGO_QUERY_BUILDER_JOB_JOBNAME.name(), new Object[] {
                    nameList.toString()
                }, locale));
            }
            // Excluded names go in after the included names. When both lists are given, both
            // filters are kept and combined with $and. Exclusions are never counted in qC.
            nameList = sC.getExcludeJobNames();
            n = ((nameList == null) ? 0 : nameList.size());
            if (n > 0) {
                if (n > 1) {
                    // Several excluded names use $nin and a single one uses $ne; putNameExclusion
                    // decides whether the exclusion can sit directly on name.
                    putNameExclusion(q, new BasicDBObject(QueryOperators.NIN, nameList));
                } else {
                    putNameExclusion(q, new BasicDBObject(QueryOperators.NE, nameList.get(0)));
                }
                logger.debug(messageResource.getMessage(LogMessages.MONGO_QUERY_BUILDER_JOB_JOBNAME_EXCLUSION.name(), new Object[] {
                    nameList.toString()
                }, locale));
            }
        }

    }

    /**
     * Places a name exclusion without losing an inclusion already stored under name. With no name
     * filter the exclusion is stored directly. Otherwise the name key is removed and both
     * conditions move into $and, for example $and: [{name: {$in: ["a","b"]}}, {name: {$ne: "c"}}].
     * addCriteriaForJob calls this at most once per query, and no other builder writes $and.
     */
    private void putNameExclusion(Document q, BasicDBObject ex) {
        Object inc = q.get(JOB_NAME);
        if (inc == null) {
            q.put(JOB_NAME, ex);
        } else {
            q.remove(JOB_NAME);
            q.put(QueryOperators.AND, Arrays.asList(new Document(JOB_NAME, inc), new Document(JOB_NAME, ex)));
        }
    }

    /**
     * Add specific search criteria for job parent policy id and policy name.
     * 
     * @param sC search criteria
     * @param q native query document
     * @param qC Search Criteria.
     */
    private void addCriteriaForPolicy(EndeavourJobSearchCriteria sC, Document q, QueryCriteria qC) {
        List<String> pidList = sC.getPolicyIds();

        int n = 0;
        n = ((pidList == null) ? 0 : pidList.size());
        // Policy ids and policy names are separate counted criteria, each using equality or $in;
        // giving both leaves a count of 2.
        if (n > 0) {
            if (n > 1) {
                q.put(JOB_POLICYID, new BasicDBObject(QueryOperators.IN, pidList));
            } else {
                q.put(JOB_POLICYID, pidList.get(0));
            }
            qC.incCriteriaCount();
            qC.setQueriedName(JOB_POLICYID);
            qC.setQueriedValue(pidList.get(0));
            logger.debug(messageResource.getMessage(LogMessages.MONGO_QUERY_BUILDER_JOB_POLICYID.name(), new Object[] {
                pidList.toString()
            }, locale));
        }

        List<String> nameList = sC.getPolicyNames();
        n = ((nameList == null) ? 0 : nameList.size());
        if (n > 0) {
            if (n > 1) {
                q.put(JOB_POLICYNAME, new BasicDBObject(QueryOperators.IN, nameList));
            } else {
                q.put(JOB_POLICYNAME, nameList.get(0));
            }
            qC.incCriteriaCount();
            qC.setQueriedName(JOB_POLICYNAME);
            qC.setQueriedValue(nameList.get(0));
            logger.debug(messageResource.getMessage(LogMessages.MONGO_QUERY_BUILDER_JOB_POLICYNAME.name(), new Object[] {
                nameList.toString()
            }, locale));
        }
    }

    /**
     * Add specific search criteria for service id.
     * 
     * @param sC search criteria
     * @param q native query document
     * @param qC criteria count
     */
    private void addCriteriaForServiceId(EndeavourJobSearchCriteria sC, Document q, QueryCriteria qC) {
        List<String> sidList = sC.getServiceIds();

        int n = 0;
        n = ((sidList == null) ? 0 : sidList.size());
        // Service ids follow the same rule: equality for one value, $in for more, counted once.
        if (n > 0) {
            if (n > 1) {
                q.put(JOB_SERVICEID, new BasicDBObject(QueryOperators.IN, sidList));
            } else {
                q.put(JOB_SERVICEID, sidList.get(0));
            }
            qC.incCriteriaCount();
            qC.setQueriedName(JOB_SERVICEID);
            qC.setQueriedValue(sidList.get(0));
            logger.debug(messageResource.getMessage(LogMessages.MONGO_QUERY_BUILDER_JOB_SERVICEID.name(), new Object[] {
                sidList.toString()
            }, locale));
        }
    }

    /**
     * Add specific search criteria for job id range.
     * 
     * @param sC search criteria
     * @param q native query document
     */
    private void addCriteriaForJobIdLimit(EndeavourJobSearchCriteria sC, Document q) {

        Long jobIdGreaterThan = sC.getJobIdGreaterThan();
        Long jobIdLessThan = sC.getJobIdLessThan();
        // Both bounds are inclusive. With 100 and 200 the filter is entityId: {$gte: 100, $lte:
        // 200}. This overwrites any entityId key set from the job id list, and the range itself
        // never counts in qC.
        if (jobIdGreaterThan != null && jobIdLessThan != null) {
            q.put("entityId",
                    new BasicDBObject(QueryOperators.GTE, jobIdGreaterThan).append(QueryOperators.LTE, jobIdLessThan));
            logger.debug(messageResource.getMessage(LogMessages.MONGO_QUERY_BUILDER_JOB_ID_GTE_LTE.name(), new Object[] {
                jobIdGreaterThan, jobIdLessThan
            }, locale));
        } else if (jobIdGreaterThan != null) {
            q.put("entityId", new BasicDBObject(QueryOperators.GTE, jobIdGreaterThan));
            logger.debug(messageResource.getMessage(LogMessages.MONGO_QUERY_BUILDER_JOB_ID_GTE.name(), new Object[] {
                jobIdGreaterThan

            }, locale));
        } else if (jobIdLessThan != null) {
            q.put("entityId", new BasicDBObject(QueryOperators.LTE, jobIdLessThan));
            logger.debug(messageResource.getMessage(LogMessages.MONGO_QUERY_BUILDER_JOB_ID_LTE.name(), new Object[] {
                jobIdLessThan
            }, locale));
        }
    }

    /**
     * Add specific search criteria for object id
     * 
     * @param sC search criteria
     * @param q native query document
     * @param qC query criteria count incremented if appropriate
     */
    private void addCriteriaForUUID(EndeavourJobSearchCriteria sC, Document q, QueryCriteria qC) {
        String id = sC.getUUID();
        // The UUID is compared as a string against _id, the same key the mapper reads into the
        // DTO's UUID.
        if (id != null) {
            logger.debug(messageResource.getMessage(LogMessages.MONGO_QUERY_BUILDER_OBJECT_ID.name(), new Object[] {
                id
            }, locale));
            q.put("_id", id);
            qC.incCriteriaCount();
            qC.setQueriedName("_id");
            qC.setQueriedValue(id);
        }
    }

    /**
     * Add specific search criteria for job last run times.
     * 
     * @param sC search criteria
     * @param q native query document
     */
    private void addCriteriaForLastRun(EndeavourJobSearchCriteria sC, Document q) {
        Date lastRunTimeGreaterThan = sC.getLastRunLaterThan();
        Date lastRunTimeLessThan = sC.getLastRunEarlierThan();
        // Dates are converted to epoch milliseconds with getTime to compare with lastRun values
        // stored as Long. Both bounds are inclusive, and this filter never counts in qC.
        if (lastRunTimeGreaterThan != null && lastRunTimeLessThan != null) {
            q.put(JOB_LASTRUN,
                    new BasicDBObject(QueryOperators.GTE, lastRunTimeGreaterThan.getTime()).append(QueryOperators.LTE, lastRunTimeLessThan.getTime()));
            logger.debug(messageResource.getMessage(LogMessages.MONGO_QUERY_BUILDER_JOB_LASTRUN_GTE_LTE.name(), new Object[] {
                lastRunTimeGreaterThan, lastRunTimeLessThan
            }, locale));
        } else if (lastRunTimeGreaterThan != null) {
            q.put(JOB_LASTRUN, new BasicDBObject(QueryOperators.GTE, lastRunTimeGreaterThan.getTime()));
            logger.debug(messageResource.getMessage(LogMessages.MONGO_QUERY_BUILDER_JOB_LASTRUN_GTE.name(), new Object[] {
                lastRunTimeGreaterThan
            }, locale));
        } else if (lastRunTimeLessThan != null) {
            q.put(JOB_LASTRUN, new BasicDBObject(QueryOperators.LTE, lastRunTimeLessThan.getTime()));
            logger.debug(messageResource.getMessage(LogMessages.MONGO_QUERY_BUILDER_JOB_LASTRUN_LTE.name(), new Object[] {
                lastRunTimeLessThan
            }, locale));
        }
    }

    /**
     * Add specific search criteria for job next run times.
     * 
     * @param sC search criteria
     * @param q native query document
     */
    private void addCriteriaForNextRun(EndeavourJobSearchCriteria sC, Document q) {
        Date nextRunTimeGreaterThan = sC.getNextRunLaterThan();
        Date nextRunTimeLessThan = sC.getNextRunEarlierThan();
        // Builds the same inclusive millisecond range as addCriteriaForLastRun, but on nextRun.
        if (nextRunTimeGreaterThan != null && nextRunTimeLessThan != null) {
            q.put(JOB_NEXTRUN,
                    new Document(QueryOperators.GTE, nextRunTimeGreaterThan.getTime()).append(QueryOperators.LTE, nextRunTimeLessThan.getTime()));
            logger.debug(messageResource.getMessage(LogMessages.MONGO_QUERY_BUILDER_JOB_NEXTRUN_GTE_LTE.name(), new Object[] {
                nextRunTimeGreaterThan, nextRunTimeLessThan
            }, locale));
        } else if (nextRunTimeGreaterThan != null) {
            q.put(JOB_NEXTRUN, new BasicDBObject(QueryOperators.GTE, nextRunTimeGreaterThan.getTime()));
            logger.debug(messageResource.getMessage(LogMessages.MONGO_QUERY_BUILDER_JOB_NEXTRUN_GTE.name(), new Object[] {
                nextRunTimeGreaterThan
            }, locale));
        } else if (nextRunTimeLessThan != null) {
            q.put(JOB_NEXTRUN, new BasicDBObject(QueryOperators.LTE, nextRunTimeLessThan.getTime()));
            logger.debug(messageResource.getMessage(LogMessages.MONGO_QUERY_BUILDER_JOB_NEXTRUN_LTE.name(), new Object[] {
                nextRunTimeLessThan
            }, locale));
        }
    }

    /**
     * Build sort criteria using the search criteria.
     * 
     * @param sC search criteria
     * @return sort criteria for the native query
     */
    private Document nativeSortBuilder(EndeavourJobSearchCriteria sC) {

        Document s = new Document();

        List<SortCriteria> scList = sC.getSortCriteria();
        SortCriteria criteria = null;
        int n = (scList == null) ? 0 : scList.size();
        if (n > 0) {
            // Document keeps insertion order, so fields sort in the order the criteria list gives
            // them, with 1 for ascending and -1 for descending. A field repeated later in the list
            // overwrites its direction but keeps its first position. With no criteria the result
            // is an empty document, which is still passed on as orderBy.
            for (int i = 0; i < n; i++) {
                criteria = scList.get(i);
                String fieldName = criteria.getFieldName();
                s.put(fieldName, criteria.isSortAscending() ? 1 : -1);
            }
        }
        return s;
    }

    /**
     * Execute native query with sorting using the mongo host interface.
     *
     * @param query native query.
     * @param orderBy sort criteria
     * @param start start record in the result.
     * @param count number of records.
     * @return page of jobs matching these parameters.
     */
    protected SearchResultPage<EndeavourJobDTO> executeNativeQuery(Bson query, Bson orderBy, int start, int count) {

        logger.debug(messageResource.getMessage(LogMessages.MONGO_EXECUTE_QUERY.name(), new Object[] { myDTO.name() }, locale));

        // start is 1-based: start 11 skips 10 documents, and a start of 0 or below skips none.
        int sk = 0;
        if (start >= 1) {
            sk = start - 1; // 1 based and mongodb is 0 based.
        }

        MongoCursor<Document> cursor = null;
        try {
            MongoCollection<Document> collection = mongoOps.getCollection(myDTO.name());
            // A count below 1 means no limit, so everything after the skip is returned. With start
            // 11 and count 10, documents 11 to 20 in sort order come back.
            if (count < 1) {
                if (orderBy != null) {
                    cursor = collection.find(query).sort(orderBy).skip(sk).cursor();
                } else {
                    cursor = collection.find(query).skip(sk).cursor();
                }
            } else {
                if (orderBy != null) {
                    cursor = collection.find(query).sort(orderBy).skip(sk).limit(count).cursor();
                } else {
                    cursor = collection.find(query).skip(sk).limit(count).cursor();
                }
            }
            
            List<EndeavourJobDTO> xList = new ArrayList<EndeavourJobDTO>();
            // Each matching document is read again by its _id through the inherited
            // readByDocumentId, so a page of n rows costs n further reads.
            while(cursor.hasNext()) {
                xList.add(readByDocumentId(cursor.next().get("_id"), "_id"));
            }
            // The total counts every document that matches the filter, ignoring skip and limit,
            // and is narrowed to int. The page echoes the caller's start, not the skip.
            int total = (int)collection.countDocuments(query);
            return new SearchResultPage<EndeavourJobDTO>(total, start, xList);
        } catch (Exception e) {
            // Any failure, including one from the driver, is rethrown as the unchecked
            // XSBDAOException tagged with this DTO type.
            XSBDAOException x = new XSBDAOException(e.toString(), e);
            x.setType(myDTO);
            throw x;
        } finally {
            // The cursor is closed on both success and failure; it is still null if find itself
            // threw.
            if(cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Query the database and retrieve the result set.
     * 
     * @param query to be executed.
     * @return result list after query execution.
     */
    protected List<EndeavourJobDTO> executeQuery(Query query) {
        logger.debug(messageResource.getMessage(LogMessages.MONGO_EXECUTE_QUERY.name(), new Object[] { myDTO.name() }, locale));
        try {
            // Results are mapped to EndeavourJobDTO by class, not through EndeavourJobMapper.
            return mongoOps.find(query, EndeavourJobDTO.class, myDTO.name());
        }
        catch(Exception e) {
            XSBDAOException x = new XSBDAOException(e.toString(), e);
            x.setType(myDTO);
            throw x;
        }
    }

    /**
     * Query the database and retrieve the result set.
     * 
     * @param query to be executed.
     * @return result  after query execution.
     */
    protected EndeavourJobDTO executeQueryOne(Query query) {
        logger.debug(messageResource.getMessage(LogMessages.MONGO_EXECUTE_QUERY.name(), new Object[] { myDTO.name() }, locale));
        try {
            // Maps a single result by class, and wraps failures the same way as executeQuery.
            return mongoOps.findOne(query, EndeavourJobDTO.class, myDTO.name());
        }
        catch(Exception e) {
            XSBDAOException x = new XSBDAOException(e.toString(), e);
            x.setType(myDTO);
            throw x;
        }
    }

    @Override
    public Long create(EndeavourJobDTO endeavourJobDTO) { 
        // A missing jobKey is derived from the job name in lower case, so "Nightly Backup" becomes
        // "nightly backup" and case-insensitive exact-phrase searches on jobKey find the record.
        // An existing key is kept even if the name changed, and a null name leaves the key null.
        if(endeavourJobDTO.getJobKey() == null && endeavourJobDTO.getJobName() != null)
            endeavourJobDTO.setJobKey(endeavourJobDTO.getJobName().toLowerCase());
        return createWithLongId(endeavourJobDTO);
    }

    @Override
    public void update(EndeavourJobDTO endeavourJobDTO) {
        // Applies the same jobKey rule as create before handing the DTO to updateExistingDocument.
        if(endeavourJobDTO.getJobKey() == null && endeavourJobDTO.getJobName() != null)
            endeavourJobDTO.setJobKey(endeavourJobDTO.getJobName().toLowerCase());
        updateExistingDocument(endeavourJobDTO);
    }

    @Override
    public EndeavourJobDTO read(Long id) {
        // Reads by the numeric entityId rather than the string _id.
        return readByDocumentId(id, "entityId");
    }

    @Override
    public EndeavourJobDTO readByName(String name) {
        return readByDocumentName(name);
    }

    @Override
    public void delete(Long id) {
        // Deletes by the numeric entityId, the same key that read uses.
        deleteByDocumentId(id, "entityId");
    }

    public void deleteByName(String name) {
        deleteByDocumentName(name);
    }

    public List<EndeavourJobDTO> listAll() { 
        return listAllDocuments();
    }

    public long getTotalCount() { 
        // Counts every document in the collection with no filter, so records flagged for deletion
        // are included.
        MongoCollection<Document> collection = mongoOps.getCollection(myDTO.name());
        long totalCount = collection.countDocuments();
        logger.debug(messageResource.getMessage(LogMessages.MONGO_QUERY_TOTAL_COUNT.name(), new Object[] { totalCount }, locale));
        return totalCount;
    }

    /**
     * Deletes by search criteria only when exactly one counted criterion is set. An empty criteria
     * object, with a count of 0, throws instead of deleting, and type plus subtype, with a count
     * of 2, throws as well.
     */
    public long delete(EndeavourJobSearchCriteria sC) {        
        long deletedCount = 0;
        QueryCriteria qC = new QueryCriteria();
        Document nq = nativeQueryBuilder(sC, qC);
        int criCount = qC.getCriteriaCount();
        if (criCount != MINIMUM_QUERY_CRITERIA) {
            throw new XSBDAOException(messageResource.getMessage(LogMessages.MONGO_SELECTION_CRITERIA.name(), new Object[] {criCount, MINIMUM_QUERY_CRITERIA}, locale), myDTO);
        }
        logger.debug(messageResource.getMessage(LogMessages.MONGO_EXECUTE_DELETE.name(), new Object[] { myDTO.name() }, locale));
        // qC keeps only the last criterion recorded; its whole condition is taken from the built
        // query. With types ["A","B"] the count is 1, so the delete runs as type in ["A","B"].
        String field = qC.getQueriedName();
        Object id = qC.getQueriedValue();
        // A counted helper always records a field name; the value is null only when the first list
        // element or the phrase recorded was null, and then nothing is deleted and 0 is returned.
        if (id != null && field != null) {
            logger.debug(messageResource.getMessage(LogMessages.MONGO_DELETE_CRITERIA.name(), new Object[] { field, id }, locale));
            // An excluded exact phrase is rebuilt as $ne on the recorded field, jobKey or name.
            // Every other case uses the recorded field's condition from the built query, falling
            // back to the recorded value if that key is absent, so a pattern criterion deletes by
            // its regex.
            boolean phraseExclusion = sC.isExclusion() && sC.getMatchesPattern() == null && sC.getExactPhrase() != null;
            Query q = Query.query(phraseExclusion ? Criteria.where(field).ne(id) : Criteria.where(field).is(nq.containsKey(field) ? nq.get(field) : id));
            deletedCount = deleteByDocumentQuery(q);
        }
        logger.debug(messageResource.getMessage(LogMessages.MONGO_DELETE_COUNT.name(), new Object[] { deletedCount }, locale));
        return deletedCount;
    }

    /**
     * Create an update specification for the job.
     * 
     * @param endeavourJobUpdate job update includes a list of the updatable field values and their new values.
     * @return update specification for the selective job attributes.
     */
    private Update getUpdateSpec(EndeavourJobDTO endeavourJobUpdate) {

        // Each entry of the DTO's updates map becomes a $set on the field name that its
        // JobUpdatableField key reports; fields not in the map are left untouched in the stored
        // document.
        Update u = new Update();
        Iterator<Map.Entry<EndeavourJobDTO.JobUpdatableField, Object>> iter = endeavourJobUpdate.getUpdates().entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<EndeavourJobDTO.JobUpdatableField, Object> me = iter.next();
            u.set(me.getKey().getFieldName(), me.getValue());
        }
        return u;
    }

    public EndeavourJobDTO update(Long id, EndeavourJobDTO endeavourJobUpdate) {
        // A null DTO or an empty updates map writes nothing and just returns the current record.
        int c = (endeavourJobUpdate == null) ? 0 : endeavourJobUpdate.getUpdates().size();
        if (c < MINIMUM_UPDATE_CRITERIA) {
            return readByDocumentId(id, "entityId"); 
        }
        Update u = getUpdateSpec(endeavourJobUpdate);
        // The update selects documents by entityId, and the record is read back afterwards, so the
        // returned DTO reflects the stored state after the $set.
        Query q = Query.query(Criteria.where("entityId").is(id));
        logger.debug(messageResource.getMessage(LogMessages.MONGO_UPDATE_JOB.name(), new Object[] { "entityId", id, u }, locale));
        updateDocumentByQuery(q, u);
        return readByDocumentId(id, "entityId"); 
    }

    public SearchResultPage<EndeavourJobDTO> search(EndeavourJobSearchCriteria searchCriteria) {
        // The fresh QueryCriteria is passed only because the builders need one. search ignores the
        // count, so unlike delete it accepts empty criteria and then matches every document.
        Document q = nativeQueryBuilder(searchCriteria, new QueryCriteria());
        Document s = nativeSortBuilder(searchCriteria);
        // The start index and request count are passed on unchanged; executeNativeQuery turns them
        // into skip and limit.
        return executeNativeQuery(q, s, searchCriteria.getStartIndex(), searchCriteria.getRequestCount());
    }

    /**
     * Retrieves all jobs for a service catalog identifier.
     * 
     * @param serviceId service catalog identifier.
     * @return list of all jobs for this service catalog.
     */
    public List<EndeavourJobDTO> getJobsByServiceId(String serviceId) {
        try {
            // Exact equality on serviceId with no mark-deleted filter, so flagged records are
            // returned too; errors are wrapped as in executeQuery.
            Query q = Query.query(Criteria.where(JOB_SERVICEID).is(serviceId));
            return mongoOps.find(q, EndeavourJobDTO.class, myDTO.name());
        } catch (Exception e) {
            XSBDAOException x = new XSBDAOException(e.toString(), e);
            x.setType(myDTO);
            throw x;
        }
    }
}
