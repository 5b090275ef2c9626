/*
 * Reads NetApp volume and snapshot records from a catalog through the injected REST client, and
 * copies each record's pk and parent pk onto the returned item. Volume list queries go through
 * getVolumesWrapper. It builds a filter list and, when asked for successful volumes only, requires
 * a recovery point and drops duplicate pks. Version queries fetch every stored version of one
 * volume, and each kept version gets cifs and nfs hrefs by following its self link.
 * getVolumesAssociated combines per-session queries, cached in a local map, with one by-id query
 * for arguments that have no session.
 */
package com.melrotra.dp.xsb.netappprovider.catalog;

import com.melrotra.dp.xsb.netappprovider.catalog.type.NetappCatalogAttribute;
import com.melrotra.dp.xsb.netappprovider.catalog.type.NetappCatalogObjectWrapper;
import com.melrotra.dp.xsb.netappprovider.catalog.type.NetappCatalogSnapshotsWrapper;
import com.melrotra.dp.xsb.netappprovider.catalog.type.NetappCatalogVolumeVersionsWrapper;
import com.melrotra.dp.xsb.netappprovider.catalog.type.NetappCatalogVolumeWrapper;
import com.melrotra.dp.xsb.netappprovider.catalog.type.NetappCatalogVolumesWrapper;
import com.melrotra.dp.xsb.netappprovider.exception.NetappInvalidInputException;
import com.melrotra.dp.xsb.netappprovider.exception.NetappSnapshotDoesNotExistException;
import com.melrotra.dp.xsb.netappprovider.exception.NetappVolumeNotFoundException;
import com.melrotra.dp.xsb.netappprovider.type.NetappAssociatedArgs;
import com.melrotra.dp.xsb.netappprovider.type.NetappSnapshot;
import com.melrotra.dp.xsb.netappprovider.type.NetappVolume;
import com.melrotra.dp.xsb.netappprovider.type.NetappVolumeCatalog;
import com.melrotra.dp.xsb.restclient.filter.FilterWithOp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.hateoas.Link;

public class NetappCatalogVolumeImpl {
	
	/**
	 * Every catalog request in this class goes through this client. It is injected by Spring, so
	 * an instance created with new has no client to call.
	 */
	@Autowired private NetappCatalogRestClient catalogRestClient;
	/**
	 * Used only by getVolumeVersions, to decide whether a volume version belongs to the given
	 * provider nodes.
	 */
	@Autowired private NetappCatalogVersionCopyImpl netappCatalogVersionCopyImpl;
	
	/**
	 * Catalog object type name sent with every volume request; the snapshot attribute below plays
	 * the same part for snapshot requests.
	 */
	private static final NetappCatalogAttribute volume_attribute = new NetappCatalogAttribute("netappvolume");
	private static final NetappCatalogAttribute snapshot_attribute = new NetappCatalogAttribute("netappsnapshot");
	
	/**
	 * Passes no vserver, version or extra filters, with successfulOnly set. The result holds only
	 * volumes that have protectionInfo.recoveryPoint, with each pk once. A missing wrapper or
	 * missing children yields an empty array, not an exception.
	 */
	public NetappVolume[] getVolumes(String sessionId, String nodeId) {
		List<NetappVolume> volumeList = new ArrayList<NetappVolume>();
		NetappCatalogVolumesWrapper volumesWrapper = getVolumesWrapper(sessionId, nodeId, null, null, true, null);
		if (volumesWrapper != null && volumesWrapper.getChildren() != null) {
			for (NetappCatalogObjectWrapper<NetappVolume> volumeWrapper : volumesWrapper.getChildren()) {
				NetappVolume volume = volumeWrapper.getProperties().getItem();
				volume.setPrimaryKey(volumeWrapper.getProperties().getPk());
				volume.setParentPrimaryKey(volumeWrapper.getProperties().getParentPk());
				volumeList.add(volume);
			}
		}
		return volumeList.toArray(new NetappVolume[0]);
	}

