/*
 * Carries a secret string and a mutable list of association strings on top of the fields inherited
 * from DTOBase. expireSecret clears the secret on its own while the associations stay. hasSecret,
 * which JsonIgnore keeps out of JSON, tells whether a non-blank secret remains.
 */
package com.melrotra.dp.xsb.persistence.dto;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.ArrayList;
import java.util.List;

public class TotpEnrollmentDTO extends DTOBase
{

    // ------------------------- STATE -------------------------------------

    private String secret;
    private List<String> associations = new ArrayList<>();

    // ------------------------- ACCESSORS / CONVENIENCE METHODS -------------------------------------

	@Override public void setType(String type) { this.type = type; }

    public String getSecret() {
        return secret;
    }

    public void setSecret(String secret) {
        this.secret = secret;
    }


    /**
     * Clears the secret while leaving the rest of the enrollment (e.g., associations) untouched.
     */
    public void expireSecret() {
        setSecret(null);
    }

    public List<String> getAssociations() {
        return associations;
    }

    public void setAssociations(List<String> associations) {
        // Null becomes a new empty list, so addAssociation and removeAssociation never meet a null
        // list; a non-null list is kept by reference.
        if (associations == null) {
            this.associations = new ArrayList<>();
        } else {
            this.associations = associations;
        }
    }

    public void addAssociation(String association) {
        associations.add(association);
    }

    public void removeAssociation(String association) {
        associations.remove(association);
    }

    @JsonIgnore
    public boolean hasSecret() {
        return secret != null && !secret.trim().isEmpty();
    }
}
