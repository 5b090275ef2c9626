/*
 * Turns catalog objects read through VsphereCatalogRestClient into VsphereVm, VsphereVdisk,
 * VsphereVnic and VsphereNetwork resources. Listing methods fetch property maps and drop objects
 * whose providerUniqueId differs from the client's system id. Where a listing names the key
 * "primaryKey", they copy it into "pk", then hand each map to buildVm, buildVsphereVdisk or
 * buildVsphereVnic, which take "pk" as the id. getVMsAssociated and getVsphereVdisksAssociated
 * resolve association arguments in one of two ways: by loading one catalog session's VMs and
 * matching them with checkAssoc, or by collecting VM ids and querying them in one call.
 */
package com.melrotra.dp.xsb.vsphereprovider.catalog;

import com.fasterxml.jackson.databind.JsonNode;
import com.melrotra.dp.xsb.restclient.filter.FilterWithOp;
import com.melrotra.dp.xsb.restclient.util.ResourceUtility;
import com.melrotra.dp.xsb.vsphereprovider.catalog.type.ObjectWithLink;
import com.melrotra.dp.xsb.vsphereprovider.type.VsphereAssociatedArgs;
import com.melrotra.dp.xsb.vsphereprovider.type.VsphereClient;
import com.melrotra.dp.xsb.vsphereprovider.type.VsphereContent;
import com.melrotra.dp.xsb.vsphereprovider.type.VsphereNetwork;
import com.melrotra.dp.xsb.vsphereprovider.type.VsphereVdisk;
import com.melrotra.dp.xsb.vsphereprovider.type.VsphereVm;
import com.melrotra.dp.xsb.vsphereprovider.type.VsphereVnic;
import com.melrotra.dp.xsb.vsphereprovider.type.VsphereVsphere;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;

public class VsphereProviderVm {

    /**
     * Supplies the vSphere list used to add a "vsphereId" to network and vdisk property maps
     * before they are built.
     */
    @Autowired
    private VsphereProviderSession vsphereProviderSession;

    /**
     * Performs every catalog read made directly by this class.
     */
    @Autowired
    VsphereCatalogRestClient catalogRestClient;
        
    /**
     * Lists a folder's VMs for getVmIds and answers getVmContentsById.
     */
    @Autowired
    private VsphereProviderFolder vsphereProviderFolder;
    
    /**
     * Lists a vApp's VMs for getVmIds.
     */
    @Autowired
    private VsphereProviderVapp vsphereProviderVapp;
    
    /**
     * Lists a datastore's VMs for getVmIds.
     */
    @Autowired
    private VsphereProviderDatastore vsphereProviderDatastore;
    
    /**
     * Lists every "vm" object through getObjectsSelf and keeps those whose providerUniqueId equals
     * the client's system id, so the client must carry a non-null system id whenever any object
     * comes back. It does not copy "primaryKey" into "pk", so buildVm relies on the map already
     * holding "pk".
     */
    public List<VsphereVm> getVms(VsphereClient vClient)
    {
        List<VsphereVm> vsphereVms = new ArrayList<VsphereVm>();
        
        List<ObjectWithLink> objs = catalogRestClient.getObjectsSelf(vClient, "vm");
        
        String systemId = vClient.getSystemId();
        
        for (ObjectWithLink obj : objs)
        {
            if (!systemId.equals(obj.getProperties().get("providerUniqueId")))
            {
                continue;
            }
            
            vsphereVms.add(buildVm(obj.getProperties()));
        }
        
        return vsphereVms;
    }

