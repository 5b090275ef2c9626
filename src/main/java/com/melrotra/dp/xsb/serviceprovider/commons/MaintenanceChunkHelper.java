/*
 * Contract for maintenance work over policies. getPolicies returns the Policies.Policy list for a
 * tenant, a provider property name and a user context. cleanup takes one policy together with a
 * list of MaintenanceProviderContext entries and a TaskContext.
 */
package com.melrotra.dp.xsb.serviceprovider.commons;

import com.melrotra.dp.xsb.commons.UserContext;
import com.melrotra.dp.xsb.job.TaskContext;
import com.melrotra.dp.xsb.serviceprovider.commons.policy.Policies;

import java.util.List;

public interface MaintenanceChunkHelper {
    public List<Policies.Policy> getPolicies(String tenentId, String providerPropertyName, UserContext userCtx);
    
    public void cleanup(Policies.Policy policy, List<MaintenanceProviderContext> catCtx, TaskContext taskContext);
    
}
