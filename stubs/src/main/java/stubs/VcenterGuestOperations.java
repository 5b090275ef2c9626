package stubs;

import com.vmware.vim25.GuestProcessInfo;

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
 * whose guest authentication is not that account answers vCenter's InvalidGuestLogin fault.
 */
class VcenterGuestOperations {

	private final String user;
	private final String password;
	private final Map<String, String[]> accounts = new ConcurrentHashMap<String, String[]>();
	private final Map<String, List<GuestProcessInfo>> processes = new ConcurrentHashMap<String, List<GuestProcessInfo>>();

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

	/** ListProcessesInGuest: the VM's processes, or those of the given pids. */
	GuestProcessInfo[] listProcesses(Element call) throws VcenterServerLauncher.Fault {
		signIn(call);
		List<GuestProcessInfo> table = processes.computeIfAbsent(call.elementText("vm"), vm -> {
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
}