	/**
	 * Same query as getVolumes, narrowed to one vserver. nodeId may be null, as getVolumeIds
	 * passes it. Then no providerNodeId filter is added, and volumes from all nodes are returned.
	 */
	public NetappVolume[] getVolumesByVserverId(String sessionId, String nodeId, String vserverUuid) {
		List<NetappVolume> volumeList = new ArrayList<NetappVolume>();
		NetappCatalogVolumesWrapper volumesWrapper = getVolumesWrapper(sessionId, nodeId, vserverUuid, null, true, null);
		if (volumesWrapper != null && volumesWrapper.getChildren() != null) {
			for (NetappCatalogObjectWrapper<NetappVolume> volumeWrapper : volumesWrapper.getChildren()) {
				NetappVolume volume = volumeWrapper.getProperties().getItem();
				volume.setPrimaryKey(volumeWrapper.getProperties().getPk());
				volume.setParentPrimaryKey(volumeWrapper.getProperties().getParentPk());
				volumeList.add(volume);
			}
		}
		return volumeList.toArray(new NetappVolume[0]);
	}

	/**
	 * Fetches the volume by id, then requires its vserverUuid to match the argument, ignoring
	 * case. A volume that exists under another vserver raises the same not-found exception as a
	 * missing one. vserverUuid must be non-null because equalsIgnoreCase is called on it.
	 */
	public NetappVolume getVserverVolumeById(String sessionId, String nodeId, String vserverUuid, String volumeId) {
		NetappCatalogVolumeWrapper volumeWrapper = catalogRestClient.getObject(sessionId, volume_attribute, volumeId, NetappCatalogVolumeWrapper.class);
		if (volumeWrapper != null && volumeWrapper.getProperties() != null && 
				volumeWrapper.getProperties().getItem() != null && 
				vserverUuid.equalsIgnoreCase(volumeWrapper.getProperties().getItem().getVserverUuid())) {
			NetappVolume volume = volumeWrapper.getProperties().getItem();
			volume.setPrimaryKey(volumeWrapper.getProperties().getPk());
			volume.setParentPrimaryKey(volumeWrapper.getProperties().getParentPk());
			return volume;
		}
		throw new NetappVolumeNotFoundException();
	}
	
	/**
	 * The caller's filter list is passed on as reqFilters and is not copied. getVolumesWrapper
	 * appends the two protectionInfo filters to that same list, so the caller's list is two
	 * entries longer after the call. The result is a list rather than an array.
	 */
	public List<NetappVolume> searchVolumes(String clientSessionId, List<FilterWithOp> filters) {
		List<NetappVolume> volumeList = new ArrayList<NetappVolume>();
		NetappCatalogVolumesWrapper volumesWrapper = getVolumesWrapper(clientSessionId, null, null, null, true, filters);
		if (volumesWrapper != null && volumesWrapper.getChildren() != null) {
			for (NetappCatalogObjectWrapper<NetappVolume> volumeWrapper : volumesWrapper.getChildren()) {
				NetappVolume volume = volumeWrapper.getProperties().getItem();
				volume.setPrimaryKey(volumeWrapper.getProperties().getPk());
				volume.setParentPrimaryKey(volumeWrapper.getProperties().getParentPk());
				volumeList.add(volume);
			}
		}
		return volumeList;
	}
	
