/*
 * Watches Hyper-V jobs in the background through WmiProvider and records each job's outcome on a
 * Task, which TaskHandler then stores. Each public method takes a HypervTask that an earlier
 * operation returned. It waits five seconds, reads the job state and keeps polling while the job
 * is running. When the job finishes it sets the Task status, adds a result link on success, logs a
 * localized message and calls taskHandler.updateTask once with the session id. A job still running
 * after TASK_TIMEOUT marks the Task as ERROR. The only state shared between calls is the injected
 * singletons and the static locale, while each call changes the Task object it is given.
 */
package com.melrotra.dp.xsb.api.hyperv.controller;

import com.melrotra.dp.xsb.api.commons.task.Task;
import com.melrotra.dp.xsb.api.commons.task.TaskHandler;
import com.melrotra.dp.xsb.api.commons.task.TaskStatus;
import com.melrotra.dp.xsb.api.hyperv.messages.LogMessages;
import com.melrotra.dp.xsb.api.hyperv.messages.NetworkBehaviours;
import com.melrotra.dp.xsb.api.hyperv.messages.VDiskBehaviours;
import com.melrotra.dp.xsb.commons.context.EnumMessageSource;
import com.melrotra.dp.xsb.commons.env.XSBEnv;
import com.melrotra.dp.xsb.hypervprovider.WmiProvider;
import com.melrotra.dp.xsb.hypervprovider.type.HypervClient;
import com.melrotra.dp.xsb.hypervprovider.type.HypervTask;
import com.melrotra.dp.xsb.hypervprovider.type.HypervTaskState;

import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Date;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.annotation.Async;
import org.springframework.stereotype.Component;

@Component
public class AsyncWorker {

	private static final Logger logger = LoggerFactory.getLogger(HypervController.class);

	/**
	 * Called on every poll: it reads the job state, decides running versus finished and success
	 * versus failure, and on success supplies the job's result value.
	 */
	@Autowired
	private WmiProvider wmiProvider;
	
	/**
	 * Gives the controller base URL that every result link starts with, and stores the final Task
	 * state under the caller's session id.
	 */
	@Autowired
	private TaskHandler taskHandler;
	
	/**
	 * Turns a LogMessages key plus its arguments (an id, a path and sometimes the job error code)
	 * into log text in LOCALE.
	 */
	@Autowired
	private EnumMessageSource logMessages;
	
	/**
	 * Read once when the class is loaded, so changing the log locale later does not affect these
	 * messages.
	 */
	private static final Locale LOCALE = XSBEnv.getLogLocale();
	
	/**
	 * Works out to 604,800,000 ms, seven days; the product is computed in int and fits, but a
	 * factor large enough to pass Integer.MAX_VALUE (about 24.8 days) would overflow before
	 * widening to long.
	 */
	private static final long TASK_TIMEOUT = 24 * 60 * 60 * 7 * 1000;

	/**
	 * Waits for a VM start job, then links the Task to the VM resource on success or marks ERROR
	 * on failure or timeout.
	 */
	@Async
	public void updateTaskAfterDoneVmStart(final HypervClient vClient, final String sessionId, final Task task,
			final String hypervId, final String vmId, final HypervTask hypervTask) {
		long startTime = new Date().getTime();
		long currentTime;
		String resultHref = taskHandler.getControllerUrl() + "/" + hypervId + "/vm/" + vmId;
		// Because this is a do-while, the first state check comes after one full sleep, and the
		// elapsed time is checked only after a poll that finds the job still running.
		do {
			// A five-second interval means about 604,800,000 / 5,000 = 120,960 polls at most
			// before the timeout branch is reached.
			sleep(5000);

			HypervTaskState hypervTaskState = wmiProvider.getTaskState(hypervTask);
			// A job that is not running is treated as finished; isTaskSuccess then decides between
			// the success and error outcomes.
			if (!wmiProvider.isTaskRunning(hypervTaskState)) {
				if (wmiProvider.isTaskSuccess(hypervTaskState)) {
					task.setResult(resultHref);
					task.setStatus(TaskStatus.SUCCESS.name());
					logger.info(logMessages.getMessage(LOCALE, LogMessages.HV_UPDATE_VM_START_SUCCESS, vmId));
				} else {
					task.setStatus(TaskStatus.ERROR.name());
					// The job's error code from the WMI state is passed as a second message
					// argument only in the failure branch.
					logger.error(logMessages.getMessage(LOCALE, LogMessages.HV_UPDATE_VM_START_FAILED, vmId, hypervTaskState.getErrorCode()));
				}
				// Reached in both finished branches, so the Task is stored exactly once, and the
				// return skips the timeout handling below.
				taskHandler.updateTask(task, sessionId);
				return;
			} 
			currentTime = new Date().getTime();
		} while (currentTime - startTime <= TASK_TIMEOUT);
		
		// Timeout leaves the result unset and stores only the ERROR status.
		task.setStatus(TaskStatus.ERROR.name());
		logger.error(logMessages.getMessage(LOCALE, LogMessages.HV_UPDATE_VM_START_TIMEOUT, vmId));
		taskHandler.updateTask(task, sessionId);
	}
	
