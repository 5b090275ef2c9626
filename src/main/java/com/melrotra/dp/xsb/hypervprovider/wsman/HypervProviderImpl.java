/*
 * Exposes Hyper-V management over WS-Management as one WmiProvider facade. Each instance method
 * hands its work to an injected helper for sessions, VMs, snapshots, VM disks, networks, storage,
 * iSCSI, folders or clusters, or to static helpers for host info, task state and enumeration
 * requests. None of them add logic, except that deleteVirtualDiskImage reports 0. Every operation
 * takes the HypervClient that createConnection returns, so a connection comes first. The static
 * main is a command-line harness: it creates the facade with new, fills by hand only the helper
 * fields the chosen mode needs, connects, dispatches on arguments and polls asynchronous jobs
 * through checkTask.
 */
package com.melrotra.dp.xsb.hypervprovider.wsman;

import com.melrotra.dp.xsb.commons.XSBException;
import com.melrotra.dp.xsb.hypervprovider.WmiProvider;
import com.melrotra.dp.xsb.hypervprovider.type.HypervClient;
import com.melrotra.dp.xsb.hypervprovider.type.HypervComputerSystemProduct;
import com.melrotra.dp.xsb.hypervprovider.type.HypervNetwork;
import com.melrotra.dp.xsb.hypervprovider.type.HypervRequest;
import com.melrotra.dp.xsb.hypervprovider.type.HypervSnapshot;
import com.melrotra.dp.xsb.hypervprovider.type.HypervTask;
import com.melrotra.dp.xsb.hypervprovider.type.HypervTaskState;
import com.melrotra.dp.xsb.hypervprovider.type.HypervVhdImage;
import com.melrotra.dp.xsb.hypervprovider.type.HypervVm;
import com.melrotra.dp.xsb.hypervprovider.type.HypervVmDisk;
import com.melrotra.dp.xsb.hypervprovider.type.ImportVmParam;
import com.melrotra.dp.xsb.hypervprovider.type.IscsiTargetParam;
import com.melrotra.dp.xsb.hypervprovider.type.WmiMsClusterCluster;
import com.melrotra.dp.xsb.hypervprovider.type.WmiMsClusterNode;
import com.melrotra.dp.xsb.hypervprovider.type.WmiMsftDisk;
import com.melrotra.dp.xsb.hypervprovider.type.WmiMsftInitiatorPort;
import com.melrotra.dp.xsb.hypervprovider.type.WmiMsftIscsiTarget;
import com.melrotra.dp.xsb.hypervprovider.type.WmiMsftVolume;
import com.melrotra.dp.xsb.hypervprovider.type.WmiWin32Directory;
import com.melrotra.dp.xsb.hypervprovider.type.wmi.Win32ComputerSystem;
import com.melrotra.dp.xsb.hypervprovider.type.wmi.Win32OperatingSystem;

import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Holds no state of its own beyond the helper references. When Spring creates it, autowiring fills
 * those fields. The command-line helpers below call the constructor directly, so each must assign
 * every helper it uses, and the helpers it does not assign stay null.
 */
public class HypervProviderImpl implements WmiProvider {
	
	private static final Logger logger = LoggerFactory.getLogger(HypervProviderImpl.class);

	/**
	 * Opens the HypervClient that every other call needs. Every command-line mode assigns this
	 * field before connecting, because createConnection always goes through it.
	 */
	@Autowired
	private HypervProviderSession hypervProviderSession;
	@Autowired
	private HypervProviderVm hypervProviderVm;
	@Autowired
	private HypervProviderSnapshot hypervProviderSnapshot;
	@Autowired
	private HypervProviderVmDisk hypervProviderVmDisk;	
	@Autowired
	private HypervProviderNetwork hypervProviderNetwork;
	/**
	 * Backs the volume, disk, online/offline and rescan methods. Its type is StorageProvider even
	 * though the field has a longer name.
	 */
	@Autowired
	private StorageProvider storageManagementProvider;
	/**
	 * Backs only the four iSCSI initiator and target methods.
	 */
	@Autowired
	private IscsiProvider iscsiProvider;
	/**
	 * Backs only getFolder and createFolder.
	 */
	@Autowired
	private FolderProvider folderProvider;
	/**
	 * Backs getCluster, getNodes and getNode. clusterTests assigns it directly when run from main.
	 */
	@Autowired
    private ClusterProvider clusterProvider;

	/**
	 * Passes all six arguments unchanged to the session helper. The returned client is the handle
	 * that every other method in this class expects.
	 */
	@Override
	public HypervClient createConnection(String hostname, String username,
			String password, boolean isSsl, String port, String authScheme) {
		return hypervProviderSession.createConnection(hostname, username, password, isSsl,
				port, authScheme);
	}

	/**
	 * Calls HypervProviderInfo statically rather than through a field, so it works even when only
	 * the session helper is set, as infoTests relies on.
	 */
	public Win32ComputerSystem getHostSystemInfomation(HypervClient vClient) {
		return HypervProviderInfo.getHostSystemInfomation(vClient);
	}
	
	public HypervComputerSystemProduct getComputerSystemProduct(HypervClient vClient) {
		return HypervProviderInfo.getComputerSystemProduct(vClient);
	}
	
	/**
	 * tryGetVersion calls this and catches XSBException from it. The version string itself comes
	 * from HypervProviderInfo.
	 */
	@Override
	public String getVirtualizationVersion(HypervClient vClient) {
		return HypervProviderInfo.getVirtualizationVersion(vClient);
	}

	/**
	 * The task methods are static on HypervProviderTask and use no provider state. checkTask
	 * combines them: it fetches a state with getTaskState, then classifies it with isTaskRunning
	 * and isTaskSuccess.
	 */
	@Override
	public HypervTaskState getTaskState(HypervTask task) {
		return HypervProviderTask.getTaskState(task);
	}

	@Override
	public boolean isTaskRunning(HypervTaskState state) {
		return HypervProviderTask.isTaskRunning(state);
	}

	@Override
	public boolean isTaskSuccess(HypervTaskState state) {
		return HypervProviderTask.isTaskSuccess(state);
	}

	/**
	 * This is not among the WmiProvider overrides marked here, and checkTask does not call it. It
	 * returns whatever result text HypervProviderTask derives from the task.
	 */
	public String getTaskResult(HypervTask task) {
		return HypervProviderTask.getTaskResult(task);
	}

	/**
	 * All VM operations from here to the migration variants forward to hypervProviderVm. vmTests
	 * assigns that field before calling them, since it is not autowired outside Spring.
	 */
	public List<HypervVm> getVms(HypervClient vClient) {
		return hypervProviderVm.getVms(vClient);
	}

	public HypervVm getVm(HypervClient vClient, String vmId) {
		return hypervProviderVm.getVm(vClient, vmId);
	}

	/**
	 * stop, start and shutdown each return a HypervTask. vmTests prints its return code and passes
	 * it to checkTask, which polls only when the code marks an asynchronous job.
	 */
	public HypervTask stopVm(HypervClient vClient, String vmId) {
		return hypervProviderVm.stopVm(vClient, vmId);
	}

	public HypervTask startVm(HypervClient vClient, String vmId) {
		return hypervProviderVm.startVm(vClient, vmId);
	}

	public HypervTask shutdownVm(HypervClient vClient, String vmId) {
		return hypervProviderVm.shutdownVm(vClient, vmId);
	}

	/**
	 * Returns nothing, so unlike the other VM actions there is no task to hand to checkTask.
	 */
	public void renameVm(HypervClient vClient, String vmId, String name) {
		hypervProviderVm.renameVm(vClient, vmId, name);
	}

	public HypervTask importVm(HypervClient vClient, ImportVmParam vmConfig) {
		return hypervProviderVm.importVm(vClient, vmConfig);
	}

	public HypervTask deleteVm(HypervClient vClient, String vmId) {
		return hypervProviderVm.deleteVm(vClient, vmId);
	}

	/**
	 * The five migration variants differ only in what they pass: a destination host, a new data
	 * root, a storage location, or a pool id with a base path. vmTests picks among them by migrate
	 * type and argument count.
	 */
	public HypervTask migrateVmHost(HypervClient vClient, String vmId,
			String destinationHost) {
		return hypervProviderVm.migrateVmHost(vClient, vmId,
				destinationHost);
	}

	public HypervTask migrateVmHostWithNewDataRoot(HypervClient vClient,
			String vmId, String destinationHost, String newDataRoot) {
		return hypervProviderVm.migrateVmHostWithNewDataRoot(vClient, vmId,
				destinationHost, newDataRoot);
	}

	public HypervTask migrateVmHostAndStorage(HypervClient vClient,
			String vmId, String destinationHost) {
		return hypervProviderVm.migrateVmHostAndStorage(vClient, vmId,
				destinationHost);
	}

	public HypervTask migrateVmHostAndStorageWithNewDataRoot(
			HypervClient vClient, String vmId, String destinationHost,
			String newLocation) {
		return hypervProviderVm.migrateVmHostAndStorageWithNewDataRoot(vClient,
				vmId, destinationHost, newLocation);
	}

