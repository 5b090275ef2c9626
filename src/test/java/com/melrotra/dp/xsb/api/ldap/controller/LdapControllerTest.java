/*
 * Drives the LDAP-server HTTP endpoints from start to finish against an in-memory directory seeded
 * from a temporary LDIF file. The class rule runs the application for the whole class.
 * startDirectory then starts the directory on a free port, signs in once and creates an identity
 * user carrying the bind DN and password. Every registration body built by server points at that
 * user, so these statics must be set before any test runs. Each test registers under its own name
 * and takes the new id from the creation response with a regex, so no test reads another's record.
 */
package com.melrotra.dp.xsb.api.ldap.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;

import com.melrotra.dp.xsb.start.Program;
import com.melrotra.dp.xsb.start.Program.Response;
import com.unboundid.ldap.listener.InMemoryDirectoryServer;

import stubs.LdapServerLauncher;

/**
 * LDAP servers over HTTP against UnboundID's in-memory directory: register (which tests the
 * connection), list, read, update, list users and groups, delete, and the refusals.
 */
public class LdapControllerTest {

    static {
        // UnboundID serves the standard schema: groups are groupOfNames entries, as on OpenLDAP.
        System.setProperty("ldap.type", "openLDAP");
    }

    @ClassRule
    public static final Program program = new Program();

    private static final String BASE = "/api/ldap/";
    /**
     * Started in startDirectory and shut in stopDirectory; its listen port is the one every
     * successful registration points at.
     */
    private static InMemoryDirectoryServer directory;
    private static String session;
    /**
     * Href of the identity user holding the bind DN and password; server() embeds it as the
     * registered server's user, so it must be set before any registration body is built.
     */
    private static String bindUser;

    @BeforeClass
    public static void startDirectory() throws Exception {
        // deleteOnExit removes the seed file when the JVM exits, after the directory has read it.
        File ldif = File.createTempFile("directory", ".ldif");
        ldif.deleteOnExit();
        // LDIF records are separated by blank lines, and each parent entry comes before its
        // children so the import can place them. The tree holds a domain root, a people and a
        // groups unit, two inetOrgPerson entries and one groupOfNames whose single member is
        // alice.
        Files.write(ldif.toPath(), String.join("\n",
                "dn: dc=example,dc=com", "objectClass: domain", "dc: example", "",
                "dn: ou=people,dc=example,dc=com", "objectClass: organizationalUnit", "ou: people", "",
                "dn: ou=groups,dc=example,dc=com", "objectClass: organizationalUnit", "ou: groups", "",
                "dn: cn=alice,ou=people,dc=example,dc=com", "objectClass: inetOrgPerson", "cn: alice", "sn: Smith", "uid: alice", "",
                "dn: cn=bob,ou=people,dc=example,dc=com", "objectClass: inetOrgPerson", "cn: bob", "sn: Jones", "uid: bob", "",
                "dn: cn=backup-admins,ou=groups,dc=example,dc=com", "objectClass: groupOfNames", "cn: backup-admins",
                "member: cn=alice,ou=people,dc=example,dc=com", "").getBytes());
        Properties settings = new Properties();
        // Binding port 0 lets the OS pick a free port; the socket closes at the end of the try, so
        // the directory can bind that same port.
        try (ServerSocket s = new ServerSocket(0)) {
            settings.setProperty("ldap.port", String.valueOf(s.getLocalPort()));
        }
        settings.setProperty("ldap.bindDN", "cn=admin,dc=example,dc=com");
        settings.setProperty("ldap.bindPassword", "secret");
        settings.setProperty("ldap.ldif", ldif.getPath());
        // Hands the port, bind credentials and LDIF path to the launcher; the returned server is
        // kept for its port and for shutdown.
        directory = LdapServerLauncher.start(settings);

        session = program.signIn();
        // Returns the href of a new identity user named ldap-bind, whose username and password are
        // the directory's bind DN and password.
        bindUser = program.identityUser(session, "ldap-bind", "cn=admin,dc=example,dc=com", "secret");
    }

    @AfterClass
    public static void stopDirectory() {
        // true closes open client connections as well as the listener.
        directory.shutDown(true);
    }

    /**
     * Builds a registration body for the given name and port. Its base DN and user and group RDNs
     * match the seeded tree, so user lookups go under ou=people and group lookups under ou=groups.
     * The name is concatenated without escaping, so callers pass plain names.
     */
    private static String server(String name, int port) {
        return "{\"name\":\"" + name + "\",\"hostAddress\":\"127.0.0.1\",\"portNumber\":" + port
                + ",\"baseDN\":\"dc=example,dc=com\",\"userRDN\":\"ou=people\",\"groupRDN\":\"ou=groups\","
                + "\"userFilter\":\"cn={0}\",\"user\":{\"href\":\"" + bindUser + "\"}}";
    }

