/*
 * Generic MongoDB data-access base for one entity type E, built on Spring's MongoOperations with
 * some calls made directly on the driver's MongoCollection. A subclass supplies E through its
 * generic superclass and a default DTOType in myDTO. Most create, read, update, delete, count and
 * query methods take an optional DTOType and extension, derive the collection name from them, and
 * map driver failures to XSB exception types tagged with that DTOType. The insert and save paths
 * first ask the file storage listener whether writing is allowed, and writes stamp lastChangeTime
 * through changed(). A COUNTER collection supplies per-key sequence numbers for long ids, and a
 * second group of methods turns serialized filter, group, operation and sort specifications into a
 * match, group, sort, skip, limit aggregation whose rows come back as a JSON array string.
 */
package com.melrotra.dp.xsb.persistence.mongodb.impl;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.mongodb.MongoCommandException;
import com.mongodb.WriteConcernException;
import com.mongodb.client.AggregateIterable;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.MongoCursor;
import com.mongodb.client.model.Aggregates;
import com.mongodb.client.model.IndexOptions;
import com.mongodb.client.model.Indexes;
import com.melrotra.dp.xsb.commons.XSBAggregateGroup;
import com.melrotra.dp.xsb.commons.XSBAggregateOp;
import com.melrotra.dp.xsb.commons.XSBAggregation;
import com.melrotra.dp.xsb.commons.XSBDatabaseInvalidIdException;
import com.melrotra.dp.xsb.commons.XSBException;
import com.melrotra.dp.xsb.commons.XSBFilterCriteria;
import com.melrotra.dp.xsb.commons.XSBFilterOp;
import com.melrotra.dp.xsb.commons.XSBFilterOperator;
import com.melrotra.dp.xsb.commons.XSBFilterWithOp;
import com.melrotra.dp.xsb.commons.XSBFilters;
import com.melrotra.dp.xsb.commons.XSBInvalidParameterException;
import com.melrotra.dp.xsb.commons.XSBSortCriteria;
import com.melrotra.dp.xsb.commons.XSBSorter;
import com.melrotra.dp.xsb.persistence.dao.SecurityEventDAO;
import com.melrotra.dp.xsb.persistence.dao.XSBDAOException;
import com.melrotra.dp.xsb.persistence.dao.XSBDiskSpaceConcernException;
import com.melrotra.dp.xsb.persistence.dao.XSBDuplicateRecordException;
import com.melrotra.dp.xsb.persistence.dao.XSBRecordDoesNotExistException;
import com.melrotra.dp.xsb.persistence.dto.AggregationDTO;
import com.melrotra.dp.xsb.persistence.dto.DTOBase;
import com.melrotra.dp.xsb.persistence.dto.DTOType;
import com.melrotra.dp.xsb.persistence.mongodb.BsonMapper;
import com.melrotra.dp.xsb.persistence.mongodb.CounterDTO;
import com.melrotra.dp.xsb.persistence.mongodb.messages.LogMessages;

import java.lang.reflect.ParameterizedType;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.bson.Document;
import org.bson.conversions.Bson;
import org.bson.types.ObjectId;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.MessageSource;
import org.springframework.dao.DuplicateKeyException;
import org.springframework.data.mongodb.core.FindAndModifyOptions;
import org.springframework.data.mongodb.core.MongoOperations;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.data.mongodb.core.query.Update;
import org.springframework.stereotype.Repository;

/**
 * Abstract base for the per-entity DAOs. A concrete subclass must extend it with a concrete type
 * argument for E, because the constructor reads that argument by reflection to get the class used
 * to map query results.
 */
@Repository
public abstract class DBEntityDAOImpl<E extends DTOBase>
{

    private static final Logger logger = LoggerFactory.getLogger(DBEntityDAOImpl.class);

    /**
     * Record limit that runAggregation uses when the caller passes a record count below 1.
     */
    private static final long DEFAULT_CHUNK_SIZE = 100;

    /**
     * MongoDB query operator names, kept as public constants for code that builds query documents
     * by hand.
     */
    public static final String OP_LT = "$lt";
    public static final String OP_LTE = "$lte";
    public static final String OP_GT = "$gt";
    public static final String OP_GTE = "$gte";
    public static final String OP_REGEX = "$regex";
    public static final String OP_IN = "$in";
    public static final String OP_NIN = "$nin";
    public static final String OP_OR = "$or";
    public static final String OP_NE = "$ne";
    public static final String OP_BITS_ALL_CLEAR = "$bitsAllClear";
    public static final String OP_BITS_ALL_SET = "$bitsAllSet";
    public static final String OP_BITS_ANY_CLEAR = "$bitsAnyClear";
    public static final String OP_BITS_ANY_SET = "$bitsAnySet";

    /**
     * Sort direction tokens. runAggregation treats any direction whose upper-cased text contains
     * DESCENDING as descending.
     */
    public static final String ASCENDING = "ASC";
    public static final String DESCENDING = "DES";

    /**
     * Direction values that MongoDB expects in a sort document. getSortFields and the default
     * aggregation sort write them.
     */
    public static final int SORT_ASCENDING = 1;
    public static final int SORT_DESCENDING = -1;

    // commonly used attributes
    protected static final String ATTR_UUID = "_id";
    protected static final String ATTR_ENTITYID = "entityId";
    /**
     * Field holding a document's flags. buildQueryFromFilters excludes documents whose flags value
     * is exactly LOGICAL_DELETED unless the filters ask for deleted documents.
     */
    protected static final String ATTR_FLAGS = "flags";

    /**
     * Flags value that marks a logically deleted document. The exclusion compares the whole value
     * with $ne, so a document with flags 3 is still returned even though it contains this bit.
     */
    protected static final long LOGICAL_DELETED = 1L;

    public static final String TIME_RANGE_KEY = "sessionId";
    public static final String MONGO_ID = "_id";
    /**
     * Field name that buildDataFromIteratorForInstanceAggr moves into _id after it drops the
     * original _id.
     */
    public static final String ALT_MONGO_ID = "Alt_id";

    /**
     * Accumulator names that getAggregateOpString returns and that end up as keys in the $group
     * stage.
     */
    public static final String MONGO_SUM = "$sum";
    public static final String MONGO_MIN = "$min";
    public static final String MONGO_MAX = "$max";
    public static final String MONGO_AVG = "$avg";
    public static final String MONGO_SUBTRACT = "$subtract";

    public static final String MONGO_GROUP = "$group";
    public static final String MONGO_SORT = "$sort";
    public static final String MONGO_LIMIT = "$limit";
    public static final String MONGO_SKIP = "$skip";
    /**
     * A plain word with no dollar sign. For a top-level count operation, getProjectionFields
     * writes a $sum of 1 instead of using this name.
     */
    public static final String MONGO_COUNT = "count";
    /**
     * Prefix that turns a field name into a field path in aggregation expressions, so host becomes
     * $host.
     */
    public static final String MONGO_OPERATOR = "$";

    /**
     * Joins a DTOType name and a trimmed extension into a collection name. It also marks the point
     * where getMongoIDFromId cuts an id.
     */
    public static final String ID_SEPARATOR = "_";
    public static final String MONGO_FIELD_SEPARATOR = ".";

    public static final String MONGO_ERR_MSG_COLLECTION_EXISTS = "collection already exists";
    /**
     * Message carried by every XSBDiskSpaceConcernException that this class builds from a
     * WriteConcernException or a MongoCommandException.
     */
    public static final String MONGO_DISK_SPACE_CONCERN = "Fail to update data to disk. Please check the available disk spaces";
    public static final String MONGO_STATS_COUNT = "count";
    public static final String MONGO_STATS_STORAGE = "storageSize";

    /**
     * Field that the name-based read, delete and upsert methods match on.
     */
    public static final String NAME = "name";

    /**
     * Spring template through which reads and writes go. The native methods take the raw
     * MongoCollection from it.
     */
    @Autowired
    protected MongoOperations mongoOps;

    /**
     * Consulted through canWrite() before insert and save operations. setListener can replace it.
     */
    @Autowired
    private FileStorageListener listener;

    /**
     * Class of E found by the constructor. It is passed to findOne, find, findAll and the remove
     * calls so that results are mapped to E.
     */
    protected Class<E> eClass;

    /**
     * Default DTOType. It is not assigned in this class, so a subclass must set it before any call
     * that passes or falls back to a null DTOType, because the collection name comes from its
     * name().
     */
    protected DTOType myDTO;

    @Autowired
    protected MessageSource messageResource;

    /**
     * Set by the DAOs of storage and hypervisor providers through their setSecurityEventDAO.
     */
    protected SecurityEventDAO securityEventDAO;

    /**
     * Locale used for every log message lookup in messageResource.
     */
    protected Locale locale = Locale.US;

    /**
     * Timestamp in milliseconds of the last write recorded by changed(). It stays 0 until
     * changed() first runs on this instance.
     */
    protected long lastChangeTime = 0;

    /**
     * Reads E from the subclass's generic superclass. This works only when the runtime class
     * directly extends DBEntityDAOImpl with a concrete type argument. A class one level further
     * down gets a plain Class as superclass, so the cast to ParameterizedType throws
     * ClassCastException. A type variable as argument fails the cast to Class.
     */
    public DBEntityDAOImpl()
    {
        // determine the generic type argument used by the concrete sub-class
        ParameterizedType parameterizedType = (ParameterizedType) this.getClass().getGenericSuperclass();
        this.eClass = (Class) parameterizedType.getActualTypeArguments()[0];

        String msg = MessageFormat.format("Instantiated class({0}) object with concrete parameter type({1})",
                DBEntityDAOImpl.class, this.eClass);
        logger.debug("{}", msg);
    }
    
    /**
     * Lets callers detect that this DAO has written since a time they remembered, by comparing
     * against the value changed() last stored.
     */
    public long getLastChangeTime()
    {
        return this.lastChangeTime;
    }
    
    /**
     * Stamps the current wall-clock time. Most write methods call it after a successful write;
     * updateFirstDocumentByQuery and the Bson updateDocumentByQuery call it just before writing.
     */
    protected synchronized void changed()
    {
        this.lastChangeTime = System.currentTimeMillis();
    }

    /**
     * Returns an empty string for a missing or null field and the value's toString otherwise, so
     * numbers and ids come back as text.
     */
    protected static String getStringValue(Document dbObj, String key)
    {
        Object value = dbObj.get(key);
        if (value == null)
        {
            return "";
        }
        return value.toString();
    }
    
    /**
     * Copies the stored list into a new ArrayList, so callers can change the result without
     * touching the Document. A missing field gives an empty list; a value that is not a list fails
     * the cast with ClassCastException.
     */
    protected static List<Object> getObjectListValue(Document dbObj, String key)
    {
    	List<Object> list = new ArrayList<Object>();
        Object value = dbObj.get(key);
        if (value != null)
        {
            list.addAll((List<Object>)value);
        }
        return list;
    }

