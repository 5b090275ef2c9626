/*
 * Runs a one-time upgrade that gives each LogBackupInfo record in the recovery catalog a parentPk
 * taken from the front of its primary key. executeStep reads the global config and checks its
 * flag. If the flag is unset, upgradeLogBackupInfo connects to the "recovery" catalog, retrying on
 * failure, then queries the records and updates each one by its pk. Only after that returns is the
 * flag set and the global config saved. If the upgrade throws, the flag stays false and the whole
 * step runs again next time.
 */
package com.melrotra.dp.xsb.autoupdate;

import com.melrotra.dp.xsb.autoupdate.step.AbstractAutoUpdateStep;
import com.melrotra.dp.xsb.catalog.catalogmanager.FilterCriteria;
import com.melrotra.dp.xsb.catalog.catalogprovider.CatalogFactory;
import com.melrotra.dp.xsb.catalog.catalogprovider.DTOCatalogProvider;
import com.melrotra.dp.xsb.persistence.dao.ProductConfigDAO;
import com.melrotra.dp.xsb.persistence.dto.GlobalConfigDTO;
import com.melrotra.dp.xsb.serviceprovider.commons.policy.ApiFilterUtils;
import com.melrotra.dp.xsb.serviceprovider.commons.type.LogBackupInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class RecoveryCatalogUpgrade extends AbstractAutoUpdateStep {

    /**
     * Logger to log information.
     */
    private static final Logger logger = LoggerFactory.getLogger(RecoveryCatalogUpgrade.class);
    @Autowired
    private CatalogFactory catalogFactory;
    @Autowired
    private ProductConfigDAO productConfigDAO;


    @Override
    public void executeStep() {
        logger.info("Checking if recovery catalog upgrade is required...");

        GlobalConfigDTO globalConfig = productConfigDAO.getGlobalConfig();

        // The persisted flag makes the step idempotent across restarts: once saved as true, later
        // runs only log and skip the catalog work.
        if (globalConfig.isLogBackupInfoUpdated()) {
            logger.info("LogBackupInfo has been updated already to have instancepk as a parent field");
        } else {
            logger.info("Adding instance pk as a parent field to logbackupinfo");
            upgradeLogBackupInfo();
            // Setting and saving the flag comes after upgradeLogBackupInfo, so a failure partway
            // leaves the flag false and the records are processed again on the next run.
            globalConfig.setLogBackupInfoUpdated(true);
            productConfigDAO.updateGlobalConfig(globalConfig);
        }

    }

    public void upgradeLogBackupInfo() {
        DTOCatalogProvider recoveryCatalogProvider = null;

        // Up to five connection attempts, with a 5 second sleep after each failure, so at most
        // about 25 seconds of waiting. A successful connect breaks out at once, skipping the
        // increment.
        int loop = 0; //retry connect to catalog
        while (loop < 5) {
            try {
                recoveryCatalogProvider = catalogFactory.getCatalog("recovery", null).connect(null);
                break;
            } catch (Exception e) {
                logger.info("RecoveryCatalogUpgrade-->UpgradeLogBackupInfo-->"+e.getMessage());
                try {
                    Thread.sleep(5000L);
                } catch (Exception ee) {
                }
            }
            loop++;
        }


        // Reads the LogBackupInfo records with BASEONLY collection criteria; the update further
        // down uses BASEANDVERSION instead.
        List<LogBackupInfo> logBackupInfos = recoveryCatalogProvider.query(new LogBackupInfo(), null,null, 0, 1, FilterCriteria.CollectionCriteria.BASEONLY.toString());
        for ( LogBackupInfo logBackupInfo : logBackupInfos ) {
            Map<String, Object> valueToSet = new HashMap<>();
            String pk = logBackupInfo.getPrimaryKey();
            // The instance key is the text before the first underscore. For example, pk "abc_42_x"
            // gives "abc". A pk with no underscore gives the whole pk.
            String instanceKey = pk.split("_")[0];
            valueToSet.put("parentPk", instanceKey);
            // An exact-match filter on pk, so each update call targets only the record just read.
            String jsonFilterData = ApiFilterUtils.getFilterString(ApiFilterUtils.getFilterSpec("pk", "=", pk));
            recoveryCatalogProvider.update(logBackupInfo, jsonFilterData, valueToSet, FilterCriteria.CollectionCriteria.BASEANDVERSION.name());
        }

    }

}
