/*
 * Represents a raw storage LUN as a recovery source in the VMware/NetApp job context. It holds a
 * Lun, forwards the storage identity getters to it and returns null while no Lun is set. The three
 * constructors build an instance from a bare URI, from a vendor plus Lun, or from catalog disk and
 * LUN records. The datastore, virtual disk, network, secondary source and temporary volume methods
 * return empty lists, and remove passes the object back to the context.
 */
package com.melrotra.dp.xsb.serviceprovider.recovery.vmwarenetapp;

import com.melrotra.dp.xsb.serviceprovider.recovery.common.Catalog;
import com.melrotra.dp.xsb.job.JobsessionContext;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class RawLun implements VMwareNetAppJobContext.Source
{
	private final String uri;
	private String recoveryPointUri;
	private Lun lun;
	private String diskId;
	private String diskVendor;
	private List<String> vmUris = new ArrayList<>();
	private List<String> proxyVmUris = new ArrayList<>();
	private String copiesUri;
	private List<String> copyUris;
	private Integer order;
	// primary storage/volume ids, accepted as an alternative match in getLunById
	private String primaryStorageId;
	private String primaryVolumeId;
	private List<String> sourceVmUris = new ArrayList<>();

	public RawLun(String uri)
	{
		this.uri = uri;
	}

	public RawLun(String vendor, Lun lun)
	{
		// Joins storage, server, volume and serial number with slashes and turns null parts into
		// empty strings: storage "s1", no server, volume "v2" and serial "X9" give "s1//v2/X9".
		final String dummyUri = String.format("%s/%s/%s/%s",
				null != lun.getStorageId() ? lun.getStorageId() : "",
				null != lun.getStorageServerId() ? lun.getStorageServerId() : "",
				null != lun.getStorageVolumeId() ? lun.getStorageVolumeId() : "",
				null != lun.getSerialNumber() ? lun.getSerialNumber() : "");

		this.uri = dummyUri;
		// The LUN serial number doubles as the disk id.
		setDiskId(lun.getSerialNumber());
		setDiskVendor(vendor);
		setLun(lun);
	}

	public RawLun(String uri, Catalog.ApplicationDisk catalogDisk, Catalog.StorageLun catalogLun, String rpUri)
	{
		this.uri = uri;

		// A given rpUri takes precedence over the catalog disk's recovery point link, which is
		// read only when rpUri is null.
		if (rpUri != null)
		{
			setRecoveryPointUri(rpUri);
		}
		else
		{
			setRecoveryPointUri(catalogDisk.getLinks().getRecoveryPoint());
		}
		setDiskId(catalogDisk.getUuid());
		setDiskVendor(catalogDisk.getVendor());
		// Wraps the catalog LUN record in a Lun, so the storage getters below read from it.
		this.lun = new com.melrotra.dp.xsb.serviceprovider.recovery.vmwarenetapp.Lun(catalogLun);
		setLun(lun);
	}

	public boolean isSource()
	{
		// Because this is false, addDependency passes null as the third argument instead of the
		// negated continue-on-error flag.
		return false;
	}

	@Override
	public void addDependency(VMwareNetAppJobContext vnajc)
	{
		Set<String> dependencies = new HashSet<>();
		// Registers under the URI key with an empty dependency set, so this LUN waits on nothing.
		vnajc.addDependency(getDependencyKey(), dependencies, isSource() ? !vnajc.isContinueOnError() : null);
	}

	public String getDependencyKey()
	{
		return getUri();
	}

	public Lun getLunById(String storageId, String volumeId,
			String LunId) {
		// Returns the held Lun if its own storage, volume and LUN ids all match, ignoring case.
		// Otherwise it returns the Lun if the primary storage and volume ids are both set and
		// match, and the LUN id still matches. Any other case, including no Lun, gives null.
		if (null != lun && lun.getStorageId().equalsIgnoreCase(storageId)
				&& lun.getStorageVolumeId().equalsIgnoreCase(volumeId)
				&& lun.getStorageLunId().equalsIgnoreCase(LunId)) {
			return lun;
		} else if (null != lun && null != getPrimaryStorageId() && null != getPrimaryVolumeId()
				&& getPrimaryStorageId().equalsIgnoreCase(storageId)
				&& getPrimaryVolumeId().equalsIgnoreCase(volumeId)
				&& lun.getStorageLunId().equalsIgnoreCase(LunId)) {
			return lun;
		}
		return null;
	}

	public String getPrimaryStorageId()
	{
		return primaryStorageId;
	}

	public void setPrimaryStorageId(String primaryStorageId)
	{
		this.primaryStorageId = primaryStorageId;
	}

	public String getPrimaryVolumeId()
	{
		return primaryVolumeId;
	}

	public void setPrimaryVolumeId(String primaryVolumeId)
	{
		this.primaryVolumeId = primaryVolumeId;
	}

	public Lun getLun()
	{
		return lun;
	}

	public void setLun(Lun lun)
	{
		this.lun = lun;
	}

	@Override
	public String getUri()
	{
		return uri;
	}

	@Override
	public String getName()
	{
		// These delegating getters return null instead of failing when no Lun has been set, for
		// example after the URI-only constructor.
		return null != lun ? lun.getName() : null;
	}

	public String getStorageId()
	{
		return null != lun ? lun.getStorageId() : null;
	}

	public String getStorageServerId()
	{
		return null != lun ? lun.getStorageServerId() : null;
	}

	public String getStorageType()
	{
		return null != lun ? lun.getStorageType() : null;
	}

	public String getStorageLunId()
	{
		return null != lun ? lun.getStorageLunId() : null;
	}

	public String getSerialNumber()
	{
		return null != lun ? lun.getSerialNumber() : null;
	}

	public String getPath()
	{
		return null != lun ? lun.getPath() : null;
	}

	public String getStorageVolumeId()
	{
		return null != lun ? lun.getStorageVolumeId() : null;
	}

	public String getStorageVolumeType()
	{
		return null != lun ? lun.getStorageVolumeType() : null;
	}

	public String getStorageVolumeName()
	{
		return null != lun ? lun.getStorageVolumeName() : null;
	}

	public String getDiskId()
	{
		return diskId;
	}

	public void setDiskId(String diskId)
	{
		this.diskId = diskId;
	}

	public String getDiskVendor()
	{
		return diskVendor;
	}

	public void setDiskVendor(String diskVendor)
	{
		this.diskVendor = diskVendor;
	}

	@Override
	public String getRecoveryPointUri()
	{
		return recoveryPointUri;
	}

	public void setRecoveryPointUri(String recoveryPointUri)
	{
		this.recoveryPointUri = recoveryPointUri;
	}

	public RecoveryPoint getRecoveryPoint(VMwareNetAppJobContext vnajc)
	{
		return vnajc.getRecoveryPoint(recoveryPointUri);
	}

	@Override
	public List<String> getTargetVmUris()
	{
		// Hands out the held list itself, so callers' changes show up here; the setter replaces
		// the reference rather than copying.
		return vmUris;
	}

	@Override
	public void setTargetVmUris(List<String> vmUris)
	{
		this.vmUris = vmUris;
	}
	
	@Override
	public List<String> getSourceVmUris()
	{
		return sourceVmUris;
	}
	
	@Override
	public void setSourceVmUris(List<String> vmUris)
	{
		sourceVmUris = vmUris;
	}

	public List<String> getTargetProxyVmUris()
	{
		return proxyVmUris;
	}

	@Override
	public void setTargetProxyVmUris(List<String> proxyVmUris)
	{
		this.proxyVmUris = proxyVmUris;
	}

	@Override
	public String getVCenterUri()
	{
		// No vCenter
		return null;
	}

	@Override
	public boolean isTemporaryRecoveryPoint()
	{
		return false;
	}

	@Override
	public String getCopiesUri()
	{
		return copiesUri;
	}

	public void setCopiesUri(String copiesUri)
	{
		this.copiesUri = copiesUri;
	}

	@Override
	public List<String> getCopyUris()
	{
		// Unlike the VM URI lists, this starts out null until setCopyUris is called.
		return copyUris;
	}

	@Override
	public void setCopyUris(List<String> copyUris)
	{
		this.copyUris = copyUris;
	}

	public Integer getOrder()
	{
		return order;
	}

	@Override
	public void setOrder(Integer order)
	{
		this.order = order;
	}

	@Override
	public List<CatalogObjectInfo> getDatastoreUris()
	{
		// n/a
		return new ArrayList<>();
	}

	@Override
	public List<CatalogObjectInfo> getVDiskUris()
	{
		// n/a
		return new ArrayList<>();
	}

	@Override
	public List<String> getNetworkUris()
	{
		// n/a
		return new ArrayList<>();
	}

	@Override
	public void updateNetworkUri(String oldNetworkUri, String newNetworkUri)
	{
		// n/a
	}

	@Override
	public VMwareNetAppJobContext.Source.ProtectionMethod getProtectionMethod()
	{
		// A raw LUN reports no protection method.
		return null;
	}

	@Override
	public List<VMwareNetAppJobContext.Source> getSecondarySources(VMwareNetAppJobContext outerContext)
	{
		// n/a
		return new ArrayList<>();
	}

	@Override
	public List<Volume> getTemporaryVolumes(VMwareNetAppJobContext vnajc)
	{
		// n/a
		return new ArrayList<>();
	}

	@Override
	public void remove(JobsessionContext jc, VMwareNetAppJobContext vnajc)
	{
		// Removal is delegated to the job context, which is handed this instance.
		vnajc.removeRawLun(this);
	}
}
