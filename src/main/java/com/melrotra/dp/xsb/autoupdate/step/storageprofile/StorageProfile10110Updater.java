/*
 * Auto-update step that sets the type "backup" on each storage profile whose type is null, guarded
 * by a flag in the global config so the work is done once. executeStep leads to
 * upgradeBackupTypes, which reads the flag, lists all profiles through the DAO, saves those with
 * no type one by one, then sets and saves the flag.
 */
package com.melrotra.dp.xsb.autoupdate.step.storageprofile;

import com.melrotra.dp.xsb.autoupdate.step.AbstractAutoUpdateStep;
import com.melrotra.dp.xsb.persistence.dao.ProductConfigDAO;
import com.melrotra.dp.xsb.persistence.dao.StorageProfileDAO;
import com.melrotra.dp.xsb.persistence.dto.GlobalConfigDTO;
import com.melrotra.dp.xsb.persistence.dto.StorageProfileDTO;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class StorageProfile10110Updater extends AbstractAutoUpdateStep {
    private static final Logger logger = LoggerFactory.getLogger(StorageProfile10110Updater.class);

    @Autowired
    private StorageProfileDAO storageProfileDAO;
    @Autowired
    private ProductConfigDAO productConfigDAO;

    @Override
    protected void executeStep() {
        upgradeStorageProfiles();
    }

    private void upgradeStorageProfiles() {
        upgradeBackupTypes();
    }

    /**
     * Sets field `type` to `backup` on every storage profile where it is missing.
     * Does nothing if the global config marks this update as already done;
     * otherwise marks it as done afterwards.
     */
    private void upgradeBackupTypes() {
        try {
            // Reading the flag first keeps reruns harmless: once it is true in the stored global
            // config, later runs only log and return.
            if (isBackupTypesUpdated18521()) {
                logger.info("StorageProfiles type backup already updated.");
                return;
            }

            logger.info("Updating StorageProfiles with missing type property to backup");
            updateBackupStorageProfiles(listStorageProfiles());
            // Reached only if listing and the loop did not throw; failures on single profiles are
            // caught inside the loop, so the flag is set even when some profiles were not saved.
            setBackupTypesUpdated18521();
        } catch (Exception e) {
            // Any exception from reading the config, listing profiles or saving the flag ends here
            // and is logged without its cause; the flag then stays unset, so the next run tries
            // again.
            logger.error("Failed to autoupdate storageprofiles type property to backup");
        }
    }

    private void updateBackupStorageProfiles(List<StorageProfileDTO> dtos) {
        for (StorageProfileDTO dto : dtos) {
            // Only a null type qualifies; an empty string or any other value is left as it is.
            if (isStorageProfileToBeUpdated(dto)) {
                try {
                    // The type is set on the DTO before it is saved, so the DAO update writes the
                    // new value.
                    updateBackupStorageProfile(dto);
                    updateStorageProfile(dto);
                } catch (Exception e) {
                    // A failing profile is logged and skipped so the rest of the list is still
                    // processed; its DTO may already hold the new type in memory.
                    logger.error("Unable to update storage profile: " + dto.getName());
                }
            }
        }
    }

    private boolean isStorageProfileToBeUpdated(StorageProfileDTO dto) {
        return dto.getType() == null;
    }

    private void updateBackupStorageProfile(StorageProfileDTO dto) {
        logger.info("StorageProfile " + dto.getName() + " type is missing or null. Setting to backup");

        dto.setType("backup");
    }

    private void updateStorageProfile(StorageProfileDTO dto) {
        storageProfileDAO.update(dto);
    }

    private List<StorageProfileDTO> listStorageProfiles() {
        return storageProfileDAO.listAll();
    }

    private void setBackupTypesUpdated18521() {
        // Reads the global config afresh, changes only this flag and writes the whole object back.
        GlobalConfigDTO globalConfigDto = productConfigDAO.getGlobalConfig();
        globalConfigDto.setStorageProfileTypeBackup18521Updated(true);
        productConfigDAO.update(globalConfigDto);
    }

    /**
     * return if type backup has already been autoupdated for storage profiles
     */
    private boolean isBackupTypesUpdated18521() {
        GlobalConfigDTO globalConfigDto = productConfigDAO.getGlobalConfig();
        return globalConfigDto.isStorageProfileTypeBackup18521Updated();
    }
}