	/**
	 * Each non-null argument adds one equality filter. Example: nodeId "n1", vserverUuid null,
	 * versionId "42", successfulOnly true gives providerNodeId = n1, sessionId = 42,
	 * protectionInfo EXISTS and protectionInfo.recoveryPoint EXISTS. The version id is matched
	 * against the sessionId field.
	 */
	private NetappCatalogVolumesWrapper getVolumesWrapper(String sessionId, String nodeId, String vserverUuid, String versionId, boolean successfulOnly, List<FilterWithOp> reqFilters) {
		List<FilterWithOp> filterWithOps;
		// Supplied filters are appended to in place, so later conditions extend the caller's own
		// list.
		if (reqFilters != null) {
			filterWithOps = reqFilters;
		} else {
			filterWithOps = new ArrayList<FilterWithOp>();
		}
		
		if (nodeId != null) {
			filterWithOps.add(new FilterWithOp("providerNodeId", "=", nodeId));
		}
		if (vserverUuid != null) {
			filterWithOps.add(new FilterWithOp("vserverUuid", "=", vserverUuid));
		}
		if (versionId != null) {
			filterWithOps.add(new FilterWithOp("sessionId", "=", versionId));
		}
		if (successfulOnly) {
			filterWithOps.add(new FilterWithOp("protectionInfo", "EXISTS", null));
			filterWithOps.add(new FilterWithOp("protectionInfo.recoveryPoint", "EXISTS", null));
		}
		NetappCatalogVolumesWrapper volumesWrapper = catalogRestClient.getObjectsWithFilter(sessionId, volume_attribute, filterWithOps.toArray(new FilterWithOp[0]), NetappCatalogVolumesWrapper.class);
		
		// Deduplication runs only for successful-only queries and keeps the first child seen for
		// each pk, in order. Example: children with pks A, B, A become A, B.
		// getVserverVersionVolumes passes false, so its duplicates are kept.
		if (successfulOnly && volumesWrapper != null && volumesWrapper.getChildren() != null) {
			Set<String> pkSet = new HashSet<String>();
			List<NetappCatalogObjectWrapper<NetappVolume>> uniqueChildren = new ArrayList<NetappCatalogObjectWrapper<NetappVolume>>();
			for (NetappCatalogObjectWrapper<NetappVolume> volumeWrapper : volumesWrapper.getChildren()) {
				String pk = volumeWrapper.getProperties().getPk();
				if (!pkSet.contains(pk)) {
					uniqueChildren.add(volumeWrapper);
					pkSet.add(pk);
				}
			}
			volumesWrapper.setChildren(uniqueChildren);
		}
		return volumesWrapper;
	}
	
	/**
	 * Like getVserverVolumeById but without the vserver check. Any volume with a non-null item is
	 * returned, with its keys filled in.
	 */
	public NetappVolume getVolumeById(String sessionId, String volumeId) {
		NetappCatalogVolumeWrapper volumeWrapper = catalogRestClient.getObject(sessionId, volume_attribute, volumeId, NetappCatalogVolumeWrapper.class);
		if (volumeWrapper != null && volumeWrapper.getProperties() != null && 
				volumeWrapper.getProperties().getItem() != null) {
			NetappVolume volume = volumeWrapper.getProperties().getItem();
			volume.setPrimaryKey(volumeWrapper.getProperties().getPk());
			volume.setParentPrimaryKey(volumeWrapper.getProperties().getParentPk());
			return volume;
		}
		throw new NetappVolumeNotFoundException();
	}
	
	/**
	 * Keeps a version only if the version-copy helper places it in one of providerNodeIds and it
	 * carries a recovery point. Each kept version then costs one more remote call in
	 * getVolumeFromWrapper, to resolve its share links.
	 */
	public NetappVolumeCatalog[] getVolumeVersions(String sessionId, List<String> providerNodeIds, String volumeId) {
		List<NetappVolumeCatalog> volumeList = new ArrayList<NetappVolumeCatalog>();
		NetappCatalogVolumeVersionsWrapper volumeVersionsWrapper = getVolumeVersionsWrapper(sessionId, volumeId);
		if (volumeVersionsWrapper != null && volumeVersionsWrapper.getContents() != null) {
			for (NetappCatalogObjectWrapper<NetappVolume> volumeWrapper : volumeVersionsWrapper.getContents()) {
				NetappVolume volume = volumeWrapper.getProperties().getItem();
				// The site check is evaluated first for every version, before the cheaper
				// protectionInfo null checks.
				if (netappCatalogVersionCopyImpl.isVolumeVersionInSite(sessionId, providerNodeIds, volume) && 
						volume.getProtectionInfo() != null && volume.getProtectionInfo().getRecoveryPoint() != null) {
					volumeList.add(getVolumeFromWrapper(sessionId, volumeWrapper));
				}
			}
		}
		return volumeList.toArray(new NetappVolumeCatalog[0]);
	}
	
