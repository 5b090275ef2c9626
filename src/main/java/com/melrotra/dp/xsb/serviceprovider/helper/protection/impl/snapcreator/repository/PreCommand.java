package com.melrotra.dp.xsb.serviceprovider.helper.protection.impl.snapcreator.repository;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * Represents the pre-commands to be executed, grouped by subcommands.
 * 
 * 
 */

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "preCommand", propOrder =
{ "quiesceCommands", "commands", "cloneDeleteCommands", "unquiesceCommands", "restoreCommands", "exitCommands",
      "cloneCreateCommands" })
public class PreCommand {
   // Field access binds these fields directly, and propOrder sets the element sequence: quiesce,
   // commands, clone delete, unquiesce, restore, exit, then clone create. Each field name must
   // appear there, or JAXBContext creation fails.
   protected QuiesceCommands quiesceCommands;
   protected Commands commands;
   // Only PreCommand has clone delete and exit groups; PostCommand has data transfer instead.
   protected CloneDeleteCommands cloneDeleteCommands;
   protected UnquiesceCommands unquiesceCommands;
   protected RestoreCommands restoreCommands;
   protected ExitCommands exitCommands;
   protected CloneCreateCommands cloneCreateCommands;

   /**
    * Gets the value of the quiesceCommands property.
    * 
    * @return possible object is {@link QuiesceCommands }
    * 
    */
   public QuiesceCommands getQuiesceCommands() {
      // Null when the quiesceCommands element was absent or never set, so guard before calling
      // getCommand().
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
      // Setting null drops the group from the marshalled output.
      this.quiesceCommands = value;
   }

   /**
    * Gets the value of the commands property.
    * 
    * @return possible object is {@link Commands }
    * 
    */
   public Commands getCommands() {
      // May be null; the empty list from getCommand() exists only once this group object does.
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
    * Gets the value of the cloneDeleteCommands property.
    * 
    * @return possible object is {@link CloneDeleteCommands }
    * 
    */
   public CloneDeleteCommands getCloneDeleteCommands() {
      return cloneDeleteCommands;
   }

   /**
    * Sets the value of the cloneDeleteCommands property.
    * 
    * @param value
    *           allowed object is {@link CloneDeleteCommands }
    * 
    */
   public void setCloneDeleteCommands(CloneDeleteCommands value) {
      // Stores the given instance, so later edits to its list are seen through this PreCommand.
      this.cloneDeleteCommands = value;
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
    * Gets the value of the exitCommands property.
    * 
    * @return possible object is {@link ExitCommands }
    * 
    */
   public ExitCommands getExitCommands() {
      // Null when the XML had no exitCommands element.
      return exitCommands;
   }

   /**
    * Sets the value of the exitCommands property.
    * 
    * @param value
    *           allowed object is {@link ExitCommands }
    * 
    */
   public void setExitCommands(ExitCommands value) {
      // Accepts only PreCommand.ExitCommands; no other command group type can be set here.
      this.exitCommands = value;
   }

   /**
    * Gets the value of the cloneCreateCommands property.
    * 
    * @return possible object is {@link CloneCreateCommands }
    * 
    */
   public CloneCreateCommands getCloneCreateCommands() {
      // Returns PreCommand.CloneCreateCommands, a type unrelated to
      // PostCommand.CloneCreateCommands despite the shared name.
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
    * Commands to be executed to pre clone create resources.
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
      // Same lazy, live list as the other groups; command entries keep document order.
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
         // Never returns null. An empty list and a null field both marshal to no command elements.
         if (command == null) {
            command = new ArrayList<Command>();
         }
         // Returns the live list; with no setter, replace the contents by clear() and addAll().
         return this.command;
      }

   }

   /**
    * Commands to be executed to pre clone delete resources.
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
   public static class CloneDeleteCommands {
      // An anonymous schema type (name=""), so it does not clash with like-named nested types
      // elsewhere.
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
         // A read on an unmarshalled object without command children leaves an empty list in the
         // field.
         if (command == null) {
            command = new ArrayList<Command>();
         }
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
         // Each call after the first returns the same instance.
         if (command == null) {
            command = new ArrayList<Command>();
         }
         return this.command;
      }

   }

   /**
    * Commands to be executed before pre clone creation.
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
   public static class ExitCommands {
      // Binds through the referenced command element, one list entry per element, with no upper
      // bound.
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
         // Never null, so callers may iterate directly once the group is non-null.
         if (command == null) {
            command = new ArrayList<Command>();
         }
         return this.command;
      }

   }

   /**
    * Commands to be executed to freeze resources. In case of NFS protection, filesystem should be sync'ed appropriately prior to creating the snapshot.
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
         // Null and duplicate entries are accepted; nothing here checks them.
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
      // Separate from PostCommand.RestoreCommands, so entries must be copied rather than the
      // wrapper shared.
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

   /**
    * Commands to execute to un-freeze resources for the corresponding quiesce-command.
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
