package com.melrotra.dp.xsb.api.site.domain;

import com.melrotra.dp.xsb.service.commons.ResourceProviderInfo;
import com.melrotra.dp.xsb.service.commons.XSBAuthorizationException;
import com.melrotra.dp.xsb.service.commons.security.AuthorizationLib;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Resolves site permissions against RBAC paths built from site ids. Calls made without a site id
 * check the root path "site:0".
 */
@Component
public class SiteRbac {
    public static final String RESTYPE = "site";
    private static final Logger logger = LoggerFactory.getLogger(SiteRbac.class);

    // Static permission names
    public static final String PERM_CREATE = "site.create";
    public static final String PERM_VIEW = "site.view";
    public static final String PERM_EDIT = "site.edit";
    public static final String PERM_DELETE = "site.delete";
    public static final String PERM_LIMITEDVIEW = "system.limitedview";

    @Autowired
    private AuthorizationLib authorizationLib;

    /** Utility method. Obtain the RBAC Path for a site, or the site root
     * when no site id is given.
     * @param siteId
     * @return
     */
    public static String getRbacPath(Long siteId) {
        if (siteId != null) {
            // The "#" pattern prints the id without grouping separators, so 12345 gives
            // "site:0/site:12345" rather than "site:0/site:12,345".
            return MessageFormat.format ("site:0/site:{0,number,#}", siteId);
        } else {
            return "site:0";
        }
    }

    public void assertPermission(String permission) {
        authorizationLib.assertPermission(getRbacPath(null), permission);
    }

    public void assertPermission(Long siteId, String permission) {
        authorizationLib.assertPermission(getRbacPath(siteId), permission);
    }

    /** Grant all ownership permissions to the current principal.
     * @param siteId
     */
    public void giveOwnershipPermissions(Long siteId) {
        // Grants view, edit and delete on this site's own path. Create is not included, since it
        // is checked on the root.
        authorizationLib.givePermissionsToCurrentPrincipal(getRbacPath(siteId), new String[]{ PERM_VIEW, PERM_EDIT, PERM_DELETE });
    }

    /** Test if the current principal has the permission
     *
     * @param permission
     * @return
     */
    public boolean hasPermission(String permission) {
        return authorizationLib.hasPermission(getRbacPath(null), permission);
    }

    /** Test if the current principal has the permission
     *
     * @param permission
     * @return
     */
    public boolean hasPermission(Long siteId, String permission) {
        // Passing a bare null as the first argument is ambiguous between this overload and
        // hasPermission(String, String). Cast it to Long to check the site root.
        return authorizationLib.hasPermission(getRbacPath(siteId), permission);
    }

    /**
     * Utility wrapper method to shorten names
     *
     * @param rbacPath
     * @param permission
     * @return
     */
    public boolean hasPermission(String rbacPath, String permission) {
        return authorizationLib.hasPermission(rbacPath, permission);
    }

    /**
     * Utility wrapper method to shorten names for checking multiple permissions,
     * where any of the permissions will grant access
     *
     * @param rbacPath
     * @param permissions
     * @return
     */
    public boolean hasPermission(String rbacPath, String[] permissions) {
        // Any one permission is enough. An empty array returns false.
        for(String perm:permissions) {
            if (hasPermission(rbacPath,perm)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Utility wrapper method to shorten names
     *
     * @param rbacPath
     * @param permission
     */
    public void assertPermission(String rbacPath, String permission) {
        authorizationLib.assertPermission(rbacPath, permission);
    }

    /**
     * Utility wrapper method to shorten names for checking multiple permissions,
     * where any of the permissions will grant access
     *
     * @param rbacPath
     * @param permissions
     */
    public void assertPermission(String rbacPath, String[] permissions) {
        // Returns on the first permission held. An empty array always throws.
        for(String perm:permissions) {
            if (hasPermission(rbacPath,perm)) {
                return;
            }
        }
        throw new XSBAuthorizationException();
    }
    
    /**
     * siteId must not be null. A provider is kept if any of its five permissions holds on its path
     * for that site, and break adds it at most once.
     */
    public List<ResourceProviderInfo> filterPermission(List<ResourceProviderInfo> providerInfos, Long siteId){ 
        List<ResourceProviderInfo> retVal = new ArrayList<>();
        for (ResourceProviderInfo info : providerInfos) {
        	String[] permissions = getPermissionsForProviders(info);
        	for(String permission:permissions){
        		if(hasPermission(info.getRbacPath(siteId.toString()), permission)){
        			retVal.add(info);
        			break;
        		}
        	}
        }
        return retVal;
    }

    private String[] getPermissionsForProviders(ResourceProviderInfo info) {
	  
	  // Derives the view permission from the edit one, so "x.edit" becomes "x.view".
	  String viewpermission = info.getEditPermissionString().replaceAll(".edit", ".view");
	  String[] permissions = {PERM_LIMITEDVIEW,info.getCreatePermissionString(),info.getDeletePermissionString(),info.getEditPermissionString(), viewpermission};
	return  permissions;
}

	public List<ResourceProviderInfo.Enlisted> filterPermission(ResourceProviderInfo provider,
            String permission, Long siteId) {
        List<ResourceProviderInfo.Enlisted> retVal = new ArrayList<>();
        for ( ResourceProviderInfo.Enlisted e : provider.getEnlisted()) {
            // siteId must not be null. Each enlisted entry is checked on its own path, and the
            // result keeps the provider's order.
            if ( hasPermission(provider.getRbacPath(e, siteId.toString()), permission )) {
                retVal.add(e);
            }
        }
        return retVal;
    }    
}
