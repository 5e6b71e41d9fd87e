// Stand-in for MCEF, the embedded Chromium browser (a renderer, not rebuilt): hands out browsers that only record what they are asked.
package com.cinemamod.mcef;

import java.util.ArrayList;
import java.util.List;

public final class MCEF {
  private static final MCEFSettings SETTINGS = new MCEFSettings();
  private static final MCEFClient CLIENT = new MCEFClient();
  /** Every browser created, oldest first. */
  public static final List<MCEFBrowser> BROWSERS = new ArrayList<>();

  private MCEF() {
  }

  public static MCEFSettings getSettings() {
    return SETTINGS;
  }

  public static MCEFClient getClient() {
    return CLIENT;
  }

  /**
   * The transparent flag is ignored here; MCEF passes it on to the browser it creates.
   */
  public static MCEFBrowser createBrowser(String url, boolean transparent) {
    var browser = new MCEFBrowser(url);
    BROWSERS.add(browser);
    return browser;
  }
}
