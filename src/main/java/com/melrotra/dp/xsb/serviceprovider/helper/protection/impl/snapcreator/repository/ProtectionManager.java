package com.melrotra.dp.xsb.serviceprovider.helper.protection.impl.snapcreator.repository;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * Represents the Protection Manager settings.
 * 
 */

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "protectionManager", propOrder =
{ "dataset", "updateDataset", "runBackup", "snapshotFormat" })
public class ProtectionManager {
   /**
    * Name of the dataset from which new resources are to be created.
    */
   protected String dataset;
   /**
    * Indicates to update the backup dataset with the new snapshot.
    */
   protected Boolean updateDataset;
   /**
    * Indicates to run a new backup (NDMP backup instead of just resource creation) with the new snapshot.
    */
   protected Boolean runBackup;
   /**
    * Protection Manager specific string describing the name format of the snapshot to be backed up to SDS. Example: %h.{JobName}.%w so that the server name will be added as prefix to the backup job.
    */
   protected String snapshotFormat;

   /**
    * Gets the value of the dataset property.
    * 
    * @return possible object is {@link String }
    * 
    */
   public String getDataset() {
      return dataset;
   }

   /**
    * Sets the value of the dataset property.
    * 
    * @param value
    *           allowed object is {@link String }
    * 
    */
   public void setDataset(String value) {
      this.dataset = value;
   }

   /**
    * Gets the value of the updateDataset property.
    * 
    * @return possible object is {@link Boolean }
    * 
    */
   public Boolean isUpdateDataset() {
      // Boolean rather than boolean: null means the element was absent, and unboxing it in a
      // condition throws NullPointerException. Boolean.TRUE.equals(...) treats absent as false.
      return updateDataset;
   }

   /**
    * Sets the value of the updateDataset property.
    * 
    * @param value
    *           allowed object is {@link Boolean }
    * 
    */
   public void setUpdateDataset(Boolean value) {
      this.updateDataset = value;
   }

   /**
    * Gets the value of the runBackup property.
    * 
    * @return possible object is {@link Boolean }
    * 
    */
   public Boolean isRunBackup() {
      // Three states like updateDataset: true, false, or null when absent.
      return runBackup;
   }

   /**
    * Sets the value of the runBackup property.
    * 
    * @param value
    *           allowed object is {@link Boolean }
    * 
    */
   public void setRunBackup(Boolean value) {
      this.runBackup = value;
   }

   /**
    * Gets the value of the snapshotFormat property.
    * 
    * @return possible object is {@link String }
    * 
    */
   public String getSnapshotFormat() {
      // Stored and sent as given; the placeholders described on the field are not expanded here.
      return snapshotFormat;
   }

   /**
    * Sets the value of the snapshotFormat property.
    * 
    * @param value
    *           allowed object is {@link String }
    * 
    */
   public void setSnapshotFormat(String value) {
      this.snapshotFormat = value;
   }

}
