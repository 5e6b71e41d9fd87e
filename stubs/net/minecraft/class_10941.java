// Stand-in for Minecraft's unchecked decoding exception.
package net.minecraft;

public class class_10941 extends RuntimeException {
  public class_10941(Throwable cause) {
    super(cause);
  }
}
