/*
 * Routes NetApp ONTAP storage management through one entry point: aggregates, volumes, snapshots,
 * SnapMirror and SnapVault relationships, LUNs and iSCSI, CIFS and NFS, vservers and their peers,
 * and consistency groups. Sessions are opened by CreateSession and released by DestroySession. The
 * operations in between reach the session through the context passed to them, except the iSCSI and
 * NFS status calls, which take a session directly. Many list reads log and swallow any exception
 * that is not an XSBException and return an empty array, while most other calls let failures
 * propagate. SnapMirror create and restore share a private peering step that links the source and
 * destination vservers first, and most vserver peer operations are gated by a clustered,
 * 8.2.0-or-later check.
 */
package com.melrotra.dp.xsb.netappprovider.ontap.impl;

import com.melrotra.dp.xsb.commons.XSBException;
import com.melrotra.dp.xsb.netappprovider.NetappProvider;
import com.melrotra.dp.xsb.netappprovider.NetappSession;
import com.melrotra.dp.xsb.netappprovider.exception.NetappAPINotFoundException;
import com.melrotra.dp.xsb.netappprovider.exception.NetappInvalidInputException;
import com.melrotra.dp.xsb.netappprovider.exception.NetappNotClusteredException;
import com.melrotra.dp.xsb.netappprovider.exception.NetappVserverPeerVersionTooLowException;
import com.melrotra.dp.xsb.netappprovider.type.CondenseReq;
import com.melrotra.dp.xsb.netappprovider.type.MediascrubDetailInfo;
import com.melrotra.dp.xsb.netappprovider.type.NetappAggregate;
import com.melrotra.dp.xsb.netappprovider.type.NetappAggregateAdd;
import com.melrotra.dp.xsb.netappprovider.type.NetappAggregateCreate;
import com.melrotra.dp.xsb.netappprovider.type.NetappAggregateCreationResult;
import com.melrotra.dp.xsb.netappprovider.type.NetappAggregateFilerInfo;
import com.melrotra.dp.xsb.netappprovider.type.NetappAggregateRelocationInfo;
import com.melrotra.dp.xsb.netappprovider.type.NetappAggregateSpaceInfo;
import com.melrotra.dp.xsb.netappprovider.type.NetappAsyncResult;
import com.melrotra.dp.xsb.netappprovider.type.NetappCifsAccessControlCreate;
import com.melrotra.dp.xsb.netappprovider.type.NetappCifsAccessControlInfo;
import com.melrotra.dp.xsb.netappprovider.type.NetappCifsConfig;
import com.melrotra.dp.xsb.netappprovider.type.NetappCifsSession;
import com.melrotra.dp.xsb.netappprovider.type.NetappCifsShare;
import com.melrotra.dp.xsb.netappprovider.type.NetappCifsShareCreate;
import com.melrotra.dp.xsb.netappprovider.type.NetappClusterPeer;
import com.melrotra.dp.xsb.netappprovider.type.NetappConsistencyGroup;
import com.melrotra.dp.xsb.netappprovider.type.NetappConsistencyGroupSnapshot;
import com.melrotra.dp.xsb.netappprovider.type.NetappFile;
import com.melrotra.dp.xsb.netappprovider.type.NetappFiles;
import com.melrotra.dp.xsb.netappprovider.type.NetappFlexClone;
import com.melrotra.dp.xsb.netappprovider.type.NetappIGroup;
import com.melrotra.dp.xsb.netappprovider.type.NetappIScsi;
import com.melrotra.dp.xsb.netappprovider.type.NetappJobStatus;
import com.melrotra.dp.xsb.netappprovider.type.NetappLun;
import com.melrotra.dp.xsb.netappprovider.type.NetappLunCreate;
import com.melrotra.dp.xsb.netappprovider.type.NetappLunModify;
import com.melrotra.dp.xsb.netappprovider.type.NetappNetInterface;
import com.melrotra.dp.xsb.netappprovider.type.NetappNetaddr;
import com.melrotra.dp.xsb.netappprovider.type.NetappNfsExport;
import com.melrotra.dp.xsb.netappprovider.type.NetappNodeInfo;
import com.melrotra.dp.xsb.netappprovider.type.NetappPolicy;
import com.melrotra.dp.xsb.netappprovider.type.NetappProtocol;
import com.melrotra.dp.xsb.netappprovider.type.NetappProvCtx;
import com.melrotra.dp.xsb.netappprovider.type.NetappQTree;
import com.melrotra.dp.xsb.netappprovider.type.NetappQuota;
import com.melrotra.dp.xsb.netappprovider.type.NetappSessionReq;
import com.melrotra.dp.xsb.netappprovider.type.NetappSimpleProtocol;
import com.melrotra.dp.xsb.netappprovider.type.NetappSisConfig;
import com.melrotra.dp.xsb.netappprovider.type.NetappSisStart;
import com.melrotra.dp.xsb.netappprovider.type.NetappSnapmirror;
import com.melrotra.dp.xsb.netappprovider.type.NetappSnapmirrorConnectionInfo;
import com.melrotra.dp.xsb.netappprovider.type.NetappSnapmirrorCreate;
import com.melrotra.dp.xsb.netappprovider.type.NetappSnapmirrorDestination;
import com.melrotra.dp.xsb.netappprovider.type.NetappSnapmirrorPolicy;
import com.melrotra.dp.xsb.netappprovider.type.NetappSnapmirrorPolicyCreate;
import com.melrotra.dp.xsb.netappprovider.type.NetappSnapmirrorPolicyRuleInfo;
import com.melrotra.dp.xsb.netappprovider.type.NetappSnapmirrorSchedule;
import com.melrotra.dp.xsb.netappprovider.type.NetappSnapmirrorSyncSchedule;
import com.melrotra.dp.xsb.netappprovider.type.NetappSnapmirrorVolumeStatus;
import com.melrotra.dp.xsb.netappprovider.type.NetappSnapshot;
import com.melrotra.dp.xsb.netappprovider.type.NetappSnapshotSchedule;
import com.melrotra.dp.xsb.netappprovider.type.NetappSnapvault;
import com.melrotra.dp.xsb.netappprovider.type.NetappSnapvaultConfig;
import com.melrotra.dp.xsb.netappprovider.type.NetappSnapvaultQueryInfo;
import com.melrotra.dp.xsb.netappprovider.type.NetappSnapvaultSnapshotScheduleInfo;
import com.melrotra.dp.xsb.netappprovider.type.NetappSnapvaultStatusInfo;
import com.melrotra.dp.xsb.netappprovider.type.NetappSystemOntapiVersion;
import com.melrotra.dp.xsb.netappprovider.type.NetappVfiler;
import com.melrotra.dp.xsb.netappprovider.type.NetappVolume;
import com.melrotra.dp.xsb.netappprovider.type.NetappVolumeAutosize;
import com.melrotra.dp.xsb.netappprovider.type.NetappVolumeClone;
import com.melrotra.dp.xsb.netappprovider.type.NetappVolumeCloneSplitDetailInfo;
import com.melrotra.dp.xsb.netappprovider.type.NetappVolumeCreate;
import com.melrotra.dp.xsb.netappprovider.type.NetappVolumeSpaceInfo;
import com.melrotra.dp.xsb.netappprovider.type.NetappVserver;
import com.melrotra.dp.xsb.netappprovider.type.NetappVserverCreate;
import com.melrotra.dp.xsb.netappprovider.type.NetappVserverModify;
import com.melrotra.dp.xsb.netappprovider.type.NetappVserverPeerInfo;
import com.melrotra.dp.xsb.netappprovider.type.NetappVserverPeerTransitionInfo;
import com.melrotra.dp.xsb.netappprovider.type.ScrubDetailInfo;
import com.melrotra.dp.xsb.netappprovider.type.VerifyDetailInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.MessageSource;
import org.springframework.context.annotation.Primary;
import org.springframework.stereotype.Component;

/**
 * Facade over the ONTAP helpers. Each public method builds a fresh helper around the context's
 * session and delegates to it, so the only state kept here is the message source and the call
 * timeout. Calls that differ between clustered and 7-mode systems branch on session.isCluster()
 * before the helper method is chosen.
 */
@Component
@Primary
public class NetappProviderImpl implements NetappProvider {
	/**
	 * Receives the swallowed failures of the list reads at warn level, and one info line on entry
	 * to most consistency-group calls.
	 */
	private final static Logger logger = LoggerFactory.getLogger(NetappProviderImpl.class);
    /**
     * Handed to every session made by CreateSession. It stays null if setMessages is never called.
     */
    private MessageSource messages;
    
    /**
     * Read from the netapp.ontap.timeout property and passed to every new session. An instance
     * created outside Spring keeps the int default of 0.
     */
    @Value("${netapp.ontap.timeout}")
    private int timeout;
    
    /**
	 * @param messages the messages to set
	 */
	@Autowired
	public void setMessages(MessageSource messages) {
		// Only sessions built by CreateSession after this call get the message source, because
		// CreateSession reads the field when each session is made and never pushes it into
		// sessions that already exist.
		this.messages = messages;
	}

    /**
     * Builds a volumes helper on the session alone. Nothing is caught here, so a failure from the
     * helper reaches the caller unchanged.
     */
    public ArrayList<String> getFgAggregateNames(NetappProvCtx ctx, String volName) {
    	NetappVolumesImpl vols = new NetappVolumesImpl(ctx.getSession());
        return vols.getFgAggregateNames(volName);
    }
    
    /**
     * Looks up by uuid, while getAggregate below looks up by name. Neither catches anything, so an
     * unknown key gives whatever the helper returns or throws.
     */
    public NetappAggregate getAggregateById(NetappProvCtx ctx, String uuid) {
    	NetappAggregates impl = new NetappAggregates(ctx.getSession());
    	return impl.getAggregateById(uuid);
    }
    
    /**
     * Name-based twin of getAggregateById, with the same pass-through of results and failures.
     */
    public NetappAggregate getAggregate(NetappProvCtx ctx, String name) {
    	NetappAggregates impl = new NetappAggregates(ctx.getSession());
    	return impl.getAggregate(name);
    }
    
	/**
	 * Most list reads in this class share one failure rule. XSBException is rethrown unchanged,
	 * while any other exception is logged at warn level and turned into an empty array. An empty
	 * result can therefore mean either nothing found or a failed query; only the log tells them
	 * apart.
	 */
	public NetappAggregate[] getAggregates(NetappProvCtx ctx) {
		// The helper is built inside the try, so a failure while constructing it also falls under
		// the empty-array rule.
		try {
			NetappAggregates aggr = new NetappAggregates(ctx.getSession());
			return aggr.getAggregates();
		}catch (XSBException e){
			throw e;
		}catch (Exception e){
			logger.warn("NetappProvider Aggregates failure: ", e);
			return new NetappAggregate[0];
		}
	}
	
	/**
	 * Vserver-scoped variant. It has no catch, so unlike getAggregates a failed query raises
	 * instead of returning an empty array.
	 */
	public NetappAggregate[] getAggregatesByVserverId(NetappProvCtx ctx, String vserverId) {
		NetappAggregates impl = new NetappAggregates(ctx.getSession());
    	return impl.getAggregatesByVserverId(vserverId);
	}
	
	/**
	 * desiredAttributes is forwarded unchanged to pick which aggregate fields the helper fills;
	 * this wrapper does not check it for null or for an empty array.
	 */
	public NetappAggregate getAggregateSummaryById(NetappProvCtx ctx, String uuid, String[] desiredAttributes) {
		NetappAggregates impl = new NetappAggregates(ctx.getSession());
    	return impl.getAggregateSummaryById(uuid, desiredAttributes);
	}
	
	/**
	 * Same attribute selection as getAggregateSummaryById, keyed by aggregate name instead of
	 * uuid.
	 */
	public NetappAggregate getAggregateSummary(NetappProvCtx ctx, String name, String[] desiredAttributes) {
		NetappAggregates impl = new NetappAggregates(ctx.getSession());
    	return impl.getAggregateSummary(name, desiredAttributes);
	}
	
	/**
	 * Same failure rule as getAggregates: failures other than XSBException give an empty array.
	 */
	public NetappAggregate[] getAggregatesSummary(NetappProvCtx ctx, String[] desiredAttributes) {
		try {
			NetappAggregates aggr = new NetappAggregates(ctx.getSession());
			return aggr.getAggregatesSummary(desiredAttributes);
		}catch (XSBException e){
			throw e;
		}catch (Exception e){
			logger.warn("NetappProvider Aggregates failure: ", e);
			return new NetappAggregate[0];
		}
	}
	
	/**
	 * No catch here, so this vserver-scoped summary raises where getAggregatesSummary would log
	 * and return an empty array.
	 */
	public NetappAggregate[] getAggregatesSummaryByVserverId(NetappProvCtx ctx, String vserverId, String[] desiredAttributes) {
		NetappAggregates impl = new NetappAggregates(ctx.getSession());
    	return impl.getAggregatesSummaryByVserverId(vserverId, desiredAttributes);
	}

    /**
     * Same failure rule as getAggregates, with an empty node array on failure.
     */
    public NetappNodeInfo[] getSystemInfo(NetappProvCtx ctx) {
    	// NetappNode is built from the whole context, not just its session, unlike the aggregate
    	// and volume helpers; the same helper serves licensing and cluster peers below.
    	try {
    	NetappNode node = new NetappNode(ctx);
        return node.getSystemInfo();
    	}catch (XSBException e){
			throw e;
		}catch (Exception e){
			logger.warn("NetappProvider SystemInfo failure: ", e);
			return new NetappNodeInfo[0];
		}
    }
    
	/**
	 * Any failure here, XSBException included, is logged and reported as licensed. A system that
	 * cannot be queried is therefore treated as licensed rather than raising.
	 */
	public boolean isLicensed(NetappProvCtx ctx, String serviceName) {
		// Building the node helper is also inside the try, so even a failure to construct it
		// yields true.
		try {
		NetappNode node = new NetappNode(ctx);
		return node.isLicensed(serviceName);
		}catch (Exception e){
			logger.warn("NetappProvider isLicensed failure: ", e);
			return true;
		}
	}
	
	/**
	 * Same rule as isLicensed: every exception is logged and the answer is true.
	 */
	public boolean isSnapvaultLicensed(NetappProvCtx ctx, boolean isPrimary) {
		try {
		NetappNode node = new NetappNode(ctx);
		return node.isSnapvaultLicensed(isPrimary);
		}catch (Exception e){
			logger.warn("NetappProvider isSnapvaultLicensed failure: ", e);
			return true;
		}
	}
	
	/**
	 * Plain delegation with no catch. An empty array here comes from the helper itself, not from a
	 * swallowed failure as in getAggregates.
	 */
	public NetappVolume[] getVolumes(NetappProvCtx ctx) {
        NetappVolumesImpl vols = new NetappVolumesImpl(ctx.getSession());
        return vols.getVolumes();
    }
	
