/*
 * Runs a one-time upgrade of stored role-based access control data, in three stages guarded by
 * flags in the global product config. The first stage ensures a pool rooted at "root:0" exists and
 * resets the two canned admin roles. The second stage expands the broad system and access screen
 * entries in custom resource pools into their finer screen entries, using the static metadata
 * table. The third stage replaces the broad hypervisor and application screen entries in every
 * pool with specific backup and restore entries copied from two named source pools. Each stage
 * sets its flag and saves the config after its work, so a completed stage is skipped on later
 * runs.
 */
package com.melrotra.dp.xsb.autoupdate;

import com.melrotra.dp.xsb.autoupdate.step.AbstractAutoUpdateStep;
import com.melrotra.dp.xsb.persistence.dao.ProductConfigDAO;
import com.melrotra.dp.xsb.persistence.dao.RbacPermissionDAO;
import com.melrotra.dp.xsb.persistence.dao.ResourcePoolDAO;
import com.melrotra.dp.xsb.persistence.dao.RoleDAO;
import com.melrotra.dp.xsb.persistence.dto.GlobalConfigDTO;
import com.melrotra.dp.xsb.persistence.dto.PoolEntityDTO;
import com.melrotra.dp.xsb.persistence.dto.RbacPermissionDTO;
import com.melrotra.dp.xsb.persistence.dto.ResourcePoolDTO;
import com.melrotra.dp.xsb.persistence.dto.RoleDTO;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Spring bean whose executeStep is the only public entry point; all the work happens in the
 * private methods it calls.
 */
@Component
public class RbacUpgrade extends AbstractAutoUpdateStep {

    /**
     * Receives every progress message and, from updateResourcePoolForScreens, the missing-metadata
     * errors.
     */
    private static final Logger logger = LoggerFactory.getLogger(RbacUpgrade.class);

    /**
     * Loads and saves the global config that holds the three upgrade-done flags.
     */
    @Autowired
    private ProductConfigDAO productConfigDAO;

    /**
     * Used by all three stages to list, create and rewrite resource pools.
     */
    @Autowired
    private ResourcePoolDAO resourcePoolDAO;
    
    /**
     * Read by name and then updated, or created, by updateRole.
     */
    @Autowired
    private RoleDAO roleDAO;

    /**
     * Source of the permission names given to the non-super admin role.
     */
    @Autowired
    RbacPermissionDAO rbacPermissionDAO;

    /**
     * The only permission name left out of the list given to roles other than SUPERUSER.
     */
    private static final String APPLICATION_MASKEDONLY_PERMISSION = "application.maskedonly";
    
    /**
     * Compared with PoolEntityDTO.getType(), so that only screen entries are checked for the broad
     * system and access paths.
     */
    private static final String SCREEN = "screen";
    /**
     * Passed to updateResourcePoolForScreens to choose the system set, and used as {0} in log
     * messages.
     */
    private static final String SCREEN_TYPE_SYSTEM = "system";
    /**
     * Passed to updateResourcePoolForScreens to choose the access set, and used as {0} in log
     * messages.
     */
    private static final String SCREEN_TYPE_ACCESS = "access";
    private static final String SCREEN_TYPE_MONITORING = "Monitoring";
    private static final String SCREEN_TYPE_SCRIPT = "Script";
    private static final String SCREEN_TYPE_CATALOG_BACKUP = "Backup Spectrum Protect Plus";
    private static final String SCREEN_TYPE_CATALOG_RESTORE = "Restore Spectrum Protect Plus";
    private static final String SCREEN_TYPE_RECOVERY_POINT_RETENTION = "Recovery Point Retention";
    private static final String SCREEN_TYPE_VADP_PROXY = "VADP Proxy";
    private static final String SCREEN_TYPE_SITE = "Site";
    private static final String SCREEN_TYPE_LDAP_SMTP ="LDAP/SMTP";
    private static final String SCREEN_TYPE_AUDITLOG = "Audit Log";
    private static final String SCREEN_TYPE_IDENTITIES = "Identitities";
    private static final String SCREEN_TYPE_USERS = "Users";
    private static final String SCREEN_TYPE_ROLES = "Roles";
    private static final String SCREEN_TYPE_RESOURCE_GROUPS = "Resource Groups";
    
    // System screen
    private static final String SCREEN_TYPE_SYSTEM_RBAC_PATH = "root:0/screen:0/screen:15";
    // Access screen
    private static final String SCREEN_TYPE_ACCESS_RBAC_PATH = "root:0/screen:0/screen:16";
    
