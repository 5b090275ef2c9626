/*
 * Drives the Quartz scheduler inside the running program and checks that triggers fire and are
 * vetoed. The first test creates an hourly trigger through the trigger endpoint and binds a script
 * job to it. It then polls job sessions for up to 40 seconds, while a logback ListAppender on
 * QuartzPolicyGroupJob collects the execution message. The second test calls
 * CustomTriggerListener.vetoTrigger directly with pauses of a minute, so it takes over two minutes
 * to run.
 */
package com.melrotra.dp.xsb.scheduleprovider.quartz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.net.URLEncoder;

import org.junit.ClassRule;
import org.junit.Test;
import org.quartz.Scheduler;
import org.quartz.SchedulerFactory;
import org.quartz.TriggerKey;
import org.slf4j.LoggerFactory;

import ch.qos.logback.classic.Logger;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.read.ListAppender;

import com.melrotra.dp.xsb.api.endeavour.job.controller.JobControllerTest;
import com.melrotra.dp.xsb.start.Program;

/** The scheduler through the program's start: a trigger due in a few seconds fires its job into a job session. */
public class QuartzScheduleProviderTest {

    @ClassRule
    public static final Program program = new Program();

    @Test
    public void aTriggerDueSoonFiresItsJobIntoAJobSession() throws Exception {
        Scheduler scheduler = program.bean(SchedulerFactory.class).getScheduler();
        assertTrue(scheduler.isStarted());
        // The appender is attached to the job class's logger so the test can read the message
        // logged when the trigger's target runs.
        ListAppender<ILoggingEvent> log = new ListAppender<>();
        log.start();
        ((Logger) LoggerFactory.getLogger(QuartzPolicyGroupJob.class)).addAppender(log);

        String session = program.signIn();
        // Rounds the clock down to a whole second and adds 10 seconds; for example, 1700000000123
        // ms becomes 1700000010000.
        long at = (System.currentTimeMillis() / 1000 + 10) * 1000;
        Program.Response created = program.request("POST", "/api/endeavour/trigger/", session,
                "{\"name\":\"soon\",\"properties\":{\"type\":\"HOURLY\",\"frequency\":1,\"activateDate\":" + at + "}}");
        assertEquals(created.toString(), 201, created.status);
        // Pulls the numeric id out of the JSON response; that id is also the name of the Quartz
        // trigger key checked next.
        String id = created.body.replaceAll("(?s).*\"id\":\"(\\d+)\".*", "$1");
        assertTrue(scheduler.checkExists(new TriggerKey(id)));
        String job = JobControllerTest.scriptJob(program, "fired");
        assertEquals(200, program.request("POST", "/api/endeavour/job/" + job + "/trigger/" + id, session, "{}").status);

        String filter = URLEncoder.encode("[{\"property\":\"jobId\",\"value\":\"" + job + "\"}]", "UTF-8");
        Program.Response sessions = null;
        // Polls once a second for at most 40 tries and stops as soon as the filtered session list
        // no longer reports a total of 0.
        for (int i = 0; i < 40 && (sessions == null || sessions.body.contains("\"total\":0")); i++) {
            Thread.sleep(1000);
            sessions = program.request("GET", "/api/endeavour/jobsession/?filter=" + filter, session, null);
        }
        // The log line carries the trigger id as targetID, which ties the firing to this trigger
        // rather than to another one.
        assertTrue(log.list.toString(), log.list.stream().anyMatch(e -> e.getFormattedMessage().equals("QUARTZ JOB EXECUTE targetID " + id)));
        assertTrue(sessions.body, sessions.body.contains("\"jobId\":\"" + job + "\"") && sessions.body.contains("\"jobName\":\"fired\""));
    }

    /** A trigger's repeat within two minutes of its last run is vetoed; two minutes after that run it runs again. */
    @Test
    public void aVetoedRepeatDoesNotKeepTheTriggerVetoed() throws Exception {
        CustomTriggerListener listener = program.bean(CustomTriggerListener.class);
        String target = "every-minute";
        assertFalse(listener.vetoTrigger(target));
        // At 61 seconds the repeat falls inside the two-minute window and is vetoed. Another 61
        // seconds puts it 122 seconds after the run allowed by the first call, past the 120-second
        // window.
        Thread.sleep(61_000);
        assertTrue(listener.vetoTrigger(target));
        Thread.sleep(61_000);
        assertFalse(listener.vetoTrigger(target));
    }
}