	/**
	 * The fields to fetch are chosen by desiredAttributes, passed to the helper as given.
	 */
	public NetappVolume[] getVolumesSummary(NetappProvCtx ctx, String[] desiredAttributes) {
		NetappVolumesImpl vols = new NetappVolumesImpl(ctx.getSession());
        return vols.getVolumesSummary(desiredAttributes);
	}
	
	/**
	 * The two flags are Boolean objects, so a caller may pass null and the helper receives null
	 * unchanged.
	 */
	public NetappVolume[] getVolumes(NetappProvCtx ctx, Boolean intMedInfo, Boolean extInfo) {
        NetappVolumesImpl vols = new NetappVolumesImpl(ctx.getSession());
        return vols.getVolumes(intMedInfo, extInfo);
    }
    
    /**
     * A Set cannot hold duplicates, so a name the helper adds twice appears once in the result.
     */
    public Set<String> getVolumeNames(NetappProvCtx ctx) {
    	NetappVolumesImpl vols = new NetappVolumesImpl(ctx.getSession());
        return vols.getVolumeNames();
    }
    
    /**
     * The snapshot helper gets the context and a null volume key; of the calls in this class, only
     * getSnapshots supplies a key.
     */
    public NetappSnapshot createSnapshot(NetappProvCtx ctx) {
        NetappSnapshots snapshots = new NetappSnapshots(ctx, null);
        return snapshots.createSnapshot();
    }
    
    /**
     * Always returns true. A failed delete shows up only as an exception from the helper.
     */
    public boolean deleteSnapshot(NetappProvCtx ctx) {
        NetappSnapshots snapshots = new NetappSnapshots(ctx, null);
        snapshots.deleteSnapshot();
        // Reached only when the helper call returned without throwing.
        return true;
    }
    
    /**
     * The quietly flag is passed through unchanged, and the result is always true.
     */
    public boolean deleteSnapshot(NetappProvCtx ctx, boolean quietly) {
        NetappSnapshots snapshots = new NetappSnapshots(ctx, null);
        snapshots.deleteSnapshot(quietly);
        return true;
    }
    
	/**
	 * Builds a new session on every call and sets the message source on it before CreateSession
	 * runs with the configured timeout. Sessions are released through DestroySession.
	 */
	public NetappSession CreateSession(NetappSessionReq ctx) {
		// A new implementation object is made for every request, so each caller gets its own
		// session object.
		NetappSessionImpl session = new NetappSessionImpl();
		// Set before the session is opened, so the message source is already in place during the
		// open call and for the rest of the session's life; it is null if setMessages never ran.
		session.setMsgRes(this.messages);
		// Every session gets the same configured timeout; this method offers no per-request
		// timeout.
		session.CreateSession(ctx, timeout);
		// Any exception from CreateSession propagates before this line, so a returned session is
		// one whose open call completed.
		return session;

	}
	
	/**
	 * A null session is ignored, so cleanup code can call this without a null check.
	 */
	public void DestroySession(NetappSession session) {
		if (session != null) {
			session.DestroySession();
		}
	}

    /**
     * Same failure rule as getAggregates, with an empty snapshot array on failure.
     */
    public NetappSnapshot[] getSnapshots(NetappProvCtx ctx, String volumePrimaryKey) {
    	try {
    	// Unlike the other snapshot calls, this one hands the helper the volume key, so the
    	// listing is scoped by it.
    	NetappSnapshots snapshots = new NetappSnapshots(ctx, volumePrimaryKey);
        return snapshots.getSnapshots();	
    	}catch (XSBException e){
			throw e;
		}catch (Exception e){
			logger.warn("NetappProvider Snapshot failure: ", e);
			return new NetappSnapshot[0];
		}
    }
    
    /**
     * Not supported by this provider. It always throws NetappAPINotFoundException, so the return
     * below is never reached.
     */
    public NetappSnapshot getSnapshotById(NetappProvCtx ctx, String nodeId, String volumeId, String snapshotId) {
    	notSupportedException();
    	return null;
    }
    
    /**
     * Uses the same null-key helper as createSnapshot. There is no catch, so failures propagate.
     */
    public NetappSnapshotSchedule getSnapshotSchedules(NetappProvCtx ctx) {
        NetappSnapshots snapshots = new NetappSnapshots(ctx, null);
        return snapshots.getSnapshotSchedule();
    }
    
    /**
     * NetappSnapmirrors is built on the whole context, as in every SnapMirror call in this class.
     */
    public NetappSnapmirror[] getSnapmirrors(NetappProvCtx ctx) {
    	NetappSnapmirrors snapmirrors = new NetappSnapmirrors(ctx);
    	return snapmirrors.getSnapmirrors();
    }
    
    /**
     * Locations are passed as given. Their form, such as vserver:volume as parsed in
     * removeSnapmirror, is not checked here.
     */
    public NetappSnapmirror getSnapmirror(NetappProvCtx ctx, String source_location, String destination_location) {
    	NetappSnapmirrors snapmirrors = new NetappSnapmirrors(ctx);
    	return snapmirrors.getSnapmirror(source_location, destination_location);
    }
    
	/**
	 * Looks the relationship up by its id rather than by source and destination locations.
	 */
	public NetappSnapmirror getClusterSnapmirrorById(NetappProvCtx ctx,
			String snapmirrorId) {
		NetappSnapmirrors impl = new NetappSnapmirrors(ctx);
		return impl.getSnapmirror(snapmirrorId);
	}
    
    /**
     * Reads schedules straight from the helper. The sync variant below is a separate helper call,
     * and neither result is filtered here.
     */
    public NetappSnapmirrorSchedule[] getSnapmirrorSchedules(NetappProvCtx ctx){
        NetappSnapmirrors snapmirrors = new NetappSnapmirrors(ctx);
        return snapmirrors.getSnapmirrorSchedules();
    }

    /**
     * Same shape as getSnapmirrorSchedules, with no catch.
     */
    public NetappSnapmirrorSyncSchedule[] getSnapmirrorSyncSchedules(NetappProvCtx ctx){
        NetappSnapmirrors snapmirrors = new NetappSnapmirrors(ctx);
        return snapmirrors.getSnapmirrorSyncSchedules();
    }
    
    /**
     * Takes a volume name rather than a pair of location strings like the other SnapMirror reads.
     */
    public NetappSnapmirrorVolumeStatus getSnapmirrorVolumeStatus(NetappProvCtx ctx, String volName) {
    	NetappSnapmirrors impl = new NetappSnapmirrors(ctx);
    	return impl.getVolumeStatus(volName);
    }
    
    /**
     * Creates a SnapMirror relationship and returns it. On a clustered destination, the request is
     * validated, the source vserver is filled in, and vserver peering is ensured; a 7-mode source
     * then turns the request into a transition relationship. On a 7-mode destination, the
     * relationship is initialized and then read back by its locations.
     */
    public NetappSnapmirror createSnapmirror(NetappProvCtx ctx, NetappProvCtx srcCtx, NetappSnapmirrorCreate create) {

    	NetappSnapmirror snapmirror = null;
    	// The destination context decides the path, and every create is sent through ctx. srcCtx
    	// supplies the source vserver name, the mode check and, during peering, the source cluster
    	// name and a session for the accept step.
    	if (ctx.getSession().isCluster()) {
    		// check input
    		if (!create.isValid()) {
    			// Thrown before any remote call, so invalid input leaves no peering or
    			// relationship behind.
    			throw new NetappInvalidInputException();
    		}

    		// The source vserver defaults to the system name of the source session. Without a
    		// source context there is nothing to take it from, so the request is rejected.
    		if (create.getSourceVserver() == null) {
    			if (srcCtx == null) 
    				throw new NetappInvalidInputException();
    			else
    				create.setSourceVserver(srcCtx.getSession().getSystemName());
    		}

    		// Must run before the transition rewrite below, because that rewrite clears the source
    		// vserver, and peering needs the source vserver.
    		checkAndCreateVserverPeer(ctx, srcCtx, create.getSourceVserver(), create.getDestinationVserver());

    		// transition?
    		if (srcCtx != null && !srcCtx.getSession().isCluster()) {
    			// Worked example: source vserver vf1 and source volume vol1 give the location
    			// vf1:vol1. A null volume would be concatenated as the text null, giving vf1:null.
    			create.setSourceLocation(create.getSourceVserver() + ':' + create.getSourceVolume());
    			// Cleared after the location is built, so the transition request names its source
    			// only through that location string, with no vserver, volume or cluster fields.
    			create.setSourceVserver(null);
    			create.setSourceVolume(null);
    			create.setSourceCluster(null);
    			// Only the 7-mode-to-clustered case overrides the relationship type; other
    			// clustered creates keep whatever type the request carried.
    			create.setRelationshipType("transition_data_protection");
    		}

    		NetappSnapmirrors impl = new NetappSnapmirrors(ctx);
        	// The clustered create returns the relationship itself, so no read-back is needed,
        	// unlike the 7-mode path below.
        	snapmirror = impl.create(create);
    	} else { // 7m
    		// 7-mode has its own validity check. The clustered checks, peering and transition
    		// handling do not apply here.
    		if (!create.isValid7m()) {
    			throw new NetappInvalidInputException();
    		}

    		NetappSnapmirrors impl = new NetappSnapmirrors(ctx);
    		// The 7-mode initialize returns nothing, so the relationship is fetched again by its
    		// source and destination locations.
    		impl.initialize7m(create.getSourceLocation(), create.getSourceSnapshot(), create.getDestinationLocation(), create.getDestinationSnapshot(), create.getMaxTransferRate());
        	snapmirror = impl.getSnapmirror(create.getSourceLocation(), create.getDestinationLocation());
    	}

    	return snapmirror;
    }	

    /**
     * Makes sure the source and destination vservers are peered before a relationship is created
     * or restored. sourceVserver must not be null, because it is compared by equals below. A peer
     * lookup that throws XSBException counts as "no peer yet". A failure while creating the peer
     * is not caught and reaches the caller.
     */
    private void checkAndCreateVserverPeer(NetappProvCtx ctx, NetappProvCtx srcCtx, String sourceVserver, String destinationVserver) {

    	// Starts true; only the single-vserver, single-cluster case below switches it off.
    	boolean checkVserverPeer = true;
    	// True marks a 7-mode source, which uses a transition peer instead of an ordinary vserver
    	// peer.
    	boolean tdp = false;

    	// The else belongs to the inner if, so tdp becomes true only when a source context exists
    	// and its system is not clustered. With no source context, the source cluster stays null
    	// and tdp stays false, so the ordinary vserver peer path is taken.
    	String sourceCluster = null;
    	if (srcCtx != null ) 
    		if (srcCtx.getSession().isCluster())
    			sourceCluster = getClusterName(srcCtx);
    		else
    			tdp = true;


    	// multi-tenant?
		String destCluster = getClusterName(ctx);
    	// Peering is skipped only for a relationship inside one vserver of one cluster: not a
    	// transition, the same vserver name on both ends, and the source cluster either unknown or
    	// equal to the destination cluster. For example, vs1 to vs1 with no source context needs
    	// no peer. vs1 to vs1 between two different clusters still needs one.
    	if (!tdp && sourceVserver.equals(destinationVserver) && (sourceCluster == null || sourceCluster.equals(destCluster))) 
    		checkVserverPeer = false;
    	
		// All peer lookups and creates below go through the destination session; only the final
		// accept uses the source session.
		if (checkVserverPeer) {
			NetappVserverPeerImpl vserver_peer_impl = new NetappVserverPeerImpl(ctx.getSession());

			// Transition peers link a 7-mode source to a clustered vserver and are created from
			// the destination session only. The result of the create is kept but not checked
			// further, and no accept step follows.
			if (tdp) {
				NetappVserverPeerTransitionInfo peer;
				try {
					// The lookup takes the source vserver first and the destination vserver
					// second, the same order used by the create below.
					peer = vserver_peer_impl.getVserverPeerTransition(sourceVserver, destinationVserver); 
				} catch (XSBException e) {
					peer = null;	
				}

				if (peer == null) {
					// The middle argument, an address in the createVserverPeerTransition signature
					// further down this class, is passed as null here.
					peer = vserver_peer_impl.createVserverPeerTransition(sourceVserver, null, destinationVserver);
				}
			} else {
				NetappVserverPeerInfo peer;
				try {
					// sourceCluster is null when srcCtx is null, and the helper receives that null
					// as the peer cluster.
					peer = vserver_peer_impl.getVserverPeer(sourceCluster, sourceVserver, destinationVserver);
				} catch (XSBException e) {
					peer = null;	
				}

				// After a create, the peer is read again so that its state can be checked below.
				// This second lookup is not wrapped, so an XSBException from it propagates.
				if (peer == null) {
					// The applications argument is null here, unlike the public createVserverPeer,
					// which forwards the caller's list.
					vserver_peer_impl.createVserverPeer(sourceCluster, sourceVserver, destinationVserver, null);
					peer = vserver_peer_impl.getVserverPeer(sourceCluster, sourceVserver, destinationVserver);
				}

				// RESUME
				if (srcCtx != null && peer != null && 
					!peer.getPeerState().equals("peered") && !getClusterName(ctx).equals(getClusterName(srcCtx))) {
					// A peer that is not yet "peered" between two different clusters is accepted
					// from the source side. The vserver roles are swapped there: the destination
					// vserver is the peer and the source vserver is local. Within one cluster no
					// accept is sent. With no source context there is no session to accept from.
					NetappVserverPeerImpl srcPeer = new NetappVserverPeerImpl(srcCtx.getSession());
					// Worked case: destination vs2 on cluster c2 and source vs1 on cluster c1 with
					// a peer not yet peered. The accept runs on c1 with vs2 as the peer vserver
					// and vs1 as the local one.
					srcPeer.acceptVserverPeer(destinationVserver, sourceVserver);
				}
			}
		}
    }
    
