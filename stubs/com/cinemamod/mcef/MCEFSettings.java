// Stand-in for MCEF's settings: kept in memory; saving writes nothing.
package com.cinemamod.mcef;

import java.io.IOException;

public class MCEFSettings {
  public String userAgent;

  public void setUserAgent(String userAgent) {
    this.userAgent = userAgent;
  }

  public void save() throws IOException {
  }
}