    /**
     * Asks the catalog only for VMs whose protectionInfo and recovery point exist, plus one regex
     * filter per non-null search parameter, using the value's toString as the pattern. The key
     * "vsphereId", in any case, is matched against providerNodeId. For example, {"name": "web.*",
     * "vsphereId": "vc1"} with caseSensitive false adds "name REGEXCASEINSENSITIVE web.*" and
     * "providerNodeId REGEXCASEINSENSITIVE vc1". The result follows HashMap order, not the
     * catalog's.
     */
    public List<VsphereVm> searchVms(VsphereClient vClient, boolean caseSensitive, Map<String, Object> searchParams) {
        List<VsphereVm> vsphereVms = new ArrayList<VsphereVm>();

        List<FilterWithOp> filters = new ArrayList<FilterWithOp>();
        filters.add(new FilterWithOp("protectionInfo", "EXISTS", null));
        filters.add(new FilterWithOp("protectionInfo.recoveryPoint", "EXISTS", null));
        for (Map.Entry<String, Object> entry : searchParams.entrySet())
        {
            // A key with a null value is the same as leaving the key out.
            if (entry.getValue() == null)
            {
                continue;
            }
            String pattern = caseSensitive ? "REGEX" : "REGEXCASEINSENSITIVE";
            if (entry.getKey().equalsIgnoreCase("vsphereId"))
            {
                filters.add(new FilterWithOp("providerNodeId", pattern, entry.getValue().toString()));
            }
            else
            {
                filters.add(new FilterWithOp(entry.getKey(), pattern, entry.getValue().toString()));
            }
        }
        String filterStr = FilterWithOp.toString(filters.toArray(new FilterWithOp[0]));
        List<ObjectWithLink> objs = catalogRestClient.getObjectsSelfWithFilter(vClient, "vm", filterStr);

        String systemId = vClient.getSystemId();

        // Keep only the entry with the latest protection time for each pk
        Map<String, ObjectWithLink> vmsWithLatestProtectionTime = new HashMap<String, ObjectWithLink>(); 
        for (ObjectWithLink obj : objs) {
            // A null system id keeps objects from every provider, unlike getVms, which needs one.
            if (systemId != null && !systemId.equals(obj.getProperties().get("providerUniqueId"))) {
                continue;
            }
            // A catalog listing writes its objects' key as "primaryKey" (one object read alone writes it as "pk").
            obj.getProperties().put("pk", obj.getProperties().get("primaryKey"));

            // The first object seen for a pk is stored as is; later ones replace it only under the
            // rules below.
            ObjectWithLink vm = vmsWithLatestProtectionTime.get((String)obj.getProperties().get("pk"));
            if (vm != null)
            {
                @SuppressWarnings("unchecked")
                Map <String, Object> objProtectionInfo = (Map <String, Object>) obj.getProperties().get("protectionInfo");
                @SuppressWarnings("unchecked")
                Map <String, Object> vmProtectionInfo = (Map <String, Object>) vm.getProperties().get("protectionInfo");
                // A stored entry without protectionInfo is replaced by any later object with the
                // same pk, whether or not that one has protectionInfo.
                if ( vmProtectionInfo == null) {
                    vmsWithLatestProtectionTime.remove((String) obj.getProperties().get("pk"));
                    vmsWithLatestProtectionTime.put((String) obj.getProperties().get("pk"), obj);
                }
                else if(objProtectionInfo != null
                		&& ((Long)objProtectionInfo.get("protectionTime") 
                				> (Long)vmProtectionInfo.get("protectionTime"))){
                    vmsWithLatestProtectionTime.remove((String) obj.getProperties().get("pk"));
                    vmsWithLatestProtectionTime.put((String) obj.getProperties().get("pk"), obj);
                }
            }
            else
            {
                vmsWithLatestProtectionTime.put((String) obj.getProperties().get("pk"), obj);
            }
        }

        for (ObjectWithLink obj : vmsWithLatestProtectionTime.values())
        {
            vsphereVms.add(buildVm(obj.getProperties()));
        }
        return vsphereVms;
    }
    
    /**
     * Works like getVms but reads through getObjectsSelfFromCatalog. It keeps every object when
     * the system id is null and copies "primaryKey" into "pk" before building.
     */
    public List<VsphereVm> getVmsFromCatalog(VsphereClient vClient)
    {
        List<VsphereVm> vsphereVms = new ArrayList<VsphereVm>();
        
        List<ObjectWithLink> objs = catalogRestClient.getObjectsSelfFromCatalog(vClient, "vm");
        
        String systemId = vClient.getSystemId();
        
        for (ObjectWithLink obj : objs)
        {
            if (systemId != null && !systemId.equals(obj.getProperties().get("providerUniqueId")))
            {
                continue;
            }
            // A catalog listing writes its objects' key as "primaryKey" (one object read alone writes it as "pk").
            obj.getProperties().put("pk", obj.getProperties().get("primaryKey"));
            vsphereVms.add(buildVm(obj.getProperties()));
        }
        
        return vsphereVms;
    }

