/*
 * Runs on a Spring async executor and records the outcome of a vSphere create-snapshot task. It
 * asks the client's provider for the snapshot that the given VsphereTask produced, builds a
 * central Task whose result is a URL to that snapshot under this controller and whose status is
 * mapped from the vSphere status, and saves it through the TaskHandler. It then removes the task
 * from the in-memory repository. The method does not poll or wait; it works from the snapshot and
 * status the VsphereTask already carries.
 */
package com.melrotra.dp.xsb.api.vsphere.controller;

import com.melrotra.dp.xsb.api.commons.task.Task;
import com.melrotra.dp.xsb.api.commons.task.TaskHandler;
import com.melrotra.dp.xsb.api.commons.task.TaskInMemoryRepository;
import com.melrotra.dp.xsb.api.vsphere.domain.VsphereToCentralTaskStatus;
import com.melrotra.dp.xsb.api.vsphere.messages.LogMessages;
import com.melrotra.dp.xsb.commons.context.EnumMessageSource;
import com.melrotra.dp.xsb.commons.env.XSBEnv;
import com.melrotra.dp.xsb.vsphereprovider.type.VsphereClient;
import com.melrotra.dp.xsb.vsphereprovider.type.VsphereSnapshot;
import com.melrotra.dp.xsb.vsphereprovider.type.VsphereTask;

import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.annotation.Async;
import org.springframework.stereotype.Component;

@Component
public class AsyncWorker
{

    private static final Logger logger = LoggerFactory.getLogger(AsyncWorker.class);

    @Autowired
    private TaskHandler taskHandler;

    @Autowired
    private TaskInMemoryRepository taskInMemoryRepository;

    @Autowired
    private EnumMessageSource logMessages;

    /**
     * Read once, when the class loads, so every log message from this worker uses the same locale.
     */
    private static final Locale LOCALE = XSBEnv.getLogLocale();

    @Async
    public void updateCreateSnapshotTaskAfterDone(
            final VsphereClient vClient,
            final String sessionId,
            final String vsphereId,
            final String taskId,
            final VsphereTask vsphereTask)
    {
        String vmUuid = vsphereTask.getVmUuid();
        VsphereSnapshot snapshot = vClient
                .getVsphereProvider()
                .getSnapshot(vClient, vmUuid, vsphereTask);
        String snapshotId = snapshot.getId();
        // For example, with controller URL C, vsphereId "v1" and snapshot id "s9", the result is C
        // + "/v1/snapshot/s9".
        String resultHref = taskHandler.getControllerUrl() + "/" + vsphereId
                + "/snapshot/" + snapshotId;
        Task task = new Task();
        task.setId(taskId);
        task.setResult(resultHref);
        String vsphereStatus = vsphereTask.getStatus();
        // The status is mapped to the central vocabulary, and the raw vSphere string is kept as
        // the custom status so no detail is lost.
        task.setStatus(VsphereToCentralTaskStatus.getStatus(vsphereStatus));
        task.setCustomStatus(vsphereStatus);

        logger.info(logMessages.getMessage(LOCALE, LogMessages.VS_UPDATE_CREATE_SNAP, new Object[] { snapshotId }));
        taskHandler.updateTask(task, sessionId);

        // The entry is dropped only after updateTask returns, so a failure while updating leaves
        // the in-memory entry in place.
        taskInMemoryRepository.deleteTask(taskId);
    }

}
