package com.melrotra.dp.xsb.persistence.mongodb.impl;

import com.mongodb.client.MongoCollection;
import com.mongodb.client.MongoCursor;
import com.melrotra.dp.xsb.commons.XSBCategory;
import com.melrotra.dp.xsb.commons.XSBLogMarker;
import com.melrotra.dp.xsb.persistence.dao.EndeavourTriggerJobDAO;
import com.melrotra.dp.xsb.persistence.dao.XSBDAOException;
import com.melrotra.dp.xsb.persistence.dto.DTOType;
import com.melrotra.dp.xsb.persistence.dto.EndeavourTriggerInfo;
import com.melrotra.dp.xsb.persistence.dto.EndeavourTriggerJobDTO;
import com.melrotra.dp.xsb.persistence.dto.EndeavourTriggerJobSearchCriteria;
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
import org.springframework.context.MessageSource;
import org.springframework.data.mongodb.core.query.BasicQuery;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.data.mongodb.core.query.Update;
import org.springframework.stereotype.Repository;

/**
 * This class implements the storage and retrieval methods for Job Triggers.
 *
 */
@Repository
public class EndeavourTriggerJobDAOImpl extends DBEntityDAOImpl<EndeavourTriggerJobDTO> implements EndeavourTriggerJobDAO {
	//Get the logging facility.
	private static final Logger logger = LoggerFactory.getLogger(EndeavourTriggerJobDAOImpl.class);

	//Constants used in this class file.
	private static final String JOBTRIGGER_CATEGORY = "category";
	private static final String JOBTRIGGER_TRIGGERID = "triggerId";
	private static final String JOBTRIGGER_JOBID = "jobId";
	private static final String JOBTRIGGER_ID = "entityId";
	private static final String JOBTRIGGER_NAME = "name";
	private static final int MINIMUM_QUERY_CRITERIA = 1;     //Exactly one criterion is required for a delete.
	private static final int MINIMUM_UPDATE_CRITERIA = 1;     //At least one updated field is required.

	/**
	 * Set the DTO type to ENDEAVOURTRIGGERJOB for the default constructor.
	 */
	public EndeavourTriggerJobDAOImpl() //Constructor
	{
		// myDTO names the collection and tags exceptions, so every query in this class depends on
		// it being set here.
		myDTO = DTOType.ENDEAVOURTRIGGERJOB;
	}

	/**
	 * This method adds a new Job Trigger record to the database.
	 * 
	 * @param domainObj JobTrigger object
	 * @return The long value of the user specified generated job trigger id.
	 */
	@Override
	public Long create(EndeavourTriggerJobDTO domainObj){ //inserts a record of EndeavourTriggerJob into MongoDB
		return super.createWithLongId(domainObj);
	}

	/**
	 * This method updates an existing Job Trigger record in the database.
	 * 
	 * @param domainObj JobTrigger object
	 */
	@Override
	public void update(EndeavourTriggerJobDTO domainObj){ //updates a record of EndeavourTriggerJob into MongoDB
		//DBEntityDAOImpl provides the common method used by all DAO implementation classes.
		super.updateExistingDocument(domainObj);
	}

	/**
	 * This method retrieves the corresponding Job Trigger object for the specified id.
	 * 
	 * @param id User specified job trigger id for document retrieval.
	 * @return Instance of the JobTrigger object.
	 */
	@Override
	public EndeavourTriggerJobDTO read(Long id){
		// Looks up by the entityId field rather than MongoDB's _id.
		return super.readByDocumentId(id, JOBTRIGGER_ID);
	}

	/**
	 * This method retrieves the corresponding Job Trigger object for the specified job trigger name.
	 * 
	 * @param name User specified job trigger name for document retrieval.
	 * @return Instance of the JobTrigger object.
	 */
	@Override
	public EndeavourTriggerJobDTO readByName(String name) { 
		return super.readByDocumentName(name);
	}

	/**
	 * This method deletes the Job Trigger records for the specified id.
	 * 
	 * @param id trigger job id.
	 */
	@Override
	public void delete(Long id){
		 super.deleteByDocumentId(id, JOBTRIGGER_ID);
	}

