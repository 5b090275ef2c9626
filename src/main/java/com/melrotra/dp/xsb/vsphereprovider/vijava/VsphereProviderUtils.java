/*
 * Static helpers for a vSphere connection held by a VsphereClient: finding inventory objects,
 * building parent-path strings for them, reading their properties, and moving datastore files over
 * HTTPS. Lookups wrap the client's ServiceInstance root folder in an inventory navigator keyed by
 * each Java class's simple name, and the finders and path builders are layered on that. getParents
 * climbs the hierarchy through getVsphereParent, turning each level into a "type:systemId.morVal"
 * string, and getParentPaths joins those strings into two path forms. File transfers first try the
 * ESXi host with a per-URL service ticket. When a datacenter path is given, a failure there makes
 * them retry through the vCenter host name with the session cookie, and the public download and
 * upload entry points wrap each attempt in a retry loop.
 */
package com.melrotra.dp.xsb.vsphereprovider.vijava;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.melrotra.dp.xsb.commons.LogUtil;
import com.melrotra.dp.xsb.commons.XSBException;
import com.melrotra.dp.xsb.commons.XSBInvalidParameterException;
import com.melrotra.dp.xsb.vsphereprovider.type.VsphereClient;
import com.melrotra.dp.xsb.vsphereprovider.type.VsphereParentPath;
import com.melrotra.dp.xsb.vsphereprovider.vijava.messages.LogMessages;
import com.vmware.vim25.FileNotFound;
import com.vmware.vim25.ManagedObjectReference;
import com.vmware.vim25.RuntimeFault;
import com.vmware.vim25.SessionManagerGenericServiceTicket;
import com.vmware.vim25.SessionManagerHttpServiceRequestSpec;
import com.vmware.vim25.TaskInfo;
import com.vmware.vim25.TaskInfoState;
import com.vmware.vim25.VirtualMachineSnapshotInfo;
import com.vmware.vim25.VirtualMachineSnapshotTree;
import com.vmware.vim25.mo.ClusterComputeResource;
import com.vmware.vim25.mo.Datacenter;
import com.vmware.vim25.mo.Datastore;
import com.vmware.vim25.mo.FileManager;
import com.vmware.vim25.mo.Folder;
import com.vmware.vim25.mo.HostSystem;
import com.vmware.vim25.mo.ManagedEntity;
import com.vmware.vim25.mo.ManagedObject;
import com.vmware.vim25.mo.Network;
import com.vmware.vim25.mo.ResourcePool;
import com.vmware.vim25.mo.ServerConnection;
import com.vmware.vim25.mo.ServiceInstance;
import com.vmware.vim25.mo.SessionManager;
import com.vmware.vim25.mo.StoragePod;
import com.vmware.vim25.mo.Task;
import com.vmware.vim25.mo.VirtualApp;
import com.vmware.vim25.mo.VirtualMachine;
import com.vmware.vim25.mo.VirtualMachineSnapshot;
import com.vmware.vim25.mo.util.MorUtil;
import com.vmware.vim25.mo.util.PropertyCollectorUtil;
import com.vmware.vim25.ws.TrustAllSSL;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Array;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.rmi.RemoteException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The class keeps no per-call state: its static fields are set once when the class loads and are
 * only read afterwards.
 */
public final class VsphereProviderUtils {
    private static final Logger logger = LoggerFactory.getLogger(VsphereProviderUtils.class);

    private static final String UNCHECKED = "unchecked";
    private static final String HA_DATACENTER = "ha-datacenter";
    /**
     * Socket factory that accepts any server certificate, used only for clients registered without
     * SSL; it stays null if the trust context could not be built.
     */
    private static SSLSocketFactory sslSocketFactory = null;
    private static ObjectMapper mapper;

    static {                
        // Built once at class load; on a RemoteException the factory is left null instead of
        // failing class initialisation, so only non-SSL transfers are affected.
        try {
            sslSocketFactory = TrustAllSSL.getTrustContext().getSocketFactory();
        } catch (RemoteException e) {
            sslSocketFactory = null;
        }
        
        mapper = new ObjectMapper();
    }

    /**
     * Matches a full 8-4-4-4-12 hex UUID, upper or lower case, with no braces or surrounding text.
     */
    private static final Pattern regexUuid = Pattern.compile(
            "[0-9a-f]{8}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{12}",
            Pattern.CASE_INSENSITIVE
    );

    private VsphereProviderUtils() {
    }
    
	/**
	 * Reads the API version string from the about info of the client's ServiceInstance, for
	 * example "6.7.3".
	 */
	public static String getApiVersion(VsphereClient vClient) {
		ServiceInstance si = (ServiceInstance) vClient.getServiceInstance();
		return si.getAboutInfo().getApiVersion();
	}
	
	public static boolean checkVersion(VsphereClient vClient, int major,int minor) {
		String apiVersion = getApiVersion(vClient);
		return checkVersion(apiVersion, major, minor);
	}
	
	/**
	 * Compares only the first two dot-separated numbers with major.minor. For major 6, minor 7:
	 * "6.7.3" gives true, "7.0" gives true, "6.5" gives false. A version with no dot, such as "6",
	 * throws XSBException, and a non-numeric part makes parseInt throw NumberFormatException.
	 */
	public static boolean checkVersion(String apiVersion, int major,int minor) {
		String[] vers = apiVersion.split("\\.");
		if (vers.length < 2) {
			throw new XSBException("Wrong esx version "+ apiVersion);
		}
		
		int curMajor = Integer.parseInt(vers[0]);
		int curMinor = Integer.parseInt(vers[1]);
		if (curMajor < major) {
			return false;
		}
		// The minor number matters only when the majors are equal; a higher major passes whatever
		// its minor is.
		if (curMajor == major ) {
			if (curMinor < minor) {
				return false;
			}
		}
		return true;
	}
	
	public static <T> T[] findEntities(VsphereClient vClient, Class<T> clazz) {
		return findEntities(getRootFolder(vClient), clazz);
	}
	
	/**
	 * Searches below the folder for every entity whose vSphere type equals the class's simple
	 * name, so the class must be named like a vSphere type (HostSystem, VirtualMachine, ...). Any
	 * failure is turned into the provider's specific exception.
	 */
	public static <T> T[] findEntities(Folder folder, Class<T> clazz) {
		ManagedEntity[] entities = null;
		try {
	        entities = (new InventoryNavigator2(folder)).searchManagedEntities(clazz.getSimpleName());
        } catch (Exception e) {
            throw VsphereProviderExceptionHandler.createSpecificException(e);
        }
		// The array is only known to be a ManagedEntity[]. Callers needing a truly typed array
		// copy its elements, as findVmEntities(ManagedEntity) does.
		return (T[]) entities;
	}
	
	/**
	 * Same search as the Folder variant, but rooted at any managed entity, such as a datacenter or
	 * a resource pool.
	 */
	private static <T> T[] findEntities(ManagedEntity me, Class<T> clazz) {
		ManagedEntity[] entities = null;
		try {
	        entities = (new InventoryNavigator2(me)).searchManagedEntities(clazz.getSimpleName());
        } catch (Exception e) {
            throw VsphereProviderExceptionHandler.createSpecificException(e);
        }
		return (T[]) entities;
	}

	
	/**
	 * Searches from the inventory root; the result may be null when nothing of that name is found.
	 */
	private static <T> T findEntity(VsphereClient vClient, String name, Class<T> clazz) {
		return findEntity(vClient, name, clazz, getRootFolder(vClient));
	}
	