    // System screen type  -Monitoring
    private static final String SCREEN_TYPE_MONITORING_RBAC_PATH = "root:0/screen:0/screen:17";
    // System screen type  -Script
    private static final String SCREEN_TYPE_SCRIPT_RBAC_PATH = "root:0/screen:0/screen:18";
    // System screen type  -Backup Catalog
    private static final String SCREEN_TYPE_CATALOG_BACKUP_RBAC_PATH = "root:0/screen:0/screen:19";
    // System screen type  -Restore Catalog
    private static final String SCREEN_TYPE_CATALOG_RESTORE_RBAC_PATH = "root:0/screen:0/screen:20";
    // System screen type  -Recovery Retention Points
    private static final String SCREEN_TYPE_RECOVERY_POINT_RETENTION_RBAC_PATH = "root:0/screen:0/screen:21";
    // System screen type  -VADP Proxy
    private static final String SCREEN_TYPE_VADP_PROXY_RBAC_PATH = "root:0/screen:0/screen:22";
    // System screen type  -Site
    private static final String SCREEN_TYPE_SITE_RBAC_PATH = "root:0/screen:0/screen:23";
    // System screen type  -LDAP/SMTP
    private static final String SCREEN_TYPE_LDAPSMTP_RBAC_PATH = "root:0/screen:0/screen:24";
    // System screen type  -Audit Log
    private static final String SCREEN_TYPE_AUDITLOG_RBAC_PATH = "root:0/screen:0/screen:26";
    
    // Identities screen
    private static final String SCREEN_TYPE_IDENTITIES_RBAC_PATH = "root:0/screen:0/screen:30";
    // Access screen type  -USERS
    private static final String SCREEN_TYPE_USERS_RBAC_PATH = "root:0/screen:0/screen:27";
    // Access screen type  -Roles
    private static final String SCREEN_TYPE_ROLES_RBAC_PATH = "root:0/screen:0/screen:28";
    // Access screen type  -Resource Groups
    private static final String SCREEN_TYPE_RESOURCE_GROUPS_RBAC_PATH = "root:0/screen:0/screen:29";
    
    // Hypervisor screen
    private static final String SCREEN_TYPE_HYPERVISOR_RBAC_PATH = "root:0/screen:0/screen:11";
    
    // Application screen
    private static final String SCREEN_TYPE_APPLICATION_RBAC_PATH = "root:0/screen:0/screen:12";
    
    // VMware backup and restore screens
    private static final String SCREEN_TYPE_HYPERVISOR_RBAC_VMWARE_BACKUP_PATH = "root:0/screen:0/screen:100";
    /**
     * These backup and restore paths, together with the ones below, are the specific entries
     * collected from the two source pools; they replace the broad screen:11 and screen:12 entries.
     */
    private static final String SCREEN_TYPE_HYPERVISOR_RBAC_VMWARE_RESTORE_PATH = "root:0/screen:0/screen:101";
    
    // Hyper-V backup and restore screens
    private static final String SCREEN_TYPE_HYPERVISOR_RBAC_HYPERV_BACKUP_PATH = "root:0/screen:0/screen:110";
    private static final String SCREEN_TYPE_HYPERVISOR_RBAC_HYPERV_RESTORE_PATH = "root:0/screen:0/screen:111";
    
    // Oracle backup and restore screens
    private static final String SCREEN_TYPE_APPLICATION_RBAC_ORACLE_BACKUP_PATH = "root:0/screen:0/screen:200";
    private static final String SCREEN_TYPE_APPLICATION_RBAC_ORACLE_RESTORE_PATH = "root:0/screen:0/screen:201";
    
    // SQL backup and restore screens
    private static final String SCREEN_TYPE_APPLICATION_RBAC_SQL_BACKUP_PATH = "root:0/screen:0/screen:210";
    private static final String SCREEN_TYPE_APPLICATION_RBAC_SQL_RESTORE_PATH = "root:0/screen:0/screen:211";
    
    // Exchange backup and restore screens
    private static final String SCREEN_TYPE_APPLICATION_RBAC_EXCHANGE_BACKUP_PATH = "root:0/screen:0/screen:220";
    private static final String SCREEN_TYPE_APPLICATION_RBAC_EXCHANGE_RESTORE_PATH = "root:0/screen:0/screen:221";
    
