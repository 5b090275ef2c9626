/*
 * Maps a JSON list of vSphere entries into Java objects through Jackson, ignoring unknown fields
 * at every nesting level; each entry exposes its name and the href nested under links.self.
 */
package com.melrotra.dp.xsb.serviceprovider.common.vmware.impl;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class VSphereList {
    
    private List<VSphere> vspheres;
    
    public List<VSphere> getVSpheres() {
        return vspheres;
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class VSphere {
        @JsonProperty
        private Links links;
        @JsonProperty
        private String name;

        /**
         * Walks links.self.href; if the JSON lacked links or self, the dereference throws
         * NullPointerException rather than returning null.
         */
        public String getHref() {
            return links.self.href;
        }
        
        public String getName() {
            return name;
        }

        @JsonIgnoreProperties(ignoreUnknown = true)
        public static class Links {
            @JsonProperty
            private Link self;

            @JsonIgnoreProperties(ignoreUnknown = true)
            public static class Link {
                @JsonProperty
                private String href;
            }
        }
    }
}
