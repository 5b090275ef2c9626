/*
 * Stores raw volumes in a HashMap keyed by URI and converts them to and from a map of
 * ContextRawVolume objects through ContextUtil. getRawVolumeByVolume finds the raw volume for a
 * given Volume within one recovery point by comparing the recovery point ids taken from the URIs.
 */
package com.melrotra.dp.xsb.serviceprovider.recovery.vmwarenetapp.context;

import com.melrotra.dp.xsb.serviceprovider.recovery.common.context.ContextMapRepository;
import com.melrotra.dp.xsb.serviceprovider.recovery.common.context.ContextUtil;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.melrotra.dp.xsb.serviceprovider.recovery.vmwarenetapp.RawVolume;
import com.melrotra.dp.xsb.serviceprovider.recovery.vmwarenetapp.RawVolumeRepository;
import com.melrotra.dp.xsb.serviceprovider.recovery.vmwarenetapp.RecoveryPoint;
import com.melrotra.dp.xsb.serviceprovider.recovery.vmwarenetapp.Volume;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class ContextRawVolumeRepository implements ContextMapRepository<ContextRawVolume, RawVolume>, RawVolumeRepository {

	@JsonProperty
	private Map<String, RawVolume> rawVolumes = new HashMap<String, RawVolume>();
	
	public ContextRawVolumeRepository( ){ 
	}
	
	public ContextRawVolumeRepository(Map<String, ContextRawVolume> rawVolumes) {
		this.rawVolumes = getObjectMap(rawVolumes);
	}
	
	public Map<String, RawVolume> getObjectMap(Map<String, ContextRawVolume> contextMap) {
		return ContextUtil.getObjectMap(contextMap);
	}

	public Map<String, ContextRawVolume> getContextMap() {
		return ContextUtil.getContextMap(rawVolumes, ContextRawVolume.class);
	}	
	
	@Override
	public RawVolume getRawVolume(String uri) {
		return rawVolumes.get(uri);
	}
	
	@Override
	public RawVolume getRawVolumeByVolume(Volume volume, String rpUri) {
		// The id is extracted once from rpUri. It is then compared, ignoring case, with the id
		// taken from each raw volume's recovery point URI. The first raw volume whose Volume is
		// also equal is returned, or null if there is none.
		String rpId = RecoveryPoint.getRecoveryPointIdFromUri(rpUri);
		for (RawVolume rawVolume: rawVolumes.values()) {
			if (rpId.equalsIgnoreCase(RecoveryPoint.getRecoveryPointIdFromUri(rawVolume.getRecoveryPointUri()))
					&& volume.equals(rawVolume.getVolume())) {
				return rawVolume;
			}
		}
		return null;
	}
	
	@Override
	public Collection<RawVolume> getRawVolumes() {
		return rawVolumes.values();
	}

	@Override
	public RawVolume addRawVolume(RawVolume rawVolume) {
		// A null argument is not stored and is returned as is.
		if (rawVolume != null) {
			rawVolumes.put(rawVolume.getUri(), rawVolume);
		}
		return rawVolume;
	}

	@Override
	public void removeRawVolume(RawVolume rawVolume) {
		// Removal goes by URI, so whatever entry is stored under that URI is dropped.
		rawVolumes.remove(rawVolume.getUri());
	}

}