	/**
	 * Same polling and outcome rules as the VM start method, using the stop message keys and the
	 * same VM link.
	 */
	@Async
	public void updateTaskAfterDoneVmStop(final HypervClient vClient, final String sessionId, final Task task,
			final String hypervId, final String vmId, final HypervTask hypervTask) {
		long startTime = new Date().getTime();
		long currentTime;
		String resultHref = taskHandler.getControllerUrl() + "/" + hypervId + "/vm/" + vmId;
		do {
			sleep(5000);

			HypervTaskState hypervTaskState = wmiProvider.getTaskState(hypervTask);
			if (!wmiProvider.isTaskRunning(hypervTaskState)) {
				if (wmiProvider.isTaskSuccess(hypervTaskState)) {
					task.setResult(resultHref);
					task.setStatus(TaskStatus.SUCCESS.name());
					logger.info(logMessages.getMessage(LOCALE, LogMessages.HV_UPDATE_VM_STOP_SUCCESS, vmId));
				} else {
					task.setStatus(TaskStatus.ERROR.name());
					logger.error(logMessages.getMessage(LOCALE, LogMessages.HV_UPDATE_VM_STOP_FAILED, vmId, hypervTaskState.getErrorCode()));
				}
				taskHandler.updateTask(task, sessionId);
				return;
			} 
			currentTime = new Date().getTime();
		} while (currentTime - startTime <= TASK_TIMEOUT);
		
		task.setStatus(TaskStatus.ERROR.name());
		logger.error(logMessages.getMessage(LOCALE, LogMessages.HV_UPDATE_VM_STOP_TIMEOUT, vmId));
		taskHandler.updateTask(task, sessionId);
	}
	
	/**
	 * Same polling and outcome rules as the VM start method, using the shutdown message keys.
	 */
	@Async
	public void updateTaskAfterDoneVmShutdown(final HypervClient vClient, final String sessionId, final Task task,
			final String hypervId, final String vmId, final HypervTask hypervTask) {
		long startTime = new Date().getTime();
		long currentTime;
		String resultHref = taskHandler.getControllerUrl() + "/" + hypervId + "/vm/" + vmId;
		do {
			sleep(5000);

			HypervTaskState hypervTaskState = wmiProvider.getTaskState(hypervTask);
			if (!wmiProvider.isTaskRunning(hypervTaskState)) {
				if (wmiProvider.isTaskSuccess(hypervTaskState)) {
					task.setResult(resultHref);
					task.setStatus(TaskStatus.SUCCESS.name());
					logger.info(logMessages.getMessage(LOCALE, LogMessages.HV_UPDATE_VM_SHUTDOWN_SUCCESS, vmId));
				} else {
					task.setStatus(TaskStatus.ERROR.name());
					logger.error(logMessages.getMessage(LOCALE, LogMessages.HV_UPDATE_VM_SHUTDOWN_FAILED, vmId, hypervTaskState.getErrorCode()));
				}
				taskHandler.updateTask(task, sessionId);
				return;
			}
			currentTime = new Date().getTime();
		} while (currentTime - startTime <= TASK_TIMEOUT);
		
		task.setStatus(TaskStatus.ERROR.name());
		logger.error(logMessages.getMessage(LOCALE, LogMessages.HV_UPDATE_VM_SHUTDOWN_TIMEOUT, vmId));
		taskHandler.updateTask(task, sessionId);
	}
	
