package com.melrotra.dp.xsb.serviceprovider.commons.policy;

import com.melrotra.dp.xsb.commons.UserContext;
import com.melrotra.dp.xsb.commons.context.EnumMessageSource;
import com.melrotra.dp.xsb.job.JobEvent;
import com.melrotra.dp.xsb.serviceprovider.commons.ProtectionServiceProviderUtils;
import com.melrotra.dp.xsb.serviceprovider.commons.policy.factory.LifeCyclePolicyHelperFactory;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * @category Job, Helper
 *           <p/>
 *           This class is used to retrieve POJO object from JobEvent.This have implementation all methods of
 *           ProtectionJobHelper class
 */
public class ProtectionJobHelperSP extends ProtectionJobHelper {

	/**
	 * Stays null when the job has no id, and that null is passed as is to the trigger and
	 * programmed-earlier calls.
	 */
	private String jobId = null; // Job identifier

	private final LifeCyclePolicyHelper policyHelper;

	/**
	 * Taken once in the constructor. create, delete and update iterate this copy, while
	 * getSubPolicies asks the helper again each time.
	 */
	private final Map<String, String> subPolicies;
	private final EnumMessageSource messageSource;
	/**
	 * Holds the same name as the base class's private field, which this subclass cannot read.
	 */
	private final String policyName;
	/**
	 * Constructor in which takes JobEvent and LifeCycleHelperFactory as parameters
	 * 
	 * @param event JobEvent
	 * @param policyHelperFactory LifeCyclePolicyHelperFactory
	 * @param messageSource EnumMessageSource
	 * 
	 */
	public ProtectionJobHelperSP(JobEvent event,
			LifeCyclePolicyHelperFactory policyHelperFactory,
			EnumMessageSource messageSource) {
		super(event.getPolicy().getName());

		policyName = event.getPolicy().getName();
		this.messageSource = messageSource;
		// Only the URL and session are set before the helper is built. Policy name and type are
		// set on the same object afterwards.
		PolicyJobInfo jInfo = new PolicyJobInfo();
		jInfo.setPlatformURL(event.getJobUrl());
		jInfo.setSessionId(event.getSessionId());

		policyHelper = policyHelperFactory.getLifeCyclePolicyHelper(event
				.getPolicy().getSpec(), jInfo);
		jInfo.setPolicyName(event.getPolicy().getName());
		jInfo.setPolicyType(event.getPolicy().getType());
		subPolicies = policyHelper.getSubPolicies();
		if (event.getJob().getId() != null) {
			jobId = event.getJob().getId().toString();
		}
	}

	/**
	 * Create job
	 */
	public void create() {

		// Triggers are keyed by the sub-policy name, which is the map key. The map value is not
		// used.
		for (Map.Entry<String, String> policy : subPolicies.entrySet()) {
			policyHelper.createAndAssociateTriggerWithJob(policy.getKey(),
					jobId);
		}

	}

	/**
	 * Delete job
	 */
	public void delete(String adminSessionId) {
		for (Map.Entry<String, String> policy : subPolicies.entrySet()) {
			policyHelper.removeAndDisAssociateTriggerFromJob(policy.getKey(),
					jobId);
		}
	}

	/**
	 * Update job
	 */
	public void update(String adminSessionId) {

		// Every trigger is removed before any is recreated. A new trigger is therefore never
		// created while another sub-policy's old one for this job is still attached.
		for (Map.Entry<String, String> policy : subPolicies.entrySet()) {
			policyHelper.removeAndDisAssociateTriggerFromJob(policy.getKey(),
					jobId);
		}

		for (Map.Entry<String, String> policy : subPolicies.entrySet()) {
			policyHelper.createAndAssociateTriggerWithJob(policy.getKey(),
					jobId);
		}

	}

	/**
	 * Get status of job
	 * 
	 * @return boolean
	 * 
	 */
	public boolean isJobProgrammedEarlier() {
		return policyHelper.isJobProgrammedEarlier(jobId);
		
	}

	/**
	 * Verify if job has schedule
	 * 
	 * @return boolean
	 * 
	 */
	public boolean hasSchedule() {
		return policyHelper.hasSchedule();
		
	}

	/**
	 * Get subpolicy name of subpolicy
	 * 
	 * @param label String
	 * @return subPolicyName String
	 */
	public String getSubPolicyNameFromLabel(String label) {
		return policyHelper.getSubPolicyName(label);
	}

