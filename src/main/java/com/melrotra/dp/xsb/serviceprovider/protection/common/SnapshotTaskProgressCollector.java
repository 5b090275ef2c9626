/*
 * Records, for each snapshot task id, whether the task has finished and which snapshots it
 * reported. Callers register a task with addSnapshotTask, then report snapshots and completion
 * against the same id. isAllSnapshotTasksCompleted and getAllSnapshotInfo read across every
 * registered task. All public methods of the outer class synchronize on the instance, so the map
 * is reached only under that lock.
 */
package com.melrotra.dp.xsb.serviceprovider.protection.common;

import com.melrotra.dp.xsb.commons.LogUtil;
import com.melrotra.dp.xsb.serviceprovider.protection.common.messages.LogMessages;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Tracks the snapshot tasks of a job and the snapshots they create, so that
 * the follow-up backup task can be started once all snapshot tasks have completed.
 */
public class SnapshotTaskProgressCollector {

	private static final Logger logger = LoggerFactory.getLogger(SnapshotTaskProgressCollector.class.getSimpleName() );

	/**
	 * Keyed by task id; registering the same id again replaces its status and discards any
	 * snapshots and completion already recorded for it.
	 */
	private Map<String,SnapshotTaskStatus> snapTaskStatuses = new HashMap<String,SnapshotTaskStatus>();

	
	public synchronized void addSnapshotTask(String jobTaskParametersResourceId) {
		logger.info("addSnapshotTask for id=" + jobTaskParametersResourceId);
		snapTaskStatuses.put(jobTaskParametersResourceId, new SnapshotTaskStatus());
	}
	
	/**
	 * An id that was never registered only logs a warning; nothing is stored, so the completion
	 * check is unaffected.
	 */
	public synchronized void snapshotTaskCompleted(String jobTaskParametersResourceId) {
		logger.info("snapshotTaskCompleted for id=" + jobTaskParametersResourceId);
		SnapshotTaskStatus sts = snapTaskStatuses.get(jobTaskParametersResourceId);
		if (sts == null) {
			LogUtil.jobLog(logger, LogUtil.LogType.WARN, null, LogMessages.JOBTASKPARAMETERSRESOURCEID_FOUND.toString());
		}
		else {
			sts.setTaskCompleted(true);
		}
	}
	
	/**
	 * With no tasks registered the loop never runs and the result is true.
	 */
	public synchronized boolean isAllSnapshotTasksCompleted() {
		for(SnapshotTaskStatus snapTaskStatus: snapTaskStatuses.values()) {
			if (!snapTaskStatus.isTaskCompleted()) {
				return false;
			}
		}
		return true;
	}


	/**
	 * Snapshots reported for an unregistered id are dropped after the warning.
	 */
	public synchronized void addSnapshotInfo(String jobTaskParametersResourceId, SnapshotInfo snapshotInfo) {
		SnapshotTaskStatus sts = snapTaskStatuses.get(jobTaskParametersResourceId);
		if (sts == null) {
			LogUtil.jobLog(logger, LogUtil.LogType.WARN, null, LogMessages.JOBTASKPARAMETERSRESOURCEID_FOUND.toString());
		}
		else {
			sts.addSnapshotInfo(snapshotInfo);
		}

		
	}

	/**
	 * Builds a new list, so callers never hold the per-task lists; task order follows HashMap
	 * iteration, which is unspecified.
	 */
	public synchronized ArrayList<SnapshotInfo> getAllSnapshotInfo() {
		ArrayList<SnapshotInfo> si = new ArrayList<SnapshotInfo>();
		for(SnapshotTaskStatus snapTaskStatus: snapTaskStatuses.values()) {
			si.addAll(snapTaskStatus.getSnapshotInfo());
		}
		return si;
	}

	public static class SnapshotInfo {
		
		private String node;
		private String volume;
		private String name;

		public SnapshotInfo(String node, String volume, String name) {
			this.node = node;
			this.volume = volume;
			this.name = name;
		}

		public String getNode() {
			return node;
		}
		public String getVolume() {
			return volume;
		}
		public String getName() {
			return name;
		}
		/**
		 * For node n1, volume vol1 and name s1 this yields n1:vol1:s1.
		 */
		public String getColonSeparatedValue() {
			return node + ":" + volume + ":" + name;
		}
	}

	private static class SnapshotTaskStatus {
		private boolean taskCompleted;
		private ArrayList<SnapshotInfo> SnapshotInfo = new ArrayList<SnapshotInfo>();
		
		public boolean isTaskCompleted() {
			return taskCompleted;
		}
		public void setTaskCompleted(boolean taskCompleted) {
			this.taskCompleted = taskCompleted;
		}
		public ArrayList<SnapshotInfo> getSnapshotInfo() {
			return SnapshotInfo;
		}
		public void addSnapshotInfo(SnapshotInfo snapshotInfo) {
			this.SnapshotInfo.add(snapshotInfo);
		}
		
	}

}
