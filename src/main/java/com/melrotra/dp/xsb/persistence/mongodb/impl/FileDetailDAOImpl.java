/*
 * Stores file-detail records in a MongoDB collection and turns FileSearchCriteria objects into
 * native filter documents for chunked search, counting, bulk delete and bulk update.
 * nativeQueryBuilder runs a fixed sequence of addCriteriaFor helpers. Each helper writes one field
 * condition into a shared Document and, for selective filters, bumps a QueryCriteria tally and
 * records the field name and value. A search runs as getSearchResultsCount or executeSearch calls,
 * which pin an entityId ceiling into the criteria on first use, followed by endSearch to clear it.
 * Delete and update reuse the same builder but refuse to run unless exactly one selective
 * criterion was counted, then match on that single recorded field. Raw documents are mapped to
 * FileSearchDTO by FileSearchMapper.
 */
package com.melrotra.dp.xsb.persistence.mongodb.impl;

import com.mongodb.client.MongoCollection;
import com.mongodb.client.MongoCursor;
import com.melrotra.dp.xsb.persistence.dao.FileDetailDAO;
import com.melrotra.dp.xsb.persistence.dao.XSBDAOException;
import com.melrotra.dp.xsb.persistence.dao.XSBDuplicateRecordException;
import com.melrotra.dp.xsb.persistence.dto.DTOBase;
import com.melrotra.dp.xsb.persistence.dto.DTOType;
import com.melrotra.dp.xsb.persistence.dto.FileDetailDTO;
import com.melrotra.dp.xsb.persistence.dto.FileSearchCriteria;
import com.melrotra.dp.xsb.persistence.dto.FileSearchDTO;
import com.melrotra.dp.xsb.persistence.dto.Selection;
import com.melrotra.dp.xsb.persistence.dto.SortCriteria;
import com.melrotra.dp.xsb.persistence.mongodb.BsonMapper;
import com.melrotra.dp.xsb.persistence.mongodb.messages.LogMessages;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Map.Entry;
import java.util.regex.Pattern;

import org.bson.Document;
import org.bson.conversions.Bson;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.MessageSource;
import org.springframework.dao.DuplicateKeyException;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.data.mongodb.core.query.Update;
import org.springframework.stereotype.Repository;

/**
 * Repository bean for the FILEDETAIL collection; mongoOps, getNextId, getLastId and the readBy,
 * deleteBy and update helpers used below are inherited from DBEntityDAOImpl.
 */
@Repository
public class FileDetailDAOImpl extends DBEntityDAOImpl<FileDetailDTO> implements FileDetailDAO {
    private static final Logger logger = LoggerFactory.getLogger(FileDetailDAOImpl.class);
    /**
     * Regex option letter appended only by queryBuilder when the criteria are not case sensitive;
     * the native path never uses it.
     */
    private static final char REGEX_OPT_CASE_INSENSITIVE = 'i';
    private static final String CREATION_TIME = "ctime";
    private static final String ACCESS_TIME = "atime";
    private static final String MODIFIED_TIME = "mtime";
    private static final String FILE_SIZE = "fileSize";
    private static final String USED_FILE_SIZE = "usedFileSize";
    /**
     * Field that pattern and exact-phrase matches run against, always with a lowercased input;
     * rkey is matched instead when the criteria ask for reverse, and name sorts are redirected to
     * key.
     */
    private static final String FILENAME_KEY = "key";
    private static final String FILENAME_RKEY = "rkey";
    private static final String FILENAME = "name";
    private static final String FILE_TYPE = "type";
    private static final String FILE_EXTENSION = "fileExtension";
    private static final String PARENT_PATH = "parentPath";
    private static final String NODE_ID = "nodeId";
    private static final String VOLUME_ID = "volumeId";
    private static final String SNAPSHOT_ID = "snapshotId";
    private static final String CHANGE_TYPE = "changeType";
    private static final String VIRTUAL_MACHINE_ID = "virtualMachineID";
    private static final String DATASTORE_ID = "dataStoreId";
    private static final String CREATIONTIME = "creationTime";
    private static final String CREATOR_ID = "creatorId";
    private static final String QTREE_ID = "qtreeId";
    private static final String USER_ID = "userId";
    private static final String GROUP_ID = "groupId";
	private static final String VIRTUAL_SERVER ="virtualServer";
	private static final String VIRTUAL_SERVER_ID ="virtualServerId";	
	private static final String VM_NAME ="vmName";
	private static final String DATA_CENTER ="dataCenter";
	private static final String DATA_STORE ="dataStore";
	private static final String VMDK_NAME ="vmdkName";
    private static final String EXECUTE_QUERY = "QUERY:";
    private static final String CASE_SENSITIVE = "CASE_SENSITIVE";
    private static final String CASE_INSENSITIVE = "CASE_INSENSITIVE";
    private static final String PATTERN_STAR = "*";
    /**
     * Delete and update require exactly this many counted criteria, not at least this many;
     * MINIMUM_UPDATE_CRITERIA is instead a lower bound on the number of updatable fields.
     */
    private static final int MINIMUM_QUERY_CRITERIA = 1;
    private static final int MINIMUM_UPDATE_CRITERIA = 1;
    /**
     * True sends counts and searches through nativeQueryBuilder and the driver cursor; false uses
     * the Spring Query path of queryBuilder.
     */
    private boolean useNative = true;

    @Autowired
    private MessageSource messageResource;