	/**
	 * An interrupt only cuts the current wait short; the exception is dropped and the interrupt
	 * flag is not set again, so the calling loop goes on polling.
	 */
	private void sleep(long msec) {
		try {
			Thread.sleep(msec);
		} catch(InterruptedException e) {
			//ignore
		}
	}
	
	/**
	 * Waits for a snapshot creation job; the success link points to the hypervisor's snapshot
	 * collection and not to the new snapshot.
	 */
	@Async
	public void updateTaskAfterDoneCreateSnapshot(final HypervClient vClient, final String sessionId, final Task task, 
			final String hypervId, final String vmId, final HypervTask hypervTask) {
		long startTime = new Date().getTime();
		long currentTime;
		do {
			sleep(5000);
			
			HypervTaskState hypervTaskState = wmiProvider.getTaskState(hypervTask);
			if (!wmiProvider.isTaskRunning(hypervTaskState)) {
				if (wmiProvider.isTaskSuccess(hypervTaskState)) {
					String resultHref = taskHandler.getControllerUrl() + "/" + hypervId + "/snapshot";
					task.setResult(resultHref); 
					task.setStatus(TaskStatus.SUCCESS.name());
					logger.info(logMessages.getMessage(LOCALE, LogMessages.HV_UPDATE_CREATE_SNAP_SUCCESS, vmId));
				} else {
					task.setStatus(TaskStatus.ERROR.name());
					logger.error(logMessages.getMessage(LOCALE, LogMessages.HV_UPDATE_CREATE_SNAP_FAILED, vmId, hypervTaskState.getErrorCode()));
				}
				taskHandler.updateTask(task, sessionId);
				return;
			}
			currentTime = new Date().getTime();
		} while (currentTime - startTime <= TASK_TIMEOUT);
		
		task.setStatus(TaskStatus.ERROR.name());
		logger.error(logMessages.getMessage(LOCALE, LogMessages.HV_UPDATE_CREATE_SNAP_TIMEOUT, vmId));
		taskHandler.updateTask(task, sessionId);
	}
	
	/**
	 * Same pattern as snapshot creation, but the log messages are keyed by snapshotId.
	 */
	@Async
	public void updateTaskAfterDoneDeleteSnapshot(final HypervClient vClient, final String sessionId, final Task task, 
			final String hypervId, final String snapshotId, final HypervTask hypervTask) {
		long startTime = new Date().getTime();
		long currentTime;
		do {
			sleep(5000);
			
			HypervTaskState hypervTaskState = wmiProvider.getTaskState(hypervTask);
			if (!wmiProvider.isTaskRunning(hypervTaskState)) {
				if (wmiProvider.isTaskSuccess(hypervTaskState)) {
					String resultHref = taskHandler.getControllerUrl() + "/" + hypervId + "/snapshot";
					task.setResult(resultHref); 
					task.setStatus(TaskStatus.SUCCESS.name());
					logger.info(logMessages.getMessage(LOCALE, LogMessages.HV_UPDATE_DELETE_SNAP_SUCCESS, snapshotId));
				} else {
					task.setStatus(TaskStatus.ERROR.name());
					logger.error(logMessages.getMessage(LOCALE, LogMessages.HV_UPDATE_DELETE_SNAP_FAILED, snapshotId, hypervTaskState.getErrorCode()));
				}
				taskHandler.updateTask(task, sessionId);
				return;
			}
			currentTime = new Date().getTime();
		} while (currentTime - startTime <= TASK_TIMEOUT);
		
		task.setStatus(TaskStatus.ERROR.name());
		logger.error(logMessages.getMessage(LOCALE, LogMessages.HV_UPDATE_DELETE_SNAP_TIMEOUT, snapshotId));
		taskHandler.updateTask(task, sessionId);
	}
	
