package com.melrotra.dp.xsb.api.netapp.resource;

import com.melrotra.dp.xsb.api.netapp.domain.NetappQuery;
import com.melrotra.dp.xsb.api.netapp.domain.NetappRbac;
import com.melrotra.dp.xsb.api.netapp.domain.NetappRegistar;
import com.melrotra.dp.xsb.netappprovider.exception.NetappVolumeNotFoundException;
import com.melrotra.dp.xsb.netappprovider.type.NetappVolume;
import com.melrotra.dp.xsb.netappprovider.type.NetappVolumeCatalog;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Builds volume detail resources for live, catalog and version copy volumes. All three share the
 * field mapping in toResource(netappId, volume, links).
 */
@Component
public class NodeVolumeDetailResourceAssembler {

	private static final String ONLINE = "online";

	@Autowired
    private NetappQuery netappQuery;
	@Autowired
    private NetappRegistar netappRegistar;
	@Autowired
	private NetappRbac rbac;

	/**
	 * Assembles a resource from netapp resources.
	 *
	 * @param netappId
	 * @param volume
	 * @param fromVserver whether the volume is reached through its vserver
	 */
	public NodeVolumeDetailResource toResource(String netappId, NetappVolume volume, boolean fromVserver) {
		NodeVolumeResourceLinks links = new NodeVolumeResourceLinks();
		// The link id prefers the instance uuid and falls back to the uuid, the same rule as the
		// volumeId below. The online check ignores case, and a null state counts as not online.
		links.buildLinks(netappId, volume.getVserverUuid(), volume.getInstanceUuid() != null ? volume.getInstanceUuid() : volume.getUuid(), ONLINE.equalsIgnoreCase(volume.getState()), fromVserver);
		return toResource(netappId, volume, links);
	}

	/**
	 * Assembles a resource from catalog volumes.
	 *
	 * @param netappId
	 * @param volume
	 * @param fromVserver
	 * @param requestParams
	 */
	public NodeVolumeDetailResource toCatalogResource(String netappId, NetappVolume volume, boolean fromVserver, String requestParams) {
		NodeVolumeResourceLinks links = new NodeVolumeResourceLinks();
		// Catalog links take requestParams but no online flag.
		links.buildCatalogLinks(netappId, volume.getVserverUuid(), volume.getInstanceUuid() != null ? volume.getInstanceUuid() : volume.getUuid(), fromVserver, requestParams);
		return toResource(netappId, volume, links);
	}


	/**
	 * Assembles a resource from version copy volume.
	 * @param netappId
	 * @param volumeCatalog
	 * @param requestParams
	 */
	public NodeVolumeDetailResource toVersionResource(String netappId, NetappVolumeCatalog volumeCatalog, String requestParams) {
		NodeVolumeResourceLinks links = new NodeVolumeResourceLinks();
		NetappVolume volume = volumeCatalog.getVolume();
		// Without protection info, the recovery point and snapshot name are passed to the links as
		// null.
		String recoveryPointId = volume.getProtectionInfo() != null ? volume.getProtectionInfo().getRecoveryPoint() : null;
		String snapshotName = volume.getProtectionInfo() != null ? volume.getProtectionInfo().getSnapShotName() : null;
		links.buildVersionLinks(netappId, volume.getVserverUuid(), volume.getInstanceUuid() != null ? volume.getInstanceUuid() : volume.getUuid(), volume.getSessionId(), snapshotName,
				volumeCatalog.getCifsLink(), volumeCatalog.getNfsLink(), recoveryPointId, requestParams);
		// This must run first, because the lines below extend what it set, including volumeId.
		NodeVolumeDetailResource volumeResource = toResource(netappId, volume, links);
		if (volume.getProtectionInfo()!=null && volume.getProtectionInfo().getProtectionTime()!=null)
			volumeResource.setProtectionTime(volume.getProtectionInfo().getProtectionTime().toString());
		if (volume.getSessionId()!=null)
			volumeResource.setSessionId(volume.getSessionId().toString());
		//In case of version copies we add the session id as a suffix of the volume id in order to be able distinguish between different copies of the same volume.
		volumeResource.setVolumeId("volume." + volumeResource.getVolumeId() + "." + volume.getSessionId());
		return volumeResource;
	}

