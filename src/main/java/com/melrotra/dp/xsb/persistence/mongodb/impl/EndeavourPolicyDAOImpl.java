/*
 * Stores endeavour policies as documents, keeping a lower-cased copy of the name in policyKey for
 * case-insensitive exact-name search, and turning a stored JSON spec string into a map on each
 * read path. Searches build one native filter Document from EndeavourPolicySearchCriteria through
 * four criteria steps that share that Document and a QueryCriteria tally, add a sort Document,
 * then run it with skip and limit and re-read each hit through the base class. Partial updates
 * send only the fields in the DTO's updates map as a set operation and return the record read back
 * afterwards.
 */
package com.melrotra.dp.xsb.persistence.mongodb.impl;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.mongodb.BasicDBObject;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.MongoCursor;
import com.melrotra.dp.xsb.commons.XSBException;
import com.melrotra.dp.xsb.persistence.dao.EndeavourPolicyDAO;
import com.melrotra.dp.xsb.persistence.dao.XSBDAOException;
import com.melrotra.dp.xsb.persistence.dao.XSBRecordDoesNotExistException;
import com.melrotra.dp.xsb.persistence.dto.AggregationDTO;
import com.melrotra.dp.xsb.persistence.dto.DTOType;
import com.melrotra.dp.xsb.persistence.dto.EndeavourPolicyDTO;
import com.melrotra.dp.xsb.persistence.dto.EndeavourPolicySearchCriteria;
import com.melrotra.dp.xsb.persistence.dto.SortCriteria;
import com.melrotra.dp.xsb.persistence.mongodb.messages.LogMessages;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.bson.Document;
import org.bson.conversions.Bson;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.data.mongodb.core.query.Update;
import org.springframework.stereotype.Repository;

@Repository
public class EndeavourPolicyDAOImpl extends DBEntityDAOImpl<EndeavourPolicyDTO> implements EndeavourPolicyDAO 
{
  private static final Logger logger = LoggerFactory.getLogger(EndeavourPolicyDAOImpl.class);

  private static final String POLICY_TYPE = "type";
  private static final String POLICY_NAME = "name";
  private static final String POLICY_KEY = "policyKey";
  private static final String POLICY_APP_TYPE = "applicationType";
  private static final String POLICY_SUB_TYPE = "subType";
  private static final String CASE_SENSITIVE = "CASE_SENSITIVE";
  private static final String CASE_INSENSITIVE = "CASE_INSENSITIVE";
  private static final String PATTERN_STAR = "*";
  /**
   * An update request must carry at least this many changed fields before anything is written.
   */
  private static final int MINIMUM_UPDATE_CRITERIA = 1;
  
    
  public EndeavourPolicyDAOImpl() 
  {
    super();
    myDTO = DTOType.ENDEAVOURPOLICY;
  }
  
  public List<String> getColumnNames()
  {
    return getColumnNames(myDTO.name());  
  }

  
  @Override  
  public Long create(EndeavourPolicyDTO domainObj)
  {
    // The key is derived only when it is absent, e.g. name "Gold" gives policyKey "gold"; a key
    // already set is kept as is, and a null name leaves the key null.
    if(domainObj.getPolicyKey() == null && domainObj.getPolicyName() != null)
    {
      domainObj.setPolicyKey(domainObj.getPolicyName().toLowerCase());    
    }
    return createWithLongId(domainObj);
  }

 
  @Override
  public void update(EndeavourPolicyDTO domainObj)
  {
    if(domainObj.getPolicyKey() == null && domainObj.getPolicyName() != null)
    {
      domainObj.setPolicyKey(domainObj.getPolicyName().toLowerCase());    
    }
    updateExistingDocument(domainObj);
  }
 
  
  /**
   * Each entry of the updates map becomes one set of its field name to its value, so only the
   * listed fields change and the rest of the stored document is untouched.
   */
  private Update getUpdateSpec(EndeavourPolicyDTO update)
  {
    Update u = new Update();
    

    Iterator<Map.Entry<EndeavourPolicyDTO.PolicyUpdatableField,Object>> iter = update.getUpdates().entrySet().iterator();
    Map.Entry<EndeavourPolicyDTO.PolicyUpdatableField,Object> me;
    while(iter.hasNext())
    {
      me = iter.next();
      u.set(me.getKey().getFieldName(),me.getValue());
    }  
    return u; 
    
  }
  
  
  public EndeavourPolicyDTO update(Long id, EndeavourPolicyDTO update) 
  {
    // A null request or an empty updates map writes nothing and just returns the current record,
    // so an unknown id fails the same way a plain read does.
    int c = update == null ? 0 : update.getUpdates().size();
    if(c < MINIMUM_UPDATE_CRITERIA)
    {
      return readByDocumentId(id, "entityId");
    }
    
    Update u = this.getUpdateSpec(update);
    final Query q = Query.query(Criteria.where("entityId").is(id));
    logger.debug(messageResource.getMessage(LogMessages.MONGO_UPDATE_POLICY.name(), new Object[]{"entityId",id,u},locale));
    
    updateDocumentByQuery( q,u);
    
    // The record is read back after the write so the caller gets the stored state, not the partial
    // request.
    return readByDocumentId(id, "entityId");
  }
  
