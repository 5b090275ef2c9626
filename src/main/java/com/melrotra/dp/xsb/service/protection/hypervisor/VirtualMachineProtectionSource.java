/*
 * Marks policy source entries whose resourceType is exactly "vm" as the virtual-machine kind of
 * protected resource.
 */
package com.melrotra.dp.xsb.service.protection.hypervisor;

import com.melrotra.dp.xsb.service.protection.domain.source.ProtectionSource;

import java.util.Collections;
import java.util.List;

import org.springframework.stereotype.Component;

/** Virtual machines protected by a policy. */
@Component
public class VirtualMachineProtectionSource implements ProtectionSource {
    @Override
    public List<String> resourceTypes() {
        return Collections.singletonList("vm");
    }
}