	/**
	 * Get subpolicy label of subpolicy
	 * 
	 * @param name String
	 * @return label String
	 */
	public String getSubPolicyLabel(String name) {
		return policyHelper.getSubPolicyLabel(name);
	}

	/**
	 * Get options POJO
	 * 
	 * @param subPolicyName String
	 * @return options Map
	 */
	public Map<String, Object> getOptions(String subPolicyName) {
		return policyHelper.getOptions(subPolicyName);
	}

	/**
	 * Get option POJO
	 * 
	 * @param subPolicyName String
	 * @param optionName String
	 * @return option Object
	 */
	public Object getOption(String subPolicyName, String optionName) {
		return policyHelper.getOption(subPolicyName, optionName);
	}

	/**
	 * Get source selection POJO
	 * 
	 * @return source List
	 */
	public List<Object> getSourceSelection() {
		return policyHelper.getSourceSelections();
	}

	/**
	 * Get parent subpolicy name 
	 * 
	 * @param subPolicyName String
	 * @return parentSubpolicyName String
	 */
	public String getParentSubPolicyName(String subPolicyName) {
		return policyHelper.getParentSubPolicyName(subPolicyName);
	}

	/**
	 * Get subpolicy type from subpolicy
	 * 
	 * @param name 
	 * @return String 
	 */
	public String getSubPolicyType(String name) {
		return policyHelper.getSubPolicyType(name);
	}

	/**
	 * Get source from subpolicy
	 * 
	 * @param subPolicyName String
	 * @return source List<Object
	 */
	public List<Object> getSourceSelection(String subPolicyName) {
		Map<String, Object> subPolicySource = policyHelper
				.getSourceSelections(subPolicyName);
		// The primarysource flag must be present because it is unboxed. A primary-source
		// sub-policy gets the policy-wide selection, and any other gets null.
		Boolean primarysource = (Boolean) subPolicySource.get("primarysource");
		if (primarysource) {
			return this.getSourceSelection();
		}
		return null;
	}

	/**
	 * Get notification from subpolicy
	 * 
	 * @param subPolicyName String
	 * @return notification List<Object
	 */
	public List<Object> getNotification(String subPolicyName) {
		return policyHelper.getNotification(subPolicyName);
	}

	/**
	 * Get subpolicies from policy
	 * 
	 * @return subPolicy Map<String,String>
	 */
	public Map<String, String> getSubPolicies() {
		return policyHelper.getSubPolicies();
	}

	/**
	 * Get labels from subpolicy
	 * 
	 * @return subPolicyLabels Map<String,String>
	 */
	public Map<String, String> getSubPolicyLabels() {
		return policyHelper.getSubPolicyLabels();
	}

	/**
	 * Get snapshot policies deatils
	 * 
	 * @return snapShotPolicies List<String>
	 */

	public List<String> getSnapshotPolicies() {
		return policyHelper.getSnapshotPolicies();
	}

	/**
	 * Get vmcopy policies deatils
	 * 
	 * @return vmcopyPolicies List<String>
	 */

	public List<String> getVmCopyPolicies() {
		return policyHelper.getVmCopyPolicies();
	}

	/**
	 * Get children policies deatils
	 * 
	 * @return children Map<String,String>
	 */

	public Map<String, String> getChildren(String subPolicyName) {
		return policyHelper.getChildren(subPolicyName);
	}

	/**
	 * Get destination target POJO
	 * 
	 * @param subPolicyName String
	 * @return target Map<String,Object>
	 */

	public Map<String, Object> getDestinationTarget(String subPolicyName) {
		return policyHelper.getDestinationTarget(subPolicyName);
	}

	/**
	 * Get destination resource POJO
	 * 
	 * @param subPolicyName String
	 * @return resource List<Object>
	 */

	public List<Object> getDestinationResources(String subPolicyName) {
		return policyHelper.getDestinationResources(subPolicyName);
	}

	/**
	 * Get flashcopy destination from subpolicy
	 * 
	 * @param subPolicyName String
	 * @return destination List<Object>
	 */
	public List<Object> getFlashCopyDestination(String subPolicyName) {
		// This provider supplies no flashcopy destinations and returns null.
		return null;
	}

	/**
	 * Get incremental flashcopy destination from subpolicy
	 * 
	 * @param subPolicyName String
	 * @return destination List<Object>
	 */
	public List<Object> getIncrementalFlashCopyDestination(String subPolicyName) {
		// This provider supplies no incremental flashcopy destinations and returns null.
		return null;
	}

