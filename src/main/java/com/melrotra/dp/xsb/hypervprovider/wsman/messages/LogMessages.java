package com.melrotra.dp.xsb.hypervprovider.wsman.messages;

/**
 * The Enum LogMessages. Keys of the log messages.
 */
public enum LogMessages {

    /** Key for unused message. */
    HYPERVPROVIDER_UNUSED_MESSAGE;
}
