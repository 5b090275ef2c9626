/*
 * Manages one NetApp SnapMirror relationship, described by a ReplicationInfo, through
 * NetappProvider: create, initialize, update, query, abort and delete. The constructor resolves
 * the sessions and builds the "vserver-or-node:volume" source and destination location strings
 * once. Later calls pass these to the provider and copy the returned mirror state back into the
 * same ReplicationInfo through populateReplicaData. Each prototype-scoped instance keeps state for
 * a single relationship. getReplica finds the relationship by its two location strings and throws
 * when none matches, and deleteReplicata relies on it to read the current state first.
 */
package com.melrotra.dp.xsb.serviceprovider.replication.impl.netapp.snapmirror;

import com.melrotra.dp.xsb.commons.context.EnumMessageSource;
import com.melrotra.dp.xsb.netappprovider.NetappProvider;
import com.melrotra.dp.xsb.netappprovider.NetappSession;
import com.melrotra.dp.xsb.netappprovider.exception.NetappSnapmirrorNotFoundException;
import com.melrotra.dp.xsb.netappprovider.type.NetappProvCtx;
import com.melrotra.dp.xsb.netappprovider.type.NetappSnapmirror;
import com.melrotra.dp.xsb.netappprovider.type.NetappSnapmirrorCreate;
import com.melrotra.dp.xsb.persistence.dto.ReplicationInfo;
import com.melrotra.dp.xsb.serviceprovider.replication.ReplicationProvider;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component("netappSnapmirror")
@Scope("prototype")
public class SnapMirrorReplication implements ReplicationProvider {

	private static final Logger logger = LoggerFactory.getLogger(SnapMirrorReplication.class.getSimpleName());
	
	
	@Autowired
	private NetappProvider netappProv;
	
	@Autowired	private EnumMessageSource messageSource;
	
	private NetappSession dstSession=null, srcSession=null;
	private ReplicationInfo replica=null;
	private String sourceLocation=null, destinationLocation=null;
	/**
	 * Only getReplica reads dstVserverSession, and it is preferred over dstSession when it is
	 * non-null.
	 */
	private NetappSession dstVserverSession=null, srcVserverSession=null;
	
	/**
	 * Requires a non-null replica whose connections are NetappSession instances, or the casts
	 * fail. Each location is the vserver when set, otherwise the node, joined to the volume:
	 * source vserver "vs1" with volume "vol1" gives "vs1:vol1", while a null vserver with node
	 * "n1" gives "n1:vol1".
	 */
	SnapMirrorReplication(ReplicationInfo replica)
	{
		this.replica=replica;
		dstSession=(NetappSession)replica.getDestinationConnection();
		srcSession=(NetappSession)replica.getSourceConnection();
		
		dstVserverSession=(NetappSession)replica.getDestinationVserverConnection();
		srcVserverSession=(NetappSession)replica.getSourceVserverConnection();
				
		if(replica.getSourceVserver()!=null)
			sourceLocation=replica.getSourceVserver()+":"+replica.getSourceVolume();
		else
			sourceLocation=replica.getSourceNode()+":"+replica.getSourceVolume();
		if(replica.getDestinationVserver()!=null)
			destinationLocation=replica.getDestinationVserver()+":"+replica.getDestinationVolume();
		else
			destinationLocation=replica.getDestinationNode()+":"+replica.getDestinationVolume();

	}
	
	public void setMessages(EnumMessageSource msg) {
		this.messageSource=msg;
		
		
	}
	
	/**
	 * Covers a transition relationship, where the source has no vserver but the destination does.
	 * The source node name is sent as the source vserver. This must run after setSourceVserver in
	 * getSnapmirrorCreateParams, which would otherwise reset it to null.
	 */
	private void updateTransitionParameters(NetappSnapmirrorCreate snapmirrorParam)
	{
		
		if(this.replica.getSourceVserver()==null && this.replica.getDestinationVserver()!=null) {
        	//Transition relationship, set source vserver parameter
			snapmirrorParam.setSourceVserver(this.replica.getSourceNode());
        }
	}
	
	
	
