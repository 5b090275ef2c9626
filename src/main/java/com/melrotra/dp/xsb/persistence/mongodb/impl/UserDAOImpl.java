/*
 * Stores and queries user records in MongoDB, turning a UserSearchCriteria into a native BSON
 * filter and sort document and running them against the collection named after the DTO type.
 * Searches and counts share one filter builder, and paged searches re-read each matched document
 * by its _id to produce UserDTOs. A QueryCriteria object passed through the builder counts the
 * criteria and keeps the last queried field and value. The criteria-based delete trusts only that
 * record, not the filter. Log and error text is resolved through the injected MessageSource, and
 * logMessage puts the message code into the MDC while it logs.
 */
package com.melrotra.dp.xsb.persistence.mongodb.impl;

import com.mongodb.client.MongoCollection;
import com.mongodb.client.MongoCursor;
import com.melrotra.dp.xsb.commons.XSBException;
import com.melrotra.dp.xsb.commons.XSBLogMarker;
import com.melrotra.dp.xsb.persistence.dao.UserDAO;
import com.melrotra.dp.xsb.persistence.dao.XSBDAOException;
import com.melrotra.dp.xsb.persistence.dao.XSBRecordDoesNotExistException;
import com.melrotra.dp.xsb.persistence.dto.AggregationDTO;
import com.melrotra.dp.xsb.persistence.dto.DTOType;
import com.melrotra.dp.xsb.persistence.dto.SortCriteria;
import com.melrotra.dp.xsb.persistence.dto.UserDTO;
import com.melrotra.dp.xsb.persistence.dto.UserSearchCriteria;
import com.melrotra.dp.xsb.persistence.mongodb.messages.LogMessages;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

import org.bson.Document;
import org.bson.conversions.Bson;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.MDC;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.MessageSource;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.data.mongodb.core.query.Update;
import org.springframework.stereotype.Repository;

/**
 * Spring repository for users. myDTO, set in the constructor, names the collection that every
 * query here reads and tags each wrapped exception with its type.
 */
@Repository
public class UserDAOImpl extends DBEntityDAOImpl<UserDTO> implements UserDAO {

    private static final Logger logger = LoggerFactory.getLogger(UserDAOImpl.class);

    //Field names and attributes for this DTO
    private static final String USER_ID = "entityId";
    private static final String USER_NAME = "name";
    private static final String USER_TENANTID = "tenantId";
    private static final String USER_TENANTADMIN = "tenantAdmin";
    private static final String USER_ALIAS = "aliasUser";
    private static final String USER_HIDDEN = "hidden";
    /**
     * Dotted keys use MongoDB dot notation to reach fields nested under permissions.
     */
    private static final String USER_RESOURCEPOOLID = "permissions.resourcePoolId";
    private static final String USER_ROLEID = "permissions.roleIds";

    /**
     * These labels only appear in log arguments. They never change the query.
     */
    private static final String CASE_SENSITIVE = "CASE_SENSITIVE";
    private static final String CASE_INSENSITIVE = "CASE_INSENSITIVE";
    /**
     * Logged in place of the pattern text when an empty pattern is given, since no name filter is
     * written in that case.
     */
    private static final String PATTERN_STAR = "*";

    /**
     * delete(criteria) requires the criteria count to equal this value exactly, not merely reach
     * it.
     */
    private static final int MINIMUM_QUERY_CRITERIA = 1;
    /**
     * updateUser rejects an update whose map holds fewer entries than this.
     */
    private static final int MINIMUM_UPDATE_CRITERIA = 1;

    /**
     * Resolves every log and exception message code, always with the fixed US locale below.
     */
    @Autowired
    private MessageSource messageResource;
    private Locale locale = Locale.US;

    /**
     * Selecting USER here fixes the collection name used by find, getCollection and the base-class
     * helpers.
     */
    public UserDAOImpl() {
        myDTO = DTOType.USER;
    }

