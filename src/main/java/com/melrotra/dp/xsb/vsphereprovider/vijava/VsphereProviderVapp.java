/*
 * Builds VsphereVapp views of vSphere vApps and resolves the vApps, resource pools, datastores and
 * VMs under a given vApp. A vApp id is "<system id>.<instance uuid>", or "<system id>.<mor value>"
 * when the vApp has no instance UUID. getVappEntityById reverses this by testing whether the text
 * after the first '.' has UUID format. Most lookups by id go through getVappEntityById, read child
 * entities from the vApp, and hand them to the Spring-injected datastore, VM or resource pool
 * provider; the content queries pass the id straight to the folder provider. buildVsphereVapp is
 * the one place that turns an entity into a VsphereVapp, and it returns null for vApps with no
 * summary, which callers drop.
 */
package com.melrotra.dp.xsb.vsphereprovider.vijava;

import com.melrotra.dp.xsb.commons.LogUtil;
import com.melrotra.dp.xsb.commons.XSBException;
import com.melrotra.dp.xsb.commons.context.EnumMessageSource;
import com.melrotra.dp.xsb.vsphereprovider.exception.VsphereFindVappFromIdException;
import com.melrotra.dp.xsb.vsphereprovider.type.VsphereClient;
import com.melrotra.dp.xsb.vsphereprovider.type.VsphereContent;
import com.melrotra.dp.xsb.vsphereprovider.type.VsphereDatastore;
import com.melrotra.dp.xsb.vsphereprovider.type.VsphereParentPath;
import com.melrotra.dp.xsb.vsphereprovider.type.VsphereRespool;
import com.melrotra.dp.xsb.vsphereprovider.type.VsphereVapp;
import com.melrotra.dp.xsb.vsphereprovider.type.VsphereVm;
import com.melrotra.dp.xsb.vsphereprovider.vijava.messages.LogMessages;
import com.vmware.vim25.VirtualAppSummary;
import com.vmware.vim25.mo.Datastore;
import com.vmware.vim25.mo.ManagedEntity;
import com.vmware.vim25.mo.ResourcePool;
import com.vmware.vim25.mo.VirtualApp;
import com.vmware.vim25.mo.VirtualMachine;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

public class VsphereProviderVapp {

    @Autowired
    private EnumMessageSource messageSource;

    private static final Logger logger = LoggerFactory.getLogger(VsphereProviderVapp.class);
 

/**
 * These collaborators are field-injected, so the class must be used as a Spring bean; otherwise
 * the delegating methods reach null fields.
 */
@Autowired
private VsphereProviderFolder vsphereProviderFolder;

@Autowired
private VsphereProviderDatastore vsphereProviderDatastore ;

@Autowired
private VsphereProviderVm vsphereProviderVm ;

@Autowired
private VsphereProviderRespool vsphereProviderRespool;

    /**
     * Converts every vApp found for the client into a VsphereVapp, leaving out those whose summary
     * is null.
     */
    public List<VsphereVapp> getVapps(VsphereClient vClient) {

        ManagedEntity[] vapps = VsphereProviderUtils.findVappEntities(vClient);

        List<VsphereVapp> vsphereVapps = new ArrayList<VsphereVapp>();

        String systemId = vClient.getSystemId();

        for (ManagedEntity me : vapps) {
            VirtualApp vapp = (VirtualApp) me;

            VsphereVapp vsphereVapp = buildVsphereVapp(vClient, vapp, systemId);

            if (vsphereVapp != null) {
                vsphereVapps.add(vsphereVapp);
            }
        }

        return vsphereVapps;
    }

    /**
     * A UUID-form id that matches no vApp throws VsphereFindVappFromIdException. A vApp that is
     * found but has a null summary yields null.
     */
    public VsphereVapp getVappById(VsphereClient vClient, String vappId) {

        VirtualApp vapp = getVappEntityById(vClient, vappId);

        return buildVsphereVapp(vClient, vapp, vClient.getSystemId());

    }

