/*
 * Answers RBAC questions for the current thread's login session and writes permission grants back
 * to user records. setAuthenticationContext binds the session's SessionData as the login context.
 * The assert, has, grant and selection methods read that context and throw when it is unset, so
 * callers set it before checking and reset it afterwards. A resource path like "host:7/site:2"
 * becomes an entity list with the resource first, its ancestors next and root:0 last. The
 * session's pools are then searched for the nearest listed entity, and the permission passes when
 * an including pool grants it. Native admins pass every check, a session carrying a tenant admin
 * session must also pass that session's check, and grants refresh cached authorization data and
 * live login sessions.
 */
package com.melrotra.dp.xsb.service.commons.security;

import com.melrotra.dp.xsb.commons.XSBException;
import com.melrotra.dp.xsb.persistence.dao.RbacEntityDAO;
import com.melrotra.dp.xsb.persistence.dao.ResourcePoolDAO;
import com.melrotra.dp.xsb.persistence.dao.UserDAO;
import com.melrotra.dp.xsb.persistence.dao.XSBRecordDoesNotExistException;
import com.melrotra.dp.xsb.persistence.dto.Entity;
import com.melrotra.dp.xsb.persistence.dto.PermissionAssignment;
import com.melrotra.dp.xsb.persistence.dto.PoolEntityDTO;
import com.melrotra.dp.xsb.persistence.dto.ResourcePoolDTO;
import com.melrotra.dp.xsb.persistence.dto.UserDTO;
import com.melrotra.dp.xsb.service.commons.SessionData;
import com.melrotra.dp.xsb.service.commons.XSBAuthorizationException;
import com.melrotra.dp.xsb.sessionmanager.SessionManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class AuthorizationLibImpl implements AuthorizationLib {
    private static final Logger logger = LoggerFactory.getLogger(AuthorizationLibImpl.class);

    /**
     * This permission is checked against the session's limited-view entity set instead of pool
     * permissions, and selection listing rejects it.
     */
    public static final String LIMITEDVIEW_PERMISSION_ID = "system.limitedview";

    @Autowired
    private UserDAO userDAO;

    @Autowired
    private ResourcePoolDAO poolDAO;

    @Autowired
    private RbacEntityDAO rbacEntityDAO;

    @Autowired
    private SessionManager sessionManager;

    @Autowired
    private ResourcePathUpdaterFactory resourcePathUpdaterFactory;

    @Autowired
    private LoginSessionsUpdater loginSessionsUpdater;

    private void markSessionActive(String sessionID) {
        sessionManager.setSessionIdentifierProperty(sessionID, SessionManager.SessionKeys.SESSION_ACTIVE.name(), Boolean.TRUE);
    }

    /**
     * The session is marked active before the existing-context check, so an old context left on
     * the thread throws only after that marking. The SessionData comes from the session property
     * "USER_SESSION_DATA".
     */
    @Override
    public void setAuthenticationContext(String sessionId) {
        markSessionActive(sessionId);

        SessionData sessData = SessionData.getLoginContext();
        if (sessData != null) {
            // Login context should have been reset; an existing one is never reused.
            throw new XSBException("Found existing Login context: " + sessData);
        }

        sessData = (SessionData) sessionManager.getSessionIdentifierProperty(sessionId, "USER_SESSION_DATA");
        SessionData.setLoginContext(sessData);
    }

    /**
     * Must be called once a request is done; otherwise the next setAuthenticationContext on the
     * same thread finds the old context and throws.
     */
    @Override
    public void resetAuthenticationContext() {
        SessionData.setLoginContext(null);
    }

    @Override
    public boolean isAuthenticationContextSet() {
        if (SessionData.getLoginContext() == null)
            return false;

        return true;
    }

    /**
     * Each "/" component must be "type:id", or indexing [1] fails. "host:7/site:2" splits to
     * [host:7, site:2], is reversed to [site:2, host:7], and gets root:0 appended. A path already
     * starting with root, as in "root:0/host:7", gives [host:7, root:0] with no second root.
     */
    private List<Entity> convertToEntityList(String resourcePath) {
        logger.debug(resourcePath);
        List<Entity> entityPath = new ArrayList<>();
        String comps[] = resourcePath.split("/");
        for (String comp : comps) {
            String type_n_id[] = comp.split(":");
            entityPath.add(new Entity(type_n_id[0], type_n_id[1]));
        }
        Collections.reverse(entityPath);

        Entity lastEntity = entityPath.get(entityPath.size() - 1);
        if (!lastEntity.isType("root")) {
            entityPath.add(new Entity("root", "0"));
        }

        return entityPath;
    }

    /**
     * The login context is required even for permissions that skip the RBAC check.
     */
    @Override
    public void assertPermission(String resourcePath, String permIdStr) {
        SessionData sessData = SessionData.getLoginContext();
        if (sessData == null)
            throw new XSBException("Could not find authentication context. ");

        if (!skipRbacCheck(resourcePath, permIdStr))
            assertPermission(sessData, resourcePath, permIdStr);
    }

    @Override
    public boolean hasPermission(String resourcePath, String permIdStr) {
        SessionData sessData = SessionData.getLoginContext();
        if (sessData == null)
            throw new XSBException("Could not find authentication context. ");

        return sessionHasPermission(sessData, resourcePath, permIdStr);
    }

    /**
     * Takes the session data as an argument, so it works without a thread login context.
     */
    @Override
    public boolean sessionHasPermission(SessionData sessData, String resourcePath, String permIdStr) {
        if (skipRbacCheck(resourcePath, permIdStr))
            return true;

        return hasPermission(sessData, resourcePath, permIdStr);
    }

    /**
     * These two permission ids pass for any resource path; the comparison is exact and
     * case-sensitive.
     */
    private boolean skipRbacCheck(String resourcePath, String permIdStr) {
        // trigger.create and smtp.view are granted without an RBAC check.
        if (permIdStr.contentEquals("trigger.create")
                || permIdStr.contentEquals("smtp.view")) {
            return true;
        }

        return false;
    }

    private void assertPermission(SessionData sessData, String resourcePath, String permissionId) {
        List<Entity> entityPath = convertToEntityList(resourcePath);
        assertPermission(sessData, entityPath, permissionId);
    }

    private boolean hasPermission(SessionData sessData, String resourcePath, String permissionId) {
        List<Entity> entityPath = convertToEntityList(resourcePath);
        return hasPermission(sessData, entityPath, permissionId);
    }

    /**
     * A tenant admin session is checked first, and its failure throws before this session's own
     * pools are examined.
     */
    private void assertPermission(SessionData sessData, List<Entity> resourcePath, String permissionId) {
        if (sessData.isNativeAdminUser()) {
            return;
        }

        SessionData tenantAdminSessData = sessData.getTenantAdminSessData();
        if (tenantAdminSessData != null) {
            assertPermission(tenantAdminSessData, resourcePath, permissionId);
        }

        Map<String, Set<String>> poolPermissions = sessData.getPoolPermissions();
        Map<String, List<PoolEntityDTO>> poolEntities = sessData.getPoolEntities();
        Set<String> limitedViewEntities = sessData.getLimitedViewEntities();
        assertPermission(sessData, resourcePath, permissionId, poolPermissions, poolEntities, limitedViewEntities);
    }

    /**
     * Both the tenant admin session, when present, and this session must grant the permission for
     * true.
     */
    private boolean hasPermission(SessionData sessData, List<Entity> resourcePath, String permissionId) {
        if (sessData.isNativeAdminUser()) {
            return true;
        }

        SessionData tenantAdminSessData = sessData.getTenantAdminSessData();
        if (tenantAdminSessData != null && !hasPermission(tenantAdminSessData, resourcePath, permissionId)) {
            return false;
        }

        Map<String, Set<String>> poolPermissions = sessData.getPoolPermissions();
        Map<String, List<PoolEntityDTO>> poolEntities = sessData.getPoolEntities();
        Set<String> limitedViewEntities = sessData.getLimitedViewEntities();
        return hasPermission(sessData, resourcePath, permissionId, poolPermissions, poolEntities, limitedViewEntities);
    }

    private void assertPermission(SessionData sessData, List<Entity> resourcePath, String permissionId,
            Map<String, Set<String>> poolPermissions, Map<String, List<PoolEntityDTO>> poolEntities,
            Set<String> limitedViewEntities) {
        if (!hasPermission(sessData, resourcePath, permissionId, poolPermissions, poolEntities, limitedViewEntities)) {
            throw new XSBAuthorizationException("inadequatePermission");
        }
    }

    /**
     * The limited-view check compares only the first entity, the resource itself, as "type:id",
     * e.g. "site:2". Otherwise, a create or register permission with no pool covering the path
     * falls to the ancestor search. The suffix test lowercases the id, so "Site.CREATE" counts as
     * create. For the rest, any including pool whose permission set contains the exact id passes;
     * every pool id found must have an entry in poolPermissions.
     */
    private boolean hasPermission(SessionData sessData, List<Entity> resourcePath, String permissionId,
            Map<String, Set<String>> poolPermissions, Map<String, List<PoolEntityDTO>> poolEntities,
            Set<String> limitedViewEntities) {
        if (permissionId.equalsIgnoreCase(LIMITEDVIEW_PERMISSION_ID)) {
            // Limited view is checked against the first entity of the path only.
            Entity resource = resourcePath.get(0);
            String entityString = resource.getType() + ":" + resource.getId();
            if (limitedViewEntities.contains(entityString)) {
                return true;
            } else {
                return false;
            }
        }

        List<String> resourcePoolIds = findResourcePoolsForResource(resourcePath, poolEntities);
        if (resourcePoolIds.isEmpty()
                && (permissionId.toLowerCase().endsWith(".create") || permissionId.toLowerCase().endsWith(".register"))) {
            return handleCreateOrRegisterPermissionsforAncestor(sessData, resourcePath, poolEntities, permissionId);
        } else {
            for (String resourcePoolId : resourcePoolIds) {
                if (poolPermissions.get(resourcePoolId).contains(permissionId))
                    return true;
            }
        }

        return false;
    }

    /**
     * Type and id are compared case-insensitively, and the first matching pool entity wins.
     */
    private PoolEntityDTO getResource(List<PoolEntityDTO> resources, Entity resource) {
        for (PoolEntityDTO res : resources) {
            if (res.getType().equalsIgnoreCase(resource.getType()) && res.getId().equalsIgnoreCase(resource.getId()))
                return res;
        }

        return null;
    }

    /**
     * Walks the entity list from the resource upward over a copy of the pool map, so the session's
     * map is unchanged. If some pool entity has the current entity's type and lists that entity
     * among its ancestors, the answer is a full permission check on that pool entity's path.
     * Reaching root:0 returns false. Each pool scanned without a hit is removed from the copy, so
     * after the first entity the copy is empty and the loop ends.
     */
    private boolean handleCreateOrRegisterPermissionsforAncestor(SessionData sessData, List<Entity> rbacEntities,
            Map<String, List<PoolEntityDTO>> poolEntities, String permissionId) {

        // handle .create and .register permission
        poolEntities = new HashMap<String, List<PoolEntityDTO>>(poolEntities);
        for (Entity rbacEntity : rbacEntities) {
            if (poolEntities.isEmpty())
                break;
            if (rbacEntity.getType().equalsIgnoreCase("root") && rbacEntity.getId().equalsIgnoreCase("0"))
                return false;
            Iterator<Map.Entry<String, List<PoolEntityDTO>>> iter = poolEntities.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<String, List<PoolEntityDTO>> entry = iter.next();
                List<PoolEntityDTO> resPoolEntities = entry.getValue();
                for (PoolEntityDTO resPoolEntity : resPoolEntities) {
                    if (resPoolEntity.getType().equalsIgnoreCase(rbacEntity.getType()))
                        if (resPoolEntity.getAncestors().contains(rbacEntity)) {
                            return hasPermission(sessData, resPoolEntity.getPath(), permissionId);
                        }
                }
                iter.remove();
            }
        }

        return false;

    }

    /**
     * Works on a copy of the pool map and walks from the resource toward root, removing each pool
     * the first time it lists an entity on the path, so the nearest listing decides. Example: pool
     * P includes host:7 and excludes site:2; for [site:2, host:7, root:0], site:2 matches first as
     * excluded, so P is dropped and never added.
     */
    private List<String> findResourcePoolsForResource(List<Entity> resourcePath, Map<String, List<PoolEntityDTO>> poolEntities) {
        poolEntities = new HashMap<String, List<PoolEntityDTO>>(poolEntities);
        List<String> resourcePools = new ArrayList<>();
        for (Entity resource : resourcePath) {
            if (poolEntities.isEmpty())
                break;

            Iterator<Map.Entry<String, List<PoolEntityDTO>>> iter = poolEntities.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<String, List<PoolEntityDTO>> entry = iter.next();
                String poolId = entry.getKey();
                List<PoolEntityDTO> resources = entry.getValue();
                PoolEntityDTO res = getResource(resources, resource);
                if (res != null) {
                    if (res.isInclude())
                        resourcePools.add(poolId);
                    iter.remove();
                }
            }
        }

        return resourcePools;
    }

    /**
     * The assignment is matched on the canonical path, ignoring case, and entries with a null or
     * empty path are skipped. When none matches, a new assignment is appended. The ids go to
     * updatePermissionIds and the user record is saved. synchronized serializes grants within this
     * bean instance.
     */
    private synchronized void givePermissionsToPrincipal(UserDTO user, String resourcePath, String[] permissionIds) {
        List<PermissionAssignment> paList = user.getPermissions();
        resourcePath = PermissionAssignment.getCanonicalResourcePath(resourcePath);
        PermissionAssignment permission = null;
        for (PermissionAssignment pa : paList) {
            String paResourcePath = pa.getResourcePath();
            if (paResourcePath != null && !paResourcePath.isEmpty() && pa.getResourcePath().equalsIgnoreCase(resourcePath)) {
                permission = pa;
                break;
            }
        }

        if (permission == null) {
            permission = new PermissionAssignment();
            permission.setResourcePath(resourcePath);
            paList.add(permission);
        }

        permission.updatePermissionIds(Arrays.asList(permissionIds));
        user.setPermissions(paList);
        userDAO.update(user);
    }

    /**
     * Native admins get nothing written. Each principal's record is updated, and so is the tenant
     * admin's when present, before that session's authorization data is recomputed and its login
     * sessions refreshed. The current session is recomputed and refreshed last.
     */
    @Override
    public void givePermissionsToCurrentPrincipal(String resourcePath, String[] permissions) {
        SessionData sessData = SessionData.getLoginContext();
        if (sessData == null)
            throw new XSBException("Could not find authentication context. ");

        if (sessData.isNativeAdminUser()) {
            return;
        }

        List<UserDTO> principals = sessData.getPrincipals();
        for (UserDTO principal : principals) {
            givePermissionsToPrincipal(principal, resourcePath, permissions);
        }

        SessionData tenantAdminSessData = sessData.getTenantAdminSessData();
        if (tenantAdminSessData != null) {
            givePermissionsToPrincipal(tenantAdminSessData.getUser(), resourcePath, permissions);
            tenantAdminSessData.computeAuthorizationData();
            updateLoginSessionPermissionsForAccount(tenantAdminSessData.getUserId());
        }

        sessData.computeAuthorizationData();
        updateLoginSessionPermissionsForAccounts(sessData.getPrincipalIDs());
    }

    /**
     * Writes the record only; neither cached session data nor live login sessions are refreshed
     * here.
     */
    @Override
    public void givePermissionsToPrincipal(long principalId, String resourcePath, String[] permissions) {
        UserDTO principal = userDAO.read(principalId);
        givePermissionsToPrincipal(principal, resourcePath, permissions);
    }

    @Override
    public boolean isAuthorizationEnabled() {
        return true;
    }

    /**
     * A pool's name is added once when any of its resources is the entity or has it as an
     * ancestor; exclude entries are counted too, since isInclude is not checked.
     */
    @Override
    public Set<String> getResourcePoolNamesForResource(Entity entity) {
        Set<String> poolNames = new HashSet<>();
        for (ResourcePoolDTO pool : poolDAO.listAll()) {
            for (PoolEntityDTO resource : pool.getResources()) {
                if (resource.asEntity().equals(entity) || resource.getAncestors().contains(entity)) {
                    poolNames.add(pool.getName());
                    break;
                }
            }
        }

        return poolNames;
    }

    /**
     * Removes every assignment whose last "/" component equals entity.toString(), ignoring case;
     * assignments with a null path are kept. A missing account record is logged rather than
     * thrown.
     */
    private void deleteOwnershipPermissionsFromAccount(UserDTO account, Entity entity) {
        List<PermissionAssignment> permissions = account.getPermissions();
        Iterator<PermissionAssignment> iter = permissions.iterator();
        while (iter.hasNext()) {
            PermissionAssignment pa = iter.next();
            final String resourcePath = pa.getResourcePath();
            if (resourcePath == null) {
                continue;
            }
            int i = resourcePath.lastIndexOf("/");
            String lastComp = resourcePath.substring(i + 1);
            if (lastComp.equalsIgnoreCase(entity.toString())) {
                iter.remove();
            }
        }

        account.setPermissions(permissions);
        try {
            userDAO.update(account);
        } catch (XSBRecordDoesNotExistException e) {
            logger.info("Updating account (" + account.getUserName() + ") failed, reason: ", e);
        }
    }

    /**
     * Native admin accounts are skipped, so their assignments are left as they are.
     */
    @Override
    public void deleteOwnershipPermissions(Entity entity) {
        for (UserDTO account : userDAO.listAll()) {
            if (account.isNativeAdminUser()) {
                continue;
            }

            deleteOwnershipPermissionsFromAccount(account, entity);
        }
    }

    @Override
    public List<String> getRbacSelectionsForCurrentUser(String permission) {
        if (permission.equalsIgnoreCase(LIMITEDVIEW_PERMISSION_ID)) {
            throw new XSBException("Permission (" + LIMITEDVIEW_PERMISSION_ID + ") is not supported. ");
        }

        SessionData sessData = SessionData.getLoginContext();
        if (sessData == null) {
            throw new XSBException("Could not find authentication context. ");
        }

        Map<String, Set<String>> poolPermissions = sessData.getPoolPermissions();
        Map<String, List<PoolEntityDTO>> poolEntities = sessData.getPoolEntities();
        return _getRbacSelectionsForCurrentUser(permission, poolPermissions, poolEntities);
    }

    private List<String> _getRbacSelectionsForCurrentUser(String permissionId, Map<String, Set<String>> poolPermissions,
            Map<String, List<PoolEntityDTO>> poolEntities) {
        List<String> rbacSelections = new ArrayList<>();
        final ResourceTree tree = new ResourceTree(permissionId, poolPermissions, poolEntities, rbacEntityDAO);
        tree.collapse();
        for (PoolEntityDTO entity : tree.getIncludeAndExcludeEntities()) {
            String resPath = entity.getPath();
            if (entity.isInclude())
                rbacSelections.add("I " + resPath);
            else
                rbacSelections.add("E " + resPath);
        }

        return rbacSelections;
    }

    private List<String> computeSubstrings(List<String> paths, String suffix, int suffixOffset) {
        List<String> substrings = new ArrayList<>();
        int substringIndex = suffix.length() + suffixOffset;
        for (String path : paths) {
            if (path.startsWith(suffix, suffixOffset)) {
                substrings.add(path.substring(0, suffixOffset) + path.substring(substringIndex));
            }
        }

        return substrings;
    }

    /**
     * With a parent path, only entries below it are returned, relative to the parent, and "I *" is
     * put first when the user holds the permission on the parent itself. An empty or null parent
     * returns the full list.
     */
    @Override
    public List<String> getRbacSelectionsForCurrentUser(String permission, String parentPath) {
        final List<String> rbacPaths = getRbacSelectionsForCurrentUser(permission);
        if (parentPath != null && !parentPath.isEmpty()) {
            parentPath = PermissionAssignment.getCanonicalResourcePath(parentPath);
            final String parentPathSuffix = parentPath + "/";
            List<String> childPaths = computeSubstrings(rbacPaths, parentPathSuffix, 2 /* include (I) or exclude (E) */);
            if (hasPermission(parentPath, permission))
                childPaths.add(0, "I *");
            return childPaths;
        } else {
            return rbacPaths;
        }
    }

    private ResourcePathUpdater getResourcePathUpdater(String resType, String resId) {
        return resourcePathUpdaterFactory.newInstance(resType, resId);
    }

    @Override
    public void updateAllSecurityResourcePaths() {
        getResourcePathUpdater(null, null).updateSecurityResourcePaths();
    }

    @Override
    public void updateSecurityResourcePathsForType(String resType) {
        getResourcePathUpdater(resType, null).updateSecurityResourcePaths();
    }

    @Override
    public void updateSecurityResourcePathsForEntity(Entity entity) {
        getResourcePathUpdater(entity.getType(), entity.getId()).updateSecurityResourcePaths();
    }

    /**
     * A single account is wrapped in a one-element list for the shared updater.
     */
    @Override
    public void updateLoginSessionPermissionsForAccount(long accountId) {
        logger.debug("Updating login session permissions for account id: {}", accountId);
        loginSessionsUpdater.updateLoginSessionPermissionsForAccounts(Arrays.asList(accountId));
    }

    @Override
    public void updateLoginSessionPermissionsForAccounts(Collection<Long> accountIds) {
        loginSessionsUpdater.updateLoginSessionPermissionsForAccounts(accountIds);
    }

    @Override
    public void removeLoginSessionsForAccount(long accountId) {
        loginSessionsUpdater.removeLoginSessionsForAccount(accountId);
    }

    @Override
    public void assertAnyPermissionOf(String resourcePath, String... permissionIds) {
        // Throws XSBAuthorizationException when no id passes, including when no ids are given.
        if (!hasAnyPermissionOf(resourcePath, permissionIds))
            throw new XSBAuthorizationException();
    }

    /**
     * Stops at the first granted id; an empty argument list gives false.
     */
    @Override
    public boolean hasAnyPermissionOf(String resourcePath, String... permissionIds) {
        for (String permissionId : permissionIds) {
            if (hasPermission(resourcePath, permissionId))
                return true;
        }

        return false;
    }

    /**
     * These package-private setters let code in the same package provide collaborators without
     * Spring injection.
     */
    void setUserDAO(UserDAO userDAO) {
        this.userDAO = userDAO;
    }

    void setPoolDAO(ResourcePoolDAO poolDAO) {
        this.poolDAO = poolDAO;
    }

    void setRbacEntityDAO(RbacEntityDAO rbacEntityDAO) {
        this.rbacEntityDAO = rbacEntityDAO;
    }

    void setSessionManager(SessionManager sessionManager) {
        this.sessionManager = sessionManager;
    }

    void setResourcePathUpdaterFactory(ResourcePathUpdaterFactory resourcePathUpdaterFactory) {
        this.resourcePathUpdaterFactory = resourcePathUpdaterFactory;
    }

    void setLoginSessionsUpdater(LoginSessionsUpdater loginSessionsUpdater) {
        this.loginSessionsUpdater = loginSessionsUpdater;
    }
}
