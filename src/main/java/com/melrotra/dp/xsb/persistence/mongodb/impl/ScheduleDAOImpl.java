/*
 * Stores and queries schedule records in the MongoDB collection named after DTOType.SCHEDULE,
 * building on the generic CRUD helpers of DBEntityDAOImpl. Create and full update first confirm
 * that any referenced exclusion calendar exists through ExclusionCalendarDAO, so a bad reference
 * fails before anything is written. Search turns ScheduleSearchCriteria into a native filter
 * document and a sort document, then runs a paged find. Each hit is re-read by its _id and stamped
 * with the total match count and the page number. Log calls go through a MessageSource and put the
 * message code into the MDC while the message is written.
 */
package com.melrotra.dp.xsb.persistence.mongodb.impl;

import com.mongodb.client.MongoCollection;
import com.mongodb.client.MongoCursor;
import com.melrotra.dp.xsb.commons.XSBCategory;
import com.melrotra.dp.xsb.commons.XSBLogMarker;
import com.melrotra.dp.xsb.persistence.dao.ExclusionCalendarDAO;
import com.melrotra.dp.xsb.persistence.dao.ScheduleDAO;
import com.melrotra.dp.xsb.persistence.dao.XSBDAOException;
import com.melrotra.dp.xsb.persistence.dao.XSBRecordDoesNotExistException;
import com.melrotra.dp.xsb.persistence.dto.DTOType;
import com.melrotra.dp.xsb.persistence.dto.ScheduleDTO;
import com.melrotra.dp.xsb.persistence.dto.ScheduleSearchCriteria;
import com.melrotra.dp.xsb.persistence.dto.SortCriteria;
import com.melrotra.dp.xsb.persistence.mongodb.messages.LogMessages;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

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

@Repository
public class ScheduleDAOImpl extends DBEntityDAOImpl<ScheduleDTO> implements ScheduleDAO {
  private static final Logger logger = LoggerFactory.getLogger(ScheduleDAOImpl.class);
  private static final String SCHEDULE_ID = "entityId";
  private static final String SCHEDULE_TYPE = "type";
  private static final String SCHEDULE_NAME = "name";
  private static final String SCHEDULE_CATEGORY = "category";
  private static final String SCHEDULE_SYSOBJ = "sysObj";
  /**
   * Serves two purposes: lists larger than this become a $in clause, and updateSchedule needs at
   * least this many field updates before it writes.
   */
  private static final int MINIMUM_UPDATE_CRITERIA = 1;

  @Autowired
  private ExclusionCalendarDAO exclusionCalendarDAO;

  public ScheduleDAOImpl() {
    myDTO = DTOType.SCHEDULE;
  }

  public List<String> getColumnNames() {
    return getColumnNames(myDTO.name());
  }

  /**
   * A null id means the schedule has no calendar and passes. A missing calendar becomes an
   * XSBDAOException with a fixed message, and any other failure is wrapped with its toString. Both
   * exceptions are tagged with the SCHEDULE type.
   */
  private void checkExclusionCalendarExists(Long xCalId) {
    try {
      if (xCalId == null) {
        return;
      }
      // The returned calendar is discarded; the call only proves that the record exists.
      exclusionCalendarDAO.read(xCalId);
      return;
    } catch (XSBRecordDoesNotExistException e) {
      XSBDAOException x = new XSBDAOException("ExclusionCalendar does not exist", e);
      x.setType(myDTO);
      throw x;
    } catch (Exception e) {
      XSBDAOException x = new XSBDAOException(e.toString(),e);
      x.setType(myDTO);
      throw x;
    }
  }

  // Builds a MongoDB native query on the DTOType.SCHEDULE.name() collection.
  private Document nativeQueryBuilder(ScheduleSearchCriteria sC, QueryCriteria qC) {
    // Each builder writes its own top-level key, so their order does not change the filter. Each
    // builder that adds a criterion sets the queried name and value on qC, in the order name,
    // category, id, type, sysObj.
    Document q = new Document();
    this.addCriteriaForScheduleName(sC, q, qC);
    this.addCriteriaForScheduleCategory(sC, q, qC);
    this.addCriteriaForScheduleId(sC, q, qC);
    this.addCriteriaForScheduleType(sC, q, qC);
    this.addCriteriaForScheduleSysObj(sC, q, qC);
    return q;
  }

  private void addCriteriaForScheduleId (ScheduleSearchCriteria sC, Document q, QueryCriteria qC) {
    Long id = sC.getScheduleId();
    // Only positive ids filter; null, 0 or negative ids add nothing, so {entityId: 5} is produced
    // only for id 5 and above.
    if (id != null && id > 0) {
      q.put(SCHEDULE_ID, id);
      this.logDebug(logger, messageResource, LogMessages.MONGO_QUERY_BUILDER_SCHEDULE_ID.name(), new Object[] { id },
          locale, sC.getLogLevel());
      qC.incCriteriaCount();
      qC.setQueriedName(SCHEDULE_ID);
      qC.setQueriedValue(id);
    }
  }

