/*
 * Turns a dotted version id such as "volume.v1.7" into a REST resource for one vserver or volume
 * version, or for a resource related to that version. Each version id is split into object type,
 * object id and version, and the catalog provider is queried with the last two. Building the
 * object itself goes through the detail assemblers. For a volume's related files, the code first
 * finds a copy of the recovery snapshot that really exists, either on the requested netapp or on a
 * replica destination, and only then lists a directory, stats a file or downloads its bytes. The
 * file listing is converted with a separate mapper that carries file-specific mix-ins.
 */
package com.melrotra.dp.xsb.api.netapp.resource;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.melrotra.dp.xsb.api.commons.base.BaseQueryOptions;
import com.melrotra.dp.xsb.api.netapp.domain.NetappQuery;
import com.melrotra.dp.xsb.api.netapp.util.NetappProviderSelector;
import com.melrotra.dp.xsb.netappprovider.NetappProviderCatalog;
import com.melrotra.dp.xsb.netappprovider.exception.NetappInvalidInputException;
import com.melrotra.dp.xsb.netappprovider.exception.NetappSnapshotDoesNotExistException;
import com.melrotra.dp.xsb.netappprovider.type.NetappFile;
import com.melrotra.dp.xsb.netappprovider.type.NetappProvCtx;
import com.melrotra.dp.xsb.netappprovider.type.NetappSnapshot;
import com.melrotra.dp.xsb.netappprovider.type.NetappVolume;
import com.melrotra.dp.xsb.netappprovider.type.NetappVolumeCatalog;
import com.melrotra.dp.xsb.netappprovider.type.NetappVserver;
import com.melrotra.dp.xsb.persistence.dto.ProtectionInfo;
import com.melrotra.dp.xsb.persistence.dto.ReplicationInfo;

