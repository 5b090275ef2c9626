/*
 * Holds one VM snapshot for the API. SnapshotDetailResourceAssembler fills it by a generic copy
 * from a VsphereSnapshot, then sets vsphereId, properties and snapshotId. It computes rbacPath
 * only when the copy left it null or empty and the client is not a catalog provider. The links it
 * attaches are built from vsphereId, vmId and snapshotId.
 */
package com.melrotra.dp.xsb.api.vsphere.resource.snapshot;

import java.util.Map;

import java.util.Calendar;

import com.melrotra.dp.xsb.api.commons.base.BaseResourceSupport;

/**
 * A snapshot of a VM.
 */
public class SnapshotResource extends BaseResourceSupport {
	/**
	 * The setter stores the map reference it is given, without copying it.
	 */
	private Map<String, Object> properties;

	/**
	 * Stays null or empty for catalog-provider clients; other clients get a computed path when the
	 * copy gave none.
	 */
	private String rbacPath;
	/**
	 * Set from the snapshot's id, so it matches id after assembly; the links are built from this
	 * field.
	 */
	private String snapshotId;
	private String vsphereId;
	private Calendar createTime;
	private String datacenterId;
	private String description;
	private String hostId;
	/**
	 * A primitive, so it reads false when never set, while replaySupported is a Boolean and can
	 * stay null.
	 */
	private boolean quiesced;
	private Boolean replaySupported;
	private String state;
	private String vmId;
	/**
	 * Boxed, so it can be null when the domain object has no value.
	 */
	private Integer vmSnapshotId;
	private String vmUuid;
	private String id;
	private String name;
	private String type;

	public String getRbacPath() {
		return rbacPath;
	}

	public void setRbacPath(String rbacPath) {
		this.rbacPath = rbacPath;
	}

	public String getSnapshotId() {
		return snapshotId;
	}

	public void setSnapshotId(String snapshotId) {
		this.snapshotId = snapshotId;
	}

	public String getVsphereId() {
		return vsphereId;
	}

	public void setVsphereId(String vsphereId) {
		this.vsphereId = vsphereId;
	}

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

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public Map<String, Object> getProperties() {
		return properties;
	}

	public void setProperties(Map<String, Object> properties) {
		this.properties = properties;
	}
}
