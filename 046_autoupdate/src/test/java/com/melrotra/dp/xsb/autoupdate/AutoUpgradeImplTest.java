package com.melrotra.dp.xsb.autoupdate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.ClassRule;
import org.junit.Test;

import com.melrotra.dp.xsb.persistence.dao.LdapDAO;
import com.melrotra.dp.xsb.persistence.dao.ProductConfigDAO;
import com.melrotra.dp.xsb.persistence.dao.RbacPermissionDAO;
import com.melrotra.dp.xsb.persistence.dao.ResourcePoolDAO;
import com.melrotra.dp.xsb.persistence.dao.RoleDAO;
import com.melrotra.dp.xsb.persistence.dto.GlobalConfigDTO;
import com.melrotra.dp.xsb.persistence.dto.LdapDTO;
import com.melrotra.dp.xsb.persistence.dto.ProductConfigDTO;
import com.melrotra.dp.xsb.persistence.dto.RbacPermissionDTO;
import com.melrotra.dp.xsb.persistence.dto.ResourcePoolDTO;
import com.melrotra.dp.xsb.persistence.dto.RoleDTO;
import com.melrotra.dp.xsb.start.Program;

/**
 * The auto-update that the start runs (AutoUpgradeImpl): its steps bring a store of an older
 * version up to date. The store holds what an install puts in it (repository/usr/install-store.json),
 * so the chain runs past the RBAC and the identity steps.
 */
public class AutoUpgradeImplTest {

    @ClassRule
    public static final Program program = new Program();

    @Test
    public void startMovesProductConfigLdapEntriesWithHostAndPortToTheLdapStore() {
        ProductConfigDAO configs = program.bean(ProductConfigDAO.class);
        assertTrue(configs.getGlobalConfig().productConfigLdapUpgraded());

        configs.create(ldapConfig("old-ldap", "389"));
        configs.create(ldapConfig("no-port", null));
        GlobalConfigDTO global = configs.getGlobalConfig();
        global.setProductConfigLdapUpgraded(false);
        configs.updateGlobalConfig(global);

        program.bean(AutoUpgradeImpl.class).update();

        List<String> names = program.bean(LdapDAO.class).listAll().stream().map(LdapDTO::getName)
                .collect(Collectors.toList());
        assertTrue(names.toString(), names.contains("old-ldap"));
        assertFalse(names.contains("no-port"));
        assertTrue(configs.getGlobalConfig().productConfigLdapUpgraded());
    }

    @Test
    public void theStartRunsPastRbacAndTheIdentityStepAndRbacGivesTheInstalledRolesTheirPermissions() {
        ProductConfigDAO configs = program.bean(ProductConfigDAO.class);
        GlobalConfigDTO global = configs.getGlobalConfig();
        assertTrue(global.rbacUpgradeDone());
        assertTrue(global.identityUpgradeDone() && global.identityNositeUpgradeDone());
        // a step after the identity one has run
        assertTrue(global.subPolicyIdAdded());
        RoleDAO roles = program.bean(RoleDAO.class);
        assertEquals("Administrator", roles.readByName("SYSADMIN").getDisplayName());

        RbacPermissionDAO permissions = program.bean(RbacPermissionDAO.class);
        permissions.create(permission("job.run"));
        permissions.create(permission("application.maskedonly"));
        global.setRbacUpgradeDone(false);
        configs.updateGlobalConfig(global);

        program.bean(AutoUpgradeImpl.class).update();

        assertTrue(configs.getGlobalConfig().rbacUpgradeDone());
        RoleDTO superuser = roles.readByName("SUPERUSER");
        assertTrue(superuser.getPermissionIds().isEmpty());
        RoleDTO sysadmin = roles.readByName("SYSADMIN");
        assertEquals(List.of("job.run"), sysadmin.getPermissionIds());
        assertTrue(sysadmin.getIsCanned());
        assertEquals(1, program.bean(ResourcePoolDAO.class).listAll().stream()
                .map(ResourcePoolDTO::getName).filter("All Resources"::equals).count());
    }

    private static ProductConfigDTO ldapConfig(String name, String port) {
        ProductConfigDTO config = new ProductConfigDTO();
        config.setProductConfigType(ProductConfigDTO.ProductConfigType.LDAP);
        config.setProductConfigName(name);
        config.setProperty("name", name);
        config.setProperty("host", "ldap.example");
        if (port != null) {
            config.setProperty("port", port);
        }
        return config;
    }

    private static RbacPermissionDTO permission(String name) {
        RbacPermissionDTO permission = new RbacPermissionDTO();
        permission.setName(name);
        return permission;
    }
}
