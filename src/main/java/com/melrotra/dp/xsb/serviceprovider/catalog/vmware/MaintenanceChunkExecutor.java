/*
 * Runs catalog cleanup as a chunked job, one policy per item. beforeExecution loads the policies
 * and builds a single provider context that every item shares. next hands out policies from the
 * front of the list until it is empty, and process runs cleanup for each one and records any
 * failure. afterExecution then turns the failure count into the task's overall cleanup status.
 */
package com.melrotra.dp.xsb.serviceprovider.catalog.vmware;

import com.melrotra.dp.xsb.catalog.catalogprovider.CatalogFactory;
import com.melrotra.dp.xsb.catalog.catalogprovider.vmware.VmwareCatalogProvider;
import com.melrotra.dp.xsb.commons.context.EnumMessageSource;
import com.melrotra.dp.xsb.commons.env.XSBEnv;
import com.melrotra.dp.xsb.commons.policy.XSBStatus;
import com.melrotra.dp.xsb.job.JobTaskParameters;
import com.melrotra.dp.xsb.job.JobsessionContext;
import com.melrotra.dp.xsb.job.TaskContext;
import com.melrotra.dp.xsb.job.executor.ChunkExecutor;
import com.melrotra.dp.xsb.serviceprovider.catalog.vmware.messages.LogMessages;
import com.melrotra.dp.xsb.serviceprovider.commons.MaintenanceChunkHelper;
import com.melrotra.dp.xsb.serviceprovider.commons.MaintenanceProviderContext;
import com.melrotra.dp.xsb.serviceprovider.commons.policy.Policies;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component("spVmwareMaintenanceChunk")
@Scope("prototype")
public class MaintenanceChunkExecutor implements ChunkExecutor {

	private static final Logger logger = LoggerFactory.getLogger(MaintenanceChunkExecutor.class);

	@Autowired
	private EnumMessageSource messageSource;
	@Autowired
	private MaintenanceChunkHelper maintenanceChunkHelper;
	@Autowired
	private CatalogFactory catalogFactory;

	private List<Policies.Policy> policies;
	private TaskContext taskContext;
	private MaintenanceProviderContext catCtx;
	/**
	 * Maps a failed policy's name to its error message. The value is an empty string when cleanup
	 * ended without COMPLETED status but threw nothing, and a name recorded twice counts once.
	 */
	private final Map<String, String> failedPolicies = new HashMap<>();
	private int totalPolicies = 0;

	@Override
	public void beforeExecution(TaskContext taskContext) {
		this.taskContext = taskContext;
		JobsessionContext jobContext = taskContext.getJobsessionContext();
		policies = maintenanceChunkHelper.getPolicies("com.melrotra.dp.xsb.serviceprovider.catalog.vmware",
				"VMware Catalog", jobContext.getRunAsUserContext());
		// With no policies the method returns before connecting to the catalog, so catCtx stays
		// null and totalPolicies stays zero; next then returns null at once.
		if (policies.size() == 0)
			return;
		catCtx = new VmwareCatalogProviderContext(
				(VmwareCatalogProvider) catalogFactory.getCatalog("vmware", null)
						.connect(null),
				jobContext, messageSource);
		totalPolicies = policies.size();
	}

	@Override
	public Object next() {
		Policies.Policy policy = null;
		if (policies.size() != 0)
			policy = policies.remove(0);
		return policy;
	}

	@Override
	public Object process(Object item) {
		Policies.Policy policy = (Policies.Policy) item;
		try {
			maintenanceChunkHelper.cleanup(policy, Arrays.asList(catCtx), taskContext);
			// Cleanup reports its outcome through this task property, so it is read back right
			// after the call. A missing value is not counted as a failure.
			XSBStatus status = (XSBStatus) taskContext.getProperty("CLEANUP_TASK_STATUS");
			if ((status != null) && !status.equals(XSBStatus.COMPLETED))
				failedPolicies.put(policy.getName(), "");

		} catch (Exception e) {
			String msg = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.CLEANUP_FAILED,
					new Object[]{policy.getName(), e.getMessage()});
			logger.error(msg);
			logger.info(msg, e);
			failedPolicies.put(policy.getName(), e.getMessage());
		}
		return null;
	}

	@Override
	public List<JobTaskParameters> consume(Object item) {
		return null;
	}

	@Override
	public void afterExecution(XSBStatus status) {
		// Acts only when something failed and otherwise leaves any existing status alone. For
		// example, 3 failures out of 3 policies gives FAILED, and 1 out of 3 gives PARTIAL.
		if (failedPolicies.size() != 0)
			if (failedPolicies.size() == totalPolicies)
				taskContext.setProperty("CLEANUP_TASK_STATUS", XSBStatus.FAILED);
			else
				taskContext.setProperty("CLEANUP_TASK_STATUS", XSBStatus.PARTIAL);
	}

}
