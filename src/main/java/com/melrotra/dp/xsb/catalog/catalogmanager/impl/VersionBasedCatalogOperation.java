/*
 * Persists catalog objects in MongoDB. Each object type is kept in a base collection named from
 * the catalog name and the type's simple class name. When the catalog type is VERSIONS, each type
 * also has a parallel _VERSION collection. Writes go to the version collection first through
 * inherited helpers, then upsert into the base collection keyed on the pk field, unless a
 * versioned catalog is told VERSIONONLY. Reads, counts, updates and aggregations pick their
 * collection from the filter's collection criteria, an _id lookup, or whether a latest date range
 * is requested. Deletes either drop both collections or remove matching documents; base
 * collections named with a recovery_ prefix are instead rolled back to their newest version
 * entries, and the isVersionSupported flag fixed in the constructor gates the version-side steps.
 */
package com.melrotra.dp.xsb.catalog.catalogmanager.impl;

import com.mongodb.WriteConcern;
import com.mongodb.client.FindIterable;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.MongoCursor;
import com.mongodb.client.model.IndexOptions;
import com.mongodb.client.model.ReplaceOptions;
import com.mongodb.client.model.UpdateOptions;
import com.mongodb.client.result.DeleteResult;
import com.melrotra.dp.xsb.catalog.catalogmanager.Aggregation;
import com.melrotra.dp.xsb.catalog.catalogmanager.CatalogOperations;
import com.melrotra.dp.xsb.catalog.catalogmanager.CatalogStats;
import com.melrotra.dp.xsb.catalog.catalogmanager.CollectionStats;
import com.melrotra.dp.xsb.catalog.catalogmanager.FilterCriteria;
import com.melrotra.dp.xsb.commons.XSBException;
import com.melrotra.dp.xsb.persistence.dao.XSBDAOException;
import com.melrotra.dp.xsb.persistence.dto.CatalogDTO;
import com.melrotra.dp.xsb.persistence.dto.DTOBase;
import com.melrotra.dp.xsb.persistence.dto.QueryIterator;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.collections.IteratorUtils;
import org.bson.BsonArray;
import org.bson.Document;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.data.mongodb.core.MongoOperations;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.data.mongodb.core.query.Update;

/**
 * Relies on CatalogOperationBase for criteria translation, cursor building and closing, and the
 * version-side writes; one instance serves one catalog name.
 */
public class VersionBasedCatalogOperation extends CatalogOperationBase implements CatalogOperations {
    private static final Logger logger = LoggerFactory.getLogger(VersionBasedCatalogOperation.class);
    /**
     * Same MongoOperations handed to the superclass; used here for collection lookup, the object
     * converter and collStats commands.
     */
    private MongoOperations mongoOps;
    /**
     * Catalog name; prefixes every collection this class names and is the prefix
     * getObjectTypeFromCollectionName matches against.
     */
    private String name;
    /**
     * Catalog descriptor passed to createCollection when setOptions prepares collections.
     */
    CatalogDTO cDTO;
    private static final String COLLECTION_NAME = "{0}_{1}";
    private static final String VERSION_COLLECTION_NAME = "{0}_{1}_VERSION";
    private static final String VERSION = "VERSION";
    /**
     * Field on which upsertSingleObject matches base documents; other methods use the literal "pk"
     * for the same field.
     */
    private static final String UUID = "pk";
    /**
     * True only for VERSIONS catalogs; when false, getVersionCollectionName yields null and the
     * version writes return without doing anything.
     */
    private boolean isVersionSupported;

    /**
     * Calls getCatalogType().equals on dto, so a null dto or a null catalog type throws
     * NullPointerException here.
     */
    public VersionBasedCatalogOperation(String name, CatalogDTO dto, MongoOperations mongoOps) {
        super(mongoOps);
        this.isVersionSupported = true;
        this.mongoOps = mongoOps;
        this.name = name;
        this.cDTO = dto;
        // Overwrites the true set above; only a VERSIONS catalog type enables the _VERSION
        // collections.
        this.isVersionSupported = dto.getCatalogType().equals(CatalogDTO.CatalogType.VERSIONS);
        this.setCatalogName(name);
    }

    public String getName() {
        return this.name;
    }

    /**
     * The single-argument insert and save forms use BASEANDVERSION, so a versioned catalog writes
     * both the version entry and the base document.
     */
    public void insert(DTOBase obj) {
        this.insert(obj, FilterCriteria.CollectionCriteria.BASEANDVERSION);
    }

    public void insert(DTOBase[] obj) {
        this.insert(obj, FilterCriteria.CollectionCriteria.BASEANDVERSION);
    }

    public void save(DTOBase obj) {
        this.save(obj, FilterCriteria.CollectionCriteria.BASEANDVERSION);
    }

    public void save(DTOBase[] obj) {
        this.save(obj, FilterCriteria.CollectionCriteria.BASEANDVERSION);
    }

    public void upsert(DTOBase obj, FilterCriteria filterCriteria, Map<String, Object> valueToSet) {
    }

