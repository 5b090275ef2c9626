package com.melrotra.dp.xsb.service.protection.domain.source;

import java.util.List;

/**
 * A kind of protected resource: the resource types (the "resourceType" of a protection policy's
 * source entries) that it covers.
 */
public interface ProtectionSource {
    List<String> resourceTypes();
}
