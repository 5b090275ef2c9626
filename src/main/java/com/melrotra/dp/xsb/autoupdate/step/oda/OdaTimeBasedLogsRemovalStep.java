/*
 * Deletes each zero-length regular file directly inside the fixed log directory as one auto-update
 * step. Subdirectories are not entered, and files with content are left in place.
 */
package com.melrotra.dp.xsb.autoupdate.step.oda;

import com.melrotra.dp.xsb.autoupdate.step.AbstractAutoUpdateStep;

import java.io.File;
import java.util.Arrays;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**Removes empty log files in /data/log/oda.*/
@Component
public class OdaTimeBasedLogsRemovalStep extends AbstractAutoUpdateStep {

    private static final String LOG_DIRECTORY = "/data/log/oda";
    private static final Logger logger = LoggerFactory.getLogger(OdaTimeBasedLogsRemovalStep.class);

    @Override
    protected void executeStep() {
        File directory = new File(LOG_DIRECTORY);

        // listFiles returns null when the path is missing, is not a directory or cannot be read,
        // and in that case the step does nothing.
        File[] files = directory.listFiles();
        if(files != null)
            Arrays.stream(files)
                .filter(OdaTimeBasedLogsRemovalStep::isEmptyFile)
                .forEach(OdaTimeBasedLogsRemovalStep::delete);
    }

    private static boolean isEmptyFile(File file) {
        // The isFile check excludes directories, so only regular files of length zero reach
        // delete.
        return file.isFile() && file.length() == 0;
    }

    private static void delete(File file) {
        try {
            file.delete();
        } catch(Exception e) {
            logger.error("Failed to delete " + file.getAbsolutePath() + ".", e);
        }
    }

}
