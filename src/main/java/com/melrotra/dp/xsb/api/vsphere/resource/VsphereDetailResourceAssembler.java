/*
 * Turns vSphere objects into detail resources in a full form, a limited form and a
 * provider-sourced form. Each form prefers the name of the record read from VsphereStore and falls
 * back to the given object when the store reports it does not exist. RBAC checks decide whether
 * edit and delete links are added to the VsphereResourceLinks attached at the end.
 */
package com.melrotra.dp.xsb.api.vsphere.resource;

import com.melrotra.dp.xsb.api.commons.base.BaseQueryOptions;
import com.melrotra.dp.xsb.api.vsphere.controller.VsphereController;
import com.melrotra.dp.xsb.api.vsphere.domain.Vsphere;
import com.melrotra.dp.xsb.api.vsphere.domain.VsphereDoesNotExistException;
import com.melrotra.dp.xsb.api.vsphere.domain.VsphereRbac;
import com.melrotra.dp.xsb.api.vsphere.domain.VsphereStore;
import com.melrotra.dp.xsb.vsphereprovider.exception.VsphereSiteDoesNotExistException;
import com.melrotra.dp.xsb.vsphereprovider.type.VsphereVsphere;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;

public class VsphereDetailResourceAssembler {

    @Autowired
    private VsphereStore vsphereStore;

    @Autowired
    private VsphereRbac rbac;

    /**
     * Returns a limited vsphere resource.
     * 
     * @param vsphere
     * @return The limited resource.
     */
    public VsphereDetailResource toResourceLimited(Vsphere vsphere) {
        VsphereDetailResource resource = new VsphereDetailResource();
        // Shared fields, the stored name, site data and links come from
        // VsphereResourceAssembler.processResource with no query options, so the links carry only
        // a bare ? query.
        VsphereResourceAssembler.processResource(vsphere, resource, rbac.getRbacPath(vsphere),
                                                 vsphereStore, null, 
                                                 rbac.hasPermission(vsphere, "vmware.edit"), 
                                                 rbac.hasPermission(vsphere, "vmware.deregister"));
        resource.setUsername(vsphere.getUsername());
        resource.setPortNumber(vsphere.getPortNumber());
        resource.setSslConnection(vsphere.getSslConnection());
        resource.setUser(vsphere.getUser());
        // Blanks the OS type, version and product name that processResource copied, plus the
        // comment, so the limited form omits them.
        resource.setOsType(null);
        resource.setVersion(null);
        resource.setComment(null);
        resource.setProductName(null);
        return resource;
    }

    /**
     * Full form: copies every descriptive field, the site and the app credentials, then builds
     * links without query options.
     */
    public VsphereDetailResource toResource(Vsphere vsphere) {
        VsphereDetailResource resource = new VsphereDetailResource();
        String vsphereId = vsphere.getId();
        resource.setVsphereId(vsphereId);
        resource.setType(vsphere.getType());
        resource.setOsType(vsphere.getOsType());
        resource.setVersion(vsphere.getVersion());
        resource.setProductName(vsphere.getProductName());
        resource.setRbacPath(rbac.getRbacPath(vsphere));
        
        try {
            // The stored record wins for name and host address; if it is missing, the values from
            // the given object are used instead.
            Vsphere vsphereDB = vsphereStore.read(vsphereId);
            resource.setName(vsphereDB.getName());
            resource.setHostAddress(vsphereDB.getHostAddress());
        } catch (VsphereDoesNotExistException ex) {
            resource.setName(vsphere.getName());
            resource.setHostAddress(vsphere.getHostAddress());
        }

        resource.setComment(vsphere.getComment());
        resource.setPortNumber(vsphere.getPortNumber());
        resource.setProperties(vsphere.getProperties());
        resource.setSslConnection(vsphere.getSslConnection());
        resource.setUsername(vsphere.getUsername());
        resource.setUniqueId(vsphere.getUniqueId());
        // The user is only set when present, so a null user leaves the resource's own value
        // untouched.
        if (vsphere.getUser() != null) {
            resource.setUser(vsphere.getUser());
        }
    	
	WebMvcLinkBuilder controllerLinkBuilder = WebMvcLinkBuilder.linkTo(VsphereController.class);
	// The app credentials are passed with a builder for the controller URI to
	// VsphereStore.updateAppCredentials before they are copied onto the resource.
	VsphereStore.updateAppCredentials(vsphere.getAppCredentials(), controllerLinkBuilder.toUriComponentsBuilder());
	resource.setAppCredentials(vsphere.getAppCredentials());

        if (vsphere.getSiteId() != null) {
            resource.setSiteId(vsphere.getSiteId());
            // A site that no longer exists leaves the site name unset, and the site link is then
            // built without a title.
            try {
                resource.setSiteName(vsphereStore.getSiteName(vsphere.getSiteId()));
            } catch (VsphereSiteDoesNotExistException e) {
            } // do nothing
        }
        VsphereResourceLinks links = new VsphereResourceLinks(vsphereId, null);
        links.buildLinks(vsphereId, 
        		         resource.getSiteId(), 
        		         resource.getSiteName(),
        		         rbac.hasPermission(vsphere, "vmware.edit"),
        		         rbac.hasPermission(vsphere, "vmware.deregister"));
        resource.setLinks(links);
        return resource;
    }

    /**
     * Provider form: only the id, unique id, RBAC path, name and links are filled. Edit and delete
     * permission stay false unless the vsphere is found in the store, so an unstored vsphere gets
     * no update or delete link.
     */
    public VsphereDetailResource toResource(VsphereVsphere vsphere, BaseQueryOptions queryOptions) {
        VsphereDetailResource resource = new VsphereDetailResource();
        String vsphereId = vsphere.getId();
        resource.setVsphereId(vsphereId);
        resource.setUniqueId(vsphere.getUniqueId());

        resource.setRbacPath(rbac.getRbacPath(vsphereId));
        boolean editPermission = false;
        boolean deletePermission = false;
        try {
            Vsphere vsphereDB = vsphereStore.read(vsphereId);
            resource.setName(vsphereDB.getName());
            editPermission = rbac.hasPermission(vsphereDB, "vmware.edit");
            deletePermission = rbac.hasPermission(vsphereDB, "vmware.deregister");
        } catch (VsphereDoesNotExistException ex) {
            resource.setName(vsphere.getName());
        }

        // build links
        VsphereResourceLinks links = new VsphereResourceLinks(vsphereId, queryOptions);
        // Site id and title are null here, so no site link is added.
        links.buildLinks(vsphereId, queryOptions, null, null, editPermission, deletePermission);
        resource.setLinks(links);

        return resource;
    }
}
