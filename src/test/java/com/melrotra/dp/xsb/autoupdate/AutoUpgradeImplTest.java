/*
 * Checks the upgrade chain AutoUpgradeImpl runs at start and on direct update() calls, one test
 * per step. Each step keeps a flag in the GlobalConfigDTO read through ProductConfigDAO: a test
 * seeds old-form records through DAOs or catalogs, clears the flag, reruns the chain or the step
 * alone, then checks the flag is set again and the records converted. The Program is shared by the
 * class, so flags and records written by one test stay in the store for the others. Two tests swap
 * a field with ReflectionTestUtils and put it back in a finally block.
 */
package com.melrotra.dp.xsb.autoupdate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.ClassRule;
import org.junit.Test;
import org.slf4j.LoggerFactory;
import org.springframework.test.util.ReflectionTestUtils;

import ch.qos.logback.classic.Logger;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.read.ListAppender;

import com.melrotra.dp.xsb.catalog.catalogmanager.CatalogOperations;
import com.melrotra.dp.xsb.catalog.catalogmanager.FilterCriteria;
import com.melrotra.dp.xsb.catalog.catalogprovider.CatalogFactory;
import com.melrotra.dp.xsb.catalog.catalogprovider.DTOCatalogProvider;

import com.melrotra.dp.xsb.autoupdate.step.policy.EndeavourPolicyUpdater;
import com.melrotra.dp.xsb.commons.ResourceProperties;
import com.melrotra.dp.xsb.commons.security.PasswordUtils;
import com.melrotra.dp.xsb.persistence.dao.EndeavourPolicyDAO;
import com.melrotra.dp.xsb.persistence.dao.IdentityUserDAO;
import com.melrotra.dp.xsb.persistence.dao.LdapDAO;
import com.melrotra.dp.xsb.persistence.dao.ProductConfigDAO;
import com.melrotra.dp.xsb.persistence.dao.RbacPermissionDAO;
import com.melrotra.dp.xsb.persistence.dao.ResourcePoolDAO;
import com.melrotra.dp.xsb.persistence.dao.RoleDAO;
import com.melrotra.dp.xsb.persistence.dto.EndeavourPolicyDTO;
import com.melrotra.dp.xsb.persistence.dto.GlobalConfigDTO;
import com.melrotra.dp.xsb.persistence.dto.IdentityUserDTO;
import com.melrotra.dp.xsb.persistence.dto.LdapDTO;
import com.melrotra.dp.xsb.persistence.dto.ProductConfigDTO;
import com.melrotra.dp.xsb.persistence.dto.RbacPermissionDTO;
import com.melrotra.dp.xsb.persistence.dto.ResourcePoolDTO;
import com.melrotra.dp.xsb.persistence.dto.RoleDTO;
import com.melrotra.dp.xsb.serviceprovider.commons.policy.ApiFilterUtils;
import com.melrotra.dp.xsb.serviceprovider.commons.type.LogBackupInfo;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.type.VsphereDatastore;
import com.melrotra.dp.xsb.start.Program;

/**
 * The auto-update that the start runs (AutoUpgradeImpl): its steps bring a store of an older
 * version up to date. The store holds what an install puts in it (repository/usr/install-store.json),
 * so the chain runs past the RBAC and the identity steps.
 */
public class AutoUpgradeImplTest {

    /**
     * The start run by this rule executes the whole chain once before any test.
     */
    @ClassRule
    public static final Program program = new Program();

    /** What the release step logs, heard from before the start. */
    private static final ListAppender<ILoggingEvent> versionLog = new ListAppender<>();

    static {
        // The static block runs at class load, before the class rule starts the program, so
        // messages logged during start are caught; logback appenders drop events until started.
        versionLog.start();
        ((Logger) LoggerFactory.getLogger(LogServerVersion.class)).addAppender(versionLog);
    }

    @Test
    public void theStartRunsTheChainPastTheRecoveryCatalogToTheReleaseLines() {
        GlobalConfigDTO global = program.bean(ProductConfigDAO.class).getGlobalConfig();
        assertTrue(global.isLogBackupInfoUpdated());
        assertTrue(global.isCatalogBackupDumpFilesRemoved());
        assertFalse(versionLog.list.isEmpty());
        String first = versionLog.list.get(0).getFormattedMessage();
        // Either outcome is accepted, so the test passes whether or not the release file is
        // present.
        assertTrue(first, first.startsWith("Release.json: ") || first.equals("File not found: /opt/ECX/release.json"));
    }

