/*
 * Performs trust-on-first-use for an SMTP server so that concurrent callers for the same SMTP id
 * do it at most once at a time. A static map gives each id a sync object whose monitor serializes
 * the work and whose status and certificate let threads queued on the same object reuse a result
 * or fail fast. Under the lock, performTofu reloads the SMTP record and returns an existing
 * certificate if one is found. Otherwise it asks the client to update the record for TOFU and
 * returns the new certificate. The map entry is removed after every call.
 */
package com.melrotra.dp.xsb.executor.notify.email;

import com.melrotra.dp.xsb.commons.XSBException;
import com.melrotra.dp.xsb.commons.type.ObjWithHref;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * SMTP Trust On First Use (TOFU)
 *
 */
public class SmtpTofu {

    private static final Logger logger = LoggerFactory.getLogger(SmtpTofu.class);

    private enum TofuStatus {
        NotStart, Done, Failed;
    }

    /**
     * Status and certificate are read and written only while holding this object's monitor in
     * performTofu.
     */
    private static class TofuSyncObj {
        private TofuStatus concurrentTofuStatus = TofuStatus.NotStart;
        private ObjWithHref certificate;

        public TofuStatus getConcurrentTofuStatus() {
            return concurrentTofuStatus;
        }

        public void setConcurrentTofuStatus(TofuStatus concurrentTofuStatus) {
            this.concurrentTofuStatus = concurrentTofuStatus;
        }

        public ObjWithHref getCertificate() {
            return certificate;
        }

        public void setCertificate(ObjWithHref certificate) {
            this.certificate = certificate;
        }
    }

    /**
     * Shared by all instances; every access synchronizes on the map itself.
     */
    private static Map<String, TofuSyncObj> tofuLocks = new HashMap<>();

    /**
     * Returns the existing sync object for the id or registers a new one, so threads asking at the
     * same time get the same object.
     */
    private TofuSyncObj getTofuLock(String smtpId) {

        synchronized (tofuLocks) {
            TofuSyncObj syncObj = tofuLocks.get(smtpId);
            if (syncObj == null) {
                syncObj = new TofuSyncObj();
                syncObj.setConcurrentTofuStatus(TofuStatus.NotStart);
                tofuLocks.put(smtpId, syncObj);
            }

            return syncObj;
        }
    }

    private void removeTofuLock(String smtpId) {
        synchronized (tofuLocks) {
            tofuLocks.remove(smtpId);
        }
    }

    @Autowired
    private SppRestClient sppRestClient;

    /**
     * Returns null for a null or empty id, and also when a done status has no usable certificate;
     * errors are rethrown after the status is marked Failed.
     */
    public ObjWithHref performTofu(String smtpId, ObjWithHref user) {
        if (smtpId == null || smtpId.isEmpty()) {
            return null;
        }

        TofuSyncObj tofuLock = getTofuLock(smtpId);

        try {
            synchronized (tofuLock) {

                try {

                    // A failure recorded by an earlier holder of this lock makes waiting threads
                    // throw at once instead of retrying.
                    if (tofuLock.getConcurrentTofuStatus() == TofuStatus.Failed) {
                        logger.info("Concurrent smtp Tofu failed. Skip Tofu for now.");
                        throw new XSBException("Concurrent Tofu failed.");
                    }

                    if (tofuLock.getConcurrentTofuStatus() != TofuStatus.Done) {
                        logger.info("There isn't any concurrent smtp Tofu done, run Tofu.");

                        // refresh smtp object
                        SmtpObject smtpReloaded = null;
                        // A reload error is only logged and treated as "no certificate yet", so
                        // TOFU still runs.
                        try {
                            smtpReloaded = sppRestClient.getSmtp(smtpId);
                        } catch (Exception ex) {
                            logger.info("Smtp Tofu: load smtp failed. Error: " + ex.getMessage());
                        }

                        // A non-empty certificate reference on the reloaded record means TOFU is
                        // already done, so it is recorded and returned without updating.
                        if (smtpReloaded != null && smtpReloaded.getCertificate() != null
                                && smtpReloaded.getCertificate().getHref() != null
                                && !smtpReloaded.getCertificate().getHref().isEmpty()) {
                            // certificate exists.
                            // another thread done tofu.
                            logger.info("Smtp Tofu already done in previous thread.");
                            tofuLock.setCertificate(smtpReloaded.getCertificate());
                            tofuLock.setConcurrentTofuStatus(TofuStatus.Done);

                            return smtpReloaded.getCertificate();
                        }

                        logger.info("Run Smtp Tofu");
                        long startTime = System.currentTimeMillis();
                        // A null result here throws NullPointerException on the next line, which
                        // the catch below turns into a Failed status.
                        SmtpObject smtpUpdated = sppRestClient.updateSmtpForTofu(smtpId, user);
                        long timeUsage = System.currentTimeMillis() - startTime;
                        logger.info("Smtp Tofu time usage: " + timeUsage + " ms.");

                        tofuLock.setCertificate(smtpUpdated.getCertificate());
                        tofuLock.setConcurrentTofuStatus(TofuStatus.Done);

                        return smtpUpdated.getCertificate();

                    } else {
                        logger.info("Concurrent smtp Tofu done.");
                        // concurrent done.

                        if (tofuLock.getCertificate() != null && tofuLock.getCertificate().getHref() != null
                                && !tofuLock.getCertificate().getHref().isEmpty()) {
                            return tofuLock.getCertificate();
                        }
                    }

                } catch (Exception e) {
                    if (tofuLock.getConcurrentTofuStatus() != TofuStatus.Failed) {
                        tofuLock.setConcurrentTofuStatus(TofuStatus.Failed);
                    }
                    logger.info("Smtp Tofu failed. Exception: " + e.getMessage());
                    throw e;
                }

            }
        } finally {
            // Removing the entry lets a later call start fresh; threads that already hold this
            // object still see its final status.
            removeTofuLock(smtpId);
        }
        // Reached only when the status was Done but the stored certificate reference was missing
        // or empty.
        return null;
    }
}
