package com.melrotra.dp.xsb.cloud;

import com.melrotra.dp.xsb.cloud.types.CloudSnapshot;
import com.melrotra.dp.xsb.cloud.types.CloudVolume;

import java.util.List;

/**
 * Stands in for the cloud provider library's storage gateway (an outside service), which does not ship with
 * this back end: a volume of the gateway and the snapshots of a volume.
 */
public interface StorageGateway {

	CloudVolume getVolume(String volumeId);

	List<CloudSnapshot> getSnapshotList(String volumeId);
}
