package com.melrotra.dp.xsb.api.commons.util;

import com.melrotra.dp.xsb.commons.type.ObjWithHref;

import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;
import org.springframework.web.util.UriComponents;

public class UserUtility {

    /**
     * Generate the href object from current request parameters
     *
     * @param controller class of current Controller
     * @param id user id
     *
     * @return ObjWithHref (HREF) of user
     */
    public static ObjWithHref generateUserHrefObject(
            Class<?> controller,
            String id) {
        return toHrefObject(generateUserHrefString(controller, id));
    }

    /**
     * Generate the href string from current request parameters
     *
     * @param controller class of current Controller
     * @param id user id
     *
     * @return href of user
     */
    public static String generateUserHrefString(
            Class<?> controller,
            String id) {

        // linkTo() takes the scheme, host, port and path from the current request plus the
        // controller's mapping, so this only works while a request is being handled.
        UriComponents uriComponents =
                WebMvcLinkBuilder.linkTo(
                        controller
                ).
                        toUriComponentsBuilder().
                        build();

        String baseUrl = toBaseUrl(uriComponents);

        return generateUserHref(baseUrl, id);
    }

    /**
     * Construct the HTTP request base URL.
     *  Base URL format for HTTP: <scheme>://<host>[:<port>]/<base-path>
     *
     * @param uriComponents
     * @return base URL
     */
    private static String toBaseUrl(UriComponents uriComponents) {
        String portSegment = "";
        // UriComponents reports -1 when the URI has no explicit port, so default ports are left
        // out of the URL.
        if (uriComponents.getPort() > 0) {
            portSegment = ":" + uriComponents.getPort();
        }
        return uriComponents.getScheme() + "://" + uriComponents.getHost() + portSegment + getBasePath(uriComponents);
    }

    /**
     * Construct the API base path from the HTTP request URL:
     *  all non-empty path segments before the first "api" segment.
     *
     * @param uriComponents
     * @return base path
     */
    private static String getBasePath(UriComponents uriComponents) {

        String path = uriComponents.getPath(); // All the path segment after host:port
        if (path == null)
            return "";

        // A leading "/" gives an empty first element, which is skipped. "/ctx/v1/api/identity"
        // gives base path "/ctx/v1"; a path with no "api" segment is kept whole.
        String[] pathSegments = path.split("/");
        String basePath = "";
        for (String element : pathSegments) {
            if (isNonApiPathElement(element)) {
                basePath += "/" + element;
            } else if (isApiElement(element)){
                return basePath;
            }
        }

        return basePath;
    }

    private static boolean isNonApiPathElement(String pathElement) {
        return pathElement.isEmpty() == false && pathElement.equals("api") == false;
    }

    private static boolean isApiElement(String pathElement) {
        return pathElement.equals("api") == true;
    }

    private static String generateUserHref(String baseUrl, String id) {
        return baseUrl + "/api/identity/user/" + id;
    }

    public static ObjWithHref toHrefObject(String href) {
        return new ObjWithHref(href);
    }
}
