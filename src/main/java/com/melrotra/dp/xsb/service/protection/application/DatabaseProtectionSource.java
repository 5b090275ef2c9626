/*
 * Registers, as a Spring component, a protection source whose resources are of the single type
 * "database".
 */
package com.melrotra.dp.xsb.service.protection.application;

import com.melrotra.dp.xsb.service.protection.domain.source.ProtectionSource;

import java.util.Collections;
import java.util.List;

import org.springframework.stereotype.Component;

/** Application databases protected by a policy. */
@Component
public class DatabaseProtectionSource implements ProtectionSource {
    @Override
    public List<String> resourceTypes() {
        // singletonList is immutable, so callers cannot change it.
        return Collections.singletonList("database");
    }
}
