/*
 * Converts a snapshot the caller has already fetched into a SnapshotResource, copying its settings
 * field by field, including its id, and attaching links. It makes no provider lookup itself. Its
 * link id is read back from the instance id copied onto the resource, rather than taken from a
 * caller-supplied id.
 */
package com.melrotra.dp.xsb.api.hyperv.resource.snapshot;

import com.melrotra.dp.xsb.hypervprovider.WmiProvider;
import com.melrotra.dp.xsb.hypervprovider.type.HypervClient;
import com.melrotra.dp.xsb.hypervprovider.type.HypervSnapshot;
import com.melrotra.dp.xsb.service.commons.security.AuthorizationLib;

import org.springframework.beans.factory.annotation.Autowired;

public class SnapshotResourceAssembler
{
	@Autowired
	private WmiProvider wmiProvider;

	@Autowired
	private AuthorizationLib authorizationLib;

	public SnapshotResourceAssembler()
	{
		
	}
	
	/**
	 * snapshot must be non-null, since the id copy dereferences it straight away and throws
	 * NullPointerException otherwise; hypervId is stored as given and reused for every link.
	 */
	public SnapshotResource toResource(HypervClient vClient, HypervSnapshot snapshot, String hypervId) 
	{
		SnapshotResource snapshotResource = new SnapshotResource();		
		snapshotResource.setHypervId(hypervId);

		// The resource id comes from getId while the links use the instance id, so the two come
		// from different getters of the snapshot.
		snapshotResource.setId(snapshot.getId());
		snapshotResource.setInstanceId(snapshot.getInstanceId());

		snapshotResource.setName(snapshot.getElementName());
		snapshotResource.setParent(snapshot.getParent());
		snapshotResource.setDescription(snapshot.getDescription());
		snapshotResource.setVirtualSystemType(snapshot.getVirtualSystemType());
		snapshotResource.setNotes(snapshot.getNotes());

		// A missing creation time stays null; otherwise getTime() supplies the Long. For example,
		// an unset time yields a null creationTime rather than an exception.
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
		// The delay gets the same null guard and conversion through getTime().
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
		snapshotResource.setDebugPortEnabled(snapshot.getDebugPortEnabled());
		snapshotResource.setDebugPort(snapshot.getDebugPort());
		snapshotResource.setVersion(snapshot.getVersion());
		snapshotResource.setIncrementalBackupEnabled(snapshot.isIncrementalBackupEnabled());
		snapshotResource.setVirtualNumaEnabled(snapshot.isVirtualNumaEnabled());
		snapshotResource.setAllowReducedFcRedundancy(snapshot.isAllowReducedFcRedundancy());
		snapshotResource.setVirtualSystemSubType(snapshot.getVirtualSystemSubType());
		snapshotResource.setBootSourceOrder(snapshot.getBootSourceOrder());
		

		// A new links object is made for each resource, so two resources never share link
		// instances.
		SnapshotResourceLinks snapshotResourceLinks = new SnapshotResourceLinks();

		// The id is read back from the resource, so this must run after setInstanceId; placed
		// earlier, it would build the links from a null id.
		snapshotResourceLinks.buildLinks(hypervId,snapshotResource.getInstanceId());

		snapshotResource.setLinks(snapshotResourceLinks);

		return snapshotResource;
	}
}
