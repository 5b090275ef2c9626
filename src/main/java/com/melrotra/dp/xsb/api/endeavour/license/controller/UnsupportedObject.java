/*
 * Value type for one unsupported host, node and model combination. Equality and hashing both cover
 * all three fields, so sets of these objects, such as those held by LicenseInfoWrapper, keep one
 * entry per distinct triple.
 */
package com.melrotra.dp.xsb.api.endeavour.license.controller;

import java.util.Objects;

public class UnsupportedObject
{

    private String host;

    private String node;

    private String model;

    public UnsupportedObject(String host, String node, String model)
    {
        this.host = host;
        this.node = node;
        this.model = model;
    }

    public String getHost()
    {
        return host;
    }

    public String getNode()
    {
        return node;
    }

    public String getModel()
    {
        return model;
    }

    /**
     * Hashes the same three fields that equals compares, so equal objects always share a hash
     * code; null fields are allowed.
     */
    @Override
    public int hashCode()
    {
        return Objects.hash(host, node, model);
    }

    @Override
    public boolean equals(Object o)
    {
        if (o == this)
            return true;
        // A null argument fails this instanceof test and returns false.
        if (!(o instanceof UnsupportedObject))
            return false;

        UnsupportedObject unsupportedObject = (UnsupportedObject) o;

        // Objects.equals makes two null fields count as equal, so two instances with all fields
        // null are equal.
        return Objects.equals(host, unsupportedObject.host)
                && Objects.equals(node, unsupportedObject.node)
                && Objects.equals(model, unsupportedObject.model);
    }

}