    @Test
    public void theRecoveryCatalogStepGivesALogBackupItsInstanceAsParent() {
        DTOCatalogProvider recovery = program.bean(CatalogFactory.class).getCatalog("recovery", null).connect(null);
        LogBackupInfo backup = new LogBackupInfo();
        // The expected parent below, "inst7", is the part of this primary key before the
        // underscore.
        backup.setPrimaryKey("inst7_db3");
        backup.setName("db3");
        recovery.create(backup, FilterCriteria.CollectionCriteria.BASEONLY.name());
        ProductConfigDAO configs = program.bean(ProductConfigDAO.class);
        GlobalConfigDTO global = configs.getGlobalConfig();
        // Clearing the flag makes the next update() run the recovery catalog step again.
        global.setLogBackupInfoUpdated(false);
        configs.updateGlobalConfig(global);

        program.bean(AutoUpgradeImpl.class).update();

        assertTrue(configs.getGlobalConfig().isLogBackupInfoUpdated());
        // Reads back by primary key, one record from offset 0.
        List<LogBackupInfo> read = recovery.query(new LogBackupInfo(),
                ApiFilterUtils.getFilterString(ApiFilterUtils.getFilterSpec("pk", "=", "inst7_db3")), null, 0, 1,
                FilterCriteria.CollectionCriteria.BASEONLY.name());
        assertEquals("inst7", read.get(0).getParentPrimaryKey());
    }

