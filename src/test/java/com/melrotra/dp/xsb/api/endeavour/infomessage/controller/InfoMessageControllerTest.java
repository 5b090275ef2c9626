/*
 * Checks the info-message API against one catalog entry that is written through LogMessageDAO
 * before any test runs. The class setup signs in once and keeps the session id in a static field
 * that both tests reuse, so it has to run first. The tests then read the entry over HTTP, first by
 * language alone and then by language and name. They also check a language the entry was not found
 * under, and a request sent with no session.
 */
package com.melrotra.dp.xsb.api.endeavour.infomessage.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;

import com.melrotra.dp.xsb.persistence.dao.LogMessageDAO;
import com.melrotra.dp.xsb.persistence.dto.LogMessageDTO;
import com.melrotra.dp.xsb.start.Program;
import com.melrotra.dp.xsb.start.Program.Response;

/** Info messages of the message catalog, listed by language and read by name. */
public class InfoMessageControllerTest {

    @ClassRule
    public static final Program program = new Program();

    private static final String MESSAGES = "/api/endeavour/infomessage/";
    private static String session;

    @BeforeClass
    public static void addMessage() {
        session = program.signIn();
        LogMessageDTO message = new LogMessageDTO();
        message.setName("JOB_DISK_LOW");
        message.setMessageId("CTGGA0001");
        message.setMessage("Disk {0} is low");
        // Upsert writes the row even when an entry with this name is already stored. The list test
        // depends on there being exactly one entry, because it expects "total":1.
        program.bean(LogMessageDAO.class).upsert(message);
    }

    @Test
    public void infoMessagesAreListedAndRead() throws Exception {
        Response all = program.request("GET", MESSAGES + "en_us", session, null);
        assertEquals(all.toString(), 200, all.status);
        assertTrue(all.body, all.body.contains("JOB_DISK_LOW") && all.body.contains("\"total\":1"));

        Response one = program.request("GET", MESSAGES + "en_us/JOB_DISK_LOW", session, null);
        assertEquals(one.toString(), 200, one.status);
        assertTrue(one.body, one.body.contains("CTGGA0001") && one.body.contains("Disk {0} is low"));
    }

    @Test
    public void unknownMessagesAreEmptyAndRefusedRequestsGetErrors() throws Exception {
        // A known name under another language still answers 200, but without the stored message
        // id. So a missing language comes back as an empty result, not as 404.
        Response unknown = program.request("GET", MESSAGES + "de_de/JOB_DISK_LOW", session, null);
        assertEquals(unknown.toString(), 200, unknown.status);
        assertFalse(unknown.body, unknown.body.contains("CTGGA0001"));
        // A null session is refused with 401.
        assertEquals(401, program.request("GET", MESSAGES + "en_us", null, null).status);
    }
}
