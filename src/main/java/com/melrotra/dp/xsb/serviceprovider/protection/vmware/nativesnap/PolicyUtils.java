/*
 * Reads protection-policy settings for VM snapshot jobs out of a task's job session and a policy
 * helper, and turns loosely typed option maps into small value objects. Most lookups fetch a
 * sub-policy's option map by name and read one key from it, falling back to a fixed default when
 * the key is missing or has the wrong type. getVmSnapshotPolicyOptions is the largest path: it
 * gathers flags, consistency VMs and per-VM scripts into one immutable options object, using
 * getGuestSnap and the non-empty-string helpers for the script parts. Other methods sort a
 * sub-policy by its type and sub-type strings, or build source selections whose registration URI
 * is cut from each href.
 */
package com.melrotra.dp.xsb.serviceprovider.protection.vmware.nativesnap;

import com.melrotra.dp.xsb.job.JobsessionContext;
import com.melrotra.dp.xsb.job.TaskContext;
import com.melrotra.dp.xsb.serviceprovider.commons.exception.InvalidPolicyDefinitionException;
import com.melrotra.dp.xsb.serviceprovider.commons.exception.URLCreationFailedException;
import com.melrotra.dp.xsb.serviceprovider.commons.policy.LifeCyclePolicyHelper;
import com.melrotra.dp.xsb.serviceprovider.commons.policy.ProtectionJobHelper;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PolicyUtils {

	public static String getSnapshotPolicyName(final TaskContext taskContext) {
		// Reads the name from the job session rather than from the task parameters, so tasks in
		// one session all see the same value; the cast assumes the property is a String or null.
		return (String)taskContext.getJobsessionContext().getProperty("subpolicyName");
	}
	
	public static String getSubPolicyId(final TaskContext taskContext) {
		return (String)taskContext.getParameters().getParameter("id");
	}
	
	/**
	 * Returns true only for a String "view" value equal to "vspherestorageview" in any letter
	 * case; a missing or non-String value gives false.
	 */
	public static boolean isDatastoreView(Map<String, Object> policySpec) {
		final Object objPolicyView = policySpec.get("view");
		if(objPolicyView != null && objPolicyView instanceof String) {
			final String policyView = (String) objPolicyView;
			return policyView.equalsIgnoreCase("vspherestorageview");
		}
		return false;
	}
	
	/**
	 * Options stored in the job session under the "from another policy" key take precedence; only
	 * when that property is null is the named sub-policy's "vmsnapshot" entry used. Either source
	 * must be a Map, or InvalidPolicyDefinitionException is thrown.
	 */
	public static VmSnapshotPolicyOptions getVmSnapshotPolicyOptions(TaskContext taskContext, ProtectionJobHelper policyHelper, String snapshotPolicyName) {
		Object objSnapshotOptions = taskContext.getJobsessionContext().getProperty("JOB_CONTEXT_VM_SNAPSHOT_OPTIONS_FROM_ANOTHER_POLICY"); 
		if(objSnapshotOptions == null) {
			@SuppressWarnings("unchecked")
			Map<String, Object> subPolicyOptions = policyHelper.getOptions(snapshotPolicyName);
			if(subPolicyOptions == null) {
				throw new InvalidPolicyDefinitionException("Invalid policy definition. No vm snapshot options specified");
			}
			objSnapshotOptions = subPolicyOptions.get("vmsnapshot");
		}
		
		if(!(objSnapshotOptions instanceof Map)) {
			throw new InvalidPolicyDefinitionException("Invalid policy options for vm snapshot");
		}
		
		@SuppressWarnings("unchecked")
		final Map<String, Object> snapshotOptions = (Map<String, Object>)objSnapshotOptions;
		
		// Each flag below must be a Boolean (and the count an Integer) when present, because the
		// casts unbox directly; only a missing key selects the default.
		Object objOption = snapshotOptions.get("takesnapshot");
		boolean takeVmSnapshot = (objOption == null)?false:(boolean)objOption; // default is false
		
		objOption = snapshotOptions.get("includememory");
		boolean includeMemory = (objOption == null)?false:(boolean)objOption;  // default is false
		
		objOption = snapshotOptions.get("consistency");
		boolean consistency = (objOption == null)?false:(boolean)objOption;    // default is false
		
		objOption = snapshotOptions.get("concurrentsnapshotsonesx");
		int concurrentSnapshots = (objOption == null)?1:(int)objOption;        // default is 1
		
		// Hrefs and names are collected independently, so an entry with an href but no metadata
		// name adds to one list only; the two lists need not line up by index.
		List<String> consistencyVmHrefs = new ArrayList<String>();
		List<String> consistencyVmNames = new ArrayList<String>();
		objOption = snapshotOptions.get("consistencyvms");
		if(objOption instanceof List<?>) {
			@SuppressWarnings("unchecked")
			final List<Object> vmHrefs = (List<Object>)objOption;
			for(Object vm : vmHrefs) {
				if(vm instanceof Map<?, ?>) {
					@SuppressWarnings("unchecked")
					final Map<String, Object> vmSpec = (Map<String, Object>)vm;
					final Object hRef = vmSpec.get("href");
					if(hRef instanceof String) {
						consistencyVmHrefs.add((String)hRef);
					}
					
					final Object objMetadata = vmSpec.get("metadata");
	            	if(objMetadata instanceof Map<?, ?>) {
	            		@SuppressWarnings("unchecked")
						final Map<String, Object> metadata  = (Map<String, Object>)objMetadata;
	            		final Object objName = metadata.get("name");
	            		if(objName instanceof String) {
	            			consistencyVmNames.add((String)objName);
	            		}
	            	}
				}
			}
		}
		// Keyed by the entry's "id"; a later entry with the same id replaces the earlier one in
		// this HashMap.
		Map<String, Script> scriptVms = new HashMap<String, Script>();
		objOption = snapshotOptions.get("scriptvms");
		if(objOption instanceof List<?>) {
			@SuppressWarnings("unchecked")
			final List<Object> vmHrefs = (List<Object>)objOption;
			for(Object vm : vmHrefs) {
				if(vm instanceof Map<?, ?>) {
					String id = null;
					Script script = new Script();
					@SuppressWarnings("unchecked")
					final Map<String, Object> vmSpec = (Map<String, Object>)vm;
					Object obj = vmSpec.get("id");
					// Entries whose id is missing, not a String or only whitespace are skipped
					// entirely.
					if (isNonEmptyString(obj)) {
						id = (String) obj;
						obj = vmSpec.get("postSnap");
						script.setPostSnap(getNonEmptyString(obj));
						obj = vmSpec.get("preSnap");
						script.setPreSnap(getNonEmptyString(obj));
						// getGuestSnap never returns null, which is what lets the check below call
						// getScriptHref without a null test.
						script.setPreGuestSnap(getGuestSnap(vmSpec, true));
						script.setPostGuestSnap(getGuestSnap(vmSpec, false));
						obj = vmSpec.get("continueScriptsOnError");
						// Left null when absent, so callers can tell "not set" apart from an
						// explicit false.
						if (obj instanceof Boolean) {
							script.setContinueScriptsOnError((Boolean) obj);
						}
						// A VM is kept only if at least one of its four scripts is set; for
						// example an id with only "continueScriptsOnError" and no script hrefs is
						// dropped.
						if (script.getPreSnap() != null || script.getPostSnap() != null
								|| (script.getPreGuestSnap().getScriptHref() != null)
								|| (script.getPostGuestSnap().getScriptHref() != null)) {
							scriptVms.put(id, script);
						}
					} 
				}
			}
		}
		
		objOption = snapshotOptions.get("truncateapplicationlogs");
		boolean truncateLogs = (objOption == null)?false:(boolean)objOption;
		
		return new VmSnapshotPolicyOptions(takeVmSnapshot, includeMemory, consistency, concurrentSnapshots, consistencyVmHrefs, consistencyVmNames, scriptVms, truncateLogs);
	}
	
	/**
	 * Pure storage replication sub-policies take their count from the helper's source-retention
	 * option and always count snapshots; every other type reads the "retention" map.
	 */
	public static RetentionInfo getRetentionInfo(final ProtectionJobHelper policyHelper, final String snapshotPolicyName) {
		
		if(isCommonStorageReplicationBackup(policyHelper, snapshotPolicyName)) {
			final int retentionSrcInstances = policyHelper.getSourceRetentionInstanceOption(snapshotPolicyName);
			return new RetentionInfo(RetentionType.NUMBER_OF_SNAPSHOTS, retentionSrcInstances);
		}
		
		@SuppressWarnings("unchecked")
		final Map<String, Object> subPolicyOptions = policyHelper.getOptions(snapshotPolicyName);
		
		final Object objRetentionOptions = subPolicyOptions.get("retention");
		if(!(objRetentionOptions instanceof Map)) {
			throw new InvalidPolicyDefinitionException("Invalid retention options");
		}

		@SuppressWarnings("unchecked")
		final Map<String, Object> retentionOptions = (Map<String, Object>)objRetentionOptions;
		final Object objNumOfSnapshots = retentionOptions.get("numsnapshots");
		final Object objAgeDays = retentionOptions.get("age");
		// "numsnapshots" wins when both keys are Integers: a map of numsnapshots 5 and age 30
		// yields NUMBER_OF_SNAPSHOTS with count 5. Non-Integer values fall through, and if neither
		// key is an Integer the policy is rejected.
		if(objNumOfSnapshots != null && objNumOfSnapshots instanceof Integer) {
			final int numOfSnapshots = (int)objNumOfSnapshots;
			return new RetentionInfo(RetentionType.NUMBER_OF_SNAPSHOTS, numOfSnapshots);
		} else if(objAgeDays != null && objAgeDays instanceof Integer) {
			final int ageDays = (int)objAgeDays;
			return new RetentionInfo(RetentionType.NUMBER_OF_DAYS, ageDays);
		} else {
			throw new InvalidPolicyDefinitionException("Invalid retention options");
		}
	}
	
	/**
	 * Builds one PolicySelection per source entry in the helper's order; the first non-Map entry
	 * aborts the whole call with InvalidPolicyDefinitionException.
	 */
	public static List<PolicySelection> getSourceSelections(final ProtectionJobHelper policyHelper) {
		final List<PolicySelection> policySelections = new ArrayList<PolicySelection>();
		final List<Object> sourceObjs = policyHelper.getSourceSelection();
		for(final Object sourceObj: sourceObjs) {
			if (!(sourceObj instanceof Map)) {
				throw new InvalidPolicyDefinitionException("Invalid policy, sources");
			}
			
			@SuppressWarnings("unchecked")
			Map<String, Object> source = (Map<String, Object>) sourceObj;
			
			final PolicySelection policySelection = new PolicySelection();
			policySelection.setHref((String)source.get("href"));
			policySelection.setResourceType((String)source.get("resourceType"));
			// Include is true unless the source says false explicitly, so a missing "include"
			// means the source is included.
			policySelection.setInclude(!Boolean.FALSE.equals((Boolean)source.get("include")));
			// Throws URLCreationFailedException when the href has no vSphere id segment, which
			// fails the whole selection list.
			policySelection.setRegistrationUri(getRegistrationUri((String)source.get("href")));
			Object objMetadata = source.get("metadata");
			if(objMetadata != null && objMetadata instanceof Map) {
				@SuppressWarnings("unchecked")
				final Map<String, Object> metadata = (Map<String, Object>)objMetadata;
				Object objName = metadata.get("name");
				if(objName != null && objName instanceof String) {
					policySelection.setName((String)objName);
				}
			}
			policySelections.add(policySelection);
		}
		return policySelections;
	}
	
	private static String getRegistrationUri(String hRef) {
		final Pattern pattern = Pattern.compile("/api/vsphere/[0-9]+");
		final Matcher matcher = pattern.matcher(hRef);
		// find() must run before group() below, since group() throws unless a match has been
		// found.
		if(!matcher.find()) {
			throw new URLCreationFailedException("Failed to create vsphere url");
		}
		
		URL url1;
		try {
			url1 = new URL(hRef);
			URL url2 = new URL(url1.getProtocol(), url1.getHost(), url1.getPort(), matcher.group());
			return url2.toString();
		} catch (MalformedURLException e) {
			throw new URLCreationFailedException("Failed to create vsphere url", e);
		}
	}
	
	/**
	 * Defaults to true, so read-only datastores are skipped unless the sub-policy sets the key to
	 * false.
	 */
	public static boolean isSkipReadOnlyDatastores(final ProtectionJobHelper policyHelper, final String snapshotPolicyName) {
		
		@SuppressWarnings("unchecked")
		final Map<String, Object> subPolicyOptions = policyHelper.getOptions(snapshotPolicyName);
		
		Object skipReadOnly = subPolicyOptions.get("skipreadonlydatastores");
		if(skipReadOnly != null && skipReadOnly instanceof Boolean) {
			return (boolean)skipReadOnly;
		}
		return true; // default value
	}
	
	public static boolean isSkipIAMounts(final ProtectionJobHelper policyHelper, final String snapshotPolicyName) {
		
		@SuppressWarnings("unchecked")
		final Map<String, Object> subPolicyOptions = policyHelper.getOptions(snapshotPolicyName);
		
		Object skipIAmounts = subPolicyOptions.get("skipIAMounts");
		if(skipIAmounts != null && skipIAmounts instanceof Boolean) {
			return (boolean)skipIAmounts;
		}
		return false; // default value
	}
	
	public static String getSnapshotAccessType(final ProtectionJobHelper policyHelper, final String snapshotPolicyName) {
		@SuppressWarnings("unchecked")
		final Map<String, Object> subPolicyOptions = policyHelper.getOptions(snapshotPolicyName);
		return (String)subPolicyOptions.get("accesstype");
	}
	
	/**
	 * A null type or sub-type counts as a primary snapshot. Otherwise only type "Storage Snapshot"
	 * with sub-type "" or "HYBRID" does; for example type "Storage Snapshot" with sub-type "PURE"
	 * returns false.
	 */
	public static boolean isPrimarySnapshotBackup(final ProtectionJobHelper policyHelper, final String snapshotPolicyName) {
		 
		String subPolicyType = policyHelper.getSubPolicyType(snapshotPolicyName);
		String subPolicySubType = policyHelper.getSubPolicySubType(snapshotPolicyName);
		
		if(subPolicyType == null || subPolicySubType == null) {
			return true;
		}
		
		if(subPolicyType.equals("Storage Snapshot") && (subPolicySubType.equals("") || subPolicySubType.equals("HYBRID"))) {
			 return true;
		 }
		return false;
	}
	
	public static boolean isIbmBackup(final ProtectionJobHelper policyHelper, final String snapshotPolicyName) {
		return false;
	}
	
	/**
	 * Type "VMCOPY" or "HYBRID" is enough by itself; for other types a "HYBRID" sub-type also
	 * qualifies. A null type returns false before the sub-type is read.
	 */
	public static boolean isCbtBackup(final ProtectionJobHelper policyHelper, final String snapshotPolicyName) {
		
		String subPolicyType = policyHelper.getSubPolicyType(snapshotPolicyName);
		if(subPolicyType == null) {
			return false;
		}
		
		if(subPolicyType.equals("VMCOPY") || subPolicyType.equals("HYBRID")) {
			return true;
		}
		
		String subPolicySubType = policyHelper.getSubPolicySubType(snapshotPolicyName);
		if(subPolicySubType == null) {
			return false;
		}
		
		if(subPolicySubType.equals("HYBRID")) {
			return true;
		}

		return false;
	}
	
	/**
	 * True only for type "REPLICATION" together with sub-type "PURE"; the result decides which
	 * retention source getRetentionInfo uses.
	 */
	public static boolean isCommonStorageReplicationBackup(final ProtectionJobHelper policyHelper, final String subPolicyName) {
		
		String subPolicyType = policyHelper.getSubPolicyType(subPolicyName);
		if(subPolicyType == null) {
			return false;
		}
		
		if(subPolicyType.equals("REPLICATION")) {
			String subPolicySubType = policyHelper.getSubPolicySubType(subPolicyName);
			if(subPolicySubType != null && subPolicySubType.equals("PURE")) {
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * Type "MIRROR" or "VAULT" qualifies only when the sub-type is null or empty; any non-empty
	 * sub-type, such as "PURE", returns false.
	 */
	public static boolean isNetAppReplicationBackup(final LifeCyclePolicyHelper policyHelper, final String subPolicyName) {
		
		String subPolicyType = policyHelper.getSubPolicyType(subPolicyName);
		if(subPolicyType == null) {
			return false;
		}
		
		if(subPolicyType.equals("MIRROR") || subPolicyType.equals("VAULT")) {
			String subPolicySubType = policyHelper.getSubPolicySubType(subPolicyName);
			if(subPolicySubType == null || subPolicySubType.equals("")) {
				return true;
			}
		}
		
		return false;
	}
	
	public static boolean isDisableSystemPolicy(final ProtectionJobHelper policyHelper, final String snapshotPolicyName) {
		
		@SuppressWarnings("unchecked")
		final Map<String, Object> subPolicyOptions = policyHelper.getOptions(snapshotPolicyName);
		
		Object disableSystemPolicy = subPolicyOptions.get("disablesystemsnapshotpolicy");
		if(disableSystemPolicy != null && disableSystemPolicy instanceof Boolean) {
			return (boolean)disableSystemPolicy;
		}
		return false; // By default, system policies are enabled
	}
	
	public static String getSnapshotLabel(final ProtectionJobHelper policyHelper, final String snapshotPolicyName) {
		
		@SuppressWarnings("unchecked")
		final Map<String, Object> subPolicyOptions = policyHelper.getOptions(snapshotPolicyName);
		// Unlike the other option readers, this one tolerates a missing option map and returns
		// null.
		if(subPolicyOptions == null) {
			return null;
		}
		
		Object snapshotLabel = subPolicyOptions.get("label");
		if(snapshotLabel != null && snapshotLabel instanceof String) {
			return (String)snapshotLabel;
		}
		return null;
	}
	
	public static String getSnapshotPolicyLabel(final TaskContext taskContext) {
		return (String)taskContext.getJobsessionContext().getProperty("subpolicylabel");
	}
	
	public static boolean isSkipUnsupportedVms(final ProtectionJobHelper policyHelper, final String snapshotPolicyName) {
		
		@SuppressWarnings("unchecked")
		final Map<String, Object> subPolicyOptions = policyHelper.getOptions(snapshotPolicyName);
		
		Object skipUnsupported = subPolicyOptions.get("skipunsupportedvms");
		if(skipUnsupported != null && skipUnsupported instanceof Boolean) {
			return (Boolean)skipUnsupported;
		}

		return true; // skip unsupported vms by default 
	}
	
	/**
	 * Any non-null "storageworkflowname" property marks the session as a storage workflow; the
	 * value itself is not checked.
	 */
	public static boolean isStorgeWorkFlowPolicy(final JobsessionContext sessionContext) {
		boolean workFlowPolicy = false;
		
		if(sessionContext.getProperty("storageworkflowname") != null) {
			workFlowPolicy = true;
		}
		
		return workFlowPolicy;
	}
	
	public static String getVadpBackupInfoPrimaryKey(final String jobId, final String subPolicyName) {
		return jobId + "_" + subPolicyName + "_" + jobId;
	}
	
	/**
	 * toString gives the short unit word ("instances" or "days") rather than the constant name.
	 */
	public static enum RetentionType {
		NUMBER_OF_SNAPSHOTS("instances"),
		NUMBER_OF_DAYS("days"),;
		
		private final String type;
		
		RetentionType(String type) {
			this.type = type;
		}
		
		public String toString() {
			return type;
		}
	}
	
	/**
	 * Per-VM script settings: preSnap and postSnap hold non-empty script strings or null, and the
	 * two guest entries are always filled by getVmSnapshotPolicyOptions before the object is
	 * stored.
	 */
	public static class Script {
		private String preSnap;
		private String postSnap;
		private GuestSnapScript preGuestSnap;
		private GuestSnapScript postGuestSnap;
		private Boolean continueScriptsOnError;

		public Script() {
			super();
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

		public GuestSnapScript getPreGuestSnap() {
			return preGuestSnap;
		}

		public void setPreGuestSnap(GuestSnapScript preGuestSnap) {
			this.preGuestSnap = preGuestSnap;
		}

		public GuestSnapScript getPostGuestSnap() {
			return postGuestSnap;
		}

		public void setPostGuestSnap(GuestSnapScript postGuestSnap) {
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
	 * Built once per call with the lists and map passed in by reference; the getters return those
	 * same collections.
	 */
	public static class VmSnapshotPolicyOptions {
		
		private final boolean takeSnapshot;
		private final boolean includeMemory;
		private final boolean consistency;
		/**
		 * Defaults to 1 when "concurrentsnapshotsonesx" is absent.
		 */
		private final int concurrentSnapshotsEsx;
		private final List<String> consistencyVmHrefs;
		private final List<String> consistencyVmNames;
		/**
		 * Maps a VM id to its scripts; only VMs with at least one script are present.
		 */
		private final Map<String, Script> scripts;
		private final boolean truncateApplicationLogs;
		
		public VmSnapshotPolicyOptions(final boolean takeSnapshot, final boolean includeMemory, final boolean consistency, final int concurrentSnapshots, final List<String> consistencyVmHrefs, final List<String> consistencyVmNames, Map<String, Script> scripts, final boolean truncateApplicationLogs) {
			this.takeSnapshot = takeSnapshot;
			this.includeMemory = includeMemory;
			this.consistency = consistency;
			this.concurrentSnapshotsEsx = concurrentSnapshots;
			this.consistencyVmHrefs = consistencyVmHrefs;
			this.consistencyVmNames = consistencyVmNames;
			this.scripts = scripts;
			this.truncateApplicationLogs = truncateApplicationLogs;
		}

		public boolean isTakeSnapshot() {
			return takeSnapshot;
		}

		public boolean isIncludeMemory() {
			return includeMemory;
		}
		
		public boolean isConsistency() {
			return consistency;
		}
		
		public int getConcurrentSnapshotsEsx() {
			return concurrentSnapshotsEsx;
		}

		public List<String> getConsistencyVmHrefs() {
			return consistencyVmHrefs;
		}

		public List<String> getConsistencyVmNames() {
			return consistencyVmNames;
		}

		public Map<String, Script> getScripts() {
			return scripts;
		}

		public boolean isTruncateApplicationLogs() {
			return truncateApplicationLogs;
		}
	}
	
	public static class PolicySelection {
		private String href;
		private String resourceType;
		/**
		 * Base vSphere URI derived from href by getRegistrationUri, not read from the source map.
		 */
		private String registrationUri;
		private boolean include;
		private String name;
		
		public String getHref() {
			return href;
		}
		
		public void setHref(String href) {
			this.href = href;
		}
		
		public String getResourceType() {
			return resourceType;
		}
		
		public void setResourceType(String resourceType) {
			this.resourceType = resourceType;
		}
		
		public String getRegistrationUri() {
			return registrationUri;
		}
		
		public void setRegistrationUri(String uri) {
			this.registrationUri = uri;
		}
		
		public boolean getInclude() {
			return include;
		}
		
		public void setInclude(boolean include) {
			this.include = include;
		}
		
		public String getName() {
			return name;
		}
		
		public void setName(String name) {
			this.name = name;
		}
	}
	
	/**
	 * Pairs a unit with a count: NUMBER_OF_SNAPSHOTS counts instances kept, NUMBER_OF_DAYS counts
	 * days of age.
	 */
	public static class RetentionInfo {
		private final RetentionType retentionType;
		private final int retentionCount;
		
		public RetentionInfo(RetentionType type, int count) {
			this.retentionType = type;
			this.retentionCount = count;
		}
		
		public RetentionType getRetentionType() {
			return retentionType;
		}
		
		public int getRetentionCount() {
			return retentionCount;
		}
	}
	
	/**
	 * Holds one guest script reference; the identity fields stay null unless a script href was
	 * found and a matching identity section exists.
	 */
	public static class GuestSnapScript {
		private String identityUsername;
		private String identityHref;
		private String scriptHref;
		/**
		 * Empty list rather than null whenever scriptHref is set and no usable args were given.
		 */
		private List<String> args;

		public GuestSnapScript() {
			super();
		}

		public String getIdentityUsername() {
			return identityUsername;
		}

		public void setIdentityUsername(String identityUsername) {
			this.identityUsername = identityUsername;
		}

		public String getIdentityHref() {
			return identityHref;
		}

		public void setIdentityHref(String identityHref) {
			this.identityHref = identityHref;
		}

		public String getScriptHref() {
			return scriptHref;
		}

		public void setScriptHref(String scriptHref) {
			this.scriptHref = scriptHref;
		}

		public List<String> getArgs() {
			return args;
		}

		public void setArgs(List<String> args) {
			this.args = args;
		}
	}

	/**
	 * Reads "preGuestSnap" or "postGuestSnap" depending on the flag. Each nested value is cast
	 * straight to Map, so a present but non-Map value would throw ClassCastException instead of
	 * being skipped.
	 */
	private static GuestSnapScript getGuestSnap(Map<?, ?> vmSpec, boolean isPreSnap) {
		GuestSnapScript gsc = new GuestSnapScript();
		Map<?, ?> guestSnap = (Map<?, ?>) vmSpec.get(isPreSnap ? "preGuestSnap" : "postGuestSnap");
		if (guestSnap != null) {
			{
				Map<?, ?> s;
				String href = "href";
				s = (Map<?, ?>) guestSnap.get("script");
				if (s != null) {
					gsc.setScriptHref(getNonEmptyString(s.get(href)));
					// Args and identity are only read when the script href is non-blank; otherwise
					// the object stays empty and does not count as a script.
					if (gsc.getScriptHref() != null) {
						gsc.setArgs(Collections.emptyList());
						Object o = s.get("args");
						// Only the first element is type-checked; a non-empty list starting with a
						// String is taken as a list of Strings as it stands.
						if (o instanceof List<?> && (!((List<?>) o).isEmpty()) && ((List<?>) o).get(0) instanceof String) {
							@SuppressWarnings("unchecked")
							List<String> l = (List<String>) o;
							gsc.setArgs(l);
						}

						// Reuses the same variable, so from here s refers to the identity map, not
						// the script map.
						s = (Map<?, ?>) guestSnap.get("identity");
						if (s != null) {
							o = s.get("useKeyAuthentication");
							if (o instanceof Boolean) {
								// Key authentication reads both username and href from "oskey";
								// user authentication reads only the href from "osuser". If
								// "useKeyAuthentication" is not a Boolean, both identity fields
								// stay null.
								if ((boolean) (Boolean) o) {
									s = (Map<?, ?>) s.get("oskey");
									if (s != null) {
										gsc.setIdentityUsername(getNonEmptyString(s.get("username")));
										gsc.setIdentityHref(getNonEmptyString(s.get(href)));
									}
								} else {
									s = (Map<?, ?>) s.get("osuser");
									if (s != null) {
										gsc.setIdentityHref(getNonEmptyString(s.get(href)));
									}
								}
							}
						}
					}
				}
			}
		}
		return gsc;

	}
	
	/**
	 * Returns the value unchanged, surrounding spaces included; only the emptiness test trims, so
	 * "  a " is kept as "  a ".
	 */
	private static String getNonEmptyString(final Object o) {
		if(isNonEmptyString(o)) {
			return (String) o;
		} else {
			return null;
		}
	}
	
	/**
	 * Whitespace-only strings count as empty, so " " returns false.
	 */
	private static boolean isNonEmptyString(final Object o) {
		return (o instanceof String) && (!((String)o).trim().isEmpty()); 
	}
}