	/**
	 * Returns the first entity of the class's type with the given name below the folder, or
	 * whatever the navigator yields when there is none; unlike findEntityByName, it does not throw
	 * on a miss.
	 */
	@SuppressWarnings("unchecked")
	public static <T> T findEntity(VsphereClient vClient, String name, Class<T> clazz, Folder folder) {
		ManagedEntity entity = null;
		try {
	        entity = (new InventoryNavigator2(folder)).searchManagedEntity(clazz.getSimpleName(), name);
        } catch (Exception e) {
            throw VsphereProviderExceptionHandler.createSpecificException(e);
        }
		return (T) entity;
	}
	
	/**
	 * Strict name lookup: a missing entity becomes an XSBException naming both the type and the
	 * name.
	 */
	public static <T> T findEntityByName(Folder folder, String name, Class<T> clazz) {
		ManagedEntity entity = null;
		try {
	        entity = (new InventoryNavigator2(folder)).searchManagedEntity(clazz.getSimpleName(), name);
        } catch (Exception e) {
            throw VsphereProviderExceptionHandler.createSpecificException(e);
        }
		if (entity == null) {
		    throw new XSBException("Entity not found for type " + clazz.getSimpleName() + " for name " + name);
		}
		return (T) entity;
	}

	/**
	 * Loads every entity of the type below the folder and returns the first whose MOR value equals
	 * morVal, for example "vm-42". The cost grows with the number of entities, and a miss throws
	 * XSBException.
	 */
	public static <T> T findEntityByMorVal(Folder folder, String morVal, Class<T> clazz) {
	    T[] mes = findEntities(folder, clazz);
	    T obj = null;
	    
	    for (T me : mes) {
            if (morVal.equals(((ManagedEntity)me).getMOR().getVal())) {
                obj = me;
                break;
            }
        }
	    if (obj == null) {
	        throw new XSBException("Entity not found for type " + clazz.getSimpleName() + " for MOR val " + morVal);
	    }
	    return obj;
	}

	public static ManagedEntity[] findHostEntities(VsphereClient vClient) {
		return (ManagedEntity[]) findEntities(vClient, HostSystem.class);
	}
	
	public static ManagedEntity[] findHostEntities(VsphereClient vClient, Folder folder) {
		return findEntities(folder, HostSystem.class);
	}
	
	public static ManagedEntity findHostEntity(VsphereClient vClient, String name) {
		return (ManagedEntity) findEntity(vClient, name, HostSystem.class);
	}
	
	public static ManagedEntity findHostEntity(VsphereClient vClient, String name, Folder folder) {
		return (ManagedEntity) findEntity(vClient, name, HostSystem.class, folder);
	}
	
    public static ManagedEntity[] findVmEntities(VsphereClient vClient) {
        return (ManagedEntity[]) findEntities(vClient, VirtualMachine.class);
    }
    
    public static ManagedEntity[] findVmEntities(VsphereClient vClient, Folder folder) {
        return findEntities(folder, VirtualMachine.class);
    }

    public static ManagedEntity[] findClusterEntities(VsphereClient vClient) {
        return findEntities(vClient, ClusterComputeResource.class);
    }

    /**
     * Copies the search result element by element into a VirtualMachine[], because casting the
     * ManagedEntity[] itself would fail at run time.
     */
    public static VirtualMachine[] findVmEntities(ManagedEntity me) {
        ManagedEntity[] mes = (ManagedEntity[]) findEntities(me, VirtualMachine.class);
        VirtualMachine[] objs = new VirtualMachine[mes.length];
        for (int i = 0; i < mes.length; i++) {
            objs[i] = (VirtualMachine) mes[i];
        }
        return objs;
    }

    public static ManagedEntity findVmEntity(VsphereClient vClient, String name) {
        return (ManagedEntity) findEntity(vClient, name, VirtualMachine.class);
    }
    
    public static ManagedEntity findVmEntity(VsphereClient vClient, String name, Folder folder) {
        return (ManagedEntity) findEntity(vClient, name, VirtualMachine.class, folder);
    }

    public static ManagedEntity[] findDatacenterEntities(VsphereClient vClient) {
        return findEntities(vClient, Datacenter.class);
    }
    
    public static ManagedEntity[] findDatacenterEntities(VsphereClient vClient, Folder folder) {
        return findEntities(folder, Datacenter.class);
    }

	public static ManagedEntity findDatacenterEntity(VsphereClient vClient, String name) {
        return (ManagedEntity) findEntity(vClient, name, Datacenter.class);
    }
	
    public static ManagedEntity findDatacenterEntity(VsphereClient vClient, String name, Folder folder) {
        return (ManagedEntity) findEntity(vClient, name, Datacenter.class, folder);
    }

    public static ManagedEntity[] findDatastoreEntities(VsphereClient vClient) {
        return (ManagedEntity[]) findEntities(vClient, Datastore.class);
    }

    /**
     * Same element-by-element copy as the VM variant, producing a real Datastore[].
     */
    public static Datastore[] findDatastoreEntities(Folder folder) {
        ManagedEntity[] mes = (ManagedEntity[]) findEntities(folder, Datastore.class); 
        Datastore[] datastores = new Datastore[mes.length];
        for (int i = 0; i < mes.length; i++) {
        	datastores[i] = (Datastore) mes[i];
        }
        return datastores;
    }
    
    public static ManagedEntity findDatastoreEntity(VsphereClient vClient, String name) {
        return (ManagedEntity) findEntity(vClient, name, Datastore.class);
    }
    
    public static ManagedEntity findDatastoreEntity(VsphereClient vClient, String name, Folder folder) {
        return (ManagedEntity) findEntity(vClient, name, Datastore.class, folder);
    }
    

    public static ManagedEntity[] findFolderEntities(VsphereClient vClient) {
        return findEntities(vClient, Folder.class);
    }

    public static ManagedEntity[] findFolderEntities(VsphereClient vClient, Folder folder) {
        return findEntities(folder, Folder.class);
    }

	public static ManagedEntity findFolderEntity(VsphereClient vClient, String name) {
        return (ManagedEntity) findEntity(vClient, name, Folder.class);
    }
	
    public static ManagedEntity findFolderEntity(VsphereClient vClient, String name, Folder folder) {
        return (ManagedEntity) findEntity(vClient, name, Folder.class, folder);
    }
    
    public static ManagedEntity[] findVappEntities(VsphereClient vClient) {
        return findEntities(vClient, VirtualApp.class);
    }

    public static ManagedEntity[] findVappEntities(VsphereClient vClient, Folder folder) {
        return findEntities(folder, VirtualApp.class);
    }

	public static ManagedEntity findVappEntity(VsphereClient vClient, String name) {
        return (ManagedEntity) findEntity(vClient, name, VirtualApp.class);
    }
	
    public static ManagedEntity findVappEntity(VsphereClient vClient, String name, Folder folder) {
        return (ManagedEntity) findEntity(vClient, name, VirtualApp.class, folder);
    }
    
    /**
     * Searches below me for VirtualApp entities and returns the first whose MOR value equals me's
     * own. It turns an entity known only by its "VirtualApp" MOR type into a VirtualApp object,
     * and returns null when none matches.
     */
    public static VirtualApp findVappEntity(ManagedEntity me) {
        ManagedEntity[] mes = (ManagedEntity[]) findEntities(me, VirtualApp.class);
        for (int i = 0; i < mes.length; i++) {
        	VirtualApp vappMe = (VirtualApp) mes[i];
            if (vappMe != null && me.getMOR().getVal().equals(vappMe.getMOR().getVal())) {
                return vappMe;
            }
        }
        return null;
    }

