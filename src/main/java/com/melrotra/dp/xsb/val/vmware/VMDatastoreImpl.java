/*
 * Wraps one vSphere datastore and exposes it through the VMDatastore interface, reading name,
 * capacity, status and backing details straight from the managed object on each call. listFiles
 * turns a file-type keyword into a datastore browser query, runs a recursive search from the
 * datastore root, waits for the task to finish and flattens the per-folder results into
 * DatastoreFileInfo entries. Storage host, path, LUN extents and UUID are taken from the datastore
 * info, and which of them are filled depends on whether that info is NAS or VMFS. API failures are
 * converted by ViApiUtilities, and messages are localized through msgRes.
 */
package com.melrotra.dp.xsb.val.vmware;

import com.melrotra.dp.xsb.commons.XSBInvalidParameterException;
import com.melrotra.dp.xsb.commons.env.XSBEnv;
import com.melrotra.dp.xsb.val.DatastoreFileInfo;
import com.melrotra.dp.xsb.val.VMDatastore;
import com.melrotra.dp.xsb.val.VMGuest;
import com.melrotra.dp.xsb.val.VMLunPartition;
import com.melrotra.dp.xsb.val.vmware.messages.LogMessages;
import com.vmware.vim25.ArrayOfHostDatastoreBrowserSearchResults;
import com.vmware.vim25.DatastoreInfo;
import com.vmware.vim25.FileInfo;
import com.vmware.vim25.FileQuery;
import com.vmware.vim25.FileQueryFlags;
import com.vmware.vim25.FloppyImageFileQuery;
import com.vmware.vim25.HostDatastoreBrowserSearchResults;
import com.vmware.vim25.HostDatastoreBrowserSearchSpec;
import com.vmware.vim25.HostScsiDiskPartition;
import com.vmware.vim25.IsoImageFileQuery;
import com.vmware.vim25.ManagedEntityStatus;
import com.vmware.vim25.NasDatastoreInfo;
import com.vmware.vim25.TaskInfo;
import com.vmware.vim25.VmConfigFileQuery;
import com.vmware.vim25.VmDiskFileQuery;
import com.vmware.vim25.VmLogFileQuery;
import com.vmware.vim25.VmNvramFileQuery;
import com.vmware.vim25.VmSnapshotFileQuery;
import com.vmware.vim25.VmfsDatastoreInfo;
import com.vmware.vim25.mo.Datastore;
import com.vmware.vim25.mo.HostDatastoreBrowser;
import com.vmware.vim25.mo.Task;
import com.vmware.vim25.mo.VirtualMachine;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.MessageSource;

public class VMDatastoreImpl implements VMDatastore {
    private static final Logger logger = LoggerFactory.getLogger(VMDatastoreImpl.class);
    /**
     * Used to build localized log and error texts, so it must be set before listFiles or an
     * invalid type is handled.
     */
    private MessageSource msgRes;
    private Datastore datastore;
    /**
     * MessageFormat pattern for the browser's root path: a datastore named ds1 becomes "[ds1]",
     * which starts the search at the top of that datastore.
     */
    private static final String PATH_FORMAT = "[{0}]";

    public VMDatastoreImpl(Datastore datastore, MessageSource msgRes) {
        this.datastore = datastore;
        this.msgRes = msgRes;
    }

    public void setMsgRes(MessageSource msgRes) {
        this.msgRes = msgRes;
    }

    @Override
    public VMGuest[] getVMList() {
        VirtualMachine[] vms = null;
        try {
            // Any exception from the API is converted by ViApiUtilities.getSpecificException and
            // rethrown, and the converted array is built only on success.
            vms = datastore.getVms();
        } catch (Exception e) {
            throw ViApiUtilities.getSpecificException(e);
        }
        return ViApiUtilities.getVMGuestObjects(vms, msgRes);
    }

