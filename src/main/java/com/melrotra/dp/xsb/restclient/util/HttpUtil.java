/*
 * Builds Spring HttpEntity requests carrying JSON and session-id headers, assembles and rewrites
 * URLs, and turns failed REST calls into readable messages. Each request builder starts from the
 * same Accept, Content-Type and session-id headers; the proxied variant also copies X-Forwarded-*
 * headers from the incoming servlet request. The URL helpers compose scheme, server name and port
 * from an HttpServletRequest, and buildInternalUrl passes the result through replaceHttpsWithHttp,
 * which turns https URLs into http URLs on localhost at the configured port. URL syntax errors
 * surface as unchecked XSBException. The class holds no mutable state.
 */
package com.melrotra.dp.xsb.restclient.util;

import com.melrotra.dp.xsb.commons.XSBException;

import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.springframework.http.HttpEntity;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.web.client.HttpClientErrorException;

public class HttpUtil {
    private static final String URL_SERVER_FMT = "%s://%s:%d";
    private static final String URL_FMT = "%s://%s:%d/%s";

    /**
     * Returns only the header map, for callers that build their own entity; it holds the same
     * three headers as the request builders.
     */
    public static LinkedMultiValueMap<String, String> getHeadersWithSessionId(
            String sessionId) {
        LinkedMultiValueMap<String, String> headers = new LinkedMultiValueMap<String, String>();
        headers.add(Constants.HEADER_ACCEPT, Constants.HEADER_VAL_APPLICATION_JSON);
        headers.add(Constants.HEADER_CONTENT_TYPE, Constants.HEADER_VAL_APPLICATION_JSON);
        headers.add(Constants.SESSIONID_HEADER, sessionId);
        return headers;
    }

    public static <T> HttpEntity<T> getHttpRequestWithHeaders(final T body,
            String sessionId) {
        LinkedMultiValueMap<String, String> headers = new LinkedMultiValueMap<String, String>();
        headers.add(Constants.HEADER_ACCEPT, Constants.HEADER_VAL_APPLICATION_JSON);
        headers.add(Constants.HEADER_CONTENT_TYPE, Constants.HEADER_VAL_APPLICATION_JSON);
        headers.add(Constants.SESSIONID_HEADER, sessionId);

        // A null body yields an entity carrying headers only, as for a GET or DELETE.
        HttpEntity<T> request;
        if (body == null)
            request = new HttpEntity<T>(headers);
        else
            request = new HttpEntity<T>(body, headers);

        return request;
    }

    /**
     * Same as the two-argument form, plus the locale header with the value as given.
     */
    public static <T> HttpEntity<T> getHttpRequestWithHeaders(final T body,
            String sessionId, String locale) {
        LinkedMultiValueMap<String, String> headers = new LinkedMultiValueMap<String, String>();
        headers.add(Constants.HEADER_ACCEPT, Constants.HEADER_VAL_APPLICATION_JSON);
        headers.add(Constants.HEADER_CONTENT_TYPE, Constants.HEADER_VAL_APPLICATION_JSON);
        headers.add(Constants.SESSIONID_HEADER, sessionId);
        headers.add(Constants.HEADER_LOCALE, locale);

        HttpEntity<T> request;
        if (body == null)
            request = new HttpEntity<T>(headers);
        else
            request = new HttpEntity<T>(body, headers);

        return request;
    }
    
    /**
     * Returns an HttpEntity containing the essential HTTP request headers
     * with the session-id header added to it...
     * @param <T>
     * @param sessionId:
     *           sessionId to be added to the HTTP request header
     * @return HttpEntity<T>
     */
    public static <T> HttpEntity<T> getHttpRequestWithHeaders(String sessionId) {
        return getHttpRequestWithHeaders(null, sessionId);
    }

    /**
     * Bodiless form of the proxied builder below.
     */
    public static <T> HttpEntity<T> getHttpRequestWithProxiedHeaders(String sessionId, HttpServletRequest request) {
        return getHttpRequestWithProxiedHeaders(null, sessionId, request);
    }

	public static <T> HttpEntity<T> getHttpRequestWithProxiedHeaders(T body, String sessionId, HttpServletRequest servletRequest) {
		LinkedMultiValueMap<String, String> headers = new LinkedMultiValueMap<String, String>();
		headers.add(Constants.HEADER_ACCEPT, Constants.HEADER_VAL_APPLICATION_JSON);
		headers.add(Constants.HEADER_CONTENT_TYPE, Constants.HEADER_VAL_APPLICATION_JSON);
		headers.add(Constants.SESSIONID_HEADER, sessionId);
		
		// Headers absent from the incoming request come back null and are skipped, so none is
		// forwarded with an empty value.
		String XForwardedHost = servletRequest.getHeader("X-Forwarded-Host");
		String XForwardedPort = servletRequest.getHeader("X-Forwarded-Port");
		String XForwardedPrefix = servletRequest.getHeader("X-Forwarded-Prefix");
		String XForwardedSsl = servletRequest.getHeader("X-Forwarded-Ssl");
		String XForwardedProto = servletRequest.getHeader("X-Forwarded-Proto");
		
		if (XForwardedHost != null) {
			headers.add("X-Forwarded-Host", XForwardedHost);
		}

		if (XForwardedPort != null) {
			headers.add("X-Forwarded-Port", XForwardedPort);
		}

		if (XForwardedPrefix != null) {
			headers.add("X-Forwarded-Prefix", XForwardedPrefix);
		}

		if (XForwardedSsl != null) {
			headers.add("X-Forwarded-Ssl", XForwardedSsl);
		}

		if (XForwardedProto != null) {
			headers.add("X-Forwarded-Proto", XForwardedProto);
		}
		
		HttpEntity<T> request;
		if (body == null)
			request = new HttpEntity<T>(headers);
		else
			request = new HttpEntity<T>(body, headers);
		return request;
    }

