/*
 * Converts between objects, JSON strings and maps through one shared Jackson ObjectMapper,
 * wrapping every failure in an unchecked XSBException carrying the original message.
 */
package com.melrotra.dp.xsb.restclient.util;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.melrotra.dp.xsb.commons.XSBException;

import java.util.Map;

public class ResourceUtility {
    /**
     * Shared static mapper; it is configured once in the static block before any method can use
     * it.
     */
    private static ObjectMapper mapper = new ObjectMapper();
    static {
        // JSON fields with no matching property on the target type are ignored instead of failing
        // the read.
        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
    }

    /**
     * Returns a resource object based on a domain object and a resource type (POJO)
     */
    public static <T> T buildResourceFromDomainObject(Object domainObject, Class<T> resourceType) {
        T resource = null;
        try {
            // Goes through a JSON string, so only properties Jackson can both serialize and
            // deserialize survive the copy.
            String jsonString = mapper.writeValueAsString(domainObject);
            if (resourceType.getName().equals("Map")) {
                TypeReference<Map<String, Object>> mapTypeRef = new TypeReference<Map<String, Object>>() {};
                resource = (T) mapper.readValue(jsonString, mapTypeRef);
            } else {
                resource = mapper.readValue(jsonString, resourceType);
            }
        } catch (Exception ex) {
            throw new XSBException(ex.getLocalizedMessage(), ex);
        }
        return resource;
    }

    /**
     * Returns a Map object based on a JSON string
     */
    public static Map<String, Object> getMapFromJsonStringObject(String domainObject) {
        Map<String, Object> resource = null;
        try {
            TypeReference<Map<String, Object>> mapTypeRef = new TypeReference<Map<String, Object>>() {};
            resource = mapper.readValue(domainObject, mapTypeRef);
        } catch (Exception ex) {
            // Malformed or non-object JSON surfaces as XSBException, which callers like
            // getLocalizedMessageFromException catch.
            throw new XSBException(ex.getLocalizedMessage(), ex);
        }
        return resource;
    }
}
