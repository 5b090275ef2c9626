/*
 * Reconfigures the guest network settings of recovered, powered-on virtual machines, one VM at a
 * time in the job's order. For each VM, run decides from catalog NIC data and subnet policy
 * mappings whether a change is needed. If so, it builds a ClientNetworkReconfig of source and
 * destination settings per NIC and writes it as JSON to a dated local directory.
 * applyClientConfiguration then waits for guest access by creating a Deployer with the guest's
 * SYSTEM credential, pushes the JSON and OS-specific tools into a per-run guest directory, runs
 * them, and retrieves the JSON back to count per-NIC results. waitForGuestTools must come before
 * the transfer and run helpers, because it sets the shared deployer, session and guest directory
 * fields they read.
 */
package com.melrotra.dp.xsb.serviceprovider.recovery.vmwarenetapp;

import com.melrotra.dp.xsb.deploy.Deployer;
import com.melrotra.dp.xsb.deploy.DeployerFactory;
import com.melrotra.dp.xsb.deploy.OperationStatus;
import com.melrotra.dp.xsb.serviceprovider.recovery.common.Catalog;
import com.melrotra.dp.xsb.serviceprovider.recovery.netapp.Util;
import com.melrotra.dp.xsb.serviceprovider.recovery.common.VMwareContext;
import com.melrotra.dp.xsb.serviceprovider.recovery.netapp.messages.RecoveryStatusUpdater;
import com.fasterxml.jackson.core.JsonGenerationException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.melrotra.dp.xsb.commons.LogUtil;
import com.melrotra.dp.xsb.commons.SessionIdentifier;
import com.melrotra.dp.xsb.commons.env.XSBEnv;
import com.melrotra.dp.xsb.job.JobsessionContext;
import com.melrotra.dp.xsb.resourceprovider.misc.Credential;
import com.melrotra.dp.xsb.resourceprovider.misc.VmGuestDoesNotExistException;
import com.melrotra.dp.xsb.resourceprovider.misc.VmGuestMisc;
import com.melrotra.dp.xsb.resourceprovider.misc.VsphereMisc;
import com.melrotra.dp.xsb.restclient.CustomRestTemplate;
import com.melrotra.dp.xsb.restclient.util.HttpUtil;
import com.melrotra.dp.xsb.service.authentication.AuthService;
import com.melrotra.dp.xsb.serviceprovider.common.vmware.VMwareVM;
import com.melrotra.dp.xsb.serviceprovider.common.vmware.VSphereNode;
import com.melrotra.dp.xsb.serviceprovider.recovery.vmwarenetapp.messages.LogMessages;
import com.melrotra.dp.xsb.serviceprovider.recovery.vmwarenetapp.messages.RecoveryStepStatusMsgMgr;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Scope;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Component;

/**
 * Prototype scope gives each lookup a fresh instance, which matters because run keeps per-job
 * state such as the context, deployer, session and tools prefix in instance fields.
 */
@Component("applyIPConfigStep")
@Scope("prototype")
public class ApplyIPConfig extends VMwareNetAppJobStep
{
	private static final Logger logger = LoggerFactory.getLogger(ApplyIPConfig.class);
	/**
	 * Set at the start of run and read by every helper below; they stay null until run is called.
	 */
	private VMwareNetAppJobContext vnajc;
	private VMwareContext vc;
	private RecoveryStepStatusMsgMgr recoveryStepStatusMsgMgr;

	@Autowired
	private AuthService authService;
	@Autowired
	private VsphereMisc vsphereMisc;
	@Autowired
	private VmGuestMisc vmGuestMisc;

	private static final String HTTP = "http";
	private static final String HTTPS = "https";
	private static final String SDK = "sdk";
	/**
	 * Base name of the guest working directory. run appends a random UUID, and cleanupGuest only
	 * removes a guest directory whose path contains this value.
	 */
	private String toolsprefix = "iptools";

	/**
	 * Replaced on each successful createVMDeployer call; whatever instance it holds when run
	 * finishes is closed in run's finally block.
	 */
	private Deployer deployer;
	/**
	 * Created in waitForGuestTools for the REST calls that fetch credentials and vSphere nodes,
	 * and deleted in run's finally block.
	 */
	private SessionIdentifier sessionId;

	/**
	 * Guest-side base directories, derived from the deployer configuration in createVMDeployer;
	 * they stay null until a deployer exists.
	 */
	private String windowsexedir;
	private String linuxexedir;

	/**
	 * Local root under which run creates a per-date, per-VM directory holding the generated JSON
	 * and the files retrieved from the guest.
	 */
	@Autowired
	@Value("${recovery.vmwarenetapp.applyipconfig.datalogdir}")
	private String datalogdir;

	/**
	 * Number of deployer creation attempts in waitForGuestTools.
	 */
	@Autowired
	@Value("${recovery.vmwarenetapp.applyipconfig.retries}")
	private int retries;

	/**
	 * Milliseconds to sleep between deployer creation attempts. With retries, it also yields the
	 * minutes in the timeout message, e.g. 60 retries and 10000 ms give 60*10000/1000/60 = 10.
	 */
	@Autowired
	@Value("${recovery.vmwarenetapp.applyipconfig.delay}")
	private int delay;

	/**
	 * Sent as the deleteOnGuest option on every retrieve, and also required before cleanupGuest
	 * removes the guest tools directory.
	 */
	@Autowired
	@Value("${recovery.vmwarenetapp.applyipconfig.cleanupguest}")
	private boolean cleanupguest;

	@Autowired
	@Value("${recovery.vmwarenetapp.applyipconfig.cleanuphost}")
	private boolean cleanuphost;

