package com.melrotra.dp.xsb.vsphereprovider.vijava;

import com.melrotra.dp.xsb.vsphereprovider.backup.VsphereBackupDisk;

import java.util.List;

/**
 * One status message of the VADP proxy about a VMDK backup or restore, read from its JSON: state,
 * progress, bytes moved, the disks, and the error when it failed.
 */
public class VMDKBackupResult {

	private String status;
	private String proxyStatus;
	private int percentage;
	private long processedBytes;
	private long changedBytes;
	private List<VsphereBackupDisk> disks;
	private Error error;

	/** An error of the proxy: its code (e.g. "evddk-13") and description. */
	public static class Error {
		private String code;
		private String desc;

		public String getCode() {
			return code;
		}

		public void setCode(String code) {
			this.code = code;
		}

		public String getDesc() {
			return desc;
		}

		public void setDesc(String desc) {
			this.desc = desc;
		}
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getProxyStatus() {
		return proxyStatus;
	}

	public void setProxyStatus(String proxyStatus) {
		this.proxyStatus = proxyStatus;
	}

	public int getPercentage() {
		return percentage;
	}

	public void setPercentage(int percentage) {
		this.percentage = percentage;
	}

	public long getProcessedBytes() {
		return processedBytes;
	}

	public void setProcessedBytes(long processedBytes) {
		this.processedBytes = processedBytes;
	}

	public long getChangedBytes() {
		return changedBytes;
	}

	public void setChangedBytes(long changedBytes) {
		this.changedBytes = changedBytes;
	}

	public List<VsphereBackupDisk> getDisks() {
		return disks;
	}

	public void setDisks(List<VsphereBackupDisk> disks) {
		this.disks = disks;
	}

	public Error getError() {
		return error;
	}

	public void setError(Error error) {
		this.error = error;
	}
}
