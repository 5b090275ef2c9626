/*
 * Holds the authorization state of one login and computes it from the user's and groups'
 * permission assignments. The constructor rejects an empty session id, records the user, then the
 * LDAP groups, and then calls computeAuthorizationData, which needs userId and groupIds to be set
 * first. That method rebuilds the pool-permission, pool-entity and limited-view collections,
 * reading users, groups, roles and pools through the DAOs. A thread-local makes the session
 * available to code on the same thread. The same object also keeps expiring access tokens and
 * writes audit log entries through the log DAO; synchronized methods guard the permission maps and
 * the tokens.
 */
package com.melrotra.dp.xsb.service.commons;

import com.melrotra.dp.xsb.commons.UserContext;
import com.melrotra.dp.xsb.commons.XSBException;
import com.melrotra.dp.xsb.persistence.dao.LogDAO;
import com.melrotra.dp.xsb.persistence.dao.ResourcePoolDAO;
import com.melrotra.dp.xsb.persistence.dao.RoleDAO;
import com.melrotra.dp.xsb.persistence.dao.UserDAO;
import com.melrotra.dp.xsb.persistence.dto.Entity;
import com.melrotra.dp.xsb.persistence.dto.LogDTO;
import com.melrotra.dp.xsb.persistence.dto.PermissionAssignment;
import com.melrotra.dp.xsb.persistence.dto.PoolEntityDTO;
import com.melrotra.dp.xsb.persistence.dto.RoleDTO;
import com.melrotra.dp.xsb.persistence.dto.UserDTO;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Stores the login data information
 *         <p/>
 *         This data is  available only for the logged in user
 */
public class SessionData {
    private static final Logger logger
            = LoggerFactory.getLogger(SessionData.class);

    /**
     * Each thread sees only the session it stored through setLoginContext; getLoginContext returns
     * null on a thread where none was set.
     */
    private static final ThreadLocal<SessionData> loginContext = new ThreadLocal<SessionData>();

    /**
     * Must be non-empty: the constructor and getSessionId both throw XSBException otherwise, so an
     * instance built with the protected no-arg constructor fails in getSessionId.
     */
    private String sessionId;
    // Name of the user
    private String userName = "Unset";
    //Id for the user
    private long userId = -1;
    //User's selected locale
    private String userLocale = null;
    //Group data is available only for the users that logged in
    private List<Long> groupIds = new ArrayList<Long>();
    // Pool and its Permissions map data. Relationship between Pools and Permissions for the logged in user
    private Map<String, Set<String>> poolPermissions = null;
    // Accessible resource pool and Entities map data. Collection of Entities for every pool
    private Map<String, List<PoolEntityDTO>> poolEntities = null;
    /**
     * String forms of the ancestors of included entities, taken only from keys whose permission
     * set is non-empty; rebuilt on every computeAuthorizationData call.
     */
    private Set<String> limitedViewEntities = null;
    /**
     * Starts as UNKNOWN, takes the user's own type in setUser, and is then overwritten with
     * LDAP_USER by setGroups when groups are given, because setGroups runs after setUser.
     */
    private String userType = UserDTO.UserType.UNKNOWN.toString();
    private boolean resPermissions = false;

    /**
     * Mirrors the name, sysadmin flag, user id and group DNs; the audit log methods take user id,
     * name and groups from here, not from the fields.
     */
    UserContext userCtx = new UserContext();

    //DAO to get the user details using Id
    private UserDAO userDAO;

    //DAO to get the role details using Id
    private RoleDAO roleDAO;

    private ResourcePoolDAO poolDAO;

    private LogDAO logDAO;

    private Long tenantId = null;
    private boolean demo = false;

    /**
     * Created lazily by addToken, so it stays null until the first token; getToken returns null in
     * that case.
     */
    private Map<String, TokenData> tokens = null;
    /**
     * Set once in the constructor from the DTO passed in; computeAuthorizationData does not
     * recompute it.
     */
    private boolean hasAllAccess = false;

    private SessionData tenantAdminSessData = null;
    public SessionData getTenantAdminSessData() {
        return tenantAdminSessData;
    }

    /**
     * Reflects whether a fixed marker file existed when the constructor ran; it is not checked
     * again.
     */
    public boolean isDemo() {
        return demo;
    }

