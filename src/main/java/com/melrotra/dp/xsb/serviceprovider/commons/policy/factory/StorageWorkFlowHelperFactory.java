/*
 * Defines how callers obtain a StorageWorkFlowHelper from a String-keyed map and a PolicyJobInfo.
 */
package com.melrotra.dp.xsb.serviceprovider.commons.policy.factory;

import com.melrotra.dp.xsb.serviceprovider.commons.policy.PolicyJobInfo;
import com.melrotra.dp.xsb.serviceprovider.commons.policy.StorageWorkFlowHelper;

import java.util.Map;

public interface StorageWorkFlowHelperFactory {
    
      StorageWorkFlowHelper getStorageWorkflowHelper(Map<String, Object> billableArray, PolicyJobInfo jobInfo);
}
