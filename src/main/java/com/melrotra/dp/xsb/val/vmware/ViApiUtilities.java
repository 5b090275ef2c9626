package com.melrotra.dp.xsb.val.vmware;

import com.melrotra.dp.xsb.commons.XSBAuthenticationException;
import com.melrotra.dp.xsb.commons.XSBCommunicationException;
import com.melrotra.dp.xsb.commons.XSBException;
import com.melrotra.dp.xsb.commons.XSBInvalidParameterException;
import com.melrotra.dp.xsb.val.VMDatastore;
import com.melrotra.dp.xsb.val.VMGuest;
import com.melrotra.dp.xsb.val.VMHost;
import com.vmware.vim25.HostBlockAdapterTargetTransport;
import com.vmware.vim25.HostFibreChannelTargetTransport;
import com.vmware.vim25.HostInternetScsiTargetTransport;
import com.vmware.vim25.HostParallelScsiTargetTransport;
import com.vmware.vim25.HostTargetTransport;
import com.vmware.vim25.InvalidLogin;
import com.vmware.vim25.InvalidProperty;
import com.vmware.vim25.RuntimeFault;
import com.vmware.vim25.mo.Datastore;
import com.vmware.vim25.mo.HostSystem;
import com.vmware.vim25.mo.ManagedEntity;
import com.vmware.vim25.mo.VirtualMachine;

import java.rmi.RemoteException;
import java.util.ArrayList;

import org.springframework.context.MessageSource;

/**
 * Public static methods which are used by different vmware API classes to unify common functionality.
 * 
 */
public final class ViApiUtilities {

  /**
   * Defeat instantiation
   */
  private ViApiUtilities() {
     
  }

  /**
   * Translates VMware exceptions to XSB exception
   * 
   * @param e
   *          the original VMware exception
   * @return the corresponding XSB exception
   * 
   */
  public static XSBException getSpecificException(final Exception e) {
    // The checks run in order and the first match wins. Only login faults and property faults get
    // their own types. Any other input, including null, becomes a communication exception with
    // that input as its cause.
    if (e instanceof InvalidLogin) {
      return new XSBAuthenticationException("", e);
    }

    if (e instanceof InvalidProperty) {
      return new XSBInvalidParameterException("", e);
    }

    if (e instanceof RuntimeFault) {
      return new XSBCommunicationException("", e);
    }

    // This branch and the else branch return the same type, so removing either one changes
    // nothing.
    if (e instanceof RemoteException) {
      return new XSBCommunicationException("", e);
    }
    else {
      return new XSBCommunicationException("", e);
    }
  }

  /**
   * Create a VMHost object of type VMHostImpl.
   * 
   * @param host
   *          HostSystem representing an ESX host from VMware VI API.
   * 
   * @return a VMHost representing an ESX host.
   */
  public static VMHost createVMHostObject(final HostSystem host, final MessageSource msgRes) {

    return new VMHostImpl(host, msgRes);
  }

  /**
   * Create a VMGuest object of type VMGuestImpl.
   * 
   * @param vm
   *          VirtualMachine representing a virtual machine from VMware VI API.
   * 
   * @return a VMGuest representing a virtual machine.
   */
  public static VMGuest createVMGuestObject(final VirtualMachine vm, final MessageSource msgRes) {

    return new VMGuestImpl(vm, msgRes);
  }

  /**
   * Create a VMDatastore object of type VMDatastoreImpl.
   * 
   * @param ds
   *          Datastore representing a data repository from VMware VI API.
   * 
   * @return a VMDatastore representing a virtual machine data repository.
   */
  public static VMDatastore createVMDatastoreObject(final Datastore ds, final MessageSource msgRes) {

    return new VMDatastoreImpl(ds, msgRes);
  }

  /**
   * Gets VMGuest array from ManagedEntity array.
   * 
   * @param virtualMachines
   *          ManagedEntity array containing virtual machines.
   * 
   * @return VMGuest array.
   * 
   */
  public static VMGuest[] getVMGuestObjects(final ManagedEntity[] virtualMachines, final MessageSource msgRes) {
    // A null input array gives an empty result array, never null.
    ArrayList<VMGuest> vmGuests = new ArrayList<VMGuest>();

    if (virtualMachines != null) {
      for (ManagedEntity vm : virtualMachines) {
        // Entries that are not virtual machines, null entries included, are silently skipped. The
        // remaining entries keep their input order.
        if (vm instanceof VirtualMachine) {
          vmGuests.add(ViApiUtilities.createVMGuestObject((VirtualMachine) vm, msgRes));
        }
      }
    }

    return vmGuests.toArray(new VMGuest[vmGuests.size()]);
  }

  /**
   * Gets VMHost array from ManagedEntity array.
   * 
   * @param hSystems
   *          ManagedEntity array containing ESX hosts.
   * 
   * @return VMHost array.
   * 
   */
  public static VMHost[] getVMHostObjects(final ManagedEntity[] hSystems, final MessageSource msgRes) {
    ArrayList<VMHost> vmHosts = new ArrayList<VMHost>();

    // A null input array gives an empty result array. Entries that are not hosts, or are null, are
    // dropped.
    if (hSystems != null) {
      for (ManagedEntity host : hSystems) {
        if (host instanceof HostSystem) {
          vmHosts.add(ViApiUtilities.createVMHostObject((HostSystem) host, msgRes));
        }
      }
    }

    return vmHosts.toArray(new VMHost[vmHosts.size()]);
  }

  /**
   * Gets VMDatastore array from ManagedEntity array.
   * 
   * @param datastores
   *          ManagedEntity array containing data repositories.
   * 
   * @return VMDatastore array.
   * 
   */
  public static VMDatastore[] getVMDatastoreObjects(final ManagedEntity[] datastores, final MessageSource msgRes) {
    ArrayList<VMDatastore> vmDatastores = new ArrayList<VMDatastore>();

    // A null input array gives an empty result array. Entries that are not datastores, or are
    // null, are dropped.
    if (datastores != null) {
      for (ManagedEntity ds : datastores) {
        if (ds instanceof Datastore) {
          vmDatastores.add(ViApiUtilities.createVMDatastoreObject((Datastore) ds, msgRes));
        }
      }
    }

    return vmDatastores.toArray(new VMDatastore[vmDatastores.size()]);
  }

  /**
   * Maps a transport to a display label. A null transport, or any subtype not listed below, yields
   * "Unknown".
   */
  public static String getLunTransportType(final HostTargetTransport targetTransport) {

    String transportType = "Unknown";

    if (targetTransport instanceof HostBlockAdapterTargetTransport) {
      transportType = "Block Adapter";
    } else if (targetTransport instanceof HostFibreChannelTargetTransport) {
      transportType = "Fiber Channel";
    } else if (targetTransport instanceof HostInternetScsiTargetTransport) {
      transportType = "iSCSI";
    } else if (targetTransport instanceof HostParallelScsiTargetTransport) {
      transportType = "Parallel SCSI";
    }

    return transportType;
  }
}
