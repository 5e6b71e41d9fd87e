/*
 * Runs ShbApiHelper's REST and WebSocket calls against servers on the loopback address and checks
 * exactly what reaches them. The HTTP handler records each request as one line and answers with
 * reply. It drops paths ending in /broken, and holds /api/events/slow* until the test releases a
 * permit, then answers with the path. Each test starts with shb.api.baseUrl pointing at the HTTP
 * server, an empty record and a 200 JSON reply of {}; the socket test repoints it at its own
 * server.
 */
package fun.syterio.utils.common.web;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * ShbApiHelper as the mod and its plugin call it, against an HTTP server and a WebSocket server on
 * the loopback address; shb.api.baseUrl points every call there.
 */
@Timeout(value = 30, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
class ApiHelpersTest {
  /**
   * The secret the internal calls must send in X-Internal-Secret.
   */
  private static final String SECRET = "s3cret";
  private static final UUID UUID_1 = UUID.fromString("00000000-0000-0000-0000-000000000001");
  private static HttpServer http;
  private static String httpBase;
  /** Requests the HTTP server got, one line each: method, raw path, Authorization, X-Internal-Secret, body. */
  private static final List<String> requests = new CopyOnWriteArrayList<>();
  /**
   * Volatile because the handler reads it on the server's pool threads while tests replace it.
   */
  private static volatile String[] reply = {"200", "application/json", "{}"};
  /** Requests to /api/events/slow* wait here for a permit. */
  private static final Semaphore slowPermits = new Semaphore(0);

  @BeforeAll
  static void startServer() throws Exception {
    // Port 0 lets the system choose a free port; httpBase is built from the one it chose.
    http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    // A cached pool, so held slow requests do not block the others.
    http.setExecutor(Executors.newCachedThreadPool());
    http.createContext("/", ApiHelpersTest::handle);
    http.start();
    httpBase = "http://127.0.0.1:" + http.getAddress().getPort();
  }

  @AfterAll
  static void stopServer() {
    http.stop(0);
    // Cleared so the address does not outlive these tests.
    System.clearProperty("shb.api.baseUrl");
  }

  @BeforeEach
  void pointAtServer() {
    System.setProperty("shb.api.baseUrl", httpBase);
    requests.clear();
    reply = new String[] {"200", "application/json", "{}"};
  }

  private static void handle(HttpExchange exchange) throws java.io.IOException {
    String path = exchange.getRequestURI().getRawPath();
    var headers = exchange.getRequestHeaders();
    // A missing header appears as the word null in the line.
    requests.add(exchange.getRequestMethod() + " " + path + " " + headers.getFirst("Authorization") + " "
        + headers.getFirst("X-Internal-Secret") + " " + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
    // Read once, so one request uses one reply throughout.
    String[] answer = reply;
    if (path.endsWith("/broken")) {
      // Closing with no response makes the client call fail.
      exchange.close();
      return;
    }
    if (path.startsWith("/api/events/slow")) {
      // Blocks this handler thread until the test releases a permit.
      slowPermits.acquireUninterruptibly();
      answer = new String[] {"200", "text/plain", path};
    }
    byte[] body = answer[2].getBytes(StandardCharsets.UTF_8);
    exchange.getResponseHeaders().add("Content-Type", answer[1]);
    // An empty body is sent with length -1, meaning no response body.
    exchange.sendResponseHeaders(Integer.parseInt(answer[0]), body.length == 0 ? -1 : body.length);
    exchange.getResponseBody().write(body);
    exchange.close();
  }

  private static List<String> run(List<Supplier<CompletableFuture<RestHelper.RestResponse>>> calls) {
    // Calls run one after another, each joined before the next starts, so the recorded order
    // matches the list; a response that is not OK fails the test.
    for (var call : calls) call.get().join().requireOk();
    return new ArrayList<>(requests);
  }

  @Test
  void internalCallsSendTheSecretAndNoBearer() {
    // Internal calls carry no Authorization header, recorded as null, and send the secret; the
    // name goes into the join body only when given.
    assertEquals(List.of(
        "POST /internal/join null s3cret {\"uuid\":\"" + UUID_1 + "\"}",
        "POST /internal/join null s3cret {\"uuid\":\"" + UUID_1 + "\",\"playerName\":\"Steve\"}",
        "POST /internal/quit null s3cret {\"uuid\":\"" + UUID_1 + "\"}",
        "POST /internal/auth/start null s3cret {\"uuid\":\"" + UUID_1 + "\"}",
        "POST /internal/admin/grant null s3cret {\"uuid\":\"" + UUID_1 + "\"}",
        "POST /internal/admin/revoke null s3cret {\"uuid\":\"" + UUID_1 + "\"}"), run(List.of(
        () -> ShbApiHelper.internalJoin(UUID_1, SECRET),
        () -> ShbApiHelper.internalJoin(UUID_1, "Steve", SECRET),
        () -> ShbApiHelper.internalQuit(UUID_1, SECRET),
        () -> ShbApiHelper.internalAuthStart(UUID_1, SECRET),
        () -> ShbApiHelper.internalGrantAdmin(UUID_1, SECRET),
        () -> ShbApiHelper.internalRevokeAdmin(UUID_1, SECRET))));
  }

  @Test
  void playerCallsSendTheBearerToken() {
    // GET lines end in an empty body. The three-argument sendReport sends an empty reporterName
    // and contacts, a null image list becomes [], and the event id "e 1/2" is form-encoded to
    // e+1%2F2.
    assertEquals(List.of(
        "GET /api/votes Bearer tok null ",
        "POST /api/vote Bearer tok null {\"voteId\":\"v1\",\"value\":true}",
        "POST /api/report Bearer tok null {\"reporterName\":\"\",\"topic\":\"Griefer\",\"description\":\"broke my house\",\"contacts\":\"\",\"images\":[]}",
        "POST /api/report Bearer tok null {\"reporterName\":\"Steve\",\"topic\":\"Bug\",\"description\":\"lag\",\"contacts\":\"@steve\",\"images\":[]}",
        "GET /api/reports/me Bearer tok null ",
        "GET /api/events Bearer tok null ",
        "PATCH /api/events/e+1%2F2 Bearer tok null {\"message\":\"done\"}"), run(List.of(
        () -> ShbApiHelper.getVotes("tok"),
        () -> ShbApiHelper.vote("tok", "v1", true),
        () -> ShbApiHelper.sendReport("tok", "Griefer", "broke my house"),
        () -> ShbApiHelper.sendReport("tok", "Steve", "Bug", "lag", "@steve", null),
        () -> ShbApiHelper.getMyReports("tok"),
        () -> ShbApiHelper.getMyEvents("tok"),
        () -> ShbApiHelper.updateMyEvent("tok", "e 1/2", "done"))));
  }

  @Test
  void adminCallsUseTheirMethodsPathsAndBodies() {
    // The default endsAt is the current time in seconds plus 600; before and after bracket the
    // moment of the call.
    long before = System.currentTimeMillis() / 1000L + 600L;
    var sent = run(List.of(
        () -> ShbApiHelper.adminListUsers("tok"),
        () -> ShbApiHelper.adminGrantUser("tok", UUID_1),
        () -> ShbApiHelper.adminRevokeUser("tok", UUID_1),
        () -> ShbApiHelper.adminListVotes("tok"),
        () -> ShbApiHelper.adminCreateVote("tok", "Day or night?", "Vote"),
        () -> ShbApiHelper.adminCreateVote("tok", "Pvp?", "Vote", 1700000000L, true),
        () -> ShbApiHelper.adminUpdateVote("tok", "v 1", "Pvp?", "Vote", 1700000000L, true),
        () -> ShbApiHelper.adminSetVoteEndsAt("tok", "v1", 1700000600L),
        () -> ShbApiHelper.adminSetVoteActive("tok", "v1", false),
        () -> ShbApiHelper.adminListReports("tok"),
        () -> ShbApiHelper.adminReplyReport("tok", "r1", "Thanks"),
        () -> ShbApiHelper.adminSetReportStatus("tok", "r1", "CLOSED"),
        () -> ShbApiHelper.adminListEvents("tok"),
        () -> ShbApiHelper.adminSetEventStatus("tok", "e1", "DONE"),
        () -> ShbApiHelper.adminUpdateVote("tok", "v1", "Pvp?", "Vote")));
    long after = System.currentTimeMillis() / 1000L + 600L;
    assertEquals(List.of(
        "GET /api/admin/users Bearer tok null ",
        "POST /api/admin/users Bearer tok null {\"uuid\":\"" + UUID_1 + "\"}",
        "DELETE /api/admin/users/" + UUID_1 + " Bearer tok null ",
        "GET /api/admin/votes Bearer tok null "), sent.subList(0, 4));
    // The body is everything from the first brace on.
    var created = JsonParser.parseString(sent.get(4).substring(sent.get(4).indexOf('{'))).getAsJsonObject();
    assertTrue(sent.get(4).startsWith("POST /api/admin/votes Bearer tok null {\"topic\":\"Day or night?\",\"description\":\"Vote\""));
    long endsAt = created.get("endsAt").getAsLong();
    // Without arguments, funFormat is false.
    assertTrue(endsAt >= before && endsAt <= after && !created.get("funFormat").getAsBoolean(), sent.get(4));
    assertEquals(List.of(
        "POST /api/admin/votes Bearer tok null {\"topic\":\"Pvp?\",\"description\":\"Vote\",\"endsAt\":1700000000,\"funFormat\":true}",
        "PATCH /api/admin/votes/v+1 Bearer tok null {\"topic\":\"Pvp?\",\"description\":\"Vote\",\"endsAt\":1700000000,\"funFormat\":true}",
        "PATCH /api/admin/votes/v1/ends-at Bearer tok null {\"endsAt\":1700000600}",
        "PATCH /api/admin/votes/v1/active Bearer tok null {\"active\":false}",
        "GET /api/admin/reports Bearer tok null ",
        "POST /api/admin/reports/r1/reply Bearer tok null {\"reply\":\"Thanks\"}",
        "PATCH /api/admin/reports/r1/status Bearer tok null {\"status\":\"CLOSED\"}",
        "GET /api/admin/events Bearer tok null ",
        "PATCH /api/admin/events/e1/status Bearer tok null {\"status\":\"DONE\"}"), sent.subList(5, 14));
    // The four-argument update also sends an endsAt; only the prefix is checked because its value
    // depends on the clock.
    assertTrue(sent.get(14).startsWith("PATCH /api/admin/votes/v1 Bearer tok null {\"topic\":\"Pvp?\",\"description\":\"Vote\",\"endsAt\":"), sent.get(14));
  }

  @Test
  void responsesAreCheckedAndParsed() {
    // A content type with a charset parameter still counts as JSON.
    reply = new String[] {"200", "application/json; charset=utf-8", "{\"token\":\"t1\"}"};
    var ok = ShbApiHelper.getVotes("tok").join();
    assertTrue(ok.isOk() && ok.isJson());
    assertEquals("t1", ok.json(ApiDto.TokenResponse.class).token());
    assertEquals("t1", ok.tryJson(ApiDto.TokenResponse.class).orElseThrow().token());

    reply = new String[] {"404", "text/plain", "no such vote"};
    var missing = ShbApiHelper.getVotes("tok").join();
    assertFalse(missing.isOk() || missing.isJson());
    // requireOk throws with the status and the body in its message.
    assertEquals("HTTP 404: no such vote", assertThrows(RestHelper.RestException.class, missing::requireOk).getMessage());
    assertTrue(missing.tryJson(ApiDto.TokenResponse.class).isEmpty());

    // Empty, truncated and extra-brace bodies under a 200: tryJson gives empty and json throws
    // RestException.
    for (String body : List.of("", "{\"token\":", "{\"token\":\"t1\"}}")) {
      reply = new String[] {"200", "application/json", body};
      var bad = ShbApiHelper.getVotes("tok").join();
      assertTrue(bad.tryJson(ApiDto.TokenResponse.class).isEmpty(), body);
      assertThrows(RestHelper.RestException.class, () -> bad.json(ApiDto.TokenResponse.class), body);
    }
  }

  @Test
  void atMostTenRequestsAreInFlightAndTheRestWaitInOrder() throws Exception {
    List<CompletableFuture<RestHelper.RestResponse>> futures = new ArrayList<>();
    // The handler holds all twelve requests until permits are released.
    for (int i = 0; i < 12; i++) futures.add(ShbApiHelper.updateMyEvent("tok", "slow" + i, "m"));
    awaitRequests(10);
    // Gives an eleventh request time to appear if more than ten could be in flight.
    Thread.sleep(200);
    assertEquals(10, requests.size());
    // Each released request frees one slot, and the waiting requests go out in the order they were
    // made.
    slowPermits.release();
    awaitRequests(11);
    assertTrue(requests.get(10).startsWith("PATCH /api/events/slow10 "), requests.get(10));
    slowPermits.release();
    awaitRequests(12);
    assertTrue(requests.get(11).startsWith("PATCH /api/events/slow11 "), requests.get(11));
    // Ten more permits let the rest finish; each reply body is its own path.
    slowPermits.release(10);
    for (int i = 0; i < 12; i++) assertEquals("/api/events/slow" + i, futures.get(i).get(10, TimeUnit.SECONDS).body());

    // Failed requests give their slots back: after more failures than slots, a request still goes through.
    for (int i = 0; i < 11; i++) {
      // /broken makes each future fail; eleven failures are more than the ten slots.
      assertThrows(java.util.concurrent.ExecutionException.class, () -> ShbApiHelper.updateMyEvent("tok", "broken", "m").get(10, TimeUnit.SECONDS));
    }
    assertTrue(ShbApiHelper.getVotes("tok").get(10, TimeUnit.SECONDS).isOk());
  }

  private static void awaitRequests(int count) throws InterruptedException {
    // Polls every 10 ms for up to about 5 seconds, then checks the exact count.
    for (int i = 0; i < 500 && requests.size() < count; i++) Thread.sleep(10);
    assertEquals(count, requests.size());
  }

  @Test
  void socketsConnectWithTheirCredentialsAndHandOnMessages() throws Exception {
    BlockingQueue<String> seen = new LinkedBlockingQueue<>();
    Map<String, String> handshakes = new ConcurrentHashMap<>();
    // Records each handshake's Authorization and X-Internal-Secret under its resource path and
    // greets the client with that path; connections under /internal are closed at once.
    var server = new WebSocketServer(new InetSocketAddress("127.0.0.1", 0)) {
      @Override
      public void onOpen(WebSocket conn, ClientHandshake handshake) {
        handshakes.put(handshake.getResourceDescriptor(), handshake.getFieldValue("Authorization") + " " + handshake.getFieldValue("X-Internal-Secret"));
        conn.send("welcome " + handshake.getResourceDescriptor());
        if (handshake.getResourceDescriptor().startsWith("/internal")) conn.close();
      }

      @Override
      public void onClose(WebSocket conn, int code, String reason, boolean remote) {
      }

      @Override
      public void onMessage(WebSocket conn, String message) {
      }

      @Override
      public void onError(WebSocket conn, Exception ex) {
      }

      @Override
      public void onStart() {
        seen.add("started");
      }
    };
    server.start();
    try {
      // Waits until the server is listening before any client connects.
      assertEquals("started", seen.poll(10, TimeUnit.SECONDS));
      // The base stays http; the helper turns it into ws.
      System.setProperty("shb.api.baseUrl", "http://127.0.0.1:" + server.getPort());

      var events = ShbApiHelper.connectEventsWs("a b&c", seen::add);
      // The token is also sent in the query, form-encoded.
      assertEquals("welcome /ws?token=a+b%26c", seen.poll(10, TimeUnit.SECONDS));
      // The bearer header carries the raw token, and the secret part is empty.
      assertEquals("Bearer a b&c ", handshakes.get("/ws?token=a+b%26c"));
      events.close();

      ShbApiHelper.connectInternalPluginBridgeWs(SECRET, seen::add, error -> seen.add("error"), () -> seen.add("open"), () -> seen.add("closed"));
      // The callbacks arrive in order: open, the greeting, then closed after the server drops the
      // connection.
      assertEquals(List.of("open", "welcome /internal/ws/plugin", "closed"),
          List.of(seen.poll(10, TimeUnit.SECONDS), seen.poll(10, TimeUnit.SECONDS), seen.poll(10, TimeUnit.SECONDS)));
      // The bridge sends only the secret, with no Authorization.
      assertEquals(" s3cret", handshakes.get("/internal/ws/plugin"));
    } finally {
      server.stop(1000);
    }

    int closedPort;
    // A socket bound and closed at once leaves a loopback port with nothing listening.
    try (var socket = new ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress())) {
      closedPort = socket.getLocalPort();
    }
    System.setProperty("shb.api.baseUrl", "http://127.0.0.1:" + closedPort);
    ShbApiHelper.connectInternalPluginBridgeWs(SECRET, seen::add, error -> seen.add("error"), () -> seen.add("open"), () -> seen.add("closed"));
    // The refused handshake is reported once through onError.
    assertEquals("error", seen.poll(10, TimeUnit.SECONDS));
    // Neither open nor closed follows the failure.
    assertNull(seen.poll(200, TimeUnit.MILLISECONDS));
  }
}
