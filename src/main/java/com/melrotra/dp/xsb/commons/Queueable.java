/*
 * Marker interface with no methods; implementing it only tags a type.
 */
package com.melrotra.dp.xsb.commons;

public interface Queueable {
}
