/*
 * Holds the string keys for the default audit messages, grouped in nested constant classes that
 * cannot be instantiated. The keys come in success and failure pairs per HTTP verb. Each failure
 * key is the success key's text with the suffix _failed. Its message receives one more parameter
 * than the success message: the error code, as the last parameter.
 */
package com.melrotra.dp.xsb.api.commons.audit.messages;

public final class Messages {

    public static final class Keys {

        public static final class Defaults {
            /**
             * Resource keys receive the resource's display name; the context-path keys
             * (entity_deleted) receive the path.
             */
            public static final String DELETE_SUCCESS = "com.melrotra.dp.xsb.api.commons.audit.messages.delete.resource_deleted";
            public static final String DELETE_FAILURE = "com.melrotra.dp.xsb.api.commons.audit.messages.delete.resource_deleted_failed";
            public static final String DELETE_BY_CONTEXT_PATH_SUCCESS = "com.melrotra.dp.xsb.api.commons.audit.messages.delete.entity_deleted";
            public static final String DELETE_BY_CONTEXT_PATH_FAILURE = "com.melrotra.dp.xsb.api.commons.audit.messages.delete.entity_deleted_failed";

            public static final String GET_BY_CONTEXT_PATH_FAILURE = "com.melrotra.dp.xsb.api.commons.audit.messages.get.entity_requested_failed";
            public static final String GET_BY_CONTEXT_PATH_SUCCESS = "com.melrotra.dp.xsb.api.commons.audit.messages.get.entity_requested";
            public static final String GET_FAILURE = "com.melrotra.dp.xsb.api.commons.audit.messages.get.resource_requested_failed";
            public static final String GET_SUCCESS = "com.melrotra.dp.xsb.api.commons.audit.messages.get.resource_requested";

            /**
             * The action keys receive the upper-cased action and then the display name, and the
             * plain POST keys receive only the display name; both add the error code on failure.
             */
            public static final String POST_ACTION_FAILURE = "com.melrotra.dp.xsb.api.commons.audit.messages.post.entity_created_failed";
            public static final String POST_ACTION_SUCCESS = "com.melrotra.dp.xsb.api.commons.audit.messages.post.entity_created";
            public static final String POST_FAILURE = "com.melrotra.dp.xsb.api.commons.audit.messages.post.resource_created_failed";
            public static final String POST_SUCCESS = "com.melrotra.dp.xsb.api.commons.audit.messages.post.resource_created";

            /**
             * Same layout as the DELETE keys: the display name for the resource keys and the
             * context path for the BY_CONTEXT_PATH ones.
             */
            public static final String PUT_BY_CONTEXT_PATH_FAILURE = "com.melrotra.dp.xsb.api.commons.audit.messages.put.entity_updated_failed";
            public static final String PUT_BY_CONTEXT_PATH_SUCCESS = "com.melrotra.dp.xsb.api.commons.audit.messages.put.entity_updated";
            public static final String PUT_FAILURE = "com.melrotra.dp.xsb.api.commons.audit.messages.put.resource_updated_failed";
            public static final String PUT_SUCCESS = "com.melrotra.dp.xsb.api.commons.audit.messages.put.resource_updated";

            private Defaults() {
            }
        }

        private Keys() {

        }

    }

    private Messages() {
    }
}
