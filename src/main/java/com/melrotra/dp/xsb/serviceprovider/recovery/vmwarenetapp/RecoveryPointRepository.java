/*
 * Holds recovery points: adds one, fetches one by URI, or lists all of them.
 */
package com.melrotra.dp.xsb.serviceprovider.recovery.vmwarenetapp;

import java.util.Collection;

public interface RecoveryPointRepository {
    void addRecoveryPoint(RecoveryPoint rp);
    RecoveryPoint getRecoveryPoint(String uri);
    Collection<RecoveryPoint> getRecoveryPoints();
}