    /**
     * Matches the keyword exactly and case-sensitively against eight fixed strings, returning a
     * one-element query array for the match. "FOLDER" uses the plain FileQuery base type rather
     * than a typed subclass.
     */
    private FileQuery[] getFileQueryBasedOnType(String type) {
        if (type != null) {
            if (type.equals("FOLDER")) {
                return new FileQuery[] { new FileQuery() };
            } else if (type.equals("ISO IMAGE")) {
                return new FileQuery[] { new IsoImageFileQuery() };
            } else if (type.equals("FLOPPY IMAGE")) {
                return new FileQuery[] { new FloppyImageFileQuery() };
            } else if (type.equals("VM CONFIG")) {
                return new FileQuery[] { new VmConfigFileQuery() };
            } else if (type.equals("VM DISK")) {
                return new FileQuery[] { new VmDiskFileQuery() };
            } else if (type.equals("VM LOG")) {
                return new FileQuery[] { new VmLogFileQuery() };
            } else if (type.equals("VM NVRAM")) {
                return new FileQuery[] { new VmNvramFileQuery() };
            } else if (type.equals("VM SNAPSHOT")) {
                return new FileQuery[] { new VmSnapshotFileQuery() };
            }
        }
        // Reached for null or for any string other than the eight above, such as "vm disk" in
        // lower case: the localized message is logged as an error and an invalid-parameter
        // exception is thrown.
        String msg = msgRes.getMessage(
                LogMessages.VAL_VMWARE_FILE_QUERY_PARAMETER.name(),
                new Object[] { type }, XSBEnv.getLogLocale());
        logger.error(msg);
        throw new XSBInvalidParameterException(msg);
    }

    @Override
    public DatastoreFileInfo[] listFiles(String type) {
        HostDatastoreBrowserSearchSpec hdbss = new HostDatastoreBrowserSearchSpec();
        // Runs outside the try block below, so an invalid type reaches the caller as
        // XSBInvalidParameterException without being converted or logged at info level.
        hdbss.setQuery(getFileQueryBasedOnType(type));
        // Asks the browser to include size, modification time, file type and owner in every
        // FileInfo, because size and time are copied into the results below.
        FileQueryFlags fqf = new FileQueryFlags();
        fqf.setFileSize(true);
        fqf.setModification(true);
        fqf.setFileType(true);
        fqf.setFileOwner(true);
        hdbss.setDetails(fqf);
        hdbss.setSearchCaseInsensitive(true);

        HostDatastoreBrowser hdb = datastore.getBrowser();
        String datastorePath = MessageFormat.format(PATH_FORMAT, getName());

        List<DatastoreFileInfo> fileInfoResult = new ArrayList<DatastoreFileInfo>();
        try {
            // Searches the root path and all of its subfolders, returning a Task that runs on the
            // server side.
            Task task = hdb
                    .searchDatastoreSubFolders_Task(datastorePath, hdbss);

            // Blocks until the task finishes, and the status string it returns decides whether the
            // result is read.
            String status = task.waitForMe();

            if ("success" == status) {
                TaskInfo info = task.getTaskInfo();
                Object obj = info.getResult();
                // Results are collected only when the task result is the search-results array
                // type; otherwise the list stays empty and an empty array is returned.
                if (obj instanceof ArrayOfHostDatastoreBrowserSearchResults) {
                    HostDatastoreBrowserSearchResults[] results = ((ArrayOfHostDatastoreBrowserSearchResults) obj)
                            .getHostDatastoreBrowserSearchResults();
                    for (int i = 0; i < results.length; i++) {
                        HostDatastoreBrowserSearchResults result = results[i];
                        String folderPath = result.getFolderPath();

                        FileInfo[] fis = result.getFile();
                        // A folder with no matching files can report a null file array, which is
                        // treated as zero entries.
                        int fisLength = fis != null ? fis.length : 0;
                        for (int j = 0; j < fisLength; j++) {
                            FileInfo fileInfo = fis[j];

                            // A missing modification time or size is stored as 0 rather than left
                            // unset, so every entry has numeric values.
                            long modTime = fileInfo.getModification() != null ? fileInfo
                                    .getModification().getTimeInMillis()
                                    : 0;
                            long fileSize = fileInfo.getFileSize() != null ? fileInfo
                                    .getFileSize() : 0;

                            // Each entry keeps its folder path and file path apart, and carries
                            // the type keyword the caller passed rather than a type read from the
                            // server.
                            fileInfoResult.add(new DatastoreFileInfoImpl(
                                    folderPath, fileInfo.getPath(), fileSize,
                                    modTime, type));
                        }
                    }
                }
            }
            return fileInfoResult
                    .toArray(new DatastoreFileInfo[fileInfoResult.size()]);
        } catch (Exception e) {
            // Failures during the search are logged at info level with the type and datastore
            // name, then converted and rethrown.
            String msg = msgRes.getMessage(
                    LogMessages.VAL_VMWARE_FILE_QUERY_FAILED.name(),
                    new Object[] { type, getName() }, XSBEnv.getLogLocale());
            logger.info(msg, e);
            throw ViApiUtilities.getSpecificException(e);
        }
    }

