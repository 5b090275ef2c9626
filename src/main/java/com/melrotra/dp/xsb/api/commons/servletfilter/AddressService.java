/*
 * Declares one yes-or-no check applied to an address string.
 */
package com.melrotra.dp.xsb.api.commons.servletfilter;

public interface AddressService {
    boolean checkAddress(String address);
}
