/*
 * Defines the policy-reading side of a protection job. Subclasses supply the raw policy data
 * through abstract methods such as getOption, getSubPolicies and the destination lookups. This
 * class adds typed option readers and snapshot-name builders on top of that data. Each reader
 * calls getOption with a fixed key, casts the result, and puts a default in place of a missing
 * value, with some numbers clamped to a range. The name and prefix builders combine a sub-policy's
 * label or prefix option with ids and the stored policy name, and leave the formatting to
 * ProtectionServiceProviderUtils. The lifecycle methods create, delete and update are left
 * entirely to subclasses.
 */
package com.melrotra.dp.xsb.serviceprovider.commons.policy;

import com.melrotra.dp.xsb.commons.XSBException;
import com.melrotra.dp.xsb.serviceprovider.commons.ProtectionServiceProviderUtils;

import java.util.List;
import java.util.Map;

public abstract class ProtectionJobHelper {

	/**
	 * Set once by the constructor and passed into the snapshot-name, VM-copy prefix and legacy
	 * prefix builders below. Being private, subclasses cannot read it directly.
	 */
	private String policyName;

	public ProtectionJobHelper(String policyName) {
		this.policyName = policyName;
	}

	public abstract void create();

	public abstract void delete(String adminSessionId);

	public abstract void update(String adminSessionId);

	public abstract boolean isJobProgrammedEarlier();

	public abstract boolean hasSchedule();

	public abstract String getParentSubPolicyName(String subPolicyName);

	public abstract String getSubPolicyType(String subPolicyName);

	public abstract String getSubPolicySource(String subPolicyName);

	public abstract String getSubPolicyNameFromLabel(String label);

	public abstract String getSubPolicyLabel(String subPolicyName);

	public abstract Map<String, Object> getOptions(String subPolicyName);

	public abstract Map<String, Object> getSubPolicyObject(String subPolicyName);

	/**
	 * The single lookup that every typed option reader in this class goes through. A null return
	 * is treated by those readers as "option not set" and replaced with their default.
	 */
	public abstract Object getOption(String subPolicyName, String optionName);

	public abstract List<Object> getSourceSelection();

	public abstract List<Object> getSourceSelection(String subPolicyName);

	public abstract List<Object> getNotification(String subPolicyName);

	public abstract Map<String, String> getSubPolicies();

	public abstract Map<String, String> getSubPolicyLabels();

	public abstract Object getSubPolicySchedule(String subPolicyName);

	public abstract String getSubPolicyName(String subPolicyName);

	public abstract List<String> getSnapshotPolicies();

	public abstract List<String> getVmCopyPolicies();

	public abstract Map<String, String> getChildren(String subPolicyName);

	public abstract Map<String, Object> getDestinationTarget(String subPolicyName);

	public abstract Map<String, Object> getDestinationOptions(String subPolicyName);

	public abstract List<Object> getDestinationResources(String subPolicyName);

	public abstract List<Object> getFlashCopyDestination(String subPolicyName);

	public abstract List<Object> getIncrementalFlashCopyDestination(String subPolicyName);

	public abstract boolean isIncrementalFlashCopy(String subPolicyName);

	public abstract boolean isStretchingDisabled(String subPolicyName);

	public abstract String getSubPoilicyId(String subPolicyName);


	/**
	 * Reads a string field from a resource map. The cast fails with ClassCastException if the
	 * stored value is not a String, and a missing key yields null.
	 */
	public String getHref(Map<String, Object> obj) {
		return (String) obj.get("href");
	}

	public String getResourceType(Map<String, Object> obj) {
		return (String) obj.get("resourceType");
	}

	public String getResourceId(Map<String, Object> obj) {
		return (String) obj.get("id");
	}

	/**
	 * Boolean option readers return the stored value when present and false when getOption returns
	 * null. A value stored as a non-Boolean fails the cast.
	 */
	public boolean getDisableSnapshotReserveOption(String subPolicyName) {
		Boolean disable=(Boolean)getOption(subPolicyName, "disablesnapreserve");
		if(disable!=null)
			return disable;
		return false;
	}

	public boolean getDisableSystemPolicyOption(String subPolicyName) {
		Boolean disable=(Boolean)getOption(subPolicyName, "disablesystemsnapshotpolicy");
		if(disable!=null)
			return disable;
		return false;
	}

	@SuppressWarnings("unchecked")
	private int getRetentionInstanceOption(Map<String, Object> retention) {
		if (retention != null && retention.get("numsnapshots") != null) {
			int value = (Integer) retention.get("numsnapshots");
			if (value < 0) {
				return 0;
			}
			return value;
		}
		return 0;
	}

