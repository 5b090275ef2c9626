/*
 * Spring prototype chunk executor that first removes all snapshots and then cleans up each
 * file-catalog policy in turn. beforeExecution loads the policies and connects the two catalog
 * contexts. Each next() call hands out one policy, and process() removes that policy's collection
 * and, if this succeeds, runs the shared cleanup. Policy failures are collected, and
 * afterExecution turns them into a FAILED or PARTIAL cleanup status on the task context. Prototype
 * scope gives each use its own copy of this per-run state.
 */
package com.melrotra.dp.xsb.serviceprovider.catalog.netapp.file;

import com.melrotra.dp.xsb.association.Association;
import com.melrotra.dp.xsb.catalog.catalogprovider.CatalogFactory;
import com.melrotra.dp.xsb.catalog.catalogprovider.netapp.NetappCatalogProvider;
import com.melrotra.dp.xsb.catalog.catalogprovider.netappfile.NetappFileCatalogProvider;
import com.melrotra.dp.xsb.commons.UserContext;
import com.melrotra.dp.xsb.commons.context.EnumMessageSource;
import com.melrotra.dp.xsb.commons.env.XSBEnv;
import com.melrotra.dp.xsb.commons.policy.XSBStatus;
import com.melrotra.dp.xsb.job.JobTaskParameters;
import com.melrotra.dp.xsb.job.JobsessionContext;
import com.melrotra.dp.xsb.job.TaskContext;
import com.melrotra.dp.xsb.job.executor.ChunkExecutor;
import com.melrotra.dp.xsb.serviceprovider.catalog.netapp.file.messages.LogMessages;
import com.melrotra.dp.xsb.serviceprovider.commons.MaintenanceChunkHelper;
import com.melrotra.dp.xsb.serviceprovider.commons.MaintenanceProviderContext;
import com.melrotra.dp.xsb.serviceprovider.commons.policy.Policies;
import com.melrotra.dp.xsb.serviceprovider.commons.policy.PolicyUtils;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * This class provides implementation to cleanup the snapshots and policies.
 */
@SuppressWarnings("rawtypes")
@Component("spNetappfileMaintenanceChunkExecutor")
@Scope("prototype")
public class MaintenanceChunkExecutor implements
		ChunkExecutor {

	private static final Logger logger = LoggerFactory
			.getLogger(MaintenanceChunkExecutor.class);
	@Autowired
	private EnumMessageSource messageSource;
	@Autowired
	private PolicyUtils policyUtils;
	@Autowired
	private SnapshotCleanup snapshotCleanup;
	@Autowired
	private MaintenanceChunkHelper maintenanceChunkHelper;
	@Autowired
	private CatalogFactory catalogFactory;
	@Autowired
	private Association association;
	/**
	 * Consumed by next() through remove(0), so it shrinks as the run proceeds.
	 */
	private List<Policies.Policy> policies;

	private TaskContext taskContext;
	private NetappFileCatalogProviderContext fileCatCtx;
	private MaintenanceProviderContext catCtx;
	private UserContext userId;

	/**
	 * Makes snapshot removal run only on the first next() call.
	 */
	private boolean allSnapshotsRemoved = false;

	/**
	 * Keyed by policy name, so two failing policies with the same name count only once. The value
	 * is the exception message, or an empty string when a status check marked the policy as
	 * failed.
	 */
	private final Map<String, String> failedPolicies = new HashMap<String, String>();
	private int totalPolicies = 0;

	@Override
	public void beforeExecution(TaskContext taskContext) {
		this.taskContext = taskContext;
		JobsessionContext jobContext = this.taskContext.getJobsessionContext();
		// This run-as user is used both to look up the policies and to remove the snapshots.
		this.userId = jobContext.getRunAsUserContext();

		policies = maintenanceChunkHelper
				.getPolicies(
						"com.melrotra.dp.xsb.serviceprovider.catalog.netapp.file",
						"NetApp File Catalog", userId);

		fileCatCtx = new NetappFileCatalogProviderContext(
				(NetappFileCatalogProvider) this.catalogFactory.getCatalog("netappfile", null)
						.connect(null), jobContext, messageSource, association);
		catCtx = new NetappCatalogProviderContext((NetappCatalogProvider) this.catalogFactory
				.getCatalog("netapp", null).connect(null), jobContext, association);
		// Taken before next() starts removing entries, so afterExecution can compare failures
		// against the original count.
		totalPolicies = policies.size();
	}

	@Override
	public Object next() {
		// Runs before any policy is handed out, even if the list is empty.
		if (!allSnapshotsRemoved) {
			snapshotCleanup.removeAll(this.userId, this.taskContext);
			allSnapshotsRemoved = true;
		}

		Policies.Policy policy = null;

		// Returns null once every policy has been taken. remove(0) keeps the order the helper
		// returned.
		if (policies.size() != 0) {
			policy = policies.remove(0);
		}

		return policy;
	}

	@Override
	public Object process(Object item) {
		Policies.Policy policy = (Policies.Policy) item;
		try {
			// The shared cleanup runs only when the collection removal returns true.
			if (fileCatCtx.removeCollection(policy, policyUtils, taskContext)) {
				maintenanceChunkHelper.cleanup(policy,
						Arrays.asList(catCtx), taskContext);
			}

			// Any status other than null or COMPLETED marks this policy as failed, with an empty
			// reason.
			XSBStatus status = (XSBStatus) taskContext
					.getProperty("CLEANUP_TASK_STATUS");
			if (status != null && !status.equals(XSBStatus.COMPLETED)) {
				failedPolicies.put(policy.getName(), "");
			}
		} catch (Exception e) {
			// The message is logged at error level without a stack trace, and again at info level
			// with the stack trace.
			String message = messageSource.getMessage(
					XSBEnv.getLogLocale(),
					LogMessages.CLEANUP_FAILED,
					new Object[] { policy.getName(), e.getMessage() });
			logger.error(message);
			logger.info(message, e);
			failedPolicies.put(policy.getName(), e.getMessage());
		}
		// Nothing is passed on. consume() likewise returns no job parameters.
		return null;
	}

	@Override
	public List<JobTaskParameters> consume(Object item) {
		return null;
	}

	@Override
	public void afterExecution(XSBStatus finishingStatus) {
		// With 5 policies, 5 failures set FAILED and 2 failures set PARTIAL. With no failures the
		// property is left unchanged.
		if (failedPolicies.size() != 0) {
			if (failedPolicies.size() == totalPolicies) {
				taskContext
						.setProperty(
								"CLEANUP_TASK_STATUS",
								XSBStatus.FAILED);
			} else {
				taskContext
						.setProperty(
								"CLEANUP_TASK_STATUS",
								XSBStatus.PARTIAL);
			}
		}
	}
}
