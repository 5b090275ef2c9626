/*
 * Converts a VmfsGroup into a Jackson-serializable snapshot and back. fromObject keeps the mounted
 * flag, the datastore keys and two volume flags. toObject rebuilds a VmfsGroup, adding one key for
 * each entry of the datastores list to the key list.
 */
package com.melrotra.dp.xsb.serviceprovider.recovery.vmwarenetapp.context;

import com.melrotra.dp.xsb.serviceprovider.recovery.common.context.ContextObject;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.melrotra.dp.xsb.serviceprovider.recovery.vmwarenetapp.Datastore;
import com.melrotra.dp.xsb.serviceprovider.recovery.vmwarenetapp.VmfsGroup;

import java.util.ArrayList;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ContextVmfsGroup implements ContextObject<VmfsGroup> {

    @JsonProperty
    boolean isMounted;

    /**
     * fromObject never fills this list, so it only holds entries read from JSON, which toObject
     * turns into datastore keys.
     */
    @JsonProperty
    List<ContextDatastore> datastores = new ArrayList<ContextDatastore>();

    @JsonProperty
    List<String> datastoreKeys = new ArrayList<String>();

    @JsonProperty
    boolean isAllNonDatastoreVolumes = false;

    @JsonProperty
    boolean isProdVolumeDismounted = false;

    public void fromObject(VmfsGroup vmfsGroup) {
        isMounted = vmfsGroup.isMounted();
        datastoreKeys = vmfsGroup.getDatastoreKeys();
        isAllNonDatastoreVolumes = vmfsGroup.isAllNonDatastoreVolumes();
        isProdVolumeDismounted = vmfsGroup.isProdVolumeDismounted();
    }

    public VmfsGroup toObject() {
        VmfsGroup vmfsGroup = new VmfsGroup();
        vmfsGroup.setMounted(null, isMounted);
        // The loop below appends to this same list object after it has been handed to
        // setDatastoreKeys.
        vmfsGroup.setDatastoreKeys(datastoreKeys);
        // Older contexts store whole datastores; turn them into keys
        for (ContextDatastore datastore : datastores) {
            // Each stored datastore adds one key built by Datastore.getKey from its URI and
            // protection method; with one stored key and two datastores the list holds three keys
            // afterwards.
            datastoreKeys.add(Datastore.getKey(datastore.getUri(),
                    datastore.getProtectionMethod()));
        }
        vmfsGroup.setAllNonDatastoreVolumes(isAllNonDatastoreVolumes);
        vmfsGroup.setProdVolumeDismounted(null, isProdVolumeDismounted);
        return vmfsGroup;
    }
}