	/**
	 * Removes a relationship. On clustered ONTAP 8.2.0 or later, it is first released, then
	 * destroyed from the destination, and the destination volume is destroyed when delDestVol is
	 * set. On 7-mode only a release is sent, through the source context, so srcCtx must not be
	 * null on that path.
	 */
	public void removeSnapmirror(NetappProvCtx ctx, NetappProvCtx srcCtx, String sourceLocation, String destinationLocation, String snapmirrorId, boolean delDestVol) {
		// The mode comes from the destination context; srcCtx only decides where the release is
		// sent, and on 7-mode it is the only context used.
		if (ctx.getSession().isCluster()) {
			// Built on the destination context. It performs the destroy in every clustered case,
			// and the release when the source side is absent or in 7-mode.
			NetappSnapmirrors impl = new NetappSnapmirrors(ctx);
			// On clustered systems below 8.2.0 the whole release step is skipped.
			if (ctx.getSession().checkOntapVersion(8, 2, 0)){
					// With no source context, or with a 7-mode source, the release is sent from
					// the destination. A failure is only logged, so the destroy below still runs.
					if ( srcCtx == null || !srcCtx.getSession().isCluster() ) { 
						try {
							impl.release(sourceLocation, destinationLocation, snapmirrorId, null);
						} catch(Exception e){
							// Only the message is logged, not the stack trace, and the method goes
							// on to the destroy.
							logger.warn("relase snapmirror faild. " + e.getMessage());
						}
					} else {
						// A clustered source releases through its own session. A failure here is
						// not caught, and it stops the removal before the destroy.
						NetappSnapmirrors srcImpl = new NetappSnapmirrors(srcCtx);
						if (ctx.getSession().checkOntapVersion(8, 2, 0))
							srcImpl.release(sourceLocation, destinationLocation, snapmirrorId, null);
					}
			}

			// Below 8.2.0 nothing is released, and the relationship is only destroyed.
			impl.destroy(sourceLocation, destinationLocation);
			// Volume deletion runs only after the destroy returned, since a destroy failure raises
			// before this point.
			if (delDestVol) {
				// Worked example: vs2:vol_dst splits into vs2 and vol_dst. The location must
				// contain a colon, because sps[1] is read below.
				String [] sps = destinationLocation.split(":");
				String vserver = null;
				String vol = null;
				if (sps[1].startsWith("//")) {
					// "//vserver/vol" splits into "", "", vserver, vol
					String [] ssps = sps[1].split("/");
					vserver = ssps[2];
					vol = ssps[3];
				} else {
					// Plain form: the part before the colon is the vserver and the part after it
					// is the volume.
					vserver = sps[0];
					vol = sps[1];
				}
				// The session is switched to the destination vserver so the volume destroy acts
				// inside it. The previous vserver is not restored by this method.
				ctx.getSession().setVserver(vserver);
				// Forced destroy; the export policy flag is left null.
				this.destroyVolume(ctx, vol, true, null);
			}
		} else {
			// On 7-mode the release goes through srcCtx. The destination context, snapmirrorId and
			// delDestVol are not used on this path.
			NetappSnapmirrors impl = new NetappSnapmirrors(srcCtx);
			impl.release(sourceLocation, destinationLocation, null, null);
		}
	}
	
	/**
	 * checkOnly and clearCheckpoint are forwarded as nullable Booleans, with no defaults applied
	 * here.
	 */
	public void abortSnapmirror(NetappProvCtx ctx, String sourceLocation, String destinationLocation, 
			Boolean checkOnly, Boolean clearCheckpoint) {
		NetappSnapmirrors impl = new NetappSnapmirrors(ctx);
		impl.abort(sourceLocation, destinationLocation, checkOnly, clearCheckpoint);
	}
	
	/**
	 * One helper call for both modes; this method has no mode branch and no validation.
	 */
	public void breakSnapmirror(NetappProvCtx ctx, String sourceLocation, String destinationLocation) {
		NetappSnapmirrors impl = new NetappSnapmirrors(ctx);
		impl.doBreak(sourceLocation, destinationLocation);
	}
	
	/**
	 * A clustered resync returns an async result and does not use destinationSnapshot. A 7-mode
	 * resync does not use preserve and returns null, so callers must handle a null result.
	 */
	public NetappAsyncResult resyncSnapmirror(NetappProvCtx ctx, String sourceLocation, String destinationLocation,
			String sourceSnapshot, String destinationSnapshot, Integer maxTransferRate, Boolean preserve) {
		NetappSnapmirrors impl = new NetappSnapmirrors(ctx);
		if (ctx.getSession().isCluster()) {
			return impl.resync(sourceLocation, destinationLocation, sourceSnapshot, maxTransferRate, preserve);
		} else {
			impl.resync7m(sourceLocation, destinationLocation, sourceSnapshot, destinationSnapshot, maxTransferRate);
			return null;
		}
	}
	
	/**
	 * Same single helper call on both modes; the async result comes straight from the helper.
	 */
	public NetappAsyncResult checkSnapmirror(NetappProvCtx ctx, String sourceLocation, String destinationLocation, 
			String targetSnapshot) {
		NetappSnapmirrors impl = new NetappSnapmirrors(ctx);
		return impl.check(sourceLocation, destinationLocation, targetSnapshot);
	}
	
	/**
	 * On 7-mode only the transfer rate is applied, as a throttle on the destination. Policy,
	 * schedule and source location are ignored there.
	 */
	public void modifySnapmirror(NetappProvCtx ctx, String sourceLocation, String destinationLocation, 
			String policy, String schedule, Integer maxTransferRate) {
		NetappSnapmirrors impl = new NetappSnapmirrors(ctx);
		if (ctx.getSession().isCluster()) {
			impl.modify(sourceLocation, destinationLocation, policy, schedule, maxTransferRate);
		} else {
			// Only the destination location is needed for the throttle, and a null maxTransferRate
			// is passed through as is.
			impl.setThrottle(destinationLocation, maxTransferRate);
		}
	}
	
	/**
	 * No mode branch or validation here. Failures from the helper propagate.
	 */
	public void promoteSnapmirror(NetappProvCtx ctx, String sourceLocation, String destinationLocation) {
		NetappSnapmirrors impl = new NetappSnapmirrors(ctx);
		impl.promote(sourceLocation, destinationLocation);
	}
	
	/**
	 * Quiesce and resume below are separate calls, and this provider does not track which state a
	 * relationship is in.
	 */
	public void quiesceSnapmirror(NetappProvCtx ctx, String sourceLocation, String destinationLocation) {
		NetappSnapmirrors impl = new NetappSnapmirrors(ctx);
		impl.quiesce(sourceLocation, destinationLocation);
	}
	
	/**
	 * Counterpart of quiesceSnapmirror with the same location arguments.
	 */
	public void resumeSnapmirror(NetappProvCtx ctx, String sourceLocation, String destinationLocation) {
		NetappSnapmirrors impl = new NetappSnapmirrors(ctx);
		impl.resume(sourceLocation, destinationLocation);
	}

	/**
	 * Same split as resyncSnapmirror. A clustered update returns an async result and uses
	 * transferPriority. A 7-mode update uses the destination snapshot instead and returns null.
	 */
	public NetappAsyncResult updateSnapmirror(NetappProvCtx npCtx, String sourceLocation, String destinationLocation,
			String sourceSnapshot, String destinationSnapshot, Integer maxTransferRate, String transferPriority) {
		NetappSnapmirrors impl = new NetappSnapmirrors(npCtx);
		if (npCtx.getSession().isCluster()) {
			// sourceSnapshot and maxTransferRate are used on both paths; transferPriority reaches
			// the helper only here.
			return impl.update(sourceLocation, destinationLocation, sourceSnapshot, maxTransferRate, transferPriority);
		} else {
			impl.update7m(sourceLocation, destinationLocation, sourceSnapshot, destinationSnapshot, maxTransferRate);
			return null;
		}
	}

	/**
	 * Does nothing on 7-mode. maxWaitTime must be -1 or at least 0. Any other negative value, such
	 * as -2, is rejected before the vserver is looked up.
	 */
	public void updateRootVolumeLSMirrors(NetappProvCtx ctx, String vServer, int maxWaitTime) {
		NetappSession session = ctx.getSession();
		// Returns quietly rather than throwing, unlike restoreSnapmirror, which raises
		// NetappNotClusteredException on 7-mode.
		if (!session.isCluster())
			return;

		// Worked cases: -1, 0 and 30 pass; -5 throws.
		if (maxWaitTime < 0 && maxWaitTime != -1) {
			throw new NetappInvalidInputException();
		}
		
		// Only the vserver's root volume name is needed from this lookup.
		NetappVserver vserver = getVserver(ctx, vServer);
		
		// vServer must name a vserver the lookup finds, because the result is dereferenced here
		// without a null check.
		String rootVol = vserver.getRootVolume();

		NetappSnapmirrors impl = new NetappSnapmirrors(ctx);
		// The vserver name, its root volume and the wait time go to the helper together.
		impl.updateRootVolumeLSMirrors(vServer, rootVol, maxWaitTime);
	}
	
	/**
	 * Restore requires a clustered destination. A context whose session is null is not rejected
	 * here and goes on to the peering check. Vserver peering is ensured before the restore, with
	 * the same rules as createSnapmirror, so sourceVserver must not be null.
	 */
	public NetappAsyncResult restoreSnapmirror(NetappProvCtx npCtx, NetappProvCtx srcCtx, 
			String sourceCluster, String sourceVserver, String sourceVolume,
			String destinationCluster, String destinationVserver, String destinationVolume,
			String sourceSnapshot, String[] restoreFileList, Boolean cleanUpFailure,
			Boolean createCheckSnapshot, Boolean disableStorageEfficiency, Boolean useNetworkCompression,
			String transferPriority, Integer maxTransferRate, Integer tries) {
		if ((npCtx.getSession() != null) && !npCtx.getSession().isCluster()) {
			throw new NetappNotClusteredException();
		} else {
			// Runs before the restore, so a peering failure stops the method before any restore
			// request is sent.
			checkAndCreateVserverPeer(npCtx, srcCtx, sourceVserver, destinationVserver);
			
			NetappSnapmirrors impl = new NetappSnapmirrors(npCtx);

			// All restore options are forwarded unchanged; only the peering step above uses
			// srcCtx.
			return impl.restore(
					sourceCluster, sourceVserver, sourceVolume,
					destinationCluster, destinationVserver, destinationVolume,
					sourceSnapshot, restoreFileList, cleanUpFailure,
					createCheckSnapshot, disableStorageEfficiency, useNetworkCompression,
					transferPriority, maxTransferRate, tries);
		}
	}

	/**
	 * Same failure rule as getAggregates, with an empty snapvault array on failure.
	 */
	public NetappSnapvault[] getSnapvaults(NetappProvCtx ctx) {
		try {
			// NetappSnapvaults is built on the context, while the query overload below uses
			// NetappSnapvaultsImpl on the session.
			NetappSnapvaults snapvaults = new NetappSnapvaults(ctx);
			return snapvaults.getSnapvaults();
		}catch (XSBException e){
			throw e;
		}catch (Exception e){
			logger.warn("NetappProvider Snapvault failure: ", e);
			return new NetappSnapvault[0];
		}
	}
	
	/**
	 * Converts the helper's list into an array. This read has no catch, so every failure
	 * propagates.
	 */
	public NetappSnapvaultStatusInfo [] getSnapvaults(NetappProvCtx ctx, NetappSnapvaultQueryInfo queryInfo) {
		NetappSnapvaultsImpl impl = new NetappSnapvaultsImpl(ctx.getSession());
		// Worked example: a helper list of three status entries becomes a three-element array, and
		// an empty list becomes an empty array.
		return impl.getSnapvaults(queryInfo).toArray(new NetappSnapvaultStatusInfo [0]);
	}
	
	/**
	 * The two true flags are fixed, so callers cannot change them through this method.
	 */
	public NetappSnapvaultStatusInfo getSnapvault(NetappProvCtx ctx, String systemPath) {
		NetappSnapvaultsImpl impl = new NetappSnapvaultsImpl(ctx.getSession());
		return impl.getSnapvault(systemPath, true, true);
	}
	
	/**
	 * Same fixed true flags as getSnapvault, with the helper's list turned into an array.
	 */
	public NetappSnapvaultSnapshotScheduleInfo [] getSnapvaultSchedules(NetappProvCtx ctx, String systemPath) {
		NetappSnapvaultsImpl impl = new NetappSnapvaultsImpl(ctx.getSession());
		return impl.getSnapvaultSchedules(systemPath, true, true).toArray(new NetappSnapvaultSnapshotScheduleInfo [0]);
	}
	
	/**
	 * The second helper argument is always null from this method.
	 */
	public void snapvaultSecondaryCreateRelationship(NetappProvCtx ctx, NetappSnapvaultConfig configuration) {
		NetappSnapvaultsImpl impl = new NetappSnapvaultsImpl(ctx.getSession());
		impl.snapvaultSecondaryCreateRelationship(configuration, null);
	}
	
	/**
	 * Primary and secondary schedules go through separate helper calls; this wrapper does not
	 * decide which side a system is on.
	 */
	public void setSnapvaultPrimarySchedule(NetappProvCtx ctx, NetappSnapvaultSnapshotScheduleInfo schedule) {
		NetappSnapvaultsImpl impl = new NetappSnapvaultsImpl(ctx.getSession());
		impl.setSnapvaultPrimarySchedule(schedule);
	}
	
	public void setSnapvaultSecondarySchedule(NetappProvCtx ctx, NetappSnapvaultSnapshotScheduleInfo schedule) {
		NetappSnapvaultsImpl impl = new NetappSnapvaultsImpl(ctx.getSession());
		impl.setSnapvaultSecondarySchedule(schedule);
	}
	
	/**
	 * The primary-side release names the secondary system, while the secondary-side release below
	 * names the primary system, so each side identifies the other end.
	 */
	public void snapvaultPrimaryReleaseRelationship(NetappProvCtx ctx, String primaryPath, String secondaryPath, String secondarySystem) {
		NetappSnapvaultsImpl impl = new NetappSnapvaultsImpl(ctx.getSession());
		impl.snapvaultPrimaryReleaseRelationship(primaryPath, secondaryPath, secondarySystem);
	}
	
	public void snapvaultSecondaryReleaseRelationship(NetappProvCtx ctx, String primaryPath, String primarySystem, String secondaryPath) {
		NetappSnapvaultsImpl impl = new NetappSnapvaultsImpl(ctx.getSession());
		impl.snapvaultSecondaryReleaseRelationship(primaryPath, primarySystem, secondaryPath);
	}
	
	/**
	 * Only the secondary path identifies the relationship to delete.
	 */
	public void snapvaultSecondaryDeleteRelationship(NetappProvCtx ctx, String secondaryPath) {
		NetappSnapvaultsImpl impl = new NetappSnapvaultsImpl(ctx.getSession());
		impl.snapvaultSecondaryDeleteRelationship(secondaryPath);
	}
	
	/**
	 * The whole configuration object is forwarded; no field is checked here.
	 */
	public void snapvaultSecondaryModifyConfiguration(NetappProvCtx ctx, NetappSnapvaultConfig configuration) {
		NetappSnapvaultsImpl impl = new NetappSnapvaultsImpl(ctx.getSession());
		impl.snapvaultSecondaryModifyConfiguration(configuration);
	}
	
	/**
	 * Nullable arguments such as maxTransferRate, noLunCloneExpansion and primarySnapshot reach
	 * the helper unchanged.
	 */
	public void snapvaultSecondaryInitiateIncrementalTransfer(NetappProvCtx ctx, String secondaryPath, 
			Integer maxTransferRate, Boolean noLunCloneExpansion, String primarySnapshot) {
		NetappSnapvaultsImpl impl = new NetappSnapvaultsImpl(ctx.getSession());
		impl.snapvaultSecondaryInitiateIncrementalTransfer(secondaryPath, maxTransferRate, noLunCloneExpansion, primarySnapshot);
	}
	
