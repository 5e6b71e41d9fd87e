/*
 * Drives the mod's client side end to end through Game: each test sends packets encoded as the
 * server plugin encodes them. It then checks what the client sent back, the session fields on
 * ShbuClient, the screen set on Game.CLIENT and what the browsers in MCEF.BROWSERS recorded.
 * Game.reset runs before every test, so no session, screen, toast or browser carries over. The
 * helpers at the end call the mixin handlers by reflection and read back the scripts the mod
 * pushes into the page.
 */
package fun.syterio.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cinemamod.mcef.MCEF;
import com.cinemamod.mcef.MCEFBrowser;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import fun.syterio.utils.common.ShbUtilsCommon;
import fun.syterio.utils.common.network.AuthMethod;
import fun.syterio.utils.common.network.packet.v1.ShowToastPacket;
import fun.syterio.utils.common.network.packet.v1.handshake.HelloClientPacket;
import fun.syterio.utils.common.network.packet.v2.HelloServerPacket;
import fun.syterio.utils.common.network.packet.v2.UpsideDownPacket;
import fun.syterio.utils.common.network.packet.v3.KeepTokenAlivePacket;
import fun.syterio.utils.common.network.packet.v3.OpenWebPacket;
import fun.syterio.utils.common.web.ShbWebConstants;
import fun.syterio.utils.gui.SyterioToast;
import fun.syterio.utils.gui.web.ShbWebScreen;
import fun.syterio.utils.mixin.LivingEntityRendererMixin;
import fun.syterio.utils.mixin.PauseScreenMixin;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.minecraft.class_11890;
import net.minecraft.class_11905;
import net.minecraft.class_11908;
import net.minecraft.class_11909;
import net.minecraft.class_1657;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_339;
import net.minecraft.class_368;
import net.minecraft.class_433;
import net.minecraft.class_437;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

class ClientJobsTest {
  @BeforeEach
  void start() {
    Game.reset();
  }

  @Test
  void serverHelloIsAnsweredAndKeepsTheSession() {
    // A page is opened first so a browser exists to receive the token that the hello then pushes.
    Game.fromServer(new OpenWebPacket("https://page.test/"));
    hello("HEADER", "http://ui.test/utils", "tok", "Steve", "uuid-1");
    // The reply is read back as the server plugin reads it and carries version code 8.
    assertEquals(8, assertInstanceOf(HelloClientPacket.class, Game.lastSent()).getModVersionCode());
    // Both button flags are set once the server has greeted the client.
    assertTrue(ShbuClient.customButton.field_22764 && ShbuClient.customButton.field_22763);
    assertEquals(List.of("http://ui.test/utils", "tok", "Steve", "uuid-1", AuthMethod.HEADER),
        List.of(ShbuClient.apiScreenUrl, ShbuClient.playerToken, ShbuClient.playerName, ShbuClient.playerUuid, ShbuClient.authMethod));
    // The open page receives the session token through the bridge script.
    assertEquals("tok", pushedPayload(browser()).get("token").getAsString());
  }

  @Test
  void tokenRefreshReplacesOnlyNonBlankValues() {
    Game.fromServer(new OpenWebPacket("https://page.test/"));
    hello("REST", "http://ui.test/utils", "old", "Steve", "uuid-1");
    // The blank name " " is ignored, so "Steve" stays while the token and UUID change.
    Game.fromServer(new KeepTokenAlivePacket("new", " ", "uuid-2"));
    assertEquals(List.of("new", "Steve", "uuid-2"), List.of(ShbuClient.playerToken, ShbuClient.playerName, ShbuClient.playerUuid));
    JsonObject payload = pushedPayload(browser());
    // The payload pushed to the page carries all three current values, not just the changed ones.
    assertEquals("new Steve uuid-2", payload.get("token").getAsString() + " " + payload.get("playerName").getAsString() + " " + payload.get("playerUuid").getAsString());
  }

