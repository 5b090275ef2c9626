/*
 * Describes a cloud provider connection: an access key reference, a free-form property map, a
 * provider string and a set of feature switches, plus the ids of hypervisors and storage it
 * relates to. Every member is a plain accessor over its own field. setType stores into the
 * inherited type field. The two WORM switches are primitive booleans that default to false. The
 * backup, offload, archive, EC2 and deep-archive switches are Boolean wrappers that stay null
 * until set.
 */
package com.melrotra.dp.xsb.persistence.dto;

import com.melrotra.dp.xsb.commons.type.ObjWithHref;

import java.util.List;
import java.util.Map;

/**
 * CloudDTO object used for transferring the data related to the CloudProvider object.
 */
public class CloudProviderDTO extends DTOBase {
	private ObjWithHref		 		accesskey;
	/**
	 * Keys and values are stored as given; the getter returns the same map reference, or null if
	 * never set.
	 */
	private Map<String, Object>		properties;
	private String  provider;
	/**
	 * Primitive, so an unset value reads as false, unlike the Boolean switches below.
	 */
	private boolean wormProtected;
	private boolean archiveWormProtected;
	/**
	 * Nullable wrapper: null means never set, which callers must tell apart from false.
	 */
	private Boolean backupEnabled;
	private Boolean	offloadEnabled;
	private Boolean	archiveEnabled;	
	private Boolean	ec2ServiceEnabled;
	private Boolean deepArchiveEnabled;
	/**
	 * Both id lists are null until set and are returned by reference, so changes made through the
	 * getter reach this object.
	 */
	private List<Integer>	hypervisorIds;
	private List<Integer>	storageIds;
	private String hypervisorGroupId;
	
	public ObjWithHref getAccesskey()
	{
		return this.accesskey;
	}

	public void setAccesskey (ObjWithHref accesskey)
	{
		this.accesskey = accesskey;
	}
	
	public Map<String, Object> getProperties()
    {
        return properties;
    }

    public void setProperties(Map<String, Object> properties)
    {
        this.properties = properties;
    }

	public String getProvider() {
		return provider;
	}

	public void setProvider(String provider) {
		this.provider = provider;
	}

	/**
	 * Assigns the inherited field directly, so getType() returns what was passed here.
	 */
	@Override
	public void setType(String type)
	{
		this.type = type;
	}

	public boolean isWormProtected() {
		return wormProtected;
	}

	public void setWormProtected(boolean wormProtected) {
		this.wormProtected = wormProtected;
	}

	/**
	 * Returns a Boolean that is null when unset; unboxing it directly, e.g. in an if condition,
	 * throws NullPointerException.
	 */
	public Boolean isArchiveEnabled() {
		return archiveEnabled;
	}

	public void setArchiveEnabled(Boolean archiveEnabled) {
		this.archiveEnabled = archiveEnabled;
	}

	public Boolean isOffloadEnabled() {
		return offloadEnabled;
	}

	public void setOffloadEnabled(Boolean offloadEnabled) {
		this.offloadEnabled = offloadEnabled;
	}

	/**
	 * Same null-when-unset rule as the other Boolean switches.
	 */
	public Boolean getEc2ServiceEnabled() {
		return ec2ServiceEnabled;
	}

	public void setEc2ServiceEnabled(Boolean ec2ServiceEnabled) {
		this.ec2ServiceEnabled = ec2ServiceEnabled;
	}

	/**
	 * Null until setDeepArchiveEnabled is called.
	 */
	public Boolean isDeepArchiveEnabled() {
		return deepArchiveEnabled;
	}

	public void setDeepArchiveEnabled(Boolean deepArchiveEnabled) {
		this.deepArchiveEnabled = deepArchiveEnabled;
	}

	public List<Integer> getHypervisorIds() {
		return hypervisorIds;
	}

	public void setHypervisorIds(List<Integer> hypervisorIds) {
		this.hypervisorIds = hypervisorIds;
	}

	public List<Integer> getStorageIds() {
		return storageIds;
	}

	public void setStorageIds(List<Integer> storageIds) {
		this.storageIds = storageIds;
	}

	public String getHypervisorGroupId() {
		return hypervisorGroupId;
	}

	public void setHypervisorGroupId(String hypervisorGroupId) {
		this.hypervisorGroupId = hypervisorGroupId;
	}
	
	/**
	 * Defaults to false, like wormProtected.
	 */
	public boolean isArchiveWormProtected() {
		return archiveWormProtected;
	}

	public void setArchiveWormProtected(boolean archiveWormProtected) {
		this.archiveWormProtected = archiveWormProtected;
	}

	/**
	 * Null until setBackupEnabled is called.
	 */
	public Boolean isBackupEnabled() {
		return backupEnabled;
	}

	public void setBackupEnabled(Boolean backupEnabled) {
		this.backupEnabled = backupEnabled;
	}

}
