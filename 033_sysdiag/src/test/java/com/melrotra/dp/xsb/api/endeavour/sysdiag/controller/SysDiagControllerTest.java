package com.melrotra.dp.xsb.api.endeavour.sysdiag.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.util.Map;

import org.junit.ClassRule;
import org.junit.Test;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.melrotra.dp.xsb.service.sysdiag.FileSystemInfo;
import com.melrotra.dp.xsb.service.sysdiag.SystemDiagnosticsServiceFactory;
import com.melrotra.dp.xsb.start.Program;

/** System diagnostics of this machine over HTTP, behind the sign-in. */
public class SysDiagControllerTest {

    @ClassRule
    public static final Program program = new Program();

    private static JsonNode get(String path) throws IOException {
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
        assertTrue(before + " " + server, server >= before && server <= System.currentTimeMillis());
    }
}
