/*
 * Runs a failing script job end to end and checks the mail it sends. An SMTP server is started on
 * a free port and registered over the SMTP API, and its href goes into the notification list of a
 * policy stored straight through the DAO. A job of that policy is then created and started, and
 * the test waits for one mail to check its recipient, subject, status table and job log
 * attachment. The href and the session id in the subject link each step to the one before.
 */
package com.melrotra.dp.xsb.serviceprovider.script;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Properties;

import javax.mail.internet.MimeMessage;

import org.junit.ClassRule;
import org.junit.Test;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.melrotra.dp.xsb.persistence.dao.EndeavourPolicyDAO;
import com.melrotra.dp.xsb.persistence.dto.EndeavourPolicyDTO;
import com.melrotra.dp.xsb.persistence.dto.TenantDTO;
import com.melrotra.dp.xsb.start.Program;

import stubs.SmtpServerLauncher;

/** A script job whose policy asks for e-mail notification mails its end through the SMTP server registered through the SMTP API. */
public class ScriptJobNotificationTest {

    @ClassRule
    public static final Program program = new Program();

    @Test
    public void aFailedScriptJobMailsItsStatusAndJobLogToThePolicyRecipients() throws Exception {
        // the job log attachment is written under the product's install folder
        Files.createDirectories(Paths.get("/opt/virgo/serviceability/logs/"));
        Properties settings = new Properties();
        // The socket is opened on port 0 only to learn a free port, and closed before the SMTP
        // server binds that port.
        try (ServerSocket s = new ServerSocket(0)) {
            settings.setProperty("smtp.port", String.valueOf(s.getLocalPort()));
        }
        // The SMTP server runs before its registration and the job, and the finally block stops it
        // even when an assertion fails.
        GreenMail mail = SmtpServerLauncher.start(settings);
        try {
            String session = program.signIn();
            Program.Response smtp = program.request("POST", "/api/smtp/", session, "{\"name\":\"relay\",\"hostAddress\":\"127.0.0.1\",\"portNumber\":"
                    + settings.getProperty("smtp.port") + ",\"fromAddress\":\"backup@example.com\",\"subjectPrefix\":\"[backup]\"}");
            assertEquals(smtp.toString(), 201, smtp.status);
            // Takes the href out of the self link of the created SMTP resource; the greedy prefix
            // picks the last self link in the body.
            String href = smtp.body.replaceAll("(?s).*\"self\":\\{[^}]*\"href\":\"([^\"]+)\".*", "$1");

            // stored as PolicyStore.create stores it (see JobControllerTest), with the notification settings of the policy spec
            EndeavourPolicyDTO policy = new EndeavourPolicyDTO();
            policy.setName("mailed");
            policy.setType("script");
            policy.setServiceId("serviceprovider.script");
            // The one command exits with code 3; the checks below expect the subject to end FAILED
            // and the log to show exit code 3.
            policy.setSpecStr("{\"commands\":[{\"desc\":\"fail\",\"data\":\"exit 3\"}],\"option\":{\"runScriptsInOrder\":true,\"stopExecOnFailure\":true},"
                    + "\"notification\":[{\"href\":\"" + href + "\",\"recipients\":[\"ops@example.com\"]}]}");
            policy.setSpecType("JSON");
            policy.setTenantId(TenantDTO.DEFAULT_TENANT_ID);
            Long policyId = (Long) program.bean(EndeavourPolicyDAO.class).create(policy);

            Program.Response job = program.request("POST", "/api/endeavour/job/", session, "{\"name\":\"mailed\",\"policyId\":\"" + policyId + "\"}");
            assertEquals(job.toString(), 201, job.status);
            // The greedy prefix keeps the last "id" string field of the body as the job id.
            String id = job.body.replaceAll("(?s).*\"id\":\"(\\d+)\".*", "$1");
            assertEquals(200, program.request("POST", "/api/endeavour/job/" + id + "?action=start", session, null).status);

            // Waits up to 60 seconds for at least one mail to arrive.
            assertTrue(mail.waitForIncomingEmail(60000, 1));
            MimeMessage sent = mail.getReceivedMessages()[0];
            assertEquals("ops@example.com", sent.getAllRecipients()[0].toString());
            assertTrue(sent.getSubject(), sent.getSubject().matches("\\[backup\\] Job status of Script job policy mailed \\(ID:\\d+\\):FAILED"));
            // The number after "ID:" in the subject is the session id, which also names the
            // attachment: a subject ending "(ID:17):FAILED" gives 17 and the file mailed-17.log.
            String sessionId = sent.getSubject().replaceAll(".*ID:(\\d+).*", "$1");
            String whole = GreenMailUtil.getWholeMessage(sent);
            // the status table of the session and its tasks, and the job log of what ran as attachment
            assertTrue(whole, whole.contains("<td>mailed</td>") && whole.contains("<td>Execute (Script)</td>")
                    && whole.contains("filename=mailed-" + sessionId + ".log") && whole.contains("Script exit code: 3"));
        } finally {
            mail.stop();
        }
    }
}
