package com.melrotra.dp.xsb.commons;

/**
 * Adding constants before UNKNOWN changes its ordinal.
 */
public enum XSBSubtype {

    // Define enum value for Event Alert definitions
    ALERT,

    // Define enum for XSBSubType default value to handle the cases where enum value passed is invalid
    UNKNOWN;
}
