/**
 * Places every JAXB-mapped type in this package into one XML namespace.
 */
@XmlSchema(namespace = "http://engine.snapcreator.netapp.com/")
package com.melrotra.dp.xsb.serviceprovider.helper.protection.impl.snapcreator.engine;

import javax.xml.bind.annotation.XmlSchema;