    /**
     * Each option key is an object type name and each value must be an array whose runtime type is
     * String[], listing the fields to index; any other array type fails the cast with
     * ClassCastException. A null map does nothing.
     */
    public void setOptions(Map<String, Object> options) {
        if(options != null) {
            for(Map.Entry<String, Object> entry : options.entrySet()) {
                String colName = this.getVersionCollectionName(entry.getKey());
                if(colName != null) {
                    this.createCollection(colName, this.cDTO);
                    // Version indexes are built with base false, so pk is not unique there; the
                    // version collection can hold several entries per pk, from which
                    // updateOrRemoveBase picks the one with the highest sessionId.
                    this.createCollectionIndexes(colName, (String[])((Object[])entry.getValue()), false);
                }

                // The base collection is prepared in both catalog kinds, with pk made unique.
                this.createCollection(this.getCollectionName(entry.getKey()), this.cDTO);
                this.createCollectionIndexes(this.getCollectionName(entry.getKey()), (String[])((Object[])entry.getValue()), true);
            }
        }

    }

    /**
     * Ensures the collection exists, then builds one ascending single-field index per name.
     * Example: indexes {"pk", "status"} with base true gives a unique index on pk and a plain one
     * on status; with base false both are plain. A null array creates only the collection.
     */
    public void createCollectionIndexes(String collectionName, String[] indexes, boolean base) {
        this.createMongoCollection(collectionName);
        MongoCollection<Document> dColl = this.mongoOps.getCollection(collectionName);
        Document index;
        if(indexes != null) {
            String[] indexKey;
            int len;
            int i;
            String indexKey1;
            if(base) {
                indexKey = indexes;
                len = indexes.length;

                for(i = 0; i < len; ++i) {
                    indexKey1 = indexKey[i];
                    // Only the exact field name pk gets the unique option, and only in a base
                    // collection.
                    if(indexKey1.equals("pk")) {
                        index = new Document(indexKey1, Integer.valueOf(1));
                        dColl.createIndex(index, new IndexOptions().unique(true));
                    } else {
                        index = new Document(indexKey1, Integer.valueOf(1));
                        dColl.createIndex(index);
                    }
                }
            } else {
                indexKey = indexes;
                len = indexes.length;

                for(i = 0; i < len; ++i) {
                    indexKey1 = indexKey[i];
                    index = new Document(indexKey1, Integer.valueOf(1));
                    dColl.createIndex(index);
                }
            }
        }

    }

    private String getCollectionName(DTOBase dtoBase) {
        return this.getCollectionName(dtoBase.getClass().getSimpleName());
    }

    private String getVersionCollectionName(DTOBase dtoBase) {
        return this.getVersionCollectionName(dtoBase.getClass().getSimpleName());
    }

    /**
     * Example: catalog name cat and class Order give cat_Order.
     */
    private String getCollectionName(String className) {
        return MessageFormat.format("{0}_{1}", this.name, className);
    }

    /**
     * Example: cat and Order give cat_Order_VERSION; in an unversioned catalog this returns null,
     * which callers must handle.
     */
    private String getVersionCollectionName(Object className) {
        return !this.isVersionSupported?null:MessageFormat.format("{0}_{1}_VERSION", this.name, className);
    }

    /**
     * Inverse of getCollectionName for base collections: names outside this catalog's prefix or
     * ending in VERSION give null. The text after the last underscore is returned, so cat_Order
     * gives Order while cat_My_Type gives Type.
     */
    private String getObjectTypeFromCollectionName(String collectionName) {
        String result = null;
        if(collectionName.startsWith(this.name + "_") && !collectionName.endsWith("VERSION")) {
            int lastIndex = collectionName.lastIndexOf(95);
            result = collectionName.substring(lastIndex + 1);
        }

        return result;
    }

    /**
     * Scans every collection name in the database and keeps one object type per base collection of
     * this catalog; version collections fail the suffix test, so each type appears once.
     */
    public List<String> getUniqueObjects() {
        Set<String> collections = this.mongoOps.getCollectionNames();
        ArrayList uniqueObjs = new ArrayList();
        (collections).forEach(((collection) -> {
            String objType = this.getObjectTypeFromCollectionName(collection);
            if(objType != null) {
                uniqueObjs.add(objType);
            }

        }));
        return uniqueObjs;
    }

    public List<? extends DTOBase> query(DTOBase dtoBase, FilterCriteria filterCriteria, Map<String, Object> addtionalCriteria, int skipCount, int dataCount) {
        return null;
    }

    /**
     * Counts by the object's simple class name, the same key used to name its collections.
     */
    @Override
    public Long getTotalRecordCount(DTOBase dtoBase, FilterCriteria filterCriteria) {
        return this.getTotalRecordCount(dtoBase.getClass().getSimpleName(), filterCriteria);
    }

    public void update(DTOBase obj, FilterCriteria filterCriteria, Map<String, Object> valueToSet) {
        this.update(obj.getClass().getSimpleName(), filterCriteria, valueToSet);
    }

