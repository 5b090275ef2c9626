/*
 * Manages a NetApp vault relationship for a single replica. The constructor takes the sessions
 * from the replica and builds the source and destination location strings. Each operation wraps a
 * session in a NetappProvCtx, calls NetappProvider and copies the returned snapmirror state back
 * onto the same replica object. Create, query, update and delete act only when the replica names a
 * destination vserver; otherwise they skip the NetApp call. Because the fields hold one replica's
 * state, prototype scope gives each bean lookup its own instance.
 */
package com.melrotra.dp.xsb.serviceprovider.replication.impl.netapp.snapvault;

import com.melrotra.dp.xsb.commons.context.EnumMessageSource;
import com.melrotra.dp.xsb.netappprovider.NetappProvider;
import com.melrotra.dp.xsb.netappprovider.NetappSession;
import com.melrotra.dp.xsb.netappprovider.exception.NetappSnapvaultNotFoundException;
import com.melrotra.dp.xsb.netappprovider.type.NetappProvCtx;
import com.melrotra.dp.xsb.netappprovider.type.NetappSnapmirror;
import com.melrotra.dp.xsb.netappprovider.type.NetappSnapmirrorCreate;
import com.melrotra.dp.xsb.persistence.dto.ReplicationInfo;
import com.melrotra.dp.xsb.serviceprovider.replication.ReplicationProvider;
import com.melrotra.dp.xsb.serviceprovider.replication.impl.netapp.snapmirror.SnapMirrorReplication;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * implementation of the ReplicationProvider class for snapvault
 *
 */
@Component("netappSnapvault")
@Scope("prototype")
public class SnapvaultReplication implements ReplicationProvider {

	private static final Logger logger = LoggerFactory
			.getLogger(SnapMirrorReplication.class.getSimpleName());

	@Autowired
	private NetappProvider netappProv;

	@Autowired
	private EnumMessageSource messageSource;

	private NetappSession dstSession = null;
	private NetappSession srcSession = null;
	private ReplicationInfo replica = null;
	/**
	 * Locations take the form owner:volume, for example vs1:vol1. getReplica matches listed
	 * relationships by these strings, and the update, abort, initialize and delete calls address
	 * the relationship with them.
	 */
	private String sourceLocation = null;
	private String destinationLocation = null;
	private NetappSession dstVserverSession = null;
	private NetappSession srcVserverSession = null;

	SnapvaultReplication(ReplicationInfo replica) {
		this.replica = replica;
		// The connections are cast to NetappSession, so a replica carrying another connection type
		// fails here with ClassCastException, while a null connection passes the cast.
		dstSession = (NetappSession) replica.getDestinationConnection();
		srcSession = (NetappSession) replica.getSourceConnection();

		dstVserverSession = (NetappSession) replica
				.getDestinationVserverConnection();
		srcVserverSession = (NetappSession) replica
				.getSourceVserverConnection();

		// The vserver name is used as the prefix when present; the node name is used only when no
		// vserver is set, so node n1 with volume v gives n1:v.
		if (replica.getSourceVserver() != null) {
			sourceLocation = replica.getSourceVserver() + ":"
					+ replica.getSourceVolume();
		} else {
			sourceLocation = replica.getSourceNode() + ":"
					+ replica.getSourceVolume();
		}
		if (replica.getDestinationVserver() != null) {
			destinationLocation = replica.getDestinationVserver() + ":"
					+ replica.getDestinationVolume();
		} else {
			destinationLocation = replica.getDestinationNode() + ":"
					+ replica.getDestinationVolume();
		}

	}

	/**
	 * setter, sets the message source
	 */
	public void setMessages(EnumMessageSource msg) {
		messageSource = msg;
	}

	/**
	 * creates the NetappSnapmirrorCreate object from the replica object
	 * information
	 * 
	 * @return the snapmirror create parameters
	 */
	public NetappSnapmirrorCreate getSnapmirrorCreateParams() {
		NetappSnapmirrorCreate snapmirrorParam = new NetappSnapmirrorCreate();

		snapmirrorParam.setDestinationCluster(replica.getDestinationNode());
		snapmirrorParam.setDestinationVserver(replica.getDestinationVserver());
		snapmirrorParam.setDestinationVolume(replica.getDestinationVolume());

		snapmirrorParam.setSourceCluster(replica.getSourceNode());
		snapmirrorParam.setSourceVserver(replica.getSourceVserver());
		snapmirrorParam.setSourceVolume(replica.getSourceVolume());

		// Marks the request as a vault relationship; every other value is copied straight from the
		// replica.
		snapmirrorParam.setRelationshipType("vault");
		snapmirrorParam.setSourceSnapshot(replica.getSourceSnapshot());
		// A rate of zero or below leaves the transfer rate unset on the request.
		if (replica.getMaxTransferRate() > 0) {

			snapmirrorParam.setMaxTransferRate(replica.getMaxTransferRate());
		}

		return snapmirrorParam;
	}

	/**
	 * this creates the replication relationship between the source volume and
	 * the destination volume
	 */
	public ReplicationInfo createReplica() {

		// Without a destination vserver no relationship is created and the replica is returned as
		// it came in.
		if (replica.getDestinationVserver() != null) {

			NetappProvCtx ctx = new NetappProvCtx(dstSession);
			NetappProvCtx srcCtx = new NetappProvCtx(srcSession);

			NetappSnapmirror mirror = null;

			mirror = netappProv.createSnapmirror(ctx, srcCtx,
					getSnapmirrorCreateParams());

			populateReplicaData(mirror);
		}
		return replica;
	}

