/*
 * Describes one virtual disk as a plain value object, filled in by either of two constructors. The
 * full constructor describes a disk to attach: where it lives, its size, its controller slot, its
 * sharing mode and its load-balance flag. The short constructor names only a controller slot and a
 * destroy flag, which is enough to point at an existing disk to remove. The static newFileName
 * rewrites a disk path so it points at a given datastore name, keeping the path that follows the
 * datastore part.
 */
package com.melrotra.dp.xsb.serviceprovider.common.vmware.impl;

import com.melrotra.dp.xsb.serviceprovider.common.vmware.VMwareDisk;

public class VMwareDiskImpl implements VMwareDisk
{
    private String datastore;
    private String filename;
    private String baseFilename;
    private String deviceName;
    private long capacityInKB;
    private ControllerType controllerType;
    private int controllerAddress;
    private int unitNumber;
    /**
     * Boxed so it can stay null: the short constructor never sets it, and isShared() then returns
     * null rather than false.
     */
    private Boolean isShared;
    /**
     * Only the short constructor can set this; disks built with the full constructor always report
     * false.
     */
    private boolean isDestroy = false;
    private boolean isLoadBalance = false;
    private String mode;

    public VMwareDiskImpl(String datastore, String filename, String baseFilename,
                          String deviceName, long capacityInKB, ControllerType controllerType,
                          int controllerAddress, int unitNumber, Boolean isShared, String mode, boolean isLoadBalance)
    {
        this.datastore = datastore;
        this.filename = filename;
        this.baseFilename = baseFilename;
        this.deviceName = deviceName;
        this.capacityInKB = capacityInKB;
        this.controllerType = controllerType;
        this.controllerAddress = controllerAddress;
        this.unitNumber = unitNumber;
        this.isShared = isShared;
        this.mode = mode;
        this.isLoadBalance = isLoadBalance;
    }

    /**
     * Leaves every path, size, type and mode field null or zero, so callers of this form should
     * read only controllerAddress, unitNumber and isDestroy.
     */
    public VMwareDiskImpl(int controllerAddress, int unitNumber, boolean isDestroy)
    {
        this.controllerAddress = controllerAddress;
        this.unitNumber = unitNumber;
        this.isDestroy = isDestroy;
    }

    public String getDatastore()
    {
        return datastore;
    }

    public void setDatastore(String datastore)
    {
        this.datastore = datastore;
    }

    public String getFilename()
    {
        return filename;
    }
    
    public String getBaseFilename()
    {
        return baseFilename;
    }
    
    public void setFilename(String filename)
    {
        this.filename = filename;
    }

    public String getDeviceName()
    {
        return deviceName;
    }

    public long getCapacityInKB()
    {
        return capacityInKB;
    }

    public void setCapacityInKB(int capacityInKB)
    {
        this.capacityInKB = capacityInKB;
    }

    public ControllerType getControllerType()
    {
        return controllerType;
    }

    public void setControllerType(ControllerType controllerType)
    {
        this.controllerType = controllerType;
    }

    public int getControllerAddress()
    {
        return controllerAddress;
    }

    public void setControllerAddress(int controllerAddress)
    {
        this.controllerAddress = controllerAddress;
    }

    public int getUnitNumber()
    {
        return unitNumber;
    }

    public void setUnitNumber(int unitNumber)
    {
        this.unitNumber = unitNumber;
    }

    public Boolean isShared()
    {
        return isShared;
    }

    /**
     * Returns file re-rooted under datastore ds in the form "[ds] path", or null when a "[]
     * /vmfs/volumes/" path carries an id of any other length. For example, ds "new" and file
     * "[old] vm/disk.vmdk" give "[new] vm/disk.vmdk".
     */
    public static String newFileName(String ds, String file)
    {
        String OPEN_BRACKET = "[";
        String CLOSE_BRACKET = "] ";
        String SEPERATOR = "/";

        // disk path has different formats under different scenarios: NFS or VMFS
        // for disk files from mounted remote hosts, e.g.,
        //   [] /vmfs/volumes/XXXXXXXX-XXXXXXXX-XXXX-XXXXXXXXXXXX/PATH 
        //   [] /vmfs/volumes/XXXXXXXX-XXXXXXXX/PATH
        final String UNKNOWN_DS_PATH = "[] /vmfs/volumes/";
        // Only the lengths of these two patterns are used, 35 and 17 characters; the X characters
        // are never compared with the path.
        final String VMFS_GUID_PATH = "XXXXXXXX-XXXXXXXX-XXXX-XXXXXXXXXXXX";
        final String NFS_GUID_PATH = "XXXXXXXX-XXXXXXXX";
        String newFileName = null;
        
        // A path under an empty datastore name carries a volume id instead, and that id plus its
        // trailing "/" is stripped, leaving only the path after the id.
        if (file.startsWith(UNKNOWN_DS_PATH))
        {
            // The volume id runs up to the next "/", so the path must contain a "/" after the id
            // for the substring to succeed.
            int end = file.indexOf(SEPERATOR, UNKNOWN_DS_PATH.length());
            String id = file.substring(UNKNOWN_DS_PATH.length(), end);
            // The id is told apart only by its length: a 35-character id takes this branch and a
            // 17-character id takes the next one.
            if (id.length() == VMFS_GUID_PATH.length())
            {
                newFileName = new String(OPEN_BRACKET + ds + CLOSE_BRACKET +
                                         file.substring(UNKNOWN_DS_PATH.length() +
                                                        VMFS_GUID_PATH.length() +
                                                        SEPERATOR.length()));
            }
            else if (id.length() == NFS_GUID_PATH.length())
            {
                newFileName = new String(OPEN_BRACKET + ds + CLOSE_BRACKET +
                                         file.substring(UNKNOWN_DS_PATH.length() +
                                                        NFS_GUID_PATH.length() +
                                                        SEPERATOR.length()));
           
            }
        }
        else
        {
            // The rest of the path starts just past the first "] ", so the file is expected to
            // already be in bracketed form; "[a] b/c.vmdk" gives i = 4 and keeps "b/c.vmdk".
            int i = file.indexOf(CLOSE_BRACKET) + CLOSE_BRACKET.length();
            newFileName = new String(OPEN_BRACKET + ds + CLOSE_BRACKET + file.substring(i));
        }

        // Null here means the id length matched neither pattern, so callers must handle a null
        // result.
        return newFileName;
    }

    public boolean isDestroy()
    {
        return isDestroy;
    }

    public String getMode()
    {
        return mode;
    }

    public boolean isLoadBalance()
    {
        return isLoadBalance;
    }
}