    /**
     * Criteria that isValidFilterCriteria rejects drop the object's base and version collections
     * entirely rather than deleting documents.
     */
    public void delete(String catalogObjectName, FilterCriteria filterCriteria) {
        if(!this.isValidFilterCriteria(filterCriteria)) {
            this.removeCollection(this.getCollectionName(catalogObjectName));
            this.removeCollection(this.getVersionCollectionName(catalogObjectName));
        } else {
            Document q = new Document();
            this.fillCriteriaForQuery(q, filterCriteria);
            // For BASEANDVERSION the version collection comes first in the list, so its matches
            // for q are deleted before the base collection is handled; the recovery path then only
            // finds version entries that did not match q.
            List<MongoCollection<Document>> dbColls = this.getDBCollectionBasedOnQueryEx(filterCriteria, catalogObjectName);

            for (MongoCollection<Document> dbColl2 : (dbColls)) {
                DeleteResult result;
                // Base collections of a versioned catalog go through updateOrRemoveBase; version
                // collections and unversioned bases are deleted directly with a journaled write
                // concern, which waits for the journal commit.
                if (this.isVersionSupported && !dbColl2.getNamespace().getCollectionName().endsWith("_VERSION")) {
                    this.updateOrRemoveBase(dbColl2, dbColls, q);

                } else {
                    result = dbColl2.withWriteConcern(WriteConcern.JOURNALED).deleteMany(q);
                    logger.info(String.format("%d removed from %s", result.getDeletedCount(), dbColl2.getNamespace().getCollectionName()));
                }
            }
        }

    }

    // For "recovery_" base collections, matching documents are restored from their latest _VERSION entry;
    // documents without a version entry are removed.
    private void updateOrRemoveBase(MongoCollection<Document> baseColl, List<MongoCollection<Document>> dbColls, Document q) {
        // countBase is the number of base matches; it later lets the restore loop stop once every
        // matched pk has been seen.
        long countBase = baseColl.countDocuments(q);
        if (countBase == 0L) {
            return;
        }
        // Only collections whose names start with recovery_ are restored; any other base
        // collection just loses its matches.
        if (!baseColl.getNamespace().getCollectionName().startsWith("recovery_")) {
            DeleteResult result = baseColl.withWriteConcern(WriteConcern.JOURNALED).deleteMany(q);
            logger.info(String.format("%d removed from base %s", result.getDeletedCount(), baseColl.getNamespace().getCollectionName()));
            return;
        }

        MongoCursor<Document> cursor = null;
        Map<Object, Map<String, Object>> parsedData = new HashMap<>();
        try {
            // Only pk is projected, since the matched pks are all the restore needs.
            cursor = baseColl.find(q).projection(new Document("pk", Integer.valueOf(1))).cursor();
            parsedData = this.buildDataFromIterator(cursor, new String[]{"pk"});
        } catch (Exception e) {
            logger.info("", e);
            return;
        } finally {
            this.closeCursor(cursor);
        }

        List<String> pksBase = new ArrayList();
        for (Map.Entry<Object, Map<String, Object>> entry : parsedData.entrySet()) {
            if (entry.getValue().get("pk") != null) {
                // pk values are cast to String, so a base pk of another type ends in
                // ClassCastException.
                pksBase.add((String) entry.getValue().get("pk"));
            }
        }

        MongoCollection<Document> versionColl = null;

        // Looks for the collection named after this base plus _VERSION among the collections
        // delete chose; it is only there for BASEANDVERSION criteria, so other criteria fall
        // through to the plain delete below.
        for (MongoCollection<Document> specificColl : dbColls) {
            if (specificColl.getNamespace().getCollectionName().endsWith("_VERSION")) {
                if (specificColl.getNamespace().getCollectionName().equals(baseColl.getNamespace().getCollectionName() + "_VERSION")) {
                    versionColl = specificColl;
                    break;
                }
            }
        }
        if (versionColl == null) {
            DeleteResult result = baseColl.withWriteConcern(WriteConcern.JOURNALED).deleteMany(q);
            logger.info(String.format("no _VERSION collection found. %d removed from %s", result.getDeletedCount(), baseColl.getNamespace().getCollectionName()));
            return;
        }
        long startTime = System.currentTimeMillis();
        int countUpdated = 0;
        int countRemoved = 0;
        int countFoundInVersion = 0;
        // Version entries are looked up by the matched pks, not by q.
        FilterCriteria fc = new FilterCriteria().add("pk", FilterCriteria.FilterOp.IN, pksBase.toArray());
        Document qPks = new Document();
        this.fillCriteriaForQuery(qPks, fc);
        long countVersion = versionColl.countDocuments(qPks);
        // No version entry for any matched pk means there is nothing to restore, so the matches
        // are deleted.
        if (countVersion == 0L) {
            DeleteResult result = baseColl.withWriteConcern(WriteConcern.JOURNALED).deleteMany(q);
            logger.info(String.format("no matching document in _VERSION. %d removed from %s", result.getDeletedCount(), baseColl.getNamespace().getCollectionName()));
            return;
        }

        try {
            Document doc;
            // _id is excluded so the replacement keeps the base document's own _id, and sorting by
            // sessionId descending makes the first entry seen for each pk its newest. Example: pk
            // A with entries at sessionId 5 and 3 is replaced with the 5 entry; the 3 entry is
            // skipped because A has already left pksBase.
            cursor = versionColl.find(qPks).projection(new Document("_id", Integer.valueOf(0)))
                    .sort(new Document("sessionId", Integer.valueOf(-1)))
                    .cursor();
            while (cursor.hasNext()) {
                Document aMatch = cursor.next();
                if (aMatch.get("pk") == null) {
                    continue;
                }
                String pk = (String) aMatch.get("pk");
                if (pksBase.contains(pk)) {
                    doc = new Document();
                    this.mongoOps.getConverter().write(aMatch, doc);
                    // With upsert false, only an existing base document with this pk is replaced;
                    // no new one is created.
                    baseColl.replaceOne(new Document("pk", pk), doc, new ReplaceOptions().upsert(false));
                    ++countUpdated;
                    pksBase.remove(pk);
                    ++countFoundInVersion;
                    // Example: countBase 2 with both pks found stops the scan without reading the
                    // older entries.
                    if (countFoundInVersion == countBase) {
                        break;
                    }
                }
            }

        } catch (Exception e) {
            logger.info("", e);
            throw new XSBDAOException(e.toString(), e);
        } finally {
            this.closeCursor(cursor);
        }
        // Matched pks that had no version entry are deleted by pk.
        if (pksBase.size() > 0) {
            FilterCriteria fcRemaining = new FilterCriteria().add("pk", FilterCriteria.FilterOp.IN, pksBase.toArray());
            Document qPksRemaining = new Document();
            this.fillCriteriaForQuery(qPksRemaining, fcRemaining);
            DeleteResult result = baseColl.withWriteConcern(WriteConcern.JOURNALED).deleteMany(qPksRemaining);
            countRemoved = (int) (countRemoved + result.getDeletedCount());
        }
        logger.info(String.format("%d updated, %d removed from %s", countUpdated, countRemoved, baseColl.getNamespace().getCollectionName()));
        logger.info(String.format("elapsed time for updating %s with latest _VERSION: %d (msec)", baseColl.getNamespace().getCollectionName(), (System.currentTimeMillis() - startTime)));
    }

