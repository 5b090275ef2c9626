/*
 * Sends one job notification end to end. It starts a GreenMail SMTP server on a free port,
 * registers it through /api/smtp/, stores a job session, and hands a NotificationRequest to the
 * service from NotificationServiceFactory. The request points at the registered SMTP entry through
 * the self href of the create response, and asks for a report template body plus a file
 * attachment. The one received message is then checked for recipient, sender, subject prefix,
 * rendered table and attachment. The mail server is stopped in finally so a failed assertion does
 * not leave it running.
 */
package com.melrotra.dp.xsb.service.notification.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.List;
import java.util.Properties;

import javax.mail.internet.MimeMessage;

import org.junit.ClassRule;
import org.junit.Test;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.melrotra.dp.xsb.commons.MessageContent;
import com.melrotra.dp.xsb.executor.notify.NotificationRequest;
import com.melrotra.dp.xsb.persistence.dao.JobsessionDAO;
import com.melrotra.dp.xsb.persistence.dto.JobsessionDTO;
import com.melrotra.dp.xsb.service.notification.NotificationService;
import com.melrotra.dp.xsb.service.notification.NotificationServiceFactory;
import com.melrotra.dp.xsb.start.Program;

import stubs.SmtpServerLauncher;

/** A job's mail through the notification service, sent by the e-mail notify executor over an SMTP server registered through the SMTP API. */
public class NotificationEMailNotifierTest {

    @ClassRule
    public static final Program program = new Program();

    @Test
    public void aJobNotificationIsMailedThroughTheRegisteredSmtpServer() throws Exception {
        Properties settings = new Properties();
        // Port 0 makes the system assign a free port; the socket is closed at the end of the try
        // so that GreenMail can bind the same port.
        try (ServerSocket s = new ServerSocket(0)) {
            settings.setProperty("smtp.port", String.valueOf(s.getLocalPort()));
        }
        GreenMail mail = SmtpServerLauncher.start(settings);
        try {
            String session = program.signIn();
            Program.Response smtp = program.request("POST", "/api/smtp/", session, "{\"name\":\"relay\",\"hostAddress\":\"127.0.0.1\",\"portNumber\":"
                    + settings.getProperty("smtp.port") + ",\"fromAddress\":\"backup@example.com\",\"subjectPrefix\":\"[backup]\"}");
            assertEquals(smtp.toString(), 201, smtp.status);
            File report = File.createTempFile("summary", ".txt");
            Files.write(report.toPath(), "3 volumes protected".getBytes("UTF-8"));

            JobsessionDTO jobsession = new JobsessionDTO();
            jobsession.setJobName("nightly");
            long now = System.currentTimeMillis();
            // Start is 90000 ms before end, which the report renders as 1 min 30 secs.
            jobsession.setStart(now - 90000);
            jobsession.setEnd(now);
            // Only the id of the stored session goes into the request, so the duration in the mail
            // has to come from this record, since the request carries no times.
            Long sessionId = program.bean(JobsessionDAO.class).addJobsession(jobsession).getSessionId();

            // as ReportJobExecutor makes it at the end of a session, with the notification settings of its policy
            NotificationRequest request = new NotificationRequest();
            // Captures the href inside the response's self object, which is the form in which the
            // request names its SMTP server.
            request.setSmtp(smtp.body.replaceAll("(?s).*\"self\":\\{[^}]*\"href\":\"([^\"]+)\".*", "$1"));
            request.setTo("ops@example.com;not an address");
            request.setJobsessionId(sessionId);
            request.setPolicyName("nightly");
            request.setStatus("COMPLETED");
            request.setSubject("Job status of nightly");
            request.setBody(List.of(new MessageContent(MessageContent.MessageContentName.REPORT.name(),
                    MessageContent.MessageContentType.TEMPLATE.name(), MessageContent.MessageContentInfo.DEFAULT.name())));
            request.setAttachment(List.of(new MessageContent("summary.txt", MessageContent.MessageContentType.FILE.name(), report.getPath())));
            ((NotificationService) program.bean(NotificationServiceFactory.class).getService()).sendNotification(request);

            // Returns false if one message has not arrived within 10000 ms, and the assertion then
            // fails.
            assertTrue(mail.waitForIncomingEmail(10000, 1));
            MimeMessage sent = mail.getReceivedMessages()[0];
            assertEquals(1, sent.getAllRecipients().length);
            assertEquals("ops@example.com", sent.getAllRecipients()[0].toString());
            assertEquals("backup@example.com", sent.getFrom()[0].toString());
            // The subject is the SMTP entry's subjectPrefix, one space, then the request's
            // subject.
            assertEquals("[backup] Job status of nightly", sent.getSubject());
            String whole = GreenMailUtil.getWholeMessage(sent);
            assertTrue(whole, whole.contains("<td>nightly</td>") && whole.contains("<td>1 min 30 secs </td><td>COMPLETED</td>")
                    && whole.contains("filename=summary.txt") && whole.contains("3 volumes protected"));
        } finally {
            mail.stop();
        }
    }
}
