/*
 * Runs HypervProviderImpl's main in a child JVM for each command against an HTTP server that
 * HypervServerLauncher starts once for the class, checking exit codes and printed text. command
 * builds and runs the child process; on puts a mode before the fixed host arguments and requires
 * exit code 0; vmId pulls an id out of a VM listing so later commands can name that VM. VM state
 * and snapshots live on the shared server, so what one command changes is seen by the next.
 */
package com.melrotra.dp.xsb.hypervprovider.wsman;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

import stubs.HypervServerLauncher;

/**
 * The provider's own command against the Hyper-V stand-in, run as the README runs it (the command
 * always asks port 5985): host information, VMs, snapshots and networks, and what it does on a
 * wrong password and on a host that does not answer.
 */
public class HypervProviderImplTest {

    /**
     * Host arguments that every mode except info takes right after the mode, in this order.
     */
    private static final String[] HOST = { "2", "HV-STANDIN", "127.0.0.1", "Administrator", "Passw0rd" };
    private static HttpServer host;

    @BeforeClass
    public static void startHost() throws Exception {
        // Empty properties, so the launcher runs on whatever defaults it has.
        host = HypervServerLauncher.start(new Properties());
    }

    @AfterClass
    public static void stopHost() {
        // A delay of zero stops the server without waiting for exchanges in progress.
        host.stop(0);
    }

    static final class Run {
        int exit;
        String out;
    }

    /**
     * Uses the running JVM's own java binary and class path so the child sees the same classes,
     * then appends the arguments after the main class name.
     */
    static Run command(String... args) throws Exception {
        List<String> command = new ArrayList<>(Arrays.asList(
                System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
                "-cp", System.getProperty("java.class.path"), HypervProviderImpl.class.getName()));
        command.addAll(Arrays.asList(args));
        // Error output is merged into standard output, so exception names printed on stderr show
        // up in out.
        Process p = new ProcessBuilder(command).redirectErrorStream(true).start();
        Run run = new Run();
        // All output is read before waitFor; waiting first could block if the child filled the
        // pipe buffer.
        run.out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        run.exit = p.waitFor();
        return run;
    }

    /** A mode's command on the stand-in: the mode, the host's arguments, then the rest. */
    static String on(String mode, String... rest) throws Exception {
        List<String> args = new ArrayList<>(Arrays.asList(mode));
        args.addAll(Arrays.asList(HOST));
        args.addAll(Arrays.asList(rest));
        Run run = command(args.toArray(new String[0]));
        assertEquals(run.out, 0, run.exit);
        return run.out;
    }

    /** The id of the VM of the given name in the command's VM list. */
    static String vmId(String list, String name) {
        // The name must be followed by whitespace, so "vm-db" does not match a longer name; it
        // goes into the pattern unquoted.
        Matcher m = Pattern.compile("vmId: (\\S+)\\s+vmName: " + name + "\\s").matcher(list);
        assertTrue(list, m.find());
        return m.group(1);
    }

    @Test
    public void printsTheHostTheVirtualizationVersionAndTheProduct() throws Exception {
        // The info mode takes address, user and password and then the query, not the HOST array.
        Run info = command("info", "127.0.0.1", "Administrator", "Passw0rd", "info");
        assertTrue(info.out, info.out.contains("Name: HV-STANDIN") && info.out.contains("NumberOfProcessors: 2"));
        assertTrue(command("info", "127.0.0.1", "Administrator", "Passw0rd", "version").out.contains("Version: 2"));
        Run product = command("info", "127.0.0.1", "Administrator", "Passw0rd", "product");
        assertTrue(product.out, product.out.contains("Vendor: Stand-in"));
    }

    @Test
    public void listsReadsStartsAndStopsVms() throws Exception {
        String list = on("vm");
        assertTrue(list, list.contains("vmName: vm-web") && list.contains("vmName: vm-db"));
        String vm = vmId(list, "vm-db");
        assertTrue(on("vm", vm).contains("vmName: vm-db\n"));

        assertTrue(on("vm", "start", vm).contains("ReturnValue of startVm: 0"));
        assertTrue(on("vm", vm).contains("EnabledState: 2"));
        assertTrue(on("vm", "stop", vm).contains("ReturnValue of stopVm: 0"));
    }

    @Test
    public void createsListsReadsAppliesAndDeletesSnapshots() throws Exception {
        String vm = vmId(on("vm"), "vm-web");
        assertTrue(on("snapshot", "create", vm).contains("ReturnValue of createSnapshot: 0"));
        // A second snapshot, so the listing below holds two ids, taken in the order printed.
        on("snapshot", "create", vm);
        String list = on("snapshot", "list", vm);
        assertTrue(list, list.contains("Total snapshot count: 2"));
        Matcher ids = Pattern.compile("InstanceId: (\\S+)").matcher(list);
        assertTrue(ids.find());
        String first = ids.group(1);
        assertTrue(ids.find());
        String second = ids.group(1);

        String read = on("snapshot", "get", first);
        assertTrue(read, read.contains("InstanceId: " + first) && read.contains("ElementName: vm-web - ("));
        assertTrue(on("snapshot", "apply", first).contains("ReturnValue of applySnapshot: 0"));
        assertTrue(on("snapshot", "delete", second).contains("ReturnValue of removeSnapshot: 0"));
        // With the second already deleted, deleting the tree of the first leaves no snapshot, as
        // the count below asserts.
        assertTrue(on("snapshot", "deletetree", first).contains("ReturnValue of removeSnapshotTree: 0"));
        assertTrue(on("snapshot").contains("Total snapshot count: 0"));
    }

    @Test
    public void listsAndCreatesTheNetworksOfAVm() throws Exception {
        String vm = vmId(on("vm"), "vm-web");
        assertTrue(on("network", vm, "list").contains("list size:1"));
        on("network", vm, "create");
        assertTrue(on("network", vm, "list").contains("list size:2"));
    }

    /** A wrong password ends the command with the provider's exception; an unanswered version query is reported. */
    @Test
    public void failsOnAWrongPasswordAndReportsAHostThatDoesNotAnswer() throws Exception {
        Run refused = command("vm", "2", "HV-STANDIN", "127.0.0.1", "Administrator", "wrong");
        // A wrong password must end the child with exit code 1.
        assertEquals(refused.out, 1, refused.exit);
        assertTrue(refused.out, refused.out.contains("HypervUnauthenticatedException"));

        // A different loopback address; the output must hold both the failure message and the
        // connect exception.
        Run unreachable = command("info", "127.0.0.2", "Administrator", "Passw0rd", "version");
        assertTrue(unreachable.out, unreachable.out.contains("failed to get version.")
                && unreachable.out.contains("HypervConnectException"));
    }
}