    /**
     * Parses the text form of the value. An Integer 7, a Long 7 or the string 7 all give 7, while
     * a stored Double 7.0 throws NumberFormatException because its text has a decimal point. A
     * missing field gives 0.
     */
    protected static long getLongValue(Document dbObj, String key)
    {
        Object value = dbObj.get(key);
        if (value == null)
        {
            return 0;
        }
        return Long.parseLong(value.toString());
    }
    
    /**
     * Works like getLongValue, but returns null instead of 0 for a missing field so that callers
     * can tell the two cases apart.
     */
    protected static Long getNonNullLongValue(Document dbObj, String key) {
        Object value = dbObj.get(key);
        if (value == null) {
            return null;
        }
        return Long.parseLong(value.toString());
    }
    

    /**
     * Parses the same way as getLongValue, into an int. A stored value above Integer.MAX_VALUE
     * throws NumberFormatException rather than wrapping around.
     */
    protected static int getIntValue(Document dbObj, String key)
    {
        Object value = dbObj.get(key);
        if (value == null)
        {
            return 0;
        }
        return Integer.parseInt(value.toString());
    }

    /**
     * Returns the epoch, new Date(0), for a missing field and a clone of the stored Date
     * otherwise, so callers cannot change the Document's instance. A value that is not a Date
     * throws ClassCastException.
     */
    protected static Date getDateValue(Document dbObj, String key)
    {
        Object value = dbObj.get(key);
        if (value == null)
        {
            return new Date(0);
        }

        return (Date) ((Date) value).clone();
    }

    /**
     * For fields stored as epoch milliseconds. A stored 1000 becomes one second after the epoch,
     * and a missing field becomes the epoch itself.
     */
    protected static Date getLongToDateValue(Document dbObj, String key)
    {
        Object value = dbObj.get(key);
        if (value == null)
        {
            return new Date(0);
        }
        return new Date(Long.parseLong(value.toString()));
    }

    /**
     * Boolean.valueOf on the text form is true only for true in any letter case. A missing field,
     * 1 or yes all give false.
     */
    protected static boolean getBooleanValue(Document dbObj, String key)
    {
        Object value = dbObj.get(key);
        if (value == null)
        {
            return false;
        }
        return Boolean.valueOf(value.toString());
    }

    // read the current sequence value of the COUNTER document for the key (created if missing)
    public Long getLastIdX(String key)
    {
        // A null key returns 0 without touching the database.
        if (key == null)
            return 0L;

        Query query = new Query(Criteria.where("_id").is(key));
        // Incrementing by 0 lets findAndModify read the counter atomically. Through the upsert it
        // also creates the document with lastSeqNum 0 when the key has never been used, so a fresh
        // key reads as 0.
        Update update = new Update().inc("lastSeqNum", 0);
        final FindAndModifyOptions options = new FindAndModifyOptions().returnNew(true).upsert(true);
        
        // COUNTER holds one document per key, with the key as its _id. The DTOType overloads use
        // the DTOType name as the key.
        CounterDTO counter = mongoOps.findAndModify(query, update, options, CounterDTO.class, "COUNTER");

        return counter.getLastSeqNum();
    }

    /**
     * A null DTOType falls back to myDTO. The counter key is the DTOType name without any
     * extension, so extension collections share the base collection's sequence.
     */
    public Long getLastId(DTOType col)
    {
        if (col == null)
            col = this.myDTO;

        return getLastIdX(col.name());
    }

    public Long getLastId(String key)
    {
        return getLastIdX(key);
    }

    public Long getLastId()
    {
        return getLastId(this.myDTO);
    }

    // increase the sequence value of the COUNTER document for the key by 1 and return it
    public Long getNextIdX(String key)
    {
        if (key == null)
            return 0L;

        Query query = new Query(Criteria.where("_id").is(key));
        // The $inc of 1 and the returnNew read run as one atomic server operation, so concurrent
        // callers, including those in other processes, each get a distinct value. On a fresh key
        // the upsert creates lastSeqNum 1 and returns 1; the next call returns 2.
        Update update = new Update().inc("lastSeqNum", 1);
        final FindAndModifyOptions options = new FindAndModifyOptions().returnNew(true).upsert(true);
        
        CounterDTO counter = mongoOps.findAndModify(query, update, options, CounterDTO.class, "COUNTER");

        return counter.getLastSeqNum();
    }

    public Long getNextId(DTOType col)
    {
        // get next value in a sequence

        if (col == null)
            col = this.myDTO;

        return getNextIdX(col.name());
    }

    public Long getNextId()
    {
        // get next value in a sequence
        return getNextId(this.myDTO);
    }

    public Long getNextId(String key)
    {
        return getNextIdX(key);
    }

    // set the sequence value of the COUNTER document for the key to the given value and return it
    public Long resetNextIdX(String key, long value)
    {
        if (key == null)
            return 0L;

        Query query = new Query(Criteria.where("_id").is(key));
        // $set overwrites the counter. After a reset to 0 the next getNextIdX returns 1; after a
        // set to 41 it returns 42.
        Update update = new Update().set("lastSeqNum", value);
        final FindAndModifyOptions options = new FindAndModifyOptions().returnNew(true).upsert(true);

        CounterDTO counter = mongoOps.findAndModify(query, update, options, CounterDTO.class, "COUNTER");

        return counter.getLastSeqNum();
    }

    public Long resetNextIdX(DTOType col, long value)
    {
        // A null DTOType falls back to myDTO, and the counter key is the DTOType name.
        if (col == null)
            col = this.myDTO;

        return resetNextIdX(col.name(), value);
    }

    /**
     * Resets the counter to 0. col is passed on unchanged, so null here also means myDTO.
     */
    public Long resetNextId(DTOType col)
    {
        // reset the sequence
        return resetNextIdX(col, 0L);
    }

    public Long resetNextId(DTOType col, long value)
    {
        // reset the sequence
        return resetNextIdX(col, value);
    }

    public Long resetNextId()
    {
        return resetNextId(this.myDTO);
    }

    public Long resetNextId(long value)
    {
        return resetNextId(this.myDTO, value);
    }

    // set the sequence value of the COUNTER document for the key to the given value and return it
    public Long setNextIdX(String key, long value)
    {
        if (key == null)
            return 0L;

        Query query = new Query(Criteria.where("_id").is(key));
        // Performs the same upserting $set as resetNextIdX and returns the stored value.
        Update update = new Update().set("lastSeqNum", value);
        final FindAndModifyOptions options = new FindAndModifyOptions().returnNew(true).upsert(true);

        CounterDTO counter = mongoOps.findAndModify(query, update, options, CounterDTO.class, "COUNTER");

        return counter.getLastSeqNum();
    }

    public Long setNextId(DTOType col, long value)
    {
        if (col == null)
            col = this.myDTO;

        return setNextIdX(col.name(), value);
    }

    public Long setNextId(long value)
    {
        return setNextId(this.myDTO, value);
    }

    public Long setNextId(String key, long value)
    {
        return setNextIdX(key, value);
    }

    public List<String> getColumnNames()
    {
        // Delegates to the name-based overload, which in this class returns a new empty list.
        return getColumnNames(myDTO.name());
    }

    protected List<String> getColumnNames(String tableName)
    {
        return new ArrayList<String>();
    }

    /**
     * Accepts the update only when both ids are null or both hold the same value. For example,
     * stored 5 with incoming 5 passes, while stored 5 with incoming null or 6, or stored null with
     * incoming 5, throws XSBDAOException tagged with myDTO. The ids are compared through longValue
     * because two equal Long objects outside the cached range are different instances.
     */
    protected void verifySecondaryId(final E origDoc, final E newDoc)
    {
        // Ensure that someone did not change the unique "secondary" id of the incoming document!
        // We can only do this on domain objects that contain their own unique IDs.

        Long origID = origDoc.getId();
        Long newID = newDoc.getId();

        if (origID == null && newID == null)
            return;

        if (origID != null && newID != null && origID.longValue() == newID.longValue())
            return;

        throw new XSBDAOException("Unexpected change in ID on update", this.myDTO);
    }

    // ======================== START CREATE METHODS ========================
    // createWithObjectId / createWithLongId - Col, Ext, Object - Create document in collection (ext)
    // createWithObjectId / createWithLongId - Col, Object      - Create document in collection (no ext)
    // createWithObjectId / createWithLongId - Object           - Create document in the default collection
    //
    protected Object createWithObjectId(DTOType col, String ext, E domainObj)
    {
        // A null DTOType means myDTO. A non-blank extension is trimmed and appended with an
        // underscore, so a col named X with ext " 2 " writes to X_2, while a null or blank ext
        // keeps X. The methods below that take an ext build their names the same way.
        if (col == null)
            col = this.myDTO;

        String colName = col.name();
        if (ext != null && ext.trim().length() > 0)
        {
            colName = col.name() + ID_SEPARATOR + ext.trim();
        }
        logger.debug(messageResource.getMessage(LogMessages.MONGO_CREATE_DOCUMENT.name(), new Object[]
        { colName }, locale));

        // set the creation time
        domainObj.setCreationTime(new java.util.Date());

        try
        {
            // The listener check runs inside the try, so whatever it throws goes through the same
            // catch clauses as the insert.
            listener.canWrite();
            // insert document
            mongoOps.insert(domainObj, colName);
            // changed() runs only after insert returns, so a failed insert leaves lastChangeTime
            // untouched.
            changed();

            // retrieve the MongoDB id that was created for the inserted document
            Object id = domainObj.getUUID();
            logger.debug(messageResource.getMessage(LogMessages.MONGO_GENERATED_OBJID.name(), new Object[]
            { id }, locale));

            return id;
        }
        catch (DuplicateKeyException e)
        {
            // A unique-key clash, whether on _id or on a unique index created by ensureIndex,
            // becomes XSBDuplicateRecordException tagged with col.
            XSBDuplicateRecordException duplicate = new XSBDuplicateRecordException(e.toString(), e);
            duplicate.setType(col);
            throw duplicate;
        }
        catch (XSBDiskSpaceConcernException e)
        {
            e.setType(col);
            throw e;
        }
        catch (Exception e)
        {
            XSBDAOException daoException = new XSBDAOException(e.toString(), e);
            daoException.setType(col);
            throw daoException;
        }
    }

    protected Object createWithObjectId(DTOType col, E domainObj)
    {
        return createWithObjectId(col, null, domainObj);
    }

    protected Object createWithObjectId(E domainObj)
    {
        // use the default collection name for this entity
        return createWithObjectId(this.myDTO, null, domainObj);
    }