    /**
     * Constructor
     *
     * @param sessionId  User session Id
     * @param userName   Name of the user to be set for this session
     * @param user       The logged in user to be set. LDAP user information also comes here. Used for getting the user
     *                   id associated with login
     * @param groups     User groups
     * @param userDAO    DAO to get the user details using Id
     * @param roleDAO    DAO to get the role details using Id
     * @param poolDAO    DAO to get the rp details using Id
     * @param logDAO     DAO to work on log collections
     * @param resProviders resource provider listener (not used here)
     * @param tenantId   tenant id of the session
     * @param tenantAdminSessData session data of the tenant admin
     */
    SessionData(String sessionId, String userName, UserDTO user,
                List<UserDTO> groups, UserDAO userDAO,
                RoleDAO roleDAO, ResourcePoolDAO poolDAO, LogDAO logDAO,
                ResourceProviderListener resProviders, Long tenantId, SessionData tenantAdminSessData) {
        if (!hasValue(sessionId)) {
            throw new XSBException("Invalid Session id");
        }
        this.sessionId = sessionId;
        this.userName = userName;
        this.userDAO = userDAO;
        this.roleDAO = roleDAO;
        this.poolDAO = poolDAO;
        this.logDAO = logDAO;
        this.tenantId = tenantId;
        this.tenantAdminSessData = tenantAdminSessData;

        // isSysAdmin looks roles up through roleDAO, so roleDAO must already be assigned above.
        userCtx.setName(userName);
        userCtx.setIsSysAdmin(isSysAdmin(user));

        // Set user and its group details
        setUser(user);
        setGroups(groups);

        computeAuthorizationData();

        // Uses the permissions of the DTO passed in, not a reloaded copy.
        hasAllAccess = isAllAccessUser(user);

        demo = new File("/opt/virgo/demo").exists();
    }

    private boolean hasValue(String s) {
        if (s != null && !s.isEmpty()) {
            return true;
        }
        return false;
    }

    public boolean isResPermissions() {
        return resPermissions;
    }

    public void setResPermissions(boolean resPermissions) {
        this.resPermissions = resPermissions;
    }

    /**
     * Leaves sessionId null, userId -1 and the maps null until computeAuthorizationData is called.
     */
    protected SessionData() {
    }

    /**
     * Returns the internal map itself, so callers see later rebuilds only by calling again.
     */
    public synchronized Map<String, Set<String>> getPoolPermissions() {
        return poolPermissions;
    }

    /**
     * True when any assignment whose pool id equals "1001" (ignoring case) carries a role named
     * SYSADMIN, ignoring case. A role id that fails to parse or load is skipped. Example: an
     * assignment to pool "1001" with role "7", where role 7 is named "sysAdmin", returns true.
     */
    private boolean isAllAccessUser(UserDTO user) {
        if (user == null) {
            return false;
        }
        List<PermissionAssignment> permissions = user.getPermissions();
        for (PermissionAssignment permission : permissions) {
            if (permission.getResourcePoolId() != null && permission.getResourcePoolId().equalsIgnoreCase("1001")) {
                Set<String> roleIds = permission.getRoleIds();
                for (String roleId : roleIds) {
                    try {
                        RoleDTO role = roleDAO.getRole(Long.valueOf(roleId));
                        if (role.getRoleName() != null && role.getRoleName().equalsIgnoreCase("SYSADMIN")) {
                            return true;
                        }
                    } catch (Exception e) {
                    }
                }
            }
        }
        return false;
    }

    /**
     * Unlike isAllAccessUser, this checks every role id of the user regardless of pool; a role
     * that fails to load is skipped.
     */
    private boolean isSysAdmin(UserDTO user) {
        if(user == null || user.getAllRoleIds() == null) {
            return false;
        }
        for(String roleId : user.getAllRoleIds()) {
            try {
                RoleDTO role = roleDAO.getRole(Long.valueOf(roleId));
                if(role.getRoleName() != null && role.getRoleName().equalsIgnoreCase("SYSADMIN")) {
                    return true;
                }
            } catch(Exception e) {
            }
        }
        return false;
    }

    /**
     * Clears and rebuilds all three collections. The user and groups are read again through
     * userDAO, so a call after a user or group update picks up the new permissions.
     */
    public synchronized void computeAuthorizationData() {
        logger.debug("In computeAuthorizationData to update permissions post user update. User Id: {}", userId);

        poolPermissions = new HashMap<String, Set<String>>();
        poolEntities = new HashMap<String, List<PoolEntityDTO>>();
        limitedViewEntities = new HashSet<String>();

        List<PermissionAssignment> permissions = new ArrayList<PermissionAssignment>();

        if (userId != -1) {
            permissions.addAll(getUser().getPermissions());
            logger.debug("Revised permissions for user id: {}, are: {}", userId, permissions);
        }

        for (UserDTO group : getGroups()) {
            permissions.addAll(group.getPermissions());
        }

        logger.debug("Final array of permissions associated with user id: {}, are: {}", userId, permissions);

        // Setting Pools and permissions for them
        setPoolPermissions(permissions);

        // Setting Pools and collection of entities for them
        setPoolEntities();
    }