    /**
     * A single-object read already names the key "pk", so the properties go to buildVm unchanged.
     */
    public VsphereVm getVmById(VsphereClient vClient, String vmId)
    {
        ObjectWithLink catObj = catalogRestClient.getObjectSelf(vClient, "vm", vmId);

        return buildVm(catObj.getProperties());
    }
    
    public VsphereVm getVmByIdFromCatalog(VsphereClient vClient, String vmId)
    {
        ObjectWithLink catObj = catalogRestClient.getObjectSelfFromCatalog(vClient, "vm", vmId);

        return buildVm(catObj.getProperties());
    }
    
    /**
     * Maps the properties onto a VsphereVm with ResourceUtility, then sets the fields below from
     * the same map, replacing what the mapping put there. The exception is vsphereId, which is
     * filled only when still null. The uuid is the id itself, because getVmUuidFromId returns its
     * argument.
     */
    public VsphereVm buildVm(Map<String, Object> catObjProperties) {

        VsphereVm vsphereVm = ResourceUtility.buildResourceFromDomainObject(catObjProperties, VsphereVm.class);
        vsphereVm.setId((String) catObjProperties.get("pk"));

        vsphereVm.setUuid(getVmUuidFromId(vsphereVm.getId()));
        // providerNodeId is the fallback, the same property searchVms matches for "vsphereId".
        if (vsphereVm.getVsphereId() == null) {
            vsphereVm.setVsphereId((String) catObjProperties.get("providerNodeId"));
        }

        // guestFullName and template come from the nested config map and stay unset when it is
        // absent; template must be a Boolean there, or the cast throws.
        if (vsphereVm.getConfig() != null) {
            vsphereVm.setGuestFullName((String) vsphereVm.getConfig().get("guestFullName"));
        }
        if (vsphereVm.getConfig() != null) {
            vsphereVm.setTemplate((Boolean) vsphereVm.getConfig().get("template"));
        }
        vsphereVm.setParentVmFolderId((String) catObjProperties.get("parentVmFolderId"));
        // Both values are derived from the same metadataPath by VsphereProviderUtils.
        vsphereVm.setDatacenterId(VsphereProviderUtils.getDatacenterIdFromMetadataPath((String) catObjProperties.get("metadataPath")));
        vsphereVm.setPathToRoot(VsphereProviderUtils.getPathToRootFromMetadataPath((String) catObjProperties.get("metadataPath")));
        // The RBAC path (VsphereRbac) is read from rbacPathToRoot: the same path from the metadata path.
        vsphereVm.setRbacPathToRoot(vsphereVm.getPathToRoot());

        vsphereVm.setProperties(catObjProperties);
        return vsphereVm;
    }
    
    /**
     * Walks from the vm to its vnics and from each vnic to its networks, giving each network a
     * vsphereId from the session's vSphere list before building it. Networks are keyed by id, so
     * one reached through several vnics is returned once, with the last build for that id winning.
     * No system-id filter is applied here.
     */
    public List<VsphereNetwork> getVmNetworksById(VsphereClient vClient, String vmId)
    {
        ObjectWithLink catObj = catalogRestClient.getObjectSelf(vClient, "vm", vmId);
        List<ObjectWithLink> vnics = catalogRestClient.getObjectAssocsWithLinks(vClient, catObj, "vnic");
        
        List<ObjectWithLink> networks = new ArrayList<ObjectWithLink>();
        
        for (ObjectWithLink vnic : vnics)
        {
            List<ObjectWithLink> vnicNetworks = catalogRestClient.getObjectAssocsWithLinks(vClient, vnic, "network");
            networks.addAll(vnicNetworks);
        }
        
        List<VsphereVsphere> vspheres = vsphereProviderSession.getVspheres(vClient, null, true);
        
        Map<String, VsphereNetwork> vsphereNetworks = new HashMap<String, VsphereNetwork>();
        
        for (ObjectWithLink network : networks)
        {
            vsphereProviderSession.addVsphereIdToProperties(vspheres, network.getProperties());
            VsphereNetwork vsphereNetwork = VsphereProviderNetwork.buildVsphereNetwork(network.getProperties());
            vsphereNetwork.setName((String)network.getProperties().get("name"));
            vsphereNetworks.put(vsphereNetwork.getId(), vsphereNetwork);
        }
        
        List<VsphereNetwork> vsphereObjects = new ArrayList<VsphereNetwork>();
        vsphereObjects.addAll(vsphereNetworks.values());
        
        return vsphereObjects;
    }
    
