package com.melrotra.dp.xsb.api.endeavour.catalog.commons.domain;

import com.melrotra.dp.xsb.catalog.catalogprovider.SupportedObjectSchema;

/**
 * One object type of a catalog, addressed by name; its id is the name. Schema and indexes are set
 * only when a new type is created.
 */
public class SupportedObject implements Comparable<SupportedObject>
{
	private String objectName;
	private SupportedCatalog supportedCatalog;
	private SupportedObjectSchema schema;
	private String[] indexes;

	public SupportedObject(String name)
	{
		this.objectName = name;
	}

	public SupportedObject()
	{
	}

	public String getName()
	{
		return objectName;
	}

	public String getId()
	{
		return getName();
	}

	public SupportedCatalog getSupportedCatalog()
	{
		return supportedCatalog;
	}

	public void setSupportedCatalog(SupportedCatalog supportedCatalog)
	{
		this.supportedCatalog = supportedCatalog;
	}

	public SupportedObjectSchema getSchema()
	{
		return schema;
	}

	public void setSchema(SupportedObjectSchema schema)
	{
		this.schema = schema;
	}

	public String[] getIndexes()
	{
		return indexes;
	}

	public void setIndexes(String[] indexes)
	{
		this.indexes = indexes;
	}

	@Override
	public int compareTo(SupportedObject o)
	{
		return getName().compareToIgnoreCase(o.getName());
	}

	@Override
	public String toString()
	{
		return getName();
	}
}
