/*
 * Runs a guest-side script on each powered-on recovered VM of a recovery job and counts the VMs
 * where it succeeded. run stores the job context, VMware context and status message manager in
 * fields. It skips the whole step for a move to production onto a different vCenter, or when
 * scripts are not selected, and otherwise calls applyScript for each VM in the job's order.
 * applyScript calls the subclass's pre-script hook, waits until a deployer can reach the guest
 * through vCenter with the VM's SYSTEM credential, then calls the script hook, and it calls the
 * post-script hook on every exit path. The deployer and REST session made along the way live in
 * fields and are released in run's finally block, and the transfer helpers need that deployer to
 * exist first.
 */
package com.melrotra.dp.xsb.serviceprovider.recovery.vmwarenetapp;

import com.melrotra.dp.xsb.deploy.Deployer;
import com.melrotra.dp.xsb.deploy.DeployerFactory;
import com.melrotra.dp.xsb.serviceprovider.recovery.common.Catalog;
import com.melrotra.dp.xsb.serviceprovider.recovery.netapp.Util;
import com.melrotra.dp.xsb.serviceprovider.recovery.common.VMwareContext;
import com.melrotra.dp.xsb.serviceprovider.recovery.netapp.messages.RecoveryStatusUpdater;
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

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Scope;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;

/**
 * Prototype scope gives each lookup a new instance, so the per-job fields below are not shared
 * between jobs.
 */
@Scope("prototype")
public abstract class RunScriptStep extends VMwareNetAppJobStep {

    private static final Logger logger = LoggerFactory.getLogger(RunScriptStep.class);

    /**
     * Set by run before any other method uses them; isPoweredOn, waitForGuestTools and the
     * transfer helpers all read these fields.
     */
    protected VMwareNetAppJobContext vnajc;
    protected VMwareContext vc;
    protected RecoveryStepStatusMsgMgr recoveryStepStatusMsgMgr;
    
    @Autowired
    protected AuthService authService;

    @Autowired
    private VsphereMisc vsphereMisc;

    @Autowired
    private VmGuestMisc vmGuestMisc;
    
    private static final String HTTP = "http";
    private static final String HTTPS = "https";
    
    private static final String SDK = "sdk";
    
    /**
     * Appended directly to windowsexedir or linuxexedir to form the guest directory that files are
     * delivered into.
     */
    protected String toolsprefix = "iptools"; 
    /**
     * Set by createVMDeployer during waitForGuestTools and replaced for each VM that reaches that
     * point; run closes it in its finally block when it is non-null.
     */
    protected Deployer deployer;
    /**
     * Created in waitForGuestTools and deleted by run's finally block.
     */
    protected SessionIdentifier sessionId;
    protected String parentWorkingDir = "";

    @Autowired
    @Value("${recovery.vmwarenetapp.applyipconfig.datalogdir}")
    private String datalogdir;

    @Autowired
    @Value("${recovery.vmwarenetapp.applyipconfig.windowsexedir}")
    private String windowsexedir;

    @Autowired
    @Value("${recovery.vmwarenetapp.applyipconfig.linuxexedir}")
    private String linuxexedir;
    
    /**
     * Number of deployer creation attempts per VM; a value of zero or less means no attempt is
     * made and the guest-tools error is reported.
     */
    @Autowired
    @Value("${recovery.vmwarenetapp.applyipconfig.retries}")
    private int retries;

    /**
     * Milliseconds slept between attempts; retries times delay is also reported as minutes, e.g.
     * 30 retries at 10000 ms gives 300000 ms, or 5 minutes.
     */
    @Autowired
    @Value("${recovery.vmwarenetapp.applyipconfig.delay}")
    private int delay;

    @Autowired
    @Value("${recovery.vmwarenetapp.applyipconfig.cleanupguest}")
    private boolean cleanupguest;

    @Autowired
    @Value("${recovery.vmwarenetapp.applyipconfig.cleanuphost}")
    private boolean cleanuphost;

    /**
     * Case-insensitive substring test on the guest's full name; any name without "windows" is
     * treated as non-Windows.
     */
    protected boolean isWindows(VM vm) {
        return (vm.getGuestFullName().toLowerCase().contains("windows"));
    }
    
    private void init() {
    }
    
