/*
 * Test of the event API with one program and session for the class. Events are posted over HTTP,
 * listed, read by id, and filtered by event time to find only those after a given moment. Another
 * test searches the event service bean directly. Events stay stored across the tests of the class,
 * so the assertions look for specific event names rather than counts.
 */
package com.melrotra.dp.xsb.api.endeavour.event.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;

import com.melrotra.dp.xsb.persistence.dto.EventSearchCriteria;
import com.melrotra.dp.xsb.service.event.EventResultSet;
import com.melrotra.dp.xsb.service.event.EventServiceFactory;
import com.melrotra.dp.xsb.start.Program;
import com.melrotra.dp.xsb.start.Program.Response;

/** Events as jobs post them, listed, read and watched for new ones. */
public class EventControllerTest {

    @ClassRule
    public static final Program program = new Program();

    private static final String EVENTS = "/api/endeavour/event/";
    private static String session;

    @BeforeClass
    public static void signIn() {
        session = program.signIn();
    }

    /**
     * Asserts the 201 here, so every caller knows its event was stored before it goes on.
     */
    private Response post(String name) throws Exception {
        Response r = program.request("POST", EVENTS, session, "{\"name\":\"" + name + "\",\"type\":\"INFO\",\"category\":\"JOB\"}");
        assertEquals(r.toString(), 201, r.status);
        return r;
    }

    @Test
    public void eventsAreListedReadAndWatchedForNewOnes() throws Exception {
        post("JOB_STARTED");
        // The 5 ms pause falls between the first post and the timestamp, so that JOB_STARTED's
        // event time lies before "since". JOB_FINISHED is posted after "since" is taken.
        Thread.sleep(5);
        long since = System.currentTimeMillis();
        // Pulls the numeric id out of the created event's body for the read by id.
        String id = post("JOB_FINISHED").body.replaceAll("(?s).*\"id\":\"(\\d+)\".*", "$1");

        Response all = program.request("GET", EVENTS, session, null);
        assertTrue(all.body, all.body.contains("JOB_STARTED") && all.body.contains("JOB_FINISHED"));

        Response one = program.request("GET", EVENTS + id, session, null);
        assertEquals(one.toString(), 200, one.status);
        assertTrue(one.body, one.body.contains("JOB_FINISHED"));

        // Selects events with eventTime at or after "since", URL-encoded for the query string. It
        // should match JOB_FINISHED and not JOB_STARTED.
        String newer = URLEncoder.encode("[{\"property\":\"eventTime\",\"value\":" + since + ",\"op\":\">=\"}]", StandardCharsets.UTF_8);
        Response watched = program.request("GET", EVENTS + "?pageStartIndex=0&filter=" + newer, session, null);
        assertTrue(watched.body, watched.body.contains("JOB_FINISHED"));
        assertFalse(watched.body, watched.body.contains("JOB_STARTED"));
    }

    @Test
    public void aTaskFilterWithoutAJobSessionIdIsAnswered() throws Exception {
        // Filters only on a task id, with no job session id, and expects a 200 answer.
        String task = URLEncoder.encode("[{\"property\":\"jobsessionTaskId\",\"value\":5,\"op\":\"=\"}]", StandardCharsets.UTF_8);
        Response listed = program.request("GET", EVENTS + "?filter=" + task, session, null);
        assertEquals(listed.toString(), 200, listed.status);
    }

    @Test
    public void aSearchOfTheEventServicePagesThroughStoredEvents() throws Exception {
        post("JOB_SEARCHED");
        // Searches with empty criteria, so the posted event guarantees a non-empty first page. The
        // result set is closed after use.
        EventResultSet results = program.bean(EventServiceFactory.class).getService().executeSearch(new EventSearchCriteria());
        assertFalse(results.getFirstPage().isEmpty());
        results.close();
    }

    @Test
    public void refusedOrUnknownRequestsGetErrors() throws Exception {
        assertEquals(401, program.request("GET", EVENTS, null, null).status);
        // A numeric id that no event has gets 404.
        assertEquals(404, program.request("GET", EVENTS + "987654", session, null).status);
    }
}