	private NetappCatalogVolumeVersionsWrapper getVolumeVersionsWrapper(String sessionId, String volumeId) {
		return catalogRestClient.getObjectVersion(sessionId, volume_attribute, volumeId, NetappCatalogVolumeVersionsWrapper.class);
	}

	/**
	 * Matches versionId against each version's numeric sessionId rendered as a string, ignoring
	 * case, and returns the first match. Example: sessionId 1234 matches "1234" but not "01234".
	 * No match, or no contents at all, raises NetappVolumeNotFoundException.
	 */
	public NetappVolumeCatalog getVolumeVersion(String sessionId, String volumeId, String versionId) {
		NetappCatalogVolumeVersionsWrapper volumeVersionsWrapper = getVolumeVersionsWrapper(sessionId, volumeId);
		if (volumeVersionsWrapper != null && volumeVersionsWrapper.getContents() != null) {
			for (NetappCatalogObjectWrapper<NetappVolume> volumeWrapper : volumeVersionsWrapper.getContents()) {
				// Assumes every version entry has properties and an item; only the sessionId
				// itself is null-checked.
				Long volumeVersionId = volumeWrapper.getProperties().getItem().getSessionId();
				if (volumeVersionId != null && versionId.equalsIgnoreCase(volumeVersionId.toString())) {
					return getVolumeFromWrapper(sessionId, volumeWrapper);
				}
			}
			throw new NetappVolumeNotFoundException();
		} else {
			throw new NetappVolumeNotFoundException();
		}
	}
	
	/**
	 * Copies the keys onto the item, then re-fetches the record through its self href and reads
	 * the cifs and nfs hrefs from that fetched copy. The listing entry's own cifs and nfs links
	 * are not read. An href stays null when the self link, the fetched wrapper or that named link
	 * is absent. volumeWrapper.getLinks() itself is not null-checked.
	 */
	private NetappVolumeCatalog getVolumeFromWrapper(String sessionId, NetappCatalogObjectWrapper<NetappVolume> volumeWrapper) {
		NetappVolume volume = volumeWrapper.getProperties().getItem();
		volume.setPrimaryKey(volumeWrapper.getProperties().getPk());
		volume.setParentPrimaryKey(volumeWrapper.getProperties().getParentPk());
		String cifs = null;
		String nfs = null;
		Link selfLink = volumeWrapper.getLinks().get("self");
		if (selfLink != null) {
			NetappCatalogVolumeWrapper wrapper = catalogRestClient.getRemoteWithHref(selfLink.getHref(), NetappCatalogVolumeWrapper.class, sessionId);
			if (wrapper != null && wrapper.getLinks() != null) {
				Link cifsLink = wrapper.getLinks().get("cifs");
				if (cifsLink != null) {
					cifs = cifsLink.getHref();
				}
				Link nfsLink = wrapper.getLinks().get("nfs");
				if (nfsLink != null) {
					nfs = nfsLink.getHref();
				}
			}
		}
		return new NetappVolumeCatalog(volume, cifs, nfs);
	}
	
	/**
	 * Returns every snapshot whose parentPk equals volumeId and whose flags equal 0, optionally
	 * narrowed to one provider node. The result is an empty array when nothing is found.
	 */
	public NetappSnapshot[] getSnapshots(String sessionId, String nodeId, String volumeId) {
		List<NetappSnapshot> snapshotList = new ArrayList<NetappSnapshot>();
		NetappCatalogSnapshotsWrapper snapshotsWrapper = getSnapshotsWrapper(sessionId, nodeId, volumeId, null);
		if (snapshotsWrapper != null && snapshotsWrapper.getChildren() != null) {
			for (NetappCatalogObjectWrapper<NetappSnapshot> snapshotWrapper : snapshotsWrapper.getChildren()) {
				NetappSnapshot snapshot = snapshotWrapper.getProperties().getItem();
				snapshot.setPrimaryKey(snapshotWrapper.getProperties().getPk());
				snapshot.setParentPrimaryKey(snapshotWrapper.getProperties().getParentPk());
				snapshotList.add(snapshot);
			}
		}
		return snapshotList.toArray(new NetappSnapshot[0]);
	}