    // DB2 backup and restore screens
    private static final String SCREEN_TYPE_APPLICATION_RBAC_DB2_BACKUP_PATH = "root:0/screen:0/screen:230";
    private static final String SCREEN_TYPE_APPLICATION_RBAC_DB2_RESTORE_PATH = "root:0/screen:0/screen:231";
    
    // MongoDB backup and restore screens
    private static final String SCREEN_TYPE_APPLICATION_RBAC_MONGO_BACKUP_PATH = "root:0/screen:0/screen:240";
    private static final String SCREEN_TYPE_APPLICATION_RBAC_MONGO_RESTORE_PATH = "root:0/screen:0/screen:241";
    
    /**
     * Pool names are matched case-insensitively; only these two pools are searched for the
     * specific hypervisor and application screen entries.
     */
    private static final String HYPERVISOR_RESOURCE_GROUP = "Hypervisor All Resource Group";
    private static final String APPLICATION_RESOURCE_GROUP = "Database All Resource Group";
    
    /**
     * MessageFormat templates in which {0} is the screen type and {1} is the rbac path or the pool
     * name.
     */
    private String metadataMissingMsg = "Autoupdate: RBAC: Cannot get metadata information for {0} screen rbacPath ({1})";
    private String updatingRgMsg = "Autoupdate: RBAC: Updating {0} screens for resource group ({1})";
    private String updatedRgMsg = "Autoupdate: RBAC: Updated {0} screens for resource group ({1})";
    
