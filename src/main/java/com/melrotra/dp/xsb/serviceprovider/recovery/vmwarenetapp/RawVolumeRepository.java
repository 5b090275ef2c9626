package com.melrotra.dp.xsb.serviceprovider.recovery.vmwarenetapp;

import java.util.Collection;

/**
 * Callers should continue with the instance addRawVolume returns, since a duplicate add keeps the
 * stored one.
 */
public interface RawVolumeRepository {
    RawVolume getRawVolume(String uri);
    RawVolume getRawVolumeByVolume(Volume volume, String recoveryPointUri);
    Collection<RawVolume> getRawVolumes();

    RawVolume addRawVolume(RawVolume rawVolume);     // return the rawVolume passed in if rawVolume is added successfully,
                                         // return the existing one if a rawVolume is already there
    void removeRawVolume(RawVolume rawVolume);
}
