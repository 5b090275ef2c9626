package com.melrotra.dp.xsb.serviceprovider.protection.vmware.vmsnapshot;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.stereotype.Component;

@Component
public class VmSnapshotWorkerFactory implements ApplicationContextAware {

	private ApplicationContext applicationContext;

	/**
	 * A new worker bean "vmSnapshotWorkerBean" (prototype) for the info, its constructor argument.
	 */
	public VmSnapshotWorker getVmSnapshotWorker(VmSnapshotWorker.VmSnapshotWorkerInfo vmSnapshotWorkerInfo) {
		return (VmSnapshotWorker) applicationContext.getBean("vmSnapshotWorkerBean", new Object[] { vmSnapshotWorkerInfo });
	}

	/**
	 * A new worker bean "vmSnapshotDeletWorker" (prototype) for the info, its constructor argument.
	 */
	public VmSnapshotDeletWorker getVmSnapshotDeletionWorker(VmSnapshotWorker.VmSnapshotDeleteWorkerInfo vmSnapDeleteWorkerInfo) {
		return (VmSnapshotDeletWorker) applicationContext.getBean("vmSnapshotDeletWorker", new Object[] { vmSnapDeleteWorkerInfo });
	}

	@Override
	public void setApplicationContext(ApplicationContext appContext) throws BeansException {
		applicationContext = appContext;
	}
}