	/**
	 * This method deletes the Job Trigger records for the specified name.
	 * 
	 * @param name job trigger name.
	 */
	public void deleteByName(String name) {
		super.deleteByDocumentName(name);
	}

	/**
	 * This method lists all Endeavour Trigger Job records stored in the database.
	 */
	public List<EndeavourTriggerJobDTO> listAll(){
		return super.listAllDocuments();
	}

	/**
	 * This method executes a general purpose query on JobTrigger objects.
	 *
	 * @param query
	 *            User specified query for document finds.
	 * @return List of JobTrigger objects.
	 */
	protected List<EndeavourTriggerJobDTO> executeQuery(Query query) { //runs the specified query on the trigger job collection
		//Logging for operational control.
		logger.debug(messageResource.getMessage(LogMessages.MONGO_EXECUTE_QUERY.name(), new Object[] { myDTO.name() }, locale));
		try
		{
			// The collection is named after the DTO type, so the myDTO value set in the
			// constructor selects the collection.
			List<EndeavourTriggerJobDTO> xList = mongoOps.find(query, EndeavourTriggerJobDTO.class, myDTO.name()); //mongoOps as mentioned in DBEntityDAOImpl
			return xList;
		}
		catch(Exception e)
    	{
    		//An exceptional condition occurred.
    		XSBDAOException x = new XSBDAOException(e.toString(),e);
    		// Any failure is rethrown as an XSBDAOException tagged with this DTO type, so callers
    		// see one exception type.
    		x.setType(myDTO);
    		throw x;
    	}
	}
	
	/**
	 * This method retrieves the current internal triggers.
	 *
	 * @return List of JobTrigger objects.
	 */
	public List<EndeavourTriggerJobDTO> listInternalTriggers() {
		//Build query criteria spec.
		Query query = Query.query(Criteria.where(JOBTRIGGER_CATEGORY).is(XSBCategory.INTERNAL.toString()));
		return executeQuery(query);
	}

	/**
	 * This method retrieves the current schedule triggers.
	 *
	 * @return List of JobTrigger objects.
	 */
	public List<EndeavourTriggerJobDTO> listScheduleTriggers() {
		//Build query criteria spec.
		Query query = Query.query(Criteria.where(JOBTRIGGER_CATEGORY).is(XSBCategory.SCHEDULE.toString()));
		return executeQuery(query);
	}

	/*
	 * Return Endeavour trigger info stored in the trigger job table as a xsb trigger.
	 * 
	 * @name getTriggersForJobY
	 * @param Query to be run
	 * @return List<EndeavourTriggeInfo> List of Endeavour trigger info properly formatted.
	 */
	public List<EndeavourTriggerInfo> getTriggersForJobY(Query q) {
		
		//Get the Endeavour trigger records in the trigger job table.
		List<EndeavourTriggerJobDTO> t = executeQuery(q);
		
		//Create the conformed list.
		List<EndeavourTriggerInfo> triggers = new ArrayList<EndeavourTriggerInfo>();
		for(EndeavourTriggerJobDTO e : t )
		{
			// Only the trigger id and trigger info are carried over. An empty query result gives
			// an empty list.
			EndeavourTriggerInfo trigger = new EndeavourTriggerInfo(e.getTriggerId(), e.getTriggerInfo());
			triggers.add(trigger);
		}

		//Return the reconstituted list.
		return triggers;
	}

	/*
	 * Return the trigger ids of the trigger job records matching the specified query.
	 */
	public List<String> getTriggersForJobX(Query q) {
		
		//Get the Endeavour trigger records in the trigger job table.
		List<EndeavourTriggerJobDTO> t = executeQuery(q);
		
		//Create the conformed list.
		List<String> triggers = new ArrayList<String>();
		// Keeps the query's result order. A trigger id linked through several records appears once
		// per record.
		for(EndeavourTriggerJobDTO e : t )
		{
			triggers.add(e.getTriggerId());
		}

		//Return the reconstituted list.
		return triggers;
	}

