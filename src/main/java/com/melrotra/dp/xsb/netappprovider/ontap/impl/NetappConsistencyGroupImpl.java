/*
 * Manages consistency groups of volumes: group records are kept through a DAO when one is
 * supplied, and group snapshots are created, listed, restored and deleted through API calls on the
 * session. When the DAO is null, most methods build a group from only the given id and the name
 * "default_cg", and create returns an unsaved record keyed by the current time. Snapshot names
 * come from getinternalSnapshotName as prefix, group name, "." and id, optionally followed by "_"
 * and a user name, and listing groups the snapshots that match that stem. Creating a snapshot is a
 * cg-start call followed by a cg-commit call that carries the cg-id returned by the first.
 */
package com.melrotra.dp.xsb.netappprovider.ontap.impl;

import com.melrotra.dp.xsb.netappprovider.exception.NetappConsistencyGroupExistException;
import com.melrotra.dp.xsb.netappprovider.type.NetappConsistencyGroup;
import com.melrotra.dp.xsb.netappprovider.type.NetappConsistencyGroupSnapshot;
import com.melrotra.dp.xsb.netappprovider.type.NetappProvCtx;
import com.melrotra.dp.xsb.netappprovider.type.NetappSnapshot;
import com.melrotra.dp.xsb.persistence.dao.NetappConsistencyGroupDAO;
import com.melrotra.dp.xsb.persistence.dto.NetappConsistencyGroupDTO;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

public class NetappConsistencyGroupImpl {
	private static final Logger logger = LoggerFactory.getLogger(NetappConsistencyGroupImpl.class);
	/**
	 * Taken from the context in both constructors and used for the vserver and for every storage
	 * API call.
	 */
	private NetappSessionImpl session = null;
	private NetappProvCtx ctx = null;
	/**
	 * Leading part of every internal snapshot name; listing relies on names starting with it.
	 */
	private static final String cg_snapshot_prefix = "ecx_snapshot_cg_";
	/**
	 * With the one-argument constructor this stays null unless the container injects it, and every
	 * null check below then takes its DAO-free path.
	 */
	@Autowired
	private NetappConsistencyGroupDAO netappConsistencyGroupDAO;
	
	public NetappConsistencyGroupImpl(NetappProvCtx ctx) {
		this.ctx = ctx;
		this.session = (NetappSessionImpl)ctx.getSession();
	}

	public NetappConsistencyGroupImpl(final NetappProvCtx ctx, final NetappConsistencyGroupDAO netappConsistencyGroupDAO) {
		this.ctx = ctx;
		this.session = (NetappSessionImpl)ctx.getSession();
		this.netappConsistencyGroupDAO = netappConsistencyGroupDAO;
	}
	
	 /**
	  * Copies the visible fields; the provider id stays on the DTO and is not copied.
	  */
	 private NetappConsistencyGroup convertFromDTO(NetappConsistencyGroupDTO dto) {
		NetappConsistencyGroup cg = new NetappConsistencyGroup();
		cg.setName(dto.getName());
		cg.setVolumes(dto.getVolumes());
		cg.setSnapshotLabel(dto.getSnapshotLabel());
		cg.setVserver(dto.getVserver());
		cg.setPrimaryKey(dto.getPrimaryKey());
		cg.setId(dto.getId());
		
		return cg;
	} 
	
	/**
	 * Scans every stored group and throws NetappConsistencyGroupExistException when one has the
	 * same provider id and name, ignoring case, so "CG1" and "cg1" under one provider collide.
	 */
	private void checkForDuplicateNodes(final String providerId, final String cgName) {
		if (netappConsistencyGroupDAO == null) {
			logger.info("KJMDBG: [Netapp.Provider] ConsistencyGroupDAO not provided; Skipping duplicate node check...");
			return;
		}
		
		List<NetappConsistencyGroupDTO> cgDTOs = netappConsistencyGroupDAO.listAll();
		for (NetappConsistencyGroupDTO cgDTO : cgDTOs) {
			if ((cgDTO.getProviderId().equalsIgnoreCase(providerId)) && (cgDTO.getName().equalsIgnoreCase(cgName))) {
				NetappConsistencyGroupExistException ex = new NetappConsistencyGroupExistException();
				String[] params = { cgName };
				ex.setParams(params);
				throw ex;
			}
		}
	}