    @Test
    public void registersListsUsersAndGroupsUpdatesAndDeletesAServer() throws Exception {
        Response created = program.request("POST", BASE, session, server("directory", directory.getListenPort()));
        assertEquals(created.toString(), 201, created.status);
        // The optional quote accepts the id as either a JSON string or a bare number; both
        // "id":"17" and "id":17 capture 17.
        Matcher id = Pattern.compile("\"id\":\"?(\\d+)").matcher(created.body);
        assertTrue(created.body, id.find());
        String ldap = BASE + id.group(1);
        assertTrue(program.request("GET", BASE, session, null).body.contains("\"name\":\"directory\""));

        Response users = program.request("GET", ldap + "/user", session, null);
        assertEquals(users.toString(), 200, users.status);
        assertTrue(users.body, users.body.contains("alice") && users.body.contains("bob"));
        // A lookup of one user must return alice's entry alone, so bob's name must not appear.
        Response alice = program.request("GET", ldap + "/user/alice", session, null);
        assertEquals(alice.toString(), 200, alice.status);
        assertFalse(alice.body, alice.body.contains("bob"));

        Response groups = program.request("GET", ldap + "/group", session, null);
        assertEquals(groups.toString(), 200, groups.status);
        assertTrue(groups.body, groups.body.contains("backup-admins"));

        // The body carries only comment; the follow-up read must show it.
        Response updated = program.request("PUT", ldap, session, "{\"comment\":\"head office\"}");
        assertEquals(updated.toString(), 200, updated.status);
        assertTrue(updated.body, program.request("GET", ldap, session, null).body.contains("head office"));

        // A read after the delete still answers, with an error body that names the missing-server
        // exception; only the body is checked, not the status.
        assertEquals(204, program.request("DELETE", ldap, session, null).status);
        Response gone = program.request("GET", ldap, session, null);
        assertTrue(gone.toString(), gone.body.contains("XSBLdapServerDoesNotExistException"));
    }

    @Test
    public void itsUsedByLinkListsWhoUsesTheServer() throws Exception {
        Response created = program.request("POST", BASE, session, server("used", directory.getListenPort()));
        assertEquals(created.toString(), 201, created.status);
        Matcher id = Pattern.compile("\"id\":\"?(\\d+)").matcher(created.body);
        assertTrue(created.body, id.find());
        // Takes the href inside the usedby object ([^}]* keeps the match inside that object) and
        // keeps only the path after the scheme and host, so the link can be followed through
        // program.request.
        Matcher link = Pattern.compile("\"usedby\":\\{[^}]*\"href\":\"https?://[^/]+([^\"]+)\"")
                .matcher(program.request("GET", BASE + id.group(1), session, null).body);
        assertTrue(link.find());
        // No association exists yet, so the used-by list is empty.
        assertTrue(program.request("GET", link.group(1), session, null).body.contains("\"total\":0"));

        // Adds a USES edge from a site vertex to this server's vertex; the used-by list must then
        // show that site and a total of 1.
        Response edge = program.request("POST", "/api/endeavour/association/edge", session,
                "{\"outVertex\":{\"type\":\"site\",\"resourceId\":\"2\",\"name\":\"Branch\"},"
                        + "\"inVertex\":{\"type\":\"ldap\",\"resourceId\":\"" + id.group(1) + "\"},\"label\":\"USES\"}");
        assertEquals(edge.toString(), 201, edge.status);
        Response users = program.request("GET", link.group(1), session, null);
        assertEquals(users.toString(), 200, users.status);
        assertTrue(users.body, users.body.contains("\"type\":\"site\",\"id\":\"2\",\"name\":\"Branch\"")
                && users.body.contains("\"total\":1"));
    }

    @Test
    public void refusesAMissingHostAServerThatDoesNotAnswerAndAWrongBase() throws Exception {
        // The body has no hostAddress, so registration is refused with the host-address exception.
        Response noHost = program.request("POST", BASE, session, "{\"name\":\"none\",\"baseDN\":\"dc=example,dc=com\"}");
        assertTrue(noHost.toString(), noHost.body.contains("XSBLdapHostAddressNotValidException"));
        int closed;
        // The port is bound and at once released, so nothing listens on it and the connection test
        // made during registration fails.
        try (ServerSocket s = new ServerSocket(0)) {
            closed = s.getLocalPort();
        }
        Response silent = program.request("POST", BASE, session, server("silent", closed));
        assertTrue(silent.toString(), silent.status >= 400);
        // replace rewrites every dc=example in the body, so the base DN becomes dc=other,dc=com,
        // which the directory does not hold.
        Response wrongBase = program.request("POST", BASE, session, server("other", directory.getListenPort()).replace("dc=example", "dc=other"));
        assertTrue(wrongBase.toString(), wrongBase.status >= 400);
        // A refused registration must leave nothing behind in the list.
        assertFalse(program.request("GET", BASE, session, null).body.contains("\"name\":\"other\""));
    }

    @Test
    public void anUnregisteredGroupOffersItsProvisionLink() throws Exception {
        Response created = program.request("POST", BASE, session, server("provision", directory.getListenPort()));
        assertEquals(created.toString(), 201, created.status);
        Matcher id = Pattern.compile("\"id\":\"?(\\d+)").matcher(created.body);
        assertTrue(created.body, id.find());
        // backup-admins is not yet registered with the application, so its entry in the group list
        // carries a provisionUser link object.
        Response groups = program.request("GET", BASE + id.group(1) + "/group", session, null);
        assertEquals(groups.toString(), 200, groups.status);
        assertTrue(groups.body, groups.body.contains("backup-admins") && groups.body.contains("\"provisionUser\":{"));
    }
}
