/*
 * Mutable holder of a security scan's progress. The two flags start false and the status text
 * stays null until set; the Boolean setters also accept null, which the getters return unchanged.
 */
package com.melrotra.dp.xsb.commons;

public class SecurityScanInfo {
    private Boolean scanStarted = false;
    private String  scanStatus;
    private Boolean threatsDetected = false;

    public Boolean getScanStarted() {
        return scanStarted;
    }

    public void setScanStarted(Boolean scanStarted) {
        this.scanStarted = scanStarted;
    }

    public String getScanStatus() {
        return scanStatus;
    }

    public void setScanStatus(String scanStatus) {
        this.scanStatus = scanStatus;
    }

    public Boolean getThreatsDetected() {
        return threatsDetected;
    }

    public void setThreatsDetected(Boolean threatsDetected) {
        this.threatsDetected = threatsDetected;
    }

}