    /**
     * Builds the filter shared by count, search and delete. Each criterion writes its own key, so
     * a later put on the same key replaces an earlier one. Only the criteria passed through
     * addQueryCriteria are recorded in qCriteria. User id and name filters, patterns included, are
     * counted without recording a value. Hidden filters are not counted.
     */
    private Document nativeQueryBuilder(UserSearchCriteria q, QueryCriteria qCriteria) {

        // Each filter gets its own top-level key, so MongoDB combines them as an implicit AND.
        Document document = new Document();

        // addCriteriaForUser does not take qCriteria, so its filters are counted here by checking
        // which keys it wrote. Example: userIdList [3] plus userList ["a"] counts 2, which
        // delete(criteria) rejects.
        addCriteriaForUser(q, document);
        if (document.containsKey(USER_ID)) {
            qCriteria.incCriteriaCount();
        }
        if (document.containsKey(USER_NAME)) {
            qCriteria.incCriteriaCount();
        }
        //Tenant IDs
        addCriteria(q.getTenantIds(), USER_TENANTID,
                LogMessages.MONGO_QUERY_BUILDER_USER_TENANTID.name(), document, qCriteria);

        //Resource Pool IDs
        addCriteria(q.getResourcePoolIdList(), USER_RESOURCEPOOLID,
                LogMessages.MONGO_QUERY_BUILDER_USER_PERMISSIONS_RESOURCEPOOL.name(), document, qCriteria);

        //Role IDs
        addCriteria(q.getRoleIdList(), USER_ROLEID,
                LogMessages.MONGO_QUERY_BUILDER_USER_PERMISSIONS_ROLE.name(), document, qCriteria);

        //Tenant Admin Flag
        addCriteriaForTenantAdmin(q.getTenantAdmin(), USER_TENANTADMIN,
                LogMessages.MONGO_QUERY_BUILDER_USER_TENANTADMIN.name(), document, qCriteria);

        //Alias Users
        addCriteriaForAliasUser(q.getAliasUserList(), USER_ALIAS,
                LogMessages.MONGO_QUERY_BUILDER_USER_ALIAS.name(), document, qCriteria);

        //Hidden Users
        addCriteriaForHiddenUser(q.isIncludeHidden(), USER_HIDDEN, LogMessages.MONGO_QUERY_BUILDER_USER_HIDDEN.name(), document, qCriteria);

        // The UUID reaches qCriteria only, under the key _id, and is not written into the returned
        // document. delete(criteria) builds its query from that record.
        addCriteriaForUUID(q, qCriteria);

        return document;

    }

