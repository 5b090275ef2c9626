package com.melrotra.dp.xsb.api.smtp.controller;

import static com.melrotra.dp.xsb.start.Program.field;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.ServerSocket;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.mail.internet.MimeMessage;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import com.melrotra.dp.xsb.commons.utility.SmtpUtils;
import com.melrotra.dp.xsb.start.Program;
import com.melrotra.dp.xsb.start.Program.Response;

import stubs.SmtpServerLauncher;

/**
 * SMTP servers over HTTP against GreenMail: register, list, read, update, send the test mail and
 * delete, and the refusals of a duplicate name and of a server that does not answer.
 */
public class SmtpControllerTest {

    @ClassRule
    public static final Program program = new Program();

    private static final String BASE = "/api/smtp/";
    /**
     * Started in startMailServer and stopped in stopMailServer; each server registered through
     * server points at its port.
     */
    private static GreenMail mail;
    private static int port;
    private static String session;

    @BeforeClass
    public static void startMailServer() throws Exception {
        // Chosen before GreenMail starts and handed to it as smtp.port, so the tests know the port
        // without asking the mail server.
        port = freePort();
        Properties settings = new Properties();
        settings.setProperty("smtp.port", String.valueOf(port));
        mail = SmtpServerLauncher.start(settings);
        session = program.signIn();
    }

    @AfterClass
    public static void stopMailServer() {
        mail.stop();
    }

    /**
     * Binding port 0 lets the operating system pick an unused port; its number is read and the
     * socket is closed, so nothing is listening on it afterwards.
     */
    private static int freePort() throws Exception {
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }

    private static String server(String name, int portNumber) {
        return "{\"name\":\"" + name + "\",\"hostAddress\":\"127.0.0.1\",\"portNumber\":" + portNumber
                + ",\"fromAddress\":\"backup@example.com\",\"subjectPrefix\":\"[backup]\"}";
    }

    @Test
    public void registersTestsUpdatesAndDeletesAServer() throws Exception {
        Response created = program.request("POST", BASE, session, server("mail", port));
        assertEquals(created.toString(), 201, created.status);
        // field pulls the id value out of the create reply for use in later paths.
        String id = field(created.body, "id");
        assertTrue(program.request("GET", BASE, session, null).body.contains("\"name\":\"mail\""));

        Response updated = program.request("PUT", BASE + id, session, "{\"comment\":\"office relay\"}");
        assertEquals(updated.toString(), 200, updated.status);
        Response read = program.request("GET", BASE + id, session, null);
        assertTrue(read.body, read.body.contains("\"comment\":\"office relay\""));
        assertTrue(read.body, read.body.contains("\"hostAddress\":\"127.0.0.1\""));

        Response test = program.request("POST", BASE + id + "?action=test", session, "{\"recipients\":[\"ops@example.com\"]}");
        assertEquals(test.toString(), 200, test.status);
        String status = program.request("GET", field(test.body, "statusHref").replaceFirst("^https?://[^/]+", ""), session, null).body;
        // Polls at most 100 times with 100 ms between tries, about ten seconds, and stops early
        // once the body no longer says RUNNING; a job still running after that fails the SUCCESS
        // assertion.
        for (int i = 0; i < 100 && status.contains("RUNNING"); i++) {
            Thread.sleep(100);
            status = program.request("GET", field(test.body, "statusHref").replaceFirst("^https?://[^/]+", ""), session, null).body;
        }
        assertTrue(status, status.contains("SUCCESS"));
        // Waits up to 5000 ms for one message, then checks that its first recipient is the one
        // named in the test request.
        assertTrue(mail.waitForIncomingEmail(5000, 1));
        MimeMessage sent = mail.getReceivedMessages()[0];
        assertEquals("ops@example.com", sent.getAllRecipients()[0].toString());

        assertEquals(204, program.request("DELETE", BASE + id, session, null).status);
        assertEquals(404, program.request("GET", BASE + id, session, null).status);
    }