    protected Long createWithLongId(DTOType col, String ext, E domainObj)
    {
        if (col == null)
            col = this.myDTO;

        String colName = col.name();
        if (ext != null && ext.trim().length() > 0)
        {
            colName = col.name() + ID_SEPARATOR + ext.trim();
        }

        logger.debug(messageResource.getMessage(LogMessages.MONGO_CREATE_DOCUMENT.name(), new Object[]
        { colName }, locale));

        // retrieve the next ID
        Long id = domainObj.getId();
        // An id that the caller set is kept. Only a null id draws the next counter value for col,
        // and it does so before the insert, so an insert that then fails has still advanced the
        // sequence.
        if (id == null)
        {
            id = getNextId(col);
            domainObj.setId(id);
        }

        // set the creation time
        domainObj.setCreationTime(new java.util.Date());

        try
        {
            listener.canWrite();
            // insert document
            mongoOps.insert(domainObj, colName);
            changed();
            logger.debug(messageResource.getMessage(LogMessages.MONGO_GENERATED_OBJID.name(), new Object[]
            { domainObj.getUUID() }, locale));

            // Returns the long id, not the MongoDB _id that was logged above.
            return id;
        }
        catch (XSBDiskSpaceConcernException e)
        {
            e.setType(col);
            throw e;
        }
        catch (DuplicateKeyException e)
        {
            XSBDuplicateRecordException duplicate = new XSBDuplicateRecordException(e.toString(), e);
            duplicate.setType(col);
            throw duplicate;
        }
        catch (Exception e)
        {
            XSBDAOException daoException = new XSBDAOException(e.toString(), e);
            daoException.setType(col);
            throw daoException;
        }
    }

    protected Long createWithLongId(DTOType col, E domainObj)
    {
        return createWithLongId(col, null, domainObj);
    }

    protected Long createWithLongId(E domainObj)
    {
        // use the default collection name for this entity
        return createWithLongId(this.myDTO, null, domainObj);
    }

    // END CREATE METHODS ========================

    // ======================== START UPDATE METHODS ========================
    // updateWithAutoInsert - Col, Ext, Object - Update Obj in col (ext), and insert if no document exists with the id
    // updateWithAutoInsert - Col, Object      - Update Obj in col (no ext), and insert if no document exists with the
    // id
    // updateWithAutoInsert - Object           - Update Obj in the default collection, and insert if no document exists with the id
    //
    protected void updateWithAutoInsert(DTOType col, String ext, E domainObj)
    {
        if (col == null)
            col = this.myDTO;

        String colName = col.name();
        if (ext != null && ext.trim().length() > 0)
        {
            colName = col.name() + ID_SEPARATOR + ext.trim();
        }

        logger.debug(messageResource.getMessage(LogMessages.MONGO_UPDATE_DOCUMENT.name(), new Object[]
        { colName }, locale));

        try
        {
            listener.canWrite();
            // Holds the col object's monitor during save, so saves, upserts and multi-updates in
            // this class that use the same DTOType object run one at a time in this process.
            // Collections that differ only by extension share this lock, and writers in other
            // processes are not covered by it.
            synchronized (col)
            {
                // Save would automatically insert document (with the id) if it doesn't exist
                mongoOps.save(domainObj, colName);
            }
            changed();
        }
        catch (XSBDiskSpaceConcernException e)
        {
            e.setType(col);
            throw e;
        }
        catch (Exception e)
        {
            XSBDAOException daoException = new XSBDAOException(e.toString(), e);
            daoException.setType(col);
            throw daoException;
        }
    }

    protected void updateWithAutoInsert(DTOType col, E domainObj)
    {
        updateWithAutoInsert(col, null, domainObj);
    }

    protected void updateWithAutoInsert(E domainObj)
    {
        // use the default collection name for this entity
        updateWithAutoInsert(this.myDTO, null, domainObj);
    }

    // END UPDATE METHODS ========================

    // ======================== START UPSERT METHODS ========================

    protected void updateWithoutAutoInsert(E domainObj)
    {
        // Goes through updateExistingDocument on myDTO, so the document must already exist and its
        // long id must be unchanged.
        updateExistingDocument(this.myDTO, domainObj);
    }

    /**
     * Applies update to the first document whose name equals domainObj's name, or inserts a
     * document when none matches. The inserted document carries the name from the query plus the
     * fields that the update sets. domainObj supplies only the name; its other fields are not
     * written.
     */
    protected void upsert(DTOType col, String ext, E domainObj, Update update)
    {
        if (col == null)
            col = this.myDTO;

        String colName = col.name();
        if (ext != null && ext.trim().length() > 0)
        {
            colName = col.name() + ID_SEPARATOR + ext.trim();
        }

        logger.debug(messageResource.getMessage(LogMessages.MONGO_UPDATE_DOCUMENT.name(), new Object[]
        { colName }, locale));

        try
        {
            listener.canWrite();

            // With a null name, the equality matches documents whose name is null or missing, as
            // MongoDB equality on null does.
            Query query = Query.query(Criteria.where(NAME).is(domainObj.getName()));

            // Upsert inserts a new document if none matches the name
            synchronized (col)
            {
                mongoOps.upsert(query, update, colName);
            }
            changed();
        }
        catch (XSBDiskSpaceConcernException e)
        {
            e.setType(col);
            throw e;
        }
        catch (Exception e)
        {
            XSBDAOException daoException = new XSBDAOException(e.toString(), e);
            daoException.setType(col);
            throw daoException;
        }

    }

    // END UPSERT METHODS ========================

    // ======================== START ALTERNATE UPDATE METHODS ========================
    // updateExistingDocument
    // - verifies that an object/document already exists (by extracting the uuid from the object) and then updates
    // the record

    protected void updateExistingDocument(DTOType col, String ext, E domainObj)
    {
        if (col == null)
            col = this.myDTO;

        String colName = col.name();
        if (ext != null && ext.trim().length() > 0)
        {
            colName = col.name() + ID_SEPARATOR + ext.trim();
        }

        logger.debug(messageResource.getMessage(LogMessages.MONGO_UPDATE_DOCUMENT.name(), new Object[]
        { colName }, locale));

        // add check to ensure that the record to be updated exists
        // automatically throws exception if record is not found
        // note: we have to use the internal object id, not the secondary id, because the
        // record we are updating already exists, and thus must be referenced by the id we created
        // for it at create time.
        Object docId = domainObj.getUUID();
        // readByDocumentId throws XSBRecordDoesNotExistException when no document has this _id, so
        // this path stops before saving when the _id is unknown.
        final E existing = this.readByDocumentId(col, docId, MONGO_ID);

        // Ensure that someone did not change the unique "secondary" id of the incoming document.
        // The id should only change at "create"!

        verifySecondaryId(existing, domainObj);

        // Creation time and creator are copied from the stored document, so an update cannot
        // change them even if domainObj carries other values.
        domainObj.setCreationTime(existing.getCreationTime());
        domainObj.setCreatorId(existing.getCreatorId());

        try
        {
            listener.canWrite();
            // Save would automatically insert document (with the id) if it doesn't exist
            synchronized (col)
            {
                mongoOps.save(domainObj, colName);
            }
            changed();
        }
        catch (XSBDiskSpaceConcernException e)
        {
            e.setType(col);
            throw e;
        }
        catch (DuplicateKeyException e)
        {
            XSBDuplicateRecordException duplicate = new XSBDuplicateRecordException(e.toString(), e);
            duplicate.setType(col);
            throw duplicate;
        }
        catch (Exception e)
        {
            XSBDAOException daoException = new XSBDAOException(e.toString(), e);
            daoException.setType(col);
            throw daoException;
        }

    }

    protected void updateExistingDocument(DTOType col, E domainObj)
    {
        updateExistingDocument(col, null, domainObj);
    }

    protected void updateExistingDocument(E domainObj)
    {
        // use the default collection name for this entity
        updateExistingDocument(this.myDTO, null, domainObj);
    }

    // END ALTERNATE UPDATE METHODS ========================

    // ======================== START READ METHODS ========================

    protected E readByDocumentId(DTOType col, String ext, Object id, String idName)
    {
        if (col == null)
            col = this.myDTO;

        String colName = col.name();
        if (ext != null && ext.trim().length() > 0)
        {
            colName = col.name() + ID_SEPARATOR + ext.trim();
        }

        logger.debug(messageResource.getMessage(LogMessages.MONGO_QUERY_DOCUMENT_FOR_ID.name(), new Object[]
        { colName }, locale));

        Query query = Query.query(Criteria.where(idName).is(id));
        E domainObj = null;

        try
        {
            // findOne returns at most one document even when several match the criteria.
            domainObj = mongoOps.findOne(query, this.eClass, colName);
        }
        catch (Exception e)
        {
            XSBDAOException daoException = new XSBDAOException(e.toString(), e);
            daoException.setType(col);
            throw daoException;
        }

        // A missing document is reported as XSBRecordDoesNotExistException tagged with col, not as
        // null, so callers need no null check.
        if (domainObj == null)
        {
            // throw an exception if this document is not found
            throw new XSBRecordDoesNotExistException(col);
        }

        return domainObj;
    }

    protected E readByDocumentId(DTOType col, Object id, String idName)
    {
        return readByDocumentId(col, null, id, idName);
    }

    protected E readByDocumentId(Object id, String idName)
    {
        return readByDocumentId(this.myDTO, id, idName);
    }

    protected E readByDocumentName(DTOType col, String ext, String name)
    {
        if (col == null)
            col = this.myDTO;

        String colName = col.name();
        if (ext != null && ext.trim().length() > 0)
        {
            colName = col.name() + ID_SEPARATOR + ext.trim();
        }

        logger.debug(messageResource.getMessage(LogMessages.MONGO_QUERY_DOCUMENT_FOR_NAME.name(), new Object[]
        { colName }, locale));

        Query query = Query.query(Criteria.where(NAME).is(name));
        E domainObj = null;

        try
        {
            domainObj = mongoOps.findOne(query, this.eClass, colName);
        }
        catch (Exception e)
        {
            XSBDAOException daoException = new XSBDAOException(e.toString(), e);
            daoException.setType(col);
            throw daoException;
        }

        if (domainObj == null)
        {
            // throw an exception if this document is not found
            throw new XSBRecordDoesNotExistException(col);
        }

        return domainObj;
    }

    protected E readByDocumentName(DTOType col, String name)
    {
        return readByDocumentName(col, null, name);
    }

    protected E readByDocumentName(String name)
    {
        return readByDocumentName(this.myDTO, null, name);
    }
    