    /**
     * Reads the vm's "vdisk" associations and keeps those of the client's system id, which must be
     * non-null when any disk comes back.
     */
    public List<VsphereVdisk> getVirtualDisks(VsphereClient vClient, String vmId)
    {
        ObjectWithLink catObj = catalogRestClient.getObjectSelf(vClient, "vm", vmId);
        List<ObjectWithLink> objs = catalogRestClient.getObjectAssocsWithLinks(vClient, catObj, "vdisk");
        
        List<VsphereVdisk> vsphereObjects = new ArrayList<VsphereVdisk>();
        
        String systemId = vClient.getSystemId();
        
        for (ObjectWithLink obj : objs)
        {
            if (!systemId.equals(obj.getProperties().get("providerUniqueId")))
            {
                continue;
            }
            // A catalog listing writes its objects' keys as "primaryKey" and "dataStorePrimaryKey" (one object read alone as "pk", "dataStorePk").
            obj.getProperties().put("pk", obj.getProperties().get("primaryKey"));
            obj.getProperties().put("dataStorePk", obj.getProperties().get("dataStorePrimaryKey"));
            
            VsphereVdisk vsphereVdisk = buildVsphereVdisk(obj.getProperties());
            vsphereVdisk.setName((String)obj.getProperties().get("name"));
            vsphereObjects.add(vsphereVdisk);
        }
        
        return vsphereObjects;
    }
    
    public VsphereVdisk getVirtualDiskById(VsphereClient vClient, String vdiskId)
    {
        ObjectWithLink vdisk = catalogRestClient.getObjectSelf(vClient, "vdisk", vdiskId);
        return buildVsphereVdisk(vdisk.getProperties());
    }
    
    /**
     * Finds the keys of VMs using the same backing as the given disk. When the disk has
     * info.backing.uuid, every vdisk with a sessionId above "0" and that uuid is queried and its
     * parentPk collected. A disk seen in several sessions or shared by several VMs thus yields
     * each parent key once. A missing info, backing or uuid gives an empty set without a second
     * query.
     */
    @SuppressWarnings("unchecked")
    public Set<String> getVirtualDiskVmPkById(VsphereClient vClient, String vdiskId)
    {        
        Set<String> result = new HashSet<String>();
        
        ObjectWithLink obj = catalogRestClient.getObjectSelf(vClient, "vdisk", vdiskId);
        String vdiskBackingUuid = null;
        
        Map<String, Object> info = (Map<String, Object>)obj.getProperties().get("info");
        if (info != null)
        {
            Map<String, Object> backing = (Map<String, Object>)info.get("backing");
            if (backing != null)
            {
                vdiskBackingUuid = (String) backing.get("uuid");
            }         
        }
        
        if (vdiskBackingUuid != null)
        {
            String filterStr = "[{\"property\":\"sessionId\",\"op\":\">\",\"value\":\"0\"},{\"property\":\"info.backing.uuid\",\"op\":\"=\",\"value\":\"" + vdiskBackingUuid + "\"}]";
            
            List<ObjectWithLink> vdisks = catalogRestClient.getObjectsSelfWithFilter(vClient, "vdisk", filterStr);
            for(ObjectWithLink vdisk : vdisks)
            {
                result.add((String) vdisk.getProperties().get("parentPk"));
            }
        }
        
        return result;
    }
    
