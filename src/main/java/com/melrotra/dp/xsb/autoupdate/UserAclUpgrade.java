/*
 * Runs one-time user upgrades as an auto-update step. executeStep first resets permissions on
 * ordinary users, then marks the built-in admin accounts' usernames as expired. Each part is
 * guarded by its own flag in the global config, which is checked on entry and saved only after the
 * work, so later runs skip parts already done. Each part reads the global config itself, so the
 * second save carries the flag written by the first.
 */
package com.melrotra.dp.xsb.autoupdate;

import com.melrotra.dp.xsb.autoupdate.step.AbstractAutoUpdateStep;
import com.melrotra.dp.xsb.persistence.dao.ProductConfigDAO;
import com.melrotra.dp.xsb.persistence.dao.UserDAO;
import com.melrotra.dp.xsb.persistence.dto.GlobalConfigDTO;
import com.melrotra.dp.xsb.persistence.dto.PermissionAssignment;
import com.melrotra.dp.xsb.persistence.dto.UserDTO;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class UserAclUpgrade extends AbstractAutoUpdateStep {

    private static final Logger logger = LoggerFactory.getLogger(UserAclUpgrade.class);

    @Autowired
    private UserDAO userDAO;
    @Autowired
    private ProductConfigDAO productConfigDAO;

    private static final String RESOURCE_PATH_FMT = "root:0/user:0/user:%s";
    private static final String USER_PERMISSION_ID = "user.view";
    private static final String USER_SPPADMIN = "isppadmin";
    private static final String USER_ADMIN = "admin";

    @Override
    public void executeStep() {
        logger.info("Checking if users need to be upgraded...");
        clearUsersPermissions();
        checkAdminUser();
    }

    /**
     * Gives every user that isAdminUser rejects a permission list holding only user.view on that
     * user's own resource, then sets the userPermissionsRemoved flag. A user whose update throws
     * is logged and skipped, and the flag is still set afterwards, so that user is not retried on
     * later runs.
     */
    private void clearUsersPermissions() {
        //Remove permissions from existing users once. If the flag was not set, look for users and
        //set basic permissions to each of them
        GlobalConfigDTO globalConfig = productConfigDAO.getGlobalConfig();
        if (globalConfig.userPermissionsRemoved()) {
            logger.info("User permissions have already been cleaned up.");
        } else {
            logger.info("Removing permissions from existing users.");
            List<UserDTO> users = userDAO.listAll();
            for (UserDTO user : users) {
                // We should skip adding the permission for the admin built-in users.
                if (!isAdminUser(user)) {
                    user.setPermissions(createUserPermission(user.getId()));
                    try {
                        userDAO.update(user);
                    } catch (Exception e) {
                        logger.error(String.format("Exception while updating user (%s, id=%s) permissions: %s", user.getName(), user.getId(), e.getMessage()));
                    }
                }
            }
            // Reached even when some updates above failed; saving this flag is what stops the loop
            // from running on the next start.
            globalConfig.setUserPermissionsRemoved(true);
            productConfigDAO.updateGlobalConfig(globalConfig);
        }
    }

    /**
     * Sets usernameExpired on the native admin and isppadmin accounts once, and records that with
     * the userAdminNameChanged flag. The userSppAdminCreated flag only picks the wording of the
     * log lines, not which accounts are updated.
     */
    private void checkAdminUser() {
        //Update name expiry field only once if not already set
        GlobalConfigDTO globalConfig = productConfigDAO.getGlobalConfig();
        if (globalConfig.userAdminNameChanged()) {
            if (globalConfig.userSppAdminCreated()) {
                logger.info("User isppadmin usernameExpired flag has been set.");
            } else {
                logger.info("User admin usernameExpired flag has been set.");
            }
        } else {
            if (globalConfig.userSppAdminCreated()) {
                logger.info("Setting user isppadmin name expired.");
            } else {
                logger.info("Setting user admin name expired.");
            }

            UserDTO isppAdmin = null;
            UserDTO admin = null;
            boolean foundIsppAdmin = false;
            boolean foundAdmin = false;

            // Any exception from readByName leaves foundIsppAdmin false, so the update below skips
            // this account; the same holds for admin in the next block.
            try {
                isppAdmin = userDAO.readByName(USER_SPPADMIN);
                foundIsppAdmin = true;
            } catch (Exception ex) {
            }

            try {
                admin = userDAO.readByName(USER_ADMIN);
                foundAdmin = true;
            } catch (Exception ex) {
            }

            // done becomes true only if both updates finish without throwing; otherwise the flag
            // stays unset and the whole method runs again on the next start.
            boolean done = false;
            try {

                // Only an account whose isNativeAdminUser is true is touched; the update DTO
                // carries just the usernameExpired change and is applied by id.
                if (foundAdmin && admin.isNativeAdminUser()) {
                    UserDTO update = new UserDTO();
                    update.updateUsernameExpired(true);
                    userDAO.updateUser(admin.getId(), update);
                }


                if (foundIsppAdmin && isppAdmin.isNativeAdminUser()) {
                    UserDTO update = new UserDTO();
                    update.updateUsernameExpired(true);
                    userDAO.updateUser(isppAdmin.getId(), update);
                }

                done = true;
            } catch (Exception e) {
                logger.info("Exception:" + e.getMessage());
            }
            if (done) {
                if (globalConfig.userSppAdminCreated()) {
                    logger.info("User isppadmin usernameExpired flag has been set to true.");
                } else {
                    logger.info("User admin usernameExpired flag has been set to true.");
                }
                globalConfig.setUserAdminNameChanged(true);
                productConfigDAO.updateGlobalConfig(globalConfig);
            }
        }
    }

    private static List<PermissionAssignment> createUserPermission(Long userId) {
        List<PermissionAssignment> retVal = new ArrayList<PermissionAssignment>();
        retVal.add(createBasicUserPermission(userId));
        return retVal;
    }

    /**
     * Builds an assignment with no role ids and the single user.view permission on the user's own
     * path, e.g. id 7 gives root:0/user:0/user:7.
     */
    private static PermissionAssignment createBasicUserPermission(Long userId) {
        PermissionAssignment retVal = new PermissionAssignment();
        List<String> permissionIds = new ArrayList<>();
        permissionIds.add(USER_PERMISSION_ID);
        retVal.setResourcePath(String.format(RESOURCE_PATH_FMT, userId));
        retVal.setRoleIds(new ArrayList<>());
        retVal.setPermissionIds(permissionIds);
        return retVal;
    }

    /**
     * True only for a native-type user named admin or isppadmin in any letter case; e.g. Admin as
     * NATIVE_USER is true, but admin of another type is false and so gets the basic permission.
     */
    private static boolean isAdminUser(UserDTO user) {
        if (
                ((user.getName().equalsIgnoreCase(USER_ADMIN)) || (user.getName().equalsIgnoreCase(USER_SPPADMIN))) &&
                        (user.getUserType() == UserDTO.UserType.NATIVE_USER)
                ) {
            return true;
        }
        return false;
    }

}