	public void snapvaultSecondaryResyncRelationship(NetappProvCtx ctx, NetappSnapvaultConfig configuration, Boolean noLunCloneExpansion) {
		NetappSnapvaultsImpl impl = new NetappSnapvaultsImpl(ctx.getSession());
		impl.snapvaultSecondaryResyncRelationship(configuration, noLunCloneExpansion);
	}
	
	/**
	 * isHardAbort is a nullable Boolean forwarded as is; the secondary variant below takes the
	 * same arguments.
	 */
	public void snapvaultPrimaryAbortTransfer(NetappProvCtx ctx, String targetSystemPath, String targetSystem, Boolean isHardAbort) {
		NetappSnapvaultsImpl impl = new NetappSnapvaultsImpl(ctx.getSession());
		impl.snapvaultPrimaryAbortTransfer(targetSystemPath, targetSystem, isHardAbort);
	}
	
	public void snapvaultSecondaryAbortTransfer(NetappProvCtx ctx, String targetSystemPath, String targetSystem, Boolean isHardAbort) {
		NetappSnapvaultsImpl impl = new NetappSnapvaultsImpl(ctx.getSession());
		impl.snapvaultSecondaryAbortTransfer(targetSystemPath, targetSystem, isHardAbort);
	}
	
	public void snapvaultPrimarySetSnapshotSchedule(NetappProvCtx ctx, NetappSnapvaultSnapshotScheduleInfo schedule) {
		NetappSnapvaultsImpl impl = new NetappSnapvaultsImpl(ctx.getSession());
		impl.snapvaultPrimarySetSnapshotSchedule(schedule);
	}
	
	public void snapvaultSecondarySetSnapshotSchedule(NetappProvCtx ctx, NetappSnapvaultSnapshotScheduleInfo schedule) {
		NetappSnapvaultsImpl impl = new NetappSnapvaultsImpl(ctx.getSession());
		impl.snapvaultSecondarySetSnapshotSchedule(schedule);
	}
	
	/**
	 * The primary delete takes only volume and schedule names; the secondary delete below also
	 * takes the softlock flag.
	 */
	public void snapvaultPrimaryDeleteSnapshotSchedule(NetappProvCtx ctx, String volumeName, String scheduleName) {
		NetappSnapvaultsImpl impl = new NetappSnapvaultsImpl(ctx.getSession());
		impl.snapvaultPrimaryDeleteSnapshotSchedule(volumeName, scheduleName);
	}
	
	/**
	 * deleteScheduleSoftlock is forwarded as a nullable Boolean.
	 */
	public void snapvaultSecondaryDeleteSnapshotSchedule(NetappProvCtx ctx, String volumeName, String scheduleName, Boolean deleteScheduleSoftlock) {
		NetappSnapvaultsImpl impl = new NetappSnapvaultsImpl(ctx.getSession());
		impl.snapvaultSecondaryDeleteSnapshotSchedule(volumeName, scheduleName, deleteScheduleSoftlock);
	}
	
	/**
	 * The options helper is built on the session. Enabling and host access are separate calls, and
	 * neither is checked against licensing here.
	 */
	public void setSnapvaultEnable(NetappProvCtx ctx) {
		NetappOptionsImpl impl = new NetappOptionsImpl(ctx.getSession());
		impl.setSnapvaultEnable();
	}
	
	public void setSnapvaultAccess(NetappProvCtx ctx, String hostName) {
		NetappOptionsImpl impl = new NetappOptionsImpl(ctx.getSession());
		impl.setSnapvaultAccess(hostName);
	}
	
	/**
	 * A sis helper is built for each call, so enable, compression, start and stop run as
	 * independent requests.
	 */
	public void sisEnable(NetappProvCtx ctx, String volume) {
		NetappSisImpl impl = new NetappSisImpl(ctx.getSession());
		impl.enable(volume);
	}
	
	public void sisDisable(NetappProvCtx ctx, String volume) {
		NetappSisImpl impl = new NetappSisImpl(ctx.getSession());
		impl.disable(volume);
	}
	
	/**
	 * isCompression is a nullable Boolean forwarded unchanged.
	 */
	public void sisSetCompression(NetappProvCtx ctx, String volume, Boolean isCompression) {
		NetappSisImpl impl = new NetappSisImpl(ctx.getSession());
		impl.setCompression(volume, isCompression);
	}
	
	public void sisStart(NetappProvCtx ctx, NetappSisStart args) {
		NetappSisImpl impl = new NetappSisImpl(ctx.getSession());
		impl.start(args);
	}
	
	/**
	 * allOperations is forwarded as given, including null.
	 */
	public void sisStop(NetappProvCtx ctx, String volumeName, Boolean allOperations) {
		NetappSisImpl impl = new NetappSisImpl(ctx.getSession());
		impl.stop(volumeName, allOperations);
	}
	
	public void sisSetConfig(NetappProvCtx ctx, String volumeName, NetappSisConfig sisConfig) {
		NetappSisImpl impl = new NetappSisImpl(ctx.getSession());
        impl.setConfig(volumeName, sisConfig);
    }
	
	/**
	 * percentage is an int with no range check here, so a value such as 120 reaches the helper.
	 */
	public void setSnapshotReserve(NetappProvCtx ctx, String volume, int percentage) {
		NetappSnapshotsImpl impl = new NetappSnapshotsImpl(ctx.getSession());
        impl.setReserve(volume, percentage);
    }
	
	public void setSnapshotSchedule(NetappProvCtx ctx, String volume, NetappSnapshotSchedule schedule) {
		NetappSnapshotsImpl impl = new NetappSnapshotsImpl(ctx.getSession());
        impl.setSchedule(volume, schedule);
	}
	
	/**
	 * The option name and value are free strings passed through without checking.
	 */
	public void snapshotSetAutodeleteOption(NetappProvCtx ctx, String volume, String optionName, String optionValue) {
		NetappSnapshotsImpl impl = new NetappSnapshotsImpl(ctx.getSession());
        impl.setAutodeleteOption(volume, optionName, optionValue);
	}
	
	public String getSystemName(NetappProvCtx ctx) {
		NetappSystemImpl impl = new NetappSystemImpl(ctx.getSession());
		return impl.getSystemName();
	}
	
	/**
	 * Also used by checkAndCreateVserverPeer, which can call it up to four times in one peering
	 * check: once for each side and again for both sides before an accept.
	 */
	public String getClusterName(NetappProvCtx ctx) {
		NetappSystemImpl sys = new NetappSystemImpl(ctx.getSession());
		return sys.getClusterName();
	}
	
	public NetappSystemOntapiVersion getSystemOntapiVersion(NetappProvCtx ctx) {
		NetappSystemImpl impl = new NetappSystemImpl(ctx.getSession());
		return impl.getSystemOntapiVersion();
	}
	
	/**
	 * None of the igroup calls passes a group name, only the context, so the context alone fixes
	 * which igroup is acted on.
	 */
	public NetappIGroup[] getIGroups(NetappProvCtx ctx) {
		NetappIGroups igroups = new NetappIGroups(ctx);
		return igroups.getIGroups();
	}
	
	public boolean createIGroup(NetappProvCtx ctx, String groupType, String osType) {
		NetappIGroups igroups = new NetappIGroups(ctx);
		return igroups.createIGroup(groupType, osType);
	}
	
	/**
	 * Calls destroyIGroup on the helper; the boolean result is the helper's.
	 */
	public boolean deleteIGroup(NetappProvCtx ctx, boolean force){
		NetappIGroups igroups = new NetappIGroups(ctx);
		return igroups.destroyIGroup(force);
	}
	
	public boolean updateIGroup(NetappProvCtx ctx, String attribute, String value, boolean force){
		NetappIGroups igroups = new NetappIGroups(ctx);
		return igroups.updateIGroup(attribute, value, force);
	}
	
	/**
	 * The initiator is added to the context's igroup, and removeIGroup below takes it out; force
	 * is forwarded unchanged in both.
	 */
	public boolean addIGroup(NetappProvCtx ctx, String initiator, boolean force){
		NetappIGroups igroups = new NetappIGroups(ctx);
		return igroups.addIGroup(initiator, force);
	}
	
	public boolean removeIGroup(NetappProvCtx ctx, String initiator, boolean force){
		NetappIGroups igroups = new NetappIGroups(ctx);
		return igroups.removeIGroup(initiator, force);
	}
	
	/**
	 * Same failure rule as getAggregates, with an empty LUN array on failure.
	 */
	public NetappLun[] getLuns(NetappProvCtx ctx) {
		try {
			NetappLuns luns = new NetappLuns(ctx);
			return luns.getLuns();
		}catch (XSBException e){
			throw e;
		}catch (Exception e){
			logger.warn("NetappProvider Lun failure: ", e);
			return new NetappLun[0];
		}
	}
	
	/**
	 * Lookup by name; getLunByPK below looks up by primary key instead.
	 */
	public NetappLun getLun(NetappProvCtx ctx, String name) {
		NetappLuns luns = new NetappLuns(ctx);
		return luns.getLun(name);
	}
	
	public NetappLun getLunByPK(NetappProvCtx ctx, String lunPK) {
		NetappLuns luns = new NetappLuns(ctx);
		return luns.getLunByPK(lunPK);
	}
	
	public NetappLun createLun(NetappProvCtx ctx, NetappLunCreate createParams) {
		NetappLuns luns = new NetappLuns(ctx);
		return luns.createLun(createParams);
	}
	
	/**
	 * The LUN is named by lunPK rather than by the context, and the helper returns the modified
	 * LUN.
	 */
	public NetappLun modifyLun(NetappProvCtx ctx, String lunPK, NetappLunModify modifyParams) {
		NetappLuns luns = new NetappLuns(ctx);
		return luns.modifyLun(lunPK, modifyParams);
	}
	
	/**
	 * cloneLun and getCloneState take only the context, so the LUN they act on comes from it.
	 */
	public boolean cloneLun(NetappProvCtx ctx) {
		NetappLuns luns = new NetappLuns(ctx);
		return luns.cloneLun();
	}
	
	public String getCloneState(NetappProvCtx ctx) {
		NetappLuns luns = new NetappLuns(ctx);
		return luns.getCloneState();
	}
	
	public boolean deleteLun(NetappProvCtx ctx, boolean force, boolean destroyFencedLun) {
		NetappLuns luns = new NetappLuns(ctx);
		return luns.deleteLun(force, destroyFencedLun);
	}
	
	/**
	 * Maps to the named initiator group, with force passed through.
	 */
	public boolean mapLun(NetappProvCtx ctx, String initiatorGroup, boolean force) {
		NetappLuns luns = new NetappLuns(ctx);
		return luns.mapLun(initiatorGroup, force);
	}
	
    /**
     * Unmap takes no force flag, unlike mapLun.
     */
    public boolean unmapLun(NetappProvCtx ctx, String initiatorGroup) {
    	NetappLuns luns = new NetappLuns(ctx);
		return luns.unmapLun(initiatorGroup);
	}
    
	public NetappIGroup[] getLunIGroups(NetappProvCtx ctx, String initiatorGroup) {
		NetappLuns luns = new NetappLuns(ctx);
		return luns.getLunIGroups(initiatorGroup);
	}
	
	/**
	 * Offline takes no force flag; onlineLun below does.
	 */
	public void offlineLun(NetappProvCtx ctx){
		NetappLuns luns = new NetappLuns(ctx);
		luns.offlineLun();
	}
	
	public void onlineLun(NetappProvCtx ctx, boolean force){
		NetappLuns luns = new NetappLuns(ctx);
		luns.onlineLun(force);
	}
	
	/**
	 * The iSCSI calls take a session directly rather than a context, so they can run without a
	 * NetappProvCtx.
	 */
	public NetappIScsi getIScsiSessionList(NetappSession session){
		NetappIScsis iscsis = new NetappIScsis(session);
		return iscsis.getIScsiSessionList();
	}
	
	public NetappIScsi getIScsiAdapterList(NetappSession session, String adapterName){
		NetappIScsis iscsis = new NetappIScsis(session);
		return iscsis.getIScsiAdapterList(adapterName);
	}
	
	public NetappIScsi getIScsiAdapterInitiatorList(NetappSession session, String adapterName){
		NetappIScsis iscsis = new NetappIScsis(session);
		return iscsis.getIScsiAdapterInitiatorList(adapterName);
	}
	
	public NetappIScsi getIScsiConnectionList(NetappSession session){
		NetappIScsis iscsis = new NetappIScsis(session);
		return iscsis.getIScsiConnectionList();
	}
	
	/**
	 * initiator selects which security entry the helper returns.
	 */
	public NetappIScsi getIScsiSecurityEntry(NetappSession session, String initiator){
		NetappIScsis iscsis = new NetappIScsis(session);
		return iscsis.getIScsiSecurityEntry(initiator);
	}
	
	public NetappIScsi getIScsiInitiatorList(NetappSession session){
		NetappIScsis iscsis = new NetappIScsis(session);
		return iscsis.getInitiatorList();
	}
	
	public NetappIScsi getIScsiInterfaceList(NetappSession session, String interfaceName){
		NetappIScsis iscsis = new NetappIScsis(session);
		return iscsis.getInterfaceList(interfaceName);
	}
	
	public NetappIScsi getIScsiPortalList(NetappSession session){
		NetappIScsis iscsis = new NetappIScsis(session);
		return iscsis.getPortalList();
	}
	
	public NetappIScsi getIScsiStatList(NetappSession session){
		NetappIScsis iscsis = new NetappIScsis(session);
		return iscsis.getStatList();
	}
	
	/**
	 * The boolean comes from the helper. This wrapper adds no fallback on failure, unlike
	 * isLicensed.
	 */
	public boolean getNetappIScsiServiceStatus(NetappSession session) {
		NetappIScsis iscsis = new NetappIScsis(session);
		return iscsis.getNetappIScsiServiceStatus();
	}

	/**
	 * Same failure rule as getAggregates, with an empty share array on failure.
	 */
	public NetappCifsShare[] getCifsShareList(NetappProvCtx ctx) {
		try {
			NetappCifsShares cifss = new NetappCifsShares(ctx);
			return cifss.getCifsShareList();
		}catch (XSBException e){
			throw e;
		}catch (Exception e){
			logger.warn("NetappProvider Share failure: ", e);
			return new NetappCifsShare[0];
		}
	}
	
	/**
	 * host, usr and protocol are forwarded to the helper, and null values reach it unchanged.
	 */
	public NetappCifsSession[] getCifsSessionList(NetappProvCtx ctx, String host, String usr, String protocol) {
		NetappCifsSessions cifss = new NetappCifsSessions(ctx);
		return cifss.getCifsSessionList(host, usr, protocol);
	}
	
