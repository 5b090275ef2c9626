/*
 * Holds the recovery's Vmdk objects in one map keyed by each Vmdk's URI and converts that map to
 * and from ContextVmdk snapshots. The map constructor turns stored ContextVmdk entries into Vmdk
 * objects through ContextUtil.getObjectMap, and getContextMap goes the other way. Lookup, add and
 * remove all read and change that same map.
 */
package com.melrotra.dp.xsb.serviceprovider.recovery.vmwarenetapp.context;

import com.melrotra.dp.xsb.serviceprovider.recovery.common.context.ContextMapRepository;
import com.melrotra.dp.xsb.serviceprovider.recovery.common.context.ContextUtil;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.melrotra.dp.xsb.serviceprovider.recovery.vmwarenetapp.Vmdk;
import com.melrotra.dp.xsb.serviceprovider.recovery.vmwarenetapp.VmdkRepository;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * Repository for the VMDKs involved in the current recovery, keyed by URI.
 */
public class ContextVmdkRepository implements
        ContextMapRepository<ContextVmdk, Vmdk>, VmdkRepository {
    @JsonProperty
    private Map<String, Vmdk> vmdks = new HashMap<String, Vmdk>();

    public ContextVmdkRepository() {
    }

    public ContextVmdkRepository(final Map<String, ContextVmdk> contextMap) {
        this.vmdks = getObjectMap(contextMap);
    }


    public Map<String, Vmdk> getObjectMap(
            final Map<String, ContextVmdk> contextMap) {
        return ContextUtil.getObjectMap(contextMap);
    }

    public Map<String, ContextVmdk> getContextMap() {
        return ContextUtil.getContextMap(this.vmdks, ContextVmdk.class);
    }


    /**
     * @see VmdkRepository#getVmdk(String)
     */

    public Vmdk getVmdk(final String uri) {
        // Returns null when no Vmdk is stored under that URI.
        return this.vmdks.get(uri);
    }

    /**
     * @see VmdkRepository#getVmdks()
     */

    public Collection<Vmdk> getVmdks() {
        // Returns the map's values view, so removing an element through it removes it from the
        // repository.
        return this.vmdks.values();
    }

    /**
     * @see VmdkRepository#addVmdk(Vmdk)
     */

    public Vmdk addVmdk(final Vmdk vmdk) {
        // A null Vmdk is ignored and returned as is; a Vmdk whose URI is already present replaces
        // the earlier entry.
        if (vmdk != null) {
            this.vmdks.put(vmdk.getUri(), vmdk);
        }
        return vmdk;
    }

    /**
     * @see VmdkRepository#removeVmdk(Vmdk)
     */

    public void removeVmdk(final Vmdk vmdk) {
        // Unlike addVmdk there is no null check; removal goes by URI, so any stored Vmdk with that
        // URI is removed, even a different instance.
        this.vmdks.remove(vmdk.getUri());
    }
}
