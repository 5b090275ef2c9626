/*
 * Builds a tree of vCenter inventory objects under a single vCenter root node, for one of five
 * public entry points: a whole vCenter, a datacenter, a folder, a virtual app or a single VM. Each
 * entry point creates or reuses the root, fetches the chosen objects through VsphereClient and
 * inserts them with buildDC, buildFolder, buildVapps or buildVM. Those methods call buildPath to
 * create any missing ancestor nodes from the object's slash-separated path and path-type strings.
 * The process methods walk an object's children and call the build methods again, so folders
 * recurse through processFolder and buildFolder. Progress goes to the shared TaskStatusUpdater
 * under "Current Operation", and every entry point ends by publishing the per-kind counters
 * through reportStatistics.
 */
package com.melrotra.dp.xsb.serviceprovider.protection.vmware;

import com.melrotra.dp.xsb.commons.context.EnumMessageSource;
import com.melrotra.dp.xsb.commons.env.XSBEnv;
import com.melrotra.dp.xsb.commons.utility.Tree;
import com.melrotra.dp.xsb.commons.utility.TreeNode;
import com.melrotra.dp.xsb.persistence.dto.DTOProviderBase;
import com.melrotra.dp.xsb.serviceprovider.commons.TaskStatusUpdater;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.VsphereClient;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.type.VsphereDatacenter;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.type.VsphereFolder;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.type.VsphereNodeInfo;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.type.VsphereProvCtx;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.type.VsphereVM;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.type.VsphereVapp;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.vijava.VsphereClientImpl;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.vijava.VsphereDatacenterImpl;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.vijava.VsphereFolderImpl;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.vijava.VsphereNodeImpl;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.vijava.VsphereSessionImpl;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.vijava.VsphereVappImpl;
import com.melrotra.dp.xsb.serviceprovider.protection.vmware.messages.LogMessages;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Tree nodes carry VsphereData holding a name, the inventory object and a selected flag. Objects
 * picked by an entry point are added with selected true, while ancestors created by buildPath are
 * added with selected false.
 */
public class VsphereVMViewSelectionTree {
    
    private static final Logger logger = LoggerFactory.getLogger(VsphereVMViewSelectionTree.class);
    
    /**
     * Passed to every VsphereClient call. The private getters instead build a fresh VsphereProvCtx
     * from session for each lookup.
     */
    private VsphereProvCtx ctx;
    private VsphereClient client;
    private VsphereSessionImpl session;
    
    /**
     * Root is the vCenter node, set once by buildvCenterNode; every other node hangs below it.
     */
    private Tree<VsphereData> tree;
    
    private EnumMessageSource messageSource;
    
    
    List<String> exclList = new ArrayList<>();
    
    private TaskStatusUpdater statusUpdater;
    
    /**
     * Counters grow only when a node is actually added, and nothing resets them, so repeated
     * select calls on one instance accumulate totals.
     */
    private int nDC = 0;
    private int nVC = 0;
    private int nFolder = 0;
    private int nVapps = 0;
    private int nVMs = 0;
    
    public VsphereVMViewSelectionTree(VsphereProvCtx ctx, EnumMessageSource messageSource, TaskStatusUpdater statusUpdater) {
        this.ctx = ctx;
        this.messageSource = messageSource;
        this.session = (VsphereSessionImpl) ctx.getSession();
        this.client = new VsphereClientImpl();
        this.tree = new Tree<>();
        this.statusUpdater = statusUpdater;
    }
    
    /**
     * Each total is removed and then set again, so the updater carries the current counter values.
     * Every public select method calls this last, after clearing "Current Operation".
     */
    private void reportStatistics() {
        //Remove previous entry
        statusUpdater.removeEntry("Total vSpheres");
        statusUpdater.removeEntry("Total Datacenters");
        statusUpdater.removeEntry("Total Folders");
        statusUpdater.removeEntry("Total VirtualMachines");
        statusUpdater.removeEntry("Total VirtualApps");

        statusUpdater.setStatus("Total vSpheres", nVC);
        statusUpdater.setStatus("Total Datacenters", nDC);
        statusUpdater.setStatus("Total Folders", nFolder);
        statusUpdater.setStatus("Total VirtualMachines", nVMs);
        statusUpdater.setStatus("Total VirtualApps", nVapps);
        statusUpdater.sendStatusUpdate();
    }
    
