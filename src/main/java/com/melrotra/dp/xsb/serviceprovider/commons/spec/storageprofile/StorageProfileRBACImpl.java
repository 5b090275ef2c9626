/*
 * Builds slash-separated RBAC path strings for three levels: the whole storage profile subsystem,
 * one profile type, and one profile under its type. It passes permission checks for those paths to
 * AuthorizationLib. The assert methods let the library's exception propagate. The has methods turn
 * only XSBAuthorizationException into false, so any other exception still reaches the caller. A
 * profile given only by its id is first read through the DAO to learn its type.
 */
package com.melrotra.dp.xsb.serviceprovider.commons.spec.storageprofile;

import com.melrotra.dp.xsb.persistence.dao.StorageProfileDAO;
import com.melrotra.dp.xsb.persistence.dto.StorageProfileDTO;
import com.melrotra.dp.xsb.service.commons.XSBAuthorizationException;
import com.melrotra.dp.xsb.service.commons.security.AuthorizationLib;

import java.text.MessageFormat;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class StorageProfileRBACImpl implements StorageProfileRBAC {

	@Autowired
	private AuthorizationLib authorizationLib;

	@Override
	public String getRbacPath() {
		return "root:0/storageprofile:0";
	}
	
	private String getStorageProfileTypeForRbac(String storageProfileType) {
	    // A null type is written as "dummy", so every profile path still has a type segment.
	    return (storageProfileType != null) ? storageProfileType : "dummy";
	}
	
	private String getRbacPath(String storageProfileType, long storageProfileId) {
		// The "#" pattern prints the id without grouping separators: a null type with id 12345
		// gives "root:0/storageprofile:0/storageprofiletype:dummy/storageprofile:12345" rather
		// than "12,345".
		String storageprofileRbacpath = MessageFormat.format(
				"root:0/storageprofile:0/storageprofiletype:{0}/storageprofile:{1,number,#}",
				getStorageProfileTypeForRbac(storageProfileType),
				storageProfileId);
		return storageprofileRbacpath;
	}
	
    private String getRbacPath(StorageProfile storageProfile) {
        // The id goes through Integer.valueOf and intValue, so it is limited to the int range
        // before being widened to long.
        return getRbacPath(storageProfile.getType(), Integer.valueOf(storageProfile.getId()).intValue());
    }

	@Override
	public String getStorageProfileTypeRbacPath(String storageProfileTypeStr) {
		String storageProfileTypeRbacPath = MessageFormat.format(
				"root:0/storageprofile:0/storageprofiletype:{0}",
				getStorageProfileTypeForRbac(storageProfileTypeStr));
		return storageProfileTypeRbacPath;
	}

	@Autowired
	private StorageProfileDAO storageProfileDAO;

	@Override
	public String getRbacPath(String storageProfileId) {
		// A non-numeric id throws NumberFormatException here. The has methods do not catch it, so
		// it reaches the caller instead of becoming false.
		Long storageProfileValue = Long.parseLong(storageProfileId);
		
		// Requires a database read so that the path includes the profile's stored type.
		return getRbacPath(storageProfileDAO.read(storageProfileValue));
	}
	
	private String getRbacPath(StorageProfileDTO storageProfileDTO) {
	    return getRbacPath(storageProfileDTO.getType(), storageProfileDTO.getId());
	}

	@Override
	public void assertPermission(StorageProfile storageProfile, String permission) {
		authorizationLib.assertPermission(getRbacPath(storageProfile), permission);
	}

	@Override
	public void assertPermission(String storageProfileTypeStr, String permission) {
		authorizationLib.assertPermission(getStorageProfileTypeRbacPath(storageProfileTypeStr), permission);
	}

	@Override
	public void assertPermission(StorageProfileDTO storageProfileDTO, String permission) {
		authorizationLib.assertPermission(getRbacPath(storageProfileDTO), permission);
	}
	
	@Override
	public boolean hasPermissionStorageProfile(String permission) {
		try {
			// Checks against the subsystem base path, so a permission granted there answers true
			// without naming any type or profile.
			authorizationLib.assertPermission(getRbacPath(), permission);
			return true;
		} catch (XSBAuthorizationException e) {
			return false;
		}
	}

	@Override
	public boolean hasPermissionRbacPath(String rbacPath, String permission) {
		try {
			authorizationLib.assertPermission(rbacPath, permission);
			return true;
		} catch (XSBAuthorizationException e) {
			return false;
		}
	}
	
	@Override
	public boolean hasPermission(String storageProfileId, String permission) {
		try {
			// Besides the permission check, this performs the id parse and the DAO read, and
			// failures in those propagate.
			authorizationLib.assertPermission(getRbacPath(storageProfileId), permission);
			return true;
		} catch (XSBAuthorizationException e) {
			return false;
		}
	}
	
	@Override
	public boolean hasPermission(StorageProfileDTO storageProfileDTO, String permission) {
		try {
			authorizationLib.assertPermission(getRbacPath(storageProfileDTO), permission);
			return true;
		} catch (XSBAuthorizationException e) {
			return false;
		}
	}

	@Override
	public boolean hasPermission(StorageProfile storageProfile, String permission) {
		try {
			authorizationLib.assertPermission(getRbacPath(storageProfile), permission);
			return true;
		} catch (XSBAuthorizationException e) {
			return false;
		}
	}

	@Override
	public void giveOwnershipPermissions(StorageProfile storageProfile) {
		// Grants view, edit and delete on that single profile path; create is not included.
		authorizationLib.givePermissionsToCurrentPrincipal(getRbacPath(storageProfile),
			 new String[] { PERM_VIEW,PERM_EDIT,PERM_DELETE});			              
	}

}
