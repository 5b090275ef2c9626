/*
 * Holds a retention amount and its unit, with a sub-policy type, a source and the wormProtected
 * flag, as a mutable bean with no validation.
 */
package com.melrotra.dp.xsb.persistence.dto;

public class RetentionInfo {

    String retentionUnit;
    Long retention = 0L;
    String subPolicyType;
    String source;
    boolean wormProtected;

    /**
     * Sets retention back to null, overriding the 0L initializer, so a record built this way
     * reports no retention rather than zero.
     */
    public RetentionInfo() {
        this.retentionUnit = null;
        this.retention = null;
        this.subPolicyType = null;
        this.source = null;
        this.wormProtected = false;
    }

    /**
     * subPolicyType and source stay null and wormProtected stays false. Retention takes the
     * argument, which may be null.
     */
    public RetentionInfo(String retentionUnit, Long retention) {
        this.retentionUnit = retentionUnit;
        this.retention = retention;
    }
    
    public String getRetentionUnit() {
        return retentionUnit;
    }

    public void setRetentionUnit(String retentionUnit) {
        this.retentionUnit = retentionUnit;
    }

    public Long getRetention() {
        return retention;
    }

    public void setRetention(Long retention) {
        this.retention = retention;
    }

    public String getSubPolicyType() {
        return subPolicyType;
    }

    public void setSubPolicyType(String subPolicyType) {
        this.subPolicyType = subPolicyType;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public boolean isWormProtected() {
        return wormProtected;
    }

    public void setWormProtected(boolean wormProtected) {
        this.wormProtected = wormProtected;
    }
}
