// Stand-in for an MCEF browser: no page runs; it records its URL, size, focus, the input forwarded and the scripts executed.
package com.cinemamod.mcef;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_2960;

public class MCEFBrowser {
  public final List<String> input = new ArrayList<>();
  public final List<String> scripts = new ArrayList<>();
  public int width;
  public int height;
  public boolean focused;
  public boolean closed;
  private String url;

  MCEFBrowser(String url) {
    this.url = url;
  }

  public void loadURL(String url) {
    this.url = url;
  }

  public String getURL() {
    return url;
  }

  public void resize(int width, int height) {
    this.width = width;
    this.height = height;
  }

  /** The texture exists once the browser has a size. */
  public boolean isTextureReady() {
    return width > 0 && height > 0;
  }

  public class_2960 getTextureIdentifier() {
    return class_2960.method_60655("mcef", "browser");
  }

  /**
   * Each input call only adds a line to input, and modifiers, scancodes and the script's URL and
   * line are ignored; MCEF forwards these calls to a live Chromium page instead.
   */
  public void sendMousePress(int x, int y, int button) {
    input.add("press " + x + "," + y + " button " + button);
  }

  public void sendMouseRelease(int x, int y, int button) {
    input.add("release " + x + "," + y + " button " + button);
  }

  public void sendMouseMove(int x, int y) {
    input.add("move " + x + "," + y);
  }

  public void sendMouseWheel(int x, int y, double amount, int mods) {
    input.add("wheel " + x + "," + y + " by " + amount);
  }

  public void sendKeyPress(int key, long scancode, int mods) {
    input.add("key down " + key);
  }

  public void sendKeyRelease(int key, long scancode, int mods) {
    input.add("key up " + key);
  }

  public void sendKeyTyped(char c, int mods) {
    input.add("typed " + c);
  }

  public void setFocus(boolean focused) {
    this.focused = focused;
  }

  public void executeJavaScript(String script, String url, int line) {
    scripts.add(script);
  }

  public void close() {
    closed = true;
  }
}
