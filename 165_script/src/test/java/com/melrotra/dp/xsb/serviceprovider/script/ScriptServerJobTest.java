package com.melrotra.dp.xsb.serviceprovider.script;

import static org.junit.Assert.assertTrue;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.apache.sshd.server.shell.ProcessShellFactory;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.melrotra.dp.xsb.persistence.dao.BlobDAO;
import com.melrotra.dp.xsb.persistence.dao.EndeavourPolicyDAO;
import com.melrotra.dp.xsb.persistence.dto.BlobDTO;
import com.melrotra.dp.xsb.persistence.dto.EndeavourPolicyDTO;
import com.melrotra.dp.xsb.persistence.dto.TenantDTO;
import com.melrotra.dp.xsb.start.Program;
import com.sun.net.httpserver.HttpServer;

/**
 * A script job whose command runs the policy's guest script: the script, kept in the program's blob store, runs on a
 * Linux script server over SSH (an SSH server on this machine), its output in the job log. The script server and
 * script APIs that the policy's hrefs name are not in the tree: a small HTTP server answers them here; the credential
 * is an identity user made over the identity API.
 */
public class ScriptServerJobTest {

    @ClassRule
    public static final Program program = new Program();

    static SshServer sshd;
    static HttpServer api;
    static final Map<String, String> resources = new HashMap<>();

    @BeforeClass
    public static void servers() throws Exception {
        sshd = SshServer.setUpDefaultServer();
        sshd.setHost("127.0.0.1");
        sshd.setPort(0);
        sshd.setKeyPairProvider(new SimpleGeneratorHostKeyProvider());
        sshd.setPasswordAuthenticator((user, password, s) -> "scripts".equals(user) && "Scr1pt-pw".equals(password));
        sshd.setCommandFactory((channel, command) -> new ProcessShellFactory(command, "/bin/sh", "-c", command).createShell(channel));
        sshd.start();
        api = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        api.createContext("/api/", exchange -> {
            String body = "PUT".equals(exchange.getRequestMethod()) ? "{}" : resources.get(exchange.getRequestURI().getPath());
            byte[] bytes = (body == null ? "{}" : body).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(body == null ? 404 : 200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        api.start();
        String user = program.identityUser(program.signIn(), "scripts-" + System.nanoTime(), "scripts", "Scr1pt-pw");
        resources.put("/api/scriptserver/1", "{\"id\":\"1\",\"name\":\"ss1\",\"hostAddress\":\"127.0.0.1\",\"portNumber\":" + sshd.getPort()
                + ",\"osType\":\"linux\",\"resourceType\":\"scriptserver\",\"osuser\":{\"href\":\"" + user
                + "\"},\"links\":{\"self\":{\"href\":\"" + api("/api/scriptserver/1") + "\"}}}");
    }

    @AfterClass
    public static void stop() throws Exception {
        api.stop(0);
        sshd.stop();
    }

    static String api(String path) {
        return "http://127.0.0.1:" + api.getAddress().getPort() + path;
    }

    /** A script uploaded to the blob store, as the script API's resource of that id. */
    static String script(String id, String text) {
        BlobDTO blob = new BlobDTO();
        blob.setName("script-" + System.nanoTime());
        Long storeId = program.bean(BlobDAO.class).create(blob, text.getBytes(StandardCharsets.UTF_8));
        resources.put("/api/script/" + id, "{\"id\":\"" + id + "\",\"name\":\"" + id + ".sh\",\"storeId\":\"" + storeId + "\"}");
        return api("/api/script/" + id);
    }

    /** Runs a script job whose one command is the policy's guest prescript; returns its session and log once it ended. */
    static String run(String name, String scriptHref) throws Exception {
        String session = program.signIn();
        EndeavourPolicyDTO policy = new EndeavourPolicyDTO();
        policy.setName(name);
        policy.setType("script");
        policy.setServiceId("serviceprovider.script");
        policy.setSpecStr("{\"commands\":[{\"desc\":\"on script server\",\"data\":\"" + ScriptServiceProviderConstants.POLICY_RUN_PRESCRIPT_ON_GUEST
                + "\"}],\"option\":{\"runScriptsInOrder\":true,\"stopExecOnFailure\":true}}");
        policy.setSpecType("JSON");
        policy.setScript(new ObjectMapper().readValue("{\"preGuest\":{\"appserver\":{\"href\":\"" + api("/api/scriptserver/1")
                + "\"},\"script\":{\"href\":\"" + scriptHref + "\",\"args\":[\"alpha\"]}}}", EndeavourPolicyDTO.Script.class));
        policy.setTenantId(TenantDTO.DEFAULT_TENANT_ID);
        Long policyId = (Long) program.bean(EndeavourPolicyDAO.class).create(policy);
        String ran = program.runJob(session, name, policyId, "COMPLETED|FAILED");
        return ran.replaceAll("(?s).*?\"sessionId\":\"(\\d+)\".*", "$1") + "\n" + ran;
    }

    @Test
    public void aScriptJobRunsItsScriptOnTheScriptServer() throws Exception {
        String ran = run("onserver", script("hello", "#!/bin/sh\necho \"script $(basename \"$0\") says $((6*7)) to session $3\"\n"));
        String sessionId = ran.substring(0, ran.indexOf('\n'));
        assertTrue(ran, ran.contains("\"status\":\"COMPLETED\""));
        assertTrue(ran, ran.contains("script hello.sh says 42 to session " + sessionId));
    }

    @Test
    public void aScriptThatExitsNonZeroFailsTheJob() throws Exception {
        String ran = run("failsonserver", script("failing", "#!/bin/sh\necho 'disk full' >&2\nexit 4\n"));
        assertTrue(ran, ran.contains("\"status\":\"FAILED\"") && ran.contains("disk full"));
    }
}
