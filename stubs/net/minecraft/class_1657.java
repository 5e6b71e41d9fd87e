// Stand-in for Minecraft's player: a UUID and a name.
package net.minecraft;

import java.util.UUID;

public class class_1657 extends class_11890 implements class_11901 {
  private final class_2561 name;

  public class_1657(UUID uuid, String name) {
    super(uuid);
    this.name = class_2561.method_43470(name);
  }

  public class_2561 method_5477() {
    return name;
  }
}
