/*
 * Looks up, creates, modifies and deletes the snapvault relationships of a node, runs actions on
 * them, and turns the provider's status info into linked resources. Lookups by id go through an id
 * cache. A cache hit fetches one relationship by its destination "system:path", while a miss scans
 * every snapvault on the node and refills the cache. Each change or action first reads the current
 * relationship and checks its state and status before calling the node query service.
 */
package com.melrotra.dp.xsb.api.netapp.resource;

import com.melrotra.dp.xsb.api.netapp.domain.NetappDoesNotExistException;
import com.melrotra.dp.xsb.api.netapp.domain.NetappQuery;
import com.melrotra.dp.xsb.api.netapp.domain.NetappSnapvaultCreateConfigureParams;
import com.melrotra.dp.xsb.api.netapp.domain.NetappSnapvaultCreateParams;
import com.melrotra.dp.xsb.api.netapp.domain.NetappSnapvaultDoesNotExistException;
import com.melrotra.dp.xsb.netappprovider.exception.NetappSnapvaultBusyException;
import com.melrotra.dp.xsb.netappprovider.exception.NetappSnapvaultErrorException;
import com.melrotra.dp.xsb.netappprovider.type.NetappSnapvaultQueryInfo;
import com.melrotra.dp.xsb.netappprovider.type.NetappSnapvaultStatusInfo;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;
import org.springframework.stereotype.Component;

@Component
public class NodeSnapvaultDetailResourceAssembler {

	@Autowired
	private NetappQuery netappQuery;

	@Autowired
	private NodeSnapvaultsIdCacheAssembler nodeSnapvaultsIdCacheAssembler;

	/**
	 * These are the state and status values compared against the provider's status info. The
	 * comparisons are exact and case-sensitive.
	 */
	private final String STATESNAPVAULTED = "snapvaulted";
	private final String STATESOURCE = "source";
	private final String STATUSIDLE = "idle";
	private final String STATUSTRANSFERRING = "transferring";

	/**
	 * Scans every snapvault on the node with extended info and returns the one whose primary key
	 * equals snapvaultId; if several match, the last one wins. It throws
	 * NetappSnapvaultDoesNotExistException when none matches, which includes a node with no
	 * snapvaults.
	 */
	private NetappSnapvaultStatusInfo getSnapvaultImpl(String netappId, String snapvaultId) {
		NetappSnapvaultStatusInfo matchedSnapvault = null;
		NetappSnapvaultQueryInfo queryInfo = new NetappSnapvaultQueryInfo();
		queryInfo.setNeedExtendedInfo(true);
		NetappSnapvaultStatusInfo[] snapvaults = netappQuery.getSnapvaults(netappId, queryInfo);
		for (NetappSnapvaultStatusInfo snapvault : snapvaults) {
			// Refresh the id cache with every snapvault found on the node
			nodeSnapvaultsIdCacheAssembler.add(snapvault.getPrimaryKey(), snapvault.getSourceSystem(), snapvault.getSourcePath(),
					snapvault.getDestinationSystem(), snapvault.getDestinationPath());

			if (snapvaultId.equals(snapvault.getPrimaryKey())) {
				matchedSnapvault = snapvault;
			}
		}
		if (matchedSnapvault == null)
			throw new NetappSnapvaultDoesNotExistException(snapvaultId);

		return matchedSnapvault;
	}

	/**
	 * Joins system and path for the chosen side, so system sysB and path /vol/dst give
	 * "sysB:/vol/dst". It returns null when the id is not cached.
	 */
	private String getSnapvaultSystemPathFromCache(String snapvaultId, boolean isDestination) {
		String systemPath = null;
		NodeSnapvaultsIdCacheAssembler.SnapvaultAttribute snapvaultAttr = nodeSnapvaultsIdCacheAssembler.get(snapvaultId);
		if (snapvaultAttr != null) {
			if (isDestination) {
				systemPath = snapvaultAttr.getDestinationSystem() + ":" + snapvaultAttr.getDestinationPath();
			} else {
				systemPath = snapvaultAttr.getSourceSystem() + ":" + snapvaultAttr.getSourcePath();
			}
		}
		return systemPath;
	}

	/**
	 * On a cache hit this makes one query by destination system path. On a miss it does a full
	 * scan, which also caches the id so the next call takes the single-query path.
	 */
	public NetappSnapvaultStatusInfo getSnapvault(String netappId, String snapvaultId) {
		NetappSnapvaultStatusInfo snapvault = null;
		String systemPath = getSnapvaultSystemPathFromCache(snapvaultId, true);
		if (systemPath == null) {
			snapvault = getSnapvaultImpl(netappId, snapvaultId);
		} else {
			snapvault = netappQuery.getSnapvault(netappId, systemPath);
		}
		return snapvault;
	}