    /**
     * Passes true for decodeQueryString, which replaceWithProto does not use.
     */
    public static String replaceHttpsWithHttp(String url) {
        return replaceHttpsWithHttp(url, true);
    }

    /**
     * Rebuilds the URL with the given protocol, host and port
     * @param urlStr            input URL to be replaced
     * @param decodeQueryString Not used: the raw query string is appended as is, since
     *                          decoding it changes what its escapes stand for
     * @return the rebuilt URL
     */
    public static String replaceWithProto(String urlStr, boolean decodeQueryString, String host, String protocol, int port) {
        try {
            // A URISyntaxException is rethrown as XSBException with the offending URL in its
            // message.
            URI inUri = new URI(urlStr);
            // The raw query keeps its original encoding. It is kept out of the constructor
            // below and appended verbatim, so it is neither decoded nor quoted again.
            String query = inUri.getRawQuery();

            // Scheme, host and port come from the arguments; user info, path and fragment are
            // carried over from the input.
            String outUriString = new URI(protocol, inUri.getUserInfo(),
                    host, port, inUri.getPath(),
                    null,
                    inUri.getFragment()).toString();
            if (query != null) {
                outUriString += "?" + query;
            }
            return outUriString;
        } catch (URISyntaxException ex) {
            throw new XSBException("There has been some problem in conversion of (" + urlStr + ")", ex);
        }
    }

    public static String replaceHttpsWithHttp(String urlStr, boolean decodeQueryString) {
        if (!urlStr.toLowerCase().startsWith("https://")) {
            return urlStr;
        }
        return replaceWithProto(urlStr, decodeQueryString, "localhost", Constants.PROTOCOL_HTTP, Integer.valueOf(Constants.PORT));
    }

    public static String buildInternalUrl(HttpServletRequest request, String path) {
        // For an https request this yields the localhost http form above; for an http request the
        // built URL is returned as is.
        String urlStr = String.format(URL_FMT, request.getScheme(),
                request.getServerName(), request.getServerPort(), path);
        return replaceHttpsWithHttp(urlStr);
    }

    public static String buildUrl(HttpServletRequest request, String path) {
        return String.format(URL_FMT, request.getScheme(),
                request.getServerName(), request.getServerPort(), path);
    }

    public static String getServerPart(HttpServletRequest request) {
        return String.format(URL_SERVER_FMT, request.getScheme(),
                request.getServerName(), request.getServerPort());
    }

    public static URL getServerURL(HttpServletRequest request) {
        URL url = null;
        try {
            // Uses an empty file part; any failure is swallowed and leaves url null, so callers
            // must handle a null result.
            url = new URL(request.getScheme(), request.getServerName(), request.getServerPort(), "");
        } catch (Exception ignore) {}

        return url;
    }

    /**
     * Method that handles various types of exception with meaningful getLocalizedMessage solution
     *
     * @param ex exception to be noted for the getLocalizedMessage
     *
     * @return getLocalizedMessage based on the caught exception
     */
    public static String getLocalizedMessageFromException(Exception ex) {
        // Only Spring client-error responses are inspected; any other exception falls through to
        // its localized message.
        if (ex instanceof HttpClientErrorException) {
            try {
                Map<String, Object> properties = ResourceUtility.getMapFromJsonStringObject(
                        ((HttpClientErrorException)ex).getResponseBodyAsString());
                // A "description" field wins over "id" when the body is a JSON object holding
                // both.
                if (properties.containsKey("description")) {
                    return (String) properties.get("description");
                }
                if (properties.containsKey("id")) {
                    return (String) properties.get("id");
                }
            } catch (Exception e) {}
            return ((HttpClientErrorException) ex).getResponseBodyAsString();
        }
        return ex.getLocalizedMessage();
    }

    /**
     * convert localhost URL
     * @param url the URL to convert
     */
    public static LocalhostUrl convertToLocalhostUrl(final String url) throws UrlConversionException {
        // Validation and conversion happen in the LocalhostUrl constructor, which throws for null,
        // empty or unparsable input.
        return new LocalhostUrl(url);
    }
}
