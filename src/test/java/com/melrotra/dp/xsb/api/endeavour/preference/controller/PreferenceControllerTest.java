/*
 * Tests the preference HTTP API, the preference service and the preference DAO against one integer
 * preference. storePreference adds it through the service before any test, with value and default
 * 7 in the range 1 to 10. The HTTP test changes and resets that value. The other tests depend only
 * on the key being stored, or use pref.test.none, a key that is never stored.
 */
package com.melrotra.dp.xsb.api.endeavour.preference.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.List;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;

import com.melrotra.dp.xsb.persistence.dao.PreferenceDAO;
import com.melrotra.dp.xsb.persistence.dao.XSBRecordDoesNotExistException;
import com.melrotra.dp.xsb.persistence.dto.PreferenceDTO;
import com.melrotra.dp.xsb.persistence.dto.PreferenceSearchCriteria;
import com.melrotra.dp.xsb.service.preference.PreferenceServiceFactory;
import com.melrotra.dp.xsb.start.Program;
import com.melrotra.dp.xsb.start.Program.Response;

/** Preferences over HTTP: list, read, change and reset a stored preference, and the refusals. */
public class PreferenceControllerTest {

    @ClassRule
    public static final Program program = new Program();

    private static final String BASE = "/api/endeavour/preference/";
    private static final String KEY = "pref.test.retention";
    private static String session;

    @BeforeClass
    public static void storePreference() {
        session = program.signIn();
        PreferenceDTO dto = new PreferenceDTO();
        dto.setName(KEY);
        dto.setNameKey(KEY);
        dto.setType("pref.type.integer");
        dto.setPrefTypeKey("pref.type.integer");
        dto.setCategoryKey("pref.category.general");
        dto.getValue().setType("pref.type.integer");
        dto.getValue().setDefaultValue(7);
        dto.getValue().setValue(7);
        dto.getValue().setMinimum(1);
        dto.getValue().setMaximum(10);
        // Stored through the service from the factory bean, so the list, read, update and search
        // below all find a record present before the first test.
        program.bean(PreferenceServiceFactory.class).getService().add(dto);
    }

    @Test
    public void listsReadsChangesAndResetsAPreference() throws Exception {
        Response list = program.request("GET", BASE, session, null);
        assertEquals(list.toString(), 200, list.status);
        assertTrue(list.body, list.body.contains("\"" + KEY + "\""));

        // 30 is above the stored maximum of 10, yet the change is accepted with 200. The read then
        // shows both value and maximum as 30: the range stretches to the value instead of refusing
        // it.
        Response changed = program.request("PUT", BASE + KEY, session, "{\"value\":30}");
        assertEquals(changed.toString(), 200, changed.status);
        Response read = program.request("GET", BASE + KEY, session, null);
        assertEquals(read.toString(), 200, read.status);
        assertTrue(read.body, read.body.contains("\"value\":30"));
        assertTrue("the maximum widens to the new value: " + read.body, read.body.contains("\"maximum\":30"));

        // Reset sets value to null and keeps defaultValue 7. The text match needs the two keys
        // adjacent and in that order in the body.
        Response reset = program.request("POST", BASE + KEY + "?action=reset", session, "{}");
        assertEquals(reset.toString(), 200, reset.status);
        assertTrue("the value goes back to its default: " + reset.body, reset.body.contains("\"defaultValue\":7,\"value\":null"));
    }

    @Test
    public void refusesAnUnknownKeyAndAValueOfTheWrongType() throws Exception {
        Response missing = program.request("GET", BASE + "pref.test.none", session, null);
        assertEquals(missing.toString(), 404, missing.status);
        // A string for an integer preference is refused as a bad request, not stored.
        Response wrongType = program.request("PUT", BASE + KEY, session, "{\"value\":\"many\"}");
        assertEquals(wrongType.toString(), 400, wrongType.status);
    }

    @Test
    public void anUpdateOfAKeyNotStoredFailsInsteadOfGivingNothing() {
        PreferenceDTO update = new PreferenceDTO();
        // Only the value is set on the update. The key names no stored record, so the service must
        // throw XSBRecordDoesNotExistException, and the empty catch is the passing path.
        update.updateValueValue(3);
        try {
            program.bean(PreferenceServiceFactory.class).getService().update("pref.test.none", update);
            fail("the update of a preference that is not stored returned as done");
        } catch (XSBRecordDoesNotExistException e) {
        }
    }

    @Test
    public void aSearchWithABlankLanguageFindsTheStoredPreference() {
        PreferenceSearchCriteria criteria = new PreferenceSearchCriteria();
        // A blank language type with a list of one key must still count exactly one record, the
        // preference stored before the tests.
        criteria.setLangType("");
        criteria.setKeys(List.of(KEY));
        assertEquals(1, program.bean(PreferenceDAO.class).executeSearch(criteria, 0).size());
    }
}