	/**
	 * Returns the cached path of the requested side when there is one. Otherwise it derives the
	 * path from a full scan, which throws if the id is unknown.
	 */
	public String getSnapvaultSystemPath(String netappId, String snapvaultId, boolean isDestination) {
		String systemPath = getSnapvaultSystemPathFromCache(snapvaultId, isDestination);
		if (systemPath == null) {
			NetappSnapvaultStatusInfo snapvault = getSnapvaultImpl(netappId, snapvaultId);
			if (isDestination)
				systemPath = snapvault.getDestinationSystem() + ":" + snapvault.getDestinationPath();
			else
				systemPath = snapvault.getSourceSystem() + ":" + snapvault.getSourcePath();
		}
		return systemPath;
	}

	public NodeSnapvaultDetailResource toResource(String netappId, String snapvaultId) {
		NetappSnapvaultStatusInfo snapvault = getSnapvault(netappId, snapvaultId);
		return toResource(netappId, snapvault);
	}

	/**
	 * The id is the primary key. The links depend on the current state and status, so the resource
	 * only offers the actions those allow.
	 */
	public NodeSnapvaultDetailResource toResource(String netappId, NetappSnapvaultStatusInfo snapvault) {
		NodeSnapvaultDetailResource resource = new NodeSnapvaultDetailResource(snapvault);
		resource.setId(snapvault.getPrimaryKey());
		NodeSnapvaultDetailResourceLinks links = new NodeSnapvaultDetailResourceLinks();
		links.buildLinks(netappId, resource.getId(), snapvault.getState(), snapvault.getStatus());
		resource.setLinks(links);

		return resource;
	}

	/**
	 * Does the same as the overload above, for callers that already hold the node and snapvault
	 * list link builders.
	 */
	public NodeSnapvaultDetailResource toResource(WebMvcLinkBuilder netappIdLink, WebMvcLinkBuilder snapvaultLink,
			NetappSnapvaultStatusInfo snapvault) {
		NodeSnapvaultDetailResource resource = new NodeSnapvaultDetailResource(snapvault);
		resource.setId(snapvault.getPrimaryKey());
		NodeSnapvaultDetailResourceLinks links = new NodeSnapvaultDetailResourceLinks();
		links.buildLinks(netappIdLink, snapvaultLink, resource.getId(), snapvault.getState(), snapvault.getStatus());
		resource.setLinks(links);

		return resource;
	}

	public NodeSnapvaultDetailResource createResource(String netappId, NetappSnapvaultCreateParams createParams) {
		// Perform snapvault destination creation and configuration action
		NetappSnapvaultStatusInfo snapvault = netappQuery.snapvaultCreate(netappId, createParams);
		return toResource(netappId, snapvault);
	}

	/**
	 * Only a relationship in state snapvaulted can be modified; any other state throws
	 * NetappSnapvaultErrorException before any change. With null or unmodified params, nothing is
	 * sent and the current relationship is returned.
	 */
	public NodeSnapvaultDetailResource modifyResource(String netappId, String snapvaultId,
			NetappSnapvaultCreateConfigureParams snapvaultModifyParams, boolean notUpdateAtomic) {
		NetappSnapvaultStatusInfo snapvault = getSnapvault(netappId, snapvaultId);

		if (!STATESNAPVAULTED.equals(snapvault.getState())) {
			throw new NetappSnapvaultErrorException();
		}

		if (snapvaultModifyParams != null && snapvaultModifyParams.isModified()) {
			// Perform snapvault modification configuration

			if (!STATUSIDLE.equals(snapvault.getStatus()))
				notUpdateAtomic = true;

			// A relationship that is not idle always forces notUpdateAtomic to true, whatever the
			// caller passed.
			netappQuery.snapvaultSecondaryModifyConfiguration(netappId, snapvault, snapvaultModifyParams, notUpdateAtomic);

			// Get destination volume attributes to prepare returned object
			snapvault = netappQuery.getSnapvault(netappId, snapvault.getDestinationSystem() + ":" + snapvault.getDestinationPath());
		}

		return toResource(netappId, snapvault);
	}

