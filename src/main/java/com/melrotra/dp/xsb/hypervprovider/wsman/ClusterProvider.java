/*
 * Reads failover-cluster data from a remote Windows host over WS-Management and turns it into
 * plain model objects. getCluster and getNodes each take the connection from a HypervClient, build
 * a resource reference from the MSCluster namespace plus a WMI class name, and enumerate it
 * through HypervProviderUtils. Each returned instance goes to a private builder that copies its
 * properties one by one into a WmiMsClusterCluster or WmiMsClusterNode. getNode is built on
 * getNodes, and the not-found exceptions are thrown when nothing matches. The class keeps no state
 * between calls, so every lookup makes a fresh remote query.
 */
package com.melrotra.dp.xsb.hypervprovider.wsman;

import com.melrotra.dp.xsb.hypervprovider.exception.HypervClusterNotFoundException;
import com.melrotra.dp.xsb.hypervprovider.exception.HypervNodeNotFoundException;
import com.melrotra.dp.xsb.hypervprovider.type.HypervClient;
import com.melrotra.dp.xsb.hypervprovider.type.WmiMsClusterCluster;
import com.melrotra.dp.xsb.hypervprovider.type.WmiMsClusterNode;

import intel.management.wsman.ManagedInstance;
import intel.management.wsman.ManagedReference;
import intel.management.wsman.WsmanConnection;
import intel.management.wsman.WsmanEnumeration;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ClusterProvider {

	private static final Logger logger = LoggerFactory.getLogger(ClusterProvider.class);
	
	/**
	 * Prefix of the WS-Management resource URI for the root/MSCluster WMI namespace. The trailing
	 * slash matters: a WMI class name is appended directly, so "MSCluster_Node" yields
	 * ".../root/MSCluster/MSCluster_Node". Without the slash the class name would run into the
	 * namespace segment and the reference would not resolve.
	 */
	private final static String namespace = 
			"http://schemas.microsoft.com/wbem/wsman/1/wmi/root/MSCluster/";

	/**
	 * Enumerates MSCluster_Cluster on the host behind vClient and maps the first instance. The
	 * result describes the cluster the connected host belongs to. It throws
	 * HypervClusterNotFoundException when the enumeration yields nothing.
	 */
	WmiMsClusterCluster getCluster(HypervClient vClient) {
		
		// The client's connection is cast without a check, so a HypervClient whose connection is
		// not a WsmanConnection fails here with a ClassCastException before any remote call.
		WsmanConnection connection = (WsmanConnection) vClient.getConnection();
		ManagedReference ref = connection.newReference(namespace + "MSCluster_Cluster");
		WsmanEnumeration wsEnum = HypervProviderUtils.wsmanEnumerate(ref);
		// Only the first enumerated instance is read and any further ones are ignored. An empty
		// enumeration is the sole path to the not-found exception.
		if (wsEnum.hasNext()) {
			ManagedInstance inst = HypervProviderUtils.wsmanGetNextInstance(wsEnum);
			return buildMsClusterCluster(inst);
		} else {
			throw new HypervClusterNotFoundException();
		}
	}

	/**
	 * Maps a single MSCluster_Cluster instance field by field. Each property is fetched by its
	 * exact WMI name through the HypervProviderUtils getter that matches the model field's type
	 * (string, int, short, long, date, or their array forms). A property name must match the
	 * remote class spelling exactly, including case and underscores, because it is passed straight
	 * to the lookup.
	 */
	private WmiMsClusterCluster buildMsClusterCluster(ManagedInstance inst) {
		
		WmiMsClusterCluster cluster = new WmiMsClusterCluster();
		cluster.setCaption(HypervProviderUtils.getHypervStringProperty(inst, "Caption"));
		// InstallDate is the only property in this method read through the date helper, so it is
		// the only one turned into a date value rather than kept as raw text.
		cluster.setInstallDate(HypervProviderUtils.getHypervDateProperty(inst, "InstallDate"));
		cluster.setStatus(HypervProviderUtils.getHypervStringProperty(inst, "Status"));
		cluster.setCreationClassName(HypervProviderUtils.getHypervStringProperty(inst, "CreationClassName"));
		cluster.setPrimaryOwnerContact(HypervProviderUtils.getHypervStringProperty(inst, "PrimaryOwnerContact"));
		cluster.setPrimaryOwnerName(HypervProviderUtils.getHypervStringProperty(inst, "PrimaryOwnerName"));
		cluster.setRoles(HypervProviderUtils.getHypervStringArrayProperty(inst, "Roles"));
		cluster.setNameFormat(HypervProviderUtils.getHypervStringProperty(inst, "NameFormat"));
		cluster.setOtherIdentifyingInfo(HypervProviderUtils.getHypervStringArrayProperty(inst, "OtherIdentifyingInfo"));
		cluster.setIdentifyingDescriptions(HypervProviderUtils.getHypervStringArrayProperty(inst, "IdentifyingDescriptions"));
		// Dedicated is read as an int array, unlike the string arrays around it.
		cluster.setDedicated(HypervProviderUtils.getHypervIntArrayProperty(inst, "Dedicated"));
		cluster.setMaxNumberOfNodes(HypervProviderUtils.getHypervIntProperty(inst, "MaxNumberOfNodes"));
		cluster.setName(HypervProviderUtils.getHypervStringProperty(inst, "Name"));
		cluster.setFqdn(HypervProviderUtils.getHypervStringProperty(inst, "Fqdn"));
		cluster.setDescription(HypervProviderUtils.getHypervStringProperty(inst, "Description"));
		cluster.setMaintenanceFile(HypervProviderUtils.getHypervStringProperty(inst, "MaintenanceFile"));
		cluster.setAdminExtensions(HypervProviderUtils.getHypervStringArrayProperty(inst, "AdminExtensions"));
		cluster.setGroupAdminExtensions(HypervProviderUtils.getHypervStringArrayProperty(inst, "GroupAdminExtensions"));
		cluster.setNodeAdminExtensions(HypervProviderUtils.getHypervStringArrayProperty(inst, "NodeAdminExtensions"));
		cluster.setResourceAdminExtensions(HypervProviderUtils.getHypervStringArrayProperty(inst, "ResourceAdminExtensions"));
		cluster.setResourceTypeAdminExtensions(HypervProviderUtils.getHypervStringArrayProperty(inst, "ResourceTypeAdminExtensions"));
		cluster.setNetworkAdminExtensions(HypervProviderUtils.getHypervStringArrayProperty(inst, "NetworkAdminExtensions"));
		cluster.setNetworkInterfaceAdminExtensions(HypervProviderUtils.getHypervStringArrayProperty(inst, "NetworkInterfaceAdminExtensions"));
		// Security is read as an array of shorts, not as a string or int array.
		cluster.setSecurity(HypervProviderUtils.getHypervShortArrayProperty(inst, "Security"));
		cluster.setQuorumLogFileSize(HypervProviderUtils.getHypervIntProperty(inst, "QuorumLogFileSize"));
		cluster.setQuorumType(HypervProviderUtils.getHypervStringProperty(inst, "QuorumType"));
		cluster.setQuorumPath(HypervProviderUtils.getHypervStringProperty(inst, "QuorumPath"));
		cluster.setQuorumTypeValue(HypervProviderUtils.getHypervShortProperty(inst, "QuorumTypeValue"));
		cluster.setNetworkPriorities(HypervProviderUtils.getHypervStringArrayProperty(inst, "NetworkPriorities"));
		cluster.setDefaultNetworkRole(HypervProviderUtils.getHypervIntProperty(inst, "DefaultNetworkRole"));
		cluster.setEnableEventLogReplication(HypervProviderUtils.getHypervIntProperty(inst, "EnableEventLogReplication"));
		// The setter and the WMI name differ here: the remote property is "Security_Descriptor"
		// with an underscore. Renaming this string to match the setter would make the lookup miss
		// the property.
		cluster.setSecurityDescriptor(HypervProviderUtils.getHypervShortArrayProperty(inst, "Security_Descriptor"));
		cluster.setQuorumArbitrationTimeMax(HypervProviderUtils.getHypervIntProperty(inst, "QuorumArbitrationTimeMax"));
		cluster.setQuorumArbitrationTimeMin(HypervProviderUtils.getHypervIntProperty(inst, "QuorumArbitrationTimeMin"));
		cluster.setDisableGroupPreferredOwnerRandomization(HypervProviderUtils.getHypervIntProperty(inst, "DisableGroupPreferredOwnerRandomization"));
		cluster.setResourceDllDeadlockPeriod(HypervProviderUtils.getHypervIntProperty(inst, "ResourceDllDeadlockPeriod"));
		cluster.setClusSvcHangTimeout(HypervProviderUtils.getHypervIntProperty(inst, "ClusSvcHangTimeout"));
		cluster.setClusSvcRegroupOpeningTimeout(HypervProviderUtils.getHypervIntProperty(inst, "ClusSvcRegroupOpeningTimeout"));
		cluster.setPlumbAllCrossSubnetRoutes(HypervProviderUtils.getHypervIntProperty(inst, "PlumbAllCrossSubnetRoutes"));
		cluster.setClusSvcRegroupStageTimeout(HypervProviderUtils.getHypervIntProperty(inst, "ClusSvcRegroupStageTimeout"));
		cluster.setClusSvcRegroupPruningTimeout(HypervProviderUtils.getHypervIntProperty(inst, "ClusSvcRegroupPruningTimeout"));
		cluster.setClusSvcRegroupTickInMilliseconds(HypervProviderUtils.getHypervIntProperty(inst, "ClusSvcRegroupTickInMilliseconds"));
		cluster.setClusterLogSize(HypervProviderUtils.getHypervIntProperty(inst, "ClusterLogSize"));
		cluster.setClusterLogLevel(HypervProviderUtils.getHypervIntProperty(inst, "ClusterLogLevel"));
		cluster.setLogResourceControls(HypervProviderUtils.getHypervIntProperty(inst, "LogResourceControls"));
		cluster.setHangRecoveryAction(HypervProviderUtils.getHypervIntProperty(inst, "HangRecoveryAction"));
		cluster.setSameSubnetDelay(HypervProviderUtils.getHypervIntProperty(inst, "SameSubnetDelay"));
		cluster.setCrossSubnetDelay(HypervProviderUtils.getHypervIntProperty(inst, "CrossSubnetDelay"));
		cluster.setSameSubnetThreshold(HypervProviderUtils.getHypervIntProperty(inst, "SameSubnetThreshold"));
		cluster.setCrossSubnetThreshold(HypervProviderUtils.getHypervIntProperty(inst, "CrossSubnetThreshold"));
		cluster.setBackupInProgress(HypervProviderUtils.getHypervIntProperty(inst, "BackupInProgress"));
		cluster.setRequestReplyTimeout(HypervProviderUtils.getHypervIntProperty(inst, "RequestReplyTimeout"));
		cluster.setWitnessRestartInterval(HypervProviderUtils.getHypervIntProperty(inst, "WitnessRestartInterval"));
		cluster.setSecurityLevel(HypervProviderUtils.getHypervIntProperty(inst, "SecurityLevel"));
		cluster.setWitnessDatabaseWriteTimeout(HypervProviderUtils.getHypervIntProperty(inst, "WitnessDatabaseWriteTimeout"));
		cluster.setAddEvictDelay(HypervProviderUtils.getHypervIntProperty(inst, "AddEvictDelay"));
		cluster.setFixQuorum(HypervProviderUtils.getHypervIntProperty(inst, "FixQuorum"));
		cluster.setPreventQuorum(HypervProviderUtils.getHypervIntProperty(inst, "PreventQuorum"));
		cluster.setIgnorePersistentStateOnStartup(HypervProviderUtils.getHypervIntProperty(inst, "IgnorePersistentStateOnStartup"));
		cluster.setSharedVolumesRoot(HypervProviderUtils.getHypervStringProperty(inst, "SharedVolumesRoot"));
		cluster.setWitnessDynamicWeight(HypervProviderUtils.getHypervIntProperty(inst, "WitnessDynamicWeight"));
		cluster.setAdminAccessPoint(HypervProviderUtils.getHypervIntProperty(inst, "AdminAccessPoint"));
		cluster.setClusterFunctionalLevel(HypervProviderUtils.getHypervIntProperty(inst, "ClusterFunctionalLevel"));
		cluster.setResiliencyLevel(HypervProviderUtils.getHypervIntProperty(inst, "ResiliencyLevel"));
		cluster.setResiliencyDefaultPeriod(HypervProviderUtils.getHypervIntProperty(inst, "ResiliencyDefaultPeriod"));
		cluster.setGracePeriodEnabled(HypervProviderUtils.getHypervIntProperty(inst, "GracePeriodEnabled"));
		cluster.setGracePeriodTimeout(HypervProviderUtils.getHypervIntProperty(inst, "GracePeriodTimeout"));
		cluster.setQuarantineDuration(HypervProviderUtils.getHypervIntProperty(inst, "QuarantineDuration"));
		cluster.setEnableSharedVolumes(HypervProviderUtils.getHypervIntProperty(inst, "EnableSharedVolumes"));
		cluster.setBlockCacheSize(HypervProviderUtils.getHypervIntProperty(inst, "BlockCacheSize"));
		cluster.setClusterEnforcedAntiAffinity(HypervProviderUtils.getHypervIntProperty(inst, "ClusterEnforcedAntiAffinity"));
		cluster.setSharedVolumeVssWriterOperationTimeout(HypervProviderUtils.getHypervIntProperty(inst, "SharedVolumeVssWriterOperationTimeout"));
		// This flag is read with the string getter, unlike the neighbouring cluster settings, so
		// the model receives its text form.
		cluster.setUseClientAccessNetworksForSharedVolumes(HypervProviderUtils.getHypervStringProperty(inst, "UseClientAccessNetworksForSharedVolumes"));
		cluster.setSharedVolumeCompatibleFilters(HypervProviderUtils.getHypervStringArrayProperty(inst, "SharedVolumeCompatibleFilters"));
		cluster.setSharedVolumeIncompatibleFilters(HypervProviderUtils.getHypervStringArrayProperty(inst, "SharedVolumeIncompatibleFilters"));
		cluster.setClusterGroupWaitDelay(HypervProviderUtils.getHypervIntProperty(inst, "ClusterGroupWaitDelay"));
		cluster.setMinimumPreemptorPriority(HypervProviderUtils.getHypervIntProperty(inst, "MinimumPreemptorPriority"));
		cluster.setMinimumNeverPreemptPriority(HypervProviderUtils.getHypervIntProperty(inst, "MinimumNeverPreemptPriority"));
		cluster.setShutdownTimeoutInMinutes(HypervProviderUtils.getHypervIntProperty(inst, "ShutdownTimeoutInMinutes"));
		cluster.setRootMemoryReserved(HypervProviderUtils.getHypervIntProperty(inst, "RootMemoryReserved"));
		cluster.setSharedVolumeSecurityDescriptor(HypervProviderUtils.getHypervShortArrayProperty(inst, "SharedVolumeSecurityDescriptor"));
		cluster.setRouteHistoryLength(HypervProviderUtils.getHypervIntProperty(inst, "RouteHistoryLength"));
		// DumpPolicy is the only property in this method read as a long. Switching it to the int
		// getter would change how large values are carried into the model.
		cluster.setDumpPolicy(HypervProviderUtils.getHypervLongProperty(inst, "DumpPolicy"));
		cluster.setDynamicQuorumEnabled(HypervProviderUtils.getHypervIntProperty(inst, "DynamicQuorumEnabled"));
		// RecentEventsResetTime is read as a plain string, not through the date helper used for
		// InstallDate, so callers get the text exactly as the host returned it.
		cluster.setRecentEventsResetTime(HypervProviderUtils.getHypervStringProperty(inst, "RecentEventsResetTime"));
		cluster.setDrainOnShutdown(HypervProviderUtils.getHypervIntProperty(inst, "DrainOnShutdown"));
		cluster.setDatabaseReadWriteMode(HypervProviderUtils.getHypervIntProperty(inst, "DatabaseReadWriteMode"));
		cluster.setNetftIPSecEnabled(HypervProviderUtils.getHypervIntProperty(inst, "NetftIPSecEnabled"));
		cluster.setCsvBalancer(HypervProviderUtils.getHypervIntProperty(inst, "CsvBalancer"));
		cluster.setMessageBufferLength(HypervProviderUtils.getHypervIntProperty(inst, "MessageBufferLength"));
		cluster.setVirtualStorageArrayNotificationInterval(HypervProviderUtils.getHypervIntProperty(inst, "VirtualStorageArrayNotificationInterval"));
		cluster.setVirtualStorageArrayIOLatencyThreshold(HypervProviderUtils.getHypervIntProperty(inst, "VirtualStorageArrayIOLatencyThreshold"));
		cluster.setVirtualStorageArrayStorageOptFlags(HypervProviderUtils.getHypervIntProperty(inst, "VirtualStorageArrayStorageOptFlags"));
		cluster.setVirtualStorageArrayStorageBusTypes(HypervProviderUtils.getHypervIntProperty(inst, "VirtualStorageArrayStorageBusTypes"));
		cluster.setVirtualStorageArrayEnabled(HypervProviderUtils.getHypervIntProperty(inst, "VirtualStorageArrayEnabled"));
		// The remote names use the upper-case "DAS" prefix while the setters use "Das". The string
		// literal, not the setter name, decides which property is read.
		cluster.setDasModeEnabled(HypervProviderUtils.getHypervIntProperty(inst, "DASModeEnabled"));
		cluster.setDasModeBusTypes(HypervProviderUtils.getHypervIntProperty(inst, "DASModeBusTypes"));
		cluster.setDasModeOptimizations(HypervProviderUtils.getHypervIntProperty(inst, "DASModeOptimizations"));
		cluster.setDasModeIOLatencyThreshold(HypervProviderUtils.getHypervIntProperty(inst, "DASModeIOLatencyThreshold"));
		cluster.setLowerQuorumPriorityNodeId(HypervProviderUtils.getHypervIntProperty(inst, "LowerQuorumPriorityNodeId"));
		
		return cluster;
	}
	
	/**
	 * Enumerates every MSCluster_Node instance and maps each one, returning them in enumeration
	 * order. It returns an empty list, not an exception, when the host reports no nodes, which is
	 * how getNode ends up throwing.
	 */
	List<WmiMsClusterNode> getNodes(HypervClient vClient) {
		
		List<WmiMsClusterNode> nodeList = new ArrayList<WmiMsClusterNode>();
		WsmanConnection connection = (WsmanConnection) vClient.getConnection();
		ManagedReference ref = connection.newReference(namespace + "MSCluster_Node");
		WsmanEnumeration wsEnum = HypervProviderUtils.wsmanEnumerate(ref);
		// hasNext is checked before each fetch, so the loop ends cleanly at the end of the
		// enumeration and each instance is mapped exactly once.
		while (wsEnum.hasNext()) {
			ManagedInstance inst = HypervProviderUtils.wsmanGetNextInstance(wsEnum);
			WmiMsClusterNode node = buildMsClusterNode(inst);
			nodeList.add(node);
		}
		return nodeList;
	}

	/**
	 * Finds a node by comparing id against each node's Id property. It calls getNodes every time,
	 * so each lookup re-enumerates and re-maps all nodes on the remote host. If several nodes
	 * share the id, the first one in enumeration order wins. A null id never matches because
	 * equals(null) is false, so that case ends in HypervNodeNotFoundException. For example, with
	 * nodes whose Ids are "1" and "2", getNode(client, "2") returns the second node and
	 * getNode(client, "3") throws.
	 */
	WmiMsClusterNode getNode(HypervClient vClient, String id) {
		
		List<WmiMsClusterNode> nodes = getNodes(vClient);
		for (WmiMsClusterNode node : nodes) {
			String nodeId = node.getId();
			// Nodes whose Id came back null are skipped instead of dereferenced, so a missing Id
			// on one node does not stop the search for the others.
			if (nodeId != null && nodeId.equals(id)) {
				return node;
			}
		}
		// Reached when no node matches, including when the node list is empty.
		throw new HypervNodeNotFoundException();
	}

	/**
	 * Maps a single MSCluster_Node instance by property name in the same way as
	 * buildMsClusterCluster. Its Id property is the key that getNode matches against.
	 */
	private WmiMsClusterNode buildMsClusterNode(ManagedInstance inst) {
		
		WmiMsClusterNode node = new WmiMsClusterNode();
		node.setCaption(HypervProviderUtils.getHypervStringProperty(inst, "Caption"));
		node.setCreationClassName(HypervProviderUtils.getHypervStringProperty(inst, "CreationClassName"));
		node.setInitialLoadInfo(HypervProviderUtils.getHypervStringArrayProperty(inst, "InitialLoadInfo"));
		node.setInstallDate(HypervProviderUtils.getHypervDateProperty(inst, "InstallDate"));
		node.setLastLoadInfo(HypervProviderUtils.getHypervStringProperty(inst, "LastLoadInfo"));
		node.setName(HypervProviderUtils.getHypervStringProperty(inst, "Name"));
		node.setNameFormat(HypervProviderUtils.getHypervStringProperty(inst, "NameFormat"));
		node.setOtherIdentifyingInfo(HypervProviderUtils.getHypervStringArrayProperty(inst, "OtherIdentifyingInfo"));
		node.setIdentifyingDescriptions(HypervProviderUtils.getHypervStringArrayProperty(inst, "IdentifyingDescriptions"));
		node.setDedicated(HypervProviderUtils.getHypervIntArrayProperty(inst, "Dedicated"));
		node.setPowerManagementCapabilities(HypervProviderUtils.getHypervIntArrayProperty(inst, "PowerManagementCapabilities"));
		// PowerManagementSupported is the only property in either builder read with the boolean
		// getter.
		node.setPowerManagementSupported(HypervProviderUtils.getHypervBooleanProperty(inst, "PowerManagementSupported"));
		node.setPowerState(HypervProviderUtils.getHypervIntProperty(inst, "PowerState"));
		node.setPrimaryOwnerContact(HypervProviderUtils.getHypervStringProperty(inst, "PrimaryOwnerContact"));
		node.setPrimaryOwnerName(HypervProviderUtils.getHypervStringProperty(inst, "PrimaryOwnerName"));
		node.setResetCapability(HypervProviderUtils.getHypervIntProperty(inst, "ResetCapability"));
		node.setRoles(HypervProviderUtils.getHypervStringArrayProperty(inst, "Roles"));
		node.setStatus(HypervProviderUtils.getHypervStringProperty(inst, "Status"));
		node.setDescription(HypervProviderUtils.getHypervStringProperty(inst, "Description"));
		node.setNodeWeight(HypervProviderUtils.getHypervIntProperty(inst, "NodeWeight"));
		node.setDynamicWeight(HypervProviderUtils.getHypervIntProperty(inst, "DynamicWeight"));
		node.setNodeHighestVersion(HypervProviderUtils.getHypervIntProperty(inst, "NodeHighestVersion"));
		node.setNodeLowestVersion(HypervProviderUtils.getHypervIntProperty(inst, "NodeLowestVersion"));
		node.setMajorVersion(HypervProviderUtils.getHypervIntProperty(inst, "MajorVersion"));
		node.setMinorVersion(HypervProviderUtils.getHypervIntProperty(inst, "MinorVersion"));
		node.setBuildNumber(HypervProviderUtils.getHypervIntProperty(inst, "BuildNumber"));
		// The remote name is upper-case "CSDVersion" and it is read as an int.
		node.setCsdVersion(HypervProviderUtils.getHypervIntProperty(inst, "CSDVersion"));
		// getNode compares against this value, so changing the property name or getter here
		// changes which node getNode finds.
		node.setId(HypervProviderUtils.getHypervStringProperty(inst, "Id"));
		node.setNodeInstanceID(HypervProviderUtils.getHypervStringProperty(inst, "NodeInstanceID"));
		node.setNodeDrainStatus(HypervProviderUtils.getHypervIntProperty(inst, "NodeDrainStatus"));
		node.setNodeDrainTarget(HypervProviderUtils.getHypervStringProperty(inst, "NodeDrainTarget"));
		node.setEnableEventLogReplication(HypervProviderUtils.getHypervIntProperty(inst, "EnableEventLogReplication"));
		node.setState(HypervProviderUtils.getHypervIntProperty(inst, "State"));
		node.setFlags(HypervProviderUtils.getHypervIntProperty(inst, "Flags"));
		node.setCharacteristics(HypervProviderUtils.getHypervIntProperty(inst, "Characteristics"));
		node.setNeedsPreventQuorum(HypervProviderUtils.getHypervIntProperty(inst, "NeedsPreventQuorum"));
		node.setFaultDomainId(HypervProviderUtils.getHypervStringProperty(inst, "FaultDomainId"));
		node.setStatusInformation(HypervProviderUtils.getHypervIntProperty(inst, "StatusInformation"));
		
		return node;
	}
}
