package stubs;

import com.vmware.vim25.GuestProcessInfo;

import com.sun.net.httpserver.HttpExchange;
import com.vmware.vim25.FileTransferInformation;
import com.vmware.vim25.GuestFileAttributes;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.dom4j.Element;

/**
 * Stands in for the guest operations of vCenter's VMs (GuestOperationsManager and its process manager), which
 * VMware Tools carries out inside a guest system. Each VM holds a guest account (the vcenter.guest.user and
 * vcenter.guest.password settings, root/vmware) and a process table, which starts with its init process; a call
 * whose guest authentication is not that account answers vCenter's InvalidGuestLogin fault. Each guest keeps its
 * files in memory: a file transfer hands out a URL of the stand-in's HTTP server (/guestFile) to PUT or GET it.
 * A started program is not run: it is recorded in the process table with its command line and ends with exit
 * code 0; the files its shell redirects output to (> file) are created empty, as the shell creates them.
 */
class VcenterGuestOperations {

	private final String user;
	private final String password;
	private final Map<String, String[]> accounts = new ConcurrentHashMap<String, String[]>();
	private final Map<String, List<GuestProcessInfo>> processes = new ConcurrentHashMap<String, List<GuestProcessInfo>>();

	private final Map<String, Map<String, byte[]>> files = new ConcurrentHashMap<String, Map<String, byte[]>>();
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

	/** StartProgramInGuest: records the program with its command line; it ends at once with exit code 0. */
	long startProgram(Element call) throws VcenterServerLauncher.Fault {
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
		process.setEndTime(Calendar.getInstance());
		process.setExitCode(0);
		table.add(process);
		java.util.regex.Matcher redirect = java.util.regex.Pattern.compile("[^2]> *\"?([^\"' ]+)").matcher(process.getCmdLine());
		while (redirect.find()) {
			files(call.elementText("vm")).putIfAbsent(redirect.group(1), new byte[0]);
		}
		return process.getPid();
	}

	/** InitiateFileTransferToGuest: the URL to PUT the file to; an existing file only with overwrite. */
	String transferToGuest(Element call, String server) throws VcenterServerLauncher.Fault {
		signIn(call);
		String path = call.elementText("guestFilePath");
		if (files(call.elementText("vm")).containsKey(path) && !"true".equals(call.elementText("overwrite"))) {
			throw new VcenterServerLauncher.Fault("FileAlreadyExists", "File " + path + " already exists.");
		}
		return transfer(call.elementText("vm"), path, server);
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
		information.setUrl(transfer(call.elementText("vm"), path, server));
		return information;
	}

	private String transfer(String vm, String path, String server) {
		String id = java.util.UUID.randomUUID().toString();
		transfers.put(id, new String[] { vm, path });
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

	/** The transfer URLs: a PUT stores the file in the guest, a GET reads it (one use each). */
	void handleTransfer(HttpExchange exchange) throws IOException {
		String[] transfer = transfers.remove(exchange.getRequestURI().getQuery().replace("id=", ""));
		byte[] data = new byte[0];
		int status = 404;
		if (transfer != null && "PUT".equals(exchange.getRequestMethod())) {
			files(transfer[0]).put(transfer[1], exchange.getRequestBody().readAllBytes());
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
