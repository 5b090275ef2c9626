/*
 * Holds optional snapvault configuration values and copies them onto a NetappSnapvaultConfig.
 * Every field is a nullable wrapper, so an absent value can be told apart from false or zero, and
 * isModified reports whether any field was set at all. sourcePath is counted by isModified but is
 * not copied by toNetappSnapvaultConfig.
 */
package com.melrotra.dp.xsb.api.netapp.domain;

import com.melrotra.dp.xsb.netappprovider.type.NetappSnapvaultConfig;

public class NetappSnapvaultCreateConfigureParams {

    /**
     * String settings such as connection mode and compression are passed on without any check of
     * their content.
     */
    private String  connectionMode;

    private Boolean isAccessTimeChangeIgnored;

    private Boolean isOpenFileBackupAllowed;

    private Boolean isPrimaryPathUtf8Encoded;

    /**
     * Stays null when not given, which isModified treats as unset; no range is enforced here.
     */
    private Integer maxTransferRate;

    private Integer triesCount;

    private String  useCompression;

    /**
     * Unlike the other fields, it is never written into NetappSnapvaultConfig, yet a non-null
     * value alone makes isModified true.
     */
    private String  sourcePath;

    /**
     * Gets the connection_mode
     **/
    public String getConnectionMode() {
        return connectionMode;
    }

    /**
     * Sets the connection_mode
     **/

    public void setConnectionMode(String connectionMode) {
        this.connectionMode = connectionMode;
    }

    /**
     * Gets the is_access_time_change_ignored
     **/
    public Boolean getIsAccessTimeChangeIgnored() {
        return isAccessTimeChangeIgnored;
    }

    /**
     * Sets the is_access_time_change_ignored
     **/

    public void setIsAccessTimeChangeIgnored(Boolean isAccessTimeChangeIgnored) {
        this.isAccessTimeChangeIgnored = isAccessTimeChangeIgnored;
    }

    /**
     * Gets the is_open_file_backup_allowed
     **/
    public Boolean getIsOpenFileBackupAllowed() {
        return isOpenFileBackupAllowed;
    }

    /**
     * Sets the is_open_file_backup_allowed
     **/

    public void setIsOpenFileBackupAllowed(Boolean isOpenFileBackupAllowed) {
        this.isOpenFileBackupAllowed = isOpenFileBackupAllowed;
    }

    /**
     * Gets the is_primary_path_utf8_encoded
     **/
    public Boolean getIsPrimaryPathUtf8Encoded() {
        return isPrimaryPathUtf8Encoded;
    }

    /**
     * Sets the is_primary_path_utf8_encoded
     **/

    public void setIsPrimaryPathUtf8Encoded(Boolean isPrimaryPathUtf8Encoded) {
        this.isPrimaryPathUtf8Encoded = isPrimaryPathUtf8Encoded;
    }

    /**
     * Gets the max_transfer_rate
     **/
    public Integer getMaxTransferRate() {
        return maxTransferRate;
    }

    /**
     * Sets the max_transfer_rate
     **/

    public void setMaxTransferRate(Integer maxTransferRate) {
        this.maxTransferRate = maxTransferRate;
    }

    /**
     * Gets the tries_count
     **/
    public Integer getTriesCount() {
        return triesCount;
    }

    /**
     * Sets the tries_count
     **/

    public void setTriesCount(Integer triesCount) {
        this.triesCount = triesCount;
    }

    /**
     * Gets the use_compression
     **/
    public String getUseCompression() {
        return useCompression;
    }

    /**
     * Sets the use_compression
     **/

    public void setUseCompression(String useCompression) {
        this.useCompression = useCompression;
    }

    public String getSourcePath() {
        return sourcePath;
    }

    public void setSourcePath(String sourcePath) {
        this.sourcePath = sourcePath;
    }

    /**
     * Returns false only when all eight fields are null; for example, setting just triesCount to 0
     * makes it true, since only null counts as unset.
     */
    public boolean isModified() {
        if (connectionMode == null && isAccessTimeChangeIgnored == null && isOpenFileBackupAllowed == null
                && isPrimaryPathUtf8Encoded == null && maxTransferRate == null && triesCount == null
                && useCompression == null && sourcePath == null) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Calls all seven config setters even for null values, so the target receives exactly this
     * object's values; a null config makes the call do nothing.
     */
    public void toNetappSnapvaultConfig(NetappSnapvaultConfig config) {
        if (config != null) {
            config.setConnectionMode(connectionMode);
            config.setAccessTimeChangeIgnored(isAccessTimeChangeIgnored);
            config.setOpenFileBackupAllowed(isOpenFileBackupAllowed);
            config.setPrimaryPathUtf8Encoded(isPrimaryPathUtf8Encoded);
            config.setMaxTransferRate(maxTransferRate);
            config.setTriesCount(triesCount);
            config.setUseCompression(useCompression);
        }
    }
}
