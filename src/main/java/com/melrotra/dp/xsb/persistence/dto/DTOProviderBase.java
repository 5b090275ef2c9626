/*
 * A provider-level entity base that stores what discovery reports about an object: session, job,
 * host, catalog associations, protection and recovery details, RBAC placement, site and free-form
 * extra information. Subclasses inherit id, name, type and primary key from DTOBase. Identity
 * comes from the primary key whenever it is set: equals, compareTo and hashCode all compare or
 * hash that key, and equals and hashCode fall back to the base class when it is null. Every other
 * member is a plain accessor over its field, with no checks on the values stored.
 */
package com.melrotra.dp.xsb.persistence.dto;

import com.melrotra.dp.xsb.commons.annotations.ECJsonIgnoreNullValue;
import com.melrotra.dp.xsb.commons.annotations.ECSchemaProperty;

import java.util.Map;

/**
 * Base class for provider level objects (exposed to the end user), extend DTOBase.
 * Objects are equal, ordered and hashed by their primary key when it is set.
 *
 */
public abstract class DTOProviderBase extends DTOBase implements Comparable<DTOProviderBase>
{

	private Long sessionId; // the session ID when discovering the object
	private String objType; // the object type
	private String jobId; // the object/job ID from the provider
	@ECSchemaProperty(promptText = "Host")
	private String host; // the provider host address

	/**
	 * The array is stored and returned as the same reference, so callers that change its elements
	 * change this object's associations.
	 */
	@ECJsonIgnoreNullValue
	private CatalogAssociation[] association; // the association
	@ECJsonIgnoreNullValue
	private ProtectionInfo protectionInfo; // the protection information 

	@ECJsonIgnoreNullValue
	private RecoveryInfo recoveryInfo;
	
	@ECJsonIgnoreNullValue
	private String parentPk; // parent entity's primary key
	@ECJsonIgnoreNullValue
	private String recoveryPoint; // the recovery point for the entity
	private String providerNodeId;
	private String providerUniqueId;

	private String siteId; // ID of site to which entity belongs
	private String autoProvisionedsubPolicyName; // the name of sub policy associated to the auto provisioned asset
	@ECJsonIgnoreNullValue
	private String rbacPath; // the RBAC tree node path: e.g. "group/adminGroup/manager"
	@ECJsonIgnoreNullValue
	private Long rbacPathId; // the RBAC node path's ID
	/**
	 * Marked as an object in the schema, so the map holds arbitrary extra keys; the setter keeps
	 * the caller's map rather than a copy.
	 */
	@ECSchemaProperty(type = "object")
	@ECJsonIgnoreNullValue
	private Map<String, Object> extInfo; // extra information

	@ECJsonIgnoreNullValue
	private String location; // the location
	
	@ECJsonIgnoreNullValue
	private String metadataPath;

	@ECJsonIgnoreNullValue
	private boolean isProtected;

	@ECJsonIgnoreNullValue
	private boolean isFailed;

	/**
	 * Starts as true, so a new object counts as in HLO until setInHLO(false) is called.
	 */
	@ECJsonIgnoreNullValue
	private boolean inHLO = true;
	
	// Get/set methods
	public Map<String, Object> getExtInfo()
	{
		return extInfo;
	}

	public void setExtInfo( Map<String, Object> extInfo )
	{
		this.extInfo = extInfo;
	}
	
	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	
	public String getMetadataPath() {
		return metadataPath;
	}

	
	public void setMetadataPath(String metadataPath) {
		this.metadataPath = metadataPath;
	}
	
	public boolean isProtected() {
		return isProtected;
	}

	public void setProtected(boolean isProtected) {
		this.isProtected = isProtected;
	}

	public boolean isFailed() {
		return isFailed;
	}

	public void setFailed(boolean failed) {
		this.isFailed = failed;
	}

	public boolean isInHLO() {
		return inHLO;
	}

	public void setInHLO(boolean inHLO) {
		this.inHLO = inHLO;
	}
	
	public Long getSessionId()
	{
		return sessionId;
	}

