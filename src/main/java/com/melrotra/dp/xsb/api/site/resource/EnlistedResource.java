/*
 * Plain data carrier for one provider entry. ResourceProvidersAssembler.toEnlistedResource copies
 * each ResourceProviderInfo.Enlisted into one of these. It then attaches the permission-dependent
 * links through the inherited setLinks.
 */
package com.melrotra.dp.xsb.api.site.resource;

import com.melrotra.dp.xsb.api.commons.base.BaseResourceSupport;

/**
 * One registered entry of a resource provider, with its self, edit and delete links.
 */
public class EnlistedResource extends BaseResourceSupport {

    /**
     * Entry id as a string. For SMTP entries it is the stored record id.
     */
    private String id;
    private String name;
    private String address;
    /**
     * Holds the entry's provider name, such as "smtp", not its display name.
     */
    private String provider;
    private String comment;
    /**
     * Entry-level RBAC path, for example "smtp:0/smtp:7" for SMTP id 7. The same path decides
     * whether edit and delete links are added.
     */
    private String rbacPath;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }

    public String getAddress() { return address; }
    public void setAddress(String address) { this.address = address; }

    public String getProvider() { return provider; }
    public void setProvider(String provider) { this.provider = provider; }

    public String getComment() { return comment; }
    public void setComment(String comment) { this.comment = comment; }

    public String getRbacPath() { return rbacPath; }
    public void setRbacPath(String rbacPath) { this.rbacPath = rbacPath; }
}
