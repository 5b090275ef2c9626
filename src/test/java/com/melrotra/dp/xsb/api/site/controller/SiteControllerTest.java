/*
 * Drives the site endpoints through one Program shared by all tests and one session signed in
 * before any test runs. Each test makes its own sites with create, which demands a 201 and takes
 * the numeric id out of the reply text. Later requests are checked by status code and by
 * substrings of the JSON body. All tests share the server's state, so the site names they create
 * must differ from test to test, or the first create of a repeated name would already get 400.
 */
package com.melrotra.dp.xsb.api.site.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;

import com.melrotra.dp.xsb.start.Program;
import com.melrotra.dp.xsb.start.Program.Response;

/**
 * Sites over HTTP: create, list, read, update and delete, and the rules that refuse a change. A delete
 * asks the association API (localhost:8082/api/endeavour/association, the stand-in under stubs/)
 * whether a resource uses the site.
 */
public class SiteControllerTest {

    @ClassRule
    public static final Program program = new Program();

    private static final String BASE = "/api/site/";
    private static String session;

    @BeforeClass
    public static void signIn() {
        session = program.signIn();
    }

    private static String create(String json) throws Exception {
        Response created = program.request("POST", BASE, session, json);
        assertEquals(created.toString(), 201, created.status);
        // Only a quoted run of digits matches: "id":"42" yields 42, while an unquoted or
        // non-numeric id makes the find assertion below fail.
        Matcher id = Pattern.compile("\"id\":\"(\\d+)\"").matcher(created.body);
        assertTrue(created.body, id.find());
        return id.group(1);
    }

    @Test
    public void createsListsReadsAndUpdatesASite() throws Exception {
        String id = create("{\"name\":\"Remote\",\"description\":\"second room\"}");

        Response list = program.request("GET", BASE, session, null);
        assertTrue(list.toString(), list.body.contains("\"name\":\"Remote\""));

        // Only name and loadBalanceRatio are sent; the ratio goes in as a bare number and must
        // read back unquoted as 70.
        Response updated = program.request("PUT", BASE + id, session, "{\"name\":\"Remote B\",\"loadBalanceRatio\":70}");
        assertEquals(updated.toString(), 200, updated.status);
        Response read = program.request("GET", BASE + id, session, null);
        assertTrue(read.body, read.body.contains("\"name\":\"Remote B\""));
        assertTrue("an update keeps what it does not name: " + read.body, read.body.contains("\"description\":\"second room\""));
        assertTrue(read.body, read.body.contains("\"loadBalanceRatio\":70"));

        // An id that no create here returned must give 404, not an empty 200.
        assertEquals(404, program.request("GET", BASE + "999", session, null).status);
    }

    @Test
    public void refusesADuplicateNameANegativeRateAndDroppingOrDeletingTheDefault() throws Exception {
        // Made the default site so that the last requests can check that the flag cannot be
        // cleared and that the site cannot be deleted.
        String id = create("{\"name\":\"Primary\",\"defaultSite\":true}");
        Response duplicate = program.request("POST", BASE, session, "{\"name\":\"Primary\"}");
        assertEquals(duplicate.toString(), 400, duplicate.status);
        assertTrue(duplicate.body, duplicate.body.contains("SiteExistsException"));

        Response rate = program.request("POST", BASE, session,
                "{\"name\":\"Throttled\",\"throttles\":[{\"rate\":\"-5\"}]}");
        assertEquals(rate.toString(), 400, rate.status);
        // The refused create must not leave a Throttled site in the list.
        assertFalse(program.request("GET", BASE, session, null).body.contains("Throttled"));

        Response undefault = program.request("PUT", BASE + id, session, "{\"defaultSite\":false}");
        assertEquals(undefault.toString(), 400, undefault.status);
        Response deleteDefault = program.request("DELETE", BASE + id, session, null);
        assertEquals(deleteDefault.toString(), 400, deleteDefault.status);
        // After both refusals the default site still reads back.
        assertEquals(200, program.request("GET", BASE + id, session, null).status);
    }

    @Test
    public void aSiteInUseIsKeptAndAnUnusedOneDeleted() throws Exception {
        String id = create("{\"name\":\"Branch\"}");
        // The edge runs from a resource (outVertex) to this site (inVertex) with label USES; the
        // refused delete must name that resource, vc1, in its body.
        String edge = "{\"outVertex\":{\"type\":\"vsphere\",\"resourceId\":\"7\",\"name\":\"vc1\"},"
                + "\"inVertex\":{\"type\":\"site\",\"resourceId\":\"" + id + "\",\"name\":\"Branch\"},\"label\":\"USES\"}";
        assertEquals(201, program.request("POST", "/api/endeavour/association/edge", session, edge).status);

        Response inUse = program.request("DELETE", BASE + id, session, null);
        assertEquals(inUse.toString(), 400, inUse.status);
        assertTrue(inUse.body, inUse.body.contains("SiteCannotBeDeletedInUseException") && inUse.body.contains("vc1"));
        assertEquals(200, program.request("GET", BASE + id, session, null).status);

        // The edge is removed by a path of outType, outId, inType, inId and label; after that the
        // same site delete succeeds with 204 and the site reads as 404.
        assertEquals(204, program.request("DELETE", "/api/endeavour/association/edge/vsphere/7/site/" + id + "/USES", session, null).status);
        Response deleted = program.request("DELETE", BASE + id, session, null);
        assertEquals(deleted.toString(), 204, deleted.status);
        assertEquals(404, program.request("GET", BASE + id, session, null).status);
    }
}
