/*
 * Holds a snapvault snapshot schedule as read from or written to XML through JAXB.
 * XmlAccessType.NONE binds only members carrying an XmlElement annotation. Those annotations sit
 * on the getters, and JAXB uses the matching setters when unmarshalling. Options and schedule data
 * pass through small wrapper types, so the object graph mirrors one extra element level in the
 * XML. The nested status class is a separate root element with its own three fields. isValid lets
 * callers reject a parsed schedule that lacks either identifying name.
 */
package com.melrotra.dp.xsb.netappprovider.type;

import com.melrotra.dp.xsb.persistence.dto.DTOProviderBase;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Structure containing information about snapvault snapshot schedule
 */
@XmlAccessorType(XmlAccessType.NONE)
@XmlRootElement(name = "snapvault-snapshot-schedule-info")
public class NetappSnapvaultSnapshotScheduleInfo extends DTOProviderBase{

    /**
     * Wrapper types keep absent elements null rather than false or 0.
     */
    private Boolean isAutoUpdate;
    /**
     * options and schedule go through wrapper classes because the XML nests one more element
     * inside each. options holds snapvault-schedule-options and schedule holds
     * snapvault-schedule-info.
     */
    private NetappSnapvaultScheduleOptionsWrapper options;
    private Integer retentionCount;
    private NetappSnapvaultScheduleInfoWrapper schedule;
    private String scheduleName;
    private String volumeName;
    private Integer warnAtCount;
    /**
     * getStatus has no XmlElement annotation, and under XmlAccessType.NONE JAXB skips unannotated
     * members. So status is never filled from XML and never written out; it is only set and read
     * through its accessors.
     */
    private String status;
    /**
     * preserveSnapshots is a String rather than a Boolean, so the element's text is stored as
     * received with no conversion.
     */
    private String preserveSnapshots;

    /**
     * Only the two name fields are checked. retentionCount is marked required on its getter but
     * may still be null when this returns true.
     */
    public boolean isValid() {
        // An empty string counts as missing, the same as null. For example, scheduleName "" with a
        // non-empty volumeName returns false, and both names non-empty returns true.
        if (scheduleName == null || scheduleName.isEmpty() ||
            volumeName == null || volumeName.isEmpty()) {
            return false;
        }
        return true;
    }

    @XmlElement(name = "is-auto-update")
    public Boolean getIsAutoUpdate() {
        return isAutoUpdate;
    }

    public void setIsAutoUpdate(Boolean isAutoUpdate) {
        this.isAutoUpdate = isAutoUpdate;
    }

    /**
     * Reaching the inner options needs two steps, getOptions().getSnapvaultScheduleOptions().
     * Either step can return null.
     */
    @XmlElement(name = "options")
    public NetappSnapvaultScheduleOptionsWrapper getOptions() {
        return options;
    }

    public void setOptions(NetappSnapvaultScheduleOptionsWrapper value) {
        options = value;
    }

    @XmlElement(name = "preserve-snapshots")
    public String getPreserveSnapshots() {
        return preserveSnapshots;
    }

    public void setPreserveSnapshots(String value) {
        preserveSnapshots = value;
    }

    /**
     * With Integer, an absent retention-count element leaves null rather than 0, so callers must
     * check before unboxing.
     */
    @XmlElement(name = "retention-count", required = true)
    public Integer getRetentionCount() {
        return retentionCount;
    }

    public void setRetentionCount(Integer value) {
        retentionCount = value;
    }

    @XmlElement(name = "schedule")
    public NetappSnapvaultScheduleInfoWrapper getSchedule() {
        return schedule;
    }

    public void setSchedule(NetappSnapvaultScheduleInfoWrapper value) {
        schedule = value;
    }

    @XmlElement(name = "schedule-name", required = true)
    public String getScheduleName() {
        return scheduleName;
    }

    public void setScheduleName(String value) {
        scheduleName = value;
    }

    @XmlElement(name = "volume-name", required = true)
    public String getVolumeName() {
        return volumeName;
    }

    public void setVolumeName(String value) {
        volumeName = value;
    }

    @XmlElement(name = "warn-at-count")
    public Integer getWarnAtCount() {
        return warnAtCount;
    }

    public void setWarnAtCount(Integer value) {
        warnAtCount = value;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String value) {
        this.status = value;
    }

