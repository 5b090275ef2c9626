/*
 * Builds an HTML e-mail body around a NotificationRequest and hands the request back with that
 * body set as its message. Free text goes straight into the body through addMessage. A table is
 * built separately: startTable, then addTableRow for each row, then endTable, which is the step
 * that adds the table to the body. getNotificationRequest copies the body into the request. The
 * static helpers format dates and elapsed times for use in that text.
 */
package com.melrotra.dp.xsb.service.notification.impl;

import com.melrotra.dp.xsb.executor.notify.NotificationRequest;

import java.security.InvalidParameterException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class DefaultEMailNotification
{
    /**
     * Durations are in milliseconds; each unit is derived from the one below it, so a day is
     * 86,400,000 ms.
     */
    private static final long DURATION_SECOND = 1000L;
    private static final long DURATION_MINUTE = 60000L;
    private static final long DURATION_HOUR = DURATION_MINUTE * 60;
    private static final long DURATION_DAY = DURATION_HOUR * 24;

    private static final String DATE_TIME_FORMATTER = "yyyy-MM-dd  HH:mm:ss z";
    /**
     * One formatter is shared by all callers, so formatDate locks on it before each use.
     */
    private static SimpleDateFormat formatter = new SimpleDateFormat(DATE_TIME_FORMATTER, Locale.getDefault());

    private NotificationRequest request;
    /**
     * The body built so far; it reaches the request only when getNotificationRequest is called.
     */
    private StringBuilder message = new StringBuilder();
    /**
     * Holds the table under construction; it joins the body only in endTable.
     */
    private StringBuilder currentTable = new StringBuilder();
    private String filePath = null;

    public DefaultEMailNotification(NotificationRequest request)
    {
        // A null request is replaced with an empty one, so the setters and getters below never
        // delegate to null.
        if(request != null)
        {
           this.request = request;
        } else {
           this.request = new NotificationRequest();
        }
    }

    public void setTo(String emailAddresses)
    {
        request.setTo(emailAddresses);
    }
    
    public String getTo()
    {
        return request.getTo();
    }

    public void setSubject(String subject)
    {
        request.setSubject(subject);
    }
    
    public String getSubject()
    {
        return request.getSubject();
    }

    public void setAttachments(Map<String, String> attachments)
    {
        request.setAttachments(attachments);
    }
    
    public void addMessage(String msg)
    {
        message.append(msg);
    }

    /**
     * Starts a new HTML table with an optional bold title and a header row.
     *
     * @param tableName
     * @param columnNames
     * @throws InvalidParameterException if no column names are given
     */
    public void startTable(String tableName, List<String> columnNames)
            throws InvalidParameterException
    {
        if(columnNames == null || columnNames.size() == 0)
        {
            throw new InvalidParameterException();
        }

        // A fresh builder is made here, so a table started but never ended is dropped.
        currentTable = new StringBuilder();

        // Line breaks are added only when the body already has content, so a table at the very
        // start has no leading gap.
        if(message.length() > 0)
            currentTable.append("<br><br>");
        if(tableName != null)
        {
            currentTable.append("<b>");
            currentTable.append(tableName);
            currentTable.append("</b>");
        }
         
        currentTable.append("<table border=\"1\" cellpadding=\"10\">");
        currentTable.append("<tr>");

        for(String column : columnNames)
        {
            currentTable.append("<th>");
            // Header text and, below, cell text are inserted verbatim with no escaping.
            currentTable.append(column);
            currentTable.append("</th>");
        }

        currentTable.append("</tr>");
    }

    /**
     * @param rowData
     * @throws InvalidParameterException if no row data is given
     */
    public void addTableRow(List<String> rowData)
            throws InvalidParameterException
    {
        if(rowData == null || rowData.size() == 0)
        {
            throw new InvalidParameterException();
        }

        currentTable.append("<tr>");

        for(String data : rowData)
        {
            currentTable.append("<td>");
            currentTable.append(data);
            currentTable.append("</td>");
        }

        currentTable.append("</tr>");
    }

    public void endTable()
    {
        currentTable.append("</table>");
        // Appends the finished table to the body; rows added after this do not reach the body
        // until another endTable.
        message.append(currentTable);
    }

    public NotificationRequest getNotificationRequest()
    {
        // Replaces the request's message with the whole body on each call, so calling it again
        // after adding more content gives the longer body.
        request.setMessage(message.toString()); // add the message (in HTML format)

        return request;
    }
    
    public static String formatDate(Date date)
    {
        synchronized (formatter)
        {
            return formatter.format(date);
        }
    }

    /**
     * Formats the time between two millisecond timestamps as days, hours, minutes and seconds.
     *
     * @param startTime
     * @param endTime
     * @return
     */
    public static String getDuration(Long startTime, Long endTime)
    {
        StringBuilder durationStr = new StringBuilder();

        // A null startTime or endTime throws NullPointerException when it is unboxed here.
        long durationMilliSecs = endTime - startTime;
        long days = 0;
        long hours = 0;
        long minutes = 0;
        long seconds = 0;

        // Each unit takes its whole count and leaves the remainder for the next smaller unit. For
        // 3,725,400 ms there are no days, 1 hour, then 2 min from the 125,400 ms left, leaving
        // 5,400 ms.
        if(durationMilliSecs > DURATION_DAY)
        {
            days = durationMilliSecs / DURATION_DAY;
            durationMilliSecs = durationMilliSecs % DURATION_DAY;
        }
        if(durationMilliSecs > DURATION_HOUR)
        {
            hours = durationMilliSecs / DURATION_HOUR;
            durationMilliSecs = durationMilliSecs % DURATION_HOUR;
        }
        if(durationMilliSecs > DURATION_MINUTE)
        {
            minutes = durationMilliSecs / DURATION_MINUTE;
            durationMilliSecs = durationMilliSecs % DURATION_MINUTE;
        }
        if(durationMilliSecs > DURATION_SECOND)
        {
            // Seconds are rounded rather than truncated, so the 5,400 ms above becomes 5.
            seconds = Math.round(durationMilliSecs / (double) DURATION_SECOND);
        }

        durationStr.append(appendTimeUnit(days, " day"));
        durationStr.append(appendTimeUnit(hours, " hour"));
        durationStr.append(appendTimeUnit(minutes, " min"));
        durationStr.append(appendTimeUnit(seconds, " sec"));

        // The example gives "1 hour 2 mins 5 secs " with a trailing space. Any result under one
        // second gives "< 1 sec".
        return durationStr.toString().trim().isEmpty() ? "< 1 sec" : durationStr.toString();
    }

    /**
     * @param num
     * @param unit
     * @return
     */
    private static String appendTimeUnit(long num, String unit)
    {
        // Zero gives an empty string, one gives the singular form ("1 hour "), and more gives a
        // plural with a trailing "s" ("2 mins ").
        return num > 0 ? num + (num == 1 ? (unit + " ") : (unit + "s ")) : "";
    }
    
    public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}
}
