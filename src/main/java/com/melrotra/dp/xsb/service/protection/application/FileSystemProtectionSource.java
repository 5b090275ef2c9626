package com.melrotra.dp.xsb.service.protection.application;

import com.melrotra.dp.xsb.service.protection.domain.source.ProtectionSource;

import java.util.Collections;
import java.util.List;

import org.springframework.stereotype.Component;

/** File systems protected by a policy: the storage volumes that hold them. */
@Component
public class FileSystemProtectionSource implements ProtectionSource {
    @Override
    public List<String> resourceTypes() {
        return Collections.singletonList("volume");
    }
}
