/*
 * Runs the NetappCleanupSnapsAndVols main class in a child JVM against an HTTP server from
 * Program.startOntap, and checks the printed output and the exit code. The server is started once
 * for the class. Its port reaches each child through system properties, so both tests share one
 * server and whatever its removals leave behind. cleanup builds the java command from the running
 * JVM's home and class path, merges stderr into stdout, and reads all output before it waits for
 * the exit code.
 */
package com.melrotra.dp.xsb.netappprovider.ontap.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.melrotra.dp.xsb.start.Program;
import com.sun.net.httpserver.HttpServer;

/**
 * The cleanup command against the ONTAP stand-in, run as the README runs it: the report, the
 * removal with its summary, and the exit codes of a refused sign-in and of bad options.
 */
public class NetappCleanupSnapsAndVolsTest {

    /**
     * Shared by both tests, so a removal made by one run is still seen by every later run in the
     * class.
     */
    static HttpServer ontap;
    static int port;

    @BeforeClass
    public static void startCluster() throws Exception {
        ontap = Program.startOntap();
        port = ontap.getAddress().getPort();
    }

    @AfterClass
    public static void stopCluster() {
        ontap.stop(0);
    }

    static final class Run {
        int exit;
        String out;
    }

    /**
     * Returns the merged output and the exit code of one child run, with the given arguments added
     * after the main class name.
     */
    static Run cleanup(String... args) throws Exception {
        List<String> command = new ArrayList<>(Arrays.asList(
                System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
                "-Dnetapp.manage.port=" + port, "-Dnetapp.manage.transport=http",
                "-cp", System.getProperty("java.class.path"), NetappCleanupSnapsAndVols.class.getName()));
        command.addAll(Arrays.asList(args));
        Process p = new ProcessBuilder(command).redirectErrorStream(true).start();
        Run run = new Run();
        // The output is read to the end before waitFor, so a child that writes a lot cannot stall
        // on a full pipe while the parent waits for it to exit.
        run.out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        run.exit = p.waitFor();
        return run;
    }

    @Test
    public void reportsThenRemovesTheLeftSnapshotsAndVolumes() throws Exception {
        // Without -r the run only reports, so each count shows 0 removed out of what it found.
        Run report = cleanup("-c", "127.0.0.1", "-u", "admin", "-p", "netapp1!");
        assertEquals(report.out, 0, report.exit);
        assertTrue(report.out, report.out.contains("snapshot cecx_job7_20240101_120000 on 127.0.0.1(vs1):/vol2 would be be removed"));
        assertTrue(report.out, report.out.contains("0 of 1 snapshots have been removed"));
        assertTrue(report.out, report.out.contains("0 of 1 volumes have been removed"));

        // Adding -r performs the removal, and both the snapshot count and the volume count become
        // 1 of 1.
        Run removal = cleanup("-c", "127.0.0.1", "-u", "admin", "-p", "netapp1!", "-r");
        assertEquals(removal.out, 0, removal.exit);
        assertTrue(removal.out, removal.out.contains("1 of 1 snapshots have been removed"));
        assertTrue(removal.out, removal.out.contains("1 of 1 volumes have been removed"));

        // A third report finds no snapshot left, giving 0 of 0, which shows the earlier removal
        // reached the server.
        Run again = cleanup("-c", "127.0.0.1", "-u", "admin", "-p", "netapp1!");
        assertTrue(again.out, again.out.contains("0 of 0 snapshots have been removed"));
    }

    @Test
    public void exitsWithTwoOnARefusedSignInAndOneOnBadOptions() throws Exception {
        Run refused = cleanup("-c", "127.0.0.1", "-u", "admin", "-p", "wrong");
        assertEquals(refused.out, 2, refused.exit);
        assertTrue(refused.out, refused.out.contains("cleanUp failed"));

        // With only -u given, the options are rejected with exit code 1, which differs from the 2
        // of a refused sign-in.
        assertEquals(1, cleanup("-u", "admin").exit);
    }
}
