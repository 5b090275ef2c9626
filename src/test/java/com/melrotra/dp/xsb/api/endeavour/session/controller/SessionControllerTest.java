/*
 * Drives the session API of a started Program over HTTP. It covers sign-in with Basic credentials,
 * the two license actions, sign-out and per-user metadata, and it also checks AuthService's
 * password expiry directly. The class rule starts one program for all tests, and the tests share
 * its user store, so each test first calls program.signIn, which adds the user. Most requests go
 * through program.request with a session id. The private signIn builds a raw HttpURLConnection
 * instead, because it must send an Authorization header and, for the upload, a multipart body.
 */
package com.melrotra.dp.xsb.api.endeavour.session.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.junit.ClassRule;
import org.junit.Test;

import com.melrotra.dp.xsb.commons.encryption.PasswordEncoder;
import com.melrotra.dp.xsb.persistence.dto.TenantDTO;
import com.melrotra.dp.xsb.persistence.dto.UserDTO;
import com.melrotra.dp.xsb.service.authentication.AuthService;
import com.melrotra.dp.xsb.service.user.internal.UserServiceInternal;
import com.melrotra.dp.xsb.start.Program;
import com.melrotra.dp.xsb.start.Program.Response;

public class SessionControllerTest {

    @ClassRule
    public static final Program program = new Program();

    private static final String SESSION = "/api/endeavour/session/";
    /**
     * Metadata key as type, middle part and user name joined by colons. The tests below change one
     * part at a time (the type, the name's letter case) and expect 403 or 404, so only this exact
     * key is the signed-in user's own.
     */
    private static final String KEY = "NATIVE_USER:1000:" + Program.USER;

    /** A request to the session API with the user name and password in the Authorization header. */
    private static Reply signIn(String query, String password, String contentType, byte[] body) throws IOException {
        // The port is read from the running program on every call, so the URL follows whatever
        // port the class rule started on.
        HttpURLConnection c = (HttpURLConnection) new URL(
                "http://127.0.0.1:" + program.main().getPort() + SESSION + query).openConnection();
        c.setRequestMethod("POST");
        c.setRequestProperty("Accept", "application/json");
        // Basic credentials are the Base64 of user:password in UTF-8; a wrong password here leads
        // to the 401 checked below.
        c.setRequestProperty("Authorization", "Basic " + Base64.getEncoder()
                .encodeToString((Program.USER + ":" + password).getBytes(StandardCharsets.UTF_8)));
        // With a null body no output stream is opened, so the POST goes out with no content and no
        // Content-Type.
        if (body != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", contentType);
            try (OutputStream out = c.getOutputStream()) {
                out.write(body);
            }
        }
        int status = c.getResponseCode();
        // For statuses of 400 and up, getInputStream throws, so the body is read from
        // getErrorStream instead. That stream can be null when there is no body, and the reply
        // body is then an empty string.
        InputStream in = status < 400 ? c.getInputStream() : c.getErrorStream();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        if (in != null) {
            in.transferTo(bytes);
        }
        return new Reply(status, bytes.toString(StandardCharsets.UTF_8));
    }

    /**
     * Status and UTF-8 body of one raw request; toString joins both, so a failed assertion message
     * shows the server's whole answer.
     */
    private static final class Reply {
        final int status;
        final String body;

        Reply(int status, String body) {
            this.status = status;
            this.body = body;
        }

        @Override
        public String toString() {
            return status + " " + body;
        }
    }

    @Test
    public void rightPasswordReachesLicenseCheckWrongOneIsRefused() throws IOException {
        program.signIn(); // adds the user
        // The right password is proved by reaching the license check: the expected answer is 400
        // with XSBLicenseException, not a session.
        Reply licensed = signIn("", Program.PASSWORD, null, null);
        assertEquals(licensed.toString(), 400, licensed.status);
        assertTrue(licensed.toString(), licensed.body.contains("XSBLicenseException"));

        Reply wrong = signIn("", "Wrong-pw9", null, null);
        assertEquals(wrong.toString(), 401, wrong.status);
        assertTrue(wrong.toString(), wrong.body.contains("XSBAuthenticationException"));

        // No session and no credentials must give 400 for missing credentials, which is kept apart
        // from the 401 for wrong ones.
        Response none = program.request("POST", SESSION, null, null);
        assertEquals(none.toString(), 400, none.status);
        assertTrue(none.toString(), none.body.contains("XSBMissingCredentialsException"));
    }

    @Test
    public void licenseUploadAndInstallRunIntoLicenseCheck() throws IOException {
        program.signIn(); // adds the user
        // installLicense with no body and uploadLicense with a file that is not a license must
        // both end in XSBLicenseException.
        Response install = program.request("POST", SESSION + "?action=installLicense", null, null);
        assertEquals(install.toString(), 400, install.status);
        assertTrue(install.toString(), install.body.contains("XSBLicenseException"));

        // Hand-built multipart body with one part named licenseFile and CRLF line ends, closed by
        // the boundary plus two dashes. The boundary must match the one given in the Content-Type
        // header.
        String b = "----sessiontest";
        byte[] multipart = ("--" + b + "\r\nContent-Disposition: form-data; name=\"licenseFile\"; filename=\"x.lic\"\r\n"
                + "Content-Type: application/octet-stream\r\n\r\nnot a license\r\n--" + b + "--\r\n")
                .getBytes(StandardCharsets.UTF_8);
        Reply upload = signIn("?action=uploadLicense", Program.PASSWORD, "multipart/form-data; boundary=" + b, multipart);
        assertEquals(upload.toString(), 400, upload.status);
        assertTrue(upload.toString(), upload.body.contains("XSBLicenseException"));
    }

