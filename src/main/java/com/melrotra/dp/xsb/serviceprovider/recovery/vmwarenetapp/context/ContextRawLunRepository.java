/*
 * Stores raw LUNs in a HashMap keyed by URI and converts them to and from a map of ContextRawLun
 * objects through ContextUtil. getRawLunById filters the stored LUNs by storage and volume id,
 * falls back to the primary storage and volume ids, and can also filter by LUN id.
 */
package com.melrotra.dp.xsb.serviceprovider.recovery.vmwarenetapp.context;

import com.melrotra.dp.xsb.serviceprovider.recovery.common.context.ContextMapRepository;
import com.melrotra.dp.xsb.serviceprovider.recovery.common.context.ContextUtil;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.melrotra.dp.xsb.serviceprovider.recovery.vmwarenetapp.RawLun;
import com.melrotra.dp.xsb.serviceprovider.recovery.vmwarenetapp.RawLunRepository;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class ContextRawLunRepository implements ContextMapRepository<ContextRawLun, RawLun>, RawLunRepository {

	@JsonProperty
	private Map<String, RawLun> rawLuns = new HashMap<String, RawLun>();
	
	public ContextRawLunRepository( ){ 
	}
	
	public ContextRawLunRepository(Map<String, ContextRawLun> rawLuns) {
		this.rawLuns = getObjectMap(rawLuns);
	}
	
	public Map<String, RawLun> getObjectMap(Map<String, ContextRawLun> contextMap) {
		return ContextUtil.getObjectMap(contextMap);
	}

	public Map<String, ContextRawLun> getContextMap() {
		return ContextUtil.getContextMap(rawLuns, ContextRawLun.class);
	}	
	
	@Override
	public RawLun getRawLun(String uri) {
		return rawLuns.get(uri);
	}
	
	@Override
	public Collection<RawLun> getRawLunById(String storageId, String volumeId, String LunId){
		// Results are collected by URI, so each raw LUN appears at most once.
		Map<String,RawLun> retRawLuns = new HashMap<String,RawLun>();
		
		for (RawLun rawLun: rawLuns.values()){
			// storageId and volumeId must not be null. A LUN matches directly when its own storage
			// and volume ids equal the arguments.
			if (storageId.equals(rawLun.getStorageId()) && volumeId.equals(rawLun.getStorageVolumeId())){
				// A null LunId accepts every LUN id. For example, storageId s1, volumeId v1 and
				// LunId null return every raw LUN on s1/v1.
				if ((null == LunId) || LunId.equals(rawLun.getStorageLunId())){
					retRawLuns.put(rawLun.getUri(), rawLun);
				}
			} else if (null != rawLun.getPrimaryStorageId() && null != rawLun.getPrimaryVolumeId()){
				if (storageId.equals(rawLun.getPrimaryStorageId()) && volumeId.equals(rawLun.getPrimaryVolumeId())){
					if ((null == LunId) || LunId.equals(rawLun.getStorageLunId())){
						retRawLuns.put(rawLun.getUri(), rawLun);
					}
				}
			}
		}
		
		return retRawLuns.values();
	}
	
	@Override
	public Collection<RawLun> getRawLuns() {
		return rawLuns.values();
	}

	@Override
	public RawLun addRawLun(RawLun rawLun) {
		// A null argument is not stored and is returned as is.
		if (rawLun != null) {
			rawLuns.put(rawLun.getUri(), rawLun);
		}
		return rawLun;
	}

	@Override
	public void removeRawLun(RawLun rawLun) {
		// Removal goes by URI, so whatever entry is stored under that URI is dropped.
		rawLuns.remove(rawLun.getUri());
	}

}