    public static ResourcePool[] findResourcepoolEntities(ManagedEntity me) {
        ManagedEntity[] mes = (ManagedEntity[]) findEntities(me, ResourcePool.class);
        ResourcePool[] objs = new ResourcePool[mes.length];
        for (int i = 0; i < mes.length; i++) {
            objs[i] = (ResourcePool) mes[i];
        }
        return objs;
    }
    
    public static ManagedEntity[] findResourcepoolEntities(VsphereClient vClient, Folder folder) {
        return findEntities(folder, ResourcePool.class);
    }

	public static ManagedEntity findResourcepoolEntity(VsphereClient vClient, String name) {
        return (ManagedEntity) findEntity(vClient, name, ResourcePool.class);
    }
	
    public static ManagedEntity findResourcepoolEntity(VsphereClient vClient, String name, Folder folder) {
        return (ManagedEntity) findEntity(vClient, name, ResourcePool.class, folder);
    }

    public static ManagedEntity[] findNetworkEntities(VsphereClient vClient) {
        return (ManagedEntity[]) findEntities(vClient, Network.class);
    }

    public static ManagedEntity[] findNetworkEntities(Folder folder) {
        return (ManagedEntity[]) findEntities(folder, Network.class);
    }
    
    public static Network[] findNetworkEntities(ManagedEntity me) {
    	ManagedEntity[] mes = (ManagedEntity[]) findEntities(me, Network.class);
        Network[] objs = new Network[mes.length];
        for (int i = 0; i < mes.length; i++) {
    		objs[i] = (Network) mes[i];
    	}
    	return objs;
    }

	/**
	 * Produces "prefix:systemId.morVal", for example "folder:S1.group-v3" for a folder whose MOR
	 * value is group-v3 on a client whose system id is S1. vApps use their instance UUID instead
	 * of the MOR value when one is set, and unmatched types get the prefix "unknown" plus an error
	 * log.
	 */
	public static String buildMeInfoString(VsphereClient vClient, ManagedEntity me) {
	    String infoString = null;
        // StoragePod is tested before Folder; swapping the two would label a pod that is also a
        // Folder instance as a folder.
        if (me instanceof StoragePod) {
            infoString = "datastorecluster:" + vClient.getSystemId()+"."+me.getMOR().getVal(); 
        } else if (me instanceof Folder) {
        	infoString = "folder:" + vClient.getSystemId()+"."+me.getMOR().getVal(); 
        } else if (me instanceof Datacenter) {
        	infoString = "datacenter:"+ vClient.getSystemId()+"."+me.getMOR().getVal();
        } else if (me instanceof VirtualApp) {
        	// A vApp is identified by its configured instance UUID when present, so the id does
        	// not depend on the MOR value; only a null UUID falls back to the MOR value.
        	String instanceUuidOrMorVal = (String) me.getPropertyByPath("vAppConfig.instanceUuid");
        	if (instanceUuidOrMorVal == null) {
        		instanceUuidOrMorVal = me.getMOR().getVal();
        	}
        	infoString = "vapp:" + vClient.getSystemId()+"."+ instanceUuidOrMorVal;
        } else if (me.getMOR().getType().equals("VirtualApp")) {
        	String instanceUuidOrMorVal = (String) me.getPropertyByPath("vAppConfig.instanceUuid");
        	if (instanceUuidOrMorVal == null) {
        		instanceUuidOrMorVal = me.getMOR().getVal();
        	}
        	infoString = "vapp:" + vClient.getSystemId()+"."+ instanceUuidOrMorVal;
        } else if (me.getMOR().getType().equals("ResourcePool")) {
        	infoString = "resourcepool:" + vClient.getSystemId()+"."+ me.getMOR().getVal();
        } else if (me.getMOR().getType().equals("ClusterComputeResource")) {
        	infoString = "cluster:" + vClient.getSystemId()+"."+ me.getMOR().getVal();
        } else if (me.getMOR().getType().equals("ComputeResource")) {
        	infoString = "host:"+vClient.getSystemId()+"."+me.getMOR().getVal();
        }else {
        	infoString = "unknown:" + vClient.getSystemId()+"."+me.getMOR().getVal();
        	logger.error(LogUtil.getMessage(null, LogMessages.UNHANDLED_ENTITY_TYPE, me.getMOR().getVal()));
        }
        return infoString;
    }

	/**
	 * Builds the path from the outermost ancestor down to the entity, dropping the last element of
	 * parents, the topmost one. Each datacenter also drops the element just below it. Example:
	 * parents ["vapp:S.u", "folder:S.v", "datacenter:S.d", "folder:S.r"] gives
	 * "datacenter:S.d/vapp:S.u/". Here "folder:S.v" is removed by the datacenter rule and
	 * "folder:S.r" is skipped as the last element.
	 */
	private static String getParentPath(String[] parents) {
		String path = "";
		for (int i=0;i<parents.length-1;i++){
			String str = path;
			if (parents[i].startsWith("datacenter:")) {
				// The path built so far starts with the datacenter's direct child; cutting up to
				// the first '/' removes that child before the datacenter is prepended.
				str = str.substring(str.indexOf('/') + 1);
			}
			path = parents[i] + "/" + str;
		}
		return path;
	}
	
	/**
	 * Same reversal as getParentPath but keeps every level except the topmost. The example parents
	 * give "datacenter:S.d/folder:S.v/vapp:S.u/", with a trailing slash.
	 */
	private static String getRbacParentPath(String[] parents) {
		String path = "";
		for (int i=0;i<parents.length-1;i++){
		    path = parents[i].concat("/") + path;
		}
		return path;
	}

	/**
	 * Walks the hierarchy once and derives both path forms from the same parents array, so the two
	 * always describe the same chain.
	 */
	public static VsphereParentPath getParentPaths(VsphereClient vClient, ManagedEntity me) {
		String[] parents = getParents(vClient, me);
		
		VsphereParentPath vsphereParentPath = new VsphereParentPath();
		vsphereParentPath.setParentPath(getParentPath(parents));
		vsphereParentPath.setRbacParentPath(getRbacParentPath(parents));
		return vsphereParentPath;
	}

	/**
	 * A nested vApp reports its parent vApp first; otherwise its parent folder. With neither, it
	 * logs an error and returns null, which ends the walk in getParents.
	 */
	public static ManagedEntity getVappContainingParent(VirtualApp vapp) {
		ManagedEntity currentMe = null;
		ManagedEntity parentVapp = vapp.getParentVApp();
		ManagedEntity parentFolder = vapp.getParentFolder();
		
		if (parentVapp != null && parentVapp.getMOR() != null) {
			currentMe = parentVapp;
		} else if (parentFolder != null) {
			currentMe = parentFolder;
		} else {
			logger.error(LogUtil.getMessage(null, LogMessages.UNHANDLED_CASE, vapp.getMOR().getVal()));
		}
		return currentMe;
	}
	
	/**
	 * One step up the hierarchy, following vApp containment where it exists instead of the plain
	 * parent link. A VM inside a vApp steps to the vApp, and a vApp steps to its parent vApp or
	 * folder.
	 */
	private static ManagedEntity getVsphereParent(ManagedEntity me) {
		ManagedEntity currentMe = me;
		// The MOR-type check comes first so that an entity not wrapped as VirtualApp is first
		// resolved to a VirtualApp object through findVappEntity.
		if (currentMe.getMOR().getType().equals("VirtualApp")) {
			VirtualApp vapp = findVappEntity(currentMe);
			currentMe = getVappContainingParent(vapp);
		} else if (currentMe instanceof VirtualApp) {
			VirtualApp vapp = (VirtualApp) currentMe;
			currentMe = getVappContainingParent(vapp);
		}  else if (currentMe instanceof VirtualMachine) {
			VirtualMachine vm = (VirtualMachine) currentMe;
			if (vm.getParentVApp() != null) {
				currentMe = vm.getParentVApp();
			} else {
				currentMe = currentMe.getParent();
			}				
		} else {
			currentMe = currentMe.getParent();
		}
		return currentMe;
	}
	
