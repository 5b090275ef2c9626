/*
 * Carries the parameters for one condense run on an SVC2 source as a mutable bean: job and
 * subpolicy identity, retention settings, feature flags, source volumes and node, client, catalog
 * context, job helper and name prefixes. No setter validates or copies its argument, so objects
 * and lists are shared by reference with the caller. Fields not set stay null, 0 or false. The
 * same instance can be filled once and handed to several steps that read different fields.
 */
package com.melrotra.dp.xsb.serviceprovider.commons.policy;

import com.melrotra.dp.xsb.ibmsvc2provider.type.IBMSVC2Client;
import com.melrotra.dp.xsb.ibmsvc2provider.type.IBMSVC2EmulatedConsistGroup;
import com.melrotra.dp.xsb.ibmsvc2provider.type.IBMSVC2Volume;
import com.melrotra.dp.xsb.job.TaskContext;
import com.melrotra.dp.xsb.serviceprovider.commons.IBM2ProviderNode;

import java.util.List;

public class IBM2CondenseInfo {

	/**
	 * Shared by reference; stays null unless set.
	 */
	private TaskContext taskContext;

	private String jobId;

	private String subPolicyName;
	
	private String subPolicyId;

	/**
	 * Defaults to 0 until set; no range is enforced here.
	 */
	private int retentionAge;

	/**
	 * Defaults to 0 until set; no range is enforced here.
	 */
	private int retentionInstances;

	/**
	 * Defaults to false until set, as do the other two flags.
	 */
	private boolean consistencyGrpEnabled;

	private boolean incrementalFcEnabled;

	private boolean safeGuarded;

	/**
	 * The caller's list is kept directly, so changes made after the set are seen by readers.
	 */
	private List<IBMSVC2Volume> sourceSelection;

	private IBM2ProviderNode sourceNode;

	private IBMSVC2Client client;

	/**
	 * Held by reference so every reader of this bean works with one catalog context.
	 */
	private ProtectionCatalogProviderContext catalogProvider;

	private String condenseType;
	
	/**
	 * Separate from sourceVol; each is set and read on its own.
	 */
	private IBMSVC2EmulatedConsistGroup fcConsistencyGrp;
	
	private IBMSVC2Volume sourceVol;

	private ProtectionJobHelper jobHelper;
	
	/**
	 * Stored as given and may be null or empty; nothing here checks the entries.
	 */
	private List<String> consistencyGroupPrefixes;
	
	private List<String> snapPrefixes;
	
	/**
	 * Kept apart from jobId; the two are set and read separately.
	 */
	private String jobsessionId;

	
	public TaskContext getTaskContext() {
		return taskContext;
	}

	public String getJobId() {
		return jobId;
	}

	public String getSubPolicyName() {
		return subPolicyName;
	}
	
	public String getSubPolicyId(){
		return subPolicyId;
	}

	public int getRetentionAge() {
		return retentionAge;
	}

	public int getRetentionInstances() {
		return retentionInstances;
	}

	public boolean isConsistencyGrpEnabled() {
		return consistencyGrpEnabled;
	}

	public boolean isIncrementalFcEnabled() {
		return incrementalFcEnabled;
	}

	public boolean isSafeGuarded() {
		return safeGuarded;
	}

	public List<IBMSVC2Volume> getSourceSelection() {
		return sourceSelection;
	}

	public IBM2ProviderNode getSourceNode() {
		return sourceNode;
	}



	public IBMSVC2Client getClient() {
		return client;
	}

	public ProtectionCatalogProviderContext getCatalogProvider() {
		return catalogProvider;
	}

	public String getCondenseType() {
		return condenseType;
	}
	
	public IBMSVC2EmulatedConsistGroup getFcConsistencyGrp() {
		return fcConsistencyGrp;
	}

	public IBMSVC2Volume getSourceVol() {
		return sourceVol;
	}

	public void setTaskContext(TaskContext taskContext) {
		this.taskContext = taskContext;
	}

	public void setJobId(String jobId) {
		this.jobId = jobId;
	}

	public void setSubPolicyName(String subPolicyName) {
		this.subPolicyName = subPolicyName;
	}

	public void setSubPolicyId(String subPolicyId) {
		this.subPolicyId = subPolicyId;
	}

	public void setRetentionAge(int retentionAge) {
		this.retentionAge = retentionAge;
	}

	public void setRetentionInstances(int retentionInstances) {
		this.retentionInstances = retentionInstances;
	}

	public void setConsistencyGrpEnabled(boolean consistencyGrpEnabled) {
		this.consistencyGrpEnabled = consistencyGrpEnabled;
	}

	public ProtectionJobHelper getJobHelper() {
		return jobHelper;
	}

	public void setJobHelper(ProtectionJobHelper jobHelper) {
		this.jobHelper = jobHelper;
	}

	public void setIncrementalFcEnabled(boolean incrementalFcEnabled) {
		this.incrementalFcEnabled = incrementalFcEnabled;
	}

	public void setSafeGuarded(boolean safeGuarded) {
		this.safeGuarded = safeGuarded;
	}

	/**
	 * Keeps the caller's list itself rather than a copy.
	 */
	public void setSourceSelection(List<IBMSVC2Volume> sourceSelection) {
		this.sourceSelection = sourceSelection;
	}

	public void setSourceNode(IBM2ProviderNode sourceNode) {
		this.sourceNode = sourceNode;
	}


	public void setClient(IBMSVC2Client client) {
		this.client = client;
	}

	public void setCatalogProvider(ProtectionCatalogProviderContext catalogProvider) {
		this.catalogProvider = catalogProvider;
	}

	public void setCondenseType(String condenseType) {
		this.condenseType = condenseType;
	}
	
	public void setFcConsistencyGrp(IBMSVC2EmulatedConsistGroup fcConsistencyGrp) {
		this.fcConsistencyGrp = fcConsistencyGrp;
	}

	public void setSourceVol(IBMSVC2Volume sourceVol) {
		this.sourceVol = sourceVol;
	}

	public List<String> getConsistencyGroupPrefixes() {
		return consistencyGroupPrefixes;
	}

	/**
	 * Accepts null; readers must handle a missing list.
	 */
	public void setConsistencyGroupPrefixes(List<String> consistencyGroupPrefixes) {
		this.consistencyGroupPrefixes = consistencyGroupPrefixes;
	}

	public List<String> getSnapPrefixes() {
		return snapPrefixes;
	}

	public void setSnapPrefixes(List<String> snapPrefixes) {
		this.snapPrefixes = snapPrefixes;
	}
	
	public String getJobsessionId()  {
		return this.jobsessionId;
	}

	/**
	 * Parameter spelling differs from the field, but it assigns jobsessionId directly.
	 */
	public void setJobsessionId(String jobSessionId)  {
		this.jobsessionId = jobSessionId;
	}
	
}
