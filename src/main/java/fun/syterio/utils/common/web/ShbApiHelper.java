/*
 * Builds JSON request bodies by serializing ApiDto objects with one shared Gson and passes method,
 * path, body and credentials to RestHelper.requestToApi, returning its future unchanged. Endpoints
 * under /internal send a null token and put the secret in an X-Internal-Secret header. Endpoints
 * under /api pass the caller's token instead. Any id spliced into a path goes through encodePath
 * first, and the two WebSocket methods choose between token-based and secret-header connections
 * the same way.
 */
package fun.syterio.utils.common.web;

import com.google.gson.Gson;

import java.net.URI;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;

/**
 * Static helpers that build JSON bodies and call the Syterio API; every call returns a future
 * and none blocks the caller.
 */
public class ShbApiHelper {
    /**
     * A single Gson instance is reused by toJson for every request body instead of one being built
     * per call.
     */
    private static final Gson GSON = new Gson();
    private ShbApiHelper() {}

    /**
     * Delegates with a null player name, which default Gson leaves out of the JSON rather than
     * writing as null.
     */
    public static CompletableFuture<RestHelper.RestResponse> internalJoin(UUID uuid, String internalSecret) {
        return internalJoin(uuid, null, internalSecret);
    }

    public static CompletableFuture<RestHelper.RestResponse> internalJoin(UUID uuid, String playerName, String internalSecret) {
        String body = toJson(new ApiDto.JoinRequest(uuid.toString(), playerName));
        // A null token with an explicit header map is the internal-call pattern;
        // internalUuidRequest repeats it.
        return RestHelper.requestToApi("POST", "/internal/join", body, null, Map.of("X-Internal-Secret", internalSecret));
    }

    /**
     * These four differ only in path; each posts a body holding just the UUID string through
     * internalUuidRequest.
     */
    public static CompletableFuture<RestHelper.RestResponse> internalQuit(UUID uuid, String internalSecret) { return internalUuidRequest("/internal/quit", uuid, internalSecret); }
    public static CompletableFuture<RestHelper.RestResponse> internalAuthStart(UUID uuid, String internalSecret) { return internalUuidRequest("/internal/auth/start", uuid, internalSecret); }
    public static CompletableFuture<RestHelper.RestResponse> internalGrantAdmin(UUID uuid, String internalSecret) { return internalUuidRequest("/internal/admin/grant", uuid, internalSecret); }
    public static CompletableFuture<RestHelper.RestResponse> internalRevokeAdmin(UUID uuid, String internalSecret) { return internalUuidRequest("/internal/admin/revoke", uuid, internalSecret); }

    /**
     * GET requests pass a null body, and the token alone identifies the caller.
     */
    public static CompletableFuture<RestHelper.RestResponse> getVotes(String token) { return RestHelper.requestToApi("GET", "/api/votes", null, token); }

    public static CompletableFuture<RestHelper.RestResponse> vote(String token, String voteId, boolean value) {
        String body = toJson(new ApiDto.VoteRequest(voteId, value));
        return RestHelper.requestToApi("POST", "/api/vote", body, token);
    }

    public static CompletableFuture<RestHelper.RestResponse> sendReport(String token, String target, String reason) {
        // The short form fills reporter name and contacts with empty strings and images with an
        // empty array, and puts target and reason in the second and third constructor slots, where
        // the long form takes topic and description.
        String body = toJson(new ApiDto.ReportRequest("", target, reason, "", new String[0]));
        return RestHelper.requestToApi("POST", "/api/report", body, token);
    }

    public static CompletableFuture<RestHelper.RestResponse> sendReport(String token, String reporterName, String topic, String description, String contacts, String[] images) {
        // A null images argument becomes an empty array, so the JSON always carries an images
        // list.
        String body = toJson(new ApiDto.ReportRequest(reporterName, topic, description, contacts, images == null ? new String[0] : images));
        return RestHelper.requestToApi("POST", "/api/report", body, token);
    }

    public static CompletableFuture<RestHelper.RestResponse> getMyReports(String token) { return RestHelper.requestToApi("GET", "/api/reports/me", null, token); }
    public static CompletableFuture<RestHelper.RestResponse> getMyEvents(String token) { return RestHelper.requestToApi("GET", "/api/events", null, token); }

    public static CompletableFuture<RestHelper.RestResponse> updateMyEvent(String token, String eventId, String message) {
        String body = toJson(new ApiDto.EventUpdateRequest(message));
        // The id is form-encoded before joining the path, so an id like "a b/c" becomes "a+b%2Fc"
        // and cannot add path segments.
        return RestHelper.requestToApi("PATCH", "/api/events/" + encodePath(eventId), body, token);
    }

    public static CompletableFuture<RestHelper.RestResponse> adminListUsers(String token) { return RestHelper.requestToApi("GET", "/api/admin/users", null, token); }

    public static CompletableFuture<RestHelper.RestResponse> adminGrantUser(String token, UUID uuid) {
        String body = toJson(new ApiDto.UuidRequest(uuid.toString()));
        return RestHelper.requestToApi("POST", "/api/admin/users", body, token);
    }

    /**
     * The UUID is appended without encoding; its string form has only hex digits and hyphens.
     */
    public static CompletableFuture<RestHelper.RestResponse> adminRevokeUser(String token, UUID uuid) { return RestHelper.requestToApi("DELETE", "/api/admin/users/" + uuid, null, token); }

    public static CompletableFuture<RestHelper.RestResponse> adminListVotes(String token) { return RestHelper.requestToApi("GET", "/api/admin/votes", null, token); }