    public Tree<VsphereData> getTree() {
        return tree;
    }
    
    /**
     * Called by buildvCenterNode on every call, even when the root already exists and the fetched
     * info is then discarded.
     */
    private VsphereNodeInfo getVcenterObject() {
        VsphereProvCtx ctx = new VsphereProvCtx(session);
        VsphereNodeImpl vNodeImpl = new VsphereNodeImpl(ctx);
        return vNodeImpl.getNodeInfo();
    }
    
    /**
     * Resolves a folder from its name and its parent's full path string; buildPath uses this for
     * ancestor folders that are not yet in the tree.
     */
    private VsphereFolder getFolderObject(String name, String path) {
        VsphereProvCtx ctx = new VsphereProvCtx(session);
        VsphereFolderImpl v = new VsphereFolderImpl(ctx,name,path);
        return v.getVsphereFolder();
    }

    private VsphereDatacenter getDCObject(String name, String path) {
        VsphereProvCtx ctx = new VsphereProvCtx(session);
        VsphereDatacenterImpl v = new VsphereDatacenterImpl(ctx,name,path);
        return v.getVsphereDatacenter();
    }

    private VsphereVapp getvAppObject(String name, String path) {
        VsphereProvCtx ctx = new VsphereProvCtx(session);
        VsphereVappImpl v = new VsphereVappImpl(ctx,name,path);
        return v.getVsphereVapp();
    }
    
    /**
     * Returns the existing root if there is one. So the selected flag only takes effect on the
     * first call for this instance; a later selectVcenter does not mark an earlier unselected
     * root.
     */
    private TreeNode<VsphereData> buildvCenterNode(boolean selected) {
        VsphereData data = new VsphereData();
        
        data.setSelected(selected);
        data.setObj(getVcenterObject());
        data.setName(data.getObj().getName());
        
        TreeNode<VsphereData> root = tree.getRootElement();
        
        if ( root  == null) {
            root = new TreeNode<VsphereData>(data);
            tree.setRootElement(root);
            nVC++;
        }
        return root;
    }
    
