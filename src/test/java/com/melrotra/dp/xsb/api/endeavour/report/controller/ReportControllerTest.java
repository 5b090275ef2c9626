/*
 * Tests the report HTTP API against the canned reports the program lists and custom reports
 * derived from them. json checks the expected status and then parses the body with Jackson. names
 * collects the report names from a list. refused checks that a call failed with a status of 400 or
 * more and that the error body's id field names the expected exception. Three tests expect the
 * list to hold exactly two reports, which shows that refused or unlisted records do not add to it.
 */
package com.melrotra.dp.xsb.api.endeavour.report.controller;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.ClassRule;
import org.junit.Test;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.melrotra.dp.xsb.persistence.dao.ReportDAO;
import com.melrotra.dp.xsb.persistence.dto.ReportDTO;
import com.melrotra.dp.xsb.start.Program;

/**
 * The report API at /api/endeavour/report: the canned reports of the included-reports list and
 * their parameters, and custom reports made from them.
 */
public class ReportControllerTest {

    @ClassRule
    public static final Program program = new Program();

    /**
     * The status is checked before parsing, so a wrong status fails with the whole response rather
     * than a parse error.
     */
    private static JsonNode json(Program.Response response, int status) throws Exception {
        assertEquals(response.toString(), status, response.status);
        return new ObjectMapper().readTree(response.body);
    }

    private static List<String> names(JsonNode reports) {
        List<String> names = new ArrayList<>();
        // Iterates the reports array; a body without that key would make get return null and the
        // loop throw.
        for (JsonNode report : reports.get("reports")) {
            names.add(report.get("name").asText());
        }
        return names;
    }

    /** The request is refused with the named error. */
    private static void refused(Program.Response response, String error) throws Exception {
        // Any status from 400 up passes, so the check rests on the error id in the body rather
        // than on one exact code.
        assertEquals(response.toString(), true, response.status >= 400);
        assertEquals(response.toString(), error, new ObjectMapper().readTree(response.body).get("id").asText());
    }

    @Test
    public void cannedReportsAndTheirParametersAreListed() throws Exception {
        String sessionId = program.signIn();
        JsonNode reports = json(program.request("GET", "/api/endeavour/report/", sessionId, null), 200);
        assertEquals(reports.toString(), 2, reports.get("reports").size());
        assertEquals(true, names(reports).contains("FilesByCategory") && names(reports).contains("FilesByAge"));

        // Report 1002's first parameter has display name FileExtensions, the key the custom report
        // below fills in.
        JsonNode parameters = json(program.request("GET", "/api/endeavour/report/1002/parameter", sessionId, null), 200);
        JsonNode parameter = parameters.get("reportParameters").get(0);
        assertEquals(parameters.toString(), "FileExtensions", parameter.get("displayName").asText());
        assertEquals("File extensions", parameter.get("promptText").asText());
    }

    @Test
    public void aCustomReportIsCreatedUpdatedAndDeleted() throws Exception {
        String sessionId = program.signIn();
        // parentId 1002 makes this a custom report of that canned one. paramValues is keyed by the
        // parent's parameter FileExtensions, and the response echoes it back.
        JsonNode created = json(program.request("POST", "/api/endeavour/report/", sessionId,
                "{\"parentId\": 1002, \"name\": \"Old text files\", \"description\": \"mine\","
                        + " \"paramValues\": {\"FileExtensions\": \"txt\"}}"), 201);
        String id = created.get("id").asText();
        assertEquals(created.toString(), true, created.get("custom").asBoolean());
        assertEquals("1002", created.get("parentId").asText());
        assertEquals("txt", created.get("paramValues").get("FileExtensions").asText());

        // The PUT carries only description and paramValues; the response shows both replaced, txt
        // becoming log.
        JsonNode updated = json(program.request("PUT", "/api/endeavour/report/" + id, sessionId,
                "{\"description\": \"text files\", \"paramValues\": {\"FileExtensions\": \"log\"}}"), 200);
        assertEquals(updated.toString(), "text files", updated.get("description").asText());
        assertEquals("log", updated.get("paramValues").get("FileExtensions").asText());

        assertEquals(204, program.request("DELETE", "/api/endeavour/report/" + id, sessionId, null).status);
        // After the 204 delete, the same id is refused as a record that does not exist.
        refused(program.request("GET", "/api/endeavour/report/" + id, sessionId, null), "XSBRecordDoesNotExistException");
    }

    @Test
    public void aCannedReportWhoseDesignIsNoLongerInstalledIsNotFound() throws Exception {
        String sessionId = program.signIn();
        // the record that a canned report keeps in the store once its design is no longer installed
        ReportDTO retired = new ReportDTO();
        retired.setName("RetiredReport");
        retired.setDisplayName("Retired report");
        retired.setCategory("File");
        // Stored directly as a bundle record named RetiredReport. Reading it gives
        // XSBReportNotExistException, and the list still counts only the two reports.
        retired.setIsBundle(true);
        Long id = program.bean(ReportDAO.class).create(retired);
        refused(program.request("GET", "/api/endeavour/report/" + id, sessionId, null), "XSBReportNotExistException");
        assertEquals(2, json(program.request("GET", "/api/endeavour/report/", sessionId, null), 200).get("reports").size());
    }

    @Test
    public void cannedReportsAreNeitherUpdatedNorDeletedAndACustomOneNeedsAParent() throws Exception {
        String sessionId = program.signIn();
        // 1001 is a canned report: updating or deleting it is refused with the parent errors, and
        // a POST with no parentId is refused for lack of a parent.
        refused(program.request("PUT", "/api/endeavour/report/1001", sessionId, "{\"description\": \"x\"}"),
                "XSBReportInvalidUpdateParentException");
        refused(program.request("DELETE", "/api/endeavour/report/1001", sessionId, null), "XSBReportInvalidDeleteParentException");
        refused(program.request("POST", "/api/endeavour/report/", sessionId, "{\"name\": \"orphan\"}"),
                "XSBParentReportNotExistException");
        assertEquals(2, json(program.request("GET", "/api/endeavour/report/", sessionId, null), 200).get("reports").size());
    }
}
