/*
 * Opens JDK WebSocket connections and hands each complete text message to a callback.
 * connectToApiWs turns the API base address into a ws or wss address and passes it to connect.
 * connect adds the headers and bearer token, starts the handshake without waiting, and returns a
 * WsConnection wrapping the pending socket. The listener joins message parts in its own buffer and
 * asks the client for one part at a time.
 */
package fun.syterio.utils.common.web;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.WebSocket;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionStage;
import java.util.function.Consumer;

/**
 * WebSocket helpers on the JDK client; headers and the bearer token are set as RestHelper sets
 * them, and every callback may be null.
 */
public class WebSocketHelper {
    /**
     * One client shared by every socket this class opens.
     */
    private static final HttpClient CLIENT = HttpClient.newHttpClient();

    private WebSocketHelper() {
    }

    public static WsConnection connectToApiWs(String path, String token, Consumer<String> onMessage) {
        String base = ShbWebConstants.apiBaseUrl().replaceFirst("^http://", "ws://").replaceFirst("^https://", "wss://");
        if (!base.endsWith("/")) base += "/";
        // One slash joins base and path, so "ws" and "/ws" give the same address; only a single
        // leading slash is dropped.
        String normalizedPath = path.startsWith("/") ? path.substring(1) : path;
        // No error, open or close callback is passed here, so a failed handshake or a socket error
        // reaches no caller of this method.
        return connect(URI.create(base + normalizedPath), token, onMessage, null, null, null, Map.of());
    }

    public static WsConnection connect(URI uri, String token, Consumer<String> onMessage, Consumer<Throwable> onError, Runnable onOpen, Runnable onClose, Map<String, String> headers) {
        WebSocket.Builder builder = CLIENT.newWebSocketBuilder();
        if (headers != null) {
            headers.forEach((key, value) -> {
                // A header with a null key or value is skipped.
                if (key != null && value != null) builder.header(key, value);
            });
        }
        // A null or blank token sends no Authorization header.
        if (token != null && !token.isBlank()) {
            builder.header("Authorization", "Bearer " + token);
        }

        CompletableFuture<WebSocket> socket = builder.buildAsync(uri, new WebSocket.Listener() {
            private final StringBuilder text = new StringBuilder();

            @Override
            public void onOpen(WebSocket webSocket) {
                if (onOpen != null) onOpen.run();
                // The client delivers nothing until asked; this first request lets the first
                // message part arrive.
                webSocket.request(1);
            }

            @Override
            public CompletionStage<?> onText(WebSocket webSocket, CharSequence data, boolean last) {
                // A message may come in parts; it is handed on whole.
                text.append(data);
                if (last) {
                    String message = text.toString();
                    text.setLength(0);
                    if (onMessage != null) onMessage.accept(message);
                }
                // Asking again after every part keeps messages coming; without it the socket would
                // stall after one part.
                webSocket.request(1);
                return null;
            }

            @Override
            public CompletionStage<?> onClose(WebSocket webSocket, int statusCode, String reason) {
                // Returning null completes the close at once on this side.
                if (onClose != null) onClose.run();
                return null;
            }

            @Override
            public void onError(WebSocket webSocket, Throwable error) {
                if (onError != null) onError.accept(error);
            }
        });
        // A server that cannot be reached fails the handshake; that goes to onError too.
        socket.exceptionally(error -> {
            if (onError != null) onError.accept(error);
            return null;
        });
        return new WsConnection(socket);
    }

    /**
     * The handle on one socket, open or still opening.
     */
    public record WsConnection(CompletableFuture<WebSocket> socket) {
        public void close() {
            // Runs only once the socket is open; if the handshake failed, no close is sent.
            socket.thenAccept(webSocket -> webSocket.sendClose(WebSocket.NORMAL_CLOSURE, ""));
        }
    }
}