    protected E readByDocumentKeyName(DTOType col, String ext, String key, String name)
    {
        // A null key is treated as a missing record. It is thrown before col falls back to myDTO,
        // so the exception can carry a null type.
        if (key == null)
        {
            throw new XSBRecordDoesNotExistException(col);    
        }
        
        if (col == null)
            col = this.myDTO;

        String colName = col.name();
        if (ext != null && ext.trim().length() > 0)
        {
            colName = col.name() + ID_SEPARATOR + ext.trim();
        }

        logger.debug(messageResource.getMessage(LogMessages.MONGO_QUERY_DOCUMENT_FOR_KEY_NAME.name(), new Object[]
                { colName }, locale));

        // key names the field to match, and name is the value that field must equal.
        Query query = Query.query(Criteria.where(key).is(name));
        E domainObj = null;

        try
        {
            domainObj = mongoOps.findOne(query, this.eClass, colName);
        }
        catch (Exception e)
        {
            XSBDAOException daoException = new XSBDAOException(e.toString(), e);
            daoException.setType(col);
            throw daoException;
        }

        if (domainObj == null)
        {
            // throw an exception if this document is not found
            throw new XSBRecordDoesNotExistException(col);
        }

        return domainObj;
    }
    
    protected E readByDocumentKeyName(DTOType col, String key, String name)
    {
        return readByDocumentKeyName(col, null, key, name);
    }
    
    protected E readByDocumentKeyName(String key, String name)
    {
        return readByDocumentKeyName(this.myDTO, null, key, name);
    }
    
    // END READ METHODS ========================

    // ======================== START DELETE METHODS ========================

    protected void deleteByDocumentId(DTOType col, String ext, Object id, String idName)
    {
        if (col == null)
            col = this.myDTO;

        String colName = col.name();
        if (ext != null && ext.trim().length() > 0)
        {
            colName = col.name() + ID_SEPARATOR + ext.trim();
        }

        logger.debug(messageResource.getMessage(LogMessages.MONGO_DELETE_DOCUMENT_FOR_ID.name(), new Object[]
        { colName }, locale));

        Query query = Query.query(Criteria.where(idName).is(id));
        E domainObj = null;

        try
        {
            // findAndRemove deletes at most one matching document and returns it; a null return is
            // how a miss is detected below.
            domainObj = mongoOps.findAndRemove(query, this.eClass, colName);
        }
        catch (WriteConcernException e)
        {
            XSBDiskSpaceConcernException diskException = new XSBDiskSpaceConcernException(MONGO_DISK_SPACE_CONCERN, e);
            diskException.setType(col);
            throw diskException;
        }
        catch (MongoCommandException e)
        {
            XSBDiskSpaceConcernException diskException = new XSBDiskSpaceConcernException(MONGO_DISK_SPACE_CONCERN, e);
            diskException.setType(col);
            throw diskException;
        }
        catch (Exception e)
        {
            XSBDAOException daoException = new XSBDAOException(e.toString(), e);
            daoException.setType(col);
            throw daoException;
        }

        if (domainObj == null)
        {
            // throw an exception if this document is not found
            throw new XSBRecordDoesNotExistException(col);
        }
        // changed() is reached only after a document was actually removed.
        changed();
    }

    protected void deleteByDocumentId(DTOType col, Object id, String idName)
    {
        deleteByDocumentId(col, null, id, idName);
    }

    protected void deleteByDocumentId(Object id, String idName)
    {
        deleteByDocumentId(this.myDTO, null, id, idName);
    }
    
    protected void deleteByDocumentName(DTOType col, String ext, String name)
    {
        if (col == null)
            col = this.myDTO;

        String colName = col.name();
        if (ext != null && ext.trim().length() > 0)
        {
            colName = col.name() + ID_SEPARATOR + ext.trim();
        }

        logger.debug(messageResource.getMessage(LogMessages.MONGO_DELETE_DOCUMENT_FOR_NAME.name(), new Object[]
        { colName }, locale));

        Query query = Query.query(Criteria.where(NAME).is(name));
        E domainObj = null;

        try
        {
            domainObj = mongoOps.findAndRemove(query, this.eClass, colName);
        }
        catch (WriteConcernException e)
        {
            XSBDiskSpaceConcernException diskException = new XSBDiskSpaceConcernException(MONGO_DISK_SPACE_CONCERN, e);
            diskException.setType(col);
            throw diskException;
        }
        catch (MongoCommandException e)
        {
            XSBDiskSpaceConcernException diskException = new XSBDiskSpaceConcernException(MONGO_DISK_SPACE_CONCERN, e);
            diskException.setType(col);
            throw diskException;
        }
        catch (Exception e)
        {
            XSBDAOException daoException = new XSBDAOException(e.toString(), e);
            daoException.setType(col);
            throw daoException;
        }

        if (domainObj == null)
        {
            // throw an exception if this document is not found
            throw new XSBRecordDoesNotExistException(col);
        }
        changed();
    }
    
    /**
     * col must not be null here, since there is no myDTO fallback, and the collection is
     * col.name() with no extension. findAllAndRemove returns every removed document mapped to E,
     * so a large match is held in memory all at once.
     */
    protected void deleteWhere(DTOType col, Query query)
    {
        logger.info("Starting deletion of documents from " + col.name() + " matching: " + query + ".");

        List<E> removedObjects = null;
        
        try
        {
            removedObjects = mongoOps.findAllAndRemove(query, this.eClass, col.name());
        }
        catch (WriteConcernException | MongoCommandException e)
        {
            XSBDiskSpaceConcernException diskException = new XSBDiskSpaceConcernException(MONGO_DISK_SPACE_CONCERN, e);
            diskException.setType(col);
            throw diskException;
        }
        catch (Exception e)
        {
            XSBDAOException daoException = new XSBDAOException(e.toString(), e);
            daoException.setType(col);
            throw daoException;
        }

        if (removedObjects == null)
        {
            // throw an exception if these documents were not found
            throw new XSBRecordDoesNotExistException(col);
        }
        changed();
        
        logger.info("Successfully deleted documents from " + col.name() + ".");
    }
    
    /**
     * Runs a raw database command given as JSON; col is used only to tag exceptions. changed() is
     * stamped after any command that returns, whether or not it wrote anything.
     */
    protected Document runCommand(DTOType col, String jsonCommand)
    {
        Document result;
        
        try
        {
            logger.info("Starting execution of command " + jsonCommand + ".");

            result = mongoOps.executeCommand(jsonCommand);
            changed();
            
            logger.info("Successfully executed command.");
        }
        catch (WriteConcernException | MongoCommandException e)
        {
            XSBDiskSpaceConcernException diskException = new XSBDiskSpaceConcernException(MONGO_DISK_SPACE_CONCERN, e);
            diskException.setType(col);
            throw diskException;
        }
        catch (Exception e)
        {
            XSBDAOException daoException = new XSBDAOException(e.toString(), e);
            daoException.setType(col);
            throw daoException;
        }

        return result;
    }

    protected void deleteByDocumentName(DTOType col, String name)
    {
        deleteByDocumentName(col, null, name);
    }

    protected void deleteByDocumentName(String name)
    {
        deleteByDocumentName(this.myDTO, name);
    }
    
    protected void deleteByDocumentKeyName(DTOType col, String ext, String key, String name)
    {
        // Follows the same null-key rule as readByDocumentKeyName.
        if (key == null)
        {
            throw new XSBRecordDoesNotExistException(col);    
        }
        
        if (col == null)
            col = this.myDTO;

        String colName = col.name();
        if (ext != null && ext.trim().length() > 0)
        {
            colName = col.name() + ID_SEPARATOR + ext.trim();
        }

        logger.debug(messageResource.getMessage(LogMessages.MONGO_DELETE_DOCUMENT_FOR_KEY_NAME.name(), new Object[]
                { colName }, locale));

        Query query = Query.query(Criteria.where(key).is(name));
        E domainObj = null;

        try
        {
            domainObj = mongoOps.findAndRemove(query, this.eClass, colName);
        }
        catch (WriteConcernException e)
        {
            XSBDiskSpaceConcernException diskException = new XSBDiskSpaceConcernException(MONGO_DISK_SPACE_CONCERN, e);
            diskException.setType(col);
            throw diskException;
        }
        catch (MongoCommandException e)
        {
            XSBDiskSpaceConcernException diskException = new XSBDiskSpaceConcernException(MONGO_DISK_SPACE_CONCERN, e);
            diskException.setType(col);
            throw diskException;
        }
        catch (Exception e)
        {
            XSBDAOException daoException = new XSBDAOException(e.toString(), e);
            daoException.setType(col);
            throw daoException;
        }
        
        if (domainObj == null)
        {
            // throw an exception if this document is not found
            throw new XSBRecordDoesNotExistException(col);
        }
        changed();
    }
    
    protected void deleteByDocumentKeyName(DTOType col, String key, String name)
    {
        deleteByDocumentKeyName(col, null, key, name);
    }
    
    protected void deleteByDocumentKeyName(String key, String name)
    {
        deleteByDocumentKeyName(this.myDTO, key, name);
    }

    // END DELETE METHODS ========================

    // ======================== START LISTALL METHODS ========================
    // 3 methods for listAllDocuments -------------------------------------------
    // listAllDocuments - collection, extension
    // listAllDocuments - collection
    // listAllDocuments

    protected List<E> listAllDocuments(DTOType col, String ext)
    {
        if (col == null)
            col = this.myDTO;

        String colName = col.name();
        if (ext != null && ext.trim().length() > 0)
        {
            colName = col.name() + ID_SEPARATOR + ext.trim();
        }

        logger.debug(messageResource.getMessage(LogMessages.MONGO_QUERY_ALL_DOCUMENTS.name(), new Object[]
        { colName }, locale));

        try
        {
            // findAll loads every document of the collection into memory, including logically
            // deleted ones, because no filter is applied.
            return mongoOps.findAll(this.eClass, colName);
        }
        catch (Exception e)
        {
            XSBDAOException daoException = new XSBDAOException(e.toString(), e);
            daoException.setType(col);
            throw daoException;
        }
    }

    /**
     * Unlike the overload that takes an extension, this one reads the collection named exactly
     * col.name().
     */
    protected List<E> listAllDocuments(DTOType col)
    {
        if (col == null)
            col = this.myDTO;

        String colName = col.name();

        logger.debug(messageResource.getMessage(LogMessages.MONGO_QUERY_ALL_DOCUMENTS.name(), new Object[]
        { colName }, locale));

        try
        {
            return mongoOps.findAll(this.eClass, colName);
        }
        catch (Exception e)
        {
            XSBDAOException daoException = new XSBDAOException(e.toString(), e);
            daoException.setType(col);
            throw daoException;
        }
    }

    protected List<E> listAllDocuments()
    {
        // use the default collection name for this entity
        return listAllDocuments(this.myDTO);
    }

    // END LISTALL METHODS ========================

    // ======================== START FILTERING METHODS ========================
    // 3 methods for listAllDocuments with Filters -------------------------------------------
    // listAllDocuments - collection, extension, filters
    // listAllDocuments - collection, filters
    // listAllDocuments - filters

