package com.melrotra.dp.xsb.emcvnxprovider;

import com.melrotra.dp.xsb.emcvnxprovider.exception.EMCVNXConnectionException;
import com.melrotra.dp.xsb.emcvnxprovider.exception.EMCVNXLunResizeException;
import com.melrotra.dp.xsb.emcvnxprovider.type.EMCVNXClient;
import com.melrotra.dp.xsb.emcvnxprovider.type.EMCVNXClientParam;
import com.melrotra.dp.xsb.emcvnxprovider.type.EMCVNXCondenseReq;
import com.melrotra.dp.xsb.emcvnxprovider.type.EMCVNXFileInterface;
import com.melrotra.dp.xsb.emcvnxprovider.type.EMCVNXFileSystem;
import com.melrotra.dp.xsb.emcvnxprovider.type.EMCVNXHost;
import com.melrotra.dp.xsb.emcvnxprovider.type.EMCVNXHostInitiator;
import com.melrotra.dp.xsb.emcvnxprovider.type.EMCVNXLun;
import com.melrotra.dp.xsb.emcvnxprovider.type.EMCVNXLunCreateParam;
import com.melrotra.dp.xsb.emcvnxprovider.type.EMCVNXLunModifyParam;
import com.melrotra.dp.xsb.emcvnxprovider.type.EMCVNXPool;
import com.melrotra.dp.xsb.emcvnxprovider.type.EMCVNXRemoteSystem;
import com.melrotra.dp.xsb.emcvnxprovider.type.EMCVNXSnapshot;
import com.melrotra.dp.xsb.emcvnxprovider.type.EMCVNXSnapshotCreateParam;
import com.melrotra.dp.xsb.emcvnxprovider.type.EMCVNXStorageResourceReplication;
import com.melrotra.dp.xsb.emcvnxprovider.type.EMCVNXStorageResourceReplicationCreateParam;
import com.melrotra.dp.xsb.emcvnxprovider.type.EMCVNXStorageResourceReplicationModifyParam;
import com.melrotra.dp.xsb.emcvnxprovider.type.EMCVNXSystemInfo;

import java.util.List;

import org.springframework.stereotype.Component;

/**
 * Stands in for the VNX unified storage provider library, which drives those storage systems over
 * their management interface and does not ship with this back end. No such system is had here:
 * opening a session is refused with the connection exception, so no call ever holds a session;
 * the calls that take one refuse the same way.
 */
@Component
public class EMCVNXProvider {

	public EMCVNXClient createConnection(EMCVNXClientParam param) {
		throw new EMCVNXConnectionException("No VNX storage system can be reached here: " + param.getHostAddress());
	}

	private static EMCVNXConnectionException noSession() {
		return new EMCVNXConnectionException("No VNX storage session is open");
	}

	public void destroyConnection(EMCVNXClient client) {
	}

	public EMCVNXSystemInfo getSystemInfo(EMCVNXClient client) {
		throw noSession();
	}

	public EMCVNXLun[] getLuns(EMCVNXClient client) {
		throw noSession();
	}

	public EMCVNXLun getLun(EMCVNXClient client, String id) {
		throw noSession();
	}

	public EMCVNXLun createLun(EMCVNXClient client, EMCVNXLunCreateParam param) {
		throw noSession();
	}

	public void modifyLun(EMCVNXClient client, String lunId, EMCVNXLunModifyParam param) {
		throw noSession();
	}

	public void resize(EMCVNXClient client, String id, long size) throws EMCVNXLunResizeException {
		throw noSession();
	}

	public EMCVNXPool[] getPools(EMCVNXClient client) {
		throw noSession();
	}

	public EMCVNXPool getPool(EMCVNXClient client, String id) {
		throw noSession();
	}

	public List<EMCVNXHost> getHosts(EMCVNXClient client) {
		throw noSession();
	}

	public List<EMCVNXHostInitiator> getHostInitiators(EMCVNXClient client) {
		throw noSession();
	}

	public List<EMCVNXFileSystem> getFileSystems(EMCVNXClient client) {
		throw noSession();
	}

	public List<EMCVNXFileInterface> getFileInterfaces(EMCVNXClient client) {
		throw noSession();
	}

	public EMCVNXSnapshot[] getSnapshots(EMCVNXClient client, String storageResourceId) {
		throw noSession();
	}

	public EMCVNXSnapshot createSnapshot(EMCVNXClient client, String storageResourceId,
			EMCVNXSnapshotCreateParam param) {
		throw noSession();
	}

	public void condense(EMCVNXClient client, String storageResourceId, EMCVNXCondenseReq req) {
		throw noSession();
	}

	public EMCVNXRemoteSystem[] getRemoteSystems(EMCVNXClient client) {
		throw noSession();
	}

	public EMCVNXStorageResourceReplication[] getStorageResourceReplications(EMCVNXClient client) {
		throw noSession();
	}

	public EMCVNXStorageResourceReplication getStorageResourceReplication(EMCVNXClient client, String id) {
		throw noSession();
	}

	public EMCVNXStorageResourceReplication createStorageResourceReplication(EMCVNXClient client,
			EMCVNXStorageResourceReplicationCreateParam param) {
		throw noSession();
	}

	public void modifyStorageResourceReplication(EMCVNXClient client, String id,
			EMCVNXStorageResourceReplicationModifyParam param) {
		throw noSession();
	}

	public void syncStorageResourceReplication(EMCVNXClient client, String id) {
		throw noSession();
	}

	public void pauseStorageResourceReplication(EMCVNXClient client, String id) {
		throw noSession();
	}

	public void deleteStorageResourceReplication(EMCVNXClient client, String id) {
		throw noSession();
	}
}
