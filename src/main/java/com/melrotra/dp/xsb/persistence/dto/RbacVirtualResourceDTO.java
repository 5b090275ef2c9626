/*
 * Adds nothing to DTOBase, and its setType discards its argument.
 */
package com.melrotra.dp.xsb.persistence.dto;

public class RbacVirtualResourceDTO extends DTOBase {
    @Override
    public void setType(String type) {
    }
}