	@SuppressWarnings("unchecked")
	public int getRetentionInstanceOption(String subPolicyName) {
		// Reads the sub-policy's top-level retention map, so a missing retention option yields 0.
		Map<String, Object> retention = (Map<String, Object>) getOption(subPolicyName, "retention");
		return getRetentionInstanceOption(retention);
	}

	@SuppressWarnings("unchecked")
	private int getRetentionAgeOption(Map<String, Object> retention) {
		if (retention != null && retention.get("age") != null) {
			int value = (Integer) retention.get("age");
			if (value < 0) {
				return 0;
			}
			return value;
		}
		return 0;
	}

	@SuppressWarnings("unchecked")
	public int getSourceRetentionInstanceOption(String subPolicyName) {
		Map<String, Object> source = (Map<String, Object>) getOption(subPolicyName, "source");
		if (source == null) {
			return 0;
		}
		return getRetentionInstanceOption((Map<String, Object>) source.get("retention"));
	}

	@SuppressWarnings("unchecked")
	public int getTargetRetentionInstanceOption(String subPolicyName) {
		// Same as the source variant but under the target option.
		Map<String, Object> source = (Map<String, Object>) getOption(subPolicyName, "target");
		if (source == null) {
			return 0;
		}
		return getRetentionInstanceOption((Map<String, Object>) source.get("retention"));
	}

	@SuppressWarnings("unchecked")
	public int getRetentionAgeOption(String subPolicyName) {
		Map<String, Object> retention = (Map<String, Object>) getOption(subPolicyName, "retention");
		return getRetentionAgeOption(retention);
	}

	@SuppressWarnings("unchecked")
	public int getSourceRetentionAgeOption(String subPolicyName) {
		Map<String, Object> source = (Map<String, Object>) getOption(subPolicyName, "source");
		if (source == null) {
			return 0;
		}
		return getRetentionAgeOption((Map<String, Object>) source.get("retention"));
	}

	@SuppressWarnings("unchecked")
	public int getTargetRetentionAgeOption(String subPolicyName) {
		Map<String, Object> source = (Map<String, Object>) getOption(subPolicyName, "target");
		if (source == null) {
			return 0;
		}
		return getRetentionAgeOption((Map<String, Object>) source.get("retention"));
	}

	public int getOverAllocVolumePercentageOption(String subPolicyName){
		// Only a missing value is defaulted to 0. Unlike the percentage readers below, no range is
		// enforced, so negative values pass through.
		Integer overAlloc= (Integer)getOption(subPolicyName, "overallocpercentageforvolume");
		if(overAlloc!=null) return overAlloc;
		return 0;
		
	}

	public int  getTargetFreeSpaceWarnPercentageOption(String subPolicyName){
		// Clamps the percentage into 0..100, so 150 gives 100 and -5 gives 0. An unset option
		// gives 0.
		Integer warnSpace= (Integer)getOption(subPolicyName, "targetfreespacewarnpercentage");
		if(warnSpace!=null){
			int space= warnSpace;
			if(space<0)
				space=0;
			if(space>100)
				space=100;
			return space;
		}
		return 0;
	}

	public int  getTargetErrorSpaceWarnPercentageOption(String subPolicyName){
		// Applies the same 0..100 clamp to the error threshold option.
		Integer errSpace= (Integer)getOption(subPolicyName, "targetfreespaceerrorpercentage");
		if(errSpace!=null){
			int space= errSpace;
			if(space<0)
				space=0;
			if(space>100)
				space=100;
			return space;
		}
		return 0;
	}

	public int  getThrottleOption(String subPolicyName){
		// An unset value or 0 returns 0. Any other value below 4 is raised to 4, so 2 gives 4, -1
		// gives 4 and 10 stays 10.
		Integer throttle= (Integer)getOption(subPolicyName, "throttle");
		if(throttle!=null && throttle !=0){
			int value= throttle;
			if(value<4)
				value=4;
			
			return value;
		}
		return 0;
	}

	public int  getMaxTasksOption(String subPolicyName){
		// Only negatives are corrected, to 0. There is no upper bound.
		Integer maxTasks= (Integer)getOption(subPolicyName, "maxtasks");
		if(maxTasks!=null){
			int value= maxTasks;
			if(value<0)
				value=0;
			
			return value;
		}
		return 0;
	}

