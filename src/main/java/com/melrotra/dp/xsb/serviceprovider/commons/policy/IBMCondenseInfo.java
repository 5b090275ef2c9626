package com.melrotra.dp.xsb.serviceprovider.commons.policy;

import com.melrotra.dp.xsb.ibmsvcprovider.type.IBMSVCClient;
import com.melrotra.dp.xsb.ibmsvcprovider.type.IBMSVCFCConsistGroup;
import com.melrotra.dp.xsb.ibmsvcprovider.type.IBMSVCVolume;
import com.melrotra.dp.xsb.job.TaskContext;
import com.melrotra.dp.xsb.serviceprovider.commons.IBMProviderNode;
import com.melrotra.dp.xsb.serviceprovider.commons.type.IBMIncFlashCopyVolume;

import java.util.List;

/**
 * A class holder for IBM condense Info
 */
public class IBMCondenseInfo {
	
	/**
	 * Plain mutable holder with no checks. Every setter stores the value as given, and lists are
	 * shared with the caller, not copied.
	 */
	private TaskContext taskContext;
	private String jobId;
	private String subPolicyName;
	private String subPolicyId;
	/**
	 * Retention values stay 0 until set. This class attaches no unit or meaning to them.
	 */
	private int retentionAge;
	private int retentionInstances;
	/**
	 * All flags default to false until the matching setter is called.
	 */
	private boolean consistencyGrpEnabled;
	private boolean incrementalFcEnabled;
	private boolean safeGuarded;
	private List<IBMSVCVolume> sourceSelection;
	private IBMProviderNode sourceNode;
	/**
	 * Only carries the client reference. Opening and closing the connection is left to whoever
	 * supplied it.
	 */
	private IBMSVCClient client;
	/**
	 * Carried as given. The holder never creates or releases the catalog context.
	 */
	private ProtectionCatalogProviderContext catalogProvider;
	private String condenseType;
	private IBMSVCFCConsistGroup fcConsistencyGrp;
	private IBMSVCVolume sourceVol;
	private IBMIncFlashCopyVolume incFcVolumeInfo;
	private ProtectionJobHelper jobHelper;
	/**
	 * Group prefixes and snapshot prefixes are kept separate, so matching on one list does not use
	 * the other.
	 */
	private List<String> consistencyGroupPrefixes;
	private List<String> snapPrefixes;
	/**
	 * Kept apart from jobId, and both are set independently.
	 */
	private String jobsessionId;

	
	/**
	 * @return the incFcVolumeInfo
	 */
	public IBMIncFlashCopyVolume getIncFcVolumeInfo() {
		return incFcVolumeInfo;
	}
	/**
	 * @param incFcVolumeInfo the incFcVolumeInfo to set
	 */
	public void setIncFcVolumeInfo(IBMIncFlashCopyVolume incFcVolumeInfo) {
		this.incFcVolumeInfo = incFcVolumeInfo;
	}
	/**
	 * @return the taskContext
	 */
	public TaskContext getTaskContext() {
		return taskContext;
	}
	/**
	 * @return the jobId
	 */
	public String getJobId() {
		return jobId;
	}
	/**
	 * @return the subPolicyName
	 */
	public String getSubPolicyName() {
		return subPolicyName;
	}
	/**
	 * @return the subPolicyId
	 */
	public String getSubPolicyId() {
		return subPolicyId;
	}
	/**
	 * @return the retentionAge
	 */
	public int getRetentionAge() {
		return retentionAge;
	}
	/**
	 * @return the retentionInstances
	 */
	public int getRetentionInstances() {
		return retentionInstances;
	}
	/**
	 * @return the consistencyGrpEnabled
	 */
	public boolean isConsistencyGrpEnabled() {
		return consistencyGrpEnabled;
	}
	/**
	 * @return the incrementalFcEnabled
	 */
	public boolean isIncrementalFcEnabled() {
		return incrementalFcEnabled;
	}
	/**
	 * @return the safeGuarded
	 */
	public boolean isSafeGuarded() {
		return safeGuarded;
	}
	/**
	 * @return the sourceSelection
	 */
	public List<IBMSVCVolume> getSourceSelection() {
		return sourceSelection;
	}
	/**
	 * @return the sourceNode
	 */
	public IBMProviderNode getSourceNode() {
		return sourceNode;
	}
	/**
	 * @return the client
	 */
	public IBMSVCClient getClient() {
		return client;
	}
	/**
	 * @return the catalogProvider
	 */
	public ProtectionCatalogProviderContext getCatalogProvider() {
		return catalogProvider;
	}
	/**
	 * @return the condenseType
	 */
	public String getCondenseType() {
		return condenseType;
	}
	/**
	 * @return the fcConsistencyGrp
	 */
	public IBMSVCFCConsistGroup getFcConsistencyGrp() {
		return fcConsistencyGrp;
	}
	/**
	 * @return the sourceVol
	 */
	public IBMSVCVolume getSourceVol() {
		return sourceVol;
	}
	/**
	 * @param taskContext the taskContext to set
	 */
	public void setTaskContext(TaskContext taskContext) {
		this.taskContext = taskContext;
	}
	/**
	 * @param jobId the jobId to set
	 */
	public void setJobId(String jobId) {
		this.jobId = jobId;
	}
	/**
	 * @param subPolicyName the subPolicyName to set
	 */
	public void setSubPolicyName(String subPolicyName) {
		this.subPolicyName = subPolicyName;
	}
	/**
	 * @param subPolicyId the subPolicyId to set
	 */
	public void setSubPolicyId(String subPolicyId) {
		this.subPolicyId = subPolicyId;
	}
	/**
	 * @param retentionAge the retentionAge to set
	 */
	public void setRetentionAge(int retentionAge) {
		this.retentionAge = retentionAge;
	}
	/**
	 * @param retentionInstances the retentionInstances to set
	 */
	public void setRetentionInstances(int retentionInstances) {
		this.retentionInstances = retentionInstances;
	}
	/**
	 * @param consistencyGrpEnabled the consistencyGrpEnabled to set
	 */
	public void setConsistencyGrpEnabled(boolean consistencyGrpEnabled) {
		this.consistencyGrpEnabled = consistencyGrpEnabled;
	}
	
