/*
 * Converts catalog recovery points into API resources that carry hypermedia links. There are two
 * entry points. One takes a recovery point that has already been fetched, along with the id and
 * type of the object it was listed under. The other looks up a single recovery point by id through
 * the client's provider catalog. Both go through buildResource, which creates the resource from
 * the domain object with ResourceUtility, stamps the vSphere id and the recovery point id on it,
 * and hands the five storage-snapshot link values to a RecoverypointResourceLinks.
 */
package com.melrotra.dp.xsb.api.vsphere.resource.catalog;

import com.melrotra.dp.xsb.api.commons.base.BaseQueryOptions;
import com.melrotra.dp.xsb.api.commons.util.ResourceUtility;
import com.melrotra.dp.xsb.vsphereprovider.type.VsphereClient;
import com.melrotra.dp.xsb.vsphereprovider.type.catalog.RecoveryPoint;

public class RecoverypointResourceAssembler {
	
	public RecoverypointResource toResource(RecoveryPoint recoverypoint,String vsphereId,String objectId,String objectType,BaseQueryOptions queryOptions) {
		return buildResource(recoverypoint,vsphereId,objectId,objectType,queryOptions);
	}
	
	/**
	 * The single-item path passes recoverypointId as objectId and "recoverypoint" as objectType.
	 * For id "rp7" the up link is therefore
	 * {controller}/{vsphereId}/recoverypoint/rp7/recoverypoint followed by the request params.
	 */
	public RecoverypointResource toResource(final VsphereClient vClient, String vsphereId, String recoverypointId,final BaseQueryOptions queryOptions) {
		RecoveryPoint recoverypoint = vClient.getVsphereProviderCatalog().getRecoveryPoint(vClient,recoverypointId);
		return buildResource(recoverypoint,vsphereId,recoverypointId,"recoverypoint",queryOptions);
	}
	
	private RecoverypointResource buildResource(RecoveryPoint recoverypoint,String vsphereId,String objectId,String objectType,
			BaseQueryOptions queryOptions) {
		RecoverypointResource resource = ResourceUtility.buildResourceFromDomainObject(recoverypoint,RecoverypointResource.class);
		resource.setVsphereId(vsphereId);
		// The self link is built from this id, read back on the next line, so it must be set
		// before the links are built.
		resource.setId(recoverypoint.getId());
		String id = resource.getId();
        // These values are passed on as Object and cast to Link in buildLinks. A null stays null,
        // but any non-Link value throws ClassCastException there.
        Object netappSnapsnotsLink =  recoverypoint.getNetappSnapshotsLink();
        Object vmSnapshotsLink = recoverypoint.getVmSnapshotsLink();
        Object ibmFlashCopiesLink = recoverypoint.getIbmFlashCopiesLink();
        Object cloudSnapshotsLink = recoverypoint.getCloudSnapshotsLink();
        Object storageSnapshotsLink = recoverypoint.getStorageSnapshotsLink();
        RecoverypointResourceLinks links = new RecoverypointResourceLinks(vsphereId,queryOptions);
        links.buildLinks(vsphereId,objectType,id,objectId,queryOptions,netappSnapsnotsLink,vmSnapshotsLink,ibmFlashCopiesLink,cloudSnapshotsLink,storageSnapshotsLink);
        resource.setLinks(links);
		return resource;
	}
}
