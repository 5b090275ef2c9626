/*
 * Keeps an in-memory map of resource relationships, keyed by the source's type name, then by
 * source id, and holding the set of related ids. Links are added and removed through
 * addRelationship and removeRelationship. Everything tied to one id is cleared through
 * removeRelatedRelationship, and links are read back through getRelationship. When a STORAGE_VSNAP
 * source changes, or any non-job-session resource is cleared, the storage record is read by id and
 * the throttle manager refreshes that storage's site. init must run before any other call, because
 * the map is created there.
 */
package com.melrotra.db.xsb.association.resourcerelationship;

import com.melrotra.dp.xsb.resource.manager.throttle.ThrottleManager;
import com.melrotra.dp.xsb.association.ResourceRelationship;
import com.melrotra.dp.xsb.association.ResourceRelationshipData;
import com.melrotra.dp.xsb.persistence.dao.StorageDAO;
import com.melrotra.dp.xsb.persistence.dto.StorageCommonDTO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import javax.annotation.PostConstruct;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

public class ResourceRelationshipImpl implements ResourceRelationship {
	private final static Logger logger = LoggerFactory.getLogger(ResourceRelationshipImpl.class);
	
	@Autowired 
	private StorageDAO storageDAO;
	@Autowired
	private ThrottleManager throttleManager;
	/**
	 * The nesting is type name, then source id, then related ids. Only the three type names
	 * registered in init have an inner map, so a lookup for any other type name returns null.
	 */
	private HashMap<String,HashMap<String,HashSet<String>>> resAssociation ;
	
	@PostConstruct
	public void init(){
		resAssociation = new HashMap<String,HashMap<String,HashSet<String>>>();
		resAssociation.put(ResourceType.JOB_SESSION.name(), new HashMap<String,HashSet<String>>());
		resAssociation.put(ResourceType.STORAGE_VSNAP.name(), new HashMap<String,HashSet<String>>());
		resAssociation.put(ResourceType.STORAGE_COS.name(), new HashMap<String,HashSet<String>>());
				
	}
	
	@Override
	public void addRelationship(String srcId,ResourceType srcRestype,String relatedResId,ResourceType relatedResType) {
		logger.info(" Add relationship " + srcId + "==> " + relatedResId);
		//add the relationship src id -> job session
		if (!resAssociation.get(srcRestype.name()).containsKey(srcId))
			resAssociation.get(srcRestype.name()).put(srcId, new HashSet<String>());
		resAssociation.get(srcRestype.name()).get(srcId).add(relatedResId);
		
		//Notify with update to throttle settings
		if ( srcRestype == ResourceType.STORAGE_VSNAP){
			sendNotificationForStorage(srcId);
		}
	}
	@Override
	public void removeRelationship(String srcId,ResourceType srcRestype,String relatedResId,ResourceType relatedResType) {
		logger.info(" Remove relationship " + srcId + "==> " + relatedResId);
		//remove the relationship src id -> job session
		if (resAssociation.get(srcRestype.name()).containsKey(srcId))
			resAssociation.get(srcRestype.name()).get(srcId).remove(relatedResId);
		
		// Also clears the reverse direction, from relatedResId to srcId, when that entry exists. A
		// missing entry on either side is skipped without error.
		if (resAssociation.get(relatedResType.name()).containsKey(relatedResId))
			resAssociation.get(relatedResType.name()).get(relatedResId).remove(srcId);
		
		//Notify with update to throttle settings
		if ( srcRestype == ResourceType.STORAGE_VSNAP){
			sendNotificationForStorage(srcId);
		}
		
	}
	@Override
	public boolean removeSourceRelationship(String srcId,ResourceType srcRestype) {
		return removeRelatedRelationship(srcId,srcRestype);
		
	}
	@Override
	public boolean removeRelatedRelationship(String relatedResId,ResourceType relatedResType) {
		logger.info("  Remove relationship for  " + relatedResId + "(" + relatedResType.name() + ")");
		if (relatedResType != ResourceType.JOB_SESSION){
			logger.info("  Remove relationship for path 1");
			if (resAssociation.get(relatedResType.name()).containsKey(relatedResId)){
				HashSet<String> jobSessionList = resAssociation.get(relatedResType.name()).get(relatedResId);
				
				//Now remove From JobSession 
				for ( String key : jobSessionList){
					if (resAssociation.get(ResourceType.JOB_SESSION.name()).containsKey(key)){
						resAssociation.get(ResourceType.JOB_SESSION.name()).get(key).remove(relatedResId);
					}
				}
				//The last step is to remove the Storage from Relationship Object
				resAssociation.get(relatedResType.name()).remove(relatedResId);
			}
			sendNotificationForStorage(relatedResId);
		}
		else
		{
			logger.info("  Remove relationship for path 2");
			for (ResourceType type : ResourceType.values()){
				String typeName = type.name();
				for(String cosKey : resAssociation.get(typeName).keySet() ){
					logger.info("  Remove relationship for path 3 " + typeName + " :::: " + cosKey + " ::: " +relatedResId);
					resAssociation.get(typeName).get(cosKey).remove(relatedResId);
				}
			}
		}
		
		return false;
	}
	

	/**
	 * The storage id must parse as a long, so "42" reads record 42. A non-numeric id, or a failed
	 * read or update, is logged and swallowed, and callers never see the error.
	 */
	private void sendNotificationForStorage(String storageId){
		//Notify with update to throttle settings
		logger.info("Send throttle change notification to storage " +storageId );
		try{
			StorageCommonDTO storageDTO = storageDAO.read(Long.parseLong(storageId));
			throttleManager.updateBySiteId(storageDTO.getSiteId());	
		}
		catch(Exception e) {
			logger.info("Send throttle change notification to " + storageId + " failed. Reason:",e);
		}
		
	}
	@Override
	public List<ResourceRelationshipData> getRelationship(String srcId,ResourceType srcRestype) {
		List<ResourceRelationshipData> result = new ArrayList<ResourceRelationshipData>();
		if (resAssociation.get(srcRestype.name()).containsKey(srcId)){
			HashSet<String> data = resAssociation.get(srcRestype.name()).get(srcId);
			for(String jobsession : data){
				result.add(new ResourceRelationshipData(ResourceType.JOB_SESSION.name(),jobsession));
			}
		}
		
		return result;
	}
	
}
