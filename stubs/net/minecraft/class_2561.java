// Stand-in for Minecraft's text: a literal or a translation key (no language is loaded, so a key reads as itself).
package net.minecraft;

public record class_2561(boolean translatable, String content) {
  public static class_2561 method_43473() {
    return new class_2561(false, "");
  }

  public static class_2561 method_43470(String literal) {
    return new class_2561(false, literal);
  }

  public static class_2561 method_43471(String key) {
    return new class_2561(true, key);
  }

  public String getString() {
    return content;
  }
}
