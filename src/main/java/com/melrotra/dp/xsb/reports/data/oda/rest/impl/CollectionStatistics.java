/*
 * Jackson-bound wrapper for a JSON response whose stats object holds a collectionStats list of
 * per-collection maps; getCollectionStats unwraps that list.
 */
package com.melrotra.dp.xsb.reports.data.oda.rest.impl;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class CollectionStatistics {
    @JsonProperty
    private Stats stats;

    /**
     * The parsed JSON must contain a stats field, because stats has no default value.
     */
    public List<Map<String, Object>> getCollectionStats() {
        return stats.collectionStats;
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    static class Stats {
        @JsonProperty
        private List<Map<String, Object>> collectionStats =
                new ArrayList<Map<String, Object>>();
    }
}