	/**
	 * Same pattern, for deleting a snapshot together with its subtree.
	 */
	@Async
	public void updateTaskAfterDoneDeleteSnapshotTree(final HypervClient vClient, final String sessionId, final Task task, 
			final String hypervId, final String snapshotId, final HypervTask hypervTask) {
		long startTime = new Date().getTime();
		long currentTime;
		do {
			sleep(5000);
			
			HypervTaskState hypervTaskState = wmiProvider.getTaskState(hypervTask);
			if (!wmiProvider.isTaskRunning(hypervTaskState)) {
				if (wmiProvider.isTaskSuccess(hypervTaskState)) {
					String resultHref = taskHandler.getControllerUrl() + "/" + hypervId + "/snapshot";
					task.setResult(resultHref); 
					task.setStatus(TaskStatus.SUCCESS.name());
					logger.info(logMessages.getMessage(LOCALE, LogMessages.HV_UPDATE_DELETE_SNAP_TREE_SUCCESS, snapshotId));
				} else {
					task.setStatus(TaskStatus.ERROR.name());
					logger.error(logMessages.getMessage(LOCALE, LogMessages.HV_UPDATE_DELETE_SNAP_TREE_FAILED, snapshotId, hypervTaskState.getErrorCode()));
				}
				taskHandler.updateTask(task, sessionId);
				return;
			}
			currentTime = new Date().getTime();
		} while (currentTime - startTime <= TASK_TIMEOUT);
		
		task.setStatus(TaskStatus.ERROR.name());
		logger.error(logMessages.getMessage(LOCALE, LogMessages.HV_UPDATE_DELETE_SNAP_TREE_TIMEOUT, snapshotId));
		taskHandler.updateTask(task, sessionId);
	}
	
	/**
	 * Same pattern, for applying a snapshot.
	 */
	@Async
	public void updateTaskAfterDoneApplySnapshot(final HypervClient vClient, final String sessionId, final Task task, 
			final String hypervId, final String snapshotId, final HypervTask hypervTask) {
		long startTime = new Date().getTime();
		long currentTime;
		do {
			sleep(5000);
			
			HypervTaskState hypervTaskState = wmiProvider.getTaskState(hypervTask);
			if (!wmiProvider.isTaskRunning(hypervTaskState)) {
				if (wmiProvider.isTaskSuccess(hypervTaskState)) {
					String resultHref = taskHandler.getControllerUrl() + "/" + hypervId + "/snapshot";
					task.setResult(resultHref); 
					task.setStatus(TaskStatus.SUCCESS.name());
					logger.info(logMessages.getMessage(LOCALE, LogMessages.HV_UPDATE_APPLY_SNAP_SUCCESS, snapshotId));
				} else {
					task.setStatus(TaskStatus.ERROR.name());
					logger.error(logMessages.getMessage(LOCALE, LogMessages.HV_UPDATE_APPLY_SNAP_FAILED, snapshotId, hypervTaskState.getErrorCode()));
				}
				taskHandler.updateTask(task, sessionId);
				return;
			}
			currentTime = new Date().getTime();
		} while (currentTime - startTime <= TASK_TIMEOUT);
		
		task.setStatus(TaskStatus.ERROR.name());
		logger.error(logMessages.getMessage(LOCALE, LogMessages.HV_UPDATE_APPLY_SNAP_TIMEOUT, snapshotId));
		taskHandler.updateTask(task, sessionId);
	}
	