	public HypervTask migrateVmStorageLocation(HypervClient vClient,
			String vmId, String newLocation) {
		return hypervProviderVm.migrateVmStorageLocation(vClient, vmId,
				newLocation);
	}

	public HypervTask migrateVmStoragePool(HypervClient vClient, String vmId,
			String newPoolId, String basePath) {
		return hypervProviderVm.migrateVmStoragePool(vClient, vmId,
				newPoolId, basePath);
	}

	/**
	 * Snapshot queries and actions forward to hypervProviderSnapshot. snapshotTests uses this
	 * overload, the one without a vmId, when it is given no action.
	 */
	public List<HypervSnapshot> getSnapshots(HypervClient vClient) {
		return hypervProviderSnapshot.getSnapshots(vClient);
	}

	public List<HypervSnapshot> getSnapshots(HypervClient vClient,
			String vmId) {
		return hypervProviderSnapshot.getSnapshots(vClient, vmId);
	}

	public HypervSnapshot getSnapshot(HypervClient vClient, String snapshotId) {
		return hypervProviderSnapshot.getSnapshot(vClient, snapshotId);
	}

	public HypervTask createSnapshot(HypervClient vClient, String vmId) {
		return hypervProviderSnapshot.createSnapshot(vClient, vmId);
	}

	/**
	 * Delete, delete-tree and apply take a snapshot instance id rather than a VM id. snapshotTests
	 * passes its args[7] value to them.
	 */
	public HypervTask deleteSnapshot(HypervClient vClient, String snapshotInstanceId) {
		return hypervProviderSnapshot.deleteSnapshot(vClient, snapshotInstanceId);
	}

	public HypervTask deleteSnapshotTree(HypervClient vClient, String snapshotInstanceId) {
		return hypervProviderSnapshot.deleteSnapshotTree(vClient, snapshotInstanceId);
	}

	public HypervTask applySnapshot(HypervClient vClient, String snapshotInstanceId) {
		return hypervProviderSnapshot.applySnapshot(vClient, snapshotInstanceId);
	}
	
	/**
	 * Dispatches on args[0] with exact, case-sensitive matches for info, vm, snapshot, disk,
	 * network, storage and cluster. No arguments, or any other value, prints usage. Each mode
	 * receives the whole array and reads its own values from index 1 onward.
	 */
	public static void main( String[] args ) {
		String jobType;
		if (args.length < 1) {
			usage();
			return;
		}
		
		jobType = args[0];
		if (jobType.equals("info")) {
			infoTests(args);
		} else if (jobType.equals("vm")) {
			vmTests(args);
		} else if (jobType.equals("snapshot")) {
			snapshotTests(args);
		} else if(jobType.equals("disk")) {
			diskTests(args);
		} else if(jobType.equals("network")) {
			networkTest(args);
		} else if(jobType.equals("storage")) {
			storageTest(args);
		} else if(jobType.equals("cluster")) {
            clusterTests(args);
        }else {
			usage();
		}
	}
	
	/**
	 * Expects args[1] to args[5] as version, server name, host, user and password, with args[6] as
	 * the action, matched ignoring case. Only the session and storage fields are set, so only the
	 * storage calls can be used here.
	 */
	private static void storageTest(String[] args) {
		HypervProviderImpl provider = new HypervProviderImpl();
		provider.hypervProviderSession = new HypervProviderSession();
		provider.storageManagementProvider = new StorageProvider();
		if(args.length < 7) {
			usage();
			return;
		}
		
		String version = args[1];
		String serverName = args[2];
		String hostAddr = args[3];
		String user = args[4];
		String password = args[5];
		
		String action = args[6];
		// Always connects without SSL, using the fixed port string and the basic scheme. The
		// version and server name are then stored on the client before any storage request is
		// made.
		HypervClient client = provider.createConnection(hostAddr, user, password, false, "5985", "basic");
		client.setVersion(version);
        client.setName(serverName);
        
        // Only vol-list checks the returned list for null before printing its size.
        if(action.equalsIgnoreCase("vol-list")) {
        	List<?> list = provider.getVolumes(client);
        	if(null != list) {
        		System.out.println("list size:" + list.size());
        	}
        }else if(action.equalsIgnoreCase("rescan")) {
        	provider.rescanStorage(client);
        }else if(action.equalsIgnoreCase("addPath")) {
        	// addPath and getPath read args[7], and addPath also args[8], beyond the seven
        	// arguments checked above. Those actions therefore need the extra values on the
        	// command line.
        	String volumeId = args[7];
        	String path = args[8];
        	provider.addVolumePath(client, volumeId, path);
        }else if(action.equalsIgnoreCase("getPath")) {
        	String volumeId = args[7];
        	// Prints only the array length, so an empty result shows size 0.
        	String[] pathList = provider.getVolumePathList(client, volumeId);
        	System.out.println("pathList size:" + pathList.length);
        }else {
        	System.out.println("Not yet implement!");
        }
	}
	
	/**
	 * Needs eight arguments: args[6] is the VM id and args[7] the action, matched ignoring case.
	 * get, delete and mod also read args[8] as the network id. Only the session and network fields
	 * are set.
	 */
	private static void networkTest(String[] args) {
		HypervProviderImpl provider = new HypervProviderImpl();
		provider.hypervProviderSession = new HypervProviderSession();
		provider.hypervProviderNetwork = new HypervProviderNetwork();
		if(args.length < 8) {
			usage();
			return;
		}
		
		String version = args[1];
		String serverName = args[2];
		String hostAddr = args[3];
		String user = args[4];
		String password = args[5];
		
		String vmId = args[6];
		String action = args[7];
		HypervClient client = provider.createConnection(hostAddr, user, password, false, "5985", "basic");
		client.setVersion(version);
        client.setName(serverName);
        
        if(action.equalsIgnoreCase("list")) {
        	List<?> list = provider.getAllVmNetwork(client, vmId);
        	System.out.println("list size:" + list.size());
        }else if(action.equalsIgnoreCase("get")) {
        	String networkId = args[8];
        	provider.getVmNetworkInfo(client, vmId, networkId);
        }else if(action.equalsIgnoreCase("create")) {
        	// create passes an empty MAC string and a fixed network name. Every run therefore
        	// requests an adapter with the same name.
        	provider.createVmNetwork(client, vmId, "", "MyNetwork1");
        }else if(action.equalsIgnoreCase("delete")) {
        	String networkId = args[8];
        	provider.deleteVmNetwork(client, vmId, networkId);
        }else if(action.equalsIgnoreCase("mod")) {
        	String networkId = args[8];
        	// mod passes a fixed address string and a fixed name rather than values from the
        	// command line.
        	provider.modifyVmNetwork(client, vmId, networkId, "000000000034", "modifyNetwork222");
        }else {
        	System.out.println("Not yet implement!");
        }
	}
	
