package com.melrotra.dp.xsb.service.jobmanager.sb;

import org.springframework.beans.factory.SmartInitializingSingleton;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Starts the job manager's background loops once every singleton is created. Each method is
 * @Async, so each loop runs on its own thread until the job manager is destroyed.
 */
@Component
public class SBJobManagerStarter implements SmartInitializingSingleton {

	@Autowired
	private SBJobManager jobMan;

	@Override
	public void afterSingletonsInstantiated() {
		jobMan.autoRunQueuedTasks();
		jobMan.autoRunQueuedRestartTasks();
		jobMan.autoStopJobs();
		jobMan.autoCancelJobs();
		jobMan.autoDetectTaskEnd();
	}
}