    public NetappSnapmirrorCreate getSnapmirrorCreateParams()
    {
    	NetappSnapmirrorCreate snapmirrorParam = new NetappSnapmirrorCreate();
        snapmirrorParam.setDestinationCluster(replica.getDestinationNode());
        snapmirrorParam.setDestinationVserver(replica.getDestinationVserver());
        snapmirrorParam.setDestinationVolume(replica.getDestinationVolume());
        snapmirrorParam.setSourceCluster(replica.getSourceNode());
        snapmirrorParam.setSourceVserver(replica.getSourceVserver());
        snapmirrorParam.setSourceVolume(replica.getSourceVolume());
        String dprType="data_protection";
        // Extended relationships also get the MirrorAllSnapshots policy; all others keep
        // data_protection with no policy set.
        if(replica.isExtendeDPRelationship())
        {
        	dprType="extended_data_protection";
        	snapmirrorParam.setPolicy("MirrorAllSnapshots");
        }
        snapmirrorParam.setRelationshipType(dprType);
        snapmirrorParam.setSourceSnapshot(replica.getSourceSnapshot());
        // getMaxTransferRate must not be null. A rate of zero or below leaves the create parameter
        // unset.
        if(replica.getMaxTransferRate().intValue()>0)
        	snapmirrorParam.setMaxTransferRate(replica.getMaxTransferRate());
        updateTransitionParameters(snapmirrorParam);
        
        return snapmirrorParam;
    }

	public ReplicationInfo createReplica() {
		
		NetappProvCtx ctx = new NetappProvCtx(dstSession);
		NetappSnapmirror mirror = null;

        // With no destination vserver, the relationship is initialized directly from the location
        // strings on the destination session, without a source snapshot. Otherwise it is created
        // from the full parameter object using both the source and destination sessions.
        if(replica.getDestinationVserver() == null) {
        	//Initialize intra-cluster SnapMirror
        	//Call to initializeSnapmirror
        	mirror = netappProv.initializeSnapmirror(ctx, sourceLocation, destinationLocation, null, null, replica.getMaxTransferRate());
        	
        }
        else {
        	NetappProvCtx srcCtx = new NetappProvCtx(srcSession);
        	mirror = netappProv.createSnapmirror(ctx, srcCtx, this.getSnapmirrorCreateParams());
		}
        populateReplicaData(mirror);
		return this.replica;
	}
	
	/**
	 * A null mirror leaves the replica unchanged. Otherwise the current-transfer fields are copied
	 * first, then overridden by last-transfer values when no transfer is running.
	 */
	private void populateReplicaData(NetappSnapmirror mirror)
	{
		
        if(mirror==null)
        	return;
        replica.setTransferError(mirror.getCurrentTransferError());
        replica.setTransferType(mirror.getCurrentTransferType());
        replica.setLagTime(mirror.getLagTime());
        replica.setTransferDuration(mirror.getLastTransferDuration());
        replica.setTransferEndTimeStamp(mirror.getLastTransferEndTimestamp());
        replica.setReplicationTimeStamp(mirror.getMirrorTimestamp());
        replica.setState(mirror.getState());
        replica.setStatus(mirror.getStatus());
        replica.setSystemPolicy(mirror.getPolicy());
        // A null progress is set to zero on the mirror object itself, so the replica never
        // receives null progress.
        if(mirror.getTransferProgress()==null)
        	mirror.setTransferProgress(0L);
        replica.setTransferProgress(mirror.getTransferProgress());
        replica.setBaseSnapshot(mirror.getBaseSnapshot());
        long size=0L;
        if(mirror.getRelationshipProgress()!=null) {
        	 size=mirror.getRelationshipProgress();
        	// Transfer size is only written when positive, so a zero or null progress keeps
        	// whatever size the replica already held.
        	if(size>0L)
        		replica.setTransferSize(size);
        }
        
        //No transfer in progress, report the last transfer instead
        if(mirror.getCurrentTransferType()==null)
        {
        	// This overwrites the error and type set above. If relationship progress is 500 and
        	// last transfer size is 800 with no current transfer, the replica ends with size 800.
        	replica.setTransferError(mirror.getLastTransferError());
        	replica.setTransferType(mirror.getLastTransferType());
        	if(mirror.getLastTransferSize()!=null) {
        		size=mirror.getLastTransferSize();
        		if(size>0L)
        			replica.setTransferSize(size);
        	}
        }
       	
	}

	public ReplicationInfo getReplica() {
		NetappProvCtx ctx=null;
		if(dstVserverSession!=null)
			ctx = new NetappProvCtx(dstVserverSession);
		else
			ctx = new NetappProvCtx(dstSession);
		// Lists the relationships visible to the chosen session and takes the first whose
		// locations match ignoring case, so "VS1:vol1" matches "vs1:vol1".
		NetappSnapmirror sm[] = netappProv.getSnapmirrors(ctx);
		boolean bFound=false;
        for (NetappSnapmirror sms :sm) {
            //Match the relationship by its source and destination locations
            if (sms.getDestinationLocation().equalsIgnoreCase(destinationLocation) &&
            		sms.getSourceLocation().equalsIgnoreCase(sourceLocation) ) {
            	populateReplicaData(sms);
               	bFound=true;
               	break;
            }
        }
        if( !bFound)
        	throw new NetappSnapmirrorNotFoundException();				
		return this.replica;
	}

