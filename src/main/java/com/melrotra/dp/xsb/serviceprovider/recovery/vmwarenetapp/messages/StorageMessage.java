/*
 * Builds message-key strings from a LogMessages code name, a normalized storage type, and an
 * optional volume-type or instant-split suffix.
 */
package com.melrotra.dp.xsb.serviceprovider.recovery.vmwarenetapp.messages;

import com.melrotra.dp.xsb.serviceprovider.common.storage.StorageObject;
import com.melrotra.dp.xsb.serviceprovider.common.storage.StorageVolume;

public class StorageMessage {
	
	/**
	 * Matching ignores case but the original spelling is returned, e.g. "NetApp" stays "NetApp";
	 * any unlisted type becomes "pure".
	 */
	private static String getBestStorageType(StorageObject storageObject) {
		String storageType = storageObject.getStorageType();

		/* Storage types not in this list fall back to "pure". */
		if (!storageType.equalsIgnoreCase("ibmsvc") &&
			!storageType.equalsIgnoreCase("ibmsvc2") &&
			!storageType.equalsIgnoreCase("netapp") &&
			!storageType.equalsIgnoreCase("emcvnx") &&
			!storageType.equalsIgnoreCase("awsgateway") &&
			!storageType.equalsIgnoreCase("pure")) {
			storageType = "pure";
		}

		return storageType;
	}
	
	/**
	 * A null or unlisted volume type gives null, which drops the volume suffix from the key.
	 */
	private static String getBestVolumeType(StorageVolume storageVolume) {
		String volumeType = storageVolume.getStorageVolumeType();
		
		/* Volume types not in this list are omitted from the message key. */
		if (null!=volumeType &&
			!volumeType.equalsIgnoreCase("FS") &&
			!volumeType.equalsIgnoreCase("FS_SNAPSHOT") &&
			!volumeType.equalsIgnoreCase("LUN") &&
			!volumeType.equalsIgnoreCase("LUN_SNAPSHOT") &&
			!volumeType.equalsIgnoreCase("VOLUME") &&
			!volumeType.equalsIgnoreCase("SNAPSHOT") &&
			!volumeType.equalsIgnoreCase("CACHED") &&
			!volumeType.equalsIgnoreCase("STORED")) {
			volumeType = null;
		}
		
		return volumeType;
	}
	
	public static String get(LogMessages code, StorageObject storageObject) {
		return code.toString() + "_" + getBestStorageType(storageObject);
	}
	
	public static String getWithIsInstantSplit(LogMessages code, StorageObject storageObject, boolean isInstantSplit) {
		// "_InstantSplit" is appended only when isInstantSplit is true.
		return code.toString() + "_" + getBestStorageType(storageObject) + (isInstantSplit ? "_InstantSplit" : "");
	}
	
	public static String getWithVolumeType(LogMessages code, StorageVolume storageVolume) {
		String volumeType = getBestVolumeType(storageVolume);
		// Example: code X, storage type "netapp" and volume type "LUN" give "X_netapp_LUN"; an
		// unlisted volume type gives "X_netapp".
		return code.toString() + "_" + getBestStorageType(storageVolume) + (volumeType!=null?"_"+volumeType:"");
	}
}