	public NetappConsistencyGroup createConsistencyGroup(final String providerId, String cgName, List<String> volumeNames, Map<String, String> properties) {
		// Runs before anything is built, so a duplicate name writes no record.
		checkForDuplicateNodes(providerId, cgName);
		if (volumeNames == null) {
			// A null volume list becomes an empty one, so the stored group always carries a list.
			volumeNames = new ArrayList<>();
		}
		NetappConsistencyGroupDTO dto = new NetappConsistencyGroupDTO();
		dto.setName(cgName);
		dto.setVolumes(volumeNames);
		dto.setVserver(this.session.getVserver());
		dto.setProviderId(providerId);
		if (properties != null) {
			// A missing key leaves the label null.
			dto.setSnapshotLabel(properties.get(NetappConsistencyGroup.PROP_SNAPSHOT_LABEL));
		}
		
		if (netappConsistencyGroupDAO == null) {
			// Without a DAO the id is the current time in milliseconds and nothing is saved, so a
			// later lookup by this id yields "default_cg" instead of this group.
			dto.setId(System.currentTimeMillis());
			return convertFromDTO(dto);
		}
	
		Long id = netappConsistencyGroupDAO.create(dto);
		// Re-reads the record so the result reflects what was stored, including the generated id.
		return convertFromDTO (netappConsistencyGroupDAO.read(id));
	}

	public NetappConsistencyGroup getConsistencyGroup(String cgId) {
		if (netappConsistencyGroupDAO == null) {
			logger.info("KJMDBG: [Netapp.Provider] ConsistencyGroupDAO not provided; Manufacturing default CG...");
			NetappConsistencyGroupDTO dto = new NetappConsistencyGroupDTO();
			// A non-numeric id makes Long.parseLong throw NumberFormatException.
			dto.setId(Long.parseLong(cgId));
			dto.setName("default_cg");
			return convertFromDTO(dto);
		}
		return convertFromDTO(netappConsistencyGroupDAO.read(Long.parseLong(cgId)));
	} 
	/*
	 * Groups the snapshots named exactly the prefix, or the prefix followed by "_", by snapshot name.
	 */
	private Map<String, List<NetappSnapshot>> getSnapshots(final String prefix) {
		logger.info("KJMDBG: [Netapp.Provider] Enumerating CG snapshots with prefix({})...", prefix);
		
		// The new context holds only the session, with no snapshot name set, unlike the
		// single-snapshot lookup; filtering is done below.
		NetappProvCtx ctxSnapshot = new NetappProvCtx(this.session);
		NetappSnapshots snapshotImpl = new NetappSnapshots(ctxSnapshot, null);
		NetappSnapshot[] snapshots = snapshotImpl.getSnapshots();
		Map<String, List<NetappSnapshot>> cgSnapshotMap = new HashMap<>();
		for(NetappSnapshot snapshot : snapshots) {
			String key = snapshot.getName();
			// For the stem "ecx_snapshot_cg_db.7", "ecx_snapshot_cg_db.7_daily" matches but
			// "ecx_snapshot_cg_db.70" does not, because of the "_" test; same-named snapshots on
			// different volumes share one key.
			if (key.equals(prefix) || key.startsWith(prefix + "_")) {
				List<NetappSnapshot> cgSnapshots = cgSnapshotMap.get(key);
				if(cgSnapshots == null) {
					cgSnapshots = new ArrayList<>();
					cgSnapshotMap.put(key, cgSnapshots);
				}
				cgSnapshots.add(snapshot);
			}
		}
		return cgSnapshotMap;
	}
	public List<NetappConsistencyGroup> getConsistencyGroups() {
		List<NetappConsistencyGroup> cgs = new ArrayList<>();
		// Without a DAO there are no stored groups, so the list is empty.
		if (netappConsistencyGroupDAO == null) {
			logger.info("KJMDBG: [Netapp.Provider] ConsistencyGroupDAO not provided; Returning empty CG list...");
			return cgs;
		}
		List<NetappConsistencyGroupDTO> cgDTOs = netappConsistencyGroupDAO.listAll();
		for (NetappConsistencyGroupDTO cgDTO : cgDTOs) {
			cgs.add(convertFromDTO(cgDTO));
		}
		return cgs;
	}

