/*
 * Checks the system diagnostics endpoints of a running Program, and the registered-services
 * listing against a registry started by EurekaServerLauncher. Static initialisers run in textual
 * order, so the static block publishes eureka.port and starts the registry before the class rule's
 * Program is created. The get helper signs in afresh, asserts 200 and parses the JSON. The
 * register helper posts instances straight to the registry, and stopRegistry shuts it down after
 * the class.
 */
package com.melrotra.dp.xsb.api.endeavour.sysdiag.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.ClassRule;
import org.junit.Test;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.melrotra.dp.xsb.service.sysdiag.FileSystemInfo;
import com.melrotra.dp.xsb.service.sysdiag.SystemDiagnosticsServiceFactory;
import com.melrotra.dp.xsb.start.Program;
import com.sun.net.httpserver.HttpServer;

import stubs.EurekaServerLauncher;

/** System diagnostics of this machine over HTTP, behind the sign-in. */
public class SysDiagControllerTest {

    private static final HttpServer registry;

    static {
        // Port 0 lets the system pick a free port. The socket is closed before the registry starts
        // so that the registry can bind that port.
        try (ServerSocket s = new ServerSocket(0)) {
            System.setProperty("eureka.port", String.valueOf(s.getLocalPort()));
            s.close();
            // The registry is given all system properties, so it reads the eureka.port just set.
            registry = EurekaServerLauncher.start(System.getProperties());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @ClassRule
    public static final Program program = new Program();

    @AfterClass
    public static void stopRegistry() {
        registry.stop(0);
    }

    private static JsonNode get(String path) throws IOException {
        // Each call signs in again and asserts 200 before parsing, so a failure prints the status
        // and body.
        Program.Response r = program.request("GET", "/api/endeavour/sysdiag" + path, program.signIn(), null);
        assertEquals(r.toString(), 200, r.status);
        return new ObjectMapper().readTree(r.body);
    }

    @Test
    public void listsTheSupportedDiagnostics() throws IOException {
        String body = get("/").toString();
        for (String id : new String[] {"filesystem", "time", "storage", "workload"}) {
            assertTrue(body, body.contains("/api/endeavour/sysdiag/" + id));
        }
    }

    @Test
    public void storageReportsTheSystemAndDataFileSystemsOfThisMachine() throws IOException {
        // Expected values come from the diagnostics service bean itself, so the test holds on any
        // machine. The API's system entry exists exactly when the service reports /data, and its
        // data entry exactly when it reports /data2.
        Map<String, FileSystemInfo> fs = program.bean(SystemDiagnosticsServiceFactory.class).getService().getFileSystemsInfo();
        JsonNode storage = get("/storage").path("properties");
        assertEquals(storage.toString(), fs.containsKey("/data"), storage.hasNonNull("system"));
        assertEquals(storage.toString(), fs.containsKey("/data2"), storage.hasNonNull("data"));
        if (fs.containsKey("/data")) {
            assertEquals(fs.get("/data").getTotalSpaceInBytes(), storage.path("system").path("totalSpaceInBytes").asLong());
        }
    }

    @Test
    public void timeIsTheServerClock() throws IOException {
        long before = System.currentTimeMillis();
        long server = get("/time").path("properties").path("serverTimeMillis").asLong();
        // The server time must fall between the clock read before the request and the clock read
        // after the answer.
        assertTrue(before + " " + server, server >= before && server <= System.currentTimeMillis());
    }

    @Test
    public void eappsinfoListsTheRegisteredServicesAndFiltersTheVadpProxyByItsAlias() throws IOException {
        // Only this test registers apps, so the unfiltered list must hold exactly these two.
        register("VMDKBACKUP.VADPPROXY", "proxy-1");
        register("CATALOG", "catalog-1");
        JsonNode all = get("/eappsinfo").path("applications").path("application");
        assertEquals(all.toString(), 2, all.size());
        // URL-encoded JSON filter array. The eapp value vadpproxy must match only the app
        // registered as VMDKBACKUP.VADPPROXY.
        String filter = URLEncoder.encode("[{\"property\":\"eapp\",\"value\":\"vadpproxy\",\"op\":\"=\"}]",
                StandardCharsets.UTF_8);
        JsonNode proxies = get("/eappsinfo?filter=" + filter).path("applications").path("application");
        assertEquals(proxies.toString(), 1, proxies.size());
        assertEquals("proxy-1", proxies.get(0).path("instance").get(0).path("instanceId").asText());
    }

    private static void register(String app, String instanceId) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + registry.getAddress().getPort()
                + "/eureka/apps/" + app).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = c.getOutputStream()) {
            // Instance JSON with its id and status UP; the registry answers 204 on success.
            out.write(("{\"instance\":{\"instanceId\":\"" + instanceId + "\",\"status\":\"UP\"}}").getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(204, c.getResponseCode());
    }
}