	public void setSessionId( Long sessionId )
	{
		this.sessionId = sessionId;
	}

	public String getObjectType()
	{
		return objType;
	}

	public void setObjectType( String objectType )
	{
		this.objType = objectType;
	}

	public String getJobId()
	{
		return jobId;
	}

	public void setJobId( String jobId )
	{
		this.jobId = jobId;
	}

	/**
	 * Stores the type string exactly as given, null included, with no enum mapping; CredentialDTO
	 * and DatastoreDTO instead convert it to their own enums.
	 */
	@Override
	public void setType( String type )
	{
		this.type = type;
	}

	public String getHost()
	{
		return host;
	}

	public void setHost( String host )
	{
		this.host = host;
	}

	public CatalogAssociation[] getAssociation()
	{
		return association;
	}

	public void setAssociation( CatalogAssociation[] association )
	{
		this.association = association;
	}

	public ProtectionInfo getProtectionInfo()
	{
		return protectionInfo;
	}

	public void setProtectionInfo( ProtectionInfo protectionInfo )
	{
		this.protectionInfo = protectionInfo;
	}

	public String getParentPrimaryKey()
	{
		return parentPk;
	}

	public void setParentPrimaryKey( String pk )
	{
		this.parentPk = pk;
	}

	public String getRecoveryPoint()
	{
		return recoveryPoint;
	}

	public void setRecoveryPoint( String recoveryPoint )
	{
		this.recoveryPoint = recoveryPoint;
	}

	public String getProviderNodeId() {
		return providerNodeId;
	}

	public void setProviderNodeId(String providerNodeId) {
		this.providerNodeId = providerNodeId;
	}

	public String getProviderUniqueId() {
		return providerUniqueId;
	}

	public void setProviderUniqueId(String providerUniqueId) {
		this.providerUniqueId = providerUniqueId;
	}

	public String getSiteId()
	{
		return siteId;
	}

	public void setSiteId( String siteId )
	{
		this.siteId = siteId;
	}

	public String getRbacPath()
	{
		return rbacPath;
	}

	public void setRbacPath( String rbacPath )
	{
		this.rbacPath = rbacPath;
	}

	public Long getRbacPathId()
	{
		return rbacPathId;
	}

	public void setRbacPathId( Long rbacPathId )
	{
		this.rbacPathId = rbacPathId;
	}

	public String getAutoProvisionedsubPolicyName()
	{
		return autoProvisionedsubPolicyName;
	}

	public void setAutoProvisionedsubPolicyName( String autoProvisionedsubPolicyName )
	{
		this.autoProvisionedsubPolicyName = autoProvisionedsubPolicyName;
	}

	public RecoveryInfo getRecoveryInfo() {
		return recoveryInfo;
	}

	public void setRecoveryInfo(RecoveryInfo recoveryInfo) {
		this.recoveryInfo = recoveryInfo;
	}

	/**
	 * A set primary key decides equality alone, so two objects with the same key are equal even
	 * when every other field differs. Without a key, or when the argument is not a
	 * DTOProviderBase, the base-class equality applies.
	 */
	@Override
	public boolean equals( Object dto )
	{
		if( dto instanceof DTOProviderBase && getPrimaryKey() != null )
		{
			return getPrimaryKey().equals( ((DTOProviderBase)dto).getPrimaryKey() );
		}
		return super.equals( dto );
	}

	/**
	 * With no key of its own this returns -1 for any argument, so key-less objects sort first, and
	 * their order among themselves depends on which one makes the call. With a key, the result
	 * comes from the key's own compareTo against the other object's key.
	 */
	@Override
	public int compareTo( DTOProviderBase dto )
	{
		if( getPrimaryKey() != null )
		{
			return getPrimaryKey().compareTo( dto.getPrimaryKey() );
		}

		return -1;
	}

	/**
	 * Hashes the key whenever equals compares by key, so keyed objects that are equal share a hash
	 * code.
	 */
	@Override
	public int hashCode()
	{
		if( getPrimaryKey() != null  )
		{
			return getPrimaryKey().hashCode();
		}
		return super.hashCode();
	}
}
