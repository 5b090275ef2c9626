package com.melrotra.dp.xsb.association;

/**
 * Container for details of a Node.
 */
public class NodeType {
	/**
	 * Package-private with no accessors, so only this package reads or sets these fields.
	 */
	String name;				//schema name, same as the table/type name.
	String pk;					//unique ID for the node itself.
	Object properties;	 		//properties of the node.
}