    /**
     * Both content queries go unchanged to the folder provider, keyed by the same vApp id.
     */
    public List<VsphereContent> getVappContentsById(VsphereClient vClient, String vappId) {

        return vsphereProviderFolder.getVappContentsById(vClient, vappId);

    }

    public List<VsphereContent> getVappSubEntitiesById(VsphereClient vClient, String vappId) {

        return vsphereProviderFolder.getVappEntitiesById(vClient, vappId);

    }

    /**
     * Reads the datastores the vApp uses, translating read failures, and converts them through the
     * datastore provider with the client's system id.
     */
    public List<VsphereDatastore> getVappDatastoresById(VsphereClient vClient, String vappId) {

        VirtualApp vapp = getVappEntityById(vClient, vappId);

        Datastore[] datastores = null;

        try {
            datastores = vapp.getDatastore();

        } catch (Exception e) {
            throw VsphereProviderExceptionHandler.createSpecificException(e);
        }

        return vsphereProviderDatastore.getDatastoresWithPC(datastores, null,vClient.getSystemId(), vClient);

    }

    /**
     * VMs are searched for under the vApp entity with findObjEntities, then converted by the VM
     * provider with includeGuestInfo passed through.
     */
    public List<VsphereVm> getVappVmsById(VsphereClient vClient, String vappId, boolean includeGuestInfo) {

        VirtualApp vapp = getVappEntityById(vClient, vappId);

        ManagedEntity[] vms = VsphereProviderUtils.findObjEntities(vapp, VirtualMachine.class);

        return vsphereProviderVm.getVms(vClient, vms, includeGuestInfo);

    }

    /**
     * Returns the vApps among the vApp's child resource pools. Plain pools are skipped because
     * VirtualApp is a ResourcePool subtype, and children whose summary is null are dropped.
     */
    public List<VsphereVapp> getVappVappsById(VsphereClient vClient, String vappId) {

        VirtualApp vapp = getVappEntityById(vClient, vappId);

        ResourcePool[] resourcePools = null;

        try {
            resourcePools = vapp.getResourcePools();

        } catch (Exception e) {
            throw VsphereProviderExceptionHandler.createSpecificException(e);
        }

        List<VsphereVapp> vsphereVapps = new ArrayList<VsphereVapp>();

        String systemId = vClient.getSystemId();

        for (ManagedEntity me : resourcePools) {
            if (me instanceof VirtualApp) {

                VsphereVapp vsphereVapp = buildVsphereVapp(vClient, (VirtualApp) me, systemId);

                if (vsphereVapp != null) {
                    vsphereVapps.add(vsphereVapp);
                }
            }

        }

        return vsphereVapps;
    }

    /**
     * This will only return the resource pools not vapps. Vapps will be cast as
     * VirtualApp and thus filtered from list.
     */
    public List<VsphereRespool> getVappRespoolsById(VsphereClient vClient, String vappId) {

        VirtualApp vapp = getVappEntityById(vClient, vappId);

        ResourcePool[] respoolAndVapps = null;

        try {
            respoolAndVapps = vapp.getResourcePools();

        } catch (Exception e) {
            throw VsphereProviderExceptionHandler.createSpecificException(e);
        }

        // a VirtualApp is also a ResourcePool so skip these if this resource
        // pool is actually a vapp
        List<ResourcePool> respools = new ArrayList<ResourcePool>();
        for (ManagedEntity me : respoolAndVapps) {
            if (!(me instanceof VirtualApp)) {
                respools.add((ResourcePool) me);
            }
        }

         
        // The filtered list is turned back into an array for the resource pool provider, together
        // with the client's system id.
        return vsphereProviderRespool.getRespools(respools.toArray(new ResourcePool[respools.size()]), vClient
                .getSystemId());

    }

