/*
 * Runs every injected auto-update step once at startup, in a fixed order, by calling update() on
 * each step bean from a single @PostConstruct method. Spring calls that method after all the
 * fields below are injected, so the whole sequence runs synchronously on the thread that creates
 * this bean. One try/catch wraps the sequence. The first step that throws stops every step after
 * it, and the error is logged rather than rethrown, so bean creation and startup continue.
 */
package com.melrotra.dp.xsb.autoupdate;

import com.melrotra.dp.xsb.autoupdate.step.app.ApplicationServer1014Updater;
import com.melrotra.dp.xsb.autoupdate.step.app.ApplicationServerUpdater;
import com.melrotra.dp.xsb.autoupdate.step.catalog.backup.CatalogBackupDumpFilesRemovalStep;
import com.melrotra.dp.xsb.autoupdate.step.catalog.restore.CatalogRestoreCleanupStep;
import com.melrotra.dp.xsb.autoupdate.step.job.EndeavourJob1013Updater;
import com.melrotra.dp.xsb.autoupdate.step.job.EndeavourJob1014Updater;
import com.melrotra.dp.xsb.autoupdate.step.job.EndeavourJob1019Updater;
import com.melrotra.dp.xsb.autoupdate.step.job.EndeavourJobUpdater;
import com.melrotra.dp.xsb.autoupdate.step.oda.OdaTimeBasedLogsRemovalStep;
import com.melrotra.dp.xsb.autoupdate.step.orientdb.RepairOrientDbCommandCacheStep;
import com.melrotra.dp.xsb.autoupdate.step.ossm.OssmProxyAutoUpdater;
import com.melrotra.dp.xsb.autoupdate.step.policy.EndeavourPolicy1014Updater;
import com.melrotra.dp.xsb.autoupdate.step.policy.EndeavourPolicyUpdater;
import com.melrotra.dp.xsb.autoupdate.step.storage.StorageStateOnStartUpdater;
import com.melrotra.dp.xsb.autoupdate.step.storageprofile.StorageProfile10110Updater;
import com.melrotra.dp.xsb.autoupdate.step.vadp.VadpAutoPushUpdater;

import javax.annotation.PostConstruct;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class AutoUpgradeImpl {

    private static final Logger logger = LoggerFactory.getLogger(AutoUpgradeImpl.class);

    /**
     * The fields are declared in a different order from the calls in update(). Only the call order
     * decides which step runs when.
     */
    @Autowired
    private Lucene01Upgrade lucene01Upgrade;

    @Autowired
    private EndeavourJobUpdater jobUpdater;

    @Autowired
    private EndeavourPolicyUpdater endeavourPolicyUpdater;

    @Autowired
    private EndeavourPolicy1014Updater policy1014Updater;

    @Autowired
    private ReportUpgrade reportUpgrade;

    @Autowired
    private IdentityUpgrade identityUpgrade;

    @Autowired
    private RbacUpgrade rbacUpgrade;

    @Autowired
    private LdapUpgrade ldapUpgrade;

    @Autowired
    private StorageProfileUpgrade storageProfileUpgrade;

    @Autowired
    private ScriptServerMigrate scriptServerMigrate;

    @Autowired
    private ApplicationServerUpdater appServerUpdater;

    @Autowired
    private ApplicationServer1014Updater appServer1014Updater;

    @Autowired
    private AssocVmCredentialsUpgrade assocVmCredentialsUpgrade;

    @Autowired
    private UserAclUpgrade userAclUpgrade;

    @Autowired
    private RecoveryCatalogUpgrade recoveryCatalogUpgrade;

    @Autowired
    private CatRestCleanup catRestCleanup;

    @Autowired
    private PostRestore postRestore;

    @Autowired
    private VadpAutoPushUpdater vadpUpdater;

    @Autowired
    private InventoryOnStartupStep inventoryOnStartupStep;

    @Autowired
    private StorageStateOnStartUpdater storageStateUpdater;

    @Autowired
    private LicenseUpgrade licenseUpgrade;

    @Autowired
    private EndeavourJob1013Updater job1013Updater;

    @Autowired
    private EndeavourJob1014Updater job1014Updater;
    
    @Autowired
    private EndeavourJob1019Updater job1019Updater;

    @Autowired
    private StorageProfile10110Updater storageProfile10110Updater;
    
    @Autowired
    private OssmProxyAutoUpdater ossmProxyUpdater;
    
    @Autowired
    private CatalogRestoreCleanupStep catalogRestoreCleanupStep;
    
    @Autowired
    private CatalogBackupDumpFilesRemovalStep catalogBackupDumpFilesRemovalStep;
    
    @Autowired
    private OdaTimeBasedLogsRemovalStep odaTimeBasedLogsRemovalStep;
    
    /**
     * The field name equals its type name. In the LogServerVersion.update() call below, Java
     * resolves the simple name to this field, so the call goes to the injected instance.
     */
    @Autowired
    private LogServerVersion LogServerVersion;
    
    @Autowired
    private RepairOrientDbCommandCacheStep repairOrientDbCommandCacheStep;
    
    /**
     * To add a step, inject its bean above and insert its update() call here. Its position decides
     * which steps have already run before it and which are skipped if it throws.
     */
    @PostConstruct
    public void update() {
        try {
            // The license upgrade runs first, so an exception here skips every other step in the
            // list.
            licenseUpgrade.update();

            ldapUpgrade.update();
            reportUpgrade.update();
            jobUpdater.update();
            endeavourPolicyUpdater.update();
            rbacUpgrade.update();
            identityUpgrade.update();
            assocVmCredentialsUpgrade.update();
            storageProfileUpgrade.update();
            scriptServerMigrate.update();
            appServerUpdater.update();
            catRestCleanup.update();
            postRestore.update();
            vadpUpdater.update();
            recoveryCatalogUpgrade.update();
            job1013Updater.update();
            job1014Updater.update();
            policy1014Updater.update();
            appServer1014Updater.update();
            userAclUpgrade.update();
            inventoryOnStartupStep.update();
            storageStateUpdater.update();
            job1019Updater.update();
            storageProfile10110Updater.update();
            ossmProxyUpdater.update();
            catalogRestoreCleanupStep.update();
            catalogBackupDumpFilesRemovalStep.update();
            lucene01Upgrade.update();
            odaTimeBasedLogsRemovalStep.update();
            LogServerVersion.update();
            repairOrientDbCommandCacheStep.update();
        } catch (Exception e) {
            // Only the first failure is ever logged, because nothing after it runs. Steps that
            // were not reached run only if update() is called again.
            logger.error("Error in autoupgrade", e);
        }
    }
}
