// Stand-in for Minecraft's player renderer: no avatar is drawn upside down of its own accord.
package net.minecraft;

public class class_1007 {
  public boolean method_74934(class_11890 avatar) {
    return false;
  }
}
