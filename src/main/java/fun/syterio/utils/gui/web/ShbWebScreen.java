/*
 * Shows an MCEF browser as a full-screen view and forwards mouse, wheel, key and character input
 * to it, mapping GUI coordinates to browser pixels by the window scale factor. The browser is
 * resized to the width and height times that factor in method_25426 and in method_25410, so its
 * texture pixels and the forwarded coordinates share one space. Closing switches back to the
 * screen given as prev. pushToken sends auth data into the page as a JSON packet, which the page
 * can only receive after injectBridgeShim has defined the receiver function there.
 */
package fun.syterio.utils.gui.web;

import com.cinemamod.mcef.MCEFBrowser;

import fun.syterio.utils.ShbuClient;

import java.awt.Color;

import net.minecraft.class_10799;
import net.minecraft.class_11905;
import net.minecraft.class_11908;
import net.minecraft.class_11909;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_332;
import net.minecraft.class_437;

import org.jetbrains.annotations.Nullable;

public class ShbWebScreen extends class_437 {
  private final MCEFBrowser browser;
  /**
   * Screen shown again on close; it may be null and is passed to method_1507 unchanged.
   */
  private final @Nullable class_437 prev;

  public ShbWebScreen(MCEFBrowser browser, @Nullable class_437 prev) {
    super(class_2561.method_43470("Web"));
    this.prev = prev;
    this.browser = browser;
  }

  @Override
  protected void method_25426() {
    resizeBrowser();
  }

  private int getBrowserWidth() {
    return field_22789;
  }

  private int getBrowserHeight() {
    return field_22790;
  }

  private void resizeBrowser() {
    if (browser != null) {
      double scale = field_22787.method_22683().method_4495();
      // Sizes the browser in physical pixels: a 427×240 GUI area at scale 3 gives 1281×720, and
      // the int casts truncate with fractional scales.
      browser.resize((int) (getBrowserWidth() * scale), (int) (getBrowserHeight() * scale));
    }
  }

  @Override
  public void method_25410(int w, int h) {
    super.method_25410(w, h);
    resizeBrowser();
  }

  @Override
  public void method_25419() {
    field_22787.method_1507(prev);
  }

  @Override
  public void method_25394(class_332 guiGraphics, int mouseX, int mouseY, float partial) {
    super.method_25394(guiGraphics, mouseX, mouseY, partial);
    // The texture is drawn only when the browser reports it ready and ShbuClient.isWebLoaded is
    // set; otherwise centred placeholder text is drawn.
    if (browser != null && browser.isTextureReady() && ShbuClient.isWebLoaded) {
      class_2960 tex = browser.getTextureIdentifier();
      // A ready browser with no texture identifier draws nothing, not even the placeholder.
      if (tex != null) {
        // Stretches the whole texture over the screen, with both the region and the texture size
        // set to the GUI width and height, so the scaled-up browser image is shown at GUI size.
        guiGraphics.method_25290(class_10799.field_56883, tex, 0, 0, 0.0F, 0.0F, this.field_22789, this.field_22790, this.field_22789, this.field_22790);
      }
    } else {
      guiGraphics.method_25300(this.field_22793, "Загрузка...", this.field_22789 / 2, this.field_22790 / 2, Color.WHITE.getRGB());
    }
  }

  /**
   * Uses the same factor as resizeBrowser, so at scale 2 a GUI x of 10.7 becomes browser pixel 21.
   */
  private int scaleX(double x) {
    return (int) (x * field_22787.method_22683().method_4495());
  }

  private int scaleY(double y) {
    return (int) (y * field_22787.method_22683().method_4495());
  }

  @Override
  public boolean method_25402(class_11909 event, boolean dbl) {
    browser.sendMousePress(scaleX(event.comp_4798()), scaleY(event.comp_4799()), event.method_74245());
    // Press and release both give the browser focus, and each input handler returns true so the
    // event stops here.
    browser.setFocus(true);
    return true;
  }

  @Override
  public boolean method_25406(class_11909 event) {
    browser.sendMouseRelease(scaleX(event.comp_4798()), scaleY(event.comp_4799()), event.method_74245());
    browser.setFocus(true);
    return true;
  }

  @Override
  public void method_16014(double x, double y) {
    browser.sendMouseMove(scaleX(x), scaleY(y));
    super.method_16014(x, y);
  }

  @Override
  public boolean method_25401(double x, double y, double sx, double sy) {
    // Only the vertical amount sy is forwarded; sx is dropped.
    browser.sendMouseWheel(scaleX(x), scaleY(y), sy, 0);
    return true;
  }

