/*
 * Request payload for the startClonesDelete call. JAXB binds the fields directly, not through the
 * accessors, and writes them as child elements in the propOrder sequence: profileName, configName,
 * parameters. A caller sets the two strings through their setters and supplies parameters by
 * adding to the list that getParameters returns.
 */
package com.melrotra.dp.xsb.serviceprovider.helper.protection.impl.snapcreator.engine;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "startClonesDelete", propOrder = {
                                                  "profileName",
                                                  "configName",
                                                  "parameters"
                                                 })
public class StartClonesDelete {

    protected String profileName;
    protected String configName;
    protected List<ParamItem> parameters;

   
    public String getProfileName() {
        return profileName;
    }

    
    public void setProfileName(String value) {
        this.profileName = value;
    }

    
    public String getConfigName() {
        return configName;
    }

    
    public void setConfigName(String value) {
        this.configName = value;
    }

    
    // The list is created on the first call, so this never returns null, even for a request built
    // without any parameters. The caller gets the live field rather than a copy, and since there
    // is no setter, adding to this list is the only way to supply parameters.
    public List<ParamItem> getParameters() {
        if (parameters == null) {
            parameters = new ArrayList<ParamItem>();
        }
        return this.parameters;
    }

}
