/*
 * Adds a boolean get flag, false until set, to the href-carrying base type.
 */
package com.melrotra.dp.xsb.commons.type;

/**
 * Extend ObjWithHref with a "get" flag
 */
public class ObjWithHrefAndGet extends ObjWithHref {
    private boolean get = false;
    
    public ObjWithHrefAndGet() {
        super();
    }

    public ObjWithHrefAndGet(String href) {
        super(href);
    }
    
    public ObjWithHrefAndGet(ObjWithHref obj) {
        // Only the href is copied, so the flag stays false even when the source is itself an
        // ObjWithHrefAndGet; a null source leaves the no-argument base state.
        super();
        if (obj != null) {
            setHref(obj.getHref());
        }
    }

    public boolean getGet() {
        return get;
    }

    public void setGet(boolean get) {
        this.get = get;
    }

}