	/**
	 * Needs nine arguments: args[6] is the VM id, args[7] the action, and args[8] a disk path used
	 * by delete, attach and detach. create and get use fixed paths instead. An unknown action
	 * prints nothing.
	 */
	private static void diskTests(String[] args) {
		HypervProviderImpl provider = new HypervProviderImpl();
		provider.hypervProviderSession = new HypervProviderSession();
		provider.hypervProviderVmDisk = new HypervProviderVmDisk();
		if(args.length < 9) {
			usage();
			return;
		}
		
		String version = args[1];
		String serverName = args[2];
		String hostAddr = args[3];
		String user = args[4];
		String password = args[5];
		String vmId = args[6];
		String action = args[7];
		String path = args[8];
		String diskId = "c:\\a.vhd";
		String encodeVmDiskId = null;
		try {
			encodeVmDiskId = "http://disk.example/" + URLEncoder.encode(diskId, "UTF-8");
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		
		try {
			URL url = new URL(encodeVmDiskId);
			new URI(url.getProtocol(), url.getAuthority(), url.getPath(), url.getQuery(), null);
			System.out.println("");
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (URISyntaxException e) {
			e.printStackTrace();
		}

		
		HypervClient client = provider.createConnection(hostAddr, user, password, false, "5985", "basic");
		client.setVersion(version);
        client.setName(serverName);
        
        if(action.equalsIgnoreCase("create")) {
        	// Asks for a Fixed-type VHD of the given byte size at a fixed path, with an empty
        	// parent path. It prints the task's return code without polling the task.
        	HypervTask task = provider.createVirtualDiskImage(client, "c:\\iii.vhd", 825032704L, "VHD", "Fixed", "");
        	System.out.println("retCode:" + task.getReturnCode());
        }else if(action.equalsIgnoreCase("delete")) {
        	// deleteVirtualDiskImage always returns 0 once the delegate call completes. The
        	// printed value therefore says nothing about the outcome.
        	int ret = provider.deleteVirtualDiskImage(client, path);
        	System.out.println("Remove disk " + path + " return value:" + ret);
        }else if(action.equalsIgnoreCase("get")) {
        	provider.getVhdImageInfo(client, "c:\\diffddddrtd.vhd");
        }else if(action.equalsIgnoreCase("attach")) {
        	 provider.attachVirutalDisk(client, vmId, path);
        }else if(action.equalsIgnoreCase("detach")){
        	 provider.detachVirutalDisk(client, vmId, path);
        }
	}

	/**
	 * With exactly six arguments every VM is listed. With seven, args[6] is a VM id and only that
	 * VM is printed. With eight or more, args[6] is the action and args[7] the VM id.
	 */
	private static void vmTests(String[] args) {
		HypervProviderImpl provider = new HypervProviderImpl();
		if (args.length < 6) {
			usage();
			return;
		}
	
		String version = args[1];
		String serverName = args[2];
		String host = args[3];
		String user = args[4];
		String password = args[5];

		// Only the session and VM helpers are assigned, which is all the VM actions below reach.
		provider.hypervProviderSession = new HypervProviderSession();
		provider.hypervProviderVm = new HypervProviderVm();

		HypervClient client = provider
				.createConnection(host, user, password, false, "5985", "basic");
		client.setVersion(version);
		client.setName(serverName);

		if (args.length > 6) {
			String action = args[6];
			
			if (args.length > 7) {
				String vmId = args[7];

				// Actions match case-sensitively here, unlike storageTest and networkTest, which
				// use equalsIgnoreCase.
				if (action.equals("start")) {
					HypervTask task = provider.startVm(client, vmId);
					System.out.println("ReturnValue of startVm: "
							+ task.getReturnCode());
					// checkTask returns at once unless the start was reported as asynchronous;
					// otherwise it waits for the job to leave the running state.
					checkTask(provider, task);
				} else if (action.equals("stop")) {
					HypervTask task = provider.stopVm(client, vmId);
					System.out.println("ReturnValue of stopVm: "
							+ task.getReturnCode());
					checkTask(provider, task);
				} else if (action.equals("shutdown")) {
					HypervTask task = provider.shutdownVm(client, vmId);
					System.out.println("ReturnValue of shutdownVm: "
							+ task.getReturnCode());
					checkTask(provider, task);
				} else if (action.equals("rename")) {
					if (args.length > 8) {
						provider.renameVm(client, vmId, args[8]);
					} else {
						usage();
					}
				} else if (action.equals("delete")) {
					HypervTask task = provider.deleteVm(client, vmId);
					System.out.println("ReturnValue of deleteVm: "
							+ task.getReturnCode());
					checkTask(provider, task);
				} else if (action.equals("import")) {
					// For import, args[7] is reused as the system definition file rather than a VM
					// id, and args[8] is the snapshot folder. An optional args[9] sets
					// new-identifier generation to true only when it equals true, ignoring case.
					// When args[9] is absent, the parameter's default stays.
					if (args.length > 8) {
						ImportVmParam param = new ImportVmParam();
						param.setSystemDefinitionFile(args[7]);
						param.setSnapshotFolder(args[8]);
						if (args.length > 9) {
							param.setGenerateNewSystemIdentifier(args[9]
									.equalsIgnoreCase("true"));
						}

						HypervTask task = provider.importVm(client, param);
						System.out.println("ReturnValue of importVm: "
								+ task.getReturnCode());
						checkTask(provider, task);
					} else {
						usage();
					}
				} else if (action.equals("migrate")) {
					// args[8] selects the migration kind, and each branch then checks how many
					// further arguments exist. A destination that is not given, or a kind that is
					// not recognised, ends the branch without any output. Migrations print no
					// return code and go straight to checkTask.
					String migrateType = args[8];
					if (migrateType.equals("host")) {
						// host: when args[10] is present, it is passed as the new data root to the
						// WithNewDataRoot variant; otherwise the plain host migration is used.
						if (args.length > 9) {
							String destinationHost = args[9];
							if (args.length > 10) {
								String newDataRoot = args[10];
								HypervTask task = provider
										.migrateVmHostWithNewDataRoot(client,
												vmId, destinationHost,
												newDataRoot);
								checkTask(provider, task);
							} else {
								HypervTask task = provider.migrateVmHost(
										client, vmId, destinationHost);
								checkTask(provider, task);
							}
						}
					} else if (migrateType.equals("storagelocation")) {
						if (args.length > 9) {
							String newLocation = args[9];
							HypervTask task = provider
									.migrateVmStorageLocation(client, vmId,
											newLocation);
							checkTask(provider, task);
						}
					} else if (migrateType.equals("storagepool")) {
						// storagepool needs both args[9] as the pool id and args[10] as the base
						// path, hence the check for more than ten arguments.
						if (args.length > 10) {
							String newPoolId = args[9];
							String basePath = args[10];
							HypervTask task = provider.migrateVmStoragePool(
									client, vmId, newPoolId, basePath);
							checkTask(provider, task);
						}
					} else if (migrateType.equals("hoststorage")) {
						// hoststorage follows the same pattern as host: args[10], when given,
						// becomes the new location for the WithNewDataRoot variant.
						if (args.length > 9) {
							String destinationHost = args[9];
							if (args.length > 10) {
								String newLocation = args[10];
								HypervTask task = provider
										.migrateVmHostAndStorageWithNewDataRoot(
												client,
												vmId,
												destinationHost,
												newLocation);
								checkTask(provider, task);
							} else {
								HypervTask task = provider
										.migrateVmHostAndStorage(client, vmId,
												destinationHost);
								checkTask(provider, task);
							}
						}
					}
				} else {
					usage();
					return;
				}
			} else {
				// With exactly seven arguments, args[6] is read as a VM id instead of an action.
				String vmId = args[6];
				HypervVm vm = provider.getVm(client, vmId);
				printVm(version, vm);
			}
		} else {
			// Each VM is printed in turn, and printVm ends every block with a blank line.
			List<HypervVm> vms = provider.getVms(client);
			for (HypervVm vm : vms) {
				printVm(version, vm);
			}
		}
	}


	/**
	 * Needs six arguments: args[1] is the version and args[3] to args[5] are host, user and
	 * password. With exactly six, every snapshot is listed and counted. Otherwise args[6] is the
	 * action and args[7] its id.
	 */
	private static void snapshotTests(String[] args) {
		HypervProviderImpl provider = new HypervProviderImpl();
		if (args.length < 6) {
			usage();
			return;
		}

		String version = args[1];
		String host = args[3];
		String user = args[4];
		String password = args[5];

		provider.hypervProviderSession = new HypervProviderSession();
		provider.hypervProviderSnapshot = new HypervProviderSnapshot();

		HypervClient client = provider.createConnection(host, user, password,
				false, "5985", "basic");
		client.setVersion(version);

		if (args.length == 6) {
			List<HypervSnapshot> snapshots = provider.getSnapshots(client);
			for (HypervSnapshot snapshot : snapshots) {
				printSnapshot(snapshot);
			}
			System.out.println("Total snapshot count: " + snapshots.size());
		} else {
			String action = args[6];
			// list, get, create, delete, deletetree and apply each print usage, instead of calling
			// the provider, when args[7] is not given. An unknown action also prints usage.
			if (action.equals("list")) {
				if (args.length > 7) {
					String vmId = args[7];
					List<HypervSnapshot> snapshots = provider.getSnapshots(
							client, vmId);
					for (HypervSnapshot snapshot : snapshots) {
						printSnapshot(snapshot);
					}
					System.out.println("Total snapshot count: "
							+ snapshots.size());
				} else {
					usage();
				}
			} else if (action.equals("get")) {
				if (args.length > 7) {
					String snapshotId = args[7];
					HypervSnapshot snapshot = provider.getSnapshot(client,
							snapshotId);
					printSnapshot(snapshot);
				} else {
					usage();
				}
			} else if (action.equals("create")) {
				if (args.length > 7) {
					String vmId = args[7];
					HypervTask task = provider.createSnapshot(client, vmId);
					System.out.println("ReturnValue of createSnapshot: "
							+ task.getReturnCode());
					checkTask(provider, task);
				} else {
					usage();
				}
			} else if (action.equals("delete")) {
				if (args.length > 7) {
					String snapshotId = args[7];
					HypervTask task = provider.deleteSnapshot(client, snapshotId);
					System.out.println("ReturnValue of removeSnapshot: "
							+ task.getReturnCode());
					checkTask(provider, task);
				} else {
					usage();
				}
			} else if (action.equals("deletetree")) {
				if (args.length > 7) {
					String snapshotId = args[7];
					HypervTask task = provider.deleteSnapshotTree(client, snapshotId);
					System.out.println("ReturnValue of removeSnapshotTree: "
							+ task.getReturnCode());
					checkTask(provider, task);
				} else {
					usage();
				}
			} else if (action.equals("apply")) {
				if (args.length > 7) {
					String snapshotId = args[7];
					HypervTask task = provider.applySnapshot(client, snapshotId);
					System.out.println("ReturnValue of applySnapshot: "
							+ task.getReturnCode());
					checkTask(provider, task);
				} else {
					usage();
				}
			} else {
				usage();
				return;
			}
		}
	}

	/**
	 * Needs seven arguments, with args[6] choosing cluster or node. node alone lists and counts
	 * every node; node followed by args[7] fetches that one node by id. Any other args[6] value
	 * does nothing.
	 */
	private static void clusterTests(String[] args) {
	    HypervProviderImpl provider = new HypervProviderImpl();
        if (args.length < 7) {
            usage();
            return;
        }

        String version = args[1];
        String host = args[3];
        String user = args[4];
        String password = args[5];

        provider.hypervProviderSession = new HypervProviderSession();
        provider.clusterProvider = new ClusterProvider();

        HypervClient client = provider.createConnection(host, user, password,
                false, "5985", "basic");
        client.setVersion(version);
        
        if (args[6].equals("cluster")) {
            WmiMsClusterCluster cluster = provider.getCluster(client);
            printCluster(cluster);
        } else if (args[6].equals("node")) {
            if (args.length == 7) {
                List<WmiMsClusterNode> nodes = provider.getNodes(client);
                System.out.println("Count of nodes: " + nodes.size());
                for (WmiMsClusterNode node : nodes) {
                    printNode(node);
                }
            } else {
                String id = args[7];
                WmiMsClusterNode node = provider.getNode(client, id);
                printNode(node);
            }
        }
    }

    /**
     * Prints each cluster property as one label-value line through the typed printers. Every
     * printer skips null values, so properties left null produce no line.
     */
    private static void printCluster(WmiMsClusterCluster cluster) {
        printAsString("Caption", cluster.getCaption());
        printDate("InstallDate", cluster.getInstallDate());
        printAsString("Status", cluster.getStatus());
        printAsString("CreationClassName", cluster.getCreationClassName());
        printAsString("PrimaryOwnerContact", cluster.getPrimaryOwnerContact());
        printAsString("PrimaryOwnerName", cluster.getPrimaryOwnerName());
        printStringArray("Roles", cluster.getRoles());
        printAsString("NameFormat", cluster.getNameFormat());
        printStringArray("OtherIdentifyingInfo", cluster.getOtherIdentifyingInfo());
        printStringArray("IdentifyingDescriptions", cluster.getIdentifyingDescriptions());
        printIntArray("Dedicated", cluster.getDedicated());
        printAsString("MaxNumberOfNodes", cluster.getMaxNumberOfNodes());
        printAsString("Name", cluster.getName());
        printAsString("Fqdn", cluster.getFqdn());
        printAsString("Description", cluster.getDescription());
        printAsString("MaintenanceFile", cluster.getMaintenanceFile());
        printStringArray("AdminExtensions", cluster.getAdminExtensions());
        printStringArray("GroupAdminExtensions", cluster.getGroupAdminExtensions());
        printStringArray("NodeAdminExtensions", cluster.getNodeAdminExtensions());
        printStringArray("ResourceAdminExtensions", cluster.getResourceAdminExtensions());
        printStringArray("ResourceTypeAdminExtensions", cluster.getResourceTypeAdminExtensions());
        printStringArray("NetworkAdminExtensions", cluster.getNetworkAdminExtensions());
        printStringArray("NetworkInterfaceAdminExtensions", cluster.getNetworkInterfaceAdminExtensions());
        // Security descriptors are Short arrays and print as comma-separated numbers, as does
        // Security_Descriptor further down.
        printShortArray("Security", cluster.getSecurity());
        printAsString("QuorumLogFileSize", cluster.getQuorumLogFileSize());
        printAsString("QuorumType", cluster.getQuorumType());
        printAsString("QuorumPath", cluster.getQuorumPath());
        printAsString("QuorumTypeValue", cluster.getQuorumTypeValue());
        printStringArray("NetworkPriorities", cluster.getNetworkPriorities());
        printAsString("DefaultNetworkRole", cluster.getDefaultNetworkRole());
        printAsString("EnableEventLogReplication", cluster.getEnableEventLogReplication());
        printShortArray("Security_Descriptor", cluster.getSecurityDescriptor());
        printAsString("QuorumArbitrationTimeMax", cluster.getQuorumArbitrationTimeMax());
        printAsString("QuorumArbitrationTimeMin", cluster.getQuorumArbitrationTimeMin());
        printAsString("DisableGroupPreferredOwnerRandomization", cluster.getDisableGroupPreferredOwnerRandomization());
        printAsString("ResourceDllDeadlockPeriod", cluster.getResourceDllDeadlockPeriod());
        printAsString("ClusSvcHangTimeout", cluster.getClusSvcHangTimeout());
        printAsString("ClusSvcRegroupOpeningTimeout", cluster.getClusSvcRegroupOpeningTimeout());
        printAsString("PlumbAllCrossSubnetRoutes", cluster.getPlumbAllCrossSubnetRoutes());
        printAsString("ClusSvcRegroupStageTimeout", cluster.getClusSvcRegroupStageTimeout());
        printAsString("ClusSvcRegroupPruningTimeout", cluster.getClusSvcRegroupPruningTimeout());
        printAsString("ClusSvcRegroupTickInMilliseconds", cluster.getClusSvcRegroupTickInMilliseconds());
        printAsString("ClusterLogSize", cluster.getClusterLogSize());
        printAsString("ClusterLogLevel", cluster.getClusterLogLevel());
        printAsString("LogResourceControls", cluster.getLogResourceControls());
        printAsString("HangRecoveryAction", cluster.getHangRecoveryAction());
        printAsString("SameSubnetDelay", cluster.getSameSubnetDelay());
        printAsString("CrossSubnetDelay", cluster.getCrossSubnetDelay());
        printAsString("SameSubnetThreshold", cluster.getSameSubnetThreshold());
        printAsString("CrossSubnetThreshold", cluster.getCrossSubnetThreshold());
        printAsString("BackupInProgress", cluster.getBackupInProgress());
        printAsString("RequestReplyTimeout", cluster.getRequestReplyTimeout());
        printAsString("WitnessRestartInterval", cluster.getWitnessRestartInterval());
        printAsString("SecurityLevel", cluster.getSecurityLevel());
        printAsString("WitnessDatabaseWriteTimeout", cluster.getWitnessDatabaseWriteTimeout());
        printAsString("AddEvictDelay", cluster.getAddEvictDelay());
        printAsString("FixQuorum", cluster.getFixQuorum());
        printAsString("PreventQuorum", cluster.getPreventQuorum());
        printAsString("IgnorePersistentStateOnStartup", cluster.getIgnorePersistentStateOnStartup());
        printAsString("SharedVolumesRoot", cluster.getSharedVolumesRoot());
        printAsString("WitnessDynamicWeight", cluster.getWitnessDynamicWeight());
        printAsString("AdminAccessPoint", cluster.getAdminAccessPoint());
        printAsString("ClusterFunctionalLevel", cluster.getClusterFunctionalLevel());
        printAsString("ResiliencyLevel", cluster.getResiliencyLevel());
        printAsString("ResiliencyDefaultPeriod", cluster.getResiliencyDefaultPeriod());
        printAsString("GracePeriodEnabled", cluster.getGracePeriodEnabled());
        printAsString("GracePeriodTimeout", cluster.getGracePeriodTimeout());
        printAsString("QuarantineDuration", cluster.getQuarantineDuration());
        printAsString("EnableSharedVolumes", cluster.getEnableSharedVolumes());
        printAsString("BlockCacheSize", cluster.getBlockCacheSize());
        printAsString("ClusterEnforcedAntiAffinity", cluster.getClusterEnforcedAntiAffinity());
        printAsString("SharedVolumeVssWriterOperationTimeout", cluster.getSharedVolumeVssWriterOperationTimeout());
        printAsString("UseClientAccessNetworksForSharedVolumes", cluster.getUseClientAccessNetworksForSharedVolumes());
        printStringArray("SharedVolumeCompatibleFilters", cluster.getSharedVolumeCompatibleFilters());
        printStringArray("SharedVolumeIncompatibleFilters", cluster.getSharedVolumeIncompatibleFilters());
        printAsString("ClusterGroupWaitDelay", cluster.getClusterGroupWaitDelay());
        printAsString("MinimumPreemptorPriority", cluster.getMinimumPreemptorPriority());
        printAsString("MinimumNeverPreemptPriority", cluster.getMinimumNeverPreemptPriority());
        printAsString("ShutdownTimeoutInMinutes", cluster.getShutdownTimeoutInMinutes());
        printAsString("RootMemoryReserved", cluster.getRootMemoryReserved());
        printShortArray("SharedVolumeSecurityDescriptor", cluster.getSharedVolumeSecurityDescriptor());
        printAsString("RouteHistoryLength", cluster.getRouteHistoryLength());
        printAsString("DumpPolicy", cluster.getDumpPolicy());
        printAsString("DynamicQuorumEnabled", cluster.getDynamicQuorumEnabled());
        printAsString("RecentEventsResetTime", cluster.getRecentEventsResetTime());
        printAsString("DrainOnShutdown", cluster.getDrainOnShutdown());
        printAsString("DatabaseReadWriteMode", cluster.getDatabaseReadWriteMode());
        printAsString("NetftIPSecEnabled", cluster.getNetftIPSecEnabled());
        printAsString("CsvBalancer", cluster.getCsvBalancer());
        printAsString("MessageBufferLength", cluster.getMessageBufferLength());
        printAsString("VirtualStorageArrayNotificationInterval", cluster.getVirtualStorageArrayNotificationInterval());
        printAsString("VirtualStorageArrayIOLatencyThreshold", cluster.getVirtualStorageArrayIOLatencyThreshold());
        printAsString("VirtualStorageArrayStorageOptFlags", cluster.getVirtualStorageArrayStorageOptFlags());
        printAsString("VirtualStorageArrayStorageBusTypes", cluster.getVirtualStorageArrayStorageBusTypes());
        printAsString("VirtualStorageArrayEnabled", cluster.getVirtualStorageArrayEnabled());
        printAsString("DASModeEnabled", cluster.getDasModeEnabled());
        printAsString("DASModeBusTypes", cluster.getDasModeBusTypes());
        printAsString("DASModeOptimizations", cluster.getDasModeOptimizations());
        printAsString("DASModeIOLatencyThreshold", cluster.getDasModeIOLatencyThreshold());
        printAsString("LowerQuorumPriorityNodeId", cluster.getLowerQuorumPriorityNodeId());
    }

    /**
     * Follows the same pattern as printCluster. Like printCluster it ends without a blank line, so
     * consecutive nodes from a listing print with no separator between them.
     */
    private static void printNode(WmiMsClusterNode node) {
        printAsString("Caption", node.getCaption());
        printAsString("CreationClassName", node.getCreationClassName());
        printStringArray("InitialLoadInfo", node.getInitialLoadInfo());
        printDate("InstallDate", node.getInstallDate());
        printAsString("LastLoadInfo", node.getLastLoadInfo());
        printAsString("Name", node.getName());
        printAsString("NameFormat", node.getNameFormat());
        printStringArray("OtherIdentifyingInfo", node.getOtherIdentifyingInfo());
        printStringArray("IdentifyingDescriptions", node.getIdentifyingDescriptions());
        printIntArray("Dedicated", node.getDedicated());
        printIntArray("PowerManagementCapabilities", node.getPowerManagementCapabilities());
        printAsString("PowerManagementSupported", node.isPowerManagementSupported());
        printAsString("PowerState", node.getPowerState());
        printAsString("PrimaryOwnerContact", node.getPrimaryOwnerContact());
        printAsString("PrimaryOwnerName", node.getPrimaryOwnerName());
        printAsString("ResetCapability", node.getResetCapability());
        printStringArray("Roles", node.getRoles());
        printAsString("Status", node.getStatus());
        printAsString("Description", node.getDescription());
        printAsString("NodeWeight", node.getNodeWeight());
        printAsString("DynamicWeight", node.getDynamicWeight());
        printAsString("NodeHighestVersion", node.getNodeHighestVersion());
        printAsString("NodeLowestVersion", node.getNodeLowestVersion());
        printAsString("MajorVersion", node.getMajorVersion());
        printAsString("MinorVersion", node.getMinorVersion());
        printAsString("BuildNumber", node.getBuildNumber());
        printAsString("CSDVersion", node.getCsdVersion());
        printAsString("Id", node.getId());
        printAsString("NodeInstanceID", node.getNodeInstanceID());
        printAsString("NodeDrainStatus", node.getNodeDrainStatus());
        printAsString("NodeDrainTarget", node.getNodeDrainTarget());
        printAsString("EnableEventLogReplication", node.getEnableEventLogReplication());
        printAsString("State", node.getState());
        printAsString("Flags", node.getFlags());
        printAsString("Characteristics", node.getCharacteristics());
        printAsString("NeedsPreventQuorum", node.getNeedsPreventQuorum());
        printAsString("FaultDomainId", node.getFaultDomainId());
        printAsString("StatusInformation", node.getStatusInformation());
    }

    /**
     * Connects with SSL off, the fixed port string and the basic scheme. It sets neither version
     * nor name on the client, unlike the vm, storage, network and disk modes.
     */
    private static HypervClient createHypervClient(WmiProvider provider,
            String host, String user, String password) {
        HypervClient client = provider.createConnection(host, user,
                password, false, "5985", "basic");
        return client;
    }
    
    /**
     * Uses a shorter layout than the other modes: args[1] host, args[2] user, args[3] password,
     * args[4] action. The action is checked against the six accepted values before any client is
     * created, so an unknown action only prints usage.
     */
    private static void infoTests(String[] args) {
        HypervProviderImpl provider = new HypervProviderImpl();
        if (args.length < 5) {
            usage();
            return;
        }
        
        final String action = args[4];
        if (!action.equals("info") && !action.equals("osinfo")
                && !action.equals("version") && !action.equals("version2")
                && !action.equals("product") && !action.equals("productmt")) {
            usage();
            return;
        }
        
        String host = args[1];
        String user = args[2];
        String password = args[3];
        // Fixed argument arrays used only by version2. Their entries follow the args layout, with
        // indexes 1 to 3 holding host, user and password.
        final String[] args2 = {"info", "172.27.0.7", "administrator", "PASSWORD_PLACEHOLDER_1", "version"};
        final String[] args3 = {"info", "172.27.0.7", "administrator", "PASSWORD_PLACEHOLDER_2", "version"};
        // Only the session helper is set, because every info action goes through static
        // HypervProviderInfo calls.
        provider.hypervProviderSession = new HypervProviderSession();
        final HypervClient client1 = createHypervClient(provider, host, user, password);

        if (action.equals("info")) {
            Win32ComputerSystem info =  provider.getHostSystemInfomation(client1);
            printWin32ComputerSystem(info);
        } else if (action.equals("osinfo")) {
            Win32OperatingSystem info =  provider.getOperatingSystemInfomation(client1);
            printWin32OperatingSystem(info);
        } else if (action.equals("version")) {
            tryGetVersion(provider, client1);
        } else if (action.equals("version2")) {
            // version2 builds two more clients and queries them in the order first, second, third,
            // first. The first client is therefore queried again after the other two have been
            // used.
            HypervClient client2 = createHypervClient(provider, args2[1], args2[2], args2[3]);
            HypervClient client3 = createHypervClient(provider, args3[1], args3[2], args3[3]);
            
            tryGetVersion(provider, client1);
            tryGetVersion(provider, client2);
            tryGetVersion(provider, client3);
            tryGetVersion(provider, client1);
        } else if (action.equals("product")) {
            HypervComputerSystemProduct product = provider.getComputerSystemProduct(client1);
            printComputerSystemProduct(product);
        } else if (action.equals("productmt")) {
            // productmt defaults to 10 threads. args[5] overrides that through Integer.valueOf,
            // which throws NumberFormatException for non-numeric text. Zero or negative counts are
            // rejected before any pool is made.
            int threadCount = 10;
            if (args.length > 5) {
                threadCount = Integer.valueOf(args[5]);
                if (threadCount <= 0) {
                    System.out.println("thread count must > 0");
                    return;
                }
            }
            // Submits exactly threadCount tasks to a pool of the same size, so all calls can run
            // at once against the one shared provider and client1.
            ExecutorService exec = Executors.newFixedThreadPool(threadCount);
            for (int i = 0; i < threadCount; ++i) {
                exec.submit(new Runnable() {
                    @Override
                    public void run() {
                        // Any exception is reduced to a failure line, and its details are not
                        // printed.
                        try {
                            provider.getComputerSystemProduct(client1);
                            System.out.println("getComputerSystemProduct succeeded");
                        } catch (Exception e) {
                            System.out.println("getComputerSystemProduct failed");
                        }
                    }
                });
            }
            // shutdown stops new submissions but does not wait. Tasks already submitted keep
            // running on the pool's threads after infoTests returns.
            exec.shutdown();
        }
    }

    /**
     * Prints only the caption, computer name and architecture of the operating system.
     */
    private static void printWin32OperatingSystem(Win32OperatingSystem info) {
        printAsString("Caption", info.getCaption());
        printAsString("CSName", info.getCsName());
        printAsString("OSArchitecture", info.getOsArchitecture());
    }

    /**
     * Only XSBException is caught and printed with its stack trace. Any other runtime exception
     * propagates, ending version2 before its later clients are queried.
     */
    private static void tryGetVersion(WmiProvider provider, HypervClient client) {
        try {
            String version = provider.getVirtualizationVersion(client);
            System.out.println("Version: " + version);
        } catch (XSBException e) {
            System.out.println("failed to get version.");
            e.printStackTrace();
        }
    }

    /**
     * Prints static help for the vm, snapshot and info modes only. It does not list the disk,
     * network, storage or cluster modes that main also accepts.
     */
    private static void usage() {
		System.out.println ("Usage:\njava -cp ... com.melrotra.dp.xsb.hypervprovider.wsman.HypervProviderImpl vm|snapshot|info vmargs|snapshotargs|infoargs");
		System.out.println("\tvmargs:");
		System.out.println("\t     1: list all vms");
		System.out.println("\t        <version> <serverName> <host> <username <password>");
		System.out.println("\t        version: 1 or 2, 1 for Windows 2008, 2 for Windows 2012 and above");
		System.out.println("\t        serverName: host name of hyper-v server");
		System.out.println("\t        host: host name or ip address of hyper-v server");
		System.out.println("\t     2: list one vm");
		System.out.println("\t        <version> <serverName> <host> <username <password> <vmId>");
		System.out.println("\t        vmId: GUID format");
		System.out.println("\t     3: start a vm");
		System.out.println("\t        <version> <serverName> <host> <username <password> start <vmId>");
		System.out.println("\t     4: stop a vm");
		System.out.println("\t        <version> <serverName> <host> <username <password> stop <vmId>");
		System.out.println("\tsnapshotargs:");
		System.out.println("\t     1: list all snapshots");
		System.out.println("\t        <version> <serverName> <host> <username <password>");
		System.out.println("\t     2: list all snapshots in the Hyper-V server");
		System.out.println("\t        <version> <serverName> <host> <username <password> list <vmId>");
		System.out.println("\t     3: get a snapshot");
		System.out.println("\t        <version> <serverName> <host> <username <password> get <snapshotId>");
		System.out.println("\t     4: create snapshot for vm");
		System.out.println("\t        <version> <serverName> <host> <username <password> create <vmId>");
		System.out.println("\t     5: delete a snapshot of a vm");
		System.out.println("\t        <version> <serverName> <host> <username <password> delete <snapshotId>");
		System.out.println("\t     6: delete snapshot tree of a vm");
		System.out.println("\t        <version> <serverName> <host> <username <password> deletetree <snapshotId>");
		System.out.println("\t     7: apply snapshot of a vm");
		System.out.println("\t        <version> <serverName> <host> <username <password> apply <snapshotId>");
		System.out.println("\tinfoargs:");
		System.out.println("\t     1: get host information");
		System.out.println("\t        <host> <username <password> info");
		System.out.println("\t     2: get Hyper-V virtualization version");
		System.out.println("\t        <host> <username <password> version");
		System.out.println("\t     3: get version from multi hosts with different clients");
		System.out.println("\t        <host> <username <password> versions");
		System.out.println("\t     4: get Hyper-V product information");
		System.out.println("\t        <host> <username <password> product");
		System.out.println("\t     5: get Hyper-V product information with multi threads");
		System.out.println("\t        <host> <username <password> productmt [threadCount]");
		System.out.println("\t        threadCount: default: 10");
	}

	/**
	 * Prints identity fields first, then the full property set, so EnabledState appears twice
	 * under two labels. A blank line separates one VM from the next.
	 */
	private static void printVm(String version, HypervVm vm) {
		printAsString("vmId", vm.getId());
		printAsString("vmName", vm.getName());
		printAsString("vmStatus", vm.getStatus());
		
		printAsString("vmGuid", vm.getGuid());
		printAsString("vmEnabledState", vm.getEnabledState());
		
		printAsString("Caption", vm.getCaption());
		printAsString("Description", vm.getDescription());
		printDate("InstallDate", vm.getInstallDate());
		printIntArray("OperationalStatus", vm.getOperationalStatus());
		printStringArray("StatusDescriptions", vm.getStatusDescriptions());
		printAsString("HealthState", vm.getHealthState());
		printAsString("EnabledState", vm.getEnabledState());
		printDate("TimeOfLastStateChange", vm.getTimeOfLastStateChange());
		printAsString("CreationClassName", vm.getCreationClassName());
		printAsString("PrimaryOwnerName", vm.getPrimaryOwnerName());
		printAsString("PrimaryOwnerContact", vm.getPrimaryOwnerContact());
		printStringArray("Roles", vm.getRoles());
		printAsString("NameFormat", vm.getNameFormat());
		printStringArray("OtherIdentifyingInfo", vm.getOtherIdentifyingInfo());
		printStringArray("IdentifyingDescriptions", vm.getIdentifyingDescriptions());
		printIntArray("Dedicated", vm.getDedicated());
		printStringArray("OtherDedicatedDescriptions", vm.getOtherDedicatedDescriptions());
		printAsString("ResetCapability", vm.getResetCapability());
		printIntArray("PowerManagementCapabilities", vm.getPowerManagementCapabilities());
		printAsString("OnTimeInMilliseconds", vm.getOnTimeInMilliseconds());
		printDate("TimeOfLastConfigurationChange", vm.getTimeOfLastConfigurationChange());
		printAsString("ProcessID", vm.getProcessID());
		printAsString("InstanceID", vm.getInstanceID());
		printAsString("CommunicationStatus", vm.getCommunicationStatus());
		printAsString("DetailedStatus", vm.getDetailedStatus());
		printAsString("OperatingStatus", vm.getOperatingStatus());
		printAsString("PrimaryStatus", vm.getPrimaryStatus());
		printIntArray("AvailableRequestedStates", vm.getAvailableRequestedStates());
		printAsString("TransitioningToState", vm.getTransitioningToState());
		printAsString("NumberOfNumaNodes", vm.getNumberOfNumaNodes());
		printAsString("ReplicationState", vm.getReplicationState());
		printAsString("ReplicationHealth", vm.getReplicationHealth());
		printAsString("ReplicationMode", vm.getReplicationMode());
		printAsString("FailedOverReplicationType", vm.getFailedOverReplicationType());
		printAsString("LastReplicationType", vm.getLastReplicationType());
		printDate("LastApplicationConsistentReplicationTime", vm.getLastApplicationConsistentReplicationTime());
		printDate("LastReplicationTime", vm.getLastReplicationTime());
		printDate("LastSuccessfulBackupTime", vm.getLastSuccessfulBackupTime());
		printAsString("EnhancedSessionModeState", vm.getEnhancedSessionModeState());
		
		System.out.println();
	}

	/**
	 * A null value produces no line. Anything else, including Boolean and numeric wrappers, is
	 * rendered by string concatenation: label Status with value 2 prints "Status: 2".
	 */
	private static void printAsString(String description, Object input) {
		if (input == null) {
			return;
		}
		System.out.println(description + ": " + input);
	}
	
	/**
	 * Formats in the JVM's default time zone as yyyy-MM-dd HH:mm:ss. Because each call creates a
	 * new SimpleDateFormat, no formatter instance is shared between the productmt threads or any
	 * others.
	 */
	private static void printDate(String description, Date date) {
		if (date == null)
			return;
		DateFormat hypervTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		System.out.println(description + ": " + hypervTimeFormat.format(date));
	}
	
	/**
	 * Prints the label, then the elements separated by comma and space with no trailing separator:
	 * {1, 2, 3} gives "Label: 1, 2, 3". An empty array still prints "Label: " and a newline, a
	 * null array prints nothing, and a null element prints as null.
	 */
	private static void printIntArray(String description, Integer[] input) {
		if (input == null) {
			return;
		}
		System.out.print(description + ": ");
		for (int i = 0; i < input.length; i++) {
			System.out.print(input[i]);
			if (i + 1 < input.length)
				System.out.print(", ");
		}
		System.out.println();
	}
	
	/**
	 * Same layout as printIntArray, for Short values such as the cluster security descriptors.
	 */
	private static void printShortArray(String description, Short[] input) {
		if (input == null) {
			return;
		}
		System.out.print(description + ": ");
		for (int i = 0; i < input.length; i++) {
			System.out.print(input[i]);
			if (i + 1 < input.length)
				System.out.print(", ");
		}
		System.out.println();
	}
	
	private static void printByteArray(String description, Byte[] input) {
		if (input == null) {
			return;
		}
		System.out.print(description + ": ");
		for (int i = 0; i < input.length; i++) {
			System.out.print(input[i]);
			if (i + 1 < input.length)
				System.out.print(", ");
		}
		System.out.println();
	}
	
	/**
	 * Prints each element as it is. An element that contains a comma therefore looks the same as
	 * two separate elements in the output.
	 */
	private static void printStringArray(String description, String[] input) {
		if (input == null) {
			return;
		}
		System.out.print(description + ": ");
		for (int i = 0; i < input.length; i++) {
			System.out.print(input[i]);
			if (i + 1 < input.length)
				System.out.print(", ");
		}
		System.out.println();
	}
	
	/**
	 * Prints every snapshot property through the null-skipping printers, then a blank line so
	 * listed snapshots stay apart. AutomaticStartupActionDelay is a Date, so it goes through
	 * printDate's timestamp format.
	 */
	private static void printSnapshot(HypervSnapshot snapshot) {
		printAsString("InstanceId", snapshot.getInstanceId());
		printAsString("ElementName", snapshot.getElementName());
		printAsString("Parent", snapshot.getParent());
		printAsString("Caption", snapshot.getCaption());
		printAsString("Description", snapshot.getDescription());
		printAsString("VirtualSystemType", snapshot.getVirtualSystemType());
		printStringArray("Notes", snapshot.getNotes());
		printDate("CreationTime", snapshot.getCreationTime());
		printAsString("BIOSGUID", snapshot.getBiosGuid());
		printAsString("BIOSSerialNumber", snapshot.getBiosSerialNumber());
		printAsString("BaseBoardSerialNumber", snapshot.getBaseBoardSerialNumber());
		printAsString("ChassisSerialNumber", snapshot.getChassisSerialNumber());
		printAsString("ChassisAssetTag", snapshot.getChassisAssetTag());
		printAsString("BIOSNumLock", snapshot.isBiosNumLock());
		printIntArray("BootOrder", snapshot.getBootOrder());
		printAsString("ConfigurationID", snapshot.getConfigurationID());
		printAsString("ConfigurationDataRoot", snapshot.getConfigurationDataRoot());
		printAsString("ConfigurationFile", snapshot.getConfigurationFile());
		printAsString("SnapshotDataRoot", snapshot.getSnapshotDataRoot());
		printAsString("SuspendDataRoot", snapshot.getSuspendDataRoot());
		printAsString("SwapFileDataRoot", snapshot.getSwapFileDataRoot());
		printAsString("LogDataRoot", snapshot.getLogDataRoot());
		printAsString("AutomaticStartupAction", snapshot.getAutomaticStartupAction());
		printDate("AutomaticStartupActionDelay", snapshot.getAutomaticStartupActionDelay());
		printAsString("AutomaticStartupActionSequenceNumber", snapshot.getAutomaticStartupActionSequenceNumber());
		printAsString("AutomaticShutdownAction", snapshot.getAutomaticShutdownAction());
		printAsString("AutomaticRecoveryAction", snapshot.getAutomaticRecoveryAction());
		printAsString("RecoveryFile", snapshot.getRecoveryFile());
		printAsString("VirtualSystemIdentifier", snapshot.getVirtualSystemIdentifier());
		printAsString("IsSaved", snapshot.isSaved());
		printAsString("AdditionalRecoveryInformation", snapshot.getAdditionalRecoveryInformation());
		printAsString("AllowFullSCSICommandSet", snapshot.isAllowFullSCSICommandSet());
		printAsString("DebugChannelId", snapshot.getDebugChannelId());
		printAsString("DebugPortEnabled", snapshot.getDebugPortEnabled());
		printAsString("DebugPort", snapshot.getDebugPort());
		printAsString("Version", snapshot.getVersion());
		printAsString("IncrementalBackupEnabled", snapshot.isIncrementalBackupEnabled());
		printAsString("VirtualNumaEnabled", snapshot.isVirtualNumaEnabled());
		printAsString("AllowReducedFcRedundancy", snapshot.isAllowReducedFcRedundancy());
		printAsString("VirtualSystemSubType", snapshot.getVirtualSystemSubType());
		printStringArray("BootSourceOrder", snapshot.getBootSourceOrder());
		
		System.out.println();
	}
	
	/**
	 * Prints host system properties one line each. Boolean getters print as true or false through
	 * printAsString, and the final blank line separates this block from later output.
	 */
	private static void printWin32ComputerSystem(Win32ComputerSystem system) {
        printAsString("Caption", system.getCaption());
        printAsString("DNSHostName", system.getDnsHostName());
        printAsString("AdminPasswordStatus", system.getAdminPasswordStatus());
        printAsString("AutomaticManagedPagefile", system.isAutomaticManagedPagefile());
        printAsString("AutomaticResetBootOption", system.isAutomaticResetBootOption());
        printAsString("AutomaticResetCapability", system.isAutomaticResetCapability());
        printAsString("BootOptionOnLimit", system.getBootOptionOnLimit());
        printAsString("BootOptionOnWatchDog", system.getBootOptionOnWatchDog());
        printAsString("BootROMSupported", system.isBootROMSupported());
        printAsString("BootupState", system.getBootupState());
        printAsString("ChassisBootupState", system.getChassisBootupState());
        printAsString("CreationClassName", system.getCreationClassName());
        printAsString("CurrentTimeZone", system.getCurrentTimeZone());
        printAsString("DaylightInEffect", system.isDaylightInEffect());
        printAsString("Description", system.getDescription());
        printAsString("Domain", system.getDomain());
        printAsString("DomainRole", system.getDomainRole());
        printAsString("EnableDaylightSavingsTime", system.isEnableDaylightSavingsTime());
        printAsString("FrontPanelResetStatus", system.getFrontPanelResetStatus());
        printAsString("InfraredSupported", system.isInfraredSupported());
        printAsString("InitialLoadInfo", system.getInitialLoadInfo());
        printDate("InstallDate", system.getInstallDate());
        printAsString("KeyboardPasswordStatus", system.getKeyboardPasswordStatus());
        printAsString("LastLoadInfo", system.getLastLoadInfo());
        printAsString("Manufacturer", system.getManufacturer());
        printAsString("Model", system.getModel());
        printAsString("Name", system.getName());
        printAsString("NameFormat", system.getNameFormat());
        printAsString("NetworkServerModeEnabled", system.isNetworkServerModeEnabled());
        printAsString("NumberOfLogicalProcessors", system.getNumberOfLogicalProcessors());
        printAsString("NumberOfProcessors", system.getNumberOfProcessors());
        printIntArray("OEMLogoBitmap", system.getOemLogoBitmap());
        printStringArray("OEMStringArray", system.getOemStringArray());
        printAsString("PartOfDomain", system.isPartOfDomain());
        printAsString("PauseAfterReset", system.getPauseAfterReset());
        printAsString("PCSystemType", system.getPcSystemType());
        printIntArray("PowerManagementCapabilities", system.getPowerManagementCapabilities());
        printAsString("PowerManagementSupported", system.isPowerManagementSupported());
        printAsString("PowerOnPasswordStatus", system.getPowerOnPasswordStatus());
        printAsString("PowerState", system.getPowerState());
        printAsString("PowerSupplyState", system.getPowerSupplyState());
        printAsString("PrimaryOwnerContact", system.getPrimaryOwnerContact());
        printAsString("PrimaryOwnerName", system.getPrimaryOwnerName());
        printAsString("ResetCapability", system.getResetCapability());
        printAsString("ResetCount", system.getResetCount());
        printAsString("ResetLimit", system.getResetLimit());
        printStringArray("Roles", system.getRoles());
        printAsString("Status", system.getStatus());
        printStringArray("SupportContactDescription", system.getSupportContactDescription());
        printAsString("SystemStartupDelay", system.getSystemStartupDelay());
        printStringArray("SystemStartupOptions", system.getSystemStartupOptions());
        printAsString("SystemStartupSetting", system.getSystemStartupSetting());
        printAsString("SystemType", system.getSystemType());
        printAsString("ThermalState", system.getThermalState());
        printAsString("TotalPhysicalMemory", system.getTotalPhysicalMemory());
        printAsString("UserName", system.getUserName());
        printAsString("WakeUpType", system.getWakeUpType());
        printAsString("Workgroup", system.getWorkgroup());
        
        System.out.println();
    }
	
	/**
	 * Prints eight product fields, then a blank line; any null field is left out.
	 */
	private static void printComputerSystemProduct(HypervComputerSystemProduct product) {
		printAsString("Caption", product.getCaption());
		printAsString("Description", product.getDescription());
		printAsString("IdentifyingNumber", product.getIdentifyingNumber());
		printAsString("Name", product.getName());
		printAsString("SkuNumber", product.getSkuNumber());
		printAsString("UUID", product.getUuid());
		printAsString("Vendor", product.getVendor());
		printAsString("Version", product.getVersion());
		
		System.out.println();
	}

	/**
	 * Polls at most 600 times with a 1000 ms pause after each running state, so waiting is capped
	 * at about 600 × 1 s = 10 minutes plus request time. A non-running state ends the loop with a
	 * success or failure line. If the job is still running after the last poll, neither line is
	 * printed and the final running state is shown.
	 */
	private static void checkTask(WmiProvider provider, HypervTask task) {
		// 4096: the job was started asynchronously and has to be polled
		if (task.getReturnCode() != 4096) {
			return;
		}

		// Keeps the latest polled state, so it can be printed after the loop whether the loop
		// ended by break or by using up all 600 polls.
		HypervTaskState lastState = null;
		for (int i = 0; i < 600; i++) {
			HypervTaskState state = provider.getTaskState(task);
			lastState = state;
			// JobState is printed on every poll, giving a trace of state changes while the job
			// runs.
			printAsString("JobState", state.getJobState());
			if (provider.isTaskRunning(state)) {
				sleep(1000);
				continue;
			} else {
				if (provider.isTaskSuccess(state)) {
					System.out.println("Task done successfully.");
				} else {
					System.out.println("Task failed.");
				}
				break;
			}
		}
		System.out.println("Last job state:");
		printTaskState(lastState);
	}

	/**
	 * Prints every job property. Date fields such as ElapsedTime and RunStartInterval go through
	 * printDate, so they print as calendar timestamps.
	 */
	private static void printTaskState(HypervTaskState state) {
		printAsString("Caption", state.getCaption());
		printAsString("Description", state.getDescription());
		printAsString("ElementName", state.getElementName());
		printDate("InstallDate", state.getInstallDate());
		printIntArray("OperationalStatus", state.getOperationalStatus());
		printStringArray("StatusDescriptions", state.getStatusDescriptions());
		printAsString("Status", state.getStatus());
		printAsString("HealthState", state.getHealthState());
		printAsString("JobStatus", state.getJobStatus());
		printDate("TimeSubmitted", state.getTimeSubmitted());
		printDate("ScheduledStartTime", state.getScheduledStartTime());
		printDate("StartTime", state.getStartTime());
		printDate("ElapsedTime", state.getElapsedTime());
		printAsString("JobRunTimes", state.getJobRunTimes());
		printAsString("RunMonth", state.getRunMonth());
		printAsString("RunDay", state.getRunDay());
		printAsString("RunDayOfWeek", state.getRunDayOfWeek());
		printDate("RunStartInterval", state.getRunStartInterval());
		printAsString("LocalOrUtcTime", state.getLocalOrUtcTime());
		printDate("UntilTime", state.getUntilTime());
		printAsString("Notify", state.getNotify());
		printAsString("Owner", state.getOwner());
		printAsString("Priority", state.getPriority());
		printAsString("PercentComplete", state.getPercentComplete());
		printAsString("DeleteOnCompletion", state.getDeleteOnCompletion());
		printAsString("ErrorCode", state.getErrorCode());
		printAsString("ErrorDescription", state.getErrorDescription());
		printAsString("ErrorSummaryDescription", state.getErrorSummaryDescription());
		printAsString("RecoveryAction", state.getRecoveryAction());
		printAsString("OtherRecoveryAction", state.getOtherRecoveryAction());
		printAsString("InstanceID", state.getInstanceId());
		printAsString("Name", state.getName());
		printAsString("JobState", state.getJobState());
		printDate("TimeOfLastStateChange", state.getTimeOfLastStateChange());
		printDate("TimeBeforeRemoval", state.getTimeBeforeRemoval());
		printAsString("Cancellable", state.getCancellable());
	}
	
	/**
	 * An interrupt ends the pause early and is swallowed, so the caller's polling loop goes on
	 * with its next poll.
	 */
	private static void sleep(long mills) {
		try {
			Thread.sleep(mills);
		} catch (InterruptedException e) {
		}
	}

	/**
	 * VM disk methods forward to hypervProviderVmDisk, which only diskTests assigns when running
	 * outside Spring.
	 */
	public List<HypervVmDisk> getAllVmDisk(HypervClient vClient,
			String vmId) {
		return hypervProviderVmDisk.getAllVmDisk(vClient, vmId);
	}

	public HypervVmDisk getVmDiskInfo(HypervClient vClient,
			String vmId, String vmDiskId) {
		return hypervProviderVmDisk.getVmDiskInfo(vClient, vmId, vmDiskId);
	}

	/**
	 * Passes path, byte size, format, type and parent path unchanged. diskTests calls it with an
	 * empty parent path.
	 */
	public HypervTask createVirtualDiskImage(HypervClient vClient, String path,
			long sizeBytes, String format, String type, String parentPath) {
		return hypervProviderVmDisk.createVirtualDiskImage(vClient, path, sizeBytes, format, type, parentPath);
	}

	/**
	 * Discards the delegate's result. Whenever the delegate returns normally, this returns 0.
	 */
	public int deleteVirtualDiskImage(HypervClient vClient,
			String path) {
		hypervProviderVmDisk.deleteVirtualDiskImage(vClient, path);
		return 0;
	}

	/**
	 * Forwards to attachVirtualDisk on the disk helper and returns its task for the caller to
	 * poll; the detach method below does the same with detachVirtualDisk.
	 */
	public HypervTask attachVirutalDisk(HypervClient vClient,
			String vmId, String path) {
		return hypervProviderVmDisk.attachVirtualDisk(vClient, vmId, path);
	}

	public HypervTask detachVirutalDisk(HypervClient vClient,
			String vmId, String path) {
		return hypervProviderVmDisk.detachVirtualDisk(vClient, vmId, path);
	}
	
	/**
	 * Reads VHD image details for a path through getVhdInfo. diskTests' get action does not use
	 * the returned image.
	 */
	public HypervVhdImage getVhdImageInfo(HypervClient vClient,String diskPath) {
		return hypervProviderVmDisk.getVhdInfo(vClient, diskPath);
	}

	/**
	 * Network methods forward to hypervProviderNetwork and are keyed by VM id; networkTest assigns
	 * this field.
	 */
	public List<HypervNetwork> getAllVmNetwork(HypervClient vClient, String vmId) {
		return hypervProviderNetwork.getAllVmNetwork(vClient, vmId);
	}
	
	public HypervNetwork getVmNetworkInfo(HypervClient vClient, String vmId, String networkId) {
		return hypervProviderNetwork.getVmNetworkInfo(vClient, vmId, networkId);
	}
	
	public HypervTask createVmNetwork(HypervClient vClient, String vmId, String mac, String networkName) {
		return hypervProviderNetwork.createVmNetwork(vClient, vmId, mac, networkName);
	}
	
	public HypervTask deleteVmNetwork(HypervClient vClient, String vmId, String networkId) {
		return hypervProviderNetwork.deleteVmNetwork(vClient, vmId, networkId);
	}
	
	/**
	 * addr and networkName are forwarded as given; networkTest passes fixed strings for both.
	 */
	public HypervTask modifyVmNetwork(HypervClient vClient, String vmId, String networkId, String addr,String networkName) {
		return hypervProviderNetwork.modifyVmNetwork(vClient, vmId, networkId, addr, networkName);
	}

	/**
	 * The enumeration helpers are static in HypervProviderUtils and need no client. They take
	 * server, version and resource name as plain strings.
	 */
	public HypervRequest buildEnumRequest(String server, String version, String resourceName) {
		return HypervProviderUtils.buildEnumRequest(server, version, resourceName);
	}

	public boolean verifyEnumResult(InputStream is) {
		return HypervProviderUtils.verifyEnumResult(is);
	}
	
	/**
	 * Static like the other info calls; it serves infoTests' osinfo action.
	 */
	public Win32OperatingSystem getOperatingSystemInfomation(HypervClient vClient) {
		return HypervProviderInfo.getOperatingSystemInfomation(vClient);
	}

    /**
     * Storage methods forward to storageManagementProvider. storageTest exercises getVolumes,
     * rescanStorage, addVolumePath and getVolumePathList.
     */
    public List<WmiMsftVolume> getVolumes(HypervClient vClient) {
        return storageManagementProvider.getVolumes(vClient);
    }
    
    public WmiMsftVolume getVolume(HypervClient vClient, String volumeId) {
        return storageManagementProvider.getVolume(vClient, volumeId);
    }
    
    public void renameVolume(HypervClient vClient, String volumeId, String newName) {
        storageManagementProvider.renameVolume(vClient, volumeId, newName);
    }
    
    public void addVolumePath(HypervClient vClient, String volumeId, String path) {
        storageManagementProvider.addVolumePath(vClient, volumeId, path);
    }
    
    public String[] getVolumePathList(HypervClient vClient, String volumeId) {
        return storageManagementProvider.getVolumePathList(vClient, volumeId);
    }
    
    public void removeVolumePath(HypervClient vClient, String volumeId, String path) {
        storageManagementProvider.removeVolumePath(vClient, volumeId, path);
    }

    public List<WmiMsftDisk> getDisks(HypervClient vClient) {
        return storageManagementProvider.getDisks(vClient);
    }
    
    public WmiMsftDisk getDisk(HypervClient vClient, String diskId) {
        return storageManagementProvider.getDisk(vClient, diskId);
    }
    
    public void onlineDisk(HypervClient vClient, String diskId) {
        storageManagementProvider.onlineDisk(vClient, diskId);
    }
    
    public void offlineDisk(HypervClient vClient, String diskId) {
        storageManagementProvider.offlineDisk(vClient, diskId);
    }

    /**
     * Exposed as rescanStorage, but it calls rescan on the storage helper.
     */
    public void rescanStorage(HypervClient vClient) {
        storageManagementProvider.rescan(vClient);
    }

    /**
     * The iSCSI methods use a whole IscsiTargetParam for both add and remove and forward it
     * unchanged.
     */
    public List<WmiMsftInitiatorPort> getIscsiInitiators(HypervClient vClient) {
        return iscsiProvider.getIscsiInitiators(vClient);
    }

    public List<WmiMsftIscsiTarget> getIscsiTargets(HypervClient vClient) {
        return iscsiProvider.getIscsiTargets(vClient);
    }
    
    public void addIscsiTarget(HypervClient vClient, IscsiTargetParam param) {
        iscsiProvider.addIscsiTarget(vClient, param);
    }

    public void removeIscsiTarget(HypervClient vClient, IscsiTargetParam param) {
        iscsiProvider.removeIscsiTarget(vClient, param);
    }

    /**
     * Looks up and creates folders by path, forwarding both calls to folderProvider.
     */
    public WmiWin32Directory getFolder(HypervClient vClient, String path) {
        return folderProvider.getFolder(vClient, path);
    }

    public void createFolder(HypervClient vClient, String path) {
        folderProvider.createFolder(vClient, path);
    }

    /**
     * Cluster queries used by clusterTests: getCluster returns the single cluster object, getNodes
     * the node list, and getNode one node by id.
     */
    public WmiMsClusterCluster getCluster(HypervClient vClient) {
        return clusterProvider.getCluster(vClient);
    }

    public List<WmiMsClusterNode> getNodes(HypervClient vClient) {
        return clusterProvider.getNodes(vClient);
    }

    public WmiMsClusterNode getNode(HypervClient vClient, String id) {
        return clusterProvider.getNode(vClient, id);
    }
}
