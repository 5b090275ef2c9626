/*
 * Builds the translation keys used for API resources. Nested enums return prefix-based keys for
 * actions and related links, and a deprecated block holds equal string constants. Static helpers
 * turn free-text policy, storage, alert and VADP values into keys through a single normalizer that
 * prepends a prefix, upper-cases the value and replaces spaces with underscores.
 */
package com.melrotra.dp.xsb.api.commons.resource;

import com.melrotra.dp.xsb.commons.translation.Translatable;

public final class TranslationKeys {
    /**
     * Policy, storage and VADP keys are built without this prefix; alert, action and related keys
     * include it.
     */
    protected static final String API_RESOURCES_PREFIX = "API_RESOURCES_";
    protected static final String JOBTYPE_PREFIX = "POLICY_TYPE_";
    protected static final String SUBTYPE_PREFIX = "POLICY_SUBTYPE_";
    protected static final String SUB_POLICY_TYPE_PREFIX = "POLICY_SUB_POLICY_TYPE_";
    protected static final String STATUS_PREFIX = "POLICY_STATUS_";
    protected static final String ACTION_PREFIX = "ACTION_";
    protected static final String ALERT_STATUS_PREFIX = "ALERT_STATUS_";
    protected static final String ALERT_TYPE_PREFIX = "ALERT_TYPE_";
    protected static final String ALERT_CATEGORY_PREFIX = "ALERT_CATEGORY_";
    protected static final String STORAGE_TYPE_PREFIX = "STORAGE_TYPE_";
    protected static final String VADP_STATE_PREFIX = "VADP_STATE_";
    protected static final String VADP_VERSION_PREFIX = "VADP_VERSION_";

    /**
     * Common resources keys. common.api.actions.* this is only for enums added to this class
     */
    public static class Common{
        public static class Api {
            /**
             * Each key is the shared prefix plus ACTION_ plus the constant name, so CANCEL gives
             * "API_RESOURCES_ACTION_CANCEL". Renaming a constant changes its key.
             */
            public enum Actions implements Translatable {
                START, RERUN, PAUSE, HALT, RESUME, RELEASE, CANCEL, CLEAR, CLEARALL, VIEWLOG, EXPIRE,
                EXPIREALL, EXPIRECATALOG, EDIT, UPDATE, DELETE, UNREGISTER, REFRESH, RESCAN,
                INITIALIZE, INITIALIZE_WITH_ENCRYPTION, JOIN_ACTIVE_DIRECTORY, LEAVE_ACTIVE_DIRECTORY,
                TEST, INVENTORY, CHANGE_PASSWORD, EXPIRE_PASSWORD, UNEXPIRE_PASSWORD, LOCK,
                UNLOCK, ENABLE, DISABLE, CREATE, SUSPEND, UNINSTALL, PROXYOPTIONS, PUSHINSTALL,
                PUSHUPDATE, REGISTER;

                @Override
                public String getTranslationKey() {
                    return API_RESOURCES_PREFIX + "ACTION_" + this.name();
                }
            }

            public enum Related implements Translatable {
                TASKSINFO, OPTIONS, PROXYINFO, SERVERS, CONSISTENCY_GROUPS, CATALOG_BACKUP, SITE, USER;

                @Override
                public String getTranslationKey() {
                    // For example, OPTIONS gives "API_RESOURCES_RELATED_OPTIONS".
                    return API_RESOURCES_PREFIX + "RELATED_" + this.name();
                }
            }
        }
    }