	/**
	 * Returns the entity itself at index 0, followed by each ancestor up to the topmost one, each
	 * formatted by buildMeInfoString. getParentPath and getRbacParentPath read the array in
	 * reverse.
	 */
	public static String[] getParents(VsphereClient vClient, ManagedEntity me) {
		
		// The order of investigation: vapp -> folder -> datacenter
		//                             vapp -> vapp -> folder -> datacenter
		//                             folder -> datacenter	
		
    	List<String> meInfoStrings = new ArrayList<String>();
		
    	ManagedEntity currentMe = me;
    	
    	// Stops when getVsphereParent returns null, that is, above the topmost entity or at a vApp
    	// with no parent vApp and no parent folder.
    	while (currentMe != null) {
    		String meInfoString = buildMeInfoString(vClient, currentMe);
    		meInfoStrings.add(meInfoString);
    		
    		currentMe = getVsphereParent(currentMe);
    	}
    	return meInfoStrings.toArray(new String[meInfoStrings.size()]);
	}
	
	/**
	 * Collects every Folder ancestor of the datacenter, outermost first, as "/folder:<morVal>"
	 * segments. With parents root group-d1 and folder group-d5, it gives
	 * "/folder:group-d1/folder:group-d5"; with no folder above it, it gives an empty string.
	 */
	public static String getDatacenterParentPath(Datacenter datacenter) {
		ManagedEntity dcParent = datacenter.getParent();
		String dcPath = "";
		while (dcParent != null) {
			if (dcParent instanceof Folder) {
				dcPath = "/folder:" + dcParent.getMOR().getVal() + dcPath;
			}
			dcParent = dcParent.getParent();
		}
		return dcPath;
	}
	
	/**
	 * Climbs with getVsphereParent until it meets a Datacenter and returns null if none is found.
	 */
	public static Datacenter getDatacenter(ManagedEntity me) {
		ManagedEntity currentMe = me;
		// For a VM the walk starts at its parent, or at its parent vApp when the VM has no parent,
		// rather than at the VM itself.
		if (me instanceof VirtualMachine) {
			ManagedEntity vmParent = me.getParent();
			if (vmParent == null) {
				vmParent = ((VirtualMachine) me).getParentVApp();
			}
			currentMe = vmParent;
		}
		
		while (currentMe != null) {
			if (currentMe instanceof Datacenter) {
				return (Datacenter) currentMe;
			}
			currentMe = getVsphereParent(currentMe);
		}
		return null;
	}
	
	/**
	 * Returns the datacenter's info string without its type prefix, for example "S1.datacenter-2"
	 * from "datacenter:S1.datacenter-2", or null when the entity has no datacenter above it.
	 */
	public static String getDatacenterId(VsphereClient vClient, ManagedEntity me) {
		ManagedEntity datacenter = getDatacenter(me);
		if (datacenter == null) 
			return null;
		
		String datacenterId = buildMeInfoString(vClient, datacenter);
		return datacenterId.substring(datacenterId.indexOf(":") + 1);
	}
	
	/**
	 * Reads one property from many entities in a single collector call. Entry i belongs to mes[i]
	 * and stays null when that entity returned nothing; each value is cast to String.
	 */
	public static Object[] retrieveProperty(ManagedEntity[] mes, String propPath) {
		String[] properties = new String[mes.length];
		
		@SuppressWarnings(UNCHECKED)
		Hashtable<String, Object>[] propTable = retrieveProperties(mes, "ManagedEntity", 
																		new String[]{propPath});
		for (int i = 0; i < propTable.length; i++) {
			if (propTable[i] != null) {
				properties[i] = (String) propTable[i].get(propPath);
			}
		}
		
		return properties;
	}
	
	/**
	 * Fetches several property paths for all the entities at once through the property collector.
	 * The result lines up with mes by index, and failures are converted to the provider's
	 * exception.
	 */
	@SuppressWarnings(UNCHECKED)
	public static Hashtable<String, Object>[] retrieveProperties(ManagedEntity[] mes, String moType, 
                                                                 String[] propPaths) {
	    Hashtable<String, Object>[] propTable = null;
	    
	    try {
	        propTable = PropertyCollectorUtil.retrieveProperties(mes, moType, propPaths);
        } catch (Exception e) {
            throw VsphereProviderExceptionHandler.createSpecificException(e);
        }
		// A null result becomes an array of nulls of the same length, so callers can index by
		// position without a null check on the array.
		if (propTable == null) {
			propTable = new Hashtable[mes.length];
		}
		return propTable;
	}
	
	/**
	 * Removes duplicates by MOR value; a later entity with the same value replaces an earlier one.
	 * The returned values come in HashMap order, not input order.
	 */
	public static <T extends ManagedEntity> Collection<T> convertToUniqueEntityList(T[] mes) {
		Map<String,T> meMap = new HashMap<String,T>();
		
		for(T me : mes) {
			meMap.put(me.getMOR().getVal(), me);
		}
		
		return meMap.values();
	}
	
	/**
	 * Like findEntities, but returns a real array of the requested class, so callers can store it
	 * as T[] without a ClassCastException.
	 */
	@SuppressWarnings(UNCHECKED)
    public static <T extends ManagedEntity> T[] findObjEntities(ManagedEntity me, Class<T> clazz) {
		ManagedEntity[] mes = findEntities(me, clazz);
    	// Array.newInstance creates the array with clazz as its runtime component type; a plain
    	// (T[]) cast would leave it typed as ManagedEntity[].
    	T[] objs = (T[]) Array.newInstance(clazz, mes.length);
    	for (int i = 0; i < mes.length; i++) {
    		objs[i] = (T) mes[i];
    	}
    	return objs;
	}
	
	/**
	 * Builds a reference whose type is the class's simple name, for example "Datastore" with value
	 * "datastore-12", and resolves it through getManagedEntity.
	 */
	public static <T extends ManagedEntity> T getObjEntity(VsphereClient vClient, String morVal, Class<T> clazz) {;
		ManagedObjectReference mor = new ManagedObjectReference();
		mor.setType(clazz.getSimpleName());
		mor.setVal(morVal);
		
		@SuppressWarnings(UNCHECKED)
		T me = (T) getManagedEntity(vClient, mor);
    	return me;
	}
	
	public static ManagedEntity getManagedEntity(VsphereClient vClient, ManagedObjectReference mor) {		
		ManagedEntity me = MorUtil.createExactManagedEntity(
                ((ServiceInstance)vClient.getServiceInstance()).getServerConnection(), mor);			
		try {
		    // Reading the name makes a server call, so a reference to an object that does not
		    // exist fails here, wrapped with its MOR value, rather than at a later use.
		    me.getName(); // Need to test the managed entity before returning
		} catch (Exception e) {
            throw VsphereProviderExceptionHandler.createSpecificException(mor.getVal(), e);
        }
		return me;
	}
	
	/**
	 * Like getObjEntity but for any managed object, and without the existence check.
	 */
	public static <T extends ManagedObject> T getObject(VsphereClient vClient, String morVal, Class<T> clazz) {;
        ManagedObjectReference mor = new ManagedObjectReference();
        mor.setType(clazz.getSimpleName());
        mor.setVal(morVal);
        
        @SuppressWarnings(UNCHECKED)
        T me = (T) getManagedObject(vClient, mor);
        return me;
    }
    
