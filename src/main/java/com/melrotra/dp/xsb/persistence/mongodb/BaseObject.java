/*
 * Holds one string document id, read and written through UUID-named accessors.
 */
package com.melrotra.dp.xsb.persistence.mongodb;

public class BaseObject {

    private String _id;
    
    
    public String getUUID() {
        return _id;
    }

    public void setUUID(String uuid) {
        this._id = uuid;
    }
   
    
}
