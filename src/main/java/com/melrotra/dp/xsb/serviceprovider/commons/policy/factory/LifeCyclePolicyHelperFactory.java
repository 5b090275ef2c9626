/*
 * Defines how callers obtain a LifeCyclePolicyHelper built from a String-keyed parameter map and a
 * PolicyJobInfo.
 */
package com.melrotra.dp.xsb.serviceprovider.commons.policy.factory;

import com.melrotra.dp.xsb.serviceprovider.commons.policy.LifeCyclePolicyHelper;
import com.melrotra.dp.xsb.serviceprovider.commons.policy.PolicyJobInfo;

import java.util.Map;

public interface LifeCyclePolicyHelperFactory {
    public LifeCyclePolicyHelper getLifeCyclePolicyHelper(Map<String, Object> params, PolicyJobInfo jInfo);
    
   
}