    /**
     * Only wraps the reference in a proxy of the matching class; nothing here checks the object
     * exists on the server.
     */
    public static ManagedObject getManagedObject(VsphereClient vClient, ManagedObjectReference mor) {        
        return MorUtil.createExactManagedObject(((ServiceInstance)vClient.getServiceInstance()).getServerConnection(), mor);
    }
		
	public static ServiceInstance getServiceInstance(VsphereClient vClient) {
	    return (ServiceInstance) vClient.getServiceInstance();
	}
	
	public static Folder getRootFolder(VsphereClient vClient) {
	    return ((ServiceInstance) vClient.getServiceInstance()).getRootFolder();
	}
	
	public static ServerConnection getServerConnection(VsphereClient vClient) {
        return ((ServiceInstance) vClient.getServiceInstance()).getServerConnection();
    }
	
    /**
     * Uses the shared Jackson mapper to turn a bean into a map of its properties, with nested
     * beans becoming nested maps.
     */
    public static <T> Map<String,Object> convertObjectToMap(T object) {
        return mapper.convertValue(object, new TypeReference<Map<String, Object>>() {});
    }
    
    /**
     * True for example for "4213a3f0-9c1e-4b2a-8d5f-0a1b2c3d4e5f" in any letter case. The whole
     * string must match, so surrounding braces or spaces make it false.
     */
    public static boolean isValidUuidFormat(String uuid) {
        if (regexUuid.matcher(uuid).matches()) {
            return true;
        }
        
        return false;
    }

    /**
     * Uses a 30 s connect timeout, a 60 s read timeout, and up to 5 attempts spaced 30 s apart.
     */
    public static byte []downloadDatastoreFile(VsphereClient vClient, String datacenterPath, String hostName, String filePath, boolean encodeUrlTwice) {
    	//Set default timeout values 30 * 1000 = 30 sec and maximum 4 times retry
    	return downloadDatastoreFile(vClient, datacenterPath, hostName, filePath, encodeUrlTwice, 30 * 1000, 60 * 1000, 30, 5);
    }
    
    /**
     * Runs _downloadDatastoreFile until it succeeds or the attempts run out. With retryCount 5 and
     * a 30 s interval, a file that never downloads costs 5 attempts and 4 sleeps, at least 120 s
     * of waiting, before the last exception is rethrown.
     */
    public static byte []downloadDatastoreFile(VsphereClient vClient, String datacenterPath, String hostName, String filePath, boolean encodeUrlTwice, int connectionTimeout, int readTimeout, int retryIntervalSecs, int retryCount) {
    	// A non-positive count still gets one attempt, and a non-positive interval becomes 10 s.
    	if (retryCount <= 0) {
    		retryCount = 1;
    	}
    	
    	if (retryIntervalSecs <= 0) {
    		retryIntervalSecs = 10;
    	}

    	for (int i = 0; i < retryCount; i++) {
    		try {
    			return _downloadDatastoreFile(vClient, datacenterPath, hostName, filePath, encodeUrlTwice, connectionTimeout, readTimeout);
    		} catch (Exception e) {
    			// Sleeps only when another attempt remains, so the final failure is rethrown at
    			// once.
    			if (i + 1 < retryCount) {
    				String fmt = "Downloading ({0}) from datastore failed, attempt {1,number,#}/{2,number,#}, will retry after {3,number,#} seconds...";
    				logger.error(MessageFormat.format(fmt, filePath, i + 1, retryCount, retryIntervalSecs), e);					
    				sleep(retryIntervalSecs);
    			} else {
    				// For a ".vmx" path, matched case-insensitively on the last dot-separated
    				// part, an extra message is logged before giving up.
    				String[] path = filePath.split("\\.");
    				if(path != null && path.length > 1 && path[path.length - 1].equalsIgnoreCase("vmx")) {
    					logger.error(LogUtil.getMessage(null, LogMessages.ERROR_DOWNLOADING_VMX_FILE_ESX_POSSIBLE_CLOSED_ESX_RESOLUTION_ISSUE_DUE_UNRESOLVABLE_SPP_HOSTNAME_ESX));
    				}

    				String fmt = "Downloading ({0}) from datastore failed, attempt {1,number,#}/{2,number,#}, reached retry limit, giving up...";
    				logger.error(MessageFormat.format(fmt, filePath, i + 1, retryCount), e);					
    				throw(e);
    			}
    		}
    	}
    	
    	// Reached only if the loop ended without returning or throwing, which cannot happen once
    	// retryCount is at least 1.
    	throw new XSBException("Shouldn't come here....");    	
    }
    
    /**
     * First asks the ESXi host directly, using the "ha-datacenter" path and a service ticket for
     * that exact URL. If that fails and a datacenter path is known, it downloads through the
     * vCenter host name with the API session cookie instead. XSBExceptions pass through unchanged;
     * other exceptions are converted.
     */
    private static byte []_downloadDatastoreFile(VsphereClient vClient, String datacenterPath, String hostName, 
    		                                          String filePath, boolean encodeUrlTwice,
                                                      int connectionTimeout, int readTimeout) {
        
        try {
        	URL url = null;
        	String cookieStr = null;
        	
        	try { // Try download from ESXi host
        		// The caller's encodeUrlTwice applies only to this direct host attempt; the
        		// fallback derives its own value from the API version.
        		url = getDatastoreFileURL(hostName, HA_DATACENTER, filePath, encodeUrlTwice);
        		cookieStr = getTicketForUrl(vClient, url, "httpGet");
        		
        		return downloadDatastoreData(url, cookieStr, filePath, connectionTimeout, readTimeout, getSslSocketFactory(vClient));
        	} catch (Exception e) {
    	    	// Try VC Hostname if download from host fails.
           		logger.info("Cound not download file from exsi host directly. {}", e.toString());
        		
    	    	// Without a datacenter path there is no vCenter URL to build, so the host failure
    	    	// is rethrown to the retry loop.
    	    	if (datacenterPath == null) {
        			throw  e;
        		}
    	    	
        		logger.info(LogUtil.getMessage(null, LogMessages.TRY_DOWNLOAD_FILE));				

        		// API 6.7 and later take the datastore name encoded once; older versions take it
        		// encoded twice.
        		if (VsphereProviderUtils.checkVersion(vClient, 6,7))
        		{
        			encodeUrlTwice = false;
        		}else {
        			encodeUrlTwice = true;
        		}
        		
        		
        		// The vCenter URL is authorised by the existing session cookie rather than a
        		// ticket.
        		url = getDatastoreFileURL(vClient.getHostname(), datacenterPath, filePath, encodeUrlTwice);
        		cookieStr = getServerConnection(vClient).getVimService().getWsc().getCookie();
        		
        		return downloadDatastoreData(url, cookieStr, filePath, connectionTimeout, readTimeout, getSslSocketFactory(vClient));
        	}
        } catch (Exception e) {
            if (e instanceof XSBException) {
                throw ((XSBException) e);
            }
            
            throw VsphereProviderExceptionHandler.createSpecificException(e);
        }
    }

    
    /**
     * The socket factory of a datastore file connection: a client registered with SSL verifies the server's
     * certificate, as its SDK connection does; one registered without SSL trusts any.
     */
    private static SSLSocketFactory getSslSocketFactory(VsphereClient vClient) {
    	return vClient.isSsl() ? HttpsURLConnection.getDefaultSSLSocketFactory() : sslSocketFactory;
    }

