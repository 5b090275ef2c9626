/*
 * Holds the media scrub status, completion percentage and RAID group for one scrub entry as a
 * mutable bean. Each field is explicitly initialized to null, which is the same as Java's default,
 * and the setters store values unchanged.
 */
package com.melrotra.dp.xsb.netappprovider.type;

public class MediascrubDetailInfo {
  private String mediascrubStatus = null;
  private Integer percentage = null;
  private String raidGroup = null;

  public String getMediascrubStatus() {
    return mediascrubStatus;
  }

  public void setMediascrubStatus(final String mediascrubStatus) {
    this.mediascrubStatus = mediascrubStatus;
  }

  public String getRaidGroup() {
    return raidGroup;
  }

  public void setRaidGroup(final String raidGroup) {
    this.raidGroup = raidGroup;
  }

  public Integer getPercentage() {
    return percentage;
  }

  public void setPercentage(final Integer percentage) {
    this.percentage = percentage;
  }
}
