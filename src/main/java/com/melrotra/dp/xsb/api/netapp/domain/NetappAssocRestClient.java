package com.melrotra.dp.xsb.api.netapp.domain;

import com.melrotra.dp.xsb.api.netapp.messages.LogMessages;
import com.melrotra.dp.xsb.commons.context.EnumMessageSource;
import com.melrotra.dp.xsb.commons.env.XSBEnv;
import com.melrotra.dp.xsb.restclient.RestClient;
import com.melrotra.dp.xsb.service.commons.security.SecurityHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import javax.annotation.PostConstruct;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Provides access to various assoc apis
 */
@Component
public class NetappAssocRestClient extends RestClient
{
	@Autowired
	private SecurityHelper securityHelper;

	private static final String VERTEX = "vertex";
	private static final String EDGEIN = "edgein";

	@Autowired
	private EnumMessageSource logMessages;
    
    /**
     * Runs once after injection and points the client at the association service, so getRemote
     * calls below resolve against it.
     */
    @PostConstruct
    public void initialize() {
        setRootUrl("http://localhost:8082");
        setEntryPoint("/api/endeavour/association");
    }

	private static final Locale LOCALE = XSBEnv.getLogLocale();
	private static final Logger logger = LoggerFactory.getLogger(NetappAssocRestClient.class);

	/**
	 * Get all edges for given type/id that match given label
	 *
	 * @param assocVertex
	 * @param label
	 * @return matching incoming edges, empty if none were returned
	 */
	public List<AssocEdge> getEdges(AssocVertex assocVertex, String label)
	{
		String type = assocVertex.getType();
		String id = assocVertex.getResourceId();
		// For example, type "netapp" and id "n1" give "vertex/netapp/n1/edgein", which requests
		// only incoming edges.
		String path = VERTEX + "/" + type + "/" + id + "/" + EDGEIN;
		EdgesResource allEdges = getRemote( path, EdgesResource.class, securityHelper.getSessionId());
		// A null response is treated as having no edges, so callers always get a list rather than
		// null.
		if (allEdges == null)
		{
			return Collections.emptyList();
		}
		List<AssocEdge> edges = new ArrayList<>();
		for (AssocEdge e : allEdges.getEdges())
		{
			// The label must match exactly, including case. A null label argument matches no edge.
			if (e.getLabel().equals(label))
			{
				edges.add(e);
			}
		}
		logger.debug( logMessages.getMessage(LOCALE, LogMessages.NA_ASSOC_EDGES_FOUND,
				new Object[]{edges.size(), type, id, label}));
		return edges;
	}
}
