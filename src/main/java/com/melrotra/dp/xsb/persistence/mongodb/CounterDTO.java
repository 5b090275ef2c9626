/*
 * Models a counter record: a string id plus the last sequence number, with the collection name,
 * both field keys and a starting value of zero kept as constants.
 */
package com.melrotra.dp.xsb.persistence.mongodb;

public class CounterDTO {
    public static final String COUNTER_COLLECTION_NAME = "COUNTER";
    public static final String KEY_ID = "_id";
    public static final String KEY_LASTSEQNUM = "lastSeqNum";
    public static final long COUNTER_INITIAL_VALUE = 0;

    private String _id; 
    private long lastSeqNum;
    
    public String getUUID() {
        return _id;
    }

    public void setUUID(String uuid) {
        this._id = uuid;
    }

	public long getLastSeqNum() {
		return lastSeqNum;
	}

	public void setLastSeqNum(long lastSeqNum) {
		this.lastSeqNum = lastSeqNum;
	} 
}
