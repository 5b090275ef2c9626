package com.melrotra.dp.xsb.service.commons.certificate;

/**
 * One service entry of a certificate region (CertRegion.getService).
 */
public class CertRegionInfo {

}
