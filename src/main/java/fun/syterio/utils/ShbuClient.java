/*
 * Runs the client side of the mod: initialization registers packet listeners on one shared
 * FabricClientService and a disconnect hook, while openWebPage drives a single lazily created MCEF
 * browser shown in ShbWebScreen. HELLO_SERVER turns the button flags on, replies with
 * HelloClientPacket and stores the UI address, token, player identity and auth method in static
 * fields that KEEP_TOKEN_ALIVE later refreshes. Pressing the button calls openShbUtils, which
 * sends that identity as query parameters or as request headers. Disconnect resets the flags and
 * token and tears down the browser.
 */
package fun.syterio.utils;

import com.cinemamod.mcef.MCEF;
import com.cinemamod.mcef.MCEFBrowser;

import fun.syterio.utils.common.ShbUtilsCommon;
import fun.syterio.utils.common.network.AuthMethod;
import fun.syterio.utils.common.network.ShbPackets;
import fun.syterio.utils.common.network.packet.HelloServerPacket;
import fun.syterio.utils.common.network.packet.v1.handshake.HelloClientPacket;
import fun.syterio.utils.common.web.ShbWebConstants;
import fun.syterio.utils.gui.SyterioToast;
import fun.syterio.utils.gui.web.ShbWebScreen;
import fun.syterio.utils.impl.FabricClientService;

import java.io.IOException;
import java.net.URI;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.function.Supplier;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_437;
import net.minecraft.class_8662;
import net.minecraft.class_8666;