import java.util.Map;

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class NodeObjectVersionDetailResourceAssembler {
	
	@Autowired(required = false)
	private NetappProviderCatalog netappProviderCatalog;

    @Autowired
    private NetappProviderSelector netappProviderSelector;

    @Autowired
	private NetappQuery netappQuery;
    
    @Autowired
	private NodeVserverDetailResourceAssembler nodeVserverDetailResourceAssembler;
    
    @Autowired
	private NodeVolumeDetailResourceAssembler nodeVolumeDetailResourceAssembler;
    
    @Autowired
	private NodeVolumesResourceAssembler nodeVolumesResourceAssembler;
    
    @Autowired
	private NodeVserversResourceAssembler nodeVserversResourceAssembler;
	
    @Autowired
	private NodeNetappFilesDetailResourceAssembler nodeNetappFilesDetailResourceAssembler;
    
    @Autowired
	private NodeNetappFileDetailResourceAssembler nodeNetappFileDetailResourceAssembler;
    
    /**
     * Separate from any shared mapper so that its mix-ins apply only to directory listings; it
     * stays null until init runs after injection.
     */
    private ObjectMapper mapperForDir = null;

    /**
     * Must run before buildRelatedResource serves a "dir" action, since the mapper is built and
     * given its mix-ins here.
     */
    @PostConstruct
	private void init() {
		
		mapperForDir = new ObjectMapper();
		
		mapperForDir.addMixInAnnotations(NodeNetappFilesDetailResource.class, NodeNetappFileViewMixIn.class);
		mapperForDir.addMixInAnnotations(NetappFile.class, NodeNetappFileIgnoreMixIn.class);
	}

    /**
     * Returns a vserver or volume version resource; the type part is matched ignoring case, and
     * any other type is rejected.
     */
    public Object buildResource(NetappProvCtx ctx, String netappId, String versionId) {
    	
    	Object resource = null;
		// The split is on a literal dot, so an id whose parts contain dots gives more than three
		// pieces and is rejected.
		String objectArray[] = versionId.split("\\.");
		
		if (objectArray.length != 3) {
			throw new NetappInvalidInputException();
		}
		
		if (objectArray[0].equalsIgnoreCase("vserver")) {
			NetappVserver vserver = netappProviderCatalog.getVserverVersion(ctx, objectArray[1], objectArray[2]);
    		// The detail assembler always gets the fixed request params "?time=0".
    		resource = nodeVserverDetailResourceAssembler.toCatalogVersionResource(netappId, vserver, "?time=" + 0);
    	}
		else if (objectArray[0].equalsIgnoreCase("volume")) {
		
			NetappVolumeCatalog volume = netappProviderCatalog.getVolumeVersion(ctx, objectArray[1], objectArray[2]);
    		resource = nodeVolumeDetailResourceAssembler.toVersionResource(netappId, volume, "?time=" + 0);		
		}
		else {
			throw new NetappInvalidInputException();
		}
		
		return resource;
    }
    
    /**
     * Only three pairs of version type and related resource are served: vserver to volume, volume
     * to vserver and volume to file. Every other pair ends at the final throw.
     */
    public Object buildRelatedResource(NetappProvCtx ctx, String netappId, String versionId, String relatedResource, BaseQueryOptions queryOptions) {
    	
		String objectArray[] = versionId.split("\\.");
		
		if (objectArray.length != 3) {
			throw new NetappInvalidInputException();
		}
		
		if (objectArray[0].equalsIgnoreCase("vserver") && relatedResource.equalsIgnoreCase("volume")) {
			NetappVolumeCatalog volumes[]  = netappProviderCatalog.getVserverVersionVolumes(ctx, objectArray[1], objectArray[2]);	
			return nodeVolumesResourceAssembler.toResource(netappId, versionId, relatedResource, volumes, queryOptions);
		}
		else if (objectArray[0].equalsIgnoreCase("volume") && relatedResource.equalsIgnoreCase("vserver")) {
			NetappVserver vservers[]  = netappProviderCatalog.getVolumeVersionVservers(ctx, objectArray[1], objectArray[2]);	
			return nodeVserversResourceAssembler.toResource(netappId, versionId, relatedResource, vservers, queryOptions);
		}
		else if (objectArray[0].equalsIgnoreCase("volume") && relatedResource.equalsIgnoreCase("file")) {
			
			// query the volume version
			NetappVolumeCatalog volumeCatalog  = netappProviderCatalog.getVolumeVersion(ctx, objectArray[1], objectArray[2]);
			NetappVolume volume = volumeCatalog.getVolume();
			
			Map <String, Object> nonPaginationParams = queryOptions.getNonPaginationParams();

			String recoverypointId = null;
			String snapshotName = null;
			String destNetappId = null;
			String destSnapshotName = null;
			
			// A volume version without protection info has no snapshot to browse, so the request
			// fails here.
			if (volume.getProtectionInfo() != null ) {
				recoverypointId = volume.getProtectionInfo().getRecoveryPoint();
				snapshotName = volume.getProtectionInfo().getSnapShotName();
			} else {
				throw new NetappSnapshotDoesNotExistException(snapshotName);
			}
			
			// Only the first snapshot id is used for the existence checks below.
			String[] snapshotIds = volume.getProtectionInfo().getSnapshotIds();
			
			// volumeId keeps the requested volume id, while destVolumeId may later be replaced by
			// a replica's volume.
			String destVolumeId = objectArray[1];
			destNetappId = netappId;
			destSnapshotName = snapshotName;
			
			String volumeId = destVolumeId;
			// The snapshot is first looked for on the requested netapp, under the volume's own
			// vserver and instance.
			boolean isExist = netappQuery.checkSnapshotExist(destNetappId, volume.getVserverUuid(), volume.getInstanceUuid(), snapshotIds[0], destSnapshotName);
			if(!isExist) {
				//Search the snapshot replica in the catalog
				NetappSnapshot[] snapshotCatalog = netappProviderCatalog.getSnapshotsBySrcSnapshotNameId(ctx, snapshotName,snapshotIds[0]) ;
				destVolumeId = null;
				destNetappId = null;
				destSnapshotName = null;
				for(NetappSnapshot snapshot:snapshotCatalog) {
					ProtectionInfo snapshotProtectionInfo = snapshot.getProtectionInfo();
					if(snapshotProtectionInfo != null) {
						
						ReplicationInfo snapshotReplicationInfo = snapshotProtectionInfo.getReplicationInfo();
						
						if(snapshotReplicationInfo != null) {
							// A replica counts only if a snapshot with the source name exists at
							// its destination node, vserver and volume.
							boolean snapshotRepExist = netappQuery.checkSnapshotExist(snapshotReplicationInfo.getDestinationNodeProviderId(), snapshotReplicationInfo.getDestinationVserverUUID(), snapshotReplicationInfo.getDestinationVolumeUUID(), snapshot.getVersionUUID(), snapshotName);
							if(snapshotRepExist) {
								destVolumeId = snapshotReplicationInfo.getDestinationVolumeUUID();
								destNetappId = snapshotReplicationInfo.getDestinationNodeProviderId();
								destSnapshotName = snapshot.getName();
								
								// The first replica whose destination volume, node and snapshot
								// name are all non-null wins. A partial match is cleared so that
								// the search can continue.
								if(destVolumeId != null && destNetappId != null && destSnapshotName != null) {
									break;
								}else {
									destNetappId = null;
									destVolumeId = null;
									destSnapshotName = null;	
								}
								
							}
						}
					}
				}
		
			}
			
			// This check covers both the local case and the replica case: all three destination
			// values must be known.
			if( destVolumeId == null || destNetappId == null || destSnapshotName == null) {
				throw new NetappSnapshotDoesNotExistException(snapshotName);
			}
			
			// Query parameters default to path "/" and action "dir". Any action other than dir,
			// stat or download falls through to the final throw.
			String filePath  = (String) nonPaginationParams.get("path");
			String fileTag = (String) nonPaginationParams.get("tag");			
			String action = (String) nonPaginationParams.get("action");
			
			if(filePath == null) {
				filePath = "/";
			}

			if(action == null) {
				action = "dir";
			}

			if(action.equals("dir")) {
				NodeNetappFilesDetailResource resource = 
						nodeNetappFilesDetailResourceAssembler.toCatalogVersionResource(netappId, versionId, volumeId, 
								recoverypointId, snapshotName, destNetappId, destVolumeId, destSnapshotName, filePath, fileTag, queryOptions);
				
				// The listing is returned as a JSON tree built with the mix-in mapper, not as the
				// resource object.
				JsonNode jsonNode = mapperForDir.valueToTree(resource);
			    return jsonNode;
			}else if(action.equals("stat")) {
				return nodeNetappFileDetailResourceAssembler.toCatalogVersionResource(netappId, versionId, 
											volumeId, recoverypointId, snapshotName, destNetappId, destVolumeId, destSnapshotName, filePath);
			}else if(action.equals("download")) {
				// The file's raw bytes are read from the resolved destination copy, not from the
				// requested volume.
				byte[] buffer = netappQuery.getNetappFileContent(destNetappId, destVolumeId, destSnapshotName, filePath);
				return buffer;
			}
 
		}
		
		throw new NetappInvalidInputException();
	}

}
