package stubs;

import com.vmware.vim25.GuestProcessInfo;

import com.sun.net.httpserver.HttpExchange;
import com.vmware.vim25.FileTransferInformation;
import com.vmware.vim25.GuestFileAttributes;
import com.vmware.vim25.GuestInfo;
import com.vmware.vim25.GuestNicInfo;
import com.vmware.vim25.NetIpConfigInfo;
import com.vmware.vim25.NetIpConfigInfoIpAddress;
import com.vmware.vim25.VirtualDevice;
import com.vmware.vim25.VirtualDeviceDeviceBackingInfo;
import com.vmware.vim25.VirtualEthernetCard;
import com.vmware.vim25.VirtualMachineConfigInfo;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Stream;

import org.dom4j.Element;

/**
 * Stands in for the guest operations of vCenter's VMs (GuestOperationsManager and its process manager), which
 * VMware Tools carries out inside a guest system. Each VM holds a guest account (the vcenter.guest.user and
 * vcenter.guest.password settings, root/vmware) and a process table, which starts with its init process; a call
 * whose guest authentication is not that account answers vCenter's InvalidGuestLogin fault. Each guest keeps its
 * files in memory (with the permissions a transfer sets): a file transfer hands out a URL of the stand-in's HTTP
 * server (/guestFile) to PUT or GET it. A started program is recorded in the process table with its command line.
 * A Linux guest's program runs in the guest's shell, isolated from this machine (see run); it ends with its exit
 * code. Another guest's program is not run: it ends with exit code 0 and the files its shell redirects output to
 * (> file) are created empty, as the shell creates them.
 */
class VcenterGuestOperations {

	private final String user;
	private final String password;
	private final Map<String, String[]> accounts = new ConcurrentHashMap<String, String[]>();
	private final Map<String, List<GuestProcessInfo>> processes = new ConcurrentHashMap<String, List<GuestProcessInfo>>();

	private final Map<String, Map<String, byte[]>> files = new ConcurrentHashMap<String, Map<String, byte[]>>();
	private final Map<String, Map<String, Integer>> modes = new ConcurrentHashMap<String, Map<String, Integer>>();
	private final Map<String, String[]> transfers = new ConcurrentHashMap<String, String[]>();

	VcenterGuestOperations(String user, String password) {
		this.user = user;
		this.password = password;
	}

	/** The VM's guest account; a wrong user name or password in the call's auth is refused. */
	private void signIn(Element call) throws VcenterServerLauncher.Fault {
		String[] account = accounts.computeIfAbsent(call.elementText("vm"), vm -> new String[] { user, password });
		Element auth = call.element("auth");
		if (!account[0].equals(auth.elementText("username")) || !account[1].equals(auth.elementText("password"))) {
			throw new VcenterServerLauncher.Fault("InvalidGuestLogin", "Failed to authenticate with the guest operating system using the supplied credentials.");
		}
	}

	/** The VM's process table, which starts with its init process. */
	private List<GuestProcessInfo> table(Element call) {
		return processes.computeIfAbsent(call.elementText("vm"), vm -> {
			GuestProcessInfo init = new GuestProcessInfo();
			init.setName("init");
			init.setPid(1);
			init.setOwner("root");
			init.setCmdLine("/sbin/init");
			init.setStartTime(Calendar.getInstance());
			List<GuestProcessInfo> list = new ArrayList<GuestProcessInfo>();
			list.add(init);
			return list;
		});
	}

	/** The VM's guest files, by path. */
	private Map<String, byte[]> files(String vm) {
		return files.computeIfAbsent(vm, v -> new ConcurrentHashMap<String, byte[]>());
	}

	/** The permissions of the VM's guest files that have them set, by path. */
	private Map<String, Integer> modes(String vm) {
		return modes.computeIfAbsent(vm, v -> new ConcurrentHashMap<String, Integer>());
	}

	/** ListProcessesInGuest: the VM's processes, or those of the given pids. */
	GuestProcessInfo[] listProcesses(Element call) throws VcenterServerLauncher.Fault {
		signIn(call);
		List<GuestProcessInfo> table = table(call);
		List<String> pids = new ArrayList<String>();
		for (Object pid : call.elements("pids")) {
			pids.add(((Element) pid).getText());
		}
		List<GuestProcessInfo> listed = new ArrayList<GuestProcessInfo>();
		for (GuestProcessInfo process : table) {
			if (pids.isEmpty() || pids.contains(String.valueOf(process.getPid()))) {
				listed.add(process);
			}
		}
		return listed.toArray(new GuestProcessInfo[0]);
	}