	public void deleteReplicata() {
		NetappProvCtx dstCtx = new NetappProvCtx(dstSession);
		NetappProvCtx srcCtx = new NetappProvCtx(srcSession);
		
		// For a non-cluster destination, the current state is read first. The relationship is
		// broken only when its state is "snapmirrored", then its base snapshot on the destination
		// volume is deleted before the relationship is removed.
		if(!dstSession.isCluster()) {
			getReplica();
			if(this.replica.getState()!=null && this.replica.getState().equals("snapmirrored")) {
				netappProv.breakSnapmirror(dstCtx, sourceLocation, destinationLocation);
			}
	        if(this.replica.getBaseSnapshot()!=null)
	        {
	        	// This mutates dstCtx, and the same context, now carrying the snapshot and volume,
	        	// is then passed to removeSnapmirror.
	        	dstCtx.setSnapShotName(this.replica.getBaseSnapshot());
	        	dstCtx.setVolume(this.replica.getDestinationVolume());
	        	netappProv.deleteSnapshot(dstCtx);
	        }
	        // The following getReplica refreshes the replica. Like any getReplica call, it throws
	        // NetappSnapmirrorNotFoundException when no relationship with these locations is
	        // listed.
	        netappProv.removeSnapmirror(dstCtx, srcCtx, sourceLocation, destinationLocation, null, false);
	        //Get the latest status of the snapmirror.
	        getReplica();
				
		}
		else
		{
	        netappProv.removeSnapmirror(dstCtx, srcCtx, sourceLocation, destinationLocation, null, false);
		}
		
	}

	public ReplicationInfo updateReplicataInfo(ReplicationInfo replica) {
		NetappProvCtx ctx = new NetappProvCtx(dstSession);

		return null;
	}

	public ReplicationInfo updateReplica() {
		
		String transferPriority = "normal";
		String srcSnapshot = this.replica.getSourceSnapshot();
		NetappProvCtx ctx = new NetappProvCtx(dstSession);

		// A relationship with no source vserver and type NETAPP_SNAPMIRROR is treated as a
		// transition, so both priority and source snapshot are sent as null. getReplicationType
		// must not be null here.
		if(this.replica.getSourceVserver()==null && 
				this.replica.getReplicationType().equals(ReplicationInfo.ReplicationType.NETAPP_SNAPMIRROR)) {
        	//No such paramters in case of transition
			transferPriority = null;
			srcSnapshot = null;
        }
		netappProv.updateSnapmirror(ctx, sourceLocation, destinationLocation, srcSnapshot, null, this.replica.getMaxTransferRate(), transferPriority);

		// After the update, the single relationship is fetched again so the replica reflects the
		// provider's state after the call.
		NetappSnapmirror mirror = netappProv.getSnapmirror(ctx, sourceLocation, destinationLocation);
		populateReplicaData(mirror);
		
		return this.replica;
		
	}

	public ReplicationInfo doneReplication() {
		return null;
	}

	public void abortTransfer(boolean checkOnly, boolean clearCheckpoint) {
		
		NetappProvCtx npCtx = new NetappProvCtx(dstSession);
		// Both flags are passed to the provider unchanged on the destination session.
		netappProv.abortSnapmirror(npCtx, sourceLocation, destinationLocation, checkOnly, clearCheckpoint);
	}

	public ReplicationInfo initializeReplica() {
	
		String srcSnapshot=replica.getSourceSnapshot();
		NetappProvCtx ctx = new NetappProvCtx(dstSession);
		
		// Uses the same transition test as updateReplica. Unlike createReplica, this path always
		// calls initializeSnapmirror, even when a destination vserver is set.
		if(replica.getSourceVserver()==null && replica.getReplicationType().equals(ReplicationInfo.ReplicationType.NETAPP_SNAPMIRROR)) {
        	//No source snapshot parameter in case of transition
			srcSnapshot=null;
        }
        NetappSnapmirror mirror = netappProv.initializeSnapmirror(ctx, sourceLocation, destinationLocation, srcSnapshot, null, this.replica.getMaxTransferRate());
        populateReplicaData(mirror);
        
        return replica;
	}

	public ReplicationInfo startReplica() {
		return null;
	}

	public ReplicationInfo prepareReplica() {
		return null;
	}

}
