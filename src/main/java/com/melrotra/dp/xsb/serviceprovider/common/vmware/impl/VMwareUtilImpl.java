/*
 * Resolves vCenter and host objects through a REST service: each public method logs in (as the
 * native admin when no user context is given, else as that user), issues GETs with the session ID
 * in the request headers, and closes the session in a finally block. getVSphereList and
 * getVSphereNode supply the vSphere entries, with the node credentials filled in from VsphereMisc.
 * Results are wrapped in "vcenterImpl" beans taken from the Spring context. Only XSBException
 * failures are wrapped into the VMware-specific exceptions.
 */
package com.melrotra.dp.xsb.serviceprovider.common.vmware.impl;

import com.melrotra.dp.xsb.commons.SessionIdentifier;
import com.melrotra.dp.xsb.commons.UserContext;
import com.melrotra.dp.xsb.commons.XSBException;
import com.melrotra.dp.xsb.resourceprovider.misc.Credential;
import com.melrotra.dp.xsb.resourceprovider.misc.VsphereMisc;
import com.melrotra.dp.xsb.restclient.CustomRestTemplate;
import com.melrotra.dp.xsb.restclient.util.HttpUtil;
import com.melrotra.dp.xsb.service.authentication.AuthService;
import com.melrotra.dp.xsb.serviceprovider.common.vmware.VMwareHost;
import com.melrotra.dp.xsb.serviceprovider.common.vmware.VMwareUtil;
import com.melrotra.dp.xsb.serviceprovider.common.vmware.VMwareVCenter;
import com.melrotra.dp.xsb.serviceprovider.common.vmware.VSphereNode;
import com.melrotra.dp.xsb.serviceprovider.common.vmware.exception.VMwareGetHostException;
import com.melrotra.dp.xsb.serviceprovider.common.vmware.exception.VMwareGetVCentersException;
import com.melrotra.dp.xsb.serviceprovider.commons.exception.URLCreationFailedException;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Component;

@Component
public class VMwareUtilImpl implements VMwareUtil
{
   @Autowired
   ApplicationContext applicationContext;

   @Autowired
   private AuthService authService;

   @Autowired
   private VsphereMisc vsphereMisc;

   /**
    * Best-effort logout used from finally blocks; it does nothing when login never produced a
    * session, and it swallows failures so cleanup cannot replace the method's result or its
    * original exception.
    */
   private void closeSession(SessionIdentifier sessionId)
   {
      try
      {
         if (sessionId != null)
         {
            authService.deleteSession(sessionId);
         }
      }
      catch (Exception e)
      {
         // ignore exception
      }
   }

   public String getURLForVSpheres(String anotherURL)
   {
      final String VSPHERE_URI_SUFFIX = "/api/vsphere";
      String url;

      if (anotherURL == null) {
         anotherURL = "http://localhost:8082/";
      }

      try
      {
         URL url1 = new URL(anotherURL);

         // When the input has no explicit port, getPort returns -1, and the URL constructor then
         // leaves the port out.
         URL url2 = new URL(url1.getProtocol(), url1.getHost(), url1.getPort(), VSPHERE_URI_SUFFIX);
         url = url2.toString();
      }
      catch (MalformedURLException mue)
      {
         throw new URLCreationFailedException("Failed to create URL", mue);
      }

      return url;
   }

   /**
    * Fetches the list of vSphere entries from the base URL built by getURLForVSpheres; a null
    * anotherURL falls back to the localhost default.
    */
   private VSphereList getVSphereList(final SessionIdentifier sessionId, String anotherURL)
   {
      final String uri = getURLForVSpheres(anotherURL);
      // sessionId must be non-null here, so callers log in first.
      final HttpEntity<Object> request = HttpUtil.getHttpRequestWithHeaders(sessionId.getID());
      String uri2 =  HttpUtil.replaceHttpsWithHttp(uri);
      final ResponseEntity<VSphereList> response = new CustomRestTemplate().exchange(uri2, HttpMethod.GET, request, VSphereList.class);
      return response.getBody();
   }

