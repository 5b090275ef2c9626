package com.melrotra.dp.xsb.netappprovider.type;

/**
 * Deduplication (sis) start object.
 */
public class NetappSisStart 
{	
	/**
	 * Every option is a wrapper type that starts as null. Null means the option was not given,
	 * which is different from false, so readers must not unbox it without a null check.
	 */
	private Boolean buildMetadata;

	private Boolean deleteCheckpoint;
	
	/**
	 * Nothing here requires this name; it stays null until setVolumeName is called.
	 */
	private String volumeName;
	
	/**
	 * Plain string stored as given, with no lookup or validation here.
	 */
	private String qosPolicy;
	
	/**
	 * No check ties the flags together. Any combination can be set, including restartCheckpoint
	 * and deleteCheckpoint both true, or scan and scanAll both true.
	 */
	private Boolean queueOperation;
	
	private Boolean restartCheckpoint;
	
	private Boolean scan;
	
	/**
	 * Same tri-state rule: null scanAll is not the same as false.
	 */
	private Boolean scanAll;
	
	/**
	 * Gets boolean specifying if metadata files need to be built or upgraded
	 * @return boolean value
	 */
	public Boolean getBuildMetadata() {
		return buildMetadata;
	}
	
	/**
	 * Sets boolean specifying if metadata files need to be built or upgraded
	 * @param buildMetadata boolean value
	 */
	public void setBuildMetadata(Boolean buildMetadata) {
		this.buildMetadata = buildMetadata;
	}
	
	/**
	 * Gets the deleteCheckpoint value specifying whether to delete checkpoint log file
	 * @return deleteCheckpoint boolean value
	 */
	public Boolean getDeleteCheckpoint() {
		return deleteCheckpoint;
	}
	
	/**
	 * Sets the deleteCheckpoint value specifying whether to delete checkpoint log file
	 * @param deleteCheckpoint boolean value
	 */
	public void setDeleteCheckpoint(Boolean deleteCheckpoint) {
		this.deleteCheckpoint = deleteCheckpoint;
	}
	
	/**
	 * Gets the volume name on which to start deduplication
	 * @return volume name
	 */
	public String getVolumeName() {
		return volumeName;
	}
	/**
	 * Sets the volume name on which to start deduplication
	 * @param volumeName volume name
	 */
	public void setVolumeName(String volumeName) {
		this.volumeName = volumeName;
	}
	
	/**
	 * Gets the name of the QoS policy or cluster 
	 * @return QoS policy name
	 */
	public String getQosPolicy() {
		return qosPolicy;
	}
	
	/**
	 * Sets the name of the QoS policy or cluster
	 * @param qosPolicy QoS policy name
	 */
	public void setQosPolicy(String qosPolicy) {
		this.qosPolicy = qosPolicy;
	}
	
	/**
	 * Gets the queueOperation value to specify whether the operation needs to be queued
	 * @return queueOperation boolean value
	 */
	public Boolean getQueueOperation() {
		return queueOperation;
	} 
	
	/**
	 * Sets the queueOperation value to specify whether the operation needs to be queued
	 * @param queueOperation boolean value
	 */
	public void setQueueOperation(Boolean queueOperation) {
		this.queueOperation = queueOperation;
	}
	
	
	/**
	 * Gets the restartCheckpoint value to specify whether to restart checkpoint
	 * @return restartCheckpoint boolean value
	 */
	public Boolean getRestartCheckpoint() {
		return restartCheckpoint;
	}
	
	/**
	 * Sets the restartCheckpoint value to specify whether to restart checkpoint
	 * @param restartCheckpoint boolean value
	 */
	public void setRestartCheckpoint(Boolean restartCheckpoint) {
		this.restartCheckpoint = restartCheckpoint;
	}
	
	/**
	 * Gets the scan value to specify whether to scan data
	 * @return scan boolean value (true or false)
	 */
	public Boolean getScan() {
		return scan;
	}
	
	/**
	 * Sets the scan value to specify whether to scan data
	 * @param scan boolean value (true or false)
	 */
	public void setScan(Boolean scan) {
		this.scan = scan;
	}
	
	/**
	 * Gets the scanAll value to prescan the data
	 * @return scanAll boolean value (true or false)
	 */
	public Boolean getScanAll() {
		return scanAll;
	}
	
	/**
	 * Sets the scanAll value to prescan the data
	 * @param scanAll boolean value (true or false)
	 */
	public void setScanAll(Boolean scanAll) {
		this.scanAll = scanAll;
	}
	

}