	/**
	 * This method retrieves the trigger names mapped to the specified user specified job id.
	 * 
	 * @param jobId User specified job id for document finds.
	 * @return List of Strings containing fully qualified JobTrigger names.
	 */
	public List<String> getTriggersForJob(String jobId) {
		//Build query criteria spec.
		Query query2 = Query.query(Criteria.where(JOBTRIGGER_JOBID).is(jobId));
		return getTriggersForJobX(query2);
	}
	
	/**
	 * This method retrieves the trigger info mapped to the specified user specified job id.
	 * 
	 * @param jobId User specified job id for document finds.
	 * @return List of EndeavourTriggerInfo objects for the job.
	 */
	public List<EndeavourTriggerInfo> getTriggerInfoForJob(String jobId) {
		//Build query criteria spec.
		Query query2 = Query.query(Criteria.where(JOBTRIGGER_JOBID).is(jobId));
		return getTriggersForJobY(query2);
	}

	/**
	 * This method retrieves the schedule trigger names mapped to the specified user specified job id.
	 * 
	 * @param jobId User specified job id for document finds.
	 * @return List of Strings containing fully qualified JobTrigger names.
	 */
	public List<String> getScheduleTriggersForJob(String jobId) {
	    //Build query criteria spec.
	    Query query2 = Query.query(Criteria.where(JOBTRIGGER_JOBID).is(jobId).and(JOBTRIGGER_CATEGORY).is(XSBCategory.SCHEDULE.toString()));
	    // A record must match both the job id and the SCHEDULE category.
	    return getTriggersForJobX(query2);
	}

	/**
	 * This method retrieves the internal trigger names mapped to the specified user specified job id.
	 * 
	 * @param jobId User specified job id for document finds.
	 * @return List of Strings containing fully qualified JobTrigger names.
	 */
	public List<String> getInternalTriggersForJob(String jobId) {
	    //Build query criteria spec.
	    Query query2 = Query.query(Criteria.where(JOBTRIGGER_JOBID).is(jobId).and(JOBTRIGGER_CATEGORY).is(XSBCategory.INTERNAL.toString()));
	    return getTriggersForJobX(query2);
	}

	/**
	 * This method retrieves the jobs mapped to the Endeavour trigger.
	 *
	 * @param triggerId Trigger id for document finds.
	 * @return List of Strings containing the job ids.
	 */
	public List<String> getJobsForTrigger(String triggerId) {
		//Build query criteria spec.
		Query query2 = Query.query(Criteria.where(JOBTRIGGER_TRIGGERID).is(triggerId));
		// Gives one job id per matching record, in query order, and an empty list when the trigger
		// has no records.
		List<EndeavourTriggerJobDTO> list = executeQuery(query2);
		List<String> jobs = new ArrayList<>();
		for(EndeavourTriggerJobDTO e : list){
			jobs.add(e.getJobId());
		}
		return jobs;
	}
	
	/**
	 * This method retrieves the Job-Trigger record for the specified trigger id and job id.
	 * 
	 * @param triggerId Trigger id
	 * @param jobId Job id
	 * @return Instance of the JobTrigger object.
	 */
	public EndeavourTriggerJobDTO read(String triggerId, String jobId) {
		// The stored name of a trigger-job pair is the trigger id and the job id joined by a
		// colon. Example: trigger "7" and job "12" give "7:12".
		return readByName(triggerId + ':' + jobId);
	}
		
	/**
	 * This method deletes an existing Job-Trigger record from the database.
	 * 
	 * @param triggerId Trigger id
	 * @param jobId Job id
	 */
	public void delete(String triggerId, String jobId){
		 // The name must be built exactly as read(String, String) builds it, or the pair is not
		 // found.
		 deleteByName(triggerId + ':' + jobId);
	}
	
	/**
	 * This method inserts or updates a job trigger object as required.
	 * 
	 * @param domainObj JobTrigger object
	 * @return The long value of the user specified generated job trigger id.
	 */
	public Long upsert(EndeavourTriggerJobDTO domainObj) {
		
		//Check for existence of the job trigger key.
		Long kID = domainObj.getId();
		// Only a record without an id gets a new one. An existing id is kept, so the upsert
		// targets that record.
		if(kID == null)
		{
			//New job trigger so obtain the next id.
			kID = getNextId();
			// The id is written back onto the DTO before the upsert, so the stored record and the
			// caller's object carry the same id.
			domainObj.setId(kID);
		}
		
		//Upsert the specified job trigger so that it will be inserted if it doesn't already exist (and updated otherwise).
		updateWithAutoInsert(domainObj);
		
		//Return the id.
		return kID;
	}
    
