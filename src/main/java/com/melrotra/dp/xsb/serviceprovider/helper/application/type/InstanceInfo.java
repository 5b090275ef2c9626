/*
 * Catalog record of one application instance: its application type, plus the app server VMs and
 * database folders found for it, each held as a list.
 */
package com.melrotra.dp.xsb.serviceprovider.helper.application.type;

import java.util.List;

import com.melrotra.dp.xsb.persistence.dto.DTOProviderBase;

/**
 * An application instance as the catalog records it.
 */
public class InstanceInfo extends DTOProviderBase {

	private String applicationType;
	/**
	 * Both lists stay null until set; each setter stores the caller's own list, not a copy, so
	 * later changes to that list show here too.
	 */
	private List<AppServerVmInfo> appServerVmInfos;
	private List<DatabaseFolderInfo> folders;

	public String getApplicationType() {
		return applicationType;
	}

	public void setApplicationType(String applicationType) {
		this.applicationType = applicationType;
	}
	public List<AppServerVmInfo> getAppServerVmInfos() {
		return appServerVmInfos;
	}

	public void setAppServerVmInfos(List<AppServerVmInfo> appServerVmInfos) {
		this.appServerVmInfos = appServerVmInfos;
	}
	public List<DatabaseFolderInfo> getFolders() {
		return folders;
	}

	public void setFolders(List<DatabaseFolderInfo> folders) {
		this.folders = folders;
	}
}