    // Translates the filters into query criteria; logically deleted documents are excluded unless requested
    private Query buildQueryFromFilters(XSBFilters filters)
    {
    	
        // Each filter adds one criteria for its property. Spring's Query accepts only one criteria
        // per key, so two filters on the same property, or a filter on flags while deleted
        // documents are being excluded, make addCriteria throw; the callers wrap that into
        // XSBDAOException.
        Query query = new Query();
        XSBFilterWithOp[] filterWithOps = filters.getFilters();
        Object value;
        if (filterWithOps != null)
        {
            for (XSBFilterWithOp filter : filterWithOps)
            {
                Criteria criteria = Criteria.where(filter.getProperty());
                // getOperator turns the filter's operator text into the enum that the switch below
                // maps to a Criteria call.
                XSBFilterOperator filterOperator = XSBFilterOperator.getOperator(filter.getOp());
                value = filter.getValue();
                switch (filterOperator)
                {
                    case EQUAL :
                        query.addCriteria(criteria.is(value));
                        break;
                    // EXISTS ignores the filter value and only requires the field to be present.
                    case EXISTS :
                        query.addCriteria(criteria.exists(true));
                        break;
                    case IN :
                    	// A Collection value is cast so that its elements become the $in entries.
                    	// Any other value becomes a one-entry list, so IN with 5 matches the same
                    	// documents as equality with 5.
                    	if (value instanceof Collection<?>) 
                    	{
                    		query.addCriteria(criteria.in((Collection<?>) value));
                    	}
                    	else
                    	{
                    		query.addCriteria(criteria.in(value));
                    	}
                        break;
                    case IS_NOT_NULL :
                        // In MongoDB, $ne null also excludes documents that lack the field, and
                        // equality with null, used below, matches both null and missing fields.
                        query.addCriteria(criteria.ne(null));
                        break;
                    case IS_NULL :
                        query.addCriteria(criteria.is(null));
                        break;
                    case LARGER_OR_EQUAL :
                        query.addCriteria(criteria.gte(value));
                        break;
                    case LARGER_THAN :
                        query.addCriteria(criteria.gt(value));
                        break;
                    case LESS_OR_EQUAL :
                        query.addCriteria(criteria.lte(value));
                        break;
                    case LESS_THAN :
                        query.addCriteria(criteria.lt(value));
                        break;
                    // LIKE and REGEX both use the value as a regular expression string, not an SQL
                    // pattern, so % has no special meaning. A value that is not a String throws
                    // ClassCastException.
                    case LIKE :
                        query.addCriteria(criteria.regex((String) value));
                        break;
                    case REGEX :
                        query.addCriteria(criteria.regex((String) value));
                        break;
                    case NOT_EQUAL :
                        query.addCriteria(criteria.ne(value));
                        break;
                    case NOT_IN :
                        query.addCriteria(criteria.nin(value));
                        break;
                    // Operators without a case here add no criteria, so such a filter is dropped
                    // without notice.
                    default :
                        break;
                }
            }
        }

        if(filters != null && !filters.isIncludeDeleted()){
			Criteria flagCriteria = Criteria.where(ATTR_FLAGS);
			query.addCriteria(flagCriteria.ne(LOGICAL_DELETED));
		}

        return query;
    }

    protected List<E> listAllDocuments(DTOType col, String ext, XSBFilters filters)
    {
        if (col == null)
            col = this.myDTO;

        String colName = col.name();
        if (ext != null && ext.trim().length() > 0)
        {
            colName = col.name() + ID_SEPARATOR + ext.trim();
        }

        logger.debug(messageResource.getMessage(LogMessages.MONGO_QUERY_ALL_DOCUMENTS.name(), new Object[]
        { colName }, locale));

        try
        {
            Query query = buildQueryFromFilters(filters);
            return mongoOps.find(query, this.eClass, colName);
        }
        catch (Exception e)
        {
            XSBDAOException daoException = new XSBDAOException(e.toString(), e);
            daoException.setType(col);
            throw daoException;
        }
    }

    protected List<E> listAllDocuments(DTOType col, XSBFilters filters)
    {
        return listAllDocuments(col, null, filters);
    }

    protected List<E> listAllDocuments(XSBFilters filters)
    {
        // A null filter set takes the unfiltered path, which also returns logically deleted
        // documents. A non-null set excludes them unless isIncludeDeleted is true.
        if (filters == null)
            return listAllDocuments(this.myDTO);
        else return listAllDocuments(this.myDTO, null, filters);
    }

    // END FILTERING METHODS ========================

    // ======================== START COUNT METHODS ========================
    // 4 methods for count ----------------------------------------------------------------------
    // count - Col, Ext, Query    - count documents in collection (ext) based on query
    // count - Col, Query         - count documents in collection (no ext) based on query
    // count - String, Query      - count documents in the default collection (ext) based on query
    // count - Query              - count  documents in the default collection based on query
    //
    protected long count(DTOType col, String ext, Query query)
    {
        if (col == null)
            col = this.myDTO;

        String colName = col.name();
        if (ext != null && ext.trim().length() > 0)
        {
            colName = col.name() + ID_SEPARATOR + ext.trim();
        }

        logger.debug(messageResource.getMessage(LogMessages.MONGO_COUNT_DOCUMENT.name(), new Object[]
        { colName }, locale));

        try
        {
            // Counts the documents matching query in that collection. A query with no criteria
            // counts the whole collection.
            return mongoOps.count(query, colName);
        }
        catch (Exception e)
        {
            XSBDAOException daoException = new XSBDAOException(e.toString(), e);
            daoException.setType(col);
            throw daoException;
        }
    }

    protected long count(DTOType col, Query query)
    {
        if (col == null)
            col = this.myDTO;

        return count(col, null, query);
    }

    protected long count(String ext, Query query)
    {
        return count(this.myDTO, ext, query);
    }

    protected long count(Query query)
    {
        return count(this.myDTO, null, query);
    }

    // END COUNT METHODS ========================

    // ======================== START QUERY METHODS ========================
    // 3 methods for query ------------------------------------------------------------------------
    // executeAdhocQuery - Col, Ext, Query      - execute Query, and return result from collection (ext)
    // executeAdhocQuery - Col, Query           - execute Query, and return result from collection (no ext)
    // executeAdhocQuery - Query                - execute Query, and return result from the default collection
    //
    protected List<E> executeAdhocQuery(DTOType col, String ext, Query query)
    {
        if (col == null)
            col = this.myDTO;

        String colName = col.name();
        if (ext != null && ext.trim().length() > 0)
        {
            colName = col.name() + ID_SEPARATOR + ext.trim();
        }

        logger.debug(messageResource.getMessage(LogMessages.MONGO_EXECUTE_QUERY.name(), new Object[]
        { colName }, locale));

        try
        {
            // Unlike listAllDocuments with filters, the query runs exactly as given, with no
            // exclusion of logically deleted documents.
            return mongoOps.find(query, this.eClass, colName);
        }
        catch (Exception e)
        {
            XSBDAOException daoException = new XSBDAOException(e.toString(), e);
            daoException.setType(col);
            throw daoException;
        }
    }

    protected List<E> executeAdhocQuery(DTOType col, Query query)
    {
        return executeAdhocQuery(col, null, query);
    }

    protected List<E> executeAdhocQuery(Query query)
    {
        return executeAdhocQuery(this.myDTO, query);
    }

    // END QUERY METHODS ========================

    // ======================== START DELETE QUERY METHODS ========================
    // deleteByDocumentQuery - Col, Ext, Query    - delete documents in collection (ext) based on query
    // deleteByDocumentQuery - Col, Query         - delete documents in collection (no ext) based on query
    // deleteByDocumentQuery - String, Query      - delete documents in the default collection (ext) based on query
    // deleteByDocumentQuery - Query              - delete  documents in the default collection based on query

    protected void deleteByDocumentQuery(DTOType col, String ext, Query query, long expectedCount)
    {
        if (col == null)
            col = this.myDTO;

        String colName = col.name();
        if (ext != null && ext.trim().length() > 0)
        {
            colName = col.name() + ID_SEPARATOR + ext.trim();
        }

       
        logger.debug(messageResource.getMessage(LogMessages.MONGO_DELETE_DOCUMENT_FOR_QUERY.name(), new Object[]
        { colName }, locale));

        try
        {
        	// A positive expectedCount makes the delete all-or-nothing on the count. With
        	// expectedCount 1 and no match it throws XSBRecordDoesNotExistException; with
        	// expectedCount 3 and two matches it throws XSBDAOException; in both cases nothing is
        	// removed. Zero or a negative value skips the check. The count and the remove are
        	// separate calls, so documents written between them are not covered.
        	if (expectedCount > 0)
        	{
        		long matchedCount = count(col, ext, query);
        		if (matchedCount != expectedCount)
        		{
        			if (expectedCount == 1)
        			{
        				throw new XSBRecordDoesNotExistException(col);
        			}
        			else
        			{
        				throw new XSBDAOException("Delete query matched unexpected count", col);
        			}
        		}
        	}
            // remove deletes every document that the query matches, not just one.
            mongoOps.remove(query, colName);
        }
        catch (WriteConcernException e)
        {
            XSBDiskSpaceConcernException diskException = new XSBDiskSpaceConcernException(MONGO_DISK_SPACE_CONCERN, e);
            diskException.setType(col);
            throw diskException;
        }
        catch (MongoCommandException e)
        {
            XSBDiskSpaceConcernException diskException = new XSBDiskSpaceConcernException(MONGO_DISK_SPACE_CONCERN, e);
            diskException.setType(col);
            throw diskException;
        }
        catch (XSBDAOException e)
        {
        	// rethrow XSB exceptions unchanged
        	throw e;
        }
        catch (RuntimeException e)
        {
            XSBDAOException daoException = new XSBDAOException(e.toString(), e);
            daoException.setType(col);
            throw daoException;
        }
    }

    protected void deleteByDocumentQuery(DTOType col, Query query, long expectedCount)
    {
        deleteByDocumentQuery(col, null, query, expectedCount);
    }

    protected void deleteByDocumentQuery(Query query, long expectedCount)
    {
        deleteByDocumentQuery(this.myDTO, null, query, expectedCount);
    }
    
    protected long deleteByDocumentQuery(DTOType col, String ext, Query query)
    {
        if (col == null)
            col = this.myDTO;

        String colName = col.name();
        if (ext != null && ext.trim().length() > 0)
        {
            colName = col.name() + ID_SEPARATOR + ext.trim();
        }

        logger.debug(messageResource.getMessage(LogMessages.MONGO_DELETE_DOCUMENT_FOR_QUERY.name(), new Object[]
        { colName }, locale));

        // The count runs before the try and outside it, so a failure there surfaces as whatever
        // count raises. The returned number is the match count at that moment, not a figure
        // reported by remove.
        long recordCount = count(col, ext, query);
        
        try
        {
            mongoOps.remove(query, colName);
            return recordCount;
        }
        catch (WriteConcernException e)
        {
            XSBDiskSpaceConcernException diskException = new XSBDiskSpaceConcernException(MONGO_DISK_SPACE_CONCERN, e);
            diskException.setType(col);
            throw diskException;
        }
        catch (MongoCommandException e)
        {
            XSBDiskSpaceConcernException diskException = new XSBDiskSpaceConcernException(MONGO_DISK_SPACE_CONCERN, e);
            diskException.setType(col);
            throw diskException;
        }
        catch (XSBDAOException e)
        {
        	// rethrow XSB exceptions unchanged
        	throw e;
        }
        catch (RuntimeException e)
        {
            XSBDAOException daoException = new XSBDAOException(e.toString(), e);
            daoException.setType(col);
            throw daoException;
        }
    }