	/**
	 * populates the replica object from the snapmirror data.
	 * 
	 * @param mirror
	 */
	private void populateReplicaData(NetappSnapmirror mirror) {

		// A null mirror leaves every replica field as it was.
		if (mirror == null) {
			return;
		}

		replica.setTransferError(mirror.getCurrentTransferError());
		replica.setTransferType(mirror.getCurrentTransferType());

		replica.setLagTime(mirror.getLagTime());
		replica.setTransferDuration(mirror.getLastTransferDuration());
		replica.setTransferEndTimeStamp(mirror.getLastTransferEndTimestamp());
		replica.setReplicationTimeStamp(mirror.getMirrorTimestamp());

		replica.setState(mirror.getState());
		replica.setStatus(mirror.getStatus());

		replica.setSystemPolicy(mirror.getPolicy());
		// A missing progress is stored as 0 on the mirror object itself before copying, so the
		// replica receives 0 rather than null.
		if (mirror.getTransferProgress() == null) {
			mirror.setTransferProgress(0L);
		}

		replica.setTransferProgress(mirror.getTransferProgress());

		long size = 0;

		// Only a positive size replaces the replica's transfer size, so a zero or null progress
		// keeps whatever size the replica already held.
		if (mirror.getRelationshipProgress() != null) {
			size = mirror.getRelationshipProgress();
			if (size > 0) {
				replica.setTransferSize(size);
			}
		}

		// no transfer running: report the last transfer instead
		if (mirror.getCurrentTransferType() == null) {
			replica.setTransferError(mirror.getLastTransferError());
			replica.setTransferType(mirror.getLastTransferType());
			// The last transfer size replaces the relationship progress set above only when
			// positive; for example, progress 500 with a last size of 0 leaves 500.
			if (mirror.getLastTransferSize() != null) {
				size = mirror.getLastTransferSize();
				if (size > 0) {
					replica.setTransferSize(size);
				}
			}
		}

	}

	public ReplicationInfo getReplica() {

		if (replica.getDestinationVserver() != null) {

			NetappProvCtx ctx = null;
			// The vserver session is preferred for listing relationships, and the cluster session
			// is the fallback.
			if (dstVserverSession != null) {
				ctx = new NetappProvCtx(dstVserverSession);
			} else {
				ctx = new NetappProvCtx(dstSession);
			}

			NetappSnapmirror[] sms = netappProv.getSnapmirrors(ctx);

			boolean bFound = false;

			// Both locations are compared case-insensitively, and the first relationship that
			// matches is the one copied into the replica.
			for (NetappSnapmirror sm : sms) {
				if (sm.getDestinationLocation()
						.equalsIgnoreCase(destinationLocation)
						&& sm.getSourceLocation().equalsIgnoreCase(
								sourceLocation)) {
					populateReplicaData(sm);
					bFound = true;
					break;
				}
			}

			// No matching relationship on the destination raises NetappSnapvaultNotFoundException
			// instead of returning stale replica data.
			if (!bFound) {
				throw new NetappSnapvaultNotFoundException();
			}
		}

		return replica;
	}

	public void deleteReplicata() {

		if (replica.getDestinationVserver() != null) {

			NetappProvCtx dstCtx = new NetappProvCtx(dstSession);
			NetappProvCtx srcCtx = new NetappProvCtx(srcSession);

			// The relationship is removed by its location strings, using both the destination and
			// the source contexts.
			netappProv.removeSnapmirror(dstCtx,
					srcCtx, sourceLocation, destinationLocation, null, false);
		}

	}

	public ReplicationInfo updateReplicataInfo(ReplicationInfo replica) {

		NetappProvCtx ctx = new NetappProvCtx(dstSession);

		return null;
	}

	public ReplicationInfo updateReplica() {

		if (replica.getDestinationVserver() != null) {

			NetappProvCtx ctx = new NetappProvCtx(dstSession);

			// Requests a transfer with the replica's snapshot and rate, then reads the
			// relationship back so that the replica reflects its state after the request.
			netappProv.updateSnapmirror(ctx, sourceLocation,
					destinationLocation, replica.getSourceSnapshot(), null,
					replica.getMaxTransferRate(), "normal");

			NetappSnapmirror mirror = netappProv.getSnapmirror(ctx,
					sourceLocation, destinationLocation);

			populateReplicaData(mirror);

		}

		return replica;

	}

	public void abortTransfer(boolean checkOnly, boolean clearCheckpoint) {

		// The abort goes through the destination session, and both flags are passed through
		// unchanged.
		NetappProvCtx npCtx = new NetappProvCtx(dstSession);

		netappProv.abortSnapmirror(npCtx, sourceLocation, destinationLocation,
				checkOnly, clearCheckpoint);
	}

	public ReplicationInfo initializeReplica() {

		// Unlike create, initialization does not check for a destination vserver, and its returned
		// mirror is copied into the replica.
		NetappProvCtx ctx = new NetappProvCtx(dstSession);

		NetappSnapmirror mirror = netappProv.initializeSnapmirror(ctx,
				sourceLocation, destinationLocation,
				replica.getSourceSnapshot(), null,
				replica.getMaxTransferRate());

		populateReplicaData(mirror);

		return replica;
	}

	public ReplicationInfo doneReplication() {
		return null;
	}

	public ReplicationInfo prepareReplica() {
		return null;
	}


	/**
	 * Like prepareReplica and doneReplication, makes no NetApp call and returns no replica.
	 */
	public ReplicationInfo startReplica() {
		return null;
		 
	}
}