	private void createVMDeployer(VSphereNode node, DeployerFactory.OSType type, String hostname, String username, String password, String instanceUuid, String uuid) throws Exception {
	    try
	    {
	      String scheme = node.getSslConnection() ? "https" : "http";

	      String url = scheme + "://" + node.getHostAddress() + ":" + node.getPortNumber() + "/" + "sdk";

	      Map<String, Object> xOpts = new HashMap<String, Object>();
	      xOpts.put("vCenterURL", url);
	      xOpts.put("vCenterUsername", node.getUsername());
	      xOpts.put("vCenterPassword", node.getPassword());
	      xOpts.put("instanceUuid", instanceUuid);
	      xOpts.put("uuid", uuid);
	      // The deployer's retry count and delay go in as strings in the options map.
	      xOpts.put("maxTries", "40");
	      xOpts.put("retryDelay", "10000");

	      logger.info("Getting Deployer for type=({})", "VMWARE");
	      this.deployer = DeployerFactory.getDeployer("VMWARE", type, hostname, username, password, xOpts);
	      logger.info("Retrieved Deployer for type=({})", "VMWARE");
	      // Windows directory is the configured working directory, a backslash, the tools prefix
	      // and a trailing backslash. The run-specific toolsprefix is appended later at each use.
	      this.windowsexedir = (this.deployer.getConfiguration().getWindowsGuestToolsWorkingDir() + "\\" + this.deployer.getConfiguration().getEcxToolsPrefix() + "\\");
	      logger.info("Deployer windowsexedir=({})", this.windowsexedir);
	      // Linux directory upper-cases the configured prefix, e.g. prefix abc gives /opt/ABC/.
	      this.linuxexedir = ("/opt/" + this.deployer.getConfiguration().getEcxToolsPrefix().toUpperCase() + "/");
	      logger.info("Deployer linuxexedir=({})", this.linuxexedir);
	    }
	    catch (Exception e)
	    {
	      logger.info("getDeployer Exception caught " + e.getMessage());

	      // Rethrown so the retry loop in waitForGuestTools can inspect the message and decide
	      // whether to retry.
	      throw e;
	    }
	}

	/**
	 * Returns false without logging when the target has a vApp URI, the VM is not mounted, or no
	 * VMwareVM is found in the context. Only a found VM that is not powered on logs an error. run
	 * skips every VM for which this returns false.
	 */
	private boolean isPoweredOn(VM vm) {
		if (vm.getTarget().getVAppUri() != null) {
			return false;
		}
		VM.Mounted mounted = vm.getMounted();
		if (mounted == null) {
			return false;
		}
		VMwareVM vmwarevm = mounted.getVMwareVM(vc);
		if (vmwarevm == null) {
			return false;
		}
		if (VMwareVM.PowerState.POWERED_ON != vmwarevm.getPowerState()) {
			LogUtil.jobLogError(logger,vnajc.getMessageSource().getMessage(XSBEnv.getLogLocale(), 
					LogMessages.ERROR_VMWARE_POWERON, new Object[] { vm.getName(), "" }));
			return false;
		}
		return true;
	}

	@Override
	public LogMessages getStepID() {
		return LogMessages.INFO_STEP_APPLYIPCONFIG;
	}

	/**
	 * Fetches the node with a GET carrying the session header, after rewriting an https URI to
	 * http. It then copies the credential stored for the node id onto the node, because
	 * createVMDeployer reads the vCenter username and password from the node.
	 */
	VSphereNode getVSphereNode(SessionIdentifier sessionId, String uri) {

		VSphereNode node = null;
		HttpEntity<Object> request = HttpUtil.getHttpRequestWithHeaders(sessionId.getID());

		uri = HttpUtil.replaceHttpsWithHttp(uri);

		ResponseEntity<VSphereNode> response = new CustomRestTemplate().exchange(uri,HttpMethod.GET, request, VSphereNode.class,new Object[0]);
		node = response.getBody();

		Credential cred = vsphereMisc.getCredential(node.getId());

		node.setUsername(cred.getUsername());
		node.setPassword(cred.getPassword());

		return node;
	}

	/**
	 * Delivers the local JSON file to the guest as ip.json, then five tool files from an
	 * architecture-specific directory. xOpts is null here, so no overwrite or permission options
	 * are sent. The first delivery that throws stops the rest, posts a file-transfer error for the
	 * VM and returns false.
	 */
	private boolean transferNetworkClient2Windows(VM vm, String directory, String configfile) {

		boolean transfer = true;

		try {

			Map<String, Object> xOpts = null;
			String optDir = "/opt/ECX/guesttools/windows/x64";

			String logMsg;

			// 64-bit tools are the default. The 32-bit set is chosen only when the guest full name
			// ends with "(32-bit)", ignoring case.
			if (vm.getGuestFullName().toLowerCase().endsWith("(32-bit)") == true) {
				optDir = "/opt/ECX/guesttools/windows/x32";
			}

			logMsg = String.format("Deliver ECX deployer to guest directory (%s).", windowsexedir + toolsprefix);
			LogUtil.jobLog(logger, logMsg);

			logger.info("Deliver ECX deployer to guest directory ({}) from directory ({})", windowsexedir + toolsprefix,
					directory);

			// The config is renamed to ip.json on the guest, the name both the command built in
			// applyClientConfiguration and the retrieve in printApplyIPResult expect.
			deployer.deliver(directory, configfile, windowsexedir + toolsprefix, "ip.json", xOpts);

			logger.info("Deliver IP re-config tools to guest directory ({}) from directory ({})",windowsexedir + toolsprefix, optDir);
			deployer.deliver(optDir, "WMI.dll", windowsexedir + toolsprefix, "WMI.dll", xOpts);
			deployer.deliver(optDir, "NetworkTools.exe", windowsexedir + toolsprefix, "NetworkTools.exe", xOpts);
			deployer.deliver(optDir, "log4cxx.dll", windowsexedir + toolsprefix, "log4cxx.dll", xOpts);
			deployer.deliver(optDir, "libapr-1.dll", windowsexedir + toolsprefix, "libapr-1.dll", xOpts);
			deployer.deliver(optDir, "libaprutil-1.dll", windowsexedir + toolsprefix, "libaprutil-1.dll", xOpts);
		} catch (Exception e) {
			recoveryStepStatusMsgMgr.PostErrorMessage(true, true, e, LogMessages.ERROR_VMWARE_GUEST_FILETRANSFER,vm.getName(), e.getMessage());
			transfer = false;
		}

		return transfer;
	}

