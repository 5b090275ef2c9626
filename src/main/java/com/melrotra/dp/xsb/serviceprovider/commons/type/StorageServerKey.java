/*
 * Interns storage server keys. The static get method looks up a key by type, storage id and
 * storage server id in a three-level map, and creates and stores one only when that triple is
 * missing, so equal arguments return the same instance. equals compares all three fields.
 */
package com.melrotra.dp.xsb.serviceprovider.commons.type;

import java.util.HashMap;
import java.util.Map;

import javax.validation.constraints.NotNull;

public class StorageServerKey
{
	@NotNull
	private String type;

	@NotNull
	private String storageId;

	private String storageServerId;

	/**
	 * Nested by type, then storage id, then storage server id. A null storage server id is a valid
	 * innermost key because HashMap accepts null keys.
	 */
	private static Map<String, Map<String, Map<String, StorageServerKey>>> _cache = new HashMap<String, Map<String, Map<String, StorageServerKey>>>();
	
	public static StorageServerKey get(String type, String storageId, String storageServerId)
	{
		// Runs only when assertions are enabled; otherwise a null type or storage id is simply
		// cached as a map key.
		assert(type != null && storageId != null);

		// try to find existing one
		Map<String, Map<String, StorageServerKey>> typeMap = _cache.get(type);
		// if type does not exist, create
		if(typeMap == null)
		{
			typeMap = new HashMap<String, Map<String, StorageServerKey>>();
			_cache.put(type, typeMap);
		}
		
		Map<String, StorageServerKey> storageMap = typeMap.get(storageId);
		// if storage id does not exist, create
		if(storageMap == null)
		{
			storageMap = new HashMap<String, StorageServerKey>();
			typeMap.put(storageId, storageMap);
		}
		
		// For example, calling get("a","s",null) twice finds the entry stored under null on the
		// first call and returns that same object.
		StorageServerKey serverKey = storageMap.get(storageServerId);
		// if storage server id does not exist, create
		if(serverKey == null)
		{
			serverKey = new StorageServerKey(type, storageId, storageServerId);
			storageMap.put(storageServerId, serverKey);
		}
		
		return serverKey;
	}

	/**
	 * Because the constructor is protected, only this package and subclasses can build instances
	 * directly; other code goes through get.
	 */
	protected StorageServerKey(String type, String storageId, String storageServerId)
	{
		super();
		this.type = type;
		this.storageId = storageId;
		this.storageServerId = storageServerId;
	}

	public String getType()
	{
		return type;
	}

	public void setType(String type)
	{
		this.type = type;
	}

	public String getStorageId()
	{
		return storageId;
	}

	public void setStorageId(String storageId)
	{
		this.storageId = storageId;
	}

	public String getStorageServerId()
	{
		return storageServerId;
	}

	public void setStorageServerId(String storageServerId)
	{
		this.storageServerId = storageServerId;
	}

	@Override
	public boolean equals(Object obj)
	{
	    if(obj == null) { return false; }
	    
	    if(obj instanceof StorageServerKey)
	    {
	    	if(this == obj) 
	    	{
	    		return true;
	    	}
	    	StorageServerKey oKey = (StorageServerKey)obj;
	    	// Relies on type and storageId being non-null, as get asserts.
	    	if(type.equals(oKey.getType()) && storageId.equals(oKey.getStorageId()))
	    	{
	    		// A null storage server id matches only another null.
	    		if(this.storageServerId == null)
	    		{
	    			return oKey.getStorageServerId() == null;
	    		}
	    		else
	    		{
	    			return storageServerId.equals(oKey.getStorageServerId());
	    		}
	    	}
	    }
	    
	    return false;
	}
}
