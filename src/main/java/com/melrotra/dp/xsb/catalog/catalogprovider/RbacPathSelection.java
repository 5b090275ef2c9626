package com.melrotra.dp.xsb.catalog.catalogprovider;

import com.melrotra.dp.xsb.association.PathToID;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RbacPathSelection {

    private static final Logger logger = LoggerFactory.getLogger(RbacPathSelection.class);

    private String inputPath;
    private boolean include;
    private String selPath;

    /**
     * Only input beginning with "I " counts as an include; any other marker makes the selection an
     * exclude.
     */
    private Pattern includePattern = Pattern.compile("(^I ).*");
    /**
     * MessageFormat replaces {0} with selPath, so the regex matches the path itself optionally
     * followed by deeper segments.
     */
    private static String INCLUDE_PATTERN_SEARCH = "(^{0})(/.*)?$";
    private static String PATH_SEPARATOR = "/";
    public static String PATH_SEPARATOR_REPLACE = ":::";
    /**
     * Splits a path token such as "a:1" into key "a" and value "1".
     */
    static String KEYVALUE_SEPARATOR = ":";
    /**
     * A selection of "*" selects the prefix itself rather than a child of it.
     */
    private static String ALL_SELECTION = "*";

    public RbacPathSelection(String prefix, String path) {
        this.include = true;
        this.inputPath = path;

        init(prefix);
    }

    private void init(String prefix) {

        if (inputPath != null) {
            if (includePattern.matcher(inputPath).matches()) {
                this.include = true;
            } else {
                this.include = false;
            }

            this.selPath = inputPath.substring(2);
            if (this.selPath.equalsIgnoreCase(ALL_SELECTION)) {
                this.selPath = prefix;
            } else {
                this.selPath = prefix + PATH_SEPARATOR + this.selPath;
            }
        }

    }

    public boolean isInclude() {
        return include;
    }

    public void setInclude(boolean include) {
        this.include = include;
    }

    public String getSelPath() {
        return selPath;
    }

    public void setSelPath(String selPath) {
        this.selPath = selPath;
    }

    private String getTranslatedPath(String path) {
        if (path != null) {
            // replaceAll reads "/" as a regex, and "/" has no special meaning there, so each slash
            // becomes ":::".
            return path.replaceAll(PATH_SEPARATOR, PATH_SEPARATOR_REPLACE);
        }
        return null;
    }

    /**
     * Builds the prefix chain of selPath in translated form, for example "db/a:1/b:2" gives "db",
     * "db:::a:1", "db:::a:1:::b:2". A null selPath throws NullPointerException.
     */
    public List<String> getIncludedAncestorsPath() {
        List<String> searchPattern = new ArrayList<String>();

        String[] tokens = selPath.split("/");
        String path = "";
        for (String token : tokens) {
            path += token;
            searchPattern.add(getTranslatedPath(path));
            path += PATH_SEPARATOR;
        }

        return searchPattern;
    }

    public String getMatchingRBACPath() {
        // Example: selPath "db/a:1" gives "(^db:::a:1)(:::.*)?$", which matches that key and every
        // key under it.
        return getTranslatedPath((MessageFormat.format(INCLUDE_PATTERN_SEARCH, selPath)));
    }

    /**
     * Splits the last path segment on ":". "db/a:1" gives key "a" and value "1". It returns null
     * when that segment has no colon, as in "db", and drops any parts after the second, as in
     * "a:1:2".
     */
    public SelectionObject getLeafNode() {
        if (selPath != null) {
            String[] tokens = selPath.split(PATH_SEPARATOR);
            if (tokens != null) {
                String[] leafNode = tokens[tokens.length - 1].split(KEYVALUE_SEPARATOR);
                if (leafNode != null && leafNode.length >= 2) {
                    return new SelectionObject(leafNode[0], leafNode[1]);
                }
            }
        }

        return null;

    }

    /**
     * Collects one key/value pair per segment that has a colon. "db/a:1/b:2" yields a=1 and b=2,
     * while "db" is skipped. The list is empty when selPath is null.
     */
    public List<SelectionObject> getSelectionObjects() {
        List<SelectionObject> selObjects = new ArrayList<SelectionObject>();
        if (selPath != null) {
            String[] tokens = selPath.split(PATH_SEPARATOR);
            if (tokens != null) {
                for (String token : tokens) {
                    String[] leafNode = token.split(KEYVALUE_SEPARATOR);
                    if (leafNode != null && leafNode.length >= 2) {
                        selObjects.add(new SelectionObject(leafNode[0], leafNode[1]));
                    }
                }
            }
        }
        return selObjects;
    }

    public void findMatchingIds(boolean includeAncestors, List<PathToID> results, Set<Long> idMap) {

        List<String> searchPattern = new ArrayList<String>();
        if (includeAncestors) {
            String[] tokens = selPath.split("/");
            String path = "";
            for (String token : tokens) {
                path += token;
                searchPattern.add(getTranslatedPath(path));
                path += PATH_SEPARATOR;
            }
        }

        // Ancestor strings are compiled as whole-key regexes, so a result id is added when its key
        // equals an ancestor, whatever the include flag.
        for (String stPattern : searchPattern) {
            Pattern pt = Pattern.compile(stPattern);
            for (PathToID result : results) {
                if (pt.matcher(result.getPrimaryKey()).matches()) {
                    idMap.add(result.getPathID());
                }
            }
        }

        // The quoted key plus an optional ":::" suffix matches the key and its descendants but not
        // siblings sharing a prefix. For "db:::a:1", it matches "db:::a:1" and "db:::a:1:::b:2"
        // but not "db:::a:10".
        String selPattern = Pattern.quote(getTranslatedPath(selPath)) + "(" + Pattern.quote(PATH_SEPARATOR_REPLACE) + ".*)?";
        Pattern pt = Pattern.compile(selPattern);
        for (PathToID result : results) {
            if (pt.matcher(result.getPrimaryKey()).matches()) {
                if (include) {
                    idMap.add(result.getPathID());
                } else {
                    idMap.remove(result.getPathID());
                }
            }
        }

    }

    /**
     * Holds one key/value pair parsed from a path segment. As a non-static inner class, each
     * instance belongs to an enclosing RbacPathSelection.
     */
    public class SelectionObject {
        private String key;
        private String value;

        public SelectionObject(String key, String value) {
            this.key = key;
            this.value = value;
        }

        public String getKey() {
            return key;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }

    }

}
