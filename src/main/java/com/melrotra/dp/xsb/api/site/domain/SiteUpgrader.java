/*
 * A one-time upgrade that links existing providers to sites in the association graph. upgrade
 * reads a global config flag. When the flag is not set, it waits on the controller, creates a USES
 * edge between a site vertex and each vsphere or aws provider vertex, and then saves the flag as
 * TRUE. Site vertices are cached by site id, so each site's vertex is created once per instance,
 * while a provider vertex is created for every record.
 */
package com.melrotra.dp.xsb.api.site.domain;

import com.melrotra.dp.xsb.api.commons.association.AssocLib;
import com.melrotra.dp.xsb.api.commons.association.Edge;
import com.melrotra.dp.xsb.api.commons.association.Vertex;
import com.melrotra.dp.xsb.persistence.dao.AWSDAO;
import com.melrotra.dp.xsb.persistence.dao.ApplicationServerDAO;
import com.melrotra.dp.xsb.persistence.dao.ProductConfigDAO;
import com.melrotra.dp.xsb.persistence.dao.VsphereDAO;
import com.melrotra.dp.xsb.persistence.dto.AWSDTO;
import com.melrotra.dp.xsb.persistence.dto.GlobalConfigDTO;
import com.melrotra.dp.xsb.persistence.dto.VsphereDTO;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class SiteUpgrader {
    private static final Logger logger = LoggerFactory.getLogger(SiteUpgrader.class);

    @Autowired
    private ProductConfigDAO productConfigDAO;

    @Autowired
    private AssocLib assocLib;

    @Autowired
    private VsphereDAO vsphereDAO;
    
    @Autowired
    private ApplicationServerDAO appserverDAO;
    
    @Autowired
    private AWSDAO awsDAO;
    
    /**
     * Cache of site vertices keyed by site id; it lives as long as this component and is filled
     * only by getSiteVertex.
     */
    private Map<String, Vertex> siteVertices = new HashMap<>();
    
    private Vertex getSiteVertex(String siteId) {
        Vertex siteVertex = siteVertices.get(siteId);
        if (siteVertex == null) {
            // Create a vertex for the site
            siteVertex = assocLib.createVertex("site", siteId);
            siteVertices.put(siteId, siteVertex);
        }
        return siteVertex;
    }
    
    /**
     * Each call creates a new provider vertex and reuses the cached site vertex for the same site
     * id.
     */
    void createAssociation(String providerType, long providerId, String siteId) {
        Vertex providerVertex = assocLib.createVertex(providerType, String.valueOf(providerId));
        Vertex siteVertex = getSiteVertex(siteId);
        // create association between the site vertex and the provider vertex
        assocLib.createEdge(new Edge(siteVertex, providerVertex, "USES"));
    }
    
    private void createSiteProviderAssociations() throws InterruptedException {
        // Waits via assocLib.waitForController before any vertex is written; an
        // InterruptedException from it propagates out of upgrade.
        assocLib.waitForController(24, 10);

        // Create association between sites and providers
        List<VsphereDTO> vsphereDTOList = this.vsphereDAO.listAll();
        for (VsphereDTO dto : vsphereDTOList) {
            createAssociation("vsphere", dto.getId(), dto.getSiteId());
        }
        
        List<AWSDTO> awsDTOList = this.awsDAO.listAll();
        for (AWSDTO dto : awsDTOList) {
            createAssociation("aws", dto.getId(), dto.getSiteId());
        }
        
    }

    /**
     * The flag is saved only after every association is created, so an exception partway through
     * leaves it unset and the next call repeats the whole pass.
     */
    public void upgrade() throws InterruptedException {
        // First check if associations need to be created
 
        logger.info("Checking if associations need to be created between providers and sites...");
        GlobalConfigDTO globalConfig = productConfigDAO.getGlobalConfig();
        if (globalConfig.siteProviderAssociationsCreated()) {
            logger.info("No need to create associations between providers and sites");
            return;
        }
        
        logger.info("Will create associations between providers and sites");
        createSiteProviderAssociations();
        
        globalConfig.setSiteProviderAssociationsCreated(true);
        productConfigDAO.updateGlobalConfig(globalConfig);
    }

}
