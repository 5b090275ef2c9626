/*
 * Declares how a recovery job stores, removes and finds Datastore objects: by URI with protection
 * method, by key, or grouped by recovery point.
 */
package com.melrotra.dp.xsb.serviceprovider.recovery.vmwarenetapp;

import java.util.Collection;
import java.util.List;
import java.util.Map;

public interface DatastoreRepository {
    Datastore addDatastore(Datastore source);

    void removeDatastore(Datastore source);

    Datastore getDatastore(String uri, VMwareNetAppJobContext.Source.ProtectionMethod pm);

    Datastore getDatastoreByKey(String key);

    Collection<Datastore> getDatastores();

    Map<String, List<Datastore>> getDatastoresByRecoveryPoint();
}
