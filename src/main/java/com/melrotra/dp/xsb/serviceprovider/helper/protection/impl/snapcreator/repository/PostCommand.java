package com.melrotra.dp.xsb.serviceprovider.helper.protection.impl.snapcreator.repository;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * Represents the post-commands to be executed, grouped by subcommands.
 * 
 * 
 */

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "postCommand", propOrder =
{ "quiesceCommands", "commands", "unquiesceCommands", "restoreCommands", "cloneCreateCommands",
      "dataTransferCommands" })
public class PostCommand {
   // Field access is in force, so JAXB reads and writes these fields directly. Each field name is
   // its XML element name and must stay listed in propOrder, or creating the JAXBContext fails.
   // propOrder, not declaration order, fixes the element sequence: quiesce, commands, unquiesce,
   // restore, clone create, then data transfer.
   protected QuiesceCommands quiesceCommands;
   protected Commands commands;
   protected UnquiesceCommands unquiesceCommands;
   protected RestoreCommands restoreCommands;
   protected CloneCreateCommands cloneCreateCommands;
   protected DataTransferCommands dataTransferCommands;

   /**
    * Gets the value of the quiesceCommands property.
    * 
    * @return possible object is {@link QuiesceCommands }
    * 
    */
   public QuiesceCommands getQuiesceCommands() {
      // Null when the input XML had no quiesceCommands element or nothing was set, so check it
      // before calling getCommand() on the result.
      return quiesceCommands;
   }

   /**
    * Sets the value of the quiesceCommands property.
    * 
    * @param value
    *           allowed object is {@link QuiesceCommands }
    * 
    */
   public void setQuiesceCommands(QuiesceCommands value) {
      // Null removes the group, so no element is written for it on marshalling.
      this.quiesceCommands = value;
   }

   /**
    * Gets the value of the commands property.
    * 
    * @return possible object is {@link Commands }
    * 
    */
   public Commands getCommands() {
      // May be null like every group getter here; getCommands().getCommand() on an object without
      // this element throws NullPointerException.
      return commands;
   }

   /**
    * Sets the value of the commands property.
    * 
    * @param value
    *           allowed object is {@link Commands }
    * 
    */
   public void setCommands(Commands value) {
      this.commands = value;
   }

   /**
    * Gets the value of the unquiesceCommands property.
    * 
    * @return possible object is {@link UnquiesceCommands }
    * 
    */
   public UnquiesceCommands getUnquiesceCommands() {
      return unquiesceCommands;
   }

   /**
    * Sets the value of the unquiesceCommands property.
    * 
    * @param value
    *           allowed object is {@link UnquiesceCommands }
    * 
    */
   public void setUnquiesceCommands(UnquiesceCommands value) {
      this.unquiesceCommands = value;
   }

   /**
    * Gets the value of the restoreCommands property.
    * 
    * @return possible object is {@link RestoreCommands }
    * 
    */
   public RestoreCommands getRestoreCommands() {
      return restoreCommands;
   }

   /**
    * Sets the value of the restoreCommands property.
    * 
    * @param value
    *           allowed object is {@link RestoreCommands }
    * 
    */
   public void setRestoreCommands(RestoreCommands value) {
      this.restoreCommands = value;
   }

   /**
    * Gets the value of the cloneCreateCommands property.
    * 
    * @return possible object is {@link CloneCreateCommands }
    * 
    */
   public CloneCreateCommands getCloneCreateCommands() {
      return cloneCreateCommands;
   }

   /**
    * Sets the value of the cloneCreateCommands property.
    * 
    * @param value
    *           allowed object is {@link CloneCreateCommands }
    * 
    */
   public void setCloneCreateCommands(CloneCreateCommands value) {
      this.cloneCreateCommands = value;
   }

   /**
    * Gets the value of the dataTransferCommands property.
    * 
    * @return possible object is {@link DataTransferCommands }
    * 
    */
   public DataTransferCommands getDataTransferCommands() {
      // Only PostCommand carries a data transfer group; PreCommand has no counterpart.
      return dataTransferCommands;
   }

   /**
    * Sets the value of the dataTransferCommands property.
    * 
    * @param value
    *           allowed object is {@link DataTransferCommands }
    * 
    */
   public void setDataTransferCommands(DataTransferCommands value) {
      // The wrapper is stored by reference, so lists later changed through it show up in this
      // PostCommand.
      this.dataTransferCommands = value;
   }