    public void delete(DTOBase obj, FilterCriteria filterCriteria) {
        this.delete(obj.getClass().getSimpleName(), filterCriteria);
    }

    /**
     * The raw JSON goes to the version collection first, then each object is upserted into the
     * base by its pk. Text starting with neither [ nor {, such as text with leading whitespace,
     * leaves the base collection untouched.
     */
    public void insert(String catalogObjectName, String jsonObject) {
        this.insertToVersions(catalogObjectName, jsonObject);
        String collName = this.getCollectionName(catalogObjectName);
        if(jsonObject.startsWith("[")) {
            List listObjs = BsonArray.parse(jsonObject).stream().map(CatalogOperationBase::bsonToDocument).collect(Collectors.toList());
            Iterator iterator = listObjs.iterator();

            while(iterator.hasNext()) {
                Document document = (Document)iterator.next();

                Document basicObj = document;

                basicObj.remove("_id");
                // getString throws ClassCastException when pk is not a string; a missing pk gives
                // a null key, which matches base documents that lack pk.
                this.upsertSingleDocument(basicObj.getString("pk"), collName, document);
            }
        } else if(jsonObject.startsWith("{")) {
            Document document1 = Document.parse(jsonObject);
            this.upsertSingleDocument(document1.getString("pk"), collName, document1);
        }

    }

    /**
     * Needs a non-empty valueToSet and criteria that isValidFilterCriteria accepts, else
     * XSBException. Each entry becomes a $set, so {status: X} yields {$set: {status: X}}, applied
     * with updateMany to the one collection getDBCollectionBasedOnQuery picks.
     */
    public void update(String catalogObjectName, FilterCriteria filterCriteria, Map<String, Object> valueToSet) {
        if(valueToSet != null && !valueToSet.isEmpty()) {
            if(!this.isValidFilterCriteria(filterCriteria)) {
                throw new XSBException("Invalid filter criteria.");
            } else {
                Document q = new Document();
                this.fillCriteriaForQuery(q, filterCriteria);
                MongoCollection<Document> dbColl = this.getDBCollectionBasedOnQuery(filterCriteria, catalogObjectName);
                Update update = new Update();

                for (Map.Entry<String, Object> stringObjectEntry : valueToSet.entrySet()) {
                    update.set((String) ((Map.Entry) stringObjectEntry).getKey(), ((Map.Entry) stringObjectEntry).getValue());
                }

                // getModifiedCount leaves out matches that already held the new values, so
                // updateStatus receives the number actually changed.
                long countAffected = dbColl.updateMany(q, update.getUpdateObject()).getModifiedCount();
                this.updateStatus(catalogObjectName, countAffected, null, null);
            }
        } else {
            throw new XSBException("Invalid input for update.");
        }
    }

    /**
     * The collection is chosen before the validity check; invalid criteria count every document in
     * it.
     */
    @Override
    public Long getTotalRecordCount(String catalogObjectName, FilterCriteria filterCriteria) {
        MongoCollection<Document> dbColl = this.getDBCollectionBasedOnQuery(filterCriteria, catalogObjectName);
        if(!this.isValidFilterCriteria(filterCriteria)) {
            return Long.valueOf(dbColl.countDocuments());
        } else {
            Document q = new Document();
            this.fillCriteriaForQuery(q, filterCriteria);
            return Long.valueOf(dbColl.countDocuments(q));
        }
    }

