/*
 * Carries the inputs for a condense request: age and instance-count limits, snapshot name
 * prefixes, a mirror label, a context, an optional explicit snapshot, two flags, a source vserver
 * name, and the provider and provider node to act on. Only setMirrorLabel changes its input before
 * storing it; every other setter keeps the value exactly as given. The int and boolean fields
 * start at 0 and false, while the object fields start at null.
 */
package com.melrotra.dp.xsb.netappprovider.type;

import com.melrotra.dp.xsb.netappprovider.NetappProvider;

import java.util.List;

public class CondenseReq {
  private int ageInDays;
  private int numInstances;
  private List<String> snapPrefixes;
  private String mirrorLabel;
  private NetappProvCtx ctx;
  private NetappSnapshot explicitSnapshot;
  private boolean replicationPending;
  private String srcVserverName;
  private NetappProvider provider;
  /**
   * Typed as Object, so no type check is made when it is set; the reader must cast it to whatever
   * type the caller stored.
   */
  private Object providerNode;
  private boolean deferredDeletion;

  public boolean isDeferredDeletion() {
    return deferredDeletion;
  }

  public void setDeferredDeletion(final boolean deferredDeletion) {
    this.deferredDeletion = deferredDeletion;
  }

  public Object getProviderNode() {
    return providerNode;
  }

  public void setProviderNode(final Object node) {
    providerNode = node;
  }

  public String getSrcVserverName() {
    return srcVserverName;
  }

  public void setSrcVserverName(final String srcVserverName) {
    this.srcVserverName = srcVserverName;
  }

  public NetappProvider getProvider() {
    return provider;
  }

  public void setProvider(final NetappProvider provider) {
    this.provider = provider;
  }

  public boolean isReplicationPending() {
    return replicationPending;
  }

  public void setReplicationPending(final boolean replicationPending) {
    this.replicationPending = replicationPending;
  }

  public int getAgeInDays() {
    return ageInDays;
  }

  public void setAgeInDays(final int ageInDays) {
    this.ageInDays = ageInDays;
  }

  public int getNumInstances() {
    return numInstances;
  }

  public void setNumInstances(final int numInstances) {
    this.numInstances = numInstances;
  }

  public List<String> getSnapPrefixes() {
    return snapPrefixes;
  }

  /**
   * The list is kept by reference, so later changes the caller makes to it are seen through
   * getSnapPrefixes.
   */
  public void setSnapPrefixes(final List<String> snapPrefixes) {
    this.snapPrefixes = snapPrefixes;
  }

  public String getMirrorLabel() {
    return mirrorLabel;
  }

  public void setMirrorLabel(String mirrorLabel) {
    // Swap the legacy "cecx_" prefix for the configured mirror label prefix
    if (mirrorLabel != null && mirrorLabel.length() >= 5) {
      // The length check above guards this substring call; null labels and labels shorter than
      // five characters are stored unchanged.
      if (mirrorLabel.substring(0, 5).equals("cecx_")) {
        // Depends on ConfigurationProperty.mirrorLabelPrefix having been set by Spring beforehand,
        // because replaceFirst throws NullPointerException on a null replacement. Example: with
        // the prefix set to "mp_", "cecx_hourly" becomes "mp_hourly". The prefix is used as a
        // regex replacement string, so any "$" or "\" in it is interpreted rather than copied.
        mirrorLabel = mirrorLabel.replaceFirst("cecx_",
            ConfigurationProperty.mirrorLabelPrefix);
      }
    }
    this.mirrorLabel = mirrorLabel;
  }

  public NetappProvCtx getCtx() {
    return ctx;
  }

  public void setCtx(final NetappProvCtx ctx) {
    this.ctx = ctx;
  }

  public NetappSnapshot getExplicitSnapshot() {
    return explicitSnapshot;
  }

  public void setExplicitSnapshot(final NetappSnapshot snapshot) {
    explicitSnapshot = snapshot;
  }
}