    /**
     * This is called for a resource pool (not a vapp) that is trying to get any
     * children vapps it may have.
     */
    public List<VsphereVapp> getRespoolVappsById(VsphereClient vClient, String respoolId) {

        // The resource pool is found by the MOR value parsed from its id, searching from the root
        // folder. Its child pools are then filtered to vApps, as in getVappVappsById.
        String morVal = VsphereProviderRespool.getMorValFromId(respoolId);

        ResourcePool respool = VsphereProviderUtils.findEntityByMorVal(VsphereProviderUtils.getRootFolder(vClient),
                morVal, ResourcePool.class);

        ManagedEntity[] resourcePools = null;

        try {
            resourcePools = respool.getResourcePools();

        } catch (Exception e) {
            throw VsphereProviderExceptionHandler.createSpecificException(e);
        }

        List<VsphereVapp> vsphereVapps = new ArrayList<VsphereVapp>();

        String systemId = vClient.getSystemId();

        for (ManagedEntity me : resourcePools) {
            if (me instanceof VirtualApp) {

                VsphereVapp vsphereVapp = buildVsphereVapp(vClient, (VirtualApp) me, systemId);

                if (vsphereVapp != null) {
                    vsphereVapps.add(vsphereVapp);
                }
            }

        }

        return vsphereVapps;
    }

    /**
     * Prefers the instance UUID. When it is null, a warning is logged and the MOR value is used,
     * so system "sys1" with MOR "resgroup-v9" gives "sys1.resgroup-v9". Must run after
     * setInstanceUuid and setMorVal.
     */
    private String generateId(VsphereVapp vapp, String systemId) {

        if (vapp.getInstanceUuid() != null) {
            return generateId(vapp.getInstanceUuid(), systemId);
        } else {
            logger.warn(LogUtil.getMessage(null, LogMessages.VAPP_INSTANCEUUID_NULL_USE_MOR_VALUE_ID_INSTEAD,
                    new Object[] { vapp.getName() }));

            return generateId(vapp.getMorVal(), systemId);
        }
    }

    // generates an ID string from a vapp instance uuid or mor val
    public static String generateId(String vappInstanceUuidOrMorVal, String systemId) {
        // The system id must not contain '.', because both parsers below split at the first '.'.
        return systemId + "." + vappInstanceUuidOrMorVal;
    }

    // translates an xsb vapp in ID format to mor val
    public static String getMorValFromId(String vappId) {

        // Everything after the first '.' is kept; with no '.', indexOf gives -1 and the whole id
        // is kept. A UUID-format remainder means the id came from an instance UUID, so null is
        // returned here.
        String vappInstanceUuidOrMorVal = vappId.substring(vappId.indexOf('.') + 1);

        // no mor value if it can be converted to a uuid
        if (VsphereProviderUtils.isValidUuidFormat(vappInstanceUuidOrMorVal)) {
            return null;
        } else {
            return vappInstanceUuidOrMorVal;
        }

    }

    public static String getInstanceUuidFromId(String vappId) {

        String vappInstanceUuidOrMorVal = vappId.substring(vappId.indexOf('.') + 1);

        // Mirrors getMorValFromId on the same remainder, so for any id exactly one of the two
        // parsers returns non-null.
        if (!VsphereProviderUtils.isValidUuidFormat(vappInstanceUuidOrMorVal)) {
            return null;
        } else {
            return vappInstanceUuidOrMorVal;
        }

    }

