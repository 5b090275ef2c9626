package com.melrotra.dp.xsb.api.endeavour.report.reportinstance.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.ClassRule;
import org.junit.Test;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.melrotra.dp.xsb.start.Program;

/**
 * A report run through /api/endeavour/report and its instance read through
 * /api/endeavour/report/reportinstance: the design reads the NetApp file catalog through the REST data
 * source, and the instance is rendered in each format.
 */
public class ReportInstanceControllerTest {

    @ClassRule
    public static final Program program = new Program();

    private static JsonNode json(Program.Response response, int status) throws Exception {
        assertEquals(response.toString(), status, response.status);
        return new ObjectMapper().readTree(response.body);
    }

    /** Runs the report and waits for its task; returns the new instance's name. */
    static String run(String sessionId, String reportId, String body) throws Exception {
        JsonNode accepted = json(program.request("POST", "/api/endeavour/report/" + reportId + "?action=run", sessionId, body), 202);
        String location = accepted.get("location").asText();
        String taskPath = location.substring(location.indexOf("/api/"));
        for (int i = 0; i < 120; i++) {
            JsonNode task = json(program.request("GET", taskPath, sessionId, null), 200);
            String status = task.get("status").asText();
            if (!status.equals("RUNNING")) {
                assertEquals(task.toString(), "SUCCESS", status);
                String result = task.get("result").asText();
                return result.substring(result.lastIndexOf('/') + 1);
            }
            Thread.sleep(500);
        }
        throw new AssertionError("report run did not end");
    }

    @Test
    public void aRunReportIsReadAsHtmlPdfExcelAndWord() throws Exception {
        String sessionId = program.signIn();
        String name = run(sessionId, "1001", "{\"paramValues\": {}}");
        String path = "/api/endeavour/report/reportinstance/" + name;

        JsonNode instance = json(program.request("GET", path, sessionId, null), 200);
        assertEquals(instance.toString(), name, instance.get("name").asText());
        Program.Response html = program.request("GET", path + "/view/html", sessionId, null);
        assertEquals(html.toString(), 200, html.status);
        // the page holds the design's title and its table
        assertTrue(html.body, html.body.contains("Files by category") && html.body.contains("Extension"));
        // no data-set error (the rows of the NetApp file catalog are checked with the job that fills it)
        assertTrue(html.body, !html.body.contains("data set"));
        for (String format : new String[] { "pdf", "excel", "word" }) {
            Program.Response download = program.request("GET", path + "/download/" + format, sessionId, null);
            assertEquals(format + " " + download.status, 200, download.status);
            assertTrue(format, download.body.length() > 0);
        }
    }
}
