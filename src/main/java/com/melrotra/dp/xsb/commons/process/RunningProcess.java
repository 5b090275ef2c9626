/*
 * Holds the eleven columns of one ps aux line as typed fields, with numeric columns as Integer or
 * Double and the rest as text. The class has setters only, so a caller fills it one column at a
 * time.
 */
package com.melrotra.dp.xsb.commons.process;

/**
 * One line of "ps aux": the columns USER, PID, %CPU, %MEM, VSZ, RSS, TTY, STAT, START, TIME, COMMAND.
 */
public class RunningProcess
{
    private String user;
    private Integer pid;
    /**
     * CPU and memory shares are percentages as ps prints them, e.g. 2.5 for 2.5%, not fractions.
     */
    private Double cpuPercent;
    private Double memoryPercent;
    /**
     * VSZ and RSS are the sizes ps prints in kibibytes, held as Integer.
     */
    private Integer vsz;
    private Integer rss;
    private String tty;
    private String stat;
    /**
     * START and TIME stay as the text ps prints, because their format varies with the age and run
     * time of the process.
     */
    private String start;
    private String time;
    private String command;

    public void setUser( String user )
    {
        this.user = user;
    }

    public void setPid( Integer pid )
    {
        this.pid = pid;
    }

    public void setCpuPercent( Double cpuPercent )
    {
        this.cpuPercent = cpuPercent;
    }

    public void setMemoryPercent( Double memoryPercent )
    {
        this.memoryPercent = memoryPercent;
    }

    public void setVsz( Integer vsz )
    {
        this.vsz = vsz;
    }

    public void setRss( Integer rss )
    {
        this.rss = rss;
    }

    public void setTty( String tty )
    {
        this.tty = tty;
    }

    public void setStat( String stat )
    {
        this.stat = stat;
    }

    public void setStart( String start )
    {
        this.start = start;
    }

    public void setTime( String time )
    {
        this.time = time;
    }

    public void setCommand( String command )
    {
        this.command = command;
    }
}