    @Test
    public void startMovesProductConfigLdapEntriesWithHostAndPortToTheLdapStore() {
        ProductConfigDAO configs = program.bean(ProductConfigDAO.class);
        // The start has already moved LDAP entries, so the flag is set before the test clears it.
        assertTrue(configs.getGlobalConfig().productConfigLdapUpgraded());

        configs.create(ldapConfig("old-ldap", "389"));
        // An entry with host but no port, which the step must not move.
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
    public void theServiceIdTrimStepGivesATrimmedMiscReportPolicyTheReportServiceId() {
        EndeavourPolicyDAO policies = program.bean(EndeavourPolicyDAO.class);
        EndeavourPolicyDTO policy = new EndeavourPolicyDTO();
        policy.setName("old-report");
        policy.setType("REPORT");
        policy.setServiceId("serviceprovider.misc.report");
        Long id = policies.create(policy);
        ProductConfigDAO configs = program.bean(ProductConfigDAO.class);
        GlobalConfigDTO global = configs.getGlobalConfig();
        // Clearing the trim flag lets the policy updater rewrite service ids.
        global.setSPPPolicyServiceIdTrim(false);
        configs.updateGlobalConfig(global);

        // Only the policy updater runs here, not the whole chain.
        program.bean(EndeavourPolicyUpdater.class).update();

        // The ".misc" segment is removed from the service id.
        assertEquals("serviceprovider.report", policies.read(id).getServiceId());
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
        // Two permissions are added; after RBAC reruns only job.run ends up on SYSADMIN, SUPERUSER
        // gets none, and application.maskedonly is assigned to neither.
        permissions.create(permission("job.run"));
        permissions.create(permission("application.maskedonly"));
        // Clearing the flag makes update() rerun the RBAC step.
        global.setRbacUpgradeDone(false);
        configs.updateGlobalConfig(global);

        program.bean(AutoUpgradeImpl.class).update();

        assertTrue(configs.getGlobalConfig().rbacUpgradeDone());
        RoleDTO superuser = roles.readByName("SUPERUSER");
        assertTrue(superuser.getPermissionIds().isEmpty());
        RoleDTO sysadmin = roles.readByName("SYSADMIN");
        assertEquals(List.of("job.run"), sysadmin.getPermissionIds());
        assertTrue(sysadmin.getIsCanned());
        // Rerunning RBAC must leave exactly one "All Resources" pool, not a second copy.
        assertEquals(1, program.bean(ResourcePoolDAO.class).listAll().stream()
                .map(ResourcePoolDTO::getName).filter("All Resources"::equals).count());
    }

    @Test
    public void theIdentityStepKeepsTheBindOfAnLdapServerWhosePasswordIsNotEncryptedAsAnIdentityUser() {
        LdapDTO ldap = new LdapDTO();
        ldap.setName("plain-ldap");
        ldap.setHost("ldap.example");
        ldap.setPort("389");
        ldap.setBindDn("cn=plain");
        ldap.setBindDnPassword("bind-pw1");
        // Marks the bind password as stored in plain text.
        ldap.setPropEncrypted(false);
        Long id = program.bean(LdapDAO.class).addLdap(ldap).getId();
        ProductConfigDAO configs = program.bean(ProductConfigDAO.class);
        GlobalConfigDTO global = configs.getGlobalConfig();
        global.setIdentityUpgradeDone(false);
        configs.updateGlobalConfig(global);
        // the step tries each API 60 times 10 s apart, and this program serves no association API: one try here
        ReflectionTestUtils.setField(IdentityUpgrade.class, "MAX_RETRIES", 1);
        try {
            program.bean(AutoUpgradeImpl.class).update();
        } finally {
            // The field is static, so the usual value is put back even if update() throws, or
            // later runs would try only once.
            ReflectionTestUtils.setField(IdentityUpgrade.class, "MAX_RETRIES", 60);
        }

        IdentityUserDTO user = program.bean(IdentityUserDAO.class).listAll().stream()
                .filter(u -> "cn=plain".equals(u.getUsername())).findFirst().orElseThrow();
        // The stored password decrypts, with the user's own properties, back to the original bind
        // password.
        assertEquals("bind-pw1", PasswordUtils.decryptPassword(user.getPassword(), ResourceProperties.deserializeFromJSONString(user.getProperties())));
        // The LDAP entry now refers to that identity user by its href.
        assertEquals("http://localhost:8082/api/identity/user/" + user.getId(), program.bean(LdapDAO.class).getLdap(id).getUser().getHref());
    }

    @Test
    public void theVmwareUpgradeConvertsADatastoreOnTheSecondPageAfterADuplicateOnTheFirstIsRemoved() {
        DTOCatalogProvider vmware = program.bean(CatalogFactory.class).getCatalog("vmware", null).connect(null);
        String base = FilterCriteria.CollectionCriteria.BASEONLY.name();
        // Counts the datastores already stored, up to 4096.
        int stored = vmware.query(new VsphereDatastore(), null, null, 0, 4096, base).size();
        // the old record in the first page is removed, as its new pk is taken; the last one is the 1025th
        List<String> pks = new ArrayList<>(List.of("6f6c642e6473312a31", "old.ds1*1"));
        // Fills with four-digit hex indexes from "0002" until stored plus listed reach 1024; with
        // 10 stored it stops at 1014 entries, so the next one is the 1015th listed and the 1025th
        // overall.
        while (stored + pks.size() < 1024) {
            pks.add(String.format("%04x", pks.size()));
        }
        pks.add("old.ds2*2");
        VsphereDatastore[] datastores = pks.stream().map(pk -> {
            VsphereDatastore datastore = new VsphereDatastore();
            datastore.setPrimaryKey(pk);
            return datastore;
        }).toArray(VsphereDatastore[]::new);
        // All datastores are stored in one call.
        vmware.create(datastores, base);

        // Runs the datastore conversion directly rather than through update().
        program.bean(VmwareObjectsUpgrade.class).updateVmwareDatastores(vmware, base, true, true);

        List<VsphereDatastore> read = vmware.query(new VsphereDatastore(),
                ApiFilterUtils.getFilterString(ApiFilterUtils.getFilterSpec("pk", "=", "6f6c642e6473322a32")), null, 0, 1, base);
        // One record under this new-form primary key shows the datastore past the first 1024 was
        // converted.
        assertEquals(1, read.size());
    }

    @Test
    public void theVmwareUpgradeKeepsTheOldPkOfADatastoreWhosePathToIdCannotBeRead() {
        DTOCatalogProvider vmware = program.bean(CatalogFactory.class).getCatalog("vmware", null).connect(null);
        String base = FilterCriteria.CollectionCriteria.BASEONLY.name();
        VsphereDatastore datastore = new VsphereDatastore();
        datastore.setPrimaryKey("old.ds3*3");
        // A datastore with an RBAC path id, which the conversion looks up through the association
        // catalog.
        datastore.setRbacPathId(77L);
        vmware.create(new VsphereDatastore[] { datastore }, base);
        VmwareObjectsUpgrade upgrade = program.bean(VmwareObjectsUpgrade.class);
        // the association catalog fails to answer
        ReflectionTestUtils.setField(upgrade, "assocCatalogOp", Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] { CatalogOperations.class }, (proxy, method, args) -> { throw new IllegalStateException("catalog unavailable"); }));
        try {
            upgrade.updateVmwareDatastores(vmware, base, true, true);
        } finally {
            ReflectionTestUtils.setField(upgrade, "assocCatalogOp", null);
        }

        List<VsphereDatastore> read = vmware.query(new VsphereDatastore(),
                ApiFilterUtils.getFilterString(ApiFilterUtils.getFilterSpec("pk", "=", "old.ds3*3")), null, 0, 1, base);
        // The datastore must still be found under its old primary key.
        assertEquals(1, read.size());
    }

    /**
     * Builds an LDAP product config with name and host; the port property is set only when port is
     * non-null.
     */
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

    /**
     * A permission with only its name set.
     */
    private static RbacPermissionDTO permission(String name) {
        RbacPermissionDTO permission = new RbacPermissionDTO();
        permission.setName(name);
        return permission;
    }
}
