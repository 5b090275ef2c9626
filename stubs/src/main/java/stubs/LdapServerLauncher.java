package stubs;

import java.net.InetAddress;
import java.util.Properties;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;
import com.unboundid.ldap.sdk.LDAPException;
import com.unboundid.ldif.LDIFException;

/**
 * Stand-in for an LDAP server that the LDAP API registers, tests and lists users and groups of:
 * starts UnboundID's in-memory directory server (from Maven Central) on ldap.host:ldap.port (system
 * properties; 127.0.0.1 and 3389 when unset) with the base entry ldap.baseDN (dc=example,dc=com when
 * unset). ldap.bindDN (cn=admin when unset) signs in with ldap.bindPassword when that is given, and
 * ldap.ldif names an LDIF file of entries (users, groups) to load.
 */
public class LdapServerLauncher {

    public static void main(String[] args) throws Exception {
        InMemoryDirectoryServer server = start(System.getProperties());
        System.out.println("LDAP replacement listening on " + System.getProperty("ldap.host", "127.0.0.1") + ":"
                + server.getListenPort());
    }

    public static InMemoryDirectoryServer start(Properties settings) throws Exception {
        String baseDN = settings.getProperty("ldap.baseDN", "dc=example,dc=com");
        InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig(baseDN);
        String password = settings.getProperty("ldap.bindPassword");
        if (password != null) {
            config.addAdditionalBindCredentials(settings.getProperty("ldap.bindDN", "cn=admin"), password);
        }
        config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("default",
                InetAddress.getByName(settings.getProperty("ldap.host", "127.0.0.1")),
                Integer.parseInt(settings.getProperty("ldap.port", "3389")), null));
        InMemoryDirectoryServer server = new InMemoryDirectoryServer(config);
        String ldif = settings.getProperty("ldap.ldif");
        if (ldif != null) {
            server.importFromLDIF(true, ldif);
        } else {
            addBaseEntry(server, baseDN);
        }
        server.startListening();
        return server;
    }

    /** The base entry as a domain (dc=...) or an organization (o=...) entry. */
    private static void addBaseEntry(InMemoryDirectoryServer server, String baseDN) throws LDAPException, LDIFException {
        String rdn = baseDN.split(",")[0];
        String[] attr = rdn.split("=", 2);
        String objectClass = attr[0].trim().equalsIgnoreCase("dc") ? "domain" : "organization";
        server.add("dn: " + baseDN, "objectClass: top", "objectClass: " + objectClass, attr[0].trim() + ": " + attr[1].trim());
    }
}