    /**
     * Keys are the pool id for pool assignments and the resource path otherwise. Each key's set is
     * the union of the permission ids of the assignment's roles and its direct permission ids,
     * merged across assignments with the same key. Example: for pool "5", one assignment whose
     * role grants {a,b} and another with direct ids {b,c} gives {a,b,c}. A role id that does not
     * parse as a long throws.
     */
    private void setPoolPermissions(List<PermissionAssignment> permissionsData) {
        for (PermissionAssignment permissionAssignment : permissionsData) {
            String poolId = permissionAssignment.getResourcePoolId();
            if (!permissionAssignment.isPool()) {
                poolId = permissionAssignment.getResourcePath();
            }
            logger.debug("Building permissions list for pool: " + poolId);

            Set<String> roleIds = permissionAssignment.getRoleIds();
            // The key is added even when no permission ids follow, so a key can map to an empty
            // set; setPoolEntities relies on that check.
            if (!poolPermissions.containsKey(poolId)) {
                poolPermissions.put(poolId, new HashSet<String>());
            }
            Set<String> permissions = poolPermissions.get(poolId);

            for (String roleId : roleIds) {
                List<String> permissionIds = roleDAO.read(Long.valueOf(roleId)).getPermissionIds();
                permissions.addAll(permissionIds);
            }

            permissions.addAll(permissionAssignment.getPermissionIds());
        }
    }

    public synchronized Map<String, List<PoolEntityDTO>> getPoolEntities() {
        return poolEntities;
    }

    public synchronized Set<String> getLimitedViewEntities() {
        return limitedViewEntities;
    }

    /**
     * A key containing ':' is a resource path and becomes a single entity, for example
     * "root:0:/site:0". Any other key is parsed as a pool id and that pool's resources are loaded.
     * Entities are stored for every key, but ancestors are collected only for keys with at least
     * one permission.
     */
    private void setPoolEntities() {
        for (String poolId : poolPermissions.keySet()) {
            List<PoolEntityDTO> entities;
            if (poolId.contains(":")) {// Resource path instead of a pool id
                entities = Arrays.asList(new PoolEntityDTO[]{new PoolEntityDTO(poolId)});
            } else {
                entities = poolDAO.read(Long.valueOf(poolId)).getResources();
            }
            poolEntities.put(poolId, entities);

            if (poolPermissions.get(poolId).isEmpty()) {
                continue;
            }
            for (PoolEntityDTO entity : entities) {
                List<Entity> ancestors = entity.getAncestors();
                // Only included entities that have ancestors add anything to the limited view.
                if (entity.isInclude() && !ancestors.isEmpty()) {
                    for (Entity ancestor : ancestors) {
                        limitedViewEntities.add(ancestor.toString());
                    }
                }
            }
        }
    }

    public String getSessionId() {
        if (!hasValue(sessionId)) {
            throw new XSBException("Invalid Session id");
        }
        return sessionId;
    }

    private void setUser(UserDTO user) {
        if (user != null) {
            userId = user.getId();
            userType = user.getType();
            userCtx.setUserId(userId);
        }
    }

    /**
     * Reads through the DAO on every call; nothing is cached.
     */
    public UserDTO getUser()  {
        return userDAO.read(userId);
    }

    /**
     * With no groups, userType and userCtx keep the values set by setUser; any group marks the
     * session as an LDAP user.
     */
    private void setGroups(List<UserDTO> groups) {
        if (groups == null || groups.isEmpty()) {

            return;
        }
        List<String> names = new ArrayList<>();
        for (UserDTO grp : groups) {
            names.add(grp.getSourceUserDN());
            groupIds.add(grp.getId());
        }
        userCtx.setGroups(names);
        userCtx.setLdapUser(true);
        userType = UserDTO.UserType.LDAP_USER.toString();
    }

    /**
     * Each group is read again through the DAO, in groupIds order.
     */
    public List<UserDTO> getGroups() {
        List<UserDTO> groups = new ArrayList<UserDTO>();
        for (long groupId : groupIds) {
            groups.add(userDAO.read(groupId));
        }
        return groups;
    }

    /**
     * Returns the internal list itself.
     */
    public List<Long> getGroupIds() {
        return groupIds;
    }

    public long getUserId() {
        return userId;
    }

    public UserContext getUserContext() {
        return userCtx;
    }

