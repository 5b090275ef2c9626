/*
 * Plain holder for recovery details: a time value, the host keys mapped to it, and whether the
 * recovery is permanent.
 */
package com.melrotra.dp.xsb.persistence.dto;

import java.util.List;

public class RecoveryInfo {
    /**
     * Boxed, so it stays null until set.
     */
    private Long recoveryTime;
    private List<String> mappedHostPks;
    /**
     * Defaults to false until setPermanent(true) is called.
     */
    private boolean isPermanent;

    public Long getRecoveryTime() {
        return recoveryTime;
    }

    public void setRecoveryTime(Long recoveryTime) {
        this.recoveryTime = recoveryTime;
    }

    public List<String> getMappedHostPks() {
        return mappedHostPks;
    }

    public void setMappedHostPks(List<String> mappedHostPks) {
        this.mappedHostPks = mappedHostPks;
    }
    
    public boolean isPermanent() {
		return isPermanent;
	}

	public void setPermanent(boolean isPermanent) {
		this.isPermanent = isPermanent;
	}
	
    
}