    /**
     * Every log message is resolved from messageResource with this fixed locale, using the
     * LogMessages constant name as the key.
     */
    private Locale locale = Locale.US;

    /**
     * Injected from the mongonop property; when true both create methods skip the database write,
     * and the single-object create returns null.
     */
    @Autowired
    @Value("${mongonop}")
    private boolean mongoNOP = false;
    
    /**
     * Copies each known field from a raw collection document into a FileSearchDTO; _id becomes the
     * file UUID and entityId the numeric file id. The three time fields are read as longs and
     * turned into dates, matching the builders that compare them against Date.getTime()
     * milliseconds, while creationTime is read as a date directly.
     */
    public static class FileSearchMapper implements BsonMapper<FileSearchDTO> {
        @Override
        public FileSearchDTO mapObject(Document dbObj) {
            FileSearchDTO x = new FileSearchDTO();
            x.setFileUUID(getStringValue(dbObj, "_id"));
            x.setFileId(getLongValue(dbObj, "entityId"));
            x.setChangeType(getStringValue(dbObj, CHANGE_TYPE));
            x.setVirtualMachineID(getLongValue(dbObj, VIRTUAL_MACHINE_ID));
            x.setDataStoreId(getLongValue(dbObj, DATASTORE_ID));
            x.setCreationTime(getDateValue(dbObj, CREATIONTIME));
            x.setCreatorId(getLongValue(dbObj, CREATOR_ID));
            x.setNodeId(getLongValue(dbObj, NODE_ID));
            x.setVolumeId(getLongValue(dbObj, VOLUME_ID));
            x.setSnapshotId(getLongValue(dbObj, SNAPSHOT_ID));
            x.setQtreeId(getLongValue(dbObj, QTREE_ID));
            x.setVirtualServerId(getLongValue(dbObj, VIRTUAL_SERVER_ID));
            x.setVirtualServer(getStringValue(dbObj, VIRTUAL_SERVER));
            x.setVmName(getStringValue(dbObj, VM_NAME));
            x.setDataCenter(getStringValue(dbObj, DATA_CENTER));
            x.setDataStore(getStringValue(dbObj, DATA_STORE));
            x.setVmdkName(getStringValue(dbObj, VMDK_NAME));
            x.setType(getStringValue(dbObj, FILE_TYPE));
            x.setFileName(getStringValue(dbObj, FILENAME));
            x.setParentPath(getStringValue(dbObj, PARENT_PATH));
            x.setFileSize(getLongValue(dbObj, FILE_SIZE));
            x.setUserId(getStringValue(dbObj, USER_ID));
            x.setGroupId(getStringValue(dbObj, GROUP_ID));
            x.setMtime(getLongToDateValue(dbObj, MODIFIED_TIME));
            x.setAtime(getLongToDateValue(dbObj, ACCESS_TIME));
            x.setCtime(getLongToDateValue(dbObj, CREATION_TIME));
            x.setFileExtension(getStringValue(dbObj, FILE_EXTENSION));
            return x;
        }
    }

    /**
     * Fixes the DTO type, whose name is also the collection name passed to every mongoOps call in
     * this class.
     */
    public FileDetailDAOImpl() {
        myDTO = DTOType.FILEDETAIL;
    }

    public void setUseNative(boolean useNative) {
        this.useNative = useNative;
    }

    /**
     * A max sequence number of -1 marks a search that has not started. The first count or search
     * call stores the value from getLastId in the criteria, so later chunks of the same search see
     * the same entityId ceiling. Any other value, including zero, is left as set.
     */
    private void checkQueryStatus(FileSearchCriteria sC) {
        long maxSeq = sC.getMaxSeqNo();
        if (maxSeq == -1l) {
            maxSeq = getLastId();
            sC.setMaxSeqNo(maxSeq);
            logger.debug(messageResource.getMessage(LogMessages.MONGO_SET_MAX_SEQUENCE_NO.name(),
                            new Object[] { maxSeq }, locale));
        }
    }

    /**
     * Returns the criteria to the not-started state so the next search reads a fresh ceiling; the
     * result count is cleared too.
     */
    private void resetQueryStatus(FileSearchCriteria sC) {
        sC.setMaxSeqNo(-1l);
        sC.setResultCount(-1l);
    }

    /**
     * Helpers write into the same Document, so their order decides collisions. The change-type
     * filter runs after the exclusion and replaces its $ne condition when both are given, and the
     * selection list contributes one $or key. Only criteria that call incCriteriaCount count
     * toward the exactly-one rule of delete and update; size, date, sequence and exclusion
     * conditions never do.
     */
    private Document nativeQueryBuilder(FileSearchCriteria sC, QueryCriteria qC) {
        Document q = new Document();
        addCriteriaForSequenceNumberLimit(sC, q);
        addCriteriaForFilename(sC, q, qC);
        addCriteriaForFileSize(sC, q);
        addCriteriaForExcludingChangeType(sC, q);
        addCriteriaForChangeType(sC, q, qC);
        addCriteriaForDateModified(sC, q);
        addCriteriaForDateAccessed(sC, q);
        addCriteriaForDateCreation(sC, q);
        addCriteriaForSearchObject(sC, q, qC);
        addCriteriaForUsedFileSize(sC, q);
        addCriteriaForParentPath(sC, q, qC);
        addCriteriaForSelection(sC, q, qC);
        // The UUID is only recorded in qC and never written to q. Searches therefore ignore it,
        // while delete and update find no _id key in q and match _id against the raw UUID.
        addCriteriaForUUID(sC, qC);
        return q;
    }

