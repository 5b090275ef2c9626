/*
 * Deletes one VM's snapshot through the vSphere client, reports progress for that VM, and on an
 * XSBException marks the VM info as failed and records an error message on it. A worker is built
 * from a per-VM info bundle and runs as a Runnable. Spring fills the autowired fields after the
 * constructor runs, so run must only be called on a Spring-created instance.
 */
package com.melrotra.dp.xsb.serviceprovider.protection.vmware.vmsnapshot;

import com.melrotra.dp.xsb.commons.XSBException;
import com.melrotra.dp.xsb.commons.context.EnumMessageSource;
import com.melrotra.dp.xsb.commons.env.XSBEnv;
import com.melrotra.dp.xsb.serviceprovider.commons.TaskStatusUpdater;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.VsphereClient;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.type.VsphereProvCtx;
import com.melrotra.dp.xsb.serviceprovider.protection.common.vmware.SourceVmInfo;
import com.melrotra.dp.xsb.serviceprovider.protection.vmware.messages.LogMessages;
import com.melrotra.dp.xsb.serviceprovider.protection.vmware.nativesnap.MessageUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * Prototype scope gives each lookup a new worker, so the per-VM fields set in the constructor are
 * not shared between workers.
 */
@Component("vmSnapshotDeletWorker")
@Scope("prototype")
public class VmSnapshotDeletWorker  implements Runnable {
	private static final Logger logger = LoggerFactory.getLogger(VmSnapshotDeletWorker.class);
	
	@Autowired
	private EnumMessageSource messageSource;
	
	@Autowired
	private MessageUtils messageUtils;
	
	@Autowired
	private VsphereClient vsphereClient;
	
	private VsphereProvCtx vSpehereContext;
	
	private SourceVmInfo sourceVmInfo;
	
	private VmSnapshotHandler.VmSnapshotStatus vmSnapshotStatus;
	
	private TaskStatusUpdater statusUpdater;
	
	/**
	 * The autowired fields are still null at this point, so the constructor only copies values out
	 * of the info bundle.
	 */
	public VmSnapshotDeletWorker(VmSnapshotWorker.VmSnapshotDeleteWorkerInfo vmSnapDeleteWorkerInfo) {
		vSpehereContext = vmSnapDeleteWorkerInfo.getvSpehereContext();
		sourceVmInfo = vmSnapDeleteWorkerInfo.getSourceVmInfo();
		vmSnapshotStatus = vmSnapDeleteWorkerInfo.getVmSnapshotStatus();
		statusUpdater = vmSnapDeleteWorkerInfo.getStatusUpdater();
	}
	
	@Override
	public void run() {
		deleteVmSnapshot();
	}
	
	private void deleteVmSnapshot(){
		try {
			// The counter is incremented before the progress message, so the message shows this
			// VM's position, for example 3 of 5.
			vmSnapshotStatus.incrementCurrentVm();
			// The status updater is set before the message call so the progress message goes to
			// this worker's task.
			messageUtils.setStatusUpdater(statusUpdater);
			messageUtils.deleteVmSnapshotMessaage(sourceVmInfo.getName(), vmSnapshotStatus.getTotalVms(), vmSnapshotStatus.getCurrentVm());
			vsphereClient.deleteVMSnapshot(vSpehereContext, sourceVmInfo.getUuid(), sourceVmInfo.getVmSnapshot().getName(), 0l);
		} catch (XSBException e) {
			// Only XSBException is caught; any other exception leaves the VM unflagged and
			// propagates out of run.
			sourceVmInfo.setVmSnapshotDeleteFailed(true);
			String reason = e.getLocalizedMessage() != null ? e.getLocalizedMessage() : "";
			if(reason == null || reason.isEmpty()) {
				reason = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_CHECK_VCENTER_LOGS);
			}
			
			// The message, which names the VM, is both logged and appended to the VM's last error
			// message.
			String message = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.ERROR_DELETE_VM_SNAPSHOT, new Object[]{sourceVmInfo.getName()});
			logger.error(message);
			logger.info("Exception details: ", e);
			sourceVmInfo.appendToLastErrorMessage(message);
			logger.error(message);
		}
	}
}
