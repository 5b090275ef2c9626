/*
 * Exposes NetApp storage operations (volumes, LUNs, igroups, NFS exports, CIFS shares, snapshots,
 * vservers and their peers, aggregates, snapvault, snapmirror, policies and file browsing) as
 * plain Java calls over a NetappProvider. Nearly every public method follows one pattern:
 * createNetappClient opens a session for a registered system, one or more provider calls run
 * against the returned NetappProvCtx, and a finally block releases the session through
 * destroyNetappClient. Volume-scoped calls first turn a volume id into its vserver and name and
 * store them on the context, because later provider calls read them from there. Snapmirror calls
 * share NodeSnapmirrorIdCache, which maps a relationship id to its source and destination
 * locations and is refilled from the server whenever an id is not found in it. The provider field
 * is only set in initialize, so calls work only after Spring has run that post-construct step.
 */
package com.melrotra.dp.xsb.api.netapp.domain;

import com.melrotra.dp.xsb.api.commons.base.BaseQueryOptions;
import com.melrotra.dp.xsb.api.netapp.resource.NodeIdCacheAssembler;
import com.melrotra.dp.xsb.api.netapp.resource.NodeReplicationDetailResource;
import com.melrotra.dp.xsb.api.netapp.resource.NodeSnapmirrorIdCache;
import com.melrotra.dp.xsb.api.netapp.resource.SnapmirrorPair;
import com.melrotra.dp.xsb.api.netapp.util.NetappProviderSelector;
import com.melrotra.dp.xsb.netappprovider.NetappProvider;
import com.melrotra.dp.xsb.netappprovider.NetappSession;
import com.melrotra.dp.xsb.netappprovider.exception.NetappAPIErrorException;
import com.melrotra.dp.xsb.netappprovider.exception.NetappAPINotFoundException;
import com.melrotra.dp.xsb.netappprovider.exception.NetappClusteredException;
import com.melrotra.dp.xsb.netappprovider.exception.NetappDirectoryChangedException;
import com.melrotra.dp.xsb.netappprovider.exception.NetappException;
import com.melrotra.dp.xsb.netappprovider.exception.NetappInvalidInputException;
import com.melrotra.dp.xsb.netappprovider.exception.NetappNotClusteredException;
import com.melrotra.dp.xsb.netappprovider.exception.NetappONTAPINoEntException;
import com.melrotra.dp.xsb.netappprovider.exception.NetappObjectNotFoundException;
import com.melrotra.dp.xsb.netappprovider.exception.NetappSnapmirrorNotFoundException;
import com.melrotra.dp.xsb.netappprovider.exception.NetappSnapshotDoesNotExistException;
import com.melrotra.dp.xsb.netappprovider.exception.NetappVolumeNotFoundException;
import com.melrotra.dp.xsb.netappprovider.type.NetappAggregate;
import com.melrotra.dp.xsb.netappprovider.type.NetappAggregateCreate;
import com.melrotra.dp.xsb.netappprovider.type.NetappAsyncResult;
import com.melrotra.dp.xsb.netappprovider.type.NetappCifsShare;
import com.melrotra.dp.xsb.netappprovider.type.NetappCifsShareCreate;
import com.melrotra.dp.xsb.netappprovider.type.NetappFile;
import com.melrotra.dp.xsb.netappprovider.type.NetappFiles;
import com.melrotra.dp.xsb.netappprovider.type.NetappIGroup;
import com.melrotra.dp.xsb.netappprovider.type.NetappJobStatus;
import com.melrotra.dp.xsb.netappprovider.type.NetappLun;
import com.melrotra.dp.xsb.netappprovider.type.NetappLunCreate;
import com.melrotra.dp.xsb.netappprovider.type.NetappLunModify;
import com.melrotra.dp.xsb.netappprovider.type.NetappNetaddr;
import com.melrotra.dp.xsb.netappprovider.type.NetappNfsExport;
import com.melrotra.dp.xsb.netappprovider.type.NetappProvCtx;
import com.melrotra.dp.xsb.netappprovider.type.NetappQTree;
import com.melrotra.dp.xsb.netappprovider.type.NetappSessionReq;
import com.melrotra.dp.xsb.netappprovider.type.NetappSimpleProtocol;
import com.melrotra.dp.xsb.netappprovider.type.NetappSisConfig;
import com.melrotra.dp.xsb.netappprovider.type.NetappSnapmirror;
import com.melrotra.dp.xsb.netappprovider.type.NetappSnapmirrorConnectionInfo;
import com.melrotra.dp.xsb.netappprovider.type.NetappSnapmirrorPolicy;
import com.melrotra.dp.xsb.netappprovider.type.NetappSnapmirrorPolicyCreate;
import com.melrotra.dp.xsb.netappprovider.type.NetappSnapmirrorPolicyRuleInfo;
import com.melrotra.dp.xsb.netappprovider.type.NetappSnapshot;
import com.melrotra.dp.xsb.netappprovider.type.NetappSnapshotSchedule;
import com.melrotra.dp.xsb.netappprovider.type.NetappSnapvaultConfig;
import com.melrotra.dp.xsb.netappprovider.type.NetappSnapvaultQueryInfo;
import com.melrotra.dp.xsb.netappprovider.type.NetappSnapvaultSnapshotScheduleInfo;
import com.melrotra.dp.xsb.netappprovider.type.NetappSnapvaultStatusInfo;
import com.melrotra.dp.xsb.netappprovider.type.NetappVolume;
import com.melrotra.dp.xsb.netappprovider.type.NetappVolumeAutosize;
import com.melrotra.dp.xsb.netappprovider.type.NetappVolumeCreate;
import com.melrotra.dp.xsb.netappprovider.type.NetappVolumeSpaceInfo;
import com.melrotra.dp.xsb.netappprovider.type.NetappVserver;
import com.melrotra.dp.xsb.netappprovider.type.NetappVserverModify;
import com.melrotra.dp.xsb.netappprovider.type.NetappVserverPeerInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import javax.annotation.PostConstruct;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Spring singleton bean. Apart from the two caches, no state is shared between calls: each call
 * builds its own NetappProvCtx, and that context is what gets rescoped to a vserver or volume.
 */
@Component
public class NetappQuery {
	
	/**
	 * Turns a netapp id into its registered Netapp record; each read carries the permission names
	 * chosen by the caller, and listAll feeds the name-to-id lookups further down.
	 */
	@Autowired
	private NetappRegistar netappRegistar;
	
	/**
	 * Builds the NetappSessionReq (connection details) for a registered Netapp before a session is
	 * opened.
	 */
	@Autowired
	private NetappConnect netappConnect;

	/**
	 * Supplies the ONTAP provider once at startup, and the catalog provider on every call to
	 * getNetappCatalogContents.
	 */
	@Autowired
	private NetappProviderSelector netappProviderSelector;
	/**
	 * Null until initialize runs; every session, query and change in this class goes through it.
	 */
	private NetappProvider netappProvider;

	/**
	 * Cache from a system name to a netapp id. getNetappId reads it first and fills it with every
	 * entry found when it has to scan all systems.
	 */
	@Autowired
	private NodeIdCacheAssembler nodeIdCacheAssembler;
	
	/**
	 * Per-netapp cache from a snapmirror primary key to its source and destination pair. Listing
	 * calls clear and refill it, creation and promotion add to it, and removal deletes from it.
	 */
	@Autowired
	private NodeSnapmirrorIdCache nodeSnapmirrorIdCache;
	
	/**
	 * Computes the RBAC path stored on each NetappContent built from a volume or vserver.
	 */
	@Autowired
	private NetappRbac rbac;

	/**
	 * Runs after injection; it must finish before any other method is used, or netappProvider is
	 * still null.
	 */
	@PostConstruct
	public void initialize() {
		netappProvider = netappProviderSelector.getONTAP();
	}

	/**
	 * Matches a whole string of 8-4-4-4-12 hex digit groups, ignoring case. It tells a vserver
	 * UUID from a vserver name, and a LUN primary key from a LUN name.
	 * "4f1c2e3a-0b1c-4d2e-8f90-1a2b3c4d5e6f" matches, while "vs1" or "lun0" do not.
	 */
	private final Pattern regexUuid = Pattern.compile("[0-9a-f]{8}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{12}", Pattern.CASE_INSENSITIVE);

	private static final Logger logger = LoggerFactory.getLogger(NetappQuery.class);  


	/**
	 * Opens a session and wraps it in a new context that the caller owns and must pass to
	 * destroyNetappClient. A vserver name can scope the request before the session exists. A
	 * vserver UUID needs a live session to be turned into a name, so in that case the session is
	 * opened unscoped and rescoped afterwards. A null vserver leaves the session at whatever scope
	 * the connection request gives it.
	 */
	private NetappProvCtx createNetappClient(String netappId, String vserver, String[] permissions) {
		// The permission names go to the registrar together with the id, so each entry point can
		// ask for a different level of access.
		Netapp netapp = netappRegistar.read(netappId, permissions);
		NetappSessionReq req = this.netappConnect.getSessionReq(netapp);

		// Name case: the scope is set on the request, so the session is opened already bound to
		// that vserver.
		if (vserver != null && !regexUuid.matcher(vserver).matches()) {
			req.setVserver(vserver);
		}

		NetappSession session = this.netappProvider.CreateSession(req);
		NetappProvCtx npCtx = new NetappProvCtx(session);
		
		// UUID case: the name lookup runs on the unscoped session, and its result replaces the
		// local variable before it is applied to the session.
		if (vserver != null && regexUuid.matcher(vserver).matches()) {
			try {
				vserver = this.netappProvider.getVserverNameById(npCtx, vserver);
			} catch (NetappException e) {
				// The session is already open at this point, so it is released before the lookup
				// failure is rethrown; otherwise nothing would close it.
				destroyNetappClient(npCtx);
				throw e;
			}
			session.setVserver(vserver);
		}
		return npCtx;
	}

	/**
	 * Default access used by nearly all methods: the two view permissions shown here.
	 */
	private NetappProvCtx createNetappClient(String netappId, String vserver) {
		return createNetappClient(netappId, vserver, new String[]{"netapp.view", "system.limitedview"});
	}

	/**
	 * Returns a context bound to one volume: the session is scoped to the volume's vserver (when
	 * the summary reports one) and the volume name is stored on the context. A null volumeId
	 * returns the plain unscoped context. Only the vserverName and name fields are requested,
	 * which keeps the lookup light.
	 */
	private NetappProvCtx createNetappClientWithVolume(String netappId, String volumeId) {
		NetappProvCtx npCtx = createNetappClient(netappId, null);

		if (volumeId == null) {
			return npCtx;
		}

		try {
			NetappVolume volume = netappProvider.getVolumeSummaryById(npCtx, volumeId, new String[]{"vserverName","name"});
			if (volume.getVserver() != null) {
				npCtx.getSession().setVserver(volume.getVserver());
			}
			npCtx.setVolume(volume.getName());
		} catch (Exception e) {
			destroyNetappClient(npCtx);
			throw e;
		}
		return npCtx;
	}

	/**
	 * The single place where sessions are closed; each method pairs it with the create call in a
	 * finally block.
	 */
	private void destroyNetappClient(NetappProvCtx npCtx) {
		netappProvider.DestroySession(npCtx.getSession());
	}

	/**
	 * On cluster sessions, removes internal volumes that isInfiniteVolInternalVolume flags;
	 * non-cluster sessions get the array back unchanged. With a vserverId only that vserver's
	 * record is fetched, otherwise all vservers. Only the id and repository-server fields are
	 * requested, which is all the filter reads.
	 */
	private NetappVolume[] getVolumesVisible(NetappProvCtx npCtx, NetappVolume[] volumes, String vserverId) {
		// Only valid for cluster
		// strip InfiniteVol internal volumes from the list of volumes
		if(!npCtx.getSession().isCluster()) {
			return volumes;
		}
		
		NetappVserver[] vservers = null;
		if(vserverId != null) {
			// A one-element array lets the filter loop below treat the single-vserver case the
			// same way as the full list.
			vservers = new NetappVserver[1];
			vservers[0] = this.netappProvider.getVserverSummaryById(npCtx, vserverId, new String[]{"id","isRepositoryServer"});
		}
		else {
			vservers = this.netappProvider.getVserversSummary(npCtx, new String[]{"id","isRepositoryServer"});
		}
		
		if (vservers != null && vservers.length > 0) {
			List<NetappVolume> volumesVisible = new ArrayList<NetappVolume>();
			for (NetappVolume vol : volumes) {
				if(isInfiniteVolInternalVolume(vol, vservers)) {
					// skip this infinite volume internal volume
					logger.info("Skipped InfiniteVol internal volume: " + vol.getName());
					continue;
				}
				volumesVisible.add(vol);
			}
			
			// The kept volumes stay in the provider's order.
			volumes = volumesVisible.toArray(new NetappVolume[0]);
		}
		else
		{
			// If the vservers cannot be determined, show no volumes.
			volumes = new NetappVolume[0];
		}
		
		return volumes;
	}

	/**
	 * Lists every volume the session can see. The cluster check here means non-cluster systems
	 * skip getVolumesVisible entirely and get the provider's array as is.
	 */
	public NetappVolume[] getVolumes(String netappId) {
		NetappVolume[] volumes = null;
		NetappProvCtx npCtx = createNetappClient(netappId, null);

		try {
			volumes = this.netappProvider.getVolumes(npCtx);
			if (npCtx.getSession().isCluster()) {
				volumes = getVolumesVisible(npCtx, volumes, null);
			}
		} finally {
			destroyNetappClient(npCtx);
		}
		return volumes;
	}
	
	/**
	 * Flags a volume as internal by three rules checked in order. If stateAttr is missing, the
	 * volume is kept and a warning is logged. If it is a constituent, it is internal. If it is a
	 * vserver root, it is internal only when its owning vserver has the repository flag set to
	 * true. Anything else is kept.
	 */
	private boolean isInfiniteVolInternalVolume(NetappVolume vol, NetappVserver[] vservers) {
		NetappVolume.StateAttr stateAttr = vol.getStateAttr();
		if (stateAttr == null) {
			logger.warn("Volume stateAttr info is not available for volume " + vol.getName());
			return false;
		}
		
		// Comparing the Boolean to null first avoids unboxing a null; a null flag counts as false.
		if(stateAttr.isConstituent() != null && stateAttr.isConstituent() == true) {
			// skip this infinite volume constituent volume
			return true;
		}
		
		if(stateAttr.isVserverRoot() != null && stateAttr.isVserverRoot() == true) {
			if(vservers == null) {
				// we have no information about the vservers
				return false;
			}
			
			// a vserver root volume is internal only if its owning vserver is a repository vserver
			String owningVserverUuid = vol.getVserverUuid();
			for(NetappVserver vserver : vservers) {
				// Vservers are matched by UUID. The loop stops at the first match, so that
				// vserver's repository flag alone decides the result.
				if(!owningVserverUuid.equals(vserver.getUuid())) {
					continue;
				}
				
				if(vserver.getIsRepositoryVserver() != null && vserver.getIsRepositoryVserver() == true) {
					return true;
				}
				
				// not "true"
				break;
			}
			return false;
		}
		return false;
	}

	/**
	 * The vserverId is passed both to createNetappClient, to scope the session, and to the filter,
	 * so only that vserver's repository flag is checked.
	 */
	public NetappVolume[] getVolumesByVserverId(String netappId, String vserverId) {
		NetappVolume[] volumes = null;
		NetappProvCtx npCtx = createNetappClient(netappId, vserverId);

		try {
			volumes = this.netappProvider.getVolumesByVserverId(npCtx, vserverId);
			volumes = getVolumesVisible(npCtx, volumes, vserverId);
		} finally {
			destroyNetappClient(npCtx);
		}
		return volumes;
	}

	/**
	 * The id is used both to scope the session and as an argument to the provider lookup.
	 */
	public NetappVolume getVolumeByVserverId(String netappId, String vserverId, String volumeId) {
		NetappVolume volume = null;
		NetappProvCtx npCtx = createNetappClient(netappId, vserverId);

		try {
			volume = this.netappProvider.getVolume(npCtx, volumeId, vserverId);
		} finally {
			destroyNetappClient(npCtx);
		}
		return volume;
	}

	/**
	 * Unscoped session; the provider finds the volume from its id alone.
	 */
	public NetappVolume getVolumeById(String netappId, String volumeId) {
		NetappVolume volume = null;
		NetappProvCtx npCtx = createNetappClient(netappId, null);

		try {
			volume = this.netappProvider.getVolumeById(npCtx, volumeId);
		} finally {
			destroyNetappClient(npCtx);
		}
		return volume;
	}
	
	/**
	 * Asks for only the vserverId and id fields, which is enough for a permission check on the
	 * volume and cheaper than a full read.
	 */
	public NetappVolume getVolumePermissionSummaryById(String netappId, String volumeId) {
		NetappVolume volume = null;
		NetappProvCtx npCtx = createNetappClient(netappId, null);
		try {
			volume = this.netappProvider.getVolumeSummaryById(npCtx, volumeId, new String[] { "vserverId", "id" });
		} finally {
			destroyNetappClient(npCtx);
		}
		return volume;
	}

	/**
	 * Uses a volume-scoped context, so the provider reads the volume name and vserver stored on
	 * it. A null volumeId leaves the context unscoped.
	 */
	public NetappQTree[] getQtrees(String netappId, String volumeId) {
		NetappQTree[] qtrees = null;
		NetappProvCtx npCtx = createNetappClientWithVolume(netappId, volumeId);

		try {
			qtrees = this.netappProvider.getQTrees(npCtx);
		} finally {
			destroyNetappClient(npCtx);
		}

		// Null is turned into an empty array after the session is closed, so callers can always
		// iterate the result.
		if (qtrees == null) {
			qtrees = new NetappQTree[0];
		}

		return qtrees;
	}

	/**
	 * Same scoping and null-to-empty handling as getQtrees.
	 */
	public NetappLun[] getLuns(String netappId, String volumeId) {
		NetappProvCtx npCtx = createNetappClientWithVolume(netappId, volumeId);
		NetappLun[] luns = null;

		try {
			luns = this.netappProvider.getLuns(npCtx);
		} finally {
			destroyNetappClient(npCtx);
		}

		if (luns == null) {
			luns = new NetappLun[0];
		}

		return luns;
	}
	
	/**
	 * Order matters. First the volume is resolved into vserver scope and a volume name. The clone
	 * name is stored as the destination, and the source LUN's primary key is turned into its name,
	 * which goes on the context for cloneLun. The context name is then switched to the clone name
	 * for the read-back, and the first LUN returned is taken as the clone.
	 */
	public NetappLun cloneLun(String netappId, String volumeId, String lunPK, String cloneLunName) {
		NetappProvCtx npCtx = createNetappClient(netappId, null);
		NetappLun[] cLun = null;
		
		try {
			NetappVolume volume = this.netappProvider.getVolumeSummaryById(npCtx, volumeId, new String[]{"vserverName","name"});
			if (volume.getVserver() != null) {
				npCtx.getSession().setVserver(volume.getVserver());
			}
			npCtx.setVolume(volume.getName());
			
			npCtx.setDestinationLocation(cloneLunName);
			npCtx.setName(this.netappProvider.getLunByPK(npCtx, lunPK).getName());
			this.netappProvider.cloneLun(npCtx);
			
			npCtx.setName(cloneLunName);
			cLun = this.netappProvider.getLuns(npCtx);
			
		} finally {
			destroyNetappClient(npCtx);
		}
		// Checked after the finally block, so the session is already released when the not-exist
		// exception is thrown.
		if (cLun == null || cLun.length == 0) {
			throw new NetappLunDoesNotExistException(cloneLunName);
		}
		return cLun[0];
	} 
	
