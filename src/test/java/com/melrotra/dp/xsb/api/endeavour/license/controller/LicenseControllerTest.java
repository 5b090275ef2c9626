/*
 * Checks the license API and the LicenseClient and LicenseServer beans in a program where no
 * license validates. Reading the license answers 500, the schema still answers 200, other license
 * names answer 404, uploads are refused, and checks still fail after a file is copied into the
 * catalog. upload bypasses program.request and writes a multipart body by hand to the program's
 * port, because the endpoint takes a file part named licenseFile. refusal turns a license check
 * into its error message, so the test can tell the failure before the copy from the failure after
 * it.
 */
package com.melrotra.dp.xsb.api.endeavour.license.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.ClassRule;
import org.junit.Test;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.melrotra.dp.xsb.service.license.LicenseClient;
import com.melrotra.dp.xsb.service.license.XSBLicenseException;
import com.melrotra.dp.xsb.start.Program;
import com.melrotra.dp.xsb.util.license.server.LicenseServer;
import com.melrotra.dp.xsb.util.license.server.XSBLicenseServerException;

/** License API behind the sign-in: no key store or license ships, so every check refuses. */
public class LicenseControllerTest {

    @ClassRule
    public static final Program program = new Program();

    @Test
    public void readingTheLicenseIsRefusedWithTheLicenseError() throws IOException {
        Program.Response r = program.request("GET", "/api/endeavour/license/ecx", program.signIn(), null);
        assertEquals(r.toString(), 500, r.status);
        // "XSBLicense" matches the license exception's name carried in the error body.
        assertTrue(r.body, r.body.contains("XSBLicense"));
    }

    @Test
    public void theSchemaListsTheLicensedEntitiesAndData() throws IOException {
        Program.Response r = program.request("GET", "/api/endeavour/license/ecx/schema", program.signIn(), null);
        assertEquals(r.toString(), 200, r.status);
        // findPath searches the whole tree, so the entity entries can sit at any depth of the
        // schema.
        JsonNode schema = new ObjectMapper().readTree(r.body);
        assertEquals(r.body, "ecx", schema.path("name").asText());
        assertEquals(r.body, "number", schema.findPath("MAX_VMWARE_ESX").path("type").asText());
        assertEquals(r.body, "number", schema.findPath("MAX_VMWARE_ESX_DATA").path("type").asText());
    }

    @Test
    public void onlyTheEcxLicenseIsServed() throws IOException {
        assertEquals(404, program.request("GET", "/api/endeavour/license/other", program.signIn(), null).status);
    }

    @Test
    public void uploadedFilesAreRefusedByTheCheck() throws IOException {
        String notLic = upload("license.txt", "anything");
        // A name without .lic is refused with its own message. A .lic file reaches the license
        // check and fails there. Empty content gets 400 before any check.
        assertTrue(notLic, notLic.startsWith("500") && notLic.contains("not a valid license file"));
        String lic = upload("backend.lic", "not a signed license");
        assertTrue(lic, lic.startsWith("500") && lic.contains("XSBLicense"));
        assertTrue(upload("backend.lic", "").startsWith("400"));
    }

    @Test
    public void theLicenseClientAndServerRefuse() throws IOException {
        LicenseClient client = program.bean(LicenseClient.class);
        // Before any copy, the check fails because the catalog holds no license file.
        assertEquals("Failed to get license file from database", refusal(client));
        Path file = Files.createTempFile("license", ".lic");
        Files.write(file, "not a signed license".getBytes(StandardCharsets.UTF_8));
        client.copyLicenseFileToCatalog(file.toString(), program.signIn());
        // in the catalog now, but the check has no key store or passwords to accept it with
        assertNotEquals("Failed to get license file from database", refusal(client));
        try {
            // Issuing a license must throw XSBLicenseServerException; if the call returns
            // normally, fail ends the test.
            program.bean(LicenseServer.class).createLicenseFile(file.toString(), LicenseClient.LICENSE_TYPE.TRIAL, 1,
                    null, null, 2030, 0, 1, 0, 0, 0, "1", "p");
            fail("a license was issued");
        } catch (XSBLicenseServerException e) {
            // no license server here
        }
    }

    /**
     * Returns the check's message. If the check passes, it throws AssertionError, so a passing
     * license fails whichever test called it.
     */
    private static String refusal(LicenseClient client) {
        try {
            client.checkLicense();
        } catch (XSBLicenseException e) {
            return e.getMessage();
        }
        throw new AssertionError("a license passed");
    }

    /** Posts a multipart upload of one file to /update; returns "status body". */
    private static String upload(String name, String content) throws IOException {
        // A nanoTime-based boundary keeps the separator out of the small contents sent here.
        String boundary = "----b" + System.nanoTime();
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + program.main().getPort()
                + "/api/endeavour/license/update").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        // The session goes in the same header the API reads for signed-in requests.
        c.setRequestProperty("X-Endeavour-Sessionid", program.signIn());
        c.setRequestProperty("Accept", "application/json");
        c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        try (OutputStream out = c.getOutputStream()) {
            out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"licenseFile\"; filename=\"" + name
                    + "\"\r\nContent-Type: application/octet-stream\r\n\r\n" + content + "\r\n--" + boundary + "--\r\n")
                    .getBytes(StandardCharsets.UTF_8));
        }
        int status = c.getResponseCode();
        // HttpURLConnection throws from getInputStream on error statuses, so the error stream is
        // read for 400 and above. It may be null, which yields an empty body, for example "400 ".
        InputStream in = status < 400 ? c.getInputStream() : c.getErrorStream();
        return status + " " + (in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8));
    }
}