	/**
	 * Fetches the snapshots for one name through a context that carries that name, and wraps all
	 * of them under that name as both name and snapshot name.
	 */
	public NetappConsistencyGroupSnapshot getConsistencyGroupSnapshot(String cgId, final String snapshotName) {
		NetappConsistencyGroupDTO dto = null;
		if (netappConsistencyGroupDAO == null) {
			logger.info("KJMDBG: [Netapp.Provider] ConsistencyGroupDAO not provided; manufacturing default CG...");
			dto = new NetappConsistencyGroupDTO();
			dto.setId(Long.parseLong(cgId));
			dto.setName("default_cg");
		} else {
			dto = netappConsistencyGroupDAO.read(Long.parseLong(cgId));
		}
		NetappConsistencyGroupSnapshot cgSnapshot = new NetappConsistencyGroupSnapshot();
		// Separate context carrying only the requested snapshot name
		NetappProvCtx ctxSnapshot = new NetappProvCtx(this.session);
		ctxSnapshot.setSnapShotName(snapshotName);
		logger.info("KJMDBG: Getting CG snapshots for name: {}", snapshotName);
		NetappSnapshots snapshotImpl = new NetappSnapshots(ctxSnapshot, null);
		NetappSnapshot[] snapshots = snapshotImpl.getSnapshots();
		cgSnapshot.setSnapshot(Arrays.asList(snapshots));
		cgSnapshot.setName(snapshotName);
		cgSnapshot.setSnapshotName(snapshotName);
		cgSnapshot.setConsistencyGroupId(cgId);
		return cgSnapshot;
	}

	/**
	 * Returns one entry per distinct snapshot name under this group's stem, each holding that
	 * snapshot's per-volume copies; HashMap iteration leaves the order unspecified.
	 */
	public List<NetappConsistencyGroupSnapshot> getConsistencyGroupSnapshot(String cgId) {
		NetappConsistencyGroupDTO dto = null;
		if (netappConsistencyGroupDAO == null) {
			logger.info("KJMDBG: [Netapp.Provider] ConsistencyGroupDAO not provided; Manufacturing default CG...");
			dto = new NetappConsistencyGroupDTO();
			dto.setId(Long.parseLong(cgId));
			dto.setName("default_cg");
		} else {
			dto = netappConsistencyGroupDAO.read(Long.parseLong(cgId));
		}
		// A null user name selects the bare stem, so every snapshot of the group is matched.
		Map<String, List<NetappSnapshot>> cgSnapshotMap = this.getSnapshots(getinternalSnapshotName(dto.getName(), cgId, null));
		List<NetappConsistencyGroupSnapshot> cgSnaspshots = new ArrayList<>();
		for(Map.Entry<String, List<NetappSnapshot>> entry : cgSnapshotMap.entrySet()) {
			NetappConsistencyGroupSnapshot cgSnapshot = new NetappConsistencyGroupSnapshot();
			cgSnapshot.setConsistencyGroupId(cgId);
			cgSnapshot.setSnapshot(entry.getValue());
			cgSnapshot.setSnapshotName(entry.getKey());
			cgSnaspshots.add(cgSnapshot);
		}
		return cgSnaspshots;
	}
	/**
	 * For group "db" with id "7" and name "daily" the storage name is
	 * "ecx_snapshot_cg_db.7_daily"; this form passes no options, so no snapmirror label is sent.
	 */
	public NetappConsistencyGroupSnapshot createConsistencyGroupSnapshot(String cgId, String snapshotName) {
		NetappConsistencyGroup cg = getConsistencyGroup(cgId);
		return createCgSnapshot(cg, getinternalSnapshotName(cg.getName(), cgId, snapshotName), null);
	}

	/**
	 * A PROP_SNAPSHOT_LABEL entry in xOpts becomes the snapmirror label.
	 */
	public NetappConsistencyGroupSnapshot createConsistencyGroupSnapshot(String cgId, String snapshotName, Map<String, String> xOpts) {
		NetappConsistencyGroup cg = getConsistencyGroup(cgId);
		return createCgSnapshot(cg, getinternalSnapshotName(cg.getName(), cgId, snapshotName), xOpts);
	}
	
   /*
    * Builds "<prefix><cgName>.<cgId>", followed by "_<snapshotName>" when a snapshot name is given.
    */
	private String getinternalSnapshotName(final String cgName, final String cgId, final String snapshotName) {
		String prefix = cg_snapshot_prefix + cgName + "."+cgId;
		// A null or empty name yields the bare stem, which is also what listing searches for.
		return (snapshotName == null || snapshotName.isEmpty())?prefix:prefix+"_"+snapshotName;
	}
	
	private String getinternalSnapshotName(final String cgName, final Long cgId, final String snapshotName) {
		// Gives the same name as the String form, because the id goes through toString.
		return getinternalSnapshotName(cgName, cgId.toString(), snapshotName);
	}

