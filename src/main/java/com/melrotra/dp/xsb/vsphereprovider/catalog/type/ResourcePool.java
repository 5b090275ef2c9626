/*
 * Subclass of ManagedEntity that adds no fields or methods.
 */
package com.melrotra.dp.xsb.vsphereprovider.catalog.type;

public class ResourcePool extends ManagedEntity {
}
