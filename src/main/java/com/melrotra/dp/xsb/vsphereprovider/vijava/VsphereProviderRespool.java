package com.melrotra.dp.xsb.vsphereprovider.vijava;

import com.melrotra.dp.xsb.vsphereprovider.type.VsphereClient;
import com.melrotra.dp.xsb.vsphereprovider.type.VsphereContent;
import com.melrotra.dp.xsb.vsphereprovider.type.VsphereDatastore;
import com.melrotra.dp.xsb.vsphereprovider.type.VsphereRespool;
import com.melrotra.dp.xsb.vsphereprovider.type.VsphereVm;
import com.vmware.vim25.mo.ComputeResource;
import com.vmware.vim25.mo.Datacenter;
import com.vmware.vim25.mo.Datastore;
import com.vmware.vim25.mo.ManagedEntity;
import com.vmware.vim25.mo.ResourcePool;
import com.vmware.vim25.mo.VirtualApp;
import com.vmware.vim25.mo.VirtualMachine;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;

public class VsphereProviderRespool 
{
	@Autowired
	private VsphereProviderFolder vsphereProviderFolder;
	@Autowired
	private VsphereProviderDatastore vsphereProviderDatastore;
	@Autowired
	private VsphereProviderVm vsphereProviderVm;

	public VsphereProviderRespool() 
	{
	}

	/**
	 *  Query vSphere server for resource pool list.
	 */
	public List<VsphereRespool> getRespools(VsphereClient vClient) 
	{
		ResourcePool[] respoolsAll = VsphereProviderUtils.findResourcepoolEntities(VsphereProviderUtils.getRootFolder(vClient));
		ResourcePool[] respoolsNoRoot = removeRootRespoolsFromRespools(respoolsAll);
		ResourcePool[] respools = removeVappFromRespools(respoolsNoRoot);
		return getRespools(respools, vClient.getSystemId());
	}
	
	/**
	 *  Query vSphere server for single Resource Pool by ID.
	 */	
	public VsphereRespool getRespoolById(VsphereClient vClient, String respoolId) 
	{
		String morVal = getMorValFromId(respoolId);
		ResourcePool respool = getRespoolEntityByMorVal(vClient, morVal);
		return buildVsphereRespool(respool, vClient.getSystemId());
	}

	/**
	 *  Query vSphere server for the contents of the ResourcePool.
	 */
	public List<VsphereContent> getResourcepoolContentsById(VsphereClient vClient, String respoolId)
	{
		return vsphereProviderFolder.getResourcepoolContentsById(vClient, respoolId);
	}
	
	/**
	 *  Query vSphere server for the list of Datastores associated with the Vms running under supplied ResourcePool.
	 */
	public List<VsphereDatastore> getRespoolDatastoresById(VsphereClient vClient, String respoolId, boolean summary) 
	{
		String morVal = getMorValFromId(respoolId);
		ResourcePool respool = getRespoolEntityByMorVal(vClient, morVal);
		VirtualMachine[] vms = VsphereProviderUtils.findVmEntities(respool);
		Map<String, ManagedEntity> dsMap = new HashMap<String, ManagedEntity>();
		Datastore[] dss = null;
		
		for (VirtualMachine vm : vms)
		{
			try {
				dss = vm.getDatastores();
			} catch (Exception e) {
		        throw VsphereProviderExceptionHandler.createSpecificException(e);
			}
			if (dss != null)
			{
				for (Datastore ds : dss)
					dsMap.put(ds.getMOR().getVal(), ds);
			}
		}
		Datastore[] datastores = dsMap.values().toArray(new Datastore[dsMap.size()]);
		Datacenter dc = VsphereProviderUtils.getDatacenter(respool);
		if (summary)
		{
			return vsphereProviderDatastore.getDatastoreSummarys(datastores, dc, vClient.getSystemId());
		}
		else
		{
			return vsphereProviderDatastore.getDatastoresWithPC(datastores, dc, vClient.getSystemId(), vClient);
		}
	}
	
	/**
	 *  Query vSphere server for Virtual Machines associated with the supplied Resource Pool.
	 */
	public List<VsphereVm> getRespoolVmsById(VsphereClient vClient, String respoolId, boolean includeGuestInfo) 
	{
		String morVal = getMorValFromId(respoolId);
		ResourcePool respool = getRespoolEntityByMorVal(vClient, morVal);
		VirtualMachine[] vms = VsphereProviderUtils.findVmEntities(respool);
		return vsphereProviderVm.getVms(vClient, vms, includeGuestInfo);
	}

