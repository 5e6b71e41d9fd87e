// Stand-in for Minecraft's icon button and its builder (the sprites are not drawn).
package net.minecraft;

public class class_8662 extends class_4185 {
  private class_8662(int width, int height, class_2561 message, class_4241 onPress) {
    super(0, 0, width, height, message, onPress);
  }

  public static Builder method_52723(class_2561 message, class_4241 onPress, boolean hideText) {
    return new Builder(message, onPress);
  }

  public static class Builder {
    private final class_2561 message;
    private final class_4241 onPress;
    private int width = 150;
    private int height = 20;

    private Builder(class_2561 message, class_4241 onPress) {
      this.message = message;
      this.onPress = onPress;
    }

    /**
     * Sprites and texture size are ignored here, and so is the hideText flag given to
     * method_52723.
     */
    public Builder method_73394(class_8666 sprites, int textureWidth, int textureHeight) {
      return this;
    }

    public Builder method_52726(int width, int height) {
      this.width = width;
      this.height = height;
      return this;
    }

    public class_8662 method_52724() {
      return new class_8662(width, height, message, onPress);
    }
  }
}
