/*
 * Static helpers over the vim25 managed-object API that find entities by MOR value or by name,
 * list names and folder children, build folder paths, format and parse "[name] " datastore paths,
 * poll task progress and map datastores to the hosts that can reach them. Most lookups start from
 * the session's service instance root folder. Any API exception is rethrown through
 * VsphereSessionImpl.createSpecificException, and every container view created here is released in
 * a finally block through destoryView, so a server-side view does not outlive the call even when
 * the lookup fails.
 */
package com.melrotra.dp.xsb.serviceprovider.helper.vmware.vijava;

import com.melrotra.dp.xsb.serviceprovider.helper.vmware.VsphereSession;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.exception.VsphereCheckDestinationFiles;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.exception.VsphereObjectNotFoundException;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.exception.VsphereTaskException;
import com.vmware.vim25.DatastoreHostMount;
import com.vmware.vim25.HostMountInfo;
import com.vmware.vim25.InvalidProperty;
import com.vmware.vim25.ManagedObjectReference;
import com.vmware.vim25.RuntimeFault;
import com.vmware.vim25.TaskInfo;
import com.vmware.vim25.TaskInfoState;
import com.vmware.vim25.mo.ContainerView;
import com.vmware.vim25.mo.Datastore;
import com.vmware.vim25.mo.Folder;
import com.vmware.vim25.mo.ManagedEntity;
import com.vmware.vim25.mo.ManagedObject;
import com.vmware.vim25.mo.Task;
import com.vmware.vim25.mo.View;
import com.vmware.vim25.mo.util.MorUtil;
import com.vmware.vim25.mo.util.PropertyCollectorUtil;
import com.vmware.vim25.ws.WSClient;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VsphereUtils {
	public static final String RESOURCEPOOL = "ResourcePool";
	public final static String FOLDER = "Folder";
	public final static String DATASTORE = "Datastore";
	public static final String MOR_TYPE_DATACENTER = "Datacenter";
	public static final String TASK = "Task";
	public static final String NETWORK = "Network";
	public static final String COMPUTE_RESOURCE = "ComputeResource";
	public static final String CLUSTER_COMPUTE_RESOURCE = "ClusterComputeResource";
	
	public final static String VIRTUALMACHINE = "VirtualMachine";
	public final static String VIRTUALAPP = "VirtualApp";
	public final static String HOSTSYSTEM = "HostSystem";
	public static final String COMPUTERESOURCE = "ComputeResource";
	public static final String CLUSTERCOMPUTERESOURCE = "ClusterComputeResource";
	/**
	 * Joins a VM uuid and a device key into a disk primary key, for example "abc.2000" in
	 * VsphereVDiskImpl.
	 */
	public static final String PRIMARY_KEY_SEPARATOR = ".";
	public static final String PRIMARY_KEY_SEPARATOR2 = "*";

	private static final String DATASTORE_BEGIN_TOKEN = "[";
	/**
	 * The end token carries the trailing space, so "[ds1] vm/a.vmx" is split right after the
	 * datastore name.
	 */
	private static final String DATASTORE_END_TOKEN = "] ";
	
	public static final String CHECK_DEST_FILES_KEY = "com.vmware.vim.vpxd.vpx.vmprov.CheckDestinationFiles";
	public static final String VMRELOCATEDEVENT = "VmBeingRelocatedEvent";
	public static final String VMRECONFIGUREDEVENT = "VmReconfiguredEvent";
	public static final String VMMIGRATEDEVENT = "VmBeingMigratedEvent";

	/**
	 * Named by the simple class name, not the fully qualified one, so its output is configured
	 * under that short name.
	 */
	private static final Logger logger = LoggerFactory.getLogger(VsphereUtils.class.getSimpleName());

	/**
	 * Find the managed entity of the given type whose MOR value matches the given MOR.
	 */
	public static ManagedEntity getManagedEntity(VsphereSessionImpl session, ManagedObjectReference mor, String type) {
		try {
			// Fetches every entity of the type under the root and scans them linearly, comparing
			// only the MOR value, so cost grows with inventory size; no match or a null search
			// result gives null rather than an exception.
			Folder rootFolder = session.getServiceInstance().getRootFolder();
			InventoryNavigator2 navigator = new InventoryNavigator2(rootFolder);
			ManagedEntity [] mes = navigator.searchManagedEntities(type);
			if (mes != null) {
				for(ManagedEntity me:mes) {
					if (me.getMOR().getVal().equals(mor.getVal())) {
						return me;
					}
				}
				return null;
			} else {
				return null;
			}
		}
		catch (Exception e) {
			throw VsphereSessionImpl.createSpecificException(e);
		}
	}

	public static ManagedEntity getManagedEntity2(VsphereSessionImpl session, String morVal, String type) {
	    // Only builds a reference locally and lets MorUtil wrap it, so this code does not check
	    // with the server that the object exists; exceptions are not converted here, which is what
	    // getManagedEntity3 adds.
	    final ManagedObjectReference mor = new ManagedObjectReference();
	    mor.setType(type);
	    mor.set_value(morVal);
	    return MorUtil.createExactManagedEntity(session.getServiceInstance().getServerConnection(), mor);
	}

	/**
	 * @see getManagedEntity2
	 * @param session
	 * @param morVal
	 * @param type
	 * @return
	 */
	public static ManagedEntity getManagedEntity3(VsphereSessionImpl session, String morVal, String type) {
		try {
			return getManagedEntity2(session, morVal, type);
		} catch (Exception e) {
			throw VsphereSessionImpl.createSpecificException(e);
		}
	}
	
	/**
	 * Get managed entity regardless of parent.
	 * 
	 * @param session
	 * @param type
	 * @param name
	 * @return
	 */
	public static ManagedEntity getManagedEntityByName(VsphereSessionImpl session, String type, String name) {
		ManagedEntity me = null;
		ManagedObject [] mos;
		ContainerView containerView = null;
		try {
			// A recursive view from the root folder holds every object of the type in the
			// inventory, regardless of its parent.
			containerView = session.getServiceInstance().getViewManager().createContainerView(
					session.getServiceInstance().getRootFolder(),
					new String[] { type }, true);
			mos = containerView.getView();
			// Only "name" is requested, so each table's first value is the name; the loop relies
			// on props[i] describing mos[i].
			Hashtable [] props = PropertyCollectorUtil.retrieveProperties(mos, type, new String [] { "name" });
			for (int i = 0; i < props.length; i++) {
				String propName = (String) props[i].values().iterator().next();
				// Names compare case-insensitively and the first match wins, so duplicates that
				// differ only by case resolve to whichever the view lists first.
				if (propName.equalsIgnoreCase(name)) {
					me = (ManagedEntity)mos[i];
					break;
				}
			}
		} catch (Exception e) {
			throw VsphereSessionImpl.createSpecificException(e);
		}
		finally {
			// Runs whether the search succeeded or threw, so the view is destroyed on every path.
			destoryView(containerView);
		}
		// A miss throws VsphereObjectNotFoundException instead of returning null, unlike
		// getManagedEntity.
		if (me == null) {
			throw new VsphereObjectNotFoundException("");
		}
		return me;
	}
	
	/**
	 * Null-safe, and a failure to destroy is only logged at info level, so cleanup in a finally
	 * block cannot replace the exception already being thrown.
	 */
	public static void destoryView(View view) {
		if (view == null) {
			return;
		}
		try {
			view.destroyView();
		} catch (Exception ignore) {
			logger.info("Failed to destroy view", ignore);
		}
	}
	
	public static ManagedEntity getManagedEntityByName(ManagedEntity rootEntity, String type, String name) {
		ManagedEntity me = null;
		try {
			// The search covers only the subtree under rootEntity; a miss throws, as in the
			// session-wide variant.
			InventoryNavigator2 iv = new InventoryNavigator2(rootEntity);
			me = iv.searchManagedEntity(type, name);
		} catch (Exception e) {
			throw VsphereSessionImpl.createSpecificException(e);
		}
		if (me == null) {
			throw new VsphereObjectNotFoundException("");
		}
		return me;
	}

	static String[] getFolderEntries(Folder folder) {
		String [] names = null;
		
		// Returns null rather than an empty array when the folder reports no child entities; names
		// keep the child order.
		ManagedEntity [] childEntities = getFolderEntities(folder);
		if (childEntities != null) {
			names = new String[childEntities.length];
			int i = 0;
			for (ManagedEntity child:childEntities) {
				names[i++] = child.getName();
			}
		}
		return names;
	}

	static ManagedEntity [] getFolderEntities(Folder folder) {
		ManagedEntity [] childEntities = null;
		try {
			childEntities = folder.getChildEntity();
		} catch (Exception e) {
			throw VsphereSessionImpl.createSpecificException(e);
		}
		return childEntities;
	}
	
	/**
	 * Null input gives null output; otherwise names keep the input order.
	 */
	static String[] getEntityNames(ManagedEntity[] nws) {
		String[] nnames = null;
		if (nws != null) {
			nnames = new String[nws.length];
			int i = 0;
			for (ManagedEntity nw : nws) {
				nnames[i++] = nw.getName();
			}
		}
		return nnames;
	}
	
	/**
	 * Walk up the parents of the entity and return the first one of the given type, or null.
	 */
	static ManagedEntity getAncestor(ManagedEntity me, String type) {
		// Starts from the parent, so the entity itself is never returned even if it has the type;
		// for a VM inside a folder inside a datacenter, asking for "Datacenter" walks up twice and
		// returns the datacenter.
		ManagedEntity parent = me.getParent();
		if (parent == null) {
			return null;
		}
		if (parent.getMOR().getType().equals(type)) {
			return parent;
		} else {
			return getAncestor(parent, type);
		}
	}
	
	/**
	 * Create a folder with the folder path under given parent entity 
	 * 
	 * @param parent
	 * @param path
	 * @return
	 * @throws InvalidProperty
	 * @throws RuntimeFault
	 * @throws RemoteException
	 */
	static Folder createFolder(Folder parent, String path) throws InvalidProperty, RuntimeFault, RemoteException {
		// The empty path ends the recursion and returns the deepest folder reached.
		if (path.isEmpty()) {
			return parent;
		}
		// Splits at the first slash: for "a/b/c" the child is "a" and the rest "b/c"; each level
		// is found or created, then the rest is handled recursively.
		int i = path.indexOf('/');
		String childName, childPath;
		if (-1 != i) {
			childName = path.substring(0, i);
			childPath = path.substring(i + 1);
		} else {
			childName = path;
			childPath = "";
		}

		Folder childFolder = null;
		// An existing child is reused only if it is a Folder whose name matches ignoring case, so
		// calling again with the same path creates nothing new.
		for (ManagedEntity child : parent.getChildEntity()) {
			if (child.getMOR().getType().equalsIgnoreCase(FOLDER) && child.getName().equalsIgnoreCase(childName)) {
				childFolder = (Folder) child;
				break;
			}
		}
		if (childFolder == null) {
			// Create child folder
			childFolder = parent.createFolder(childName); 
		}
		return createFolder(childFolder, childPath);
	}
	
	/**
	 * Get the datastore path from Datastore object: [Datastore name]
	 * 
	 * @param ds
	 * @return
	 */
	public static String getDatastorePath(Datastore ds) {
		// For a datastore named "ds1" this returns "[ds1] ", the prefix form that
		// getDatastoreNameFromPath parses back.
		return DATASTORE_BEGIN_TOKEN + ds.getName() + DATASTORE_END_TOKEN;
	}

	public static String getDatastoreNameFromPath(String path) {
		// Takes the text between the first "[" and the first "] ": "[ds1] vm/a.vmdk" gives "ds1";
		// the path must contain "] ", otherwise substring throws StringIndexOutOfBoundsException.
		return path.substring(path.indexOf(DATASTORE_BEGIN_TOKEN) + DATASTORE_BEGIN_TOKEN.length(), path.indexOf(DATASTORE_END_TOKEN));
	}
	
	public static Datastore getDatastoreByPath(VsphereSessionImpl session, String path) {
		String name = getDatastoreNameFromPath(path);
			// The lookup spans the whole inventory, ignores case and throws if no datastore has
			// that name.
			return (Datastore)VsphereUtils.getManagedEntityByName(session, DATASTORE, name);	
	}
	
	/**
	 * Get the percentage done of a task.
	 * 
	 * @param session
	 * @param taskMor
	 * @return -1 if progress is unknown, 101 if the task succeeded. Throw exception if task failed.
	 * @throws VsphereTaskException When the task is failed.
	 */
	public static int getTaskProgress(VsphereSessionImpl session, String taskMor) {

		// Stays -1 when the task or its info cannot be obtained.
		int progress = -1;
		String error = null, errorKey = null;
		try {
			ManagedObjectReference mor = new ManagedObjectReference();
			mor.setType(VsphereUtils.TASK);
			mor.setVal(taskMor);
			Task task = (Task)MorUtil.createExactManagedObject(session.getServiceInstance().getServerConnection(), mor);
			if (task != null && task.getTaskInfo() != null) {
				TaskInfo ti = task.getTaskInfo();
				Integer taskProgress;
		        TaskInfoState state = ti.getState();
		        // The error is only recorded here and thrown after the try block, so
		        // catch(Exception) does not rewrap the task exception through
		        // createSpecificException.
		        if (state == TaskInfoState.error) {
		          error = ti.getError().getLocalizedMessage();
		          if (error == null) {
		            error = "Task " + taskMor + " failed";
		          }
		          // The description key lets a check-destination-files failure be told apart from
		          // other task errors.
		          errorKey = ti.getDescription() != null ? ti.getDescription().getKey() : null;
		        } else if (state == TaskInfoState.success) {
		          // 101 lies outside the 0 to 100 progress range, so a finished successful task
		          // cannot be confused with a running task that reports 100.
		          progress = 101;
		        } else { // state == running || queued
		          taskProgress = ti.getProgress();
		          if (taskProgress == null) {
		            // A running or queued task that has not reported progress counts as 0.
		            progress = 0;
		          } else {
		            progress = taskProgress.intValue();
		          }
		        }
			}
		} catch (Exception e) {
			throw VsphereSessionImpl.createSpecificException(e);
		}
		if (error != null) {
			if(CHECK_DEST_FILES_KEY.equals(errorKey)) {
				throw new VsphereCheckDestinationFiles(error);
			} else {
				throw new VsphereTaskException(error);
			}
		}
		return progress;
	}

	/**
	 * Get all names of the object matching type. 
	 * 
	 * @param session
	 * @param type
	 * @return
	 */
	public static String[] getAllNames(VsphereSessionImpl session, String type) {
		List<String> names = new ArrayList<String>();

		ContainerView containerView = null;
		try {
			containerView = session.getServiceInstance().getViewManager().createContainerView(
					session.getServiceInstance().getRootFolder(),
					new String[] { type }, true);
			// One "name" value per object in the view; with no objects of the type the method
			// returns an empty array.
			Hashtable [] props = PropertyCollectorUtil.retrieveProperties(containerView.getView(), type, new String [] { "name" });
			for (Hashtable prop : props) {
				names.add((String) prop.values().iterator().next());
			}
		} catch (Exception e) {
			throw VsphereSessionImpl.createSpecificException(e);
		}
		finally {
			destoryView(containerView);
		}
		return names.toArray(new String[names.size()]);
	}
	
	/**
	 * Datastore mounted can be accessed by multiple hosts.
	 * @param session
	 * @return Map with key - datastore MOR, value - set of accessible host MORs
	 */
	public static Map<String, Set<String>> getMountedDatastoreHosts(VsphereSessionImpl session) {
		Map<String, Set<String>> map = new HashMap<String, Set<String>>();
		ContainerView containerView = null;
		try {
			containerView = session.getServiceInstance().getViewManager().createContainerView(
					session.getServiceInstance().getRootFolder(),
					new String[] { DATASTORE }, true);
			ManagedObject [] datastoreMos = containerView.getView();
			// Only the "host" property is fetched, and propTables[i] is read as belonging to
			// datastoreMos[i].
			Hashtable [] propTables = PropertyCollectorUtil.retrieveProperties(datastoreMos, DATASTORE, new String []{ "host" });
			for (int i = 0 ; i < propTables.length; ++i) {
				String datastoreMor = datastoreMos[i].getMOR().getVal();
				Set<String> hostMors = new HashSet<String>();
			
				Object prop = propTables[i].values().iterator().next();
				
				// A datastore whose host value is not a DatastoreHostMount array gets no map entry
				// at all, unlike one whose hosts are all inaccessible, which maps to an empty set.
				if (prop instanceof DatastoreHostMount[]) {
					DatastoreHostMount [] dhms = (DatastoreHostMount[])prop;
					for (DatastoreHostMount dhm:dhms) {
						if (dhm == null) {
							continue;
						}
						HostMountInfo hmi = dhm.getMountInfo();

						if (hmi == null) {
							continue;
						}
						Boolean isAccessible = hmi.getAccessible();
						// A missing accessibility flag counts as accessible; only an explicit
						// false leaves the host out.
						if (isAccessible == null || isAccessible) {
							hostMors.add(dhm.getKey().getVal());
						}
					}
					map.put(datastoreMor, hostMors);
				}
			}
			
		} catch (Exception e) {
			throw VsphereSessionImpl.createSpecificException(e);
		}
		finally {
			destoryView(containerView);
		}
		return map;
	}
	
	public  static ManagedObjectReference newManagedObjectReference(String type, String value) {
        ManagedObjectReference mor=new ManagedObjectReference();
        mor.setType(type);
        mor.setVal(value);
        return mor;
    }
	
	public static String getServerThumbprint(VsphereSession session) {
		// Other session implementations return null; for this one, the web service client's
		// thumbprint of the connected server is returned.
		if (session instanceof VsphereSessionImpl) {
			try {
				VsphereSessionImpl sessImpl = (VsphereSessionImpl)session;
				WSClient wsc = (WSClient)sessImpl.getServiceInstance().getServerConnection().getVimService().getWsc();
				return wsc.getServerThumbprint();
			} catch (Exception e) {
				throw VsphereSessionImpl.createSpecificException(e);
			}
		}
		return null;
	}
	
}
