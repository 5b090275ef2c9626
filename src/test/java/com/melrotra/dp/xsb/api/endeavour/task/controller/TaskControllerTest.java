/*
 * Creates a task over the REST API, then updates its status and result and reads it back. It also
 * asks for an id no task is expected to have and checks for the not-found error in the answer.
 */
package com.melrotra.dp.xsb.api.endeavour.task.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.ClassRule;
import org.junit.Test;

import com.melrotra.dp.xsb.start.Program;

/** Tasks through the program's start. */
public class TaskControllerTest {

    @ClassRule
    public static final Program program = new Program();

    private static final String TASK = "/api/endeavour/task/";

    @Test
    public void aTaskIsCreatedReadAndUpdated() throws Exception {
        String session = program.signIn();
        Program.Response created = program.request("POST", TASK, session,
                "{\"name\":\"export\",\"type\":\"async\",\"status\":\"PENDING\"}");
        assertEquals(created.toString(), 201, created.status);
        // The regex keeps only the digits of taskId, and (?s) lets .* cross line breaks. If the
        // field is absent, the whole body is left in id and the later paths are wrong.
        String id = created.body.replaceAll("(?s).*\"taskId\":\"(\\d+)\".*", "$1");
        Program.Response updated = program.request("PUT", TASK + id, session, "{\"status\":\"COMPLETED\",\"result\":\"done\"}");
        assertEquals(updated.toString(), 200, updated.status);
        Program.Response read = program.request("GET", TASK + id, session, null);
        assertTrue(read.body, read.status == 200 && read.body.contains("\"name\":\"export\"")
                && read.body.contains("\"status\":\"COMPLETED\"") && read.body.contains("\"result\":\"done\""));
        // Only the exception name in the body is checked here, not the status.
        Program.Response missing = program.request("GET", TASK + "424242", session, null);
        assertTrue(missing.body, missing.body.contains("TaskRecordDoesNotExistException"));
    }
}