   /**
    * Fetches one vSphere node from its href, then sets the username and password from VsphereMisc,
    * keyed by the node's ID, rather than taking them from the REST response.
    */
   private VSphereNode getVSphereNode(final SessionIdentifier sessionId, final String uri)
   {
      final HttpEntity<Object> request = HttpUtil.getHttpRequestWithHeaders(sessionId.getID());
      String uri2 =  HttpUtil.replaceHttpsWithHttp(uri);
      final ResponseEntity<VSphereNode> response = new CustomRestTemplate().exchange(uri2, HttpMethod.GET, request, VSphereNode.class);
      final VSphereNode node = response.getBody();
      final Credential cred = vsphereMisc.getCredential(node.getId());
      node.setUsername(cred.getUsername());
      node.setPassword(cred.getPassword());
      return node;
   }

   /**
    * Same request pattern as above, but returns the raw host description without adding any
    * credentials.
    */
   private Host getHost(final SessionIdentifier sessionId, final String uri)
   {
      final HttpEntity<Object> request = HttpUtil.getHttpRequestWithHeaders(sessionId.getID());
      String uri2 =  HttpUtil.replaceHttpsWithHttp(uri);
      final ResponseEntity<Host> response = new CustomRestTemplate().exchange(uri2, HttpMethod.GET, request, Host.class);
      return response.getBody();
   }

   @Override
   public Map<String, VMwareVCenter> getAllVCenters(final UserContext userId)
         throws VMwareGetVCentersException
   {
      // The map is keyed by node ID, so two entries whose nodes share an ID leave only the last
      // one; an empty vSphere list returns an empty map.
      final Map<String, VMwareVCenter> vcenters = new HashMap<>();

      // Starts as null so that closeSession skips the logout when login itself throws.
      SessionIdentifier sessionId = null;
      try
      {
         if (userId == null)
         {
            sessionId = authService.loginAsNativeAdminUser();
         }
         else
         {
            sessionId = authService.loginAsUser(userId);
         }

         final VSphereList vspherelist = getVSphereList(sessionId, null);
         for (final VSphereList.VSphere vsphere : vspherelist.getVSpheres())
         {
            // A vcenterImpl bean is taken from the context for each vSphere entry and given that
            // entry's resolved node.
            final VMwareVCenterImpl venterimpl = applicationContext.getBean("vcenterImpl", VMwareVCenterImpl.class);
            venterimpl.setNode(getVSphereNode(sessionId, vsphere.getHref()));
            vcenters.put(venterimpl.getVSphereNode().getId(), venterimpl);
         }
      }
      catch (final XSBException e)
      {
         throw new VMwareGetVCentersException(null, e);
      }
      finally
      {
         closeSession(sessionId);
      }

      return vcenters;
   }

   /**
    * Resolves a single vCenter directly from its node URI under a short-lived session, with no
    * listing step.
    */
   @Override
   public VMwareVCenter getVCenter(final UserContext userId, final String uri)
         throws VMwareGetVCentersException
   {
      SessionIdentifier sessionId = null;
      try
      {
         if (userId == null)
         {
            sessionId = authService.loginAsNativeAdminUser();
         }
         else
         {
            sessionId = authService.loginAsUser(userId);
         }

         final VMwareVCenterImpl venterimpl = applicationContext.getBean("vcenterImpl", VMwareVCenterImpl.class);
         venterimpl.setNode(getVSphereNode(sessionId, uri));
         return venterimpl;
      }
      catch (final XSBException e)
      {
         throw new VMwareGetVCentersException(null, e);
      }
      finally
      {
         closeSession(sessionId);
      }
   }

   /**
    * Two-step lookup: the host description supplies its vSphere href, which is resolved to a
    * credentialed node and wrapped as the host's vCenter.
    */
   @Override
   public VMwareHost getHost(UserContext userId, String url)
      throws VMwareGetHostException
   {
      SessionIdentifier sessionId = null;
      try
      {
         if (userId == null)
         {
            sessionId = authService.loginAsNativeAdminUser();
         }
         else
         {
            sessionId = authService.loginAsUser(userId);
         }

         final Host host = getHost(sessionId, url);
         final VSphereNode node = getVSphereNode(sessionId, host.getVSphereHref());
         final VMwareVCenterImpl vcenterimpl = applicationContext.getBean("vcenterImpl", VMwareVCenterImpl.class);
         vcenterimpl.setNode(node);
         // The session is closed in the finally block after this return value is built, so the
         // returned host holds only the fetched data and not a live session.
         return new VMwareHostImpl(vcenterimpl, host);
      }
      catch (final XSBException e)
      {
         throw new VMwareGetHostException(null, e);
      }
      finally
      {
         closeSession(sessionId);
      }
   }
}
