/*
 * Checks the trigger API: creation, a duplicate name, a page's total and the update of an unknown
 * id. It also links a trigger to a job made by JobControllerTest.scriptJob, then checks the job's
 * fire time in both the fire time list and the job itself. Activate times are whole seconds in the
 * future, so the exact number can be searched for in the JSON text.
 */
package com.melrotra.dp.xsb.api.endeavour.trigger.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.URLEncoder;

import org.junit.ClassRule;
import org.junit.Test;

import com.melrotra.dp.xsb.api.endeavour.job.controller.JobControllerTest;
import com.melrotra.dp.xsb.start.Program;

/** Triggers through the program's start: a schedule given to a job shows as the job's next fire time. */
public class TriggerControllerTest {

    @ClassRule
    public static final Program program = new Program();

    @Test
    public void aTriggerScheduledOnAJobGivesItsNextFireTime() throws Exception {
        String session = program.signIn();
        // Rounded down to a whole second and moved one hour ahead. For example, a clock of
        // 1,000,000,123 ms gives (1,000,000 + 3600) × 1000 = 1,003,600,000.
        long at = (System.currentTimeMillis() / 1000 + 3600) * 1000;
        String trigger = "{\"name\":\"hourly\",\"properties\":{\"type\":\"HOURLY\",\"frequency\":1,\"activateDate\":" + at + "}}";
        Program.Response created = program.request("POST", "/api/endeavour/trigger/", session, trigger);
        assertEquals(created.toString(), 201, created.status);
        // Keeps only the digits of the first-created trigger's id; the greedy .* takes the last
        // "id" field in the body.
        String id = created.body.replaceAll("(?s).*\"id\":\"(\\d+)\".*", "$1");
        // Posting the same trigger again, name included, is a conflict.
        Program.Response again = program.request("POST", "/api/endeavour/trigger/", session, trigger);
        assertEquals(again.toString(), 409, again.status);
        Program.Response once = program.request("POST", "/api/endeavour/trigger/", session,
                "{\"name\":\"once\",\"properties\":{\"type\":\"ONCE\",\"activateDate\":" + at + "}}");
        assertEquals(once.toString(), 201, once.status);

        // scriptJob creates a job named scheduled on this program and returns its id, which is
        // used as a path segment.
        String job = JobControllerTest.scriptJob(program, "scheduled");
        Program.Response added = program.request("POST", "/api/endeavour/job/" + job + "/trigger/" + id, session, "{}");
        assertEquals(added.toString(), 200, added.status);
        // The filter is URL-encoded; the list must show the activate time and the job's name.
        String filter = URLEncoder.encode("[{\"property\":\"jobId\",\"value\":\"" + job + "\"}]", "UTF-8");
        Program.Response firetimes = program.request("GET", "/api/endeavour/firetime/?filter=" + filter, session, null);
        assertTrue(firetimes.body, firetimes.body.contains("\"datetime\":" + at)
                && firetimes.body.contains("\"name\":\"scheduled\""));
        Program.Response read = program.request("GET", "/api/endeavour/job/" + job, session, null);
        assertTrue(read.body, read.body.contains("\"nextFireTime\":" + at));
    }

    @Test
    public void aPageOfTriggersTellsTheTotalOfAll() throws Exception {
        String session = program.signIn();
        // Two hours ahead and under other names. The other tests in the class add triggers too, so
        // the total is only checked to be at least 2.
        long at = (System.currentTimeMillis() / 1000 + 7200) * 1000;
        for (String name : new String[] { "paged1", "paged2" }) {
            Program.Response created = program.request("POST", "/api/endeavour/trigger/", session,
                    "{\"name\":\"" + name + "\",\"properties\":{\"type\":\"ONCE\",\"activateDate\":" + at + "}}");
            assertEquals(created.toString(), 201, created.status);
        }
        Program.Response all = program.request("GET", "/api/endeavour/trigger/", session, null);
        assertEquals(all.toString(), 200, all.status);
        // The greedy .* takes the digits after the last "total" in the body.
        String total = all.body.replaceAll("(?s).*\"total\":(\\d+).*", "$1");
        assertTrue(all.body, Integer.parseInt(total) >= 2);
        Program.Response page = program.request("GET", "/api/endeavour/trigger/?pageSize=1", session, null);
        assertEquals(page.toString(), 200, page.status);
        // The \D after the number stops a total of 2 from matching 20. A page of one trigger must
        // still report the total of all triggers.
        assertTrue(page.body, page.body.matches("(?s).*\"total\":" + total + "\\D.*"));
    }

    @Test
    public void anUpdateOfATriggerNotStoredIsNotFound() throws Exception {
        String session = program.signIn();
        long at = (System.currentTimeMillis() / 1000 + 3600) * 1000;
        // 999999 is an id no stored trigger is expected to have; the update must answer 404.
        Program.Response updated = program.request("PUT", "/api/endeavour/trigger/999999", session,
                "{\"name\":\"none\",\"properties\":{\"type\":\"ONCE\",\"activateDate\":" + at + "}}");
        assertEquals(updated.toString(), 404, updated.status);
    }
}