	/**
	 * Linux counterpart of the Windows transfer: the config goes to the guest as ip.json, followed
	 * by the script archive, jq and update_nics.sh, each with overwrite enabled. Any failure posts
	 * a file-transfer error and returns false.
	 */
	private boolean transferNetworkClient2Linux(VM vm, String directory, String configfile) {

		boolean transfer = true;

		try {

			Map<String, Object> xOpts = new HashMap<String, Object>();
			xOpts.put("overWrite", "true");
			String logMsg;

			logMsg = String.format("Deliver ECX deployer to guest directory (%s).", linuxexedir + toolsprefix);
			LogUtil.jobLog(logger, logMsg);

			logger.info("Deliver ECX deployer to guest directory ({}) from directory ({})", linuxexedir + toolsprefix,
					directory);

			deployer.deliver(directory, configfile, linuxexedir + toolsprefix, "ip.json", xOpts);

			logger.info("Deliver IP re-config scripts to guest directory ({}) from directory ({})", linuxexedir
					+ toolsprefix, "/opt/ECX/guesttools/linux");
			deployer.deliver("/opt/ECX/guesttools/linux", "networkscripts.tar", linuxexedir + toolsprefix,
					"networkscripts.tar", xOpts);
			// The same options map is reused, so the 000755 permission applies only to the
			// deliveries after this line (jq and update_nics.sh), not to ip.json or the tar file.
			xOpts.put("permission", "000755");
			deployer.deliver("/opt/ECX/guesttools/linux", "jq", linuxexedir + toolsprefix, "jq", xOpts);

			deployer.deliver("/opt/ECX/guesttools/linux", "update_nics.sh", linuxexedir + toolsprefix, "update_nics.sh",
					xOpts);
		} catch (Exception e) {
			recoveryStepStatusMsgMgr.PostErrorMessage(true, true, e, LogMessages.ERROR_VMWARE_GUEST_FILETRANSFER,vm.getName(), e.getMessage());
			transfer = false;
		}

		return transfer;
	}

	private boolean isUseOriginalSubnet() {
		return vnajc.isUseOriginalSubnet();
	}

	/**
	 * True only when move-to-production is set and every VM reports a different vCenter. With the
	 * flag set and an empty VM list, the loop never runs and the result is true.
	 */
	private boolean isMoveToProductionDifferentVCenter() {
		if (vnajc.isMoveToProduction() == false)
			return false;
		for (VM vm : vnajc.getVMs()) {
			if (vm.isDifferentVCenter(vnajc) == false)
				return false;
		}
		return true;
	}

	/**
	 * Copies a file from the guest directory into the local working directory under a unique name:
	 * the VM UUID, a dash and the epoch seconds placed before the file name. It then removes the
	 * guest directory recursively, but only when cleanupguest is on and the path contains the
	 * run-specific tools prefix. Exceptions reach the caller.
	 */
	private void cleanupGuest(VM vm, String guestDirectory, String workingDir, String filename) throws Exception
	  {
	    Map<String, Object> xOpts = new HashMap<String, Object>();
	    xOpts.put("deleteOnGuest", Boolean.toString(this.cleanupguest));
	    xOpts.put("removeRecursively", "true");
	    try
	    {
	      long epoch = System.currentTimeMillis() / 1000L;
	      String unique = vm.getUuid() + "-" + epoch;
	      deployer.retrieve(guestDirectory, filename, workingDir, unique + filename, xOpts);
	      // The toolsprefix check limits removal to the per-run tools directory.
	      if ((this.cleanupguest) && (guestDirectory.contains(this.toolsprefix)))
	      {
	        deployer.removeDirectory(guestDirectory, xOpts);
	      }
	    }
	    catch (Exception e)
	    {
	      throw e;
	    }
	  }

	/**
	 * Runs the command through the deployer. A zero result code leads to printApplyIPResult, and
	 * any exception there is posted and yields false. A nonzero code logs the code and returns
	 * false. An exception from execute is posted and falls through to the final false. In every
	 * case the finally block tries to retrieve update_nics.log and clean the guest directory, and
	 * logs only a warning if that fails.
	 */
	private boolean runNetworkClient(String command, VM vm, String filename, String workingDir, boolean bWindows) {
		String logMsg = String.format("Run IP reconfig command (%s).", null != command ? command : "");
		LogUtil.jobLog(logger, logMsg);

		try {
			boolean bResultStatus = false;
			OperationStatus status;

			status = deployer.execute(command);

			if (status.getResultCode() == 0) {
				try {
					bResultStatus = printApplyIPResult(vm, filename, workingDir, bWindows);
				} catch (Exception e) {
					// Log the error
					recoveryStepStatusMsgMgr.PostErrorMessage(true, true, e, LogMessages.ERROR_VMWARE_GUEST_APPLICATIONUNKNOWN,vm.getName(), e.getMessage());
				}
				// This return still runs the finally cleanup before the caller sees the result.
				return bResultStatus;
			} else {
				LogUtil.jobLogError(
						logger,
						vnajc.getMessageSource().getMessage(XSBEnv.getLogLocale(),
								LogMessages.ERROR_VMWARE_GUEST_APPLICATIONERROR,
								new Object[] { vm.getName(), status.getResultCode() }));
				return false;
			}

		} catch (Exception e) {
			recoveryStepStatusMsgMgr.PostErrorMessage(true, true, e, LogMessages.ERROR_VMWARE_GUEST_APPLICATION,vm.getName(), e.getMessage());
		} finally {
			String guestDir;
			// The guest directory follows the same OS choice as the command, so cleanup targets
			// the directory the tools were delivered to.
			if (bWindows) {
				guestDir = windowsexedir + toolsprefix;
			} else {
				guestDir = linuxexedir + toolsprefix;
			}
			try {
				cleanupGuest(vm, guestDir, workingDir, "update_nics.log");
			} catch (Exception e) {
				logger.warn("Unable to cleanup guest. Error " + e.getMessage());
			}
		}
		return false;
	}

