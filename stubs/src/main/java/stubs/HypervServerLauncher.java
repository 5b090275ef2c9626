/*
 * One synchronized handler checks the credentials and parses the SOAP request. answer then routes
 * it by Action to enumerate, Get or invoke, and the result or a SOAP fault is written into a fresh
 * envelope. Every instance lives in one inventory list as a class name plus ordered properties,
 * and its owner is the VM GUID for instances bound to a VM. Associations and snapshots rely on
 * that owner. Method calls change the list and the file map in place, so a later Get or Enumerate
 * sees the change.
 */
package stubs;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for a Hyper-V host's WS-Management service (WinRM on /wsman), which cannot be had here.
 * It holds a small inventory in memory: the host (Win32 computer system, product and operating
 * system), two VMs with their settings, SCSI controller, disk drive, virtual hard disk and network
 * adapter, the virtual hard disk image files and the snapshots, and answers the WS-Management
 * requests the Hyper-V provider sends: Get, Enumerate and Pull (plain, by selector filter and by
 * association), and the method invocations that start and stop VMs, create and delete disk images,
 * add, change and remove resource settings, and create, apply and delete snapshots; each changes
 * the inventory. Requests must carry the user and password by basic authentication.
 * Settings (system properties): hyperv.host and hyperv.port (127.0.0.1:5985), hyperv.user and
 * hyperv.password (Administrator, Passw0rd), hyperv.name (the host's computer name, HV-STANDIN).
 */
public class HypervServerLauncher {

	static final String V2 = "http://schemas.microsoft.com/wbem/wsman/1/wmi/root/virtualization/v2/";
	static final String CIMV2 = "http://schemas.microsoft.com/wbem/wsman/1/wmi/root/cimv2/";
	static final String SOAP = "http://www.w3.org/2003/05/soap-envelope";
	static final String WSA = "http://schemas.xmlsoap.org/ws/2004/08/addressing";
	static final String WSMAN = "http://schemas.dmtf.org/wbem/wsman/1/wsman.xsd";
	static final String ENUM = "http://schemas.xmlsoap.org/ws/2004/09/enumeration";
	static final String CIMB = "http://schemas.dmtf.org/wbem/wsman/1/cimbinding.xsd";
	static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";
	static final String CIM = "http://schemas.dmtf.org/wbem/wscim/1/common";

	static final String SCSI = "Microsoft:Hyper-V:Synthetic SCSI Controller";
	static final String DRIVE = "Microsoft:Hyper-V:Synthetic Disk Drive";
	static final String VHD = "Microsoft:Hyper-V:Virtual Hard Disk";
	static final String NIC = "Microsoft:Hyper-V:Synthetic Ethernet Port";
	static final int INVALID_STATE = 32775;
	static final int INVALID_PARAMETER = 32773;
	static final int FILE_NOT_FOUND = 32779;

	/** A value that is an endpoint reference to an instance. */
	static class Ref {
		final String cls;
		final Map<String, String> selectors = new LinkedHashMap<>();

		Ref(String cls, String... nameValues) {
			this.cls = cls;
			for (int i = 0; i < nameValues.length; i += 2) {
				selectors.put(nameValues[i], nameValues[i + 1]);
			}
		}
	}

	/** A CIM date-time value. */
	static class Dt {
		final String text;

		Dt(Date date) {
			this.text = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").format(date);
		}
	}

	/** One instance of a class: its properties in order, and the VM it belongs to. */
	static class Inst {
		final String cls;
		final Map<String, Object> props = new LinkedHashMap<>();
		String owner;

		Inst(String cls) {
			this.cls = cls;
		}

		Inst set(String name, Object value) {
			props.put(name, value);
			return this;
		}

		String str(String name) {
			Object v = props.get(name);
			return v instanceof String ? (String) v : null;
		}

		String namespace() {
			return (cls.startsWith("Win32_") || cls.startsWith("CIM_DataFile")) ? CIMV2 : V2;
		}
	}

	/** A virtual hard disk image file. */
	static class VhdFile {
		String path;
		String parentPath = "";
		int type;
		int format;
		long size;
		String diskId = UUID.randomUUID().toString().toUpperCase();
	}

	private final String hostName;
	private final String user;
	private final String password;
	private final List<Inst> inventory = new ArrayList<>();
	private final Map<String, VhdFile> files = new LinkedHashMap<>();
	private final Map<String, List<Inst>> enumerations = new HashMap<>();

	HypervServerLauncher(Properties settings) {
		hostName = settings.getProperty("hyperv.name", "HV-STANDIN");
		user = settings.getProperty("hyperv.user", "Administrator");
		password = settings.getProperty("hyperv.password", "Passw0rd");
		seed();
	}

	public static void main(String[] args) throws Exception {
		start(System.getProperties());
		System.out.println("Hyper-V stand-in listening on " + System.getProperty("hyperv.host", "127.0.0.1") + ":"
				+ System.getProperty("hyperv.port", "5985") + "/wsman");
	}

	public static HttpServer start(Properties settings) throws IOException {
		HypervServerLauncher host = new HypervServerLauncher(settings);
		HttpServer server = HttpServer.create(new InetSocketAddress(settings.getProperty("hyperv.host", "127.0.0.1"),
				Integer.parseInt(settings.getProperty("hyperv.port", "5985"))), 0);
		server.createContext("/wsman", host::handle);
		server.start();
		return server;
	}

	// ---------------------------------------------------------------------------------------------
	// The inventory

	private void seed() {
		add(new Inst("Win32_ComputerSystem").set("Name", hostName).set("Caption", hostName)
				.set("DNSHostName", hostName.toLowerCase()).set("Domain", "WORKGROUP").set("Workgroup", "WORKGROUP")
				.set("PartOfDomain", "false").set("Manufacturer", "Stand-in").set("Model", "Virtual host")
				.set("NumberOfProcessors", "2").set("NumberOfLogicalProcessors", "8")
				.set("TotalPhysicalMemory", "68719476736").set("SystemType", "x64-based PC")
				.set("CreationClassName", "Win32_ComputerSystem").set("Status", "OK"));
		add(new Inst("Win32_ComputerSystemProduct").set("Caption", "Computer System Product")
				.set("Name", "Virtual host").set("Vendor", "Stand-in").set("Version", "1.0")
				.set("IdentifyingNumber", hostName)
				.set("UUID", UUID.nameUUIDFromBytes(hostName.getBytes(StandardCharsets.UTF_8)).toString().toUpperCase()));
		add(new Inst("Win32_OperatingSystem").set("Caption", "Microsoft Windows Server 2016 Datacenter")
				.set("CSName", hostName).set("OSArchitecture", "64-bit"));
		add(new Inst("Msvm_ComputerSystem").set("Name", hostName).set("ElementName", hostName)
				.set("Caption", "Hosting Computer System").set("CreationClassName", "Msvm_ComputerSystem")
				.set("EnabledState", "2"));
		add(service("Msvm_VirtualSystemManagementService", "vmms"));
		add(service("Msvm_VirtualSystemSnapshotService", "vssnapsvc"));
		add(service("Msvm_ImageManagementService", "vhdsvc"));
		String definition = "Microsoft:Definition\\" + UUID.randomUUID().toString().toUpperCase() + "\\Default";
		add(rasd("Msvm_ResourceAllocationSettingData", definition, "6", SCSI, null));
		add(rasd("Msvm_ResourceAllocationSettingData", definition.replace("Default", "DriveDefault"), "22", DRIVE, null));
		add(rasd("Msvm_StorageAllocationSettingData", definition.replace("Default", "VhdDefault"), "31", VHD, null));
		add(nic(definition.replace("Default", "NicDefault"), "Default Network Adapter", null));
		addVm("vm-web", true);
		addVm("vm-db", false);
	}

	private void add(Inst inst) {
		inventory.add(inst);
	}

	private Inst service(String cls, String name) {
		return new Inst(cls).set("Name", name).set("CreationClassName", cls).set("SystemName", hostName)
				.set("SystemCreationClassName", "Msvm_ComputerSystem").set("ElementName", cls);
	}

	private void addVm(String name, boolean running) {
		String guid = UUID.nameUUIDFromBytes((hostName + name).getBytes(StandardCharsets.UTF_8)).toString().toUpperCase();
		Inst vm = new Inst("Msvm_ComputerSystem").set("Name", guid).set("ElementName", name)
				.set("Caption", "Virtual Machine").set("Description", "Microsoft Virtual Machine")
				.set("CreationClassName", "Msvm_ComputerSystem").set("InstanceID", "Microsoft:" + guid)
				.set("EnabledState", running ? "2" : "3").set("RequestedState", "12").set("HealthState", "5")
				.set("OperationalStatus", new String[] { "2" }).set("StatusDescriptions", new String[] { "Operating normally" })
				.set("InstallDate", new Dt(new Date())).set("TimeOfLastStateChange", new Dt(new Date()))
				.set("OnTimeInMilliseconds", running ? "3600000" : "0").set("NumberOfNumaNodes", "1")
				.set("EnhancedSessionModeState", "3");
		vm.owner = guid;
		add(vm);
		Inst shutdown = new Inst("Msvm_ShutdownComponent").set("SystemName", guid)
				.set("DeviceID", "Microsoft:" + guid + "\\ShutdownComponent").set("CreationClassName", "Msvm_ShutdownComponent")
				.set("SystemCreationClassName", "Msvm_ComputerSystem");
		shutdown.owner = guid;
		add(shutdown);
		Inst settings = new Inst("Msvm_VirtualSystemSettingData").set("InstanceID", "Microsoft:" + guid)
				.set("ElementName", name).set("VirtualSystemIdentifier", guid)
				.set("VirtualSystemType", "Microsoft:Hyper-V:System:Realized").set("Parent", "")
				.set("CreationTime", new Dt(new Date())).set("ConfigurationDataRoot", "C:\\Hyper-V\\" + name)
				.set("SnapshotDataRoot", "C:\\Hyper-V\\" + name).set("Version", "8.0");
		settings.owner = guid;
		add(settings);
		String controller = "Microsoft:" + guid + "\\" + UUID.randomUUID().toString().toUpperCase() + "\\0";
		add(rasd("Msvm_ResourceAllocationSettingData", controller, "6", SCSI, guid));
		String drive = "Microsoft:" + guid + "\\" + UUID.randomUUID().toString().toUpperCase() + "\\0\\0\\D";
		Inst driveInst = rasd("Msvm_ResourceAllocationSettingData", drive, "22", DRIVE, guid);
		driveInst.set("Parent", wmiPath("Msvm_ResourceAllocationSettingData", controller)).set("AddressOnParent", "0");
		add(driveInst);
		VhdFile file = new VhdFile();
		file.path = "C:\\Hyper-V\\" + name + "\\" + name + ".vhdx";
		file.type = 3;
		file.format = 3;
		file.size = 42949672960L;
		files.put(file.path.toLowerCase(), file);
		add(vhd(drive, file.path, guid));
		add(nic("Microsoft:" + guid + "\\" + UUID.randomUUID().toString().toUpperCase(), "Network Adapter", guid));
	}

	private String wmiPath(String cls, String instanceId) {
		return "\\\\" + hostName + "\\root\\virtualization\\v2:" + cls + ".InstanceID=\""
				+ instanceId.replace("\\", "\\\\") + "\"";
	}

	private Inst rasd(String cls, String instanceId, String type, String subType, String owner) {
		Inst inst = new Inst(cls).set("Caption", subType.substring(subType.lastIndexOf(':') + 1))
				.set("Description", "Settings for " + subType).set("ElementName", subType.substring(subType.lastIndexOf(':') + 1))
				.set("InstanceID", instanceId).set("ResourceType", type).set("OtherResourceType", "")
				.set("ResourceSubType", subType).set("PoolID", "").set("ConsumerVisibility", "3")
				.set("HostResource", new String[0]).set("AllocationUnits", "count").set("VirtualQuantity", "1")
				.set("Reservation", "0").set("Limit", "1").set("Weight", "0").set("AutomaticAllocation", "true")
				.set("AutomaticDeallocation", "true").set("Parent", "").set("Connection", new String[0])
				.set("Address", "").set("AddressOnParent", "").set("VirtualQuantityUnits", "count");
		inst.owner = owner;
		return inst;
	}

	private Inst vhd(String driveId, String path, String owner) {
		String id = driveId.substring(0, driveId.length() - 1) + "L";
		Inst inst = rasd("Msvm_StorageAllocationSettingData", id, "31", VHD, owner);
		return inst.set("ElementName", "Hard Disk Image").set("Parent", wmiPath("Msvm_ResourceAllocationSettingData", driveId))
				.set("HostResource", new String[] { path });
	}

	private Inst nic(String instanceId, String name, String owner) {
		Inst inst = rasd("Msvm_SyntheticEthernetPortSettingData", instanceId, "10", NIC, owner);
		return inst.set("ElementName", name).set("Address", "00155D" + instanceId.substring(instanceId.length() - 6).replace("-", "0"))
				.set("StaticMacAddress", "false").set("ClusterMonitored", "true").set("OtherEndpointMode", "")
				.set("VirtualSystemIdentifiers", new String[] { "{" + UUID.randomUUID() + "}" });
	}

	private static final Map<String, String> PARENT_CLASS = Map.of(
			"msvm_resourceallocationsettingdata", "CIM_ResourceAllocationSettingData",
			"msvm_storageallocationsettingdata", "CIM_ResourceAllocationSettingData",
			"msvm_syntheticethernetportsettingdata", "CIM_ResourceAllocationSettingData",
			"msvm_virtualsystemsettingdata", "CIM_VirtualSystemSettingData",
			"msvm_computersystem", "CIM_ComputerSystem");

	/** Whether an instance of cls is an instance of the asked class (itself or its parent class). */
	private static boolean isA(String cls, String asked) {
		// Only one parent level is known per class, so asking for a more distant base class such
		// as CIM_ManagedElement finds nothing here, while WMI returns the instances of every
		// derived class.
		return cls.equalsIgnoreCase(asked) || asked.equalsIgnoreCase(PARENT_CLASS.get(cls.toLowerCase()));
	}

	private List<Inst> instancesOf(String asked) {
		List<Inst> list = new ArrayList<>();
		for (Inst inst : inventory) {
			if (isA(inst.cls, asked)) {
				list.add(inst);
			}
		}
		return list;
	}

	/** Selectors match when each names a property of equal value (class name selectors aside). */
	private static boolean matches(Inst inst, Map<String, String> selectors) {
		for (Map.Entry<String, String> s : selectors.entrySet()) {
			String value = null;
			for (Map.Entry<String, Object> p : inst.props.entrySet()) {
				if (p.getKey().equalsIgnoreCase(s.getKey()) && p.getValue() instanceof String) {
					value = (String) p.getValue();
				}
			}
			if (value == null && s.getKey().endsWith("CreationClassName")) {
				continue;
			}
			if (value == null || !value.equalsIgnoreCase(s.getValue())) {
				return false;
			}
		}
		return true;
	}

	private Inst find(Ref ref) {
		for (Inst inst : instancesOf(ref.cls)) {
			if (matches(inst, ref.selectors)) {
				return inst;
			}
		}
		return null;
	}

	// ---------------------------------------------------------------------------------------------
	// WS-Management over HTTP

	private synchronized void handle(HttpExchange exchange) throws IOException {
		try {
			String expected = "Basic " + Base64.getEncoder()
					.encodeToString((user + ":" + password).getBytes(StandardCharsets.UTF_8));
			// Only Basic authentication with the configured user and password is accepted; WinRM
			// on a Windows host also offers Negotiate and Kerberos, which get 401 here.
			if (!expected.equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
				exchange.getResponseHeaders().add("WWW-Authenticate", "Basic realm=\"WSMAN\"");
				exchange.sendResponseHeaders(401, -1);
				return;
			}
			Document request = parse(exchange.getRequestBody().readAllBytes());
			Element header = child(request.getDocumentElement(), SOAP, "Header");
			Element body = child(request.getDocumentElement(), SOAP, "Body");
			String action = text(child(header, WSA, "Action"));
			String resourceUri = text(child(header, WSMAN, "ResourceURI"));
			Map<String, String> selectors = selectors(child(header, WSMAN, "SelectorSet"));
			Document response = newDocument();
			Element responseBody = envelope(response, action + "Response", text(child(header, WSA, "MessageID")));
			int status = 200;
			try {
				answer(action, resourceUri, selectors, body, responseBody);
			} catch (Fault fault) {
				status = 500;
				removeChildren(responseBody);
				fault.write(responseBody);
			}
			byte[] bytes = serialize(response);
			exchange.getResponseHeaders().add("Content-Type", "application/soap+xml;charset=UTF-8");
			exchange.sendResponseHeaders(status, bytes.length);
			try (OutputStream os = exchange.getResponseBody()) {
				os.write(bytes);
			}
		} catch (Exception e) {
			exchange.sendResponseHeaders(400, -1);
		} finally {
			exchange.close();
		}
	}

	/** A SOAP fault to send back. */
	static class Fault extends Exception {
		private static final long serialVersionUID = 1L;
		final String subcode;

		Fault(String subcode, String reason) {
			super(reason);
			this.subcode = subcode;
		}

		void write(Element body) {
			Element fault = add(body, SOAP, "s:Fault", null);
			Element code = add(fault, SOAP, "s:Code", null);
			add(code, SOAP, "s:Value", "s:Sender");
			add(add(code, SOAP, "s:Subcode", null), SOAP, "s:Value", subcode);
			add(add(fault, SOAP, "s:Reason", null), SOAP, "s:Text", getMessage());
			add(fault, SOAP, "s:Detail", getMessage());
		}
	}

	private void answer(String action, String resourceUri, Map<String, String> selectors, Element body, Element out)
			throws Fault {
		String cls = resourceUri.substring(resourceUri.lastIndexOf('/') + 1);
		String namespace = resourceUri.substring(0, resourceUri.lastIndexOf('/') + 1);
		// Only the virtualization v2 and cimv2 namespaces are served; any other WMI namespace that
		// WinRM would reach gets InvalidResourceURI.
		if (!namespace.equals(V2) && !namespace.equals(CIMV2)) {
			throw new Fault("w:InvalidResourceURI", "The WS-Management service cannot process the request: "
					+ "the resource URI " + resourceUri + " is not supported");
		}
		if (action.equals(ENUM + "/Enumerate")) {
			List<Inst> items = enumerate(cls, child(child(body, ENUM, "Enumerate"), WSMAN, "Filter"));
			String context = "uuid:" + UUID.randomUUID().toString().toUpperCase();
			enumerations.put(context, items);
			add(add(out, ENUM, "n:EnumerateResponse", null), ENUM, "n:EnumerationContext", context);
		} else if (action.equals(ENUM + "/Pull")) {
			Element pull = child(body, ENUM, "Pull");
			String context = text(child(pull, ENUM, "EnumerationContext"));
			List<Inst> items = enumerations.get(context);
			if (items == null) {
				throw new Fault("n:InvalidEnumerationContext", "The enumeration context is not valid");
			}
			Element max = child(pull, ENUM, "MaxElements");
			int n = max == null ? 1 : Integer.parseInt(text(max));
			Element response = add(out, ENUM, "n:PullResponse", null);
			Element list = add(response, ENUM, "n:Items", null);
			for (Iterator<Inst> it = items.iterator(); n > 0 && it.hasNext(); n--) {
				write(list, it.next());
				it.remove();
			}
			if (items.isEmpty()) {
				enumerations.remove(context);
				add(response, ENUM, "n:EndOfSequence", null);
			} else {
				add(response, ENUM, "n:EnumerationContext", context);
			}
		} else if (action.equals("http://schemas.xmlsoap.org/ws/2004/09/transfer/Get")) {
			Ref ref = new Ref(cls);
			ref.selectors.putAll(selectors);
			Inst inst = find(ref);
			if (inst == null) {
				throw new Fault("w:InvalidSelectors", "No instance of " + cls + " matches the selectors " + selectors);
			}
			write(out, inst);
		} else if (action.startsWith(resourceUri + "/")) {
			String method = action.substring(resourceUri.length() + 1);
			Ref ref = new Ref(cls);
			ref.selectors.putAll(selectors);
			Inst target = cls.equals("CIM_DataFile") ? null : find(ref);
			if (target == null && !cls.equals("CIM_DataFile")) {
				throw new Fault("w:InvalidSelectors", "No instance of " + cls + " matches the selectors " + selectors);
			}
			Element input = firstElement(body);
			Element output = add(out, resourceUri, "p:" + method + "_OUTPUT", null);
			invoke(target == null ? cls : target.cls, method, target, selectors, input, output);
		} else {
			throw new Fault("a:ActionNotSupported", "The action " + action + " is not supported");
		}
	}

	private List<Inst> enumerate(String cls, Element filter) throws Fault {
		if (filter == null) {
			if (cls.equals("*")) {
				throw new Fault("w:CannotProcessFilter", "Enumerating all classes needs a filter");
			}
			return instancesOf(cls);
		}
		Element association = child(filter, CIMB, "AssociatedInstances");
		List<Inst> result = new ArrayList<>();
		if (association != null) {
			Ref object = readRef(child(association, CIMB, "Object"));
			String associationClass = text(child(association, CIMB, "AssociationClassName"));
			String resultClass = text(child(association, CIMB, "ResultClassName"));
			Inst source = find(object);
			if (source == null) {
				throw new Fault("w:InvalidSelectors", "The associated object does not exist");
			}
			for (Inst inst : inventory) {
				if (inst == source || source.owner == null || !source.owner.equals(inst.owner)
						|| (resultClass != null && !isA(inst.cls, resultClass))) {
					continue;
				}
				// Only these two association classes are followed, and only between instances of
				// the same VM, so any other association, or a source without an owner such as the
				// host, gives an empty list. A snapshot's components come out as the VM's live
				// devices, not the copies Hyper-V keeps with a snapshot.
				boolean component = "Msvm_VirtualSystemSettingDataComponent".equalsIgnoreCase(associationClass)
						&& source.cls.equals("Msvm_VirtualSystemSettingData")
						&& (inst.cls.endsWith("AllocationSettingData") || inst.cls.endsWith("PortSettingData"));
				boolean defines = "Msvm_SettingsDefineState".equalsIgnoreCase(associationClass)
						&& source.cls.equals("Msvm_ComputerSystem") && inst.cls.equals("Msvm_VirtualSystemSettingData")
						&& "Microsoft:Hyper-V:System:Realized".equals(inst.str("VirtualSystemType"));
				if (component || defines) {
					result.add(inst);
				}
			}
			return result;
		}
		Map<String, String> selectors = selectors(child(filter, WSMAN, "SelectorSet"));
		for (Inst inst : instancesOf(cls)) {
			if (matches(inst, selectors)) {
				result.add(inst);
			}
		}
		return result;
	}

	// ---------------------------------------------------------------------------------------------
	// Methods

	private void invoke(String cls, String method, Inst target, Map<String, String> selectors, Element input,
			Element out) throws Fault {
		int result;
		switch (cls + "." + method) {
		case "Msvm_ComputerSystem.RequestStateChange":
			result = changeState(target, param(input, "RequestedState"));
			break;
		case "Msvm_ShutdownComponent.InitiateShutdown":
			// The Force and Reason inputs are not read; the VM named by SystemName is simply
			// turned off at once.
			result = changeState(find(new Ref("Msvm_ComputerSystem", "Name", target.str("SystemName"))), "3");
			break;
		case "Msvm_ImageManagementService.CreateVirtualHardDisk":
			result = createVhd(cimXml(param(input, "VirtualDiskSettingData")));
			break;
		case "Msvm_ImageManagementService.GetVirtualHardDiskSettingData":
			result = vhdSettingData(param(input, "Path"), out);
			break;
		case "CIM_DataFile.Delete":
			result = deleteFile(selectors.get("Name"));
			break;
		case "Msvm_VirtualSystemManagementService.AddResourceSettings":
			// Only the first ResourceSettings element is read, though the method takes an array
			// and WMI adds each entry.
			result = addResource(readRef(child(input, input.getNamespaceURI(), "AffectedConfiguration")),
					cimXml(param(input, "ResourceSettings")), out);
			break;
		case "Msvm_VirtualSystemManagementService.ModifyResourceSettings":
			// As with adding, only the first ResourceSettings entry is used.
			result = modifyResource(cimXml(param(input, "ResourceSettings")), out);
			break;
		case "Msvm_VirtualSystemManagementService.RemoveResourceSettings":
			// Only the first reference is removed, though WMI takes an array of them.
			result = removeResource(readRef(child(input, input.getNamespaceURI(), "ResourceSettings")));
			break;
		case "Msvm_VirtualSystemSnapshotService.CreateSnapshot":
			result = createSnapshot(readRef(child(input, input.getNamespaceURI(), "AffectedSystem")), out);
			break;
		case "Msvm_VirtualSystemSnapshotService.ApplySnapshot":
			result = applySnapshot(readRef(child(input, input.getNamespaceURI(), "Snapshot")));
			break;
		case "Msvm_VirtualSystemSnapshotService.DestroySnapshot":
			result = destroySnapshot(readRef(child(input, input.getNamespaceURI(), "AffectedSnapshot")), false);
			break;
		case "Msvm_VirtualSystemSnapshotService.DestroySnapshotTree":
			result = destroySnapshot(readRef(child(input, input.getNamespaceURI(), "SnapshotSettingData")), true);
			break;
		default:
			throw new Fault("a:ActionNotSupported", "The method " + method + " of " + cls + " is not supported");
		}
		// Every method completes before the answer and reports 0 or an error code; Hyper-V returns
		// 4096 with a job reference for long operations, which never happens here.
		add(out, out.getNamespaceURI(), "p:ReturnValue", String.valueOf(result));
	}

	/** 2 runs a VM, 3 turns it off; asking for the state it is in is refused. */
	private int changeState(Inst vm, String requested) {
		// Other states that WMI accepts, such as pause, save or reset, get 32775 here.
		if (vm == null || !("2".equals(requested) || "3".equals(requested)) || requested.equals(vm.str("EnabledState"))) {
			return INVALID_STATE;
		}
		// The change takes effect at once, with no transitional starting or stopping state in
		// between.
		vm.set("EnabledState", requested).set("TimeOfLastStateChange", new Dt(new Date()));
		if ("3".equals(requested)) {
			vm.set("OnTimeInMilliseconds", "0");
		}
		return 0;
	}

	private int createVhd(Map<String, Object> data) {
		String path = (String) data.get("Path");
		// No file is written: the disk exists only as an entry in the files map, so the host's
		// file system never sees it.
		if (path == null || path.isEmpty() || files.containsKey(path.toLowerCase())) {
			return INVALID_STATE;
		}
		VhdFile file = new VhdFile();
		file.path = path;
		file.type = Integer.parseInt((String) data.getOrDefault("Type", "3"));
		file.format = Integer.parseInt((String) data.getOrDefault("Format", "3"));
		file.size = Long.parseLong((String) data.getOrDefault("MaxInternalSize", "0"));
		String parent = (String) data.get("ParentPath");
		if (file.type == 4) {
			if (parent == null || !files.containsKey(parent.toLowerCase())) {
				return FILE_NOT_FOUND;
			}
			file.parentPath = parent;
		}
		files.put(path.toLowerCase(), file);
		return 0;
	}

	private int vhdSettingData(String path, Element out) {
		VhdFile file = path == null ? null : files.get(path.toLowerCase());
		if (file == null) {
			return FILE_NOT_FOUND;
		}
		StringBuilder xml = new StringBuilder("<INSTANCE CLASSNAME=\"Msvm_VirtualHardDiskSettingData\">");
		String[][] props = { { "InstanceID", "Microsoft:" + file.diskId }, { "Caption", "Virtual Hard Disk Setting Data" },
				{ "Description", "Setting Data for a Virtual Hard Disk." }, { "ElementName", file.path },
				{ "Type", String.valueOf(file.type) }, { "Format", String.valueOf(file.format) }, { "Path", file.path },
				{ "ParentPath", file.parentPath }, { "MaxInternalSize", String.valueOf(file.size) },
				{ "BlockSize", "33554432" }, { "LogicalSectorSize", "512" }, { "PhysicalSectorSize", "4096" },
				{ "VirtualDiskId", file.diskId } };
		for (String[] p : props) {
			xml.append("<PROPERTY NAME=\"").append(p[0]).append("\" TYPE=\"string\"><VALUE>").append(escape(p[1]))
					.append("</VALUE></PROPERTY>");
		}
		add(out, out.getNamespaceURI(), "p:SettingData", xml.append("</INSTANCE>").toString());
		return 0;
	}

	private int deleteFile(String path) {
		// Only entries made here can be deleted; any other path, even of a real host file, returns
		// 2.
		if (path == null || files.remove(path.toLowerCase()) == null) {
			return 2;
		}
		return 0;
	}

	private int addResource(Ref vmRef, Map<String, Object> data, Element out) {
		Inst vm = find(vmRef);
		String subType = (String) data.get("ResourceSubType");
		if (vm == null || vm.owner == null || subType == null) {
			return INVALID_PARAMETER;
		}
		String cls = subType.equals(VHD) ? "Msvm_StorageAllocationSettingData"
				: subType.equals(NIC) ? "Msvm_SyntheticEthernetPortSettingData" : "Msvm_ResourceAllocationSettingData";
		String id = "Microsoft:" + vm.owner + "\\" + UUID.randomUUID().toString().toUpperCase();
		Object address = data.get("AddressOnParent");
		if (subType.equals(SCSI)) {
			id += "\\0";
		} else if (subType.equals(DRIVE)) {
			id += "\\0\\" + (address == null || "".equals(address) ? "0" : address) + "\\D";
		} else if (subType.equals(VHD)) {
			id += "\\0\\0\\L";
		}
		Inst inst = subType.equals(NIC) ? nic(id, "Network Adapter", vm.owner)
				: rasd(cls, id, (String) data.getOrDefault("ResourceType", "1"), subType, vm.owner);
		for (Map.Entry<String, Object> p : data.entrySet()) {
			if (!p.getKey().equals("InstanceID") && inst.props.containsKey(p.getKey()) && p.getValue() != null) {
				inst.set(p.getKey(), p.getValue());
			}
		}
		if (subType.equals(VHD)) {
			String[] paths = (String[]) inst.props.get("HostResource");
			if (paths.length == 0 || !files.containsKey(paths[0].toLowerCase())) {
				return FILE_NOT_FOUND;
			}
		}
		add(inst);
		Element refs = add(out, out.getNamespaceURI(), "p:ResultingResourceSettings", null);
		writeRef(refs, new Ref(cls, "InstanceID", id));
		return 0;
	}

	private int modifyResource(Map<String, Object> data, Element out) {
		Inst inst = find(new Ref("CIM_ResourceAllocationSettingData", "InstanceID", (String) data.get("InstanceID")));
		if (inst == null || inst.owner == null) {
			return INVALID_PARAMETER;
		}
		// Only these three properties are copied; any other property in the embedded instance is
		// dropped without error, where WMI applies every writable one.
		for (String name : new String[] { "ElementName", "Address", "StaticMacAddress" }) {
			if (data.get(name) != null) {
				inst.set(name, data.get(name));
			}
		}
		writeRef(add(out, out.getNamespaceURI(), "p:ResultingResourceSettings", null),
				new Ref(inst.cls, "InstanceID", inst.str("InstanceID")));
		return 0;
	}

	private int removeResource(Ref ref) {
		Inst inst = find(ref);
		if (inst == null || inst.owner == null) {
			return INVALID_PARAMETER;
		}
		inventory.remove(inst);
		return 0;
	}

	private int createSnapshot(Ref vmRef, Element out) {
		Inst vm = find(vmRef);
		if (vm == null || vm.owner == null) {
			return INVALID_PARAMETER;
		}
		Inst current = currentSnapshot(vm.owner);
		String id = "Microsoft:" + UUID.randomUUID().toString().toUpperCase();
		// The SnapshotSettings and SnapshotType inputs are not read, and no device settings are
		// copied; only a settings-data instance is added.
		Inst snapshot = new Inst("Msvm_VirtualSystemSettingData").set("InstanceID", id)
				.set("ElementName", vm.str("ElementName") + " - (" + new SimpleDateFormat("dd.MM.yyyy - HH:mm:ss").format(new Date()) + ")")
				.set("VirtualSystemIdentifier", vm.owner).set("VirtualSystemType", "Microsoft:Hyper-V:Snapshot:Realized")
				.set("Parent", current == null ? "" : wmiPath("Msvm_VirtualSystemSettingData", current.str("InstanceID")))
				.set("CreationTime", new Dt(new Date())).set("Version", "8.0");
		snapshot.owner = vm.owner;
		add(snapshot);
		vm.set("_current", id);
		writeRef(add(out, out.getNamespaceURI(), "p:ResultingSnapshot", null),
				new Ref("Msvm_VirtualSystemSettingData", "InstanceID", id));
		return 0;
	}

	private Inst currentSnapshot(String vmGuid) {
		Inst vm = find(new Ref("Msvm_ComputerSystem", "Name", vmGuid));
		String current = vm == null ? null : vm.str("_current");
		return current == null ? null : find(new Ref("Msvm_VirtualSystemSettingData", "InstanceID", current));
	}

	private Inst snapshot(Ref ref) {
		Inst inst = find(ref);
		return inst != null && String.valueOf(inst.str("VirtualSystemType")).startsWith("Microsoft:Hyper-V:Snapshot") ? inst : null;
	}

	/** A VM takes the state of the snapshot it is put back to: turned off, with that snapshot current. */
	private int applySnapshot(Ref ref) {
		Inst snapshot = snapshot(ref);
		if (snapshot == null) {
			return INVALID_PARAMETER;
		}
		Inst vm = find(new Ref("Msvm_ComputerSystem", "Name", snapshot.owner));
		// Nothing is rolled back: device settings and disk files keep their current values, and
		// even a running VM is just marked off.
		vm.set("EnabledState", "3").set("_current", snapshot.str("InstanceID"));
		return 0;
	}

	/** One snapshot goes and its children take its parent; a tree goes with all below it. */
	private int destroySnapshot(Ref ref, boolean tree) {
		Inst snapshot = snapshot(ref);
		if (snapshot == null) {
			return INVALID_PARAMETER;
		}
		String path = wmiPath("Msvm_VirtualSystemSettingData", snapshot.str("InstanceID"));
		for (Inst child : new ArrayList<>(inventory)) {
			if (path.equals(child.str("Parent"))) {
				if (tree) {
					destroySnapshot(new Ref("Msvm_VirtualSystemSettingData", "InstanceID", child.str("InstanceID")), true);
				} else {
					child.set("Parent", snapshot.str("Parent"));
				}
			}
		}
		// No disk files are merged or removed; only the settings-data instances go.
		inventory.remove(snapshot);
		Inst vm = find(new Ref("Msvm_ComputerSystem", "Name", snapshot.owner));
		if (snapshot.str("InstanceID").equals(vm.str("_current"))) {
			String parent = snapshot.str("Parent");
			vm.set("_current", parent.isEmpty() ? null : parent.substring(parent.indexOf("=\"") + 2, parent.length() - 1));
		}
		return 0;
	}

	// ---------------------------------------------------------------------------------------------
	// XML

	private static String param(Element input, String name) {
		Element e = child(input, input.getNamespaceURI(), name);
		return e == null ? null : e.getTextContent();
	}

	/** The properties of a CIM-XML INSTANCE: a string each, or a string array. */
	private static Map<String, Object> cimXml(String xml) throws Fault {
		Map<String, Object> props = new LinkedHashMap<>();
		if (xml == null) {
			return props;
		}
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			Element root = factory.newDocumentBuilder().parse(new InputSource(new StringReader(xml))).getDocumentElement();
			for (Node n = root.getFirstChild(); n != null; n = n.getNextSibling()) {
				if (!(n instanceof Element)) {
					continue;
				}
				Element p = (Element) n;
				if (p.getTagName().equals("PROPERTY")) {
					Element value = child(p, null, "VALUE");
					props.put(p.getAttribute("NAME"), value == null ? null : value.getTextContent());
				} else if (p.getTagName().equals("PROPERTY.ARRAY")) {
					Element array = child(p, null, "VALUE.ARRAY");
					List<String> values = new ArrayList<>();
					for (Node v = array == null ? null : array.getFirstChild(); v != null; v = v.getNextSibling()) {
						if (v instanceof Element) {
							values.add(v.getTextContent());
						}
					}
					props.put(p.getAttribute("NAME"), values.toArray(new String[0]));
				}
			}
		} catch (Exception e) {
			throw new Fault("w:InvalidParameter", "The embedded instance cannot be read: " + e.getMessage());
		}
		return props;
	}

	private void write(Element parent, Inst inst) {
		String ns = inst.namespace() + inst.cls;
		Element e = add(parent, ns, "p:" + inst.cls, null);
		for (Map.Entry<String, Object> p : inst.props.entrySet()) {
			if (p.getKey().startsWith("_")) {
				continue;
			}
			Object v = p.getValue();
			if (v instanceof String[]) {
				for (String s : (String[]) v) {
					add(e, ns, "p:" + p.getKey(), s);
				}
			} else if (v instanceof Dt) {
				add(add(e, ns, "p:" + p.getKey(), null), CIM, "cim:Datetime", ((Dt) v).text);
			} else if (v == null) {
				add(e, ns, "p:" + p.getKey(), null).setAttributeNS(XSI, "xsi:nil", "true");
			} else {
				add(e, ns, "p:" + p.getKey(), (String) v);
			}
		}
	}

	private void writeRef(Element parent, Ref ref) {
		add(parent, WSA, "a:Address", WSA + "/role/anonymous");
		Element params = add(parent, WSA, "a:ReferenceParameters", null);
		add(params, WSMAN, "w:ResourceURI", (ref.cls.startsWith("CIM_DataFile") ? CIMV2 : V2) + ref.cls);
		Element set = add(params, WSMAN, "w:SelectorSet", null);
		for (Map.Entry<String, String> s : ref.selectors.entrySet()) {
			add(set, WSMAN, "w:Selector", s.getValue()).setAttribute("Name", s.getKey());
		}
	}

	private static Ref readRef(Element epr) throws Fault {
		Element params = child(epr, WSA, "ReferenceParameters");
		Element uri = child(params, WSMAN, "ResourceURI");
		if (uri == null) {
			throw new Fault("w:InvalidParameter", "The reference has no resource URI");
		}
		String text = text(uri);
		Ref ref = new Ref(text.substring(text.lastIndexOf('/') + 1));
		ref.selectors.putAll(selectors(child(params, WSMAN, "SelectorSet")));
		return ref;
	}

	private static Map<String, String> selectors(Element set) {
		Map<String, String> map = new LinkedHashMap<>();
		for (Node n = set == null ? null : set.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element) {
				map.put(((Element) n).getAttribute("Name"), n.getTextContent());
			}
		}
		return map;
	}

	private static Element envelope(Document doc, String action, String relatesTo) {
		Element envelope = doc.createElementNS(SOAP, "s:Envelope");
		doc.appendChild(envelope);
		Element header = add(envelope, SOAP, "s:Header", null);
		add(header, WSA, "a:To", WSA + "/role/anonymous");
		add(header, WSA, "a:Action", action);
		add(header, WSA, "a:MessageID", "uuid:" + UUID.randomUUID().toString().toUpperCase());
		if (relatesTo != null) {
			add(header, WSA, "a:RelatesTo", relatesTo);
		}
		return add(envelope, SOAP, "s:Body", null);
	}

	private static Element add(Element parent, String ns, String name, String text) {
		Element e = parent.getOwnerDocument().createElementNS(ns, name);
		if (text != null) {
			e.setTextContent(text);
		}
		parent.appendChild(e);
		return e;
	}

	private static Element child(Element parent, String ns, String localName) {
		for (Node n = parent == null ? null : parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			String name = n.getLocalName() != null ? n.getLocalName() : n.getNodeName();
			if (n instanceof Element && localName.equals(name) && (ns == null || ns.equals(n.getNamespaceURI()))) {
				return (Element) n;
			}
		}
		return null;
	}

	private static Element firstElement(Element parent) {
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element) {
				return (Element) n;
			}
		}
		return null;
	}

	private static String text(Element e) {
		return e == null ? null : e.getTextContent().trim();
	}

	private static void removeChildren(Element e) {
		while (e.getFirstChild() != null) {
			e.removeChild(e.getFirstChild());
		}
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static Document parse(byte[] bytes) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		return factory.newDocumentBuilder().parse(new ByteArrayInputStream(bytes));
	}

	private static Document newDocument() throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		return factory.newDocumentBuilder().newDocument();
	}

	private static byte[] serialize(Document doc) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		TransformerFactory.newInstance().newTransformer().transform(new DOMSource(doc), new StreamResult(out));
		return out.toByteArray();
	}
}