    /**
     * Builds the pipeline in a fixed order: $match, projection, $sort, skip, limit, so later
     * stages see only filtered, sorted documents and the limit counts from after the skipped ones.
     * Projection, skip and limit helpers return whole stages that are added as they are, while
     * sort fields are wrapped in $sort here.
     */
    public String getAggregationResult(String catalogObjectName, Aggregation aggrOperation) {
        Document matchObject = null;
        List inputParams = new ArrayList();
        FilterCriteria filterCriteria = aggrOperation.getFilterCriteria();
        if(this.isValidFilterCriteria(filterCriteria)) {
            Document q = new Document();
            this.fillCriteriaForQuery(q, filterCriteria);
            matchObject = new Document("$match", q);
            inputParams.add(matchObject);
        }

        Document projectionObj = getProjectionFields(aggrOperation);
        if(projectionObj != null) {
            inputParams.add(projectionObj);
        }

        // The filter's criteria also select the collection, as in the other reads.
        MongoCollection<Document> dbCol = this.getDBCollectionBasedOnQuery(filterCriteria, catalogObjectName);
        Document sortObj = getSortFields(aggrOperation.getSortKeys());
        if(sortObj != null) {
            inputParams.add(new Document("$sort", sortObj));
        }

        Document skipObj = getSkipFields(aggrOperation);
        if(skipObj != null) {
            inputParams.add(skipObj);
        }

        Document limitObj = getLimitFields(aggrOperation);
        if(limitObj != null) {
            inputParams.add(limitObj);
        }

        return getAggregationResult(dbCol, inputParams);
    }

    @Override
    public List<? extends DTOBase> query(DTOBase dtoBase, FilterCriteria filterCriteria, int skipCount, int dataCount) {
        return this.query(dtoBase, filterCriteria, new FilterCriteria(), skipCount, dataCount);
    }

    /**
     * All rows are mapped into DTOs of dtoBase's class before the finally block closes the cursor,
     * which also runs when mapping throws.
     */
    public List<? extends DTOBase> query(DTOBase dtoBase, FilterCriteria filterCriteria, FilterCriteria fields, int skipCount, int dataCount) {
        MongoCursor<Document> cursor = null;

        List result;
        try {
            cursor = this.getDBCursorMatchingCriteria(dtoBase.getClass().getSimpleName(), filterCriteria, fields, skipCount, dataCount).cursor();
            result = this.buildDataFromIterator(dtoBase.getClass(), cursor);
            return result;
        } finally {
            this.closeCursor(cursor);
        }

    }

    @Override
    public String query(String catalogObjectName, FilterCriteria filterCriteria, int skipCount, int dataCount) {
        MongoCursor<Document> cursor = null;

        String result;
        try {
            // No field projection; the result is built as a string by buildDataFromIterator.
            cursor = this.getDBCursorMatchingCriteria(catalogObjectName, filterCriteria, (FilterCriteria)null, skipCount, dataCount).cursor();
            result = this.buildDataFromIterator(cursor, true);
            return result;
        } finally {
            this.closeCursor(cursor);
        }

    }

    /**
     * Variant used by delete. Explicit collection criteria give one collection or, for
     * BASEANDVERSION, the version then the base collection. Without them one collection is chosen:
     * for an _id filter, the base if it holds that _id, else the version; otherwise the version
     * unless a latest date range is requested. Unversioned catalogs get the base only.
     * filterCriteria is dereferenced when versioned, so it must be non-null.
     */
    private List<MongoCollection<Document>> getDBCollectionBasedOnQueryEx(FilterCriteria filterCriteria, String objName) {
        List<MongoCollection<Document>> result = new ArrayList();
        String collNameToQuery;
        if(this.isVersionSupported) {
            FilterCriteria.CollectionCriteria collCriteria = filterCriteria.getCollectionCriteria();
            if(collCriteria != null) {
                switch (collCriteria) {
                    case BASEONLY:
                        result.add(mongoOps.getCollection(getCollectionName(objName)));
                        break;
                    case VERSIONONLY:
                        result.add(mongoOps.getCollection(getVersionCollectionName(objName)));
                        break;
                    case BASEANDVERSION:
                        result.add(mongoOps.getCollection(getVersionCollectionName(objName)));
                        result.add(mongoOps.getCollection(getCollectionName(objName)));
                        break;
                }
                return result;

            } else if(this.isIDRequested(filterCriteria)) {
                // Only the first value of the first _id filter is checked against the base
                // collection.
                collNameToQuery = this.isObjectWithMongodIDPresent(filterCriteria.getFilterOpValues("_id").get(0).getValues().get(0), this.getCollectionName(objName))?this.getCollectionName(objName):this.getVersionCollectionName(objName);
            } else if(!this.isLatestDateRangeRequested(filterCriteria)) {
                collNameToQuery = this.getVersionCollectionName(objName);
            } else {
                collNameToQuery = this.getCollectionName(objName);
            }
        } else {
            collNameToQuery = this.getCollectionName(objName);
        }
        result.add(mongoOps.getCollection(collNameToQuery));
        return result;
    }
    /**
     * Single-collection form used by reads, counts, updates and aggregations. BASEANDVERSION
     * matches neither of the first two checks and so falls through to the _id and date-range
     * rules; for example, BASEANDVERSION without an _id filter or latest date range reads the
     * version collection.
     */
    private MongoCollection<Document> getDBCollectionBasedOnQuery(FilterCriteria filterCriteria, String objName) {
        String collNameToQuery;
        if(this.isVersionSupported) {
            if(this.isBaseOnlyCollectionCriteria(filterCriteria)) {
                collNameToQuery = this.getCollectionName(objName);
            } else if(this.isVersionOnlyCollectionCriteria(filterCriteria)) {
                collNameToQuery = this.getVersionCollectionName(objName);
            } else if(this.isIDRequested(filterCriteria)) {
                collNameToQuery = this.isObjectWithMongodIDPresent(filterCriteria.getFilterOpValues("_id").get(0).getValues().get(0), this.getCollectionName(objName))?this.getCollectionName(objName):this.getVersionCollectionName(objName);
            } else if(!this.isLatestDateRangeRequested(filterCriteria)) {
                collNameToQuery = this.getVersionCollectionName(objName);
            } else {
                collNameToQuery = this.getCollectionName(objName);
            }
        } else {
            collNameToQuery = this.getCollectionName(objName);
        }

        return this.mongoOps.getCollection(collNameToQuery);
    }



