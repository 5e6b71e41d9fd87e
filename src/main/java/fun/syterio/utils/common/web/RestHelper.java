/*
 * Sends HTTP requests with the JDK HttpClient and returns results as futures of RestResponse.
 * Every request overload ends in the six-argument request, which builds headers and body and hands
 * the send to a shared dispatcher capped at 10 concurrent calls. requestToApi first joins an
 * endpoint path onto the configured API base URL. RestResponse then offers status checks and
 * Gson-based body parsing, and reports failures as the unchecked RestException.
 */
package fun.syterio.utils.common.web;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;

public class RestHelper {
    private static final Gson GSON = new Gson();
    /**
     * One client is shared by all requests; its 25-second limit covers only connection setup,
     * while each request sets its own response timeout.
     */
    private static final HttpClient CLIENT = HttpClient.newBuilder()
            .connectTimeout(Duration.ofSeconds(25))
            .build();

    /**
     * Because every request from this class goes through this dispatcher, at most 10 are in flight
     * and the rest wait in its queue.
     */
    private static final AsyncHttpDispatcher DISPATCHER =
            new AsyncHttpDispatcher(10);

    private RestHelper() {
    }

    /**
     * URI.create throws IllegalArgumentException for a malformed string before anything is queued;
     * this overload uses no custom headers and a 10-second timeout.
     */
    public static CompletableFuture<RestResponse> request(String method, String urlToSend, String json, String token) {
        return request(method, URI.create(urlToSend), json, token, Map.of(), Duration.ofSeconds(10));
    }

    public static CompletableFuture<RestResponse> request(String method, URI uri, String json, String token, Duration timeout) {
        return request(method, uri, json, token, Map.of(), timeout);
    }

    public static CompletableFuture<RestResponse> request(String method, String urlToSend, String json, String token, Map<String, String> customHeaders) {
        return request(method, URI.create(urlToSend), json, token, customHeaders, Duration.ofSeconds(10));
    }

    public static CompletableFuture<RestResponse> request(String method, URI uri, String json, String token, Map<String, String> customHeaders, Duration timeout) {
        HttpRequest.Builder requestBuilder = HttpRequest.newBuilder()
                .uri(uri)
                .timeout(timeout)
                .header("Accept", "application/json");

        // Entries with a null key or value are skipped. header() appends, so a custom
        // Authorization or Content-Type header would sit alongside the one added below.
        if (customHeaders != null && !customHeaders.isEmpty()) {
            for (Map.Entry<String, String> entry : customHeaders.entrySet()) {
                if (entry.getKey() != null && entry.getValue() != null) {
                    requestBuilder.header(entry.getKey(), entry.getValue());
                }
            }
        }

        // A null or blank token sends no Authorization header; otherwise the token goes out as a
        // Bearer value.
        if (token != null && !token.isBlank()) {
            requestBuilder.header("Authorization", "Bearer " + token);
        }

        HttpRequest.BodyPublisher bodyPublisher;
        // A blank body such as "  " is treated like none: the request gets no body and no
        // Content-Type header.
        if (json == null || json.isBlank()) {
            bodyPublisher = HttpRequest.BodyPublishers.noBody();
        } else {
            requestBuilder.header("Content-Type", "application/json");
            bodyPublisher = HttpRequest.BodyPublishers.ofString(json);
        }

        // The method string is passed through as given, so any verb, for example PATCH, can be
        // used.
        HttpRequest request = requestBuilder
                .method(method, bodyPublisher)
                .build();

        // The request is built at once, but sending waits for a dispatcher slot. The whole
        // response body is read as a string, and the header map is kept as returned.
        return DISPATCHER.submit(() ->
                CLIENT.sendAsync(request, HttpResponse.BodyHandlers.ofString())
                        .thenApply(response -> new RestResponse(response.statusCode(), response.body(), response.headers().map()))
        );
    }

    public static CompletableFuture<RestResponse> requestToApi(String method, String endpoint, String json, String token) {
        return requestToApi(method, endpoint, json, token, Map.of());
    }

    public static CompletableFuture<RestResponse> requestToApi(String method, String endpoint, String json, String token, Map<String, String> customHeaders) {
        // Example: base "x/api" and endpoint "/votes" give "x/api/votes"; base "x/api/" and
        // endpoint "votes" give the same. A null endpoint throws before any request is built.
        String normalizedEndpoint = endpoint.startsWith("/") ? endpoint.substring(1) : endpoint;
        String apiBase = ShbWebConstants.apiBaseUrl();
        if (!apiBase.endsWith("/")) {
            apiBase += "/";
        }
        return request(method, apiBase + normalizedEndpoint, json, token, customHeaders);
    }

    public record RestResponse(int statusCode, String body, Map<String, List<String>> headers) {
        public boolean isOk() {
            // Only 2xx counts as success, so 204 passes while 304 and 404 do not.
            return statusCode >= 200 && statusCode < 300;
        }

        /**
         * The status and raw body go into the message; for example, status 500 with body "boom"
         * gives "HTTP 500: boom".
         */
        public void requireOk() {
            if (!isOk()) {
                throw new RestException("HTTP " + statusCode + ": " + (body == null ? "" : body));
            }
        }

        public boolean isJson() {
            if (headers == null) {
                return false;
            }

            // The lowercase key is checked first, then the capitalized one. The match is
            // case-insensitive and anywhere in a value, so "application/json; charset=utf-8"
            // counts.
            List<String> contentTypeValues = headers.getOrDefault("content-type", List.of());
            if (contentTypeValues.isEmpty()) {
                contentTypeValues = headers.getOrDefault("Content-Type", List.of());
            }

            return contentTypeValues.stream().anyMatch(v -> v != null && v.toLowerCase().contains("application/json"));
        }

        /**
         * Blank bodies count as empty, so the json methods fail with RestException instead of Gson
         * returning null for empty input.
         */
        public String requireBody() {
            if (body == null || body.isBlank()) {
                throw new RestException("Response body is empty");
            }
            return body;
        }

        public <T> T json(Class<T> clazz) {
            return parseJson(requireBody(), clazz);
        }

        public <T> T json(TypeToken<T> typeToken) {
            return parseJson(requireBody(), typeToken.getType());
        }

        /**
         * A missing or malformed body gives Optional.empty instead of an exception; a body of JSON
         * null does too, through ofNullable.
         */
        public <T> Optional<T> tryJson(Class<T> clazz) {
            if (body == null || body.isBlank()) {
                return Optional.empty();
            }
            try {
                return Optional.ofNullable(parseJson(body, clazz));
            } catch (RestException exception) {
                return Optional.empty();
            }
        }

        /**
         * Only JsonSyntaxException is wrapped. The Type overload below does the same for generic
         * targets such as List<String> given through TypeToken.
         */
        private static <T> T parseJson(String raw, Class<T> clazz) {
            try {
                return GSON.fromJson(raw, clazz);
            } catch (JsonSyntaxException exception) {
                throw new RestException("Failed to parse JSON response", exception);
            }
        }

        private static <T> T parseJson(String raw, Type type) {
            try {
                return GSON.fromJson(raw, type);
            } catch (JsonSyntaxException exception) {
                throw new RestException("Failed to parse JSON response", exception);
            }
        }
    }

    /**
     * It is unchecked, so it can be thrown from lambdas and future stages; thrown inside such a
     * stage, it reaches callers wrapped in CompletionException.
     */
    public static final class RestException extends RuntimeException {
        public RestException(String message) {
            super(message);
        }

        public RestException(String message, Throwable cause) {
            super(message, cause);
        }
    }
}
