package com.melrotra.dp.xsb.serviceprovider.recovery.vmwarenetapp;

/**
 * Networks are fetched by URI string. addNetwork returns the repository's own instance, not
 * necessarily its argument.
 */
public interface NetworkRepository {

    /**
     * @param networkUri
     * @return the network for the given uri
     */
    Network getNetwork(String networkUri);

    /**
     * @param network
     * @return the network held by the repository
     */
    Network addNetwork(Network network);

}