    protected long deleteByDocumentQuery(DTOType col, Query query)
    {
        return deleteByDocumentQuery(col, null, query);
    }

    protected long deleteByDocumentQuery(Query query)
    {
        return deleteByDocumentQuery(this.myDTO, null, query);
    }

    protected long deleteByDocumentQuery(String ext, Query query)
    {
        return deleteByDocumentQuery(this.myDTO, ext, query);
    }

    // END DELETE QUERY METHODS ========================

    // ======================== START UPDATE QUERY METHODS ========================
    // updateDocumentByQuery - Col, Ext, Query    - update documents in collection (ext) based on query
    // updateDocumentByQuery - Col, Query         - update documents in collection (no ext) based on query
    // updateDocumentByQuery - Query              - update  documents in the default collection based on query

    protected long updateDocumentByQuery(DTOType col, String ext, Query query, Update update)
    {
        if (col == null)
            col = this.myDTO;

        String colName = col.name();
        if (ext != null && ext.trim().length() > 0)
        {
            colName = col.name() + ID_SEPARATOR + ext.trim();
        }

        logger.debug(messageResource.getMessage(LogMessages.MONGO_UPDATE_DOCUMENT_FOR_QUERY.name(), new Object[]
        { colName }, locale));

        // The count is taken before the update, and it is what this method returns. It is not the
        // number of documents updateMulti changed, so documents that already held the new values
        // are still counted.
        long recordCount = count(col, ext, query);

        mongoOpsUpdateMulti(mongoOps,col,query,update,colName);
        changed();
        
        return recordCount;
    }
    
    /**
     * Static helper that runs updateMulti under the col monitor and maps write-concern and command
     * failures to disk-space exceptions. Because it is static, mongoOps is passed in.
     */
    private static void mongoOpsUpdateMulti(MongoOperations mongoOps, DTOType col,Query query, Update update, String colName) {
        try
        {
            synchronized (col) {
                mongoOps.updateMulti(query, update, colName);
            }
        }
        catch (WriteConcernException e)
        {
            XSBDiskSpaceConcernException diskException = new XSBDiskSpaceConcernException(MONGO_DISK_SPACE_CONCERN, e);
            diskException.setType(col);
            throw diskException;
        }
        catch (MongoCommandException e)
        {
            XSBDiskSpaceConcernException diskException = new XSBDiskSpaceConcernException(MONGO_DISK_SPACE_CONCERN, e);
            diskException.setType(col);
            throw diskException;
        }
        catch (XSBDAOException e)
        {
        	// rethrow XSB exceptions unchanged
        	throw e;
        }
        catch (RuntimeException e)
        {
            XSBDAOException daoException = new XSBDAOException(e.toString(), e);
            daoException.setType(col);
            throw daoException;
        }
    }
    protected long updateDocumentByQuery(DTOType col, Query query, Update update)
    {
        return updateDocumentByQuery(col, null, query, update);
    }

    /**
     * Updates only the first matching document and returns the constant 1 whether or not anything
     * matched. changed() is stamped before the update runs, so the timestamp moves even if the
     * update then fails.
     */
    protected long updateFirstDocumentByQuery(DTOType col, String ext, Query query, Update update)
    {
        if (col == null)
            col = this.myDTO;

        String colName = col.name();
        if (ext != null && ext.trim().length() > 0)
        {
            colName = col.name() + ID_SEPARATOR + ext.trim();
        }

        logger.debug(messageResource.getMessage(LogMessages.MONGO_UPDATE_DOCUMENT_FOR_QUERY.name(), new Object[]
        { colName }, locale));

        try
        {
            changed();
            synchronized (col) {
                mongoOps.updateFirst(query, update, colName);
            }
            return 1L;
        }
        catch (WriteConcernException e)
        {
            XSBDiskSpaceConcernException diskException = new XSBDiskSpaceConcernException(MONGO_DISK_SPACE_CONCERN, e);
            diskException.setType(col);
            throw diskException;
        }
        catch (MongoCommandException e)
        {
            XSBDiskSpaceConcernException diskException = new XSBDiskSpaceConcernException(MONGO_DISK_SPACE_CONCERN, e);
            diskException.setType(col);
            throw diskException;
        }
        catch (XSBDAOException e)
        {
        	// rethrow XSB exceptions unchanged
        	throw e;
        }
        catch (RuntimeException e)
        {
            XSBDAOException daoException = new XSBDAOException(e.toString(), e);
            daoException.setType(col);
            throw daoException;
        }
    }

    protected long updateFirstDocumentByQuery(DTOType col, Query query, Update update)
    {
        return updateFirstDocumentByQuery(col, null, query, update);
    }

    protected long updateDocumentByQuery(Query query, Update update)
    {
        return updateDocumentByQuery(this.myDTO, null, query, update);
    }
    
    protected long updateFirstDocumentByQuery(Query query, Update update)
    {
        return updateFirstDocumentByQuery(this.myDTO, null, query, update);
    }
    
    /**
     * Takes a raw Bson filter and a Document that findOneAndReplace uses as a complete replacement
     * for the first matching document, not as a set of field updates. The returned value is the
     * nativeCount of all matches taken beforehand, so three matches return 3 although only one
     * document was replaced.
     */
    protected long updateDocumentByQuery(DTOType col, String ext, Bson query, Document update)
    {
        if (col == null)
            col = this.myDTO;

        String colName = col.name();
        if (ext != null && ext.trim().length() > 0)
        {
            colName = col.name() + ID_SEPARATOR + ext.trim();
        }

        logger.debug(messageResource.getMessage(LogMessages.MONGO_UPDATE_DOCUMENT_FOR_QUERY.name(), new Object[]
        { colName }, locale));

        long recordCount = nativeCount(col, ext, query);
        
        try
        {
            changed();
            MongoCollection<Document> collection = mongoOps.getCollection(colName);
            synchronized (col) {
                collection.findOneAndReplace(query, update);
            }
            return recordCount;
        }
        catch (WriteConcernException e)
        {
            XSBDiskSpaceConcernException diskException = new XSBDiskSpaceConcernException(MONGO_DISK_SPACE_CONCERN, e);
            diskException.setType(col);
            throw diskException;
        }
        catch (XSBDAOException e)
        {
        	// rethrow XSB exceptions unchanged
        	throw e;
        }
        catch (RuntimeException e)
        {
            XSBDAOException daoException = new XSBDAOException(e.toString(), e);
            daoException.setType(col);
            throw daoException;
        }
    }

    protected long updateDocumentByQuery(DTOType col, Bson query, Document update)
    {
        return updateDocumentByQuery(col, null, query, update);
    }

    protected long updateDocumentByQuery(Bson query, Document update)
    {
        return updateDocumentByQuery(this.myDTO, null, query, update);
    }
    
    
    /**
     * Creates an ascending single-field index on name, unique when asked. MongoDB leaves an
     * existing index unchanged when the same key and options are requested again. A request with a
     * different unique flag for the same key is refused by the server, and that refusal is wrapped
     * into XSBDAOException.
     */
    protected void ensureIndex(DTOType col, String ext, String name, boolean unique)
    {
        if (col == null)
            col = this.myDTO;

        String colName = col.name();
        if (ext != null && ext.trim().length() > 0)
        {
            colName = col.name() + ID_SEPARATOR + ext.trim();
        }


        
        try
        {
        	MongoCollection<Document> collection = mongoOps.getCollection(colName);
        	Bson keys = Indexes.ascending(name);
        	IndexOptions options = new IndexOptions().unique(unique);
        	collection.createIndex(keys, options);
        }
        catch (WriteConcernException e)
        {
            XSBDiskSpaceConcernException diskException = new XSBDiskSpaceConcernException(MONGO_DISK_SPACE_CONCERN, e);
            diskException.setType(col);
            throw diskException;
        }
        catch (XSBDAOException e)
        {
        	// rethrow XSB exceptions unchanged
        	throw e;
        }
        catch (RuntimeException e)
        {
            XSBDAOException daoException = new XSBDAOException(e.toString(), e);
            daoException.setType(col);
            throw daoException;
        }
    }
    // END UPDATE QUERY METHODS ========================

    // ======================== START NATIVE QUERY METHODS ========================
    // nativeCount - execute Query, and return count result [uses a Bson query object, instead of Spring Query object]
    // executeAdhocNativeQuery - execute Query, and return result [uses a Bson query object, instead of Spring Query
    // object]


    protected long nativeCount(DTOType col, String ext, Bson query)
    {
        if (col == null)
            col = this.myDTO;

        MongoCursor<Document> cursor = null;
        String colName = col.name();
        if (ext != null && ext.trim().length() > 0)
        {
            colName = col.name() + ID_SEPARATOR + ext.trim();
        }

        logger.debug(messageResource.getMessage(LogMessages.MONGO_COUNT_DOCUMENT.name(), new Object[]
        { colName }, locale));

        try
        {
        	MongoCollection<Document> collection = mongoOps.getCollection(colName);
            // countDocuments counts the documents matching query; an empty Document as query
            // counts the whole collection.
            return collection.countDocuments(query);
        }
        catch (Exception e)
        {
            XSBDAOException daoException = new XSBDAOException(e.toString(), e);
            daoException.setType(col);
            throw daoException;
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
        }
    }

    protected long nativeCount(DTOType col, Bson query)
    {
        return nativeCount(col, null, query);
    }

    protected long nativeCount(Bson query)
    {
        return nativeCount(this.myDTO, null, query);
    }

    protected long nativeCount(String ext, Bson query)
    {
        return nativeCount(this.myDTO, ext, query);
    }

