/*
 * Holds one policy record: service id, display name, key, spec string and maintenance counters,
 * plus a tree of nested holder classes for pre and post scripts and the guest app server, identity
 * and script info they use. Each property has a plain set method that only assigns. Several also
 * have an update method that assigns and records the field and its new value in the transient
 * updates map, so the map builds up the fields changed through update calls. The policy name is
 * the inherited DTO name, and setPolicyName also derives policyKey from it. isMaintenancePolicy
 * classifies the record from serviceId and the inherited type.
 */
package com.melrotra.dp.xsb.persistence.dto;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EndeavourPolicyDTO extends DTOBase {

	/**
	 * Compared against serviceId and the inherited type in isMaintenancePolicy; a match on either
	 * one marks a maintenance policy.
	 */
	private static String MaintenancePolicyServiceId = "com.melrotra.dp.xsb.serviceprovider.maintenance";
	private static String MaintenancePolicyServiceType = "maintenance";

	/**
	 * Names the fields that update methods record; each constant has exactly one matching update
	 * method, and getFieldName returns the property name it stands for, with NAME standing for the
	 * inherited name.
	 */
	public enum PolicyUpdatableField {
		SERVICEID("serviceId"),
		DISPLAYNAME("displayName"),
		POLICYKEY("policyKey"),
		LASTMAINTAINED("lastMaintained"),
		MAINTAINCOUNT("maintainCount"),
		SPECSTR("specStr"),
		APPLICATIONTYPE("applicationType"),
		NAME("name");
		
		private String fieldName;
		
		private PolicyUpdatableField(String value) {
			this.fieldName = value;
		}
		
		public String getFieldName() {
			return this.fieldName;
		}
	
	}

	/**
	 * Script settings for a policy: four plain strings and four GuestScript entries, grouped as
	 * pre and post pairs, plus the error flag.
	 */
	public static class Script {
		private String preScript;
		private String postScript;
		private String preSnap;
		private String postSnap;
		
		private GuestScript preGuest;
		private GuestScript postGuest;
		private GuestScript preGuestSnap;
		private GuestScript postGuestSnap;
		
		/**
		 * Boxed, so it is null when never set, which is distinct from an explicit false.
		 */
		private Boolean continueScriptsOnError;
		
		public String getPreScript() {
			return preScript;
		}
		public void setPreScript(String preScript) {
			this.preScript = preScript;
		}
		public String getPostScript() {
			return postScript;
		}
		public void setPostScript(String postScript) {
			this.postScript = postScript;
		}
		public String getPreSnap() {
			return preSnap;
		}
		public void setPreSnap(String preSnap) {
			this.preSnap = preSnap;
		}
		public String getPostSnap() {
			return postSnap;
		}
		public void setPostSnap(String postSnap) {
			this.postSnap = postSnap;
		}
		public GuestScript getPreGuest() {
			return preGuest;
		}
		public void setPreGuest(GuestScript preGuest) {
			this.preGuest = preGuest;
		}
		public GuestScript getPostGuest() {
			return postGuest;
		}
		public void setPostGuest(GuestScript postGuest) {
			this.postGuest = postGuest;
		}
		public GuestScript getPreGuestSnap() {
			return preGuestSnap;
		}
		public void setPreGuestSnap(GuestScript preGuestSnap) {
			this.preGuestSnap = preGuestSnap;
		}
		public GuestScript getPostGuestSnap() {
			return postGuestSnap;
		}
		public void setPostGuestSnap(GuestScript postGuestSnap) {
			this.postGuestSnap = postGuestSnap;
		}
		public Boolean getContinueScriptsOnError() {
			return continueScriptsOnError;
		}
		public void setContinueScriptsOnError(Boolean continueScriptsOnError) {
			this.continueScriptsOnError = continueScriptsOnError;
		}
		
	}
	
	/**
	 * Bundles the app server, identity and script info that one guest script entry refers to; each
	 * part stays null until set.
	 */
	public static class GuestScript {
		private Appserver appserver;
		private Identity identity;
		private ScriptInfo script;
		public Appserver getAppserver() {
			return appserver;
		}
		public void setAppserver(Appserver appserver) {
			this.appserver = appserver;
		}
		public Identity getIdentity() {
			return identity;
		}
		public void setIdentity(Identity identity) {
			this.identity = identity;
		}
		public ScriptInfo getScript() {
			return script;
		}
		public void setScript(ScriptInfo script) {
			this.script = script;
		}

		
	}
	
	/**
	 * Plain holder for an app server reference: href, name, id and a free-form metadata map;
	 * getters return the stored references, not copies.
	 */
	public static class Appserver {
		private String href;
		private String name;
		private String id;
		private Map<String,Object> metadata;
		
		public String getHref() {
			return href;
		}
		public void setHref(String href) {
			this.href = href;
		}
		public String getName() {
			return name;
		}
		public void setName(String name) {
			this.name = name;
		}
		public String getId() {
			return id;
		}
		public void setId(String id) {
			this.id = id;
		}
		public Map<String, Object> getMetadata() {
			return metadata;
		}
		public void setMetadata(Map<String, Object> metadata) {
			this.metadata = metadata;
		}
		
	}
	
	/**
	 * setArgs stores the given list itself, so later changes to that list show through getArgs.
	 */
	public static class ScriptInfo {
		private String href;
		private List<String> args;
		private Map<String,Object> metadata;
		
		public String getHref() {
			return href;
		}
		public void setHref(String href) {
			this.href = href;
		}
		public List<String> getArgs() {
			return args;
		}
		public void setArgs(List<String> args) {
			this.args = args;
		}
		public Map<String, Object> getMetadata() {
			return metadata;
		}
		public void setMetadata(Map<String, Object> metadata) {
			this.metadata = metadata;
		}
		
	}
	
	/**
	 * Holds both an Oskey and an Osuser alongside the useKeyAuthentication flag; nothing in this
	 * class picks one of them by the flag, so both can be set at once.
	 */
	public static class Identity {
		/**
		 * Primitive, so it is false on a new instance.
		 */
		private boolean useKeyAuthentication;
		private Oskey oskey;
		private Osuser osuser;
		
		public boolean isUseKeyAuthentication() {
			return useKeyAuthentication;
		}
		public void setUseKeyAuthentication(boolean useKeyAuthentication) {
			this.useKeyAuthentication = useKeyAuthentication;
		}
		public Oskey getOskey() {
			return oskey;
		}
		public void setOskey(Oskey oskey) {
			this.oskey = oskey;
		}
		public Osuser getOsuser() {
			return osuser;
		}
		public void setOsuser(Osuser osuser) {
			this.osuser = osuser;
		}

		
	}
	
	public static class Oskey {
		private String href;
		private String username;
		private Map<String,Object> metadata;
		
		public String getHref() {
			return href;
		}
		public void setHref(String href) {
			this.href = href;
		}
		public String getUsername() {
			return username;
		}
		public void setUsername(String username) {
			this.username = username;
		}
		public Map<String, Object> getMetadata() {
			return metadata;
		}
		public void setMetadata(Map<String, Object> metadata) {
			this.metadata = metadata;
		}
		
		
	}
	
	public static class Osuser {
		private String href;
		private Map<String,Object> metadata;
		
		public String getHref() {
			return href;
		}
		public void setHref(String href) {
			this.href = href;
		}
		public Map<String, Object> getMetadata() {
			return metadata;
		}
		public void setMetadata(Map<String, Object> metadata) {
			this.metadata = metadata;
		}
		
	}
	

	
	
	/**
	 * Transient, so Java serialization skips it and it is lost on a round trip; specStr is the
	 * non-transient counterpart.
	 */
	private transient Map<String,Object> spec;
	private String specStr;
	private String specType;

	private String applicationType;
	private String applicationSubtype;
	private String subType;

	private String version;

	private String serviceId;

	private String displayName;

	private String policyKey;

	private String sysObj;

	private Script script;

	private Long tenantId;
	
	/**
	 * Timestamps start at 0 rather than null, so their getters on a new instance return 0, not
	 * null.
	 */
	private Long lastUpdated = 0L;
	private Long lastMaintained = 0L;
	
	/**
	 * Starts at 0; updateMaintainCount stores the count it is given and does not increment it.
	 */
	private Integer maintainCount = 0;

	private boolean isSystemPolicy;

	private Map<String,Object> cleanupOptions;


	/**
	 * Collects field-to-value pairs written by the update methods. A later update of the same
	 * field overwrites the earlier value, and a null value is kept as a null entry, since HashMap
	 * allows one. Transient, so Java serialization does not carry it.
	 */
	private transient Map<PolicyUpdatableField,Object> updates = new HashMap<PolicyUpdatableField,Object>();

	public String toString()
	{
		// Uses the inherited name: a policy named Gold prints as Policy (Gold), and a null name
		// prints as Policy (null).
		return "Policy (" + getName() + ")";
	}

	public void setType(String type)
	{
		// Writes the inherited type field directly; isMaintenancePolicy reads it back through
		// getType.
		this.type = type;
	}
	
	public Map<String,Object> getSpec() {
		return spec;
	}

	/**
	@deprecated Use setSpecStr() instead. 
     */
	@Deprecated
	public void setSpec(Map<String,Object> spec) {
		this.spec = spec;
	}
	
	public String getSpecStr() {
		return specStr;
	}

	public void setSpecStr(String specStr) {
		this.specStr = specStr;
	}
	
	public void updateSpecStr(String specStr) {
		this.specStr = specStr;
		updates.put(PolicyUpdatableField.SPECSTR, specStr);
	}

	public String getSpecType() {
		return specType;
	}

	public void setSpecType(String specType) {
		this.specType = specType;
	}

	public String getApplicationType() {
		return applicationType;
	}

	public void setApplicationType(String applicationType) {
		this.applicationType = applicationType;
	}
	
	public void updateApplicationType(String applicationType) {
		this.applicationType = applicationType;
		updates.put(PolicyUpdatableField.APPLICATIONTYPE, applicationType);
	}

	public String getSubType() {
		return subType;
	}

	public void setSubType(String subType) {
		this.subType = subType;
	}	
	
	public String getApplicationSubtype() {
		return applicationSubtype;
	}

	public void setApplicationSubtype(String applicationSubtype) {
		this.applicationSubtype = applicationSubtype;
	}
	
	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}


	public String getServiceId() {
		return serviceId;
	}

	public void setServiceId(String serviceId) {
		this.serviceId = serviceId;
	}
	
	public void updateServiceId(String serviceId){
		this.serviceId = serviceId;
		updates.put(PolicyUpdatableField.SERVICEID, serviceId);
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}
	
	public void updateDisplayName(String displayName){
		this.displayName = displayName;
		updates.put(PolicyUpdatableField.DISPLAYNAME, displayName);
	}

	// The policy name is stored as the DTO name; setting it also derives the lower-case policy key.

	public String getPolicyName() {
		return super.getName();
	}

	/**
	 * Also derives policyKey by lower-casing the name with the default locale, so Gold_Policy
	 * gives gold_policy. A null name sets the DTO name to null but leaves policyKey unchanged.
	 */
	public void setPolicyName(String policyName) {
		super.setName(policyName);
		
		if (policyName != null)
		{
			policyKey = policyName.toLowerCase();
		}
	}
	
	/**
	 * Records NAME only and, unlike setPolicyName, leaves policyKey as it was, so policyKey
	 * changes and is recorded only through updatePolicyKey.
	 */
	public void updatePolicyName(String policyName) {
		super.setName(policyName);
		updates.put(PolicyUpdatableField.NAME, policyName);
	}

	public String getPolicyKey() {
		return policyKey;
	}

	public void setPolicyKey(String policyKey) {
		this.policyKey = policyKey;
	}
	
	public void updatePolicyKey(String policyKey){
		this.policyKey = policyKey;
		updates.put(PolicyUpdatableField.POLICYKEY, policyKey);
	}

	public String getSysObj() {
		return sysObj;
	}

	public void setSysObj(String sysObj) {
		this.sysObj = sysObj;
	}
	

	public Script getScript() {
		return script;
	}

	public void setScript(Script script) {
		this.script = script;
	}


	public Long getTenantId() {
		return tenantId;
	}

	public void setTenantId(Long tenantId) {
		this.tenantId = tenantId;
	}
	

	public Long getLastUpdated() {
		return lastUpdated;
	}

	/**
	 * No update method or enum constant exists for lastUpdated, so changes to it never reach the
	 * updates map.
	 */
	public void setLastUpdated(Long lastUpdated) {
		this.lastUpdated = lastUpdated;
	}

	public Long getLastMaintained() {
		return lastMaintained;
	}

	public void setLastMaintained(Long lastMaintained) {
		this.lastMaintained = lastMaintained;
	}
	
	public void updateLastMaintained(Long lastMaintained) {
		this.lastMaintained = lastMaintained;
		updates.put(PolicyUpdatableField.LASTMAINTAINED, lastMaintained);
	}

	public Integer getMaintainCount() {
		return maintainCount;
	}

	public void setMaintainCount(Integer maintainCount) {
		this.maintainCount = maintainCount;
	}
	
	public void updateMaintainCount(Integer maintainCount) {
		this.maintainCount = maintainCount;
		updates.put(PolicyUpdatableField.MAINTAINCOUNT, maintainCount);
	}

	public Map<String, Object> getCleanupOptions() {
		return cleanupOptions;
	}

	public void setCleanupOptions(Map<String, Object> cleanupOptions) {
		this.cleanupOptions = cleanupOptions;
	}
	
	/**
	 * Returns the live map, not a copy, so a caller that clears or edits it changes what this DTO
	 * reports.
	 */
	public Map<PolicyUpdatableField, Object> getUpdates() {
		return updates;
	}

	/**
	 * Replaces the map that the update methods write to; after passing null, every later update
	 * call throws NullPointerException.
	 */
	public void setUpdates(Map<PolicyUpdatableField, Object> updates) {
		this.updates = updates;
	}

	public boolean isMaintenancePolicy() {
		// serviceId is dereferenced first, so it must be non-null. The short-circuit || reads type
		// only when serviceId does not match, and type must then be non-null too. For example,
		// serviceId x with type maintenance returns true.
		if (getServiceId().equals(MaintenancePolicyServiceId) || getType().equals(MaintenancePolicyServiceType))
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	public boolean isSystemPolicy() {
		return isSystemPolicy;
	}

	/**
	 * Stores the flag only; isMaintenancePolicy does not consult it.
	 */
	public void setSystemPolicy(boolean isSystemPolicy) {
		this.isSystemPolicy = isSystemPolicy;
	}

}
