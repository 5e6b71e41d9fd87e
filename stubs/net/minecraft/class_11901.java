// Stand-in for the second bound of Minecraft's avatar-like entities.
package net.minecraft;

public interface class_11901 {
}
