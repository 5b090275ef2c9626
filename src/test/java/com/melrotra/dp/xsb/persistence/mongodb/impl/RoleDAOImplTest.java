/*
 * Runs two checks on the RoleDAO bean of the shared Program: creating a second role of an existing
 * name throws XSBDuplicateRecordException, and a search by a stored role's UUID returns that role
 * alone. Roles stay stored across tests, so each test uses its own name.
 */
package com.melrotra.dp.xsb.persistence.mongodb.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import org.junit.ClassRule;
import org.junit.Test;

import com.melrotra.dp.xsb.persistence.dao.RoleDAO;
import com.melrotra.dp.xsb.persistence.dao.XSBDuplicateRecordException;
import com.melrotra.dp.xsb.persistence.dto.RoleDTO;
import com.melrotra.dp.xsb.persistence.dto.RoleSearchCriteria;
import com.melrotra.dp.xsb.start.Program;

/** A role stored through the program's RoleDAO; a second role of the same name is refused, and a search by its UUID finds it alone. */
public class RoleDAOImplTest {

    @ClassRule
    public static final Program program = new Program();

    @Test
    public void aSecondRoleOfTheSameNameIsRefused() {
        RoleDAO dao = program.bean(RoleDAO.class);
        // The first create returns a non-null id.
        assertNotNull(dao.create(role("Auditor")));
        try {
            // The second create must throw; reaching fail means the duplicate was stored, and the
            // empty catch is the expected path.
            dao.create(role("Auditor"));
            fail("duplicate stored");
        } catch (XSBDuplicateRecordException expected) {
        }
    }

    @Test
    public void aSearchByUuidFindsOnlyThatRole() {
        RoleDAO dao = program.bean(RoleDAO.class);
        // The role is read back because its UUID is known only once stored.
        RoleDTO role = dao.read(dao.create(role("Operator")));
        RoleSearchCriteria criteria = new RoleSearchCriteria();
        criteria.setUUID(role.getUUID());
        assertEquals(1, dao.searchRoles(criteria).size());
    }

    /**
     * Builds a role with only its name set.
     */
    private static RoleDTO role(String name) {
        RoleDTO role = new RoleDTO();
        role.setRoleName(name);
        return role;
    }
}