  /**
   * The spec map is filled from the JSON string only when the map is missing, so a spec already
   * present wins; any parse failure surfaces as XSBException.
   */
  private void updateDTO(EndeavourPolicyDTO dto)
  {
    if(dto.getSpec() == null && dto.getSpecStr() != null)
    {
      ObjectMapper mapper = new ObjectMapper();
      try
      {
        TypeReference<Map<String, Object>> mapTypeRef = new TypeReference<Map<String, Object>>(){};
        Map<String, Object> map = mapper.readValue(dto.getSpecStr(), mapTypeRef);
        dto.setSpec(map);
      }
      catch (Exception e)
      {
        throw new XSBException();
      }
    } 
  
  }
  
  @Override
  public EndeavourPolicyDTO read(Long id)
  {
    EndeavourPolicyDTO domainObj = readByDocumentId(id, "entityId");
    updateDTO(domainObj);
    return domainObj;
  }


  @Override
  public EndeavourPolicyDTO readByName(String name)
  {
    EndeavourPolicyDTO domainObj = readByDocumentName(name);
    updateDTO(domainObj);
    return domainObj;
  }

  @Override
  public void delete(Long id)
  {
    deleteByDocumentId(id, "entityId");
  }
  
  public void deleteByName(String name)
  {
    deleteByDocumentName(name);
  }
  
  public List<EndeavourPolicyDTO> listAll()
  {
    List<EndeavourPolicyDTO> xList = listAllDocuments();
    for (EndeavourPolicyDTO dto : xList)
    {
      updateDTO(dto);
    }
    return xList;
      
  }
  
  public AggregationDTO aggregate(String filter, String group, String op, String sort, Long skipCount, Long recordCount)
  {
    return runAggregation(myDTO, filter, group, op, sort, skipCount, recordCount);
  }
  
  /**
   * Each SortCriteria adds its field with 1 for ascending or -1 for descending in list order, and
   * Document keeps insertion order, so earlier criteria sort first; with none the Document is
   * empty.
   */
  private Document nativeSortBuilder(EndeavourPolicySearchCriteria sC)
  {
    
    Document s = new Document();
    
    List<SortCriteria> scList = sC.getSortCriteria();
    SortCriteria criteria = null;
    int n = scList == null? 0: scList.size();
    if(n > 0)
    {

      for(int i = 0; i < n; i++)
      {
        criteria = scList.get(i);
        
        String fieldName = criteria.getFieldName();
        
        s.put( fieldName,criteria.isSortAscending().booleanValue() ? 1 : -1);          
      }
      
    }
    
    return s;
  }
  
  public List<EndeavourPolicyDTO> search(EndeavourPolicySearchCriteria searchCriteria)
  {
    // A fresh QueryCriteria collects a count and the last queried name and value while the filter
    // is built.
    Document q = nativeQueryBuilder(searchCriteria,new QueryCriteria());
    Document s = nativeSortBuilder(searchCriteria);

    List<EndeavourPolicyDTO> list = null;
    try
    {
      list = executeNativeQuery(q, s, searchCriteria.getStartIndex(), searchCriteria.getRequestCount());
    }
    catch(XSBRecordDoesNotExistException e)
    {
      logger.info("Record does not exist and hence returning empty list");
      list = new ArrayList<EndeavourPolicyDTO>();
    }
    
    return list;
    
  }
  
  private Document nativeQueryBuilder(EndeavourPolicySearchCriteria sC,QueryCriteria qC)
  {
    
    Document q = new Document();
    
    // The steps write different keys, so their conditions combine as an AND; if none applies the
    // empty Document matches every policy.
    addCriteriaForPolicy(sC, q, qC);
    addCriteriaForServiceId(sC, q, qC);
    addCriteriaForScheduleSysObj(sC, q, qC);
    addCriteriaForApplication(sC, q, qC);

    
    return q;
  }
  
