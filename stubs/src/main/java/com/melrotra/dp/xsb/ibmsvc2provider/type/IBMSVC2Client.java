package com.melrotra.dp.xsb.ibmsvc2provider.type;

/**
 * Stands in for the session type of the second SAN Volume Controller storage provider library,
 * which does not ship with this back end: an open session to one system (IBMSVC2Provider opens
 * none here).
 */
public class IBMSVC2Client {
}
