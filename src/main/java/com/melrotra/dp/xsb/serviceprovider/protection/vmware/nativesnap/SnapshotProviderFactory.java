/*
 * Picks the SnapshotProvider bean for a task: Spring supplies the application context, then
 * getSnapshotProvider fetches one of two named beans depending on whether the job session has a
 * storageworkflowid property.
 */
package com.melrotra.dp.xsb.serviceprovider.protection.vmware.nativesnap;

import com.melrotra.dp.xsb.job.TaskContext;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.stereotype.Component;

@Component
public class SnapshotProviderFactory implements ApplicationContextAware {

	/**
	 * Spring sets this through setApplicationContext, and getSnapshotProvider needs it to be set
	 * before it is called.
	 */
	private ApplicationContext applicationContext;
	
	@Override
	public void setApplicationContext(ApplicationContext appContext)
			throws BeansException {
		applicationContext = appContext;
	}

	public SnapshotProvider getSnapshotProvider(TaskContext taskContext) {
		SnapshotProvider snapshotProvider = null;
		
		// Only presence is tested, so any non-null value selects snapshotProviderSWF.
		if(taskContext.getJobsessionContext().getProperty("storageworkflowid") != null) {
			snapshotProvider = applicationContext.getBean("snapshotProviderSWF", SnapshotProvider.class);
		} else {
			snapshotProvider = applicationContext.getBean("snapshotProviderSP", SnapshotProvider.class);
		}
		
		return snapshotProvider;
	}
}
