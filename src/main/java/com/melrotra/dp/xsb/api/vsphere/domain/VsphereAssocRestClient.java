/*
 * Fetches the association edges that point into a vertex from a remote REST service and keeps only
 * those with a given label. getEdges builds the request path from the vertex type and resource id,
 * then calls the injected RestClient with the current session id from SecurityHelper. It filters
 * the result and logs how many edges matched. The rest client, security helper and message source
 * are all injected through setters, and each must be set before getEdges runs.
 */
package com.melrotra.dp.xsb.api.vsphere.domain;

import com.melrotra.dp.xsb.api.vsphere.messages.LogMessages;
import com.melrotra.dp.xsb.commons.context.EnumMessageSource;
import com.melrotra.dp.xsb.commons.env.XSBEnv;
import com.melrotra.dp.xsb.restclient.RestClient;
import com.melrotra.dp.xsb.service.commons.security.SecurityHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VsphereAssocRestClient
{
    private SecurityHelper securityHelper;

    private RestClient vsphereRestClient;

    private EnumMessageSource logMessages;

    private static final String VERTEX = "vertex";

    private static final String EDGEIN = "edgein";

    /**
     * The log locale is read once, when the class loads.
     */
    private static final Locale LOCALE = XSBEnv.getLogLocale();

    private static final Logger logger = LoggerFactory.getLogger(VsphereAssocRestClient.class);

    public List<AssocEdge> getEdges(AssocVertex assocVertex, String label)
    {
        String type = assocVertex.getType();
        String id = assocVertex.getResourceId();
        // For type vsphere and resource id 42, the path is vertex/vsphere/42/edgein.
        String path = VERTEX + "/" + type + "/" + id + "/" + EDGEIN;

        EdgesResource allEdges = vsphereRestClient.getRemote(path,
                                                             EdgesResource.class,
                                                             securityHelper.getSessionId());

        // A null response yields an empty immutable list rather than an error.
        if (allEdges == null)
        {
            return Collections.emptyList();
        }

        List<AssocEdge> edges = new ArrayList<AssocEdge>();
        for (AssocEdge e : allEdges.getEdges())
        {
            // Label matching is exact and case-sensitive; an edge whose label is null throws
            // NullPointerException here.
            if (e.getLabel().equals(label))
            {
                edges.add(e);
            }
        }

        // Logs the matched count, vertex type, id and label at debug level, using the log locale.
        logger.debug(logMessages.getMessage(LOCALE,
                                            LogMessages.VS_ASSOC_EDGES_FOUND,
                                            new Object[]{edges.size(),
                                                         type,
                                                         id,
                                                         label}));
        return edges;
    }

    /**
     * Get the vSphere REST client.
     *
     * @return the vSphere REST client.
     */
    public RestClient getVsphereRestClient()
    {
        return vsphereRestClient;
    }

    /**
     * Sets the vSphere REST client.
     *
     * @param vsphereRestClient
     */
    public void setVsphereRestClient(RestClient vsphereRestClient)
    {
        this.vsphereRestClient = vsphereRestClient;
    }

    public SecurityHelper getSecurityHelper()
    {
        return securityHelper;
    }

    public void setSecurityHelper(SecurityHelper securityHelper)
    {
        this.securityHelper = securityHelper;
    }

    public EnumMessageSource getLogMessages()
    {
        return logMessages;
    }

    public void setLogMessages(EnumMessageSource logMessages)
    {
        this.logMessages = logMessages;
    }
}
