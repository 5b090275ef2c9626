/*
 * Gathers VM backup status strings that arrive over a STOMP WebSocket subscription into a
 * first-in, first-out list, which a caller drains one message at a time. The constructor
 * subscribes to a status path built from the uuid. Incoming messages and reads lock the same
 * object, so pops and appends never interleave.
 */
package com.melrotra.dp.xsb.vsphereprovider.vijava.vadp.ws;

import com.melrotra.dp.xsb.websocket.client.stomp.session.StompWebSocketSession;
import com.melrotra.dp.xsb.vsphereprovider.backup.VMBackupStatusListener;

import java.util.LinkedList;
import java.util.NoSuchElementException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WebSocketVmBackupStatusListener implements VMBackupStatusListener
{
    private static final Logger logger = LoggerFactory.getLogger(WebSocketVmBackupStatusListener.class);

    private final String uuid;
    private final StompWebSocketSession session;
    private final LinkedList<String> statusMessages = new LinkedList<String>();
    
    public WebSocketVmBackupStatusListener(String uuid, StompWebSocketSession session)
    {
        this.uuid = uuid;
        this.session = session;
        // Each message's status is appended through the synchronized method, so a read never sees
        // the list mid-update.
        this.session.subscribe("/queue/vmbackup/" + uuid + "/status", VmBackupStatusMessage.class).onMessage(msg -> addStatusMessage(msg.getStatus()));
    }

    private synchronized void addStatusMessage(String status)
    {
        logger.info("Received VMDK backup status update to " + uuid + ": " + status);
        statusMessages.add(status);
    }
    
    @Override
    public synchronized String getNextMessage()
    {
        try
        {
            // add appends at the tail and pop takes from the head, so messages come out in arrival
            // order; an empty list returns null.
            return statusMessages.pop();
        }
        catch(NoSuchElementException ex)
        {
            return null;
        }
    }

    public void handleStatusMessage(String status)
    {
        
    }

    @Override
    public void close()
    {
        // Closes the whole session passed to the constructor, not only this listener's
        // subscription.
        this.session.close();
    }

    @Override
    public String getType()
    {
        return "websocket";
    }

}