	/**
	 * This method retrieves the current trigger-jobs for the specified trigger id.
	 * 
	 * @param non-qualified triggerId
	 * @return List of JobTrigger objects.
	 */
	public List<EndeavourTriggerJobDTO> listJobsForTrigger(String triggerId) {
		
		//Build query criteria spec.
		Query query = Query.query(Criteria.where(JOBTRIGGER_TRIGGERID).is(triggerId));
		return executeQuery(query);
	}
	
	 /**
	 * This method retrieves the current schedule trigger-jobs for the specified job id.
	 * 
	 * @param jobId
	 * @return List of JobTrigger objects.
	 */
	 public List<EndeavourTriggerJobDTO> listJobScheduleTriggers(String jobId) {
	  
	  //Build query criteria spec.
	  Query query = Query.query(Criteria.where(JOBTRIGGER_JOBID).is(jobId).and(JOBTRIGGER_CATEGORY).is(XSBCategory.SCHEDULE.toString()));
	  return executeQuery(query);
	 }
	 
	 /**
	 * This method retrieves the current internal trigger-jobs for the specified job id.
	 * 
	 * @param jobId
	 * @return List of JobTrigger objects.
	 */
	 public List<EndeavourTriggerJobDTO> listJobInternalTriggers(String jobId) {
	  
	  //Build query criteria spec.
	  Query query = Query.query(Criteria.where(JOBTRIGGER_JOBID).is(jobId).and(JOBTRIGGER_CATEGORY).is(XSBCategory.INTERNAL.toString()));
	  return executeQuery(query);
	 }
	 
	 /**
	 * This method retrieves the current trigger-jobs for the specified job id.
	 * 
	 * @param jobId
	 * @return List of JobTrigger objects.
	 */
	public List<EndeavourTriggerJobDTO> listJobTriggers(String jobId) {
		
		//Build query criteria spec.
		Query query = Query.query(Criteria.where(JOBTRIGGER_JOBID).is(jobId));
		return executeQuery(query);
	}
	
	/**
	 * This method builds a native API query document.
	 * 
	 * @param sC Reference to the EndeavourTriggerJobSearchCriteria object which is used for building the query.
	 * @return Reference to native query document.
	 */
	private Document nativeQueryBuilder(EndeavourTriggerJobSearchCriteria sC, QueryCriteria qC) {

		// MongoDB ANDs criteria on different fields, and an empty document matches every record.
		// Each add call overwrites the name and value captured in qC, so after all five calls qC
		// holds the last criterion added, in this order.
		Document q = new Document();
		addCriteriaForId(sC, q, qC);
		addCriteriaForName(sC, q, qC);
		addCriteriaForCategory(sC, q, qC);
		addCriteriaForJobId(sC, q, qC);
		addCriteriaForTriggerId(sC, q, qC);
		return q;
	}
	
