package com.melrotra.dp.xsb.remoteexecutor.type;

/**
 * Stands in for the remote execution library's executor types (see RemoteExecutorFactory).
 */
public enum RemoteExecutorType {
	VMWARE_WINRM_WIN_X64, WINRM_WIN_X64, SSH_LINUX64
}
