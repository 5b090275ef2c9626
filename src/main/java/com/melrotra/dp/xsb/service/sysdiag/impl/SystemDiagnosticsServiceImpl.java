package com.melrotra.dp.xsb.service.sysdiag.impl;

import com.melrotra.dp.xsb.service.commons.ExceptionTranslator;
import com.melrotra.dp.xsb.service.commons.XSBBaseServiceImpl;
import com.melrotra.dp.xsb.service.sysdiag.FileSystemInfo;
import com.melrotra.dp.xsb.service.sysdiag.SystemDiagnosticsService;
import com.melrotra.dp.xsb.sessionmanager.SessionManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * Concrete implementation of the system diagnostics service interface.
 *
 */
@Component("sysdiagService")
@Scope("prototype")
public class SystemDiagnosticsServiceImpl extends XSBBaseServiceImpl implements SystemDiagnosticsService {
    private static final String LINUX_MOUNTS_FILEPATH = "/proc/mounts";
    private static final String LINUX_MOUNTS_FILEPATH_DELIM = " ";
    private static final int LINUX_MOUNTS_FILEPATH_DEVICE_OFFSET = 0;
    private static final int LINUX_MOUNTS_FILEPATH_MOUNTPT_OFFSET = 1;
    private static final String LINUX_SD_DEVICE = "/dev/sd";
    private static final String LINUX_MAPPER_DEVICE = "/dev/mapper";
    
    private static final String[] LINUX_DEFAULT_MOUNTS = {"/data", "/"};
    
    private static final Logger logger = LoggerFactory.getLogger(SystemDiagnosticsServiceImpl.class);
    
    /**
     * Mount points are read once, when the instance is created and before initialize() runs in the
     * constructor; later mounts are never reported.
     */
    private List<String> fileSystems = getMountPoints();
    
    /**
     * Constructor.
     * 
     * @param sessionManager the session manager for this service to use
     */
    public SystemDiagnosticsServiceImpl(SessionManager sessionManager, ExceptionTranslator excTranslator) {
       initialize(sessionManager, excTranslator);
    }

    @Override
    public Map<String, FileSystemInfo> getFileSystemsInfo() {
        return createFileSystemInfo();
    }

    /**
     * Gets all file systems from getMountPoints() and then for each of them, 
     * create FileSystemInfo object and add it to the map under its canonical path
     * @return map of filesystem information
     */
    protected Map<String, FileSystemInfo> createFileSystemInfo(){
        Map<String, FileSystemInfo> fileSystemsInfo = new HashMap<String, FileSystemInfo>();
        for(String fsName:fileSystems){
            try{
                File fs = new File(fsName);
                // A path that names no partition yields zero sizes rather than an exception.
                FileSystemInfo fsInfo = new FileSystemInfo(fs.getTotalSpace(), fs.getUsableSpace());
                // Keyed by canonical path, so two mount points resolving to the same path keep
                // only the last one's entry.
                fileSystemsInfo.put(fs.getCanonicalPath(), fsInfo);
            }
            catch(Exception e){
                // A failure is logged and skipped; the remaining file systems are still reported.
                logger.error("Unable to gather file system information for " +  fsName);
            }
        }
        return fileSystemsInfo;
    }
    
    /**
     * Gets the mountpoints from the file system
     * @return list of mountpoints from the file system
     */
    protected List<String> getMountPoints() {
        return getMountPointsFromProcMounts();
    }
    
    private void printError() {
        logger.error("Failure to open " + LINUX_MOUNTS_FILEPATH);
        logger.error("Reporting on default mount points: ");
        for (int i = 0; i < LINUX_DEFAULT_MOUNTS.length; i++) {
            logger.error(LINUX_DEFAULT_MOUNTS[i]);
        }
    }
    
    /**
     * Get a list of mountpoints by parsing /proc/mounts file.
     * 
     * @return all filesystem mount points from /proc/mounts.
     */
    protected List<String> getMountPointsFromProcMounts() {
        List<String> retVal = new ArrayList<String>();
        BufferedReader br = null;
        try {
            br = new BufferedReader(new FileReader(LINUX_MOUNTS_FILEPATH));  
        } catch (FileNotFoundException fnfe) {
            this.printError();
            return getMountPointsLinuxDefault();
        }
        
        try {
            String line = br.readLine();
            while (null != line) {
                // Fields are space separated. For example, "/dev/sda1 /boot ext4 rw 0 0" gives
                // device "/dev/sda1" and mount point "/boot".
                String fields[] = line.split(LINUX_MOUNTS_FILEPATH_DELIM);
                final String device = fields[LINUX_MOUNTS_FILEPATH_DEVICE_OFFSET];
                final String mountPoint = fields[LINUX_MOUNTS_FILEPATH_MOUNTPT_OFFSET];
                
                // A substring match, not a prefix match, keeps SCSI-style disks and device-mapper
                // volumes and drops pseudo file systems such as proc or tmpfs.
                if (device.contains(LINUX_SD_DEVICE) || device.contains(LINUX_MAPPER_DEVICE)) {
                    retVal.add(mountPoint);
                }
                line = br.readLine();
            }
        } catch (IOException e) {
            this.printError();
            // Any read error discards mounts already parsed and returns only the defaults.
            return getMountPointsLinuxDefault();
        } finally {
            try {
                // br is never null here, because an open failure returns before this block.
                br.close();
            } catch (IOException e) {
                logger.error("Failure to close bufferedreader for " + LINUX_MOUNTS_FILEPATH, e);
            }
        }
        // Can be empty if no device matches; defaults are used only on I/O failure.
        return retVal;
    }
    
    /**
     * When /proc/mounts cannot be read, use this as fall back.
     * 
     * @return mount points as defined by LINUX_DEFAULT_MOUNTS.
     */
    protected List<String> getMountPointsLinuxDefault() {
        List<String> retVal = new ArrayList<String>();
        for (int i = 0; i < LINUX_DEFAULT_MOUNTS.length; i++) {
            retVal.add(LINUX_DEFAULT_MOUNTS[i]);
        }
        return retVal;
    }
}