	/**
	 * The LUN name is passed as the destination location, which is where getCloneState reads it
	 * from.
	 */
	public String getCloneState(String netappId, String volumeId, String lunName) {
		NetappProvCtx npCtx = createNetappClientWithVolume(netappId, volumeId);
		String cs = null;      
		
		try {
			npCtx.setDestinationLocation(lunName);
			cs = this.netappProvider.getCloneState(npCtx);
		} finally {
			destroyNetappClient(npCtx);
		}
		
		return cs;
	}

	/**
	 * Resolves the volume inline, the same way createNetappClientWithVolume does. A UUID-shaped
	 * key is looked up by primary key and anything else by name: "0f3e...-...-...-...-..." uses
	 * getLunByPK, while "lun0" uses getLun. The return inside try still passes through finally, so
	 * the session is closed.
	 */
	public NetappLun getLun(String netappId, String volumeId, String lunPKOrName) {
		NetappProvCtx npCtx = createNetappClient(netappId, null);
		
		try {
			NetappVolume volume = this.netappProvider.getVolumeSummaryById(npCtx, volumeId, new String[]{"vserverName","name"});
			if (volume.getVserver() != null) {
				npCtx.getSession().setVserver(volume.getVserver());
			}
			npCtx.setVolume(volume.getName());
			if (regexUuid.matcher(lunPKOrName).matches())
				return this.netappProvider.getLunByPK(npCtx, lunPKOrName);
			else
				return this.netappProvider.getLun(npCtx, lunPKOrName);
		} finally {
			destroyNetappClient(npCtx);
		}
	}

	/**
	 * Same inline volume resolution as getLun; createParams goes to the provider unchanged.
	 */
	public NetappLun createLun(String netappId, String volumeId, NetappLunCreate createParams) {
		NetappProvCtx npCtx = createNetappClient(netappId, null);

		try {
			NetappVolume volume = this.netappProvider.getVolumeSummaryById(npCtx, volumeId, new String[]{"vserverName","name"});
			if (volume.getVserver() != null) {
				npCtx.getSession().setVserver(volume.getVserver());
			}
			npCtx.setVolume(volume.getName());
			return this.netappProvider.createLun(npCtx, createParams);
		} finally {
			destroyNetappClient(npCtx);
		}
	}

	/**
	 * The LUN is addressed by primary key; modifyLun gets it directly, with no name lookup.
	 */
	public NetappLun updateLun(String netappId, String volumeId, String lunPK, NetappLunModify modifyParams) {
		NetappProvCtx npCtx = createNetappClient(netappId, null);

		try {
			NetappVolume volume = this.netappProvider.getVolumeSummaryById(npCtx, volumeId, new String[]{"vserverName","name"});
			if (volume.getVserver() != null) {
				npCtx.getSession().setVserver(volume.getVserver());
			}
			npCtx.setVolume(volume.getName());
			return this.netappProvider.modifyLun(npCtx, lunPK, modifyParams);
		} finally {
			destroyNetappClient(npCtx);
		}
	}

	/**
	 * deleteLun works on the context's name, so the primary key is first turned into the LUN name.
	 * An unknown key therefore fails in getLunByPK before anything is deleted.
	 */
	public void deleteLun(String netappId, String volumeId, String lunPK, boolean force, boolean destroyFencedLun) {
		NetappProvCtx npCtx = createNetappClient(netappId, null);

		try {
			NetappVolume volume = this.netappProvider.getVolumeSummaryById(npCtx, volumeId, new String[]{"vserverName","name"});
			if (volume.getVserver() != null) {
				npCtx.getSession().setVserver(volume.getVserver());
			}
			npCtx.setVolume(volume.getName());
			npCtx.setName(this.netappProvider.getLunByPK(npCtx, lunPK).getName());
			this.netappProvider.deleteLun(npCtx, force, destroyFencedLun);
		} finally {
			destroyNetappClient(npCtx);
		}
	}

	/**
	 * Same primary-key-to-name step as deleteLun, so mapLun sees the LUN name on the context.
	 */
	public void mapLun(String netappId, String volumeId, String lunPK, String initiatorGroup, boolean force) {
		NetappProvCtx npCtx = createNetappClient(netappId, null);
		
		try {
			NetappVolume volume = this.netappProvider.getVolumeSummaryById(npCtx, volumeId, new String[]{"vserverName","name"});
			if (volume.getVserver() != null) {
				npCtx.getSession().setVserver(volume.getVserver());
			}
			npCtx.setVolume(volume.getName());
			npCtx.setName(this.netappProvider.getLunByPK(npCtx, lunPK).getName());
			this.netappProvider.mapLun(npCtx, initiatorGroup, force);
		} finally {
			destroyNetappClient(npCtx);
		}
	} 

	/**
	 * Mirror of mapLun; the LUN name is resolved from its primary key before unmapping.
	 */
	public void unmapLun(String netappId, String volumeId, String lunPK, String initiatorGroup) {
		NetappProvCtx npCtx = createNetappClient(netappId, null);
		
		try {
			NetappVolume volume = this.netappProvider.getVolumeSummaryById(npCtx, volumeId, new String[]{"vserverName","name"});
			if (volume.getVserver() != null) {
				npCtx.getSession().setVserver(volume.getVserver());
			}
			npCtx.setVolume(volume.getName());
			npCtx.setName(this.netappProvider.getLunByPK(npCtx, lunPK).getName());
			this.netappProvider.unmapLun(npCtx, initiatorGroup);
		} finally {
			destroyNetappClient(npCtx);
		}
	}

	/**
	 * The vserverId, as a name or a UUID, scopes the session; a null result becomes an empty
	 * array.
	 */
	public NetappIGroup[] getIGroups(String netappId, String vserverId) {
		NetappProvCtx npCtx = createNetappClient(netappId, vserverId);
		NetappIGroup[] igroups = null;
		try {
			igroups = this.netappProvider.getIGroups(npCtx);
		} finally {
			destroyNetappClient(npCtx);
		}

		if (igroups == null) {
			igroups = new NetappIGroup[0];
		}
		return igroups;
	}

	/**
	 * Linear scan by primary key through getIGroups, which opens and closes its own session. When
	 * no igroup matches, it throws the exception shown with the key as the message.
	 */
	public NetappIGroup getIGroup(String netappId, String vserverId, String igroupPK) {
		NetappIGroup igroup = null;
		for (NetappIGroup ig : getIGroups(netappId, vserverId)) {
			if (ig.getPrimaryKey().equals(igroupPK)) {
				igroup = ig;
				break;
			}
		}
		if (igroup == null) {
			throw new NetappNfsExportDoesNotExistException(igroupPK);
		}
		return igroup;
	}
	
	/**
	 * The igroup name is put on the context before the try. Both createIGroup and the follow-up
	 * getIGroups read it there, and the first entry returned becomes the result. An empty
	 * read-back throws after the session is closed.
	 */
	public NetappIGroup createIGroup(String netappId, String vserverId, String igroupName, String groupType, String osType) {
		NetappProvCtx npCtx = createNetappClient(netappId, vserverId);
		npCtx.setName(igroupName);
		NetappIGroup[] igroup = null;
		try {
			this.netappProvider.createIGroup(npCtx, groupType, osType);
			igroup = this.netappProvider.getIGroups(npCtx);
		} finally {
			destroyNetappClient(npCtx);
		}

		if (igroup == null || igroup.length == 0) {
			throw new NetappIGroupDoesNotExistException(igroupName);
		}
		
		return igroup[0];
	}

	/**
	 * getIGroup opens a second, short-lived session while this one is still open, so two sessions
	 * to the same system exist for a moment. The delete then works on the name found.
	 */
	public void deleteIGroup(String netappId, String vserverId, String igroupPK, boolean force) {
		NetappProvCtx npCtx = createNetappClient(netappId, vserverId);
		try {
			npCtx.setName(getIGroup(netappId, vserverId, igroupPK).getName());
			this.netappProvider.deleteIGroup(npCtx, force);
		} finally {
			destroyNetappClient(npCtx);
		}
	}

	/**
	 * Same two-session name resolution as deleteIGroup; attribute, value and force are passed
	 * through unchanged.
	 */
	public void updateIGroup(String netappId, String vserverId, String igroupPK, String attribute, String value, boolean force) {
		NetappProvCtx npCtx = createNetappClient(netappId, vserverId);
		try {
			npCtx.setName(getIGroup(netappId, vserverId, igroupPK).getName());
			this.netappProvider.updateIGroup(npCtx, attribute, value, force);
		} finally {
			destroyNetappClient(npCtx);
		}
	}
	
	/**
	 * Adds one initiator to the igroup found by primary key, after the same name resolution as
	 * deleteIGroup.
	 */
	public void addIGroup(String netappId, String vserverId, String igroupPK, String initiator, boolean force) {
		NetappProvCtx npCtx = createNetappClient(netappId, vserverId);
		try {
			npCtx.setName(getIGroup(netappId, vserverId, igroupPK).getName());
			this.netappProvider.addIGroup(npCtx, initiator, force);
		} finally {
			destroyNetappClient(npCtx);
		}
	}
	
	/**
	 * Removes one initiator, with the same name resolution as addIGroup.
	 */
	public void removeIGroup(String netappId, String vserverId, String igroupPK, String initiator, boolean force) {
		NetappProvCtx npCtx = createNetappClient(netappId, vserverId);
		try {
			npCtx.setName(getIGroup(netappId, vserverId, igroupPK).getName());
			this.netappProvider.removeIGroup(npCtx, initiator, force);
		} finally {
			destroyNetappClient(npCtx);
		}
	}

	/**
	 * With fromVolume true, volOrVserver is a volume id and the vserver comes from that volume's
	 * summary. Otherwise volOrVserver itself is set on the session. The session is opened with a
	 * null vserver, so that value does not go through createNetappClient's UUID-to-name step. A
	 * null vserver leaves the session unscoped.
	 */
	public NetappNfsExport[] getNfsExports(String netappId, String volOrVserver, boolean fromVolume) {
		NetappProvCtx npCtx = createNetappClient(netappId, null);
		NetappNfsExport[] nfsExports = null;
		
		try {
			String vserver = fromVolume ? this.netappProvider.getVolumeSummaryById(npCtx, volOrVserver, new String[]{"vserverName"}).getVserver() : volOrVserver; 
			if (vserver != null) {
				npCtx.getSession().setVserver(vserver);
			}
			nfsExports = this.netappProvider.getNfsExports(npCtx);
		} finally {
			destroyNetappClient(npCtx);
		}
		
		if (nfsExports == null) {
			nfsExports = new NetappNfsExport[0];
		}
		return nfsExports;

	}

	/**
	 * Finds an export by primary key among all exports from getNfsExports, in its own session.
	 * Throws the not-exist exception when none matches.
	 */
	public NetappNfsExport getNfsExport(String netappId, String volOrVserver, boolean fromVolume, String nfsExportPK) {
		NetappNfsExport nfsExport = null;
		for (NetappNfsExport export : getNfsExports(netappId, volOrVserver, fromVolume)) {
			if (export.getPrimaryKey().equals(nfsExportPK)) {
				nfsExport = export;
				break;
			}
		}
		if (nfsExport == null) {
			throw new NetappNfsExportDoesNotExistException(nfsExportPK);
		}
		return nfsExport;
	}

	/**
	 * Resolves the vserver the same way as getNfsExports and puts the export's volume on the
	 * context. On a cluster a vserver is required, so a missing one fails with
	 * NetappAPINotFoundException before the provider is asked to create anything.
	 */
	public void createNfsExport(String netappId, String volOrVserver, boolean fromVolume, NetappNfsExportCreateParams export) {
		NetappProvCtx npCtx = createNetappClient(netappId, null);
		
		try {
			String vserver = fromVolume ? this.netappProvider.getVolumeSummaryById(npCtx, volOrVserver, new String[]{"vserverName"}).getVserver() : volOrVserver; 
			if (vserver != null) {
				npCtx.getSession().setVserver(vserver);
			}
			npCtx.setVolume(export.getVolume());

			if (npCtx.getSession().isCluster() && vserver == null) {
				throw new NetappAPINotFoundException();
			}

			this.netappProvider.createNfsExport(npCtx, export);
		} finally {
			destroyNetappClient(npCtx);
		}
	}

	/**
	 * The provider deletes by pathname, so the export's primary key is first turned into its
	 * pathname through getNfsExport (a second session). The cluster-needs-vserver check runs
	 * before that lookup.
	 */
	public void deleteNfsExport(String netappId, String volOrVserver, boolean fromVolume, String nfsExportPK) {
		NetappProvCtx npCtx = createNetappClient(netappId, null);
		
		try {
			String vserver = fromVolume ? this.netappProvider.getVolumeSummaryById(npCtx, volOrVserver, new String[]{"vserverName"}).getVserver() : volOrVserver; 
			if (vserver != null) {
				npCtx.getSession().setVserver(vserver);
			}

			if (npCtx.getSession().isCluster() && vserver == null) {
				throw new NetappAPINotFoundException();
			}

			this.netappProvider.deleteNfsExport(npCtx, new String[]{getNfsExport(netappId, volOrVserver, fromVolume, nfsExportPK).getPathname()});
		} finally {
			destroyNetappClient(npCtx);
		}
	}

	/**
	 * The caller's export object is changed: its pathname is replaced by the one stored for
	 * nfsExportName, so any pathname the caller set is ignored.
	 */
	public void updateNfsExport(String netappId, String volOrVserver, boolean fromVolume, String nfsExportName, NetappNfsExport export) {
		NetappProvCtx npCtx = createNetappClient(netappId, null);
		
		try {            
			String vserver = fromVolume ? this.netappProvider.getVolumeSummaryById(npCtx, volOrVserver, new String[]{"vserverName"}).getVserver() : volOrVserver; 
			if (vserver != null) {
				npCtx.getSession().setVserver(vserver);
			}

			if (npCtx.getSession().isCluster() && vserver == null) {
				throw new NetappAPINotFoundException();
			}            
			
			export.setPathname(getNfsExport(netappId, volOrVserver, fromVolume, nfsExportName).getPathname());            
			this.netappProvider.updateNfsExport(npCtx, export);
		
		} finally {
			destroyNetappClient(npCtx);
		}        
	}
	
	/**
	 * Exact, case-sensitive name match across the volume's qtrees; the first match wins, and no
	 * match throws the not-exist exception.
	 */
	public NetappQTree getQtree(String netappId, String volumeId, String qtreeName) {
		NetappQTree[] qtrees = getQtrees(netappId, volumeId);
		NetappQTree netappQtree = null;

		for (NetappQTree qtree : qtrees) {
			if (qtree.getName().equals(qtreeName)) {
				netappQtree = qtree;
				break;
			}
		}

		if (netappQtree == null) {
			throw new NetappQtreeDoesNotExistException(qtreeName);
		}

		return netappQtree;
	}

	/**
	 * The internal helper needs an open context, so the session is created here and closed in
	 * finally, even on the early return.
	 */
	public NetappSnapshot[] getSnapshots(String netappId, String volumeId) {
		NetappProvCtx npCtx = createNetappClientWithVolume(netappId, volumeId);
		try {
			return getSnapshotsInternal(npCtx);
		} finally {
			destroyNetappClient(npCtx);
		}
	}
	
	/**
	 * Expects an open, volume-scoped context and leaves closing it to the caller. When the session
	 * has a vserver, its name is copied into the context name before the provider call. A null
	 * list becomes an empty array.
	 */
	private NetappSnapshot[] getSnapshotsInternal(NetappProvCtx npCtx) {
		if (npCtx.getSession() != null && npCtx.getSession().getVserver() != null) {
			npCtx.setName(npCtx.getSession().getVserver());
		}
		
		NetappSnapshot[] netappSnapshots = this.netappProvider.getSnapshots(npCtx, null);            
		
		if (netappSnapshots == null) {
			netappSnapshots = new NetappSnapshot[0];
		}

		return netappSnapshots;
	}

	public NetappSnapshot getSnapshot(String netappId, String volumeId, String snapNameOrId) {      
		NetappProvCtx npCtx = createNetappClientWithVolume(netappId, volumeId);
		try {
			return getSnapshotInternal(npCtx, snapNameOrId);
		} finally {
			destroyNetappClient(npCtx);
		}
	}
	
	/**
	 * First snapshot whose name or instance UUID equals the argument, so callers may pass either.
	 * For example "daily.0" matches by name. Throws the not-exist exception when neither field
	 * matches any snapshot.
	 */
	private NetappSnapshot getSnapshotInternal(NetappProvCtx npCtx, String snapNameOrId) {
		NetappSnapshot[] snapshots = getSnapshotsInternal(npCtx);
		NetappSnapshot netappSnapshot = null;
		
		for (NetappSnapshot snapshot : snapshots) {
			if (snapshot.getName().equals(snapNameOrId) || snapshot.getInstanceUUID().equals(snapNameOrId)) {
				netappSnapshot = snapshot;
				break;
			}   
		}  

		if (netappSnapshot == null) {
			throw new NetappSnapshotDoesNotExistException(snapNameOrId);
		}
		
		return netappSnapshot;
	}
	
	/**
	 * Both the version UUID and the name must match, since a version UUID alone is not used as the
	 * key here. The exception message is prefixed "Version UUID: " so the failure names the UUID
	 * searched for.
	 */
	public NetappSnapshot getSnapshotByVersionUUIDAndName(String netappId, String volumeId, String snapVersionUUID, String name) {
		NetappSnapshot[] snapshots = getSnapshots(netappId, volumeId);
		NetappSnapshot netappSnapshot = null;
		
		for (NetappSnapshot snapshot : snapshots) {
			if (snapshot.getVersionUUID().equals(snapVersionUUID) && snapshot.getName().equals(name)) {
				netappSnapshot = snapshot;
				break;
			}   
		}  

		if (netappSnapshot == null) {
			throw new NetappSnapshotDoesNotExistException("Version UUID: " + snapVersionUUID);
		}

		return netappSnapshot;
	}

	/**
	 * Creates the snapshot and reads it back by name in the same session. If the read-back does
	 * not find it, the method throws even though the create call returned.
	 */
	public NetappSnapshot snapshotCreate(String netappId, String volumeId, String snapName) {
		NetappProvCtx npCtx = createNetappClientWithVolume(netappId, volumeId);
		NetappSnapshot netappSnapshot = null;
		try {
			npCtx.setSnapShotName(snapName);
			this.netappProvider.createSnapshot(npCtx);
			netappSnapshot = this.getSnapshotInternal(npCtx, snapName);
		} finally {
			destroyNetappClient(npCtx);
		}
		return netappSnapshot;
	}

	/**
	 * Resolving first lets callers pass an id: deleteSnapshot uses the name on the context, and an
	 * unknown name or id throws before any delete is attempted.
	 */
	public void snapshotDelete(String netappId, String volumeId, String snapshotNameOrId) {
		NetappProvCtx npCtx = createNetappClientWithVolume(netappId, volumeId);
		try {            
			NetappSnapshot snapshot = getSnapshotInternal(npCtx, snapshotNameOrId);

			npCtx.setSnapShotName(snapshot.getName());
			this.netappProvider.deleteSnapshot(npCtx);
		} finally {
			destroyNetappClient(npCtx);
		}
	}