	/**
	 * Assembles a resource from netapp resources.
	 *
	 * @param netappId
	 * @param volume
	 * @param links
	 */
	public NodeVolumeDetailResource toResource(String netappId, NetappVolume volume, NodeVolumeResourceLinks links) {
		NodeVolumeDetailResource volumeResource = new NodeVolumeDetailResource();
		volumeResource.setName(volume.getName());

		// basic info
		volumeResource.setVolType(volume.getVolumeType());
		volumeResource.setStorageType(volume.getIoType());
		volumeResource.setState(volume.getState());

		// space info
		volumeResource.setTotalSpace(volume.getSizeTotal());
		volumeResource.setUsedSpace(volume.getSizeUsed());
		volumeResource.setFreeSpace(volume.getSizeAvail());
		// A missing percentage becomes 0. shortValue() narrows the value to a short.
		volumeResource.setPctUsed((volume.getPctUsed() != null) ? volume.getPctUsed().shortValue() : 0);

		// reserve space
		volumeResource.setTotalReserve(((volume.getTotalReserve() != null) ? volume.getTotalReserve().longValue() : 0L));
		volumeResource.setUsedReserve((volume.getUsedReserve() != null) ? volume.getUsedReserve().longValue() : 0L);
		// Free reserve is total minus used, e.g. 100 - 30 = 70, or 0 - 0 = 0 when the volume has
		// neither.
		volumeResource.setFreeReserve((((volumeResource.getTotalReserve() != null) && (volumeResource.getUsedReserve() != null))
				? volumeResource.getTotalReserve().longValue() - volumeResource
						.getUsedReserve()
						.longValue()
						: 0L));

		// Objects
		if ((volume.getInodeAttr() != null) && (volume.getInodeAttr().getFilesTotal() != null)) {
			volumeResource.setMaxFileCount(volume.getInodeAttr().getFilesTotal());
		}

		if ((volume.getInodeAttr() != null) && (volume.getInodeAttr().getFilesUsed() != null)) {
			volumeResource.setCurrFileCount(volume.getInodeAttr().getFilesUsed());
		}

		// Deduplication
		volumeResource.setSePctTotalSaved((volume.getDedupePercentSaved() != null) ? volume.getDedupePercentSaved().longValue() : 0L);
		// The dedupe state is copied as is and may be null. The savings figures default to 0.
		volumeResource.setSeState(volume.getDedupeState());
		volumeResource.setSeTotalSaved((volume.getDedupeSizeSaved() != null) ? volume.getDedupeSizeSaved().longValue() : 0L);

		volumeResource.setNetappId(netappId);

		volumeResource.setVserverName( volume.getVserver());
		volumeResource.setVserverId(volume.getVserverUuid());
		// The same instance uuid to uuid fallback as the links, so the id field matches the link
		// ids.
		volumeResource.setVolumeId( volume.getInstanceUuid() != null ? volume.getInstanceUuid() : volume.getUuid());
		volumeResource.setProtectionInfo(volume.getProtectionInfo());
		volumeResource.setRbacPath(rbac.getRbacPath(netappId, volume));
		volumeResource.setLinks(links);
		return volumeResource;
	}

	/**
	 * This method gets volume info and sends it to #toResource.
	 * @param netappId
	 * @param volumeId
	 * @param fromVserver whether the volume is reached through its vserver
	 */
	public NodeVolumeDetailResource toResource(String netappId, String volumeId, boolean fromVserver) {

		NetappVolume netappVolume = netappQuery.getVolumeById(netappId, volumeId);
		return toResource(netappId, netappVolume, fromVserver);
	}

	/**
	 * This method gets volume info and sends it to #toResource.  And checks vserverId whether it is same with vserverId inside netappVolume object.
	 * If vserverId is not the same then VolumeNotFound exception is thrown
	 * @param netappId
	 * @param vserverId
	 * @param volumeId
	 */
	public NodeVolumeDetailResource toResourceByVserverId(String netappId, String vserverId, String volumeId) {

		NetappVolume netappVolume = netappQuery.getVolumeByVserverId(netappId, vserverId, volumeId);
		// The volume is returned only when the requested vserverId equals the volume's vserver
		// uuid. A null or different vserverId throws NetappVolumeNotFoundException.
		if (vserverId != null && vserverId.equals(netappVolume.getVserverUuid()))
			return toResource(netappId, netappVolume, true);
		throw new NetappVolumeNotFoundException();
	}
}
