/*
 * Integration test of the alert API against one running program per class. Setup signs in once and
 * stores two alerts straight through the notification DAO: a WARN from disk1 and an ERROR from
 * disk2. The tests then read them back over HTTP with the shared session. Because the program and
 * its stored alerts persist for the whole class, each test leaves the alert count as it found it.
 * The one test that clears an alert only acknowledges it and does not remove it.
 */
package com.melrotra.dp.xsb.api.endeavour.alert.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;

import com.melrotra.dp.xsb.persistence.dao.NotificationDAO;
import com.melrotra.dp.xsb.persistence.dto.AlertDTO;
import com.melrotra.dp.xsb.start.Program;
import com.melrotra.dp.xsb.start.Program.Response;

/** Alerts raised by monitors, as the alert API lists, filters, aggregates, acknowledges and downloads them. */
public class AlertControllerTest {

    /**
     * One program instance is started for the whole class, so alerts stored here are visible to
     * every test in it.
     */
    @ClassRule
    public static final Program program = new Program();

    private static final String ALERTS = "/api/endeavour/alert/message";
    /**
     * Held statically because JUnit creates a new instance per test, while sign-in runs only once
     * in the class setup.
     */
    private static String session;
    /**
     * Kept so the clear request can address this alert by the UUID the DAO gave it.
     */
    private static AlertDTO error;

    @BeforeClass
    public static void raiseAlerts() {
        // Sign-in comes first so the session exists before any test issues requests.
        session = program.signIn();
        raise("WARN", "disk1");
        error = raise("ERROR", "disk2");
    }

    /** An alert as the file-storage monitor raises it. */
    private static AlertDTO raise(String type, String source) {
        // The id is left null so the DAO assigns one, and the returned object, not this one,
        // carries the stored identity and UUID.
        AlertDTO alert = new AlertDTO();
        alert.setId(null);
        alert.setName("SYSTEM_DISK_SPACE_LOW");
        alert.setCategory("SYSTEM");
        alert.setType(type);
        alert.setStatus("ACTIVE");
        alert.setDataSource(source);
        alert.setUnique(true);
        return program.bean(NotificationDAO.class).addAlert(alert, true);
    }

    private static String filter(String json) {
        // URL-encodes the JSON so its brackets, braces and quotes survive in a query string; for
        // example "[{" becomes "%5B%7B".
        return "?filter=" + URLEncoder.encode(json, StandardCharsets.UTF_8);
    }

    @Test
    public void alertsAreListedFilteredAggregatedAcknowledgedAndDownloaded() throws Exception {
        Response all = program.request("GET", ALERTS, session, null);
        assertEquals(all.toString(), 200, all.status);
        // The body is matched as raw text, so these checks assume compact JSON with no spaces
        // around the colons.
        assertTrue(all.body, all.body.contains("\"total\":2") && all.body.contains("\"unacknowledged\":2"));

        Response errors = program.request("GET", ALERTS + filter("[{\"property\":\"type\",\"value\":\"ERROR\",\"op\":\"=\"}]"), session, null);
        assertTrue(errors.body, errors.body.contains("\"total\":1") && errors.body.contains("disk2") && !errors.body.contains("disk1"));

        // Clearing the ERROR alert lowers the unacknowledged count from 2 to 1 while the total
        // stays 2.
        Response cleared = program.request("POST", ALERTS + "/" + error.getUUID() + "?action=clear", session, null);
        assertEquals(cleared.toString(), 200, cleared.status);
        assertTrue(program.request("GET", ALERTS, session, null).body.contains("\"unacknowledged\":1"));

        Response csv = program.request("GET", ALERTS + "/download/csv", session, null);
        assertEquals(200, csv.status);
        assertTrue(csv.body, csv.body.contains("SYSTEM_DISK_SPACE_LOW") && csv.body.contains("disk1"));

        // Counts alerts grouped by type, sorted by count descending; with one WARN and one ERROR
        // the expected total is 2.
        Response counts = program.request("POST", ALERTS + "?action=aggregation", session,
                "{\"op\":[{\"operationType\":\"count\",\"fieldName\":\"type\",\"outputFieldName\":\"count\"}],"
                        + "\"group\":[{\"fieldName\":\"type\",\"outputFieldName\":\"type\"}],"
                        + "\"sort\":[{\"key\":\"count\",\"direction\":\"DESC\"}],\"recordlimit\":10}");
        assertEquals(counts.toString(), 200, counts.status);
        assertTrue(counts.body, counts.body.contains("\"total\":2"));
    }

    @Test
    public void anAddedAlertKeepsItsAlertTime() throws Exception {
        Response added = program.request("POST", ALERTS, session,
                "{\"name\":\"SYSTEM_DISK_SPACE_LOW\",\"category\":\"SYSTEM\",\"type\":\"INFO\",\"status\":\"ACTIVE\","
                        + "\"dataSource\":\"disk3\",\"unique\":false,\"alertTime\":1600000000000}");
        // The added alert is deleted before the assertions run, so a failing assertion cannot
        // leave a third alert that would break the total of 2 expected by the other test.
        if (added.status == 201) {
            program.bean(NotificationDAO.class).deleteAlert(Program.field(added.body, "id"));
        }
        assertEquals(added.toString(), 201, added.status);
        assertTrue(added.body, added.body.contains("\"alertTime\":1600000000000"));
    }

    @Test
    public void refusedOrUnknownRequestsGetErrors() throws Exception {
        // A request with no session is refused with 401 before any lookup.
        assertEquals(401, program.request("GET", ALERTS, null, null).status);
        // The id has the 24-hex-digit form but matches no alert, so the answer is 404 rather than
        // 400.
        assertEquals(404, program.request("GET", ALERTS + "/6b1ffb12c4100b25a19f7770", session, null).status);
        // An aggregation whose operation list is empty is refused as a bad request.
        assertEquals(400, program.request("POST", ALERTS + "?action=aggregation", session, "{\"op\":[]}").status);
    }
}
