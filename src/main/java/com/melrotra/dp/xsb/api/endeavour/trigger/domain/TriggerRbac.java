/*
 * Maps a numeric trigger id to an RBAC path under trigger:0 and passes that path, with one of the
 * trigger.* permission strings, to AuthorizationLib to check or grant access.
 */
package com.melrotra.dp.xsb.api.endeavour.trigger.domain;

import com.melrotra.dp.xsb.service.commons.security.AuthorizationLib;

import java.text.MessageFormat;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * TriggerRbac takes care of all the rbac stuff for triggers.
 */
@Component
public class TriggerRbac {

	/** The Constant logger. */
	private static final Logger logger = LoggerFactory.getLogger(TriggerRbac.class);

	public static final String PERM_CREATE = "trigger.create";
	public static final String PERM_VIEW = "trigger.view";
	public static final String PERM_EDIT = "trigger.edit";
	public static final String PERM_DELETE = "trigger.delete";

	/** The authorization lib. */
	@Autowired
	private AuthorizationLib authorizationLib;


	public String getRbacPath(String triggerId){
		// The number pattern # suppresses grouping separators, so "1234" becomes
		// trigger:0/trigger:1234, not 1,234; a non-numeric or null id fails in Long.valueOf with
		// NumberFormatException.
		return MessageFormat.format("trigger:0/trigger:{0,number,#}", Long.valueOf(triggerId));
	}

	public void assertPermission(String triggerId, String permission){
		authorizationLib.assertPermission(getRbacPath(triggerId), permission);
	}

	public boolean hasPermission(String triggerId, String permission){
		return authorizationLib.hasPermission(getRbacPath(triggerId), permission);
	}

	public void giveOwnershipPermissions(Long addedTriggerId) {
		// The creator gets view, edit and delete on the new trigger, but not PERM_CREATE.
		authorizationLib.givePermissionsToCurrentPrincipal(getRbacPath(String.valueOf(addedTriggerId)), new String[]
				{PERM_VIEW, PERM_EDIT, PERM_DELETE});
	}



}
