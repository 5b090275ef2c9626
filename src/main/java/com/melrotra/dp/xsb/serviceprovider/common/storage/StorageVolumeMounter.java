package com.melrotra.dp.xsb.serviceprovider.common.storage;

import com.melrotra.dp.xsb.serviceprovider.common.storage.exception.StorageConnectionException;
import com.melrotra.dp.xsb.serviceprovider.common.storage.exception.StorageVolumeMountException;

/**
 * Mounts a volume for the clients of a storage server as a CIFS share with the options set on it.
 */
public interface StorageVolumeMounter {

	/** Whether clients may keep the share's files offline. */
	enum CifsOfflineAvailability {
		NONE, MANUAL, DOCUMENTS, PROGRAMS
	}

	void setCifsShareName(String shareName);

	void setCifsDescription(String description);

	void setCifsAccessBasedEnumeraion(boolean isEnabled);

	void setCifsBranchCacheEnabled(boolean isEnabled);

	void setCifsContinousAvailbility(boolean isEnabled);

	void setCifsProtocolEncryption(boolean isEnabled);

	void setCifsOfflineAvailability(CifsOfflineAvailability availability);

	void mount() throws StorageConnectionException, StorageVolumeMountException;

	/** The path clients reach the share the mount made by (\\server\share), or null when it made none. */
	String getMountedCifsShare();
}