	/**
	 * @return the jobHelper
	 */
	public ProtectionJobHelper getJobHelper() {
		return jobHelper;
	}
	/**
	 * @param jobHelper the jobHelper to set
	 */
	public void setJobHelper(ProtectionJobHelper jobHelper) {
		this.jobHelper = jobHelper;
	}
	/**
	 * @param incrementalFcEnabled the incrementalFcEnabled to set
	 */
	public void setIncrementalFcEnabled(boolean incrementalFcEnabled) {
		this.incrementalFcEnabled = incrementalFcEnabled;
	}
	/**
	 * @param safeGuarded the safeGuarded to set
	 */
	public void setSafeGuarded(boolean safeGuarded) {
		this.safeGuarded = safeGuarded;
	}
	/**
	 * @param sourceSelection the sourceSelection to set
	 */
	public void setSourceSelection(List<IBMSVCVolume> sourceSelection) {
		this.sourceSelection = sourceSelection;
	}
	/**
	 * @param sourceNode the sourceNode to set
	 */
	public void setSourceNode(IBMProviderNode sourceNode) {
		this.sourceNode = sourceNode;
	}
	/**
	 * @param client the client to set
	 */
	public void setClient(IBMSVCClient client) {
		this.client = client;
	}
	/**
	 * @param catalogProvider the catalogProvider to set
	 */
	public void setCatalogProvider(ProtectionCatalogProviderContext catalogProvider) {
		this.catalogProvider = catalogProvider;
	}
	/**
	 * @param condenseType the condenseType to set
	 */
	public void setCondenseType(String condenseType) {
		this.condenseType = condenseType;
	}
	/**
	 * @param fcConsistencyGrp the fcConsistencyGrp to set
	 */
	public void setFcConsistencyGrp(IBMSVCFCConsistGroup fcConsistencyGrp) {
		this.fcConsistencyGrp = fcConsistencyGrp;
	}
	/**
	 * @param sourceVol the sourceVol to set
	 */
	public void setSourceVol(IBMSVCVolume sourceVol) {
		this.sourceVol = sourceVol;
	}
	
	/**
	 * @return the consistencyGroupPrefixes
	 */
	public List<String> getConsistencyGroupPrefixes() {
		return consistencyGroupPrefixes;
	}
	/**
	 * @param consistencyGroupPrefixes the consistencyGroupPrefixes to set
	 */
	public void setConsistencyGroupPrefixes(List<String> consistencyGroupPrefixes) {
		this.consistencyGroupPrefixes = consistencyGroupPrefixes;
	}
	/**
	 * @return the snapPrefixes
	 */
	public List<String> getSnapPrefixes() {
		return snapPrefixes;
	}
	/**
	 * @param snapPrefixes the snapPrefixes to set
	 */
	public void setSnapPrefixes(List<String> snapPrefixes) {
		this.snapPrefixes = snapPrefixes;
	}
	/**
	 * @return the jobsessionId
	 */
	public String getJobsessionId() {
		return jobsessionId;
	}
	/**
	 * @param jobsessionId the jobsessionId to set
	 */
	public void setJobsessionId(String jobsessionId) {
		this.jobsessionId = jobsessionId;
	}
}
