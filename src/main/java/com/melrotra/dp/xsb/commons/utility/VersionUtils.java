/*
 * Compares two version strings part by part as numbers, treating null or empty as the lowest
 * version.
 */
package com.melrotra.dp.xsb.commons.utility;

public class VersionUtils {
    /**
     * Compares vsnapVersion with checkForVersion
     *
     * @return 0 if vsnapVersion is equal to checkForVersion
     * 1 if vsnapVersion is > than checkForVersion,
     * -1 if vsnapVersion < checkForVersion
     */
    public static int vsnapVerCmpr(String vsnapVersion, String checkForVersion) {

        if (vsnapVersion == null || vsnapVersion.isEmpty()) {
            if (checkForVersion == null || checkForVersion.isEmpty()) {
                return 0;
            } else {
                return -1;
            }
        }

        if (checkForVersion == null || checkForVersion.isEmpty()) {
            return 1;
        }

        // Dots and hyphens both separate parts, so "2.1-5" gives 2, 1, 5; a part that is not a
        // number, such as the empty one in "1..2", makes Long.parseLong throw
        // NumberFormatException.
        String[] version1 = vsnapVersion.split("[\\.-]");
        String[] version2 = checkForVersion.split("[\\.-]");

        // A string made only of separators, such as "..", splits to no parts.
        if (version1.length == 0) {
            if (version2.length == 0) {
                return 0;
            } else {
                return -1;
            }
        }

        if (version2.length == 0) {
            return 1;
        }

        // Parts beyond the shorter version are ignored, so "1.2" and "1.2.7" compare as equal.
        int len = Math.min(version1.length, version2.length);

        for (int i = 0; i < len; i++) {
            long val1 = Long.parseLong(version1[i]);
            long val2 = Long.parseLong(version2[i]);

            if (val1 > val2) {
                return 1;
            }

            if (val1 < val2) {
                return -1;
            }
        }

        return 0;
    }

}