    protected List<E> executeAdhocNativeQuery(DTOType col, String ext, Bson query, Bson orderBy, int start, int max, BsonMapper<E> mapper)
    {
        if (col == null)
            col = this.myDTO;

        String colName = col.name();
        if (ext != null && ext.trim().length() > 0)
        {
            colName = col.name() + ID_SEPARATOR + ext.trim();
        }

        logger.debug(messageResource.getMessage(LogMessages.MONGO_EXECUTE_QUERY.name(), new Object[]
        { colName }, locale));

        MongoCursor<Document> cursor = null;

        try
        {
        	MongoCollection<Document> collection = mongoOps.getCollection(colName);
            // The server applies sort, skip and limit: start is the number of matches skipped and
            // max the page size, and MongoDB treats a limit of 0 as no limit. For example, start
            // 20 with max 10 returns the third page of ten.
            cursor = collection.find(query).sort(orderBy).skip(start).limit(max).cursor();
            
            List<E> list = new ArrayList<E>();
            while (cursor.hasNext())
            {
                Document doc = cursor.next();
                // The caller's mapper turns each raw Document into E, so the mapping here does not
                // go through Spring's converter.
                list.add(mapper.mapObject(doc));
            }

            return list;
        }
        catch (Exception e)
        {
            XSBDAOException daoException = new XSBDAOException(e.toString(), e);
            daoException.setType(col);
            throw daoException;
        }
        finally
        {
            // Closing the cursor in finally releases the server cursor even when the mapper throws
            // partway through.
            if (cursor != null)
            {
                cursor.close();
            }
        }
    }

    protected List<E> executeAdhocNativeQuery(DTOType col, Bson query, Bson orderBy, int start, int max, BsonMapper<E> mapper)
    {
        return executeAdhocNativeQuery(col, null, query, orderBy, start, max, mapper);
    }

    protected List<E> executeAdhocNativeQuery(Bson query, Bson orderBy, int start, int max, BsonMapper<E> mapper)
    {
        return executeAdhocNativeQuery(this.myDTO, null, query, orderBy, start, max, mapper);
    }

    // END NATIVE QUERY METHODS ========================
    
    // ======================== START UTILITY METHODS ========================
    
    public boolean collectionExists(String collectionName)
    {
        // Checks the exact name given, so an extension collection must be passed with its suffix.
        return mongoOps.collectionExists(collectionName);
    }
    
    /**
     * True only for a non-null criteria that has at least one filter name. getAggregationResult
     * skips the others.
     */
    protected boolean isValidFilterCriteria(XSBFilterCriteria filterCriteria)
    {
        // Check if filter has any props.
        if(filterCriteria != null && filterCriteria.getFilterNames().length > 0)
        {
            return true;
        }
        
        return false;
    }

    /**
     * Cuts the id at its first underscore, so abc_group_1 becomes abc. An id without an
     * underscore, or null, is returned unchanged.
     */
    private String getMongoIDFromId(String id)
    {
        if(id != null)
        {// id could have some group after "_" separator.
            int index = id.indexOf(ID_SEPARATOR);
            if(index != -1)
            {// strip everything from the separator on to get the actual mongo id
                return id.substring(0,index);
            }
        }        
        return id;
    }
    
    
    // convert id of type string to type ObjectId 
    protected ObjectId getMongoIdObject(String mongoId)
    {
        ObjectId objId  = null;
        
        try
        {
            // ObjectId accepts only a 24-digit hex string, so the part before any underscore must
            // have that form. Otherwise the IllegalArgumentException is rethrown as
            // XSBDatabaseInvalidIdException.
            objId = new ObjectId(getMongoIDFromId(mongoId));
        }
        catch(IllegalArgumentException e)
        {
            throw new XSBDatabaseInvalidIdException(e.getMessage(), e);
        }

        return objId;
    }
    
    /**
     * Throws XSBInvalidParameterException with msg when the condition is true and returns normally
     * when it is false.
     */
    protected void throwExceptionIfInValid(Boolean bInvalidCondition,String msg)
    {
        if(bInvalidCondition)
        {
            throw new XSBInvalidParameterException(msg);
        }
    }
    
    /**
     * EXISTS and NOT_EXISTS yield the true or false that $exists expects, whatever the values are.
     * Any other operator uses only the first value, and an empty list throws
     * IndexOutOfBoundsException.
     */
    private Object getValueBasedOnOperator(XSBFilterOp operator, List values)
    {
        switch(operator)
        {
            case EXISTS:
                return Boolean.TRUE;
            case NOT_EXISTS:
                return Boolean.FALSE;
            default:
                return (values.get(0)); 
        }
    }
    
    /**
     * Builds the match value for one field. If the first entry has no operator, its first value is
     * returned as is, an equality match, and later entries are not read. Otherwise each entry adds
     * a key made of a dollar sign and its operator text, so entries with operators a and b and
     * values 1 and 2 yield {$a: 1, $b: 2}. A later entry without an operator throws XSBException.
     * A null list returns null.
     */
    protected Object getDocumentFromValue(List<XSBFilterCriteria.XSBFilterValue> values)
    {
        Document doc = null;
        String operator = null;
        
        if(values!=null)
        {
            for(int i=0; i<values.size(); i++)
            {
                operator = values.get(i).getFilterOp().getOperator();
                
                if(i==0)
                {
                    if(operator==null)
                    {
                        return values.get(i).getValues().get(0);
                    }
                    else
                    {
                        doc = new Document("$"+operator,getValueBasedOnOperator(values.get(i).getFilterOp(),values.get(i).getValues()));
                    }
                }
                else
                {
                    if(operator==null)
                    {
                        throw new XSBException("Invalid Operation for :" +values.get(i).getValues().toString());
                    }
                    
                    doc.append("$"+operator, getValueBasedOnOperator(values.get(i).getFilterOp(),values.get(i).getValues()));
                }
            }     
        }
        
        return doc;
    }
    
    /**
     * For each filter name, puts that field's condition from getDocumentFromValue into dbObj,
     * replacing any earlier condition on the same key. For an _id filter, matched in any letter
     * case, a String first value is replaced inside the criteria itself by an ObjectId from
     * getMongoIdObject. This changes the caller's XSBFilterCriteria, and an invalid id throws
     * XSBDatabaseInvalidIdException.
     */
    protected void fillCriteriaForQuery(Document dbObj,XSBFilterCriteria filterCriteria)
    {
        String[] filterNames = filterCriteria.getFilterNames();
        String value;
        for(String filterName: filterNames)
        {
            List<XSBFilterCriteria.XSBFilterValue> filterValue = filterCriteria.getFilterOpValues(filterName);
            
            if(MONGO_ID.equalsIgnoreCase(filterName) && filterValue.get(0).getValues().get(0) instanceof String)
            {
                value = (String)filterValue.get(0).getValues().get(0);
                filterValue.get(0).getValues().set(0,getMongoIdObject(value));
            }
            else
            {
                Object value1= filterValue.get(0).getValues().get(0);
                filterValue.get(0).getValues().set(0,value1);
            }

            dbObj.put(filterName,getDocumentFromValue(filterValue));
        }
    }
    
    protected String getAggregateOpString(XSBAggregateOp.AggregateOpType type)
    {
        // Maps both spellings of each type to its accumulator name. COUNT maps to the plain count
        // word, and any other type maps to null.
        switch(type)
        {
            case SUM:
            case sum:
                return MONGO_SUM;
            case MAX:
            case max:
                return MONGO_MAX;
            case MIN:
            case min:
                return MONGO_MIN;
            case COUNT:
            case count:
                return MONGO_COUNT;
            case AVG:
            case avg:
                return MONGO_AVG;
            case SUBTRACT:
            case subtract:
                return MONGO_SUBTRACT;
            default:
                return null;
        }
        
    }
    
    // Builds the $group stage: "_id" holds the group fields, the other keys hold the aggregate operations
	protected Document getProjectionFields(XSBAggregation aggrOperation)
	{
		// Group fields become {_id: {out: $field}}, with the output name used as the key when it
		// is non-empty. With no group fields, _id is null, so all matched documents form one
		// group.
		List<XSBAggregateGroup> selFields = aggrOperation.getGroupFields();
		Document groupFields = new Document();
		Document fieldObj = null;
		String group = null;
		if (selFields != null)
		{
			for (XSBAggregateGroup field : selFields)
			{
				if (fieldObj == null)
				{
					fieldObj = new Document();
				}

				if (field.getOutputFieldName() != null && field.getOutputFieldName().length() > 0)
				{
					fieldObj.put(field.getOutputFieldName(), MONGO_OPERATOR + field.getFieldName());
				}
				else
				{
					fieldObj.put(field.getFieldName(), MONGO_OPERATOR + field.getFieldName());
				}
			}

		}
		groupFields.put(MONGO_ID, fieldObj);


		List<XSBAggregateOp> aggrOps = aggrOperation.getOperations();
		if (aggrOps != null)
		{
			for (XSBAggregateOp op : aggrOps)
			{
				// A count operation adds 1 per document and is stored under its field name; any
				// output name is ignored.
				if (op.getOperationType().equals(XSBAggregateOp.AggregateOpType.COUNT) || op.getOperationType().equals(XSBAggregateOp.AggregateOpType.count))
				{
					groupFields.put(op.getFieldName(),new Document(MONGO_SUM,1));
				}
				else
				{
					String fieldName;
					if (op.getOutputFieldName() != null && op.getOutputFieldName().length() > 0)
					{
						fieldName = op.getOutputFieldName();
					}
					else
					{
						fieldName = op.getFieldName();
					}

					// With a sub-operation, the accumulator wraps an inner expression. Subtract
					// gives {total: {$sum: {$subtract: [$a, $b]}}}, with both sub-fields turned
					// into paths. Any other sub-operation uses subFieldName1 as written, without
					// the dollar prefix.
					if (op.getSubOperationType() != null && op.getSubFieldName1() != null)
					{
						if (op.getSubOperationType().equals(XSBAggregateOp.AggregateOpType.SUBTRACT) || 
								op.getSubOperationType().equals(XSBAggregateOp.AggregateOpType.subtract))
						{
							List<String> subFields = new ArrayList<String>();
							subFields.add(MONGO_OPERATOR + op.getSubFieldName1());
							subFields.add(MONGO_OPERATOR + op.getSubFieldName2());
							Document subObj = new Document(getAggregateOpString(op.getSubOperationType()),subFields);
							groupFields.put(fieldName, new Document(getAggregateOpString(op.getOperationType()),subObj));
						}
						else 
						{
							Document subObj = new Document(getAggregateOpString(op.getSubOperationType()),op.getSubFieldName1());
							groupFields.put(fieldName, new Document(getAggregateOpString(op.getOperationType()),subObj));
						}
					}
					else
					{
						// In the plain case, SUM on bytes with output total becomes {total: {$sum:
						// $bytes}}.
						groupFields.put(fieldName, new Document(getAggregateOpString(op.getOperationType()),MONGO_OPERATOR + op.getFieldName()));
					}
				

				}
			}
		}

		// Wrapped in $group so that the result is a complete pipeline stage, which
		// getAggregationResult passes on as Bson.
		return new Document(MONGO_GROUP,groupFields);
	}
	