    /**
     * Reads the whole response into memory in 1 KB chunks. A 2xx answer returns the bytes; any
     * other status throws XSBException with the code. The stream and the connection are always
     * released.
     */
    private static byte []downloadDatastoreData(URL url, String cookieStr, String filePath, 
    		                                         int connectionTimeout, int readTimeout, SSLSocketFactory socketFactory) throws Exception {
    	HttpsURLConnection conn = null;
    	InputStream in = null;
    	
    	try {
    		conn = (HttpsURLConnection) url.openConnection();
    		conn.setSSLSocketFactory(socketFactory);
    		conn.setRequestProperty("Cookie", cookieStr);
    		
    	  	// set the timeout for the connection.
    		conn.setReadTimeout(readTimeout);
    		conn.setConnectTimeout(connectionTimeout);
    		
    		conn.connect();
    		
    		int result = conn.getResponseCode();
    		if (result >=200 && result < 300) {
    			ByteArrayOutputStream content = new ByteArrayOutputStream();    	        
    			byte[] buffer = new byte[1024];
    			int ok = 0;
    			
    			in = conn.getInputStream();
    			while ((ok = in.read(buffer)) != -1) {
    				content.write(buffer, 0, ok);
    			}
    			
    			// A positive Content-Length must equal the bytes read, so a connection cut short
    			// is caught. -1, meaning the length is unknown, and 0 skip the check.
    			int length = conn.getContentLength();
    			if (length > 0 && length != content.size()) {
    				throw new XSBException("Failed to read datastore file " + filePath + ". Read size "+content.size() +" is not equal to content length "+length+".");
    			}
    			return content.toByteArray(); 
    		} else {
    			throw new XSBException("Could not download file " + url.toString() + ". HTTP Return Code:"+Integer.toString(result));
    		}
    	} finally {
    		if (in != null) {
    			try {
    				in.close();
    			} catch (IOException e) {
    			}
    			in = null;
    		}
    		if (conn != null) {
    			conn.disconnect();
    			conn =null;
    		}
    	}
    }

    
    /**
     * Asks the session manager for a one-off ticket bound to this URL and HTTP method. The URL
     * must already be final, since the ticket covers only that URL.
     */
    private static String getTicketForUrl(VsphereClient vClient, URL url, String method) throws RuntimeFault, RemoteException {
    	SessionManager sessMgr = getServiceInstance(vClient).getSessionManager();
    	SessionManagerHttpServiceRequestSpec spec = new SessionManagerHttpServiceRequestSpec();
    	spec.setMethod(method);
    	spec.setUrl(url.toString());
    	SessionManagerGenericServiceTicket ticket = sessMgr.acquireGenericServiceTicket(spec);
    	// The ticket is sent as the vmware_cgi_ticket cookie in place of a session cookie.
    	return "vmware_cgi_ticket="+ticket.getId();
    }


    /**
     * Passes a null datacenter path, so there is no vCenter fallback and a host failure goes
     * straight to the retry loop.
     */
    public static void uploadDatastoreFile(VsphereClient vClient, String hostName, String filePath, byte[] data) {
    	//Set default timeout values 30 * 1000 = 30 sec and maximum 4 times retry
    	uploadDatastoreFile(vClient, null, hostName, filePath, data, 30 * 1000, 60 * 1000, 30, 5);
    }
    
    /**
     * Converts seconds to milliseconds; an interruption becomes an XSBException whose cause is the
     * InterruptedException.
     */
    private static void sleep(int secs) {
    	try {
			Thread.sleep(secs * 1000);
		} catch (InterruptedException e) {
			throw (XSBException) new XSBException("Sleep interrupted").initCause(e);
		}
	}

	/**
	 * Same retry scheme as downloadDatastoreFile: at least one attempt, a default interval of 10
	 * s, sleeps only between attempts, and the last exception rethrown.
	 */
	public static void uploadDatastoreFile(VsphereClient vClient, String datacenterPath, String hostName, String filePath, 
                                               byte[] data, int connectionTimeout, int readTimeout, int retryIntervalSecs, int retryCount) {
    	if (retryCount <= 0) {
    		retryCount = 1;
    	}
    	
    	if (retryIntervalSecs <= 0) {
    		retryIntervalSecs = 10;
    	}
    	
    	for (int i = 0; i < retryCount; i++) {
    		try {
    			_uploadDatastoreFile(vClient, datacenterPath, hostName, filePath, data, connectionTimeout, readTimeout);
    			return;
    		} catch (Exception e) {
    			if (i + 1 < retryCount) {
    				String fmt = "Uploading ({0}) to datastore failed, attempt {1,number,#}/{2,number,#}, will retry after {3,number,#} seconds...";
    				logger.error(MessageFormat.format(fmt, filePath, i + 1, retryCount, retryIntervalSecs), e);					
    				sleep(retryIntervalSecs);
    			} else {
    				String fmt = "Uploading ({0}) to datastore failed, attempt {1,number,#}/{2,number,#}, reached retry limit, giving up...";
    				logger.error(MessageFormat.format(fmt, filePath, i + 1, retryCount), e);					
    				throw(e);
    			}
    		}
    	}
    	
    	throw new XSBException("Shouldn't come here....");    				
	}
    
    /**
     * Sends data with an HTTP PUT, first to the ESXi host using a ticket. The vCenter fallback is
     * taken only when getting the ticket fails; a failing PUT is not retried here but reported to
     * the caller's retry loop.
     */
    private static void _uploadDatastoreFile(VsphereClient vClient, String datacenterPath, String hostName, String filePath, 
                                             byte[] data, int connectionTimeout, int readTimeout) {
    	HttpsURLConnection conn = null;
    	OutputStream out = null;
        URL url = null;
        int BUFSIZE = 16384;
        
        try {
        	ServerConnection sc = getServerConnection(vClient);
        	String cookie = null;
        	
            // Unlike the download, the encoding choice comes from the API version for both the
            // host and the vCenter URL.
            boolean encodeUrlTwice;
            if (VsphereProviderUtils.checkVersion(vClient, 6,7))
            {
            	encodeUrlTwice = false;
            }else {
            	encodeUrlTwice = true;
            }

        	url = getDatastoreFileURL(hostName, HA_DATACENTER, filePath, encodeUrlTwice);
        	// A "httpPut" ticket is requested, because a ticket only covers the method it was
        	// issued for.
        	try { // Try upload to ESXi host
        		cookie = getTicketForUrl(vClient, url, "httpPut");
        	} catch (Exception e) {
    	    	// Try VC Hostname if upload to host fails.

        		logger.info("Cound not upload file to exsi host directly. {}", e.toString());
        		
                // With no datacenter path, the ticket failure is rethrown and no PUT is attempted.
                if (datacenterPath == null) {
        			throw  e;
        		}
        		
                logger.info(LogUtil.getMessage(null, LogMessages.TRY_UPLOAD_FILE));
                
        		url = getDatastoreFileURL(vClient.getHostname(), datacenterPath, filePath, encodeUrlTwice);
        		cookie = sc.getVimService().getWsc().getCookie();
        	}
			// The connection is opened only after url and cookie are final, whichever branch set
			// them.
			conn = (HttpsURLConnection) url.openConnection();
            
	        conn.setSSLSocketFactory(getSslSocketFactory(vClient));
			conn.setDoOutput(true);
			conn.setRequestProperty("Cookie", cookie);
			conn.setRequestProperty("Content-Type", "application/octet-stream");
			conn.setRequestMethod("PUT");
			conn.setConnectTimeout(connectionTimeout);
			conn.setReadTimeout(readTimeout);
			
            int totalBytes = data.length;
            
            conn.setRequestProperty("Content-Length", String.valueOf(BUFSIZE));
            // The body length is fixed to data.length, so exactly that many bytes must be written
            // before the response can be read.
            conn.setFixedLengthStreamingMode(totalBytes);
            
	        out = conn.getOutputStream();
            
            int bytesLeft = totalBytes;
            int index = 0; 
            // Writes in chunks of at most BUFSIZE and flushes each one. For 40000 bytes that is
            // 16384, 16384 and 7232 bytes. Empty data writes nothing.
            while (bytesLeft>0) {
            	int len = (bytesLeft < BUFSIZE)? bytesLeft : BUFSIZE;
                out.write(data, index, len);
                out.flush();
                index += len;
                bytesLeft -= len;
            }
			
			// The stream is closed before the status is read, which completes the request. Setting
			// out to null keeps the finally block from closing it a second time.
			out.close();
			out = null;
			
			// Only a 2xx status counts as success; any other code throws XSBException with the
			// URL.
			int result = conn.getResponseCode();
			if (result >= 200 && result < 300) {
			} else {
			    throw new XSBException("Could not upload file " + url.toString() + ". HTTP Return Code:"+Integer.toString(result));
			}
        } catch (Exception e) {
            if (e instanceof XSBException) {
                throw ((XSBException) e);
            }

            throw VsphereProviderExceptionHandler.createSpecificException(e);
        } finally {
        	if (out != null) {
        		try {
        			out.close();
        		} catch (IOException e) {
        		}
        		out = null;
        	}
        	if (conn != null) {
        		conn.disconnect();
        		conn = null;
        	}
        }
    }

