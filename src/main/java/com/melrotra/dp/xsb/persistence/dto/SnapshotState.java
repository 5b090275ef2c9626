package com.melrotra.dp.xsb.persistence.dto;

/*
 * The snapshot state
 *
 */

public enum SnapshotState {
    /**
     * A separate type from SnapshotDTO.SnapshotState. The constants match, but the two enums are
     * not interchangeable.
     */
    BUSY,
    NOTBUSY
}