  private void addCriteriaForScheduleCategory (ScheduleSearchCriteria sC,Document q, QueryCriteria qC) {
    List<String> cList = sC.getCategories();
    List<String> eList = sC.getExcludeCategories();
    // A single value gives an equality match, for example ["A"] gives {category:"A"}; two or more
    // give {category:{$in:["A","B"]}}; a null or empty list adds nothing.
    int n = (cList == null ? 0 : cList.size());

    if (n > MINIMUM_UPDATE_CRITERIA) {
      q.put(SCHEDULE_CATEGORY, new Document("$in", cList));
    } else if (n > 0) {
      q.put(SCHEDULE_CATEGORY, cList.get(0));
    }
    if (n > 0) {
      this.logDebug(logger, messageResource, LogMessages.MONGO_QUERY_BUILDER_SCHEDULE_CATEGORY.name(),
          new Object[] { cList.toString() }, locale, sC.getLogLevel());
      qC.incCriteriaCount();
      qC.setQueriedName(SCHEDULE_CATEGORY);
      // Only the first category is recorded as the queried value, even when several are matched.
      qC.setQueriedValue(cList.get(0));

    }
    // Exclusions are combined with the inclusions above under the same category key.
    int m = (eList == null ? 0 : eList.size());
    // Exclusions replace any equality written above with one operator document. For example,
    // categories ["A"] with exclusions ["C"] give {category:{$nin:["C"],$in:["A"]}}. Exclusions
    // alone do not raise the criteria count.
    if (m > 0) {
      Document cat = new Document("$nin", eList);
      if (n > 0) {
        cat.put("$in", cList);
      }
      q.put(SCHEDULE_CATEGORY, cat);
      this.logDebug(logger, messageResource, LogMessages.MONGO_QUERY_BUILDER_SCHEDULE_EXCLUDE_CATEGORY.name(),
          new Object[]{eList.toString()}, locale, sC.getLogLevel());
    }
  }

  private void addCriteriaForScheduleSysObj (ScheduleSearchCriteria sC,Document q, QueryCriteria qC) {
    List<String> sList = sC.getSysObjs();
    // Same one-value equality versus many-value $in rule as for categories, applied to sysObj.
    int n = (sList == null ? 0 : sList.size());
    if (n > MINIMUM_UPDATE_CRITERIA) {
      q.put(SCHEDULE_SYSOBJ, new Document("$in", sList));
    } else if (n > 0) {
      q.put(SCHEDULE_SYSOBJ, sList.get(0));
    }
    if (n > 0) {
      this.logDebug(logger, messageResource, LogMessages.MONGO_QUERY_BUILDER_SCHEDULE_SYSOBJ.name(),
          new Object[] { sList.toString() }, locale, sC.getLogLevel());
      qC.incCriteriaCount();
      qC.setQueriedName(SCHEDULE_SYSOBJ);
      qC.setQueriedValue(sList.get(0));
    }
  }

  private void addCriteriaForScheduleType (ScheduleSearchCriteria sC,Document q, QueryCriteria qC) {
    List<String> tList = sC.getTypes();
    // Same rule for type: ["X"] matches type "X" exactly, while ["X","Y"] becomes a $in clause.
    int n = (tList == null ? 0 : tList.size());
    if (n > MINIMUM_UPDATE_CRITERIA) {
      q.put(SCHEDULE_TYPE, new Document("$in", tList));
    } else if (n > 0) {
      q.put(SCHEDULE_TYPE, tList.get(0));
    }
    if (n > 0) {
      this.logDebug(logger, messageResource, LogMessages.MONGO_QUERY_BUILDER_SCHEDULE_TYPE.name(),
          new Object[] { tList.toString() }, locale, sC.getLogLevel());
      qC.incCriteriaCount();
      qC.setQueriedName(SCHEDULE_TYPE);
      qC.setQueriedValue(tList.get(0));
    }
  }

  private void addCriteriaForScheduleName (ScheduleSearchCriteria sC, Document q, QueryCriteria qC) {
    List<String> nameList = sC.getNames();
    // Same rule for name; only the first name is recorded as the queried value.
    int n = (nameList == null ? 0 : nameList.size());
    if (n > MINIMUM_UPDATE_CRITERIA) {
      q.put(SCHEDULE_NAME, new Document("$in", nameList));
    } else if (n > 0) {
      q.put(SCHEDULE_NAME, nameList.get(0));
    }
    if (n > 0) {
      this.logDebug(logger, messageResource, LogMessages.MONGO_QUERY_BUILDER_SCHEDULE_NAME.name(),
          new Object[] { nameList.toString() }, locale, sC.getLogLevel());
      qC.incCriteriaCount();
      qC.setQueriedName(SCHEDULE_NAME);
      qC.setQueriedValue(nameList.get(0));
    }
  }

