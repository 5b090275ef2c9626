/*
 * Stores storage profiles in the MongoDB collection named after myDTO, using the generic document
 * operations of DBEntityDAOImpl for reads, deletes and updates. Creation first rejects a profile
 * whose name and type already exist. It then stamps an id on every sub-policy map under the spec's
 * subpolicy list before inserting. Updates keep existing sub-policy ids as strings and number only
 * those that lack one. Searches take a StorageProfileSearchCriteria: nativeQueryBuilder turns it
 * into a filter document, nativeSortBuilder into a sort document, and executeNativeQuery pages the
 * matches and reads each one again by its _id.
 */
package com.melrotra.dp.xsb.persistence.mongodb.impl;

import com.mongodb.client.MongoCollection;
import com.mongodb.client.MongoCursor;
import com.melrotra.dp.xsb.commons.XSBFilters;
import com.melrotra.dp.xsb.persistence.dao.StorageProfileDAO;
import com.melrotra.dp.xsb.persistence.dao.XSBDAOException;
import com.melrotra.dp.xsb.persistence.dao.XSBRecordAlreadyExistException;
import com.melrotra.dp.xsb.persistence.dto.DTOType;
import com.melrotra.dp.xsb.persistence.dto.SiteDTO;
import com.melrotra.dp.xsb.persistence.dto.SortCriteria;
import com.melrotra.dp.xsb.persistence.dto.StorageProfileDTO;
import com.melrotra.dp.xsb.persistence.dto.StorageProfileSearchCriteria;
import com.melrotra.dp.xsb.persistence.mongodb.messages.LogMessages;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.bson.Document;
import org.bson.conversions.Bson;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.stereotype.Repository;

@Repository
public class StorageProfileDAOImpl extends DBEntityDAOImpl<StorageProfileDTO> implements StorageProfileDAO {

    /**
     * Key under which each sub-policy map holds its generated id.
     */
    private static final String ID = "id";
    private static final String POLICY_TYPE = "type";
    private static final String POLICY_NAME = "name";
    private static final Logger logger = LoggerFactory.getLogger(StorageProfileDAOImpl.class);

    /**
     * Every query here passes myDTO.name() as the collection name, so this value selects the
     * collection the class works on.
     */
    public StorageProfileDAOImpl() {
        myDTO = DTOType.STORAGEPROFILE;
    }

    public List<String> getColumnNames() {
        return getColumnNames(myDTO.name());
    }

    /**
     * Ids come from getNextIdX with the SUBPOLICY key and are returned as strings, the form
     * addSubPolicyId stores.
     */
    public String getNextSubPolicyId() {
        return getNextIdX("SUBPOLICY").toString();
    }

    @Override
    public Long create(StorageProfileDTO domainObj) {
        // A profile counts as a duplicate when a document in the same collection has both the same
        // name and the same type; the match is mapped onto SiteDTO only to test it for null.
        Query q = Query.query(Criteria.where("name").is(domainObj.getName()).and("type")
                .is(domainObj.getType()));
        SiteDTO site = null;
        try {
            site = mongoOps.findOne(q, SiteDTO.class, myDTO.name());
        } catch (Exception e) {
            // Lookup failures are wrapped in XSBDAOException tagged with this DTO type, as
            // executeNativeQuery also does.
            XSBDAOException x = new XSBDAOException(e.toString(), e);
            x.setType(myDTO);
            throw x;
        }

        if (site != null) {
            throw new XSBRecordAlreadyExistException(messageResource
                    .getMessage(LogMessages.MONGO_DOCUMENT_ALREADY_EXIST.name(), new Object[] { domainObj.getName(), domainObj.getType() }, locale), DTOType.SITE);
        }
        // With update false every sub-policy gets a fresh id, overwriting any id the caller
        // supplied.
        addSubPolicyId(domainObj, false);
        return createWithLongId(domainObj);
    }

    /**
     * Rewrites every listed profile through update, so each sub-policy without an id gets one and
     * non-string ids are stored as strings.
     */
    public void addIdForSubPolicies() {
        List<StorageProfileDTO> xList = listAllDocuments();
        for (StorageProfileDTO item : xList) {
            update(item);
        }
    }

