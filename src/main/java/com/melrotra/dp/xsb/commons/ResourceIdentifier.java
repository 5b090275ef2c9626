/*
 * Mutable name, type and path triple that identifies a resource.
 */
package com.melrotra.dp.xsb.commons;

public interface ResourceIdentifier {
    String getName();
    String getType();
    String getPath();
    void setName(String name);
    void setType(String type);
    void setPath(String path);

}