  /**
   * Keys are added in list order, and Document keeps insertion order, so the first SortCriteria is
   * the primary sort. A repeated field name overwrites its direction but keeps its first position.
   * A null or empty list yields an empty document.
   */
  private Document nativeSortBuilder(ScheduleSearchCriteria sC) {
    Document s = new Document();
    List<SortCriteria> scList = sC.getSortCriteria();
    SortCriteria criteria = null;
    int n = (scList == null ? 0 : scList.size());
    if (n > 0) {
      for (int i = 0; i < n; i++) {
        criteria = scList.get(i);
        String fieldName = criteria.getFieldName();
        s.put(fieldName, criteria.isSortAscending() ? 1 : -1);
      }
    }
    return s;
  }

  /**
   * Looks up by MongoDB's own _id rather than by the entityId used by read.
   */
  public ScheduleDTO readByObjectId(Object id) {
     return this.readByDocumentId(id, "_id");
  }

  // Execute a MongoDB native find and set total and page in each ScheduleDTO.
  // Calls readByObjectId to map each Document to a ScheduleDTO.
  protected List<ScheduleDTO> executeNativeQuery(Bson query, Bson orderBy, int start, int count) {
    this.logDebug(logger, messageResource, LogMessages.MONGO_EXECUTE_QUERY.name(),
        new Object[] { myDTO.name() }, locale);

    int sk = 0;
    // A negative start is treated as 0 for the skip.
    if (start > 0) {
      sk = start;
    }
    Integer page = null;
    if (count > 0) {
      // Pages are 1-based and use integer division: start 20 with count 10 gives page 3. A count
      // of 0 or less leaves page null and applies no limit.
      page = (start / count) + 1;
    }
    MongoCursor<Document> cursor = null;
    try {
      MongoCollection<Document> collection = mongoOps.getCollection(myDTO.name());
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
      // The total counts every match of the filter, ignoring skip and limit, and is narrowed to
      // int.
      Integer total = (int) collection.countDocuments(query);
      List<ScheduleDTO> xList = new ArrayList<>();
      while (cursor.hasNext()) {
        // Only the _id of each cursor document is used; each DTO comes from a separate read, so a
        // page of n hits costs n extra reads.
        ScheduleDTO dto = this.readByObjectId( (cursor.next().get("_id")) );
        dto.setTotal(total);
        dto.setPage(page);
        xList.add(dto);
     }
     return xList;
    } catch (Exception e) {
      XSBDAOException x = new XSBDAOException(e.toString(),e);
      x.setType(myDTO);
      throw x;
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }
  }

  @Override
  public Long create(ScheduleDTO domainObj) {
    // A null or empty category defaults to SCHEDULE. The calendar check runs before the insert, so
    // a bad calendar id leaves nothing written.
    if (domainObj.getCategory() == null || domainObj.getCategory().length() < 1) {
      domainObj.setCategory(XSBCategory.SCHEDULE.name());
    }
    checkExclusionCalendarExists(domainObj.getExclusionCalendarId());
    return createWithLongId(domainObj);
  }

  public Long addInternalSchedule(ScheduleDTO domainObj) {
    // Any category the caller set is overwritten, and create keeps it because it is non-empty.
    domainObj.setCategory(XSBCategory.INTERNAL.toString());
    return create(domainObj);
  }

  @Override
  public void update(ScheduleDTO domainObj) {
    checkExclusionCalendarExists(domainObj.getExclusionCalendarId());
    updateExistingDocument(domainObj);
  }

  @Override
  public ScheduleDTO read(Long id) {
    return this.readByDocumentId(id, SCHEDULE_ID);
  }

  @Override
  public ScheduleDTO readByName(String name) {
    return this.readByDocumentName(name);
  }

  @Override
  public void delete(Long id) {
    this.deleteByDocumentId(id, SCHEDULE_ID);
  }

  public void deleteByName(String name) {
    this.deleteByDocumentName(name);
  }

  public List<ScheduleDTO> listAll() {
    return this.listAllDocuments();
  }

  public void updateScheduleCalendar(Long schedId, Long calId) {
    // This is a read-modify-write of the whole DTO; passing a null calId clears the calendar, and
    // the existence check then skips it.
    ScheduleDTO domainObj = read(schedId);
    domainObj.setExclusionCalendarId(calId);
    update(domainObj);
  }

