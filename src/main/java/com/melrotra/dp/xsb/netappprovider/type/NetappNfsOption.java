/*
 * Holds one set of option values as a plain mutable bean, with a private field and a public
 * getter/setter pair for each option. Yes/no style options are typed String, numeric ones Integer,
 * and one field nests a ClusterNetappNfsOption. No method reads or changes any field besides its
 * own, so setters may be called in any order and nothing is checked or derived. Callers fill an
 * instance through the setters and read it back through the getters.
 */
package com.melrotra.dp.xsb.netappprovider.type;

import com.melrotra.dp.xsb.commons.annotations.ECSchemaProperty;

/**
 * The class declares no constructor, so only the implicit no-argument one exists. A new instance
 * starts with every field null, and any option never set stays null.
 */
public class NetappNfsOption {
	/**
	 * The String options carry their text exactly as given. The class defines no accepted
	 * spellings, so any value, including null or an empty string, is stored unchanged.
	 */
	private String acachePersistenceEnabled;
	private String alwaysDenyTruncate;
	private String exportAllowProvisionalAccess;
	private String exportAutoUpdate;
	private String exportExportfsCommentOnDelete;
	private String hideSnapshot;
	private String ipv6Enable;
	private String kerberosEnable;
	private String lockingCheckDomain;
	private String mountRootonly;
	private String mountdTrace;
	private String netgroupStrict;
	private String notifyCarryover;
	private String ntaclDisplayPermissivePerms;
	private String perClientStatsEnable;
	/**
	 * The numeric options are Integer rather than int, so null can mean "not set", distinct from a
	 * real 0. A caller that unboxes a getter result into an int gets a NullPointerException when
	 * the option was never set.
	 */
	private Integer assistQueueLimit;
	private Integer exportHarvestTimeout;
	private Integer exportNegTimeout;
	private Integer exportPosTimeout;
	private Integer exportSesolveTimeout;
	/**
	 * The high and low values are separate fields with no link. No setter compares them, so a low
	 * larger than its high, for example 10 against 5, is stored unchanged.
	 */
	private Integer ifcRcvHigh;
	private Integer ifcRcvLow;
	private Integer ifcXmtHigh;
	private Integer ifcXmtLow;
	private Integer maxNumAuxGroups;
	private String requireValidMappedUid;
	private String responseTrace;
	private Integer responseTrigger;
	/**
	 * As with the other numeric options, any Integer is accepted, including negative numbers.
	 * Nothing limits the range.
	 */
	private Integer rpcsecCtxHigh;
	private Integer rpcsecCtxIdle;
	private String tcpEnable;
	/**
	 * This is the only field in the class that carries ECSchemaProperty. The blank line after it
	 * does not matter, because Java binds the annotation to the next declaration, thinProvEjuke.
	 */
	@ECSchemaProperty(promptText = "Thin Provision EJuke")
	
	private String thinProvEjuke;
	private String udpEnable;
	private Integer udpXfersize;
	/**
	 * The version flags are stored independently. Nothing stops all of them from being set
	 * together, or left null together.
	 */
	private String v2Df2gbLim;
	private String v2Enable;
	private String v3Enable;
	private String v4Enable;
	private String v4AclEnable;
	private String v4IdDomain;
	private String v4ReadDelegation;
	private String v4WriteDelegation;
	private String webnfsEnable;
	private String webnfsRootDir;
	/**
	 * This field is independent of webnfsRootDir. Setting one never updates the other, so the
	 * caller must keep them consistent.
	 */
	private String webnfsRootDirSet;
	/**
	 * This field holds a reference to a separate option object. A new instance leaves it null
	 * until setNfsOptionsClst is called.
	 */
	private ClusterNetappNfsOption nfsOptionsClst;
	
	//methods
	
	public String getAcachePersistenceEnabled() {
		// The getters return the stored field directly, so a null comes back as null, not as a
		// default.
		return acachePersistenceEnabled;
	}

	/**
	 * The setters assign their argument with no trimming or validation. A later call overwrites an
	 * earlier one, so calling twice keeps only the last value.
	 */
	public void setAcachePersistenceEnabled(String acachePersistenceEnabled) {
		this.acachePersistenceEnabled = acachePersistenceEnabled;
	}

	public String getAlwaysDenyTruncate() {
		return alwaysDenyTruncate;
	}

	public void setAlwaysDenyTruncate(String alwaysDenyTruncate) {
		this.alwaysDenyTruncate = alwaysDenyTruncate;
	}

	public String getExportAllowProvisionalAccess() {
		return exportAllowProvisionalAccess;
	}

	public void setExportAllowProvisionalAccess( String exportAllowProvisionalAccess) {
		this.exportAllowProvisionalAccess = exportAllowProvisionalAccess;
	}

	public String getExportAutoUpdate() {
		return exportAutoUpdate;
	}

