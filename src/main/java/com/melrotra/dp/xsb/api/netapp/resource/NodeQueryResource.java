/*
 * A query result type with no fields of its own; its content is what it inherits from
 * BaseResourceSupport.
 */
package com.melrotra.dp.xsb.api.netapp.resource;

import com.melrotra.dp.xsb.api.commons.base.BaseResourceSupport;

public class NodeQueryResource extends BaseResourceSupport { 
}
