/*
 * Maps LDAP server ids onto authorization paths and checks or grants permissions on those paths
 * through the injected AuthorizationLib. getRbacPath returns the parent path for a null id and a
 * per-server child path otherwise. assertPermission throws on denial, and hasPermission turns the
 * same check into a boolean. giveOwnershipPermissions grants view, edit and deregister on a
 * server's path to the current principal.
 */
package com.melrotra.dp.xsb.api.ldap.domain;

import com.melrotra.dp.xsb.service.commons.XSBAuthorizationException;
import com.melrotra.dp.xsb.service.commons.security.AuthorizationLib;

import java.text.MessageFormat;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class LdapRbac
{
    public static final String PERM_REGISTER       = "ldap.register";
    public static final String PERM_VIEW           = "ldap.view";
    public static final String PERM_EDIT           = "ldap.edit";
    public static final String PERM_DEREGISTER     = "ldap.deregister";

    public static final String LDAP_PARENT_PATH_FORMAT          = "ldap:0";
    /**
     * The # pattern prints the id with no grouping separators, so id 12345 yields
     * ldap:0/ldap:12345 rather than ldap:0/ldap:12,345.
     */
    public static final String LDAP_PATH_FORMAT                = "ldap:0/ldap:{0,number,#}";

    @Autowired
    private AuthorizationLib authorizationLib;

    public static String getRbacPath( Long ldapId )
    {
        if ( ldapId != null )
        {
            return MessageFormat.format( LDAP_PATH_FORMAT, ldapId );
        }
        else
        {
            return LDAP_PARENT_PATH_FORMAT;
        }
    }

    public void assertPermission( Long ldapId, String permission )
    {
        authorizationLib.assertPermission( getRbacPath( ldapId ), permission );
    }

    /**
     * Only XSBAuthorizationException maps to false, and any other exception from the library
     * propagates to the caller.
     */
    public boolean hasPermission( Long ldapId, String permission )
    {
        try
        {
            authorizationLib.assertPermission( getRbacPath( ldapId ), permission );
            return true;
        }
        catch ( XSBAuthorizationException e )
        {
            return false;
        }
    }

    public void giveOwnershipPermissions( Long ldapId )
    {
        // PERM_REGISTER is not among the permissions granted here.
        authorizationLib.givePermissionsToCurrentPrincipal(
            getRbacPath( ldapId ),
            new String[] {
                PERM_VIEW,
                PERM_EDIT,
                PERM_DEREGISTER
            }
        );
    }
}
