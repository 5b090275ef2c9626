/*
 * Request payload for the startWorkflow call. Instead of a profile and config pair, it names the
 * work by actionName. JAXB writes actionName and then the parameters list.
 */
package com.melrotra.dp.xsb.serviceprovider.helper.protection.impl.snapcreator.engine;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "startWorkflow", propOrder = {
                                              "actionName",
                                              "parameters"
                                             })
public class StartWorkflow {

    protected String actionName;
    protected List<ParamItem> parameters;

    
    public String getActionName() {
        return actionName;
    }

    public void setActionName(String value) {
        this.actionName = value;
    }
    
    // Returns the live list, creating it when it is still null. Add ParamItem entries here,
    // because there is no setter.
    public List<ParamItem> getParameters() {
        if (parameters == null) {
            parameters = new ArrayList<ParamItem>();
        }
        return this.parameters;
    }

}
