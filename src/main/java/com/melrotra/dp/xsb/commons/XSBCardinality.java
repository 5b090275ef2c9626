/*
 * Enumerates three quantity levels, NONE, SOME and ALL, in that ordinal order.
 */
package com.melrotra.dp.xsb.commons;

public enum XSBCardinality {
    NONE,
    SOME,
    ALL
}