    /**
     * Walks one object's ancestor segments below the root, reusing existing child nodes and
     * creating missing ones with their fetched objects, and returns the node the object should be
     * attached to. It returns null when a segment has an unsupported type or the path runs through
     * a datacenter's datastore folder, and each caller then logs SKIP_OBJECT and drops the object.
     */
    private TreeNode<VsphereData> buildPath(String parentPath, TreeNode<VsphereData> rootNode
                                                    , String[] path, String[] type, boolean selected) {

        TreeNode<VsphereData> parent = rootNode;
        String pPath = parentPath;

        // Zero means "not found". Because the cut below needs hostOffset > 0, a host folder at
        // index 0 never triggers it.
        int hostOffset=0, resourceOffset=0, compResourceOffset=0;
        String pathToInsert="";
        String[] oRigPath = null;
        String[] OrigType = null;

        String tmp = path[0];
        for(int j=1;j < path.length; j++)
            tmp += "/"+path[j];


        //Locate the host folder, the compute resource and the root resource pool in the path
        for(int i=0; i < path.length; i++) {
            // Each offset keeps the last matching index when a kind appears more than once.
            if (path[i].equals("host") && type[i].equals("Folder"))
                hostOffset = i;
            else if (path[i].equals("Resources") && type[i].equals("ResourcePool"))
                resourceOffset = i;
            else if (type[i].equals("ComputeResource"))
                compResourceOffset = i;
        }

        //Cut the host view part out of the path and keep it for building object paths
        if ((hostOffset > 0)&&(compResourceOffset > 0 )&&(resourceOffset > compResourceOffset)) {
            oRigPath = new String[path.length-(resourceOffset - hostOffset +1)];
            OrigType = new String[path.length-(resourceOffset - hostOffset +1)];

            int off=0;
            for(int i=0; i < path.length; i++) {
                if ((i>=hostOffset)&&(i<=resourceOffset))
                    pathToInsert += "/"+path[i];
                else {
                    oRigPath[off] = path[i];
                    OrigType[off++] = type[i];
                }
            }
            path = oRigPath;
            type = OrigType;
        }

        tmp = path[0];
        for(int j=1;j < path.length; j++)
            tmp += "/"+path[j];


        for(int i=0; i < path.length; i++) {

            // Compute resources and resource pools never become tree levels, so objects under them
            // hang from the nearest folder, datacenter or vApp node.
            if (type[i].equals("ComputeResource")) continue;
            if (type[i].equals("ResourcePool")) continue;
            if (type[i].equals("ClusterComputeResource")) continue;

            VsphereData data = new VsphereData();
            data.setSelected(selected);
            data.setName(path[i]);
            // An existing node with this data is reused as is; only missing levels cause a fetch,
            // a status update and a counter increment.
            TreeNode<VsphereData> child = parent.getChild(data);

            if (child == null) {

                // Rebuilds the real inventory path of this segment's parent, putting the cut
                // host-view part back in before the segment now at hostOffset. In the example
                // above, vApp1 at i=1 gets "<parentPath>/DC1/host/C1/Resources".
                String objectPath = parentPath; 

                //Build the path of the parent object
                for(int j =0; j < i; j++) {
                    if ((hostOffset == j)&&(pathToInsert.length() > 1)) {
                        objectPath += pathToInsert;
                    }
                    objectPath += "/"+path[j];
                }
                // The cut part also goes in when the current segment itself sits at the cut
                // position, as vApp1 does in the example.
                if ((hostOffset == i)&&(pathToInsert.length() > 1)) {
                    objectPath += pathToInsert;
                }

                // A datacenter's vm, network and host folders are not given nodes of their own:
                // parent stays on the datacenter, so their contents appear directly under it. The
                // test compares the runtime class's simple name exactly.
                if(path[i].equals("vm") || path[i].equals("network") || path[i].equals("host") || path[i].equals("datastore")) {
                   if (parent.getData().getObj().getClass().getSimpleName().equals("VsphereDatacenter")) {
                        VsphereDatacenter dc = (VsphereDatacenter) parent.getData().getObj();
                        //Skip the datacenter's system folder
                        child = parent;
                        // Objects under a datacenter's datastore folder are not placed in the tree
                        // at all.
                        if (path[i].equals("datastore"))
                            return null;
                        parent = child;
                        continue;
                   }
                }
                

                if (type[i].equalsIgnoreCase("Folder")) {

                    // The new message is appended to whatever "Current Operation" already holds,
                    // so the status text grows with each ancestor fetched during one operation.
                    String stat = (String) statusUpdater.getStatus("Current Operation");
                    String msg=" Getting parent Folder Properties("+objectPath+"/"+path[i];

                    if (stat != null)
                        stat += msg;
                    else
                        stat = msg;

                    statusUpdater.setStatus("Current Operation", stat );
                    statusUpdater.sendStatusUpdate();
                    data.setObj(getFolderObject(path[i],objectPath));
                    nFolder++;
                }

                if (type[i].equalsIgnoreCase("VirtualApp")) {

                    String stat = (String) statusUpdater.getStatus("Current Operation");
                    String msg=" Getting parent Virtual app Properties("+objectPath+"/"+path[i];

                    if (stat != null)
                        stat += msg;
                    else
                        stat = msg;


                    statusUpdater.setStatus("Current Operation", stat );
                    statusUpdater.sendStatusUpdate();
                    data.setObj(getvAppObject(path[i],objectPath));
                    nVapps++;
                }

                if (type[i].equalsIgnoreCase("Datacenter")) {

                    String stat = (String) statusUpdater.getStatus("Current Operation");
                    String msg=" Getting parent Datacenter Properties("+objectPath+"/"+path[i];

                    if (stat != null)
                        stat += msg;
                    else
                        stat = msg;


                    statusUpdater.setStatus("Current Operation", stat );
                    statusUpdater.sendStatusUpdate();
                    data.setObj(getDCObject(path[i],objectPath));
                    nDC++;
                }

                // Only Folder, VirtualApp and Datacenter segments get an object; any other
                // remaining type leaves obj null and abandons the whole path.
                if (data.getObj() == null) {
                    logger.warn("** Unable to find the matching resource type....:"+type[i]);
                    return null;
                }
                pPath += "/"+path[i];
                child = new TreeNode<VsphereData>(data);
                parent.addChild(child);
            }
            // Whether reused or new, the node for this segment becomes the parent of the next one.
            parent = child;
        }
        return parent;
    }
    
