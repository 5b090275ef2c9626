/*
 * Holds a job's VmfsGroup list in order and converts it to and from ContextVmfsGroup snapshots
 * through ContextUtil. The queries scan the list from the front for the first group that is
 * unmounted, or whose production volume is dismounted or not dismounted. The index variants return
 * one-based positions and use 0 for no match. setVmfsGroups swaps in the list that all queries
 * read.
 */
package com.melrotra.dp.xsb.serviceprovider.recovery.vmwarenetapp.context;

import com.melrotra.dp.xsb.serviceprovider.recovery.common.context.ContextListRepository;
import com.melrotra.dp.xsb.serviceprovider.recovery.common.context.ContextUtil;
import com.melrotra.dp.xsb.serviceprovider.recovery.vmwarenetapp.VmfsGroup;
import com.melrotra.dp.xsb.serviceprovider.recovery.vmwarenetapp.VmfsGroupRepository;

import java.util.ArrayList;
import java.util.List;

/**
 * Repository for VMFS groups for a job.
 */
public class ContextVmfsGroupRepository
        implements ContextListRepository<ContextVmfsGroup, VmfsGroup>,
        VmfsGroupRepository {
    /**
     * List order decides which group each next-group query returns.
     */
    private List<VmfsGroup> vmfsGroups = new ArrayList<VmfsGroup>();

    public ContextVmfsGroupRepository() {
    }

    public ContextVmfsGroupRepository(final List<ContextVmfsGroup> contextList) {
        this.vmfsGroups = getObjectList(contextList);
    }

    public List<VmfsGroup> getObjectList(
            final List<ContextVmfsGroup> contextList) {
        return ContextUtil.getObjectList(contextList);
    }

    public List<ContextVmfsGroup> getContextList() {
        return ContextUtil.getContextList(this.vmfsGroups, ContextVmfsGroup.class);
    }

    public int getVmfsGroupCount() {
        return this.vmfsGroups.size();
    }

    /**
     * @see VmfsGroupRepository#getVmfsGroups()
     */
    public List<VmfsGroup> getVmfsGroups() {
        // Returns the list itself, not a copy, so a caller that changes it changes the repository.
        return this.vmfsGroups;
    }

    /**
     * @see VmfsGroupRepository#hasUnmountedVmfsGroup()
     */

    public boolean hasUnmountedVmfsGroup() {
        // Stops at the first unmounted group; an empty list gives false.
        for (final VmfsGroup vmfsGroup : this.vmfsGroups) {
            if (!vmfsGroup.isMounted()) {
                return true;
            }
        }
        return false;
    }

    /**
     * @see VmfsGroupRepository#getNextUnmountedVmfsGroup()
     */
    public VmfsGroup getNextUnmountedVmfsGroup() {
        // Returns null when every group is mounted or the list is empty.
        for (final VmfsGroup vmfsGroup : this.vmfsGroups) {
            if (!vmfsGroup.isMounted()) {
                return vmfsGroup;
            }
        }
        return null;
    }

    /**
     * @see VmfsGroupRepository#getNextUnmountedVmfsGroupIndex()
     */
    public int getNextUnmountedVmfsGroupIndex() {
        // For groups [mounted, unmounted, unmounted] this returns 2; since 0 means no match,
        // callers must subtract one before using the value as a list index.
        for (int i = 0; i < this.vmfsGroups.size(); i++) {
            if (!this.vmfsGroups.get(i).isMounted()) {
                return i + 1;
            }
        }
        return 0;
    }

    /**
     * @see VmfsGroupRepository#hasProdVolumeDismountedVmfsGroup()
     */

    public boolean hasProdVolumeDismountedVmfsGroup() {
        // Stops at the first group whose production volume is dismounted; an empty list gives
        // false.
        for (final VmfsGroup vmfsGroup : this.vmfsGroups) {
            if (vmfsGroup.isProdVolumeDismounted()) {
                return true;
            }
        }
        return false;
    }

    /**
     * @see VmfsGroupRepository#getNextProdVolumeDismountedVmfsGroup()
     */
    public VmfsGroup getNextProdVolumeDismountedVmfsGroup() {
        // Returns null when no group has a dismounted production volume.
        for (final VmfsGroup vmfsGroup : this.vmfsGroups) {
            if (vmfsGroup.isProdVolumeDismounted()) {
                return vmfsGroup;
            }
        }
        return null;
    }

    /**
     * @see VmfsGroupRepository#getNextProdVolumeDismountedVmfsGroupIndex()
     */
    public int getNextProdVolumeDismountedVmfsGroupIndex() {
        // One-based like getNextUnmountedVmfsGroupIndex: for [not dismounted, dismounted] it
        // returns 2, and 0 means no match.
        for (int i = 0; i < this.vmfsGroups.size(); i++) {
            if (this.vmfsGroups.get(i).isProdVolumeDismounted()) {
                return i + 1;
            }
        }
        return 0;
    }

    /**
     * @see VmfsGroupRepository#getNextProdVolumeNotDismountedVmfsGroup()
     */
    public VmfsGroup getNextProdVolumeNotDismountedVmfsGroup() {
        // The inverse test of getNextProdVolumeDismountedVmfsGroup; returns null when every
        // group's production volume is dismounted or the list is empty.
        for (final VmfsGroup vmfsGroup : this.vmfsGroups) {
            if (!vmfsGroup.isProdVolumeDismounted()) {
                return vmfsGroup;
            }
        }
        return null;
    }

    /**
     * @see VmfsGroupRepository#setVmfsGroups(List)
     */
    public void setVmfsGroups(List<VmfsGroup> vmfsGroups) {
        // Stores the given list without copying; a null list makes every later query throw a
        // NullPointerException when it iterates.
        this.vmfsGroups = vmfsGroups;
    }

}