	/** StartProgramInGuest: records the program with its command line; a Linux guest's runs, another's ends at once with exit code 0. */
	long startProgram(Element call, VcenterServerLauncher.Mo vm) throws VcenterServerLauncher.Fault {
		signIn(call);
		List<GuestProcessInfo> table = table(call);
		Element spec = call.element("spec");
		GuestProcessInfo process = new GuestProcessInfo();
		String path = spec.elementText("programPath");
		process.setName(path.substring(Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\')) + 1));
		process.setPid(table.get(table.size() - 1).getPid() + 1);
		process.setOwner(call.element("auth").elementText("username"));
		process.setCmdLine(path + " " + spec.elementText("arguments"));
		process.setStartTime(Calendar.getInstance());
		table.add(process);
		if (!((VirtualMachineConfigInfo) vm.props.get("config")).getGuestFullName().toLowerCase().contains("windows")) {
			try {
				run(call.elementText("vm"), vm, process);
			} catch (IOException e) {
				throw new VcenterServerLauncher.Fault("SystemError", e.toString());
			}
			return process.getPid();
		}
		process.setEndTime(Calendar.getInstance());
		process.setExitCode(0);
		java.util.regex.Matcher redirect = java.util.regex.Pattern.compile("[^2]> *\"?([^\"' ]+)").matcher(process.getCmdLine());
		while (redirect.find()) {
			files(call.elementText("vm")).putIfAbsent(redirect.group(1), new byte[0]);
		}
		return process.getPid();
	}

	/**
	 * Runs a Linux guest's program in the guest's shell (sh -c), as root, in its own mount and network namespaces
	 * (unshare): its root is this machine's root file system with the guest's files over it (an overlayfs whose upper
	 * layer is the guest's files, written under a temporary folder, so what the program writes stays in the guest),
	 * with /dev, /proc and /sys, and each network card of the VM is a veth device (eth0, eth1...) with the card's MAC
	 * and the addresses the guest info reports. When it ends, the guest's files are read back, its exit code and end
	 * time go to the process table and the devices' addresses to the guest info (guest.net).
	 */
	private void run(String vm, VcenterServerLauncher.Mo machine, GuestProcessInfo process) throws IOException {
		Path root = Files.createTempDirectory("guest-" + vm + "-");
		for (Map.Entry<String, byte[]> file : files(vm).entrySet()) {
			Path to = root.resolve("files" + file.getKey());
			Files.createDirectories(to.getParent());
			Files.write(to, file.getValue());
			Files.setAttribute(to, "unix:mode", modes(vm).getOrDefault(file.getKey(), 0644));
		}
		for (String folder : new String[] { "files", "work", "guest" }) {
			Files.createDirectories(root.resolve(folder));
		}
		StringBuilder script = new StringBuilder("set -e; mount -t overlay overlay -o lowerdir=/,upperdir=files,workdir=work guest; "
				+ "mount --rbind /dev guest/dev; mount -t proc proc guest/proc; mount -t sysfs sysfs guest/sys; ");
		GuestInfo guest = (GuestInfo) machine.props.get("guest");
		List<GuestNicInfo> nics = new ArrayList<GuestNicInfo>();
		for (VirtualDevice device : ((VirtualMachineConfigInfo) machine.props.get("config")).getHardware().getDevice()) {
			if (device instanceof VirtualEthernetCard) {
				GuestNicInfo nic = new GuestNicInfo();
				nic.setMacAddress(((VirtualEthernetCard) device).getMacAddress());
				nic.setConnected(true);
				nic.setNetwork(device.getBacking() instanceof VirtualDeviceDeviceBackingInfo ? ((VirtualDeviceDeviceBackingInfo) device.getBacking()).getDeviceName() : null);
				String name = "eth" + nics.size();
				script.append("ip link add " + name + " address " + nic.getMacAddress() + " type veth peer name " + name + "p; ip link set "
						+ name + "p up; ip link set " + name + " up; ");
				for (GuestNicInfo reported : guest.getNet() == null ? new GuestNicInfo[0] : guest.getNet()) {
					if (nic.getMacAddress().equalsIgnoreCase(reported.getMacAddress()) && reported.getIpConfig() != null) {
						for (NetIpConfigInfoIpAddress address : reported.getIpConfig().getIpAddress()) {
							script.append("ip addr add " + address.getIpAddress() + "/" + address.getPrefixLength() + " dev " + name + "; ");
						}
					}
				}
				nics.add(nic);
			}
		}
		script.append("ip link set lo up; set +e; chroot guest /bin/sh -c \"$0\" </dev/null >/dev/null 2>&1; code=$?; ip -o addr show scope global; exit $code");
		Process program = new ProcessBuilder("unshare", "--mount", "--net", "/bin/sh", "-c", script.toString(), process.getCmdLine())
				.directory(root.toFile()).redirectErrorStream(true).start();
		program.onExit().thenAccept(ended -> {
			try {
				String output = new String(ended.getInputStream().readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
				if (ended.exitValue() != 0) {
					System.err.println("Guest program " + process.getCmdLine() + " in " + vm + " ended with exit code " + ended.exitValue() + ": " + output);
				}
				java.util.regex.Matcher address = java.util.regex.Pattern.compile("\\d+: eth(\\d+)\\s+inet6? ([^/ ]+)/(\\d+)").matcher(output);
				Map<Integer, List<NetIpConfigInfoIpAddress>> addresses = new HashMap<Integer, List<NetIpConfigInfoIpAddress>>();
				while (address.find()) {
					NetIpConfigInfoIpAddress ip = new NetIpConfigInfoIpAddress();
					ip.setIpAddress(address.group(2));
					ip.setPrefixLength(Integer.parseInt(address.group(3)));
					ip.setOrigin("manual");
					addresses.computeIfAbsent(Integer.parseInt(address.group(1)), n -> new ArrayList<NetIpConfigInfoIpAddress>()).add(ip);
				}
				for (int n = 0; n < nics.size(); n++) {
					List<NetIpConfigInfoIpAddress> ips = addresses.getOrDefault(n, new ArrayList<NetIpConfigInfoIpAddress>());
					nics.get(n).setIpConfig(new NetIpConfigInfo());
					nics.get(n).getIpConfig().setIpAddress(ips.toArray(new NetIpConfigInfoIpAddress[0]));
					nics.get(n).setIpAddress(ips.stream().map(NetIpConfigInfoIpAddress::getIpAddress).toArray(String[]::new));
				}
				guest.setNet(nics.toArray(new GuestNicInfo[0]));
				files(vm).clear();
				Path top = root.resolve("files");
				try (Stream<Path> walk = Files.walk(top)) {
					for (Path file : (Iterable<Path>) walk.filter(Files::isRegularFile)::iterator) {
						files(vm).put("/" + top.relativize(file), Files.readAllBytes(file));
						modes(vm).put("/" + top.relativize(file), (Integer) Files.getAttribute(file, "unix:mode") & 07777);
					}
				}
				try (Stream<Path> walk = Files.walk(root)) {
					walk.sorted(Comparator.reverseOrder()).forEach(file -> file.toFile().delete());
				}
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				process.setExitCode(ended.exitValue());
				process.setEndTime(Calendar.getInstance());
			}
		});
	}

	/** InitiateFileTransferToGuest: the URL to PUT the file to; an existing file only with overwrite. */
	String transferToGuest(Element call, String server) throws VcenterServerLauncher.Fault {
		signIn(call);
		String path = call.elementText("guestFilePath");
		if (files(call.elementText("vm")).containsKey(path) && !"true".equals(call.elementText("overwrite"))) {
			throw new VcenterServerLauncher.Fault("FileAlreadyExists", "File " + path + " already exists.");
		}
		Element attributes = call.element("fileAttributes");
		return transfer(call.elementText("vm"), path, server, attributes == null ? null : attributes.elementText("permissions"));
	}

	/** InitiateFileTransferFromGuest: the file's size and the URL to GET it from. */
	FileTransferInformation transferFromGuest(Element call, String server) throws VcenterServerLauncher.Fault {
		signIn(call);
		String path = call.elementText("guestFilePath");
		byte[] data = files(call.elementText("vm")).get(path);
		if (data == null) {
			throw new VcenterServerLauncher.Fault("FileNotFound", "File " + path + " was not found.");
		}
		FileTransferInformation information = new FileTransferInformation();
		information.setAttributes(new GuestFileAttributes());
		information.setSize(data.length);
		information.setUrl(transfer(call.elementText("vm"), path, server, null));
		return information;
	}

	private String transfer(String vm, String path, String server, String permissions) {
		String id = java.util.UUID.randomUUID().toString();
		transfers.put(id, new String[] { vm, path, permissions });
		return "http://*:" + server + "/guestFile?id=" + id;
	}

	/** DeleteFileInGuest and DeleteDirectoryInGuest (the files under it, with recursive). */
	void delete(Element call, boolean directory) throws VcenterServerLauncher.Fault {
		signIn(call);
		String path = call.elementText(directory ? "directoryPath" : "filePath");
		Map<String, byte[]> guest = files(call.elementText("vm"));
		if (!directory && guest.remove(path) == null) {
			throw new VcenterServerLauncher.Fault("FileNotFound", "File " + path + " was not found.");
		}
		String prefix = path.endsWith("/") || path.endsWith("\\") ? path : path + (path.contains("\\") ? "\\" : "/");
		if (directory && !"true".equals(call.elementText("recursive"))
				&& guest.keySet().stream().anyMatch(file -> file.startsWith(prefix))) {
			throw new VcenterServerLauncher.Fault("DirectoryNotEmpty", "Directory " + path + " is not empty.");
		}
		guest.keySet().removeIf(file -> directory && file.startsWith(prefix));
	}

	/** The transfer URLs: a PUT stores the file in the guest (with the transfer's permissions), a GET reads it (one use each). */
	void handleTransfer(HttpExchange exchange) throws IOException {
		String[] transfer = transfers.remove(exchange.getRequestURI().getQuery().replace("id=", ""));
		byte[] data = new byte[0];
		int status = 404;
		if (transfer != null && "PUT".equals(exchange.getRequestMethod())) {
			files(transfer[0]).put(transfer[1], exchange.getRequestBody().readAllBytes());
			if (transfer[2] != null) {
				modes(transfer[0]).put(transfer[1], Integer.parseInt(transfer[2]));
			} else {
				modes(transfer[0]).remove(transfer[1]);
			}
			status = 200;
		} else if (transfer != null && files(transfer[0]).containsKey(transfer[1])) {
			data = files(transfer[0]).get(transfer[1]);
			status = 200;
		}
		exchange.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(data);
		}
	}
}
