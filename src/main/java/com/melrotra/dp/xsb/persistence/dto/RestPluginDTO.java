/*
 * Holds the description of a REST plugin: where it lives (href), image and icon URLs, a version
 * string, a tree of capability flags and a set of per-object naming rules. The top-level class
 * holds the nested SupportDTO and NameRulesDTO objects by reference. SupportDTO in turn holds one
 * BackupSupportDTO and one RestoreSupportDTO, and NameRulesDTO holds one NameRuleDTO for each
 * object kind. Every type is a plain holder of getters and setters that store values as given,
 * with no validation or derivation.
 */
package com.melrotra.dp.xsb.persistence.dto;

/**
 * RestPluginDTO describes a REST plugin
 */
public class RestPluginDTO extends DTOBase {

    private String href;
    private String imageUrl;
    private String iconUrl;
    private String version;
    /**
     * Null until setSupports is called, so callers must check it before reaching inventory(),
     * backup() or restore().
     */
    private SupportDTO supports;
    /**
     * Null until setNameRules is called; the same null check applies before reading any individual
     * rule.
     */
    private NameRulesDTO nameRules;

    @Override
    public void setType(String type) {
        // Writes the type field inherited from DTOBase directly, with no check or normalization.
        this.type = type;
    }

    public String getHref() {
        return href;
    }

    public void setHref(String href) {
        this.href = href;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public SupportDTO getSupports() {
        return supports;
    }

    public void setSupports(SupportDTO supports) {
        this.supports = supports;
    }

    public NameRulesDTO getNameRules() {
        return nameRules;
    }

    public void setNameRules(NameRulesDTO nameRules) {
        this.nameRules = nameRules;
    }

    /**
     * Capability tree made of an inventory flag plus backup and restore objects, each with
     * snapshot and replication flags. The primitive booleans default to false, so a capability
     * never set reads as unsupported. The backup and restore objects stay null until their setters
     * are called.
     */
    public static class SupportDTO {
        private boolean inventory;
        private BackupSupportDTO backup;
        private RestoreSupportDTO restore;

        /**
         * Read accessors here carry no get or is prefix. JavaBeans introspection pairs only
         * getX/isX with setX, so these methods are not bean getters for their fields.
         */
        public boolean inventory() {
            return inventory;
        }

        public void setInventory(boolean inventory) {
            this.inventory = inventory;
        }

        public BackupSupportDTO backup() {
            return backup;
        }

        public void setBackup(BackupSupportDTO backup) {
            this.backup = backup;
        }

        public RestoreSupportDTO restore() {
            return restore;
        }

        public void setRestore(RestoreSupportDTO restore) {
            this.restore = restore;
        }

        /**
         * BackupSupportDTO and RestoreSupportDTO have identical fields but are separate types, so
         * an instance of one cannot be passed where the other is expected.
         */
        public static class BackupSupportDTO {
            private boolean snapshot;
            private boolean replication;

            public boolean snapshot() {
                return snapshot;
            }

            public void setSnapshot(boolean snapshot) {
                this.snapshot = snapshot;
            }

            public boolean replication() {
                return replication;
            }

            public void setReplication(boolean replication) {
                this.replication = replication;
            }
        }

        public static class RestoreSupportDTO {
            private boolean snapshot;
            private boolean replication;

            public boolean snapshot() {
                return snapshot;
            }

            public void setSnapshot(boolean snapshot) {
                this.snapshot = snapshot;
            }

            public boolean replication() {
                return replication;
            }

            public void setReplication(boolean replication) {
                this.replication = replication;
            }
        }
    }

    /**
     * One NameRuleDTO per object kind (volume, consistency group, snapshot, host); any kind left
     * unset returns null from its getter.
     */
    public static class NameRulesDTO {
        private NameRuleDTO volume;
        private NameRuleDTO consistencyGroup;
        private NameRuleDTO snapshot;
        private NameRuleDTO host;

        public NameRuleDTO getVolume() {
            return volume;
        }

        public void setVolume(NameRuleDTO volume) {
            this.volume = volume;
        }

        public NameRuleDTO getConsistencyGroup() {
            return consistencyGroup;
        }

        public void setConsistencyGroup(NameRuleDTO consistencyGroup) {
            this.consistencyGroup = consistencyGroup;
        }

        public NameRuleDTO getSnapshot() {
            return snapshot;
        }

        public void setSnapshot(NameRuleDTO snapshot) {
            this.snapshot = snapshot;
        }

        public NameRuleDTO getHost() {
            return host;
        }

        public void setHost(NameRuleDTO host) {
            this.host = host;
        }

        /**
         * The regex is kept as a plain string and nothing in this class compiles or checks it. The
         * replacement is a String, so it is not limited to one character. maximumLength is boxed
         * and stays null when never set, unlike the primitive flags in SupportDTO, which fall back
         * to false.
         */
        public static class NameRuleDTO {
            private String acceptedCharsRegex;
            private String replacementChar;
            private Integer maximumLength;

            public String getAcceptedCharsRegex() {
                return acceptedCharsRegex;
            }

            public void setAcceptedCharsRegex(String acceptedCharsRegex) {
                this.acceptedCharsRegex = acceptedCharsRegex;
            }

            public String getReplacementChar() {
                return replacementChar;
            }

            public void setReplacementChar(String replacementChar) {
                this.replacementChar = replacementChar;
            }

            public Integer getMaximumLength() {
                return maximumLength;
            }

            public void setMaximumLength(Integer maximumLength) {
                this.maximumLength = maximumLength;
            }
        }
    }
}
