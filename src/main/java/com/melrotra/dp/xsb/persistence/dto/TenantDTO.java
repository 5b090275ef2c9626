/*
 * Tenant record on DTOBase that exposes the base id as the tenant id and stores any type string
 * unchanged, including null.
 */
package com.melrotra.dp.xsb.persistence.dto;

/**
 * DTO for tenants
 */
public class TenantDTO extends DTOBase {
    public static final Long DEFAULT_TENANT_ID = 1000L;

    public TenantDTO() {
        super();
    }

    public Long getTenantId() {
        return super.getId();
    }

    @Override
    public void setType(String type) {
        this.type = type;
    }
}
