// Stand-in for Minecraft's widget: position, size, message, visible and active; a click inside presses it.
package net.minecraft;

public abstract class class_339 implements class_4068 {
  private int x;
  private int y;
  private final int width;
  private final int height;
  private final class_2561 message;
  public boolean field_22764 = true;
  public boolean field_22763 = true;

  protected class_339(int x, int y, int width, int height, class_2561 message) {
    this.x = x;
    this.y = y;
    this.width = width;
    this.height = height;
    this.message = message;
  }

  public class_2561 method_25369() {
    return message;
  }

  public int method_46426() {
    return x;
  }

  public int method_46427() {
    return y;
  }

  public void method_46421(int x) {
    this.x = x;
  }

  public void method_46419(int y) {
    this.y = y;
  }

  public boolean method_25402(class_11909 click, boolean doubled) {
    double mx = click.comp_4798();
    double my = click.comp_4799();
    // Any mouse button presses here and no sound plays, whereas Minecraft's widget accepts only a
    // valid click button, by default the left one.
    if (!field_22763 || !field_22764 || mx < x || my < y || mx >= x + width || my >= y + height) return false;
    method_25306();
    return true;
  }

  public void method_25306() {
  }
}
