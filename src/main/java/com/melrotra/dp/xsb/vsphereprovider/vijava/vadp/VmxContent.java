/*
 * Holds the raw bytes of a VMX configuration and rewrites them line by line for backup. The
 * constructor parses the bytes once into Properties, which getHardwareVersion reads.
 * updateForBackup and updateForBackupStoragePath each re-split the current bytes on newlines, edit
 * or drop key = value lines, and replace data with the result. They can therefore be chained,
 * while the parsed properties keep reflecting the original content.
 */
package com.melrotra.dp.xsb.vsphereprovider.vijava.vadp;

import com.melrotra.dp.xsb.commons.XSBException;

import java.io.ByteArrayInputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VmxContent {
    private static final Logger logger = LoggerFactory.getLogger(VmxContent.class);

    /**
     * Current VMX bytes; each update method replaces the array rather than editing it in place.
     */
    private byte[] data;
    private Charset utf8 = Charset.forName("UTF-8");

    /**
     * Parsed once in the constructor and never refreshed after updates.
     */
    private Properties properties = new Properties();

    public VmxContent(byte[] data) {
        this.data = data;
        try {
            // Any load failure is wrapped in an XSBException, so construction either yields parsed
            // properties or throws.
            properties.load(new ByteArrayInputStream(this.data));
        } catch (Exception e) {
            throw new XSBException("Error in loading VMX content", e);
        }
    }

    public byte[] getData() {
        return data;
    }

    /**
     * Finds the version key regardless of case, strips double quotes and parses the rest; e.g.
     * virtualHW.version = "13" yields 13. A missing or empty value throws XSBException, and a
     * non-numeric one throws NumberFormatException.
     */
    public int getHardwareVersion() {
        final String hwVersionKey = findKeyIgnoreCase("virtualhW.version");
        final String hwVersion = properties.getProperty(hwVersionKey);
        if (hwVersion == null || hwVersion.isEmpty())
            throw new XSBException("Property 'virtualHW.version' is not present in VMX file");
        return Integer.parseInt(hwVersion.replaceAll("\"", ""));
    }

    /**
     * get list of all independent disk device keys, e.g., "ide0:0", "scsi0:3",
     * taken from lines such as "ide0:0.mode = "independent-persistent"", "scsi0:3.mode = "independent-nonpersistent""
     * @param lines  lines of vmx file to parse
     * @return list of independent disk device keys
     */
    private List<String> getIndependentDisks(String[] lines) {
        List<String> independentDisks = new ArrayList<String>();
        for (String line : lines) {
            // key-value lines
            int index = line.indexOf('=');
            // Lines without '=' or of five characters or fewer are skipped as not being disk mode
            // entries.
            if (index == -1 || line.length() <= 5)
                continue;
            String key = line.substring(0, index).trim();
            // look for *.mode, here * stands for a disk device, e.g., ide0:0
            if (!key.endsWith(".mode"))
                continue;
            String value = line.substring(index + 1).trim();

            // value should be either "independent-persistent" or "independent-nonpersistent"
            if (!value.startsWith("\"independent"))
                continue;

            // Takes the key up to its first occurrence of .mode.
            int endIndex = key.indexOf(".mode");
            independentDisks.add(key.substring(0, endIndex));
        }

        return independentDisks;
    }

    /**
     * Appending a dot keeps scsi0:1 from matching scsi0:10.fileName, while still matching
     * scsi0:1.fileName, scsi0:1.present and similar keys.
     */
    private boolean isIndependentDisk(String key, List<String> independentDisks) {
        for (String disk : independentDisks)
            if (key.startsWith(disk + "."))
                return true;
        return false;
    }

    /**
     * Produces the VMX used in a backup. Every line of an independent disk is dropped, as are
     * sched.swap.derivedName and all keys starting with encryption, and change tracking flags are
     * forced to FALSE. Each .vmdk fileName is replaced by its entry in vdiskPathMap or, when
     * absent, by the path with any snapshot suffix removed. Other lines are copied as they are.
     */
    public void updateForBackup(Map<String, String> vdiskPathMap) {
        StringBuilder builder = new StringBuilder(data.length + 200);
        String[] lines = new String(data, utf8).split("\n");
        logger.info("Number of vmx file lines: " + Integer.toString(lines.length));

        // get a list of independent disks, they are removed from the vmx file during backup
        List<String> independentDisks = getIndependentDisks(lines);

        int count = 0;
        for (String line : lines) {
            int index = line.indexOf('=');
            // Lines without '=' or of three characters or fewer are copied through unchanged.
            if (index != -1 && line.length() > 3) {
                final String key = line.substring(0, index).trim();
                String value = line.substring(index + 1).trim();

                if (isIndependentDisk(key, independentDisks)) {
                    // skip the independent disk
                    continue;
                }

                if (key.equals("sched.swap.derivedName")) {
                    continue;
                }
                if (key.startsWith("encryption")) {
                    continue;
                }

                // disable change tracking
                if (key.equals("ctkEnabled") || key.endsWith(".ctkEnabled")) {
                    // Both the VM-wide ctkEnabled and per-disk keys such as scsi0:0.ctkEnabled are
                    // written back as FALSE using the trimmed key.
                    builder.append(key + " = \"FALSE\"" + "\n");
                } else if (key.endsWith(".fileName")) {
                    // This line represent a disk
                    if (value.startsWith("\"") && value.endsWith("\"")) {
                        // Quotes are removed before the lookup, so map keys are bare paths.
                        value = value.substring(1, value.length() - 1);
                    }

                    if (!value.endsWith(".vmdk")) {
                        builder.append(line + "\n");
                        continue;
                    }

                    // Example: with no map entry, vm-000002.vmdk is written as vm.vmdk.
                    String updatedPath = vdiskPathMap.get(value);
                    if (updatedPath == null){
                        updatedPath = VadpUtil.removeSnapshotRefFromVmdkPath(value);
                    }
                    builder.append(String.format("%s = \"%s\"%n", key, updatedPath));
                } else {
                    builder.append(line + "\n");
                }
            } else {
                builder.append(line + "\n");
            }
        }

        logger.info("Number of modified vmx file lines: " + count);
        // The rebuilt text replaces data, and every kept line, the last included, ends with a line
        // terminator.
        data = builder.toString().getBytes(utf8);
    }

    /**
     * Points nvram and disk fileName lines at storage paths from diskStoragePathMap, keyed by the
     * unquoted value. A missing nvram mapping throws XSBException. An unmapped .vmdk line, or a
     * fileName that is not a .vmdk, is copied unchanged.
     */
    public void updateForBackupStoragePath(Map<String, String> diskStoragePathMap) {
        StringBuilder builder = new StringBuilder(data.length + 200);
        String[] lines = new String(data, utf8).split("\n");
        logger.info("Number of vmx file lines: " + Integer.toString(lines.length));

        for (String line : lines) {
            int index = line.indexOf('=');
            if (index != -1 && line.length() > 3) {
                final String key = line.substring(0, index).trim();
                String value = line.substring(index + 1).trim();

                // Only .fileName and nvram lines are candidates for rewriting.
                if (!key.endsWith(".fileName") && !key.equals("nvram")) {
                    builder.append(line + "\n");
                    continue;
                }
                if (value.startsWith("\"") && value.endsWith("\"")) {
                    value = value.substring(1, value.length() - 1);
                }

                // nvram always has a unique entry in vm  base vmx file.
                if (key.equals("nvram")) {
                    final String storagePath = diskStoragePathMap.get(value);
                    if (storagePath == null) {
                        throw new XSBException("Unable to find matching storage path for vmx line: " + line);
                    }
                    builder.append(String.format("%s = \"%s\"%n", key, storagePath));
                    continue;
                }

                // This line represent a disk key filename : <scsi>:<unit_number>.fileName = "disk.vmdk"
                if (!value.endsWith(".vmdk")) {
                    builder.append(line + "\n");
                    continue;
                }
                final String storagePath = diskStoragePathMap.get(value);
                // An unmapped disk is logged only when some mapped storage path still contains its
                // file name; either way the line is copied as is below.
                if ((storagePath == null) && hasVmdkFileName(diskStoragePathMap, value)) {
                    logger.info("Unable to find matching storage path for vmx line: " + line);
                }
                if (storagePath == null) {
                    builder.append(line + "\n");
                    continue;
                }
                builder.append(String.format("%s = \"%s\"%n", key, storagePath));
            } else {
                builder.append(line + "\n");
            }
        }

        data = builder.toString().getBytes(utf8);
    }

    /**
     * Takes the segment after the last slash and checks whether any mapped storage path contains
     * it as a substring; e.g. [ds1] vm/vm.vmdk gives vm.vmdk. A value with no slash is used whole.
     */
    boolean hasVmdkFileName(Map<String, String> diskStoragePathMap, String contentValue) {
        String[] splitValue = contentValue.split("/");
        String fileName = splitValue[splitValue.length - 1];
        for (String storagePath: diskStoragePathMap.values()){
            if (storagePath.contains(fileName))
                return true;
        }
        return false;
    }

    /**
     * Returns the key as stored in properties, because getProperty itself is case-sensitive; the
     * first match in keySet iteration order wins.
     */
    private String findKeyIgnoreCase(String key) {
        for (Object propKey : properties.keySet()) {
            if (key.equalsIgnoreCase((String) propKey)) {
                return (String) propKey;
            }
        }
        return "";
    }
}
