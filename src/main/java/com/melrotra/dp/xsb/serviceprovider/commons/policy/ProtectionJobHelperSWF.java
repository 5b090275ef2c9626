/*
 * Implements ProtectionJobHelper for one job event by forwarding nearly every policy query to a
 * StorageWorkFlowHelper. That helper is obtained from a factory using the policy spec and a
 * PolicyJobInfo carrying the job URL and session id. The job id taken from the event is shared
 * state: create, delete, update and isJobProgrammedEarlier use it to tie triggers to the job.
 * create attaches one trigger per workflow key, and update removes the job's triggers and then
 * attaches them again. The inherited option readers work unchanged because getOption here
 * delegates to the workflow helper.
 */
package com.melrotra.dp.xsb.serviceprovider.commons.policy;

import com.melrotra.dp.xsb.commons.context.EnumMessageSource;
import com.melrotra.dp.xsb.job.JobEvent;
import com.melrotra.dp.xsb.serviceprovider.commons.ProtectionServiceProviderUtils;
import com.melrotra.dp.xsb.serviceprovider.commons.policy.factory.StorageWorkFlowHelperFactory;

import java.util.List;
import java.util.Map;
import java.util.Set;

public class ProtectionJobHelperSWF extends ProtectionJobHelper {
	/**
	 * Built once in the constructor. Every query and trigger operation in this class goes through
	 * it.
	 */
	private final StorageWorkFlowHelper policyHelper;
	/**
	 * Stays null when the event's job carries no id. In that case null is what gets passed to the
	 * trigger calls.
	 */
	private String jobId = null;
	/**
	 * A separate copy of the policy name, because the base class field is private. The
	 * snapshot-name overrides below read it.
	 */
	private final String policyName;

	public ProtectionJobHelperSWF(JobEvent jobEvent, StorageWorkFlowHelperFactory policyHelperFactory,
			EnumMessageSource messageSource) {
		// The base constructor must run first and receives the same name that is stored locally on
		// the next line.
		super(jobEvent.getPolicy().getName());
		policyName = jobEvent.getPolicy().getName();
		PolicyJobInfo jInfo=new PolicyJobInfo();
		jInfo.setPlatformURL(jobEvent.getJobUrl());
		jInfo.setSessionId(jobEvent.getSessionId());
		// The factory receives jInfo once the platform URL and session id are set. The policy name
		// and type are set on the same object only after this call returns.
		policyHelper = policyHelperFactory.getStorageWorkflowHelper(jobEvent.getPolicy().getSpec(),jInfo);
		jInfo.setPolicyName(jobEvent.getPolicy().getName());
		jInfo.setPolicyType(jobEvent.getPolicy().getType());
		// The check keeps toString from being called on a missing id.
		if (jobEvent.getJob().getId() != null) {
			jobId = jobEvent.getJob().getId().toString();
		}
	}

	@Override
	public void create() {

		// Only the map's keys are used, one trigger per key. The sets of values are not consulted
		// here.
		Map<String, Set<String>> wfmap = policyHelper.getTriggerStorageWorkflowMap();
		for (Map.Entry<String, Set<String>> wf : wfmap.entrySet()) {
			policyHelper.createAndAssociateTriggerWithJob(wf.getKey(), jobId);
		}
	}

	@Override
	public void delete(String adminSessionId) {
		policyHelper.removeAndDisAssociateTriggerFromJob(jobId,adminSessionId);
	}

	@Override
	public void update(String adminSessionId) {
		// The workflow map is read before the existing triggers are removed. Each key then gets a
		// freshly created trigger for the same job id.
		Map<String, Set<String>> wfmap = policyHelper.getTriggerStorageWorkflowMap();
		policyHelper.removeAndDisAssociateTriggerFromJob(jobId,adminSessionId);
		for (Map.Entry<String, Set<String>> wf : wfmap.entrySet()) {
			policyHelper.createAndAssociateTriggerWithJob(wf.getKey(), jobId);
		}
	}

	@Override
	public boolean isJobProgrammedEarlier() {
		return policyHelper.isJobProgrammedEarlier(jobId);
	}

	@Override
	public  String getParentSubPolicyName(String subPolicyName) {
		return policyHelper.getParentSubPolicyName(subPolicyName);
	}

	@Override
	public String getSubPolicyType(String name) {
		return policyHelper.getSubPolicyType(name);
	}

	@Override
	public String getSubPolicySource(String name) {
		return policyHelper.getSubPolicySource(name);
	}

	@Override
	public String getSubPolicyNameFromLabel(String label) {
		// Delegates to the workflow helper's getSubPolicyName, while this class's own
		// getSubPolicyName maps to getSubPolicyName2 instead.
		return policyHelper.getSubPolicyName(label);
	}

