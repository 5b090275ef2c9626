/*
 * Reports a completed global mirror for a consistency group to IbmGlobalMirrorProgressCollector,
 * built with null as first argument beside one mirror copy, and checks the collector counts every
 * mirror done without marking the volume snapshotted.
 */
package com.melrotra.dp.xsb.serviceprovider.protection.vmware.nativesnap;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

import com.melrotra.dp.xsb.ibmsvcprovider.type.IBMSVCFlashCopy;
import com.melrotra.dp.xsb.ibmsvcprovider.type.IBMSVCVolume;
import com.melrotra.dp.xsb.persistence.dto.ProtectionInfo;
import com.melrotra.dp.xsb.serviceprovider.commons.policy.GlobalMirrorCGDestinationInfo;
import com.melrotra.dp.xsb.serviceprovider.protection.common.vmware.VolumeInfo;

/** The completion of a consistency group's global mirror, reported to the collector of a VMware protection job. */
public class IbmGlobalMirrorProgressCollectorTest {

    @Test
    public void aGroupCompletionWithoutItsDestinationSystemLeavesTheVolumeCompletedWithoutASnapshot() {
        IbmGlobalMirrorProgressCollector collector = new IbmGlobalMirrorProgressCollector();
        IbmGlobalMirrorProgressCollector.SourceInfo source = new IbmGlobalMirrorProgressCollector.SourceInfo();
        source.setSourceNodeId("1");
        source.setVolumePk("vol1");
        VolumeInfo volumeInfo = new VolumeInfo("vol1");
        // The volume is registered under source node "1" and volume pk "vol1", which the report
        // below must match.
        collector.addMirrorVolume(source, volumeInfo);
        GlobalMirrorCGDestinationInfo.MirrorInfo copy = new GlobalMirrorCGDestinationInfo.MirrorInfo();
        copy.setSrcVolume(new IBMSVCVolume());
        copy.getSrcVolume().setPrimaryKey("vol1");
        copy.setDstFlashCopy(new IBMSVCFlashCopy());
        // The destination flash copy carries an empty ProtectionInfo.
        copy.getDstFlashCopy().setProtectionInfo(new ProtectionInfo());

        // Reports success for node "1" and task "task1".
        collector.globalMirrorCGCompleted("1", "task1", true, new GlobalMirrorCGDestinationInfo(null, Arrays.asList(copy)));
        assertTrue(collector.isAllMirrorsCompleted());
        // The volume counts as completed but not snapshotted.
        assertFalse(volumeInfo.isSnapshotted());
    }
}
