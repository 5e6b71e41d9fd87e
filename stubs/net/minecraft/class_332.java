// Stand-in for Minecraft's draw context (no renderer): it records what is drawn, one line a call.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_332 {
  /**
   * Each call only adds a line to drawn and renders nothing; colors, shadows, pipelines and UV
   * coordinates are ignored.
   */
  public final List<String> drawn = new ArrayList<>();

  public void method_25290(Object pipeline, class_2960 texture, int x, int y, float u, float v, int width, int height, int textureWidth, int textureHeight) {
    drawn.add("texture " + texture + " at " + x + "," + y + " size " + width + "x" + height);
  }

  public void method_25300(class_327 renderer, String text, int centerX, int y, int color) {
    drawn.add("centered " + text + " at " + centerX + "," + y);
  }

  public void method_52706(Object pipeline, class_2960 sprite, int x, int y, int width, int height) {
    drawn.add("sprite " + sprite + " at " + x + "," + y + " size " + width + "x" + height);
  }

  public void method_51439(class_327 renderer, class_2561 text, int x, int y, int color, boolean shadow) {
    drawn.add("text " + text.getString() + " at " + x + "," + y);
  }

  public void method_51430(class_327 renderer, class_5481 line, int x, int y, int color, boolean shadow) {
    drawn.add("text " + line.text() + " at " + x + "," + y);
  }
}
