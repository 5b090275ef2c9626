/*
 * Copies a NetappVserver's fields into a NodeVserverResource, adds its RBAC path from NetappRbac,
 * and attaches one of three link sets: plain, catalog or catalog version. The public shortcuts
 * only fix the useCatalog and useCatalogVersion flags. Each full overload then chooses the link
 * set from those flags. The two full overloads share this logic and differ only in whether link
 * builders come from the caller or are built from the NetApp id.
 */
package com.melrotra.dp.xsb.api.netapp.resource;

import com.melrotra.dp.xsb.api.netapp.domain.NetappQuery;
import com.melrotra.dp.xsb.api.netapp.domain.NetappRbac;
import com.melrotra.dp.xsb.api.netapp.domain.NetappRegistar;
import com.melrotra.dp.xsb.netappprovider.type.NetappVserver;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;
import org.springframework.stereotype.Component;

///
/// Component to return a vserver detail resource given a persistent domain netapp vserver object
///
@Component
public class NodeVserverResourceAssembler {
    private final static String RUNNING = "running";
     private @Autowired NetappQuery netappQuery;
     private @Autowired NetappRbac rbac;
     @Autowired
     private NetappRegistar netappRegistar;
 
     /**
      * With catalogVersion the id combines uuid and session id, e.g. uuid abc and session 5 give
      * vserver.abc.5. Otherwise the id is the bare uuid.
      */
     private NodeVserverResource getDetailResource(String netappId, NetappVserver vserver, boolean catalogVersion) {
         NodeVserverResource resource = new NodeVserverResource();
         resource.setName(vserver.getName());
         resource.setState(vserver.getState());
         resource.setVserverType(vserver.getVserverType());
         resource.setAllowedProtocols(vserver.getAllowedProtocols());
 
         // Protection time is copied as its toString only when both the protection info and its
         // time are present.
         if(vserver.getProtectionInfo() != null && vserver.getProtectionInfo().getProtectionTime() != null)
         {
        	 resource.setProtectionTime(vserver.getProtectionInfo().getProtectionTime().toString());
         }
 
         resource.setNetappId(netappId);
         
         // Session id is set only when the vserver has one.
         if (vserver.getSessionId() != null) 
        	 resource.setSessionId(vserver.getSessionId().toString());
         
         if (catalogVersion)
        	 resource.setId("vserver." + vserver.getUuid() + "." + vserver.getSessionId());
         else
        	 resource.setId(vserver.getUuid());

 
         // The RBAC path is computed from the NetApp id and the vserver.
         resource.setRbacPath(rbac.getRbacPath(netappId, vserver));
        return resource;
    }

    public NodeVserverResource toResource(String netappId, NetappVserver vserver) {
    	// Flags false, false: plain id and plain links with no request parameters.
    	return toResource(netappId, vserver, null, false , false);
    }
    
    public NodeVserverResource toResource(String netappId, WebMvcLinkBuilder netappIdLink, WebMvcLinkBuilder vserverLink, NetappVserver vserver) {
    	return toResource(netappId, netappIdLink, vserverLink, vserver, null, false , false);
    }

    /**
     * Flags true, false: plain uuid id with catalog links carrying the request parameters.
     */
    public NodeVserverResource toCatalogResource(String netappId, NetappVserver vserver, String requestParams) {
    	return toResource(netappId, vserver, requestParams, true , false);
    }
    
    public NodeVserverResource toCatalogResource(String netappId, WebMvcLinkBuilder netappIdLink, WebMvcLinkBuilder vserverLink, NetappVserver vserver, String requestParams) {
    	return toResource(netappId, netappIdLink, vserverLink, vserver, requestParams, true , false);
    }

    /**
     * Flags true, true: session-qualified id with catalog version links.
     */
    public NodeVserverResource toCatalogVersionResource(String netappId, NetappVserver vserver, String requestParams) {
    	return toResource(netappId, vserver, requestParams, true , true);
    }
    
    public NodeVserverResource toCatalogVersionResource(String netappId, WebMvcLinkBuilder netappIdLink, WebMvcLinkBuilder vserverLink, NetappVserver vserver, String requestParams) {
    	return toResource(netappId, netappIdLink, vserverLink, vserver, requestParams, true , true);
    }
    
    public NodeVserverResource toResource(String netappId, WebMvcLinkBuilder netappIdLink, WebMvcLinkBuilder vserverLink, NetappVserver vserver, String requestParams, boolean useCatalog, boolean useCatalogVersion) {
    	// Must run before the links are built, because the catalog version branch reads
    	// resource.getId() to get the session-qualified id.
    	NodeVserverResource resource = getDetailResource(netappId, vserver, useCatalogVersion);

    	boolean isVserverOnline = true;
        
        // The state is compared to running ignoring case, so RUNNING counts as online and Stopped
        // as offline. A null state counts as online. Only the plain link set uses this flag.
        if(vserver.getState() != null && !RUNNING.equals(vserver.getState().toLowerCase()))
        	isVserverOnline = false;
        	
        NodeVserverResourceLinks links  = new NodeVserverResourceLinks();
        if(useCatalog)
        {
	        if(useCatalogVersion)
	        {
	        	// With no protection info the recovery point passed on is null.
	        	String recoverypointId = vserver.getProtectionInfo()!= null ? vserver.getProtectionInfo().getRecoveryPoint() : null;
	        	links.buildCatalogVersionLinks(netappIdLink, vserverLink, vserver.getUuid(), resource.getId(), recoverypointId, requestParams);
	        }
	        else
	        {
	        	links.buildCatalogLinks(netappIdLink, vserverLink, vserver.getUuid(), requestParams);
	        }
	        
        }
        else
        	links.buildLinks(netappIdLink, vserverLink, vserver.getUuid(), isVserverOnline);
        resource.setLinks(links);
 
        return resource;
    }
    
    
    public NodeVserverResource toResource(String netappId, NetappVserver vserver, String requestParams, boolean useCatalog, boolean useCatalogVersion) {
    	// Same flag handling as the overload above, but every link is built from netappId instead
    	// of from supplied builders.
    	NodeVserverResource resource = getDetailResource(netappId, vserver, useCatalogVersion);

    	boolean isVserverOnline = true;
        
        if(vserver.getState() != null && !RUNNING.equals(vserver.getState().toLowerCase()))
        	isVserverOnline = false;
        	
        NodeVserverResourceLinks links  = new NodeVserverResourceLinks();
        if(useCatalog)
        {
	        if(useCatalogVersion)
	        {
	        	String recoverypointId = vserver.getProtectionInfo()!= null ? vserver.getProtectionInfo().getRecoveryPoint() : null;
	        	links.buildCatalogVersionLinks(netappId, vserver.getUuid(), resource.getId(), recoverypointId, requestParams);
	        }
	        else
	        {
	        	links.buildCatalogLinks(netappId, vserver.getUuid(), requestParams);
	        }
	        
        }
        else
        	links.buildLinks(netappId, vserver.getUuid(), isVserverOnline);
        resource.setLinks(links);
 
        return resource;
    }

}
