package com.melrotra.dp.xsb.persistence.dto;

import java.util.Date;

/**
 * The entity of file system datastore information 
 *
 */
public class DatastoreDTO  extends DTOBase
{

	/**
	 * The datastore types.
	 */
	public static enum DatastoreType
	{
		/**
		 * UNKNOWN is the fallback for null or unrecognized type names.
		 */
		UNKNOWN, GENERIC, NFS, NAS, VMFS
	};
	
	/**
	 * This is separate from the base id, and nothing here keeps the two in step.
	 */
	private Long datastoreId;  // the ID of the datastore
	private Long stgNodeId;   // the ID of the storage node hosting the datastore
	private Long stgVolumeId; // the ID of the storage node volume hosting the datastore
	private Long lunId; // the ID of the lun from which the datastore is carved 
	private Long provisionedSpace; // the provisioned space
	private Long capacity; // the capacity of the datastore
	private Long freeSpace; // the free space on the datastore
	private String datastoreName; // the datastore name
	private String stgHostAddress; // the storage host IP
	private String stgHostPath; // the host path of the datastore
	private String stgVolumePath; // the storage volume path
	private String properties; // additional properties
	private String urlPath; // the url path
	private Date lastUpdatedTime;
	
	
	public DatastoreDTO() 
	{
		// A new datastore starts as UNKNOWN, so getDatastoreType always has a valid name to parse.
		type = DatastoreType.UNKNOWN.name();
	}
	
	@Override
	public void setType(String type)
	{
		// Lenient, unlike CredentialDTO.setType. Input is upper-cased first, so "nfs" becomes NFS,
		// and an unrecognized name such as "cifs" falls back to UNKNOWN instead of throwing.
		if(type == null)
			setDatastoreType(DatastoreType.UNKNOWN);
		else
		{	
			try{
				DatastoreType x = DatastoreType.valueOf(type.toUpperCase());
				setDatastoreType(x);
			}catch (java.lang.IllegalArgumentException e){
				setDatastoreType(DatastoreType.UNKNOWN);
			}
		}	
	}
	 
	public DatastoreType getDatastoreType() 
	{
		// type always holds a DatastoreType name here, because setType and setDatastoreType store
		// only those names.
		return DatastoreType.valueOf(super.getType());
	}
	
	public void setDatastoreType(DatastoreType type) 
	{
		// The argument must not be null, since type.name() would throw NullPointerException.
		this.type = type.name();
	}
	
	public Long getDatastoreId()
	{
		return datastoreId;
	}
	
	public void setDatastoreId(Long datastoreId)
	{
		this.datastoreId = datastoreId;
	}
	
	public Long getStgNodeId() 
	{
		return stgNodeId;
	}
	
	public void setStgNodeId(Long stgNodeId) 
	{
		this.stgNodeId = stgNodeId;
	}
	
	public Long getStgVolumeId() 
	{
		return stgVolumeId;
	}
	
	public void setStgVolumeId(Long stgVolumeId) 
	{
		this.stgVolumeId = stgVolumeId;
	}
	
	
	public String getDatastoreName()
	{
		return datastoreName;
	}
	 
	public void setDatastoreName(String datastoreName)
	{
		this.datastoreName = datastoreName;
	}
	
	public String getStgHostAddress()
	{
		return stgHostAddress;
	}

	public void setStgHostAddress(String stgHostAddress) 
	{
		this.stgHostAddress = stgHostAddress;
	}

	public String getStgHostPath() 
	{
		return stgHostPath;
	}

	public void setStgHostPath(String stgHostPath) 
	{
		this.stgHostPath = stgHostPath;
	}

	public String getStgVolumePath() 
	{
		return stgVolumePath;
	}

	public void setStgVolumePath(String stgVolumePath) 
	{
		this.stgVolumePath = stgVolumePath;
	}

	public String getProperties() 
	{
		return properties;
	}

	public void setProperties(String properties) 
	{
		this.properties = properties;
	}

	public Long getCapacity() {
		return capacity;
	}

	public String getUrlPath() {
		return urlPath;
	}

	public Date getLastUpdatedTime() {
		return lastUpdatedTime;
	}

	public Long getProvisionedSpace() {
		return provisionedSpace;
	}

	public Long getFreeSpace() {
		return freeSpace;
	}

	public Long getLunId() {
		return lunId;
	}

	public void setUrlPath(String urlPath) {
		this.urlPath = urlPath;
	}

	public void setLastUpdatedTime(Date lastUpdatedTime) {
		this.lastUpdatedTime = lastUpdatedTime;
	}

	public void setProvisionedSpace(Long provisionedSpace) {
		this.provisionedSpace = provisionedSpace;
	}

	public void setFreeSpace(Long freeSpace) {
		this.freeSpace = freeSpace;
	}

	public void setCapacity(Long capacity) {
		this.capacity = capacity;
	}

	public void setLunId(Long lunId) {
		this.lunId = lunId;
	}
	
	
}
