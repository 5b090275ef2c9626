/*
 * Stores a site through the SiteDAO bean and reads it back by id and by name. It then checks the
 * uniqueness rule: the same name and type is refused with XSBRecordAlreadyExistException, while
 * the same name with another type is stored.
 */
package com.melrotra.dp.xsb.persistence.mongodb.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import org.junit.ClassRule;
import org.junit.Test;

import com.melrotra.dp.xsb.persistence.dao.SiteDAO;
import com.melrotra.dp.xsb.persistence.dao.XSBRecordAlreadyExistException;
import com.melrotra.dp.xsb.persistence.dto.SiteDTO;
import com.melrotra.dp.xsb.start.Program;

/** A site stored through the program's SiteDAO reads back by id and name; a second of the same name and type is refused. */
public class SiteDAOImplTest {

    @ClassRule
    public static final Program program = new Program();

    @Test
    public void siteRoundTripAndDuplicateRefused() {
        SiteDAO dao = program.bean(SiteDAO.class);
        SiteDTO site = site("Remote", "VMDK");
        site.setDescription("second site");
        // The description is set only on this first site, so reading it back proves the stored
        // record is this one.
        Long id = dao.create(site);
        assertNotNull(id);
        SiteDTO read = dao.read(id);
        assertEquals("Remote", read.getSiteName());
        assertEquals("second site", read.getDescription());
        // readByName must resolve to the same record that the id came from.
        assertEquals(id, dao.readByName("Remote").getSiteId());
        try {
            dao.create(site("Remote", "VMDK"));
            fail("duplicate stored");
        } catch (XSBRecordAlreadyExistException expected) {
        }
        // Uniqueness covers name and type together, so changing only the type from VMDK to other
        // yields a new record.
        assertNotNull(dao.create(site("Remote", "other")));
    }

    private static SiteDTO site(String name, String type) {
        SiteDTO site = new SiteDTO();
        site.setSiteName(name);
        site.setType(type);
        return site;
    }
}