	/**
	 * Serves three network operations selected by behave; vmId only shapes the result link, and id
	 * is the value written to the log.
	 */
	@Async
	public void updateTaskAfterNetworkBehaviour(final HypervClient vClient, final String sessionId, final Task task, 
					final String hypervId, final String vmId, final String id, final HypervTask hypervTask, final NetworkBehaviours behave) {
		long startTime = new Date().getTime();
		long currentTime;
		// Declared outside the loop so the timeout switch below can reuse it; it stays null until
		// one of the switches assigns a key.
		LogMessages message = null;
		do {
			sleep(5000);
			
			HypervTaskState hypervTaskState = wmiProvider.getTaskState(hypervTask);
			if (!wmiProvider.isTaskRunning(hypervTaskState)) {
				if (wmiProvider.isTaskSuccess(hypervTaskState)) {
					// Read only on success; for network creation it becomes the last path segment
					// of the link.
					String result = wmiProvider.getTaskResult(hypervTask);
					String resultHref = taskHandler.getControllerUrl() + "/" + hypervId; 

					String vmPath = "";
					// A null or empty vmId leaves the link at the hypervisor level, with no "/vm/"
					// segment.
					if (vmId != null && !vmId.isEmpty()) {
						vmPath = "/vm/" + HypervUtil.encodeURL(vmId);
					}
					
					// Rebuilding through the multi-argument URI constructor quotes characters that
					// are not legal in a URI, for example a space in hypervId "hv 1" becomes
					// "%20".
					try {
						URL url = new URL(resultHref);
						URI uri = new URI(url.getProtocol(), url.getAuthority(), url.getPath(), url.getQuery(), null);
						resultHref = uri.toString();
					} catch (MalformedURLException e) {
						e.printStackTrace();
					} catch (URISyntaxException e) {
						e.printStackTrace();
					}
	
					// Added after the URI step so the segment built with HypervUtil.encodeURL does
					// not also go through the URI quoting.
					resultHref += vmPath;
					message = null;
					// A behave value with no case here leaves message null, so nothing is logged,
					// yet the Task is still marked SUCCESS.
					switch (behave) {
					case HV_CREATE_NETWORK:
						message = LogMessages.HV_UPDATE_CREATE_NETWORK_SUCCESS;
						if (result != null && !result.isEmpty()) {
							// Resulting shape: base/hv1/vm/<encoded vmId>/network/<encoded
							// result>, or base/hv1/network/<encoded result> when vmId is empty.
							resultHref += "/network/" + HypervUtil.encodeURL(result);
						}
						break;
					case HV_DELETE_NETWORK:
						message = LogMessages.HV_UPDATE_DELETE_NETWORK_SUCCESS;
						break;
					case HV_MODIFY_NETWORK:
						message = LogMessages.HV_UPDATE_MODIFY_NETWORK_SUCCESS;
						break;
					}

					if (message != null) {
						logger.info(logMessages.getMessage(LOCALE, message, id));
					}
					task.setResult(resultHref); 
					task.setStatus(TaskStatus.SUCCESS.name());
				} else {
					// Status is set before the message key is chosen, so the ERROR outcome does
					// not depend on behave matching a case.
					task.setStatus(TaskStatus.ERROR.name());
					message = null;
					switch (behave) {
					case HV_CREATE_NETWORK:
						message = LogMessages.HV_UPDATE_CREATE_NETWORK_FAILED;
						break;
					case HV_DELETE_NETWORK:
						message = LogMessages.HV_UPDATE_DELETE_NETWORK_FAILED;
						break;
					case HV_MODIFY_NETWORK:
						message = LogMessages.HV_UPDATE_MODIFY_NETWORK_SUCCESS;
						break;
					}
					if (message != null) {
						logger.error(logMessages.getMessage(LOCALE, message, id, hypervTaskState.getErrorCode()));
					}
				}
				taskHandler.updateTask(task, sessionId);
				return;
			}
			currentTime = new Date().getTime();
		} while (currentTime - startTime <= TASK_TIMEOUT);
		
		// Unlike the other methods, the Task is stored before the timeout message is picked and
		// logged.
		task.setStatus(TaskStatus.ERROR.name());
		taskHandler.updateTask(task, sessionId);
		switch (behave) {
		case HV_CREATE_NETWORK:
			message = LogMessages.HV_UPDATE_CREATE_NETWORK_TIMEOUT;
			break;
		case HV_DELETE_NETWORK:
			message = LogMessages.HV_UPDATE_DELETE_NETWORK_TIMEOUT;
			break;
		case HV_MODIFY_NETWORK:
			message = LogMessages.HV_UPDATE_MODIFY_NETWORK_TIMEOUT;
			break;
		}
		if (message != null) {
			logger.error(logMessages.getMessage(LOCALE, message, id));
		}
	}
	
