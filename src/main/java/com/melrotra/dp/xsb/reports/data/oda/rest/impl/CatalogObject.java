/*
 * Jackson-bound view of one JSON catalog page: child entries as generic maps, a total count, a
 * name and an optional links.nextPage.href that points to the next page. Unknown JSON properties
 * are skipped at every nesting level.
 */
package com.melrotra.dp.xsb.reports.data.oda.rest.impl;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class CatalogObject {
    /**
     * Starts as an empty list, so a response without a children field still yields a non-null
     * list.
     */
    @JsonProperty
    private List<Map<String, Object>> children = new ArrayList<Map<String, Object>>();

    @JsonProperty
    private long total = 0;

    @JsonProperty
    private String name;

    @JsonIgnoreProperties(ignoreUnknown = true)
    static class Links {
        @JsonProperty
        Link nextPage;

        @JsonIgnoreProperties(ignoreUnknown = true)
        static class Link {
            @JsonProperty
            String rel;

            @JsonProperty
            String href;
        }
    }

    @JsonProperty
    Links links;

    public String getName() {
        return name;
    }

    public List<Map<String, Object>> getChildren() {
        return children;
    }

    public long getTotal() {
        return total;
    }

    /**
     * Returns null when the response has no links object or links has no nextPage entry; otherwise
     * returns that entry's href.
     */
    public String getNextPageLink() {
        if (links != null && links.nextPage != null) {
            return links.nextPage.href;
        } else {
            return null;
        }
    }
}