    /**
     * Adds one VM node under its ancestors, which are created on demand as unselected nodes.
     */
    private void buildVM(TreeNode<VsphereData> rootNode, VsphereVM vm, boolean selected) {

        String[] path = vm.getPath().split("/");
        String[] type = vm.getPathType().split("/");

        TreeNode<VsphereData> vmNode = new TreeNode<>();
        VsphereData data = new VsphereData();
        
        data.setSelected(selected);
        data.setObj(vm);
        data.setName(vm.getName());
        vmNode.setData(data);

        // A path with a single segment, including an empty path string, puts the VM directly under
        // the root.
        if (path.length > 1) {
            logger.debug("VM:"+vm.getPath()+"/"+vm.getName());

	    // The first segment is never a node; it only seeds the object paths that buildPath
	    // rebuilds.
	    TreeNode<VsphereData> folderNode = buildPath(path[0],rootNode, Arrays.copyOfRange(path,1,path.length), Arrays.copyOfRange(type,1,type.length),false);
            if (folderNode == null) {
                logger.info(messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.SKIP_OBJECT, new Object[] {vm.getPath()+"/"+vm.getName()}));
                return;
            }

            // A VM already present under that parent is not added again or counted; its selected
            // flag is left unchanged.
            TreeNode<VsphereData> child = folderNode.getChild(data);
            if (child == null) {
                folderNode.addChild(vmNode);
                nVMs++;
            }
        } else {

            TreeNode<VsphereData> child = rootNode.getChild(data);
            if (child == null) {
                rootNode.addChild(vmNode);
                nVMs++;
            }
        }
    }
    
    /**
     * Same placement as buildVM, but returns the datacenter's node, or the root when its path
     * cannot be built.
     */
    private TreeNode<VsphereData> buildDC(TreeNode<VsphereData> rootNode, VsphereDatacenter dc, boolean selected) {
        String[] path = dc.getPath().split("/");
        String[] type = dc.getPathType().split("/");

        TreeNode<VsphereData> dcNode = new TreeNode<>();
        VsphereData data = new VsphereData();
        
        data.setSelected(selected);
        data.setObj(dc);
        data.setName(dc.getName());
        dcNode.setData(data);
        
        if (path.length > 1) {
            logger.debug("DC:"+dc.getPath()+"/"+dc.getName());

            TreeNode<VsphereData> folderNode = buildPath(path[0],rootNode, Arrays.copyOfRange(path,1,path.length), Arrays.copyOfRange(type,1,type.length),false);

            if (folderNode == null) {
                logger.info(messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.SKIP_OBJECT, new Object[] {dc.getPath()+"/"+dc.getName()}));
                return rootNode;
            }

            TreeNode<VsphereData> child = folderNode.getChild(data);
            if (child == null) {
                folderNode.addChild(dcNode);
                nDC++;
                return dcNode;
            } else
                if (selected && (!child.getData().isSelected())) {
                    VsphereData x = child.getData();
                    x.setSelected(selected);
                    child.setData(x);
                }
            return child;

        } else {
            
            TreeNode<VsphereData> child = rootNode.getChild(data);
            if (child == null) {
                rootNode.addChild(dcNode);
                nDC++;
                return dcNode;
            }else
                if (selected && (!child.getData().isSelected())) {
                    VsphereData x = child.getData();
                    x.setSelected(selected);
                    child.setData(x);
                }
            return child;
        }
    }

    /**
     * Adds every child of one folder as a selected node. Datacenters are expanded through
     * processDC and subfolders through buildFolder with processChild true, which calls back here,
     * so the whole folder subtree is walked.
     */
    private void processFolder(TreeNode<VsphereData> rootNode, VsphereFolder vFolder, boolean skipChildvapp) {

        statusUpdater.setStatus("Current Operation", "Processing Folder ("+vFolder.getName()+")");
        statusUpdater.sendStatusUpdate();

        Object[] children = client.getFolderChildren(ctx, vFolder);

        for(Object obj : children) {

            if (obj instanceof VsphereDatacenter) {
                VsphereDatacenter dc = (VsphereDatacenter) obj;
                buildDC(rootNode, dc, true);
                processDC(rootNode, dc, true,false);
            }

            if (obj instanceof VsphereVM) {
                VsphereVM vm = (VsphereVM) obj;
                statusUpdater.setStatus("Current Operation", "Processing Folder ("+vFolder.getName()+") SubVM("+vm.getName()+")");
                statusUpdater.sendStatusUpdate();
                buildVM(rootNode, (VsphereVM) obj, true);
            }

            if (obj instanceof VsphereFolder) {
                VsphereFolder f = (VsphereFolder) obj;
                statusUpdater.setStatus("Current Operation", "Processing Folder ("+vFolder.getName()+") SubFolder("+f.getName()+")");
                statusUpdater.sendStatusUpdate();
                buildFolder(rootNode, (VsphereFolder) obj,true,true);
            }
            // With skipChildvapp set, vApps directly in this folder are ignored.
            if ((!skipChildvapp) && (obj instanceof VsphereVapp)) {
                VsphereVapp vapp = (VsphereVapp) obj;
                statusUpdater.setStatus("Current Operation", "Processing Folder ("+vFolder.getName()+") SubVapp("+vapp.getName()+")");
                statusUpdater.sendStatusUpdate();
                buildVapps(rootNode, vapp,true,false);
            }
        }
    }

    /**
     * Adds a vApp's VMs and, unless skipChildvapp is set, its child vApps. The nested vApps are
     * called with false, so deeper levels are always expanded.
     */
    private void processVapp(TreeNode<VsphereData> rootNode, VsphereVapp vApp, boolean skipChildvapp) {

        statusUpdater.setStatus("Current Operation", "Processing VirtualApp ("+vApp.getName()+")");
        statusUpdater.sendStatusUpdate();

        Object[] children = client.getVappChildren(ctx, vApp);

        for(Object obj : children) {

            if (obj instanceof VsphereVM) {
                VsphereVM vm = (VsphereVM) obj;
                statusUpdater.setStatus("Current Operation", "Processing Vapp ("+vApp.getName()+") SubVM("+vm.getName()+")");
                statusUpdater.sendStatusUpdate();
                buildVM(rootNode, (VsphereVM) obj, true);
            }

            if ((!skipChildvapp) && (obj instanceof VsphereVapp)) {
                VsphereVapp vapp = (VsphereVapp) obj;
                statusUpdater.setStatus("Current Operation", "Processing Vapp ("+vApp.getName()+") SubVapp("+vapp.getName()+")");
                statusUpdater.sendStatusUpdate();
                buildVapps(rootNode, vapp, true, false);
            }
        }
    }

    /**
     * Fills in one datacenter's contents: its user folders (unless skipFolder), the VMs in its vm
     * folder and one level of subfolders, then its vApps.
     */
    private void processDC(TreeNode<VsphereData> rootNode, VsphereDatacenter dc, boolean selected, boolean skipFolder) {

        if (!skipFolder) {

            statusUpdater.setStatus("Current Operation", "Processing Datacenter ("+dc.getName()+") Getting Folders information");
            statusUpdater.sendStatusUpdate();
            VsphereFolder[] fs = client.getFolders(ctx, dc);

            for(VsphereFolder f : fs) {
                logger.info("DC("+dc.getName()+"): Processing folder - "+f.getPath()+"/"+f.getName());
                // The four system folders directly under a datacenter are recognised by name and
                // by a path type ending in "/Datacenter".
                if ( (f.getName().equals("vm") || f.getName().equals("network") || 
                                f.getName().equals("host") || f.getName().equals("datastore")) 
                                && (f.getPathType().endsWith("/Datacenter")) ) {
                        logger.info("Skipping system folder from processing - "+f.getPath()+"/"+f.getName());
                        continue;
                }

                // A folder that can hold a ComputeResource belongs to the host view and is left
                // out of the VM view.
                String childTypes[] = f.getChildType();
                boolean isHostViewFolder=false;

                for (String child : childTypes) {
                    if (child.equals("ComputeResource")) {
                        isHostViewFolder=true;
                        logger.info("DC: Skipping host view folder from processing - "+f.getPath()+"/"+f.getName());
                        break;
                    }
                }

                if (isHostViewFolder) continue;
                // Folders are added without walking their children; their VMs are reached through
                // the vm folder walk below.
                buildFolder(rootNode, f, selected, false);
            }
        }

        statusUpdater.setStatus("Current Operation", "Processing Datacenter ("+dc.getName()+") Getting VMs information");
        statusUpdater.sendStatusUpdate();
        logger.info("DC("+dc.getName()+"): Getting VM Information - "+dc.getPath()+"/"+dc.getName()+"/vm");
        
        List<VsphereFolder> folders = new ArrayList<VsphereFolder>();
        // The vm folder is looked up by name under the datacenter's full path.
        VsphereFolder vmFolder = client.getFolder(ctx, "vm", dc.getPath()+"/"+dc.getName());
        
        Object[] vms = client.getFolderChildren(ctx, vmFolder);
        for(Object x : vms) {
            if (x instanceof VsphereVM) {
                VsphereVM vm = (VsphereVM) x;
                logger.info("DC("+dc.getName()+"): Processing VM - "+vm.getPath()+"/"+vm.getName());
                statusUpdater.setStatus("Current Operation", "Processing Datacenter ("+dc.getName()+") SubVM("+vm.getName()+")");
                statusUpdater.sendStatusUpdate();
                buildVM(rootNode, vm, selected);
            }

            // Subfolders are collected first and read after the direct VMs, each through getVMs.
            if (x instanceof VsphereFolder) folders.add( (VsphereFolder) x);
        }

        for(VsphereFolder f : folders) {
            logger.info("DC("+dc.getName()+"): Getting VM Information - "+f.getPath()+"/"+f.getName());
            VsphereVM vs[] = client.getVMs(ctx, f);
            for(VsphereVM v : vs) {
                statusUpdater.setStatus("Current Operation", "Processing Datacenter ("+dc.getName()+") SubVM("+f.getName()+"/"+v.getName()+")");
                statusUpdater.sendStatusUpdate();
                buildVM(rootNode, v, selected);
            }
        }
        
        statusUpdater.setStatus("Current Operation", "Processing Datacenter ("+dc.getName()+") Getting Vapps information");
        statusUpdater.sendStatusUpdate();
        VsphereVapp vapps[] = client.getVapps(ctx, dc);
        for(VsphereVapp vapp : vapps) {
            statusUpdater.setStatus("Current Operation", "Processing Datacenter ("+dc.getName()+") SubVapp("+vapp.getName()+")");
            statusUpdater.sendStatusUpdate();
            logger.info("DC("+dc.getName()+"): Processing Vapp - "+vapp.getPath()+"/"+vapp.getName());
            // skipChildvapp is true here, so only the vApps returned by getVapps are expanded, not
            // the vApps nested in them.
            buildVapps(rootNode, vapp, selected, true);
        }
    }

    /**
     * Prints one line per matching kind to standard output. The checks are independent, so an
     * object matching several kinds prints several lines.
     */
    private void printPath(String pre, DTOProviderBase obj) {
        if (obj instanceof VsphereDatacenter) {
            VsphereDatacenter dc = (VsphereDatacenter) obj;
            System.out.println(pre+" DC:"+dc.getPath()+"/"+dc.getName());
        }

        if (obj instanceof VsphereVM) {
            VsphereVM vm = (VsphereVM) obj;
            System.out.println(pre+" VM:"+vm.getPath()+"/"+vm.getName());
        }

        if (obj instanceof VsphereFolder) {
            VsphereFolder f = (VsphereFolder) obj;
            System.out.println(pre+" Folder:"+f.getPath()+"/"+f.getName());
        }
        if (obj instanceof VsphereVapp) {
            VsphereVapp f = (VsphereVapp) obj;
            System.out.println(pre+" Vapp:"+f.getPath()+"/"+f.getName());
        }
        if (obj instanceof VsphereNodeInfo) {
            VsphereNodeInfo f = (VsphereNodeInfo) obj;
            System.out.println(pre+" vspshere:"+f.getName());
        }
    }

    /**
     * Adds a folder node under its ancestors. When processChild is true it then expands the
     * folder's contents through processFolder.
     */
    private void buildFolder(TreeNode<VsphereData> rootNode, VsphereFolder vFolder, boolean selected, boolean processChild) {

        String[] path = vFolder.getPath().split("/");
        String[] type = vFolder.getPathType().split("/");

        TreeNode<VsphereData> cNode = new TreeNode<>();
        VsphereData data = new VsphereData();
        
        data.setSelected(selected);
        data.setObj(vFolder);
        data.setName(vFolder.getName());
        cNode.setData(data);
        
        if (path.length > 1) {
            logger.debug("Folder:"+vFolder.getPath()+"/"+vFolder.getName());

	TreeNode<VsphereData> folderNode = buildPath(path[0],rootNode, Arrays.copyOfRange(path,1,path.length), Arrays.copyOfRange(type,1,type.length),false);

        if (folderNode == null) {
                logger.info(messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.SKIP_OBJECT, new Object[] {vFolder.getPath()+"/"+vFolder.getName()}));
                return;
            }

            TreeNode<VsphereData> child = folderNode.getChild(data);

            if (child == null) {
                folderNode.addChild(cNode);
                nFolder++;
            }else
                if (selected && (!child.getData().isSelected())) {
                    VsphereData x = child.getData();
                    x.setSelected(selected);
                    child.setData(x);
                }
        } else {
                rootNode.addChild(cNode);
                nFolder++;
        }

        // Runs even when the node already existed, so the folder's children are fetched again.
        // Duplicate children are then dropped by the lookups in the build methods.
        if (processChild)
            processFolder(rootNode, vFolder, false);

    }

    
    /**
     * Adds a vApp node under its ancestors and then always expands it through processVapp, unless
     * buildPath returned null.
     */
    private void buildVapps(TreeNode<VsphereData> rootNode, VsphereVapp vApp, boolean selected, boolean skipChildvapp) {

        String[] path = vApp.getPath().split("/");
        String[] type = vApp.getPathType().split("/");

        TreeNode<VsphereData> cNode = new TreeNode<>();
        VsphereData data = new VsphereData();
        
        data.setSelected(selected);
        data.setObj(vApp);
        data.setName(vApp.getName());
        cNode.setData(data);

        if (path.length > 1) {
            logger.debug("vapp:"+vApp.getPath()+"/"+vApp.getName());

            TreeNode<VsphereData> folderNode = buildPath(path[0],rootNode, Arrays.copyOfRange(path,1,path.length), Arrays.copyOfRange(type,1,type.length),false);

            if (folderNode == null) {
                logger.info(messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.SKIP_OBJECT, new Object[] {vApp.getPath()+"/"+vApp.getName()}));
                return;
            }

            TreeNode<VsphereData> child = folderNode.getChild(data);

            // An existing vApp node is neither replaced nor promoted to selected here, unlike
            // folders and datacenters.
            if (child == null) {
                folderNode.addChild(cNode);
                nVapps++;
            }
        } else {
                rootNode.addChild(cNode);
                nVapps++;
        }
        processVapp(rootNode, vApp, skipChildvapp);
    }

    /**
     * Selects the whole vCenter: user folders first, then every datacenter with its VMs and vApps,
     * all marked selected.
     */
    public void selectVcenter() {

        logger.info(messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.SELECT_VC, new Object[] {session.getHostName()}));

        TreeNode<VsphereData> vCenterNode = buildvCenterNode(true);

        statusUpdater.setStatus("Current Operation", "Processing vCenter ("+vCenterNode.getData().getName()+") Getting Folders information");
        statusUpdater.sendStatusUpdate();

        VsphereFolder[] fs = client.getFolders(ctx);

        for(VsphereFolder f : fs) {

            logger.info("vCenter: Processing folder - "+f.getPath()+"/"+f.getName());

            // The top-level folder with an empty path and the name "Datacenters" is skipped, since
            // datacenters are added in the second pass.
            if (f.getPath().equals("") && f.getName().equals("Datacenters")) {
                logger.info("Skipping root folder from processing");
                continue;
            }

            if ((f.getName().equals("vm") || f.getName().equals("network") || f.getName().equals("host") 
                            || f.getName().equals("datastore")) && (f.getPathType().endsWith("/Datacenter")) ) {
                    logger.info("Skipping system folder from processing - "+f.getPath()+"/"+f.getName());
                    continue;
            }
            String childTypes[] = f.getChildType();
            boolean isHostViewFolder=false;

            for (String child : childTypes) {
                if (child.equals("ComputeResource")) {
                    isHostViewFolder=true;
                    logger.info("Skipping host view folder from processing - "+f.getPath()+"/"+f.getName());
                    break;
                }
            }

            if (isHostViewFolder) continue;

            // processChild is false because this folder list is vCenter-wide, so recursion would
            // only refetch children already in it.
            buildFolder(vCenterNode, f, true, false);
        }

        statusUpdater.setStatus("Current Operation", "Getting Datacenters");
        statusUpdater.sendStatusUpdate();

        VsphereDatacenter[] dcs = client.getDataCenters(ctx);
        // This interim total is replaced by the nDC counter when reportStatistics runs at the end.
        statusUpdater.setStatus("Total Datacenters", dcs.length);
        statusUpdater.sendStatusUpdate();
        for(VsphereDatacenter dc : dcs) {
            logger.info("vCenter: Processing DC - "+dc.getPath()+"/"+dc.getName());
            buildDC(vCenterNode, dc, true);
            // skipFolder is true because the datacenters' folders were already added from the
            // vCenter-wide list above.
            processDC(vCenterNode, dc, true, true);
        }
        statusUpdater.removeEntry("Current Operation");
        statusUpdater.sendStatusUpdate();
        reportStatistics();
    }

    /**
     * The root is created unselected; only the datacenter identified by mor and its contents are
     * selected, including its folders, which are fetched here.
     */
    public void selectDC(String mor) {
        logger.info(messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.SELECT_DC, new Object[] {mor}));

        TreeNode<VsphereData> vCenterNode = buildvCenterNode(false);
        VsphereDatacenter dc = client.getDataCenter(ctx, mor);
        buildDC(vCenterNode, dc, true);
        processDC(vCenterNode, dc, true, false);

        statusUpdater.removeEntry("Current Operation");
        statusUpdater.sendStatusUpdate();
        reportStatistics();
    }

    /**
     * The datacenter is added unselected so that the VM's path has a datacenter node to resolve
     * against; only the VM is marked selected.
     */
    public void selectVM(String name, String dataCenterMOR) {
        logger.info(messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.SELECT_VM, new Object[] {name, dataCenterMOR}));

        TreeNode<VsphereData> vCenterNode = buildvCenterNode(false);
        statusUpdater.setStatus("Current Operation", "Getting Datacenter Information");
        statusUpdater.sendStatusUpdate();

        VsphereDatacenter dc = client.getDataCenter(ctx, dataCenterMOR);
        buildDC(vCenterNode, dc, false);

        statusUpdater.setStatus("Current Operation", "Getting Virtual Machine("+name+") Information from Datacenter("+dc.getName()+")");
        statusUpdater.sendStatusUpdate();
        VsphereVM vm = client.getVM(ctx,dc, name);
        buildVM(vCenterNode, vm, true);
        statusUpdater.removeEntry("Current Operation");
        statusUpdater.sendStatusUpdate();
        reportStatistics();
    }

    /**
     * The folder is added selected with processChild true, so its whole subtree is walked and
     * selected.
     */
    public void selectFolder(String mor) {

        logger.info(messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.SELECT_FOLDER, new Object[] {mor}));

        TreeNode<VsphereData> vCenterNode = buildvCenterNode(false);

        VsphereFolder vFolder = client.getFolder(ctx, mor);
        buildFolder(vCenterNode, vFolder,true,true);
        statusUpdater.removeEntry("Current Operation");
        statusUpdater.sendStatusUpdate();
        reportStatistics();
    }
    
    /**
     * The vApp and all of its nested vApps are expanded, because skipChildvapp is false.
     */
    public void selectVapps(String mor) {

        logger.info(messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.SELECT_VAPP, new Object[] {mor}));

        TreeNode<VsphereData> vCenterNode = buildvCenterNode(false);

        VsphereVapp vapp = client.getVapp(ctx, mor);
        buildVapps(vCenterNode, vapp,true,false);
        statusUpdater.removeEntry("Current Operation");
        statusUpdater.sendStatusUpdate();
        reportStatistics();
    }
}
