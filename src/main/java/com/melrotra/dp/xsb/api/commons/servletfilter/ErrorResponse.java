/*
 * Writes an exception to an HTTP response as a JSON error body. Both public entry points first
 * work out a title, one through the translator's default lookup and one with an explicit locale,
 * then share the private writer. That writer sets content type and status, fills a
 * ControllerErrorMessage with the exception's simple class name, the title and a translated
 * description, and prints it. A separate helper derives the locale string from a request.
 */
package com.melrotra.dp.xsb.api.commons.servletfilter;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.melrotra.dp.xsb.api.commons.exception.ControllerErrorMessage;
import com.melrotra.dp.xsb.api.commons.exception.ExceptionMessageTranslator;
import com.melrotra.dp.xsb.api.commons.exception.ExceptionTranslatorUtil;
import com.melrotra.dp.xsb.commons.XSBException;
import com.melrotra.dp.xsb.commons.translation.Translator;
import com.melrotra.dp.xsb.commons.translation.locale.Locales;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.exception.ExceptionUtils;

public class ErrorResponse {

    private static final Logger logger = Logger.getLogger(ErrorResponse.class.getName());
    /**
     * Shared, non-final Jackson mapper used for every response body.
     */
    private static ObjectMapper mapper = new ObjectMapper();

    private ErrorResponse() {
    }

    public static void setErrorResponse(Translator translator,
                                        HttpServletResponse response,
                                        Exception exception,
                                        String locale,
                                        int status)
            throws IOException {
        // The title is found without an explicit locale, while the description below still uses
        // the given locale.
        String title = ExceptionTranslatorUtil.extractTitle(translator, exception);
        setErrorResponse(response, exception, translator, locale, status, title);
    }

    private static void setErrorResponse(HttpServletResponse response,
                                         Exception exception,
                                         Translator translator,
                                         String locale,
                                         int status,
                                         String title)
            throws JsonProcessingException, IOException {
        response.setContentType("application/json");
        response.setStatus(status);

        ControllerErrorMessage cem = new ControllerErrorMessage();
        cem.setId(exception.getClass().getSimpleName());
        cem.setTitle(title);

        String description = null;

        // An XSBException carries its own message parameters; any other exception gets an empty
        // parameter array, so its message is looked up without substitutions.
        if (exception instanceof XSBException) {
            XSBException xsbException = ((XSBException) exception);
            description = ExceptionMessageTranslator
                    .from(translator)
                    .findExceptionMessage(exception, locale, xsbException.getParams());
        } else {
            description = ExceptionMessageTranslator
                    .from(translator)
                    .findExceptionMessage(exception, locale, new Object[0]);
        }
        cem.setDescription(description);

        String responseBody = mapper.writeValueAsString(cem);

        // getWriter throws IllegalStateException when the output stream was already obtained; in
        // that case the body is only logged as a warning together with the stack trace, and the
        // error is not rethrown.
        try {
            PrintWriter out = response.getWriter();
            out.print(responseBody);
            out.flush();
        } catch (java.lang.IllegalStateException e) {
            logger.warning("Response has already been written to. Was going to write: " + responseBody + ", stacktrace: " + ExceptionUtils.getStackTrace(exception));
        }

    }

    public static String extractLocale(HttpServletRequest request) {
        // Falls back to the fixed string EN_US when the request reports no locale; otherwise the
        // locale is formatted by Locales.format.
        if (request.getLocale() == null) {
            return "EN_US";
        }
        return Locales.format(request.getLocale());
    }

    public static void setErrorResponseWithLocale(Translator translator,
                                                  String locale,
                                                  HttpServletResponse response,
                                                  Exception exception,
                                                  int status)
            throws IOException {
        String title = ExceptionTranslatorUtil.extractTitleWithLocale(translator, exception, locale);
        setErrorResponse(response, exception, translator, locale, status, title);
    }
}