	/**
	 * This method adds a criteria for the ID field.
	 * 
	 * @param sC Reference to the EndeavourTriggerJobSearchCriteria object which is used for building the query.
	 * @param q Reference to native query document.
	 */
	private void addCriteriaForId(EndeavourTriggerJobSearchCriteria sC, Document q, QueryCriteria qC) {

		Long id = sC.getId();
		// Null, zero and negative ids add no criterion.
		if (id != null && id > 0L) {
			logDebug(logger, messageResource, LogMessages.MONGO_QUERY_BUILDER_JOBTRIGGER_ID.name(), new Object[] { id }, locale, sC.getLogLevel());
			q.put(JOBTRIGGER_ID, id);
			qC.incCriteriaCount();
			qC.setQueriedName(JOBTRIGGER_ID);
			qC.setQueriedValue(id);
		}
	}
	/**
	 * This method adds a criteria for the Name field.
	 * 
	 * @param sC Reference to the EndeavourTriggerJobSearchCriteria object which is used for building the query.
	 * @param q Reference to native query document.
	 * @param qC Reference to the QueryCriteria object which is used for counting and capturing query details.
	 */
	private void addCriteriaForName(EndeavourTriggerJobSearchCriteria sC, Document q, QueryCriteria qC) {

		List<String> nList = sC.getJobTriggerNames();
		// A null or empty list adds no criterion. One value becomes a plain equality match and
		// several become an $in match. Example: ["a"] gives name = "a", while ["a","b"] gives name
		// in ["a","b"].
		int n = (nList == null ? 0 : nList.size());
		if (n > 0) {
			if (n > 1) {
				q.put(JOBTRIGGER_NAME, new Document("$in", nList));
			} else {
				q.put(JOBTRIGGER_NAME, nList.get(0));
			}
			logDebug(logger, messageResource, LogMessages.MONGO_QUERY_BUILDER_JOBTRIGGER_NAME.name(), new Object[] { nList.toString() }, locale,
					sC.getLogLevel());
			qC.incCriteriaCount();
			qC.setQueriedName(JOBTRIGGER_NAME);
			qC.setQueriedValue(nList.get(0));
		}
	}
	/**
	 * This method adds a criteria for the Category field.
	 * 
	 * @param sC Reference to the EndeavourTriggerJobSearchCriteria object which is used for building the query.
	 * @param q Reference to native query document.
	 * @param qC Reference to the QueryCriteria object which is used for counting and capturing query details.
	 */
	private void addCriteriaForCategory(EndeavourTriggerJobSearchCriteria sC, Document q, QueryCriteria qC) {

		List<String> cList = sC.getCategories();
		// Same rule as names: no criterion when empty, equality for one value, $in for several.
		int n = (cList == null ? 0 : cList.size());
		if (n > 0) {
			if (n > 1) {
				q.put(JOBTRIGGER_CATEGORY, new Document("$in", cList));
			} else {
				q.put(JOBTRIGGER_CATEGORY, cList.get(0));
			}
			logDebug(logger, messageResource, LogMessages.MONGO_QUERY_BUILDER_JOBTRIGGER_CATEGORY.name(), new Object[] { cList.toString() }, locale,
					sC.getLogLevel());
			qC.incCriteriaCount();
			qC.setQueriedName(JOBTRIGGER_CATEGORY);
			qC.setQueriedValue(cList.get(0));
		}
	}
	/**
	 * This method adds a criteria for the JobId field.
	 * 
	 * @param sC Reference to the EndeavourTriggerJobSearchCriteria object which is used for building the query.
	 * @param q Reference to native query document.
	 * @param qC Reference to the QueryCriteria object which is used for counting and capturing query details.
	 */
	private void addCriteriaForJobId(EndeavourTriggerJobSearchCriteria sC, Document q, QueryCriteria qC) {

		List<String> jList = sC.getJobIds();
		// Same rule as names: no criterion when empty, equality for one value, $in for several.
		int n = (jList == null ? 0 : jList.size());
		if (n > 0) {
			if (n > 1) {
				q.put(JOBTRIGGER_JOBID, new Document("$in", jList));
			} else {
				q.put(JOBTRIGGER_JOBID, jList.get(0));
			}
			logDebug(logger, messageResource, LogMessages.MONGO_QUERY_BUILDER_JOBTRIGGER_JOBID.name(), new Object[] { jList.toString() }, locale,
					sC.getLogLevel());
			qC.incCriteriaCount();
			qC.setQueriedName(JOBTRIGGER_JOBID);
			qC.setQueriedValue(jList.get(0));
		}
	}
	/**
	 * This method adds a criteria for the TriggerId field.
	 * 
	 * @param sC Reference to the EndeavourTriggerJobSearchCriteria object which is used for building the query.
	 * @param q Reference to native query document.
	 * @param qC Reference to the QueryCriteria object which is used for counting and capturing query details.
	 */
	private void addCriteriaForTriggerId(EndeavourTriggerJobSearchCriteria sC, Document q, QueryCriteria qC) {

		List<String> tList = sC.getTriggerIds();
		// Same rule as names: no criterion when empty, equality for one value, $in for several.
		int n = (tList == null ? 0 : tList.size());
		if (n > 0) {
			if (n > 1) {
				q.put(JOBTRIGGER_TRIGGERID, new Document("$in", tList));
			} else {
				q.put(JOBTRIGGER_TRIGGERID, tList.get(0));
			}
			logDebug(logger, messageResource, LogMessages.MONGO_QUERY_BUILDER_JOBTRIGGER_TRIGGERID.name(), new Object[] { tList.toString() }, locale,
					sC.getLogLevel());
			qC.incCriteriaCount();
			qC.setQueriedName(JOBTRIGGER_TRIGGERID);
			qC.setQueriedValue(tList.get(0));
		}
	}
	
