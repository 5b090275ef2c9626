package com.melrotra.dp.xsb.api.vsphere;

import com.melrotra.dp.xsb.persistence.dao.VmCredentialDAO;
import com.melrotra.dp.xsb.persistence.dao.VsphereDAO;
import com.melrotra.dp.xsb.persistence.dto.VmCredentialDTO;
import com.melrotra.dp.xsb.persistence.dto.VsphereDTO;
import com.melrotra.dp.xsb.service.commons.AbstractResourceProviderInfo;
import com.melrotra.dp.xsb.service.commons.ResourceProviderInfo;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * VMWARE ResourceProviderInfo implementation
 * 
 */

public class ResourceProviderInfoImpl extends AbstractResourceProviderInfo {
    private VsphereDAO vsphereDAO;
    private VmCredentialDAO vmCredentialDAO;
    
    public String getName() {
        return "vsphere";
    }
    
    public String getDisplayName() {
        return "VMware";
    }
    
    public String getEndpoint() {
        return "api/vsphere";
    }
    
    /**
     * The RBAC path associated with the provider type.
     * 
     * @param siteId RBAC Site ID
     * @return to path string
     */
    public String getRbacPath(String siteId) {
        // The "#" number pattern prints the parsed site id without grouping separators, so site
        // 1234 gives "site:0/site:1234/site.all.vmware:1234" and not "1,234". A null or
        // non-numeric siteId throws NumberFormatException.
        return MessageFormat.format("site:0/site:{0,number,#}/site.all.vmware:{0,number,#}", Long.parseLong(siteId));
    }
    
    /**
     * The RBAC path associated with specific resource provider instance.
     * 
     * @param enlisted Enlisted resource provider
     * @param siteId RBAC Site ID
     * @return to path string
     */
    public String getRbacPath(ResourceProviderInfo.Enlisted enlisted, String siteId) {
        // Both ids must be numeric strings. For site 3 and enlisted id 17 the result is
        // "site:0/site:3/site.all.vmware:3/vmware:17".
        return MessageFormat.format("site:0/site:{0,number,#}/site.all.vmware:{0,number,#}/vmware:{1,number,#}", Long.parseLong(siteId), Long.parseLong(enlisted.getId()));
    }
    
    /**
     * Most recently associated RBAC Site ID.
     *
     * @param providerId primary key
     * @return id
     */
    public String getSiteId(long providerId) {
        // Returns the site id stored on the vsphere record with this primary key.
        return vsphereDAO.read(providerId).getSiteId();
    }
    /**
     * Return AbstractResourceProviderInfo Identity HREFs of VmCredential of this API.
     *
     * @param providerId unique identifier of vsphere property
     * @return The list of HREF Strings for ResourceProviderInfo Identities.
     */
    @SuppressWarnings("unchecked")
    public List<String> getIdentityHrefs(long providerId) {
        // Hrefs are gathered in a fixed order: the "user" entries of the app credentials, then the
        // record's own user, then the matching VM credentials. Duplicates are kept.
        Map<String, Object> appCredentials =  vsphereDAO.read(providerId).getAppCredentials();
        List<String> identityHrefs = new ArrayList<>();
        if (appCredentials != null) {
            // This unchecked cast assumes "user" holds a list of string maps. Any other shape
            // fails with ClassCastException while the list is read.
            List<Object> identityObjs = (List<Object>)appCredentials.get("user");
            if (identityObjs != null) {
                for (Object identityObj : identityObjs) {
                    Map<String, String> identity = (Map<String, String>) identityObj;
                    // An entry without an "href" key adds null to the result.
                    identityHrefs.add(identity.get("href"));
                }
            }
        }
        if (vsphereDAO.read(providerId) != null && vsphereDAO.read(providerId).getUser() != null) {
            identityHrefs.add(vsphereDAO.read((Long) providerId).getUser().getHref());
        }
        
        // All VM credentials are loaded. They are filtered here by comparing each vsphere id with
        // providerId written as a decimal string, for example "42".
        List<VmCredentialDTO> vmCreds = vmCredentialDAO.listAll();
        if (vmCreds != null) {
            for (VmCredentialDTO vmCred : vmCreds) {
                if (vmCred.getVsphereId().equalsIgnoreCase(Long.toString(providerId))) {
                    if (vmCred.getUser() != null) {
                        identityHrefs.add(vmCred.getUser().getHref());
                    }
                }
            }
        }
        return identityHrefs;
    }

    /**
     * Returns list of enlisted resource providers.
     * 
     * @return list of <code>Enlisted</code> providers.
     */
    public List<ResourceProviderInfo.Enlisted> getEnlisted() {
        // Builds one Enlisted per stored vsphere record and returns an empty list when there are
        // none.
        List<ResourceProviderInfo.Enlisted> retVal = new ArrayList<>();
        List<VsphereDTO> nodes = vsphereDAO.listAll();
        for (VsphereDTO dto : nodes) {
            ResourceProviderInfo.Enlisted e = new ResourceProviderInfo.Enlisted();
            
            e.setAddress(dto.getHostAddress());
            e.setName(dto.getName());
            e.setProviderName(getName());
            e.setComment(dto.getComment());
            e.setId(dto.getId().toString());
            // This is the per-instance endpoint, for example "api/vsphere/42". The edit and delete
            // endpoints return it unchanged.
            e.setEndpoint(String.format("%s/%s", getEndpoint(), dto.getId()));
            
            retVal.add(e);
        }
        return retVal;
    }
    
    /**
     * REST resource for the create operation
     * 
     * @return REST resource URI
     */
    public String getCreateEndpoint() {
        // Create posts to the collection endpoint, because there is no instance id yet.
        return getEndpoint();
    }
    
    /**
     * REST resource for the edit operation
     * 
     * @param enlisted <code>Enlisted</code> resource
     * @return REST resource URI
     */
    public String getEditEndpoint(ResourceProviderInfo.Enlisted enlisted) {
        return enlisted.getEndpoint();
    }

    /**
     * REST resource for the delete operation
     * 
     * @param enlisted <code>Enlisted</code> resource
     * @return REST resource URI
     */
    public String getDeleteEndpoint(ResourceProviderInfo.Enlisted enlisted) {
        return enlisted.getEndpoint();
    }

    
    public VsphereDAO getVsphereDAO() {
        return vsphereDAO;
    }

    public void setVsphereDAO(VsphereDAO vsphereDAO) {
        this.vsphereDAO = vsphereDAO;
    }

    public String getCreatePermissionString() {
        return "vmware.register";
    }
    
    public String getEditPermissionString() {
        return "vmware.edit";
    }
    
    public String getDeletePermissionString() {
        return "vmware.deregister";
    }

    public VmCredentialDAO getVmCredentialDAO() {
        return vmCredentialDAO;
    }

    public void setVmCredentialDAO(VmCredentialDAO vmCredentialDAO) {
        this.vmCredentialDAO = vmCredentialDAO;
    }

}