   /**
    * Commands to be executed to clone new resources.
    * 
    * <p>
    * Java class for anonymous complex type.
    * 
    * <p>
    * The following schema fragment specifies the expected content contained within this class.
    * 
    * <pre>
    * &lt;complexType&gt;
    *   &lt;complexContent&gt;
    *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType"&gt;
    *       &lt;sequence&gt;
    *         &lt;element ref="{}command" maxOccurs="unbounded" minOccurs="0"/&gt;
    *       &lt;/sequence&gt;
    *     &lt;/restriction&gt;
    *   &lt;/complexContent&gt;
    * &lt;/complexType&gt;
    * </pre>
    * 
    * 
    */
   @XmlAccessorType(XmlAccessType.FIELD)
   @XmlType(name = "", propOrder =
   { "command" })
   public static class CloneCreateCommands {
      // Distinct from PreCommand.CloneCreateCommands despite the same simple name; to move
      // commands between them, copy the Command entries into a new wrapper.
      protected List<Command> command;

      /**
       * Gets the value of the command property.
       * 
       * <p>
       * This accessor method returns a reference to the live list, not a snapshot. Therefore any modification you make to the returned list will be present inside the JAXB object. This is why there is not a <CODE>set</CODE> method for the command property.
       * 
       * <p>
       * For example, to add a new item, do as follows:
       * 
       * <pre>
       * getCommand().add(newItem);
       * </pre>
       * 
       * 
       * <p>
       * Objects of the following type(s) are allowed in the list {@link Command }
       * 
       * 
       */
      public List<Command> getCommand() {
         // Created on first read, so the result is never null. An empty list marshals to no
         // command elements, the same output as a null field.
         if (command == null) {
            command = new ArrayList<Command>();
         }
         // No setter exists, so replacing the contents means clear() followed by addAll() on this
         // list.
         return this.command;
      }

   }

   /**
    * Commands to be executed in addition to the other subcommands already defined.
    * 
    * <p>
    * Java class for anonymous complex type.
    * 
    * <p>
    * The following schema fragment specifies the expected content contained within this class.
    * 
    * <pre>
    * &lt;complexType&gt;
    *   &lt;complexContent&gt;
    *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType"&gt;
    *       &lt;sequence&gt;
    *         &lt;element ref="{}command" maxOccurs="unbounded" minOccurs="0"/&gt;
    *       &lt;/sequence&gt;
    *     &lt;/restriction&gt;
    *   &lt;/complexContent&gt;
    * &lt;/complexType&gt;
    * </pre>
    * 
    * 
    */
   @XmlAccessorType(XmlAccessType.FIELD)
   @XmlType(name = "", propOrder =
   { "command" })
   public static class Commands {
      // name="" makes this an anonymous type in the schema, so the same simple name in PreCommand
      // does not clash.
      protected List<Command> command;

      /**
       * Gets the value of the command property.
       * 
       * <p>
       * This accessor method returns a reference to the live list, not a snapshot. Therefore any modification you make to the returned list will be present inside the JAXB object. This is why there is not a <CODE>set</CODE> method for the command property.
       * 
       * <p>
       * For example, to add a new item, do as follows:
       * 
       * <pre>
       * getCommand().add(newItem);
       * </pre>
       * 
       * 
       * <p>
       * Objects of the following type(s) are allowed in the list {@link Command }
       * 
       * 
       */
      public List<Command> getCommand() {
         // Even a plain read leaves an empty list behind, so after this call the field is no
         // longer null.
         if (command == null) {
            command = new ArrayList<Command>();
         }
         return this.command;
      }

   }

   /**
    * Commands to be executed for data transfer.
    * 
    * <p>
    * Java class for anonymous complex type.
    * 
    * <p>
    * The following schema fragment specifies the expected content contained within this class.
    * 
    * <pre>
    * &lt;complexType&gt;
    *   &lt;complexContent&gt;
    *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType"&gt;
    *       &lt;sequence&gt;
    *         &lt;element ref="{}command" maxOccurs="unbounded" minOccurs="0"/&gt;
    *       &lt;/sequence&gt;
    *     &lt;/restriction&gt;
    *   &lt;/complexContent&gt;
    * &lt;/complexType&gt;
    * </pre>
    * 
    * 
    */
   @XmlAccessorType(XmlAccessType.FIELD)
   @XmlType(name = "", propOrder =
   { "command" })
   public static class DataTransferCommands {
      protected List<Command> command;

      /**
       * Gets the value of the command property.
       * 
       * <p>
       * This accessor method returns a reference to the live list, not a snapshot. Therefore any modification you make to the returned list will be present inside the JAXB object. This is why there is not a <CODE>set</CODE> method for the command property.
       * 
       * <p>
       * For example, to add a new item, do as follows:
       * 
       * <pre>
       * getCommand().add(newItem);
       * </pre>
       * 
       * 
       * <p>
       * Objects of the following type(s) are allowed in the list {@link Command }
       * 
       * 
       */
      public List<Command> getCommand() {
         // Never null, so iterate without a null check, though the enclosing group itself may be
         // null.
         if (command == null) {
            command = new ArrayList<Command>();
         }
         return this.command;
      }

   }