	public NetappCifsConfig[] getCifsConfig(NetappProvCtx ctx) {
		NetappCifsConfigs cifss = new NetappCifsConfigs(ctx);
		return cifss.getCifsConfig();
	}
	
	/**
	 * Same failure rule as getAggregates, with an empty qtree array on failure.
	 */
	public NetappQTree[] getQTrees(NetappProvCtx ctx) {
		try {
			NetappQTrees qtrees = new NetappQTrees(ctx);
			return qtrees.getQTrees();
		}catch (XSBException e){
			throw e;
		}catch (Exception e){
			logger.warn("NetappProvider Qtree failure: ", e);
			return new NetappQTree[0];
		}
	}
	
	public boolean createNfsExport(NetappProvCtx ctx, NetappNfsExport export) {
		NetappNfsExports nfsExports = new NetappNfsExports(ctx);
		return nfsExports.createNfsExport(export);
	}
	
	/**
	 * Same failure rule as getAggregates, with an empty export array on failure.
	 */
	public NetappNfsExport[] getNfsExports(NetappProvCtx ctx) {
		try {
			NetappNfsExports nfss = new NetappNfsExports(ctx);
			// Reads through the helper's getNfsExportRules2; getNfsExportsForPath below uses its
			// path-scoped sibling.
			return nfss.getNfsExportRules2();
		}catch (XSBException e){
			throw e;
		}catch (Exception e){
			logger.warn("NetappProvider NFS Export failure: ", e);
			return new NetappNfsExport[0];
		}
	}
	
	public boolean updateNfsExport(NetappProvCtx ctx, NetappNfsExport export) {
		NetappNfsExports nfsExports = new NetappNfsExports(ctx);
		return nfsExports.updateNfsExport(export);
	}

	/**
	 * pathNames may list several exports, and the single boolean result is the helper's.
	 */
	public boolean deleteNfsExport(NetappProvCtx ctx, String[] pathNames) {
		NetappNfsExports nfsExports = new NetappNfsExports(ctx);
		return nfsExports.deleteNfsExport(pathNames);
	}

	/**
	 * Takes a session directly, like the iSCSI calls.
	 */
	public boolean getNetappNfsStatus(NetappSession session) {
    	NetappNfsImpl nfsImpl = new NetappNfsImpl(session);
    	return nfsImpl.getNetappNfsStatus();
	}

	/**
	 * Same failure rule as getAggregates, with an empty vfiler array on failure.
	 */
	public NetappVfiler[] getVfilers(NetappProvCtx ctx) {
		try {
			// The vfiler list comes from NetappVhosts, built on the context.
			NetappVhosts vfilers = new NetappVhosts(ctx);
			return vfilers.getVfilers();
		}catch (XSBException e){
			throw e;
		}catch (Exception e){
			logger.warn("NetappProvider Vfiler failure: ", e);
			return new NetappVfiler[0];
		}
	}
	
	/**
	 * No catch, so a failure here propagates, unlike the neighbouring list reads.
	 */
	public NetappFlexClone[] getFlexClones(NetappProvCtx ctx) {
		NetappFlexClones clones = new NetappFlexClones(ctx);
		return clones.getFlexClones();
	}
	
	/**
	 * Same failure rule as getAggregates, with an empty interface array on failure.
	 */
	public NetappNetInterface[] getNetInterfaces(NetappProvCtx ctx) {
		try {
			NetappNetInterfaces interfaces = new NetappNetInterfaces(ctx);
			return interfaces.getNetInterfaces();
		}catch (XSBException e){
			throw e;
		}catch (Exception e){
			logger.warn("NetappProvider Network Interface failure: ", e);
			return new NetappNetInterface[0];
		}
	}
	
	/**
	 * Same failure rule as getAggregates, with an empty protocol array on failure.
	 */
	public NetappProtocol[] getNetappProtocols(NetappProvCtx ctx) {
		try {
			NetappProtocols protocols = new NetappProtocols(ctx);
			return protocols.getProtocols();
		}catch (XSBException e){
			throw e;
		}catch (Exception e){
			logger.warn("NetappProvider Protocol failure: ", e);
			return new NetappProtocol[0];
		}
	}
    
    /**
     * Same failure rule as getAggregates, with an empty policy array on failure.
     */
    public NetappPolicy[] getNetappPolicies(NetappProvCtx ctx) {
    	try {
    	NetappPolicies policies = new NetappPolicies(ctx);
    	return policies.getPolicies();
    	}catch (XSBException e){
			throw e;
		}catch (Exception e){
			logger.warn("NetappProvider NetApp ONTAP Policy failure: ", e);
			return new NetappPolicy[0];
		}
    }
    
    /**
     * vserverOnly is forwarded unchanged; this wrapper applies no filtering of its own.
     */
    public NetappSnapmirrorPolicy[] getNetappSnapmirrorPolices(NetappProvCtx ctx, boolean vserverOnly) {
    	NetappSnapmirrorPoliciesImpl impl = new NetappSnapmirrorPoliciesImpl(ctx);
    	return impl.getSnapmirrorPolicies(vserverOnly);
    }
    
    public NetappSnapmirrorPolicy getNetappSnapmirrorPolicy(NetappProvCtx ctx, String policyName) {
    	NetappSnapmirrorPoliciesImpl impl = new NetappSnapmirrorPoliciesImpl(ctx);
    	return impl.getSnapmirrorPolicy(policyName);
    }
    
    /**
     * Returns the created policy as the helper reports it.
     */
    public NetappSnapmirrorPolicy createSnapmirrorPolicy(NetappProvCtx ctx, NetappSnapmirrorPolicyCreate create) {
    	NetappSnapmirrorPoliciesImpl impl = new NetappSnapmirrorPoliciesImpl(ctx);
    	return impl.create(create); 
    }
    
    public void addSnapmirrorPolicyRule(NetappProvCtx ctx, String policyName, NetappSnapmirrorPolicyRuleInfo rule) {
    	NetappSnapmirrorPoliciesImpl impl = new NetappSnapmirrorPoliciesImpl(ctx);
    	impl.addRule(policyName, rule);
    }
    
    public void deleteSnapmirrorPolicy(NetappProvCtx ctx, String policyName) {
    	NetappSnapmirrorPoliciesImpl impl = new NetappSnapmirrorPoliciesImpl(ctx);
    	impl.delete(policyName);
    }
    
    public void modifySnapmirrorPolicy(NetappProvCtx ctx, NetappSnapmirrorPolicyCreate create) {
    	NetappSnapmirrorPoliciesImpl impl = new NetappSnapmirrorPoliciesImpl(ctx);
    	impl.modify(create);
    }
    
    public void modifySnapmirrorPolicyRule(NetappProvCtx ctx, String policyName, NetappSnapmirrorPolicyRuleInfo rule) {
    	NetappSnapmirrorPoliciesImpl impl = new NetappSnapmirrorPoliciesImpl(ctx);
    	impl.modifyRule(policyName, rule);
    }
    
    /**
     * A rule is removed by its snapmirrorLabel, while add and modify take a full rule object.
     */
    public void removeSnapmirrorPolicyRule(NetappProvCtx ctx, String policyName, String snapmirrorLabel) {
    	NetappSnapmirrorPoliciesImpl impl = new NetappSnapmirrorPoliciesImpl(ctx);
    	impl.removeRule(policyName, snapmirrorLabel);
    }
    
    /**
     * Same failure rule as getAggregates, with an empty quota array on failure.
     */
    public NetappQuota[] getQuotas(NetappProvCtx ctx){
    	try {
    	NetappQuotas quota = new NetappQuotas(ctx);
    	return quota.getQuotas();
    	}catch (XSBException e){
			throw e;
		}catch (Exception e){
			logger.warn("NetappProvider Quotas failure: ", e);
			return new NetappQuota[0];
		}
    }
    
    /**
     * Same failure rule as getAggregates, with an empty cluster peer array on failure.
     */
    public NetappClusterPeer[] getClusterPeers(NetappProvCtx ctx) {
    	// Cluster peers are read through NetappNode, the same helper used for system info and
    	// licensing.
    	try {
    	NetappNode node = new NetappNode(ctx);
    	return node.getClusterPeers();
    	}catch (XSBException e){
			throw e;
		}catch (Exception e){
			logger.warn("NetappProvider Cluster Peer failure: ", e);
			return new NetappClusterPeer[0];
		}
    	
    }
    
    /**
     * Credentials and addresses are forwarded as given; the boolean result comes from the helper.
     */
    public boolean createClusterPeer(NetappProvCtx ctx, String peerUserName, String peerPassword, String[] peerAddresses) {
    	NetappNode node = new NetappNode(ctx);
    	return node.createClusterPeer(peerUserName, peerPassword, peerAddresses);
    }
    
    /**
     * Takes only the context, so the peer to delete is fixed by it.
     */
    public boolean deleteClusterPeer(NetappProvCtx ctx) {
    	NetappNode node = new NetappNode(ctx);
    	return node.deleteClusterPeer();
    }
    
    /**
     * Unlike the list reads, a failure other than XSBException returns null here, not an empty
     * value.
     */
    public NetappSnapvault getSnapvaultSecondaryStatus(NetappProvCtx ctx, String systemPath) {
    	try {
			NetappSnapvaults sv = new NetappSnapvaults(ctx);
			return sv.getSnapvaultSecondaryStatus(systemPath);
		}catch (XSBException e){
			throw e;
		}catch (Exception e){
			logger.warn("NetappProvider Snapvault Secondary Status failure: ", e);
			return null;
		}
    }

	/**
	 * The three single-file restore calls take only the context and each build a null-key snapshot
	 * helper, so start, cancel and status are independent requests.
	 */
	public boolean restoreSnapshotFile(NetappProvCtx ctx) {
		NetappSnapshots snapshots = new NetappSnapshots(ctx, null);
        return snapshots.restoreSnapshotFile();
	}
	
	public boolean restoreSnapshotFileCancel(NetappProvCtx ctx) {
		NetappSnapshots snapshots = new NetappSnapshots(ctx, null);
        return snapshots.restoreSnapshotFileCancel();
	}
	
	public boolean restoreSnapshotFileStatus(NetappProvCtx ctx) {
		NetappSnapshots snapshots = new NetappSnapshots(ctx, null);
        return snapshots.restoreSnapshotFileStatus();
	}
	
	/**
	 * Volume-level restore uses NetappSnapshotsImpl on the session, unlike the file restores
	 * above, which use NetappSnapshots on the context.
	 */
	public void restoreSnapshotVolume(NetappProvCtx ctx, String volumeName, String snapshotName, String snapshotInstanceUuid, Boolean force, Boolean preserveLunIds) {
		NetappSnapshotsImpl impl = new NetappSnapshotsImpl(ctx.getSession());
		impl.restoreSnapshotVolume(volumeName, snapshotName, snapshotInstanceUuid, force, preserveLunIds);
	}
	
	/**
	 * The boolean argument is passed straight to the helper, and the boolean result is the
	 * helper's.
	 */
	public boolean toggleAutomaticSnapshots(NetappProvCtx ctx, boolean enable) {
		NetappSnapshots snapshots = new NetappSnapshots(ctx, null);
        return snapshots.toggleAutomaticSnapshots(enable);
	}
	
	/**
	 * Vserver calls build NetappVserverImpl on the session and make no cluster check here, unlike
	 * the guarded vserver peer calls.
	 */
	public NetappVserver[] getVservers(NetappProvCtx ctx) {
		NetappVserverImpl impl = new NetappVserverImpl(ctx.getSession());
		return impl.getVservers();
	}
	
	public NetappVserver[] getVserversSummary(NetappProvCtx ctx, String[] desiredAttributes) {
		NetappVserverImpl impl = new NetappVserverImpl(ctx.getSession());
		return impl.getVserversSummary(desiredAttributes);
	}
	
	public NetappVserver getVserverSummaryById(NetappProvCtx ctx, String uuid, String[] desiredAttributes) {
		NetappVserverImpl impl = new NetappVserverImpl(ctx.getSession());
		return impl.getVserverSummaryById(uuid, desiredAttributes);
	}
	
	public NetappVserver getVserverById(NetappProvCtx ctx, String uuid) {
		NetappVserverImpl impl = new NetappVserverImpl(ctx.getSession());
		return impl.getVserverById(uuid);
	}
	
	/**
	 * Also used by updateRootVolumeLSMirrors, which needs only the root volume name from the
	 * result.
	 */
	public NetappVserver getVserver(NetappProvCtx ctx, String name) {
		NetappVserverImpl impl = new NetappVserverImpl(ctx.getSession());
		return impl.getVserver(name);
	}
	
	public String getVserverNameById(NetappProvCtx ctx, String uuid) {
		NetappVserverImpl impl = new NetappVserverImpl(ctx.getSession());
		return impl.getVserverNameById(uuid);
	}
	
	public String getVserverIdByName(NetappProvCtx ctx, String name) {
		NetappVserverImpl impl = new NetappVserverImpl(ctx.getSession());
		return impl.getVserverIdByName(name);
	}
	
	/**
	 * Start, stop and destroy take the vserver name, and no state check happens here before any of
	 * them.
	 */
	public void startVserver(NetappProvCtx ctx, String name) {
		NetappVserverImpl impl = new NetappVserverImpl(ctx.getSession());
		impl.startVserver(name);
	}
	
	public void stopVserver(NetappProvCtx ctx, String name) {
		NetappVserverImpl impl = new NetappVserverImpl(ctx.getSession());
		impl.stopVserver(name);
	}
	
	public void destroyVserver(NetappProvCtx ctx, String name) {
		NetappVserverImpl impl = new NetappVserverImpl(ctx.getSession());
		impl.destroyVserver(name);
	}
	
	public void renameVserver(NetappProvCtx ctx, String oldName, String newName) {
		NetappVserverImpl impl = new NetappVserverImpl(ctx.getSession());
		impl.renameVserver(oldName, newName);
	}
	
	/**
	 * Returns the helper's view of the new vserver.
	 */
	public NetappVserver createVserver(NetappProvCtx ctx, NetappVserverCreate vserver) {
		NetappVserverImpl impl = new NetappVserverImpl(ctx.getSession());
		return impl.createVserver(vserver);
	}
	
	public void modifyVserver(NetappProvCtx ctx, NetappVserverModify vserver) {
		NetappVserverImpl impl = new NetappVserverImpl(ctx.getSession());
		impl.modifyVserver(vserver);
	}    
	
	/**
	 * Guard for the vserver peer operations below: the system must be clustered and run ONTAP
	 * 8.2.0 or later. The version in the error is built from the ZAPI major and minor numbers, so
	 * major 1 and minor 20 give "1.20".
	 */
	private void NetappVserverPeerCommonCheck(NetappSession session) {
		// Mode is checked first, so a 7-mode system always gets NetappNotClusteredException, even
		// when its version is also low.
		if (!session.isCluster())
			throw new NetappNotClusteredException();
		// The test uses checkOntapVersion, while the message reports the ZAPI numbers from the
		// same session.
		if (!session.checkOntapVersion(8, 2, 0))
			throw new NetappVserverPeerVersionTooLowException(session.getZapiMajorVer() + "." + session.getZapiMinorVer());
	}
	