	/**
	 * The flags = "0" filter is always present. volumeId is matched against parentPk and
	 * snapshotId against versionUUID; other arguments are skipped when null.
	 */
	private NetappCatalogSnapshotsWrapper getSnapshotsWrapper(String sessionId, String nodeId, String volumeId, String snapshotId) {
		List<FilterWithOp> filterWithOps = new ArrayList<FilterWithOp>();
		filterWithOps.add(new FilterWithOp("flags", "=", "0"));
		if (nodeId != null) {
			filterWithOps.add(new FilterWithOp("providerNodeId", "=", nodeId));
		}
		if (volumeId != null) {
			filterWithOps.add(new FilterWithOp("parentPk", "=", volumeId));
		}
		if (snapshotId != null) {
			filterWithOps.add(new FilterWithOp("versionUUID", "=", snapshotId));
		}
		return catalogRestClient.getObjectsWithFilter(sessionId, snapshot_attribute, filterWithOps.toArray(new FilterWithOp[0]), NetappCatalogSnapshotsWrapper.class);
	}
	
	/**
	 * Returns the first child of the filtered query, because the loop body returns on its first
	 * pass. An empty or missing result raises NetappSnapshotDoesNotExistException carrying
	 * snapshotId.
	 */
	public NetappSnapshot getSnapshotById(String sessionId, String nodeId, String volumeId, String snapshotId) {
		NetappCatalogSnapshotsWrapper snapshotsWrapper = getSnapshotsWrapper(sessionId, nodeId, volumeId, snapshotId);
		if (snapshotsWrapper != null && snapshotsWrapper.getChildren() != null) {
			for (NetappCatalogObjectWrapper<NetappSnapshot> snapshotWrapper : snapshotsWrapper.getChildren()) {
				NetappSnapshot snapshot = snapshotWrapper.getProperties().getItem();
				snapshot.setPrimaryKey(snapshotWrapper.getProperties().getPk());
				snapshot.setParentPrimaryKey(snapshotWrapper.getProperties().getParentPk());
				return snapshot;
			}
		}
		throw new NetappSnapshotDoesNotExistException(snapshotId);
	}
	
	/**
	 * Uses successfulOnly false, so volumes without a recovery point are included and duplicate
	 * pks are not removed. versionId is applied as a sessionId filter. Each volume costs one extra
	 * self-link fetch to resolve its cifs and nfs hrefs.
	 */
	public NetappVolumeCatalog[] getVserverVersionVolumes(String sessionId, String nodeId, String vserverId, String versionId) {
		List<NetappVolumeCatalog> volumeList = new ArrayList<NetappVolumeCatalog>();
		NetappCatalogVolumesWrapper volumesWrapper = getVolumesWrapper(sessionId, nodeId, vserverId, versionId, false, null);
		if (volumesWrapper != null && volumesWrapper.getChildren() != null) {
			for (NetappCatalogObjectWrapper<NetappVolume> volumeWrapper : volumesWrapper.getChildren()) {
				volumeList.add(getVolumeFromWrapper(sessionId, volumeWrapper));
			}
		}
		return volumeList.toArray(new NetappVolumeCatalog[0]);
	}
	
