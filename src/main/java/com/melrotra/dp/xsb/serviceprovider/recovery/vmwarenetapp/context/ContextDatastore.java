/*
 * Converts a Datastore to and from a Jackson-serializable snapshot for the saved job context.
 * fromObject reads each field from a live Datastore, and toObject builds a new Datastore from the
 * uri and then sets the rest. The nested Target and Mounted classes do the same for a datastore's
 * target and mounted parts, and ContextUtil bridges the nested objects and the volume list in both
 * directions. Restoring also accepts contexts that kept volumes as three parallel string lists.
 */
package com.melrotra.dp.xsb.serviceprovider.recovery.vmwarenetapp.context;

import com.melrotra.dp.xsb.serviceprovider.recovery.netapp.Util;
import com.melrotra.dp.xsb.serviceprovider.recovery.common.context.ContextObject;
import com.melrotra.dp.xsb.serviceprovider.recovery.common.context.ContextUtil;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.melrotra.dp.xsb.serviceprovider.recovery.vmwarenetapp.Datastore;
import com.melrotra.dp.xsb.serviceprovider.recovery.vmwarenetapp.VMwareNetAppJobContext;
import com.melrotra.dp.xsb.serviceprovider.recovery.vmwarenetapp.Volume;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** {@link ContextObject} implementation for {@link Datastore}.
 *
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class ContextDatastore  implements ContextObject<Datastore> {
	/**
	 * The JSON ignores unknown properties, so contexts saved with extra fields still load.
	 */
	@JsonProperty private String uri;
	@JsonProperty private String sourceUri;
	@JsonProperty private String copiesUri;
	@JsonProperty private List<String> copyUris;
	/**
	 * order is boxed, so when the JSON lacks it, it loads as null. The primitive version and
	 * boolean fields load as 0 or false instead.
	 */
	@JsonProperty private Integer order;
	@JsonProperty private String name;
	@JsonProperty private String vCenterUri;
	@JsonProperty private Datastore.Type type;
	@JsonProperty private String vmwareUrl;
	@JsonProperty private String nfsHost;
	@JsonProperty private String nfsPath;
	@JsonProperty private String nfsType;
	@JsonProperty private int version;
	@JsonProperty private boolean isUseLatest;
	@JsonProperty private String recoveryPointUri;
	@JsonProperty private String esxHostUri;
	@JsonProperty private String esxHostName;
	/**
	 * The three lists are read only by toObject as a fallback and are never written by fromObject.
	 * Once an object is saved again, only the volumes list carries them.
	 */
	@JsonProperty private List<String> volumeNames;
	@JsonProperty private List<String> volumeIds;
	@JsonProperty private List<String> volumeTypes;
	@JsonProperty private List<ContextVolume> volumes;
	@JsonProperty VMwareNetAppJobContext.Source.ProtectionMethod pm;
	@JsonProperty String mountPath;
	@JsonProperty private Target target;
	@JsonProperty private Mounted mounted;
	@JsonProperty private boolean isProdVolumeDismounted;

	/**
	 * The datastore must be non-null, since its first getter is called at once. The three legacy
	 * volume lists are left as they are.
	 */
	@Override
	public void fromObject(Datastore datastore) {
		this.uri = datastore.getUri();
		this.sourceUri = datastore.getSourceUri();
		this.copiesUri = datastore.getCopiesUri();
		this.copyUris = datastore.getCopyUris();
		this.order = datastore.getOrder();
		this.name = datastore.getName();
		this.vCenterUri = datastore.getVCenterUri();
		this.type = datastore.getType();

		this.vmwareUrl = datastore.getVMwareUrl();

		this.nfsHost = datastore.getNfsHost();
		this.nfsPath = datastore.getNfsPath();
		this.nfsType = datastore.getNfsType();
		this.version = datastore.getVersion();
		this.isUseLatest = datastore.isUseLatestRecoveryPoint();
		this.recoveryPointUri = datastore.getRecoveryPointUri();
		this.esxHostUri = datastore.getEsxHostUri();
		this.esxHostName = datastore.getEsxHostName();
		// Volumes are saved as ContextVolume entries, and toObject turns them back with
		// ContextUtil.getObjectList.
		this.volumes = ContextUtil.getContextList(datastore.getVolumes(), ContextVolume.class);
		this.pm = datastore.getProtectionMethod();
		// Only mount path index 0 is saved, and toObject restores that single path.
		this.mountPath = datastore.getMountPath(0);
		this.target = ContextUtil.getContextObject(datastore.getTarget(), Target.class);
		this.mounted = ContextUtil.getContextObject(datastore.getMounted(), Mounted.class);
		this.isProdVolumeDismounted = datastore.isProdVolumeDismounted();
	}

	/**
	 * The result is a new Datastore built from the saved fields. Lists and maps held here are
	 * handed to its setters.
	 */
	@Override
	public Datastore toObject() {
		// The uri goes in through the constructor and has no setter call. Repositories key a
		// datastore by Datastore.getKey(uri, pm), so both uri and pm must come back for lookups
		// such as getDatastoreByKey to match.
		Datastore datastore = new Datastore(this.uri);
		datastore.setSourceUri(this.sourceUri);
		datastore.setCopiesUri(this.copiesUri);
		datastore.setCopyUris(this.copyUris);
		datastore.setOrder(this.order);
		datastore.setName(this.name);
		datastore.setVCenterUri(this.vCenterUri);
		datastore.setType(this.type);
		datastore.setVmwareUrl(this.vmwareUrl);
		datastore.setNfsHost(this.nfsHost);
		datastore.setNfsPath(this.nfsPath);
		datastore.setNfsType(this.nfsType);
		datastore.setVersion(this.version);
		datastore.setUseLatestRecoveryPoint(this.isUseLatest);
		datastore.setRecoveryPointUri(this.recoveryPointUri);
		datastore.setEsxHostUri(this.esxHostUri);
		datastore.setEsxHostName(this.esxHostName);
		datastore.setProtectionMethod(this.pm);
		datastore.setMountPath(this.mountPath);
		// Target and Mounted are rebuilt by their nested classes' toObject, through
		// ContextUtil.getObject.
		datastore.setTarget(ContextUtil.getObject(target));
		datastore.setMounted(ContextUtil.getObject(mounted));
		datastore.setProdVolumeDismounted(this.isProdVolumeDismounted);
		// The cast is unchecked; the list elements are assumed to be Volume.
		@SuppressWarnings({ "rawtypes", "unchecked" })
		List<Volume> volumes = (List)ContextUtil.getObjectList(this.volumes);
		// The parallel lists are used only when no volumes were restored. A shorter id or type
		// list leaves the missing entries null. For example, names [a, b] and ids [x] give a→x and
		// b→null.
		if((volumes == null||volumes.isEmpty())&&volumeNames!=null) {
			// A null result from getObjectList is replaced with an empty list, so the legacy
			// entries have a list to go into.
			if(volumes == null) {
				volumes = new ArrayList<Volume>();
			}
			for(int i = 0;i<volumeNames.size();++i) {
				String name = volumeNames.get(i);
				String volumeId = volumeIds != null && volumeIds.size() > i ? volumeIds.get(i):null;
				String volumeType = volumeTypes != null && volumeTypes.size() > i ? volumeTypes.get(i):null;
				// volumeType lands in storageType and volumeId in storageVolumeId. Type, storageId
				// and storageServerId stay null, so equality rests on those two values alone.
				Volume contextVolume = new Volume(name, null, volumeType, null, null, null, volumeId, null);
				volumes.add(contextVolume);
			}
		}
		// If there are no restored volumes and no legacy names, the datastore gets whatever
		// getObjectList returned, which may be null or empty.
		datastore.setVolumes(volumes);
		return datastore;
	}

	public String getUri() {
		return this.uri;
	}
	/**
	 * Together with getUri, this gives the two parts of Datastore.getKey without a full toObject
	 * conversion.
	 */
	public VMwareNetAppJobContext.Source.ProtectionMethod getProtectionMethod() {
		return pm;
	}

	@JsonIgnoreProperties(ignoreUnknown=true)
	public static class Target  implements ContextObject<Datastore.Target> {
		@JsonProperty private String name;
		@JsonProperty private String nfsName;
		@JsonProperty private Map<String, String> vmRrpName;
		@JsonProperty private Map<String, String> vmRrpMor;
		@JsonProperty private String vmfsUuid;
		@JsonProperty private String esxHostUri;
		@JsonProperty private String proxyEsxHostUri;
		@JsonProperty private String sourceEsxHostUri;

		@Override
		public void fromObject(Datastore.Target t) {
			this.name = t.getName();
			this.nfsName = t.getNfsName();
			this.vmfsUuid = t.getVmfsUuid();
			this.esxHostUri =  t.getEsxHostUri();
			this.proxyEsxHostUri = t.getProxyEsxHostUri();
			// The rrp maps pass through Util.removeDots on save and Util.addDots on load, and the
			// two calls must stay paired. Null maps are skipped both ways.
			if(t.getRrpNames()!=null) {
				this.vmRrpName = Util.removeDots(t.getRrpNames());
			}
			if(t.getRrpMor()!=null) {
				this.vmRrpMor = Util.removeDots(t.getRrpMor());
			}
		}

		@Override
		public Datastore.Target toObject() {
			// name, nfsName, vmfsUuid and both host URIs are set every time, even when null. Only
			// the rrp maps are set conditionally.
			Datastore.Target datastoreTarget = new Datastore.Target();
			datastoreTarget.setName(this.name);
			datastoreTarget.setNfsName(this.nfsName);
			datastoreTarget.setVmfsUuid(this.vmfsUuid);
			datastoreTarget.setEsxHostUri(this.esxHostUri);
			datastoreTarget.setProxyEsxHostUri(this.proxyEsxHostUri);
			if(this.vmRrpName!=null) {
				datastoreTarget.setRrpNames(Util.addDots(this.vmRrpName));
			}
			if(this.vmRrpMor!=null) {
				datastoreTarget.setRrpMor(Util.addDots(this.vmRrpMor));
			}
			return datastoreTarget;
		}
	}

	@JsonIgnoreProperties(ignoreUnknown=true)
	public static class Mounted implements ContextObject<Datastore.Mounted> {
		@JsonProperty private String name;
		@JsonProperty private String mor;
		@JsonProperty private String vmfsUuid;
		@JsonProperty private String primaryEsxHostUri;
		@JsonProperty private Set<String> esxHostUris;

		@Override
		public void fromObject(Datastore.Mounted mounted) {
			this.name = mounted.getName();
			this.mor = mounted.getMor();
			this.vmfsUuid = mounted.getVmfsUuid();
			this.primaryEsxHostUri = mounted.getPrimaryEsxHostUri();
			// The host URI set is stored as the one the mounted object returns.
			this.esxHostUris = mounted.getEsxHostUris();
		}

		@Override
		public Datastore.Mounted toObject() {
			// Each of the five fields is set on a new Datastore.Mounted, so nulls here become
			// nulls on the restored object.
			Datastore.Mounted datastoreMounted = new Datastore.Mounted();
			datastoreMounted.setName(this.name);
			datastoreMounted.setMor(this.mor);
			datastoreMounted.setVmfsUuid(this.vmfsUuid);
			datastoreMounted.setPrimaryEsxHostUri(this.primaryEsxHostUri);
			datastoreMounted.setEsxHostUris(this.esxHostUris);
			return datastoreMounted;
		}
	}
}
