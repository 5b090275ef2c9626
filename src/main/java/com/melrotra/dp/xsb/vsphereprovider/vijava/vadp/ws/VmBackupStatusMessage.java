package com.melrotra.dp.xsb.vsphereprovider.vijava.vadp.ws;

/**
 * A VM backup status message that the VADP proxy sends over its web socket; the status is the
 * JSON text of the proxy's status.
 */
public class VmBackupStatusMessage {

	private String status;

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}
}
