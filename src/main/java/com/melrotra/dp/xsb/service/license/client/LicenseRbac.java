/*
 * Guards license operations by asking AuthorizationLib about permissions on paths of the form
 * root:0/script:0/script:<id>. Per-license checks use the record id; store-wide checks pass a null
 * id. Only the single-permission session form sets the authentication context, and only if none is
 * set; the other methods assume it is already set. Array forms succeed when any one permission is
 * held, and the filter methods keep the providers or enlisted entries the caller may reach.
 */
package com.melrotra.dp.xsb.service.license.client;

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

@Component
public class LicenseRbac {

    /**
     * All four permission names derive from this, e.g. PERM_EDIT is script.edit.
     */
    public static final String RESTYPE = "script";
    private static final Logger logger = LoggerFactory.getLogger(LicenseRbac.class);
    public static final String PERM_CREATE = RESTYPE + ".create";
    public static final String PERM_VIEW = RESTYPE + ".view";
    public static final String PERM_EDIT = RESTYPE + ".edit";
    public static final String PERM_DELETE = RESTYPE + ".delete";
    public static final String PERM_LIMITEDVIEW = "system.limitedview";

    @Autowired
    private AuthorizationLib authorizationLib;

    public static String getRbacPath(Long scriptId) {

        // The # pattern prints the id without grouping separators: 12345 gives script:12345, not
        // script:12,345. MessageFormat writes a null id as the text null.
        return MessageFormat.format("root:0/script:0/script:{0,number,#}", scriptId);
    }

    public void assertPermission(String permission, String sessionId) {

        if (!authorizationLib.isAuthenticationContextSet()) {

            logger.info("### [DBG] - Authentication context is not set.");

            // Establishes the caller's identity from the session id so that the assertion below
            // can be evaluated; LicenseStore.create and getAll rely on this.
            authorizationLib.setAuthenticationContext(sessionId);

        }
        authorizationLib.assertPermission(getRbacPath(null), permission);
    }

    public void assertPermission(Long scriptId, String permission) {

        authorizationLib.assertPermission(getRbacPath(scriptId), permission);
    }

    public void giveOwnershipPermissions(Long scriptId) {

        // Grants view, edit and delete, but not create, on the new license's path to the current
        // principal.
        authorizationLib.givePermissionsToCurrentPrincipal(getRbacPath(scriptId), new String[] { PERM_VIEW, PERM_EDIT,
                PERM_DELETE });
    }

    public boolean hasPermission(String permission) {

        boolean bResult = authorizationLib.hasPermission(getRbacPath(null), permission);
       
        return bResult;
    }

    public boolean hasPermission(Long scriptId, String permission) {

        

        boolean bResult = authorizationLib.hasPermission(getRbacPath(scriptId), permission);
        
        return bResult;
    }

    public boolean hasPermission(String rbacPath, String permission) {

        return authorizationLib.hasPermission(rbacPath, permission);

    }

    /**
     * Returns true on the first permission held, and false for an empty array.
     */
    public boolean hasPermission(String rbacPath, String[] permissions) {
        // does the user have permissions?
        for (String perm : permissions) {

            
            if (hasPermission(rbacPath, perm)) {
                return true;
            }

        }

        // user does not have permission
        return false;

    }

    /**
     * Ignores the session id, unlike the two-argument session form, so the context must already be
     * set.
     */
    public void assertPermission(String rbacPath, String permission, String sessionId) {

        authorizationLib.assertPermission(rbacPath, permission);
    }

    /**
     * Returns on the first permission held; throws XSBAuthorizationException if none is held,
     * including for an empty array.
     */
    public void assertPermission(String rbacPath, String[] permissions) {

        // does the user have permissions?
        for (String perm : permissions) {

            if (hasPermission(rbacPath, perm)) {
                return;
            }
        }

        // user does not have permission, throw exception
        throw new XSBAuthorizationException();

    }

    /**
     * Keeps each provider for which the caller holds at least one of its permissions at the
     * provider's path for this id. scriptId must be non-null, because toString is called on it.
     */
    public List<ResourceProviderInfo> filterPermission(List<ResourceProviderInfo> providerInfos, Long scriptId) {

        List<ResourceProviderInfo> retVal = new ArrayList<>();
        for (ResourceProviderInfo info : providerInfos) {

            String[] permissions = getPermissionsForProviders(info);

            for (String permission : permissions) {

                if (hasPermission(info.getRbacPath(scriptId.toString()), permission)) {
                    retVal.add(info);
                    break;
                }
            }

        }

        return retVal;
    }

    private String[] getPermissionsForProviders(ResourceProviderInfo info) {

        // Derives the view permission from the edit one, e.g. foo.edit becomes foo.view.
        String viewpermission = info.getEditPermissionString().replaceAll(".edit", ".view");
        String[] permissions = { PERM_LIMITEDVIEW, info.getCreatePermissionString(), info.getDeletePermissionString(),
                info.getEditPermissionString(), viewpermission };

        return permissions;
    }

    /**
     * Keeps only the enlisted entries whose own path grants the given permission, in the order of
     * provider.getEnlisted().
     */
    public List<ResourceProviderInfo.Enlisted> filterPermission(ResourceProviderInfo provider, String permission,
            Long scriptId) {

        List<ResourceProviderInfo.Enlisted> retVal = new ArrayList<>();
        for (ResourceProviderInfo.Enlisted e : provider.getEnlisted()) {
            if (hasPermission(provider.getRbacPath(e, scriptId.toString()), permission)) {
                retVal.add(e);
            }
        }
        return retVal;
    }

}
