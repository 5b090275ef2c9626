package com.melrotra.dp.xsb.api.smtp.domain;

import com.melrotra.dp.xsb.service.commons.security.AuthorizationLib;

import java.text.MessageFormat;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * This class allows an AuthorizationLib to be wired to other SMTP API objects.
 * Conveniently, it also encapsulates getting the RBAC path for the SMTP and
 * its contained objects.
 */
@Component
public class SmtpRbac {

    public static final String PERM_REGISTER   = "smtp.register";
    public static final String PERM_VIEW       = "smtp.view";
    public static final String PERM_EDIT       = "smtp.edit";
    public static final String PERM_DEREGISTER = "smtp.deregister";

    public static final String SMTP_PARENT_PATH_FORMAT = "smtp:0";
    public static final String SMTP_PATH_FORMAT = "smtp:0/smtp:{0,number,#}";

    @Autowired
    private AuthorizationLib authorizationLib;

    /**
     * @param smtpId the SmtpId to base the RBAC path on
     * @return A fully-formed RBAC path that can be used with AuthorizationLib.
     */
	public String getRbacPath(String smtpId) {
		if (smtpId != null) {
			return MessageFormat.format(SMTP_PATH_FORMAT, Long.valueOf(smtpId));
		} else {
			return SMTP_PARENT_PATH_FORMAT;
		}

	}

    /**
     * assertPermission()
     *
     * Merely a convenience method to take advantage of knowing the RBAC path pattern.
     * @param smtpId
     * @param permission
     */
    public void assertPermission(String smtpId, String permission) {
        authorizationLib.assertPermission(getRbacPath(smtpId), permission);
    }

    /**
     * hasPermission()
     *
     * Used when you don't want to make it atomic such as next line
     *         authorizationLib.assertPermission("smtp:0", "smtp.view");
     * @param smtpId -.
     * @param permission -.
     */
    public boolean hasPermission(String smtpId, String permission) {
         return authorizationLib.hasPermission(getRbacPath(smtpId), permission);
    }

    /**
    * giveOwnershipPermissions()
    * This method gives the view, edit and deregister permissions to the current principal
    *
    * @param smtp
    */
   public void giveOwnershipPermissions(Smtp smtp) {
       authorizationLib.givePermissionsToCurrentPrincipal(getRbacPath(smtp.getId()), new String[] { PERM_VIEW, PERM_EDIT, PERM_DEREGISTER });
   }
}
