package com.melrotra.dp.xsb.serviceprovider.commons;

/**
 * This is instantiate from action class which will provide required parameters
 * in flexible way.
 *
 */
public class CatalogProviderId {

    /**
     * Fields are final and set only from a Builder, so an instance never changes after build().
     * Any value not set on the builder stays null.
     */
    private final String hostName;
    private final String siteId;
    private final String nodeId;
    private final String uniqueId;

    /**
     * This is builder class to instantiate CatalogProviderId. Required parameter will be passed through constructor 
     * of this class and other optional parameters will be set through corresponding setter methods. Once all parameters
     * are set build method should be invoked to get CatalogProviderId class.
     */
    public static class Builder {

        private String hostName;
        private String siteId;
        private String nodeId;
        private String uniqueId;

        /**
         * Host name is the only value the constructor takes. Site, node and unique id are
         * optional.
         */
        public Builder(String hostname) {
            this.hostName = hostname;
        }

        public Builder siteId(String siteId) {
            this.siteId = siteId;
            return this;
        }

        public Builder nodeId(String nodeid) {
            this.nodeId = nodeid;
            return this;
        }

        public Builder uniqueId(String uniqueId) {
            this.uniqueId = uniqueId;
            return this;
        }

        /**
         * Each call makes a new instance from the builder's current values, so one builder can
         * produce several objects.
         */
        public CatalogProviderId build() {
            return new CatalogProviderId(this);
        }
    }

    /**
     *  Constructor which will be invoked when moved using build method of builder object. 
     * @param builder
     */
    private CatalogProviderId(Builder builder) {
        this.hostName = builder.hostName;
        this.siteId = builder.siteId;
        this.nodeId = builder.nodeId;
        this.uniqueId = builder.uniqueId;
    }

    public String getHostName() {
        return this.hostName;
    }

    public String getSiteId() {
        return this.siteId;
    }

    public String getNodeId() {
        return this.nodeId;
    }

    public String getUniqueId() {
        return this.uniqueId;
    }
}
