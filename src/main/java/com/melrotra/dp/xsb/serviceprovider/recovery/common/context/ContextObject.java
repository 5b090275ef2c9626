package com.melrotra.dp.xsb.serviceprovider.recovery.common.context;

/**
 * The form of a job object that the job context saves: it is filled from the object and gives a new
 * object back when the context is loaded.
 */
public interface ContextObject<T> {

	void fromObject(T object);

	T toObject();
}