  @Test
  void toastIsWrappedAndShownForFiveSecondsTimesTheOption() {
    // The option at 2.0 doubles the five-second display time to 10 000 ms.
    Game.CLIENT.field_1690.method_48191().method_41748(2.0);
    Game.fromServer(new ShowToastPacket("abcdefghi ".repeat(12).trim()));
    var toast = assertInstanceOf(SyterioToast.class, Game.CLIENT.method_1566().toasts.get(0));
    // Twelve 9-letter words at 6 pixels a glyph wrap into three lines of four words (234 pixels).
    assertEquals(30 + 234 + 8, toast.method_29049());
    // Width is those 234 pixels plus 30 and 8, giving 272; height is three wrapped lines at 12
    // each plus the fixed 6, 10, 2 and 6.
    assertEquals(6 + 10 + 2 + 3 * 12 + 6, toast.method_29050());
    // At 9 999 ms the toast still reports field_2210; at exactly 10 000 it reports field_2209.
    toast.method_61989(Game.CLIENT.method_1566(), 9_999);
    assertEquals(class_368.class_369.field_2210, toast.method_61988());
    toast.method_61989(Game.CLIENT.method_1566(), 10_000);
    assertEquals(class_368.class_369.field_2209, toast.method_61988());
  }

  @Test
  void upsideDownFlipsOnlyTheNamedPlayer() throws Exception {
    // Each player gets a fresh UUID; only the first one's UUID goes into the packet.
    var flipped = new class_1657(UUID.randomUUID(), "Alex");
    var dinnerbone = new class_1657(UUID.randomUUID(), "Dinnerbone");
    Game.fromServer(new UpsideDownPacket(flipped.method_5667(), true));
    assertTrue(drawnUpsideDown(flipped));
    // Dinnerbone is never named in a packet but is still drawn upside down, because the handler
    // keeps the wrapped check's true result.
    assertTrue(drawnUpsideDown(dinnerbone));
    // A player who is neither named nor Dinnerbone stays upright.
    assertFalse(drawnUpsideDown(new class_1657(UUID.randomUUID(), "Steve")));
    Game.fromServer(new UpsideDownPacket(flipped.method_5667(), false));
    // A packet with false takes the player back out.
    assertFalse(drawnUpsideDown(flipped));
  }

  @Test
  void openWebShowsThePageAndLoadsLaterOnesInTheSameBrowser() {
    Game.fromServer(new OpenWebPacket("https://page.test/a"));
    // The first page opens a ShbWebScreen.
    assertInstanceOf(ShbWebScreen.class, Game.CLIENT.field_1755);
    assertEquals("https://page.test/a", browser().getURL());
    Game.fromServer(new OpenWebPacket("https://page.test/b"));
    // The second address loads into the existing browser instead of creating another.
    assertEquals(1, MCEF.BROWSERS.size());
    assertEquals("https://page.test/b", browser().getURL());
  }

  @Test
  void pauseButtonOpensTheWebUiWithTheTokenInTheQuery() throws Exception {
    // The token "a b&c" holds a space and an ampersand to check query encoding.
    hello("REST", "http://ui.test/utils", "a b&c", "Steve", "uuid-1");
    class_437 pause = openPauseMenu();
    class_339 returnToGame = (class_339) pause.field_33816.get(0);
    // The mod's button sits 24 pixels left of the first widget in the pause menu, on the same row.
    assertEquals(returnToGame.method_46426() - 24, ShbuClient.customButton.method_46426());
    assertEquals(returnToGame.method_46427(), ShbuClient.customButton.method_46427());
    pressShbButton(pause);
    // With REST auth the token, name and UUID go into the query form-encoded: the space becomes +
    // and & becomes %26.
    assertEquals("http://ui.test/utils?token=a+b%26c&playerName=Steve&playerUuid=uuid-1", browser().getURL());
    // Key code 256 on the web screen returns to the same pause menu instance.
    Game.CLIENT.field_1755.method_25404(new class_11908(256, 1, 0));
    assertSame(pause, Game.CLIENT.field_1755);

    // A UI address with a query of its own gets '&'; blank values are left out.
    hello("REST", "http://ui.test/utils?lang=ru", "tok", "", "uuid-1");
    pressShbButton(openPauseMenu());
    assertEquals("http://ui.test/utils?lang=ru&token=tok&playerUuid=uuid-1", browser().getURL());
  }

  @Test
  void pauseButtonWithHeaderAuthSetsHeadersOnEachNavigation() throws Exception {
    hello("HEADER", "http://ui.test/utils", "tok", "Steve", "uuid-1");
    Game.fromServer(new OpenWebPacket("https://page.test/"));
    pressShbButton(openPauseMenu());
    // With header auth the UI base address opens without any query.
    assertEquals(ShbWebConstants.uiBaseUrl(), browser().getURL());
    for (String url : List.of(ShbWebConstants.uiBaseUrl(), ShbWebConstants.uiBaseUrl() + "/votes")) {
      // Each navigation to the UI base address or a path under it gets the three headers built
      // from the session.
      var request = MCEF.getClient().navigate(browser(), url);
      assertEquals("Bearer tok", request.getHeaderByName("Authorization"));
      assertEquals("uuid-1", request.getHeaderByName("X-Player-UUID"));
      assertEquals("Steve", request.getHeaderByName("X-Player-Name"));
    }
    // Another host gets none of them.
    var elsewhere = MCEF.getClient().navigate(browser(), "https://page.test/");
    for (String name : List.of("Authorization", "X-Player-UUID", "X-Player-Name")) {
      assertNull(elsewhere.getHeaderByName(name));
    }
  }

