/*
 * Static helpers for catalog providers: turning a JSON sort list into SortKey objects, mapping
 * external property names to internal field names, and building a Jackson ObjectMapper.
 * processSort calls toInternalFieldName when a translation map is given; no state is shared.
 */
package com.melrotra.dp.xsb.catalog.catalogprovider;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.melrotra.dp.xsb.catalog.catalogmanager.SortKey;
import com.melrotra.dp.xsb.commons.XSBInvalidPropertyException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public class CatalogProviderUtility
{
    /**
     * Private so the class is never instantiated; every member is static.
     */
    private CatalogProviderUtility() {
    }

    public static final List<SortKey> processSort( final JSONArray jsonArray, Map<String, String> translationMap, boolean ignoreInvalidPropertyNames )
    {
        List<SortKey> retList = new ArrayList<SortKey>();
        for ( int i = 0; i < jsonArray.size(); i++ )
        {
            JSONObject jsonObject = jsonArray.getJSONObject( i );
            String key = jsonObject.getString( "property" );
            String direction = jsonObject.getString( "direction" );
            // Only "ASC" in any case gives ascending; any other value, such as "desc" or "up",
            // gives DESC.
            SortKey.SortOrder order = direction.equalsIgnoreCase( "ASC" ) ? SortKey.SortOrder.ASC : SortKey.SortOrder.DESC;

            // With a null map the property name is used as given; otherwise it is translated,
            // which may throw.
            if( null != translationMap )
            {
                key = toInternalFieldName( translationMap, jsonObject.getString( "property" ), ignoreInvalidPropertyNames );
            }
            SortKey sortKey = new SortKey( key, order );
            retList.add( sortKey );
        }
        return retList;
    }

    public static final String toInternalFieldName( Map<String, String> map, String externalFieldName, boolean ignoreInvalidPropertyNames )
    {
        String retVal = map.get( externalFieldName );
        // A missing key, or one mapped to null, fails unless ignoreInvalidPropertyNames is set, in
        // which case the external name passes through unchanged.
        if ( null == retVal )
        {
            if ( !ignoreInvalidPropertyNames ) {
                throw new XSBInvalidPropertyException( "Invalid Property Name" );
            } else {
                retVal = externalFieldName;
            }
        }
        return retVal;
    }

    public static final ObjectMapper createJacksonObjectMapper()
    {
        ObjectMapper retVal = new ObjectMapper();

        retVal.setVisibility( PropertyAccessor.GETTER, JsonAutoDetect.Visibility.NONE );
        retVal.setVisibility( PropertyAccessor.SETTER, JsonAutoDetect.Visibility.NONE );
        retVal.setVisibility( PropertyAccessor.IS_GETTER, JsonAutoDetect.Visibility.NONE );
        // Getters, setters and is-getters are ignored, so fields of any visibility alone decide
        // what is read and written.
        retVal.setVisibility( PropertyAccessor.FIELD, JsonAutoDetect.Visibility.ANY );

        return retVal;
    }

}