	/**
	 * Throws XSBException before the builder is reached when subPolicyId is null. The prefix comes
	 * from the vmcopyptargetvolumeprefix option, and the storage type is the name of the vmware
	 * enum constant.
	 */
	public String getVmCopyPolicyPrefix(String subPolicyId, String subpolicyName, Long policyId) {
		if(subPolicyId==null)
			throw new XSBException("Cannot generate snapshot name .The subpolicy id is null");
		return ProtectionServiceProviderUtils.getSnapshotName(subPolicyId,(String) getOption(subpolicyName, "vmcopyptargetvolumeprefix"),
				policyId, policyName, ProtectionServiceProviderUtils.StorageTypeForUniquetId.vmware.name());
	}

	/**
	 * Unlike the name builders, this one has no null-id check. It passes the flashcopyprefix
	 * option and the policy id to the prefix builder.
	 */
	public String getFlashCopyTargetPrefix(String subPolicyId,String subPolicyName, Long policyId) {
		return ProtectionServiceProviderUtils.getSnapshotPrefix(subPolicyId, (String) getOption(subPolicyName, "flashcopyprefix"),
				policyId);
	}

	/**
	 * Keys the older naming scheme on the sub-policy name rather than its id, plus an application
	 * type.
	 */
	public String getOlderConventionTargetPrefix(String subPolicyName, Long policyId,String appType) {
		return ProtectionServiceProviderUtils.getOlderConventionSnapshotPrefix(subPolicyName,(String) getOption(subPolicyName, "flashcopyprefix"),
				policyId,appType);
	}

	/**
	 * Builds the full snapshot name from the id, the label option, the policy id, this helper's
	 * policyName and the storage type. A null id raises XSBException.
	 */
	public String getSnapshotName(String subPolicyId,String subPolicyName, Long policyId,String storageType) {
		String name = null;
		if(subPolicyId==null)
			throw new XSBException("Cannot generate snapshot name .The subpolicy id is null");
		name= ProtectionServiceProviderUtils.getSnapshotName(subPolicyId,(String) getOption(subPolicyName, "label"),
				policyId, policyName,storageType);
		return name;
	}

	/**
	 * Same as the four-argument form, but it forwards an extra descriptor resource type to the
	 * builder.
	 */
	public String getSnapshotName(String subPolicyId,String subPolicyName, Long policyId,String storageType,String descResType) {
		String name = null;
		if(subPolicyId==null)
			throw new XSBException("Cannot generate snapshot name .The subpolicy id is null");
		name= ProtectionServiceProviderUtils.getSnapshotName(subPolicyId,(String) getOption(subPolicyName, "label"),
				policyId, policyName,storageType,descResType);
		return name;
	}

	/**
	 * The name of an incremental copy target (the builder labels it "INC"); throws XSBException on a
	 * null id.
	 */
	public String getIncrSnapshotName(String subPolicyId, String subPolicyName, Long policyId, String storageType) {
		if(subPolicyId==null)
			throw new XSBException("Cannot generate snapshot name .The subpolicy id is null");
		return ProtectionServiceProviderUtils.getIncrementalSnapshotName(subPolicyId, (String) getOption(subPolicyName, "label"),
				policyId, policyName, storageType);
	}

	public String getLabel(String subPolicyName) {
		return (String) getOption(subPolicyName, "label");
	}

	/**
	 * Despite its name, this returns a built prefix rather than the raw label, and it does no
	 * null-id check. Use getLabel for the raw option.
	 */
	public String getLabelOption(String subPolicyId,String subPolicyName,Long policyId){
		return ProtectionServiceProviderUtils.getSnapshotPrefix(subPolicyId,(String) getOption(subPolicyName, "label"),
				policyId);
	}

	public boolean getSkipUnsupportedVolumeOption(String subPolicyName) {
		Boolean disable=(Boolean)getOption(subPolicyName, "skipunsupportedvolumes");
		if(disable!=null)
			return disable;
		return false;
	}

	/**
	 * Reads enableincrflashcopy and defaults to false when unset.
	 */
	public boolean getIncrementalFlashCopyOption(String subPolicyName){
		Boolean disable=(Boolean) getOption(subPolicyName, "enableincrflashcopy");
		if(disable!=null)
			return disable;
		return false;

	}

	public String getSnapshotAccessType(String subPolicyName){
		return (String) getOption(subPolicyName, "accesstype");
	}

	public boolean getEnableEfficencyOption(String subPolicyName){
		Boolean enable=(Boolean) getOption(subPolicyName, "efficiency");
		if(enable!=null)
			return enable;
		return false;
	}