    private void addCriteriaForExcludingChangeType(FileSearchCriteria sC, Document q) {
        String excludeChangeType = sC.getExcludeChangeType();
        if (excludeChangeType != null) {
            q.put(CHANGE_TYPE, new Document("$ne", excludeChangeType));
            logger.debug(messageResource.getMessage(LogMessages.MONGO_QUERY_BUILDER_EXCLUDE_CHANGE_TYPE.name(),
                            new Object[] { excludeChangeType }, locale));
        }
    }

    private void addCriteriaForUsedFileSize(FileSearchCriteria sC, Document q) {
        long fileSizeLessThan = sC.getUsedFileSizeSmallerThan();
        if (fileSizeLessThan < 0) {
            q.put(USED_FILE_SIZE, new Document("$lte", 0L));
            logger.debug(messageResource.getMessage(LogMessages.MONGO_QUERY_BUILDER_FILE_SIZE_GTE_LTE.name(),
                            new Object[] { 0, 0 }, locale));
        }
    }

    private void addCriteriaForUUID(FileSearchCriteria sC, QueryCriteria qC) {
        String id = sC.getUUID();
        if (id != null) {
            logger.debug(messageResource.getMessage(LogMessages.MONGO_QUERY_BUILDER_SEQUENCE_NO.name(),
                            new Object[] { id }, locale));
            qC.incCriteriaCount();
            qC.setQueriedName("_id");
            qC.setQueriedValue(id);
        }
    }

    /**
     * Seeds a zero counter for a selection type without touching an existing one. incrSelectCount
     * then adds one, so each key ends with the number of $or branches of that type; the counts are
     * used only for logging.
     */
    private void addSelectCount(String selType, Map<String, Long> selCounts) {
        if (selCounts.get(selType) == null) {
            selCounts.put(selType, 0L);
        }
    }

    /**
     * Walks every entry to find the matching key and stores the incremented value back through
     * setValue, so a key never seeded stays absent.
     */
    private void incrSelectCount(String selType, Map<String, Long> selCounts) {
        Iterator<Entry<String, Long>> iter = selCounts.entrySet().iterator();
        while (iter.hasNext()) {
            Entry<String, Long> me = iter.next();
            if (me.getKey().equals(selType)) {
                Long count = me.getValue();
                me.setValue(++count);
            }
        }
    }

    private void printSelectCount(Map<String, Long> selCounts) {
        Iterator<Entry<String, Long>> iter = selCounts.entrySet().iterator();
        while (iter.hasNext()) {
            Entry<String, Long> me = iter.next();
            logger.debug(messageResource.getMessage(LogMessages.MONGO_QUERY_BUILDER_SELECTION_LIST.name(),
                            new Object[] { me.getKey(), me.getValue() }, locale));
        }
    }

    /**
     * Builds one $or branch per plain selection and one per subselection, each also counted in qC;
     * a null or empty list adds nothing. For a nodeId selection with subselections volumeId 5 and
     * 6 the result is $or of {nodeId: X, volumeId: 5} and {nodeId: X, volumeId: 6}. The count
     * rises by two, so delete and update would reject it.
     */
    private void addCriteriaForSelection(FileSearchCriteria sC, Document q, QueryCriteria qC) {
        List<Selection> nList = sC.getSelectionList();
        int n = nList == null ? 0 : nList.size();
        if (n > 0) {
            Map<String, Long> selCounts = new HashMap<String, Long>();
            List<Document> sList = new ArrayList<>();
            selCounts.clear();
            for (int i = 0; i < n; i++) {
                String selType = nList.get(i).getSelectType();
                DTOBase dto = (DTOBase) nList.get(i).getSelectValue();
                Object id = null;

                // An _id selection matches on the DTO UUID; every other type, and every
                // subselection, matches on the numeric id.
                if ("_id".equals(selType)) {
                    id = dto.getUUID();
                } else {
                    id = dto.getId();
                }
                List<Selection> subList = nList.get(i).getSubselections();
                int s = subList == null ? 0 : subList.size();
                if (s > 0) {
                    for (int j = 0; j < s; j++) {
                        String subType = subList.get(j).getSelectType();
                        // The tally key joins the parent and sub types with a colon, so
                        // nodeId:volumeId is counted apart from a plain nodeId selection.
                        addSelectCount(selType.concat(":").concat(subType), selCounts);

                        DTOBase sdto = (DTOBase) subList.get(j).getSelectValue();
                        Object sid = sdto.getId();
                        Document sub = new Document();
                        sub.put(selType, id);
                        sub.put(subType, sid);
                        sList.add(sub);
                        incrSelectCount(selType.concat(":").concat(subType), selCounts);
                        qC.incCriteriaCount();
                        qC.setQueriedName(subType);
                        qC.setQueriedValue(sid);
                    }
                } else {
                    addSelectCount(selType, selCounts);

                    Document o = new Document();
                    o.put(selType, id);
                    sList.add(o);

                    incrSelectCount(selType, selCounts);
                    qC.incCriteriaCount();
                    qC.setQueriedName(selType);
                    qC.setQueriedValue(id);
                }
            }
            // putAll adds the single $or key to q. Because the branches live inside $or, q has no
            // key named after the recorded field, and delete and update fall back to the raw
            // recorded value.
            Document s = new Document("$or", sList);
            q.putAll(s);

            printSelectCount(selCounts);
        }
    }