    /**
     * Maps each finer screen path to the metadata map given to the new PoolEntityDTO; the keys are
     * the path constants above, and each id matches the trailing number of its key path.
     */
    private static final Map<String,Map<String,String>> metadataMap = new HashMap<String, Map<String,String>>();
    static {
        //system screen associated rbac paths      
        Map<String, String> monitoringMetadata = new HashMap<String, String>();
        // Each map has the same four keys (id, name, typeTitle, path), and every path in both sets
        // below is given an entry here.
        monitoringMetadata.put("id", "17");
        monitoringMetadata.put("name", "Monitoring");
        monitoringMetadata.put("typeTitle", "screen");
        monitoringMetadata.put("path", "Screen:screen/Monitoring:17");
        
        Map<String, String> scriptMetadata = new HashMap<String, String>();
        scriptMetadata.put("id", "18");
        scriptMetadata.put("name", "Script");
        scriptMetadata.put("typeTitle", "screen");
        scriptMetadata.put("path", "Screen:screen/Script:18");
        
        Map<String, String> catalogBackupMetadata = new HashMap<String, String>();
        catalogBackupMetadata.put("id", "19");
        catalogBackupMetadata.put("name", "Backup Spectrum Protect Plus");
        catalogBackupMetadata.put("typeTitle", "screen");
        catalogBackupMetadata.put("path", "Screen:screen/Backup Spectrum Protect Plus:19");
        
        Map<String, String> catalogRestoreMetadata = new HashMap<String, String>();
        catalogRestoreMetadata.put("id", "20");
        catalogRestoreMetadata.put("name", "Restore Spectrum Protect Plus");
        catalogRestoreMetadata.put("typeTitle", "screen");
        catalogRestoreMetadata.put("path", "Screen:screen/Restore Spectrum Protect Plus:20");
        
        Map<String, String> recoveryPointRetentionMetadata = new HashMap<String, String>();
        recoveryPointRetentionMetadata.put("id", "21");
        recoveryPointRetentionMetadata.put("name", "Recovery Point Retention");
        recoveryPointRetentionMetadata.put("typeTitle", "screen");
        recoveryPointRetentionMetadata.put("path", "Screen:screen/Recovery Point Retention:21");
        
        Map<String, String> vadpProxyMetadata = new HashMap<String, String>();
        vadpProxyMetadata.put("id", "22");
        vadpProxyMetadata.put("name", "VADP Proxy");
        vadpProxyMetadata.put("typeTitle", "screen");
        vadpProxyMetadata.put("path", "Screen:screen/VADP Proxy:22");
        
        Map<String, String> siteMetadata = new HashMap<String, String>();
        siteMetadata.put("id", "23");
        siteMetadata.put("name", "Site");
        siteMetadata.put("typeTitle", "screen");
        siteMetadata.put("path", "Screen:screen/Site:23");
        
        Map<String, String> ldapSmtpMetadata = new HashMap<String, String>();
        ldapSmtpMetadata.put("id", "24");
        ldapSmtpMetadata.put("name", "LDAP/SMTP");
        ldapSmtpMetadata.put("typeTitle", "screen");
        ldapSmtpMetadata.put("path", "Screen:screen/LDAP/SMTP:24");
        
        Map<String, String> auditlogMetadata = new HashMap<String, String>();
        auditlogMetadata.put("id", "26");
        auditlogMetadata.put("name", "Audit Log");
        auditlogMetadata.put("typeTitle", "screen");
        auditlogMetadata.put("path", "Screen:screen/Audit Log:26");
        
        //identities and access screen associated rbac paths
        Map<String, String> identititiesMetadata = new HashMap<String, String>();
        identititiesMetadata.put("id", "30");
        identititiesMetadata.put("name", "Identitities");
        identititiesMetadata.put("typeTitle", "screen");
        identititiesMetadata.put("path", "Screen:screen/Identities:30");
        
        Map<String, String> usersMetadata = new HashMap<String, String>();
        usersMetadata.put("id", "27");
        usersMetadata.put("name", "Users");
        usersMetadata.put("typeTitle", "screen");
        usersMetadata.put("path", "Screen:screen/Users:27");
        
        Map<String, String> rolesMetadata = new HashMap<String, String>();
        rolesMetadata.put("id", "28");
        rolesMetadata.put("name", "Roles");
        rolesMetadata.put("typeTitle", "screen");
        rolesMetadata.put("path", "Screen:screen/Roles:28");
        
        Map<String, String> resourceGroupsMetadata = new HashMap<String, String>();
        resourceGroupsMetadata.put("id", "29");
        resourceGroupsMetadata.put("name", "Resource Groups");
        resourceGroupsMetadata.put("typeTitle", "screen");
        resourceGroupsMetadata.put("path", "Screen:screen/Resource Groups:29");
        
        //system maps
        metadataMap.put(SCREEN_TYPE_MONITORING_RBAC_PATH, monitoringMetadata);
        metadataMap.put(SCREEN_TYPE_SCRIPT_RBAC_PATH, scriptMetadata);
        metadataMap.put(SCREEN_TYPE_CATALOG_BACKUP_RBAC_PATH, catalogBackupMetadata);
        metadataMap.put(SCREEN_TYPE_CATALOG_RESTORE_RBAC_PATH, catalogRestoreMetadata);
        metadataMap.put(SCREEN_TYPE_RECOVERY_POINT_RETENTION_RBAC_PATH, recoveryPointRetentionMetadata);
        metadataMap.put(SCREEN_TYPE_VADP_PROXY_RBAC_PATH, vadpProxyMetadata);
        metadataMap.put(SCREEN_TYPE_SITE_RBAC_PATH, siteMetadata);
        metadataMap.put(SCREEN_TYPE_LDAPSMTP_RBAC_PATH, ldapSmtpMetadata);
        metadataMap.put(SCREEN_TYPE_AUDITLOG_RBAC_PATH, auditlogMetadata);
        
        //identities and access maps
        metadataMap.put(SCREEN_TYPE_IDENTITIES_RBAC_PATH, identititiesMetadata);
        metadataMap.put(SCREEN_TYPE_USERS_RBAC_PATH, usersMetadata);
        metadataMap.put(SCREEN_TYPE_ROLES_RBAC_PATH, rolesMetadata);
        metadataMap.put(SCREEN_TYPE_RESOURCE_GROUPS_RBAC_PATH, resourceGroupsMetadata);
     
    }
    
    //sets
    private static final Set<String> systemScreenAssociatedRbacPaths = new HashSet<String>(
            Arrays.asList(SCREEN_TYPE_MONITORING_RBAC_PATH, SCREEN_TYPE_SCRIPT_RBAC_PATH,
                    SCREEN_TYPE_CATALOG_BACKUP_RBAC_PATH, SCREEN_TYPE_CATALOG_RESTORE_RBAC_PATH,
                    SCREEN_TYPE_RECOVERY_POINT_RETENTION_RBAC_PATH, SCREEN_TYPE_VADP_PROXY_RBAC_PATH,
                    SCREEN_TYPE_SITE_RBAC_PATH, SCREEN_TYPE_LDAPSMTP_RBAC_PATH, SCREEN_TYPE_AUDITLOG_RBAC_PATH,
                    SCREEN_TYPE_IDENTITIES_RBAC_PATH));
    
