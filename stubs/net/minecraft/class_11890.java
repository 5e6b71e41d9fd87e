// Stand-in for Minecraft's avatar-like entity (players and player-like mobs).
package net.minecraft;

import java.util.UUID;

public abstract class class_11890 {
  private final UUID uuid;

  protected class_11890(UUID uuid) {
    this.uuid = uuid;
  }

  public UUID method_5667() {
    return uuid;
  }
}