    /**
     * Expects computeAuthorizationData to have run, since it iterates poolPermissions and
     * poolEntities.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("**** Login context for user (" + userName + ") ****\n");
        sb.append("    Session id: " + sessionId + "\n");
        sb.append("    Permissions: \n");
        for (Map.Entry<String, Set<String>> entry : poolPermissions.entrySet()) {
            sb.append("        Pool " + entry.getKey() + ": " + entry.getValue() + "\n");
        }
        sb.append("    Resources: \n");
        for (Map.Entry<String, List<PoolEntityDTO>> entry : poolEntities.entrySet()) {
            sb.append("        Pool " + entry.getKey() + ": " + entry.getValue() + "\n");
        }
        sb.append("    Limited view resources: \n");
        sb.append("        " + getLimitedViewEntities());
        return sb.toString();
    }

    /**
     * Returns the user type under login.
     * Possible values are those in {@link UserDTO.UserType}
     * Users not logged in will return "UNKNOWN".
     *
     */
    public String getUserType() {
        return userType;
    }


    /**
     * The user id comes first and is left out when it is -1; the group ids follow in order.
     */
    public List<Long> getPrincipalIDs() {
        List<Long> principalIDs = new ArrayList<Long>();
        if (userId != -1) {
            principalIDs.add(Long.valueOf(userId));
        }
        for (Long groupId : groupIds) {
            principalIDs.add(groupId);
        }
        return principalIDs;
    }

    public List<UserDTO> getPrincipals() {
        List<UserDTO> principals = new ArrayList<UserDTO>();
        if (userId != -1) {
            principals.add(getUser());
        }
        principals.addAll(getGroups());
        return principals;
    }

    /**
     * False when there is no user; otherwise the user is reloaded and the all-access flag computed
     * at construction also counts.
     */
    public boolean isNativeAdminUser() {
        return (userId != -1 && (getUser().isNativeAdminUser() || hasAllAccess));
    }

    public static void setLoginContext(SessionData sessData) {
        loginContext.set(sessData);
    }

    public static SessionData getLoginContext() {
        return loginContext.get();
    }

    /**
     * User id, name and groups come from userCtx; groups are recorded only for LDAP users.
     */
    public void  writeAuditLog(String operation, String message,String requesterIp)
    {
        LogDTO logdto = new LogDTO();
        logdto.setOperation(operation);
        logdto.setDescription(message);
        logdto.setUserId(userCtx.getUserId());
        logdto.setUser(userCtx.getName());
        logdto.setLogTime(new Date());
        logdto.setRequesterIp(requesterIp);

        if(userCtx.getLdapUser()){
            logdto.setGroups(userCtx.getGroups());
        }
        logDAO.addAccessLog(logdto);
    }
    
    public void writeKeyedAuditLogMessage(KeyedAuditLogMessage message, String requesterIp) {
    	SessionAuditLogDtoGenerator generator = new SessionAuditLogDtoGenerator();
    	LogDTO logDto = generator.generate(message, requesterIp, userCtx);
    	logDAO.addAccessLog(logDto);
    }

    public Long getTenantId() {
        return tenantId;
    }

    /**
     * Every lookup first removes all expired tokens, so an expired token is never returned and the
     * result is null.
     */
    public synchronized TokenData getToken(String tokenId) {
        if (tokens != null) {
            removeExpiredTokens();
            TokenData tokenData = tokens.get(tokenId);
            if (tokenData != null) {
                return tokenData;
            }
        }
        return null;
    }

    private void removeExpiredTokens() {
        Iterator<Map.Entry<String, TokenData>> it = tokens.entrySet().iterator();
        while(it.hasNext()){
            Map.Entry<String, TokenData> entry = it.next();
            if(entry.getValue().isExpiredToken()) {
                logger.info("Token : "+entry.getKey()+"  has expired. ");
                it.remove();
            }
        }
    }

    /**
     * duration is in seconds and is converted to an absolute expiry in milliseconds: duration 60
     * at time t gives t+60000. The id is a random UUID with its dashes removed.
     */
    public synchronized String addToken(long duration, int accessCount, String apiPath) {
        String generatedid = UUID.randomUUID().toString().replace("-", "");
        TokenData tokenData = new TokenData(apiPath, System.currentTimeMillis() + duration * 1000, accessCount);
        if (tokens == null) {
            tokens = new HashMap<String, TokenData>();
        }
        tokens.put(generatedid, tokenData);
        return generatedid;
    }

    /**
     * Returns the stored locale upper-cased, for example "en_us" becomes "EN_US"; null stays null.
     */
    public String getUserLocale() {
        return (userLocale == null) ? null : userLocale.toUpperCase();
    }

    public void setUserLocale(String userLocale) {
        this.userLocale = userLocale;
    }
}
