/*
 * Report policies are stored directly through the policy DAO; their jobs are created and started
 * through the job API. The export test polls job sessions until one reaches a final status. The
 * mail test registers a GreenMail SMTP server through the SMTP API and puts its self href into
 * each policy's notification. It then runs two jobs in order, so the running message counts 1 and
 * 2 pick out each job's mail.
 */
package com.melrotra.dp.xsb.serviceprovider.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.ServerSocket;
import java.net.URLEncoder;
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

/**
 * A report job (policy of serviceprovider.report) started through the job API: it runs the report
 * of its source, renders the instance and mails it to the recipients of the SMTP server registered
 * through the SMTP API.
 */
public class ReportJobTest {

    @ClassRule
    public static final Program program = new Program();

    private static Long policy(String name, String source, String smtpHref) {
        return policy(name, "{\"source\":[" + source + "],\"option\":{\"renderPdf\":true,\"renderWord\":false,\"renderExcel\":false},"
                + "\"notification\":[{\"href\":\"" + smtpHref + "\",\"recipients\":[\"ops@example.com\"]}]}");
    }

    /**
     * The id that create returns is cast to Long; the job API later receives it as the string
     * policyId.
     */
    private static Long policy(String name, String spec) {
        EndeavourPolicyDTO policy = new EndeavourPolicyDTO();
        policy.setName(name);
        policy.setType("report");
        policy.setServiceId("serviceprovider.report");
        policy.setSpecStr(spec);
        policy.setSpecType("JSON");
        policy.setTenantId(TenantDTO.DEFAULT_TENANT_ID);
        return (Long) program.bean(EndeavourPolicyDAO.class).create(policy);
    }

    /** Creates the policy's job and starts it; the job's id. */
    private static String start(String session, Long policyId) throws Exception {
        // Naming the job after the policy id gives each policy its own job name.
        Program.Response job = program.request("POST", "/api/endeavour/job/", session, "{\"name\":\"job" + policyId + "\",\"policyId\":\"" + policyId + "\"}");
        assertEquals(job.toString(), 201, job.status);
        // The greedy leading (?s).* makes this take the last "id" with a digit value in the body;
        // if nothing matches, replaceAll returns the whole body unchanged.
        String id = job.body.replaceAll("(?s).*\"id\":\"(\\d+)\".*", "$1");
        // Starting with a null body sends no action name.
        assertEquals(200, program.request("POST", "/api/endeavour/job/" + id + "?action=start", session, null).status);
        return id;
    }

    /**
     * count is the total number of mails expected so far, not the number for this job. The wait
     * lasts up to 120000 ms for at least count messages, and the result is entry count - 1; the
     * second call, with count 2, returns getReceivedMessages()[1].
     */
    private static MimeMessage runAndReadMail(String session, GreenMail mail, Long policyId, int count) throws Exception {
        start(session, policyId);
        assertTrue(mail.waitForIncomingEmail(120000, count));
        return mail.getReceivedMessages()[count - 1];
    }

    /** A report job asked to export its data with no notification set ends completed. */
    @Test
    public void aReportJobWithExportAndNoNotificationCompletes() throws Exception {
        String session = program.signIn();
        String id = start(session, policy("export", "{\"source\":[{\"href\":\"http://localhost:8082/api/endeavour/report/1001\",\"name\":\"FilesByCategory\",\"id\":\"1001\"}],"
                + "\"option\":{\"renderPdf\":true,\"renderWord\":false,\"renderExcel\":false,\"export\":true}}"));
        // The filter JSON is URL-encoded so that its quotes and brackets survive in the query
        // string.
        String filter = URLEncoder.encode("[{\"property\":\"jobId\",\"value\":\"" + id + "\"}]", "UTF-8");
        Program.Response sessions = null;
        // The loop runs at least once because i starts at 0, so sessions is non-null at the
        // assertion. It makes at most 120 one-second polls and stops at the first final status.
        for (int i = 0; i < 120 && (sessions == null || !sessions.body.matches("(?s).*\"status\":\"(COMPLETED|PARTIAL|FAILED)\",\"statusDisplayName\".*")); i++) {
            Thread.sleep(1000);
            sessions = program.request("GET", "/api/endeavour/jobsession/?filter=" + filter, session, null);
        }
        assertTrue(sessions.body, sessions.body.contains("\"status\":\"COMPLETED\",\"statusDisplayName\""));
    }

    @Test
    public void aReportJobMailsItsRenderedInstanceAndAnUnknownReportFailsTheJob() throws Exception {
        Properties settings = new Properties();
        // Binding port 0 finds a free port; the socket closes before GreenMail binds that port.
        try (ServerSocket s = new ServerSocket(0)) {
            settings.setProperty("smtp.port", String.valueOf(s.getLocalPort()));
        }
        GreenMail mail = SmtpServerLauncher.start(settings);
        try {
            String session = program.signIn();
            Program.Response smtp = program.request("POST", "/api/smtp/", session, "{\"name\":\"relay\",\"hostAddress\":\"127.0.0.1\",\"portNumber\":"
                    + settings.getProperty("smtp.port") + ",\"fromAddress\":\"backup@example.com\",\"subjectPrefix\":\"[backup]\"}");
            assertEquals(smtp.toString(), 201, smtp.status);
            // [^}]* keeps the match inside the self object, so the href comes from the self link.
            String href = smtp.body.replaceAll("(?s).*\"self\":\\{[^}]*\"href\":\"([^\"]+)\".*", "$1");

            Long policyId = policy("weekly", "{\"href\":\"http://localhost:8082/api/endeavour/report/1001\",\"name\":\"FilesByCategory\",\"id\":\"1001\"}", href);
            MimeMessage sent = runAndReadMail(session, mail, policyId, 1);
            assertEquals("ops@example.com", sent.getAllRecipients()[0].toString());
            assertTrue(sent.getSubject(), sent.getSubject().matches(
                    "\\[backup\\] Job status of Report job policy weekly \\(Name: FilesByCategory ID:\\d+\\): COMPLETED"));
            String whole = GreenMailUtil.getWholeMessage(sent);
            // the rendered instance is attached
            assertTrue(whole, whole.contains("filename=FilesByCategory.pdf") && whole.contains("<td>weekly</td>"));

            // a source that names no report fails the job, and the mail says so
            Long unknown = policy("unknown", "{\"href\":\"http://localhost:8082/api/endeavour/report/999999\",\"name\":\"Gone\",\"id\":\"999999\"}", href);
            MimeMessage failed = runAndReadMail(session, mail, unknown, 2);
            // The ID digits are read from the subject itself because the report id is not known in
            // advance. If no ID is present, replaceAll returns the full subject and the endsWith
            // check fails.
            assertTrue(failed.getSubject(), failed.getSubject().endsWith("(Name: Gone ID:" + failed.getSubject().replaceAll(".*ID:(\\d+).*", "$1") + "): FAILED"));
            assertTrue(!GreenMailUtil.getWholeMessage(failed).contains("filename=Gone.pdf"));
        } finally {
            // Stopping the mail server in finally frees the port even when an assertion fails.
            mail.stop();
        }
    }
}