    @Test
    public void itsUsedByLinkListsWhoUsesTheServer() throws Exception {
        Response created = program.request("POST", BASE, session, server("used", port));
        assertEquals(created.toString(), 201, created.status);
        String id = field(created.body, "id");
        // Captures the path part of the href inside the usedby object; [^}]* forbids a closing
        // brace before the href, so the href must come before any nested object within usedby.
        Matcher link = Pattern.compile("\"usedby\":\\{[^}]*\"href\":\"https?://[^/]+([^\"]+)\"")
                .matcher(program.request("GET", BASE + id, session, null).body);
        assertTrue(link.find());
        // No edge exists yet, so the usedby list reports a total of 0.
        assertTrue(program.request("GET", link.group(1), session, null).body.contains("\"total\":0"));

        // An edge from policy 5, named nightly, to this server with label USES must then appear as
        // the only entry of the usedby list.
        Response edge = program.request("POST", "/api/endeavour/association/edge", session,
                "{\"outVertex\":{\"type\":\"policy\",\"resourceId\":\"5\",\"name\":\"nightly\"},"
                        + "\"inVertex\":{\"type\":\"smtp\",\"resourceId\":\"" + id + "\",\"name\":\"used\"},\"label\":\"USES\"}");
        assertEquals(edge.toString(), 201, edge.status);
        Response users = program.request("GET", link.group(1), session, null);
        assertEquals(users.toString(), 200, users.status);
        assertTrue(users.body, users.body.contains("\"type\":\"policy\",\"id\":\"5\",\"name\":\"nightly\"")
                && users.body.contains("\"total\":1"));
    }

    @Test
    public void anIdentityUpgradeNamingOnlySomeFieldsChecksTheStoredServer() throws Exception {
        Response created = program.request("POST", BASE, session, server("upgraded", port));
        assertEquals(created.toString(), 201, created.status);
        String id = field(created.body, "id");

        // With upgradeIdentity=true and a body that names only comment, the update must still be
        // accepted and echo the new comment.
        Response updated = program.request("PUT", BASE + id + "?upgradeIdentity=true", session, "{\"comment\":\"moved\"}");
        assertEquals(updated.toString(), 200, updated.status);
        assertTrue(updated.body, updated.body.contains("\"comment\":\"moved\""));
    }

    @Test
    public void refusesADuplicateNameAndAServerThatDoesNotAnswer() throws Exception {
        Response first = program.request("POST", BASE, session, server("relay", port));
        assertEquals(first.toString(), 201, first.status);
        // Same name, host and port as the first; the refusal must name SmtpDuplicateHostException.
        Response duplicate = program.request("POST", BASE, session, server("relay", port));
        assertEquals(duplicate.toString(), 400, duplicate.status);
        assertTrue(duplicate.body, duplicate.body.contains("SmtpDuplicateHostException"));

        // freePort returns a port whose socket is already closed, so nothing answers there and the
        // create fails with XSBCommunicationException.
        Response silent = program.request("POST", BASE, session, server("silent", freePort()));
        assertEquals(silent.toString(), 400, silent.status);
        assertTrue(silent.body, silent.body.contains("XSBCommunicationException"));
    }

    @Test
    public void readsAServersCertificateWithoutSigningIn() throws Exception {
        // A separate SMTPS server on its own free port, stopped in finally even when an assertion
        // fails.
        GreenMail smtps = new GreenMail(new ServerSetup(freePort(), "127.0.0.1", ServerSetup.PROTOCOL_SMTPS));
        smtps.start();
        try {
            smtps.setUser("ops@example.com", "ops", "right");
            // The certificate is not yet trusted, so no password goes out: a wrong one does not stop the fetch.
            String certificate = SmtpUtils.getSmtpCertificateBody("127.0.0.1", smtps.getSmtps().getPort(), "ops", "wrong");
            // Only the PEM header of the returned text is checked, not the certificate's contents.
            assertTrue(certificate, certificate.startsWith("-----BEGIN CERTIFICATE-----"));
        } finally {
            smtps.stop();
        }
    }
}
