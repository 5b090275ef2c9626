package com.melrotra.dp.xsb.deploy.vmware;

import com.melrotra.dp.xsb.deploy.Deployer;
import com.melrotra.dp.xsb.deploy.DeployerFactory;
import com.melrotra.dp.xsb.deploy.OperationStatus;
import com.melrotra.dp.xsb.deploy.common.DeployerConfiguration;
import com.vmware.vim25.GuestFileAttributes;
import com.vmware.vim25.GuestPosixFileAttributes;
import com.vmware.vim25.GuestProgramSpec;
import com.vmware.vim25.GuestProcessInfo;
import com.vmware.vim25.NamePasswordAuthentication;
import com.vmware.vim25.mo.GuestFileManager;
import com.vmware.vim25.mo.GuestOperationsManager;
import com.vmware.vim25.mo.ServiceInstance;
import com.vmware.vim25.mo.VirtualMachine;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Map;

/**
 * Stands in for the agent deployment library's VMware deployer (see DeployerFactory): it signs in
 * to the vCenter of the options (vCenterURL, vCenterUsername, vCenterPassword), finds the VM by its
 * uuid, and runs guest operations in it as the guest user: it lists the guest's processes, copies
 * files into and out of the guest, and runs commands in the guest's shell.
 */
public class VmwareDeployer implements Deployer {

	private final ServiceInstance serviceInstance;
	private final Guest vm;
	private final DeployerFactory.OSType osType;
	private final DeployerConfiguration configuration = new DeployerConfiguration();

	public VmwareDeployer(DeployerFactory.OSType osType, String userName, String password, Map<String, String> options)
			throws Exception {
		this.osType = osType;
		serviceInstance = new ServiceInstance(new URL(options.get("vCenterURL")), options.get("vCenterUsername"),
				options.get("vCenterPassword"), true);
		VirtualMachine virtualMachine = (VirtualMachine) serviceInstance.getSearchIndex().findByUuid(null, options.get("uuid"), true);
		if (virtualMachine == null) {
			close();
			throw new Exception("No VM with uuid " + options.get("uuid"));
		}
		NamePasswordAuthentication auth = new NamePasswordAuthentication();
		auth.setUsername(userName);
		auth.setPassword(password);
		vm = new Guest(serviceInstance.getGuestOperationsManager(), virtualMachine, auth);
	}

	public Guest getVm() {
		return vm;
	}

	@Override
	public void close() {
		serviceInstance.getServerConnection().logout();
	}

	@Override
	public DeployerConfiguration getConfiguration() {
		return configuration;
	}

	private static String option(Map<String, ?> options, String name) {
		Object value = options.get(name);
		return value == null ? null : value.toString();
	}

	private boolean isWindows() {
		return osType == DeployerFactory.OSType.WINDOWS;
	}

	private String guestPath(String directory, String file) {
		String separator = isWindows() ? "\\" : "/";
		return directory.endsWith(separator) ? directory + file : directory + separator + file;
	}

	/** A transfer address of a host names the host "*" when the vCenter hands it on. */
	private URL transferUrl(String url) throws Exception {
		return new URL(url.replace("://*", "://" + serviceInstance.getServerConnection().getUrl().getHost()));
	}

	@Override
	public void deliver(String localDirectory, String localFile, String guestDirectory, String guestFile,
			Map<String, ?> options) throws Exception {
		byte[] data = Files.readAllBytes(Paths.get(localDirectory, localFile));
		GuestFileAttributes attributes = new GuestFileAttributes();
		if (!isWindows() && options != null && option(options, "permission") != null) {
			GuestPosixFileAttributes posix = new GuestPosixFileAttributes();
			posix.setPermissions(Long.parseLong(option(options, "permission"), 8));
			attributes = posix;
		}
		boolean overwrite = options != null && Boolean.parseBoolean(option(options, "overWrite"));
		String url = vm.files().initiateFileTransferToGuest(vm.auth, guestPath(guestDirectory, guestFile), attributes,
				data.length, overwrite);
		HttpURLConnection connection = (HttpURLConnection) transferUrl(url).openConnection();
		connection.setRequestMethod("PUT");
		connection.setDoOutput(true);
		connection.setFixedLengthStreamingMode(data.length);
		try (OutputStream out = connection.getOutputStream()) {
			out.write(data);
		}
		if (connection.getResponseCode() / 100 != 2) {
			throw new Exception("Copying " + localFile + " into the guest failed: HTTP " + connection.getResponseCode());
		}
	}

