// Stand-in for Minecraft's screen: size, drawables, and input that clicks the widget under the mouse.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_437 {
  public class_310 field_22787;
  public int field_22789;
  public int field_22790;
  public class_327 field_22793;
  public final List<class_4068> field_33816 = new ArrayList<>();

  protected class_437(class_2561 title) {
  }

  /** What setting the screen does: takes the client and size, then builds the screen anew. */
  public final void init(class_310 client, int width, int height) {
    field_22787 = client;
    field_22793 = client.field_1772;
    field_22789 = width;
    field_22790 = height;
    field_33816.clear();
    method_25426();
  }

  protected void method_25426() {
  }

  public void method_25410(int width, int height) {
    field_22789 = width;
    field_22790 = height;
  }

  public void method_25419() {
    field_22787.method_1507(null);
  }

  public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
  }

  public boolean method_25402(class_11909 click, boolean doubled) {
    // This walks the drawables rather than a separate children list, and sets no focus or dragging
    // as Minecraft does.
    for (class_4068 drawable : List.copyOf(field_33816)) {
      if (drawable instanceof class_339 widget && widget.method_25402(click, doubled)) return true;
    }
    return false;
  }

  public boolean method_25406(class_11909 click) {
    return false;
  }

  public void method_16014(double x, double y) {
  }

  public boolean method_25401(double x, double y, double scrollX, double scrollY) {
    return false;
  }

  public boolean method_25404(class_11908 key) {
    // Escape always closes here, while Minecraft first asks whether the screen should close on
    // Escape.
    if (key.comp_4795() == 256) {
      method_25419();
      return true;
    }
    return false;
  }

  public boolean method_16803(class_11908 key) {
    return false;
  }

  public boolean method_25400(class_11905 chr) {
    return false;
  }

  protected <T extends class_4068> T method_37063(T widget) {
    field_33816.add(widget);
    return widget;
  }
}
