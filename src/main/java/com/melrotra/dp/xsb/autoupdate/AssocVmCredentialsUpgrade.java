/*
 * Creates association records for every stored VM credential, linking each credential's vSphere id
 * to an identity id derived from an href. executeStep only starts a background thread and returns
 * at once. UpgradeRunnable then logs in as the native admin user, waits through
 * Utils.waitForAPIBundle for the association API bundle, and deletes that session before it walks
 * all credentials. If the wait throws, the session is still deleted, but the exception ends the
 * thread and no associations are created.
 */
package com.melrotra.dp.xsb.autoupdate;

import com.melrotra.dp.xsb.api.commons.association.AssocLib;
import com.melrotra.dp.xsb.api.vsphere.util.assoc.VsphereAssocUtils;
import com.melrotra.dp.xsb.autoupdate.step.AbstractAutoUpdateStep;
import com.melrotra.dp.xsb.commons.SessionIdentifier;
import com.melrotra.dp.xsb.commons.type.ObjWithHref;
import com.melrotra.dp.xsb.persistence.dao.VmCredentialDAO;
import com.melrotra.dp.xsb.persistence.dto.VmCredentialDTO;
import com.melrotra.dp.xsb.restclient.RestClient;
import com.melrotra.dp.xsb.service.authentication.AuthService;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class AssocVmCredentialsUpgrade extends AbstractAutoUpdateStep{
    private static final Logger logger = LoggerFactory.getLogger(AssocVmCredentialsUpgrade.class);

    @Autowired
    private VmCredentialDAO vmCredentialDAO;
    
    @Autowired
    private AssocLib assocLib;
    
    @Autowired
    private RestClient restClient;
    
    @Autowired
    private AuthService authService;
    
    @Override
    public void executeStep()
    {
        // The runnable gets the injected collaborators and the class logger here. The new thread
        // is never joined, so executeStep finishes before any credential is processed.
        UpgradeRunnable runnable =  new UpgradeRunnable(vmCredentialDAO, assocLib, 
                restClient, authService, logger);
        Thread t = new Thread(runnable);
        t.start();
    }
    
    class UpgradeRunnable implements Runnable{
        private VmCredentialDAO vmCredentialDAO;
        private AssocLib assocLib;
        private RestClient restClient;
        private AuthService authService;
        private Logger logger;
        
        UpgradeRunnable(VmCredentialDAO vmCredentialDAO, AssocLib assocLib, 
                RestClient restClient, AuthService authService, Logger logger){
            this.vmCredentialDAO = vmCredentialDAO;
            this.assocLib = assocLib;
            this.restClient = restClient;
            this.authService = authService;
            this.logger = logger;
        }
        @Override
        public void run(){
            waitForAssociationAPIBundle();
            doUpgrade();
        }
        private void doUpgrade() {
            // vmId is read only for the log line; the association itself uses just vsphereId and
            // identityId. An empty list logs a count of 0 and creates nothing.
            List<VmCredentialDTO> vmCreds = vmCredentialDAO.listAll();
            logger.info(String.format("Starting Associations to VmCredential Check.  Found %s VmCredentials", vmCreds.size()));
            for (VmCredentialDTO dto: vmCreds) {
                String vsphereId = dto.getVsphereId();
                String identityId = getIdentityId(dto);
                String vmId = dto.getVmId();
                logger.info(String.format("Checking Association DB (vsphereid=%s, identityId=%s, vmId=%s)", vsphereId, identityId, vmId));
                VsphereAssocUtils.createAssociation(vsphereId, identityId, assocLib);
            }
            logger.info("Finished Associations to VmCredential Check");
        }
        private String getIdentityId(VmCredentialDTO credential) {
            ObjWithHref user =  credential.getUser();
            // A credential with no user falls back to its key's href to derive the identity id;
            // otherwise the user's href is used.
            if (user == null) {
                return VsphereAssocUtils.getIdentityId(credential.getKey().getHref());
            }
            return VsphereAssocUtils.getIdentityId(credential.getUser().getHref());
        }
        private void waitForAssociationAPIBundle() {
            // The admin session exists only for the wait. The finally block deletes it whether the
            // wait returns normally or throws.
            SessionIdentifier sessionId = authService.loginAsNativeAdminUser();
            try {
                Utils.waitForAPIBundle("association", "Association", "endeavour/association", 60, 10000, restClient, sessionId.getID(), logger);
            } finally {
                authService.deleteSession(sessionId);
            }
        }
    }
}
