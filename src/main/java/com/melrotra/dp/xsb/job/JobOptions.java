/*
 * Mutable launch settings for a job: how many instances may run, which event notifications to
 * send, and a thread limit, each with a default applied at construction.
 */
package com.melrotra.dp.xsb.job;

public class JobOptions
{
    public static enum LaunchMode
    {
        SINGLEINSTANCE,

        MULTIPLEINSTANCE, SINGLEINSTANCE_RESTART
    }

    public static enum EventNotification
    {
        NONE, PREEVENT, POSTEVENT, PREANDPOSTEVENT;

        private EventNotification()
        {
        }
    }

    /**
     * Defaults are single-instance launch and pre-event notification; maxThreads has no
     * initializer, so it starts at 0.
     */
    private LaunchMode launchMode = LaunchMode.SINGLEINSTANCE;
    private EventNotification eventNotification = EventNotification.PREEVENT;
    private int maxThreads;

    public JobOptions()
    {
    }

    public LaunchMode getLaunchMode()
    {
        return this.launchMode;
    }

    public void setLaunchMode(LaunchMode launchMode)
    {
        this.launchMode = launchMode;
    }

    public int getMaxThreads()
    {
        return this.maxThreads;
    }

    /**
     * Stored as given, with no range check.
     */
    public void setMaxThreads(int maxThreads)
    {
        this.maxThreads = maxThreads;
    }

    public EventNotification getEventNotification()
    {
        return this.eventNotification;
    }

    public void setEventNotification(EventNotification notification)
    {
        this.eventNotification = notification;
    }
}