    /**
     * When update is true an existing id is kept, and a non-string one such as the number 7 is
     * replaced by the string "7". A missing id, or any id when update is false, is replaced by the
     * next sub-policy id. A null spec or a missing subpolicy list leaves the object unchanged. The
     * maps are changed in place, so the caller's DTO carries the ids afterwards.
     */
    private void addSubPolicyId(StorageProfileDTO item, boolean update) {
        Map<String, Object> spec = item.getSpec();
        if (spec != null) {
            @SuppressWarnings("unchecked")
            List<Map<String, Object>> subPolicies = (List<Map<String, Object>>) spec.get("subpolicy");
            if (subPolicies != null) {
                for (Map<String, Object> subPolicy : subPolicies) {
                    String id = null;
                    if (update) {
                        Object idObj = subPolicy.get(ID);
                        if (idObj != null) {
                            if (idObj instanceof String) {
                                id = (String) idObj;
                            } else {
                                id = idObj.toString();
                                subPolicy.put(ID, id);
                            }
                        }
                    }
                    if (id == null) {
                        id = getNextSubPolicyId();
                        subPolicy.put(ID, id);
                    }
                }
            }
        }
    }

    @Override
    public void update(StorageProfileDTO domainObj) {
        // Ids are assigned before the write so the stored document already holds them.
        addSubPolicyId(domainObj, true);
        updateExistingDocument(domainObj);
    }

    @Override
    public StorageProfileDTO read(Long id) {
        return readByDocumentId(id, "entityId");
    }

    @Override
    public StorageProfileDTO readByName(String name) {
        return readByDocumentName(name);
    }

    @Override
    public void delete(Long id) {
        deleteByDocumentId(id, "entityId");
    }

    public void deleteByName(String name) {
        deleteByDocumentName(name);
    }

    public List<StorageProfileDTO> listAll() {
        return listAllDocuments();
    }

    public List<StorageProfileDTO> listAll(XSBFilters filters) {
        // A null filter falls back to the unfiltered listing.
        if (filters == null) {
            return listAll();
        }
        return listAllDocuments(filters);
    }

    public List<StorageProfileDTO> listAll(StorageProfileSearchCriteria sC) {
        Document q = nativeQueryBuilder(sC);
        Document s = nativeSortBuilder(sC);
        // Start index and request count pass through unchanged; executeNativeQuery treats a
        // negative start as zero and a count below one as no limit.
        return executeNativeQuery(q, s, sC.getStartIndex(), sC.getRequestCount());
    }

    private Document nativeQueryBuilder(StorageProfileSearchCriteria sC) {
        Document q = new Document();
        // Each helper adds its own top-level keys to q, and every key in one filter document must
        // match together.
        addCriteriaForLogicalDeletedFlag(sC, q);
        addCriteriaForUniqueId(sC, q);
        addCriteriaForOthers(sC, q);
        return q;
    }

    private void addCriteriaForLogicalDeletedFlag(StorageProfileSearchCriteria sC, Document q) {
        boolean includeLogicalDeleted = sC.isIncludeLogicalDeleted();
        boolean onlyLogicalDeleted = sC.isOnlyLogicalDeleted();

        // onlyLogicalDeleted wins over includeLogicalDeleted: flags equal to 1 selects deleted
        // profiles. Otherwise, unless deleted ones are included, $ne 1 excludes them while still
        // matching documents that have no flags field. With includeLogicalDeleted true and
        // onlyLogicalDeleted false, no flags condition is added.
        if (onlyLogicalDeleted) {
            q.put("flags", 1L);
            logger.debug(messageResource.getMessage(LogMessages.MONGO_QUERY_BUILDER_ONLY_DELETED_DOCUMENT.name(), null, locale));
        } else if (!includeLogicalDeleted) {
            q.put("flags", new Document("$ne", 1L));
            logger.debug(messageResource.getMessage(LogMessages.MONGO_QUERY_BUILDER_INCLUDE_DELETED_DOCUMENT.name(), null, locale));
        }
    }

    private void addCriteriaForUniqueId(StorageProfileSearchCriteria sC, Document q) {
        List<Long> idList = sC.getUniqueIds();
        // A null or empty list adds no condition. A single id becomes a plain equality, e.g. [42]
        // gives entityId: 42, and two or more ids become $in.
        int n = (idList == null) ? 0 : idList.size();
        if (n > 0) {
            if (n > 1) {
                q.put("entityId", new Document("$in", idList));
            } else {
                q.put("entityId", idList.get(0));
            }
            logger.debug(messageResource.getMessage(LogMessages.MONGO_QUERY_BUILDER_STORAGEPROFILE_ID.name(), new Object[] { idList.toString() }, locale));
        }
    }

