/*
 * Exercises the LDAP configuration methods of the product config service against an UnboundID
 * in-memory directory on a free local port. The directory holds only the base entry and one extra
 * bind credential. bindUser stores that DN and password as an identity user, and the LDAP DTO
 * points at that user by href. The first test adds, reads, tries a bad update and deletes,
 * checking readLDAPConfig after each step. The second adds a configuration that has no user and
 * expects a refusal with nothing stored.
 */
package com.melrotra.dp.xsb.service.productconfig.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.io.IOException;
import java.net.ServerSocket;

import org.junit.ClassRule;
import org.junit.Test;

import com.melrotra.dp.xsb.commons.ResourceProperties;
import com.melrotra.dp.xsb.commons.XSBException;
import com.melrotra.dp.xsb.commons.security.PasswordUtils;
import com.melrotra.dp.xsb.commons.type.ObjWithHref;
import com.melrotra.dp.xsb.persistence.dao.IdentityUserDAO;
import com.melrotra.dp.xsb.persistence.dto.IdentityUserDTO;
import com.melrotra.dp.xsb.persistence.dto.LdapDTO;
import com.melrotra.dp.xsb.persistence.dto.TenantDTO;
import com.melrotra.dp.xsb.service.productconfig.ProductConfigService;
import com.melrotra.dp.xsb.service.productconfig.ProductConfigServiceFactory;
import com.melrotra.dp.xsb.start.Program;
import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;

/**
 * The product's LDAP configuration through the service factory, as the LDAP API reaches it: every
 * change is checked against the LDAP server (UnboundID's in-memory server here) before it is stored.
 */
public class ProductConfigServiceImplTest {

    @ClassRule
    public static final Program program = new Program();

    private static final String BASE_DN = "dc=example,dc=com";

    @Test
    public void addsReadsChangesAndRemovesTheLdapConfiguration() throws Exception {
        // The port is chosen before the directory starts, and kept as a string because LdapDTO
        // takes its port as text.
        String port = String.valueOf(freePort());
        InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig(BASE_DN);
        // An extra bind DN and password accepted by the server, so no user entry has to be added
        // to the tree.
        config.addAdditionalBindCredentials("cn=admin", "Ldap-pw1");
        config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap", Integer.parseInt(port)));
        InMemoryDirectoryServer ldap = new InMemoryDirectoryServer(config);
        // The base entry is added so that the configured base DN exists on the server; the update
        // below relies on dc=elsewhere not existing there.
        ldap.add("dn: " + BASE_DN, "objectClass: top", "objectClass: domain", "dc: example");
        ldap.startListening();
        try {
            ProductConfigService service = program.bean(ProductConfigServiceFactory.class).getService();
            LdapDTO dto = new LdapDTO();
            dto.setHost("127.0.0.1");
            dto.setPort(port);
            dto.setBaseDn(BASE_DN);
            dto.setTenantId(TenantDTO.DEFAULT_TENANT_ID);
            dto.setUser(new ObjWithHref("/api/identity/user/" + bindUser("cn=admin", "Ldap-pw1")));
            Long id = service.addLDAP(dto).getId();

            // After the add, readLDAPConfig reflects the new port and base DN.
            assertEquals(port, service.readLDAPConfig().getPort());
            assertEquals(BASE_DN, service.readLDAPConfig().getBaseDN());

            LdapDTO stored = service.readLDAP(id);
            stored.setBaseDn("dc=elsewhere,dc=com");
            try {
                service.updateLDAP(stored);
                fail("a base DN the server does not hold was taken");
            } catch (XSBException e) {
                // The failed update must leave the stored base DN unchanged.
                assertEquals(BASE_DN, service.readLDAPConfig().getBaseDN());
            }

            service.deleteLDAP(id);
            // After the delete the config has no host, the same as when nothing was ever added.
            assertNull(service.readLDAPConfig().getHost());
        } finally {
            ldap.shutDown(true);
        }
    }

    @Test
    public void refusesAServerItCannotBindTo() {
        ProductConfigService service = program.bean(ProductConfigServiceFactory.class).getService();
        LdapDTO dto = new LdapDTO();
        dto.setHost("127.0.0.1");
        // No user is set, and no LDAP server listens on port 1 in this test, so the check before
        // storing cannot pass.
        dto.setPort("1");
        dto.setBaseDn(BASE_DN);
        try {
            service.addLDAP(dto);
            fail("an LDAP server without a bind user was taken");
        } catch (XSBException e) {
            // The refusal must come before anything is stored, so the config still has no host.
            assertNull(service.readLDAPConfig().getHost());
        }
    }

    private static Long bindUser(String dn, String password) {
        IdentityUserDTO user = new IdentityUserDTO();
        user.setName("ldap-bind");
        user.setType(null);
        user.setUsername(dn);
        ResourceProperties props = new ResourceProperties();
        // The same props object is passed to encryptPassword and then serialized into the user, so
        // whatever encryptPassword records in it is stored with the password.
        user.setPassword(PasswordUtils.encryptPassword(password, props));
        user.setProperties(props.serializeAsJSON());
        return program.bean(IdentityUserDAO.class).create(user);
    }

    /**
     * Binding port 0 yields a free port assigned by the system; the socket is closed before
     * returning so the directory can bind that port.
     */
    private static int freePort() throws IOException {
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }
}