    /**
     * Writes the entityId filter and then at most one name filter. A pattern wins over an exact
     * phrase, and a phrase wins over the include and exclude lists. The exclusion flag affects
     * only the pattern and the phrase.
     */
    private void addCriteriaForUser(UserSearchCriteria q, Document document) {

        //User IDs
        List<Long> idList = q.getUserIdList();
        // A null list and an empty list both give size 0 and add no filter. One id becomes plain
        // equality, and several become $in. Example: [42] gives entityId 42, and [1, 2] gives
        // entityId {$in: [1, 2]}.
        int size = (idList == null) ? 0 : idList.size();
        if (0 < size) {
            if (1 < size) {
                document.put(USER_ID, new Document("$in", idList));
            } else {
                document.put(USER_ID, idList.get(0));
            }

            //log this filter
            logger.debug(messageResource.getMessage(LogMessages.MONGO_QUERY_BUILDER_USER_ID.name(), new Object[]{idList.toString()}, locale));
        }

        //Get the exact phrase to match
        String exactPhrase = q.getExactPhrase();

        //A pattern that a string has to match
        String matchesPattern = q.getMatchesPattern();

        //Exclude the list of passed in patterns
        boolean exclusion = q.isExclusion();

        //A pattern was passed
        if (matchesPattern != null) {

            // The flags go both into Pattern.compile and into the log. A case-insensitive search
            // sets Pattern.CASE_INSENSITIVE, which the driver carries into the stored regex.
            int flags = 0;
            String caseSensitive = CASE_SENSITIVE;
            if (!q.isCaseSensitive()) {
                flags |= Pattern.CASE_INSENSITIVE;
                caseSensitive = CASE_INSENSITIVE;
            }
            // With an empty pattern nothing is written to the document, yet the match or exclusion
            // message is still logged, with the star as its text.
            String patternText = PATTERN_STAR;

            //We need to wrap the match in a pattern
            if (!matchesPattern.isEmpty()) {
                //Compile the pattern as given
                Pattern compiledPattern = Pattern.compile(matchesPattern, flags);
                // pattern() returns the source text as given, so the log shows the caller's
                // expression.
                patternText = compiledPattern.pattern();
                // Exclusion stores the pattern under $not, so matching names are left out.
                document.put(USER_NAME, exclusion ? new Document("$not", compiledPattern) : compiledPattern);
            }

            //Exclude this pattern
            if (exclusion) {
                logger.debug(messageResource.getMessage(LogMessages.MONGO_QUERY_BUILDER_NAME_PATTERN_EXCLUSION.name(), new Object[]{patternText, flags, caseSensitive}, locale));
            } else { //Match this pattern
                logger.debug(messageResource.getMessage(LogMessages.MONGO_QUERY_BUILDER_NAME_PATTERN.name(), new Object[]{patternText, flags, caseSensitive}, locale));
            }

        } else if (exactPhrase != null) { //exact phrase search
            // With exclusion, $ne matches every user whose name differs from the phrase.
            if (exclusion) {
                document.put(USER_NAME, new Document("$ne", exactPhrase));
                logger.debug(messageResource.getMessage(LogMessages.MONGO_QUERY_BUILDER_NAME_EXACT_PHRASE_EXCLUSION.name(), new Object[]{exactPhrase}, locale));
            } else {
                document.put(USER_NAME, exactPhrase);
                logger.debug(messageResource.getMessage(LogMessages.MONGO_QUERY_BUILDER_NAME_EXACT_PHRASE.name(), new Object[]{exactPhrase}, locale));
            }
        } else {

            //List of users
            List<String> nameList = q.getUserList();
            // The lists are read only when neither a pattern nor an exact phrase was given.
            size = (nameList == null) ? 0 : nameList.size();
            if (0 < size) {
                if (1 < size) {
                    document.put(USER_NAME, new Document("$in", nameList));
                } else {
                    document.put(USER_NAME, nameList.get(0));
                }

                //log this filter
                logger.debug(messageResource.getMessage(LogMessages.MONGO_QUERY_BUILDER_USER_NAME.name(), new Object[]{nameList.toString()}, locale));
            }

            //Excluded list of users
            nameList = q.getExcludeUserList();
            // The exclude list writes the same key as the include list, so when both are non-empty
            // the exclusion replaces the inclusion. Example: userList [a, b] with excludeUserList
            // [c] leaves name {$ne: "c"}.
            size = (nameList == null) ? 0 : nameList.size();
            if (0 < size) {
                if (1 < size) {
                    document.put(USER_NAME, new Document("$nin", nameList));
                } else {
                    document.put(USER_NAME, new Document("$ne", nameList.get(0)));
                }

                //log this filter
                logger.debug(messageResource.getMessage(LogMessages.MONGO_QUERY_BUILDER_USER_NAME_EXCLUSION.name(), new Object[]{nameList.toString()}, locale));
            }
        }

    }

