/*
 * Holds a catalog schema as a JSON string, serialized with the resource's base fields.
 */
package com.melrotra.dp.xsb.api.endeavour.catalog.generic.resource;

import com.fasterxml.jackson.annotation.JsonRawValue;
import com.melrotra.dp.xsb.api.commons.base.BaseResourceSupport;

public class CatalogSchemaResource extends BaseResourceSupport
{
   /**
    * Jackson writes this string unquoted and unescaped, so it must already be valid JSON.
    */
   @JsonRawValue
   private String schema;

   public String getSchema()
   {
      return this.schema;
   }

   public void setSchema(final String schema)
   {
      this.schema = schema;
   }


}
