package com.melrotra.dp.xsb.api.smtp.resource;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * Just used to change root element name of the SMTP collection.
 */
public interface SmtpsResourceNameMixIn {
    
    /**
     * Get element list as json field with name "smtps".
     * 
     * @return element json field with name "smtps".
     */
    @JsonProperty("smtps")
    List<SmtpResource> getElements();
    
}
