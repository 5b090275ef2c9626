/*
 * Tests the file-storage monitor against a temporary folder. A static initializer lists that
 * folder in a diskconfig.json file and names the file through the diskconfig system property. The
 * static block comes before the Program rule field, so the property is already set when the rule
 * is initialized; it is cleared after the class. The check helper builds a FileStorageMonitorTask
 * from the monitor bean and calls run directly, so each test decides how many checks happen and
 * with which thresholds.
 */
package com.melrotra.dp.xsb.service.monitor.filestorage.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Locale;

import org.junit.AfterClass;
import org.junit.ClassRule;
import org.junit.Test;

import com.melrotra.dp.xsb.commons.events.FileStorageStatusEvent.FileSystemStatus;
import com.melrotra.dp.xsb.persistence.dao.NotificationDAO;
import com.melrotra.dp.xsb.persistence.dao.StorageDAO;
import com.melrotra.dp.xsb.service.monitor.filestorage.FileStorageMonitorConfiguration;
import com.melrotra.dp.xsb.start.Program;
import com.melrotra.dp.xsb.start.Program.Response;

/** The file-storage monitor watches the folders of the diskconfig file and raises alerts past their thresholds. */
public class FileStorageMonitorTest {

    private static final File FOLDER;

    static {
        try {
            // Both thresholds are 0 percent, so the first test can expect an ERROR status from
            // whatever the folder's real disk reports.
            FOLDER = Files.createTempDirectory("watched").toFile();
            File config = new File(FOLDER, "diskconfig.json");
            Files.writeString(config.toPath(), "[{\"name\":\"watched\",\"path\":\"" + FOLDER.getPath()
                    + "\",\"warnPercent\":0,\"errorPercent\":0,\"frequency\":3600}]");
            System.setProperty("diskconfig", config.getPath());
        } catch (Exception e) {
            // A failure here stops the class from loading, and every test then errors instead of
            // running without the config file.
            throw new ExceptionInInitializerError(e);
        }
    }

    @ClassRule
    public static final Program program = new Program();

    @AfterClass
    public static void forgetConfig() {
        System.clearProperty("diskconfig");
    }

    /** One scheduled check of a configuration with the given used-space thresholds, in percent. */
    private static void check(FileStorageMonitorConfiguration config, long warn, long error) {
        FileStorageMonitorImpl monitor = program.bean(FileStorageMonitorImpl.class);
        // The warn and error values passed here are what the task compares against, separate from
        // the configuration object, which lets a test try values that the configuration does not
        // hold.
        new FileStorageMonitorTask(config, monitor, program.bean(NotificationDAO.class), program.bean(StorageDAO.class),
                monitor.getMessageResource(), 3600L, monitor.getAuthService(), warn, error).run();
    }

    @Test
    public void aWatchedFolderPastItsThresholdRaisesOneAlert() throws Exception {
        FileStorageMonitorImpl monitor = program.bean(FileStorageMonitorImpl.class);
        FileStorageMonitorConfiguration config = monitor.getConfigurations().get(0);
        assertEquals(FOLDER.getPath(), config.getPath());

        // Two checks past the error threshold must leave one alert whose count is 2, not two
        // separate alerts.
        check(config, config.getWarnPercent(), config.getErrorPercent());
        check(config, config.getWarnPercent(), config.getErrorPercent());

        assertEquals(FileSystemStatus.ERROR, monitor.getFileStorageStatus("watched").getStatus());
        Response alerts = program.request("GET", "/api/endeavour/alert/message", program.signIn(), null);
        assertTrue(alerts.body, alerts.body.contains("\"total\":1") && alerts.body.contains("SYSTEM_DISK_SPACE_LOW")
                && alerts.body.contains("\"type\":\"ERROR\"") && alerts.body.contains("\"count\":2"));
    }

    @Test
    public void belowTheThresholdOrWithAlertsOffNoAlertIsRaised() {
        FileStorageMonitorConfiguration config = new FileStorageMonitorConfiguration();
        config.setName("quiet");
        config.setPath(FOLDER.getPath());
        // 101 percent is above any possible used share, so the status stays NORMAL.
        check(config, 101, 101);
        assertEquals(FileSystemStatus.NORMAL, program.bean(FileStorageMonitorImpl.class).getFileStorageStatus("quiet").getStatus());
        // With warn at -1 and error at 0, no alert may appear afterwards whose data source is
        // quiet.
        check(config, -1, 0);
        assertNull(program.bean(NotificationDAO.class).listAlerts().stream().filter(a -> "quiet".equals(a.getDataSource())).findAny().orElse(null));
    }

    /** The used share is published on a machine whose locale writes a decimal comma. */
    @Test
    public void aGermanLocaleStillPublishesTheStatus() {
        FileStorageMonitorConfiguration config = new FileStorageMonitorConfiguration();
        config.setName("german");
        config.setPath(FOLDER.getPath());
        // The default locale is global to the JVM, so it is restored in finally even if the check
        // throws, and later tests do not run under the German format.
        Locale before = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY);
        try {
            check(config, 101, 101);
        } finally {
            Locale.setDefault(before);
        }
        // A non-null status shows that formatting the share with a decimal comma did not stop the
        // result from being recorded.
        assertNotNull(program.bean(FileStorageMonitorImpl.class).getFileStorageStatus("german"));
    }
}