    /**
     * The system set declared above holds ten paths, including the identities screen, and this
     * access set holds three; both are HashSets, so the order in which their entries are appended
     * to a pool is not fixed.
     */
    private static final Set<String> accessScreenAssociatedRbacPaths = new HashSet<String>(Arrays.asList(SCREEN_TYPE_USERS_RBAC_PATH, SCREEN_TYPE_ROLES_RBAC_PATH, SCREEN_TYPE_RESOURCE_GROUPS_RBAC_PATH));

    /**
     * Lists every pool on each call and returns the first one whose name matches
     * case-insensitively, or null if none matches.
     */
    private ResourcePoolDTO getResourcePoolByName(String poolName) {
        List<ResourcePoolDTO> listall = resourcePoolDAO.listAll();
        for (ResourcePoolDTO pool : listall) {
            if (pool.getResourcePoolName().equalsIgnoreCase(poolName)) {
                return pool;
            }
        }
        return null;
    }

    /**
     * Appends one new PoolEntityDTO per path in the chosen set to the list it is given and returns
     * that same list, so the caller's list is changed in place.
     */
    private List<PoolEntityDTO> updateResourcePoolForScreens(String screenType, List<PoolEntityDTO> poolEntities) {
          
        // A screenType other than the two constants matches no case, and the list is returned
        // unchanged.
        switch (screenType) {
        case SCREEN_TYPE_SYSTEM:
            
            for(String rbacPath : systemScreenAssociatedRbacPaths) {
                // Every path in both sets has metadata today, so the error branch runs only if a
                // set gains a path with no entry in metadataMap.
                Optional<Map<String, String>> screenMetadata = Optional.ofNullable(metadataMap.get(rbacPath));
                if(screenMetadata.isPresent()) {
                    // The true argument and the metadata map are passed straight to the
                    // constructor; what they set is defined in PoolEntityDTO.
                    PoolEntityDTO poolEntity = new PoolEntityDTO(rbacPath, true, screenMetadata.get());
                    poolEntities.add(poolEntity);
                }else {
                    logger.error(MessageFormat.format(metadataMissingMsg, SCREEN_TYPE_SYSTEM, rbacPath));
                }
            }
            break;
        case SCREEN_TYPE_ACCESS:
            
            for(String rbacPath : accessScreenAssociatedRbacPaths) {
                Optional<Map<String, String>> screenMetadata = Optional.ofNullable(metadataMap.get(rbacPath));
                if(screenMetadata.isPresent()) {
                    PoolEntityDTO poolEntity = new PoolEntityDTO(rbacPath, true, screenMetadata.get());
                    poolEntities.add(poolEntity);
                }else {
                    logger.error(MessageFormat.format(metadataMissingMsg, SCREEN_TYPE_ACCESS, rbacPath));
                }
            }
            break;
        }
        return poolEntities;
    } 

    /**
     * Scans every non-canned pool for screen entries whose path is the broad system or access
     * path, replaces each such entry with its finer entries, and saves the pool at once.
     */
    private void processCustomResourcePoolForScreens() {
        List<ResourcePoolDTO> allPools = resourcePoolDAO.listAll();
        for (ResourcePoolDTO resourcePool : allPools) {
            // Canned pools are skipped entirely, so only user-defined pools are rewritten.
            if (resourcePool.isCanned()) {
                continue;
            } else {
                // The list is edited in place by remove and add, so getResources must return a
                // mutable list.
                List<PoolEntityDTO> poolEntities = resourcePool.getResources();
                // Indexed rather than foreach because entries are removed and appended during the
                // loop. For example, with [A, system, B], index 1 removes the system entry,
                // leaving [A, B]; i drops to 0 and ten entries are appended; the next pass at
                // index 1 checks B, then the appended entries, none of which matches either case.
                for(int i=0 ; i<poolEntities.size() ; i++) {
                    PoolEntityDTO poolEntityDto = poolEntities.get(i);
                    if(poolEntityDto.getType().equals(SCREEN)) {
                        switch(poolEntityDto.getPath()) {
                        case SCREEN_TYPE_SYSTEM_RBAC_PATH:
                            logger.info(MessageFormat.format(updatingRgMsg, SCREEN_TYPE_SYSTEM, resourcePool.getName()));
                            // Removes by object, which drops the first entry equal to this one;
                            // the index step below assumes that entry is the one at index i.
                            poolEntities.remove(poolEntityDto);
                            // the next entry has moved into the removed slot
                            i--;
                            // A pool holding both broad entries is saved twice, once for each
                            // case.
                            resourcePool.setResources(updateResourcePoolForScreens(SCREEN_TYPE_SYSTEM, poolEntities));
                            resourcePoolDAO.update(resourcePool);
                            logger.info(MessageFormat.format(updatedRgMsg, SCREEN_TYPE_SYSTEM, resourcePool.getName()));
                            break;
                        // Same steps as the system case, but it expands to the three access paths.
                        case SCREEN_TYPE_ACCESS_RBAC_PATH:
                            logger.info(MessageFormat.format(updatingRgMsg, SCREEN_TYPE_ACCESS, resourcePool.getName()));
                            poolEntities.remove(poolEntityDto);
                            // the next entry has moved into the removed slot
                            i--;
                            resourcePool.setResources(updateResourcePoolForScreens(SCREEN_TYPE_ACCESS, poolEntities));
                            resourcePoolDAO.update(resourcePool);
                            logger.info(MessageFormat.format(updatedRgMsg, SCREEN_TYPE_ACCESS, resourcePool.getName()));
                            break;
                        }
                    }
                }
                
            } 
        }
    }
    