	/**
	 * Unlike the other peer operations, the two list overloads skip the cluster and version guard
	 * and go straight to the helper.
	 */
	public NetappVserverPeerInfo[] getVserverPeers(NetappProvCtx ctx) {
		// toArray with a zero-length array yields an array of the right type sized to the list.
		NetappVserverPeerImpl impl = new NetappVserverPeerImpl(ctx.getSession());
		return impl.getVserverPeers().toArray(new NetappVserverPeerInfo[0]);
	}
	
	public NetappVserverPeerInfo[] getVserverPeers(NetappProvCtx ctx, NetappVserverPeerInfo query) {
		NetappVserverPeerImpl impl = new NetappVserverPeerImpl(ctx.getSession());
		return impl.getVserverPeers(query).toArray(new NetappVserverPeerInfo[0]);
	}
	
	public NetappVserverPeerInfo getVserverPeer(NetappProvCtx ctx, String peerCluster, String peerVserver, String vserver) {
		// The guard runs before the helper is built, so a 7-mode or older system fails without
		// sending any peer request.
		NetappVserverPeerCommonCheck(ctx.getSession());
		NetappVserverPeerImpl impl = new NetappVserverPeerImpl(ctx.getSession());
		return impl.getVserverPeer(peerCluster, peerVserver, vserver);
	}
	
	/**
	 * applications is forwarded as given; the internal peering path passes null for it instead.
	 */
	public void createVserverPeer(NetappProvCtx ctx, String peerCluster, String peerVserver, String vserver, List<String> applications) {
		NetappVserverPeerCommonCheck(ctx.getSession());
		NetappVserverPeerImpl impl = new NetappVserverPeerImpl(ctx.getSession());
		impl.createVserverPeer(peerCluster, peerVserver, vserver, applications);
	}
	
	public void deleteVserverPeer(NetappProvCtx ctx, String peerVserver, String vserver, Boolean force) {
		NetappVserverPeerCommonCheck(ctx.getSession());
		NetappVserverPeerImpl impl = new NetappVserverPeerImpl(ctx.getSession());
		impl.deleteVserverPeer(peerVserver, vserver, force);
	}
	
	public void modifyVserverPeer(NetappProvCtx ctx, String peerVserver, String vserver, List<String> applications) {
		NetappVserverPeerCommonCheck(ctx.getSession());
		NetappVserverPeerImpl impl = new NetappVserverPeerImpl(ctx.getSession());
		impl.modifyVserverPeer(peerVserver, vserver, applications);
	}
	
	/**
	 * checkAndCreateVserverPeer calls the helper's acceptVserverPeer directly on the source
	 * session, so that path does not go through this guard.
	 */
	public void acceptVserverPeer(NetappProvCtx ctx, String peerVserver, String vserver) {
		NetappVserverPeerCommonCheck(ctx.getSession());
		NetappVserverPeerImpl impl = new NetappVserverPeerImpl(ctx.getSession());
		impl.acceptVserverPeer(peerVserver, vserver);
	}
	
	public void rejectVserverPeer(NetappProvCtx ctx, String peerVserver, String vserver) {
		NetappVserverPeerCommonCheck(ctx.getSession());
		NetappVserverPeerImpl impl = new NetappVserverPeerImpl(ctx.getSession());
		impl.rejectVserverPeer(peerVserver, vserver);
	}
	
	/**
	 * Resume and suspend both take a force flag, forwarded as a nullable Boolean.
	 */
	public void resumeVserverPeer(NetappProvCtx ctx, String peerVserver, String vserver, Boolean force) {
		NetappVserverPeerCommonCheck(ctx.getSession());
		NetappVserverPeerImpl impl = new NetappVserverPeerImpl(ctx.getSession());
		impl.resumeVserverPeer(peerVserver, vserver, force);
	}    
	
	public void suspendVserverPeer(NetappProvCtx ctx, String peerVserver, String vserver, Boolean force) {
		NetappVserverPeerCommonCheck(ctx.getSession());
		NetappVserverPeerImpl impl = new NetappVserverPeerImpl(ctx.getSession());
		impl.suspendVserverPeer(peerVserver, vserver, force);
	}
	
	/**
	 * Returns all transition peers of one vserver, converted from the helper's list.
	 */
	public NetappVserverPeerTransitionInfo[] getVseverPeerTransitions(NetappProvCtx ctx, String vserver) {
		NetappVserverPeerCommonCheck(ctx.getSession());
		NetappVserverPeerImpl impl = new NetappVserverPeerImpl(ctx.getSession());
		return impl.getVserverPeerTransitions(vserver).toArray(new NetappVserverPeerTransitionInfo[0]);
	}
	
	/**
	 * Argument order is source vfiler then vserver, while modify and delete below take the vserver
	 * first.
	 */
	public NetappVserverPeerTransitionInfo getVserverPeerTransition(NetappProvCtx ctx, String srcVfiler, String vserver) {
		NetappVserverPeerCommonCheck(ctx.getSession());
		NetappVserverPeerImpl impl = new NetappVserverPeerImpl(ctx.getSession());
		return impl.getVserverPeerTransition(srcVfiler, vserver);
	}
	
	/**
	 * mpAddr is forwarded as given; the internal peering path passes null in its place.
	 */
	public NetappVserverPeerTransitionInfo createVserverPeerTransition(NetappProvCtx ctx, String srcVfiler, String mpAddr, String vserver) {
		NetappVserverPeerCommonCheck(ctx.getSession());
		NetappVserverPeerImpl impl = new NetappVserverPeerImpl(ctx.getSession());
		return impl.createVserverPeerTransition(srcVfiler, mpAddr, vserver);
	}
	
	public NetappVserverPeerTransitionInfo modifyVserverPeerTransition(NetappProvCtx ctx, String vserver, String srcVfiler, String mpAddr) {
		NetappVserverPeerCommonCheck(ctx.getSession());
		NetappVserverPeerImpl impl = new NetappVserverPeerImpl(ctx.getSession());
		return impl.modifyVserverPeerTransition(vserver, srcVfiler, mpAddr);
	}
	
	public void deleteVserverPeerTransition(NetappProvCtx ctx, String vserver, String srcVfiler) {
		NetappVserverPeerCommonCheck(ctx.getSession());
		NetappVserverPeerImpl impl = new NetappVserverPeerImpl(ctx.getSession());
		impl.deleteVserverPeerTransition(vserver, srcVfiler);
	}
	
	/**
	 * Takes only the vserver, unlike the single delete above, which also names the source vfiler.
	 */
	public void deleteVserverPeerTransitions(NetappProvCtx ctx, String vserver) {
		NetappVserverPeerCommonCheck(ctx.getSession());
		NetappVserverPeerImpl impl = new NetappVserverPeerImpl(ctx.getSession());
		impl.deleteVserverPeerTransitions(vserver);
	}
	
	/**
	 * The aggregate calls from here on build NetappAggregates on the session and forward their
	 * arguments unchanged; none of them catches failures.
	 */
	public boolean checkSpareLowAggregate(NetappProvCtx ctx, String nodeName) {
		NetappAggregates aggregates = new NetappAggregates(ctx.getSession());
		return aggregates.checkSpareLowAggregate(nodeName);
	}
	
	/**
	 * plexName and force may be null and are passed as given.
	 */
	public void destroyAggregate(NetappProvCtx ctx, String aggrName,String plexName, Boolean force) {
		NetappAggregates aggregates = new NetappAggregates(ctx.getSession());
		aggregates.destroyAggregate(aggrName, plexName, force);
	}
	
	/**
	 * preCheckMirrorAggregate below takes the same arguments and returns an int array, so a caller
	 * can run the check with identical input before mirroring.
	 */
	public String[] mirrorAggregate(NetappProvCtx ctx, String aggrName, Boolean allowMixedRpm, Boolean allowSameCarrier, Boolean force, Boolean ignorePoolChecks, String[] mirrorDisks, Boolean overrideVfilerOwnership, String victimAggregate) {
		NetappAggregates aggregates = new NetappAggregates(ctx.getSession());
		return aggregates.mirrorAggregate(aggrName, allowMixedRpm, allowSameCarrier, force, ignorePoolChecks,mirrorDisks, overrideVfilerOwnership, victimAggregate);
	}
	
	public int[] preCheckMirrorAggregate(NetappProvCtx ctx, String aggrName, Boolean allowMixedRpm, Boolean allowSameCarrier, Boolean force, Boolean ignorePoolChecks, String[] mirrorDisks, Boolean overrideVfilerOwnership, String victimAggregate) {
		NetappAggregates aggregates = new NetappAggregates(ctx.getSession());
		return aggregates.preCheckMirrorAggregate(aggrName, allowMixedRpm, allowSameCarrier, force,ignorePoolChecks, mirrorDisks, overrideVfilerOwnership, victimAggregate);
	}
	
	public void modifyRaidTypeAggregate(NetappProvCtx ctx, String aggrName,String diskType, String raidType) {
		NetappAggregates aggregates = new NetappAggregates(ctx.getSession());
		aggregates.modifyRaidTypeAggregate(aggrName, diskType, raidType);
	}
	
	/**
	 * cifsDelaySeconds is an Integer, so null passes through to the helper.
	 */
	public void offlineAggregate(NetappProvCtx ctx, String aggrName, String plexName, Integer cifsDelaySeconds, Boolean unmoutVolumes) {
		NetappAggregates aggregates = new NetappAggregates(ctx.getSession());
		aggregates.offlineAggregate(aggrName, plexName, cifsDelaySeconds, unmoutVolumes);
	}
	
	public void onlineAggregate(NetappProvCtx ctx, String aggrName, Boolean forceOnline, String plexName, Boolean keepSameUuid) {
		NetappAggregates aggregates = new NetappAggregates(ctx.getSession());
		aggregates.onlineAggregate(aggrName, forceOnline, plexName, keepSameUuid);
	}
	
	public Map<String, String> optionsListInfoAggregate(NetappProvCtx ctx, String aggrName) {
		NetappAggregates aggregates = new NetappAggregates(ctx.getSession());
		return aggregates.optionsListInfoAggregate(aggrName);
	}
	
	/**
	 * aggrList can name several aggregates for one destination in a single request.
	 */
	public void relocationAggregate(NetappProvCtx ctx, String[] aggrList, String destination, Boolean isNdoControllerUpgrade,
			Boolean isOverrideDestinationChecks, Boolean isOverrideVetos, Boolean isRelocateToHigherVersion, String source) {
		NetappAggregates aggregates = new NetappAggregates(ctx.getSession());
		aggregates.relocationAggregate(aggrList, destination, isNdoControllerUpgrade, isOverrideDestinationChecks, isOverrideVetos, isRelocateToHigherVersion, source);
	}
	
	public NetappAggregateRelocationInfo[] relocationStatusAggregate(NetappProvCtx ctx, String aggrName) {
		NetappAggregates aggregates = new NetappAggregates(ctx.getSession());
		return aggregates.relocationStatusAggregate(aggrName);
	}
	
	public void renameAggregate(NetappProvCtx ctx, String oldName, String newName) {
		NetappAggregates aggregates = new NetappAggregates(ctx.getSession());
		aggregates.renameAggregate(oldName, newName);
	}
	
	public void restrictAggregate(NetappProvCtx ctx, String aggrName, Integer cifsDelaySeconds, Boolean unmoutVolumes) {
		NetappAggregates aggregates = new NetappAggregates(ctx.getSession());
		aggregates.restrictAggregate(aggrName, cifsDelaySeconds, unmoutVolumes);
	}
	
	/**
	 * verbose is forwarded unchanged.
	 */
	public ScrubDetailInfo[] scrubListInfoAggregate(NetappProvCtx ctx, String aggrName, Boolean verbose) {
		NetappAggregates aggregates = new NetappAggregates(ctx.getSession());
		return aggregates.scrubListInfoAggregate(aggrName, verbose);
	}
	
	/**
	 * The scrub start, resume, suspend and stop calls share one argument shape: aggregate, plex
	 * and RAID group.
	 */
	public void scrubResumeAggregate(NetappProvCtx ctx, String aggrName, String plexName, String raidGroup) {
		NetappAggregates aggregates = new NetappAggregates(ctx.getSession());
		aggregates.scrubResumeAggregate(aggrName, plexName, raidGroup);
	}
	
	public void scrubStartAggregate(NetappProvCtx ctx, String aggrName, String plexName, String raidGroup) {
		NetappAggregates aggregates = new NetappAggregates(ctx.getSession());
		aggregates.scrubStartAggregate(aggrName, plexName, raidGroup);
	}
	
	public void scrubStopAggregate(NetappProvCtx ctx, String aggrName, String plexName, String raidGroup) {
		NetappAggregates aggregates = new NetappAggregates(ctx.getSession());
		aggregates.scrubStopAggregate(aggrName, plexName, raidGroup);
	}
	
	public void scrubSuspendAggregate(NetappProvCtx ctx, String aggrName, String plexName, String raidGroup) {
		NetappAggregates aggregates = new NetappAggregates(ctx.getSession());
		aggregates.scrubSuspendAggregate(aggrName, plexName, raidGroup);
	}
	
	public void setOptionAggregate(NetappProvCtx ctx, String aggrName, String optionName, String optionValue) {
		NetappAggregates aggregates = new NetappAggregates(ctx.getSession());
		aggregates.setOptionAggregate(aggrName, optionName, optionValue);
	}
	
	public VerifyDetailInfo[] verifyInfoListAggregate(NetappProvCtx ctx, String aggrName) {
		NetappAggregates aggregates = new NetappAggregates(ctx.getSession());
		return aggregates.verifyInfoListAggregate(aggrName);
	}
	
	public void verifyResumeAggregate(NetappProvCtx ctx, String aggrName) {
		NetappAggregates aggregates = new NetappAggregates(ctx.getSession());
		aggregates.verifyResumeAggregate(aggrName);
	}
	
	/**
	 * Only the verify start takes fixPlex and logOnly; resume, suspend and stop need just the
	 * aggregate name.
	 */
	public void verifyStartAggregate(NetappProvCtx ctx, String aggrName, Integer fixPlex, Boolean logOnly) {
		NetappAggregates aggregates = new NetappAggregates(ctx.getSession());
		aggregates.verifyStartAggregate(aggrName, fixPlex, logOnly);
	}
	
	public void verifyStopAggregate(NetappProvCtx ctx, String aggrName) {
		NetappAggregates aggregates = new NetappAggregates(ctx.getSession());
		aggregates.verifyStopAggregate(aggrName);
	}
	
