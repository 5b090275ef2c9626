/*
 * Builder for reconfiguring a vApp: callers set a name, an instance UUID and an array of
 * StartOrder entries, then reconfig returns the resulting VMwareVApp or fails on the session or
 * the reconfiguration. StartOrder is a plain mutable holder with one getter and setter per field
 * and no checks, so any of its fields may be null.
 */
package com.melrotra.dp.xsb.serviceprovider.common.vmware;

import com.melrotra.dp.xsb.serviceprovider.common.vmware.exception.VMwareCreateSessionException;
import com.melrotra.dp.xsb.serviceprovider.common.vmware.exception.VMwareReconfigVAppException;

/**
 * Interface of reconfiguring vSphere vApp.
 */
public interface VMwareReconfigVApp {

    VMwareVApp reconfig() throws VMwareCreateSessionException, VMwareReconfigVAppException;

    void setName(String name);

    void setInstanceUuid(String instanceUuid);

    void setStartOrder(StartOrder[] startOrders);

    /**
     * Each entry holds the start and stop settings for one item. No field is initialised, so a new
     * entry reads back null everywhere until its setters run.
     */
    class StartOrder {

        /**
         * mor and type are plain strings with no validation, so any value, including null or
         * empty, is stored as given.
         */
        private String mor;
        private String type;
        private String tag;
        private String startAction;
        /**
         * The delays and order are Integer, not int, so an unset value reads back as null rather
         * than zero; callers unboxing them must check first.
         */
        private Integer startDelay;
        private Integer startOrder;
        private String stopAction;
        private Integer stopDelay;
        /**
         * Boxed, so an unset flag reads back as null, not false.
         */
        private Boolean waitingForGuest;

        public String getMor() {
            return mor;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public void setMor(String mor) {
            this.mor = mor;
        }

        public String getTag() {
            return tag;
        }

        public void setTag(String tag) {
            this.tag = tag;
        }

        public String getStartAction() {
            return startAction;
        }

        public void setStartAction(String startAction) {
            this.startAction = startAction;
        }

        public Integer getStartDelay() {
            return startDelay;
        }

        public void setStartDelay(Integer startDelay) {
            this.startDelay = startDelay;
        }

        public Integer getStartOrder() {
            return startOrder;
        }

        public void setStartOrder(Integer startOrder) {
            this.startOrder = startOrder;
        }

        public String getStopAction() {
            return stopAction;
        }

        public void setStopAction(String stopAction) {
            this.stopAction = stopAction;
        }

        public Integer getStopDelay() {
            return stopDelay;
        }

        public void setStopDelay(Integer stopDelay) {
            this.stopDelay = stopDelay;
        }

        public Boolean getWaitingForGuest() {
            return waitingForGuest;
        }

        public void setWaitingForGuest(Boolean waitingForGuest) {
            this.waitingForGuest = waitingForGuest;
        }

    }

}