	@Override
	public void retrieve(String guestDirectory, String guestFile, String localDirectory, String localFile,
			Map<String, ?> options) throws Exception {
		String path = guestPath(guestDirectory, guestFile);
		String url = vm.files().initiateFileTransferFromGuest(vm.auth, path).getUrl();
		Path local = Paths.get(localDirectory, localFile);
		Files.createDirectories(local.getParent());
		try (InputStream in = transferUrl(url).openStream()) {
			Files.copy(in, local, java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		}
		if (options != null && Boolean.parseBoolean(option(options, "deleteOnGuest"))) {
			vm.files().deleteFileInGuest(vm.auth, path);
		}
	}

	@Override
	public void removeDirectory(String guestDirectory, Map<String, ?> options) throws Exception {
		boolean recursive = options != null && Boolean.parseBoolean(option(options, "removeRecursively"));
		vm.files().deleteDirectoryInGuest(vm.auth, guestDirectory, recursive);
	}

	@Override
	public OperationStatus execute(String command) throws Exception {
		return execute(command, null);
	}

	/** Runs the command in the guest's shell, waits for its end, and hands on its exit code and output. */
	@Override
	public OperationStatus execute(String command, Map<String, ?> options) throws Exception {
		String output = isWindows() ? "C:\\Windows\\Temp\\deployer-" + System.nanoTime() + ".out"
				: "/tmp/deployer-" + System.nanoTime() + ".out";
		GuestProgramSpec spec = new GuestProgramSpec();
		if (isWindows()) {
			spec.setProgramPath("C:\\Windows\\System32\\cmd.exe");
			spec.setArguments("/c " + command + " > \"" + output + "\" 2>&1");
		} else {
			spec.setProgramPath("/bin/sh");
			spec.setArguments("-c '" + command.replace("'", "'\\''") + " > " + output + " 2>&1'");
		}
		long pid = vm.processes().startProgramInGuest(vm.auth, spec);
		GuestProcessInfo process;
		do {
			Thread.sleep(1000);
			process = vm.processes().listProcessesInGuest(vm.auth, new long[] { pid })[0];
		} while (process.getEndTime() == null);
		String data = "";
		Path local = Files.createTempFile("deployer", ".out");
		try {
			int slash = Math.max(output.lastIndexOf('/'), output.lastIndexOf('\\'));
			retrieve(output.substring(0, slash), output.substring(slash + 1), local.getParent().toString(),
					local.getFileName().toString(), java.util.Collections.singletonMap("deleteOnGuest", "true"));
			data = new String(Files.readAllBytes(local), StandardCharsets.UTF_8);
		} finally {
			Files.deleteIfExists(local);
		}
		return new OperationStatus(process.getExitCode() == null ? -1 : process.getExitCode(), data);
	}

	/** The guest system of one VM, reached with the guest user's credentials. */
	public static class Guest {
		private final GuestOperationsManager manager;
		private final VirtualMachine virtualMachine;
		private final NamePasswordAuthentication auth;

		Guest(GuestOperationsManager manager, VirtualMachine virtualMachine, NamePasswordAuthentication auth) {
			this.manager = manager;
			this.virtualMachine = virtualMachine;
			this.auth = auth;
		}

		public GuestProcessInfo[] getGuestProcesses() throws Exception {
			return processes().listProcessesInGuest(auth, null);
		}

		GuestFileManager files() throws Exception {
			return manager.getFileManager(virtualMachine);
		}

		com.vmware.vim25.mo.GuestProcessManager processes() throws Exception {
			return manager.getProcessManager(virtualMachine);
		}
	}
}
