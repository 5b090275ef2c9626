/*
 * Named resource that stores any type string as given and prints its name in toString.
 */
package com.melrotra.dp.xsb.persistence.dto;

public class ResourceDTO extends DTOBase {

    @Override
    public String toString() {
        return "Resource (" + this.getName() + ")";
    }

    @Override
    public void setType(String type) {
        this.type = type;
    }
}
