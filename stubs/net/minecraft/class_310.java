// Stand-in for Minecraft's game client (the host program is not rebuilt): holds the screen, toasts, options, player and window the mod uses.
package net.minecraft;

public class class_310 {
  private static final class_310 INSTANCE = new class_310();
  public class_437 field_1755;
  public final class_327 field_1772 = new class_327();
  public final class_315 field_1690 = new class_315();
  public class_1657 field_1724;
  private final class_374 toastManager = new class_374();
  private final class_1041 window = new class_1041();

  public static class_310 method_1551() {
    return INSTANCE;
  }

  /** Sets the screen and inits it with the client and the window's GUI size. */
  public void method_1507(class_437 screen) {
    // The old screen is not told it is being removed, as Minecraft does.
    field_1755 = screen;
    if (screen != null) screen.init(this, window.scaledWidth(), window.scaledHeight());
  }

  public class_374 method_1566() {
    return toastManager;
  }

  public class_1041 method_22683() {
    return window;
  }

  /** The stand-in has one thread: the task runs at once. */
  public void execute(Runnable task) {
    task.run();
  }
}