	/**
	 * Unscoped session, so every vserver the connection can see is returned.
	 */
	public NetappVserver[] getVservers(String netappId) {
		NetappVserver[] vservers = null;

		NetappProvCtx npCtx = createNetappClient(netappId, null);
		try {
			vservers = this.netappProvider.getVservers(npCtx);
		} finally {
			destroyNetappClient(npCtx);
		}

		return vservers;
	}

	/**
	 * Looks the vserver up by name in an unscoped session.
	 */
	public NetappVserver getVserver(String netappId, String vserverName) {
		NetappVserver vserver = null;

		NetappProvCtx npCtx = createNetappClient(netappId, null);
		try {      
			vserver = this.netappProvider.getVserver(npCtx, vserverName);
		} finally {
			destroyNetappClient(npCtx);
		}

		return vserver;
	} 
	
	/**
	 * Looks the vserver up by UUID; unlike getVserver, no name is needed.
	 */
	public NetappVserver getVserverById(String netappId, String vserverId) {
		NetappVserver vserver = null;

		NetappProvCtx npCtx = createNetappClient(netappId, null);
		try {
			vserver = this.netappProvider.getVserverById(npCtx, vserverId);
		} finally {
			destroyNetappClient(npCtx);
		}

		return vserver;
	}
	
	/**
	 * The vserverId is passed as a filter argument rather than used to scope the session; the null
	 * argument leaves the field selection to the provider.
	 */
	public NetappAggregate[] getAggregatesByVserverId(String netappId, String vserverId) {
		NetappAggregate[] aggregates = null;

		NetappProvCtx npCtx = createNetappClient(netappId, null);
		try {      
			aggregates = this.netappProvider.getAggregatesSummaryByVserverId(npCtx, vserverId, null);
		} finally {
			destroyNetappClient(npCtx);
		}

		return aggregates;
	}

	/**
	 * Some settings can only be applied after creation: when modifyRequired returns a change set,
	 * it is applied to the new vserver. The vserver is then read again by UUID, so the returned
	 * record shows the modified state and not the state right after creation.
	 */
	public NetappVserver vserverCreate(String netappId, NetappVserverCreateParams vserverCreateParams) {
		NetappVserver vserver = null;
		NetappProvCtx npCtx = createNetappClient(netappId, null);

		try {
			vserver = this.netappProvider.createVserver(npCtx, vserverCreateParams.getCreateParams());
			
			NetappVserverModify vserverModify = vserverCreateParams.modifyRequired();
			if(vserverModify != null) {
				// we need to modify the new vserver after it has been created
				this.netappProvider.modifyVserver(npCtx, vserverModify);
				vserver = this.netappProvider.getVserverById(npCtx, vserver.getUuid());
			}
		} finally {
			destroyNetappClient(npCtx);
		}

		return vserver;
	}

	/**
	 * The rename is a separate provider call, done before the attribute modify. A null new name is
	 * replaced with the current one, so the modify request still carries the vserver's name.
	 * Example: current name "vs1", requested "vs2" means rename vs1 to vs2, then modify with name
	 * "vs2". The caller's modify object is changed by this method, and the vserver is read back by
	 * id at the end.
	 */
	public NetappVserver vserverModify(String netappId, String vserverId, NetappVserverModifyParams vserverModifyParams) {
		NetappVserver vserver = null;
		NetappVserverModify vserverModify = vserverModifyParams.getModifyParams();
		NetappProvCtx npCtx = createNetappClient(netappId, null);
		
		try {
			// rename vserver if vserver name is changed
			String oldName = this.netappProvider.getVserverNameById(npCtx, vserverId);
			String newName = vserverModify.getName();
			
			if(newName != null && !newName.equals(oldName)) {
				this.netappProvider.renameVserver(npCtx, oldName, newName);
			}
			if(newName == null) {
				// keep the current name in the modify request
				vserverModify.setName(oldName);
			}
			
			if(vserverModify.isModified()) {
				// we have to modify the vserver
				this.netappProvider.modifyVserver(npCtx, vserverModify);
			}

			vserver = this.netappProvider.getVserverById(npCtx, vserverId); 
		} finally {
			destroyNetappClient(npCtx);
		}

		return vserver;
	}

	/**
	 * The provider destroys by name, so the UUID is resolved within the same session first.
	 */
	public void vserverDeleteById(String netappId, String vserverId) {
		NetappProvCtx npCtx = createNetappClient(netappId, null);

		try {
			String vserverName = this.netappProvider.getVserverNameById(npCtx, vserverId);
			this.netappProvider.destroyVserver(npCtx, vserverName);
		} finally {
			destroyNetappClient(npCtx);
		}
	}	

	/**
	 * Same id-to-name step as vserverDeleteById, followed by a start.
	 */
	public void vserverStartById(String netappId, String vserverId) {
		NetappProvCtx npCtx = createNetappClient(netappId, null);

		try {
			String vserverName = this.netappProvider.getVserverNameById(npCtx, vserverId);
			this.netappProvider.startVserver(npCtx, vserverName);
		} finally {
			destroyNetappClient(npCtx);
		}
	}

	/**
	 * Same id-to-name step, followed by a stop.
	 */
	public void vserverStopById(String netappId, String vserverId) {
		NetappProvCtx npCtx = createNetappClient(netappId, null);

		try {
			String vserverName = this.netappProvider.getVserverNameById(npCtx, vserverId);
			this.netappProvider.stopVserver(npCtx, vserverName);
		} finally {
			destroyNetappClient(npCtx);
		}
	}

	/**
	 * All peer relationships visible to this system.
	 */
	public NetappVserverPeerInfo[] getVserverPeers(String netappId) {
		NetappVserverPeerInfo[] vserverPeers = null;

		NetappProvCtx npCtx = createNetappClient(netappId, null);
		try {            
			vserverPeers = this.netappProvider.getVserverPeers(npCtx);
		} finally {
			destroyNetappClient(npCtx);
		}

		return vserverPeers;
	} 
	
	/**
	 * Same as the list above, filtered by the fields set on query.
	 */
	public NetappVserverPeerInfo[] getVserverPeers(String netappId, NetappVserverPeerInfo query) {
		NetappVserverPeerInfo[]  vserverPeers = null;

		NetappProvCtx npCtx = createNetappClient(netappId, null);
		try {
			vserverPeers = this.netappProvider.getVserverPeers(npCtx, query);
		} finally {
			destroyNetappClient(npCtx);
		}

		return vserverPeers;
	}

	/**
	 * Looks up one relationship by peer cluster, peer vserver and local vserver.
	 */
	public NetappVserverPeerInfo getVserverPeer(String netappId, String peerCluster, String peerVserver, String vserver) {
		NetappVserverPeerInfo vserverPeer = null;

		NetappProvCtx npCtx = createNetappClient(netappId, null);
		try {            
			vserverPeer = this.netappProvider.getVserverPeer(npCtx, peerCluster, peerVserver, vserver);
		} finally {
			destroyNetappClient(npCtx);
		}

		return vserverPeer;
	} 

	/**
	 * Works out whether the peer is this same system. That is the case when no peer id or name is
	 * given, when the given id equals netappId, or when a given name resolves to netappId through
	 * getNetappId. A different system gets its own session; the same system reuses npCtx as
	 * peerNpCtx, with the peer cluster passed as null. Missing vserver names are resolved from
	 * ids, each on its own side. Auto-accept runs only across systems.
	 */
	public NetappVserverPeerInfo vserverPeerCreate(String netappId, NetappVserverPeerCreateParams createParams, boolean autoAccept) {
		NetappVserverPeerInfo vserverPeer = null;
		NetappProvCtx npCtx = createNetappClient(netappId, null);
		NetappProvCtx peerNpCtx = null;
		boolean isSameServer = false;

		try {
			//get peer cluster
			String peerNetappId = createParams.getPeerClusterId();
			if(peerNetappId == null || peerNetappId.isEmpty()) {
				if(createParams.getPeerClusterName() == null || createParams.getPeerClusterName().isEmpty())
				{
					// source and peer are the same
					isSameServer = true;
				}
				else {
					// peer cluster is specified by name
					peerNetappId = getNetappId(createParams.getPeerClusterName());
					if (peerNetappId.equals(netappId)) {
						// managed server
						isSameServer = true;
					}
				}
			} else if (peerNetappId.equals(netappId)) {
				// source and peer are the same
				isSameServer = true;
			}
			
			if(!isSameServer) {
				// Peer is a managed server
				peerNpCtx = createNetappClient(peerNetappId, null);
			}
			else {
				// source and peer are the same
				// shortcut for the algorithm
				peerNpCtx = npCtx;
			}

			// A null peer cluster tells the provider the peering is inside one system.
			String peerCluster = isSameServer ? null : peerNpCtx.getSession().getSystemName();			
			String peerVserver = createParams.getPeerVserverName();
			String vserver = createParams.getVserverName();

			if (peerVserver == null || peerVserver.isEmpty()) {
				// The peer vserver id is resolved on the peer's session, since only that system
				// knows it.
				peerVserver = this.netappProvider.getVserverNameById(peerNpCtx, createParams.getPeerVserverId());
			}

			if (vserver == null || vserver.isEmpty()) {
				vserver = this.netappProvider.getVserverNameById(npCtx, createParams.getVserverId());
			}

			this.netappProvider.createVserverPeer(npCtx, peerCluster, peerVserver, vserver, null);

			//auto accept
			if(autoAccept && !isSameServer)
			{
				// On the peer side the roles swap: the peer accepts with this side's vserver as
				// its remote and its own vserver as local.
				this.netappProvider.acceptVserverPeer(peerNpCtx, vserver, peerVserver);
			}

			vserverPeer = this.netappProvider.getVserverPeer(npCtx, peerCluster, peerVserver, vserver);
		} 
		finally {
			destroyNetappClient(npCtx);
			// When the systems are the same, peerNpCtx is npCtx, which was already closed above,
			// so it is released only when it is a separate session.
			if(!isSameServer && peerNpCtx != null)
			{
				destroyNetappClient(peerNpCtx);
			}
		}
		return vserverPeer;
	}
	
	/**
	 * Deletes the local side first. With deleteBidirect, it also deletes the reverse relationship
	 * on the peer system. That happens only when peerCluster names another system, whose id is
	 * found through getNetappId. Every failure on the peer side is swallowed, so the method's
	 * outcome depends only on the local delete.
	 */
	public void vserverPeerDelete(String netappId, NetappVserverPeerInfo peer, boolean deleteBidirect, boolean force) {
		NetappProvCtx npCtx = createNetappClient(netappId, null);
		NetappProvCtx peerNpCtx = null;
		boolean isSameServer = false;
		try {
			this.netappProvider.deleteVserverPeer(npCtx, peer.getPeerVserver(), peer.getVserver(), force);

			//bidirectional relationship
			if(deleteBidirect)
			{
				try
				{
					// Setup the connection to the peer from the peer's connection
					String peerCluster = peer.getPeerCluster();
					if(peerCluster == null || peerCluster.isEmpty()) {
						// the peer is not managed
						// nothing to do 
						isSameServer = true;
					}
					else if (peerCluster.equals(npCtx.getSession().getSystemName())) {
						// source and peer are the same
						isSameServer = true;
					}

					// An empty peer cluster or this system's own name means there is no second
					// system to clean up.
					if(!isSameServer) 
					{
						String peerNetappId = getNetappId(peerCluster);
						peerNpCtx = createNetappClient(peerNetappId, null);                    
						this.netappProvider.deleteVserverPeer(peerNpCtx, peer.getVserver(), peer.getPeerVserver(), force);
					}
				} catch(Exception e) {}
			}
		} finally {
			destroyNetappClient(npCtx);
			// When deleteBidirect is false, isSameServer stays false, so the null check on
			// peerNpCtx is what prevents destroying a session that was never opened.
			if(!isSameServer && peerNpCtx != null)
			{
				destroyNetappClient(peerNpCtx);
			}
		}
	}
	
	/**
	 * Arguments are passed as peer vserver first, then local vserver, which is the same order used
	 * by reject, resume and suspend.
	 */
	public void vserverPeerAccept(String netappId, NetappVserverPeerInfo peer) {
		NetappProvCtx npCtx = createNetappClient(netappId, null);
		try {
			this.netappProvider.acceptVserverPeer(npCtx, peer.getPeerVserver(), peer.getVserver());
		} finally {
			destroyNetappClient(npCtx);
		}
	}
	
	/**
	 * Same argument order as vserverPeerAccept.
	 */
	public void vserverPeerReject(String netappId, NetappVserverPeerInfo peer) {
		NetappProvCtx npCtx = createNetappClient(netappId, null);
		try {
			this.netappProvider.rejectVserverPeer(npCtx, peer.getPeerVserver(), peer.getVserver());
		} finally {
			destroyNetappClient(npCtx);
		}
	}
	
	/**
	 * Same argument order as vserverPeerAccept; force is passed through unchanged.
	 */
	public void vserverPeerResume(String netappId, NetappVserverPeerInfo peer, boolean force) {
		NetappProvCtx npCtx = createNetappClient(netappId, null);
		try {
			this.netappProvider.resumeVserverPeer(npCtx, peer.getPeerVserver(), peer.getVserver(), force);
		} finally {
			destroyNetappClient(npCtx);
		}
	}
	
	/**
	 * Same as vserverPeerResume, but suspends.
	 */
	public void vserverPeerSuspend(String netappId, NetappVserverPeerInfo peer, boolean force) {
		NetappProvCtx npCtx = createNetappClient(netappId, null);
		try {
			this.netappProvider.suspendVserverPeer(npCtx, peer.getPeerVserver(), peer.getVserver(), force);
		} finally {
			destroyNetappClient(npCtx);
		}
	}
	
	/**
	 * The null argument leaves the summary field selection to the provider.
	 */
	public NetappAggregate[] getAggregates(String netappId) {
		NetappAggregate[] aggreates = null;

		NetappProvCtx npCtx = createNetappClient(netappId, null);
		
		try {
			aggreates = this.netappProvider.getAggregatesSummary(npCtx, null);
		} finally {
			destroyNetappClient(npCtx);
		}
		
		return aggreates;		
	}	
	
	/**
	 * Looks the aggregate up by UUID in a fresh session.
	 */
	public NetappAggregate getAggregateByUUID(String netappId, String aggreagteUUID) {
		NetappAggregate aggregate = null;

		NetappProvCtx npCtx = createNetappClient(netappId, null);		
		try {
			aggregate = this.netappProvider.getAggregateById(npCtx, aggreagteUUID);
		} finally {
			destroyNetappClient(npCtx);
		}
		
		return aggregate;
	}	
	
	/**
	 * Looks the aggregate up by name; createAggregate uses it for its read-back.
	 */
	public NetappAggregate getAggregateByName(String netappId, String aggreagteName) {
		NetappAggregate aggregate = null;

		NetappProvCtx npCtx = createNetappClient(netappId, null);		
		try {
			aggregate = this.netappProvider.getAggregate(npCtx, aggreagteName);
		} finally {
			destroyNetappClient(npCtx);
		}
		
		return aggregate;
	}
	
	/**
	 * Resolves the aggregate UUID to a name, lists its volumes, and on clusters hides internal
	 * volumes. When the UUID gives no name, the result stays null rather than an empty array.
	 */
	public NetappVolume[] getVolumesByAggregateUUID(String netappId, String aggregateUUID)
	{
		NetappVolume[] volumes = null;			
		NetappProvCtx npCtx = createNetappClient(netappId, null);	
		
		try {
			String aggregateName = this.netappProvider.getNameByIdAggregate(npCtx, aggregateUUID);
			if(aggregateName != null && !aggregateName.isEmpty())
			{
				volumes = this.netappProvider.getVolumesByAggregate(npCtx, aggregateName);
				
				if(npCtx.getSession().isCluster()) {
					volumes = getVolumesVisible(npCtx, volumes, null);
				}
			}
		} 
		finally {
			destroyNetappClient(npCtx);
		}
		
		return volumes;
	}
	
	/**
	 * Like the other aggregate actions below, this does nothing, silently, when the UUID resolves
	 * to a null or empty name.
	 */
	public void onLineAggregate(String netappId, String aggregateUUID, Boolean forceOnline, String plexName, Boolean keepSameUuid)
	{
		NetappProvCtx npCtx = createNetappClient(netappId, null);	
		
		try {			
			String aggregateName = this.netappProvider.getNameByIdAggregate(npCtx, aggregateUUID);
			if(aggregateName != null && !aggregateName.isEmpty())
			{
				this.netappProvider.onlineAggregate(npCtx, aggregateName, forceOnline, plexName, keepSameUuid);
			}
		}
		finally	{
			destroyNetappClient(npCtx);
		}
	}
	
	/**
	 * Passes the plex, CIFS delay and unmount flag unchanged after the UUID-to-name step; an
	 * unknown UUID makes it a no-op.
	 */
	public void offLineAggregate(String netappId, String aggregateUUID, String plexName, Integer cifsDelaySeconds, Boolean unmoutVolumes)
	{
		NetappProvCtx npCtx = createNetappClient(netappId, null);	
		
		try {			
			String aggregateName = this.netappProvider.getNameByIdAggregate(npCtx, aggregateUUID);
			if(aggregateName != null && !aggregateName.isEmpty())
			{
				this.netappProvider.offlineAggregate(npCtx, aggregateName, plexName, cifsDelaySeconds, unmoutVolumes);
			}
		}
		finally	{
			destroyNetappClient(npCtx);
		}
	}
	
	/**
	 * The rename needs the current name, so the UUID is resolved first; an unknown UUID does
	 * nothing.
	 */
	public void renameAggregate(String netappId, String aggregateUUID, String newAggregateName)
	{
		NetappProvCtx npCtx = createNetappClient(netappId, null);	
		
		try {			
			String aggregateName = this.netappProvider.getNameByIdAggregate(npCtx, aggregateUUID);
			if(aggregateName != null && !aggregateName.isEmpty())
			{
				this.netappProvider.renameAggregate(npCtx, aggregateName, newAggregateName);
			}
		}
		finally	{
			destroyNetappClient(npCtx);
		}
	}
	
	/**
	 * Same UUID-to-name step and silent no-op as the other aggregate actions.
	 */
	public void destroyAggregate(String netappId, String aggregateUUID, String plexName, Boolean force)
	{
		NetappProvCtx npCtx = createNetappClient(netappId, null);	
		
		try {			
			String aggregateName = this.netappProvider.getNameByIdAggregate(npCtx, aggregateUUID);
			if(aggregateName != null && !aggregateName.isEmpty())
			{
				this.netappProvider.destroyAggregate(npCtx, aggregateName, plexName, force);
			}
		}
		finally	{
			destroyNetappClient(npCtx);
		}
	}
	