    @Test
    public void signOutEndsTheSession() throws IOException {
        String id = program.signIn();
        // The job list answers 200 first to prove the session is live, so the 401 after the DELETE
        // can only come from the sign-out.
        assertEquals(200, program.request("GET", "/api/endeavour/job/", id, null).status);
        assertEquals(204, program.request("DELETE", SESSION, id, null).status);
        Response after = program.request("GET", "/api/endeavour/job/", id, null);
        assertEquals(after.toString(), 401, after.status);
        // A DELETE without a session id is a 400 naming the missing id, not a 401.
        Response noId = program.request("DELETE", SESSION, null, null);
        assertEquals(noId.toString(), 400, noId.status);
        assertTrue(noId.toString(), noId.body.contains("XSBMissingSessionidException"));
    }

    @Test
    public void metadataIsChangedReadAndRemoved() throws IOException {
        String id = program.signIn();
        String path = SESSION + "metadata/" + KEY;
        // Here the key is in the path; the later GET must show the stored map.
        Response changed = program.request("POST", path + "?action=changeMetadata", id, "{\"metadata\":{\"theme\":\"dark\"}}");
        assertEquals(changed.toString(), 200, changed.status);
        Response read = program.request("GET", path, id, null);
        assertEquals(read.toString(), 200, read.status);
        assertTrue(read.body, read.body.contains("\"theme\":\"dark\""));

        // Same action with the key in the body instead of the path. A null for theme leaves no
        // theme in the answer, while size is set.
        Response byKey = program.request("POST", SESSION + "metadata?action=changeMetadata", id,
                "{\"key\":\"" + KEY + "\",\"metadata\":{\"theme\":null,\"size\":2}}");
        assertEquals(byKey.toString(), 200, byKey.status);
        assertTrue(byKey.body, byKey.body.contains("\"size\":2") && !byKey.body.contains("theme"));

        // After the DELETE the same key reads as 404, so the whole entry is gone.
        assertEquals(204, program.request("DELETE", path, id, null).status);
        assertEquals(404, program.request("GET", path, id, null).status);
    }

    @Test
    public void metadataOfAnotherUserIsForbiddenAndBadKeyNotFound() throws IOException {
        String id = program.signIn();
        // Same type and middle part with another user's name gives 403.
        Response other = program.request("GET", SESSION + "metadata/NATIVE_USER:1000:someone", id, null);
        assertEquals(other.toString(), 403, other.status);
        // A type part that is not a known user type gives 404, even with the signed-in user's own
        // name.
        Response bad = program.request("POST", SESSION + "metadata/NOTYPE:1000:" + Program.USER + "?action=changeMetadata",
                id, "{\"metadata\":{}}");
        assertEquals(bad.toString(), 404, bad.status);
    }

    /** The key of the same name under another user type, or of the name in other letter case, is another user's. */
    @Test
    public void metadataOfAnotherUserTypeOrNameCaseIsForbidden() throws IOException {
        String id = program.signIn();
        // Same name under LDAP_USER is 403, so the type is part of who owns the key.
        Response type = program.request("POST", SESSION + "metadata/LDAP_USER:1000:" + Program.USER + "?action=changeMetadata",
                id, "{\"metadata\":{\"theme\":\"dark\"}}");
        assertEquals(type.toString(), 403, type.status);
        // The upper-cased name is 403, so the name compare is case-sensitive.
        Response name = program.request("POST", SESSION + "metadata/NATIVE_USER:1000:" + Program.USER.toUpperCase()
                + "?action=changeMetadata", id, "{\"metadata\":{\"theme\":\"dark\"}}");
        assertEquals(name.toString(), 403, name.status);
    }

    /** The sign-in gives a user with a password age of 90 days the time its password expires: 90 days after it was set. */
    @Test
    public void aPasswordExpiresItsAgeInDaysAfterItWasSet() {
        // The user is built and added through the service bean, bypassing HTTP, with a password
        // age of 90.
        UserDTO user = new UserDTO();
        user.setName("aged");
        user.setTenantId(TenantDTO.DEFAULT_TENANT_ID);
        user.setUserType(UserDTO.UserType.NATIVE_USER);
        user.setUserPassword(PasswordEncoder.encodePassword(Program.PASSWORD));
        user.setPasswordAge(90);
        program.bean(UserServiceInternal.class).add(user);

        // The difference must be 90 days in milliseconds: 90 × 24 × 60 × 60 × 1000 =
        // 7,776,000,000. The 90L keeps this in long, since it is beyond int range.
        UserDTO signedIn = program.bean(AuthService.class).loginSuccessful("aged");
        assertEquals(90L * 24 * 60 * 60 * 1000, signedIn.getPasswordExpiresAt() - signedIn.getCreationTime().getTime());
    }
}
