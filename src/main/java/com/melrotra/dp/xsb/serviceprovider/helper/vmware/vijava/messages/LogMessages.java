package com.melrotra.dp.xsb.serviceprovider.helper.vmware.vijava.messages;

/**
 * Keys of the log messages of the VMware helpers; the texts come from the message bundle named after
 * this enum, and a key without a text is logged as itself.
 */
public enum LogMessages {
	ERROR_CREATE_SNAPSHOT,
	ERROR_DELETE_SNAPSHOT,
	ERROR_FIND_SNAPSHOT,
	ERROR_GETTING_DATASTORES,
	ERROR_GETTING_DATASTORE_WITHNAME,
	ERROR_GETTING_DS_DISK_PARTITIONS,
	ERROR_GETTING_DS_MOUNTED_HOSTS,
	ERROR_GETTING_DS_SCSI_LUNS,
	ERROR_GETTING_LUN_INFO,
	ERROR_GETTING_RDMLUN,
	ERROR_REVERT_SNAPSHOT,
	VP_OPTION_FOR_TIMEOUT,
	WARN_SKIPPING_SWAP_DATASTORE;
}
