/*
 * Builds the detail view of one snapshot: toResource fetches the snapshot through wmiProvider with
 * the given client and id, then buildSnapshotResource copies its settings field by field into a
 * new SnapshotDetailResource and attaches links built from hypervId and the caller's snapshotId.
 * toResource depends on wmiProvider being injected, which Spring does only for instances it
 * manages, so a bare new instance leaves that field null.
 */
package com.melrotra.dp.xsb.api.hyperv.resource.snapshot;

import com.melrotra.dp.xsb.hypervprovider.WmiProvider;
import com.melrotra.dp.xsb.hypervprovider.type.HypervClient;
import com.melrotra.dp.xsb.hypervprovider.type.HypervSnapshot;
import com.melrotra.dp.xsb.service.commons.security.AuthorizationLib;

import org.springframework.beans.factory.annotation.Autowired;

public class SnapshotDetailResourceAssembler
{
	/**
	 * Filled in by Spring field injection after construction and null until then.
	 */
	@Autowired
	private WmiProvider wmiProvider;

	@Autowired
	private AuthorizationLib authorizationLib;

	public SnapshotDetailResourceAssembler()
	{
		
	}
	
	/**
	 * Makes one provider lookup per call, and the same snapshotId serves both for that lookup and,
	 * unchanged, for the links.
	 */
	public SnapshotDetailResource toResource(HypervClient vClient, String hypervId, String snapshotId) 
	{
		HypervSnapshot snapshot = wmiProvider.getSnapshot(vClient, snapshotId);
		// If getSnapshot returns null, buildSnapshotResource throws NullPointerException at its
		// first read of snapshot, after only hypervId has been set on the new resource.
		return buildSnapshotResource(snapshot, hypervId, snapshotId);
	}
	private SnapshotDetailResource buildSnapshotResource(HypervSnapshot snapshot, String hypervId, String snapshotId) {
        SnapshotDetailResource snapshotResource = new SnapshotDetailResource();

        snapshotResource.setHypervId(hypervId);
        snapshotResource.setInstanceId(snapshot.getInstanceId());

        snapshotResource.setName(snapshot.getElementName());
        snapshotResource.setParent(snapshot.getParent());
        snapshotResource.setDescription(snapshot.getDescription());
        snapshotResource.setVirtualSystemType(snapshot.getVirtualSystemType());
        snapshotResource.setNotes(snapshot.getNotes());

        // The creation time may be absent, so it stays null instead of throwing; otherwise
        // getTime() turns it into the Long the resource stores. For example, a snapshot with no
        // creation time gives a resource whose creationTime is null.
        snapshotResource.setCreationTime(snapshot.getCreationTime()==null?null:snapshot.getCreationTime().getTime());
        
		snapshotResource.setBiosGuid(snapshot.getBiosGuid());
        snapshotResource.setBiosSerialNumber(snapshot.getBiosSerialNumber());
        snapshotResource.setBaseBoardSerialNumber(snapshot.getBaseBoardSerialNumber());
        snapshotResource.setChassisAssetTag(snapshot.getChassisAssetTag());
        snapshotResource.setBiosNumLock(snapshot.isBiosNumLock());
        snapshotResource.setBootOrder(snapshot.getBootOrder());
        
        snapshotResource.setConfigurationID(snapshot.getConfigurationID());
        snapshotResource.setConfigurationDataRoot(snapshot.getConfigurationDataRoot());
        snapshotResource.setConfigurationFile(snapshot.getConfigurationFile());
        snapshotResource.setSnapshotDataRoot(snapshot.getSnapshotDataRoot());
        snapshotResource.setSuspendDataRoot(snapshot.getSuspendDataRoot());
        snapshotResource.setSwapFileDataRoot(snapshot.getSwapFileDataRoot());
        snapshotResource.setLogDataRoot(snapshot.getLogDataRoot());
        
        snapshotResource.setAutomaticStartupAction(snapshot.getAutomaticStartupAction());
        // Same null guard as the creation time: the delay is stored as the Long from getTime(), or
        // as null when the snapshot has none.
        snapshotResource.setAutomaticStartupActionDelay(snapshot.getAutomaticStartupActionDelay()==null?null:snapshot.getAutomaticStartupActionDelay().getTime());
        snapshotResource.setAutomaticStartupActionSequenceNumber(snapshot.getAutomaticStartupActionSequenceNumber());
        snapshotResource.setAutomaticShutdownAction(snapshot.getAutomaticShutdownAction());
        snapshotResource.setAutomaticRecoveryAction(snapshot.getAutomaticRecoveryAction());
        snapshotResource.setRecoveryFile(snapshot.getRecoveryFile());
        
        snapshotResource.setVirtualSystemIdentifier(snapshot.getVirtualSystemIdentifier());
        snapshotResource.setIsSaved(snapshot.isSaved());
        snapshotResource.setAdditionalRecoveryInformation(snapshot.getAdditionalRecoveryInformation());
        snapshotResource.setAllowFullSCSICommandSet(snapshot.isAllowFullSCSICommandSet());
        snapshotResource.setDebugChannelId(snapshot.getDebugChannelId());
        // The enabled flag is carried as an Integer, not a Boolean, which matches the resource
        // field's type.
        snapshotResource.setDebugPortEnabled(snapshot.getDebugPortEnabled());
        snapshotResource.setDebugPort(snapshot.getDebugPort());
        snapshotResource.setVersion(snapshot.getVersion());
        snapshotResource.setIncrementalBackupEnabled(snapshot.isIncrementalBackupEnabled());
        snapshotResource.setVirtualNumaEnabled(snapshot.isVirtualNumaEnabled());
        snapshotResource.setAllowReducedFcRedundancy(snapshot.isAllowReducedFcRedundancy());
        snapshotResource.setVirtualSystemSubType(snapshot.getVirtualSystemSubType());
        snapshotResource.setBootSourceOrder(snapshot.getBootSourceOrder());
        

        // A fresh links object is made for each resource, and buildLinks fills all six of its
        // links, so nothing is shared between resources.
        SnapshotResourceLinks snapshotResourceLinks = new SnapshotResourceLinks();

        // Links use the snapshotId the caller passed in, not a value read from the fetched
        // snapshot.
        snapshotResourceLinks.buildLinks(hypervId, snapshotId);

        snapshotResource.setLinks(snapshotResourceLinks);

        return snapshotResource;
}

}