    /**
     * Only a positive ceiling limits entityId; zero or -1 adds no condition, and delete and update
     * never set one themselves.
     */
    private void addCriteriaForSequenceNumberLimit(FileSearchCriteria sC, Document q) {
        long mxN = sC.getMaxSeqNo();
        if (mxN > 0) {
            q.put("entityId", new Document("$lte", mxN));
            logger.debug(messageResource.getMessage(LogMessages.MONGO_QUERY_BUILDER_SEQUENCE_NO.name(),
                            new Object[] { mxN }, locale));
        }
    }

    /**
     * A non-null pattern takes precedence over the exact phrase, which is consulted only when no
     * pattern is given.
     */
    private void addCriteriaForFilename(FileSearchCriteria sC, Document q, QueryCriteria qC) {
        String p = sC.getMatchesPattern();
        if (p != null) {
            int flags = 0;
            String caseSensitive = CASE_SENSITIVE;
            String pat = PATTERN_STAR;

            // An empty pattern adds no condition and no count and is logged as *. Otherwise the
            // lowercased text is compiled as a regex with no flags, so an invalid expression
            // throws PatternSyntaxException here, and the compiled Pattern itself is stored as the
            // field value.
            if (!p.isEmpty()) {
                String plc = p.toLowerCase();
                Pattern xP = Pattern.compile(plc, flags);
                pat = xP.pattern();
                String keyName = FILENAME_KEY;
                if (sC.getReverse())
                    keyName = FILENAME_RKEY;
                q.put(keyName, xP);
                qC.incCriteriaCount();
                qC.setQueriedName(keyName);
                qC.setQueriedValue(xP);
            }
            logger.debug(messageResource.getMessage(LogMessages.MONGO_QUERY_BUILDER_FILE_PATTERN.name(),
                            new Object[] { pat, flags, caseSensitive }, locale));
        } else {
            // The phrase is lowercased and matched exactly on key. executeNativeQuery later
            // narrows the results to documents whose name equals the phrase as given, keeping its
            // case.
            String ph = sC.getExactPhrase();
            if (ph != null) {
                String phlc = ph.toLowerCase();
                q.put(FILENAME_KEY, phlc);
                logger.debug(messageResource.getMessage(LogMessages.MONGO_QUERY_BUILDER_FILE_EXACT_PHRASE.name(),
                                new Object[] { phlc }, locale));
                qC.incCriteriaCount();
                qC.setQueriedName(FILENAME_KEY);
                qC.setQueriedValue(phlc);
            }
        }
    }

    /**
     * A negative bound means unset, and both bounds are inclusive. With greater-than 100 and
     * smaller-than -1 the filter is fileSize >= 100; with 100 and 500 it is 100 <= fileSize <=
     * 500.
     */
    private void addCriteriaForFileSize(FileSearchCriteria sC, Document q) {
        long fileSizeGreaterThan = sC.getFileSizeGreaterThan();
        long fileSizeLessThan = sC.getFileSizeSmallerThan();

        if (fileSizeGreaterThan >= 0 && fileSizeLessThan >= 0) {
            q.put(FILE_SIZE, new Document("$gte", fileSizeGreaterThan).append("$lte", fileSizeLessThan));
            logger.debug(messageResource.getMessage(LogMessages.MONGO_QUERY_BUILDER_FILE_SIZE_GTE_LTE.name(),
                            new Object[] { fileSizeGreaterThan, fileSizeLessThan }, locale));
        } else if (fileSizeGreaterThan >= 0) {
            q.put(FILE_SIZE, new Document("$gte", fileSizeGreaterThan));
            logger.debug(messageResource.getMessage(LogMessages.MONGO_QUERY_BUILDER_FILE_SIZE_GTE.name(),
                            new Object[] { fileSizeGreaterThan }, locale));
        } else if (fileSizeLessThan >= 0) {
            q.put(FILE_SIZE, new Document("$lte", fileSizeLessThan));
            logger.debug(messageResource.getMessage(LogMessages.MONGO_QUERY_BUILDER_FILE_SIZE_LTE.name(),
                            new Object[] { fileSizeLessThan }, locale));
        }
    }

    /**
     * Dates become epoch milliseconds so they compare with the stored long mtime values. A null
     * bound is unset and given bounds are inclusive; for example, later-than 1000 ms and
     * earlier-than 5000 ms give mtime from 1000 through 5000.
     */
    private void addCriteriaForDateModified(FileSearchCriteria sC, Document q) {
        Date dateModifiedGreaterThan = sC.getModifiedLaterThan();
        Date dateModifiedLessThan = sC.getModifiedEarlierThan();

        if (dateModifiedGreaterThan != null && dateModifiedLessThan != null) {
            q.put(MODIFIED_TIME, new Document("$gte", dateModifiedGreaterThan.getTime()).append("$lte",
                            dateModifiedLessThan.getTime()));
            logger.debug(messageResource.getMessage(LogMessages.MONGO_QUERY_BUILDER_DATE_MODIFIED_GTE_LTE.name(),
                            new Object[] { dateModifiedGreaterThan, dateModifiedLessThan }, locale));
        } else if (dateModifiedGreaterThan != null) {
            q.put(MODIFIED_TIME, new Document("$gte", dateModifiedGreaterThan.getTime()));
            logger.debug(messageResource.getMessage(LogMessages.MONGO_QUERY_BUILDER_DATE_MODIFIED_GTE.name(),
                            new Object[] { dateModifiedGreaterThan }, locale));
        } else if (dateModifiedLessThan != null) {
            q.put(MODIFIED_TIME, new Document("$lte", dateModifiedLessThan.getTime()));
            logger.debug(messageResource.getMessage(LogMessages.MONGO_QUERY_BUILDER_DATE_MODIFIED_LTE.name(),
                            new Object[] { dateModifiedLessThan }, locale));
        }
    }

