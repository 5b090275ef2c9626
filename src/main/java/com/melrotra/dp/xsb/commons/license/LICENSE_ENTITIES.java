/*
 * Declares license entity constants, grouped as plain, MAX_ and TOTAL_ entries.
 */
package com.melrotra.dp.xsb.commons.license;

public enum LICENSE_ENTITIES {

	NETAPP_2XXX, NETAPP_3XXX, NETAPP_6XXX,

	MAX_NETAPP_NODES,
	MAX_VMWARE_ESX,
	MAX_DPX_MS,

	TOTAL_NETAPP_NODES,
	TOTAL_VMWARE_ESX
}