    /**
     * Subclass hooks; a false result from runPreScript ends applyScript before the guest is
     * contacted.
     */
    abstract boolean runPreScript(VM vm, VM.Target vmTarget);    

    /**
     * applyScript does not read this result, so the VM's count depends only on the pre-script hook
     * and the guest-tools wait.
     */
    abstract boolean runScript(VM vm, VM.Target vmTarget);    

    abstract boolean runPostScript(VM vm, VM.Target vmTarget);

    /**
     * Called once per run to build the status manager that every error and progress message goes
     * through.
     */
    abstract RecoveryStepStatusMsgMgr getRecoveryStepStatusMsgMgr(RecoveryStatusUpdater updater);

    /**
     * Returns true only when the pre-script hook succeeds and a deployer could be created;
     * exceptions propagate to run, which treats them as a failure for this VM.
     */
    protected boolean applyScript(VM vm, VM.Target vmTarget) {
        boolean status;
        try {
            if(!runPreScript(vm, vmTarget)) {
                return false;
            }

            // Creates the deployer that the transfer helpers deliver files through, so it must
            // come before runScript.
            status = waitForGuestTools(vm);
            if (status == false) {
                return false;
            }

            runScript(vm, vmTarget);
            return true;
        } catch (Exception ex) {
            throw ex;
         } finally {
            // Runs even when the pre-script hook returned false or something threw, so subclasses
            // can undo pre-script work.
            runPostScript(vm, vmTarget);
        }
    }

    private void createVMDeployer(VSphereNode node, DeployerFactory.OSType osType, String vmName, 
            String guestUser, String guestUserPassword, String instanceUuid, String uuid) throws Exception {
        try {
            String scheme = (node.getSslConnection()) ? HTTPS : HTTP;
            String endpoint = new StringBuilder().append(scheme).append("://").append(node.getHostAddress()).append(":").append(node.getPortNumber()).append("/").append(SDK).toString();
            Map<String,Object> xOpts = new HashMap<String,Object>();

            xOpts.put("vCenterURL", endpoint);
            xOpts.put("vCenterUsername", node.getUsername());
            xOpts.put("vCenterPassword", node.getPassword());
            xOpts.put("instanceUuid", instanceUuid);
            xOpts.put("uuid", uuid);

            // These options are passed as strings, not numbers.
            xOpts.put("maxTries", "40");
            xOpts.put("retryDelay", "10000");  // 10 seconds

            deployer = DeployerFactory.getDeployer("VMWARE", osType, vmName, guestUser, guestUserPassword, xOpts);
        } catch (Exception ex) {
            System.out.printf("Exception caught %s", ex.getMessage());
            // Rethrown so waitForGuestTools can match the message against its list of
            // non-retryable errors.
            throw ex;
        }
    }
  
