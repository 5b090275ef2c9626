/*
 * Keeps the job's datastores in a map keyed by Datastore.getKey of URI and protection method. The
 * map is converted to and from its serializable ContextDatastore form through ContextUtil.
 * Insertion, removal and lookup all rebuild the same key, so a datastore whose URI or protection
 * method changes after insertion can no longer be found or removed by its current values.
 */
package com.melrotra.dp.xsb.serviceprovider.recovery.vmwarenetapp.context;

import com.melrotra.dp.xsb.serviceprovider.recovery.common.context.ContextMapRepository;
import com.melrotra.dp.xsb.serviceprovider.recovery.common.context.ContextUtil;
import com.melrotra.dp.xsb.serviceprovider.recovery.vmwarenetapp.Datastore;
import com.melrotra.dp.xsb.serviceprovider.recovery.vmwarenetapp.DatastoreRepository;
import com.melrotra.dp.xsb.serviceprovider.recovery.vmwarenetapp.VMwareNetAppJobContext;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** {@link ContextMapRepository} implementation for {@link Datastore}. */
public class ContextDatastoreRepository implements ContextMapRepository<ContextDatastore, Datastore> , DatastoreRepository{
	Map<String, Datastore> datastores = new HashMap<String, Datastore>();

	public ContextDatastoreRepository() {
		super();
	}
	public ContextDatastoreRepository(Map<String, ContextDatastore> map) {
		this.datastores = getObjectMap(map);
	}

	@Override
	public Map<String, Datastore> getObjectMap(Map<String, ContextDatastore> contextMap) {
		return ContextUtil.getObjectMap(contextMap);
	}

	@Override
	public Map<String, ContextDatastore> getContextMap() {
		return ContextUtil.getContextMap(datastores, ContextDatastore.class);
	}


	@Override
	public Datastore addDatastore(Datastore datastore) {
		String key = Datastore.getKey(datastore.getUri(), datastore.getProtectionMethod());
		// A datastore with the same key replaces the earlier one instead of being stored twice.
		this.datastores.put(key, datastore);
		return datastore;
	}
	@Override
	public void removeDatastore(Datastore datastore) {
		String key = Datastore.getKey(datastore.getUri(), datastore.getProtectionMethod());
		this.datastores.remove(key);
	}
	@Override
	public Datastore getDatastore(String uri, VMwareNetAppJobContext.Source.ProtectionMethod pm) {
		String key = Datastore.getKey(uri, pm);
		return datastores.get(key);
	}
	@Override
	public Datastore getDatastoreByKey(String key) {
		return datastores.get(key);
	}
	@Override
	public Collection<Datastore> getDatastores() {
		// Returns the map's live values view, so later additions and removals through this
		// repository show up in it.
		return datastores.values();
	}

	@Override
	public Map<String, List<Datastore>> getDatastoresByRecoveryPoint() {
		Map<String, List<Datastore>> rrpDatastores = new HashMap<String, List<Datastore>>();
		for(Datastore datastore : datastores.values()) {
			// Groups by recovery point URI; with d1 and d2 on point A and d3 on point B the result
			// is {A: [d1, d2], B: [d3]}, with list order following HashMap iteration. Datastores
			// with a null URI form their own group under the null key.
			List<Datastore> ds = rrpDatastores.get(datastore.getRecoveryPointUri());
			if(ds == null) {
				ds = new ArrayList<Datastore>();
				rrpDatastores.put(datastore.getRecoveryPointUri(), ds);
			}
			ds.add(datastore);
		}
		return rrpDatastores;
	}
}
