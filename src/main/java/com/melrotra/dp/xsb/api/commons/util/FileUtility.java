/*
 * Finds the most recently modified file with a given extension in one directory, returning empty
 * when either argument is absent, the directory cannot be listed or nothing matches.
 */
package com.melrotra.dp.xsb.api.commons.util;

import java.io.File;
import java.io.FileFilter;
import java.util.Arrays;
import java.util.Optional;

import org.apache.commons.io.comparator.LastModifiedFileComparator;
import org.apache.commons.io.filefilter.WildcardFileFilter;

public class FileUtility {

    //Looks for the newest file with a specificed extension in a given directory.
    public static Optional<File> findLatestFileWithExtension(Optional<String> directoryOpt, Optional<String> fileExtOpt) {
        if (directoryOpt.isPresent() && fileExtOpt.isPresent()) {
            String directory = directoryOpt.get();
            String fileExt = fileExtOpt.get();
            File nFile = null;
            File dir = new File(directory);
            // An extension "log" gives the pattern "*.log"; an argument that already starts with a
            // dot would give "*..log".
            FileFilter fileFilter = new WildcardFileFilter("*." + fileExt);
            File[] files = dir.listFiles(fileFilter);
            // listFiles returns null when the path is not a directory or cannot be read.
            if (files != null && files.length > 0) {
/** The newest file comes first **/
                Arrays.sort(files, LastModifiedFileComparator.LASTMODIFIED_REVERSE);
                nFile = files[0];
            }
            return Optional.ofNullable(nFile);
        }
        return Optional.empty();
    }
}