    /**
     * Returns the existing pool if one is found by name; otherwise it creates a pool with the
     * single "root:0" entry and reads it back.
     */
    private ResourcePoolDTO createAllResourcePool() {
        logger.info("Checking if 'All Resources' pool exists...");
        ResourcePoolDTO allPool = getResourcePoolByName("All Resources");
        if (allPool != null) {
            logger.info("    'All Resources' resource pool exists.");
            return allPool;
        } else {
            logger.info("Creating 'All Resources' resource pool...");
            PoolEntityDTO poolEntity = new PoolEntityDTO("root:0");
            ResourcePoolDTO resourcePool = new ResourcePoolDTO();
            // Arrays.asList gives a fixed-size list; this pool's resources cannot be grown or
            // shrunk in place.
            resourcePool.setResources(Arrays.asList(poolEntity));
            resourcePool.setResourcePoolName("All Resources");
            resourcePool.setComment("Includes every resource in the system. ");
            resourcePoolDAO.create(resourcePool);
        }
        // Re-read after create so the returned DTO is the stored one; it is null if the lookup
        // still finds nothing.
        allPool = getResourcePoolByName("All Resources");
        return allPool;
    }

    /**
     * Returns permission names, not numeric ids, for every stored permission except the
     * masked-only one.
     */
    private List<String> getAllPermissionIdsExceptMaskedOnly() {
        List<String> permissionIds = new ArrayList<String>();
        List<RbacPermissionDTO> listall = rbacPermissionDAO.listAll();
        for (RbacPermissionDTO permission : listall) {
            // The constant is on the left, so a permission with a null name does not throw and is
            // included.
            if(!APPLICATION_MASKEDONLY_PERMISSION.equals(permission.getName())) {
                permissionIds.add(permission.getName());
            }
        }
        return permissionIds;
    }
    
    /**
     * SUPERUSER gets an empty permission list; any other role gets every permission except the
     * masked-only one and the display name "Administrator". In both cases the role is marked
     * canned.
     */
    private void updateRole(String roleName) {
        logger.info("Updating "+roleName+" role...");
        // The result is used without a null check; the role is expected to exist.
        RoleDTO role = roleDAO.readByName(roleName);
        List<String> permissionIds ;
        if(roleName.equals("SUPERUSER")) {
            permissionIds = Collections.emptyList();
        }else {
            permissionIds = getAllPermissionIdsExceptMaskedOnly();
            role.setDisplayName("Administrator");
        }
        role.setPermissionIds(permissionIds);
        role.setIsCanned(true);
        // If update throws for any reason, create is tried with the same DTO; an exception from
        // create is not caught.
        try {
            roleDAO.update(role);        
        }catch(Exception e) {
            roleDAO.create(role);
        }
        logger.info("Updated "+roleName+" role...");
    }

    /**
     * SUPERUSER is updated first; each call reads and writes its own role.
     */
    private void updateAdminRoles() {
        updateRole("SUPERUSER");
        updateRole("SYSADMIN");
    }