    @Override
    public String getName() {
        return datastore.getName();
    }

    @Override
    public String getType() {
        return datastore.getSummary().getType();
    }

    @Override
    public long getFreeSpace() {
        return datastore.getSummary().getFreeSpace();
    }

    @Override
    public long getCapacity() {
        return datastore.getSummary().getCapacity();
    }

    @Override
    public VMDatastoreStatus getStatus() {
        return mapStatus(datastore.getOverallStatus());
    }

    @Override
    public String getUrl() {
        return datastore.getSummary().getUrl();
    }

    @Override
    public Long getUncommitted() {
        // A missing uncommitted value is reported as 0, so callers such as getProvisionedSpace
        // always get a number.
        return datastore.getSummary().getUncommitted() == null ? 0 : datastore
                .getSummary().getUncommitted();
    }

    @Override
    public long getMaxFileSize() {
        return datastore.getInfo().getMaxFileSize();
    }

    public long getProvisionedSpace() {
        // Used space plus uncommitted space: capacity 100, free 40 and uncommitted 30 give 100 -
        // 40 + 30 = 90.
        return getCapacity() - getFreeSpace() + getUncommitted();
    }

    /**
     * Filled only for NAS datastores, and null for every other datastore type.
     */
    public String getStorageHost() {
        if (datastore.getInfo() instanceof NasDatastoreInfo) {
            return ((NasDatastoreInfo) datastore.getInfo()).getNas()
                    .getRemoteHost();
        }
        return null;
    }

    public String getStoragePath() {
        if (datastore.getInfo() instanceof NasDatastoreInfo) {
            return ((NasDatastoreInfo) datastore.getInfo()).getNas()
                    .getRemotePath();
        }
        return null;
    }

    public long getLastUpdated() {
        return datastore.getInfo().getTimestamp().getTimeInMillis();
    }

    /**
     * Maps the four colour codes to the module's status values; gray and any other value both give
     * STATUS_UNKNOWN.
     */
    private VMDatastoreStatus mapStatus(ManagedEntityStatus managedStatus) {
        if (managedStatus.equals(ManagedEntityStatus.gray)) {
            return VMDatastoreStatus.STATUS_UNKNOWN;
        } else if (managedStatus.equals(ManagedEntityStatus.yellow)) {
            return VMDatastoreStatus.STATUS_POTENTIAL_PROBLEM;
        } else if (managedStatus.equals(ManagedEntityStatus.red)) {
            return VMDatastoreStatus.STATUS_BAD;
        } else if (managedStatus.equals(ManagedEntityStatus.green)) {
            return VMDatastoreStatus.STATUS_GOOD;
        } else {
            return VMDatastoreStatus.STATUS_UNKNOWN;
        }
    }

    @Override
    public VMLunPartition[] getDataStoreLuns() {
        List<VMLunPartitionImpl> lunPartitions = new ArrayList<VMLunPartitionImpl>();
        if (datastore.getInfo() instanceof VmfsDatastoreInfo) {
            HostScsiDiskPartition[] extents = ((VmfsDatastoreInfo) datastore
                    .getInfo()).vmfs.getExtent();
            for (HostScsiDiskPartition extent : extents) {
                VMLunPartitionImpl vLunPart = new VMLunPartitionImpl();
                vLunPart.setDeviceName(extent.getDiskName());
                vLunPart.setPartitionNumber(extent.getPartition());
                lunPartitions.add(vLunPart);
            }
        }
        return lunPartitions.toArray(new VMLunPartitionImpl[lunPartitions
                .size()]);
    }

    @Override
    public String getUUID() {
        DatastoreInfo dInfo = datastore.getInfo();
        if (dInfo instanceof VmfsDatastoreInfo) {
            return ((VmfsDatastoreInfo) datastore.getInfo()).getVmfs()
                    .getUuid();
        } else if(dInfo instanceof NasDatastoreInfo) {
        	return ((NasDatastoreInfo)dInfo).getUrl();
        }
        return null;
    }
}
