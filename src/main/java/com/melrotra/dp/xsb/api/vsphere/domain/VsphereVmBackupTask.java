/*
 * Runs vSphere VM backups on background threads and lets callers poll or cancel each one by the
 * timestamp string passed when it started. VmBackup creates an updater, stores it in backMap under
 * that timestamp and submits a worker to a cached thread pool. The worker gives the updater to the
 * provider's backupVm, so the updater holds the latest status as a JSON string. getBackupResult
 * reads that string, and cancelVmBackupTask sets the updater's cancel flag. initialize, run as the
 * @PostConstruct hook, must come first because it creates both the pool and the map.
 */
package com.melrotra.dp.xsb.api.vsphere.domain;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.melrotra.dp.xsb.vsphereprovider.VsphereProvider;
import com.melrotra.dp.xsb.vsphereprovider.backup.VsphereBackupVmResult;
import com.melrotra.dp.xsb.vsphereprovider.backup.VsphereBackupVmUpdater;
import com.melrotra.dp.xsb.vsphereprovider.type.VsphereClient;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.annotation.PostConstruct;

import net.sf.json.JSONObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

public class VsphereVmBackupTask {
	
private static final Logger logger = LoggerFactory.getLogger(VsphereVmBackupTask.class);

	@Autowired
	private VsphereProvider vsphereProvider;
	
	private ExecutorService threadPool;
	
	/**
	 * Acts as the provider's progress callback. Status starts as "{}", and each write replaces it
	 * with the JSON form of the given object. Reads and writes of status share the instance lock.
	 */
	public class myVsphereBackupVmUpdater implements VsphereBackupVmUpdater {
		private ObjectMapper mapper;
		private String status = "{}";
		private boolean cancelled = false;
		
		public myVsphereBackupVmUpdater() {
			mapper = new ObjectMapper();
		}
		
		public String getStatus() {
			synchronized(this) {
				return status;
			}
		}
		
		public boolean isCancelled() {
			return cancelled;
		}
		
		public void updateStatus(VsphereBackupVmResult backupResult) {
			writeJson(backupResult);
		}

		public void updateAccess(List<String> ipAddresses) {
		}

		public void writeJson(Object object) {
			synchronized (this) {
				try {
					status = mapper.writeValueAsString(object);
				} catch (JsonProcessingException e) {
					// the previous status is kept
				}
			}
		}
		
		public void cancel() {
			cancelled = true;
			return;
		}
	
	}
	
	/**
	 * Keyed by the caller's timestamp. Starting another backup with the same timestamp replaces
	 * the earlier updater, so later polls see only the newer task.
	 */
	private Map <String, myVsphereBackupVmUpdater> backMap;
	
	@PostConstruct
	public void initialize() {
		// A cached pool starts a new thread whenever none is idle, so concurrent backups run in
		// parallel without a fixed cap.
		threadPool = Executors.newCachedThreadPool();
		backMap = new ConcurrentHashMap<String, myVsphereBackupVmUpdater>();
	}

	public void VmBackup(String timestamp, VsphereClient vClient, VsphereClient destVClient, VsphereVmBackupParams backupParams, String vmId) {
		
		final myVsphereBackupVmUpdater updater = new myVsphereBackupVmUpdater();
		
		Runnable worker = new Runnable() {
			public void run() {
				try {
					// The provider gets the same updater that backMap holds, so any progress it
					// reports is visible to getBackupResult during the call. The returned result
					// then becomes the final status.
					VsphereBackupVmResult result = vsphereProvider.backupVm(timestamp, vClient, vmId, backupParams.getPreviousBackup(), 
								destVClient, backupParams.getDestinationVMFolderMoId(), backupParams.getDestinationResourcePoolMoId(), 
								backupParams.getDestinationVMName(), null, null, backupParams.getDatastores(), backupParams.getOptions(), 
								backupParams.getConcurrent(), 1, null, updater);
					updater.updateStatus(result);
				} catch (Exception e) {
					logger.error("Failed to back up virtual machine.", e);

					Writer result = new StringWriter();
					PrintWriter printWriter = new PrintWriter(result);
					e.printStackTrace(printWriter);

					// Build a JSON object we send to updater:
					JSONObject jstatus = new JSONObject();
					jstatus.put("exception", e.getClass().getName());
					String localizedMessage = e.getLocalizedMessage();
					// Only one of the two keys is set here: localizedMessage when it is present,
					// otherwise message.
					if (localizedMessage == null) {
						jstatus.put("message", e.getMessage());
					} else {
						jstatus.put("localizedMessage", localizedMessage);
					}
					jstatus.put("stackTrace", result.toString());

					// With a cause, message and localizedMessage are overwritten with the cause's
					// values. The cause's class and stack trace go into a nested "cause" object,
					// so a wrapped IOException gives exception set to the outer class and
					// cause.exception set to IOException.
					if (e.getCause() != null) {
						Throwable cause = e.getCause();
						JSONObject child = new JSONObject();
						child.put("exception", cause.getClass().getName());
						jstatus.put("message", cause.getMessage());
						jstatus.put("localizedMessage", cause.getLocalizedMessage());
						Writer childResult = new StringWriter();
						PrintWriter childPrintWriter = new PrintWriter(childResult);
						cause.printStackTrace(childPrintWriter);
						child.put("stackTrace", childResult.toString());
						jstatus.put("cause", child);
					}
					
					updater.writeJson(jstatus);
				}
			}
		};
		// The updater is registered before the worker is submitted, so a poll right after VmBackup
		// finds "{}" rather than the missing-task error.
		backMap.put(timestamp, updater);
		threadPool.execute(worker);
	}
	
	public String getBackupResult(String timestamp)
	{
		myVsphereBackupVmUpdater updater = backMap.get(timestamp);
		if (updater == null) {
			// An unknown timestamp returns this fixed JSON error instead of null.
			return (new String("{\"error\":\"Backup task does not exist.\"}"));
		}
		return updater.getStatus();
	}
	
	public void cancelVmBackupTask(String timestamp) {
		myVsphereBackupVmUpdater updater = backMap.get(timestamp);
		// Unknown timestamps are ignored. Cancelling only sets the flag and does not interrupt the
		// worker thread.
		if (updater != null) {
			updater.cancel();
		}
	}

}