    /**
     * For a list with several entries, the whole list is recorded as the queried value in
     * qCriteria. Example: tenant ids [5, 7] filter the search on both ids and record [5, 7].
     */
    private void addCriteria(List items, String key, String messageName, Document document, QueryCriteria qCriteria) {
        int size = (items == null) ? 0 : items.size();
        if (0 < size) {
            if (1 < size) {
                document.put(key, new Document("$in", items));
            } else {
                // A single item is stored, and recorded in qCriteria, as a bare value, so
                // delete(criteria) matches it with is rather than in.
                document.put(key, items.get(0));
            }

            //count the criterion and log it
            addQueryCriteria((1 < size) ? items : items.get(0), key, messageName, items.toString(), qCriteria);
        }
    }

    /**
     * Every call adds one to the count and overwrites the recorded field and value, so only the
     * most recent criterion is kept. delete(criteria) accepts a count of exactly one, which
     * ensures that the record is the only criterion.
     */
    private void addQueryCriteria(Object items, String key, String messageName, String logMessage, QueryCriteria qCriteria) {
        qCriteria.incCriteriaCount();
        qCriteria.setQueriedName(key);
        qCriteria.setQueriedValue(items);
        logger.debug(messageResource.getMessage(messageName, new Object[]{logMessage}, locale));
    }

    /**
     * A null flag means no filter. True and false both filter on the field and count as a
     * criterion.
     */
    private void addCriteriaForTenantAdmin(Boolean item, String key, String messageName, Document document, QueryCriteria qCriteria) {
        if (item != null) {
            document.put(key, item);
            addQueryCriteria(item, key, messageName, item.toString(), qCriteria);
        }
    }

    /**
     * Null and empty alias lists both leave the document and the count unchanged. One alias is
     * matched by equality and several by $in.
     */
    private void addCriteriaForAliasUser(List<String> items, String key, String messageName, Document document, QueryCriteria qCriteria) {
        if (items == null) {
            return;
        }
        int size = (items == null) ? 0 : items.size();
        if (0 < size) {
            if (1 < size) {
                document.put(key, new Document("$in", items));
            } else {
                document.put(key, items.get(0));
            }

            //count the criterion and log it
            addQueryCriteria(items.get(0), key, messageName, items.toString(), qCriteria);
        }
    }

    /**
     * The flag is logged on every call. This filter is never counted, so delete(criteria) neither
     * requires nor uses it.
     */
    private void addCriteriaForHiddenUser(boolean includeHiddenUsers, String key, String messageName, Document document, QueryCriteria qCriteria) {

        logger.debug(messageResource.getMessage(messageName, new Object[]{includeHiddenUsers}, locale));

        // Including hidden users simply skips the filter.
        if (includeHiddenUsers) {
            return; //send back all users
        }

        //send back only non hidden users
        document.put(key, new Document("$ne", true));
    }

    private void addCriteriaForUUID(UserSearchCriteria q, QueryCriteria qCriteria) {
        String id = q.getUUID();
        if (id != null) {
            addQueryCriteria(id, "_id", LogMessages.MONGO_QUERY_BUILDER_USER_UUID.name(), id, qCriteria);
        }
    }

    /**
     * Builds the sort from the criteria's sort list in order. Document keeps insertion order, so
     * earlier entries have higher priority. Example: [name asc, tenantId desc] gives {name: 1,
     * tenantId: -1}. A null or empty list yields an empty document, which is still passed on as
     * the sort.
     */
    private Document nativeSortBuilder(UserSearchCriteria criteria) {

        Document document = new Document();

        List<SortCriteria> scList = criteria.getSortCriteria();
        SortCriteria sc = null;
        int size = (scList == null) ? 0 : scList.size();
        if (0 < size) {

            for (int i = 0; i < size; i++) {

                sc = scList.get(i);
                String fieldName = sc.getFieldName();
                // Field names are used exactly as given. A repeated field overwrites its direction
                // but keeps its first position.
                document.put(fieldName, sc.isSortAscending() ? 1 : -1);
            }
        }

        return document;
    }