	/**
	 * Deletes only while the relationship is idle; any other state or status throws
	 * NetappSnapvaultBusyException. If the source and destination systems are the same, this node
	 * id is used for both sides; otherwise the peer id is looked up by system name. Without force,
	 * an unknown peer throws NetappDoesNotExistException before anything changes. With force, only
	 * the local step runs.
	 */
	public void deleteResource(String netappId, String snapvaultId, boolean keepDestinationVolume, boolean force) {
		NetappSnapvaultStatusInfo snapvault = getSnapvault(netappId, snapvaultId);

		// In state source this node is the primary. Its release runs first and any failure
		// propagates, while the peer delete afterwards is best effort.
		if (STATESOURCE.equals(snapvault.getState()) && STATUSIDLE.equals(snapvault.getStatus())) {
			String destinationNetappId = null;
			if (snapvault.getSourceSystem().equals(snapvault.getDestinationSystem()))
				destinationNetappId = netappId; // for intra-cluster snapvault
			else
				destinationNetappId = netappQuery.getNetappId(snapvault.getDestinationSystem());

			if (!force && destinationNetappId == null)
				throw new NetappDoesNotExistException(snapvault.getDestinationSystem());

			// (1) Release the source primary path from this SnapVault
			// relationship
			netappQuery.snapvaultPrimaryRelease(netappId, snapvault.getSourcePath(), snapvault.getDestinationPath(),
					snapvault.getDestinationSystem());

			// (2) try to delete the destination path from the secondary cluster
			if (destinationNetappId != null) {
				try {
					netappQuery.snapvaultSecondaryDelete(destinationNetappId, snapvault.getDestinationPath(), keepDestinationVolume);
				} catch (Exception e) {
					// failure to delete the destination is ignored
				}
			}
		} else if (STATESNAPVAULTED.equals(snapvault.getState()) && STATUSIDLE.equals(snapvault.getStatus())) {
			// In state snapvaulted this node is the secondary. A failure in the local delete stops
			// the method before the source release, and that remote release is best effort.
			String sourceNetappId = null;
			if (snapvault.getSourceSystem().equals(snapvault.getDestinationSystem()))
				sourceNetappId = netappId; // for intra-cluster snapvault
			else
				sourceNetappId = netappQuery.getNetappId(snapvault.getSourceSystem());

			if (!force && sourceNetappId == null)
				throw new NetappDoesNotExistException(snapvault.getSourceSystem());

			// (1) delete the destination path from the secondary cluster
			netappQuery.snapvaultSecondaryDelete(netappId, snapvault.getDestinationPath(), keepDestinationVolume);

			// (2) try to release the source primary path from this SnapVault
			// relationship
			if (sourceNetappId != null) {
				try {
					netappQuery.snapvaultPrimaryRelease(sourceNetappId, snapvault.getSourcePath(), snapvault.getDestinationPath(),
							snapvault.getDestinationSystem());
				} catch (Exception e) {
					// failure to release the source is ignored
				}
			}
		} else {
			throw new NetappSnapvaultBusyException();
		}
	}

	/**
	 * Update and resync both require state snapvaulted and status idle, or they throw
	 * NetappSnapvaultErrorException. The rate and snapshot are passed through unchanged.
	 */
	public void updateAction(String netappId, String snapvaultId, Integer maxTransferRate, String primarySnapshot) {
		NetappSnapvaultStatusInfo snapvault = getSnapvault(netappId, snapvaultId);

		if (!STATESNAPVAULTED.equals(snapvault.getState()) || !STATUSIDLE.equals(snapvault.getStatus()))
			throw new NetappSnapvaultErrorException();

		netappQuery.snapvaultSecondaryInitiateIncrementalTransfer(netappId, snapvault, maxTransferRate, primarySnapshot);
	}

	public void resyncAction(String netappId, String snapvaultId) {
		NetappSnapvaultStatusInfo snapvault = getSnapvault(netappId, snapvaultId);

		if (!STATESNAPVAULTED.equals(snapvault.getState()) || !STATUSIDLE.equals(snapvault.getStatus()))
			throw new NetappSnapvaultErrorException();

		netappQuery.snapvaultSecondaryResyncRelationship(netappId, snapvault);
	}

	/**
	 * Aborts only while transferring: on the secondary when the state is snapvaulted, and on the
	 * primary when it is source. In any other case no call is made and the method returns
	 * normally.
	 */
	public void abortAction(String netappId, String snapvaultId, Boolean isHardAbort) {
		NetappSnapvaultStatusInfo snapvault = getSnapvault(netappId, snapvaultId);

		if (STATESNAPVAULTED.equals(snapvault.getState()) && STATUSTRANSFERRING.equals(snapvault.getStatus())) {
			netappQuery.snapvaultSecondaryAbortTransfer(netappId, snapvault, isHardAbort);
		} else if (STATESOURCE.equals(snapvault.getState()) && STATUSTRANSFERRING.equals(snapvault.getStatus())) {
			netappQuery.snapvaultPrimaryAbortTransfer(netappId, snapvault, isHardAbort);
		}
	}
}
