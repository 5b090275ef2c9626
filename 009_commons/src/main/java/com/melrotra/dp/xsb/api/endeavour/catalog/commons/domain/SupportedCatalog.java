package com.melrotra.dp.xsb.api.endeavour.catalog.commons.domain;

/**
 * Ordered and compared by name ignoring case; a null name throws on compare.
 */
public class SupportedCatalog implements Comparable<SupportedCatalog>
{
	private String catalogName;

	public SupportedCatalog(String name)
	{
		this.catalogName = name;
	}

	public SupportedCatalog()
	{
	}

	public String getName()
	{
		return catalogName;
	}

	public String getId()
	{
		return getName();
	}

	@Override
	public int compareTo(SupportedCatalog o)
	{
		return getName().compareToIgnoreCase(o.getName());
	}

	@Override
	public int hashCode()
	{
		// Always throws, so instances cannot be used in HashMap or HashSet.
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean equals(Object o)
	{
		if(o instanceof SupportedCatalog && compareTo((SupportedCatalog)o) == 0)
		{
			return true;
		}

		return false;
	}
	
}