	/**
	 * Opens a temporary session and loads the credential catalog object from the VM's credential
	 * URI; any failure posts an authentication error and returns false. It takes the first
	 * credential of type SYSTEM (case-insensitive) and tries up to retries times to create a guest
	 * deployer through the chosen vCenter node. Success leaves the deployer and guest directories
	 * set for the transfer and run steps. Without a SYSTEM credential it logs "No suitable userid
	 * found" and returns false.
	 */
	private boolean waitForGuestTools(VM vm, VM.Target target) {
		VMwareVM vmwarevm = vm.getMounted().getVMwareVM(vc);

		String uri = vm.getCredentialUris();
		Catalog.Credential credential = null;

		// Make a temp session for obtaining credentials
		sessionId = Util.createSession(authService, vnajc.getUserId(), vnajc.getBaseMessageSource());

		try {
			credential = Util.getRestObject(sessionId, uri, Catalog.Credential.class,vnajc.getBaseMessageSource());
		} catch (VMwareNetAppJobException e) {
			recoveryStepStatusMsgMgr.PostErrorMessage(true, true, e, LogMessages.ERROR_VMWARE_GUEST_AUTHENTICATION,vm.getName(), e.getClass().getSimpleName());
			return false;
		} catch (VmGuestDoesNotExistException e) {
			recoveryStepStatusMsgMgr.PostErrorMessage(true, true, e, LogMessages.ERROR_VMWARE_GUEST_AUTHENTICATION,vm.getName(), e.getClass().getSimpleName());
			return false;
		} catch (Exception e) {
			recoveryStepStatusMsgMgr.PostErrorMessage(true, true, e, LogMessages.ERROR_VMWARE_GUEST_AUTHENTICATION,vm.getName(), e.getClass().getSimpleName());
			return false;
		}

		Boolean bFoundPassword = false;

		// Raw cast: the catalog returns an untyped list that is treated as vmCredential entries.
		for (Catalog.vmCredential vmCredential : (List<Catalog.vmCredential>) (List) credential.getVmCredentials()) {
			if (vmCredential.getType().equalsIgnoreCase("SYSTEM")) {

				Credential cred = vmGuestMisc.getCredential(vmCredential.getId());
				String password = cred.getPassword();
				boolean bTools = false;
				LogUtil.jobLog(logger, "Waiting for guest to become available.");

				// A user@domain login only triggers a warning; the attempt still goes ahead.
				if (cred.getUsername().contains("@")) {
					LogUtil.jobLogWarn(logger, "Username " + cred.getUsername()
							+ " is in Principal Name Format which may have compatibility issues for post-processing activities");
				}


				logger.info("Retries: " + retries + " Delay: " + delay);

				String finalErrMsg = "";
				String logMsg = "";
				for (int i = 0; i < retries; i++) {
					VCenter vcenter=null;
					// isLDIV selects the remote vCenter, otherwise the local one, and the choice
					// is repeated on every attempt.
					if (vnajc.isLDIV() ) {
						vcenter = vnajc.getRemoteVCenter();
					}
					else {
						vcenter = vnajc.getLocalVCenter();
					}
					if (null != vcenter)
					{
						logMsg = String.format("Checking VM on vCenter (%s).", null != vcenter.getName() ? vcenter.getName(): "null");
						logger.info(logMsg);
					} else
					{
						logger.info("Checking VM on vCenter (null).");
					}

					VSphereNode node = getVSphereNode(sessionId,vcenter.getUri());
					if (null != node)
					{
						logMsg = String.format("Checking VM on node (%s) with IP Address = (%s).", null != node.getName() ? node.getName() : "null", null != node.getHostAddress() ? node.getHostAddress() : "null");
						logger.info(logMsg);
					} else
					{
						logger.info("Checking VM on on node (null).");
					}

					// When the REST node has no host address, the node from the vCenter's own
					// VMwareVCenter object is used instead.
					if (node.getHostAddress() == null) {
						node = vcenter.getVMwareVCenter(vc).getVSphereNode();
					}

					DeployerFactory.OSType type = null;
					// Any guest full name containing "windows" (case-insensitive) selects Windows
					// and everything else Linux, the same test applyClientConfiguration uses to
					// pick the command.
					if (vm.getGuestFullName().toLowerCase().contains("windows")) {
						type = DeployerFactory.OSType.WINDOWS;
					} else {
						type = DeployerFactory.OSType.LINUX;
					}

					try {
						logger.info("Creating "+type+" ecx deployer for uid " + vmwarevm.getUuid() + " instanceUuid " + vmwarevm.getInstanceUuid() + " for user " + cred.getUsername());
						createVMDeployer(node, type, vmwarevm.getName(), cred.getUsername(), password, vmwarevm.getInstanceUuid(), vmwarevm.getUuid());
						bTools = true;
						break;
					} catch (Exception e) {
						finalErrMsg = e.getMessage();
						// Each message is checked as a substring of the exception message. A match
						// ends the wait at once with a deployer error; any other failure sleeps
						// delay milliseconds and tries again.
						String[] messages = {
								"VI SDK invoke exception:com.vmware.vim25.InvalidGuestLogin",
								"VI SDK invoke exception:com.vmware.vim25.InvalidLogin",
								"VI SDK invoke exception:com.vmware.vim25.InvalidArgument",
								"VI SDK invoke exception:java.net.UnknownHostException",
								"VI SDK invoke exception:com.vmware.vim25.GuestComponentsOutOfDate",
								"VI SDK invoke exception:java.net.ConnectException",
								"VMware tools not installed",
								"Unable to locate guestVM" };

						boolean matched = false;
						for (String message : messages) {
							if (e.getMessage().contains(message)) {
								matched = true;
								break;
							}
						}

						if (matched) {
							LogUtil.jobLogError(logger, vnajc.getMessageSource()
									.getMessage( XSBEnv.getLogLocale(),
													LogMessages.ERROR_VMWARE_GUEST_DEPLOYER,
													new Object[] { vm.getName(), e.getMessage() }));
							return false;
						} else {
							try {
								// An interrupt during the sleep is ignored and the loop continues
								// with the next attempt.
								Thread.sleep(delay);
							} catch (InterruptedException e1) {
							}
						}
					}
				}

				// Reached only after every attempt failed with an unmatched message. The message
				// reports the last error and the total wait in whole minutes by integer division.
				if (bTools == false) {
					LogUtil.jobLogError(logger,vnajc.getMessageSource().getMessage(XSBEnv.getLogLocale(),
									LogMessages.ERROR_VMWARE_GUEST_GUESTTOOLS,
									new Object[] {vm.getName(), retries * delay / 1000 / 60,finalErrMsg }));
					return false;
				}

				bFoundPassword = true;

				// Only the first SYSTEM credential is ever used; later entries are not considered,
				// even after a failure.
				break;
			}
		}

		if (bFoundPassword == false) {
			LogUtil.jobLogError(logger, vnajc.getMessageSource().getMessage(
					XSBEnv.getLogLocale(),
					LogMessages.ERROR_VMWARE_GUEST_AUTHENTICATION,
					new Object[] { vm.getName(), "No suitable userid found" }));
			return false;
		}

		return true;
	}

