package com.melrotra.dp.xsb.persistence.dto;

/**
 * A named id sequence: key names the sequence, seqNum is its value.
 */
public class UniqueIdDTO extends DTOBase {
	private String key;
	private long seqNum;

	@Override
	public void setType(String type) {
		this.type = type;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public long getSeqNum() {
		return seqNum;
	}

	public void setSeqNum(long seqNum) {
		this.seqNum = seqNum;
	}
}
