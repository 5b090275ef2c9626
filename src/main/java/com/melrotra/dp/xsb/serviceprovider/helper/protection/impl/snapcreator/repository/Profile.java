package com.melrotra.dp.xsb.serviceprovider.helper.protection.impl.snapcreator.repository;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * Represents a profile existing in the Snap Creator repository.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name="profile")
public class Profile extends Settings {

}