	public void verifySuspendAggregate(NetappProvCtx ctx, String aggrName) {
		NetappAggregates aggregates = new NetappAggregates(ctx.getSession());
		aggregates.verifySuspendAggregate(aggrName);
	}
	
	/**
	 * Both create and add-disk return a creation result from the helper.
	 */
	public NetappAggregateCreationResult createAggregate(NetappProvCtx ctx, NetappAggregateCreate aggr) {
		NetappAggregates aggregates = new NetappAggregates(ctx.getSession());
		return aggregates.createAggregate(aggr);
	}
	
	public NetappAggregateCreationResult addDiskAggregate(NetappProvCtx ctx, NetappAggregateAdd aggr) {
		NetappAggregates aggregates = new NetappAggregates(ctx.getSession());
		return aggregates.addDiskAggregate(aggr);
	}
	
	public String getRootNameAggregate(NetappProvCtx ctx) {
		NetappAggregates aggregates = new NetappAggregates(ctx.getSession());
		return aggregates.getRootNameAggregate();
	}
	
	public void splitAggregate(NetappProvCtx ctx, String aggrName, String newAggrName) {
		NetappAggregates aggregates = new NetappAggregates(ctx.getSession());
		aggregates.splitAggregate(aggrName, newAggrName);
	}
	
	public NetappAggregateFilerInfo getFilerInfoAggregate(NetappProvCtx ctx, String nodeName) {
		NetappAggregates aggregates = new NetappAggregates(ctx.getSession());
		return aggregates.getFilerInfoAggregate(nodeName);
	}
	
	public MediascrubDetailInfo[] mediascrubInfoListAggregate(NetappProvCtx ctx, String aggrName) {
		NetappAggregates aggregates = new NetappAggregates(ctx.getSession());
		return aggregates.mediascrubInfoListAggregate(aggrName);
	}
	
	public NetappAggregateSpaceInfo[] getSpaceInfoListAggregate(NetappProvCtx ctx, String aggrName) {
		NetappAggregates aggregates = new NetappAggregates(ctx.getSession());
		return aggregates.getSpaceInfoListAggregate(aggrName);
	}
	
	/**
	 * Name and uuid conversions for aggregates, matching the vserver ones.
	 */
	public String getNameByIdAggregate(NetappProvCtx ctx, String uuid) {
		NetappAggregates aggregates = new NetappAggregates(ctx.getSession());
		return aggregates.getNameByIdAggregate(uuid);
	}
	
	public String getIdByNameAggregate(NetappProvCtx ctx, String name) {
		NetappAggregates aggregates = new NetappAggregates(ctx.getSession());
		return aggregates.getIdByNameAggregate(name);
	}
	
	/**
	 * The volume calls from here on build NetappVolumesImpl on the session. This one returns
	 * nothing, so callers read the new volume back separately.
	 */
	public void createVolume(NetappProvCtx ctx, NetappVolumeCreate vol) {
		NetappVolumesImpl vols = new NetappVolumesImpl(ctx.getSession());
        vols.createVolume(vol);
	}
	
	/**
	 * Also called by removeSnapmirror with force true and a null export policy flag.
	 */
	public void destroyVolume(NetappProvCtx ctx, String name, Boolean force, Boolean removeExportPolicy) {
		NetappVolumesImpl vols = new NetappVolumesImpl(ctx.getSession());
        vols.destroyVolume(name, force, removeExportPolicy);
	}
	
	/**
	 * cifsDelay is a nullable Integer; restrictVolume below takes the same argument.
	 */
	public void offlineVolume(NetappProvCtx ctx, String name, Integer cifsDelay) {
		NetappVolumesImpl vols = new NetappVolumesImpl(ctx.getSession());
        vols.offlineVolume(name, cifsDelay);
	}
	
	public void onlineVolume(NetappProvCtx ctx, String name) {
		NetappVolumesImpl vols = new NetappVolumesImpl(ctx.getSession());
        vols.onlineVolume(name);
	}
	
	public void renameVolume(NetappProvCtx ctx, String oldName, String newName) {
		NetappVolumesImpl vols = new NetappVolumesImpl(ctx.getSession());
        vols.renameVolume(oldName, newName);
	}
	
	public void restrictVolume(NetappProvCtx ctx, String name, Integer cifsDelay) {
		NetappVolumesImpl vols = new NetappVolumesImpl(ctx.getSession());
        vols.restrictVolume(name, cifsDelay);
	}
	
	public void volumeSetOption(NetappProvCtx ctx, String name, String optionName, String optionValue) {
		NetappVolumesImpl vols = new NetappVolumesImpl(ctx.getSession());
        vols.setOption(name, optionName, optionValue);
	}
	
	public void volumeSetSecurityStyle(NetappProvCtx ctx, String name, String style) {
		NetappVolumesImpl vols = new NetappVolumesImpl(ctx.getSession());
        vols.setSecurityStyle(name, style);
	}
	
	/**
	 * newSize is a string passed as given, and the returned string comes from the helper.
	 */
	public String resizeVolume(NetappProvCtx ctx, String name, String newSize) {
		NetappVolumesImpl vols = new NetappVolumesImpl(ctx.getSession());
        return vols.resizeVolume(name, newSize);
	}
	
	public void cloneVolume(NetappProvCtx ctx, NetappVolumeClone volClone) {
		NetappVolumesImpl vols = new NetappVolumesImpl(ctx.getSession());
        vols.cloneVolume(volClone);
	}
	
	/**
	 * Clone split start, status and stop are separate calls keyed by volume name, and this
	 * provider keeps no record of a split in progress.
	 */
	public void splitCloneVolume(NetappProvCtx ctx, String volumeName) {
		NetappVolumesImpl vols = new NetappVolumesImpl(ctx.getSession());
        vols.splitCloneVolume(volumeName);
	}
	
	public NetappVolumeCloneSplitDetailInfo[] volumeCloneSplitStatus(NetappProvCtx ctx, String volumeName) {
		NetappVolumesImpl vols = new NetappVolumesImpl(ctx.getSession());
        return vols.volumeCloneSplitStatus(volumeName);
	}
	
	public void volumeCloneSplitStop(NetappProvCtx ctx, String volumeName) {
		NetappVolumesImpl vols = new NetappVolumesImpl(ctx.getSession());
        vols.volumeCloneSplitStop(volumeName);
	}
    
    public NetappVolumeSpaceInfo[] getVolumeSpaceInfos(NetappProvCtx ctx) {
    	NetappVolumesImpl vols = new NetappVolumesImpl(ctx.getSession());
        return vols.getVolumeSpaceInfos();
    }
    
    public NetappVolumeSpaceInfo getVolumeSpaceInfo(NetappProvCtx ctx, String volumeName) {
    	NetappVolumesImpl vols = new NetappVolumesImpl(ctx.getSession());
        return vols.getVolumeSpaceInfo(volumeName);
    }
    
    /**
     * Set and get use the same NetappVolumeAutosize type.
     */
    public void setVolumeAutosize(NetappProvCtx ctx, String volume, NetappVolumeAutosize autosize) {
    	NetappVolumesImpl vols = new NetappVolumesImpl(ctx.getSession());
        vols.setVolumeAutosize(volume, autosize);
    }
    
    public NetappVolumeAutosize getVolumeAutosize(NetappProvCtx ctx, String volName) {
    	NetappVolumesImpl vols = new NetappVolumesImpl(ctx.getSession());
        return vols.getVolumeAutosize(volName);
    }

	public NetappVolume getVolume(NetappProvCtx ctx, String name) {
        NetappVolumesImpl vols = new NetappVolumesImpl(ctx.getSession());
        return vols.getVolume(name);
    }
	
	public NetappVolume getVolume(NetappProvCtx ctx, String name, Boolean intMedInfo, Boolean extInfo) {
        NetappVolumesImpl vols = new NetappVolumesImpl(ctx.getSession());
        return vols.getVolume(name, intMedInfo, extInfo);
    }
	
	public NetappVolume getVolumeById(NetappProvCtx ctx, String uuid) {
		NetappVolumesImpl vols = new NetappVolumesImpl(ctx.getSession());
        return vols.getVolumeById(uuid);
	}
    
    /**
     * Unlike getVolume(ctx, name), this two-string overload takes a uuid first and a vserver id
     * second.
     */
    public NetappVolume getVolume(NetappProvCtx ctx, String uuid, String vserverId) {
        NetappVolumesImpl vols = new NetappVolumesImpl(ctx.getSession());
        return vols.getVolume(uuid, vserverId);
    }
    
    public NetappVolume getVolumeSummaryById(NetappProvCtx ctx, String uuid, String [] desiredAttributes) {
    	NetappVolumesImpl vols = new NetappVolumesImpl(ctx.getSession());
        return vols.getVolumeSummaryById(uuid, desiredAttributes);
    }
    
    public NetappVolume getVolumeSummary(NetappProvCtx ctx, String name, String [] desiredAttributes) {
        NetappVolumesImpl vols = new NetappVolumesImpl(ctx.getSession());
        return vols.getVolumeSummary(name, desiredAttributes);
    }
    
    public NetappVolume[] getVolumesByVserverId(NetappProvCtx ctx, String vserverUuid) {
    	NetappVolumesImpl vols = new NetappVolumesImpl(ctx.getSession());
        return vols.getVolumesByVserverId(vserverUuid);
    }
    
    public NetappVolume[] getVolumesSummaryByAggregate(NetappProvCtx ctx, String aggregate, String [] desiredAttributes) {
    	NetappVolumesImpl vols = new NetappVolumesImpl(ctx.getSession());
        return vols.getVolumesSummaryByAggregate(aggregate, desiredAttributes);
    }
    
    public NetappVolume[] getVolumesSummaryByVserverId(NetappProvCtx ctx, String vserverUuid, String [] desiredAttributes) {
    	NetappVolumesImpl vols = new NetappVolumesImpl(ctx.getSession());
        return vols.getVolumesSummaryByVserverId(vserverUuid, desiredAttributes);
    }
    
    public NetappVolume[] getVolumesSummaryByVserver(NetappProvCtx ctx, String vserver, String [] desiredAttributes) {
    	NetappVolumesImpl vols = new NetappVolumesImpl(ctx.getSession());
        return vols.getVolumesSummaryByVserver(vserver, desiredAttributes);
    }
    
    public NetappVolume[] getVolumesByVserver(NetappProvCtx ctx, String vserverName) {
        NetappVolumesImpl vols = new NetappVolumesImpl(ctx.getSession());
        return vols.getVolumesByVserver(vserverName);
    }
    
    public NetappVolume getVserverVolumeById(NetappProvCtx ctx, String vserverUuid, String volumeId) {
    	NetappVolumesImpl vols = new NetappVolumesImpl(ctx.getSession());
        return vols.getVserverVolumeById(vserverUuid, volumeId);
    }
    
    public NetappVolume[] getVolumesByAggregate(NetappProvCtx ctx, String aggregate) {
        NetappVolumesImpl vols = new NetappVolumesImpl(ctx.getSession());
        return vols.getVolumesByAggregate(aggregate);
    }

    /**
     * Used by getCifsShares and getCifsShare to turn a volume id into a name.
     */
    public String getVolumeNameById(NetappProvCtx ctx, String id) {
       NetappVolumesImpl impl = new NetappVolumesImpl(ctx.getSession());
       return impl.getVolumeNameById(id);
	}
    
    /**
     * The volume is addressed by uuid, with the new attributes carried in a NetappVolume object.
     */
    public void modifyVolume(NetappProvCtx ctx, String volumeUuid, NetappVolume volumeNewAttributes) {
       NetappVolumesImpl impl = new NetappVolumesImpl(ctx.getSession());
       impl.modifyVolume(volumeUuid, volumeNewAttributes);
	}
    
	/**
	 * Two condense forms: the request form returns a Long from the helper, and the argument form
	 * below returns nothing.
	 */
	public Long condense(NetappProvCtx ctx, CondenseReq req) {
        NetappSnapshots snapshots = new NetappSnapshots(ctx, null);
        return snapshots.condense(req);
	}
    
	public void condense(NetappProvCtx ctx, String mirrorLabel, List<String> snapPrefixes, long condenseTime) {
        NetappSnapshots snapshots = new NetappSnapshots(ctx, null);
        snapshots.condense(mirrorLabel, snapPrefixes, condenseTime);
    }
    
    /**
     * Looks up one job by id through a job helper built on the session.
     */
    public NetappJobStatus getJobStatus(NetappProvCtx ctx, String jobId) {
		NetappJobImpl impl = new NetappJobImpl(ctx.getSession());
		return impl.getJobStatus(jobId);
    }
    
	/**
	 * SnapMirror on and off go through the same context-based helper, with no mode branch here.
	 */
	public void snapmirrorOn(NetappProvCtx npCtx) {
		NetappSnapmirrors impl = new NetappSnapmirrors(npCtx);
		impl.snapmirrorOn();
	} 
    
	public void snapmirrorOff(NetappProvCtx npCtx) {
		NetappSnapmirrors impl = new NetappSnapmirrors(npCtx);
		impl.snapmirrorOff();
	} 
    
	/**
	 * Clustered systems below 8.2.0 get an empty array. On 8.2.0 or later the query runs with a
	 * null filter, so sourceLocation is used only on 7-mode.
	 */
	public NetappSnapmirrorDestination[] getSnapmirrorDestinations(NetappProvCtx npCtx, String sourceLocation) {
		NetappSnapmirrors impl = new NetappSnapmirrors(npCtx);
		NetappSession session = npCtx.getSession();
		if (session.isCluster()) {
			if (session.checkOntapVersion(8, 2, 0))
				return impl.getClusterSnapmirrorDestinationIter(null);
			else
				// not supported
				return new NetappSnapmirrorDestination[0];
		} else {
			return impl.listDestinations(sourceLocation);
		}
	}

	/**
	 * name is forwarded to the helper's listConnections, null included.
	 */
	public NetappSnapmirrorConnectionInfo[] getSnapmirrorConnections(NetappProvCtx npCtx, String name) {
		NetappSnapmirrors impl = new NetappSnapmirrors(npCtx);
		return impl.listConnections(name);
	}

	/**
	 * Returns the connection as the helper reports it after setting.
	 */
	public NetappSnapmirrorConnectionInfo setSnapmirrorConnection(NetappProvCtx npCtx, NetappSnapmirrorConnectionInfo connectionInfo) {
		NetappSnapmirrors impl = new NetappSnapmirrors(npCtx);
		return impl.setConnection(connectionInfo);
	}

	public void deleteSnapmirrorConnection(NetappProvCtx npCtx, String name) {
		NetappSnapmirrors impl = new NetappSnapmirrors(npCtx);
		impl.deleteConnection(name);
	}