	/**
	 * Copies every field from the request into a NetappAggregateCreate. A node name becomes a
	 * one-element node array. After creation the aggregate is read back by name through
	 * getAggregateByName, which opens its own second session while this one is still open.
	 */
	public NetappAggregate createAggregate(String netappId, NetappAggregateCreateParams createParams) {		
		NetappProvCtx npCtx = createNetappClient(netappId, null);	
		NetappAggregate aggrCreate; 

		try {
			NetappAggregateCreate aggrPreCreate = new NetappAggregateCreate();
			aggrPreCreate.setAggrName(createParams.getAggregateName());			
			aggrPreCreate.setBlockType(createParams.getBlockType());
			aggrPreCreate.setChecksumStyle(createParams.getChecksumStyle());
			aggrPreCreate.setDiskCount(createParams.getDiskCount());
			aggrPreCreate.setIsSnaplock(createParams.getIsSnaplock());
			aggrPreCreate.setRaidSize(createParams.getRaidSize());
			aggrPreCreate.setRaidType(createParams.getRaidType());
			aggrPreCreate.setSnapLockType(createParams.getSnapLockType());
			
			aggrPreCreate.setAllowMixedRpm(createParams.getAllowMixedRpm());
			aggrPreCreate.setAllowSameCarrier(createParams.getAllowSameCarrier());
			aggrPreCreate.setDiskSize(createParams.getDiskSize());
			aggrPreCreate.setDiskSizeWithUnit(createParams.getDiskSizeWithUnit()); 
			aggrPreCreate.setDiskType(createParams.getDiskType());
			aggrPreCreate.setDisks(createParams.getDisks());
			aggrPreCreate.setForceSmallAggregate(createParams.getForceSmallAggregate());
			aggrPreCreate.setForceSparePool(createParams.getForceSparePool());
			aggrPreCreate.setHaPolicy(createParams.getHaPolicy());
			aggrPreCreate.setIgnorePoolChecks(createParams.getIgnorePoolChecks());
			aggrPreCreate.setIsMirror(createParams.getIsMirrored());
			aggrPreCreate.setLanguageCode(createParams.getLanguageCode());
			aggrPreCreate.setMirrorDisks(createParams.getMirrorDisks());
			aggrPreCreate.setPreCheck(createParams.getPreCheck());
			aggrPreCreate.setRpm(createParams.getRpm());
			aggrPreCreate.setSimulate(createParams.getSimulate());
			aggrPreCreate.setSparePool(createParams.getSparePool());
			aggrPreCreate.setType(createParams.getType());

			if(createParams.getNodeName() != null) {
				NetappAggregate.NetappAggregateNodeName[] nodeName = new NetappAggregate.NetappAggregateNodeName[1];
				// NetappAggregateNodeName is an inner (non-static) class, so it needs an enclosing
				// NetappAggregate instance; a throwaway instance is created for that.
				nodeName[0] = new NetappAggregate().new NetappAggregateNodeName();
				nodeName[0].setNodeName(createParams.getNodeName());
				aggrPreCreate.setNodes(nodeName);
			}

			this.netappProvider.createAggregate(npCtx, aggrPreCreate);
			aggrCreate = getAggregateByName(netappId, createParams.getAggregateName());
		} 
		finally	{
			destroyNetappClient(npCtx);
		}
		return aggrCreate;
	}	

	/**
	 * Null from the provider becomes an empty array so callers can iterate the result.
	 */
	public NetappSnapvaultStatusInfo[] getSnapvaults(String netappId, NetappSnapvaultQueryInfo queryInfo) {
		NetappSnapvaultStatusInfo[] snapvaults = null;
		NetappProvCtx npCtx = createNetappClient(netappId, null);
		try {
			snapvaults = this.netappProvider.getSnapvaults(npCtx, queryInfo);
		} finally {
			destroyNetappClient(npCtx);
		}
		if (snapvaults == null) {
			snapvaults = new NetappSnapvaultStatusInfo[0];
		}
		return snapvaults;
	}

	/**
	 * A null result is turned into the not-exist exception, thrown after the session is closed.
	 */
	public NetappSnapvaultStatusInfo getSnapvault(String netappId, String systemPath) {
		NetappSnapvaultStatusInfo snapvault = null;
		NetappProvCtx npCtx = createNetappClient(netappId, null);
		try {
			snapvault = this.netappProvider.getSnapvault(npCtx, systemPath);
		} finally {
			destroyNetappClient(npCtx);
		}
		if (snapvault == null) {
			throw new NetappSnapvaultDoesNotExistException(systemPath);
		}
		return snapvault;
	}

	/**
	 * systemPath chooses whose schedules are read; a null result becomes an empty array.
	 */
	public NetappSnapvaultSnapshotScheduleInfo[] getSnapvaultSchedules(String netappId, String systemPath) {
		NetappSnapvaultSnapshotScheduleInfo[] schedules = null;
		NetappProvCtx npCtx = createNetappClient(netappId, null);
		try {
			schedules = this.netappProvider.getSnapvaultSchedules(npCtx, systemPath);
		} finally {
			destroyNetappClient(npCtx);
		}
		if (schedules == null) {
			schedules = new NetappSnapvaultSnapshotScheduleInfo[0];
		}
		return schedules;
	}

	/**
	 * On a cluster with no vserverId, the volume summary supplies both the vserver (to rescope the
	 * session) and the name. Otherwise the name is looked up by id in the session's current scope:
	 * the given vserver, or the whole 7-mode system. The same two-way resolution is repeated in
	 * the volume actions that follow.
	 */
	public void offlineVolume(String netappId, String vserverId, String volumeId, Integer cifsDelayMinutes) {
		NetappProvCtx npCtx = createNetappClient(netappId, vserverId);
		try {
			if (npCtx.getSession().isCluster() && vserverId == null) {
				NetappVolume volume = this.netappProvider.getVolumeSummaryById(npCtx, volumeId, new String[]{"vserverName","name"});
				npCtx.getSession().setVserver(volume.getVserver());
				this.netappProvider.offlineVolume(npCtx, volume.getName(), cifsDelayMinutes);
			} else {
				this.netappProvider.offlineVolume(npCtx, this.netappProvider.getVolumeNameById(npCtx, volumeId), cifsDelayMinutes);
			}
		} finally {
			destroyNetappClient(npCtx);
		}
	}

	/**
	 * Same cluster-versus-scoped name resolution as offlineVolume, followed by an online call.
	 */
	public void onlineVolume(String netappId, String vserverId, String volumeId) {
		NetappProvCtx npCtx = createNetappClient(netappId, vserverId);
		try {
			if (npCtx.getSession().isCluster() && vserverId == null) {
				NetappVolume volume = this.netappProvider.getVolumeSummaryById(npCtx, volumeId, new String[]{"vserverName", "name"});
				npCtx.getSession().setVserver(volume.getVserver());
				this.netappProvider.onlineVolume(npCtx, volume.getName());
			} else {
				this.netappProvider.onlineVolume(npCtx, this.netappProvider.getVolumeNameById(npCtx, volumeId));
			}
		} finally {
			destroyNetappClient(npCtx);
		}
	}

	/**
	 * Same resolution as offlineVolume. The trailing null is the provider's optional fourth
	 * argument, passed empty.
	 */
	public void destroyVolume(String netappId, String vserverId, String volumeId, Boolean force) {
		NetappProvCtx npCtx = createNetappClient(netappId, vserverId);
		try {
			if (npCtx.getSession().isCluster() && vserverId == null) {
				NetappVolume volume = this.netappProvider.getVolumeSummaryById(npCtx, volumeId, new String[]{"vserverName", "name"});
				npCtx.getSession().setVserver(volume.getVserver());
				this.netappProvider.destroyVolume(npCtx, volume.getName(), force, null);
			} else {
				this.netappProvider.destroyVolume(npCtx, this.netappProvider.getVolumeNameById(npCtx, volumeId), force, null);
			}
		} finally {
			destroyNetappClient(npCtx);
		}
	}

	/**
	 * Same resolution as offlineVolume; the CIFS delay is passed through unchanged.
	 */
	public void restrictVolume(String netappId, String vserverId, String volumeId, Integer cifsDelayMinutes) {
		NetappProvCtx npCtx = createNetappClient(netappId, vserverId);
		try {
			if (npCtx.getSession().isCluster() && vserverId == null) {
				NetappVolume volume = this.netappProvider.getVolumeSummaryById(npCtx, volumeId, new String[]{"vserverName", "name"});
				npCtx.getSession().setVserver(volume.getVserver());
				this.netappProvider.restrictVolume(npCtx, volume.getName(), cifsDelayMinutes);
			} else {
				this.netappProvider.restrictVolume(npCtx, this.netappProvider.getVolumeNameById(npCtx, volumeId), cifsDelayMinutes);
			}
		} finally {
			destroyNetappClient(npCtx);
		}
	}

	/**
	 * Same resolution, then the current name and newName are both passed to the rename.
	 */
	public void renameVolume(String netappId, String vserverId, String volumeId, String newName) {
		NetappProvCtx npCtx = createNetappClient(netappId, vserverId);
		try {
			if (npCtx.getSession().isCluster() && vserverId == null) {
				NetappVolume volume = this.netappProvider.getVolumeSummaryById(npCtx, volumeId, new String[]{"vserverName", "name"});
				npCtx.getSession().setVserver(volume.getVserver());
				this.netappProvider.renameVolume(npCtx, volume.getName(), newName);
			} else {
				this.netappProvider.renameVolume(npCtx, this.netappProvider.getVolumeNameById(npCtx, volumeId), newName);
			}
		} finally {
			destroyNetappClient(npCtx);
		}
	}

	/**
	 * Same resolution; newSize is passed through as a string, unparsed.
	 */
	public void resizeVolume(String netappId, String vserverId, String volumeId, String newSize) {
		NetappProvCtx npCtx = createNetappClient(netappId, vserverId);
		try {
			if (npCtx.getSession().isCluster() && vserverId == null) {
				NetappVolume volume = this.netappProvider.getVolumeSummaryById(npCtx, volumeId, new String[]{"vserverName", "name"});
				npCtx.getSession().setVserver(volume.getVserver());
				this.netappProvider.resizeVolume(npCtx, volume.getName(), newSize);
			} else {
				this.netappProvider.resizeVolume(npCtx, this.netappProvider.getVolumeNameById(npCtx, volumeId), newSize);
			}
		} finally {
			destroyNetappClient(npCtx);
		}
	}
	
	/**
	 * Puts the resolved parent volume name into the caller's clone request, which changes that
	 * object. The clone is then read back by the name held in the request, in the same scope, so
	 * the returned record is the new clone.
	 */
	public NetappVolume cloneVolume(String netappId, String vserverId, String volumeId, NetappVolumeCloneParams cloneParams) {
		NetappVolume volClone = null;
		NetappProvCtx npCtx = createNetappClient(netappId, vserverId);
		try {
			if (npCtx.getSession().isCluster() && vserverId == null) {
				NetappVolume volume = this.netappProvider.getVolumeSummaryById(npCtx, volumeId, new String[]{"vserverName","name"});
				npCtx.getSession().setVserver(volume.getVserver());
				cloneParams.getCloneParams().setParentVolume(volume.getName());
			} else {
				cloneParams.getCloneParams().setParentVolume(this.netappProvider.getVolumeNameById(npCtx, volumeId));
			}
			
			this.netappProvider.cloneVolume(npCtx, cloneParams.getCloneParams());
			volClone = this.netappProvider.getVolume(npCtx, cloneParams.getCloneParams().getVolumeName());
		} finally {
			destroyNetappClient(npCtx);
		}
		return volClone;
	}
	
	/**
	 * Same resolution as offlineVolume, then splits the clone.
	 */
	public void splitCloneVolume(String netappId, String vserverId, String volumeId) {
		NetappProvCtx npCtx = createNetappClient(netappId, vserverId);
		try {
			if (npCtx.getSession().isCluster() && vserverId == null) {
				NetappVolume volume = this.netappProvider.getVolumeSummaryById(npCtx, volumeId, new String[]{"vserverName","name"});
				npCtx.getSession().setVserver(volume.getVserver());
				this.netappProvider.splitCloneVolume(npCtx, volume.getName());
			} else {
				this.netappProvider.splitCloneVolume(npCtx, this.netappProvider.getVolumeNameById(npCtx, volumeId));
			}
		} finally {
			destroyNetappClient(npCtx);
		}
		return;
	}

	/**
	 * Same resolution as offlineVolume, returning the provider's space figures.
	 */
	public NetappVolumeSpaceInfo getVolumeSpaceInfo(String netappId, String vserverId, String volumeId) {
		NetappVolumeSpaceInfo spaceInfo = null;
		NetappProvCtx npCtx = createNetappClient(netappId, vserverId);
		try {
			if (npCtx.getSession().isCluster() && vserverId == null) {
				NetappVolume volume = this.netappProvider.getVolumeSummaryById(npCtx, volumeId, new String[]{"vserverName","name"});
				npCtx.getSession().setVserver(volume.getVserver());
				spaceInfo = this.netappProvider.getVolumeSpaceInfo(npCtx, volume.getName());
			} else {
				spaceInfo = this.netappProvider.getVolumeSpaceInfo(npCtx, this.netappProvider.getVolumeNameById(npCtx, volumeId));
			}
		} finally {
			destroyNetappClient(npCtx);
		}
		return spaceInfo;
	}

	/**
	 * An explicit vserverId takes priority over the vserver named in the request body. The create
	 * parameters are built before any session opens, so a bad storage type fails without
	 * contacting the system. After creation, the snapshot reserve is set if given and dedup is
	 * enabled if requested. Compression is applied only when dedup is also on. The volume is then
	 * read back by name.
	 */
	public NetappVolume createVolume(String netappId, String vserverId, NetappVolumeCreateParams createParams) {
		NetappVolume volCreate = null;

		String vserverNameOrId = null;
		if (vserverId != null) {
			vserverNameOrId = vserverId;
		} else {
			vserverNameOrId = createParams.getVserver();
		}

		// The flag given to the helper is whether a vserver was supplied; the session does not
		// exist yet, so its real mode is not known at this point.
		NetappVolumeCreate volCreateParams = formateVolumeCreateParams(createParams, vserverNameOrId != null);
		NetappProvCtx npCtx = createNetappClient(netappId, vserverNameOrId);
		try {
			// A cluster session with no vserver cannot create a volume, so the call is rejected as
			// invalid input before createVolume.
			if (npCtx.getSession().isCluster() && vserverNameOrId == null) {
				// cluster but vserver is not specified.
				throw new NetappInvalidInputException();
			}

			this.netappProvider.createVolume(npCtx, volCreateParams);
			if (createParams.getPercentageSnapshotReserve() != null) {
				this.netappProvider.setSnapshotReserve(npCtx, createParams.getName(), createParams.getPercentageSnapshotReserve());
			}
			if (createParams.getIsDeduplication() != null && createParams.getIsDeduplication()) {
				this.netappProvider.sisEnable(npCtx, createParams.getName());
				
				if (createParams.getIsCompression() != null && createParams.getIsCompression()) {
					this.netappProvider.sisSetCompression(npCtx, createParams.getName(), createParams.getIsCompression());
				}
			}
			volCreate = this.netappProvider.getVolume(npCtx, createParams.getName());
		} finally {
			destroyNetappClient(npCtx);
		}
		return volCreate;
	}

	/**
	 * When the flag is true: "nas" gets junction path "/<name>" (name "data1" gives "/data1").
	 * "san" gets snapshot policy "none" and unix security. "dp" sets the volume type to
	 * storageType exactly as given. Any other value is rejected. When the flag is false, only
	 * "nas" or "san" pass. A null storageType fails every check and is rejected. Thin provisioning
	 * maps to space reserve "none", and anything else to "volume".
	 */
	private NetappVolumeCreate formateVolumeCreateParams(NetappVolumeCreateParams createParams, Boolean isCluster) {
		NetappVolumeCreate volCreateParams = new NetappVolumeCreate();

		volCreateParams.setName(createParams.getName());
		volCreateParams.setAggregate(createParams.getAggregate());
		volCreateParams.setSize(createParams.getSize());

		String storageType = createParams.getStorageType();
		if (isCluster) {
			if ("nas".equalsIgnoreCase(storageType)) {
				volCreateParams.setJunctionPath("/" + volCreateParams.getName());
			} else if ("san".equalsIgnoreCase(storageType)) {
				volCreateParams.setSnapshotPolicy("none");
				volCreateParams.setVolumeSecurityStyle("unix");
			} else if ("dp".equalsIgnoreCase(storageType)) {
				volCreateParams.setVolumeType(storageType);
			} else {
				throw new NetappInvalidInputException();
			}
		} else {
			if (!"nas".equalsIgnoreCase(storageType) && !"san".equalsIgnoreCase(storageType)) {
				throw new NetappInvalidInputException();
			}
		}

		if (createParams.getIsThinProvisioned() != null && createParams.getIsThinProvisioned()) {
			volCreateParams.setSpaceReserve("none");
		} else {
			volCreateParams.setSpaceReserve("volume");
		}

		return volCreateParams;
	}
	
