package com.melrotra.dp.xsb.cloud;

import com.melrotra.dp.xsb.cloud.types.CloudSnapshot;
import com.melrotra.dp.xsb.cloud.types.CloudVolume;
import com.melrotra.dp.xsb.cloud.types.CondenseReq;

import java.util.List;
import java.util.Map;

/**
 * Stands in for the cloud provider library's storage gateway (an outside service), which does not ship with
 * this back end: a volume of the gateway (new, or by id or tag), the snapshots of a volume, a new snapshot and the condense of old ones.
 */
public interface StorageGateway {

	CloudVolume getVolume(String volumeId);

	/** A new volume of that size in bytes and type (cached or stored), tagged with its name, with options. */
	CloudVolume createVolume(String name, long size, String type, Map<String, String> options);

	CloudVolume getVolumeByTag(String tag);

	List<CloudSnapshot> getSnapshotList(String volumeId);

	CloudSnapshot createSnapshot(String volumeId, Map<String, String> options);

	/** Removes the volume's snapshots of the request's prefix beyond its number of instances or age. */
	void Condense(CondenseReq condenseReq);
}
