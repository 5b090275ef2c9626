/*
 * Names one catalog; ordering, equality and hashing all ignore letter case, so catalogs differing
 * only in case sort together and count as one in sets and maps.
 */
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
		// Case-insensitive, consistent with equals.
		String name = getName();
		if(name == null)
		{
			return 0;
		}
		int h = 0;
		for(int i = 0; i < name.length(); i++)
		{
			// Folding each char through upper then lower case matches compareToIgnoreCase, so "Ab"
			// and "aB" both hash to 31*97+98 = 3105.
			h = 31 * h + Character.toLowerCase(Character.toUpperCase(name.charAt(i)));
		}
		return h;
	}

	@Override
	public boolean equals(Object o)
	{
		// Null or any non-SupportedCatalog argument gives false.
		if(o instanceof SupportedCatalog && compareTo((SupportedCatalog)o) == 0)
		{
			return true;
		}

		return false;
	}
	
}