    private VsphereVapp buildVsphereVapp(VsphereClient vClient, VirtualApp vapp, String systemId) {
        VirtualAppSummary summary = vapp.getSummary();

        if (summary == null) {
            logger.info(LogUtil.getMessage(null, LogMessages.VAPP_SUMMARY_NULL, new Object[] { vapp.getName() }));

            // We don't want to add incomplete object to the vapp list
            return null;
        }

        // The instance UUID may be null, which makes generateId fall back to the MOR value.
        String instanceUuid = (String) vapp.getPropertyByPath("vAppConfig.instanceUuid");

        VsphereVapp vsphereObj = new VsphereVapp();

        vsphereObj.setName(vapp.getName());
        vsphereObj.setOverallStatus(vapp.getOverallStatus().name());
        vsphereObj.setvAppState(summary.getVAppState().name());
        vsphereObj.setInstanceUuid(instanceUuid);
        vsphereObj.setMorVal(vapp.getMOR().getVal());
        // Must follow setInstanceUuid and setMorVal, because generateId reads both from
        // vsphereObj.
        vsphereObj.setId(generateId(vsphereObj, systemId));

        VsphereParentPath vsphereParentPath = VsphereProviderUtils.getParentPaths(vClient,
                VsphereProviderUtils.getVappContainingParent(vapp));

        String parentPath = vsphereParentPath.getParentPath();
        String rbacParentPath = vsphereParentPath.getRbacParentPath();
 
        // walk the path from the innermost entry up to the nearest folder or datacenter
        String[] folders = parentPath.split("[/]");
        String parentFolder = "";
        // Entries are visited from last to first. For a path such as
        // "datacenter:dc-1/folder:group-v3/x:y", the loop passes "x:y" and stops on
        // "folder:group-v3". If a "datacenter:" entry comes first, the vApp's own info string from
        // buildMeInfoString is used instead. If neither prefix appears, the loop ends holding the
        // first entry.
        for (int i = 0; i < folders.length; i++) {
            parentFolder = folders[folders.length - i - 1];

            if (parentFolder.startsWith("folder:"))
                break;
            else if (parentFolder.startsWith("datacenter:")) {
                parentFolder = VsphereProviderUtils.buildMeInfoString(vClient, vapp);
                break;
            }

        }

        // The text after the first ':' becomes the parent folder id, so "folder:group-v3" gives
        // "group-v3". With no ':', the whole entry is kept, and an empty path gives "".
        String parentId = parentFolder.substring(parentFolder.indexOf(":") + 1);
        vsphereObj.setParentFolderId(parentId);

        vsphereObj.setPathToRoot(parentPath);
        vsphereObj.setRbacPathToRoot(rbacParentPath);

        vsphereObj.setDatacenterId(VsphereProviderUtils.getDatacenterId(vClient, vapp));

        return vsphereObj;

    }

    // returns the vapp entity from an xsb vapp id
    static VirtualApp getVappEntityById(VsphereClient vClient, String vappId) {

        VirtualApp vapp = null;

        // For a UUID-form id, every vApp is scanned and compared on vAppConfig.instanceUuid; the
        // first match wins, and no match throws VsphereFindVappFromIdException.
        String instanceUuid = getInstanceUuidFromId(vappId);

        if (instanceUuid != null) {

            ManagedEntity[] mes = VsphereProviderUtils.findVappEntities(vClient);
            for (ManagedEntity me : mes) {
                String vappInstanceUuid = (String) me.getPropertyByPath("vAppConfig.instanceUuid");

                if (instanceUuid.equals(vappInstanceUuid)) {
                    vapp = (VirtualApp) me;
                    break;
                }
            }

            if (vapp == null) {
                throw new VsphereFindVappFromIdException(vappId);
            }

            return vapp;

        } else {
            // it's possible that the instanceuuid is empty for a
            // vapp, so try to find it based on the vapp mor val
            // in that case
            String morVal = getMorValFromId(vappId);

            // Otherwise the MOR value is searched for from the root folder, and an XSBException
            // from that search becomes VsphereFindVappFromIdException carrying the original vApp
            // id.
            try {
                vapp = VsphereProviderUtils.findEntityByMorVal(VsphereProviderUtils.getRootFolder(vClient),
                        morVal, VirtualApp.class);
            } catch (XSBException e) {

                throw new VsphereFindVappFromIdException(vappId);
            }

            return vapp;

        }
    }

}