    /**
     * Does the same lookup as getVirtualDiskVmPkById, but follows each matching vdisk's "vm"
     * association and builds the VMs. A VM reached through several disk records is kept from the
     * first record that reaches it, and the list follows HashMap order.
     */
    public List<VsphereVm> getVirtualDiskVmsById(VsphereClient vClient, String vdiskId)
    {        
        Map<String, VsphereVm> vsphereVms = new HashMap<String, VsphereVm>();
        
        ObjectWithLink obj = catalogRestClient.getObjectSelf(vClient, "vdisk", vdiskId);
        String vdiskBackingUuid = null;
        
        @SuppressWarnings("unchecked")
        Map<String, Object> info = (Map<String, Object>)obj.getProperties().get("info");
        if (info != null)
        {
            @SuppressWarnings("unchecked")
            Map<String, Object> backing = (Map<String, Object>)info.get("backing");
            if (backing != null)
            {
                vdiskBackingUuid = (String) backing.get("uuid");
            }         
        }
        
        if (vdiskBackingUuid != null)
        {
            String filterStr = "[{\"property\":\"sessionId\",\"op\":\">\",\"value\":\"0\"},{\"property\":\"info.backing.uuid\",\"op\":\"=\",\"value\":\"" + vdiskBackingUuid + "\"}]";
            
            List<ObjectWithLink> vdisks = catalogRestClient.getObjectsSelfWithFilter(vClient, "vdisk", filterStr);
            for(ObjectWithLink vdisk : vdisks)
            {
                List<ObjectWithLink> vms = catalogRestClient.getObjectAssocsWithLinks(vClient, vdisk, "vm");
                for(ObjectWithLink vm : vms)
                {
                    // A catalog listing writes its objects' key as "primaryKey" (one object read alone writes it as "pk").
                    vm.getProperties().put("pk", vm.getProperties().get("primaryKey"));
                    VsphereVm vsphereVm = this.buildVm(vm.getProperties());
                    vsphereVm.setName((String)vm.getProperties().get("name"));
                    if( !vsphereVms.containsKey(vsphereVm.getId()))
                    {
                        vsphereVms.put(vsphereVm.getId(), vsphereVm);
                    }
                }
            }
        }
        
        return new ArrayList<VsphereVm>(vsphereVms.values()) ;
    }

    /**
     * The VsphereVdisk is mapped from the nested "info" map rather than the top-level properties,
     * and the fields below come from the top level. The vmId is the id up to its first '.', so the
     * id must be non-null and contain a dot: "vm-42.2000" gives "vm-42". vsphereId is whatever the
     * map holds, which getVsphereVdisksAssociated sets first.
     */
    public VsphereVdisk buildVsphereVdisk(Map<String, Object> catObjProperties)
    {
        @SuppressWarnings("unchecked")
        Map<String, Object> info = (Map<String, Object>) catObjProperties.get("info");
        
        VsphereVdisk vsphereVdisk = ResourceUtility.buildResourceFromDomainObject(info, VsphereVdisk.class);
        
        vsphereVdisk.setDiskType((String) catObjProperties.get("diskType"));
        vsphereVdisk.setVsphereId((String) catObjProperties.get("vsphereId"));
        vsphereVdisk.setId((String) catObjProperties.get("pk"));
        vsphereVdisk.setProperties(catObjProperties);
        vsphereVdisk.setName((String)catObjProperties.get("name"));
        vsphereVdisk.setVmId(getVmIdFromVdiskId(vsphereVdisk.getId()));
        vsphereVdisk.setDatastoreId((String)catObjProperties.get("dataStorePk"));
      
        return vsphereVdisk;
    }

    /**
     * Reads the vm's "vnic" associations and keeps those of the client's system id, which must be
     * non-null when any vnic comes back.
     */
    public List<VsphereVnic> getVirtualNics(VsphereClient vClient, String vmId)
    {
        ObjectWithLink catObj = catalogRestClient.getObjectSelf(vClient, "vm", vmId);
        List<ObjectWithLink> objs = catalogRestClient.getObjectAssocsWithLinks(vClient, catObj, "vnic");
        
        List<VsphereVnic> vsphereObjects = new ArrayList<VsphereVnic>();
        
        String systemId = vClient.getSystemId();
        
        for (ObjectWithLink obj : objs)
        {      
            if (!systemId.equals(obj.getProperties().get("providerUniqueId")))
            {
                continue;
            }
            
            // A catalog listing writes its objects' key as "primaryKey" (one object read alone writes it as "pk").
            obj.getProperties().put("pk", obj.getProperties().get("primaryKey"));
            VsphereVnic vsphereVnic = buildVsphereVnic(obj.getProperties());
            vsphereVnic.setName((String)obj.getProperties().get("name"));
            vsphereObjects.add(vsphereVnic);
        }
        
        return vsphereObjects;
    }
    