	/**
	 * Reads the full volume, rescopes cluster sessions to its vserver when no vserverId is given,
	 * and renames first. The local record's name is then updated, so every later call uses the new
	 * name. In 7-mode, each setting becomes its own volumeSetOption call. In cluster mode, the
	 * settings are collected into one sparse NetappVolume sent by UUID. Dedup settings are applied
	 * afterwards in both modes, and the volume is read back.
	 */
	public NetappVolume modifyVolume(String netappId, String vserverId, String volumeId, NetappVolumeModifyParams modifyParams) {
		NetappProvCtx npCtx = createNetappClient(netappId, vserverId);
		NetappVolume volCreate = null;
		try {
			NetappVolume volume = this.netappProvider.getVolumeById(npCtx, volumeId);
			if (npCtx.getSession().isCluster() && vserverId == null) {
				npCtx.getSession().setVserver(volume.getVserver());
			}
			
			// modify name
			if (modifyParams.getName() != null && !modifyParams.getName().equals(volume.getName())) {
				this.netappProvider.renameVolume(npCtx, volume.getName(), modifyParams.getName());
				volume.setName(modifyParams.getName());
			}

			// The two branches express the same request with different mechanisms, so a new
			// setting has to be added to both.
			if (!npCtx.getSession().isCluster()) {
				// Data ONTAP mode
				
				if (modifyParams.getSecurityStyle() != null) {
					this.netappProvider.volumeSetSecurityStyle(npCtx, volume.getName(), modifyParams.getSecurityStyle());
				}
				
				if (modifyParams.getIsThinProvisioned() != null) {
					if (modifyParams.getIsThinProvisioned()) {
						this.netappProvider.volumeSetOption(npCtx, volume.getName(), "guarantee", "none");
					} else {
						this.netappProvider.volumeSetOption(npCtx, volume.getName(), "guarantee", "volume");
						
					}
				}
				
				// The boolean is stored as a percentage: true becomes "100" and false becomes "0".
				if (modifyParams.getIsFractionalReserve() != null) { 
					if (modifyParams.getIsFractionalReserve()) {
						this.netappProvider.volumeSetOption(npCtx, volume.getName(), "fractional_reserve", "100");
					} else {
						this.netappProvider.volumeSetOption(npCtx, volume.getName(), "fractional_reserve", "0");
					}
				}
				
				if (modifyParams.getIsSupportUnicode() != null) {
					if (modifyParams.getIsSupportUnicode()) {
						this.netappProvider.volumeSetOption(npCtx, volume.getName(), "create_ucode", "on");
						this.netappProvider.volumeSetOption(npCtx, volume.getName(), "convert_ucode", "on");
					} else {
						this.netappProvider.volumeSetOption(npCtx, volume.getName(), "create_ucode", "off");
						this.netappProvider.volumeSetOption(npCtx, volume.getName(), "convert_ucode", "off");
					}
				}
				
				// The option is named for turning updates off, so it is inverted: atime updates
				// enabled (true) sets no_atime_update to "off".
				if (modifyParams.getIsAtimeUpdate() != null) {
					if (modifyParams.getIsAtimeUpdate()) {
						this.netappProvider.volumeSetOption(npCtx, volume.getName(), "no_atime_update" , "off");
					} else {
						this.netappProvider.volumeSetOption(npCtx, volume.getName(), "no_atime_update", "on");
					}
				}
				
				// When grow is enabled, maximum and increment sizes are passed even if null.
				// Disabling sends mode "off" only.
				if (modifyParams.getIsAutosize() != null) {
					NetappVolumeAutosize autosize = new NetappVolumeAutosize();
					if (modifyParams.getIsAutosize()) {
						autosize.setMode("grow");
						autosize.setMaximunSize(modifyParams.getMaximumSize());
						autosize.setIncrementSize(modifyParams.getIncrementSize());
					} else {
						autosize.setMode("off");
					}
					this.netappProvider.setVolumeAutosize(npCtx, volume.getName(), autosize);
				}
				
				if (modifyParams.getIsSnapshotAutoDelete() != null) {
					if (modifyParams.getIsSnapshotAutoDelete()) {
						this.netappProvider.snapshotSetAutodeleteOption(npCtx, volume.getName(), "state", "on");
					} else {
						this.netappProvider.snapshotSetAutodeleteOption(npCtx, volume.getName(), "state", "off");
					}
				}
			} else {
				// cDOT mode
				NetappVolume volumeWithNewAttr = new NetappVolume();
				
	            // Only attribute groups the caller set are created; groups left null are
	            // presumably left unchanged by the provider's modify.
	            if (modifyParams.getSecurityStyle() != null) {
	            	volumeWithNewAttr.setSecurityAttr(new NetappVolume.SecurityAttr());
	            	volumeWithNewAttr.getSecurityAttr().setStyle(modifyParams.getSecurityStyle());
	            	
	            	// Permissions are sent only together with a security style; permissions given
	            	// alone are ignored.
	            	if (modifyParams.getSecurityPermissions() != null) {
	            		volumeWithNewAttr.getSecurityAttr().setPermissions(modifyParams.getSecurityPermissions());
	            	}
	            }
	            
	            // A single SpaceAttr carries both the guarantee and the fractional reserve, so it
	            // is created when either one is requested.
	            if (modifyParams.getIsThinProvisioned() != null || modifyParams.getIsFractionalReserve() != null) {
	        		volumeWithNewAttr.setSpaceAttr(new NetappVolume.SpaceAttr());
	        		
	            	if (modifyParams.getIsThinProvisioned() != null) {
	            		if (modifyParams.getIsThinProvisioned()) {
	                		volumeWithNewAttr.getSpaceAttr().setSpaceGuarantee("none");
	                	} else {
	                		volumeWithNewAttr.getSpaceAttr().setSpaceGuarantee("volume");
	                	}
	            	}
	            	
	            	if (modifyParams.getIsFractionalReserve() != null) { 
	            		if (modifyParams.getIsFractionalReserve()) {
	                		volumeWithNewAttr.getSpaceAttr().setPercentageFractionalReserve(100);
	                	} else {
	                		volumeWithNewAttr.getSpaceAttr().setPercentageFractionalReserve(0);
	                	}
	            	}
	            }
	            
	            if (modifyParams.getIsAutosize() != null) {
	            	volumeWithNewAttr.setAutosizeAttr(new NetappVolume.AutosizeAttr());
	            	if (modifyParams.getIsAutosize()) {
	            		volumeWithNewAttr.getAutosizeAttr().setMode("grow");
	            		
	            		// Unlike the 7-mode branch, null sizes are left out here instead of being
	            		// passed as null.
	            		if(modifyParams.getMaximumSize() != null) {
	            			volumeWithNewAttr.getAutosizeAttr().setMaximumSize(modifyParams.getMaximumSize());
	            		}
	            		if(modifyParams.getIncrementSize() != null) {
	            			volumeWithNewAttr.getAutosizeAttr().setIncrementSize(modifyParams.getIncrementSize());
	            		}
	            	}
	            	else {
	            		volumeWithNewAttr.getAutosizeAttr().setMode("off");
	            	}
	            }
	            
	            if (modifyParams.getIsSnapshotAutoDelete() != null) {
	            	volumeWithNewAttr.setSnapshotAutodeleteAttr(new NetappVolume.SnapshotAutodeleteAttr());
	            	volumeWithNewAttr.getSnapshotAutodeleteAttr().setIsAutodeleteEnabled(modifyParams.getIsSnapshotAutoDelete());
	            }
	           
	            if (modifyParams.getIsAtimeUpdate() != null) {
	            	volumeWithNewAttr.setPerformanceAttr(new NetappVolume.PerformanceAttr());
	            	volumeWithNewAttr.getPerformanceAttr().setIsAtimeUpdateEnabled(modifyParams.getIsAtimeUpdate());
	            }
	            
	            // A single flag drives both unicode options, the same way the 7-mode branch sets
	            // create_ucode and convert_ucode together.
	            if (modifyParams.getIsSupportUnicode() != null) {
	            	volumeWithNewAttr.setLanguageAttr(new NetappVolume.LanguageAttr());
	            	volumeWithNewAttr.getLanguageAttr().setIsCreateUcodeEnabled(modifyParams.getIsSupportUnicode());
	            	volumeWithNewAttr.getLanguageAttr().setIsConvertUcodeEnabled(modifyParams.getIsSupportUnicode());
	            }
	            
				// Addressed by UUID, so the rename done above does not affect which volume is
				// modified.
				this.netappProvider.modifyVolume(npCtx, volume.getUuid(), volumeWithNewAttr);
			}
			
			if (modifyParams.getIsDeduplication() != null) {
				if (modifyParams.getIsDeduplication()) {
					this.netappProvider.sisEnable(npCtx, volume.getName());
					
					NetappSisConfig sisConfig = new NetappSisConfig();
					
					// The dedup policy is set only on clusters; schedule and compression settings
					// are passed in both modes.
					if (npCtx.getSession().isCluster() && modifyParams.getPolicy() != null) {
						sisConfig.setPolicy(modifyParams.getPolicy());
					}
					if(modifyParams.getSchedule() != null) {
						sisConfig.setSchedule(modifyParams.getSchedule());
					}
					if(modifyParams.getIsCompression() != null) {
						sisConfig.setIsCompression(modifyParams.getIsCompression());
					}
					if(modifyParams.getIsInlineCompression() != null) {
						sisConfig.setIsInlineCompression(modifyParams.getIsInlineCompression());
					}
					
					this.netappProvider.sisSetConfig(npCtx, volume.getName(), sisConfig);
				} else {
					this.netappProvider.sisDisable(npCtx, volume.getName());
				}
			}
			// Prefers the instance UUID when present, falling back to the UUID, the same id choice
			// NetappVolumeToContent uses.
			volCreate = this.netappProvider.getVolumeById(npCtx, volume.getInstanceUuid() != null ? volume.getInstanceUuid() : volume.getUuid());
		} finally {
			destroyNetappClient(npCtx);
		}
		return volCreate;
	}

	/**
	 * Builds a snapvault relationship, with the destination system as netappId. It opens a second
	 * session only when the source is a different system. A destination volume is either created
	 * (when absent and large enough) or checked for size. Then snapvault access and enable are set
	 * both ways across systems, and destination sis, reserve and schedule are configured. Finally
	 * the relationship and optional schedules are created and read back. A failure after this
	 * method created the destination volume takes that volume offline and destroys it.
	 */
	public NetappSnapvaultStatusInfo snapvaultCreate(String netappId, NetappSnapvaultCreateParams createParams) {
		NetappSnapvaultStatusInfo snapvault = null;
		NetappProvCtx sourceNpCtx = null;
		NetappProvCtx destinationNpCtx = null;
		boolean destinationVolumeCreated = false;
		String destinationVolumeName = null;
		if (!createParams.isValid()) {
			throw new NetappInvalidInputException();
		}
		String sourceNetappId = createParams.getSource().getNetappId();
		// A null source id means the source is the same system as the destination.
		boolean isSameNetapp = (sourceNetappId == null || netappId.equals(sourceNetappId));
		destinationNpCtx = createNetappClient(netappId, null);
		try {
			String sourceSystemName = null;
			String destinationSystemName = destinationNpCtx.getSession().getSystemName();
			if (isSameNetapp) {
				sourceNpCtx = destinationNpCtx;
				sourceSystemName = destinationSystemName;
			} else {
				sourceNpCtx = createNetappClient(sourceNetappId, null);
				sourceSystemName = sourceNpCtx.getSession().getSystemName();
			}
			String sourceVolumeName = createParams.getSource().getVolume();
			NetappVolume sourceVolume = this.netappProvider.getVolumeSummary(sourceNpCtx,
					sourceVolumeName,
					new String[] { "totalSpace", "totalReserve" });
			// validate destination volume and if needed create it
			if (createParams.getDestination() != null) {
				// Create a new destination volume
				destinationVolumeName = createParams.getDestinationVolume();
				NetappVolume destinationVolume = null;
				// A not-found exception here is the expected result, because it proves the name is
				// free; any other exception propagates.
				try {
					destinationVolume = this.netappProvider.getVolumeSummary(destinationNpCtx,
							destinationVolumeName, 
							new String[] { "id" });
				} catch (NetappVolumeNotFoundException e) {
				}
				if (destinationVolume != null) {
					throw new NetappVolumeExistedException(destinationVolumeName);
				}
				// the destination volume must not be smaller than the source volume
				long sourceVolumeSize = getVolumeTotalSize(sourceVolume);
				long destinationVolumeSize = createParams.getDestinationVolumeSize(sourceVolumeSize);
				if (destinationVolumeSize < sourceVolumeSize) {
					throw new NetappVolumeSizeTooSmallException(destinationVolumeName);
				}
				NetappVolumeCreate volumeCreateparams = new NetappVolumeCreate();
				volumeCreateparams.setName(destinationVolumeName);
				volumeCreateparams.setAggregate(createParams.getDestination().getAggregate());
				volumeCreateparams.setSize(destinationVolumeSize);
				volumeCreateparams.setSpaceReserve("volume");
				this.netappProvider.createVolume(destinationNpCtx, volumeCreateparams);
				// Set only after createVolume returns, so the cleanup in finally never destroys a
				// volume that already existed before this call.
				destinationVolumeCreated = true;
			} else {
				destinationVolumeName = createParams.getDestinationExisting().getVolume();
				NetappVolume destinationVolume = this.netappProvider.getVolumeSummary(destinationNpCtx,
						destinationVolumeName, 
						new String[] { "totalSpace", "totalReserve" });
				long sourceVolumeSize = getVolumeTotalSize(sourceVolume);
				long destinationVolumeSize = getVolumeTotalSize(destinationVolume);
				if (destinationVolumeSize < sourceVolumeSize) {
					throw new NetappVolumeSizeTooSmallException(destinationVolumeName);
				}
			}
			
			// Access is granted by system name in both directions; on a single system this step is
			// skipped.
			if (isSameNetapp == false) {
				// set the snapvault access on both ends to 2 different systems
				this.netappProvider.setSnapvaultEnable(sourceNpCtx);
				this.netappProvider.setSnapvaultAccess(sourceNpCtx, destinationSystemName);
				this.netappProvider.setSnapvaultEnable(destinationNpCtx);
				this.netappProvider.setSnapvaultAccess(destinationNpCtx, sourceSystemName);
			}
			
			// turn on sis onto the destination volume
			this.netappProvider.sisEnable(destinationNpCtx, destinationVolumeName);
			
			// set the snapshot reserved space
			this.netappProvider.setSnapshotReserve(destinationNpCtx, destinationVolumeName, 0);
			
			// set the snapshot schedule to none.
			NetappSnapshotSchedule snapshotSchedule = new NetappSnapshotSchedule();
			snapshotSchedule.setDays(0);
			snapshotSchedule.setHours(0);
			snapshotSchedule.setMinutes(0);
			this.netappProvider.setSnapshotSchedule(destinationNpCtx, destinationVolumeName, snapshotSchedule);
			
			// create the snap vault relationship.
			String sourcePath = createParams.getSourcePath();
			String destinationPath = createParams.getDestinationPath();
			NetappSnapvaultConfig snapvaultConfig = new NetappSnapvaultConfig();
			snapvaultConfig.setPrimarySystem(sourceSystemName);
			snapvaultConfig.setPrimaryPath(sourcePath);
			snapvaultConfig.setSecondaryPath(destinationPath);
			if (createParams.getConfigure() != null) {
				createParams.getConfigure().toNetappSnapvaultConfig(snapvaultConfig);
			}
			this.netappProvider.snapvaultSecondaryCreateRelationship(destinationNpCtx, snapvaultConfig);

			// The same schedule objects are used for both loops. Each object's volume name is set
			// to the source, then overwritten with the destination, so the caller's list ends up
			// pointing at the destination volume.
			if (createParams.getSchedules() != null) {
				// Create the source schedules
				for(NetappSnapvaultSnapshotScheduleInfo schedule : createParams.getSchedules()) {
					schedule.setVolumeName(sourceVolumeName);
					try {
						this.netappProvider.setSnapvaultPrimarySchedule(sourceNpCtx, schedule);
					} catch (NetappException ex) {
						// failures to create a schedule are ignored
					}
				}
				
				// Create the destination schedules
				for(NetappSnapvaultSnapshotScheduleInfo schedule : createParams.getSchedules()) {
					schedule.setVolumeName(destinationVolumeName);
					try {
						this.netappProvider.setSnapvaultSecondarySchedule(destinationNpCtx, schedule);
					} catch (NetappException ex) {
						// failures to create a schedule are ignored
					}
				}
			}
			
			// retrieve the snapvault relationship back. 
			snapvault = this.netappProvider.getSnapvault(destinationNpCtx, destinationPath);
		} finally {
			// error occurred
			if (snapvault == null) {
				if (destinationVolumeCreated && destinationVolumeName != null) {
					try {
						this.netappProvider.offlineVolume(destinationNpCtx, destinationVolumeName, null);
						this.netappProvider.destroyVolume(destinationNpCtx, destinationVolumeName, Boolean.TRUE, null);
					} catch (NetappException ex) {
						// ignore the exception.
					}
				}
			}
			destroyNetappClient(destinationNpCtx);
			// The source session is released only when it is a separate session; on the same
			// system it is destinationNpCtx, which is already closed.
			if (isSameNetapp == false) {
				if (sourceNpCtx != null) {
					destroyNetappClient(sourceNpCtx);
				}
			}
		}
		return snapvault;
	}

	/**
	 * Releases on the primary system, identified by the primary path plus the secondary's path and
	 * system name.
	 */
	public void snapvaultPrimaryRelease(String netappId, String primaryPath, String secondaryPath, String secondarySystem) {
		NetappProvCtx npCtx = createNetappClient(netappId, null);
		try {
			this.netappProvider.snapvaultPrimaryReleaseRelationship(npCtx, primaryPath, secondaryPath, secondarySystem);
		} finally {
			destroyNetappClient(npCtx);
		}
	}

	/**
	 * Releases on the secondary system, identified by the primary path and system plus the
	 * secondary path.
	 */
	public void snapvaultSecondaryRelease(String netappId, String primaryPath, String primarySystem, String secondaryPath) {
		NetappProvCtx npCtx = createNetappClient(netappId, null);
		try {
			this.netappProvider.snapvaultSecondaryReleaseRelationship(npCtx, primaryPath, primarySystem, secondaryPath);
		} finally {
			destroyNetappClient(npCtx);
		}
	}

	/**
	 * Deletes the relationship, then, unless the volume is kept, takes the destination volume
	 * offline and destroys it. The volume name comes from the secondary path, and errors in that
	 * cleanup are ignored, so the delete itself still counts as successful.
	 */
	public void snapvaultSecondaryDelete(String netappId, String secondaryPath, boolean keepDestinationVolume) {
		NetappProvCtx npCtx = createNetappClient(netappId, null);
		try {
			this.netappProvider.snapvaultSecondaryDeleteRelationship(npCtx, secondaryPath);
			if (keepDestinationVolume == false) {
				String secondaryVolumeName = parseVolumeFromPath(secondaryPath);
				try {
					this.netappProvider.offlineVolume(npCtx, secondaryVolumeName, null);
					this.netappProvider.destroyVolume(npCtx, secondaryVolumeName, Boolean.TRUE, null);
				} catch (NetappException ex) {
					// ignore the exception.
				}
			}
		} finally {
			destroyNetappClient(npCtx);
		}
	}

	/**
	 * The source counts as renamed when a non-null new source path differs from the current one.
	 * The config is rebuilt from the existing relationship with the new path and the caller's
	 * overrides. An incremental transfer starts only when the path changed and notUpdateAtomic is
	 * false.
	 */
	public void snapvaultSecondaryModifyConfiguration(String netappId, NetappSnapvaultStatusInfo snapvault, NetappSnapvaultCreateConfigureParams configParams, boolean notUpdateAtomic) {
		NetappProvCtx npCtx = createNetappClient(netappId, null);
		boolean issourcePathRenamed = false;

		//if new volume path is specified we need to move (modify source)
		if(configParams.getSourcePath() != null && !configParams.getSourcePath().equals(snapvault.getSourcePath())) {
			issourcePathRenamed = true;
		}
		
		try {
			NetappSnapvaultConfig snapvaultConfig = new NetappSnapvaultConfig();			
			snapvaultConfig.setPrimarySystem(snapvault.getSourceSystem());
			snapvaultConfig.setPrimaryPath(issourcePathRenamed ? configParams.getSourcePath(): snapvault.getSourcePath());
			snapvaultConfig.setSecondaryPath(snapvault.getDestinationPath());
			configParams.toNetappSnapvaultConfig(snapvaultConfig);

			//modify
			this.netappProvider.snapvaultSecondaryModifyConfiguration(npCtx, snapvaultConfig);
			
			//initiate accordingly
			if (!notUpdateAtomic && issourcePathRenamed)
			{
				this.netappProvider.snapvaultSecondaryInitiateIncrementalTransfer(npCtx, snapvault.getDestinationPath(), snapvaultConfig.getMaxTransferRate(), null, null);
			}
		} finally {
			destroyNetappClient(npCtx);
		}
	}

	/**
	 * Starts a transfer for the destination path; the null argument is passed through unchanged.
	 */
	public void snapvaultSecondaryInitiateIncrementalTransfer(String netappId, NetappSnapvaultStatusInfo snapvault, Integer maxTransferRate, String primarySnapshot) {
		NetappProvCtx npCtx = createNetappClient(netappId, null);
		try {
			this.netappProvider.snapvaultSecondaryInitiateIncrementalTransfer(npCtx, snapvault.getDestinationPath(), maxTransferRate, null, primarySnapshot);
		} finally {
			destroyNetappClient(npCtx);
		}
	}

	/**
	 * Rebuilds the minimal config (primary system and path, secondary path) from the status record
	 * and resyncs with it.
	 */
	public void snapvaultSecondaryResyncRelationship(String netappId, NetappSnapvaultStatusInfo snapvault) {
		NetappProvCtx npCtx = createNetappClient(netappId, null);
		try {
			NetappSnapvaultConfig snapvaultConfig = new NetappSnapvaultConfig();
			snapvaultConfig.setPrimarySystem(snapvault.getSourceSystem());
			snapvaultConfig.setPrimaryPath(snapvault.getSourcePath());
			snapvaultConfig.setSecondaryPath(snapvault.getDestinationPath());
			this.netappProvider.snapvaultSecondaryResyncRelationship(npCtx, snapvaultConfig, null);
		} finally {
			destroyNetappClient(npCtx);
		}
	}

