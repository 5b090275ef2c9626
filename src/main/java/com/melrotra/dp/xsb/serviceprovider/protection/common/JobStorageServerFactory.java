/*
 * Gives callers an initialized job storage server. Spring supplies its context through
 * setApplicationContext, and getJobStorageServer pulls the storage server bean from that context
 * and initializes it for the given task, storage types and ids before returning it.
 */
package com.melrotra.dp.xsb.serviceprovider.protection.common;

import com.melrotra.dp.xsb.job.TaskContext;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.stereotype.Component;

@Component
public class JobStorageServerFactory implements ApplicationContextAware {
	private ApplicationContext appContext;

	private static final Logger logger = LoggerFactory
			.getLogger(JobStorageServerFactory.class);

	@Override
	public void setApplicationContext(ApplicationContext appContext)
			throws BeansException {
		this.appContext = appContext;
	}

	public JobStorageServer getJobStorageServer(TaskContext taskContext,
			List<String> storageTypes, String storageId, String storageServerId) {
		try {
			// The bean is fetched by name on every call, and JobStorageServerImpl declares that
			// name with prototype scope.
			JobStorageServer jobStorageServer = (JobStorageServer) appContext
					.getBean("jobStorageServerImpl");

			jobStorageServer.initializeJobStorageServer(taskContext,
					storageTypes, storageId, storageServerId);
			return jobStorageServer;
		} catch (Exception e) {
			// A failure in the lookup or in initialization is logged at info level and rethrown
			// unchanged.
			logger.info("Error occured while getting storageLoader bean " + e);
			throw e;

		}

	}

}