  private void addCriteriaForPolicy(EndeavourPolicySearchCriteria sC,Document q,QueryCriteria qC)
  {
    List<Long> idList = sC.getPolicyIds();
    
    int n = idList == null? 0: idList.size();
    
    if(n > 0)
    {
      // Several ids use $in and one id uses plain equality, e.g. [7] gives entityId 7 while [7, 9]
      // gives entityId $in [7, 9].
      if(n > 1)
        q.put("entityId", new BasicDBObject("$in",idList));
      else
        q.put("entityId", idList.get(0));
      
      qC.incCriteriaCount();
      qC.setQueriedName("entityId");
      // Only the first id is recorded as the queried value, even when several are given.
      qC.setQueriedValue(idList.get(0));
      logger.debug(messageResource.getMessage(LogMessages.MONGO_QUERY_BUILDER_JOB_POLICYID.name(), new Object[]{idList.toString()},locale));
    }
  
    String ph = sC.getExactPhrase();
    String p = sC.getMatchesPattern();
     
    // A pattern takes precedence over an exact phrase, which takes precedence over the list of
    // names; only one of the three is applied.
    if(p != null)
    {
      int o = 0;
      String convAns = CASE_SENSITIVE;
      if(!sC.isCaseSensitive())
      {
        // Case-insensitive search adds the flag to the compiled pattern, so it travels with the
        // regex sent to the server.
        o |= Pattern.CASE_INSENSITIVE;
        convAns = CASE_INSENSITIVE;
      }
      
     String pat = PATTERN_STAR;
     // An empty pattern adds no condition, and "*" is what gets logged.
     if(!p.isEmpty())
     {
        String plc = p;
        Pattern xP = Pattern.compile(plc,o);
        pat = xP.pattern();
        // The driver encodes a Pattern as a BSON regex, which is unanchored, so "old" also matches
        // "Gold".
        q.put(POLICY_NAME,xP);
        qC.incCriteriaCount();
        qC.setQueriedName(POLICY_NAME);
        qC.setQueriedValue(plc);
     }
     logger.debug(messageResource.getMessage(LogMessages.MONGO_QUERY_BUILDER_FILE_PATTERN.name(), new Object[]{pat,o,convAns},locale));
      
    }        
    else if(ph != null)
    {
      // Case-sensitive phrases match name exactly; otherwise the lower-cased phrase matches
      // policyKey, which create and update keep as the lower-cased name, e.g. "GOLD" matches a
      // policy named "Gold".
      if(sC.isCaseSensitive())
      {
        q.put(POLICY_NAME,ph);
        logger.debug(messageResource.getMessage(LogMessages.MONGO_QUERY_BUILDER_FILE_EXACT_PHRASE.name(), new Object[]{ph},locale));
        qC.incCriteriaCount();
        qC.setQueriedName(POLICY_NAME);
        qC.setQueriedValue(ph);
      }
      else
      {
        String phlc = ph.toLowerCase();
        q.put(POLICY_KEY,phlc);
        logger.debug(messageResource.getMessage(LogMessages.MONGO_QUERY_BUILDER_FILE_EXACT_PHRASE.name(), new Object[]{phlc},locale));
        qC.incCriteriaCount();
        qC.setQueriedName(POLICY_KEY);
        qC.setQueriedValue(phlc);
      }
    }
    else
    {
      List<String> nameList = sC.getPolicyNames();  
      
      n = nameList == null? 0: nameList.size();
      if(n > 0)
      {
        if(n > 1)
          q.put(POLICY_NAME, new BasicDBObject("$in",nameList));
        else
          q.put(POLICY_NAME, nameList.get(0));
        
        qC.incCriteriaCount();
        qC.setQueriedName(POLICY_NAME);
        qC.setQueriedValue(nameList.get(0));
        logger.debug(messageResource.getMessage(LogMessages.MONGO_QUERY_BUILDER_JOB_POLICYNAME.name(), new Object[]{nameList.toString()},locale));
      }
    }
    
    
  }
  