	public void setExportAutoUpdate(String exportAutoUpdate) {
		this.exportAutoUpdate = exportAutoUpdate;
	}

	public String getExportExportfsCommentOnDelete() {
		return exportExportfsCommentOnDelete;
	}

	public void setExportExportfsCommentOnDelete(
			String exportExportfsCommentOnDelete) {
		this.exportExportfsCommentOnDelete = exportExportfsCommentOnDelete;
	}

	public String getHideSnapshot() {
		return hideSnapshot;
	}

	public void setHideSnapshot(String hideSnapshot) {
		this.hideSnapshot = hideSnapshot;
	}

	public String getIpv6Enable() {
		return ipv6Enable;
	}

	public void setIpv6Enable(String ipv6Enable) {
		this.ipv6Enable = ipv6Enable;
	}

	public String getKerberosEnable() {
		return kerberosEnable;
	}

	public void setKerberosEnable(String kerberosEnable) {
		this.kerberosEnable = kerberosEnable;
	}

	public String getLockingCheckDomain() {
		return lockingCheckDomain;
	}

	public void setLockingCheckDomain(String lockingCheckDomain) {
		this.lockingCheckDomain = lockingCheckDomain;
	}

	public String getMountRootonly() {
		return mountRootonly;
	}

	public void setMountRootonly(String mountRootonly) {
		this.mountRootonly = mountRootonly;
	}

	public String getMountdTrace() {
		return mountdTrace;
	}

	public void setMountdTrace(String mountdTrace) {
		this.mountdTrace = mountdTrace;
	}

	public String getNetgroupStrict() {
		return netgroupStrict;
	}

	public void setNetgroupStrict(String netgroupStrict) {
		this.netgroupStrict = netgroupStrict;
	}

	public String getNotifyCarryover() {
		return notifyCarryover;
	}

	public void setNotifyCarryover(String notifyCarryover) {
		this.notifyCarryover = notifyCarryover;
	}

	public String getNtaclDisplayPermissivePerms() {
		return ntaclDisplayPermissivePerms;
	}

	public void setNtaclDisplayPermissivePerms(
			String ntaclDisplayPermissivePerms) {
		this.ntaclDisplayPermissivePerms = ntaclDisplayPermissivePerms;
	}

	public String getPerClientStatsEnable() {
		return perClientStatsEnable;
	}

	public void setPerClientStatsEnable(String perClientStatsEnable) {
		this.perClientStatsEnable = perClientStatsEnable;
	}

	public Integer getAssistQueueLimit() {
		return assistQueueLimit;
	}

	/**
	 * Any Integer, including null, replaces the previous limit. Passing null clears the option
	 * back to "not set".
	 */
	public void setAssistQueueLimit(Integer assistQueueLimit) {

		this.assistQueueLimit = assistQueueLimit;
	}

	public Integer getExportHarvestTimeout() {
		return exportHarvestTimeout;
	}

	/**
	 * Timeout values are stored exactly as passed, without any unit conversion. For example, 30 is
	 * returned as 30 by the getter.
	 */
	public void setExportHarvestTimeout(Integer exportHarvestTimeout) {
		this.exportHarvestTimeout = exportHarvestTimeout;
	}

	public Integer getExportNegTimeout() {
		return exportNegTimeout;
	}

	public void setExportNegTimeout(Integer exportNegTimeout) {
		this.exportNegTimeout = exportNegTimeout;
	}

	public Integer getExportPosTimeout() {
		return exportPosTimeout;
	}

	public void setExportPosTimeout( Integer exportPosTimeout) {
		this.exportPosTimeout = exportPosTimeout;
	}

	public Integer getExportSesolveTimeout() {
		return exportSesolveTimeout;
	}

	public void setExportSesolveTimeout(
			Integer exportSesolveTimeout) {
		this.exportSesolveTimeout = exportSesolveTimeout;
	}

	public Integer getIfcRcvHigh() {
		return ifcRcvHigh;
	}

	/**
	 * Setting the high value leaves ifcRcvLow untouched. The two are only ever read and written
	 * separately.
	 */
	public void setIfcRcvHigh(Integer ifcRcvHigh) {
		this.ifcRcvHigh = ifcRcvHigh;
	}

	public Integer getIfcRcvLow() {
		return ifcRcvLow;
	}

	public void setIfcRcvLow(Integer ifcRcvLow) {
		this.ifcRcvLow = ifcRcvLow;
	}

	public Integer getIfcXmtHigh() {
		return ifcXmtHigh;
	}

	public void setIfcXmtHigh(Integer ifcXmtHigh) {
		this.ifcXmtHigh = ifcXmtHigh;
	}

	public Integer getIfcXmtLow() {
		return ifcXmtLow;
	}

	public void setIfcXmtLow(Integer ifcXmtLow) {
		this.ifcXmtLow = ifcXmtLow;
	}

	public Integer getMaxNumAuxGroups() {
		return maxNumAuxGroups;
	}