  @Test
  void webScreenSizesTheBrowserInPixelsAndForwardsInput() {
    // At scale 3.0 the 320x180 screen becomes a 960x540 browser.
    Game.CLIENT.method_22683().scale = 3.0;
    Game.fromServer(new OpenWebPacket("https://page.test/"));
    var screen = (ShbWebScreen) Game.CLIENT.field_1755;
    MCEFBrowser browser = browser();
    assertEquals(List.of(960, 540), List.of(browser.width, browser.height));
    // Before the page finishes loading, the screen draws centred text at its middle, 160,90.
    assertEquals(List.of("centered Загрузка... at 160,90"), render(screen));

    MCEF.getClient().finishLoad(false);
    // A failed load injects no script.
    assertTrue(browser.scripts.isEmpty());
    MCEF.getClient().finishLoad(true);
    // A successful load injects exactly one script, which defines the bridge function the mod
    // later calls.
    assertEquals(1, browser.scripts.size());
    assertTrue(browser.scripts.get(0).contains("globalThis.__grapheneBridgeReceiveFromJava = function"));
    // Once loaded, the browser texture covers the whole 320x180 screen.
    assertEquals(List.of("texture mcef:browser at 0,0 size 320x180"), render(screen));

    // Positions are scaled by 3 and truncated: 10.5,20.4 becomes 31.5,61.2 and is sent as 31,61.
    screen.method_25402(new class_11909(10.5, 20.4, 0), false);
    screen.method_25406(new class_11909(10.5, 20.4, 0));
    // The move at 1,2 goes out as 3,6; the wheel delta -1.5 passes through unscaled.
    screen.method_16014(1, 2);
    screen.method_25401(1, 2, 0, -1.5);
    screen.method_25404(new class_11908(65, 30, 2));
    screen.method_16803(new class_11908(65, 30, 2));
    screen.method_25400(new class_11905('é', 0));
    // Character 0 is dropped, which is why eight calls record seven inputs.
    screen.method_25400(new class_11905(0, 0));
    assertTrue(browser.focused);
    assertEquals(List.of("press 31,61 button 0", "release 31,61 button 0", "move 3,6", "wheel 3,6 by -1.5",
        "key down 65", "key up 65", "typed é"), browser.input);

    // Resizing to 100x50 resizes the browser to 300x150 at the same scale.
    screen.method_25410(100, 50);
    assertEquals(List.of(300, 150), List.of(browser.width, browser.height));
    // Key code 256 clears the screen and is not forwarded, so the input count stays at seven.
    screen.method_25404(new class_11908(256, 1, 0));
    assertNull(Game.CLIENT.field_1755);
    assertEquals(7, browser.input.size());
  }

  @Test
  void pushTokenDispatchesOneEscapedEvent() {
    Game.fromServer(new OpenWebPacket("https://page.test/"));
    ((ShbWebScreen) Game.CLIENT.field_1755).pushToken("a\"b\\c\nd\r\te", "Steve", null);
    // One call produces exactly one script.
    assertEquals(1, browser().scripts.size());
    JsonObject packet = pushedPacket(browser());
    assertEquals("auth:updateToken event graphene", packet.get("channel").getAsString() + " " + packet.get("kind").getAsString() + " " + packet.get("bridge").getAsString());
    JsonObject payload = packet.getAsJsonObject("payload");
    // Every character survives the trip, and the null UUID arrives as an empty string.
    assertEquals(List.of("a\"b\\c\nd\r\te", "Steve", ""), List.of(payload.get("token").getAsString(), payload.get("playerName").getAsString(), payload.get("playerUuid").getAsString()));
  }