    public VsphereVnic getVirtualNicById(VsphereClient vClient, String vnicId)
    {
        ObjectWithLink vnic = catalogRestClient.getObjectSelf(vClient, "vnic", vnicId);
        return buildVsphereVnic(vnic.getProperties());
    }
    
    /**
     * Maps the whole property map onto a VsphereVnic, then sets the id from "pk" and the networkId
     * from "networkPk". The vmId is the part of the id before its first '.'. connected and
     * startConnected must be Boolean or absent, or the casts throw.
     */
    public VsphereVnic buildVsphereVnic(Map<String, Object> catObjProperties)
    {      
        VsphereVnic vsphereVnic = ResourceUtility.buildResourceFromDomainObject(catObjProperties, VsphereVnic.class);
        vsphereVnic.setId((String) catObjProperties.get("pk"));
        vsphereVnic.setProperties(catObjProperties);
        vsphereVnic.setName((String)catObjProperties.get("name"));
        vsphereVnic.setVmId(getVmIdFromVnicId(vsphereVnic.getId()));
        vsphereVnic.setNetworkId((String)catObjProperties.get("networkPk"));
        vsphereVnic.setConnected((Boolean)catObjProperties.get("connected"));
        vsphereVnic.setStartConnected((Boolean)catObjProperties.get("startConnected"));

        return vsphereVnic;
    }
    
    public List<VsphereContent> getVmContentsById(VsphereClient vClient, String vmId)
    {
        return vsphereProviderFolder.getVmContentsById(vClient, vmId);
    }
    
    /**
     * Returns its argument unchanged, so a VM's uuid equals its id, which checkAssoc's VM case
     * compares against.
     */
    public static String getVmUuidFromId(String vmId) {
        return vmId;
    }
    
    /**
     * Returns the part before the first '.': "vm-7.2001" gives "vm-7". An id without a dot throws,
     * because indexOf gives -1 and substring(0, -1) is out of range.
     */
    public static String getVmIdFromVdiskId(String vdiskId)
    {
        return vdiskId.substring(0, vdiskId.indexOf('.'));
    }

    public static String getVmIdFromVnicId(String vnicId)
    {
        return vnicId.substring(0, vnicId.indexOf('.'));
    }
    
    /**
     * Arguments with a session id are answered from that session. "0" is first turned into the
     * latest session for the argument's type and id, each session's VMs are loaded once and
     * cached, and checkAssoc picks the matches. Arguments without a session id become VM ids
     * through getVmIds, and all those ids are queried in one call whose results follow the first
     * pass.
     */
    public List<VsphereVm> getVMsAssociated(String clientSessionId, VsphereAssociatedArgs[] args){
        
        List<VsphereVm> rVms = new ArrayList<VsphereVm>();        
        Map<String, List<VsphereVm>> map = new HashMap<String, List<VsphereVm>>();
        for(VsphereAssociatedArgs arg: args){            
            if(arg.getSessionId() != null){
                List<VsphereVm> aVms = null;
                String sessionId = null;
                if(arg.getSessionId().equals("0")){
                    sessionId = catalogRestClient.getLatestSessionId(clientSessionId, arg.getType().toString(), arg.getId());
                }
                else{
                    sessionId = arg.getSessionId();
                }
                if(map.containsKey(sessionId)){
                    aVms = map.get(sessionId);
                }
                else{
                    aVms = getVMsBySession(clientSessionId, sessionId);
                    map.put(sessionId, aVms);
                }
                // Each match is removed from the cached session list, so a VM matching several
                // arguments of one session is returned once. It can still appear again through the
                // second pass.
                Iterator<VsphereVm> iter = aVms.iterator();
                while(iter.hasNext()){
                    VsphereVm vm = iter.next();
                    if(checkAssoc(vm, arg.getType(), arg.getId())){
                        rVms.add(vm); 
                        iter.remove();
                    }
                }               
            }
        }
        
        Set<String> vmIds = new HashSet<String>();
        for(VsphereAssociatedArgs arg: args){ 
            if(arg.getSessionId() == null){
                Set<String> aVmIds = this.getVmIds(clientSessionId, arg.getType(), arg.getId());
                vmIds.addAll(aVmIds);
            }
        }
        if(vmIds.size() > 0){          
            List<VsphereVm> vmsAllVersions = queryVMsAllVersions(clientSessionId, vmIds);
            rVms.addAll(vmsAllVersions);
        }     
        
        return rVms;
    }
    
