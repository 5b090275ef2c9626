/*
 * Wraps a vSphere SCSI LUN as a disk that can be tested against an external identifier. The
 * constructor copies the canonical name, device name and serial from the LUN, then picks a
 * matching strategy from a static table keyed by the trimmed vendor string. isMatch hands the id,
 * name and serial to that strategy, and a LUN whose vendor is absent or not in the table never
 * matches. The strategies compare the id with the serial exactly, with the name minus its prefix
 * ignoring case, or as a case-insensitive substring of the name.
 */
package com.melrotra.dp.xsb.serviceprovider.common.vmware.impl;

import com.melrotra.dp.xsb.serviceprovider.common.vmware.VMwareScsiDisk;
import com.vmware.vim25.ScsiLun;
import com.vmware.vim25.ScsiLunDurableName;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

public class VMwareScsiDiskImpl implements VMwareScsiDisk {

    private static final String SERIALNUM = "SERIALNUM";

    private static final String UTF_8 = "UTF-8";

    private static final String VENDOR_NETAPP = "NETAPP";

    private static final String VENDOR_IBM = "IBM";

    private static final String VENDOR_EMC = "DGC";

    private static final String VENDOR_AMAZON = "Amazon";

    private static final String VENDOR_PURE = "PURE";

    private String name;

    private String serial = "";

    private String deviceName;

    private ScsiDiskId scsiDiskId;

    /**
     * Filled once in the static block and only read afterwards; lookup is case-sensitive, so a
     * vendor differing only in case gets no strategy.
     */
    private static Map<String, ScsiDiskId> vendorScsiDiskId;

    static {
        ScsiDiskId serial = new SerialScsiDiskId();
        ScsiDiskId naa = new NaaScsiDiskId();
        ScsiDiskId awsEui = new AmazonEuiScsiDiskId();
        vendorScsiDiskId = new HashMap<>();

        // serial number is used to uniquely identify the disk for NETAPP and PURE only
        vendorScsiDiskId.put(VENDOR_NETAPP, serial);
        // The strategies hold no state, so one instance serves several vendors.
        vendorScsiDiskId.put(VENDOR_IBM, naa);
        vendorScsiDiskId.put(VENDOR_EMC, naa);
        vendorScsiDiskId.put(VENDOR_AMAZON, awsEui);
        vendorScsiDiskId.put(VENDOR_PURE, serial);

    }

    public static interface ScsiDiskId {
        boolean isMatch(String id, String name, String serial);
    }

    public static class SerialScsiDiskId implements ScsiDiskId {
        @Override
        public boolean isMatch(String id, String name, String serial) {
            return id.equals(serial);
        }
    }

    public static class NaaScsiDiskId implements ScsiDiskId {

        public static final String NAA_PREFIX = "naa.";

        @Override
        public boolean isMatch(String id, String name, String serial) {
            // Drops the first four characters whatever they are, e.g. name "naa.600a0b80" gives
            // "600a0b80", which matches id "600A0B80".
            String naaId = name.substring(NAA_PREFIX.length());
            return id.equalsIgnoreCase(naaId);
        }
    }

    public static class AmazonEuiScsiDiskId implements ScsiDiskId {

        @Override
        public boolean isMatch(String id, String name, String serial) {
            String euiId = name.toLowerCase();
            // E.g. name "eui.ABC123" contains id "abc123" after lowercasing both, so it matches.
            return euiId.contains(id.toLowerCase());
        }
    }

    public static String getSerial(ScsiLun scsilun) {
        // Returns the first SERIALNUM alternate name, trimmed, or null if there is none.
        if (scsilun.getAlternateName() != null) {
            for (ScsiLunDurableName altname : scsilun.getAlternateName()) {
                if (altname.getNamespace().equals(SERIALNUM)) {
                    try {
                        return new String(altname.getData(), UTF_8).trim();
                    } catch (UnsupportedEncodingException e) {
                        // UTF-8 is always supported
                    }
                }
            }
        }
        return null;
    }

    VMwareScsiDiskImpl(ScsiLun scsilun) {
        this.name = scsilun.getCanonicalName();
        this.deviceName = scsilun.getDeviceName();
        // May be null when the LUN has no serial alternate name; the serial strategy then returns
        // false, since equals(null) is false.
        this.serial = getSerial(scsilun);
        String vendor = scsilun.getVendor();
        if (vendor != null) {
            // Padding around the vendor string would otherwise miss the table keys.
            vendor = vendor.trim();
            this.scsiDiskId = vendorScsiDiskId.get(vendor);
        }
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getDeviceName() {
        return deviceName;
    }

    @Override
    public boolean isMatch(String id) {
        // A null or empty id returns false here, so no strategy ever receives one.
        return scsiDiskId != null && id != null && !id.isEmpty() ? scsiDiskId.isMatch(id, name, serial) : false;
    }
}