    /**
     * Null-safe: a null filter or null collection criteria gives false.
     */
    private static boolean isBaseOnlyCollectionCriteria(FilterCriteria filterCriteria) {
        return (filterCriteria != null) &&(filterCriteria.getCollectionCriteria() != null) && filterCriteria.getCollectionCriteria().equals(FilterCriteria.CollectionCriteria.BASEONLY);
    }

    private static boolean isVersionOnlyCollectionCriteria(FilterCriteria filterCriteria) {
        return (filterCriteria != null) && (filterCriteria.getCollectionCriteria() != null) && filterCriteria.getCollectionCriteria().equals(FilterCriteria.CollectionCriteria.VERSIONONLY);
    }

    /**
     * An empty q matches every document and an empty projection returns all fields.
     * filterCriteria.getSortKeys() is called unconditionally, so filterCriteria must be non-null.
     * A dataCount of 0 sets no limit in MongoDB, so the query-iterator methods, which pass 0 and
     * 0, get every match.
     */
    private FindIterable<Document> getDBCursorMatchingCriteria(String catalogObjectName, FilterCriteria filterCriteria, FilterCriteria fields, int skipCount, int dataCount) {
        Document q = new Document();
        Document f = new Document();
        if(this.isValidFilterCriteria(filterCriteria)) {
            this.fillCriteriaForQuery(q, filterCriteria);
        }

        if(this.isValidFilterCriteria(fields)) {
            this.fillCriteriaForQuery(f, fields);
        }

        MongoCollection<Document> dbColl = this.getDBCollectionBasedOnQuery(filterCriteria, catalogObjectName);
        Document sortObj = getSortFields(filterCriteria.getSortKeys());
        FindIterable cursor = dbColl.find(q).projection(f);
        if (sortObj != null) {
            cursor = cursor.sort(sortObj);
        }

        // Skip and limit run after the sort on the server, so pages follow the sort order.
        cursor = cursor.skip(skipCount).limit(dataCount);
        return cursor;
    }

    /**
     * Sums record counts and sizes across this catalog's object types and keeps the newest
     * last-updated time, reporting 0 as null. Example: types with counts 10 and 5 and times 100
     * and 200 give a total of 15 and a last update of 200.
     */
    @Override
    public CatalogStats getCatalogStats() {
        List<String> uniqueObjs = this.getUniqueObjects();
        CatalogStats catalogStats = new CatalogStats();
        catalogStats.setName(this.name);
        List<CollectionStats> collectionStats = new ArrayList();
        (uniqueObjs).forEach((coll) -> {
            CollectionStats colStats = this.getCollectionStats(coll);
            if(colStats != null) {
                collectionStats.add(colStats);
            }

        });
        Long totalCnt = Long.valueOf(0L);
        Long totalDataSize = Long.valueOf(0L);
        Long lastUpdatedTime = Long.valueOf(0L);
        CollectionStats col;
        // totalDataSize is added in the loop's update clause, so it runs after each body;
        // getTotalRecordCnt and getTotalDataSize must be non-null.
        for(Iterator iterator = collectionStats.iterator(); iterator.hasNext(); totalDataSize = Long.valueOf(totalDataSize.longValue() + col.getTotalDataSize().longValue())) {
            col = (CollectionStats)iterator.next();
            totalCnt = Long.valueOf(totalCnt.longValue() + col.getTotalRecordCnt().longValue());
            if(col.getLastUpdatedTime() != null) {
                lastUpdatedTime = col.getLastUpdatedTime().longValue() > lastUpdatedTime.longValue()?col.getLastUpdatedTime():lastUpdatedTime;
            }
        }

        catalogStats.setLastUpdatedTime(lastUpdatedTime.longValue() == 0L?null:lastUpdatedTime);
        catalogStats.setTotalDataSize(totalDataSize);
        catalogStats.setTotalRecordCnt(totalCnt);
        catalogStats.setCollectionCount(Long.valueOf((long)collectionStats.size()));
        catalogStats.setCollectionStats(collectionStats);
        return catalogStats;
    }

    /**
     * Hands the iterator an open cursor with skip 0 and no limit, plus this object; the cursor is
     * not closed here.
     */
    public QueryIterator query(DTOBase dtoBase, FilterCriteria filterCriteria) {
        QueryIteratorVersionBased qryIterator = new QueryIteratorVersionBased(filterCriteria, (String)null, dtoBase, this);
        qryIterator.setDbCursor(this.getDBCursorMatchingCriteria(dtoBase.getClass().getSimpleName(), filterCriteria, (FilterCriteria)null, 0, 0).cursor());
        return qryIterator;
    }

    public QueryIterator query(String catalogObjectName, FilterCriteria filterCriteria) {
        QueryIteratorVersionBased qryIterator = new QueryIteratorVersionBased(filterCriteria, catalogObjectName, (DTOBase)null, this);
        qryIterator.setDbCursor(this.getDBCursorMatchingCriteria(catalogObjectName, filterCriteria, (FilterCriteria)null, 0, 0).cursor());
        return qryIterator;
    }