    /**
     * Form-encodes in UTF-8 and turns the '+' used for spaces into "%20", so "my ds" becomes
     * "my%20ds". If the encoding is refused, the input is returned as it is.
     */
    private static String encodeURL(String input) {
		String output = input;
		try {
			output = URLEncoder.encode(input, "UTF-8").replaceAll("\\+", "%20");
		} catch (UnsupportedEncodingException e) {
		}
		
		return output;
	}
    
	/**
	 * The second pass encodes the '%' signs of the first, so "my ds" becomes "my%2520ds".
	 */
	private static String encodeURLForVmware(String name, boolean encodeUrlTwice) {
		String output = encodeURL(name);
		if (encodeUrlTwice) {
			output = encodeURL(output);
		}
		return output;
	}

    /**
     * Same UTF-8 encoding as encodeURL. URLEncoder also encodes '/', so "vm1/vm1.vmx" becomes
     * "vm1%2Fvm1.vmx". If encoding fails, the raw path is used.
     */
    private static String encodeFilePath(String filePath) {
    	String encodedFilepath = filePath;
    	try {
    		encodedFilepath = URLEncoder.encode(filePath, "UTF-8").replaceAll("\\+", "%20");
    	} catch (Exception e) {
    		// Do nothing here because we must be able to get the filepath
    	}
    	
    	return encodedFilepath;
    }

    /**
     * Splits a datastore path of the form "[datastore] file". For "[ds1] vm1/vm1.vmx", the
     * datastore is "ds1" and the file name is "vm1/vm1.vmx", trimmed of the space. A path shorter
     * than 4 characters or without a leading '[' throws XSBInvalidParameterException.
     */
    private static URL getDatastoreFileURL(String serverAddress, String datacenter, String filePath, 
                                           boolean encodeUrlTwice) throws MalformedURLException {
    	if (filePath.length() >= 4 && filePath.charAt(0)=='[') {
    		int index = filePath.indexOf(']');
    		String datastore = filePath.substring(1, index);
    		String fileName = filePath.substring(index+1).trim();
    		return getDatastoreFileURL(serverAddress, datacenter, datastore, fileName, encodeUrlTwice); 
    	}

    	throw new XSBInvalidParameterException("Invalid parameter "+ filePath);
    }

    /**
     * Builds the URL for the host's /folder file service on the default HTTPS port.
     */
    private static URL getDatastoreFileURL(String serverAddress, String datacenter, String datastore, 
                                           String fileName, boolean encodeUrlTwice) throws MalformedURLException {
    	String path =  "/folder/" + encodeFilePath(fileName) + "?dcPath=" + encodeURL(datacenter) + "&dsName=" + encodeURLForVmware(datastore, encodeUrlTwice);
    	return new URL("https", serverAddress, path);    	
    }

	/**
	 * Runs a file-manager delete task for the path in the given datacenter and waits for it to
	 * finish. Success returns, and so does a FileNotFound fault, so deleting something already
	 * gone counts as done. Any other task error is thrown as the provider's exception.
	 */
	public static void deleteDatastorePath(VsphereClient vClient, Datacenter datacenter, String path){
		Task task = null;
		TaskInfo info = null;
		TaskInfoState state = null;
		
		try {
		    ServerConnection sc = getServerConnection(vClient);
		    ManagedObjectReference moid = sc.getServiceInstance().getServiceContent().getFileManager();		    
		    FileManager manager = new FileManager(sc, moid);		        
		    task = manager.deleteDatastoreFile_Task(path, datacenter);
		    // A failed task does not raise an exception here; the outcome is read from the task
		    // info state below.
		    task.waitForTask();
		    info = task.getTaskInfo();	 
		    state = info.getState();
		} catch (Exception e) {
		    if (e instanceof XSBException) {
		        throw ((XSBException) e);
		    }
            throw VsphereProviderExceptionHandler.createSpecificException(e);		        
        }

		// Any state other than success is treated as a failed task, whose error field is then
		// read.
		if (state == TaskInfoState.success){
		    return;
		}

		if(info.getError().getFault() instanceof FileNotFound){
		    return;
		}

	    throw VsphereProviderExceptionHandler.createSpecificException(info.getError().getLocalizedMessage(), info.getError().getFault());
	}