    /**
     * Status of a snapshot schedule
     */
    @XmlAccessorType(XmlAccessType.NONE)
    @XmlRootElement(name = "snapvault-snapshot-schedule-status-info")
    public static class NetappSnapvaultSnapshotScheduleStatusInfo {

        /**
         * No field of the outer class has this type, so JAXB fills it only when it is used as its
         * own root element. The outer class's schedule name and volume name are not linked to
         * these fields.
         */
        private String scheduleName;
        private String status;
        private String volumeName;

        @XmlElement(name = "schedule-name")
        public String getScheduleName() {
            return scheduleName;
        }

        public void setScheduleName(String scheduleName) {
            this.scheduleName = scheduleName;
        }

        /**
         * Unlike the outer class's getStatus, this getter is annotated, so status here is bound to
         * the XML.
         */
        @XmlElement(name = "status")
        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        @XmlElement(name = "volume-name")
        public String getVolumeName() {
            return volumeName;
        }

        public void setVolumeName(String volumeName) {
            this.volumeName = volumeName;
        }
    }

    /**
     * The nested types are static, so JAXB can create them without an enclosing instance.
     */
    @XmlAccessorType(XmlAccessType.NONE)
    @XmlRootElement(name = "snapvault-schedule-info")
    public static class NetappSnapvaultScheduleInfo {
        /**
         * Both values are kept as the raw strings from the XML; nothing here parses or checks
         * them.
         */
        private String daysOfWeek;
        private String hoursOfDay;

        @XmlElement(name = "days-of-week")
        public String getDaysOfWeek() {
            return daysOfWeek;
        }

        public void setDaysOfWeek(String value) {
            daysOfWeek = value;
        }

        @XmlElement(name = "hours-of-day")
        public String getHoursOfDay() {
            return hoursOfDay;
        }

        public void setHoursOfDay(String value) {
            hoursOfDay = value;
        }
    }

    /**
     * Exists only to add the extra element level, so the options object is read from
     * options/snapvault-schedule-options. If the inner element is missing, this wrapper exists but
     * holds null.
     */
    @XmlAccessorType(XmlAccessType.NONE)
    @XmlRootElement(name = "options")
    public static class NetappSnapvaultScheduleOptionsWrapper {
        private NetappSnapvaultScheduleOptions snapvaultScheduleOptions;

        @XmlElement(name = "snapvault-schedule-options")
        public NetappSnapvaultScheduleOptions getSnapvaultScheduleOptions() {
            return snapvaultScheduleOptions;
        }

        public void setSnapvaultScheduleOptions(NetappSnapvaultScheduleOptions value) {
            snapvaultScheduleOptions = value;
        }
    }

    /**
     * Mirrors the options wrapper for schedule/snapvault-schedule-info. Callers reading days or
     * hours must check this wrapper, and then the object inside it, for null.
     */
    @XmlAccessorType(XmlAccessType.NONE)
    @XmlRootElement(name = "schedule")
    public static class NetappSnapvaultScheduleInfoWrapper {
        private NetappSnapvaultScheduleInfo snapvaultScheduleInfo;

        @XmlElement(name = "snapvault-schedule-info")
        public NetappSnapvaultScheduleInfo getSnapvaultScheduleInfo() {
            return snapvaultScheduleInfo;
        }

        public void setSnapvaultScheduleInfo(NetappSnapvaultScheduleInfo value) {
            snapvaultScheduleInfo = value;
        }
    }

    @XmlAccessorType(XmlAccessType.NONE)
    @XmlRootElement(name = "snapvault-schedule-options")
    public static class NetappSnapvaultScheduleOptions {

        /**
         * The retention period is kept as the string received, not as a number, while triesCount
         * is read as an Integer.
         */
        private String retentionPeriod;
        /**
         * JAXB converts the tries-count text to an Integer. When the element is absent, the value
         * stays null.
         */
        private Integer triesCount;

        @XmlElement(name = "retention-period")
        public String getRetentionPeriod() {
            return retentionPeriod;
        }

        public void setRetentionPeriod(String value) {
            retentionPeriod = value;
        }

        @XmlElement(name = "tries-count")
        public Integer getTriesCount() {
            return triesCount;
        }

        public void setTriesCount(Integer value) {
            triesCount = value;
        }
    }
}
