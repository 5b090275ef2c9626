/*
 * Extends StorageServer with a setup method that takes the task context, a jobVolumePks list, a
 * service id and a policy name.
 */
package com.melrotra.dp.xsb.serviceprovider.protection.common;

import com.melrotra.dp.xsb.serviceprovider.common.storage.StorageServer;
import com.melrotra.dp.xsb.job.TaskContext;

import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component("jobStorageServerImpl")
@Scope(value = "prototype")
public interface JobStorageServer extends StorageServer {
    public void initializeJobStorageServer(TaskContext tc, List<String> jobVolumePks, String serviceId, String policyName);

}