	/**
	 * Aborts by the relationship's destination path and system.
	 */
	public void snapvaultPrimaryAbortTransfer(String netappId, NetappSnapvaultStatusInfo snapvault, Boolean isHardAbort) {
		NetappProvCtx npCtx = createNetappClient(netappId, null);
		try {
			this.netappProvider.snapvaultPrimaryAbortTransfer(npCtx, snapvault.getDestinationPath(), snapvault.getDestinationSystem(), isHardAbort);
		} finally {
			destroyNetappClient(npCtx);
		}
	}

	/**
	 * Same abort arguments as snapvaultPrimaryAbortTransfer, but issued on the secondary side.
	 */
	public void snapvaultSecondaryAbortTransfer(String netappId, NetappSnapvaultStatusInfo snapvault, Boolean isHardAbort) {
		NetappProvCtx npCtx = createNetappClient(netappId, null);
		try {
			this.netappProvider.snapvaultSecondaryAbortTransfer(npCtx, snapvault.getDestinationPath(), snapvault.getDestinationSystem(), isHardAbort);
		} finally {
			destroyNetappClient(npCtx);
		}
	}

	/**
	 * Sets the schedule, then reads the volume's schedules back and matches on both volume name
	 * and schedule name. A missing match throws after the session is closed, so a schedule that
	 * was not applied shows up as an error.
	 */
	public NetappSnapvaultSnapshotScheduleInfo snapvaultPrimarySetSnapshotSchedule(String netappId, NetappSnapvaultSnapshotScheduleInfo scheduleSet) {
		NetappSnapvaultSnapshotScheduleInfo scheduleGet = null;
		NetappProvCtx npCtx = createNetappClient(netappId, null);
		try {
			// Set the primary schedule first
			this.netappProvider.snapvaultPrimarySetSnapshotSchedule(npCtx, scheduleSet);
			// Query the snapvault schedule back to verify
			NetappSnapvaultSnapshotScheduleInfo[] schedules = this.netappProvider.getSnapvaultSchedules(npCtx, scheduleSet.getVolumeName());
			for (NetappSnapvaultSnapshotScheduleInfo schedule : schedules) {
				if (scheduleSet.getVolumeName().equals(schedule.getVolumeName())
					&& scheduleSet.getScheduleName().equals(schedule.getScheduleName())) {
					scheduleGet = schedule;
					break;
				}
			}
		} finally {
			destroyNetappClient(npCtx);
		}
		if (scheduleGet == null) {
			throw new NetappSnapvaultScheduleDoesNotExistException(scheduleSet.getVolumeName() + ":" + scheduleSet.getScheduleName());
		}

		return scheduleGet;
	}

	/**
	 * Same set-then-verify sequence as the primary version, but on the secondary side.
	 */
	public NetappSnapvaultSnapshotScheduleInfo snapvaultSecondarySetSnapshotSchedule(String netappId, NetappSnapvaultSnapshotScheduleInfo scheduleSet) {
		NetappSnapvaultSnapshotScheduleInfo scheduleGet = null;
		NetappProvCtx npCtx = createNetappClient(netappId, null);
		try {
			// Set the secondary schedule first
			this.netappProvider.snapvaultSecondarySetSnapshotSchedule(npCtx, scheduleSet);
			// Query the snapvault schedule back to verify
			NetappSnapvaultSnapshotScheduleInfo[] schedules = this.netappProvider.getSnapvaultSchedules(npCtx, scheduleSet.getVolumeName());
			for (NetappSnapvaultSnapshotScheduleInfo schedule : schedules) {
				if (scheduleSet.getVolumeName().equals(schedule.getVolumeName())
					&& scheduleSet.getScheduleName().equals(schedule.getScheduleName())) {
					scheduleGet = schedule;
					break;
				}
			}
		} finally {
			destroyNetappClient(npCtx);
		}
		if (scheduleGet == null) {
			throw new NetappSnapvaultScheduleDoesNotExistException(scheduleSet.getVolumeName() + ":" + scheduleSet.getScheduleName());
		}

		return scheduleGet;
	}

	/**
	 * Deletes the named schedule on the primary volume.
	 */
	public void snapvaultPrimaryDeleteSnapshotSchedule(String netappId, String volumeName, String scheduleName) {
		NetappProvCtx npCtx = createNetappClient(netappId, null);
		try {
			this.netappProvider.snapvaultPrimaryDeleteSnapshotSchedule(npCtx, volumeName, scheduleName);
		} finally {
			destroyNetappClient(npCtx);
		}
	}

	/**
	 * Same as the primary delete, with an extra null provider argument.
	 */
	public void snapvaultSecondaryDeleteSnapshotSchedule(String netappId, String volumeName, String scheduleName) {
		NetappProvCtx npCtx = createNetappClient(netappId, null);
		try {
			this.netappProvider.snapvaultSecondaryDeleteSnapshotSchedule(npCtx, volumeName, scheduleName, null);
		} finally {
			destroyNetappClient(npCtx);
		}
	}

	// return HashMap of <NetappName, NetappId>
	private Map<String,String> getNetappNameIdMap()
	{
		// Opens a session to every registered system to learn the name it reports, so it costs one
		// connection per system. Systems that fail to connect are skipped silently. If two systems
		// report the same name, the later one wins.
		List<Netapp> netapps = this.netappRegistar.listAll();
		Map<String, String> idMaps = new HashMap<String, String>();
		for (Netapp netapp : netapps) {
			NetappProvCtx npCtx = null;
			try {            
				npCtx = createNetappClient(netapp.getId(), null);
				idMaps.put(npCtx.getSession().getSystemName(), netapp.getId());
			} catch(Exception ex) {
			} finally {
				if (npCtx != null) {
					destroyNetappClient(npCtx);
				}
			}
		}
		return idMaps;
	}

	/**
	 * Compares case-insensitively, first with the registered name and then with the host address
	 * of each entry in list order, and returns the first match. Returns null when nothing matches.
	 */
	private String getNetappIdByNameFromDb(String netappName) {
		List<Netapp> netapps = this.netappRegistar.listAll();
		for (Netapp netapp : netapps) {
			if (netappName.equalsIgnoreCase(netapp.getName())) {
				return netapp.getId();
			}
			if (netappName.equalsIgnoreCase(netapp.getHostAddress())) {
				return netapp.getId();
			}
		}
		return null;
	}
	
	/**
	 * Tries three sources, from cheapest to most expensive: the name cache, the registry's name
	 * and host fields, and finally a live scan of every system. The scan writes every name it
	 * found into the cache, not only the one asked for, so later lookups hit the cache. Returns
	 * null when all three miss.
	 */
	public String getNetappId(String netappName) {
		// Find in NodeIdCache first
		String netappId = this.nodeIdCacheAssembler.get(netappName);
		if (netappId != null && !netappId.isEmpty()) {
			return netappId;
		}
		// Find from raw DB
		netappId = getNetappIdByNameFromDb(netappName);
		if (netappId != null && !netappId.isEmpty()) {
			return netappId;
		}
		
		// Find in all managed netapp servers
		Map<String, String> netappIdMaps = this.getNetappNameIdMap();
		for (Map.Entry<String, String> entry : netappIdMaps.entrySet()) {
			if (netappName.equalsIgnoreCase(entry.getKey())) {
				netappId = entry.getValue();
			}
			// Add to cache
			this.nodeIdCacheAssembler.add(entry.getKey(),  entry.getValue());
		}
		return netappId;
	}

	// Parses /vol/volumeName/qtree to retrieve volumeName
	private static String parseVolumeFromPath(String path) {
		// Example: "/vol/sv_dst/qt1" splits on runs of "/" into "", "vol", "sv_dst", "qt1", giving
		// "sv_dst". Paths not starting with "/vol/", or with fewer than three parts, give null.
		String volume = null;           
		if (path != null && path.startsWith("/vol/")) {
			String[] items = path.split("/+");
			if (items.length >= 3) {
				volume = items[2];
			}
		}
		return volume;
	}
	
	/**
	 * Sums the total size and total reserve, with a null counted as 0. For example 1000 and null
	 * give 1000.
	 */
	private static long getVolumeTotalSize(NetappVolume volume) {
		long volumeSize = 0;
		if (volume.getSizeTotal() != null) {
			volumeSize += volume.getSizeTotal();
		}
		if (volume.getTotalReserve() != null) {
			volumeSize += volume.getTotalReserve();
		}
		return volumeSize;
	}
	
	/**
	 * Fetches every relationship, then replaces this netapp's cache entries with the list. There
	 * is no break when a match is found, so the whole list is always cached. Matching ignores
	 * case. If the fetch returns null, the cache is left empty and null is returned.
	 */
	private NetappSnapmirror getSnapmirrorFromServer(NetappProvCtx npCtx, String netappId, String snapmirrorId)
	{
		NetappSnapmirror result = null;
		NetappSnapmirror[] snapmirrors = this.netappProvider.getSnapmirrors(npCtx);
		// Replace cache
		this.nodeSnapmirrorIdCache.clear(netappId);
		if (snapmirrors == null) {
			return null;
		}
		for (NetappSnapmirror snapmirror : snapmirrors) {
			String id = snapmirror.getPrimaryKey();
			this.nodeSnapmirrorIdCache.add(netappId, id, snapmirror.getSourceLocation(), snapmirror.getDestinationLocation());
			if (id.equalsIgnoreCase(snapmirrorId)) {
				result = snapmirror;
			}
		}
		return result;
	}
	
	/**
	 * Cache first, then a full server refresh. Throws the not-found exception when neither source
	 * knows the id, so callers can use the pair directly.
	 */
	private SnapmirrorPair getSnapmirrorPair(NetappProvCtx npCtx, String netappId, String snapmirrorId)
	{
		SnapmirrorPair pair = this.nodeSnapmirrorIdCache.get(netappId, snapmirrorId);
		if (pair == null) {
			NetappSnapmirror snapmirror = getSnapmirrorFromServer(npCtx, netappId, snapmirrorId);
			if (snapmirror != null) {
				pair = new SnapmirrorPair(snapmirror.getSourceLocation(), snapmirror.getDestinationLocation());
			}
		}
		if (pair == null) {			
			throw new NetappSnapmirrorNotFoundException();
		}
		return pair;
	}

	/**
	 * On a cache hit the relationship is fetched by its stored locations. On a miss the full
	 * refresh also finds it. Either way a null result throws after the session is closed.
	 */
	public NetappSnapmirror getSnapmirror(String netappId, String snapmirrorId) {
		NetappSnapmirror snapmirror = null;
		NetappProvCtx npCtx = createNetappClient(netappId, null);
		try {
			SnapmirrorPair pair = this.nodeSnapmirrorIdCache.get(netappId, snapmirrorId);
			if (pair == null) {
				snapmirror = getSnapmirrorFromServer(npCtx, netappId, snapmirrorId);
			}
			else
			{
				snapmirror = this.netappProvider.getSnapmirror(npCtx, pair.getSourceLocation(), pair.getDestinationLocation());
			}
		} finally {
			destroyNetappClient(npCtx);
		}
		if (snapmirror == null) {
			throw new NetappSnapmirrorNotFoundException();
		}
		return snapmirror;
	}

	/**
	 * A non-null list replaces this netapp's cache entries. A null list returns an empty array and
	 * leaves the cache as it was.
	 */
	public NetappSnapmirror[] getSnapmirrors(String netappId) {
		NetappSnapmirror[] snapmirrors = null;
		NetappProvCtx npCtx = createNetappClient(netappId, null);
		try {
			snapmirrors = this.netappProvider.getSnapmirrors(npCtx);
			if (snapmirrors == null) {
				snapmirrors = new NetappSnapmirror[0];
			} else {
				// Replace cache data
				this.nodeSnapmirrorIdCache.clear(netappId);
				for (NetappSnapmirror snapmirror : snapmirrors) {
					this.nodeSnapmirrorIdCache.add(
							netappId,
							snapmirror.getPrimaryKey(),
							snapmirror.getSourceLocation(),
							snapmirror.getDestinationLocation()
							);
				}
			}
		} finally {
			destroyNetappClient(npCtx);
		}
		return snapmirrors;
	}

	/**
	 * When a source system is given, it gets its own session, and for a cluster source its cluster
	 * name is written into the create request. The provider receives both contexts (srcCtx may be
	 * null). The new relationship's key is added to the cache so later calls by id hit it.
	 */
	public NetappSnapmirror snapmirrorCreate(String netappId, NetappSnapmirrorCreateParams createParams) {
		NetappSnapmirror snapmirror = null;
		NetappProvCtx npCtx = createNetappClient(netappId, null);
		NetappProvCtx srcCtx = null;
		try {
			String srcNetappId = createParams.getSourceNetappId();
			if (srcNetappId != null) {
				srcCtx = createNetappClient(srcNetappId, null);
				if (srcCtx.getSession().isCluster()) {
					createParams.getCreateParams().setSourceCluster(netappProvider.getClusterName(srcCtx));
				}
			}
			snapmirror = this.netappProvider.createSnapmirror(npCtx, srcCtx, createParams.getCreateParams());
			// Update cache
			this.nodeSnapmirrorIdCache.add(
					netappId,
					snapmirror.getPrimaryKey(),
					snapmirror.getSourceLocation(),
					snapmirror.getDestinationLocation()
					);
		} finally {
			destroyNetappClient(npCtx);
			if (srcCtx != null) {
				destroyNetappClient(srcCtx);
			}
		}
		return snapmirror;
	}

	/**
	 * srcCtx is never set here, so the provider always receives null for it. The cache entry is
	 * removed only after the provider call returns.
	 */
	public void snapmirrorRemove(String netappId, String snapmirrorId, boolean delDestVol) {
		NetappProvCtx npCtx = createNetappClient(netappId, null);
		NetappProvCtx srcCtx = null;
		try {
			String sourceLocation = null;
			String destinationLocation = null;
			
			SnapmirrorPair pair = getSnapmirrorPair(npCtx, netappId, snapmirrorId);
			sourceLocation =  pair.getSourceLocation();
			destinationLocation = pair.getDestinationLocation();
			
			this.netappProvider.removeSnapmirror(npCtx, srcCtx, sourceLocation, destinationLocation, snapmirrorId, delDestVol);
			
			// Remove from cache
			this.nodeSnapmirrorIdCache.remove(netappId,  snapmirrorId);
		} finally {
			destroyNetappClient(npCtx);
		}
	}

	/**
	 * Abort by stored locations; the null flags from replicationStop pass through unchanged.
	 */
	public void snapmirrorAbort(String netappId, String snapmirrorId, Boolean checkOnly, Boolean clearCheckpoint) {
		NetappProvCtx npCtx = createNetappClient(netappId, null);
		try {
			String sourceLocation = null;
			String destinationLocation = null;
			
			SnapmirrorPair pair = getSnapmirrorPair(npCtx, netappId, snapmirrorId);
			sourceLocation =  pair.getSourceLocation();
			destinationLocation = pair.getDestinationLocation();
			
			this.netappProvider.abortSnapmirror(npCtx, sourceLocation, destinationLocation, checkOnly, clearCheckpoint);
		} finally {
			destroyNetappClient(npCtx);
		}
	}

	/**
	 * Break by the stored locations.
	 */
	public void snapmirrorBreak(String netappId, String snapmirrorId) {
		NetappProvCtx npCtx = createNetappClient(netappId, null);
		try {
			String sourceLocation = null;
			String destinationLocation = null;
			
			SnapmirrorPair pair = getSnapmirrorPair(npCtx, netappId, snapmirrorId);
			sourceLocation =  pair.getSourceLocation();
			destinationLocation = pair.getDestinationLocation();
			
			this.netappProvider.breakSnapmirror(npCtx, sourceLocation, destinationLocation);
		} finally {
			destroyNetappClient(npCtx);
		}
	}

	/**
	 * Returns the provider's async result for the resync, so callers can follow the job.
	 */
	public NetappAsyncResult snapmirrorResync(String netappId, String snapmirrorId, String sourceSnapshot, String destinationSnapshot, Integer maxTransferRate, Boolean preserve) {
		NetappProvCtx npCtx = createNetappClient(netappId, null);
		NetappAsyncResult result = null;
		try {
			String sourceLocation = null;
			String destinationLocation = null;
			
			SnapmirrorPair pair = getSnapmirrorPair(npCtx, netappId, snapmirrorId);
			sourceLocation =  pair.getSourceLocation();
			destinationLocation = pair.getDestinationLocation();
			
			result = this.netappProvider.resyncSnapmirror(npCtx, sourceLocation, destinationLocation, sourceSnapshot, destinationSnapshot, maxTransferRate, preserve);
		} finally {
			destroyNetappClient(npCtx);
		}
		return result;
	}

	/**
	 * Rejected on non-cluster systems before the pair lookup, so no cache refresh happens there.
	 */
	public NetappAsyncResult snapmirrorCheck(String netappId, String snapmirrorId, String targetSnapshot) {
		NetappProvCtx npCtx = createNetappClient(netappId, null);
		NetappAsyncResult result = null;
		try {
			if (npCtx.getSession().isCluster() == false) {
				throw new NetappNotClusteredException();
			}
			String sourceLocation = null;
			String destinationLocation = null;
			
			SnapmirrorPair pair = getSnapmirrorPair(npCtx, netappId, snapmirrorId);
			sourceLocation =  pair.getSourceLocation();
			destinationLocation = pair.getDestinationLocation();
			
			result = this.netappProvider.checkSnapmirror(npCtx, sourceLocation, destinationLocation, targetSnapshot);
		} finally {
			destroyNetappClient(npCtx);
		}
		return result;
	}

	/**
	 * Policy, schedule and rate are passed through unchanged; nulls included.
	 */
	public void snapmirrorModify(String netappId, String snapmirrorId, String policy, String schedule, Integer maxTransferRate) {
		NetappProvCtx npCtx = createNetappClient(netappId, null);
		try {
			String sourceLocation = null;
			String destinationLocation = null;
			
			SnapmirrorPair pair = getSnapmirrorPair(npCtx, netappId, snapmirrorId);
			sourceLocation =  pair.getSourceLocation();
			destinationLocation = pair.getDestinationLocation();
			
			this.netappProvider.modifySnapmirror(npCtx, sourceLocation, destinationLocation, policy, schedule, maxTransferRate);
		} finally {
			destroyNetappClient(npCtx);
		}
	}

	/**
	 * Promotion reverses the relationship. The old entry is removed, the reversed relationship is
	 * fetched with the former destination as source, and it is cached under its new key with the
	 * pair swapped. Example: source "vs1:a" and destination "vs2:b" become source "vs2:b" and
	 * destination "vs1:a". Non-cluster systems are rejected first.
	 */
	public void snapmirrorPromote(String netappId, String snapmirrorId) {
		NetappProvCtx npCtx = createNetappClient(netappId, null);
		try {
			if (npCtx.getSession().isCluster() == false) {
				throw new NetappNotClusteredException();
			}
			String sourceLocation = null;
			String destinationLocation = null;
			
			SnapmirrorPair pair = getSnapmirrorPair(npCtx, netappId, snapmirrorId);
			sourceLocation =  pair.getSourceLocation();
			destinationLocation = pair.getDestinationLocation();
			
			this.netappProvider.promoteSnapmirror(npCtx, sourceLocation, destinationLocation);
			
			// Update pair in cache
			this.nodeSnapmirrorIdCache.remove(netappId,  snapmirrorId);
			
			// Get new id
			NetappSnapmirror snapmirror = this.netappProvider.getSnapmirror(npCtx,  destinationLocation, sourceLocation);
			this.nodeSnapmirrorIdCache.add(netappId, snapmirror.getPrimaryKey(), destinationLocation, sourceLocation);			
		} finally {
			destroyNetappClient(npCtx);
		}
	}

