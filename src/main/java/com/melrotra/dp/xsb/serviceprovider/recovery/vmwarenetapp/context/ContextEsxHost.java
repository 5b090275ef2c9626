/*
 * Snapshots an EsxHost into Jackson-mapped fields and rebuilds an EsxHost from them, so host
 * details can be stored in the job context and read back. fromObject copies each property, passing
 * the used-initiator and storage-group maps through Util.removeDots and the static iSCSI targets
 * through ContextUtil. toObject reverses each step with Util.addDots and
 * ContextUtil.getObjectMapMap, so the two methods must stay paired. Unknown JSON properties are
 * ignored on read, so stored JSON with extra properties still loads.
 */
package com.melrotra.dp.xsb.serviceprovider.recovery.vmwarenetapp.context;

import com.melrotra.dp.xsb.serviceprovider.recovery.netapp.Util;
import com.melrotra.dp.xsb.serviceprovider.recovery.common.context.ContextObject;
import com.melrotra.dp.xsb.serviceprovider.recovery.common.context.ContextUtil;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.melrotra.dp.xsb.serviceprovider.recovery.vmwarenetapp.EsxHost;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/** {@link ContextObject} implementation for {@link EsxHost} */
@JsonIgnoreProperties(ignoreUnknown=true)
public class ContextEsxHost  implements ContextObject<EsxHost>{
	@JsonProperty private String uri;
	@JsonProperty private String host;
	@JsonProperty private String name;
	@JsonProperty private String vCenterUri;
	@JsonProperty private String[] initiators;
	@JsonProperty private String[] fcInitiators;
	@JsonProperty private Map<String, String> netappInitiator;
	@JsonProperty private Map<String, String> usedFcInitiator;
	/**
	 * fromObject never sets this field, so it is non-null only when read from stored JSON;
	 * toObject folds it into the storage group host keys.
	 */
	@JsonProperty private Map<String, String> storageHostKeys;
	@JsonProperty private Map<String, Set<String>> storageGroupHostKeys;
	@JsonProperty private String[] remoteNfsServers;
	@JsonProperty private String datacenter;
	@JsonProperty private Set<String> clusterHostUris;
	@JsonProperty private boolean isPrimary;
	@JsonProperty private String version;
	@JsonProperty int versionMajor;
	@JsonProperty int versionMinor;
	@JsonProperty private Map<String, Map<String, ContextIscsiTarget>> staticIscsiTargets;
	@JsonProperty private String mor;
	@JsonProperty private boolean isRemote;

	@Override
	public void fromObject(EsxHost esxHost) {
		this.uri = esxHost.getUri();
		this.host = esxHost.getHost();
		this.name = esxHost.getName();
		this.vCenterUri = esxHost.getVCenterUri();
		this.initiators = esxHost.getIscsiInitiators();
		this.fcInitiators = esxHost.getFcInitiators();
		this.netappInitiator = Util.removeDots(esxHost.getUsedIscsiInitiators());
		this.usedFcInitiator = Util.removeDots(esxHost.getUsedFcInitiators());

		this.storageGroupHostKeys = Util.removeDots(esxHost.getStorageGroupHostKeys());

		this.remoteNfsServers = esxHost.getRemoteNfsServers();
		this.datacenter = esxHost.getDatacenter();
		this.clusterHostUris = esxHost.getClusterHostUris();
		this.isPrimary = esxHost.isPrimary();
		this.version = esxHost.getVersion();
		this.versionMajor = esxHost.getMajorVersion();
		this.versionMinor = esxHost.getMinorVersion();

		this.staticIscsiTargets = ContextUtil.getContextMapMap(esxHost.getStaticIscsiTargets(), ContextIscsiTarget.class);
		this.mor = esxHost.getMor();
		this.isRemote = esxHost.isRemote();
	}

	@Override
	public EsxHost toObject() {
		EsxHost esxHost = new EsxHost(this.uri);
		esxHost.setHost(this.host, 0);
		esxHost.setName(this.name);
		esxHost.setVCenterUri(this.vCenterUri);
		esxHost.setIscsiInitiators(this.initiators);
		esxHost.setFcInitiators(this.fcInitiators);
		esxHost.setUsedIscsiInitiators(Util.addDots(this.netappInitiator));
		esxHost.setUsedFcInitiators(Util.addDots(this.usedFcInitiator));
		esxHost.setRemoteNfsServers(this.remoteNfsServers);
		esxHost.setDatacenter(this.datacenter);
		esxHost.setClusterHostUris(this.clusterHostUris);
		esxHost.setPrimary(this.isPrimary);
		esxHost.setVersion(this.version, 0);
		esxHost.setMajorVersion(this.versionMajor);
		esxHost.setMinorVersion(this.versionMinor);
		esxHost.setStaticIscsiTargets(ContextUtil.getObjectMapMap(this.staticIscsiTargets));
		esxHost.setMor(this.mor);
		esxHost.setRemote(this.isRemote);
		// Each single host key from the older map is added to the set under the same storage key;
		// for example {s1: {h1}} merged with {s1: h2, s2: h3} gives {s1: {h1, h2}, s2: {h3}}, with
		// keys as returned by Util.addDots.
		Map<String, Set<String>> storageGroupHostKeys =  Util.addDots(this.storageGroupHostKeys);
		if(this.storageHostKeys!=null) {
			// Legacy
			Map<String, String> storageHostKeys =  Util.addDots(this.storageHostKeys);
			for(Map.Entry<String, String> entry : storageHostKeys.entrySet()) {
				Set<String> hosts = storageGroupHostKeys.get(entry.getKey());
				if(hosts==null) {
					hosts = new HashSet<String>();
					storageGroupHostKeys.put(entry.getKey(), hosts);
				}
				hosts.add(entry.getValue());
			}
		}
		esxHost.setStorageGroupHostKeys(storageGroupHostKeys);
		return esxHost;
	}
}