  @Test
  void disconnectResetsTheSession() {
    hello("HEADER", "http://ui.test/utils", "tok", "Steve", "uuid-1");
    // Session, upside-down set and browser are all filled so the disconnect has something to
    // clear.
    Game.fromServer(new UpsideDownPacket(UUID.randomUUID(), true));
    ShbuClient.openShbUtils();
    MCEFBrowser browser = browser();
    ClientPlayConnectionEvents.DISCONNECT.fire();
    assertFalse(ShbuClient.customButton.field_22764 || ShbuClient.customButton.field_22763);
    assertEquals("", ShbuClient.playerToken);
    assertTrue(ShbUtilsCommon.getUpsideDownPlayers().isEmpty());
    assertTrue(browser.closed);
    // The flag is cleared by hand so the next check shows that a late load no longer sets it.
    ShbuClient.isWebLoaded = false;
    MCEF.getClient().finishLoad(true);
    assertFalse(ShbuClient.isWebLoaded);
    // Navigations no longer get the header auth once the session is gone.
    assertNull(MCEF.getClient().navigate(browser, "https://page.test/").getHeaderByName("Authorization"));
  }

  // -- HELPERS -------------------------------------------------------------------------------------------------

  private static void hello(String auth, String ui, String token, String name, String uuid) {
    // Protocol version 8 and a session map with the keys the mod reads.
    Game.fromServer(new HelloServerPacket(8, Map.of("apiAuthMethod", auth, "shb_api_ui", ui, "token", token, "playerName", name, "playerUuid", uuid)));
  }

  private static MCEFBrowser browser() {
    // The most recently created browser.
    return MCEF.BROWSERS.get(MCEF.BROWSERS.size() - 1);
  }

  private static List<String> render(class_437 screen) {
    var context = new class_332();
    // The context records each draw as one line of text.
    screen.method_25394(context, 0, 0, 0);
    return context.drawn;
  }

  /** The last packet the mod sent to the page's bridge, parsed back from its script. */
  private static JsonObject pushedPacket(MCEFBrowser browser) {
    // Only the last script is checked.
    String script = browser.scripts.get(browser.scripts.size() - 1);
    String prefix = "window.__grapheneBridgeReceiveFromJava(";
    assertTrue(script.startsWith(prefix) && script.endsWith(");"), script);
    // Cuts the prefix and the trailing ");" to leave the argument.
    String literal = script.substring(prefix.length(), script.length() - 2);
    // The argument is a JSON string literal holding JSON text, so it is parsed twice: once to
    // unwrap the string, once to read the object.
    return JsonParser.parseString(JsonParser.parseString(literal).getAsString()).getAsJsonObject();
  }

  private static JsonObject pushedPayload(MCEFBrowser browser) {
    return pushedPacket(browser).getAsJsonObject("payload");
  }

  /** Opens the pause menu as the game does with PauseScreenMixin applied: its widgets, then the mixin's handler. */
  private static class_437 openPauseMenu() throws Exception {
    var pause = new class_433();
    // Showing class_433 first fills its field_33816, whose widgets are then copied into the
    // subclass.
    Game.CLIENT.method_1507(pause);
    // An empty anonymous subclass gives an instance of the mixin class that can be shown as a
    // screen.
    var applied = new PauseScreenMixin(class_2561.method_43473()) {
    };
    Game.CLIENT.method_1507(applied);
    applied.field_33816.addAll(pause.field_33816);
    Method handler = PauseScreenMixin.class.getDeclaredMethod("alignShbButtonToReturnToGame", CallbackInfo.class);
    handler.setAccessible(true);
    // The handler is private, so it is called by reflection with a CallbackInfo named after its
    // injection point.
    handler.invoke(applied, new CallbackInfo("method_20543", false));
    return applied;
  }

  private static void pressShbButton(class_437 pause) {
    var button = ShbuClient.customButton;
    // Clicks one pixel inside the button's corner and asserts the click was handled.
    assertTrue(pause.method_25402(new class_11909(button.method_46426() + 1, button.method_46427() + 1, 0), false));
  }

  /** Plays the game's part of LivingEntityRendererMixin: the original check draws "Dinnerbone" upside down. */
  @SuppressWarnings("unchecked")
  private static boolean drawnUpsideDown(class_1657 player) throws Exception {
    Method handler = LivingEntityRendererMixin.class.getDeclaredMethod("shbu$makeSomePlayersUpsideDown", class_11890.class, Operation.class);
    handler.setAccessible(true);
    // The wrapped check returns true only for the name "Dinnerbone".
    Operation<Boolean> original = args -> ((class_1657) args[0]).method_5477().getString().equals("Dinnerbone");
    // The handler runs on a new LivingEntityRendererMixin and its boolean is returned unchanged.
    return (boolean) handler.invoke(new LivingEntityRendererMixin<>(), player, original);
  }
}