	/**
	 *  Query vSphere server for the list of Resource Pools associated with the supplied Resource Pool.
	 */
	public List<VsphereRespool> getRespoolRespoolsById(VsphereClient vClient, String respoolId)
	{
		String morVal = getMorValFromId(respoolId);
		ResourcePool respool = getRespoolEntityByMorVal(vClient, morVal);

		ManagedEntity[] resourcePools = null;
		try {
			resourcePools = respool.getResourcePools();
		} catch (Exception e) {
	        throw VsphereProviderExceptionHandler.createSpecificException(e);
		}

		List<VsphereRespool> vsphereRespools = new ArrayList<VsphereRespool>();
		String systemId = vClient.getSystemId();

		for (ManagedEntity me : resourcePools)
		{
			VsphereRespool vsphereRespool = buildVsphereRespool((ResourcePool)me, systemId);
			if (vsphereRespool != null)
				vsphereRespools.add(vsphereRespool);
		}
		return vsphereRespools;
	}
	
	private String generateId(VsphereRespool respool, String systemId) 
	{
		return generateId(respool.getMorVal(), systemId);
	}
	
	/**
	 *  Builds ID from supplied Resource Pool MOR and vSphere server system ID.
	 */
	public static String generateId(String respoolMorVal, String systemId) 
	{
		return systemId + '.' + respoolMorVal;
	}

	/**
	 *  Returns MOR value from supplied resource pool ID.
	 */
	public static String getMorValFromId(String respoolId) 
	{
		int delimiterIndex = respoolId.indexOf('.');
		return respoolId.substring(delimiterIndex + 1);
	}	
	
	/**
	 *  Builds List of VsphereRespool for the supplied ResourcePools.
	 */
	List<VsphereRespool> getRespools(ResourcePool[] respools, String systemId) 
	{
		List<VsphereRespool> vsphereRespools = new ArrayList<VsphereRespool>();
		for (ResourcePool respool : respools) 
		{
			VsphereRespool vsphereRespool = buildVsphereRespool(respool, systemId);
			if (vsphereRespool != null) 
				vsphereRespools.add(vsphereRespool);
		}
		return vsphereRespools;
	}
	
	/**
	 *  Excludes root Resource Pools. This is determined by checking whether the parent is a ComputeResource.
	 */
	private ResourcePool[] removeRootRespoolsFromRespools(ResourcePool[] respools) 
	{
		List<ResourcePool> respoolList = new ArrayList<ResourcePool>();
		for (ResourcePool respool : respools) 
		{
			if (!(respool.getParent() instanceof ComputeResource))
				respoolList.add(respool);
		}	
		return respoolList.toArray(new ResourcePool[respoolList.size()]);
	}
	
	/**
	 *  Removes Resource Pools that are vApps.
	 */
	private ResourcePool[] removeVappFromRespools(ResourcePool[] respools) 
	{
		List<ResourcePool> respoolList = new ArrayList<ResourcePool>();
		for (ResourcePool respool : respools) 
		{
			if (!(respool instanceof VirtualApp))
				respoolList.add(respool);
		}	
		return respoolList.toArray(new ResourcePool[respoolList.size()]);
	}	
	
	/**
	 *  Builds VsphereRespool with the supplied information.
	 */
	private VsphereRespool buildVsphereRespool(ResourcePool respool, String systemId) 
	{
		VsphereRespool vsphereObj = new VsphereRespool();
		vsphereObj.setName(respool.getName());
		vsphereObj.setOverallStatus(respool.getOverallStatus().name());
		vsphereObj.setMorVal(respool.getMOR().getVal());
		vsphereObj.setId(generateId(vsphereObj, systemId));
		return vsphereObj;
	}

	/**
	 *  Query for a Resource Pool entity using the supplied MOR value.
	 */
	private ResourcePool getRespoolEntityByMorVal(VsphereClient vClient, String morVal) 
	{
		return VsphereProviderUtils.findEntityByMorVal(VsphereProviderUtils.getRootFolder(vClient), morVal, ResourcePool.class);
	}
}
