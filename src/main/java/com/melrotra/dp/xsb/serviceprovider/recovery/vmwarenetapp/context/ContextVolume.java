/*
 * Copies a Volume's name, type, storage identifiers and restore-started flag into a
 * Jackson-serializable snapshot and rebuilds a Volume from them. toObject passes the stored values
 * to the Volume constructor by position and then sets the restore-started flag.
 */
package com.melrotra.dp.xsb.serviceprovider.recovery.vmwarenetapp.context;

import com.melrotra.dp.xsb.serviceprovider.recovery.common.context.ContextObject;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.melrotra.dp.xsb.serviceprovider.recovery.vmwarenetapp.Volume;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ContextVolume implements ContextObject<Volume> {

    @JsonProperty
    private String name;
    @JsonProperty
    private Volume.Type type;

    @JsonProperty
    private String storageId;
    @JsonProperty
    private String storageServerId;
    @JsonProperty
    private String storageType;
    @JsonProperty
    private String storageVolumeId;
    @JsonProperty
    private String storageVolumeType;

    @JsonProperty
    private boolean isRestoreStarted;

    public void fromObject(Volume volume) {
        this.name = volume.getName();
        this.type = volume.getType();

        this.storageId = volume.getStorageId();
        this.storageServerId = volume.getStorageServerId();
        this.storageType = volume.getStorageType();
        this.storageVolumeId = volume.getStorageVolumeId();
        this.storageVolumeType = volume.getStorageVolumeType();

        this.isRestoreStarted = volume.isRestoreStarted();
    }

    public Volume toObject() {

        // The argument order differs from the field order: storageType comes before storageId and
        // storageServerId, and storageVolumeType before storageVolumeId, so keep it matched to the
        // constructor's parameters when changing either; the last argument is null, so whatever it
        // carries is not restored from the context.
        Volume volume = new Volume(name, type, storageType, storageId,
                storageServerId, storageVolumeType, storageVolumeId, null);
        volume.setRestoreStarted(isRestoreStarted);

        return volume;

    }
}