    /**
     *  this is deprecated class. use common.api.actions.* instead!!!
     */
    @Deprecated
    public static final class Actions{
        /**
         * This shadows the outer ACTION_PREFIX and adds the API_RESOURCES_ prefix, so each
         * constant equals the key of the enum constant with the same name. For example, START
         * equals Common.Api.Actions.START.getTranslationKey(). The enum also has entries, such as
         * REGISTER, with no constant here.
         */
        private static final String ACTION_PREFIX = API_RESOURCES_PREFIX + "ACTION_";
        public static final String START = ACTION_PREFIX + "START";
        public static final String RERUN = ACTION_PREFIX + "RERUN";
        public static final String PAUSE = ACTION_PREFIX + "PAUSE";
        public static final String HALT = ACTION_PREFIX + "HALT";
        public static final String RESUME = ACTION_PREFIX + "RESUME";
        public static final String RELEASE = ACTION_PREFIX + "RELEASE";
        public static final String CANCEL = ACTION_PREFIX + "CANCEL";
        public static final String CLEAR = ACTION_PREFIX + "CLEAR";
        public static final String CLEARALL = ACTION_PREFIX + "CLEARALL";
        public static final String VIEWLOG = ACTION_PREFIX + "VIEWLOG";
        public static final String EXPIRE = ACTION_PREFIX + "EXPIRE";
        public static final String EXPIREALL = ACTION_PREFIX + "EXPIREALL";
        public static final String EXPIRECATALOG = ACTION_PREFIX + "EXPIRECATALOG";
        public static final String EDIT = ACTION_PREFIX + "EDIT";
        public static final String UPDATE = ACTION_PREFIX + "UPDATE";
        public static final String DELETE = ACTION_PREFIX + "DELETE";
        public static final String UNREGISTER = ACTION_PREFIX + "UNREGISTER";
        public static final String REFRESH = ACTION_PREFIX + "REFRESH";
        public static final String RESCAN = ACTION_PREFIX + "RESCAN";
        public static final String INITIALIZE = ACTION_PREFIX + "INITIALIZE";
        public static final String INITIALIZE_WITH_ENCRYPTION = ACTION_PREFIX + "INITIALIZE_WITH_ENCRYPTION";
        public static final String TEST = ACTION_PREFIX + "TEST";
        public static final String INVENTORY = ACTION_PREFIX + "INVENTORY";
        public static final String CHANGE_PASSWORD = ACTION_PREFIX + "CHANGE_PASSWORD";
        public static final String EXPIRE_PASSWORD = ACTION_PREFIX + "EXPIRE_PASSWORD";
        public static final String UNEXPIRE_PASSWORD = ACTION_PREFIX + "UNEXPIRE_PASSWORD";
        public static final String LOCK = ACTION_PREFIX + "LOCK";
        public static final String UNLOCK = ACTION_PREFIX + "UNLOCK";
        public static final String ENABLE = ACTION_PREFIX + "ENABLE";
        public static final String DISABLE = ACTION_PREFIX + "DISABLE";
        public static final String CREATE = ACTION_PREFIX + "CREATE";
    }
    /**
     * For example, "Daily Backup" gives "POLICY_TYPE_DAILY_BACKUP".
     */
    public static String policyType(String type) {
        return returnUppercaseStringIfValueNotNullOrEmpty(JOBTYPE_PREFIX, type);
    }

    /**
     * Null gives null and "" gives "" with no prefix. Only spaces become underscores, so a value
     * of " " gives prefix plus "_", and tabs or hyphens are kept. toUpperCase uses the default
     * locale.
     */
    private static String returnUppercaseStringIfValueNotNullOrEmpty(String prefix, String value) {
        if(null == value){
            return null;
        }else if (value.isEmpty()) {
            return "";
        } else {
            return prefix + value.toUpperCase().replace(' ', '_');
        }
    }

    public static String policyStatus(String status) {
        return returnUppercaseStringIfValueNotNullOrEmpty(STATUS_PREFIX, status);
    }

    public static String policySubType(String subtype) {
        return returnUppercaseStringIfValueNotNullOrEmpty(SUBTYPE_PREFIX, subtype);
    }

    public static String policySubPolicyType(String subpolicytype) {
        return returnUppercaseStringIfValueNotNullOrEmpty(SUB_POLICY_TYPE_PREFIX, subpolicytype);
    }

    public static Translatable storageType(String type){
        // The lambda captures type and runs the normalizer again on each getTranslationKey call,
        // so a null type gives a null key only at that point.
        return () -> returnUppercaseStringIfValueNotNullOrEmpty(TranslationKeys.STORAGE_TYPE_PREFIX, type);
    }

    protected static String alertcategory(String category) {
    	  // Alert keys carry both prefixes, so "Major" gives "API_RESOURCES_ALERT_CATEGORY_MAJOR".
    	  return returnUppercaseStringIfValueNotNullOrEmpty(API_RESOURCES_PREFIX + ALERT_CATEGORY_PREFIX, category);
	}

    protected static String alerttype(String type){
        // For example, "Threshold Exceeded" gives "API_RESOURCES_ALERT_TYPE_THRESHOLD_EXCEEDED".
        return returnUppercaseStringIfValueNotNullOrEmpty(API_RESOURCES_PREFIX + ALERT_TYPE_PREFIX, type);
	}

    protected static String alertstatus(String status) {
        return returnUppercaseStringIfValueNotNullOrEmpty(API_RESOURCES_PREFIX + ALERT_STATUS_PREFIX, status);
    }

    public static String vadpState(String vadpState) {
        // VADP keys have no API prefix, so "not installed" gives "VADP_STATE_NOT_INSTALLED".
        return returnUppercaseStringIfValueNotNullOrEmpty(VADP_STATE_PREFIX, vadpState);
    }

    public static String vadpVersion(String vadpVersion) {
        return returnUppercaseStringIfValueNotNullOrEmpty(VADP_VERSION_PREFIX, vadpVersion);
    }
}
