package com.melrotra.dp.xsb.serviceprovider.helper.protection;

/**
 * What a backup and a restore through a protection provider have in common.
 */
public abstract class ProtectionCtx {
}