	/**
	 * Verify if subpolicy has incremental flashcopy destination
	 * 
	 * @param subPolicyName String
	 * @return boolean
	 */
	public boolean isIncrementalFlashCopy(String subPolicyName) {
		return false;
	}

	/**
	 * Get snapshot destinatin of subpolicy
	 * 
	 * @param subPolicyName String
	 * @return destination List<Object>
	 */
	public List<Object> getSnapshotDestination(String subPolicyName) {
		return null;
	}

	/**
	 * Get subpolicy id
	 * 
	 * @param subPolicyName String
	 * @return String
	 */
	public String getSubPoilicyId(String subPolicyName) {
		return policyHelper.getSubPolicyId(subPolicyName);
	}

	/**
	 * Get snapshot name 
	 * 
	 * @param subPolicyId String
	 * @param subPolicyName String
	 * @param policyId Long
	 * @param storageType String
	 * @return snapShotName String
	 */

	public String getSnapshotName(String subPolicyId, String subPolicyName,
			Long policyId, String storageType) {
		// Here the label is looked up by sub-policy name. storageType must match a
		// StorageTypeForUniquetId constant name.
		return ProtectionServiceProviderUtils.getSnapshotName(
				subPolicyId,
				(String) this.getOption(subPolicyName, "label"),
				policyId.longValue(), policyName, ProtectionServiceProviderUtils.StorageTypeForUniquetId
						.valueOf(storageType));
	}

	/**
	 * Verify if subpolicy run after parent
	 * 
	 * @param subPolicyName String
	 * @return boolean
	 */
	public boolean isRunAfterParent(String subPolicyName) {
		return policyHelper.isRunAfterParent(subPolicyName);
	}

	/**
	 * Get snapshot prefix
	 * 
	 * @param subPolicyId String
	 * @param subpolicyName String
	 * @param policyId Long
	 * @return snapShotName String
	 */

	public String getSnapshotPrefix(String subPolicyId, String subpolicyName,
			Long policyId) {
		return ProtectionServiceProviderUtils.getSnapshotPrefix(subPolicyId,
				(String) this.getOption(subpolicyName, "label"),
				policyId.longValue());
	}

	/**
	 * Get subpolicy sub type
	 * 
	 * @param subPolicyName String
	 * @return subPolicySubtype String 
	 */
	public String getSubPolicySubType(String subPolicyName) {
		return policyHelper.getSubPolicySubType(subPolicyName);
	}

	/**
	 * Get destination volume group sets
	 * 
	 * @param subPolicyName String
	 * @param userId UserContext
	 * @return Map<String, Set<String>>
	 */
	public Map<String, Set<String>> getDestVolumeGroupSet(String subPolicyName, UserContext userId) {
		// This provider supplies no destination volume group sets, so callers receive null.
		return null;
	}

	@Override
	public boolean isStretchingDisabled(String subPolicyName) {

		// An unset option means stretching is enabled. A value that is not a Boolean fails the
		// cast.
		Object obj = getOption(subPolicyName, "disableStretching");
		if (obj == null) {
			return new Boolean(false);
		}
		return ((Boolean) obj);		
	}

	@Override
	public String getSubPolicySource(String name) {
		Map<String, Object> sp = policyHelper.getSubPolicyByName(name);
		return sp == null ? null : new LifeCycleSubPolicyHelper(sp, messageSource).getCopySource();
	}

	@Override
	public Map<String, Object> getSubPolicyObject(String subPolicyName) {
		return policyHelper.getSubPolicyByName(subPolicyName);
	}

	@Override
	public Object getSubPolicySchedule(String subPolicyName) {
		return policyHelper.getSchedule(subPolicyName);
	}

	@Override
	public String getSubPolicyName(String subPolicyName) {
		Map<String, Object> sp = policyHelper.getSubPolicyByName(subPolicyName);
		return sp == null ? null : new LifeCycleSubPolicyHelper(sp, messageSource).getSubpolicyName();
	}

	@Override
	@SuppressWarnings("unchecked")
	public Map<String, Object> getDestinationOptions(String subPolicyName) {
		Map<String, Object> sp = policyHelper.getSubPolicyByName(subPolicyName);
		Map<String, Object> destination = sp == null ? null : new LifeCycleSubPolicyHelper(sp, messageSource).getDestination();
		return destination == null ? null : (Map<String, Object>) destination.get("option");
	}
}
