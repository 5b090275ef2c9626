package com.melrotra.dp.xsb.serviceprovider.script;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.apache.sshd.server.shell.ProcessShellFactory;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.melrotra.dp.xsb.persistence.dao.EndeavourPolicyDAO;
import com.melrotra.dp.xsb.persistence.dto.EndeavourPolicyDTO;
import com.melrotra.dp.xsb.persistence.dto.TenantDTO;
import com.melrotra.dp.xsb.start.Program;
import com.melrotra.dp.xsb.start.Program.Response;

/**
 * A script job whose command runs the policy's guest script: the script, kept in the program's blob store, runs on a
 * Linux script server over SSH (an SSH server on this machine), its output in the job log. The script server, the
 * script and the credential (an identity user) are registered over their APIs, as the policy's hrefs name them.
 */
public class ScriptServerJobTest {

    @ClassRule
    public static final Program program = new Program();

    static SshServer sshd;
    static String server;

    @BeforeClass
    public static void servers() throws Exception {
        sshd = SshServer.setUpDefaultServer();
        sshd.setHost("127.0.0.1");
        sshd.setPort(0);
        sshd.setKeyPairProvider(new SimpleGeneratorHostKeyProvider());
        sshd.setPasswordAuthenticator((user, password, s) -> "scripts".equals(user) && "Scr1pt-pw".equals(password));
        sshd.setCommandFactory((channel, command) -> new ProcessShellFactory(command, "/bin/sh", "-c", command).createShell(channel));
        sshd.start();
        String session = program.signIn();
        String user = program.identityUser(session, "scripts-" + System.nanoTime(), "scripts", "Scr1pt-pw");
        Response created = program.request("POST", "/api/scriptserver", session, "{\"name\":\"ss1\",\"hostAddress\":\"127.0.0.1\",\"portNumber\":"
                + sshd.getPort() + ",\"osType\":\"linux\",\"osuser\":{\"href\":\"" + user + "\"}}");
        assertEquals(created.toString(), 201, created.status);
        server = "http://localhost:8082/api/scriptserver/" + id(created.body);
    }

    @AfterClass
    public static void stop() throws Exception {
        sshd.stop();
    }

    static String id(String body) {
        return body.replaceAll("(?s).*?\"id\":\"(\\d+)\".*", "$1");
    }

    /** A script uploaded over the script API, as its href. */
    static String script(String name, String text) throws Exception {
        Response uploaded = program.request("POST", "/api/script?name=" + name, program.signIn(), text);
        assertEquals(uploaded.toString(), 201, uploaded.status);
        return "http://localhost:8082/api/script/" + id(uploaded.body);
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
        policy.setScript(new ObjectMapper().readValue("{\"preGuest\":{\"appserver\":{\"href\":\"" + server
                + "\"},\"script\":{\"href\":\"" + scriptHref + "\",\"args\":[\"alpha\"]}}}", EndeavourPolicyDTO.Script.class));
        policy.setTenantId(TenantDTO.DEFAULT_TENANT_ID);
        Long policyId = (Long) program.bean(EndeavourPolicyDAO.class).create(policy);
        String ran = program.runJob(session, name, policyId, "COMPLETED|FAILED");
        return ran.replaceAll("(?s).*?\"sessionId\":\"(\\d+)\".*", "$1") + "\n" + ran;
    }

    @Test
    public void aScriptJobRunsItsScriptOnTheScriptServer() throws Exception {
        String ran = run("onserver", script("hello.sh", "#!/bin/sh\necho \"script $(basename \"$0\") says $((6*7)) to session $3\"\n"));
        String sessionId = ran.substring(0, ran.indexOf('\n'));
        assertTrue(ran, ran.contains("\"status\":\"COMPLETED\""));
        assertTrue(ran, ran.contains("script hello.sh says 42 to session " + sessionId));
    }

    @Test
    public void aScriptThatExitsNonZeroFailsTheJob() throws Exception {
        String ran = run("failsonserver", script("failing.sh", "#!/bin/sh\necho 'disk full' >&2\nexit 4\n"));
        assertTrue(ran, ran.contains("\"status\":\"FAILED\"") && ran.contains("disk full"));
    }
}
