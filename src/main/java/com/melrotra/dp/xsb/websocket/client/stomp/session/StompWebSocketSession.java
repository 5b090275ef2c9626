/*
 * Keeps one STOMP session over a standard web socket client with Jackson conversion, plus a list
 * of subscriptions that outlives any single connection. The constructor starts connecting at once.
 * Each successful connect stores the session, subscribes every registered subscription on it and
 * then notifies the client. After a transport error, a new connect is scheduled five seconds later
 * if the client's transportError returns true and close has not been called.
 */
package com.melrotra.dp.xsb.websocket.client.stomp.session;

import com.melrotra.dp.xsb.websocket.client.stomp.StompWebSocketClientFactory;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import org.springframework.messaging.converter.MappingJackson2MessageConverter;
import org.springframework.messaging.simp.stomp.StompCommand;
import org.springframework.messaging.simp.stomp.StompFrameHandler;
import org.springframework.messaging.simp.stomp.StompHeaders;
import org.springframework.messaging.simp.stomp.StompSession;
import org.springframework.messaging.simp.stomp.StompSessionHandlerAdapter;
import org.springframework.web.socket.client.standard.StandardWebSocketClient;
import org.springframework.web.socket.messaging.WebSocketStompClient;

/**
 * A STOMP session over a web socket: subscriptions get each message as an object of their type.
 * After a transport error it connects again when its client says so, some seconds later, and
 * subscribes again.
 */
public class StompWebSocketSession {

	private static final long RECONNECT_DELAY_SECONDS = 5;

	private final StompWebSocketClientFactory.Client client;
	private final String url;
	private final WebSocketStompClient stompClient;
	/**
	 * Shared between caller threads and connection callbacks, so every access locks on the list
	 * itself.
	 */
	private final List<Subscription<?>> subscriptions = new ArrayList<Subscription<?>>();
	private volatile StompSession session;
	/**
	 * Checked both when the error arrives and again when the delayed task runs, so a close during
	 * the delay stops the reconnect.
	 */
	private volatile boolean closed;

	public StompWebSocketSession(StompWebSocketClientFactory.Client client, String url) {
		this.client = client;
		this.url = url;
		this.stompClient = new WebSocketStompClient(new StandardWebSocketClient());
		this.stompClient.setMessageConverter(new MappingJackson2MessageConverter());
		connect();
	}

	private void connect() {
		stompClient.connect(url, client.getHeaders(), new StompSessionHandlerAdapter() {
			@Override
			public void afterConnected(StompSession connected, StompHeaders headers) {
				// The session is stored before the replay, so a subscribe call that takes the lock
				// after this point subscribes on the new session directly.
				session = connected;
				synchronized (subscriptions) {
					for (Subscription<?> subscription : subscriptions) {
						subscription.subscribe(connected);
					}
				}
				client.connected();
			}

			@Override
			public void handleException(StompSession s, StompCommand command, StompHeaders headers, byte[] payload, Throwable e) {
				client.exception(e);
			}

			@Override
			public void handleTransportError(StompSession s, Throwable e) {
				if (client.transportError(e) && !closed) {
					// Each reconnect calls connect again, which installs a new handler, so further
					// errors schedule further attempts.
					CompletableFuture.delayedExecutor(RECONNECT_DELAY_SECONDS, TimeUnit.SECONDS).execute(() -> {
						if (!closed) {
							connect();
						}
					});
				}
			}
		});
	}

	public <T> Subscription<T> subscribe(String destination, Class<T> type) {
		Subscription<T> subscription = new Subscription<T>(destination, type);
		synchronized (subscriptions) {
			subscriptions.add(subscription);
			// Without a connected session the subscription is only registered and is sent by the
			// next afterConnected.
			if (session != null && session.isConnected()) {
				subscription.subscribe(session);
			}
		}
		return subscription;
	}

	public void close() {
		closed = true;
		// Subscriptions stay in the list after close.
		if (session != null && session.isConnected()) {
			session.disconnect();
		}
	}

	public static class Subscription<T> {
		private final String destination;
		private final Class<T> type;
		/**
		 * Messages are dropped by this no-op handler until onMessage replaces it. Volatile, so a
		 * replacement is seen by the thread that delivers frames.
		 */
		private volatile Consumer<T> handler = m -> { };

		Subscription(String destination, Class<T> type) {
			this.destination = destination;
			this.type = type;
		}

		public Subscription<T> onMessage(Consumer<T> handler) {
			this.handler = handler;
			return this;
		}

		void subscribe(StompSession session) {
			session.subscribe(destination, new StompFrameHandler() {
				@Override
				public Type getPayloadType(StompHeaders headers) {
					// The converter deserializes each payload into this class, which is why the
					// cast in handleFrame holds.
					return type;
				}

				@Override
				@SuppressWarnings("unchecked")
				public void handleFrame(StompHeaders headers, Object payload) {
					handler.accept((T) payload);
				}
			});
		}
	}
}
