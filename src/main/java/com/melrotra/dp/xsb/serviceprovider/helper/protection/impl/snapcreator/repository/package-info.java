/**
 * Binds every JAXB type in this package to one shared XML namespace, so their type names are
 * written and read under it.
 */
@XmlSchema(namespace = "http://repository.snapcreator.netapp.com/")
package com.melrotra.dp.xsb.serviceprovider.helper.protection.impl.snapcreator.repository;

import javax.xml.bind.annotation.XmlSchema;