    /**
     * Adds version and base collStats. Example: a version count of 7 with storage 4096 and a base
     * count of 3 with storage 1024 give versionRecordCnt 7, 10 records in total and a total size
     * of 5120. Unversioned catalogs report only base figures and set no last-updated time.
     */
    private CollectionStats getCollectionStats(String collectionName) {
        CollectionStats colStats = new CollectionStats();
        colStats.setName(collectionName);
        String collName = this.getVersionCollectionName(collectionName);
        Long dataCnt = Long.valueOf(0L);
        Long dataSize = Long.valueOf(0L);
        if(collName != null) {
            MongoCollection<Document> dbColl = this.mongoOps.getCollection(collName);
            Document cmdResult = this.mongoOps.executeCommand(new Document("collStats", dbColl.getNamespace().getCollectionName()));
            // A null command result drops this type from getCatalogStats.
            if(null == cmdResult) {
                return null;
            }
            Integer statsCount = cmdResult.getInteger("count");
            dataCnt = statsCount == null?Long.valueOf(0L):Long.valueOf((long)statsCount.intValue());
            colStats.setVersionRecordCnt(dataCnt);
            Integer statsStorage = cmdResult.getInteger("storageSize");
            dataSize = statsStorage == null?Long.valueOf(0L):Long.valueOf((long)statsStorage.intValue());
            colStats.setLastUpdatedTime(this.getLastUpdatedTime(dbColl));
        }

        // Repeats the value set above; in an unversioned catalog it records 0.
        colStats.setVersionRecordCnt(dataCnt);
        MongoCollection<Document> dbColl1 = this.mongoOps.getCollection(this.getCollectionName(collectionName));
        Document cmdResult1 = this.mongoOps.executeCommand(new Document("collStats", dbColl1.getNamespace().getCollectionName()));
        Long dataSize2 = Long.valueOf(dataSize.longValue() + (long)(cmdResult1.getInteger("storageSize")).intValue());
        colStats.setTotalDataSize(dataSize2);
        Long dataCntFinal = Long.valueOf(dataCnt.longValue() + (long)(cmdResult1.getInteger("count")).intValue());
        colStats.setTotalRecordCnt(dataCntFinal);
        return colStats;
    }

    public void setInstanceID(String uniqueID, Long sessionID, Boolean version) {
    }

    public void setOptions(Map<String, Object> options, Boolean background) {
        this.setOptions(options);
    }

    /**
     * A null collectionCritieria returns an empty list without querying. Valid criteria restrict
     * the distinct values; otherwise values over the whole collection are returned, fully read
     * into a list.
     */
    public <T> List<T> getDistinctRecords(String catalogObjectName, String fieldName, FilterCriteria.CollectionCriteria collectionCritieria, FilterCriteria filterCriteria, Class<T> type) {
        if(collectionCritieria != null) {
            // The base collection is read for BASEONLY, and when the criteria are not VERSIONONLY
            // and a latest date range is requested. Every other case reads _VERSION, which yields
            // an empty list in unversioned catalogs.
            String colName = collectionCritieria == FilterCriteria.CollectionCriteria.BASEONLY || collectionCritieria != FilterCriteria.CollectionCriteria.VERSIONONLY && this.isLatestDateRangeRequested(filterCriteria)?this.getCollectionName(catalogObjectName):this.getVersionCollectionName(catalogObjectName);
            if(colName == null) {
                return Collections.EMPTY_LIST;
            } else {
                MongoCollection<Document> dColl = this.mongoOps.getCollection(colName);
                if(this.isValidFilterCriteria(filterCriteria)) {
                    Document q = new Document();
                    this.fillCriteriaForQuery(q, filterCriteria);
                    return IteratorUtils.toList(dColl.distinct(fieldName, q, type).iterator());
                } else {
                    return IteratorUtils.toList(dColl.distinct(fieldName, type).iterator());
                }
            }
        } else {
            return Collections.EMPTY_LIST;
        }
    }



    /**
     * Strips _id so the upsert cannot try to change it, matches on pk and creates the document
     * when none matches; any failure is rethrown as XSBDAOException.
     */
    private void upsertSingleDocument(String primaryKeyValue, String collectionName, Document inputObj) {
        try {
            Query qry = new Query();
            qry.addCriteria(Criteria.where("pk").is(primaryKeyValue));
            inputObj.remove("_id");
            this.mongoOps.upsert(qry, Update.fromDocument(inputObj), collectionName);
        } catch (Exception e) {
            XSBDAOException x = new XSBDAOException(e.toString(), e);
            throw x;
        }
    }

    /**
     * Converts the object to a Document with the Spring converter, drops _id and replaces the
     * whole base document with that pk, inserting one when none exists; fields missing from the
     * object are therefore removed from the stored document.
     */
    private void upsertSingleObject(String primaryKeyValue, String collectionName, Object inputObj) {
        try {
            Document in = new Document();
            this.mongoOps.getConverter().write(inputObj, in);
            in.remove("_id");
            Document qryDocument = new Document(UUID, primaryKeyValue);
            MongoCollection<Document> dbColl = this.mongoOps.getCollection(collectionName);
            dbColl.replaceOne(qryDocument, in, new ReplaceOptions().upsert(true));
        } catch (Exception e) {
            XSBDAOException x = new XSBDAOException(e.toString(), e);
            throw x;
        }
    }

