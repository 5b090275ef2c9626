/*
 * Picks the Spring bean that handles the target datastore for a CBT backup, either from the backup
 * options' sub-policy subtype and destination protocol or from a storage-provider string. Both
 * lookups fetch the handler from the application context that Spring passes to
 * setApplicationContext, so they need that callback to have run first. Each branch that picks a
 * handler, and the HYBRID/null case, writes a job log line naming the storage vendor and protocol.
 * A null result means no dedicated handler applies.
 */
package com.melrotra.dp.xsb.serviceprovider.protection.vmware.cbt;

import com.melrotra.dp.xsb.commons.LogUtil;
import com.melrotra.dp.xsb.commons.context.EnumMessageSource;
import com.melrotra.dp.xsb.commons.env.XSBEnv;
import com.melrotra.dp.xsb.serviceprovider.commons.type.VadpBackupInfo;
import com.melrotra.dp.xsb.serviceprovider.protection.vmware.messages.LogMessages;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.stereotype.Component;

@Component
public class CbtDatastoreHandlerFactory implements ApplicationContextAware {

    private static final Logger logger = LoggerFactory
            .getLogger(CbtDatastoreHandlerFactory.class);

    /**
     * Set only through setApplicationContext; every getBean call below depends on it.
     */
    private ApplicationContext applicationContext;

    @Autowired
    private EnumMessageSource messageSource;

    @Override
    public void setApplicationContext(ApplicationContext applicationContext)
            throws BeansException {
        this.applicationContext = applicationContext;
    }

    public CbtTargetDatastoreHandler getTargetDatastoreHandler(
            CbtBackupHandler.CbtBackupOptions backupOptions) {
        // Stays null for a HYBRID or missing subtype, and for any other non-null subtype besides
        // PURE or AWS, which also returns without logging.
        CbtTargetDatastoreHandler targetDatastoreHandler = null;

     // Detect storage type based on the subtype
        String subPolicySubType = backupOptions.getSubPolicySubType();
        // A null subtype takes the same else branch as HYBRID; the subtype checks are
        // case-sensitive, so "pure" matches neither PURE nor AWS and yields null.
        if (subPolicySubType != null
                && !subPolicySubType.equals("HYBRID")) {

            if (subPolicySubType.equals("PURE")) {
                String destDatastoreProtocol = backupOptions
                        .getDestDatastoreProtocol();
                // Only a protocol equal to FC, ignoring case, selects the Fibre Channel handler;
                // null or any other value, e.g. "NFS", falls back to the iSCSI handler.
                if (destDatastoreProtocol != null
                        && destDatastoreProtocol.equalsIgnoreCase("FC")) {
                    String message = messageSource.getMessage(
                            XSBEnv.getLogLocale(),
                            LogMessages.INFO_VMCOPY_STORAGE_PROTOCOL,
                            new Object[] { "Pure", "VMFS(Fiber Channel)" });
                    LogUtil.jobLog(logger, message);

                    targetDatastoreHandler = applicationContext
                            .getBean(CbtTargetDatastoreHandlerCommonStorageFiberChannel.class);
                } else {
                    String message = messageSource.getMessage(
                            XSBEnv.getLogLocale(),
                            LogMessages.INFO_VMCOPY_STORAGE_PROTOCOL,
                            new Object[] { "Pure", "VMFS(iSCSI)" });
                    LogUtil.jobLog(logger, message);

                    targetDatastoreHandler = applicationContext
                            .getBean(CbtTargetDatastoreHandlerCommonStorageIScsi.class);
                }
            } else if (subPolicySubType.equals("AWS")) {
                // The AWS subtype maps straight to the storage gateway handler, with no protocol
                // check.
                String message = messageSource.getMessage(
                        XSBEnv.getLogLocale(),
                        LogMessages.INFO_VMCOPY_STORAGE_PROTOCOL, new Object[] {
                                "AWS", "VMFS(ISCSI)" });
                LogUtil.jobLog(logger, message);

                targetDatastoreHandler = applicationContext
                        .getBean(CbtTargetDatastoreHandlerCloudStorageGateway.class);
            }
        } else {
            // For HYBRID or a null subtype only a log line is written: VMFS in any case is
            // reported as NETAPP VMFS, and anything else, including null, as NETAPP NFS; no
            // handler is returned.
            String destDatastoreStorageType = backupOptions
                    .getDestDatastorStorageType();
            if (destDatastoreStorageType != null
                    && destDatastoreStorageType.equalsIgnoreCase("VMFS")) {
                String message = messageSource.getMessage(
                        XSBEnv.getLogLocale(),
                        LogMessages.INFO_VMCOPY_STORAGE_PROTOCOL, new Object[] {
                                "NETAPP", "VMFS" });
                LogUtil.jobLog(logger, message);
            } else {
                String message = messageSource.getMessage(
                        XSBEnv.getLogLocale(),
                        LogMessages.INFO_VMCOPY_STORAGE_PROTOCOL, new Object[] {
                                "NETAPP", "NFS" });
                LogUtil.jobLog(logger, message);
            }
        }

        return targetDatastoreHandler;
    }

    /**
     * Maps a storage-provider string to its handler by exact match with the toString of
     * PURE_ISCSI, PURE_FC or AWS_STORAGEGATEWAY_ISCSI, and writes no job log. Null or an unmatched
     * string returns null, because equals never matches null.
     */
    public CbtTargetDatastoreHandler getTargetDatastoreHandler(
            String dsStorageProvider) {
        CbtTargetDatastoreHandler targetDatastoreHandler = null;
        if (VadpBackupInfo.StorageProvider.PURE_ISCSI
                .toString().equals(dsStorageProvider)) {
            targetDatastoreHandler = applicationContext
                    .getBean(CbtTargetDatastoreHandlerCommonStorageIScsi.class);
        } else if (VadpBackupInfo.StorageProvider.PURE_FC
                .toString().equals(dsStorageProvider)) {
            targetDatastoreHandler = applicationContext
                    .getBean(CbtTargetDatastoreHandlerCommonStorageFiberChannel.class);
        } else if (VadpBackupInfo.StorageProvider.AWS_STORAGEGATEWAY_ISCSI
                .toString().equals(dsStorageProvider)) {
            targetDatastoreHandler = applicationContext
                    .getBean(CbtTargetDatastoreHandlerCloudStorageGateway.class);
        }
        return targetDatastoreHandler;
    }
}
