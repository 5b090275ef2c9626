/*
 * Describes a request to create a snapvault backup from a source volume or qtree into either a new
 * destination volume or an existing one, with optional configuration and schedules. isValid
 * enforces that exactly one destination form is given. The derived getters rely on that and on
 * source being non-null, so they should be called only after isValid returns true. Destination
 * volume, destination qtree and both paths are computed on first use and cached in fields, so
 * later calls return the same values even though the defaults embed a timestamp; @JsonIgnore keeps
 * these getters out of Jackson output.
 */
package com.melrotra.dp.xsb.api.netapp.domain;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.melrotra.dp.xsb.netappprovider.type.NetappSnapvaultSnapshotScheduleInfo;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class NetappSnapvaultCreateParams {

    /**
     * Source side: only the volume is required; netappId and qtree may be null, and an empty qtree
     * is treated like a missing one when the source path is built.
     */
    static public class NetappSnapvaultCreateSourceParams {
        private String netappId;
        private String volume;
        private String qtree;

        public boolean isValid() {
            if (volume == null || volume.isEmpty()) {
                return false;
            }
            return true;
        }

        public String getNetappId() {
            return netappId;
        }

        public void setNetappId(String netappId) {
            this.netappId = netappId;
        }

        public String getVolume() {
            return volume;
        }

        public void setVolume(String volume) {
            this.volume = volume;
        }

        public String getQtree() {
            return qtree;
        }

        public void setQtree(String qtree) {
            this.qtree = qtree;
        }
    }

    /**
     * A new destination volume to create: aggregate is required, a missing volume or qtree name is
     * replaced by a timestamped default, and the size falls back to the source size.
     */
    static public class NetappSnapvaultCreateDestinationParams {
        private String aggregate;
        private String volume;
        private String qtree;
        /**
         * volumeSize takes priority over volumeSizeExtraPercentage in getDestinationVolumeSize.
         */
        private Long volumeSize;
        private Integer volumeSizeExtraPercentage;

        public boolean isValid() {
            if (aggregate == null || aggregate.isEmpty()) {
                return false;
            }
            return true;
        }

        public String getAggregate() {
            return aggregate;
        }

        public void setAggregate(String aggregate) {
            this.aggregate = aggregate;
        }

        public String getVolume() {
            return volume;
        }

        public void setVolume(String volume) {
            this.volume = volume;
        }

        public String getQtree() {
            return qtree;
        }

        public void setQtree(String qtree) {
            this.qtree = qtree;
        }

        public Long getVolumeSize() {
            return volumeSize;
        }

        public void setVolumeSize(Long volumeSize) {
            this.volumeSize = volumeSize;
        }

        public Integer getVolumeSizeExtraPercentage() {
            return volumeSizeExtraPercentage;
        }

        public void setVolumeSizeExtraPercentage(Integer volumeSizeExtraPercentage) {
            this.volumeSizeExtraPercentage = volumeSizeExtraPercentage;
        }
    }

    /**
     * An existing destination volume: its volume name is required and used as given, and a missing
     * qtree gets a timestamped default.
     */
    static public class NetappSnapvaultCreateDestinationExistingParams {
        private String volume;
        private String qtree;

        public boolean isValid() {
            if (volume == null || volume.isEmpty()) {
                return false;
            }
            return true;
        }

        public String getVolume() {
            return volume;
        }

        public void setVolume(String volume) {
            this.volume = volume;
        }

        public String getQtree() {
            return qtree;
        }

        public void setQtree(String qtree) {
            this.qtree = qtree;
        }
    }

    private NetappSnapvaultCreateSourceParams         source;
    private NetappSnapvaultCreateDestinationParams    destination;
    private NetappSnapvaultCreateDestinationExistingParams destinationExisting;
    private NetappSnapvaultCreateConfigureParams      configure;
    /**
     * Schedules and configure are carried as given; isValid does not inspect them.
     */
    private List<NetappSnapvaultSnapshotScheduleInfo> schedules;

    /**
     * Lazy caches for the derived getters; null means not yet computed, and once set they never
     * change for this object.
     */
    private String destinationVolume;
    private String destinationQtree;
    private String destinationPath;
    private String sourcePath;

    public boolean isValid() {
        if (source == null || !source.isValid()) {
            return false;
        }
        // Rejects the case where both are absent and the case where both are present, so exactly
        // one destination form passes.
        if (destination == null && destinationExisting == null || destination != null && destinationExisting != null) {
            return false;
        }
        if (destination != null && !destination.isValid()) {
            return false;
        }
        if (destinationExisting != null && !destinationExisting.isValid()) {
            return false;
        }
        return true;
    }

    public NetappSnapvaultCreateSourceParams getSource() {
        return source;
    }

    public void setSource(NetappSnapvaultCreateSourceParams source) {
        this.source = source;
    }

    public NetappSnapvaultCreateDestinationParams getDestination() {
        return destination;
    }

    public void setDestination(NetappSnapvaultCreateDestinationParams destination) {
        this.destination = destination;
    }

    public NetappSnapvaultCreateDestinationExistingParams getDestinationExisting() {
        return destinationExisting;
    }

    public void setDestinationExisting(NetappSnapvaultCreateDestinationExistingParams destinationExisting) {
        this.destinationExisting = destinationExisting;
    }

    public NetappSnapvaultCreateConfigureParams getConfigure() {
        return configure;
    }

    public void setConfigure(NetappSnapvaultCreateConfigureParams configure) {
        this.configure = configure;
    }

    public List<NetappSnapvaultSnapshotScheduleInfo> getSchedules() {
        return schedules;
    }

    public void setSchedules(List<NetappSnapvaultSnapshotScheduleInfo> schedules) {
        this.schedules = schedules;
    }

    @JsonIgnore
    public String getSourceVolume() {
        return source.getVolume();
    }

    @JsonIgnore
    public String getSourceQtree() {
        return source.getQtree();
    }

    @JsonIgnore
    public String getSourcePath() {
        // Builds /vol/<volume> and appends /<qtree> only for a non-empty qtree, e.g. volume vol1
        // with qtree q1 gives /vol/vol1/q1, and with an empty qtree gives /vol/vol1.
        if (sourcePath == null) {
            sourcePath = "/vol/" + this.getSourceVolume();
            if (this.getSourceQtree() != null && !this.getSourceQtree().isEmpty()) {
                sourcePath += "/" + this.getSourceQtree();
            }
        }
        return sourcePath;
    }

    @JsonIgnore
    public String getDestinationVolume() {
        if (destinationVolume == null) {
            if (destination != null) {
                destinationVolume = destination.getVolume();
                // A blank name becomes the source volume plus _backup_ and a timestamp, e.g.
                // source vol1 gives vol1_backup_ followed by the getPostfix output.
                if (destinationVolume == null || destinationVolume.isEmpty()) {
                    destinationVolume = source.getVolume() + "_backup_" + getPostfix();
                }
            } else {
                // For an existing destination the volume is taken as is; isValid has already
                // required it to be non-empty.
                destinationVolume = destinationExisting.getVolume();
            }
        }
        return destinationVolume;
    }

    @JsonIgnore
    public String getDestinationQtree() {
        // Both destination forms fall back to qtree_ plus a timestamp when no qtree is given; this
        // timestamp is taken separately from the one in the volume name, at this getter's first
        // call.
        if (destinationQtree == null) {
            if (destination != null) {
                destinationQtree = destination.getQtree();
                if (destinationQtree == null || destinationQtree.isEmpty()) {
                    destinationQtree = "qtree_" + getPostfix();
                }
            } else {
                destinationQtree = destinationExisting.getQtree();
                if (destinationQtree == null || destinationQtree.isEmpty()) {
                    destinationQtree = "qtree_" + getPostfix();
                }
            }
        }
        return destinationQtree;
    }

    @JsonIgnore
    public String getDestinationPath() {
        if (destinationPath == null) {
            // Always includes a qtree segment, since getDestinationQtree never returns null or an
            // empty value.
            destinationPath = "/vol/" + this.getDestinationVolume() + "/" + this.getDestinationQtree();
        }
        return destinationPath;
    }

    /**
     * Only for the new-destination case, because destination must be non-null. An explicit size
     * wins; otherwise the percentage is applied in long arithmetic with truncating division, e.g.
     * 1000 and 15 give 1000 * 115 / 100 = 1150, and 999 and 10 give 109890 / 100 = 1098. With
     * neither set, the source size is returned unchanged.
     */
    public long getDestinationVolumeSize(long sourceVolumeSize) {
        if (destination.getVolumeSize() != null) {
            return destination.getVolumeSize();
        }
        if (destination.getVolumeSizeExtraPercentage() != null) {
            return sourceVolumeSize * (100 + destination.getVolumeSizeExtraPercentage()) / 100;
        }
        return sourceVolumeSize;
    }

    private static String getPostfix() {
        // The pattern gives day, month, four-digit year, an underscore, then hour on the 12-hour
        // clock with no AM/PM marker, minute and second, in the default time zone; a new formatter
        // is built on each call.
        return new SimpleDateFormat("ddMMyyyy_hhmmss").format(new Date());
    }
}