	/**
	 * Serves four virtual-disk operations selected by behave; messages are logged with path, and
	 * vmId only shapes the link.
	 */
	@Async
	public void updateTaskAfterDiskBehaviour(final HypervClient vClient, final String sessionId, final Task task, 
			final String hypervId, final String vmId, final String path, final HypervTask hypervTask, final VDiskBehaviours behave) {
		long startTime = new Date().getTime();
		long currentTime;
		LogMessages message = null;
		do {
			sleep(5000);
			
			HypervTaskState hypervTaskState = wmiProvider.getTaskState(hypervTask);
			if (!wmiProvider.isTaskRunning(hypervTaskState)) {
				if (wmiProvider.isTaskSuccess(hypervTaskState)) {
					// Create and attach append this value as the disk id; detach only checks that
					// it is non-empty.
					String result = wmiProvider.getTaskResult(hypervTask);
					String resultHref = taskHandler.getControllerUrl() + "/" + hypervId; 

					String vmPath = "";
					if (vmId != null && !vmId.isEmpty()) {
						vmPath = "/vm/" + HypervUtil.encodeURL(vmId);
					}
					
					try {
						// Same URI quoting as in the network method; on failure the raw href is
						// kept.
						URL url = new URL(resultHref);
						URI uri = new URI(url.getProtocol(), url.getAuthority(), url.getPath(), url.getQuery(), null);
						resultHref = uri.toString();
					} catch (MalformedURLException e) {
						e.printStackTrace();
					} catch (URISyntaxException e) {
						e.printStackTrace();
					}
	
					resultHref += vmPath;
					message = null;
					switch (behave) {
					case HV_CREATE_VDISK:
						message = LogMessages.HV_UPDATE_CREATE_VDISK_SUCCESS;
						if (result != null && !result.isEmpty()) {
							resultHref += "/disk/" + HypervUtil.encodeURL(result);
						}
						break;
					case HV_DELETE_VDISK:
						message = LogMessages.HV_UPDATE_DELETE_VDISK_SUCCESS;
						break;
					case HV_ATTACH_VDISK:
						message = LogMessages.HV_UPDATE_ATTACH_VDISK_SUCCESS;
						if (result != null && !result.isEmpty()) {
							resultHref += "/disk/" + HypervUtil.encodeURL(result);
						}
						break;
					case HV_DETECH_VDISK:
						message = LogMessages.HV_UPDATE_DETACH_VDISK_SUCCESS;
						if (result != null && !result.isEmpty()) {
							// Detach links to the VM's disk collection, for example
							// base/hv1/vm/<encoded vmId>/disk, and never to a single disk.
							resultHref += "/disk";
						}
						break;
					}
					// Unmatched behave values log nothing but still produce a SUCCESS Task
					// carrying the link built so far.
					if (message != null) {
						logger.info(logMessages.getMessage(LOCALE, message, path));
					}
					task.setResult(resultHref); 
					task.setStatus(TaskStatus.SUCCESS.name());
				} else {
					task.setStatus(TaskStatus.ERROR.name());
					message = null;
					switch (behave) {
					case HV_CREATE_VDISK:
						message = LogMessages.HV_UPDATE_CREATE_VDISK_FAILED;
						break;
					case HV_DELETE_VDISK:
						message = LogMessages.HV_UPDATE_DELETE_VDISK_FAILED;
						break;
					case HV_ATTACH_VDISK:
						message = LogMessages.HV_UPDATE_ATTACH_VDISK_FAILED;
						break;
					case HV_DETECH_VDISK:
						message = LogMessages.HV_UPDATE_DETACH_VDISK_FAILED;
						break;
					}
					// The failure message takes path and the job error code; a null message skips
					// logging while the ERROR status stays.
					if (message != null) {
						logger.error(logMessages.getMessage(LOCALE, message, path, hypervTaskState.getErrorCode()));
					}
				}
				taskHandler.updateTask(task, sessionId);
				return;
			}
			currentTime = new Date().getTime();
		} while (currentTime - startTime <= TASK_TIMEOUT);
		
		// On timeout the Task is stored as ERROR with no result before the matching timeout
		// message is chosen and logged.
		task.setStatus(TaskStatus.ERROR.name());
		taskHandler.updateTask(task, sessionId);
		switch (behave) {
		case HV_CREATE_VDISK:
			message = LogMessages.HV_UPDATE_CREATE_VDISK_TIMEOUT;
			break;
		case HV_DELETE_VDISK:
			message = LogMessages.HV_UPDATE_DELETE_VDISK_TIMEOUT;
			break;
		case HV_ATTACH_VDISK:
			message = LogMessages.HV_UPDATE_ATTACH_VDISK_TIMEOUT;
			break;
		case HV_DETECH_VDISK:
			message = LogMessages.HV_UPDATE_DETACH_VDISK_TIMEOUT;
			break;
		}
		if (message != null) {
			logger.error(logMessages.getMessage(LOCALE, message, path));
		}
	}
}
