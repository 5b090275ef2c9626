package com.melrotra.dp.xsb.commons;

/**
 * 
 * this class contains all flags using in XSB 
 *
 */
public class XSBFlags {
	
    public static final Long TRIGGER_FLAGS_MONGO = 16L;
    /**
     * Internal trigger flag
     */
    public static final Long TRIGGER_FLAGS_INTERNAL = 0x80000000L;
    
}