    public static CompletableFuture<RestHelper.RestResponse> adminCreateVote(String token, String title, String description) {
        // Epoch seconds ten minutes ahead: at 1,700,000,000,000 ms this gives 1,700,000,000 + 600
        // = 1,700,000,600.
        long endsAt = System.currentTimeMillis() / 1000L + 600L;
        String body = toJson(new ApiDto.CreateVoteRequest(title, description, endsAt, false));
        return RestHelper.requestToApi("POST", "/api/admin/votes", body, token);
    }

    public static CompletableFuture<RestHelper.RestResponse> adminCreateVote(String token, String topic, String description, long endsAt, boolean funFormat) {
        String body = toJson(new ApiDto.CreateVoteRequest(topic, description, endsAt, funFormat));
        return RestHelper.requestToApi("POST", "/api/admin/votes", body, token);
    }

    /**
     * This short update also resets the end time to ten minutes from now and clears funFormat,
     * overwriting any earlier values.
     */
    public static CompletableFuture<RestHelper.RestResponse> adminUpdateVote(String token, String voteId, String title, String description) {
        long endsAt = System.currentTimeMillis() / 1000L + 600L;
        String body = toJson(new ApiDto.UpdateVoteRequest(title, description, endsAt, false));
        return RestHelper.requestToApi("PATCH", "/api/admin/votes/" + encodePath(voteId), body, token);
    }

    public static CompletableFuture<RestHelper.RestResponse> adminUpdateVote(String token, String voteId, String topic, String description, long endsAt, boolean funFormat) {
        String body = toJson(new ApiDto.UpdateVoteRequest(topic, description, endsAt, funFormat));
        return RestHelper.requestToApi("PATCH", "/api/admin/votes/" + encodePath(voteId), body, token);
    }

    /**
     * Changes only the end time, through its own sub-resource under the vote id.
     */
    public static CompletableFuture<RestHelper.RestResponse> adminSetVoteEndsAt(String token, String voteId, long endsAt) {
        String body = toJson(new ApiDto.VoteEndsAtRequest(endsAt));
        return RestHelper.requestToApi("PATCH", "/api/admin/votes/" + encodePath(voteId) + "/ends-at", body, token);
    }

    public static CompletableFuture<RestHelper.RestResponse> adminSetVoteActive(String token, String voteId, boolean active) {
        String body = toJson(new ApiDto.VoteActiveRequest(active));
        return RestHelper.requestToApi("PATCH", "/api/admin/votes/" + encodePath(voteId) + "/active", body, token);
    }

    public static CompletableFuture<RestHelper.RestResponse> adminListReports(String token) { return RestHelper.requestToApi("GET", "/api/admin/reports", null, token); }

    public static CompletableFuture<RestHelper.RestResponse> adminReplyReport(String token, String reportId, String reply) {
        String body = toJson(new ApiDto.ReplyRequest(reply));
        return RestHelper.requestToApi("POST", "/api/admin/reports/" + encodePath(reportId) + "/reply", body, token);
    }

    public static CompletableFuture<RestHelper.RestResponse> adminSetReportStatus(String token, String reportId, String status) {
        String body = toJson(new ApiDto.StatusRequest(status));
        return RestHelper.requestToApi("PATCH", "/api/admin/reports/" + encodePath(reportId) + "/status", body, token);
    }

    public static CompletableFuture<RestHelper.RestResponse> adminListEvents(String token) { return RestHelper.requestToApi("GET", "/api/admin/events", null, token); }

    public static CompletableFuture<RestHelper.RestResponse> adminSetEventStatus(String token, String eventId, String status) {
        String body = toJson(new ApiDto.StatusRequest(status));
        return RestHelper.requestToApi("PATCH", "/api/admin/events/" + encodePath(eventId) + "/status", body, token);
    }

    public static WebSocketHelper.WsConnection connectEventsWs(String token, Consumer<String> onMessage) {
        // The token is URL-encoded into the query string and also passed on to connectToApiWs.
        String path = "/ws?token=" + URLEncoder.encode(token, StandardCharsets.UTF_8);
        return WebSocketHelper.connectToApiWs(path, token, onMessage);
    }

    /**
     * Authenticates with the secret header and a null token, and exposes error, open and close
     * callbacks that connectEventsWs does not offer.
     */
    public static WebSocketHelper.WsConnection connectInternalPluginBridgeWs(String internalSecret, Consumer<String> onMessage, Consumer<Throwable> onError, Runnable onOpen, Runnable onClose) {
        // Turn the HTTP(S) API base into the matching WS(S) base
        String base = ShbWebConstants.apiBaseUrl().replaceFirst("^http://", "ws://").replaceFirst("^https://", "wss://");
        if (!base.endsWith("/")) base += "/";
        return WebSocketHelper.connect(URI.create(base + "internal/ws/plugin"), null, onMessage, onError, onOpen, onClose, Map.of("X-Internal-Secret", internalSecret));
    }

    /**
     * Shared by the four internal UUID endpoints so the secret header and body shape stay the same
     * for all of them.
     */
    private static CompletableFuture<RestHelper.RestResponse> internalUuidRequest(String path, UUID uuid, String internalSecret) {
        String body = toJson(new ApiDto.UuidRequest(uuid.toString()));
        return RestHelper.requestToApi("POST", path, body, null, Map.of("X-Internal-Secret", internalSecret));
    }

    /**
     * URLEncoder does form encoding, so spaces become "+" rather than "%20".
     */
    private static String encodePath(String value) { return URLEncoder.encode(value, StandardCharsets.UTF_8); }
    private static String toJson(Object dto) { return GSON.toJson(dto); }
}