    /**
     * A VM with a vApp URI, no mount or no resolvable VMware VM counts as not powered on without
     * logging; only a resolved VM in another power state logs an error.
     */
    protected boolean isPoweredOn(VM vm) {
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
           LogUtil.jobLogError(logger, vnajc.getMessageSource().getMessage(XSBEnv.getLogLocale(),
                        LogMessages.ERROR_VMWARE_POWEROFFSCRIPT, new Object[] {vm.getName(), ""}));
            return false;
        } 
        return true;
    }

    @Override
    public LogMessages getStepID() {
        return LogMessages.INFO_STEP_RUNSCRIPT;
    }

    /**
     * Fetches the vSphere node by REST GET with the session's headers, after the URL's https
     * scheme is replaced with http, then fills in the username and password from the credential
     * stored under the node's id.
     */
    protected VSphereNode getVSphereNode(SessionIdentifier sessionId, String id) {
        VSphereNode node;
        HttpEntity<Object> httpRequest = HttpUtil.getHttpRequestWithHeaders(sessionId.getID());
        id = HttpUtil.replaceHttpsWithHttp(id);
        ResponseEntity<VSphereNode> responseEntity = new CustomRestTemplate().exchange(id, HttpMethod.GET, httpRequest, VSphereNode.class);

        node = responseEntity.getBody();
        Credential cred = vsphereMisc.getCredential(node.getId());
        node.setUsername(cred.getUsername());
        node.setPassword(cred.getPassword());

        return node;
    }

    /**
     * Delivers the config file as ip.json plus the network tool binaries into the Windows tools
     * directory; the source directory and two extra files depend on whether the guest name ends
     * with "(32-bit)".
     */
    protected boolean transferNetworkClient2Windows(VM vm, String directory, String configfile) {
        boolean transfer = true;

        try {
            Map<String,Object> xOpts = null;
            String optDir = "/opt/ECX/guesttools/windows/x64";

            // A guest whose name ends with "(32-bit)" takes the x32 binaries; every other guest
            // takes x64.
            if (vm.getGuestFullName().toLowerCase().endsWith("(32-bit)")) {
                optDir = "/opt/ECX/guesttools/windows/x32";
            }

            // deliver files to guest
            deployer.deliver(directory, configfile, windowsexedir + toolsprefix, "ip.json", xOpts);
            deployer.deliver(optDir, "WMI.dll", windowsexedir + toolsprefix, "WMI.dll", xOpts);
            deployer.deliver(optDir, "NetworkTools.exe", windowsexedir + toolsprefix, "NetworkTools.exe", xOpts);
            deployer.deliver(optDir, "log4cxx.dll", windowsexedir + toolsprefix, "log4cxx.dll", xOpts);
            
            // The two runtime files are delivered only for the x64 set.
            if(!vm.getGuestFullName().toLowerCase().endsWith("(32-bit)")) {
                deployer.deliver(optDir, "Microsoft.VC90.MFC.manifest", windowsexedir + toolsprefix, "Microsoft.VC90.MFC.manifest", xOpts);
                deployer.deliver(optDir, "mfc90.dll", windowsexedir + toolsprefix, "mfc90.dll", xOpts);
            }
        } catch (Exception ex) {
            // Any delivery failure posts one error and returns false; files delivered before the
            // failure stay on the guest.
            recoveryStepStatusMsgMgr.PostErrorMessage(true, true, ex, LogMessages.ERROR_VMWARE_GUEST_FILETRANSFER, vm.getName(), ex.getMessage());
            transfer = false;
        }
        return transfer;
    }

    /**
     * Delivers the config file as ip.json plus the Linux network scripts, with overwrite enabled
     * for every file.
     */
    protected boolean transferNetworkClient2Linux(VM vm, String directory, String configfile) {
        boolean transfer = true;

        try {
            Map<String,Object> xOpts = new HashMap<String,Object>();

            xOpts.put("overWrite", "true");

            logger.info("deliver ecx deployer to guest directory " + linuxexedir + toolsprefix);
            // deliver files to guest
            deployer.deliver(directory, configfile, linuxexedir + toolsprefix, "ip.json", xOpts);
            deployer.deliver("/opt/ECX/guesttools/linux", "networkscripts.tar", linuxexedir + toolsprefix, "networkscripts.tar", xOpts);
            // The same map is reused, so the permission applies only to the deliveries after this
            // line: jq and update_nics.sh, not ip.json or the tar file.
            xOpts.put("permission", "000755");
            deployer.deliver("/opt/ECX/guesttools/linux", "jq", linuxexedir + toolsprefix, "jq", xOpts);
            deployer.deliver("/opt/ECX/guesttools/linux", "update_nics.sh", linuxexedir + toolsprefix, "update_nics.sh", xOpts);
        } catch (Exception ex) {
            recoveryStepStatusMsgMgr.PostErrorMessage(true, true, ex, LogMessages.ERROR_VMWARE_GUEST_FILETRANSFER, vm.getName(), ex.getMessage());
            transfer = false;
        }
        return transfer;
    }


    /**
     * True only for a move to production where every VM is on a different vCenter; with an empty
     * VM list it returns true whenever move to production is set.
     */
    protected boolean isMoveToProductionDifferentVCenter() {
        if (vnajc.isMoveToProduction() == false) {
            return false;
        }

        for(VM vm : vnajc.getVMs()) {
            if (vm.isDifferentVCenter(vnajc) == false) {
                return false;
            }
        }
        return true;
    }
    
    /**
     * Fetches the VM's credential record, takes its first SYSTEM-type entry and retries creating a
     * deployer with it until one succeeds, a non-retryable error occurs or retries run out.
     */
    protected boolean waitForGuestTools(VM vm) {
        VMwareVM vmwarevm = vm.getMounted().getVMwareVM(vc);
        String uri = vm.getCredentialUris();

        Catalog.Credential credential = null;
        // Stored in the sessionId field so run can delete it in its finally block.
        sessionId = Util.createSession(authService, vnajc.getUserId(),
            vnajc.getBaseMessageSource());

        // Any failure loading the credential record is reported as a guest authentication error
        // and ends the wait with false.
        try {
            credential = Util.getRestObject(sessionId, uri, Catalog.Credential.class, vnajc.getBaseMessageSource());
        } catch (VMwareNetAppJobException ex) {
            recoveryStepStatusMsgMgr.PostErrorMessage(true, true, ex, LogMessages.ERROR_VMWARE_GUEST_AUTHENTICATION, vm.getName(), ex.getClass().getSimpleName());
            return false;
        } catch (VmGuestDoesNotExistException ex) {
            recoveryStepStatusMsgMgr.PostErrorMessage(true, true, ex, LogMessages.ERROR_VMWARE_GUEST_AUTHENTICATION, vm.getName(), ex.getClass().getSimpleName());
            return false;
        } catch (Exception ex) {
            recoveryStepStatusMsgMgr.PostErrorMessage(true, true, ex, LogMessages.ERROR_VMWARE_GUEST_AUTHENTICATION, vm.getName(), ex.getClass().getSimpleName());
            return false;
        }

        Boolean bFoundPassword = false;

        // Only the first SYSTEM entry is tried; after it succeeds the loop breaks, and if it fails
        // the method returns false without trying other entries.
        for(Catalog.vmCredential vmCredential : credential.getVmCredentials()) {
            if (vmCredential.getType().equalsIgnoreCase("SYSTEM")) {
                Credential cred = vmGuestMisc.getCredential(vmCredential.getId());
                String password = cred.getPassword();

                boolean bTools = false;
                LogUtil.jobLog(logger, "Waiting for guest to become available");
                logger.info("retries: " + retries + " delay " + delay);

                String finalErrMsg = "";
                for (int i = 0; i < retries; i++) {
                    String vCenterUriNoParam;
                    // Removes any query string from the local vCenter URI, e.g. "…/vsphere/7?x=1"
                    // becomes "…/vsphere/7", before fetching the node.
                    int index = vnajc.getLocalVCenter().getUri().lastIndexOf('?');
                    if(index == -1) {
                        vCenterUriNoParam = vnajc.getLocalVCenter().getUri();
                    } else {
                        vCenterUriNoParam = vnajc.getLocalVCenter().getUri().substring(0,index);
                    }

                    // The node and its credentials are fetched again on every attempt.
                    VSphereNode node = getVSphereNode(sessionId, vCenterUriNoParam);
                        
                    DeployerFactory.OSType osType = null; 
                    // Same case-insensitive test as isWindows, choosing the deployer's OS type.
                    if (vm.getGuestFullName().toLowerCase().contains("windows")) {
                        osType = DeployerFactory.OSType.WINDOWS;
                    } else {
                        osType = DeployerFactory.OSType.LINUX; 
                    }
                  
                    try {
                        logger.info("creating ecx deployer for uid " + vmwarevm.getUuid() + " instanceUuid " + vmwarevm.getInstanceUuid());
                        
                        createVMDeployer(node, osType, vmwarevm.getName(), cred.getUsername(), password, vmwarevm.getInstanceUuid(), vmwarevm.getUuid());
                        // Success sets bTools and leaves the retry loop at once.
                        bTools = true;
                        break;
                    } catch (Exception e) {
                        finalErrMsg = e.getMessage();
                        // errors that will not go away by retrying
                        String[] messages = new String[] {
                            "VI SDK invoke exception:com.vmware.vim25.InvalidGuestLogin",
                            "VI SDK invoke exception:com.vmware.vim25.InvalidLogin",
                            "VI SDK invoke exception:java.net.UnknownHostException",
                            "VI SDK invoke exception:com.vmware.vim25.GuestComponentsOutOfDate",
                            "VI SDK invoke exception:java.net.ConnectException",
                            "VMware tools not installed", 
                            "Unable to locate guestVM", 
                            "Required option(vCenterUsername) not available"
                        };
                        // A substring match against the list above means retrying cannot help, so
                        // the VM fails at once without waiting out the remaining retries.
                        boolean matched = false;
                        for(String message: messages) {
                            if (e.getMessage().contains(message)) {
                                matched = true;
                                break;
                            }
                        }
                        if (matched) {
                            LogUtil.jobLogError(logger, vnajc.getMessageSource().getMessage(XSBEnv.getLogLocale(), LogMessages.ERROR_VMWARE_GUEST_DEPLOYER, new Object[] { vm.getName(), e.getMessage() }));
                            return false;
                        }                      

                        logger.info("retry: " + i + " out of " + retries +" retries. Last error" + e.getMessage());
                        try {
                            // Sleeps delay milliseconds before the next attempt; an interrupt is
                            // swallowed and the loop continues.
                            Thread.sleep(delay);
                        } catch (InterruptedException ie) {
                            // don't care
                        }
                    } 
                }
                if (!bTools) {
                    // Reports the total wait in whole minutes using integer division, e.g. 20
                    // retries at 10000 ms gives 200000 / 1000 / 60 = 3, along with the last error
                    // message.
                    LogUtil.jobLogError(logger, vnajc.getMessageSource().getMessage(XSBEnv.getLogLocale(), LogMessages.ERROR_VMWARE_GUEST_GUESTTOOLS, new Object[] { vm.getName(), retries * delay / 1000 / 60, finalErrMsg }));
                    return false;
                }
     
                bFoundPassword = true;
                break;
            }
        }

        // Reached when the credential record holds no SYSTEM-type entry.
        if (bFoundPassword == false) {
            LogUtil.jobLogError(logger, vnajc.getMessageSource().getMessage(XSBEnv.getLogLocale(), LogMessages.ERROR_VMWARE_GUEST_AUTHENTICATION, new Object[] { vm.getName(), "No suitable userid found"}));
            return false;
        }
        return true;
    }

    @Override
    public void run(JobsessionContext jc, VMwareNetAppJobContext vnajc, RecoveryStatusUpdater statusUpdater) {
        this.vnajc = vnajc;
        this.vc = VMwareContext.get(jc);

        // recoveryStepStatusMsgMgr must be set before the skip checks below, which log its step
        // name.
        init();
        recoveryStepStatusMsgMgr = getRecoveryStepStatusMsgMgr(statusUpdater);

        // Both skip paths return before the begin message, but the try block's finally is not
        // reached either, so no end message is posted.
        if (isMoveToProductionDifferentVCenter()) {
            LogUtil.jobLog(logger, "Skipping " + recoveryStepStatusMsgMgr.getStepName());
            return;
        }

        if (!vnajc.isVmScripts()) {
            LogUtil.jobLog(logger, "Skipping "+ recoveryStepStatusMsgMgr.getStepName() + " script option not selected");
            return;
        }
        
        int nVMs = 0;
        try {
            recoveryStepStatusMsgMgr.BeginStepStatusMessage();
            boolean result = false;
            // VMs are processed in the context's ordering, and a powered-off VM is skipped without
            // counting.
            for (VM vm : vnajc.getVMsInOrder()) {
                if (isPoweredOn(vm) == false) {
                    LogUtil.jobLog(logger, "Skipping "+ recoveryStepStatusMsgMgr.getStepName() + " VM is powered off");
                    continue;
                }

                VM.Target vmTarget = vm.getTarget();
                // Exceptions are caught per VM so one failing VM does not stop the rest.
                try {
                    result =  applyScript(vm, vmTarget);
                } catch (Exception e) {
                    result = false;
                    LogUtil.jobLog(logger, recoveryStepStatusMsgMgr.getStepName() + " - Exception - " + e.getMessage());
                }
                if(result) {
                    nVMs++;
                }
            }
            // The end message is posted only when the loop completes, while the finally call below
            // always reports the count reached so far.
            recoveryStepStatusMsgMgr.EndStepStatusMessageWithCount(nVMs);
        } catch(Exception e) {
            LogUtil.jobLog(logger, recoveryStepStatusMsgMgr.getStepName() + " - Exception - " + e.getMessage());
        } finally {
            // Releases the deployer and session left from the last VM, even when the loop threw.
            if(null != deployer) {
                deployer.close();
            }
            Util.deleteSession(authService,
                        sessionId);
            recoveryStepStatusMsgMgr.finallyStepStatusMessageWithCount(nVMs);
        }
    }
}
