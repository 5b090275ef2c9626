/*
 * Parses a bracketed datastore path once, in the constructor, into a datastore name, the rest of
 * the path, the last path element and its parent directory. The instance methods build new path
 * strings from those parts: they swap the datastore or the file name, or produce a
 * "/vmfs/volumes/<uuid>/..." form. The two static helpers parse a path and use one part in a
 * single call. Any string the pattern cannot match makes the constructor throw XSBException.
 */
package com.melrotra.dp.xsb.vsphereprovider.vijava.vadp;

import com.melrotra.dp.xsb.commons.XSBException;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 
 * DatastorePath gives components of Datastore path. So for a file path in
 * datastore like "[DS1] folder/file.vmdk", it can be broken into several
 * components:
 * 
 * - Datastore Name - DS1
 * - File Path - "folder/file.vmdk"
 * - Directory - "folder"
 * - File Name - "file.vmdk"
 */
public class DatastorePath {
    /**
     * Because find() is used, text before the opening bracket is ignored. The lazy group stops at
     * the first ']', and at least one whitespace character must follow it. For "[DS1]
     * folder/file.vmdk", group 1 is "DS1" and group 2 is "folder/file.vmdk"; "[DS1]folder" does
     * not match.
     */
    private static Pattern dsPathPat = Pattern.compile("\\[(.*?)\\]\\s+(.*)");

    private String path;
    private String dsName;
    private String filePath;
    /**
     * These two fields start as empty strings, so their getters return "" rather than null when a
     * path has no file name or no parent.
     */
    private String fileName = "";
    private String dirName = "";

    public DatastorePath(String path) {
        Matcher matcher = dsPathPat.matcher(path);

        if (!matcher.find()) {
            throw new XSBException(String.format("Path (%s) is not in correct format.", path));
        }

        this.path = path;
        this.dsName = matcher.group(1).trim();
        this.filePath = matcher.group(2).trim();
        // For input such as "[DS1] ", the trimmed file path is empty, so the constructor returns
        // here and fileName and dirName keep their empty defaults.
        if (VadpUtil.emptyString(this.filePath)) {
            return;
        }

        // The path is split with java.nio Path. "folder/sub/file.vmdk" gives fileName "file.vmdk"
        // and dirName "folder/sub", while a bare "file.vmdk" has no parent and leaves dirName
        // empty.
        final Path pathTmp = Paths.get(this.filePath);
        Path tmp = pathTmp.getFileName();
        if (tmp != null) {
            this.fileName = tmp.toString();
        }
        tmp = pathTmp.getParent();
        if (tmp != null) {
            this.dirName = tmp.toString();
        }
    }

    public String getPathWithDifferentDatastore(String newDSName) {
        return String.format("[%s] %s", newDSName, this.filePath);
    }

    /**
     * A '/' is always placed after dirName. For "[DS1] folder/a.vmdk" with "b.vmdk", the result is
     * "[DS1] folder/b.vmdk".
     */
    public String getPathWithDifferentFileName(String newFileName) {
        return String.format("[%s] %s/%s", this.dsName, this.dirName, newFileName);
    }

    public String getPathInVolumeFormat(String dsUuid) {
        return String.format("/vmfs/volumes/%s/%s", dsUuid, this.filePath);
    }

    /**
     * With {"DS1": "u1"}, "[DS1] folder/file.vmdk" becomes "/vmfs/volumes/u1/folder/file.vmdk". A
     * datastore name missing from the map throws XSBException instead of formatting "null".
     */
    public String getPathInVolumeFormat(Map<String, String> dsIdsByNames) {
        final String dsUuid = dsIdsByNames.get(this.dsName);
        if (dsUuid == null) {
            throw new XSBException(String.format("Could not find UUID for datastore (%s)", dsName));
        }
        return String.format("/vmfs/volumes/%s/%s", dsUuid, this.filePath);
    }

    public String getDatastoreName() {
        return dsName;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getFileName() {
        return fileName;
    }

    public String getDirName() {
        return dirName;
    }

    public String getPath() {
        return this.path;
    }

    public static String replaceDatastoreInPath(String path, String newDatastore) {
        DatastorePath dsPath = new DatastorePath(path);
        return dsPath.getPathWithDifferentDatastore(newDatastore);
    }

    public static String getDatastoreName(String path) {
        return new DatastorePath(path).getDatastoreName();
    }
}