    /**
     * The VsphereClient built here carries only the session id. VM yields the id itself, and VDISK
     * yields the parent keys of the vdisks sharing the disk's backing uuid. FOLDER, VAPP and
     * DATASTORE take the ids of the VMs their provider lists, and any other type gives an empty
     * set.
     */
    private Set<String> getVmIds(String clientSessionId, VsphereAssociatedArgs.Type assocType, String id) {
        Set<String> vmIds = new HashSet<String>();
        VsphereClient vClient = new VsphereClient();
        vClient.setSessionId(clientSessionId);
        switch(assocType){
        case VM:
            vmIds.add(id);
            break;
        case FOLDER:
            List<VsphereVm> folderVms = vsphereProviderFolder.getFolderVmsById(vClient, id);
            for(VsphereVm vm: folderVms){
                vmIds.add(vm.getId());
            }
            break; 
        case VAPP:
            List<VsphereVm> vappVms = vsphereProviderVapp.getVappVmsById(vClient, id);
            for(VsphereVm vm: vappVms){
                vmIds.add(vm.getId());
            }
            break;
        case VDISK:
            Set<String> vms = getVirtualDiskVmPkById(vClient, id);
            for(String vm: vms){
                vmIds.add(vm);
            }
            break;
        case DATASTORE:
            List<VsphereVm> dataStoreVms = vsphereProviderDatastore.getDatastoreVmsById(vClient, id);
            for(VsphereVm vm: dataStoreVms){
                vmIds.add(vm.getId());
            }
            break;
        default:
            break;
        }
        return vmIds;
    }
    
    /**
     * Compares ids ignoring case. VM matches the uuid, which is the VM's id. FOLDER matches the
     * parent folder id and otherwise falls into the path test shared with VAPP. DATASTORE matches
     * any of the VM's datastore keys, and every other type gives false.
     */
    private boolean checkAssoc(VsphereVm vm, VsphereAssociatedArgs.Type assocType, String id){
        
        switch(assocType){
        case VM:
            if(id.equalsIgnoreCase(vm.getUuid()))
                return true;
            break;
        case FOLDER:
            String parentFolderId = vm.getParentVmFolderId();
            if(parentFolderId != null && parentFolderId.equalsIgnoreCase(id))
                return true;
            // falls through to check the metadata path
        case VAPP:
            if(vm.getProperties() != null){
                Object path = vm.getProperties().get("metadataPath");
                if(path != null && path instanceof String){
                    // FOLDER looks for "/folder:<id>" and VAPP looks for "/vapp:<id>" as a whole
                    // path segment anywhere in the path, ignoring case.
                    String needle = ((assocType == VsphereAssociatedArgs.Type.FOLDER ? "/folder:" : "/vapp:") + id).toLowerCase(Locale.ROOT);
                    String lowerPath = path.toString().toLowerCase(Locale.ROOT);
                    // For FOLDER with id "group-v7", "/dc:1/folder:group-v7/vm:5" matches through
                    // the "/" test and ".../folder:group-v7" through endsWith.
                    // ".../folder:group-v70" matches neither, so a longer id sharing the prefix is
                    // not taken.
                    if(lowerPath.contains(needle + "/") || lowerPath.endsWith(needle))
                        return true;
                }
            }
            break;
        case DATASTORE:
            for(String pk: vm.getDataStorePks()){
                if(pk.equalsIgnoreCase(id))
                    return true;
            }
            break;
        default:
            break;    
        }
        return false;       
    }
    
