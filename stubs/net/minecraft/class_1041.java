// Stand-in for Minecraft's window: a framebuffer size and a settable GUI scale.
package net.minecraft;

public class class_1041 {
  public int framebufferWidth = 960;
  public int framebufferHeight = 540;
  public double scale = 2.0;

  public double method_4495() {
    return scale;
  }

  int scaledWidth() {
    return (int) Math.ceil(framebufferWidth / scale);
  }

  int scaledHeight() {
    return (int) Math.ceil(framebufferHeight / scale);
  }
}
