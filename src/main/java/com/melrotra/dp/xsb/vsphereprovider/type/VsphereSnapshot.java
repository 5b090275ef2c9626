/*
 * Holds one snapshot of a virtual machine: when it was made, its description and state, the VM's
 * id and UUID, a numeric snapshot id, the host and datacenter ids, its MOR value, quiesce and
 * replay flags, and a free-form property map.
 */
package com.melrotra.dp.xsb.vsphereprovider.type;

import java.util.Map;

import java.util.Calendar;

public class VsphereSnapshot extends VsphereObject {


	private Map<String, Object> properties;

	/**
	 * Calendar is mutable, and the getter returns the stored instance itself. A caller that
	 * changes the returned Calendar therefore changes this snapshot's create time.
	 */
	private Calendar createTime;
	private String datacenterId;
	private String description;
	private String hostId;
	private String morVal;
	/**
	 * This is a primitive, so it reads false when never set. replaySupported is boxed and stays
	 * null until it is set.
	 */
	private boolean quiesced;
	private Boolean replaySupported;
	private String state;
	private String vmId;
	/**
	 * This is a boxed Integer, so it is null when unset. The other ids here are strings.
	 */
	private Integer vmSnapshotId;
	private String vmUuid;

	public Calendar getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Calendar createTime) {
		this.createTime = createTime;
	}

	public String getDatacenterId() {
		return datacenterId;
	}

	public void setDatacenterId(String datacenterId) {
		this.datacenterId = datacenterId;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getHostId() {
		return hostId;
	}

	public void setHostId(String hostId) {
		this.hostId = hostId;
	}

	public String getMorVal() {
		return morVal;
	}

	public void setMorVal(String morVal) {
		this.morVal = morVal;
	}

	public boolean isQuiesced() {
		return quiesced;
	}

	public void setQuiesced(boolean quiesced) {
		this.quiesced = quiesced;
	}

	public Boolean getReplaySupported() {
		return replaySupported;
	}

	public void setReplaySupported(Boolean replaySupported) {
		this.replaySupported = replaySupported;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getVmId() {
		return vmId;
	}

	public void setVmId(String vmId) {
		this.vmId = vmId;
	}

	public Integer getVmSnapshotId() {
		return vmSnapshotId;
	}

	public void setVmSnapshotId(Integer vmSnapshotId) {
		this.vmSnapshotId = vmSnapshotId;
	}

	public String getVmUuid() {
		return vmUuid;
	}

	public void setVmUuid(String vmUuid) {
		this.vmUuid = vmUuid;
	}
	public Map<String, Object> getProperties() {
		return properties;
	}

	public void setProperties(Map<String, Object> properties) {
		this.properties = properties;
	}}
