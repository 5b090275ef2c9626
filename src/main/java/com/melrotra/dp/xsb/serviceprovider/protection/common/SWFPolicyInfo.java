/*
 * Holds the sub policies of one policy in a hash set and answers questions about them by linear
 * scans over type, subtype and name. Callers fill the set through addSubPolicy. They then use the
 * is-methods to classify the policy and the getters to pull out a name, type or subtype. The
 * boolean checks return false when nothing matches, while many getters throw XSBException and a
 * few return null or an empty string. Because a HashSet has no fixed iteration order, when several
 * entries match, which one a first-match or last-match scan picks is not predictable. The IBM and
 * EMC helpers all go through findSubPolicy, which matches the subtype by prefix.
 */
package com.melrotra.dp.xsb.serviceprovider.protection.common;

import com.melrotra.dp.xsb.commons.XSBException;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SWFPolicyInfo {
	/**
	 * Entries are kept by identity, since SubPolicy does not override equals or hashCode, so
	 * adding the same four values twice stores two entries.
	 */
	private Set<SubPolicy> subPolicies = new HashSet<SubPolicy>();
	
	public SWFPolicyInfo() {
		
	}
	
	/**
	 * Every call builds a new SubPolicy, so the set always grows by one; no field is checked for
	 * null here, which is why the scans below test for null.
	 */
	public void addSubPolicy(String subPolicyId, String type, String subType, String name) {
		SubPolicy subPolicy = new SubPolicy(subPolicyId, type, subType, name);
		subPolicies.add(subPolicy);
	}

	/**
	 * True once any entry has the type exactly "SNAPSHOT"; the comparison is case-sensitive and
	 * the subtype is not looked at.
	 */
	public boolean isPrimarySnapshotBackup() {
		for (SubPolicy subPolicy : subPolicies) {
			String subPolicyType = subPolicy.getSubPolicyType();
			if (subPolicyType != null && subPolicyType.equals("SNAPSHOT")) {
					return true;
			}
		}
		return false;
	}
	
	public boolean isSpectrumProtectOffLoad() {
		for (SubPolicy subPolicy : subPolicies) {
			String subPolicyType = subPolicy.getSubPolicyType();
			if (subPolicyType != null && subPolicyType.equals("SP")) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns the name of the first "SP" entry reached, or null when there is none, where most
	 * getters here throw instead.
	 */
	public String getSpectrumProtectOffLoadSubPolicyName() {
		for (SubPolicy subPolicy : subPolicies) {
			String subPolicyType = subPolicy.getSubPolicyType();
			if (subPolicyType != null && subPolicyType.equals("SP")) {
				return subPolicy.getSubPolicyName();
			}
		}
		return null;
	}
	
	/**
	 * Needs one entry whose subtype is "PURE" and whose type equals the argument; a null argument
	 * never matches, because equals on a non-null type returns false for null.
	 */
	public boolean isCommonStorageBackup (String subPolicyType) {
		for (SubPolicy subPolicy : subPolicies) {
			String subPolicySubType = subPolicy.getSubPolicySubType();
			System.out.println("SubPolicy type" + subPolicySubType);
			if (subPolicySubType != null && subPolicySubType.equals("PURE")) {
				String type = subPolicy.getSubPolicyType();
				if (type != null && type.equals(subPolicyType)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Collects subtypes, not names, of PURE entries whose type is in the given list, so the result
	 * can only hold "PURE", once per matching entry. For example, entries SNAPSHOT/PURE and
	 * REPLICATION/PURE with the list [SNAPSHOT, REPLICATION] give [PURE, PURE]; an empty list
	 * gives an empty result.
	 */
	public List<String> getCommonStorageSubPolicySubTypes(List<String> subPolicyTypes) {
		List<String> commonTypes = new ArrayList<String>();
		for (SubPolicy subPolicy : subPolicies) {
			String subPolicySubType = subPolicy.getSubPolicySubType();
			System.out.println("SubPolicy type" + subPolicySubType);
			if(subPolicySubType != null && subPolicySubType.equals("PURE")){
				String type = subPolicy.getSubPolicyType();
				if(type != null && subPolicyTypes.contains(type)) {
					commonTypes.add(subPolicySubType);
				}
		    }
		}
		return commonTypes;
	}

	/**
	 * Works like the method above but keeps any non-null subtype, so entries SNAPSHOT/IBMSVC and
	 * REPLICATION/PURE with the list [SNAPSHOT] give [IBMSVC].
	 */
	public List<String> getStorageSubPolicySubTypes(List<String> subPolicyTypes) {
		List<String> commonTypes = new ArrayList<String>();
		for (SubPolicy subPolicy : subPolicies) {
			String subPolicySubType = subPolicy.getSubPolicySubType();
			System.out.println("SubPolicy type" + subPolicySubType);
			if(subPolicySubType != null){
				String type = subPolicy.getSubPolicyType();
				if(type != null && subPolicyTypes.contains(type)) {
					commonTypes.add(subPolicySubType);
				}
		    }
		}
		return commonTypes;
	}
	
	/**
	 * Skips VMCOPY entries in any letter case, then returns the type of the first entry whose
	 * subtype equals the argument ignoring case; returns an empty string, not null, when none
	 * does.
	 */
	public String getCommonStorageSnapshotSubpolicyType(String subPolicySubType) {
		for (SubPolicy subPolicy : subPolicies) {
			
			String subPolicyType = subPolicy.getSubPolicyType();
			if(subPolicyType != null && subPolicyType.equalsIgnoreCase("VMCOPY")){
				continue;
			}
			String commonSubPolicySubType = subPolicy.getSubPolicySubType();
			System.out.println("SubPolicy type" + subPolicySubType);
			if(commonSubPolicySubType != null && commonSubPolicySubType.equalsIgnoreCase(subPolicySubType)){
				return subPolicy.subPolicyType;
		    }
		}
		return "";
	}
	
	/**
	 * Matches SNAPSHOT ignoring case but returns the stored type as written, so "snapshot" stays
	 * lower case; gives an empty string when there is none.
	 */
	public String getBaseStorageSnapshotSubpolicyType() {
		for (SubPolicy subPolicy : subPolicies) {
			
			String subPolicyType = subPolicy.getSubPolicyType();
			if(subPolicyType != null && subPolicyType.equalsIgnoreCase("SNAPSHOT")){
				return subPolicy.subPolicyType;
		    }
		}
		return "";
	}
	
	public boolean isStorageBackup (String subPolicyType) {
		for (SubPolicy subPolicy : subPolicies) {
			String subPolicySubType = subPolicy.getSubPolicySubType();
			System.out.println("SubPolicy type" + subPolicySubType);
			if (subPolicySubType != null && subPolicySubType.equals("PURE")) {
				String type = subPolicy.getSubPolicyType();
				if (type != null && type.equals(subPolicyType)) {
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * True for any VMCOPY or BACKUP entry; getVMCopySubPolicyName and getVMCopySubPolicyType look
	 * for the same two types.
	 */
	public boolean isCbtBackup () {
		for (SubPolicy subPolicy : subPolicies) {
			
			String subPolicyType = subPolicy.getSubPolicyType();
			if(subPolicyType != null){
				if(subPolicyType.equals("VMCOPY") || subPolicyType.equals("BACKUP")) {
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * The loop does not stop on a match, so if several entries share the name, the type of the
	 * last one iterated is returned; gives null when none matches.
	 */
	public String getSubPolicyTypeByName(String subPolicyName) {
		
		String subPolicyType = null;
		for (SubPolicy subPolicy : subPolicies) {
			if(subPolicy.getSubPolicyName().equals(subPolicyName)){
				subPolicyType = subPolicy.getSubPolicyType();
			}
			
		}
		return subPolicyType;
	}
	
	/**
	 * Returns the name of whichever entry the hash set yields last, so with several entries the
	 * choice is arbitrary; gives null on an empty set.
	 */
	public String getAnySubPolicyName() {
		
		String subPolicyName = null;
		for (SubPolicy subPolicy : subPolicies) {
				subPolicyName = subPolicy.getSubPolicyName();
			
		}
		return subPolicyName;
	}
	
	/**
	 * As in getSubPolicyTypeByName, the last matching entry wins; because equals is called on the
	 * argument, an entry with a null name just doesn't match.
	 */
	public String getSubPolicyIdFromSubPolicyName(String subPolicyName) {
		
		String subPolicyId = null;
		for (SubPolicy subPolicy : subPolicies) {
			
			if(subPolicyName.equals(subPolicy.getSubPolicyName())){
				subPolicyId = subPolicy.getSubPolicyId();
			}
			
		}
		return subPolicyId;
	}
	
	/**
	 * Makes the same arbitrary last-entry choice as getAnySubPolicyName, giving the type instead
	 * of the name.
	 */
	public String getAnySubPolicyType() {
		
		String subPolicyType = null;
		for (SubPolicy subPolicy : subPolicies) {
				subPolicyType = subPolicy.getSubPolicyType();
			
		}
		return subPolicyType;
	}
	
	/**
	 * Unlike getSubPolicyTypeByName, this stops at the first match and throws XSBException instead
	 * of returning null when the name is absent.
	 */
	public String getSubPolicySubType(String subPolicyName) {
		for (SubPolicy subPolicy : subPolicies) {
			
			String name = subPolicy.getSubPolicyName();
			if(name != null && name.equals(subPolicyName)){
				return subPolicy.getSubPolicySubType();
		    }
		}
		throw new XSBException("Subpolicy not found");
	}
	
	/**
	 * True only for a policy of exactly one entry that is REPLICATION with subtype PURE; a second
	 * entry makes it false before the scan, and an empty set falls through to false.
	 */
	public boolean isCommonStorageReplicationOnlyBackup (){
		if(subPolicies.size() > 1){
			return false;
		}
		for (SubPolicy subPolicy : subPolicies) {
			String subPolicyType = subPolicy.getSubPolicyType();
			if(subPolicyType != null){
				if(subPolicyType.equals("REPLICATION")) {
					String subPolicySubType = subPolicy.getSubPolicySubType();
					if(subPolicySubType != null && subPolicySubType.equals("PURE")){
						return true;
					}
				}
		    }
		}
		return false;
	}

	/**
	 * Every entry must have both fields set and a type of MIRROR or REPLICATION, with any subtype;
	 * an empty set is false. For example, {MIRROR/IBMSVC, REPLICATION/EMCVNX} gives true, and
	 * adding SNAPSHOT/PURE makes it false.
	 */
	public boolean isIbmGlobalMirrorOrEmcReplicationOnlyBackup (){
		if(subPolicies.size() == 0){
			return false;
		}
		for (SubPolicy subPolicy : subPolicies) {
			String subPolicyType = subPolicy.getSubPolicyType();
			String subPolicySubType = subPolicy.getSubPolicySubType();
			if(subPolicyType != null && subPolicySubType != null){
				if(subPolicyType.equals("MIRROR") || subPolicyType.equals("REPLICATION")) {
					// pass
				} else {
					return false;
				}
		    } else {
		    	return false;
		    }
		}
		return true;
	}


	
	
	/**
	 * Stricter than the check above, because every entry must also have subtype PURE:
	 * {REPLICATION/PURE} is true, while {MIRROR/IBMSVC} is false.
	 */
	public boolean isReplicationOnlyBackup (){
		if(subPolicies.size() == 0){
			return false;
		}
		for (SubPolicy subPolicy : subPolicies) {
			String subPolicyType = subPolicy.getSubPolicyType();
			String subPolicySubType = subPolicy.getSubPolicySubType();
			if(subPolicyType != null && subPolicySubType != null){
				if(subPolicyType.equals("MIRROR") || subPolicyType.equals("REPLICATION")) {
					if(subPolicySubType.equals("PURE")) {
						// pass
					} else {
						return false;
					}
				} else {
					return false;
				}
		    } else {
		    	return false;
		    }
		}
		return true;
	}
	
	/**
	 * Returns true at the first MIRROR or REPLICATION entry with both fields set, but returns
	 * false as soon as it reaches an entry with a null type or subtype; entries of other types are
	 * passed over. Since hash order decides which entry comes first, a set of one REPLICATION/PURE
	 * entry and one entry with a null subtype can give either result.
	 */
	public boolean isReplicationBackup() {
		if(subPolicies.size() == 0){
			return false;
		}
		for (SubPolicy subPolicy : subPolicies) {
			String subPolicyType = subPolicy.getSubPolicyType();
			String subPolicySubType = subPolicy.getSubPolicySubType();
			if(subPolicyType != null && subPolicySubType != null){
				if(subPolicyType.equals("MIRROR") || subPolicyType.equals("REPLICATION")) {
					return true;
				}
		    } else {
		    	return false;
		    }
		}
		return false;
	}
	
	/**
	 * Only the exact type LOGBACKUP counts; the subtype is ignored.
	 */
	public boolean isLogBackup() {
		if(subPolicies.size() == 0){
			return false;
		}
		for (SubPolicy subPolicy : subPolicies) {
			String subPolicyType = subPolicy.getSubPolicyType();
			if(subPolicyType != null){
				if(subPolicyType.equals("LOGBACKUP")) {
					return true;
				}
		    }
		}
		return false;
	}
	
	/**
	 * SPPOFFLOAD and SPPARCHIVE are checked separately here and in isSppArchiveOffloadBackup,
	 * while getSPPOffloadSubPolicyName accepts either.
	 */
	public boolean isSppOffloadBackup() {
		if(subPolicies.size() == 0){
			return false;
		}
		for (SubPolicy subPolicy : subPolicies) {
			String subPolicyType = subPolicy.getSubPolicyType();
			if(subPolicyType != null){
				if(subPolicyType.equals("SPPOFFLOAD")) {
					return true;
				} 
		    }
		}
		return false;
	}
	
	public boolean isSppArchiveOffloadBackup() {
		if(subPolicies.size() == 0){
			return false;
		}
		for (SubPolicy subPolicy : subPolicies) {
			String subPolicyType = subPolicy.getSubPolicyType();
			if(subPolicyType != null){
				if(subPolicyType.equals("SPPARCHIVE")) {
					return true;
				} 
		    }
		}
		return false;
	}
	
	public boolean isCommonStorageReplicationBackup () {
		for (SubPolicy subPolicy : subPolicies) {
			String subPolicyType = subPolicy.getSubPolicyType();
			if(subPolicyType != null){
				if(subPolicyType.equals("REPLICATION")) {
					String subPolicySubType = subPolicy.getSubPolicySubType();
					if(subPolicySubType != null && subPolicySubType.equals("PURE")){
						return true;
					}
				}
		    }
		}
		return false;
	}
	
	/**
	 * Returns the name of the first VMCOPY or BACKUP entry and throws XSBException when there is
	 * none, so isCbtBackup answers beforehand whether this will succeed.
	 */
	public String getVMCopySubPolicyName() {
		for (SubPolicy subPolicy : subPolicies) {
			String subPolicyType = subPolicy.getSubPolicyType();
			if(subPolicyType != null){
				if(subPolicyType.equals("VMCOPY") || subPolicyType.equals("BACKUP")) {
					return subPolicy.getSubPolicyName();
				}
		    }
		}
		throw new XSBException("Subpolicy not found");
	}
	
	public String getVMCopySubPolicyType() {
		for (SubPolicy subPolicy : subPolicies) {
			String subPolicyType = subPolicy.getSubPolicyType();
			if(subPolicyType != null){
				if(subPolicyType.equals("VMCOPY") || subPolicyType.equals("BACKUP")) {
					return subPolicy.getSubPolicyType();
				}
		    }
		}
		throw new XSBException("Subpolicy not found");
	}
	
	public String getSnapshotSubPolicyName() {
		for (SubPolicy subPolicy : subPolicies) {
			String subPolicyType = subPolicy.getSubPolicyType();
			if(subPolicyType != null){
				if(subPolicyType.equals("SNAPSHOT")) {
					return subPolicy.getSubPolicyName();
				}
		    }
		}
		throw new XSBException("Subpolicy not found");
	}
	
	/**
	 * Accepts BACKUP as well as SNAPSHOT, unlike getSnapshotSubPolicyName, so the type returned
	 * may be "BACKUP".
	 */
	public String getSnapshotSubPolicyType() {
		for (SubPolicy subPolicy : subPolicies) {
			String subPolicyType = subPolicy.getSubPolicyType();
			if(subPolicyType != null){
				if(subPolicyType.equals("SNAPSHOT") || subPolicyType.equals("BACKUP")) {
					return subPolicy.getSubPolicyType();
				}
		    }
		}
		throw new XSBException("Subpolicy not found");
	}
	
	@Deprecated
	public String getCommonStoragePrimarySnapshotSubPolicyName () {
		for (SubPolicy subPolicy : subPolicies) {
			String subPolicyType = subPolicy.getSubPolicyType();
			if(subPolicyType != null){
				if(subPolicyType.equals("SNAPSHOT")) {
					String subPolicySubType = subPolicy.getSubPolicySubType();
					if(subPolicySubType != null && subPolicySubType.equals("PURE")){
						return subPolicy.getSubPolicyName();
					}
				}
		    }
		}
		throw new XSBException("Subpolicy not found");
	}
	
	/**
	 * Selects like getCommonStorageSnapshotSubpolicyType, skipping VMCOPY in any case and matching
	 * the subtype ignoring case, but returns the name and throws instead of returning an empty
	 * string.
	 */
	public String getCommonStorageSnapshotSubPolicyName (String subPolicySubType) {
		for (SubPolicy subPolicy : subPolicies) {
			String commonSubPolicySubType = subPolicy.getSubPolicySubType();
			String subPolicyType = subPolicy.getSubPolicyType();
			if (!(subPolicyType != null && subPolicyType.equalsIgnoreCase("VMCOPY")) &&
					(commonSubPolicySubType != null && commonSubPolicySubType.equalsIgnoreCase(subPolicySubType))) {
				return subPolicy.getSubPolicyName();
		    }
		}
		throw new XSBException("Subpolicy not found");
	}

	/**
	 * The argument is compared with the type, not the subtype, ignoring case.
	 */
	public String getCommonStorageSubpolicyName (String subType) {
		for (SubPolicy subPolicy : subPolicies) {
			String subPolicyType = subPolicy.getSubPolicyType();
			if(subPolicyType != null && subPolicyType.equalsIgnoreCase(subType)){
				return subPolicy.getSubPolicyName();
		    }
		}
		throw new XSBException("Subpolicy not found");
	}
	
	/**
	 * The type must be exactly SNAPSHOT, while the subtype is compared with the argument ignoring
	 * case, so "pure" finds a SNAPSHOT/PURE entry.
	 */
	public String getCommonStoragePrimarySnapshotSubPolicyName (String type) {
		for (SubPolicy subPolicy : subPolicies) {
			String subPolicyType = subPolicy.getSubPolicyType();
			if(subPolicyType != null){
				if(subPolicyType.equals("SNAPSHOT")) {
					String subPolicySubType = subPolicy.getSubPolicySubType();
					if(subPolicySubType != null && subPolicySubType.equalsIgnoreCase(type)){
						return subPolicy.getSubPolicyName();
					}
				}
		    }
		}
		throw new XSBException("Subpolicy not found");
	}
	
	public String getStoragePrimarySnapshotSubPolicyName () {
		for (SubPolicy subPolicy : subPolicies) {
			String subPolicyType = subPolicy.getSubPolicyType();
			if(subPolicyType != null){
				if(subPolicyType.equals("SNAPSHOT")) {
					String subPolicySubType = subPolicy.getSubPolicySubType();
					if(subPolicySubType != null && subPolicySubType.equals("PURE")){
						return subPolicy.getSubPolicyName();
					}
				}
		    }
		}
		throw new XSBException("Subpolicy not found");
	}
	
	/**
	 * The subtype match here is case-sensitive, unlike the snapshot lookup above.
	 */
	public String getCommonStorageReplicationSubPolicyName (String storageType) {
		for (SubPolicy subPolicy : subPolicies) {
			String subPolicyType = subPolicy.getSubPolicyType();
			if(subPolicyType != null){
				if(subPolicyType.equals("REPLICATION")) {
					String subPolicySubType = subPolicy.getSubPolicySubType();
					if(subPolicySubType != null && subPolicySubType.equals(storageType)){
						return subPolicy.getSubPolicyName();
					}
				}
		    }
		}
		throw new XSBException("Subpolicy not found");
	}
	
	public String getReplicationSubPolicyName() {
		for (SubPolicy subPolicy : subPolicies) {
			String subPolicyType = subPolicy.getSubPolicyType();
			if(subPolicyType != null){
				if(subPolicyType.equals("REPLICATION")) {
					return subPolicy.getSubPolicyName();
				}
		    }
		}
		throw new XSBException("Subpolicy not found");
	}
	
	/**
	 * Takes the first entry of either offload type; when both are present, hash order decides
	 * which one is returned.
	 */
	public String getSPPOffloadSubPolicyName() {
		for (SubPolicy subPolicy : subPolicies) {
			String subPolicyType = subPolicy.getSubPolicyType();
			if(subPolicyType != null){
				if(subPolicyType.equals("SPPOFFLOAD") || subPolicyType.equals("SPPARCHIVE")) {
					return subPolicy.getSubPolicyName();
				}
		    }
		}
		throw new XSBException("Subpolicy not found");
	}
	
	@Deprecated
	public String getCommonStorageReplicationSubPolicyName() {
		for (SubPolicy subPolicy : subPolicies) {
			String subPolicyType = subPolicy.getSubPolicyType();
			if(subPolicyType != null){
				if(subPolicyType.equals("REPLICATION")) {
					String subPolicySubType = subPolicy.getSubPolicySubType();
					if(subPolicySubType != null && subPolicySubType.equals("PURE")){
						return subPolicy.getSubPolicyName();
					}
				}
		    }
		}
		throw new XSBException("Subpolicy not found");
	}

	/**
	 * The value returned can only be "PURE", so the call mainly confirms that such an entry exists
	 * among the REPLICATION or VMCOPY types, and throws otherwise.
	 */
	public String  getCommonStorageReplicationSubPolicySubType() {
		for (SubPolicy subPolicy : subPolicies) {
			String subPolicyType = subPolicy.getSubPolicyType();
			if(subPolicyType != null){
				if(subPolicyType.equals("REPLICATION") || subPolicyType.equals("VMCOPY")) {
					String subPolicySubType = subPolicy.getSubPolicySubType();
					if(subPolicySubType != null && subPolicySubType.equals("PURE")){
						return subPolicySubType;
					}
				}
		    }
		}
		throw new XSBException("Subpolicy not found");
	}
	/**
	 * Because findSubPolicy matches by prefix, an IBMSVC2 entry also makes this true;
	 * isIbmSVC2Backup is the narrower check.
	 */
	public boolean isIbmBackup(String subPolicyType) {
		return findSubPolicy(subPolicyType, "IBMSVC") != null;
	}

	public boolean isIbmSVC2Backup(String subPolicyType) {
		return findSubPolicy(subPolicyType, "IBMSVC2") != null;
	}

	public boolean isIbmGlobalMirrorBackup() {
		return isIbmBackup("MIRROR");
	}

	public boolean isIbmSafeGuardBackup() {
		return isIbmBackup("SAFEGUARD");
	}

	public boolean isEmcBackup(String subPolicyType) {
		return findSubPolicy(subPolicyType, "EMCVNX") != null;
	}

	public boolean isEmcVnxReplicationBackup() {
		return isEmcBackup("REPLICATION");
	}

	public String getIbmSvcPrimarySnapshotSubPolicyName() {
		return getSubPolicyName("SNAPSHOT", "IBMSVC");
	}

	public String getIbmSvcGlobalMirrorSubPolicyName() {
		return getSubPolicyName("MIRROR", "IBMSVC");
	}

	public String getIbmSvcSafeGuardSubPolicyname() {
		return getSubPolicyName("SAFEGUARD", "IBMSVC");
	}

	public String getEmcVnxPrimarySnapshotSubPolicyName() {
		return getSubPolicyName("SNAPSHOT", "EMCVNX");
	}

	public String getEmcVnxReplicationSubPolicyName() {
		return getSubPolicyName("REPLICATION", "EMCVNX");
	}

	/**
	 * The first sub policy of that type whose subtype starts with the one given ("IBMSVC" takes
	 * "IBMSVC2" too); null when none.
	 */
	private SubPolicy findSubPolicy(String subPolicyType, String subPolicySubType) {
		for (SubPolicy subPolicy : subPolicies) {
			if (subPolicyType != null && subPolicyType.equals(subPolicy.getSubPolicyType())
					&& subPolicy.getSubPolicySubType() != null && subPolicy.getSubPolicySubType().startsWith(subPolicySubType)) {
				return subPolicy;
			}
		}
		return null;
	}

	/**
	 * Shared by the IBM and EMC name getters; turns a missing match into XSBException rather than
	 * null.
	 */
	private String getSubPolicyName(String subPolicyType, String subPolicySubType) {
		SubPolicy subPolicy = findSubPolicy(subPolicyType, subPolicySubType);
		if (subPolicy == null) {
			throw new XSBException("Subpolicy not found");
		}
		return subPolicy.getSubPolicyName();
	}

	/**
	 * Mutable holder of one sub policy; since the set hashes by identity, changing a field through
	 * a setter after the entry is added does not disturb the set.
	 */
	public static class SubPolicy {
		private String subPolicyType;
		private String subPolicySubType;
		private String subPolicyName;
		private String subPolicyId;
		/**
		 * The argument order is id, type, subtype, name, the same as in addSubPolicy; no value is
		 * checked.
		 */
		public SubPolicy(String subPolicyID, String type, String subType, String name) {
			
			this.subPolicyType = type;
			this.subPolicySubType  = subType;
			this.subPolicyName = name;
			this.setSubPolicyId(subPolicyID);
		}
		public String getSubPolicyType() {
			return subPolicyType;
		}
		public void setSubPolicyType(String subPolicyType) {
			this.subPolicyType = subPolicyType;
		}
		public String getSubPolicySubType() {
			return subPolicySubType;
		}
		public void setSubPolicySubType(String subPolicySubType) {
			this.subPolicySubType = subPolicySubType;
		}
		public String getSubPolicyName() {
			return subPolicyName;
		}
		public void setSubPolicyName(String subPolicyName) {
			this.subPolicyName = subPolicyName;
		}
		public String getSubPolicyId() {
			return subPolicyId;
		}
		public void setSubPolicyId(String subPolicyId) {
			this.subPolicyId = subPolicyId;
		}
		
	}	
}