	/**
	 * This method executes a delete query.
	 * 
	 * @param sC Reference to the EndeavourTriggerJobSearchCriteria object which is used for building the query.
	 * @return Number of deleted records.
	 */
	public long delete(EndeavourTriggerJobSearchCriteria sC) {
		
		//Set an initial value to the deletion count.
		long deletedCount = 0L;
		
		//Create the criteria object for counting and passing information for logging.
		QueryCriteria qC = new QueryCriteria();
		
		//Build all the specified deletion criteria and set the criteria count.
		Document nq = nativeQueryBuilder(sC, qC);
		// The call also fills qC, whose criterion count and captured field and value drive the
		// check below; the returned document holds every listed value for the delete.
		int criCount = qC.getCriteriaCount();
		
		//Check if the minimum criteria was satisfied.
		if(criCount != MINIMUM_QUERY_CRITERIA)
		{
			//Selection criteria exception thrown because minimum selection criteria not met.
			throw new XSBDAOException(messageResource.getMessage(LogMessages.MONGO_SELECTION_CRITERIA.name(), new Object[] { criCount, MINIMUM_QUERY_CRITERIA }, locale), myDTO);
		}
		
		//Log deletion details.
		logDebug(logger, messageResource, LogMessages.MONGO_EXECUTE_DELETE.name(), new Object[] { myDTO.name() }, locale, sC.getLogLevel());
		
		//Extract the critera details.
		String field = qC.getQueriedName();
		// With exactly one criterion, qC holds that criterion's field and value, so the delete
		// matches on that one field.
		Object id = qC.getQueriedValue();
		if(id != null && field != null)
		{
			//Log query details immediately prior to running it.
			logDebug(logger, messageResource, LogMessages.MONGO_DELETE_CRITERIA.name(), new Object[] { field, id }, locale, sC.getLogLevel());
			
			//Build query criteria spec.
			Query q = new BasicQuery(nq);
			
			//Delete any records matching the specified query.
			deletedCount = deleteByDocumentQuery(q);
		}
		// Returns 0 without deleting anything when the captured field or value is null.
		return deletedCount;
	}
	
	/**
	 * This method builds the update specification for native updates.
	 * 
	 * @param update User specified class used for building update specification.
	 * @returns Update object for update processing.
	 */
	private Update getUpdateSpec(EndeavourTriggerJobDTO update) {
		
		//Build the update details.
		Update u = new Update();
		// Each updatable field is written with set under its stored field name. Fields absent from
		// the map are left unchanged.
		Iterator<Map.Entry<EndeavourTriggerJobDTO.JobTriggerUpdatableField, Object>> iter = update.getUpdates().entrySet().iterator();
		while (iter.hasNext()) {
			//Capture update entry details.
			Map.Entry<EndeavourTriggerJobDTO.JobTriggerUpdatableField, Object> me = iter.next();
			
			//Extract the field update specifications.
			u.set(me.getKey().getFieldName(), me.getValue());
		}
		return u;
	}
	/**
	 * This method performs a native API update operation.
	 * 
	 * @param id The job trigger id to be updated
	 * @param update Update criteria values
	 * @return DTO representing the job trigger update
	 */
	public EndeavourTriggerJobDTO update(Long jobTriggerId, EndeavourTriggerJobDTO update) {
		
		//Check the update criteria.
		int c = (update == null ? 0 : update.getUpdates().size());
		// A null update counts as zero fields and is rejected here. That is what lets the later
		// update.getUpdates() calls run without a null check.
		if(c < MINIMUM_UPDATE_CRITERIA)
		{
			//Update criteria exception thrown because minimum update criteria not met.
			throw new XSBDAOException(messageResource.getMessage(LogMessages.MONGO_UPDATE_MIN_FIELD.name(), new Object[] { c, MINIMUM_UPDATE_CRITERIA }, locale), myDTO);
		}

		//Build the update details.
		Update u = getUpdateSpec(update);
		
		//Log update details.
		logDebug(logger, messageResource, LogMessages.MONGO_EXECUTE_UPDATE.name(), new Object[] { myDTO.name() }, locale);
		
		//Capture query criteria details.
		String field = JOBTRIGGER_ID;
		// Matching is on the entityId field, the same field read(Long) uses, not on MongoDB's _id.
		// The record is read again afterwards so the caller gets the stored result.
		Object id = jobTriggerId;
		
		//Log query details immediately prior to running it.
		logDebug(logger, messageResource, LogMessages.MONGO_UPDATE_CRITERIA.name(), new Object[] { field, id, update.getUpdates() }, locale);
		
		//Build query criteria spec.
		Query q = Query.query(Criteria.where(field).is(id));
				
		//Update any records matching the specified query.
		updateDocumentByQuery(q, u);
    	
    	//Read up the revised value to be returned to the caller.
    	return readByDocumentId(jobTriggerId, JOBTRIGGER_ID);
	}

