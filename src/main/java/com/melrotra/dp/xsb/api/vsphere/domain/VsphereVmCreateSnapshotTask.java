/*
 * Starts a snapshot of a VM through the vSphere provider and tracks it as a central task. An empty
 * Task is registered first to get an ID. The provider task is then started and stored in the
 * in-memory repository under that ID. Finally the Task is filled from the provider task and the
 * update is saved for the session.
 */
package com.melrotra.dp.xsb.api.vsphere.domain;

import com.melrotra.dp.xsb.api.commons.task.Task;
import com.melrotra.dp.xsb.api.commons.task.TaskHandler;
import com.melrotra.dp.xsb.api.commons.task.TaskInMemoryRepository;
import com.melrotra.dp.xsb.vsphereprovider.VsphereProvider;
import com.melrotra.dp.xsb.vsphereprovider.type.VsphereClient;
import com.melrotra.dp.xsb.vsphereprovider.type.VsphereTask;

import org.springframework.beans.factory.annotation.Autowired;

public class VsphereVmCreateSnapshotTask {


	@Autowired
    private VsphereProvider vsphereProvider;

	@Autowired
	private TaskHandler taskHandler;

	@Autowired
	private TaskInMemoryRepository taskInMemoryRepository;

	private static final String VSPHERE = "VSPHERE";

	/**
	 * Creates a snapshot of a vsphere VM asynchronously.
	 *
	 * @param vClient       vsphere client
     * @param sessionId     user session id
	 * @param vsphereId     vSphere Id
	 * @param snapParams    snapshot parameters
	 * @param vmId          VM ID
	 * @return Task ID of snapshot task
	 */
	public String vmCreateSnapshotA(VsphereClient vClient, String sessionId, String vsphereId,
									VsphereSnapshotCreateParams snapParams, String vmId ) {
		Task task = new Task();
		// The ID is obtained before the provider call so that the provider task can be stored
		// under it and the source link can embed it.
		String taskId = taskHandler.createTask(task, sessionId);
		VsphereTask vsphereTask = createSnapshotA(vClient, snapParams, vmId);
		taskInMemoryRepository.addTask(taskId, vsphereTask);

		task.setId(taskId);
		task.setName(vsphereTask.getName());
		// The provider status is mapped to the central status set, while the raw provider status
		// is kept separately in customStatus.
		task.setStatus(VsphereToCentralTaskStatus.getStatus(vsphereTask.getStatus()));
		task.setType(VSPHERE);
		task.setSource(taskHandler.getControllerUrl() + "/" + vsphereId + "?task=" + taskId);
		task.setCustom(vsphereTask.getTaskId());
		task.setCustomStatus(vsphereTask.getStatus());

		// This second write is needed because the task was registered before any of these fields
		// were set.
		taskHandler.updateTask(task, sessionId);

		return taskId;
	}

	private VsphereTask createSnapshotA(VsphereClient vClient, VsphereSnapshotCreateParams snapParams, String vmId  ) {
		String snapName = snapParams.getSnapshotName();
		VsphereTask vsphereTask = vsphereProvider.createSnapshotA(vClient,
				vmId, snapName, snapParams.getDescription());

		return vsphereTask;
	}
}
