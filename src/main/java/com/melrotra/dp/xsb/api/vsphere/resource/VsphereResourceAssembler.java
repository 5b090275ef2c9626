/*
 * Assembles the list-level vSphere resource. toResource resolves the RBAC path and the edit and
 * delete permissions through VsphereRbac, then hands everything to the static processResource,
 * which VsphereDetailResourceAssembler also calls with its detail resource. processResource copies
 * descriptive fields, app credentials, the stored name and host address, and site data, then
 * attaches links that carry the request's time and catalog options.
 */
package com.melrotra.dp.xsb.api.vsphere.resource;

import com.melrotra.dp.xsb.api.commons.base.BaseQueryOptions;
import com.melrotra.dp.xsb.api.vsphere.controller.VsphereController;
import com.melrotra.dp.xsb.api.vsphere.domain.Vsphere;
import com.melrotra.dp.xsb.api.vsphere.domain.VsphereDoesNotExistException;
import com.melrotra.dp.xsb.api.vsphere.domain.VsphereRbac;
import com.melrotra.dp.xsb.api.vsphere.domain.VsphereStore;
import com.melrotra.dp.xsb.vsphereprovider.exception.VsphereSiteDoesNotExistException;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;

public class VsphereResourceAssembler {

    @Autowired
    private VsphereStore vsphereStore;

    @Autowired
    private VsphereRbac rbac;
    
    /**
     * Returns a vsphere resource.
     * 
     * @param vsphere
     * @return An vsphere resource.
     */
    public VsphereResource toResource(Vsphere vsphere, BaseQueryOptions queryOptions) {
	VsphereResource resource = new VsphereResource();
	// Permissions are evaluated here because processResource is static and has no VsphereRbac of
	// its own.
	processResource(vsphere, resource, rbac.getRbacPath(vsphere), vsphereStore, queryOptions, 
			rbac.hasPermission(vsphere, "vmware.edit"), 
			rbac.hasPermission(vsphere, "vmware.deregister"));
	return resource;
    }

    /**
     * Populates given vsphereResource
     * @param vsphere
     * @param resource
     * @param rbacPath
     * @param vsphereStore
     * @param queryOptions
     * @param editPermission
     * @param deletePermission
     */
    public static void processResource(Vsphere vsphere, VsphereResource resource, String rbacPath, 
	       	VsphereStore vsphereStore, BaseQueryOptions queryOptions, boolean editPermission, boolean deletePermission) {
        // The store comes in as a parameter because this static method cannot use the injected
        // fields; the caller's permission flags decide the edit and delete links.
        String vsphereId = vsphere.getId();
        resource.setVsphereId(vsphereId);
        resource.setType(vsphere.getType());
        resource.setOsType(vsphere.getOsType());
        resource.setVersion(vsphere.getVersion());
        resource.setProductName(vsphere.getProductName());

        resource.setRbacPath(rbacPath);
        resource.setUser(vsphere.getUser());
    	
	// update the app credentials relative to the controller URI
	WebMvcLinkBuilder controllerLinkBuilder = WebMvcLinkBuilder.linkTo(VsphereController.class);
	VsphereStore.updateAppCredentials(vsphere.getAppCredentials(), controllerLinkBuilder.toUriComponentsBuilder());
	resource.setAppCredentials(vsphere.getAppCredentials());

        try {
            // The stored name and host address take precedence; when the store has no such record,
            // the given object's values are kept.
            Vsphere vsphereDB = vsphereStore.read(vsphereId);
            resource.setName(vsphereDB.getName());
            resource.setHostAddress(vsphereDB.getHostAddress());
        } catch (VsphereDoesNotExistException ex) {
            resource.setName(vsphere.getName());
            resource.setHostAddress(vsphere.getHostAddress());
        }

        if (vsphere.getSiteId() != null) {
            resource.setSiteId(vsphere.getSiteId());
            // A missing site is ignored, which leaves the site name null, so the site link carries
            // no title.
            try {
                resource.setSiteName(vsphereStore.getSiteName(vsphere.getSiteId()));
            } catch (VsphereSiteDoesNotExistException e) {
            } // do nothing
        }
        // Query options flow into the links, so time and catalog from the request are repeated on
        // every link built from the request-param string.
        VsphereResourceLinks links = new VsphereResourceLinks(vsphereId, queryOptions);
        links.buildLinks(vsphereId, 
        		         queryOptions,
        		         resource.getSiteId(), 
        		         resource.getSiteName(),
        		         editPermission,
        		         deletePermission);
        resource.setLinks(links);
    }
}