	/**
	 * Works in two passes. Arguments with a sessionId are matched against that session's volumes;
	 * session "0" means the latest version of the argument's object. Arguments without a sessionId
	 * are expanded to volume ids and fetched across all versions in one call. Results of the two
	 * passes are appended without removing duplicates between them.
	 */
	public List<NetappVolume> getVolumesAssociated(String clientSessionId, NetappAssociatedArgs[] args) {
		List<NetappVolume> rVolumes = new ArrayList<NetappVolume>();
		
		Map<String, List<NetappVolume>> map = new HashMap<String, List<NetappVolume>>();
		for (NetappAssociatedArgs arg : args) {
			// query by sessionId
			if (arg.getSessionId() != null) {
				List<NetappVolume> aVolumes = null;
				String sessionId = null;
				if (arg.getSessionId().equals("0")) {
					// The argument type's string form is used as the catalog attribute name, and
					// only the first returned id is used. An empty or null result skips this
					// argument.
					String[] ids = catalogRestClient.getLatestVersionIds(clientSessionId, new NetappCatalogAttribute(arg.getType().toString()), new String[] { arg.getId() });
					if (ids != null && ids.length != 0) {
						sessionId = ids[0];
					} else {
						continue;
					}
				} else {
					sessionId = arg.getSessionId();
				}
					
				// Caches each session's volume list, so several arguments naming the same session
				// share one remote query.
				if (map.containsKey(sessionId)) {
					aVolumes = map.get(sessionId);
				} else {
					aVolumes = getVolumesBySession(clientSessionId,sessionId);
					map.put(sessionId, aVolumes);
				}
					
			    Iterator<NetappVolume> iter = aVolumes.iterator();
			     while (iter.hasNext()) {
			    	 NetappVolume Volume = iter.next();
			    	 if (checkAssoc(Volume, arg.getType(), arg.getId())) {
			    		 rVolumes.add(Volume);
			    		 // Removing the match from the cached list means a later argument on the
			    		 // same session cannot add this volume again.
			    		 iter.remove();
			    	 }
			     }
			}
			
		}

		// query all versions
		Set<String> volumeIds = new HashSet<String>();
		// Second pass over the same arguments, collecting ids only from those without a sessionId
		// into one set, so repeated ids are fetched once.
		for (NetappAssociatedArgs arg : args) {
			if (arg.getSessionId() == null) {
				Set<String> aVolumeIds = getVolumeIds(clientSessionId,arg.getType(), arg.getId());
				volumeIds.addAll(aVolumeIds);
			} 
		}
		
		// Skips the remote call when no argument needed an all-versions lookup.
		if (volumeIds.size() > 0) {
			List<NetappVolume> volumesAllVersions = queryVolumesAllVersions(clientSessionId,volumeIds.toArray(new String[0]));
			rVolumes.addAll(volumesAllVersions);
		}
		
		return rVolumes;
	}
	
	/**
	 * A null sessionId selects every version with sessionId > "0" instead of one session. Both
	 * branches require a recovery point. Unlike getVolumesWrapper, duplicate pks are not removed
	 * here.
	 */
	private List<NetappVolume> getVolumesBySession(String clientSessionId,String sessionId) {
		List<NetappVolume> volumeList = new ArrayList<NetappVolume>();
		List<FilterWithOp> filterWithOps = new ArrayList<FilterWithOp>();
		if(sessionId != null ){
			filterWithOps.add(new FilterWithOp("sessionId", "=", sessionId));
		}else{
			filterWithOps.add(new FilterWithOp("sessionId", ">", "0"));
		}
		filterWithOps.add(new FilterWithOp("protectionInfo", "EXISTS", null));
		filterWithOps.add(new FilterWithOp("protectionInfo.recoveryPoint", "EXISTS", null));
		
		NetappCatalogVolumesWrapper volumesWrapper
				= catalogRestClient.getObjectsWithFilter(clientSessionId, volume_attribute, filterWithOps.toArray(new FilterWithOp[0]), NetappCatalogVolumesWrapper.class);
		if (volumesWrapper != null && volumesWrapper.getChildren() != null) {
			for (NetappCatalogObjectWrapper<NetappVolume> volumeWrapper : volumesWrapper.getChildren()) {
				NetappVolume volume = volumeWrapper.getProperties().getItem();
				volume.setPrimaryKey(volumeWrapper.getProperties().getPk());
				volume.setParentPrimaryKey(volumeWrapper.getProperties().getParentPk());
				volumeList.add(volume);
			}
		}
		return volumeList;
	}
	
	/**
	 * VOLUME compares the id with the volume's primary key and VSERVER with its vserverUuid, both
	 * ignoring case. Any other type never matches. id must be non-null because equalsIgnoreCase is
	 * called on it.
	 */
	private boolean checkAssoc(NetappVolume vm, NetappAssociatedArgs.Type assocType, String id) {
		switch (assocType) {
		case VOLUME:
			if (id.equalsIgnoreCase(vm.getPrimaryKey())) {
				return true;
			}
			break;
		case VSERVER:
			if (id.equalsIgnoreCase(vm.getVserverUuid())) {
				return true;
			}
			break;
		default:
			// not support
		}

		return false;
	}
	
