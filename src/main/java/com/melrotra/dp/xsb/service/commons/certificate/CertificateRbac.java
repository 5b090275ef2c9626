/*
 * Builds hierarchical RBAC resource paths for certificates and delegates permission checks,
 * assertions and grants to AuthorizationLib. Checks on a single certificate use a path that ends
 * in its type and id. Create, delete-all, update and view-all checks use the fixed parent path
 * root:0/certificate:0 instead. sessionHasPermission first resolves session data through
 * SecurityHelper and then checks edit permission on that parent path.
 */
package com.melrotra.dp.xsb.service.commons.certificate;

import com.melrotra.dp.xsb.commons.SessionIdentifier;
import com.melrotra.dp.xsb.service.commons.SessionData;
import com.melrotra.dp.xsb.service.commons.security.AuthorizationLib;
import com.melrotra.dp.xsb.service.commons.security.SecurityHelper;

import java.text.MessageFormat;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Provides the RBAC logic for certificates.
 */
@Component
public class CertificateRbac {
    public static final String RESTYPE = "certificate";
    
    private static final String CERTIFICATE_PARENT_PATH_FMT = "root:0/certificate:0";
    private static final String CERTIFICATE_TYPE_PATH_FMT = "root:0/certificate:0/certificate.type:{0}";
    private static final String CERTIFICATE_PATH_FMT = "root:0/certificate:0/certificate.type:{0}/certificate:{1}";
    
    public static final String PERM_CREATE = "certificate.create";
    public static final String PERM_VIEW = "certificate.view";
    public static final String PERM_EDIT = "certificate.edit";
    public static final String PERM_DELETE = "certificate.delete";
    
    @Autowired
    private AuthorizationLib authorizationLib;
    
    @Autowired
    private SecurityHelper securityHelper;
    
    /**
     * For example, getRbacPath("ssl", "42") yields
     * root:0/certificate:0/certificate.type:ssl/certificate:42. MessageFormat renders a null
     * argument as the text null.
     */
    public String getRbacPath(final String type, final String certificateId) {
        return MessageFormat.format(CERTIFICATE_PATH_FMT, type, certificateId);
    }
    
    public boolean hasPermission(final String type, final String certificateId, final String permission) {
        return authorizationLib.hasPermission(getRbacPath(type, certificateId), permission);
    }
    
    /**
     * Unlike hasPermission, this does not return a result; it leaves failure handling to
     * AuthorizationLib.assertPermission.
     */
    public void assertPermission(final String type, final String certificateId, final String permission) {
        authorizationLib.assertPermission(getRbacPath(type, certificateId), permission);
    }
    
    public void assertViewPermission(final String type, final String certificateId) {
        authorizationLib.assertPermission(getRbacPath(type, String.valueOf(certificateId)), PERM_VIEW);
    }
    
    public void assertCreatePermission() {
        authorizationLib.assertPermission(CERTIFICATE_PARENT_PATH_FMT, PERM_CREATE);
    }
    
    public void assertDeletePermission() {
        authorizationLib.assertPermission(CERTIFICATE_PARENT_PATH_FMT, PERM_DELETE);
    }
    
    public void assertDeletePermission(final String type, final String certificateId) {
        authorizationLib.assertPermission(getRbacPath(type, String.valueOf(certificateId)), PERM_DELETE);
    }
    
    /**
     * Updating is checked as PERM_EDIT on the parent path, not on an individual certificate.
     */
    public void assertUpdatePermission() {
        authorizationLib.assertPermission(CERTIFICATE_PARENT_PATH_FMT, PERM_EDIT);
    }
    
    public boolean hasCreatePermission() {
        return authorizationLib.hasPermission(CERTIFICATE_PARENT_PATH_FMT, PERM_CREATE);
    }
    
    public boolean hasViewPermission() {
        return authorizationLib.hasPermission(CERTIFICATE_PARENT_PATH_FMT, PERM_VIEW);
    }
    
    /**
     * The numeric id goes through String.valueOf, so 42L produces the same path that
     * assertViewPermission(type, "42") checks.
     */
    public void giveOwnershipPermissions(final String type, final long certificateId) {
        
        // The current principal gets view, edit and delete on this one certificate; create is not
        // among the granted permissions.
        authorizationLib.givePermissionsToCurrentPrincipal(getRbacPath(type, String.valueOf(certificateId)), new String[] { PERM_VIEW, PERM_EDIT, PERM_DELETE });
    }
    
    /**
     * Checks edit permission for the session identified by sessionId rather than for the current
     * principal.
     */
    public boolean sessionHasPermission(final SessionIdentifier sessionId) {
        final SessionData sessionData = securityHelper.getSessionDatabySessionId(sessionId);
        return authorizationLib.sessionHasPermission(sessionData, CERTIFICATE_PARENT_PATH_FMT, PERM_EDIT);
    }
}