	/**
	 * Quiesces by the stored locations.
	 */
	public void snapmirrorQuiesce(String netappId, String snapmirrorId) {
		NetappProvCtx npCtx = createNetappClient(netappId, null);
		try {
			String sourceLocation = null;
			String destinationLocation = null;
			
			SnapmirrorPair pair = getSnapmirrorPair(npCtx, netappId, snapmirrorId);
			sourceLocation =  pair.getSourceLocation();
			destinationLocation = pair.getDestinationLocation();
			
			this.netappProvider.quiesceSnapmirror(npCtx, sourceLocation, destinationLocation); 
		} finally {
			destroyNetappClient(npCtx);
		}
	}

	/**
	 * Resumes by the stored locations; pairs with snapmirrorQuiesce.
	 */
	public void snapmirrorResume(String netappId, String snapmirrorId) {
		NetappProvCtx npCtx = createNetappClient(netappId, null);
		try {
			String sourceLocation = null;
			String destinationLocation = null;
			
			SnapmirrorPair pair = getSnapmirrorPair(npCtx, netappId, snapmirrorId);
			sourceLocation =  pair.getSourceLocation();
			destinationLocation = pair.getDestinationLocation();
			
			this.netappProvider.resumeSnapmirror(npCtx, sourceLocation, destinationLocation); 
		} finally {
			destroyNetappClient(npCtx);
		}
	}

	/**
	 * Returns the provider's async result for the update transfer.
	 */
	public NetappAsyncResult snapmirrorUpdate(String netappId, String snapmirrorId, String sourceSnapshot, String destinationSnapshot, Integer maxTransferRate, String transferPriority) {
		NetappProvCtx npCtx = createNetappClient(netappId, null);
		NetappAsyncResult result = null;
		try {
			String sourceLocation = null;
			String destinationLocation = null;
			
			SnapmirrorPair pair = getSnapmirrorPair(npCtx, netappId, snapmirrorId);
			sourceLocation =  pair.getSourceLocation();
			destinationLocation = pair.getDestinationLocation();
			
			result = this.netappProvider.updateSnapmirror(npCtx, sourceLocation, destinationLocation, sourceSnapshot, destinationSnapshot, maxTransferRate, transferPriority);
		} finally {
			destroyNetappClient(npCtx);
		}
		return result;
	}
	
	/**
	 * Acts on the whole system, not on one relationship.
	 */
	public void snapmirrorOn(String netappId) {
		NetappProvCtx npCtx = createNetappClient(netappId, null);
		try {
			this.netappProvider.snapmirrorOn(npCtx);
		} finally {
			destroyNetappClient(npCtx);
		}
	}

	/**
	 * Counterpart of snapmirrorOn.
	 */
	public void snapmirrorOff(String netappId) {
		NetappProvCtx npCtx = createNetappClient(netappId, null);
		try {
			this.netappProvider.snapmirrorOff(npCtx);
		} finally {
			destroyNetappClient(npCtx);
		}
	}
	
	/**
	 * Thin wrapper that turns the snapmirror, or the not-found exception, into a detail resource.
	 */
	public NodeReplicationDetailResource getReplication(String netappId, String replicationId)
	{
		NetappSnapmirror snapmirror = getSnapmirror(netappId, replicationId);
		return new NodeReplicationDetailResource(snapmirror);
	}
	
	/**
	 * Converts every listed relationship; the listing also refreshes the id cache as a side
	 * effect.
	 */
	public List<NodeReplicationDetailResource> getReplications(String netappId)
	{
		NetappSnapmirror[] snapmirrors = getSnapmirrors(netappId);
		List<NodeReplicationDetailResource> resources = new ArrayList<NodeReplicationDetailResource>();
		for(NetappSnapmirror snapmirror : snapmirrors)
		{
			resources.add(new NodeReplicationDetailResource(snapmirror));
		}
		return resources;
	}
	
		
	/**
	 * The request is first turned into snapmirror create parameters, so the cache update in
	 * snapmirrorCreate applies here too.
	 */
	public NodeReplicationDetailResource replicationCreate(String netappId, NetappReplicationCreateParams createParams)
	{
		NetappSnapmirror snapmirror = snapmirrorCreate(netappId, createParams.generateSnapmirrorCreateParams());
		return new NodeReplicationDetailResource(snapmirror);
	}
	
	/**
	 * Always keeps the destination volume (delDestVol false).
	 */
	public void replicationRemove(String netappId, String replicationId)
	{
		snapmirrorRemove(netappId, replicationId, false);
	}
	
	/**
	 * Abort with both flags null.
	 */
	public void replicationStop(String netappId, String replicationId)
	{
		snapmirrorAbort(netappId, replicationId, null, null);
	}
	
	/**
	 * Passes straight through to snapmirrorBreak.
	 */
	public void replicationBreak(String netappId, String replicationId)
	{
		snapmirrorBreak(netappId, replicationId);
	}
	
	public NetappAsyncResult replicationResync(String netappId, String replicationId)
	{
		/**
		 * sourceSnapshot, destinationSnapshot, maxTransferRate, preserve
		 */
		return snapmirrorResync(netappId, replicationId, null, null, null, null);
	}
	
	/**
	 * The async result of the check is dropped; only failures reach the caller.
	 */
	public void replicationCheck(String netappId, String replicationId, String targetSnapshot)
	{
		snapmirrorCheck(netappId, replicationId, targetSnapshot);
	}
	
	/**
	 * Forwards only the policy, schedule and rate fields.
	 */
	public void replicationModify(String netappId, String replicationId, NetappReplicationModifyParams modifyParams)
	{
		snapmirrorModify(netappId, replicationId, modifyParams.getPolicy(), modifyParams.getSchedule(), modifyParams.getMaxTransferRate());
	}
	
	/**
	 * Passes straight through, so the cache swap in snapmirrorPromote applies.
	 */
	public void replicationPromote(String netappId, String replicationId)
	{
		snapmirrorPromote(netappId, replicationId);
	}
	
	/**
	 * Disabling maps to quiesce.
	 */
	public void replicationDisable(String netappId, String replicationId)
	{
		snapmirrorQuiesce(netappId, replicationId);
	}
	/**
	 * Enabling maps to resume, the counterpart of replicationDisable.
	 */
	public void replicationEnable(String netappId, String replicationId)
	{
		snapmirrorResume(netappId, replicationId);
	}
	
	/**
	 * Only the source snapshot and the transfer priority are forwarded; the destination snapshot
	 * and rate go as null.
	 */
	public NetappAsyncResult replicationStart(String netappId, String replicationId, NetappReplicationStartParams startParams)
	{
		return snapmirrorUpdate(netappId, replicationId, startParams.getSourceSnapshot(), null, null, startParams.getTransferPriority());
	}
	
	/**
	 * Reads a job's status by id in a fresh session.
	 */
	public NetappJobStatus getJobStatus(String netappId, String jobId) {
		NetappJobStatus status = null;
		NetappProvCtx npCtx = createNetappClient(netappId, null);
		
		try {
			status = this.netappProvider.getJobStatus(npCtx, jobId);
		} finally {
			destroyNetappClient(npCtx);
		}
		return status;
	}
	
	/**
	 * Even though the context is already volume-scoped, the summary is read again to get the names
	 * that the file calls take as arguments. A snapshot id or name is resolved to the snapshot
	 * name; a null snapshot means the live file system.
	 */
	public NetappFile getNetappFileStat(String netappId, String volumeId, String snapshotId, String filePath)
	{	
		NetappFile fileStat = new NetappFile();
		NetappProvCtx npCtx = createNetappClientWithVolume(netappId, volumeId);
		try {
			NetappVolume volumeFile = this.netappProvider.getVolumeSummaryById(npCtx, volumeId, new String[] {"name", "vserverName"});
			String volumeName = volumeFile.getName();
			String vserverName = volumeFile.getVserver();
			String snapshotName = null;
			
			if (snapshotId != null) {
				NetappSnapshot snapshot = getSnapshotInternal(npCtx, snapshotId);
				snapshotName = snapshot.getName();
			}
			fileStat = this.netappProvider.getNetappFileStat(npCtx, vserverName, volumeName, snapshotName, filePath);
		} finally {
			destroyNetappClient(npCtx);
		}
		
		return fileStat;
	}
	
	/**
	 * A null count becomes 100. Listing a path that is not a directory throws
	 * NetappFileNotDirectoryException rather than returning an empty list.
	 */
	public NetappFiles getNetappFiles(String netappId, String volumeId, String snapshotId, String filePath, String fileTag, Integer fileCount) {
		NetappFiles files = new NetappFiles();
		int defaultFileCount = 100; //default 100 files return
		if(fileCount == null) { //not specified
			fileCount = defaultFileCount;
		}
		
		NetappProvCtx npCtx = createNetappClientWithVolume(netappId, volumeId);
		
		try {
			NetappVolume volumeFile = this.netappProvider.getVolumeSummaryById(npCtx, volumeId, new String[] {"name", "vserverName"});
			String volumeName = volumeFile.getName();
			String vserverName = volumeFile.getVserver();
			String snapshotName = null;
			
			if (snapshotId != null) {
				NetappSnapshot snapshot = getSnapshotInternal(npCtx, snapshotId);
				snapshotName = snapshot.getName();
			}
			
			NetappFile fileStat = this.netappProvider.getNetappFileStat(npCtx, vserverName, volumeName, snapshotName, filePath);
			if(!fileStat.isDirectory()) {
				throw new NetappFileNotDirectoryException(filePath);
			}
			
			files = this.netappProvider.getNetappFiles(npCtx, vserverName, volumeName, snapshotName, filePath, fileTag, fileCount);
			
		} finally {
			destroyNetappClient(npCtx);
		}
		
		return files;
	}
	
	/**
	 * Pages are requested by a zero-based start index, converted here to one-based. Without a
	 * usable tag, the method walks forward page by page to reach the start. The first page asks
	 * for two extra entries so that "." and ".." can be removed. Example: page size 10, start
	 * index 0 gives startIndex 1 and a count of 12, so one fetch happens and up to 10 entries
	 * remain. Start index 20 gives startIndex 21: two skip fetches (21-10=11, then 11-10=1), then
	 * a final fetch of entries 21 to 30.
	 */
	public NetappFiles getNetappFiles(String netappId, String volumeId, String snapshotId, String filePath, String fileTag, BaseQueryOptions queryOptions) {
		NetappFiles files = new NetappFiles();
		boolean isOmitFolder = false; //flag to omit '.' and '..' in the file list
		int defaultFileCount = 100; //default 100 files return
		int fileCount = queryOptions.getPageSize();
		int startIndex = queryOptions.getPageStartIndex() + 1;
		boolean needNewTag = false;
		String tagUpdated = null;  
		
		// A page size of 0 means none was given, so the 100 default applies.
		if(fileCount == 0) { 
			fileCount = defaultFileCount;
		}
		//isOmitFolder case, get 2 more file back for fake '.' and '..'
		if(startIndex == 1) { 
			isOmitFolder = true;
			fileCount = fileCount + 2;
		}
		
		NetappProvCtx npCtx = createNetappClientWithVolume(netappId, volumeId);
		
		try {
			NetappVolume volumeFile = this.netappProvider.getVolumeSummaryById(npCtx, volumeId, new String[] {"name", "vserverName", "infinite"});
			String volumeName = volumeFile.getName();
			String vserverName = volumeFile.getVserver();
			String snapshotName = null;
			
			if (snapshotId != null) {
				NetappSnapshot snapshot = getSnapshotInternal(npCtx, snapshotId);
				snapshotName = snapshot.getName();
			}
			
			//should not be able to get any files if volume is an infinitevol
			NetappVolume.InfinitevolAattr infinitevoAatrr = volumeFile.getInfinitevolAattr();
			// Volumes that carry an infinite-volume attribute are refused with an API error before
			// any listing.
			if (infinitevoAatrr != null) {
				logger.warn("Volume stateAttr info is not available for volume " + volumeFile.getName());
				throw new NetappAPIErrorException(new Throwable("infinite volume"));
			}
			
			NetappFile fileStat = this.netappProvider.getNetappFileStat(npCtx, vserverName, volumeName, snapshotName, filePath);
			if(!fileStat.isDirectory()) {
				throw new NetappFileNotDirectoryException(filePath == null ? volumeName : filePath);
			}
			
			// A tag lets the provider continue from a previous page. If the tag is unknown, the
			// directory changed, or an API error occurs, the method falls back to the forward walk
			// below.
			if(fileTag != null) {
				try {
					files = this.netappProvider.getNetappFiles(npCtx, vserverName, volumeName, snapshotName, filePath, fileTag, fileCount);
				} catch (NetappONTAPINoEntException e1) {
					needNewTag = true;
				} catch (NetappDirectoryChangedException e2) {
					needNewTag = true;
				} catch (NetappAPIErrorException e) {
					needNewTag = true;
				}
			} else if (startIndex >= 0) {
				needNewTag = true;
			}
			
			//if no new tag input or unknow tag/directory changed error
			//need to fetch page number of tag before the start page number
			if(needNewTag) {
				// Each pass subtracts one page from startIndex and follows the tag from the
				// previous fetch. The loop stops once the remainder is no longer positive, and the
				// fetch after it returns the wanted page.
				while ((startIndex = startIndex - fileCount) > 0) {
					files = this.netappProvider.getNetappFiles(npCtx, vserverName, volumeName, snapshotName, filePath, tagUpdated, fileCount);
					tagUpdated = files.getTag();
				}
				
				files = this.netappProvider.getNetappFiles(npCtx, vserverName, volumeName, snapshotName, filePath, tagUpdated, fileCount);
			}
		} finally {
			destroyNetappClient(npCtx);
		}
		
		//if isOmitFolder then remove '.' and '..' from the file list
		if(isOmitFolder) {
			List<NetappFile> orginFileList = files.getFiles();
			List<NetappFile> newFileList = new ArrayList<NetappFile>();
			for(NetappFile file : orginFileList) {
				if(!file.getName().equals(".") && !file.getName().equals("..")) {
					newFileList.add(file);
				}
			}
			files.setFiles(newFileList);
		}
		
		return files;
	}

	/**
	 * Reads the whole file into memory in 1 MiB (1048576-byte) chunks. Example: 2621440 bytes (2.5
	 * MiB) gives two full reads at offsets 0 and 1048576. The remainder then drops to -524288, and
	 * the final read at offset 2097152 asks for -524288+1048576 = 524288 bytes. A file of 1 MiB or
	 * less is read in one call.
	 */
	public byte[] getNetappFileContent(String netappId, String volumeId, String snapshotId, String filePath)
	{       
		ByteArrayOutputStream baos = null;
		byte[] fileContent = null;
		int maxByteFetch = 1024*1024; //1M bytes
		
		NetappProvCtx npCtx = createNetappClientWithVolume(netappId, volumeId);
		try {
			NetappVolume volumeFile = this.netappProvider.getVolumeSummaryById(npCtx, volumeId, new String[] {"name", "vserverName"});
			String volumeName = volumeFile.getName();
			String vserverName = volumeFile.getVserver(); 
			String snapshotName = null;
			
			if (snapshotId != null) {
				NetappSnapshot snapshot = getSnapshotInternal(npCtx, snapshotId);
				snapshotName = snapshot.getName();
			}
			
			NetappFile fileStat = this.netappProvider.getNetappFileStat(npCtx, vserverName, volumeName, snapshotName, filePath);
			// Directories are rejected; the message uses the volume name when no path was given.
			if (fileStat.isDirectory()) {
				throw new NetappFileNotFileException(filePath == null ? volumeName : filePath);
			}
			
			baos = new ByteArrayOutputStream();
			Long fileRemainSize = fileStat.getSize();
			Integer offset = 0;
			
			if(fileRemainSize <= maxByteFetch) { 
				fileContent = this.netappProvider.getNetappFileContent(npCtx, vserverName, volumeName, snapshotName, filePath, offset.intValue(), fileRemainSize);
				baos.write(fileContent, 0, fileRemainSize.intValue());
				fileContent = null;
			} else {
				// The remainder is reduced before each test, so the last chunk is always handled
				// by the read after the loop, whose length adds the subtracted chunk back.
				while ((fileRemainSize = fileRemainSize - maxByteFetch) > 0L) {
					fileContent = this.netappProvider.getNetappFileContent(npCtx, vserverName, volumeName, snapshotName, filePath, offset.intValue(), maxByteFetch);
					baos.write(fileContent, 0, maxByteFetch);
					offset = offset.intValue() + maxByteFetch;
					fileContent = null;
				}
				
				fileContent = this.netappProvider.getNetappFileContent(npCtx, vserverName, volumeName, snapshotName, filePath, offset.intValue(), fileRemainSize + maxByteFetch);
				baos.write(fileContent, 0, fileRemainSize.intValue() + maxByteFetch);
				fileContent = null;
			}
			fileContent = baos.toByteArray();
		} finally {
			// The stream is closed in finally; a close failure is only logged so that it cannot
			// hide the earlier result or exception.
			try {
				if(baos != null) {
					baos.close();
				}
			} catch (IOException ex) {
				logger.error("IOException", ex);
			}
			destroyNetappClient(npCtx);
		}
		
		return fileContent;
	}
	
	/**
	 * Creates the directory with mode "777", then stats it so the caller gets the new entry's
	 * attributes. The snapshot name, if any, is passed through as given.
	 */
	public NetappFile createNetappDirectory(String netappId, String volumeId, String snapshotId, String filePath)
	{
		NetappFile fileStat = new NetappFile();
		String filePerm = "777";
		
		NetappProvCtx npCtx = createNetappClientWithVolume(netappId, volumeId);
		try {
			
			NetappVolume volumeFile = this.netappProvider.getVolumeSummaryById(npCtx, volumeId, new String[] {"name", "vserverName"});
			String volumeName = volumeFile.getName();
			String vserverName = volumeFile.getVserver();
			String snapshotName = null;
			
			if (snapshotId != null) {
				NetappSnapshot snapshot = getSnapshotInternal(npCtx, snapshotId);
				snapshotName = snapshot.getName();
			}
			
			this.netappProvider.createNetappDirectory(npCtx, vserverName, volumeName, snapshotName, filePath, filePerm);
			fileStat = this.netappProvider.getNetappFileStat(npCtx, vserverName, volumeName, snapshotName, filePath);
			
		} finally {
			destroyNetappClient(npCtx);
		}
		
		return fileStat;
	}
	
	/**
	 * Resolves the volume and optional snapshot name as in createNetappDirectory, then deletes the
	 * path.
	 */
	public void deleteNetappDirectory(String netappId, String volumeId, String snapshotId, String filePath)
	{
		NetappProvCtx npCtx = createNetappClientWithVolume(netappId, volumeId);
		try {
			NetappVolume volumeFile = this.netappProvider.getVolumeSummaryById(npCtx, volumeId, new String[] {"name", "vserverName"});
			String volumeName = volumeFile.getName();
			String vserverName = volumeFile.getVserver();
			String snapshotName = null;
			
			if (snapshotId != null) {
				NetappSnapshot snapshot = getSnapshotInternal(npCtx, snapshotId);
				snapshotName = snapshot.getName();
			}
			
			this.netappProvider.deleteNetappDirectory(npCtx, vserverName, volumeName, snapshotName, filePath);
			
		} finally {
			destroyNetappClient(npCtx);
		}
	}
	
