/*
 * Pushes the current time in milliseconds as text to every open WebSocket session, about once a
 * second. Sessions are held in a map by id; the first connection starts a single scheduled task
 * and the last close stops it, while a "SPP_TOGGLE" message flips the task on or off and then
 * sends "0" to all. Adding, removing, starting, stopping and sendAll are synchronized on the
 * handler, so the timer task and socket events do not send or change the task at the same time.
 * destroy shuts the executor down, so it has to be the last call made on the handler.
 */
package com.melrotra.dp.xsb.api.endeavour.sysdiag.controller;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.socket.CloseStatus;
import org.springframework.web.socket.TextMessage;
import org.springframework.web.socket.WebSocketSession;
import org.springframework.web.socket.handler.TextWebSocketHandler;

public class TimeWebSocketHandler extends TextWebSocketHandler {

  private static final Logger logger = LoggerFactory.getLogger(TimeWebSocketHandler.class);

  public static final String TIMEWEBSOCKETENDPOINT = "/sockets/time";

  private static final String loggerMessagePattern = "TimeWebSocketHandler (id=%s): %s";

  /**
   * Keyed by session id. The concurrent map lets closeAll iterate it without holding the handler's
   * lock.
   */
  private Map<String, WebSocketSession> sessions = new ConcurrentHashMap<String, WebSocketSession>();
  private ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
  /**
   * Non-null exactly while a tick task is scheduled; start and stop use it as the running flag.
   */
  private Future<?> future;

  @Override
  public void handleTextMessage(WebSocketSession session, TextMessage message) {
    logger.info(String.format(loggerMessagePattern, session.getId(), message.getPayload()));
    // The match is exact and case-sensitive; any other payload is only logged.
    if (message.getPayload().equals("SPP_TOGGLE")) {
      toggleThread();
      // Every session receives "0" after a toggle, whether the task was started or stopped.
      sendAll("0");
    }
  }

  @Override
  public void afterConnectionEstablished(WebSocketSession session) throws Exception {
    addSession(session);
  }

  @Override
  public void afterConnectionClosed(WebSocketSession session, CloseStatus status) {
    removeSession(session, status);
  }

  public void init() {
  }

  public void destroy() {
    closeAll();
  }

  private synchronized void addSession(WebSocketSession session) {
    logger.info(String.format(loggerMessagePattern, session.getId(), "connection established."));
    sessions.put(session.getId(), session);
    startThread();
  }

  private synchronized void removeSession(WebSocketSession session, CloseStatus status) {
    logger.info(String.format(loggerMessagePattern, session.getId(),
        "closed: " + status.getReason() + " code: " + status.getCode()));
    sessions.remove(session.getId());
    if (sessions.isEmpty()) {
      stopThread();
    }
  }

  private void toggleThread() {
    if (future == null) {
      startThread();
    } else {
      stopThread();
    }
  }

  private synchronized void stopThread() {
    if (future != null) {
      // cancel(false) lets a send already in progress finish instead of interrupting it.
      future.cancel(false);
      future = null;
      logger.info(String.format(loggerMessagePattern, "thread", "stopped"));
    }
  }

  private synchronized void startThread() {
    if (future == null) {
      // The first tick comes after 1 ms, and each later tick comes 1000 ms after the previous one
      // ends, so slow sends stretch the interval.
      future = executor.scheduleWithFixedDelay(new NotifyAllRunnable(), 1l, 1000l,
        TimeUnit.MILLISECONDS);
      logger.info(String.format(loggerMessagePattern, "thread", "started"));
    }
  }

  public synchronized void sendAll(String message) {
    for (Map.Entry<String, WebSocketSession> entry : sessions.entrySet()) {
      try {
        // A failure on one session is logged and skipped, so the remaining sessions still receive
        // the message.
        entry.getValue().sendMessage(new TextMessage(message));
      } catch (final IOException | RuntimeException e) {
        logger.info(String.format(loggerMessagePattern, "send", e.getMessage()));
      }
    }
  }

  private void closeAll() {
    for (Map.Entry<String, WebSocketSession> entry : sessions.entrySet()) {
      try {
        entry.getValue().close();
      } catch (final IOException e) {
        logger.info(String.format(loggerMessagePattern, "close", e.getMessage()));
      }
    }
    sessions.clear();
    // shutdownNow stops the tick thread for good; after this the executor rejects any new
    // schedule.
    executor.shutdownNow();
    future = null;
  }

  class NotifyAllRunnable implements Runnable {
    public void run() {
      sendAll(Long.toString(System.currentTimeMillis()));
    }

  }
}
