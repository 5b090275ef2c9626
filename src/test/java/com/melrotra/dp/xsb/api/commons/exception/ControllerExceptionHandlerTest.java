/*
 * Sends requests through the running Program and reads the JSON error body. A signed-in read of an
 * absent site gives 404 with id, description and title, while a missing or unknown session id
 * gives 401 from the security filter. A third test calls the exception translators directly
 * against a StaticMessageSource.
 */
package com.melrotra.dp.xsb.api.commons.exception;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.Locale;

import org.junit.ClassRule;
import org.junit.Test;
import org.springframework.context.support.StaticMessageSource;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.melrotra.dp.xsb.commons.XSBException;
import com.melrotra.dp.xsb.start.Program;

/** Errors reach the client as the error JSON the common handler and the security filter build. */
public class ControllerExceptionHandlerTest {

    @ClassRule
    public static final Program program = new Program();

    @Test
    public void unknownIdComesBackAsTheHandlersErrorJson() throws Exception {
        // Site id 987654 is expected to be absent; the 401 checks use the same URL.
        Program.Response r = program.request("GET", "/api/site/987654", program.signIn(), null);
        // Passing the response as the message shows the whole reply when the status differs.
        assertEquals(r.toString(), 404, r.status);
        JsonNode error = new ObjectMapper().readTree(r.body);
        assertEquals(r.body, "SiteDoesNotExistException", error.path("id").asText());
        assertFalse(r.body, error.path("description").asText().isEmpty());
        assertFalse(r.body, error.path("title").asText().isEmpty());
    }

    @Test
    public void requestWithoutValidSessionIsRefusedBySecurityFilter() throws Exception {
        assertRefused(null, "XSBMissingSessionidException");
        assertRefused("no-such-session", "XSBSessionDoesNotExistException");
    }

    @Test
    public void anInvalidSessionIsTranslatedToItsMessage() {
        StaticMessageSource messages = new StaticMessageSource();
        // Both keys are registered, so the result shows that the InvalidSessionException entry is
        // chosen over the XSBException one.
        messages.addMessage(XSBException.class.getName(), Locale.US, "The operation failed.");
        messages.addMessage(InvalidSessionException.class.getName(), Locale.US, "The session is not valid.");
        XSBException translated = new ExceptionTranslator(messages).createUsermodeException(new InvalidSessionException("abc"), Locale.US);
        assertEquals("The session is not valid.", translated.getMessage());
        // The static helper is given the text directly and must return it unchanged, without a
        // message source.
        assertEquals("The session is not valid.", ExceptionMessageTranslator.createNewException(new InvalidSessionException("abc"), "The session is not valid.").getMessage());
    }

    private static void assertRefused(String sessionId, String id) throws Exception {
        // With a valid session this URL gives 404, so a 401 here shows the refusal comes before
        // the site lookup.
        Program.Response r = program.request("GET", "/api/site/987654", sessionId, null);
        assertEquals(r.toString(), 401, r.status);
        JsonNode error = new ObjectMapper().readTree(r.body);
        assertEquals(r.body, id, error.path("id").asText());
        assertFalse(r.body, error.path("description").asText().isEmpty());
    }
}
