/*
 * Extends the common catalog object resource with an optional list of file links. The resource is
 * built by copying the common fields from an already assembled resource, after which the NetApp
 * assembler may fill in filelinks.
 */
package com.melrotra.dp.xsb.api.endeavour.catalog.netapp.resource;

import com.melrotra.dp.xsb.api.endeavour.catalog.commons.resource.CatalogObjectResource;
import com.melrotra.dp.xsb.api.endeavour.catalog.netapp.domain.FileLink;
import com.melrotra.dp.xsb.commons.annotations.ECJsonIgnoreNullValue;

import java.util.List;

public class NetappCatalogObjectResource extends CatalogObjectResource {
    
    @ECJsonIgnoreNullValue
    private List<FileLink> filelinks;
    
    
    /**
     * Copies each listed property through its getter and setter; any CatalogObjectResource
     * property not listed here keeps its default in the new resource.
     */
    public NetappCatalogObjectResource(CatalogObjectResource catalogObjectResource) {
        this.setObjectId(catalogObjectResource.getObjectId());
        this.setObjectName(catalogObjectResource.getObjectName());
        this.setType(catalogObjectResource.getType());
        this.setQueryElapsedTime(catalogObjectResource.getQueryElapsedTime());
        this.setCatalogProvider(catalogObjectResource.getCatalogProvider());
        this.setComment(catalogObjectResource.getComment());
        this.setTags(catalogObjectResource.getTags());
        this.setDocumentType(catalogObjectResource.getDocumentType());
        this.setSchema(catalogObjectResource.getSchema());
        this.setCatalogObject(catalogObjectResource.getCatalogObject());
        this.setLinks(catalogObjectResource.getLinks());
        this.setCatalogTime(catalogObjectResource.getCatalogTime());
    }
    
    /**
     * Leaves every field at its default, including a null filelinks list.
     */
    public NetappCatalogObjectResource() {
        
    }

    public List<FileLink> getFilelinks() {
        return filelinks;
    }

    public void setFilelinks(List<FileLink> filelinks) {
        this.filelinks = filelinks;
    }

}