    /**
     * Same scheme as the modified-date filter, applied to atime.
     */
    private void addCriteriaForDateAccessed(FileSearchCriteria sC, Document q) {
        Date dateAccessedGreaterThan = sC.getAccessLaterThan();
        Date dateAccessedLessThan = sC.getAccessEarlierThan();

        if (dateAccessedGreaterThan != null && dateAccessedLessThan != null) {
            q.put(ACCESS_TIME, new Document("$gte", dateAccessedGreaterThan.getTime()).append("$lte",
                            dateAccessedLessThan.getTime()));
            logger.debug(messageResource.getMessage(LogMessages.MONGO_QUERY_BUILDER_DATE_ACCESSED_GTE_LTE.name(),
                            new Object[] { dateAccessedGreaterThan, dateAccessedLessThan }, locale));
        } else if (dateAccessedGreaterThan != null) {
            q.put(ACCESS_TIME, new Document("$gte", dateAccessedGreaterThan.getTime()));
            logger.debug(messageResource.getMessage(LogMessages.MONGO_QUERY_BUILDER_DATE_ACCESSED_GTE.name(),
                            new Object[] { dateAccessedGreaterThan }, locale));
        } else if (dateAccessedLessThan != null) {
            q.put(ACCESS_TIME, new Document("$lte", dateAccessedLessThan.getTime()));
            logger.debug(messageResource.getMessage(LogMessages.MONGO_QUERY_BUILDER_DATE_ACCESSED_LTE.name(),
                            new Object[] { dateAccessedLessThan }, locale));
        }
    }

    /**
     * Same scheme as the modified-date filter, applied to ctime.
     */
    private void addCriteriaForDateCreation(FileSearchCriteria sC, Document q) {
        Date dateCreationGreaterThan = sC.getCreationLaterThan();
        Date dateCreationLessThan = sC.getCreationEarlierThan();

        if (dateCreationGreaterThan != null && dateCreationLessThan != null) {
            q.put(CREATION_TIME, new Document("$gte", dateCreationGreaterThan.getTime()).append("$lte",
                            dateCreationLessThan.getTime()));
            logger.debug(messageResource.getMessage(LogMessages.MONGO_QUERY_BUILDER_DATE_CREATION_GTE_LTE.name(),
                            new Object[] { dateCreationGreaterThan, dateCreationLessThan }, locale));
        } else if (dateCreationGreaterThan != null) {
            q.put(CREATION_TIME, new Document("$gte", dateCreationGreaterThan.getTime()));
            logger.debug(messageResource.getMessage(LogMessages.MONGO_QUERY_BUILDER_DATE_CREATION_GTE.name(),
                            new Object[] { dateCreationGreaterThan }, locale));
        } else if (dateCreationLessThan != null) {
            q.put(CREATION_TIME, new Document("$lte", dateCreationLessThan.getTime()));
            logger.debug(messageResource.getMessage(LogMessages.MONGO_QUERY_BUILDER_DATE_CREATION_LTE.name(),
                            new Object[] { dateCreationLessThan }, locale));
        }
    }

    /**
     * Used only when no search object is set; a single type is matched exactly and counted.
     */
    private void addCriteriaForFileType(FileSearchCriteria sC, Document q, QueryCriteria qC) {
        String fileType = sC.getFilterFileType();
        if (fileType != null) {
            q.put(FILE_TYPE, fileType);
            logger.debug(messageResource.getMessage(LogMessages.MONGO_QUERY_BUILDER_FILE_TYPE.name(),
                            new Object[] { fileType }, locale));
            qC.incCriteriaCount();
            qC.setQueriedName(FILE_TYPE);
            qC.setQueriedValue(fileType);
        }
    }

    /**
     * Both lists of a search object must be non-null, since their sizes are read directly.
     * Exclusions become $nin and are not counted. Inclusions become $in, are counted once whatever
     * their length, and record only the first included type as the queried value.
     */
    private void addCriteriaForSearchObject(FileSearchCriteria sC, Document q, QueryCriteria qC) {
        FileSearchCriteria.SearchObject searchObj = sC.getFilterSearchObject();
        if (searchObj == null) {
            addCriteriaForFileType(sC, q, qC);
        } else {
            List<String> inList = searchObj.getIncludeList();
            List<String> exList = searchObj.getExcludeList();

            if (exList.size() > 0) {
                q.put(FILE_TYPE, new Document("$nin", exList));
                logger.debug(messageResource.getMessage(LogMessages.MONGO_QUERY_BUILDER_EXCLUDE_TYPES.name(),
                                new Object[] { exList.toString() }, locale));
            }

            if (inList.size() > 0) {
                // With both lists present, $in is added into the $nin document already stored, so
                // the field carries both operators instead of one replacing the other.
                if (exList.size() > 0) {
                    ((Document) q.get(FILE_TYPE)).put("$in", inList);
                } else {
                    q.put(FILE_TYPE, new Document("$in", inList));
                }
                logger.debug(messageResource.getMessage(LogMessages.MONGO_QUERY_BUILDER_INCLUDE_TYPES.name(),
                                new Object[] { inList.toString() }, locale));
                qC.incCriteriaCount();
                qC.setQueriedName(FILE_TYPE);
                qC.setQueriedValue(inList.get(0));
            }
        }
    }