	/**
	 * waitForGuestTools must run before the command is built, because it creates the deployer and
	 * sets windowsexedir and linuxexedir, which the command strings and transfers use. The steps
	 * are then transfer and run, and the first one that returns false stops with false.
	 */
	private boolean applyClientConfiguration(String workingDir, String filename, VM vm, String name, VM.Target target) {
		boolean bWindows = (vm.getGuestFullName().toLowerCase().contains("windows"));

		try {
			String command = "";

			boolean status = waitForGuestTools(vm, target);

			if (!status) {
				return false;
			}

			if (bWindows) {
				// Builds the quoted path to NetworkTools.exe, then -f and the quoted path to the
				// delivered ip.json, so paths containing spaces stay single arguments.
				command = "\"" + windowsexedir + toolsprefix + "\\" + "NetworkTools.exe" + "\" " + "-f" + " \""
						+ windowsexedir + toolsprefix + "\\ip.json" + "\"";

					status = transferNetworkClient2Windows(vm, workingDir, filename);

					if (status == false)
						return false;
			} else {
				// Sends stdout and stderr to update_nics.log in the tools directory, the file
				// runNetworkClient's cleanup retrieves.
				command = linuxexedir + toolsprefix + "/update_nics.sh -f " + linuxexedir + toolsprefix + "/ip.json" + " > "
						+ linuxexedir + toolsprefix + "/update_nics.log 2>&1 ";

				status = transferNetworkClient2Linux(vm, workingDir, filename);

				if (!status)
					return false;
			}

			status = runNetworkClient(command, vm, filename, workingDir, bWindows);

			 if (status)
				 return true;

			return false;
		} catch (Exception e) {
			throw e;
		} 
	}

	/**
	 * Retrieves the guest's ip.json into the working directory under the same file name run wrote,
	 * replacing the local copy, then parses it. Each interface whose state is "Completed" (any
	 * case) counts as a success. All succeeded logs info and returns true; all failed logs the
	 * last failure description; a mix logs a partial error, e.g. 3 NICs with 2 completed reports 1
	 * failure of 3. With zero interfaces, both counts equal the total and the success branch
	 * returns true.
	 */
	private boolean printApplyIPResult(VM vm, String filename, String workingDir, boolean bWindows) throws Exception {
		VMwareVM vmwarevm = vm.getMounted().getVMwareVM(vc);
		boolean bResultStatus = false;

		Map<String, Object> xOpts = new HashMap<String, Object>();
		xOpts.put("deleteOnGuest", Boolean.toString(this.cleanupguest));

		try {
			if (bWindows) {
				deployer.retrieve(windowsexedir + toolsprefix, "ip.json", workingDir, filename, xOpts);
			} else {
				deployer.retrieve(linuxexedir + toolsprefix, "ip.json", workingDir, filename, xOpts);
			}
		} catch (Exception e) {
			throw e;
		}

		ObjectMapper mapper = new ObjectMapper();
		// These options let a single object stand in for a one-element list and read empty strings
		// as null objects.
		mapper.configure(DeserializationFeature.ACCEPT_SINGLE_VALUE_AS_ARRAY, true);
		mapper.configure(DeserializationFeature.ACCEPT_EMPTY_STRING_AS_NULL_OBJECT, true);
		try {
			ClientNetworkReconfig map = mapper.readValue(new File(workingDir + "/" + filename),
					ClientNetworkReconfig.class);
			int iInterfaceCount = map.getNetworkInterfaces().size();
			int iTotalSuccess = 0;
			int iTotalFailure = 0;
			String lastError = "";

			for (ClientNetworkReconfig.mapNetworkInterface mapInterface : map.getNetworkInterfaces()) {
				// NICs already marked Completed while the configuration was generated still count
				// as successes if the retrieved file keeps that state.
				if (mapInterface.getState().equalsIgnoreCase("Completed")) {
					iTotalSuccess++;
				} else {
					lastError = mapInterface.getDescription();
					iTotalFailure++;
				}
			}

			// Log Success based on # of successful and unsuccessful NICs
			if (iInterfaceCount == iTotalSuccess || iInterfaceCount == iTotalFailure) {
				if (iInterfaceCount == iTotalSuccess) {
					LogUtil.jobLog(
							logger,
							vnajc.getMessageSource().getMessage(XSBEnv.getLogLocale(),
									LogMessages.INFO_VMWARE_GUEST_ALLNICSUCCESS, new Object[] { vmwarevm.getName() }));
					bResultStatus = true;
				} else {
					LogUtil.jobLogError(
							logger,
							vnajc.getMessageSource().getMessage(XSBEnv.getLogLocale(),
									LogMessages.ERROR_VMWARE_GUEST_ALLNICERROR,
									new Object[] { vmwarevm.getName(), lastError }));
					bResultStatus = false;
				}
			} else {
				LogUtil.jobLogError(logger, vnajc.getMessageSource().getMessage(XSBEnv.getLogLocale(),
						LogMessages.ERROR_VMWARE_GUEST_PARTIALNICSUCCESS, new Object[] { iTotalFailure, iInterfaceCount,
								vmwarevm.getName(), lastError }));
				bResultStatus = false;
			}
		} catch (Exception e) {
			throw e;
		}

		return bResultStatus;
	}