	public void setMaxNumAuxGroups(Integer maxNumAuxGroups) {
		this.maxNumAuxGroups = maxNumAuxGroups;
	}

	public String getRequireValidMappedUid() {
		return requireValidMappedUid;
	}

	public void setRequireValidMappedUid(String requireValidMappedUid) {
		this.requireValidMappedUid = requireValidMappedUid;
	}

	public String getResponseTrace() {
		return responseTrace;
	}

	public void setResponseTrace(String responseTrace) {
		this.responseTrace = responseTrace;
	}

	public Integer getResponseTrigger() {
		return responseTrigger;
	}

	public void setResponseTrigger(Integer responseTrigger) {
		this.responseTrigger = responseTrigger;
	}

	public Integer getRpcsecCtxHigh() {
		return rpcsecCtxHigh;
	}

	public void setRpcsecCtxHigh(Integer rpcsecCtxHigh) {
		this.rpcsecCtxHigh = rpcsecCtxHigh;
	}

	public Integer getRpcsecCtxIdle() {
		return rpcsecCtxIdle;
	}

	public void setRpcsecCtxIdle(Integer rpcsecCtxIdle) {
		this.rpcsecCtxIdle = rpcsecCtxIdle;
	}

	public String getTcpEnable() {
		return tcpEnable;
	}

	public void setTcpEnable(String tcpEnable) {
		this.tcpEnable = tcpEnable;
	}

	/**
	 * The getter returns the plain field value. The annotation on the field does not change what
	 * is returned.
	 */
	public String getThinProvEjuke() {
		return thinProvEjuke;
	}

	/**
	 * Stores the value as given. The annotation's prompt text has no effect on what this setter
	 * accepts.
	 */
	public void setThinProvEjuke(String thinProvEjuke) {
		this.thinProvEjuke = thinProvEjuke;
	}

	public String getUdpEnable() {
		return udpEnable;
	}

	public void setUdpEnable(String udpEnable) {
		this.udpEnable = udpEnable;
	}

	public Integer getUdpXfersize() {
		return udpXfersize;
	}

	public void setUdpXfersize(Integer udpXfersize) {
		this.udpXfersize = udpXfersize;
	}

	public String getV2Df2gbLim() {
		return v2Df2gbLim;
	}

	public void setV2Df2gbLim(String v2Df2gbLim) {
		this.v2Df2gbLim = v2Df2gbLim;
	}

	public String getV2Enable() {
		return v2Enable;
	}

	public void setV2Enable(String v2Enable) {
		this.v2Enable = v2Enable;
	}

	public String getV3Enable() {
		return v3Enable;
	}

	public void setV3Enable(String v3Enable) {
		this.v3Enable = v3Enable;
	}

	public String getV4Enable() {
		return v4Enable;
	}

	public void setV4Enable(String v4Enable) {
		this.v4Enable = v4Enable;
	}

	public String getV4AclEnable() {
		return v4AclEnable;
	}

	public void setV4AclEnable(String v4AclEnable) {
		this.v4AclEnable = v4AclEnable;
	}

	public String getV4IdDomain() {
		return v4IdDomain;
	}

	public void setV4IdDomain(String v4IdDomain) {
		this.v4IdDomain = v4IdDomain;
	}

	public String getV4ReadDelegation() {
		return v4ReadDelegation;
	}

	public void setV4ReadDelegation(String v4ReadDelegation) {
		this.v4ReadDelegation = v4ReadDelegation;
	}

	public String getV4WriteDelegation() {
		return v4WriteDelegation;
	}

	public void setV4WriteDelegation(String v4WriteDelegation) {
		this.v4WriteDelegation = v4WriteDelegation;
	}

	public String getWebnfsEnable() {
		return webnfsEnable;
	}

	public void setWebnfsEnable(String webnfsEnable) {
		this.webnfsEnable = webnfsEnable;
	}

	public String getWebnfsRootDir() {
		return webnfsRootDir;
	}

	public void setWebnfsRootDir(String webnfsRootDir) {
		this.webnfsRootDir = webnfsRootDir;
	}

	public String getWebnfsRootDirSet() {
		return webnfsRootDirSet;
	}

	public void setWebnfsRootDirSet(String webnfsRootDirSet) {
		this.webnfsRootDirSet = webnfsRootDirSet;
	}

	/**
	 * Returns the same nested instance that was stored, not a copy. Changes made through the
	 * returned object are visible through this holder as well.
	 */
	public ClusterNetappNfsOption getNfsOptionsClst() {
		return nfsOptionsClst;
	}

	/**
	 * Keeps the caller's reference rather than copying it. Later changes to that object show up
	 * here, and passing null removes the nested options.
	 */
	public void setNfsOptionsClst(ClusterNetappNfsOption nfsOptionsClst) {
		this.nfsOptionsClst = nfsOptionsClst;
	}

}
