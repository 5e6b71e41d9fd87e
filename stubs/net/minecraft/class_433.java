// Stand-in for Minecraft's pause (game menu) screen: builds its "Return to Game" button.
package net.minecraft;

public class class_433 extends class_437 {
  public class_433() {
    super(class_2561.method_43471("menu.game"));
  }

  @Override
  protected void method_25426() {
    method_20543();
  }

  private void method_20543() {
    method_37063(new class_4185(field_22789 / 2 - 102, field_22790 / 4 + 8, 204, 20,
        class_2561.method_43471("menu.returnToGame"), button -> field_22787.method_1507(null)));
  }
}
