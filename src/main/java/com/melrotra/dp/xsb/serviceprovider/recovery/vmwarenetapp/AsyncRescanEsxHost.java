/*
 * Runs a storage rescan against one VMwareHost on whatever thread calls run(), optionally followed
 * by a storage refresh and a 20-second pause. run() never throws a checked failure; it stores the
 * first exception in one of three fields. The caller must let run() finish, for example by joining
 * its thread, before calling throwException() to rethrow that exception. getEsxHost() hands back
 * the EsxHost given at construction, so the caller can tie the task to its host.
 */
package com.melrotra.dp.xsb.serviceprovider.recovery.vmwarenetapp;

import com.melrotra.dp.xsb.serviceprovider.common.vmware.VMwareHost;
import com.melrotra.dp.xsb.serviceprovider.common.vmware.exception.VMwareCreateSessionException;
import com.melrotra.dp.xsb.serviceprovider.common.vmware.exception.VMwareRefreshStorageException;
import com.melrotra.dp.xsb.serviceprovider.common.vmware.exception.VMwareRescanStorageException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AsyncRescanEsxHost implements Runnable {
    private final static Logger logger = LoggerFactory.getLogger(AsyncRescanEsxHost.class);
    
    private EsxHost esxHost;
    private VMwareHost host;
    private boolean isVmfsOnly;
    private boolean isRefreshStorage;

    private VMwareCreateSessionException exSession = null;
    private VMwareRescanStorageException exRescan = null;
    private VMwareRefreshStorageException exRefresh = null;

    /**
     * Leaves esxHost null, so getEsxHost() returns null for tasks built with this constructor.
     */
    AsyncRescanEsxHost(VMwareHost host, boolean isVmfsOnly, boolean isRefreshStorage) {
        this.host = host;
        this.isVmfsOnly = isVmfsOnly;
        this.isRefreshStorage = isRefreshStorage;
    }

    public AsyncRescanEsxHost(EsxHost esxHost, VMwareHost host, boolean isVmfsOnly, boolean isRefreshStorage) {
        this(host, isVmfsOnly, isRefreshStorage);
        this.esxHost = esxHost;
    }

    public String getName() {
        return host.getName();
    }

    public EsxHost getEsxHost() { return esxHost; }

    /**
     * Rethrows the stored failure, checking session, then rescan, then refresh. It does nothing if
     * run() succeeded or has not run yet. At most one field is set, because run() stops at the
     * first exception.
     */
    public void throwException() throws VMwareCreateSessionException,
		VMwareRescanStorageException, VMwareRefreshStorageException {
        if (exSession != null) {
            throw exSession;
        }
        if (exRescan != null) {
            throw exRescan;
        }
        if (exRefresh != null) {
            throw exRefresh;
        }
    }
    
    @Override
    public void run() {
        try {
            // A rescan failure leaves the try block, so the refresh is skipped.
            host.rescanStorage(isVmfsOnly);
            if (isRefreshStorage) {
                host.refreshStorage();
                try {
                    // An interrupt only ends the wait early, and run() still returns normally.
                    Thread.sleep(20 * 1000); // Wait 20 secs post refresh storage
                } catch (InterruptedException ignore) {
                    //ignore
                }
            }
        } catch (VMwareCreateSessionException e) {
            // Session failures are stored without being logged; only rescan and refresh failures
            // are logged.
            exSession = e;
        } catch (VMwareRescanStorageException e) {
            exRescan = e;
            // A null host name is shown as empty parentheses.
            String szErrorMsg = String.format("Error rescanning storage for ESX (%s)", null != host.getName() ? host.getName() : "");
            logger.info(szErrorMsg, e);
        } catch (VMwareRefreshStorageException e) {
            exRefresh = e;
            String szErrorMsg = String.format("Error refreshing storage for ESX (%s)", null != host.getName() ? host.getName() : "");
            logger.info(szErrorMsg, e);
        }
    }
}
