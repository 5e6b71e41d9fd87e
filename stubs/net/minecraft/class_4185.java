// Stand-in for Minecraft's button: pressing it runs its action.
package net.minecraft;

public class class_4185 extends class_339 {
  private final class_4241 onPress;

  /**
   * No narration supplier is taken, unlike Minecraft's protected button constructor.
   */
  public class_4185(int x, int y, int width, int height, class_2561 message, class_4241 onPress) {
    super(x, y, width, height, message);
    this.onPress = onPress;
  }

  @Override
  public void method_25306() {
    onPress.method_25345(this);
  }

  public interface class_4241 {
    void method_25345(class_4185 button);
  }
}