  private void addCriteriaForServiceId(EndeavourPolicySearchCriteria sC,Document q,QueryCriteria qC)
  {
    String JOB_SERVICEID = "serviceId";
    
    List<String> sidList = sC.getServiceIds();
    int n = sidList == null? 0: sidList.size();
    
    if(n > 0)
    {
      if(n > 1)
        q.put(JOB_SERVICEID, new BasicDBObject("$in",sidList));
      else
        q.put(JOB_SERVICEID, sidList.get(0));
      
      qC.incCriteriaCount();
      qC.setQueriedName(JOB_SERVICEID);
      qC.setQueriedValue(sidList.get(0));
    }
    
  }
  
  private void addCriteriaForScheduleSysObj(EndeavourPolicySearchCriteria sC,Document q,QueryCriteria qC)
  {  
    String SCHEDULE_SYSOBJ = "sysObj";
    
    List<String> sList = sC.getSysObjs();
    
    int n = sList == null? 0: sList.size();
    
    if(n > 0)
    {
      if(n > 1)
        q.put(SCHEDULE_SYSOBJ, new BasicDBObject("$in",sList));
      else
        q.put(SCHEDULE_SYSOBJ, sList.get(0));
      
      qC.incCriteriaCount();
      qC.setQueriedName(SCHEDULE_SYSOBJ);
      qC.setQueriedValue(sList.get(0));
            
    }
    
  }
  
  private void addCriteriaForApplication(EndeavourPolicySearchCriteria sC,Document q,QueryCriteria qC)
  {
    
    List<String> appTypeList = sC.getAppTypeList();
    int n = appTypeList == null? 0: appTypeList.size();
    
    if(n > 0)
    {
      if(n > 1)
        q.put(POLICY_APP_TYPE, new BasicDBObject("$in",appTypeList));
      else
        q.put(POLICY_APP_TYPE, appTypeList.get(0));
      
      qC.incCriteriaCount();
      qC.setQueriedName(POLICY_APP_TYPE);
      qC.setQueriedValue(appTypeList.get(0));
    }

    // Sub types are filtered on their own, so both application type and sub type conditions may
    // apply together.
    List<String> subTypeList = sC.getSubTypeList();
    n = subTypeList == null? 0: subTypeList.size();
    
    if(n > 0)
    {
      if(n > 1)
        q.put(POLICY_SUB_TYPE, new BasicDBObject("$in",subTypeList));
      else
        q.put(POLICY_SUB_TYPE, subTypeList.get(0));
      
      qC.incCriteriaCount();
      qC.setQueriedName(POLICY_SUB_TYPE);
      qC.setQueriedValue(subTypeList.get(0));
    }
  }
  
  /**
   * A negative start is treated as 0 and a count below 1 means no limit, e.g. start -5 with count
   * 0 skips nothing and returns every match.
   */
  protected List<EndeavourPolicyDTO> executeNativeQuery(Bson query, Bson orderBy, int start, int count) 
  {
    int sk = 0;
    if(start > 0) sk = start;
    
    MongoCursor<Document> cursor = null;
    try 
    { 
       // The collection is the one named after myDTO, the same one the base class helpers use.
       final MongoCollection<Document> collection = mongoOps.getCollection(myDTO.name() );
       if(count < 1)
       {
         if(orderBy != null)
         {
           cursor = collection.find(query).sort(orderBy).skip(sk).cursor();
         }
         else
         {
           cursor = collection.find(query).skip(sk).cursor();
         }
       }
       else
       {
         if(orderBy != null)
         {
           cursor = collection.find(query).sort(orderBy).skip(sk).limit(count).cursor();
         }
         else
         {
           cursor = collection.find(query).skip(sk).limit(count).cursor();
         }
       }
      
       List<EndeavourPolicyDTO> xList = new ArrayList<EndeavourPolicyDTO>();
       while (cursor.hasNext()) 
       {
         // Each hit is re-read by _id through readByDocumentId, so there is one extra read per
         // result. A hit removed after the query matched it (a purge meanwhile) is left out.
         try
         {
           xList.add(readByDocumentId(cursor.next().get("_id"),"_id"));
         }
         catch(XSBRecordDoesNotExistException e)
         {
           logger.debug("Policy removed after the query matched it");
         }
       }
       
       return xList;
    }
    catch (Exception e)
    {
      // Every other failure, including a failed re-read, is wrapped with this DTO type. The cursor
      // is closed in all cases.
      XSBDAOException x = new XSBDAOException(e.toString(), e);
      x.setType(myDTO);
      throw x;
    }
    finally
    {
       // The cursor is null only if the failure came before the find.
       if(cursor!=null)
         cursor.close();
    }        

  }

}
