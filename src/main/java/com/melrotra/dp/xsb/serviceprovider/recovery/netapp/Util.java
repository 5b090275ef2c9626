/*
 * Static helpers shared by the recovery steps. They cover job and task results, login sessions
 * through AuthService, REST GET calls that log failures and rethrow them as NetAppJobException,
 * the building of query strings and JSON filter arguments, comparisons of storage, volume and
 * address references, and key and script string formatting. The overloads without a message source
 * use the static one, so setMessageSource must be called before they need to log.
 */
package com.melrotra.dp.xsb.serviceprovider.recovery.netapp;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.core.JsonGenerationException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.melrotra.dp.xsb.commons.LogUtil;
import com.melrotra.dp.xsb.commons.SessionIdentifier;
import com.melrotra.dp.xsb.commons.UserContext;
import com.melrotra.dp.xsb.commons.XSBAuthenticationException;
import com.melrotra.dp.xsb.commons.context.EnumMessageSource;
import com.melrotra.dp.xsb.commons.env.XSBEnv;
import com.melrotra.dp.xsb.commons.policy.XSBStatus;
import com.melrotra.dp.xsb.job.ExecutionResult;
import com.melrotra.dp.xsb.job.JobsessionContext;
import com.melrotra.dp.xsb.job.TaskContext;
import com.melrotra.dp.xsb.restclient.CustomRestTemplate;
import com.melrotra.dp.xsb.restclient.util.HttpUtil;
import com.melrotra.dp.xsb.service.authentication.AuthService;
import com.melrotra.dp.xsb.serviceprovider.recovery.netapp.messages.LogMessages;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.web.client.HttpStatusCodeException;
import org.springframework.web.client.RestClientException;

public class Util {

    private static final Logger     logger        = LoggerFactory.getLogger(Util.class);
    /**
     * Shared by every caller in the process. It is read by the createSession and getRestObject
     * overloads that take no message source.
     */
    private static EnumMessageSource messageSource = null;

    public static void setMessageSource(EnumMessageSource messageSource) {
        Util.messageSource = messageSource;
    }

    public static EnumMessageSource getMessageSource() {
        return messageSource;
    }

    /**
     * Order gives priority, from most to least severe. getPriority returns the index, so FAILED
     * (0) outranks COMPLETED (4).
     */
    private static XSBStatus[] priorityStatus = {
        XSBStatus.FAILED,
        XSBStatus.PARTIAL,
        XSBStatus.CANCELLED,
        XSBStatus.STOPPED,
        XSBStatus.COMPLETED
    };

    public static final char SCRIPT_DELIM_VALUE = ','; // Delimits a key/value pair
    public static final char SCRIPT_DELIM_ITEM  = ':'; // Delimits a key followed by a value

    // index is priority
    private static int getPriority(XSBStatus status) {
        // A null or unlisted status gets 100, which ranks below every listed status.
        if (status != null) {
            for (int i = 0; i < priorityStatus.length; i++) {
                if (status == priorityStatus[i]) {
                    return i;
                }
            }
        }
        return 100;
    }

    public static XSBStatus getPriorityStatus(XSBStatus status1, XSBStatus status2) {
        // Keeps the more severe of the two. PARTIAL (1) against COMPLETED (4) gives PARTIAL, and
        // null against COMPLETED gives COMPLETED. On a tie, including two unlisted statuses,
        // status2 is returned.
        return (getPriority(status1) < getPriority(status2)) ? status1 : status2;
    }

    public static void setJobResult(JobsessionContext jc, EnumMessageSource messageSource, LogMessages message) {
        // A null message leaves the job result untouched. Otherwise the message is resolved in the
        // log locale and stored as the result.
        if (message != null) {
            String results = messageSource.getMessage(XSBEnv.getLogLocale(), message);
            ExecutionResult er = new ExecutionResult();
            er.setResults(results);
            jc.update(er);
        }
    }

    /**
     * The message is stored as given. A null message leaves the task unchanged.
     */
    public static void setTaskResult(TaskContext tc, EnumMessageSource messageSource, String message) {
        if (message != null) {
            String results = message;
            ExecutionResult er = new ExecutionResult();
            er.setResults(results);
            tc.update(er);
        }
    }

