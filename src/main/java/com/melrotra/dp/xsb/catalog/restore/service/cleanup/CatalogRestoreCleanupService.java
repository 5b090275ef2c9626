/*
 * Reads the restore clean-up settings from the JSON file at the configured path, and deletes that
 * file. After deleteConfiguration, readConfiguration returns empty until a new file appears.
 */
package com.melrotra.dp.xsb.catalog.restore.service.cleanup;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Optional;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * Reads and deletes the catalog restore clean-up configuration, a JSON file such as
 * {"expireInPlaceContainerSnapshots": true}.
 */
@Component
public class CatalogRestoreCleanupService {

    @Value("${catalog.restore.cleanup.configuration}")
    private String configurationFile;

    /** Empty when no configuration file exists. */
    public Optional<CatalogRestoreCleanupConfiguration> readConfiguration() throws FailedToReadConfigurationException {
        File file = new File(configurationFile);
        // A missing file is not an error, but a file that exists and cannot be parsed throws.
        if (!file.exists()) {
            return Optional.empty();
        }
        try {
            // Keys absent from the JSON leave the flag false.
            return Optional.of(new ObjectMapper().readValue(file, CatalogRestoreCleanupConfiguration.class));
        } catch (IOException e) {
            throw new FailedToReadConfigurationException(configurationFile, e);
        }
    }

    public void deleteConfiguration() throws FailedToDeleteConfigurationException {
        try {
            // deleteIfExists treats a missing file as no failure, so repeated deletes succeed.
            Files.deleteIfExists(new File(configurationFile).toPath());
        } catch (IOException e) {
            throw new FailedToDeleteConfigurationException(configurationFile, e);
        }
    }
}
