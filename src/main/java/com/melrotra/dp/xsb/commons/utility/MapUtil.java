package com.melrotra.dp.xsb.commons.utility;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.melrotra.dp.xsb.commons.XSBException;

import java.io.IOException;
import java.util.Map;

public class MapUtil {
    /**
     * Copy the original map by converting maps to JSON and then back to maps
     * so that primitives, arrays, and collections are not shallow copied.
     * @param original
     * @return new map that is an exact copy of the original map
     */
    public static <K, V> Map<K, V> copy(Map<K, V> original) {
        try {
            ObjectMapper mapper = new ObjectMapper();
            String json = mapper.writeValueAsString(original);
            return mapper.readValue(json, new TypeReference<Map<K, V>>() {});
        } catch (IOException e) {
            throw new XSBException("Failed to copy map.", e);
        }
    }
}