    /**
     * An exact change type overwrites any $ne exclusion set earlier under the same key.
     */
    private void addCriteriaForChangeType(FileSearchCriteria sC, Document q, QueryCriteria qC) {
        String changeType = sC.getFilterChangeType();
        if (changeType != null) {
            q.put(CHANGE_TYPE, changeType);
            logger.debug(messageResource.getMessage(LogMessages.MONGO_QUERY_BUILDER_CHANGE_TYPE.name(),
                            new Object[] { changeType }, locale));
            qC.incCriteriaCount();
            qC.setQueriedName(CHANGE_TYPE);
            qC.setQueriedValue(changeType);
        }
    }

    /**
     * The parent path is matched by equality, so documents in deeper folders under it do not
     * match.
     */
    private void addCriteriaForParentPath(FileSearchCriteria sC, Document q, QueryCriteria qC) {
        String parentPath = sC.getParentPath();
        if (parentPath != null) {
            q.put(PARENT_PATH, parentPath);
            logger.debug(messageResource.getMessage(LogMessages.MONGO_QUERY_BUILDER_PARENT_PATH.name(),
                            new Object[] { parentPath }, locale));
            qC.incCriteriaCount();
            qC.setQueriedName(PARENT_PATH);
            qC.setQueriedValue(parentPath);
        }
    }

    /**
     * Turns each sort criterion into field: 1 or -1 in list order, which sets sort priority. A
     * name sort is redirected to key, so it orders by the field that the name filters use. An
     * empty or null list yields an empty document, leaving order to the server.
     */
    private Document nativeSortBuilder(FileSearchCriteria sC) {
        Document s = new Document();
        List<SortCriteria> scList = sC.getSortCriteria();
        SortCriteria criteria = null;

        int n = scList == null ? 0 : scList.size();
        if (n > 0) {
            for (int i = 0; i < n; i++) {
                criteria = scList.get(i);
                String fieldName = criteria.getFieldName();
                if (fieldName.equals(FILENAME))
                    fieldName = FILENAME_KEY;
                s.put(fieldName, criteria.isSortAscending() ? 1 : -1);
            }
        }
        return s;
    }

    /**
     * Logs the sequence ceiling and, for a pattern, the regex options it derives: i when the
     * criteria are case insensitive, otherwise an empty string.
     */
    private Query queryBuilder(FileSearchCriteria sC) {
        Query q = new Query();
        long mxN = sC.getMaxSeqNo();
        logger.debug(messageResource.getMessage(LogMessages.MONGO_QUERY_BUILDER_SEQUENCE_NO.name(),
                        new Object[] { mxN }, locale));

        String p = sC.getMatchesPattern();
        if (p != null) {
            String caseSensitive = CASE_SENSITIVE;
            StringBuffer sb = new StringBuffer();
            if (!sC.isCaseSensitive()) {
                sb.append(REGEX_OPT_CASE_INSENSITIVE);
                caseSensitive = CASE_INSENSITIVE;
            }
            String o = sb.toString();
            logger.debug(messageResource.getMessage(LogMessages.MONGO_QUERY_BUILDER_FILE_PATTERN.name(), new Object[] {
                            p, o, caseSensitive }, locale));
        }
        return q;
    }

    /**
     * Runs a Spring Query against the collection named after myDTO and wraps any failure in
     * XSBDAOException tagged with this DTO type.
     */
    protected List<FileSearchDTO> executeQuery(Query query) {
        logger.debug(messageResource.getMessage(LogMessages.MONGO_EXECUTE_QUERY.name(), new Object[] { myDTO.name() },
                        locale));
        try {
            return mongoOps.find(query, FileSearchDTO.class, myDTO.name());
        } catch (Exception e) {
            XSBDAOException x = new XSBDAOException(e.toString(), e);
            x.setType(myDTO);
            throw x;
        }
    }

