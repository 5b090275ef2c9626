/*
 * Holds the SnapVault configuration of one relationship as a JAXB-bound bean for the
 * "snapvault-configuration-info" XML element. Each annotated getter, with its matching setter,
 * maps one child element. The isValid check decides whether the primary system, primary path and
 * secondary path are all present.
 */
package com.melrotra.dp.xsb.netappprovider.type;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "snapvault-configuration-info")
@XmlAccessorType(XmlAccessType.NONE)
public class NetappSnapvaultConfig {

    /**
     * All properties use wrapper or String types, so after unmarshalling, an element missing from
     * the XML leaves its property null rather than a default such as 0 or false.
     */
    private String connectionMode;
    private Boolean isAccessTimeChangeIgnored;
    private Boolean isOpenFileBackupAllowed;
    private Boolean isPrimaryPathUtf8Encoded;
    private Integer maxTransferRate;
    private String primaryPath;
    private String primarySystem;
    private String secondaryPath;
    private Integer triesCount;
    private String useCompression;

    /**
     * Returns true only when primarySystem, primaryPath and secondaryPath are all non-null and
     * non-empty. The other seven properties are not consulted, so they may all be null. isEmpty
     * tests only for length zero, so a value of " " counts as present: primarySystem "host",
     * primaryPath " ", secondaryPath "/vol/b" gives true, while primaryPath "" gives false.
     */
    public boolean isValid() {
        if (primarySystem == null || primarySystem.isEmpty() ||
            primaryPath == null || primaryPath.isEmpty() ||
            secondaryPath == null || secondaryPath.isEmpty()) {
            return false;
        }
        return true;
    }

    /**
     * The element name sits on the getter; JAXB pairs it with the same-named setter to fill the
     * property when unmarshalling.
     */
    @XmlElement(name = "connection-mode")
    public String getConnectionMode() {
        return this.connectionMode;
    }

    public void setConnectionMode(String connectionMode) {
        this.connectionMode = connectionMode;
    }

    /**
     * Uses the "is" prefix but returns a Boolean wrapper, so callers must check for null before
     * unboxing.
     */
    @XmlElement(name = "is-access-time-change-ignored")
    public Boolean isAccessTimeChangeIgnored() {
        return this.isAccessTimeChangeIgnored;
    }

    public void setAccessTimeChangeIgnored(Boolean isAccessTimeChangeIgnored) {
        this.isAccessTimeChangeIgnored = isAccessTimeChangeIgnored;
    }

    @XmlElement(name = "is-open-file-backup-allowed")
    public Boolean isOpenFileBackupAllowed() {
        return this.isOpenFileBackupAllowed;
    }

    public void setOpenFileBackupAllowed(Boolean isOpenFileBackupAllowed) {
        this.isOpenFileBackupAllowed = isOpenFileBackupAllowed;
    }

    @XmlElement(name = "is-primary-path-utf8-encoded")
    public Boolean isPrimaryPathUtf8Encoded() {
        return this.isPrimaryPathUtf8Encoded;
    }

    public void setPrimaryPathUtf8Encoded(Boolean isPrimaryPathUtf8Encoded) {
        this.isPrimaryPathUtf8Encoded = isPrimaryPathUtf8Encoded;
    }

    @XmlElement(name = "max-transfer-rate")
    public Integer getMaxTransferRate() {
        return this.maxTransferRate;
    }

    public void setMaxTransferRate(Integer maxTransferRate) {
        this.maxTransferRate = maxTransferRate;
    }

    @XmlElement(name = "primary-path")
    public String getPrimaryPath() {
        return this.primaryPath;
    }

    public void setPrimaryPath(String primaryPath) {
        this.primaryPath = primaryPath;
    }

    @XmlElement(name = "primary-system")
    public String getPrimarySystem() {
        return this.primarySystem;
    }

    public void setPrimarySystem(String primarySystem) {
        this.primarySystem = primarySystem;
    }

    @XmlElement(name = "secondary-path")
    public String getSecondaryPath() {
        return this.secondaryPath;
    }

    public void setSecondaryPath(String secondaryPath) {
        this.secondaryPath = secondaryPath;
    }

    @XmlElement(name = "tries-count")
    public Integer getTriesCount() {
        return triesCount;
    }

    public void setTriesCount(Integer triesCount) {
        this.triesCount = triesCount;
    }

    /**
     * Kept as a String rather than a Boolean, so the element text is stored exactly as received.
     */
    @XmlElement(name = "use-compression")
    public String getUseCompression() {
        return this.useCompression;
    }

    public void setUseCompression(String useCompression) {
        this.useCompression = useCompression;
    }

}
