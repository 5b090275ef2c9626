/*
 * Holds data about one vSphere host: the vim25 hardware summary and about-info objects, plus three
 * string identifiers. Each field is read and written only through plain getters and setters with
 * no checks or defaults, so every field stays null until its setter is called.
 */
package com.melrotra.dp.xsb.serviceprovider.helper.vmware.type;

import com.melrotra.dp.xsb.persistence.dto.DTOProviderBase;
import com.vmware.vim25.AboutInfo;
import com.vmware.vim25.HostHardwareSummary;

public class VsphereHost extends DTOProviderBase{
	/**
	 * The getter returns this same object reference, so a caller that changes the summary changes
	 * what this host holds.
	 */
	private HostHardwareSummary hostHardwareSummary;

	private AboutInfo info;

	private String mor;
	
	private String fcmId;
	
	private String fcmBackupId;

	public HostHardwareSummary getHostHardwareSummary() {
		return hostHardwareSummary;
	}

	public void setHostHardwareSummary(HostHardwareSummary hostHardwareSummary) {
		this.hostHardwareSummary = hostHardwareSummary;
	}

	public AboutInfo getInfo() {
		return info;
	}

	public void setInfo(AboutInfo info) {
		this.info = info;
	}

	public String getMor() {
		return mor;
	}

	public void setMor(String mor) {
		this.mor = mor;
	}

	public String getFcmId() {
		return fcmId;
	}

	public void setFcmId(String fcmId) {
		this.fcmId = fcmId;
	}

	public String getFcmBackupId() {
		return fcmBackupId;
	}

	public void setFcmBackupId(String fcmBackupId) {
		this.fcmBackupId = fcmBackupId;
	}

	



}
