package com.melrotra.dp.xsb.start;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.rules.ExternalResource;

import com.melrotra.dp.xsb.commons.encryption.PasswordEncoder;
import com.melrotra.dp.xsb.persistence.dao.XSBRecordDoesNotExistException;
import com.melrotra.dp.xsb.persistence.dto.TenantDTO;
import com.melrotra.dp.xsb.persistence.dto.UserDTO;
import com.melrotra.dp.xsb.service.authentication.AuthService;
import com.melrotra.dp.xsb.service.user.internal.UserServiceInternal;

import com.sun.net.httpserver.HttpServer;

import de.bwaldvogel.mongo.MongoServer;
import stubs.MongoServerLauncher;
import stubs.OntapServerLauncher;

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

    /** The value of the first string field of that name in a JSON body; fails the test when the body has none. */
    public static String field(String body, String name) {
        Matcher m = Pattern.compile("\"" + name + "\":\"([^\"]+)\"").matcher(body);
        if (!m.find()) {
            throw new AssertionError(body);
        }
        return m.group(1);
    }

    /** An identity user (the account that a registration names by href) made over the identity API; its href. */
    public String identityUser(String session, String name, String username, String password) throws IOException {
        Response user = request("POST", "/api/identity/user", session,
                "{\"name\":\"" + name + "\",\"username\":\"" + username + "\",\"password\":\"" + password + "\"}");
        if (user.status != 201) {
            throw new AssertionError(user.toString());
        }
        return "http://localhost:8082/api/identity/user/" + user.body.replaceAll("(?s).*?\"id\":\"(\\d+)\".*", "$1");
    }

    /** The ONTAP stand-in, started on a free port. */
    public static HttpServer startOntap() throws IOException {
        Properties settings = OntapServerLauncher.settings();
        settings.setProperty("ontap.port", String.valueOf(freePort()));
        return OntapServerLauncher.start(settings);
    }

    /**
     * Registers the ONTAP stand-in as the storage system cluster1 (its account an identity user) under a new site, the
     * default site if asked; its node id.
     */
    public String registerOntap(String session, HttpServer ontap, boolean defaultSite) throws IOException {
        Response site = request("POST", "/api/site/", session, "{\"name\":\"Lab\"" + (defaultSite ? ",\"defaultSite\":true}" : "}"));
        if (site.status != 201) {
            throw new AssertionError(site.toString());
        }
        Response created = request("POST", "/api/netapp/", session, "{\"name\":\"cluster1\",\"hostAddress\":\"127.0.0.1\",\"portNumber\":"
                + ontap.getAddress().getPort() + ",\"sslConnection\":false,\"siteId\":\"" + field(site.body, "id")
                + "\",\"user\":{\"href\":\"" + identityUser(session, "ontap", "admin", "netapp1!") + "\"}}");
        if (created.status != 201) {
            throw new AssertionError(created.toString());
        }
        return field(created.body, "nodeId");
    }

    /**
     * Creates a job of the policy, starts it and waits for its session to reach one of the end statuses (a regex
     * alternative) and for the last line of its job log, which comes through the message queue; returns the
     * session, its tasks and its log, a line each.
     */
    public String runJob(String session, String name, Long policyId, String endStatuses) throws Exception {
        Response job = request("POST", "/api/endeavour/job/", session, "{\"name\":\"" + name + "\",\"policyId\":\"" + policyId + "\"}");
        if (job.status != 201) {
            throw new AssertionError(job.toString());
        }
        String id = job.body.replaceAll("(?s).*\"id\":\"(\\d+)\".*", "$1");
        Response started = request("POST", "/api/endeavour/job/" + id + "?action=start", session, null);
        if (started.status != 200) {
            throw new AssertionError(started.toString());
        }
        String filter = URLEncoder.encode("[{\"property\":\"jobId\",\"value\":\"" + id + "\"}]", "UTF-8");
        Response sessions = null;
        for (int i = 0; i < 90 && (sessions == null || !sessions.body.matches("(?s).*\"status\":\"(" + endStatuses + ")\".*")); i++) {
            Thread.sleep(1000);
            sessions = request("GET", "/api/endeavour/jobsession/?filter=" + filter, session, null);
        }
        String sessionId = sessions.body.replaceAll("(?s).*\"sessionId\":\"(\\d+)\".*", "$1");
        String logFilter = URLEncoder.encode("[{\"property\":\"jobsessionId\",\"value\":\"" + sessionId + "\",\"op\":\"=\"}]", "UTF-8");
        Response log = null;
        for (int i = 0; i < 30 && (log == null || !log.body.contains("END_POLICY_JOB")); i++) {
            Thread.sleep(1000);
            log = request("GET", "/api/endeavour/log/job?pageSize=500&filter=" + logFilter, session, null);
        }
        return sessions.body + "\n" + request("GET", "/api/endeavour/jobsession/" + sessionId + "/task", session, null).body
                + "\n" + log.body;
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