	/**
	 * Builds the top-level content list. On a cluster, only vservers of type "data" are listed, as
	 * collections. In 7-mode, every volume is listed as an object. The caller's permission names
	 * go to the registrar lookup.
	 */
	public NetappContent[] getNetappContents(String netappId, String[] permissions) {
		List<NetappContent> contents = new ArrayList<NetappContent>();
		NetappProvCtx npCtx = createNetappClient(netappId, null, permissions);
		try {
			if (npCtx.getSession().isCluster()) { // cluster mode, list vservers
				NetappVserver[] vservers = netappProvider.getVserversSummary(npCtx,
						new String[] {"id", "name", "vserverType"});

				for (NetappVserver vserver : vservers) {
					// Filter out admin vservers
					if (vserver.getVserverType().equals("data")) {
						contents.add(NetappVserverToContent(netappId, vserver));
					}
				}
			} else { // 7mode, list volumes
				NetappVolume[] volumes = netappProvider.getVolumesSummary(npCtx,
						new String[] {"id", "name"});				
				for (NetappVolume volume : volumes) {
					contents.add(NetappVolumeToContent(netappId, volume));
				}
			}
		} finally {
			destroyNetappClient(npCtx);
		}		
		return contents.toArray(new NetappContent[0]);
	}
	
	/**
	 * Narrower default than createNetappClient's: only "netapp.view".
	 */
	public NetappContent[] getNetappContents(String netappId) {
		return getNetappContents(netappId, new String[] {"netapp.view"});
	}
	
	/**
	 * Cluster only. Lists a vserver's volumes without flexgroup constituents; a null extended
	 * style is kept.
	 */
	public NetappContent[] getNetappContents(String netappId, String vserverId) {
		List<NetappContent> contents = new ArrayList<NetappContent>();
		NetappProvCtx npCtx = createNetappClient(netappId, vserverId);
		try {
			if (!npCtx.getSession().isCluster()) {
				throw new NetappNotClusteredException();				
			}
			
			NetappVolume[] volumes = netappProvider.getVolumesSummaryByVserverId(npCtx, vserverId,
					new String[] {"id", "name", "currFileCount",
					"styleExtended", "isFlexGroup"});
			for (NetappVolume volume : volumes) {				
				if (volume.getStyleExtended() == null || !volume.getStyleExtended().equals("flexgroup_constituent")) {
					contents.add(NetappVolumeToContent(netappId, volume));
				}
			}
		} finally {
			destroyNetappClient(npCtx);
		}
		return contents.toArray(new NetappContent[0]);
	}
	
	/**
	 * Reads through the catalog provider using a context the caller supplied. It neither opens nor
	 * closes sessions, so the caller manages ctx. If the catalog has any vservers, the data
	 * vservers are listed; if it has none, its volumes are listed instead.
	 */
	public NetappContent[] getNetappCatalogContents(NetappProvCtx ctx, String netappId) {
		List<NetappContent> contents = new ArrayList<NetappContent>();		
		NetappVserver[] vservers = this.netappProviderSelector.getCatalog().getVservers(ctx);
				
		if (vservers.length != 0) {
		    for (NetappVserver vserver : vservers) {
		        // Filter out admin vservers
		        if (vserver.getVserverType().equals("data")) {
		        	contents.add(NetappVserverToContent(netappId, vserver));
		        }
		    }
		} else {
			NetappVolume[] volumes = this.netappProviderSelector.getCatalog().getVolumes(ctx);
            for (NetappVolume volume : volumes) {
            	contents.add(NetappVolumeToContent(netappId, volume));
            }
		}
		
		return contents.toArray(new NetappContent[0]);
	}
	
	/**
	 * Catalog volumes of one vserver, listed unfiltered, using the caller's context.
	 */
	public NetappContent[] getNetappCatalogContents(NetappProvCtx ctx, String netappId, String vserverId) {
		List<NetappContent> contents = new ArrayList<NetappContent>();
		NetappVolume[] volumes = this.netappProviderSelector.getCatalog().getVolumesByVserverId(ctx, vserverId);
		
		for (NetappVolume volume : volumes) {				
			contents.add(NetappVolumeToContent(netappId, volume));
		}		
		return contents.toArray(new NetappContent[0]);
	}
	
	/**
	 * The id prefers the instance UUID. The file count is set only when inode data with a used
	 * count is present, so summaries fetched without it leave the field unset.
	 */
	private NetappContent NetappVolumeToContent(String netappId, NetappVolume volume) {
		NetappContent content = new NetappContent();
		content.setId(volume.getInstanceUuid() != null ? volume.getInstanceUuid() : volume.getUuid());
		content.setName(volume.getName());
		content.setNetappId(netappId);
		content.setResourceCategory("object");
		content.setResourceType("volume");
		content.setRbacPath(rbac.getRbacPath(netappId, volume));
		if (volume.getInodeAttr() != null && volume.getInodeAttr().getFilesUsed() != null)
			content.setCurrFileCount(volume.getInodeAttr().getFilesUsed());
		return content;
	}
	
	/**
	 * Vservers become collections with their UUID as id; RBAC is computed per vserver.
	 */
	private NetappContent  NetappVserverToContent(String netappId, NetappVserver vserver) {
		NetappContent content = new NetappContent();
		content.setId(vserver.getUuid());
		content.setName(vserver.getName());
		content.setNetappId(netappId);
		content.setResourceCategory("collection");
		content.setResourceType("vserver");
		content.setRbacPath(rbac.getRbacPath(netappId, vserver));
		return content;
	}
	
	/**
	 * Only policies of that vserver are asked for when vserverId is given and names a data
	 * vserver. Each policy then gets a vserver id: the given one, or, with no vserverId, the UUID
	 * of the vserver named on the policy, which costs one lookup per policy.
	 */
	public NetappSnapmirrorPolicy[] getSnapmirrorPolices(String netappId, String vserverId) {
		NetappSnapmirrorPolicy[] policies = null;
		NetappProvCtx npCtx = createNetappClient(netappId, vserverId);
		try {
			boolean vserverOnly = false;
			if (vserverId != null) {
				NetappVserver vserver = this.netappProvider.getVserverById(npCtx, vserverId);
				if (vserver.getVserverType().equals("data")) {
					vserverOnly = true;
				}
			}
			policies = this.netappProvider.getNetappSnapmirrorPolices(npCtx, vserverOnly);
			if (policies == null) {
				policies = new NetappSnapmirrorPolicy[0];
			}
			
			if (vserverId != null) {
				for (NetappSnapmirrorPolicy policy : policies) {
					policy.setVserverId(vserverId);
				}
			} else {
				for (NetappSnapmirrorPolicy policy : policies) {
					String vserverName = policy.getVserverName();
					NetappVserver vserver = this.netappProvider.getVserver(npCtx, vserverName);
					policy.setVserverId(vserver.getUuid());
				}
			}
		} finally {
			destroyNetappClient(npCtx);
		}
		return policies;
	}
	
	/**
	 * The returned policy is stamped with the caller's vserverId, which may be null.
	 */
	public NetappSnapmirrorPolicy getSnapmirrorPolicy(String netappId, String vserverId, String policyName) {
		NetappSnapmirrorPolicy policy = null;
		NetappProvCtx npCtx = createNetappClient(netappId, vserverId);
		try {
			policy = this.netappProvider.getNetappSnapmirrorPolicy(npCtx, policyName);
			policy.setVserverId(vserverId);
		} finally {
			destroyNetappClient(npCtx);
		}
		return policy;
	}
	
	/**
	 * The created policy is stamped with the caller's vserverId so it matches the list format.
	 */
	public NetappSnapmirrorPolicy createSnapmirrorPolicy(String netappId, String vserverId, NetappSnapmirrorPolicyCreate createParams) {
		NetappSnapmirrorPolicy policy = null;
		NetappProvCtx npCtx = createNetappClient(netappId, vserverId);
		try {
			policy = this.netappProvider.createSnapmirrorPolicy(npCtx, createParams);
			policy.setVserverId(vserverId);
		} finally {
			destroyNetappClient(npCtx);
		}
		return policy;
	}

	/**
	 * Modifies the policy, then reads it back by the name in the request.
	 */
	public NetappSnapmirrorPolicy modifySnapmirrorPolicy(String netappId, String vserverId, NetappSnapmirrorPolicyCreate modifyParams) {
		NetappSnapmirrorPolicy policy = null;
		NetappProvCtx npCtx = createNetappClient(netappId, vserverId);
		try {
			this.netappProvider.modifySnapmirrorPolicy(npCtx, modifyParams);
			policy = this.netappProvider.getNetappSnapmirrorPolicy(npCtx, modifyParams.getName());
			policy.setVserverId(vserverId);
		} finally {
			destroyNetappClient(npCtx);
		}
		return policy;
	}

	/**
	 * Deletes the named policy in the session's vserver scope.
	 */
	public void deleteSnapmirrorPolcy(String netappId, String vserverId, String policyName) {
		NetappProvCtx npCtx = createNetappClient(netappId, vserverId);
		try {
			this.netappProvider.deleteSnapmirrorPolicy(npCtx, policyName);
		} finally {
			destroyNetappClient(npCtx);
		}
	}

	/**
	 * Like the other rule changes, it re-reads the policy so the caller sees the full rule list
	 * after the change.
	 */
	public NetappSnapmirrorPolicy addSnapmirrorPolicyRule(String netappId, String vserverId, String policyName, NetappSnapmirrorPolicyRuleInfo rule) {
		NetappSnapmirrorPolicy policy = null;
		NetappProvCtx npCtx = createNetappClient(netappId, vserverId);
		try {
			this.netappProvider.addSnapmirrorPolicyRule(npCtx, policyName, rule);
			policy = this.netappProvider.getNetappSnapmirrorPolicy(npCtx, policyName);
			policy.setVserverId(vserverId);
		} finally {
			destroyNetappClient(npCtx);
		}
		return policy;
	}

	/**
	 * Same re-read-after-change pattern as addSnapmirrorPolicyRule.
	 */
	public NetappSnapmirrorPolicy modifySnapmirrorPolicyRule(String netappId, String vserverId, String policyName, NetappSnapmirrorPolicyRuleInfo rule) {
		NetappSnapmirrorPolicy policy = null;
		NetappProvCtx npCtx = createNetappClient(netappId, vserverId);
		try {
			this.netappProvider.modifySnapmirrorPolicyRule(npCtx, policyName, rule);
			policy = this.netappProvider.getNetappSnapmirrorPolicy(npCtx, policyName);
			policy.setVserverId(vserverId);
		} finally {
			destroyNetappClient(npCtx);
		}
		return policy;
	}

	/**
	 * The rule is identified by its snapmirror label.
	 */
	public NetappSnapmirrorPolicy removeSnapmirrorPolicyRule(String netappId, String vserverId, String policyName, String snapmirrorLabel) {
		NetappSnapmirrorPolicy policy = null;
		NetappProvCtx npCtx = createNetappClient(netappId, vserverId);
		try {
			this.netappProvider.removeSnapmirrorPolicyRule(npCtx, policyName, snapmirrorLabel);
			policy = this.netappProvider.getNetappSnapmirrorPolicy(npCtx, policyName);
			policy.setVserverId(vserverId);
		} finally {
			destroyNetappClient(npCtx);
		}
		return policy;
	}
	
	/**
	 * Connections are a 7-mode concept here; cluster sessions are rejected. The null argument
	 * lists all connections.
	 */
	public NetappSnapmirrorConnectionInfo[] getSnapmirrorConnections(String netappId) {
		NetappSnapmirrorConnectionInfo[] connections = null;
		NetappProvCtx npCtx = createNetappClient(netappId, null);
		try {
			if (npCtx.getSession().isCluster()) {
				throw new NetappClusteredException();
			}
			connections = this.netappProvider.getSnapmirrorConnections(npCtx, null);
		} finally {
			destroyNetappClient(npCtx);
		}
		return connections;
	}
	
	/**
	 * The name filter may return several entries, and the first is used. An empty or null result
	 * throws object-not-found.
	 */
	public NetappSnapmirrorConnectionInfo getSnapmirrorConnection(String netappId, String name) {
		NetappSnapmirrorConnectionInfo connection = null;
		NetappProvCtx npCtx = createNetappClient(netappId, null);
		try {
			if (npCtx.getSession().isCluster()) {
				throw new NetappClusteredException();
			}
			NetappSnapmirrorConnectionInfo[] connections = this.netappProvider.getSnapmirrorConnections(npCtx, name);
			if (connections != null && connections.length > 0) {
				connection = connections[0];
			}
		} finally {
			destroyNetappClient(npCtx);
		}
		if (connection == null) {
			throw new NetappObjectNotFoundException();
		}
		return connection;
	}

	/**
	 * A null result from the provider is reported as object-not-found.
	 */
	public NetappSnapmirrorConnectionInfo setSnapmirrorConnection(String netappId, NetappSnapmirrorConnectionInfo connectionInfo) {
		NetappSnapmirrorConnectionInfo connection = null;
		NetappProvCtx npCtx = createNetappClient(netappId, null);
		try {
			if (npCtx.getSession().isCluster()) {
				throw new NetappClusteredException();
			}
			connection = this.netappProvider.setSnapmirrorConnection(npCtx, connectionInfo);
		} finally {
			destroyNetappClient(npCtx);
		}
		if (connection == null) {
			throw new NetappObjectNotFoundException();
		}
		return connection;
	}
	
	/**
	 * Rejects clusters like the other connection calls, then deletes by name.
	 */
	public void deleteSnapmirrorConnection(String netappId, String name) {
	  	NetappProvCtx npCtx = createNetappClient(netappId, null);
	  	try {
	  		if (npCtx.getSession().isCluster()) {
				throw new NetappClusteredException();
			}
	  		this.netappProvider.deleteSnapmirrorConnection(npCtx, name);
	  	} finally {
	  		destroyNetappClient(npCtx);
	  	}
	}
	
	/**
	 * Returns the provider's protocol list for the session's scope, null included.
	 */
	public NetappSimpleProtocol[] getProtocols(String netappId, String vserverId) {
		NetappSimpleProtocol[] protocols = null;
		NetappProvCtx npCtx = createNetappClient(netappId, vserverId);
		try {
			protocols = this.netappProvider.getProtocols(npCtx);
	  	} finally {
	  		destroyNetappClient(npCtx);
	  	}
		return protocols;
	}
	
	/**
	 * Lists the addresses serving the given protocol, in the session's scope.
	 */
	public NetappNetaddr[] getProtocolAddresses(String netappId, String vserverId, String protocol) {
		NetappNetaddr[] addrs = null;
		NetappProvCtx npCtx = createNetappClient(netappId, vserverId);
		try {
			addrs = this.netappProvider.getProtocolAddresses(npCtx, protocol);
	  	} finally {
	  		destroyNetappClient(npCtx);
	  	}
		return addrs;		
	}
	
	/**
	 * The volumeId goes to the provider unchanged; no name resolution happens here.
	 */
	public NetappCifsShare[] getCifsShares(String netappId, String vserverId, String volumeId) {
		NetappCifsShare[] shares = null;
		NetappProvCtx npCtx = createNetappClient(netappId, vserverId);
		try {
			shares = this.netappProvider.getCifsShares(npCtx, volumeId);
	  	} finally {
	  		destroyNetappClient(npCtx);
	  	}
		return shares;
	}

	/**
	 * Looks one share up by volume id and share name.
	 */
	public NetappCifsShare getCifsShare(String netappId, String vserverId, String volumeId, String shareName) {
		NetappCifsShare share = null;
		NetappProvCtx npCtx = createNetappClient(netappId, vserverId);
		try {
			share = this.netappProvider.getCifsShare(npCtx, volumeId, shareName);
	  	} finally {
	  		destroyNetappClient(npCtx);
	  	}
		return share;
	}
	
	/**
	 * Takes the request's path as given, with no volume prefix.
	 */
	public NetappCifsShare createCifsShare(String netappId, String vserverId, NetappCifsShareCreate create) {
		NetappCifsShare share = null;
		NetappProvCtx npCtx = createNetappClient(netappId, vserverId);
		try {
			share = this.netappProvider.createCifsShare(npCtx, create);
	  	} finally {
	  		destroyNetappClient(npCtx);
	  	}
		return share;
	}

	/**
	 * With a volume id, the share path is made absolute under the volume: the cluster junction
	 * path, or "/vol/<name>" in 7-mode, followed by the relative path. Example: junction "/data1"
	 * and path "/share" give "/data1/share"; 7-mode volume "vol1" and "/q" give "/vol/vol1/q". A
	 * null relative path sets the path to null. The caller's request is changed.
	 */
	public NetappCifsShare createCifsShare(String netappId, String vserverId, String volumeId, NetappCifsShareCreate create) {
		NetappCifsShare share = null;
		NetappProvCtx npCtx = createNetappClient(netappId, vserverId);
		try {
			if (volumeId != null) {
				String path = null; 
				String volumePath = null;
				if (npCtx.getSession().isCluster()) {
					volumePath = this.netappProvider.getVolumeSummaryById(npCtx, volumeId, new String[] {"junctionPath"}).getJunctionPath();
				} else {
					volumePath = "/vol/" + this.netappProvider.getVolumeNameById(npCtx, volumeId);
				}
				if ((create.getPath() != null)) {
					path = volumePath + create.getPath();
				}
				create.setPath(path);
			}
			share = this.netappProvider.createCifsShare(npCtx, create);
	  	} finally {
	  		destroyNetappClient(npCtx);
	  	}
		return share;
	}	
	
	/**
	 * Prefixes the junction path only on clusters with a volume and a path; in 7-mode the path is
	 * passed as given. The caller's request is changed.
	 */
	public NetappCifsShare modifyCifsShare(String netappId, String vserverId, String volumeId, NetappCifsShareCreate create) {
		NetappCifsShare share = null;
		NetappProvCtx npCtx = createNetappClient(netappId, vserverId);
		try {
			if (npCtx.getSession().isCluster() && volumeId != null && create.getPath() != null) {
				String path = this.netappProvider.getVolumeSummaryById(npCtx, volumeId, new String[] {"junctionPath"}).getJunctionPath();
				if (create.getPath() != null) {
					path = path + create.getPath();
				}
				create.setPath(path);
			}
			share = this.netappProvider.modifyCifsShare(npCtx, create);
	  	} finally {
	  		destroyNetappClient(npCtx);
	  	}
		return share;
	}
	
	/**
	 * Deletes by share name in the session's scope.
	 */
	public void deleteCifsShare(String netappId, String vserverId, String shareName) {
		NetappProvCtx npCtx = createNetappClient(netappId, vserverId);
		try {
			this.netappProvider.deleteCifsShare(npCtx, shareName);
	  	} finally {
	  		destroyNetappClient(npCtx);
	  	}
	}
	
	/**
	 * Turns a snapshot-not-found or volume-not-found into false; other exceptions still propagate.
	 * The lookup uses only netappId and volumeId.
	 */
	public boolean checkSnapshotExist(String netappId, String vserverId, String volumeId, String snapVersionUUID, String name) {
		boolean resultExist = false;
		try {
			NetappSnapshot snapshot = getSnapshotByVersionUUIDAndName(netappId, volumeId, snapVersionUUID, name);
			if (snapshot != null) {
				resultExist = true;
			}
		} catch (NetappSnapshotDoesNotExistException ex) {	
			resultExist = false;
		} catch (NetappVolumeNotFoundException ex) {
			resultExist = false;
		}		
		return resultExist;
	}
}
