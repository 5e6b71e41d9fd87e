// Stand-in for Minecraft's drawable.
package net.minecraft;

public interface class_4068 {
}