    /**
     * Applies the sort, then skips start documents and caps the read at max; with the driver, a
     * max of zero means no cap. When exactName is given, documents are dropped after the limit
     * unless their name equals it. A chunk can then hold fewer than max results even when more
     * matches exist further on.
     */
    protected List<FileSearchDTO> executeNativeQuery(Bson query, Bson orderBy, int start, int max, String exactName) {
        logger.debug(messageResource.getMessage(LogMessages.MONGO_EXECUTE_QUERY.name(), new Object[] { myDTO.name() },
                        locale));
        BsonMapper<FileSearchDTO> mapper = new FileSearchMapper();
        MongoCursor<Document> cursor = null;
        try {
            MongoCollection<Document> collection = mongoOps.getCollection(myDTO.name());
            cursor = collection.find(query).sort(orderBy).skip(start).limit(max).cursor();
            List<FileSearchDTO> xList = new ArrayList<FileSearchDTO>();

            if (null == exactName) {
                while (cursor.hasNext()) {
                    xList.add(mapper.mapObject(cursor.next()));
                }
            } else {
                while (cursor.hasNext()) {
                    Document x = cursor.next();
                    if (exactName.equals(getStringValue(x, FILENAME))) {
                        xList.add(mapper.mapObject(x));
                    }
                }
            }
            return xList;
        } catch (Exception e) {
            XSBDAOException x = new XSBDAOException(e.toString(), e);
            x.setType(myDTO);
            throw x;
        } finally {
            // The cursor is closed on every path, including when mapping or the name filter
            // throws.
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Column names of this DTO's collection, looked up by its name.
     */
    public List<String> getColumnNames() {
        return super.getColumnNames(myDTO.name());
    }

    @Override
    public Object create(FileDetailDTO domainObj) {
        // In no-op mode nothing is written and no id is assigned.
        if (this.mongoNOP)
            return null;

        // A caller-supplied id is kept; only a null id draws the next value from getNextId before
        // the insert.
        Long kID = domainObj.getId();
        if (kID == null) {
            kID = getNextId();
            domainObj.setId(kID);
        }
        return this.createWithObjectId(domainObj);
    }

    @Override
    public void update(FileDetailDTO domainObj) {
        this.updateWithAutoInsert(domainObj);
    }

    /**
     * Looks up by the _id field, the same field the mapper reads as the file UUID.
     */
    @Override
    public FileDetailDTO read(Object id) {
        return this.readByDocumentId(id, "_id");
    }

    @Override
    public FileDetailDTO readByName(String name) {
        return this.readByDocumentName(name);
    }

    public void delete(Object id) {
        this.deleteByDocumentId(id, "_id");
    }

    public void deleteByName(String name) {
        this.deleteByDocumentName(name);
    }

    public List<FileDetailDTO> listAll() {
        return this.listAllDocuments();
    }

    /**
     * Pins the sequence ceiling first, so a count taken before the first chunk uses the same
     * entityId limit as the chunks that follow until endSearch.
     */
    public long getSearchResultsCount(FileSearchCriteria searchCriteria) {
        long resultCount = 0L;
        checkQueryStatus(searchCriteria);

        if (useNative) {
            Document q = nativeQueryBuilder(searchCriteria, new QueryCriteria());
            resultCount = nativeCount(q);
        } else {
            Query q = queryBuilder(searchCriteria);
            resultCount = count(q);
        }

        logger.debug(messageResource.getMessage(LogMessages.MONGO_QUERY_MATCHED_COUNT.name(),
                        new Object[] { resultCount }, locale));
        return resultCount;
    }

    /**
     * Counts every document in the collection, ignoring all criteria and the sequence ceiling.
     */
    public long getTotalFileCount() {
        MongoCollection<Document> collection = mongoOps.getCollection(myDTO.name());
        long totalCount = collection.countDocuments();
        logger.debug(messageResource.getMessage(LogMessages.MONGO_QUERY_TOTAL_COUNT.name(),
                        new Object[] { totalCount }, locale));
        return totalCount;
    }

    /**
     * Each call fetches one chunk starting at startPos with the criteria's chunk size. The exact
     * phrase is always passed as the name filter, so when a pattern and a phrase are both set, the
     * query matches the pattern while results are still narrowed to the phrase.
     */
    public List<FileSearchDTO> executeSearch(FileSearchCriteria searchCriteria, long startPos) {
        checkQueryStatus(searchCriteria);
        List<FileSearchDTO> xList = null;
        if (useNative) {
            Document q = nativeQueryBuilder(searchCriteria, new QueryCriteria());
            Document s = nativeSortBuilder(searchCriteria);
            xList = executeNativeQuery(q, s, (int) startPos, searchCriteria.getChunkSize(),
                            searchCriteria.getExactPhrase());
        } else {
            Query q = queryBuilder(searchCriteria);
            q.skip((int) startPos);
            q.limit(searchCriteria.getChunkSize());
            xList = executeQuery(q);
        }
        logger.debug(messageResource.getMessage(LogMessages.MONGO_QUERY_MATCHED_COUNT.name(),
                        new Object[] { xList.size() }, locale));
        return xList;
    }

    /**
     * Call after the last chunk so the next search on the same criteria object reads a new
     * ceiling; no cursor is held between chunks, so this only resets fields.
     */
    public void endSearch(FileSearchCriteria searchCriteria) {
        resetQueryStatus(searchCriteria);
        logger.debug(messageResource.getMessage(LogMessages.MONGO_QUERY_TERMINATED.name(), null, locale));
    }

    /**
     * Builds the full filter to count criteria. The delete then matches a single field, the last
     * recorded one, with its condition from that filter, so uncounted range filters are not applied. Returns 0 without
     * deleting if the counted criterion left no name or value.
     */
    public long delete(FileSearchCriteria sC) {
        long deletedCount = 0L;
        QueryCriteria qC = new QueryCriteria();
        Document nq = nativeQueryBuilder(sC, qC);
        int criCount = qC.getCriteriaCount();
        // Zero counted criteria and more than one both abort. A bare size or date range, or two
        // selective filters together, therefore cannot delete.
        if (criCount != MINIMUM_QUERY_CRITERIA) {
            throw new XSBDAOException(messageResource.getMessage(LogMessages.MONGO_SELECTION_CRITERIA.name(),
                            new Object[] { criCount, MINIMUM_QUERY_CRITERIA }, locale), myDTO);
        }
        logger.debug(messageResource.getMessage(LogMessages.MONGO_EXECUTE_DELETE.name(), new Object[] { myDTO.name() },
                        locale));

        String field = qC.getQueriedName();
        Object id = qC.getQueriedValue();

        if (id != null && field != null) {
            logger.debug(messageResource.getMessage(LogMessages.MONGO_DELETE_CRITERIA.name(), new Object[] { field,
                            id }, locale));
            // When the builder stored a condition under the field, such as a compiled pattern or
            // an exact value, that condition is used. Otherwise, for _id from a UUID or a field
            // found only inside $or, the recorded raw value is matched. For a single volumeId
            // selection of id 7, this deletes every document with volumeId 7.
            Query q = Query.query(Criteria.where(field).is(nq.containsKey(field) ? nq.get(field) : id));
            deletedCount = deleteByDocumentQuery(q);
        }

        logger.debug(messageResource.getMessage(LogMessages.MONGO_DELETE_COUNT.name(), new Object[] { deletedCount },
                        locale));
        return deletedCount;
    }

    /**
     * Each pending updatable field becomes a $set of its field name to the given value; no field
     * is unset.
     */
    private Update getUpdateSpec(FileDetailDTO update) {
        Update u = new Update();
        Iterator<Entry<FileDetailDTO.UpdatableField, Object>> iter = update.getUpdates().entrySet().iterator();

        while (iter.hasNext()) {
            Entry<FileDetailDTO.UpdatableField, Object> me = iter.next();
            u.set(me.getKey().getFieldName(), me.getValue());
        }
        return u;
    }

    public long update(FileSearchCriteria sC, FileDetailDTO update) {
        long updatedCount = 0L;
        // A null update, or one with no pending fields, is rejected before any query is built.
        int c = update == null ? 0 : update.getUpdates().size();
        if (c < MINIMUM_UPDATE_CRITERIA) {
            throw new XSBDAOException(messageResource.getMessage(LogMessages.MONGO_UPDATE_MIN_FIELD.name(),
                            new Object[] { c, MINIMUM_UPDATE_CRITERIA }, locale), myDTO);

        }
        QueryCriteria qC = new QueryCriteria();
        Document nq = nativeQueryBuilder(sC, qC);
        int criCount = qC.getCriteriaCount();
        // Same exactly-one rule and field choice as delete(FileSearchCriteria), applied to a
        // multi-document update.
        if (criCount != MINIMUM_QUERY_CRITERIA) {
            throw new XSBDAOException(messageResource.getMessage(LogMessages.MONGO_SELECTION_CRITERIA.name(),
                            new Object[] { criCount, MINIMUM_QUERY_CRITERIA }, locale), myDTO);
        }

        Update u = getUpdateSpec(update);
        logger.debug(messageResource.getMessage(LogMessages.MONGO_EXECUTE_UPDATE.name(), new Object[] { myDTO.name() },
                        locale));

        String field = qC.getQueriedName();
        Object id = qC.getQueriedValue();

        if (id != null && field != null) {
            logger.debug(messageResource.getMessage(LogMessages.MONGO_UPDATE_CRITERIA.name(), new Object[] { field, id,
                            update.getUpdates() }, locale));
            Query q = Query.query(Criteria.where(field).is(nq.containsKey(field) ? nq.get(field) : id));
            updatedCount = updateDocumentByQuery(q, u);
        }

        logger.debug(messageResource.getMessage(LogMessages.MONGO_UPDATE_COUNT.name(), new Object[] { updatedCount },
                        locale));
        return updatedCount;
    }

    /**
     * Unlike delete and update, this uses the whole built filter, including uncounted ranges, and
     * an empty filter matches any document. Returns the _id of the first match or null.
     */
    private Object checkFileExist(FileSearchCriteria sC) {
        Document query = nativeQueryBuilder(sC, new QueryCriteria());
        try {
            MongoCollection<Document> collection = mongoOps.getCollection(myDTO.name());
            Document obj = collection.find(query).first();
            return obj != null ? obj.get("_id") : null;
        } catch (Exception e) {
            XSBDAOException x = new XSBDAOException(e.toString(), e);
            x.setType(myDTO);
            throw x;
        }
    }

    /**
     * Inserts dto only when no document matches the criteria and otherwise leaves the match
     * untouched. Returns the existing _id or whatever create returns, which is null in no-op mode.
     */
    public Object skipsert(FileSearchCriteria sC, FileDetailDTO dto) {
        Object uuId = checkFileExist(sC);
        if (uuId == null) {
            uuId = create(dto);
        }
        return uuId;
    }

    /**
     * Only the first matching document is changed, addressed by its _id; when none match, dto is
     * inserted through create.
     */
    public Object upsert(FileSearchCriteria sC, FileDetailDTO dto) {
        Object uuId = checkFileExist(sC);
        if (uuId == null) {
            uuId = create(dto);
        } else {
            // The update writes only the fields listed in dto's pending updates; other dto values
            // are not applied to the existing document.
            Query qry = Query.query(Criteria.where("_id").is(uuId));
            updateDocumentByQuery(qry, getUpdateSpec(dto));
        }
        return uuId;
    }

    /**
     * Every object receives a fresh id and the current time as creation time, overwriting existing
     * values. This happens before the no-op check, so ids are drawn even when nothing is written.
     */
    public void create(List<FileDetailDTO> domainObjs) {
        for (FileDetailDTO singleFile : domainObjs) {
            singleFile.setId(getNextId());
            singleFile.setCreationTime(new Date());
        }    
        if (this.mongoNOP)
            return;
        try {
            mongoOps.insert(domainObjs, myDTO.name());
        } catch (DuplicateKeyException e) {
            XSBDuplicateRecordException x = new XSBDuplicateRecordException(e.toString(), e);
            x.setType(myDTO);
            throw x;
        } catch (Exception e) {
            XSBDAOException x = new XSBDAOException(e.toString(), e);
            x.setType(myDTO);
            throw x;
        }
    }
}
