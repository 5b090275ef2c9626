/*
 * Immutable pairing of a per-policy flag with a map from string key to IBMIncVolumeInfo. The
 * constructor stores both values as given, and the getters return the same flag and the same map
 * reference.
 */
package com.melrotra.dp.xsb.serviceprovider.protection.common;

import java.util.Map;

/**
 * This class contains information regarding incremental consistency group.
 *
 */
public class IBMIncConsistencyGroupInfo {
	
	private Map<String,IBMIncVolumeInfo> volIncMappings;
	private boolean isIncFcCgExistForPolicy;
	public IBMIncConsistencyGroupInfo(boolean isIncFcCgExistForPolicy,Map<String,IBMIncVolumeInfo> volIncMappings ){
		this.isIncFcCgExistForPolicy = isIncFcCgExistForPolicy;
		this.volIncMappings = volIncMappings;
	}
	public  Map<String,IBMIncVolumeInfo> getVolIncMappings() {
		return volIncMappings;
	}
	public boolean isIncFcCgExistForPolicy() {
		return isIncFcCgExistForPolicy;
	}
}