    /**
     * Runs a Spring Data query that maps matches straight into UserDTO. Any failure is rethrown as
     * XSBDAOException tagged with the user type.
     */
    protected List<UserDTO> executeQuery(final Query query) {
        logDebug(logger, messageResource, LogMessages.MONGO_EXECUTE_QUERY.name(), new Object[]{this.myDTO.name()}, locale);
        try {
            return this.mongoOps.find(query, UserDTO.class, this.myDTO.name());
        } catch (Exception e) {
            XSBDAOException x = new XSBDAOException(e.toString(), e);
            x.setType(this.myDTO);
            throw x;
        }
    }

    /**
     * Pages a native filter over the user collection. A negative start is treated as 0, and a
     * count below 1 means no limit. Example: start 20 with count 10 returns the 21st to 30th
     * matches in sort order, while start -5 with count 0 returns all of them.
     */
    protected List<UserDTO> executeNativeQuery(final Bson query, final Bson orderBy, final int start, final int count) {
        logDebug(logger, messageResource, LogMessages.MONGO_EXECUTE_QUERY.name(), new Object[]{this.myDTO.name()}, locale);

        MongoCursor<Document> cursor = null;
        int skip = 0;
        if (start > 0) {
            skip = start;
        }
        try {
            MongoCollection<Document> collection = this.mongoOps.getCollection(this.myDTO.name());
            if (count < 1) {
                if (orderBy != null) {
                    cursor = collection.find(query).sort(orderBy).skip(skip).cursor();
                } else {
                    cursor = collection.find(query).skip(skip).cursor();
                }
            } else {
                if (orderBy != null) {
                    cursor = collection.find(query).sort(orderBy).skip(skip).limit(count).cursor();
                } else {
                    cursor = collection.find(query).skip(skip).limit(count).cursor();
                }
            }
            List<UserDTO> xList = new ArrayList<UserDTO>();
            while (cursor.hasNext()) {

                // Only the _id of each match is used. The full record is fetched again through
                // readX, so each match costs one extra read.
                UserDTO r = this.readX(cursor.next().get("_id"));
                xList.add(r);
            }
            // The method never returns null: it returns a list, possibly empty, or throws.
            return xList;
        } catch (Exception e) {
            XSBDAOException x = new XSBDAOException(e.toString(), e);
            x.setType(this.myDTO);
            throw x;
        } finally {
            // The cursor is closed on both success and failure, as long as it was opened.
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public List<String> getColumnNames() {
        return super.getColumnNames(myDTO.name());
    }

    /**
     * create returns the numeric entityId. The stored record is read back by that id, and its UUID
     * is returned.
     */
    public Object createUser(UserDTO domainObj) {
        UserDTO user = this.readByDocumentId(create(domainObj), USER_ID);
        return user.getUUID();
    }

    /**
     * After any insert attempt, the finally block moves the shared id counter forward if the new
     * id exceeds the last id. Example: last id 10 and new id 12 reset it to 12. If the insert
     * throws, newId stays 0, so the counter is left as it was.
     */
    @Override
    public Long create(UserDTO domainObj) {
        Long newId = 0L;
        try {
            newId = createWithLongId(domainObj);
        } finally {
            Long lastId = this.getLastId();
            if (lastId < newId) {
                this.resetNextId(newId);
            }
        }
        return newId;
    }

    @Override
    public UserDTO read(Long id) {
        return readByDocumentId(id, USER_ID);
    }

    /**
     * Looks up by MongoDB's own _id rather than entityId. executeNativeQuery uses it for every
     * matched document.
     */
    public UserDTO readX(Object id) {
        return readByDocumentId(id, "_id");
    }

    public UserDTO getUser(Long id) {
        return readByDocumentId(id, USER_ID);
    }

    @Override
    public UserDTO readByName(String name) {
        return readByDocumentName(name);
    }

    @Override
    public void delete(Long id) {
        this.deleteByDocumentId(id, USER_ID);
    }

    public void deleteByName(String name) {
        this.deleteByDocumentName(name);
    }

    /**
     * Hidden users are filtered out in memory after loading every document. A null result becomes
     * an immutable empty list.
     */
    public List<UserDTO> listAll() {
        List<UserDTO> xList = listAllDocuments();
        if (xList == null) {
            return Collections.emptyList();
        }
        List<UserDTO> user = new ArrayList<>();
        for (UserDTO x : xList) {
            if (!x.isHidden()) {
                user.add(x);
            }
        }
        return user;
    }

    /**
     * Uses the same filter as a search, hidden filter included, but no sort or paging. The count
     * is logged at the criteria's own log level.
     */
    public long getSearchResultsCount(UserSearchCriteria searchCriteria) {
        long resultCount = 0;
        Document q = this.nativeQueryBuilder(searchCriteria, new QueryCriteria());
        resultCount = this.nativeCount(q);
        logDebug(logger, messageResource, LogMessages.MONGO_QUERY_MATCHED_COUNT.name(), new Object[]{Long.valueOf(resultCount)}, locale, searchCriteria.getLogLevel());
        return resultCount;
    }

    /**
     * startPos is narrowed to int, so a value above Integer.MAX_VALUE wraps, and
     * executeNativeQuery treats a negative result as 0. The chunk size is the page size; below 1
     * it means no limit.
     */
    public List<UserDTO> executeSearch(UserSearchCriteria searchCriteria, long startPos) {
        List<UserDTO> xList = null;
        Document q = this.nativeQueryBuilder(searchCriteria, new QueryCriteria());
        Document s = this.nativeSortBuilder(searchCriteria);
        xList = this.executeNativeQuery(q, s, (int) startPos, searchCriteria.getChunkSize());
        logDebug(logger, messageResource, LogMessages.MONGO_QUERY_MATCHED_COUNT.name(), new Object[]{xList.size()}, locale, searchCriteria.getLogLevel());
        return xList;
    }

    /**
     * The filter document built here is discarded. The delete is driven only by the counted
     * criterion and the field and value it recorded. Example: tenantIds [5, 7] alone deletes users
     * whose tenantId is in [5, 7], while tenantIds plus roleIds counts 2 and is rejected.
     */
    public long delete(UserSearchCriteria searchCriteria) {

        long deletedCount = 0;
        //IMPORTANT: Make sure that deletion criteria match exactly one property
        QueryCriteria queryCriteria = new QueryCriteria();
        this.nativeQueryBuilder(searchCriteria, queryCriteria);
        int criCount = queryCriteria.getCriteriaCount();
        if (criCount != MINIMUM_QUERY_CRITERIA) {
            throw new XSBDAOException(
                    messageResource.getMessage(
                            LogMessages.MONGO_SELECTION_CRITERIA.name(),
                            new Object[]{criCount, MINIMUM_QUERY_CRITERIA},
                            locale), this.myDTO);
        } else {
            logDebug(logger, messageResource, LogMessages.MONGO_EXECUTE_DELETE.name(), new Object[]{this.myDTO.name()}, locale, searchCriteria.getLogLevel());
            String field = queryCriteria.getQueriedName();
            Object id = queryCriteria.getQueriedValue();
            // When the sole criterion is a user id or name filter, no field or value was recorded.
            // Nothing is then deleted, and 0 is returned.
            if (null != id && null != field) {
                logDebug(logger, messageResource, LogMessages.MONGO_DELETE_CRITERIA.name(), new Object[]{field, id}, locale, searchCriteria.getLogLevel());
                Query q = null;
                q = Query.query(id instanceof Collection ? Criteria.where(field).in((Collection<?>) id) : Criteria.where(field).is(id));
                deletedCount = this.deleteByDocumentQuery(q);
            }
        }
        logDebug(logger, messageResource, LogMessages.MONGO_DELETE_COUNT.name(), new Object[]{Long.valueOf(deletedCount)}, locale, searchCriteria.getLogLevel());
        return deletedCount;
    }

    /**
     * Copies the stored UUID onto the incoming object before the write. A lookup that throws
     * XSBDAOException is reported as XSBRecordDoesNotExistException for the user type.
     */
    @Override
    public void update(UserDTO domainObj) {
        try {
            UserDTO u = this.getUser(domainObj.getId());
            domainObj.setUUID(u.getUUID());
        } catch (XSBDAOException x) {
            throw new XSBRecordDoesNotExistException(messageResource.getMessage(LogMessages.MONGO_DOCUMENT_DOESNOT_EXIST.name(), new Object[]{domainObj.getName(), domainObj.getType()}, locale), DTOType.USER);
        } catch (Exception e) {
        }

        updateWithoutAutoInsert(domainObj);
    }

    /**
     * Turns each entry of the update map into a $set on the field name the enum supplies. Fields
     * missing from the map are left untouched.
     */
    private Update getUpdateSpec(UserDTO update) {

        Update u = new Update();
        Iterator<Map.Entry<UserDTO.UserUpdatableField, Object>> iter = update.getUpdates().entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<UserDTO.UserUpdatableField, Object> entry = iter.next();
            u.set(entry.getKey().getFieldName(), entry.getValue());
        }
        return u;
    }

    /**
     * Rejects a null update or an empty update map, sets the given fields on the user with that
     * entityId, and returns the record as re-read afterwards. Example: a map holding one field
     * passes the check with a count of 1.
     */
    public UserDTO updateUser(Long userId, UserDTO update) {

        int c = (update == null) ? 0 : update.getUpdates().size();
        if (c < MINIMUM_UPDATE_CRITERIA) {

            throw new XSBDAOException(messageResource.getMessage(LogMessages.MONGO_UPDATE_MIN_FIELD.name(), new Object[]{c, MINIMUM_UPDATE_CRITERIA}, locale), this.myDTO);
        }

        Update u = getUpdateSpec(update);

        logDebug(logger, messageResource, LogMessages.MONGO_EXECUTE_UPDATE.name(), new Object[]{this.myDTO.name()}, locale);
        String field = USER_ID;
        Object id = userId;
        logDebug(logger, messageResource, LogMessages.MONGO_UPDATE_CRITERIA.name(), new Object[]{field, id, update.getUpdates()}, locale);
        Query q = null;
        q = Query.query(Criteria.where(field).is(id));
        this.updateDocumentByQuery(q, u);
        return this.readByDocumentId(userId, USER_ID);
    }

    /**
     * Counts every document in the collection, hidden users included, unlike listAll.
     */
    public long getTotalUserCount() {
        MongoCollection<Document> collection = this.mongoOps.getCollection(this.myDTO.name());
        long totalCount = collection.countDocuments();
        logDebug(logger, messageResource, LogMessages.MONGO_QUERY_TOTAL_COUNT.name(), new Object[]{totalCount}, locale);
        return totalCount;
    }

    /**
     * Pages using the criteria's startIndex and requestCount, whereas executeSearch uses an
     * explicit start and the chunk size.
     */
    public List<UserDTO> searchUsers(UserSearchCriteria searchCriteria) {
        Document q = this.nativeQueryBuilder(searchCriteria, new QueryCriteria());
        Document s = this.nativeSortBuilder(searchCriteria);
        return this.executeNativeQuery(q, s, searchCriteria.getStartIndex(), searchCriteria.getRequestCount());

    }

    /**
     * Builds fresh criteria carrying only the role ids, so paging, sort and the hidden filter all
     * keep that object's defaults. A null or empty list adds no role filter.
     */
    public List<UserDTO> getUsersByRole(List<String> roleIds) {
        UserSearchCriteria searchCriteria = new UserSearchCriteria();
        searchCriteria.setRoleIdList(roleIds);
        Document q = this.nativeQueryBuilder(searchCriteria, new QueryCriteria());
        Document s = this.nativeSortBuilder(searchCriteria);
        List<UserDTO> users = this.executeNativeQuery(q, s, searchCriteria.getStartIndex(), searchCriteria.getRequestCount());
        if (users == null) {
            users = Collections.emptyList();
        }
        return users;
    }

    /**
     * Works like getUsersByRole, but the only criterion set is the resource pool id list.
     */
    public List<UserDTO> getUsersByResourcePool(List<String> resourcePoolIds) {
        UserSearchCriteria searchCriteria = new UserSearchCriteria();
        searchCriteria.setResourcePoolIdList(resourcePoolIds);
        Document q = this.nativeQueryBuilder(searchCriteria, new QueryCriteria());
        Document s = this.nativeSortBuilder(searchCriteria);
        List<UserDTO> users = this.executeNativeQuery(q, s, searchCriteria.getStartIndex(), searchCriteria.getRequestCount());
        if (users == null) {
            users = Collections.emptyList();
        }
        return users;
    }

    public void deleteUser(Long userId) {
        this.deleteByDocumentId(userId, USER_ID);
    }

    public Long addUser(UserDTO domainObj) {
        return create(domainObj);
    }

    /**
     * Reports each sortable field as its enum constant name in lower case.
     */
    public List<String> listUserSortFields() {
        List<String> xList = new ArrayList<String>();
        for (UserSearchCriteria.SortableField x : UserSearchCriteria.SortableField.values()) {
            xList.add(x.name().toLowerCase());
        }
        return xList;
    }

    /**
     * Reports each updatable field as its enum constant name in lower case, which can differ from
     * the stored name that getUpdateSpec uses.
     */
    public List<String> listUserUpdateFields() {
        List<String> xList = new ArrayList<String>();
        for (UserDTO.UserUpdatableField x : UserDTO.UserUpdatableField.values()) {
            xList.add(x.name().toLowerCase());
        }
        return xList;
    }

    /**
     * A logLevel above 0 logs at debug, and 0 or below logs at info, with the exception attached
     * when one is given. logInfo passes 0, one logDebug passes 1, and the other passes the
     * caller's level, so a criteria level of 0 turns search messages into info. The MDC key holds
     * the message code only while logging; afterwards it is set to an empty string, not removed.
     */
    public void logMessage(Logger logger, MessageSource messageSource, String code, Object[] args, Locale userLocale, Exception e, int logLevel) {

        MDC.put(XSBLogMarker.CUSTOM_MESSAGE_NAME.name(), code);

        String message = messageSource.getMessage(code, args, userLocale);

        if (e != null) {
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
        MDC.put(XSBLogMarker.CUSTOM_MESSAGE_NAME.name(), "");

    }

    public void logInfo(Logger logger, MessageSource messageSource, String code, Object[] args, Locale userLocale) {
        this.logMessage(logger, messageSource, code, args, userLocale, null, 0);
    }

    public void logDebug(Logger logger, MessageSource messageSource, String code, Object[] args, Locale userLocale) {
        this.logMessage(logger, messageSource, code, args, userLocale, null, 1);
    }

    public void logDebug(Logger logger, MessageSource messageSource, String code, Object[] args, Locale userLocale, int logLevel) {
        this.logMessage(logger, messageSource, code, args, userLocale, null, logLevel);
    }

    /**
     * Passes the raw filter, group, operation and sort strings, along with the paging values, to
     * the shared aggregation routine for the user collection.
     */
    public AggregationDTO aggregate(String filter, String group, String op, String sort, Long skipCount, Long recordCount) {
        return this.runAggregation(this.myDTO, filter, group, op, sort, skipCount, recordCount);
    }

    /**
     * This method and the two role assignment methods below always throw XSBException.
     */
    public List<String> getRolesForUser(String userName) {
        throw new XSBException("Unsupported");
    }

    public void assignRole(Long userID, Long roleID) {
        throw new XSBException("Unsupported");
    }

    public void unassignRole(Long userID, Long roleID) {
        throw new XSBException("Unsupported");
    }

}
