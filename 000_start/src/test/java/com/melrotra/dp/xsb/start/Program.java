package com.melrotra.dp.xsb.start;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.rules.ExternalResource;

import com.melrotra.dp.xsb.commons.encryption.PasswordEncoder;
import com.melrotra.dp.xsb.persistence.dao.XSBRecordDoesNotExistException;
import com.melrotra.dp.xsb.persistence.dto.TenantDTO;
import com.melrotra.dp.xsb.persistence.dto.UserDTO;
import com.melrotra.dp.xsb.service.authentication.AuthService;
import com.melrotra.dp.xsb.service.user.internal.UserServiceInternal;

import de.bwaldvogel.mongo.MongoServer;
import stubs.MongoServerLauncher;

/**
 * A test's program: the MongoDB replacement on a free port and the program started on its own port
 * (server.port: the code calls its own API at localhost:8082), as a class rule. signIn() begins behind the license check of the session API: it adds a native
 * administrator through the user service and authenticates it as the sign-in does before it checks
 * the license.
 */
public class Program extends ExternalResource {

    public static final String USER = "tester";
    public static final String PASSWORD = "Tester-pw1";

    private MongoServer mongo;
    private Main main;

    @Override
    protected void before() throws Throwable {
        System.setProperty("mongodb.port", String.valueOf(freePort()));
        mongo = MongoServerLauncher.start(MongoServerLauncher.settings());
        main = Main.start();
    }

    @Override
    protected void after() {
        try {
            main.stop();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        mongo.shutdownNow();
    }

    public Main main() {
        return main;
    }

    public <T> T bean(Class<T> type) {
        return main.getRootContext().getBean(type);
    }

    /** A session id of the native administrator, made on the first call. */
    public String signIn() {
        UserServiceInternal users = bean(UserServiceInternal.class);
        try {
            users.get(USER);
        } catch (XSBRecordDoesNotExistException e) {
            UserDTO user = new UserDTO();
            user.setName(USER);
            user.setTenantId(TenantDTO.DEFAULT_TENANT_ID);
            user.setUserType(UserDTO.UserType.NATIVE_USER);
            user.setUserPassword(PasswordEncoder.encodePassword(PASSWORD));
            user.setFlags(UserDTO.USER_IS_CONFIGADMIN | UserDTO.CONFIGADMIN_DEFAULT_PASSWORD_CHANGED);
            users.add(user);
        }
        return bean(AuthService.class).authenticate(USER, PASSWORD).getID();
    }

    /** Sends a request to the program; returns the status and the body. */
    public Response request(String method, String path, String sessionId, String json) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + main.getPort() + path).openConnection();
        c.setRequestMethod(method);
        c.setRequestProperty("Accept", "application/json");
        if (sessionId != null) {
            c.setRequestProperty("X-Endeavour-Sessionid", sessionId);
        }
        if (json != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = c.getOutputStream()) {
                out.write(json.getBytes(StandardCharsets.UTF_8));
            }
        }
        int status = c.getResponseCode();
        InputStream in = status < 400 ? c.getInputStream() : c.getErrorStream();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        if (in != null) {
            in.transferTo(body);
        }
        return new Response(status, body.toString(StandardCharsets.UTF_8));
    }

    public static final class Response {
        public final int status;
        public final String body;

        Response(int status, String body) {
            this.status = status;
            this.body = body;
        }

        @Override
        public String toString() {
            return status + " " + body;
        }
    }

    static int freePort() throws IOException {
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }
}
