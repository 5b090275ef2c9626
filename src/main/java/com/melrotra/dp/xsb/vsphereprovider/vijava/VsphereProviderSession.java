/*
 * Opens, checks and closes vSphere SDK sessions and reports server identity. openSession logs in
 * through a ServiceInstance, wraps it in a VsphereClient and starts a ThreadKeepSessionAlive
 * thread. closeSession logs out and interrupts that thread. getVsphere combines the server's about
 * info with a unique id: the instance UUID, or for an ESX host without one, a name-based UUID from
 * its first host's id.
 */
package com.melrotra.dp.xsb.vsphereprovider.vijava;

import com.melrotra.dp.xsb.commons.XSBException;
import com.melrotra.dp.xsb.vsphereprovider.exception.VsphereOpenSessionException;
import com.melrotra.dp.xsb.vsphereprovider.type.VsphereAboutInfo;
import com.melrotra.dp.xsb.vsphereprovider.type.VsphereClient;
import com.melrotra.dp.xsb.vsphereprovider.type.VsphereHost;
import com.melrotra.dp.xsb.vsphereprovider.type.VsphereVsphere;
import com.vmware.vim25.AboutInfo;
import com.vmware.vim25.InvalidLogin;
import com.vmware.vim25.mo.ServiceInstance;

import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.util.List;
import java.util.UUID;

import javax.net.ssl.TrustManager;

import org.springframework.beans.factory.annotation.Autowired;


public class VsphereProviderSession {
    
    private static final String HTTP = "http";
    private static final String HTTPS = "https";
    private static final String SDK = "sdk";
    
    /**
     * Injected by Spring and used only to list hosts when an ESX UUID must be derived.
     */
    @Autowired
    private VsphereProviderHost vsphereProviderHost;

    /**
     * Compared against AboutInfo's api type to tell an ESX host from vCenter.
     */
    private static final String APITYPE_ESX = "HostAgent";
    private static final String APITYPE_VCENTER = "VirtualCenter";

    
    public VsphereClient openSession(
            String hostname, String username, 
            String password, boolean isSsl, String port, 
            TrustManager trustManager) {
        
        ServiceInstance si = null;
        String url = null;
        try {
            String scheme = isSsl ? HTTPS : HTTP;
            
            url = scheme + "://" + hostname + ":" + port + "/" + SDK;
            if ( isSsl && trustManager != null ) {
                si = new ServiceInstance(new URL(url), username, password, trustManager);
            } else  {
                si = new ServiceInstance(new URL(url), username, password, false);
            }

     } catch (NullPointerException e) {
            
         VsphereOpenSessionException ex = new VsphereOpenSessionException(url);
         ex.setParams(new String[] { hostname, port });
         throw ex;
         
     } catch (Exception e) {
         // A login fault that arrives wrapped, with only its class name in the message, is
         // replaced by a new InvalidLogin so createSpecificException gets that type instead of the
         // wrapper.
         if ( e.getMessage() != null && e.getMessage().contains("com.vmware.vim25.InvalidLogin") ) {
             e = new InvalidLogin();
         } 
         XSBException ex = VsphereProviderExceptionHandler.createSpecificException(e);
         ex.setParams(new String[] { hostname, port });
         throw ex;
     }

        VsphereClient client = new VsphereClient(si);
        client.setHostname(hostname);
        client.setUsername(username);
        client.setPassword(password);
        client.setSsl(isSsl);
        client.setPort(port);

        // The keep-alive thread shares this ServiceInstance and is already running when the client
        // is returned; closeSession is what interrupts it.
        client.setKeepSessionAlive(new ThreadKeepSessionAlive(si));
        client.getKeepSessionAlive().start();
       
        return client;
    }

