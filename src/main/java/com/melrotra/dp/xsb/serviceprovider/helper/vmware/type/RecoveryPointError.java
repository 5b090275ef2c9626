/*
 * Turns a failed DTOProviderBase into an error record of its own. The record keeps the failed
 * object and its type, and copies the object's name, session and node ids.
 */
package com.melrotra.dp.xsb.serviceprovider.helper.vmware.type;

import com.melrotra.dp.xsb.persistence.dto.DTOProviderBase;

import java.util.UUID;

public class RecoveryPointError extends DTOProviderBase {

	private Object errObj;

	private String errObjType;

	public RecoveryPointError() {
		super();
	}

	/**
	 * The record's own type becomes "RecoveryPointError", and the source type moves to errObjType.
	 * obj must not be null, because its getters are called directly.
	 */
	public RecoveryPointError(DTOProviderBase obj) {
		super();
		this.setErrObj(obj);
		this.setErrObjType(obj.getType());
		this.setType(this.getClass().getSimpleName());
		this.setName(obj.getName());
		// A null or all-whitespace key, such as "  ", is replaced by a random UUID, so the record
		// always has a primary key.
		String pk = obj.getPrimaryKey();
		if (isNonEmptyString(pk)) {
			this.setPrimaryKey(pk);
		} else {
			this.setPrimaryKey(UUID.randomUUID().toString());
		}
		this.setSessionId(obj.getSessionId());
		this.setProviderNodeId(obj.getProviderNodeId());
	}

	public Object getErrObj() {
		return errObj;
	}

	public void setErrObj(Object errObj) {
		this.errObj = errObj;
	}

	public String getErrObjType() {
		return errObjType;
	}

	public void setErrObjType(String errObjType) {
		this.errObjType = errObjType;
	}

	/**
	 * True only for a String with at least one non-whitespace character.
	 */
	private boolean isNonEmptyString(Object o) {
		return((o == null) || (!(o instanceof String)) || (((String) o).trim()
				.isEmpty())) ? false : true;
	}

}