	/**
	 * VOLUME adds the id unchanged. VSERVER expands to the uuids of that vserver's successful
	 * volumes on every node, since nodeId is passed as null. These values are uuids, whereas
	 * checkAssoc matches VOLUME ids against primary keys.
	 */
	private Set<String> getVolumeIds(String clientSessionId,NetappAssociatedArgs.Type assocType, String id) {
		Set<String> volumeIds = new HashSet<String>();

		switch (assocType) {
		case VOLUME:
			volumeIds.add(id);
			break;
		case VSERVER:
			NetappVolume[] volumes =  getVolumesByVserverId(clientSessionId,null, id);
			for (NetappVolume volume : volumes) {
				volumeIds.add(volume.getUuid());
			}
			break;
		default:
			// not support
		}

		return volumeIds;
	}
	
	/**
	 * One getObjectsByIds request for all ids. Each returned child becomes a volume with its keys
	 * set, and no recovery-point filter or deduplication is applied.
	 */
	private List<NetappVolume> queryVolumesAllVersions(String clientSessionId,String[] volumeIds){
		List<NetappVolume> volumeList = new ArrayList<NetappVolume>();	
		NetappCatalogVolumesWrapper volumesWrapper
				= catalogRestClient.getObjectsByIds(clientSessionId, volume_attribute, volumeIds, NetappCatalogVolumesWrapper.class);
		if (volumesWrapper != null && volumesWrapper.getChildren() != null) {
			for (NetappCatalogObjectWrapper<NetappVolume> volumeWrapper : volumesWrapper.getChildren()) {
				NetappVolume volume = volumeWrapper.getProperties().getItem();
				volume.setPrimaryKey(volumeWrapper.getProperties().getPk());
				volume.setParentPrimaryKey(volumeWrapper.getProperties().getParentPk());
				volumeList.add(volume);
			}
		}
		return volumeList;
	}

	/**
	 * Both srcSnapshotName and srcSnapshotId are required; if either is null,
	 * NetappInvalidInputException is thrown before any remote call. Matches must have flags 0 and
	 * carry protectionInfo.replicationInfo, and all of them are returned.
	 */
	public NetappSnapshot[] getSnapshotsBySrcSnapshotNameId(String sessionId, String srcSnapshotName, String srcSnapshotId) {
		List<NetappSnapshot> snapshotList = new ArrayList<NetappSnapshot>();
		NetappCatalogSnapshotsWrapper snapshotsWrapper = null;
		List<FilterWithOp> filterWithOps = new ArrayList<FilterWithOp>();
		if (srcSnapshotName != null && srcSnapshotId != null) {
			filterWithOps.add(new FilterWithOp("flags", "=", "0"));
			filterWithOps.add(new FilterWithOp("protectionInfo", "EXISTS", null));
			filterWithOps.add(new FilterWithOp("protectionInfo.replicationInfo", "EXISTS", null));
			filterWithOps.add(new FilterWithOp("name", "=", srcSnapshotName));
			filterWithOps.add(new FilterWithOp("versionUUID", "=", srcSnapshotId));
			
			snapshotsWrapper = catalogRestClient.getObjectsWithFilter(sessionId, snapshot_attribute, filterWithOps.toArray(new FilterWithOp[0]), NetappCatalogSnapshotsWrapper.class);
			if (snapshotsWrapper != null && snapshotsWrapper.getChildren() != null) {
				for (NetappCatalogObjectWrapper<NetappSnapshot> snapshotWrapper : snapshotsWrapper.getChildren()) {
					NetappSnapshot snapshot = snapshotWrapper.getProperties().getItem();
					snapshot.setPrimaryKey(snapshotWrapper.getProperties().getPk());
					snapshot.setParentPrimaryKey(snapshotWrapper.getProperties().getParentPk());
					snapshotList.add(snapshot);
				}
			}
		} else {
			throw new NetappInvalidInputException();
		}
		return snapshotList.toArray(new NetappSnapshot[0]);
	}
}
