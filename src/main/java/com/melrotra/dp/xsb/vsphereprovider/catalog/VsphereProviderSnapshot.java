/*
 * Builds a VsphereSnapshot from a catalog snapshot object's property map. The general fields come
 * from its nested "info" map, the id from "pk", the VM id from "parentPk" and the creation time
 * from "snapCreationTime". getVmIdFromSnapshotId returns the part of a snapshot id before its
 * first dot.
 */
package com.melrotra.dp.xsb.vsphereprovider.catalog;

import com.melrotra.dp.xsb.restclient.util.ResourceUtility;
import com.melrotra.dp.xsb.vsphereprovider.type.VsphereSnapshot;

import java.util.Calendar;
import java.util.Map;

@SuppressWarnings("unchecked")
public class VsphereProviderSnapshot {

    /**
     * "info" has to be present, because its entries are read without a check. Its "id" is cast to
     * Integer, and "snapCreationTime" is read as epoch milliseconds into a Calendar in the default
     * time zone.
     */
    public static VsphereSnapshot buildVsphereSnapshot(Map<String, Object> catObjProperties) {
        Map<String, Object> info = (Map<String, Object>) catObjProperties.get("info");
        VsphereSnapshot vsphereSnapshot = ResourceUtility.buildResourceFromDomainObject(info,
                VsphereSnapshot.class);
        vsphereSnapshot.setId((String) catObjProperties.get("pk"));
        vsphereSnapshot.setProperties(catObjProperties);
        if (info.get("id") != null) {
            vsphereSnapshot.setVmSnapshotId((Integer)info.get("id"));
        }
        if (catObjProperties.get("snapCreationTime") != null) {
            Long createTimeInMillis = (Long) catObjProperties.get("snapCreationTime");
            Calendar createTime = Calendar.getInstance();
            createTime.setTimeInMillis(createTimeInMillis);
            vsphereSnapshot.setCreateTime(createTime);
        }
        vsphereSnapshot.setVmId((String) catObjProperties.get("parentPk"));
        return vsphereSnapshot;
    }
    
    /**
     * "vm-7.snap-3" gives "vm-7". An id with no dot makes substring(0, -1) throw
     * StringIndexOutOfBoundsException.
     */
    public static String getVmIdFromSnapshotId(String snapId) {
        return snapId.substring(0, snapId.indexOf('.'));
    }
}