    /**
     * Keyset paging: the caller's criteria are cloned so the added conditions do not leak back,
     * _id greater than seedKey is added when a seed is given, and _id sorting is added before
     * querying with skip 0. A null seedKey starts from the first document.
     */
    public List<? extends DTOBase> query(DTOBase dtoBase, FilterCriteria filterCriteria, int dataCount, String seedKey) {
        FilterCriteria criteriaForQuery = null;
        if(filterCriteria != null) {
            criteriaForQuery = FilterCriteria.getClone(filterCriteria);
        } else {
            criteriaForQuery = new FilterCriteria();
        }

        if(seedKey != null) {
            criteriaForQuery.add("_id", FilterCriteria.FilterOp.getFilterOp(">"), new Object[]{seedKey});
        }

        this.addMongoIDSorting(criteriaForQuery);
        return this.query(dtoBase, criteriaForQuery, 0, dataCount);
    }

    /**
     * No-op in unversioned catalogs; otherwise the whole object is written to its type's version
     * collection.
     */
    private void insertToVersions(DTOBase obj) {
        if(!this.isVersionSupported) {
            return;
        }
        String collName = this.getVersionCollectionName(obj);
        this.insertToDB(obj, collName);

    }

    /**
     * The collection is named from the first element's class, so all elements land in that type's
     * version collection; an empty array throws ArrayIndexOutOfBoundsException.
     */
    private void insertToVersions(DTOBase[] obj) {
        if(!this.isVersionSupported) {
            return;
        }
        String collName = this.getVersionCollectionName(obj[0].getClass().getSimpleName());
        this.insertToDB(obj, collName);

    }

    /**
     * Passes the raw JSON text on unchanged.
     */
    private void insertToVersions(String catalogObjectName, String jsonObject) {
        if(!this.isVersionSupported) {
            return;
        }
        String collName = this.getVersionCollectionName(catalogObjectName);
        this.insertToDB(jsonObject, collName);

    }

    /**
     * The version entry is written before setUUID(null) clears the caller's UUID, and then the
     * base document is written. Outcomes: versioned with VERSIONONLY writes only the version
     * entry; versioned otherwise writes both; unversioned writes only the base, even for
     * VERSIONONLY.
     */
    public void insert(DTOBase obj, FilterCriteria.CollectionCriteria collectionCritieria) {
        throwExceptionIfInValid(obj == null, "");
        this.insertToVersions(obj);
        if(!(this.isVersionSupported && FilterCriteria.CollectionCriteria.VERSIONONLY.equals(collectionCritieria))) {
            obj.setUUID(null);
            this.upsertSingleObject(obj.getPrimaryKey(), this.getCollectionName(obj), obj);

       }
    }

    /**
     * No null check here; every element has its UUID cleared and is upserted one by one into the
     * collection named from the first element's class.
     */
    public void insert(DTOBase[] obj, FilterCriteria.CollectionCriteria collectionCritieria) {
        this.insertToVersions(obj);
        if(!(this.isVersionSupported && FilterCriteria.CollectionCriteria.VERSIONONLY.equals(collectionCritieria))) {
            String collName = this.getCollectionName(obj[0].getClass().getSimpleName());
            DTOBase[] objs = obj;
            int len = obj.length;

            for(int i = 0; i < len; ++i) {
                DTOBase baseObj = objs[i];
                baseObj.setUUID(null);
                this.upsertSingleObject(baseObj.getPrimaryKey(), collName, baseObj);

            }

        }
    }

    /**
     * Same collection choice as insert, but the version side goes through the inherited save; the
     * condition below is the insert condition rewritten by De Morgan's law.
     */
    public void save(DTOBase obj, FilterCriteria.CollectionCriteria collectionCritieria) {
        throwExceptionIfInValid(obj == null, "");
        this.saveToVersions(obj);
        if(!this.isVersionSupported || !FilterCriteria.CollectionCriteria.VERSIONONLY.equals(collectionCritieria)) {
            obj.setUUID(null);
            this.upsertSingleObject(obj.getPrimaryKey(), this.getCollectionName(obj), obj);

        }
    }

    /**
     * No-op in unversioned catalogs; otherwise delegates to the inherited save(obj, collName) with
     * the version collection name.
     */
    private void saveToVersions(DTOBase obj) {
        if(!this.isVersionSupported) {
            return;
        }
        String collName = this.getVersionCollectionName(obj);
        this.save(obj, collName);
    }

    /**
     * An empty array fails at obj[0] while naming a collection.
     */
    public void save(DTOBase[] obj, FilterCriteria.CollectionCriteria collectionCritieria) {
        this.saveToVersions(obj);
        if(!this.isVersionSupported || !FilterCriteria.CollectionCriteria.VERSIONONLY.equals(collectionCritieria)) {
            String collName = this.getCollectionName(obj[0].getClass().getSimpleName());
            DTOBase[] objs = obj;
            int len = obj.length;

            for(int i = 0; i < len; ++i) {
                DTOBase baseObj = objs[i];
                baseObj.setUUID(null);
                this.upsertSingleObject(baseObj.getPrimaryKey(), collName, baseObj);
            }

        }
    }

    /**
     * Names the version collection from the first element's class for all elements.
     */
    private void saveToVersions(DTOBase[] obj) {
        if(!this.isVersionSupported) {
            return;
        }
        String collName = this.getVersionCollectionName(obj[0].getClass().getSimpleName());
        this.save(obj, collName);

    }
}
