package com.melrotra.dp.xsb.websocket.client.stomp;

import com.melrotra.dp.xsb.websocket.client.stomp.session.StompWebSocketSession;

import java.util.function.Consumer;

import org.springframework.stereotype.Component;
import org.springframework.web.socket.WebSocketHttpHeaders;

/**
 * Makes STOMP over web socket clients: a client is configured (headers sent on connecting,
 * reconnection after a transport error), given handlers for its connection events, and connected
 * to a ws(s) URL, which gives its session.
 */
@Component
public class StompWebSocketClientFactory {

	public Client client() {
		return new Client();
	}

	/** What happened to a connection: the exception, when there was one. */
	public static class ConnectionEvent {
		private final Throwable exception;

		public ConnectionEvent(Throwable exception) {
			this.exception = exception;
		}

		public Throwable getException() {
			return exception;
		}
	}

	public static class Client {
		final WebSocketHttpHeaders headers = new WebSocketHttpHeaders();
		boolean autoReconnect;
		Consumer<ConnectionEvent> onConnection = e -> { };
		Consumer<ConnectionEvent> onException = e -> { };
		Consumer<ConnectionEvent> onTransportError = e -> { };

		public Configuration configuration() {
			return new Configuration();
		}

		public Handlers connectionEventHandlers() {
			return new Handlers();
		}

		public StompWebSocketSession connect(String url) {
			return new StompWebSocketSession(this, url);
		}

		public void connected() {
			onConnection.accept(new ConnectionEvent(null));
		}

		public void exception(Throwable e) {
			onException.accept(new ConnectionEvent(e));
		}

		/** Reports a transport error; tells whether the session is to connect again. */
		public boolean transportError(Throwable e) {
			onTransportError.accept(new ConnectionEvent(e));
			return autoReconnect;
		}

		public WebSocketHttpHeaders getHeaders() {
			return headers;
		}

		public class Configuration {
			public Configuration enableAutoReconnect() {
				autoReconnect = true;
				return this;
			}

			public Configuration addConnectionHeader(String name, String value) {
				headers.add(name, value);
				return this;
			}

			public Client done() {
				return Client.this;
			}
		}

		public class Handlers {
			public Handlers onConnection(Consumer<ConnectionEvent> handler) {
				onConnection = handler;
				return this;
			}

			public Handlers onException(Consumer<ConnectionEvent> handler) {
				onException = handler;
				return this;
			}

			public Handlers onTransportError(Consumer<ConnectionEvent> handler) {
				onTransportError = handler;
				return this;
			}

			public Client done() {
				return Client.this;
			}
		}
	}
}