    /**
     * Runs two independent one-time stages on the same config object, so the second save also
     * carries the first flag.
     */
    private void upgradeRbac() {
        logger.info("Checking if RBAC upgrade is required...");
        GlobalConfigDTO globalConfig = productConfigDAO.getGlobalConfig();
        if (globalConfig.rbacUpgradeDone()) {
            logger.info("RBAC upgrade is already done.");
        } else {
            logger.info("Upgrading RBAC...");
            // The returned pool is not used here; the call only ensures the pool exists.
            createAllResourcePool();
            updateAdminRoles();
            // The flag is saved right after this stage so it is not rerun if the screens stage
            // below fails.
            globalConfig.setRbacUpgradeDone(true);
            productConfigDAO.updateGlobalConfig(globalConfig);
        }

        if (globalConfig.rbacScreensUpgradeDone()) {
            logger.info("RBAC screens (system and access) upgrade is already done.");
        } else {
            logger.info("Upgrading RBAC for screens (system and access) ...");
            // Runs even on a first-time upgrade, after the stage above, because the two flags are
            // checked separately.
            processCustomResourcePoolForScreens();
            globalConfig.setRbacScreensUpgradeDone(true);
            productConfigDAO.updateGlobalConfig(globalConfig);
        }
    }

    /**
     * Fills the two caller-supplied lists, which are the outputs, with entries whose paths exactly
     * match the specific backup and restore paths, compared case-insensitively. They are taken
     * only from the pools named HYPERVISOR_RESOURCE_GROUP and APPLICATION_RESOURCE_GROUP.
     */
    private void getHypervisorAndApplicationScreenResources(List<PoolEntityDTO> hypervisorResources, List<PoolEntityDTO> applicationResources) {

        List<ResourcePoolDTO> allPools = resourcePoolDAO.listAll();

        for (ResourcePoolDTO pool : allPools) {
            // If several pools share a source name, each one adds its matches, so the lists may
            // hold duplicates; addResources drops those later.
            if (pool.getName().equalsIgnoreCase(HYPERVISOR_RESOURCE_GROUP)) {
                List<PoolEntityDTO> resources = pool.getResources();
                for (PoolEntityDTO resource : resources) {
                    String path = resource.getPath();
                    // Entries without a path are ignored, since compareToIgnoreCase would throw on
                    // null.
                    if (path != null) {
                        if (path.compareToIgnoreCase(SCREEN_TYPE_HYPERVISOR_RBAC_VMWARE_BACKUP_PATH) == 0
                                || path.compareToIgnoreCase(SCREEN_TYPE_HYPERVISOR_RBAC_VMWARE_RESTORE_PATH) == 0
                                || path.compareToIgnoreCase(SCREEN_TYPE_HYPERVISOR_RBAC_HYPERV_BACKUP_PATH) == 0
                                || path.compareToIgnoreCase(SCREEN_TYPE_HYPERVISOR_RBAC_HYPERV_RESTORE_PATH) == 0) {
                            hypervisorResources.add(resource);
                        }
                    }
                }
            } else if (pool.getName().equalsIgnoreCase(APPLICATION_RESOURCE_GROUP)) {
                List<PoolEntityDTO> resources = pool.getResources();
                for (PoolEntityDTO resource : resources) {
                    String path = resource.getPath();
                    if (path != null) {
                        if (path.compareToIgnoreCase(SCREEN_TYPE_APPLICATION_RBAC_ORACLE_BACKUP_PATH) == 0
                                || path.compareToIgnoreCase(SCREEN_TYPE_APPLICATION_RBAC_ORACLE_RESTORE_PATH) == 0
                                || path.compareToIgnoreCase(SCREEN_TYPE_APPLICATION_RBAC_SQL_BACKUP_PATH) == 0
                                || path.compareToIgnoreCase(SCREEN_TYPE_APPLICATION_RBAC_SQL_RESTORE_PATH) == 0
                                || path.compareToIgnoreCase(SCREEN_TYPE_APPLICATION_RBAC_EXCHANGE_BACKUP_PATH) == 0
                                || path.compareToIgnoreCase(SCREEN_TYPE_APPLICATION_RBAC_EXCHANGE_RESTORE_PATH) == 0
                                || path.compareToIgnoreCase(SCREEN_TYPE_APPLICATION_RBAC_DB2_BACKUP_PATH) == 0
                                || path.compareToIgnoreCase(SCREEN_TYPE_APPLICATION_RBAC_DB2_RESTORE_PATH) == 0
                                || path.compareToIgnoreCase(SCREEN_TYPE_APPLICATION_RBAC_MONGO_BACKUP_PATH) == 0
                                || path.compareToIgnoreCase(SCREEN_TYPE_APPLICATION_RBAC_MONGO_RESTORE_PATH) == 0) {
                            applicationResources.add(resource);
                        }
                    }
                }
            }
        }
    }