   /**
    * Commands to be executed to freeze a file system for a snapshot.
    * 
    * <p>
    * Java class for anonymous complex type.
    * 
    * <p>
    * The following schema fragment specifies the expected content contained within this class.
    * 
    * <pre>
    * &lt;complexType&gt;
    *   &lt;complexContent&gt;
    *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType"&gt;
    *       &lt;sequence&gt;
    *         &lt;element ref="{}command" maxOccurs="unbounded" minOccurs="0"/&gt;
    *       &lt;/sequence&gt;
    *     &lt;/restriction&gt;
    *   &lt;/complexContent&gt;
    * &lt;/complexType&gt;
    * </pre>
    * 
    * 
    */
   @XmlAccessorType(XmlAccessType.FIELD)
   @XmlType(name = "", propOrder =
   { "command" })
   public static class QuiesceCommands {
      // Entries keep document order on unmarshalling and are written back in list order.
      protected List<Command> command;

      /**
       * Gets the value of the command property.
       * 
       * <p>
       * This accessor method returns a reference to the live list, not a snapshot. Therefore any modification you make to the returned list will be present inside the JAXB object. This is why there is not a <CODE>set</CODE> method for the command property.
       * 
       * <p>
       * For example, to add a new item, do as follows:
       * 
       * <pre>
       * getCommand().add(newItem);
       * </pre>
       * 
       * 
       * <p>
       * Objects of the following type(s) are allowed in the list {@link Command }
       * 
       * 
       */
      public List<Command> getCommand() {
         // Each call returns the same list instance once it has been created.
         if (command == null) {
            command = new ArrayList<Command>();
         }
         return this.command;
      }

   }

   /**
    * Commands to execute to restore a saved snapshot.
    * 
    * <p>
    * Java class for anonymous complex type.
    * 
    * <p>
    * The following schema fragment specifies the expected content contained within this class.
    * 
    * <pre>
    * &lt;complexType&gt;
    *   &lt;complexContent&gt;
    *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType"&gt;
    *       &lt;sequence&gt;
    *         &lt;element ref="{}command" maxOccurs="unbounded" minOccurs="0"/&gt;
    *       &lt;/sequence&gt;
    *     &lt;/restriction&gt;
    *   &lt;/complexContent&gt;
    * &lt;/complexType&gt;
    * </pre>
    * 
    * 
    */
   @XmlAccessorType(XmlAccessType.FIELD)
   @XmlType(name = "", propOrder =
   { "command" })
   public static class RestoreCommands {
      protected List<Command> command;

      /**
       * Gets the value of the command property.
       * 
       * <p>
       * This accessor method returns a reference to the live list, not a snapshot. Therefore any modification you make to the returned list will be present inside the JAXB object. This is why there is not a <CODE>set</CODE> method for the command property.
       * 
       * <p>
       * For example, to add a new item, do as follows:
       * 
       * <pre>
       * getCommand().add(newItem);
       * </pre>
       * 
       * 
       * <p>
       * Objects of the following type(s) are allowed in the list {@link Command }
       * 
       * 
       */
      public List<Command> getCommand() {
         // The list accepts null and duplicate Command entries; nothing here filters them.
         if (command == null) {
            command = new ArrayList<Command>();
         }
         return this.command;
      }

   }

   /**
    * Commands to be executed to unfreeze a file system for a snapshot.
    * 
    * <p>
    * Java class for anonymous complex type.
    * 
    * <p>
    * The following schema fragment specifies the expected content contained within this class.
    * 
    * <pre>
    * &lt;complexType&gt;
    *   &lt;complexContent&gt;
    *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType"&gt;
    *       &lt;sequence&gt;
    *         &lt;element ref="{}command" maxOccurs="unbounded" minOccurs="0"/&gt;
    *       &lt;/sequence&gt;
    *     &lt;/restriction&gt;
    *   &lt;/complexContent&gt;
    * &lt;/complexType&gt;
    * </pre>
    * 
    * 
    */
   @XmlAccessorType(XmlAccessType.FIELD)
   @XmlType(name = "", propOrder =
   { "command" })
   public static class UnquiesceCommands {
      protected List<Command> command;

      /**
       * Gets the value of the command property.
       * 
       * <p>
       * This accessor method returns a reference to the live list, not a snapshot. Therefore any modification you make to the returned list will be present inside the JAXB object. This is why there is not a <CODE>set</CODE> method for the command property.
       * 
       * <p>
       * For example, to add a new item, do as follows:
       * 
       * <pre>
       * getCommand().add(newItem);
       * </pre>
       * 
       * 
       * <p>
       * Objects of the following type(s) are allowed in the list {@link Command }
       * 
       * 
       */
      public List<Command> getCommand() {
         if (command == null) {
            command = new ArrayList<Command>();
         }
         return this.command;
      }

   }

}
