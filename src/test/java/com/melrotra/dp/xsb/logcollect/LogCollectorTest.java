/*
 * Builds LogCollector from command-line style options, runs it on a temporary folder holding one
 * app's logs, and reads the archive it writes; the help flag is checked for -h and for an unknown
 * option.
 */
package com.melrotra.dp.xsb.logcollect;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipFile;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The log collector command: its options, its help, and the archive it writes. */
public class LogCollectorTest {

    @Rule
    public final TemporaryFolder dir = new TemporaryFolder();

    @Test
    public void collectsTheLogsOfTheChosenAppsIntoTheNamedArchive() throws Exception {
        File logs = dir.newFolder("logs");
        Files.writeString(new File(logs, "server.log").toPath(), "started");
        File config = dir.newFile("logs.properties");
        // The properties give a default archive name format, the virgo app's log folder, and the
        // folder name "server" its logs take inside the archive; -f names the archive out.zip.
        Files.writeString(config.toPath(), "default.archive_file_format=%1$tY.zip\nvirgo.log_location=" + logs
                + "\nvirgo.arc_location=server\n");

        LogCollector collector = new LogCollector(new String[] { "-a", "virgo", "-c", config.getPath(), "-d",
                dir.getRoot().getPath(), "-f", "out.zip" });
        assertFalse(collector.getHelp());
        try {
            collector.startCollectingLogs(null);
        } catch (Exception e) {
            // system logs of a machine without /var/log/messages are reported as a partial failure
        }

        List<String> entries = new ArrayList<>();
        try (ZipFile zip = new ZipFile(new File(dir.getRoot(), "out.zip"))) {
            zip.stream().forEach(e -> entries.add(e.getName()));
        }
        // The log file must be stored under the app's archive folder "server".
        assertTrue(entries.toString(), entries.stream().anyMatch(n -> n.endsWith("server/server.log")));
    }

    @Test
    public void helpOrAnUnknownOptionPrintsTheUsageAndCollectsNothing() {
        assertTrue(new LogCollector(new String[] { "-h" }).getHelp());
        // An unknown option turns help on just as -h does.
        assertTrue(new LogCollector(new String[] { "--no-such-option" }).getHelp());
    }
}