    /**
     * Appends newResource unless the list already has an entry with the same path, ignoring case;
     * the first entry with a given path wins.
     */
    private void addResources(PoolEntityDTO newResource, List<PoolEntityDTO> resources) {
        boolean found = false;
        for (PoolEntityDTO resource : resources) {
            // newResource's path must be non-null; a null path on an entry already in the list
            // just fails to match.
            if(newResource.getPath().equalsIgnoreCase(resource.getPath())) {
                //already exists
                found = true;
                break;
            }
        }
        
        if(found == false) {
            resources.add(newResource);
        }

    }
    
    /**
     * Rebuilds each pool's resource list, replacing the broad screen:11 or screen:12 entry with
     * the collected specific entries and dropping repeated paths, then saves only the pools that
     * held a broad entry.
     */
    private void upgradeHypervisorAndApplicationScreens() {
        logger.info("Checking if RBAC upgrade Hypervisor and Application screens is required...");
        GlobalConfigDTO globalConfig = productConfigDAO.getGlobalConfig();
        if (globalConfig.rbacHypervisorAndApplicationScreensUpgradeDone()) {
            logger.info("RBAC screens (Hypervisor and Application) upgrade is already done.");
        } else {
            logger.info("Upgrading RBAC for screens (Hypervisor and Application) ...");
            List<PoolEntityDTO> hypervisorResources = new ArrayList<PoolEntityDTO>();
            List<PoolEntityDTO> applicationResources = new ArrayList<PoolEntityDTO>();
            
            //Get hypervisor and application rbacpaths.
            getHypervisorAndApplicationScreenResources(hypervisorResources, applicationResources);
            
            // Includes the two source pools themselves; they are rewritten only if they hold a
            // broad entry.
            List<ResourcePoolDTO> allPools = resourcePoolDAO.listAll();

            for (ResourcePoolDTO pool : allPools) {
                boolean updateResource = false;
                List<PoolEntityDTO> newResources= new ArrayList<PoolEntityDTO>();
                List<PoolEntityDTO> resources = pool.getResources();
                // Entries with a null path are copied into newResources as they are.
                for (PoolEntityDTO resource : resources) {
                    // Example: with [screen:11, X, screen:100] and hypervisor entries [screen:100,
                    // screen:101], the rebuilt list is [screen:100, screen:101, X]; the original
                    // screen:100 is dropped as a duplicate.
                    String path = resource.getPath();
                    if (path != null) {
                        if (path.compareToIgnoreCase(SCREEN_TYPE_HYPERVISOR_RBAC_PATH) == 0) {
                            //Replace with all hypervisor rbacpaths
                            updateResource= true;
                            for(PoolEntityDTO res : hypervisorResources) {
                                addResources(res, newResources);
                            }
                        } else if (path.compareToIgnoreCase(SCREEN_TYPE_APPLICATION_RBAC_PATH) == 0) {
                            updateResource= true;
                            //Replace with all database rbacpaths
                            for(PoolEntityDTO res : applicationResources) {
                                addResources(res, newResources);
                            }
                        } else {
                            //Keep everything else as it is
                            addResources(resource, newResources);
                        }
                    } else {
                        // Added directly, because addResources reads the new entry's path and
                        // would fail on null.
                        newResources.add(resource);
                    }
                }
                
                // Pools with neither broad entry are not written, even if the rebuild would have
                // dropped duplicates.
                if(updateResource == true) {
                    // A fresh DTO carrying only the rebuilt resources is sent, keyed by the pool
                    // id, rather than the listed DTO.
                    ResourcePoolDTO upd = new ResourcePoolDTO();
                    upd.updateResources(newResources);
                    try {
                        resourcePoolDAO.updateResourcePool(pool.getId(), upd);
                    }catch(Exception ex) {
                        logger.info("Failed to update resourcepool:"+pool.getId());
                    }
                }
            }
            
            // Set even when some pool updates failed, so those pools are not retried on later
            // runs.
            globalConfig.setRbacHypervisorAndApplicationScreensUpgradeDone(true);
            productConfigDAO.updateGlobalConfig(globalConfig);
        }
    }

    @Override
    public void executeStep() {
        upgradeRbac();
        upgradeHypervisorAndApplicationScreens();
    }
}
