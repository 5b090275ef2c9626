/*
 * HTTP test of the application catalog, using one program and one session for the class. It lists
 * object types with their children embedded and opens queries. It then pages a query by the qid
 * number that the query response returns. The paging test depends on call order: open a query,
 * read its one short page, and then find the qid expired.
 */
package com.melrotra.dp.xsb.api.endeavour.catalog.applicationms.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;

import com.melrotra.dp.xsb.start.Program;
import com.melrotra.dp.xsb.start.Program.Response;

/**
 * The application catalog over HTTP: its object types, their objects and the query action.
 */
public class CatalogControllerTest {

    @ClassRule
    public static final Program program = new Program();

    private static final String BASE = "/api/endeavour/catalog/applicationms/";
    private static String session;

    @BeforeClass
    public static void signIn() {
        session = program.signIn();
    }

    /**
     * Every call is printed with its response, so a failing status can be traced in the test
     * output.
     */
    private static Response call(String method, String path, String json) throws Exception {
        Response r = program.request(method, BASE + path, session, json);
        System.out.println(method + " " + path + " -> " + r);
        return r;
    }

    @Test
    public void listsObjectTypesAndObjectsAndOpensAQuery() throws Exception {
        // Embedding children makes the listing include each object type's link, which the
        // assertion looks for.
        Response types = call("GET", "?embed=(children)", null);
        assertEquals(types.toString(), 200, types.status);
        assertTrue(types.body, types.body.contains("/applicationms/instance\"") && types.body.contains("/applicationms/database\""));

        Response instances = call("GET", "instance", null);
        assertEquals(instances.toString(), 200, instances.status);

        Response query = call("POST", "instance?action=query", "{\"filter\":\"[]\",\"pageSize\":5}");
        assertEquals(query.toString(), 200, query.status);
        // A query answers with a link carrying its qid, rather than with the objects themselves.
        assertTrue(query.body, query.body.contains("qid="));
    }

    @Test
    public void aQueryPageEndsItsSessionAndAQidNeverIssuedIsRefused() throws Exception {
        Response query = call("POST", "database?action=query", "{\"filter\":\"[]\"}");
        assertEquals(query.toString(), 200, query.status);
        // Captures only the digits after "qid=", so the number can be reused in the page requests.
        Matcher qid = Pattern.compile("qid=(\\d+)").matcher(query.body);
        assertTrue(query.body, qid.find());
        Thread.sleep(5);
        Response page = call("GET", "database?qid=" + qid.group(1), null);
        assertEquals(page.toString(), 200, page.status);
        Response again = call("GET", "database?qid=" + qid.group(1), null);
        // The first page holds every result, so reading it ends the query session and a second
        // read of the same qid gets 410 Gone.
        assertEquals("a short page expires the session: " + again, 410, again.status);
        // A qid that was never issued is a bad request (400), which differs from the 410 for an
        // expired one.
        Response never = call("GET", "database?qid=70", null);
        assertEquals(never.toString(), 400, never.status);
    }
}