	/**
	 * The cg-start request holds the snapshot name, a volumes element with one volume-name child
	 * per group volume, a relaxed timeout and, when given, the snapmirror label.
	 */
	private NetappConsistencyGroupSnapshot createCgSnapshot(
			final NetappConsistencyGroup cg, final String snapshotName, final Map<String, String> xOpts) {
		String snapshotLabel = null;
		if (xOpts != null) {
			snapshotLabel = xOpts.get(NetappConsistencyGroup.PROP_SNAPSHOT_LABEL);
		}
		Map<String, Object> mapObject = new HashMap<>();
		mapObject.put("snapshot", snapshotName);
		NetappElementBuilder volume_name_attr = new NetappElementBuilder("volumes");
		for (String volume : cg.getVolumes()) {
			logger.info("KJMDBG: CreateCGSnapshot: added volume({})", volume);
			volume_name_attr.addChildElement("volume-name", volume);
		}
		mapObject.put("volumes", volume_name_attr);
		mapObject.put("timeout", "relaxed");
		if (snapshotLabel != null) {
			logger.info("KJMDBG: CreateCGSnapshot: added snapmirror label({})", snapshotLabel);
			mapObject.put("snapmirror-label", snapshotLabel);
		}
		
		// cg-start returns the cg-id that cg-commit needs, so the two calls must run in this
		// order.
		NetappXMLResultSet resultSet = this.session.queryForXMLResultwithThrowAndLogAsWarn("cg-start", mapObject);
		String cgId = null;
		if (resultSet != null) {
			cgId = resultSet.getValueAsString("cg-id");
		}
		// Cleared so the commit request carries only the cg-id.
		mapObject.clear();
		mapObject.put("cg-id", cgId);
		resultSet = this.session.queryForXMLResultwithThrowAndLogAsWarn("cg-commit", mapObject);
		// Looks the snapshot up again by its full storage name so the result lists the per-volume
		// copies just made.
		return getConsistencyGroupSnapshot(cg.getId().toString(), snapshotName);
	}

	/**
	 * Rebuilds the group from the id held in the snapshot so that its volume list can name the
	 * volumes to delete from.
	 */
	public void deleteConsistencyGroupSnapshot(NetappConsistencyGroupSnapshot cgSnapshot) {
		NetappConsistencyGroupDTO dto = null;
		NetappConsistencyGroup cg = null;
		if (netappConsistencyGroupDAO == null) {
			logger.info("KJMDBG: [Netapp.Provider] ConsistencyGroupDAO not provided; Manufacturing default CG...");
			dto = new NetappConsistencyGroupDTO();
			dto.setId(Long.parseLong(cgSnapshot.getConsistencyGroupId()));
			dto.setName("default_cg");
			cg = convertFromDTO(dto);
		} else {
			cg = convertFromDTO(netappConsistencyGroupDAO.read(Long.parseLong(cgSnapshot.getConsistencyGroupId())));

		}
		
		// Uses the snapshot name held by cgSnapshot; snapshots from the listing carry the full
		// storage name.
		deleteSnapshot(cg, cgSnapshot.getSnapshotName());
	}

	/**
	 * Removes only the stored record; this method sends no call to storage, so the group's
	 * snapshots stay in place.
	 */
	public void deleteConsistencyGroup(String cgId) {
		if (netappConsistencyGroupDAO == null) {
			logger.info("KJMDBG: [Netapp.Provider] ConsistencyGroupDAO not provided; Skipping CG delete...");
			return;
		}
		netappConsistencyGroupDAO.delete(Long.parseLong(cgId));
	}

	/**
	 * Sends one snapshot-multidelete call naming the snapshot and each group volume under
	 * volume-names.
	 */
	private void deleteSnapshot(NetappConsistencyGroup cg, String snapshotName) {
		Map<String, Object> mapObject = new HashMap<>();
		mapObject.put("snapshot", snapshotName);
		NetappElementBuilder volume_name_attr = new NetappElementBuilder("volume-names");
		for (String volume : cg.getVolumes()) {
			volume_name_attr.addChildElement("volume-name", volume);
			logger.info("KJMDBG: CG.deleteSnapshot: Added volume({}) to delete XML", volume);
		}
		mapObject.put("volume-names", volume_name_attr);
		this.session.queryForXMLResultwithThrowAndLogAsWarn("snapshot-multidelete", mapObject);
	}

