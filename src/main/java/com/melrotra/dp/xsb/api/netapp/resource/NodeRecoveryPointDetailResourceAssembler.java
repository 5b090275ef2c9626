/*
 * Builds recovery point resources whose id is the point's primary key. Links are built from a
 * netapp base link, an optional parent object link and the point's snapshots link.
 */
package com.melrotra.dp.xsb.api.netapp.resource;

import static org.springframework.hateoas.server.mvc.WebMvcLinkBuilder.linkTo;

import com.melrotra.dp.xsb.api.netapp.controller.NetappController;
import com.melrotra.dp.xsb.netappprovider.type.NetappRecoveryPoint;

import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;
import org.springframework.stereotype.Component;

@Component
public class NodeRecoveryPointDetailResourceAssembler {
	// Builds a recovery point resource with its links
	public  NodeRecoveryPointDetailResource toResource(
			WebMvcLinkBuilder netappIdLink,
            WebMvcLinkBuilder objectIdLink,
            NetappRecoveryPoint recoveryPoint,
            String requestParams){
		  NodeRecoveryPointDetailResource resource = new  NodeRecoveryPointDetailResource(recoveryPoint);
		  // The id set here is what the self link is built from, so it must be set before
		  // buildLinks.
		  resource.setId(recoveryPoint.getPrimaryKey());
		
		  NodeRecoveryPointDetailResourceLinks links = new NodeRecoveryPointDetailResourceLinks();
		  
		  links.buildLinks(netappIdLink, objectIdLink , resource.getId(),recoveryPoint.getNetappSnapshotsLink(), requestParams);
		  
		  resource.setLinks(links);
		  return resource;
	  }
	
	/**
	 * Starts from the controller's netapp link and passes no object link and no request params, so
	 * the result has a self link and possibly a snapshots link but never an up link.
	 */
	public  NodeRecoveryPointDetailResource toResource(
			String netappId,
			String objectType,
			String objectId,
			NetappRecoveryPoint recoveryPoint){

			 WebMvcLinkBuilder controllerLink = linkTo(NetappController.class);
			 WebMvcLinkBuilder netappIdLink = controllerLink.slash(netappId);
			 
			 return  toResource(
						netappIdLink,
			            null,
			            recoveryPoint,
			            null);
	}
}