    /**
     * Reads every "vm" object of one catalog session and builds a VM from each node's "properties"
     * converted to a map, with no system-id filter or "primaryKey" copy.
     */
    private List<VsphereVm> getVMsBySession(String clientSessionId, String sessionId){
        List<VsphereVm> vms = new ArrayList<VsphereVm>();
        List<JsonNode> jObjs = catalogRestClient.getObjectsBySession(clientSessionId, "vm", sessionId);
        
        for(JsonNode jObj: jObjs){
            JsonNode propertiesNode = jObj.get("properties");
            @SuppressWarnings("unchecked")
            Map<String, Object> properties = (Map<String, Object>) ResourceUtility.buildResourceFromDomainObject(propertiesNode, Map.class);
            VsphereVm vm = buildVm(properties);
            vms.add(vm);
        }
        
        return vms;
    }
    
    /**
     * Uses the same conversion as getVMsBySession, for the objects the catalog returns for these
     * ids.
     */
    private List<VsphereVm> queryVMsAllVersions(String clientSessionId, Set<String>ids){
        
        List<VsphereVm> vms = new ArrayList<VsphereVm>();            
        List<JsonNode> jObjs = catalogRestClient.queryObjectsByIds(clientSessionId, "vm", ids);
        for(JsonNode jObj: jObjs){
            JsonNode propertiesNode = jObj.get("properties");
            @SuppressWarnings("unchecked")
            Map<String, Object> properties = (Map<String, Object>) ResourceUtility.buildResourceFromDomainObject(propertiesNode, Map.class);
            VsphereVm vm = buildVm(properties);
            vms.add(vm);
        }
        
        return vms;
    }

    /**
     * Collects, in one catalog query, the vdisks of the VMs the arguments point to, and ignores
     * arguments without a session id. VM arguments go straight into the session-to-VM map under
     * their resolved session. Other types are resolved to VMs through getVMsAssociated, and each
     * VM found is added under the session named in its own properties.
     */
    public List<VsphereVdisk> getVsphereVdisksAssociated(String clientSessionId, VsphereAssociatedArgs[] args) {        
        SessionAndObjectMap vmIds = new SessionAndObjectMap();
        List<VsphereAssociatedArgs> indirect = new ArrayList<VsphereAssociatedArgs>();
        for(VsphereAssociatedArgs arg: args){
            if(arg.getSessionId() != null){
                String sessionId = null;
                if(arg.getSessionId().equals("0")){
                    sessionId = catalogRestClient.getLatestSessionId(clientSessionId, arg.getType().toString(), arg.getId());
                }
                else{
                    sessionId = arg.getSessionId();
                }
                if(arg.getType() == VsphereAssociatedArgs.Type.VM){
                    vmIds.put(sessionId, arg.getId());
                }
                else{
                    // The resolved session is written back into the caller's argument, so
                    // getVMsAssociated uses it directly instead of looking up the latest session
                    // for "0" again.
                    arg.setSessionId(sessionId);
                    indirect.add(arg);
                }
            }
        }
        if(!indirect.isEmpty()){
            List<VsphereVm> vms = getVMsAssociated(clientSessionId, indirect.toArray(new VsphereAssociatedArgs[indirect.size()]));
            for(VsphereVm vm: vms){
                if(vm.getProperties() != null){
                    Object sessionId = vm.getProperties().get("sessionId");
                    if(sessionId != null){
                        // A VM without a sessionId property is left out, so its disks are not
                        // fetched.
                        vmIds.put(sessionId.toString(), vm.getId());
                    }
                }
            }
        }
        List<JsonNode> vdisks = catalogRestClient.where(clientSessionId, "vdisk", "parentPk", vmIds);
        List<VsphereVsphere> vspheres = vsphereProviderSession.getVspheres(clientSessionId);
        
        List<VsphereVdisk> all = new ArrayList<VsphereVdisk>();
        for(JsonNode node: vdisks){
            JsonNode propertiesNode = node.get("properties");
            if(propertiesNode == null){
                continue;
            }
            @SuppressWarnings("unchecked")
            Map<String, Object> properties = (Map<String, Object>) ResourceUtility.buildResourceFromDomainObject(propertiesNode, Map.class);
            // buildVsphereVdisk reads vsphereId from the map, so it must be added before building.
            vsphereProviderSession.addVsphereIdToProperties(vspheres, properties );
            VsphereVdisk item = buildVsphereVdisk(properties);
            all.add(item);
        }
        
        return all;
    }
}
