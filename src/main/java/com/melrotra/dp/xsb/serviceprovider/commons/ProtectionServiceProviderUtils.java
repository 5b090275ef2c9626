package com.melrotra.dp.xsb.serviceprovider.commons;

import com.melrotra.dp.xsb.commons.LogUtil;
import com.melrotra.dp.xsb.commons.XSBException;
import com.melrotra.dp.xsb.commons.translation.Translator;
import com.melrotra.dp.xsb.commons.utility.UniqueTimeUtil;
import com.melrotra.dp.xsb.persistence.dto.DTOProviderBase;

import java.net.URI;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ProtectionServiceProviderUtils {

	/**
	 * The constant names reach the String overloads through name(), and those overloads never read
	 * the storage type.
	 */
	public static enum StorageTypeForUniquetId {
		vmware, vsnap, sp, netapp, ibmsvc, emcvnx
	}

	private final static Logger logger = LoggerFactory.getLogger(ProtectionServiceProviderUtils.class);
	
    public static final String POLICY_NAME_REPLACE_REGEX = "(\\s)|(\\-)";
    public static final String POLICY_NAME_REPLACE_WITH = "_";

    /**
     * To adjustPolicyName for Replication job
     * If the original policyName is "name with space" and policyId is 10, the adjusted name becomes name_with_space_10
     * @param policyName
     * @param policyId
     * @return
     */
    public static String getAdjustedPolicyName(String policyName, long policyId) {
        // Each whitespace character and each hyphen is replaced on its own, e.g. "a-b  c" with id
        // 7 gives "a_b__c_7".
        return policyName.replaceAll(POLICY_NAME_REPLACE_REGEX, POLICY_NAME_REPLACE_WITH) + POLICY_NAME_REPLACE_WITH
                + policyId;
    }

    /**
     * The NetApp API's list of storage systems, on the server that a policy's source URL names.
     */
    public static String getURLForAllNetAppControllers(String sourceUrl) {
        URI uri = URI.create(sourceUrl);
        return uri.getScheme() + "://" + uri.getRawAuthority() + "/api/netapp/";
    }

		/**
	 * Convert double byte values to string values TB|GB|MB|KB|bytes
	 * @param bytes
	 * @return
	 */
	public static String formatBytes(double bytes) {
		final String R = "n/a";
		// Negative sizes give "n/a"; zero gives "0 bytes".
		if (bytes < 0.0) { return R; }
		final String FMT = "{0,number,0.#} {1}";
		String u = "bytes";
		// Each step divides by 1024 and TB is the largest unit, so 1536 gives "1.5 KB" and 2048 TB
		// stays "2048 TB".
		if (bytes >= 1024.0) {
			bytes = bytes / 1024.0;
			u = "KB";
		}
		if (bytes >= 1024.0) {
			bytes = bytes / 1024.0;
			u = "MB";
		}
		if (bytes >= 1024.0) {
			bytes = bytes / 1024.0;
			u = "GB";
		}
		if (bytes >= 1024.0) {
			bytes = bytes / 1024.0;
			u = "TB";
		}
		// The pattern keeps at most one decimal, and MessageFormat uses the default locale, so the
		// decimal separator varies with it.
		return MessageFormat.format(FMT, new Double(bytes), u);
	}

    public static String getIncSnapshotPrefix(String subPolicyId, long policyId) {
		return getSnapshotPrefix(subPolicyId, "INC", policyId, null);
	}

	/**
	 *
	 * @param subPolicyId
	 * @param label
	 * @param policyId
	 * @param policyName
	 * @param id
     * @return
     */
	public static String getSnapshotName(String subPolicyId, String label, long policyId, String policyName, StorageTypeForUniquetId id) {
		// Ends in the String-type overload, so the name is prefix plus "_" plus a unique hex time;
		// policyName and type are not used.
		return getSnapshotName(subPolicyId, label, policyId, policyName, id.name());
	}

	/**
	 *
	 * @param subPolicyId
	 * @param label
	 * @param policyId
	 * @param policyName
	 * @param volumeId
	 * @param id
     * @return
     */
	public static String getSnapshotName(String subPolicyId, String label, long policyId, String policyName,
										 String volumeId, StorageTypeForUniquetId id) {
		// policyName and id are not used; throws XSBException when subPolicyId is null.
		return getSnapshotPrefix(subPolicyId, label, policyId) + "_" + volumeId + "_" + UniqueTimeUtil.getUniqueTimeAsHex();
	}

	/**
	 *
	 * @param subPolicyId
	 * @param label
	 * @param jobId
	 * @param policyName
     * @param srcStorageId
     * @param targetStorageId
     * @param id
     * @return
     */
	public static String getReplicaGroupName(String subPolicyId, String label, String jobId, String policyName,
										 	 String srcStorageId, String targetStorageId, StorageTypeForUniquetId id) {
		// label, policyName and id are not used, so the prefix always starts with "spp", e.g.
		// subPolicyId "5", jobId "1001" gives "spp_1001_5_src_tgt". The storage ids are appended
		// unchecked.
		return getSnapshotPrefix(subPolicyId, null, jobId) + "_" + srcStorageId + "_" + targetStorageId;
	}

	/**
	 *
	 * @param subPolicyId
	 * @param label
	 * @param jobId
	 * @param policyName
	 * @param volumeId
	 * @param id
	 * @return
	 */
	public static String getSnapshotName(String subPolicyId, String label, String jobId, String policyName,
										 String volumeId, StorageTypeForUniquetId id) {
		return getSnapshotPrefix(subPolicyId, label, jobId) + "_" + volumeId + "_" + UniqueTimeUtil.getUniqueTimeAsHex();
	}

	public static String getSnapshotName(String subPolicyId, String label, long policyId, String policyName,
			String type) {
			return getSnapshotPrefix(subPolicyId, label, policyId) + "_" + UniqueTimeUtil.getUniqueTimeAsHex();
	}

    public static String getSnapshotName(String subPolicyId, String label, String jobId) {
		String snapshotName = getSnapshotPrefix(subPolicyId, label, jobId) + "_" +
				UniqueTimeUtil.getUniqueTimeAsHex();
		// Every underscore, including any inside label or ids, becomes a hyphen, so these names
		// never match the other overloads' output.
		snapshotName = snapshotName.replace("_","-");
        return snapshotName;
    }

    public static String getCatalogBackupSnapshotName(String label, Long sessionId, String subPolicyId, String volumeId,String subPolicyName) {
        // Not passed through the element checks; sessionId is not used, the time is in
        // milliseconds and a null part appears as the text "null".
        return (label + "_" + System.currentTimeMillis() + "_" + subPolicyId + "_" + volumeId + "_" + subPolicyName + "_cbkup");
    }

	/**
     * Unique snapshot name similar to backup snapshot naming.
     */
	public static String getSnapshotName(String subPolicyId, String label, long policyId, String policyName,
			StorageTypeForUniquetId id, String replicationTaskId) {
		return getSnapshotName(subPolicyId, label, policyId, policyName, id.name(), replicationTaskId);
	}

	public static String getSnapshotName(String subPolicyId, String label, long policyId, String policyName,
			String type, String replicationTaskId) {
	    // The replication task id is the fourth prefix element, appended only when it passes the
	    // name check.
	    return getSnapshotPrefix(subPolicyId, label, policyId, replicationTaskId) + "_" +
				UniqueTimeUtil.getUniqueTimeAsHex();
	}

    public static String getIncrementalSnapshotName(String subPolicyId, String label,
				long policyId, String policyName, StorageTypeForUniquetId id) {
		return getIncrementalSnapshotName(subPolicyId, label, policyId, policyName, id.name());
	}

    public static String getIncrementalSnapshotName(String subPolicyId, String label,
			long policyId, String policyName, String type) {
		// The label argument is ignored; incremental names always use "INC".
		return getSnapshotPrefix(subPolicyId, "INC", policyId, null) + "_" +
				UniqueTimeUtil.getUniqueTimeAsHex();
    }

	public static String getVadpTargetVolumeNameUniqueId(StorageTypeForUniquetId id) {
		return getVadpTargetVolumeNameUniqueId(id.name());
	}

	/**
	 * The storage type is not used; every call returns a fresh unique hex time.
	 */
	public static String getVadpTargetVolumeNameUniqueId(String storageType) {
		return UniqueTimeUtil.getUniqueTimeAsHex();
	}

	public static String getVadpTargetDatatstoreNameUniqueId(StorageTypeForUniquetId id) {
		return getVadpTargetDatatstoreNameUniqueId(id.name());
	}

	public static String getVadpTargetDatatstoreNameUniqueId(String storageType) {
		return UniqueTimeUtil.getUniqueTimeAsHex();
	}

	public static String getReplicationNameUniqueId(StorageTypeForUniquetId id) {
		return  getReplicationNameUniqueId(id.name());
	}

	public static String getReplicationNameUniqueId(String storageType) {
	    return UniqueTimeUtil.getUniqueTimeAsHex();
	}

	public static String getMirrorLabel(String subPolicyId, long policyId) {
		// No time suffix, so the label stays the same for a given subPolicyId and policyId, e.g.
		// "spp_12_4".
		return getSnapshotPrefix(subPolicyId, null, policyId, null);
	}

    // This is the legacy snap prefix generation code.
    // DO NOT change the logic below.
    public static String getLegacySnapshotPrefix(String label, long policyId, String subPolicyName,String policyName) {
        StringBuilder sb = new StringBuilder();
    	// A valid policyName replaces the policy id: label null, policyName "Gold", id 3,
    	// subPolicyName "Daily" give "spp_Gold_Daily", while an invalid policyName gives
    	// "spp_3_Daily".
    	buildSnapshotName(sb, label, "spp");
    	buildSnapshotName(sb, policyName, Long.toString(policyId));
    	buildSnapshotName(sb, subPolicyName, null);
    	return sb.toString();
    }

    // This is the legacy replication snap prefix generation code.
    // DO NOT change the logic below.
    public static String getLegacyReplicationSnapshotPrefix(String node,String label, long policyId,
            String subPolicyName, String policyName) {
    	StringBuilder sb = new StringBuilder();
    	buildReplicationSnapshotName(sb, node, null);
		buildReplicationSnapshotName(sb, label, "spp");
		buildReplicationSnapshotName(sb, policyName, Long.toString(policyId));
		buildReplicationSnapshotName(sb, subPolicyName, null);
		return sb.toString();
	}

    // Snap prefix generation without the subPolicyId null check.
    // DO NOT change the logic below.
    public static String getBackwardSnapshotPrefix(String subPolicyId,String label,
            long policyId) {
    	StringBuilder sb = new StringBuilder();
    	buildSnapshotName(sb, label, "spp");
    	// A null subPolicyId is silently left out, e.g. "spp_3".
    	buildSnapshotName(sb, null, Long.toString(policyId));
    	buildSnapshotName(sb, subPolicyId, null);
    	return sb.toString();
    }

    // By default this function should be called to get the snap prefix.
    public static String getSnapshotPrefix(String subPolicyId,String label,
            long policyId) {
        // The default prefix must stay tied to the sub-policy, so a null id fails here rather than
        // yielding a shorter prefix.
        if(subPolicyId == null) {
            throw new XSBException("Cannot generate snap prefix. Reason : subPolicyId is null");
        }
    	StringBuilder sb = new StringBuilder();
    	// Label "Hourly", policyId 12 and subPolicyId "4" give "Hourly_12_4"; a null or invalid
    	// label gives "spp_12_4".
    	buildSnapshotName(sb, label, "spp");
    	buildSnapshotName(sb, null, Long.toString(policyId));
    	buildSnapshotName(sb, subPolicyId, null);
    	return sb.toString();
    }

    public static String getSnapshotPrefix(String subPolicyId, String label, String jobId) {
		if(subPolicyId == null) {
			throw new XSBException("Cannot generate snap prefix. Reason : subPolicyId is null");
		}
		StringBuilder sb = new StringBuilder();
		buildSnapshotName(sb, label, "spp");
		// A null or invalid jobId adds nothing, leaving just label and subPolicyId.
		buildSnapshotName(sb, null, jobId);
		buildSnapshotName(sb, subPolicyId, null);
		return sb.toString();
	}

    // By default this function should be called to get the replication snap prefix.
    public static String getSnapshotPrefix(String subPolicyId, String label, long policyId,
            String replicationTaskId) {
        if(subPolicyId == null) {
			throw new XSBException("Cannot generate snap prefix. Reason : subPolicyId is null");
		}
		StringBuilder sb = new StringBuilder();
		buildSnapshotName(sb, label, "spp");
		buildSnapshotName(sb, null, Long.toString(policyId));
		buildSnapshotName(sb, subPolicyId, null);
		buildSnapshotName(sb, replicationTaskId, null);
		return sb.toString();
    }

    // This is the older convention in which subpolicy Name was used as part of the snapshot prefix.
    public static String getOlderConventionSnapshotPrefix(String subPolicyName, String label, long policyId,
            String policyName) {
    	StringBuilder sb = new StringBuilder();
    	buildSnapshotName(sb, label, "spp");
    	buildSnapshotName(sb, policyName, Long.toString(policyId));
    	buildSnapshotName(sb, subPolicyName, null);
    	return sb.toString();
    }

    // This is the older convention of generating the snapshot prefix for replicated snap where subpolicy Name was used as part of the snapshot prefix.
    public static String getReplicationSnapshotPrefix(String node,String label, long policyId,
            String subPolicyName, String policyName) {
    	StringBuilder sb = new StringBuilder();
    	buildReplicationSnapshotName(sb, node, null);
		// Replication elements may also contain ':', so a node such as "host:1" is kept.
		buildReplicationSnapshotName(sb, label, "spp");
		buildReplicationSnapshotName(sb, policyName, Long.toString(policyId));
		buildReplicationSnapshotName(sb, subPolicyName, null);
		return sb.toString();
	}

    /**
     * Private Utility function to build the snapshot name
     * Call addValidSnapshotNameElement() from here to do value checks on the appendElement and defaultElement
     * @param snapshotName
     * @param appendElement
     * @param defaultElement
     * @return
     */
    private static boolean buildSnapshotName(StringBuilder snapshotName,String appendElement,String defaultElement) {
    	if(snapshotName == null) {
    		return false;
    	}
    	// Short-circuit: the default is tried only when appendElement is null or rejected. Returns
    	// false when neither was added; the callers ignore the result.
    	return (addValidSnapshotNameElement(snapshotName, appendElement) ||
    			addValidSnapshotNameElement(snapshotName, defaultElement));
    }

    /**
     * Private Utility function to build the replica snapshot name
     * @param snapshotName
     * @param appendElement
     * @param defaultElement
     * @return
     */
    private static boolean buildReplicationSnapshotName(StringBuilder snapshotName,String appendElement,String defaultElement) {
        if(snapshotName == null) {
            return false;
        }
        return (addValidReplicationSnapshotNameElement(snapshotName, appendElement) ||
                addValidReplicationSnapshotNameElement(snapshotName, defaultElement));
    }


    private static final Pattern validSnapshotName = Pattern.compile("[a-zA-Z0-9\\._-]+");
    private static final Pattern validReplicationSnapshotName = Pattern.compile("[a-zA-Z0-9:\\._-]+");

    private static boolean addValidSnapshotNameElement(StringBuilder snapshotName,String element) {
    	boolean appended = false;
    	if(element != null) {
    		// Whitespace and parentheses become underscores before the check, so "My Policy (1)"
    		// becomes "My_Policy__1_". An empty or blank element fails the pattern and is skipped.
    		element = element.trim().replaceAll("\\s", "_");
    		element = element.replaceAll("\\(", "_");
            element = element.replaceAll("\\)", "_");
			// Any other character rejects the whole element rather than being stripped.
			if(validSnapshotName.matcher(element).matches()) {
				// The separator goes only between elements, never in front of the first.
				if(snapshotName.length() > 0) {
					snapshotName.append("_");
				}
				snapshotName.append(element);
				appended = true;
			}
    	}
    	return appended;
    }

    private static boolean addValidReplicationSnapshotNameElement(StringBuilder snapshotName,String element) {
        boolean appended = false;
        if(element != null) {
            element = element.trim().replaceAll("\\s", "_");
            element = element.replaceAll("\\(", "_");
            element = element.replaceAll("\\)", "_");
            if(validReplicationSnapshotName.matcher(element).matches()) {
                if(snapshotName.length() > 0) {
                    snapshotName.append("_");
                }
                snapshotName.append(element);
                appended = true;
            }
        }
    	return appended;
    }

    /**
     * Pattern could contain one or more VM names which would be seperated by semicolon.
     * The VM name can contain alphanumeric, underscore, comma, hyphen, colon, period and space. The matching is case-sensitive.
     * * can be used to match zero or more characters
     *
     */
	public static String compileExclusionPattern(Object excludePatternObj) {
		StringBuilder sb = new StringBuilder();
		if (excludePatternObj != null) {
			// Each ';'-separated entry becomes one regex alternative, with '*' turned into ".*",
			// e.g. "vm*;db01" gives "vm.*|db01". Rejected entries are dropped.
			String[] excludePatterns = excludePatternObj.toString().split(";");
			sb.append(
					validateExclusionPattern(excludePatterns[0]) ? excludePatterns[0].replaceAll("\\.", "\\\\.").replaceAll("\\*", ".*") : "");
			for (int i = 1; i < excludePatterns.length; i++) {
				String pattern = excludePatterns[i];
				if (validateExclusionPattern(pattern)) {
					pattern = pattern.replaceAll("\\.", "\\\\.").replaceAll("\\*", ".*");
					sb.append("|" + pattern);
				}
			}
		}
		// Warns only when non-blank input produced no usable alternative.
		if (excludePatternObj != null && !excludePatternObj.toString().trim().equals("")
				&& sb.toString().equals(""))
			LogUtil.jobDebugLogWarn(logger, "Invalid exclusion Pattern " + excludePatternObj.toString());
		return sb.toString();
	}

	private static boolean validateExclusionPattern(String pattern) {

		// Number of '*' characters; more than two rejects the entry.
		int count = pattern.length() - pattern.replace("*", "").length();
		// vm name can have these special characters and at most two *
		if (pattern.matches("[\\w\\*\\,\\-\\:\\. ]+") && count <=2) {
			return true;
		}
		return false;
	}

	// Use this function to check if the resource should be excluded or not.
	// Please add any new functionality to check for DTO exclusion only in this function.
	public static boolean isResourceExcluded(String excludePattern, DTOProviderBase resDTO) {
		if (excludePattern == null || excludePattern.trim().isEmpty())
			return false;

		// The pattern is a regex and must match the entire name, so "vm.*" matches names starting
		// with "vm".
		if (resDTO.getName().matches(excludePattern)) {
			return true;
		}

		return false;
	}

	/**
	 * Translated msg args format:
	 * <i>message_group_key</i>|<i>message_key</i>{|<i>...message_params</i>}
	 * 
	 * @param translator
	 * @param locale
	 * @param messageKeyAndValue
	 * @return
	 */
	public static String getTranslatedMessage(Translator translator, String locale, String messageKeyAndValue) {
		if(messageKeyAndValue == null) return null;
		// Input without a '|' is not treated as a key and comes back unchanged.
		if (messageKeyAndValue.matches(".*\\|.*")) {
			// "grp|key|a|b" gives key "grp.key" and parameters "a" and "b"; with only two parts
			// the parameter list is empty.
			final String[] messageProps = messageKeyAndValue.split("\\|");
			Object[] params = messageProps.length > 2 
					? Arrays.copyOfRange(messageProps, 2, messageProps.length) 
					: new Object [0];
			// A null locale uses the translator's default-locale lookup.
			return locale == null 
					? translator.translateByKey(messageProps[0]+"."+messageProps[1], params)
					: translator.translateByKeyAndLocale(messageProps[0]+"."+messageProps[1], locale, params);
		}
		return messageKeyAndValue;
	}
	
	/**
	 * @param excludeTagPattern
	 * @param DTOTagValue
	 * @return
	 */
	public static boolean isResourceExcludedByTag(String excludeTagPattern, String DTOTagValue) {
		
		if (excludeTagPattern == null || excludeTagPattern.trim().isEmpty())
			return false;

		// The tag pattern is a regex and must match the entire tag value.
		if (DTOTagValue.matches(excludeTagPattern)) {
			return true;
		}

		return false;
	}
}