	/**
	 * Uses no datacenter path, so no vCenter fallback, single encoding, a 30 s connect timeout and
	 * a 60 s read timeout.
	 */
	public static void copyDatastoreFile(VsphereClient vClient, String datastoreName, String hostName, String filePath, String destinationFullPath) throws XSBException {
    		copyDatastoreFile(vClient, datastoreName, null, hostName, filePath, destinationFullPath, false, 30 * 1000, 60 * 1000);
	}
	/**
	 * Streams a datastore file into the local file destinationFullPath in 4 KB chunks, without
	 * retries. It first tries the ESXi host with a "httpGet" ticket, then the vCenter URL when the
	 * ticket cannot be obtained and a datacenter path is given.
	 */
	public static void copyDatastoreFile(VsphereClient vClient, String datastoreName, String datacenterPath, String hostName, String filePath, String destinationFullPath, boolean encodeUrlTwice, int connectionTimeout, int readTimeout) throws XSBException {
    	HttpsURLConnection conn = null;
    	InputStream in = null;
    	OutputStream out = null;
    	int length = 0;
    	
        try {
            String cookie = null;
            // The datastore name and file name are passed separately here, so filePath is not in
            // the "[datastore] file" form.
            URL url = getDatastoreFileURL(hostName, HA_DATACENTER, datastoreName, filePath, encodeUrlTwice);
            try { // Try to copy from ESXi host
            	cookie = getTicketForUrl(vClient, url, "httpGet");
            } catch (Exception e) {
    	    	// Try VC Hostname if copy from host fails.
        		logger.info("Cound not upload file to exsi host directly. {}", e.toString());
        		if (datacenterPath == null) {
        			throw  e;
        		}
               
                logger.info(LogUtil.getMessage(null, LogMessages.TRY_UPLOAD_FILE));

                // The fallback URL uses single encoding for API 6.7 and later and double encoding
                // before that, whatever the caller passed.
                if (VsphereProviderUtils.checkVersion(vClient, 6,7))
                {
                	encodeUrlTwice = false;
                }else {
                	encodeUrlTwice = true;
                }

        		url = getDatastoreFileURL(vClient.getHostname(), datacenterPath, datastoreName, filePath, encodeUrlTwice);
        		cookie = getServerConnection(vClient).getVimService().getWsc().getCookie();
        	}

        	conn = (HttpsURLConnection) url.openConnection();
    		conn.setSSLSocketFactory(getSslSocketFactory(vClient));
    		conn.setRequestProperty("Cookie", cookie);

    		// set the timeout for the connection.
    		conn.setReadTimeout(readTimeout);
    		conn.setConnectTimeout(connectionTimeout);
    		
    		conn.connect();

    		int result = conn.getResponseCode();
    		if (result >= 200 && result < 300) {
    		} else {
    		    throw new XSBException("Could not copy file " + url.toString() + ". HTTP Return Code:"+Integer.toString(result));
    		}

    		// Checked only after a 2xx status, so an error response never opens or overwrites the
    		// local file.
    		length = conn.getContentLength();
    		byte[] buffer = new byte[4096];
    		
    		// A Content-Length of 0 skips creating the local file. -1, meaning unknown, still
    		// copies until the stream ends.
    		if (length != 0) {
    			in = conn.getInputStream();
    			out = new FileOutputStream(destinationFullPath);
    			
    			int bytes_read;
    			while ((bytes_read = in.read(buffer)) != -1) {
    				out.write(buffer, 0, bytes_read);
    			}
    			
    			out.flush();
    		}
        } catch (Exception e) {
            if (e instanceof XSBException) {
                throw ((XSBException) e);
            }
            throw VsphereProviderExceptionHandler.createSpecificException(e);
        } finally {
        	if (in != null) {
        		try {
        			in.close();
        		} catch (IOException e) {
        		}
        		in = null;
        	}
        	if (out != null) {
        		try {
        			out.close();
        		} catch (IOException e) {
        		}
        		out = null;
        	}
        	if (conn != null) {
        		conn.disconnect();
        		conn =null;
        	}
        }
	}

    /**
     * Depth-first, parent before children: for root A with children B and C, where B has child D,
     * the list becomes A, B, D, C.
     */
    private static void walkSnapshotTree(VirtualMachineSnapshotTree[] tree, List<VirtualMachineSnapshotTree> snapList) {
        for (VirtualMachineSnapshotTree snap : tree) {
            snapList.add(snap);
            if (snap.getChildSnapshotList() != null) {
                walkSnapshotTree(snap.getChildSnapshotList(), snapList);
            }
        }
    }
    
    /**
     * Flattens the VM's snapshot tree and returns the backup manifest of the node whose snapshot
     * MOR value matches. A VM with no snapshots or no matching node throws.
     */
    public static String getBackupManifest(VirtualMachine vm, VirtualMachineSnapshot snapshot) {
        VirtualMachineSnapshotInfo snapInfo = vm.getSnapshot();
        List<VirtualMachineSnapshotTree> snapList = new ArrayList<VirtualMachineSnapshotTree>();
        if (snapInfo != null) {
            VirtualMachineSnapshotTree[] snapTree = snapInfo.getRootSnapshotList();
            if (snapTree != null) {
                walkSnapshotTree(snapTree, snapList);
            }
        }
        
        for (VirtualMachineSnapshotTree snap : snapList) {
            if (snap.getSnapshot().getVal().equals(snapshot.getMOR().getVal())) { 
                return snap.getBackupManifest();
            }
        }
        
        throw VsphereProviderExceptionHandler.createSpecificException("Failed to get backup manifest.", new Exception());
    }
    
    /**
     * Uses a 30 s connect timeout and a 60 s read timeout; the retry settings are fixed inside the
     * other overload.
     */
    public static String downloadBackupManifestFile(VsphereClient vClient, String datacenterPath, String hostName, String manifestBackupFilePath, boolean encodeUrlTwice) {    
    	return downloadBackupManifestFile(vClient, datacenterPath, hostName, manifestBackupFilePath, encodeUrlTwice, 
                                          30 * 1000, 60 * 1000);
    }
    
    /**
     * Downloads the manifest with up to 5 attempts 30 s apart, writes it under /tmp, and returns
     * the local path. The path must be in "[datastore] file" form, otherwise
     * XSBInvalidParameterException is thrown.
     */
    public static String downloadBackupManifestFile(VsphereClient vClient, String datacenterPath, String hostName, String manifestBackupFilePath, 
                                                    boolean encodeUrlTwice, int connectionTimeout, int readTimeout) {
    	String destinationFullPath = null;
    	if (manifestBackupFilePath.length() >= 4 && manifestBackupFilePath.charAt(0)=='[') {
    		// The local name is whatever follows the last '/': "[ds1] vm1/backup.xml" becomes
    		// "/tmp/backup.xml", and an existing file of that name is overwritten.
    		int index = manifestBackupFilePath.lastIndexOf('/');
    		String fileName = manifestBackupFilePath.substring(index+1).trim();
    		destinationFullPath = "/tmp/" + fileName;
	    	FileOutputStream out = null;
	        try {
	        	byte[] data = downloadDatastoreFile(vClient, datacenterPath, hostName, manifestBackupFilePath, encodeUrlTwice,
	        	                                    connectionTimeout, readTimeout, 30, 5);
	    		out = new FileOutputStream(destinationFullPath);
	    		out.write(data);
				out.flush();
	        } catch (Exception e) {
	            if (e instanceof XSBException) {
	                throw ((XSBException) e);
	            }
	            throw VsphereProviderExceptionHandler.createSpecificException(e);
	        } finally {
	        	if (out != null) {
	        		try {
	        			out.close();
	        		} catch (IOException e) {
	        		}
	        		out = null;
	        	}
	        }
	        
	        return destinationFullPath;
    	}

    	throw new XSBInvalidParameterException("Invalid parameter "+ manifestBackupFilePath);
	}
	
	/**
	 * Builds the inventory path used as dcPath for vCenter file URLs from folder names, not MOR
	 * values. Datacenter "dc1" under folders "Prod" then "EU" below the root gives "/Prod/EU/dc1";
	 * directly under the root it gives "dc1".
	 */
	public static String getDatacenterPath(VsphereClient vClient, Datacenter datacenter) {
		ManagedEntity dcParent = datacenter.getParent();
		String dcPath = "";
		Folder rootFolder = VsphereProviderUtils.getRootFolder(vClient);
		while (dcParent != null) {
			// The root folder is compared by MOR value and ends the climb, so its name never
			// enters the path.
			if (dcParent.getMOR().getVal().equals(rootFolder.getMOR().getVal())) {
				break;
			}
			if (dcParent instanceof Folder) {
				dcPath = "/" +  dcParent.getName() + dcPath;
			}
			dcParent = dcParent.getParent();
		}
		
		// With no folder between the datacenter and the root, the bare name is returned with no
		// leading slash.
		if (dcPath.isEmpty()) {
			return datacenter.getName();
		} else {
			return dcPath + "/" + datacenter.getName();
		}
	}
	
    /**
     * Resolves the host name to an IP address; returns the host name itself if it cannot be resolved.
     */
    public static String getServerForBackup(String hostName) {
        try {
            InetAddress address = InetAddress.getByName(hostName);
            return address.getHostAddress();
        } catch (UnknownHostException e) {
           logger.info(LogUtil.getMessage(null, LogMessages.FAILED_RESOLVE_VCENTER, hostName));
           return hostName;
        }
    }
}