	/**
	 * fileTag and fileCount are forwarded to the helper's listFiles, and this wrapper does no
	 * paging of its own.
	 */
	public NetappFiles getNetappFiles(NetappProvCtx ctx, String vserverName, String volumeName, String snapshotName, String filePath, String fileTag, int fileCount) {
        NetappFileImpl impl = new NetappFileImpl(ctx.getSession());
        return impl.listFiles(vserverName, volumeName, snapshotName, filePath, fileTag, fileCount);
    }
    
	/**
	 * Returns one file's metadata from the helper's statFile.
	 */
	public NetappFile getNetappFileStat(NetappProvCtx ctx, String vserverName, String volumeName, String snapshotName, String filePath) {
        NetappFileImpl impl = new NetappFileImpl(ctx.getSession());
        return impl.statFile(vserverName, volumeName, snapshotName, filePath);
    }
    
	/**
	 * filePerm is passed as a string, unparsed.
	 */
	public void createNetappDirectory(NetappProvCtx ctx, String vserverName, String volumeName, String snapshotName, String filePath, String filePerm) {
		NetappFileImpl impl = new NetappFileImpl(ctx.getSession());
		impl.createDirectory(vserverName, volumeName, snapshotName, filePath, filePerm);
	}
    
	public void deleteNetappDirectory(NetappProvCtx ctx, String vserverName, String volumeName, String snapshotName, String filePath) {
		NetappFileImpl impl = new NetappFileImpl(ctx.getSession());
		impl.deleteDirectory(vserverName, volumeName, snapshotName, filePath);
	}
    
	/**
	 * offset and length are passed to readFile unchanged, and the returned array is the helper's.
	 */
	public byte[] getNetappFileContent(NetappProvCtx ctx, String vserverName, String volumeName, String snapshotName, String filePath, long offset, long length) {
		NetappFileImpl impl = new NetappFileImpl(ctx.getSession());
		return impl.readFile(vserverName, volumeName, snapshotName, filePath, offset, length);
	}

	/**
	 * NetappProtocolImpl is a different helper from the NetappProtocols used by
	 * getNetappProtocols, and these calls have no catch.
	 */
	public NetappSimpleProtocol[] getProtocols(NetappProvCtx npCtx) {
		NetappProtocolImpl impl = new NetappProtocolImpl(npCtx);
		return impl.getProtocols();
	}
	
	public NetappNetaddr[] getProtocolAddresses(NetappProvCtx npCtx, String protocol) {
		NetappProtocolImpl impl = new NetappProtocolImpl(npCtx);
		return impl.getProtocolAddresses(protocol);
	}
	
	/**
	 * The share helper works by volume name, so a volume id costs one extra lookup. A null id
	 * passes a null name through.
	 */
	public NetappCifsShare[] getCifsShares(NetappProvCtx npCtx, String volumeId) {
		String volumeName = null;
		if (volumeId != null) {
			volumeName = getVolumeNameById(npCtx, volumeId);
		}

		NetappCifsShares impl = new NetappCifsShares(npCtx);
		return impl.getCifsSharesOfVolume(volumeName);
	}

	/**
	 * Same id-to-name step as getCifsShares; a null id passes a null name.
	 */
	public NetappCifsShare getCifsShare(NetappProvCtx npCtx, String volumeId, String shareName) {
		String volumeName = null;
		if (volumeId != null) {
			volumeName = getVolumeNameById(npCtx, volumeId);
		}

		NetappCifsShares impl = new NetappCifsShares(npCtx);
		return impl.getCifsShare(volumeName, shareName);
	}
	
	public NetappCifsShare createCifsShare(NetappProvCtx npCtx, NetappCifsShareCreate create) {
		NetappCifsShares impl = new NetappCifsShares(npCtx);
		return impl.createCifsShare(create);
	}
	
	/**
	 * Modify reuses the create request type.
	 */
	public NetappCifsShare modifyCifsShare(NetappProvCtx npCtx, NetappCifsShareCreate create) {
		NetappCifsShares impl = new NetappCifsShares(npCtx);
		return impl.modifyCifsShare(create);
	}
	
	public void deleteCifsShare(NetappProvCtx npCtx, String shareName) {
		NetappCifsShares impl = new NetappCifsShares(npCtx);
		impl.deleteCifsShare(shareName);
	}
	
	/**
	 * Reads the access control entries of one share, looked up by name.
	 */
	public NetappCifsAccessControlInfo[] getCifsShareAccessControlList(NetappProvCtx npCtx, String shareName) {
		NetappCifsShares impl = new NetappCifsShares(npCtx);
		return impl.getCifsShareACL(shareName);
	}
	
	public NetappCifsAccessControlInfo createCifsShareAccessControl(NetappProvCtx npCtx, NetappCifsAccessControlCreate create) {
		NetappCifsShares impl = new NetappCifsShares(npCtx);
		return impl.createCifsShareAC(create);
	}
	
	/**
	 * Modify reuses the create type, as with shares.
	 */
	public NetappCifsAccessControlInfo modifyCifsShareAccessControl(NetappProvCtx npCtx, NetappCifsAccessControlCreate modify) {
		NetappCifsShares impl = new NetappCifsShares(npCtx);
		return impl.modifyCifsShareAC(modify);
	}
	
	/**
	 * shareName, userName and isGroup together pick the entry to remove.
	 */
	public void deleteCifsShareAccessControl(NetappProvCtx npCtx, String shareName, String userName, boolean isGroup) {
		NetappCifsShares impl = new NetappCifsShares(npCtx);
		impl.deleteCifsShareAC(shareName, userName, isGroup);
	}

    /**
     * Shared by unsupported calls. It always throws, so a caller's return after it does not run.
     */
    private void notSupportedException(){
    	throw new NetappAPINotFoundException();
    }
   
	/**
	 * The long result comes from the helper for the listed snapshots of one volume.
	 */
	public long getReclaimableSnapshotSpace(NetappProvCtx ctx, String volumeName, String[] snapshotNames) {
		NetappSnapshotsImpl impl = new NetappSnapshotsImpl(ctx.getSession());
		return impl.getReclaimableSnapshotSpace(volumeName, snapshotNames);
	}

	/**
	 * A clustered initialize takes no destination snapshot. On either path, the relationship is
	 * read back by its locations once initialize returns.
	 */
	public NetappSnapmirror initializeSnapmirror(NetappProvCtx npCtx, String sourceLocation, String destinationLocation,
			String sourceSnapshot, String destinationSnapshot, Integer maxTransferRate) {
		NetappSnapmirrors impl = new NetappSnapmirrors(npCtx);
		// Unlike createSnapmirror, no validation or peering is done here.
		if (npCtx.getSession().isCluster())
			impl.initialize(sourceLocation, destinationLocation, sourceSnapshot, maxTransferRate);
		else
			impl.initialize7m(sourceLocation, sourceSnapshot, destinationLocation, destinationSnapshot, maxTransferRate);
		return impl.getSnapmirror(sourceLocation, destinationLocation);
	}
	
	/**
	 * Root volume name through NetappVolumesImpl on the session; updateRootVolumeLSMirrors takes
	 * it from the vserver instead.
	 */
	public String getRootVolumeName(NetappProvCtx ctx) {
		NetappVolumesImpl vols = new NetappVolumesImpl(ctx.getSession());
        return vols.getVolumeGetRootName();
	}

	/**
	 * Registry set, delete and get each build NetappRegistry on the session and take the key as
	 * given.
	 */
	public void setRegistryKey(NetappProvCtx ctx, String key, String value) {
		NetappRegistry impl = new NetappRegistry(ctx.getSession());
		impl.setOption(key, value);
	}

	public void deleteRegistryKey(NetappProvCtx npCtx, String key) {
		NetappRegistry impl = new NetappRegistry(npCtx.getSession());
		impl.deleteOption(key);
	}

	public String getRegistryKey(NetappProvCtx npCtx, String key) {
		NetappRegistry impl = new NetappRegistry(npCtx.getSession());
		return impl.getOption(key);
	}

	/**
	 * Same failure rule as getNfsExports, narrowed to one junction path within one vserver.
	 */
	public NetappNfsExport[] getNfsExportsForPath(NetappProvCtx ctx, String junctionPath, String vServerId) {
		try {
			NetappNfsExports nfss = new NetappNfsExports(ctx);
			return nfss.getNfsExportRules2ForPath(junctionPath, vServerId);
		}catch (XSBException e){
			throw e;
		}catch (Exception e){
			logger.warn("NetappProvider NFS Export failure: ", e);
			return new NetappNfsExport[0];
		}
	}
	
	/**
	 * Unlike getNfsExportsForPath, this takes a vserver name rather than an id and has no catch.
	 */
	public NetappCifsShare[] getCifsSharesForPath(NetappProvCtx npCtx, String vServerName, String junctionPath) {
		NetappCifsShares impl = new NetappCifsShares(npCtx);
		return impl.getCifsSharesForVserver(vServerName, junctionPath);
	}
	
	/**
	 * Delegates with null properties.
	 */
	public NetappConsistencyGroup createConsistencyGroup(NetappProvCtx npCtx, String providerId, String cgId, List<String> volumeNames) {
		return createConsistencyGroup(npCtx, providerId, cgId, volumeNames, null);
	}
	
	/**
	 * The consistency group helper takes its DAO from the context, so the context must carry one.
	 */
	public NetappConsistencyGroup createConsistencyGroup(NetappProvCtx npCtx, String providerId, String cgId, List<String> volumeNames, Map<String, String> properties) {
		// Logs one info line on entry, as most consistency-group calls do.
		logger.info("KJMDBG: [Netapp.Provider] createConsistencyGroup(): ");
		// A new helper is built for each call, so this provider keeps nothing about a group
		// between calls.
		NetappConsistencyGroupImpl impl = new NetappConsistencyGroupImpl(npCtx, npCtx.getNetappConsistencyGroupDAO());
		return impl.createConsistencyGroup(providerId, cgId, volumeNames, properties);
	}

	/**
	 * Delegates with null extra options.
	 */
	public NetappConsistencyGroupSnapshot createConsistencyGroupSnapshot(NetappProvCtx npCtx, String cgId, String snapshotName) {
		return createConsistencyGroupSnapshot(npCtx, cgId, snapshotName, null);
	}
	
	public NetappConsistencyGroupSnapshot createConsistencyGroupSnapshot(NetappProvCtx npCtx, String cgId, String snapshotName, Map<String, String> xOpts) {
		logger.info("KJMDBG: [Netapp.Provider] createConsistencyGroupSnapshot(): ");
		NetappConsistencyGroupImpl impl = new NetappConsistencyGroupImpl(npCtx, npCtx.getNetappConsistencyGroupDAO());
		return impl.createConsistencyGroupSnapshot(cgId, snapshotName, xOpts);
	}

	/**
	 * A snapshot object, not a name, identifies what to delete; restore below takes the same
	 * object.
	 */
	public void deleteConsistencyGroupSnapshot(NetappProvCtx npCtx, NetappConsistencyGroupSnapshot snapshot) {
		logger.info("KJMDBG: [Netapp.Provider] deleteConsistencyGroupSnapshot(): ");
		NetappConsistencyGroupImpl impl = new NetappConsistencyGroupImpl(npCtx, npCtx.getNetappConsistencyGroupDAO());
		impl.deleteConsistencyGroupSnapshot(snapshot);
	}
	
	public void deleteConsistencyGroup(NetappProvCtx npCtx, String cgId) {
		logger.info("KJMDBG: [Netapp.Provider] deleteConsistencyGroup(): ");
		NetappConsistencyGroupImpl impl = new NetappConsistencyGroupImpl(npCtx, npCtx.getNetappConsistencyGroupDAO());
		impl.deleteConsistencyGroup(cgId);
	}
	
	public NetappConsistencyGroup getConsistencyGroup(NetappProvCtx npCtx, String cgId) {
		logger.info("KJMDBG: [Netapp.Provider] getConsistencyGroup(): ");
		NetappConsistencyGroupImpl impl = new NetappConsistencyGroupImpl(npCtx, npCtx.getNetappConsistencyGroupDAO());
		return impl.getConsistencyGroup(cgId);
	}
	
	public List<NetappConsistencyGroup> getConsistencyGroups(NetappProvCtx npCtx) {
		logger.info("KJMDBG: [Netapp.Provider] getConsistencyGroups(): ");
		NetappConsistencyGroupImpl impl = new NetappConsistencyGroupImpl(npCtx, npCtx.getNetappConsistencyGroupDAO());
		return impl.getConsistencyGroups();
	}
	
	/**
	 * This overload logs nothing on entry, unlike the named-snapshot lookup below.
	 */
	public List<NetappConsistencyGroupSnapshot> getConsistencyGroupSnapshot(NetappProvCtx npCtx, String cgId) {
		NetappConsistencyGroupImpl impl = new NetappConsistencyGroupImpl(npCtx, npCtx.getNetappConsistencyGroupDAO());
		return impl.getConsistencyGroupSnapshot(cgId);
	}
	
	public NetappConsistencyGroupSnapshot getConsistencyGroupSnapshot(NetappProvCtx npCtx, String cgId, String snapshotName) {
		logger.info("KJMDBG: [Netapp.Provider] getConsistencyGroupSnapshot(): ");
		NetappConsistencyGroupImpl impl = new NetappConsistencyGroupImpl(npCtx, npCtx.getNetappConsistencyGroupDAO());
		return impl.getConsistencyGroupSnapshot(cgId, snapshotName);
	}
	
	public void restoreConsistencyGroupSnapshot(NetappProvCtx npCtx, NetappConsistencyGroupSnapshot snapshot) {
		logger.info("KJMDBG: [Netapp.Provider] restoreConsistencyGroupSnapshot(): ");
		NetappConsistencyGroupImpl impl = new NetappConsistencyGroupImpl(npCtx, npCtx.getNetappConsistencyGroupDAO());
		impl.restoreConsistencyGroupSnapshot(snapshot);
	}

	/**
	 * Add and remove both return the group as the helper reports it after the change.
	 */
	public NetappConsistencyGroup addVolumeToConsistencyGroup(NetappProvCtx npCtx, String cgId, List<String> volumeNames) {
		logger.info("KJMDBG: [Netapp.Provider] addVolumeToConsistencyGroup(): ");
		NetappConsistencyGroupImpl impl = new NetappConsistencyGroupImpl(npCtx, npCtx.getNetappConsistencyGroupDAO());
		return impl.addVolumeToConsistencyGroup(cgId, volumeNames);
	}

	public NetappConsistencyGroup removeVolumeFromConsistencyGroup(NetappProvCtx npCtx, String cgId, List<String> volumeNames) {
		logger.info("KJMDBG: [Netapp.Provider] removeVolumeFromConsistencyGroup(): ");
		NetappConsistencyGroupImpl impl = new NetappConsistencyGroupImpl(npCtx, npCtx.getNetappConsistencyGroupDAO());
		return impl.removeVolumeFromConsistencyGroup(cgId, volumeNames);
	}
}
