package com.melrotra.dp.xsb.api.endeavour.catalog.netapp.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;

import com.melrotra.dp.xsb.serviceprovider.catalog.netapp.StorageInventoryJobTest;
import com.melrotra.dp.xsb.start.Program;
import com.melrotra.dp.xsb.start.Program.Response;
import com.sun.net.httpserver.HttpServer;

/** The NetApp catalog API over what the storage inventory stored from the ONTAP stand-in. */
public class NetappCatalogControllerTest {

    @ClassRule
    public static final Program program = new Program();

    static final String BASE = "/api/endeavour/catalog/netapp/";
    static HttpServer ontap;
    static String session;

    @BeforeClass
    public static void inventory() throws Exception {
        ontap = Program.startOntap();
        session = program.signIn();
        String ran = StorageInventoryJobTest.runInventory(program, session, StorageInventoryJobTest.register(program, session, ontap, "netapp1!"));
        assertTrue(ran, ran.contains("\"status\":\"COMPLETED\""));
    }

    @AfterClass
    public static void stopCluster() {
        ontap.stop(0);
    }

    static String group(String body, String regex) {
        Matcher m = Pattern.compile(regex).matcher(body);
        assertTrue(body, m.find());
        return m.group(1);
    }

    /** A volume of the listing read by its link, by its key, and its versions (one a run of the inventory). */
    @Test
    public void readsObjectsByIdAndByKeyAndTheirVersions() throws Exception {
        Response types = program.request("GET", BASE + "?embed=(children)", session, null);
        assertTrue(types.toString(), types.status == 200 && types.body.contains("/catalog/netapp/volume"));
        String self = volumeLink("vol1");
        Response read = program.request("GET", self, session, null);
        assertEquals(read.toString(), 200, read.status);
        assertTrue(read.body, read.body.contains("\"name\":\"vol1\"") && read.body.contains("\"vserver\":\"vs1\""));
        String pk = group(read.body, "/volume/pk\\.([^/\"]+)/versions");
        Response byPk = program.request("GET", BASE + "volume/pk." + pk, session, null);
        assertEquals(byPk.toString(), 200, byPk.status);
        assertTrue(byPk.body, byPk.body.contains("\"name\":\"vol1\""));
        Response versions = program.request("GET", BASE + "volume/pk." + pk + "/versions", session, null);
        assertEquals(versions.toString(), 200, versions.status);
        assertTrue(versions.body, versions.body.contains(pk));
    }

    /** The link of a volume of the listing, by its name. */
    static String volumeLink(String name) throws Exception {
        Response volumes = program.request("GET", BASE + "volume?embed=(children(properties))", session, null);
        int at = volumes.body.indexOf("\"name\":\"" + name + "\"");
        assertTrue(volumes.toString(), at > 0);
        return group(volumes.body.substring(volumes.body.lastIndexOf("{\"links\"", at)), "\"self\":\\{\"rel\":\"self\",\"href\":\"http://[^/]+(/[^\"]+)\"");
    }

    /** A catalogued volume's comment is changed, then the volume is deleted from the catalog. */
    @Test
    public void updatesAndDeletesAnObject() throws Exception {
        String vol2 = volumeLink("vol2");
        Response updated = program.request("PUT", vol2, session, "{\"comment\":\"scratch space\"}");
        assertEquals(updated.toString(), 200, updated.status);
        assertTrue(program.request("GET", vol2, session, null).body.contains("\"comment\":\"scratch space\""));
        assertEquals(204, program.request("DELETE", vol2, session, null).status);
        assertEquals(404, program.request("GET", vol2, session, null).status);
    }

    /** The distinct action over the catalogued volumes; a request naming no property is refused. */
    @Test
    public void runsTheDistinctAction() throws Exception {
        Response distinct = program.request("POST", BASE + "volume?action=distinct", session, "{\"propertyName\":\"aggr\"}");
        assertEquals(distinct.toString(), 200, distinct.status);
        assertTrue(distinct.body, distinct.body.contains("aggr1"));
        Response noProperty = program.request("POST", BASE + "volume?action=distinct", session, "{}");
        assertEquals(noProperty.toString(), 400, noProperty.status);
    }

    /** An id that no object has, a key that none has, and a type that the catalog does not hold are refused. */
    @Test
    public void refusesUnknownObjectsAndTypes() throws Exception {
        Response unknown = program.request("GET", BASE + "volume/0123456789abcdef01234567", session, null);
        assertEquals(unknown.toString(), 404, unknown.status);
        Response unknownPk = program.request("GET", BASE + "volume/pk.no-such-volume/versions", session, null);
        assertEquals(unknownPk.toString(), 404, unknownPk.status);
        Response badType = program.request("GET", BASE + "nosuchtype", session, null);
        assertTrue(badType.toString(), badType.status >= 400 && badType.status < 500);
    }
}