	/**
	 * Restore follows the per-volume list in cgSnapshot, not the group's current volumes, so a
	 * volume added after the snapshot is left alone.
	 */
	public void restoreConsistencyGroupSnapshot(NetappConsistencyGroupSnapshot cgSnapshot) {
		NetappConsistencyGroupDTO dto = null;
		NetappConsistencyGroup cg = null;
		if (netappConsistencyGroupDAO == null) {
			logger.info("KJMDBG: [Netapp.Provider] ConsistencyGroupDAO not provided; Manufacturing default CG...");
			dto = new NetappConsistencyGroupDTO();
			dto.setId(Long.parseLong(cgSnapshot.getConsistencyGroupId()));
			dto.setName("default_cg");
			cg = convertFromDTO(dto);
		} else {
			cg = convertFromDTO(netappConsistencyGroupDAO.read(Long.parseLong(cgSnapshot.getConsistencyGroupId())));
		}

		NetappSnapshotsImpl snapshotImpl = new NetappSnapshotsImpl(this.session);
		// Volumes are restored one call at a time, each by the snapshot's full internal name.
		for (NetappSnapshot snapshot : cgSnapshot.getSnapshot()) { 
			snapshotImpl.restoreSnapshotVolume(snapshot.getVolume(), 
					cgSnapshot.getSnapshotName(), snapshot.getInstanceUUID(), true, false);
		}
	}

	/**
	 * Adds only names not already present, keeping the existing order: stored [a, b] plus [b, c]
	 * gives [a, b, c]; the record is written only when something was added.
	 */
	public NetappConsistencyGroup addVolumeToConsistencyGroup(String cgId, List<String> volumeNames) {
		NetappConsistencyGroupDTO dto = null;
		if (netappConsistencyGroupDAO == null) {
			logger.info("KJMDBG: [Netapp.Provider] ConsistencyGroupDAO not provided; Skipping persistence update...");
			// Without a DAO the returned group holds just the passed names.
			dto = new NetappConsistencyGroupDTO();
			dto.setId(Long.parseLong(cgId));
			dto.setName("default_cg");
			dto.setVolumes(volumeNames);
			return convertFromDTO(dto);
		}
		dto = netappConsistencyGroupDAO.read(Long.parseLong(cgId));
		List<String> xList = dto.getVolumes();
		boolean doUpdate = false;
		for(String v : volumeNames) {
			if(!xList.contains(v)) {
				xList.add(v);
				doUpdate = true;
				logger.info("KJMDBG: Added volume({}) to CG volume list", v);
			}
		}
		if (doUpdate) {
			this.netappConsistencyGroupDAO.update(dto);
		}
		return convertFromDTO(dto);

	}

	public NetappConsistencyGroup removeVolumeFromConsistencyGroup(String cgId, List<String> volumeNames) {
		NetappConsistencyGroupDTO dto = null;
		if (netappConsistencyGroupDAO == null) {
			logger.info("KJMDBG: [Netapp.Provider] ConsistencyGroupDAO not provided; Skipping persistence update...");
			dto = new NetappConsistencyGroupDTO();
			dto.setId(Long.parseLong(cgId));
			dto.setName("default_cg");
			dto.setVolumes(volumeNames);
			return convertFromDTO(dto);
		}
		dto = netappConsistencyGroupDAO.read(Long.parseLong(cgId));
		// removeAll drops every occurrence of each name, and the record is written even when
		// nothing matched.
		dto.getVolumes().removeAll(volumeNames);
		this.netappConsistencyGroupDAO.update(dto);
		return convertFromDTO(dto);

	}

	/**
	 * Replaces the whole volume list with the given one instead of merging.
	 */
	private NetappConsistencyGroup updateVolumeConsistencyGroup(String cgId, List<String> volumeNames) {
		NetappConsistencyGroupDTO dto = null;
		if (netappConsistencyGroupDAO == null) {
			logger.info("KJMDBG: [Netapp.Provider] ConsistencyGroupDAO not provided; Skipping persistence update...");
			dto = new NetappConsistencyGroupDTO();
			dto.setId(Long.parseLong(cgId));
			dto.setName("default_cg");
			dto.setVolumes(volumeNames);
			return convertFromDTO(dto);
		}
		dto = netappConsistencyGroupDAO.read(Long.parseLong(cgId));
		dto.setVolumes(volumeNames);
		this.netappConsistencyGroupDAO.update(dto);
		return convertFromDTO(dto);
	}
}