    public void closeSession(VsphereClient vClient) {

        // Logout runs first; if it throws, the thread is not interrupted and the reference is not
        // cleared. Errors from interrupting are swallowed, and the reference is cleared either
        // way.
        VsphereProviderUtils.getServerConnection(vClient).logout();
        
        try {
            synchronized(vClient.getKeepSessionAlive()) {
                vClient.getKeepSessionAlive().interrupt();
            }
        } catch (Exception e) {
            // failures stopping the keep-alive thread are ignored
        } finally {
            vClient.setKeepSessionAlive(null);
        }
    }
    
        
    /**
     * A cheap currentTime call probes the connection; any exception counts as a closed session.
     */
    public boolean isSessionOpen(VsphereClient vClient) {
        try {
            VsphereProviderUtils.getServiceInstance(vClient).currentTime();
        } catch(Exception e) {
            return false;
        } 
        return true;
    }

    
    public VsphereAboutInfo getAboutInfo (VsphereClient vClient) {
        VsphereAboutInfo vsphereAboutInfo = new VsphereAboutInfo();
        AboutInfo aboutInfo = VsphereProviderUtils.getServiceInstance(vClient).getAboutInfo();

        vsphereAboutInfo.setApiType(aboutInfo.getApiType());
        vsphereAboutInfo.setApiVersion(aboutInfo.getApiVersion());
        vsphereAboutInfo.setBuild(aboutInfo.getBuild());
        vsphereAboutInfo.setFullName(aboutInfo.getFullName());
        vsphereAboutInfo.setInstanceUuid(aboutInfo.getInstanceUuid());
        vsphereAboutInfo.setLicenseProductName(aboutInfo.getLicenseProductName());
        vsphereAboutInfo.setLicenseProductVersion(aboutInfo.getLicenseProductVersion());
        vsphereAboutInfo.setLocaleBuild(aboutInfo.getLocaleBuild());
        vsphereAboutInfo.setLocaleVersion(aboutInfo.getLocaleVersion());
        vsphereAboutInfo.setName(aboutInfo.getName());
        vsphereAboutInfo.setOsType(aboutInfo.getOsType());
        vsphereAboutInfo.setProductLineId(aboutInfo.getProductLineId());
        vsphereAboutInfo.setVendor(aboutInfo.getVendor());
        vsphereAboutInfo.setVersion(aboutInfo.getVersion());
        
        return vsphereAboutInfo;
    }
    
    /**
     * The id is whatever the caller passes; uniqueId comes from generateUuid, which can throw
     * XSBException.
     */
    public VsphereVsphere getVsphere(VsphereClient vClient, String vsphereId) {
        VsphereVsphere vsphereVsphere = new VsphereVsphere();
        VsphereAboutInfo vsphereAboutInfo = getAboutInfo(vClient);
        vsphereVsphere.setName(vsphereAboutInfo.getName());
        vsphereVsphere.setId(vsphereId);
        vsphereVsphere.setUniqueId(generateUuid (vClient, vsphereAboutInfo));
        vsphereVsphere.setVsphereAboutInfo(vsphereAboutInfo);
        return vsphereVsphere;
    }
    
    private enum SERVER_TYPE {
        VCENTER
        , ESX
        , UNKNOWN
    }
    
    /**
     * Anything other than the two known api types maps to UNKNOWN; a null api type throws
     * NullPointerException from equals.
     */
    private SERVER_TYPE getServerType(VsphereAboutInfo aboutInfo) {

        SERVER_TYPE serverType = SERVER_TYPE.UNKNOWN;
        String apiType = aboutInfo.getApiType();

        if ( apiType.equals(APITYPE_VCENTER) ) {
            serverType = SERVER_TYPE.VCENTER;
        } else if ( apiType.equals(APITYPE_ESX) ) {
            serverType = SERVER_TYPE.ESX;
        }
        return serverType;

    }
    
    // An ESX host without an instance UUID gets one derived from the id of its first host.
    private String generateUuid (
            VsphereClient vClient, VsphereAboutInfo aboutInfo) {

        SERVER_TYPE serverType = getServerType(aboutInfo);
        String uuid = aboutInfo.getInstanceUuid();
        // Only an ESX host with a null or empty instance UUID gets a derived one. A vCenter or
        // unknown server with an empty UUID returns the empty string.
        if ( ( uuid == null || uuid.length() == 0 ) && serverType == SERVER_TYPE.ESX ) {
            List<VsphereHost> vsphereHost = vsphereProviderHost.getHosts(vClient);
            // With no hosts there is no id to derive from, so the call fails rather than return an
            // empty id.
            if ( vsphereHost.size() == 0 ) {
                throw new XSBException();
            }
            uuid = generateUuid(vsphereHost.get(0).getId()).toString();
            
        }
        // Reached with null only when a non-ESX server reports no instance UUID.
        if ( uuid == null ) {
            throw new XSBException();
        }
        return uuid;
    }
    /**
     * Uses UUID.nameUUIDFromBytes, an MD5-based version 3 UUID, so the same host id always yields
     * the same UUID across sessions. A null input yields null.
     */
    private UUID generateUuid (String input) {
        
        if ( input == null ) return null;
        
        byte[] inputBytes = null;
        try {
            inputBytes = input.getBytes("UTF-8");

        } catch (UnsupportedEncodingException e) {
            // Java platforms are required to support UTF-8, so this branch is not expected to run.
            return null;
        }
        
        return UUID.nameUUIDFromBytes(inputBytes);
    }
}