	/**
	 * Builds the sort document in list order, which is also the sort priority because Document
	 * keeps insertion order. DESCENDING maps to -1 and anything else to 1. A null or empty list
	 * returns null, and getAggregationResult then sorts by _id ascending.
	 */
	protected Document getSortFields( List<XSBSortCriteria> keys)
	{
		Document sortFields = null;
		if (keys != null && keys.size() > 0)
		{
			sortFields = new Document();

			for (XSBSortCriteria field : keys)
			{
				sortFields.put(field.getFieldName(),(field.getSortOrderType()== XSBSortCriteria.SortOrderType.DESCENDING)?SORT_DESCENDING:SORT_ASCENDING);
			}
			return sortFields;
		}

		return sortFields;
	}
    
    
    
    
    /**
     * Joins the documents into a JSON array string, dropping each _id and renaming Alt_id to _id.
     * For example, {_id: 1, Alt_id: x, v: 2} comes out as {v: 2, _id: x}. An empty iterator gives
     * [].
     */
    protected String buildDataFromIteratorForInstanceAggr(Iterator<Document> result, boolean escapeID)
    {
        StringBuilder stBuilder = new StringBuilder();
        boolean firstTime = true;
        
        stBuilder.append("[");
        while (result.hasNext())
        {
            if (!firstTime)
            {
                stBuilder.append(",");
            }
            firstTime = false;
            
            Document doc = result.next();
            if(doc.containsKey(MONGO_ID))
            {
                doc.remove(MONGO_ID);
            }
            
            if(doc.containsKey(ALT_MONGO_ID))
            {
                doc.put(MONGO_ID, doc.get(ALT_MONGO_ID));
                doc.remove(ALT_MONGO_ID);
            }
            
            stBuilder.append(doc.toJson());
        }

        stBuilder.append("]");
        return stBuilder.toString();
    }
    
    /**
     * Builds the JSON array and counts the rows, so total is the number of rows in this result
     * page, not the number before skip and limit. With escapeID, _id is replaced by its toString
     * form, which moves it to the end of the document.
     */
    protected AggregationDTO buildDataFromIterator(AggregateIterable<Document> result, boolean escapeID)
    {
        MongoCursor<Document> cursor = result.iterator();
        StringBuilder stBuilder = new StringBuilder();
        boolean firstTime = true;
        long total = 0L;
        stBuilder.append("[");
        while (cursor.hasNext())
        {
            if (!firstTime)
            {
                stBuilder.append(",");
            }
            firstTime = false;
            Document doc = cursor.next();
            if(escapeID)
            {// replace the mongo db _id field by its string form
                Object id = doc.get(MONGO_ID);
                if(id!= null)
                {
                    doc.remove(MONGO_ID);
                    doc.put(MONGO_ID, id.toString());
                }
            }

            stBuilder.append(doc.toJson());
            total++;
        }

        stBuilder.append("]");
        AggregationDTO aggrDTO = new AggregationDTO();
        aggrDTO.setResults(stBuilder.toString());
        aggrDTO.setTotal(total);

        return aggrDTO;
    }
       
    /**
     * Logs every stage and runs the pipeline only when it has one to five stages. An empty or
     * longer list returns null, which getAggregationResult turns into XSBException.
     */
    protected AggregateIterable<Document> executeAggregation(MongoCollection<Document> dbColl, List<Bson> inputParams)
    {
        AggregateIterable<Document> output = null;
        int size = inputParams.size();
        // log the aggregation parameters
        for (int i=0;i<size; i++)
        {
            logger.info(".....Execute aggregation: param("+i+")="+inputParams.get(i));
        }
        
        if (size > 0 && size < 6)
        {
           output = dbColl.aggregate(inputParams.subList(0, size));
        }
        
        return output;
    }
    
    protected AggregationDTO getAggregationResult(MongoCollection<Document> dbColl, List<Bson> inputParams)
    {        
        AggregateIterable<Document> output = executeAggregation(dbColl, inputParams);
        
        if (output != null)
        {
            return buildDataFromIterator(output,false);
        }
        else
        {
            throw new XSBException("Aggregation failed.  Reason :  Invalid Parameter");
        }
        
    }
    
	/**
	 * Runs match, group, sort, skip and limit in that order, so sort keys refer to the group
	 * output fields and skip and limit page through groups. Conditions from all valid filter
	 * criteria are merged into one match document, and a later condition on the same field
	 * replaces an earlier one. Skip and limit must fit in an int, or Math.toIntExact throws
	 * ArithmeticException.
	 */
	public AggregationDTO getAggregationResult(String collectionName,
			XSBAggregation aggrOperation) {
		// ** Filter
		Document matchers = new Document();
		for (XSBFilterCriteria filterCriteria : aggrOperation.getFilterCriteria()) {
			if (isValidFilterCriteria(filterCriteria))
				fillCriteriaForQuery(matchers, filterCriteria);
		}

		// ** Projection
		Document projection = getProjectionFields(aggrOperation);

		// **Sort
		Document sort = getSortFields(aggrOperation.getSortKeys());

		// **Skip
		long skip = 0;
		if (aggrOperation.getSkipCount() != null)
			skip = aggrOperation.getSkipCount();

		// ** Limit
		long limit = aggrOperation.getRecordLimit();

		// ** Result
		AggregateIterable<Document> iterable = mongoOps
				.getCollection(collectionName)
				.aggregate(
						Arrays.asList(
								Aggregates.match((Bson) matchers),
								(Bson) projection,
								Aggregates.sort(sort != null ? (Bson) sort : new Document(MONGO_ID, SORT_ASCENDING)),
								Aggregates.skip(Math.toIntExact(skip)),
								Aggregates.limit(Math.toIntExact(limit))));
		// Rows come back with the group _id left as is, because the escape flag is false.
		return buildDataFromIterator(iterable, false);

	}

    /**
     * Serializes with a new Jackson ObjectMapper on each call. Any failure is rethrown as
     * XSBException with the original exception as cause.
     */
    public String serializetoJSONString(Object o)
    {
        try
        {
            return new ObjectMapper().writeValueAsString(o);
        }
        catch(Exception e)
        {
            throw new XSBException("",e);
        }
    }

    /**
     * Turns serialized filters, groups, operations and sorts into an XSBAggregation and runs it on
     * the collection named after dtoType, with no extension. A negative skip becomes 0 and a
     * record count below 1 becomes DEFAULT_CHUNK_SIZE, so skip -5 with count 0 returns at most the
     * first 100 groups.
     */
    public AggregationDTO runAggregation(DTOType dtoType, String filters, String groups, String ops,
            String sorts, long skipCount, long recordCount)
    {
        long skipCountv;
        long recordCountv;
        
        XSBFilterWithOp[] filterWithOps;
        
        if (skipCount < 0)
        {
            skipCountv = 0L;
        }
        else
        {
            skipCountv = skipCount;
        }
        
        if (recordCount < 1)
        {
            recordCountv = DEFAULT_CHUNK_SIZE;
        }
        else
        {
            recordCountv = recordCount;
        }

        filterWithOps = null;
        if (filters != null)
        {
            filterWithOps = XSBFilterWithOp.deSerialize(filters);
        }

        // Convert the filter into the new XSBFilterCriteria format
        List<XSBFilterCriteria> filterCriteria = new ArrayList<XSBFilterCriteria>();
        if (filterWithOps != null)
        {
            for (XSBFilterWithOp filterWithOp : filterWithOps)
            {
                // Each filter must name a valid operator and becomes its own XSBFilterCriteria
                // holding one value. An unknown operator stops the whole call with XSBException.
                if (!XSBFilterOperator.isValidOperator(filterWithOp.getOp()))
                {
                    throw new XSBException("Operator is invalid");
                }
                XSBFilterCriteria filter = new XSBFilterCriteria().add(filterWithOp.getProperty(),
                        XSBFilterOp.getFilterOp(filterWithOp.getOp()), new Object[] { filterWithOp.getValue() });
                filterCriteria.add(filter);
            }
        }
        
        List<XSBSortCriteria> sortCriteria = new ArrayList<XSBSortCriteria>();
        XSBSorter[] sorters = null;
        if (sorts != null)
        {
            sorters = XSBSorter.deSerialize(sorts);

            for (XSBSorter sorter : sorters)
            {
                String key = sorter.getKey();
                String direction = sorter.getDirection();

                XSBSortCriteria.SortOrderType orderType = XSBSortCriteria.SortOrderType.ASCENDING;

                // Any direction whose upper-case text contains DES counts as descending, so desc,
                // Descending and DES all sort descending and everything else sorts ascending.
                String upper = direction.toUpperCase();
                if (upper.contains(DESCENDING))
                {
                    orderType = XSBSortCriteria.SortOrderType.DESCENDING;
                }

                XSBSortCriteria sortItem = new XSBSortCriteria(key, orderType);
                sortCriteria.add(sortItem);
            }
        }
               
        // Convert to aggregate ops
        List<XSBAggregateOp> operation = new ArrayList<XSBAggregateOp>();
        XSBAggregateOp[] aggrOps = null;
        if (ops != null)
        {
            aggrOps = XSBAggregateOp.deSerialize(ops);
            // Copies six fields of each deserialized operation into a new XSBAggregateOp, so only
            // these fields reach getProjectionFields.
            for (XSBAggregateOp op : aggrOps)
            {
                XSBAggregateOp aggrOp = new XSBAggregateOp();
                aggrOp.setOperationType(op.getOperationType());
                aggrOp.setFieldName(op.getFieldName());
                aggrOp.setOutputFieldName(op.getOutputFieldName());
                aggrOp.setSubOperationType(op.getSubOperationType());
                aggrOp.setSubFieldName1(op.getSubFieldName1());
                aggrOp.setSubFieldName2(op.getSubFieldName2());
                operation.add(aggrOp);
            }
        }
        
        // parse input params
        XSBAggregation aggr = new XSBAggregation();
        
        //** Render groups
        List<XSBAggregateGroup> groupField = new ArrayList<XSBAggregateGroup>();
        XSBAggregateGroup[] aggrGroups = null;
        if (groups != null)
        {
            aggrGroups = XSBAggregateGroup.deSerialize(groups);
            // Only the field name and output name of each group are carried over.
            for (XSBAggregateGroup group : aggrGroups)
            {
                XSBAggregateGroup aggrGroup = new XSBAggregateGroup();
                aggrGroup.setFieldName(group.getFieldName());
                aggrGroup.setOutputFieldName(group.getOutputFieldName());
                groupField.add(aggrGroup);
            }
        }
        
        // **Sort      
        aggr.setSortKeys(sortCriteria);
        
        // ** Filter
        aggr.setFilterCriteria(filterCriteria);
        aggr.setSkipCount(skipCountv);
        aggr.setRecordLimit(recordCountv);
        aggr.setGroupFields(groupField);
        aggr.setOperations(operation);

        // getAggregationResult opens the collection by dtoType.name(), so dtoType must be
        // non-null.
        return getAggregationResult(dtoType.name(), aggr);
    }
    
    
    public FileStorageListener getListener()
    {
        return listener;
    }

    /**
     * Replaces the listener whose canWrite check runs before inserts and saves.
     */
    public void setListener(FileStorageListener listener)
    {
        this.listener = listener;
    }

	
}