  private Update getUpdateSpec(ScheduleDTO update) {
    Update u = new Update();
    // Each entry becomes a $set on the field name held by its enum key; other fields of the stored
    // document are left as they are.
    Iterator <Map.Entry<ScheduleDTO.ScheduleUpdatableField, Object>> iter = update.getUpdates().entrySet().iterator();
    while (iter.hasNext()) {
      Map.Entry<ScheduleDTO.ScheduleUpdatableField, Object> me = iter.next();
      u.set(me.getKey().getFieldName(), me.getValue());
    }
    return u;
  }

  // Partial update of a schedule document; returns the schedule as read after the update.
  public ScheduleDTO updateSchedule(Long scheduleId, ScheduleDTO update) {
    // Check update spec.
    int c = (update == null ? 0 : update.getUpdates().size());
    // A null update or an empty update map writes nothing and just returns the current record.
    if (c < MINIMUM_UPDATE_CRITERIA) {
      return read(scheduleId);
    }
    // Create update spec.
    Update u = getUpdateSpec(update);
    logger.debug(messageResource.getMessage(LogMessages.MONGO_UPDATE_SCHEDULE.name(),
        new Object[] {SCHEDULE_ID, scheduleId, update.getUpdates()}, locale));
    // The filter matches on entityId; re-reading afterwards returns the stored state after the
    // update.
    Query q = Query.query(Criteria.where(SCHEDULE_ID).is(scheduleId));
    this.updateDocumentByQuery(q, u);
    return this.read(scheduleId);
  }

  public List<ScheduleDTO> searchSchedules(ScheduleSearchCriteria searchCriteria) {
    List<ScheduleDTO> xList = null;
    // The QueryCriteria is a fresh instance per search.
    Document q = nativeQueryBuilder(searchCriteria, new QueryCriteria());
    Document s = nativeSortBuilder(searchCriteria);
    xList = this.executeNativeQuery(q, s, searchCriteria.getStartIndex(), searchCriteria.getRequestCount());
    this.logDebug(logger, messageResource, LogMessages.MONGO_QUERY_MATCHED_COUNT.name(),
        new Object[] {xList.size() }, locale, searchCriteria.getLogLevel());
    return xList;
  }


  // Counts all documents in the schedule collection.
  public long getTotalScheduleCount() {
    // The count has no filter, so internal schedules are included.
    MongoCollection<Document> collection = mongoOps.getCollection(myDTO.name());
    long totalCount = collection.countDocuments();
    this.logDebug(logger, messageResource, LogMessages.MONGO_QUERY_TOTAL_COUNT.name(),
          new Object[] { totalCount }, locale);
    return totalCount;
  }

  // logger is the caller's logger.
  public void logMessage(Logger logger, MessageSource mR, String code, Object args[],
      Locale userLocale, Exception e, int logLevel) {
    // The message code is put into the MDC only while this message is logged, then reset to an
    // empty string rather than removed. A positive logLevel logs at debug; zero or negative logs
    // at info.
    MDC.put(XSBLogMarker.CUSTOM_MESSAGE_NAME.name(), code);
    String message = mR.getMessage(code, args, userLocale);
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

  protected List<ScheduleDTO> executeQuery(Query query) {
    logger.debug(messageResource.getMessage(LogMessages.MONGO_EXECUTE_QUERY.name(),
        new Object[] {myDTO.name()}, locale) );
    try {
      // Unlike executeNativeQuery, results are mapped directly by Spring Data, with no per-id
      // re-read and no total or page set.
      return mongoOps.find(query, ScheduleDTO.class, myDTO.name());
    } catch (Exception e) {
      XSBDAOException x = new XSBDAOException(e.toString(),e);
      x.setType(myDTO);
      throw x;
    }
  }

  public List<ScheduleDTO> listInternalSchedules() {
    // Exact match on the INTERNAL category; the DTOs come back unpaged and unsorted.
    return executeQuery(Query.query(Criteria.where(SCHEDULE_CATEGORY).is(XSBCategory.INTERNAL.toString())));
  }

  public List<ScheduleDTO> listSchedules() {
    // In MongoDB, $ne also matches documents that have no category field. This query returns
    // schedules with no category as well.
    return executeQuery(Query.query(Criteria.where(SCHEDULE_CATEGORY).ne(XSBCategory.INTERNAL.toString())));
  }

  public void logInfo(Logger logger, MessageSource mR, String code, Object args[], Locale userLocale) {
    // Level 0 routes to info.
    logMessage(logger, mR, code, args, userLocale, null, 0);
  }

  public void logDebug(Logger logger, MessageSource mR, String code, Object args[], Locale userLocale) {
    // Level 1 routes to debug.
    logMessage(logger, mR, code, args, userLocale, null, 1);
  }

  public void logDebug(Logger logger, MessageSource mR, String code, Object args[],
      Locale userLocale, int logLevel) {
    // The caller's level decides, so criteria with log level 0 make the query-builder messages log
    // at info.
    logMessage(logger, mR, code, args, userLocale, null, logLevel);
  }
}
