/*
 * Declares an empty public class with no fields or methods.
 */
package com.melrotra.dp.xsb.vsphereprovider.catalog;

public class VsphereProviderRespool {
}