    private void addCriteriaForOthers(StorageProfileSearchCriteria sC, Document q) {
        String type = sC.getType();
        // A single type takes precedence; the types list is used only when type is null and the
        // list is non-empty, and then any of its entries matches.
        if (type != null) {
            q.put("type", type);
            logger.debug(messageResource.getMessage(LogMessages.MONGO_QUERY_BUILDER_STORAGEPROFILE_TYPE.name(), new Object[] { type }, locale));
        }

        List<String> types = sC.getTypes();
        if (type == null && types != null && !types.isEmpty()) {
            q.put("type", new Document("$in", types));
            logger.debug(messageResource.getMessage(LogMessages.MONGO_QUERY_BUILDER_STORAGEPROFILE_TYPE.name(), new Object[] { types }, locale));
        }

        List<String> names = sC.getProfileNames();
        int n = (names == null) ? 0 : names.size();
        if (n > 0) {
            // Several names, or noregex set, give an exact, case-sensitive $in match.
            if (n > 1 || sC.isNoregex()) {
                q.put("name", new Document("$in", names));
            } else {
                // One name becomes a case-insensitive, unanchored regex, so it matches any name
                // containing it. Parentheses, brackets and plus are escaped, e.g. a(b)+ becomes
                // a\(b\)\+.
                names = names.stream().map(i -> StorageProfileDAOImpl.escape(i)).collect(Collectors.toList());

                String name = names.get(0).replaceAll("\\+", "\\\\+");
                q.put("name", new Document("$regex", name).append("$options", "i"));
            }
            // On the regex path, names here is the escaped list.
            logger.debug(messageResource.getMessage(LogMessages.MONGO_QUERY_BUILDER_STORAGEPROFILE_TYPE.name(), new Object[] { names.toString() }, locale));
        }
    }

    // Escapes parentheses and square brackets in the profile name so they match literally in the regex search.
    private static String escape(String input) {
        // Null or empty input is returned as is.
        if (input == null || input.isEmpty()) { return input; }
        return input.replaceAll("\\(", "\\\\(").replaceAll("\\)", "\\\\)").replaceAll("\\[", "\\\\[").replaceAll("\\]",
                "\\\\]");
    }

    /**
     * Builds the sort document with fields in list order, 1 for ascending and -1 for descending;
     * Document keeps insertion order, so earlier criteria sort first. A repeated field keeps its
     * first position but takes the last direction. No criteria yield an empty document, meaning no
     * ordering.
     */
    private Document nativeSortBuilder(StorageProfileSearchCriteria sC) {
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
        }

        return s;
    }

    protected List<StorageProfileDTO> executeNativeQuery(Bson query, Bson orderBy, int start, int count) {
        logger.debug(messageResource.getMessage(LogMessages.MONGO_EXECUTE_QUERY.name(), new Object[] { myDTO.name() }, locale));

        // Negative start values are clamped to a skip of zero.
        int sk = 0;
        if (start > 0) {
            sk = start;
        }

        MongoCursor<Document> cursor = null;
        MongoCollection<Document> collection = null;

        try {
            collection = mongoOps.getCollection(myDTO.name());
            // A count below one means no limit, returning every match after the skip.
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
            List<StorageProfileDTO> xList = new ArrayList<StorageProfileDTO>();

            Document _doc = null;
            // Each match is read again by its _id through readByDocumentId, so a page of n
            // profiles costs n further lookups.
            while (cursor.hasNext()) {
                _doc = cursor.next();
                xList.add(readByDocumentId(_doc.get("_id"), "_id"));
            }
            return xList;
        } catch (Exception e) {
            XSBDAOException x = new XSBDAOException(e.toString(), e);
            x.setType(myDTO);
            throw x;
        } finally {
            // The cursor is closed on both success and failure; it stays null if the find itself
            // threw.
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Counts every document in the collection with no filter, so logically deleted profiles are
     * included.
     */
    public long getTotalStorageProfileCount() {
        MongoCollection<Document> collection = null;
        long totalCount = 0;

        collection = mongoOps.getCollection(myDTO.name());
        totalCount = collection.countDocuments();
        logger.debug(messageResource.getMessage(LogMessages.MONGO_QUERY_TOTAL_COUNT.name(), new Object[] { myDTO.name() }, locale));
        return totalCount;
    }

    /**
     * Uses the same filter as listAll(StorageProfileSearchCriteria) but ignores sort and paging,
     * giving the number of matches across all pages.
     */
    public long getTotalStorageProfileCount(StorageProfileSearchCriteria sC) {
        MongoCollection<Document> collection = null;
        Document query = null;
        long totalCount = 0;
        query = nativeQueryBuilder(sC);

        collection = mongoOps.getCollection(myDTO.name());
        totalCount = collection.countDocuments(query);

        logger.debug(messageResource.getMessage(LogMessages.MONGO_QUERY_TOTAL_COUNT.name(), new Object[] { myDTO.name() }, locale));
        return totalCount;
    }
}