	/**
	 * This method builds a native API sort document.
	 * 
	 * @param sC Reference to the EndeavourTriggerJobSearchCriteria object which is used for building the query.
	 * @return Reference to native sort document.
	 */
	private Document nativeSortBuilder(EndeavourTriggerJobSearchCriteria sC) {

		Document s = new Document();
		List<SortCriteria> scList = sC.getSortCriteria();
		SortCriteria criteria = null;
		// A null or empty sort list gives an empty document, which leaves the results unsorted.
		int n = (scList == null ? 0 : scList.size());
		if (n > 0) {
			for (int i = 0; i < n; i++) {
				criteria = scList.get(i);
				String fieldName = criteria.getFieldName();
				// Document keeps insertion order, so the list order sets the sort priority. A
				// field listed twice keeps its first position but takes the later direction.
				// Ascending maps to 1 and descending to -1.
				s.put(fieldName, (criteria.isSortAscending() ? 1 : -1));
			}
		}
		return s;
	}
	
	/**
	 * This method returns the typed EndeavourTriggerJob object for the specified internal document id.
	 * 
	 * @param id Internal document id
	 * @return Endeavour trigger job object
	 */
	public EndeavourTriggerJobDTO readObject(Object id) {
		// Unlike read(Long), this matches MongoDB's own _id field, which executeNativeQuery passes
		// in.
		return super.readByDocumentId(id, "_id");
	}

	/**
	 * This method executes a native API query.
	 * 
	 * @param query Native query document
	 * @param orderBy Native query order by document
	 * @param start Zero relative page position
	 * @param max Page dimension
	 * @return List of EndeavourTriggerJob objects
	 */
	protected List<EndeavourTriggerJobDTO> executeNativeQuery(Bson query, Bson orderBy, int start, int max) {

		//Log the query details.
		logDebug(logger, messageResource, LogMessages.MONGO_EXECUTE_QUERY.name(), new Object[] { myDTO.name() }, locale);

		//Process all documents found based on the specified criteria.
		int sk = 0;
		// Negative start values are treated as 0, because skip takes no negative count.
		if (start > 0) {
			sk = start;
		}
		MongoCursor<Document> cursor = null;
		try {
			MongoCollection<Document> collection = mongoOps.getCollection(myDTO.name());
			// An empty sort document applies no ordering, and a max of 0 means no limit in the
			// MongoDB driver. Example: start 20 and max 10 return matches 21 to 30 in sort order.
			cursor = collection.find(query).sort(orderBy).skip(sk).limit(max).cursor();
			List<EndeavourTriggerJobDTO> xList = new ArrayList<EndeavourTriggerJobDTO>();
			while (cursor.hasNext()) {
				// Each match is read again by its _id through readObject so the results come back
				// as typed DTOs. This costs one extra read per document.
				xList.add(readObject(cursor.next().get("_id")));
			}
			return xList;
		} catch (Exception e) {
			// An exceptional condition occurred.
			XSBDAOException x = new XSBDAOException(e.toString(), e);
			x.setType(myDTO);
			throw x;
		} finally {
			// Closing in finally releases the server cursor even when reading or conversion fails.
			if (cursor != null) {
				cursor.close();
			}
		}
	}	
	