import org.cef.browser.CefBrowser;
import org.cef.browser.CefFrame;
import org.cef.handler.CefLoadHandlerAdapter;
import org.cef.handler.CefRequestHandler;
import org.cef.handler.CefRequestHandlerAdapter;
import org.cef.network.CefRequest;
import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ShbuClient implements ClientModInitializer {

    public static final String MOD_ID = "syterio-utils";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    /**
     * When set, its screen is built on every openWebPage call and handed to ShbWebScreen; when
     * null, ShbWebScreen receives null.
     */
    public static Supplier<class_437> customButtonScreenSupplier;
    private static final class_8666 SHB_SPRITES = new class_8666(
            id("syterio"), id("syterio"), id("syterio")
    );
    /**
     * Pressing this button runs openShbUtils; its field_22764 and field_22763 flags start false
     * and are switched on only after a HELLO_SERVER arrives.
     */
    public static final class_8662 customButton = class_8662.method_52723(
            class_2561.method_43473(),
            button -> openShbUtils(),
            true
    ).method_73394(SHB_SPRITES, 16, 16)
            .method_52726(20, 20)
            .method_52724();

    private static final FabricClientService SERVICE = new FabricClientService();
    /**
     * One browser is shared by every openWebPage call; it is created lazily, then closed and set
     * back to null on disconnect.
     */
    @Nullable
    private static MCEFBrowser browser = null;
    public static boolean isWebLoaded = false;

    @Override
    public void onInitializeClient() {
        customButton.field_22764 = false;
        customButton.field_22763 = false;
        // A failed save is only logged; the listeners below are still registered.
        final var settings = MCEF.getSettings();
        settings.setUserAgent("ShbuClient/1.0");
        try {
            settings.save();
        } catch (IOException e) {
            LOGGER.error("Failed to save MCEF settings", e);
        }

        // -- SERVER --------------------------------------------------------------------------------------------------

        SERVICE.registerListener((packet, player) -> {
            // Replies first, so the flags are set and HelloClientPacket is sent before the
            // metadata is read; an apiAuthMethod other than REST or HEADER makes valueOf throw
            // after the earlier fields are stored.
            answerHello(packet);
            apiScreenUrl = packet.getMeta().getOrDefault("shb_api_ui", "https://api.syterio.com/utils");
            playerToken = packet.getMeta().getOrDefault("token", "");
            playerName = packet.getMeta().getOrDefault("playerName", "");
            playerUuid = packet.getMeta().getOrDefault("playerUuid", "");
            authMethod = AuthMethod.valueOf(packet.getMeta().getOrDefault("apiAuthMethod", "REST"));
            // If the web screen is already open, the new identity is pushed into it at once
            // instead of waiting for the next open.
            var screen = class_310.method_1551().field_1755;
            if (screen instanceof ShbWebScreen webScreen) {
                webScreen.pushToken(playerToken, playerName, playerUuid);
            }
        }, ShbPackets.HELLO_SERVER);

        SERVICE.registerListener((packet, player) -> {
            // Null or blank fields keep the previous value, so a refresh carrying only a new token
            // leaves name and UUID as they were.
            if (packet.getToken() != null && !packet.getToken().isBlank()) {
                ShbuClient.playerToken = packet.getToken();
            }
            if (packet.getPlayerName() != null && !packet.getPlayerName().isBlank()) {
                ShbuClient.playerName = packet.getPlayerName();
            }
            if (packet.getPlayerUuid() != null && !packet.getPlayerUuid().isBlank()) {
                ShbuClient.playerUuid = packet.getPlayerUuid();
            }
            var screen = class_310.method_1551().field_1755;
            if (screen instanceof ShbWebScreen webScreen) {
                webScreen.pushToken(playerToken, playerName, playerUuid);
            }
        }, ShbPackets.KEEP_TOKEN_ALIVE);

        // -- COMMON --------------------------------------------------------------------------------------------------

        SERVICE.registerListener((packet, player) -> {
            class_310.method_1551().method_1566().method_1999(new SyterioToast(packet.getContent()));
        }, ShbPackets.SHOW_TOAST);

        SERVICE.registerListener((packet, player) -> {
            ShbUtilsCommon.setUpsideDownPlayer(packet.getPlayer(), packet.isUpsideDown());
        }, ShbPackets.UPSIDE_DOWN);

        SERVICE.registerListener((packet, player) -> {
            openWebPage(packet.getUrl());
        }, ShbPackets.OPEN_WEB);
        // Undoes the handshake: resets both button flags, drops the token and flipped players, and
        // closes the browser so the next openWebPage creates a new one with its own load handler.
        ClientPlayConnectionEvents.DISCONNECT.register((h, c) -> {
            customButton.field_22764 = false;
            customButton.field_22763 = false;
            playerToken = "";
            ShbUtilsCommon.getUpsideDownPlayers().clear();
            if (ShbuClient.browser != null) {
                ShbuClient.browser.close();
                ShbuClient.browser = null;
                MCEF.getClient().getHandle().removeLoadHandler();
                MCEF.getClient().getHandle().removeRequestHandler();
            }
        });
    }

    public static void openShbUtils() {
        // REST carries the identity in the query string built by buildWebUrl; HEADER loads the
        // bare UI address and adds headers on each navigation instead.
        switch (authMethod) {
            case REST: {
                openWebPage(buildWebUrl());
                break;
            }
            case HEADER: {
                var uiBaseUrl = ShbWebConstants.uiBaseUrl();
                var ui = URI.create(uiBaseUrl);
                // Only the UI's own scheme, host and port get the token and player identity.
                var origin = ui.getScheme() + "://" + ui.getRawAuthority() + "/";
                openWebPage(uiBaseUrl, new CefRequestHandlerAdapter() {
                    @Override
                    public boolean onBeforeBrowse(CefBrowser browser, CefFrame frame, CefRequest request, boolean userGesture, boolean isRedirect) {
                        if (request.getURL().regionMatches(true, 0, origin, 0, origin.length())) {
                            applyHeaders(request);
                        }
                        // Returning false lets CEF continue the navigation; this handler only adds
                        // headers and never cancels.
                        return false;
                    }

                    private void applyHeaders(CefRequest request) {
                        // Values are read at each navigation, so a token refreshed by
                        // KEEP_TOKEN_ALIVE reaches later requests; true replaces any header of the
                        // same name.
                        request.setHeaderByName("Authorization", "Bearer " + playerToken, true);
                        request.setHeaderByName("X-Player-UUID", playerUuid, true);
                        request.setHeaderByName("X-Player-Name", playerName, true);
                    }
                });
                break;
            }
        }
    }

    public static void openWebPage(String url) {
        openWebPage(url, null);
    }

    public static void openWebPage(String url, @Nullable CefRequestHandler requestHandler) {
        // The request handler is registered before the browser is created or reloaded so it sees
        // the first navigation.
        if (requestHandler != null) {
            MCEF.getClient().getHandle().addRequestHandler(requestHandler);
        }
        if (browser == null) {
            browser = MCEF.createBrowser(url, true);
            isWebLoaded = false;

            MCEF.getClient().addLoadHandler(new CefLoadHandlerAdapter() {
                @Override
                public void onLoadEnd(CefBrowser cefBrowser, CefFrame frame, int httpStatusCode) {
                    // Subframe loads are ignored so an iframe finishing cannot mark the page
                    // loaded or re-inject the shim.
                    if (!frame.isMain()) return;
                    // CEF reports from its own thread; the flag update and shim injection are
                    // queued through method_1551().execute so they run where the current screen is
                    // read.
                    class_310.method_1551().execute(() -> {
                        isWebLoaded = true;

                        var curr = class_310.method_1551().field_1755;
                        if (curr instanceof ShbWebScreen webScreen) {
                            webScreen.injectBridgeShim();
                        }
                    });
                }

                @Override
                public void onLoadingStateChange(CefBrowser browser, boolean isLoading, boolean canGoBack, boolean canGoForward) {
                    isWebLoaded = !isLoading;
                }
            });
        } else {
            // An existing browser is reused by navigating it; isWebLoaded is then reset by
            // onLoadingStateChange rather than here.
            browser.loadURL(url);
        }
        class_310.method_1551().method_1507(new ShbWebScreen(browser, customButtonScreenSupplier != null ? customButtonScreenSupplier.get() : null));
    }

    // -- PRIVATE ---------------------------------------------------------------------------------------------------

    private static void answerHello(HelloServerPacket packet) {
        LOGGER.debug("Received HELLO_SERVER packet from server! (version {})", packet.getPluginVersionCode());
        // Turns on both button flags that initialization and disconnect set to false, then
        // acknowledges with HelloClientPacket.
        ShbuClient.customButton.field_22764 = true;
        ShbuClient.customButton.field_22763 = true;
        SERVICE.sendPacket(new HelloClientPacket());
    }

    // -- AUTH ------------------------------------------------------------------------------------------------------

    public static String apiScreenUrl = "https://api.syterio.com/utils";
    public static String playerToken = "";
    public static String playerName = "";
    public static String playerUuid = "";
    public static AuthMethod authMethod = AuthMethod.REST;

    private static String buildWebUrl() {
        // A null or blank apiScreenUrl falls back to the built-in default address.
        StringBuilder url = new StringBuilder(apiScreenUrl != null && !apiScreenUrl.isBlank() ? apiScreenUrl : "https://api.syterio.com/utils");
        // If the base already has a query, the first parameter joins with '&'; token "a b" and
        // name "p1" on a base without '?' give base?token=a+b&playerName=p1.
        boolean hasQuery = url.indexOf("?") >= 0;
        if (!playerToken.isBlank()) {
            url.append(hasQuery ? '&' : '?')
                    .append("token=").append(URLEncoder.encode(playerToken, StandardCharsets.UTF_8));
            hasQuery = true;
        }
        if (!playerName.isBlank()) {
            url.append(hasQuery ? '&' : '?')
                    .append("playerName=").append(URLEncoder.encode(playerName, StandardCharsets.UTF_8));
            hasQuery = true;
        }
        if (!playerUuid.isBlank()) {
            url.append(hasQuery ? '&' : '?')
                    .append("playerUuid=").append(URLEncoder.encode(playerUuid, StandardCharsets.UTF_8));
        }
        return url.toString();
    }

    // -- UTILS -----------------------------------------------------------------------------------------------------

    public static class_2960 id(String path) {
        // Namespaces the path under MOD_ID, so id("syterio") yields syterio-utils:syterio.
        return class_2960.method_60655(MOD_ID, path);
    }

    public static FabricClientService getService() {
        return SERVICE;
    }

}
