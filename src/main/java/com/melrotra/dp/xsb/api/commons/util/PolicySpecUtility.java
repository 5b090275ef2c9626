/*
 * Rewrites the scheme, host and port of every absolute http or https URL inside a policy spec to a
 * given base URL, keeping each URL's path. A spec can be a plain string, or a map that is turned
 * into JSON, rewritten and parsed back into the same map instance. getIncomingURLFromController
 * builds that base URL from a Spring MVC controller's request mapping.
 */
package com.melrotra.dp.xsb.api.commons.util;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.melrotra.dp.xsb.commons.XSBException;

import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;
import org.springframework.web.util.UriComponents;

/**
 * Utility class for handling policy specs
 */
public class PolicySpecUtility {


    private static String URLREGEX = "https?://[\\w.-]+:?[0-9]*+";


    /**
     * One shared mapper serves every call to the map variant.
     */
    private static ObjectMapper mapper = new ObjectMapper();

    /**
     * A null or empty spec is returned unchanged.
     */
    public static String searchReplacePersistentURL(String policySpec, String incomingURL) {
        if (StringUtils.isNotEmpty(policySpec)) {
            policySpec = policySpec.replaceAll(URLREGEX, incomingURL);
        }
        return policySpec;
    }

    /**
     * Changes the caller's map in place. A failure while writing or reading the JSON is wrapped in
     * XSBException before clear runs, so the map is left as it was.
     */
    public static void searchReplacePersistentURL(Map<String, Object> policySpec, String incomingURL)
            throws XSBException {
        if (policySpec != null) {
            try {
                // perform replacement on serialized form
                String specStr = mapper.writeValueAsString(policySpec);
                if (StringUtils.isNotEmpty(specStr)) {
                    specStr = specStr.replaceAll(URLREGEX, incomingURL);
                    // create the map from the serialized string
                    TypeReference<Map<String, Object>> mapTypeRef = new TypeReference<Map<String, Object>>() {
                    };
                    // Nested values come back as Jackson's generic maps, lists and scalars, not
                    // their original types.
                    Map<String, Object> spec = mapper.readValue(specStr, mapTypeRef);

                    // copy the map entries to original map
                    policySpec.clear();
                    policySpec.putAll(spec);
                }
            } catch (Exception e) {
                throw new XSBException(e.getLocalizedMessage(), e);
            }
        }
    }

    public static String getIncomingURLFromController(Class<?> _controllerClass) {
        // link builder using annotation
        WebMvcLinkBuilder controllerLinkBuilder = WebMvcLinkBuilder.linkTo(_controllerClass);
        // controller's url components
        UriComponents uriComps = controllerLinkBuilder.toUriComponentsBuilder().build();

        // extract port
        String port = "";
        if (uriComps.getPort() > 0) {
            port = ":" + uriComps.getPort();
        }
        return uriComps.getScheme() + "://" + uriComps.getHost() + port;
    }

}
