/*
 * Catalog record of one file catalog policy run on a NetApp volume. It pairs the volume with its
 * host and vserver, and with the policy id, the policy name and the session id that cataloged it.
 * Every field starts null and is set one at a time through the setters.
 */
package com.melrotra.dp.xsb.serviceprovider.helper.netapp.file.type;

import com.melrotra.dp.xsb.persistence.dto.DTOProviderBase;

/**
 * The file catalog policy run on one NetApp volume: the node, vserver and volume it covers and the
 * policy and session (policy instance) that cataloged it.
 */
public class NetappFilePolicy extends DTOProviderBase {

	private String volumeId;
	private String volume;
	private String hostId;
	private String vServer;
	private String model;
	/**
	 * Boxed Long, so this id and policyInstance read null until set, not zero; unboxing an unset
	 * one throws.
	 */
	private Long policyId;
	private String policyName;
	private Long policyInstance;

	public String getVolumeId() {
		return volumeId;
	}
	public void setVolumeId(String volumeId) {
		this.volumeId = volumeId;
	}
	public String getVolume() {
		return volume;
	}
	public void setVolume(String volume) {
		this.volume = volume;
	}
	public String getHostId() {
		return hostId;
	}
	public void setHostId(String hostId) {
		this.hostId = hostId;
	}
	/**
	 * The accessors are spelled getvServer and setvServer, with a lowercase v; callers must use
	 * that exact spelling.
	 */
	public String getvServer() {
		return vServer;
	}
	public void setvServer(String vServer) {
		this.vServer = vServer;
	}
	public String getModel() {
		return model;
	}
	public void setModel(String model) {
		this.model = model;
	}
	public Long getPolicyId() {
		return policyId;
	}
	public void setPolicyId(Long policyId) {
		this.policyId = policyId;
	}
	public String getPolicyName() {
		return policyName;
	}
	public void setPolicyName(String policyName) {
		this.policyName = policyName;
	}
	public Long getPolicyInstance() {
		return policyInstance;
	}
	public void setPolicyInstance(Long policyInstance) {
		this.policyInstance = policyInstance;
	}
}
