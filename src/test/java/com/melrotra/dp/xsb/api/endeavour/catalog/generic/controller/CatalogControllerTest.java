/*
 * HTTP test of the generic catalog. It creates catalogs, object types inside them and objects
 * inside those, then lists and reads them back by the links that listings return. All tests share
 * one program and one session, so whatever a test creates stays for the rest of the class. For
 * that reason each test uses its own catalog name (Books, Maps, Films). One test adds an object
 * that refers to another object through a URL naming a different host, and expects the copy to
 * carry the source object's data.
 */
package com.melrotra.dp.xsb.api.endeavour.catalog.generic.controller;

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
 * The generic catalog over HTTP: catalogs, their object types, objects and schemas.
 */
public class CatalogControllerTest {

    @ClassRule
    public static final Program program = new Program();

    private static final String BASE = "/api/endeavour/catalog/generic/";
    private static String session;

    @BeforeClass
    public static void signIn() {
        session = program.signIn();
    }

    private static Response call(String method, String path, String json) throws Exception {
        return program.request(method, BASE + path, session, json);
    }

    @Test
    public void addsAndListsCatalogsObjectTypesAndObjects() throws Exception {
        // An empty path posts to the catalog root, creating a catalog named Books.
        assertEquals(201, call("POST", "", "{\"name\":\"Books\"}").status);
        Response catalogs = call("GET", "?embed=(children)", null);
        // The catalog's link uses the lowercased name, "books", and later paths address it that
        // way.
        assertTrue(catalogs.body, catalogs.body.contains("/generic/books\""));

        // Declares "title" as an index of the Novel type; the object posted next supplies that
        // field.
        assertEquals(201, call("POST", "books", "{\"name\":\"Novel\",\"indexes\":[\"title\"]}").status);
        Response types = call("GET", "books?embed=(children)", null);
        assertTrue(types.body, types.body.contains("/generic/books/novel\""));

        assertEquals(201, call("POST", "books/novel", "{\"jsonData\":{\"name\":\"Dune\",\"title\":\"Dune\"}}").status);
        Response list = call("GET", "books/novel?embed=(children(properties))", null);
        assertTrue(list.body, list.body.contains("\"title\":\"Dune\""));

        // Captures the path from "/generic/" through the object's 24-hex-digit id, leaving out the
        // scheme, host and API prefix.
        Matcher self = Pattern.compile("\"href\":\"[^\"]*(/generic/books/novel/[0-9a-f]{24})\"").matcher(list.body);
        assertTrue(list.body, self.find());
        // The capture starts at "/generic", so the catalog API prefix is put back in front of it
        // to form the request path.
        Response read = program.request("GET", "/api/endeavour/catalog" + self.group(1), session, null);
        assertEquals(read.toString(), 200, read.status);
        assertTrue(read.body, read.body.contains("\"title\":\"Dune\""));
        // A well-formed id that no object has gives 404.
        Response missing = call("GET", "books/novel/0123456789abcdef01234567", null);
        assertEquals(missing.toString(), 404, missing.status);
    }

    @Test
    public void addsAnObjectReadFromTheProgramsOwnApiWhicheverHostItsHrefNames() throws Exception {
        // Sets up the Maps catalog with two object types: Atlas holds the source object and Copy
        // receives the object that refers to it.
        assertEquals(201, call("POST", "", "{\"name\":\"Maps\"}").status);
        assertEquals(201, call("POST", "maps", "{\"name\":\"Atlas\"}").status);
        assertEquals(201, call("POST", "maps", "{\"name\":\"Copy\"}").status);
        assertEquals(201, call("POST", "maps/atlas", "{\"jsonData\":{\"name\":\"World\",\"title\":\"World\"}}").status);
        Response list = call("GET", "maps/atlas?embed=(children(properties))", null);
        Matcher self = Pattern.compile("\"href\":\"[^\"]*(/generic/maps/atlas/[0-9a-f]{24})\"").matcher(list.body);
        assertTrue(list.body, self.find());

        // the href as a client that reaches the server under its DNS name has it
        Response added = call("POST", "maps/copy", "{\"restURL\":\"http://backup.example:8082/api/endeavour/catalog"
                + self.group(1) + "\",\"uuid\":\"title\",\"session\":1}");
        assertEquals(added.toString(), 201, added.status);
        Response copies = call("GET", "maps/copy?embed=(children(properties))", null);
        assertTrue(copies.body, copies.body.contains("\"title\":\"World\""));
    }

    @Test
    public void refusesADuplicateCatalogAndAnUnknownOneAndAnObjectWithoutASession() throws Exception {
        assertEquals(201, call("POST", "", "{\"name\":\"Films\"}").status);
        Response again = call("POST", "", "{\"name\":\"films\"}");
        // "films" differs from the existing "Films" only in case, so it is refused as a duplicate
        // with 400.
        assertEquals("a catalog name is taken whatever its case: " + again, 400, again.status);
        Response unknown = call("GET", "nosuch/thing", null);
        assertEquals(unknown.toString(), 404, unknown.status);
        // Sent without a session, so it must get 401 even though the path names a type that was
        // never created.
        Response noSession = program.request("POST", BASE + "films/short", null, "{\"jsonData\":{}}");
        assertEquals(noSession.toString(), 401, noSession.status);
    }
}
