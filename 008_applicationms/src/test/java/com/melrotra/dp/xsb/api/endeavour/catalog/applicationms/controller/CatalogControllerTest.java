package com.melrotra.dp.xsb.api.endeavour.catalog.applicationms.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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

    private static Response call(String method, String path, String json) throws Exception {
        Response r = program.request(method, BASE + path, session, json);
        System.out.println(method + " " + path + " -> " + r);
        return r;
    }

    @Test
    public void listsObjectTypesAndObjectsAndRunsAQuery() throws Exception {
        Response types = call("GET", "?embed=(children)", null);
        assertEquals(types.toString(), 200, types.status);
        assertTrue(types.body, types.body.contains("\"id\":\"instance\"") && types.body.contains("\"id\":\"database\""));

        Response instances = call("GET", "instance", null);
        assertEquals(instances.toString(), 200, instances.status);

        Response query = call("POST", "instance?action=query", "{\"filter\":\"[]\",\"pageSize\":5}");
        assertEquals(query.toString(), 200, query.status);
        call("GET", "instance?qid=0", null);
        call("GET", "instance?qid=7", null);
        call("GET", "instance/0123456789abcdef01234567", null);
        call("GET", "nosuchtype", null);
    }
}