	/**
	 * This method runs a native API query which uses the EndeavourTriggerJobSearchCriteria class.
	 * 
	 * @param searchCriteria Reference to the EndeavourTriggerJobSearchCriteria object which is used for building the query.
	 * @return Reference to the List of DTO objects.
	 */
	public List<EndeavourTriggerJobDTO> search(EndeavourTriggerJobSearchCriteria searchCriteria) {
		
		//Build the specified query and sort spec.
		Document q = nativeQueryBuilder(searchCriteria, new QueryCriteria());
		// A fresh QueryCriteria is passed only because the builder requires one. Its count is not
		// checked, so a search with no criteria returns every record, paged.
		Document s = nativeSortBuilder(searchCriteria);
		
		//Run the native query and return the results.
		return executeNativeQuery(q, s, searchCriteria.getStartIndex(), searchCriteria.getRequestCount());
		
	}
	/**
	 * This method logs a message on the specified logger instance.
	 * 
	 * @param logger Reference to logger which receives the log message.
	 * @param mR Message resource used for localized formatting of the log message.
	 * @param code Message code used for formatting message.
	 * @param args Message parameters.
	 * @param userLocale The message specific locale.
	 * @param e Optional exception.
	 * @param logLevel Log level; values above 0 log at debug, otherwise at info. 
	 */
	public void logMessage(Logger logger, MessageSource mR, String code, Object[] args, Locale userLocale, Exception e, int logLevel) {

		//Set message name in Mapped Diagnostic Context.
		MDC.put(XSBLogMarker.CUSTOM_MESSAGE_NAME.name(), code);
		// The MDC entry is set before logging so that this log line carries its message code.
		String message = mR.getMessage(code, args, userLocale);
		if (e != null) {
			// A level above 0 logs at debug, and 0 or below logs at info, with or without an
			// exception.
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
		// The MDC entry is blanked after logging so the message name does not carry over to later
		// log lines on this thread.
		MDC.put(XSBLogMarker.CUSTOM_MESSAGE_NAME.name(), "");
	}

	/**
	 * This method logs an informational message on the specified logger instance.
	 * 
	 * @param logger Reference to logger which receives the log message.
	 * @param mR Message resource used for localized formatting of the log message.
	 * @param code Message code used for formatting message.
	 * @param args Message parameters.
	 * @param userLocale The message specific locale.
	 */
	public void logInfo(Logger logger, MessageSource mR, String code, Object[] args, Locale userLocale) {
		// Level 0 always logs at info.
		logMessage(logger, mR, code, args, userLocale, null, 0);
	}

	/**
	 * This method logs a debug message on the specified logger instance.
	 * 
	 * @param logger Reference to logger which receives the log message.
	 * @param mR Message resource used for localized formatting of the log message.
	 * @param code Message code used for formatting message.
	 * @param args Message parameters.
	 * @param userLocale The message specific locale.
	 */
	public void logDebug(Logger logger, MessageSource mR, String code, Object[] args, Locale userLocale) {
		// Level 1 always logs at debug.
		logMessage(logger, mR, code, args, userLocale, null, 1);
	}

	/**
	 * This method logs a debug message on the specified logger instance.
	 * 
	 * @param logger Reference to logger which receives the log message.
	 * @param mR Message resource used for localized formatting of the log message.
	 * @param code Message code used for formatting message.
	 * @param args Message parameters.
	 * @param userLocale The message specific locale.
	 * @param logLevel Log level; values above 0 log at debug, otherwise at info.
	 */
	public void logDebug(Logger logger, MessageSource mR, String code, Object[] args, Locale userLocale, int logLevel) {
		// The caller's level decides, so search criteria can pass a level of 0 or below to send a
		// request's messages to info.
		logMessage(logger, mR, code, args, userLocale, null, logLevel);
	}
}