	/**
	 * Writes the map as pretty-printed JSON to the directory joined with "//" and the file name.
	 * With FAIL_ON_EMPTY_BEANS off, an object with no serializable properties is written as {}
	 * instead of raising an error. Write errors are only printed, so run still goes on to
	 * applyClientConfiguration.
	 */
	private void writeJsonConfiguration(String directory, String filename, ClientNetworkReconfig map) {
		String filepath = directory + "//" + filename;
		ObjectMapper mapper = new ObjectMapper();
		mapper.configure(SerializationFeature.FAIL_ON_EMPTY_BEANS, false);
		try {

			// Convert object to JSON string and save into a file directly
			mapper.writerWithDefaultPrettyPrinter().writeValue(new File(filepath), map);

			// Convert object to JSON string
			mapper.writerWithDefaultPrettyPrinter().writeValueAsString(map);

		} catch (JsonGenerationException e) {
			e.printStackTrace();
		} catch (JsonMappingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns false as soon as some NIC's source MAC matches a guest NIC configuration with a
	 * non-empty IP address; NICs without a source MAC are ignored. An empty NIC list returns true.
	 * run skips the VM only when this is true and the VM does not have exactly one NIC, so a
	 * single-NIC VM goes ahead.
	 */
	private boolean hasNoCatalogIPInformation(VM vm, VM.Target target) {

		boolean bRet = true;

		for (VM.Target.Nic nic : target.getNics()) {
			if (nic.getSrcMacAddress() != null) {
				VM.GuestNicConfiguration config = getSourceIPConfig(vm, nic.getSrcMacAddress());

				if (config != null)
					if (config.getIpAdddress() != null && config.getIpAdddress().isEmpty() == false)
						bRet = false;
			}
		}
		return bRet;
	}

	/**
	 * Returns false at the first NIC with no source MAC, no matching guest configuration, or a
	 * non-DHCP boot protocol. A null boot protocol is skipped. With two NICs, one DHCP and one
	 * with a null protocol, the result is true. An empty NIC list also gives true, so run skips
	 * such a VM as all-DHCP.
	 */
	private boolean isAllDHCP(VM vm, VM.Target target) {
		boolean isAllDHCP = true;
		logger.info("Checking is all DHCP");
		for (VM.Target.Nic nic : target.getNics()) {
			if (nic.getSrcMacAddress() == null) {
				isAllDHCP = false;
				break;
			}

			VM.GuestNicConfiguration config = getSourceIPConfig(vm, nic.getSrcMacAddress());

			if (config == null) {
				isAllDHCP = false;
				break;
			} else {
				if (config.getBootProto() == null) {
					continue;
				}
				if (config.getBootProto().equalsIgnoreCase("DHCP") == false) {
					logger.info("sourceIPConfig for " + nic.getSrcMacAddress() + " is STATIC");
					isAllDHCP = false;
					break;
				} else {
					logger.info("sourceIPConfig for " + nic.getSrcMacAddress() + " is DHCP");
				}
			}
		}
		return isAllDHCP;
	}

	/**
	 * Returns true at once when the system-defined option is off. Otherwise it is true at the
	 * first NIC lacking a source MAC or a guest configuration, or whose configuration
	 * getNewConfiguration maps; any DHCP source counts as mapped. It is false only when every NIC
	 * has a configuration and none matches a policy mapping.
	 */
	private boolean hasMapping(VM vm, VM.Target target) {
		logger.info("Checking for mappings");
		ClientNetworkReconfig.mapIPConfiguration newMapping = null;
		boolean mapping = false;

		if (vnajc.isUseSystemDefined() == false)
			return true;
		
		for (VM.Target.Nic nic : target.getNics()) {
			if (nic.getSrcMacAddress() == null) {
				mapping = true;
				break;
			}

			VM.GuestNicConfiguration config = getSourceIPConfig(vm, nic.getSrcMacAddress());

			if (config == null) {
				mapping = true;
				break;
			} else {
				newMapping = getNewConfiguration(config, target);
				if (newMapping != null) {
					logger.info("Found mapping for " + nic.getSrcMacAddress());
					mapping = true;
					break;
				}
			}
		}
		return mapping;
	}

	/**
	 * Builds the config in two parts. First, one IP mapping per policy subnet mapping, with the
	 * target's subnet, mask, gateway, a boot protocol from isDhcp and a DNS array (empty when
	 * absent). Second, one interface entry per target NIC with its MACs, the source settings from
	 * the matching guest configuration, and destination settings from getNewConfiguration. When
	 * retainIP is set, the destination copies the source. A NIC without a source MAC or
	 * configuration keeps only its MACs.
	 */
	private ClientNetworkReconfig generateClientNetworkConfiguration(VM vm, VM.Target target, boolean retainIP) {
		ClientNetworkReconfig map = new ClientNetworkReconfig();

		List<PolicyMappings.Subnet.Mapping> mappings = target.getSubnetMappings().getMappings();
		for (PolicyMappings.Subnet.Mapping subnetmap : mappings) {
			ClientNetworkReconfig.mapIPConfiguration ipMap = new ClientNetworkReconfig.mapIPConfiguration();

			if (subnetmap.getSource().getSubnet() != null)
				ipMap.getSrc_config().setSubnet(subnetmap.getSource().getSubnet());

			if (subnetmap.getTarget().getSubnet() != null)
				ipMap.getDst_config().setSubnet(subnetmap.getTarget().getSubnet());

			if (subnetmap.getTarget().getSubnetmask() != null)
				ipMap.getDst_config().setSubnetmask(subnetmap.getTarget().getSubnetmask());

			if (subnetmap.getTarget().getGateway() != null)
				ipMap.getDst_config().setGateway(subnetmap.getTarget().getGateway());

			if (subnetmap.getTarget().isDhcp()) {
				ipMap.getDst_config().setBootproto("DHCP");
			} else {
				ipMap.getDst_config().setBootproto("STATIC");
			}

			int dnsIndex = 0;

			if (subnetmap.getTarget().getDnslist() != null) {
				// Copies the DNS list into an array of the same size, keeping its order.
				String[] dnsList = new String[subnetmap.getTarget().getDnslist().size()];

				for (String dns : subnetmap.getTarget().getDnslist()) {
					dnsList[dnsIndex] = dns;
					dnsIndex++;
				}
				ipMap.getDst_config().setDnslist(dnsList);
			} else {
				ipMap.getDst_config().setDnslist(new String[0]);
			}
			map.addIPMapping(ipMap);
		}

		for (VM.Target.Nic nic : target.getNics()) {

			ClientNetworkReconfig.mapNetworkInterface mapInterface = new ClientNetworkReconfig.mapNetworkInterface();

			if (nic.getSrcMacAddress() == null)
				logger.info("interfaceMapping. getSrcMacAddress  missing");
			if (nic.getDstMacAddress() == null)
				logger.info("interfaceMapping. getDstMacAddress  missing");

			if (nic.getDstMacAddress() != null) {
				logger.info("interfaceMapping dst " + nic.getDstMacAddress());

				mapInterface.setDst_mac(nic.getDstMacAddress());
			}

			if (nic.getSrcMacAddress() != null) {

				logger.info("interfaceMapping src " + nic.getSrcMacAddress());
				mapInterface.setSrc_mac(nic.getSrcMacAddress());

				logger.info("getting sourceIPConfig " + nic.getSrcMacAddress());
				VM.GuestNicConfiguration config = getSourceIPConfig(vm, nic.getSrcMacAddress());

				if (config != null) {
					logger.info("Checking for subnet mappings");
					ClientNetworkReconfig.mapIPConfiguration newMapping = null;
					// retainIP leaves newMapping null, which sends the NIC to the branch below
					// that copies the source settings as the destination.
					if (retainIP == false) {
						newMapping = getNewConfiguration(config, target);
					}

					mapInterface.getSrcConfig().setIpaddress(config.getIpAdddress());
					mapInterface.getSrcConfig().setSubnetmask(config.getSubnetMask());
					mapInterface.getSrcConfig().setGateway(config.getGateWay());

					if (config.getBootProto() != null && config.getBootProto().equalsIgnoreCase("DHCP")) {
						mapInterface.getSrcConfig().setBootproto("DHCP");
					} else {
						mapInterface.getSrcConfig().setBootproto("STATIC");
					}
					if (config.getDnsList() != null) {
						mapInterface.getSrcConfig().setDnslist(config.getDnsList());
					} else {
						mapInterface.getSrcConfig().setDnslist(new String[0]);
					}

					if (newMapping != null) {
						logger.info("Found subnet mapping. Applying to configuration");
						// A DHCP source is marked Completed up front, yet its destination fields
						// are still filled from the mapping.
						if (config.getBootProto() != null && config.getBootProto().equalsIgnoreCase("DHCP") == true) {
							mapInterface.setState("Completed");
							mapInterface.setDescription("Configuration is already defined as DHCP");
						}

						mapInterface.getDstConfig().setSubnetmask(newMapping.getDst_config().getSubnetmask());
						// The destination address comes from the mapping's subnet field, which
						// getNewConfiguration fills with the full translated address.
						mapInterface.getDstConfig().setIpaddress(newMapping.getDst_config().getSubnet());
						mapInterface.getDstConfig().setBootproto(newMapping.getDst_config().getBootproto());

						if (newMapping.getDst_config().getDnslist() != null) {
							mapInterface.getDstConfig().setDnslist(newMapping.getDst_config().getDnslist());
						} else {
							mapInterface.getDstConfig().setDnslist(new String[0]);
						}
						mapInterface.getDstConfig().setGateway(newMapping.getDst_config().getGateway());
					} else {
						if (retainIP == false) {
							// Without a matching mapping, the NIC is marked Completed with a
							// reason and gets no destination settings.
							mapInterface.setState("Completed");
							mapInterface.setDescription("No suitable subnet mapping found for this NIC");
						} else {
							mapInterface.getDstConfig().setIpaddress(config.getIpAdddress());
							mapInterface.getDstConfig().setSubnetmask(config.getSubnetMask());
							mapInterface.getDstConfig().setGateway(config.getGateWay());
							if (config.getBootProto() != null && config.getBootProto().equalsIgnoreCase("DHCP")) {
								mapInterface.getDstConfig().setBootproto("DHCP");
							} else {
								mapInterface.getDstConfig().setBootproto("STATIC");
							}
							if (config.getDnsList() != null) {
								mapInterface.getDstConfig().setDnslist(config.getDnsList());
							} else {
								mapInterface.getDstConfig().setDnslist(new String[0]);
							}
						}
					}
				}
			}
			map.addInterface(mapInterface);
		}

		return map;
	}

	// Drops the "x" wildcard octets, e.g. 192.168.x.x => 192.168
	private String getMaskPattern(String ipmask) {
		// Tokens are split on dots with empty ones skipped, and the trailing dot is cut at the
		// end, e.g. "10.20.x.x" builds "10.20." and returns "10.20". If every token is x, the
		// string is empty and substring(0, -1) throws StringIndexOutOfBoundsException.
		String mask = "";
		StringTokenizer st = new StringTokenizer(ipmask, ".");
		while (st.hasMoreTokens()) {
			String token = st.nextToken();
			if (token.equalsIgnoreCase("x") == false) {
				mask += token + ".";
			}
		}
		mask = mask.substring(0, mask.length() - 1);
		return mask;
	}

	/**
	 * A DHCP source always gets a DHCP mapping, whatever the policy says: the source IP goes in
	 * the subnet field, mask and gateway are empty, and the source DNS is kept. Otherwise the
	 * first policy mapping whose source pattern starts the source IP wins. With no match it
	 * returns null.
	 */
	private ClientNetworkReconfig.mapIPConfiguration getNewConfiguration(VM.GuestNicConfiguration srcconfig, VM.Target target) {
		ClientNetworkReconfig.mapIPConfiguration map = null;

		if (srcconfig.getBootProto() != null && srcconfig.getBootProto().equalsIgnoreCase("DHCP")) {
			map = new ClientNetworkReconfig.mapIPConfiguration();
			map.dst_config.setSubnet(srcconfig.getIpAdddress());
			map.dst_config.setSubnetmask("");
			map.dst_config.setGateway("");
			map.dst_config.setBootproto("DHCP");
			map.dst_config.setDnslist(srcconfig.getDnsList());
			return map;
		}

		List<PolicyMappings.Subnet.Mapping> mappings = target.getSubnetMappings().getMappings();
		for (PolicyMappings.Subnet.Mapping subnetmap : mappings) {
			String dstmask = "";
			String srcsubnet = subnetmap.getSource().getSubnet();
			String srcmask = getMaskPattern(srcsubnet);
			String dstsubnet = subnetmap.getTarget().getSubnet();
			if (dstsubnet != null) {
				dstmask = getMaskPattern(dstsubnet);
			}
			if (srcconfig.getIpAdddress().indexOf(srcmask) == 0) {
				logger.info("Found matching mask for " + srcmask);
				map = new ClientNetworkReconfig.mapIPConfiguration();
				// A DHCP target keeps the source address and DNS and switches the boot protocol to
				// DHCP.
				if (subnetmap.getTarget().isDhcp()) {
					map.dst_config.setBootproto("DHCP");
					map.dst_config.setSubnet(srcconfig.getIpAdddress());
					map.dst_config.setSubnetmask("");
					map.dst_config.setGateway("");
					map.dst_config.setDnslist(srcconfig.getDnsList());
				} else {
					map.dst_config.setBootproto("STATIC");
					String ipaddress = srcconfig.getIpAdddress();
					ipaddress = dstmask + ipaddress.substring(srcmask.length());
					map.dst_config.setSubnet(ipaddress);
					map.dst_config.setSubnetmask(subnetmap.getTarget().getSubnetmask());
					map.dst_config.setGateway(subnetmap.getTarget().getGateway());
					// An empty or missing target DNS list falls back to the source DNS; otherwise
					// the target list is copied into an array.
					if (subnetmap.getTarget().getDnslist() == null || subnetmap.getTarget().getDnslist().isEmpty()) {
						logger.info("Using src dnslist  " + srcconfig.getDnsList());
						map.dst_config.setDnslist(srcconfig.getDnsList());
					} else {
						int dnsIndex = 0;
						String[] dnsList = new String[subnetmap.getTarget().getDnslist().size()];

						for (String dns : subnetmap.getTarget().getDnslist()) {
							dnsList[dnsIndex] = dns;
							dnsIndex++;
						}
						map.dst_config.setDnslist(dnsList);
					}
				}
				break;
			}
		}
		return map;
	}

	/**
	 * Returns the first guest NIC configuration whose MAC equals the given one, ignoring case, or
	 * null when none matches.
	 */
	private VM.GuestNicConfiguration getSourceIPConfig(VM vm, String mac) {
		logger.info("getsourceIPConfig " + mac);
		for (VM.GuestNicConfiguration config : vm.getGuestNicConfigurations()) {
			if (config.getMacAddress().equalsIgnoreCase(mac)) {
				logger.info("Found matching config for " + mac);
				return config;
			}
		}
		return null;
	}

	/**
	 * Skips the whole step when the original subnet is kept or all VMs move to production on a
	 * different vCenter. Each VM passes the power, catalog, DHCP and mapping filters, gets its
	 * JSON built and written, and then has it applied. The finally block always closes the
	 * deployer, deletes the session and sends the final count.
	 */
	@Override
	public void run(JobsessionContext jc, VMwareNetAppJobContext vnajc, RecoveryStatusUpdater statusUpdater) {

		this.vnajc = vnajc;
		this.vc = VMwareContext.get(jc);
		// Makes the guest directory name unique for this run: the base prefix followed directly by
		// a random UUID string.
		this.toolsprefix = (this.toolsprefix + UUID.randomUUID().toString());
		this.recoveryStepStatusMsgMgr = new RecoveryStepStatusMsgMgr(vnajc.getStatusStyle(), getStepID(),statusUpdater, vnajc.getMessageSource());


		if ((isUseOriginalSubnet()) || (isMoveToProductionDifferentVCenter())) {
			LogUtil.jobLog(logger, "Skipping " + this.recoveryStepStatusMsgMgr.getStepName());
			return;
		}

		// Counts the VMs whose configuration applied successfully; it is reported both at normal
		// end and in the finally block.
		int nVMs = 0;
		try {
			this.recoveryStepStatusMsgMgr.BeginStepStatusMessage();
			boolean result = false;
			for (VM vm : vnajc.getVMsInOrder()) {
				if(!isPoweredOn(vm)) {
					continue;
				}

				VM.Target target = vm.getTarget();

				VMwareVM vmwarevm = vm.getMounted().getVMwareVM(vc);

				if ((hasNoCatalogIPInformation(vm, target))
						&& (target.getNics().size() != 1)) {
					LogUtil.jobLog(logger, vnajc.getMessageSource().getMessage(XSBEnv.getLogLocale(),
							LogMessages.INFO_VMWARE_GUEST_NOCATALOGINFORMATION,	new Object[] { vmwarevm.getName() }));
					continue;
				}

				if (isAllDHCP(vm, target)) {
					LogUtil.jobLog(logger, vnajc.getMessageSource().getMessage(XSBEnv.getLogLocale(),
							LogMessages.INFO_VMWARE_GUEST_ALLDHCP,	new Object[] { vmwarevm.getName() }));
					continue;
				}

				if (hasMapping(vm, target) == false) {
					LogUtil.jobLog(logger, vnajc.getMessageSource().getMessage(XSBEnv.getLogLocale(),
							LogMessages.INFO_VMWARE_GUEST_NOMAPPING,	new Object[] { vmwarevm.getName() }));

					continue;
				}

				// now we have a vm with changes to be made
				Date now = new Date();
				SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd");
				String sDate = "/" + dateFormatter.format(now);

				// sDate already starts with a slash, so the path has a double slash, e.g.
				// datalogdir /logs and VM db1 give /logs//yyyy-MM-dd/db1.
				String workingDir = datalogdir + "/" + sDate + "/" + vmwarevm.getName();
				new File(workingDir.toString()).mkdirs();

				String szLogMsg = String.format("ECX log dir=%s", (null != workingDir ? workingDir : ""));
				LogUtil.jobLog(logger, szLogMsg);

				boolean retainIP = false;
				// With the system-defined option off and no policy subnet mappings, each NIC's
				// destination copies its source settings.
				if (vnajc.isUseSystemDefined() == false && target.getSubnetMappings().getMappings().size() == 0) {
					retainIP = true;
				}

				ClientNetworkReconfig map = generateClientNetworkConfiguration(vm, target, retainIP);

				long epoch = System.currentTimeMillis() / 1000L;
				// The name combines a fixed prefix, the VM UUID, a dash and the epoch seconds, so
				// repeated runs for a VM do not overwrite each other.
				String jsonfile = "ecxIPconfig" + "" + vm.getUuid() + "-" + epoch + ".json";
				writeJsonConfiguration(workingDir, jsonfile, map);
				result = applyClientConfiguration(workingDir, jsonfile, vm, vmwarevm.getName(), target);

				// The stop check comes before counting, so the VM being processed when a stop is
				// seen is not counted even if it succeeded.
				if (vnajc.isStopping() == true)
					break;

				if (result == true)
					++nVMs;
			}

			// Reached only when the loop finishes without an exception; otherwise the exception is
			// only logged below.
			this.recoveryStepStatusMsgMgr.EndStepStatusMessageWithCount(nVMs);
		} catch (Exception e) {
			// this entails no harm so continue
			LogUtil.jobLog(logger, this.recoveryStepStatusMsgMgr.getStepName() + " - Exception - "+ e.getMessage());
		} finally {
			// Only the deployer held last, if any was created, is closed here.
			if (deployer != null) {
				deployer.close();
			}
			// Deletes the temporary session opened in waitForGuestTools.
			Util.deleteSession(authService, sessionId);
			this.recoveryStepStatusMsgMgr.finallyStepStatusMessageWithCount(nVMs);
		}
	}
}
