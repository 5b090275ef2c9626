/*
 * Deletes every file named mongo-backup.gz found anywhere under the catalog protection directory
 * tree, guarded by a flag in the persisted global config. executeStep reads that config. When the
 * flag is unset, it walks the tree, deletes the matches, then sets the flag and saves the config
 * so later runs skip the work. The walk, filtering and deletes all happen inside one
 * try-with-resources, which closes the directory stream.
 */
package com.melrotra.dp.xsb.autoupdate.step.catalog.backup;

import com.melrotra.dp.xsb.autoupdate.step.AbstractAutoUpdateStep;
import com.melrotra.dp.xsb.persistence.dao.ProductConfigDAO;
import com.melrotra.dp.xsb.persistence.dto.GlobalConfigDTO;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class CatalogBackupDumpFilesRemovalStep extends AbstractAutoUpdateStep {

    private static final Logger logger = LoggerFactory.getLogger(CatalogBackupDumpFilesRemovalStep.class);

    private static final String CATALOG_PROTECTION_DIRECTORY = "/data/log/catalogprotection";
    private static final String MONGO_DUMP_FILE_NAME = "mongo-backup.gz";

    @Autowired
    private ProductConfigDAO productConfigDao;

    @Override
    protected void executeStep() {

        // The config is written back only on the removal branch, so a run that finds the flag
        // already set changes nothing.
        GlobalConfigDTO globalConfig = productConfigDao.getGlobalConfig();
        if (globalConfig.isCatalogBackupDumpFilesRemoved()) {
            logger.info("Catalog backup dump files already removed...skipping.");
        } else {
            removeCatalogBackupDumpFiles();
            globalConfig.setCatalogBackupDumpFilesRemoved(true);
            productConfigDao.updateGlobalConfig(globalConfig);
        }
    }

    private void removeCatalogBackupDumpFiles() {
        Path catalogProtectionDirectory = Paths.get(CATALOG_PROTECTION_DIRECTORY);
        String catalogProtectionDirectoryAbsolutePath = catalogProtectionDirectory.toAbsolutePath().toString();

        // Files.walk recurses through all subdirectories and includes the start directory itself.
        // The stream holds directory handles open until it is closed. If the directory is missing,
        // walk throws an IOException, which ends up in the catch below.
        try ( Stream<Path> catalogProtectionFiles = Files.walk(catalogProtectionDirectory)) {
            logger.info("Searching for dump files in " + catalogProtectionDirectoryAbsolutePath + "...");
            // Every match is collected before any delete runs, so the deletes do not disturb the
            // lazy walk.
            List<Path> dumpFiles  = findDumpFiles(catalogProtectionFiles);

            List<String> dumpFileAbsolutePaths = dumpFiles.stream().
                    map(Path::toAbsolutePath).
                    map(Path::toString).
                    collect(Collectors.toList());

            logger.info("Found " + dumpFiles.size() + " dump files in " + catalogProtectionDirectoryAbsolutePath + ": " + dumpFileAbsolutePaths);

            // A failed Files.delete throws out of this loop, so the remaining files are left in
            // place and the final "Deleted" message is not logged.
            for (Path dumpFile : dumpFiles) {
                deleteFile(dumpFile);
            }

            logger.info("Deleted " + dumpFiles.size() + " dump files in " + catalogProtectionDirectoryAbsolutePath + ": " + dumpFileAbsolutePaths);
        } catch (IOException e) {
            logger.error("Failed to delete dump files in " + catalogProtectionDirectoryAbsolutePath + "...skipping removal of catalog backup dump files.", e);
        }
    }

    private static List<Path> findDumpFiles(Stream<Path> catalogProtectionFiles) {
        return catalogProtectionFiles.
                filter(CatalogBackupDumpFilesRemovalStep::isCatalogBackupDumpFile).
                collect(Collectors.toList());
    }

    private static boolean isCatalogBackupDumpFile(Path path) {
        // Matches the last path element exactly and case-sensitively: .../a/b/mongo-backup.gz
        // matches, while mongo-backup.gz.1 or MONGO-BACKUP.GZ do not.
        return path.toFile().getName().equals(MONGO_DUMP_FILE_NAME);
    }

    private static void deleteFile(Path path) throws IOException {
        String absolutePath = path.toAbsolutePath().toString();
        logger.info("Deleting " + absolutePath + "...");
        Files.delete(path);
        logger.info("Successfully deleted " + absolutePath + ".");
    }
}