  @Override
  public boolean method_25404(class_11908 event) {
    // Key code 256 closes the screen instead of reaching the browser, though its release is still
    // forwarded by method_16803.
    if (event.comp_4795() == 256) {
      method_25419();
      return true;
    }

    browser.sendKeyPress(event.comp_4795(), event.comp_4796(), event.comp_4797());
    return true;
  }

  @Override
  public boolean method_16803(class_11908 event) {
    browser.sendKeyRelease(event.comp_4795(), event.comp_4796(), event.comp_4797());
    return true;
  }

  @Override
  public boolean method_25400(class_11905 event) {
    // A zero code point is skipped; any other is sent as its UTF-16 chars, a surrogate pair outside the BMP.
    if (event.comp_4793() != 0) {
      for (char c : Character.toChars(event.comp_4793())) {
        browser.sendKeyTyped(c, event.comp_4794());
      }
    }
    return true;
  }

  // ------------------------------------------------------------
  // Graphene bridge auth helpers
  // ------------------------------------------------------------

  public void pushToken(String token, String playerName, String playerUuid) {
    if (browser == null) return;

    // Each value is escaped so quotes, backslashes and line breaks stay inside its JSON string; a
    // null value becomes an empty string.
    String json = "{"
      + "\"token\":\"" + escape(token) + "\","
      + "\"playerName\":\"" + escape(playerName) + "\","
      + "\"playerUuid\":\"" + escape(playerUuid) + "\""
      + "}";

    // The page-side receiver keeps only packets whose kind is event and hands payload to the
    // handlers registered for channel.
    String packet = "{"
      + "\"bridge\":\"graphene\","
      + "\"version\":1,"
      + "\"kind\":\"event\","
      + "\"channel\":\"auth:updateToken\","
      + "\"payload\":" + json
      + "}";

    dispatchToDom(packet);
  }

  private void dispatchToDom(String packetJson) {
    if (browser == null) return;

    // The packet is escaped a second time so it becomes a JS string literal that JSON.parse turns
    // back into the packet: a token x"y appears in the packet as x\"y and in the script as x\\\"y.
    String script = "window.__grapheneBridgeReceiveFromJava(" + quoteJs(packetJson) + ");";
    String url = browser.getURL();
    // Falls back to about:blank when the browser reports no URL.
    if (url == null || url.isEmpty()) {
      url = "about:blank";
    }

    browser.executeJavaScript(script, url, 0);
  }

  /**
   * Backslashes are replaced first so the backslashes added for quotes and control characters are
   * not doubled again; a"b becomes a\"b.
   */
  private static String escape(String s) {
    if (s == null) return "";
    return s
      .replace("\\", "\\\\")
      .replace("\"", "\\\"")
      .replace("\n", "\\n")
      .replace("\r", "\\r")
      .replace("\t", "\\t");
  }

  private static String quoteJs(String s) {
    if (s == null) {
      // A null string becomes the JS literal null, unlike escape, which turns null into an empty
      // string.
      return "null";
    }

    return "\"" + escape(s) + "\"";
  }

  /**
   * Defines grapheneBridge.on for page code to register channel handlers and the
   * __grapheneBridgeReceiveFromJava entry point that dispatchToDom calls; a second run in the same
   * page returns early at the globalThis check.
   */
  public void injectBridgeShim() {
    if (browser == null) return;

    // Handlers run in registration order; one that throws is logged and the rest still run, while
    // unparsable or non-event packets are dropped.
    String script = """
            (function () {
                if (globalThis.grapheneBridge) return;
            
                const listeners = new Map();
            
                globalThis.grapheneBridge = {
                    on(channel, handler) {
                        if (!listeners.has(channel)) {
                            listeners.set(channel, []);
                        }
                        listeners.get(channel).push(handler);
                    }
                };
            
                globalThis.__grapheneBridgeReceiveFromJava = function (packetJson) {
                    try {
                        const packet = JSON.parse(packetJson);
            
                        if (!packet || packet.kind !== "event") return;
            
                        const handlers = listeners.get(packet.channel);
                        if (!handlers) return;
            
                        for (const handler of handlers) {
                            try {
                                handler(packet.payload);
                            } catch (e) {
                                console.error("Bridge handler error:", e);
                            }
                        }
                    } catch (e) {
                        console.error("Bridge parse error:", e);
                    }
                };
            })();
        """;

    String url = browser.getURL();
    if (url == null || url.isEmpty()) {
      url = "about:blank";
    }

    browser.executeJavaScript(script, url, 0);
  }
}
