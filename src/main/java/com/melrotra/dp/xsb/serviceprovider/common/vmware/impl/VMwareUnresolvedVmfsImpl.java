/*
 * Captures an unresolved VMFS volume's UUID and the device path of each of its extents, so callers
 * can read the UUID and the first extent's path.
 */
package com.melrotra.dp.xsb.serviceprovider.common.vmware.impl;

import com.melrotra.dp.xsb.serviceprovider.common.vmware.VMwareUnresolvedVmfs;
import com.vmware.vim25.HostUnresolvedVmfsExtent;
import com.vmware.vim25.HostUnresolvedVmfsVolume;

import java.util.ArrayList;
import java.util.List;

public class VMwareUnresolvedVmfsImpl implements VMwareUnresolvedVmfs {

    String uuid;
    List<String>devicePaths;
    
    public VMwareUnresolvedVmfsImpl(HostUnresolvedVmfsVolume vmfsVolume) {
        uuid = vmfsVolume.getVmfsUuid();
        HostUnresolvedVmfsExtent[] extents = vmfsVolume.getExtent();
        // The list keeps the volume's extent order, so index 0 is its first reported extent.
        devicePaths = new ArrayList<>(extents.length);
        for(HostUnresolvedVmfsExtent extent : extents) {
            devicePaths.add(extent.getDevicePath());
        }
    }

    @Override
    public String getVmfsUuid() {
        return uuid;
    }

    @Override
    public String getFirstExtentDevicePath() {
        return devicePaths.get(0);
    }
}