	public abstract boolean isRunAfterParent(String subPolicyName);

	public String getVolumeLabelOption(String subPolicyName){
		return (String) getOption(subPolicyName, "volumelabel");
	}

	/**
	 * Same prefix as getLabelOption, but it rejects a null subPolicyId with XSBException first.
	 */
	public String getSnapshotPrefix(String subPolicyId,String subPolicyName,Long policyId){
		if(subPolicyId==null)
			throw new XSBException("Cannot generate snapshot name .The subpolicy id is null");
		return  ProtectionServiceProviderUtils.getSnapshotPrefix(subPolicyId, 
				(String) getOption(subPolicyName, "label"),
				policyId);
	}


	/**
	 * Adds an application type to the prefix built from the label, and applies the same null-id
	 * check.
	 */
	public String getSnapshotPrefix(String subPolicyId,String subPolicyName,Long policyId,String appType){
		if(subPolicyId==null)
			throw new XSBException("Cannot generate snapshot name .The subpolicy id is null");
		return  ProtectionServiceProviderUtils.getSnapshotPrefix(subPolicyId, 
				(String) getOption(subPolicyName, "label"),
				policyId,appType);
	}

	/**
	 * Needs no sub-policy id: it combines the label, the policy id, the sub-policy name and the
	 * policy name.
	 */
	public String getLegacySnapshotPrefix(String subPolicyName,Long policyId){
		return  ProtectionServiceProviderUtils.getLegacySnapshotPrefix((String) getOption(subPolicyName, "label"),
				policyId,subPolicyName,policyName);
	}


	/**
	 * No default is applied here. The stored Integer is unboxed exactly as getOption returns it.
	 */
	public int getCyclePeriodIntervalOption(String subPolicyName){
		Integer cp=(Integer)getOption(subPolicyName, "cyclePeriodSeconds");
		return cp;
	}

	/**
	 * Returns the boxed value, so callers receive null when cyclePeriods is not set.
	 */
	public Integer getReplCyclePeriodOption(String subPolicyName){
		return (Integer)getOption(subPolicyName, "cyclePeriods");
	}

	public abstract String getSubPolicySubType(String subPolicyName);

	/**
	 * Unlike most boolean readers here, this one defaults to true, so flash-copy targets are
	 * skipped unless the option is explicitly false.
	 */
	public boolean getSkipFCTargetVolumeOption(String subPolicyName){
		Boolean skip=(Boolean) getOption(subPolicyName, "skipflashcopytargets");
		if(skip!=null)
			return skip;
		return true;
	}

	public boolean getSkipGMCVVolumeOption(String subPolicyName){
		Boolean skip=(Boolean) getOption(subPolicyName, "skipgmcvsourcevolumes");
		if(skip!=null)
			return skip;
		return false;
	}

	public boolean getKeepSourceVolumeNameOption(String subPolicyName){
		Boolean keep=(Boolean) getOption(subPolicyName, "keepsourcevolumename");
		if(keep!=null)
			return keep;
		return false;
	}

	/**
	 * Accepts either a Long or an Integer, widening an Integer to long. An unset option gives 0,
	 * and any other numeric type fails the Integer cast.
	 */
	public long getTargetQuotaSize(String subPolicyName){
		Object size=getOption(subPolicyName, "maxquotasize");
		if(size!=null){
			if(size instanceof Long)
				return (Long)size;	
			return (Integer)size;	
		}
		return 0;
	}

	public int  getTargetQuotaNumber(String subPolicyName){
		Integer num=(Integer) getOption(subPolicyName, "maxquotanumber");
		if(num!=null)
			return num;
		return 0;
	}


	public String getResourceName(Map<String, Object> obj) {
		return (String) obj.get("name");
	}

	public boolean getAutoDeleteOption(String subPolicyName){
		Boolean auto=(Boolean) getOption(subPolicyName, "autodelete");
		if(auto!=null)
			return auto;
		return false;
	}

	/**
	 * Reads no option: the prefix depends only on the sub-policy id and the policy id.
	 */
	public String getIncSnapshotPrefix(String subPolicyId,Long policyId){
		return ProtectionServiceProviderUtils.getIncSnapshotPrefix(subPolicyId,policyId);
	}


	/* Option to skip creating IA mounts; defaults to true when not set */

	public boolean isSkipIAMountsPolicyOption(String subPolicyName) {
		Boolean skip=(Boolean)getOption(subPolicyName, "skipIAMounts");
		if(skip!=null)
			return skip;
		return true;
	}

}