    public static SessionIdentifier createSession(AuthService authService, UserContext userId) {
        return createSession(authService, userId, messageSource);
    }

    /** As above, its failure told through the message source given. */
    public static SessionIdentifier createSession(AuthService authService, UserContext userId, EnumMessageSource messageSource) {
        try {
            // Without a user context, the login is made as the native admin user.
            if (userId == null) {
                return authService.loginAsNativeAdminUser();
            } else {
                return authService.loginAsUser(userId);
            }
        } catch (XSBAuthenticationException e) {
            // An authentication failure is logged with its class and text, then rethrown wrapped,
            // so callers see only NetAppJobException.
            LogUtil.jobLogError(logger, messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.FORMAT_AUTH_EXCEPTION_MGS, new Object[]{e.getClass().getSimpleName(), e.getMessage()}));
            throw new NetAppJobException(e);
        }
    }

    /**
     * Does nothing when either argument is null, and swallows every exception, so it can be called
     * from finally blocks whether or not a session was ever created.
     */
    public static void deleteSession(AuthService authService, SessionIdentifier sessionId) {
        try {
            if ((authService != null) && (sessionId != null)) {
                authService.deleteSession(sessionId);
            }
        } catch (Exception ex) {
            // ignore this exception
        }
    }

    /**
     * Unknown properties are ignored so that any error body with an id and a description can be
     * read.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class RestExceptionResponse {
        @JsonProperty
        private String id;
        @JsonProperty
        private String description;

        public String getId() {
            return id;
        }

        public String getDescription() {
            return description;
        }
    }

    public static <T> T getRestObject(SessionIdentifier sessionId, String href, Class<T> responseType) {
        return getRestObject(sessionId, href, responseType, messageSource);
    }

    /** As above, its failures told through the message source given. */
    public static <T> T getRestObject(SessionIdentifier sessionId, String href, Class<T> responseType,
            EnumMessageSource messageSource) {
        URI uri;
        try {
            // The address passes through HttpUtil.replaceHttpsWithHttp before parsing. A malformed
            // address is logged and rethrown wrapped.
            uri = new URI(HttpUtil.replaceHttpsWithHttp(href));
        } catch (URISyntaxException e) {
            LogUtil.jobLogError(logger, messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.FORMAT_URI_EXCEPTION_MGS, new Object[]{e.getClass().getSimpleName(), e.getMessage()}));
            throw new NetAppJobException(e);
        }
        try {
            // Each call builds a new template and sends a GET with headers built from the session
            // id. The response body is converted to responseType.
            HttpEntity<Object> request = HttpUtil.getHttpRequestWithHeaders(sessionId.getID());
            CustomRestTemplate restTemplate = new CustomRestTemplate();
            ResponseEntity<T> response
                    = restTemplate.exchange(uri, HttpMethod.GET, request, responseType);
            return response.getBody();
        } catch (RestClientException e) {
            // Write the REST exception message
            LogUtil.jobLogError(logger, messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.FORMAT_REST_EXCEPTION_MGS, new Object[]{e.getClass().getSimpleName(), e.getMessage()}));
            // See if it's an HTTP status exception, if so try to extract additional info from the servers response
            if (e instanceof HttpStatusCodeException) {
                HttpStatusCodeException hsce = (HttpStatusCodeException) e;
                // The server's error body is read as id and description, and logged as a second
                // message. A body that cannot be parsed is skipped. Either way the original
                // exception is rethrown below.
                String response = hsce.getResponseBodyAsString();
                try {
                    ObjectMapper mapper = new ObjectMapper();
                    RestExceptionResponse rer = mapper.readValue(response, RestExceptionResponse.class);
                    LogUtil.jobLogError(logger, messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.FORMAT_REST_SERVER_EXCEPTION_MGS, new Object[]{rer.getId(), rer.getDescription()}));
                } catch (Exception ex) {
                    // if we can't parse it as JSON then fall through
                }
            }
            throw new NetAppJobException(e);
        }
    }

    public static String addUriArg(String uri, String name, String value) {
        // The first argument starts the query with '?' and later ones use '&'. For example,
        // "a?x=1" with b and "c d" gives "a?x=1&b=c+d", since the value is form-encoded as UTF-8.
        char seperator = uri.indexOf('?') == -1 ? '?' : '&';
        try {
            return uri + seperator + name + '=' + URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new NetAppJobException(e);
        }
    }

    /**
     * Serialized into the filter argument as an object with property and value fields. The
     * no-argument constructor lets Jackson create instances.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class FilterItem {
        @JsonProperty
        private String property;
        @JsonProperty
        private String value;

        FilterItem() {
        }

        FilterItem(String property, String value) {
            this.property = property;
            this.value = value;
        }
    }

    /**
     * Writes the list as a JSON array of property/value objects and adds it, URL-encoded, as the
     * "filter" argument. Every serialization failure is rethrown as NetAppJobException.
     */
    public static String addFilter(String uri, List<FilterItem> list) {
        final String FILTER = "filter";
        try {
            ObjectMapper mapper = new ObjectMapper();
            String value = mapper.writeValueAsString(list);
            return addUriArg(uri, FILTER, value);
        } catch (IllegalArgumentException e) {
            throw new NetAppJobException(e);
        } catch (JsonGenerationException e) {
            throw new NetAppJobException(e);
        } catch (JsonMappingException e) {
            throw new NetAppJobException(e);
        } catch (IOException e) {
            throw new NetAppJobException(e);
        }
    }

    /**
     * Narrows the versions of uri to the copies of a type (primary, vault, mirror) by the
     * "copyType" filter; a null uri or type returns uri unchanged.
     */
    public static String addIbmCopyFilter(String uri, String copyType) {
        if ((uri != null) && (copyType != null)) {
            List<FilterItem> list = new ArrayList<FilterItem>(1);
            list.add(new FilterItem("copyType", copyType));
            return addFilter(uri, list);
        }
        return uri;
    }

    /** uri with each parameter added as an argument; a null uri or map returns uri unchanged. */
    public static String addQueryParameters(String uri, Map<String, String> parameters) {
        if (uri != null && parameters != null) {
            for (Map.Entry<String, String> e : parameters.entrySet()) {
                uri = addUriArg(uri, e.getKey(), e.getValue());
            }
        }
        return uri;
    }

    /** The object as indented JSON, for a log; its toString when it cannot be written. */
    public static String jsonPrettyStringFromObject(Object object) {
        try {
            return new ObjectMapper().writerWithDefaultPrettyPrinter().writeValueAsString(object);
        } catch (IOException e) {
            return String.valueOf(object);
        }
    }

    /**
     * Adds a one-item filter on siteId. A null uri or siteId returns uri unchanged.
     */
    public static String addSiteFilter(String uri, String siteId) {
        final String SITEID = "siteId";
        if ((uri != null) && (siteId != null)) {
            List<FilterItem> list = new ArrayList<FilterItem>(1);
            list.add(new FilterItem(SITEID, siteId));
            return addFilter(uri, list);
        }
        return uri;
    }

    /**
     * Storage names and server names are compared ignoring case. Servers match only when both are
     * equal or both are null, so ("a", null, "A", null) is true but ("a", "x", "a", null) is
     * false.
     */
    public static boolean isSameNetApp(String netapp1, String vserver1, String netapp2, String vserver2) {
        if (netapp1.equalsIgnoreCase(netapp2)) {
            if ((vserver1 != null) && (vserver2 != null) && vserver1.equalsIgnoreCase(vserver2)) {
                return true;
            }
            if ((vserver1 == null) && (vserver2 == null)) {
                return true;
            }
        }
        return false;
    }

    /** Whether the value is an absolute address (scheme and host), as a storage id in URL form is. */
    public static boolean isUrl(String value) {
        if (value == null) {
            return false;
        }
        try {
            URI uri = new URI(value);
            return uri.getScheme() != null && uri.getHost() != null;
        } catch (URISyntaxException e) {
            return false;
        }
    }

    /** The time of the epoch milliseconds given, in the server's time zone. */
    public static String getEpochTimeToString(long millis) {
        return new java.util.Date(millis).toString();
    }

    /** Sleeps for the milliseconds given; an interruption ends the sleep early. */
    public static void sleep(int millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** "a, b, c" of the items. */
    public static String createCommaSeperatedList(List<String> items) {
        return String.join(", ", items);
    }

    public static String createCommaSeperatedList(String[] items) {
        return String.join(", ", items);
    }

    /**
     * Whether two references name one volume: by id when both have one, else by name.
     */
    public static boolean isSameVolume(String name1, String id1, String name2, String id2) {
        // An id on only one side is not used, and the names decide. A null name1 never matches.
        if (id1 != null && id2 != null) {
            return id1.equalsIgnoreCase(id2);
        }
        return name1 != null && name1.equalsIgnoreCase(name2);
    }

    /**
     * Whether two references name one storage server of one storage system; a missing server id
     * matches any server of the system.
     */
    public static boolean isSameStorageServer(String storageId1, String serverId1, String storageId2, String serverId2) {
        if (storageId1 == null || !storageId1.equalsIgnoreCase(storageId2)) {
            return false;
        }
        // With equal storage ids, for example ("s1", null, "S1", "v2") is true, while ("s1", "v1",
        // "s1", "v2") is false.
        return serverId1 == null || serverId2 == null || serverId1.equalsIgnoreCase(serverId2);
    }

    /**
     * The address of path on the server of uri: "https://host:443/api/..." and "api/vsphere/1"
     * give "https://host:443/api/vsphere/1".
     */
    public static String newUrl(String uri, String path) throws URISyntaxException {
        URI base = new URI(uri);
        // The query and fragment of uri are dropped, and a leading slash is added to path.
        return new URI(base.getScheme(), base.getAuthority(), "/" + path, null, null).toString();
    }

    /**
     * Whether two addresses name one resource: their paths are compared, so the same resource
     * reached through another host name matches. Two nulls match.
     */
    public static boolean isSameUri(String uri1, String uri2) {
        if (uri1 == null || uri2 == null) {
            // With one null, this compares references, so only two nulls return true.
            return uri1 == uri2;
        }
        try {
            return new URI(uri1).getPath().equalsIgnoreCase(new URI(uri2).getPath());
        } catch (URISyntaxException e) {
            // An address that cannot be parsed is compared whole, ignoring case.
            return uri1.equalsIgnoreCase(uri2);
        }
    }

    /**
     * Returns a new map and leaves the input unchanged. If two keys become equal after the
     * replacement, only one of their entries is kept.
     */
    private static <T> Map<String, T> changeKeys(Map<String, T> map, char oldChar, char newChar) {
        Map<String, T> newMap = new HashMap<String, T>();
        for (Map.Entry<String, T> entry : map.entrySet()) {
            String key = entry.getKey().replace(oldChar, newChar);
            newMap.put(key, entry.getValue());
        }
        return newMap;
    }

    /**
     * Replaces '.' with '^' in each key, for example "a.b" becomes "a^b". addDots reverses this,
     * but it also turns any '^' that was already in a key into '.'.
     */
    public static <T> Map<String, T> removeDots(Map<String, T> map) {
        return changeKeys(map, '.', '^');
    }

    public static <T> Map<String, T> addDots(Map<String, T> map) {
        return changeKeys(map, '^', '.');
    }

    /**
     * Joins each row's items with ':' and the rows with ','. For example {{"a","1"},{"b","2"}}
     * gives "a:1,b:2", and an empty array gives "".
     */
    public static String getScriptString(String[][] values) {
        StringBuilder sb = new StringBuilder("");
        for (int i = 0; i < values.length; i++) {
            if (i > 0) {
                sb.append(SCRIPT_DELIM_VALUE);
            }
            for (int j = 0; j < values[i].length; j++) {
                if (j > 0) {
                    sb.append(SCRIPT_DELIM_ITEM);
                }
                sb.append(values[i][j]);
            }
        }
        return sb.toString();
    }
}
