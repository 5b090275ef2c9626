/*
 * Holds recovery points in memory, keyed by uri. The whole map converts to and from its
 * ContextRecoveryPoint form through ContextUtil, so the repository can be restored from stored
 * context and written back out with getContextMap. Lookups try the uri key first, then scan by
 * uuid.
 */
package com.melrotra.dp.xsb.serviceprovider.recovery.vmwarenetapp.context;

import com.melrotra.dp.xsb.serviceprovider.recovery.common.context.ContextMapRepository;
import com.melrotra.dp.xsb.serviceprovider.recovery.common.context.ContextUtil;
import com.melrotra.dp.xsb.serviceprovider.recovery.vmwarenetapp.RecoveryPoint;
import com.melrotra.dp.xsb.serviceprovider.recovery.vmwarenetapp.RecoveryPointRepository;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class ContextRecoveryPointRepository implements
ContextMapRepository<ContextRecoveryPoint, RecoveryPoint>, RecoveryPointRepository {

	private Map<String, RecoveryPoint> recoveryPoints = new HashMap<String, RecoveryPoint>();

	public ContextRecoveryPointRepository() {}

	public ContextRecoveryPointRepository(Map<String, ContextRecoveryPoint> map) {
		// Replaces the empty default map with domain objects rebuilt from the stored context
		// entries.
		recoveryPoints = getObjectMap(map);
	}

	public Map<String, RecoveryPoint> getObjectMap(Map<String, ContextRecoveryPoint> contextMap) {
		return ContextUtil.getObjectMap(contextMap);
	}

	public Map<String, ContextRecoveryPoint> getContextMap() {
		return ContextUtil.getContextMap(recoveryPoints, ContextRecoveryPoint.class);
	}

	@Override
	public void addRecoveryPoint(RecoveryPoint rp) {
		// A second recovery point with the same uri replaces the first.
		recoveryPoints.put(rp.getUri(), rp);
	}

	@Override
	public RecoveryPoint getRecoveryPoint(String uri) {
		RecoveryPoint rp = recoveryPoints.get(uri);
		if (rp == null) {
			// fall back to matching by the recovery point id taken from the uri
			String rpId = RecoveryPoint.getRecoveryPointIdFromUri(uri);
			// Linear scan with a case-insensitive id comparison. If several entries match, HashMap
			// iteration order decides which is returned; null is returned when none matches.
			for (RecoveryPoint irp : recoveryPoints.values()) {
				if (rpId.equalsIgnoreCase(irp.getUuid())) {
					rp = irp;
					break;
				}
			}
		}
		return rp;
	}

	@Override
	public Collection<RecoveryPoint> getRecoveryPoints() {
		// Returns the map's live values view, so later additions are visible through the returned
		// collection.
		return recoveryPoints.values();
	}

}
