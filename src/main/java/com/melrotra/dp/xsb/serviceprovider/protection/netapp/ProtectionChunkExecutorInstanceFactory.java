/*
 * Maps chunk type names, compared without regard to case, to the executors that run them for
 * NetApp protection jobs. The framework asks acceptType whether this factory handles a type and
 * then calls getChunkExecutor. That method takes most executors from the Spring application
 * context by bean name, and the pre- and post-snapshot executor from the shared protection
 * factory. The context arrives through setApplicationContext, so no context lookup can work before
 * Spring has called it.
 */
package com.melrotra.dp.xsb.serviceprovider.protection.netapp;

import com.melrotra.dp.xsb.job.executor.ChunkExecutor;
import com.melrotra.dp.xsb.job.executor.ChunkExecutorInstanceFactory;
import com.melrotra.dp.xsb.serviceprovider.protection.common.ProtectionCommonFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.stereotype.Component;

/**
 * Keep acceptType and getChunkExecutor listing the same type names, or an accepted type would get
 * a null executor back.
 */
@Component
public class ProtectionChunkExecutorInstanceFactory implements ChunkExecutorInstanceFactory, ApplicationContextAware {

    private static final Logger logger = LoggerFactory.getLogger(ProtectionChunkExecutorInstanceFactory.class);

    /**
     * Supplies only the executor for PRE_AND_POST_SNAP_CHUNK; every other type is looked up in the
     * application context.
     */
    @Autowired
    private ProtectionCommonFactory protectionCommonFactory;

    @Autowired
    @Value("${protection.protectionprovider}")
    private String protectionProvider;

    /**
     * Null until Spring calls setApplicationContext, so a context lookup before that throws
     * NullPointerException.
     */
    private ApplicationContext appContext;

    @Override
    public ChunkExecutor getChunkExecutor(String type) {
        // Stays null for any type not listed below, and that null is what callers get back for an
        // unknown type.
        ChunkExecutor chunkExecutor = null;
        // Because of equalsIgnoreCase, "netapp_protection_resolve_chunk" also selects this branch.
        // A null type throws NullPointerException here.
        if (type.equalsIgnoreCase("NETAPP_PROTECTION_RESOLVE_CHUNK")) {
            // A bean name missing from the context makes getBean throw instead of returning null.
            chunkExecutor = appContext.getBean("netappProtectionResolveChunkExecutor", ChunkExecutor.class);
        } else if (type.equalsIgnoreCase("NETAPP_PROTECTION_RESOLVE_TASK_SP")) {
            chunkExecutor = appContext.getBean("netappProtectionResolveChunkExecutorSP", ChunkExecutor.class);
        } else if (type.equalsIgnoreCase("PRE_AND_POST_SNAP_CHUNK")) {
            // This type comes from the shared protection factory instead of the Spring context, so
            // its result is cast to ChunkExecutor.
            chunkExecutor = (ChunkExecutor) protectionCommonFactory.getPreAndPostSnapChunkExecutor();
        } else if (type.equalsIgnoreCase("NETAPP_PROTECTION_SNAPSHOT_CHUNK")) {
            // The remaining types go through private helpers that each fetch one named bean.
            // Whether a call returns a new instance or a shared one depends on that bean's scope
            // in the context.
            chunkExecutor = getSnapshotChunkExecutor();
        } else if (type.equalsIgnoreCase("NETAPP_PROTECTION_JOBTRIGGER_ASSOC_CHUNK")) {
            chunkExecutor = getJobTriggerAssocChunkExecutor();
        } else if (type.equalsIgnoreCase("NETAPP_PROTECTION_REPLICATION_RESOLVE_CHUNK")) {
            chunkExecutor = getReplicationResolveChunkExecutor();
        } else if (type.equalsIgnoreCase("NETAPP_PROTECTION_REPLICATION")) {
            chunkExecutor = getReplicationChunkExecutor();
        } else if (type.equalsIgnoreCase("NETAPP_PROTECTION_MAINTENANCE_CHUNK")) {
            chunkExecutor = getMaintenanceChunkExecutor();
        }
        return chunkExecutor;
    }

    private ChunkExecutor getReplicationChunkExecutor() {
        return appContext.getBean("netappProtectionReplicationChunkExecutor", ChunkExecutor.class);
    }

    private ChunkExecutor getReplicationResolveChunkExecutor() {
        return appContext.getBean("netappProtectionReplicationResolveChunkExecutor", ChunkExecutor.class);

    }

    private ChunkExecutor getJobTriggerAssocChunkExecutor() {
        return appContext.getBean("netappProtectionJobTriggerAssocChunkExecutor", ChunkExecutor.class);

    }

    private ChunkExecutor getSnapshotChunkExecutor() {
        return appContext.getBean("netappProtectionSnapshotChunkExecutor", ChunkExecutor.class);
    }

    private ChunkExecutor getMaintenanceChunkExecutor() {
        return appContext.getBean("netappProtectionMaintenanceChunkExecutor", ChunkExecutor.class);
    }

    /**
     * A null type throws NullPointerException on the first comparison instead of returning false.
     */
    @Override
    public boolean acceptType(String type) {
        // The same eight names, in the same order, as the branches of getChunkExecutor.
        return type.equalsIgnoreCase("NETAPP_PROTECTION_RESOLVE_CHUNK") ||
                        type.equalsIgnoreCase("NETAPP_PROTECTION_RESOLVE_TASK_SP") ||
                        type.equalsIgnoreCase("PRE_AND_POST_SNAP_CHUNK") ||
                        type.equalsIgnoreCase("NETAPP_PROTECTION_SNAPSHOT_CHUNK") ||
                        type.equalsIgnoreCase("NETAPP_PROTECTION_JOBTRIGGER_ASSOC_CHUNK") ||
                        type.equalsIgnoreCase("NETAPP_PROTECTION_REPLICATION_RESOLVE_CHUNK") ||
                        type.equalsIgnoreCase("NETAPP_PROTECTION_REPLICATION") ||
                        type.equalsIgnoreCase("NETAPP_PROTECTION_MAINTENANCE_CHUNK");
    }

    /**
     * Spring calls this when the bean is created, and every lookup in this class depends on it.
     */
    @Override
    public void setApplicationContext(ApplicationContext applicationContext)
                    throws BeansException {
        this.appContext = applicationContext;
    }

}
