/*
 * Holds one SMTP entry for JSON output: id, name, host address, rbac path and a user link. The
 * setters for plain fields store values as given, while setUser rebases the user's href through
 * SmtpUtils.replaceIncomingUrl before storing it.
 */
package com.melrotra.dp.xsb.api.smtp.resource;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.melrotra.dp.xsb.api.commons.base.BaseResourceSupport;
import com.melrotra.dp.xsb.api.smtp.util.SmtpUtils;
import com.melrotra.dp.xsb.commons.type.ObjWithHref;

/**
 * hateos resource for SMTP.
 */
public class SmtpResource extends BaseResourceSupport {
    
    /**
     * Jackson reads and writes this property under the JSON name "id" rather than "smtpId".
     */
    @JsonProperty("id")
    private String smtpId;
    private String name;
    private String hostAddress;
    private String rbacPath;
    private ObjWithHref user;
    
    /**
     * @return smtpId
     */
    public String getSmtpId() {
        return smtpId;
    }
    
    /**
     * @param smtpId
     *        id
     */
    public void setSmtpId(String smtpId) {
        this.smtpId = smtpId;
    }
    
    /**
     * @return name
     */
    public String getName() {
        return name;
    }
    
    /**
     * @param name
     *        name
     */
    public void setName(String name) {
        this.name = name;
    }
    
    /**
     * @return hostAddress
     */
    public String getHostAddress() {
        return hostAddress;
    }
    
    /**
     * @param hostAddress
     *        hostAddress
     */
    public void setHostAddress(String hostAddress) {
        this.hostAddress = hostAddress;
    }
    
    /**
     * @param rbacPath
     *        rbac path
     */
    public void setRbacPath(String rbacPath) {
        this.rbacPath = rbacPath;
    }
    
    /**
     * @return rbac path
     */
    public String getRbacPath() {
        return this.rbacPath;
    }
    
    /**
     * @return the user
     */
    public ObjWithHref getUser() {
        return this.user;
    }
    
    /**
     * @param user
     *        the user to set
     */
    public void setUser(ObjWithHref user) {
        
        // A null user clears the field, so no URL rebasing is tried.
        if (user == null) {
            this.user = null;
            return;
        }
        
        String href = user.getHref();
        String replacedHref = SmtpUtils.replaceIncomingUrl(href);
        
        // Stores a new ObjWithHref built from the rebased href, not the object passed in.
        this.user = new ObjWithHref(replacedHref);
    }
    
    
}