	@Override
	public String getSubPolicyLabel(String name) {
		return policyHelper.getSubPolicyLabel(name);
	}


	public Map<String, Object> getOptions(String subPolicyName) {
		return policyHelper.getOptions(subPolicyName);
	}

	@Override
	public Map<String, Object> getSubPolicyObject(String subPolicyName) {
		return policyHelper.getSubPolicyObject(subPolicyName);
	}

	@Override
	public Object getOption(String subPolicyName, String optionName) {
		return policyHelper.getOption(subPolicyName, optionName);
	}

	@Override
	public List<Object> getSourceSelection() {
		return policyHelper.getSourceSelections();
	}

	@Override
	public List<Object> getNotification(String subPolicyName) {
		return policyHelper.getNotification(subPolicyName);
	}

	@Override
	public Map<String, String> getSubPolicies() {
		return policyHelper.getSubPolicies();
	}

	public Object getSubPolicySchedule(String subPolicyName) {
		return policyHelper.getSubPolicySchedule(subPolicyName);
	}

	public String getSubPolicyName(String subPolicyName) {
		return policyHelper.getSubPolicyName2(subPolicyName);
	}

	public Map<String, String> getSubPolicyLabels() {
		return policyHelper.getSubPolicyLabels();
	}

	public List<String> getSnapshotPolicies() {
		return policyHelper.getSnapshotPolicies();
	}

	@Override
	public List<String> getVmCopyPolicies() {
		return policyHelper.getVmCopyPolicies();
	}

	@Override
	public Map<String, String> getChildren(String subPolicyName) {
		return policyHelper.getChildren(subPolicyName);
	}

	@Override
	public Map<String, Object> getDestinationTarget(String subPolicyName) {
		return policyHelper.getDestinationTarget(subPolicyName);
	}

	@Override
	public Map<String, Object> getDestinationOptions(String subPolicyName) {
		return policyHelper.getDestinationOptions(subPolicyName);
	}

	@Override
	public List<Object> getDestinationResources(String subPolicyName) {
		return policyHelper.getDestinationResources(subPolicyName);
	}

	@Override
	public String getSnapshotName(String subPolicyId,String subPolicyName,Long policyId,String storageType){
		return ProtectionServiceProviderUtils.getSnapshotName(subPolicyId,(String) getOption(subPolicyName, "label"),
				policyId, policyName,storageType);
	}

	@Override
	public String getSnapshotName(String subPolicyId,String subPolicyName,Long policyId,String storageType,String annotateType){
		return ProtectionServiceProviderUtils.getSnapshotName(subPolicyId,(String) getOption(subPolicyName, "label"),
				policyId, policyName,storageType,annotateType);
	}

	@Override
	public boolean isRunAfterParent(String subPolicyName){
		return policyHelper.isRunAfterParent(subPolicyName);
	}

	/**
	 * An extra overload that looks up the sub-policy id itself through getSubPoilicyId and then
	 * builds the prefix from the label option.
	 */
	public String getSnapshotPrefix(String subPolicyName, Long policyId) {
		String subPolicyId = getSubPoilicyId(subPolicyName);
		return ProtectionServiceProviderUtils.getSnapshotPrefix(subPolicyId, (String) getOption(subPolicyName, "label"),
				policyId);
	}

	@Override
	public String getSubPolicySubType(String subPolicyName) {
		return policyHelper.getSubPolicySubType(subPolicyName);
	}

	@Override
	public String getSubPoilicyId(String subPolicyName) {
		return policyHelper.getSubPolicyId(subPolicyName);
	}

	@Override
	public List<Object> getIncrementalFlashCopyDestination(String subPolicyName) {
		return policyHelper.getIncrementalFlashCopyDestination(subPolicyName);
	}

	@Override
	public boolean isIncrementalFlashCopy(String subPolicyName){
		return policyHelper.isIncrementalFlashCopyEnabled(subPolicyName);
	}

	/**
	 * Boolean.TRUE.equals also treats a non-Boolean stored value as false, so this never throws on
	 * an unexpected type.
	 */
	@Override
	public boolean isStretchingDisabled(String subPolicyName) {
		// An unset option means stretching is enabled.
		return Boolean.TRUE.equals(policyHelper.getOption(subPolicyName, "disableStretching"));
	}

	@Override
	public boolean hasSchedule() {
		return policyHelper.hasSchedule();
	}

	@Override
	public List<Object> getSourceSelection(String subPolicyName) {
		return policyHelper.getSourceSelections();
	}

	@Override
	public List<Object> getFlashCopyDestination(String subPolicyName) {
		return policyHelper.getFlashCopyDestination(subPolicyName);
	}

}
