/*
 * Four constants naming vdisk actions: create, delete, attach and HV_DETECH_VDISK.
 */
package com.melrotra.dp.xsb.api.hyperv.messages;

public enum VDiskBehaviours {
	HV_CREATE_VDISK,
	HV_DELETE_VDISK,
	HV_ATTACH_VDISK,
	HV_DETECH_VDISK;
}
